/*
 * One object is created for each screen and wired in as the client's callback. The client calls
 * the inner Callback, which forwards to whichever of setPreview and setSettings the screen
 * registered. Dialog and configure results are posted to a main-thread Handler. The screen must
 * register its interface before results arrive and call callback.onDestroy when it closes. After
 * that, every forward does nothing.
 */
package com.briteno.tool;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.briteno.A2_PreviewAndRecordModeActivity;
import com.briteno.A4_SettingModeActivity;
import com.briteno.MyData;
import com.briteno.R;

/**
 * Brings the client's results to the screen that owns this object: to its SetPreview (the preview
 * screen) or its SetSettings (the camera settings), and shows or closes the busy dialog. A screen
 * with neither (the start) is moved on to the preview when the camera answers.
 */
public class MyHttpClientCallback {

	public interface SetPreview {
		void setRecordStatus(boolean isRecord);
		void setRecordStopStatus();
		void setRecordTimerStart();
		void setRecordEnable(boolean enable);
		void refresh(int currentMode);
		void setRecModeAndTimer(int res, int timer);
		void setCardFree(int value);
		void setCardStatus(boolean isOk);
		void connectStatus();
		void setAutoRec(String auto_rec);
	}

	public interface SetSettings {
		void setCardFree(int value);
		void setBatteryStatus(int status);
		void setWifiInfo(MyWifiInfo info);
		void setVolume(VolumeInfo info);
		void setGsensorStatus(int gSensor);
		void resetWifiSetting();
		void resetCameraSetting(boolean isConnected);
		void reconnect(boolean result);
		void formatStatus(MyData.FORMAT_STATUS status);
		void connectStatus();
		void configureResult(boolean result);
	}

	/**
	 * Message codes for the handler; configure results carry 1 or 0 in arg1.
	 */
	private final static int handler_ShowDialog = 0;
	private final static int handler_CloseDialog = 1;
	private final static int handler_ConfigureResult = 2;

	private Activity activity;
	private Context context;
	private MyData my;
	private SetPreview setPreview;
	private SetSettings setSettings;
	/** The preview's battery box. */
	private FrameLayout batteryLayout;
	private ProgressDialog progressDialog;

	/** Dialogs and results from other threads are handled on the main thread. */
	private Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case handler_ShowDialog:
				// A null or finishing screen can no longer host a dialog, so the show is skipped.
				if (activity != null && !activity.isFinishing()) {
					// One dialog is made when first needed and then reused, so repeated shows
					// don't stack. The user cannot cancel it; only a close message dismisses it.
					if (progressDialog == null) {
						progressDialog = new ProgressDialog(activity);
						progressDialog.setCancelable(false);
						progressDialog.setMessage(context.getString(R.string.tarnsmitting));
					}
					progressDialog.show();
				}
				break;
			case handler_CloseDialog:
				if (progressDialog != null)
					progressDialog.dismiss();
				break;
			case handler_ConfigureResult:
				if (setSettings != null)
					setSettings.configureResult(msg.arg1 == 1);
				break;
			}
		}
	};

	public MyHttpClientCallback(Activity activity, Context context, MyData my) {
		this.activity = activity;
		this.context = context;
		this.my = my;
	}

	public void SetPreviewFunc(SetPreview setPreview) {
		this.setPreview = setPreview;
	}

	public void SetSettingsFunc(SetSettings setSettings) {
		this.setSettings = setSettings;
	}

	public void setBatteryObject(FrameLayout batteryLayout) {
		this.batteryLayout = batteryLayout;
	}

	/**
	 * No toast appears after onDestroy, when activity is null.
	 */
	private void tell(int message) {
		if (activity != null)
			Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}

	public MyHttpClient.Callback callback = new MyHttpClient.Callback() {
		/** 5 opens the settings; 2 and 3 are recording and preview. */
		@Override
		public void changeMode(int prev, int next) {
			if (activity == null)
				return;
			// Mode 5 takes effect on every screen: it records the mode, closes any busy dialog and
			// moves to the settings menu.
			if (next == 5) {
				my.currentMode = 5;
				SendDialog(false);
				MyUnity.changeUi(activity, context, A4_SettingModeActivity.class, MyUnity.EFFECTS.ACTIVITY_EFFECTS_NEXT);
			} else if (setPreview != null) {
				setPreview.setRecordStatus(next == 2);
			} else if (setSettings == null && (next == 2 || next == 3)) {
				MyUnity.changeUi(activity, context, A2_PreviewAndRecordModeActivity.class, MyUnity.EFFECTS.ACTIVITY_EFFECTS_NEXT);
			}
		}

		@Override
		public void connectStatus(boolean result) {
			if (setPreview != null)
				setPreview.connectStatus();
			if (setSettings != null)
				setSettings.connectStatus();
		}

		@Override
		public void recordStatus(int mode) {
			if (setPreview != null)
				setPreview.setRecordStatus(mode != 0);
		}

		@Override
		public void SendDialog(boolean show) {
			// The call is posted rather than run, so it may come from any thread and the dialog is
			// touched only on the main thread.
			handler.sendEmptyMessage(show ? handler_ShowDialog : handler_CloseDialog);
		}

		@Override
		public void resetCameraSetting(boolean success) {
			if (setSettings != null)
				setSettings.resetCameraSetting(success);
		}

		@Override
		public void resetWifiSetting() {
			SendDialog(false);
			if (setSettings != null)
				setSettings.resetWifiSetting();
		}

		@Override
		public void cardFree(int remain) {
			if (setPreview != null)
				setPreview.setCardFree(remain);
			if (setSettings != null)
				setSettings.setCardFree(remain);
		}

		@Override
		public void battery(int status) {
			if (setSettings != null)
				setSettings.setBatteryStatus(status);
		}

		@Override
		public void gSensorStatus(int status) {
			if (setSettings != null)
				setSettings.setGsensorStatus(status);
		}

		@Override
		public void commandFail() {
			SendDialog(false);
			// The toast shows on any screen; only the preview is redrawn.
			tell(R.string.server_error);
			if (setPreview != null)
				setPreview.refresh(my.currentMode);
		}

		@Override
		public void volumeStatus(VolumeInfo info) {
			if (setSettings != null)
				setSettings.setVolume(info);
		}

		/** Comes from sendTCPMessage's own thread. */
		@Override
		public void configureResult(boolean result) {
			// Crosses to the main thread, where the result reaches setSettings if one is still
			// registered.
			handler.sendMessage(handler.obtainMessage(handler_ConfigureResult, result ? 1 : 0, 0));
		}

		@Override
		public void formatStatus(MyData.FORMAT_STATUS status) {
			if (setSettings != null)
				setSettings.formatStatus(status);
		}

		@Override
		public void setWifiInfo(MyWifiInfo info) {
			if (setSettings != null)
				setSettings.setWifiInfo(info);
		}

		/** Lets go of the screen: later results reach no screen. */
		@Override
		public void onDestroy() {
			// Pending messages are removed first, so a show queued just before cannot open a
			// dialog on the closing screen.
			handler.removeCallbacksAndMessages(null);
			if (progressDialog != null)
				progressDialog.dismiss();
			progressDialog = null;
			// With activity null, changeMode and tell do nothing; with the interfaces null,
			// forwards stop.
			activity = null;
			setPreview = null;
			setSettings = null;
		}

		/** error: the camera could not be reached; otherwise it stopped answering. */
		@Override
		public void socketTimeout(boolean error) {
			// The link is marked down before the user is told; the preview then redraws for the
			// current mode.
			my.connected = false;
			SendDialog(false);
			tell(error ? R.string.can_not_connect : R.string.connect_timeout);
			if (setPreview != null)
				setPreview.refresh(my.currentMode);
		}

		@Override
		public void socketTimeout() {
			// Without an argument, this counts as the camera not answering rather than as
			// unreachable.
			socketTimeout(false);
		}

		@Override
		public void setAutoRecStatus(String result) {
			if (setPreview != null)
				setPreview.setAutoRec(result);
		}

		/** case 7: the resolution the camera took. */
		@Override
		public void funcOk(int mode, int erase) {
			// mode is the resolution index; the timer comes from my.currentTimer.
			if (setPreview != null)
				setPreview.setRecModeAndTimer(mode, my.currentTimer);
		}

		@Override
		public void cardFull() {
		}

		@Override
		public void timerStart() {
		}

		@Override
		public void cardFormatError(int code) {
		}

		@Override
		public void cardNotExist() {
		}

		@Override
		public void cardUnknownError(int code) {
		}

		@Override
		public void reconnect() {
		}

		@Override
		public void powerOff() {
		}

		@Override
		public void cardStatus(int code) {
		}

		@Override
		public void batteryCharger(boolean result) {
		}
	};
}
