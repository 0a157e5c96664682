/*
 * Gives every screen the same startup. onCreate records the screen as activity and context,
 * creates the process-wide data once and makes a fresh UI helper. createTitledScreen then builds
 * the common layout with its title and back button. Subclasses must call super.onCreate first,
 * because createTitledScreen and showAlertDialog rely on the fields set there.
 */
package com.briteno;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;

import com.briteno.tool.MyUnity;

import nusoft.lib.Nusoft_UI;

/**
 * Base of the app's screens: the app's data (my, one for the whole process, so it outlives each
 * screen), the UI helper and the screen itself as activity and context.
 */
public class KeyEventActivity extends Activity {
	protected static MyData my;
	protected Nusoft_UI ui;
	protected Activity activity;
	protected Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = this;
		context = this;
		// Only the first screen creates it; later screens reuse the same object, so connection
		// state survives screen changes. MyData keeps the application context, not this screen.
		if (my == null)
			my = new MyData(this);
		ui = new Nusoft_UI(this);
	}

	/**
	 * Shows a one-button warning dialog; pressing OK only closes it.
	 */
	protected void showAlertDialog(String message) {
		new AlertDialog.Builder(context).setTitle(R.string.warning).setMessage(message)
				.setPositiveButton(R.string.ok, null).show();
	}

	/** Lays out a screen that shows its title image and a back button leading to back. */
	protected FrameLayout createTitledScreen(int title, final Class<?> back) {
		Nusoft_UI.setFullScreen(this, Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main);
		FrameLayout mainLayout = ui.getFrameLayoutFromID(R.id.mainlayout, R.drawable.setup_bg);
		ui.createImageView(mainLayout, 0, title, 0, 0, 0, 1, Gravity.TOP | Gravity.CENTER_HORIZONTAL,
				0, 300, 0, 0, null);
		ui.createImageView(mainLayout, 1, R.drawable.top_back1, R.drawable.top_back2, 0, 0, 1,
				Gravity.LEFT | Gravity.TOP, 20, 0, 0, 0, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// This screen finishes after back is started, so the stack keeps one
						// screen.
						MyUnity.changeUi(activity, context, back, MyUnity.EFFECTS.ACTIVITY_EFFECTS_BACK);
					}
				});
		return mainLayout;
	}
}
