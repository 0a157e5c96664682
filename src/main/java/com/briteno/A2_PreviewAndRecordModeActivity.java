/*
 * Shows a remote camera's live MJPEG preview with controls to start and stop recording, open
 * playback, pick a resolution mode and toggle auto-record. Screen state comes from the shared my
 * connection flags and the isRecord field. Client callbacks either update fields and call changeUI
 * or post codes to the main-thread handler, which makes the view changes. changeUI ends by posting
 * handler_RecordStatus, which attaches the preview view only while setMjpegSource is false. An
 * accelerometer listener rotates the preview and moves the overlays, and onStop detaches the
 * stream and sets isPause so onResume reconnects by clicking the refresh area.
 */
package com.briteno;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.briteno.mjpeg.MjpegInputStream;
import com.briteno.mjpeg.MjpegView;
import com.briteno.tool.MyClientCallback;
import com.briteno.tool.MyHttpClientCallback;
import com.briteno.tool.MyUnity;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

import nusoft.lib.Nusoft_UI;

/**
 * One screen that owns the preview view, the resolution popup and the tilt listener; it reads and
 * writes connection and mode state held in the shared my object.
 */
public  class A2_PreviewAndRecordModeActivity extends KeyEventActivity {
	private static final String TAG = "A2";	//log tag
	private static final boolean isDebug = false;
	
	private MyHttpClientCallback myHttpClientCallback;
	private MyClientCallback myClientCallback;
    
	private SensorManager sm;
	private SensorEventListener sensorListener;
	/**
	 * True while the camera is recording; set from currentMode == 2, from client callbacks, and
	 * cleared when the record button is disabled.
	 */
	private boolean isRecord = false;
	/**
	 * Set by onStop, or by onCreate when it finds currentMode 5; onResume consumes it once to
	 * trigger a reconnect.
	 */
	private boolean isPause = false;
	/**
	 * Heights in source-image units, turned into pixels by multiplying by ui.scaleH; the middle
	 * band starts topLayoutHeight below the top.
	 */
	private int topLayoutHeight = 195;
	private int middleLayoutHeight = 1390;
	private int bottomLayoutHeight = 590;
	/**
	 * Last rotation and mv.top applied by the tilt listener; -1 makes the next sensor reading
	 * reapply the overlay positions.
	 */
	private int orig_degrees = -1;
	private int orig_top = -1;


	private FrameLayout mainLayout;
	private FrameLayout topLayout;
	private FrameLayout middleLayout;
	private FrameLayout bottomLayout;
	private FrameLayout otherLayout;

	private FrameLayout fl_refresh;
	private FrameLayout fl_record_time;
	private ImageView iv_playback , iv_playback2;
	private ImageView iv_record_text;
	private ImageView iv_record;
	private ImageView iv_cameraMode;
	private ImageView iv_refresh;
	
	private TextView tv_countdown;
	private FrameLayout frameAutoRecord;
	private ToggleButton tbAutoRecord;
	private FrameLayout batteryLayout;
	private FrameLayout spaceLayout;
	private MjpegView mv = null;
	
	private static final int PERIOD = 6*1000;	//millisec.
	/**
	 * Values of Message.what that the handler switches on.
	 */
	private final static int handler_RecordStatus = 0;
	private final static int handler_setRecordText = 1;	
	private final static int handler_RecordStopStatus = 2;
	private final static int handler_refresh = 3;
	private final static int handler_setCamModeUi = 4;
	private final static int handler_RecCountdownAnimation = 5;
	private final static int handler_RecordEnable = 6;
	private final static int handler_MJpegTimeout = 7;
	
	/**
	 * Origin offsets handed to the preview's setDisplayInit; static, so shared by every instance
	 * of this screen.
	 */
	private static int mjpegInitX = 0;
	private static int mjpegInitY = 0;
	//camera mode icon
	private static  int[] CAMERA_MODE_BTN_BIG_ICON = { R.drawable.resolution_btn_1080_big, R.drawable.resolution_btn_720_big, R.drawable.resolution_btn_720_big, R.drawable.resolution_btn_pic_big,  R.drawable.resolution_btn_set};
	/**
	 * Parallel icon tables indexed by the same mode number, so an entry added to one must be added
	 * at the same index in the others.
	 */
	private static  int[] CAMERA_MODE_SMALL_ICON = { R.drawable.resolution_btn_1080_gray, R.drawable.resolution_btn_720_gray, R.drawable.resolution_btn_720_gray, R.drawable.resolution_btn_pic_gray, 0};
	private static  int[] CAMERA_MODE_SMALL_LIGHT_ICON = { R.drawable.resolution_btn_1080, R.drawable.resolution_btn_720 , R.drawable.resolution_btn_720, R.drawable.resolution_btn_pic, 0};
	
	/**
	 * Large mode-button drawables, loaded once in onCreate, one per entry of
	 * CAMERA_MODE_BTN_BIG_ICON.
	 */
	private Drawable[] d_cameraMode = new Drawable[CAMERA_MODE_BTN_BIG_ICON.length];
	private FrameLayout modeLayout = null;
	private ImageView res1080p = null,res720p = null,resPicture=null;
	private PopupWindow modePopupWindow;
	
	private boolean recordTimerStart = true;
	private int defaultRotation;
	private boolean checkCard_flag = true;
	/**
	 * True while mv sits in middleLayout with a stream source; every path that removes mv clears
	 * it so the next status update re-adds it.
	 */
	private boolean setMjpegSource = false;
	/**
	 * Switched to UTC in onCreate so an elapsed millisecond count prints as a duration, e.g.
	 * 3725000 ms gives 01:02:05.
	 */
	private final SimpleDateFormat SDF = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
	private AnimationSet animation_alpha;
	
	/**
	 * Recording start time, backdated by diff_time when a recording status arrives.
	 */
	private long start_time = 0;
	private long diff_time = 0;
	   
	/**
	 * Created during activity construction on the main thread, so its messages run there;
	 * callbacks post here instead of touching views directly.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg){
			switch(msg.what){
				// Finishes the UI for the current state: recording locks playback and mode and
				// shows the recording mark, connected re-enables them, and disconnected shows the
				// no-camera image and enables refresh.
				case handler_RecordStatus:
					if(isRecord){
						iv_playback.setBackgroundDrawable(ui.readBitmapDrawableForWR(R.drawable.resolution_btn_play2));
						iv_cameraMode.setBackgroundDrawable(ui.readBitmapDrawableForWR(R.drawable.resolution_btn_set2));
						iv_playback.setEnabled(false);
						iv_cameraMode.setEnabled(false);
						iv_refresh.setVisibility(View.VISIBLE);
						iv_refresh.setEnabled(false);
						fl_refresh.setEnabled(false);
						fl_record_time.setVisibility(View.VISIBLE);
						// removeView comes first because adding a view that already has a parent
						// throws in Android; the flag keeps a fresh stream from being opened
						// twice.
						if(!setMjpegSource){
							middleLayout.removeView(mv);
							mv.setSource(MjpegInputStream.read(my.mJpegUrl));
							ui.ViewAddToFrameLayout(middleLayout, mv, 0, 0,0,0, Gravity.TOP,0,0,0,0, Nusoft_UI.defaultWH.DEFAULT_FPW_FPH);
							setMjpegSource = true;
						}
					}else{
						fl_record_time.setVisibility(View.GONE);
						//connect success
						if(!my.noNetwork && my.connected ){
							iv_playback.setBackgroundDrawable(ui.readBitmapDrawableForWR(R.drawable.resolution_btn_play));
							iv_cameraMode.setBackgroundDrawable(ui.readBitmapDrawableForWR(R.drawable.resolution_btn_set));
							iv_playback.setEnabled(true);
							iv_cameraMode.setEnabled(true);
							iv_refresh.setVisibility(View.GONE);
							if(!setMjpegSource){
								middleLayout.removeView(mv);
								mv.setSource(MjpegInputStream.read(my.mJpegUrl));
								ui.ViewAddToFrameLayout(middleLayout, mv, 0, 0,0,0, Gravity.TOP,0,0,0,0, Nusoft_UI.defaultWH.DEFAULT_FPW_FPH);
								setMjpegSource = true;
							}
							iv_refresh.setEnabled(false);
							fl_refresh.setEnabled(false);
							// Forces the next sensor event to reposition the overlays for the
							// connected layout.
							orig_degrees = -1;
						}else{
							//Connect Fail
							iv_playback.setBackgroundDrawable(ui.readBitmapDrawableForWR(R.drawable.resolution_btn_play));
							iv_playback.setEnabled(true);
							iv_record_text.setBackgroundDrawable(ui.readBitmapDrawableForWR(R.drawable.record_nocam));
							iv_record_text.setVisibility(View.VISIBLE);
							iv_refresh.setEnabled(true);
							fl_refresh.setEnabled(true);
						}
					}
					break;
				case handler_RecordStopStatus:
					// Clears the recording start time and reloads saved preferences into my.
					my.recStartTime = 0;
					my.restorePref(context);
					break;
				case handler_refresh:
					changeUI();
					break;
				case handler_MJpegTimeout:
					// Stream timeout recovery: mark disconnected, stop playback, pause 200 ms on
					// the UI thread, detach mv so the next status update reattaches it, then
					// reopen the client.
					my.connected = false;
					my.currentMode = 6;
					mv.stopPlayback();
					SystemClock.sleep(200);
					if(mv != null){
						middleLayout.removeView(mv);
						setMjpegSource = false;
					}
					
					my.client.open(context);
					break;
				case handler_setCamModeUi:
					if(modePopupWindow!=null && modePopupWindow.isShowing()){
						cam_mode_popupWin(false);	//close popup window
					}
					changeUI();					
					break;
				case handler_RecCountdownAnimation:
					// arg2 picks the action: 0 hides the countdown, 1 shows it, 2 shows arg1 as
					// text and restarts the fade.
					switch(msg.arg2){
					case 0:
						tv_countdown.setVisibility(View.GONE);
						break;
					case 1:
						tv_countdown.setVisibility(View.VISIBLE);
						break;
					case 2:
						tv_countdown.setText(msg.arg1 + "");
					    tv_countdown.clearAnimation();
					    tv_countdown.startAnimation(animation_alpha);
					    break;
					}
					break;
				case handler_RecordEnable:	//enable or gray out the record button
					// arg1 carries the flag as 1 or 0, packed that way by setRecordEnable;
					// disabling also clears isRecord.
					boolean enable = msg.arg1 != 0;
					iv_record.setEnabled(enable);
					iv_record.setBackgroundDrawable(ui.readBitmapDrawableForWR((enable) ? R.drawable.record_rec1 : R.drawable.record_rec2));
					if (!enable) isRecord = false;
					break;
			}
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		System.out.println("A2 oncreate");
		
		Nusoft_UI.setFullScreen(this, Window.FEATURE_NO_TITLE );
		setContentView(R.layout.main);
		
		// Without a client the screen sends the user back to login and skips the rest, leaving
		// every view field null.
		if (my.client == null) { MyUnity.changeUi(activity, context, A1_LoginActivity.class , MyUnity.EFFECTS.ACTIVITY_EFFECTS_BACK); my.currentMode = 0; }
		else {
			 // Turns an incoming mode 5 into mode 3 and marks a pending reconnect for onResume.
			 if (my.currentMode == 5) { my.currentMode = 3;  isPause = true; }
			
			for(int i=0; i<d_cameraMode.length; i++)
				d_cameraMode[i] = ui.readBitmapDrawableForWR(CAMERA_MODE_BTN_BIG_ICON[i]);
			
			SDF.setTimeZone(TimeZone.getTimeZone("UTC"));	//only show time,not care time zone
			
			mainLayout = ui.getFrameLayoutFromID(R.id.mainlayout, R.drawable.resolution_bg);
			// Bands: top 195 pinned to the top, middle 1390 offset by 195, bottom 590 pinned to
			// the bottom, and a transparent full-size overlay that hosts the mode popup.
			topLayout = ui.createFrameLayout(mainLayout, 0 , ui.SOURCE_IMAGE_WIDTH,
					topLayoutHeight, Gravity.TOP, 0, 0, 0, 0);
			middleLayout = ui.createFrameLayout(mainLayout, 0 , ui.SOURCE_IMAGE_WIDTH,
					middleLayoutHeight, Gravity.TOP, 0, topLayoutHeight, 0, 0);
			middleLayout.setBackgroundDrawable(ui.readBitmapDrawableForWR(R.drawable.record_bg_middle) );
			bottomLayout = ui.createFrameLayout(mainLayout, 0 , ui.SOURCE_IMAGE_WIDTH,
					bottomLayoutHeight, Gravity.BOTTOM, 0, 0, 0, 0);
			otherLayout = ui.createFrameLayout(mainLayout, 0 , ui.SOURCE_IMAGE_WIDTH,
					ui.SOURCE_IMAGE_HEIGHT, Gravity.CENTER, 0, 0, 0, 0);
			otherLayout.setBackgroundColor(Color.TRANSPARENT);

			//recording time
			fl_record_time =ui.createFrameLayout(mainLayout,0,90,90, Gravity.RIGHT|Gravity.TOP, 0, 50, 20 , 0);
			ui.createImageView(fl_record_time,0,R.drawable.recording, 0, 0, 0, 0, Gravity.CENTER, 0, 0, 0, 0, null);
			
			BitmapFactory.Options optsAutoRecord = ui.getImageWH(R.drawable.auto_record_btn1, false);
			
			// The toggle's frame is sized from the auto_record_btn1 bitmap bounds, read without
			// decoding the image.
			frameAutoRecord = ui.createFrameLayout(topLayout, 0 , optsAutoRecord.outWidth, optsAutoRecord.outHeight, 
					Gravity.CENTER_VERTICAL|Gravity.LEFT, 40, 0, 0, 0);
			tbAutoRecord= ui.createToggleButton(frameAutoRecord, 0, R.drawable.toggle_selector, optsAutoRecord.outWidth,
					optsAutoRecord.outHeight, "", "", 0.0f, Gravity.CENTER, 0, 0, 0, 0, new CompoundButton.OnCheckedChangeListener() {						
						@Override
						public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
							if(my.auto_rec != null){								
								// Device value "0" means on; a setting is sent only when the
								// switch differs from it, so setChecked inside setAutoRec does not
								// echo back.
								boolean currentValue = my.auto_rec.equals("0");
								if(currentValue != isChecked){
									my.client.setSetting(25,"AutoRec", MyUnity.VALUE_AUTO_REC[(isChecked) ? 0 : 1]);
								}
							}
						}
					});

			mv = new MjpegView(this);
			// Preview fills the screen width and the scaled middle band, e.g. 1390 units at scaleH
			// 0.5 give 695 pixels.
			mv.setDisplayInit(mjpegInitX,mjpegInitY,ui.screenWidth, (int)(middleLayoutHeight * ui.scaleH) );
			mv.setDisplayMode(MjpegView.SIZE_BEST_FIT);

			//works around an error displaying the first bitmap
			Bitmap bm = ui.readBitmapForWR(R.drawable.preview);
			// Both dimensions use scaleW so the placeholder keeps its aspect ratio.
			bm = Bitmap.createScaledBitmap(bm, (int)(bm.getWidth()*ui.scaleW), (int)(bm.getHeight()*ui.scaleW), true);
			mv.setRefreshBitmap(bm, (int)(120.0*ui.scaleH));
			mv.setBackgroundBitmap(ui.readBitmapForWR(R.drawable.record_bg_middle));
						
			// Routes the timeout through the handler so recovery runs in order with the other UI
			// messages.
			mv.setTimeoutInterface(new MjpegView.TimeoutInterface(){
				@Override
				public void timeout() {
					handler.sendEmptyMessage(handler_MJpegTimeout);
				}				
			});
			
			iv_record_text = ui.createImageView(middleLayout, 0, R.drawable.record_nocam, 0, 0, 0, 0, Gravity.CENTER, 0, 0, 0, 0, null);
			
			BitmapFactory.Options opts = ui.getImageWH(R.drawable.preview, false);
			
			// Shared by the refresh icon, the larger refresh area, connectStatus and onResume:
			// shows the progress dialog and reopens the client, first setting mode 6 when not
			// recording.
			View.OnClickListener onClickListener = new View.OnClickListener() {
				@Override
				public void onClick(View v) { myHttpClientCallback.callback.SendDialog(true);
					if (isRecord) {
						SystemClock.sleep(200);
						my.client.open(context);
					} else {
						my.currentMode = 6;
						SystemClock.sleep(200); my.client.open(context);
					}
				}
			};
			iv_refresh = ui.createImageView(middleLayout, 1, R.drawable.preview, 0, 0, 0, 0, Gravity.RIGHT|Gravity.TOP, 0, 0, 0, 0, onClickListener);
			
			fl_refresh = ui.createFrameLayout(0);
			fl_refresh.setOnClickListener(onClickListener);
			// Enlarged touch target: preview size plus 150 units on each axis, e.g. 100 by 100
			// becomes 250 times scaleW, placed 425 units times scaleH from the top.
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int)((opts.outWidth+150)*ui.scaleW), (int)((opts.outHeight+150)*ui.scaleW));
			params.gravity = Gravity.RIGHT|Gravity.TOP;
			params.topMargin  = (int) ((topLayoutHeight+230)*ui.scaleH);
			// Added to the content view rather than a band, so it sits above all the layouts.
			addContentView(fl_refresh, params);
			
			// play back button
			iv_playback = ui.createImageView(bottomLayout, 0, R.drawable.resolution_btn_play, R.drawable.resolution_btn_play2, 0, 0, 0, Gravity.LEFT|Gravity.BOTTOM, 60, 0, 0, 60, new View.OnClickListener() {
				@Override public void onClick(View v) { if (!isRecord) { MyUnity.changeUi(activity, context, A3_PlaybackModeActivity.class , MyUnity.EFFECTS.ACTIVITY_EFFECTS_NEXT); my.currentMode = 4; } }
			});
			// play back disable button
			iv_playback2 = ui.createImageView(bottomLayout, 0, R.drawable.resolution_btn_play, R.drawable.resolution_btn_play2, 0, 0, 0, Gravity.CENTER_HORIZONTAL|Gravity.BOTTOM, 0, 0, 0, 60, new View.OnClickListener() {
				@Override public void onClick(View v) { if (!isRecord) { MyUnity.changeUi(activity, context, A3_PlaybackModeActivity.class , MyUnity.EFFECTS.ACTIVITY_EFFECTS_NEXT); my.currentMode = 4; } }
			});
			
			iv_playback2.setVisibility(View.GONE);
			
			opts = ui.getImageWH(R.drawable.record_rec1, false);
			
			// record button
			iv_record = ui.createImageView(bottomLayout, 0, R.drawable.record_rec1, R.drawable.record_rec2, 0, 0, 1, Gravity.CENTER_HORIZONTAL|Gravity.BOTTOM, 0, 0, 0, 60, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// In mode 2 the click sends a Video setting instead of toggling; otherwise it
					// stops locally or asks to record, and isRecord only turns true when
					// setRecordStatus reports it.
					if (my.currentResMode == 2) { my.client.setSetting(11, "Video", MyUnity.VALUES_RES[2]); }
					else {
					if(isRecord) { my.currentMode = 2; isRecord = false; my.client.sendPreviewMode(true); handler.sendEmptyMessage(handler_RecordStopStatus); }else{my.client.sendRecordMode(true); }}
				}
			});
			// mode change button
			iv_cameraMode = ui.createImageView(bottomLayout, 0, R.drawable.resolution_btn_set, R.drawable.resolution_btn_set2, 0, 0, 0, Gravity.CENTER_HORIZONTAL|Gravity.BOTTOM, 0, 0, -(opts.outWidth+100), 60, new View.OnClickListener() {
				@Override 
				public void onClick(View v) { 
					// Mode change is refused during recording with a modal warning.
					if (isRecord) {
						new AlertDialog.Builder(context).setTitle(context.getString(R.string.warning))
							.setMessage(context.getString(R.string.pls_stop_record))
							.setCancelable(false).setNeutralButton(
								context.getString(R.string.ok), null).show();
					}
					else {
						myHttpClientCallback.callback.SendDialog(true); myHttpClientCallback.callback.changeMode(3, 5); }
					}
				});
			opts = ui.getImageWH(R.drawable.battery_box, false);
			// Battery and storage boxes; changeUI hides both in each branch, and storage is laid
			// out 30 units left of battery.
			batteryLayout = ui.createFrameLayout(bottomLayout, 0 , opts.outWidth, opts.outHeight, Gravity.RIGHT|Gravity.BOTTOM, 0, 0, 150, 50);
			opts = ui.getImageWH(R.drawable.sdcard_sd, false);
			spaceLayout = ui.createFrameLayout(bottomLayout, 0 , opts.outWidth, opts.outHeight, Gravity.RIGHT|Gravity.BOTTOM, 0, 0, 220, 50);
			ui.relativeView(spaceLayout, batteryLayout, 0, 0, 30, 0);

			// Initial record state comes from the mode value saved by the previous screen.
			isRecord = (my.currentMode == 2);
			myHttpClientCallback = new MyHttpClientCallback(this, this, my);
			myHttpClientCallback.SetPreviewFunc(new MyHttpClientCallback.SetPreview(){
				@Override
				public void setRecordStatus(boolean isRecord){
					A2_PreviewAndRecordModeActivity.this.isRecord = isRecord;
					changeUI();
					
					//start record count time
					if(isRecord){
						// A resumed recording keeps counting from the earlier elapsed time by
						// backdating the start.
						start_time = System.currentTimeMillis() - diff_time;
					}else{
						// On stop, clears the start time through the handler and asks the client
						// for its current mode.
						handler.sendEmptyMessage(handler_RecordStopStatus);
						my.client.getCurrentMode(false);
					}
					recordTimerStart = false;
				}				
				@Override
				public void setRecordStopStatus(){
					handler.sendEmptyMessage(handler_RecordStopStatus);
				}
				
				@Override
				public void setRecordTimerStart(){
					recordTimerStart = true;
				}
				
				@Override
				public void setRecordEnable(boolean enable){
					handler.sendMessage(Message.obtain(handler, handler_RecordEnable, (enable) ? 1:0, 0));
				}

				//refresh all ui
				@Override
				public void refresh(int currentMode){
					// Updates isRecord before posting, so the handler's changeUI sees the new
					// state.
					A2_PreviewAndRecordModeActivity.this.isRecord = (currentMode == 2);
					handler.sendEmptyMessage(handler_refresh);
				}

				@Override
				public void setRecModeAndTimer(int res, int timer) {
					// The resolution is stored at once; res and timer travel in arg1 and arg2, and
					// the handler closes any open popup before changeUI.
					my.currentResMode = res;	//set mode title
					handler.sendMessage(handler.obtainMessage( handler_setCamModeUi, res, timer ));
				}
				@Override
				public void setCardFree(int value){ }
				@Override public void setCardStatus(boolean isOk){ }
				@Override public void connectStatus(){
					// A connection change reuses the refresh click path.
					fl_refresh.performClick();
				}
				@Override
				public void setAutoRec(String auto_rec) {	
					// A null value means the setting is unavailable: the switch is forced on,
					// disabled and hidden.
					if(auto_rec == null){
						tbAutoRecord.setChecked(true);
						tbAutoRecord.setEnabled(false);
						tbAutoRecord.setVisibility(View.GONE);
					}else{						
						if(!tbAutoRecord.isShown())
							tbAutoRecord.setVisibility(View.VISIBLE);
						tbAutoRecord.setChecked(auto_rec.equals("0"));
					}
				}
			});
			// The callback is installed on the client only after every view exists, since
			// callbacks touch these views.
			myHttpClientCallback.setBatteryObject(batteryLayout);
			my.client.setCallback(myHttpClientCallback.callback);
	
			// Initial layout comes before the sensor listener, which reads mv.top and the overlay
			// layout params.
			changeUI();
			createSensor();
		}
	}	
	/**
	 * Connected shows the controls; otherwise mv is detached and the disconnect background and
	 * no-camera image appear. Both branches post handler_RecordStatus to finish.
	 */
	private void changeUI(){
		//enable connection
		if(!my.noNetwork && my.connected ){
			mainLayout.setBackgroundDrawable(ui.readBitmapDrawableForWR(R.drawable.resolution_bg) );
			fl_refresh.setVisibility(View.VISIBLE);
			iv_record_text.setVisibility(View.GONE);
			iv_playback.setVisibility(View.VISIBLE);
			iv_playback2.setVisibility(View.GONE);
			iv_cameraMode.setVisibility(View.VISIBLE);
			iv_record.setVisibility(View.VISIBLE);
			if(my.auto_rec != null) tbAutoRecord.setVisibility(View.VISIBLE);
			
			batteryLayout.setVisibility(View.GONE);
			spaceLayout.setVisibility(View.GONE);
			
			if (isRecord) { fl_record_time.setVisibility(View.VISIBLE);}
		}else{
			// Detaching clears the flag so a later connection attaches a fresh stream.
			if(setMjpegSource){
				middleLayout.removeView(mv);
				setMjpegSource = false;
			}
			mainLayout.setBackgroundDrawable(ui.readBitmapDrawableForWR(R.drawable.disconnect_bg) );
			iv_refresh.setVisibility(View.VISIBLE);
			iv_refresh.setEnabled(true);
			iv_record_text.setBackgroundDrawable(ui.readBitmapDrawableForWR(R.drawable.record_nocam));
			iv_record_text.setVisibility(View.VISIBLE);
			
			iv_cameraMode.setVisibility(View.GONE);
			iv_playback.setVisibility(View.GONE);
			iv_playback2.setVisibility(View.VISIBLE);
			iv_record.setVisibility(View.GONE);
			tbAutoRecord.setVisibility(View.GONE);
			fl_refresh.setVisibility(View.GONE);
			fl_record_time.setVisibility(View.GONE);
			batteryLayout.setVisibility(View.GONE);
			spaceLayout.setVisibility(View.GONE);
		}
		handler.sendEmptyMessage(handler_RecordStatus);
	}
	
	/**
	 * Empties and drops the popup content and nulls the button fields, so the next show rebuilds
	 * them.
	 */
	private void clearModeView(){
		if(modeLayout != null){
			modeLayout.removeAllViewsInLayout();
			res1080p = null;
			res720p  = null;
			resPicture = null;
			otherLayout.removeView(modeLayout);
			modeLayout = null;
		}
	}
	private Drawable getModeSmallIcon(int no){
		return ui.readBitmapDrawableForWR(CAMERA_MODE_SMALL_ICON[no]);
	}
	private Drawable getModeSmallLightIcon(int no){
		return ui.readBitmapDrawableForWR(CAMERA_MODE_SMALL_LIGHT_ICON[no]);		
	}
	/**
	 * Show builds the popup on first use, disables the button for the current mode and fades in
	 * over 500 ms; hide fades out, then dismisses and clears on the handler.
	 */
	private void cam_mode_popupWin(boolean isShow){	//true: show;  false: hide
		//boolean value is true : animation is shared by all of its children
		AnimationSet animation_alpha = new AnimationSet(true);
		if(isShow){
			if( modeLayout == null ){
				BitmapFactory.Options opts = ui.getImageWH(CAMERA_MODE_SMALL_ICON[1], false);
				int width = opts.outWidth + 20;
				int interval = 50;
				// Four icons stacked with three gaps, e.g. icons 100 high give 400 + 150 = 550.
				int layoutHeight = opts.outHeight*4+ 3*interval;

				modeLayout = ui.createFrameLayout(0);
				
				modePopupWindow = ui.createPopupWindow(otherLayout, width
						, layoutHeight, modeLayout);
				modePopupWindow.setBackgroundDrawable(ui.readBitmapDrawableForWR(R.drawable.transparent));
				// Dismissed at once so it appears only through showAtLocation below.
				modePopupWindow.dismiss();
				
				View.OnClickListener onclick = new View.OnClickListener(){
					@Override
					public void onClick(View v){
				             // Highlights the chosen button and resets the others; 1080 and 720
				             // restart the stream in the new mode, while picture only records the
				             // choice and closes the popup.
				             if(v == res1080p){
				                 res1080p.setBackgroundDrawable(getModeSmallLightIcon(0));
				            	 res720p.setBackgroundDrawable(getModeSmallIcon(1));
				            	 resPicture.setBackgroundDrawable(getModeSmallIcon(2));
				                 setResMode(0);
				             }
				            else if(v == res720p){
					             res1080p.setBackgroundDrawable(getModeSmallIcon(0));
					             res720p.setBackgroundDrawable(getModeSmallLightIcon(1));
					             resPicture.setBackgroundDrawable(getModeSmallIcon(2));
				            	 setResMode(1);
				             }
				            else if(v == resPicture){
					             res1080p.setBackgroundDrawable(getModeSmallIcon(0));
					             res720p.setBackgroundDrawable(getModeSmallIcon(1));
					             resPicture.setBackgroundDrawable(getModeSmallLightIcon(2));
				            	 my.currentResMode = 2;
				            	 iv_cameraMode.setBackgroundDrawable(d_cameraMode[2]);
					             cam_mode_popupWin(false);	//close popup window
				             }				             
						}
				};				

				// The normal image is the lit icon for the current mode, and the second drawable
				// is the opposite variant.
				res1080p = ui.createImageView(modeLayout, 0, (my.currentResMode==0) ? CAMERA_MODE_SMALL_LIGHT_ICON[0] : CAMERA_MODE_SMALL_ICON[0]
					, (my.currentResMode==0) ? CAMERA_MODE_SMALL_ICON[0] : CAMERA_MODE_SMALL_LIGHT_ICON[0], 0 , 0, 0, Gravity.CENTER_HORIZONTAL|Gravity.BOTTOM, 0, 0, 0, 0, onclick );
				res720p = ui.createImageView(modeLayout, 0, (my.currentResMode==1) ? CAMERA_MODE_SMALL_LIGHT_ICON[1] : CAMERA_MODE_SMALL_ICON[1]
					, (my.currentResMode==1) ? CAMERA_MODE_SMALL_ICON[1] : CAMERA_MODE_SMALL_LIGHT_ICON[1], 0, 0, 0, Gravity.CENTER_HORIZONTAL|Gravity.BOTTOM, 0, 0, 0, 0, onclick );
				resPicture = ui.createImageView(modeLayout, 0, (my.currentResMode==2) ? CAMERA_MODE_SMALL_LIGHT_ICON[2] : CAMERA_MODE_SMALL_ICON[2]
					, (my.currentResMode==2) ? CAMERA_MODE_SMALL_ICON[2] : CAMERA_MODE_SMALL_LIGHT_ICON[2], 0, 0, 0, Gravity.CENTER_HORIZONTAL|Gravity.BOTTOM, 0, 0, 0, 0, onclick);
				
				// Stacks the picture button above 720 and 720 above 1080, each separated by
				// interval.
				ui.relativeView(resPicture, res720p, 0 , interval, 0, 0);
				ui.relativeView(res720p, res1080p, 0 , interval, 0, 0);				
			}
			// The button for the active mode is disabled so it cannot be picked again.
			res1080p.setEnabled(my.currentResMode != 0);
			res720p.setEnabled(my.currentResMode != 1);
			resPicture.setEnabled(my.currentResMode != 2);

			AlphaAnimation alpha = new AlphaAnimation(0.0f, 1.0f);
			alpha.setDuration(500);
			animation_alpha.reset();
			animation_alpha.addAnimation(alpha);
			animation_alpha.setAnimationListener(new Animation.AnimationListener() {
				// Makes the buttons visible as the fade starts, since hiding left them GONE.
				@Override   public void onAnimationStart(Animation arg0) {
					res1080p.setVisibility(View.VISIBLE);
					res720p.setVisibility(View.VISIBLE);
					resPicture.setVisibility(View.VISIBLE);
				}
				@Override	public void onAnimationRepeat(Animation arg0) { }
				@Override	public void onAnimationEnd(Animation arg0) { modeLayout.clearAnimation(); }
			});
			modePopupWindow.showAtLocation(otherLayout, Gravity.BOTTOM|Gravity.RIGHT, (int)(50.0*ui.scaleW), (int)(400.0*ui.scaleH) );
			modeLayout.startAnimation(animation_alpha);
		}else{				
			AlphaAnimation alpha = new AlphaAnimation(1.0f, 0.0f);	
			alpha.setDuration(500);

			animation_alpha.reset();
			animation_alpha.addAnimation(alpha);			
			animation_alpha.setAnimationListener(new Animation.AnimationListener() {
				// Runs the teardown only after this fade has actually started, and only once per
				// run.
				boolean run_f = false;
				@Override	public void onAnimationStart(Animation arg0) { run_f = true; }
				@Override	public void onAnimationRepeat(Animation arg0) { }
				@Override	public void onAnimationEnd(Animation arg0) {
					if(run_f){
						run_f = false;					
						// Posted so dismissing and clearing views happens after the animation
						// callback returns.
						handler.post(new Runnable(){
							@Override
							public void run(){
								res1080p.setVisibility(View.GONE);
								res720p.setVisibility(View.GONE);
								resPicture.setVisibility(View.GONE);
								modeLayout.clearAnimation();
								modePopupWindow.dismiss();
								clearModeView();
							}
						});	
					}
				}
			});
			modeLayout.startAnimation(animation_alpha);
		}
		modeLayout.invalidate();		//refresh the modeLayout
	}
	private void setResMode(int mode){
		// Stops the current stream and waits 200 ms before asking the camera for the new
		// resolution.
		mv.stopPlayback();
		try { Thread.sleep(200); } catch (InterruptedException e) { e.printStackTrace(); }
		my.client.sendResMode(mode);
	}
	
	private void createSensor() {
		// Picks which accelerometer axis counts as tilt: x when defaultRotation is 0, y otherwise.
		final boolean isPhone = defaultRotation == 0;
		sm = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		sm.registerListener(sensorListener = new SensorEventListener() {		
				int degrees;
				float[] values;
				float ax,ay;
				@Override
				public void onSensorChanged(SensorEvent event) {
					if (Sensor.TYPE_ACCELEROMETER == event.sensor.getType()) {						
						values = event.values;
						ax = values[0]; ay = values[1];
						if (isPhone) { //phone  
							// The ±4 m/s² thresholds give three states, e.g. ax = -6 gives 270, ax
							// = 5 gives 90, ax = 1 gives 0.
							if (ax < -4) { degrees = 270; } else if (ax > 4) { degrees = 90; } else {degrees = 0;}
						}else {	//camera   
							if ( Math.abs(ay) >4 ) {
								if ( ay > 0) { degrees = 90; } else { degrees = 270; }
							}else{	degrees = 0;}							
						}
						// Relayout happens only when the rotation or the preview's top offset
						// changed, not on every sensor event.
						if(orig_degrees != degrees || orig_top != mv.top){
							orig_degrees = degrees;
							orig_top = mv.top;
							mv.setRotation(degrees);
							// Skipped without a network or while mv.top is negative.
							if(!my.noNetwork && orig_top >=0){
								if(isRecord){
									FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) fl_record_time.getLayoutParams();
									FrameLayout.LayoutParams params_new = new FrameLayout.LayoutParams(params.width, params.height);
									// The 60 to 120 and 240 to 300 ranges contain the 90 and 270
									// values chosen above; other values keep the upright top-right
									// layout.
									if(degrees >= 60 && degrees <= 120 ){
										params_new.bottomMargin = (int)( 330.0*ui.scaleH);
										params_new.rightMargin  = (int)(ui.scaleW*20.0);
										params_new.gravity=Gravity.RIGHT|Gravity.BOTTOM;
									}else	if(degrees >= 240 && degrees <= 300 ){
										params_new.topMargin = (int)( 195.0*ui.scaleH);
										params_new.leftMargin  = (int)(ui.scaleW*20.0);
										params_new.gravity=Gravity.LEFT|Gravity.TOP;
									}else{
										params_new.rightMargin  = (int)(ui.scaleW*20.0);
										params_new.topMargin = (int)(50.0*ui.scaleH);
										params_new.gravity=Gravity.RIGHT|Gravity.TOP;
									}
									fl_record_time .setLayoutParams(params_new);
								}else{
									// When not recording, the refresh area follows the picture,
									// using mv.top as its edge margin.
									FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) fl_refresh.getLayoutParams();
									FrameLayout.LayoutParams params_new = new FrameLayout.LayoutParams(params.width, params.height);
									if(degrees >= 60 && degrees <= 120 ){
										params_new.bottomMargin = (int)( (bottomLayoutHeight)*ui.scaleH);
										params_new.rightMargin  = mv.top;
										params_new.gravity=Gravity.RIGHT|Gravity.BOTTOM;
									}else	if(degrees >= 240 && degrees <= 300 ){
										params_new.topMargin = (int)( topLayoutHeight*ui.scaleH);
										params_new.leftMargin  = mv.top;
										params_new.gravity=Gravity.LEFT|Gravity.TOP;
									}else{
										params_new.rightMargin  = 0;
										// Upright case, e.g. topLayoutHeight 195 at scaleH 0.5
										// gives 97, plus mv.top 40, gives 137 pixels.
										params_new.topMargin = (int)(topLayoutHeight*ui.scaleH) + mv.top;
										params_new.gravity=Gravity.RIGHT|Gravity.TOP;
									}		
									fl_refresh.setLayoutParams(params_new);
								}
							}
						}
					}
				}
				@Override public void onAccuracyChanged(Sensor sensor, int accuracy) { }
		}, sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),SensorManager.SENSOR_DELAY_UI);
	}
		
	@Override
	protected void onStart() {
		System.out.println("A2 onStart");
		super.onStart();
	}
	@Override
	protected void onRestart() {
		System.out.println("A2 onRestart");		
		super.onRestart();
	}
	@Override
	protected void onResume() {
		System.out.println("A2 onResume isPause="+isPause);
		
		// When the IoT controller check passes, the screen moves on to the remote settings screen.
		if(my.checkIOTController(true)){
			MyUnity.changeUi(activity, context, A4_3_RemoteSettingActivity.class , MyUnity.EFFECTS.ACTIVITY_EFFECTS_NEXT);
		}
		// Consumed once: with a live client and callback the refresh click reconnects; otherwise
		// the user goes back to login.
		if(isPause){
			isPause = false;
			if(my != null && my.client != null && myHttpClientCallback != null){
				Log.e(TAG, "resume refresh");
				fl_refresh.performClick();
			}else{
				MyUnity.changeUi(activity, context, A1_LoginActivity.class , MyUnity.EFFECTS.ACTIVITY_EFFECTS_BACK);
				my.currentMode = 0;
			}
		}
		// Requests the auto-record default on each resume, using request code 24.
		if(my.client != null)
			my.client.getSettings(24, "Camera.Menu.DefaultValue.AutoRec");
		super.onResume();
	}
	@Override
	protected void onStop(){
		System.out.println("A2 onStop");
		// Marks a pending reconnect, then detaches the stream so the next status update attaches a
		// new one.
		isPause = true;
		super.onStop();
		if( mv !=null ){
			mv.stopPlayback();
			middleLayout.removeView(mv);
			setMjpegSource = false;
		}
		if(modePopupWindow != null && modePopupWindow.isShowing())
			modePopupWindow.dismiss();
	}
	@Override
	protected void onPause(){
		System.out.println("A2 onPause");
		super.onPause();
	}
	@Override
	protected void onDestroy(){
		System.out.println("A2 onDestroy");
		// Releases the active client callback before unregistering the tilt listener.
		if(myHttpClientCallback != null && myHttpClientCallback.callback != null ) myHttpClientCallback.callback.onDestroy();
		else if(myClientCallback != null && myClientCallback.callback != null) myClientCallback.callback.onDestroy();
		// The tilt listener, registered in onCreate, goes with the screen.
		if(sm != null) sm.unregisterListener(sensorListener);
		
		super.onDestroy();
	}
}
