/*
 * Keeps a rolling history of 20 CPU and 20 RAM percentages and draws them as two polylines with
 * dots over a bordered, gridded background. addValues drops the oldest sample at index 0, puts the
 * newest at the last index and repaints, so the newest value sits at the right edge. Colours come
 * from resources through a small cache.
 */
package com.eltaria.battery.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.SparseIntArray;
import android.view.View;

import com.eltaria.battery.R;

/**
 * Custom View die ein Diagram mit der jetzigen CPU und RAM auslastung darstellt.
 * 
 *
 */
public class UsageChart extends View {

	private int m_nSize; // anzahl der werte im diagramm

	private float[] m_vProcs; // prozente
	private float[] m_vRams; // prozente
	private Paint m_paint;
	Resources resources;
	private SparseIntArray colorCache = new SparseIntArray();

	public UsageChart(Context context, AttributeSet attributeset) {
		super(context, attributeset);
		resources = context.getResources();
		// init
		m_nSize = 20;
		m_vProcs = new float[m_nSize];
		m_vRams = new float[m_nSize];
		m_paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		m_paint.setAntiAlias(true);
		m_paint.setFilterBitmap(true);
	}

	 @Override
	 protected void onDetachedFromWindow() {
	 super.onDetachedFromWindow();
	 }

	// Saves the float cpuUsage and float ramUsage values (between 0 and 100).
	public void addValues(float fProc, float fRam) {
		// shift the history
		for (int i = 0; i < m_vProcs.length - 1; i++) {
			m_vProcs[i] = m_vProcs[i + 1];
			m_vRams[i] = m_vRams[i + 1];
		}
		// add the new ones
		m_vProcs[m_nSize - 1] = fProc;
		m_vRams[m_nSize - 1] = fRam;

		invalidate();
	}

	public void setCPU(float[] fCPU) {
		// Replaces the array itself; addValues writes at index m_nSize-1, so an array passed here
		// needs at least m_nSize entries and is then changed in place.
		m_vProcs = fCPU;
	}

	public float[] getCPU() {
		return m_vProcs;
	}

	public void setRAM(float[] fRAM) {
		m_vRams = fRAM;
	}

	public float[] getRAM() {
		return m_vRams;
	}

	public int getSize() { // anzahl der werte
		return m_nSize;
	}

	private int getColor(int id) {
		// SparseIntArray.get returns 0 for a missing key, so a colour whose value is 0 is read
		// from resources again on every call.
		if (colorCache.get(id) == 0) {
			colorCache.put(id, resources.getColor(id));
		}
		return colorCache.get(id);
	}

	// paint
	protected void onDraw(Canvas canvas) {
		// Spacing puts index 0 at x = 0 and index m_nSize-1 at the right edge, e.g. 380 px wide
		// gives 20 px.
		float fSteps = (float) getWidth() / (m_nSize - 1);

		int B = 1;// pixelabstand vom rand des canvas

		// main background
		m_paint.setColor(getColor(R.color.AppChartBackground));
		canvas.drawRect(0, 0, getWidth(), getHeight(), m_paint);

		// main contour
		m_paint.setColor(getColor(R.color.AppChartContour));
		canvas.drawLine(B, B, (getWidth() - B), B, m_paint);
		canvas.drawLine(B, (getHeight() - B), (getWidth() - B), (getHeight() - B), m_paint);
		canvas.drawLine(B, B, B, (getHeight() - B), m_paint);
		canvas.drawLine(getWidth() - B, B, getWidth() - B, (getHeight() - B), m_paint);

		// draw grid
		for (int i = 0; i < m_nSize + 1 + 1; i++) {
			// i-1 runs from -1 to m_nSize, so the grid reaches one step beyond each edge.
			canvas.drawLine(fSteps * (i - 1), 0, fSteps * (i - 1), getHeight() - B - B, m_paint);
		}

		// draw cpu's
		m_paint.setColor(getColor(R.color.AppChartColor1));
		for (int i = (m_nSize - 1); i > 0; i--) {
			float x1 = fSteps * i;
			// Percentages map with 100 at the top: height 200 and 25% give 1 + 75*200/100 = 151.
			float y1 = B + (100 - m_vProcs[i]) * getHeight() / 100;

			float x2 = fSteps * (i - 1);
			float y2 = B + (100 - m_vProcs[i - 1]) * getHeight() / 100;

			canvas.drawLine(x2, y2, x1, y1, m_paint);
			// Dots mark indices 0 to m_nSize-2; the newest point gets no dot.
			canvas.drawCircle(x2, y2, 5, m_paint);
		}

		// draw ram
		m_paint.setColor(getColor(R.color.AppChartColor2));
		for (int i = (m_nSize - 1); i > 0; i--) {
			float x1 = fSteps * i;
			float y1 = B + (100 - m_vRams[i]) * getHeight() / 100;

			float x2 = fSteps * (i - 1);
			float y2 = B + (100 - m_vRams[i - 1]) * getHeight() / 100;

			canvas.drawLine(x2, y2, x1, y1, m_paint);
			canvas.drawCircle(x2, y2, 5, m_paint);
		}
	}

	protected double cosineInterpolate(double y1, double y2, double mu) {
		double mu2;

		// mu from 0 to 1 moves from y1 to y2 along half a cosine; mu 0.5 gives the plain average.
		mu2 = (1 - Math.cos(mu * Math.PI)) / 2;
		return (y1 * (1 - mu2) + y2 * mu2);
	}

}
