package stubs;

import android.os.Looper;
import android.os.SystemClock;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;

import disney.captainamericalw.PromoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: plays the Android system for this app under Robolectric, which cannot attach a
 * wallpaper engine itself. It opens the launcher and prints what it shows, then creates the
 * wallpaper service and engine, shows it on a 480x800 surface, steps frames at the renderer's rate
 * and prints the draws per frame, scrolls, taps, hides and destroys it.
 * Run: mvn -B test -Pstart. The tests use its host steps too.
 */
@RunWith(RobolectricTestRunner.class)
public class Start
{
	// The renderer's rate: 20 frames a second.
	private static final long FRAME_MS = 50;

	@Test
	public void start()
	{
		setMediaInfo();
		ActivityController<PromoActivity> promo = Robolectric.buildActivity(PromoActivity.class).setup();
		System.out.println("Launcher shows: " + texts(promo.get().getWindow().getDecorView()));
		// Leaving the launcher stops its music, whose events would share the main looper.
		promo.pause().stop().destroy();

		WallpaperService.Engine engine = showWallpaper();
		printFrames("shown", 4);
		engine.onOffsetsChanged(1.0f, 0, 0.25f, 0, 480, 0);
		printFrames("scrolled to the right", 2);
		engine.onTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 240, 400, 0));
		printFrames("tapped", 24);
		engine.onVisibilityChanged(false);
		printFrames("hidden", 1);
		engine.onVisibilityChanged(true);
		printFrames("shown again", 1);
		System.out.println("Page views: " + GoogleAnalyticsTracker.getInstance().pageViews);
		hideAndDestroy(engine);
	}

	// Robolectric's MediaPlayer needs media info for a data source: every source lasts a second.
	public static void setMediaInfo()
	{
		ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider()
		{
			@Override
			public ShadowMediaPlayer.MediaInfo get(DataSource source)
			{
				return new ShadowMediaPlayer.MediaInfo(1000, 0);
			}
		});
	}

	// Creates the service and its engine and shows it on a 480x800 surface, as the system does.
	public static WallpaperService.Engine showWallpaper()
	{
		WallpaperService service = Robolectric.setupService(disney.captainamericalw.WallpaperService.class);
		WallpaperService.Engine engine = service.onCreateEngine();
		SurfaceHolder holder = engine.getSurfaceHolder();
		engine.onCreate(holder);
		// The renderer's thread ticks once as it starts, with no surface yet, then waits for its timer.
		awaitRenderThread(-1);
		engine.onSurfaceCreated(holder);
		engine.onSurfaceChanged(holder, 0, 480, 800);
		engine.onVisibilityChanged(true);
		return engine;
	}

	public static void hideAndDestroy(WallpaperService.Engine engine)
	{
		engine.onVisibilityChanged(false);
		engine.onSurfaceDestroyed(engine.getSurfaceHolder());
		engine.onDestroy();
	}

	/**
	 * Moves the clock on to the render thread's timer, which lets it draw a frame, and waits for
	 * that frame. Returns its draw calls; 0 when the thread is paused (then the clock moves on one
	 * frame) or no frame comes within five seconds.
	 */
	public static int stepFrame()
	{
		int before = ShadowGLES20Device.draws();
		ShadowLooper main = shadowOf(Looper.getMainLooper());
		long next = main.getNextScheduledTaskTime().toMillis();
		if (next == 0)
		{
			main.idleFor(Duration.ofMillis(FRAME_MS));
			return ShadowGLES20Device.draws() - before;
		}
		main.idleFor(Duration.ofMillis(Math.max(0, next - SystemClock.uptimeMillis())));
		// The frame is done when it has drawn, and the thread has posted its next timer and waits
		// for it again.
		awaitRenderThread(before);
		return ShadowGLES20Device.draws() - before;
	}

	// Waits (five seconds at most) for more than drawsBefore draws, a timer on the main looper and
	// every render thread waiting for it.
	private static void awaitRenderThread(int drawsBefore)
	{
		ShadowLooper main = shadowOf(Looper.getMainLooper());
		long end = System.currentTimeMillis() + 5000;
		while (System.currentTimeMillis() < end && !(ShadowGLES20Device.draws() > drawsBefore
				&& main.getNextScheduledTaskTime().toMillis() > 0 && renderThreadWaits()))
		{
			try
			{
				Thread.sleep(1);
			}
			catch (InterruptedException e)
			{
				break;
			}
		}
	}

	// Every render thread waits for its timer in ScheduledThread's loop, or has ended.
	private static boolean renderThreadWaits()
	{
		for (Thread t : Thread.getAllStackTraces().keySet())
		{
			if (!t.getName().equals("KF Render") || t.getState() == Thread.State.TERMINATED)
				continue;
			if (t.getState() != Thread.State.WAITING)
				return false;
			for (StackTraceElement e : t.getStackTrace())
			{
				if (e.getClassName().startsWith("java."))
					continue;
				if (!e.getClassName().equals("valrarix._engine20.ScheduledThread"))
					return false;
				break;
			}
		}
		return true;
	}

	private static void printFrames(String what, int frames)
	{
		StringBuilder draws = new StringBuilder();
		for (int i = 0; i < frames; i++)
			draws.append(' ').append(stepFrame());
		System.out.println("Draws per frame, " + what + ":" + draws);
	}

	private static String texts(View view)
	{
		if (view instanceof TextView)
			return view.getVisibility() == View.VISIBLE ? "[" + ((TextView) view).getText() + "] " : "";
		StringBuilder s = new StringBuilder();
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				s.append(texts(((ViewGroup) view).getChildAt(i)));
		return s.toString();
	}
}
