/*
 * Shows a screen with a fixed title and two tabs in a pager that cannot be swiped. onCreate builds
 * the indicator pager, gives it MyAdapter for the tab views and pages, then sets the title in
 * initComponent. No starting tab is chosen here, so the pager starts at its default page.
 * MyAdapter creates MyLongDeliveryFragment for position 0 and MyLongDeliveryResultFragment for
 * every other position.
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

public class MyLongDeliveryActivity extends BaseFragmentActivity {
    
    /**
     * Connects the tab indicator to the pager; it is built once in onCreate.
     */
    private IndicatorViewPager indicatorViewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exp);
        ViewPager viewPager = (ViewPager) findViewById(R.id.exp_viewPager);
        Indicator indicator = (Indicator) findViewById(R.id.exp_indicator);

        indicatorViewPager = new IndicatorViewPager(indicator, viewPager);
        indicatorViewPager.setAdapter(new MyAdapter(getSupportFragmentManager()));
        //禁止viewpager的滑动事件
        viewPager.setCanScroll(false);
        //设置viewpager保留界面不重新加载的页面数量
        viewPager.setOffscreenPageLimit(3);
        viewPager.setPrepareNumber(0);
        initComponent();
    }
    
    private void initComponent() {
        TextView expTitle=(TextView)findViewById(R.id.exp_title);
        expTitle.setText("我录入的快件");
    }

    private class MyAdapter extends IndicatorViewPager.IndicatorFragmentPagerAdapter {

        /**
         * Two names, so getCount reports two tabs, and tab positions index this array.
         */
        private String[] tabNames = {"已录入的快件","已完成投递件" };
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
            // A recycled tab view is reused; otherwise tab_exception is inflated, and its root
            // must be a TextView for the cast below to succeed.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.tab_exception, container, false);
            }
            TextView textView = (TextView) convertView;
            textView.setText(tabNames[position]);
            // Only the text and background are set; the text colour is left as inflated.
            textView.setBackgroundResource(R.drawable.common_tab_selector);
            return textView;
        }

        @Override
        public Fragment getFragmentForPage(int position) {
            BaseFragment fragment=null;
            // Position 0 gets MyLongDeliveryFragment, and any other position, including 1, gets
            // the result fragment, so this never returns null.
            if(position==0){
                fragment = new MyLongDeliveryFragment();
            }else{
                fragment = new MyLongDeliveryResultFragment();
            }
            return fragment;
        }
    }

}
