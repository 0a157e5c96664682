/*
 * Static helpers with no state: string tables indexed by mode and status numbers, a screen switch
 * that replaces the current screen with an animation, and two Wi-Fi lookups.
 */
package com.briteno.tool;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import com.briteno.R;

import java.util.Locale;

/**
 * The camera's setting values and the app's screen and network helpers.
 */
public class MyUnity {
	public enum EFFECTS {
		ACTIVITY_EFFECTS_NEXT, ACTIVITY_EFFECTS_BACK
	}

	/** Videores values by resolution: 0 = 1080p, 1 = 720p; 2 is the picture action of Video. */
	public static final String[] VALUES_RES = { "1080P30", "720P30", "capture" };
	/** Camera.Preview.MJPEG.status.record values: index 0 is not recording. */
	public static final String[] VALUES_REC_STATUS = { "Standby", "Recording" };
	/** AutoRec values: index 0 is on, 1 is off. */
	public static final String[] VALUE_AUTO_REC = { "0", "1" };
	/** G-sensor levels, from off to the most sensitive. */
	public static final String[] G_SENSOR_STATUS = { "0", "1", "2", "3" };
	/** Record mode commands by resolution (sendRecMode). */
	public static final String[] recModeCmd = { "1080P", "720P", "PHOTO" };

	/** Opens cls in place of activity, sliding forward (NEXT) or back. */
	public static void changeUi(Activity activity, Context context, Class<?> cls, EFFECTS effects) {
		// startActivity comes first and finish follows, so the new screen is up as this one goes.
		// overridePendingTransition must follow them at once to apply to this switch.
		context.startActivity(new Intent(context, cls));
		activity.finish();
		if (effects == EFFECTS.ACTIVITY_EFFECTS_NEXT)
			activity.overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
		else
			activity.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
	}

	/** True when the phone is not connected to a Wi-Fi network. */
	public static boolean checkWifi(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		// A missing Wi-Fi entry counts as not connected, so the result is true then too.
		return wifi == null || !wifi.isConnected();
	}

	/** The Wi-Fi gateway's address: the camera, whose access point the phone joined. */
	public static String getGateway(Context context) {
		WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		// DhcpInfo keeps the first octet in the lowest byte. Example: 0x0302010A gives 10.1.2.3.
		// The >>> shift keeps sign bits out of the top byte.
		int gateway = wm.getDhcpInfo().gateway;
		return String.format(Locale.US, "%d.%d.%d.%d", gateway & 0xff, (gateway >> 8) & 0xff,
				(gateway >> 16) & 0xff, (gateway >>> 24) & 0xff);
	}
}
