/*
 * Checks where the app goes on start and from each screen's buttons, following each started intent
 * with next and reading the shared MyData's currentMode.
 */
package com.briteno;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.View;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.List;
import java.util.concurrent.Callable;

/** The start and the screens the app moves to. */
public class LaunchTest extends CameraTestBase {

	@Test
	public void startOpensThePreviewConnected() throws Exception {
		A2_PreviewAndRecordModeActivity preview = startApp();
		assertTrue(KeyEventActivity.my.connected);
		// Without a recording, the app starts in mode 3.
		assertEquals(3, KeyEventActivity.my.currentMode);
		// The first three requests must come in this order: the defaults, the time setting, then
		// the record status.
		List<String> requests = camera.requests();
		assertEquals("get Camera.Menu.DefaultValue", requests.get(0));
		assertTrue(requests.get(1).startsWith("set TimeSettings="));
		assertEquals("get Camera.Preview.MJPEG.status.record", requests.get(2));
		assertEquals(View.VISIBLE, ((View) field(preview, "iv_record")).getVisibility());
	}

	@Test
	public void startWhileTheCameraRecordsOpensTheRecordingPreview() throws Exception {
		// A camera that is already recording makes the app start in mode 2 with the record timer
		// showing.
		camera.put("Camera.Preview.MJPEG.status.record", "Recording");
		A2_PreviewAndRecordModeActivity preview = startApp();
		assertEquals(2, KeyEventActivity.my.currentMode);
		assertEquals(View.VISIBLE, ((View) field(preview, "fl_record_time")).getVisibility());
	}

	@Test
	public void startWithoutCameraSaysSo() throws Exception {
		camera.stop();
		// The camera is down, so login must show the can_not_connect toast, close its dialog and
		// start nothing.
		final A1_LoginActivity login = launch(A1_LoginActivity.class, null);
		waitFor("the message", new Callable<Boolean>() {
			public Boolean call() {
				return login.getString(R.string.can_not_connect).equals(ShadowToast.getTextOfLatestToast());
			}
		});
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertNull(shadowOf(login).getNextStartedActivity());
		// Restarts the camera so that the teardown can stop it.
		camera.listen();
	}

	@Test
	public void playbackOpensAndLeadsBack() throws Exception {
		A2_PreviewAndRecordModeActivity preview = startApp();
		click((View) field(preview, "iv_playback"));
		A3_PlaybackModeActivity playback = next(preview, A3_PlaybackModeActivity.class);
		// The playback screen sets mode 4.
		assertEquals(4, KeyEventActivity.my.currentMode);
		// The view with id 1 must lead back to the preview.
		click(playback.findViewById(1));
		next(playback, A2_PreviewAndRecordModeActivity.class);
	}

	@Test
	public void remoteControllerWifiOpensItsScreenOnce() throws Exception {
		// As AsyncConnectTask leaves it: the phone is on the controller's Wi-Fi, which it joined.
		WifiInfo remote = ShadowWifiInfo.newInstance();
		shadowOf(remote).setSSID("REMOTE-1");
		shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(remote);
		// The stored controller SSID matches the current network, which sends the preview on to
		// the remote screen.
		app.getSharedPreferences(MyData.PREF_NAME, Context.MODE_PRIVATE).edit()
				.putString(MyData.PREF_REMOTER_SSID, "REMOTE-1").commit();

		A2_PreviewAndRecordModeActivity preview = startApp();
		A4_3_RemoteSettingActivity remoteSetting = next(preview, A4_3_RemoteSettingActivity.class);
		click(remoteSetting.findViewById(1));
		A2_PreviewAndRecordModeActivity back = next(remoteSetting, A2_PreviewAndRecordModeActivity.class);
		// Back on the preview nothing opens again, so the remote screen appears only once.
		assertNull(shadowOf(back).getNextStartedActivity());
	}

	@Test
	public void settingsBackButtonOpensTheSettingsMenu() throws Exception {
		A4_2_CameraSettingActivity settings = openSettings();
		click(settings.findViewById(1));
		next(settings, A4_SettingModeActivity.class);
		// Returning to the menu leaves the mode at 3, not the 5 seen when the preview opens the
		// menu.
		assertEquals(3, KeyEventActivity.my.currentMode);
	}
}
