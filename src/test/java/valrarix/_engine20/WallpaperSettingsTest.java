package valrarix._engine20;

import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import disney.captainamericalw.IsolatedRenderer;
import disney.captainamericalw.WallpaperSettings;

import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

// In the engine's package, where BaseRenderer's protected rm (the camera matrix) can be read.
@RunWith(RobolectricTestRunner.class)
public class WallpaperSettingsTest
{
	/**
	 * The test relies on this being the file the settings screen and the renderer read.
	 */
	private final SharedPreferences prefs = RuntimeEnvironment.getApplication()
			.getSharedPreferences( "WallpaperPrefs", Context.MODE_PRIVATE );
	private IsolatedRenderer renderer;

	/**
	 * Runs even when an assertion fails, so the renderer kept in the field is always destroyed.
	 */
	@After
	public void destroyRenderer()
	{
		if( renderer != null )
			renderer.onDestroy();
	}

	@Test
	public void sliderStoresTheSpeedAndTheRunningCameraEasesAtIt()
	{
		// Stored as a string, as the settings screen stores it.
		prefs.edit().putString( "pref_camera_speed", "2" ).commit();
		renderer = running();
		WallpaperSettings settings = Robolectric.buildActivity( WallpaperSettings.class ).setup().get();
		// tap camera speed, the screen's one row
		ListView list = settings.getListView();
		list.performItemClick( list.getAdapter().getView( 0, null, list ), 0, 0 );
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals( "Slow", ((TextView)dialog.findViewById( R.id.SliderLabelLeft )).getText().toString() );
		assertEquals( "Fast", ((TextView)dialog.findViewById( R.id.SliderLabelRight )).getText().toString() );
		assertEquals( "2", ((TextView)dialog.findViewById( R.id.SliderLabelCenter )).getText().toString() );
		// the bar runs from min 1 to max 10
		SeekBar bar = (SeekBar)dialog.findViewById( R.id.SliderBar );
		// A bar of 0..9 holds speeds 1..10 as progress + 1, so the stored 2 shows as progress 1.
		assertEquals( 9, bar.getMax() );
		assertEquals( 1, bar.getProgress() );
		// Progress 9 is speed 9 + 1 = 10, the top of the range.
		bar.setProgress( 9 );
		dialog.getButton( AlertDialog.BUTTON_POSITIVE ).performClick();
		// Lets the main looper run anything the click posted before the stored value is read.
		ShadowLooper.idleMainLooper();
		assertEquals( "10", prefs.getString( "pref_camera_speed", null ) );
		// a 50 ms frame at 10 per second eases half the way from 0.5 to 1
		assertEquals( 0.75f, offsetAfterScroll( renderer ), 1e-4f );
	}

	@Test
	public void storedSpeedSetsHowFarTheCameraMovesInOneFrame()
	{
		// nothing stored: the default 4 eases a fifth of the way in 50 ms, a stored 1 a twentieth
		IsolatedRenderer byDefault = running();
		// 0.5 + 0.5 x 0.2 = 0.6.
		assertEquals( 0.6f, offsetAfterScroll( byDefault ), 1e-4f );
		// Destroyed here, since the @After method destroys only the renderer in the field.
		byDefault.onDestroy();
		prefs.edit().putString( "pref_camera_speed", "1" ).commit();
		renderer = running();
		// 0.5 + 0.5 x 0.05 = 0.525.
		assertEquals( 0.525f, offsetAfterScroll( renderer ), 1e-4f );
	}

	// A renderer with its GL context made, as its render thread makes it once it has a surface; the
	// test draws the frames on its own thread, so that each is 50 ms of the looper's clock.
	private IsolatedRenderer running()
	{
		IsolatedRenderer r = new IsolatedRenderer( RuntimeEnvironment.getApplication() );
		r.onSurfaceChanged( 480, 800 );
		r.onContextChanged();
		return r;
	}

	// Draws a frame with the camera at rest in the middle (0.5), scrolls to the last panel (1),
	// and returns the camera's offset one 50 ms frame later.
	private float offsetAfterScroll( IsolatedRenderer r )
	{
		r.onDrawFrame();
		r.onOffsetsChanged( 1, 0 );
		// The second frame must see the clock 50 ms on, one frame at the renderer's rate.
		ShadowLooper.idleMainLooper( 50, TimeUnit.MILLISECONDS );
		r.onDrawFrame();
		// the eye is at z = -12 + 12 * offset
		Matrix4 eye = new Matrix4();
		// matCamera takes the world to the view; its inverse holds the eye's position.
		Matrix4.invert( eye, r.rm.matCamera );
		// An eye at z = -3 gives -3 / 12 + 1 = 0.75.
		return eye._m[ 14 ] / 12 + 1;
	}
}
