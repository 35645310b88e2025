package cc.tallero.app.app4courier.view;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cc.tallero.app.app4courier.BaseFragment;
import cc.tallero.app.app4courier.R;
import cc.tallero.app.app4courier.base.BaseFragmentActivity;

import com.shizhefei.view.indicator.Indicator;
import com.shizhefei.view.indicator.IndicatorViewPager;

/***
 * 寄件自助管理
 */
public class SendSelfActivity extends BaseFragmentActivity {
	private IndicatorViewPager indicatorViewPager;

	private ImageView imageView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_exp);

		ViewPager viewPager = (ViewPager) findViewById(R.id.exp_viewPager);
		Indicator exp_indicator = (Indicator) findViewById(R.id.exp_indicator);
		indicatorViewPager = new IndicatorViewPager(exp_indicator, viewPager);
		indicatorViewPager.setAdapter(new MyAdapter(getSupportFragmentManager()));
		// The filter icon follows the selected tab: hidden on the pending tab, shown on the done tab.
		indicatorViewPager.setOnIndicatorPageChangeListener(new IndicatorViewPager.OnIndicatorPageChangeListener() {
			@Override
			public void onIndicatorPageChange(int preItem, int currentItem) {
				imageView.setVisibility(currentItem == 0 ? View.GONE : View.VISIBLE);
			}
		});
		// Swiping between pages is off, so pages change only through the tab indicator.
		viewPager.setCanScroll(false);
		// A limit of 3 is above the two tabs, so neither page fragment is released while the other
		// is shown.
		viewPager.setOffscreenPageLimit(3);
		viewPager.setPrepareNumber(0);

		initComponent();
	}

	private void initComponent() {
		TextView title = (TextView) findViewById(R.id.exp_title);
		title.setText("自助寄件");
		imageView = (ImageView) findViewById(R.id.head_filter_iv);
		// The icon starts hidden; getFragmentForPage and each tab change then toggle it per page.
		imageView.setVisibility(View.GONE);
		
	}

	private class MyAdapter extends IndicatorViewPager.IndicatorFragmentPagerAdapter {

		/**
		 * The tab count comes from this array. getFragmentForPage treats every position other than
		 * 0 as the second tab.
		 */
		private String[] tabNames = new String[] { "待收快件", "已收快件"};
		private LayoutInflater inflater;

		public MyAdapter(FragmentManager fragmentManager) {
			super(fragmentManager);
			inflater = LayoutInflater.from(getApplicationContext());
		}

		@Override
		public int getCount() {
			return tabNames.length;
		}

		@Override
		public View getViewForTab(int position, View convertView, ViewGroup container) {
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.tab_exception, container, false);
			}
			TextView textView = (TextView) convertView;
			textView.setText(tabNames[position]);
			textView.setBackgroundResource(R.drawable.common_tab_selector);
			return textView;
		}

		@Override
		public Fragment getFragmentForPage(int position) {
			BaseFragment fragment = null;
			// Position 0 is the pending tab and hides the filter icon; any other position shows
			// it. A page is made when its tab is first selected; later tab changes reach the
			// listener set in onCreate.
			if (position == 0) {
				fragment = new SendSelfingFrament();
				imageView.setVisibility(View.GONE);
			} else {
				fragment = new SendSelfedFragment();
				imageView.setVisibility(View.VISIBLE);
			}

			return fragment;
		}
	}
}
