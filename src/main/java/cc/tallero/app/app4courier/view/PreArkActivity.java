/*
 * Lists delivery domains for a courier to pick from, in one of four modes set by the showType
 * extra: pre, long, help or my_point. With currentType 0 the user's own domains come back in one
 * request; with currentType 1 all domains are searched by name, page by page. Each request goes
 * through CommonTask along with the name of the public method here that takes the Response:
 * callback, addCallback or delCallback. The session's myPoint map holds the user's own domain ids.
 * createList fills that map, uses it to drop owned domains from search results, and add and delete
 * keep it current. currentAddVo carries the chosen domain from a click to the dialog, the callback
 * and the background delete.
 */
package cc.tallero.app.app4courier.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.tallero.app.app4courier.R;
import cc.tallero.app.app4courier.Session;
import cc.tallero.app.app4courier.asynctask.CommonTask;
import cc.tallero.app.app4courier.base.BaseActivity;
import cc.tallero.app.app4courier.db.biz.TelUserDB;
import cc.tallero.app.app4courier.service.UpdateDataService;
import cc.tallero.app.app4courier.util.ConfingInfo;
import cc.tallero.app.app4courier.util.ToolUtil;
import cc.tallero.app.app4courier.vo.ArkVO;
import cc.tallero.app.client.Response;

import com.widget.XListView;
import com.widget.XListView.IXListViewListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 预分配格口（其实就是选择网点预寄件）
 *
 */
public class PreArkActivity extends BaseActivity implements IXListViewListener, OnItemClickListener,OnClickListener,OnItemLongClickListener{

	private XListView listview;
	private MyAdapter mAdapter;
	private LinearLayout searchLayout;
	public static final String SHOW_TYPE = "showType";
	/**
	 * Request code for the menu dialog whose result, carrying a clickViewId, switches between own
	 * and all domains in onActivityResult.
	 */
	private final int DIALOG_REQUEST_CODE = 55;
	private final int ADD_DEL_MY_POINT_CODE = 77;
	private Button rightBtn;//顶部右上角「添加」按钮
	private TextView titleTv;
	/**
	 * Selects the request in getData, how callback treats the reply, whether the adapter shows the
	 * add button, and whether the search text filters.
	 */
	private int currentType = 0;//0-我的网点 1-所有网点
	private int pageSize = ConfingInfo.PAGE_SIZE;
	/**
	 * Next page to request in search mode. callback adds one after each page, so it runs one ahead
	 * of the pages already loaded.
	 */
	private int pageNum = 1;
	/**
	 * Total pages reported by the server. 0 means no search page has arrived yet, and onLoadMore
	 * then still fetches.
	 */
	private int pages = 0;
	private EditText searchEt;
	private Button searchBtn;
	/**
	 * Every row loaded so far. The search box filters this list, so the adapter can be narrowed
	 * and widened again without a new request.
	 */
	private List<ArkVO> oldList = new ArrayList<ArkVO>();
	private String type="pre";
	/**
	 * Domain last picked for adding or deleting. add and onItemLongClick set it before the request
	 * or dialog, and addCallback, dealWith1, delCallback and BackgroudAsyncTask read it
	 * afterwards.
	 */
	private ArkVO currentAddVo = null;
	/**
	 * When set to query, the list is read-only: item clicks do nothing and the title becomes the
	 * slot-query title.
	 */
	private String queryType = null;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_preark);
		String showType = this.getIntent().getStringExtra(SHOW_TYPE);
        if(!TextUtils.isEmpty(showType)){
        	this.type=showType;
        }
        queryType = this.getIntent().getStringExtra("type");
		// Keeps the keyboard hidden on entry, even though the layout holds a search field.
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		initComponent();
		getData();
	}
	
	public void callback(Response resp){
		boolean isEmptyPage = true;
		// Runs before the result check, so the pull indicators stop even when the request failed
		// or returned no response.
		onLoad();//刷新page
		try {
			if(null==resp || !resp.getResultCode().equals("0")){
				return;
			}

			// Own domains arrive in a single reply, so load-more stays off. The second argument to
			// setPullLoadEnable is true only when there are no records.
			if(currentType == 0){
				JSONArray jsonArray = resp.getJSONArray("records");
				if(0==jsonArray.length()){
					listview.setPullLoadEnable(false, true);
					if(!type.equals("my_point")){//「我的网点」不需要提示confirm对话框
						showMyDialog("系统提示", "您还未添加任何网点,现在添加网点？", "确定", "取消",true);
					}
				}else{
					listview.setPullLoadEnable(false, false);
					List<ArkVO> list = createList(jsonArray,true);
					// In help mode createList has already kept only domains whose
					// is_do_collectionbus is Y. With none the user is asked to add one; with
					// exactly one this activity is skipped and closed.
					if(this.type.equals("help")){//判断「帮我取件」网点远程开关
						if(list.size()==0){
							showMyDialog("系统提示", "您还未添加可支持帮我取件的网点,现在添加网点？", "确定", "取消",true);
						}else if(list.size()==1){//只有一个网点，直接进入帮我取件
							goWxCol(list.get(0));
						}else{
							mAdapter.setDataList(list);
							oldList.clear();
							oldList.addAll(list);
						}
					}else{
						mAdapter.setDataList(list);
						oldList.clear();
						oldList.addAll(list);
					}
					
				}
			}else{
				// Example: pages=3. After the first page pageNum is 2 and 3>=2, so load-more stays
				// on. After the third page pageNum is 4, so it turns off, and the second argument
				// says whether that last page was empty.
				pageNum ++;
				pages = resp.getInt("pages");
				JSONArray jsonArray = resp.getJSONArray("records");
				List<ArkVO> list = createList(jsonArray,false);
				if(pages >= pageNum){
					listview.setPullLoadEnable(true, false);
				}else{
					if(list.size()==0){
						isEmptyPage = true;
					}else{
						isEmptyPage = false;
					}
					listview.setPullLoadEnable(false, isEmptyPage);
				}
				// Pages are appended, not replaced. oldList is then rebuilt from the whole adapter
				// list, so the text filter sees every page loaded.
				mAdapter.addDataList(list);
				oldList.clear();
				oldList.addAll(mAdapter.dataList);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	//单个网点直接进入帮我取件页面
	private void goWxCol(ArkVO vo){
		 Bundle bundle = new Bundle();
		 bundle.putSerializable("arkVO", vo);
		 Intent intent = new Intent(getApplicationContext(), HelpTakeActivity.class);
		 intent.putExtras(bundle);
		 this.startActivity(intent);
		 this.finish();
	}
	
	/**
	 * Builds one ArkVO per record. isMy is true for the own-domain reply, and those ids and names
	 * go into the session map; during a search, ids already in that map are skipped.
	 */
	private List<ArkVO> createList(JSONArray jsonArray,boolean isMy) throws JSONException{
		List<ArkVO> list = new ArrayList<ArkVO>();
		for(int i = 0 ;i<jsonArray.length();i++){
			JSONObject obj = jsonArray.getJSONObject(i);
			ArkVO arkVO = new ArkVO();
			arkVO.setId(obj.getString("domain_id"));
			// The skip comes before any field is read, so a domain the user already owns never
			// shows up in search results with an add button.
			if(currentType==1){
				if(Session.getSession().getCurrUserVO().getMyPoint().containsKey(obj.getString("domain_id"))){
					continue;
				}
			}
			arkVO.setAddress(obj.getString("domain_address"));
			arkVO.setName(obj.getString("domain_name"));
			// Slot counts are read only when domain_box_num is present, and the extra-large count
			// only when its own key exists. Otherwise those ArkVO fields keep their defaults.
			if(obj.has("domain_box_num")){
				arkVO.setTeamTotal(obj.getInt("domain_box_num"));
				arkVO.setBig(obj.getInt("remain_large_mouth_num"));
				arkVO.setMiddle(obj.getInt("remain_middle_mouth_num"));
				arkVO.setSmall(obj.getInt("remain_small_mouth_num"));
				if(obj.has("remain_xlarge_mouth_num"))
					arkVO.setMax(obj.getInt("remain_xlarge_mouth_num"));
			}
			// The id goes into the map before the help filter, so domains that do not support
			// pickup are still recorded as owned.
			if(isMy){
				Session.getSession().getCurrUserVO().getMyPoint().put(obj.getString("domain_id"), obj.getString("domain_name"));
			}
			if(type.equals("help")){
				if(obj.has("is_do_collectionbus")){
					String isDoCollectionBus = obj.getString("is_do_collectionbus");
					// Only a value of Y, in either case, admits the domain. A missing key or any
					// other value leaves it out of the list.
					if(isDoCollectionBus!=null && isDoCollectionBus.equalsIgnoreCase("Y")){
						list.add(arkVO);
					}
				}
			}else{
				list.add(arkVO);
			}
		}
		return list;
	}
	
	private void getData(){
		// Own domains: pre mode asks for free slots per domain, and every other mode asks for the
		// user's often-used regions. Neither request pages.
		if(currentType == 0){
			searchLayout.setVisibility(View.GONE);
			Map<String,String> paramsMap = new HashMap<String,String>();
			paramsMap.put("user_id", Session.getSession().getCurrUserVO().getUserId());
			if(type.equals("pre")){
				new CommonTask(this, PreArkActivity.this, "callback", "appCourierBizFacadeService.queryFreeMouthByMyDomain", paramsMap).execute();
			}else{
				new CommonTask(this, PreArkActivity.this, "callback", "appCusOftenUseRegionFacadeService.qryOftenUseRegion", paramsMap).execute();
			}
		}else{//query all domain by name onclick event 
			String domainName = searchEt.getText().toString();
			if(domainName == null) domainName = "";
			Map<String,String> paramsMap = new HashMap<String,String>();
			// An empty search falls back to the session city name when one is known. Otherwise the
			// empty text itself is sent as domain_name.
			if(TextUtils.isEmpty(domainName) && Session.CITY_NAME!=null){
				paramsMap.put("domain_name", Session.CITY_NAME);
			}else{
				paramsMap.put("domain_name", domainName);
			}
			paramsMap.put("page_size", String.valueOf(pageSize));
			paramsMap.put("page_num", String.valueOf(pageNum));
			new CommonTask(this, PreArkActivity.this, "callback", "appDomainFacadeService.qryDomain", paramsMap).execute();
		}
	}

	//initialize components
	private void initComponent(){
		listview = (XListView)findViewById(R.id.list_view);
		listview.setPullLoadEnable(false, false);//pull-up loading is disabled by default
		listview.setPullRefreshEnable(true);
		mAdapter = new MyAdapter();
		listview.setAdapter(mAdapter);
		searchLayout = (LinearLayout)findViewById(R.id.seach_tool_layout);
		listview.setOnItemClickListener(this);
		listview.setXListViewListener(this);
		listview.setOnItemLongClickListener(this);
		rightBtn = (Button)findViewById(R.id.title_btn_right);
		// The add button exists only in my_point mode. addPoint hides it while searching, and
		// addCallback and backMyPoint show it again.
		if(!type.equals("my_point")){
			rightBtn.setVisibility(View.GONE);
		}else{
			rightBtn.setVisibility(View.VISIBLE);
		}
		rightBtn.setText("添加");
		rightBtn.setOnClickListener(this);
		searchBtn = (Button)findViewById(R.id.comBillBar$btn_search);
		searchBtn.setOnClickListener(this);
		titleTv = (TextView)findViewById(R.id.pre_ark_title);
		if(type.equals("my_point")){
			titleTv.setText("我的网点");
		}else if(type.equals("pre")){
			titleTv.setText("要预占的网点");
		}else if(type.equals("long")){
			titleTv.setText("要投递的网点");
		}else if(type.equals("help")){
			titleTv.setText("请先选择网点");
		}
		// Checked after the mode titles, so query mode overrides whichever title was set.
		if(queryType!=null && queryType.equals("query")){
			titleTv.setText("格口查询");
		}
		if(currentType == 0)
			searchLayout.setVisibility(View.GONE);
		else{
			searchLayout.setVisibility(View.VISIBLE);
		}
		searchEt = (EditText)findViewById(R.id.editText1);
		searchEt.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {}
			@Override
			public void afterTextChanged(Editable s) {
				String str = s.toString();
				// Filtering applies only in search mode. It is a plain substring match on name or
				// address, so a shorter text brings back rows a longer one hid.
				if(currentType == 1){
					if(str.length()>0){
						List<ArkVO> listTemp = new ArrayList<ArkVO>();
						for(ArkVO vo : oldList){
							// This filters all loaded domains (oldList), so a shorter text finds
							// again the domains a longer one hid.
							if(vo.getName().indexOf(str)>-1 || vo.getAddress().indexOf(str)>-1){
								listTemp.add(vo);
							}
						}
						mAdapter.setDataList(listTemp);
					}else{
						// A copy is passed because setDataList keeps the list it is given, and
						// later clears of dataList would otherwise empty oldList as well.
						mAdapter.setDataList(new ArrayList<ArkVO>(oldList));
					}
				}
			}
		});
	}

	@Override
	public void onRefresh() {
		// Own domains reload completely on pull-to-refresh. In search mode a refresh only stops
		// the indicator and keeps the loaded pages.
		if(currentType == 0){
			pageNum = 1;
			mAdapter.dataList.clear();
			mAdapter.notifyDataSetChanged();
			getData();
		}else{
			onLoad();
		}
	};
	@Override
	public void onLoadMore() {
		// Own domains have no further pages. Search stops once pageNum has passed a known page
		// total; with pages still 0 the next page is requested.
		if((pages > 0 && pages < pageNum) || this.currentType == 0){
			onLoad();
		}else{
			getData();
		}
	};
	protected void onLoad(){
		listview.stopRefresh();
		listview.stopLoadMore();
		// Marks the last refresh as just now in the list header.
		listview.setRefreshTime("刚刚");
	}
	
	/**
	 * 添加常用网点到我的网点里面
	 * @param resp
	 */
	public void addCallback(Response resp){
		// Success, result code 0, also updates the session map and switches back to the own-domain
		// list, which is reloaded so the new domain appears.
		if(resp == null || !resp.getResultCode().equals("0")){
			return;
		}
		showLongToast("添加成功");
		// On wifi the domain user data downloads at once. On other networks the user is asked
		// first, and dealWith1 starts the download if they confirm.
		if(ToolUtil.getNetworkType(this).equals("wifi")){
			UpdateDataService.actionStart(this);
		}else{
			showMyDialog("系统提示", "当前使用非wifi或4G网络,下载网点用户信息需要花费较多流量,是否继续下载？(可后续在【设置】中进行手动更新网点数据)", "确定", "取消");
		}
		Session.getSession().getCurrUserVO().getMyPoint().put(currentAddVo.getId(),currentAddVo.getName());
		titleTv.setText("我的网点");
		rightBtn.setVisibility(View.VISIBLE);
		currentType = 0;
		mAdapter.dataList.clear();
		mAdapter.notifyDataSetChanged();
		getData();
	}
	
	private void add(ArkVO arkVO){
		// Stored before the request because addCallback receives only the Response and reads the
		// domain from here.
		currentAddVo = arkVO;
		Map<String,String> paramsMap = new HashMap<String,String>();
		paramsMap.put("user_id", Session.getSession().getCurrUserVO().getUserId());
		paramsMap.put("domain_id", arkVO.getId());
		new CommonTask(this, PreArkActivity.this, "addCallback", "appCusOftenUseRegionFacadeService.addOftenUseRegion", paramsMap).execute();
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Query mode only displays slot counts, so nothing is opened.
		if(queryType!=null && queryType.equals("query")) return;
		// The list's header takes position 0, so adapter rows start at position 1.
		ArkVO arkVO = (ArkVO)this.mAdapter.getItem(position-1);//special logics: item is IList.addHeader
		Bundle bundle = new Bundle();
		bundle.putSerializable("arkVO", arkVO);
		Intent intent = null;
		// In my_point mode a row of the own list opens NetPointActivity for a result; a true
		// success there reloads the list. Other modes open their own screen. My_point search rows
		// start nothing, since adding goes through the row button.
		if(!(type.equals("my_point") && currentType == 0)){
			if(type.equals("pre")){//pre ark
				intent = new Intent(this,PreArkFormActivity.class);
			}else if(type.equals("long")){//long delivery
				intent = new Intent(this,LongDeliveryActivity.class);
			}else if(type.equals("help")){//help fetch
				intent = new Intent(getApplicationContext(), HelpTakeActivity.class);
			}
			if(intent != null){
				intent.putExtras(bundle);
				this.startActivity(intent);
			}
		}else{
			intent = new Intent(this,NetPointActivity.class);
			intent.putExtras(bundle);
			this.startActivityForResult(intent, ADD_DEL_MY_POINT_CODE);
		}
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if(type.equals("pre")){
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Returning to a pre, long or help list reloads it with the current mode and page, so slot
		// counts reflect changes made on the screen just left.
		if(type.equals("pre") || type.equals("long") || type.equals("help")){
			getData();
		}
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.title_btn_right:addPoint();break;
			case R.id.comBillBar$btn_search:{
				// The search button always switches to search mode and restarts paging at page 1
				// with no known total.
				currentType = 1;
				pageNum = 1; pages = 0;
				mAdapter.dataList.clear();
				mAdapter.notifyDataSetChanged();
				getData();
			}break;
			default:{
			}break;
		}
	}
	
	/**
	 * Enters search mode from the own list. The add button is hidden here and comes back through
	 * backMyPoint or addCallback.
	 */
	private void addPoint(){
		searchLayout.setVisibility(View.VISIBLE);
		titleTv.setText("添加网点");
		currentType = 1;
		pageNum = 1; pages = 0;
		mAdapter.dataList.clear();
		mAdapter.notifyDataSetChanged();
		this.rightBtn.setVisibility(View.GONE);
		getData();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// DIALOG_REQUEST_CODE comes from the mode menu. Its first entry shows own domains and its
		// second starts a fresh search of all domains.
		if(resultCode== Activity.RESULT_OK && requestCode==DIALOG_REQUEST_CODE){
			int resId = data.getExtras().getInt("clickViewId");
			switch(resId){
				case R.id.top_right_dialog_menu1_layout:{
					titleTv.setText("我的网点");
					currentType = 0;
					mAdapter.dataList.clear();
					mAdapter.notifyDataSetChanged();
					getData();
				}break;
				case R.id.top_right_dialog_menu2_layout:{
					titleTv.setText("所有网点");
					currentType = 1;
					pageNum = 1; pages = 0;
					mAdapter.dataList.clear();
					mAdapter.notifyDataSetChanged();
					getData();
				}break;
			}
		}else if(resultCode== Activity.RESULT_OK && requestCode==ADD_DEL_MY_POINT_CODE){
			String result = data.getExtras().getString("success");
			// Only a success extra of Y from NetPointActivity reloads the own list; any other
			// value, or none, leaves it as it is.
			if(result != null && result.equals("Y")){
				titleTv.setText("我的网点");
				currentType = 0;
				mAdapter.dataList.clear();
				mAdapter.notifyDataSetChanged();
				getData();
			}
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		// The same one-row header offset as in onItemClick.
		ArkVO arkVO = (ArkVO)this.mAdapter.getItem(position-1);//special logics: item is IList.addHeader
		// Only rows of the own list in my_point mode offer removal. The row is kept in
		// currentAddVo for dealWith1 and delCallback.
		if(type.equals("my_point") && currentType == 0){
			currentAddVo = arkVO;
			showMyDialog("系统提示", "是否要删除常用网点?", "确定", "取消");
		}
		return false;
	}
	
	/**
	 * 对话框确认：下载网点数据或删除常用网点
	 * @param dialogBuilder
	 */
	@Override
	protected void dealWith1(AlertDialog dialogBuilder) {
		super.dealWith1(dialogBuilder);
		// Two dialogs share this confirm handler, and they are told apart by message text. Only
		// the download prompt contains the download phrase; any other confirmed message is taken
		// as a delete request for currentAddVo.
		TextView msgView = (TextView)dialogBuilder.getWindow().findViewById(R.id.dialog_msg_tv);
		String msg = msgView.getText().toString();
		if(msg!=null && msg.indexOf("下载网点用户信息")>-1){
			UpdateDataService.actionStart(this);
			showLongToast("数据已在后台进行更新,您可进行其他操作");
		}else{
			Map<String,String> paramsMap = new HashMap<String,String>();
			paramsMap.put("user_id", Session.getSession().getCurrUserVO().getUserId());
			paramsMap.put("domain_id", currentAddVo.getId());
			new CommonTask(this,PreArkActivity.this,"delCallback","appCusOftenUseRegionFacadeService.removeOftenUseRegion",paramsMap).execute();
		}
	}
	
	@Override
	protected void dealWith3(AlertDialog dialogBuilder) {
		super.dealWith3(dialogBuilder);
		// Opens a new instance of this activity in my_point mode, where domains can be added.
		Intent myPointIntent = new Intent(this,PreArkActivity.class);
		myPointIntent.putExtra(SHOW_TYPE, "my_point");
		startActivity(myPointIntent);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}
	
	/**
	 * 删除常用网点的callback
	 * @param resp
	 */
	public void delCallback(Response resp){
		if(resp == null || !resp.getResultCode().equals("0")){
			return;
		}
		// Once the server confirms, this removes the domain's local TelUserDB rows in the
		// background, then drops it from the list and from the session map. That way a later
		// search offers it again.
		showLongToast("已删除");
		new BackgroudAsyncTask().execute();
		// currentAddVo is the same instance taken from dataList on long click, so remove finds
		// that row.
		mAdapter.dataList.remove(currentAddVo);
		mAdapter.notifyDataSetChanged();
		Session.getSession().getCurrUserVO().getMyPoint().remove(currentAddVo.getId());
	}
	
	@Override
	public void activity_back(View v) {
		// While searching in my_point mode, Back returns to the own-domain list instead of leaving
		// the activity.
		if(type.equals("my_point") && currentType == 1){//back to “我的网点”
			backMyPoint();
		}else{
			super.activity_back(v);
		}
		
	}
	
	private void backMyPoint(){
		titleTv.setText("我的网点");
		currentType = 0;
		mAdapter.dataList.clear();
		mAdapter.notifyDataSetChanged();
		rightBtn.setVisibility(View.VISIBLE);
		getData();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = true;
		if(keyCode==KeyEvent.KEYCODE_BACK){
			// Same rule for the hardware Back key. Keys other than Back return true without
			// reaching super.
			if(type.equals("my_point") && currentType == 1){//back to “我的网点”
				backMyPoint();
			}else{
				flag = super.onKeyDown(keyCode,event);
			}
		}
		return flag;
	}

	
	/**
	 * Binds ArkVO rows to list items. dataList is read directly by the activity, which clears it
	 * and calls notifyDataSetChanged itself.
	 */
	class MyAdapter extends BaseAdapter{
		private String inflater = Context.LAYOUT_INFLATER_SERVICE;
		private List<ArkVO> dataList = new ArrayList<ArkVO>();
		private LayoutInflater layoutinflater = (LayoutInflater)PreArkActivity.this.getSystemService(inflater);
		Typeface typeface = null;
		
		private MyAdapter(){
			// Loaded once per adapter and applied to the four slot-count views of each new row
			// view.
			typeface = Typeface.createFromAsset(PreArkActivity.this.getAssets(), "fonts/lcdNum.ttf");
		}
		
		public void setDataList(List<ArkVO> dataList) {
			// Keeps the caller's list itself rather than a copy, so later changes to dataList also
			// change that list.
			this.dataList = dataList;
			this.notifyDataSetChanged();
		}
		public void addDataList(List<ArkVO> dataList) {
			this.dataList.addAll(dataList);
			this.notifyDataSetChanged();
		}
		@Override
		public int getCount() {
			return this.dataList.size();
		}
		@Override
		public Object getItem(int position) {
			return this.dataList.get(position);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if(convertView == null){
				convertView = layoutinflater.inflate(R.layout.pre_ark_list_itme, null);
				viewHolder = new ViewHolder();
				viewHolder.nameTv = (TextView)convertView.findViewById(R.id.pre_ark_item_name);
				viewHolder.addressTv = (TextView)convertView.findViewById(R.id.pre_ark_item_address);
				viewHolder.teamTotalTv = (TextView)convertView.findViewById(R.id.pre_ark_item_num_total);
				viewHolder.bigNumTv = (TextView)convertView.findViewById(R.id.pre_ark_size_num_big);
				viewHolder.middleNumTv = (TextView)convertView.findViewById(R.id.pre_ark_size_num_middle);
				viewHolder.smallNumTv = (TextView)convertView.findViewById(R.id.pre_ark_size_num_small);
				viewHolder.sizeviewMax = (TextView)convertView.findViewById(R.id.pre_ark_size_num_max);
				viewHolder.addBtn = (Button)convertView.findViewById(R.id.pre_ark_item_button3);
				viewHolder.bigNumTv.setTypeface(typeface);
				viewHolder.middleNumTv.setTypeface(typeface);
				viewHolder.smallNumTv.setTypeface(typeface);
				viewHolder.sizeviewMax.setTypeface(typeface);
				viewHolder.linearLayout = (LinearLayout)convertView.findViewById(R.id.pre_ark_size_num_layout);
				convertView.setTag(viewHolder);
			}else{
				viewHolder = (ViewHolder)convertView.getTag();
			}
			// Read on every bind, so switching modes followed by notifyDataSetChanged shows or
			// hides the add button on recycled rows.
			if(currentType==1){
				viewHolder.addBtn.setVisibility(View.VISIBLE);
			}else{
				viewHolder.addBtn.setVisibility(View.GONE);
			}
			// A new listener is set on each bind, so a recycled row adds the domain now at its
			// position and not the one it showed before.
			viewHolder.addBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					add(dataList.get(position));
				}
			});
			//get data from dataList
			ArkVO arkVO = dataList.get(position);
			viewHolder.nameTv.setText("网点名称："+arkVO.getName());
			viewHolder.addressTv.setText("网点地址："+arkVO.getAddress());
			// Box and slot counts are shown only in pre mode, the only mode whose request returns
			// them.
			if(type.equals("pre")){//display coffers data
				viewHolder.teamTotalTv.setVisibility(View.VISIBLE);
				viewHolder.teamTotalTv.setText("快递柜组数："+arkVO.getTeamTotal());
				viewHolder.linearLayout.setVisibility(View.VISIBLE);
				viewHolder.bigNumTv.setText(String.valueOf(arkVO.getBig()));
				viewHolder.middleNumTv.setText(String.valueOf(arkVO.getMiddle()));
				viewHolder.smallNumTv.setText(String.valueOf(arkVO.getSmall()));
				viewHolder.sizeviewMax.setText(String.valueOf(arkVO.getMax()));
			}else{
				viewHolder.teamTotalTv.setVisibility(View.GONE);
				viewHolder.linearLayout.setVisibility(View.GONE);
			}
	        return convertView;
		}
	}
	/**
	 * Holds a row's child views in the row's tag, so recycled rows skip the findViewById lookups.
	 */
	static class ViewHolder{
		TextView nameTv;
		TextView addressTv;
		TextView teamTotalTv;
		TextView bigNumTv;
		TextView sizeviewB;
		TextView middleNumTv;
		TextView smallNumTv;
		TextView sizeviewM;
		TextView sizeviewS;
		TextView sizeviewMax;
		Button addBtn;
		LinearLayout linearLayout;
	}
	
	
	/**
	 * Deletes the domain's local TelUserDB rows off the main thread. It reads currentAddVo when it
	 * runs, not when it was created.
	 */
	private class BackgroudAsyncTask extends AsyncTask<Void, Void, Void>{
		@Override
		protected Void doInBackground(Void... params) {
			new TelUserDB(PreArkActivity.this).deleteByDomainId(currentAddVo.getId());
			return null;
		}
	}
}
