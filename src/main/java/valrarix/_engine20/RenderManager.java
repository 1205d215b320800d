/*
 * Holds the rendering state for one GL context: the model, camera and projection matrices, the
 * bound shader program, and the mesh, texture and shader managers. createGLContext has to run
 * first; it creates the GL wrapper, unloads what the managers held from an earlier context and
 * records the compressed texture formats. The draw calls upload the matrix uniforms the bound
 * program declares, then pass GL and that program to the mesh, so a program must be bound through
 * bind beforehand. bindFrameBuffer switches the render target and sets a viewport that matches it.
 */
package valrarix._engine20;

import android.content.Context;
import android.opengl.GLES20;
import android.os.Build;

import java.nio.FloatBuffer;
import java.nio.IntBuffer;

public final class RenderManager
{
	/**
	 * Stays null until createGLContext runs, and every GL call in this class goes through it.
	 */
	public GL20 gl = null;
    public Matrix4	matModel = new Matrix4();
    public Matrix4	matCamera = new Matrix4();
    public Matrix4	matProject = new Matrix4();
    private ShaderProgram program = null;
    public final MeshManager	meshManager;
    public final TextureManager	texManager;
    public final ShaderManager	shaderManager;
    // owners
    private final BaseRenderer owner;
	/**
	 * Exactly one of owner and ownerOld is non-null, depending on which constructor ran;
	 * bindFrameBuffer reads the surface size from whichever one is set.
	 */
	private final GL20Renderer ownerOld;
    // temporaries
	private final Matrix4 transform = new Matrix4();
	private final Matrix4 transformInverse = new Matrix4();
	/**
	 * One 16-float buffer is reused for every matrix upload, so no buffer is allocated per draw.
	 */
	private final FloatBuffer matBuffer;
	// capabilities
	private static int capTexFormatsCompressed[] = null;
	
	//
	// Object lifetime 
	//
	public RenderManager( GL20Renderer renderer, Context context )
	{
		ownerOld = renderer;
		owner = null;
        meshManager = new MeshManager( context );
        texManager = new TextureManager( context );
        shaderManager = new ShaderManager( context );        
        matBuffer = Utility.newFloatBuffer( 16 );
	} 
	public RenderManager( BaseRenderer renderer, Context context )
	{
		ownerOld = null;
		owner = renderer;
        meshManager = new MeshManager( context );
        texManager = new TextureManager( context );
        shaderManager = new ShaderManager( context );        
        matBuffer = Utility.newFloatBuffer( 16 );
	}

	//
	// Accessing the current state. 
	//
    public void bind( ShaderProgram prog )
    {
        // Skips glUseProgram when the same program is already current; passing null binds program
        // 0.
        if( prog != program )
        {
            program = prog;
            gl.glUseProgram( prog == null ? 0 : prog.getID() );
        }
    }
    public ShaderProgram program()
    {
    	return program;
    }
	//
	// Drawing 
	//
    public void render( Mesh mesh )
    {
    	// The matrices are uploaded on every draw because matModel and the other matrices may have
    	// changed since the last call; bindTransforms dereferences program, so bind must come
    	// first.
    	bindTransforms();
    	mesh.render( gl, program );
    }
    public void renderFrame( Mesh mesh, int frameNum )
    {
    	bindTransforms();
    	mesh.renderFrame( gl, program, frameNum );
    }    
    public void renderFrameBlend( Mesh mesh, int frameNum, int frameBlend, float blendAmount )
    {
    	bindTransforms();
    	mesh.renderFrameBlend( gl, program, frameNum, frameBlend, blendAmount );
    }

    public void bindFrameBuffer( FrameBuffer target )
    {
		if( target == null )
		{
			// A null target returns to the default framebuffer, with the viewport covering the
			// owner's whole surface.
			gl.glBindFramebuffer( GLES20.GL_FRAMEBUFFER, 0 );
			if( owner != null )
				gl.glViewport( 0, 0, owner.surfaceWidth(), owner.surfaceHeight() );
			else
				gl.glViewport( 0, 0, ownerOld.surfaceWidth(), ownerOld.surfaceHeight() );
		}
		else
		{
			// The viewport follows the target's own size, so drawing fills the off-screen buffer
			// instead of the screen's dimensions.
			target.bind( gl );
			gl.glViewport( 0, 0, target.getWidth(), target.getHeight() );
		}
    }

    public void createGLContext()
    {
		//
		// Make the GL context of the appropriate type
		//
        if( Build.VERSION.SDK_INT < 9 )
        	gl = new GL20JNI();
        else
        	gl = new GL20SDK();
        //
        // (re)load our state
        //
        meshManager.unload( gl );
        // Unloading clears objects that belonged to the previous context, so the managers rebuild
        // them in the new one.
        texManager.unload( gl );
        shaderManager.unload( gl );
        //
        // Capture capabilities available for this context
        //
		IntBuffer capBuffer = Utility.newIntBuffer( 1 );
		// The count is read first so the second query's buffer can be sized to hold exactly that
		// many format enums; the list is static, so it reflects the most recently created context.
		gl.glGetIntegerv( GLES20.GL_NUM_COMPRESSED_TEXTURE_FORMATS, capBuffer );		
		IntBuffer fmtBuffer = Utility.newIntBuffer( capBuffer.get( 0 ) );
		gl.glGetIntegerv( GLES20.GL_COMPRESSED_TEXTURE_FORMATS, fmtBuffer );
		capTexFormatsCompressed = new int[ capBuffer.get( 0 ) ];
		fmtBuffer.get( capTexFormatsCompressed );
    }
    
	//
	// Shader & Matrix binding - should be done automatically when rendering things. 
	//
    public void bindTransforms()
    {
    	// invert the model matrix, if necessary
        if( program.hasArgument( ShaderProgram.ARG_UNIFORM_MATRIX_MODEL_INVERSE ))
        {
            // The inverse of the model matrix alone, computed only when the program uses it.
            Matrix4.invert( transformInverse, matModel );
        	bindMatrix( ShaderProgram.ARG_UNIFORM_MATRIX_MODEL_INVERSE, transformInverse );
        }
        bindMatrix( ShaderProgram.ARG_UNIFORM_MATRIX_VIEW, matCamera );
        // Concatenate the model/camera matrix, since usually we want the corresponding inverse as well.
        transform.set( matCamera );
        // transform becomes camera * model. The modelview inverse then gets its inverse and the
        // modelviewproj matrix gets projection * camera * model.
        Matrix4.matrixMultiply( transform, transform, matModel );
        bindMatrix( ShaderProgram.ARG_UNIFORM_MATRIX_MODELVIEW, transform );
        // invert the model/camera matrix, if necessary
        if( program.hasArgument( ShaderProgram.ARG_UNIFORM_MATRIX_MODELVIEW_INVERSE ) )
        {
            Matrix4.invert( transformInverse, transform );
        	bindMatrix( ShaderProgram.ARG_UNIFORM_MATRIX_MODELVIEW_INVERSE, transformInverse );
        }
        bindMatrix( ShaderProgram.ARG_UNIFORM_MATRIX_PROJECTION, matProject );
        // concatenate the model/camera/project matrix
        Matrix4.matrixMultiply( transform, matProject, transform );
        // After this step transform holds projection * camera * model, which getModelViewProj and
        // transformVec4 read until the next bindTransforms call.
        bindMatrix( ShaderProgram.ARG_UNIFORM_MATRIX_MODELVIEWPROJ, transform );
    }
    private void bindMatrix( int param, Matrix4 matrix )
    {
        // Uniforms the current program doesn't declare are skipped, so no copy or upload is done
        // for them.
        if( program.hasArgument( param ) )
        {
            Utility.putFloatArrayToFloatBuffer( matrix._m, 0, matBuffer, matrix._m.length );
            program.setUniform( gl, param, matBuffer );
        }
    }    
    public void transformVec4( Vector4 dest, Vector4 vIn )
    {
    	transform.vec4Multiply( dest, vIn );
    }
    public Matrix4 getModelViewProj()
    {
    	return transform;
    }

    /**
     * The five uncompressed base formats always count as supported; any other enum is matched
     * against the compressed list captured in createGLContext, so that method must have run first.
     */
    public static boolean isTextureFormatSupported( int type )
    {
    	// first check the uncompressed formats
    	switch( type )
    	{
    	case GLES20.GL_ALPHA:
    	case GLES20.GL_LUMINANCE:
    	case GLES20.GL_LUMINANCE_ALPHA:
    	case GLES20.GL_RGB:
    	case GLES20.GL_RGBA:
    		return true;
    	}
    	// then the compressed formats reported by the context
    	int size = capTexFormatsCompressed.length;
    	for( int i=0; i<size; ++i )
    	{
    		if( type == capTexFormatsCompressed[i] )
    			return true;
    	}
    	return false;
    }
}
