/*
 * Lets a courier top up their account through Alipay or WeChat Pay. onCreate queries the recharge
 * offers; callback shows the first offer and caches the whole list in the session under
 * "ReChargeInfo", which selectCom later uses to open SelectListActivity. The screen switches
 * between an amount layout and a payment-method layout via changePage. Submit runs callRecharge,
 * which parses the amount into valueD and requests an order; callRechargeBack uses the returned
 * pay_order_no and valueD to start payment. Completion arrives through payResult or, for WeChat,
 * through the static WXPayUtil.paySuccess flag checked in onResume.
 */
package cc.tallero.app.app4courier.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.tallero.app.app4courier.R;
import cc.tallero.app.app4courier.Session;
import cc.tallero.app.app4courier.alipay.AlipayUtil;
import cc.tallero.app.app4courier.asynctask.CommonTask;
import cc.tallero.app.app4courier.base.BaseActivity;
import cc.tallero.app.app4courier.vo.PayVO;
import cc.tallero.app.app4courier.wxpay.WXPayUtil;
import cc.tallero.app.client.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RechargeActivity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * Request code for SelectListActivity, matched in onActivityResult.
	 */
	private static final int GET_CODE = 44;

	private TextView rechargeVal;
	private TextView rechargeRemark;
	private EditText editText;
	private Button nextBtn;
	private Button previousBtn;
	private Button submitBtn;
	private RelativeLayout relativeLayout;
	private LinearLayout layout1;
	private LinearLayout layout2;
	
	private ImageView img1;
	private ImageView img2;
	private ImageView img3;
	private String payType = "ALIPAY";		// ALIPAY:支付宝;WEIPAY:微信;UNIONPAY:银联
	/**
	 * Set by callRecharge before the order request and read later by createPayVo in
	 * callRechargeBack, so the price sent to the payment SDK is the amount parsed at submit time.
	 */
	private double valueD = 0d;

	@Override
	protected void onResume() {
		super.onResume();
		
		// "Y" closes the screen and "N" shows a failure toast; any non-null value is cleared so
		// the result is handled once.
		if(WXPayUtil.paySuccess != null){
			if(WXPayUtil.paySuccess.equals("Y")){
				WXPayUtil.paySuccess = null;
				finish();
			}else if(WXPayUtil.paySuccess.equals("N")){
				showLongToast("支付失败,请稍候再试");
			}
			WXPayUtil.paySuccess = null;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recharge);
		initComponent();
		getData();
	}

	private void getData() {

		Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("user_id", Session.getSession().getCurrUserVO()
				.getUserId());

		CommonTask commonTask = new CommonTask(this, this,
				"callback", "appCusFacadeService.queryReChargeInfo", paramsMap);
		commonTask.execute();

	}

	/**
	 * 更新界面资源
	 * 
	 * @param response
	 */
	public void callback(Response response) {
		// A failed or null response leaves the default texts and caches nothing, which makes
		// selectCom do nothing.
		if (response != null && response.getResultCode().equals("0")) {
			JSONArray jsonArray = response.getJSONArray("records");
			JSONObject jsonObject = null;
			List<JSONObject> list = new ArrayList<JSONObject>();
			try {
				for (int i = 0; i < jsonArray.length(); i++) {
					jsonObject = jsonArray.getJSONObject(i);
					list.add(jsonObject);
				}

				if (list.size() > 0) {
					String value = String.valueOf(list.get(0).getInt(
							"recharge_val"));
					// Example: recharge_val 100, present_val 10, present_point 50 show "100元", a
					// remark with 10 and 50 in #FF4500, and prefill the amount field with "100".
					String remark = "赠送(金额:<font color='#FF4500'>"
							+ list.get(0).getInt("present_val")
							+ "</font>元,积分:<font color='#FF4500'>"
							+ list.get(0).getInt("present_point") + "</font>)";
					updateTv(value, remark);
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Cached even when empty or when parsing stopped partway, so after a successful
			// response selectCom always finds the key.
			Session.getSession().getDataMap()
					.put("ReChargeInfo", list);
		}
	}

	private void initComponent() {
		
		img1 = (ImageView)findViewById(R.id.recharge_pay_zhifubao_img2);
		img2 = (ImageView)findViewById(R.id.recharge_pay_weixin_img2);
		img3 = (ImageView)findViewById(R.id.recharge_pay_yinlian_img2);
		
		rechargeVal = (TextView) findViewById(R.id.recharge_val);
		rechargeRemark = (TextView) findViewById(R.id.recharge_remark);
		editText = (EditText) findViewById(R.id.recharge_val_et);

		nextBtn = (Button) findViewById(R.id.next_btn);
		nextBtn.setOnClickListener(this);

		previousBtn = (Button) findViewById(R.id.previous_btn);
		previousBtn.setOnClickListener(this);

		submitBtn = (Button) findViewById(R.id.submit_btn);
		submitBtn.setOnClickListener(this);

		layout1 = (LinearLayout) findViewById(R.id.recharge_layout);
		layout2 = (LinearLayout) findViewById(R.id.recharge_type_layout);

		relativeLayout = (RelativeLayout) findViewById(R.id.recharge_info_layout);
		relativeLayout.setOnClickListener(this);
	}

	/**
	 * The remark is rendered as HTML; the value both labels the offer and prefills the editable
	 * amount.
	 */
	private void updateTv(String value, String remark) {
		rechargeVal.setText(value + "元");
		rechargeRemark.setText(Html.fromHtml(remark));
		editText.setText(value);
	}

	public void payByZhifubao(View view){
		img1.setImageResource(R.drawable.checkbox_selected);
		img2.setImageResource(R.drawable.checkbox_unselected);
		img3.setImageResource(R.drawable.checkbox_unselected);
		payType = "ALIPAY";
	}
	
	public void payByWeixin(View view){
		img1.setImageResource(R.drawable.checkbox_unselected);
		img2.setImageResource(R.drawable.checkbox_selected);
		img3.setImageResource(R.drawable.checkbox_unselected);
		payType = "WEIPAY";
	}
	
	/**
	 * UNIONPAY can be ticked, but callRecharge refuses it before sending anything.
	 */
	public void payByYinLai(View view){
		img1.setImageResource(R.drawable.checkbox_unselected);
		img2.setImageResource(R.drawable.checkbox_unselected);
		img3.setImageResource(R.drawable.checkbox_selected);
		payType = "UNIONPAY";
		showLongToast("暂不支持银联支付");
	}
	
	/**
	 * 0 shows the payment-method layout and hides the keyboard; any other value returns to the
	 * amount layout.
	 */
	private void changePage(int num) {

		if (num == 0) {
			layout1.setVisibility(View.GONE);
			layout2.setVisibility(View.VISIBLE);
			hideSystemKeyBoard(editText);
		} else {
			layout2.setVisibility(View.GONE);
			layout1.setVisibility(View.VISIBLE);

		}
	}

	/**
	 * 隐藏系统键盘
	 */
	public void hideSystemKeyBoard(View v) {
		InputMethodManager imm = (InputMethodManager) this
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.recharge_info_layout:
			selectCom();
			break;

		case R.id.next_btn:
			// Only emptiness is checked here; the numeric check happens in callRecharge.
			if (TextUtils.isEmpty(editText.getText().toString())) {
				showLongToast("请填写充值金额");
			} else {
				changePage(0);
			}
			break;

		case R.id.previous_btn:
			changePage(1);
			break;

		case R.id.submit_btn:
			callRecharge();
			break;
		}
	}
	
	/**
	 * Only ALIPAY and WEIPAY start a payment; a failed response ends silently.
	 */
	public void callRechargeBack(Response response){
		if (response != null && response.getResultCode().equals("0")) {
			
			String pay_order_no = response.getString("pay_order_no");
			
			if (payType.equals("ALIPAY")) {//支付宝
				new AlipayUtil(this, createPayVo(pay_order_no)).pay();
			} else if (payType.equals("WEIPAY")) {//微信
				new WXPayUtil(this, createPayVo(pay_order_no)).pay();
			}
		
		}
	}
	
	@Override
	public void payResult(boolean result) {
		if(result){
			finish();
		}
	}
	
	private PayVO createPayVo(String pay_order_no){
		PayVO payVO =  new PayVO();
		payVO.setBody("快递帮客户端充值");
		payVO.setSubject("充值");
		payVO.setOrderNo(pay_order_no);
		// Price comes from valueD, e.g. input "50" parses to 50.0 and is sent as "50.0".
		payVO.setPrice(String.valueOf(valueD));
		return payVO;
	}
	
	private void callRecharge() {

		// Checked before parsing the amount, so an unsupported method never reaches the server.
		if (!payType.equals("ALIPAY") && !payType.equals("WEIPAY")) {
			showLongToast("暂时只支持支付宝支付");
			return;
		}

		Map<String, Object> paramsMap = new HashMap<String, Object>();
        paramsMap.put("user_id", Session.getSession().getCurrUserVO()
                .getUserId());
        try {
            // Unparsable input shows a toast and sends no request; valueD keeps its previous
            // value.
            valueD = Double.parseDouble(editText.getText().toString()
                    .toString());
        } catch (NumberFormatException e) {
            showLongToast("金额只能是数字");
            return;
        }
        paramsMap.put("recharge_value", valueD);
		paramsMap.put("pay_third_platoform", payType);

        // The name "callRechargeBack" is passed as a string and must match that public method.
        CommonTask commonTask = new CommonTask(this, this,
                "callRechargeBack", "appCusFacadeService.recharge", paramsMap, (String) null);
        commonTask.execute();

	}

	/**
	 * 选择充值优惠
	 */
	private void selectCom() {

		// Nothing happens until the offers response has been cached; with zero or one offer only a
		// toast is shown.
		if (Session.getSession().getDataMap()
				.containsKey("ReChargeInfo")) {
			@SuppressWarnings("unchecked")
			List<JSONObject> list = (List<JSONObject>) Session.getSession().getDataMap().get("ReChargeInfo");
			if (list.size() > 1) {
				Intent i = new Intent(RechargeActivity.this,
						SelectListActivity.class);
				// Tells SelectListActivity which JSON keys hold the value and label and which
				// session key holds the list.
				i.putExtra("id", "id");
				i.putExtra("text", "text");
				i.putExtra("ifaceCode", "appCusFacadeService.queryReChargeInfo");
				i.putExtra("dataMap", "ReChargeInfo");
				i.putExtra("multi", "N");
				startActivityForResult(i, GET_CODE);
				overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
			} else {
				showLongToast("暂无其他优惠");
			}
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// The returned "id" becomes the amount and "text" the HTML remark, the same pair updateTv
		// gets from the first offer.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == GET_CODE) {

				String result = data.getExtras().getString("text");
				String val = data.getExtras().getString("id");

				updateTv(val, result);
			}
		}
	}
}
