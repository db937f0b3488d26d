/*
 * Draws a stepped slider from a nine-patch track, one marker bitmap per step, a nine-patch fill
 * and a handle bitmap, and lets touches choose a step. The current step lives in this class's own
 * progress field, set by setProgress or by touch, and draw reads it; only touch changes are
 * reported through the Handler callback. Each step is half the background's intrinsic width wide,
 * and steps run from 0 to getMax()-1.
 */
package com.eltaria.battery.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.NinePatchDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ProgressBar;

import com.eltaria.battery.R;

public class SmartProgress extends ProgressBar {
	private int progress;
	private int handlerX = -1;
	private int handlerY;
	private int stepWidth;
	private int stepHeight;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
	private Bitmap stepMarker;
	private Bitmap progressHandler;
	private NinePatchDrawable progressBackground;
	private NinePatchDrawable progressFillBackground;
	private Handler handler;

	public SmartProgress(Context context, AttributeSet attrs) {
		super(context, attrs);
		stepMarker = ((BitmapDrawable) context.getResources().getDrawable(R.drawable.progress_marker)).getBitmap();
		progressHandler = ((BitmapDrawable) context.getResources().getDrawable(R.drawable.progress_handler)).getBitmap();
		progressBackground = (NinePatchDrawable) getResources().getDrawable(R.drawable.progress_background);
		progressFillBackground = (NinePatchDrawable) getResources().getDrawable(R.drawable.progress_fill);
		stepWidth = progressBackground.getIntrinsicWidth() / 2;
		stepHeight = progressBackground.getIntrinsicHeight();
	}

	@Override
	protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Preferred size is one step width per max step by the background's height, capped under
		// AT_MOST and replaced under EXACTLY.
		int dw = stepWidth * getMax();
		int dh = stepHeight;
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);

		int width;
		int height;

		if (widthMode == MeasureSpec.EXACTLY) {
			width = widthSize;
		} else if (widthMode == MeasureSpec.AT_MOST) {
			width = Math.min(dw, widthSize);
		} else {
			width = dw;
		}

		if (heightMode == MeasureSpec.EXACTLY) {
			height = heightSize;
		} else if (heightMode == MeasureSpec.AT_MOST) {
			height = Math.min(dh, heightSize);
		} else {
			height = dh;
		}

		setMeasuredDimension(width, height);
	}

	@Override
	public synchronized void setProgress(int nProgress) {
		// Stored here without calling the superclass, so ProgressBar's own getProgress does not
		// see this value.
		progress = nProgress;
		invalidate();
	}

	@Override
	public void draw(Canvas canvas) {
		progressBackground.setBounds(0, 0, getWidth(), getHeight());
		progressBackground.draw(canvas);

		// Handle centred in its step, e.g. step 2 with 40 px steps and a 30 px handle gives 80 + 5
		// = 85.
		handlerX = progress * stepWidth + (stepWidth - progressHandler.getWidth()) / 2;
		handlerY = (stepHeight - progressHandler.getHeight()) / 2;
		int markerY = (stepHeight - stepMarker.getHeight()) / 2;

		// draw steps
		for (int i = 0; i < getMax(); i++) {
			canvas.drawBitmap(stepMarker, i * stepWidth + (stepWidth - stepMarker.getWidth()) / 2, markerY, paint);
		}

		int indent = 1;
		// The fill covers steps 0 through progress inset by 1 px, so step 2 with 40 px steps ends
		// at x = 119.
		progressFillBackground.setBounds(
				indent, 
				indent, 
				(progress + 1) * stepWidth - indent,
				stepHeight - indent);
		progressFillBackground.draw(canvas);

		// draw slider
		canvas.drawBitmap(progressHandler, handlerX, handlerY, paint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_MOVE:
				// set progress
				int newProgress = (int) (x / stepWidth);

				// inside
				if (newProgress >= 0 && newProgress < getMax()) {
					progress = newProgress;
					if (handler != null) {
						handler.onProgressChanged(progress);
					}
					invalidate();
				}
				break;
		}

		// Returning true for DOWN keeps the following MOVE events coming to this view.
		return true;
	}

	public static interface Handler {
		public void onProgressChanged(int progress);
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}
}
