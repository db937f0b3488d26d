/*
 * Draws a CheckBox as one of two images, off or on, stretched over the whole view in place of the
 * standard box and label.
 */
package com.eltaria.battery.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.CheckBox;

import com.eltaria.battery.R;

/**
 * Ein Switch
 * 
 */
public class Switch extends CheckBox {

	private Paint m_paint;
	private Drawable[] m_imgStates;
	private String[] m_strTexts;

	public Switch(Context context) {
		this(context, null);
	}

	/**
	 * Loads the state images and texts; the one-argument constructor goes through it too.
	 */
	public Switch(Context context, AttributeSet attrs) {
		super(context, attrs);
		m_imgStates = new Drawable[2];
		m_imgStates[0] = context.getResources().getDrawable(R.drawable.ui_off);
		m_imgStates[1] = context.getResources().getDrawable(R.drawable.ui_on);
		m_strTexts = new String[2];
		m_strTexts[0] = getResources().getString(R.string.OFF);
		m_strTexts[1] = getResources().getString(R.string.ON);
		m_paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	}

	/**
	 * super.onDraw is never called, so the default button and text are not drawn; index 1, the on
	 * image, is used when checked.
	 */
	protected void onDraw(Canvas canvas) {
		m_paint.setAntiAlias(true);
		m_paint.setFilterBitmap(true);
		m_paint.setColor(Color.WHITE);
		m_paint.setFakeBoldText(true);

		// image
		int imgIndex = (isChecked()) ? 1 : 0;
		Drawable imgSwitch = m_imgStates[imgIndex];
		imgSwitch.setBounds(0, 0, getWidth(), getHeight());
		imgSwitch.draw(canvas);

	}

	/**
	 * Centres str horizontally on x using half its right bound and vertically on y using the
	 * midpoint of its top and bottom bounds, e.g. top -20 and bottom 4 at y 50 give a baseline of
	 * 58.
	 */
	protected void drawTextXY(String str, int x, int y, Canvas canvas, Paint paint) {
		Rect bounds = new Rect();
		paint.getTextBounds(str, 0, str.length(), bounds);
		int textX = x - bounds.right / 2;
		int textY = y - (bounds.top + bounds.bottom) / 2;
		canvas.drawText(str, textX, textY, paint);
	}
}
