package com.gallanor.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;

/**
 * The count badge of the notification toolbar icon: the count in a small red circle at the top
 * right of its bounds. ModuleClass.setBadgeCount puts it into the icon's badge layer. A count of
 * 0 or less draws nothing.
 */
public class BadgeDrawable extends Drawable {

	private Paint circlePaint;
	private Paint textPaint;
	private Rect textBounds = new Rect();
	private String count = "";
	private boolean willDraw;

	public BadgeDrawable(Context context) {
		float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10,
				context.getResources().getDisplayMetrics());

		circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		circlePaint.setColor(Color.RED);
		circlePaint.setStyle(Paint.Style.FILL);

		textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		textPaint.setColor(Color.WHITE);
		textPaint.setFakeBoldText(true);
		textPaint.setTextSize(textSize);
		textPaint.setTextAlign(Paint.Align.CENTER);
	}

	public void setCount(int count) {
		this.count = Integer.toString(count);
		willDraw = count > 0;
		invalidateSelf();
	}

	@Override
	public void draw(Canvas canvas) {
		if (!willDraw) {
			return;
		}
		Rect bounds = getBounds();
		float width = bounds.right - bounds.left;
		float height = bounds.bottom - bounds.top;
		// The circle sits in the top right corner, its diameter half the smaller side.
		float radius = Math.min(width, height) / 4;
		float centerX = bounds.right - radius;
		float centerY = bounds.top + radius;
		canvas.drawCircle(centerX, centerY, radius, circlePaint);

		textPaint.getTextBounds(count, 0, count.length(), textBounds);
		float textY = centerY + (textBounds.bottom - textBounds.top) / 2f;
		canvas.drawText(count, centerX, textY, textPaint);
	}

	@Override
	public void setAlpha(int alpha) {
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
	}

	@Override
	public int getOpacity() {
		return PixelFormat.UNKNOWN;
	}
}
