/*
 * Shows a paginated, pull-to-refresh list of pickup requests waiting to be accepted, grouped under
 * collapsible sticky headers by express point. getData sends the current filters, page and sort
 * column to a remote service through CommonTask and names callback as the method to receive the
 * reply. callback parses each record into a string map, files it into tempMap by express-point
 * group id and numeric pickup number, then flattens every group into the adapter. tempMap, pageNum
 * and pages carry over between pages, so queryData and onRefresh reset them before fetching page
 * 1. accept sends one row's id, and acceptCallback removes that row from both the adapter and
 * tempMap.
 */
package cc.tallero.app.app4courier.view;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import cc.tallero.app.app4courier.BaseFragment;
import cc.tallero.app.app4courier.R;
import cc.tallero.app.app4courier.Session;
import cc.tallero.app.app4courier.asynctask.CommonTask;
import cc.tallero.app.client.Response;

import com.widget.XListView;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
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
 * 
 * 帮微信代取
 *
 */
@SuppressLint({ "NewApi", "SimpleDateFormat" })
public class HelpTakeGrapFragment extends BaseFragment implements XListView.IXListViewListener{
	private RelativeLayout headToolLayout;
	private ExpandableStickyListHeadersListView mListView;
	private MyAdapter myAdapter;
	private TextView titleTv;
	
	// Filter values sent with every request; queryData sets all five and onRefresh clears them to
	// null.
	private String queryCompId;
	private String queryComAddress;
	private String queryGyAddress;
	private String queryTelephone;
	private String queryUsername;
	
	private Map<String, String> belongList;
	// Holds each animated view's height the first time AnimationExecutor sees it, so later
	// collapses and expands return to that full height; weak keys let views that are no longer
	// referenced drop out.
	WeakHashMap<View, Integer> mOriginalViewHeightPool = new WeakHashMap<View, Integer>(); 
	private String icName = null;
	private List<Map<String, String>> ableChoseList = new ArrayList<Map<String, String>>();
	/**
	 * 分页每页数量
	 */
	private final int pageSize = 30;
	
	/**
	 * 页码
	 */
	private int pageNum = 1;
	
	/**
	 * 总页数
	 */
	private int pages = 0;
	
	/**
	 * 根据什么字段排序，默认ic_id
	 */
	private String orderCol = "ic_id";
	
	/**
	 * 快递点地址转换int（排序用）
	 */
	private Map<String, Integer> addr2Int = new HashMap<String, Integer>();
	
	/**
	 * map 放取件号，按快递点排序一系列东西
	 */
	private Map<Integer, TreeMap<Integer, List<Map<String, String>>>> tempMap = new HashMap<Integer, TreeMap<Integer, List<Map<String, String>>>>();

	// Taken from the fragment arguments and sent with every query; one value also switches the
	// sort column to the sub-address.
	private String domainId = null;
	
	@Override
	protected void onCreateView(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 在代取管理选择域的地方点击进入该界面，传递domainId；该域按快递点地址排序
		setContentView(R.layout.fragment_wx_collection);
		// The fragment must be created with arguments, since getArguments() returns null otherwise
		// and this call throws.
		domainId = getArguments().getString("domainId");
		// Ordering by ic_sub_address also makes callback append the receiver's name, phone and
		// address to the pickup-number label.
		if(domainId != null && domainId.equals("3edd1bc3ea774b95be40d331f45d5d16")){
			orderCol = "ic_sub_address";
		}
		initComponet();
		// Seeds the group-id counter, so the first id getTitleId hands out is 2; it must run
		// before getData because getTitleId unboxes the "max" entry.
		addr2Int.put("max", 1);
		
		getData();
	}
	
	private void initComponet() {
		headToolLayout = (RelativeLayout)findViewById(R.id.wx_collection_title_ly);
		mListView = (ExpandableStickyListHeadersListView) findViewById(R.id.list);
		mListView.setAnimExecutor(new AnimationExecutor());
		myAdapter = new MyAdapter(getActivity());
		mListView.setAdapter(myAdapter);
		mListView.getMList().setXListViewListener(this);
		// Load-more starts disabled; callback turns it on once the server reports pages beyond the
		// one just fetched.
		mListView.getMList().setPullLoadEnable(false, false);
		mListView.getMList().setPullRefreshEnable(true);
		
		mListView.setOnHeaderClickListener(new StickyListHeadersListView.OnHeaderClickListener() {
			@Override
			public void onHeaderClick(StickyListHeadersListView l, View header, int itemPosition, long headerId,
					boolean currentlySticky) {
                  // A header tap toggles its group, and the list view runs the height animation
                  // through the AnimationExecutor set above.
                  if(mListView.isHeaderCollapsed(headerId))
                      mListView.expand(headerId);
                  else
                      mListView.collapse(headerId);

			}
		});
		
		onLoad();
	}	 
	
	
	// Applies a new filter set and reloads from page 1; getData sends the stored values on this
	// request and on later load-more requests.
	public void queryData(String compId,String comAdress,String gyAddress,String telephone,String username){
		
		pageNum = 1;
		// Clears the accumulated groups too, so rows from the previous filter do not come back when
		// the first page is rebuilt.
		myAdapter.clear();
		queryComAddress = comAdress;
		queryGyAddress = gyAddress;
		queryTelephone = telephone;
		queryUsername = username;
		queryCompId = compId;
		getData();
	}
	
	// Builds the request from the fragment state at call time, so filters, pageNum and orderCol
	// must be set before it runs.
	private void getData() {
		Map<String,String> paramsMap = new HashMap<String, String>();
		paramsMap.put("sub_status", "dwa_wait_accept");		// 筛选待接单的代取件
		paramsMap.put("ic_id", queryCompId);
		paramsMap.put("ic_sub_address", queryComAddress);
		paramsMap.put("receiver_address", queryGyAddress);
		paramsMap.put("receiver_phone", queryTelephone);
		paramsMap.put("receiver_name", queryUsername);
		paramsMap.put("page_size", String.valueOf(pageSize));
		paramsMap.put("page_num", String.valueOf(pageNum));
		paramsMap.put("orderCol", orderCol);
		paramsMap.put("user_id", Session.getSession().getCurrUserVO().getUserId());
		paramsMap.put("domain_id", domainId);
		new CommonTask(getActivity(), this, "callback", "appCourierBizFacadeService.wechatApplyQueryOrder", paramsMap).execute();
	}
	
	// Handles one page reply: it advances paging, updates load-more, merges the records into
	// tempMap and rebuilds the adapter from all groups.
	public void callback(Response response){
		// Stops the refresh and load-more indicators first, so they also stop when the reply is
		// rejected below.
		onLoad();
		// A null reply or a result code other than "0" is ignored, and pageNum is left alone, so
		// the next load-more asks for the same page again.
		if (response==null || !response.getResultCode().equals("0")) {
			return;
		}
		// pageNum now names the next page to request; after page 1 succeeds it is 2.
		pageNum ++;
		pages = response.getInt("pages");
		JSONArray jsonArray = response.getJSONArray("records");
			
			// With pages=3, fetching page 3 leaves pageNum=4, so load-more is disabled; the second
			// flag is true only when this page held no records.
			if(pages < pageNum){
				mListView.getMList().setPullLoadEnable(false, (jsonArray == null || jsonArray.length() == 0 ? true : false));
			}else{
				mListView.getMList().setPullLoadEnable(true, false);
			}
			
			List<Map<String,String>> list = new ArrayList<Map<String,String>>();
			
			String fastgood_id = null;
			String express_code = null;
			String ic_order_no = null;
			String ic_order_noForInt= null;
			String ic_name = null;
			String ic_sub_address = null;
			String receiver_name = null;
			String receiver_phone = null;
			String receiver_address = null;
			String create_time = null;
			
			// 根据时间格式转换对象
			DateFormat d1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			// d1 reads the server timestamp and d2 reformats it to month, day, hour and minute; a
			// parse failure leaves the raw string, or "" when the field is missing.
			DateFormat d2 = new SimpleDateFormat("MM-dd HH:mm");
			Date date = null;
			
			
			// 按快递点和取件号分组排序后放入列表
			if(jsonArray != null){
				for (int i = 0; i < jsonArray.length(); i++) {
					try {
						JSONObject jsonObj = jsonArray.getJSONObject(i);
						fastgood_id = replaceNULL(jsonObj, "fastgood_id");
						express_code = replaceNULL(jsonObj, "express_code");
						ic_order_no = replaceNULL(jsonObj, "ic_order_no");
						ic_order_noForInt = ic_order_no;
						ic_name = replaceNULL(jsonObj, "ic_name");
						ic_sub_address = replaceNULL(jsonObj, "ic_sub_address");
						receiver_name = replaceNULL(jsonObj, "receiver_name");
						receiver_phone = replaceNULL(jsonObj, "receiver_phone");
						receiver_address = replaceNULL(jsonObj, "receiver_address");
						create_time = replaceNULL(jsonObj, "create_time");
						try {
							date = d1.parse(create_time);
							create_time = d2.format(date);
						} catch (ParseException e) {
							e.printStackTrace();
						}
						Map<String,String> map = new HashMap<String, String>();
						map.put("fastgood_id", fastgood_id);
						map.put("express_code", express_code);
						map.put("ic_name", ic_name);
						map.put("ic_sub_address", ic_sub_address);
						map.put("receiver_name", receiver_name);
						map.put("receiver_phone", receiver_phone);
						map.put("receiver_address", receiver_address);
						map.put("create_time", create_time);
						
						// Keeps the bare pickup number for orderNoTv, because ic_order_no may get
						// receiver details appended below.
						map.put("ic_order_no_1", ic_order_no);
						
						if(orderCol.equals("ic_sub_address")){
							ic_order_no = ic_order_no + "  " + receiver_name + " " + receiver_phone + " " + receiver_address;
						}
						map.put("ic_order_no", ic_order_no);
						
						// Groups by the express-point name, so rows with the same ic_name share a
						// header id across every page loaded since the last reset.
						int titleId = getTitleId(ic_name);
						map.put("titleId", String.valueOf(titleId));
						
						TreeMap<Integer, List<Map<String, String>>> tempMap2;
						// tempMap is not cleared between pages, so rows from a later page join the
						// groups built by earlier ones.
						if(tempMap.containsKey(titleId)){
							tempMap2 = tempMap.get(titleId);
						}else{
							tempMap2 = new TreeMap<Integer, List<Map<String, String>>>();
						}
						
						// The sort key keeps only the digits: "A-012" becomes "012" and then 12, a
						// number with no digits becomes 0, and a digit run too long for an int
						// makes parseInt throw, which leaves the key at 0.
						ic_order_noForInt = ic_order_noForInt.replaceAll("[^0-9]", "");
						if(ic_order_noForInt.equals("")){
							ic_order_noForInt = "0";
						}
						int temp_ic_order_no = 0;
						try {
							temp_ic_order_no = Integer.parseInt(ic_order_noForInt);
						} catch (Exception e) {
							e.printStackTrace();
						}
						List<Map<String, String>> tempList;
						// Rows with the same numeric key share one list and keep their arrival
						// order.
						if(tempMap2.containsKey(temp_ic_order_no)){
							tempList = tempMap2.get(temp_ic_order_no);
						}else{
							tempList = new ArrayList<Map<String,String>>();
						}
						
						tempList.add(map);
						
						tempMap2.put(temp_ic_order_no, tempList);
						tempMap.put(titleId, tempMap2);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				// Flattens the groups: they come out in HashMap iteration order, while the TreeMap
				// yields each group's pickup numbers in ascending order.
				Iterator<Integer> tempMapIt = tempMap.keySet().iterator();
				while(tempMapIt.hasNext()){
					int key = tempMapIt.next();
					TreeMap<Integer, List<Map<String, String>>> tempMap2 = tempMap.get(key);
					Iterator<Integer> tempMapIt2 = tempMap2.keySet().iterator();
					while(tempMapIt2.hasNext()){
						int key2 = tempMapIt2.next();
						List<Map<String, String>> tempList = tempMap2.get(key2);
						list.addAll(tempList);
					}
				}
			}
			// Replaces the adapter data rather than appending, because list already holds every
			// row received since the last reset.
			myAdapter.restore(list);
	}
	
	
	/**
	 * 创建标题 id
	 * @param address
	 * @return
	 */
	private int getTitleId(String address){
		// Returns a stable id for each name, and a new name gets max+1. The first name seen gets
		// 2, a second distinct name gets 3, and the first name again gets 2. A missing ic_name
		// arrives as "" and forms its own group.
		int max = addr2Int.get("max");
		if(addr2Int.containsKey(address)){
			max = addr2Int.get(address);
		}else{
			max ++;
			addr2Int.put("max", max);
			addr2Int.put(address, max);
		}
		return max;
	}
	// Returns "" when the key is absent or its value cannot be read as a string, so the row maps
	// never hold null for these fields.
	private String replaceNULL(JSONObject jsonObj,String name){
		String str = "";
		try {
			if(jsonObj.has(name) && jsonObj.getString(name) != null){
				str = jsonObj.getString(name);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return str;
	}
	
	
	// Ends both pull indicators and stamps the refresh label; it is called after every reply and
	// when load-more has nothing left.
	protected void onLoad() {
		mListView.getMList().stopRefresh();
		mListView.getMList().stopLoadMore();
		mListView.getMList().setRefreshTime("刚刚");
	}
	@Override
	public void onRefresh() {
		queryComAddress = null;
		queryGyAddress = null;
		queryTelephone = null;
		queryUsername = null;
		queryCompId = null;
		pageNum = 1;
		myAdapter.clear();
		getData();
	}

	@Override
	public void onLoadMore() {
		// Once every page has been fetched, only the load-more indicator is stopped and no request
		// is sent.
		if(pages < pageNum){
			onLoad();
			return;
		}else{
			getData();
		}
	}
	
	// Backs the sticky list with the flattened row maps, takes header ids from each row's titleId,
	// and recomputes the section arrays whenever the data is replaced.
	class MyAdapter extends BaseAdapter implements StickyListHeadersAdapter, SectionIndexer {
		private List<Map<String,String>> dataList = new ArrayList<Map<String,String>>();
		private LayoutInflater mInflater;
		 
		private int[] mSectionIndices;
		private String[] mSectionLetters;
		
		
		/**
		 * Built before any data arrives, so both section arrays start empty.
		 */
		public MyAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
			mSectionIndices = getSectionIndices();
			mSectionLetters = getSectionLetters();
		}
		public void refreshData(List<Map<String,String>> list){
			List<Map<String,String>> dataList1 = new ArrayList<Map<String,String>>();
			dataList1.addAll(dataList1);
			
			notifyDataSetChanged();
			
		}
		
		/**
		 * A non-empty list always starts its sections at position 0, and an empty list gives an
		 * empty array, which getPositionForSection maps to position 0.
		 */
		private int[] getSectionIndices() {
			ArrayList<Integer> sectionIndices = new ArrayList<Integer>();
			if(dataList.size() > 0){
				String titleId = String.valueOf(dataList.get(0).get("titleId"));
				String titleId1;
				Map<String, String> checkMap = new HashMap<String, String>();
				sectionIndices.add(0);
				checkMap.put(titleId, titleId);
				for (int i = 1; i < dataList.size(); i++) {
					titleId1 = String.valueOf(dataList.get(i).get("titleId"));
					if (!checkMap.containsKey(titleId1)) {
						checkMap.put(titleId1, titleId1);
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
		 * Labels each section with the ic_name of its first row; it reads dataList at the
		 * positions in mSectionIndices, so it must run after those are recomputed.
		 */
		private String[] getSectionLetters() {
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
	
		/**
		 * Reuses inflated rows through ViewHolder, and the listeners are set again on each call so
		 * they act on the position bound at that moment.
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.wx_collection_item, parent, false);
				holder.text = (TextView) convertView.findViewById(R.id.get_no_tv);
				holder.imageView = (ImageView) convertView.findViewById(R.id.wx_col_arrow_iv);
				holder.topRl = (LinearLayout) convertView.findViewById(R.id.wx_collection_top_rl);
				holder.detailLl = (LinearLayout) convertView.findViewById(R.id.wx_collection_detail_ll);
				holder.nameTv = (TextView) convertView.findViewById(R.id.wx_collection_name_tv);
				holder.phoneTv = (TextView) convertView.findViewById(R.id.wx_collection_phone_tv);
				holder.addressTv = (TextView) convertView.findViewById(R.id.wx_collection_address_tv);
				holder.timeTv = (TextView) convertView.findViewById(R.id.wx_collection_time_tv);
				holder.btn1Tv = (TextView) convertView.findViewById(R.id.wx_collection_btn1_tv);
				holder.btn2Tv = (TextView) convertView.findViewById(R.id.wx_collection_btn2_tv);
				holder.orderNoTv = (TextView) convertView.findViewById(R.id.wx_collection_orderno_tv);
				holder.compAddressTv = (TextView) convertView.findViewById(R.id.wx_collection_comp_address_tv);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Tapping the top strip shows or hides the detail panel and flips the arrow icon to
			// match.
			holder.topRl.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(holder.detailLl.getVisibility() == View.GONE){
						holder.detailLl.setVisibility(View.VISIBLE);
						holder.imageView.setImageResource(R.drawable.icon_arrow_up);
					}else{
						holder.detailLl.setVisibility(View.GONE);
						holder.imageView.setImageResource(R.drawable.icon_arrow_down);
					}
				}
			});
			
			holder.btn1Tv.setText("接单");
			holder.btn1Tv.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// position is the adapter index this row was bound with, and accept reads
					// dataList at that index.
					accept(position);					
				}
			});
			holder.btn2Tv.setVisibility(View.GONE);
			
			Map<String,String> map = dataList.get(position);
			
			String address = map.get("receiver_address") == null ? "" : map.get("receiver_address");
			String name = map.get("receiver_name") == null ? "" : map.get("receiver_name");
			String phone = map.get("receiver_phone") == null ? "" : map.get("receiver_phone");
			String c_time = map.get("create_time") == null ? "" : map.get("create_time");
			// When the list is sorted by sub-address, this label also carries the receiver's name,
			// phone and address added in callback.
			String content = map.get("ic_order_no");
			//取货码
			holder.text.setText(content);
			holder.phoneTv.setText(phone);
			holder.nameTv.setText(name);
			holder.addressTv.setText(address);
			holder.timeTv.setText(c_time);
			holder.orderNoTv.setText(map.get("ic_order_no_1"));
			holder.compAddressTv.setText(map.get("ic_sub_address"));
			return convertView;
		}
	 
		class ViewHolder {
			TextView text;
			TextView nameTv;
			TextView phoneTv;
			TextView addressTv;
			TextView timeTv;
			TextView btn1Tv;
			TextView btn2Tv;
			TextView orderNoTv;
			TextView compAddressTv;
			LinearLayout detailLl;
			ImageView imageView;
			LinearLayout topRl;
		}
	 
		@Override
		public View getHeaderView(final int position, View convertView, ViewGroup parent) {
			HeaderViewHolder holder;
			if (convertView == null) {
				holder = new HeaderViewHolder();
				convertView = mInflater.inflate(R.layout.header, parent, false);
				holder.text = (TextView) convertView.findViewById(R.id.text1);
				holder.addrText = (TextView) convertView.findViewById(R.id.text2);
				convertView.setTag(holder);
			} else {
				holder = (HeaderViewHolder) convertView.getTag();
			}
			// header shows the express point name
			CharSequence headerChar = String.valueOf(dataList.get(position).get("ic_name"));
			String icAddr = "";
			icAddr = icAddr == null ? "" : icAddr;
			holder.text.setText(headerChar);
			holder.addrText.setText(icAddr);
			return convertView;
		}
	 
		/**
		 * Remember that these have to be static, postion=1 should always return
		 * the same Id that is.
		 */
		@Override
		public long getHeaderId(int position) {
			long headerId = 0;
			try {
				String headerIdStr = String.valueOf(dataList.get(position).get("titleId"));
				headerId = Long.parseLong(headerIdStr);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return headerId;
		}
	 
		class HeaderViewHolder {
			TextView text;
			TextView addrText;
		}
		 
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
		 * Also empties the fragment's tempMap, so the next first page starts from no groups.
		 */
		public void clear() {
			tempMap.clear();
			dataList.clear();
			mSectionIndices = new int[0];
			mSectionLetters = new String[0];
			notifyDataSetChanged();
		}
		 
		/**
		 * Recomputes the sections for the current rows without replacing them, then redraws.
		 */
		public void resfresh(){
				
			mSectionIndices = getSectionIndices();
			mSectionLetters = getSectionLetters();
			notifyDataSetChanged();
		}
		 
		/**
		 * Copies into a new list so later changes to the caller's list do not reach the adapter,
		 * and it recomputes the sections before notifying so the headers match the new rows.
		 */
		public void restore(List<Map<String,String>> list){
			dataList = new ArrayList<Map<String,String>>();
			dataList.addAll(list);
			mSectionIndices = getSectionIndices();
			mSectionLetters = getSectionLetters();
			notifyDataSetChanged();
		}
		/**
		 * ADD
		 * @param list
		 */
		public void addList(List<Map<String,String>> list){
			dataList.addAll(list);
			mSectionIndices = getSectionIndices();
			mSectionLetters = getSectionLetters();
			notifyDataSetChanged();
		}
		
	}
	// Animates a view's height when a group collapses or expands. Type 0 grows it from 0 to its
	// recorded height and ends visible, while type 1 shrinks it to 0 and ends GONE.
	class AnimationExecutor implements ExpandableStickyListHeadersListView.IAnimationExecutor {
		@SuppressLint("NewApi")
		@Override
		public void executeAnim(final View target, final int animType) {
			
				// Skips the animation when the view is already in the requested state, either an
				// expand of a visible view or a collapse of a hidden one.
				if ((0 == animType && View.VISIBLE == target.getVisibility()) || (1 == animType && View.VISIBLE != target.getVisibility())) {
					return;
				}
				
				// The height is recorded only on the first animation of a view, and later runs
				// reuse that value.
				if (mOriginalViewHeightPool.get(target) == null) { 
					mOriginalViewHeightPool.put(target, target.getHeight()); 
				} 
				
				int viewHeight = mOriginalViewHeightPool.get(target); 
			
				// An expand runs from 0 to the full height and a collapse runs from the full
				// height to 0, over 200 ms.
				final float startHeight = animType == 0 ? 0 : viewHeight;
				final float endHeight = animType == 0 ? viewHeight : 0;
				final ViewGroup.LayoutParams lp = target.getLayoutParams();
				ValueAnimator animator = ValueAnimator.ofFloat(startHeight, endHeight);
				animator.setDuration(200);
				// The view is made visible before the animator starts so the change in height can
				// be seen either way; the end listener then sets the final visibility.
				target.setVisibility(View.VISIBLE);
				animator.addListener(new Animator.AnimatorListener() {
					@Override
					public void onAnimationStart(Animator animation) {}
					@Override
					public void onAnimationRepeat(Animator animation) {}
					@Override
					public void onAnimationEnd(Animator animation) {
						if (animType == 0) {
							target.setVisibility(View.VISIBLE);
						} else {
							target.setVisibility(View.GONE);
						}
						// Restores WRAP_CONTENT once the animation ends, so the view sizes itself
						// normally afterwards instead of keeping the last animated height.
						lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
						target.setLayoutParams(lp);
						target.requestLayout();
					}
					@Override
					public void onAnimationCancel(Animator animation) {}
				});
				animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
					@Override
					public void onAnimationUpdate(ValueAnimator valueAnimator) {
						// Each frame truncates the animated float to an int pixel height and
						// applies it.
						lp.height = ((Float) valueAnimator.getAnimatedValue()).intValue();
						target.setLayoutParams(lp);
						target.requestLayout();
					}
				});
				animator.start();
		}
	}

	private void accept(final int position){
		// The tapped row is queued for acceptCallback, which takes the replies in the order the
		// requests were sent and removes that row once the server accepts.
		acceptRows.add(myAdapter.dataList.get(position));
		// fastgood_id identifies the request to the server; the reply goes to acceptCallback.
		String fastgoodId = myAdapter.dataList.get(position).get("fastgood_id");
		
		Map<String,String> paramsMap = new HashMap<String, String>();
		paramsMap.put("fastgood_id", fastgoodId);
		
		new CommonTask(getActivity(), this, "acceptCallback", "appCourierBizFacadeService.wechatApplyAccept", paramsMap).execute();
		
	}
	
	public void acceptCallback(Response response){
		// The queued row is taken off before the result is checked, so a failed reply also
		// consumes its entry and later replies stay matched to their rows.
		Map<String,String> row = acceptRows.remove(0);
		if(response != null && response.getResultCode().equals("0")){
			showShortToast("已接单");
			// The row queued in accept is removed, also from the groups that the next page is
			// merged into. restore() is then called with a copy, so section indices and headers
			// are recomputed.
			myAdapter.dataList.remove(row);
			for(TreeMap<Integer, List<Map<String, String>>> tempMap2 : tempMap.values()){
				for(List<Map<String, String>> tempList : tempMap2.values()){
					tempList.remove(row);
				}
			}
			List<Map<String,String>> dataListTemp = new ArrayList<Map<String,String>>();
			dataListTemp.addAll(myAdapter.dataList);
			myAdapter.restore(dataListTemp);
		}
	}
	// Rows waiting for an accept reply, oldest first, with one entry added per accept call and one
	// removed per acceptCallback.
	private List<Map<String,String>> acceptRows = new ArrayList<Map<String,String>>();
}
