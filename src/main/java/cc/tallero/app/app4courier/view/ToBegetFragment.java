/*
 * Shows a paged, pull-to-refresh list of grabbable express orders inside a fragment and grabs an
 * order using only the user and express ids, with no company choice. getData requests page
 * pageNum, and callback appends the parsed rows and updates pageNum and pages. The pull gestures
 * call onRefresh to restart from page 1 or onLoadMore to fetch the next page. A null reply or a
 * result code other than "0" shows a busy toast, and a successful grab shows a toast and reloads
 * from page 1.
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
import android.widget.Button;
import android.widget.TextView;

import cc.tallero.app.app4courier.BaseFragment;
import cc.tallero.app.app4courier.R;
import cc.tallero.app.app4courier.Session;
import cc.tallero.app.app4courier.asynctask.CommonTask;
import cc.tallero.app.app4courier.util.ConfingInfo;
import cc.tallero.app.app4courier.vo.ToBeGetVO;
import cc.tallero.app.client.Response;

import com.widget.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ToBegetFragment extends BaseFragment implements
        XListView.IXListViewListener, AdapterView.OnItemClickListener {
    /**
     * Next page to request; callback raises it after each successful page and onRefresh sets it
     * back to 1.
     */
    private int pageNum = 1;
    /**
     * Total page count from the server's last reply; 0 until the first page arrives.
     */
    private int pages = 0;
    private MyAdapter mAdapter;
    private XListView listview;

    @Override
    protected void onCreateView(Bundle savedInstanceState) {
        super.onCreateView(savedInstanceState);
        setContentView(R.layout.activity_refreshlist);
        initComponent();
        getData();
    }

    /**
     * Stops the loading indicators on every reply. On code "0" it advances pageNum, stores pages
     * and appends the rows; any other reply only shows the toast.
     */
    public void callback(Response response) throws JSONException {
        onLoad();
        if (response != null && response.getResultCode().equals("0")) {
            pageNum++;
            pages = response.getInt("pages");
            JSONArray jsonArray = response.getJSONArray("records");
            // pageNum has already been raised, so this asks whether the next page exists. For
            // example, pages = 2 and page 2 just loaded gives 2 < 3, and pull-to-load is switched
            // off.
            if (pages < pageNum) {
                listview.setPullLoadEnable(false, jsonArray.length() == 0);
            } else {
                listview.setPullLoadEnable(true, false);
            }
            if (jsonArray.length() > 0) {
                List<ToBeGetVO> list = new ArrayList<ToBeGetVO>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject obj = jsonArray.getJSONObject(i);
                    ToBeGetVO beGetVO = new ToBeGetVO();
                    beGetVO.setId(checkHasAndReturn(obj, "express_id"));
                    beGetVO.setAddress(checkHasAndReturn(obj, "send_addr_detail"));
                    beGetVO.setLinkMan(checkHasAndReturn(obj, "sender_user_name"));
                    beGetVO.setTelephone(checkHasAndReturn(obj, "sender_user_phone"));
                    beGetVO.setTime(checkHasAndReturn(obj, "sender_op_time"));
                    beGetVO.setPoint(checkHasAndReturn(obj, "sent_domain_name"));
                    beGetVO.setSendAddress(checkHasAndReturn(obj, "sender_user_full_addr"));
                    beGetVO.setReceiverAddress(checkHasAndReturn(obj, "receiver_user_full_addr"));
                    beGetVO.setRemark(checkHasAndReturn(obj, "sent_remark"));
                    list.add(beGetVO);
                }
                mAdapter.addDataList(list);
            } else if (pageNum == 2) {
                // Only an empty first page empties the list; an empty later page keeps the rows shown.
                mAdapter.dataList.clear();
                mAdapter.notifyDataSetChanged();
            }
        }else {
            showShortToast("系统繁忙,请稍候再试。");
        }
    }

    /**
     * Gives "" for a missing key or a read that throws, so every VO field gets a string.
     */
    private String checkHasAndReturn(JSONObject obj, String name) {
        try {
            if (obj.has(name)) {
                return obj.getString(name);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }


    private void getData() {
        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("user_id", Session.getSession().getCurrUserVO()
                .getUserId());
        paramsMap.put("query_type", "grab");
        paramsMap.put("page_size", String.valueOf(ConfingInfo.PAGE_SIZE));
        paramsMap.put("page_num", String.valueOf(pageNum));
        // The fragment's activity is passed as the context, and "callback" names the method below
        // that takes the page reply.
        new CommonTask(getActivity(), this, "callback", "appCourierSendBizFacadeService.queryCourierSendFastgood", paramsMap).execute();
    }

    private void initComponent() {
        listview = (XListView) findViewById(R.id.list_view);
        // Pull-to-load starts off; callback turns it on once a reply shows that more pages exist.
        listview.setPullLoadEnable(false, false);
        listview.setPullRefreshEnable(true);
        mAdapter = new MyAdapter();
        listview.setAdapter(mAdapter);
        listview.setXListViewListener(this);
    }

    /**
     * Stops both the refresh and load-more indicators; callback and onLoadMore both call it.
     */
    protected void onLoad() {
        listview.stopRefresh();
        listview.stopLoadMore();
        listview.setRefreshTime("刚刚");
    }

    /**
     * Keeps the rows in dataList, which callback, onRefresh and the row buttons all share.
     */
    class MyAdapter extends BaseAdapter {
        private String inflater = Context.LAYOUT_INFLATER_SERVICE;
        private List<ToBeGetVO> dataList = new ArrayList<ToBeGetVO>();
        private LayoutInflater layoutinflater = (LayoutInflater) getApplicationContext()
                .getSystemService(inflater);
        Typeface typeface = null;

        private MyAdapter() {
        }

        public void setDataList(List<ToBeGetVO> dataList) {
            this.dataList = dataList;
            notifyDataSetChanged();
        }

        public void addDataList(List<ToBeGetVO> dataList) {
            this.dataList.addAll(dataList);
            notifyDataSetChanged();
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
         * Reuses recycled row views through their ViewHolder tag and fills the eight text fields
         * of the order.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                convertView = layoutinflater.inflate(R.layout.activity_tobeget_item, null);
                viewHolder = new ViewHolder();
                viewHolder.textview1 = (TextView) convertView.findViewById(R.id.tobeget_point_value);
                viewHolder.textview2 = (TextView) convertView.findViewById(R.id.tobeget_exp_address);
                viewHolder.textview3 = (TextView) convertView.findViewById(R.id.tobeget_exp_time);
                viewHolder.textview4 = (TextView) convertView.findViewById(R.id.tobeget_exp_user_name);
                viewHolder.textview5 = (TextView) convertView.findViewById(R.id.tobeget_exp_user_phone);
                viewHolder.textview6 = (TextView) convertView.findViewById(R.id.tobeget_exp_user_full_addr);
                viewHolder.textview7 = (TextView) convertView.findViewById(R.id.tobeget_exp_receiver_user_full_addr);
                viewHolder.textview8 = (TextView) convertView.findViewById(R.id.tobeget_exp_remark);

                viewHolder.imgBtn = (Button) convertView.findViewById(R.id.tobeget_get_btn);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            ToBeGetVO toBeGetVO = dataList.get(position);
            viewHolder.textview1.setText(toBeGetVO.getPoint());
            viewHolder.textview2.setText(toBeGetVO.getAddress());
            viewHolder.textview3.setText(toBeGetVO.getTime());
            viewHolder.textview4.setText(toBeGetVO.getLinkMan());
            viewHolder.textview5.setText(toBeGetVO.getTelephone());
            viewHolder.textview6.setText(toBeGetVO.getSendAddress());
            viewHolder.textview7.setText(toBeGetVO.getReceiverAddress());
            viewHolder.textview8.setText(toBeGetVO.getRemark());



            // Bound again on every call, so the button always grabs the order at this row's
            // current position.
            viewHolder.imgBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getExp(dataList.get(position));
                }
            });
            return convertView;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    @Override
    public void onRefresh() {
        pageNum = 1;
        // The rows are cleared now, and the list is told at once; page 1 arrives in callback.
        mAdapter.dataList.clear();
        mAdapter.notifyDataSetChanged();
        getData();
    }

    @Override
    public void onLoadMore() {
        // No request is sent once the last page has loaded; only the indicator is stopped.
        if (pages < pageNum) {
            onLoad();
        } else {
            getData();
        }
    }

    private class ViewHolder {
        TextView textview1;
        TextView textview2;
        TextView textview3;
        TextView textview4;
        TextView textview5;
        TextView textview6;
        TextView textview7;
        TextView textview8;
        Button imgBtn;
    }


    //抢单
    public void getExpCallBack(Response response) {
        // On success the list is reloaded from page 1 so the grabbed order's new state is fetched;
        // a failed reply is ignored here.
        if (response != null && response.getResultCode().equals("0")) {
            showShortToast("抢件成功,请及时到相应网点取件");
            onRefresh();
        }
    }

    /**
     * Sends the grab with just the user id and express id; the reply goes to getExpCallBack.
     */
    private void getExp(ToBeGetVO vo) {
        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("user_id", Session.getSession().getCurrUserVO()
                .getUserId());
        paramsMap.put("express_id", vo.getId());
        new CommonTask(getActivity(), this, "getExpCallBack",
                "appCourierSendBizFacadeService.grabFastGood",
                paramsMap).execute();
    }
}
