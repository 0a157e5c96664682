/*
 * Shows the playback title over the shared setup background, with a back button that returns to
 * the preview screen.
 */
package com.briteno;

import android.os.Bundle;

/**
 * The playback screen. The camera's files are not listed here yet: it shows what it is and leads
 * back to the preview.
 */
public class A3_PlaybackModeActivity extends KeyEventActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		createTitledScreen(R.drawable.playback, A2_PreviewAndRecordModeActivity.class);
	}
}
