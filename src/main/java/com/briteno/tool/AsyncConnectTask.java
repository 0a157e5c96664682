/*
 * Runs off the main thread. doInBackground turns Wi-Fi on, adds a network entry for the controller
 * and enables it. It then polls the current connection until its SSID matches or the time runs
 * out. onPostExecute, on the main thread, saves the SSID on success and reports the outcome.
 */
package com.briteno.tool;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;

import com.briteno.MyData;

/**
 * Joins a remote controller's Wi-Fi through the phone's WifiManager and reports through the
 * callback's connectStatus whether the phone got on it. A joined controller is remembered in the
 * app's preferences (MyData.checkIOTController).
 */
public class AsyncConnectTask extends AsyncTask<Void, Void, Boolean> {
	/** How long the phone may take to get on the network, in milliseconds. */
	private static final int JOIN_TIME = 15000;
	private static final int CHECK_INTERVAL = 500;

	private Context context;
	private RemoterInfo info;
	private MyHttpClient.Callback callback;

	public AsyncConnectTask(Context context, RemoterInfo info, MyHttpClient.Callback callback) {
		this.context = context.getApplicationContext();
		this.info = info;
		this.callback = callback;
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		wm.setWifiEnabled(true);
		WifiConfiguration config = new WifiConfiguration();
		// WifiConfiguration takes a text SSID and passphrase in double quotes, and
		// getConnectionInfo reports the SSID quoted too, so the same string is compared below.
		config.SSID = "\"" + info.getSSID() + "\"";
		// A missing or empty password means an open network with no key management.
		if (info.getPassword() == null || info.getPassword().isEmpty())
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
		else
			config.preSharedKey = "\"" + info.getPassword() + "\"";
		int networkId = wm.addNetwork(config);
		// addNetwork returns -1 when the entry is refused; either failure reports false at once.
		if (networkId == -1 || !wm.enableNetwork(networkId, true))
			return false;
		long end = System.currentTimeMillis() + JOIN_TIME;
		// Checks every 500 ms for up to 15 s, about 30 checks; cancelling or an interrupt ends
		// with false.
		while (!isCancelled() && System.currentTimeMillis() < end) {
			WifiInfo current = wm.getConnectionInfo();
			if (current != null && config.SSID.equals(current.getSSID()))
				return true;
			try {
				Thread.sleep(CHECK_INTERVAL);
			} catch (InterruptedException e) {
				return false;
			}
		}
		return false;
	}

	@Override
	protected void onPostExecute(Boolean joined) {
		if (joined)
			context.getSharedPreferences(MyData.PREF_NAME, Context.MODE_PRIVATE).edit()
					.putString(MyData.PREF_REMOTER_SSID, info.getSSID()).apply();
		callback.connectStatus(joined);
	}
}
