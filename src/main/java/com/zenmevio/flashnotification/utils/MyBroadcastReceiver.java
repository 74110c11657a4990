/*
 * Flashes the camera torch when an SMS arrives, and starts MyService after boot. onReceive reads
 * the flash count and delay preferences and checks the SMS switch and the ringer mode. It then
 * calls startBlink, which schedules a Timer task that alternates flashOn and flashOff. The first
 * flashOn opens the camera, and stopBlinking releases it once the toggle budget is spent. The
 * count, timer, task and camera live in fields of this receiver instance and are changed from the
 * Timer thread.
 */
package com.zenmevio.flashnotification.utils;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.media.AudioManager;
import android.os.Build;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class MyBroadcastReceiver extends BroadcastReceiver {
	
	/**
	 * Toggles done so far; the task stops once this reaches twice maxCount.
	 */
	private int count = 0;
	private int maxCount = 0;
	private boolean isOn = false;
	private TimerTask task;
	private Timer timer;
	private long delay;
	
	// Camera
	private Camera camera;
	private Parameters parameters;

	@Override
	public void onReceive(Context context, Intent intent) {
		
		if (intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) {
			context.startService(new Intent(context, MyService.class));
		}
		
		if (intent.getAction().equals("android.provider.Telephony.SMS_RECEIVED")) {
			float flashCount = (Float) MyPreference.getValue(context, MyPreference.TYPE_FLOAT, MyPreference.FLASH_COUNT);
			// The cast applies before the division, so the default 30.0 gives 30 / 10 = 3 on-off
			// cycles, that is 6 toggles.
			maxCount = (int) flashCount / 10;
			float flashDelay = (Float) MyPreference.getValue(context, MyPreference.TYPE_FLOAT, MyPreference.FLASH_DELAY);
			// Period in milliseconds between toggles; the float is truncated first, so the default
			// 50.0 gives 500 ms.
			delay = (int) flashDelay * 10;
			if ((Boolean) MyPreference.getValue(context, MyPreference.TYPE_BOOLEAN, MyPreference.SMS_FLASH_STATUS)) {
				AudioManager audio = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
			    // Any mode other than silent or vibrate blinks; in silent or vibrate mode it
			    // blinks only while the matching preference is false.
			    switch (audio.getRingerMode()) {
			        default:
			        	startBlink();
			            break;
			        case AudioManager.RINGER_MODE_SILENT:
			        	if (!(Boolean) MyPreference.getValue(context, MyPreference.TYPE_BOOLEAN, MyPreference.ALERT_ON_SILENT)) {
			        		startBlink();
			        	}
			            break;
			        case AudioManager.RINGER_MODE_VIBRATE:
			        	if (!(Boolean) MyPreference.getValue(context, MyPreference.TYPE_BOOLEAN, MyPreference.ALERT_ON_VIBRATE)) {
			        		startBlink();
			        	}
			            break;
			    }
				
			}
		}
	}
	
	@SuppressLint("NewApi")
	private void openCamera() {
		if (camera == null) {
			try {
				camera = Camera.open();
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
					try {
						// Gives the camera a dummy preview target; an IOException here is ignored
						// and the camera stays open.
						camera.setPreviewTexture(new SurfaceTexture(0));
					} catch (IOException e) {
					}
				}
			} catch (Exception e) {
				// With camera null, parameters stay null and both flash methods skip the camera
				// calls.
				camera = null;
			}
		}
		if (parameters == null && camera != null)
			parameters = camera.getParameters();
	}
	
	private void releaseCamera(){
		if (camera != null) {
			camera.release();
			camera = null;
			parameters = null;
		}
	}

	private void flashOn() {
		openCamera();
		if (parameters != null) {
			parameters.setFlashMode(Parameters.FLASH_MODE_TORCH);
			camera.setParameters(parameters);
		}
	}

	private void flashOff() {
		if (parameters != null) {
			parameters.setFlashMode(Parameters.FLASH_MODE_OFF);
			if (camera != null)
				camera.setParameters(parameters);
		}
	}

	private void startBlink() {
		if (timer == null) {
			timer = new Timer();
			if (task == null) {
				task = new TimerTask() {
					@Override
					public void run() {
						if (count < maxCount * 2) {
							count++;
							if (isOn) {
								isOn = false;
								flashOff();
							} else {
								isOn = true;
								flashOn();
							}
						} else {
							stopBlinking();
						}
					}
				};
			}
			// The first toggle comes after one second; the timer == null guard stops a second SMS
			// from adding another schedule while one runs.
			timer.schedule(task, 1000, delay);
		}
	}

	private void stopBlinking() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		if (task != null) {
			task.cancel();
			task = null;
		}
		releaseCamera();
	}
}
