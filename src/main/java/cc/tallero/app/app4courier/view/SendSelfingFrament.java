/*
 * Shows the current courier's self-sent pickup orders as a paged, pull-to-refresh list and drives
 * the pickup of each order. Every server call goes through CommonTask, and its reply arrives in
 * the callback method of this fragment named in the call. pageNum and pages track paging, and both
 * reloads and load-more requests go through getData. Picking up an order runs in this order:
 * goScan stores the row in currentIndex, the scanner reply reaches openBox, and a successful open
 * shows showNextDialog. From the dialog the courier either confirms (feedbackExpCode) or rejects
 * (rejection), and each successful action ends in onRefresh.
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
import android.widget.ImageView;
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

public class SendSelfingFrament extends BaseFragment implements XListView.IXListViewListener, AdapterView.OnItemClickListener {
	private XListView listview;
	private MyAdapter mAdapter;
	private EditText scanCodeEt, remarkEt, valueEt, zlEt, supportEt;
	private TextView titleTv;
	private CustomDialogBuilder customDialogBuilder;
	/**
	 * Next page to request. It starts at 1 and callback raises it after each successful reply, so
	 * after page 1 arrives it holds 2.
	 */
	private int pageNum = 1;
	/**
	 * Total page count reported by the last successful reply; it stays 0 until the first one
	 * arrives.
	 */
	private int pages = 0;
	/**
	 * Position in mAdapter.dataList of the row being picked up. It is -1 until goScan sets it, and
	 * openBox, showNextDialog, feedbackExpCode and rejection all index dataList with it.
	 */
	private int currentIndex = -1;

	@Override
	protected void onCreateView(Bundle savedInstanceState) {
		super.onCreateView(savedInstanceState);
		setContentView(R.layout.activity_refreshlist);
		initComponent();

		// The first load runs after initComponent because callback uses both listview and
		// mAdapter.
		getData();
	}

	/**
	 * Receives the reply to getData; CommonTask is handed the name "callback", so the name and
	 * public signature must stay as they are. The refresh and load-more indicators are stopped
	 * before the result is checked, so they also stop on failure.
	 */
	public void callback(Response response) throws JSONException {
		onLoad();
		if (response != null && response.getResultCode().equals("0")) {
			// The increment comes before the pages check, so the check asks whether the next page
			// would exceed the total.
			pageNum++;
			pages = response.getInt("pages");

			JSONArray jsonArray = response.getJSONArray("records");
			// For example, with pages = 3, loading page 3 makes pageNum 4; since 3 < 4 load-more
			// is turned off, and the second flag is true only if that page held no records.
			if (pages < pageNum) {
				listview.setPullLoadEnable(false, jsonArray.length() == 0 ? true : false);
			} else {
				listview.setPullLoadEnable(true, false);
			}
			// Each record is copied field by field, and any missing key becomes "" through
			// checkHasAndReturn. pageNum equals 2 below exactly when the reply was for page 1.
			if (jsonArray.length() > 0) {
				List<ToBeGetVO> list = new ArrayList<ToBeGetVO>();
				for (int i = 0; i < jsonArray.length(); i++) {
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
					beGetVO.setBoxInfo(checkHasAndReturn(obj, "express_location"));

					beGetVO.setIsArrayPay(checkHasAndReturn(obj, "is_arrive_pay"));
					beGetVO.setSupportValue(checkHasAndReturn(obj, "support_value"));
					beGetVO.setGoodValue(checkHasAndReturn(obj, "goods_value"));
					beGetVO.setIcName(checkHasAndReturn(obj, "ic_name"));
					
					beGetVO.setStatus(checkHasAndReturn(obj, "status"));
					beGetVO.setStatusName(checkHasAndReturn(obj, "status_name"));

					list.add(beGetVO);
				}
				// Rows are appended, so a reload from page 1 depends on onRefresh clearing the
				// list first.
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
	 * Returns the field as a string, or "" when the key is absent or reading it throws, so the VO
	 * setters above receive "" rather than an exception.
	 */
	private String checkHasAndReturn(JSONObject obj, String name) {
		try {
			if (obj.has(name)) {
				return obj.getString(name);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";

	}

	/**
	 * Requests the page held in pageNum with ConfingInfo.PAGE_SIZE rows; the reply is handled in
	 * callback.
	 */
	private void getData() {
		Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("user_id", Session.getSession().getCurrUserVO().getUserId());
		paramsMap.put("query_type", "self_sent");
		paramsMap.put("page_size", String.valueOf(ConfingInfo.PAGE_SIZE));
		paramsMap.put("page_num", String.valueOf(pageNum));

		// The third argument names the method of this fragment that handles the reply, so it has
		// to match callback exactly.
		new CommonTask(getActivity(), this, "callback", "appCourierSendBizFacadeService.queryCourierSendFastgood", paramsMap).execute();
	}

	private void initComponent() {
		listview = (XListView) findViewById(R.id.list_view);
		// Load-more stays off until the first reply shows whether more pages exist.
		listview.setPullLoadEnable(false, false);
		listview.setPullRefreshEnable(true);
		mAdapter = new MyAdapter();
		listview.setAdapter(mAdapter);
		listview.setXListViewListener(this);
	}

	/**
	 * Ends both pull indicators. It runs at the start of every callback, and from onLoadMore when
	 * no page is left.
	 */
	protected void onLoad() {
		listview.stopRefresh();
		listview.stopLoadMore();
		listview.setRefreshTime("刚刚");
	}

	/**
	 * The row index is stored before the scanner starts because the scan result comes back later,
	 * in onActivityResult under GET_CODE, with no row attached.
	 */
	private void goScan(int index) {
		currentIndex = index;
		Intent intent = new Intent(getActivity(), CaptureActivity.class);
		startActivityForResult(intent, GET_CODE);
	}

	/**
	 * The input dialog opens only on success; a failed open changes nothing on screen.
	 */
	public void openBoxCallBack(Response response) {
		if (response != null && response.getResultCode().equals("0")) {
			showNextDialog();
		}
	}

	/**
	 * Sends the scanned box code together with the express id of the row at currentIndex.
	 */
	private void openBox(String scanCode) {
		Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("user_id", Session.getSession().getCurrUserVO().getUserId());
		paramsMap.put("express_id", mAdapter.dataList.get(currentIndex).getId());
		paramsMap.put("scan_code", scanCode);
		new CommonTask(getActivity(), this, "openBoxCallBack", "appCourierSendBizFacadeService.collectOpenBox", paramsMap).execute();

	}

	/**
	 * Confirms the pickup with accepted = true, the tracking number and the entered freight, zlEt
	 * and support texts, and an empty remark. The reply is handled in feedbackExpCodeCallBack.
	 */
	private void feedbackExpCode(String scanCode, String value, String zlText, String supportText) {
		ToBeGetVO beGetVO = mAdapter.dataList.get(currentIndex);
		Map<String, Object> paramsMap = new HashMap<String, Object>();
		paramsMap.put("user_id", Session.getSession().getCurrUserVO().getUserId());
		paramsMap.put("express_id", beGetVO.getId());
		paramsMap.put("accepted", true);
		paramsMap.put("express_code", scanCode);
		paramsMap.put("totals", value);
		paramsMap.put("zlText", zlText);
		paramsMap.put("supportText", supportText);
		paramsMap.put("remark", "");

		new CommonTask(getActivity(), this, "feedbackExpCodeCallBack", "appCourierSendBizFacadeService.collectFetchConfirm", paramsMap, null).execute();

	}

	/**
	 * The dialog is dismissed only on success, so after a failure the entered values stay on
	 * screen for another try.
	 */
	public void feedbackExpCodeCallBack(Response response) {
		if (response != null && response.getResultCode().equals("0")) {
			customDialogBuilder.dismiss();
			showShortToast("快递单号已录入,请关好箱门,谢谢。");
			onRefresh();
		}
	}

	/**
	 * Unlike the confirm path, this closes the dialog whatever the outcome and refreshes only on
	 * success.
	 */
	public void rejectionCallBack(Response response) {
		customDialogBuilder.dismiss();
		if (response != null && response.getResultCode().equals("0")) {
			showShortToast("拒收信息已录入,请把物品返回箱内并关好箱门,谢谢");
			onRefresh();
		}
	}

	public void cancelCallBack(Response response) {
		if (response != null && response.getResultCode().equals("0")) {
			showShortToast("已取消.");
			onRefresh();
		}
	}

	/**
	 * Sends only the express id; it is reached from a row whose status is send_cancel.
	 */
	private void cancel(ToBeGetVO vo) {
		Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("express_id", vo.getId());

		new CommonTask(getActivity(), this, "cancelCallBack", "appCourierSendBizFacadeService.cancelConfirm", paramsMap).execute();

	}

	/**
	 * Uses the same service as feedbackExpCode but with accepted = false, an empty express_code
	 * and the courier's remark.
	 */
	private void rejection(String remark) {
		ToBeGetVO beGetVO = mAdapter.dataList.get(currentIndex);
		Map<String, Object> paramsMap = new HashMap<String, Object>();
		paramsMap.put("user_id", Session.getSession().getCurrUserVO().getUserId());
		paramsMap.put("express_id", beGetVO.getId());
		paramsMap.put("accepted", false);
		paramsMap.put("express_code", "");
		paramsMap.put("remark", remark);

		new CommonTask(getActivity(), this, "rejectionCallBack", "appCourierSendBizFacadeService.collectFetchConfirm", paramsMap, null).execute();
	}

	/**
	 * A new dialog is built on every call, and the EditText fields are reassigned from it below.
	 * So scanCodeEt and the other fields always point at the latest dialog, and GET_CODE2 results
	 * need this method to have run first.
	 */
	private void showNextDialog() {
		final ToBeGetVO beGetVO = mAdapter.dataList.get(currentIndex);
		customDialogBuilder = new CustomDialogBuilder(getActivity(), R.style.dialog_untran, R.layout.dialog_double_edit_view);
		// Rejecting requires a non-empty remark; otherwise only a toast is shown and nothing is
		// sent.
		customDialogBuilder.withButton1Text("拒收").withButton2Text("确定收件").setButton1Click(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (TextUtils.isEmpty(remarkEt.getText())) {
					showShortToast("拒收请填写备注信息");
				} else {
					rejection(remarkEt.getText().toString());
				}
			}
		}).setButton2Click(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String value = valueEt.getText().toString();
				// Freight is optional. When it is given it must parse as a number. A tracking
				// number is required either way.
				if (!TextUtils.isEmpty(value)) {
					try {
						Double.parseDouble(value);
					} catch (Exception e) {
						showShortToast("运费只能是数字类型");
						return;
					}
					if (TextUtils.isEmpty(scanCodeEt.getText())) {
						showShortToast("请输入或扫描快递单号");
						return;
					}
				}else{
					if (TextUtils.isEmpty(scanCodeEt.getText())) {
						showShortToast("请输入或扫描快递单号");
						return;
					}
				}
				String zlText = zlEt.getText().toString();
				if(TextUtils.isEmpty(zlText)){
					
				}
				String supportText = supportEt.getText().toString();
				
				// Submission is allowed when the order is pay-on-arrival ("是" or "Y"), has no
				// goods value, or has the support field hidden or filled in. For example,
				// goods_value "500", not pay-on-arrival and an empty visible support field is
				// blocked with a toast.
				if ((beGetVO.getIsArrayPay() != null && (beGetVO.getIsArrayPay().equals("是") || beGetVO.getIsArrayPay().equals("Y"))) || 
						(beGetVO.getGoodValue() == null || beGetVO.getGoodValue().equals("")) ||
						(supportEt.getVisibility() != View.VISIBLE || !TextUtils.isEmpty(supportText))) {
					feedbackExpCode(scanCodeEt.getText().toString(), value, zlText, supportText);
					
				} else {
					showShortToast("客户要求保价,请填写保价费用");
				}

			}
		});
		customDialogBuilder.show();
		Button scanBt = (Button) customDialogBuilder.findViewById(R.id.scan$bt);
		scanBt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), CaptureActivity.class);
				intent.putExtra("title", "请扫描快递单号");
				startActivityForResult(intent, GET_CODE2);
			}
		});

		TextView messageTv = (TextView) customDialogBuilder.findViewById(R.id.dialog_msg_tv);
		messageTv.setText("格口信息:" + beGetVO.getBoxInfo() + ".请填写快件信息");

		scanCodeEt = (EditText) customDialogBuilder.findViewById(R.id.dialog_msg_et);
		remarkEt = (EditText) customDialogBuilder.findViewById(R.id.dialog_msg_remark_et);
		valueEt = (EditText) customDialogBuilder.findViewById(R.id.dialog_msg_value_et);
		zlEt = (EditText) customDialogBuilder.findViewById(R.id.dialog_zl_value_et);
		supportEt = (EditText) customDialogBuilder.findViewById(R.id.dialog_support_value_et);
		// A positive goods value keeps the support field and shows the amount in its hint, while
		// "0" or "" hides it so the check above passes. A non-numeric value throws here, leaving
		// the field visible with its layout hint.
		try {
			if (beGetVO.getGoodValue() != null && !beGetVO.getGoodValue().equals("")) {
				double supportValue = Double.parseDouble(beGetVO.getGoodValue());
				if (supportValue > 0) {
					supportEt.setHint("客户保价" + supportValue + "元,请填写保价费用");
				} else {
					supportEt.setText("");
					supportEt.setVisibility(View.GONE);
				}
			} else {
				supportEt.setText("");
				supportEt.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Request codes for the two scanner uses: GET_CODE opens a box for the row, GET_CODE2 fills
	 * the tracking-number field of the open dialog.
	 */
	private final int GET_CODE = 11, GET_CODE2 = 22;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			// On RESULT_OK the scanner is expected to return a "result" extra; an empty value only
			// asks the courier to scan again.
			String result = data.getExtras().getString("result");
			if (TextUtils.isEmpty(result)) {
				showShortToast(R.string.scan_retry);
			} else {
				if (requestCode == GET_CODE) {
					//只取后32位
					if(result.length() > 32){
						// For example, a 40-character result keeps characters 8 through 39.
						result = result.substring(result.length()-32, result.length());
					}
					openBox(result);
				} else if (requestCode == GET_CODE2) {
					scanCodeEt.setText(result);
				}
			}
		}

	}

	/**
	 * Holds the rows shown in the list. The fragment reads and clears dataList directly, so every
	 * change here or there must be followed by notifyDataSetChanged.
	 */
	class MyAdapter extends BaseAdapter {
		private LayoutInflater layoutinflater;// 动态布局映射
		private String inflater = Context.LAYOUT_INFLATER_SERVICE;
		private List<ToBeGetVO> dataList = new ArrayList<ToBeGetVO>();
		Typeface typeface = null;

		{
			// The instance initializer gets the inflater once, when the adapter is created in
			// initComponent.
			layoutinflater = (LayoutInflater) getApplicationContext().getSystemService(inflater);
		}

		/**
		 * Replaces the list reference itself, whereas addDataList appends to the current list.
		 */
		public void setDataList(List<ToBeGetVO> dataList) {
			this.dataList = dataList;
			notifyDataSetChanged();
		}

		public void addDataList(List<ToBeGetVO> dataList) {
			this.dataList.addAll(dataList);
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return dataList.size();// 返回数组的长度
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
			ViewHolder viewHolder = null;

			if (convertView == null) {
				convertView = layoutinflater.inflate(R.layout.activity_open4get_item, null);
				viewHolder = new ViewHolder();
				viewHolder.textview1 = (TextView) convertView.findViewById(R.id.open4get_point_value);
				viewHolder.textview2 = (TextView) convertView.findViewById(R.id.open4get_user_name);
				viewHolder.textview3 = (TextView) convertView.findViewById(R.id.open4get_user_phone);
				viewHolder.textview4 = (TextView) convertView.findViewById(R.id.open4get_user_full_addr);
				viewHolder.textview5 = (TextView) convertView.findViewById(R.id.open4get_receiver_user_full_addr);
				viewHolder.textview6 = (TextView) convertView.findViewById(R.id.open4get_remark);
				viewHolder.textview7 = (TextView) convertView.findViewById(R.id.open4get_is_array_pay);
				viewHolder.textview8 = (TextView) convertView.findViewById(R.id.open4get_support_value);
				viewHolder.textview9 = (TextView) convertView.findViewById(R.id.open4get_ic_name);
				viewHolder.timeTv = (TextView) convertView.findViewById(R.id.open4get_sender_op_time);
				viewHolder.openBtn = (Button) convertView.findViewById(R.id.open4get_open_btn);
				viewHolder.callBtn = (Button) convertView.findViewById(R.id.open4get_call_phone_btn);
				viewHolder.imageView = (ImageView) convertView.findViewById(R.id.tobe_get_img_iscancel);

				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			final ToBeGetVO toBeGetVO = dataList.get(position);

			viewHolder.textview1.setText(toBeGetVO.getBoxInfo());
			viewHolder.textview2.setText(toBeGetVO.getLinkMan());
			viewHolder.textview3.setText(toBeGetVO.getTelephone());
			viewHolder.textview4.setText(toBeGetVO.getSendAddress());
			viewHolder.textview5.setText(toBeGetVO.getReceiverAddress());
			viewHolder.textview6.setText(toBeGetVO.getRemark());
			// Both cancel statuses show the cancel image and the "确认" button, but
			// send_to_be_cancel hides the button. Every other status shows the open-box button.
			if (toBeGetVO.getStatus() != null && (toBeGetVO.getStatus().equals("send_cancel") || toBeGetVO.getStatus().equals("send_to_be_cancel"))) {
				viewHolder.imageView.setVisibility(View.VISIBLE);
				viewHolder.openBtn.setText("确认");

				if (toBeGetVO.getStatus().equals("send_to_be_cancel")) {
					viewHolder.openBtn.setVisibility(View.GONE);
				} else {
					viewHolder.openBtn.setVisibility(View.VISIBLE);
				}

			} else {
				viewHolder.imageView.setVisibility(View.GONE);
				viewHolder.openBtn.setText("开箱");
				viewHolder.openBtn.setVisibility(View.VISIBLE);
			}

			// Empty pay-on-arrival and goods values show "否" and "0" in place of a blank cell.
			if (toBeGetVO.getIsArrayPay() != null && !toBeGetVO.getIsArrayPay().equals("")) {
				viewHolder.textview7.setText(toBeGetVO.getIsArrayPay());

			} else {
				viewHolder.textview7.setText("否");
			}
			if (toBeGetVO.getGoodValue() != null && !toBeGetVO.getGoodValue().equals("")) {
				viewHolder.textview8.setText(toBeGetVO.getGoodValue());
			} else {
				viewHolder.textview8.setText("0");
			}
			
			viewHolder.textview9.setText(toBeGetVO.getIcName());
			viewHolder.timeTv.setText(toBeGetVO.getTime());

			// The listener is set again on each bind so it captures this row's VO and position.
			// Cancel statuses go to cancel, and all other rows start the scan-and-open flow.
			viewHolder.openBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (toBeGetVO.getStatus() != null && (toBeGetVO.getStatus().equals("send_cancel") || toBeGetVO.getStatus().equals("send_to_be_cancel"))) {
						cancel(toBeGetVO);
					} else {
						goScan(position);
					}
				}
			});
			viewHolder.callBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The phone number is read from dataList when tapped, using the position
					// captured at bind time.
					Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + dataList.get(position).getTelephone()));
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
				}
			});
			return convertView;
		}

	}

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
		ImageView imageView;
		Button openBtn, callBtn;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	}

	/**
	 * Resets to page 1 and clears the rows before fetching, because callback appends and would
	 * otherwise duplicate them. Every successful action callback calls this method.
	 */
	public void onRefresh() {
		pageNum = 1;
		mAdapter.dataList.clear();
		mAdapter.notifyDataSetChanged();
		getData();
	}

	@Override
	public void onLoadMore() {
		// When pages < pageNum every page is already loaded, so only the indicator is stopped and
		// no request is sent.
		if (pages < pageNum) {
			onLoad();
		} else {
			getData();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}
	/**
	 * Receives the grabFastGood reply and reloads the list from page 1 on success.
	 */
	public void getExpCallBack(Response response){
		if (response != null && response.getResultCode().equals("0")) {
			showShortToast("抢件成功,请及时到相应网点取件");
			onRefresh();
		}
	}
	/**
	 * Requests grabFastGood for the given order as the current user; the reply is handled by
	 * getExpCallBack.
	 */
	private void getExp(ToBeGetVO vo) {
		Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("user_id", Session.getSession().getCurrUserVO().getUserId());
		paramsMap.put("express_id", vo.getId());
		new CommonTask(getActivity(), this, "getExpCallBack", "appCourierSendBizFacadeService.grabFastGood", paramsMap).execute();

	}
}
