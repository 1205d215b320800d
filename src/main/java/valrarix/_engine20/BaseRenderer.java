package valrarix._engine20;

import android.content.Context;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;
import android.util.Log;
import android.view.SurfaceHolder;

/**
 * A renderer that draws on a wallpaper engine's surface from its own render thread. The thread
 * ticks at getRenderFrequencyMax() Hz; once the engine has handed over a surface and its size, a
 * tick makes the EGL14 (GLES 2) context and window surface, calls onContextChanged(), then draws
 * each frame with onDrawFrame() and swaps it to the surface. All EGL and GL calls that draw run
 * on the render thread.
 */
public abstract class BaseRenderer
{
	// The GL state, managers and matrices of this renderer.
	protected final RenderManager rm;
	
	// Ticks the frames. Created here, on the main thread, since ScheduledThread's timer Handler
	// takes the creating thread's Looper.
	private final RenderThread thread;
	
	// The surface, handed over by the engine on the main thread and read by the render thread;
	// guarded by surfaceLock. A frame holds the lock while it draws.
	private final Object surfaceLock = new Object();
	private SurfaceHolder surfaceHolder = null;
	/**
	 * Set when a surface is handed over; the next tick then drops the old context and window
	 * surface.
	 */
	private boolean surfaceNew = false;
	/**
	 * Set on each size change; a tick that keeps its context then only resets the viewport.
	 */
	private boolean sizeChanged = false;
	private int width = 0;
	private int height = 0;
	
	// EGL objects; touched on the render thread (and in onDestroy, once that thread has ended).
	private EGLDisplay eglDisplay = null;
	private EGLContext eglContext = null;
	private EGLSurface eglSurface = null;
	/**
	 * True from createEGL until releaseEGL; while it is false releaseEGL does nothing, so it may
	 * run twice.
	 */
	private boolean hasContext = false;
	
	// the render thread: one tick per frame
	private final class RenderThread extends ScheduledThread
	{
		RenderThread( float frequencyHz )
		{
			super( "KF Render", frequencyHz );
		}
		@Override
		public void tick()
		{
			renderTick();
		}
	}
	
	//
	// Object lifetime
	//
	public BaseRenderer( Context context )
	{
		rm = new RenderManager( this, context );
		// This subclass hook runs before the subclass constructor, so it sees that subclass's
		// fields at their default values.
		thread = new RenderThread( getRenderFrequencyMax() );
		// Ticks do nothing until a surface and its size have been handed over.
		thread.start();
	}
	
	//
	// Hooks for subclasses
	//
	/**
	 * Called on the render thread after a new GL context was made current; subclasses (re)create
	 * their GL objects here after calling this.
	 */
	public void onContextChanged()
	{
		rm.createGLContext();
		rm.gl.glViewport( 0, 0, width, height );
	}
	
	/**
	 * Draws one frame, on the render thread.
	 */
	public abstract void onDrawFrame();
	
	/**
	 * The render thread's tick rate, in Hz. Read once, when the renderer is constructed.
	 */
	public abstract float getRenderFrequencyMax();
	
	/**
	 * The home screen scrolled; offsets run from 0 to 1.
	 */
	public void onOffsetsChanged( float percentHorizontal, float percentVertical )
	{
	}
	
	public void onPause()
	{
		// Called when the wallpaper is hidden; onResume is called when it is shown again.
		thread.pause( true );
	}
	
	public void onResume()
	{
		thread.pause( false );
	}
	
	/**
	 * Stops the render thread (waiting for it to end) and releases the EGL context and surface.
	 * Must be called on the main thread.
	 */
	public void onDestroy()
	{
		synchronized( surfaceLock )
		{
			// A tick that still runs before the thread ends returns at once instead of drawing.
			surfaceHolder = null;
		}
		thread.finish();
		// ScheduledThread runs no tick after finish(), so the EGL objects are released here, once
		// the render thread has ended.
		releaseEGL();
	}
	
	//
	// Surface, handed over by the engine
	//
	public void onSurfaceCreated( SurfaceHolder holder )
	{
		synchronized( surfaceLock )
		{
			surfaceHolder = holder;
			surfaceNew = true;
		}
	}
	
	public void onSurfaceChanged( int w, int h )
	{
		synchronized( surfaceLock )
		{
			width = w;
			height = h;
			sizeChanged = true;
		}
	}
	
	public void onSurfaceDestroyed()
	{
		// Taking the lock waits for a frame in progress, so no frame is drawn on the surface once
		// this returns.
		synchronized( surfaceLock )
		{
			surfaceHolder = null;
		}
	}
	
	public int surfaceWidth()
	{
		return width;
	}
	
	public int surfaceHeight()
	{
		return height;
	}
	
	public float surfaceAspectRatio()
	{
		// With height still 0, before the first size arrives, the float division gives Infinity or
		// NaN.
		return (float) width / (float) height;
	}
	
	//
	// Render thread
	//
	private void renderTick()
	{
		synchronized( surfaceLock )
		{
			// Width and height start at 0, so nothing is drawn until onSurfaceChanged has run.
			if( surfaceHolder == null || width == 0 || height == 0 )
				return;
			// A surface created again needs a new window surface; the context goes with it.
			if( surfaceNew )
			{
				surfaceNew = false;
				releaseEGL();
			}
			if( !hasContext )
			{
				createEGL();
				// onContextChanged sets the viewport to the current size, so a pending size change
				// is already applied.
				sizeChanged = false;
				onContextChanged();
			}
			else if( sizeChanged )
			{
				sizeChanged = false;
				rm.gl.glViewport( 0, 0, width, height );
			}
			// Drawing and swapping both happen under the lock, so the surface cannot be taken away
			// between them.
			onDrawFrame();
			EGL14.eglSwapBuffers( eglDisplay, eglSurface );
		}
	}
	
	// Makes a GLES 2 context and a window surface on the engine's surface, and makes them current.
	private void createEGL()
	{
		eglDisplay = EGL14.eglGetDisplay( EGL14.EGL_DEFAULT_DISPLAY );
		int[] version = new int[ 2 ];
		// version[0] receives the major and version[1] the minor EGL version.
		EGL14.eglInitialize( eglDisplay, version, 0, version, 1 );
		// 16-bit RGB565 colour with a 16-bit depth buffer; only the first matching config is
		// taken.
		int[] configAttribs = {
			EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
			EGL14.EGL_RED_SIZE, 5,
			EGL14.EGL_GREEN_SIZE, 6,
			EGL14.EGL_BLUE_SIZE, 5,
			EGL14.EGL_DEPTH_SIZE, 16,
			EGL14.EGL_NONE
		};
		EGLConfig[] configs = new EGLConfig[ 1 ];
		int[] numConfigs = new int[ 1 ];
		EGL14.eglChooseConfig( eglDisplay, configAttribs, 0, configs, 0, 1, numConfigs, 0 );
		int[] contextAttribs = {
			EGL14.EGL_CONTEXT_CLIENT_VERSION, 2,
			EGL14.EGL_NONE
		};
		// EGL_NO_CONTEXT: nothing is shared with an earlier context, so all GL objects must be
		// made again.
		eglContext = EGL14.eglCreateContext( eglDisplay, configs[ 0 ], EGL14.EGL_NO_CONTEXT, contextAttribs, 0 );
		int[] surfaceAttribs = { EGL14.EGL_NONE };
		eglSurface = EGL14.eglCreateWindowSurface( eglDisplay, configs[ 0 ], surfaceHolder, surfaceAttribs, 0 );
		// Binds the context to this thread, so every later GL call has to come from the render
		// thread.
		EGL14.eglMakeCurrent( eglDisplay, eglSurface, eglSurface, eglContext );
		hasContext = true;
		Log.i( "KF Engine", "GL context created for a " + width + "x" + height + " surface" );
	}
	
	// The display is left initialised: another engine of the same service may share it.
	private void releaseEGL()
	{
		if( !hasContext )
			return;
		// The surface and context are unbound first, so neither is current when it is destroyed.
		EGL14.eglMakeCurrent( eglDisplay, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT );
		EGL14.eglDestroySurface( eglDisplay, eglSurface );
		EGL14.eglDestroyContext( eglDisplay, eglContext );
		eglSurface = null;
		eglContext = null;
		hasContext = false;
	}
}
