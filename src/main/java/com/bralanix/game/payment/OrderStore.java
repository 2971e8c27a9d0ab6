/*
 * Pending orders are kept in the private "orders" preferences as a set of encoded query strings.
 * saveOrder and removeOrder copy the set, change it and commit it back, and loadOrders parses each
 * query back into a map. toQuery is what lets a removed order match the one that was saved.
 */
package com.bralanix.game.payment;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * Orders kept on the phone until they are delivered. Each order is stored as its query string, so
 * saving an order that is already pending does not add it twice.
 */
class OrderStore {

	static final String PENDING_ORDERS = "pendingOrders";

	/**
	 * Both writers lock the class, so two threads' read, change and commit steps cannot interleave
	 * and lose an order.
	 */
	static synchronized void saveOrder(Context context, HashMap<String, String> order) {
		Set<String> orders = pending(context);
		orders.add(toQuery(order));
		prefs(context).edit().putStringSet(PENDING_ORDERS, orders).commit();
	}

	static synchronized void removeOrder(Context context, HashMap<String, String> order) {
		Set<String> orders = pending(context);
		orders.remove(toQuery(order));
		prefs(context).edit().putStringSet(PENDING_ORDERS, orders).commit();
	}

	/**
	 * Adds the orders kept under key to orders. They stay kept.
	 */
	static void loadOrders(Context context, String key, ArrayList<HashMap<String, String>> orders) {
		for (String query : prefs(context).getStringSet(key, new HashSet<String>())) {
			HashMap<String, String> order = new HashMap<String, String>();
			for (String pair : query.split("&")) {
				// Split at the first '=' only; toQuery encodes both sides, so each stored pair has
				// exactly one raw '='.
				String[] keyValue = pair.split("=", 2);
				order.put(Uri.decode(keyValue[0]), Uri.decode(keyValue[1]));
			}
			orders.add(order);
		}
	}

	/**
	 * The order as an encoded query, keys sorted. Keys with a null value are left out.
	 */
	static String toQuery(HashMap<String, String> order) {
		StringBuilder query = new StringBuilder();
		// The TreeMap sorts the keys, so equal orders always give equal strings whatever the
		// HashMap's order, e.g. {b=2, a=1} gives a=1&b=2.
		for (Map.Entry<String, String> entry : new TreeMap<String, String>(order).entrySet()) {
			if (entry.getValue() != null) {
				if (query.length() > 0) {
					query.append('&');
				}
				query.append(Uri.encode(entry.getKey())).append('=').append(Uri.encode(entry.getValue()));
			}
		}
		return query.toString();
	}

	private static Set<String> pending(Context context) {
		// A copy, so the set the preferences hand out is never changed in place.
		return new HashSet<String>(prefs(context).getStringSet(PENDING_ORDERS, new HashSet<String>()));
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences("orders", Context.MODE_PRIVATE);
	}
}
