/*
 * launch is shared with MainActivityTest. The start test adds a pause and a resume, then waits for
 * the order report so the run does not end before the report is sent.
 */
package com.bralanix.qpcq;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The app's start under Robolectric, its host here: launches MainActivity, taps its button, pauses
 * and resumes it. Run it while the stand-in order server listens (README), which prints the report.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() throws Exception {
		launch().pause().resume();
		Host.awaitOrderPosts();
	}

	/**
	 * Builds MainActivity, taps the buy button and delivers the payment's result.
	 */
	static ActivityController<MainActivity> launch() {
		Host.registerMusic(RuntimeEnvironment.getApplication());
		ActivityController<MainActivity> app = Robolectric.buildActivity(MainActivity.class).setup();
		app.get().findViewById(R.id.buy).performClick();
		// Idling delivers the init result and the unpaid billing result posted to the main looper,
		// so the toast is up when launch returns.
		shadowOf(Looper.getMainLooper()).idle();
		return app;
	}
}
