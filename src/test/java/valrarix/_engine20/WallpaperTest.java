package valrarix._engine20;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

import stubs.ShadowWallpaperEngine;
import stubs.Start;

// The wallpaper as the system runs it: the app's service, its engine and IsolatedRenderer.
@RunWith(RobolectricTestRunner.class)
public class WallpaperTest
{
	/**
	 * The one tracker the app also uses, so page views pile up across tests unless cleared.
	 */
	private final List<String> pageViews = GoogleAnalyticsTracker.getInstance().pageViews;
	private WallpaperService.Engine engine;

	@Before
	public void clearPageViews()
	{
		pageViews.clear();
	}

	@After
	public void destroy()
	{
		Start.hideAndDestroy( engine );
		// The flag is static and shared, so later tests must start outside preview.
		ShadowWallpaperEngine.setPreview( false );
	}

	private float[] camera()
	{
		// A copy, so later frames cannot change the saved camera.
		return ( (BaseWallpaperService<?>.BaseWallpaperEngine) engine ).renderer.rm.matCamera._m.clone();
	}

	@Test
	public void framesRenderTheScene()
	{
		engine = Start.showWallpaper();
		int first = Start.stepFrame();
		int next = Start.stepFrame();
		// shield, terrain, flats, sky, clouds and a dust puff; the shield's framebuffer only once
		assertTrue( next >= 6 );
		assertEquals( next + 1, first );
		assertEquals( Arrays.asList( "/WallpaperCreated", "/WallpaperResumed" ), pageViews );
	}

	@Test
	public void scrollPansTheCameraExceptInPreview()
	{
		engine = Start.showWallpaper();
		Start.stepFrame();
		float[] centred = camera();
		// An offset of 1 in steps of 0.25 is the last of five home screens.
		engine.onOffsetsChanged( 1.0f, 0, 0.25f, 0, 480, 0 );
		Start.stepFrame();
		float[] panned = camera();
		assertFalse( Arrays.equals( centred, panned ) );
		// the camera eases: it has further to go
		Start.stepFrame();
		assertFalse( Arrays.equals( panned, camera() ) );

		Start.hideAndDestroy( engine );
		// Set before the new engine is shown, so it is a preview from the start.
		ShadowWallpaperEngine.setPreview( true );
		engine = Start.showWallpaper();
		Start.stepFrame();
		centred = camera();
		engine.onOffsetsChanged( 1.0f, 0, 0.25f, 0, 480, 0 );
		Start.stepFrame();
		// A delta of 0: in preview the camera must not move at all.
		assertArrayEquals( centred, camera(), 0 );
		assertTrue( pageViews.contains( "/WallpaperPreview" ) );
	}

	@Test
	public void tapFiresHitsThatGoAway()
	{
		engine = Start.showWallpaper();
		// taps count only 200 ms after the last spawn
		for( int i = 0; i < 5; i++ )
			Start.stepFrame();
		int calm = Start.stepFrame();
		// ten taps at once fire one burst: one to three hits, a strike and sparks each
		for( int i = 0; i < 10; i++ )
			engine.onTouchEvent( MotionEvent.obtain( 0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 240, 400, 0 ) );
		int hits = Start.stepFrame() - calm;
		// One to three hits, two draws each: 2 to 6.
		assertTrue( "hits drawn: " + hits, hits >= 2 && hits <= 6 );
		// the sparks start their particles after 0.1 s
		int most = 0;
		for( int i = 0; i < 5; i++ )
			most = Math.max( most, Start.stepFrame() - calm );
		// At least one burst's 7 spark draws on top of the hits.
		assertTrue( most >= hits + 7 );
		// a second at most, then every hit has deleted itself (a new dust puff aside)
		for( int i = 0; i < 20; i++ )
			Start.stepFrame();
		assertTrue( Start.stepFrame() - calm <= 1 );
	}

	@Test
	public void tapsHitOnlyTheShieldsBulletTags()
	{
		engine = Start.showWallpaper();
		// the shield also has a tag that is no bullet tag; each burst picks its tags at random
		for( int burst = 0; burst < 20; burst++ )
		{
			for( int i = 0; i < 5; i++ )
				Start.stepFrame();
			// Five frames apart, so each tap falls past the 200 ms gap and fires a burst.
			engine.onTouchEvent( MotionEvent.obtain( 0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 240, 400, 0 ) );
		}
		// the last burst is drawn: a strike and sparks for each hit
		assertTrue( Start.stepFrame() >= 8 );
	}

	@Test
	public void hiddenPausesAndShownResumes()
	{
		engine = Start.showWallpaper();
		Start.stepFrame();
		engine.onVisibilityChanged( false );
		// A paused render thread draws nothing in the frame's time.
		assertEquals( 0, Start.stepFrame() );
		engine.onVisibilityChanged( true );
		assertTrue( Start.stepFrame() > 0 );
		// Hiding adds no page view; each showing adds "/WallpaperResumed".
		assertEquals( Arrays.asList( "/WallpaperCreated", "/WallpaperResumed", "/WallpaperResumed" ), pageViews );
	}
}
