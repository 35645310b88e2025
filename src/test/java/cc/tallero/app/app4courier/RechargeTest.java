/*
 * Drives the recharge screen and the recharge tab of the coupon screen, then checks the toasts
 * they show and the pay orders that land in the server's "money" data. Each test starts signed in.
 * Any step that talks to the server is followed by Backend.settle() before its result is read. The
 * newest pay order is taken as the last element of "pay_orders". Billing.paid is static, so
 * tearDown sets it back to false; otherwise a paid answer would carry into the next test.
 */
package cc.tallero.app.app4courier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import billing.Billing;
import cc.tallero.app.app4courier.view.CouponActivity;
import cc.tallero.app.app4courier.view.RechargeActivity;
import cc.tallero.app.app4courier.view.SelectListActivity;

/** Recharge: the offers, the pay order it makes, and the billing stand-in that leaves it unpaid. */
@RunWith(RobolectricTestRunner.class)
public class RechargeTest extends WithBackend {
	@Before
	public void setUp() throws Exception {
		Backend.signIn();
	}

	@After
	public void tearDown() {
		Billing.paid = false;
	}

	/**
	 * Reads the newest order as the last array element. With an empty "pay_orders",
	 * getJSONObject(-1) throws a JSONException, so call it only after an order has been made.
	 */
	private JSONObject lastOrder() throws Exception {
		JSONArray all = server.data("money").getJSONArray("pay_orders");
		return all.getJSONObject(all.length() - 1);
	}

	/**
	 * Selects a payment row by clicking the parent layout of the given image view, not the image
	 * itself.
	 */
	private static void tapRow(View screen, int img) {
		((View) screen.findViewById(img).getParent()).performClick();
	}

	@Test
	public void anOfferFromThePickerMakesAPayOrderThatAlipayLeavesUnpaid() throws Exception {
		// setup() takes the activity through create, start and resume. settle() then lets the
		// offer list load, so the default amount is on screen before the first assertion.
		RechargeActivity recharge = Robolectric.buildActivity(RechargeActivity.class).setup().get();
		Backend.settle();
		View screen = recharge.findViewById(android.R.id.content);
		assertEquals("100元", Backend.text(screen, R.id.recharge_val));
		recharge.findViewById(R.id.recharge_info_layout).performClick();
		// Opening the offer picker, picking index 1 and returning puts that offer's amount, 200,
		// into the editable field.
		SelectListActivity offers = CardTest.opened(recharge, SelectListActivity.class);
		CardTest.pick(offers, 1);
		CardTest.back(recharge, offers);
		assertEquals("200", Backend.text(screen, R.id.recharge_val_et));
		// Submitting takes two clicks, "next" and then "submit".
		recharge.findViewById(R.id.next_btn).performClick();
		recharge.findViewById(R.id.submit_btn).performClick();
		Backend.settle();
		assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
		// A failed payment leaves the screen open. The order is still written, with status "N" and
		// platform "ALIPAY" under the key as spelled here.
		assertFalse(recharge.isFinishing());
		assertEquals(200, lastOrder().getDouble("pay_sum"), 0);
		assertEquals("N", lastOrder().getString("pay_status"));
		assertEquals("ALIPAY", lastOrder().getString("pay_third_platoform"));

		// The order count taken before the other method is tried; the check after settle() shows
		// that the refusal wrote no order.
		int count = server.data("money").getJSONArray("pay_orders").length();
		tapRow(screen, R.id.recharge_pay_yinlian_img2);
		recharge.findViewById(R.id.submit_btn).performClick();
		Backend.settle();
		assertEquals("暂时只支持支付宝支付", ShadowToast.getTextOfLatestToast());
		assertEquals(count, server.data("money").getJSONArray("pay_orders").length());

		// Test code alone may make the billing stand-in answer paid: the screen then closes.
		Billing.paid = true;
		// The Alipay row is tapped again because the tap before this one selected the other
		// method.
		tapRow(screen, R.id.recharge_pay_zhifubao_img2);
		recharge.findViewById(R.id.submit_btn).performClick();
		Backend.settle();
		assertTrue(recharge.isFinishing());
	}

	@Test
	public void theRechargeTabPaysByWeChatAndSaysItFailed() throws Exception {
		// Page 1 of the coupon screen's pager is the recharge tab, whose total defaults to 100.
		View tab = BalanceTest.tab(Robolectric.buildActivity(CouponActivity.class).setup().get(), 1);
		assertEquals("100", Backend.text(tab, R.id.recharge_total));
		tab.findViewById(R.id.next_btn).performClick();
		tab.findViewById(R.id.recharge_weixin_layout).performClick();
		tab.findViewById(R.id.recharge_submit_btn).performClick();
		Backend.settle();
		assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
		assertEquals(100, lastOrder().getDouble("pay_sum"), 0);
		assertEquals("WEIPAY", lastOrder().getString("pay_third_platoform"));
		assertEquals("N", lastOrder().getString("pay_status"));

		tab.findViewById(R.id.recharge_yinlian_layout).performClick();
		tab.findViewById(R.id.recharge_submit_btn).performClick();
		// This toast is checked without settle(), so the refusal happens on the screen before any
		// server call.
		assertEquals("暂时只支持支付宝和微信支付", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void anAmountThatIsNoNumberIsRefusedOnBothScreens() throws Exception {
		// Counted before either screen is tried. The settle() and compare at the end show that the
		// "." amount sent no order from either screen.
		int count = server.data("money").getJSONArray("pay_orders").length();
		RechargeActivity recharge = Robolectric.buildActivity(RechargeActivity.class).setup().get();
		Backend.settle();
		((EditText) recharge.findViewById(R.id.recharge_val_et)).setText(".");
		recharge.findViewById(R.id.next_btn).performClick();
		recharge.findViewById(R.id.submit_btn).performClick();
		assertEquals("金额只能是数字", ShadowToast.getTextOfLatestToast());

		View tab = BalanceTest.tab(Robolectric.buildActivity(CouponActivity.class).setup().get(), 1);
		((EditText) tab.findViewById(R.id.recharge_total)).setText(".");
		tab.findViewById(R.id.next_btn).performClick();
		tab.findViewById(R.id.recharge_submit_btn).performClick();
		assertEquals("金额只能是数字", ShadowToast.getTextOfLatestToast());
		Backend.settle();
		assertEquals(count, server.data("money").getJSONArray("pay_orders").length());
	}
}
