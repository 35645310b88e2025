/*
 * Shows a pickable list of JSON records and returns the chosen one to the caller as a result.
 * Through intent extras the caller names the service to query, the JSON keys used as id and label,
 * a cache key into the session data map and optional request parameters. If the session already
 * holds a list under that key, it is shown directly. Otherwise getData calls the service, and
 * callback appends the reply's records, stores the list in the session and refreshes the adapter.
 * Tapping a row ends the activity through choseAndBack.
 */
package cc.tallero.app.app4courier.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import cc.tallero.app.app4courier.R;
import cc.tallero.app.app4courier.Session;
import cc.tallero.app.app4courier.asynctask.CommonTask;
import cc.tallero.app.app4courier.base.BaseActivity;
import cc.tallero.app.app4courier.util.GlobalInfo;
import cc.tallero.app.client.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectListActivity extends BaseActivity implements
		AdapterView.OnItemClickListener {

	/**
	 * Extra names used by the caller; the values passed under ID_TAG and TEXT_TAG are JSON keys,
	 * not the id and text themselves.
	 */
	public static final String DATA_TAG = "dataMap";
	public static final String PARAMS_TAG = "params";
	public static final String ID_TAG = "id";
	private Button rightBtn;
	public static final String IFACE_CODE = "ifaceCode";
	public static final String TEXT_TAG = "text";
	/**
	 * Backing data for the adapter; this same list object is put into the session cache, so later
	 * openings with the same data key reuse it.
	 */
	private List<JSONObject> list = new ArrayList<JSONObject>();
	ListView listView = null;
	MyAdapter myAdapter = null;
	String ifaceCode;
	String idTag;
	String textTag;
	String dataTag;
	String paramsStr = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_list);

		listView = (ListView) findViewById(R.id.lv_select);// 初始化内容
		rightBtn = (Button) findViewById(R.id.title_btn_right);
		rightBtn.setVisibility(View.GONE);

		myAdapter = new MyAdapter();
		listView.setAdapter(myAdapter);

		ifaceCode = this.getIntent().getStringExtra(IFACE_CODE);
		idTag = this.getIntent().getStringExtra(ID_TAG);
		textTag = this.getIntent().getStringExtra(TEXT_TAG);
		dataTag = this.getIntent().getStringExtra(DATA_TAG);
		paramsStr = this.getIntent().getStringExtra(PARAMS_TAG);

		// Unchecked cast: whatever is stored under dataTag must be a List of JSONObject.
		List<JSONObject> listTemp = (List<JSONObject>) Session.getSession().getDataMap()
				.get(dataTag);
		// 缓存中没有数据时从接口获取
		if (listTemp == null) {
			getData();
		} else {
			list.addAll(listTemp);
			myAdapter.notifyDataSetChanged();
		}

	}

	public void callback(Response response) {
		try {
			if (response != null) {

				JSONArray json = response.getJSONArray("records");
				for (int i = 0; i < json.length(); i++) {
					list.add(json.getJSONObject(i));
				}
				// Caches the list, so the next opening with the same dataTag skips the service
				// call.
				Session.getSession().getDataMap().put(dataTag, list);
				myAdapter.notifyDataSetChanged();
			} else {
				// With no reply the picker closes at once, returning an empty id and a null text.
				this.choseAndBack("", null);
			}
		} catch (Exception e) {
			e.printStackTrace();
			showLongToast("系统繁忙请稍候再试...");
		}
	}

	private void getData() {

		Map<String, String> paramsMap = new HashMap();

		if (this.paramsStr != null) {
			// Parses "k1:v1;k2:v2" into {k1=v1, k2=v2}. It skips pieces with no colon, pieces like
			// "a:1:2" that split into three parts, and "a:", whose trailing empty part split
			// drops.
			String[] ary = this.paramsStr.split(";");
			for (String str : ary) {
				if (str != null && str.indexOf(":") > -1) {
					String[] keyValue = str.split(":");
					if (keyValue.length == 2) {
						if (keyValue[1] != null) {
							paramsMap.put(keyValue[0], keyValue[1]);
						}
					}
				}
			}
		}

		CommonTask task = new CommonTask(this, this, "callback", ifaceCode,
				paramsMap);
		task.execute();

	}

	/**
	 * Adapter over list; each row's tap is handled by a listener set on its text view and bound to
	 * that row's position.
	 */
	private class MyAdapter extends BaseAdapter {

		private String inflater = Context.LAYOUT_INFLATER_SERVICE;
		private LayoutInflater layoutinflater = (LayoutInflater) getSystemService(inflater);

		public MyAdapter() {

		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			try {
				ViewHolder viewHolder = null;
				// A cell is inflated only when no recycled view is offered, and its TextView is
				// kept in a ViewHolder tag so that reuse skips the lookup.
				if (convertView == null) {
					convertView = layoutinflater.inflate(
							R.layout.select_common_cell, null);
					viewHolder = new ViewHolder();
					viewHolder.cellText = (TextView) convertView
							.findViewById(R.id.cell_text);
					convertView.setTag(viewHolder);
				} else {
					viewHolder = (ViewHolder) convertView.getTag();
				}

				if (list.get(position).has("icon")) {
					String icon = list.get(position).getString("icon");

					// The icon value is a drawable resource name resolved at runtime; setBounds is
					// needed because setCompoundDrawables draws the drawable at the bounds it
					// already has.
					Drawable drawable = getResources().getDrawable(
							GlobalInfo
									.getResourceId(
											icon,
											"drawable"));
					drawable.setBounds(0, 0, drawable.getMinimumWidth(),
							drawable.getMinimumHeight());
					viewHolder.cellText.setCompoundDrawables(drawable, null,
							null, null);
				}

				// 充值特殊处理
				if (ifaceCode != null
						&& ifaceCode
								.equals("appCusFacadeService.queryReChargeInfo")) {

					// Recharge options get an HTML label: with recharge_val 100, present_val 10
					// and present_point 50 it reads 100元(赠送金额:10元,赠送积分:50), with both bonuses in
					// #FF4500.
					String value = String.valueOf(list.get(position).getInt(
							"recharge_val"));
					
					String remark = value + "元"
							+ "(赠送金额:<font color='#FF4500'>"
							+ list.get(position).getInt("present_val")
							+ "</font>元,赠送积分:<font color='#FF4500'>"
							+ list.get(position).getInt("present_point") + "</font>)";

					viewHolder.cellText.setText(Html.fromHtml(remark));
					viewHolder.cellText.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							JSONObject map = list.get(position);
							try {
								String value = String.valueOf(map
										.getInt("recharge_val"));
								String remark = "赠送"
										+ "(金额:<font color='#FF4500'>"
										+ map.getInt("present_val")
										+ "</font>元,积分:<font color='#FF4500'>"
										+ map.getInt("present_point") + "</font>)";

								// Returns the recharge amount as the id and a bonus description as
								// the text, e.g. id "100" with 赠送(金额:10元,积分:50).
								choseAndBack(value, remark);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});

				} else {

					// General case: the label comes from the textTag key, and a tap returns the
					// values under idTag and textTag.
					viewHolder.cellText.setText(list.get(position).getString(
							textTag));
					viewHolder.cellText.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							JSONObject map = list.get(position);
							try {
								choseAndBack(map.getString(idTag),
										map.getString(textTag));
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});

				}

			} catch (Exception e) {
				// A row missing a needed key is logged, and the view is returned as far as it was
				// filled.
				e.printStackTrace();
			}
			return convertView;
		}

	}

	class ViewHolder {
		TextView cellText;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		JSONObject map = (JSONObject) myAdapter.getItem(position);
		try {
			choseAndBack(map.getString(idTag), map.getString(textTag));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The result extras are always named id and text, whatever keys the records use.
	 */
	private void choseAndBack(String id, String text) {
		Intent data = new Intent();
		data.putExtra("id", id);
		data.putExtra("text", text);
		setResult(Activity.RESULT_OK, data);
		finish();
	}
}
