/*
 * A plain value holder: fields start at 0 or null and change only through the setters. Nothing
 * here checks ranges, so the meanings below hold only as far as the values set follow them.
 */
package com.briteno.tool;

/**
 * The camera's settings as its replies give them (Camera.Menu.DefaultValue.* and the current
 * card, battery and G-sensor values).
 */
public class CameraSettings {
	private int awb;
	private int ev;
	private int flicker;
	private int imageRes;
	private int isStreaming;
	private int mtd;
	private int videoRes;
	/**
	 * Before any setter call this reads 0, the same as an empty card, not the negative value for
	 * unknown.
	 */
	private int cardFree;
	/**
	 * Likewise 0 before it is set, not negative.
	 */
	private int battery;
	private int gsensor;
	/**
	 * Null until setFWVersion is called.
	 */
	private String fwVersion;
	private String status;

	public void setAWB(int awb) {
		this.awb = awb;
	}

	public void setEV(int ev) {
		this.ev = ev;
	}

	public void setFlicker(int flicker) {
		this.flicker = flicker;
	}

	public void setImageRes(int imageRes) {
		this.imageRes = imageRes;
	}

	public void setIsStreaming(int isStreaming) {
		this.isStreaming = isStreaming;
	}

	public void setMTD(int mtd) {
		this.mtd = mtd;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getFWVersion() {
		return fwVersion;
	}

	public void setFWVersion(String fwVersion) {
		this.fwVersion = fwVersion;
	}

	/** Index in MyUnity.VALUES_RES: 0 = 1080p, 1 = 720p. */
	public int getVideoRes() {
		return videoRes;
	}

	public void setVideoRes(int videoRes) {
		this.videoRes = videoRes;
	}

	/** Free card space in percent, negative when the camera can't tell. */
	public int getCardFree() {
		return cardFree;
	}

	public void setCardFree(int cardFree) {
		this.cardFree = cardFree;
	}

	/** Battery level in percent, negative when the camera can't tell. */
	public int getBattery() {
		return battery;
	}

	public void setBattery(int battery) {
		this.battery = battery;
	}

	/** Index in MyUnity.G_SENSOR_STATUS. */
	public int getGsensor() {
		return gsensor;
	}

	public void setGsensor(int gsensor) {
		this.gsensor = gsensor;
	}
}
