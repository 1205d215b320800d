/*
 * Spark burst for bullet impacts. Each emission spawns seven small spark quads that go from white
 * to a transparent orange, start with a velocity taken from a shared line domain, and end up
 * moving down the Z axis at a speed tied to their stretch. The sparks are drawn with additive
 * blending.
 */
package disney.captainamericalw;

import javax.microedition.khronos.opengles.GL10;

import valrarix._engine20.GlobalRand;
import valrarix._engine20.ParticleSystem;
import valrarix._engine20.RenderManager;
import valrarix._engine20.Vector3;

public class ParticleBulletHit extends ParticleSystem {
	
	/**
	 * Static, so all instances share one line from (-12, 0, 0) to (12, 0, 0) that seeds the start
	 * velocities.
	 */
	private static GlobalRand.DomainLine domainLine = new GlobalRand.DomainLine(
			-12, 0, 0, 12, 0, 0);
	
	public ParticleBulletHit() {
		this.spawnBurst = 7;
		this.meshName = "plane_16x16";
		this.texName = "spark";
		this.startColor.set(1.0f, 1.0f, 1.0f, 1.5f);
		this.destColor.set(1.0f, 0.5f, 0.0f, 0.0f);
		this.spawnRangeX = 0.01f;
		this.spawnRangeY = 0.01f;
		this.spawnRangeZ = 0.2f;
		this.flowDirection = new Vector3(0, 0, 1);
	}
	
	@Override
	public void
	particleSetup(
			ParticleSystem.Particle p) {
		super.particleSetup(p);
		p.lifetime = 0.7f;
		// One random factor ties the final Z stretch to the final downward speed: 0.1 gives a Z
		// scale of 0.1 and a Z velocity of -16.
		float velFactor = GlobalRand.floatRange(0.015f, 0.24f);
		p.startScale.set(0.03f);
		p.destScale.set(0.01f, 0.02f, velFactor);
		ParticleBulletHit.domainLine.generate(p.startVelocity);
		p.destVelocity.set(0, 0, -160 * velFactor);
	}
	
	@Override
	public void
	renderStart(
			RenderManager rm) {
		// With additive blending the sparks brighten whatever is beneath them; renderEnd leaves
		// this blend function set.
		rm.gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE);
	}
	
	@Override
	public void
	renderEnd(
			RenderManager rm) {
		
	}
}
