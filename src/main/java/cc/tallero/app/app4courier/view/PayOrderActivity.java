/*
 * Shows the orders screen as three fixed tabs. Each tab holds a PayOrderFragment whose "status"
 * argument tells it which payment state to list: "N" for the first tab, "Y" for the second and "F"
 * for the third. IndicatorViewPager joins the indicator strip to the ViewPager and takes its tab
 * views and fragments from the inner adapter.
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

/**
 * 我的订单，按支付状态分页显示
 * 
 */
public class PayOrderActivity extends BaseFragmentActivity {
  
  private IndicatorViewPager indicatorViewPager;
  
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_exp);
    ViewPager viewPager = (ViewPager) findViewById(R.id.exp_viewPager);
    Indicator indicator = (Indicator) findViewById(R.id.exp_indicator);
    indicatorViewPager = new IndicatorViewPager(indicator, viewPager);
    indicatorViewPager.setAdapter(new MyAdapter(getSupportFragmentManager()));
    indicatorViewPager.setOnIndicatorPageChangeListener(new IndicatorViewPager.OnIndicatorPageChangeListener() {
      
      @Override
      public void onIndicatorPageChange(int preItem, int currentItem) {
      }
    });
    viewPager.setCanScroll(false);
    // With only three pages, no page has more than two neighbours, so a limit of 3 keeps every
    // page alive once it has been created.
    viewPager.setOffscreenPageLimit(3);
    viewPager.setPrepareNumber(0);// 设置ViewPager预加载的数量
    initComponent();
  }
  
  private void initComponent() {
    TextView title = (TextView) findViewById(R.id.exp_title);
    title.setText("我的订单");
  }
  
  private class MyAdapter extends IndicatorViewPager.IndicatorFragmentPagerAdapter {
    /**
     * The tab count comes from this array, so positions 0 to 2 in getFragmentForPage line up with
     * these names in order.
     */
    private String[] tabNames = { "待支付", "已支付", "支付失败" };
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
      // Reuses convertView when it is given and otherwise inflates tab_exception; text, colour and
      // background are set every time, so a reused view always shows the right tab.
      TextView tv = (TextView) convertView;
      if (tv == null) {// 为空时加载tab布局
        tv = (TextView) inflater.inflate(R.layout.tab_exception, container, false);
      }
      tv.setText(tabNames[position]);
      tv.setTextColor(getResources().getColor(R.color.black));
      tv.setBackgroundResource(R.drawable.common_tab_selector);
      return tv;
    }
    
    @Override
    public Fragment getFragmentForPage(int position) {
      Fragment fragment = null;
      if (position == 0) {
        fragment = new PayOrderFragment();
        Bundle args = new Bundle();
        args.putString("status", "N");
        fragment.setArguments(args);
      } else if (position == 1) {
        fragment = new PayOrderFragment();
        Bundle args = new Bundle();
        args.putString("status", "Y");
        fragment.setArguments(args);
      } else if (position == 2) {
        fragment = new PayOrderFragment();
        Bundle args = new Bundle();
        args.putString("status", "F");
        fragment.setArguments(args);
      }
      return fragment;
    }
    
  }
}
