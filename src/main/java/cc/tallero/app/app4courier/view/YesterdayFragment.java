/*
 * Shows a paged, pull-to-refresh list of the current user's overnight parcels. Each row has its
 * details, a barcode image, a dial action and a button that re-sends the pickup SMS. onCreateView
 * wires up the XListView and the adapter, then getData asks the server for page pageNum through
 * CommonTask, and the reply arrives in callback. callback appends the rows, moves pageNum on and
 * decides whether pull-to-load stays on; onRefresh and onLoadMore drive later requests through the
 * shared pageNum and pages fields, and onLoad stops whichever spinner is showing. Row buttons call
 * reSendSms, whose reply lands in reSendSmsBack.
 */
package cc.tallero.app.app4courier.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cc.tallero.app.app4courier.BaseFragment;
import cc.tallero.app.app4courier.R;
import cc.tallero.app.app4courier.Session;
import cc.tallero.app.app4courier.asynctask.CommonTask;
import cc.tallero.app.app4courier.util.ConfingInfo;
import cc.tallero.app.app4courier.util.ToolUtil;
import cc.tallero.app.app4courier.vo.YesterdayVO;
import cc.tallero.app.client.Response;

import com.widget.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class YesterdayFragment extends BaseFragment implements XListView.IXListViewListener, OnItemClickListener {

	private XListView listview;
	private MyAdapter mAdapter;
	/**
	 * Next page to request. It starts at 1, callback increments it after each successful page, and
	 * onRefresh resets it.
	 */
	private int pageNum = 1;
	/**
	 * Total page count from the last successful response. It is 0 before any response, so pages <
	 * pageNum means there is nothing more to load.
	 */
	private int pages = 0;

	@Override
	protected void onCreateView(Bundle savedInstanceState) {
		super.onCreateView(savedInstanceState);
		this.setContentView(R.layout.activity_refreshlist);
		// initComponent must run before getData, because callback uses listview and mAdapter.
		this.initComponent();
		this.getData();
	}

	/**
	 * getData passes this method's name to CommonTask as a string, so renaming it needs the same
	 * change there. A record missing any of the read keys throws JSONException out of this method.
	 */
	public void callback(Response response) throws JSONException {
		// Stops both spinners first, whatever the outcome.
		this.onLoad();
		if (response != null && response.getResultCode().equals("0")) {
			pages = response.getInt("pages");
			pageNum += 1;
			JSONArray jsonArray = response.getJSONArray("records");
			// pageNum already points past the page just loaded. With pages=3, loading page 3 makes
			// pageNum 4, and 3 < 4 turns pull-to-load off; the second flag is true only when this
			// page had no records.
			if (pages < pageNum) {
				listview.setPullLoadEnable(false, jsonArray.length() != 0 ? false : true);
			} else {
				listview.setPullLoadEnable(true, false);
			}
			if (jsonArray.length() > 0) {
				List<YesterdayVO> list = new ArrayList<YesterdayVO>();
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject obj = jsonArray.getJSONObject(i);
					YesterdayVO yesterdayVO = new YesterdayVO();
					yesterdayVO.setId(obj.getString("express_code"));
					yesterdayVO.setLinkMan(obj.getString("take_user_name"));
					yesterdayVO.setTelephone(obj.getString("take_user_phone"));
					yesterdayVO.setTime(obj.getString("store_time"));
					yesterdayVO.setAddress(obj.getString("container_id"));
					yesterdayVO.setStatusName(obj.getString("status_name"));
					yesterdayVO.setStandTime(obj.getString("stand_time"));
					list.add(yesterdayVO);
				}
				mAdapter.addDataList(list);
			} else {
				// An empty page clears every row shown so far, including rows appended from
				// earlier pages.
				mAdapter.dataList.clear();
				mAdapter.notifyDataSetChanged();
			}
		} else {
			// A null response or a result code other than "0" leaves pageNum and pages unchanged,
			// so the next load asks for the same page again.
			this.showShortToast("系统繁忙,请稍候再试。");
		}
	}

	/**
	 * Requests page pageNum of the overnight query at the configured page size. Callers must set
	 * pageNum first, as onRefresh does.
	 */
	private void getData() {
		Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("user_id", Session.getSession().getCurrUserVO().getUserId());
		paramsMap.put("qry_type", "overnight");
		paramsMap.put("page_size", String.valueOf(ConfingInfo.PAGE_SIZE));
		paramsMap.put("page_num", String.valueOf(pageNum));
		new CommonTask(this.getActivity(), this, "callback", "appCourierBizFacadeService.queryDeliverExptionFastgood",paramsMap).execute();
	}

	private void initComponent() {
		listview = (XListView) this.findViewById(R.id.list_view);
		// Load-more stays off until the first response tells callback how many pages exist.
		listview.setPullLoadEnable(false, false);
		listview.setPullRefreshEnable(true);
		mAdapter = new MyAdapter();
		listview.setAdapter(mAdapter);
		listview.setXListViewListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	}

	@Override
	public void onRefresh() {
		// Resets paging and empties the list before fetching page 1, so the refreshed page is not
		// appended after stale rows.
		pageNum = 1;
		mAdapter.dataList.clear();
		mAdapter.notifyDataSetChanged();
		this.getData();
	}

	@Override
	public void onLoadMore() {
		// Past the last page, only the footer spinner is stopped. Before any response, pages is 0
		// and pageNum is 1, so this branch is taken then too.
		if (pages < pageNum) {
			this.onLoad();
		} else {
			this.getData();
		}
	}

	protected void onLoad() {
		listview.stopRefresh();
		listview.stopLoadMore();
		listview.setRefreshTime("刚刚");
	}

	/**
	 * Backs the list with dataList, which every row callback reads. addDataList, setDataList or
	 * the fragment clearing it directly change the list, each followed by notifyDataSetChanged.
	 */
	class MyAdapter extends BaseAdapter {

		private String inflater = Context.LAYOUT_INFLATER_SERVICE;
		private List<YesterdayVO> dataList = new ArrayList<YesterdayVO>();
		Typeface typeface = null;
		/**
		 * Looked up once when the adapter is built and reused for every inflated row.
		 */
		private LayoutInflater layoutinflater = (LayoutInflater) getApplicationContext().getSystemService(inflater);

		public void setDataList(List<YesterdayVO> dataList) {
			// Keeps the caller's list reference instead of copying it, so the caller's later
			// changes show up in the adapter.
			this.dataList = dataList;
			this.notifyDataSetChanged();
		}

		public void addDataList(List<YesterdayVO> dataList) {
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
			ViewHolder viewHolder = null;
			// Inflation and view lookups happen only for new rows; recycled rows reuse the
			// ViewHolder stored in the tag.
			if (convertView == null) {
				convertView = layoutinflater.inflate(R.layout.activity_exception_item, null);
				viewHolder = new ViewHolder();
				viewHolder.textview1 = (TextView) convertView.findViewById(R.id.exception_no_value);
				viewHolder.textview2 = (TextView) convertView.findViewById(R.id.exception_exp_time);
				viewHolder.textview3 = (TextView) convertView.findViewById(R.id.exception_exp_telephone);
				viewHolder.textview4 = (TextView) convertView.findViewById(R.id.exception_exp_address);
				viewHolder.textview5 = (TextView) convertView.findViewById(R.id.exp_linkman);
				
				viewHolder.updateBtn = (Button) convertView.findViewById(R.id.exception_update_telephone);
				// Button visibility and the flag image are the same for every row, so they are set
				// once here instead of on each bind.
				viewHolder.updateBtn.setVisibility(View.GONE);
				
				viewHolder.reSendSmsBtn = (Button) convertView.findViewById(R.id.exception_resendsms_btn);
				viewHolder.reSendSmsBtn.setVisibility(View.VISIBLE);
				
				viewHolder.callPhoneBtn = (Button) convertView.findViewById(R.id.exception_call_phone_btn);
				viewHolder.callPhoneBtn.setVisibility(View.VISIBLE);
				
				viewHolder.statusTv = (TextView) convertView.findViewById(R.id.exception_exp_status);
				viewHolder.standTimeTv = (TextView) convertView.findViewById(R.id.exception_stand_time);
				
				viewHolder.flagImg = (ImageView) convertView.findViewById(R.id.exception_exp_flag);
				viewHolder.flagImg.setBackgroundResource(R.drawable.yesterday_fail);
				viewHolder.scanImg = (ImageView) convertView.findViewById(R.id.exception_exp_scan);
				
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			final YesterdayVO yesterdayVO = dataList.get(position);
			viewHolder.textview1.setText(yesterdayVO.getId());
			viewHolder.textview2.setText(yesterdayVO.getTime());
			viewHolder.textview3.setText(yesterdayVO.getTelephone());
			viewHolder.textview4.setText(yesterdayVO.getAddress());
			viewHolder.textview5.setText(yesterdayVO.getLinkMan());
			viewHolder.statusTv.setText(yesterdayVO.getStatusName());
			viewHolder.standTimeTv.setText(yesterdayVO.getStandTime());
			
			
			// Listeners are replaced on every bind because a recycled view may now show another
			// position. They read dataList at click time, not the yesterdayVO bound here.
			viewHolder.reSendSmsBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					reSendSms(dataList.get(position),position);
				}
			});
			
			viewHolder.callPhoneBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
		    		Intent intent = new Intent(); 
		    		// ACTION_DIAL opens the dialer with the number filled in; the user still has
		    		// to place the call.
		    		intent.setAction(Intent.ACTION_DIAL);
		    		intent.setData(Uri.parse("tel:" + dataList.get(position).getTelephone())); 
		    		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
		    		startActivity(intent); 
				}
			});
			// Tapping the phone number text does the same as the call button.
			viewHolder.textview3.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
		    		Intent intent = new Intent(); 
		    		intent.setAction(Intent.ACTION_DIAL);
		    		intent.setData(Uri.parse("tel:" + dataList.get(position).getTelephone())); 
		    		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
		    		startActivity(intent); 
				}
			});
			
			// The barcode encodes the express code at the image view's layout size. Visibility is
			// set in both branches because a recycled row may have hidden the image.
			Bitmap bt = ToolUtil.CreateOneDCode(viewHolder.scanImg.getLayoutParams().width,viewHolder.scanImg.getLayoutParams().height,yesterdayVO.getId(),getApplicationContext());
			if(bt!=null){
				viewHolder.scanImg.setImageBitmap(bt);
				viewHolder.scanImg.setVisibility(View.VISIBLE);
			}else{
				viewHolder.scanImg.setVisibility(View.GONE);
			}
			return convertView;
		}
	}

	/**
	 * Caches one row's views so getView avoids repeated findViewById. textview1 to textview5 hold
	 * the express code, store time, phone, container id and link man.
	 */
	private class ViewHolder {
		TextView textview1;
		TextView textview2;
		TextView textview3;
		TextView textview4;
		TextView textview5;
		
		ImageView flagImg;
		ImageView scanImg;
		Button updateBtn;
		TextView statusTv;
		
		Button reSendSmsBtn;
		Button callPhoneBtn;
		TextView standTimeTv;
	}
	
	
	/**
	 * Asks the server to re-send the pickup SMS for this express code as the current user; the
	 * reply goes to reSendSmsBack.
	 */
	private void reSendSms(YesterdayVO yesterdayVO,int position){
		Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("user_id", Session.getSession().getCurrUserVO().getUserId());
		paramsMap.put("express_code",yesterdayVO.getId());
		new CommonTask(this.getActivity(), this, "reSendSmsBack", "appCourierBizFacadeService.reSendTakeSMS",paramsMap).execute();
	}
	
	/**
	 * Only success gives feedback; a null or failed response shows nothing.
	 */
	public void reSendSmsBack(Response response){
		if (response != null && response.getResultCode().equals("0")) {
			this.showShortToast("取件短信已重新发送");
		}
	}
}
