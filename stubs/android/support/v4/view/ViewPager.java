/*
 * Stand-in for the modified ViewPager that the page-indicator library shipped under support-v4's name
 * (it adds setCanScroll and setPrepareNumber). As a source it shadows the support-v4 r7 jar's class, so
 * it keeps every member that the jar's own classes call (PagerTitleStrip: getAdapter, getCurrentItem,
 * setInternalPageChangeListener, setOnAdapterChangeListener, Decor, OnAdapterChangeListener) and the
 * public nested types. A plain pager: pages from any PagerAdapter lie side by side and the current one
 * is scrolled into view; setPrepareNumber pages on each side are made ahead (the offscreen limit when
 * unset), pages farther than the offscreen limit are destroyed; a swipe turns the page unless
 * setCanScroll(false).
 */
package android.support.v4.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import java.util.ArrayList;

public class ViewPager extends ViewGroup {

	public static final int SCROLL_STATE_IDLE = 0;
	public static final int SCROLL_STATE_DRAGGING = 1;
	public static final int SCROLL_STATE_SETTLING = 2;

	public interface OnPageChangeListener {
		void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

		void onPageSelected(int position);

		void onPageScrollStateChanged(int state);
	}

	public static class SimpleOnPageChangeListener implements OnPageChangeListener {
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}
	}

	interface OnAdapterChangeListener {
		void onAdapterChanged(PagerAdapter oldAdapter, PagerAdapter newAdapter);
	}

	/** Marks a child laid out at the pager's top or bottom instead of as a page (PagerTitleStrip). */
	interface Decor {
	}

	public static class LayoutParams extends ViewGroup.LayoutParams {
		public boolean isDecor;
		public int gravity;

		public LayoutParams() {
			super(MATCH_PARENT, MATCH_PARENT);
		}

		public LayoutParams(Context context, AttributeSet attrs) {
			super(context, attrs);
			android.content.res.TypedArray a = context.obtainStyledAttributes(attrs,
					new int[] { android.R.attr.layout_gravity });
			gravity = a.getInteger(0, Gravity.TOP);
			a.recycle();
		}
	}

	private static class ItemInfo {
		Object object;
		int position;
	}

	private final ArrayList<ItemInfo> items = new ArrayList<ItemInfo>();
	private final Handler handler = new Handler(Looper.getMainLooper());
	private PagerAdapter adapter;
	private int curItem;
	private int offscreenPageLimit = 1;
	private int prepareNumber = -1;
	private boolean canScroll = true;
	private boolean populatePending;
	private OnPageChangeListener onPageChangeListener;
	private OnPageChangeListener internalPageChangeListener;
	private OnAdapterChangeListener adapterChangeListener;
	private float downX;
	private boolean dragging;
	private final int touchSlop;

	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			dataSetChanged();
		}
	};

	public ViewPager(Context context) {
		this(context, null);
	}

	public ViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setAdapter(PagerAdapter newAdapter) {
		PagerAdapter old = adapter;
		if (old != null) {
			old.unregisterDataSetObserver(observer);
			old.startUpdate(this);
			for (ItemInfo ii : items) {
				old.destroyItem(this, ii.position, ii.object);
			}
			old.finishUpdate(this);
			items.clear();
			curItem = 0;
			scrollTo(0, 0);
		}
		adapter = newAdapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(observer);
			// Made once the caller has set the current item and the numbers of pages to keep, as a
			// pager does on its first layout.
			populatePending = true;
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (populatePending) {
						populate();
					}
				}
			});
		}
		if (adapterChangeListener != null && old != newAdapter) {
			adapterChangeListener.onAdapterChanged(old, newAdapter);
		}
	}

	public PagerAdapter getAdapter() {
		return adapter;
	}

	void setOnAdapterChangeListener(OnAdapterChangeListener listener) {
		adapterChangeListener = listener;
	}

	public void setCurrentItem(int item) {
		setCurrentItem(item, true);
	}

	/**
	 * In this stub smoothScroll is ignored and the pager jumps straight to the page, unlike
	 * support-v4's ViewPager, which animates the move when smoothScroll is true.
	 */
	public void setCurrentItem(int item, boolean smoothScroll) {
		if (adapter == null || adapter.getCount() <= 0) {
			return;
		}
		item = Math.max(0, Math.min(item, adapter.getCount() - 1));
		boolean changed = item != curItem;
		curItem = item;
		if (!populatePending) {
			populate();
		}
		if (changed) {
			if (onPageChangeListener != null) {
				onPageChangeListener.onPageSelected(item);
			}
			if (internalPageChangeListener != null) {
				internalPageChangeListener.onPageSelected(item);
			}
		}
		dispatchScrolled();
	}

	public int getCurrentItem() {
		return curItem;
	}

	public void setOnPageChangeListener(OnPageChangeListener listener) {
		onPageChangeListener = listener;
	}

	OnPageChangeListener setInternalPageChangeListener(OnPageChangeListener listener) {
		OnPageChangeListener old = internalPageChangeListener;
		internalPageChangeListener = listener;
		return old;
	}

	public int getOffscreenPageLimit() {
		return offscreenPageLimit;
	}

	public void setOffscreenPageLimit(int limit) {
		offscreenPageLimit = Math.max(1, limit);
		if (!populatePending && adapter != null) {
			populate();
		}
	}

	/** Pages made ahead on each side of the current one; 0 makes each page only when it is shown. */
	public void setPrepareNumber(int number) {
		prepareNumber = Math.max(0, number);
		if (!populatePending && adapter != null) {
			populate();
		}
	}

	/** Whether a swipe turns the page. */
	public void setCanScroll(boolean canScroll) {
		this.canScroll = canScroll;
	}

	void dataSetChanged() {
		if (adapter == null) {
			return;
		}
		adapter.startUpdate(this);
		for (int i = items.size() - 1; i >= 0; i--) {
			ItemInfo ii = items.get(i);
			int pos = adapter.getItemPosition(ii.object);
			if (pos == PagerAdapter.POSITION_NONE) {
				items.remove(i);
				adapter.destroyItem(this, ii.position, ii.object);
			} else if (pos != PagerAdapter.POSITION_UNCHANGED) {
				ii.position = pos;
			}
		}
		adapter.finishUpdate(this);
		curItem = Math.max(0, Math.min(curItem, adapter.getCount() - 1));
		if (!populatePending) {
			populate();
		}
	}

	void populate() {
		populatePending = false;
		if (adapter == null) {
			return;
		}
		// A screen that finished while the pages were pending gets none.
		if (getContext() instanceof android.app.Activity && ((android.app.Activity) getContext()).isFinishing()) {
			return;
		}
		int count = adapter.getCount();
		int ahead = prepareNumber < 0 ? offscreenPageLimit : prepareNumber;
		int keep = Math.max(offscreenPageLimit, ahead);
		adapter.startUpdate(this);
		for (int i = items.size() - 1; i >= 0; i--) {
			ItemInfo ii = items.get(i);
			if (Math.abs(ii.position - curItem) > keep || ii.position >= count) {
				items.remove(i);
				adapter.destroyItem(this, ii.position, ii.object);
			}
		}
		for (int pos = Math.max(0, curItem - ahead); pos <= Math.min(count - 1, curItem + ahead); pos++) {
			if (infoForPosition(pos) == null) {
				ItemInfo ii = new ItemInfo();
				ii.position = pos;
				ii.object = adapter.instantiateItem(this, pos);
				items.add(ii);
			}
		}
		ItemInfo cur = infoForPosition(curItem);
		adapter.setPrimaryItem(this, curItem, cur == null ? null : cur.object);
		adapter.finishUpdate(this);
		requestLayout();
		scrollTo(curItem * getWidth(), 0);
	}

	private ItemInfo infoForPosition(int position) {
		for (ItemInfo ii : items) {
			if (ii.position == position) {
				return ii;
			}
		}
		return null;
	}

	private ItemInfo infoForChild(View child) {
		for (ItemInfo ii : items) {
			if (adapter.isViewFromObject(child, ii.object)) {
				return ii;
			}
		}
		return null;
	}

	/**
	 * In this stub, listeners get a single onPageScrolled with offset 0 and then SCROLL_STATE_IDLE
	 * for each page set. Support-v4's ViewPager reports the offsets continuously while a page
	 * moves, and passes through DRAGGING and SETTLING.
	 */
	private void dispatchScrolled() {
		if (onPageChangeListener != null) {
			onPageChangeListener.onPageScrolled(curItem, 0f, 0);
			onPageChangeListener.onPageScrollStateChanged(SCROLL_STATE_IDLE);
		}
		if (internalPageChangeListener != null) {
			internalPageChangeListener.onPageScrolled(curItem, 0f, 0);
			internalPageChangeListener.onPageScrollStateChanged(SCROLL_STATE_IDLE);
		}
	}

	private static boolean isDecor(View child) {
		return child instanceof Decor || (child.getLayoutParams() instanceof LayoutParams
				&& ((LayoutParams) child.getLayoutParams()).isDecor);
	}

	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		if (!checkLayoutParams(params)) {
			params = generateLayoutParams(params);
		}
		if (child instanceof Decor) {
			((LayoutParams) params).isDecor = true;
		}
		super.addView(child, index, params);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = getDefaultSize(0, widthMeasureSpec);
		int height = getDefaultSize(0, heightMeasureSpec);
		setMeasuredDimension(width, height);
		int pageHeight = height - getPaddingTop() - getPaddingBottom();
		int pageWidth = width - getPaddingLeft() - getPaddingRight();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() != GONE && isDecor(child)) {
				child.measure(MeasureSpec.makeMeasureSpec(pageWidth, MeasureSpec.EXACTLY),
						MeasureSpec.makeMeasureSpec(pageHeight, MeasureSpec.AT_MOST));
				pageHeight -= child.getMeasuredHeight();
			}
		}
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() != GONE && !isDecor(child)) {
				child.measure(MeasureSpec.makeMeasureSpec(pageWidth, MeasureSpec.EXACTLY),
						MeasureSpec.makeMeasureSpec(Math.max(0, pageHeight), MeasureSpec.EXACTLY));
			}
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		int top = getPaddingTop();
		int bottom = b - t - getPaddingBottom();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() != GONE && isDecor(child)) {
				int h = child.getMeasuredHeight();
				int left = getScrollX() + getPaddingLeft();
				if ((((LayoutParams) child.getLayoutParams()).gravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.BOTTOM) {
					child.layout(left, bottom - h, left + child.getMeasuredWidth(), bottom);
					bottom -= h;
				} else {
					child.layout(left, top, left + child.getMeasuredWidth(), top + h);
					top += h;
				}
			}
		}
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			ItemInfo ii;
			if (child.getVisibility() != GONE && !isDecor(child) && adapter != null
					&& (ii = infoForChild(child)) != null) {
				int left = ii.position * width + getPaddingLeft();
				child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
			}
		}
		scrollTo(curItem * width, 0);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (!canScroll || adapter == null) {
			return false;
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			dragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			dragging = Math.abs(ev.getX() - downX) > touchSlop;
			break;
		}
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!canScroll || adapter == null) {
			return false;
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			return true;
		// Unlike support-v4's ViewPager, which moves the page with the finger and also counts
		// fling speed, this stub moves nothing while dragging. It turns by one page only on
		// release, and only if the finger moved more than a quarter of the width or the touch
		// slop, whichever is larger. For example, on a 1080 px wide pager the finger must move
		// more than 270 px.
		case MotionEvent.ACTION_UP:
			float dx = ev.getX() - downX;
			dragging = false;
			if (Math.abs(dx) > Math.max(touchSlop, getWidth() / 4)) {
				setCurrentItem(curItem + (dx < 0 ? 1 : -1));
			}
			return true;
		case MotionEvent.ACTION_CANCEL:
			dragging = false;
			return true;
		}
		return true;
	}

	@Override
	protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
		return new LayoutParams();
	}

	@Override
	protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
		return generateDefaultLayoutParams();
	}

	@Override
	protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
		return p instanceof LayoutParams && super.checkLayoutParams(p);
	}

	@Override
	public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
		return new LayoutParams(getContext(), attrs);
	}
}
