/*
 * Draws a waveform as vertical gray bars spaced 7 pixels apart, each centred on the view's midline
 * with a length set by its amplitude. setAmplitudeList must run before onSizeChanged or
 * addAmplitude, since both use the list without checking it. Both trim the oldest values so the
 * bars fit the width.
 */
package com.bradarex.customworkflow.view.audio;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Class for plotting waveforms for audios based on amplitude
 */
public class AudioWaveFormView extends View {
	
	private List<Float> amplitudes;
	private int width;
	private int height;
	private Paint paint = new Paint();

	public AudioWaveFormView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(Color.GRAY);
		paint.setStrokeWidth(2);
	}

	public void setAmplitudeList(ArrayList<Float> amplitudes) {
		this.amplitudes = amplitudes;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		this.width = w;
		this.height = h;
		// Drop the oldest amplitudes that no longer fit into the width
		int presIzeConstant = 7;
		// For example, width 700 and 120 values give 840 >= 700, so 120 - 100 + 1 = 21 values are
		// dropped, which leaves 99 bars over 693 pixels.
		int amplitudeSize = amplitudes.size() * presIzeConstant;
		if (amplitudeSize >= width) {
			amplitudes.subList(0, amplitudes.size() - width / presIzeConstant + 1).clear();
		}
	}
	
	/**
	 * Add amplitudes to the list.
	 * 
	 * @param amplitude
	 *            amplitude to add.
	 */
	public void addAmplitude(float amplitude) {
		amplitudes.add(amplitude);
		int presIzeConstant = 7;
		int amplitudeSize = amplitudes.size() * presIzeConstant;
		// Dropping one value per added value keeps the count steady once the width is filled.
		if (amplitudeSize >= width) {
			amplitudes.remove(0);
		}
		invalidate();
	}
	
	@Override
	public void onDraw(Canvas canvas) {
		int h = height / 2;
		int amplitudeRatioConstant = 55;
		int startXConstant = 7;
		float x = 0;
		if (amplitudes.isEmpty()) {
			// Multiplying by transparent clears whatever was drawn before.
			canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.MULTIPLY);
		}
		for (Float amplitude : amplitudes) {
			// Dividing by 55 scales amplitude to pixels; for example, 11000 gives a 200-pixel bar
			// that reaches 100 above and 100 below the midline.
			float ratio = amplitude / amplitudeRatioConstant;
			// Adding the step before drawing puts the first bar at x = 7 instead of on the left
			// edge.
			x += startXConstant;
			canvas.drawLine(x, h + ratio / 2, x, h - ratio / 2, paint);
		}
	}
}
