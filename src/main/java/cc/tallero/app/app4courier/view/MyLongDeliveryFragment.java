/*
 * Lists a courier's stored deliveries page by page from a remote service, lets the user search
 * them, and opens a cabinet box to hand one over. Pages arrive through getData and callback.
 * Together these add to the shown rows, the full copy in tempList and the suggestion list, and
 * pull-to-refresh and a search reply reset all three first. Delivering a row takes a fixed order
 * of steps. Its button records the row in goScan, then the size dialog sets currentSize and starts
 * a scan. Next onActivityResult passes the cabinet code to call, and openBox drops the row on
 * success.
 */
package cc.tallero.app.app4courier.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import cc.tallero.app.app4courier.BaseFragment;
import cc.tallero.app.app4courier.R;
import cc.tallero.app.app4courier.Session;
import cc.tallero.app.app4courier.asynctask.CommonTask;
import cc.tallero.app.app4courier.util.ConfingInfo;
import cc.tallero.app.app4courier.vo.LongDeliveryVO;
import cc.tallero.app.client.Response;

import com.google.zxing.CaptureActivity;
import com.lidynast.customdialog.dialog.MyCustomDialogBuilder;
import com.widget.XListView;
import com.widget.XListView.IXListViewListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类名称：MyLongDeliveryFragment 
 * 功能：会员的快递已存业务界面
 */

@SuppressLint("SimpleDateFormat")
public class MyLongDeliveryFragment extends BaseFragment implements
		IXListViewListener, OnItemClickListener, OnClickListener {

	/**
	 * Request code for the cabinet scan that follows the size dialog; its result goes to call.
	 */
	public final static int GET_CODE = 44;
	/**
	 * Request code for scanning a waybill to search by; its result goes to queryDataByCode.
	 */
	private final static int SCAN_4_QUERY = 55;

	private AutoCompleteTextView autoCompleteTextView ;
	List<String> autoList ;
	private ArrayAdapter<String> adapter;
	private Button qryBtn ;
	private Button scanBtn;
	private ImageButton queryButton;
	private LinearLayout searchToolLayout ;
	private XListView listview;

	private MyAdapter mAdapter;

	private List<LongDeliveryVO> listTemp = null;

	/**
	 * Row index of the delivery being handed over, set by goScan and read by call and openBox; -1
	 * until a row button is tapped.
	 */
	private int currentIndex = -1;

	/**
	 * Box size code sent as moScale; empty until the size dialog is confirmed with a choice, and
	 * it keeps the last choice when none is checked.
	 */
	private String currentSize = "";

	private int pageSize = ConfingInfo.PAGE_SIZE;
	/**
	 * Next page to request; callback advances it after each successful page, and refresh or a
	 * search reply sets it back to 1.
	 */
	private int pageNum = 1;
	/**
	 * Total page count from the last page reply; it stays 0 until one arrives, so onLoadMore
	 * requests whenever it is 0.
	 */
	private int pages = 0;

	/**
	 * Works as a set of strings already offered as suggestions, so each express code or phone is
	 * added to the adapter once.
	 */
	Map<String,String> autoMap = new HashMap<String,String>();
	
	/**
	 * Every row loaded since the last reset, kept apart from the shown rows so a suggestion filter
	 * or an emptied search box can work from the whole set.
	 */
	private List<LongDeliveryVO> tempList = new ArrayList<LongDeliveryVO>();
	
	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	protected void onCreateView(Bundle savedInstanceState) {
		super.onCreateView(savedInstanceState);
		setContentView(R.layout.activity_refreshlist);
		// Keeps the soft keyboard hidden when the screen opens.
		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);		
		initComponent();
		// Requests the first page; its reply reaches callback.
		getData();
	}

	private void initComponent() {
		listview = (XListView) findViewById(R.id.list_view);
		// Load-more stays off until callback learns there is a further page.
		listview.setPullLoadEnable(false,false);//设置是否底部可以滚动状态
		listview.setPullRefreshEnable(true);
		mAdapter = new MyAdapter();
		listview.setAdapter(mAdapter);
		listview.setXListViewListener(this);
		
		searchToolLayout = (LinearLayout)findViewById(R.id.seach_tool_layout);
		searchToolLayout.setVisibility(View.VISIBLE);
		autoCompleteTextView = (AutoCompleteTextView)findViewById(R.id.editText1);
		
	    // Suggestions change through the adapter: once the box has filtered, the adapter keeps its own
	    // copy of autoList, and changes to autoList itself no longer reach it.
	    autoList = new ArrayList<String>();
	    adapter = new ArrayAdapter<String>(getActivity(),R.layout.loginuser_item,autoList);
			
		qryBtn = (Button)findViewById(R.id.comBillBar$btn_search);
		qryBtn.setOnClickListener(this);
		
		scanBtn = (Button)findViewById(R.id.scan$bt);
		scanBtn.setOnClickListener(this);
		
		autoCompleteTextView.setAdapter(adapter);
		autoCompleteTextView.setOnItemClickListener(new OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// Picking a suggestion shows the exact matches on express code or phone among all
				// loaded rows (tempList), whatever an earlier pick narrowed the list to.
				final String value = (String)parent.getItemAtPosition(position);
				List<LongDeliveryVO> list = new ArrayList<LongDeliveryVO>();
				for(LongDeliveryVO vo:tempList){
					if(vo.getScanCode().equals(value) || vo.getTelephone().equals(value)){
						list.add(vo);
					}
				}
				
         		mAdapter.dataList.clear();
         		mAdapter.addDataList(list);
			}
		});
		
		//为文本框添加文本内容改变的监听事件  
		autoCompleteTextView.addTextChangedListener(new TextWatcher() {  
	            @Override  
	            public void onTextChanged(CharSequence s, int start, int before, int count) {  
	                 
	            }  
	            @Override  
	            public void beforeTextChanged(CharSequence s, int start, int count, int after) {  
	                  
	            }  
	            @Override  
	            public void afterTextChanged(Editable s) {  
	            	// Emptying the box undoes a suggestion filter by showing every loaded row
	            	// again; other edits leave the list as it is.
	            	if(s.toString().length() == 0){
	            		mAdapter.dataList.clear();
	            		mAdapter.addDataList(tempList);
	            	}
	            }  
	    });  
	}

	public void callback(Response response) {
		// Stops the refresh and load-more indicators first, so they stop even when the reply is
		// null or a failure.
		onLoad();
		try {
			if (response != null && response.getResultCode().equals("0")) {
				// pageNum is advanced before the page count check, so it already names the next
				// page to ask for.
				pageNum++ ;
				pages = response.getInt("pages");//总页数
				JSONArray records = response.getJSONArray("records");// 返回的记录
				List<LongDeliveryVO> list = createList(records);
				// Example: on the first page pageNum goes from 1 to 2; with pages 3, 3 >= 2 leaves
				// load-more on, with pages 1 it is turned off, and the second flag is true only
				// when this page brought no rows.
				if(pages >= pageNum){
					listview.setPullLoadEnable(true,false);//设置是否底部可以滚动状态
				}else{
					listview.setPullLoadEnable(false,list.size()==0?true:false);//设置是否底部可以滚动状态
				}
				mAdapter.addDataList(list);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Turns each record into a LongDeliveryVO and appends it to tempList. New express codes and
	 * non-empty phones go into the suggestion adapter. It returns only this batch for the caller
	 * to show.
	 */
	private List<LongDeliveryVO> createList(JSONArray records) throws JSONException {
		List<LongDeliveryVO> list = new ArrayList<LongDeliveryVO>();
		LongDeliveryVO deliveryVO = null;
		for (int i = 0; i < records.length(); i++) {
			JSONObject obj = records.getJSONObject(i);
			deliveryVO = new LongDeliveryVO();
			deliveryVO.setScanCode(obj.getString("express_code"));
			deliveryVO.setCusName(obj.getString("take_user_name"));
			deliveryVO.setTelephone(obj.getString("take_user_phone"));
			deliveryVO.setSize(obj.getString("mouth_spec"));
			deliveryVO.setStatus(obj.getString("status"));
			deliveryVO.setPostOpTime(obj.getString("post_op_time"));
			// Spells out the stand time units, e.g. 2h30m becomes 2小时30分钟.
			deliveryVO.setStandTime(obj.getString("stand_time").replace("h", "小时").replace("m", "分钟"));
			if(!autoMap.containsKey(obj.getString("express_code"))){
				adapter.add(obj.getString("express_code"));
				autoMap.put(obj.getString("express_code"), obj.getString("express_code"));
			}
			
			String userPhone = obj.getString("take_user_phone");
			// Empty phones are not offered as suggestions; an express code is always checked
			// against autoMap alone.
			if(userPhone != null && !userPhone.equals("") && !autoMap.containsKey(userPhone)){
				adapter.add(obj.getString("take_user_phone"));
				autoMap.put(userPhone, userPhone);
			}
			list.add(deliveryVO);
			tempList.add(deliveryVO);
		}
		adapter.notifyDataSetChanged();
		return list;
	}

	/**
	 * Asks for page pageNum of pageSize rows; the reply is handled by callback, which is named
	 * here as a string.
	 */
	private void getData() {
		Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("user_id", Session.getSession().getCurrUserVO() .getUserId());
        paramsMap.put("qry_type", "remote_input");
        paramsMap.put("page_size", String.valueOf(pageSize));
        paramsMap.put("page_num", String.valueOf(pageNum));
        
		new CommonTask(getActivity(), this, "callback",
				"appCourierBizFacadeService.queryRemoteDeliverFastgood",
				paramsMap).execute();
	}

	/**
	 * Records the tapped row before the size dialog, since the scan result that follows carries no
	 * row of its own.
	 */
	private void goScan(int index) {
		currentIndex = index;
		this.showMyCustomDialog("选择格口型号", "确定","取消", R.layout.dialog_boxsize_filter_view);
	}
	@Override
	protected void dealWith1(MyCustomDialogBuilder dialogBuilder) {
		super.dealWith1(dialogBuilder);
		RadioGroup rgFilter = (RadioGroup)dialogBuilder
				.findViewById(R.id.boxsize_filter_rg);
		int resId = rgFilter.getCheckedRadioButtonId();
		switch (resId) {
		case R.id.boxsize_filter_rg_s:
			currentSize = "S";
			break;
		case R.id.boxsize_filter_rg_m:
			currentSize = "M";
			break;
		case R.id.boxsize_filter_rg_b:
			currentSize = "L";
			break;
		case R.id.boxsize_filter_rg_xl:
			currentSize = "XL";
			break;
		default:
			break;
		}
		final Intent intent = new Intent(getActivity(), CaptureActivity.class);
		startActivityForResult(intent, GET_CODE);
	}
	
	/**
	 * Replaces everything loaded with the search results. Shown rows, suggestions and tempList are
	 * cleared before createList refills them, and load-more is turned off because this reply
	 * carries no page count. Result codes other than 0 leave the list untouched.
	 */
	public void queryDataByCodeBack(Response response) {
		if (response != null) {
			try {
				if(response.getResultCode().equals("0")){
					pageNum = 1;
					mAdapter.dataList.clear();
					adapter.clear();
					autoMap.clear();
					tempList.clear();
					JSONArray records = response.getJSONArray("records");// 返回的记录
					List<LongDeliveryVO> list = createList(records);
					listview.setPullLoadEnable(false,list.size()==0?true:false);//设置是否底部可以滚动状态
					mAdapter.addDataList(list);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	
	/**
	 * Searches by an express code or phone, typed or scanned; no page parameters are sent.
	 */
	private void queryDataByCode(String qValue) {
		Map<String,String> paramsMap = new HashMap<String,String>();
        paramsMap.put("user_id", Session.getSession().getCurrUserVO() .getUserId());
        paramsMap.put("qry_value", qValue);
        new CommonTask(getActivity(), this, "queryDataByCodeBack",
				"appCourierBizFacadeService.queryRemoteDeliverFastgoodByQueryValue",
				paramsMap).execute();
	}
	
	//扫描完成
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled scan does nothing; an empty result asks the user to scan again.
		if (resultCode == Activity.RESULT_OK) {
			String code = data.getExtras().getString("result");
			if (TextUtils.isEmpty(code)) {
				this.showShortToast(R.string.scan_retry);
			} else {
				if (requestCode == GET_CODE) {
					// Keeps only the last 32 characters of a longer cabinet code, e.g. a
					// 40-character code is cut to its characters 8 to 39.
					if (code.length() > 32)
						code = code.substring(code.length() - 32, code.length());
					call(code);
				} else if(requestCode == SCAN_4_QUERY){
					queryDataByCode(code);
				}
			}
		}
	}


	
	/**
	 * Asks the service to open a box of size currentSize in the scanned cabinet for the row chosen
	 * in goScan; openBox handles the reply.
	 */
	private void call(String scan) {
		Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("user_id", Session.getSession().getCurrUserVO()
				.getUserId());
		paramsMap.put("express_code", mAdapter.dataList.get(currentIndex)
				.getScanCode());
		paramsMap.put("scan_code", scan);
		paramsMap.put("scan_code_type", "cabinet");
		paramsMap.put("moScale", currentSize);
		new CommonTask(getActivity(), this, "openBox",
				"appCourierBizFacadeService.deliverOpenBox", paramsMap).execute();
	}

	
	public void openBox(Response response) {
		if (response != null && response.getResultCode().equals("0")) {
			showMyDialog("温馨提示", response.getResultMsg(), "确定", null);
			// Removes the delivered row by the same index used in call, so the row must still sit
			// at that index when the reply arrives. It also leaves tempList and the suggestions, so
			// clearing the search box does not bring it back.
			LongDeliveryVO delivered = mAdapter.dataList.remove(currentIndex);
			tempList.remove(delivered);
			adapter.remove(delivered.getScanCode());
			autoMap.remove(delivered.getScanCode());
			mAdapter.notifyDataSetChanged();
			
		} else {
			// Used only when there is no response at all; otherwise the service's own message is
			// shown.
			String msg = "系统繁忙,请稍候再试。";
			if (response != null) {
				msg = response.getResultMsg();
			}
			this.showShortToast(msg);
		}
	}
	@Override
	protected void dealWith1(AlertDialog dialogBuilder) {
		super.dealWith1(dialogBuilder);
	}


	/**
	 * Ends both pull indicators and marks the refresh time; used by callback and by onLoadMore
	 * when no page is left.
	 */
	protected void onLoad() {
		listview.stopRefresh();
		listview.stopLoadMore();
		listview.setRefreshTime("刚刚");
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

	}

	@Override
	public void onRefresh() {
		// Drops every loaded row and suggestion before requesting page 1 again, so callback fills
		// an empty list.
		pageNum = 1;
		mAdapter.dataList.clear();
		mAdapter.notifyDataSetChanged();
		adapter.clear();
		autoMap.clear();
		tempList.clear();
		getData();
	}

	@Override
	public void onLoadMore() {
		// Example: with pages 2, after two loaded pages pageNum is 3, so no request is sent and
		// only the indicator stops.
		if(pages > 0 && pages < pageNum){
			this.onLoad();	
		}else{
			getData();
		}
		
	}
	
    public void onClick(View v){
    	
    	switch (v.getId()) {
		case R.id.comBillBar$btn_search:// 查询
			// The search button needs text in the box; the typed text is sent as is, whether or
			// not it matches a suggestion.
			if(TextUtils.isEmpty(autoCompleteTextView.getText())){
				this.showShortToast("请输入快递单号或电话号码");
				return;
			}
			queryDataByCode(autoCompleteTextView.getText().toString());
			break;
		case R.id.scan$bt:
			// The title extra is passed to the scanner screen; the result comes back under
			// SCAN_4_QUERY.
			final Intent sacnIntent = new Intent(getActivity(), CaptureActivity.class);
			sacnIntent.putExtra("title", "请扫描快递单号");
			startActivityForResult(sacnIntent, SCAN_4_QUERY);// 从运单扫描查询快递
			break;
		default:
			break;
		}
    }
	
	/**
	 * Holds the rows on screen in dataList, which the fragment also clears and edits directly, and
	 * builds each row from a recycled view where it can.
	 */
	class MyAdapter extends BaseAdapter {
		private String inflater = Context.LAYOUT_INFLATER_SERVICE;
		private List<LongDeliveryVO> dataList = new ArrayList<LongDeliveryVO>();
		Typeface typeface = null;

		private LayoutInflater layoutinflater = (LayoutInflater) MyLongDeliveryFragment.this
				.getApplicationContext().getSystemService(inflater);// 动态布局映射

		private MyAdapter() {
		}

		/**
		 * Appends rather than replaces; callers clear dataList first when they want a fresh list.
		 */
		public void addDataList(List<LongDeliveryVO> dataList) {
			this.dataList.addAll(dataList);
			this.notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return dataList.size();
		}

		@Override
		public Object getItem(int position) {
			return dataList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position serves as its id, so ids shift when a row is removed.
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			if (convertView == null) {
				convertView = layoutinflater.inflate(
						R.layout.activity_mylongdelivery_item, null);
				viewHolder = new ViewHolder();
				viewHolder.openButton = (Button) convertView.findViewById(R.id.mylongdelivery_get_btn);
				viewHolder.codeTv = (TextView) convertView.findViewById(R.id.mylongdelivery_exp_id);
				viewHolder.telephoneTv = (TextView) convertView.findViewById(R.id.mylongdelivery_exp_telephone);
				viewHolder.linkmanTv = (TextView) convertView.findViewById(R.id.mylongdelivery_exp_linkman);
				viewHolder.postOpTimeTv = (TextView) convertView.findViewById(R.id.mylongdelivery_post_op_time);
				viewHolder.standTimeTv = (TextView) convertView.findViewById(R.id.mylongdelivery_stand_time);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			// The listener is set again on every bind because a recycled view may have shown a
			// different row, and position must be the one now shown.
			viewHolder.openButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// 先选择格口型号
					goScan(position);
				}

			});
			
			LongDeliveryVO deliveryVO = dataList.get(position);
			viewHolder.codeTv.setText(deliveryVO.getScanCode());
			viewHolder.telephoneTv.setText(deliveryVO.getTelephone());
			viewHolder.linkmanTv.setText(deliveryVO.getCusName());
			viewHolder.postOpTimeTv.setText(deliveryVO.getPostOpTime());
			viewHolder.standTimeTv.setText(deliveryVO.getStandTime());
			return convertView;
		}
		

	}

	/**
	 * Caches a row's child views in the view's tag so recycled rows skip findViewById.
	 */
	private class ViewHolder {
		Button openButton;
		TextView codeTv;
		TextView telephoneTv;
		TextView linkmanTv;
		TextView postOpTimeTv;
		TextView standTimeTv;
	}

}
