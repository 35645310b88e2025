/*
 * Shows the current user's finished door-pickup records as a paged, pull-to-refresh list, with an
 * optional search dialog. getData sends the next page number and any search conditions through
 * CommonTask. callback parses the returned records into ToBeGetVO rows, appends them to the
 * adapter and advances pageNum. pageNum, pages and the three query fields are shared state:
 * refresh and a new search set pageNum back to 1 and clear the rows before fetching, while
 * load-more asks for the next page until pages is passed. The dialog can start a scanner whose
 * result is written into the dialog's express code field.
 */
package cc.tallero.app.app4courier.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cc.tallero.app.app4courier.BaseFragment;
import cc.tallero.app.app4courier.R;
import cc.tallero.app.app4courier.Session;
import cc.tallero.app.app4courier.asynctask.CommonTask;
import cc.tallero.app.app4courier.util.ConfingInfo;
import cc.tallero.app.app4courier.util.ToolUtil;
import cc.tallero.app.app4courier.vo.ToBeGetVO;
import cc.tallero.app.client.Response;

import com.google.zxing.CaptureActivity;
import com.lidynast.customdialog.dialog.MyCustomDialogBuilder;
import com.widget.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类说明：上门取件的历史记录
 */
public class SendDooredFragment extends BaseFragment implements XListView.IXListViewListener,AdapterView.OnItemClickListener, View.OnClickListener{

	private XListView listview;
	private MyAdapter mAdapter;
	private List<ToBeGetVO> listTemp = null;
	private int currentIndex = -1;
	
	private ImageView imageView;

	private int pageSize = ConfingInfo.PAGE_SIZE;
	/**
	 * The next page to request, starting at 1. It is raised only after a successful response, so a
	 * failed request is retried with the same number.
	 */
	private int pageNum = 1;
	/**
	 * Total page count last reported by the server. It stays 0 until the first successful
	 * response.
	 */
	private int pages = 0;	
	
	public static final int GET_CODE = 44;
	/**
	 * Request code for the scanner started from the search dialog; onActivityResult handles only
	 * this code.
	 */
	private final int GET_CODE2 = 777;
	/**
	 * Most recently built search dialog; onActivityResult writes the scan result into its express
	 * code field.
	 */
	private MyCustomDialogBuilder queryDialog;
	
	// 查询条件相关
	private String queryExpCode;
	/**
	 * Each query field is null when that condition is not set, and getData puts it into the
	 * request map as it is.
	 */
	private String querySendTel;
	private String queryTakeTel;
	
	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	protected void onCreateView(Bundle savedInstanceState) {
		super.onCreateView(savedInstanceState);
		setContentView(R.layout.activity_refreshlist);		
		
		// The list and adapter must exist before getData, because callback writes into them.
		initComponent();

		getData();
	}

	/**
	 * Builds the request from the session user, the current query fields and pageNum. The reply
	 * comes back to callback, which is named to CommonTask by the string "callback".
	 */
	private void getData(){
		// 发送异步任务
		Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("user_id", Session.getSession().getCurrUserVO().getUserId());
		paramsMap.put("query_type", "door_take_finish");// 查询历史记录
		paramsMap.put("express_code", queryExpCode);//--非必填：快递单号
        paramsMap.put("receiver_phone", queryTakeTel);//--非必填：收件人手机号码
        paramsMap.put("sender_phone", querySendTel);//--非必填：寄件人手机号码
        paramsMap.put("page_size", String.valueOf(pageSize));
        paramsMap.put("page_num", String.valueOf(pageNum));
        new CommonTask(getActivity(), this, "callback", "appCourierSendBizFacadeService.queryCourierSendFastgood", paramsMap).execute();		
	}
	/**
	 * onLoad runs first, so both refresh and load-more indicators stop whether the request
	 * succeeded or not. Only a result code of "0" counts as success.
	 */
	public void callback(Response response) throws JSONException {
		onLoad();
		if (response != null && response.getResultCode().equals("0")) {
			// pageNum moves on before the compare below. For example, with pages = 3, loading page
			// 3 leaves pageNum at 4, and 3 < 4 turns load-more off.
			pageNum ++;
			pages = response.getInt("pages");

			JSONArray jsonArray = response.getJSONArray("records");
			// 如果没有下一页，设置加载完成
			if(pages < pageNum){
				// A search with no hits reports pages = 0 and leaves pageNum at 2, so it lands
				// here with an empty array.
				listview.setPullLoadEnable(false, jsonArray.length() == 0); 
			}else{
				listview.setPullLoadEnable(true, false);
			}
			if (jsonArray.length() > 0){
				List<ToBeGetVO> list = new ArrayList<ToBeGetVO>();
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject obj = jsonArray.getJSONObject(i);
					ToBeGetVO beGetVO = new ToBeGetVO();
					// Every field goes through checkHasAndReturn, so a missing key gives an empty
					// string rather than an exception that would abandon the whole page.
					beGetVO.setId(checkHasAndReturn(obj, "express_id"));
					// 寄件人信息
					beGetVO.setAddress(checkHasAndReturn(obj, "send_addr_detail"));
					beGetVO.setLinkMan(checkHasAndReturn(obj, "sender_user_name"));
					beGetVO.setTelephone(checkHasAndReturn(obj, "sender_user_phone"));
					beGetVO.setTime(checkHasAndReturn(obj, "take_time"));
					beGetVO.setPoint(checkHasAndReturn(obj, "sent_domain_name"));
					beGetVO.setSendAddress(checkHasAndReturn(obj, "sender_user_full_addr"));
					// 收件人信息
					beGetVO.setReceiverAddress(checkHasAndReturn(obj, "receiver_user_full_addr"));
					beGetVO.setReceiverUsername(checkHasAndReturn(obj, "receiver_user_name"));
					beGetVO.setReceiverTel(checkHasAndReturn(obj, "receiver_user_phone"));

					beGetVO.setRemark(checkHasAndReturn(obj, "sent_remark"));
					beGetVO.setBoxInfo(checkHasAndReturn(obj, "express_location"));//储物箱
					beGetVO.setIsArrayPay(checkHasAndReturn(obj, "is_arrive_pay"));
					beGetVO.setSupportValue(checkHasAndReturn(obj, "support_value"));
					beGetVO.setGoodValue(checkHasAndReturn(obj, "goods_value"));
					beGetVO.setIcName(checkHasAndReturn(obj, "ic_name"));
					beGetVO.setIsStorePay(checkHasAndReturn(obj, "is_store_pay"));
					beGetVO.setExpCode(checkHasAndReturn(obj, "express_code"));
					list.add(beGetVO);
				}
				mAdapter.addDataList(list);
			}else if (pageNum == 2) {
				// Only an empty first page empties the list; an empty later page keeps the rows shown.
				mAdapter.dataList.clear();
				mAdapter.notifyDataSetChanged();
			}
		} else {
			showShortToast("系统繁忙,请稍候再试。");
		}
	}
	/**
	 * Returns the field as a string, or "" when the key is absent or reading it throws.
	 */
	private String checkHasAndReturn(JSONObject obj,String name){
		try{
			if(obj.has(name)){
				return obj.getString(name);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return "";
	}
	private void initComponent(){
		// The filter icon is looked up in the host activity's view, not in this fragment's layout,
		// and is shown only while this fragment sets it up.
		imageView = (ImageView) getActivity().findViewById(R.id.head_filter_iv);
		imageView.setVisibility(View.VISIBLE);
		imageView.setOnClickListener(this);
		
		listview = (XListView) findViewById(R.id.list_view);
		// Load-more stays off until the first callback knows whether a second page exists.
		listview.setPullLoadEnable(false,false);
		listview.setPullRefreshEnable(true);
		mAdapter = new MyAdapter();
		listview.setAdapter(mAdapter);

		listview.setXListViewListener(this);
	}
	/**
	 * Stops both indicators together, because the same callback ends refresh and load-more
	 * requests.
	 */
	protected void onLoad() {
		listview.stopRefresh();
		listview.stopLoadMore();
		listview.setRefreshTime("刚刚");
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	}
	@Override
	public void onRefresh() {
		// Pull-to-refresh drops any search conditions, so the list comes back unfiltered from page
		// 1.
		queryExpCode = null;
		querySendTel = null;
		queryTakeTel = null;
		mAdapter.dataList.clear();
		mAdapter.notifyDataSetChanged();
		pageNum = 1;
		getData();
	}
	@Override
	public void onLoadMore() {
		// Once pages is known and already passed, only the spinner is stopped. While pages is 0,
		// for example before any success, the next page is requested again.
		if(pages > 0 && pages < pageNum)
			onLoad();
		else
			getData();
	}
	/**
	 * The fragment reaches dataList directly to clear it. addDataList appends a page, and
	 * setDataList replaces the list reference itself.
	 */
	class MyAdapter extends BaseAdapter{
		private String inflater = Context.LAYOUT_INFLATER_SERVICE;
		/**
		 * Inflater taken from the application context and reused for every row.
		 */
		private LayoutInflater layoutinflater = (LayoutInflater) getApplicationContext().getSystemService(inflater);
		private List<ToBeGetVO> dataList = new ArrayList<ToBeGetVO>();
		public void setDataList(List<ToBeGetVO> dataList){
			this.dataList = dataList;
			notifyDataSetChanged();
		}
		public void addDataList(List<ToBeGetVO> dataList){
			this.dataList.addAll(dataList);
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
			// Row position doubles as the item id.
			return position;
		}
		Typeface typeface = null;
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			
			ViewHolder viewHolder;
			// A new row inflates the layout and caches its views in a ViewHolder. A recycled row
			// reuses the cached holder.
			if(convertView == null){
				convertView = this.layoutinflater.inflate(R.layout.activity_send_history_item, null);
				viewHolder = new ViewHolder();
				viewHolder.callBtn	  = (Button) convertView.findViewById(R.id.send_history_call_phone_btn);
				viewHolder.textview1  = (TextView) convertView.findViewById(R.id.send_history_exp_id);
				viewHolder.textview2  = (TextView) convertView.findViewById(R.id.send_history_send_phone);
				viewHolder.textview3  = (TextView) convertView.findViewById(R.id.send_history_send_name);
				viewHolder.textview4  = (TextView) convertView.findViewById(R.id.send_history_send_address);
				viewHolder.textview5  = (TextView) convertView.findViewById(R.id.send_history_take_phone);
				viewHolder.textview6  = (TextView) convertView.findViewById(R.id.send_history_take_name);
				viewHolder.textview7  = (TextView) convertView.findViewById(R.id.send_history_take_address);
				viewHolder.textview8  = (TextView) convertView.findViewById(R.id.send_history_take_time);
				viewHolder.textview9  = (TextView) convertView.findViewById(R.id.send_history_pay_status);
				viewHolder.textview10 = (TextView) convertView.findViewById(R.id.send_history_remark);
				convertView.setTag(viewHolder);
			}else{
				viewHolder = (ViewHolder)convertView.getTag();
			}	
			
			//寄件人电话
			viewHolder.callBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The listener is set again on every bind because rows are recycled. It reads
					// dataList at click time and opens the dialer with the sender's number without
					// placing the call.
					Intent intent = new Intent(Intent.ACTION_DIAL,Uri.parse("tel:"+dataList.get(position).getTelephone()));  
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);  
				}
			});
			ToBeGetVO beGetVO = dataList.get(position);
			viewHolder.textview1.setText(beGetVO.getExpCode());
			viewHolder.textview2.setText(beGetVO.getTelephone());
			viewHolder.textview3.setText(beGetVO.getLinkMan());
			viewHolder.textview4.setText(beGetVO.getSendAddress());
			viewHolder.textview5.setText(beGetVO.getReceiverTel());
			viewHolder.textview6.setText(beGetVO.getReceiverUsername());
			viewHolder.textview7.setText(beGetVO.getReceiverAddress());
			viewHolder.textview8.setText(beGetVO.getTime());
			
			//是否已付款
			if(beGetVO.getIsStorePay() != null && beGetVO.getIsStorePay().equals("Y")){
				// Only is_store_pay equal to "Y" shows as paid in green. Any other value,
				// including "", shows as unpaid in red.
				viewHolder.textview9.setText("已支付");
				viewHolder.textview9.setTextColor(Color.GREEN);
			}else{
				viewHolder.textview9.setText("未支付");
				viewHolder.textview9.setTextColor(Color.RED);
			}
			
			viewHolder.textview10.setText(beGetVO.getRemark());			
			return convertView;
		}		
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful result for GET_CODE2 is handled; a cancelled scan changes nothing.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case GET_CODE2:
				// 处理扫描结果（在界面上显示）
				Bundle bundle = data.getExtras();
				String result = bundle.getString("result");
				if (TextUtils.isEmpty(result)) {
					showShortToast(R.string.scan_retry);
				}else{
					// The scan can only be started from the search dialog, so queryDialog refers
					// to the dialog that launched it.
					EditText edittext = (EditText) queryDialog.findViewById(R.id.dialog_query_exp_code_et);
					edittext.setText(result);
				}
				break;
			}
		}
	}
	private class ViewHolder{
		Button callBtn;
		TextView textview1;
		TextView textview2;
		TextView textview3;
		TextView textview4;
		TextView textview5;
		TextView textview6;
		TextView textview7;
		TextView textview8;
		TextView textview9;
		TextView textview10;
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.head_filter_iv:
			// Guards against opening a second dialog while one is showing; each opening builds a
			// fresh dialog.
			if(queryDialog == null || !queryDialog.isShowing()){
				showQueryDialog();
			}
			break;

		default:
			break;
		}
	}
	private void showQueryDialog() {
		// The conditions shown stay in force until dealWith1 sends a new search, so a cancelled
		// dialog leaves load-more on the same search.
		queryDialog = showMyCustomDialog("高级搜索", "确定", "取消",R.layout.dialog_query_send_history_view);
		
		// The scanner result arrives later in onActivityResult under GET_CODE2.
		Button scanBtn = (Button) queryDialog.findViewById(R.id.scan$bt);
		scanBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent scanningCodeIntent = new Intent(getActivity(), CaptureActivity.class);
				scanningCodeIntent.putExtra("title", "请扫描快递单号");
				startActivityForResult(scanningCodeIntent, GET_CODE2);
			}
		});
		queryDialog.show();
	}
	@Override
	protected void dealWith1(MyCustomDialogBuilder dialogBuilder) {

		EditText expCodeEt = (EditText) dialogBuilder.findViewById(R.id.dialog_query_exp_code_et);
		EditText telEt = (EditText) dialogBuilder.findViewById(R.id.dialog_query_mouth_telephone_et);
		EditText takeTelEt = (EditText) dialogBuilder.findViewById(R.id.dialog_query_take_telephone_et);
		String expCode = null, sendTel = null, takeTel = null;
		
		// Both phone fields are optional, but a non-empty one must pass ToolUtil.isMobileNO. A bad
		// sender number stops the search even when the other fields are valid.
		if(telEt.getText().toString().length() > 0){
			if(ToolUtil.isMobileNO(telEt.getText().toString())){
				sendTel = telEt.getText().toString();
			}else{
				showShortToast("无效的手机号码");
				return;
			}
		}
		if(takeTelEt.getText().toString().length() > 0){
			if(ToolUtil.isMobileNO(takeTelEt.getText().toString())){
				takeTel = takeTelEt.getText().toString();
			}else{
				showShortToast("无效的手机号码");
				return;
			}
		}

		// The express code is taken as typed, without any format check. Empty fields stay null and
		// are left out as conditions.
		if(expCodeEt.getText().toString().length() > 0){
			expCode = expCodeEt.getText().toString();
		}

		// At least one condition must be set. Each early return in this method skips super.dealWith1
		// and keeps the search in force.
		if(sendTel == null && takeTel == null && expCode == null){
			showShortToast("请至少填写一个条件");
			return;
		}else{
			// A valid search replaces all three conditions at once, so a field left empty clears
			// any earlier value for it. The search then restarts from page 1 on an empty list.
			queryExpCode = expCode;
			querySendTel = sendTel;
			queryTakeTel = takeTel;
			pageNum = 1;
			mAdapter.dataList.clear();
			mAdapter.notifyDataSetChanged();
			getData();
		}
		
		super.dealWith1(dialogBuilder);
	}
}
