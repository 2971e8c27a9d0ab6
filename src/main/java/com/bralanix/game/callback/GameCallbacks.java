/*
 * Payment code reports each pay code's success or failure to the game through PayCallback.
 */
package com.bralanix.game.callback;

/**
 * How the game hears back from the support code.
 */
public interface GameCallbacks {

	/**
	 * Hears a payment's result on the main thread.
	 */
	public interface PayCallback {
		void onPayResult(String payCode, boolean success);
	}
}
