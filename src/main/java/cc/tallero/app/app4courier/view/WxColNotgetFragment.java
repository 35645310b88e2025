/*
 * Shows a paged, pull-to-refresh list of records the server returns with sub_status dwa_take_fail,
 * grouped under sticky headers that can be collapsed. onCreateView sets up the list and calls
 * onRefresh, which clears state and calls getData; queryData does the same with search filters.
 * Both send a CommonTask whose response arrives in callback. callback turns each JSON record into
 * a string map, gives it a group id through getTitleId, and files it in tempMap by group and
 * numeric order number, then hands every page loaded so far to MyAdapter.restore. MyAdapter
 * derives header ids and sections from each row's titleId, and AnimationExecutor animates header
 * expand and collapse.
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
import android.widget.SectionIndexer;
import android.widget.TextView;

import cc.tallero.app.app4courier.BaseFragment;
import cc.tallero.app.app4courier.R;
import cc.tallero.app.app4courier.Session;
import cc.tallero.app.app4courier.asynctask.CommonTask;
import cc.tallero.app.client.Response;

import com.widget.XListView;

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

@SuppressLint({ "NewApi", "SimpleDateFormat" }) 
public class WxColNotgetFragment extends BaseFragment implements XListView.IXListViewListener{
	private ExpandableStickyListHeadersListView mListView;
	private MyAdapter  myAdapter;
	// Remembers each animated view's full height from the first time it is animated, so later runs
	// reuse it after the animation has rewritten the layout height; weak keys let views that are
	// no longer referenced drop out.
	WeakHashMap<View, Integer> mOriginalViewHeightPool = new WeakHashMap<View, Integer>();
	private final int pageSize = 30;
	// pageNum is the next page to request and starts at 1; pages is the total page count from the
	// last successful response, and is compared with pageNum to decide whether more pages exist.
	private int pageNum = 1,pages = 0;
	// Maps a grouping key (company name or sub-address) to a numeric header id; the entry under
	// "max" holds the largest id handed out and starts at 1, so the first real key gets id 2.
	private Map<String, Integer> addr2Int = new HashMap<String , Integer>();
	private int currentIndex = 0;
	private String domainId = null;
	// Column the server orders by; it also decides whether callback groups by company name or by
	// sub-address, and whether headers show the sub-address.
	private String orderCol = "ic_id";
	private String queryComAddress,queryGyAddress,queryTelephone,queryUsername,queryCompId;
	// Records of all pages loaded since the last clear, keyed first by header id and then by the
	// digits of the order number; callback flattens it into the adapter's list after each page.
	private Map<Integer, TreeMap<Integer, List<Map<String,String>>>> tempMap= new HashMap<Integer, TreeMap<Integer, List<Map<String,String>>>>();
	
	
    @Override
    protected void onCreateView(Bundle savedInstanceState) {
        super.onCreateView(savedInstanceState);
        setContentView(R.layout.fragment_wx_collection);
        // Seeds the id counter before any getTitleId call, which unboxes this entry and would fail
        // without it.
        addr2Int.put("max", 1);
        this.domainId = getArguments().getString("domainId");
        // For one fixed domain id, rows are ordered and grouped by sub-address instead of by
        // company.
        if(this.domainId!=null && this.domainId.equals("3edd1bc3ea774b95be40d331f45d5d16")){
        	this.orderCol = "ic_sub_address";
        }
        
        // The list and adapter must exist before onRefresh runs, because it clears the adapter.
        initComponet();
        onRefresh();
    }

    // Requests page pageNum with the current filters; filter fields that are still null go into
    // the map as null, and the result arrives later in callback.
    private void getData(){
    	Map<String,String> paramsMap = new HashMap<String, String>();
    	paramsMap.put("sub_status", "dwa_take_fail");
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
		// The string "callback" matches the public handler below, which receives the Response.
		new CommonTask(getActivity(), this, "callback", "appCourierBizFacadeService.wechatApplyQueryOrder", paramsMap).execute();
    }
    
    // Stops both the pull-to-refresh and the load-more indicators and sets the last-refresh label;
    // callback runs it on every response, including failed ones.
    protected void onLoad() {
    	mListView.getMList().stopRefresh();
        mListView.getMList().stopLoadMore();
        mListView.getMList().setRefreshTime("刚刚");
    }
    
	private void initComponet() {
		this.mListView = (ExpandableStickyListHeadersListView) findViewById(R.id.list);
		mListView.setAnimExecutor(new AnimationExecutor());
		this.myAdapter = new MyAdapter(getActivity());
		this.mListView.setAdapter(myAdapter);
		this.mListView.getMList().setXListViewListener(this);
		// Load-more starts disabled; callback turns it on once a response shows that more pages
		// remain.
		this.mListView.getMList().setPullLoadEnable(false,false);
		this.mListView.getMList().setPullRefreshEnable(true);
		this.mListView.setOnHeaderClickListener(new StickyListHeadersListView.OnHeaderClickListener() {
			
			@Override
			public void onHeaderClick(StickyListHeadersListView l, View header,
					int itemPosition, long headerId, boolean currentlySticky) {
				// Clicking a header toggles its group between collapsed and expanded.
				if (mListView.isHeaderCollapsed(headerId)) {
                    mListView.expand(headerId);
                } else {
                    mListView.collapse(headerId);
                }
			}
		});
		onLoad();
	}
	
	// Starts a new filtered search from page 1. It stores the filters so later load-more pages
	// reuse them, clears the adapter and tempMap, then sends the same request that getData builds.
	public void queryData(String compId,String comAdress, String gyAddress, String telephone, String username) {
		pageNum = 1;
		myAdapter.clear();
		this.queryComAddress =comAdress;
		this.queryGyAddress = gyAddress;
		this.queryTelephone = telephone;
		this.queryUsername = username;
		this.queryCompId = compId;
		Map<String,String> paramsMap = new HashMap<String, String>();
    	paramsMap.put("sub_status", "dwa_take_fail");
    	paramsMap.put("ic_id", queryCompId);
    	paramsMap.put("ic_sub_address", comAdress);
    	paramsMap.put("receiver_address", gyAddress);
    	paramsMap.put("receiver_phone", telephone);
    	paramsMap.put("receiver_name", username);
    	paramsMap.put("page_size", String.valueOf(pageSize));
    	paramsMap.put("page_num", String.valueOf(pageNum));
    	paramsMap.put("orderCol", orderCol);
    	paramsMap.put("user_id", Session.getSession().getCurrUserVO().getUserId());
    	paramsMap.put("domain_id", domainId);
		new CommonTask(getActivity(), this, "callback", "appCourierBizFacadeService.wechatApplyQueryOrder", paramsMap).execute();
	}
	
	/**
	 * 数据回调结果
	 * @param response
	 */
	public void callback(Response response) {
    	// Indicators are stopped before the checks so they end even when the response is null or
    	// has a non-zero result code; in those cases nothing else changes.
    	onLoad();
    	if (response == null)
			return;
		if (!response.getResultCode().equals("0")) {
			return;
		}
		// pageNum now names the next page to fetch. Example: after page 3 of 3 arrives, pageNum is
		// 4, so pages < pageNum and load-more is turned off.
		pageNum += 1;
		pages = response.getInt("pages");
		JSONArray jsonArray = response.getJSONArray("records");
		if( pages < pageNum ){
			// The second flag is true when this last page brought no records.
			this.mListView.getMList().setPullLoadEnable(false,jsonArray == null || jsonArray.length() == 0);
		}else{
			this.mListView.getMList().setPullLoadEnable(true,false);
		}
		
		List<Map<String,String>> list = new ArrayList<Map<String,String>>();
		// Timestamps are reformatted to drop the year and the seconds; if parsing fails, the
		// original text is kept.
		SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		SimpleDateFormat sdfDest = new SimpleDateFormat("MM-dd HH:mm");
		int titleId;
		if (jsonArray != null) {
			for (int i = 0; i < jsonArray.length(); i++) {
				try {
					JSONObject jsonObj = jsonArray.getJSONObject(i);
					String fastgood_id = replaceNULL(jsonObj, "fastgood_id");
					String express_code = replaceNULL(jsonObj, "express_code");
					String ic_order_no = replaceNULL(jsonObj, "ic_order_no");
					String ic_name = replaceNULL(jsonObj, "ic_name");
					String ic_sub_address = replaceNULL(jsonObj, "ic_sub_address");
					String receiver_name=replaceNULL(jsonObj,"receiver_name");
					String receiver_phone=replaceNULL(jsonObj,"receiver_phone");
					String receiver_address=replaceNULL(jsonObj,"receiver_address");
					String create_time=replaceNULL(jsonObj,"create_time");
					String reject_reason=replaceNULL(jsonObj,"reject_reason");
					try {
						Date date=sdf.parse(create_time);
						create_time=sdfDest.format(date);
					} catch (ParseException e) {
						e.printStackTrace();
					}
					Map<String,String> map = new HashMap<String,String>();
					map.put("fastgood_id",fastgood_id);
					map.put("express_code", express_code);
					map.put("ic_order_no",ic_order_no);
					map.put("ic_name",ic_name);
					map.put("ic_sub_address", ic_sub_address);
					map.put("receiver_name", receiver_name);
					map.put("receiver_phone",receiver_phone);
					map.put("receiver_address",receiver_address);
					map.put("create_time", create_time);
					map.put("reject_reason", reject_reason);
					// The group key follows orderCol: company name by default, or sub-address when
					// ordering by sub-address.
					String createIdColumn = ic_name;
					if(this.orderCol.equals("ic_sub_address")){
						createIdColumn = ic_sub_address;
					}
					titleId = getTitleId(createIdColumn);
					map.put("titleId", String.valueOf(titleId));
					TreeMap<Integer, List<Map<String,String>>> treeMap;
					if(tempMap.containsKey(titleId)){
						treeMap = tempMap.get(titleId);
					}else{
						treeMap = new TreeMap<Integer, List<Map<String,String>>>();
					}
					// Only the digits of the order number form the sort key, and a number with no
					// digits sorts as 0. Example: "AB12C3" becomes 123.
					ic_order_no = ic_order_no.replaceAll("[^0-9]", "");//提取单号中的所有数字
					if(ic_order_no.equals("")){
						ic_order_no = "0";
					}
					
					// If the digit string is too long for an int, parsing throws and the record
					// sorts under 0.
					int orderNo = 0;
					try {
						orderNo = Integer.parseInt(ic_order_no);
					} catch (Exception e) {
						e.printStackTrace();
					}
					List<Map<String,String>> tempList;
					// Records with the same numeric key share one list and keep their arrival
					// order.
					if(treeMap.containsKey(orderNo)){
						tempList = treeMap.get(orderNo);
					}else{
						tempList = new ArrayList<Map<String,String>>();
					}
					tempList.add(map);
					treeMap.put(orderNo, tempList);
					tempMap.put(titleId, treeMap);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			// Rebuilds the whole list from every page loaded so far. Groups come in HashMap key
			// order, and within a group records are in ascending numeric order number because of
			// the TreeMap.
			for(int  key: tempMap.keySet()){
				TreeMap<Integer, List<Map<String,String>>> treeMap = tempMap.get(key);
				for(int key1: treeMap.keySet()){
					List<Map<String,String>> tempList = treeMap.get(key1);
					list.addAll(tempList);
				}
			}
		}
		// restore replaces the adapter's rows, so the list carries earlier pages too; when records
		// is missing, the list is empty and the visible rows are cleared.
		myAdapter.restore(list);
	}

	/**
	 * 替换null语句
	 * @param jsonObj
	 * @param name
	 * @return
	 */
	private String replaceNULL(JSONObject jsonObj, String name) {
		// Returns the field as a string, or an empty string when the key is absent or reading it
		// throws.
		String str = "";
		try {
			if(jsonObj.has(name) && jsonObj.getString(name)!=null ){
				str = jsonObj.getString(name);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return str;
	}
	
    // Returns the id already given to this key, or hands out the next id and records it. Example:
    // keys A, B, A in turn get 2, 3, 2, and "max" ends at 3. Ids carry across refreshes because
    // clear does not reset addr2Int.
    private int getTitleId(String address){
    	int max = addr2Int.get("max");
    	int id = max;
    	if(addr2Int.containsKey(address)){
    		id = addr2Int.get(address);
    	}else{
    		max += 1;
    		addr2Int.put("max", max);
    		id = max;	 
    		addr2Int.put(address, id);
    	}
    	return id;
    }
    

	@Override
	public void onRefresh() {
		// Pull-to-refresh drops the address, phone and name filters and reloads from page 1 with
		// an empty adapter.
		queryComAddress = null;
		queryGyAddress = null;
		queryTelephone = null;
		queryUsername = null;
		pageNum = 1;
		myAdapter.clear();
		getData();
	}
	
	@Override
	public void onLoadMore() {
		// pages < pageNum means the last response already delivered the final page, so only the
		// indicators are stopped.
		if (pages < pageNum) {
			onLoad();
		} else {
			getData();
		}
	}
	/**
	 * Animation executor for the expand/collapse animation.
	 * animType 0 expands, 1 collapses.
	 */
    class AnimationExecutor implements ExpandableStickyListHeadersListView.IAnimationExecutor {

        @Override
        public void executeAnim(final View target, final int animType) {
            // An expand of a view that is already visible, or a collapse of a hidden one, returns
            // at once so repeated clicks do not restart the animation.
            if (0 == animType && View.VISIBLE == target.getVisibility()) {
                return;
            }
            if (1 == animType && View.VISIBLE != target.getVisibility()) {
                return;
            }

            // The height is recorded only once, while the view still has its full size; later runs
            // start from the stored value even though the animation has rewritten the layout
            // height.
            if (mOriginalViewHeightPool.get(target) == null) {
                mOriginalViewHeightPool.put(target, target.getHeight());
            }
            final int viewHeight = mOriginalViewHeightPool.get(target);
            // Expand grows the height from 0 to the stored height; collapse shrinks it from the
            // stored height to 0.
            float animStartY = animType == 0 ? 0f : viewHeight;
            float animEndY = animType == 0 ? viewHeight : 0f;
            
            final ViewGroup.LayoutParams lp = target.getLayoutParams();
            ValueAnimator animator = ValueAnimator.ofFloat(animStartY, animEndY);
            animator.setDuration(200);
            // The view is made visible before the start so it is drawn while its height changes,
            // in both directions.
            target.setVisibility(View.VISIBLE);
            animator.addListener(new Animator.AnimatorListener() {
                
                @Override
                public void onAnimationStart(Animator animator) {
                }
    
                @Override
                public void onAnimationEnd(Animator animator) {
                    if (animType == 0) {
                        target.setVisibility(View.VISIBLE);
                    } else {
                        target.setVisibility(View.GONE);
                    }
                    // After the end visibility is set, the height goes back to WRAP_CONTENT so the
                    // view sizes to its content instead of keeping the last animated value.
                    lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    target.setLayoutParams(lp);
                    target.requestLayout();
                }
                
                @Override
                public void onAnimationCancel(Animator animator) {
                }
    
                @Override
                public void onAnimationRepeat(Animator animator) {
                }
            });
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    // Each frame writes the animated value, truncated to whole pixels, as the
                    // layout height and asks for a new layout.
                    lp.height = ((Float) valueAnimator.getAnimatedValue()).intValue();
                    target.setLayoutParams(lp);
                    target.requestLayout();
                }
            });
            animator.start();
        }
    }
    
    /**
	 * @ClassName: MyAdapter
	 * @Description: 列表适配器
	 */
	class MyAdapter extends BaseAdapter implements StickyListHeadersAdapter, SectionIndexer {
		private LayoutInflater mInflater;
		/**
		 * Rows in display order. callback passes records already grouped, so rows with the same
		 * titleId are contiguous, which the section and header logic depends on.
		 */
		private List<Map<String,String>> dataList = new ArrayList<Map<String,String>>();
		/**
		 * Start position of each group and the ic_name label for it, recomputed whenever dataList
		 * changes.
		 */
		private int[] mSectionIndices;
		private String[] mSectionLetters;

		public MyAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
			// dataList is empty here, so both arrays start empty.
			mSectionIndices = getSectionIndices();
			mSectionLetters = getSectionLetters();
		}

		/***
		 * 通知列表刷新
		 * @param dataList
		 */
		public void refreshData(List<Map<String,String>> dataList) {
			List<Map<String,String>> dataList1 = new ArrayList<Map<String,String>>();
			dataList1.addAll(dataList1);
			notifyDataSetChanged();
		}

		/**
		 * Collects the first position of each distinct titleId. Example: titleIds 2,2,3,3,3 give
		 * [0,2], and an empty list gives an empty array.
		 */
		private int[] getSectionIndices() {
			ArrayList<Integer> sectionIndices = new ArrayList<Integer>();
			int[] emptySections;
			if(dataList.size()>0){
				String titleId = String.valueOf(dataList.get(0).get("titleId"));
				Map<String, String> checkMap = new HashMap<String, String>();
				sectionIndices.add(0);
				checkMap.put(titleId, titleId);
				for (int i = 1; i < dataList.size(); i++) {
					titleId = String.valueOf(dataList.get(i).get("titleId"));
					if (!checkMap.containsKey(titleId)) {
						checkMap.put(titleId, titleId);
						sectionIndices.add(i);
					}
				}
				int[] sections = new int[sectionIndices.size()];
				for (int i = 0; i < sectionIndices.size(); i++) {
					sections[i] = sectionIndices.get(i);
				}
				return sections;
			}else {
				emptySections = new int[sectionIndices.size()];
			}
			return emptySections;
		}

		/**
		 * One label per section, taken from the ic_name of the section's first row; it must run
		 * after mSectionIndices is updated.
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

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (null == convertView) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.wx_col_notget_item,parent, false);
				holder.text = (TextView) convertView.findViewById(R.id.get_no_tv);
 				holder.imageView = (ImageView)convertView.findViewById(R.id.wx_col_arrow_iv);
 				holder.topRl = (LinearLayout)convertView.findViewById(R.id.wx_collection_top_rl);
 				holder.detailLl = (LinearLayout)convertView.findViewById(R.id.wx_collection_detail_ll);
 				holder.nameTv = (TextView)convertView.findViewById(R.id.wx_collection_name_tv);
 				holder.phoneTv = (TextView)convertView.findViewById(R.id.wx_collection_phone_tv);
 				holder.addressTv = (TextView)convertView.findViewById(R.id.wx_collection_address_tv);
 				holder.timeTv = (TextView)convertView.findViewById(R.id.wx_collection_time_tv);
 				holder.btn1Tv = (TextView)convertView.findViewById(R.id.wx_col_get_notgetreason_tv);
 				holder.btn2Tv = (TextView)convertView.findViewById(R.id.wx_collection_btn2_tv);
 				holder.orderNoTv = (TextView)convertView.findViewById(R.id.wx_collection_orderno_tv);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// The click listener is set on every bind, so it toggles the detail panel of the
			// holder now shown and swaps the arrow icon to match.
			holder.topRl.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(holder.detailLl.getVisibility() ==View.GONE){
						holder.detailLl.setVisibility(View.VISIBLE);
						holder.imageView.setImageResource(R.drawable.icon_arrow_up);
					}else {
						holder.detailLl.setVisibility(View.GONE);
						holder.imageView.setImageResource(R.drawable.icon_arrow_down);
					}
				}
			});
			//填充条目数据
			Map<String,String> map = dataList.get(position);
			// Missing receiver fields and time show as empty text; the order number and the reject
			// reason are shown as stored.
			String address = map.get("receiver_address")==null?"":map.get("receiver_address");
			String name=map.get("receiver_name")==null?"":map.get("receiver_name");
			String phone=map.get("receiver_phone")==null?"":map.get("receiver_phone");
			String time=map.get("create_time")==null?"":map.get("create_time");
			String orderNo = map.get("ic_order_no");
	    	String reason = map.get("reject_reason");
	    	holder.text.setText(orderNo);
	    	holder.phoneTv.setText(phone);
	    	holder.nameTv.setText(name);
	    	holder.addressTv.setText(address);
	    	holder.timeTv.setText(time);
	    	holder.orderNoTv.setText(orderNo);
	    	holder.btn1Tv.setText(reason);
			return convertView;
		}

		@Override
		public View getHeaderView(int position, View convertView, ViewGroup parent) {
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
			// The header shows the company name of the row at this position; the sub-address line
			// is filled only when ordering by sub-address.
			String headerChar = String.valueOf(dataList.get(position).get("ic_name"));
 			String icAddr = dataList.get(position).get("ic_sub_address");
 			if(!orderCol.equals("ic_sub_address")){
 				icAddr = "";
 			}
 			if( icAddr == null ){
 				icAddr = "";
 			}
			holder.text.setText(headerChar);
			holder.addrText.setText(icAddr);
			return convertView;
		}

		@Override
		public long getHeaderId(int position) {
			// Rows with equal header ids are placed under one sticky header; a titleId that cannot
			// be parsed gives 0.
			long titleId = 0L;
			try {
				String headerIdStr = String.valueOf(dataList.get(position).get("titleId"));
				titleId = Long.parseLong(headerIdStr);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return titleId;
		}

		@Override
		public int getPositionForSection(int section) {
			// Out-of-range sections are clamped to the first or the last group, and with no groups
			// the result is 0.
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
			// Returns the index of the last section that starts at or before position. Example:
			// with starts [0,2], position 1 stops at i=1 and returns 0, and position 4 passes all
			// starts and returns 1.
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
		 * 清空数据
		 */
		public void clear() {
			// Also empties tempMap, so the next callback does not flatten records from before the
			// clear; addr2Int is kept.
			tempMap.clear();
			dataList.clear();
			mSectionIndices = new int[0];
			mSectionLetters = new String[0];
			notifyDataSetChanged();
		}

		/**
		 * 重新排序后刷新数据
		 */
		public void resfresh() {
			// Recomputes the sections from the current dataList without changing any rows.
			mSectionIndices = getSectionIndices();
			mSectionLetters = getSectionLetters();
			notifyDataSetChanged();
		}

		/**
		 * 重新设置数据
		 * @param list
		 */
		public void restore(List<Map<String, String>> list) {
			// Copies the given list into a new one, then recomputes the sections before notifying,
			// so headers match the new rows.
			this.dataList = new ArrayList<Map<String,String>>();
			this.dataList.addAll(list);
			mSectionIndices = getSectionIndices();
			mSectionLetters = getSectionLetters();
			notifyDataSetChanged();
		}

		/**
		 * 添加数据
		 * @param list
		 */
		public void addList(List<Map<String, String>> list) {
			// Appends rows and recomputes the sections over the whole list.
			dataList.addAll(list);
			mSectionIndices = getSectionIndices();
			mSectionLetters = getSectionLetters();
			notifyDataSetChanged();
		}

		class HeaderViewHolder {
			TextView text;
			TextView addrText;
		}

		/**
		 * Child views of one row, stored as the row's tag so a recycled row skips the findViewById
		 * lookups.
		 */
		class ViewHolder {
			TextView text;
			ImageView imageView;
			LinearLayout topRl,detailLl;
			TextView nameTv,phoneTv,addressTv,timeTv,btn1Tv,btn2Tv,orderNoTv;
		}

	}
}
