/*
 * Shows a form for a username and password, and when the button is tapped posts a fixed
 * promotional message with those credentials through Twitter, which does the network work off the
 * UI thread. Any exception while the screen is being set up is shown in an alert by ShowMessage
 * instead of ending the activity.
 */
package com.cyvenix.compassPro;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.twitter.Twitter;

public class TwittApp extends Activity {
	private EditText username;
	private EditText password;
	private Button btnTwit;
	private String horoscope;
	private String txtUser, txtPass;

	private String zodiacName = null;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.twitter);
			username = findViewById(R.id.username);
			password = findViewById(R.id.password);
			btnTwit = findViewById(R.id.btnTwitt);

			btnTwit.setOnClickListener(new Button.OnClickListener() {
				// The text is held by the listener, so every tap posts this same message.
				String msg = "Use this awsome compass app for android.. ";

				public void onClick(View v) {
					if (username != null && password != null) {
						txtUser = username.getText().toString();
						txtPass = password.getText().toString();

						if (txtUser != null && txtPass != null) {
							// A new Twitter is made for each tap; sendTwit shows its own progress
							// dialog and returns at once while a background thread does the
							// posting.
							Twitter twitter = new Twitter(TwittApp.this);
							twitter.sendTwit(txtUser, txtPass, msg);

						}
					} else {
						// Reached only when a field view was not found in the layout, not when the
						// fields are empty.
						ShowMessage("",
								"Please enter Username and password.");
					}
				}
			});

		} catch (Exception e) {
			ShowMessage("Error:", e.toString());
		}
	}

	// Show Message
	public void ShowMessage(String title, String message) {
		// The alert's single OK handler does nothing, so tapping it just closes the dialog.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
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
