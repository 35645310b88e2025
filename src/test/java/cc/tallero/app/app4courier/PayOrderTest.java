/*
 * Tests the pay orders screen. setUp signs in and builds it, and each test reaches one tab's list
 * through list, acts on its rows, and checks the results in toasts and in the server's money and
 * core data. Paying opens the cost screen, and its outcome shows up in the order's pay_status and
 * in the first account's available balance.
 */
package cc.tallero.app.app4courier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;

import com.widget.XListView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import cc.tallero.app.app4courier.view.CleanCostActivity;
import cc.tallero.app.app4courier.view.PayOrderActivity;

/** My pay orders: the unpaid, paid and failed tabs, cancelling, and paying on the cost screen. */
@RunWith(RobolectricTestRunner.class)
public class PayOrderTest extends WithBackend {
	private PayOrderActivity orders;

	@Before
	public void setUp() throws Exception {
		Backend.signIn();
		orders = Robolectric.buildActivity(PayOrderActivity.class).setup().get();
		Backend.settle();
	}

	private XListView list(int tab) {
		// Tabs 0, 1 and 2 are the unpaid, paid and failed pages, each holding its own list.
		return (XListView) BalanceTest.tab(orders, tab).findViewById(R.id.list_view);
	}

	/**
	 * Scans pay_orders by order number and returns null when none matches, so a caller reading a
	 * field of a missing order fails.
	 */
	private JSONObject order(String no) throws Exception {
		JSONArray all = server.data("money").getJSONArray("pay_orders");
		for (int i = 0; i < all.length(); i++) {
			if (all.getJSONObject(i).getString("pay_order_no").equals(no)) {
				return all.getJSONObject(i);
			}
		}
		return null;
	}

	private double balance() throws Exception {
		// Every balance check here reads the first account in the core data.
		return server.data("core").getJSONArray("accounts").getJSONObject(0).getDouble("balance_available");
	}

	@Test
	public void eachTabPagesToItsLastPage() {
		// The total rows on each tab. Pages hold 15, so one load brings the rest and a second load
		// adds nothing.
		int[] all = { 17, 16, 16 };
		for (int tab = 0; tab < 3; tab++) {
			XListView list = list(tab);
			assertEquals(15, Backend.count(list));
			Backend.loadMore(list);
			assertEquals(all[tab], Backend.count(list));
			Backend.loadMore(list);
			assertEquals(all[tab], Backend.count(list));
		}
		View paid = Backend.row(list(1), 0);
		// The paid tab shows its first row's pay time as stored on the server.
		assertEquals("2024-05-16 09:15:30", Backend.text(paid, R.id.mypayorder_pay_time));
		XListView unpaid = list(0);
		// A pull refresh after paging reloads the first page only, so the unpaid list drops back
		// to 15 rows.
		unpaid.pullRefresh();
		Backend.relayout(unpaid);
		Backend.settle();
		assertEquals(15, Backend.count(unpaid));
	}

	@Test
	public void cancellingAnUnpaidOrderRemovesIt() throws Exception {
		XListView list = list(0);
		// The first unpaid row is order P20240501017, the order the later tests act on.
		assertEquals("P20240501017", Backend.text(Backend.row(list, 0), R.id.mypayorder_orderno_value));
		Backend.row(list, 0).findViewById(R.id.payorder_opt_btn2).performClick();
		Backend.settle();
		assertEquals("订单P20240501017已取消", ShadowToast.getTextOfLatestToast());
		// The cancelled row leaves the list: 15 − 1 = 14.
		assertEquals(14, Backend.count(list));
		// C marks the order as cancelled on the server.
		assertEquals("C", order("P20240501017").getString("pay_status"));
		// with two cancelled, the second page comes back empty and the rows shown stay
		Backend.row(list, 0).findViewById(R.id.payorder_opt_btn2).performClick();
		Backend.settle();
		Backend.loadMore(list);
		// 15 − 2 = 13 rows remain, and the empty page adds none.
		assertEquals(13, Backend.count(list));
	}

	@Test
	public void payingFromTheBalanceConfirmsTheOrderAndRemovesItFromTheUnpaidTab() throws Exception {
		XListView list = list(0);
		Backend.row(list, 0).findViewById(R.id.payorder_opt_btn1).performClick();
		CleanCostActivity cost = CardTest.opened(orders, CleanCostActivity.class);
		// The cost screen asks for this order's 4.5.
		assertEquals("￥4.5", Backend.text(cost.findViewById(android.R.id.content), R.id.cleancost_need_pay_value));
		cost.findViewById(R.id.cleancost_gopay_btn).performClick();
		Backend.settle();
		assertEquals("订单支付成功", ShadowToast.getTextOfLatestToast());
		CardTest.back(orders, cost);
		// Back on the orders screen, the paid order is gone from the unpaid tab: 15 − 1 = 14.
		assertEquals(14, Backend.count(list));
		assertEquals("Y", order("P20240501017").getString("pay_status"));
		// Y marks the order as paid, and the 4.5 came out of the balance, leaving 96.0.
		assertEquals(96.0, balance(), 0);
	}

	@Test
	public void withTooLittleBalanceTheOrderGoesToThirdPartyPaymentAndStaysUnpaid() throws Exception {
		// Sets the balance to 4, below the 4.5 due.
		server.data("core").getJSONArray("accounts").getJSONObject(0).put("balance_available", 4);
		Backend.row(list(0), 0).findViewById(R.id.payorder_opt_btn1).performClick();
		CleanCostActivity cost = CardTest.opened(orders, CleanCostActivity.class);
		// The third-party payment section is shown because the balance falls short.
		assertEquals(View.VISIBLE, cost.findViewById(R.id.cleancost_pay_layout).getVisibility());
		cost.findViewById(R.id.cleancost_gopay_btn).performClick();
		Backend.settle();
		assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
		// The screen stays open after the failure, so another way to pay can be chosen.
		assertFalse(cost.isFinishing());
		((View) cost.findViewById(R.id.cleancost_pay_yinlian_img2).getParent()).performClick();
		cost.findViewById(R.id.cleancost_gopay_btn).performClick();
		assertEquals("暂不支持银联支付", ShadowToast.getTextOfLatestToast());
		// The order stays unpaid (N) and the balance is untouched at 4.
		assertEquals("N", order("P20240501017").getString("pay_status"));
		assertEquals(4, balance(), 0);
	}
}
