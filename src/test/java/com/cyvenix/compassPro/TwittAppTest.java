/*
 * Robolectric tests for TwittApp against a local server that checks Basic credentials for one
 * account, compassfan with password north, and records what each account posts. The twitt helper
 * fills the form, taps the button and pumps the main looper until the progress dialog closes,
 * because the request runs on another thread and answers on the main one. The tests then read the
 * latest alert dialog's message and the server's record of posts.
 */
package com.cyvenix.compassPro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.EditText;

import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import standin.LocalServer;
import standin.TwitterStandIn;

@RunWith(RobolectricTestRunner.class)
public class TwittAppTest {
	/**
	 * This is the exact status the server must record for the known account.
	 */
	private static final String MESSAGE = "Use this awsome compass app for android.. ";

	private LocalServer server;
	private TwitterStandIn twitter;

	@Before
	public void startTwitter() throws Exception {
		server = new LocalServer();
		// The map goes from user to password, and any other pair is answered with 401.
		twitter = new TwitterStandIn(server, Map.of("compassfan", "north"));
		server.pointAppHere();
	}

	@After
	public void stopTwitter() throws Exception {
		server.stop();
	}

	private static TwittApp open() {
		return Robolectric.setupActivity(TwittApp.class);
	}

	/** Taps btnTwitt and waits until sendTwit's thread has answered on the main looper. */
	private static void twitt(TwittApp app, String username, String password) throws InterruptedException {
		((EditText) app.findViewById(R.id.username)).setText(username);
		((EditText) app.findViewById(R.id.password)).setText(password);
		app.findViewById(R.id.btnTwitt).performClick();
		Dialog progress = ShadowDialog.getLatestDialog();
		// Every attempt, even one with a blank password, must show the progress dialog first.
		assertTrue(progress.isShowing());
		// Waits up to 1000 rounds of 10 ms, about 10 s, before the assertion below fails.
		for (int i = 0; i < 1000 && progress.isShowing(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertFalse(progress.isShowing());
	}

	private static String shownMessage() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	@Test
	public void knownAccountTweetsTheAppMessage() throws Exception {
		twitt(open(), "compassfan", "north");
		// The account must have exactly one post, carrying the app's message unchanged.
		assertEquals(List.of(MESSAGE), twitter.timeline("compassfan"));
	}

	@Test
	public void failuresShowTheirMessagesAndPostNothing() throws Exception {
		twitt(open(), "compassfan", "south");
		assertEquals("Invalid Username/Password", shownMessage());

		twitt(open(), "compassfan", "");
		assertEquals("Username/Password should not be blank", shownMessage());

		TwittApp offline = open();
		// With no active network, the app must refuse before reaching the server.
		shadowOf((ConnectivityManager) offline.getSystemService(Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(null);
		twitt(offline, "compassfan", "north");
		assertEquals("Internet connection is not available", shownMessage());

		// None of the three failures may have posted anything.
		assertEquals(List.of(), twitter.timeline("compassfan"));
	}
}
