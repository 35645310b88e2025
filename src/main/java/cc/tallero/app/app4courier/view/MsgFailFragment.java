/*
 * Shows pages of parcels whose pickup notice failed, fetched from a remote service through
 * CommonTask, which is given the name of the method to call back ("callback", "reSendSmsBack",
 * "updateTelBack"), so those public methods must keep their names and their single Response
 * parameter. pageNum is the next page to ask for: callback moves it forward only on success and
 * stores the total page count, which onLoadMore and the list's load-more switch check. Editing a
 * number runs in order: updateTelephone records the row and opens a dialog, dealWith1 checks the
 * input and calls updateTel, and updateTelBack writes the number back into the row at currentIdex.
 * Each row can also open the dialer and shows a barcode made from the express code.
 */
package cc.tallero.app.app4courier.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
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
import android.widget.Toast;

import cc.tallero.app.app4courier.BaseFragment;
import cc.tallero.app.app4courier.R;
import cc.tallero.app.app4courier.Session;
import cc.tallero.app.app4courier.asynctask.CommonTask;
import cc.tallero.app.app4courier.util.ConfingInfo;
import cc.tallero.app.app4courier.util.ToolUtil;
import cc.tallero.app.app4courier.vo.MsgFailVO;
import cc.tallero.app.client.Response;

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
 *
 * @todo  取件通知模块
 */
public class MsgFailFragment extends BaseFragment implements
		XListView.IXListViewListener, AdapterView.OnItemClickListener {
	/**
	 * Adapter index of the row whose phone edit or resend was started last; stays -1 until a row
	 * button is tapped, and updateTelBack indexes dataList with it.
	 */
	private int currentIdex = -1;
	private XListView listview;
	private MyAdapter mAdapter;
	/**
	 * One-based number of the next page to request; only a successful callback increments it, and
	 * onRefresh resets it to 1.
	 */
	private int pageNum = 1;
	/**
	 * Total page count from the last successful response, 0 before any has arrived.
	 */
	private int pages = 0;
	/**
	 * The row object being edited; it is the element taken from dataList itself, not a copy made
	 * here.
	 */
	private MsgFailVO currentVO;

	@Override
	protected void onCreateView(Bundle savedInstanceState) {
		super.onCreateView(savedInstanceState);
		setContentView(R.layout.activity_refreshlist);
		// initComponent must run before getData, because callback uses listview and mAdapter as
		// soon as the reply arrives.
		initComponent();
		getData();
	}

	/**
	 * 获取分页数据
	 * @param response
	 * @throws JSONException
	 */
	public void callback(Response response) throws JSONException {
		// Stops the refresh and load-more indicators first, so they end whether the reply is good,
		// bad or null.
		onLoad();
		if (response != null
				&& response.getResultCode().equals("0")) {
			pageNum++;
			pages = response.getInt("pages");
			JSONArray jsonArray = response.getJSONArray("records");
			if (pages < pageNum) {
				listview.setPullLoadEnable(false, jsonArray.length() == 0);
			} else {
				listview.setPullLoadEnable(true, false);
			}
			if (jsonArray.length() > 0) {
				List<MsgFailVO> list = new ArrayList<MsgFailVO>();
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject obj = jsonArray.getJSONObject(i);
					MsgFailVO failVO = new MsgFailVO();
					// 快递编号
					failVO.setId(obj.getString("express_code"));
					// 收件人
					if (obj.has("take_user_name")) {
						failVO.setLinkMan(obj.getString("take_user_name"));
					}
					// 收件人号码
					failVO.setTelephone(obj.getString("take_user_phone"));
					// 入柜时间
					failVO.setTime(obj.getString("store_time"));
					// 柜子
					failVO.setAddress(obj.getString("container_id"));
					// 状态
					failVO.setStatusName(obj.getString("status_name"));
					// 寄存时间
					failVO.setStandTime(obj.getString("stand_time"));
					// 失败原因
					if (obj.has("failure_reason")) {
						if(obj.getString("failure_reason")!=null){
							failVO.setRemark(obj.getString("failure_reason"));
						}
					}
					list.add(failVO);
				}
				// New pages are appended to the rows already shown; onRefresh clears the list
				// before asking for page 1 again.
				mAdapter.addDataList(list);
			}else{
				// A reply with no records removes every row currently in the adapter.
				mAdapter.dataList.clear();
				mAdapter.notifyDataSetChanged();
			}
		}else{
			// A null reply or any result code other than "0" leaves pageNum unchanged, so the next
			// load-more asks for the same page.
			showShortToast("系统繁忙,请稍候再试。");
		}
	}

	/**
	 * 获取数据
	 */
	private void getData() {
		// Builds the page request from the logged-in user, the fixed query type,
		// ConfingInfo.PAGE_SIZE and the current pageNum.
		Map<String, String> paramsMap = new HashMap<String, String>();
		// 当前登录用户ID
		paramsMap.put("user_id", Session.getSession().getCurrUserVO()
				.getUserId());
		// 查询类型： 快递员通知失败
		paramsMap.put("qry_type", "notify_fail");
		paramsMap.put("page_size", String.valueOf(ConfingInfo.PAGE_SIZE));
		paramsMap.put("page_num", String.valueOf(pageNum));
		new CommonTask(getActivity(), this, "callback",
				"appCourierBizFacadeService.queryDeliverExptionFastgood",
				paramsMap).execute();
	}

	private void initComponent() {
		listview = (XListView) findViewById(R.id.list_view);
		// Load-more stays off until the first reply reports how many pages exist; only
		// pull-to-refresh works before then.
		listview.setPullLoadEnable(false, false);
		listview.setPullRefreshEnable(true);
		mAdapter = new MyAdapter();
		listview.setAdapter(mAdapter);
		listview.setXListViewListener(this);
	}

	/**
	 *  修改电话
	 * @param msgFailVO
	 * @param position
	 */
	public void updateTelephone(MsgFailVO msgFailVO,int position) {
		currentVO = msgFailVO;
		currentIdex = position;
		CustomDialogBuilder customDialogBuilder = showCustomDialog("修改手机号",
				"确定", "取消");
		EditText editText = (EditText) customDialogBuilder
				.findViewById(R.id.dialog_msg_et);
		editText.setText(msgFailVO.getTelephone());
	}

	/**
	 *  重新发送取件短信
	 * @param msgFailVO
	 * @param position
	 */
	private void reSendSms(MsgFailVO msgFailVO,int position) {
		currentVO = msgFailVO;
		currentIdex = position;
		Map<String, String> paramsMap = new HashMap<String, String>();
		// 当前登录用户ID
		paramsMap.put("user_id", Session.getSession().getCurrUserVO()
				.getUserId());
		// 快递编号
		paramsMap.put("express_code", msgFailVO.getId());
		new CommonTask(getActivity(), this, "reSendSmsBack",
				"appCourierBizFacadeService.reSendTakeSMS",
				paramsMap).execute();
	}

	/**
	 *  重新发送短信返回值
	 * @param response
	 */
	public void reSendSmsBack(Response response) {
		// Only success is reported; a failed or null reply shows no message.
		if (response != null
				&& response.getResultCode().equals("0")) {
			showShortToast("取件短信已重新发送");
		}
	}

	@Override
	protected void dealWith1(CustomDialogBuilder dialogBuilder) {
		EditText et = (EditText) dialogBuilder.findViewById(R.id.dialog_msg_et);
		if (TextUtils.isEmpty(et.getText())) {
			Toast.makeText(getActivity(), "请输入手机号码", Toast.LENGTH_SHORT).show();
		} else {
			if (!ToolUtil.isMobileNO(et.getText().toString())) {
				Toast.makeText(getActivity(), "无效的手机号码", Toast.LENGTH_SHORT)
						.show();
			} else {
				dialogBuilder.dismiss();
				currentVO.setTelephone(et.getText().toString());
				updateTel();
			}
		}
	}

	/**
	 *  修改手机号返回值
	 * @param response
	 */
	public void updateTelBack(Response response) {
		// Defaults to the busy message, so null and non-"0" replies both show it and leave the
		// adapter untouched.
		String msg = "系统繁忙,请稍候再试。";
		if (response != null
				&& response.getResultCode().equals("0")) {
			msg = "修改成功";
			// Relies on currentIdex still pointing at the same row as when the edit began.
			mAdapter.dataList.get(currentIdex)
					.setTelephone(currentVO.getTelephone());
			mAdapter.notifyDataSetChanged();
		}
		Toast.makeText(getActivity(), msg,
				Toast.LENGTH_SHORT).show();
	}
	
	/**
	 *  修改手机号
	 */
	private void updateTel() {
		// Sends the express code and the new number held in currentVO; the reply goes to
		// updateTelBack.
		Map<String, String> paramsMap = new HashMap<String, String>();
		// 快递编号
		paramsMap.put("express_code", currentVO.getId());
		//手机号
		paramsMap.put("mobile", currentVO.getTelephone());
		new CommonTask(getActivity(), this, "updateTelBack",
				"appCourierBizFacadeService.updateFastgoodReceiverPhone",
				paramsMap).execute();
	}


	/**
	 * Ends both pull indicators and sets the refresh-time label to the fixed "刚刚" text.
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
		// Resets to page 1 and empties the rows before the request, so the first page replaces the
		// list instead of being appended to it.
		pageNum = 1;
		mAdapter.dataList.clear();
		mAdapter.notifyDataSetChanged();
		getData();
	}

	@Override
	public void onLoadMore() {
		// Example: pages is 2 and pageNum is 3 after both pages loaded, so no request is made and
		// only the indicator is stopped.
		if (pages < pageNum) {
			onLoad();
		} else {
			getData();
		}
	}

	/**
	 * Holds every loaded page in dataList, which the fragment also reads and clears directly.
	 */
	class MyAdapter extends BaseAdapter {
		private String inflater = Context.LAYOUT_INFLATER_SERVICE;
		private List<MsgFailVO> dataList = new ArrayList<MsgFailVO>();
		Typeface typeface = null;

		private LayoutInflater layoutinflater = (LayoutInflater) getApplicationContext()
				.getSystemService(inflater);

		private MyAdapter() {
		}

		public void setDataList(List<MsgFailVO> dataList) {
			this.dataList = dataList;
			notifyDataSetChanged();
		}

		public void addDataList(List<MsgFailVO> dataList) {
			this.dataList.addAll(dataList);
			notifyDataSetChanged();
		}

		public int getCount() {
			return dataList.size();
		}

		public Object getItem(int position) {
			return dataList.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Inflates a row once and keeps its views in a ViewHolder tag; click listeners are rebound
		 * on every call with the final position, so a recycled view always acts on the row it now
		 * shows.
		 */
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			if (convertView == null) {
				convertView = layoutinflater.inflate(
						R.layout.activity_exception_item, null);
				viewHolder = new ViewHolder();
				viewHolder.textview1 = (TextView) convertView
						.findViewById(R.id.exception_no_value); 
				viewHolder.textview2 = (TextView) convertView
						.findViewById(R.id.exception_exp_time);
				viewHolder.textview3 = (TextView) convertView
						.findViewById(R.id.exception_exp_telephone);
				viewHolder.textview4 = (TextView) convertView
						.findViewById(R.id.exception_exp_address);
				viewHolder.textview5 = (TextView) convertView
						.findViewById(R.id.exp_linkman);
				viewHolder.remarkLabelTv = (TextView) convertView
						.findViewById(R.id.exception_remark_label);
				viewHolder.remarkTv = (TextView) convertView
						.findViewById(R.id.exception_remark);

				viewHolder.updateBtn = (Button) convertView
						.findViewById(R.id.exception_update_telephone);

				viewHolder.reSendSmsBtn = (Button) convertView
						.findViewById(R.id.exception_resendsms_btn);
				// The resend button is hidden on every row, so reSendSms cannot be reached from
				// the list.
				viewHolder.reSendSmsBtn.setVisibility(View.GONE);

				viewHolder.callPhoneBtn = (Button) convertView
						.findViewById(R.id.exception_call_phone_btn);

				viewHolder.scanImg = (ImageView) convertView
						.findViewById(R.id.exception_exp_scan);

				viewHolder.statusTv = (TextView) convertView
						.findViewById(R.id.exception_exp_status);

				viewHolder.standTimeTv = (TextView) convertView
						.findViewById(R.id.exception_stand_time);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			MsgFailVO msgFailVO = dataList.get(position);
			viewHolder.textview1.setText(msgFailVO.getId());
			viewHolder.textview2.setText(msgFailVO.getTime());
			viewHolder.textview3.setText(msgFailVO.getTelephone());
			viewHolder.textview4.setText(msgFailVO.getAddress());
			viewHolder.textview5.setText(msgFailVO.getLinkMan());
			viewHolder.statusTv.setText(msgFailVO.getStatusName());
			viewHolder.standTimeTv.setText(msgFailVO.getStandTime());
			// Sets an empty string when there is no failure reason, so a recycled view does not
			// keep the reason from an earlier row.
			if(msgFailVO.getRemark()!=null){
				viewHolder.remarkTv.setText(msgFailVO.getRemark());
			}else{
				viewHolder.remarkTv.setText("");
			}
			viewHolder.remarkLabelTv.setVisibility(View.VISIBLE);
			viewHolder.remarkTv.setVisibility(View.VISIBLE);
			viewHolder.updateBtn.setOnClickListener(new View.OnClickListener() 
			{
				
				public void onClick(View v) {
					updateTelephone(dataList.get(position),position);
				}
			});
			viewHolder.textview3.setOnClickListener(new View.OnClickListener() 
			{
				public void onClick(View v) {
					// ACTION_DIAL only opens the dialer with the number filled in; the user still
					// has to place the call.
					Intent callPhoneIntent = new Intent(
							Intent.ACTION_DIAL,
							Uri.parse("tel:"
									+ dataList.get(position).getTelephone()));
					callPhoneIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(callPhoneIntent);
				}
			});
			
			viewHolder.callPhoneBtn
					.setOnClickListener(new View.OnClickListener() 
			{
						public void onClick(View v) {
							Intent callPhoneIntent = new Intent(
									Intent.ACTION_DIAL,
									Uri.parse("tel:"
											+ dataList.get(position)
													.getTelephone()));
							callPhoneIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(callPhoneIntent);
						}
					});
			viewHolder.reSendSmsBtn.setOnClickListener(new View.OnClickListener() 
			{
				
				public void onClick(View v) {
					reSendSms(dataList.get(position),position);
				}
			});
			
			// Renders a barcode of the express code at the ImageView's layout size on every bind;
			// a null bitmap hides the image.
			Bitmap bt = ToolUtil
					.CreateOneDCode(
							viewHolder.scanImg.getLayoutParams().width,
							viewHolder.scanImg.getLayoutParams().height,
							msgFailVO.getId(), getApplicationContext());
			if (bt != null) {
				viewHolder.scanImg.setImageBitmap(bt);
				viewHolder.scanImg.setVisibility(View.VISIBLE);
			} else {
				viewHolder.scanImg.setVisibility(View.GONE);
			}
			return convertView;
		}

	}

	/**
	 * textview1 to textview5 receive the express code, store time, phone, cabinet and recipient
	 * name, in that order, in getView.
	 */
	private class ViewHolder {
		TextView textview1;
		TextView textview2;
		TextView textview3;
		TextView textview4;
		TextView textview5;
		Button updateBtn;
		Button reSendSmsBtn;
		Button callPhoneBtn;
		ImageView scanImg;
		TextView statusTv;
		TextView standTimeTv;
		TextView remarkLabelTv;
		TextView remarkTv;
	}

}
