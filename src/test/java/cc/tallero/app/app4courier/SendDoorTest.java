/*
 * Tests the door-pickup screen's two pages: waiting pickups, which can be accepted, rejected or
 * confirmed as cancelled, and done pickups, which show paid marks and can be searched. setUp signs
 * in and builds a fresh SendDoorActivity for each test. The tests drive it through the PickupTest
 * and Backend helpers and check each parcel's record on the server by id. Paging follows one
 * pattern throughout: 15 rows at first, 17 after loading more, and 15 again after a
 * pull-to-refresh.
 */
package cc.tallero.app.app4courier;

import static cc.tallero.app.app4courier.Backend.*;
import static cc.tallero.app.app4courier.PickupTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.widget.XListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cc.tallero.app.app4courier.view.SendDoorActivity;

/** Door pickups: waiting (accept, reject, cancelled) and done (paid marks, advanced search). */
@RunWith(RobolectricTestRunner.class)
public class SendDoorTest extends WithBackend {
	/**
	 * Rebuilt in setUp, so no test sees another test's screen state.
	 */
	private SendDoorActivity screen;

	@Before
	public void setUp() throws Exception {
		Backend.signIn();
		screen = Robolectric.buildActivity(SendDoorActivity.class).setup().get();
		Backend.settle();
	}

	@Test
	public void waitingPickupsAreAcceptedRejectedAndCancelled() throws Exception {
		XListView list = list(page(screen, 0).getView());
		// The first page holds 15 rows. Loading more brings in the other 2 waiting pickups (17),
		// and a pull-to-refresh goes back to the first page only.
		assertEquals(15, count(list));
		more(list);
		assertEquals(17, count(list));
		list.pullRefresh();
		relayout(list);
		Backend.settle();
		assertEquals(15, count(list));
		String phone = parcel(server, "S018").getString("sender_user_phone");
		assertEquals(phone, text(row(list, 0), R.id.duein_exp_user_phone));
		press(row(list, 0), R.id.duein_exp_call_phone_btn);
		// The call button starts an ACTION_DIAL intent whose data is "tel:" plus the sender's
		// phone from the server record.
		Intent dial = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:" + phone, dial.getDataString());

		// accept with a scanned code, freight and weight
		press(row(list, 0), R.id.duein_exp_confirm_btn);
		Dialog d = dialog();
		View v = d.getWindow().getDecorView();
		// Pressing the scan button and feeding a scan result puts that code into the accept dialog
		// as the express code.
		press(v, R.id.scan$bt);
		scan(screen, "SF100200300");
		type(v, R.id.dialog_msg_value_et, "12");
		type(v, R.id.dialog_zl_value_et, "1.5");
		type(v, R.id.dialog_support_value_et, "2");
		click(v, "确定收件");
		assertEquals("快件已确认揽收。", toast());
		// The value typed into the support field is stored as the parcel's "insurance".
		assertEquals("2", parcel(server, "S018").getString("insurance"));
		assertFalse(d.isShowing());
		assertEquals("taken", parcel(server, "S018").getString("status"));
		assertEquals("SF100200300", parcel(server, "S018").getString("express_code"));
		// S018 leaves the list, S019 moves to the top, and the count stays at 15.
		assertEquals(15, count(list));
		assertEquals(parcel(server, "S019").getString("sender_user_phone"), text(row(list, 0), R.id.duein_exp_user_phone));

		// a rejection needs a remark
		press(row(list, 0), R.id.duein_exp_confirm_btn);
		v = dialogView();
		// A reject with an empty remark is refused and the dialog stays open; the second try, with
		// a remark, is accepted.
		click(v, "拒收");
		assertEquals("拒收请填写备注信息", toast());
		type(v, R.id.dialog_msg_remark_et, "寄件人不在家");
		click(v, "拒收");
		assertEquals("拒收信息已录入.", toast());
		assertEquals("rejected", parcel(server, "S019").getString("status"));

		// the sender cancelled: the row is marked and its button confirms the cancellation
		View cancelled = row(list, 13);
		// Only the sender-cancelled row, row 13 (S033), shows the cancel mark. Confirming it
		// removes the row and leaves 14.
		assertEquals(View.VISIBLE, cancelled.findViewById(R.id.tobe_get_img_iscancel).getVisibility());
		assertEquals(View.GONE, row(list, 0).findViewById(R.id.tobe_get_img_iscancel).getVisibility());
		press(cancelled, R.id.duein_exp_confirm_btn);
		assertEquals("已取消.", toast());
		assertEquals("cancelled", parcel(server, "S033").getString("status"));
		assertEquals(14, count(list));
	}

	@Test
	public void acceptingKeepsTheDialogOnAWrongFreightOrAUsedCode() throws Exception {
		XListView list = list(page(screen, 0).getView());
		press(row(list, 0), R.id.duein_exp_confirm_btn);
		Dialog d = dialog();
		View v = d.getWindow().getDecorView();
		// Uses the express code that parcel S068 already has, so the code is already taken.
		type(v, R.id.dialog_msg_et, parcel(server, "S068").getString("express_code"));
		type(v, R.id.dialog_msg_value_et, "十元");
		click(v, "确定收件");
		assertEquals("支付总金额只能是数字类型", toast());
		type(v, R.id.dialog_msg_value_et, "10");
		click(v, "确定收件");
		assertEquals("快递单号已被使用", toast());
		// Neither refusal closes the dialog or changes S018, which stays "wait_take".
		assertTrue(d.isShowing());
		assertEquals("wait_take", parcel(server, "S018").getString("status"));
		// without the weight the pickup is recorded, and waits for its make-up entry
		type(v, R.id.dialog_msg_et, "YD5550001");
		click(v, "确定收件");
		assertEquals("take_to_finish", parcel(server, "S018").getString("status"));
	}

	@Test
	public void donePickupsShowPaymentAndSearch() throws Exception {
		// The filter icon shows only on the done page; switching back at 394 hides it.
		click(screen.findViewById(R.id.exp_indicator), "已收快件");
		assertEquals(View.VISIBLE, screen.findViewById(R.id.head_filter_iv).getVisibility());
		XListView list = list(page(screen, 1).getView());
		assertEquals(15, count(list));
		more(list);
		assertEquals(17, count(list));
		View row = row(list, 0);
		assertEquals(parcel(server, "S059").getString("express_code"), text(row, R.id.send_history_exp_id));
		// Row 0 (S059) is unpaid; row 9 is paid.
		assertEquals("未支付", text(row, R.id.send_history_pay_status));
		assertEquals(parcel(server, "S076").getString("express_code"), text(row(list, 8), R.id.send_history_exp_id));
		assertEquals("已支付", text(row(list, 9), R.id.send_history_pay_status));

		press(screen, R.id.head_filter_iv);
		View v = dialogView();
		type(v, R.id.dialog_query_mouth_telephone_et, "12345");
		click(v, "确定");
		// A five-digit number is refused as a phone number.
		assertEquals("无效的手机号码", toast());
		type(v, R.id.dialog_query_mouth_telephone_et, parcel(server, "S070").getString("sender_user_phone"));
		find(v, "确定").performClick();
		// relayout and settle let the list show the search result: one row, S070.
		relayout(list);
		Backend.settle();
		assertEquals(1, count(list));
		assertEquals(parcel(server, "S070").getString("express_code"), text(row(list, 0), R.id.send_history_exp_id));
		press(screen, R.id.head_filter_iv);
		type(dialogView(), R.id.dialog_query_take_telephone_et, parcel(server, "S076").getString("receiver_user_phone"));
		click(dialogView(), "确定");
		assertEquals(1, count(list));
		assertEquals(parcel(server, "S076").getString("express_code"), text(row(list, 0), R.id.send_history_exp_id));

		press(screen, R.id.head_filter_iv);
		v = dialogView();
		// A scanned express code works as a search term too; the single hit shows S053's receiver
		// phone.
		press(v, R.id.scan$bt);
		scan(screen, parcel(server, "S053").getString("express_code"));
		click(v, "确定");
		assertEquals(1, count(list));
		assertEquals(parcel(server, "S053").getString("receiver_user_phone"), text(row(list, 0), R.id.send_history_take_phone));

		// A pull-to-refresh drops the search and reloads the first 15 done pickups.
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
		// Changes the server's "door_take" data so that the next page comes back empty; the 15
		// rows already shown must stay.
		collectedMeanwhile(server, "door_take", 2);
		more(list);
		assertEquals(15, count(list));
	}

	@Test
	public void aCancelledSearchLeavesLoadMoreOnTheSearch() throws Exception {
		// all done pickups but S059 come from one sender, so the search has a second page
		oneSender(server, "door_take", "S059", "13912345678");
		// After the search is cancelled, load-more still pages the search. Its first page of 15
		// plus one more row from that sender gives 16.
		XListView list = searchCancelAndLoadMore(screen, "13912345678");
		assertEquals(16, count(list));
		assertEquals("13912345678", text(row(list, 15), R.id.send_history_send_phone));
	}
}
