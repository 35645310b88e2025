/*
 * Shows the door-pickup shipments waiting for the signed-in courier as a list loaded from the
 * server page by page, with pull-to-refresh and load-more. Each row can dial the sender or open a
 * dialog in which the courier either accepts the pickup (with a scanned or typed shipment code,
 * freight, weight and support value) or rejects it (with a remark). Server calls go through
 * CommonTask, which is given the name of a public method here to call with the Response. State
 * shared across these steps includes pageNum and pages for paging, currentIndex for the chosen
 * row, and the dialog's input fields.
 */
package cc.tallero.app.app4courier.view;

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

import cc.tallero.app.app4courier.R;
import cc.tallero.app.app4courier.Session;
import cc.tallero.app.app4courier.asynctask.CommonTask;
import cc.tallero.app.app4courier.base.BaseActivity;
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

/***
 * 上门收件
 * 
 */
public class DueInExpActivity extends BaseActivity implements XListView.IXListViewListener,AdapterView.OnItemClickListener {
	private TextView titleTv;
	private XListView listview;
	private MyAdapter mAdapter;
	/**
	 * Next page to request: starts at 1, advanced only by a successful callback, and reset to 1 by
	 * onRefresh.
	 */
	private int pageNum = 1;
	/**
	 * Total page count from the last successful reply; it stays 0 until the first reply arrives.
	 */
	private int pages = 0;
	/**
	 * These dialog fields are re-bound each time showNextDialog runs and stay null until the first
	 * dialog opens.
	 */
	private EditText scanCodeEt;
	private EditText remarkEt;
	private EditText valueEt;
	private EditText zlEt;//重量
	private EditText supportEt;
	/**
	 * Request code for the scanner activity, matched again in onActivityResult.
	 */
	private final int GET_CODE2 = 22;
	/**
	 * Position in the adapter's dataList of the row whose confirm button was pressed; -1 until any
	 * row is chosen; read by feedbackExpCode and rejection.
	 */
	private int currentIndex = -1;
	/**
	 * Built anew by showNextDialog and dismissed by both confirm callbacks.
	 */
	private CustomDialogBuilder customDialogBuilder;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The first page is requested only after initComponent, because callback needs listview
		// and mAdapter.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tbar_refreshlist);
		initComponent();
		getData();
	}

	/**
	 * Example: with pages=3, the page-1 reply moves pageNum to 2 and 3<2 is false, so load-more
	 * stays on; the page-3 reply moves it to 4 and 3<4, so load-more is switched off.
	 */
	public void callback(Response response) throws JSONException {
		// Stops both spinners first, so they end whether the reply succeeds or not.
		onLoad();
		if (response != null && response.getResultCode().equals("0")) {
			// 分页使用
			pageNum++;
			pages = response.getInt("pages");
			JSONArray jsonArray = response.getJSONArray("records");
			if (pages < pageNum) {
				// The second flag is true only when the last page itself came back with no
				// records.
				listview.setPullLoadEnable(false, jsonArray.length() == 0);
			} else {
				listview.setPullLoadEnable(true, false);
			}
			// 有数据时更新数据
			if (jsonArray.length() > 0) {
				List<ToBeGetVO> list = new ArrayList<ToBeGetVO>();
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject obj = jsonArray.getJSONObject(i);
					ToBeGetVO beGetVO = new ToBeGetVO();
					// Every field goes through checkHasAndReturn, so a missing key becomes an
					// empty string instead of throwing.
					beGetVO.setId(this.checkHasAndReturn(obj, "express_id"));
					beGetVO.setAddress(this.checkHasAndReturn(obj, "send_addr_detail"));
					beGetVO.setLinkMan(this.checkHasAndReturn(obj, "sender_user_name"));
					beGetVO.setTelephone(this.checkHasAndReturn(obj, "sender_user_phone"));
					beGetVO.setTime(this.checkHasAndReturn(obj, "sender_op_time"));
					beGetVO.setPoint(this.checkHasAndReturn(obj, "sent_domain_name"));
					beGetVO.setSendAddress(this.checkHasAndReturn(obj, "sender_user_full_addr"));
					beGetVO.setReceiverAddress(this.checkHasAndReturn(obj, "receiver_user_full_addr"));
					beGetVO.setRemark(this.checkHasAndReturn(obj, "sent_remark"));

					beGetVO.setReceiverUsername(this.checkHasAndReturn(obj, "receiver_user_name"));
					beGetVO.setReceiverTel(this.checkHasAndReturn(obj, "receiver_user_phone"));
					beGetVO.setIcName(this.checkHasAndReturn(obj, "ic_name"));
					list.add(beGetVO);
				}
				// Rows are appended, so pages build up in order; onRefresh clears the list before
				// page 1 is fetched again.
				mAdapter.addDataList(list);
				return;
			}
			// An empty first page (pageNum has moved on to 2) empties the list shown; an empty later
			// page keeps the rows of the pages before it.
			if (pageNum == 2) {
				mAdapter.dataList.clear();
				mAdapter.notifyDataSetChanged();
			}
		} else {
			// A null or non-"0" reply leaves pageNum unchanged, so the next load-more asks for the
			// same page.
			this.showShortToast("系统繁忙,请稍候再试。");
		}
	}
	/**
	 * Returns "" both when the key is absent and when getString throws.
	 */
	private String checkHasAndReturn(JSONObject obj,String name){
		try {
			if (obj.has(name)) {
				return obj.getString(name);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}
	private void getData() {
		// pageNum is read as it stands when the request is built; only callback advances it.
		Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("user_id", Session.getSession().getCurrUserVO().getUserId());
		paramsMap.put("query_type", "door_take");
		paramsMap.put("page_size", String.valueOf(ConfingInfo.PAGE_SIZE));
		paramsMap.put("page_num", String.valueOf(pageNum));
		// The reply is delivered to callback(Response), named here by string.
		new CommonTask(this, this, "callback", "appCourierSendBizFacadeService.queryCourierSendFastgood", paramsMap).execute();
	}

	private void initComponent() {
		titleTv = (TextView) this.findViewById(R.id.tbar_title_tv);
		titleTv.setText("上门收件");

		listview = (XListView) findViewById(R.id.list_view);
		// Load-more stays off until a reply says how many pages exist.
		listview.setPullLoadEnable(false, false);
		listview.setPullRefreshEnable(true);
		mAdapter = new MyAdapter();
		listview.setAdapter(mAdapter);
		listview.setXListViewListener(this);
	}

	/**
	 * Runs after every list reply, and from onLoadMore when there are no pages left.
	 */
	protected void onLoad() {
		listview.stopRefresh();
		listview.stopLoadMore();
		listview.setRefreshTime("刚刚");
	}

	/**
	 * Builds the accept request for the row at currentIndex; value can be an empty string because
	 * the dialog allows a blank freight.
	 */
	private void feedbackExpCode(String scanCode,String value,String zlText,String supportText) {
		ToBeGetVO beGetVO = mAdapter.dataList.get(currentIndex);
		Map<String, Object> paramsMap = new HashMap<String, Object>();
		paramsMap.put("user_id", Session.getSession().getCurrUserVO().getUserId());
		paramsMap.put("express_id", beGetVO.getId());
		paramsMap.put("accepted", true);
		paramsMap.put("express_code", scanCode);
		paramsMap.put("totals", value);
		paramsMap.put("remark", "");
		paramsMap.put("zlText", zlText);
		paramsMap.put("supportText", supportText);
		new CommonTask(this, this, "feedbackExpCodeCallBack", "appCourierSendBizFacadeService.collectFetchConfirm", paramsMap, null).execute();
	}

	/**
	 * The dialog closes whatever the outcome; only success shows a toast and reloads the list from
	 * page 1.
	 */
	public void feedbackExpCodeCallBack(Response response) {
		customDialogBuilder.dismiss();
		if (response != null && response.getResultCode().equals("0")) {
			this.showShortToast("快件已确认揽收。");
			this.onRefresh();
		}
	}

	/**
	 * Same handling as feedbackExpCodeCallBack, for the reject path.
	 */
	public void rejectionCallBack(Response response) {
		customDialogBuilder.dismiss();
		if (response != null && response.getResultCode().equals("0")) {
			this.showShortToast("拒收信息已录入.");
			this.onRefresh();
		}
	}

	/**
	 * Uses the same service as accepting, with accepted=false, an empty code, and no weight or
	 * support values.
	 */
	private void rejection(String remark) {
		ToBeGetVO beGetVO = mAdapter.dataList.get(currentIndex);
		Map<String, Object> paramsMap = new HashMap<String, Object>();
		paramsMap.put("user_id", Session.getSession().getCurrUserVO().getUserId());
		paramsMap.put("express_id", beGetVO.getId());
		paramsMap.put("accepted", false);
		paramsMap.put("express_code", "");
		paramsMap.put("remark", remark);
		new CommonTask(this, this, "rejectionCallBack", "appCourierSendBizFacadeService.collectFetchConfirm", paramsMap, null).execute();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 扫描二维码/条码回传
		super.onActivityResult(requestCode, resultCode, data);
		// Only a RESULT_OK reply is read; an empty scan shows a retry toast and leaves the field
		// as it was.
		if (resultCode == RESULT_OK) {
			Bundle dataBundle = data.getExtras();
			String scanResult = dataBundle.getString("result");
			if (TextUtils.isEmpty(scanResult)) {
				this.showShortToast(R.string.scan_retry);
				return;
			}

			// The scan goes into the code field of the dialog that is currently open.
			if (requestCode == GET_CODE2) {
				scanCodeEt.setText(scanResult);
				
			} 
		}
	}

	/**
	 * Each call builds a fresh dialog and points the EditText fields at its views, so the earlier
	 * dialog's input is not carried over.
	 */
	private void showNextDialog() {
		customDialogBuilder = new CustomDialogBuilder(this, R.style.dialog_untran, R.layout.dialog_double_edit_view);
		customDialogBuilder.withButton1Text("拒收").withButton2Text("确定收件").setButton1Click(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Rejecting needs a non-empty remark.
				if (TextUtils.isEmpty(remarkEt.getText())) {
					showShortToast("拒收请填写备注信息");
					return;
				}
				rejection(remarkEt.getText().toString());
			}
		}).setButton2Click(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Accepting needs a shipment code and a weight. Freight is optional but must parse
				// as a double if filled, so "12.5" passes and "12元" is refused. The support value
				// is not checked.
				if (TextUtils.isEmpty(scanCodeEt.getText())) {
					showShortToast("请输入或扫描快递单号");
					return;
				}
				String value = valueEt.getText().toString();
				if(TextUtils.isEmpty(value)){
				}else{
					try{
						Double.parseDouble(value);
					}catch(Exception e){
						showShortToast("支付总金额只能是数字类型");
						return;
					}
				}
				String zlText = zlEt.getText().toString();
				if(TextUtils.isEmpty(zlText)){
					showShortToast("请填写重量");
					return;
				}
				String supportText = supportEt.getText().toString();
				feedbackExpCode(scanCodeEt.getText().toString(),value,zlText,supportText);
			}
		});
		customDialogBuilder.show();

		// The scan button opens CaptureActivity; its result comes back through onActivityResult
		// with GET_CODE2.
		Button scanBt = (Button) customDialogBuilder.findViewById(R.id.scan$bt);
		scanBt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(DueInExpActivity.this, CaptureActivity.class);
				intent.putExtra("title", "请扫描快递单号");
				startActivityForResult(intent, GET_CODE2);
			}
		});

		// These lookups run after show() and target the dialog's own views.
		TextView msgTv = (TextView) customDialogBuilder.findViewById(R.id.dialog_msg_tv);
		msgTv.setText("请填写快件信息");
		scanCodeEt = (EditText) customDialogBuilder.findViewById(R.id.dialog_msg_et);
		remarkEt = (EditText) customDialogBuilder.findViewById(R.id.dialog_msg_remark_et);
		valueEt = (EditText) customDialogBuilder.findViewById(R.id.dialog_msg_value_et);
		valueEt.setHint("请填写运费(元)");

		zlEt = (EditText) customDialogBuilder.findViewById(R.id.dialog_zl_value_et);
		supportEt = (EditText) customDialogBuilder.findViewById(R.id.dialog_support_value_et);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	}

	@Override
	public void onRefresh() {
		// The list is emptied at once, so it stays blank until the page-1 reply arrives.
		pageNum = 1;
		mAdapter.dataList.clear();
		mAdapter.notifyDataSetChanged();
		getData();
	}

	@Override
	public void onLoadMore() {
		// pages < pageNum means every page has been fetched, e.g. pages=2 and pageNum=3; then only
		// the spinner is stopped.
		if (pages < pageNum) {
			this.onLoad();
		} else {
			getData();
		}
	}

	/**
	 * The activity reads and clears dataList directly, and calls notifyDataSetChanged after each
	 * clear.
	 */
	class MyAdapter extends BaseAdapter {
		private String inflater = Context.LAYOUT_INFLATER_SERVICE;
		private LayoutInflater layoutinflater;
		private List<ToBeGetVO> dataList = new ArrayList<ToBeGetVO>();
		Typeface typeface = null;

		/**
		 * Replaces the list reference rather than copying its entries.
		 */
		public void setDataList(List<ToBeGetVO> dataList) {
			this.dataList = dataList;
			notifyDataSetChanged();
		}

		public void addDataList(List<ToBeGetVO> dataList) {
			this.dataList.addAll(dataList);
			notifyDataSetChanged();
		}

		private MyAdapter() {
			layoutinflater = (LayoutInflater) DueInExpActivity.this.getApplicationContext().getSystemService(inflater);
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
			// A row's id is just its position.
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// Inflates a row only when there is no view to reuse; reused views bring their
			// ViewHolder through the tag.
			if (convertView == null) {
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

				viewHolder.textview9 = (TextView) convertView.findViewById(R.id.duein_exp_receiver_user_name);
				viewHolder.textview10 = (TextView) convertView.findViewById(R.id.duein_exp_receiver_user_telephone);
				viewHolder.textview11 = (TextView) convertView.findViewById(R.id.duein_exp_ic_name);

				viewHolder.callPhoneBtn = (Button) convertView.findViewById(R.id.duein_exp_call_phone_btn);
				viewHolder.confirmBtn = (Button) convertView.findViewById(R.id.duein_exp_confirm_btn);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			ToBeGetVO toBeGetVO = dataList.get(position);
			viewHolder.textview1.setText(toBeGetVO.getPoint());
			viewHolder.textview2.setText(toBeGetVO.getAddress());
			viewHolder.textview3.setText(toBeGetVO.getTime());
			viewHolder.textview4.setText(toBeGetVO.getLinkMan());
			viewHolder.textview5.setText(toBeGetVO.getTelephone());
			viewHolder.textview6.setText(toBeGetVO.getSendAddress());

			viewHolder.textview7.setText(toBeGetVO.getReceiverAddress());
			viewHolder.textview8.setText(toBeGetVO.getRemark());

			viewHolder.textview9.setText(toBeGetVO.getReceiverUsername());
			viewHolder.textview10.setText(toBeGetVO.getReceiverTel());
			viewHolder.textview11.setText(toBeGetVO.getIcName());

			// Listeners are set again on every bind, capturing this position, so a reused view
			// acts on the row it now shows.
			viewHolder.callPhoneBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Opens the dialer with the sender's phone number without placing the call;
					// NEW_TASK is set because the adapter starts it.
					Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + dataList.get(position).getTelephone()));
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
				}
			});
			viewHolder.confirmBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The position is saved before the dialog opens so that accept or reject
					// applies to this row.
					currentIndex = position;
					showNextDialog();
				}
			});
			return convertView;
		}
	}

	/**
	 * Caches one row's views; getView shows which ToBeGetVO field fills each numbered textview.
	 */
	private class ViewHolder {
		Button confirmBtn, callPhoneBtn;
		TextView textview1, textview2, textview3,textview4,textview5,textview6,textview7,textview8;
		TextView textview9,textview10,textview11;
	}
}
