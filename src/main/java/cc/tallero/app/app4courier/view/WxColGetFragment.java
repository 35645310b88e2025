/*
 * Loads records from the wechatApplyQueryOrder service page by page, groups them by receiver
 * address and sorts each group by order number, then shows them in an expandable list with sticky
 * address headers. Startup runs initComponet and then onRefresh; getData or one of the query
 * methods sends a CommonTask, and its reply arrives in callback, which merges the records into
 * tempMap and rebuilds the whole list through MyAdapter.restore. A search box offers each express
 * code seen so far and narrows the list to the chosen code, while myTempList keeps the full list
 * for restoring it. Row buttons confirm a delivery or edit an express code; each sends its own
 * request, and its callback updates the same shared row maps.
 */
package cc.tallero.app.app4courier.view;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import cc.tallero.app.app4courier.BaseFragment;
import cc.tallero.app.app4courier.R;
import cc.tallero.app.app4courier.Session;
import cc.tallero.app.app4courier.asynctask.CommonTask;
import cc.tallero.app.app4courier.util.ToolUtil;
import cc.tallero.app.client.Response;

import com.lidynast.customdialog.dialog.CustomDialogBuilder;
import com.widget.XListView;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.WeakHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import se.emilsjolander.stickylistheaders.ExpandableStickyListHeadersListView;
import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * Acts as the pull-to-refresh and load-more listener of the list and as the click listener of the
 * search button.
 */
@SuppressLint({ "NewApi", "SimpleDateFormat" })
public class WxColGetFragment extends BaseFragment implements XListView.IXListViewListener ,View.OnClickListener{
	private ExpandableStickyListHeadersListView mListView;
	private MyAdapter myAdapter;
	private String queryComAddress;
	private String queryGyAddress;
	private String queryTelephone;
	private String queryUsername;
	private String queryCompId;
	// Number of records asked for per request, sent as page_size.
	private final int pageSize = 30;
	// The next page to request: reset to 1 by every new query and raised by one after each
	// successful reply.
	private int pageNum = 1;
	// Total page count reported by the last successful reply; compared with pageNum to decide if
	// more pages remain.
	private int pages = 0;
	private Button qryBtn;

	private AutoCompleteTextView autoCompleteTextView;
	private ArrayAdapter<String> adapter;
	List<String> autoList;

	// Maps each receiver address to a numeric group id, with the reserved key "max" holding the
	// last id handed out.
	private Map<String, Integer> addr2Int = new HashMap<String, Integer>();
	// Row position in myAdapter.dataList that the open dialog acts on; the dialog callbacks read
	// it again when the reply arrives.
	private int currentIndex = 0;
	// The rows whose delivery was confirmed, in order: dispatchSuccessCallBack takes the replies in
	// the same order.
	private List<Map<String,String>> dispatchRows = new ArrayList<Map<String,String>>();

	// Read from the fragment arguments and sent as domain_id with every query.
	private String domainId = null;
	private LinearLayout seachToolLayout;
	// Express codes already offered as suggestions, so each code is added to the suggestion
	// adapter once.
	Map<String, String> autoMap = new HashMap<String,String>();
	// Full list from the latest rebuild, used to bring back every row after the search box
	// narrowed the list or was emptied.
	private List<Map<String,String>> myTempList = new ArrayList<Map<String,String>>();

	// Grouped cache of every loaded row: group id from getTitleId, then order number in ascending
	// TreeMap order, then the rows that share that number.
	private Map<Integer,TreeMap<Integer,List<Map<String,String>>>> tempMap = new HashMap<Integer,TreeMap<Integer,List<Map<String,String>>>>();

	@Override
	protected void onCreateView(Bundle savedInstanceState) {
		super.onCreateView(savedInstanceState);
		setContentView(R.layout.fragment_wx_collection);
		// Seeds the id counter so the first address gets id 2.
		addr2Int.put("max", 1);
		// Requires arguments to be set on the fragment before it is shown; with no arguments
		// bundle this line throws.
		domainId = getArguments().getString("domainId");
		// Must come before onRefresh, which clears myAdapter and adapter that initComponet
		// creates.
		initComponet();
		onRefresh();
	}
	
	// Requests the page in pageNum with the filters stored by the last queryData call; onRefresh
	// nulls most of them first, and onLoadMore reuses them unchanged.
	private void getData(){
		Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("sub_status", "dwa_dispatching");
		paramsMap.put("ic_id",queryCompId);
		paramsMap.put("ic_sub_address", queryComAddress);
		paramsMap.put("receiver_address",queryGyAddress);
		paramsMap.put("receiver_phone", queryTelephone);
		paramsMap.put("receiver_name", queryUsername);
		paramsMap.put("page_size", String.valueOf(pageSize));
		paramsMap.put("page_num", String.valueOf(pageNum));
		paramsMap.put("orderCol", "receiver_address");
		paramsMap.put("user_id", Session.getSession().getCurrUserVO().getUserId());
		paramsMap.put("domain_id", domainId);

		// The name passed here matches callback(Response) below, which handles the reply.
		new CommonTask(getActivity(), this, "callback",
				"appCourierBizFacadeService.wechatApplyQueryOrder",
				paramsMap).execute();
	}

	// Searches by express code alone: resets paging and every cache, then sends empty strings for
	// all other filters.
	private void queryDataByCode(String qValue){
		pageNum = 1;
		myAdapter.clear();
		adapter.clear();
		autoMap.clear();
		myTempList.clear();
		Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("sub_status", "dwa_dispatching");
		paramsMap.put("ic_id","");
		paramsMap.put("ic_sub_address", "");
		paramsMap.put("receiver_address","");
		paramsMap.put("receiver_phone", "");
		paramsMap.put("receiver_name", "");
		paramsMap.put("page_size", String.valueOf(pageSize));
		paramsMap.put("page_num", String.valueOf(pageNum));
		paramsMap.put("orderCol", "receiver_address");
		paramsMap.put("user_id", Session.getSession().getCurrUserVO().getUserId());
		paramsMap.put("domain_id", domainId);
		paramsMap.put("express_code", qValue);

		new CommonTask(getActivity(), this, "callback",
				"appCourierBizFacadeService.wechatApplyQueryOrder",
				paramsMap).execute();
	}

	// Stops both the refresh and the load-more indicators and stamps the refresh time, whatever
	// the reply was.
	protected void onLoad() {
		mListView.getMList().stopRefresh();
		mListView.getMList().stopLoadMore();
		mListView.getMList().setRefreshTime("刚刚");
	}

	private void initComponet() {
		mListView = (ExpandableStickyListHeadersListView) findViewById(R.id.list);
		// Collapsing and expanding sections animate through AnimationExecutor, defined below.
		mListView.setAnimExecutor(new AnimationExecutor());
		myAdapter = new MyAdapter(getActivity());

		mListView.setAdapter(myAdapter);

		mListView.getMList().setXListViewListener(this);
		// Load-more stays off until callback learns from a reply that more pages exist.
		mListView.getMList().setPullLoadEnable(false, false);
		mListView.getMList().setPullRefreshEnable(true);
		mListView
				.setOnHeaderClickListener(new StickyListHeadersListView.OnHeaderClickListener() {
					@Override
					public void onHeaderClick(StickyListHeadersListView l,
							View header, int itemPosition, long headerId,
							boolean currentlySticky) {
						// headerId is the group id of the section, so a click toggles every row of
						// one receiver address at once.
						if (mListView.isHeaderCollapsed(headerId)) {
							mListView.expand(headerId);
						} else {
							mListView.collapse(headerId);
						}
					}
				});
		seachToolLayout = (LinearLayout)findViewById(R.id.seach_tool_layout);
		seachToolLayout.setVisibility(View.VISIBLE);
		autoCompleteTextView = (AutoCompleteTextView) findViewById(R.id.editText1);
		// Suggestions change through the adapter: once the box has filtered, the adapter keeps its own
		// copy of autoList, and changes to autoList itself no longer reach it.
		autoList = new ArrayList<String>();
		adapter = new ArrayAdapter<String>(getActivity(),R.layout.loginuser_item, autoList);
		qryBtn = (Button) findViewById(R.id.comBillBar$btn_search);
		qryBtn.setOnClickListener(this);
		autoCompleteTextView.setAdapter(adapter);
		autoCompleteTextView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Picking a suggestion keeps only the visible rows whose express_code equals it;
				// the filter works on the current list and sends no request.
				String value = (String) parent.getItemAtPosition(position);
				List<Map<String, String>> list1 = new ArrayList<Map<String, String>>();
				for(Map<String,String> map : myAdapter.dataList ){
					if(map.get("express_code") != null
					&& map.get("express_code").equals(value)){
						list1.add(map);
					}
				}
				// restore copies list1, so the rows in myTempList and tempMap are untouched and
				// can be shown again.
				myAdapter.restore(list1);
				ToolUtil.hideSystemKeyBoard(getActivity(), autoCompleteTextView);
 			}
		});
		autoCompleteTextView.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,int count) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start,int count, int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				// Emptying the box restores the full list; other edits do not change the visible
				// rows.
				if(s.toString().length() == 0){
					myAdapter.restore(myTempList);
				}
			}
		});
		onLoad();
	}

	// Starts a filtered search from page 1 and stores the filters so later load-more requests
	// repeat them.
	public void queryData(String compId,String comAdress,String gyAddress,String telephone,String username){
		pageNum = 1;
		// Clears the grouped cache, the full list and the suggestions, so results from the previous
		// filter are not merged into the new ones.
		myAdapter.clear();
		adapter.clear();
		autoMap.clear();
		myTempList.clear();
		queryComAddress = comAdress;
		this.queryGyAddress = gyAddress;
		queryTelephone = telephone;
		queryUsername = username;
		queryCompId = compId;

		Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("sub_status", "dwa_dispatching");
		paramsMap.put("ic_id",queryCompId);
		paramsMap.put("ic_sub_address", comAdress);
		paramsMap.put("receiver_address",gyAddress);
		paramsMap.put("receiver_phone", telephone);
		paramsMap.put("receiver_name", username);
		paramsMap.put("page_size", String.valueOf(pageSize));
		paramsMap.put("page_num", String.valueOf(pageNum));
		paramsMap.put("orderCol", "receiver_address");
		paramsMap.put("user_id", Session.getSession().getCurrUserVO().getUserId());
		paramsMap.put("domain_id", domainId);

		new CommonTask(getActivity(), this, "callback",
				"appCourierBizFacadeService.wechatApplyQueryOrder",
				paramsMap).execute();
	}

	// Handles every query reply: the indicators stop first, and a null reply or a result code
	// other than "0" leaves all lists and paging as they were.
	public void callback(Response response) {
		onLoad();
		if(response == null ) return;
		if(!response.getResultCode().equals("0")) return;
			// pageNum now names the next page to fetch; with pages = 3, the reply to page 3 makes
			// pageNum 4, and 3 < 4 turns load-more off.
			pageNum += 1;
			pages = response.getInt("pages");
			JSONArray jsonArray = response.getJSONArray("records");
			if(pages < pageNum){
				mListView.getMList().setPullLoadEnable(false, jsonArray == null || jsonArray.length() == 0 ? true : false);
			}else{
				mListView.getMList().setPullLoadEnable(true, false);
			}

			List<Map<String,String>> list = new ArrayList<Map<String,String>>();
			// Server times of the form "yyyy-MM-dd HH:mm:ss" are shown in the shorter "MM-dd
			// HH:mm" form.
			DateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			DateFormat sdf2 = new SimpleDateFormat("MM-dd HH:mm");
			if(jsonArray != null){
				for(int i = 0; i <jsonArray.length();i++){
					JSONObject jsonObj;
					try {
						jsonObj = jsonArray.getJSONObject(i);
						String fastgood_id = replaceNULL(jsonObj,"fastgood_id");
						String express_code = replaceNULL(jsonObj,"express_code");
						String ic_order_no = replaceNULL(jsonObj,"ic_order_no");
						String ic_name = replaceNULL(jsonObj,"ic_name");
						String ic_sub_address = replaceNULL(jsonObj,"ic_sub_address");
						String receiver_name = replaceNULL(jsonObj,"receiver_name");
						String receiver_phone = replaceNULL(jsonObj,"receiver_phone");
						String receiver_address = replaceNULL(jsonObj,"receiver_address");
						String create_time = replaceNULL(jsonObj,"create_time");
						try {
							// If the text does not parse, the raw create_time string is kept and
							// shown as received.
							Date d = sdf1.parse(create_time);
							create_time = sdf2.format(d);
						} catch (ParseException e) {
							e.printStackTrace();
						}

						Map<String,String> map = new HashMap<String, String>();
						map.put("fastgood_id", fastgood_id);
						map.put("express_code", express_code);
						map.put("ic_order_no", ic_order_no);
						map.put("ic_name", ic_name);
						map.put("ic_sub_address", ic_sub_address);
						map.put("receiver_name", receiver_name);
						map.put("receiver_phone", receiver_phone);
						map.put("receiver_address", receiver_address);
						map.put("create_time", create_time);

						// Rows with the same receiver address get the same id, which becomes the
						// section header id.
						int titleId = getTitleId(receiver_address);
						map.put("titleId", String.valueOf(titleId));

						TreeMap<Integer,List<Map<String,String>>> treeMap;
						if(tempMap.containsKey(titleId)){
							treeMap = tempMap.get(titleId);
						}else{
							treeMap = new TreeMap<Integer,List<Map<String,String>>>();
						}

						//按orderNo排序
						ic_order_no = ic_order_no.replaceAll("[^0-9]", "");
						if(ic_order_no.equals("")) ic_order_no = "0";
						int order_no = 0;
						// Numbers too large for an int fail to parse and keep order_no at 0, so
						// those rows sort first in their group.
						try {
							order_no = Integer.parseInt(ic_order_no);
						} catch (Exception e) {
							e.printStackTrace();
						}
						List<Map<String,String>> tempList;
						if(treeMap.containsKey(order_no)){
							tempList = treeMap.get(order_no);
						}else{
							tempList = new ArrayList<Map<String,String>>();
						}
						tempList.add(map);
						// Putting the list and tree back is needed when they were just created;
						// for existing ones it stores the same objects again.
						treeMap.put(order_no, tempList);
						tempMap.put(titleId, treeMap);

						// Each express code is offered once; adding through the adapter also
						// reaches its filtered copy of the suggestions.
						if(!autoMap.containsKey(express_code)){
							adapter.add(express_code);
							autoMap.put(express_code,express_code);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				// Rebuilds the whole visible list from tempMap, which holds every page loaded so
				// far. Rows come out grouped by address id and sorted by order number within each
				// group. The sticky header list relies on rows with the same header id being next
				// to each other. myTempList is rebuilt the same way.
				myTempList.clear();
				for(int temp_titleId : tempMap.keySet()){
					TreeMap<Integer,List<Map<String,String>>> treeMap = tempMap.get(temp_titleId);
					for(int order_no : treeMap.keySet()){
						List<Map<String,String>> tList = treeMap.get(order_no);
						list.addAll(tList);
						myTempList.addAll(tList);
					}
				}
			}
			// Runs even when records is null, which then shows an empty list while tempMap keeps
			// its rows.
			myAdapter.restore(list);

	}

	// Returns the string at key, or "" when the key is missing or reading it throws, so row maps
	// hold no null values from this path.
	private String replaceNULL(JSONObject json,String key){
		String result = "";
		try {
			if(json.has(key) && json.getString(key) != null){
				result = json.getString(key);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	// Hands out ids by a running counter: with "max" at 1, address "A" gets 2, "B" gets 3, and "A"
	// again gets 2. addr2Int is not cleared by refreshes, so an address keeps its id for the life
	// of the fragment.
	private int getTitleId(String receiver_address){
		int addrId = addr2Int.get("max");
		if(addr2Int.containsKey(receiver_address)){
			addrId = addr2Int.get(receiver_address);
		}else{
			addrId += 1;
			addr2Int.put("max", addrId);
			addr2Int.put(receiver_address, addrId);
		}
		return addrId;
	}
	// Called from the confirm button of a row with that row's current position.
	private void isOver(int position){
		// The row position is kept in currentIndex for the dialog, whose confirm queues that row
		// for the reply.
		currentIndex = position;
		showMyDialog("系统提示", "确认快件已送达收件人？", "确定", "还没有");
	}
	// The row is queued before the request is sent, so each reply can be matched to its row even
	// if the list changes in between.
	@Override
	protected void dealWith1(AlertDialog dialogBuilder) {
		dispatchRows.add(myAdapter.dataList.get(currentIndex));
		String fastgood_id = myAdapter.dataList.get(currentIndex).get("fastgood_id");
		Map<String,String> paramsMap = new HashMap<String, String>();
		paramsMap.put("fastgood_id", fastgood_id);
		new CommonTask(getActivity(), this, "dispatchSuccessCallBack",
				"appCourierBizFacadeService.wechatApplyDispatchSuccess",
				paramsMap).execute();
		// Lets the base class finish handling the dialog after the request is sent.
		super.dealWith1(dialogBuilder);
	}

	// The queued row is taken first, before the result is checked, so a failed reply still
	// consumes its entry and later replies stay matched to their rows.
	public void dispatchSuccessCallBack(Response response){
		Map<String,String> row = dispatchRows.remove(0);
		if(response == null || !response.getResultCode().equals("0")) return;
			showShortToast("操作成功");
			// Removes the row queued when the delivery was confirmed, also from the full list and
			// the grouped cache that later pages are rebuilt from. The sections are then
			// recomputed before the list is notified.
			myAdapter.dataList.remove(row);
			myTempList.remove(row);
			for(TreeMap<Integer,List<Map<String,String>>> treeMap : tempMap.values()){
				for(List<Map<String,String>> tList : treeMap.values()){
					tList.remove(row);
				}
			}
			// resfresh rebuilds sections from dataList, which no longer holds the removed row.
			myAdapter.resfresh();
	}

	// Express code sent by the last update request, applied to the row when its reply succeeds.
	private String expressCode;
	/**
	 * 修改快递单号
	 * @param position
	 */
	private void updateExpCode(int position){
		// Kept so updateExpCall and updateExpCallBack act on this row.
		currentIndex = position;
		String expCode = myAdapter.dataList.get(position).get("express_code");
		CustomDialogBuilder customDialogBuilder = showCustomDialog("修改快递单号","请输入快递单号","确认","取消", R.layout.dialog_doublebtn_edit_view2);
		TextView editText = (TextView) customDialogBuilder.findViewById(R.id.dialog_msg_et);
		editText.setText(expCode);
		Button scan_bt = (Button)customDialogBuilder.findViewById(R.id.scan$bt);
		// The dialog is used only for typing the code, so its scan button is hidden.
		scan_bt.setVisibility(View.GONE);
		customDialogBuilder.show();
	}
	// Sends the new code for the row at currentIndex; that position must still point at the same
	// row when the reply arrives.
	private void updateExpCall(String expCode){
		Map<String,String> paramsMap = new HashMap<String, String>();
		String fastgood_id = myAdapter.dataList.get(currentIndex).get("fastgood_id");
		paramsMap.put("fastgood_id", fastgood_id);
		paramsMap.put("express_code", expCode);
		expressCode = expCode;
		new CommonTask(getActivity(), this, "updateExpCallBack",
				"appCourierBizFacadeService.wechatApplyUpdateExpress",
				paramsMap).execute();
	}

	// A failed or missing reply leaves the row unchanged.
	public void updateExpCallBack(Response response){
		if(response == null || !response.getResultCode().equals("0")) return;
			showShortToast("修改成功");
			// The row map is the same object held by myTempList and tempMap, so this edit shows up
			// in all of them and survives a rebuild of the list.
			myAdapter.dataList.get(currentIndex).put("express_code",expressCode);
			myAdapter.resfresh();
	}

	// Confirm handler of the edit dialog.
	@Override
	protected void dealWith1(CustomDialogBuilder dialogBuilder) {
			EditText editText = (EditText) dialogBuilder.findViewById(R.id.dialog_msg_et);
			String expCode = editText.getText().toString();
			// On empty input only a toast is shown and super.dealWith1 is skipped; otherwise the
			// code goes through ToolUtil.replaceBlank before it is sent.
			if(TextUtils.isEmpty(expCode)){
				showShortToast("请输入快递单号");
			}else{
				expCode = ToolUtil.replaceBlank(expCode);
				updateExpCall(expCode);
				super.dealWith1(dialogBuilder);
			}

	}

	// Cancel leaves the row unchanged and defers to the base class.
	@Override
	protected void dealWith2(CustomDialogBuilder dialogBuilder) {
		super.dealWith2(dialogBuilder);
	}
	// Backs the sticky-header list: each row is a string map, and its header id is the row's
	// "titleId".
	class MyAdapter extends BaseAdapter implements StickyListHeadersAdapter,
			SectionIndexer {
		private LayoutInflater mInflater;
		/**
		 * Replaced with a fresh copy by restore; the fragment reads and changes it directly for
		 * row actions.
		 */
		private List<Map<String, String>> dataList = new ArrayList<Map<String, String>>();
		/**
		 * Section start positions and section labels, rebuilt together whenever dataList changes
		 * so the two arrays stay the same length.
		 */
		private int[] mSectionIndices;
		private String[] mSectionLetters;

		public MyAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
			// dataList is still empty here, so both arrays start empty.
			mSectionIndices = getSectionIndices();
			mSectionLetters = getSectionLetters();
		}

		public void refreshData(List<Map<String, String>> data) {
			List<Map<String, String>> newList = new ArrayList<Map<String, String>>();
			newList.addAll(newList);
			notifyDataSetChanged();
		}

		private int[] getSectionIndices() {
			//获取标题(地址)的位置
			ArrayList<Integer> sectionIndices = new ArrayList<Integer>();
			
			if(dataList.size() > 0){
				String titleId = String.valueOf(dataList.get(0).get("titleId"));
				Map<String,String> checkMap = new HashMap<String, String>();
				sectionIndices.add(0);
				checkMap.put(titleId, titleId);
				for(int i = 1; i < dataList.size();i++){
					String temp_titleId = String.valueOf(dataList.get(i).get("titleId"));
					if(!checkMap.containsKey(temp_titleId)){
						checkMap.put(temp_titleId,temp_titleId);
					}
				}
				int[] sections = new int[sectionIndices.size()];
				for (int i = 0; i < sectionIndices.size(); i++) {
					sections[i] = sectionIndices.get(i);
				}
				return sections;
			}else{
				int[] sections = new int[sectionIndices.size()];
				return sections;
			}

		}

		/**
		 * Reads dataList at each index in mSectionIndices, so mSectionIndices must be rebuilt from
		 * the current dataList first.
		 */
		private String[] getSectionLetters() {
			//获取标题
			String[] letters = new String[mSectionIndices.length];
			for (int i = 0; i < mSectionIndices.length; i++) {
				letters[i] = String.valueOf(dataList.get(mSectionIndices[i]).get("ic_name"));
			}
			return letters;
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
		
		class ViewHolder {
			TextView phoneTv;
			TextView nameTv;
			TextView addressTv;
			TextView timeTv;
			TextView orderNoTv;
			TextView infoExpnoTv;
			TextView addressComTv;
			TextView text;
			TextView btn1Tv;
			TextView btn2Tv;

			LinearLayout topRl;
			LinearLayout detailLl;
			ImageView imageView;

			LinearLayout updateTelLayout;
		}
		/**
		 * Binds one row, reusing the holder of a recycled view.
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.wx_col_get_item, parent, false);
				holder.text = (TextView) convertView.findViewById(R.id.get_no_tv);
				holder.infoExpnoTv = (TextView)convertView.findViewById(R.id.wx_col_get_info_expno_tv);
				holder.imageView = (ImageView)convertView.findViewById(R.id.wx_col_arrow_iv);
				holder.topRl = (LinearLayout)convertView.findViewById(R.id.wx_collection_top_rl);
				holder.detailLl = (LinearLayout)convertView.findViewById(R.id.wx_collection_detail_ll);
				holder.nameTv = (TextView)convertView.findViewById(R.id.wx_collection_name_tv);
				holder.phoneTv = (TextView)convertView.findViewById(R.id.wx_collection_phone_tv);
				holder.addressTv = (TextView)convertView.findViewById(R.id.wx_collection_address_tv);
				holder.timeTv = (TextView)convertView.findViewById(R.id.wx_collection_time_tv);
				holder.btn1Tv = (TextView)convertView.findViewById(R.id.wx_col_get_updatebtn_tv);
				holder.orderNoTv = (TextView)convertView.findViewById(R.id.wx_collection_orderno_tv);
				holder.addressComTv = (TextView)convertView.findViewById(R.id.wx_col_get_info_comaddr_tv);
				holder.updateTelLayout = (LinearLayout)convertView.findViewById(R.id.update_tel_layout);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Listeners are set on every bind, so a recycled view acts on the position it now
			// shows and not the one it was built for.
			holder.topRl.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					if(holder.detailLl.getVisibility() == View.GONE){
						holder.detailLl.setVisibility(View.VISIBLE);
						holder.imageView.setImageResource(R.drawable.icon_arrow_up);
					}else{
						holder.detailLl.setVisibility(View.GONE);
						holder.imageView.setImageResource(R.drawable.icon_arrow_down);
					}
				}
			});

			holder.btn1Tv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					isOver(position);
				}
			});

			holder.updateTelLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					updateExpCode(position);
				}
			});

			// Missing fields are shown as empty text.
			Map<String, String> map = dataList.get(position);
			String address = "";
			if(map.get("receiver_address") == null){
				address = "";
			}else{
				address = map.get("receiver_address");
			}
			String name = "";
			String phone = "";
			String time = "";
			String expCode = "";
			String content = "";
			String comAddress = "";
			if(map.get("receiver_name") == null){
				name = "";
			}else{
				name = map.get("receiver_name");
			}
			if(map.get("receiver_phone") == null){
				phone = "";
			}else{
				phone = map.get("receiver_phone");
			}
			if(map.get("create_time") == null){
				time = "";
			}else{
				time = map.get("create_time");
			}

			expCode = map.get("express_code");
			content = map.get("ic_order_no");
			comAddress = map.get("ic_name") == null ? "" : map.get("ic_name");

			holder.text.setText("快递单号："+expCode);
			holder.phoneTv.setText(phone);
			holder.nameTv.setText(name);
			holder.addressTv.setText(address);
			holder.timeTv.setText(time);
			holder.orderNoTv.setText(content);
			holder.infoExpnoTv.setText(expCode);

			holder.addressComTv.setText(comAddress);
			return convertView;
		}

		/**
		 * Header shows the receiver address of the row at position.
		 */
		@Override
		public View getHeaderView(int position, View convertView,ViewGroup parent) {
			final HeaderViewHolder holder;
			if (convertView == null) {
				holder = new HeaderViewHolder();
				convertView = mInflater.inflate(R.layout.header, parent,false);
				holder.text = (TextView) convertView.findViewById(R.id.text1);
				holder.addrText = (TextView) convertView.findViewById(R.id.text2);
				convertView.setTag(holder);
			} else {
				holder = (HeaderViewHolder) convertView.getTag();
			}
			String headText = String.valueOf(dataList.get(position).get("ic_name"));
			String icAddr = dataList.get(position).get("receiver_address");
			if(icAddr == null) icAddr = "";
			holder.text.setText("");
			holder.addrText.setText(icAddr);
			return convertView;
		}

		class HeaderViewHolder {
			TextView text;
			TextView addrText;
		}

		/**
		 * Turns the row's titleId into the header id; if it cannot be read or parsed, 0 is
		 * returned and the row joins header 0.
		 */
		@Override
		public long getHeaderId(int position) {
			long result = 0;
			try {
				String titleId = String.valueOf(dataList.get(position).get("titleId"));
				result = Long.parseLong(titleId);

			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		/**
		 * Clamps section into range: with three sections, 5 becomes 2 and -1 becomes 0; with none,
		 * 0 is returned.
		 */
		@Override
		public int getPositionForSection(int section) {
			if (mSectionIndices.length == 0) {
				return 0;
			}

			if (section >= mSectionIndices.length) {
				section = mSectionIndices.length - 1;
			} else if (section < 0) {
				section = 0;
			}
			return mSectionIndices[section];
		}

		/**
		 * Returns the last section whose start is at or before position; a position before the
		 * first start gives -1.
		 */
		@Override
		public int getSectionForPosition(int position) {
			for (int i = 0; i < mSectionIndices.length; i++) {
				if (position < mSectionIndices[i]) {
					return i - 1;
				}
			}
			return mSectionIndices.length - 1;
		}

		@Override
		public Object[] getSections() {
			return mSectionLetters;
		}

		/**
		 * Also empties the fragment's tempMap, so the next reply rebuilds the list from its own
		 * records only.
		 */
		public void clear() {
			tempMap.clear();
			dataList.clear();
			mSectionIndices = new int[0];
			mSectionLetters = new String[0];
			notifyDataSetChanged();
		}

		/**
		 * Used after dataList was changed in place, to rebuild the sections before the list
		 * redraws.
		 */
		public void resfresh() {
			mSectionIndices = getSectionIndices();
			mSectionLetters = getSectionLetters();
			notifyDataSetChanged();
		}

		/**
		 * Copies the given list, so later changes to dataList do not touch the caller's list.
		 */
		public void restore(List<Map<String, String>> list) {
			dataList = new ArrayList<Map<String, String>>();
			dataList.addAll(list);
			mSectionIndices = getSectionIndices();
			mSectionLetters = getSectionLetters();
			notifyDataSetChanged();
		}

		/**
		 * Appends rows and rebuilds the sections like restore.
		 */
		public void addList(List<Map<String, String>> list) {
			dataList.addAll(list);
			mSectionIndices = getSectionIndices();
			mSectionLetters = getSectionLetters();
			notifyDataSetChanged();
		}
	}

	// Natural height of each animated view, read the first time it animates; weak keys let entries
	// go once a view is no longer referenced.
	WeakHashMap<View, Integer> mOriginalViewHeightPool = new WeakHashMap<View, Integer>();

	// Animates a section's rows by changing their height between zero and the stored natural
	// height.
	class AnimationExecutor implements
			ExpandableStickyListHeadersListView.IAnimationExecutor {

		@Override
		public void executeAnim(final View target, final int animType) {
			// A view already in the target state is left alone: an expand of a visible view or a
			// collapse of a hidden one does nothing.
			if (animType == ExpandableStickyListHeadersListView.ANIMATION_EXPAND
					&& target.getVisibility() == View.VISIBLE) {
				return;
			}
			if (ExpandableStickyListHeadersListView.ANIMATION_COLLAPSE == animType
					&& target.getVisibility() != View.VISIBLE) {
				return;
			}
			if (mOriginalViewHeightPool.get(target) == null) {
				mOriginalViewHeightPool.put(target, target.getHeight());
			}
			final int viewHeight = mOriginalViewHeightPool.get(target);
			// For a view of height 120, expanding runs 0 to 120 and collapsing runs 120 to 0, each
			// over 200 ms.
			float animStartY = animType == ExpandableStickyListHeadersListView.ANIMATION_EXPAND ? 0f
					: viewHeight;
			float animEndY = animType == ExpandableStickyListHeadersListView.ANIMATION_EXPAND ? viewHeight
					: 0f;
			final ViewGroup.LayoutParams lp = target.getLayoutParams();
			ValueAnimator animator = ValueAnimator.ofFloat(animStartY,
					animEndY);
			animator.setDuration(200);
			// The view must be visible while its height changes, also during a collapse.
			target.setVisibility(View.VISIBLE);
			animator.addListener(new Animator.AnimatorListener() {
				@Override
				public void onAnimationStart(Animator animation) {
				}

				@Override
				public void onAnimationEnd(Animator animation) {
					// At the end the final visibility is set and the height returns to
					// WRAP_CONTENT, so the next layout measures the view again.
					if (animType == ExpandableStickyListHeadersListView.ANIMATION_EXPAND) {
						target.setVisibility(View.VISIBLE);
					} else {
						target.setVisibility(View.GONE);
					}

					lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
					target.setLayoutParams(lp);
					target.requestLayout();
				}

				@Override
				public void onAnimationCancel(Animator animation) {
				}

				@Override
				public void onAnimationRepeat(Animator animation) {
				}
			});

			animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator valueAnimator) {
					// Each frame sets the height to the animated value, cut to whole pixels.
					lp.height = ((Float) valueAnimator.getAnimatedValue()).intValue();
					target.setLayoutParams(lp);
					target.requestLayout();
				}

			});
			animator.start();
		}
	}

	// Pull-to-refresh: drops most stored filters, resets paging and every cache, then loads page
	// 1.
	@Override
	public void onRefresh() {
		queryComAddress = null;
		queryGyAddress = null;
		queryTelephone = null;
		queryUsername = null;
		pageNum = 1;
		myAdapter.clear();
		adapter.clear();
		autoMap.clear();
		myTempList.clear();
		getData();
	}

	// When the last page is already loaded, only the indicators stop; otherwise the next page is
	// requested with the stored filters.
	@Override
	public void onLoadMore() {
		if(pages < pageNum){
			onLoad();
		}else{
			getData();
		}
	}

	// The search button needs text in the box and then queries by that text as an express code.
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.comBillBar$btn_search:
				if(TextUtils.isEmpty(autoCompleteTextView.getText())){
					showShortToast("请输入快递单号或电话号码");
				}else{
					queryDataByCode(autoCompleteTextView.getText().toString());
				}
			break;
		
		default:
			break;
		}
	}
}
