package com.gallanor.fancycoverflow;

import android.content.Context;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Transformation;
import android.widget.Gallery;

/**
 * A Gallery whose covers fade, lose colour, shrink and turn about their vertical axis the farther
 * they are from the centre. At actionDistance from the centre (Integer.MAX_VALUE: half the view's
 * width) a cover has the full effect: the unselected alpha, saturation and scale, and maxRotation
 * degrees. scaleDownGravity places the scaling's vertical anchor (0 top, 0.5 middle, 1 bottom).
 * Children use the inherited Gallery.LayoutParams (FancyCoverFlow.LayoutParams).
 */
public class FancyCoverFlow extends Gallery {

	private float unselectedAlpha = 1f;
	private float unselectedSaturation = 1f;
	private float unselectedScale = 1f;
	private int maxRotation;
	private float scaleDownGravity = 0.5f;
	private int actionDistance = Integer.MAX_VALUE;

	private final Camera camera = new Camera();
	private final ColorMatrix colorMatrix = new ColorMatrix();
	private final Paint paint = new Paint();

	public FancyCoverFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
		setStaticTransformationsEnabled(true);
	}

	@Override
	public void setUnselectedAlpha(float unselectedAlpha) {
		super.setUnselectedAlpha(unselectedAlpha);
		this.unselectedAlpha = unselectedAlpha;
	}

	public void setUnselectedSaturation(float unselectedSaturation) {
		this.unselectedSaturation = unselectedSaturation;
	}

	public void setUnselectedScale(float unselectedScale) {
		this.unselectedScale = unselectedScale;
	}

	public void setMaxRotation(int maxRotation) {
		this.maxRotation = maxRotation;
	}

	public void setScaleDownGravity(float scaleDownGravity) {
		this.scaleDownGravity = scaleDownGravity;
	}

	public void setActionDistance(int actionDistance) {
		this.actionDistance = actionDistance;
	}

	// -1 (full effect, left) .. 0 (centred) .. 1 (full effect, right)
	private float effectAmount(View child) {
		int distance = actionDistance == Integer.MAX_VALUE ? getWidth() / 2 : actionDistance;
		if (distance <= 0) {
			return 0;
		}
		float offset = (child.getLeft() + child.getWidth() / 2f) - getWidth() / 2f;
		return Math.max(-1f, Math.min(1f, offset / distance));
	}

	@Override
	protected boolean getChildStaticTransformation(View child, Transformation t) {
		float amount = effectAmount(child);
		float abs = Math.abs(amount);
		float width = child.getWidth();
		float height = child.getHeight();
		t.clear();
		t.setTransformationType(Transformation.TYPE_BOTH);
		t.setAlpha(1f - (1f - unselectedAlpha) * abs);
		Matrix matrix = t.getMatrix();
		camera.save();
		camera.rotateY(-maxRotation * amount);
		camera.getMatrix(matrix);
		camera.restore();
		matrix.preTranslate(-width / 2, -height / 2);
		matrix.postTranslate(width / 2, height / 2);
		float scale = 1f - (1f - unselectedScale) * abs;
		matrix.postScale(scale, scale, width / 2, height * scaleDownGravity);
		return true;
	}

	@Override
	protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
		float saturation = 1f - (1f - unselectedSaturation) * Math.abs(effectAmount(child));
		if (saturation >= 1f) {
			return super.drawChild(canvas, child, drawingTime);
		}
		colorMatrix.setSaturation(saturation);
		paint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
		int count = canvas.saveLayer(null, paint);
		boolean result = super.drawChild(canvas, child, drawingTime);
		canvas.restoreToCount(count);
		return result;
	}
}
