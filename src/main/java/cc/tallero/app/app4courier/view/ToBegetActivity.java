/*
 * Lists express orders open for grabbing in a pull-to-refresh list, one page at a time, and lets
 * the courier grab one of them. On creation two requests go out. One fills belongList with the
 * companies the user belongs to. The other asks for page pageNum of grabbable orders, which
 * callback parses into ToBeGetVO rows and appends to the adapter. A row's button calls getExp,
 * which picks the company to grab under from the order's ic ids and belongList, either directly or
 * through a radio dialog handled in dealWith1. grabFastGood then sends the grab, and a successful
 * grab reloads from page 1 through onRefresh.
 */
package cc.tallero.app.app4courier.view;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cc.tallero.app.app4courier.R;
import cc.tallero.app.app4courier.Session;
import cc.tallero.app.app4courier.asynctask.CommonTask;
import cc.tallero.app.app4courier.base.BaseActivity;
import cc.tallero.app.app4courier.util.ConfingInfo;
import cc.tallero.app.app4courier.util.ToolUtil;
import cc.tallero.app.app4courier.vo.ToBeGetVO;
import cc.tallero.app.client.Response;

import com.lidynast.customdialog.dialog.MyCustomDialogBuilder;
import com.widget.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ToBegetActivity extends BaseActivity implements
        XListView.IXListViewListener, AdapterView.OnItemClickListener {
    /**
     * Next page to request, starting at 1. callback raises it after each successful page and
     * onRefresh resets it, so after page N has loaded it holds N + 1.
     */
    private int pageNum = 1;
    /**
     * Total page count from the server's last reply; 0 until the first page arrives.
     */
    private int pages = 0;
    private MyAdapter mAdapter;
    private XListView listview;
    private TextView titleTv;
    private String icName = null;
    /**
     * Companies offered for the grab in progress, each as a map with "id" and "text" keys; getExp
     * clears and refills it for every grab.
     */
    private List<Map<String, String>> ableChoseList = new ArrayList<Map<String, String>>();
    /**
     * Maps company id to name for the user's own companies, filled by queryBelongCom.
     */
    private Map<String, String> belongList;
    /**
     * The express id and company chosen for the pending grab; grabFastGood reads all three when it
     * builds the request.
     */
    private String currentExpId;
    private String currentCompId;
    private String currentCompName;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tbar_refreshlist);
        initComponent();
        // Created before getMyComp sends its request, so queryBelongCom always has a map to put
        // into.
        belongList = new HashMap<String,String>();
        getMyComp();
        getData();
    }

    private void getMyComp() {
        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("user_id", Session.getSession().getCurrUserVO()
                .getUserId());
        // The string "queryBelongCom" names the public method below that takes this request's
        // Response.
        new CommonTask(this, this,
                "queryBelongCom",
                "appExpressCompanyFacadeService.qryCusBelongExpressCompany",
                paramsMap, false).execute();
    }
    /**
     * Reads the "records" array of the company query and stores each exp_company_id with its
     * exp_company_name in belongList; any parse failure is only printed.
     */
    public void queryBelongCom(Response response) {
        try {
            if (response != null) {
                JSONArray jsonArray = response.getJSONArray("records");
                if (jsonArray != null) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObj = jsonArray.getJSONObject(i);
                        String code = jsonObj.getString("exp_company_id");
                        String name = jsonObj.getString("exp_company_name");
                        Map<String, String> map = new HashMap<String, String>();
                        map.put("id", code);
                        map.put("text", name);
                        this.belongList.put(code, name);
                    }
                }
                // With exactly one own company it becomes the default for grabs. With zero or
                // several, currentCompId and currentCompName keep whatever they held before.
                if (this.belongList.size()==1) {
                    String key =  belongList.keySet().iterator().next();
                    this.currentCompId = key;
                    this.currentCompName = belongList.get(key);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Handles a page of orders: stops the list's loading indicators first, whatever the outcome,
     * and then on result code "0" advances paging and appends the parsed rows.
     */
    public void callback(Response response) throws JSONException {
        onLoad();
        if (response != null && response.getResultCode().equals("0")) {
            pageNum++;
            // pages is read after pageNum++, so the test below asks whether the next page exists.
            // For example, with pages = 3, loading page 3 makes pageNum 4, 3 < 4 holds, and
            // pull-to-load is turned off.
            pages = response.getInt("pages");
            JSONArray jsonArray = response.getJSONArray("records");
            if (pages < pageNum) {
                // The second argument is true only when this last page came back with no records.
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
                    beGetVO.setIcName(checkHasAndReturn(obj, "ic_name"));
                    beGetVO.setIcId(checkHasAndReturn(obj, "ic_id"));
                    beGetVO.setClientIcId(checkHasAndReturn(obj, "client_ic_id"));
                    beGetVO.setClientIcName(checkHasAndReturn(obj, "client_ic_name"));
                    // sendTypeName is set only when the key is present; otherwise getView falls
                    // back to the sent_type code.
                    if(obj.has("sent_type_name")) {
                        beGetVO.setSendTypeName(checkHasAndReturn(obj, "sent_type_name"));
                    }
                    beGetVO.setSent_type(checkHasAndReturn(obj, "sent_type"));
                    list.add(beGetVO);
                }
                mAdapter.addDataList(list);
            } else if (pageNum == 2) {
                // Only an empty first page empties the list; an empty later page keeps the rows shown.
                mAdapter.dataList.clear();
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Returns the named field as a string, or "" when the key is absent or reading it throws, so
     * the VO setters above never see a missing key.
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


    /**
     * Requests page pageNum of grabbable orders, sized by ConfingInfo.PAGE_SIZE; the reply goes to
     * callback.
     */
    private void getData() {
        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("user_id", Session.getSession().getCurrUserVO()
                .getUserId());
        paramsMap.put("query_type", "grab");
        paramsMap.put("page_size", String.valueOf(ConfingInfo.PAGE_SIZE));
        paramsMap.put("page_num", String.valueOf(pageNum));
        new CommonTask(this, this, "callback", "appCourierSendBizFacadeService.queryCourierSendFastgood", paramsMap).execute();
    }

    private void initComponent() {
        titleTv = (TextView) findViewById(R.id.tbar_title_tv);
        titleTv.setText("抢件");
        listview = (XListView) findViewById(R.id.list_view);
        // Pull-to-load stays off until the first reply in callback shows whether more pages exist.
        listview.setPullLoadEnable(false, false);
        listview.setPullRefreshEnable(true);
        mAdapter = new MyAdapter();
        listview.setAdapter(mAdapter);
        listview.setXListViewListener(this);
    }

    /**
     * Ends both the refresh and the load-more animations; callback runs it on every reply, and
     * onLoadMore runs it when there is nothing left to load.
     */
    protected void onLoad() {
        listview.stopRefresh();
        listview.stopLoadMore();
        listview.setRefreshTime("刚刚");
    }

    /**
     * Holds the loaded rows in dataList; callback, onRefresh and the row buttons all work on that
     * same list.
     */
    class MyAdapter extends BaseAdapter {
        private String inflater = Context.LAYOUT_INFLATER_SERVICE;
        private List<ToBeGetVO> dataList = new ArrayList<ToBeGetVO>();
        private LayoutInflater layoutinflater = (LayoutInflater) getApplicationContext()
                .getSystemService(inflater);
        Typeface typeface = null;

        private MyAdapter() {
        }

        /**
         * Replaces the list itself, whereas addDataList appends to the current one.
         */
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
         * Inflates a row only when no recycled view is given, and keeps its views in a ViewHolder
         * tag so reused rows skip findViewById.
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
                viewHolder.textview9 = (TextView) convertView.findViewById(R.id.tobeget_exp_qj_type);
                viewHolder.textview10 = (TextView) convertView.findViewById(R.id.tobeget_exp_icname);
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
            // The label comes from sendTypeName when it is non-empty. Otherwise the codes
            // "door_take" and "self_sent" get fixed labels, and any other code is shown as it is.
            String sentType = toBeGetVO.getSent_type();
            if(toBeGetVO.getSendTypeName()!=null&&!toBeGetVO.getSendTypeName().equals("")){
                sentType = toBeGetVO.getSendTypeName();
            }else{
                if(sentType!=null && sentType.equals("door_take")){
                    sentType = "上门收件";
                }else if(sentType!=null && sentType.equals("self_sent")){
                    sentType = "自助寄件";
                }
            }
            viewHolder.textview9.setText(sentType);
            // The listener is set again on every bind, so a recycled row's button grabs the order
            // that row now shows.
            viewHolder.imgBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getExp(dataList.get(position));
                }
            });
            if(toBeGetVO.getIcName()!=null){
                viewHolder.textview10.setText(toBeGetVO.getIcName());
            }
            return convertView;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    @Override
    public void onRefresh() {
        // The rows are cleared now, and the list is told at once; callback then delivers page 1.
        pageNum = 1;
        mAdapter.dataList.clear();
        mAdapter.notifyDataSetChanged();
        getData();
    }

    @Override
    public void onLoadMore() {
        // When the last page is already loaded, only the indicators are stopped and no request is
        // sent.
        if (pages < pageNum) {
            onLoad();
        } else {
            getData();
        }
    }

    /**
     * Caches a row's views; textview10 shows the ic name and imgBtn is the grab button.
     */
    private class ViewHolder {
        TextView textview1;
        TextView textview2;
        TextView textview3;
        TextView textview4;
        TextView textview5;
        TextView textview6;
        TextView textview7;
        TextView textview8;
        TextView textview9;
        TextView textview10;
        Button imgBtn;
    }


    //抢单
    public void getExpCallBack(Response response) {
        // A successful grab reloads the list from page 1, so the grabbed order's new state is
        // fetched from the server.
        if (response != null && response.getResultCode().equals("0")) {
            showShortToast("抢件成功");
            onRefresh();
        }
    }

    /**
     * Sets currentExpId and decides the company, then grabs at once or asks the user through a
     * dialog. An empty ic id leaves currentCompId as it was, either the single own company set by
     * queryBelongCom or the last one used.
     */
    private void getExp(ToBeGetVO vo) {
    	ableChoseList.clear();
    	this.currentExpId = vo.getId();

    	 if(!TextUtils.isEmpty(vo.getIcId())){
         	// Comma-separated ids are matched against belongList. One match is used directly;
         	// several matches go to the dialog.
         	if(vo.getIcId().indexOf(",")>-1){
         		//icid有多个
         		String []ary = vo.getIcId().split(",");
         		for (String icId : ary) {
        			if(belongList.containsKey(icId)){
        				 Map<String, String> map = new HashMap<String, String>();
        				 map.put("id", icId);
        				 map.put("text", belongList.get(icId));
        				 currentCompId = icId;
        				 currentCompName =belongList.get(icId);
        				 ableChoseList.add(map);
        			}
				}
         		if(ableChoseList.size()==1){
         			currentCompId = ableChoseList.get(0).get("id");
         			currentCompName =  ableChoseList.get(0).get("text");
         		}else if(ableChoseList.size()==0){
         			//都不属于本人所属公司时,全部作为可选项
         			String []aryName = vo.getIcName().split(",");
         			// None of the ids belong to the user, so every id is offered, with names taken
         			// by position from ic_name. For example, ids "a,b" with names "X" give the
         			// options (a, X) and (b, b), because a missing name falls back to the id.
         			for (int i = 0; i < ary.length; i++) {
						 String name  = i < aryName.length ? aryName[i] : ary[i];
						 String id = ary[i];
						 Map<String, String> map = new HashMap<String, String>();
        				 map.put("id", id);
        				 map.put("text", name);
        				 currentCompId = id;
        				 currentCompName = name;
        				 ableChoseList.add(map);
					}
         		}
         	}else{
         		//当前icid时一个的
         		this.currentCompId = vo.getIcId();
         		// A single ic id is used with ic_name as it stands, even if it is not in
         		// belongList.
         		this.currentCompName = vo.getIcName();
         	}
         }
    	 // The dialog appears only when there is a real choice; with zero or one option the grab
    	 // is sent with the current company.
    	 if(ableChoseList.size()>1){
    		 choseComp();
    	 }else{
    		 grabFastGood();
    	 }

    }
    /**
     * Sends the grab for currentExpId under currentCompId and currentCompName; the reply goes to
     * getExpCallBack.
     */
    private void grabFastGood(){
    	Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("user_id", Session.getSession().getCurrUserVO()
                .getUserId());
        paramsMap.put("express_id", this.currentExpId);
        paramsMap.put(
                "express_company_id",currentCompId);
        paramsMap.put(
                "express_company_name",currentCompName);
        new CommonTask(this, this, "getExpCallBack",
                "appCourierSendBizFacadeService.grabFastGood",
                paramsMap).execute();
    }
    /**
     * Builds radio buttons from ableChoseList with the first option preselected, so a choice
     * always exists when the confirm button calls dealWith1.
     */
    private void choseComp() {
        MyCustomDialogBuilder dialogBuilder = showMyCustomDialog("请选择快递公司","确定", null, R.layout.dialog_filter_view);
        RadioGroup radioGroup = (RadioGroup) dialogBuilder.findViewById(R.id.boxsize_filter_rg);
        ToolUtil.createRadioButton(this, radioGroup, ableChoseList, ableChoseList.get(0).get("id"));
        dialogBuilder.show();
    }

    /**
     * Confirm handler of the company dialog: copies the checked button's tag and text into the
     * current company, sends the grab, then lets the base class finish the dialog.
     */
    @Override
    protected void dealWith1(MyCustomDialogBuilder dialogBuilder) {
        RadioGroup radioGroup = (RadioGroup) dialogBuilder.findViewById(R.id.boxsize_filter_rg);
        RadioButton radioButton = (RadioButton) radioGroup.findViewById(radioGroup.getCheckedRadioButtonId());
        // The tag is read as the company id and the visible text as the company name.
        String id = radioButton.getTag().toString();
        String text = radioButton.getText().toString();
        currentCompId = id;
        currentCompName = text;
        grabFastGood();
        super.dealWith1(dialogBuilder);
    }




}
