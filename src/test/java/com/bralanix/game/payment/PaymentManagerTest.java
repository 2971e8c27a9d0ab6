/*
 * Runs PaymentManager's billing, order building and order posting under Robolectric, with Host's
 * loopback server receiving the reports. The callback checks that it runs on the main looper and
 * records each result in turn. reports is thread-safe because the server's threads add to it.
 * Tests idle the main looper to deliver posted billing results, then join the OrderPostThreads
 * before reading reports or the pending store.
 */
package com.bralanix.game.payment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.bralanix.game.callback.GameCallbacks.PayCallback;
import com.bralanix.game.payment.PaymentManager.PayChannel;
import com.bralanix.qpcq.Host;
import com.bralanix.qpcq.R;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class PaymentManagerTest {

	private final Context context = RuntimeEnvironment.getApplication();
	private final List<String> reports = new CopyOnWriteArrayList<String>();
	private final List<Boolean> results = new ArrayList<Boolean>();
	private final PayCallback callback = (payCode, success) -> {
		assertEquals(Looper.getMainLooper(), Looper.myLooper());
		results.add(success);
	};
	private HttpServer server;

	/**
	 * Stops any server a test started, freeing the order URL's port for the next test.
	 */
	@After
	public void stopServer() {
		if (server != null) {
			server.stop(0);
		}
	}

	/**
	 * Reads the stored pending orders without removing them.
	 */
	private ArrayList<HashMap<String, String>> pendingOrders() {
		ArrayList<HashMap<String, String>> orders = new ArrayList<HashMap<String, String>>();
		OrderStore.loadOrders(context, OrderStore.PENDING_ORDERS, orders);
		return orders;
	}

	@Test
	public void payByMmIsUnpaidAndAPaidAnswerGivesThePrice() throws Exception {
		server = Host.orderServer(context, reports);
		// The MM order comes back unpaid, so false reaches the callback and a fail report with
		// price 0 but billing 4 is posted.
		PaymentManager.payByChannel(context, callback, "004", PayChannel.PAY_BY_CMCCMM);
		shadowOf(Looper.getMainLooper()).idle();
		Host.awaitOrderPosts();
		assertEquals(List.of(false), results);
		// The regex needs the keys in sorted order, which is how toQuery writes them.
		assertTrue(reports.get(0), reports.get(0).matches(".*addinfo=cmccMM&billing=4.*&price=0.*&result=fail.*"));

		// A paid answer, given by the test alone.
		new PaymentManager.PurchaseListener(new PurchaseHandler(Looper.getMainLooper(), callback, "004", context), context)
				.onBillingFinish("1030000", null);
		shadowOf(Looper.getMainLooper()).idle();
		Host.awaitOrderPosts();
		assertEquals(List.of(false, true), results);
		assertTrue(reports.get(1), reports.get(1).matches(".*&price=4.*&result=success.*"));
		// The server answered every post, so no order stays pending.
		assertTrue(pendingOrders().isEmpty());
	}

	@Test
	public void cuSetsTheProductAndOtherChannelsOnlyTheirTag() {
		// Pay code 003 sets billingAmount to 2, and the UUCUN call leaves it at 2.
		PaymentManager.payByChannel(context, callback, "003", PayChannel.PAY_BY_CU);
		assertEquals("CNUN", PaymentManager.channelTag);
		assertEquals(2, PaymentManager.billingAmount);
		PaymentManager.payByChannel(context, callback, "001", PayChannel.PAY_BY_UUCUN);
		assertEquals("uucun", PaymentManager.channelTag);
		assertEquals(2, PaymentManager.billingAmount);
	}

	@Test
	public void ordersAreKeptOfflineAndWhenThePostFailsUntilResent() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = cm.getActiveNetworkInfo();
		// Traced through the asserts, resendPendingOrders gives -1 with nothing pending, 0 while
		// offline, and otherwise the number of orders it starts posting.
		assertEquals(-1, PaymentManager.resendPendingOrders(context));

		// With no active network, submitOrder stores the order instead of posting it.
		shadowOf(cm).setActiveNetworkInfo(null);
		PaymentManager.channelTag = "cmccMM";
		HashMap<String, String> order = PaymentManager.buildOrderParams("fail");
		PaymentManager.submitOrder(order, context);
		PaymentManager.submitOrder(order, context);
		// The order is submitted twice but kept once, because both submissions give the same query
		// string.
		assertEquals(1, pendingOrders().size());
		assertEquals(0, PaymentManager.resendPendingOrders(context));

		// Online, but nothing listens: the post fails and the order stays.
		shadowOf(cm).setActiveNetworkInfo(online);
		assertEquals(1, PaymentManager.resendPendingOrders(context));
		Host.awaitOrderPosts();
		assertEquals(1, pendingOrders().size());

		server = Host.orderServer(context, reports);
		assertEquals(1, PaymentManager.resendPendingOrders(context));
		Host.awaitOrderPosts();
		// One report arrives, and it equals toQuery's output because the server records the raw
		// query.
		assertEquals(List.of(OrderStore.toQuery(order)), reports);
		assertEquals(-1, PaymentManager.resendPendingOrders(context));
	}

	@Test
	public void sendGetAnswersTheFirstLineOrRetry() throws Exception {
		String url = context.getString(R.string.order_url);
		// No server is listening yet, so the request fails and gives Retry.
		assertEquals("Retry", PaymentManager.sendGet(url, "a=1"));
		server = Host.orderServer(context, reports);
		// The server's second line is dropped.
		assertEquals("OK", PaymentManager.sendGet(url, "a=1"));
		assertEquals(List.of("a=1"), reports);
	}

	@Test
	public void initMmShowsTheDialogUntilInitFinishesAndSetsTheOrderFields() {
		// initMM needs a set-up Activity because it shows a progress dialog.
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
		PaymentManager.channelTag = "cmccMM";

		// A phone that refuses its ids leaves them null, and init goes on.
		shadowOf(tm).setReadPhoneStatePermission(false);
		PaymentManager.initMM(activity);
		assertTrue(PaymentManager.progressDialog.isShowing());
		// Idling delivers the init result posted to the main looper, which hides the dialog.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(PaymentManager.progressDialog.isShowing());
		HashMap<String, String> order = PaymentManager.buildOrderParams("fail");
		assertNull(order.get("userIMEI"));
		assertEquals("YOUR_CHANNEL_ID", order.get("cid"));
		assertEquals("QPCQ", order.get("projname"));

		shadowOf(tm).setReadPhoneStatePermission(true);
		shadowOf(tm).setDeviceId("860000000000001");
		PaymentManager.initMM(activity);
		assertEquals("860000000000001", PaymentManager.buildOrderParams("fail").get("userIMEI"));
	}

	@Test
	public void rulesOfTheOrderFields() {
		// uucun amounts are divided by 100 in the shared fields, truncating.
		PaymentManager.channelTag = "uucun";
		// Integer division gives 150 / 100 = 1 and 250 / 100 = 2, and billingAmount itself is
		// overwritten with 1.
		PaymentManager.billingAmount = 150;
		PaymentManager.price = 250;
		HashMap<String, String> order = PaymentManager.buildOrderParams("success");
		assertEquals("1", order.get("billing"));
		assertEquals("2", order.get("price"));
		assertEquals(1, PaymentManager.billingAmount);

		// An unlisted code keeps the previous product.
		PaymentManager.setProductInfo("005");
		PaymentManager.setProductInfo("010");
		assertEquals("6元购买金币", PaymentManager.productName);
		assertEquals(6, PaymentManager.billingAmount);
	}
}
