/*
 * Stand-in: the local HTTP server (the JDK's com.sun.net.httpserver) on which the stand-ins for
 * Twitter and the AdHubs ad server answer. The app keeps its own URLs: pointAppHere() sets the JVM's
 * standard proxy settings so that its HttpURLConnections reach this server, whose handlers match on the path.
 * HTTPS goes through a CONNECT tunnel that ends TLS with a certificate for twitter.com, made by the
 * JDK's keytool at start and trusted by the app's HttpsURLConnections while pointed here.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

public class LocalServer {

	private static SSLContext tls;

	private final HttpServer server;
	private final ServerSocket tunnels;
	private SSLSocketFactory appTls;

	public LocalServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.start();
		tunnels = new ServerSocket(0, 0, InetAddress.getLoopbackAddress());
		daemon(() -> {
			while (!tunnels.isClosed()) {
				try {
					Socket client = tunnels.accept();
					daemon(() -> tunnel(client));
				} catch (IOException closed) {
					return;
				}
			}
		});
	}

	private static void daemon(Runnable task) {
		Thread thread = new Thread(task);
		thread.setDaemon(true);
		thread.start();
	}

	/** Answers the CONNECT, then ends the TLS inside and passes what it carries to the server. */
	private void tunnel(Socket client) {
		try (Socket plain = new Socket(InetAddress.getLoopbackAddress(), port())) {
			BufferedReader request = new BufferedReader(new InputStreamReader(client.getInputStream(),
					StandardCharsets.US_ASCII));
			for (String line = request.readLine(); line != null && !line.isEmpty(); line = request.readLine()) {
				// the CONNECT and its headers: whatever host they name, the tunnel leads here
			}
			client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
			SSLSocket secure = (SSLSocket) tls().getSocketFactory().createSocket(client, null, client.getPort(), true);
			secure.setUseClientMode(false);
			daemon(() -> pipe(secure, plain));
			pipe(plain, secure);
		} catch (Exception e) {
			// the app went away: nothing to answer
		} finally {
			close(client);
		}
	}

	private static void pipe(Socket from, Socket to) {
		try {
			from.getInputStream().transferTo(to.getOutputStream());
		} catch (IOException closed) {
			// the other way has ended
		}
		close(from);
		close(to);
	}

	private static void close(Socket socket) {
		try {
			socket.close();
		} catch (IOException ignored) {
		}
	}

	/** The stand-in's key and certificate for twitter.com, made once, which the app trusts. */
	private static synchronized SSLContext tls() throws Exception {
		if (tls == null) {
			char[] password = "standin".toCharArray();
			Path store = Files.createTempDirectory("standin").resolve("twitter.p12");
			Process keytool = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "keytool").toString(),
					"-genkeypair", "-keystore", store.toString(), "-storetype", "PKCS12", "-storepass", "standin",
					"-alias", "twitter", "-keyalg", "EC", "-dname", "CN=twitter.com", "-ext", "SAN=dns:twitter.com")
					.inheritIO().start();
			if (keytool.waitFor() != 0) {
				throw new IOException("keytool could not make the stand-in's certificate");
			}
			KeyStore keys = KeyStore.getInstance("PKCS12");
			try (InputStream in = Files.newInputStream(store)) {
				keys.load(in, password);
			}
			KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			keyManagers.init(keys, password);
			TrustManagerFactory trustManagers = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			trustManagers.init(keys);
			tls = SSLContext.getInstance("TLS");
			tls.init(keyManagers.getKeyManagers(), trustManagers.getTrustManagers(), null);
		}
		return tls;
	}

	public void register(String path, HttpHandler handler) {
		server.createContext(path, handler);
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void pointAppHere() throws Exception {
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port()));
		System.setProperty("https.proxyHost", "127.0.0.1");
		System.setProperty("https.proxyPort", String.valueOf(tunnels.getLocalPort()));
		appTls = HttpsURLConnection.getDefaultSSLSocketFactory();
		HttpsURLConnection.setDefaultSSLSocketFactory(tls().getSocketFactory());
	}

	public void stop() throws IOException {
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		System.clearProperty("https.proxyHost");
		System.clearProperty("https.proxyPort");
		if (appTls != null) {
			HttpsURLConnection.setDefaultSSLSocketFactory(appTls);
		}
		tunnels.close();
		server.stop(0);
	}

	/** The fields of a URL-encoded form or query. */
	static Map<String, String> fields(String encoded) {
		Map<String, String> fields = new HashMap<>();
		if (encoded == null) {
			return fields;
		}
		for (String pair : encoded.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				fields.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return fields;
	}

	static String body(HttpExchange exchange) throws IOException {
		InputStream in = exchange.getRequestBody();
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		in.transferTo(buffer);
		return buffer.toString(StandardCharsets.UTF_8);
	}

	static void answer(HttpExchange exchange, int status, String type, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}
