/*
 * Stand-in for the payment SDKs (Alipay, WeChat Pay) behind the app's alipay.AlipayUtil and
 * wxpay.WXPayUtil. No payment can be made here: every order handed in is answered unpaid, as if
 * the payer had cancelled it. Only test code may set paid to true; the app never does.
 */
package billing;

public final class Billing {

	/** Set by test code alone: true answers every payment as paid. */
	public static boolean paid = false;

	private Billing() {
	}

	/** Pays the order on the given channel ("ALIPAY" or "WEIPAY"); true when it was paid. */
	public static boolean pay(String channel, Object order) {
		return paid;
	}
}
