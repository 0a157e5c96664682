/*
 * Drives MyHttpClient directly against the camera. A real MyHttpClientCallback is hosted by a
 * settings screen, and a SetSettings writes the callbacks it cares about into results as short
 * strings; most tests then wait for one string. Other tests reach the edge cases straight through
 * parse_read, a stopped camera or a silent socket.
 */
package com.briteno;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.briteno.tool.MyHttpClient;
import com.briteno.tool.MyHttpClientCallback;
import com.briteno.tool.MyWifiInfo;
import com.briteno.tool.RemoterInfo;
import com.briteno.tool.VolumeInfo;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** The client's calls that no screen makes, through the app's callback to a screen's SetSettings. */
public class ClientTest extends CameraTestBase {
	private MyData my;
	private final List<String> results = new ArrayList<String>();

	@Before
	public void openClient() {
		// The static and the local field share one MyData, so the screen, the callback and the
		// client all see the same state.
		my = KeyEventActivity.my = new MyData(app);
		my.client = new MyHttpClient(my);
		A4_SettingModeActivity screen = launch(A4_SettingModeActivity.class, null);
		MyHttpClientCallback callback = new MyHttpClientCallback(screen, screen, my);
		// Only the Wi-Fi, reset, connect and configure callbacks record anything; the rest are
		// ignored.
		callback.SetSettingsFunc(new MyHttpClientCallback.SetSettings() {
			public void setCardFree(int value) { }
			public void setBatteryStatus(int status) { }
			public void setWifiInfo(MyWifiInfo info) {
				results.add("wifi " + info.getSSID() + " " + info.getCryptoKey());
			}
			public void setVolume(VolumeInfo info) { }
			public void setGsensorStatus(int gSensor) { }
			public void resetWifiSetting() {
				results.add("wifi reset");
			}
			public void resetCameraSetting(boolean isConnected) { }
			public void reconnect(boolean result) { }
			public void formatStatus(MyData.FORMAT_STATUS status) { }
			public void connectStatus() {
				results.add("connected");
			}
			public void configureResult(boolean result) {
				results.add("configured " + result);
			}
		});
		my.client.setCallback(callback.callback);
	}

	private void waitForResult(final String result) throws Exception {
		waitFor(result, new Callable<Boolean>() {
			public Boolean call() {
				return results.contains(result);
			}
		});
	}

	@Test
	public void checkConnectedReportsTheCamera() throws Exception {
		my.client.checkConnected(app);
		waitForResult("connected");
		assertTrue(my.connected);
		// The address is the gateway that the base class joined.
		assertEquals("127.0.0.1", my.ip);
	}

	@Test
	public void readsTheCameraWifi() throws Exception {
		my.client.open(app);
		my.client.getSettings(1, "Net.WIFI_AP.SSID");
		// The reply reaches setWifiInfo with the camera's stored SSID and key.
		waitForResult("wifi CAM-0001 12345678");
	}

	@Test
	public void writesTheCameraWifi() throws Exception {
		my.client.open(app);
		MyWifiInfo info = new MyWifiInfo();
		info.setSSID("NEWCAM");
		info.setCryptoKey("87654321");
		my.client.sendWifiSettings(info);
		// The write is seen twice: the client reports a Wi-Fi reset, and the camera holds both new
		// values.
		waitForResult("wifi reset");
		assertEquals("NEWCAM", camera.get("Net.WIFI_AP.SSID"));
		assertEquals("87654321", camera.get("Net.WIFI_AP.CryptoKey"));
	}

	@Test
	public void refusedWifiStepEndsInCommandFail() throws Exception {
		my.ip = "127.0.0.1";
		my.client.parse_read(6, "709 ERROR");
		// Real time passes first so background work can finish, then the main looper shows the
		// toast; no request may have reached the camera.
		Thread.sleep(200);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(app.getString(R.string.server_error), ShadowToast.getTextOfLatestToast());
		assertTrue(camera.requests().isEmpty());
	}

	@Test
	public void joinsTheRemoteControllerWifi() throws Exception {
		WifiInfo remote = ShadowWifiInfo.newInstance();
		shadowOf(remote).setSSID("REMOTE-1");
		shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(remote);
		// The matching SSID alone is not enough before connectToNewWifi; afterwards the check
		// passes.
		assertFalse(my.checkIOTController(false));

		my.client.connectToNewWifi(app, new RemoterInfo("REMOTE-1", "secret12"));
		waitForResult("connected");
		assertTrue(my.checkIOTController(false));
	}

	@Test
	public void configuresTheRemoteOverTcp() throws Exception {
		my.tcpHost = "127.0.0.1";
		my.client.sendTCPMessage("SSID=CAM-0001\n");
		waitForResult("configured true");
		camera.stop();
		// With the camera stopped, the same message must fail; listen restarts the camera for the
		// teardown's stop.
		my.client.sendTCPMessage("SSID=CAM-0001\n");
		waitForResult("configured false");
		camera.listen();
	}

	@Test
	public void requestWithoutAnswerEndsInSocketTimeout() throws Exception {
		// Backlog 1 and no accept: the connection is queued but never answered, so the 300 ms
		// timeout must fire.
		ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		my.ip = "127.0.0.1:" + silent.getLocalPort();
		my.timeout = 300;
		my.connected = true;
		my.client.getSettings(24, "Camera.Menu.DefaultValue.AutoRec");
		waitFor("the timeout", new Callable<Boolean>() {
			public Boolean call() {
				return app.getString(R.string.connect_timeout).equals(ShadowToast.getTextOfLatestToast());
			}
		});
		// A timeout also marks the client as disconnected.
		assertFalse(my.connected);
		silent.close();
	}
}
