/*
 * Shows one domain's pickup requests in three pager pages and lets the courier filter them through
 * a search dialog. onCreate reads the ArkVO from the intent, builds a pager with hidden tabs, and
 * starts two background requests that store address and part lists in the session data map. The
 * title and arrow open a popup whose radio buttons switch pages. The filter icon opens a dialog
 * whose rows start SelectListActivity; onActivityResult stores each pick in the query fields. The
 * dialog's confirm handler, dealWith1, passes those fields to the fragment on the current page.
 */
package cc.tallero.app.app4courier.view;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.tallero.app.app4courier.R;
import cc.tallero.app.app4courier.Session;
import cc.tallero.app.app4courier.asynctask.CommonTask;
import cc.tallero.app.app4courier.base.BaseFragmentActivity;
import cc.tallero.app.app4courier.util.ToolUtil;
import cc.tallero.app.app4courier.vo.ArkVO;
import cc.tallero.app.client.Response;

import com.astuetz.PagerSlidingTabStrip;
import com.lidynast.customdialog.dialog.MyCustomDialogBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WxColActivity extends BaseFragmentActivity implements View.OnClickListener{
    private PagerSlidingTabStrip tabs;
    private DisplayMetrics dm;
    private ViewPager pager;
    private WxCollectionFragment wxCollectionFragment;
    private WxColGetFragment wxColGetFragment;
    private WxColNotgetFragment wxColNotgetFragment;
    private TextView headTitleTv;
    private ImageView imageView;
    private ImageView headIv;
    private RadioGroup radioGroup;
    /**
     * Taken from the "arkVO" intent extra. Its id is sent as domainId in every request and
     * fragment argument, so the extra must be present before initData runs.
     */
    private ArkVO arkVO;
    private MyCustomDialogBuilder queryDialog;
    private static final int REQUEST_CODE = 333;
    /**
     * Request codes for startActivityForResult. onActivityResult tells the address pick (GET_CODE)
     * from the express company pick (GET_CODE3) by these values.
     */
    private static final int GET_CODE = 101;
    private static final int GET_CODE2 = 202;
    private static final int GET_CODE3 = 303;
    Map<String, String> advancedMap = new HashMap<String,String>();
    /**
     * Current search selections. showQueryDialog clears them, onActivityResult fills them, and
     * dealWith1 reads them. queryCompId also narrows the address list in selectCom.
     */
    private String queryCompAddr,queryCompName,queryGyName,queryGyId,queryCompId;
    private String queryCompAddrId = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wx_collection);
        dm = getResources().getDisplayMetrics();

        pager = (ViewPager) findViewById(R.id.pager);
        tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
        // After a recreation the pager reuses the restored fragments without calling getItem, so
        // the fields that dealWith1 queries are taken from them (null on a first start).
        wxCollectionFragment = (WxCollectionFragment) getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":0");
        wxColNotgetFragment = (WxColNotgetFragment) getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":1");
        wxColGetFragment = (WxColGetFragment) getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":2");
      
        pager.setAdapter(new MyPagerAdapter(getSupportFragmentManager()));

        tabs.setViewPager(pager);
        
        headTitleTv = (TextView) findViewById(R.id.head_title_tv);
        headTitleTv.setOnClickListener(this);
        
        imageView = (ImageView) findViewById(R.id.head_filter_iv);
        imageView.setOnClickListener(this);
        
        headIv = (ImageView) findViewById(R.id.head_arrows_iv);
        headIv.setOnClickListener(this);
        
        arkVO = (ArkVO) getIntent().getSerializableExtra("arkVO");

        // Runs after setViewPager so the styling applies to the strip's tabs. setTabsValue ends by
        // hiding the strip, so pages change only through the popup.
        setTabsValue();
        
        initData();
    }
    
    private void initData(){

    	Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("domainId", arkVO.getId());
    	// Both requests share the same params map. The strings "callback" and "callback2" match
    	// the public methods below, which take each Response.
    	new CommonTask(this, this, "callback", "appCourierBizFacadeService.wechatApplyEcAddr", paramsMap).execute();
    	new CommonTask(this, this, "callback2", "appCourierBizFacadeService.wechatApplyDomainParts", paramsMap).execute();
    
    }
    
    
    
    /**
     * Same steps as callback, but keeps part_name. A record without that key throws JSONException
     * inside the loop, so it is only skipped and the rest are kept.
     */
    public void callback2(Response response){
    	if (response!=null && response.getResultCode().equals("0")) {
			
			JSONArray resultJsonArray = response.getJSONArray("records");
			if (resultJsonArray!=null && resultJsonArray.length()>0) {
				List<JSONObject> resultJsonObjectList = new ArrayList<JSONObject>();
				for (int i = 0; i < resultJsonArray.length(); i++) {
					try {
						String addr = resultJsonArray.getJSONObject(i).getString("part_name");
						JSONObject jsonObject = new JSONObject();
						jsonObject.put("part_name", addr);
						resultJsonObjectList.add(jsonObject);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				// Stored only when the result code is "0" and at least one record came back.
				// Otherwise the earlier list under this key stays in place.
				Session.getSession().getDataMap().put("wxcolgyaddrs", resultJsonObjectList);
			}
		}
    	
    }
    /**
     * Keeps only the addr field of each record, each copied into a new JSONObject. For example,
     * three records with one lacking addr leave a list of two.
     */
    public void callback(Response response){
    	if (response!=null && response.getResultCode().equals("0")) {
			
			JSONArray resultJsonArray = response.getJSONArray("records");
			if (resultJsonArray!=null && resultJsonArray.length()>0) {
				List<JSONObject> resultJsonObjectList = new ArrayList<JSONObject>();
				for (int i = 0; i < resultJsonArray.length(); i++) {
					try {
						String addr = resultJsonArray.getJSONObject(i).getString("addr");
						JSONObject jsonObject = new JSONObject();
						jsonObject.put("addr", addr);
						resultJsonObjectList.add(jsonObject);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				Session.getSession().getDataMap().put("wxcoladdrs", resultJsonObjectList);
			}
		}
    	
    }
    
    /**
     * Page indexes follow the adapter's title order: 0 is 待取, 1 is 未取, 2 is 已取. So the 已取件 button
     * goes to page 2 and 未能取到 goes to page 1.
     */
    private void changePage(int id){
    	if (id==R.id.wx_col_filter_dq_btn) {
			headTitleTv.setText("待取件");
			pager.setCurrentItem(0);
		}else if (id==R.id.wx_col_filter_yq_btn) {
			headTitleTv.setText("已取件");
			pager.setCurrentItem(2);
		}else if (id==R.id.wx_col_filter_wq_btn) {
			headTitleTv.setText("未能取到");
			pager.setCurrentItem(1);
		}
    	// Closes the menu after every check change, including an id that matches no branch.
    	popupWindow.dismiss();
    }
    
    PopupWindow popupWindow;
    /**
     * Builds the popup and its radio listener only on the first call. Each later call reuses them
     * and toggles the popup, so a second tap on the title or arrow closes it.
     */
    private void initPopWindow(View view){
    	if(popupWindow ==null){
    		View popView = LayoutInflater.from(this).inflate(
    				R.layout.popwindow_menu_view, null);
    		popupWindow = new PopupWindow(popView,
    				ViewGroup.LayoutParams.MATCH_PARENT,
    				ViewGroup.LayoutParams.WRAP_CONTENT);
    		// 设置弹窗外可点击
    		popupWindow.setBackgroundDrawable(new ColorDrawable(0));
    		
    		radioGroup = (RadioGroup) popView.findViewById(R.id.wx_col_filter_select_rg);
    		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) {
										
					changePage(checkedId);
					
				}
			});

    	}
    	
    	if (popupWindow.isShowing()) {
			popupWindow.dismiss();
		}else {
			popupWindow.showAsDropDown(view, 0, 15);
			// Focus and outside-touch are set after showAsDropDown. The update() call that follows
			// applies them to the window already on screen.
			popupWindow.setFocusable(true);
			popupWindow.setOutsideTouchable(true);
			popupWindow.update();
		}

    }
    
    /**
     * 下拉框依附组件显示
     */
    public void showPop(View parent, int x, int y, final int postion) {
        int[] location = new int[2];
        parent.getLocationOnScreen(location);

            // popupWindow is created only in initPopWindow, so that must run before this method.
            popupWindow.showAsDropDown(parent);
            popupWindow.setFocusable(true);
            popupWindow.setOutsideTouchable(true);
            popupWindow.update();

        if (popupWindow.isShowing()) {

        }
    }

    /**
     * Has three pages with fixed titles. getItem reuses any fragment found in onCreate and
     * otherwise creates one, storing it in the activity field that dealWith1 later queries.
     */
    public class MyPagerAdapter extends FragmentPagerAdapter {

        private final String[] titles = { "待取","未取","已取" };

        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }

        @Override
        public int getCount() {
            return titles.length;
        }

        @Override
        public Fragment getItem(int position) {
        	Fragment fragment = null;
        	Bundle bundle;
            switch (position) {
            case 0:
            	if (wxCollectionFragment == null) {
            		wxCollectionFragment = new WxCollectionFragment();
				}
            	// Each page gets the same domainId argument from arkVO, so all three fragments
            	// show the same domain.
            	bundle = new Bundle();
            	bundle.putString("domainId", arkVO.getId());
            	wxCollectionFragment.setArguments(bundle);

            	fragment = wxCollectionFragment;
				break;
            case 1:
            	if (wxColNotgetFragment == null) {
            		wxColNotgetFragment = new WxColNotgetFragment();
				}
            	bundle = new Bundle();
            	bundle.putString("domainId", arkVO.getId());
            	wxColNotgetFragment.setArguments(bundle);
            	fragment = wxColNotgetFragment;
            	break;
            case 2:
            	if (wxColGetFragment == null) {
            		wxColGetFragment = new WxColGetFragment();
				}
            	bundle = new Bundle();
            	bundle.putString("domainId", arkVO.getId());
            	wxColGetFragment.setArguments(bundle);
            	fragment = wxColGetFragment;
            	break;
			// Not reached, because getCount limits positions to 0 through 2.
			default:
				break;
			}
            
            return fragment;
        }
    }
    private void setTabsValue() {
        // 设置Tab是自动fill space
        tabs.setShouldExpand(true);

        tabs.setDividerColor(Color.TRANSPARENT);
        // 设置Tab底部线的高度
        tabs.setUnderlineHeight((int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 1, dm));
        // 设置Tab Indicator的高度
        tabs.setIndicatorHeight((int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 4, dm));
        // This replaces the 4dp height set just above, so the final indicator height is 0.
        tabs.setIndicatorHeight(0);
        // 设置Tab标题文字的大小
        tabs.setTextSize((int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_SP, 16, dm));

        // 设置Tab Indicator的颜色
        tabs.setIndicatorColor(Color.parseColor("#45c01a"));
        // 设置选中Tab文字的颜色
        tabs.setSelectedTextColor(Color.parseColor("#45c01a"));
        // 取消点击Tab时的背景色
        tabs.setTabBackground(0);
        // The strip is hidden after styling; the title popup is how the user moves between pages.
        tabs.setVisibility(View.GONE);
    }
   

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
   

	@Override
	public void onClick(View v) {
		// The title text and the arrow both toggle the same popup, anchored to the view that was
		// tapped.
		switch (v.getId()) {
		case R.id.head_title_tv:
			initPopWindow(v);
			break;
		case R.id.head_arrows_iv:
			initPopWindow(v);
			break;
		case R.id.head_filter_iv:
			showQueryDialog();
			break;

		default:
			break;
		}
	}
	
	private void showQueryDialog(){
		// A dialog that is already showing is left as it is, so repeated taps do not stack dialogs
		// or clear the current selections.
		if (queryDialog!=null&&queryDialog.isShowing()) {
			
		}else {
			// Each new dialog starts with no selections, so an earlier search's company or address
			// is not reused.
			queryCompName = null;
			queryCompId = null;
			queryCompAddr = null;
			queryCompAddrId = null;
			queryGyName = null;
			queryGyId = null;
			
			queryDialog = showMyCustomDialog("高级搜索", "确定", "取消", R.layout.dialog_query_mouth_view);
			
			RelativeLayout comAddressLayout = (RelativeLayout) queryDialog.findViewById(R.id.dialog_query_com_address_layout);
			comAddressLayout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Opens the address list, narrowed to the chosen company when queryCompId is
					// set. The result returns under GET_CODE.
					selectCom("wxcoladdrs", GET_CODE, "appCourierBizFacadeService.wechatApplyEcAddr");
					
				}
			});
			
			RelativeLayout compLayout = (RelativeLayout) queryDialog.findViewById(R.id.dialog_query_comp_layout);
			compLayout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					selectCom();
					
				}
			});
			
			queryDialog.show();
			
		}
	}
	
	/**
	 * Confirm handler for the search dialog. Empty text fields become null. A non-empty phone
	 * number that fails ToolUtil.isMobileNO shows a toast and returns before super.dealWith1 or
	 * any query runs.
	 */
	@Override
	protected void dealWith1(MyCustomDialogBuilder dialogBuilder) {
		EditText usernameEditText = (EditText) dialogBuilder.findViewById(R.id.dialog_msg_et);
		
		EditText telephoneEditText = (EditText) dialogBuilder.findViewById(R.id.dialog_query_mouth_telephone_et);
		String telephone = null;
		if (telephoneEditText.getText().toString().length()>0) {
			telephone = telephoneEditText.getText().toString();
			if (!ToolUtil.isMobileNO(telephone)) {
				showLongToast("无效的手机号码");
				return;
			}
		}
		
		
		String username = null;
		if (usernameEditText.getText().toString().length()>0) {
			username = usernameEditText.getText().toString();
		}
		
		super.dealWith1(dialogBuilder);
		// Sends the query to the fragment shown now; branches are keyed by pager index, not by tab
		// order.
		if (pager.getCurrentItem()==0) {
			wxCollectionFragment.queryData(queryCompId,queryCompAddr,queryGyName,telephone,username);
		}else if (pager.getCurrentItem()==2) {
			wxColGetFragment.queryData(queryCompId,queryCompAddr,queryGyName,telephone,username);
		}else if (pager.getCurrentItem()==1) {
			wxColNotgetFragment.queryData(queryCompId,queryCompAddr,queryGyName,telephone,username);
		}
	}

	
	/**
	 * Opens SelectListActivity to choose from a list. idKey is both the id and the text field of
	 * each row: "addr" unless getCode is GET_CODE2, which gives "part_name".
	 */
	private void selectCom(String dataMapKey,int getCode,String ifaceCode){
		Intent intent = new Intent(this, SelectListActivity.class);					
		String idKey = "addr";
		if (getCode==GET_CODE2) {
			idKey = "part_name";
		}
		String params = "domainId:"+arkVO.getId()+";";
		// For example, domain D1 with company C9 gives dataMap "wxcoladdrs_D1_C9" and params
		// "domainId:D1;ec_id:C9". Without a company it gives "wxcoladdrs_D1" and "domainId:D1;".
		dataMapKey = dataMapKey+"_"+arkVO.getId();
		
		if(queryCompId!=null){
			dataMapKey = dataMapKey+"_"+queryCompId;
			params = params+"ec_id:"+queryCompId;
		}

		intent.putExtra("params", params);
		intent.putExtra("id", idKey);
		intent.putExtra("text", idKey);
		intent.putExtra("ifaceCode", ifaceCode);
		intent.putExtra("dataMap", dataMapKey);
		
		startActivityForResult(intent,getCode);
		overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
	}
	
	/**
	 * Opens the express company list under the dataMap key "expCom". The result returns under
	 * GET_CODE3.
	 */
	private void selectCom(){
		// 快递公司选择
		Intent intent = new Intent(this, SelectListActivity.class);
		intent.putExtra("id", "exp_company_id");
		intent.putExtra("text", "exp_company_name");
		intent.putExtra("ifaceCode", "appExpressCompanyFacadeService.downloadAllRecords");
		intent.putExtra("dataMap", "expCom");
		intent.putExtra("multi", "N");
		startActivityForResult(intent, GET_CODE3);
		overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);						
	}
	
	/**
	 * Handles only RESULT_OK for the two pick codes. A cancelled pick leaves the stored values and
	 * the dialog labels as they were. It writes to queryDialog, which showQueryDialog set before
	 * either pick was started.
	 */
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode,
			final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		String text,id;
		if ((resultCode == RESULT_OK) && (requestCode == GET_CODE)) {
			text = data.getExtras().getString("text");
			id = data.getExtras().getString("id");
			queryCompAddr = text;
			queryCompAddrId = id;
			
			TextView tv = (TextView) queryDialog.findViewById(R.id.dialog_query_com_address_tv);
			tv.setText(text);
		}else if ((resultCode == RESULT_OK) && (requestCode == GET_CODE3)) {
			text = data.getExtras().getString("text");
			id = data.getExtras().getString("id");
			
			queryCompName = text;
			// The chosen company id narrows later address lookups. An address picked earlier is
			// kept.
			queryCompId = id;
			
			TextView tv = (TextView) queryDialog.findViewById(R.id.dialog_query_comp_name_tv);
			tv.setText(text);
		}
	}

}
