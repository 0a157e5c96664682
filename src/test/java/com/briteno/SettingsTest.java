package com.briteno;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.Callable;

import nusoft.lib.MyBaseAdapter;

/** The camera settings screen against the camera stand-in. */
public class SettingsTest extends CameraTestBase {
	/**
	 * Set by each test through openSettings; the helpers below read it, so they only work after
	 * that call.
	 */
	private A4_2_CameraSettingActivity settings;

	/**
	 * Asks the screen's adapter for the view at a position, with no view to reuse and no parent;
	 * the tests read its MyBaseAdapter.ViewHolder tag.
	 */
	private View cell(int position) throws Exception {
		BaseAdapter adapter = field(settings, "settingListAdapter");
		return adapter.getView(position, null, null);
	}

	private void clickCell(int position) throws Exception {
		// The grid is the first child of the scroll view's only child, as ScreensTest also finds
		// it; performItemClick hands the position, used as the id too, to the screen's item click
		// listener.
		GridView grid = (GridView) ((ViewGroup) ((ViewGroup) field(settings, "sv_middle")).getChildAt(0)).getChildAt(0);
		grid.performItemClick(cell(position), position, position);
	}

	/**
	 * Sends only ACTION_DOWN at (1, 1), never an UP; the waits that follow show that the volume
	 * and G-sensor rows act on the down alone.
	 */
	private void touch(View view) {
		view.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(),
				MotionEvent.ACTION_DOWN, 1, 1, 0));
	}

	@Test
	public void resolutionIsSetWhateverTheCameraStartedAt() throws Exception {
		// Seeding 1 starts the camera on its second resolution, so the click on cell 0 must change
		// it; the chosen drawable on cell 1 confirms the screen read the seed.
		camera.put("Camera.Menu.DefaultValue.VideoRes", "1");
		settings = openSettings();
		// The backgrounds the adapter gives the resolution icons; they are compared by identity
		// with assertSame.
		Drawable[] chosen = field(field(settings, "settingListAdapter"), "draw_setting1");
		View icon1080 = ((MyBaseAdapter.ViewHolder) cell(0).getTag()).v[1];
		assertSame(chosen[1], ((MyBaseAdapter.ViewHolder) cell(1).getTag()).v[1].getBackground());

		clickCell(0);
		waitForCamera("Camera.Menu.DefaultValue.VideoRes", "0");
		assertSame(chosen[0], icon1080.getBackground());
		waitFor("the camera's answer", new Callable<Boolean>() {
			public Boolean call() {
				return KeyEventActivity.my.currentResMode == 0;
			}
		});
		// The picture action (2) has no Videores value: nothing is sent and no busy dialog is left up.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		KeyEventActivity.my.client.sendResMode(2);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// getLatestDialog is the last dialog shown, so the check fails if sendResMode(2) left a
		// dialog up and passes if an earlier dialog has since closed.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void syncTimeSendsTheLocalTime() throws Exception {
		settings = openSettings();
		// put with null removes the key, so the wait below shows that cell 6 sent TimeSettings.
		camera.put("TimeSettings", null);
		// Fixed-width fields make string order follow time order, and the sent value only adds
		// seconds, so a value sent in this minute or later never compares below this prefix.
		String before = new SimpleDateFormat("yyyy$MM$dd$HH$mm").format(new Date());
		// Counting first lets the wait tell that exactly one new dialog was shown and then closed.
		final int dialogs = ShadowDialog.getShownDialogs().size();
		clickCell(6);
		waitFor("the time", new Callable<Boolean>() {
			public Boolean call() {
				return camera.get("TimeSettings") != null;
			}
		});
		// Year, month, day, hour, minute and second, each split by $.
		assertTrue(camera.get("TimeSettings").matches("\\d{4}\\$\\d\\d\\$\\d\\d\\$\\d\\d\\$\\d\\d\\$\\d\\d"));
		assertTrue(camera.get("TimeSettings").compareTo(before) >= 0);
		waitFor("the busy dialog to show and close", new Callable<Boolean>() {
			public Boolean call() {
				return ShadowDialog.getShownDialogs().size() == dialogs + 1 && !ShadowDialog.getLatestDialog().isShowing();
			}
		});
	}

	@Test
	public void formatAsksFirstAndCancelSendsNothing() throws Exception {
		settings = openSettings();
		clickCell(7);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Thread.sleep(200);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertFalse(camera.requests().contains("set FORMATSD=format"));

		clickCell(7);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The format's progress dialog; since ProgressDialog is an AlertDialog, the final
		// assertSame shows no other alert came after it.
		final Dialog spinner = field(settings, "progressDialog");
		waitForCamera("Camera.Menu.CurrentValue.SDSpacePercent", "100");
		waitFor("the spinner to show and close", new Callable<Boolean>() {
			public Boolean call() {
				return ShadowDialog.getShownDialogs().contains(spinner) && !spinner.isShowing();
			}
		});
		assertSame(spinner, ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void formatFailureAndUnsupportedReplyShowTheirAlerts() throws Exception {
		settings = openSettings();
		KeyEventActivity.my.client.parse_read(21, "709 ERROR");
		assertEquals(settings.getString(R.string.format_failed),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		KeyEventActivity.my.client.parse_read(21, "0 OK Unknown.command");
		assertEquals(settings.getString(R.string.format_not_support),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void volumeIsReadAndWritten() throws Exception {
		settings = openSettings();
		final SeekBar volume = field(settings, "sb_volume");
		waitFor("the camera's volume", new Callable<Boolean>() {
			public Boolean call() {
				return volume.getMax() == 10 && volume.getProgress() == 5;
			}
		});
		ViewGroup volumeLayout = field(settings, "volumeLayout");
		// The expected 6 is one above the 5 read, so child 3 of the row steps the volume up by
		// one.
		touch(volumeLayout.getChildAt(3));
		waitForCamera("Camera.Menu.CurrentValue.Audio", "6");

		// The listener is called in a drag's order, and the wait comes after onStopTrackingTouch;
		// 8 is the progress passed to onProgressChanged.
		SeekBar.OnSeekBarChangeListener drag = shadowOf(volume).getOnSeekBarChangeListener();
		drag.onStartTrackingTouch(volume);
		drag.onProgressChanged(volume, 8, true);
		drag.onStopTrackingTouch(volume);
		waitForCamera("Camera.Menu.CurrentValue.Audio", "8");
	}

	@Test
	public void gSensorIsReadAndWritten() throws Exception {
		camera.put("Camera.Menu.CurrentValue.Gsensor", "2");
		settings = openSettings();
		final SeekBar gSensor = field(settings, "sb_gSensor");
		waitFor("the camera's G-sensor", new Callable<Boolean>() {
			public Boolean call() {
				return gSensor.getProgress() == 2;
			}
		});
		touch(((ViewGroup) field(settings, "gSensorLayout")).getChildAt(0));
		waitForCamera("Camera.Menu.CurrentValue.Gsensor", "1");
	}

	@Test
	public void cardAndBatteryShowTheirLevels() throws Exception {
		camera.put("Camera.Menu.CurrentValue.BatteryLife", "-1");
		settings = openSettings();
		final TextView card = field(settings, "tv_sdcard");
		final TextView battery = field(settings, "tv_battery");
		waitFor("card and battery", new Callable<Boolean>() {
			public Boolean call() {
				return card.getText().toString().equals("62%")
						&& battery.getText().toString().equals(settings.getString(R.string.not_available));
			}
		});
		// Integer steps first: 140 * 62 = 8680, / 100 = 86; then times scaleH, cast down to int.
		assertEquals((int) (140 * 62 / 100 * settings.ui.scaleH),
				((View) field(settings, "iv_sdcard_inner")).getLayoutParams().height);
	}

	@Test
	public void versionsShow() throws Exception {
		settings = openSettings();
		assertEquals("FW1.02", ((TextView) field(settings, "tv_firmware")).getText().toString());
		assertEquals("1.0", ((TextView) field(settings, "tv_app_ver")).getText().toString());
	}
}
