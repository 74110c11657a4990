/*
 * Shows four alert toggles (incoming call, incoming text, phone on vibrate, phone on silent). Only
 * the call toggle also starts or stops MyService. Setup runs in a fixed order: serviceIntent is
 * built, the image views are looked up, listeners are attached, and then setInitialData picks each
 * image from stored state. On Android 6.0 and later, setup waits until all five runtime
 * permissions are granted. That happens either at once in onCreate or later in
 * onRequestPermissionsResult. Layout buttons also open settings, the store search and the rating
 * page.
 */
package com.zenmevio.flashnotification;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.plus.PlusOneButton;
import com.zenmevio.flashnotification.utils.MyPreference;
import com.zenmevio.flashnotification.utils.MyService;
import com.zenmevio.flashnotification.utils.PermissionManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Main screen with four alert toggles. Each toggle keeps a static flag in step with its image, and
 * writes the flag to MyPreference.
 */
public class MainActivity extends Activity {

	/**
	 * Passed to plusOneButton.initialize in onResume as the request code for the activity the
	 * button launches.
	 */
	private static final int REQUEST_CODE = 0;
	/**
	 * Set only when setup runs. The call toggle uses this one intent for both startService and
	 * stopService, so the stop matches what the start launched.
	 */
	private Intent serviceIntent;

	/**
	 * Marks the batch request from requestForSpecificPermission, so onRequestPermissionsResult can
	 * pick out its answer; other codes go to the superclass.
	 */
	private static final int MULTIPLE_PERMISSION_REQUEST = 212;

	private ImageView imageViewIncomingCallAlert, imageViewIncomingTextAlert, imageViewPhoneOnVibrate,
			imageViewPhoneOnSilent;

	/**
	 * Store page the +1 button points at.
	 */
	private static final String APPURL = "https://play.google.com/store/apps/details?"
			+ "id=com.zenmevio.flashnotification";
	private PlusOneButton plusOneButton;

	/**
	 * Static, so the values outlive one activity instance within the process. setInitialData
	 * overwrites all four from MyPreference whenever setup runs, so the stored value wins over any
	 * leftover flag.
	 */
	private static boolean
			incomingCallAlertChecked = false,
			incomingTextAlertChecked = false,
			phoneOnVibrateChecked = false,
			phoneOnSilentChecked = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.updated_main_layout);
		plusOneButton = findViewById(R.id.plus_one_button);


		MobileAds.initialize(getApplicationContext(), getString(R.string.ad_mob_app_id));
		AdView mAdView = findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		mAdView.loadAd(adRequest);

		// Runtime permissions exist only above API 22. Older versions grant them at install time,
		// so setup runs at once. On newer versions, if anything is missing, setup is deferred to
		// onRequestPermissionsResult, and until then the toggles have no click listeners.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
			if (!hasAllPermission())
				requestForSpecificPermission();
			else {
				serviceIntent = new Intent(getApplicationContext(), MyService.class);
				initializeXMLViews();
				setListenerOnXMLViews();
				setInitialData();
			}
		} else {
			serviceIntent = new Intent(getApplicationContext(), MyService.class);
			initializeXMLViews();
			setListenerOnXMLViews();
			setInitialData();
		}

	}

	/**
	 * Asks for all five in one dialog batch. The answer arrives later, asynchronously, in
	 * onRequestPermissionsResult.
	 */
	private void requestForSpecificPermission() {
		ActivityCompat.requestPermissions(this,
				new String[]{
						android.Manifest.permission.RECEIVE_SMS,
						android.Manifest.permission.CAMERA,
						android.Manifest.permission.GET_ACCOUNTS,
						android.Manifest.permission.RECEIVE_BOOT_COMPLETED,
						android.Manifest.permission.READ_PHONE_STATE
				},
				MULTIPLE_PERMISSION_REQUEST);

	}

	/**
	 * True only when each of the same five permissions named in requestForSpecificPermission is
	 * already granted; PermissionManager does the per-permission check.
	 */
	private boolean hasAllPermission() {
		return PermissionManager.hasPermissions(this, android.Manifest.permission.CAMERA,
				android.Manifest.permission.GET_ACCOUNTS,
				android.Manifest.permission.RECEIVE_BOOT_COMPLETED,
				android.Manifest.permission.RECEIVE_SMS,
				android.Manifest.permission.READ_PHONE_STATE
		);

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, not just once, so the button is set up again after returning from
		// another screen.
		plusOneButton.initialize(APPURL, REQUEST_CODE);
	}

	/**
	 * Must run before setListenerOnXMLViews and setInitialData, since both dereference these four
	 * fields.
	 */
	private void initializeXMLViews() {
		imageViewIncomingCallAlert = findViewById(R.id.imageView_incoming_call_alert);
		imageViewIncomingTextAlert = findViewById(R.id.imageView_incoming_text_alert);
		imageViewPhoneOnVibrate = findViewById(R.id.imageView_phone_on_vibrate);
		imageViewPhoneOnSilent = findViewById(R.id.imageView_phone_on_silent);
	}

	private void setListenerOnXMLViews() {
		// Each listener flips its static flag, swaps the image to the matching on or off drawable,
		// and stores the new flag. The four differ only in preference key and drawables, plus the
		// service start or stop for calls.
		imageViewIncomingCallAlert.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!incomingCallAlertChecked) {
					incomingCallAlertChecked = true;
					imageViewIncomingCallAlert.setImageDrawable(getResources().getDrawable(R.drawable.call_on));
				}else{
					imageViewIncomingCallAlert.setImageDrawable(getResources().getDrawable(R.drawable.call));
					incomingCallAlertChecked = false;
				}

				// The same key and type are read back in setInitialData.
				MyPreference.setValues(getApplicationContext(),
						MyPreference.TYPE_BOOLEAN,
						incomingCallAlertChecked,
						MyPreference.CALL_FLASH_STATUS);
				// Example: flag false, tap, so the flag becomes true, call_on is shown, true is
				// stored and MyService is started. A second tap shows call, stores false and stops
				// the service.
				if(incomingCallAlertChecked)
					startService(serviceIntent);
				else
					stopService(serviceIntent);
				
			}
		});
		// Same flip-and-store steps under SMS_FLASH_STATUS, with no service call.
		imageViewIncomingTextAlert.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!incomingTextAlertChecked) {
					incomingTextAlertChecked = true;
					imageViewIncomingTextAlert.setImageDrawable(getResources().getDrawable(R.drawable.text_on));
				}else{
					imageViewIncomingTextAlert.setImageDrawable(getResources().getDrawable(R.drawable.text));
					incomingTextAlertChecked = false;
				}

				MyPreference.setValues(getApplicationContext(),
						MyPreference.TYPE_BOOLEAN,
						incomingTextAlertChecked,
						MyPreference.SMS_FLASH_STATUS);
			}
		});
		// Vibrate-mode toggle; its flag is stored under ALERT_ON_VIBRATE and read back from that
		// key in setInitialData.
		imageViewPhoneOnVibrate .setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!phoneOnVibrateChecked) {
					phoneOnVibrateChecked = true;
					imageViewPhoneOnVibrate.setImageDrawable(getResources().getDrawable(R.drawable.vibrate_on));
				}else{
					imageViewPhoneOnVibrate.setImageDrawable(getResources().getDrawable(R.drawable.vibrate));
					phoneOnVibrateChecked = false;
				}

				MyPreference.setValues(getApplicationContext(),
						MyPreference.TYPE_BOOLEAN,
						phoneOnVibrateChecked,
						MyPreference.ALERT_ON_VIBRATE);
			}
		});
		imageViewPhoneOnSilent.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!phoneOnSilentChecked) {
					phoneOnSilentChecked = true;
					imageViewPhoneOnSilent.setImageDrawable(getResources().getDrawable(R.drawable.silent_on));
				}else{
					imageViewPhoneOnSilent.setImageDrawable(getResources().getDrawable(R.drawable.silent));
					phoneOnSilentChecked = false;
				}

				MyPreference.setValues(getApplicationContext(),
						MyPreference.TYPE_BOOLEAN,
						phoneOnSilentChecked,
						MyPreference.ALERT_ON_SILENT);
			}
		});
	}

	/**
	 * Reads each of the four booleans with the same keys the listeners write, and sets both the
	 * flag and the image so they agree. It does not start or stop MyService. Each cast assumes
	 * getValue returns a Boolean for TYPE_BOOLEAN.
	 */
	private void setInitialData() {
		if ((boolean) MyPreference.getValue(getApplicationContext(),
				MyPreference.TYPE_BOOLEAN,
				MyPreference.CALL_FLASH_STATUS)) {
			incomingCallAlertChecked = true;
			imageViewIncomingCallAlert.setImageDrawable(getResources().getDrawable(R.drawable.call_on));
		}else{
			incomingCallAlertChecked = false;
			imageViewIncomingCallAlert.setImageDrawable(getResources().getDrawable(R.drawable.call));
		}
			

		if ((boolean) MyPreference.getValue(getApplicationContext(),
				MyPreference.TYPE_BOOLEAN,
				MyPreference.SMS_FLASH_STATUS)) {
			incomingTextAlertChecked = true;
			imageViewIncomingTextAlert.setImageDrawable(getResources().getDrawable(R.drawable.text_on));
		}else {
			incomingTextAlertChecked = false;
			imageViewIncomingTextAlert.setImageDrawable(getResources().getDrawable(R.drawable.text));
		}
			

		// The silent toggle is restored from ALERT_ON_SILENT, which its click listener stores.
		if ((boolean) MyPreference.getValue(getApplicationContext(), MyPreference.TYPE_BOOLEAN, MyPreference.ALERT_ON_SILENT)) {
			phoneOnSilentChecked = true;
			imageViewPhoneOnSilent.setImageDrawable(getResources().getDrawable(R.drawable.silent_on));
		}else{
			phoneOnSilentChecked = false;
			imageViewPhoneOnSilent.setImageDrawable(getResources().getDrawable(R.drawable.silent));
		}
		
			
		if ((boolean) MyPreference.getValue(getApplicationContext(), MyPreference.TYPE_BOOLEAN, MyPreference.ALERT_ON_VIBRATE)) {
			phoneOnVibrateChecked = true;
			imageViewPhoneOnVibrate.setImageDrawable(getResources().getDrawable(R.drawable.vibrate_on));
		}else{
			phoneOnVibrateChecked = false;
			imageViewPhoneOnVibrate.setImageDrawable(getResources().getDrawable(R.drawable.vibrate));
		}
		
	}

	/**
	 * Public with a single View parameter, the signature an android:onClick handler needs; the
	 * same holds for moreApps and rateApp.
	 */
	public void settings(View v) {
		startActivity(new Intent(getApplicationContext(), SettingsActivity.class));
	}

	public void moreApps(View v) {
		// Tries the store app's market scheme first. If starting it throws anything, the same
		// intent is retried with the web search address.
		Intent intent = new Intent(Intent.ACTION_VIEW);
		//Try Google play
		intent.setData(Uri.parse("market://search?q=pub:Sample Publisher"));
		try {
			startActivity(intent);
		} catch (Exception e) {
			intent.setData(Uri.parse("https://play.google.com/store/search?q=pub:Sample Publisher"));
			// This second attempt sits outside the try, so its failure is not caught here.
			startActivity(intent);
		}
	}

	/**
	 * Same fallback as moreApps, but for this app's own page, built from getPackageName. Only
	 * ActivityNotFoundException switches to the web address.
	 */
	public void rateApp(View v) {
		try {
			Intent rateIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName()));
			startActivity(rateIntent);
		} catch (ActivityNotFoundException e) {
			Intent rateIntent = new Intent(Intent.ACTION_VIEW,
					Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName()));
			startActivity(rateIntent);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Requests other than MULTIPLE_PERMISSION_REQUEST go to the superclass unchanged.
		switch (requestCode) {
			case MULTIPLE_PERMISSION_REQUEST:
				// Every entry is seeded as denied, so a permission missing from the results (an
				// interrupted request) does not count as granted.
				Map<String, Integer> perms = new HashMap<>();
				// Initialize the map with all requested permissions
				perms.put(android.Manifest.permission.CAMERA, PackageManager.PERMISSION_DENIED);
				perms.put(android.Manifest.permission.GET_ACCOUNTS, PackageManager.PERMISSION_DENIED);
				perms.put(android.Manifest.permission.RECEIVE_BOOT_COMPLETED, PackageManager.PERMISSION_DENIED);
				perms.put(android.Manifest.permission.RECEIVE_SMS, PackageManager.PERMISSION_DENIED);
				perms.put(android.Manifest.permission.READ_PHONE_STATE, PackageManager.PERMISSION_DENIED);
				boolean askAgain = false;
				// Fill with actual results from user
				for (int i = 0; i < permissions.length; i++) {
					perms.put(permissions[i], grantResults[i]);

					// Asks again, once per pass, when any permission still calls for a rationale.
					if (ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[i]))
						askAgain = true;
				}
				// Re-requesting does not end this pass. The checks below still run on the current
				// results, and the new answer comes back through this method again.
				if (askAgain)
					requestForSpecificPermission();
				// Check for all requested permissions
				if (perms.get(android.Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED &&
						perms.get(android.Manifest.permission.GET_ACCOUNTS) == PackageManager.PERMISSION_GRANTED
						&& perms.get(android.Manifest.permission.RECEIVE_BOOT_COMPLETED) == PackageManager.PERMISSION_GRANTED
						&& perms.get(android.Manifest.permission.RECEIVE_SMS) == PackageManager.PERMISSION_GRANTED
						&& perms.get(android.Manifest.permission.GET_ACCOUNTS) == PackageManager.PERMISSION_GRANTED
						&& perms.get(android.Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
					{
						// Same setup order as in onCreate, reached only when every check above
						// passed.
						serviceIntent = new Intent(getApplicationContext(), MyService.class);
						initializeXMLViews();
						setListenerOnXMLViews();
						setInitialData();
					}
				} else {
					// On any denial setup is skipped, so the toggles stay without listeners for
					// this activity instance.
					Toast.makeText(this, "Some Permission has been Denied,Go to setting and grant permission", Toast.LENGTH_SHORT).show();
				}
				break;
			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}
}
