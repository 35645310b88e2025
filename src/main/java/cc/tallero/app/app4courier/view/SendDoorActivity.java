/*
 * Two-tab screen titled 上门收件, with a tab strip linked to a pager: tab 0 shows pending pickups and
 * tab 1 shows collected items. The adapter supplies the tab labels and builds a new fragment for
 * each page it is asked for. A filter icon in the header is shown only on the collected tab; both
 * the page-change listener and fragment creation set it.
 */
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

public class SendDoorActivity extends BaseFragmentActivity {

	private IndicatorViewPager indicatorViewPager;

	private ImageView imageView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_exp);

		ViewPager viewPager = (ViewPager) findViewById(R.id.exp_viewPager);

		Indicator indicator = (Indicator) findViewById(R.id.exp_indicator);

		indicatorViewPager = new IndicatorViewPager(indicator, viewPager);
		indicatorViewPager.setAdapter(new MyAdapter(getSupportFragmentManager()));
		// 筛选按钮跟随所选页面:待收页面隐藏,已收页面显示
		indicatorViewPager.setOnIndicatorPageChangeListener(new IndicatorViewPager.OnIndicatorPageChangeListener() {
			@Override
			public void onIndicatorPageChange(int preItem, int currentItem) {
				imageView.setVisibility(currentItem == 0 ? View.GONE : View.VISIBLE);
			}
		});
		viewPager.setCanScroll(false);// 不可以滑动
		// Up to three pages on each side are kept once created, which covers both tabs.
		viewPager.setOffscreenPageLimit(3);
		// 禁止预加载机制
		viewPager.setPrepareNumber(0);

		initComponent();
	}

	private void initComponent() {
		// 标题
		TextView title = (TextView) findViewById(R.id.exp_title);
		title.setText("上门收件");
		imageView=(ImageView) findViewById(R.id.head_filter_iv);
		// Hidden at start because the first page shown is the pending tab.
		imageView.setVisibility(View.GONE);
	}

	private class MyAdapter extends IndicatorViewPager.IndicatorFragmentPagerAdapter {
		/**
		 * Tab order fixes page order, with index 0 pending and 1 collected; getCount follows this
		 * array's length.
		 */
		private String[] tabNames = new String[] { "待收快件", "已收快件" };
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
		public View getViewForTab(int position, View convertView,
				ViewGroup container) {
			// The tab layout's root must be a TextView; it is inflated only when there is no view
			// to reuse.
			if (convertView == null) {
				convertView = (TextView) inflater.inflate(
						R.layout.tab_exception, container, false);
			}
			TextView textView = (TextView) convertView;
			textView.setText(tabNames[position]);
			textView.setBackgroundResource(R.drawable.common_tab_selector);
			return textView;
		}

		@Override
		public Fragment getFragmentForPage(int position) {
			// 待收页面隐藏筛选按钮,已收页面显示
			BaseFragment fragment;
			// No fragment is cached here; each call builds a new one for the requested position.
			if (position == 0) {
				fragment = new SendDooringFrament();
				imageView.setVisibility(View.GONE);
			} else {
				fragment = new SendDooredFragment();
				imageView.setVisibility(View.VISIBLE);
			}
			return fragment;
		}
	}
}
