/*
 * Robolectric tests for the compass app's screens. They drive CompassActivity through its
 * lifecycle, feed a shadow orientation sensor, and read back what the screen's frame draws onto an
 * off-screen canvas. One test follows the heading through pause and resume. Another follows a
 * theme chosen in selecttheme back through the activity result into shared preferences and a fresh
 * activity. The third follows the options menu to TwittApp.
 */
package com.cyvenix.compassPro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.Menu;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

@RunWith(RobolectricTestRunner.class)
public class CompassActivityTest {

	/** Draws the compass screen as its FrameLayout draws it and returns what was drawn: the settings word, then the heading. */
	private static Canvas draw(Activity activity) {
		FrameLayout frame = activity.findViewById(R.id.FrameLayout01);
		// The 320 by 460 ARGB bitmap only gives the canvas a size; the shadow canvas records the
		// draw calls the tests read.
		Canvas canvas = new Canvas(Bitmap.createBitmap(320, 460, Bitmap.Config.ARGB_8888));
		canvas.save(); // as a parent saves before its child draws: the Panel restores only its own saves
		frame.getChildAt(3).draw(canvas);
		// The count is one for the canvas's base level plus the save above. If the Panel left a
		// save behind or restored one too many, it would differ.
		assertEquals(2, canvas.getSaveCount());
		// A fresh canvas means the returned record holds only the whole frame's draw, not the
		// Panel's test draw as well.
		canvas = new Canvas(Bitmap.createBitmap(320, 460, Bitmap.Config.ARGB_8888));
		frame.draw(canvas);
		return canvas;
	}

	private static void sendHeading(ShadowSensorManager sensors, Sensor orientation, float azimuth, long start) {
		// the legacy SensorListener smooths the azimuth over time: send a series
		for (int i = 0; i < 20; i++) {
			// Timestamps are 20 ms (20,000,000 ns) apart, so one series spans 380 ms. Series
			// started at 1 s, 2 s and 3 s therefore never overlap.
			sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder()
					.setSensor(orientation).setValues(new float[] { azimuth, 0, 0 })
					.setTimestamp(start + i * 20_000_000L).build());
		}
	}

	@Test
	public void headingShowsAsDegreesAndDirection() {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.cyvenix.compassPro");
		// The launcher intent must name CompassActivity, so the test starts the same entry point a
		// user would.
		assertEquals(CompassActivity.class.getName(), launch.getComponent().getClassName());
		ActivityController<CompassActivity> controller = Robolectric.buildActivity(CompassActivity.class, launch);
		Sensor orientation = ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION);
		ShadowSensorManager sensors = shadowOf((SensorManager) controller.get()
				.getSystemService(Context.SENSOR_SERVICE));
		// The sensor is added before setup, so the activity finds an orientation sensor when its
		// lifecycle callbacks run. Here controller.get() gives the built but not yet set-up
		// activity, only to reach its SensorManager.
		sensors.addSensor(orientation);
		CompassActivity activity = controller.setup().get();

		FrameLayout frame = activity.findViewById(R.id.FrameLayout01);
		assertEquals(4, frame.getChildCount()); // the two images, the settings word and the Panel

		sendHeading(sensors, orientation, 90, 1_000_000_000L);
		// Text event 1 is the second text drawn, the heading after the settings word. 90 degrees
		// must read as E, 200 as SW and 180 as S.
		assertEquals("90\u00b0 E", shadowOf(draw(activity)).getDrawnTextEvent(1).text);
		sendHeading(sensors, orientation, 200, 2_000_000_000L);
		assertEquals("200\u00b0 SW", shadowOf(draw(activity)).getDrawnTextEvent(1).text);

		controller.pause(); // the sensor is let go while the screen is away, and taken again on return
		// Pausing must leave no registered listener, and resume must register one again; otherwise
		// the text below would still read 200° SW.
		assertTrue(sensors.getListeners().isEmpty());
		controller.resume();
		sendHeading(sensors, orientation, 180, 3_000_000_000L);
		assertEquals("180\u00b0 S", shadowOf(draw(activity)).getDrawnTextEvent(1).text);
		// The whole run, with the sensor present, must show no dialog.
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void chosenThemeIsStoredAndDrawn() {
		CompassActivity activity = Robolectric.setupActivity(CompassActivity.class);
		// The drawn record names the compass drawable in use, which is the default one before any
		// choice.
		assertTrue(ShadowCanvas.visualize(draw(activity)).contains("drawable/defaultcompass"));

		activity.findViewById(R.id.iv_settings).performClick();
		ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
		// The settings tap must start selecttheme for a result with request code 1, and that
		// intent is reused to build the theme screen.
		assertEquals(1, request.requestCode);
		selecttheme themes = Robolectric.buildActivity(selecttheme.class, request.intent).setup().get();
		ListView list = themes.findViewById(R.id.ListView01);
		// There must be 10 themes, and row 3, the one clicked next, must be Aqua World.
		assertEquals(10, list.getAdapter().getCount());
		TextView name = list.getAdapter().getView(3, null, list).findViewById(R.id.TextView01);
		assertEquals("Aqua World", name.getText().toString());

		list.performItemClick(null, 3, 0);
		// Picking a row must set a result and finish the theme screen.
		assertTrue(themes.isFinishing());
		// Robolectric does not pass results between activities on its own, so the theme screen's
		// result code and intent are handed back by hand.
		shadowOf(activity).receiveResult(request.intent, shadowOf(themes).getResultCode(),
				shadowOf(themes).getResultIntent());
		// The chosen row index, 3, must be stored under position; the 0 is only the default used
		// when the key is absent.
		assertEquals(3, activity.getSharedPreferences(CompassActivity.PREFS_NAME, Context.MODE_PRIVATE)
				.getInt("position", 0));
		assertTrue(ShadowCanvas.visualize(draw(activity)).contains("drawable/aquaworldcompass"));

		// A new activity must read the stored position during its setup and draw the same theme.
		CompassActivity next = Robolectric.setupActivity(CompassActivity.class);
		assertTrue(ShadowCanvas.visualize(draw(next)).contains("drawable/aquaworldcompass"));
	}

	@Test
	public void menuOpensTwittApp() {
		CompassActivity activity = Robolectric.setupActivity(CompassActivity.class);
		activity.openOptionsMenu();
		Menu menu = shadowOf(activity).getOptionsMenu();
		assertEquals("twitt it..!", menu.getItem(0).getTitle().toString());
		// performIdentifierAction runs the item as a tap would, and the next started activity must
		// be TwittApp.
		menu.performIdentifierAction(menu.getItem(0).getItemId(), 0);
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(TwittApp.class.getName(), started.getComponent().getClassName());
	}
}
