/*
 * Draws itself from two ints, progress and max, which are clamped in their setters. onDraw scales
 * the stroke, text size, oval and arc from the smaller side of the view on every draw, so the ring
 * follows any resize.
 */
package com.gallanor.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * The download progress of a book or media file: a grey ring, an arc over it for progress/max
 * and the percent in its middle.
 */
public class CircularProgressBar extends View {

	private int max = 100;
	private int progress;
	private Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private RectF oval = new RectF();

	public CircularProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		ringPaint.setStyle(Paint.Style.STROKE);
		ringPaint.setColor(Color.LTGRAY);
		arcPaint.setStyle(Paint.Style.STROKE);
		arcPaint.setColor(Color.rgb(0xF4, 0x8C, 0x1E));
		textPaint.setColor(Color.WHITE);
		textPaint.setTextAlign(Paint.Align.CENTER);
	}

	public void setMax(int max) {
		// max never becomes 0 or negative, so the divisions in onDraw cannot divide by zero.
		this.max = max > 0 ? max : 1;
		invalidate();
	}

	public void setProgress(int progress) {
		// Clamped against the current max: 150 with max 100 stores 100, and −5 stores 0.
		this.progress = Math.max(0, Math.min(progress, max));
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float size = Math.min(getWidth(), getHeight());
		// Nothing is drawn until layout gives the view a size.
		if (size <= 0) {
			return;
		}
		float stroke = size / 12;
		ringPaint.setStrokeWidth(stroke);
		arcPaint.setStrokeWidth(stroke);
		textPaint.setTextSize(size / 4);

		// The oval is inset by half a stroke so the stroke stays inside the centred square.
		float left = (getWidth() - size) / 2 + stroke / 2;
		float top = (getHeight() - size) / 2 + stroke / 2;
		oval.set(left, top, left + size - stroke, top + size - stroke);
		canvas.drawOval(oval, ringPaint);
		// Starts at −90°, the top, and sweeps clockwise. Progress 25 of 100 sweeps 90°.
		canvas.drawArc(oval, -90, 360f * progress / max, false, arcPaint);

		// Subtracting half of descent + ascent centres the glyphs vertically on the oval.
		float textY = oval.centerY() - (textPaint.descent() + textPaint.ascent()) / 2;
		// Integer division rounds down: 2 of 3 shows 66%.
		canvas.drawText((progress * 100 / max) + "%", oval.centerX(), textY, textPaint);
	}
}
