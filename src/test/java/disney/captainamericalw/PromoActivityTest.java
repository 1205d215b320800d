/*
 * Robolectric tests for a promo screen activity. They drive it through its lifecycle and check
 * four things: the layout orientation for each screen qualifier, that a looping theme plays while
 * the screen is shown and ends on destroy, that each button starts the expected intent, and that
 * the startup and each button press add a page view to the tracker's list. setUp empties that list
 * and gives the shadow media player a data source it can prepare, so the activity's player can
 * start.
 */
package disney.captainamericalw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.WallpaperManager;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PromoActivityTest {

	/**
	 * The tracker is a single shared instance, so this list carries over between tests unless it
	 * is cleared before each one.
	 */
	private final List<String> pageViews = GoogleAnalyticsTracker.getInstance().pageViews;

	@Before
	public void setUp() {
		pageViews.clear();
		// host set-up: the shadow player needs media info for its data source
		ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
			public ShadowMediaPlayer.MediaInfo get(DataSource ds) {
				// A duration of 1000 ms and a preparation delay of 0, so the player is prepared at
				// once.
				return new ShadowMediaPlayer.MediaInfo(1000, 0);
			}
		});
	}

	@Test
	public void launchPlaysThemeWhileShownAndTracksStartup() {
		// setup() runs create, start and resume, so the theme is already playing when the checks
		// below run.
		ActivityController<PromoActivity> controller = Robolectric.buildActivity(PromoActivity.class).setup();
		PromoActivity activity = controller.get();
		assertEquals(LinearLayout.VERTICAL, contentOf(activity).getOrientation());
		// Exactly one entry: launching must track only the startup page and nothing else.
		assertEquals(Arrays.asList("/PromoScreenStartup"), pageViews);

		ShadowMediaPlayer music = Shadows.shadowOf(activity.mediaPlayer);
		assertTrue(activity.mediaPlayer.isPlaying());
		assertTrue(activity.mediaPlayer.isLooping());
		// Pausing the activity must pause the player, and stop then destroy must release it, which
		// leaves it in the END state.
		controller.pause();
		assertEquals(ShadowMediaPlayer.State.PAUSED, music.getState());
		controller.stop().destroy();
		assertEquals(ShadowMediaPlayer.State.END, music.getState());
	}

	@Test
	@Config(qualifiers = "land")
	public void landscapeUsesTheRowLayout() {
		PromoActivity activity = Robolectric.buildActivity(PromoActivity.class).setup().get();
		LinearLayout row = contentOf(activity);
		assertEquals(LinearLayout.HORIZONTAL, row.getOrientation());
		// The landscape row must hold five children.
		assertEquals(5, row.getChildCount());
	}

	@Test
	public void buttonsStartTheirIntentsAndTrackPageViews() {
		PromoActivity activity = Robolectric.buildActivity(PromoActivity.class).setup().get();
		ShadowActivity shadow = Shadows.shadowOf(activity);

		// set wallpaper: the live wallpaper chooser, and a hint naming the paid app
		activity.findViewById(R.id.promolayout_setwallpaper).performClick();
		// getNextStartedActivity pops started intents in order, so each check consumes the intent
		// of the click just before it.
		assertEquals(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER, shadow.getNextStartedActivity().getAction());
		assertEquals("Pick " + activity.getString(R.string.app_name_paid) + " from the list.",
				ShadowToast.getTextOfLatestToast());

		// game: shown, since today is past 22 July 2011
		View game = activity.findViewById(R.id.promolayout_game);
		assertEquals(View.VISIBLE, game.getVisibility());
		game.performClick();
		// The game button opens its link as a VIEW intent.
		assertView("http://redirect.example/android/game_promo", shadow.getNextStartedActivity());

		activity.findViewById(R.id.promolayout_trailer).performClick();
		// The trailer button also opens a VIEW intent.
		assertView("http://www.youtube.com/watch?v=5EWImBUrv50", shadow.getNextStartedActivity());

		// share: a chooser around a plain-text message
		activity.findViewById(R.id.promolayout_share).performClick();
		Intent chooser = shadow.getNextStartedActivity();
		// The chooser's title is a string resource, and the SEND intent it wraps carries the
		// subject and body.
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals(activity.getString(R.string.promo_selectservice), chooser.getCharSequenceExtra(Intent.EXTRA_TITLE));
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("text/plain", send.getType());
		assertEquals(activity.getString(R.string.promo_sharesubject), send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals(activity.getString(R.string.promo_sharebody), send.getStringExtra(Intent.EXTRA_TEXT));

		assertFalse(activity.isFinishing());
		// Close finishes the activity and adds no page view.
		activity.findViewById(R.id.promolayout_close).performClick();
		assertTrue(activity.isFinishing());

		// The list order must match the click order, after the startup entry.
		assertEquals(Arrays.asList("/PromoScreenStartup", "/PromoScreenSetWallpaperButton", "/PromoScreenGameButton",
				"/PromoScreenTrailerButton", "/PromoScreenShareButton"), pageViews);
	}

	private static LinearLayout contentOf(PromoActivity activity) {
		// The activity's own root layout is the first child of the content frame.
		return (LinearLayout) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
	}

	private static void assertView(String url, Intent intent) {
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals(url, intent.getDataString());
	}
}
