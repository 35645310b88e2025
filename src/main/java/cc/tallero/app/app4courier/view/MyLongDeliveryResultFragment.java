/*
 * Loads the current courier's finished remote-delivery records page by page into a pull-to-refresh
 * list, and lets each row lock or unlock its parcel. getData sends the user id, query type and
 * paging values through a CommonTask that reports back to callback, which parses the records,
 * decides whether more pages can load, advances pageNum and appends the rows to the adapter. A
 * refresh clears the rows and restarts at page 1. A row's button starts a lock or unlock request
 * and stores the row position in currentIndex, which lockCallback and unlockCallback use to update
 * that row's status in place.
 */
package cc.tallero.app.app4courier.view;

import android.app.AlertDialog;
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
import cc.tallero.app.app4courier.demo.DemoData;
import cc.tallero.app.app4courier.util.ConfingInfo;
import cc.tallero.app.app4courier.vo.LongDeliveryResultVO;
import cc.tallero.app.client.Response;

import com.widget.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyLongDeliveryResultFragment extends BaseFragment implements XListView.IXListViewListener,AdapterView.OnItemClickListener{
	
	private XListView listview;
	private MyAdapter mAdapter;
	private List<LongDeliveryResultVO> listTemp=null;
	/**
	 * Position of the row whose lock button was last tapped; -1 until a tap, then read by the
	 * lock, unlock and dialog handlers.
	 */
	private int currentIndex=-1;
	public static final int GET_CODE = 44;

	private int pageSize  = ConfingInfo.PAGE_SIZE;
	/**
	 * Next page to request; starts at 1 and goes up by one after each successful response.
	 */
	private int pageNum  = 1;
	/**
	 * Total page count from the last successful response; stays 0 until the first one arrives.
	 */
	private int pages  = 0;
	
	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	protected void onCreateView(Bundle savedInstanceState) {
		super.onCreateView(savedInstanceState);
		
		// 设置布局
		setContentView(R.layout.activity_refreshlist);
		
		// 初始化页面组件
		initComponent();
		
		// The first page is requested as soon as the list and adapter exist, because callback
		// writes into both.
		getData();
	}

	/**
	 * The string "callback" names the public method below that takes the Response, so the two
	 * names must stay the same.
	 */
	private void getData() {
		// 请求参数
		Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("user_id", Session.getSession().getCurrUserVO().getUserId());
		paramsMap.put("qry_type", "remote_post_finished");
		paramsMap.put("page_size", String.valueOf(pageSize));
		paramsMap.put("page_num", String.valueOf(pageNum));
		// 执行网络访问
		new CommonTask(getActivity(),
				this,
				"callback",
				"appCourierBizFacadeService.queryRemoteDeliverFastgood",
				paramsMap).execute();
	}

	public void callback(Response response) {
		// The header and footer spinners stop first, so they end even when the result code is not
		// "0" or the parsing throws.
		onLoad();
		try {
			// Only result code "0" counts as success; a null response or any other code leaves the
			// rows, pages and pageNum as they were.
			if (response != null && response.getResultCode().equals("0")) {
				pages = response.getInt("pages");
				JSONArray jsonArray = response.getJSONArray("records");
				List<LongDeliveryResultVO> list = createList(jsonArray);
				
				// Example: pages=3 and pageNum=1 keeps load-more on; pages=3 and pageNum=3 turns
				// it off, and the second flag is true only when that last page had no rows.
				if(pages > pageNum) {
					listview.setPullLoadEnable(true,false);
				} else {
					listview.setPullLoadEnable(false,list.size()==0?true:false);
				}
				// pageNum moves on before the rows are appended, so the next load-more asks for
				// the following page.
				pageNum++;
				mAdapter.addDataList(list);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * getString throws JSONException when any key is missing, which drops the whole page in
	 * callback; stand_time "2h15m" becomes "2小时15分钟".
	 */
	private List<LongDeliveryResultVO> createList(JSONArray jsonArray) throws JSONException{
		List<LongDeliveryResultVO> list = new ArrayList<LongDeliveryResultVO>();
		for(int i=0; i<jsonArray.length(); i++) {
			JSONObject obj = jsonArray.getJSONObject(i);
			LongDeliveryResultVO deliveryVO = new LongDeliveryResultVO();
			deliveryVO.setScanCode(obj.getString("express_code"));
			deliveryVO.setCusName(obj.getString("take_user_name"));
			deliveryVO.setTelephone(obj.getString("take_user_phone"));
			deliveryVO.setStatus(obj.getString("status"));
			deliveryVO.setStatusName(obj.getString("status_name"));
			deliveryVO.setStoreTime(obj.getString("store_time"));
			deliveryVO.setStandTime(obj.getString("stand_time").replace("h", "小时").replace("m", "分钟"));
			
			deliveryVO.setDomainName(obj.getString("domain_name"));
			deliveryVO.setContainerName(obj.getString("container_name"));
			deliveryVO.setMounthName(obj.getString("mounth_name"));
			
			
			list.add(deliveryVO);
		}
		
		return list;
	}

	private void initComponent() {
		listview = (XListView) this.findViewById(R.id.list_view);
		listview.setPullLoadEnable(false,false);
		listview.setPullRefreshEnable(true);
		mAdapter = new MyAdapter();
		listview.setAdapter(mAdapter);
		listview.setXListViewListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
	}

	@Override
	public void onRefresh() {
		// The old rows are cleared before the request, so after a refresh the list holds only the
		// new page 1.
		mAdapter.dataList.clear();
		mAdapter.notifyDataSetChanged();
		pageNum = 1;
		getData();
	}

	@Override
	public void onLoadMore() {
        // All pages are loaded once pageNum passes pages: with pages=2 and two loads done,
        // pageNum=3, so only the footer is stopped; while pages is 0 a request is still sent.
        if(pages > 0 && pages < pageNum) {
        	onLoad();
        } else {
        	getData();
        }
	}
    
	/**
	 * Holds the rows in dataList; addDataList appends a page, and setDataList replaces the list
	 * itself with the one passed in.
	 */
	class MyAdapter extends BaseAdapter {

		private String inflater = Context.LAYOUT_INFLATER_SERVICE;
		private LayoutInflater layoutinflater;
		private List<LongDeliveryResultVO> dataList = new ArrayList<LongDeliveryResultVO>();

		Typeface typeface = null;
		private MyAdapter() {
			this.layoutinflater = (LayoutInflater) getApplicationContext()
					.getSystemService(inflater);
		}

		public void setDataList(List<LongDeliveryResultVO> dataList) {
			this.dataList = dataList;
			notifyDataSetChanged();
		}
		
		public void addDataList(List<LongDeliveryResultVO> dataList) {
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
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder viewHolder;

			if (convertView == null) {
				convertView = layoutinflater.inflate(
						R.layout.activity_longdeliveryresult_item, null);

				viewHolder = new ViewHolder();
				viewHolder.lockButton = (Button) convertView.findViewById(R.id.longdeliveryresult_get_btn);
				viewHolder.codeTv = (TextView) convertView.findViewById(R.id.longdeliveryresult_exp_id);
				viewHolder.timeTv = (TextView) convertView.findViewById(R.id.longdeliveryresult_time);
				viewHolder.statusTv = (TextView) convertView.findViewById(R.id.longdeliveryresult_status);
				viewHolder.pointTv = (TextView) convertView.findViewById(R.id.longdeliveryresult_exp_point_address);
				viewHolder.boxInfoTv = (TextView) convertView.findViewById(R.id.longdeliveryresult_boxinfo);
				viewHolder.cusNameTv = (TextView) convertView.findViewById(R.id.longdeliveryresult_cusname);
				viewHolder.telephoneTv = (TextView) convertView.findViewById(R.id.longdeliveryresult_cusname_telephone);
				

				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			
			// The listener is set again on every bind, so a recycled row acts on its current
			// position and not on the one it was first built for.
			viewHolder.lockButton.setOnClickListener(new View.OnClickListener() {  
                @Override  
                public void onClick(View v) {
                	lockCall(dataList.get(position));
                	currentIndex=position;
                }
            });
			
			LongDeliveryResultVO deliveryVO = dataList.get(position);
			String status = deliveryVO.getStatus();
			// Only a waiting parcel (lock) and a locked parcel (unlock) show the button; any other
			// status hides it.
			if(status.equals("deliver_to_be_take")) {
				viewHolder.lockButton.setText("锁定");
				viewHolder.lockButton.setVisibility(View.VISIBLE);
			} else if(status.equals("deliver_lock")) {
				viewHolder.lockButton.setText("解锁");
				viewHolder.lockButton.setVisibility(View.VISIBLE);
			} else {
				viewHolder.lockButton.setVisibility(View.GONE);
			}
			viewHolder.codeTv.setText(deliveryVO.getScanCode());
			viewHolder.timeTv.setText(deliveryVO.getStoreTime());
			viewHolder.statusTv.setText(deliveryVO.getStatusName());
			viewHolder.pointTv.setText(deliveryVO.getStandTime()); //摆存时间
			// Domain, container and mounth names are joined with no separator between them.
			viewHolder.boxInfoTv.setText(deliveryVO.getDomainName()+deliveryVO.getContainerName()+deliveryVO.getMounthName());
			viewHolder.cusNameTv.setText(deliveryVO.getCusName());
			viewHolder.telephoneTv.setText(deliveryVO.getTelephone());
			
			return convertView;
		}
	}

	private class ViewHolder {
		TextView codeTv,timeTv,statusTv,pointTv,boxInfoTv,cusNameTv,telephoneTv;
		Button lockButton;
	}

	private void goScan(int index) {
		currentIndex = index;   
	}
	private void call() {
		// 执行capp的接口,并回调本地的方法
		new CommonTask(getActivity(), this, "openBox", null, null).execute();
	}
	public void openBox(Map<String, Object> map){
		showMyDialog("系统提示", "亲,【格口编号：33】将为您打开,请放入快件。", "确定", null);
	}
	public void isOver(Map<String, Object> map){
		showShortToast("投递成功。");
	}
	
	
	@Override
    protected void dealWith1(AlertDialog dialogBuilder) {
		super.dealWith1(dialogBuilder);
		
		// Removes the tapped entry from the DemoData list, refills listTemp with what is left and
		// makes it the adapter's list, so later appends go into listTemp.
		DemoData.getInstance().getLdReusltList().remove(currentIndex);
		listTemp.clear();
		listTemp.addAll(DemoData.getInstance().getLdReusltList());
		mAdapter.setDataList(listTemp);
		
    }
	
	protected void onLoad() {
        listview.stopRefresh();
        listview.stopLoadMore();
        listview.setRefreshTime("刚刚");
    }

	/**
	 * On success only the row at currentIndex changes to the locked status; nothing is fetched
	 * again.
	 */
	public void lockCallback(Response response){
		if(response != null && response.getResultCode().equals("0")) {
			mAdapter.dataList.get(currentIndex).setStatus("deliver_lock");
			mAdapter.dataList.get(currentIndex).setStatusName("投递未取已锁定");
			mAdapter.notifyDataSetChanged();
			showShortToast("已锁定");
		}
		
	}
    
	/**
	 * Undoes lockCallback for the row at currentIndex and sets it back to the waiting status.
	 */
	public void unlockCallback(Response response){
		if(response != null && response.getResultCode().equals("0")) {
			mAdapter.dataList.get(currentIndex).setStatus("deliver_to_be_take");
			mAdapter.dataList.get(currentIndex).setStatusName("投递待取");
			
			mAdapter.notifyDataSetChanged();
			showShortToast("已解锁");
		}
		
	}
	
	/**
	 * The lock interface is the default; only a parcel already in deliver_lock switches both the
	 * interface and the callback name to their unlock forms.
	 */
	private void lockCall(LongDeliveryResultVO longDeliveryResultVO) {
		// 请求参数
		Map<String, String> paramsMap = new HashMap<String, String>();

		String ifaceCode = "appCourierBizFacadeService.lockFastMain";
		String callback = "lockCallback";
		String status = longDeliveryResultVO.getStatus();
		if(!(status.equals("deliver_to_be_take"))) {
			// 已锁定的快件点击时调用解锁接口
			if(status.equals("deliver_lock")) {
				ifaceCode = "appCourierBizFacadeService.unlockFastMain";
				callback = "unlockCallback";
			}
		}

		paramsMap.put("user_id", Session.getSession().getCurrUserVO().getUserId());
		paramsMap.put("express_code", longDeliveryResultVO.getScanCode());
		// 执行网络访问
		new CommonTask(getActivity(),
				this,
				callback,
				ifaceCode,
				paramsMap).execute();
	}
	
}
