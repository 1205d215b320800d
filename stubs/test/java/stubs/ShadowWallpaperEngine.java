package stubs;

import android.service.wallpaper.WallpaperService;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the wallpaper system's part of an engine: Engine.isPreview() reads a field that
 * only the system's attach sets, which Robolectric cannot do. Not a preview unless the host (a
 * test or the start) says so with setPreview, and unsays it.
 */
@Implements(WallpaperService.Engine.class)
public class ShadowWallpaperEngine
{
	/**
	 * One flag for every engine at once; in the platform each engine keeps its own.
	 */
	private static boolean preview = false;

	public static void setPreview(boolean isPreview)
	{
		preview = isPreview;
	}

	@Implementation
	protected boolean isPreview()
	{
		return preview;
	}
}
