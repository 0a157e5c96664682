/*
 * Holds four plain ints with no range checks, so value may fall outside minVolume..maxVolume; the
 * default and the minimum can only be set, while the maximum and value can also be read back.
 */
package com.briteno.tool;

/**
 * The camera's microphone volume: its range, its default and its current value.
 */
public class VolumeInfo {
	private int defaultVolume;
	private int minVolume;
	private int maxVolume;
	private int value;

	/**
	 * Zeroes all four fields, so a reused instance reads 0 until it is filled again.
	 */
	public void reset() {
		defaultVolume = 0;
		minVolume = 0;
		maxVolume = 0;
		value = 0;
	}

	public void setDefaultVolume(int defaultVolume) {
		this.defaultVolume = defaultVolume;
	}

	public void setMinVolume(int minVolume) {
		this.minVolume = minVolume;
	}

	public int getMaxVolume() {
		return maxVolume;
	}

	public void setMaxVolume(int maxVolume) {
		this.maxVolume = maxVolume;
	}

	public int getValue() {
		return value;
	}

	public void setValue(int value) {
		this.value = value;
	}
}
