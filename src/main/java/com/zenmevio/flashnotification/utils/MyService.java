/*
 * Background service that registers a MyPhoneStateListener for call-state changes on each start
 * and unregisters it on destroy.
 */
package com.zenmevio.flashnotification.utils;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

public class MyService extends Service {

	private MyPhoneStateListener listener;

	@Override
	public IBinder onBind(Intent intent) {
		// Binding is not supported; the service is only started.
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		listener = new MyPhoneStateListener(getApplicationContext());
		TelephonyManager manager = (TelephonyManager) this.getSystemService(TELEPHONY_SERVICE);
		manager.listen(listener, PhoneStateListener.LISTEN_CALL_STATE);
		// START_STICKY asks the system to recreate the service after it is killed, which registers
		// a new listener.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		if (listener != null) {
			TelephonyManager manager = (TelephonyManager) this.getSystemService(TELEPHONY_SERVICE);
			// LISTEN_NONE stops callbacks to the current listener.
			manager.listen(listener, PhoneStateListener.LISTEN_NONE);
		}
		super.onDestroy();
	}
}
