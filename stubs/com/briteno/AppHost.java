/*
 * Stand-in for the Android host (the phone), which is not rebuilt here: it runs the app under
 * Robolectric with the phone's Wi-Fi joined to the camera stand-in (gateway 127.0.0.1), starts the
 * launcher and each screen that the app asks for, as the system does, until the app settles, and
 * prints each screen reached and what it shows. It does nothing in the app's place.
 *
 * Run: mvn -q test -Dtest=AppHost
 */
package com.briteno;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import camera.CameraStandIn;

@RunWith(RobolectricTestRunner.class)
public class AppHost {
	/** The app has settled when it asks for no new screen for this long, in milliseconds. */
	private static final int SETTLE = 3000;
	private static final int MOST = 30000;

	/** Joins the phone's Wi-Fi to the camera: connected, with the gateway at 127.0.0.1. */
	public static void joinCameraWifi(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		DhcpInfo dhcp = new DhcpInfo();
		dhcp.gateway = 0x0100007f;
		shadowOf((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setDhcpInfo(dhcp);
	}

	private static void print(String what, Activity screen) {
		MyData my = KeyEventActivity.my;
		System.out.println(what + " " + screen.getClass().getSimpleName() + ": connected=" + my.connected
				+ " mode=" + my.currentMode + " recording=" + (my.currentRecStatus != 0)
				+ (ShadowToast.getTextOfLatestToast() == null ? "" : " says \"" + ShadowToast.getTextOfLatestToast() + "\""));
	}

	@Test
	public void start() throws Exception {
		CameraStandIn camera = CameraStandIn.start();
		try {
			joinCameraWifi(RuntimeEnvironment.getApplication());
			Activity screen = Robolectric.buildActivity(A1_LoginActivity.class).setup().get();
			print("reached", screen);
			long settled = System.currentTimeMillis() + SETTLE;
			long end = System.currentTimeMillis() + MOST;
			while (System.currentTimeMillis() < Math.min(settled, end)) {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
				Intent next = shadowOf(screen).getNextStartedActivity();
				if (next != null) {
					// Unlike Android, which pauses and stops the screen it leaves, this loop
					// builds the next screen while the previous one stays resumed. A screen that
					// finishes, or a result it sets, is not acted on.
					screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
							.asSubclass(Activity.class), next).setup().get();
					print("reached", screen);
					settled = System.currentTimeMillis() + SETTLE;
				}
				Thread.sleep(50);
			}
			print("settled on", screen);
		} finally {
			camera.stop();
		}
	}
}
