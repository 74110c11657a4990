/*
 * Shows two sliders that set flash delay and flash count. Each slider position is saved to
 * MyPreference as it moves and restored when the screen opens. A banner ad loads in onCreate. An
 * interstitial is loaded ahead of time, reloaded after each close, and shown on back press when
 * ready.
 */
package com.zenmevio.flashnotification;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.zenmevio.flashnotification.utils.MyPreference;
import com.zenmevio.flashnotification.views.SliderView;

/**
 * Screen for flash delay and flash count. Each slider's raw position is stored as a float
 * (TYPE_FLOAT), and a derived number is shown beside it.
 */
public class SettingsActivity extends Activity {

	private SliderView
			flashDelaySliderView,
			flashCountSliderView;
	private TextView
			flashDelayTextView,
			flashCountTextView;
	private InterstitialAd mInterstitialAd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings_layout);

		MobileAds.initialize(getApplicationContext(),getString(R.string.ad_mob_app_id));
		AdView mAdView = findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		mAdView.loadAd(adRequest);

		initializeXMLViews();
		setListenerOnXMLViews();
		setInitialData();

		// Second initialize with the same app id. The interstitial is set up after the slider
		// views are ready.
		MobileAds.initialize(getApplicationContext(), getResources().getString(R.string.ad_mob_app_id));
		mInterstitialAd = new InterstitialAd(this);
		mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
		// Reloading on close keeps an ad ready for the next back press.
		mInterstitialAd.setAdListener(new AdListener() {
			@Override
			public void onAdClosed() {
				requestNewInterstitial();
			}
		});
		requestNewInterstitial();


	}


	private void requestNewInterstitial() {
		AdRequest adRequest = new AdRequest.Builder().build();
		mInterstitialAd.loadAd(adRequest);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// super.onBackPressed runs first, so the activity is already finishing when the ad is
		// shown. An ad that has not loaded is simply skipped.
		if (mInterstitialAd.isLoaded()) {
			mInterstitialAd.show();
		}
	}

	private void initializeXMLViews() {
		flashDelayTextView = findViewById(R.id.flashDelayTextView);
		flashCountTextView = findViewById(R.id.flashCountTextView);
		flashCountSliderView = findViewById(R.id.flashCountsliderView);
		flashDelaySliderView = findViewById(R.id.flashDelaysliderView);
	}

	private void setListenerOnXMLViews() {
		flashDelaySliderView.setOnSliderChangeListener(new SliderView.OnSliderChangeListener() {
			@Override
			public void onSliderChange(float position) {
				Log.d("DEBUG","position : "+position);
				// The cast binds before the multiply, so the position is truncated first: 37.8
				// becomes 37, shown as 370 ms. The raw float is stored, not the shown number.
				int pos = (int)position*10;
				flashDelayTextView.setText(pos+" ms");
				MyPreference.setValues(getApplicationContext(),MyPreference.TYPE_FLOAT,position,MyPreference.FLASH_DELAY);
			}
		});
		flashCountSliderView.setOnSliderChangeListener(new SliderView.OnSliderChangeListener() {
			@Override
			public void onSliderChange(float position) {
				Log.d("DEBUG","position : "+position);
				// Truncate, then integer-divide by 10: 37.8 gives 37, then 3.
				int pos = (int)position/10;
				flashCountTextView.setText(pos+"");
				MyPreference.setValues(getApplicationContext(),MyPreference.TYPE_FLOAT,position,MyPreference.FLASH_COUNT);
			}
		});
	}

	/**
	 * Restores each thumb and recomputes its label with the same formulas the listeners use, so
	 * the text matches after reopening. The casts assume getValue returns a Float for TYPE_FLOAT.
	 */
	private void setInitialData() {
		float position;
		position = (float) MyPreference.getValue(getApplicationContext(),MyPreference.TYPE_FLOAT,MyPreference.FLASH_DELAY);
		flashDelaySliderView.setThumbPosition(position);
		int pos = (int)position*10;
		flashDelayTextView.setText(pos+" ms");

		position = (float) MyPreference.getValue(getApplicationContext(),MyPreference.TYPE_FLOAT,MyPreference.FLASH_COUNT);
		flashCountSliderView.setThumbPosition(position);
		pos = (int)position/10;
		flashCountTextView.setText(pos+"");
	}
}
