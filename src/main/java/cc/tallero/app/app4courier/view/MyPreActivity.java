/*
 * Hosts the courier's reserved compartments in two fixed tabs, using an indicator linked to a
 * ViewPager whose pages are MyPreFragment instances. The second page's fragment gets an index
 * argument, and the first gets none. The "type" intent extra decides which tab opens first, and
 * swiping between pages is turned off so pages change only through the indicator.
 */
package cc.tallero.app.app4courier.view;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cc.tallero.app.app4courier.R;
import cc.tallero.app.app4courier.base.BaseFragmentActivity;

import com.shizhefei.view.indicator.Indicator;
import com.shizhefei.view.indicator.IndicatorViewPager;

public class MyPreActivity extends BaseFragmentActivity {
	
	private IndicatorViewPager indicatorViewPager;
   
	
	private final String MAKED_TYPE = "maked";
	private final String TIMEOUT_TYPE = "timeout";
	private String type = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_exp);
		
        ViewPager viewPager = (ViewPager) findViewById(R.id.exp_viewPager);
        Indicator indicator = (Indicator) findViewById(R.id.exp_indicator);
        indicatorViewPager = new IndicatorViewPager(indicator, viewPager);
        indicatorViewPager.setAdapter(new MyAdapter(getSupportFragmentManager()));
        
        this.type = getIntent().getStringExtra("type");
        // Only the value "timeout" opens on the second tab; a missing or other value keeps the
        // first.
        if(type != null && type.equals(TIMEOUT_TYPE)) {
        	indicatorViewPager.setCurrentItem(1,false); 
        } 
        
        // 禁止滑动切换
        viewPager.setCanScroll(false);
        // The limit of 3 is more than the two pages, so both fragments stay in memory once they
        // are created.
        viewPager.setOffscreenPageLimit(3);
        
        // 设置不预缓存
        viewPager.setPrepareNumber(0);
        
        
        // 初始化组件
        initComponent();
        
	}

	private void initComponent() {
		// 设置标题
		TextView textView = (TextView) findViewById(R.id.exp_title);
		textView.setText("我预占的格口");
    }

	private class MyAdapter extends IndicatorViewPager.IndicatorFragmentPagerAdapter {
		private String[] tabNames = { "已预占的格口", "即将到期的格口" };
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
			// The tab layout's root is cast to TextView, so it must be a TextView.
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
			MyPreFragment preFragment = new MyPreFragment();
			// Page 1 gets intent_int_index=1 as its argument; page 0 gets no arguments at all.
			if(position == 1) {
				Bundle bundle = new Bundle();
				bundle.putInt("intent_int_index", position);
				preFragment.setArguments(bundle);
			}
			return preFragment;
		}

	}
}
