/*
 * Two-step recharge screen: it loads the user's recharge offers from the server, shows the first
 * one as the default amount and bonus, lets the user pick another offer, and then switches to a
 * payment-type page. Page one holds the amount (layout1) and page two the pay-type checkboxes
 * (layout2), and changePage toggles between them. Submitting posts the amount and the chosen
 * platform to the recharge service, and the order number that comes back is handed to the Alipay
 * or WeChat helper. The loaded offer list is shared through the session data map under
 * "ReChargeInfo", where selectCom reads it, so getData's callback must have succeeded before
 * another offer can be chosen.
 */
package cc.tallero.app.app4courier.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.tallero.app.app4courier.BaseFragment;
import cc.tallero.app.app4courier.R;
import cc.tallero.app.app4courier.Session;
import cc.tallero.app.app4courier.alipay.AlipayUtil;
import cc.tallero.app.app4courier.asynctask.CommonTask;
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

public class RechargeFragment extends BaseFragment implements View.OnClickListener {

	private ImageView img1;
	private ImageView img2;
	private ImageView img3;
	private RelativeLayout payTypeLayout1;
	private RelativeLayout payTypeLayout2;
	private RelativeLayout payTypeLayout3;
	private Button submitBtn;
	private TextView rechargeVal;
	private TextView rechargeRemark;
	/**
	 * Request code for the offer chooser; onActivityResult only acts on results that carry this
	 * value.
	 */
	public static final int GET_CODE = 44;
	private EditText editText;
	private Button nextBtn;
	private Button previousBtn;
	private LinearLayout layout1;
	private LinearLayout layout2;
	private RelativeLayout relativeLayout;

	/**
	 * Starts as ALIPAY before any checkbox is tapped; only ALIPAY and WEIPAY get past
	 * callRecharge.
	 */
	private String payType = "ALIPAY";
	/**
	 * Amount parsed in callRecharge and kept here, so createPayVo can still read it when the
	 * server reply arrives later.
	 */
	private double valueD = 0;

	@Override
	public void onResume() {
		super.onResume();
		// Clears the static result that WXPayUtil holds, so each return to this fragment starts
		// with it null.
		if (WXPayUtil.paySuccess != null) {
			WXPayUtil.paySuccess = null;
		}

	}

	@Override
	protected void onCreateView(Bundle savedInstanceState) {
		super.onCreateView(savedInstanceState);
		setContentView(R.layout.fragment_recharge);
		initComponent();
		// 始终隐藏软键盘
		getActivity().getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		// Offers are fetched after initComponent because callback writes into the views that
		// initComponent looks up.
		getData();

	}

	private void getData() {
		Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("user_id", Session.getSession().getCurrUserVO()
				.getUserId());
		// The reply is delivered to the public method named "callback" in this fragment.
		new CommonTask(getActivity(), this, "callback",
				"appCusFacadeService.queryReChargeInfo", paramsMap)
				.execute();

	}

	public void callback(Response resp) {

		if (resp != null && resp.getResultCode().equals("0")) {
			JSONArray records = resp.getJSONArray("records");

			List<JSONObject> dataList = new ArrayList<JSONObject>();

			try {
				for (int i = 0; i < records.length(); i++) {
					JSONObject record = records.getJSONObject(i);
					dataList.add(record);
				}

				if (dataList.size() > 0) {

					// Only the first record fills the screen. For example, recharge_val 100,
					// present_val 10 and present_point 50 give the label "100元", a remark with 10
					// and 50 in orange, and "100" in the amount field.
					String rechargeVal = String.valueOf(dataList.get(0)
							.getInt("recharge_val"));
					String rechargeRemark = "赠送(金额:<font color='#FF4500'>"
							+ dataList.get(0).getInt("present_val")
							+ "</font>元,积分:<font color='#FF4500'>"
							+ dataList.get(0).getInt("present_point")
							+ "</font>)";
					updateTv(rechargeVal, rechargeRemark);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

			// Stored even when the list is empty; selectCom reads this list to decide whether a
			// chooser is worth opening.
			Session.getSession().getDataMap().put("ReChargeInfo", dataList);

		}

	}

	private void initComponent() {
		img1 = (ImageView) findViewById(R.id.recharge_pay_zhifubao_img2);
		img2 = (ImageView) findViewById(R.id.recharge_pay_weixin_img2);
		img3 = (ImageView) findViewById(R.id.recharge_pay_yinlian_img2);
		payTypeLayout1 = (RelativeLayout) findViewById(R.id.recharge_zhifubao_layout);
		payTypeLayout2 = (RelativeLayout) findViewById(R.id.recharge_weixin_layout);
		payTypeLayout3 = (RelativeLayout) findViewById(R.id.recharge_yinlian_layout);
		payTypeLayout1.setOnClickListener(this);
		payTypeLayout2.setOnClickListener(this);
		payTypeLayout3.setOnClickListener(this);
		submitBtn = (Button) findViewById(R.id.recharge_submit_btn);
		submitBtn.setOnClickListener(this);
		rechargeVal = (TextView) findViewById(R.id.recharge_val);
		rechargeRemark = (TextView) findViewById(R.id.recharge_remark);

		editText = (EditText) findViewById(R.id.recharge_total);
		nextBtn = (Button) findViewById(R.id.next_btn);
		nextBtn.setOnClickListener(this);
		previousBtn = (Button) findViewById(R.id.previous_btn);
		previousBtn.setOnClickListener(this);
		layout1 = (LinearLayout) findViewById(R.id.recharge_layout);
		layout2 = (LinearLayout) findViewById(R.id.recharge_type_layout);
		relativeLayout = (RelativeLayout) findViewById(R.id.recharge_info_layout);
		relativeLayout.setOnClickListener(this);
	}

	/**
	 * The View argument is not read, which is why onClick passes null. Each of these three methods
	 * marks one checkbox and clears the other two, so one is selected at a time.
	 */
	public void payByZhifubao(View v) {
		img1.setImageResource(R.drawable.checkbox_selected);
		img2.setImageResource(R.drawable.checkbox_unselected);
		img3.setImageResource(R.drawable.checkbox_unselected);
		payType = "ALIPAY";
	}

	public void payByWeixin(View v) {
		img1.setImageResource(R.drawable.checkbox_unselected);
		img2.setImageResource(R.drawable.checkbox_selected);
		img3.setImageResource(R.drawable.checkbox_unselected);
		payType = "WEIPAY";
	}

	/**
	 * UnionPay can be selected here, but callRecharge refuses it with a toast.
	 */
	public void payByYinLai(View v) {
		img1.setImageResource(R.drawable.checkbox_unselected);
		img2.setImageResource(R.drawable.checkbox_unselected);
		img3.setImageResource(R.drawable.checkbox_selected);
		payType = "UNIONPAY";
	}

	private void recharge() {

	}

	/**
	 * The plain amount goes into the edit field so callRecharge parses exactly the offer value,
	 * while the label adds the yuan suffix and the remark is rendered as HTML.
	 */
	public void updateTv(String rechargeVal, String rechargeRemark) {
		this.rechargeVal.setText(rechargeVal + "元");
		this.rechargeRemark.setText(Html.fromHtml(rechargeRemark));
		editText.setText(rechargeVal);
	}

	/**
	 * 0 shows the pay-type page and hides the amount page; any other value does the reverse.
	 */
	private void changePage(int i) {
		layout1.setVisibility(i == 0 ? View.GONE : View.VISIBLE);
		layout2.setVisibility(i == 0 ? View.VISIBLE : View.GONE);

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.recharge_info_layout:
			selectCom();
			break;
		case R.id.next_btn:
			// The second page opens only when the amount is non-empty; whether it is numeric is
			// checked later in callRecharge.
			if (TextUtils.isEmpty(editText.getText().toString())) {
				showShortToast("请填写充值金额");
			} else {
				changePage(0);
			}

			break;
		case R.id.previous_btn:
			changePage(1);
			break;
		case R.id.recharge_zhifubao_layout:
			payByZhifubao(null);
			break;
		case R.id.recharge_weixin_layout:
			payByWeixin(null);
			break;
		case R.id.recharge_yinlian_layout:
			payByYinLai(null);
			break;

		case R.id.recharge_submit_btn:
			callRecharge();
			break;

		default:
			break;
		}
	}

	public void callRechargeBack(Response resp) {

		// Only result code "0" leads to payment; the server's order number is what the payment
		// helper is given for this recharge.
		if (resp != null && resp.getResultCode().equals("0")) {
			String pay_order_no = resp.getString("pay_order_no");

			if (payType.equals("ALIPAY")) {
				new AlipayUtil(this, createPayVo(pay_order_no)).pay();

			} else if (payType.equals("WEIPAY")) {
				new WXPayUtil(this, createPayVo(pay_order_no)).pay();
			}

		}
	}

	private PayVO createPayVo(String pay_order_no) {

		PayVO payVo = new PayVO();
		payVo.setBody("快递帮充值");
		payVo.setSubject("快递帮充值");
		payVo.setOrderNo(pay_order_no);
		// String.valueOf on a double keeps a decimal part, so an entered "100" is sent as "100.0".
		payVo.setPrice(String.valueOf(valueD));

		return payVo;
	}

	private void callRecharge() {

		// Any other platform stops here with a toast, before any request is built.
		if (payType.equals("ALIPAY")||payType.equals("WEIPAY")) {

			Map<String, Object> paramsMap = new HashMap<String, Object>();
			paramsMap.put("user_id", Session.getSession().getCurrUserVO()
					.getUserId());
			try {
				// A non-numeric amount such as "abc" shows a toast and sends nothing; in that case
				// valueD keeps its previous value.
				valueD=Double.parseDouble(editText.getText().toString().toString());
			} catch (NumberFormatException e) {
				showShortToast("金额只能是数字");
				return;
			}
			paramsMap.put("recharge_value", valueD);
			paramsMap.put("pay_third_platoform", String.valueOf(payType));

			// The reply goes to callRechargeBack by name, so keep this string and the method name
			// in step.
			new CommonTask(getActivity(), this, "callRechargeBack",
					"appCusFacadeService.recharge", paramsMap, (String) null).execute();

		} else {
			showShortToast("暂时只支持支付宝和微信支付");
		}
	}

	private void selectCom() {
		// Nothing happens until the offer query has stored its list; with one offer or none, a
		// toast says there are no other offers.
		if (Session.getSession().getDataMap().containsKey("ReChargeInfo")) {
			@SuppressWarnings("unchecked")
			List<JSONObject> offers = (List<JSONObject>) Session.getSession()
					.getDataMap().get("ReChargeInfo");
			if (offers.size() > 1) {
				Intent intent = new Intent(getActivity(),
						SelectListActivity.class);
				intent.putExtra("id", "id");
				intent.putExtra("text", "text");
				intent.putExtra("ifaceCode",
						"appCusFacadeService.queryReChargeInfo");// 接口码
				intent.putExtra("dataMap", "ReChargeInfo");
				intent.putExtra("multi", "N");
				// The chosen row comes back through onActivityResult with request code GET_CODE.
				startActivityForResult(intent, GET_CODE);
				getActivity().overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);

			} else {
				showShortToast("暂无其他优惠");
			}
		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK && requestCode == GET_CODE) {
			// The returned id becomes the amount and the text becomes the remark, both set through
			// updateTv, so the edit field is overwritten too.
			String result = data.getExtras().getString("text");
			String id = data.getExtras().getString("id");
			updateTv(id, result);

		}

	}

}
