/*
 * Lists the current user's finished items in three collapsible sections, numbered 1 to 3, each
 * with its own XListView, adapter, pull listener, page number and page count. Every load goes
 * through getData, which records the section in currentInt and starts a CommonTask that reports
 * back through the method named "callback". callback passes the response to callbackC with that
 * section's state, then shows only that section. Refresh and header taps restart a section at page
 * 1, while load-more asks for the next page until the server's page count is reached. Section 1 is
 * loaded on creation.
 */
package cc.tallero.app.app4courier.view;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.tallero.app.app4courier.BaseFragment;
import cc.tallero.app.app4courier.R;
import cc.tallero.app.app4courier.Session;
import cc.tallero.app.app4courier.asynctask.CommonTask;
import cc.tallero.app.app4courier.util.ConfingInfo;
import cc.tallero.app.app4courier.vo.ExpHisVO;
import cc.tallero.app.client.Response;

import com.widget.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 完成的所有快件
 * 
 */
public class MyExpHisFragment extends BaseFragment implements AdapterView.OnItemClickListener,View.OnClickListener{

    /**
     * Header rows of the three sections; tapping one runs onClick.
     */
    private RelativeLayout todayLayout;
    private RelativeLayout monthLayout;
    private RelativeLayout monthsLayout;
    /**
     * Arrow icons beside each header; setGone and toggle swap them between the normal and down
     * images.
     */
    private ImageView todayDnImg;
    private ImageView monthDnImg;
    private ImageView monthsDnImg;
    /**
     * One adapter per section; callbackC appends to the adapter of the section that made the
     * request, and toggle sizes a list from its adapter's row count.
     */
    private MyAdapter mAdapter;
    private MyAdapter monthAdapter;
    private MyAdapter monthsAdapter;
    private XListView todaylistview;
    private XListView monthlistview;
    private XListView monthslistview;
    /**
     * Each listener is bound to its list and a section number, and that number picks the page
     * fields it changes.
     */
    private XListViewListener todayXListener;
    private XListViewListener monthXListener;
    private XListViewListener monthsXListener;
    
    /**
     * The last page each list fetched (pages count from 1) and the page count the server gave for
     * it. pages, pages2 and pages3 all start at 0.
     */
    private int pageNum = 1,pageNum2 = 1,pageNum3 = 1;
    private int pages,pages2,pages3 = 0;
    /**
     * Section (1, 2 or 3) of the request sent last; getData sets it and callback reads it to route
     * the response.
     */
    private int currentInt = 1;
    
    @Override
    protected void onCreateView(Bundle savedInstanceState) {
        super.onCreateView(savedInstanceState);
        setContentView(R.layout.fragment_myexphis);
        initComponent();
        // Loads section 1 at pageNum, which is still 1 at this point.
        getData(1);
    }
    
    /**
     * Handles one page of results for a single section. pageNum and pages are copies; the page
     * count to keep in the section's field is returned (the server's on success, else pages).
     */
    private int callbackC(Response res,XListViewListener viewListener,XListView listView,int pageNum,int pages,MyAdapter adapter) throws JSONException{
        // The spinners are stopped first, whether or not the request succeeded.
        viewListener.onLoad();
        // A result code of "0" counts as success; any other code, or a null response, shows a
        // toast, and the section keeps the page count passed in.
        if(res != null && res.getResultCode().equals("0")){
            pages = res.getInt("pages");
            JSONArray jArray = res.getJSONArray("records");
            // Load-more is turned off once the page just fetched is the server's last. For example,
            // with pages 3 and pageNum 3, 3 <= 3, so it is disabled. The second argument tells
            // whether this page came back empty.
            if (pages <= pageNum) {
                listView.setPullLoadEnable(false, jArray.length() == 0 ? true : false);
            } else {
                listView.setPullLoadEnable(true, false);
            }
            if(jArray.length()>0){
                List<ExpHisVO> dataList = new ArrayList<ExpHisVO>();
                // Each record becomes one ExpHisVO, and a missing field becomes an empty string,
                // so a record with no express_code shows a blank row.
                for (int index = 0; index < jArray.length(); index++) {
                    JSONObject obj = jArray.getJSONObject(index);
                    ExpHisVO expHisVO = new ExpHisVO();
                    expHisVO.setAddress(checkHasAndReturn(obj,"send_addr_detail"));
                    expHisVO.setLinkMan(checkHasAndReturn(obj,"send_user_name"));
                    expHisVO.setTelephone(checkHasAndReturn(obj,"send_user_phone"));
                    expHisVO.setTime(checkHasAndReturn(obj,"send_time"));
                    expHisVO.setId(checkHasAndReturn(obj, "express_code"));
                    dataList.add(expHisVO);
                }
                // Rows are appended, so page 2 follows page 1; onRefresh empties the adapter
                // before page 1 is asked for again.
                adapter.addDataList(dataList);
            }else if(pageNum==1){
                // An empty first page clears the list; an empty later page keeps the rows before.
                adapter.dataList.clear();
                adapter.notifyDataSetChanged();
            }
        }else{
            showShortToast("系统繁忙,请稍候再试。");
        }
        return pages;
    }
    
    /**
     * Reads a field as a string; an absent key, or any exception while reading it, gives ""
     * instead of failing the whole page.
     */
    private String checkHasAndReturn(JSONObject obj,String name){
        try {
            if(obj.has(name)){
                return obj.getString(name);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
    
    @SuppressWarnings("unused")
    public void callback(Response res) throws JSONException {
        // currentInt (1, 2 or 3) chooses which list gets the response. That list is shown at the
        // height of its rows (toggle opens it once collapsed) and the other two are collapsed.
        if(currentInt==1){
            pages = callbackC(res, todayXListener, todaylistview, pageNum, pages, mAdapter);
            // Hiding the list first makes toggle take its opening branch, so the list is resized
            // to its rows even if it was already visible.
            setGone(todaylistview,todayDnImg);
            toggle(todaylistview,todayDnImg);
            setGone(monthlistview,monthDnImg);
            setGone(monthslistview,monthsDnImg);
        }else if(currentInt==2){
            pages2 = callbackC(res, monthXListener, monthlistview, pageNum2, pages2, monthAdapter);
            setGone(monthlistview,monthDnImg);
            toggle(monthlistview,monthDnImg);
            setGone(todaylistview,todayDnImg);
            setGone(monthslistview,monthsDnImg);
        }else{
            pages3 = callbackC(res, monthsXListener, monthslistview, pageNum3, pages3, monthsAdapter);
            setGone(monthslistview,monthsDnImg);
            toggle(monthslistview,monthsDnImg);
            setGone(todaylistview,todayDnImg);
            setGone(monthlistview,monthDnImg);
        }
    }

    /**
     * Every request asks for finished items, 15 per page, for the current user, at the page of
     * the list that type names.
     */
    private void getData(int type) {
        // Set before the request so that callback knows which section the response is for.
        currentInt = type;
        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("user_id", Session.getSession().getCurrUserVO().getUserId());
        paramsMap.put("qry_type", "finished");
        paramsMap.put("page_size", String.valueOf(ConfingInfo.PAGE_SIZE));
        // Any type other than 1 or 2 uses pageNum3. For example, getData(2) with pageNum2 at 3
        // sends page_num "3".
        paramsMap.put("page_num", String.valueOf(type==1?pageNum:(type==2?pageNum2:pageNum3)));
        // The task is handed this fragment and the method name "callback", which is why callback
        // has no direct caller here and is marked unused.
        new CommonTask(getActivity(), this, "callback", "appCourierBizFacadeService.queryCourierSendFastgood", paramsMap).execute();
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        
    }
    
    private void initComponent() {
        // The three sections are wired alike: a list, an adapter, a listener with the section
        // number, and an arrow icon.
        todayLayout = (RelativeLayout) findViewById(R.id.myexphis_today_layout);  
        monthLayout = (RelativeLayout) findViewById(R.id.myexphis_month_layout);  
        monthsLayout = (RelativeLayout) findViewById(R.id.myexphis_months_layout);  
        todaylistview = (XListView) findViewById(R.id.list_view_today);
        // Section 1 starts with load-more off and pull-to-refresh on, and callbackC turns
        // load-more on when more pages exist. Sections 2 and 3 start the other way round.
        todaylistview.setPullLoadEnable(false, false);
        todaylistview.setPullRefreshEnable(true);
        mAdapter = new MyAdapter();
        todaylistview.setAdapter(mAdapter);
        todayXListener = new XListViewListener(todaylistview,1);
        todaylistview.setXListViewListener(todayXListener);
        todayDnImg =   (ImageView) findViewById(R.id.myexphis_today_d_n);
        
        monthlistview = (XListView) findViewById(R.id.list_view_month);
        monthlistview.setPullLoadEnable(true, false);
        monthlistview.setPullRefreshEnable(false);
        monthAdapter = new MyAdapter();
        monthlistview.setAdapter(monthAdapter);
        monthXListener = new XListViewListener(monthlistview,2);
        monthlistview.setXListViewListener(monthXListener);
        monthDnImg =   (ImageView) findViewById(R.id.myexphis_month_d_n);
        
        monthslistview = (XListView) findViewById(R.id.list_view_months);
        monthslistview.setPullLoadEnable(true, false);
        monthslistview.setPullRefreshEnable(false);
        monthsAdapter = new MyAdapter();
        monthslistview.setAdapter(monthsAdapter);
        monthsXListener = new XListViewListener(monthslistview,3);
        monthslistview.setXListViewListener(monthsXListener);
        monthsDnImg =   (ImageView) findViewById(R.id.myexphis_months_d_n);
        
        addListeners();
    }
    
    private void addListeners() {
        todayLayout.setOnClickListener(this); 
        monthLayout.setOnClickListener(this); 
        monthsLayout.setOnClickListener(this); 
    }
    
    /**
     * Collapses a section and resets its arrow; it is used both to hide the other sections and
     * before reopening one.
     */
    private void setGone(XListView listview,ImageView image){
        listview.setVisibility(View.GONE);
        image.setImageResource(R.drawable.mm_submenu_normal);
    }
    
    private void toggle(XListView listview,ImageView image) {  
        // A hidden list is opened and sized; a visible one is hidden.
        if (listview.getVisibility() == View.GONE) {
            listview.setVisibility(View.VISIBLE);
            int rowCount = 0;
            // The row count comes from matching the list's id to its adapter; an id that matches
            // none leaves 0 rows and a zero-height list.
            if(listview.getId()==R.id.list_view_today){
                rowCount = mAdapter.dataList.size();
            }else if(listview.getId()==R.id.list_view_month){
                rowCount = monthAdapter.dataList.size();
            }else if(listview.getId()==R.id.list_view_months){
                rowCount = monthsAdapter.dataList.size();
            }
            int height = getResources().getDimensionPixelSize(R.dimen.dp70);
            // The list gets a fixed height of rows times the dp70 dimension, so all rows are laid
            // out at full length. For example, 4 rows with dp70 at 210 px give 840 px. The layout
            // parameters are LinearLayout ones, so the parent is treated as a LinearLayout.
            android.widget.LinearLayout.LayoutParams layoutParams = new android.widget.LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, rowCount * height);
            listview.setLayoutParams(layoutParams);
            image.setImageResource(R.drawable.mm_submenu_down);
        } else {
            listview.setVisibility(View.GONE);
            image.setImageResource(R.drawable.mm_submenu_normal);
        }
    }  
    
    /**
     * Caches a row's views in the row's tag; getView fills only textview1.
     */
    private class ViewHolder{
        TextView textview5;
        TextView textview3;
        TextView textview4;
        TextView textview2;
        TextView textview1;
    }
    
    /**
     * Handles pull gestures for one section; type (1, 2 or 3) picks which page field and adapter
     * it changes and is passed on to getData.
     */
    private class XListViewListener implements XListView.IXListViewListener {
        
        private XListView listView;
        private int type;
        
        public XListViewListener(XListView listView,int type){
            this.listView = listView;
            this.type=type;
        }
        
        @Override
        public void onRefresh() {
            // Resetting to page 1 and emptying the rows before fetching keeps the new page 1 from
            // being appended after old rows.
            if(type==1){
                pageNum=1;
                mAdapter.dataList.clear();
                mAdapter.notifyDataSetChanged();
            }else if(type==2){
                pageNum2=1;
                monthAdapter.dataList.clear();
                monthAdapter.notifyDataSetChanged();
            }else{
                pageNum3=1;
                monthsAdapter.dataList.clear();
                monthsAdapter.notifyDataSetChanged();
            }
            getData(type);
        }

        @Override
        public void onLoadMore() {
            boolean isOnLoad = false;
            if(type==1){
                // Before the first response for a section its page count is 0, so 0 <= 1 holds and
                // load-more makes no request. With pages 3 and pageNum 2, the check fails, pageNum
                // becomes 3, and page 3 is fetched.
                isOnLoad = pages <= pageNum;
            }else if(type==2){
                isOnLoad = pages2 <= pageNum2;
            }else{
                isOnLoad = pages3 <= pageNum3;
            }
            // When the last known page has already been reached, it only stops the spinner and
            // makes no request; else it asks for the next page.
            if(isOnLoad){
                onLoad();
            }else{
                if(type==1){
                    pageNum++;
                }else if(type==2){
                    pageNum2++;
                }else{
                    pageNum3++;
                }
                getData(type);
            }
        }

        /**
         * Stops both the refresh and load-more spinners and sets the shown refresh time; callbackC
         * calls it on every response.
         */
        protected void onLoad() {
            listView.stopRefresh();
            listView.stopLoadMore();
            listView.setRefreshTime("刚刚");
        }
    }
    
    /**
     * Holds one section's rows. The fragment also reads and clears dataList directly, and
     * notifyDataSetChanged must follow each change so the list redraws.
     */
    class MyAdapter extends BaseAdapter {

        private String inflater = Context.LAYOUT_INFLATER_SERVICE;
        private LayoutInflater layoutinflater;
        
        private List<ExpHisVO> dataList;
        Typeface typeface = null; 
            private MyAdapter(){
                dataList = new ArrayList<ExpHisVO>();
                layoutinflater = (LayoutInflater) getApplicationContext().getSystemService(inflater);
            }
            
            /**
             * Replaces the list object itself, so later appends go into the list passed in.
             */
            public void setDataList(List<ExpHisVO> dataList){
                this.dataList = dataList;
                this.notifyDataSetChanged();
            }
            
            /**
             * Appends the given rows after the current ones and redraws; the elements are copied
             * in and the passed list is not kept.
             */
            public void addDataList(List<ExpHisVO> dataList){
                this.dataList.addAll(dataList);
                this.notifyDataSetChanged();
            }
            
            public int getCount() {
                return dataList.size();
            }

            public Object getItem(int position) {
                return dataList.get(position);
            }

            /**
             * Row ids are simply the positions.
             */
            public long getItemId(int position) {
                return position;
            }

        
        public View getView(int position, View view, ViewGroup parent) {
            ViewHolder viewHolder = null;
            // A new row is inflated and its TextView looked up once, then stored in the tag;
            // recycled rows reuse that holder.
            if (view == null) {
                    
                    // Inflated with a null parent, so layout parameters on the item layout's root
                    // are not applied.
                    view = layoutinflater.inflate(R.layout.activity_exphis_item, null);
                    
                    viewHolder = new ViewHolder();
                    
                    viewHolder.textview1 = (TextView)view.findViewById(R.id.exphis_no_value);
                    
                    view.setTag(viewHolder);
             } else {
                    viewHolder = (ViewHolder) view.getTag();
             }

            ExpHisVO expHisVO = dataList.get(position);
            // Each row shows only the item's express_code.
            viewHolder.textview1.setText(expHisVO.getId());
            
            return view;
        }
    }

    @Override
    public void onClick(View v) {
        // Tapping the header of a collapsed section loads it again from page 1, which opens it;
        // tapping the header of a shown section collapses it.
        switch (v.getId()) {
        case R.id.myexphis_today_layout:     
            if(todaylistview.getVisibility()==View.GONE){
                // onRefresh resets this section to page 1 and fetches it; callback then opens this
                // section and hides the other two.
                todayXListener.onRefresh();
            }else{
                setGone(todaylistview,todayDnImg);
            }
            break;
        case R.id.myexphis_month_layout:      
            if(monthlistview.getVisibility()==View.GONE){
                monthXListener.onRefresh();
            }else{
                setGone(monthlistview,monthDnImg);
            }
            break;
        case R.id.myexphis_months_layout:     
            if(monthslistview.getVisibility()==View.GONE){
                monthsXListener.onRefresh();
            }else{
                setGone(monthslistview,monthsDnImg);
            }
            break;
   
        default:
            break;
        }
    }

}
