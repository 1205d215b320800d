package valrarix._engine20;

import android.content.Context;

/**
 * A GL20Renderer that also takes the wallpaper's calls: home screen offsets and the host's
 * pause, resume and destroy. BaseWallpaperTestActivity drives one through these hooks.
 */
public abstract class BaseWallpaperRenderer extends GL20Renderer
{
	public BaseWallpaperRenderer(Context context)
	{
		super(context);
	}
	
	/**
	 * The home screen scrolled; offsets run from 0 to 1.
	 */
	public void onOffsetsChanged(float xOffset, float yOffset)
	{
	}
	
	/**
	 * Empty by default: nothing pauses, resumes or frees unless a subclass overrides these.
	 */
	public void onPause()
	{
	}
	
	public void onResume()
	{
	}
	
	public void onDestroy()
	{
	}
}
