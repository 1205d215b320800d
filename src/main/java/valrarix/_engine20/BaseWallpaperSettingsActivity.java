package valrarix._engine20;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * Base of a wallpaper's settings screen. Subclasses name the preferences file the wallpaper reads;
 * PrefButtonSliderListener turns a preference into a button that opens a slider dialog.
 */
public abstract class BaseWallpaperSettingsActivity extends PreferenceActivity
{
	/**
	 * The preferences the wallpaper reads; the slider dialogs read and write their values here.
	 */
	protected abstract SharedPreferences getGlobalPrefs();
	
	/**
	 * Opens a dialog with a slider between min and max when its preference is tapped. The value
	 * is stored as a string under the preference's key, and only when OK is pressed.
	 */
	public class PrefButtonSliderListener implements Preference.OnPreferenceClickListener
	{
		private final String title;
		private final String defaultValue;
		private final int min;
		private final int max;
		private final String leftLabel;
		private final String rightLabel;
		
		public PrefButtonSliderListener(String title, String defaultValue, int min, int max,
				String leftLabel, String rightLabel)
		{
			this.title = title;
			this.defaultValue = defaultValue;
			this.min = min;
			this.max = max;
			this.leftLabel = leftLabel;
			this.rightLabel = rightLabel;
		}
		
		public boolean onPreferenceClick(Preference preference)
		{
			// Kept final so the OK handler writes under the same key.
			final String key = preference.getKey();
			// Inflated with no parent: the dialog gives the view its place.
			View view = LayoutInflater.from(BaseWallpaperSettingsActivity.this)
					.inflate(R.layout.value_slider, null);
			
			((TextView)view.findViewById(R.id.SliderLabelLeft)).setText(leftLabel);
			((TextView)view.findViewById(R.id.SliderLabelRight)).setText(rightLabel);
			final TextView centerLabel = (TextView)view.findViewById(R.id.SliderLabelCenter);
			final SeekBar bar = (SeekBar)view.findViewById(R.id.SliderBar);
			
			// The bar's progress is the value less min, so it runs from 0 to max - min.
			int value = Integer.parseInt(getGlobalPrefs().getString(key, defaultValue));
			// Example: min 10, max 60 and a stored "25" give a bar from 0 to 50 at progress 15. A
			// stored string that is not an integer throws NumberFormatException.
			bar.setMax(max - min);
			// The bar clamps a stored value outside min to max, and OK then stores the clamped
			// value.
			bar.setProgress(value - min);
			centerLabel.setText(Integer.toString(value));
			
			bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
			{
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
				{
					// Shows the value, not the raw progress, while the bar moves.
					centerLabel.setText(Integer.toString(progress + min));
				}
				
				public void onStartTrackingTouch(SeekBar seekBar) {}
				
				public void onStopTrackingTouch(SeekBar seekBar) {}
			});
			
			new AlertDialog.Builder(BaseWallpaperSettingsActivity.this)
				.setTitle(title)
				.setView(view)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						SharedPreferences.Editor editor = getGlobalPrefs().edit();
						editor.putString(key, Integer.toString(bar.getProgress() + min));
						// commit writes synchronously, so the wallpaper finds the new value once
						// this returns.
						editor.commit();
					}
				})
				.setNegativeButton(android.R.string.cancel, null)
				.show();
			// true tells the framework the click was handled here.
			return true;
		}
	}
}
