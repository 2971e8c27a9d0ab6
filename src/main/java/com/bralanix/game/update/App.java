/*
 * Both checks look up the active network afresh on every call, and both answer false when no
 * network is active, so a caller never holds stale state.
 */
package com.bralanix.game.update;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Network checks, from the phone's ConnectivityManager.
 */
public class App {

	/**
	 * True when there is an active network that can be used, even if it is still connecting.
	 */
	public static boolean isNetworkAvailable(Context context) {
		NetworkInfo info = activeNetwork(context);
		return info != null && info.isAvailable();
	}

	/**
	 * True when the active network is connected.
	 */
	public static boolean isNetworkConnected(Context context) {
		NetworkInfo info = activeNetwork(context);
		return info != null && info.isConnected();
	}

	private static NetworkInfo activeNetwork(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Null when no network is active, which both callers check.
		return cm.getActiveNetworkInfo();
	}
}
