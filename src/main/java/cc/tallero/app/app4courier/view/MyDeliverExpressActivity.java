/*
 * Shows a courier either a monthly delivery or collection statistics list or the detail of one
 * parcel found by a typed or scanned express code or phone number, both drawn as title/value rows
 * by the inner adapter. Each server call goes through CommonTask with the name of the method here
 * that should get the Response, so getData leads to callback, searchExp to queryCallback, and the
 * lock, phone and SMS requests to their own callbacks. A successful parcel query sets expCode and
 * telephone, which the lock, phone-update and resend-SMS requests then read, so those actions only
 * make sense after a search. The last statistics rows and detail rows are cached in countList and
 * queryList so the top-right menu can switch between them without a new request.
 */
package cc.tallero.app.app4courier.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cc.tallero.app.app4courier.R;
import cc.tallero.app.app4courier.Session;
import cc.tallero.app.app4courier.asynctask.CommonTask;
import cc.tallero.app.app4courier.base.BaseActivity;
import cc.tallero.app.app4courier.dialog.MainTopRightDialog;
import cc.tallero.app.app4courier.util.ToolUtil;
import cc.tallero.app.app4courier.vo.ArkVO;
import cc.tallero.app.client.Response;

import com.google.zxing.CaptureActivity;
import com.lidynast.customdialog.dialog.CustomDialogBuilder;
import com.widget.XListView;
import com.widget.XListView.IXListViewListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is itself the list's pull listener, item click listener and button click listener,
 * so every event lands in methods that share the fields below.
 */
public class MyDeliverExpressActivity extends BaseActivity implements
		IXListViewListener, OnItemClickListener, OnClickListener {

	private XListView listview;
	private MyAdapter mAdapter;
	private Button searchBtn;
	private Button scanBtn;
	/**
	 * Read only in onItemClick to pick the form to open; nothing shown here changes it from "pre".
	 */
	private String type = "pre";// pre 预到件 long 长期件
	private TextView titleTv;
	private EditText searchEt;
	private Button updateTelBtn,resendSmsBtn;
	private LinearLayout btnLayout;
	/**
	 * Matched in onActivityResult to tell the menu dialog's result apart from the scanner's, which
	 * comes back under GET_CODE.
	 */
	private final int DIALOG_REQUEST_CODE = 55;
	public static final String SHOW_TYPE = "showType";
	public static final int GET_CODE =88;
	private Button rightBtn, lockBtn;
	private LinearLayout searchLayout;
	/**
	 * Both stay null until their first successful response, and onActivityResult uses that null to
	 * choose between a new request and reusing the cached rows.
	 */
	private List<JSONObject> countList,queryList =null; 
	/**
	 * Filled by createList4Detail from the last parcel found.
	 */
	private String expCode,telephone =null;
	/**
	 * True when opened for parcel search, false when opened for statistics; it selects the title,
	 * refresh behaviour and first request.
	 */
	private boolean isFromIndex = false;
	private String activityType = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 setContentView(R.layout.activity_preark);
		 this.getWindow().setSoftInputMode(   
				  WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		// Both extras are read before initComponent because it branches on them.
		isFromIndex = getIntent().getBooleanExtra("isFromIndex", false);
		activityType = getIntent().getStringExtra("activity_type");

		initComponent();
		

		// Statistics mode requests at once, while search mode waits for input unless a scanCode
		// extra was passed, which is put in the field and searched straight away.
		if (!isFromIndex) {
			getData();
		} else {
			String scanCode = getIntent().getStringExtra("scanCode");
			if (!TextUtils.isEmpty(scanCode)) {
				searchEt.setText(scanCode);
				searchExp();
			}
		}
	}

	public void hideSystemKeyBoard(View v) {
		 InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);     
		 imm.hideSoftInputFromWindow(v.getWindowToken(), 0); 
	}
	/**
	 * Reached through the name "callback" that getData gives to CommonTask.
	 */
	public void callback(Response response) {
		onLoad();

		try {
			// Calendar.MONTH counts from zero, so January gives 0 + 1 = 1 in the title.
			int month = Calendar.getInstance().get(Calendar.MONTH) + 1;
			// The lock button, action buttons and search bar belong to the detail view and are
			// hidden whenever statistics arrive.
			lockBtn.setVisibility(View.GONE);
			btnLayout.setVisibility(View.GONE);
			searchLayout.setVisibility(View.GONE);
			if (response != null
					&& response.getResultCode().equals("0")) {
				// The whole result comes in one response, so load-more stays off.
				listview.setPullLoadEnable(false, false);

				JSONArray jsonArray = response.getJSONArray("records");

				if (jsonArray.length() > 0) {
					String title = month+"月投递快件统计";
					if(activityType != null && activityType.equals("collection")){
						 title = month+"月揽收快件统计";
					}
					
					// Row 0 is the month title and the records follow in server order, e.g. three
					// records give four rows.
					List<JSONObject> list = createList(jsonArray, title);
					// Kept apart from the adapter's list so the menu can show these rows again
					// after a search has replaced them.
					countList = new ArrayList<JSONObject>();
					countList.addAll(list);
					mAdapter.setDataList(list);

				} else {
					// On an empty array only the toast appears and the adapter keeps whatever rows
					// it held.
					showLongToast("未查询到信息");
				}
			}

		} catch (JSONException e) {
			 
			e.printStackTrace();
		}
	}

	/**
	 * Only the first record is shown even when the search matches several.
	 */
	public void queryCallback(Response response) {
		onLoad();
		// msg is cleared only as the last step of a shown result, so a null response, a non-zero
		// code, an empty array or a JSON error all end in this one toast.
		String msg = "未查询到快件";
		try {
			if (response != null
					&& response.getResultCode().equals("0")) {
				listview.setPullLoadEnable(false, false);
				JSONArray jsonArray = response.getJSONArray("records");
				if (jsonArray.length() > 0) {

					JSONObject jsonObj = jsonArray.getJSONObject(0);
					List<JSONObject> list = createList4Detail(jsonObj);
					String status = jsonObj.getString("status");
					// The label set here is what lockCall later reads to decide between locking
					// and unlocking.
					if(status.equals("deliver_to_be_take")){//快件待取
						lockBtn.setVisibility(View.VISIBLE);
						lockBtn.setText("锁定");
					}else if(status.equals("deliver_lock")){//快件待取已锁定
						lockBtn.setVisibility(View.VISIBLE);
						lockBtn.setText("解锁");
					}else{
						lockBtn.setVisibility(View.GONE);
					}
					btnLayout.setVisibility(View.VISIBLE);
					
					// Cached so the menu's second item can restore the detail without searching
					// again.
					queryList =  new ArrayList<JSONObject>();
					queryList.addAll(list);
					mAdapter.setDataList(list);
					msg = null;
				} 

			}
		} catch (JSONException e) {
			 
			e.printStackTrace();
		}
		if(msg != null){
			showLongToast(msg);
		}

	}
	
	/**
	 * Reached through the name "lockCallback" chosen in lockCall.
	 */
	public void lockCallback(Response response) {
		if (response != null
				&& response.getResultCode().equals("0")) {
			// Flipping the label makes the next tap on the same button send an unlock request.
			lockBtn.setText("解锁");
			showShortToast("已锁定");
			try {
				// index 6 is the "快件状态" row built in createList4Detail
				mAdapter.dataList.get(6).put("value", "投递未取已锁定");
				queryList.get(6).put("value", "投递未取已锁定");
				mAdapter.notifyDataSetChanged();
			} catch (JSONException e) {
				 
				e.printStackTrace();
			}
		}

	}
	
	/**
	 * Mirror of lockCallback, restoring row 6 to the waiting-for-pickup text and setting the label
	 * back so the next tap locks.
	 */
	public void unlockCallback(Response response) {
		if (response != null
				&& response.getResultCode().equals("0")) {
			lockBtn.setText("锁定");
			showShortToast("已解锁");
			try {
				mAdapter.dataList.get(6).put("value", "投递待取");
				queryList.get(6).put("value", "投递待取");
				mAdapter.notifyDataSetChanged();
			} catch (JSONException e) {
				 
				e.printStackTrace();
			}
		}

	}

	/**
	 * Any label other than the lock label sends the unlock request, and the express code is the
	 * one saved by the last successful query.
	 */
	private void lockCall() {
		String text = lockBtn.getText().toString();
		Map<String, String> paramsMap = new HashMap<String, String>();
		String ifaceCode = "appCourierBizFacadeService.lockFastMain";
		String callback="lockCallback";
		if(!text.equals("锁定")){
			ifaceCode ="appCourierBizFacadeService.unlockFastMain";
			callback = "unlockCallback";
			}
		paramsMap.put("user_id", Session.getSession().getCurrUserVO()
				.getUserId());
		paramsMap.put("express_code", expCode);
		new CommonTask(this, this, callback,
				ifaceCode, paramsMap).execute();
	}
	
	/**
	 * Rows come in a fixed order: title 0, express code 1, time 2, recipient 3, phone 4, mode 5,
	 * status 6, then site, locker and slot. updateTelBack writes row 4 and the lock callbacks
	 * write row 6, so inserting a row before them shifts those writes. Besides building rows, it
	 * stores expCode and telephone and shows or hides the phone and SMS buttons.
	 */
	private List<JSONObject> createList4Detail(JSONObject jsonObj) throws JSONException{
		List<JSONObject> list = new ArrayList<JSONObject>();
		list.add(new JSONObject().put("title", "快件信息"));	
		// getString throws when express_code is absent, which abandons the whole result and leads
		// to the not-found toast in queryCallback.
		expCode = jsonObj.getString("express_code");
		telephone = nullToBlank(jsonObj, "take_user_phone");
		list.add(new JSONObject().put("title", "快递单号").put("value", nullToBlank(jsonObj, "express_code")));
		list.add(new JSONObject().put("title", "投递时间").put("value", nullToBlank(jsonObj, "store_time")));
		list.add(new JSONObject().put("title", "收件人").put("value", nullToBlank(jsonObj, "take_user_name")));
		list.add(new JSONObject().put("title", "手机号码").put("value", nullToBlank(jsonObj, "take_user_phone")));
		list.add(new JSONObject().put("title", "投递方式").put("value", nullToBlank(jsonObj, "post_mode")));
		list.add(new JSONObject().put("title", "快件状态").put("value", nullToBlank(jsonObj, "status_name")));
		list.add(new JSONObject().put("title", "网点名称").put("value", nullToBlank(jsonObj, "domain_name")));
		list.add(new JSONObject().put("title", "柜子名称").put("value", nullToBlank(jsonObj, "container_name")));
		list.add(new JSONObject().put("title", "格口逻辑编号").put("value", nullToBlank(jsonObj, "mounth_name")));
		// The failure row is appended after all fixed rows, so it never moves indexes 4 or 6.
		if(jsonObj.has("failure_reason")&&jsonObj.get("failure_reason")!=null)
			list.add(new JSONObject().put("title", "短信失败").put("value", nullToBlank(jsonObj, "failure_reason")));
		// Changing the phone and resending the pickup SMS are offered only while the parcel waits
		// for pickup.
		if(nullToBlank(jsonObj, "status").equals("deliver_to_be_take")){
			updateTelBtn.setVisibility(View.VISIBLE);
			resendSmsBtn.setVisibility(View.VISIBLE);
		}else{
			updateTelBtn.setVisibility(View.GONE);
			resendSmsBtn.setVisibility(View.GONE);
		}
		return list;
	}
	
	/**
	 * A missing key, or a JSONException from the lookup, gives an empty string so every detail row
	 * always has a value.
	 */
	private String nullToBlank(JSONObject jsonObj,String key){
		try {
			if(jsonObj.has(key)){
				return jsonObj.getString(key)==null?"":jsonObj.getString(key);
			}
		} catch (JSONException e) {
			 
			e.printStackTrace();
		}
		return "";
	}
	
	/**
	 * Unlike the detail rows, the server records are added as they are, and the adapter recognises
	 * them by their domain_name key.
	 */
	private List<JSONObject> createList(JSONArray jsonArray,String title) throws JSONException {
		List<JSONObject> list = new ArrayList<JSONObject>();
		list.add(new JSONObject().put("title", title));

		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject obj = jsonArray.getJSONObject(i);
			list.add(obj);
		}
		return list;
	}

	/**
	 * 取得本月统计数据
	 */
	private void getData() {
		Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("user_id", Session.getSession().getCurrUserVO()
				.getUserId());
		// The collection mode only swaps the endpoint; both answers are handled by callback.
		String ifaceCode = "appCourierBizFacadeService.queryDeliverStatistics";
		if(activityType != null && activityType.equals("collection")){
			ifaceCode = "appCourierSendBizFacadeService.countMyThisMouthStatistics";
		}
		new CommonTask(this, this, "callback",
				ifaceCode, paramsMap).execute();
	}


	/**
	 * Sends exactly one filter: text accepted by ToolUtil.isMobileNO goes as phone with a blank
	 * express code, any other text as express code with a blank phone.
	 */
	private void searchExp() {
		Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("user_id", Session.getSession().getCurrUserVO()
				.getUserId());
		String text = searchEt.getText().toString();
		if(ToolUtil.isMobileNO(text)){
			paramsMap.put("phone",searchEt.getText().toString());
			paramsMap.put("express_code", "");
		}else{
			paramsMap.put("phone","");
			paramsMap.put("express_code",searchEt.getText().toString() );
		}
		new CommonTask(this, this, "queryCallback","appCourierBizFacadeService.queryDeliverExpress", paramsMap).execute();
	}

	/**
	 * Must run after isFromIndex and activityType are read, since the title and refresh mode
	 * depend on them.
	 */
	private void initComponent() {
		listview = (XListView) findViewById(R.id.list_view);
		mAdapter = new MyAdapter();
		listview.setAdapter(mAdapter);
		listview.setOnItemClickListener(this);
		listview.setXListViewListener(this);
		listview.setDividerHeight(0);
		listview.setPadding(0, 10, 0, 0);

		rightBtn = (Button) this.findViewById(R.id.title_btn_right);
		rightBtn.setVisibility(View.GONE);
		searchBtn = (Button) this.findViewById(R.id.comBillBar$btn_search);
		 searchBtn.setOnClickListener(this);
		titleTv = (TextView) this.findViewById(R.id.pre_ark_title);
		searchEt = (EditText) this.findViewById(R.id.editText1);
		searchEt.setHint("请输入快递单号或手机号码");
		scanBtn = (Button) this.findViewById(R.id.scan$bt);
		scanBtn.setOnClickListener(this);
		scanBtn.setVisibility(View.VISIBLE);
		
		searchLayout = (LinearLayout) this.findViewById(R.id.seach_tool_layout);

		// Pull-to-refresh reloads statistics, so it is turned off in search mode.
		if(isFromIndex){
			titleTv.setText("快件查询");
			listview.setPullLoadEnable(false, false);
			listview.setPullRefreshEnable(false);
			searchLayout.setVisibility(View.VISIBLE);
		}else{
			titleTv.setText("投递统计");
			if(activityType != null && activityType.equals("collection")){
				titleTv.setText("收件统计");
			}
			listview.setPullLoadEnable(false, false);
			listview.setPullRefreshEnable(true);
			searchLayout.setVisibility(View.GONE);
		}
		

		// The lock and action buttons start hidden; queryCallback and createList4Detail reveal
		// them once a parcel is found.
		lockBtn = (Button) this.findViewById(R.id.mydeliber_lock_btn);
		lockBtn.setOnClickListener(this);
		lockBtn.setVisibility(View.GONE);
		updateTelBtn =  (Button) this.findViewById(R.id.mydeliber_updatetel_btn);
		updateTelBtn.setOnClickListener(this);
		resendSmsBtn =  (Button) this.findViewById(R.id.mydeliber_resendmsg_btn);
		resendSmsBtn.setOnClickListener(this);
		btnLayout = (LinearLayout) findViewById(R.id.mydeliber_btn_layout);
		btnLayout.setVisibility(View.GONE);

	}

	/**
	 * Clears the rows first so stale data is not visible while statistics are fetched again.
	 */
	@Override
	public void onRefresh() {

		mAdapter.dataList.clear();
		mAdapter.notifyDataSetChanged();
		getData();
	}

	/**
	 * Load-more is disabled in both modes; this only stops the footer indicator.
	 */
	@Override
	public void onLoadMore() {

		onLoad();
	}

	/**
	 * Called at the start of each list callback so the pull indicators stop whether the request
	 * worked or not.
	 */
	protected void onLoad() {
		listview.stopRefresh();
		listview.stopLoadMore();
		listview.setRefreshTime("刚刚");
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The statistics and parcel detail rows are JSONObjects, not sites, so a tap on them opens
		// nothing.
		if (!(mAdapter.getItem(position - 1) instanceof ArkVO)) {
			return;
		}
		// Subtracting one skips the list's leading header position when mapping to the adapter.
		ArkVO arkVO = (ArkVO) mAdapter.getItem(position - 1);
		Bundle bundle = new Bundle();
		bundle.putSerializable("arkVO", arkVO);
		Intent intent = null;
		if (type.equals("pre")) {// 预到件
			intent = new Intent(this, PreArkFormActivity.class);
		} else if (type.equals("long")) {
			intent = new Intent(this, LongDeliveryActivity.class);
		}
		intent.putExtras(bundle);
		startActivity(intent);
		this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);

	}

	/**
	 * Empties the list and repeats the search only when the field has text, otherwise the list
	 * stays empty.
	 */
	private void changePage() {
		mAdapter.dataList.clear();
		mAdapter.notifyDataSetChanged();
		if (!TextUtils.isEmpty(searchEt.getText())) {
			searchExp();
		}
	}

	/**
	 * Row 0 is drawn as a section title and every other row as a label and value, with statistics
	 * records shown as site name and parcel count.
	 */
	class MyAdapter extends BaseAdapter {
		private String inflater = Context.LAYOUT_INFLATER_SERVICE;
		private List<JSONObject> dataList = new ArrayList<JSONObject>();
		private LayoutInflater layoutinflater = (LayoutInflater) MyDeliverExpressActivity.this
				.getSystemService(inflater);

		private MyAdapter() {
		}

		/**
		 * Copies the list, so clearing dataList in onRefresh or changePage leaves the countList
		 * and queryList caches intact.
		 */
		public void setDataList(List<JSONObject> list) {
			dataList = new ArrayList<JSONObject>();
			dataList.addAll(list);
			notifyDataSetChanged();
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
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Views are recycled through the tag, so every branch below sets visibility explicitly
			// to undo a recycled row's previous state.
			ViewHolder viewHolder = null;
			if (convertView == null) {
				convertView = layoutinflater.inflate(R.layout.table_list_cell, null);
				viewHolder = new ViewHolder();
				viewHolder.layout = (RelativeLayout) convertView
						.findViewById(R.id.table_list_cell_container);
				viewHolder.labelTv = (TextView) convertView
						.findViewById(R.id.table_list_cell_title);
				viewHolder.valueTv = (TextView) convertView
						.findViewById(R.id.table_list_cell_value);
				viewHolder.titleTv = (TextView) convertView
						.findViewById(R.id.table_list_cell_tabletitle);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			JSONObject obj = dataList.get(position);

			// A single row gets the single-item background, otherwise the first, last and middle
			// rows each get their own rounded or plain shape.
			if (dataList.size() == 1) {
				viewHolder.layout
						.setBackgroundResource(R.drawable.my_single_item);
			} else if (position == 0) {
				viewHolder.layout
						.setBackgroundResource(R.drawable.my_single_item_first);
			} else if (position == dataList.size() - 1) {
				viewHolder.layout
						.setBackgroundResource(R.drawable.my_single_item_last);
			} else {
				viewHolder.layout
						.setBackgroundResource(R.drawable.my_single_item);
			}
			try {
				if (position == 0) {
					viewHolder.titleTv.setVisibility(View.VISIBLE);
					viewHolder.labelTv.setVisibility(View.GONE);
					viewHolder.valueTv.setVisibility(View.GONE);

					if (obj.has("title"))
						viewHolder.titleTv.setText(obj.getString("title"));
				} else {
					viewHolder.titleTv.setVisibility(View.GONE);
					viewHolder.labelTv.setVisibility(View.VISIBLE);
					viewHolder.valueTv.setVisibility(View.VISIBLE);
					// Only server statistics records carry domain_name; detail rows and the title
					// row use title and value instead.
					if (obj.has("domain_name")) {
						viewHolder.labelTv.setText(obj
								.getString("domain_name"));
						viewHolder.valueTv.setText(obj.getInt("post_totals")
								+ "件");
					} else {
						if (obj.has("title"))
							viewHolder.labelTv.setText(obj.getString("title"));
						if (obj.has("value"))
							viewHolder.valueTv.setText(obj.getString("value"));
					}

				}
			} catch (JSONException e) {
				 
				e.printStackTrace();
			}
			return convertView;
		}
	}

	/**
	 * Caches a recycled cell's four views so getView avoids repeated findViewById calls.
	 */
	static class ViewHolder {
		RelativeLayout layout;
		TextView labelTv, valueTv,
				titleTv;
	}

	@Override
	protected void onResume() {
		
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_btn_right:
			Intent intent = new Intent(this, MainTopRightDialog.class);
			intent.putExtra("titleAry", new String[] { "当月统计", "快件查询" });
			this.startActivityForResult(intent, DIALOG_REQUEST_CODE);
			
			break;
		// The scanned text comes back in onActivityResult under GET_CODE and is searched there.
		case R.id.scan$bt:
			Intent i = new Intent(this, CaptureActivity.class);
			i.putExtra("title", "请扫描快递单号");
			 this.startActivityForResult(i,GET_CODE);
			break;
		case R.id.comBillBar$btn_search:
			// An empty field shows a prompt instead of sending a request.
			if (!TextUtils.isEmpty(searchEt.getText())) {
				searchExp();
				hideSystemKeyBoard(searchEt);
			} else {
				showLongToast("请输入或扫描快递单号");

			}
			break;
		case R.id.mydeliber_lock_btn:
			lockCall();
			break;
		case R.id.mydeliber_updatetel_btn:
			updateTelephone();
			break;
		case R.id.mydeliber_resendmsg_btn:
			reSendSms();
			
			break;

		default:
			break;
		}
	}

	/**
	 * The confirm button keeps the dialog open on empty or invalid input and dismisses it only
	 * after ToolUtil.isMobileNO accepts the number, then sends the update. The builder is returned
	 * so the caller can reach its fields.
	 */
	public CustomDialogBuilder showCustomDialog(String title, String text1,
			String text2) {

		final CustomDialogBuilder customDialogBuilder = CustomDialogBuilder.getInstance(this);

		customDialogBuilder
				.withButton1Text(text1)
				.withButton2Text(text2)
				.setButton1Click(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						EditText et = (EditText) customDialogBuilder
								.findViewById(R.id.dialog_msg_et);
						if (TextUtils.isEmpty(et.getText())) {
							Toast.makeText(MyDeliverExpressActivity.this, "请输入手机号码",
									Toast.LENGTH_SHORT).show();
						} else {
							if (!ToolUtil
									.isMobileNO(et.getText().toString())) {
								Toast.makeText(MyDeliverExpressActivity.this,
										"无效的手机号码", Toast.LENGTH_SHORT)
										.show();
							} else {
								customDialogBuilder.dismiss();
								updateTel(et.getText().toString());
							}
						}
					}
				}).setButton2Click(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						customDialogBuilder.dismiss();
					}
				});

		customDialogBuilder.show();

		return customDialogBuilder;
	}

	/**
	 * Prefills the dialog with the phone from the last query so the courier edits rather than
	 * retypes it.
	 */
	public void updateTelephone() {

		CustomDialogBuilder dialog = showCustomDialog("修改手机号","确定","取消");

		EditText et = (EditText) dialog.findViewById(R.id.dialog_msg_et);
		et.setText(telephone);

	}

	/**
	 * The new number is stored before the request so updateTelBack can write it into the phone
	 * row.
	 */
	private void updateTel(String tel) {
		telephone = tel;
		Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("express_code", expCode);
		paramsMap.put("mobile", tel);
		
		new CommonTask(this, this, "updateTelBack", "appCourierBizFacadeService.updateFastgoodReceiverPhone", paramsMap).execute();
	}
	
	/**
	 * On success the phone row at index 4 of queryList is updated and the adapter reloaded from
	 * it; any other outcome shows the busy message.
	 */
	public void updateTelBack(Response response) {
		String msg = "系统繁忙,请稍候再试。";
		if (response != null
				&& response.getResultCode().equals("0")) {
			msg = "修改成功";
			try {
				queryList.get(4).put("value", telephone);
				mAdapter.setDataList(queryList);
				mAdapter.notifyDataSetChanged();
			} catch (JSONException e) {
				 
				e.printStackTrace();
			}
		}
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();

	}
	
	
	/**
	 * Resends the pickup message for the last queried express code; reSendSmsBack reports success
	 * only.
	 */
	private void reSendSms() {
		Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("user_id", Session.getSession().getCurrUserVO()
				.getUserId());
		paramsMap.put("express_code", expCode);
		
		new CommonTask(this, this, "reSendSmsBack", "appCourierBizFacadeService.reSendTakeSMS", paramsMap).execute();
	}
	
	public void reSendSmsBack(Response response) {
		
		if (response != null
				&& response.getResultCode().equals("0")) {
			showShortToast("取件短信已重新发送");
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// The menu dialog returns the id of the clicked item: the first shows statistics, the
		// second shows the parcel detail.
		if (resultCode == Activity.RESULT_OK
				&& requestCode == DIALOG_REQUEST_CODE) {
			Bundle bundle = data.getExtras();

			int resId = bundle.getInt("clickViewId");
			switch (resId) {
			case R.id.top_right_dialog_menu1_layout:
				// Without cached statistics a new request is made, otherwise the cached rows are
				// shown without contacting the server.
				if(countList == null){
					getData();
				}else{
					mAdapter.setDataList(countList);
				}
				
				
				
				break;
			case R.id.top_right_dialog_menu2_layout:
				// Without a cached detail the list is cleared and the field's text, if any, is
				// searched again.
				if(queryList == null){
					changePage();
				}else{
					mAdapter.setDataList(queryList);
				}
				
				break;
			default:
				break;
			}

		}
		else if (resultCode == Activity.RESULT_OK && requestCode == GET_CODE) {
			Bundle bundle = data.getExtras();
			
			String result = bundle.getString("result");
			// An empty scan result asks for a retry; otherwise the code is placed in the field and
			// searched as if typed.
			if(TextUtils.isEmpty(result)){
				showShortToast(R.string.scan_retry);
			}else{
				searchEt.setText(result);
				searchExp();
			}
		}
	}
}
