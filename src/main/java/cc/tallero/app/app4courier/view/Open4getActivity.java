/*
 * Shows the current courier's self-sent parcels as a paged, pull-to-refresh list and runs the
 * box-opening and pickup flow for each row. getData requests one page through CommonTask, which
 * hands the reply to the method named "callback"; that method parses the rows, appends them and
 * advances pageNum. Tapping a row's open button stores its position in currentIndex and starts a
 * scan. The scan result opens the box, and a successful open shows a dialog where the courier
 * either accepts the parcel (tracking number, freight, weight, insurance fee) or rejects it with a
 * remark. Box-open, accept and reject requests all read the row at currentIndex, and a successful
 * accept or reject reloads the list from page one.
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

/**
 * Acts as its own XListView listener for pull-to-refresh and load-more, and as the target object
 * whose public callback methods CommonTask invokes by name.
 */
public class Open4getActivity extends BaseActivity implements XListView.IXListViewListener,
		AdapterView.OnItemClickListener {

	private XListView listview;
	private MyAdapter mAdapter;
	/**
	 * The next page to request; it starts at 1, is incremented after each successful reply and is
	 * reset to 1 by onRefresh.
	 */
	private int pageNum = 1;
	private CustomDialogBuilder customDialogBuilder;
	/**
	 * Total page count from the last successful reply; it stays 0 until a reply arrives.
	 */
	private int pages = 0;

	/**
	 * Runs when a page reply arrives, found by the name passed in getData. It stops the spinners
	 * first, so they end even when the request fails.
	 */
	public void callback(Response response) throws JSONException {
		onLoad();
		if (response != null && response.getResultCode().equals("0")) {
			pageNum++;
			pages = response.getInt("pages");
			JSONArray jsonArray = response.getJSONArray("records");
			// After a reply, pageNum has already moved past the page just loaded. For example,
			// with pages=3 and page 3 just loaded, pageNum is 4, 3 < 4 holds, and load-more is
			// turned off.
			if (pages < pageNum) {
				// The second flag is true only when that last reply carried no records.
				listview.setPullLoadEnable(false, jsonArray.length() == 0 ? true
						: false);
			} else {
				listview.setPullLoadEnable(true, false);
			}
			if (jsonArray.length() > 0) {
				List<ToBeGetVO> list = new ArrayList<ToBeGetVO>();
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject obj = jsonArray.getJSONObject(i);
					ToBeGetVO bGetVO = new ToBeGetVO();
					bGetVO.setId(checkHasAndReturn(obj, "express_id"));
					bGetVO.setAddress(checkHasAndReturn(obj, "send_addr_detail"));
					bGetVO.setLinkMan(checkHasAndReturn(obj, "sender_user_name"));
					bGetVO.setTelephone(checkHasAndReturn(obj, "sender_user_phone"));
					bGetVO.setTime(checkHasAndReturn(obj, "sender_op_time"));
					bGetVO.setPoint(checkHasAndReturn(obj, "sent_domain_name"));
					bGetVO.setSendAddress(checkHasAndReturn(obj, "sender_user_full_addr"));
					bGetVO.setReceiverAddress(checkHasAndReturn(obj, "receiver_user_full_addr"));
					bGetVO.setRemark(checkHasAndReturn(obj, "sent_remark"));
					bGetVO.setBoxInfo(checkHasAndReturn(obj, "express_location"));
					bGetVO.setIsArrayPay(checkHasAndReturn(obj, "is_arrive_pay"));
					bGetVO.setSupportValue(checkHasAndReturn(obj, "support_value"));
					bGetVO.setGoodValue(checkHasAndReturn(obj, "goods_value"));
					bGetVO.setIcName(checkHasAndReturn(obj, "ic_name"));
					list.add(bGetVO);
				}
				// Rows are appended rather than replaced, so page 2 adds to page 1; onRefresh
				// empties the list before a new first-page request.
				mAdapter.addDataList(list);
			} else if (pageNum == 2) {
				// Only an empty first page empties the list; an empty later page keeps the rows shown.
				mAdapter.dataList.clear();
				mAdapter.notifyDataSetChanged();
			}
		} else {
			showShortToast("系统繁忙,请稍候再试。");
		}
	}

	/**
	 * Returns "" when the key is absent or getString throws, so fields filled from a reply are
	 * never null.
	 */
	private String checkHasAndReturn(JSONObject obj, String key) {
		try {
			if (obj.has(key)) {
				return obj.getString(key);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";

	}

	private TextView titleTv;

	/**
	 * Sends the current pageNum together with the page size from ConfingInfo; the reply goes to
	 * callback.
	 */
	private void getData() {
		Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("user_id", Session.getSession().getCurrUserVO().getUserId());
		paramsMap.put("query_type", "self_sent");
		paramsMap.put("page_size", String.valueOf(ConfingInfo.PAGE_SIZE));
		paramsMap.put("page_num", String.valueOf(pageNum));
		new CommonTask(this, this, "callback",
				"appCourierSendBizFacadeService.queryCourierSendFastgood", paramsMap)
				.execute();
	}

	/**
	 * Holds the rows in dataList, which the activity also reads directly through currentIndex and
	 * clears in onRefresh.
	 */
	class MyAdapter extends BaseAdapter {
		private String inflater = Context.LAYOUT_INFLATER_SERVICE;
		private List<ToBeGetVO> dataList = new ArrayList<ToBeGetVO>();
		Typeface typeface = null;
		private LayoutInflater layoutinflater = (LayoutInflater) getApplicationContext()
				.getSystemService(inflater);

		private MyAdapter() {
		}

		/**
		 * Replaces the list reference instead of copying into it, so later appends change the list
		 * the caller passed in.
		 */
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
			// The row position doubles as the item id.
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			ViewHolder viewHolder = null;

			// A new row view is inflated only when no recycled view is offered; the holder is
			// stored in the view's tag so a reused view skips the findViewById calls.
			if (convertView == null) {
				convertView = layoutinflater.inflate(R.layout.activity_open4get_item, null);
				viewHolder = new ViewHolder();

				viewHolder.textview1 = (TextView) convertView.findViewById(R.id.open4get_point_value);
				viewHolder.textview2 = (TextView) convertView.findViewById(R.id.open4get_user_name);
				viewHolder.textview3 = (TextView) convertView.findViewById(R.id.open4get_user_phone);
				viewHolder.textview4 = (TextView) convertView.findViewById(R.id.open4get_user_full_addr);
				viewHolder.textview5 = (TextView) convertView.findViewById(R.id.open4get_receiver_user_full_addr);
				viewHolder.textview6= (TextView) convertView.findViewById(R.id.open4get_remark);
				viewHolder.textview7= (TextView) convertView.findViewById(R.id.open4get_is_array_pay);
				viewHolder.textview8= (TextView) convertView.findViewById(R.id.open4get_support_value);
				viewHolder.textview9= (TextView) convertView.findViewById(R.id.open4get_ic_name);
				viewHolder.timeTv = (TextView) convertView.findViewById(R.id.open4get_sender_op_time);
				viewHolder.openBtn = (Button) convertView.findViewById(R.id.open4get_open_btn);
				viewHolder.callBtn = (Button) convertView.findViewById(R.id.open4get_call_phone_btn);
				convertView.setTag(viewHolder);

			} else {
				viewHolder = (ViewHolder) convertView.getTag();

			}

			ToBeGetVO toBeGetVO = dataList.get(position);
			viewHolder.textview1.setText(toBeGetVO.getBoxInfo());
			viewHolder.textview2.setText(toBeGetVO.getLinkMan());
			viewHolder.textview3.setText(toBeGetVO.getTelephone());
			viewHolder.textview4.setText(toBeGetVO.getSendAddress());
			viewHolder.textview5.setText(toBeGetVO.getReceiverAddress());
			viewHolder.textview6.setText(toBeGetVO.getRemark());
			// A null or empty on-arrival-pay value shows a fixed default text, and an empty goods
			// value shows "0".
			if (toBeGetVO.getIsArrayPay() == null || toBeGetVO.getIsArrayPay().equals("")) {
				viewHolder.textview7.setText("否");
			} else {
				viewHolder.textview7.setText(toBeGetVO.getIsArrayPay());
			}
			if (toBeGetVO.getGoodValue() == null || toBeGetVO.getGoodValue().equals("")) {
				viewHolder.textview8.setText("0");
			}else {
				viewHolder.textview8.setText(toBeGetVO.getGoodValue());
			}
			viewHolder.textview9.setText(toBeGetVO.getIcName());
			viewHolder.timeTv.setText(toBeGetVO.getTime());
			// The listeners are set again on every bind so that a recycled view captures the
			// position it now shows.
			viewHolder.openBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					goScan(position);
				}

			});
			viewHolder.callBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// ACTION_DIAL opens the dialer with the number filled in; it does not place
					// the call. The phone number is read from dataList when the button is tapped.
					Intent intent = new Intent(Intent.ACTION_DIAL, Uri
							.parse("tel:" + dataList.get(position).getTelephone()));
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
				}

			});
			return convertView;
		}

	}

	private void initComponent() {
		titleTv = (TextView) findViewById(R.id.tbar_title_tv);
		titleTv.setText("自助寄件");

		listview = (XListView) findViewById(R.id.list_view);
		// Load-more stays off until the first reply decides whether more pages exist.
		listview.setPullLoadEnable(false, false);
		listview.setPullRefreshEnable(true);
		mAdapter = new MyAdapter();
		listview.setAdapter(mAdapter);
		listview.setXListViewListener(this);
	}

	/**
	 * Ends both the refresh and the load-more indicator; it is called on every page reply and when
	 * onLoadMore finds no page left.
	 */
	protected void onLoad() {
		listview.stopRefresh();
		listview.stopLoadMore();
		listview.setRefreshTime("刚刚");
	}

	/**
	 * Request codes that tell the two scans apart in onActivityResult: 11 is the box code from a
	 * row, 22 is the tracking number from the dialog.
	 */
	private final int GET_CODE = 11;
	private final int GET_CODE2 = 22;
	/**
	 * Stays -1 until an open button is tapped; openBox, showNextDialog, feedbackExpCode and
	 * rejection all index dataList with it.
	 */
	private int currentIndex = -1;
	private void goScan(int position) {
		this.currentIndex = position;
		Intent mIntent = new Intent(this, CaptureActivity.class);
		startActivityForResult(mIntent, GET_CODE);
	}

	/**
	 * Only a successful box open leads to the accept/reject dialog; a failed one leaves the screen
	 * unchanged.
	 */
	public void openBoxCallBack(Response response) {
		if (response != null && response.getResultCode().equals("0")) {
			showNextDialog();
		}
	}

	/**
	 * Sends accepted=true with the tracking number and the freight, weight and insurance texts
	 * exactly as typed, plus an empty remark.
	 */
	private void feedbackExpCode(String scan_code, String totals,String zlText , String supportText) {
		ToBeGetVO toBeGetVO = mAdapter.dataList.get(currentIndex);
		Map<String, Object> paramsMap = new HashMap<String, Object>();
		paramsMap.put("user_id", Session.getSession().getCurrUserVO().getUserId());
		paramsMap.put("express_id", toBeGetVO.getId());
		paramsMap.put("accepted", true);
		paramsMap.put("express_code", scan_code);
		paramsMap.put("totals", totals);//运费
		paramsMap.put("zlText", zlText);//重量
		paramsMap.put("supportText", supportText);//保价
		paramsMap.put("remark", "");//拒收备注
		new CommonTask(this, this, "feedbackExpCodeCallBack",
				"appCourierSendBizFacadeService.collectFetchConfirm", paramsMap, null).execute();
	}

	public void feedbackExpCodeCallBack(Response response) {
		// The dialog is dismissed before the result is checked, so it also closes when the request
		// fails.
		customDialogBuilder.dismiss();
		if (response != null && response.getResultCode().equals("0")) {
			showLongToast("快递单号已录入,请关好箱门,谢谢。");
			onRefresh();
		}
	}

	public void rejectionCallBack(Response response) {
		customDialogBuilder.dismiss();
		if (response != null && response.getResultCode().equals("0")) {
			showLongToast("拒收信息已录入,请关好箱门");
			onRefresh();
		}
	}
	/**
	 * Sends accepted=false with an empty tracking number and the courier's remark to the same
	 * service that handles acceptance.
	 */
	private void rejection(String remark) {
		ToBeGetVO toBeGetVO = mAdapter.dataList.get(currentIndex);
		Map<String, Object> paramsMap = new HashMap<String, Object>();
		paramsMap.put("user_id", Session.getSession().getCurrUserVO().getUserId());
		paramsMap.put("express_id", toBeGetVO.getId());
		paramsMap.put("accepted", false);
		paramsMap.put("express_code", "");//快递单号
		paramsMap.put("remark", remark);//拒收备注
		new CommonTask(this, this, "rejectionCallBack",
				"appCourierSendBizFacadeService.collectFetchConfirm", paramsMap, null).execute();
	}

	private EditText scanCodeEt;
 	private EditText remarkEt;
	private EditText valueEt;
	private EditText zlEt;
	private EditText supportEt;
	/**
	 * Builds the dialog for the row at currentIndex. The EditText fields are looked up after
	 * show(), and the button listeners read them only when tapped.
	 */
	private void showNextDialog() {
		final ToBeGetVO toBeGetVO = mAdapter.dataList.get(currentIndex);
		customDialogBuilder = new CustomDialogBuilder(this, 
					R.style.dialog_untran, R.layout.dialog_double_edit_view);
		customDialogBuilder.withButton1Text("拒收").withButton2Text("确定收件")
				.setButton1Click(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// A rejection is sent only when the remark field has text.
						if (TextUtils.isEmpty(remarkEt.getText())) {
							showShortToast("拒收请填写备注信息");
						}else {
							rejection(remarkEt.getText().toString());
						}
					}
				})
				.setButton2Click(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						String totals = valueEt.getText().toString();
						// Freight may be left empty (a make-up entry completes it), but the tracking
						// number is needed either way.
						if (TextUtils.isEmpty(totals)) {
							if(TextUtils.isEmpty(scanCodeEt.getText())){
								showShortToast("请输入或扫描快递单号");
								return ;
							}
						}else {
							// Parsing only checks that freight is numeric; the original text is
							// what gets sent. For example, "12.5" passes and "12a" shows the error
							// toast.
							try{
								double dbt = Double.parseDouble(totals);
							}catch (Exception e){
								showShortToast("运费只能是数字类型");
								return ;
							}
							if(TextUtils.isEmpty(scanCodeEt.getText())){
								showShortToast("请输入或扫描快递单号");
								return ;
							}
						}
						String zlText = zlEt.getText().toString();
						String supportText = supportEt.getText().toString();
						// insured goods that are not paid on arrival need an insurance fee
						if(toBeGetVO.getIsArrayPay() ==null 
								|| !(toBeGetVO.getIsArrayPay().equals("是")
								||toBeGetVO.getIsArrayPay().equals("Y"))){
							if(toBeGetVO.getGoodValue()!=null 
								&&!toBeGetVO.getGoodValue().equals("")){
								// The fee is required only while the field is visible, and it is
								// hidden when the goods value is not positive. For example, with
								// on-arrival pay "N", goods value "500" and an empty fee, the
								// toast is shown and nothing is sent; with "Y" the check is
								// skipped.
								if(supportEt.getVisibility() == View.VISIBLE 
										&& TextUtils.isEmpty(supportText)){
									showShortToast("客户要求保价,请填写保价费用");
									return ;
								}
							}
						}
 						
						feedbackExpCode(scanCodeEt.getText().toString(),totals,zlText,supportText);
					}
				});
		customDialogBuilder.show();
		// This scan uses GET_CODE2, so its result fills the tracking-number field instead of
		// opening a box.
		final Button scanBtn = (Button) customDialogBuilder.findViewById(R.id.scan$bt);
		scanBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent mIntent = new Intent(Open4getActivity.this, CaptureActivity.class);
				mIntent.putExtra("title", "请扫描快递单号");
				startActivityForResult(mIntent, GET_CODE2);
			}
		});
 		TextView phoneTV = (TextView) customDialogBuilder.findViewById(R.id.dialog_msg_tv);
 		phoneTV.setText("格口信息:"+toBeGetVO.getBoxInfo()+".请填写快件信息");
 		scanCodeEt = (EditText) customDialogBuilder.findViewById(R.id.dialog_msg_et);
 		remarkEt = (EditText) customDialogBuilder.findViewById(R.id.dialog_msg_remark_et);
 		valueEt = (EditText) customDialogBuilder.findViewById(R.id.dialog_msg_value_et);
 		zlEt = (EditText) customDialogBuilder.findViewById(R.id.dialog_zl_value_et);
 		supportEt = (EditText) customDialogBuilder.findViewById(R.id.dialog_support_value_et);
 		// A goods value that parses positive puts the amount in the hint, for example "500"
 		// becomes 500.0. A zero, negative or empty value hides the field. A non-numeric value
 		// throws, is caught, and leaves the field visible.
 		try{
 			if(toBeGetVO.getGoodValue()!=null&&!toBeGetVO.getGoodValue().equals("")) {
				double dbt = Double.parseDouble(toBeGetVO.getGoodValue());
				if(dbt>0){
					supportEt.setHint("客户保价"+dbt+"元"+",请填写保价费用");
				}else {
					supportEt.setText("");
					supportEt.setVisibility(View.GONE);
				}
			}else {
				supportEt.setText("");
				supportEt.setVisibility(View.GONE);
			}
 		}catch(Exception  e){
 			e.printStackTrace();
 		}
	}

	/**
	 * Sends the scanned box code with the selected row's id; the reply goes to openBoxCallBack.
	 */
	private void openBox(String scanCode) {
		Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("user_id", Session.getSession().getCurrUserVO().getUserId());
		ToBeGetVO toBeGetVO = mAdapter.dataList.get(currentIndex);
		paramsMap.put("express_id", toBeGetVO.getId());
		paramsMap.put("scan_code", scanCode);
		new CommonTask(this, this, "openBoxCallBack",
				"appCourierSendBizFacadeService.collectOpenBox", paramsMap).execute();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
 		setContentView(R.layout.activity_tbar_refreshlist);
		initComponent();
		// The first page is requested as soon as the list is set up.
		getData();
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled or failed scan is ignored; a successful one is expected to carry a "result"
		// extra.
		if (resultCode == RESULT_OK) {
			String scanResult = data.getExtras().getString("result");
			if (TextUtils.isEmpty(scanResult)) {
				showShortToast(R.string.scan_retry);
			} else {
				if (requestCode == GET_CODE) {
					// keep only the last 32 characters of the scanned box code
					if (scanResult.length() > 32) {
						// Longer codes are cut from the front. For example, a 40-character code
						// becomes substring(8, 40).
						scanResult = scanResult
								.substring(scanResult.length() - 32, scanResult.length());
					}
					openBox(scanResult);
				}else if(requestCode == GET_CODE2 ){
					scanCodeEt.setText(scanResult);
					
				}
 				
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	}

	@Override
	public void onRefresh() {
		// Starts again from page 1 and clears the rows first, so the reply's append begins with an
		// empty list. An empty first-page reply then sees pageNum 2 and clears the list.
		pageNum = 1;
		mAdapter.dataList.clear();
		mAdapter.notifyDataSetChanged();
		getData();
	}

	public void getExpCallBack(Response response) {
		if (response != null && response.getResultCode().equals("0")) {
			showLongToast("抢件成功,请及时到相应网点取件");
			onRefresh();
		}
	}

	/**
	 * Sends a grab request for one parcel; a successful reply shows a toast and reloads the list.
	 */
	private void getExp(ToBeGetVO toBeGetVO) {
		Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("user_id", Session.getSession().getCurrUserVO().getUserId());
		paramsMap.put("express_id", toBeGetVO.getId());
		new CommonTask(this, this, "getExpCallBack",
				"appCourierSendBizFacadeService.grabFastGood", paramsMap).execute();
	}

	/**
	 * Caches a row's views so a recycled row can be filled without new lookups.
	 */
	private class ViewHolder {
		TextView textview1;
		TextView textview2;
		TextView textview3;
		TextView textview4;
		TextView textview5;
		TextView textview6;
		TextView textview7;
		TextView textview8;
		TextView textview9;
		TextView timeTv;
		Button openBtn;
		Button callBtn;
	}

	@Override
	public void onLoadMore() {
		// When pageNum has passed pages, everything is loaded, so only the spinner is stopped. For
		// example, pages=2 and pageNum=3 means no new request is sent.
		if (pages < pageNum) {
			onLoad();
		} else {
			getData();
		}
	}
}
