package valrarix._engine20;

/**
 * One object in the scene: a mesh drawn with a texture and a shader at origin, rotated by angles
 * and scaled by scale, optionally animated and carrying a particle system. Subclasses drive it
 * from update and set their blend mode and uniforms in renderAdditions.
 */
public class Thing
{
	public String meshName;
	public String texName;
	public String shaderName;
	/**
	 * Null unless a subclass uses it; Thing itself never reads it.
	 */
	public Vector4 color = null;
	public final Vector3 scale = new Vector3( 1.0f, 1.0f, 1.0f );
	/**
	 * Rotation axis in x, y, z and the angle in degrees in a.
	 */
	public final Vector4 angles = new Vector4( 0.0f, 0.0f, 1.0f, 0.0f );
	public final Vector3 origin = new Vector3();
	public AnimPlayer anim = null;
	/**
	 * Drawn around origin after the mesh.
	 */
	public ParticleSystem particleSystem = null;
	public float sTimeElapsed = 0;
	/**
	 * Set by delete; ThingManager drops the thing at the end of its update.
	 */
	boolean deleted = false;

	public void update( float timeDelta )
	{
		sTimeElapsed += timeDelta;
		if( anim != null )
			anim.update( timeDelta );
		if( particleSystem != null )
			particleSystem.update( timeDelta );
	}

	public void delete()
	{
		// This only flags the thing. It is still updated this frame and removed by ThingManager
		// afterwards.
		deleted = true;
	}

	public void render( RenderManager rm )
	{
		ShaderProgram sp = rm.shaderManager.getProgram( shaderName );
		rm.bind( sp );
		sp.setSample( rm.gl, ShaderProgram.ARG_SAMPLE_DIFFUSE, 0 );
		rm.texManager.bindTextureID( rm.gl, texName );
		// The matrix is translate, rotate, then scale, so scale applies to the mesh first.
		rm.matModel.setIdentity();
		rm.matModel.translate( origin.x, origin.y, origin.z );
		rm.matModel.rotate( angles.a, angles.x, angles.y, angles.z );
		rm.matModel.scale( scale.x, scale.y, scale.z );
		renderAdditions( rm, sp );
		Mesh mesh = rm.meshManager.getMeshByName( rm.gl, meshName );
		if( anim != null )
			rm.renderFrameBlend( mesh, anim.getCurrentFrame(), anim.getBlendFrame(), anim.getBlendFrameAmount() );
		else
			rm.render( mesh );
		// The particle system binds its own program and rewrites rm.matModel, so it has to come
		// after the mesh draw.
		if( particleSystem != null )
			particleSystem.render( rm, origin.x, origin.y, origin.z );
	}

	/**
	 * Called with the program bound and the model matrix built, just before the mesh is drawn.
	 */
	public void renderAdditions( RenderManager rm, ShaderProgram sp )
	{
	}
}
