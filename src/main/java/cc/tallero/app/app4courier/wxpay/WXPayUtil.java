package cc.tallero.app.app4courier.wxpay;

import android.content.Context;
import android.widget.Toast;

import cc.tallero.app.app4courier.BaseFragment;
import cc.tallero.app.app4courier.base.BaseActivity;
import cc.tallero.app.app4courier.vo.PayVO;

import billing.Billing;

/**
 * 微信支付：hands the order to the payment SDK and shows the outcome. The outcome is left in
 * paySuccess ("Y" or "N"), which the paying screen reads and clears when it resumes.
 */
public class WXPayUtil {

	public static String paySuccess;

	private Context context;
	private PayVO payVO;

	public WXPayUtil(BaseActivity activity, PayVO payVO) {
		this.context = activity;
		this.payVO = payVO;
	}

	public WXPayUtil(BaseFragment fragment, PayVO payVO) {
		this.context = fragment.getActivity();
		this.payVO = payVO;
	}

	public void pay() {
		boolean success = Billing.pay("WEIPAY", payVO);
		paySuccess = success ? "Y" : "N";
		Toast.makeText(context, success ? "支付成功" : "支付失败", Toast.LENGTH_LONG).show();
	}
}
