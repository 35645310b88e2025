/*
 * Tests the pickup screens against the server's pickup data: grabbing open orders, make-up entry,
 * the courier's collected parcels, the door and locker collect screens, and the finished-parcel
 * history. It also holds the static helpers these tests share. Each test builds an activity, or
 * hosts a fragment in a bare FragmentActivity, waits with Backend.settle, then presses row
 * buttons, answers dialogs and scanner requests, and checks toasts and parcel records. Several
 * helpers change the server's parcels between page loads to act as other couriers' work. A later
 * page then comes back short or empty, and the tests check that the rows already shown stay.
 */
package cc.tallero.app.app4courier;

import static cc.tallero.app.app4courier.Backend.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.zxing.CaptureActivity;
import com.widget.XListView;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cc.tallero.app.app4courier.view.DueInExpActivity;
import cc.tallero.app.app4courier.view.HavegetFragment;
import cc.tallero.app.app4courier.view.MakeupActivity;
import cc.tallero.app.app4courier.view.MyExpActivity;
import cc.tallero.app.app4courier.view.MyExpHisFragment;
import cc.tallero.app.app4courier.view.Open4getActivity;
import cc.tallero.app.app4courier.view.Open4getFragment;
import cc.tallero.app.app4courier.view.ToBegetActivity;
import cc.tallero.app.app4courier.view.ToBegetFragment;
import server.StandInServer;

/** Grab, make-up entry, my collected parcels and the screens nothing opens; helpers for the pickup tests. */
@RunWith(RobolectricTestRunner.class)
public class PickupTest extends WithBackend {
	@Before
	public void setUp() throws Exception {
		Backend.signIn();
	}

	@Test
	public void openOrdersAreGrabbedUnderACompanyTheyAllow() throws Exception {
		ToBegetActivity screen = Robolectric.buildActivity(ToBegetActivity.class).setup().get();
		// A second grab screen loads the same list. It keeps its rows from before the grabs below
		// and is used for the refused grab at the end.
		ToBegetActivity stale = Robolectric.buildActivity(ToBegetActivity.class).setup().get();
		Backend.settle();
		XListView list = list(screen.getWindow().getDecorView());
		assertEquals(15, count(list));
		more(list);
		// The first page holds 15 open orders, and one more load brings the total to 17.
		assertEquals(17, count(list));
		assertEquals("上门收件", text(row(list, 0), R.id.tobeget_exp_qj_type));
		assertEquals("自助寄件", text(row(list, 1), R.id.tobeget_exp_qj_type));

		// S003 may go to 圆通速递 or 中通快递; the courier is with 圆通速递 alone, so no question is asked
		press(row(list, 2), R.id.tobeget_get_btn);
		assertEquals("抢件成功", toast());
		// The grab assigns the parcel to courier 10001 and moves it from wait_grab to wait_take.
		JSONObject grabbed = parcel(server, "S003");
		assertEquals("10001", grabbed.getString("courier_id"));
		assertEquals("wait_take", grabbed.getString("status"));
		assertEquals("圆通速递", grabbed.getString("client_ic_name"));
		// The grabbed row leaves the list, and the next parcel moves up into row 2.
		assertEquals(15, count(list));
		assertEquals(parcel(server, "S004").getString("sender_user_name"), text(row(list, 2), R.id.tobeget_exp_user_name));

		// S006 may go to 申通快递 or 中通快递, neither the courier's: the courier picks one
		press(row(list, 4), R.id.tobeget_get_btn);
		View v = dialogView();
		// The dialog offers one radio button per company the parcel allows, two here.
		assertEquals(2, ((RadioGroup) v.findViewById(R.id.boxsize_filter_rg)).getChildCount());
		click(v, "中通快递");
		click(v, "确定");
		assertEquals("抢件成功", toast());
		// The id of the company picked in the dialog is stored on the parcel.
		assertEquals("EC03", parcel(server, "S006").getString("client_ic_id"));

		// a list loaded before the grab offers it still; the stand-in refuses it
		press(row(list(stale.getWindow().getDecorView()), 2), R.id.tobeget_get_btn);
		assertEquals("该快件已被抢或已取消", toast());
		// The refused grab leaves the first grab's company in place.
		assertEquals("圆通速递", parcel(server, "S003").getString("client_ic_name"));
	}

	@Test
	public void makeUpEntryCompletesACollectedParcel() throws Exception {
		MakeupActivity screen = Robolectric.buildActivity(MakeupActivity.class).setup().get();
		Backend.settle();
		XListView list = list(screen.getWindow().getDecorView());
		assertEquals(15, count(list));
		more(list);
		// The first page holds 15 rows, and one more load makes 16.
		assertEquals(16, count(list));
		String code = parcel(server, "S052").getString("express_code");
		assertEquals(code, text(row(list, 0), R.id.open4get_expcode_value));

		press(row(list, 0), R.id.open4get_open_btn);
		Dialog d = dialog();
		View v = d.getWindow().getDecorView();
		// The dialog comes pre-filled with the parcel's code.
		assertEquals(code, text(v, R.id.dialog_msg_et));
		click(v, "确定收件");
		// The same dialog stays in use through each refusal. Freight is checked before weight, and
		// each missing field gets its own toast.
		assertEquals("请填写运费", toast());
		type(v, R.id.dialog_msg_value_et, "15");
		click(v, "确定收件");
		assertEquals("请填写重量", toast());
		type(v, R.id.dialog_zl_value_et, "3");
		click(v, "确定收件");
		assertEquals("快件信息已录入。", toast());
		assertFalse(d.isShowing());
		assertEquals("taken", parcel(server, "S052").getString("status"));
		// The weight is stored as the typed string.
		assertEquals("3", parcel(server, "S052").getString("weight"));
		// The completed parcel leaves the list, and S053 becomes the first row.
		assertEquals(15, count(list));
		assertEquals(parcel(server, "S053").getString("express_code"), text(row(list, 0), R.id.open4get_expcode_value));
	}

	@Test
	public void myCollectedParcelsAreAcceptedAndRejectedOnBothTabs() throws Exception {
		Intent self = new Intent(RuntimeEnvironment.getApplication(), MyExpActivity.class).putExtra("type", 1);
		MyExpActivity screen = Robolectric.buildActivity(MyExpActivity.class, self).setup().get();
		Backend.settle();
		XListView list = list(page(screen, 1).getView());
		// Pressing open starts the scanner. scan answers it with S035's box code, and that brings
		// up the box dialog.
		press(row(list, 0), R.id.open4get_open_btn);
		scan(screen, parcel(server, "S035").getString("box_code"));
		View v = dialogView();
		assertEquals("格口信息:西丽站 06号箱.请选择下一步的操作", text(v, R.id.dialog_msg_tv));
		type(v, R.id.dialog_msg_et, "ZT300400");
		click(v, "确定收件");
		assertEquals("快递单号已录入,请关好箱门,谢谢。", toast());
		// A typed tracking number moves this locker parcel to take_to_finish.
		assertEquals("take_to_finish", parcel(server, "S035").getString("status"));
		press(row(list, 0), R.id.open4get_open_btn);
		scan(screen, parcel(server, "S036").getString("box_code"));
		v = dialogView();
		// Rejecting with a remark marks the parcel rejected.
		type(v, R.id.dialog_msg_remark_et, "箱内无物品");
		click(v, "拒收");
		assertEquals("拒收信息已录入,请关好箱门", toast());
		assertEquals("rejected", parcel(server, "S036").getString("status"));

		// Switches tabs by clicking the indicator's label, not by swiping the pager.
		click(screen.findViewById(R.id.exp_indicator), "上门收件");
		list = list(page(screen, 0).getView());
		press(row(list, 0), R.id.duein_exp_confirm_btn);
		v = dialogView();
		click(v, "确定收件");
		// A missing tracking number is refused with a toast before anything is sent.
		assertEquals("请输入或扫描快递单号", toast());
		type(v, R.id.dialog_msg_et, "ZT300401");
		click(v, "确定收件");
		assertEquals("快件已确认揽收。", toast());
		// On this tab a tracking number alone completes the pickup and gives take_to_finish. The
		// door screen in the next test also asks for freight and weight and gives taken.
		assertEquals("take_to_finish", parcel(server, "S018").getString("status"));
		press(row(list, 0), R.id.duein_exp_confirm_btn);
		v = dialogView();
		type(v, R.id.dialog_msg_remark_et, "地址有误");
		click(v, "拒收");
		assertEquals("拒收信息已录入.", toast());
		assertEquals("rejected", parcel(server, "S019").getString("status"));
	}

	@Test
	public void theScreensNothingOpensWorkWhenStarted() throws Exception {
		DueInExpActivity door = Robolectric.buildActivity(DueInExpActivity.class).setup().get();
		Backend.settle();
		XListView list = list(door.getWindow().getDecorView());
		assertEquals(15, count(list));
		press(row(list, 0), R.id.duein_exp_confirm_btn);
		View v = dialogView();
		type(v, R.id.dialog_msg_et, "SF800900");
		// Freight is filled in but weight is left out, so only the weight toast is expected.
		type(v, R.id.dialog_msg_value_et, "9");
		click(v, "确定收件");
		assertEquals("请填写重量", toast());
		type(v, R.id.dialog_zl_value_et, "2");
		click(v, "确定收件");
		assertEquals("快件已确认揽收。", toast());
		// Collected on the door screen, S018 ends in taken.
		assertEquals("taken", parcel(server, "S018").getString("status"));

		Open4getActivity self = Robolectric.buildActivity(Open4getActivity.class).setup().get();
		Backend.settle();
		list = list(self.getWindow().getDecorView());
		assertEquals(15, count(list));
		press(row(list, 0), R.id.open4get_open_btn);
		scan(self, parcel(server, "S035").getString("box_code"));
		v = dialogView();
		// All four fields are filled this time, so the first confirm succeeds.
		type(v, R.id.dialog_msg_et, "SF800901");
		type(v, R.id.dialog_msg_value_et, "9");
		type(v, R.id.dialog_zl_value_et, "2");
		type(v, R.id.dialog_support_value_et, "3");
		click(v, "确定收件");
		assertEquals("快递单号已录入,请关好箱门,谢谢。", toast());
		assertEquals("taken", parcel(server, "S035").getString("status"));
	}

	// ---- helpers shared by the pickup tests ----

	static XListView list(View root) {
		// Every list screen here uses the same list id, so this one lookup serves activity windows
		// and fragment views alike.
		return (XListView) root.findViewById(R.id.list_view);
	}

	static void type(View root, int id, String text) {
		((EditText) root.findViewById(id)).setText(text);
	}

	/** Clicks the shown view whose text is the given one, then waits for the calls it makes. */
	static void click(View root, String text) {
		View v = find(root, text);
		// The failure message names the label that was not found.
		assertNotNull("no view saying " + text, v);
		v.performClick();
		Backend.settle();
	}

	/**
	 * Searches depth-first and skips any subtree whose root is not VISIBLE, so labels inside
	 * hidden views are never matched. The first match in child order wins.
	 */
	static View find(View v, String text) {
		if (v.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = find(((ViewGroup) v).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	static void press(View root, int id) {
		// Clicks a view found by id under a given view and waits for its calls. The overload below
		// does the same from a whole activity.
		root.findViewById(id).performClick();
		Backend.settle();
	}

	static void press(Activity a, int id) {
		a.findViewById(id).performClick();
		Backend.settle();
	}

	/** The list's footer asks for the next page. */
	static void more(XListView list) {
		// The footer is the adapter's last position. Its view is built anew from the adapter and
		// searched for the load-more label.
		click(list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list), "查看更多");
	}

	static Dialog dialog() {
		// The last dialog shown anywhere in the test, not necessarily one from the current screen.
		return ShadowDialog.getLatestDialog();
	}

	static View dialogView() {
		return dialog().getWindow().getDecorView();
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** The page fragment of a tabbed screen. */
	static Fragment page(FragmentActivity a, int position) {
		// Relies on the tag FragmentPagerAdapter gives each page it adds, built from the pager's
		// view id and the position. The lookup returns null for a page that was never created.
		return a.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.exp_viewPager + ":" + position);
	}

	/** Answers the scanner screen the activity opened last with the code. */
	static void scan(Activity a, String code) {
		// getNextStartedActivity removes the intent it returns, so each scan answers exactly one
		// scanner start.
		Intent scanner = shadowOf(a).getNextStartedActivity();
		assertEquals(CaptureActivity.class.getName(), scanner.getComponent().getClassName());
		// Delivers RESULT_OK with the code under result, as if the capture screen had returned it.
		shadowOf(a).receiveResult(scanner, Activity.RESULT_OK, new Intent().putExtra("result", code));
		Backend.settle();
	}

	/** A parcel's record in the stand-in. */
	static JSONObject parcel(StandInServer server, String id) throws Exception {
		// Unlike the pay order lookup, this throws an AssertionError naming the id when no parcel
		// matches.
		JSONArray all = server.data("pickup").getJSONArray("parcels");
		for (int i = 0; i < all.length(); i++) {
			if (all.getJSONObject(i).getString("express_id").equals(id)) {
				return all.getJSONObject(i);
			}
		}
		throw new AssertionError(id);
	}

	@Test
	public void theGrabScreenKeepsItsRowsAndOffersACompanyWithoutAName() throws Exception {
		ToBegetActivity screen = Robolectric.buildActivity(ToBegetActivity.class).setup().get();
		Backend.settle();
		XListView list = list(screen.getWindow().getDecorView());
		// The first page shows 15 of the 17 open orders.
		assertEquals(15, count(list));
		// S006 may go to 申通快递 or 中通快递, neither the courier's, but names only the first
		parcel(server, "S006").put("ic_name", "申通快递");
		// two are grabbed elsewhere, so the second page comes back empty
		grabbedMeanwhile(server, 2, "S006");
		more(list);
		// The two grabbed elsewhere left exactly 15 open, so the next page adds nothing.
		assertEquals(15, count(list));
		// The refresh reloads the first page, which still holds the same 15 open orders.
		screen.onRefresh();
		relayout(list);
		Backend.settle();
		assertEquals(15, count(list));

		// S006 is found by its sender's name, since earlier grabs may have moved its row.
		press(rowSaying(list, R.id.tobeget_exp_user_name, parcel(server, "S006").getString("sender_user_name")), R.id.tobeget_get_btn);
		View v = dialogView();
		// The company without a name appears in the dialog under its id EC03.
		assertNotNull(find(v, "EC03"));
		click(v, "申通快递");
		click(v, "确定");
		assertEquals("抢件成功", toast());
		// Picking the named company stores its id EC02.
		assertEquals("EC02", parcel(server, "S006").getString("client_ic_id"));
	}

	@Test
	public void theGrabPageKeepsItsRowsAndTellsItsList() throws Exception {
		// The fragment version of the grab list, hosted on its own, with its first page already
		// loaded.
		ToBegetFragment page = host(new ToBegetFragment());
		XListView list = list(page.getView());
		assertEquals(15, count(list));
		grabbedMeanwhile(server, 2);
		more(list);
		// Two grabbed elsewhere leave the next page empty, and the 15 rows shown remain.
		assertEquals(15, count(list));
		page.onRefresh();
		relayout(list);
		Backend.settle();
		assertEquals(15, count(list));
	}

	@Test
	public void theLockerScreenKeepsItsRowsTellsItsListAndNeedsATrackingNumber() throws Exception {
		Open4getActivity self = Robolectric.buildActivity(Open4getActivity.class).setup().get();
		Backend.settle();
		// The locker pickups are the self_sent kind.
		XListView list = list(self.getWindow().getDecorView());
		// two are collected elsewhere, so the second page comes back empty
		collectedMeanwhile(server, "self_sent", 2);
		more(list);
		assertEquals(15, count(list));
		self.onRefresh();
		relayout(list);
		Backend.settle();
		assertEquals(15, count(list));
		// S037 is paid on arrival, so neither its freight nor an insurance fee is asked for
		press(rowSaying(list, R.id.open4get_point_value, parcel(server, "S037").getString("express_location")), R.id.open4get_open_btn);
		scan(self, parcel(server, "S037").getString("box_code"));
		Dialog d = dialog();
		click(d.getWindow().getDecorView(), "确定收件");
		assertEquals("请输入或扫描快递单号", toast());
		// Even without freight or fee fields, a missing tracking number is refused and the dialog
		// stays up.
		assertTrue(d.isShowing());
	}

	@Test
	public void myLockerPickupsKeepTheirRowsAndTellTheirList() throws Exception {
		Intent mine = new Intent(RuntimeEnvironment.getApplication(), MyExpActivity.class).putExtra("type", 1);
		MyExpActivity screen = Robolectric.buildActivity(MyExpActivity.class, mine).setup().get();
		Backend.settle();
		XListView list = list(page(screen, 1).getView());
		assertEquals(15, count(list));
		collectedMeanwhile(server, "self_sent", 2);
		more(list);
		assertEquals(15, count(list));
		((Open4getFragment) page(screen, 1)).onRefresh();
		relayout(list);
		Backend.settle();
		assertEquals(15, count(list));
	}

	/** The row of a pull-to-refresh list whose view id shows the text. */
	static View rowSaying(XListView list, int id, String text) {
		// count and row are re-read on each pass. An AssertionError carrying the text is thrown if
		// no row shows it.
		for (int i = 0; i < count(list); i++) {
			if (text.equals(text(row(list, i), id))) {
				return row(list, i);
			}
		}
		throw new AssertionError(text);
	}

	/** Another courier grabs n open orders, other than those kept, while a list is shown. */
	static void grabbedMeanwhile(StandInServer server, int n, String... kept) throws Exception {
		JSONArray all = server.data("pickup").getJSONArray("parcels");
		// Walks from the start and turns up to n wait_grab parcels outside kept into wait_take
		// under courier 10002. Fewer change if the matching parcels run out.
		for (int i = 0; i < all.length() && n > 0; i++) {
			JSONObject p = all.getJSONObject(i);
			if (p.getString("status").equals("wait_grab") && !Arrays.asList(kept).contains(p.getString("express_id"))) {
				// JSONObject.put returns the same object, so both fields are set on p.
				p.put("status", "wait_take").put("courier_id", "10002");
				n--;
			}
		}
	}

	/** The courier's last n waiting pickups of a kind (door_take, self_sent) are collected elsewhere while a list is shown. */
	static void collectedMeanwhile(StandInServer server, String sentType, int n) throws Exception {
		JSONArray all = server.data("pickup").getJSONArray("parcels");
		// Walks from the end, so it is the last n matches in array order that become taken.
		for (int i = all.length() - 1; i >= 0 && n > 0; i--) {
			JSONObject p = all.getJSONObject(i);
			if (p.getString("sent_type").equals(sentType) && p.getString("status").equals("wait_take")
					&& p.optString("courier_id").equals("10001")) {
				p.put("status", "taken");
				n--;
			}
		}
	}

	/** Gives all of the courier's done pickups of a kind (door_take, self_sent) but one the same sender phone. */
	static void oneSender(StandInServer server, String sentType, String except, String phone) throws Exception {
		JSONArray all = server.data("pickup").getJSONArray("parcels");
		for (int i = 0; i < all.length(); i++) {
			JSONObject p = all.getJSONObject(i);
			// The regex matches a status of exactly taken or take_to_finish, and the except id
			// keeps its own phone.
			if (p.getString("sent_type").equals(sentType) && p.getString("status").matches("taken|take_to_finish")
					&& !p.getString("express_id").equals(except)) {
				p.put("sender_user_phone", phone);
			}
		}
	}

	/**
	 * On a screen's done tab (page 1), searches by the sender's phone, opens the search dialog again and
	 * cancels it, then loads more: the list that the next page was added to.
	 */
	static XListView searchCancelAndLoadMore(FragmentActivity screen, String phone) {
		click(screen.findViewById(R.id.exp_indicator), "已收快件");
		XListView list = list(page(screen, 1).getView());
		press(screen, R.id.head_filter_iv);
		type(dialogView(), R.id.dialog_query_mouth_telephone_et, phone);
		click(dialogView(), "确定");
		// The search by phone still fills a full first page of 15.
		assertEquals(15, count(list));
		press(screen, R.id.head_filter_iv);
		// The second filter dialog is cancelled before paging.
		click(dialogView(), "取消");
		more(list);
		return list;
	}

	// ---- the collect lists: refreshes, empty later pages, my finished parcels ----

	@Test
	public void aRefreshTellsTheCollectListsAtOnce() throws Exception {
		// Each screen is built inline, and the single settle after the array waits for all five
		// first loads. The history fragment's list is its today list, found by its own id.
		XListView[] lists = { list(Robolectric.buildActivity(DueInExpActivity.class).setup().get().getWindow().getDecorView()),
				list(Robolectric.buildActivity(MakeupActivity.class).setup().get().getWindow().getDecorView()),
				list(page(Robolectric.buildActivity(MyExpActivity.class).setup().get(), 0).getView()),
				list(host(new HavegetFragment()).getView()),
				(XListView) host(new MyExpHisFragment()).getView().findViewById(R.id.list_view_today) };
		Backend.settle();
		for (XListView list : lists) {
			assertEquals(15, count(list));
			list.pullRefresh();
			relayout(list);
			Backend.settle();
			// After a pull refresh each list is back to exactly its first page.
			assertEquals(15, count(list));
		}
	}

	@Test
	public void anEmptyLaterPageKeepsTheRowsShown() throws Exception {
		XListView[] lists = { list(Robolectric.buildActivity(DueInExpActivity.class).setup().get().getWindow().getDecorView()),
				list(page(Robolectric.buildActivity(MyExpActivity.class).setup().get(), 0).getView()),
				list(Robolectric.buildActivity(MakeupActivity.class).setup().get().getWindow().getDecorView()),
				list(host(new HavegetFragment()).getView()),
				(XListView) host(new MyExpHisFragment()).getView().findViewById(R.id.list_view_today) };
		Backend.settle();
		// the rows after each list's first page are dealt with elsewhere meanwhile
		leaveOnePage(server, "door_take", "wait_take", "send_cancel", "send_to_be_cancel");
		leaveOnePage(server, null, "take_to_finish");
		leaveOnePage(server, null, "wait_take");
		leaveOnePage(server, null, "taken", "take_to_finish");
		for (XListView list : lists) {
			assertEquals(15, count(list));
			loadMore(list);
			// Every list's next page is empty, and each keeps its 15 rows.
			assertEquals(15, count(list));
		}
	}

	@Test
	public void myFinishedParcelsLoadPageByPageInTheirOwnSection() throws Exception {
		View v = host(new MyExpHisFragment()).getView();
		XListView today = (XListView) v.findViewById(R.id.list_view_today);
		XListView month = (XListView) v.findViewById(R.id.list_view_month);
		assertEquals(15, count(today));
		// After two more loads, the rows' codes are collected into a set, so a row shown twice
		// would lower the count of 34.
		loadMore(today);
		loadMore(today);
		java.util.Set<String> codes = new java.util.HashSet<String>();
		for (int i = 0; i < count(today); i++) {
			codes.add(text(row(today, i), R.id.exphis_no_value));
		}
		assertEquals(34, codes.size());
		today.pullRefresh();
		Backend.settle();
		assertEquals(View.VISIBLE, today.getVisibility());
		// A refresh brings the today list back to its first page and keeps it shown.
		assertEquals(15, count(today));

		// Opening the month section shows the month list and hides the today list.
		v.findViewById(R.id.myexphis_month_layout).performClick();
		Backend.settle();
		assertEquals(View.VISIBLE, month.getVisibility());
		assertEquals(View.GONE, today.getVisibility());
		assertEquals(15, count(month));
		// The hidden today list keeps its 15 rows.
		assertEquals(15, count(today));
		loadMore(month);
		// One more load fills a second full page: 15 + 15 = 30.
		assertEquals(30, count(month));
		// A second click closes the month section again.
		v.findViewById(R.id.myexphis_month_layout).performClick();
		Backend.settle();
		assertEquals(View.GONE, month.getVisibility());
	}

	/** Shows a fragment that no screen hosts in a plain activity and waits for its first page. */
	static <T extends Fragment> T host(T fragment) {
		FragmentActivity a = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		// executePendingTransactions makes the add happen at once, so getView is non-null before
		// settle waits for the first page.
		a.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
		a.getSupportFragmentManager().executePendingTransactions();
		Backend.settle();
		return fragment;
	}

	/** The stand-in drops the courier's parcels in the statuses (of the sent type, when given) until one page is left. */
	static void leaveOnePage(StandInServer server, String sentType, String... statuses) throws Exception {
		JSONArray all = server.data("pickup").getJSONArray("parcels");
		int left = 0;
		// Walks from the end, counting matching parcels. The first 15 met, which are the last 15
		// in array order, stay, and every earlier match is removed. With 20 matches, the first 5
		// in the array go. Removing at i while walking down never shifts an index still to be
		// visited.
		for (int i = all.length() - 1; i >= 0; i--) {
			JSONObject p = all.getJSONObject(i);
			if (p.optString("courier_id").equals("10001") && Arrays.asList(statuses).contains(p.optString("status"))
					&& (sentType == null || sentType.equals(p.optString("sent_type"))) && ++left > 15) {
				all.remove(i);
			}
		}
	}
}
