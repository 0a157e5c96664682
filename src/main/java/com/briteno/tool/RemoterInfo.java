/*
 * An immutable pair fixed at construction; AsyncConnectTask quotes both values itself, so they are
 * stored bare.
 */
package com.briteno.tool;

/**
 * A remote controller's Wi-Fi network, which AsyncConnectTask joins.
 */
public class RemoterInfo {
	private String ssid;
	private String password;

	/** password is null or empty for an open network. */
	public RemoterInfo(String ssid, String password) {
		this.ssid = ssid;
		this.password = password;
	}

	public String getSSID() {
		return ssid;
	}

	public String getPassword() {
		return password;
	}
}
