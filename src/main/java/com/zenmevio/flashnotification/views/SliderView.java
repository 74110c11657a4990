/*
 * Horizontal slider that draws a scaled thumb bitmap over a filled bar running from the left edge
 * to the thumb. Touches move the thumb within half a thumb width of each edge, and each event
 * reports a percentage through OnSliderChangeListener. setThumbPosition stores a pending value,
 * and the next layout pass turns it back into a thumb x coordinate.
 */
package com.zenmevio.flashnotification.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.zenmevio.flashnotification.R;

public class SliderView extends View {

	// UI
	private Bitmap sliderThumb;
	private float fill_slider_rect_height;

	private float position;
	/**
	 * Pending position from setThumbPosition, minus one; a value below zero means nothing is
	 * pending.
	 */
	private float oldPosition;
	private float downX;
	private float downY;
	private float touchX;
	private float touchY;
	/**
	 * Center x of the thumb in view pixels; the fill bar ends here.
	 */
	private float thumbX;
	private float thumbY;
	private Paint fillBgPaint;

	private OnSliderChangeListener sliderChangeListener;

	public SliderView(Context context) {
		super(context);
		init();
	}

	public SliderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public SliderView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();

	}

	private void init() {
		sliderThumb = BitmapFactory.decodeResource(getResources(), R.drawable.slide_icon);
		final Matrix matrix = new Matrix();
		// The scale factors are 4% of the bitmap's own width and height, so a 50 px wide icon is
		// scaled by 2, to 100 px.
		matrix.postScale((float) (sliderThumb.getWidth() * 0.04), (float) (sliderThumb.getHeight() * 0.04));
		sliderThumb = Bitmap.createBitmap(sliderThumb, 0, 0, sliderThumb.getWidth(), sliderThumb.getHeight(),
				matrix, false);
		thumbX = sliderThumb.getWidth() / 2;
		fillBgPaint = new Paint();
		fillBgPaint.setColor(0xff188fdb);
	}

	public void setOnSliderChangeListener(OnSliderChangeListener listener) {
		sliderChangeListener = listener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (sliderThumb != null) {
			// The height is twice the thumb height, and the width comes from the parent spec.
			setMeasuredDimension(getMeasuredWidth(), sliderThumb.getHeight() * 2);
		}
	}

	@Override
	public void layout(int l, int t, int r, int b) {
		super.layout(l, t, r, b);
		thumbY = getHeight() >> 1;
		fill_slider_rect_height = getHeight() * 0.09f;
		// The field's initial 0 also passes, which puts the thumb at its leftmost spot on the
		// first layout.
		if (oldPosition >= 0) {
			position = oldPosition;
			// Inverse of the percentage in onTouchEvent: with width 500 and thumb 40, a pending 50
			// gives 50 * 460 / 100 + 20 = 250.
			thumbX = position * (getMeasuredWidth() - sliderThumb.getWidth()) / 100f
					+ sliderThumb.getWidth() / 2;
			oldPosition = -1;
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawRect(new RectF(0, ((getMeasuredHeight() >> 1) - (fill_slider_rect_height / 2)), thumbX,
				((getMeasuredHeight() >> 1) + (fill_slider_rect_height / 2))), fillBgPaint);
		canvas.drawBitmap(sliderThumb, thumbX - (sliderThumb.getWidth() >> 1),
				thumbY - (sliderThumb.getHeight() >> 1), null);
	}

	public void setThumbPosition(float val) {
		oldPosition = val;
		// Cancels the +1 that onTouchEvent adds, so passing back a reported value restores the
		// same spot; layout ignores values below 1.
		oldPosition--;
		requestLayout();
		forceLayout();
		invalidate();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		touchX = event.getX();
		touchY = event.getY();

		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			downX = touchX;
			downY = touchY;
			// A tap moves the thumb under the finger only when the tap lies within the allowed
			// track.
			if (downX >= (sliderThumb.getWidth() >> 1) && (downX <= getWidth() - (sliderThumb.getWidth() >> 1))) {
				thumbX = downX;
			}
		}

		if (event.getAction() == MotionEvent.ACTION_MOVE) {
			// downX is reset after each move, so changeX is the drag since the last event; a step
			// that would leave the track is dropped whole.
			float changeX = downX - touchX;
			if (((thumbX - changeX >= (sliderThumb.getWidth() >> 1)) && (thumbX - changeX <= (getWidth() - (sliderThumb
					.getWidth() >> 1))))) {
				thumbX -= changeX;
			}
			downX = touchX;
			downY = touchY;
		}

		// Percent of the track left of the thumb, plus one, so it ranges from 1 to 101: thumbX 250
		// with width 500 and thumb 40 gives 230 / 460 * 100 + 1 = 51.
		position = ((thumbX - (sliderThumb.getWidth() / 2)) / (getMeasuredWidth() - sliderThumb.getWidth())) * 100;
		position++;

		// The listener fires on every touch event, including down and up, even when the thumb did
		// not move.
		if (sliderChangeListener != null) {
			sliderChangeListener.onSliderChange(position);
		}
		if (event.getAction() == MotionEvent.ACTION_UP) {
		}
		invalidate();
		return true;
	}

	public interface OnSliderChangeListener {
		public void onSliderChange(float position);
	}
}
