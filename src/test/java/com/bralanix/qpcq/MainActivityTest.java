/*
 * Launches MainActivity through Start.launch while a Host order server listens, then checks the
 * whole tap path: the music started, sound 0 played, the unpaid result was shown as a toast, and
 * one fail report was posted. The finally block stops the server and clears SoundManager's shared
 * instance, so later tests build a fresh one.
 */
package com.bralanix.qpcq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.media.SoundPool;

import com.bralanix.game.sound.SoundManager;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void startPlaysMusicAndTapBuysUnpaid() throws Exception {
		List<MediaPlayer> players = new ArrayList<MediaPlayer>();
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		List<String> reports = new CopyOnWriteArrayList<String>();
		HttpServer server = Host.orderServer(RuntimeEnvironment.getApplication(), reports);
		try {
			ActivityController<MainActivity> app = Start.launch();
			assertTrue(players.get(0).isPlaying());
			// soundPool is read by reflection because the field cannot be reached from this
			// package.
			Field soundPool = SoundManager.class.getDeclaredField("soundPool");
			soundPool.setAccessible(true);
			assertTrue(shadowOf((SoundPool) soundPool.get(SoundManager.instance)).wasResourcePlayed(R.raw.blt_sound));
			assertEquals("Payment failed", ShadowToast.getTextOfLatestToast());
			Host.awaitOrderPosts();
			assertEquals(1, reports.size());
			assertTrue(reports.get(0), reports.get(0).contains("result=fail"));
			// Runs onPause, onResume and onDestroy, so the music is saved, resumed and stopped.
			app.pause().resume().destroy();
		} finally {
			server.stop(0);
			SoundManager.instance = null;
		}
	}
}
