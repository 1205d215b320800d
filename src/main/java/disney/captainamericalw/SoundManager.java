/*
 * Plays sound effects from the app's raw resources through one SoundPool, keyed by resource name.
 * addSound loads a name once and caches its pool ID. playSound loads a sound on first use, then
 * scales the requested volume by the current music stream level. pause, resume and clear act on
 * the whole pool.
 */
package disney.captainamericalw;

import android.content.Context;
import android.content.res.Resources;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.Log;

import java.util.HashMap;

public class SoundManager 
{
	// MEMBERS
	private SoundPool mSoundPool; 
	/**
	 * Maps a raw resource name to the ID returned by SoundPool.load; a name is present only after
	 * a successful load.
	 */
	private HashMap<String, Integer> mSoundPoolMap; 
	private AudioManager  mAudioManager;
	private Context mContext;
	private String mPackageName;
	
	public SoundManager(Context context) {
		mSoundPoolMap = new HashMap<String, Integer>(); 
		mContext = context;
        mPackageName = mContext.getPackageName();
		mSoundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
		mAudioManager = (AudioManager)mContext.getSystemService(Context.AUDIO_SERVICE);
	}
	
	public void clear() {
		mSoundPool.release();
		mSoundPoolMap.clear();
	}
	
	public void pause() {
		mSoundPool.autoPause();
	}
	
	public void resume() {
		mSoundPool.autoResume();
	}
	
	public boolean addSound(String soundName) {
		boolean rval = true;
	    
	    if(mSoundPoolMap.containsKey(soundName)) {
	        rval = true;
		} else {
		    Resources res = mContext.getResources();
			int resourceID = res.getIdentifier(soundName, "raw", mPackageName);
			
            // getIdentifier returns 0 when no raw resource has that name, so the name is not
            // cached and each later playSound repeats the lookup.
            if(resourceID != 0)
            {
                Log.v(VersionDefinition.TAG, "SoundManager loading " + soundName);
			    int soundID = mSoundPool.load(mContext, resourceID, 1);
	    		mSoundPoolMap.put(soundName, soundID);
		    } else {
            
                Log.v(VersionDefinition.TAG, "ERROR: SoundManager couldn't load " + soundName);
                rval = false;
            }
	    }
		
	    return rval;
		
	}
	
	public void playSound(String soundName, int loop, float volume){
		playSound(soundName, loop, volume, volume);
	}
	
	public void playSound(String soundName, int loop, float leftVolume, float rightVolume) {
		int soundID;
		try {
            // A missing name makes get return null, and unboxing it into an int throws, which
            // sends control to the lazy load below.
            soundID = mSoundPoolMap.get(soundName);
        } catch(Exception e) {
            boolean success = addSound(soundName);
            if(success) {
                soundID = mSoundPoolMap.get(soundName);
            } else {
                return;
            }
        }

		int streamVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
    	int streamMaxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // Scales by the user's media volume: stream level 7 of max 15 turns a requested 1.0 into
        // about 0.47.
        float volMult = (float)streamVolume/(float)streamMaxVolume;
		
		mSoundPool.play(soundID, volMult * leftVolume, volMult * rightVolume, 1, loop, 1.0f);
		
	}
}
