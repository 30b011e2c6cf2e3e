/*
 * Stand-in for the chart server that the app's image URLs name
 * (https://chart.apis.google.com/chart?cht=qr&chs=WxH&chld=L&choe=UTF-8&chl=TEXT), which can't be
 * reached here. A small HTTPS server on 127.0.0.1 that renders the chl text as a QR code PNG of the
 * chs size with ZXing. The app's URLs stay as they are: useAsProxy() sets the JVM's standard HTTPS
 * proxy setting, so the app's HttpsURLConnection asks this server for a tunnel (CONNECT) and then
 * speaks TLS to it. Its certificate, for chart.apis.google.com, is made by the JDK's keytool once
 * per JVM, and useAsProxy() has HttpsURLConnection trust that certificate alone.
 */
package chartstub;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.client.j2se.MatrixToImageWriter;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;

public class ChartServer {
	private static final String HOST = "chart.apis.google.com";
	private static final char[] PASSWORD = UUID.randomUUID().toString().toCharArray();
	private static KeyStore keys;

	private final ServerSocket server;
	private final SSLContext tls;
	private final AtomicInteger requests = new AtomicInteger();

	/** Starts the server on 127.0.0.1; port 0 takes a free one. */
	public ChartServer(int port) throws Exception {
		KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keyManagers.init(keyStore(), PASSWORD);
		KeyStore trusted = KeyStore.getInstance(KeyStore.getDefaultType());
		trusted.load(null, null);
		trusted.setCertificateEntry("chart", keyStore().getCertificate("chart"));
		TrustManagerFactory trustManagers = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		trustManagers.init(trusted);
		tls = SSLContext.getInstance("TLS");
		tls.init(keyManagers.getKeyManagers(), trustManagers.getTrustManagers(), null);
		server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
		Thread accept = new Thread(this::acceptAll, "chart stand-in");
		accept.setDaemon(true);
		accept.start();
	}

	public int port() {
		return server.getLocalPort();
	}

	/** How many requests have come in. */
	public int requests() {
		return requests.get();
	}

	/** Points the JVM's HTTPS requests at this server and trusts its certificate. */
	public void useAsProxy() {
		System.setProperty("https.proxyHost", "127.0.0.1");
		System.setProperty("https.proxyPort", String.valueOf(port()));
		HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
	}

	public void stop() throws IOException {
		server.close();
	}

	/** A key pair and self-signed certificate for HOST, made once with the JDK's keytool. */
	private static synchronized KeyStore keyStore() throws Exception {
		if (keys == null) {
			File file = File.createTempFile("chartstub", ".p12");
			file.delete();
			Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
					"-keystore", file.getPath(), "-storetype", "PKCS12", "-storepass", new String(PASSWORD),
					"-alias", "chart", "-keyalg", "EC", "-dname", "CN=" + HOST, "-ext", "san=dns:" + HOST,
					"-validity", "2").redirectErrorStream(true).start();
			String said = new String(keytool.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
			if (keytool.waitFor() != 0) throw new IOException("keytool: " + said);
			keys = KeyStore.getInstance("PKCS12");
			try (InputStream in = new FileInputStream(file)) {
				keys.load(in, PASSWORD);
			}
			file.delete();
		}
		return keys;
	}

	private void acceptAll() {
		while (!server.isClosed()) {
			try {
				Socket client = server.accept();
				new Thread(() -> serve(client), "chart stand-in client").start();
			} catch (IOException closed) {
				return;
			}
		}
	}

	/** Opens the tunnel that CONNECT asks for, then answers one GET inside it over TLS. */
	private void serve(Socket client) {
		try (Socket plain = client) {
			String connect = head(plain.getInputStream());
			OutputStream out = plain.getOutputStream();
			if (!connect.startsWith("CONNECT " + HOST + ":443 ")) {
				out.write(response(405, "text/plain", ("only CONNECT " + HOST + ":443 is served").getBytes(StandardCharsets.UTF_8)));
				return;
			}
			out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
			out.flush();
			SSLSocket tunnel = (SSLSocket) tls.getSocketFactory().createSocket(plain, HOST, 443, true);
			tunnel.setUseClientMode(false);
			String[] request = head(tunnel.getInputStream()).split(" ");
			requests.incrementAndGet();
			// Only GET is answered here, while the chart API also took the same parameters in a
			// POST body.
			tunnel.getOutputStream().write(request[0].equals("GET") ? chart(URI.create(request[1]))
					: response(405, "text/plain", "only GET is served".getBytes(StandardCharsets.UTF_8)));
			tunnel.close();
		} catch (IOException | RuntimeException e) {
			System.err.println("chart stand-in: " + e);
		}
	}

	/** Reads a request's head and returns its first line. */
	private static String head(InputStream in) throws IOException {
		StringBuilder head = new StringBuilder();
		while (!head.toString().endsWith("\r\n\r\n")) {
			int b = in.read();
			if (b < 0) throw new EOFException("request head cut short: " + head);
			head.append((char) b);
		}
		return head.substring(0, head.indexOf("\r\n"));
	}

	private static byte[] chart(URI uri) {
		Map<String, String> query = new HashMap<String, String>();
		String raw = uri.getRawQuery();
		for (String pair : raw == null ? new String[0] : raw.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		String text = query.get("chl");
		// There is no limit on the size here, while the chart API refused charts larger than
		// 300,000 pixels.
		String[] size = query.getOrDefault("chs", "").split("x");
		if (!uri.getPath().equals("/chart") || text == null || size.length != 2) {
			return response(400, "text/plain", "GET /chart with chs=WxH and chl is needed".getBytes(StandardCharsets.UTF_8));
		}
		Map<EncodeHintType, Object> hints = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
		hints.put(EncodeHintType.CHARACTER_SET, query.getOrDefault("choe", "UTF-8"));
		// Only the first letter of chld is read. A margin after the bar, as in "L|2", is ignored,
		// and ZXing's default margin is used instead, while the chart API drew that many rows of
		// margin.
		hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.valueOf(query.getOrDefault("chld", "L").substring(0, 1)));
		try {
			BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE,
					Integer.parseInt(size[0]), Integer.parseInt(size[1]), hints);
			ByteArrayOutputStream png = new ByteArrayOutputStream();
			MatrixToImageWriter.writeToStream(matrix, "PNG", png);
			return response(200, "image/png", png.toByteArray());
		} catch (Exception e) {
			return response(400, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	private static byte[] response(int status, String type, byte[] body) {
		String head = "HTTP/1.1 " + status + (status == 200 ? " OK" : " Error") + "\r\nContent-Type: " + type
				+ "\r\nContent-Length: " + body.length + "\r\nConnection: close\r\n\r\n";
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.writeBytes(head.getBytes(StandardCharsets.US_ASCII));
		out.writeBytes(body);
		return out.toByteArray();
	}
}
