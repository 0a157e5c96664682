/*
 * Builds on the base titled screen and adds one pressable image that opens the camera settings
 * screen.
 */
package com.briteno;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.briteno.tool.MyUnity;

/**
 * The settings menu: leads to the camera settings, and back to the preview.
 */
public class A4_SettingModeActivity extends KeyEventActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout returned by createTitledScreen is reused, so the camera button sits on the
		// same layout as the title and back button.
		FrameLayout mainLayout = createTitledScreen(R.drawable.top_setup1, A2_PreviewAndRecordModeActivity.class);
		ui.createImageView(mainLayout, 0, R.drawable.setting_camera1, R.drawable.setting_camera2, 0, 0, 1,
				Gravity.CENTER, 0, 0, 0, 0, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// This screen finishes as the camera settings open, sliding forward.
						MyUnity.changeUi(activity, context, A4_2_CameraSettingActivity.class,
								MyUnity.EFFECTS.ACTIVITY_EFFECTS_NEXT);
					}
				});
	}
}
