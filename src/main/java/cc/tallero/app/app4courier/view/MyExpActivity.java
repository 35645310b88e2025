/*
 * Shows a screen with a fixed title and two tabs in a pager that cannot be swiped. onCreate builds
 * the indicator pager, gives it MyAdapter for the tab views and pages, then opens the tab named by
 * the "type" extra, so the caller chooses the starting tab. MyAdapter creates DueInExpFragment for
 * tab 0 and Open4getFragment for tab 1.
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

public class MyExpActivity extends BaseFragmentActivity {
    
    /**
     * Connects the tab indicator to the pager; it is built once in onCreate.
     */
    private IndicatorViewPager indicatorViewPager;
    

    private int type = 0;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exp);
        ViewPager viewPager = (ViewPager) findViewById(R.id.exp_viewPager);
        Indicator indicator = (Indicator) findViewById(R.id.exp_indicator);

        indicatorViewPager = new IndicatorViewPager(indicator, viewPager);
        indicatorViewPager.setAdapter(new MyAdapter(getSupportFragmentManager()));
        // The page-change callback is empty, so switching tabs has no extra effect here.
        indicatorViewPager.setOnIndicatorPageChangeListener(new IndicatorViewPager.OnIndicatorPageChangeListener(){

            @Override
            public void onIndicatorPageChange(int preItem, int currentItem) {
                
                
                
            }});
        // With no "type" extra the value is 0, the first tab; 1 opens Open4getFragment. The
        // selection runs after setAdapter and jumps without animation (false).
        this.type = this.getIntent().getIntExtra("type",0);
        indicatorViewPager.setCurrentItem(type,false);
        //禁止viewpager的滑动事件
        viewPager.setCanScroll(false);
        //设置viewpager保留界面不重新加载的页面数量
        viewPager.setOffscreenPageLimit(3);
        viewPager.setPrepareNumber(0);
        initComponent();
    }
    
    private void initComponent() {
        TextView expTitle=(TextView)findViewById(R.id.exp_title);
        expTitle.setText("我揽收的快件");
    }

    private class MyAdapter extends IndicatorViewPager.IndicatorFragmentPagerAdapter {

        /**
         * Its length is what getCount reports, so there are two tabs, and tab positions index this
         * array.
         */
        private String[] tabNames = {"上门收件","自助寄件" };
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
            textView.setTextColor(getResources().getColor(R.color.black));
            textView.setBackgroundResource(R.drawable.common_tab_selector);
            return textView;
        }

        @Override
        public Fragment getFragmentForPage(int position) {
            // Position 0 gets DueInExpFragment and position 1 gets Open4getFragment; any other
            // position returns null.
            BaseFragment fragment=null;
            if(position==0){
                fragment = new DueInExpFragment();
            }else if(position==1){
                fragment = new Open4getFragment();
            }
            return fragment;
        }
    }

}
