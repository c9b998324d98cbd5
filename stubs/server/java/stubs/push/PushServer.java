package stubs.push;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Plain stand-in for the HTTP side of the push server (notification.do?action=send2, the app's pref
 * push_server_url). It reads username, title, message and uri from the query or a form body, hands
 * the notification IQ to that user through {@link XmppServer}, and answers "1" when delivered, "2"
 * when the user is offline. Only single-user sends (broadcast=N) are served, as the app sends.
 */
public final class PushServer {

	public static final String API_KEY = "1234567890";

	private final XmppServer xmpp;

	private final HttpServer http;

	/** Starts the XMPP server and the HTTP endpoint, each on a free loopback port. */
	public PushServer() throws Exception {
		xmpp = new XmppServer();
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		http.createContext("/Androidpn/notification.do", this::handle);
		http.start();
	}

	/** The value for the app's pref XMPP_PORT (XMPP_HOST is 127.0.0.1). */
	public int getXmppPort() {
		return xmpp.getPort();
	}

	/** The value for the app's pref push_server_url. */
	public String getSend2Url() {
		return "http://127.0.0.1:" + http.getAddress().getPort() + "/Androidpn/notification.do?action=send2";
	}

	private void handle(HttpExchange exchange) throws IOException {
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		Map<String, String> params = new HashMap<>();
		for (String pair : (exchange.getRequestURI().getRawQuery() + "&" + body).split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		int status = 200;
		String reply;
		if (!"send2".equals(params.get("action")) || params.get("username") == null) {
			status = 400;
			reply = "unknown request";
		} else {
			reply = xmpp.sendNotification(params.get("username"), API_KEY, params.getOrDefault("title", ""),
					params.getOrDefault("message", ""), params.getOrDefault("uri", "")) ? "1" : "2";
		}
		byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	public void stop() {
		http.stop(0);
		xmpp.stop();
	}
}
