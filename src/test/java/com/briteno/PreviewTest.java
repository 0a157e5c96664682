/*
 * Tests the preview screen's record button, refresh, auto-record toggle and mode button by
 * clicking its private views. It then waits on the camera's stored values, on view visibility and
 * on the shared currentMode, since replies arrive on background threads.
 */
package com.briteno;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.View;
import android.widget.ToggleButton;

import com.briteno.tool.MyHttpClient;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/** The preview and record screen against the camera stand-in. */
public class PreviewTest extends CameraTestBase {

	/** Waits until the app has taken the camera's answer to a record toggle. */
	private void waitForMode(final int mode) throws Exception {
		waitFor("mode " + mode, new Callable<Boolean>() {
			public Boolean call() {
				return KeyEventActivity.my.currentMode == mode;
			}
		});
	}

	@Test
	public void recordButtonStartsAndStopsRecording() throws Exception {
		final A2_PreviewAndRecordModeActivity preview = startApp();
		// Views are read by field name, so renaming a field breaks the test.
		final View recordTime = field(preview, "fl_record_time");
		View playback = field(preview, "iv_playback");
		View mode = field(preview, "iv_cameraMode");

		click((View) field(preview, "iv_record"));
		// Recording is confirmed at the camera first and then on screen: the timer is shown, the
		// playback and mode buttons are disabled, and the mode is 2.
		waitForCamera("Camera.Preview.MJPEG.status.record", "Recording");
		waitFor("the recording indicator", new Callable<Boolean>() {
			public Boolean call() {
				return recordTime.getVisibility() == View.VISIBLE;
			}
		});
		assertFalse(playback.isEnabled());
		assertFalse(mode.isEnabled());
		assertEquals(2, KeyEventActivity.my.currentMode);

		click((View) field(preview, "iv_record"));
		// Stopping reverses it: Standby at the camera, the timer gone, playback enabled again,
		// mode 3, and a recStartTime kept in preferences.
		waitForCamera("Camera.Preview.MJPEG.status.record", "Standby");
		waitFor("the preview", new Callable<Boolean>() {
			public Boolean call() {
				return recordTime.getVisibility() == View.GONE;
			}
		});
		assertTrue(playback.isEnabled());
		assertEquals(3, KeyEventActivity.my.currentMode);
		assertTrue(app.getSharedPreferences(MyData.PREF_NAME, Context.MODE_PRIVATE).contains("recStartTime"));
	}

	@Test
	public void refreshBringsThePreviewBackWhenTheCameraAnswers() throws Exception {
		// With the camera down and startApp skipped, the test builds its own MyData and client, so
		// the preview starts unconnected.
		camera.stop();
		KeyEventActivity.my = new MyData(app);
		KeyEventActivity.my.client = new MyHttpClient(KeyEventActivity.my);
		A2_PreviewAndRecordModeActivity preview = launch(A2_PreviewAndRecordModeActivity.class, null);
		final View noCamera = field(preview, "iv_record_text");
		View refresh = field(preview, "iv_refresh");
		// Any toast means the failed connect has been handled.
		waitFor("the no-camera message", new Callable<Boolean>() {
			public Boolean call() {
				return ShadowToast.getTextOfLatestToast() != null;
			}
		});
		assertEquals(View.VISIBLE, noCamera.getVisibility());
		assertEquals(View.VISIBLE, refresh.getVisibility());

		// The camera answers again before refresh, which must reconnect, read the defaults and
		// show the record button.
		camera.listen();
		click(refresh);
		waitFor("the preview", new Callable<Boolean>() {
			public Boolean call() {
				return noCamera.getVisibility() == View.GONE;
			}
		});
		assertTrue(KeyEventActivity.my.connected);
		assertTrue(camera.requests().contains("get Camera.Menu.DefaultValue"));
		assertEquals(View.VISIBLE, ((View) field(preview, "iv_record")).getVisibility());
	}

	@Test
	public void autoRecordToggleShowsAndWritesTheCameraValue() throws Exception {
		A2_PreviewAndRecordModeActivity preview = startApp();
		final ToggleButton toggle = field(preview, "tbAutoRecord");
		waitFor("the AutoRec value", new Callable<Boolean>() {
			public Boolean call() {
				// The camera's stored AutoRec is 1, which the toggle shows as unchecked; checked
				// stands for 0.
				return "1".equals(KeyEventActivity.my.auto_rec);
			}
		});
		assertEquals(View.VISIBLE, toggle.getVisibility());
		assertFalse(toggle.isChecked());

		click(toggle);
		// Clicking writes 0 to the camera, and the toggle follows only once that value has been
		// read back.
		waitForCamera("Camera.Menu.DefaultValue.AutoRec", "0");
		waitFor("the value read back", new Callable<Boolean>() {
			public Boolean call() {
				return "0".equals(KeyEventActivity.my.auto_rec);
			}
		});
		assertTrue(toggle.isChecked());
	}

	@Test
	public void autoRecordToggleHiddenWhenTheCameraHasNone() throws Exception {
		// With null stored under AutoRec, the toggle must end hidden and disabled, and auto_rec
		// stays null.
		camera.put("Camera.Menu.DefaultValue.AutoRec", null);
		A2_PreviewAndRecordModeActivity preview = startApp();
		final ToggleButton toggle = field(preview, "tbAutoRecord");
		waitFor("the toggle hidden", new Callable<Boolean>() {
			public Boolean call() {
				return toggle.getVisibility() == View.GONE && !toggle.isEnabled();
			}
		});
		assertNull(KeyEventActivity.my.auto_rec);
	}

	@Test
	public void autoRecordReplyWithoutValueLeavesTheToggleOff() throws Exception {
		camera.put("Camera.Menu.DefaultValue.AutoRec", "0");
		A2_PreviewAndRecordModeActivity preview = startApp();
		final ToggleButton toggle = field(preview, "tbAutoRecord");
		// Starting from 0, the toggle comes up checked, so the unchecking below can be seen.
		waitFor("the toggle on", new Callable<Boolean>() {
			public Boolean call() {
				return toggle.isChecked();
			}
		});
		// A value counts only after the reply's OK.
		KeyEventActivity.my.client.parse_read(24, "Camera.Menu.DefaultValue.AutoRec=0 OK");
		// parse_read works on the calling thread, so the empty value and the toggle can be checked
		// at once.
		assertEquals("", KeyEventActivity.my.auto_rec);
		assertEquals(View.VISIBLE, toggle.getVisibility());
		assertFalse(toggle.isChecked());
	}

	@Test
	public void modeButtonOpensSettingsUnlessRecording() throws Exception {
		A2_PreviewAndRecordModeActivity preview = startApp();
		click((View) field(preview, "iv_record"));
		waitForMode(2);
		// While recording, the mode button shows pls_stop_record and opens nothing.
		click((View) field(preview, "iv_cameraMode"));
		assertEquals(preview.getString(R.string.pls_stop_record),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertNull(shadowOf(preview).getNextStartedActivity());

		click((View) field(preview, "iv_record"));
		waitForMode(3);
		// After recording stops, the mode button opens the settings menu and the mode becomes 5.
		click((View) field(preview, "iv_cameraMode"));
		next(preview, A4_SettingModeActivity.class);
		assertEquals(5, KeyEventActivity.my.currentMode);
	}
}
