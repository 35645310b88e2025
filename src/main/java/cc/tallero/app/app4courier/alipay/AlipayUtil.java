/*
 * Carries one payment for the activity or fragment it was built with; pay() runs it, toasts the
 * outcome, then passes the same flag on to that owner's payResult.
 */
package cc.tallero.app.app4courier.alipay;

import android.content.Context;
import android.widget.Toast;

import cc.tallero.app.app4courier.BaseFragment;
import cc.tallero.app.app4courier.base.BaseActivity;
import cc.tallero.app.app4courier.vo.PayVO;

import billing.Billing;

/**
 * 支付宝支付：hands the order to the payment SDK, shows the outcome and reports it to the
 * caller's payResult.
 */
public class AlipayUtil {

	private BaseActivity activity;
	private BaseFragment fragment;
	private PayVO payVO;

	public AlipayUtil(BaseActivity activity, PayVO payVO) {
		this.activity = activity;
		this.payVO = payVO;
	}

	public AlipayUtil(BaseFragment fragment, PayVO payVO) {
		this.fragment = fragment;
		this.payVO = payVO;
	}

	public void pay() {
		boolean success = Billing.pay("ALIPAY", payVO);
		// Each constructor sets only one owner, so a fragment lends its host activity as the toast
		// context.
		Context context = activity != null ? activity : fragment.getActivity();
		Toast.makeText(context, success ? "支付成功" : "支付失败", Toast.LENGTH_LONG).show();
		if (activity != null) {
			activity.payResult(success);
		} else {
			fragment.payResult(success);
		}
	}
}
