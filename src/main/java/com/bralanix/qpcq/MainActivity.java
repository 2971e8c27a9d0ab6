/*
 * Sets up billing, starts the shared SoundManager's effects and looping music, resends stored
 * orders, then waits for the buy button. Each tap plays sound 0 and orders pay code 001 on the MM
 * channel, and the result comes back here as a toast.
 */
package com.bralanix.qpcq;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.bralanix.game.callback.GameCallbacks.PayCallback;
import com.bralanix.game.payment.PaymentManager;
import com.bralanix.game.payment.PaymentManager.PayChannel;
import com.bralanix.game.sound.SoundManager;

/**
 * The app's start: sets billing, music and effects going, and buys the VIP item with one button.
 */
public class MainActivity extends Activity implements PayCallback {

	SoundManager soundManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		PaymentManager.initMM(this);
		soundManager = SoundManager.getInstance(this);
		soundManager.loadSounds();
		soundManager.playBgm(R.raw.nirvana);
		PaymentManager.resendPendingOrders(this);
		findViewById(R.id.buy).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				soundManager.playSound(0);
				// The activity serves as both the context and the callback.
				PaymentManager.payByChannel(MainActivity.this, MainActivity.this, "001", PayChannel.PAY_BY_CMCCMM);
			}
		});
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Saves the music's position, so onResume can restart it from there.
		soundManager.rememberAndPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		soundManager.resumeBgm();
	}

	@Override
	protected void onDestroy() {
		soundManager.stopBgm();
		super.onDestroy();
	}

	@Override
	public void onPayResult(String payCode, boolean success) {
		Toast.makeText(this, success ? R.string.pay_success : R.string.pay_fail, Toast.LENGTH_SHORT).show();
	}
}
