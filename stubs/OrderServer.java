/*
 * Stand-in for the game's order server, which can't be had here; a game's server is not rebuilt.
 * It listens on loopback at the port of the app's order-URL setting, prints each order report it
 * receives and answers "OK". Run it from the project folder: java stubs/OrderServer.java
 */
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

public class OrderServer {

	public static void main(String[] args) throws IOException {
		String settings = Files.readString(Paths.get("src/main/res/values/strings.xml"));
		int port = new URL(settings.replaceAll("(?s).*name=\"order_url\">([^<]*)<.*", "$1")).getPort();
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", exchange -> {
			String query = exchange.getRequestURI().getRawQuery();
			System.out.println("order report: " + (query == null ? "" : URLDecoder.decode(query, StandardCharsets.UTF_8)));
			byte[] answer = "OK\n".getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, answer.length);
			try (OutputStream body = exchange.getResponseBody()) {
				body.write(answer);
			}
		});
		server.start();
		System.out.println("order server listening on " + server.getAddress());
	}
}
