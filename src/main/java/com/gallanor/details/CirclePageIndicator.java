/*
 * Draws a row of page dots and keeps the filled one in step with a ViewPager. setViewPager
 * registers this view as the pager's page-change listener. onPageSelected and setCurrentItem store
 * currentPage and redraw. The three listener callbacks are then passed on to an optional outside
 * listener. Size and spacing come from one density-scaled radius: each dot is 2·radius wide, with
 * a gap of one radius between dots.
 */
package com.gallanor.details;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * Draws one circle per page of the bound ViewPager, the current page's circle filled.
 */
public class CirclePageIndicator extends View implements PageIndicator {

	private final Paint pagePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float radius;
	private ViewPager viewPager;
	private ViewPager.OnPageChangeListener listener;
	private int currentPage;

	public CirclePageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		// 4 dp: on a density of 2 the radius is 8 px and the ring stroke 2 px.
		radius = 4 * getResources().getDisplayMetrics().density;
		pagePaint.setStyle(Paint.Style.STROKE);
		pagePaint.setStrokeWidth(radius / 4);
		pagePaint.setColor(Color.GRAY);
		fillPaint.setColor(Color.WHITE);
	}

	public void setFillColor(int color) {
		fillPaint.setColor(color);
		invalidate();
	}

	private int getCount() {
		// Zero without a pager or adapter. onDraw then draws nothing, and onMeasure asks for the
		// padding plus one pixel in each direction's extra.
		return viewPager == null || viewPager.getAdapter() == null ? 0 : viewPager.getAdapter().getCount();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int count = getCount();
		// Example: 3 pages at radius 8 give 3·16 + 2·8 + 1 = 65 px wide plus padding.
		int width = (int) (getPaddingLeft() + getPaddingRight() + count * 2 * radius + Math.max(0, count - 1) * radius + 1);
		int height = (int) (getPaddingTop() + getPaddingBottom() + 2 * radius + 1);
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = getCount();
		if (count == 0) {
			return;
		}
		float step = 3 * radius;
		// left is the first dot's centre. The dots span count·step − radius, because the last gap
		// is dropped, and they are centred in the padded width. With 3 dots at radius 8 the span
		// is 64 px. In a 100 px view without padding the first centre is 18 + 8 = 26, then 50 and
		// 74.
		float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - (count * step - radius)) / 2 + radius;
		float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
		for (int i = 0; i < count; i++) {
			canvas.drawCircle(left + i * step, cy, radius, i == currentPage ? fillPaint : pagePaint);
		}
	}

	@Override
	public void setViewPager(ViewPager view) {
		if (viewPager != null) {
			// Detaches the previous pager so its page changes stop reaching this view.
			viewPager.removeOnPageChangeListener(this);
		}
		viewPager = view;
		viewPager.addOnPageChangeListener(this);
		currentPage = viewPager.getCurrentItem();
		// requestLayout because the new pager's page count, and so the measured width, may differ.
		requestLayout();
		invalidate();
	}

	@Override
	public void setViewPager(ViewPager view, int initialPosition) {
		setViewPager(view);
		setCurrentItem(initialPosition);
	}

	@Override
	public void notifyDataSetChanged() {
		// Remeasures, since the width depends on the adapter's current count.
		requestLayout();
		invalidate();
	}

	@Override
	public void setCurrentItem(int item) {
		// Requires a pager to be set first. When the item changes, the pager also reports it
		// through onPageSelected, which sets the same currentPage again.
		viewPager.setCurrentItem(item);
		currentPage = item;
		invalidate();
	}

	@Override
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		this.listener = listener;
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		if (listener != null) {
			listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageSelected(int position) {
		// The pager's own page changes move the filled dot here.
		currentPage = position;
		invalidate();
		if (listener != null) {
			listener.onPageSelected(position);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (listener != null) {
			listener.onPageScrollStateChanged(state);
		}
	}
}
