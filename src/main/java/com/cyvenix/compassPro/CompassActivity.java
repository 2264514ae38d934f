/*
 * A themed compass screen: it reads the orientation sensor's azimuth, maps it to an eight-point
 * label and redraws a custom Panel that rotates the compass bitmap by the negative azimuth. The
 * theme is an index, position, stored in SharedPreferences and set by the selecttheme activity
 * through the "position" extra. That index picks the background and three bitmaps from parallel
 * arrays. The sensor listener is registered in onCreate and onResume and removed in onPause.
 */
package com.cyvenix.compassPro;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.hardware.SensorListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;

public class CompassActivity extends Activity {
	private MenuItem mnuTwitt;
	private SensorManager sm;
	private SensorListener sl;
	private Path path;
	private Paint paint;
	/**
	 * Heading in degrees from the orientation sensor, truncated to a whole number on each update.
	 */
	private float azimuth;
	private String direction = "";
	public static final String PREFS_NAME = "CompassTheme";
	private SharedPreferences settings;
	private FrameLayout frmMain = null;
	private Bitmap circle, circle2, compass, bg;
	/**
	 * Theme index into the four parallel arrays; each array has ten entries, so it must lie
	 * between 0 and 9.
	 */
	private int position = 0;
	private ImageView iv_settings;
	private Panel panel;
	private int background[] = { R.drawable.defaultbg,
			R.drawable.classicalbg, R.drawable.spongebobbg,
			R.drawable.aquaworldbg, R.drawable.brownbg,
			R.drawable.blackbg, R.drawable.shiningsilverbg,
			R.drawable.bluemagnetbg, R.drawable.blackbg,
			R.drawable.jacksparrowbg };

	private int compImage[] = { R.drawable.defaultcompass,
			R.drawable.classicalcompass, R.drawable.spongebobcompass,
			R.drawable.aquaworldcompass, R.drawable.browncompass,
			R.drawable.goldencompass, R.drawable.shiningsilvercompass,
			R.drawable.bluemagnetcompass, R.drawable.goldcrosscompass,
			R.drawable.jacksparrowcompass };

	private int circleImage[] = { R.drawable.defaultcircle,
			R.drawable.classicalcircle, R.drawable.spongebobcircle,
			R.drawable.aquaworldcircle, R.drawable.browncircle,
			R.drawable.goldencircle, R.drawable.shiningsilvercircle,
			R.drawable.bluemagnetcircle, R.drawable.goldcrosscircle,
			R.drawable.jacksparrowcircle };

	/**
	 * Themes without a second ring image reuse the same transparent drawable, so the draw order in
	 * onDraw stays the same for every theme.
	 */
	private int circle2Image[] = { R.drawable.trasbg, R.drawable.trasbg,
			R.drawable.spongebobcircle2, R.drawable.trasbg,
			R.drawable.trasbg, R.drawable.trasbg,
			R.drawable.shiningsilvercircle2, R.drawable.bluemagnetcircle2,
			R.drawable.trasbg, R.drawable.trasbg

	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		try {
			setContentView(R.layout.main);
			frmMain = findViewById(R.id.FrameLayout01);
			iv_settings = findViewById(R.id.iv_settings);

			settings = getSharedPreferences(PREFS_NAME, MODE_WORLD_WRITEABLE);
			position = settings.getInt("position", 0);

			frmMain.setBackgroundResource(background[position]);
			compass = BitmapFactory
					.decodeResource(getResources(), compImage[position]);
			circle = BitmapFactory.decodeResource(getResources(),
					circleImage[position]);
			circle2 = BitmapFactory.decodeResource(getResources(),
					circle2Image[position]);

			iv_settings.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {

					Intent intent = new Intent(CompassActivity.this,
							selecttheme.class);
					// Request code 1 is not checked in onActivityResult; any RESULT_OK reply is
					// taken as a theme choice.
					startActivityForResult(intent, 1);
				}
			});

			try {
				panel = new Panel(this);
				// Fixed at 320 by 460 pixels; onDraw centres its text at x = 320 / 2 to match that
				// width.
				frmMain.addView(panel, 320, 460);
			} catch (Exception e) {
				ShowMessage("Error", e.toString());
			}

			sl = new SensorListener() {

				public void onSensorChanged(int sensor, float[] values) {
					if (sensor == SensorManager.SENSOR_ORIENTATION) {
						// The cast truncates, so 89.7 becomes 89, which maps to NE.
						azimuth = (int) values[0];
						// Exact 0, 90, 180 and 270 get N, E, S and W; values between them get NE,
						// SE, SW and NW, and 360 also gives NW. A value outside 0 to 360 leaves
						// the old label.
						if ((int) azimuth == 0) {
							direction = "N";
						} else if ((int) azimuth > 0 & (int) azimuth < 90) {
							direction = "NE";
						} else if ((int) azimuth == 90) {
							direction = "E";
						} else if ((int) azimuth > 90 & (int) azimuth < 180) {
							direction = "SE";
						} else if ((int) azimuth == 180) {
							direction = "S";
						} else if ((int) azimuth > 180 & (int) azimuth < 270) {
							direction = "SW";
						} else if ((int) azimuth == 270) {
							direction = "W";
						} else if ((int) azimuth > 270 & (int) azimuth <= 360) {
							direction = "NW";
						}
						// Calls onDraw again with the new azimuth and label.
						panel.invalidate();

					} // ORIENTATION_SENSOR

				}

				public void onAccuracyChanged(int sensor, int accuracy) {

				}

			}; // SensorListener

			sm = (SensorManager) getSystemService(SENSOR_SERVICE);
			// SENSOR_DELAY_FASTEST delivers updates as often as the device allows, and each one
			// triggers a redraw.
			sm.registerListener(sl, SensorManager.SENSOR_ORIENTATION,
					SensorManager.SENSOR_DELAY_FASTEST);

		} catch (Exception e) {
			ShowMessage("Error in onCreate", e.toString());
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Re-registers the listener that onPause removed.
		sm.registerListener(sl, SensorManager.SENSOR_ORIENTATION,
				SensorManager.SENSOR_DELAY_FASTEST);
	}

	@Override
	protected void onPause() {
		sm.unregisterListener(sl);
		super.onPause();
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The chosen index is saved, then the background and all three bitmaps are reloaded for it
		// before the panel is redrawn.
		if (resultCode == Activity.RESULT_OK) {
			Bundle pack = data.getExtras();
			position = pack.getInt("position");

			settings = getSharedPreferences(PREFS_NAME, MODE_WORLD_WRITEABLE);
			SharedPreferences.Editor editor = settings.edit();
			editor.putInt("position", position);
			editor.commit();
			frmMain.setBackgroundResource(background[position]);

			compass = BitmapFactory
					.decodeResource(getResources(), compImage[position]);
			circle = BitmapFactory.decodeResource(getResources(),
					circleImage[position]);
			circle2 = BitmapFactory.decodeResource(getResources(),
					circle2Image[position]);

			panel.invalidate();

		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Adds a menu item that opens the TwittApp activity; errors starting it are shown in a
		// dialog.
		mnuTwitt = menu.add("twitt it..!").setIcon(R.drawable.tweet);

		mnuTwitt.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {

				try {
					Intent intent = new Intent(CompassActivity.this,
							TwittApp.class);
					startActivity(intent);
				} catch (Exception e) {
					ShowMessage("Error:", e.toString());
				}
				return true;
			}
		});
		return (super.onCreateOptionsMenu(menu));
	}

	/**
	 * Shows a dialog with the given title and text; its OK button only closes it.
	 */
	public void ShowMessage(String title, String message) {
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

	class Panel extends View {
		public Panel(Context context) {
			super(context);

			// Re-reads the saved theme and sets up the shared paint that onDraw uses for the
			// heading text.
			settings = getSharedPreferences(PREFS_NAME, MODE_WORLD_WRITEABLE);
			position = settings.getInt("position", 0);

			// Initialize Paint
			paint = new Paint();
			paint.setAntiAlias(true);
			paint.setColor(Color.WHITE);
			paint.setTextSize(40f);
			paint.setTextAlign(Paint.Align.CENTER);
			paint.setStyle(Paint.Style.FILL);

		}

		@Override
		public void onDraw(Canvas canvas) {

			try {
				/*
				 * degree and direction
				 */
				canvas.drawText((int) azimuth + "\u00b0" + " " + direction, 320 / 2,
						90, paint);

				/*
				 * compass
				 */

				if (position == 1 | position == 0) {
					canvas.save();
					// Rotates about the dial's centre, given that it is drawn at (0, 110). At an
					// azimuth of 90 the dial turns 90° counterclockwise, so its north mark points
					// left, toward magnetic north.
					canvas.rotate(-azimuth, 0 + compass.getWidth() / 2, 110 + compass
							.getHeight() / 2);
					canvas.drawBitmap(compass, 0, 110, null);
					canvas.restore();
					canvas.drawBitmap(circle2, 0, 110, null);
					canvas.drawBitmap(circle, 0, 110, null);
				} else {
					canvas.drawBitmap(circle2, 0, 110, null);
					canvas.drawBitmap(circle, 0, 110, null);
					canvas.save();
					canvas.rotate(-azimuth, 0 + compass.getWidth() / 2, 110 + compass
							.getHeight() / 2);
					canvas.drawBitmap(compass, 0, 110, null);
					canvas.restore();
				}

			} catch (Exception e) {
				ShowMessage("Error in Draw", e.toString());
			}
		}

	}
}
