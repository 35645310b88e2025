/*
 * Shows a paged list of the courier's finished self-sent shipments and lets the user filter it by
 * express code, sender phone or receiver phone. onCreateView sets the layout, wires the list and
 * the header filter icon, then calls getData, which sends the current filters and page number
 * through CommonTask. callback parses the returned records into ToBeGetVO rows and appends them to
 * MyAdapter. The three filter fields, pageNum, pages and the adapter's list are shared state:
 * onRefresh, onLoadMore and dealWith1 each reset or advance them before calling getData again. The
 * filter dialog can launch a barcode scan whose result fills its express code field.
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
 * Serves as its own pull-to-refresh and load-more listener, and as the click listener for the
 * header filter icon.
 */
public class SendSelfedFragment extends BaseFragment implements XListView.IXListViewListener, AdapterView.OnItemClickListener, View.OnClickListener {

	private MyAdapter mAdapter;
	private List<ToBeGetVO> listTemp = null;
	private int currentIndex = -1;

	private ImageView imageView;
	private XListView listview;

	private int pageSize = ConfingInfo.PAGE_SIZE;
	/**
	 * pageNum is the next page to request and starts at 1. callback advances it on each successful
	 * response.
	 */
	private int pageNum = 1;
	/**
	 * Total page count from the last successful response. It stays 0 until one arrives, which
	 * onLoadMore relies on.
	 */
	private int pages = 0;

	private MyCustomDialogBuilder queryDialog;
	
	/**
	 * These go into every request, null when unset. Refresh clears all three, and dealWith1 sets
	 * all three at once, leaving unfilled ones null.
	 */
	private String queryExpCode;
    private String querySendTel;
    private String queryTakeTel;
	
	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	protected void onCreateView(Bundle savedInstanceState) {
		super.onCreateView(savedInstanceState);
		// The content view must be set before initComponent, which looks up the list view inside
		// it.
		this.setContentView(R.layout.activity_refreshlist);
		initComponent();
		
		getData();
	}
	
	/**
	 * 多线程加载数据
	 */
	private void getData() {
		Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("user_id", Session.getSession().getCurrUserVO().getUserId());
		// The query type is fixed, so this screen only ever asks for finished self-sent shipments.
		paramsMap.put("query_type", "self_sent_finish");
		paramsMap.put("express_code", queryExpCode);
		paramsMap.put("receiver_phone", queryTakeTel);
		paramsMap.put("sender_phone", querySendTel);
		paramsMap.put("page_size", String.valueOf(pageSize));
		paramsMap.put("page_num", String.valueOf(pageNum));
		// The response comes back through the method named "callback" on this fragment.
		new CommonTask(getActivity(), this,  "callback", "appCourierSendBizFacadeService.queryCourierSendFastgood", paramsMap).execute();
	}

	/**
	 * 展示回调
	 * @param response
	 * @throws JSONException
	 */
	public void callback(Response response) throws JSONException {
		// The refresh and load-more indicators are stopped first, on success and on failure alike.
		onLoad();
		if (response != null && response.getResultCode().equals("0")) {
			// The page count is advanced before comparing, so pageNum now names the page after the
			// one just received.
			pageNum++;
			pages = response.getInt("pages");
			JSONArray jsonArray = response.getJSONArray("records");
			// Example: with pages = 3, receiving page 3 makes pageNum 4, so 3 < 4 turns load-more
			// off. The second flag is true only when that last page came back with no records.
			if(pages < pageNum) {
                listview.setPullLoadEnable(false, jsonArray.length()!=0  ? false:true);
            }
            else {
                listview.setPullLoadEnable(true, false);
            }
			if (jsonArray.length() > 0) {
				List<ToBeGetVO> list = new ArrayList<ToBeGetVO>();
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject obj = jsonArray.getJSONObject(i);
					ToBeGetVO beGetVO = new ToBeGetVO();
					// A key missing from a record becomes an empty string, so no setter receives
					// null from here.
					beGetVO.setId(checkHasAndReturn(obj, "express_id"));
					beGetVO.setAddress(checkHasAndReturn(obj, "send_addr_detail"));
					beGetVO.setLinkMan(checkHasAndReturn(obj, "sender_user_name"));
					beGetVO.setTelephone(checkHasAndReturn(obj, "sender_user_phone"));
					beGetVO.setTime(checkHasAndReturn(obj, "take_time"));
					beGetVO.setPoint(checkHasAndReturn(obj, "sent_domain_name"));

					beGetVO.setSendAddress(checkHasAndReturn(obj, "sender_user_full_addr"));
					beGetVO.setReceiverAddress(checkHasAndReturn(obj, "receiver_user_full_addr"));
					beGetVO.setReceiverUsername(checkHasAndReturn(obj, "receiver_user_name"));
					beGetVO.setReceiverTel(checkHasAndReturn(obj, "receiver_user_phone"));

					beGetVO.setRemark(checkHasAndReturn(obj, "sent_remark"));
					beGetVO.setBoxInfo(checkHasAndReturn(obj, "express_location"));
					beGetVO.setIsArrayPay(checkHasAndReturn(obj, "is_arrive_pay"));
					beGetVO.setSupportValue(checkHasAndReturn(obj, "support_value"));
					beGetVO.setGoodValue(checkHasAndReturn(obj, "goods_value"));
					beGetVO.setIcName(checkHasAndReturn(obj, "ic_name"));
					beGetVO.setIsStorePay(checkHasAndReturn(obj, "is_store_pay"));
					beGetVO.setExpCode(checkHasAndReturn(obj, "express_code"));
					list.add(beGetVO);
				}

				// New rows are appended, so each page extends what the earlier pages showed.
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
	 * Returns the value as a string, or "" when the key is absent or reading it throws.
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

	private void initComponent() {
		// The filter icon belongs to the host activity's header, not this fragment's layout, so it
		// is looked up through getActivity and made visible here.
		imageView = (ImageView) getActivity().findViewById(R.id.head_filter_iv);
		imageView.setVisibility(View.VISIBLE);
		imageView.setOnClickListener(this);

		listview = (XListView) findViewById(R.id.list_view);

		// Load-more starts off and is enabled only once callback sees that more pages remain.
		listview.setPullLoadEnable(false, false);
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

		Button callBtn;
	}

	class MyAdapter extends BaseAdapter {
		private String inflater = Context.LAYOUT_INFLATER_SERVICE;
		/**
		 * The fragment clears this list directly on refresh and on a new search, then notifies the
		 * adapter itself.
		 */
		private List<ToBeGetVO> dataList = new ArrayList<ToBeGetVO>();
		Typeface typeface = null;
		private LayoutInflater layoutinflater = (LayoutInflater) getApplicationContext().getSystemService(inflater);

		public void setDataList(List<ToBeGetVO> dataList) {
			// Replaces the list reference rather than copying the rows.
			this.dataList = dataList;
			notifyDataSetChanged();
		}

		public void addDataList(List<ToBeGetVO> dataList) {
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
		public long getItemId(int id) {
			// Each row's position doubles as its id.
			return id;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup arg2) {
			final ViewHolder viewHolder;
			// A row is inflated only when no recycled view is offered. Its views are cached in a
			// ViewHolder stored as the tag.
			if (convertView == null) {
				convertView = layoutinflater.inflate(R.layout.activity_send_history_item, null);

				viewHolder = new ViewHolder();
				viewHolder.callBtn = (Button) convertView.findViewById(R.id.send_history_call_phone_btn);

				viewHolder.textview1 = (TextView) convertView.findViewById(R.id.send_history_exp_id);
				viewHolder.textview2 = (TextView) convertView.findViewById(R.id.send_history_send_phone);
				viewHolder.textview3 = (TextView) convertView.findViewById(R.id.send_history_send_name);
				viewHolder.textview4 = (TextView) convertView.findViewById(R.id.send_history_send_address);
				viewHolder.textview5 = (TextView) convertView.findViewById(R.id.send_history_take_phone);
				viewHolder.textview6 = (TextView) convertView.findViewById(R.id.send_history_take_name);
				viewHolder.textview7 = (TextView) convertView.findViewById(R.id.send_history_take_address);
				viewHolder.textview8 = (TextView) convertView.findViewById(R.id.send_history_take_time);
				viewHolder.textview9 = (TextView) convertView.findViewById(R.id.send_history_pay_status);
				viewHolder.textview10 = (TextView) convertView.findViewById(R.id.send_history_remark);

				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// The listener is attached on every bind because a recycled row can now sit at a
			// different position.
			viewHolder.callBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Dials the sender's phone, which callback stored from "sender_user_phone".
					Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + dataList.get(position).getTelephone()));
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
			// Only "Y" counts as paid and shows green. Anything else, including the empty string
			// for a missing key, shows the red unpaid text.
			if (beGetVO.getIsStorePay() != null && beGetVO.getIsStorePay().equals("Y")) {
				viewHolder.textview9.setText("已支付");
				viewHolder.textview9.setTextColor(Color.GREEN);
			} else {
				viewHolder.textview9.setText("未支付");
				viewHolder.textview9.setTextColor(Color.RED);
			}
			viewHolder.textview10.setText(beGetVO.getRemark());

			return convertView;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
	}

	@Override
	public void onRefresh() {
		// Refresh drops all filters and restarts at page 1. The list is told of the clearing at once,
		// and the response fills it again.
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
		// While pages is still 0, no response has arrived yet, so the request goes ahead. Once the
		// last page has been passed, only the spinner is stopped.
		if(pages > 0 && pages < pageNum)
        {
            onLoad();
        }
        else
        {
            getData() ;
        }
	}

	// 筛选
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.head_filter_iv:
			showQueryDialog();
			break;
		}
	}

	public static final int GET_CODE = 44;
	private final int GET_CODE2 = 777;
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful return from the scan launched by the filter dialog is handled here.
		if(resultCode == Activity.RESULT_OK && requestCode == GET_CODE2) 
		{
			Bundle bd = data.getExtras() ;
			String result = bd.getString("result") ;
			if (TextUtils.isEmpty(result)) {
				showShortToast(R.string.scan_retry);
			}
			else {
				// queryDialog is the dialog whose scan button started this scan, so the scanned
				// code lands in its express code field.
				EditText expEt = (EditText) queryDialog.findViewById(R.id.dialog_query_exp_code_et);
				expEt.setText(result);
			}
		}
	
	}

	// 高级搜索窗口
	private void showQueryDialog() {
		// A new dialog is built only when none is showing, so repeated taps do not stack dialogs.
		// The previous filters stay in force until dealWith1 sends a new search.
		if (queryDialog == null || !queryDialog.isShowing()) {
			queryDialog = showMyCustomDialog("高级搜索", "确定", "取消", R.layout.dialog_query_send_history_view);
			
			// The scan button is wired each time a new dialog is built, since every call creates
			// fresh views.
			Button scanBtn = (Button) queryDialog.findViewById(R.id.scan$bt);
            scanBtn.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View v) {
            	  Intent myIntent = new Intent(getActivity(), CaptureActivity.class);
             		myIntent.putExtra("title", "请扫描快递单号");
          		startActivityForResult(myIntent, GET_CODE2);
               }
            });
            
			queryDialog.show();
		}
	}
	
	@Override
    protected void dealWith1(MyCustomDialogBuilder dialogBuilder) {
        EditText expCodeEt = (EditText) dialogBuilder.findViewById(R.id.dialog_query_exp_code_et);
        EditText telEt = (EditText) dialogBuilder.findViewById(R.id.dialog_query_mouth_telephone_et);
        EditText takeTelEt = (EditText) dialogBuilder.findViewById(R.id.dialog_query_take_telephone_et);
        String expCode = null, sendTel = null, takeTel = null;
        
        // A non-empty phone field must pass ToolUtil.isMobileNO. A bad number returns before any
        // filter, page or list state changes.
        if (telEt.getText().toString().length() > 0) {
            if (!ToolUtil.isMobileNO(telEt.getText().toString())) {
                showShortToast("无效的手机号码");
                return;
            }
            else {
                sendTel = telEt.getText().toString();
            }
        }
        
        if (takeTelEt.getText().toString().length() > 0) {
            if (!ToolUtil.isMobileNO(takeTelEt.getText().toString())) {
                showShortToast("无效的手机号码");
                return;
            }
            else {
                takeTel = takeTelEt.getText().toString();
            }
        }
        
        if (expCodeEt.getText().toString().length() > 0) {
            expCode = expCodeEt.getText().toString();
        }
        
        // When all three fields are empty, the user only gets a toast. The previous filters and
        // list stay as they were.
        if (sendTel == null && takeTel == null && expCode == null) {
            showShortToast("请至少填写一个条件");
        }
        else {
            // All three filters are replaced together, so a field left blank drops its earlier
            // value. The page and list are then reset before the new request.
            queryExpCode = expCode;
            querySendTel = sendTel;
            queryTakeTel = takeTel;
            pageNum = 1;
            mAdapter.dataList.clear();
            mAdapter.notifyDataSetChanged();
            getData();
            // The superclass handling runs only after a search has been sent. The toast paths
            // above skip it.
            super.dealWith1(dialogBuilder);
        }
    }

}
