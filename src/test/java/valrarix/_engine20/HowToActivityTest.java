/*
 * Tests a how-to activity that picks among three layouts, based on whether the device has the live
 * wallpaper feature and whether the chooser action resolves. start sets the feature flag first and
 * then builds a fresh activity, so each call sees the settings made before it. The full layout
 * shows the paid text, opens the chooser and closes. The no-support layout only closes.
 */
package valrarix._engine20;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HowToActivityTest
{
	/**
	 * The action string of the system's live wallpaper chooser. It is matched against the started
	 * intent and registered below as resolvable.
	 */
	private static final String CHOOSER = "android.service.wallpaper.LIVE_WALLPAPER_CHOOSER";

	private static HowToActivity start(boolean liveWallpapers)
	{
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.setSystemFeature(PackageManager.FEATURE_LIVE_WALLPAPER, liveWallpapers);
		// setup() runs the lifecycle through resume, so the chosen layout and its buttons exist
		// when this returns.
		return Robolectric.buildActivity(HowToActivity.class).setup().get();
	}

	// the layout's root: vertical in portrait, horizontal in landscape
	private static LinearLayout root(HowToActivity a)
	{
		return (LinearLayout)((ViewGroup)a.findViewById(android.R.id.content)).getChildAt(0);
	}

	@Test
	public void withLiveWallpapersShowsPaidTextTakeMeOpensChooserCloseFinishes()
	{
		HowToActivity a = start(true);
		assertEquals(LinearLayout.VERTICAL, root(a).getOrientation());
		assertEquals(a.getString(R.string.howto_text1_paid),
				((TextView)a.findViewById(R.id.howto_description)).getText().toString());
		// With the feature present, the upgrade button is hidden.
		assertEquals(View.GONE, a.findViewById(R.id.button_upgrade).getVisibility());

		a.findViewById(R.id.button_takeme).performClick();
		assertEquals(CHOOSER, shadowOf(a).getNextStartedActivity().getAction());
		assertFalse(a.isFinishing());
		a.findViewById(R.id.button_close).performClick();
		assertTrue(a.isFinishing());
	}

	@Test
	public void landscapeNoSupportAndChooserOnlyBranches()
	{
		// The "+land" qualifier adds landscape for the rest of this test, so every start below
		// uses the landscape resources.
		RuntimeEnvironment.setQualifiers("+land");
		assertEquals(LinearLayout.HORIZONTAL, root(start(true)).getOrientation());

		// no feature and no chooser: the no-support layout, whose close finishes
		HowToActivity a = start(false);
		// The no-support layout has no take-me button.
		assertNull(a.findViewById(R.id.button_takeme));
		a.findViewById(R.id.button_close).performClick();
		assertTrue(a.isFinishing());

		// no feature, but the chooser resolves: the full how-to layout
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.addResolveInfoForIntent(new Intent(CHOOSER), new ResolveInfo());
		// An empty ResolveInfo is enough for the chooser to resolve, and that alone brings back
		// the full layout without the feature.
		assertNotNull(start(false).findViewById(R.id.button_takeme));
	}
}
