/*
 * Drives the balance hub (CouponActivity) against the in-process server for a signed-in courier,
 * checking the records tab's paging and the withdrawal tab's results both on screen and in the
 * server's account data. Each test builds the hub and settles its startup calls, then opens a page
 * through tab(), which taps the pager indicator and looks the fragment up by the ViewPager's
 * switcher tag. Withdrawals go through withdraw(), which types an amount, submits it and settles,
 * so the toast and both balances can be checked right afterwards.
 */
package cc.tallero.app.app4courier;

import static cc.tallero.app.app4courier.Backend.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.widget.XListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import cc.tallero.app.app4courier.view.CardListActivity;
import cc.tallero.app.app4courier.view.CouponActivity;

/** The balance hub: the income and expense records (tab 0) and withdrawal (tab 2). */
@RunWith(RobolectricTestRunner.class)
public class BalanceTest extends WithBackend {
	@Before
	public void setUp() throws Exception {
		Backend.signIn();
	}

	/** Opens a tab of a screen built on IndicatorViewPager (layout activity_exp) and answers its view. */
	static View tab(FragmentActivity screen, int position) {
		((ViewGroup) screen.findViewById(R.id.exp_indicator)).getChildAt(position).performClick();
		// Tapping the indicator can start the page's loading calls, so they are settled before the
		// view is read.
		Backend.settle();
		// FragmentPagerAdapter tags its pages "android:switcher:<pager id>:<position>", so this
		// finds the page the tap selected; a page that was never created gives null here and the
		// test fails on getView.
		return screen.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.exp_viewPager + ":" + position).getView();
	}

	private static void withdraw(View tab, String amount) {
		((EditText) tab.findViewById(R.id.recharge_total)).setText(amount);
		tab.findViewById(R.id.takenow_submit).performClick();
		// Settling lets the submit's call finish, so the toast and the server's balance reflect
		// it.
		Backend.settle();
	}

	@Test
	public void theRecordsTabPagesTheIncomeAndExpenseRecordsToTheLastPage() {
		CouponActivity hub = Robolectric.buildActivity(CouponActivity.class).setup().get();
		Backend.settle();
		View records = tab(hub, 0);
		assertEquals("￥100.5", text(records, R.id.my_coupon));
		XListView list = (XListView) records.findViewById(R.id.list_view);
		// The first page holds 15 rows; the next load-more adds 3 (18), and a further one adds
		// none because that was the last page.
		assertEquals(15, count(list));
		assertEquals("收入", text(row(list, 0), R.id.payrecord_title));
		assertEquals("￥1.5", text(row(list, 0), R.id.payrecord_total_price));
		loadMore(list);
		assertEquals(18, count(list));
		loadMore(list);
		assertEquals(18, count(list));
		list.pullRefresh();
		// Laying out while the refresh reply is pending must not throw; after settling the list
		// holds only the first page again, 15 rows.
		relayout(list);
		settle();
		assertEquals(15, count(list));
	}

	@Test
	public void withdrawingLowersTheBalanceAndTheCardPanelOpensTheCardList() throws Exception {
		CouponActivity hub = Robolectric.buildActivity(CouponActivity.class).setup().get();
		Backend.settle();
		View takeNow = tab(hub, 2);
		assertEquals("招商银行", text(takeNow, R.id.takenow_card_type_name));
		assertEquals("尾号5678", text(takeNow, R.id.takenow_card_type_last4num));
		// 100.5 minus 20.5 gives the 80.0 checked next on screen and in the server's account.
		withdraw(takeNow, "20.5");
		assertEquals("取现申请已提交,我们将及时为您处理。", ShadowToast.getTextOfLatestToast());
		assertEquals("￥80.0", text(takeNow, R.id.my_card_coupon));
		assertEquals(80.0, account(server).getDouble("balance_available"), 0);
		takeNow.findViewById(R.id.my_card_layout).performClick();
		assertEquals(CardListActivity.class.getName(),
				shadowOf(hub).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void withdrawingMoreThanTheBalanceOrWithoutACardIsRefused() throws Exception {
		CouponActivity hub = Robolectric.buildActivity(CouponActivity.class).setup().get();
		Backend.settle();
		View takeNow = tab(hub, 2);
		// 100.6 is 0.1 above the 100.5 the screen shows, so it is refused with the shortage toast.
		withdraw(takeNow, "100.6");
		assertEquals("余额不足", ShadowToast.getTextOfLatestToast());
		// The balance was spent elsewhere since sign-in: the server refuses what the screen allowed.
		account(server).put("balance_available", 10);
		// 50 is within the 100.5 the screen still shows but above the server's 10, so only the
		// server refuses it; the screen keeps 100.5 and the server stays at 10.
		withdraw(takeNow, "50");
		assertTrue(ShadowToast.showedToast("取现失败,请稍候重试"));
		assertEquals("￥100.5", text(takeNow, R.id.my_card_coupon));
		assertEquals(10, account(server).getDouble("balance_available"), 0);

		server.data("money").getJSONObject("cards").remove("10001");
		// A fresh hub is built so the card state is loaded again after card 10001 was removed.
		View noCard = tab(Robolectric.buildActivity(CouponActivity.class).setup().get(), 2);
		assertEquals(View.GONE, noCard.findViewById(R.id.my_card_layout).getVisibility());
		// 5 is within the balance of 10, so the refusal here comes from the missing card alone.
		withdraw(noCard, "5");
		assertEquals("您还未绑定银行卡", ShadowToast.getTextOfLatestToast());
		assertEquals(10, account(server).getDouble("balance_available"), 0);
	}
}
