/*
 * Stand-in for the MM billing SDK, which can't be had here; a billing service is not rebuilt.
 * It reports init as finished and answers every order unpaid: no payment is ever taken. Results
 * reach the listener later, on the main looper.
 */
package mm.purchasesdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class Purchase {

	public static final String INIT_FINISHED = "100";
	public static final String ORDER_NOT_PAID = "401";

	private static Purchase instance;

	public static synchronized Purchase getInstance() {
		if (instance == null) {
			instance = new Purchase();
		}
		return instance;
	}

	public void setAppInfo(String appId, String appKey) {
	}

	public void init(Context context, final OnPurchaseListener listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onInitFinish(INIT_FINISHED);
			}
		});
	}

	public void order(Context context, String paycode, final OnPurchaseListener listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onBillingFinish(ORDER_NOT_PAID, null);
			}
		});
	}

	public static String getReason(String code) {
		if (INIT_FINISHED.equals(code)) {
			return "billing is ready";
		} else if (ORDER_NOT_PAID.equals(code)) {
			return "not paid";
		}
		return "unknown code " + code;
	}
}
