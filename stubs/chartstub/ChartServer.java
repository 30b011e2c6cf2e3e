/*
 * Stand-in for the chart server that the app's image URLs name
 * (http://chart.apis.google.com/chart?cht=qr&chs=WxH&chld=L&choe=UTF-8&chl=TEXT), which can't be
 * reached here. A small HTTP server on 127.0.0.1 that renders the chl text as a QR code PNG of the
 * chs size with ZXing. The app's URLs stay as they are: useAsProxy() sets the JVM's standard
 * proxy setting, so the app's HttpURLConnection sends its requests here.
 */
package chartstub;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.client.j2se.MatrixToImageWriter;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class ChartServer {
	private final HttpServer server;
	private final AtomicInteger requests = new AtomicInteger();

	/** Starts the server on 127.0.0.1; port 0 takes a free one. */
	public ChartServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public int port() {
		return server.getAddress().getPort();
	}

	/** How many requests have come in. */
	public int requests() {
		return requests.get();
	}

	/** Points the JVM's HTTP requests at this server. */
	public void useAsProxy() {
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port()));
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		requests.incrementAndGet();
		Map<String, String> query = new HashMap<String, String>();
		String raw = exchange.getRequestURI().getRawQuery();
		for (String pair : raw == null ? new String[0] : raw.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		String text = query.get("chl");
		String[] size = query.getOrDefault("chs", "").split("x");
		if (!exchange.getRequestURI().getPath().equals("/chart") || text == null || size.length != 2) {
			reply(exchange, 400, "text/plain", "GET /chart with chs=WxH and chl is needed".getBytes(StandardCharsets.UTF_8));
			return;
		}
		Map<EncodeHintType, Object> hints = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
		hints.put(EncodeHintType.CHARACTER_SET, query.getOrDefault("choe", "UTF-8"));
		hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.valueOf(query.getOrDefault("chld", "L").substring(0, 1)));
		try {
			BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE,
					Integer.parseInt(size[0]), Integer.parseInt(size[1]), hints);
			ByteArrayOutputStream png = new ByteArrayOutputStream();
			MatrixToImageWriter.writeToStream(matrix, "PNG", png);
			reply(exchange, 200, "image/png", png.toByteArray());
		} catch (Exception e) {
			reply(exchange, 400, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	private static void reply(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
