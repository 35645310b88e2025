/*
 * Shows one locker's name and its free compartment counts per size, lets the courier enter how
 * many of each size to pre-occupy, and submits that request. It also adds the locker to, or
 * removes it from, the user's common points. onCreate wires the views through initCompone and then
 * initData, which asks the server for free counts; getLeftNum stores them in the four *Left
 * fields. The text watchers and mypre_submit both check entries against those fields. Until that
 * response arrives every *Left is 0, so any positive entry triggers a warning or is rejected.
 */
package cc.tallero.app.app4courier.view;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cc.tallero.app.app4courier.R;
import cc.tallero.app.app4courier.Session;
import cc.tallero.app.app4courier.asynctask.CommonTask;
import cc.tallero.app.app4courier.base.BaseActivity;
import cc.tallero.app.app4courier.util.GlobalInfo;
import cc.tallero.app.app4courier.vo.ArkVO;
import cc.tallero.app.client.Response;

import java.util.HashMap;
import java.util.Map;

@SuppressLint("SimpleDateFormat")
public class PreArkFormActivity extends BaseActivity implements
		View.OnClickListener {

	private TextView nameTv;

	private EditText maxEt;
	private EditText bigEt;
	private EditText middleEt;
	private EditText smallEt;

	private TextView maxStatusTv;
	private TextView bigStatusTv;
	private TextView middleStatusTv;
	private TextView smallStatusTv;

	private ImageView maxStatusImg;
	private ImageView bigStatusImg;
	private ImageView middleStatusImg;
	private ImageView smallStatusImg;

	private Button addMyPointBtn;
	/**
	 * Read from the "arkVO" intent extra in initCompone; its id serves as domain_id and
	 * netpoint_id in every request here.
	 */
	private ArkVO arkVO;
	
	/**
	 * Remaining compartments per size, filled by getLeftNum; 0 until the query succeeds.
	 */
	private int maxLeft = 0;
	private int bigLeft = 0;
	private int middleLeft = 0;
	private int smallLeft = 0;
	
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_prearkform);
		initCompone();
		initData();

	}
	
	private void initCompone(){
		arkVO = (ArkVO)getIntent().getSerializableExtra("arkVO");
		nameTv = (TextView) findViewById(R.id.preark_form_name_value);
		
		maxEt = (EditText)findViewById(R.id.preark_form_max_value);
		maxEt.addTextChangedListener(new TextWatcher(){
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Empty text is skipped, so clearing a field gives no toast. Because checkNum
				// reads the *Left field when the edit happens, it compares against the latest
				// fetched count.
				if(s.toString().length()>0){
					checkNum(s.toString(),maxLeft);
				}
			}
		});
		
		bigEt = (EditText)findViewById(R.id.preark_form_big_value);
		bigEt.addTextChangedListener(new TextWatcher(){
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}

			@Override
			public void afterTextChanged(Editable s) {
				if(s.toString().length()>0){
					checkNum(s.toString(),bigLeft);
				}
			}
		});
		
		middleEt = (EditText)findViewById(R.id.preark_form_middle_value);
		middleEt.addTextChangedListener(new TextWatcher(){
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}

			@Override
			public void afterTextChanged(Editable s) {
				if(s.toString().length()>0){
					checkNum(s.toString(),middleLeft);
				}
			}
		});
		
		smallEt = (EditText)findViewById(R.id.preark_form_small_value);
		smallEt.addTextChangedListener(new TextWatcher(){
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}

			@Override
			public void afterTextChanged(Editable s) {
				if(s.toString().length()>0){
					checkNum(s.toString(),smallLeft);
				}
			}
		});
		
		maxStatusTv = (TextView) findViewById(R.id.preark_form_max_status);
		bigStatusTv = (TextView) findViewById(R.id.preark_form_big_status);
		middleStatusTv = (TextView) findViewById(R.id.preark_form_middle_status);
		smallStatusTv = (TextView) findViewById(R.id.preark_form_small_status);

		maxStatusImg = (ImageView) findViewById(R.id.preark_form_max_status_img);
		bigStatusImg = (ImageView) findViewById(R.id.preark_form_big_status_img);
		middleStatusImg = (ImageView) findViewById(R.id.preark_form_middle_status_img);
		smallStatusImg = (ImageView) findViewById(R.id.preark_form_small_status_img);
		addMyPointBtn = (Button) findViewById(R.id.pre_ark_form_add_my_point_btn);
		addMyPointBtn.setOnClickListener(this);
		// If the user's stored point map already holds this locker id, the button starts with the
		// delete label, and onClick then takes the delete branch.
		if (Session.getSession().getCurrUserVO().getMyPoint() != null&&Session.getSession().getCurrUserVO().getMyPoint().containsKey(arkVO.getId())) {
			addMyPointBtn.setText("删除常用网点");
		}
	}
	
	/**
	 * Only warns and never changes the text. Example: left 3, typing "5" shows the toast.
	 * Non-numeric text is caught and only printed.
	 */
	private void checkNum(String etValue,int left){
		try{
			int value = Integer.parseInt(etValue);
			if(value>left){
				showShortToast("剩余格口数不足。");
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	private void initData() {
		nameTv.setText(arkVO.getName());
		Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("domain_id", arkVO.getId());
		// The string "getLeftNum" matches the handler method below, which receives the response.
		new CommonTask(this, this, "getLeftNum", "appCourierBizFacadeService.queryFreeMouthByDomain", paramsMap).execute();
	}

	/**
	 * Fills the free counts only when the result code is "0"; otherwise the fields keep their
	 * previous values.
	 */
	public void getLeftNum(cc.tallero.app.client.Response response) {
		if (response != null && response.getResultCode().equals("0")) {
			bigLeft = response.getInt("remain_large_mouth_num");
			middleLeft = response.getInt("remain_middle_mouth_num");
			smallLeft = response.getInt("remain_small_mouth_num");
			// The extra-large count alone is read inside a try, so if reading it throws, maxLeft
			// keeps its old value while the other three are still shown.
			try{
				maxLeft =response.getInt("remain_xlarge_mouth_num");
			}catch(Exception e){
				e.printStackTrace();
			}
			maxStatusTv.setText("格口剩余："+maxLeft);
			bigStatusTv.setText("格口剩余："+bigLeft);
			middleStatusTv.setText("格口剩余："+middleLeft);
			smallStatusTv.setText("格口剩余："+smallLeft);
			// The right padding grows by 2 px per free compartment, e.g. 15 left gives 30 px.
			maxStatusImg.setPadding(0, 0, (maxLeft) * 2, 0);
			bigStatusImg.setPadding(0, 0, (bigLeft) * 2, 0);
			middleStatusImg.setPadding(0, 0, (middleLeft) * 2, 0);
			smallStatusImg.setPadding(0, 0, (smallLeft) * 2, 0);
		}
	}
	
	/**
	 * Picks a status drawable by range: below 10 gives status4, 10 to 19 gives status3, 20 to 49
	 * gives status2, 50 and up gives status1. Example: 25 gives status2.
	 */
	private int getStatusImgId(int leftNum){
		if(leftNum<10){
			return R.drawable.status4;
		}else if(leftNum>=10&&leftNum<20){
			return R.drawable.status3;
		}else if(leftNum>=20&&leftNum<50){
			return R.drawable.status2;
		}else{
			return R.drawable.status1;
		}
	}

	@SuppressWarnings("unused")
	public void callback(Response response) {
		if(response != null && response.getResultCode().equals("0")){
			showLongToast("预占成功");
			finish();
		}else{
			showLongToast(response==null?"系统繁忙,请稍候再试":response.getResultMsg());
		}
	}
	
	
	
	@Override
	protected void dealWith2(AlertDialog dialogBuilder) {
		super.dealWith1(dialogBuilder);
		finish();
	}

	public void mypre_submit(View view) {
		String maxNum = maxEt.getText().toString();
		String bigNum = bigEt.getText().toString();
		String middleNum = middleEt.getText().toString();
		String smallNum = smallEt.getText().toString();
		
		// Empty fields count as 0, so the courier can fill only the sizes they need.
		if(maxNum==null||maxNum.equals("")){
			maxNum = "0";
		}
		if(bigNum==null||bigNum.equals("")){
			bigNum = "0";
		}
		if(middleNum==null||middleNum.equals("")){
			middleNum = "0";
		}
		if(smallNum==null||smallNum.equals("")){
			smallNum = "0";
		}
		
		String msg = null;
		// Any parse failure lands in the catch and shows the numbers-only message.
		try{
			int maxNumInt = Integer.parseInt(maxNum);
			int bigNumInt = Integer.parseInt(bigNum);
			int middleNumInt = Integer.parseInt(middleNum);
			int smallNumInt = Integer.parseInt(smallNum);
			int total = maxNumInt+bigNumInt+middleNumInt+smallNumInt; 
			
			
			// If every count is 0, the user is prompted to enter a quantity. Otherwise the sizes
			// are checked in order from extra-large down to small, and the first one over its free
			// count sets the message. Example: big "3" with bigLeft 2 gives the large-shortage
			// message, and no request is sent.
			if(total==0){
				msg = "亲,请输入你要预占格口数量。";
			}else{
				if(maxNumInt>maxLeft){
					msg = "亲,特大格口数量不足,请修改预占数量。";
				}else if(bigNumInt>bigLeft){
					msg = "亲,大格口数量不足,请修改预占数量。";
				}else if(middleNumInt>middleLeft){
					msg = "亲,中格口数量不足,请修改预占数量。";
				}else if(smallNumInt>smallLeft){
					msg = "亲,小格口数量不足,请修改预占数量。";
				}
				if(msg==null){
					Map<String, String> paramsMap = new HashMap<String, String>();
					paramsMap.put("user_id", Session.getSession().getCurrUserVO().getUserId());
					paramsMap.put("netpoint_id", arkVO.getId());
					// The raw entered strings are sent, not the parsed ints. Field order is maxEt
					// extra-large, bigEt large, middleEt middle, smallEt small.
					paramsMap.put("large_mouth_num", bigNum);
					paramsMap.put("middle_mouth_num", middleNum);
					paramsMap.put("small_mouth_num", smallNum);
					paramsMap.put("xlarge_mouth_num", maxNum);
					new CommonTask(this, this , "callback", "appCourierBizFacadeService.preOccupyMouth", paramsMap).execute();
				}
			}
		}catch(Exception e){
			msg = "亲,数量只能是数字";
		}
		// A null msg means the request was sent; the result then arrives in callback.
		if(msg!=null){
			showLongToast(msg);
		}
	}

	public void addMyPointBack(cc.tallero.app.client.Response response) {
		// Only the label changes here; the session's point map is left as it is.
		if (response != null && response.getResultCode().equals("0")) {
			showLongToast("已添加至我的常用网点");
			addMyPointBtn.setText("删除常用网点");
		} else {
			showLongToast("系统繁忙,请稍候再试。");
		}
	}
	
	public void delMyPointBack(cc.tallero.app.client.Response response){
		if (response != null && response.getResultCode().equals("0")) {
			showLongToast("已删除");
			addMyPointBtn.setText(GlobalInfo.getString("preark_form_add_common"));
			// Removing the id from the session map keeps a reopened form from showing the delete
			// label.
			Session.getSession().getCurrUserVO().getMyPoint().remove(arkVO.getId());
		} else {
			showLongToast("系统繁忙,请稍候再试。");
		}
	}

	private void addOrDelMyPoint(boolean isAdd) {
		Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("user_id", Session.getSession().getCurrUserVO().getUserId());
		paramsMap.put("domain_id", arkVO.getId());
		if (isAdd) {
			new CommonTask(this, this, "addMyPointBack",
					"appCusOftenUseRegionFacadeService.addOftenUseRegion", paramsMap).execute();
		}else {
			new CommonTask(this, this, "delMyPointBack",
					"appCusOftenUseRegionFacadeService.removeOftenUseRegion", paramsMap).execute();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.pre_ark_form_add_my_point_btn:
			if (addMyPointBtn.getText().toString().equals("删除常用网点")) {
				addOrDelMyPoint(false);
			} else {
				addOrDelMyPoint(true);
			}
			break;
		default:
			break;
		}
	}
}
