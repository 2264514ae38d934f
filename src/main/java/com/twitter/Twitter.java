/*
 * Posts a status update on a background thread while an indeterminate progress dialog is on
 * screen. sendTwit stores the credentials, shows the dialog and starts a thread that runs
 * sendTwitInformation. That method checks for an active network, logs in through TwitterApi and
 * then sends the update. Each failure is reported through showMessageT, which posts an alert to
 * the handler and also dismisses the dialog. The thread posts one more dismiss when it ends. The
 * Handler is bound to the thread that builds this object, so that must be the UI thread.
 */
package com.twitter;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;

import java.io.IOException;
import java.net.SocketException;

public class Twitter {
	
	private ConnectivityManager connec = null;
	private ProgressDialog progressDialog = null;
	private Handler handler = null;
	private Context context = null;
	private String username = "";
	private String password = "";
	private String message = "";
	
	public Twitter(Context context) {
		this.context = context;
		// new Handler() binds to the current thread's Looper and throws on a thread without one.
		handler = new Handler();
	}
	
	public Twitter(Context context, String username, String password, String message) {
		this.context = context;
		this.username = username;
		this.password = password;
		this.message = message;
		handler = new Handler();
		// This constructor starts posting straight away, so callers need not call sendTwit.
		sendTwit(username, password, message);
	}
	
	public void sendTwit(String username, String password, String message) {
		this.username = username;
		this.password = password;
		this.message = message;

		// Final copies let the anonymous Runnable capture the values.
		final String uName = this.username;
		final String pass = this.password;
		final String mess = this.message;
		
		// Showing a dialog touches views, so sendTwit itself must run on the UI thread.
		progressDialog = ProgressDialog.show(context, "",
				"Wait while Tweeting...", true);

		final Runnable runnable = new Runnable() {
			public void run() {
				sendTwitInformation(uName, pass, mess);
				
				// The dismiss is posted back to the handler's thread, since views may be touched
				// only there.
				handler.post(new Runnable() {
					public void run() {
						if(progressDialog != null) progressDialog.dismiss();
					}
				});
			}
		};
		new Thread(runnable).start();
	}
	
	private void sendTwitInformation(String username, String password, String message) {
		try {
			connec = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo netInfo = connec.getActiveNetworkInfo();

			// A null NetworkInfo means no network is active, so the login is not attempted.
			if (netInfo == null) {
				showMessageT("Connection Error",
						"Internet connection is not available");
				return;
			}
		} catch (SecurityException se) {
			showMessageT("Error in Permission",
					"Please, add ACCESS_NETWORK_STATE permission in your manifest");
			return;
		} catch (Exception e) {
			showMessageT("Error in ConnectionManager", e.toString());
			return;
		}

		// A null or empty username or password skips the API call and only shows the alert.
		if (username != null && !username.equals("")
				&& password != null && !password.equals("")) {

			TwitterApi twitterApi = new TwitterApi();

			try {
				// login must come before update, which posts the message for the account it signed
				// in.
				twitterApi.login(username, password);
				twitterApi.update(message);

			} catch (SocketException se) {
				showMessageT("Error in Permission",
						"Please, add INTERNET permission in your manifest");

			} catch (IOException ie) {
				showMessageT("Connection Problem",
						"Problem in connection. Please, try after sometime");
			} catch (TwitterApi.AuthException ae) {
				showMessageT("Invalid", "Invalid Username/Password");
			} catch (TwitterApi.ApiException ae) {
				showMessageT("Connection Error", ae.toString());
			} catch (Exception e) {
				showMessageT("Error in Twit", e.toString());
			}
		} else {
			showMessageT("Invalid", "Username/Password should not be blank");
		}
	}
	
	/**
	 * Called from the worker thread; all UI work is posted to the handler, which also closes the
	 * progress dialog before the alert.
	 */
	protected void showMessageT(final String title, final String message) {
		
		handler.post(new Runnable() {
			public void run() {
				if(progressDialog != null) progressDialog.dismiss();
				
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				AlertDialog alert = builder.create();
				alert.setTitle(title);
				alert.setMessage(message);
				alert.setButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						return;
					}
				});
				alert.show();
			}
		});
		
		
	}
	
	/**
	 * Unlike showMessageT this touches views directly, so it may be called only on the UI thread.
	 */
	protected void showMessage(String title, String message) {
		if(progressDialog != null) progressDialog.dismiss();
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		AlertDialog alert = builder.create();
		alert.setTitle(title);
		alert.setMessage(message);
		alert.setButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				return;
			}
		});
		alert.show();
	}
}
