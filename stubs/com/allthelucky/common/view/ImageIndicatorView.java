/*
 * Stand-in for the banner carousel view (com.allthelucky.common.view.ImageIndicatorView), written from
 * IndexFragment's calls: shows one of the given drawables at a time with a row of dots marking which,
 * turns on a swipe (or under AutoPlayManager) and tells the OnItemChangeListener each position. Usable
 * in layout XML as <com.allthelucky.common.view.ImageIndicatorView>.
 */
package com.allthelucky.common.view;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public class ImageIndicatorView extends FrameLayout {

	public interface OnItemChangeListener {
		void onPosition(int position, int totalCount);
	}

	private final ImageView image;
	private final LinearLayout dots;
	private final List<Drawable> drawables = new ArrayList<Drawable>();
	private OnItemChangeListener listener;
	private int current;
	private float downX;
	/** The AutoPlayManager that turns this view now; a newer one or a detach stops it. */
	AutoPlayManager autoPlay;

	public ImageIndicatorView(Context context) {
		this(context, null);
	}

	public ImageIndicatorView(Context context, AttributeSet attrs) {
		super(context, attrs);
		image = new ImageView(context);
		image.setScaleType(ImageView.ScaleType.CENTER_CROP);
		addView(image, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		dots = new LinearLayout(context);
		dots.setOrientation(LinearLayout.HORIZONTAL);
		addView(dots, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
	}

	public void setOnItemChangeListener(OnItemChangeListener listener) {
		this.listener = listener;
	}

	public void setupLayoutByDrawableList(List<Drawable> list) {
		drawables.clear();
		drawables.addAll(list);
		current = 0;
	}

	public void show() {
		int size = (int) (8 * getResources().getDisplayMetrics().density);
		dots.removeAllViews();
		for (int i = 0; i < drawables.size(); i++) {
			View dot = new View(getContext());
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
			lp.setMargins(size / 2, size, size / 2, size);
			dots.addView(dot, lp);
		}
		setCurrentItem(current);
	}

	int getTotalCount() {
		return drawables.size();
	}

	int getCurrentIndex() {
		return current;
	}

	void setCurrentItem(int position) {
		if (drawables.isEmpty()) {
			return;
		}
		current = (position % drawables.size() + drawables.size()) % drawables.size();
		image.setImageDrawable(drawables.get(current));
		for (int i = 0; i < dots.getChildCount(); i++) {
			GradientDrawable d = new GradientDrawable();
			d.setShape(GradientDrawable.OVAL);
			d.setColor(i == current ? 0xFFFFFFFF : 0x80808080);
			dots.getChildAt(i).setBackground(d);
		}
		if (listener != null) {
			listener.onPosition(current, drawables.size());
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			return true;
		case MotionEvent.ACTION_UP:
			float dx = ev.getX() - downX;
			if (Math.abs(dx) > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
				setCurrentItem(current + (dx < 0 ? 1 : -1));
			} else {
				performClick();
			}
			return true;
		}
		return true;
	}

	@Override
	protected void onDetachedFromWindow() {
		autoPlay = null;
		super.onDetachedFromWindow();
	}
}
