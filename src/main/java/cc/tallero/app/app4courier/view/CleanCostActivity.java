/*
 * Shows the amount owed for a delivery order, sets it against the user's account balance, and pays
 * it either from the balance or through Alipay or WeChat Pay. onCreate reads the intent extras and
 * the session balance, builds the views, then fills in the amounts; when opened with fromPayOrder
 * it also requests a fresh balance, naming queryBack as the handler. The pay button goes through
 * gopay to confirm the order on the server, and gopayBack then either closes the screen after a
 * balance payment or starts the chosen third-party payment built from payOrderNo and payNum. The
 * visibility of payLayout decides whether a click pays by balance or by a third party, while
 * payType records which third party is chosen.
 */
package cc.tallero.app.app4courier.view;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.tallero.app.app4courier.R;
import cc.tallero.app.app4courier.Session;
import cc.tallero.app.app4courier.alipay.AlipayUtil;
import cc.tallero.app.app4courier.asynctask.CommonTask;
import cc.tallero.app.app4courier.base.BaseActivity;
import cc.tallero.app.app4courier.db.biz.LongDeliveryDB;
import cc.tallero.app.app4courier.demo.DemoData;
import cc.tallero.app.app4courier.dialog.ShowLongListDialog;
import cc.tallero.app.app4courier.vo.LongDeliveryVO;
import cc.tallero.app.app4courier.vo.PayVO;
import cc.tallero.app.app4courier.wxpay.WXPayUtil;
import cc.tallero.app.client.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

// 结算费用页面
@SuppressLint("NewApi") 
public class CleanCostActivity extends BaseActivity implements
		View.OnClickListener {

	private Button goPayBtn, showListBtn;
	private TextView needPayTv, myLeftTv, onSaleTv, countTv, totalTv;
	private LinearLayout payLayout;
	/**
	 * Snapshot of the pending deliveries taken before the shared list is cleared, so the list
	 * dialog can still show them.
	 */
	private ArrayList<LongDeliveryVO> listTemp = null;
	/**
	 * Amount due, taken from the intent or a server response; it is compared with balanceAvailable
	 * to decide whether the balance can cover it.
	 */
	private double payNum = 0;
	/**
	 * Starts from the session user's coupon value in onCreate and is then replaced by the intent
	 * extra or a server response.
	 */
	private double balanceAvailable = 0;
	private CheckBox useLeftCheck;
	private RelativeLayout countLayout, totalLayout ;
	private String domainId;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cleancost);
		listTemp = new ArrayList<LongDeliveryVO>();
		domainId = getIntent().getStringExtra("domain_id");
		// parseDouble throws if the session coupon string is null or not numeric, so it must hold
		// a number here.
		balanceAvailable = Double.parseDouble(Session.getSession().getCurrUserVO().getCoupon());
		// Read before initComponent and initData, because both branch on this flag.
		fromPayOrder = getIntent().getBooleanExtra("fromPayOrder", false);
		initComponent();
		// Must follow initComponent, since initData writes into the text views and buttons found
		// there.
		initData();
		if(fromPayOrder){
			getBlance();
		}
	}
	
	/**
	 * Handles the balance query started by getBlance: on result code "0" it stores the new balance
	 * in the session and re-runs the same sufficiency check as initData, e.g. balance 20 against
	 * payNum 30 disables the balance checkbox and shows the third-party options.
	 */
	public void queryBack(Response response) {
		if (response != null) {
			if(response.getResultCode().equals("0")){
				balanceAvailable = response.getDouble("balance_available");
				Session.getSession().getCurrUserVO().setCoupon(String.valueOf(balanceAvailable));
				myLeftTv.setText("使用余额" + balanceAvailable + "元");
				// A zero amount never counts as short, so with payNum 0 the button reads 确定
				// whatever the balance.
				if (payNum > 0 && balanceAvailable < payNum) {
					showLongToast("您的余额不足请使用第三方工具支付。");
					useLeftCheck.setChecked(false);
					useLeftCheck.setEnabled(false);
					payLayout.setVisibility(View.VISIBLE);
					goPayBtn.setText("去支付");
				} else {
					goPayBtn.setText("确定");
				}
			}
		}
	}
	
	
	private void getBlance(){
		Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("user_id", Session.getSession().getCurrUserVO()
				.getUserId());
		// The string "queryBack" must match the public method above, so renaming that method means
		// changing this argument too.
		new CommonTask(this,
				this, "queryBack",
				"appCusFacadeService.qryAccountBalance", paramsMap).execute();
	}
	
	private boolean fromPayOrder;
	
	@SuppressLint("DefaultLocale")
	public void callback(Response response) {
		// On success this replaces the amount, order number and balance with server values; on any
		// other result only a message is shown.
		if (response != null && response.getResultCode().equals("0")) {
			LongDeliveryDB deliveryDB = new LongDeliveryDB(this);
			// The in-memory list is cleared only when the database delete reports success, which
			// keeps both stores in step.
			boolean flag = deliveryDB.removeAll();
			if (flag) {
				DemoData.getInstance().getLdList().clear();
			}
			payNum = response.getDouble("pay_sum");
			totalTv.setText("￥" + response.getDouble("pay_sum"));
			payOrderNo = response.getString("pay_order_no");
			needPayTv.setText("￥" + payNum);
			balanceAvailable = response.getDouble("balance_available");
			Session.getSession().getCurrUserVO().setCoupon(String.valueOf(balanceAvailable));
			myLeftTv.setText("使用余额" + balanceAvailable + "元");
			if (payNum > 0 && balanceAvailable < payNum) {
				showLongToast("您的余额不足请使用第三方工具支付。");
				useLeftCheck.setChecked(false);
				useLeftCheck.setEnabled(false);
				payLayout.setVisibility(View.VISIBLE);
				goPayBtn.setText("去支付");
			} else {
				goPayBtn.setText("确定");
			}
		}else{
			String msg = "系统繁忙,请稍候再试。";
			// A null response keeps the generic busy message, because there is no server message
			// to show.
			if(response != null){
				msg = response.getResultMsg();
			}
			showLongToast(msg);
		}
	}

	private void initData() {
		if(!fromPayOrder){
			List<LongDeliveryVO> list = DemoData.getInstance().getLdList();
			// addAll copies the element references, so clearing the shared list below leaves
			// listTemp filled.
			listTemp.addAll(list);
			countTv.setText(list.size() + "件");
			
			LongDeliveryDB deliveryDB = new LongDeliveryDB(this);
			// Clearing happens only for new entries; an existing pay order arrives with no local
			// list to drop.
			boolean flag = deliveryDB.removeAll();
			if (flag) {
				DemoData.getInstance().getLdList().clear();
			}
		}

		payNum = getIntent().getDoubleExtra("pay_sum", 0);
		totalTv.setText("￥" + payNum);
		payOrderNo = getIntent().getStringExtra("pay_order_no");
		needPayTv.setText("￥" + payNum);
		// Falls back to the session balance read in onCreate when the intent carries no
		// balance_available.
		balanceAvailable = getIntent().getDoubleExtra("balance_available", balanceAvailable);
		myLeftTv.setText("使用余额" + balanceAvailable + "元");
		// For example, payNum 30 with balance 20 unchecks and disables the balance box, reveals
		// payLayout and labels the button 去支付; payNum 30 with balance 50 leaves the layout as it
		// is and labels it 确定.
		if (payNum > 0 && balanceAvailable < payNum) {
			showLongToast("您的余额不足请使用第三方工具支付。");
			useLeftCheck.setChecked(false);
			useLeftCheck.setEnabled(false);
			payLayout.setVisibility(View.VISIBLE);
			goPayBtn.setText("去支付");
		} else {
			goPayBtn.setText("确定");
		}
	}

	/**
	 * Turns each delivery into a JSON object with the server's field names; if any put throws, the
	 * loop stops and the objects built so far are returned.
	 */
	private List<JSONObject> changeList(List<LongDeliveryVO> list) {
		List<JSONObject> resultList = new ArrayList<JSONObject>();
		try {
			for (LongDeliveryVO vo : list) {
				JSONObject json = new JSONObject();
				json.put("express_code", vo.getScanCode());
				json.put("take_user_name", vo.getCusName());
				json.put("take_user_phone", vo.getTelephone());
				json.put("mouth_spec", vo.getSize());
				json.put("elapsed_time", vo.getElapsedTime());
				json.put("domain_id", vo.getDomainId());
				json.put("freight_collect", vo.getFreightCollect());
				// An empty or null cost is sent as "0".
				json.put("cost", TextUtils.isEmpty(vo.getCost()) ? "0"
						: vo.getCost());
				resultList.add(json);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return resultList;
	}

	// 初始化页面组件
	private void initComponent() {
		countLayout = (RelativeLayout) findViewById(R.id.count_layout);
		totalLayout = (RelativeLayout) findViewById(R.id.cleancost_total_layout);
		View view = findViewById(R.id.cleancost_total_top_view);
		// An existing pay order has no item count, so the count row is hidden and the total row
		// takes the first-item background.
		if(fromPayOrder){
			countLayout.setVisibility(View.GONE);
			totalLayout.setBackgroundResource(R.drawable.my_single_item_first);
			view.setVisibility(View.VISIBLE);
		}else{
			countLayout.setVisibility(View.VISIBLE);
			view.setVisibility(View.GONE);
		}
		countTv = (TextView) findViewById(R.id.cleancost_count_value);
		totalTv = (TextView) findViewById(R.id.cleancost_total_value);
		onSaleTv = (TextView) findViewById(R.id.cleancost_on_sale_value);
		needPayTv = (TextView) findViewById(R.id.cleancost_need_pay_value);
		myLeftTv = (TextView) findViewById(R.id.cleancost_myleft);
		img1 = (ImageView) findViewById(R.id.cleancost_pay_zhifubao_img2);
		img2 = (ImageView) findViewById(R.id.cleancost_pay_weixin_img2);
		img3 = (ImageView) findViewById(R.id.cleancost_pay_yinlian_img2);
		showListBtn = (Button) findViewById(R.id.cleancost_showlist_btn);
		showListBtn.setOnClickListener(this);
		goPayBtn = (Button) findViewById(R.id.cleancost_gopay_btn);
		goPayBtn.setOnClickListener(this);
		payLayout = (LinearLayout) findViewById(R.id.cleancost_pay_layout);

		useLeftCheck = (CheckBox) findViewById(R.id.cleancost_use_left_check);
		// Ticking the box only hides payLayout when the balance covers payNum; unticking always
		// shows it, and that visibility is what onClick uses to choose balance or third-party
		// payment.
		useLeftCheck
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							// When the balance is short, payLayout stays visible, so a click still
							// goes to the third-party path.
							if (balanceAvailable < payNum) {
								showLongToast("您的余额不足请使用第三方工具支付。");
								goPayBtn.setText("去支付");
							} else {
								payLayout.setVisibility(View.GONE);
								goPayBtn.setText("确定");
							}
						} else {
							payLayout.setVisibility(View.VISIBLE);
							goPayBtn.setText("去支付");
						}
					}
				});
	}

	/**
	 * Server order number used both for the confirm request and for the third-party payment
	 * object.
	 */
	private String payOrderNo = null;
	/**
	 * When true and payType is not 0, gopay skips the server confirm and starts the third-party
	 * payment directly.
	 */
	private boolean isCall = false;

	/**
	 * Request code that onActivityResult matches to recognise the payment screen's result.
	 */
	private final int ALIPAY_REQUEST_CODE = 22;
	// 支付宝
	private int payType = 1;
	/**
	 * Selection marks for Alipay, WeChat and UnionPay; each payBy method marks exactly one of
	 * them.
	 */
	private ImageView img1, img2, img3;

	public void payByZhifubao(View v) {
		payType = 1;
		img1.setImageResource(R.drawable.checkbox_selected);
		img2.setImageResource(R.drawable.checkbox_unselected);
		img3.setImageResource(R.drawable.checkbox_unselected);
	}

	public void payByWeixin(View v) {
		payType = 2;
		img1.setImageResource(R.drawable.checkbox_unselected);
		img2.setImageResource(R.drawable.checkbox_selected);
		img3.setImageResource(R.drawable.checkbox_unselected);
	}

	/**
	 * UnionPay can be picked, but onClick only shows the same notice for payType 3 and sends no
	 * request.
	 */
	public void payByYinLai(View v) {
		payType = 3;
		img1.setImageResource(R.drawable.checkbox_unselected);
		img2.setImageResource(R.drawable.checkbox_unselected);
		img3.setImageResource(R.drawable.checkbox_selected);
		showLongToast("暂不支持银联支付");
	}

	// 快件录入成功
	public void gopayBack(Response response) {
		// Runs after the server confirms the order; payType 1 or 2 then launches that provider
		// with the order number and amount, while 0 means the balance already paid.
		if (response != null) {
			if (response.getResultCode().equals("0")) {
				if (payType == 1) {
					new AlipayUtil(this, createPayVo()).pay();
				} else if (payType == 2) {
					new WXPayUtil(this, createPayVo()).pay();
				} else if (payType == 0) {
					// Callers that opened this screen for an existing order get RESULT_OK with
					// success "Y" in the extras.
					if(fromPayOrder){
						showLongToast("订单支付成功");
						Intent resultIntent = new Intent();
						Bundle bundle = new Bundle();
						bundle.putString("success", "Y");
						resultIntent.putExtras(bundle);
						setResult(RESULT_OK, resultIntent);
						finish();
					}else{
						showLongToast("快件录入完成");
						finish();
					}
				}
			}
		}
	}

	// 创建支付对象
	private PayVO createPayVo() {
		// The price is payNum as text, e.g. 30.0 becomes "30.0".
		PayVO payVO = new PayVO();
		payVO.setBody("快件录入支付费用");
		payVO.setSubject("快件录入");
		payVO.setOrderNo(payOrderNo);
		payVO.setPrice(String.valueOf(payNum));
		return payVO;
	}

	@Override
	public void payResult(boolean success) {
		// A failed payment leaves the screen open, so the user can retry or pick another method.
		if (success)
			finish();
	}

	// 去支付 payMode 余额或者第三方支付，payThird 第三方支付时的支付方式 包括 ALIPAY（支付宝） ，WEIPAY（微信）
	private void gopay(String payMode, String payThird) {
		// Otherwise every payment first goes to confirmCusPayOrder, with gopayBack handling the
		// reply.
		if (isCall && payType != 0) {
			if (payType == 1) {
				new AlipayUtil(this, createPayVo()).pay();
			} else if (payType == 2) {
				new WXPayUtil(this, createPayVo()).pay();
			}
		} else {
			Map<String, String> paramsMap = new HashMap<String, String>();
			paramsMap.put("user_id", Session.getSession().getCurrUserVO()
					.getUserId());
			paramsMap.put("pay_order_no", payOrderNo);
			paramsMap.put("pay_mode", payMode);
			paramsMap.put("pay_third_platoform", payThird);
			paramsMap.put("pay_sum", String.valueOf(payNum));
			// Points are never used, so the point sum is always sent as "0".
			paramsMap.put("pay_point_sum", "0");
			new CommonTask(this, this,
					"gopayBack", "appPaymentFacadeService.confirmCusPayOrder",
					paramsMap).execute();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cleancost_showlist_btn:
			Intent intent = new Intent(this, ShowLongListDialog.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("dataList", listTemp);
			intent.putExtras(bundle);
			startActivity(intent);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;

		case R.id.cleancost_gopay_btn:
			// A hidden payLayout means the balance covers the amount, so payType is reset to 0,
			// which gopayBack treats as a completed balance payment.
			if(payLayout.getVisibility() == View.GONE){
				payType = 0;
				gopay("BALANCE", "");
			} else if (payType == 1) {
				gopay("THIRD", "ALIPAY");
			} else if (payType == 2) {
				gopay("THIRD", "WEIPAY");
			} else if (payType == 3) {
				showLongToast("暂不支持银联支付");
			}
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the result for ALIPAY_REQUEST_CODE is handled; success shows a dialog whose confirm
		// path closes the screen through dealWith2.
		if (resultCode == RESULT_OK) {
			String result = null;
			if (requestCode == ALIPAY_REQUEST_CODE) {
				Bundle bundle = data.getExtras(); // 从data中取出传回的返回码
				result = bundle.getString("success");
				if (result != null && result.equals("Y")) {
					showMyDialog("温馨提示", "支付成功", "确定", null);
				}
			}
		}
	}

	@Override
	protected void dealWith2(AlertDialog dialogBuilder) {
		// After the base handling, the screen closes, so dismissing the success dialog leaves the
		// payment page.
		super.dealWith2(dialogBuilder);
		finish();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// WXPayUtil.paySuccess is static state shared with the WeChat flow: "Y" closes this
		// screen, "N" shows a failure message.
		if(WXPayUtil.paySuccess != null){
			if(WXPayUtil.paySuccess.equals("Y")){
				WXPayUtil.paySuccess = null;
				finish();
			}else if(WXPayUtil.paySuccess.equals("N")){
				showLongToast("支付失败,请稍候再试");
			}
			// Cleared in every case, so a result is acted on only once even if the screen resumes
			// again.
			WXPayUtil.paySuccess = null;
		}
	}
}
