/*
 * Shows a courier ranking list for one metric, chosen by the "intent_type" argument, within a
 * scope chosen by RankingActivity.currentRankType. onCreateView reads the argument, binds the
 * header views, then refreshRanking starts a CommonTask whose response is handled by callback.
 * callback fills the current user's header, stores the rank on the session user for the active
 * scope, and hands the parsed records to MyAdapter. The fields type, myRanking, myGross and
 * myAvgTime are shared with the adapter, which passes them to CompareActivity when a row's compare
 * button is tapped.
 */
package cc.tallero.app.app4courier.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cc.tallero.app.app4courier.BaseFragment;
import cc.tallero.app.app4courier.R;
import cc.tallero.app.app4courier.Session;
import cc.tallero.app.app4courier.asynctask.CommonTask;
import cc.tallero.app.app4courier.util.GlobalInfo;
import cc.tallero.app.app4courier.util.ToolUtil;
import cc.tallero.app.app4courier.vo.RankingVO;
import cc.tallero.app.app4courier.vo.UserVO;
import cc.tallero.app.client.Response;

import com.widget.XListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RankingFragment extends BaseFragment implements
		XListView.IXListViewListener {

	/**
	 * onCreateView reads this key from getArguments, so the fragment must be created with an
	 * arguments Bundle holding it, otherwise type is null and the later type.equals calls throw.
	 */
	public static final String INTENT_TYPE = "intent_type";

	private TextView textRankTv;
	private TextView usernameTv;
	private TextView remarkTv;
	private TextView scoreTv;
	private ImageView imgFace;
	private ImageView lvImg;
	private TextView compareBtn;
	private XListView listview;
	private MyAdapter mAdapter;
	List<UserVO> listTemp;

	/**
	 * Metric code: refreshRanking maps "1" to the take query, "2" to the average-time query and
	 * anything else to the delivery query; callback reads post_gross only for "0".
	 */
	private String type = "0";
	private int myRanking = 0;
	/**
	 * Only one of myGross and myAvgTime is updated per response ("2" sets myAvgTime), so the other
	 * keeps its earlier value.
	 */
	private int myGross = 0;
	private double myAvgTime = 0d;

	/**
	 * Recomputed at the start of each refreshRanking and read again in callback to pick which
	 * session ranking field receives my_ranking.
	 */
	private String ranking_type = "slb";
	
	@Override
	protected void onCreateView(Bundle savedInstanceState) {
		super.onCreateView(savedInstanceState);
		setContentView(R.layout.activity_ranking_refreshlist);
		type = this.getArguments().getString(INTENT_TYPE);
		initComponent();
		refreshRanking();
	}
	
	/**
	 * The argument is not read; the scope comes from RankingActivity.currentRankType inside
	 * refreshRanking, so that field must be set before this is called.
	 */
	public void resfreshRankingType(int rankingType){
		refreshRanking();
	}

	/**
	 * A null response or any result code other than "0" only shows a busy toast and leaves the
	 * header and list unchanged.
	 */
	public void callback(Response response) throws JSONException {

		if (response != null && response.getResultCode().equals("0")) {

			myRanking = response.getInt("my_ranking");
			if(type.equals("2")){
				myAvgTime = response.getDouble("my_gross");
			}else{
				myGross = response.getInt("my_gross");
			}
			

			String myGrossStr = "业务量:";
			if(type.equals("2")){
				myGrossStr = "录入平均时长:";
				scoreTv.setText(myGrossStr + String.valueOf(myAvgTime));
			}else{
				scoreTv.setText(myGrossStr + String.valueOf(myGross));
			}
			
			// Example: currentRankType 1 gives ranking_type "express_company", so my_ranking is
			// stored through setCurrentComRanking.
			if (ranking_type.equals("region")) {
				Session.getSession().getCurrUserVO()
						.setCurrentRanking(myRanking);
			} else if (ranking_type.equals("express_company")) {
				Session.getSession().getCurrUserVO()
						.setCurrentComRanking(myRanking);
			} else if (ranking_type.equals("slb")) {
				Session.getSession().getCurrUserVO()
						.setCurrentIlockerRanking(myRanking);
			}
			
			textRankTv.setText("NO." + myRanking);

			JSONArray jsonArray = response.getJSONArray("records");
			JSONObject obj;
			RankingVO vo;
			// With an empty records array the adapter keeps the list it showed before.
			if (jsonArray.length() > 0) {
				List<RankingVO> list = new ArrayList<RankingVO>();
				for (int i = 0; i < jsonArray.length(); i++) {
					obj = jsonArray.getJSONObject(i);
					vo = new RankingVO();
					vo.setCity(obj.getString("city"));
					// head_portrait is optional, but every other field is read with
					// getString/getInt/getDouble, which throw JSONException if absent and abort
					// building the whole list.
					if (obj.has("head_portrait")) {
						vo.setHeadPortrait(obj.getString("head_portrait"));
					}
					vo.setCourierName(obj.getString("courier_name"));
					vo.setDistrict(obj.getString("district"));
					vo.setExpressCompany(obj.getString("express_company"));
					// The score is always stored as a string: type "1" with take_gross 12 stores
					// "12", type "2" with typein_avg_time 3.5 stores "3.5".
					if (type.equals("0")) {
						vo.setPostGross(String
								.valueOf(obj.getInt("post_gross")));
					} else if (type.equals("1")) {
						vo.setPostGross(String
								.valueOf(obj.getInt("take_gross")));
					}else{
						vo.setPostGross(String
								.valueOf(obj.getDouble("typein_avg_time")));
					}
					vo.setProvince(obj.getString("province"));
					vo.setRank(obj.getInt("rank"));
					vo.setUserId(obj.getString("user_id"));
					list.add(vo);
				}
				mAdapter.setDataList(list);
			}
		} else {
			showShortToast("系统繁忙,请稍候再试");
		}

	}

	/**
	 * 刷新当前排行
	 */
	private void refreshRanking() {

		// Scope mapping: 0 gives "region", 1 gives "express_company", any other value gives "slb".
		ranking_type = "slb";
		if (RankingActivity.currentRankType == 0) {
			ranking_type = "region";
		} else if (RankingActivity.currentRankType == 1) {
			ranking_type = "express_company";
		} else {
			ranking_type = "slb";
		}

		Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("user_id", Session.getSession().getCurrUserVO()
				.getUserId());
		paramsMap.put("ranking_type", ranking_type);

		// Endpoint by metric: "1" queries take ranking, "2" average time, any other type delivery
		// ranking.
		String ifaceCode = "appCourierBizFacadeService.queryDeliveryRanking";

		if (type.equals("1")) {
			ifaceCode = "appCourierBizFacadeService.queryTakeRanking";
		}else if(type.equals("2")){
			ifaceCode = "appCourierBizFacadeService.queryAvgTimeRanking";
		}

		// CommonTask receives this fragment and the method name "callback" as a string, so that
		// public method's name and Response parameter must stay in step with this call.
		CommonTask commonTask = new CommonTask(
				getActivity(), this, "callback",
				ifaceCode, paramsMap);
		commonTask.execute();

	}

	private void initComponent() {
		textRankTv = (TextView) findViewById(R.id.ranking_textRank);
		usernameTv = (TextView) findViewById(R.id.ranking_username);
		usernameTv.setText(Session.getSession().getCurrUserVO().getUsername());
		remarkTv = (TextView) findViewById(R.id.ranking_remark);
		scoreTv = (TextView) findViewById(R.id.ranking_score);

		imgFace = (ImageView) findViewById(R.id.ranking_imgFace);

		// The header avatar is decoded from base64 only when the session user has a non-empty
		// portrait; otherwise the layout's default image stays.
		if (!TextUtils.isEmpty(Session.getSession().getCurrUserVO()
				.getHeadPortrait())) {
			imgFace.setImageBitmap(ToolUtil.base64ToBitmap(Session
					.getSession().getCurrUserVO().getHeadPortrait()));
		}

		lvImg = (ImageView) findViewById(R.id.ranking_lv_img);
		// The drawable name is built from the current level, e.g. level 3 looks up "ic_user_lv3".
		lvImg.setImageResource(GlobalInfo.getResourceId(
				"ic_user_lv" + Session.getSession().getCurrUserVO().getCurrentLevel(),
						"drawable"));
		compareBtn = (TextView) findViewById(R.id.ranking_compare_btn);
		// The header row is the user's own entry, so there is nothing to compare against.
		compareBtn.setVisibility(View.GONE);

		listview = (XListView) findViewById(R.id.list_view);
		// Loading more pages is disabled; only pull-to-refresh is enabled.
		listview.setPullLoadEnable(false, false);
		listview.setPullRefreshEnable(true);

		mAdapter = new MyAdapter();
		listview.setAdapter(mAdapter);

		listview.setXListViewListener(this);

	}

	/**
	 * onRefresh and onLoadMore only call this, so a pull ends the indicators and stamps the
	 * refresh time without issuing a new request.
	 */
	protected void onLoad() {
		listview.stopRefresh();
		listview.stopLoadMore();
		listview.setRefreshTime("刚刚");
	}

	@Override
	public void onRefresh() {
		onLoad();
	}

	@Override
	public void onLoadMore() {
		onLoad();
	}

	class MyAdapter extends BaseAdapter {

		private String inflater = Context.LAYOUT_INFLATER_SERVICE;

		private List<RankingVO> dataList = new ArrayList<RankingVO>();

		Typeface typeface = null;
		/**
		 * The inflater is fetched from the application context once, when the adapter is
		 * constructed in initComponent.
		 */
		private LayoutInflater layoutinflater = (LayoutInflater) getApplicationContext()
				.getSystemService(inflater);

		/**
		 * Replaces the list reference rather than copying it, then redraws.
		 */
		public void setDataList(List<RankingVO> dataList) {
			this.dataList = dataList;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return this.dataList.size();
		}

		@Override
		public Object getItem(int position) {
			return this.dataList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder viewHolder = null;
			// Rows are inflated once and their child views cached in a ViewHolder tag; recycled
			// rows reuse the holder.
			if (convertView == null) {
				convertView = layoutinflater.inflate(R.layout.ranking_item,
						null);

				viewHolder = new ViewHolder();
				viewHolder.textRankTv = (TextView) convertView
						.findViewById(R.id.ranking_textRank);
				viewHolder.usernameTv = (TextView) convertView
						.findViewById(R.id.ranking_username);
				viewHolder.remarkTv = (TextView) convertView
						.findViewById(R.id.ranking_remark);
				viewHolder.scoreTv = (TextView) convertView
						.findViewById(R.id.ranking_score);
				viewHolder.lvImg = (ImageView) convertView
						.findViewById(R.id.ranking_lv_img);
				viewHolder.imgFace = (ImageView) convertView
						.findViewById(R.id.ranking_imgFace);
				viewHolder.compareBtn = (TextView) convertView
						.findViewById(R.id.ranking_compare_btn);
				convertView.setTag(viewHolder);

			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			RankingVO rankingVO = this.dataList.get(position);

			// The current user's row is highlighted blue, hides the compare button and uses the
			// session avatar, with face_bg_normal when that is empty.
			if (rankingVO.getUserId().equals(
					Session.getSession().getCurrUserVO().getUserId())) {
				viewHolder.compareBtn.setVisibility(View.GONE);

				viewHolder.usernameTv.setTextColor(Color.BLUE);

				if (!TextUtils.isEmpty(Session.getSession().getCurrUserVO()
						.getHeadPortrait())) {
					viewHolder.imgFace.setImageBitmap(ToolUtil
							.base64ToBitmap(Session.getSession().getCurrUserVO()
									.getHeadPortrait()));
				} else {
					viewHolder.imgFace
							.setImageResource(R.drawable.face_bg_normal);
				}
			} else {
				viewHolder.usernameTv.setTextColor(Color.BLACK);
				viewHolder.compareBtn.setVisibility(View.VISIBLE);

				if (!TextUtils.isEmpty(rankingVO.getHeadPortrait())) {
					viewHolder.imgFace.setImageBitmap(ToolUtil
							.base64ToBitmap(rankingVO.getHeadPortrait()));
				} else {
					viewHolder.imgFace
							.setImageResource(R.drawable.face_bg_normal);
				}
			}

			// The listener is set on every bind so a recycled row opens CompareActivity for its
			// current position, carrying the row's RankingVO plus the user's own type, ranking,
			// gross and average time.
			viewHolder.compareBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent i = new Intent(getActivity(),
							CompareActivity.class);
					i.putExtra("userVO", (Serializable) dataList.get(position));
					i.putExtra("type", type);
					i.putExtra("myRanking", myRanking);
					i.putExtra("myGross", myGross);
					i.putExtra("myAvgTime", myAvgTime);
					startActivity(i);
	                getActivity().overridePendingTransition(R.anim.push_left_in,
	                        R.anim.push_left_out);
				}
			});

			viewHolder.textRankTv.setText("NO." + rankingVO.getRank());
			viewHolder.usernameTv.setText(rankingVO.getCourierName());
			String postGross = "业务量:";
			if(type.equals("2")){
				postGross = "录入平均时长:";
			}
			viewHolder.scoreTv.setText(postGross + String.valueOf(rankingVO.getPostGross()));
			// Every row shows the level-1 icon; the row's own level is not consulted.
			viewHolder.lvImg.setImageResource(GlobalInfo.getResourceId(
					"ic_user_lv1", "drawable"));

			return convertView;
		}

	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Cached child views of one ranking_item row, stored as the row view's tag.
	 */
	private class ViewHolder {
		TextView textRankTv;
		TextView usernameTv;
		TextView remarkTv;
		TextView scoreTv;
		ImageView imgFace;
		ImageView lvImg;
		TextView compareBtn;
	}

}
