/*
 * Blinks the camera torch while the phone rings and stops when the call is answered or ends. On
 * ringing, onCallStateChanged reads the delay preference and checks the call switch and the ringer
 * mode. startBlink then schedules a Timer task that toggles the torch through flashOn and
 * flashOff. OFFHOOK and IDLE both call stopBlinking, which cancels the timer, clears the task and
 * releases the camera. The toggle and the stop share this listener's monitor, so they never run at
 * the same time.
 */
package com.zenmevio.flashnotification.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.media.AudioManager;
import android.os.Build;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class MyPhoneStateListener extends PhoneStateListener {

	/**
	 * Used only to read preferences and to reach the audio service.
	 */
	private Context context;
	private boolean isOn = false;
	private TimerTask task;
	private Timer timer;
	private long delay;

	// Camera
	private Camera camera;
	private Parameters parameters;

	@SuppressLint("NewApi")
	private void openCamera() {
		// Opens the camera once and caches its parameters; later toggles reuse both until
		// releaseCamera clears them.
		if (camera == null) {
			try {
				camera = Camera.open();
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
					try {
						// Dummy preview target; an IOException is swallowed and the open camera is
						// kept.
						camera.setPreviewTexture(new SurfaceTexture(0));
					} catch (IOException e) {
					}
				}
			} catch (Exception e) {
				// Leaves camera null, so flashOn and flashOff skip the camera calls.
				camera = null;
			}
		}
		if (parameters == null && camera != null)
			parameters = camera.getParameters();
	}

	private void releaseCamera() {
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
		// A repeated RINGING while a timer exists schedules nothing new.
		if (timer == null) {
			timer = new Timer();
			if (task == null) {
				task = new TimerTask() {
					@Override
					public void run() {
						// Unlike the SMS receiver, this task has no count limit. It toggles until
						// stopBlinking runs when the call is answered or ends. A toggle and
						// stopBlinking hold the same lock, and a toggle that waited for a stop does
						// nothing, so the released camera is not opened again.
						synchronized (MyPhoneStateListener.this) {
							if (task != this)
								return;
							if (isOn) {
								isOn = false;
								flashOff();
							} else {
								isOn = true;
								flashOn();
							}
						}
					}
				};
			}
			// The first toggle comes after one second, then one every delay milliseconds.
			timer.schedule(task, 1000, delay);
		}
	}

	private synchronized void stopBlinking() {
		if (timer != null) {
			timer.cancel();
			// Nulling the fields lets the next ringing build a fresh timer and task, since a
			// cancelled Timer cannot be scheduled again.
			timer = null;
		}
		if (task != null) {
			task.cancel();
			task = null;
		}
		releaseCamera();
	}

	public MyPhoneStateListener(Context context) {
		this.context = context;
	}

	@Override
	public void onCallStateChanged(int state, String incomingNumber) {
		super.onCallStateChanged(state, incomingNumber);
		if (state == TelephonyManager.CALL_STATE_RINGING) {
			float flashDelay = (Float) MyPreference.getValue(context, MyPreference.TYPE_FLOAT, MyPreference.FLASH_DELAY);
			// The float is truncated before scaling: the default 50.0 gives 500 ms, and 7.9 gives
			// 70 ms.
			delay = (int) flashDelay * 10;
			if ((Boolean) MyPreference.getValue(context, MyPreference.TYPE_BOOLEAN, MyPreference.CALL_FLASH_STATUS)) {
				AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
			    // Blinks in every ringer mode except silent and vibrate, where it blinks only
			    // while the matching preference is false.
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
		// Answering stops the blinking, and a call returning to IDLE does the same.
		if (state == TelephonyManager.CALL_STATE_OFFHOOK) {
			stopBlinking();
		}
		if (state == TelephonyManager.CALL_STATE_IDLE) {
			stopBlinking();
		}
	}

}
