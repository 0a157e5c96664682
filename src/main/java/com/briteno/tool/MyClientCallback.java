/*
 * A mutable public slot; nothing here creates or clears the callback.
 */
package com.briteno.tool;

/**
 * Holds a client callback that a screen releases when it closes.
 */
public class MyClientCallback {
	public MyHttpClient.Callback callback;
}
