/*
 * Shows a side-by-side comparison between the current user (left column) and another courier from
 * a ranking, passed in as a RankingVO. The rows are province, city, district, express company and
 * rank, plus either average entry time when type is "2" or business volume otherwise. compare runs
 * once during setup with an empty company name, and again after callback receives the user's
 * express company from the server. MyAdapter draws each row and colours the larger side of numeric
 * rows green.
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
import android.widget.ListView;
import android.widget.TextView;

import cc.tallero.app.app4courier.R;
import cc.tallero.app.app4courier.Session;
import cc.tallero.app.app4courier.asynctask.CommonTask;
import cc.tallero.app.app4courier.base.BaseActivity;
import cc.tallero.app.app4courier.util.GlobalInfo;
import cc.tallero.app.app4courier.vo.RankingVO;
import cc.tallero.app.app4courier.vo.UserVO;
import cc.tallero.app.client.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class CompareActivity extends BaseActivity{

	private ListView compareList;
	private TextView rNameTv;
	/**
	 * Left-column figures passed by the ranking screen; each defaults to 0 when the extra is
	 * missing.
	 */
	private int myRanking,myGross;
	private double myAvgTime;
	private MyAdapter myAdapter;
	private RankingVO userVO;
	/**
	 * Empty until callback fills it, so the first comparison shows a blank company.
	 */
	private String type,companyName = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.compare);
		userVO = (RankingVO) getIntent().getSerializableExtra("userVO");
		type = getIntent().getStringExtra("type");
		myRanking = getIntent().getIntExtra("myRanking", 0);
		myGross = getIntent().getIntExtra("myGross", 0);
		myAvgTime = getIntent().getDoubleExtra("myAvgTime", 0);
		initComponent();
		getData();
	}

	private void initComponent() {
		rNameTv = (TextView)findViewById(R.id.compare_r_name);
		rNameTv.setText(userVO.getCourierName());
		compareList = (ListView)findViewById(R.id.compare_list);
		// The adapter must exist before compare, because createMap reads the key constants from
		// it.
		myAdapter = new MyAdapter();
		compareList.setAdapter(myAdapter);
		
		compare();
	}
	
	
	
	/**
	 * Takes the company name from the first record only; with an empty array or a JSONException it
	 * keeps the previous value, then rebuilds the rows either way.
	 */
	public void callback(Response response) {
		if (response != null) {
			if (response.getResultCode().equals("0")) {
				JSONArray jsonAry = response.getJSONArray("records");
				if (jsonAry.length() > 0) {
					try {
						companyName = jsonAry.getJSONObject(0).getString("exp_company_name");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				compare();
			}
		}
		
	}
	
	private void getData(){
		Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("user_id", Session.getSession().getCurrUserVO()
				.getUserId());
		new CommonTask(this, this, "callback",
				"appExpressCompanyFacadeService.qryCusBelongExpressCompany", paramsMap).execute();
	}

	@SuppressLint("DefaultLocale")
	private void compare(){
		UserVO currentUser = Session.getSession().getCurrUserVO();
		List<Map<String, Object>> list = new ArrayList<Map<String,Object>>();
		list.add(createMap(currentUser.getProvinceName(), "省", userVO.getProvince()));
		list.add(createMap(currentUser.getCityName(), "市", userVO.getCity()));
		list.add(createMap(currentUser.getAreaName(), "区县", userVO.getDistrict()));
		list.add(createMap(companyName, "快递公司", userVO.getExpressCompany()));
		list.add(createMap(myRanking, "排名", userVO.getRank()));
		// The right-hand postGross text is parsed as a double for average time and as an int for
		// volume, so for type other than "2" it must be a whole number.
		if(type.equals("2")){
			list.add(createMap(myAvgTime, "录入平均时长", Double.parseDouble(userVO.getPostGross())));
		}else{
			list.add(createMap(myGross, "业务量", Integer.parseInt(userVO.getPostGross())));
		}
		myAdapter.setDataList(list);
	}
	
	/**
	 * Builds one row map keyed by the adapter's constants, e.g. ("Beijing", "省", "Tianjin").
	 */
	private Map<String,Object> createMap(Object left,String infoStr,Object right){
		Map<String,Object> map = new HashMap<String, Object>();
		map.put(myAdapter.LEFT_STR, left);
		map.put(myAdapter.INFO_STR, infoStr);
		map.put(myAdapter.RIGHT_STR, right);
		return map;
	}
	

	/**
	 * 自定义的Adapter
	 * 
	 */
	class MyAdapter extends BaseAdapter {
		private LayoutInflater layoutinflater;
		private String inflater = Context.LAYOUT_INFLATER_SERVICE;
		private List<Map<String, Object>> dataList = new ArrayList<Map<String, Object>>();
		private final String LEFT_STR = "left_str";
		private final String RIGHT_STR = "right_str";
		private final String INFO_STR = "info_str";
		Typeface typeface = null;

		@SuppressWarnings("static-access")
		private MyAdapter() {
			layoutinflater = (LayoutInflater) getApplicationContext()
					.getSystemService(inflater);
		}

		/**
		 * Replaces the list rather than copying it, and refreshes the ListView straight away.
		 */
		public void setDataList(List<Map<String, Object>> dataList) {
			this.dataList = dataList;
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

		@SuppressWarnings("static-access")
		@SuppressLint({ "DefaultLocale", "DefaultLocale" })
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// The ViewHolder kept in the view's tag saves repeating the three findViewById lookups
			// when a row view is recycled.
			ViewHolder viewHolder = null;
			if (convertView == null) {
				convertView = layoutinflater.inflate(R.layout.compare_item,
						null);
				viewHolder = new ViewHolder();
				viewHolder.leftTv = (TextView) convertView
						.findViewById(R.id.text_left);
				viewHolder.infoTv = (TextView) convertView
						.findViewById(R.id.text_info);
				viewHolder.rightTv = (TextView) convertView
						.findViewById(R.id.text_right);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			
			
			Map<String, Object> map = dataList
					.get(position);
			
			Object left = map.get(LEFT_STR);
			Object right = map.get(RIGHT_STR);
			// Only Integer or Double left values are compared; text rows such as province keep
			// their default colours.
			if(left instanceof Double || left instanceof Integer){
				double leftD = Double.parseDouble(String.valueOf(map.get(LEFT_STR)));
				double rightD = Double.parseDouble(String.valueOf(map.get(RIGHT_STR)));
				// The larger side turns green and equal values turn both green, e.g. left 3 and
				// right 5 colour only the right, while 4 and 4 colour both.
				if(leftD >= rightD){
					viewHolder.leftTv.setTextColor(getResources().getColor(GlobalInfo.getResourceId("txt_green", "color")));
				}
				if(leftD <= rightD){
					viewHolder.rightTv.setTextColor(getResources().getColor(GlobalInfo.getResourceId("txt_green", "color")));
				}
			}
			
			String info = String.valueOf(map.get(INFO_STR));
			viewHolder.leftTv.setText(String.valueOf(left));
			viewHolder.rightTv.setText(String.valueOf(right));
			viewHolder.infoTv.setText(info);
			
			return convertView;
		}
	}
	/**
	 * Holds the three text views of one row between getView calls.
	 */
	private class ViewHolder{
		TextView leftTv,infoTv,rightTv;
	}
}
