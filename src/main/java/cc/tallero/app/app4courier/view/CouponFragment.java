/*
 * Lists the current user's account income records page by page in a pull-to-refresh list, with the
 * user's coupon amount shown above it. getData sends the user id, the page size and pageNum
 * through CommonTask, and callback appends the returned JSON records to the adapter and advances
 * pageNum. The refresh and load-more listeners then reset or continue that paging. pageNum, pages
 * and the adapter's list are shared state, so a refresh clears the list and restarts at page 1
 * before fetching again.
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
import android.widget.TextView;

import cc.tallero.app.app4courier.BaseFragment;
import cc.tallero.app.app4courier.R;
import cc.tallero.app.app4courier.Session;
import cc.tallero.app.app4courier.asynctask.CommonTask;
import cc.tallero.app.app4courier.util.ConfingInfo;
import cc.tallero.app.app4courier.vo.PayRecordVO;
import cc.tallero.app.client.Response;

import com.widget.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CouponFragment extends BaseFragment implements XListView.IXListViewListener, AdapterView.OnItemClickListener {
    private XListView listview;
    private MyAdapter mAdapter;
    private final int pageSize = ConfingInfo.PAGE_SIZE;
    /**
     * Holds the next page to request: it starts at 1 and is raised only after a successful
     * response.
     */
    private int pageNum = 1 ;
    /**
     * The total page count from the last successful response; it stays 0 until one arrives.
     */
    private int pages = 0 ;
    private TextView couponView;


    @Override
    protected void onCreateView(Bundle savedInstanceState) {
        super.onCreateView(savedInstanceState);
        setContentView(R.layout.activity_coupon_refreshlist);
        initComponent();
        getData();

    }
    /**
     * getData passes the string "callback" to CommonTask as the handler name, so this method's
     * name must stay in step with that string. The refresh and load-more spinners stop first,
     * whether the request succeeded or not.
     */
    public void callback(Response response){
        onLoad();
        try {
            if (response != null && response.getResultCode().equals("0")) {
                pages=  response.getInt("pages");
                JSONArray json = response.getJSONArray("records") ;
                List<JSONObject> list = createList(json);
                // Example: with pages=3 and pageNum=1, more pages remain and load-more is enabled;
                // once pageNum reaches 3, this test fails and load-more is turned off.
                if(pages>pageNum){
                    listview.setPullLoadEnable(true, false);
                }else{
                    // The second flag is true only when there are no further pages and this page
                    // came back with no records.
                    listview.setPullLoadEnable(false, list.size()!=0?false:true ) ;
                }
                // The page number is raised after the check above, so the comparison uses the page
                // that was just received.
                pageNum++ ;
                mAdapter.addDataList(list) ;
            }else{
                // A null response gets a fixed busy message, while a non-zero result code shows
                // the server's own message; in both cases the list and pageNum are left unchanged.
                showShortToast(response!=null?response.getResultMsg():"系统繁忙,请稍候再试") ;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    private List<JSONObject> createList(JSONArray jsonArray) throws JSONException {
        List<JSONObject> list = new ArrayList<JSONObject>();
        for(int i=0;i<jsonArray.length();i++){
            JSONObject obj = jsonArray.getJSONObject(i);
            list.add(obj);
        }
        return  list;
    }


    /**
     * Each call fetches exactly one page, the one in pageNum; the results arrive asynchronously in
     * callback.
     */
    private void getData() {
        Map<String,String> paramsMap = new HashMap<String, String>(); ;
        paramsMap.put("user_id", Session.getSession().getCurrUserVO().getUserId()) ;
        paramsMap.put("page_size", String.valueOf(pageSize)) ;
        paramsMap.put("page_num",String.valueOf(pageNum)) ;
        new CommonTask(getActivity(),this,"callback","appCusFacadeService.qryAccountIncomeRecords",paramsMap).execute();
    }


    private PayRecordVO createRecord(String id,String title,String timeInfo,double totalPrice){
        PayRecordVO record = new PayRecordVO() ;
        record.setId(id);
        record.setTitle(title);
        record.setTimeInfo(timeInfo);
        record.setTotalPrice(totalPrice);
        record.setRemark("投件");
        return record ;
    }
    private void initComponent() {
        listview = (XListView) findViewById(R.id.list_view) ;
        listview.setPullLoadEnable(false, false);
        listview.setPullRefreshEnable(true);
        mAdapter = new MyAdapter() ;
        listview.setAdapter(mAdapter);
        listview.setXListViewListener(this);
        couponView = (TextView) findViewById(R.id.my_coupon);
        couponView.setText("￥"+Session.getSession().getCurrUserVO().getCoupon());


    }
    /**
     * Called at the start of each callback, and by onLoadMore when nothing is left to load, so a
     * pull gesture never leaves its spinner running.
     */
    protected void onLoad() {
        listview.stopRefresh();
        listview.stopLoadMore();
        listview.setRefreshTime("刚刚");
    }


    class MyAdapter extends BaseAdapter{
        private String inflater = Context.LAYOUT_INFLATER_SERVICE;
        private List<JSONObject> dataList = new ArrayList<JSONObject>() ;
        Typeface typeface = null ;

        public void setDataList(List<JSONObject> dataList) {
            this.dataList = dataList;
            this.notifyDataSetChanged();
        }
        /**
         * Appends rather than replaces, so successive pages build up in the list; onRefresh clears
         * the list first to avoid duplicates.
         */
        public void addDataList(List<JSONObject> dataList) {
            this.dataList.addAll(dataList) ;
            this.notifyDataSetChanged() ;
        }

        @Override
        public int getCount() {
            return   dataList.size();
        }

        @Override
        public Object getItem(int position) {
            return  dataList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * This field initializer runs when the adapter is built, which in initComponent happens
         * after setContentView.
         */
        private LayoutInflater layoutinflater = (LayoutInflater)getApplicationContext().getSystemService(inflater);
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if(convertView == null){
                convertView = layoutinflater.inflate(R.layout.payrecord_item,null);
                viewHolder = new ViewHolder() ;
                viewHolder.textview1 = (TextView)convertView.findViewById(R.id.payrecord_title);
                viewHolder.textview2 = (TextView)convertView.findViewById(R.id.payrecord_timeinfo);
                viewHolder.textview3 = (TextView)convertView.findViewById(R.id.payrecord_remark);
                viewHolder.textview4 = (TextView)convertView.findViewById(R.id.payrecord_total_price);
                convertView.setTag(viewHolder);
            }else{
                viewHolder = (ViewHolder)convertView.getTag();
            }
            // Any missing key in a record is caught and logged here, so that row keeps whatever
            // text its recycled view already held.
            try {
                JSONObject record = dataList.get(position);
                String pay_type = record.getString("pay_type");
                String pay_amount = record.getString("pay_amount");
                String pay_time = record.getString("pay_time") ;
                String pay_remark = record.getString("pay_remark") ;
                viewHolder.textview1.setText(pay_type);
                viewHolder.textview2.setText(pay_time);
                viewHolder.textview3.setText(pay_remark);
                viewHolder.textview4.setText("￥" + pay_amount);

            } catch (Exception e) {
                e.printStackTrace();
            }
            return convertView;
        }
    }

    private class  ViewHolder{
        TextView textview1 ;
        TextView textview2 ;
        TextView textview3 ;
        TextView textview4 ;
    }
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    public void onRefresh() {
        // The list is cleared and redrawn before the new request, so stale rows disappear while
        // page 1 reloads.
        mAdapter.dataList.clear();
        mAdapter.notifyDataSetChanged();
        pageNum = 1 ;
        getData() ;
    }

    @Override
    public void onLoadMore() {
        // Because pageNum already points past the last page received, this asks for another page
        // only while pageNum has not gone beyond pages; otherwise it just stops the spinner.
        if(pages >= pageNum){
            getData() ;
        }else{
            onLoad() ;
        }
    }
}
