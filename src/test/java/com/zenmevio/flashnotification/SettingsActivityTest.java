/*
 * Robolectric test for the settings screen. It drives the two slider views with synthetic touches
 * and checks the shown text and the float stored through MyPreference.
 */
package com.zenmevio.flashnotification;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import com.zenmevio.flashnotification.utils.MyPreference;
import com.zenmevio.flashnotification.views.SliderView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

	private static void touch(SliderView slider, int action, float fraction) {
		// The thumb is square and the view twice its height; the thumb centre travels between
		// half a thumb from each edge.
		int thumb = slider.getHeight() / 2;
		// The thumb is half the view's height and thumb / 2 is integer division. For a thumb of t
		// pixels, fraction 0 puts x at t/2 and fraction 1 puts x at width minus t/2.
		float x = thumb / 2 + fraction * (slider.getWidth() - thumb);
		long now = SystemClock.uptimeMillis();
		// y equals one thumb, the view's vertical middle, and the meta state is 0.
		slider.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, thumb, 0));
	}

	@Test
	public void slidersShowAndStoreTheNewDelayAndCount() {
		Activity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		TextView delay = activity.findViewById(R.id.flashDelayTextView);
		TextView count = activity.findViewById(R.id.flashCountTextView);
		// With nothing stored yet, the screen is expected to show a 500 ms delay and a count of 3.
		assertEquals("500 ms", delay.getText().toString());
		assertEquals("3", count.getText().toString());

		SliderView delaySlider = activity.findViewById(R.id.flashDelaysliderView);
		touch(delaySlider, MotionEvent.ACTION_DOWN, 0.2f);
		// The move replaces the value set by the down touch, and the 0.05 tolerance absorbs pixel
		// rounding in x.
		touch(delaySlider, MotionEvent.ACTION_MOVE, 0.453f);
		assertEquals("460 ms", delay.getText().toString());
		assertEquals(46.3f, (Float) MyPreference.getValue(activity, MyPreference.TYPE_FLOAT, MyPreference.FLASH_DELAY), 0.05f);

		// A down touch on its own is enough to set the count slider.
		touch((SliderView) activity.findViewById(R.id.flashCountsliderView), MotionEvent.ACTION_DOWN, 0.565f);
		assertEquals("5", count.getText().toString());
		assertEquals(57.5f, (Float) MyPreference.getValue(activity, MyPreference.TYPE_FLOAT, MyPreference.FLASH_COUNT), 0.05f);
	}
}
