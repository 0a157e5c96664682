package com.briteno;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.briteno.mjpeg.MjpegView;

import org.junit.Test;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import java.util.concurrent.Callable;

/** The live preview: the camera stand-in's MJPEG stream in the preview screen. */
public class StreamTest extends CameraTestBase {
	private A2_PreviewAndRecordModeActivity preview;
	private MjpegView mv;

	/**
	 * The wait takes top >= 0 on a view that is attached as the sign that a frame has been placed.
	 */
	private void waitForFrames() throws Exception {
		preview = startApp();
		mv = field(preview, "mv");
		waitFor("a frame", new Callable<Boolean>() {
			public Boolean call() {
				return mv.top >= 0 && mv.getParent() != null;
			}
		});
	}

	@Test
	public void framesReachThePreview() throws Exception {
		waitForFrames();
		assertSame(field(preview, "middleLayout"), mv.getParent());
		assertEquals(1, camera.streams());
		assertTrue(camera.frames() > 0);
	}

	@Test
	public void tiltTurnsTheStreamAndMovesTheRefreshTarget() throws Exception {
		waitForFrames();
		int upright = mv.top;
		SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		// Values 9, 0, 0 put gravity along x, as with the phone on its side; the event goes to
		// each listener registered with the shadow SensorManager.
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER)).setValues(new float[] { 9, 0, 0 }).build());
		FrameLayout.LayoutParams refresh = (FrameLayout.LayoutParams) ((View) field(preview, "fl_refresh")).getLayoutParams();
		assertNotEquals(upright, mv.top);
		assertEquals(Gravity.RIGHT | Gravity.BOTTOM, refresh.gravity);
		assertEquals(mv.top, refresh.rightMargin);
		closeScreens();
		assertTrue("the tilt listener goes with the screen", shadowOf(sensors).getListeners().isEmpty());
	}

	@Test
	public void brokenStreamReopensTheClientAndComesBack() throws Exception {
		waitForFrames();
		Thread playback = field(mv, "thread");
		// stop() ends the open stream, so the playback thread leaves its loop; join bounds the
		// wait at five seconds.
		camera.stop();
		// The stream's end reaches the screen once the main thread runs; the camera answers by then.
		playback.join(5000);
		camera.listen();
		waitFor("the stream again", new Callable<Boolean>() {
			public Boolean call() {
				return camera.streams() == 2 && mv.getParent() != null;
			}
		});
		assertEquals(6, KeyEventActivity.my.currentMode);
		assertTrue(KeyEventActivity.my.connected);
		assertEquals(2, java.util.Collections.frequency(camera.requests(), "get Camera.Menu.DefaultValue"));
	}
}
