/*
 * Takes a purchase request, tags it with a channel, and for the CMCC MM channel places an order
 * through the MM purchase SDK. The SDK result comes back through PurchaseListener, which posts
 * "success" or "fail" to a PurchaseHandler on the main looper, and that handler reports the order
 * back here. An order report is built from shared static fields: device and project data filled by
 * prepareInit, product data from setProductInfo, and the channel tag from payByChannel. The report
 * is posted on a background thread when the network is up, or stored with OrderStore otherwise, so
 * resendPendingOrders can post it later.
 */
package com.bralanix.game.payment;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.bralanix.game.callback.GameCallbacks.PayCallback;
import com.bralanix.game.update.App;
import com.bralanix.qpcq.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;

import mm.purchasesdk.OnPurchaseListener;
import mm.purchasesdk.Purchase;

public class PaymentManager {

	/**
	 * Only PAY_BY_CMCCMM and PAY_BY_CU lead to a further call in payByChannel; every other channel
	 * only sets channelTag.
	 */
	public static enum PayChannel {
		PAY_BY_WAPY,PAY_BY_UUCUN,PAY_BY_INTER,PAY_BY_CMCCMM,PAY_BY_CMCC,PAY_BY_CU;
	}
	
	
	/**
	 * Built with a null handler, so during init it is only used for onInitFinish, which closes the
	 * progress dialog.
	 */
	private static PurchaseListener initListener;
	public static String productName = null;
	/**
	 * Set per pay code by setProductInfo, for example "006" gives 10; PurchaseHandler copies it
	 * into price on success.
	 */
	public static int billingAmount = 0;
	public static int status = 0;
	public static String lastOrderId = null;
	
	static String imei = null;
	static String imsi = null;
	static String cid = null;
	static String mid = null;
	static String projectName = null;
	/**
	 * Sent as orderNo in each report and reset to "NONE" whenever billing fails.
	 */
	static String orderNo = "NONE";
	static int price = 0;
	/**
	 * buildOrderParams calls equals on this, so payByChannel must have set it before any report is
	 * built; it is sent as addinfo.
	 */
	static String channelTag = null;
	static ProgressDialog progressDialog = null;
	
	public static void payByChannel(Context context,PayCallback payCallback,String payCode,PayChannel channel){
		switch(channel){
		case PAY_BY_CMCC:
			channelTag="CMCC";
			break;
		case PAY_BY_CMCCMM:
			channelTag="cmccMM";
			payByMM(context,payCallback,payCode);
			break;
		case PAY_BY_CU:
			channelTag="CNUN";
			payByCu(context,payCallback,payCode);
			break;
		case PAY_BY_INTER:
			channelTag="METEK";
			break;
		case PAY_BY_UUCUN:
			channelTag="uucun";
			break;
		case PAY_BY_WAPY:
			channelTag="wpay";
			break;
		}
		
	}
	
	/**
	 * Records the product info and logs, but places no order, so payCallback is not called on this
	 * path.
	 */
	private static void payByCu(Context context,PayCallback payCallback,String payCode){
		
		setProductInfo(payCode);
		
		System.out.println("PAY CU:"+payCode);
		
	}
	
	private static void payByMM(Context context,PayCallback payCallback,String payCode){
		
		System.out.println("crazy payByMM");
		
		setProductInfo(payCode);
		
		// Bound to the main looper, so payCallback and the order report run on the UI thread
		// whatever thread the SDK reports from.
		Handler handler = new PurchaseHandler(Looper.getMainLooper(),payCallback,payCode,context);
		// For a payCode not matched below, mmPaycode stays null when it is passed to order.
		String mmPaycode = null;
		// Maps the game pay code to an SDK pay code. Codes "010", "011" and "013" have no branch
		// in setProductInfo, so productName and billingAmount keep whatever the previous purchase
		// set.
		if(payCode.equals("001")){//VIP
			mmPaycode="YOUR_MM_PAYCODE_02";
		}
		else if(payCode.equals("002")){//优惠礼包
			mmPaycode="YOUR_MM_PAYCODE_03";
		}
		else if(payCode.equals("009")){//1元购买金币
			mmPaycode="0";
		}
		else if(payCode.equals("003")){//2元购买金币
			mmPaycode="YOUR_MM_PAYCODE_05";
		}
		else if(payCode.equals("004")){//4元购买金币
			mmPaycode="YOUR_MM_PAYCODE_06";
		}
		else if(payCode.equals("005")){//6元购买金币
			mmPaycode="YOUR_MM_PAYCODE_07";
		}
		else if(payCode.equals("006")){//10元购买金币
			mmPaycode="YOUR_MM_PAYCODE_08";
		}
		else if(payCode.equals("007")){//20元购买金币
			mmPaycode="0";
		}
		else if(payCode.equals("012")){//15元购买金币
			mmPaycode="YOUR_MM_PAYCODE_09";
		}
		else if(payCode.equals("008")){//30元购买金币
			mmPaycode="0";
		}
		else if(payCode.equals("011")){
			mmPaycode="YOUR_MM_PAYCODE_01";
		}
		else if(payCode.equals("010")){
			mmPaycode="YOUR_MM_PAYCODE_04";
		}
		else if(payCode.equals("013")){
			mmPaycode="0";
		}
		
		// If order throws, the exception is only printed and payCallback never hears a result.
		try {
			Purchase.getInstance().order(context, mmPaycode, new PurchaseListener(handler,context));
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	/**
	 * The dialog shown here stays up until the SDK calls onInitFinish. A telephony failure leaves
	 * imei and imsi null, and those nulls go into every later report.
	 */
	static void prepareInit(Context context){
		progressDialog = ProgressDialog.show(context, null, context.getString(R.string.billing_init));
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			imei = tm.getDeviceId();
			imsi = tm.getSubscriberId();
		} catch (Exception e) {
			e.printStackTrace();
		}
		cid = context.getString(R.string.cid);
		mid = context.getString(R.string.mid);
		projectName = context.getString(R.string.app_name);
	}
	
	static void dismissProgress(){
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}
	
	/**
	 * prepareInit runs first so the dialog and device fields exist before init can finish;
	 * setAppInfo is called before init, and each call's exception is caught separately so init is
	 * still tried.
	 */
	public static void initMM(Context context){
		Log.e("initMM", "[initMM]");
		
		prepareInit(context);
		
		initListener = new PurchaseListener(null,context);
		Purchase purchase = Purchase.getInstance();
		try {
			purchase.setAppInfo("YOUR_MM_APP_ID", "YOUR_MM_APP_KEY");
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			purchase.init(context, initListener);
		} catch (Exception e) {

			e.printStackTrace();
		}
		
		Log.e("crazy initMM", "[initMMfinish]");
	}
	
	/**
	 * A pay code with no branch leaves both fields unchanged; for example "012" sets the 15-yuan
	 * product and billingAmount 15.
	 */
	static void setProductInfo(String payCode){
		if (payCode.equals("001"))
		{
			productName = "8元开启vip特权";
			billingAmount = 8;
		}
		else if (payCode.equals("002")) {
			productName="优惠礼包";
			billingAmount = 6;
		}
		else if(payCode.equals("009")){
			productName = "1元购买金币";
			billingAmount = 1;
		}
		else if(payCode.equals("003")){
			productName = "2元购买金币";
			billingAmount = 2;
		}else if(payCode.equals("004")){
			productName = "4元购买金币";
			billingAmount = 4;
		}else if(payCode.equals("005")){
			productName = "6元购买金币";
			billingAmount = 6;
		}else if(payCode.equals("006")){
			productName = "10元购买金币";
			billingAmount = 10;
		}else if(payCode.equals("012")){
			productName = "15元购买金币";
			billingAmount = 15;
		}else if(payCode.equals("007")){
			productName = "20元购买金币";
			billingAmount = 20;
		}else if(payCode.equals("008")){
			productName = "30元购买金币";
			billingAmount = 30;
		}
	}
	/**
	 * Offline orders are saved rather than dropped, so resendPendingOrders can post them later.
	 */
	static void submitOrder(HashMap<String,String> orderParams,Context context){
		if(App.isNetworkAvailable(context)){
			postOrderAsync(context,orderParams);
		}else {
			OrderStore.saveOrder(context,orderParams);
		}
	}
	/**
	 * Takes a snapshot of the static state at call time; payTime is the current time in
	 * milliseconds.
	 */
	static HashMap<String,String> buildOrderParams(String result){
		HashMap<String,String> orderParams=new HashMap<String, String>();
		orderParams.put("userIMEI", imei);
		orderParams.put("userIMSI", imsi);
		orderParams.put("mid", mid);
		orderParams.put("cid", cid);
		orderParams.put("orderNo", orderNo);
		
		// For uucun both amounts are divided by 100 with integer division, and the result is
		// stored back into the static fields, for example 600 becomes 6 and 150 becomes 1.
		if(channelTag.equals("uucun")){
			billingAmount/=100;
			price/=100;
		}
		
		orderParams.put("billing",String.valueOf(billingAmount));
		orderParams.put("price",String.valueOf(price));
		orderParams.put("payTime",String.valueOf(System.currentTimeMillis()));
		orderParams.put("result", result);
		orderParams.put("projname", projectName);
		orderParams.put("addinfo",channelTag);
		return orderParams;
	}
	
	/**
	 * Each report gets its own OrderPostThread, so several reports can be in flight at once.
	 */
	private static void postOrderAsync(Context context,HashMap<String, String> params) {
		new OrderPostThread(params,context).start();
	}
	/**
	 * The query string is appended after "?" as given, so the caller must pass it already
	 * formatted. Only the first response line is returned, and any IOException yields "Retry".
	 */
	public static String sendGet(String url,String param) {
		String result;
		String address = url+"?"+param;
		System.out.println("[sendGet]:"+"urlName="+address);
		try {
			URL connectURL = new URL(address);
			URLConnection conn = connectURL.openConnection();
			conn.connect();
			BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
			result = in.readLine();
		} catch(IOException e) {
			result = "Retry";
			System.out.println("[sendGet]:failed");
			e.printStackTrace();
		}
		return result;
	}
	/**
	 * Returns -1 when nothing is stored, 1 when every stored order was handed to a post thread,
	 * and 0 when orders exist but there is no connection. Being static synchronized, concurrent
	 * calls run one at a time.
	 */
	public static synchronized int resendPendingOrders(Context context){
		
		ArrayList<HashMap<String,String>> pendingOrders = new ArrayList<HashMap<String,String>>();
		
		OrderStore.loadOrders(context, OrderStore.PENDING_ORDERS,pendingOrders);
		
		if(pendingOrders.size()!=0){
			
			if(App.isNetworkConnected(context)){
				for(int i=0;i<pendingOrders.size();i++){
					postOrderAsync(context,pendingOrders.get(i));
				}
				return 1;
			}
		}else {
			return -1;
		}
		return 0;
		
	}
	static class PurchaseListener implements OnPurchaseListener{
		private final String tag="IAPListener";
		Handler handler;
		Context context;
		public PurchaseListener(Handler handler,Context context){
			this.handler=handler;
			this.context=context;
		}
		
		@Override
		public void onAfterApply() {
			
		}
		
		@Override
		public void onAfterDownload() {
			
		}
		
		@Override
		public void onBeforeApply() {
			
		}
		
		@Override
		public void onBeforeDownload() {
			
		}

		@Override
		public void onBillingFinish(String code, HashMap info) {
			Log.d(tag,"crazy Billing  finish, status code = " + code);
			
			String result = "订购结果：订购成功";
			Message msg = handler.obtainMessage();
			
			if ("1030000".equalsIgnoreCase(code)
					|| "1020000".equalsIgnoreCase(code)
					|| "1090003".equalsIgnoreCase(code)) {

				if (info != null) {
					//paycode字段
					String paycode = (String) info.get("Paycode");
					if (paycode != null && paycode.trim().length() != 0) {
						result = result + ",Paycode:" + paycode;
					}
					//tradeid字段
					String tradeid = (String) info.get("TradeID");
					if (tradeid != null && tradeid.trim().length() != 0) {
						result = result + ",tradeID:" + tradeid;
					}
					Log.d(tag, "Billing  finish, status result = " + result);
				}
				msg.obj = "success";
				handler.sendMessage(msg);
			} else {
				result =  "订购结果：" + Purchase.getReason(code);
				Log.d(tag, "Billing  finish," + result);
				orderNo = "NONE";
				msg.obj = "fail";
				handler.sendMessage(msg);
			}
			
		}

		@Override
		public void onInitFinish(String code) {
			dismissProgress();
		}

		@Override
		public void onQueryFinish(String code, HashMap<String, Object> info) {
		}			
		@Override
		public void onUnsubscribeFinish(String code) {
			
		}
		
	}
}
