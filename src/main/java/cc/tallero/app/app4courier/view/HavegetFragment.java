/*
 * Lists a courier's items of query type "confirm_wait_take" in a pull-to-refresh XListView,
 * fetched page by page from a remote service. getData sends the current pageNum, and CommonTask
 * hands the response to callback, which reads the total page count, advances pageNum, turns each
 * record into a ToBeGetVO and appends it to the adapter. After each successful response pageNum
 * holds the next page to request and pages the last total reported. onRefresh resets to page 1 and
 * empties the list, while onLoadMore compares the two fields to decide whether to fetch.
 */
package cc.tallero.app.app4courier.view;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import cc.tallero.app.app4courier.BaseFragment;
import cc.tallero.app.app4courier.R;
import cc.tallero.app.app4courier.Session;
import cc.tallero.app.app4courier.asynctask.CommonTask;
import cc.tallero.app.app4courier.util.ConfingInfo;
import cc.tallero.app.app4courier.vo.ToBeGetVO;
import cc.tallero.app.client.Response;

import com.widget.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 快递员已揽件
 */
public class HavegetFragment extends BaseFragment implements 
	XListView.IXListViewListener, AdapterView.OnItemClickListener {

	private MyAdapter mAdapter;
	private XListView listview;
	private int pageNum = 1;
	private int pages = 0;

	@Override
	protected void onCreateView(Bundle savedInstanceState) {
		super.onCreateView(savedInstanceState);
		setContentView(R.layout.activity_refreshlist);

		initComponent();
		getData();
	}
	public void callback(Response response) throws JSONException{
		// Stops both list indicators on every response, whether it succeeded or not.
		onLoad();
		if(response != null && response.getResultCode().equals("0")){
			pages = response.getInt("pages");
			// pageNum advances only on success, so a failed request is retried with the same page.
			pageNum  +=1;
			JSONArray jsonArray = response.getJSONArray("records");
			// With pages = 3, loading page 3 leaves pageNum at 4, so load-more is turned off, with
			// true as the second argument only when that last page held no records.
			if(pages<pageNum){
				listview.setPullLoadEnable(false, jsonArray.length()== 0 ? 
					true : false);
			}else{
				listview.setPullLoadEnable(true,false);
			}

			if (jsonArray.length() > 0) {

				List<ToBeGetVO> list = new ArrayList<ToBeGetVO>();
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject obj = jsonArray.getJSONObject(i);
					ToBeGetVO beGetVO = new ToBeGetVO();
					// Any absent field becomes an empty string through checkHasAndReturn.
					beGetVO.setAddress(checkHasAndReturn(obj, "send_addr_detail"));
					beGetVO.setLinkMan(checkHasAndReturn(obj, "send_user_name"));
					beGetVO.setTelephone(checkHasAndReturn(obj, "send_user_phone"));
					beGetVO.setTime(checkHasAndReturn(obj, "send_time"));
					beGetVO.setId(checkHasAndReturn(obj, "express_code"));
					list.add(beGetVO);
				}
				mAdapter.addDataList(list);

			} else if (pageNum == 2) {
				// 第一页为空时清空列表，后面的空页保留已加载的数据
				mAdapter.dataList.clear();
				// pageNum equal to 2 here means the empty page was page 1, since pageNum was
				// already advanced.
				mAdapter.notifyDataSetChanged();
			}
		}else{
			showShortToast("系统繁忙,请稍候再试。");	
		}	
	}
	/**
	 * 读取JSONObject数据
	 * @param obj
	 * @param name
	 * @return
	 */
	private String checkHasAndReturn(JSONObject obj,String name){
		// Returns "" when the key is absent or getString throws; the exception is printed, not
		// rethrown, so one bad field does not stop the record loop.
		String str = "";
		try {
			if(obj.has(name)){
				str= obj.getString(name);
			}  
		} catch (Exception e) {
			e.printStackTrace();
		}
		return str;
	}   

	private void getData() {
		Map<String, String> paramsMap = new HashMap<String, String>();
		// page_size comes from ConfingInfo.PAGE_SIZE and page_num is the page callback last
		// advanced to.
		paramsMap.put("user_id", Session.getSession().getCurrUserVO().getUserId()); 
		paramsMap.put("qry_type", "confirm_wait_take");
		paramsMap.put("page_size", String.valueOf(ConfingInfo.PAGE_SIZE));
		paramsMap.put("page_num", String.valueOf(pageNum));
		new CommonTask(getActivity(), this,
				"callback", "appCourierBizFacadeService.queryCourierSendFastgood",
				paramsMap).execute();
	}

	// ------------------------------------ listview开始 ----------------
	private void initComponent() {
		listview = (XListView) findViewById(R.id.list_view);
		// Load-more starts off until the first response reports how many pages exist;
		// pull-to-refresh is on from the start.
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
	public void onResume() {
		super.onResume();
	}

	private String inflater = Context.LAYOUT_INFLATER_SERVICE;

	/**
	 * Owns dataList, which onRefresh and callback also clear directly before notifying.
	 */
	class MyAdapter extends BaseAdapter {

		private List<ToBeGetVO> dataList = new ArrayList<ToBeGetVO>();

		Typeface typeface = null;
		private LayoutInflater layoutinflater;

		private MyAdapter() {
			// inflater holds Context.LAYOUT_INFLATER_SERVICE, so this fetches a LayoutInflater
			// from the application context.
			layoutinflater = (LayoutInflater) getApplicationContext()
					.getSystemService(inflater);
		}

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
			if (convertView == null) {
				convertView = layoutinflater.inflate(
						R.layout.activity_haveget_item, null);
				viewHolder = new ViewHolder();
				viewHolder.textview1 = (TextView) convertView.findViewById(R.id.tobeget_point_value);
				viewHolder.textview2 = (TextView) convertView.findViewById(R.id.tobeget_exp_time);
				viewHolder.textview3 = (TextView) convertView.findViewById(R.id.tobeget_exp_address);
				viewHolder.imgBtn = (Button) convertView.findViewById(R.id.tobeget_get_btn);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			ToBeGetVO failVO = dataList.get(position);
			viewHolder.textview1.setText(failVO.getPoint());
			viewHolder.textview2.setText(failVO.getTime());
			viewHolder.textview3.setText(failVO.getAddress());

			// The listener is set again on each bind, so a recycled row's button acts on its
			// current position rather than the one it was inflated for.
			viewHolder.imgBtn.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					getExp(dataList.get(position));	
				}
			});
			return convertView;
		}
	}
	/**
	 * 领取快递
	 * @param vo
	 */
	private void getExp(ToBeGetVO vo){

	}

	private class ViewHolder {
		TextView textview1, textview2, textview3;
		Button imgBtn;
	}

	@Override
	public void onRefresh() {
		// Resetting pageNum and clearing the rows first makes the page 1 fetch replace the old
		// list instead of adding to it.
		pageNum = 1;
		mAdapter.dataList.clear();
		mAdapter.notifyDataSetChanged();
		getData();
	}

	@Override
	public void onLoadMore() {
		// When no pages remain, only the footer indicator is stopped and no request is sent.
		if(pages<pageNum){
			onLoad();
		}else{
			getData();
		}
	}

	// ----------------- end listview ---------
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
	}
}
