/*
 * Shows four exception tabs as pages of a ViewPager tied to an Indicator, each page a different
 * fragment picked by position. The right title button is made visible and opens
 * MyDeliverExpressActivity with isFromIndex set to true.
 */
package cc.tallero.app.app4courier.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import cc.tallero.app.app4courier.BaseFragment;
import cc.tallero.app.app4courier.R;
import cc.tallero.app.app4courier.base.BaseFragmentActivity;

import com.shizhefei.view.indicator.Indicator;
import com.shizhefei.view.indicator.IndicatorViewPager;

public class ExceptionActivity extends BaseFragmentActivity implements
		View.OnClickListener {
	private IndicatorViewPager indicatorViewPager;
	private Button queryBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_exception);
		ViewPager viewPager = (ViewPager) findViewById(R.id.exception_viewPager);
		Indicator indicator = (Indicator) findViewById(R.id.exception_indicator);
		indicatorViewPager = new IndicatorViewPager(indicator, viewPager);
		indicatorViewPager.setAdapter(new MyAdapter(getSupportFragmentManager()));
		viewPager.setCanScroll(false);

		// With four pages and an offscreen limit of 4, every page lies within the limit of any
		// other, so created fragments are kept rather than destroyed.
		viewPager.setOffscreenPageLimit(4);

		viewPager.setPrepareNumber(0);

		queryBtn = (Button) this.findViewById(R.id.title_btn_right);
		queryBtn.setOnClickListener(this);
		queryBtn.setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		// Only the right title button is handled; other clicks do nothing.
		switch (v.getId()) {
		case R.id.title_btn_right:
			Intent intent = new Intent(this.getApplicationContext(),
					MyDeliverExpressActivity.class);
			intent.putExtra("isFromIndex", true);
			startActivity(intent);
			overridePendingTransition(R.anim.popup_about_show,
					R.anim.popup_about_hide);
			break;
		}

	}

	/**
	 * Tab count comes from tabNames, so tab titles and page positions 0–3 line up with the
	 * fragment chosen in getFragmentForPage.
	 */
	private class MyAdapter extends IndicatorViewPager.IndicatorFragmentPagerAdapter {

		private String[] tabNames = { "投递未取", "过夜件", "逾期件", "短信通知失败" };
		private LayoutInflater inflater;

		public MyAdapter(FragmentManager fragmentManager) {
			super(fragmentManager);
			inflater = LayoutInflater
					.from(ExceptionActivity.this.getApplicationContext());
		}

		@Override
		public int getCount() {
			return tabNames.length;

		}

		@Override
		public View getViewForTab(int position, View convertView,
				ViewGroup container) {
			// A recycled tab view is reused as a TextView; a new one is inflated only when none is
			// given.
			TextView textView = (TextView) convertView;
			if (convertView == null) {
				textView = (TextView) inflater.inflate(R.layout.tab_exception,
						container, false);
			}

			textView.setText(tabNames[position]);
			textView.setBackgroundResource(R.drawable.common_tab_selector);
			return textView;
		}

		@Override
		public Fragment getFragmentForPage(int position) {
			BaseFragment fragment = null;
			// Position 0 gives QueryExceptionFragment, 1 YesterdayFragment, 2 TimeOutFragment and
			// 3 MsgFailFragment. Only the last receives arguments: its tab name and index 3. Any
			// other position would give null, but getCount limits positions to 0–3.
			if (position == 3) {
				MsgFailFragment msgFailFragment = new MsgFailFragment();
				fragment = msgFailFragment;
				Bundle bundle=new Bundle();
                bundle.putString("intent_String_tabname",tabNames[position]);
                bundle.putInt("intent_int_index",position);
                msgFailFragment.setArguments(bundle);
			} else if (position == 1) {
				fragment = new YesterdayFragment();
			} else if (position == 2) {
				fragment = new TimeOutFragment();
			} else if (position == 0) {
				fragment = new QueryExceptionFragment();
			} 
			return fragment;
		}
	}
}
