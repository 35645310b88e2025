/*
 * Shows the courier's reserved compartments from DemoData in two lists, one for all reservations
 * and one for those close to expiry, and two buttons switch between them. Each list sits in its
 * own FrameLayout, and showing one hides the other and moves the button highlight. Each adapter is
 * created the first time its list is shown and is then kept, so the data is read only once.
 * Remaining time is 60 minus the value returned by DemoData.getTimeLeft, and that same rule
 * decides which entries go into the expiry list.
 */
package cc.tallero.app.app4courier.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import cc.tallero.app.app4courier.R;
import cc.tallero.app.app4courier.base.BaseActivity;
import cc.tallero.app.app4courier.demo.DemoData;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@SuppressLint("NewApi")
public class MyPreActivity2 extends BaseActivity implements View.OnClickListener{
	
	private ListView makedListView,timeoutListView;
	private Button makedBtn,timeoutBtn;
	private FrameLayout makedLayout,timeoutLayout;
	/**
	 * Both adapters stay null until their list is first shown, and the show methods use that to
	 * fill each list only once.
	 */
	private MyAdapter makedAdapter;
	private MyAdapter timeoutAdapter;
	
	private final String MAKED_TYPE = "maked";
	private final String TIMEOUT_TYPE = "timeout";
	private String type = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// 设置布局
		setContentView(R.layout.activity_mypre);
		
		// type must be read before initComponent, because initComponent uses it to choose the
		// first list.
		initData();
				
		// 初始化页面组件
		initComponent();
	}
	
	private void initData() {
		this.type = getIntent().getStringExtra("type");
	}

	private void initComponent() {
		makedBtn = (Button) findViewById(R.id.mypre_maked_btn);
		timeoutBtn = (Button) findViewById(R.id.mypre_timeout_btn);
		
		makedLayout = (FrameLayout) findViewById(R.id.mypre_maked_list_layout);
		timeoutLayout = (FrameLayout) findViewById(R.id.mypre_timeout_layout);
		
		makedBtn.setOnClickListener(this);
		timeoutBtn.setOnClickListener(this);
		
		makedListView = (ListView) findViewById(R.id.mypre_maked_list);
		timeoutListView = (ListView) findViewById(R.id.mypre_timeout_list);
		
		// 初始化显示列表
		if (type != null && type.equals(TIMEOUT_TYPE)) {
			showTimeOutView();

		} else {
			showMakedView();
		}
	}
	
	public void showMakedView() {
		// Restyling happens only when the list is hidden, so pressing the button of the list
		// already on screen changes nothing.
		if (makedLayout.getVisibility() == View.GONE) {
			makedBtn.setBackgroundResource(R.drawable.home_topbar_bt);
			timeoutBtn.setBackground(null);
			makedLayout.setVisibility(View.VISIBLE);
			timeoutLayout.setVisibility(View.GONE);
		}
		// The maked list gets the whole DemoData reservation list.
		if (makedAdapter == null) {
			makedAdapter = new MyAdapter();
			makedListView.setAdapter(makedAdapter);
			makedAdapter.setDataList(DemoData.getInstance().getMypreList());
		}
	}
	
	private void showTimeOutView() {
		if (timeoutLayout.getVisibility() == View.GONE) {
			timeoutBtn.setBackgroundResource(R.drawable.home_topbar_bt);
			makedBtn.setBackground(null);
			makedLayout.setVisibility(View.GONE);
			timeoutLayout.setVisibility(View.VISIBLE);
		}
		if (timeoutAdapter == null) {
			timeoutAdapter = new MyAdapter();
			timeoutListView.setAdapter(timeoutAdapter);
			
			// Entries with a null or 已过期 value are skipped; the rest are kept when 60 minus the
			// value is below 20, e.g. 45 gives 15 and is kept, while 30 gives 30 and is left out.
			List<Map<String, Object>> list = DemoData.getInstance().getMypreList();
			List<Map<String, Object>> listTemp = new ArrayList<Map<String, Object>>();
			for(Map<String, Object> map: list) {
				String time = String.valueOf(map.get("time"));
				String timeLeft = DemoData.getInstance().getTimeLeft(time);
				if(timeLeft == null || timeLeft.equals("已过期")) {
					continue;
				}
				// parseInt throws NumberFormatException for any value other than 已过期 that is not a
				// whole number.
				if((60-Integer.parseInt(timeLeft)) < 20) {
					
					listTemp.add(map);
				} 
			}
			timeoutAdapter.setDataList(listTemp);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.mypre_maked_btn:
			showMakedView();
			break;
		case R.id.mypre_timeout_btn:
			showTimeOutView();
		default:
			break;
		}
		
	}
	
	class MyAdapter extends BaseAdapter {

		private String inflater = Context.LAYOUT_INFLATER_SERVICE;
		private LayoutInflater layoutinflater;
		private List<Map<String, Object>> dataList = new ArrayList<Map<String, Object>>();

		Typeface typeface = null;
		private MyAdapter() {
			// The font file is loaded once for each adapter and applied only to the three count
			// fields, when each row view is first inflated.
			typeface = Typeface.createFromAsset(getAssets(), "fonts/lcdNum.ttf");
			this.layoutinflater = (LayoutInflater) getSystemService(inflater);
		}

		public void setDataList(List<Map<String, Object>> dataList) {
			this.dataList = dataList;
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
		public View getView(int position, View convertView,
				ViewGroup parent) {
			ViewHolder viewHolder;

			if (convertView == null) {
				convertView = layoutinflater.inflate(
						R.layout.mypre_list_item, null);

				viewHolder = new ViewHolder();
				// View lookups happen only when a row is inflated; a recycled row gets its holder
				// back from the tag.
				viewHolder.nameTv = (TextView) convertView.findViewById(R.id.mypre_list_item_name);
				viewHolder.addressTv = (TextView) convertView.findViewById(R.id.mypre_list_item_address);
				viewHolder.timeTv = (TextView) convertView.findViewById(R.id.mypre_list_item_time);
				viewHolder.bigNumTv = (TextView) convertView.findViewById(R.id.mypre_list_item_num_big);
				viewHolder.middleNumTv = (TextView) convertView.findViewById(R.id.mypre_list_item_num_middle);
				viewHolder.smallNumTv = (TextView) convertView.findViewById(R.id.mypre_list_item_num_small);
				viewHolder.timeLeftTv = (TextView) convertView.findViewById(R.id.mypre_list_item_time_left);

				viewHolder.bigNumTv.setTypeface(typeface);
				viewHolder.middleNumTv.setTypeface(typeface);
				viewHolder.smallNumTv.setTypeface(typeface);

				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			
			Map<String, Object> map = dataList.get(position);
			// String.valueOf turns a missing map value into the text "null" and does not throw.
			viewHolder.nameTv.setText(String.valueOf(map.get("name")));
			viewHolder.addressTv.setText(String.valueOf(map.get("address")));
			viewHolder.timeTv.setText("预占时间:" +map.get("time"));
			
			String timeLeft = DemoData.getInstance().getTimeLeft(String.valueOf(map.get("time")));
			// With no value only the label is shown, the expired marker is shown as it is, and
			// otherwise the minutes left are shown, e.g. 45 gives "剩余时间:15分钟".
			if(timeLeft == null) {
				viewHolder.timeLeftTv.setText("剩余时间:");
			} else if(timeLeft.equals("已过期")) {
				viewHolder.timeLeftTv.setText("剩余时间:" + timeLeft);
			} else {
				int left = 60-Integer.parseInt(timeLeft);
				viewHolder.timeLeftTv.setText("剩余时间:" + left + "分钟");
			}
			
			// The three counts come from the big, middle and small keys and are shown in the font
			// loaded in the constructor.
			viewHolder.bigNumTv.setText(String.valueOf(map.get("big")));
			viewHolder.middleNumTv.setText(String.valueOf(map.get("middle")));
			viewHolder.smallNumTv.setText(String.valueOf(map.get("small")));
			
			return convertView;
		}
	}

	static class ViewHolder {
		TextView nameTv,addressTv,timeTv,bigNumTv,middleNumTv,smallNumTv,timeLeftTv;
		
	}
	
}
