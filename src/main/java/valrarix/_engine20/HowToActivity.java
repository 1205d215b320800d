/*
 * Shows a help screen for picking a live wallpaper. onCreate checks whether the device supports
 * live wallpapers, either through the system feature flag or through any activity that handles the
 * chooser action, and picks a layout from that result and the current orientation. With support,
 * its buttons close the screen, open the wallpaper chooser, or open a store page for
 * FULL_VERSION_PACKAGE. The store button appears only when IS_FREE_VERSION is true. Without
 * support, only a close button is wired.
 */
package valrarix._engine20;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import java.util.List;

public class HowToActivity extends Activity {
	protected boolean IS_FREE_VERSION;

	protected String FULL_VERSION_PACKAGE;

	ButtonCloseListener closeListener;
	ButtonTakeMeListener takeMeListener;
	ButtonUpgradeListener upgradeListener;

	Context context;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		boolean hasWallpaperFeature = getPackageManager().hasSystemFeature(PackageManager.FEATURE_LIVE_WALLPAPER);
		// A device may lack the feature flag yet still have an activity that handles the chooser
		// action, so either check enables the full screen.
		if(isIntentAvailable(this, WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER))
			hasWallpaperFeature = true;
		
		// requestWindowFeature has to run before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		if(hasWallpaperFeature) {
			if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
				setContentView(R.layout.howto_landscape);
			else
				setContentView(R.layout.howto);

			Button buttonClose = (Button)findViewById(R.id.button_close);
			closeListener = new ButtonCloseListener();
			buttonClose.setOnClickListener(closeListener);

			Button buttonTakeMe = (Button)findViewById(R.id.button_takeme);
			takeMeListener = new ButtonTakeMeListener();
			buttonTakeMe.setOnClickListener(takeMeListener);

			Button buttonUpgrade = (Button)findViewById(R.id.button_upgrade);
			// When IS_FREE_VERSION is false, the upgrade button gets no listener and is set to
			// GONE, so it takes no layout space.
			if(IS_FREE_VERSION) {
				upgradeListener = new ButtonUpgradeListener();
				buttonUpgrade.setOnClickListener(upgradeListener);
			}
			else
				buttonUpgrade.setVisibility(View.GONE);

			TextView tv = (TextView)findViewById(R.id.howto_description);
			if(IS_FREE_VERSION)
				tv.setText(R.string.howto_text1);
			else
				tv.setText(R.string.howto_text1_paid);
		}
		else {
			setContentView(R.layout.howto_nosupport);

			Button buttonClose = (Button)findViewById(R.id.button_close);
			closeListener = new ButtonCloseListener();
			buttonClose.setOnClickListener(closeListener);
		}

		context = getBaseContext();
	}

	public static boolean isIntentAvailable(Context context, String action) {
		final PackageManager packageManager = context.getPackageManager();
		final Intent intent = new Intent(action);
		List<ResolveInfo> list =
				packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
		// Returns true when at least one activity matches with MATCH_DEFAULT_ONLY, meaning it
		// accepts the default category. An empty list gives false.
		return list.size() > 0;
	}

	private class ButtonCloseListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			finish();
		}
	}

	private class ButtonTakeMeListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER);
			startActivity(intent);
		}
	}

	private class ButtonUpgradeListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// FULL_VERSION_PACKAGE is read at click time, not in onCreate.
			String url = "http://market.android.com/details?id=" + FULL_VERSION_PACKAGE;
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			startActivity(intent);
		}
	}
}
