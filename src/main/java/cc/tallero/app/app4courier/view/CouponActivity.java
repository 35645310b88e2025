/*
 * Shows the account-balance screen as three fixed tabs, each backed by a fragment. An indicator
 * bar is tied to a ViewPager, and a pager adapter builds each tab label and page fragment by
 * position. The intent extra "type" picks which tab opens first, and the title is set once setup
 * is done.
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

import cc.tallero.app.app4courier.BaseFragment;
import cc.tallero.app.app4courier.R;
import cc.tallero.app.app4courier.base.BaseFragmentActivity;

import com.shizhefei.view.indicator.Indicator;
import com.shizhefei.view.indicator.IndicatorViewPager;

public class CouponActivity extends BaseFragmentActivity{
    private IndicatorViewPager indicatorViewPager;
    private int type = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exp);
        ViewPager viewPager = (ViewPager) findViewById(R.id.exp_viewPager);
        Indicator indicator = (Indicator) findViewById(R.id.exp_indicator);
        indicatorViewPager = new IndicatorViewPager(indicator,viewPager);
        indicatorViewPager.setAdapter(new MyAdapter(getSupportFragmentManager()));

        // The "type" extra is used directly as a page index, so it should be 0, 1 or 2; a missing
        // extra falls back to 0, the records tab.
        type = getIntent().getIntExtra("type",0);
        // Passing false jumps straight to the page without the slide animation.
        indicatorViewPager.setCurrentItem(type,false);
        viewPager.setCanScroll(false);
        // A limit of 3 on each side covers every other page when there are only three tabs, so all
        // pages stay alive once created.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setPrepareNumber(0);//指定下标的提交提供缓存（从0开始）
        initComponent();



    }
    /**
     * Tab labels and page fragments are both picked by position, so the order of tabNames must
     * match the branches in getFragmentForPage.
     */
    private class MyAdapter extends IndicatorViewPager.IndicatorFragmentPagerAdapter {
        private String[] tabNames= { "收支记录","充值","提现"};
        private LayoutInflater inflater;

        public MyAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
            inflater = LayoutInflater.from( getApplicationContext());
        }

        @Override
        public int getCount() {
            return tabNames.length;
        }

        @Override
        public View getViewForTab(int position, View convertView, ViewGroup container) {
            // convertView is a recycled tab view that is only relabelled here; the cast requires
            // R.layout.tab_exception to have a TextView as its root.
            TextView textView = (TextView) convertView;
            if (textView == null) {
                textView = (TextView) inflater.inflate(R.layout.tab_exception,container,false);
            }
            textView.setText(tabNames[position]);
            textView.setBackgroundResource(R.drawable.common_tab_selector);
            return textView;
        }

        @Override
        public Fragment getFragmentForPage(int position) {
            // Positions outside 0 to 2 yield null; getCount keeps positions within that range.
            BaseFragment fragment = null;
            if (position == 0) {
                fragment = new CouponFragment();
            }else if(position == 1) {
                fragment = new RechargeFragment();
            }else if(position ==2) {
                fragment = new TakeNowFragment();
            }
            return fragment;
        }
    }

    private void initComponent() {
        TextView title = (TextView) findViewById(R.id.exp_title);
        title.setText("账户余额");
    }
}
