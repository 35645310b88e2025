/*
 * Stand-in for the pull-to-refresh list library (com.widget.XListView), written from the app's calls:
 * a ListView with a refresh header (header row 0, hence the callers' position - 1) and a load-more
 * footer, both built in code. Pulling the header down (or pullRefresh()) calls onRefresh; a click on
 * the footer calls onLoadMore. Usable in layout XML as <com.widget.XListView>.
 */
package com.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

public class XListView extends ListView {

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	private static final int PULL_TO_REFRESH = 60;

	private IXListViewListener listener;
	private LinearLayout header;
	private TextView headerText;
	private TextView headerTime;
	private TextView footer;
	private boolean pullRefreshEnable = true;
	private boolean pullLoadEnable = false;
	private boolean noData = false;
	private boolean refreshing = false;
	private boolean loading = false;
	private float downY = -1;

	public XListView(Context context) {
		super(context);
		init(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public XListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		int pad = (int) (10 * context.getResources().getDisplayMetrics().density);
		header = new LinearLayout(context);
		header.setOrientation(LinearLayout.VERTICAL);
		header.setGravity(Gravity.CENTER);
		headerText = new TextView(context);
		headerText.setGravity(Gravity.CENTER);
		headerTime = new TextView(context);
		headerTime.setGravity(Gravity.CENTER);
		headerTime.setTextSize(12);
		header.addView(headerText);
		header.addView(headerTime);
		addHeaderView(header, null, false);

		footer = new TextView(context);
		footer.setGravity(Gravity.CENTER);
		footer.setPadding(0, pad, 0, pad);
		footer.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		// A hidden row inside a list still takes its height, so the footer sits in a box that shrinks.
		LinearLayout footerBox = new LinearLayout(context);
		footerBox.addView(footer, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		addFooterView(footerBox, null, false);
		updateHeader();
		updateFooter();
	}

	public void setXListViewListener(IXListViewListener l) {
		listener = l;
	}

	public void setPullRefreshEnable(boolean enable) {
		pullRefreshEnable = enable;
		updateHeader();
	}

	public void setPullLoadEnable(boolean enable) {
		setPullLoadEnable(enable, false);
	}

	/**
	 * @param noData with load-more off, the footer says that there is no more data
	 */
	public void setPullLoadEnable(boolean enable, boolean noData) {
		pullLoadEnable = enable;
		this.noData = noData;
		loading = false;
		updateFooter();
	}

	public void stopRefresh() {
		refreshing = false;
		updateHeader();
	}

	public void stopLoadMore() {
		loading = false;
		updateFooter();
	}

	public void setRefreshTime(String time) {
		headerTime.setText("最后更新：" + time);
	}

	/** What a pull of the header past its height does: shows the refreshing state and calls onRefresh. */
	public void pullRefresh() {
		if (!pullRefreshEnable || refreshing) {
			return;
		}
		refreshing = true;
		updateHeader();
		if (listener != null) {
			listener.onRefresh();
		}
	}

	private void startLoadMore() {
		if (!pullLoadEnable || loading) {
			return;
		}
		loading = true;
		updateFooter();
		if (listener != null) {
			listener.onLoadMore();
		}
	}

	/** The header row shows only while pulled or refreshing. */
	private void updateHeader() {
		showHeader(refreshing, refreshing ? "正在刷新..." : "下拉刷新",
				refreshing ? (int) (10 * getResources().getDisplayMetrics().density) : 0);
	}

	private void showHeader(boolean shown, String text, int top) {
		headerText.setText(text);
		headerText.setVisibility(shown ? View.VISIBLE : View.GONE);
		headerTime.setVisibility(shown && headerTime.length() > 0 ? View.VISIBLE : View.GONE);
		header.setPadding(0, top, 0, shown ? top : 0);
	}

	private void updateFooter() {
		if (pullLoadEnable) {
			footer.setVisibility(View.VISIBLE);
			footer.setText(loading ? "正在加载..." : "查看更多");
			footer.setClickable(true);
		} else if (noData) {
			footer.setVisibility(View.VISIBLE);
			footer.setText("没有更多数据");
			footer.setClickable(false);
		} else {
			footer.setVisibility(View.GONE);
			footer.setText("");
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		float pulled = downY < 0 ? 0 : (ev.getRawY() - downY) / 2;
		boolean far = pulled > PULL_TO_REFRESH * getResources().getDisplayMetrics().density;
		boolean canPull = pullRefreshEnable && !refreshing && getFirstVisiblePosition() == 0;
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			if (canPull && pulled > 0) {
				showHeader(true, far ? "松开刷新" : "下拉刷新", (int) pulled);
			}
			break;
		case MotionEvent.ACTION_UP:
			downY = -1;
			if (canPull && far) {
				pullRefresh();
			} else {
				updateHeader();
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			downY = -1;
			updateHeader();
			break;
		}
		return super.onTouchEvent(ev);
	}
}
