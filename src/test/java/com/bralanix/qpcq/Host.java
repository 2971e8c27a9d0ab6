/*
 * Helpers shared by the Robolectric tests. registerMusic gives the music a 3000 ms length in the
 * media shadow. awaitOrderPosts joins every OrderPostThread alive at the call. orderServer binds
 * the loopback port taken from the order_url setting, so that PaymentManager's posts reach it.
 */
package com.bralanix.qpcq;

import android.content.Context;

import com.sun.net.httpserver.HttpServer;

import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.List;

/**
 * The host's part under Robolectric, and a server on loopback that records the order reports.
 */
public class Host {

	/** Registers the music with Robolectric's media shadow, so that MediaPlayer.create finds it. */
	public static void registerMusic(Context context) {
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + context.getPackageName() + "/" + R.raw.nirvana),
				new ShadowMediaPlayer.MediaInfo(3000, 0));
	}

	/** Waits for the order reports in flight. */
	public static void awaitOrderPosts() throws InterruptedException {
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			// Threads are matched by simple name because OrderPostThread is package-private in
			// payment and cannot be referred to here.
			if (thread.getClass().getSimpleName().equals("OrderPostThread")) {
				thread.join();
			}
		}
	}

	/** Listens at the order URL's port, adds each query it receives to reports, and answers two lines. */
	public static HttpServer orderServer(Context context, List<String> reports) throws IOException {
		int port = new URL(context.getString(R.string.order_url)).getPort();
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", exchange -> {
			// Stores the raw, still-encoded query, so it can equal toQuery's output.
			reports.add(exchange.getRequestURI().getRawQuery());
			// The answer has two lines, so a caller that reads only the first line is exercised.
			byte[] answer = "OK\nsecond line\n".getBytes();
			exchange.sendResponseHeaders(200, answer.length);
			try (OutputStream body = exchange.getResponseBody()) {
				body.write(answer);
			}
		});
		server.start();
		return server;
	}
}
