package valrarix._engine20;

import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

/**
 * A live wallpaper service whose engine hands its surface, size, visibility, offsets and
 * destruction to a BaseRenderer made by the subclass's createRenderer(). The subclass's
 * onCreateEngine() returns its own BaseWallpaperEngine.
 */
public abstract class BaseWallpaperService<T extends BaseRenderer> extends WallpaperService
{
	/**
	 * Makes the renderer for a new engine; called on the main thread from the engine's onCreate.
	 */
	protected abstract T createRenderer();
	
	public class BaseWallpaperEngine extends Engine
	{
		protected T renderer;
		
		@Override
		public void onCreate( SurfaceHolder surfaceHolder )
		{
			super.onCreate( surfaceHolder );
			// onCreate runs first in an engine's life, so the renderer exists before any surface
			// callback.
			renderer = createRenderer();
		}
		
		@Override
		public void onDestroy()
		{
			super.onDestroy();
			// Runs on the main thread, as BaseRenderer.onDestroy requires; it waits for the render
			// thread to end.
			renderer.onDestroy();
		}
		
		@Override
		public void onSurfaceCreated( SurfaceHolder holder )
		{
			super.onSurfaceCreated( holder );
			// Each callback goes to super first and then to the renderer.
			renderer.onSurfaceCreated( holder );
		}
		
		@Override
		public void onSurfaceChanged( SurfaceHolder holder, int format, int width, int height )
		{
			super.onSurfaceChanged( holder, format, width, height );
			renderer.onSurfaceChanged( width, height );
		}
		
		@Override
		public void onSurfaceDestroyed( SurfaceHolder holder )
		{
			super.onSurfaceDestroyed( holder );
			renderer.onSurfaceDestroyed();
		}
		
		@Override
		public void onVisibilityChanged( boolean visible )
		{
			super.onVisibilityChanged( visible );
			// Hiding the wallpaper pauses its render thread and showing it resumes ticking.
			if( visible )
				renderer.onResume();
			else
				renderer.onPause();
		}
		
		@Override
		public void onOffsetsChanged( float xOffset, float yOffset, float xOffsetStep, float yOffsetStep,
				int xPixelOffset, int yPixelOffset )
		{
			super.onOffsetsChanged( xOffset, yOffset, xOffsetStep, yOffsetStep, xPixelOffset, yPixelOffset );
			// Only the 0 to 1 offsets are passed on; steps and pixel offsets are dropped.
			renderer.onOffsetsChanged( xOffset, yOffset );
		}
	}
}
