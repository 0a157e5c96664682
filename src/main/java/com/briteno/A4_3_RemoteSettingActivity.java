/*
 * Builds a titled screen with the base class's layout helper; its back button slides back to the
 * preview screen.
 */
package com.briteno;

import android.os.Bundle;

/**
 * The remote controller's setting screen, opened while the phone is on the controller's Wi-Fi. It
 * shows what it is and leads back to the preview.
 */
public class A4_3_RemoteSettingActivity extends KeyEventActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		createTitledScreen(R.drawable.setting_connect1, A2_PreviewAndRecordModeActivity.class);
	}
}
