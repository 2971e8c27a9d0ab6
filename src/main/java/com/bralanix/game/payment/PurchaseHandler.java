/*
 * Receives the "success" or "fail" message from the billing listener on the main looper, passes
 * the outcome to the game's PayCallback, then sets PaymentManager.price and submits an order
 * report.
 */
package com.bralanix.game.payment;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.bralanix.game.callback.GameCallbacks.PayCallback;

class PurchaseHandler extends Handler {

	private final PayCallback listener;
	private final String payCode;
	private final Context context;
	
	PurchaseHandler(Looper mainLooper,PayCallback listener,String payCode,Context context) {
		super(mainLooper);
		this.listener=listener;
		this.payCode = payCode;
		this.context = context;
	}
	
	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		// msg.obj must be a String; any value other than "success" is treated as failure. With a
		// null listener, neither callback nor report happens.
		if (((String) msg.obj).equals("success")) {

			if (listener != null) {
				listener.onPayResult(payCode, true);
				// Set before buildOrderParams because the report reads price: the full amount on
				// success, 0 on failure.
				PaymentManager.price = PaymentManager.billingAmount; 
				PaymentManager.submitOrder(PaymentManager.buildOrderParams("success"),context);
			}

		} else {
			if (listener != null) {
				listener.onPayResult(payCode, false);
				PaymentManager.price = 0; 
				PaymentManager.submitOrder(PaymentManager.buildOrderParams("fail"),context);
			}
		}

	}
}
