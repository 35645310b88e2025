/*
 * Shows a paged, pull-to-refresh list of overdue parcels (query type "overdue") for the logged-in
 * courier. onCreateView sets up the list and at once requests the page held in pageNum, and
 * getData sends that request through CommonTask, naming callback as the method that receives the
 * Response. callback turns the records into TimeOutVO rows, appends them to the adapter, advances
 * pageNum and turns load-more on or off by comparing it with the server's page count. onRefresh
 * resets pageNum and the rows before fetching again, and onLoadMore fetches only while pages
 * remain. Each row can open the dialer or resend the pickup SMS, whose result comes back through
 * reSendSmsBack.
 */
package cc.tallero.app.app4courier.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cc.tallero.app.app4courier.BaseFragment;
import cc.tallero.app.app4courier.R;
import cc.tallero.app.app4courier.Session;
import cc.tallero.app.app4courier.asynctask.CommonTask;
import cc.tallero.app.app4courier.util.ConfingInfo;
import cc.tallero.app.app4courier.util.ToolUtil;
import cc.tallero.app.app4courier.vo.TimeOutVO;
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
 * 超时未取
 */
public class TimeOutFragment extends BaseFragment implements XListView.IXListViewListener, AdapterView.OnItemClickListener {

    private XListView listview;
    private MyAdapter mAdapter;
    /**
     * Number of the next page to request. It starts at 1 and is raised after each successful
     * response, so once page 1 has loaded it holds 2.
     */
    private int pageNum = 1;
    /**
     * Total page count from the last successful response, 0 until the first one arrives.
     */
    private int pages = 0;

    @Override
    protected void onCreateView(Bundle savedInstanceState) {
        super.onCreateView(savedInstanceState);
        setContentView(R.layout.activity_refreshlist);
        initComponent();
        getData();
    }

    /**
     * 查询结果回调
     */
    @SuppressWarnings("unchecked")
    public void callback(Response response) throws JSONException {
        onLoad();
        if (response != null && response.getResultCode().equals("0")) {
            // Server page count, read before pageNum is advanced.
            pages = response.getInt("pages");
            // pageNum is advanced before the check below. Example: with pages=3, the first
            // response sets pageNum to 2 and 3<2 is false, so load-more stays enabled; after the
            // third page pageNum is 4, 3<4 holds, and load-more is disabled.
            pageNum = pageNum + 1;
            JSONArray jsonArray = response.getJSONArray("records");
            if (pages < pageNum) {
                // The second argument is true only when this final page came back with no records.
                listview.setPullLoadEnable(false, jsonArray.length() != 0 ? false : true);
            } else {
                listview.setPullLoadEnable(true, false);
            }
            if (jsonArray.length() > 0) {
                List<TimeOutVO> list = new ArrayList<TimeOutVO>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    // getJSONObject and getString throw JSONException if a record or key is
                    // missing, and the exception propagates out of callback.
                    JSONObject obj = jsonArray.getJSONObject(i);
                    TimeOutVO timeOutVO = new TimeOutVO();
                    timeOutVO.setId(obj.getString("express_code"));
                    timeOutVO.setLinkMan(obj.getString("take_user_name"));
                    timeOutVO.setTelephone(obj.getString("take_user_phone"));
                    timeOutVO.setTime(obj.getString("store_time"));
                    // The container id is stored as the address and shown in the cabinet field.
                    timeOutVO.setAddress(obj.getString("container_id"));
                    timeOutVO.setStatusName(obj.getString("status_name"));
                    timeOutVO.setStandTime(obj.getString("stand_time"));
                    list.add(timeOutVO);
                }
                mAdapter.addDataList(list);
            } else {
                // An empty page clears every row, including rows loaded from earlier pages.
                mAdapter.dataList.clear();
                mAdapter.notifyDataSetChanged();
            }
        } else {
            showShortToast("系统繁忙,请稍候再试。");
        }
    }

    /**
     * 获取数据
     */
    private void getData() {
        Map<String, String> paramsMap = new HashMap<String, String>();
        // Needs a current user in the Session.
        paramsMap.put("user_id", Session.getSession().getCurrUserVO().getUserId());
        paramsMap.put("qry_type", "overdue");
        paramsMap.put("page_size", String.valueOf(ConfingInfo.PAGE_SIZE));
        // Sends the page held in pageNum; the page size comes from ConfingInfo.PAGE_SIZE.
        paramsMap.put("page_num", String.valueOf(pageNum));
        new CommonTask(this.getActivity(), this, "callback", "appCourierBizFacadeService.queryDeliverExptionFastgood", paramsMap).execute();
    }

    /**
     * 初始化组件
     */
    private void initComponent() {
        listview = (XListView) findViewById(R.id.list_view);
        // Load-more stays off until a response reports how many pages exist.
        listview.setPullLoadEnable(false, false);
        listview.setPullRefreshEnable(true);
        mAdapter = new MyAdapter();
        listview.setAdapter(mAdapter);
        listview.setXListViewListener(this);
    }

    protected void onLoad() {
        // Stops both indicators, whichever gesture started the request.
        listview.stopRefresh();
        listview.stopLoadMore();
        listview.setRefreshTime("刚刚");
    }

    class MyAdapter extends BaseAdapter {
        private String inflater = Context.LAYOUT_INFLATER_SERVICE;
        private LayoutInflater layoutinflater;
        /**
         * The fragment also clears this list directly in callback and onRefresh, then calls
         * notifyDataSetChanged itself.
         */
        private List<TimeOutVO> dataList = new ArrayList<TimeOutVO>();
        Typeface typeface = null;

        private MyAdapter() {
            layoutinflater = (LayoutInflater) getApplicationContext().getSystemService(inflater);
        }

        public void setDataList(List<TimeOutVO> dataList) {
            this.dataList = dataList;
            this.notifyDataSetChanged();
        }

        public void addDataList(List<TimeOutVO> dataList) {
            this.dataList.addAll(dataList);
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
            // The row id is just the position.
            return position;
        }

        @SuppressWarnings("deprecation")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            // Views are looked up and the fixed visibilities set only when a row is inflated;
            // recycled rows take their holder back from the tag.
            if (convertView == null) {
                convertView = layoutinflater.inflate(R.layout.activity_exception_item, null);
                viewHolder = new ViewHolder();
                //物流单号
                viewHolder.textview1 = (TextView) convertView.findViewById(R.id.exception_no_value);
                //存件时间
                viewHolder.textview2 = (TextView) convertView.findViewById(R.id.exception_exp_time);
                //电话号码
                viewHolder.textview3 = (TextView) convertView.findViewById(R.id.exception_exp_telephone);
                //货柜
                viewHolder.textview4 = (TextView) convertView.findViewById(R.id.exception_exp_address);
                //姓名
                viewHolder.textview5 = (TextView) convertView.findViewById(R.id.exp_linkman);
                //修改号码
                viewHolder.updateBtn = (Button) convertView.findViewById(R.id.exception_update_telephone);
                // On this screen the change-number button is hidden, while the resend and call
                // buttons and the overdue flag are always shown.
                viewHolder.updateBtn.setVisibility(View.GONE);
                //发送短信
                viewHolder.reSendSmsBtn = (Button) convertView.findViewById(R.id.exception_resendsms_btn);
                viewHolder.reSendSmsBtn.setVisibility(View.VISIBLE);
                //打电话
                viewHolder.callPhoneBtn = (Button) convertView.findViewById(R.id.exception_call_phone_btn);
                viewHolder.callPhoneBtn.setVisibility(View.VISIBLE);
                //状态
                viewHolder.statusTv = (TextView) convertView.findViewById(R.id.exception_exp_status);
                //滞留时间
                viewHolder.standTimeTv = (TextView) convertView.findViewById(R.id.exception_stand_time);
                //超时标记
                viewHolder.flagImg = (ImageView) convertView.findViewById(R.id.exception_exp_flag);
                viewHolder.flagImg.setBackgroundResource(R.drawable.timeout_fail);
                //条形码
                viewHolder.scanImg = (ImageView) convertView.findViewById(R.id.exception_exp_scan);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // Bind the data on every call, because a recycled view may have shown another
            // position.
            TimeOutVO timeOutVO = dataList.get(position);
            viewHolder.textview1.setText(timeOutVO.getId());
            viewHolder.textview2.setText(timeOutVO.getTime());
            viewHolder.textview3.setText(timeOutVO.getTelephone());
            viewHolder.textview4.setText(timeOutVO.getAddress());
            viewHolder.textview5.setText(timeOutVO.getLinkMan());
            viewHolder.statusTv.setText(timeOutVO.getStatusName());
            viewHolder.standTimeTv.setText(timeOutVO.getStandTime());
            // The listeners are replaced on each bind so that a recycled row acts on its current
            // position; the click reads dataList when it happens, not when the row is bound.
            viewHolder.reSendSmsBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TimeOutFragment.this.reSendSms(dataList.get(position), position);
                }
            });
            viewHolder.textview3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // ACTION_DIAL only opens the dialer with the number filled in. Tapping the
                    // phone text and tapping the call button do the same thing.
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + dataList.get(position).getTelephone()));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
            });
            viewHolder.callPhoneBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + dataList.get(position).getTelephone()));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
            });
            // The barcode bitmap for the express code is rebuilt on every bind at the image view's
            // layout size. When no bitmap is returned, the image view is hidden.
            Bitmap bt = ToolUtil.CreateOneDCode(viewHolder.scanImg.getLayoutParams().width, viewHolder.scanImg.getLayoutParams().height, timeOutVO.getId(), getApplicationContext());
            if (bt != null) {
                viewHolder.scanImg.setImageBitmap(bt);
                viewHolder.scanImg.setVisibility(View.VISIBLE);
            } else {
                viewHolder.scanImg.setVisibility(View.GONE);
            }
            return convertView;
        }

    }

    /**
     * Caches a row's child views so that getView avoids repeated findViewById calls.
     */
    private class ViewHolder {
        //所有文本
        TextView textview1;   //物流单号
        TextView textview2;   //存件时间
        TextView textview3;   //电话号码
        TextView textview4;   //货柜
        TextView textview5;   //姓名
        TextView statusTv;    //状态
        TextView standTimeTv; //滞留时间
        //所有button
        Button updateBtn; //修改号码
        Button reSendSmsBtn;  //发送短信
        Button callPhoneBtn;  //打电话

        //所有ImageView
        ImageView flagImg;  //超时标记
        ImageView scanImg;  //条形码
    }

    /**
     * 重发短信
     */
    private void reSendSms(TimeOutVO timeOutVO, int position) {
        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("user_id", Session.getSession().getCurrUserVO().getUserId());
        paramsMap.put("express_code", timeOutVO.getId());
        // Names reSendSmsBack as the method that receives the Response.
        new CommonTask(getActivity(), this, "reSendSmsBack",
                "appCourierBizFacadeService.reSendTakeSMS", paramsMap).execute();
    }

    public void reSendSmsBack(Response response) {
        // Only result code "0" gives feedback; a failure or null response shows nothing.
        if (response != null && response.getResultCode().equals("0")) {
            showShortToast("取件短信已重新发送");
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    public void onRefresh() {
        // Resets to page 1 and clears the rows before fetching, so the fresh first page is not
        // appended to stale rows.
        pageNum = 1;
        mAdapter.dataList.clear();
        mAdapter.notifyDataSetChanged();
        getData();
    }

    @Override
    public void onLoadMore() {
        // Once pageNum has passed the known page count, no request is sent and only the indicator
        // is stopped.
        if (pages < pageNum) {
            onLoad();
        } else {
            getData();
        }
    }
}
