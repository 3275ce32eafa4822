package com.gallanor.utils;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An image the user can zoom (pinch, or double tap to toggle) and pan. The image starts fitted to
 * the view and centred; it never gets smaller than that and keeps no blank border once larger
 * than the view. While the image can still pan in a direction, canScrollHorizontally says so, so
 * the ExtendedViewPager holding it lets it pan instead of turning the page.
 */
public class TouchImageView extends ImageView {

	private static final float MAX_SCALE = 4f;
	private static final float DOUBLE_TAP_SCALE = 2.5f;

	private Matrix imageMatrix = new Matrix();
	/** The zoom over the fitted size: 1 is not zoomed. */
	private float saveScale = 1f;
	private ScaleGestureDetector scaleDetector;
	private GestureDetector gestureDetector;

	public TouchImageView(Context context) {
		super(context);
		setScaleType(ScaleType.MATRIX);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				zoomTo(saveScale * detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
				return true;
			}
		});
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDoubleTap(MotionEvent e) {
				zoomTo(saveScale > 1f ? 1f : DOUBLE_TAP_SCALE, e.getX(), e.getY());
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				imageMatrix.postTranslate(-distanceX, -distanceY);
				fixTranslation();
				return true;
			}
		});
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		fitImage();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		fitImage();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		scaleDetector.onTouchEvent(event);
		if (!scaleDetector.isInProgress()) {
			gestureDetector.onTouchEvent(event);
		}
		// A pinch keeps the pager from taking the gesture until the finger is lifted.
		if (scaleDetector.isInProgress() && getParent() != null) {
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		return true;
	}

	/** direction < 0: the image can move right (shows more of its left side); > 0: the other way. */
	@Override
	public boolean canScrollHorizontally(int direction) {
		RectF rect = getImageRect();
		if (rect == null || saveScale <= 1f) {
			return false;
		}
		return direction < 0 ? rect.left < -1f : rect.right > getWidth() + 1f;
	}

	/** Scales the image to fit the view, centred, and resets the zoom. */
	private void fitImage() {
		Drawable drawable = getDrawable();
		// setImageDrawable runs in the ImageView constructor, before the fields are set.
		if (imageMatrix == null || drawable == null || getWidth() == 0 || getHeight() == 0
				|| drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
			return;
		}
		float scale = Math.min((float) getWidth() / drawable.getIntrinsicWidth(),
				(float) getHeight() / drawable.getIntrinsicHeight());
		imageMatrix.setScale(scale, scale);
		saveScale = 1f;
		fixTranslation();
	}

	/** Zooms to the given scale over the fitted size (kept between 1 and MAX_SCALE) around a point. */
	private void zoomTo(float scale, float focusX, float focusY) {
		float newScale = Math.max(1f, Math.min(scale, MAX_SCALE));
		float factor = newScale / saveScale;
		saveScale = newScale;
		imageMatrix.postScale(factor, factor, focusX, focusY);
		fixTranslation();
	}

	/** Centres a side smaller than the view, and keeps a larger side from leaving a gap at an edge. */
	private void fixTranslation() {
		RectF rect = getImageRect();
		if (rect == null) {
			return;
		}
		imageMatrix.postTranslate(fixOffset(rect.left, rect.right, getWidth()), fixOffset(rect.top, rect.bottom, getHeight()));
		setImageMatrix(imageMatrix);
		invalidate();
	}

	private static float fixOffset(float start, float end, float viewSize) {
		if (end - start <= viewSize) {
			return (viewSize - (end - start)) / 2 - start;
		}
		if (start > 0) {
			return -start;
		}
		if (end < viewSize) {
			return viewSize - end;
		}
		return 0;
	}

	private RectF getImageRect() {
		Drawable drawable = getDrawable();
		if (drawable == null) {
			return null;
		}
		RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
		imageMatrix.mapRect(rect);
		return rect;
	}
}
