package valrarix._engine20;

import android.content.Context;
import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * A GLSurfaceView renderer over a RenderManager: the surface callbacks make the GLES 2 binding,
 * keep the surface size and pass each frame to the subclass's onDrawFrame().
 */
public abstract class GL20Renderer implements GLSurfaceView.Renderer
{
	// === Public members
	// =======================================================
	
	public final RenderManager rm;
	
	// === Private members
	// =======================================================
	
	private int width = 0;
	private int height = 0;
	
	public GL20Renderer(Context context)
	{
		// The subclass constructor has not run yet when this passes itself to RenderManager.
		rm = new RenderManager(this, context);
	}
	
	// === Surface size, read by RenderManager when it binds the window surface again.
	// =======================================================
	
	public int surfaceWidth()
	{
		return width;
	}
	
	public int surfaceHeight()
	{
		return height;
	}
	
	// === Methods implemented from GLSurfaceView.Renderer.
	// =======================================================
	
	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config)
	{
		// A new surface means a new context: every GL object of the old one is gone.
		rm.createGLContext();
		// Runs after createGLContext so the subclass finds rm's new GL state ready.
		onContextChanged();
	}
	
	@Override
	public void onSurfaceChanged(GL10 gl, int w, int h)
	{
		// Width and height start at 0 and are set only here, on the GL thread.
		width = w;
		height = h;
		// GLSurfaceView calls this after onSurfaceCreated and on each resize, so the viewport
		// covers the whole surface.
		rm.gl.glViewport(0, 0, w, h);
	}
	
	@Override
	public void onDrawFrame(GL10 gl)
	{
		// The GL10 argument is not used: all GL calls go through rm.gl.
		onDrawFrame();
	}
	
	// === Hooks for subclasses.
	// =======================================================
	
	/**
	 * Called after a new GL context is made; subclasses (re)create their GL objects here.
	 */
	public void onContextChanged()
	{
	}
	
	/**
	 * Draw one frame.
	 */
	public abstract void onDrawFrame();
}
