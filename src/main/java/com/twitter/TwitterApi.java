/*
 * Checks a username and password against Twitter's account endpoint, then posts statuses as that
 * account. login builds the Basic header and stores it in a field that update sends on every later
 * call. Both calls go through request: it returns the body on 200, throws AuthException on 401 and
 * ApiException on any other code, and disconnects in every case.
 */
package com.twitter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Base64;

/*
 * Twitter's REST API as Twitter.java uses it: verify the credentials, then post a status,
 * both with HTTP Basic auth.
 */
public class TwitterApi {

	private static final String VERIFY_URL = "https://twitter.com/account/verify_credentials.json";
	private static final String UPDATE_URL = "https://twitter.com/statuses/update.json";

	/**
	 * login sets this before the check runs, so it keeps the new credentials even when the check
	 * throws; update sends whatever it holds.
	 */
	private String authorization;

	public void login(String username, String password) throws IOException,
			AuthException, ApiException {
		// For example, user a with password b gives "Basic " plus the Base64 of "a:b", which is
		// "Basic YTpi".
		authorization = "Basic " + Base64.getEncoder().encodeToString(
				(username + ":" + password).getBytes("UTF-8"));
		// Only the status code matters here: a 200 returns normally and its body is dropped, while
		// a 401 becomes an AuthException.
		request("GET", VERIFY_URL, null);
	}

	public String update(String status) throws IOException, AuthException,
			ApiException {
		// URLEncoder uses form encoding, so a space becomes + and & becomes %26, which keeps the
		// whole status one field.
		return request("POST", UPDATE_URL,
				"status=" + URLEncoder.encode(status, "UTF-8"));
	}

	private String request(String method, String url, String form)
			throws IOException, AuthException, ApiException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setRequestMethod(method);
			conn.setRequestProperty("Authorization", authorization);
			// Only POSTs pass a form. setDoOutput must come before getOutputStream, and closing
			// the stream ends the body before the response code is asked for.
			if (form != null) {
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type",
						"application/x-www-form-urlencoded");
				OutputStream out = conn.getOutputStream();
				out.write(form.getBytes("UTF-8"));
				out.close();
			}
			int status = conn.getResponseCode();
			// Codes of 400 and above arrive on the error stream, which can be null when there is
			// no body, hence the empty-string fallback.
			InputStream in = status < 400 ? conn.getInputStream() : conn.getErrorStream();
			String body = in == null ? "" : read(in);
			if (status == HttpURLConnection.HTTP_UNAUTHORIZED) {
				throw new AuthException(body);
			}
			// Any code but 200 that is not 401 ends up here; for example, 403 with body {"e":1}
			// gives the message "403 {"e":1}".
			if (status != HttpURLConnection.HTTP_OK) {
				throw new ApiException(status + " " + body);
			}
			return body;
		} finally {
			// This runs on return and on every throw, including a failed write.
			conn.disconnect();
		}
	}

	private static String read(InputStream in) throws IOException {
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		byte[] chunk = new byte[1024];
		// read returns -1 only at end of stream. The bytes are decoded once, after the loop, so a
		// UTF-8 character split across two 1024-byte chunks still decodes whole.
		for (int n; (n = in.read(chunk)) != -1;) {
			buffer.write(chunk, 0, n);
		}
		in.close();
		return buffer.toString("UTF-8");
	}

	public static class AuthException extends Exception {
		public AuthException(String message) {
			super(message);
		}
	}

	public static class ApiException extends Exception {
		public ApiException(String message) {
			super(message);
		}
	}
}
