/*
 * Checks, under Robolectric, how the preview and camera settings screens start when the shared
 * client is missing or has not connected. With no client, each screen is already finishing after
 * create() alone and hands over to A1_LoginActivity. With a fresh MyHttpClient that has not
 * connected, both screens build their views. The preview shows its no-camera image and refresh
 * button in place of the record button. The settings scroll arrows follow the scroll position.
 */
package com.briteno;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.briteno.tool.MyHttpClient;
import com.briteno.tool.ScrollViewExt;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The two screens open with the app's own resources; without a client they go to the start. */
public class ScreensTest extends CameraTestBase {

	/**
	 * Swaps in new MyData whose client has not connected; each test calls it before building the
	 * screen, so the screen starts against this client.
	 */
	private void clientNotConnected() {
		KeyEventActivity.my = new MyData(app);
		KeyEventActivity.my.client = new MyHttpClient(KeyEventActivity.my);
	}

	@Test
	public void previewWithoutClientGoesToStart() {
		// create() alone is enough here: the finishing state and the start of the login screen are
		// checked right after it.
		A2_PreviewAndRecordModeActivity preview = Robolectric.buildActivity(A2_PreviewAndRecordModeActivity.class).create().get();
		assertTrue(preview.isFinishing());
		next(preview, A1_LoginActivity.class);
	}

	@Test
	public void settingsWithoutClientGoesToStart() {
		A4_2_CameraSettingActivity settings = Robolectric.buildActivity(A4_2_CameraSettingActivity.class).create().get();
		assertTrue(settings.isFinishing());
		next(settings, A1_LoginActivity.class);
	}

	@Test
	public void previewNotConnectedShowsNoCamera() throws Exception {
		clientNotConnected();
		A2_PreviewAndRecordModeActivity preview = Robolectric.buildActivity(A2_PreviewAndRecordModeActivity.class).setup().get();
		// Runs the work posted to the main thread, so views shown or hidden after setup are in
		// place before the asserts; a width above 0 shows the image was laid out.
		shadowOf(Looper.getMainLooper()).idle();
		ImageView noCamera = field(preview, "iv_record_text");
		ImageView refresh = field(preview, "iv_refresh");
		assertEquals(View.VISIBLE, noCamera.getVisibility());
		assertEquals(View.VISIBLE, refresh.getVisibility());
		assertTrue(noCamera.getWidth() > 0);
		assertEquals(View.GONE, ((View) field(preview, "iv_record")).getVisibility());
	}

	@Test
	public void settingsScrollArrowsFollowTheScroll() throws Exception {
		clientNotConnected();
		A4_2_CameraSettingActivity settings = Robolectric.buildActivity(A4_2_CameraSettingActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		ScrollViewExt scroll = field(settings, "sv_middle");
		View up = field(settings, "iv_up");
		View down = field(settings, "iv_down");
		LinearLayout content = (LinearLayout) scroll.getChildAt(0);
		// The grid holds 8 cells, and SettingsTest clicks them by position.
		assertEquals(8, ((GridView) content.getChildAt(0)).getCount());
		assertEquals(View.GONE, up.getVisibility());
		// The screen's content fits its scroll area; more content makes it scroll.
		content.addView(new View(settings), new LinearLayout.LayoutParams(1, scroll.getHeight()));
		shadowOf(Looper.getMainLooper()).idle();

		// ScrollView clamps a target past the end to the bottom, so this reaches the last row
		// whatever the added view's height.
		scroll.scrollTo(0, 100000);
		assertEquals(View.VISIBLE, up.getVisibility());
		assertEquals(View.GONE, down.getVisibility());

		scroll.scrollTo(0, 0);
		assertEquals(View.GONE, up.getVisibility());
		assertEquals(View.VISIBLE, down.getVisibility());
	}
}
