/*
 * Stand-in for the page-indicator library's tab strip (com.shizhefei.view.indicator), written from the
 * app's calls: a row of equal tabs, each the view the adapter's getViewForTab gives; the tab of the
 * current page is selected (so selector drawables show it) and a click on a tab selects its page.
 * Usable in layout XML as <com.shizhefei.view.indicator.Indicator>.
 */
package com.shizhefei.view.indicator;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public class Indicator extends LinearLayout {

	interface OnTabClickListener {
		void onTabClick(int position);
	}

	public Indicator(Context context) {
		super(context);
		setOrientation(HORIZONTAL);
	}

	public Indicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
	}

	void setTabs(IndicatorViewPager.IndicatorPagerAdapter adapter, final OnTabClickListener listener) {
		removeAllViews();
		for (int i = 0; i < adapter.getCount(); i++) {
			View tab = adapter.getViewForTab(i, null, this);
			final int position = i;
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					listener.onTabClick(position);
				}
			});
			addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
		}
	}

	void setCurrentItem(int position) {
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).setSelected(i == position);
		}
	}
}
