/*
 * Shows a paged, pull-to-refresh list of the current user's payment orders, filtered by the pay
 * status given in the fragment arguments, and lets unpaid rows be paid or cancelled. onCreateView
 * reads the status, builds the list and adapter, then getData sends a qryCusPayOrder request whose
 * result comes back to callback. callback advances pageNum, switches load-more on or off from the
 * reported page count, and appends the records to the adapter. Row buttons store the tapped
 * position in currentIndex before calling goPay or cancleOrder, and the later cancel response or
 * payment result removes the row at that index.
 */
package cc.tallero.app.app4courier.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.tallero.app.app4courier.BaseFragment;
import cc.tallero.app.app4courier.R;
import cc.tallero.app.app4courier.Session;
import cc.tallero.app.app4courier.asynctask.CommonTask;
import cc.tallero.app.app4courier.util.ConfingInfo;
import cc.tallero.app.client.Response;

import com.widget.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PayOrderFragment extends BaseFragment implements XListView.IXListViewListener, AdapterView.OnItemClickListener{


	/**
	 * 去支付
	 */
	private final int GO_PAY_CODE = 88;
	private XListView listview;
	private MyAdapter mAdapter;
	
	/**
	 * Page number sent by the next getData call: starts at 1, goes up by one after each successful
	 * response, and goes back to 1 in onRefresh.
	 */
	private int pageNum = 1;
	/**
	 * Total page count from the last successful response; stays 0 until the first one arrives.
	 */
	private int pages = 0;
	
	/**
	 * Sent as pay_status and checked in getView, where "Y" selects the paid layout and any other
	 * value shows the pay and cancel buttons.
	 */
	private String status = "N";
	
	
	@Override
	protected void onCreateView(Bundle savedInstanceState) {
		super.onCreateView(savedInstanceState);
		setContentView(R.layout.activity_refreshlist);
		Bundle args = getArguments();
		// The arguments must be set before the view is created, since the "status" value replaces
		// the default "N" here.
		status = args.getString("status");
		initComponent();
		
		//查询订单列表
		getData();
		
	}
	
	/**
	 * Its name is passed as a string to CommonTask in getData, so renaming it means changing that
	 * string too.
	 */
	public void callback(Response response) throws JSONException {
		// Spinners are stopped first so they end whether the request succeeded or not.
		onLoad();
		if (response != null && response.getResultCode().equals("0")) {
			pages = response.getInt("pages");
			// Example: the first request sends page_num 1, so pageNum becomes 2 here; if pages is
			// 1, then 1 < 2 and load-more is turned off below.
			pageNum++;
			JSONArray jsonArray = response.getJSONArray("records");
			
			// pageNum now names the next page to request, so load more stays enabled while pages
			// is at least it.
			if(pages < pageNum){
				// 设置没有更多
				listview.setPullLoadEnable(false, jsonArray.length() == 0);
			}else{
				//更多
				listview.setPullLoadEnable(true, false);
			}
			
			if (jsonArray.length() > 0) {
				List<JSONObject> list = new ArrayList<JSONObject>();
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject obj = jsonArray.getJSONObject(i);
					list.add(obj);
				}
				// Records are appended, so each later page extends the rows already shown.
				mAdapter.addDataList(list);
			} else if (pageNum == 2) {
				// Only an empty first page clears the rows; an empty later page keeps those shown.
				mAdapter.dataList.clear();
				mAdapter.notifyDataSetChanged();
			}		
		}else {
			showShortToast("系统繁忙,请稍候再试。");
		}
	}

	/**
	 * Returns the named value as a string, or "" when the key is absent or reading it throws.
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
	 * 获取数据
	 */
	private void getData(){
		java.util.Map<String,String> paramsMap = new HashMap<String,String>();		
		paramsMap.put("user_id", Session.getSession().getCurrUserVO().getUserId());
		paramsMap.put("pay_status", status);
		// page_num takes pageNum as it is at call time, so callback's increment must happen before
		// the next call.
		paramsMap.put("page_size", String.valueOf(ConfingInfo.PAGE_SIZE));
		paramsMap.put("page_num", String.valueOf(pageNum));
		CommonTask  task = new CommonTask(getActivity(),this,"callback", "appPaymentFacadeService.qryCusPayOrder", paramsMap);
		task.execute();
	}
	
	private void initComponent() {
		listview = (XListView) findViewById(R.id.list_view);
		// Load-more starts off until the first response reports how many pages exist.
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

	@Override
	public void onRefresh() {
		//重新加载
		pageNum = 1;
		// The rows are cleared before the fetch, so the list stays empty until callback appends
		// page 1.
		mAdapter.dataList.clear();
		mAdapter.notifyDataSetChanged();
		getData();		
	}

	@Override
	public void onLoadMore() {
		// pageNum already names the next page, so pages < pageNum means nothing is left to load
		// and only the spinner is stopped.
		if(pages < pageNum){
			onLoad();
		}else{
			getData();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
	}
	
	
	/**
	 * 当前选中的一行
	 */
	private int currentIndex = -1;
	/**
	 * Its name is passed to CommonTask in cancleOrder. The order number is read before the row is
	 * removed so the toast can show it; a non-"0" result leaves the row and shows nothing.
	 */
	public void cancleOrderback(Response response) throws JSONException {
		if (response != null && response.getResultCode().equals("0")) {
			
			String orderNo = mAdapter.dataList.get(currentIndex).getString("pay_order_no");
			mAdapter.dataList.remove(currentIndex);
			mAdapter.notifyDataSetChanged();
			
			showShortToast("订单" + orderNo + "已取消");
		}
	}

	/**
	 * 取消订单
	 */
	private void cancleOrder(JSONObject jsonObject) {
		try {
			java.util.Map<String,String> paramsMap = new HashMap<String,String>();		
			paramsMap.put("user_id", Session.getSession().getCurrUserVO().getUserId());
			// If pay_order_no is missing, getString throws, the exception is caught below, and no
			// request is sent.
			paramsMap.put("pay_order_no", jsonObject.getString("pay_order_no"));
			CommonTask  task = new CommonTask(getActivity(),this,"cancleOrderback", "appPaymentFacadeService.cancelCusPayOrder", paramsMap);
			task.execute();
		}catch(JSONException e){
			e.printStackTrace();
		}
	}

	/**
	 * 去支付
	 * @param jsonObject
	 */
	private void goPay(JSONObject jsonObject) {
		try {
			// CleanCostActivity gets the amount, the order number and the fromPayOrder flag; its
			// result returns to onActivityResult under GO_PAY_CODE.
			Intent intent = new Intent(getActivity(),CleanCostActivity.class);
			intent.putExtra("pay_sum", jsonObject.getDouble("pay_sum"));
			intent.putExtra("pay_order_no", jsonObject.getString("pay_order_no"));
			intent.putExtra("fromPayOrder", true);			
			startActivityForResult(intent, GO_PAY_CODE);
		}catch(JSONException e){
			e.printStackTrace();
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The row at currentIndex is removed only when the result is OK, the request code matches
		// and the extras carry success "Y"; any other outcome keeps the row.
		if(resultCode == Activity.RESULT_OK && requestCode == GO_PAY_CODE ){
			//支付完成
			if(data.getExtras() != null){
				String success = data.getExtras().getString("success");
				if(success != null && success.equals("Y")){
					//支付成功移除当前订单
					mAdapter.dataList.remove(currentIndex);
					mAdapter.notifyDataSetChanged();
				}
			}
			
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Holds the views of one inflated row so they are looked up only once and then reached through
	 * the row's tag.
	 */
	private class ViewHolder {
		TextView textview1;
		TextView textview2;
		TextView textview3;
		TextView textview4;
		TextView textview5;
		TextView textview6;
		TextView textview7;
		LinearLayout btnLayout;
		ImageView imageView;
		Button btn1;
		Button btn2;
	}
	
	
	
	class MyAdapter extends BaseAdapter {
		private String inflater = Context.LAYOUT_INFLATER_SERVICE;
		/**
		 * The fragment also clears and removes from this list directly, then calls
		 * notifyDataSetChanged itself.
		 */
		private List<JSONObject> dataList = new ArrayList<JSONObject>();
	    Typeface typeface = null;
		private LayoutInflater layoutinflater = (LayoutInflater) getApplicationContext().getSystemService(inflater);

		
		private MyAdapter() {
			
		}

		
        
		public void setDataList(List<JSONObject> dataList) {
			// The given list becomes the backing list, so later changes to it change the rows.
			this.dataList = dataList;
			this.notifyDataSetChanged();
		}

		
		public void addDataList(List<JSONObject> dataList) {
			this.dataList.addAll(dataList);
			this.notifyDataSetChanged();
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

		public View getView(final int position, View convertView, ViewGroup parent) {

			ViewHolder viewHolder;
			
			// A null convertView means a new row, which is inflated and gets a holder; otherwise
			// the holder stored in the tag is reused.
			if (convertView == null) {
				convertView = layoutinflater.inflate(R.layout.activity_payorder_item, null);
				viewHolder = new ViewHolder();
				
				viewHolder.textview1 = (TextView) convertView.findViewById(R.id.mypayorder_orderno_value);
				viewHolder.textview2 = (TextView) convertView.findViewById(R.id.mypayorder_pay_sum);
				viewHolder.textview3 = (TextView) convertView.findViewById(R.id.mypayorder_create_time);
				viewHolder.textview4 = (TextView) convertView.findViewById(R.id.mypayorder_pay_status);
				
				viewHolder.textview5 = (TextView) convertView.findViewById(R.id.mypayorder_pay_time_label);
				viewHolder.textview6 = (TextView) convertView.findViewById(R.id.mypayorder_pay_time);
				
				viewHolder.textview7 = (TextView) convertView.findViewById(R.id.mypayorder_pay_remark);
				viewHolder.btnLayout = (LinearLayout) convertView.findViewById(R.id.payorder_opt_btn_layout);
				viewHolder.imageView = (ImageView) convertView.findViewById(R.id.cell_split_line);
				
				viewHolder.btn1 =  (Button) convertView.findViewById(R.id.payorder_opt_btn1);
				viewHolder.btn2 = (Button) convertView.findViewById(R.id.payorder_opt_btn2);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			
			try {
				final JSONObject jsonObject = dataList.get(position);
				
				
				// Visibility is set in both branches because a recycled row may still carry the
				// other layout.
				if(status.equals("Y")){
					//如果是已经支付订单
					viewHolder.textview5.setVisibility(View.VISIBLE);
					viewHolder.textview6.setVisibility(View.VISIBLE);
					viewHolder.btnLayout.setVisibility(View.GONE);
					viewHolder.imageView.setVisibility(View.GONE);
				}else{
					//待支付,删除
					viewHolder.textview5.setVisibility(View.GONE);
					viewHolder.textview6.setVisibility(View.GONE);
					viewHolder.btnLayout.setVisibility(View.VISIBLE);
					viewHolder.imageView.setVisibility(View.VISIBLE);
				}
				
				// Listeners are set again on every bind so that a recycled row's buttons act on
				// its current position, captured here as final.
				viewHolder.btn1.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						//去支付
						currentIndex = position;
						PayOrderFragment.this.goPay(dataList.get(position));
					}
				});
				
				viewHolder.btn2.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						currentIndex = position;
						PayOrderFragment.this.cancleOrder(dataList.get(position));
					}
				});
				
				// getString throws on a missing key, which is caught below, so the fields after it
				// keep whatever text the recycled row had.
				viewHolder.textview1.setText(jsonObject.getString("pay_order_no"));
				// The double is shown with String.valueOf, so 12.5 appears as ￥12.5.
				viewHolder.textview2.setText("￥" + String.valueOf(jsonObject.getDouble("pay_sum")));
				viewHolder.textview3.setText(jsonObject.getString("create_time"));
				viewHolder.textview4.setText(jsonObject.getString("pay_status"));
				
				if(status.equals("Y")){
					//如果是已经支付订单
					viewHolder.textview6.setText(jsonObject.getString("pay_time"));
				}
				
				viewHolder.textview7.setText(jsonObject.getString("pay_remark"));


				
			} catch (JSONException e) {
				e.printStackTrace();
			}			

			return convertView;
		}
		
	}
}
