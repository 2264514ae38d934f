/*
 * Stand-in for Twitter's server: answers the two calls that com.twitter.TwitterApi makes,
 * GET /account/verify_credentials.json and POST /statuses/update.json, over HTTPS only, with HTTP
 * Basic auth checked against the accounts it is started with, and keeps each account's posted statuses.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class TwitterStandIn {

	private final Map<String, String> passwords;
	private final Map<String, List<String>> timelines = new ConcurrentHashMap<>();

	/** Serves the accounts (user to password) on the server. */
	public TwitterStandIn(LocalServer server, Map<String, String> passwords) {
		this.passwords = passwords;
		server.register("/account/verify_credentials.json", this::verifyCredentials);
		server.register("/statuses/update.json", this::update);
	}

	/** What the account has posted, oldest first. */
	public List<String> timeline(String user) {
		return timelines.getOrDefault(user, List.of());
	}

	private void verifyCredentials(HttpExchange exchange) throws IOException {
		String user = user(exchange);
		if (user != null) {
			LocalServer.answer(exchange, 200, "application/json", "{\"screen_name\":" + json(user) + "}");
		}
	}

	private void update(HttpExchange exchange) throws IOException {
		String user = user(exchange);
		if (user == null) {
			return;
		}
		String status = LocalServer.fields(LocalServer.body(exchange)).get("status");
		if (!"POST".equals(exchange.getRequestMethod()) || status == null) {
			LocalServer.answer(exchange, 400, "application/json", "{\"error\":\"status is missing\"}");
			return;
		}
		List<String> timeline = timelines.computeIfAbsent(user, u -> new ArrayList<>());
		int id;
		synchronized (timeline) {
			timeline.add(status);
			// Ids count from 1 for each account here, unlike Twitter, whose status ids are unique
			// across all accounts.
			id = timeline.size();
		}
		LocalServer.answer(exchange, 200, "application/json",
				"{\"id\":" + id + ",\"text\":" + json(status) + "}");
	}

	/** The user of the request's Basic credentials, or null once it has answered 401 (403 over plain HTTP). */
	private String user(HttpExchange exchange) throws IOException {
		if ("http".equals(exchange.getRequestURI().getScheme())) {
			LocalServer.answer(exchange, 403, "application/json", "{\"error\":\"SSL is required\"}");
			return null;
		}
		String auth = exchange.getRequestHeaders().getFirst("Authorization");
		if (auth != null && auth.startsWith("Basic ")) {
			String pair = new String(Base64.getDecoder().decode(auth.substring(6)), StandardCharsets.UTF_8);
			int colon = pair.indexOf(':');
			if (colon > 0 && pair.substring(colon + 1).equals(passwords.get(pair.substring(0, colon)))) {
				return pair.substring(0, colon);
			}
		}
		LocalServer.answer(exchange, 401, "application/json", "{\"error\":\"Could not authenticate you.\"}");
		return null;
	}

	private static String json(String text) {
		return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}
}
