/*
 * Stand-in for the AdHubs ad server: answers /openx/adsshow.php with the adhubs_adsxmlrpc XML
 * that com.android.adhubs.AdHubs reads, an ad made from the SiteId and mode it is asked for
 * (a new one each request), or errorcode 1 and no html for an empty SiteId.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class AdHubsStandIn {

	private final AtomicInteger served = new AtomicInteger();

	public AdHubsStandIn(LocalServer server) {
		server.register("/openx/adsshow.php", this::adsShow);
	}

	private void adsShow(HttpExchange exchange) throws IOException {
		Map<String, String> query = LocalServer.fields(exchange.getRequestURI().getRawQuery());
		String site = query.getOrDefault("SiteId", "");
		String xml;
		if (site.isEmpty()) {
			xml = "<adhubs_adsxmlrpc><html></html><errorcode>1</errorcode></adhubs_adsxmlrpc>";
		} else {
			String mode = "on".equals(query.get("testmode")) ? "test" : "live";
			String ad = "<a href=\"http://www.adhubs.net/\">Ad " + served.incrementAndGet()
					+ " for site " + site + " (" + mode + ")</a>";
			xml = "<adhubs_adsxmlrpc><html><![CDATA[" + ad + "]]></html><errorcode>0</errorcode></adhubs_adsxmlrpc>";
		}
		LocalServer.answer(exchange, 200, "text/xml", xml);
	}
}
