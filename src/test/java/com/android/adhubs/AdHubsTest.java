/*
 * Robolectric tests for the AdHubs view against a local ad server. Setup points the JVM's proxy
 * settings at the server and wraps the default ProxySelector, so any proxy lookup made on the main
 * looper's thread is recorded. The helpers attach the view to an Activity, then alternate real
 * sleeps with draining the main looper until the view's shadow records new loaded data. This gives
 * fetches on other threads time to finish and post back. The tests check that ads refresh and that
 * the interval and error-code rules hold.
 */
package com.android.adhubs;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import java.io.IOException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.AdHubsStandIn;
import standin.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class AdHubsTest {

	private LocalServer server;
	/**
	 * Captured when the test object is built, before setup replaces the default, so teardown can
	 * put it back.
	 */
	private final ProxySelector system = ProxySelector.getDefault();
	private final AtomicBoolean fetchedOnMainThread = new AtomicBoolean();

	@Before
	public void startAdServer() throws Exception {
		server = new LocalServer();
		new AdHubsStandIn(server);
		server.pointAppHere();
		// Android refuses network calls on the main thread: note any
		ProxySelector.setDefault(new ProxySelector() {
			public List<Proxy> select(URI uri) {
				// Every HTTP connection asks the selector for a proxy. compareAndSet only moves
				// the flag from false, so one main-thread lookup keeps it true for the rest of the
				// test.
				fetchedOnMainThread.compareAndSet(false, Looper.getMainLooper().isCurrentThread());
				// Delegating keeps the proxy properties set by pointAppHere in force.
				return system.select(uri);
			}

			public void connectFailed(URI uri, SocketAddress address, IOException e) {
				system.connectFailed(uri, address, e);
			}
		});
	}

	@After
	public void stopAdServer() throws IOException {
		// The real selector is restored before the server stops, so later tests in the same JVM
		// use it.
		ProxySelector.setDefault(system);
		server.stop();
	}

	/** An AdHubs in a caller's window, as from its layout, once its first ad is shown. */
	private AdHubs createInWindow() throws InterruptedException {
		Activity caller = Robolectric.setupActivity(Activity.class);
		AdHubs ad = new AdHubs(caller);
		caller.setContentView(ad);
		// Creating and attaching the view must not have reached the network on the main thread.
		assertFalse(fetchedOnMainThread.get());
		// Waits up to 100 rounds of 50 ms, about 5 s, for the first ad to load; it returns even if
		// none has.
		for (int i = 0; i < 100 && shadowOf(ad).getLastLoadDataWithBaseURL() == null; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return ad;
	}

	private static String shownAd(AdHubs ad) {
		return shadowOf(ad).getLastLoadDataWithBaseURL().data;
	}

	/** Lets the timer fetch and the flip animation run until another ad is shown. */
	private static String nextAd(AdHubs ad) throws InterruptedException {
		String before = shownAd(ad);
		// Each round sleeps 100 ms of real time for the fetching thread, then advances the main
		// looper 500 ms so its timers and animation fire. After 100 rounds it returns the
		// unchanged ad, and the caller's assertion fails on it.
		for (int i = 0; i < 100 && shownAd(ad).equals(before); i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		}
		return shownAd(ad);
	}

	@Test
	public void campaignAdIsShownAndRefreshed() throws Exception {
		AdHubs ad = createInWindow();
		ad.setCampaignID("compass42");
		ad.setRequestInterval(1);
		ad.callTimer(true);

		String first = nextAd(ad);
		assertTrue(first, first.contains("for site compass42 (test)"));
		String second = nextAd(ad);
		assertTrue(second, second.contains("for site compass42 (test)"));
		// The server numbers each ad it serves, so two fetches in a row must differ.
		assertNotEquals(first, second);
		ad.callTimer(false);
	}

	@Test
	public void intervalAndErrorCodeRules() throws Exception {
		AdHubs ad = createInWindow();
		// the ad server answers errorcode 1 for the empty campaign: no refresh
		assertFalse(ad.isFlag());

		// The test expects 601 to be rejected and 0 to be accepted; with an interval of 0,
		// starting the timer must leave t null.
		assertThrows(IllegalArgumentException.class, () -> ad.setRequestInterval(601));
		ad.setRequestInterval(0);
		ad.callTimer(true);
		assertNull(ad.t);
	}
}
