/*
 * Robolectric tests for the launcher screen. They start it from the manifest's launch intent, with
 * or without the five permissions granted, and check four things: the permission request, the
 * toggles that write flags through MyPreference and switch their images, the start and stop of
 * MyService, and the buttons that open settings or the market and web links. Permissions granted
 * on the application stay granted for the rest of a test, so a later launch() in the same test
 * sees them too.
 */
package com.zenmevio.flashnotification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import com.zenmevio.flashnotification.utils.MyPreference;
import com.zenmevio.flashnotification.utils.MyService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/**
	 * The same five permissions that the launch is expected to ask for when none are held.
	 */
	static final String[] PERMISSIONS = {
			android.Manifest.permission.RECEIVE_SMS, android.Manifest.permission.CAMERA,
			android.Manifest.permission.GET_ACCOUNTS, android.Manifest.permission.RECEIVE_BOOT_COMPLETED,
			android.Manifest.permission.READ_PHONE_STATE};

	private final Application app = RuntimeEnvironment.getApplication();

	/** Starts the activity that the manifest gives the launcher intent. */
	private Activity launch() throws Exception {
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Class<? extends Activity> activity =
				Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		// setup() runs the create, start and resume steps, so the permission check and the toggle
		// wiring are done before the activity is returned.
		return Robolectric.buildActivity(activity, intent).setup().get();
	}

	private Activity launchGranted() throws Exception {
		shadowOf(app).grantPermissions(PERMISSIONS);
		return launch();
	}

	private static int shownResource(Activity activity, int id) {
		ImageView view = activity.findViewById(id);
		// Gives the drawable resource id the image was made from, which tells the on and off
		// images apart.
		return shadowOf(view.getDrawable()).getCreatedFromResId();
	}

	private static void clickButton(Activity activity, String text) {
		ArrayList<View> found = new ArrayList<>();
		// Collects views whose text matches the label; the first one found is clicked, and an
		// empty list throws.
		activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		found.get(0).performClick();
	}

	@Test
	public void startAsksForMissingPermissionsAndSetsUpWhenAllAreHeld() throws Exception {
		Activity asking = launch();
		assertTrue(asking instanceof MainActivity);
		PermissionsRequest request = shadowOf(asking).getLastRequestedPermission();
		// While permissions are missing the request goes out with code 212, and the toggles get no
		// click listeners.
		assertEquals(212, request.requestCode);
		assertEquals(5, request.requestedPermissions.length);
		assertFalse(asking.findViewById(R.id.imageView_incoming_call_alert).hasOnClickListeners());

		Activity ready = launchGranted();
		assertNull(shadowOf(ready).getLastRequestedPermission());
		// With everything held no request is made, and the call toggle shows its off image because
		// no call flag was stored.
		assertEquals(R.drawable.call, shownResource(ready, R.id.imageView_incoming_call_alert));
	}

	@Test
	public void permissionAnswerBindsTogglesOrToastsOnDenial() throws Exception {
		// The SMS flag is stored first so that the granted case below can show text_on after
		// binding.
		MyPreference.setValues(app, MyPreference.TYPE_BOOLEAN, true, MyPreference.SMS_FLASH_STATUS);
		Activity denied = launch();
		PermissionsRequest request = shadowOf(denied).getLastRequestedPermission();
		// An int array starts at zero, which is PERMISSION_GRANTED, so only the camera entry at
		// index 1 is denied.
		int[] results = new int[PERMISSIONS.length];
		results[1] = PackageManager.PERMISSION_DENIED;
		denied.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
		assertEquals("Some Permission has been Denied,Go to setting and grant permission",
				ShadowToast.getTextOfLatestToast());
		assertFalse(denied.findViewById(R.id.imageView_incoming_text_alert).hasOnClickListeners());
		Activity interrupted = launch();
		// Empty arrays stand for an interrupted request; the toggles must stay unbound.
		interrupted.onRequestPermissionsResult(request.requestCode, new String[0], new int[0]);
		assertFalse(interrupted.findViewById(R.id.imageView_incoming_text_alert).hasOnClickListeners());

		Activity granted = launch();
		request = shadowOf(granted).getLastRequestedPermission();
		// The permissions are granted before the all-zero result is delivered, so the result and
		// the app's own permission state agree.
		shadowOf(app).grantPermissions(PERMISSIONS);
		granted.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
				new int[PERMISSIONS.length]);
		assertTrue(granted.findViewById(R.id.imageView_incoming_text_alert).hasOnClickListeners());
		assertEquals(R.drawable.text_on, shownResource(granted, R.id.imageView_incoming_text_alert));
	}

	@Test
	public void callToggleStoresAndStartsOrStopsTheService() throws Exception {
		Activity activity = launchGranted();
		activity.findViewById(R.id.imageView_incoming_call_alert).performClick();
		assertEquals(R.drawable.call_on, shownResource(activity, R.id.imageView_incoming_call_alert));
		assertTrue((Boolean) MyPreference.getValue(app, MyPreference.TYPE_BOOLEAN, MyPreference.CALL_FLASH_STATUS));
		// Turning the call toggle on must also start the service, read here as the next started
		// service.
		assertEquals(MyService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

		activity.findViewById(R.id.imageView_incoming_call_alert).performClick();
		assertEquals(R.drawable.call, shownResource(activity, R.id.imageView_incoming_call_alert));
		assertFalse((Boolean) MyPreference.getValue(app, MyPreference.TYPE_BOOLEAN, MyPreference.CALL_FLASH_STATUS));
		// The second tap stores false and stops that same service.
		assertEquals(MyService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
	}

	/** Taps a toggle on, checks image and stored flag, and checks a fresh screen restores it. */
	private void assertToggleStoresAndRestores(int id, int onImage, String key) throws Exception {
		Activity activity = launchGranted();
		activity.findViewById(id).performClick();
		assertEquals(onImage, shownResource(activity, id));
		assertTrue((Boolean) MyPreference.getValue(app, MyPreference.TYPE_BOOLEAN, key));
		assertEquals(onImage, shownResource(launch(), id));
	}

	@Test
	public void smsToggleStoresItsFlag() throws Exception {
		assertToggleStoresAndRestores(R.id.imageView_incoming_text_alert, R.drawable.text_on,
				MyPreference.SMS_FLASH_STATUS);
	}

	@Test
	public void vibrateToggleStoresItsFlag() throws Exception {
		assertToggleStoresAndRestores(R.id.imageView_phone_on_vibrate, R.drawable.vibrate_on,
				MyPreference.ALERT_ON_VIBRATE);
	}

	@Test
	public void silentToggleStoresItsFlag() throws Exception {
		assertToggleStoresAndRestores(R.id.imageView_phone_on_silent, R.drawable.silent_on,
				MyPreference.ALERT_ON_SILENT);
	}

	@Test
	public void settingsButtonOpensSettings() throws Exception {
		Activity activity = launchGranted();
		clickButton(activity, "Settings");
		assertEquals(SettingsActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	/** With a market app the market link opens; without one, the web link. */
	private void assertOpensMarketElseWeb(String button, String market, String web) throws Exception {
		Activity activity = launchGranted();
		// With activity checking on, a start intent that nothing resolves fails, so only the web
		// link can open until a market handler is added.
		shadowOf(app).checkActivities(true);
		Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(market));
		Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(web));
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(webIntent, new ResolveInfo());
		clickButton(activity, button);
		// Only the web intent has a resolver yet, so the click must end on the web address.
		assertEquals(webIntent.getData(), shadowOf(activity).getNextStartedActivity().getData());

		// Once a market handler resolves, the same button must open the market address instead.
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(marketIntent, new ResolveInfo());
		clickButton(activity, button);
		assertEquals(marketIntent.getData(), shadowOf(activity).getNextStartedActivity().getData());
	}

	@Test
	public void moreAppsOpensTheMarketSearchOrTheWeb() throws Exception {
		assertOpensMarketElseWeb("More apps", "market://search?q=pub:Sample Publisher",
				"https://play.google.com/store/search?q=pub:Sample Publisher");
	}

	@Test
	public void rateOpensTheMarketPageOrTheWeb() throws Exception {
		assertOpensMarketElseWeb("Rate", "market://details?id=com.zenmevio.flashnotification",
				"https://play.google.com/store/apps/details?id=com.zenmevio.flashnotification");
	}
}
