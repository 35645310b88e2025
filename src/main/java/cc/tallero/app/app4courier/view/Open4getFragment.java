/*
 * Lists the current user's "self_sent" shipments page by page and walks the courier through
 * opening a box and then confirming or rejecting the pickup. getData requests page pageNum,
 * callback appends the parsed rows and advances pageNum, and onRefresh and onLoadMore restart or
 * continue that paging. A row's open button stores its position in currentIndex and starts the
 * scanner, and the scanned code goes to collectOpenBox. On success a dialog opens and ends in a
 * collectFetchConfirm request, either accepted with an express code or rejected with a remark.
 * Every step after the scan reads the row at currentIndex, and each request names its public
 * callback method by string.
 */
package cc.tallero.app.app4courier.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cc.tallero.app.app4courier.BaseFragment;
import cc.tallero.app.app4courier.R;
import cc.tallero.app.app4courier.Session;
import cc.tallero.app.app4courier.asynctask.CommonTask;
import cc.tallero.app.app4courier.util.ConfingInfo;
import cc.tallero.app.app4courier.vo.ToBeGetVO;
import cc.tallero.app.client.Response;

import com.google.zxing.CaptureActivity;
import com.lidynast.customdialog.dialog.CustomDialogBuilder;
import com.widget.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Open4getFragment extends BaseFragment implements XListView.IXListViewListener,
    AdapterView.OnItemClickListener {
  
  private XListView listview;
  private MyAdapter mAdapter;
  /**
   * Next page to request, counted from 1; callback increments it after each successful page, so
   * once page n has loaded it holds n+1.
   */
  private int pageNum = 1;
  /**
   * Total page count from the last successful response; 0 until a page arrives.
   */
  private int pages = 0;
  /**
   * Row position set by goScan; -1 until an open button is pressed, after which openBox, the
   * dialog and both confirm requests index dataList with it.
   */
  private int currentIndex = -1;
  private CustomDialogBuilder customDialogBuilder;
  /**
   * Fields of the most recently built dialog, reassigned by every showNextDialog call and null
   * before the first one.
   */
  private EditText scanCodeEt;
  private EditText remarkEt;
  /**
   * Request codes that let onActivityResult tell the box-opening scan apart from the express-code
   * scan made from inside the dialog.
   */
  private final int GET_CODE = 11;
  private final int GET_CODE2 = 22;
  
  @Override
  protected void onCreateView(Bundle savedInstanceState) {
    super.onCreateView(savedInstanceState);
    setContentView(R.layout.activity_refreshlist);
    // The list and adapter are set up before the first request, so callback finds listview and
    // mAdapter ready.
    initComponent();
    getData();
  }
  
  /**
   * Handles a page response: it always stops the pull indicators first, and on result code "0" it
   * stores pages and maps each record to a ToBeGetVO. Paging example: with pages 3, after page 1
   * loads pageNum is 2 and load-more stays on; after page 3 loads pageNum is 4, 3 < 4 holds, and
   * load-more is turned off.
   */
  public void callback(Response response) throws JSONException {
    onLoad();
    if (response != null && response.getResultCode().equals("0")) {
      pageNum++;
      this.pages = response.getInt("pages");
      JSONArray jsonArray = response.getJSONArray("records");
      if (this.pages < pageNum) {
        listview.setPullLoadEnable(false, jsonArray.length() == 0);
      } else {
        listview.setPullLoadEnable(true, false);
      }
      // pageNum has already been incremented at this point, so pageNum == 2 below means the page
      // that just loaded was the first one.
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
          beGetVO.setBoxInfo(checkHasAndReturn(obj, "express_location"));
          list.add(beGetVO);
        }
        mAdapter.addDataList(list);
      } else if (pageNum == 2) {
        // Only an empty first page empties the list; an empty later page keeps the rows shown.
        mAdapter.dataList.clear();
        mAdapter.notifyDataSetChanged();
      }
    } else {
      // pageNum is left unchanged on failure, so the next load requests the same page again.
      showShortToast("系统繁忙,请稍候再试。");
    }
  }
  
  /**
   * Returns the value as a string, or "" when the key is absent or reading it fails, so every
   * ToBeGetVO field is set to a non-null value.
   */
  private String checkHasAndReturn(JSONObject obj, String name) {
    try {
      if (obj.has(name)) return obj.getString(name);
    } catch (Exception e) {
      e.printStackTrace();
    }
    return "";
  }
  
  /**
   * Requests page pageNum of ConfingInfo.PAGE_SIZE rows for the current user; the answer arrives
   * in callback.
   */
  private void getData() {
    Map<String, String> paramsMap = new HashMap<String, String>();
    paramsMap.put("user_id", Session.getSession().getCurrUserVO().getUserId());
    paramsMap.put("query_type", "self_sent");
    paramsMap.put("page_size", String.valueOf(ConfingInfo.PAGE_SIZE));
    paramsMap.put("page_num", String.valueOf(pageNum));
    new CommonTask(getActivity(), this, "callback", "appCourierSendBizFacadeService.queryCourierSendFastgood",
        paramsMap).execute();
  }
  
  private void initComponent() {
    listview = (XListView) findViewById(R.id.list_view);
    // Load-more starts off and is switched on only by callback once pages shows more remain;
    // pull-to-refresh leads to onRefresh.
    listview.setPullLoadEnable(false, false);
    listview.setPullRefreshEnable(true);
    mAdapter = new MyAdapter();
    listview.setAdapter(mAdapter);
    listview.setXListViewListener(this);
  }
  
  /**
   * Ends both pull indicators; runs at the start of every callback and when onLoadMore finds no
   * page left to load.
   */
  protected void onLoad() {
    listview.stopRefresh();
    listview.stopLoadMore();
    listview.setRefreshTime("刚刚");
  }
  
  // 第一步为打开箱门
  private void goScan(int index) {
    // The index has to be stored before the scanner starts, because the result only comes back
    // later in onActivityResult and openBox reads the row from currentIndex.
    currentIndex = index;
    startActivityForResult(new Intent(getActivity(), CaptureActivity.class), GET_CODE);
  }
  
  /**
   * When collectOpenBox succeeds, this opens the confirm/reject dialog for the row at
   * currentIndex; on failure the flow stops here.
   */
  public void openBoxCallBack(Response response) {
    if (response != null && response.getResultCode().equals("0")) {
      @SuppressWarnings("unused")
      ToBeGetVO vo = mAdapter.dataList.get(currentIndex);
      showNextDialog();
    }
  }
  
  /**
   * Confirms the pickup of the current row with accepted true, the entered express code and an
   * empty remark; rejection sends the same service call with the opposite values.
   */
  private void feedbackExpCode(String scanCode) {
    ToBeGetVO beGetVO = mAdapter.dataList.get(currentIndex);
    Map<String, Object> paramsMap = new HashMap<String, Object>();
    paramsMap.put("user_id", Session.getSession().getCurrUserVO().getUserId());
    paramsMap.put("express_id", beGetVO.getId());
    paramsMap.put("accepted", true);
    paramsMap.put("express_code", scanCode);
    paramsMap.put("remark", "");
    new CommonTask(getActivity(), this, "feedbackExpCodeCallBack",
        "appCourierSendBizFacadeService.collectFetchConfirm", paramsMap, null).execute();
  }
  
  /**
   * The dialog closes whatever the result; only result code "0" shows the toast and reloads the
   * list from page 1.
   */
  public void feedbackExpCodeCallBack(Response response) {
    customDialogBuilder.dismiss();
    if (response != null && response.getResultCode().equals("0")) {
      showShortToast("快递单号已录入,请关好箱门,谢谢。");
      onRefresh();
    }
  }
  
  public void rejectionCallBack(Response response) {
    customDialogBuilder.dismiss();
    if (response != null && response.getResultCode().equals("0")) {
      showShortToast("拒收信息已录入,请关好箱门");
      onRefresh();
    }
  }
  
  /**
   * Rejects the current row with accepted false, an empty express code and the courier's remark,
   * using the same collectFetchConfirm service as feedbackExpCode.
   */
  private void rejection(String remark) {
    ToBeGetVO beGetVO = mAdapter.dataList.get(currentIndex);
    Map<String, Object> paramsMap = new HashMap<String, Object>();
    paramsMap.put("user_id", Session.getSession().getCurrUserVO().getUserId());
    paramsMap.put("express_id", beGetVO.getId());
    paramsMap.put("accepted", false);
    paramsMap.put("express_code", "");
    paramsMap.put("remark", remark);
    new CommonTask(getActivity(), this, "rejectionCallBack",
        "appCourierSendBizFacadeService.collectFetchConfirm", paramsMap, null).execute();
  }
  
  /**
   * Button 1 rejects and needs a remark, button 2 confirms and needs an express code, and the scan
   * button fills the code field through the GET_CODE2 result.
   */
  private void showNextDialog() {
    ToBeGetVO beGetVO = mAdapter.dataList.get(currentIndex);
    customDialogBuilder = new CustomDialogBuilder(getActivity(), R.style.dialog_untran, R.layout.dialog_double_edit_view);
    customDialogBuilder.withButton1Text("拒收").withButton2Text("确定收件")
        .setButton1Click(new View.OnClickListener() {
          
          @Override
          public void onClick(View v) {
            if (TextUtils.isEmpty(remarkEt.getText())) {
              showShortToast("拒收请填写备注信息");
            } else {
              rejection(remarkEt.getText().toString());
            }
          }
        }).setButton2Click(new View.OnClickListener() {
          
          @Override
          public void onClick(View v) {
            if (TextUtils.isEmpty(scanCodeEt.getText())) {
              showShortToast("请输入或扫描快递单号");
            } else {
              feedbackExpCode(scanCodeEt.getText().toString());
            }
          }
        });
    customDialogBuilder.show();
    // These lookups run after show() and reassign scanCodeEt and remarkEt, which the button
    // handlers above read only when they are clicked.
    Button btn = (Button) customDialogBuilder.findViewById(R.id.scan$bt);
    btn.setOnClickListener(new View.OnClickListener() {
      
      @Override
      public void onClick(View v) {
        Intent intent = new Intent(getActivity(), CaptureActivity.class);
        intent.putExtra("title", "请扫描快递单号");
        startActivityForResult(intent, GET_CODE2);
      }
    });
    TextView textView = (TextView) customDialogBuilder.findViewById(R.id.dialog_msg_tv);
    textView.setText("格口信息:" + beGetVO.getBoxInfo() + ".请选择下一步的操作");
    
    scanCodeEt = (EditText) customDialogBuilder.findViewById(R.id.dialog_msg_et);
    remarkEt = (EditText) customDialogBuilder.findViewById(R.id.dialog_msg_remark_et);
  }
  
  private void openBox(String scanCode) {
    Map<String, String> paramsMap = new HashMap<String, String>();
    paramsMap.put("user_id", Session.getSession().getCurrUserVO().getUserId());
    // Sends the scanned code together with the current row's id; openBoxCallBack continues the
    // flow.
    paramsMap.put("express_id", mAdapter.dataList.get(currentIndex).getId());
    paramsMap.put("scan_code", scanCode);
    new CommonTask(getActivity(), this, "openBoxCallBack", "appCourierSendBizFacadeService.collectOpenBox", paramsMap)
        .execute();
  }
  
  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Only RESULT_OK is handled; a cancelled scan leaves the flow where it was.
    if (resultCode == Activity.RESULT_OK) {
      final String result = data.getExtras().getString("result");
      if (TextUtils.isEmpty(result)) {
        showShortToast(R.string.scan_retry);
      } else {
        if (requestCode == GET_CODE) {// 打开箱门
          String barcode = result;
          // Keeps only the last 32 characters: a 40-character result keeps characters 8 through
          // 39, and results of 32 characters or fewer pass unchanged.
          if (barcode.length() > 32) {
            barcode = barcode.substring(barcode.length() - 32, barcode.length());
          }
          openBox(barcode);
        } else if (requestCode == GET_CODE2) {// 扫码录入
          // Only fills the dialog's code field; the courier still has to press confirm to send it.
          scanCodeEt.setText(result);
        }
      }
    }
  }
  
  /**
   * On result code "0" the list is reloaded from page 1.
   */
  public void getExpCallBack(Response response) {
    if (response != null && response.getResultCode().equals("0")) {
      showShortToast("抢件成功,请及时到相应网点取件");
      onRefresh();
    }
  }
  
  /**
   * Sends a grabFastGood request for the given row's id, and getExpCallBack handles the answer.
   */
  @SuppressWarnings("unused")
  private void getExp(ToBeGetVO vo) {
    Map<String, String> paramsMap = new HashMap<String, String>();
    paramsMap.put("user_id", Session.getSession().getCurrUserVO().getUserId());
    paramsMap.put("express_id", vo.getId());
    new CommonTask(getActivity(), this, "getExpCallBack", "appCourierSendBizFacadeService.grabFastGood", paramsMap)
        .execute();
  }
  
  /**
   * Holds the rows in dataList, which callback appends to and onRefresh clears; item ids are
   * simply positions.
   */
  class MyAdapter extends BaseAdapter {
    
    private String inflater = Context.LAYOUT_INFLATER_SERVICE;
    private List<ToBeGetVO> dataList = new ArrayList<ToBeGetVO>();
    private LayoutInflater layoutinflater = (LayoutInflater) getApplicationContext().getSystemService(inflater);
    Typeface typeface = null;
    
    private MyAdapter() {
    }
    
    public void setDataList(List<ToBeGetVO> dataList) {
      this.dataList = dataList;
      this.notifyDataSetChanged();
    }
    
    public void addDataList(List<ToBeGetVO> dataList) {
      this.dataList.addAll(dataList);
      this.notifyDataSetChanged();
    }
    
    public int getCount() {
      return dataList.size();
    }
    
    public Object getItem(int position) {
      return dataList.get(position);
    }
    
    public long getItemId(int position) {
      return position;
    }
    
    /**
     * Reuses convertView through its ViewHolder tag and rebinds both button listeners on every
     * call, so a recycled row acts on its new position and not on the one it was first built for.
     */
    public View getView(final int position, View convertView, ViewGroup parent) {
      ViewHolder viewHolder;
      if (convertView == null) {
        convertView = layoutinflater.inflate(R.layout.activity_open4get_item, null);
        viewHolder = new ViewHolder();
        viewHolder.textview1 = (TextView) convertView.findViewById(R.id.open4get_point_value);
        viewHolder.textview2 = (TextView) convertView.findViewById(R.id.open4get_user_name);
        viewHolder.textview3 = (TextView) convertView.findViewById(R.id.open4get_user_phone);
        viewHolder.textview4 = (TextView) convertView.findViewById(R.id.open4get_user_full_addr);
        viewHolder.textview5 = (TextView) convertView.findViewById(R.id.open4get_receiver_user_full_addr);
        viewHolder.textview6 = (TextView) convertView.findViewById(R.id.open4get_remark);
        viewHolder.openBtn = (Button) convertView.findViewById(R.id.open4get_open_btn);
        viewHolder.callBtn = (Button) convertView.findViewById(R.id.open4get_call_phone_btn);
        convertView.setTag(viewHolder);
      } else {
        viewHolder = (ViewHolder) convertView.getTag();
      }
      ToBeGetVO toBeGetVO = dataList.get(position);
      viewHolder.textview1.setText(toBeGetVO.getBoxInfo());
      viewHolder.textview2.setText(toBeGetVO.getLinkMan());
      viewHolder.textview3.setText(toBeGetVO.getTelephone());
      viewHolder.textview4.setText(toBeGetVO.getSendAddress());
      viewHolder.textview5.setText(toBeGetVO.getReceiverAddress());
      viewHolder.textview6.setText(toBeGetVO.getRemark());
      
      viewHolder.openBtn.setOnClickListener(new View.OnClickListener() {
        
        @Override
        public void onClick(View v) {
          goScan(position);
        }
      });
      viewHolder.callBtn.setOnClickListener(new View.OnClickListener() {
        
        @Override
        public void onClick(View v) {
          // ACTION_DIAL opens the dialer with the sender's number filled in; it does not place the
          // call.
          Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + dataList.get(position).getTelephone()));
          intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
          startActivity(intent);
        }
      });
      return convertView;
    }
  }
  
  private class ViewHolder {
    TextView textview1;
    TextView textview2;
    TextView textview3;
    TextView textview4;
    TextView textview5;
    TextView textview6;
    Button openBtn;
    Button callBtn;
  }
  
  @Override
  public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
    
  }
  
  @Override
  public void onRefresh() {
    // Clearing the rows before the request matters because callback only appends, so the reloaded
    // page 1 starts from an empty list.
    pageNum = 1;
    mAdapter.dataList.clear();
    mAdapter.notifyDataSetChanged();
    getData();
  }
  
  @Override
  public void onLoadMore() {
    // When pages < pageNum every page has already loaded, so only the indicator is stopped;
    // otherwise page pageNum is requested.
    if (pages < pageNum) {
      onLoad();
    } else {
      getData();
    }
  }
  
}
