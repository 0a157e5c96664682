/*
 * Builds the shared camera client, routes its results through a callback object bound to this
 * screen and opens the link. This screen registers neither a preview nor a settings interface, so
 * the callback treats it as the start screen.
 */
package com.briteno;

import android.os.Bundle;
import android.view.Window;

import com.briteno.tool.MyHttpClient;
import com.briteno.tool.MyHttpClientCallback;

import nusoft.lib.Nusoft_UI;

/**
 * The start: creates the camera client on the app's data, joins it to the screens' callback and
 * opens it at the Wi-Fi gateway. When the camera answers, the callback opens the preview screen;
 * when none answers, it says that it can't connect.
 */
public class A1_LoginActivity extends KeyEventActivity {
	private MyHttpClientCallback myHttpClientCallback;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Nusoft_UI.setFullScreen(this, Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main);
		ui.getFrameLayoutFromID(R.id.mainlayout, R.drawable.disconnect_bg);

		my.client = new MyHttpClient(my);
		myHttpClientCallback = new MyHttpClientCallback(this, this, my);
		// The callback is attached before parse_write and open, so any result they produce already
		// has a receiver.
		my.client.setCallback(myHttpClientCallback.callback);
		my.client.parse_write();
		my.client.open(context);
	}

	@Override
	protected void onDestroy() {
		// Detaches this screen before it goes, so late replies show no dialog or toast here.
		myHttpClientCallback.callback.onDestroy();
		super.onDestroy();
	}
}
