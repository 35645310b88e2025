/*
 * Drives the problem-parcel screen under Robolectric and checks its four tabs against parcels that
 * the backend server holds as JSON. Every test starts signed in. The screen is reached either from
 * the home activity's page 1 or through tab(), which builds it once and keeps it in screen so that
 * later helpers and intent checks all use the same instance. Each tap that sends a request is
 * followed by Backend.settle() before anything is asserted. Row actions are checked twice: by the
 * latest toast and by reading back the live parcel object that parcel() returns.
 */
package cc.tallero.app.app4courier;

import static cc.tallero.app.app4courier.Backend.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cc.tallero.app.app4courier.tabmain.TabMainActivity;
import cc.tallero.app.app4courier.view.ExceptionActivity;
import cc.tallero.app.app4courier.view.MyDeliverExpressActivity;

/** Problem parcels: ExceptionActivity and its four tabs against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ProblemParcelsTest extends WithBackend {
	/**
	 * Null until a test opens the screen; the first test assigns it from the started intent, and
	 * tab() builds it on first use in the other tests.
	 */
	private ExceptionActivity screen;

	@Before
	public void setUp() throws Exception {
		// Runs before every test, so each one starts signed in.
		Backend.signIn();
	}

	@Test
	public void problemParcelsOpenFromTheMeTabWithFourTabsAndTheParcelQuery() {
		TabMainActivity home = Robolectric.buildActivity(TabMainActivity.class).setup().get();
		Backend.settle();
		// Moves the pager to page 1, where the problem-parcel entry sits, and settles so its views
		// exist before the click.
		home.setPage(1);
		Backend.settle();
		home.findViewById(R.id.my_get_exception_exp_layout).performClick();
		// The click only records the intent in Robolectric; building the activity from that intent
		// passes its extras into onCreate.
		Intent open = shadowOf(home).getNextStartedActivity();
		assertEquals(ExceptionActivity.class.getName(), open.getComponent().getClassName());
		screen = Robolectric.buildActivity(ExceptionActivity.class, open).setup().get();
		Backend.settle();
		ViewGroup tabs = (ViewGroup) screen.findViewById(R.id.exception_indicator);
		assertEquals(4, tabs.getChildCount());
		// Child 3 is the fourth tab, the failed-SMS list.
		assertEquals("短信通知失败", ((TextView) tabs.getChildAt(3)).getText().toString());
		// The right title button opens the parcel query screen and marks the request with
		// isFromIndex set to true.
		screen.findViewById(R.id.title_btn_right).performClick();
		Intent query = shadowOf(screen).getNextStartedActivity();
		assertEquals(MyDeliverExpressActivity.class.getName(), query.getComponent().getClassName());
		assertTrue(query.getBooleanExtra("isFromIndex", false));
	}

	@Test
	public void deliveredNotCollectedListsPageAndTheirRowsResendChangeDialAndLock() throws Exception {
		View tab = tab(0);
		ListView today = (ListView) tab.findViewById(R.id.list_view);
		// today's list holds what was stored more than the bar's hours ago, not a parcel of minutes ago
		assertFalse(texts(today, R.id.exception_no_value).contains("ZT2000000001"));
		SeekBar bar = (SeekBar) tab.findViewById(R.id.queryexception_seek);
		// setProgress alone sends no query. The fragment is the bar's listener and is found
		// through the ViewPager tag "android:switcher:<pagerId>:<position>", so
		// onStopTrackingTouch is called by hand, as when a drag ends.
		bar.setProgress(1);
		((SeekBar.OnSeekBarChangeListener) screen.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.exception_viewPager + ":0")).onStopTrackingTouch(bar);
		Backend.settle();
		assertFalse(texts(today, R.id.exception_no_value).contains("ZT2000000001"));
		// Each entry holds a header to tap, its list and its count text, for yesterday and for the
		// other days.
		int[][] others = { { R.id.yesterday_nottake_tip_rl, R.id.yesterday_list_view, R.id.yesterday_itemtitle_num_tv },
				{ R.id.otherday_nottake_tip_rl, R.id.otherday_list_view, R.id.otherday_itemtitle_num_tv } };
		for (int[] section : others) {
			// A collapsed section starts empty. Tapping its header loads a first page of 15 rows,
			// while the count text shows a total above 15, so more pages remain.
			assertEquals(0, rows((ListView) tab.findViewById(section[1])).getCount());
			tab.findViewById(section[0]).performClick();
			Backend.settle();
			assertTrue(totals(tab, section[2]) > 15);
			assertEquals(15, rows((ListView) tab.findViewById(section[1])).getCount());
		}
		// a pull-to-refresh tells each list that its rows are gone (today's may be empty just after midnight)
		refreshAndLayOut(today);
		for (int[] section : others) {
			refreshAndLayOut((ListView) tab.findViewById(section[1]));
		}
		// One settle after all four refreshes lets every reply arrive; yesterday's list comes back
		// to a single page of 15.
		Backend.settle();
		ListView yesterday = (ListView) tab.findViewById(R.id.yesterday_list_view);
		assertEquals(15, rows(yesterday).getCount());
		loadMore(yesterday);
		// A single load-more fetches the rest, so the row count equals the total in the section
		// header.
		assertEquals(totals(tab, R.id.yesterday_itemtitle_num_tv), rows(yesterday).getCount());
		// a row bound again to a parcel without a failure reason shows none
		List<String> remarks = texts(yesterday, R.id.exception_remark);
		int reason = 0;
		while (remarks.get(reason).isEmpty()) {
			reason++;
		}
		View recycled = row(yesterday, reason);
		rows(yesterday).getView(remarks.indexOf(""), recycled, yesterday);
		assertEquals("", text(recycled, R.id.exception_remark));

		// a row not locked yet: just after midnight the list begins with a parcel stored locked
		View row = rowWith(yesterday, R.id.exception_exp_status, "投递待取");
		String code = text(row, R.id.exception_no_value);
		// The object is the one held in the server's data, so changes the server makes through
		// requests can be read from it afterwards.
		JSONObject parcel = parcel(code);
		int sms = parcel.getInt("sms_count");
		row.findViewById(R.id.query_exception_resendsms_btn).performClick();
		Backend.settle();
		assertEquals("取件短信已重新发送", ShadowToast.getTextOfLatestToast());
		// A resend raises sms_count by exactly one.
		assertEquals(sms + 1, parcel.getInt("sms_count"));

		// A seven-digit number is refused with a toast. The eleven-digit one is accepted and
		// stored on the parcel.
		changePhone(row.findViewById(R.id.query_exception_update_telephone_btn), "1391234");
		assertEquals("无效的手机号码", ShadowToast.getTextOfLatestToast());
		changePhone(row.findViewById(R.id.query_exception_update_telephone_btn), "13912345678");
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
		assertEquals("13912345678", parcel.getString("take_user_phone"));
		// The dial intent uses the new number, which shows that the row now holds the changed
		// phone.
		row.findViewById(R.id.exception_call_phone_btn).performClick();
		Intent dial = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:13912345678", dial.getDataString());

		// locking a row of yesterday's list changes that row and leaves today's rows as they were
		List<String> todays = texts(today, R.id.exception_exp_status);
		row.findViewById(R.id.query_exception_lock_btn).performClick();
		Backend.settle();
		assertEquals("已锁定", ShadowToast.getTextOfLatestToast());
		assertEquals("deliver_lock", parcel.getString("status"));
		// The row is looked up again by its code because the list is bound afresh after the lock;
		// the old view is not relied on.
		row = rowWith(yesterday, R.id.exception_no_value, code);
		assertEquals("投递未取已锁定", text(row, R.id.exception_exp_status));
		assertEquals("解锁", text(row, R.id.query_exception_lock_btn));
		assertEquals(todays, texts(today, R.id.exception_exp_status));
		// The same button toggles: a second tap unlocks the parcel and returns its status to
		// deliver_to_be_take.
		row.findViewById(R.id.query_exception_lock_btn).performClick();
		Backend.settle();
		assertEquals("已解锁", ShadowToast.getTextOfLatestToast());
		assertEquals("deliver_to_be_take", parcel.getString("status"));
		assertEquals("投递待取", text(rowWith(yesterday, R.id.exception_no_value, code), R.id.exception_exp_status));
	}

	@Test
	public void overnightAndOverdueListsPageAndTheirRowsResendAndDial() throws Exception {
		String firstOvernight = null;
		// Tabs 1 and 2 use the same row ids, so one loop checks both.
		for (int t = 1; t <= 2; t++) {
			ListView list = (ListView) tab(t).findViewById(R.id.list_view);
			// The first page holds 15 rows, and a refresh replaces the rows rather than adding to
			// them, so the count stays 15.
			assertEquals(15, rows(list).getCount());
			refreshAndLayOut(list);
			Backend.settle();
			assertEquals(15, rows(list).getCount());
			loadMore(list);
			assertTrue(rows(list).getCount() > 15);
			// two pages by day; just after midnight the parcels of minutes ago are overnight too
			for (int page = 2; page < 10 && "查看更多".equals(footer(list).getText().toString()); page++) {
				loadMore(list);
			}
			int all = rows(list).getCount();
			loadMore(list);
			assertEquals(all, rows(list).getCount());
			View row = row(list, 0);
			String code = text(row, R.id.exception_no_value);
			// firstOvernight is null on the first pass, so this assert only compares something on
			// tab 2, where the first row must differ from tab 1's.
			assertNotEquals(firstOvernight, code);
			firstOvernight = code;
			row.findViewById(R.id.exception_resendsms_btn).performClick();
			Backend.settle();
			assertEquals("取件短信已重新发送", ShadowToast.getTextOfLatestToast());
			// The assert expects 2 after one resend, so these first rows start with an sms_count
			// of 1.
			assertEquals(2, parcel(code).getInt("sms_count"));
			row.findViewById(R.id.exception_call_phone_btn).performClick();
			assertEquals("tel:" + text(row, R.id.exception_exp_telephone), shadowOf(screen).getNextStartedActivity().getDataString());
		}
	}

	@Test
	public void failedSmsListShowsTheReasonAndANewPhoneOnTheRow() throws Exception {
		// Tab 3 is the failed-SMS list; it uses exception_update_telephone rather than the
		// query_exception_* ids.
		ListView list = (ListView) tab(3).findViewById(R.id.list_view);
		assertEquals(15, rows(list).getCount());
		refreshAndLayOut(list);
		Backend.settle();
		assertEquals(15, rows(list).getCount());
		View row = row(list, 0);
		JSONObject parcel = parcel(text(row, R.id.exception_no_value));
		// The row's remark shows the parcel's failure_reason as stored.
		assertEquals(parcel.getString("failure_reason"), text(row, R.id.exception_remark));
		changePhone(row.findViewById(R.id.exception_update_telephone), "13700001111");
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
		// row() binds position 0 again, so this checks the adapter's data rather than the view
		// that was typed into.
		assertEquals("13700001111", text(row(list, 0), R.id.exception_exp_telephone));
		assertEquals("13700001111", parcel.getString("take_user_phone"));
	}

	@Test
	public void aParcelTakenMeanwhileIsNotLockedAndAFailedLoadSaysBusy() throws Exception {
		View tab = tab(0);
		tab.findViewById(R.id.yesterday_nottake_tip_rl).performClick();
		Backend.settle();
		ListView yesterday = (ListView) tab.findViewById(R.id.yesterday_list_view);
		View row = rowWith(yesterday, R.id.exception_exp_status, "投递待取");
		String code = text(row, R.id.exception_no_value);
		// The status is changed straight in the server's data, so the app still lists the parcel
		// as awaiting pickup. The lock request is then refused with a toast, and the row keeps its
		// status.
		parcel(code).put("status", "take_success");
		row.findViewById(R.id.query_exception_lock_btn).performClick();
		Backend.settle();
		assertEquals("快件不在柜中", ShadowToast.getTextOfLatestToast());
		assertEquals("投递待取", text(rowWith(yesterday, R.id.exception_no_value, code), R.id.exception_exp_status));
		ListView today = (ListView) tab.findViewById(R.id.list_view);
		// With the server stopped, the refresh fails. showedToast checks every toast shown, not
		// only the latest.
		server.stop();
		((com.widget.XListView) today).pullRefresh();
		Backend.settle();
		assertTrue(ShadowToast.showedToast("系统繁忙,请稍候再试。"));
	}

	/** Opens the screen (once) and selects a tab; returns the tab's view. */
	private View tab(int i) {
		// Builds the screen only once, so repeated calls select tabs on the same activity.
		if (screen == null) {
			screen = Robolectric.buildActivity(ExceptionActivity.class).setup().get();
		}
		((ViewGroup) screen.findViewById(R.id.exception_indicator)).getChildAt(i).performClick();
		Backend.settle();
		// FragmentPagerAdapter tags each page's fragment "android:switcher:<pagerId>:<position>";
		// the tab click and the settle before it make sure the fragment exists.
		return screen.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.exception_viewPager + ":" + i).getView();
	}

	/** Pulls a list to refresh and lays it out again before the reply comes. */
	private static void refreshAndLayOut(ListView list) {
		((com.widget.XListView) list).pullRefresh();
		Backend.relayout(list);
	}

	/** Types a number into a row's change-phone dialog and confirms it. */
	private static void changePhone(View button, String phone) {
		button.performClick();
		// The dialog opened by the button's click is the latest one.
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.dialog_msg_et)).setText(phone);
		// The confirm button is found by its text anywhere in the dialog's window, through
		// click().
		click(dialog.getWindow().getDecorView(), "确定");
		Backend.settle();
	}

	/** The seeded parcel with this express code, live in the stand-in. */
	private JSONObject parcel(String code) throws Exception {
		// Searches the problems data before the delivery data and returns the first parcel whose
		// express_code matches. When neither holds one, the AssertionError fails the test.
		for (String file : new String[] { "problems", "delivery" }) {
			JSONArray parcels = server.data(file).getJSONArray("parcels");
			for (int i = 0; i < parcels.length(); i++) {
				if (parcels.getJSONObject(i).getString("express_code").equals(code)) {
					return parcels.getJSONObject(i);
				}
			}
		}
		throw new AssertionError("no parcel " + code);
	}

	/** The text of one view in each row of a list. */
	private static List<String> texts(ListView list, int id) {
		List<String> texts = new ArrayList<String>();
		// Binds every position through row(), so rows outside the visible area are read too.
		for (int i = 0; i < rows(list).getCount(); i++) {
			texts.add(text(row(list, i), id));
		}
		return texts;
	}

	/** The first row of a list whose view of this id shows this text, bound afresh. */
	private static View rowWith(ListView list, int id, String text) {
		return row(list, texts(list, id).indexOf(text));
	}

	private static int totals(View tab, int id) {
		// The count text is a number followed by a fixed suffix; removing the suffix leaves the
		// number, so "23个快件投递未取" gives 23. Any other format makes parseInt throw
		// NumberFormatException.
		return Integer.parseInt(text(tab, id).replace("个快件投递未取", ""));
	}

	/** Taps the first shown view with this text. */
	static boolean click(View root, String text) {
		// Searches depth-first and matches only visible TextViews, which include Buttons, with
		// exactly this text. The result is performClick's own, so a match without a click listener
		// returns false and the search goes on through its siblings.
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString()) && root.getVisibility() == View.VISIBLE) {
			return root.performClick();
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				if (click(((ViewGroup) root).getChildAt(i), text)) {
					return true;
				}
			}
		}
		// False means no visible view with this text handled the click.
		return false;
	}
}
