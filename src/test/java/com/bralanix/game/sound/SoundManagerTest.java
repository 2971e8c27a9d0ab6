/*
 * Drives a fresh SoundManager under Robolectric's media shadows. setUp registers the music so that
 * MediaPlayer.create finds it, and it collects every player created, in order, so a test can tell
 * the first music player from the one made on resume. tearDown calls stopBgm, so no player is left
 * playing.
 */
package com.bralanix.game.sound;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Looper;

import com.bralanix.qpcq.Host;
import com.bralanix.qpcq.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSoundPool;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SoundManagerTest {

	private final Context context = RuntimeEnvironment.getApplication();
	private final List<MediaPlayer> players = new ArrayList<MediaPlayer>();
	private SoundManager sound;

	@Before
	public void setUp() {
		Host.registerMusic(context);
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		sound = new SoundManager(context);
	}

	@After
	public void tearDown() {
		sound.stopBgm();
	}

	@Test
	public void bgmResumesAtTheSavedPositionAndStopsThenReleases() {
		sound.playBgm(R.raw.nirvana);
		MediaPlayer first = players.get(0);
		assertTrue(first.isPlaying());
		assertTrue(first.isLooping());
		// Plays 1200 ms of the music; this is the position that is saved on pause and checked on
		// the new player.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1200));

		sound.rememberAndPause();
		assertFalse(first.isPlaying());
		sound.resumeBgm();
		// Resuming builds a new player, the second in the list, and releases the first, which ends
		// in state END.
		MediaPlayer second = players.get(1);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(second.isPlaying());
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
		assertEquals(1200, second.getCurrentPosition());

		// The first stopBgm only stops the player; a second call releases it.
		sound.stopBgm();
		assertEquals(ShadowMediaPlayer.State.STOPPED, shadowOf(second).getState());
		sound.stopBgm();
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(second).getState());
	}

	@Test
	public void playSoundPlaysTheSoundAtThatIndexAtMusicVolume() {
		AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		// Volume 5 sets the expected effect volume, which is 5 divided by the stream's maximum.
		am.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
		sound.loadSounds();
		ShadowSoundPool pool = shadowOf(sound.soundPool);

		sound.playSound(0);
		assertTrue(pool.wasResourcePlayed(R.raw.blt_sound));
		assertFalse(pool.wasResourcePlayed(R.raw.nirvana));
		assertEquals(5f / am.getStreamMaxVolume(AudioManager.STREAM_MUSIC), pool.getResourcePlaybacks(R.raw.blt_sound).get(0).leftVolume, 0.001f);

		// A resource id is no index, so nothing plays.
		pool.clearPlayed();
		sound.playSound(R.raw.nirvana);
		assertFalse(pool.wasResourcePlayed(R.raw.nirvana));
	}
}
