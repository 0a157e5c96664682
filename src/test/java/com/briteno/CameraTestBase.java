package com.briteno;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import camera.CameraStandIn;

/** Starts the camera stand-in and joins the phone's Wi-Fi to it (gateway 127.0.0.1). */
@RunWith(RobolectricTestRunner.class)
public abstract class CameraTestBase {
	protected CameraStandIn camera;
	protected Context app;

	@Before
	public void joinCamera() throws Exception {
		KeyEventActivity.my = null;
		app = RuntimeEnvironment.getApplication();
		camera = CameraStandIn.start();
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		DhcpInfo dhcp = new DhcpInfo();
		dhcp.gateway = 0x0100007f;
		shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setDhcpInfo(dhcp);
	}

	@After
	public void stopCamera() {
		camera.stop();
	}

	/** Runs the main thread's work until condition holds. */
	protected static void waitFor(String what, Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call())
				return;
			Thread.sleep(20);
		}
		fail("timed out waiting for " + what);
	}

	/** Opens the screen that activity started, as the system does. */
	protected static <T extends Activity> T next(Activity activity, Class<T> screen) {
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** The app's start: the launcher opens the client, then the preview screen once connected. */
	protected A2_PreviewAndRecordModeActivity startApp() throws Exception {
		final A1_LoginActivity login = Robolectric.buildActivity(A1_LoginActivity.class).setup().get();
		waitFor("the preview screen to open", new Callable<Boolean>() {
			public Boolean call() {
				return login.isFinishing();
			}
		});
		A2_PreviewAndRecordModeActivity preview = next(login, A2_PreviewAndRecordModeActivity.class);
		shadowOf(Looper.getMainLooper()).idle();
		return preview;
	}

	@SuppressWarnings("unchecked")
	protected static <T> T field(Object owner, String name) throws Exception {
		Field field = owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return (T) field.get(owner);
	}
}
