package valrarix._engine20;

import java.util.ArrayList;

/**
 * A set of particles spawned around the system's position: spawnBurst at once on the first update,
 * then spawnRate (plus or minus spawnRateVariance) per second. Each particle lives for its lifetime
 * and lerps velocity, colour, scale and angle from its start to its dest values over it. Particle
 * positions are kept relative to the system; render draws them around the position it is given.
 *
 * Drawing uses the program "p_basic" and sets, per particle:
 *  - s_diffuse (ARG_SAMPLE_DIFFUSE, 11): texture unit 0, holding texName;
 *  - u_color_0 (ARG_UNIFORM_COLOR0, 36): vec4 colour, startColor lerped to destColor (its alpha may
 *    exceed 1, so the shader should multiply the texture by it);
 *  - the matrices rm.render uploads (u_mtx_modelviewproj etc.) from rm.matModel, which is
 *    translate(position), then the flow orientation, then a rotation by the angle about Y, then
 *    scale. The particle meshes are expected to lie in the XZ plane (facing -Y, the camera side),
 *    so the angle spins them in view and a z scale stretches them along flowDirection;
 *  - the mesh's attributes a_position and a_texcoord_0.
 */
public abstract class ParticleSystem
{
	/**
	 * One particle. The system sets position and age; particleSetup sets the rest.
	 */
	public static class Particle
	{
		public float lifetime;
		public float age;
		public final Vector3 position = new Vector3();
		public final Vector3 startScale = new Vector3();
		public final Vector3 destScale = new Vector3();
		public final Vector3 startVelocity = new Vector3();
		public final Vector3 destVelocity = new Vector3();
		public float startAngle;
		public float destAngle;
	}

	public int spawnBurst = 0;
	public float spawnRate = 0;
	/**
	 * Must stay below spawnRate, so the drawn rate is always positive.
	 */
	public float spawnRateVariance = 0;
	public String meshName;
	public String texName;
	public final Vector4 startColor = new Vector4( 1.0f, 1.0f, 1.0f, 1.0f );
	public final Vector4 destColor = new Vector4( 1.0f, 1.0f, 1.0f, 1.0f );
	public float spawnRangeX = 0;
	public float spawnRangeY = 0;
	public float spawnRangeZ = 0;
	/**
	 * When set, each particle's z axis is turned to point along it.
	 */
	public Vector3 flowDirection = null;

	/**
	 * Positions here are relative to the system. render adds the position it is given.
	 */
	private final ArrayList<Particle> particles = new ArrayList<Particle>();
	private boolean burstDone = false;
	/**
	 * This starts at 0, so the first update with spawnRate above 0 spawns a particle at once.
	 */
	private float sToNextSpawn = 0;
	// temporaries
	private final Vector3 velocity = new Vector3();
	private final Vector3 scale = new Vector3();
	private final Vector4 color = new Vector4();

	/**
	 * Defaults: one second of life, unit scale, no velocity, no rotation.
	 */
	public void particleSetup( Particle p )
	{
		p.lifetime = 1.0f;
		p.startScale.set( 1.0f );
		p.destScale.set( 1.0f );
		p.startVelocity.set( 0.0f );
		p.destVelocity.set( 0.0f );
		p.startAngle = 0;
		p.destAngle = 0;
	}

	public abstract void renderStart( RenderManager rm );

	public abstract void renderEnd( RenderManager rm );

	public void update( float timeDelta )
	{
		// Age and move, dropping particles past their lifetime
		int i = 0;
		while( i < particles.size() )
		{
			Particle p = particles.get( i );
			p.age += timeDelta;
			// A lifetime of zero or less drops the particle on its next update.
			if( p.age >= p.lifetime )
			{
				// remove shifts the next particle into slot i, so the loop continues without
				// advancing i.
				particles.remove( i );
				continue;
			}
			Vector3.lerp( velocity, p.startVelocity, p.destVelocity, p.age / p.lifetime );
			velocity.multiply( timeDelta );
			p.position.add( velocity );
			++i;
		}
		// Spawn
		if( !burstDone )
		{
			// The burst runs once per system, on the first update. Changing spawnBurst later has
			// no effect.
			burstDone = true;
			for( int n = 0; n < spawnBurst; ++n )
				spawn();
		}
		// Aging runs before spawning, so a new particle does not move in its spawn frame and is
		// first drawn at age 0, t = 0.
		if( spawnRate > 0 )
		{
			sToNextSpawn -= timeDelta;
			// This catches up on long frames and carries the remainder. E.g. rate 10, no variance,
			// timeDelta 0.25 from 0: spawns at -0.25, -0.15 and -0.05, then stops at 0.05 with
			// three new particles.
			while( sToNextSpawn <= 0 )
			{
				spawn();
				sToNextSpawn += 1.0f / GlobalRand.floatRange( spawnRate - spawnRateVariance, spawnRate + spawnRateVariance );
			}
		}
	}

	private void spawn()
	{
		Particle p = new Particle();
		p.position.set(
				GlobalRand.floatRange( -spawnRangeX, spawnRangeX ),
				GlobalRand.floatRange( -spawnRangeY, spawnRangeY ),
				GlobalRand.floatRange( -spawnRangeZ, spawnRangeZ ) );
		// The position is set before this call, so an override may read or shift it. An override
		// must set every other field, since new fields start at 0 and a lifetime of 0 is dropped
		// at once.
		particleSetup( p );
		particles.add( p );
	}

	/**
	 * Draws the particles around the system's position (x, y, z).
	 */
	public void render( RenderManager rm, float x, float y, float z )
	{
		ShaderProgram sp = rm.shaderManager.getProgram( "p_basic" );
		rm.bind( sp );
		sp.setSample( rm.gl, ShaderProgram.ARG_SAMPLE_DIFFUSE, 0 );
		rm.texManager.bindTextureID( rm.gl, texName );
		Mesh mesh = rm.meshManager.getMeshByName( rm.gl, meshName );
		// This runs after the program and texture are bound, so a subclass can set blend state or
		// extra uniforms for all particles.
		renderStart( rm );
		for( int i = 0; i < particles.size(); ++i )
		{
			Particle p = particles.get( i );
			float t = p.age / p.lifetime;
			Vector4.lerp( color, startColor, destColor, t );
			// The colour uniform is set for each particle before its draw.
			sp.setUniform( rm.gl, ShaderProgram.ARG_UNIFORM_COLOR0, color );
			Vector3.lerp( scale, p.startScale, p.destScale, t );
			rm.matModel.setIdentity();
			// The order is translate, orient, spin about Y, then scale. The mesh is therefore
			// scaled first, then spun in its own plane, then turned to the flow.
			rm.matModel.translate( x + p.position.x, y + p.position.y, z + p.position.z );
			if( flowDirection != null )
				orientToFlow( rm.matModel );
			rm.matModel.rotate( p.startAngle + ( p.destAngle - p.startAngle ) * t, 0.0f, 1.0f, 0.0f );
			rm.matModel.scale( scale.x, scale.y, scale.z );
			rm.render( mesh );
		}
		renderEnd( rm );
	}

	/**
	 * Rotates +Z onto flowDirection, about their cross product (-fy, fx, 0), or about X when the
	 * flow points straight down Z.
	 */
	private void orientToFlow( Matrix4 m )
	{
		Vector3 f = flowDirection;
		float len = (float) Math.sqrt( f.x * f.x + f.y * f.y + f.z * f.z );
		// E.g. flow (1, 0, 0) gives acos(0) = 90 degrees about (0, 1, 0), turning +Z onto +X. A
		// zero flow gives NaN here but takes neither branch below.
		float degrees = (float) Math.toDegrees( Math.acos( f.z / len ) );
		if( f.x != 0 || f.y != 0 )
			m.rotate( degrees, -f.y, f.x, 0.0f );
		else if( f.z < 0 )
			m.rotate( 180.0f, 1.0f, 0.0f, 0.0f );
	}
}
