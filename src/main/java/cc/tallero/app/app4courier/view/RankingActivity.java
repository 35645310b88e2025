/*
 * Shows three ranking tabs, each a RankingFragment created with intent_type "0", "1" or "2", in a
 * ViewPager with a tab indicator. The title button opens MainTopRightDialog for a result. The
 * chosen menu view id sets the title and the static currentRankType, and it is passed to the
 * fragment on the current tab. onCreate resets currentRankType to 2 to match the default title.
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

import cc.tallero.app.app4courier.R;
import cc.tallero.app.app4courier.base.BaseFragmentActivity;
import cc.tallero.app.app4courier.dialog.MainTopRightDialog;

import com.shizhefei.view.indicator.Indicator;
import com.shizhefei.view.indicator.IndicatorViewPager;

public class RankingActivity extends BaseFragmentActivity implements View.OnClickListener {
	private IndicatorViewPager indicatorViewPager;
	/**
	 * Created lazily by getFragmentForPage and reused; refreshData calls into them by tab index.
	 */
	RankingFragment rankingFragment1;
	RankingFragment rankingFragment2;
	RankingFragment rankingFragment3;
	private TextView titleTv;
	private Button rightBtn;
	/**
	 * Ties the dialog's result to this activity in onActivityResult.
	 */
	private final int DIALOG_REQUEST_CODE = 55;
	/**
	 * Static, so it is readable without an activity instance. The values are 2, 1 and 0 for the
	 * first, second and third dialog menu entries.
	 */
	public static int currentRankType = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_exp);
		ViewPager viewPager = (ViewPager) findViewById(R.id.exp_viewPager);
		Indicator indicator = (Indicator) findViewById(R.id.exp_indicator);
		indicatorViewPager = new IndicatorViewPager(indicator, viewPager);
		indicatorViewPager.setAdapter(new MyAdapter(getSupportFragmentManager()));
		viewPager.setCanScroll(false);
		viewPager.setOffscreenPageLimit(3);
		currentRankType = 2;
		viewPager.setPrepareNumber(0);
		initComponent();
	}

	private void initComponent() {
		titleTv = (TextView) findViewById(R.id.exp_title);
		titleTv.setText("我的速来宝排名");

		rightBtn = (Button) findViewById(R.id.title_btn_right);
		rightBtn.setVisibility(View.VISIBLE);
		rightBtn.setText("类型");
		rightBtn.setOnClickListener(this);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed dialogs change nothing.
		if (resultCode != RESULT_OK) {
			return;
		} else {
			if (requestCode == DIALOG_REQUEST_CODE) {
				Bundle bundle = data.getExtras();
				// The dialog returns the id of the clicked menu view under "clickViewId".
				int resId = bundle.getInt("clickViewId");
				switch (resId) {
				case R.id.top_right_dialog_menu1_layout:
					titleTv.setText("我的速来宝排名");
					currentRankType = 2;
					break;
				case R.id.top_right_dialog_menu2_layout:
					titleTv.setText("我的快递公司排名");
					currentRankType = 1;
					break;
				case R.id.top_right_dialog_menu3_layout:
					titleTv.setText("我的区域排名");
					currentRankType = 0;
					break;
				default:
					break;
				}
				// Runs even for an unknown id. In that case the title and type are unchanged, but
				// the current tab still receives the id.
				refreshData(resId);
			}
		}
	}

	private void refreshData(int resId) {
		// Only the visible tab is refreshed. The other tabs keep their old ranking type until
		// refreshed themselves.
		int currentItem = indicatorViewPager.getCurrentItem();
		if (currentItem == 0) {
			rankingFragment1.resfreshRankingType(resId);
		} else if (currentItem == 1) {
			rankingFragment2.resfreshRankingType(resId);
		} else if (currentItem == 2) {
			rankingFragment3.resfreshRankingType(resId);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_btn_right:
			Intent intent = new Intent(this, MainTopRightDialog.class);
			startActivityForResult(intent, DIALOG_REQUEST_CODE);
			break;
		default:
			break;
		}
	}

	private class MyAdapter extends IndicatorViewPager.IndicatorFragmentPagerAdapter {

		/**
		 * Its length sets getCount, so it must stay in step with the three position branches in
		 * getFragmentForPage; any other position returns null.
		 */
		private String[] tabNames = { "投件排名", "揽件排名", "投件时长排名" };
		private LayoutInflater inflater = LayoutInflater.from(getApplicationContext());

		public MyAdapter(FragmentManager fragmentManager) {
			super(fragmentManager);
		}

		@Override
		public int getCount() {
			return tabNames.length;
		}

		@Override
		public View getViewForTab(int position, View convertView, ViewGroup container) {
			TextView textView = (TextView) convertView;
			// Reuses the recycled tab view when one is supplied and inflates a new one only when
			// convertView is null.
			if (convertView == null) {
				textView = (TextView) inflater.inflate(R.layout.tab_exception, container, false);
			}
			textView.setText(tabNames[position]);
			textView.setBackgroundResource(R.drawable.common_tab_selector);
			return textView;
		}

		@Override
		public Fragment getFragmentForPage(int position) {
			Fragment fragment = null;
			if (position == 0) {
				if (rankingFragment1 == null) {
					rankingFragment1 = new RankingFragment();
					Bundle bundle = new Bundle();
					bundle.putString("intent_type", "0");
					rankingFragment1.setArguments(bundle);
				}
				fragment = rankingFragment1;
			} else if (position == 1) {
				if (rankingFragment2 == null) {
					rankingFragment2 = new RankingFragment();
					Bundle bundle = new Bundle();
					bundle.putString("intent_type", "1");
					rankingFragment2.setArguments(bundle);
				}
				fragment = rankingFragment2;
			} else if (position == 2) {
				if (rankingFragment3 == null) {
					rankingFragment3 = new RankingFragment();
					Bundle bundle = new Bundle();
					bundle.putString("intent_type", "2");
					rankingFragment3.setArguments(bundle);
				}
				fragment = rankingFragment3;
			}
			return fragment;
		}

	}

}
