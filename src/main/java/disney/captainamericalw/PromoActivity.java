/*
 * Promotional screen that picks a portrait or landscape layout, loops background music while it is
 * in the foreground, and wires five buttons. Four of them record an analytics page view before
 * opening a link, the live wallpaper chooser or a share chooser, and the fifth finishes the
 * activity. The game button is hidden until a fixed calendar day has passed. The media player and
 * analytics tracker are created in onCreate and released in onDestroy, and the music pauses and
 * resumes with the activity.
 */
package disney.captainamericalw;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.Toast;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;

import java.util.Calendar;

public class PromoActivity extends Activity {
	
	/**
	 * Set to this activity in onCreate and cleared in onDestroy; the wallpaper button uses it as
	 * the Toast context.
	 */
	Context	context;
	/**
	 * Created in onCreate, started in onResume, paused in onPause and released in onDestroy.
	 */
	MediaPlayer mediaPlayer;
	/**
	 * Shared tracker instance, started in onCreate and stopped in onDestroy.
	 */
	GoogleAnalyticsTracker	tracker;
	
	/**
	 * Stays null when the game button is hidden.
	 */
	ButtonGameListener			gameListener;
	ButtonTrailerListener		trailerListener;
	ButtonSetWallpaperListener	setWallpaperListener;
	ButtonShareListener			shareListener;
	ButtonCloseListener			closeListener;
	
	@Override
	public void onCreate(Bundle state) {
		super.onCreate(state);
		// Must come before setContentView, because Android requires window features to be
		// requested before content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		// Layout choosen by orientation
	    final int orientation = getResources().getConfiguration().orientation;
	    // Orientation is read once here, and only this one layout is inflated.
	    if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
	    	setContentView(R.layout.promo_landscape);
	    }
	    else {
	    	setContentView(R.layout.promo_portrait);
	    }
	    
		this.context = this;
		
		// Audio
		this.mediaPlayer = MediaPlayer.create(this.context, R.raw.sol_theme);
		// Looping is set here, but playback begins in onResume, which follows onCreate.
		this.mediaPlayer.setLooping(true);
		
		// Setup listeners
		Button b = (Button) findViewById(R.id.promolayout_setwallpaper);
		this.setWallpaperListener = new ButtonSetWallpaperListener();
		b.setOnClickListener(this.setWallpaperListener);
		
		// Game button hidden until release date
	    Calendar cal = Calendar.getInstance();
        // Calendar.MONTH counts from zero, so the month in the check below is zero-based; the date
        // comes from the device's local clock.
        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH);
        int day = cal.get(Calendar.DAY_OF_MONTH);
		Button gameButton = (Button) findViewById(R.id.promolayout_game);
		// The button stays hidden through the compared day itself and appears from the following
		// day onward.
		if (year < 2011 || (year == 2011 && (month < 6 || (month == 6 && day <= 22)))) {
			gameButton.setVisibility(View.GONE);
		}
		else {
			this.gameListener = new ButtonGameListener();
			gameButton.setOnClickListener(this.gameListener);
		}
		
		b = (Button) findViewById(R.id.promolayout_trailer);
		this.trailerListener = new ButtonTrailerListener();
		b.setOnClickListener(this.trailerListener);
		
		b = (Button) findViewById(R.id.promolayout_share);
		this.shareListener = new ButtonShareListener();
		b.setOnClickListener(this.shareListener);
		
		b = (Button) findViewById(R.id.promolayout_close);
		this.closeListener = new ButtonCloseListener();
		b.setOnClickListener(this.closeListener);
		
		// Setup Google Analytics and track first screen
        this.tracker = GoogleAnalyticsTracker.getInstance();
        // The dispatch interval comes from VersionDefinition; the tracker must be started before
        // trackPageView is called.
        this.tracker.start("UA-00000000-0", VersionDefinition.ANALYTICS_DISPATCH_INTERVAL, this);
        this.tracker.trackPageView("/PromoScreenStartup");
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// After release the player can no longer be used, and the tracker stops dispatching.
		this.mediaPlayer.release();
		this.tracker.stop();
		this.context = null;
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// pause keeps the playback position, so start in onResume continues from the same point.
		this.mediaPlayer.pause();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		this.mediaPlayer.start();
	}
	
	/**
	 * Records the tap, then opens the game link in whatever app handles ACTION_VIEW for it.
	 */
	private class ButtonGameListener
	implements OnClickListener {
		@Override
		public void onClick(View v) {
			PromoActivity.this.tracker.trackPageView("/PromoScreenGameButton");
			String url = "http://redirect.example/android/game_promo";
		    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		    startActivity(i);
		}
	}
	
	private class ButtonTrailerListener
	implements OnClickListener {
		@Override
		public void onClick(View v) {
			PromoActivity.this.tracker.trackPageView("/PromoScreenTrailerButton");
			String url = "http://www.youtube.com/watch?v=5EWImBUrv50";
		    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		    startActivity(i);
		}
	}
		
	/**
	 * Builds the hint as hint1, the paid app name and hint2 joined by spaces. It places the toast
	 * centred, 200 pixels down and with half the default X offset. It then opens the system live
	 * wallpaper chooser and shows the toast after launching it.
	 */
	private class ButtonSetWallpaperListener
	implements OnClickListener {
		@Override
		public void onClick(View v) {
			PromoActivity.this.tracker.trackPageView("/PromoScreenSetWallpaperButton");
			Resources res = PromoActivity.this.getResources();
			String s1 = res.getString(R.string.promo_hint1);
			String s2 = res.getString(R.string.promo_hint2);
			String text = s1 + " " + res. getString(R.string.app_name_paid) + " " + s2;
			Toast msg = Toast.makeText (PromoActivity.this.context, text, Toast.LENGTH_LONG);//set up the notification
			msg.setGravity (Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, msg.getXOffset() / 2, 200);
			
			Intent intent = new Intent(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER);
			startActivity(intent);
			msg.show();//actually display it
		}
	}	
	
	private class ButtonShareListener
	implements OnClickListener {
		@Override
		public void onClick(View v) {
			PromoActivity.this.tracker.trackPageView("/PromoScreenShareButton");
			Resources res = PromoActivity.this.getResources();
			String subject = res.getString(R.string.promo_sharesubject);
			String body = res.getString(R.string.promo_sharebody);
			// ACTION_SEND with plain text lets any sharing app receive the subject and body, and
			// createChooser asks the user to pick one under the localized title.
			Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
			emailIntent.setType("text/plain");
			emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
	        emailIntent.putExtra(Intent.EXTRA_TEXT, body);
	        PromoActivity.this.startActivity(Intent.createChooser(
	                emailIntent, PromoActivity.this.getString(R.string.promo_selectservice)));
		}
	}
	
	private class ButtonCloseListener
	implements OnClickListener {
		@Override
		public void onClick(View v) {
			// Nothing to do here but close
			PromoActivity.this.finish();
		}
	}
	
	
}
