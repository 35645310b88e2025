/*
 * Stand-in for the page-indicator library's binder of an Indicator to a ViewPager
 * (com.shizhefei.view.indicator), written from the app's calls: the adapter gives the tabs
 * (getViewForTab) and the pages (getFragmentForPage, committed through the FragmentManager by
 * support-v4's FragmentPagerAdapter); a tab click selects its page, and each page change selects its
 * tab and reaches the OnIndicatorPageChangeListener.
 */
package com.shizhefei.view.indicator;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

public class IndicatorViewPager {

	public interface OnIndicatorPageChangeListener {
		void onIndicatorPageChange(int preItem, int currentItem);
	}

	public static abstract class IndicatorPagerAdapter {
		public abstract int getCount();

		public abstract View getViewForTab(int position, View convertView, ViewGroup container);

		abstract PagerAdapter getPagerAdapter();
	}

	public static abstract class IndicatorFragmentPagerAdapter extends IndicatorPagerAdapter {
		private final FragmentPagerAdapter pagerAdapter;

		public IndicatorFragmentPagerAdapter(FragmentManager fragmentManager) {
			pagerAdapter = new FragmentPagerAdapter(fragmentManager) {
				@Override
				public Fragment getItem(int position) {
					return getFragmentForPage(position);
				}

				@Override
				public int getCount() {
					return IndicatorFragmentPagerAdapter.this.getCount();
				}
			};
		}

		public abstract Fragment getFragmentForPage(int position);

		@Override
		PagerAdapter getPagerAdapter() {
			return pagerAdapter;
		}
	}

	private final Indicator indicator;
	private final ViewPager viewPager;
	private OnIndicatorPageChangeListener listener;
	private int preItem;

	public IndicatorViewPager(Indicator indicator, ViewPager viewPager) {
		this.indicator = indicator;
		this.viewPager = viewPager;
		viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				IndicatorViewPager.this.indicator.setCurrentItem(position);
				int pre = preItem;
				preItem = position;
				if (listener != null) {
					listener.onIndicatorPageChange(pre, position);
				}
			}
		});
	}

	public void setAdapter(IndicatorPagerAdapter adapter) {
		viewPager.setAdapter(adapter.getPagerAdapter());
		indicator.setTabs(adapter, new Indicator.OnTabClickListener() {
			@Override
			public void onTabClick(int position) {
				viewPager.setCurrentItem(position, false);
			}
		});
		preItem = viewPager.getCurrentItem();
		indicator.setCurrentItem(preItem);
	}

	public void setOnIndicatorPageChangeListener(OnIndicatorPageChangeListener listener) {
		this.listener = listener;
	}

	public void setCurrentItem(int item, boolean anim) {
		viewPager.setCurrentItem(item, anim);
	}

	public int getCurrentItem() {
		return viewPager.getCurrentItem();
	}
}
