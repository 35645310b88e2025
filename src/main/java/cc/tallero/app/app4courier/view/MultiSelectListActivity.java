/*
 * Lets the user pick several records from a list and returns their ids and texts as comma-joined
 * strings. onCreate reads field names and keys from the Intent and pre-marks records whose id is
 * in the incoming "ids" extra. Records come from the session data map under dataTag or, when that
 * entry is absent, are fetched through CommonTask, whose result arrives in callback and is cached
 * back into the session. Each record carries an "isChecked" flag that the adapter shows as an icon
 * and toggles when the row text is tapped. The title's right button calls choseAndBack, which
 * finishes with RESULT_OK.
 */
package cc.tallero.app.app4courier.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.tallero.app.app4courier.R;
import cc.tallero.app.app4courier.Session;
import cc.tallero.app.app4courier.asynctask.CommonTask;
import cc.tallero.app.app4courier.base.BaseActivity;
import cc.tallero.app.client.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MultiSelectListActivity extends BaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener {
	
	/**
	 * Intent extra key naming the session data-map entry that caches the records.
	 */
	public static final String DATA_TAG="dataMap";
	
	/**
	 * Intent extra key for the interface code passed to CommonTask when records must be fetched.
	 */
	public static final String IFACE_CODE="ifaceCode";
	
	/**
	 * 列表要显示名称的字段
	 */
	public static final String TEXT_TAG="text";
	
	/**
	 * Intent extra key naming the JSON field that holds each record's id.
	 */
	public static final String ID_TAG="id";
	
    /**
     * Backing data of the adapter, read directly by it; each entry gains an "isChecked" boolean.
     */
    private List<JSONObject> list=new ArrayList<JSONObject>();
	
	ListView listView=null;
	
	MyAdapter myAdapter=null;
	
	private RelativeLayout titleLayout;
	
	private Button btn;
	
	String dataTag=null;
	
	String ifaceCode;
	
	String textTag;
	
	String idTag;
	
	/**
	 * Ids preselected by the caller; only the keys matter, so it acts as a set.
	 */
	Map<String,String> idsMap=new HashMap<String,String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_list);
		listView=(ListView)findViewById(R.id.lv_select);
		titleLayout=(RelativeLayout)findViewById(R.id.title_layout);
		titleLayout.setVisibility(View.VISIBLE);
		btn=(Button)findViewById(R.id.title_btn_right);
		btn.setOnClickListener(this);
		myAdapter=new MyAdapter();
		listView.setAdapter(myAdapter);
		ifaceCode=getIntent().getStringExtra(IFACE_CODE);
		idTag=getIntent().getStringExtra(ID_TAG);
		textTag=getIntent().getStringExtra(TEXT_TAG);
		dataTag=getIntent().getStringExtra(DATA_TAG);
		// For example "3,7" marks records with id "3" or "7" as checked; a null extra leaves
		// nothing preselected.
		String ids=getIntent().getStringExtra("ids");
		if (ids!=null) {
			String[] ary = ids.split(",");
			for (String id : ary) {
				idsMap.put(id, id);
			}
		}
		// Cached records are the same objects as before, so their isChecked flags are overwritten
		// here from the new ids instead of keeping an earlier choice.
		List<JSONObject> ls = (List<JSONObject>) Session.getSession().getDataMap().get(dataTag);
		if (ls!=null) {
			for (JSONObject json:ls) {
				String id;
				try {
					id = json.getString(idTag);
					if (idsMap.containsKey(id)) {
						json.put("isChecked", true);
					}else{
						json.put("isChecked", false);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				list.add(json);
			}
			myAdapter.notifyDataSetChanged();
		}else{
			getData();
		}
	}
	
	/**
	 * Called through CommonTask by the method name "callback", so the name and public signature
	 * must stay. Each element of the "records" array is marked against idsMap and appended, then
	 * the whole list is stored under dataTag so later opens take the onCreate cache path.
	 */
	public void callback(Response response){
		try {
			if (response!=null) {
				JSONArray json=response.getJSONArray("records");
				for (int i = 0; i < json.length(); i++) {
					JSONObject record = json.getJSONObject(i);
					String id = record.getString(idTag);
					if (idsMap.containsKey(id)) {
						record.put("isChecked", true);
					}else{
						record.put("isChecked", false);
					}
					list.add(record);
				}
				Session.getSession().getDataMap().put(dataTag, list);
				myAdapter.notifyDataSetChanged();
			}else{
				// A null response finishes at once; list is still empty here, so both result
				// extras are empty strings.
				choseAndBack();
			}
		} catch (Exception e) {
			e.printStackTrace();
			showLongToast("系统繁忙请稍候再试");
		}
	}
	
	private void getData() {
		Map<String, String> paramsMap = new HashMap<String, String>();
		// Sends no parameters; CommonTask gets this activity and the name of the callback method.
		new CommonTask(this, this, "callback", ifaceCode, paramsMap).execute();
	}
	
	/**
	 * Any change to list must be followed by notifyDataSetChanged so the rows refresh.
	 */
	private class MyAdapter extends BaseAdapter{
		
		private String inflater = Context.LAYOUT_INFLATER_SERVICE;
		
		private LayoutInflater layoutinflater = (LayoutInflater)getSystemService(inflater);
		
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
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			try {
				if (convertView==null) {
					convertView = layoutinflater.inflate(R.layout.multi_select_cell, null);
					viewHolder = new ViewHolder();
					viewHolder.cellText = (TextView) convertView.findViewById(R.id.cell_text);
					viewHolder.cellIcon=(ImageView)convertView.findViewById(R.id.cell_icon);
					convertView.setTag(viewHolder);
				}
				else {
					viewHolder = (ViewHolder) convertView.getTag();
				}
				
				boolean isChecked = list.get(position).getBoolean("isChecked");
				
				if (isChecked) {
					viewHolder.cellIcon.setVisibility(View.VISIBLE);
				}else{
					viewHolder.cellIcon.setVisibility(View.GONE);
				}
				
				viewHolder.cellText.setText(list.get(position).getString(textTag));
				
				// tapping the text toggles the item's checked state
				viewHolder.cellText.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						try {
							boolean isChecked = list.get(position).getBoolean("isChecked");
							if (isChecked) {
								list.get(position).put("isChecked", false);
							}else{
								list.get(position).put("isChecked", true);
							}
							myAdapter.notifyDataSetChanged();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			return convertView;
		}
	}
	
	class ViewHolder {
		TextView cellText;
		
		ImageView cellIcon;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
	}
	
	/**
	 * Joins ids and texts of checked records in list order, e.g. checked ids 3 and 7 with texts A
	 * and B give id "3,7" and text "A,B"; with none checked both extras are empty.
	 */
	private void choseAndBack(){
		Intent data = new Intent();
		StringBuffer ids=new StringBuffer();
		StringBuffer names=new StringBuffer();
		for (JSONObject jsonObject : list) {
			try {
				if (jsonObject.getBoolean("isChecked")) {
					ids.append(jsonObject.getString(idTag)).append(",");
					names.append(jsonObject.getString(textTag)).append(",");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// Trims the trailing comma left by the loop; the check guards the empty case, where
		// lastIndexOf would return -1.
		if (ids.toString().endsWith(",")) {
			ids.deleteCharAt(ids.lastIndexOf(","));
			names.deleteCharAt(names.lastIndexOf(","));
		}
		data.putExtra("id", ids.toString());
		data.putExtra("text", names.toString());
		setResult(RESULT_OK, data);
		finish();
	}

	@Override
	public void onClick(View v) {
		// The title's right button is the only view registered with this listener.
		switch (v.getId()) {
		case R.id.title_btn_right:
			choseAndBack();
			break;

		default:
			break;
		}
	}

}
