/*
 * Posts one order's sorted query to the order URL on its own thread through
 * PaymentManager.sendGet, then saves or removes that same query in OrderStore according to the
 * answer.
 */
package com.bralanix.game.payment;

import android.content.Context;

import com.bralanix.qpcq.R;

import java.util.HashMap;

/**
 * Reports one order to the game's order server. The order is kept in OrderStore when the post
 * fails and is no longer pending once the server answers.
 */
class OrderPostThread extends Thread {

	private final HashMap<String, String> params;
	private final Context context;

	OrderPostThread(HashMap<String, String> params, Context context) {
		this.params = params;
		this.context = context;
	}

	@Override
	public void run() {
		String answer = PaymentManager.sendGet(context.getString(R.string.order_url), OrderStore.toQuery(params));
		// Only an answer of exactly Retry keeps the order; any other answer removes it.
		if ("Retry".equals(answer)) {
			OrderStore.saveOrder(context, params);
		} else {
			OrderStore.removeOrder(context, params);
		}
	}
}
