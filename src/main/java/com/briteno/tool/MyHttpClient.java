/*
 * Drives a camera over its HTTP CGI interface. Public methods build Config.cgi URLs against my.ip
 * and hand them to AsyncSendRequestTask, each tagged with a numeric mode; parse_read(int, String)
 * reads each reply by that same mode and reports through Callback. Several modes chain, with an OK
 * reply issuing the next request: Wi-Fi reads go 1, 12, 13, Wi-Fi writes go 6, 14, 18, and
 * connecting goes 0, then 15, then 4. State is shared through the MyData object and through fields
 * such as firstFlag, setFunc and newWifiInfo, which carry a send's intent to its reply.
 * setCallback and open must run first, because nearly every path uses callback and my.ip.
 */
package com.briteno.tool;

import android.content.Context;

import com.briteno.MyData;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.Socket;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class MyHttpClient {

    /**
     * Receives every outcome of the exchanges. SendDialog(true) is called before many requests,
     * and SendDialog(false) once their reply is handled, so the two bracket an operation.
     */
    public interface Callback {
        void changeMode(int prev, int next);
        void connectStatus(boolean result);
        public void cardFull();
        public void recordStatus(int mode);
        public void SendDialog(boolean show);
        public void resetCameraSetting(boolean success);
        public void resetWifiSetting();
        public void cardFree(int remain);
        public void battery(int status);
        public void timerStart();
        public void gSensorStatus(int status);
        public void commandFail();
        public void volumeStatus(VolumeInfo info);
        public void configureResult(boolean result);
        public void formatStatus(MyData.FORMAT_STATUS status);
        public void cardFormatError(int code);
        public void cardNotExist();
        public void cardUnknownError(int code);
		public void setWifiInfo(MyWifiInfo info);
		public void onDestroy();
		public void socketTimeout(boolean error);
		public void socketTimeout();
        public void reconnect();
        public void powerOff();
        public void cardStatus(int code);
        public void setAutoRecStatus(String result);
        public void batteryCharger(boolean result);
        public void funcOk(int mode,int erase);
	}

	private static final String RESPONSE_ERROR = "ERROR";
	private static final String RESPONSE_OK = "OK";
    /**
     * Matched with contains, not equals, so any token holding this text counts.
     */
    private static final String RESPONSE_UNSUPPORTED = "Unknown";

	/**
	 * Mode tag 0, used both for the default-settings read and for raw command strings, whose
	 * replies all go through the same settings parser.
	 */
	private static final int CHECK_CONNECT_STATUS = 0;
	private static final String TAG = "MyHttpClient";
	private static final boolean isDebug = false;
	
	private MyData my;
	private Callback callback;
	/**
	 * Resolution index waiting for its mode 7 reply; it is committed to cameraSettings only if
	 * that reply contains OK.
	 */
	private int sendResMode;
	
	/**
	 * While true, mode replies go through watchFirstMode, which clears the flag; parse_write sets
	 * it again.
	 */
	public boolean firstFlag = true;

	private boolean watch_f = false;

	private boolean watchPreview_f = false;
	
	private int watchSendMode = 0;

	private int sendMode = 0;
	
	private int timeout;
	
	/**
	 * Set by the send methods so the mode 7 reply knows the change was requested here and should
	 * call funcOk and close the dialog.
	 */
	private boolean setFunc = false;
	
	private VolumeInfo volumeInfo;

	private VolumeInfo newVolumeInfo;
	
	/**
	 * Values being written by sendWifiSettings; the mode 6 handler reads the crypto key from it,
	 * so it must be set before that reply arrives.
	 */
	private MyWifiInfo newWifiInfo;
	
	/**
	 * Reset at the start of each parse_read and set when any reply token equals OK.
	 */
	private boolean result = false;
	
	private AsyncConnectTask asyncConnectTask;
	

	/**
	 * Setting http.keepAlive to false is process-wide: HttpURLConnection stops reusing connections
	 * for every host, not just the camera.
	 */
	public MyHttpClient(MyData src) {
		my = src;
        System.setProperty("http.keepAlive", "false");
	}
	
	public void setCallback(Callback cb) {
		callback = cb;
		// A new callback starts with the preview-watch flag cleared.
		watchPreview_f = false;
	}

	public void parse_read(byte[] data) {
		
	}
	
	/**
	 * Restarts the first-mode sequence: applies the stored timeout and sets firstFlag so the next
	 * mode replies go through watchFirstMode.
	 */
	public void parse_write() {
		setTimeout(my.timeout);
		firstFlag = true;
        getCurrentMode(true);
	}
	
	/**
	 * When checkWifi reports a network, the Wi-Fi gateway is taken as the camera address;
	 * otherwise my.ip keeps its previous value. The request is tagged 0, so its reply runs the
	 * full connect sequence in parse_read.
	 */
	public void open(Context context) {
		my.noNetwork = MyUnity.checkWifi(context);
		if (!my.noNetwork) {
			my.ip = MyUnity.getGateway(context);
		}
		my.mJpegUrl = String.format("http://%s/cgi-bin/%s", my.ip, "liveMJPEG");
        getSettings(CHECK_CONNECT_STATUS, "Camera.Menu.DefaultValue");
	}

    public void checkConnected(Context context){
        my.noNetwork = MyUnity.checkWifi(context);
        if (!my.noNetwork) {
            my.ip = MyUnity.getGateway(context);
        }
        my.mJpegUrl = String.format("http://%s/cgi-bin/%s", my.ip, "liveMJPEG");
        // Tagged 19 instead of 0, so the reply only updates my.connected and calls connectStatus,
        // without parsing settings or changing mode.
        getSettings(19, "Net.WIFI_AP.SSID");
    }
	
	public void write(int mode, final String data) {
		new AsyncSendRequestTask(my, mode, data).execute();
	}

	public void timeout() {
        callback.socketTimeout();
	}
	
	public void timeout(boolean error) {
		callback.socketTimeout(error);
	}
	
	public void close() {
		
	}
	
	public int getTimeout() {
		return timeout;
	}
	
	/**
	 * Splits the reply on single spaces, so each key=value token must contain no space. A setting
	 * token is the property name, a dot and the rest; for example "Camera.Menu.DefaultValue.EV=3"
	 * gives "EV=3" after the prefix and dot, which then splits on '='.
	 */
	public void parse_read(int mode, final String data) {
		result = false;
		switch (mode) {
			case CHECK_CONNECT_STATUS: {
				String[] lines = data.split(" ");
				String prefix = "Camera.Menu.DefaultValue";
				for (String line: lines) {
					if (line.equals(RESPONSE_OK)) {
						result = true;
					} else if (line.startsWith(prefix)) {
						// Only this handler creates cameraSettings. Modes 5, 20, 22 and 7 write
						// into it, so a mode 0 reply must come before them.
						if (my.cameraSettings == null) {
							my.cameraSettings = new CameraSettings();							
						}
						String _line = line.substring(prefix.length() + 1);
						if (_line.contains("=")) {
							String[] _value = _line.split("=");
							if (_value[0].equals("AWB")) {
								my.cameraSettings.setAWB(Integer.parseInt(_value[1]));
							} else if (_value[0].equals("EV")) {
								my.cameraSettings.setEV(Integer.parseInt(_value[1]));
							} else if (_value[0].equals("FWversion")) {
								my.cameraSettings.setFWVersion(_value[1]);
							} else if (_value[0].equals("Flicker")) {
								my.cameraSettings.setFlicker(Integer.parseInt(_value[1]));
							} else if (_value[0].equals("ImageRes")) {
								my.cameraSettings.setImageRes(Integer.parseInt(_value[1]));
							} else if (_value[0].equals("IsStreaming")) {
								my.cameraSettings.setIsStreaming(Integer.parseInt(_value[1]));
							} else if (_value[0].equals("MTD")) {
								my.cameraSettings.setMTD(Integer.parseInt(_value[1]));
							} else if (_value[0].equals("VideoRes")) {
								my.cameraSettings.setVideoRes(Integer.parseInt(_value[1]));
								// The video resolution read here also becomes the baseline that
								// sendResMode compares against.
								my.currentResMode = my.cameraSettings.getVideoRes();
							}
						} else {
							my.cameraSettings.setStatus(_line);
						}
					}
				}
				my.connected = result;
				// On the first successful connect, the phone's clock is pushed with fields
				// separated by '$'. The one-second sleep blocks the thread running parse_read
				// before the record-status request goes out.
				if (my.connected && my.firstSyncTime) {
					SimpleDateFormat format = new SimpleDateFormat("yyyy$MM$dd$HH$mm$ss");
					my.client.setSetting(15, "TimeSettings", format.format(new Date()));
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				// Mode 5 means the reply answers a camera-settings reset, so it is reported
				// instead of starting the record-status check.
				if (my.currentMode == 5) {
					callback.resetCameraSetting(result);
				} else {
					if (my.connected) {
						getRecordStatus();
					} else {
						// A failed check outside the first sequence still moves the app to mode 3
						// through watchMode.
						if (!firstFlag) {
							watchMode(3);
						}
					}
				}
				break;
			}
			case 1:
			{
				/* Wi-Fi AP SSID */
				String[] lines = data.split(" ");
				String prefix = "Net.WIFI_AP.SSID";
				for (String line: lines) {
					if (line.equals(RESPONSE_OK)) {
						result = true;
					} else if (line.startsWith(prefix)) {
						String ssid = line.substring(prefix.length() + 1);
						if (my.wifiInfo == null) {
							my.wifiInfo = new MyWifiInfo();
						}
						my.wifiInfo.setSSID(ssid);
					}
				}
				// Each Wi-Fi read step asks for the next property only after an OK, so a failure
				// stops the chain without calling a callback.
				if (result) {
                    getSettings(12,"Net.WIFI_AP.CryptoKey");
                }
				break;
			}			
			case 12:
			{
				/* Wi-Fi AP crypto key */
				String[] lines = data.split(" ");
				String prefix = "Net.WIFI_AP.CryptoKey";
				for (String line: lines) {
					if (line.equals(RESPONSE_OK)) {
						result = true;
					} else if (line.startsWith(prefix)) {
						String cryptoKey = line.substring(prefix.length() + 1);
						// wifiInfo is created only in the SSID step, so a key or type arriving
						// without it is dropped.
						if (my.wifiInfo != null) {
							my.wifiInfo.setCryptoKey(cryptoKey);
						}
					}
				}
				if (result) {
                    getSettings(13,"Net.WIFI_AP.EncType");
                }
				break;
			}
			case 13:
			{
				/* Wi-Fi AP encryption type */
				String[] lines = data.split(" ");
				String prefix = "Net.WIFI_AP.EncType";
				for (String line: lines) {
					if (line.equals(RESPONSE_OK)) {
						result = true;
					} else if (line.startsWith(prefix)) {
						String encType = line.substring(prefix.length() + 1);
						if (my.wifiInfo != null) {
							my.wifiInfo.setEncType(encType);
						}
					}
				}
				if (result) {
					callback.setWifiInfo(my.wifiInfo);
				}
				break;
			}
			case 6:{
				/* new SSID sent, continue with the crypto key */
				String[] lines = data.split(" ");
				for (String line: lines) {
					if (line.equals(RESPONSE_OK)) {
						result = true;
					}
				}
				if (result) {					
					// Second step of the Wi-Fi write: the SSID was accepted, so the key stored by
					// sendWifiSettings is sent next, then the network is reset under mode 18.
					setSetting(14, "Net.WIFI_AP.CryptoKey", newWifiInfo.getCryptoKey());
				} else {
					callback.commandFail();
				}
				
				break;
			}
			case 14:{
				/* new crypto key sent, reset the network */
				String[] lines = data.split(" ");
				for (String line: lines) {
					if (line.equals(RESPONSE_OK)) {
						result = true;
					}
				}
				if (result) {					
					setSetting(18, "Net", "reset");
				} else {
					callback.commandFail();
				}
				
				break;
			}
			case 18: {
				/* network reset */
				String[] lines = data.split(" ");
				for (String line: lines) {
					if (line.equals(RESPONSE_OK)) {
						result = true;
					}
				}
				if (result) {
					callback.resetWifiSetting();
				} else {
					callback.commandFail();
				}
				break;
			}
			case 19: {
				/* connection check */
				String[] lines = data.split(" ");
				for (String line: lines) {
					if (line.equals(RESPONSE_OK)) {
						result = true;
					}
				}
				my.connected = result;
				callback.connectStatus(result);
				break;
			}
			case 7: {
				/* resolution change */
				String[] lines = data.split(" ");
				for (String line: lines) {
					if (line.equals(RESPONSE_OK)) {
						result = true;
					}
				}
				
				if (result) {
					// sendResMode holds the index chosen by sendResMode(int). A failed reply
					// closes the dialog but does not call commandFail.
					my.cameraSettings.setVideoRes(sendResMode);
					my.currentResMode = sendResMode;
					if (setFunc) {
						setFunc = false;
						// funcOk is only reported while the app is in mode 3; in other modes only
						// the dialog is closed.
						if (my.currentMode == 3) {
							callback.funcOk(sendResMode, 0);
						}
						callback.SendDialog(false);
					}
				} else {
					callback.SendDialog(false);
				}
				break;
			}
			case 11:
			case 17:
			case 23: {
				String[] lines = data.split(" ");
				for (String line: lines) {
					if (line.equals(RESPONSE_OK)) {
						result = true;
					}
				}
				callback.SendDialog(false);
				if (!result) {
					callback.commandFail();
				}
				
				break;
			}
			case 15: {
				/* time sync */
				String[] lines = data.split(" ");
				for (String line: lines) {
					if (line.equals(RESPONSE_OK)) {
						result = true;
					}
				}
				// The automatic sync at connect clears firstSyncTime and returns quietly; only
				// later syncs close the dialog or report failure.
				if (my.firstSyncTime) {
					my.firstSyncTime = false;
					break;
				}
				callback.SendDialog(false);
				if (!result) {
					callback.commandFail();
				}
				break;
			}
			case 9: {
				/* set mode */
				String[] lines = data.split(" ");
				for (String line: lines) {
					if (line.equals(RESPONSE_OK)) {
						result = true;
					}
				}
				
				// Both mode 9 and mode 8 send Video=record, and they differ only in the target
				// mode: 9 leads to 3, 8 leads to 2.
				if (result)
				{
					if (firstFlag){
						watchFirstMode(3);
					} else {
						watchMode(3);
					}
					break;
				} else {
					callback.SendDialog(false);
				}
				break;
			}
			case 8:{
				/* set mode */
				String[] lines = data.split(" ");
				for (String line: lines) {
					if (line.equals(RESPONSE_OK)) {
						result = true;
					}
				}
				
				if (result)
				{
					if (firstFlag){
						watchFirstMode(2);
					} else {
						watchMode(2);
					}
					break;
				} else {
					callback.SendDialog(false);
				}
				break;
			}
			case 4: {
				/* record status */
				String[] lines = data.split(" ");
				String prefix = "Camera.Preview.MJPEG.status.record";
				for (String line: lines) {
					if (line.equals(RESPONSE_OK)) {
						result = true;
					} else if (line.startsWith(prefix)) {
						String _line = line.substring(prefix.length() + 1);
						// The reply value is matched against MyUnity.VALUES_REC_STATUS, and its
						// index becomes currentRecStatus. If nothing matches, the previous index
						// is kept.
						for(int i=0; i<MyUnity.VALUES_REC_STATUS.length; i++){
							if(_line.equals(MyUnity.VALUES_REC_STATUS[i])){
								my.currentRecStatus= i;
								break;
							}
						}
					}
				}
				if (result) {
					// During the first sequence, index 0 moves the app to mode 3 and any other
					// index to mode 2; after that, the status is only reported.
					if (firstFlag){
						if (my.currentRecStatus==0){
							watchFirstMode(3);
						}
						else{
							watchFirstMode(2);
						}
					}
					else{
						callback.recordStatus(my.currentRecStatus);
						callback.SendDialog(false);
					}
				}
				break;
			}
			case 5: {
				/* SD card free space */
				String[] lines = data.split(" ");
				String prefix = "Camera.Menu.CurrentValue.SDSpacePercent";
				for (String line: lines) {
					if (line.equals(RESPONSE_OK)) {
						result = true;
					} else if (line.startsWith(prefix)) {
						String _line = line.substring(prefix.length() + 1);
						// Integer.parseInt throws NumberFormatException on a non-numeric value,
						// and that exception leaves parse_read.
						my.cameraSettings.setCardFree(Integer.parseInt(_line));
					}
				}
				if (result) {
					
					callback.cardFree(my.cameraSettings.getCardFree());					
				}
				
				break;
			}
			case 20: {
				/* battery level */
				String[] lines = data.split(" ");
				String prefix = "Camera.Menu.CurrentValue.BatteryLife";
				for (String line: lines) {
					if (line.equals(RESPONSE_OK)) {
						result = true;
					} else if (line.startsWith(prefix)) {
						String _line = line.substring(prefix.length() + 1);
						my.cameraSettings.setBattery(Integer.parseInt(_line));
					}
				}
				if (result) {
					callback.battery(my.cameraSettings.getBattery());
				}				
				
				break;
			}
			case 22: {
				/* G-sensor */
				String[] lines = data.split(" ");
				String prefix = "Camera.Menu.CurrentValue.Gsensor";
				for (String line: lines) {
					if (line.equals(RESPONSE_OK)) {
						result = true;
					} else if (line.startsWith(prefix)) {
						String _line = line.substring(prefix.length() + 1);
						my.cameraSettings.setGsensor(Integer.parseInt(_line));
					}
				}
				if (result) {
					callback.gSensorStatus(my.cameraSettings.getGsensor());					
				}				
				
				break;
			}
			case 16: {
				/* audio volume */
				if (volumeInfo == null) {
					volumeInfo = new VolumeInfo();
				} else {
					volumeInfo.reset();
				}
				String[] lines = data.split(" ");
				String prefix = "Audio.Input.Volume";
				String prefix2 = "Camera.Menu.CurrentValue.Audio";
				for (String line: lines) {
					if (line.equals(RESPONSE_OK)) {
						result = true;
					} else if (line.startsWith(prefix)) {
						String _line = line.substring(prefix.length() + 1);
						if (_line.contains("=")) {
							String[] _value = _line.split("=");
							if (_value[0].equals("Default")) {
								volumeInfo.setDefaultVolume(Integer.parseInt(_value[1]));
							}  else if (_value[0].equals("Max")) {
								volumeInfo.setMaxVolume(Integer.parseInt(_value[1]));
							} else if (_value[0].equals("Min")) {
								volumeInfo.setMinVolume(Integer.parseInt(_value[1]));
							}
						}						
					} else if (line.startsWith(prefix2)) {
						// The current level comes from a separate property,
						// Camera.Menu.CurrentValue.Audio, while default, max and min come from
						// Audio.Input.Volume entries.
						volumeInfo.setValue(Integer.parseInt(line.substring(prefix2.length() + 1)));
					}
				}
				if (result) {
					callback.volumeStatus(volumeInfo);					
				}
				break;
			}
			case 21: {
				/* SD card format */
				MyData.FORMAT_STATUS status = MyData.FORMAT_STATUS.FAILED;
				String[] lines = data.split(" ");
				for (String line: lines) {
					if (line.equals(RESPONSE_OK)) {
						status = MyData.FORMAT_STATUS.OK;
					} else if (line.equals(RESPONSE_ERROR)) {
						status = MyData.FORMAT_STATUS.FAILED;
					} else if (line.contains(RESPONSE_UNSUPPORTED)) {
                        status = MyData.FORMAT_STATUS.UNSUPPORTED;
					}
				}
				callback.formatStatus(status);
				break;
			}
            case 24:{
                String[] lines = data.split(" ");
                String prefix = "Camera.Menu.DefaultValue.AutoRec";
                for (String line: lines) {
                    if (line.equals(RESPONSE_OK)) {
                        result = true;
                        // The OK token clears auto_rec, so the value survives only if its token
                        // comes after OK. For "OK Camera.Menu.DefaultValue.AutoRec=1", auto_rec
                        // ends as "1"; with no OK, null is reported.
                        my.auto_rec = "";
                    } else if (line.startsWith(prefix)) {
                        String _line = line.substring(prefix.length() + 1);
                        my.auto_rec = _line;
                    }
                }
                if(result) {
                    callback.setAutoRecStatus(my.auto_rec);
                } else {
                    callback.setAutoRecStatus(null);
                }
            }break;
			case 25:
			{
				/* auto record set, read it back */
				String[] lines = data.split(" ");
				for (String line: lines) {
					if (line.equals(RESPONSE_OK)) {
						result = true;
					}
				}
				callback.SendDialog(false);
				if (result) {
					// After an accepted auto-record write, the value is read back under mode 24 so
					// the callback sees what the camera stored.
					getSettings(24,  "Camera.Menu.DefaultValue.AutoRec");
				} else {
					callback.commandFail();
				}
				break;
			}
		}
	}
	
	/**
	 * changeMode is called before currentMode is updated, so it receives the old and new modes.
	 */
	private void watchMode(int mode) {
		callback.changeMode(my.currentMode, mode);
		my.currentMode = mode;
		callback.SendDialog(false);		
	}

	/**
	 * Clearing firstFlag here means only the first mode reply after parse_write takes this path.
	 * From mode 7, any target other than 4 first goes through sendPlaybackMode. Target 4 elsewhere
	 * is started 100 ms later on a Timer thread.
	 */
	private void watchFirstMode(int mode) {
		firstFlag = false;
		if (my.currentMode == 7){
			if (mode != 4){
				sendPlaybackMode(false);
			}
			else{
				watchMode(mode);
			}
		}
		else{
			switch (mode) {
	            case 2:{
	            	watchMode(mode);
	            	break;
	            }
	            case 3: {
	            	watchMode(mode);
	            	break;
	            }
	            case 4:{
	            	Timer timer = new Timer();
			   		timer.schedule(new TimerTask(){
						@Override
						public void run() {
							sendPreviewMode(false);
						}
				   	},100);
	            	break;
	            }
	    	}
		}
	}

	public void getCurrentMode(boolean flag) {
		callback.SendDialog(flag);		
	}

	public void sendResMode(final int value) {
		// value indexes MyUnity.VALUES_RES. 2, the picture action, has no Videores value: it sends
		// nothing and leaves no busy dialog.
		if(my.currentResMode!=value && value!=2){
			callback.SendDialog(true);
            sendResMode = value;
            setFunc = true;
			// value indexes MyUnity.VALUES_RES and the resulting string is sent as the Videores
			// value; the reply is handled under mode 7.
			write(7, String.format("http://%s/cgi-bin/Config.cgi?action=%s&property=%s&value=%s",my.ip,"set","Videores",MyUnity.VALUES_RES[value]));
		}
	}
	
	public void sendRecMode(final int value){
		// The check is against currentResMode, and the raw command text is tagged 0, so its reply
		// goes through the default-settings parser.
		if(my.currentResMode!=value){
			callback.SendDialog(true);
			setFunc = true;
			write(CHECK_CONNECT_STATUS, "SET MODE:"+MyUnity.recModeCmd[value]+"\r\n");
		}
	}
	
	public void sendTimer(final int value){
		if(my.currentTimer!=value){
			callback.SendDialog(true);
			setFunc = true;
			// Skipped when value equals my.currentTimer; no code here updates currentTimer.
			write(CHECK_CONNECT_STATUS, "SET TIMER:"+value+"\r\n");
		}
	}

	
	
	public void watchPreviewMode_Setting() {
		watchPreview_f = true;
		getCurrentMode(false);
	}

	public void sendPreviewMode_Setting() {
		sendMode = 3;
		write(CHECK_CONNECT_STATUS, "PREVIEW START\r\n");
	}
	
	public void sendPreviewMode(boolean flag) {
		watch_f = flag;
		// Nothing is sent when already in mode 3. From mode 2 this sends Video=record under mode
		// 9. From any other mode it re-reads the defaults under mode 0, which leads through the
		// record-status check to a mode choice.
		if (my.currentMode != 3) {
			callback.SendDialog(true);
			sendMode = 3;
			if (my.currentMode == 2){
				write(9, String.format("http://%s/cgi-bin/Config.cgi?action=%s&property=%s&value=%s",my.ip,"set","Video","record"));
			}
			else{
				try {
					write(CHECK_CONNECT_STATUS, String.format("http://%s/cgi-bin/Config.cgi?action=%s&property=%s",my.ip,"get",URLEncoder.encode("Camera.Menu.DefaultValue","UTF-8")));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
		}
	}

	public void sendPlaybackMode(boolean flag) {
		watch_f = flag;
		if (my.currentMode != 4) {
			callback.SendDialog(true);
			sendMode = 4;			
			// Requests the first 40 DCIM entries, starting at index 0.
			write(3, String.format("http://%s/cgi-bin/Config.cgi?action=dir&property=DCIM&format=all&from=%d&count=40", my.ip, 0));
		}
	}
	
	/**
	 * Unlike the preview and playback senders, this always sends, even if already in mode 2.
	 */
	public void sendRecordMode(boolean flag) {		
		watch_f = flag;
		callback.SendDialog(true);
		sendMode = 2;

		write(8, String.format("http://%s/cgi-bin/Config.cgi?action=%s&property=%s&value=%s",my.ip,"set","Video","record"));
	}

	public void getBatteryStatus(){
		write(20, String.format("http://%s/cgi-bin/Config.cgi?action=%s&property=%s", my.ip, "get", "Camera.Menu.CurrentValue.BatteryLife"));
	}
	
	public void getCardStatus(){
		write(5, String.format("http://%s/cgi-bin/Config.cgi?action=%s&property=%s", my.ip, "get", "Camera.Menu.CurrentValue.SDSpacePercent"));
	}
	
	public void getRecordStatus(){
		write(4, String.format("http://%s/cgi-bin/Config.cgi?action=%s&property=%s", my.ip, "get", "Camera.Preview.MJPEG.status.record"));
	}
	
	public void sendRecordRestart(){
		// Outside mode 2 this goes through sendPreviewMode(true); in mode 2 it only closes the
		// dialog.
		if (my.currentMode != 2) {
			sendPreviewMode(true);
		} else {
			callback.SendDialog(false);
		}		
	}
	
	public void sendWifiReset(){
		
        write(CHECK_CONNECT_STATUS, "WIFI RESET\r\n");
	}
	
	
	
	/**
	 * Stores the value only; parse_write copies my.timeout here, and getTimeout returns it.
	 */
	public void setTimeout(int value) {
		if (timeout != value) {
			timeout = value;
		}
	}
	/**
	 * The key is URL-encoded as UTF-8, which every Java platform must support. type is the mode
	 * tag that selects the parse_read branch for the reply.
	 */
	public void getSettings(int type, String key){
		try {
			write(type, String.format("http://%s/cgi-bin/Config.cgi?action=%s&property=%s", my.ip, "get", URLEncoder.encode(key,"UTF-8")));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
	public void setSetting(int type, String key, String value){
		try {
			write(type, String.format("http://%s/cgi-bin/Config.cgi?action=%s&property=%s&value=%s", my.ip, "set", URLEncoder.encode(key,"UTF-8"), URLEncoder.encode(value,"UTF-8")));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Saves the target settings for the later steps and starts the write chain with the SSID under
	 * mode 6. The 300 ms sleep blocks the calling thread.
	 */
	public void sendWifiSettings(MyWifiInfo src) {
		newWifiInfo = src;
		callback.SendDialog(true);
		Sleep(300);
		setSetting(6, "Net.WIFI_AP.SSID", newWifiInfo.getSSID());
	}
	
	public void Sleep(long time) {
		try {
			Thread.sleep(time);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Any earlier connect task held here is cancelled before a new one starts, so this object
	 * tracks at most one.
	 */
	public void connectToNewWifi(Context context, RemoterInfo newInfo){
		if (asyncConnectTask != null){
			asyncConnectTask.cancel(true);
			asyncConnectTask = null;
		}
		asyncConnectTask = new AsyncConnectTask(context, newInfo, callback);
		asyncConnectTask.execute((Void) null);
	}

	/**
	 * Runs on a new thread each call: it connects to my.tcpHost on port 7008, with reads timing
	 * out after 9000 ms. res stays false on any exception.
	 */
	public void sendTCPMessage(final String msg){
		new Thread() {
			public void run() {
				Socket socket = null;
				boolean res = false;
		        try {
		            socket = new Socket(my.tcpHost, 7008);
		            socket.setSoTimeout(9000);

		            BufferedWriter out = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream()));

		            out.write(msg);
		            out.flush();

		            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
		            // Only the first line is checked. At end of stream readLine returns null, which
		            // reports false.
		            String reply = in.readLine();
		            res = reply != null && reply.contains(RESPONSE_OK);
		            // Closing again in finally has no effect on a socket that is already closed;
		            // the finally block also covers the paths where an exception skipped this
		            // line.
		            socket.close();
                } catch (UnknownHostException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
		            if (socket != null) {
		                try {
		                    socket.close();
                        } catch (IOException e) {
		                    e.printStackTrace();
                        }
                    }
                    // Called on the background thread for every outcome, so callback
                    // implementations must handle being called off the main thread.
                    callback.configureResult(res);	        
                }
	        }
	    }.start();
	}

}
