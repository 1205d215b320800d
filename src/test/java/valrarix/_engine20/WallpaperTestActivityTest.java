/*
 * Drives a BaseWallpaperTestActivity subclass. Its five home buttons send x offsets to the
 * renderer returned by createRenderer, the settings button starts the class given by
 * getSettingsClass, and the back key finishes the activity.
 */
package valrarix._engine20;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.KeyEvent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WallpaperTestActivityTest
{
	// the caller's part: a renderer that records the offsets it is fed
	public static class OffsetRenderer extends BaseWallpaperRenderer
	{
		/**
		 * Holds the offsets in the order the activity sends them.
		 */
		final List<Float> offsets = new ArrayList<Float>();

		public OffsetRenderer(Context context)
		{
			super(context);
		}

		@Override
		public void onOffsetsChanged(float xOffset, float yOffset)
		{
			offsets.add(xOffset);
		}

		/**
		 * Left empty so that no frame makes any GL call.
		 */
		@Override
		public void onDrawFrame()
		{
		}
	}

	public static class TestActivity extends BaseWallpaperTestActivity
	{
		OffsetRenderer renderer;

		@Override
		protected BaseWallpaperRenderer createRenderer()
		{
			renderer = new OffsetRenderer(this);
			return renderer;
		}

		// the caller's own settings class, one the engine cannot name
		@Override
		protected Class<?> getSettingsClass()
		{
			// Returns its own class, so the started intent names a class the test can compare
			// against.
			return TestActivity.class;
		}
	}

	@Test
	public void homeButtonsFeedOffsetsSettingsOpensItsClassBackFinishes()
	{
		TestActivity a = Robolectric.buildActivity(TestActivity.class).setup().get();
		int[] buttons = { R.id.button_1, R.id.button_2, R.id.button_3, R.id.button_4, R.id.button_5 };
		for (int i = 0; i < buttons.length; i++)
			a.findViewById(buttons[i]).performClick();
		// The offsets step by 0.225 from 0.05, that is 0.05 + i × 0.225 for i = 0 to 4; for the
		// middle button, 0.05 + 2 × 0.225 = 0.5.
		assertEquals(Arrays.asList(0.05f, 0.275f, 0.5f, 0.725f, 0.95f), a.renderer.offsets);

		a.findViewById(R.id.button_settings).performClick();
		// Robolectric records the intent instead of launching it, so the target class is read back
		// from that record.
		assertEquals(TestActivity.class.getName(),
				shadowOf(a).getNextStartedActivity().getComponent().getClassName());

		// Checked before the key event so that the finishing state asserted next can only come
		// from the back key.
		assertFalse(a.isFinishing());
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(a.isFinishing());
	}
}
