/*
 * Dust emitter that releases particles continuously at a varying rate. Each particle grows from
 * nothing to scale 36 over a lifetime of 8 while it drifts along X, gains upward Z speed and
 * spins. The particles fade out and are alpha-blended over the scene.
 */
package disney.captainamericalw;

import javax.microedition.khronos.opengles.GL10;

import valrarix._engine20.GlobalRand;
import valrarix._engine20.ParticleSystem;
import valrarix._engine20.RenderManager;

public class ParticleDust extends ParticleSystem
{
	public ParticleDust()
	{
		// Emission is continuous, at a rate with variance, rather than a one-off burst.
		this.spawnRate = 0.4f;
		this.spawnRateVariance = 0.2f;
		this.meshName = "smoke_1x1";
		this.texName = "smoke";
		this.startColor.set(1.0f, 1.0f, 1.0f, 2.0f);
		this.destColor.set(1.0f, 1.0f, 1.0f, 0.0f);
		this.spawnRangeX = 2.0f;
		this.spawnRangeY = 4.0f;
		this.spawnRangeZ = 2.0f;
	}
	
	@Override
	public void
	particleSetup(
			ParticleSystem.Particle p) {
		super.particleSetup(p);
		p.lifetime = 8;
		p.startScale.set(0);
		p.destScale.set(36);
		// X speed stays constant over the lifetime, while Z speed ramps from 0 to a random final
		// value of up to 8, so the drift curves upward.
		float velX = GlobalRand.floatRange(8, 12);
		float velY = 0.0f;
		float velZ = GlobalRand.floatRange(0, 8);
		p.startVelocity.set(velX, velY, 0);
		p.destVelocity.set(velX, velY, velZ);
		p.startAngle = 0;
		// Final rotation falls anywhere from -720 to 720, starting from no rotation.
		p.destAngle = GlobalRand.floatRange(-720, 720);
	}
	
	@Override
	public void update(float timeDelta)
	{
		super.update(timeDelta);
	}

	@Override
	public void
	renderStart(
			RenderManager rm) {
		// Standard alpha blending, so the fading alpha thins each puff out over the scene.
		rm.gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
	}

	@Override
	public void
	renderEnd(
			RenderManager rm) {
		// Nothing to do
	}
}
