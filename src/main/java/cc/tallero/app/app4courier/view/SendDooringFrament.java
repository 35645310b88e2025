/*
 * Shows a paged list of door-pickup sends for the current courier and lets the courier confirm,
 * reject or acknowledge the cancellation of each one. getData asks the remote service for page
 * pageNum through CommonTask, which gets the name of the public method that will receive the
 * Response. callback turns the records into rows, advances pageNum and appends the rows to the
 * adapter. Pull-to-refresh and the success callbacks start again from page 1. A row's confirm
 * button stores its position in currentIndex, and feedbackExpCode and rejection later read that
 * field. The dialog's edit fields are also shared state, filled in by showNextDialog and
 * onActivityResult.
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

public class SendDooringFrament extends BaseFragment implements XListView.IXListViewListener, AdapterView.OnItemClickListener {

	/**
	 * Next page to request. It starts at 1, advances only after a successful response and is reset
	 * to 1 by onRefresh.
	 */
	private int pageNum = 1;
	/**
	 * Total page count reported by the last successful response; 0 until one arrives.
	 */
	private int pages = 0;
	private XListView listview;
	private MyAdapter mAdapter;
	/**
	 * Request code for the scan activity; onActivityResult only copies a scan into the dialog when
	 * the code matches.
	 */
	private final int GET_CODE2 = 22;
	/**
	 * The dialog edit fields stay null until showNextDialog first runs, and each new dialog
	 * replaces them.
	 */
	private EditText scanCodeEt;
	private EditText valueEt;
	private EditText remarkEt;
	private EditText zlEt;
	private EditText supportEt;

	/**
	 * Position of the row whose confirm button was tapped last; -1 until the first tap.
	 */
	private int currentIndex = -1;

	/**
	 * The dialog opened most recently; the confirm and reject callbacks dismiss it.
	 */
	private CustomDialogBuilder customDialogBuilder;

	@Override
	protected void onCreateView(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The layout must be set before initComponent looks up list_view, and the adapter must
		// exist before getData, because callback appends to it.
		setContentView(R.layout.activity_refreshlist);
		initComponent();
		getData();
	}

	/**
	 * Receives the page response by name from CommonTask, so the name and public signature must
	 * stay as they are. The refresh and load indicators stop before the check, so they stop on
	 * failure too, and a failed page leaves pageNum unchanged for a retry.
	 */
	public void callback(Response resp) throws JSONException {
		onLoad();
		if (resp == null || !resp.getResultCode().equals("0")) {
			showShortToast("系统繁忙,请稍候再试。");
			return;
		}
		// pageNum advances before the check below. With pages=3, loading page 3 makes pageNum 4,
		// and 3<4 turns load-more off. Loading page 2 makes pageNum 3, which keeps load-more on.
		pageNum++;

		pages = resp.getInt("pages");
		JSONArray jsonArray = resp.getJSONArray("records");

		if (pages < pageNum) {
			// The second argument records whether this final page came back with no records.
			listview.setPullLoadEnable(false, jsonArray.length() == 0);
		} else {
			listview.setPullLoadEnable(true, false);
		}

		if (jsonArray.length() > 0) {
			List<ToBeGetVO> list = new ArrayList<ToBeGetVO>();
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsObj = jsonArray.getJSONObject(i);

				ToBeGetVO toBeGetVO = new ToBeGetVO();
				// Absent keys become "" through checkHasAndReturn, so a record with missing fields
				// still becomes a row, with blank text.
				toBeGetVO.setId(checkHasAndReturn(jsObj, "express_id"));
				toBeGetVO.setAddress(checkHasAndReturn(jsObj, "send_addr_detail"));
				toBeGetVO.setLinkMan(checkHasAndReturn(jsObj, "sender_user_name"));
				toBeGetVO.setTelephone(checkHasAndReturn(jsObj, "sender_user_phone"));
				toBeGetVO.setTime(checkHasAndReturn(jsObj, "sender_op_time"));
				toBeGetVO.setPoint(checkHasAndReturn(jsObj, "sent_domain_name"));
				toBeGetVO.setSendAddress(checkHasAndReturn(jsObj, "sender_user_full_addr"));
				toBeGetVO.setReceiverAddress(checkHasAndReturn(jsObj, "receiver_user_full_addr"));
				toBeGetVO.setRemark(checkHasAndReturn(jsObj, "sent_remark"));
				toBeGetVO.setReceiverUsername(checkHasAndReturn(jsObj, "receiver_user_name"));
				toBeGetVO.setReceiverTel(checkHasAndReturn(jsObj, "receiver_user_phone"));
				toBeGetVO.setIcName(checkHasAndReturn(jsObj, "client_ic_name"));
				
				toBeGetVO.setStatus(checkHasAndReturn(jsObj, "status"));
				toBeGetVO.setStatusName(checkHasAndReturn(jsObj, "status_name"));
				list.add(toBeGetVO);

			}
			mAdapter.addDataList(list);
		} else if (pageNum == 2) {
			// Only an empty first page empties the list; an empty later page keeps the rows shown.
			mAdapter.dataList.clear();
			mAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Returns the value as a string, or "" when the key is absent or getString throws.
	 */
	private String checkHasAndReturn(JSONObject jsObj, String key) {
		try {
			if (jsObj.has(key)) {
				return jsObj.getString(key);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * Requests page pageNum for the current user. It runs on create, on refresh and on load-more,
	 * and callback handles the reply.
	 */
	private void getData() {
		Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("user_id", Session.getSession().getCurrUserVO().getUserId());
		paramsMap.put("query_type", "door_take");
		paramsMap.put("page_size", String.valueOf(ConfingInfo.PAGE_SIZE));
		paramsMap.put("page_num", String.valueOf(pageNum));
		new CommonTask(getActivity(), this, "callback", "appCourierSendBizFacadeService.queryCourierSendFastgood", paramsMap).execute();
	}

	/**
	 * Load-more starts off and is only turned on by callback once the page count is known;
	 * pull-to-refresh is on from the start.
	 */
	private void initComponent() {
		listview = (XListView) findViewById(R.id.list_view);
		listview.setPullLoadEnable(false, false);
		listview.setPullRefreshEnable(true);
		mAdapter = new MyAdapter();
		listview.setAdapter(mAdapter);
		listview.setXListViewListener(this);
	}

	/**
	 * Stops both indicators whichever one started, so every response path can call it.
	 */
	protected void onLoad() {
		listview.stopRefresh();
		listview.stopLoadMore();
		listview.setRefreshTime("刚刚");
	}

	/**
	 * Confirms collection of the row at currentIndex with accepted=true, the scanned or typed code
	 * and the optional dialog values. The reply goes to feedbackExpCodeCallBack.
	 */
	private void feedbackExpCode(String expCode, String totalValue, String zlText, String supportText) {
		ToBeGetVO toBeGetVO = mAdapter.dataList.get(currentIndex);
		boolean accepted = true;
		Map<String, Object> paramsMap = new HashMap<String, Object>();
		paramsMap.put("user_id", Session.getSession().getCurrUserVO().getUserId());
		paramsMap.put("express_id", toBeGetVO.getId());
		paramsMap.put("accepted", accepted);
		paramsMap.put("express_code", expCode);
		paramsMap.put("totals", totalValue);
		paramsMap.put("remark", "");
		paramsMap.put("zlText", zlText);
		paramsMap.put("supportText", supportText);
		new CommonTask(getActivity(), this, "feedbackExpCodeCallBack", "appCourierSendBizFacadeService.collectFetchConfirm", paramsMap, null).execute();
	}

	/**
	 * The dialog is dismissed only on success, so a failed confirm leaves it open with the entered
	 * values for another try. Success reloads the list from page 1.
	 */
	public void feedbackExpCodeCallBack(Response resp) {
		if (resp == null || !resp.getResultCode().equals("0")) {
			return;
		}
		customDialogBuilder.dismiss();
		showShortToast("快件已确认揽收。");
		onRefresh();
	}

	/**
	 * The dialog is dismissed before the check, so it closes even when the rejection fails.
	 */
	public void rejectionCallBack(Response resp) {
		customDialogBuilder.dismiss();
		if (resp == null || !resp.getResultCode().equals("0")) {
			return;
		}
		showShortToast("拒收信息已录入.");
		onRefresh();
	}

	/**
	 * No dialog is dismissed here, because the cancel path in getView sends its request without
	 * opening one.
	 */
	public void cancelCallBack(Response resp) {
		if (resp == null || !resp.getResultCode().equals("0")) {
			return;
		}
		showShortToast("已取消.");
		onRefresh();
	}

	/**
	 * Uses the same service as feedbackExpCode, but with accepted=false and an empty express code.
	 * The reject button only calls it when the remark is non-empty.
	 */
	private void rejection(String remark) {
		ToBeGetVO toBeGetVO = mAdapter.dataList.get(currentIndex);
		boolean accepted = false;
		Map<String, Object> paramsMap = new HashMap<String, Object>();
		paramsMap.put("user_id", Session.getSession().getCurrUserVO().getUserId());
		paramsMap.put("express_id", toBeGetVO.getId());
		paramsMap.put("accepted", accepted);
		paramsMap.put("express_code", "");
		paramsMap.put("remark", remark);
		new CommonTask(getActivity(), this, "rejectionCallBack", "appCourierSendBizFacadeService.collectFetchConfirm", paramsMap, null).execute();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Only successful results are handled. The scan text arrives under the "result" extra, and
		// an empty scan asks the user to try again.
		if (resultCode == getActivity().RESULT_OK) {
			Bundle bundle = intent.getExtras();
			String scanResult = bundle.getString("result");
			if (TextUtils.isEmpty(scanResult)) {
				showShortToast(R.string.scan_retry);
			} else {
				if (requestCode == GET_CODE2) {
					scanCodeEt.setText(scanResult);
				}
			}
		}
	}

	/**
	 * Builds a new dialog on every call: button 1 rejects and button 2 confirms. The click
	 * handlers read the edit fields only when clicked, so the fields can be assigned after the
	 * handlers are set.
	 */
	private void showNextDialog() {
		customDialogBuilder = new CustomDialogBuilder(getActivity(), R.style.dialog_untran, R.layout.dialog_double_edit_view);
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
				if (TextUtils.isEmpty(scanCodeEt.getText())) {
					showShortToast("请输入或扫描快递单号");
					return;
				}
				String totalValue = valueEt.getText().toString();
				// The freight amount is optional, but when given it must parse as a double. "12.5"
				// passes, while "12元" shows a toast and stops. The original string is sent, not
				// the parsed value.
				if (!TextUtils.isEmpty(totalValue)) {
					try {
						Double.parseDouble(totalValue);
					} catch (Exception e) {
						showShortToast("支付总金额只能是数字类型");
						return;
					}
				}
				
				String zlText = zlEt.getText().toString();
				String supportText = supportEt.getText().toString();

				feedbackExpCode(scanCodeEt.getText().toString(), totalValue, zlText, supportText);

			}
		});
		customDialogBuilder.show();
		// The scan button opens CaptureActivity with GET_CODE2, and the scanned code comes back
		// through onActivityResult into scanCodeEt.
		Button scanBtn = (Button) customDialogBuilder.findViewById(R.id.scan$bt);

		scanBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent openCameraIntent = new Intent(getActivity(), CaptureActivity.class);
				openCameraIntent.putExtra("title", "请扫描快递单号");
				startActivityForResult(openCameraIntent, GET_CODE2);
			}
		});

		TextView message = (TextView) customDialogBuilder.findViewById(R.id.dialog_msg_tv);
		message.setText("请填写快件信息");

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
		// Clears the rows and restarts at page 1. It also runs after every successful confirm,
		// reject or cancel.
		pageNum = 1;
		mAdapter.dataList.clear();
		mAdapter.notifyDataSetChanged();
		getData();
	}

	@Override
	public void onLoadMore() {
		// When pages < pageNum every page is loaded, for example pages=2 and pageNum=3. Then only
		// the indicator is stopped and nothing is requested.
		if (pages < pageNum) {
			onLoad();
			return;
		}
		getData();
	}

	/**
	 * Caches a row's views so findViewById runs once per inflated row, not on every bind.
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
		TextView textview10;
		TextView textview11;
		
		Button confirmBtn;
		Button callPhoneBtn;
		ImageView imageView;

	}

	/**
	 * The fragment clears dataList directly in callback and onRefresh, then calls
	 * notifyDataSetChanged itself.
	 */
	class MyAdapter extends BaseAdapter {
		private List<ToBeGetVO> dataList = new ArrayList<ToBeGetVO>();
		private String inflater = Context.LAYOUT_INFLATER_SERVICE;
		private LayoutInflater layoutinflater = (LayoutInflater) getApplicationContext().getSystemService(inflater);
		Typeface typeface = null;

		public void setDataList(List<ToBeGetVO> dataList) {
			this.dataList = dataList;
			notifyDataSetChanged();
		}

		public void addDataList(List<ToBeGetVO> dataList) {
			this.dataList.addAll(dataList);
			notifyDataSetChanged();
		}

		public int getCount() {
			return (dataList.size());
		}

		public Object getItem(int position) {
			return dataList.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Reuses convertView through its tag. Both button listeners are set again on every bind,
		 * so a recycled row acts on its current position.
		 */
		public View getView(final int position, View convertView, ViewGroup viewgroup) {
			ViewHolder viewHolder;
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
				viewHolder.imageView = (ImageView) convertView.findViewById(R.id.tobe_get_img_iscancel);
				
				convertView.setTag(viewHolder);
			} else {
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
			viewHolder.textview9.setText(toBeGetVO.getReceiverUsername());
			viewHolder.textview10.setText(toBeGetVO.getReceiverTel());
			viewHolder.textview11.setText(toBeGetVO.getIcName());
			// Rows with status send_cancel or send_to_be_cancel show the image. For these rows the
			// confirm button sends cancelConfirm instead of opening the dialog.
			if (toBeGetVO.getStatus() != null && (toBeGetVO.getStatus().equals("send_cancel") || toBeGetVO.getStatus().equals("send_to_be_cancel"))) {
				viewHolder.imageView.setVisibility(View.VISIBLE);
			} else {
				viewHolder.imageView.setVisibility(View.GONE);
			}
			viewHolder.callPhoneBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The number is read from dataList when the button is clicked. ACTION_DIAL
					// opens the dialer with that number filled in and does not place the call.
					Intent phoneIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + dataList.get(position).getTelephone()));
					phoneIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(phoneIntent);
				}
			});
			viewHolder.confirmBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// currentIndex is set before either branch, so the dialog's confirm and reject
					// actions later use this row.
					currentIndex= position;
					if (toBeGetVO.getStatus() != null && (toBeGetVO.getStatus().equals("send_cancel") || toBeGetVO.getStatus().equals("send_to_be_cancel"))) {
						Map<String, String> paramsMap = new HashMap<String, String>();
						paramsMap.put("express_id", toBeGetVO.getId());
						new CommonTask(getActivity(), SendDooringFrament.this, "cancelCallBack", "appCourierSendBizFacadeService.cancelConfirm", paramsMap).execute();
					} else {
						showNextDialog();
					}
				}
			});
			return convertView;
		}

	}
}
