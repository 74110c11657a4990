/*
 * Robolectric tests that turn the call and SMS flash alerts on through stored preferences, then
 * drive them with fake phone-state changes and SMS broadcasts. Each test reads the flasher's
 * private fields by reflection: "camera", "timer" and "count" on the call listener or the SMS
 * receiver. The blinking runs apart from the test's own steps, so the tests poll those fields with
 * short sleeps instead of asserting at once. The SlowCamera shadow holds the camera open until the
 * test lets it go, which lets one test answer the call while the torch is still opening.
 */
package com.zenmevio.flashnotification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.hardware.Camera;
import android.media.AudioManager;
import android.os.Looper;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.google.common.util.concurrent.Uninterruptibles;
import com.zenmevio.flashnotification.utils.MyPreference;
import com.zenmevio.flashnotification.utils.MyService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class FlashTest {

	private static final Intent SMS = new Intent("android.provider.Telephony.SMS_RECEIVED");

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Its shadow's setCallState is what hands ringing, answered and idle states to the listener
	 * that the started service holds.
	 */
	private final TelephonyManager telephony = app.getSystemService(TelephonyManager.class);

	/**
	 * Only Float and Boolean values are passed in, and anything that is not a Float is stored with
	 * the boolean type.
	 */
	private void set(String key, Object value) {
		MyPreference.setValues(app, value instanceof Float ? MyPreference.TYPE_FLOAT : MyPreference.TYPE_BOOLEAN,
				value, key);
	}

	/**
	 * Runs create and then one start command with start id 1, and returns the private "listener"
	 * field as the call-side flasher, which one test casts to PhoneStateListener.
	 */
	private Object startService() {
		MyService service = Robolectric.buildService(MyService.class, new Intent(app, MyService.class))
				.create().startCommand(0, 1).get();
		return ReflectionHelpers.getField(service, "listener");
	}

	private BroadcastReceiver deliver(Intent intent) {
		app.sendBroadcast(intent);
		// The main looper must be idled so the queued broadcast is dispatched before the receiver
		// is looked up; get(0) throws if no receiver is held for the intent.
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(app).getReceiversForIntent(intent).get(0);
	}

	/** Waits for the flasher's camera to reach the flash mode, and returns that camera. */
	private static Camera awaitFlashMode(Object flasher, String mode) throws InterruptedException {
		// 300 tries at 10 ms each caps the wait at about three seconds.
		for (int i = 0; i < 300; i++) {
			Camera camera = ReflectionHelpers.getField(flasher, "camera");
			// The field stays null until the flasher has opened a camera.
			if (camera != null && mode.equals(camera.getParameters().getFlashMode()))
				return camera;
			Thread.sleep(10);
		}
		throw new AssertionError("the torch never went " + mode);
	}

	@Test
	public void ringingCallBlinksUntilAnswered() throws Exception {
		set(MyPreference.CALL_FLASH_STATUS, true);
		set(MyPreference.FLASH_DELAY, 20f);
		Object listener = startService();
		shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING, "5550100");
		// Waiting for torch and then for off proves that at least one whole blink took place,
		// using the 20 delay stored above.
		Camera camera = awaitFlashMode(listener, Camera.Parameters.FLASH_MODE_TORCH);
		awaitFlashMode(listener, Camera.Parameters.FLASH_MODE_OFF);

		// Answering must cancel the timer and release the same camera object that the blink used.
		shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_OFFHOOK, "5550100");
		assertNull(ReflectionHelpers.getField(listener, "timer"));
		assertTrue(shadowOf(camera).isReleased());
	}

	/** A camera that takes until the call is answered to open. */
	@Implements(Camera.class)
	public static class SlowCamera extends ShadowCamera {
		/**
		 * opening tells the test that open() has been entered, and answered holds open() back
		 * until the test releases it.
		 */
		static final CountDownLatch opening = new CountDownLatch(1), answered = new CountDownLatch(1);

		@Implementation
		protected static Camera open() {
			opening.countDown();
			// Waits at most five seconds and is not cut short by an interrupt, so open() still
			// returns a camera if the latch is never counted down.
			Uninterruptibles.awaitUninterruptibly(answered, 5, TimeUnit.SECONDS);
			return ShadowCamera.open();
		}
	}

	@Test
	@Config(shadows = SlowCamera.class)
	public void answeringWhileTheTorchOpensLeavesTheCameraReleased() throws Exception {
		set(MyPreference.CALL_FLASH_STATUS, true);
		PhoneStateListener listener = (PhoneStateListener) startService();
		shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING, "5550100");
		assertTrue(SlowCamera.opening.await(5, TimeUnit.SECONDS));
		// The answer runs on its own thread so that, if it waits on the opening camera, the test
		// thread is still free to release open().
		Thread answer = new Thread(() -> listener.onCallStateChanged(TelephonyManager.CALL_STATE_OFFHOOK, ""));
		answer.start();
		// Up to 200 ms lets the answer land before open() returns, which is the race under test.
		answer.join(200);
		SlowCamera.answered.countDown();
		answer.join();
		// Polls for up to about 500 ms, so a camera stored late by the finished open() is still
		// seen.
		for (int i = 0; i < 50 && ReflectionHelpers.getField(listener, "camera") == null; i++)
			Thread.sleep(10);
		assertNull(ReflectionHelpers.getField(listener, "camera"));
	}

	@Test
	public void smsBlinksTheStoredCountThenReleasesTheCamera() throws Exception {
		set(MyPreference.SMS_FLASH_STATUS, true);
		set(MyPreference.FLASH_DELAY, 10f);
		set(MyPreference.FLASH_COUNT, 20f);
		// The stored 20 is not the blink count itself: once the run ends the receiver's count is
		// expected to read 4.
		BroadcastReceiver receiver = deliver(SMS);
		Camera camera = awaitFlashMode(receiver, Camera.Parameters.FLASH_MODE_TORCH);
		// The receiver clears its camera field when the run ends, so this loop waits for that for
		// up to about three seconds.
		for (int i = 0; i < 300 && ReflectionHelpers.getField(receiver, "camera") != null; i++)
			Thread.sleep(10);

		assertEquals(4, (int) ReflectionHelpers.getField(receiver, "count"));
		assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera.getParameters().getFlashMode());
		assertTrue(shadowOf(camera).isReleased());
	}

	@Test
	public void bootStartsTheService() {
		// deliver idles the looper, so the boot receiver has already run when the started service
		// is read.
		deliver(new Intent(Intent.ACTION_BOOT_COMPLETED));
		assertEquals(MyService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
	}

	/** Whether a ringing call, and an SMS, start a blink under the given ringer mode and flags. */
	private void assertRingerRule(int ringerMode, boolean onSilent, boolean onVibrate, boolean flashes) {
		// The ringer mode is set first so that both the call and the SMS checks below see it.
		app.getSystemService(AudioManager.class).setRingerMode(ringerMode);
		set(MyPreference.ALERT_ON_SILENT, onSilent);
		set(MyPreference.ALERT_ON_VIBRATE, onVibrate);
		Object listener = startService();
		shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING, "5550100");
		assertEquals(flashes, ReflectionHelpers.getField(listener, "timer") != null);
		// The call goes back to idle before the SMS half of the check.
		shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE, "");

		// Built and invoked directly, so onReceive runs right away and its timer can be read at
		// once, without polling.
		BroadcastReceiver receiver = new com.zenmevio.flashnotification.utils.MyBroadcastReceiver();
		receiver.onReceive(app, SMS);
		assertEquals(flashes, ReflectionHelpers.getField(receiver, "timer") != null);
	}

	@Test
	public void ringerModesFollowTheSilentAndVibrateFlags() {
		set(MyPreference.CALL_FLASH_STATUS, true);
		set(MyPreference.SMS_FLASH_STATUS, true);
		// A count of 0 ends each SMS blink at its first run, before the torch is touched.
		set(MyPreference.FLASH_COUNT, 0f);
		// Normal mode with both flags set flashes, and the last case shows that nothing flashes,
		// even in normal mode, once the call and SMS alerts are both off.
		assertRingerRule(AudioManager.RINGER_MODE_NORMAL, true, true, true);
		assertRingerRule(AudioManager.RINGER_MODE_SILENT, true, false, false);
		assertRingerRule(AudioManager.RINGER_MODE_SILENT, false, true, true);
		assertRingerRule(AudioManager.RINGER_MODE_VIBRATE, false, true, false);
		assertRingerRule(AudioManager.RINGER_MODE_VIBRATE, true, false, true);
		set(MyPreference.CALL_FLASH_STATUS, false);
		set(MyPreference.SMS_FLASH_STATUS, false);
		assertRingerRule(AudioManager.RINGER_MODE_NORMAL, false, false, false);
	}
}
