/*
 * One test of SoundManager. With the music stream at half its maximum volume, a play request must
 * reach the sound pool with both side volumes scaled by that ratio and with the given loop count.
 * A name with no matching sound must not reach the pool at all.
 */
package disney.captainamericalw;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SoundManagerTest
{
	@Test
	public void playsAtTheScaledVolumeWithTheGivenLoopAndRefusesUnknownNames()
	{
		Context app = RuntimeEnvironment.getApplication();
		AudioManager audio = (AudioManager)app.getSystemService(Context.AUDIO_SERVICE);
		// A maximum of 10 and a current volume of 5 give a ratio of 0.5.
		shadowOf(audio).setStreamMaxVolume(10);
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
		SoundManager sounds = new SoundManager(app);

		// This unknown name must not produce a playback, so the pool records just the one play
		// below.
		sounds.playSound("no_such_sound", 0, 1.0f);
		sounds.playSound("sol_theme", 0, 0.8f, 0.4f);

		// The pool is a private field, so it is read by reflection.
		ShadowSoundPool pool = shadowOf((SoundPool)ReflectionHelpers.getField(sounds, "mSoundPool"));
		// the shadow keeps every play, of any sound, in this list (it has no public reader)
		List<ShadowSoundPool.Playback> plays = ReflectionHelpers.getField(pool, "playedSounds");
		assertEquals(1, plays.size());
		assertEquals(plays, pool.getResourcePlaybacks(R.raw.sol_theme));
		ShadowSoundPool.Playback p = plays.get(0);
		// stream volume 5 of 10 halves each side; loop 0 plays once
		assertEquals(0.4f, p.leftVolume, 1e-6f);
		// The right side is 0.4 times 0.5, which gives 0.2.
		assertEquals(0.2f, p.rightVolume, 1e-6f);
		assertEquals(0, p.loop);
	}
}
