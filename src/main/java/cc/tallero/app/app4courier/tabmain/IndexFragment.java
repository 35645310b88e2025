/*
 * Drives the courier home screen: a header with balance, points and ranking, a banner carousel,
 * and a twelve-entry menu grid whose badges show pending counts. onCreateView binds the views,
 * starts or stops the push service from a preference, and sends the banner, company and ranking
 * requests; onResume sends the count and balance requests on every resume. Each CommonTask request
 * names, as a string, the public method here that receives its Response. These callbacks write
 * into the session user object, the header labels and the adapter's dataList by fixed index. The
 * ranking callback re-posts itself on mHandler every five minutes until the view is destroyed, and
 * posts a notification when a ranking moves.
 */
package cc.tallero.app.app4courier.tabmain;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cc.tallero.app.app4courier.BaseFragment;
import cc.tallero.app.app4courier.R;
import cc.tallero.app.app4courier.Session;
import cc.tallero.app.app4courier.asynctask.CommonTask;
import cc.tallero.app.app4courier.db.biz.IndexImageDB;
import cc.tallero.app.app4courier.db.biz.MsgDB;
import cc.tallero.app.app4courier.message.PushService;
import cc.tallero.app.app4courier.util.GlobalInfo;
import cc.tallero.app.app4courier.util.ImageUtil;
import cc.tallero.app.app4courier.util.ToolUtil;
import cc.tallero.app.app4courier.view.CouponActivity;
import cc.tallero.app.app4courier.view.ExceptionActivity;
import cc.tallero.app.app4courier.view.MakeupActivity;
import cc.tallero.app.app4courier.view.MsgListActivity;
import cc.tallero.app.app4courier.view.MyDeliverExpressActivity;
import cc.tallero.app.app4courier.view.MyInfoActivity;
import cc.tallero.app.app4courier.view.MyLongDeliveryActivity;
import cc.tallero.app.app4courier.view.PreArkActivity;
import cc.tallero.app.app4courier.view.RankingActivity;
import cc.tallero.app.app4courier.view.RechargeActivity;
import cc.tallero.app.app4courier.view.SendDoorActivity;
import cc.tallero.app.app4courier.view.SendSelfActivity;
import cc.tallero.app.app4courier.view.ToBegetActivity;
import cc.tallero.app.app4courier.view.VipAccountActivity;
import cc.tallero.app.client.Response;

import com.allthelucky.common.view.AutoPlayManager;
import com.allthelucky.common.view.ImageIndicatorView;
import com.google.zxing.CaptureActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class IndexFragment extends BaseFragment implements AdapterView.OnItemClickListener, View.OnClickListener {
    /**
     * Request code for the scanner started in onClick; onActivityResult acts only on results that
     * carry this code.
     */
    public static final int GET_CODE = 188;
    // 控件初始化
    private LinearLayout balanceLayout;
    private LinearLayout favoriteLayout;
    private LinearLayout rankingLayout;
    private TextView couponTv;
    private TextView favoriteTv;
    private TextView rankingTv;
    private ImageIndicatorView autoImageIndicatorView;
    /**
     * The count callbacks reach its dataList directly and write slots 4 to 8, so those indexes
     * must match the order in MenuListAdapter.initData.
     */
    MenuListAdapter menuListAdapter;
    private TextView indexQueryEt;
    private ImageView indexScanImg;
    private ImageView msgImg;
    private GridView gridView;
    /**
     * Banner drawables collected from two sources: bitmaps a load returns immediately, and bitmaps
     * delivered later through imageCallback.
     */
    private List<Drawable> imgList = null;
	
    /**
     * Number of banner images the last server response listed. imageCallback starts the carousel once
     * imgList reaches exactly this size.
     */
    private int imgCount = 0;
	
    /**
     * Set in onCreateView before getRanking runs, and getRanking's callback is the only path to
     * showNotification, which uses it.
     */
    private NotificationManager mNotifMan; 
    
    /**
     * Carries the five-minute ranking poll; a Handler built with no arguments is bound to the
     * looper of the thread that constructs the fragment, so getRanking runs on that thread.
     */
    private Handler mHandler = new Handler();

    /**
     * Sends the count and balance requests on every resume, so changes made in other screens show
     * on return; it relies on the views bound in onCreateView.
     */
    @Override
    public void onResume() {
        super.onResume();
        Session.isRunning = true;
        //每次get我的快件数量
        getCount2Menu();
        
    }

    @Override
    public void onDestroyView() {
        // Ends the ranking poll with the view it updates.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }

    /**
     * The order matters: initComponet must bind the views before addListeners uses them, and
     * imgList must exist before getImgList, whose reply and late image callbacks add to it.
     */
    @Override
    protected void onCreateView(Bundle savedInstanceState) {
        super.onCreateView(savedInstanceState);
        setContentView(R.layout.fragment_index);
        initComponet();

        // 消息服务启动
        String msgPushType = GlobalInfo.getStringSharedPre(
                "msg_push_open", "O");
        // Only the stored value "N" stops the push service; a missing preference defaults to "O"
        // and, like any other value, starts it.
        if (msgPushType != null && msgPushType.equals("N")) {
            PushService.actionStop(getApplicationContext());
        } else {
            PushService.actionStart(getApplicationContext());
        }
        
        mNotifMan = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE); 
        //首页图片初始化
        imgList = new ArrayList<Drawable>();
        addListeners();
        getImgList();
        getMyComp();
        // Starts the ranking poll; from here on getRankingBack schedules each next query.
        getRanking();
    }
    /**
     * Asks which express company the current user belongs to; queryBelongCom receives the reply.
     */
    private void getMyComp(){
    	Map<String,String> paramsMap = new HashMap<String,String>();
    	paramsMap.put("user_id", Session.getSession().getCurrUserVO().getUserId());
    	CommonTask commTask = new CommonTask(getActivity(), this,
                "queryBelongCom", "appExpressCompanyFacadeService.qryCusBelongExpressCompany", paramsMap, false);
        commTask.execute();
    }
    /**
     * The nested tests reduce to one case: the dialog appears only when records is empty. With one
     * record the outer test fails, and with two or more the inner length<=1 test fails, so nothing
     * is shown; a null response or a failure reading records shows nothing either.
     */
    public void queryBelongCom(Response response){
    	if(response != null){
    		try {
				JSONArray json = response.getJSONArray("records");
				if(json != null && (json.length() > 1 || json.length()==0)){
					if(json.length()<=1){
						if(json.length() ==0){
							showMyDialog("系统提示", "您还没有设置所属快递公司,请到个人信息中更改。", "确定", null);
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
    	}
    }
    /**
     * Result code "0" means success. imgCount is set before initView so that images arriving later
     * through imageCallback are compared against the new total.
     */
    public  void getHomeImgBack(Response response){
        if(response != null && response.getResultCode().equals("0")){
        	JSONArray jsonAry = response.getJSONArray("images");
        	imgCount = jsonAry.length();
        	 this.initView(jsonAry);
        }
    }
    /**
     * Builds banner drawables from the records, using IndexImageDB as a cache keyed by img_id.
     * Records with a picurl load by URL; those without one are decoded from cached base64 data, or
     * downloaded, stored and decoded if uncached. Example: the cache holds A and B, and the
     * response lists B and C without picurl: B comes from the cache, C is downloaded and inserted,
     * and A is deleted.
     */
    public void getAppBannerBack(Response response) {
        if(response != null && response.getResultCode().equals("0")){
        	JSONArray jsonAry = response.getJSONArray("records");
        	imgCount = jsonAry.length();
        	try{
    			IndexImageDB imageDB = new IndexImageDB(getActivity());
    			List<Map<String, String>> list = imageDB.getImgList();
    			// Indexes the cached rows by img_id, so each record needs only one lookup.
    			Map<String, Map<String, String>> checkMap = new HashMap<String, Map<String, String>>();
    			if (list != null) {
    				for (Map<String, String> mapTemp : list) {
    					String imgId = mapTemp.get("imgId");
    					checkMap.put(imgId, mapTemp);
    				}
    			}
    			// Collects the img_ids of records served from the cache or by download; only these
    			// survive the cleanup below, so a cached row for a record that now carries a
    			// picurl is deleted too.
    			Map<String, String> newMap = new HashMap<String, String>();
    			// 加载图片
    			for (int i = 0; i < jsonAry.length(); i++) {
    				JSONObject jsonObject = jsonAry.getJSONObject(i);
    				// These values are discarded, but org.json's getString throws when a key is
    				// absent, which jumps to the catch and skips the remaining records, the
    				// cleanup and initImgs.
    				jsonObject.getString("record_id");
    				jsonObject.getString("title");
    				jsonObject.getString("digest");
    				String picurl = jsonObject.getString("picurl");
    				String img_id = jsonObject.getString("img_id");
    				jsonObject.getString("url");
    				if (!(picurl == null || picurl.equals(""))) {
    					Bitmap bitmap = ImageUtil.loadThumbnailImage(getActivity(), picurl, imageCallback, false);
    					if (bitmap != null) {
    						Drawable drawable = new BitmapDrawable(bitmap);
    						imgList.add(drawable);
    					}
    				} else {
    					newMap.put(img_id, img_id);
    					// 判断本地是否有这个图片信息,有直接读取即可
    					if (checkMap.containsKey(img_id)) {
    						Map<String, String> map = checkMap.get(img_id);
    						String imgInfo = map.get("imgInfo");
    						Bitmap photo = ToolUtil.base64ToBitmap(imgInfo);
    						Drawable drawable = new BitmapDrawable(photo);
    						imgList.add(drawable);
    					} else {
    						// 不存在去下载
    						Map<String, Object> objectMap = new HashMap<String, Object>();
    						objectMap.put("img_id", img_id);
    						// callAndReturn hands back the Response directly, so the loop waits
    						// for each download before moving to the next record.
    						Response imgResponse = CommonTask.callAndReturn(getActivity(), "appBaseFacaeService.dowanloadImg", objectMap, null);
    						String  imgData = imgResponse.getString("img_data");
    						// The base64 data is stored with its record before decoding, so the
    						// next banner load reads it from the cache instead of downloading
    						// again.
    						imageDB.insertByImgVo(jsonObject, imgData);
    						Bitmap photo = ToolUtil.base64ToBitmap(imgData);
    						Drawable drawable = new BitmapDrawable(photo);
    						imgList.add(drawable);
    					}

    				}
    			}
    			//处理无用的信息
    			for (String key : checkMap.keySet()) {
    				// A cached row is kept only if its img_id appeared among this response's
    				// non-picurl records.
    				if(!newMap.containsKey(key)){
    					imageDB.delete(key);
    				}
    			}
    			// Starts the carousel only when at least one drawable is ready. Bitmaps loaded
    			// asynchronously start it later through imageCallback.
    			if (imgList.size() > 0) {
    				initImgs();
    			}
        	}catch(Exception e){
        		e.printStackTrace();
        	}
			
        }
    }
    
    /**
     * Requests the banner records; getAppBannerBack receives the reply.
     */
    private void getImgList2(){
        Map<String,String> paramsMap = new HashMap<String,String>();
        CommonTask commTask = new CommonTask(getActivity(), this,
                "getAppBannerBack","appBaseFacaeService.getAppBanner", paramsMap);
        commTask.execute();
    }
    
    /**
     * Requests the home page image list; getHomeImgBack receives it and sets imgCount before any
     * image loads.
     */
    private void getImgList(){
    	 Map<String,String> paramsMap = new HashMap<String,String>();
    	 CommonTask commTask = new CommonTask(getActivity(), this,
                 "getHomeImgBack", "appBaseFacaeService.getHomePageImages", paramsMap);
         commTask.execute();
    }

    private void refreshData(){
    }
	
	/**
	 * Handles the combined reply of three services. The top-level totals sets the badge on slot 8,
	 * and the two objects nested under their service names give the balance and the points. Each
	 * part has its own try block, so a failure in one leaves the others applied.
	 */
	public void getCount2MenuBack(Response response){
		// 这里要回写3个东西，盈时宝余额、积分余额、快件数量等
		if(response != null && response.getResultCode().equals("0")){
			try{
			   int totals = response.getInt("totals");
			   //转换内容到menu
			   if(totals == 0){
				   if(menuListAdapter.dataList.get(8).containsKey("itemNum")){
					   menuListAdapter.dataList.get(8).remove("itemNum");
				   }
			   }else{
				   // Badge rule: 0 removes itemNum so getView hides the badge; 1 to 10 looks up
				   // the drawable named num_ plus the count, e.g. 3 gives num_3; above 10, e.g.
				   // 11, uses num_10_puls.
				   if(totals > 10){
					   menuListAdapter.dataList.get(8).put("itemNum", R.drawable.num_10_puls);
				   }else{
					   menuListAdapter.dataList.get(8).put("itemNum",GlobalInfo.getResourceId("num_"+totals,"drawable"));
				   }
			   }
			}catch(Exception e){
				e.printStackTrace();
			}
			try{
				JSONObject json = response.getJSONObject("appCusFacadeService.qryAccountBalance");
				double balance = json.getDouble("balance_available");
				// The balance is stored as the string form of the double, e.g. 12.5 becomes "12.5"
				// and shows as ￥12.5; onItemClick parses this string again to test for a negative
				// balance.
				Session.getSession().getCurrUserVO().setCoupon(String.valueOf(balance));
				couponTv.setText("￥"+Session.getSession().getCurrUserVO().getCoupon());
			}catch(Exception e){
				e.printStackTrace();
			}
			try{
				JSONObject json = response.getJSONObject("appCusFacadeService.qryAccountPoint");
				int point = json.getInt("point_available");
				// Kept in the session so initComponet shows the latest points when the view is
				// rebuilt.
				Session.getSession().getCurrUserVO().setCurrentPoint(point);
				favoriteTv.setText(String.valueOf(point));
			}catch(Exception e){
				e.printStackTrace();
			}
			// A single refresh after all three parts pushes the badge change on slot 8 to the
			// grid.
			menuListAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Sets the message dot from the MsgDB count and shows the session's ranking, then sends five
	 * requests. Four share one counting service and differ only by query_type, and each callback
	 * writes one menu slot: grab to 4, door_take to 5, self_sent to 6, take_to_finish to 7. The
	 * combined request fills slot 8 and the header.
	 */
	private void getCount2Menu(){
		MsgDB msgDB = new MsgDB(getActivity());
		int i = msgDB.getCount();
		// Any stored message count above zero shows the unread dot; showNotification sets the same
		// dot when it stores a ranking message.
		if(i>0){
			msgImg.setBackgroundResource(R.drawable.home_main_mess_noread);
		}else{
			msgImg.setBackgroundResource(R.drawable.home_main_mess_readed);
		}
		
		rankingTv.setText(String.valueOf(Session.getSession().getCurrUserVO().getCurrentIlockerRanking()));

		Map<String,String> paramsMap = new HashMap<String,String>();
    	paramsMap.put("user_id", Session.getSession().getCurrUserVO().getUserId());
		// The service string joins three service names with commas; getCount2MenuBack reads the
		// second and third results under those same names, so the two places must stay in step.
		CommonTask commTask = new CommonTask(getActivity(), this,
                "getCount2MenuBack", "appCourierBizFacadeService.countDeliverExptionFastgood,appCusFacadeService.qryAccountBalance,appCusFacadeService.qryAccountPoint", paramsMap,false);
		commTask.execute();
		
		Map<String,String> paramsMap1 = new HashMap<String,String>();
		paramsMap1.put("user_id", Session.getSession().getCurrUserVO().getUserId());
		paramsMap1.put("query_type", "grab");
		CommonTask commTask1 = new CommonTask(getActivity(), this,
                "grabCountBack", "appCourierSendBizFacadeService.countDeliverExptionFastgood", paramsMap1,false);
		commTask1.execute();
		
		Map<String,String> paramsMap2 = new HashMap<String,String>();
		paramsMap2.put("user_id", Session.getSession().getCurrUserVO().getUserId());
		paramsMap2.put("query_type", "door_take");
		CommonTask commTask2 = new CommonTask(getActivity(), this,
                "doorTakeCountBack", "appCourierSendBizFacadeService.countDeliverExptionFastgood", paramsMap2,false);
		commTask2.execute();
		
		Map<String,String> paramsMap3 = new HashMap<String,String>();
		paramsMap3.put("user_id", Session.getSession().getCurrUserVO().getUserId());
		paramsMap3.put("query_type", "self_sent");
		CommonTask commTask3 = new CommonTask(getActivity(), this,
                "selfSentCountBack", "appCourierSendBizFacadeService.countDeliverExptionFastgood", paramsMap3,false);
		commTask3.execute();
		
		Map<String,String> paramsMap4 = new HashMap<String,String>();
		paramsMap4.put("user_id", Session.getSession().getCurrUserVO().getUserId());
		paramsMap4.put("query_type", "take_to_finish");
		CommonTask commTask4 = new CommonTask(getActivity(), this,
                "take2finishCountBack", "appCourierSendBizFacadeService.countDeliverExptionFastgood", paramsMap4,false);
		commTask4.execute();
		
	}
	/**
	 * Applies the badge rule to slot 7, the pickup-makeup entry; notifyDataSetChanged runs even
	 * for a failed reply, which redraws the grid unchanged.
	 */
	public void take2finishCountBack(Response response){
		try{
			if(response != null && response.getResultCode().equals("0")){
				int count = response.getInt("totals");
				if(count == 0){
					if(menuListAdapter.dataList.get(7).containsKey("itemNum")){
						menuListAdapter.dataList.get(7).remove("itemNum");
					}
				}else{
					if(count > 10){
						menuListAdapter.dataList.get(7).put("itemNum", R.drawable.num_10_puls);
					}else{
						menuListAdapter.dataList.get(7).put("itemNum",GlobalInfo.getResourceId("num_"+count,"drawable"));
				   }
				}
			}
			menuListAdapter.notifyDataSetChanged();
		}catch(Exception e){
			e.printStackTrace();
		}
		
	}
	/**
	 * Applies the badge rule to slot 4, the entry onItemClick opens as ToBegetActivity.
	 */
	public void grabCountBack(Response response){
		try{
			if(response != null && response.getResultCode().equals("0")){
				int count = response.getInt("totals");
				if(count == 0){
					if(menuListAdapter.dataList.get(4).containsKey("itemNum")){
						menuListAdapter.dataList.get(4).remove("itemNum");
					}
				}else{
					if(count > 10){
						menuListAdapter.dataList.get(4).put("itemNum", R.drawable.num_10_puls);
					}else{
						menuListAdapter.dataList.get(4).put("itemNum",GlobalInfo.getResourceId("num_"+count,"drawable"));
				   }
				}
			}
			menuListAdapter.notifyDataSetChanged();
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	/**
	 * Applies the badge rule to slot 5, the entry onItemClick opens as SendDoorActivity.
	 */
	public void doorTakeCountBack(Response response){
		try{
			if(response != null && response.getResultCode().equals("0")){
				int count = response.getInt("totals");
				if(count == 0){
					if(menuListAdapter.dataList.get(5).containsKey("itemNum")){
						menuListAdapter.dataList.get(5).remove("itemNum");
					}
				}else{
					if(count > 10){
						menuListAdapter.dataList.get(5).put("itemNum", R.drawable.num_10_puls);
					}else{
						menuListAdapter.dataList.get(5).put("itemNum",GlobalInfo.getResourceId("num_"+count,"drawable"));
				   }
				}
			}
			menuListAdapter.notifyDataSetChanged();
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	/**
	 * Applies the badge rule to slot 6, the entry onItemClick opens as SendSelfActivity.
	 */
	public void selfSentCountBack(Response response){
		try{
			if(response != null && response.getResultCode().equals("0")){
				int count = response.getInt("totals");
				if(count == 0){
					if(menuListAdapter.dataList.get(6).containsKey("itemNum")){
						menuListAdapter.dataList.get(6).remove("itemNum");
					}
				}else{
					if(count > 10){
						menuListAdapter.dataList.get(6).put("itemNum", R.drawable.num_10_puls);
					}else{
						menuListAdapter.dataList.get(6).put("itemNum",GlobalInfo.getResourceId("num_"+count,"drawable"));
				   }
				}
			}
			menuListAdapter.notifyDataSetChanged();
		}catch(Exception e){
			e.printStackTrace();
		}
	}

    /**
     * Binds the header, banner and grid views, creates the adapter, and seeds the header labels
     * from the session so they show values before any reply arrives. The ranking label starts from
     * getCurrentRanking; getCount2Menu and getRankingBack later overwrite it with
     * getCurrentIlockerRanking.
     */
    private void initComponet() {
        balanceLayout = (LinearLayout) findViewById(R.id.balance);
        favoriteLayout = (LinearLayout) findViewById(R.id.favorite_container);
        rankingLayout = (LinearLayout) findViewById(R.id.ranking_container);
        autoImageIndicatorView = (ImageIndicatorView) findViewById(R.id.indicate_view);
        couponTv = (TextView) findViewById(R.id.coupon_count);
        favoriteTv = (TextView) findViewById(R.id.favorite_count);
        rankingTv = (TextView) findViewById(R.id.ranking_value_tv);
        gridView = (GridView) findViewById(R.id.gridview);
        
        // Every initData entry passes 0, so the grid starts with no badges until the count replies
        // arrive.
        menuListAdapter = new MenuListAdapter();
        gridView.setAdapter(menuListAdapter);
        
        couponTv.setText("￥"+Session.getSession().getCurrUserVO().getCoupon());
        favoriteTv.setText(String.valueOf(Session.getSession().getCurrUserVO().getCurrentPoint()));
        rankingTv.setText(""+Session.getSession().getCurrUserVO().getCurrentRanking());
        
        indexQueryEt = (TextView) findViewById(R.id.filter_edit);
        indexQueryEt.setOnClickListener(this);
        indexScanImg = (ImageView) findViewById(R.id.index_scan_img);
        indexScanImg.setOnClickListener(this);
        msgImg = (ImageView) findViewById(R.id.index_top_left_img);
        msgImg.setOnClickListener(this);
        
    }

    /**
     * Routes taps on the balance, points and ranking blocks to onClick and grid taps to
     * onItemClick; both banner position listeners have empty bodies.
     */
    private void addListeners() {
        balanceLayout.setOnClickListener(this);
        favoriteLayout.setOnClickListener(this);
        rankingLayout.setOnClickListener(this);
        
        autoImageIndicatorView
                .setOnItemChangeListener(new ImageIndicatorView.OnItemChangeListener() {

                    @Override
                    public void onPosition(int position, int totalCount) {
                    	
                    }
                });

        autoImageIndicatorView
                .setOnItemChangeListener(new ImageIndicatorView.OnItemChangeListener() {

                    @Override
                    public void onPosition(int position, int totalCount) {
                    }
                });

        gridView.setOnItemClickListener(this);
    }

    /**
     * Takes banner bitmaps first from each entry's picurl, then from each entry's image_url,
     * adding immediate results to imgList. The loops sit in separate try blocks, so a missing key
     * in the first still lets the second run, and initImgs runs only after the second loop if
     * imgList is not empty.
     */
    private void initView2(JSONArray jsonAry){
    	       //图片
    	       int i=0;
    	try {
			for(i=0;i<jsonAry.length();i++){
				JSONObject jsonObject = jsonAry.getJSONObject(i);
				jsonObject.getString("record_id");
				jsonObject.getString("title");
				jsonObject.getString("digest");
				String picurl = jsonObject.getString("picurl");
				jsonObject.getString("img_id");
				jsonObject.getString("url");
				if(picurl != null && !picurl.equals("")){
					Bitmap bitmap =ImageUtil.loadThumbnailImage(getActivity(), picurl, imageCallback, false);
					if(bitmap!=null){
						Drawable drawable = new BitmapDrawable(bitmap);
						imgList.add(drawable);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
    	
            
 		try{
 			i=0;
 			for(i=0;i<jsonAry.length();i++){
 				JSONObject jsonobj = jsonAry.getJSONObject(i);
 				String url= jsonobj.getString("image_url");
				Bitmap bitmap =ImageUtil.loadThumbnailImage(getActivity(), url, imageCallback, false);
				if(bitmap!=null){
					Drawable drawable = new BitmapDrawable(bitmap);
					imgList.add(drawable);
				}
 			}
 			if (imgList.size() > 0)
 			initImgs();
 		}catch(Exception e){
 			e.printStackTrace();
 		}
    }
    /**
     * Reads "image_url" from each entry. Bitmaps returned immediately are added here; the rest
     * arrive through imageCallback. A malformed entry stops the loop, and the carousel is then started
     * with whatever was collected.
     */
    private void initView(JSONArray jsonAry){
 		try{
 			int i=0;
 			for(i=0;i<jsonAry.length();i++){
 				JSONObject jsonobj = jsonAry.getJSONObject(i);
 				String url= jsonobj.getString("image_url");
				Bitmap bitmap =ImageUtil.loadThumbnailImage(getActivity(), url, imageCallback, false);
				if(bitmap!=null){
					Drawable drawable = new BitmapDrawable(bitmap);
					imgList.add(drawable);
				}
 			}
 			if (imgList.size() > 0)
 			initImgs();
 		}catch(Exception e){
 			e.printStackTrace();
 		}
    }
   
    
    /**
     * Rebuilds the indicator from the whole of imgList on every call, so a later call made after
     * delayed images arrive shows all of them. Autoplay loops only with two or more images; both
     * interval arguments are imgList.size() * 1000, so three images give 3000 and 3000.
     */
    private void initImgs(){
		autoImageIndicatorView.setupLayoutByDrawableList(imgList);
		autoImageIndicatorView.show();
		AutoPlayManager autoBrocastManager = new AutoPlayManager(
		        autoImageIndicatorView);
		autoBrocastManager.setBroadcastEnable(true);
		if (imgList.size() > 1){
		autoBrocastManager.setBroadcastTimeIntevel(imgList.size() * 1000, imgList.size()
		        * 1000);
		autoBrocastManager.loop();
		}
	}
    
    /**
     * Holds one grid cell's icon, label and badge views; setTag stores it on the cell, so a
     * recycled cell skips findViewById.
     */
    private static class ViewHolder {
        public ImageView imageView;
        public TextView textView;
        public ImageView numView;
    }
   
    /**
     * Positions follow the order in MenuListAdapter.initData. A negative stored balance blocks
     * every entry except position 11, recharge, and shows the arrears dialog, while a null balance
     * skips the check. Positions 0 to 10 open their own screens, and any other position, which
     * with twelve entries is only 11, opens RechargeActivity.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
    	//balance字段
    	if(Session.getSession().getCurrUserVO().getCoupon()!=null){
    		if(Double.parseDouble(Session.getSession().getCurrUserVO().getCoupon())<0){
	    		if(position !=11){
	    			showMyDialog("系统提示", "您的当前账号已欠费，请先充值。", "确定",null);
			        return ;
	    		}
    		}
    	}
    	
    	if(position==4){
    		Intent it = new Intent(getApplicationContext(),
                    ToBegetActivity.class);
    		it.putExtra("type", 1);
            startActivity(it);
            getActivity().overridePendingTransition(R.anim.push_left_in,
                    R.anim.push_left_out);
    	}else if(position==3){
    		//格口查询
    		Intent it = new Intent(getApplicationContext(),
                    PreArkActivity.class);
    		// PreArkActivity opens for positions 0, 1, 3 and 9, and the extra tells the modes
    		// apart: none at 0, showType long at 1, type query here at 3, showType help at 9.
    		it.putExtra("type", "query");
            startActivity(it);
            getActivity().overridePendingTransition(R.anim.push_left_in,
                    R.anim.push_left_out);
    	}else if(position==2){
    		//开箱投递
            Intent it = new Intent(getApplicationContext(),
                    MyLongDeliveryActivity.class);
            startActivity(it);
            getActivity().overridePendingTransition(R.anim.push_left_in,
                    R.anim.push_left_out);
    	}else if(position==1){
    		//快件录入
    		Intent it = new Intent(getApplicationContext(),
    				PreArkActivity.class);
    		it.putExtra("showType", "long");
            startActivity(it);
            getActivity().overridePendingTransition(R.anim.push_left_in,
                    R.anim.push_left_out);
    	}else if(position==0){
    		//格口预占
            Intent it = new Intent(getApplicationContext(),
            		PreArkActivity.class);
            startActivity(it);
            getActivity().overridePendingTransition(R.anim.push_left_in,
                    R.anim.push_left_out);
    	}
    	else if(position==6){
    		Intent it = new Intent(getApplicationContext(),
                    SendSelfActivity.class);
    		it.putExtra("type",2);
            startActivity(it);
            getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    	}else  if(position==5){
    		Intent it = new Intent(getApplicationContext(),
                    SendDoorActivity.class);
    		it.putExtra("type",2);
            startActivity(it);
            getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    	}else if(position==7){//揽件补录
    		Intent it = new Intent(getApplicationContext(),
                    MakeupActivity.class);
            startActivity(it);
            getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    	}
    	else if(position==8){
    		//异常监控
            Intent it = new Intent(getApplicationContext(),
                    ExceptionActivity.class);
            startActivity(it);
            getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    	}
    	else if(position ==9){
    		Intent it = new Intent(getApplicationContext(),PreArkActivity.class);
    		it.putExtra("showType","help");
    		startActivity(it);
    		getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    	}else if(position ==10){
    		Intent it = new Intent(getApplicationContext(),MyDeliverExpressActivity.class);
    		it.putExtra("activity_type","collection");
    		startActivity(it);
    		getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    	}
    	else{
    		//充值
    		Intent it = new Intent(getApplicationContext(),
                    RechargeActivity.class);
            startActivity(it);
            getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    	}
        
    }

    /**
     * The search field opens MyDeliverExpressActivity with isFromIndex, and the scan icon starts
     * CaptureActivity, whose result returns through onActivityResult and reaches the same screen.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.filter_edit:
        	Intent it = new Intent(getApplicationContext(),
                    MyDeliverExpressActivity.class);
        	it.putExtra("isFromIndex",true);
            startActivity(it);
            getActivity().overridePendingTransition(R.anim.popup_about_show, R.anim.popup_about_hide);	
        	break;
        case R.id.index_top_left_img:
        	startActivity(new Intent(getActivity(), MsgListActivity.class));
			getActivity().overridePendingTransition(R.anim.push_left_in,
					R.anim.push_left_out);
        	break;
        case R.id.index_scan_img:
        	Intent sacnIntent = new Intent(getActivity(), CaptureActivity.class);
			sacnIntent.putExtra("title", "请扫描快递单号");
			startActivityForResult(sacnIntent, GET_CODE);
        	break;
        case R.id.balance:
            startActivity(new Intent(getApplicationContext(), CouponActivity.class));
            getActivity().overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
        	break;
        case R.id.favorite_container:
            startActivity(new Intent(getApplicationContext(), VipAccountActivity.class));
            getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        	break;
        case R.id.ranking_container:
        	startActivity(new Intent(getApplicationContext(), RankingActivity.class));
            getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        default:
            break;
        }
    }

    /**
     * Serves the twelve menu entries as maps with itemImage, itemText and an optional itemNum, the
     * last two holding drawable ids. The count callbacks edit these maps in place by index and
     * then call notifyDataSetChanged, and getView shows the badge only when itemNum is present.
     */
    private class MenuListAdapter extends BaseAdapter{

        private List<Map<String, Object>> dataList = null;
        private LayoutInflater mInflater;
        
        private void initData(){
            dataList = new ArrayList<Map<String,Object>>();
            dataList.add(createMenu("格口预占", R.drawable.menu_yz_new,0));
            dataList.add(createMenu("快件录入", R.drawable.menu_kjll,0));
            dataList.add(createMenu("开箱投递", R.drawable.menu_kxtd_new,0));
            dataList.add(createMenu("格口查询", R.drawable.menu_query,0));
            dataList.add(createMenu("抢件",R.drawable.menu_dsj_new,0));
            dataList.add(createMenu("上门收件", R.drawable.meun_lsj_new,0));
            dataList.add(createMenu("自助寄件", R.drawable.menu_sj_new,0));
            dataList.add(createMenu("揽件补录", R.drawable.onebit_20,0));
            dataList.add(createMenu("异常件监控", R.drawable.menu_yc_new,0));
            dataList.add(createMenu("帮我取件", R.drawable.menu_new,0));
            dataList.add(createMenu("统计中心", R.drawable.menu_tj,0));
            dataList.add(createMenu("充值", R.drawable.menu_cz_new,0));
        }
        
        /**
         * Uses the same badge rule as the count callbacks; every call in initData passes 0, so
         * this branch adds no badge at start.
         */
        private Map<String, Object> createMenu(String text, int imgId, int numInt){
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("itemImage", imgId);
            map.put("itemText", text);
            if (numInt > 0) {
               if (numInt > 10) {
            	   map.put("itemNum", R.drawable.num_10_puls);
               } else {
            	   map.put("itemNum",GlobalInfo.getResourceId
                           ("num_" + numInt, "drawable"));
                }
            }
            return map;
        }
        
        public MenuListAdapter(){
            initData();
            mInflater=LayoutInflater.from(getApplicationContext());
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
            ViewHolder viewHolder;
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.guide_entry_page_layout, null);
                viewHolder.imageView = (ImageView) convertView.findViewById(R.id.image_guide);
                viewHolder.textView = (TextView) convertView.findViewById(R.id.guide_entry);
                viewHolder.numView = (ImageView) convertView.findViewById(R.id.image_guide_num);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            Map<String, Object> map = dataList.get(position);
            Object itemImageObj = map.get("itemImage");
            // itemImage is stored as an Integer; String.valueOf followed by parseInt turns it back
            // into the resource id.
            viewHolder.imageView.setImageResource(Integer.parseInt(String.valueOf(itemImageObj)));
            String itemText= String.valueOf(map.get("itemText"));
            viewHolder.textView.setText(itemText);
            // Visibility is set in both branches because a recycled cell keeps the badge state of
            // the entry it last showed.
            if(map.containsKey("itemNum")){
            	 viewHolder.numView.setVisibility(View.VISIBLE);
            	 Object numImageObj = map.get("itemNum");
                 viewHolder.numView.setImageResource(Integer.parseInt(String.valueOf(numImageObj)));
            }else{
            	viewHolder.numView.setVisibility(View.GONE);
            }
            return convertView;
        }
    }
    
    /**
     * Receives bitmaps that loadThumbnailImage delivers later. Each one is added to imgList, and
     * the carousel is rebuilt only when the list size equals imgCount. Example: imgCount 3, one
     * image returned at once and two later: initView starts the carousel with one, the first late
     * image brings the size to 2 and does nothing, and the second brings it to 3 and runs initImgs
     * with all three.
     */
    ImageUtil.ImageCallback imageCallback = new ImageUtil.ImageCallback() {
        @Override
        public void loadImage(Bitmap bitmap,String imagePath) {
    		Drawable drawable = new BitmapDrawable(bitmap);
			imgList.add(drawable);
            if(imgList.size()>0&&imgList.size()==imgCount){
            	initImgs();
            }
        }
    };
    /**
     * Acts only on a successful result for GET_CODE. An empty result string shows a toast asking
     * for a rescan; otherwise the code goes to MyDeliverExpressActivity as scanCode, along with
     * isFromIndex.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    	// 考查扫描结果
		if (resultCode == Activity.RESULT_OK && requestCode == GET_CODE) {
			String result = data.getExtras().getString("result");
			if (TextUtils.isEmpty(result)) {
				Toast.makeText(getActivity(), "二维码扫描出错啦,请重新扫描",
						Toast.LENGTH_LONG).show();
			} else {
				Intent it = new Intent(getApplicationContext(),MyDeliverExpressActivity.class);
        		it.putExtra("isFromIndex",true);
        		//扫描信息
        		it.putExtra("scanCode",result);
        		startActivity(it);
			}
		}
    }
    
	/**
	 * Schedules one ranking query 300000 ms (five minutes) ahead. Each response schedules the
	 * next, which keeps the poll running until the view is destroyed; onCreateView starts it again.
	 */
	private void startHandler() {
	   // 5分钟后再次查询排名
	   mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				getRanking();
			}

		}, 300000L);
	}
	
	/**
	 * Requests the delivery-count and average-time rankings in one call; getRankingBack reads the
	 * first from the top-level my_ranking and the second from the object nested under its service
	 * name.
	 */
	private void getRanking(){
		//排名推送
    	//ranking_type
    	Map<String,String> paramsMap = new HashMap<String,String>();
    	paramsMap.put("user_id", Session.getSession().getCurrUserVO().getUserId());
    	paramsMap.put("ranking_type", "slb");
    	CommonTask commTask = new CommonTask(getActivity(), this,
                "getRankingBack", "appCourierBizFacadeService.queryMyDeliveryRanking,appCourierBizFacadeService.queryMyAvgTimeRanking", paramsMap,false);
        commTask.execute();
        
	}
	public void getRankingBack(Response response){
		// A response that arrives after the view was destroyed neither reschedules nor shows.
		if(getContentView() == null){
			return;
		}
		try{
			// The next poll is scheduled before the reply is checked, so a failed reply still
			// keeps the poll going; a stored false under ranking_open ends it after this reply.
			boolean rankingFlag = GlobalInfo.getBooleanSharedPre("ranking_open",true);
			if(rankingFlag){
				startHandler();
			}
			if(response != null && response.getResultCode().equals("0")){
				//获取我的排名结果
				int my_ranking = -1;
				// -1 marks a ranking that was never stored; the comparisons below need both values
				// above 0, so the first reply only stores its rankings and never notifies.
				int my_time_ranking = -1;
				if(GlobalInfo.getSharedPreferences().contains("my_ranking")){
					my_ranking = GlobalInfo.getIntSharedPre("my_ranking",-1);
				}
				if(GlobalInfo.getSharedPreferences().contains("my_time_ranking")){
					my_time_ranking = GlobalInfo.getIntSharedPre("my_time_ranking",-1);
				}
				int randing = response.getInt("my_ranking");
				GlobalInfo.setIntSharedPre("my_ranking", randing);
			    Session.getSession().getCurrUserVO().setCurrentIlockerRanking(randing);
			    rankingTv.setText(String.valueOf(Session.getSession().getCurrUserVO().getCurrentIlockerRanking()));
			    
				StringBuffer msg = new StringBuffer();
			    // A smaller number is a better place: a stored 12 and a new 9 give a rise of 3, a
			    // stored 9 and a new 12 a fall of 3, and equal values add nothing.
			    if(my_ranking > 0 && randing > 0){
					if(my_ranking > randing){//上升
						msg.append("您的投件量排名上升了" + (my_ranking-randing)  + "位,当前排名:" + randing + ";");
					}else if(my_ranking < randing){//下降
						msg.append("您的投件量排名下降了" + (randing - my_ranking) + "位,当前排名:" + randing + ";");
					}
				}
			    //获取时效排名结果
				JSONObject json = response.getJSONObject("appCourierBizFacadeService.queryMyAvgTimeRanking");
				// If reading this nested object fails, the catch skips the notification, even when
				// a delivery-ranking message was already built above.
				if(json.has("my_ranking")){
					int timeRanding = json.getInt("my_ranking");
					GlobalInfo.setIntSharedPre("my_time_ranking", timeRanding);
					if(my_time_ranking > 0 && timeRanding > 0){
						if(my_time_ranking > timeRanding){//上升
							msg.append("您的投件时长排名上升了"+ (my_time_ranking-timeRanding)  +"位,当前排名:" + timeRanding);     
					    }else if(my_time_ranking < timeRanding){//下降
					    	msg.append("您的投件时长排名下降了"+((timeRanding - my_time_ranking)+"位,当前排名:"+timeRanding));      
					    }
					}
				}
				// A single notification carries both changes, with the delivery message first and
				// the time message second.
				if(msg.length()>0){
					showNotification(msg.toString());
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Posts the text on channel msg with an intent that opens RankingActivity, stores it in MsgDB
	 * as an unread ranking message stamped yyyy-MM-dd HH:mm:ss, and lights the unread dot. The
	 * legacy fields set first carry over through Notification.Builder.recoverBuilder, which then
	 * adds the channel, icon, title, text and intent.
	 */
	private void showNotification(String text){
		Notification n = new Notification(); 
        n.tickerText = text; 
        n.flags |= Notification.FLAG_SHOW_LIGHTS; 
        n.flags |= Notification.FLAG_AUTO_CANCEL; 
        n.defaults = Notification.DEFAULT_SOUND; 
        n.icon = R.drawable.ic_launcher;  
        n.when = System.currentTimeMillis(); 

        //跳转到排名页面
        PendingIntent pi = PendingIntent.getActivity(getActivity(), 0,new Intent(getActivity(), RankingActivity.class), 0);
        String appName = GlobalInfo.getString("app_name");
        // Creating a channel whose id already exists does not add a second one, so running this
        // for every notification is allowed.
        mNotifMan.createNotificationChannel(new NotificationChannel("msg", appName, NotificationManager.IMPORTANCE_DEFAULT));
        n = Notification.Builder.recoverBuilder(getActivity(), n).setChannelId("msg").setSmallIcon(n.icon).setContentTitle(appName).setContentText(text).setContentIntent(pi).build();
        MsgDB msgDB = new MsgDB(getActivity());
        SimpleDateFormat   m = new   SimpleDateFormat( "yyyy-MM-dd HH:mm:ss"); 
        String timeInfo =  m.format(new Date());
        msgDB.insertSQL(timeInfo, text,"排名变化消息提醒", "noread", null);
        //红点存在
        msgImg.setBackgroundResource(R.drawable.home_main_mess_noread);
        // The fixed id 0 makes each ranking notice replace the previous one instead of stacking.
        mNotifMan.notify(0,n); 
	}
	/**
	 * Extends the base dialog handling: a message that contains the arrears phrase shown by
	 * onItemClick gets nothing more, and any other message opens MyInfoActivity.
	 */
	@Override
	protected void dealWith1(AlertDialog dialogBuilder) {
		super.dealWith1(dialogBuilder);
		TextView tv = (TextView)dialogBuilder.getWindow().findViewById(R.id.dialog_msg_tv);
		String str = tv.getText().toString();
		if(str.indexOf("账号已欠费")>-1){
			
		}else{
	    	Intent it = new Intent(getApplicationContext(), MyInfoActivity.class);
			startActivity(it);
			getActivity().overridePendingTransition(
					R.anim.push_left_in, R.anim.push_left_out);
		}
	}
}
