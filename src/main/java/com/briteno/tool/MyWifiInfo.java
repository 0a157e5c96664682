package com.briteno.tool;

/**
 * The camera's own Wi-Fi access point: its name, key and encryption type.
 */
public class MyWifiInfo {
	private String ssid;
	private String cryptToKey;
	private String encType;

	public String getSSID() {
		return ssid;
	}

	public void setSSID(String ssid) {
		this.ssid = ssid;
	}

	public String getCryptToKey() {
		return cryptToKey;
	}

	public void setCryptToKey(String cryptToKey) {
		this.cryptToKey = cryptToKey;
	}

	public void setEncType(String encType) {
		this.encType = encType;
	}
}
