/*
 * Settings screen for the wallpaper. It points the preference manager at the shared preferences
 * file and inflates the settings XML. It then attaches a slider listener to the camera speed
 * entry, built from the key, default, range and slow/fast labels in string resources.
 */
package disney.captainamericalw;

import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.Preference;

public class WallpaperSettings
    extends valrarix._engine20.BaseWallpaperSettingsActivity
{
    @Override
    protected void onCreate(Bundle icicle)
    {
        super.onCreate(icicle);
        
        // Must precede addPreferencesFromResource so the inflated preferences read and write this
        // file rather than the default one.
        getPreferenceManager().setSharedPreferencesName(
            VersionDefinition.SHARED_PREFS_NAME);
        
        addPreferencesFromResource(R.xml.settings);
        Resources res = getResources();
        
        // The key must match the one declared in the settings XML, otherwise this returns null and
        // setOnPreferenceClickListener below throws.
        Preference cameraSpeed = getPreferenceScreen()
            .findPreference("pref_camera_speed");
        
        cameraSpeedListener = new
            valrarix._engine20.BaseWallpaperSettingsActivity.PrefButtonSliderListener(
                res.getString(R.string.pref_camera_speed),
                res.getString(R.string.pref_camera_speed_def),
                Integer.parseInt(res.getString(
                    R.string.pref_camera_speed_min)),
                Integer.parseInt(res.getString(
                    R.string.pref_camera_speed_max)),
                    
                res.getString(R.string.slow),
                res.getString(R.string.fast));
                
        cameraSpeed.setOnPreferenceClickListener(cameraSpeedListener);
    } 

    /**
     * Same file and private mode as the screen's preference manager, so the base class sees the
     * values edited here.
     */
    @Override
    protected SharedPreferences getGlobalPrefs()
    {
        // The file name matches the one set in onCreate.
        return getSharedPreferences(VersionDefinition.SHARED_PREFS_NAME, MODE_PRIVATE);
    }
    
    private valrarix._engine20.BaseWallpaperSettingsActivity.PrefButtonSliderListener cameraSpeedListener;
}
