/*
 * Shows ads in a WebView: it fetches an XML reply over HTTP, pulls out its HTML, wraps it in a
 * page and loads it. Each constructor starts a background thread that calls changeAd, then posts
 * back to the UI thread to load htmlString and, if flag is still set, start the refresh timer.
 * Each timer tick spawns another fetch thread, which posts SwapViews; that plays a flip animation
 * and loads the new HTML when it ends. htmlString and flag are written by the fetch threads and
 * read on the UI thread. The timer is stopped when the window loses focus and in destroy.
 */
package com.android.adhubs;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.webkit.WebView;
import android.widget.Toast;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Timer;
import java.util.TimerTask;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class AdHubs extends WebView {
	
	Thread adDownload;
	String htmlString;
	/**
	 * Both handlers are built on the constructing thread, so runnables posted to h run there; in
	 * practice that is the UI thread.
	 */
	Handler h, flipHandler;
	String campaignID = "";
	boolean modeTest = true;
	/**
	 * Starts true and is cleared by getAddData when the reply's error code does not begin with
	 * '0'; only the constructors' first load reads it.
	 */
	boolean flag = true;
	/**
	 * Kept in milliseconds, while intervalSecs holds the raw seconds from the layout attribute.
	 */
	int requestInterval;
	int intervalSecs;
	/**
	 * Null whenever no refresh is scheduled; callTimer creates and clears it.
	 */
	Timer t;
	Context context;

	public AdHubs(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		super.getSettings().setJavaScriptEnabled(true);
		this.context = context;
		// Attributes are read from the app's own resource namespace: testMode defaults to false,
		// refreshInterval to 0, and campaignId is null when absent.
		if (attrs != null) {
			String namespace = "http://schemas.android.com/apk/res/"
					+ context.getPackageName();
			modeTest = attrs.getAttributeBooleanValue(namespace, "testMode",
					false);
			setModeTest(modeTest);
			campaignID = attrs.getAttributeValue(namespace, "campaignId");
			setCampaignID(campaignID);
			intervalSecs = attrs.getAttributeIntValue(namespace,
					"refreshInterval", 0);
			// A refreshInterval above 600 throws here, so layout inflation fails.
			setRequestInterval(intervalSecs);
		}
		// Both handlers must be set before the thread starts, because its posted runnable uses h.
		h = new Handler();
		flipHandler = new Handler();
		// the first ad is fetched off the UI thread, then shown on it
		new Thread() {
			public void run() {
				changeAd();
				h.post(new Runnable() {
					public void run() {
						loadDataWithBaseURL("", htmlString, "text/html", "utf-8", "");
						if (isFlag()) {
							callTimer(true);
						}
					}
				});
			}
		}.start();
	}

	public AdHubs(Context context, AttributeSet attrs) {
		super(context, attrs);
		super.getSettings().setJavaScriptEnabled(true);
		this.context = context;
		super.setHorizontalScrollBarEnabled(false);
		super.setVerticalScrollBarEnabled(false);

		if (attrs != null) {
			String namespace = "http://schemas.android.com/apk/res/"
					+ context.getPackageName();
			modeTest = attrs.getAttributeBooleanValue(namespace, "testMode",
					false);
			setModeTest(modeTest);
			campaignID = attrs.getAttributeValue(namespace, "campaignId");
			setCampaignID(campaignID);
			intervalSecs = attrs.getAttributeIntValue(namespace,
					"refreshInterval", 0);
			setRequestInterval(intervalSecs);
		}

		h = new Handler();
		flipHandler = new Handler();
		// the first ad is fetched off the UI thread, then shown on it
		new Thread() {
			public void run() {
				changeAd();
				h.post(new Runnable() {
					public void run() {
						loadDataWithBaseURL("", htmlString, "text/html", "utf-8", "");
						if (isFlag()) {
							callTimer(true);
						}
					}
				});
			}
		}.start();
	}

	/**
	 * Without attributes, campaignID stays "", test mode stays on and requestInterval stays 0, so
	 * callTimer schedules nothing until setRequestInterval is called.
	 */
	public AdHubs(Context context) {
		super(context);
		super.getSettings().setJavaScriptEnabled(true);
		this.context = context;
		h = new Handler();
		flipHandler = new Handler();
		// the first ad is fetched off the UI thread, then shown on it
		new Thread() {
			public void run() {
				changeAd();
				h.post(new Runnable() {
					public void run() {
						loadDataWithBaseURL("", htmlString, "text/html", "utf-8", "");
						if (isFlag()) {
							callTimer(true);
						}
					}
				});
			}
		}.start();
	}

	public String getCampaignID() {
		return campaignID;
	}

	public void setCampaignID(String campaignID) {
		this.campaignID = campaignID;
	}

	public boolean isModeTest() {
		return modeTest;
	}

	public void setModeTest(boolean modeTest) {
		this.modeTest = modeTest;
	}

	public boolean isFlag() {
		return flag;
	}

	public void setFlag(boolean flag) {
		this.flag = flag;
	}

	public int getRequestInterval() {
		// Converts back to seconds; for example, a stored 30000 returns 30.
		return requestInterval / 1000;
	}

	public void setRequestInterval(int requestInterval) {
		// Values of zero or below become 0, which turns refresh off. For example, 30 is stored as
		// 30000 ms, and 601 throws.
		if (requestInterval <= 0) {
			requestInterval = 0;
		} else if (requestInterval < 1) {
			throw new IllegalArgumentException("Invalid interval value");
		} else if (requestInterval > 600) {
			throw new IllegalArgumentException("Invalid interval value");
		}
		this.requestInterval = requestInterval * 1000;
	}

	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {

		// Gaining focus starts the timer if an interval is set and none is running; losing focus
		// cancels it.
		callTimer(hasWindowFocus);

	}

	@Override
	public void destroy() {
		Toast.makeText(context, "Destroyed", Toast.LENGTH_LONG).show();
		// The timer is cancelled before the WebView is destroyed, so no later tick starts a fetch
		// for a dead view.
		if (t != null) {
			t.cancel();
		}
		t = null;
		super.destroy();
	}

	private final class SwapViews implements Runnable {
		public void run() {
			// Scales X from -1 (mirrored) to 1 around the parent's centre, with Y fixed, over 2000
			// ms with acceleration: a horizontal flip.
			final ScaleAnimation scale = new ScaleAnimation(-1, 1, 1, 1,
					Animation.RELATIVE_TO_PARENT, 0.5f, Animation.RELATIVE_TO_PARENT,
					0.5f);
			scale.setDuration(2000);
			scale.setFillAfter(false);
			scale.setInterpolator(new AccelerateInterpolator());
			scale.setAnimationListener(new Animation.AnimationListener() {
				public void onAnimationEnd(Animation animation) {
					// The new ad is loaded only once the flip ends, so the old content stays
					// visible during the animation.
					loadDataWithBaseURL("", htmlString, "text/html", "utf-8", "");
				}
				public void onAnimationRepeat(Animation animation) {
				}
				public void onAnimationStart(Animation animation) {
				}

			});

			startAnimation(scale);
		}
	}

	public void getAdDownloadTask() {

		// Runs on a new thread because this method is called from the Timer thread and changeAd
		// blocks on the network.
		new Thread() {
			public void run() {			
				try {

					synchronized (this) {
						changeAd();
						// View.post runs SwapViews on the UI thread after htmlString has been
						// replaced.
						post(new SwapViews());
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();

	}

	public void callTimer(final boolean start) {

		synchronized (this) {
			// A second call while t exists does nothing, so repeated focus gains never stack
			// timers.
			if (start && requestInterval > 0) {
				if (t == null) {
					t = new Timer();

					// The first tick comes one full interval after scheduling, then one every
					// interval; for example, at 30000 ms the first fetch is at 30 s.
					t.schedule(new TimerTask() {
						public void run() {
							getAdDownloadTask();
						}
					}, requestInterval, requestInterval);
				}
			} else if (!start || requestInterval == 0) {
				// Runs when stopping is asked for or when the interval is 0, since requestInterval
				// is never negative.
				if (t != null) {
					t.cancel();
					t = null;
				}
			}
		}
	}

	/*
	 * To get html and error data as per requirement
	 */
	public String getAddData(Document doc) {
		// Stay "" when the matching text nodes are absent, which gives an empty-body page.
		String htmlData = "", errorData = "";
		doc.getDocumentElement().normalize();
		NodeList rootNodes = doc.getElementsByTagName("adhubs_adsxmlrpc");
		// Expects the root element adhubs_adsxmlrpc with html and errorcode children, and reads
		// only the first of each.
		Node rootNode = rootNodes.item(0);
		if (rootNode.getNodeType() == Node.ELEMENT_NODE) {
			Element rootElement = (Element) rootNode;
			NodeList htmlElementList = rootElement
					.getElementsByTagName("html");
			Element htmlSubElement = (Element) htmlElementList.item(0);
			NodeList textHtml = htmlSubElement.getChildNodes();
			if (textHtml.item(0)!=null) {
				htmlData = textHtml.item(0).getNodeValue().trim();
				// The first text child is trimmed and placed in a body with zero margin and
				// padding, so the ad fills the view.
				htmlData = "<html><body style=\"filter: alpha (opacity=50); margin:0px; padding:0px;\">"+htmlData+"</body></html>";
			}
			else{
				htmlData = "<html><body style=\"filter: alpha (opacity=50);\"></body></html>";
			}
			
			NodeList errorElementList = rootElement
					.getElementsByTagName("errorcode");
			Element errorSubElement = (Element) errorElementList.item(0);
			NodeList textError = errorSubElement.getChildNodes();
			if (textError.item(0)!=null) {
				errorData = textError.item(0).getNodeValue().trim();
			}
			// Any code whose first character is not '0' clears flag; for example, "0" keeps it and
			// "3" clears it.
			if (errorData.charAt(0) != '0') {
				flag = false;
			}
		}
		return htmlData;
	}

	/*
	 * Fetches the ad HTML for the current campaign, in test or live mode.
	 */
	public void changeAd() {
		// Cleared first, so any failure below leaves an empty string, which loads as a blank page.
		htmlString = "";

		try {
			String url;
			// Both modes use the same address with the campaign ID as SiteId; test mode adds
			// testmode=on.
			if (isModeTest()) {
				url = "http://www.adhubs.net/openx/adsshow.php?SiteId="
						+ getCampaignID() + "&testmode=on&flag=androidapp";
			} else {
				url = "http://www.adhubs.net/openx/adsshow.php?SiteId="
						+ getCampaignID() + "&flag=androidapp";
			}
			InputStream is = sendRequest(url);
			if (is != null) {
				DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory
						.newInstance();
				// Reject DOCTYPE declarations so the response cannot pull in external entities
				try {
					docBuilderFactory.setFeature(
							"http://apache.org/xml/features/disallow-doctype-decl", true);
				} catch (ParserConfigurationException e) {
					// If the parser lacks that feature, it falls back to leaving entity references
					// unexpanded.
					docBuilderFactory.setExpandEntityReferences(false);
				}
				DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();
				Document doc = docBuilder.parse(new InputSource(is));
				// Exceptions from the request or the parse are caught below and only printed, so
				// htmlString keeps "".
				htmlString = getAddData(doc);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/*
	 * To get the InputStream as per xml request response
	 */
	public static InputStream sendRequest(String url) throws Exception {
		URL myFileUrl = new URL(url);
		HttpURLConnection conn = (HttpURLConnection) myFileUrl
				.openConnection();
		conn.setDoInput(true);
		// The request is a POST with output enabled, but no body is written; the parameters travel
		// in the query string.
		conn.setDoOutput(true);
		conn.setRequestMethod("POST");
		conn.connect();
		InputStream is = conn.getInputStream();
		int responseCode = conn.getResponseCode();
		// Any status other than 200 becomes an exception, which changeAd catches.
		if (responseCode != HttpURLConnection.HTTP_OK)
			throw new Exception("Please check Internet connection.");
		return is;
	}

}
