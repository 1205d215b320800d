package valrarix._engine20;

import android.content.Context;
import android.opengl.GLSurfaceView;

/**
 * A GLSurfaceView that asks for a GLES 2 context and picks its config with GL20ConfigChooser.
 */
public class GL20SurfaceView extends GLSurfaceView
{
	/**
	 * The caller still has to call setRenderer; until then there is no GL thread and nothing is
	 * drawn.
	 */
	public GL20SurfaceView(Context context)
	{
		super(context);
		// Both must be set before setRenderer, which starts the GL thread.
		setEGLContextClientVersion(2);
		setEGLConfigChooser(new GL20ConfigChooser());
	}
}
