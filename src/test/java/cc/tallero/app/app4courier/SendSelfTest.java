/*
 * Tests the self-send locker screen. Waiting parcels are opened by scanning their box code, then
 * accepted, rejected or confirmed as cancelled; sent parcels are listed and searched. setUp signs
 * in and builds a fresh SendSelfActivity for each test. Parcels are checked by id in the server
 * data. The paging pattern is 15 rows, then 17 after loading more, then 15 after a
 * pull-to-refresh.
 */
package cc.tallero.app.app4courier;

import static cc.tallero.app.app4courier.Backend.*;
import static cc.tallero.app.app4courier.PickupTest.*;
import static org.junit.Assert.*;

import android.app.Dialog;
import android.view.View;

import com.widget.XListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cc.tallero.app.app4courier.view.SendSelfActivity;

/** Self-send lockers: waiting (open the box, accept, reject, cancelled) and done (history, search). */
@RunWith(RobolectricTestRunner.class)
public class SendSelfTest extends WithBackend {
	/**
	 * Rebuilt in setUp for each test.
	 */
	private SendSelfActivity screen;

	@Before
	public void setUp() throws Exception {
		Backend.signIn();
		screen = Robolectric.buildActivity(SendSelfActivity.class).setup().get();
		Backend.settle();
	}

	/** Opens the box of row i by scanning its code (a longer text ending in it); returns the dialog. */
	private Dialog open(XListView list, int i, String code) {
		// The scanned text carries the box code at its end, so the screen must pick the code out
		// of a longer scan. dialog() then returns the dialog that opened.
		press(row(list, i), R.id.open4get_open_btn);
		scan(screen, "https://box.example/open?code=" + code);
		return dialog();
	}

	@Test
	public void waitingParcelsAreTakenFromTheirBoxesRejectedOrCancelled() throws Exception {
		XListView list = list(page(screen, 0).getView());
		assertEquals(15, count(list));
		more(list);
		assertEquals(17, count(list));
		list.pullRefresh();
		relayout(list);
		Backend.settle();
		assertEquals(15, count(list));
		// Row 0 (S035) shows its insured value of 500.
		assertEquals("500", text(row(list, 0), R.id.open4get_support_value));

		// the insured parcel S035 needs its insurance fee
		Dialog d = open(list, 0, parcel(server, "S035").getString("box_code"));
		View v = d.getWindow().getDecorView();
		// The dialog names the site and box of the parcel that was opened.
		assertEquals("格口信息:西丽站 06号箱.请填写快件信息", text(v, R.id.dialog_msg_tv));
		type(v, R.id.dialog_msg_et, "ZT900100");
		type(v, R.id.dialog_msg_value_et, "8");
		type(v, R.id.dialog_zl_value_et, "2");
		// Freight and weight alone are refused for an insured parcel; adding the insurance fee
		// lets the accept go through.
		click(v, "确定收件");
		assertEquals("客户要求保价,请填写保价费用", toast());
		type(v, R.id.dialog_support_value_et, "5");
		click(v, "确定收件");
		assertEquals("快递单号已录入,请关好箱门,谢谢。", toast());
		assertFalse(d.isShowing());
		assertEquals("taken", parcel(server, "S035").getString("status"));

		// a wrong box code opens nothing; the right one lets the courier reject the parcel
		open(list, 0, "00000000000000000000000000000000");
		assertEquals("箱门码与该快件的箱子不符", toast());
		// S035 has left the list, so row 0 is now S036.
		v = open(list, 0, parcel(server, "S036").getString("box_code")).getWindow().getDecorView();
		type(v, R.id.dialog_msg_remark_et, "物品与描述不符");
		click(v, "拒收");
		assertEquals("拒收信息已录入,请把物品返回箱内并关好箱门,谢谢", toast());
		assertEquals("rejected", parcel(server, "S036").getString("status"));

		// a cancelled parcel is confirmed; one still to be cancelled has no button
		assertEquals(View.GONE, row(list, 14).findViewById(R.id.open4get_open_btn).getVisibility());
		View cancelled = row(list, 13);
		assertEquals("确认", text(cancelled, R.id.open4get_open_btn));
		press(cancelled, R.id.open4get_open_btn);
		assertEquals("已取消.", toast());
		assertEquals("cancelled", parcel(server, "S050").getString("status"));
	}

	@Test
	public void aParcelPaidOnArrivalNeedsNoInsuranceButACode() throws Exception {
		XListView list = list(page(screen, 0).getView());
		View v = open(list, 2, parcel(server, "S037").getString("box_code")).getWindow().getDecorView();
		// For a parcel paid on arrival the insurance field is hidden.
		assertEquals(View.GONE, v.findViewById(R.id.dialog_support_value_et).getVisibility());
		type(v, R.id.dialog_msg_value_et, "八元");
		click(v, "确定收件");
		assertEquals("运费只能是数字类型", toast());
		// With the freight cleared, the next complaint is the missing express code, so an empty
		// freight passes the number check.
		type(v, R.id.dialog_msg_value_et, "");
		click(v, "确定收件");
		assertEquals("请输入或扫描快递单号", toast());
		type(v, R.id.dialog_msg_et, "YT777000");
		click(v, "确定收件");
		assertEquals("快递单号已录入,请关好箱门,谢谢。", toast());
		// without the weight it waits for its make-up entry
		assertEquals("take_to_finish", parcel(server, "S037").getString("status"));
	}

	@Test
	public void sentParcelsShowTheReceiverAndSearch() throws Exception {
		// The filter icon shows only on the sent page; switching back at 545 hides it.
		click(screen.findViewById(R.id.exp_indicator), "已收快件");
		assertEquals(View.VISIBLE, screen.findViewById(R.id.head_filter_iv).getVisibility());
		XListView list = list(page(screen, 1).getView());
		assertEquals(15, count(list));
		more(list);
		assertEquals(17, count(list));
		View row = row(list, 0);
		assertEquals(parcel(server, "S067").getString("express_code"), text(row, R.id.send_history_exp_id));
		assertEquals(parcel(server, "S067").getString("receiver_user_phone"), text(row, R.id.send_history_take_phone));
		assertEquals(parcel(server, "S067").getString("receiver_user_name"), text(row, R.id.send_history_take_name));

		press(screen, R.id.head_filter_iv);
		View v = dialogView();
		// A search with every field empty is refused.
		click(v, "确定");
		assertEquals("请至少填写一个条件", toast());
		type(v, R.id.dialog_query_take_telephone_et, parcel(server, "S078").getString("receiver_user_phone"));
		find(v, "确定").performClick();
		// relayout and settle let the list show the single hit, S078, marked paid.
		relayout(list);
		Backend.settle();
		assertEquals(1, count(list));
		assertEquals("已支付", text(row(list, 0), R.id.send_history_pay_status));

		list.pullRefresh();
		relayout(list);
		Backend.settle();
		assertEquals(15, count(list));
		click(screen.findViewById(R.id.exp_indicator), "待收快件");
		assertEquals(View.GONE, screen.findViewById(R.id.head_filter_iv).getVisibility());
	}

	@Test
	public void aLaterPageThatComesBackEmptyKeepsTheRows() throws Exception {
		XListView list = list(page(screen, 0).getView());
		// Changes the server's "self_sent" data so that the next page comes back empty; the first
		// 15 rows must stay.
		collectedMeanwhile(server, "self_sent", 2);
		more(list);
		assertEquals(15, count(list));
	}

	@Test
	public void aCancelledSearchLeavesLoadMoreOnTheSearch() throws Exception {
		// all sent parcels but S067 come from one sender, so the search has a second page
		oneSender(server, "self_sent", "S067", "13912345678");
		// After the search is cancelled, load-more keeps paging the search, giving 15 plus 1 = 16
		// rows.
		XListView list = searchCancelAndLoadMore(screen, "13912345678");
		assertEquals(16, count(list));
		assertEquals("13912345678", text(row(list, 15), R.id.send_history_send_phone));
	}
}
