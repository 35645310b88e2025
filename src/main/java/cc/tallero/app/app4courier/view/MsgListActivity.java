/*
 * Lists the messages stored in the local MsgDB, read off the main thread by LoadMsgTask, which
 * replaces the adapter contents on each load. Pull-to-refresh reloads everything, and load-more
 * only stops its indicator because all messages arrive at once. The title's right button empties
 * both the database and the list. Tapping a row shows the message in a dialog, and confirming it
 * marks an unread message as read in memory and in MsgDB, using currentIndex to find the row.
 */
package cc.tallero.app.app4courier.view;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.tallero.app.app4courier.R;
import cc.tallero.app.app4courier.base.BaseActivity;
import cc.tallero.app.app4courier.db.biz.MsgDB;
import cc.tallero.app.app4courier.vo.MsgVO;

import com.widget.XListView;

import java.util.ArrayList;
import java.util.List;

/**
*
* @todo  我的消息模块
*/
public class MsgListActivity extends BaseActivity implements View.OnClickListener
,XListView.IXListViewListener,AdapterView.OnItemClickListener {
    
    private TextView titleTv;
    private Button rightBtn;
    private XListView listview;
    private MyAdapter myAdapter;
    private MsgDB msgDB;
    /**
     * Adapter index of the last tapped row, set in onItemClick and read in dealWith1 after the
     * dialog is confirmed.
     */
    private int currentIndex = -1;
    private LinearLayout layout;
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preark);
        // The database helper must exist before initComponet, which queries it.
        msgDB = new MsgDB(MsgListActivity.this);
        initComponet();
        new LoadMsgTask().execute();
    }

    /**
     * 初始化组件
     */
    private void initComponet() 
    {
       titleTv = (TextView) findViewById(R.id.pre_ark_title);
       titleTv.setText("我的消息");
       rightBtn = (Button) findViewById(R.id.title_btn_right);
       rightBtn.setVisibility(View.VISIBLE);
       rightBtn.setText("清空");
       rightBtn.setOnClickListener(this);
       listview = (XListView) findViewById(R.id.list_view);
       
       // Load-more is never enabled; the second argument is true when the database holds no
       // messages, found by reading the whole list on the main thread just to count it.
       listview.setPullLoadEnable(false, (msgDB.getList(null).size()==0));
       listview.setPullRefreshEnable(true);
       myAdapter = new MyAdapter();
       listview.setAdapter(myAdapter);
       listview.setXListViewListener(MsgListActivity.this);
       listview.setOnItemClickListener(MsgListActivity.this);
       this.findViewById(R.id.seach_tool_layout).setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) 
    {
        switch (v.getId())
        {
        case R.id.title_btn_right:
            
            // Empties the stored messages and the shown list together, then sets the same empty
            // state as a load that found nothing.
            msgDB.clear();
            myAdapter.dataList.clear();
            myAdapter.notifyDataSetChanged();
            listview.setPullLoadEnable(false, true);
            break;

        default:
            break;
        }
    }
    
    
    @Override
    public void onRefresh() 
    {
    	new LoadMsgTask().execute();
    }

    
    @Override
    public void onLoadMore() 
    {
        
        // There is never a further page, so this only ends the load-more indicator.
        onLoad();
    }

    protected void onLoad() {
        listview.stopRefresh();
        listview.stopLoadMore();
        listview.setRefreshTime("刚刚");
    }
    
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        // The click position counts one row ahead of the adapter index, so position 1 opens
        // dataList element 0.
        MsgVO msgVO = (MsgVO) myAdapter.getItem(position-1);
        currentIndex = position-1;
        showMyDialog(msgVO.getTitle(),msgVO.getMsg(),"确定",null);
    }
    
    @Override
    protected void dealWith1(AlertDialog dialogBuilder) 
    {
        super.dealWith1(dialogBuilder);
        // Runs when the dialog is confirmed. A message is marked read in memory and in MsgDB only
        // if it is still "noread". Already read messages, and ones without a type, are left as they are.
        if("noread".equals(myAdapter.dataList.get(currentIndex).getType())){
            myAdapter.dataList.get(currentIndex).setType("readed");
            myAdapter.notifyDataSetChanged();
            msgDB.updateTypeById("type", "readed",myAdapter.dataList.get(currentIndex).getId());
        }
    }
    
    class MyAdapter extends BaseAdapter 
    {
       
        private String inflater = Context.LAYOUT_INFLATER_SERVICE;
        private List<MsgVO> dataList = new ArrayList<MsgVO>();
        Typeface typeface = null;
        private LayoutInflater layoutinflater = (LayoutInflater) getSystemService(inflater);

        private MyAdapter() {

        }

        /**
         * Clears before adding, so each reload replaces the rows and repeated refreshes do not
         * duplicate messages.
         */
        public void addDataList(List<MsgVO> dataList) 
        {
            this.dataList.clear();
            this.dataList.addAll(dataList);
            notifyDataSetChanged();
        }

        public int getCount() 
        {
            return dataList.size();
        }

        public Object getItem(int position) 
        {
            return dataList.get(position);
        }

        public long getItemId(int position) 
        {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) 
        {

            ViewHolder viewHolder = null;
            if (convertView == null)
            {
                convertView = layoutinflater.inflate(
                        R.layout.messagebox_list_item, null);
                viewHolder = new ViewHolder();
                viewHolder.imageView = (ImageView) convertView
                        .findViewById(R.id.isread_tip_iv);
                viewHolder.titleTv = (TextView) convertView
                        .findViewById(R.id.mess_title_tv);
                viewHolder.contentTv = (TextView) convertView
                        .findViewById(R.id.mess_content_tv);
                viewHolder.timeTv = (TextView) convertView
                        .findViewById(R.id.mess_time_tv);
                convertView.setTag(viewHolder);
            } 
            else 
            {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            MsgVO msgVO = dataList.get(position);
            String status = msgVO.getType();
            // Any type other than "readed", including null or empty, shows the unread icon.
            if (!TextUtils.isEmpty(status) && status.equals("readed")) {
                viewHolder.imageView.setImageResource(R.drawable.message_icon_readed);
            } else {
                viewHolder.imageView.setImageResource(R.drawable.message_icon_noread);
            }
            viewHolder.titleTv.setText(msgVO.getTitle());
            viewHolder.contentTv.setText(msgVO.getMsg());
            viewHolder.timeTv.setText(msgVO.getCreateTime());
            return convertView;
        }

    }
    
    static class ViewHolder 
    {
        ImageView imageView;
        TextView titleTv;
        TextView contentTv;
        TextView timeTv;
    }
    
    private class LoadMsgTask extends AsyncTask<Void, Void, List<MsgVO>>
    {
        @Override
        protected void onPostExecute(List<MsgVO> result) 
        {
            // Runs on the main thread with the rows read in doInBackground and replaces the list
            // contents.
            myAdapter.addDataList(result);
            
            if(result.size() == 0)
            {
                listview.setPullLoadEnable(false, true);
            }else
            {
                listview.setPullLoadEnable(false, false);
            }
            onLoad();
        }

        @Override
        protected List<MsgVO> doInBackground(Void... params) 
        {
            // Reads every stored message, with null passed to getList, on the background thread.
            return msgDB.getList(null);
        }
    }


}
