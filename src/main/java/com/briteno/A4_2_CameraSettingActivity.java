/*
 * Builds a camera settings screen with an eight-tile grid, a volume slider and a G-sensor slider,
 * all inside a scroll view whose scroll position decides which of the up and down arrows is shown.
 * The grid tiles cover video resolution, SD card space, battery, firmware and app version, time
 * sync and SD format. Taps and slider changes send setting requests through my.client. Results
 * come back through a MyHttpClientCallback whose SetSettings methods either update the card and
 * battery tiles directly or post a message to the handler, which moves the sliders. onCreate
 * registers that callback, and onResume then asks for battery, card and G-sensor status each time
 * the page comes to the front.
 */
package com.briteno;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.briteno.tool.MyClientCallback;
import com.briteno.tool.MyHttpClientCallback;
import com.briteno.tool.MyUnity;
import com.briteno.tool.MyWifiInfo;
import com.briteno.tool.ScrollViewExt;
import com.briteno.tool.ScrollViewListener;
import com.briteno.tool.VolumeInfo;

import java.text.SimpleDateFormat;
import java.util.Date;

import nusoft.lib.MyBaseAdapter;
import nusoft.lib.Nusoft_UI;
import nusoft.lib.Unity;

/**
 * 
 * Camera Setting Page<br>
 * Class Name: A4_2_CameraSettingActivity
 *
 */
public class A4_2_CameraSettingActivity extends KeyEventActivity implements ScrollViewListener {
	private static final String TAG = A4_2_CameraSettingActivity.class.getSimpleName();
    private static final boolean isDebug = false;
    
	/**
	 * Grid positions 0 to 7, used both as switch cases and as indexes into SETTING_ICON1 and
	 * SETTING_ICON2, which each hold eight entries, so positions and icons must stay aligned.
	 */
	private static final int RES_1080P = 0;
	private static final int RES_720P = 1;
	private static final int SDCARD = 2;
	private static final int BATTERY = 3;
	private static final int FIRMWARE = 4;
	private static final int APP_VER = 5;
	private static final int SYNC_TIME = 6;
	private static final int FORMAT = 7;
	
	/**
	 * Message codes for handler; code 0 is kept for the generic alert, so these start at 1.
	 */
	private static final int SET_VOLUME = 1;
	private static final int SET_G_SENSOR = 2;
	
	/**
	 * For the two resolution tiles, myView_setting shows the entry from this array when that
	 * resolution is selected and the SETTING_ICON2 entry when it is not; every other position
	 * always uses this array.
	 */
	private static final int SETTING_ICON1[] = {//normal
		R.drawable.c_setting_1080p1, R.drawable.c_setting_720p1,
		R.drawable.c_setting_btnbg, R.drawable.c_setting_btnbg, R.drawable.c_setting_btnbg, R.drawable.c_setting_btnbg,
		R.drawable.c_setting_time, R.drawable.c_setting_sdcard1};
	private static final int SETTING_ICON2[] = {//click
		R.drawable.c_setting_1080p2, R.drawable.c_setting_720p2,
		R.drawable.c_setting_btnbg, R.drawable.c_setting_btnbg, R.drawable.c_setting_btnbg, R.drawable.c_setting_btnbg,
		R.drawable.c_setting_time, R.drawable.c_setting_sdcard1};

	/**
	 * Holds RES_1080P or RES_720P. It stays 0 (RES_1080P) when my.cameraSettings is null at
	 * creation.
	 */
	private int resolution;
	
	private FrameLayout mainLayout, appVerLayout, sdcardLayout, batteryLayout, firmwareLayout;
	private FrameLayout volumeLayout, gSensorLayout;
	private LinearLayout middleLayout;
	private ScrollViewExt sv_middle;
	private ImageView iv_sdcard_inner, iv_battery_inner;
	private TextView tv_sdcard, tv_battery, tv_firmware, tv_app_ver;
	private ImageView iv_up, iv_down;
	
	private MyHttpClientCallback myHttpClientCallback;
	private MyClientCallback myClientCallback;
	private SettingListAdapter settingListAdapter;
	private ProgressDialog progressDialog;
	private SeekBar sb_volume, sb_gSensor;

	/**
	 * topLayoutHeight offsets the scroll view and the up arrow. The card and battery inner sizes
	 * are the full bar heights that setCardFree and setBatteryStatus scale by a percentage.
	 */
	private int topLayoutHeight = 185;
	private int middleLayoutHeight = 1370;
	private int topMargin = 60;
	private int leftMargin = 60;
	private int cardInnerWidth = 115, cardInnerHeight = 140;
	private float cardScale = 1.3f;
	private int batteryInnerWidth = 80, batteryInnerHeight = 150;
	private float batteryScale = 0.85f;
	
	/**
	 * Written by setVolume and read by handler on SET_VOLUME; it starts non-null so the handler's
	 * null check passes before any reply arrives.
	 */
	private VolumeInfo volumeInfo = new VolumeInfo();
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		Nusoft_UI.setFullScreen(this, Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main);
		
		// Without a client nothing on this page can work, so it goes back to the login screen and
		// skips building the layout.
		if(my == null || my.client == null){
			MyUnity.changeUi(activity, context, A1_LoginActivity.class, MyUnity.EFFECTS.ACTIVITY_EFFECTS_BACK);
			my.currentMode = 0;
			
			return;
		}
		
		my.currentMode = 5;
		
		if(my != null && !my.noNetwork && my.connected && my.client != null){
			// Asks for the current volume values so that setVolume can fill the volume slider once
			// the reply arrives.
			my.client.getSettings(16, "Audio.Input.Volume&property=Camera.Menu.CurrentValue.Audio");
		}
		
		if(my.cameraSettings != null)
			resolution = my.cameraSettings.getVideoRes();

		mainLayout = ui.getFrameLayoutFromID(R.id.mainlayout, R.drawable.setup_bg);

		// Scroll area height is SOURCE_IMAGE_HEIGHT - 185 - 300, and its top margin is 185 + 150 =
		// 335, leaving room for the back button and up arrow above it.
		sv_middle = ui.createScrollViewExt(mainLayout, 0, ui.SOURCE_IMAGE_WIDTH, ui.SOURCE_IMAGE_HEIGHT - topLayoutHeight - 300, 
				Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, topLayoutHeight + 150, 0, 0);
		sv_middle.setScrollViewListener(this);
		middleLayout = ui.createLinearLayoutForSV(sv_middle);
		
		//create page back button
		ui.createImageView(mainLayout, 1, R.drawable.top_back1, R.drawable.top_back2, 0, 0, 
				1, Gravity.LEFT | Gravity.TOP, 20, 0, 0, 0, 
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						my.currentMode = 0;
						MyUnity.changeUi(activity, context, A4_SettingModeActivity.class, MyUnity.EFFECTS.ACTIVITY_EFFECTS_BACK);
						my.currentMode = 3;
					}
				});
		
		settingListAdapter = new SettingListAdapter();
		GridView list = ui.createGridView(middleLayout, 2, 900, 1200, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 
				0, 0, 0, 0, 
				new AdapterView.OnItemClickListener() {
					@Override
					@SuppressLint("SimpleDateFormat")
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						// SDCARD, BATTERY, FIRMWARE and APP_VER have no case here, so tapping them
						// does nothing; those tiles only display values.
						switch(position){
						case RES_1080P:
							// A request is sent only when the resolution actually changes.
							// notifyDataSetChanged reruns myView_setting so the two tiles swap
							// icons.
							if(resolution != RES_1080P){
								resolution = RES_1080P;
								settingListAdapter.notifyDataSetChanged();
								if(my.client != null)
									my.client.sendResMode(RES_1080P);
							}
							break;
						case RES_720P:
							if(resolution != RES_720P){
								resolution = RES_720P;
								settingListAdapter.notifyDataSetChanged();
								if(my.client != null)
									my.client.sendResMode(RES_720P);
							}
							break;
						case SYNC_TIME:
							// SendDialog(true) is called before the time request; onPause calls
							// SendDialog(false).
							myHttpClientCallback.callback.SendDialog(true);
							// Fields are joined by '$': a four-digit year, then two-digit month,
							// day, 24-hour hour, minute and second taken from the local clock.
							SimpleDateFormat sdf = new SimpleDateFormat("yyyy$MM$dd$HH$mm$ss");
							my.client.setSetting(15, "TimeSettings", sdf.format(new Date()));
							
							break;
						case FORMAT:
							Unity.createAlertDialog(context, 
									getString(R.string.warning), getString(R.string.format_warning), null, getString(R.string.ok), getString(R.string.cancel), null, 
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											// The spinner cannot be cancelled, so it stays up
											// until formatStatus dismisses it or the activity is
											// destroyed.
											progressDialog.show();
											my.client.setSetting(21, "FORMATSD", "format");
										}
									}, 
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											dialog.dismiss();
										}
									});
							break;
						}
					}
				});
		list.setAdapter(settingListAdapter);

		volumeLayout = ui.createFrameLayout(middleLayout, 0, ui.SOURCE_IMAGE_WIDTH, 200, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 
				0, 20, 0, 0);

		gSensorLayout = ui.createFrameLayout(middleLayout, 0, ui.SOURCE_IMAGE_WIDTH, 200, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 
				0, 50, 0, 50);
		
		// The minus icon's size sets all four plus/minus touch areas, each 100 units wider and
		// taller than the icon.
		BitmapFactory.Options opts = ui.getImageWH(R.drawable.c_setting_bar_minus, false);
		FrameLayout fl_minus = ui.createFrameLayout(volumeLayout, 0, opts.outWidth + 100, opts.outHeight + 100, 
				Gravity.LEFT | Gravity.CENTER_VERTICAL, 20, 0, 0, 0);
		// Steps the slider by one on ACTION_DOWN; SeekBar clamps setProgress to 0..max, so
		// pressing minus at 0 leaves it at 0. Returning false leaves the event unconsumed.
		fl_minus.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN)
					sb_volume.setProgress(sb_volume.getProgress() - 1);
				return false;
			}
		});
		ui.createImageView(fl_minus, 0, R.drawable.c_setting_bar_minus, 0, 0,  
				0, 0, Gravity.CENTER, 0, 0, 0, 0,
				null);

		FrameLayout fl_volume = ui.createFrameLayout(volumeLayout, 0, 
				ui.SOURCE_IMAGE_WIDTH - 450, 70, Gravity.CENTER, 0, 0, 0, 0);
		fl_volume.setBackgroundDrawable(ui.readBitmapDrawableForWR(R.drawable.c_setting_bar));
		
		// The seek bar is inflated without attaching, then added centred in volumeLayout at the
		// same width as the bar background fl_volume, so the thumb runs along that image.
		FrameLayout fl_seekbar = (FrameLayout)(activity.getLayoutInflater().inflate(R.layout.my_seekbar, mainLayout, false));
		FrameLayout.LayoutParams params_seekbar = new FrameLayout.LayoutParams((int)((ui.SOURCE_IMAGE_WIDTH - 450) * ui.scaleW), 
				(int)(120.0 * ui.scaleH), Gravity.CENTER);
		volumeLayout.addView(fl_seekbar, params_seekbar);

		sb_volume = fl_seekbar.findViewById(R.id.seekBar);
		// Starting range 0..10; SET_VOLUME later replaces it with the camera's reported maximum.
		sb_volume.setMax(10);
		sb_volume.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			// Caches the last progress because onStopTrackingTouch gets no value; a drag is sent
			// once, when the finger lifts.
			private int progress;
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				my.client.setSetting(17, "Audio.Input.Volume.Value", String.valueOf(progress));

			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				this.progress = progress;
				// Changes not made by a finger drag arrive with fromUser false and are sent at
				// once. This includes the plus/minus taps and the handler's update from a volume
				// reply.
				if(!fromUser){
					my.client.setSetting(17, "Audio.Input.Volume.Value", String.valueOf(progress));
				}
			}
		});
		
		FrameLayout fl_plus = ui.createFrameLayout(volumeLayout, 0, opts.outWidth + 100, opts.outHeight + 100, 
				Gravity.RIGHT | Gravity.CENTER_VERTICAL, 0, 0, 20, 0);
		fl_plus.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN)
					sb_volume.setProgress(sb_volume.getProgress() + 1);
				return false;
			}
		});
		
		ui.createImageView(fl_plus, 0, R.drawable.c_setting_bar_plus, 0, 0,  
				0, 0, Gravity.CENTER, 0, 0, 0, 0, 
				null);

		FrameLayout fl_gSensorMinus = ui.createFrameLayout(gSensorLayout, 0, opts.outWidth + 100, opts.outHeight + 100, 
				Gravity.LEFT | Gravity.CENTER_VERTICAL, 20, 0, 0, 0);
		fl_gSensorMinus.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN)
					sb_gSensor.setProgress(sb_gSensor.getProgress() - 1);
				return false;
			}
		});
		ui.createImageView(fl_gSensorMinus, 0, R.drawable.c_setting_gsensor_minus, 0, 0,  
				0, 0, Gravity.CENTER, 0, 0, 0, 0,
				null);

		FrameLayout fl_gSensorBg = ui.createFrameLayout(gSensorLayout, 0, 
				ui.SOURCE_IMAGE_WIDTH - 450, 70, Gravity.CENTER, 0, 0, 0, 0);
		fl_gSensorBg.setBackgroundDrawable(ui.readBitmapDrawableForWR(R.drawable.c_setting_bar));
		
		FrameLayout fl_seekbar_gSensor = (FrameLayout)(activity.getLayoutInflater().inflate(R.layout.my_seekbar, mainLayout, false));
		FrameLayout.LayoutParams params_seekbar_gSensor = new FrameLayout.LayoutParams(
				(int)((ui.SOURCE_IMAGE_WIDTH - 450) * ui.scaleW), 
				(int)(120.0 * ui.scaleH), Gravity.CENTER);
		gSensorLayout.addView(fl_seekbar_gSensor, params_seekbar_gSensor);

		sb_gSensor = fl_seekbar_gSensor.findViewById(R.id.seekBar);
		// Range is 0..length-1, so progress can index G_SENSOR_STATUS directly; with four entries
		// the slider runs 0 to 3.
		sb_gSensor.setMax(MyUnity.G_SENSOR_STATUS.length - 1);
		sb_gSensor.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			private int progress;
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				my.client.setSetting(23, "Camera.Menu.CurrentValue.Gsensor", MyUnity.G_SENSOR_STATUS[progress]);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				this.progress = progress;
				// As with volume, programmatic changes are sent immediately, and drags are sent on
				// release using the cached index.
				if(!fromUser){
					my.client.setSetting(23, "Camera.Menu.CurrentValue.Gsensor", MyUnity.G_SENSOR_STATUS[progress]);
				}
			}
		});
		
		FrameLayout fl_gSensorPlus = ui.createFrameLayout(gSensorLayout, 0, opts.outWidth + 100, opts.outHeight + 100, 
				Gravity.RIGHT | Gravity.CENTER_VERTICAL, 0, 0, 20, 0);
		fl_gSensorPlus.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN)
					sb_gSensor.setProgress(sb_gSensor.getProgress() + 1);
				return false;
			}
		});
		ui.createImageView(fl_gSensorPlus, 0, R.drawable.c_setting_gsensor_plus, 0, 0,  
				0, 0, Gravity.CENTER, 0, 0, 0, 0, 
				null);

		iv_down = ui.createImageView(mainLayout, 0, R.drawable.c_setting_arrowdown, 0, 0,  
				0, 0, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0, 0, 50, 
				null);

		iv_up = ui.createImageView(mainLayout, 0, R.drawable.c_setting_arrowup, 0, 0,  
				0, 0, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, topLayoutHeight + 50, 0, 0, 
				null);
		// The scroll view starts at the top, so only the down arrow is shown until onScrollChanged
		// runs.
		iv_up.setVisibility(View.GONE);

		myHttpClientCallback = new MyHttpClientCallback(this, this, my);
		myHttpClientCallback.SetSettingsFunc(new MyHttpClientCallback.SetSettings() {
			@Override
			public void setCardFree(int value) {
				// A negative value means unavailable: the bar keeps its previous height and the
				// text shows not_available. For value 50 the inner bar becomes 140 * 50 / 100 = 70
				// high.
				if(value >= 0)
					ui.reSetUiPosition(iv_sdcard_inner, 0, cardInnerHeight * value / 100, 
						Nusoft_UI.RESET_HEIGHT, 0, 0, 0, 0, 0);
				tv_sdcard.setText(value < 0 ? getString(R.string.not_available) : value + "%");
			}
			
			@Override
			public void setBatteryStatus(int status) {
				// Same rule as the card: for status 60 the inner bar becomes 150 * 60 / 100 = 90
				// high, and a negative status shows not_available.
				if(status >= 0)
					ui.reSetUiPosition(iv_battery_inner, 0, batteryInnerHeight * status / 100,
							Nusoft_UI.RESET_HEIGHT, 0, 0, 0, 0, 0);
				tv_battery.setText(status < 0 ? getString(R.string.not_available) : status + "%");
			}

			@Override
			public void setWifiInfo(MyWifiInfo info) {

			}

			// Stores the info and posts to handler instead of touching sb_volume here, so the
			// slider update runs on the looper of the thread that constructed the activity.
			@Override
			public void setVolume(VolumeInfo info) {
				volumeInfo = info;
				handler.sendEmptyMessage(SET_VOLUME);
			}

			@Override
			public void setGsensorStatus(int gSensor) {
				// The argument is not passed on; the handler reads the level again from
				// my.cameraSettings.
				handler.sendEmptyMessage(SET_G_SENSOR);
			}
			
			@Override
			public void resetWifiSetting() {
				
			}
			
			@Override
			public void resetCameraSetting(boolean isConnected) {
				
			}
			
			@Override
			public void reconnect(boolean result) {
				
			}
			
			// Always dismisses the spinner first. Only FAILED and UNSUPPORTED show an alert; any
			// other status closes the spinner silently.
			@Override
			public void formatStatus(MyData.FORMAT_STATUS status) {
				if(progressDialog != null)
					progressDialog.dismiss();
				
				switch(status){
				case FAILED:
					showAlertDialog(getString(R.string.format_failed));
					break;
				case UNSUPPORTED:
					showAlertDialog(getString(R.string.format_not_support));
					break;
				default:
					break;
				}
			}

			@Override
			public void connectStatus() {
				
			}

			@Override
			public void configureResult(boolean result) {
				
			}
		});
		// Routes the client's results to the SetSettings methods above; this has to happen before
		// onResume issues its status requests.
		my.client.setCallback(myHttpClientCallback.callback);

		// Built once here and only shown from the format confirmation.
		progressDialog = new ProgressDialog(context);
		progressDialog.setCancelable(false);
		progressDialog.setMessage(context.getString(R.string.tarnsmitting));
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		
	}
	@Override
	protected void onStart() {
		// Refreshes noNetwork before super.onStart so that onResume, which runs afterwards, checks
		// current Wi-Fi state.
		if(my != null)
			my.noNetwork = MyUnity.checkWifi(context);
		
		super.onStart();
	}
	
	@Override
	protected void onResume() {
		// Status is requested again every time the page resumes, so the tiles and the G-sensor
		// slider reflect the camera after returning from another screen.
		if(!my.noNetwork && my.connected && my != null && my.client != null){
			my.client.getBatteryStatus();
			my.client.getCardStatus();
			my.client.getSettings(22, "Camera.Menu.CurrentValue.Gsensor");
		}
		super.onResume();
	}

	@Override
	protected void onPause() {
		if(myHttpClientCallback != null && myHttpClientCallback.callback != null)
			myHttpClientCallback.callback.SendDialog(false);
		
		super.onPause();
	}

	@Override
    protected void onDestroy() {
		// Releases the callback and dismisses the spinner before the window goes away, so a format
		// still in progress does not leave a dialog attached to a destroyed activity.
		if(myHttpClientCallback != null && myHttpClientCallback.callback != null){
			myHttpClientCallback.callback.onDestroy();
		}
		
		if(progressDialog != null){
			progressDialog.dismiss();
			progressDialog = null;
		}
	    super.onDestroy();
    }
	
    @Override
    public void onScrollChanged(ScrollViewExt scrollView, int x, int y, int oldx, int oldy) {
        // diff is how far the last child's bottom lies below the visible area. For example, child
        // bottom 1500, height 1000 and scrollY 500 give 0, meaning the view is at the bottom.
        View view = scrollView.getChildAt(scrollView.getChildCount() - 1);
        int diff = (view.getBottom() - (scrollView.getHeight() + scrollView.getScrollY()));
 
        if (diff == 0) {//bottom
        	iv_up.setVisibility(View.VISIBLE);
        	iv_down.setVisibility(View.GONE);
        } else {
            // Not at the bottom: at scrollY 0 only the down arrow shows; anywhere in between both
            // arrows show.
            if (scrollView.getScrollY() == 0){//top
            	iv_down.setVisibility(View.VISIBLE);
            	iv_up.setVisibility(View.GONE);            	
            }
			else{
				iv_up.setVisibility(View.VISIBLE);
            	iv_down.setVisibility(View.VISIBLE);            	
			}
        }
    }
	
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler(){
    	@Override
    	public void handleMessage(Message msg) {
    		switch(msg.what){
    		// Generic alert: arg1 and arg2 carry string resource IDs for the title and message,
    		// and obj carries the OK button listener.
    		case 0:
    			new AlertDialog.Builder(context).
    			setTitle(context.getString(msg.arg1)).
    			setMessage(context.getString(msg.arg2)).
    			setCancelable(false).
    			setPositiveButton(context.getString(R.string.ok), (DialogInterface.OnClickListener)msg.obj).
    			show();
    			break;
    			
    		case SET_VOLUME:
    			if(volumeInfo != null){
    				// The maximum is set before the progress so a new value above the old maximum
    				// is not clipped. With an old max of 10, a new max of 15 and a value of 12,
    				// reversing the order would leave the slider at 10.
    				sb_volume.setMax(volumeInfo.getMaxVolume());
    				sb_volume.setProgress(volumeInfo.getValue());
    			}
    			break;
    		case SET_G_SENSOR:
    			if(my != null && my.cameraSettings != null)
    				sb_gSensor.setProgress(my.cameraSettings.getGsensor());
    			break;
    		default:
    			break;
    		}
    	}
    };
	
	/**
	 * Adapter over the eight fixed grid positions. It decodes both icon sets once in its
	 * constructor so that rebinding only swaps drawables.
	 */
	private class SettingListAdapter extends MyBaseAdapter {
		private int count = SETTING_ICON1.length;
		private Drawable draw_setting1[];
		private Drawable draw_setting2[];

		public SettingListAdapter() {
			super(context, R.layout.main, R.id.mainlayout);
			count = SETTING_ICON1.length;
			draw_setting1 = new Drawable[count];
			draw_setting2 = new Drawable[count];
			for(int i = 0 ; i < count ; ++i){
				draw_setting1[i] = ui.readBitmapDrawableForWR(SETTING_ICON1[i]);
				draw_setting2[i] = ui.readBitmapDrawableForWR(SETTING_ICON2[i]);
			}
		}
		
		public Drawable getIcon1(int position){
			return draw_setting1[position];
		}
		
		public Drawable getIcon2(int position){
			return draw_setting2[position];
		}
		
		@Override
		public int getCount() {
			return count;
		}

		@Override
		public void myView_create(MyBaseAdapter.ViewHolder holder, int position) {
			// v[0] is the tile container, v[1] its background image, and v[2] the content frame
			// used only by the SD card, battery, firmware and app version tiles.
			holder.v = new View[3];
			holder.v[0] = ui.createFrameLayout(holder.main, 0, FrameLayout.LayoutParams.MATCH_PARENT, 300, Gravity.CENTER, 0, 0, 0, 0);
			holder.v[1] = ui.createImageView((FrameLayout)holder.v[0], 0, R.drawable.c_setting_btnbg, 0, 0, 
					0, 0, Gravity.CENTER, 0, 0, 0, 0, null);
			
			switch(position){
			case SDCARD:
				holder.v[2] = ui.createFrameLayout((FrameLayout)holder.v[0], 0, 
						280, 180, Gravity.CENTER, 
						0, 2, 0, 0);
				// These tiles assign the activity's view fields, so setCardFree and
				// setBatteryStatus update whichever views were created here most recently.
				sdcardLayout = (FrameLayout)(holder.v[2]);
				BitmapFactory.Options opts_box = ui.getImageWH(R.drawable.sdcard_box, false);
				FrameLayout fl_sdcard = ui.createFrameLayout(sdcardLayout, 0, 
						(int)(opts_box.outWidth * cardScale), (int)(opts_box.outHeight * cardScale), Gravity.LEFT | Gravity.CENTER_VERTICAL, 
						30, 0, 0, 0);
				iv_sdcard_inner = ui.createImageView(fl_sdcard, 0, R.drawable.sdcard_inner, 0, 0, 
						0, 0, Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM, 0, 0, 0, 42,
						null);
				// The inner bar starts at its full 115 x 140 size, which matches the initial
				// "100%" text until setCardFree runs.
				ui.reSetUiPosition(iv_sdcard_inner, cardInnerWidth, cardInnerHeight, 
                        Nusoft_UI.RESET_WIDTH | Nusoft_UI.RESET_HEIGHT, 0, 0, 0, 0, 0);
				FrameLayout fl_box = ui.createFrameLayout(fl_sdcard, 0, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT,
                        Gravity.CENTER, 0, 0, 0, 0);
				fl_box.setBackgroundDrawable(ui.readBitmapDrawableForWR(R.drawable.sdcard_box));
				tv_sdcard = ui.createTextView(sdcardLayout, 0, "100%", 50, FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT,
						Color.WHITE, Gravity.LEFT, Gravity.LEFT|Gravity.CENTER_VERTICAL, 120, 5, 0, 0);
				tv_sdcard.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
				tv_sdcard.setBackgroundColor(Color.rgb(113, 81, 34));
				break;
			case BATTERY:
				holder.v[2] = ui.createFrameLayout((FrameLayout)holder.v[0], 0, 
						280, 180, Gravity.CENTER, 
						0, 2, 0, 0);
				batteryLayout = (FrameLayout)(holder.v[2]);
				BitmapFactory.Options opts_battery = ui.getImageWH(R.drawable.battery_box, false);
				FrameLayout fl_battery = ui.createFrameLayout(batteryLayout, 0, 
						(int)(opts_battery.outWidth * batteryScale), (int)(opts_battery.outHeight * batteryScale), Gravity.LEFT | Gravity.CENTER_VERTICAL, 
						30, 0, 0, 10);
				iv_battery_inner = ui.createImageView(fl_battery, 0, R.drawable.sdcard_inner, 0, 0, 
						0, 0, Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM, 0, 0, 0, 10,
						null);
				// The battery reuses the sdcard_inner image as its fill, sized to 80 x 150 and
				// scaled later by setBatteryStatus.
				ui.reSetUiPosition(iv_battery_inner, batteryInnerWidth, batteryInnerHeight, 
                        Nusoft_UI.RESET_WIDTH | Nusoft_UI.RESET_HEIGHT, 0, 0, 0, 0, 0);
				FrameLayout fl_box2 = ui.createFrameLayout(fl_battery, 0, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT,
                        Gravity.CENTER, 0, 0, 0, 0);
				fl_box2.setBackgroundDrawable(ui.readBitmapDrawableForWR(R.drawable.battery_box));
				tv_battery = ui.createTextView(batteryLayout, 0, "100%", 50, FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT,
						Color.WHITE, Gravity.LEFT, Gravity.LEFT|Gravity.CENTER_VERTICAL, 97, 10, 0, 0);
				tv_battery.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
				tv_battery.setBackgroundColor(Color.rgb(113, 81, 34));
				break;
			case FIRMWARE:
				holder.v[2] = ui.createFrameLayout((FrameLayout)holder.v[0], 0, 
						280, 180, Gravity.CENTER, 
						0, 2, 0, 0);
				firmwareLayout = (FrameLayout)(holder.v[2]);
				TextView fw_title = ui.createTextView(firmwareLayout, 0, getString(R.string.fw_ver), 75, FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT,
						Color.WHITE, Gravity.CENTER, Gravity.CENTER|Gravity.TOP, 0, 10, 0, 0);
				fw_title.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
				tv_firmware = ui.createTextView(firmwareLayout, 0, "", 55, FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT,
						Color.WHITE, Gravity.CENTER, Gravity.CENTER|Gravity.TOP, 0, 100, 0, 0);
				tv_firmware.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
				// The firmware text stays empty unless my.cameraSettings already has a version
				// when the tile is created.
				if(my != null &&  my.cameraSettings != null && my.cameraSettings.getFWVersion() != null)
					tv_firmware.setText(my.cameraSettings.getFWVersion());
				break;
			case APP_VER:
				holder.v[2] = ui.createFrameLayout((FrameLayout)holder.v[0], 0, 
						280, 180, Gravity.CENTER, 
						0, 2, 0, 0);
				appVerLayout = (FrameLayout)(holder.v[2]);
				TextView app_title = ui.createTextView(appVerLayout, 0, getString(R.string.app_ver), 75, FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT,
						Color.WHITE, Gravity.CENTER, Gravity.CENTER|Gravity.TOP, 0, 10, 0, 0);
				app_title.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
				tv_app_ver = ui.createTextView(appVerLayout, 0, "", 55, FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT,
						Color.WHITE, Gravity.CENTER, Gravity.CENTER|Gravity.TOP, 0, 100, 0, 0);
				tv_app_ver.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
				try {
					// Shows this app's versionName from PackageManager; if the lookup throws, the
					// text stays empty.
					tv_app_ver.setText(getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
			}
		}

		@Override
		public void myView_setting(MyBaseAdapter.ViewHolder holder, int position) {
			// Guards the array index, since draw_setting1 holds exactly count entries.
			if(position < count){
				ImageView iv_setting = (ImageView)(holder.v[1]);
				switch(position){
				case RES_1080P:
					// The selected resolution gets its normal icon and the other one gets its
					// clicked icon.
					iv_setting.setBackgroundDrawable(resolution == RES_1080P ? getIcon1(position) : getIcon2(position));
					break;
				case RES_720P:
					iv_setting.setBackgroundDrawable(resolution == RES_720P ? getIcon1(position) : getIcon2(position));
					break;
				default:
					// Positions 2 to 5 get the plain button background here, while their text and
					// bars sit in v[2] on top of it.
					iv_setting.setBackgroundDrawable(draw_setting1[position]);
					break;
				}
			}
		}
	}
}
