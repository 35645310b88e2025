/*
 * Shows the current courier's pre-occupied cabinet slots as a paged, pull-to-refresh list.
 * onCreateView reads the filter from the arguments, wires the XListView to the inner adapter and
 * requests page 1. getData posts the user, filter and page number through CommonTask, and the
 * reply arrives in callback, which advances pageNum, records the total page count and appends the
 * records to the adapter. onRefresh and onLoadMore restart or continue that cycle; pageNum holds
 * the next page to request and pages the total from the last successful reply (0 before any).
 */
package cc.tallero.app.app4courier.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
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
import com.widget.XListView.IXListViewListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyPreFragment extends BaseFragment
		implements IXListViewListener, OnItemClickListener

{
	/**
	 * Argument key for the list filter; a value of 1 selects near-expiry slots, and any other
	 * value makes the query ask for all.
	 */
	public final static String INTENT_INT_INDEX = "intent_int_index";

	private XListView listview;

	private MyAdapter mAdapter;

	private int type = 0;// 0:全部 1：即将到期

	private int pageSize = ConfingInfo.PAGE_SIZE;

	/**
	 * 1-based number of the next page to fetch; callback increments it after each successful reply
	 * and onRefresh resets it to 1.
	 */
	private int pageNum = 1;

	/**
	 * Total page count reported by the server; it stays 0 until a reply arrives, which lets
	 * onLoadMore fetch before the total is known.
	 */
	private int pages = 0;

	@Override
	protected void onCreateView(Bundle state)
	{
		super.onCreateView(state);
		setContentView(R.layout.activity_refreshlist);

		// Arguments may be absent, in which case type stays 0 and the query asks for all.
		Bundle args = getArguments();

		if (args != null)
		{
			this.type = args.getInt(INTENT_INT_INDEX, 0);
		}

		// Components must exist before getData, since callback writes to listview and mAdapter.
		initComponent();

		getData();
	}

	/**
	 * Builds the query for the page in pageNum without changing it, so repeated calls before a
	 * reply ask for the same page.
	 */
	private void getData()
	{
		Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("user_id", Session.getSession().getCurrUserVO()
				.getUserId());
		paramsMap.put("qry_type", (this.type == 1 ? "near_expire" : "all"));
		paramsMap.put("page_size", String.valueOf(pageSize));
		paramsMap.put("page_num", String.valueOf(pageNum));

		// CommonTask gets this fragment and the name "callback", matching the public
		// callback(Response) below that receives the reply; keep the string and the method name
		// alike when renaming.
		new CommonTask(getActivity(), this, "callback",
				"appCourierBizFacadeService.queryMyPreOccupyMouth", paramsMap)
				.execute();
	}

	public void callback(Response response)
	{
		// The refresh and load-more indicators are stopped first, so they end whether the reply
		// succeeded, failed or was null.
		onLoad();
		try
		{
			// Only result code "0" counts as success; anything else leaves pageNum, pages and the
			// list untouched.
			if (response != null && response.getResultCode().equals("0"))
			{
				// Incremented before the comparison below, so the test asks whether the page after
				// this one exists.
				pageNum++;
				pages = response.getInt("pages");
				JSONArray objs = response.getJSONArray("records");
				List<JSONObject> datalist = createList(objs);

				// Example: with pages 3, after fetching page 2 pageNum becomes 3, so load-more
				// stays on; after page 3, pageNum 4 exceeds 3 and load-more is turned off.
				if (pages >= this.pageNum)
				{
					listview.setPullLoadEnable(true, false);
				}
				else
				{
					// The second flag is true only when this last page brought no records.
					boolean nodataFlag = false;

					if (datalist.size() != 0)
					{
						nodataFlag = false;
					}
					else
					{
						nodataFlag = true;
					}
					listview.setPullLoadEnable(false, nodataFlag);
				}

				// Records are appended, so pages accumulate; onRefresh empties the list before
				// asking for page 1 again.
				mAdapter.addDataList(datalist);
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Copies each element of the records array into a list in order; an empty array gives an empty
	 * list.
	 */
	private List<JSONObject> createList(JSONArray objs) throws JSONException
	{
		List<JSONObject> datalist = new ArrayList<JSONObject>();

		for (int i = 0; i < objs.length(); i++)
		{
			JSONObject obj = objs.getJSONObject(i);
			datalist.add(obj);
		}

		return datalist;
	}

	private void initComponent()
	{
		listview = (XListView) findViewById(R.id.list_view);
		// Load-more starts disabled and is enabled by callback once the first reply shows that
		// more pages exist.
		listview.setPullLoadEnable(false, false);
		listview.setPullRefreshEnable(true);
		mAdapter = new MyAdapter();
		listview.setAdapter(mAdapter);
		listview.setXListViewListener(this);
	}

	/**
	 * Ends both pull animations and sets the shown refresh time to a fixed label; called from
	 * callback and from onLoadMore when no pages are left.
	 */
	protected void onLoad()
	{
		listview.stopRefresh();
		listview.stopLoadMore();
		listview.setRefreshTime("刚刚");
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id)
	{

	}

	@Override
	public void onRefresh()
	{
		// Reset before clearing so getData asks for page 1 again; notifying the adapter shows the
		// emptied list before the reply comes.
		pageNum = 1;
		mAdapter.dataList.clear();
		mAdapter.notifyDataSetChanged();
		getData();
	}

	@Override
	public void onLoadMore()
	{
		// Stops without a request once every page is loaded; pages 0 means no total is known yet,
		// so the request goes ahead.
		if ((pages > 0) && (pages < pageNum))
		{
			onLoad();
			return;
		}

		getData();
	}

	/**
	 * Holds the loaded records in arrival order and draws each one as a row, reusing inflated rows
	 * through ViewHolder tags.
	 */
	class MyAdapter extends BaseAdapter
	{
		private String inflater = Context.LAYOUT_INFLATER_SERVICE;
		private List<JSONObject> dataList = new ArrayList<JSONObject>();
		private LayoutInflater layoutinflater = null;
		Typeface typeface = null;

		private MyAdapter()
		{
			this.layoutinflater = (LayoutInflater) getApplicationContext()
					.getSystemService(inflater);
			// The counter font is loaded once here and applied to the three count views only when
			// a row is first inflated, since recycled rows keep it.
			typeface = Typeface.createFromAsset(getApplicationContext()
					.getAssets(), "fonts/lcdNum.ttf");
		}

		public void setDataList(List<JSONObject> datalist)
		{
			this.dataList = datalist;
			notifyDataSetChanged();
		}

		/**
		 * Appends rather than replaces, which is how successive pages accumulate.
		 */
		public void addDataList(List<JSONObject> datalist)
		{
			this.dataList.addAll(datalist);
			notifyDataSetChanged();
		}

		@Override
		public int getCount()
		{
			return dataList.size();
		}

		@Override
		public Object getItem(int position)
		{
			return dataList.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			ViewHolder viewHolder = null;

			// A null convertView means a new row: it is inflated, its views are looked up once and
			// cached in the tag; otherwise the cached holder is reused.
			if (convertView == null)
			{
				convertView = layoutinflater.inflate(R.layout.mypre_list_item,
						null);
				viewHolder = new ViewHolder();
				viewHolder.nameTv = (TextView) convertView
						.findViewById(R.id.mypre_list_item_name);
				viewHolder.addressTv = (TextView) convertView
						.findViewById(R.id.mypre_list_item_address);
				viewHolder.timeTv = (TextView) convertView
						.findViewById(R.id.mypre_list_item_time);
				viewHolder.bigNumTv = (TextView) convertView
						.findViewById(R.id.mypre_list_item_num_big);
				viewHolder.middleNumTv = (TextView) convertView
						.findViewById(R.id.mypre_list_item_num_middle);
				viewHolder.smallNumTv = (TextView) convertView
						.findViewById(R.id.mypre_list_item_num_small);
				viewHolder.remainingTimeTv = (TextView) convertView
						.findViewById(R.id.mypre_list_item_time_left);
				viewHolder.containerNameTv = (TextView) convertView
						.findViewById(R.id.mypre_list_item_container_name);

				viewHolder.statusTv = (TextView) convertView
						.findViewById(R.id.mypre_list_item_status);
				
				viewHolder.clockImg = (ImageView) convertView
						.findViewById(R.id.mypre_clock_img);
				viewHolder.leftTimeLayout = (LinearLayout) convertView.findViewById(R.id.mypre_time_left_layout);
				viewHolder.leftTimeTv = (TextView) convertView.findViewById(R.id.mypre_time_left_tv);

				viewHolder.bigNumTv.setTypeface(typeface);
				viewHolder.middleNumTv.setTypeface(typeface);
				viewHolder.smallNumTv.setTypeface(typeface);
				convertView.setTag(viewHolder);
			}
			else
			{
				viewHolder = (ViewHolder) convertView.getTag();
			}

			JSONObject map = dataList.get(position);

			try
			{
				viewHolder.nameTv.setText(map.getString("domain_name"));
				viewHolder.addressTv.setText(map.getString("domain_address"));
				viewHolder.timeTv.setText("预占时间:"
						+ map.getString("occupy_time"));
				viewHolder.remainingTimeTv.setText(map.getString("remaining_time"));
				viewHolder.bigNumTv.setText(String.valueOf(map
						.getInt("occupy_large_mouth_num")));
				viewHolder.middleNumTv.setText(String.valueOf(map
						.getInt("occupy_middle_mouth_num")));
				viewHolder.smallNumTv.setText(String.valueOf(map
						.getInt("occupy_small_mouth_num")));

				// Both branches set the text, so a recycled row never keeps the previous record's
				// cabinet name.
				if (map.has("container_name"))
				{
					viewHolder.containerNameTv.setText("快递柜名称："
							+ map.getString("container_name"));
				}
				else
				{
					viewHolder.containerNameTv.setText("快递柜名称：");
				}

				if (map.has("occupy_status"))
				{
					String status = map.getString("occupy_status");
					// Status "1" and "3" show the countdown with a green or red label, and any
					// other value is treated as expired and hides it; each branch sets colour,
					// visibility and icon because a recycled row may carry another state.
					if(status.equals("1"))// 未到期
					{
						status = "未到期";
						viewHolder.statusTv.setTextColor(Color.GREEN);
						viewHolder.leftTimeLayout.setVisibility(View.VISIBLE);
						viewHolder.leftTimeTv.setVisibility(View.VISIBLE);
						viewHolder.clockImg.setImageResource(R.drawable.clock);
					}
					else if(status.equals("3"))// 即将到期
					{
						status = "即将到期";
						viewHolder.statusTv.setTextColor(Color.RED);
						viewHolder.leftTimeLayout.setVisibility(View.VISIBLE);
						viewHolder.leftTimeTv.setVisibility(View.VISIBLE);
						viewHolder.clockImg.setImageResource(R.drawable.clock);
					}
					else// 已到期
					{
						viewHolder.statusTv.setTextColor(Color.BLACK);
						status = "已到期";
						viewHolder.leftTimeLayout.setVisibility(View.GONE);
						viewHolder.leftTimeTv.setVisibility(View.GONE);
						viewHolder.clockImg.setImageResource(R.drawable.clock_black);
					}
					
					viewHolder.statusTv.setText(status);
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}

			return convertView;
		}
	}

	/**
	 * Cached child views of one row, stored as the row's tag so getView can skip findViewById on
	 * reuse.
	 */
	private class ViewHolder
	{
		TextView nameTv;
		TextView addressTv;
		TextView timeTv;
		TextView bigNumTv;
		TextView middleNumTv;
		TextView smallNumTv;
		TextView remainingTimeTv;
		TextView containerNameTv;
		TextView statusTv;
		ImageView clockImg;
		LinearLayout leftTimeLayout;
		TextView leftTimeTv;

	}
}
