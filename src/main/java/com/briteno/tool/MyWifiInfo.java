/*
 * Fields stay null until their setters run, and values are stored as given, with no check or
 * quoting.
 */
package com.briteno.tool;

/**
 * The camera's own Wi-Fi access point: its name, key and encryption type.
 */
public class MyWifiInfo {
	private String ssid;
	private String cryptoKey;
	private String encType;

	public String getSSID() {
		return ssid;
	}

	public void setSSID(String ssid) {
		this.ssid = ssid;
	}

	public String getCryptoKey() {
		return cryptoKey;
	}

	public void setCryptoKey(String cryptoKey) {
		this.cryptoKey = cryptoKey;
	}

	public void setEncType(String encType) {
		this.encType = encType;
	}
}
