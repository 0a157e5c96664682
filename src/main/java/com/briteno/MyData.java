/*
 * Holds the camera link's state in public fields that screens and callbacks read and write. Two
 * preference helpers sit alongside: restorePref saves the record timing and mode values, and
 * checkIOTController compares the saved remote SSID with the current Wi-Fi.
 */
package com.briteno;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.briteno.tool.CameraSettings;
import com.briteno.tool.MyHttpClient;
import com.briteno.tool.MyWifiInfo;

/**
 * What the app knows of the camera and its link, shared by all screens.
 */
public class MyData {
	public enum FORMAT_STATUS {
		OK, FAILED, UNSUPPORTED
	}

	/** The app's preferences, and the key under which the joined remote controller's SSID is kept. */
	public static final String PREF_NAME = "briteno";
	public static final String PREF_REMOTER_SSID = "remoter_ssid";

	public MyHttpClient client;
	/**
	 * changeMode sets this to 5 when the camera enters its settings mode.
	 */
	public int currentMode;
	public int currentResMode;
	public int currentRecStatus;
	public int currentTimer;
	/** Connect and read timeout of each camera request, in milliseconds. */
	public int timeout = 5000;
	public boolean noNetwork;
	public boolean connected;
	/** True until the camera's clock is set on the first connect. */
	public boolean firstSyncTime = true;
	public String ip;
	public String mJpegUrl;
	public String auto_rec;
	/** The remote controller's address that sendTCPMessage configures. */
	public String tcpHost = "192.168.1.1";
	public long recStartTime;
	public CameraSettings cameraSettings;
	public MyWifiInfo wifiInfo;

	private Context context;

	public MyData(Context context) {
		// Only the application context is kept, so this long-lived object holds no screen.
		this.context = context.getApplicationContext();
	}

	/** Writes the values kept here back to the app's preferences. */
	public void restorePref(Context context) {
		// apply writes in the background and returns at once; each value is stored under its
		// field's name.
		context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit()
				.putLong("recStartTime", recStartTime)
				.putInt("currentResMode", currentResMode)
				.putInt("currentTimer", currentTimer)
				.apply();
	}

	/**
	 * Whether the phone is on the Wi-Fi of the remote controller that connectToNewWifi joined. With
	 * clear, a controller found is forgotten, so that its screen opens once.
	 */
	public boolean checkIOTController(boolean clear) {
		SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		String ssid = pref.getString(PREF_REMOTER_SSID, null);
		WifiInfo info = ((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo();
		// WifiInfo.getSSID returns the name in double quotes when it is readable text, so the
		// saved name is quoted before comparing: a saved Remote1 matches "Remote1". When no name
		// is saved or there is no Wi-Fi info, the result is false.
		boolean onController = ssid != null && info != null && ("\"" + ssid + "\"").equals(info.getSSID());
		// Only a match is cleared, so a later call can still find the controller if the phone was
		// on another network.
		if (onController && clear)
			pref.edit().remove(PREF_REMOTER_SSID).apply();
		return onController;
	}
}
