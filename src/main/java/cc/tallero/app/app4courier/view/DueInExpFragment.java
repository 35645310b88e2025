/*
 * Shows a paged, pull-to-refresh list of "door_take" shipments for the logged-in courier, and lets
 * the courier confirm a pickup with an express code or reject it with a remark. getData sends a
 * CommonTask for pageNum, naming callback as the method for the reply. callback turns the returned
 * records into ToBeGetVO rows, appends them to MyAdapter and advances pageNum. A row's confirm
 * button stores currentIndex and opens a dialog whose buttons call feedbackExpCode or rejection.
 * Both of those read the row at currentIndex, and their callbacks dismiss the dialog and reload
 * from page 1. Scanned codes come back through onActivityResult into the dialog's code field.
 */
package cc.tallero.app.app4courier.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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
import android.widget.TextView;

import cc.tallero.app.app4courier.BaseFragment;
import cc.tallero.app.app4courier.R;
import cc.tallero.app.app4courier.Session;
import cc.tallero.app.app4courier.asynctask.CommonTask;
import cc.tallero.app.app4courier.util.ConfingInfo;
import cc.tallero.app.app4courier.vo.ToBeGetVO;
import cc.tallero.app.client.Response;

import com.google.zxing.CaptureActivity;
import com.lidynast.customdialog.dialog.CustomDialogBuilder;
import com.widget.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DueInExpFragment extends BaseFragment implements XListView.IXListViewListener,AdapterView.OnItemClickListener{
	private XListView listview;
	/**
	 * Next page to request. It starts at 1 and only moves forward in callback after a successful
	 * reply, so after page 1 loads it holds 2.
	 */
	private int pageNum = 1;
	/**
	 * Total page count from the last successful reply; it stays 0 until then.
	 */
	private int pages = 0;
	private MyAdapter mAdapter;
	/**
	 * Position of the row whose confirm button opened the dialog, and -1 before any press.
	 * feedbackExpCode and rejection index dataList with it.
	 */
	private int currentIndex = -1;
	private EditText scanCodeEt;
	/**
	 * Request code for the scan activity; onActivityResult only fills the code field when it sees
	 * this value.
	 */
	private final int GET_CODE2 = 22;
	private CustomDialogBuilder customDialogBuilder;
	private EditText remarkEt;
	
	@Override
	protected void onCreateView(Bundle savedInstanceState) {
		super.onCreateView(savedInstanceState);
		setContentView(R.layout.activity_refreshlist);
		initComponent();
		getData();
	}
	
	/**
	 * onLoad runs first, so both list spinners stop whether the reply succeeded or failed; result
	 * code "0" counts as success.
	 */
	public void callback(Response response) throws JSONException{
		onLoad();
		if(response!=null && response.getResultCode().equals("0") ){
			pageNum ++;
			pages = response.getInt("pages");
			JSONArray jsonArray = response.getJSONArray("records");
			// Example: pages is 3 and page 3 just loaded, so pageNum is 4 and load-more is
			// switched off, with true as the second flag only when that page came back empty.
			// After page 2, pageNum is 3, which is not above 3, so load-more stays on.
			if(pages<pageNum){
				listview.setPullLoadEnable(false, jsonArray.length()==0?true:false);
			}else{
				listview.setPullLoadEnable(true, false);
			}
			if(jsonArray.length()>0){
				List<ToBeGetVO> list = new ArrayList<ToBeGetVO>();
				for(int i=0;i<jsonArray.length();i++){
					JSONObject obj = jsonArray.getJSONObject(i);
					ToBeGetVO beGetVO = new ToBeGetVO();
					beGetVO.setId(checkHasAndReturn(obj, "express_id"));
					beGetVO.setAddress(checkHasAndReturn(obj, "send_addr_detail"));
					beGetVO.setLinkMan(checkHasAndReturn(obj, "sender_user_name"));
					beGetVO.setTelephone(checkHasAndReturn(obj, "sender_user_phone"));
					beGetVO.setTime(checkHasAndReturn(obj, "sender_op_time"));
					beGetVO.setPoint(checkHasAndReturn(obj, "sent_domain_name"));
					beGetVO.setSendAddress(checkHasAndReturn(obj, "sender_user_full_addr"));
					beGetVO.setReceiverAddress(checkHasAndReturn(obj, "receiver_user_full_addr"));
					beGetVO.setRemark(checkHasAndReturn(obj, "sent_remark"));
					list.add(beGetVO);
				}
				mAdapter.addDataList(list);
			}else if(pageNum==2){
				// An empty first page (pageNum has moved on to 2) clears the adapter; an empty later
				// page keeps the rows of the pages before it.
				mAdapter.dataList.clear();
				mAdapter.notifyDataSetChanged();
			} 
		}else{
			showShortToast("系统繁忙,请稍候再试。");
		}
	}
	
	/**
	 * Gives the field as a string, or "" when the key is missing or getString throws, so each
	 * ToBeGetVO field is filled even for partial records.
	 */
	private String checkHasAndReturn(JSONObject obj,String name){
		try {
			if(obj.has(name)){
				return obj.getString(name);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}
	
	/**
	 * pageNum is read here but only changed in callback, so a failed request asks for the same
	 * page again on the next refresh or load-more.
	 */
	private void getData(){
		Map<String,String> paramsMap = new HashMap<String, String>();
		paramsMap.put("user_id", Session.getSession().getCurrUserVO().getUserId());
		paramsMap.put("query_type", "door_take");
		paramsMap.put("page_size", String.valueOf(ConfingInfo.PAGE_SIZE));
		paramsMap.put("page_num", String.valueOf(this.pageNum));
		new CommonTask(getActivity(), this, "callback", "appCourierSendBizFacadeService.queryCourierSendFastgood", paramsMap).execute();
	}
	
	/**
	 * Load-more starts off and is only switched on once a reply reports further pages; the
	 * fragment receives the list's onRefresh and onLoadMore events.
	 */
	private void initComponent(){
		listview = (XListView) this.findViewById(R.id.list_view); 
		listview.setPullLoadEnable(false,false);
		listview.setPullRefreshEnable(true);
		mAdapter = new MyAdapter();
		listview.setAdapter(mAdapter);
		listview.setXListViewListener(this);
	}
	
	protected void onLoad() {
		listview.stopRefresh();
		listview.stopLoadMore();
		listview.setRefreshTime("刚刚");
	}

	/**
	 * Caches a row's child views in its tag, so recycled rows skip the findViewById lookups.
	 */
	private class ViewHolder{
		TextView textview1;
		TextView textview2;
		TextView textview3;
		TextView textview4;
		TextView textview5;
		TextView textview6;
		TextView textview7;
		TextView textview8;
		Button callPhoneBtn;
		Button confirmBtn;
	}
	class MyAdapter extends BaseAdapter{

		private String inflater = Context.LAYOUT_INFLATER_SERVICE;
		/**
		 * The fragment also clears and indexes this list directly, so positions in it are the
		 * positions used by currentIndex.
		 */
		private List<ToBeGetVO> dataList = new ArrayList<ToBeGetVO>();
		private LayoutInflater layoutinflater;  
		Typeface typeface = null;  //设置字体
		
		private MyAdapter() {
			layoutinflater = (LayoutInflater) getApplicationContext().getSystemService(inflater);  
		}
		
		public void setDataList(List<ToBeGetVO> dataList) {
			this.dataList = dataList;
			this.notifyDataSetChanged();
		}

		public void addDataList(List<ToBeGetVO> dataList) {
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
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// A new row is inflated only when there is no view to reuse; otherwise its holder
			// comes back from the tag.
			if(convertView==null){
				convertView = layoutinflater.inflate(R.layout.activity_due_in_item, null);
				viewHolder = new ViewHolder();
				viewHolder.textview1 = (TextView) convertView.findViewById(R.id.duein_exp_point_value);
				viewHolder.textview2 = (TextView) convertView.findViewById(R.id.duein_exp_address);
				viewHolder.textview3 = (TextView) convertView.findViewById(R.id.duein_exp_time);
				viewHolder.textview4 = (TextView) convertView.findViewById(R.id.duein_exp_user_name);
				viewHolder.textview5 = (TextView) convertView.findViewById(R.id.duein_exp_user_phone);
				viewHolder.textview6 = (TextView) convertView.findViewById(R.id.duein_exp_user_full_addr);
				viewHolder.textview7 = (TextView) convertView.findViewById(R.id.duein_exp_receiver_user_full_addr);
				viewHolder.textview8 = (TextView) convertView.findViewById(R.id.duein_exp_remark);
				viewHolder.callPhoneBtn = (Button) convertView.findViewById(R.id.duein_exp_call_phone_btn);
				viewHolder.confirmBtn = (Button) convertView.findViewById(R.id.duein_exp_confirm_btn);
				convertView.setTag(viewHolder);
			}else{
				viewHolder = (ViewHolder) convertView.getTag();
			}
			final ToBeGetVO toBeGetVO = dataList.get(position);
			viewHolder.textview1.setText(toBeGetVO.getPoint());
			viewHolder.textview2.setText(toBeGetVO.getAddress());
			viewHolder.textview3.setText(toBeGetVO.getTime());
			viewHolder.textview4.setText(toBeGetVO.getLinkMan());
			viewHolder.textview5.setText(toBeGetVO.getTelephone());
			viewHolder.textview6.setText(toBeGetVO.getSendAddress());
			viewHolder.textview7.setText(toBeGetVO.getReceiverAddress());
			viewHolder.textview8.setText(toBeGetVO.getRemark());
			// Listeners are set on every bind, so a recycled row's buttons act on the position it
			// now shows. ACTION_DIAL opens the dialer with the number filled in, without placing
			// the call.
			viewHolder.callPhoneBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+dataList.get(position).getTelephone()));
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
				}
			});
			viewHolder.confirmBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The dialog buttons get no position, so the row is recorded here before the
					// dialog opens.
					currentIndex = position;
					showCustomDialog(R.layout.dialog_double_edit_view);
				}
			});
			return convertView;
		}
	}
	
	/**
	 * 收件确认/拒收
	 * @param layoutId
	 */
	public void showCustomDialog(int layoutId){
		// A new builder replaces the previous one on every call. Button 1 rejects and needs a
		// remark; button 2 confirms and needs an express code.
		customDialogBuilder = new CustomDialogBuilder(this.getActivity(), R.style.dialog_untran, layoutId);
		customDialogBuilder.withButton1Text("拒收").withButton2Text("确定收件").setButton1Click(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(TextUtils.isEmpty(remarkEt.getText())){
					showShortToast("拒收请填写备注信息");
				}else{
					rejection(remarkEt.getText().toString());
				}
			}
		}).setButton2Click(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(TextUtils.isEmpty(scanCodeEt.getText())){
					showShortToast("请输入或扫描快递单号");
				}else{
					feedbackExpCode(scanCodeEt.getText().toString());
				}
			}
		});
		customDialogBuilder.show();
		
		// The dialog's views are looked up after show(). scanCodeEt and remarkEt are set here, so
		// the button handlers, which run later, read the current dialog's fields.
		Button scanBtn = (Button)customDialogBuilder.findViewById(R.id.scan$bt);
		scanBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
    			Intent intent = new Intent(getActivity(),CaptureActivity.class);
				intent.putExtra("title", "请扫描快递单号");
				// The scanner's result returns through onActivityResult with GET_CODE2.
				startActivityForResult(intent, GET_CODE2);
			}
		});
		scanCodeEt = (EditText)customDialogBuilder.findViewById(R.id.dialog_msg_et);
		remarkEt = (EditText)customDialogBuilder.findViewById(R.id.dialog_msg_remark_et);
	}
	/**
	 * Sends accepted=true with the entered code and an empty remark for the row at currentIndex.
	 */
	private void feedbackExpCode(String scanCode){
		ToBeGetVO beGetVO = this.mAdapter.dataList.get(this.currentIndex);
		Map<String,Object> paramsMap = new HashMap<String, Object>();
		paramsMap.put("user_id", Session.getSession().getCurrUserVO().getUserId());
		paramsMap.put("express_id", beGetVO.getId());
		paramsMap.put("accepted",  true);
		paramsMap.put("express_code",  scanCode);
		paramsMap.put("remark",  "");
		new CommonTask(getActivity(), this, "feedbackExpCodeCallBack", "appCourierSendBizFacadeService.collectFetchConfirm", paramsMap,null).execute();
	}
	public void feedbackExpCodeCallBack(Response result){
		// The dialog closes whatever the outcome. Only on result code "0" does onRefresh reload
		// the list from page 1.
		customDialogBuilder.dismiss();
		if(result!=null && result.getResultCode().equals("0") ){
			showShortToast("快件已确认揽收。");
			this.onRefresh();
		}
	}
	public void rejectionCallBack(Response result){
		customDialogBuilder.dismiss();
		if(result!=null && result.getResultCode().equals("0") ){
			showShortToast("拒收信息已录入.");
			this.onRefresh();
		}
	}
	/**
	 * 拒收
	 * @param remark
	 */
	private void rejection(String remark){
		// Same service and fields as feedbackExpCode, but with accepted=false, an empty code and
		// the remark; the reply goes to rejectionCallBack.
		ToBeGetVO beGetVO = this.mAdapter.dataList.get(this.currentIndex);
		Map<String,Object> paramsMap = new HashMap<String, Object>();
		paramsMap.put("user_id", Session.getSession().getCurrUserVO().getUserId());
		paramsMap.put("express_id", beGetVO.getId());
		paramsMap.put("accepted",  false);
		paramsMap.put("express_code",  "");
		paramsMap.put("remark",  remark);
		new CommonTask(getActivity(), this, "rejectionCallBack", "appCourierSendBizFacadeService.collectFetchConfirm", paramsMap,null).execute();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
	}

	@Override
	public void onRefresh() {
		// Resetting pageNum and clearing the rows before fetching means the reply to page 1
		// replaces the whole list instead of adding to it.
		pageNum=1;
		mAdapter.dataList.clear();
		mAdapter.notifyDataSetChanged();
		getData();
	}

	@Override
	public void onLoadMore() {
		// Fetches only while the next page is within the total. Example: pages 2 and pageNum 3
		// just stops the spinner. Before any reply, pages 0 and pageNum 1 also only stops it.
		if(pages >= pageNum){
			getData();
		}else{
			onLoad();
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled scan leaves the code field unchanged.
		if (resultCode == Activity.RESULT_OK) {
			// On RESULT_OK the scanner's intent is read for a "result" extra; an empty one shows a
			// retry toast and leaves the field as it was.
			String result = data.getExtras().getString("result");
			if (TextUtils.isEmpty(result)) {
				showShortToast(R.string.scan_retry);
				return;
			} 
			if(requestCode == GET_CODE2){
				scanCodeEt.setText(result);
			}
		}
	}
}
