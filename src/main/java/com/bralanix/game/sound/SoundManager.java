/*
 * Plays one looping background track with MediaPlayer and short effects with a SoundPool. The
 * static bgmState (0 stopped, 1 playing) gates every background call and is shared by all
 * instances, while each instance has its own player; getInstance lazily creates one shared object.
 * loadSounds must run before playSound, because playSound looks sounds up by their index in
 * soundResIds.
 */
package com.bralanix.game.sound;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;

import com.bralanix.qpcq.R;

import java.io.IOException;
import java.util.HashMap;

public class SoundManager {
	private static int bgmState = 0;
	/**
	 * playSound takes an index into this array, for example 1 plays the nirvana sound.
	 */
	public static final int[] soundResIds = { R.raw.blt_sound, R.raw.nirvana };
	public static SoundManager instance = null;

	private MediaPlayer mediaPlayer;
	private int pausePosition = 0;

	SoundPool soundPool;

	HashMap<Integer, Integer> soundIdMap = new HashMap<Integer, Integer>();
	int bgmResId = 0;

	Context context;

	public SoundManager(Context context) {
		this.context = context;
	}

	public static SoundManager getInstance(Context context) {
		if (instance == null) {
			instance = new SoundManager(context);
		}
		return instance;
	}

	public void setBgmResId(int resid) {
		this.bgmResId = resid;
	}

	/**
	 * Does nothing while bgmState is 1; otherwise it releases any old player, builds a new looping
	 * one for resid and starts it.
	 */
	public void playBgm(int resid) {
		this.bgmResId = resid;
		if (bgmState == 0) {
			if (mediaPlayer != null) {
				mediaPlayer.release();
			}
			mediaPlayer = MediaPlayer.create(context, resid);
			mediaPlayer.setLooping(true);
			try {
				if (mediaPlayer != null) {
					mediaPlayer.stop();
				}
				mediaPlayer.prepare();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			mediaPlayer.start();
			bgmState = 1;
		}
	}

	public void pauseBgm() {
		if (bgmState == 1) {
			mediaPlayer.pause();
			mediaPlayer.stop();
			bgmState = 0;
		}
	}

	/**
	 * Saves the playback position so that resumeBgm can seek back to it.
	 */
	public void rememberAndPause() {
		if (bgmState == 1) {
			pausePosition = mediaPlayer.getCurrentPosition();
			pauseBgm();
		}
	}

	/**
	 * Recreates the remembered track, seeks to the saved position, and then clears it to 0, so a
	 * later resume without a new remember starts from the beginning.
	 */
	public void resumeBgm() {
		if (bgmState == 0) {
			if (pausePosition >= 0) {
				playBgm(bgmResId);
				mediaPlayer.seekTo(pausePosition);
				pausePosition = 0;
			}
		}
	}

	/**
	 * While playing, this only stops the player. A second call, or a call when nothing is playing,
	 * releases the player and nulls it.
	 */
	public void stopBgm() {
		if (bgmState == 1) {
			mediaPlayer.pause();
			mediaPlayer.stop();
			bgmState = 0;
		} else {
			if (mediaPlayer != null) {
				mediaPlayer.release();
			}
			mediaPlayer = null;
		}
	}
	
	public void loadSounds(){
		// Up to 7 effects can play at once on the music stream.
		soundPool = new SoundPool(7, AudioManager.STREAM_MUSIC, 100);
		for (int i = 0; i < soundResIds.length; i++) {
			soundIdMap.put(i, soundPool.load(context, soundResIds[i], 1));
		}
	}
	
	public void playSound(int soundId) {
		AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		float audioMaxVolumn = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		float volumnCurrent = am.getStreamVolume(AudioManager.STREAM_MUSIC);
		// Effects follow the music stream's volume level; for example, 6 out of 15 gives 0.4 on
		// both channels.
		float volumnRatio = volumnCurrent / audioMaxVolumn;

		// An index with no loaded sound is silently ignored.
		if(soundIdMap!=null&&soundIdMap.get(soundId)!=null){
			soundPool.play(soundIdMap.get(soundId), volumnRatio, volumnRatio, 1, 0, 1.0f);
		}
		
	}

}
