/*
 * Runs the courier "help me pick up" screen: a four-tab pager of fragments, plus a filter dialog
 * opened from the header icon. Each fragment gets the domain id of the ArkVO passed in the
 * launching intent. The dialog's address and company rows start SelectListActivity for a result,
 * and onActivityResult stores the chosen id and text in the query fields. When dealWith1 receives
 * the dialog builder, it checks the typed phone, name and address and passes them, with the stored
 * company id and address, to queryData of the fragment on the current page.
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.tallero.app.app4courier.BaseFragment;
import cc.tallero.app.app4courier.R;
import cc.tallero.app.app4courier.base.BaseFragmentActivity;
import cc.tallero.app.app4courier.util.ToolUtil;
import cc.tallero.app.app4courier.vo.ArkVO;

import com.lidynast.customdialog.dialog.MyCustomDialogBuilder;
import com.shizhefei.view.indicator.Indicator;
import com.shizhefei.view.indicator.IndicatorViewPager;

/**
 * 业务-快递员-快件
 *
 */
public class HelpTakeActivity extends BaseFragmentActivity implements View.OnClickListener {


    private IndicatorViewPager indicatorViewPager;
    private ViewPager pager;
    private ArkVO arkVO;
    /**
     * Request codes for SelectListActivity: GET_CODE is the address list and GET_CODE3 the company
     * list; GET_CODE2 only switches the text tag to "part_name" in selectCom.
     */
    private static final int GET_CODE = 101;
    private static final int GET_CODE2 = 202;
    private static final int GET_CODE3 = 303;

    private ImageView imageView;

    private MyCustomDialogBuilder queryDialog;

    /**
     * 四个子fragment
     */
    private HelpTakeGrapFragment helpTakeGrapFragment;
    private WxCollectionFragment wxCollectionFragment;
    private WxColNotgetFragment wxColNotgetFragment;
    private WxColGetFragment wxColGetFragment;

    /**
     * Filter state shared by three methods: showQueryDialog clears it, onActivityResult fills the
     * company and address pairs, and dealWith1 reads it. queryCompId also narrows the address list
     * built in selectCom.
     */
    private String queryCompName;
    private String queryCompAddr;
    private String queryGyName;
    private String queryCompId;
    private String queryCompAddrId = null;
    private String queryGyId;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exp);
        pager = (ViewPager) findViewById(R.id.exp_viewPager);
        Indicator indicator = (Indicator) findViewById(R.id.exp_indicator);
        indicatorViewPager = new IndicatorViewPager(indicator, pager);
        // After a recreation the pager reuses the restored fragments without calling
        // getFragmentForPage, so the fields that dealWith1 queries are taken from them (null on a
        // first start).
        helpTakeGrapFragment = (HelpTakeGrapFragment) getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.exp_viewPager + ":0");
        wxCollectionFragment = (WxCollectionFragment) getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.exp_viewPager + ":1");
        wxColNotgetFragment = (WxColNotgetFragment) getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.exp_viewPager + ":2");
        wxColGetFragment = (WxColGetFragment) getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.exp_viewPager + ":3");
        indicatorViewPager.setAdapter(new MyAdapter(getSupportFragmentManager()));
        arkVO = (ArkVO) getIntent().getSerializableExtra("arkVO");
        // Swiping is turned off. An offscreen limit of 3 with four pages keeps every page alive,
        // so the fragment fields stay in use while another tab is shown.
        pager.setCanScroll(false);
        pager.setOffscreenPageLimit(3);
        // ViewPager的缓存界面数

        pager.setPrepareNumber(0);
        initComponent();
    }


    private void initComponent() {
        ((TextView) findViewById(R.id.exp_title)).setText("帮我取件");
        imageView = (ImageView) findViewById(R.id.head_filter_iv);
        imageView.setOnClickListener(this);
        imageView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.head_filter_iv:
                showQueryDialog();
                break;
        }
    }

    /**
     * 显示模糊查询对话框
     */
    private void showQueryDialog() {
        // A tap while the dialog is already showing does nothing. Otherwise a fresh dialog is
        // built and earlier selections are cleared, so no company or address from a previous
        // search carries over.
        if (queryDialog == null || !queryDialog.isShowing()) {
            queryCompName = null;
            queryCompId = null;
            queryCompAddr = null;
            queryCompAddrId = null;
            queryGyName = null;
            queryGyId = null;
            queryDialog = showMyCustomDialog("高级搜索", "确定", "取消", R.layout.dialog_query_mouth_view);

            // The address row lists addresses for this domain, filtered by company once one has
            // been chosen.
            RelativeLayout addressLayout = (RelativeLayout) queryDialog.findViewById(R.id.dialog_query_com_address_layout);
            addressLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    //点击，请求更多小区
                    selectCom("wxcoladdrs", GET_CODE, "appCourierBizFacadeService.wechatApplyEcAddr");
                }
            });
            RelativeLayout companyLayout = (RelativeLayout) queryDialog.findViewById(R.id.dialog_query_comp_layout);
            //快递公司选择
            companyLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    selectCom();
                }
            });
            queryDialog.show();
        }
    }


    /**
     * Reads the dialog's inputs and turns empty fields into null. It then lets the base class
     * handle the builder and runs the query on the fragment shown by the pager.
     */
    @Override
    protected void dealWith1(MyCustomDialogBuilder builder) {
        EditText usernameEt = (EditText) builder.findViewById(R.id.dialog_msg_et);//快递员
        String telephone = null;

        EditText telEt = (EditText) builder.findViewById(R.id.dialog_query_mouth_telephone_et);//电话
        // The phone number is optional. If it is non-empty and fails isMobileNO, a toast is shown
        // and the method returns before super.dealWith1, so no query runs.
        if (telEt.getText().toString().length() > 0) {
            telephone = telEt.getText().toString();
            if (!ToolUtil.isMobileNO(telephone)) {
                showLongToast("无效的手机号码");
                return;
            }
        }

        String username = null;
        if (usernameEt.getText().toString().length() > 0) {
            username = usernameEt.getText().toString();
        }

        // Reset first, so a field the user cleared does not send an older value.
        queryGyName = null;
        EditText addressEt = (EditText) builder.findViewById(R.id.dialog_query_gy_address_et);//柜员地址
        if (addressEt.getText().toString().length() > 0) {
            queryGyName = addressEt.getText().toString();
        }

        super.dealWith1(builder);

        // Page indices 0 to 3 match the tab order in MyAdapter. The fragment fields are either
        // restored in onCreate or created by getFragmentForPage.
        if (pager.getCurrentItem() == 0) {
            helpTakeGrapFragment.queryData(queryCompId, queryCompAddr, queryGyName, telephone, username);
        } else if (pager.getCurrentItem() == 1) {
            wxCollectionFragment.queryData(queryCompId, queryCompAddr, queryGyName, telephone, username);
        } else if (pager.getCurrentItem() == 3) {
            wxColGetFragment.queryData(queryCompId, queryCompAddr, queryGyName, telephone, username);
        } else if (pager.getCurrentItem() == 2) {
            wxColNotgetFragment.queryData(queryCompId, queryCompAddr, queryGyName, telephone, username);
        }
    }

    /**
     * Starts the address list with a params string and a cache key built from the domain id, plus
     * the company id when one is chosen. For example, with domain "7" and company "3", params
     * becomes "domainId:7;ec_id:3" and dataMap becomes "wxcoladdrs_7_3"; with no company they are
     * "domainId:7;" and "wxcoladdrs_7".
     */
    private void selectCom(String key, int getCode, String ifaceCode) {
        Intent intent = new Intent(this, SelectListActivity.class);
        String textTag = "addr";
        if (getCode == GET_CODE2) {
            textTag = "part_name";
        }
        String params = "domainId:" + arkVO.getId() + ";";

        String dataMap = key + "_" + arkVO.getId();
        if (queryCompId != null) {
            dataMap += "_" + queryCompId;
            params += "ec_id:" + queryCompId;
        }
        intent.putExtra("params", params);
        // The same column name is sent for both id and text, so the "id" and "text" returned in
        // onActivityResult come from the same field.
        intent.putExtra("id", textTag);
        intent.putExtra("text", textTag);
        intent.putExtra("ifaceCode", ifaceCode);
        intent.putExtra("dataMap", dataMap);
        startActivityForResult(intent, getCode);
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }


    /**
     * 选择快递公司
     */
    private void selectCom() {

        // Company picker with single selection ("multi" is "N"). Its result arrives under
        // GET_CODE3 and sets queryCompId, which later filters the address list.
        Intent intent = new Intent(this, SelectListActivity.class);
        intent.putExtra("id", "exp_company_id");
        intent.putExtra("text", "exp_company_name");
        intent.putExtra("ifaceCode", "appExpressCompanyFacadeService.downloadAllRecords");
        intent.putExtra("dataMap", "expCom");
        intent.putExtra("multi", "N");
        startActivityForResult(intent, GET_CODE3);
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results for the two known request codes are used; a cancel leaves the
        // fields as they were. queryDialog is the dialog whose row started the picker, and it
        // shows the chosen text.
        if (resultCode == RESULT_OK && requestCode == GET_CODE) {
            queryCompAddr = data.getExtras().getString("text");
            queryCompAddrId = data.getExtras().getString("id");
            ((TextView) queryDialog.findViewById(R.id.dialog_query_com_address_tv)).setText(queryCompAddr);
        } else if (resultCode == RESULT_OK && requestCode == GET_CODE3) {//选取快递公司
            queryCompName = data.getExtras().getString("text");
            queryCompId = data.getExtras().getString("id");
            ((TextView) queryDialog.findViewById(R.id.dialog_query_comp_name_tv)).setText(queryCompName);
        }
    }


    private class MyAdapter extends IndicatorViewPager.IndicatorFragmentPagerAdapter {

        /**
         * The index of each name is the page position used in getFragmentForPage and dealWith1.
         */
        private String[] tabNames = {"待接单", "待取件", "未能取到", "已取件"};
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
            // A recycled tab view is reused. The tab_exception layout's root is cast to TextView,
            // so it must be one.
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
            // Reuses the fragment held in the field or creates it, then sets a new Bundle holding
            // the ArkVO id as "domainId". This needs arkVO to be set by the time the pager asks
            // for a page. getCount caps positions at 4, so the null default is not returned for a
            // valid page.
            BaseFragment fragment = null;
            switch (position) {
                case 0:
                    if (helpTakeGrapFragment == null) {
                        helpTakeGrapFragment = new HelpTakeGrapFragment();
                    }

                    Bundle bundle = new Bundle();
                    bundle.putString("domainId", arkVO.getId());
                    helpTakeGrapFragment.setArguments(bundle);

                    fragment = helpTakeGrapFragment;
                    break;
                case 1:
                    if (wxCollectionFragment == null) {
                        wxCollectionFragment = new WxCollectionFragment();
                    }

                    Bundle bundle3 = new Bundle();
                    bundle3.putString("domainId", arkVO.getId());
                    wxCollectionFragment.setArguments(bundle3);

                    fragment = wxCollectionFragment;
                    break;
                case 2:
                    if (wxColNotgetFragment == null) {
                        wxColNotgetFragment = new WxColNotgetFragment();
                    }
                    Bundle bundle2 = new Bundle();
                    bundle2.putString("domainId", arkVO.getId());
                    wxColNotgetFragment.setArguments(bundle2);
                    fragment = wxColNotgetFragment;
                    break;
                case 3:
                    if (wxColGetFragment == null) {
                        wxColGetFragment = new WxColGetFragment();
                    }
                    Bundle bundle4 = new Bundle();
                    bundle4.putString("domainId", arkVO.getId());
                    wxColGetFragment.setArguments(bundle4);
                    fragment = wxColGetFragment;
                    break;
            }
            return fragment;
        }
    }

}
