package cc.tallero.app.app4courier;

import static cc.tallero.app.app4courier.ProblemParcelsTest.click;
import static cc.tallero.app.app4courier.Backend.footer;
import static cc.tallero.app.app4courier.Backend.loadMore;
import static cc.tallero.app.app4courier.Backend.rows;
import static cc.tallero.app.app4courier.Backend.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.PopupWindow;
import android.widget.RadioGroup;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cc.tallero.app.app4courier.view.HelpTakeActivity;
import cc.tallero.app.app4courier.view.HelpTakeGrapFragment;
import cc.tallero.app.app4courier.view.PreArkActivity;
import cc.tallero.app.app4courier.view.SelectListActivity;
import cc.tallero.app.app4courier.view.WxColActivity;
import cc.tallero.app.app4courier.view.WxColGetFragment;
import cc.tallero.app.app4courier.view.WxColNotgetFragment;
import cc.tallero.app.app4courier.vo.ArkVO;
import cc.tallero.app.client.Response;
import se.emilsjolander.stickylistheaders.ExpandableStickyListHeadersListView;

/** WeChat pickup orders: HelpTakeActivity's four tabs and WxColActivity. */
@RunWith(RobolectricTestRunner.class)
public class WxPickupTest extends WithBackend {
	/**
	 * The activity whose fragments the helpers search. It is set by openHelpTake or by a test, and
	 * must be set again after each recreate.
	 */
	private FragmentActivity screen;
	/**
	 * Kept so that a test can recreate HelpTakeActivity.
	 */
	private ActivityController<HelpTakeActivity> helpTake;

	@Before
	public void setUp() throws Exception {
		Backend.signIn();
	}

	@Test
	public void ordersAreAcceptedFetchedOrFailedAndDispatchedThroughTheFourTabs() throws Exception {
		openHelpTake();
		ExpandableStickyListHeadersListView grab = tab(0);
		assertEquals(30, items(grab).size());
		loadMore(grab.getMList());
		// The first page holds 30 items, and loadMore adds 2, giving 32.
		assertEquals(32, items(grab).size());
		// Adapter row 0 is a header. Clicking it collapses its group, keyed by the row's item id,
		// and a second click expands it again.
		View header = rows(grab.getMList()).getView(0, null, grab.getMList());
		long headerId = rows(grab.getMList()).getItemId(0);
		header.performClick();
		assertTrue(grab.isHeaderCollapsed(headerId));
		header.performClick();
		assertFalse(grab.isHeaderCollapsed(headerId));
		// The order is taken before the click because the accepted item leaves the list, 32 to 31.
		JSONObject accepted = order(grab, 0);
		item(grab, 0).findViewById(R.id.wx_collection_btn1_tv).performClick();
		Backend.settle();
		assertEquals("已接单", ShadowToast.getTextOfLatestToast());
		assertEquals(31, items(grab).size());
		assertEquals("dwa_processing", accepted.getString("sub_status"));
		assertEquals("10001", accepted.getString("courier_id"));

		ExpandableStickyListHeadersListView fetch = tab(1);
		assertEquals(30, items(fetch).size());
		JSONObject fetched = order(fetch, 0);
		// Fetching asks for the express code in a dialog. The stored code has its space removed:
		// "YT 9000000001" becomes "YT9000000001".
		item(fetch, 0).findViewById(R.id.wx_collection_btn1_tv).performClick();
		Dialog code = ShadowDialog.getLatestDialog();
		((EditText) code.findViewById(R.id.dialog_msg_et)).setText("YT 9000000001");
		click(code.getWindow().getDecorView(), "确认");
		Backend.settle();
		assertEquals("操作成功", ShadowToast.getTextOfLatestToast());
		assertEquals("dwa_dispatching", fetched.getString("sub_status"));
		assertEquals("YT9000000001", fetched.getString("express_code"));
		JSONObject failed = order(fetch, 0);
		// Button 2 marks the fetch as failed after a confirm, and the server order gets a
		// reject_reason.
		item(fetch, 0).findViewById(R.id.wx_collection_btn2_tv).performClick();
		click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");
		Backend.settle();
		assertEquals("dwa_take_fail", failed.getString("sub_status"));
		assertEquals("与快递公司信息不符", failed.getString("reject_reason"));
		// 30 items, minus one fetched and one failed, leaves 28.
		assertEquals(28, items(fetch).size());

		ExpandableStickyListHeadersListView notGot = tab(2);
		loadMore(notGot.getMList());
		assertEquals(32, items(notGot).size());
		// The not-got tab shows each order's reject_reason in its row.
		assertEquals(order(notGot, 0).getString("reject_reason"), text(item(notGot, 0), R.id.wx_col_get_notgetreason_tv));

		ExpandableStickyListHeadersListView got = tab(3);
		loadMore(got.getMList());
		assertEquals(32, items(got).size());
		JSONObject dispatched = order(got, 0);
		// The update button, after a confirm, moves the order to dwa_finished.
		item(got, 0).findViewById(R.id.wx_col_get_updatebtn_tv).performClick();
		click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");
		Backend.settle();
		assertEquals("操作成功", ShadowToast.getTextOfLatestToast());
		assertEquals("dwa_finished", dispatched.getString("sub_status"));
		JSONObject corrected = order(got, 0);
		// Tapping update_tel_layout opens an edit of the express code. The new code is stored and
		// shown in the row.
		item(got, 0).findViewById(R.id.update_tel_layout).performClick();
		Dialog edit = ShadowDialog.getLatestDialog();
		((EditText) edit.findViewById(R.id.dialog_msg_et)).setText("YT8000000001");
		click(edit.getWindow().getDecorView(), "确认");
		Backend.settle();
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
		assertEquals("YT8000000001", corrected.getString("express_code"));
		assertEquals("快递单号：YT8000000001", text(item(got, 0), R.id.get_no_tv));
	}

	@Test
	public void theCompanyAndAddressFiltersAndTheExpressCodeSearchNarrowTheList() throws Exception {
		openHelpTake();
		// after a rotation the tabs are the restored pages, and the search still reaches them
		helpTake.recreate();
		// recreate builds a new activity, so screen is read again before the helpers search it.
		screen = helpTake.get();
		Backend.settle();
		ExpandableStickyListHeadersListView grab = tab(0);
		screen.findViewById(R.id.head_filter_iv).performClick();
		Dialog filter = ShadowDialog.getLatestDialog();
		filter.findViewById(R.id.dialog_query_comp_layout).performClick();
		pick("中通快递");
		filter.findViewById(R.id.dialog_query_com_address_layout).performClick();
		pick("科华路2号");
		((EditText) filter.findViewById(R.id.dialog_query_mouth_telephone_et)).setText("1370");
		// A four-digit phone is refused before any request. Clearing the field lets the filter go
		// through.
		click(filter.getWindow().getDecorView(), "确定");
		assertEquals("无效的手机号码", ShadowToast.getTextOfLatestToast());
		((EditText) filter.findViewById(R.id.dialog_query_mouth_telephone_et)).setText("");
		click(filter.getWindow().getDecorView(), "确定");
		Backend.settle();
		List<Integer> hits = items(grab);
		// Between 1 and 29 hits: the filter narrowed the page of 30, and every hit has ic_id EC03
		// and the picked address.
		assertTrue(hits.size() > 0 && hits.size() < 30);
		for (int i = 0; i < hits.size(); i++) {
			assertEquals("EC03", order(grab, i).getString("ic_id"));
			assertEquals("科华路2号", order(grab, i).getString("ic_sub_address"));
		}

		ExpandableStickyListHeadersListView got = tab(3);
		assertEquals(30, items(got).size());
		String code = order(got, 5).getString("express_code");
		// The express code of the sixth item is searched in tab 3's own search bar, which leaves
		// exactly that order.
		View search = tabView(R.id.exp_viewPager, 3);
		((EditText) search.findViewById(R.id.editText1)).setText(code);
		search.findViewById(R.id.comBillBar$btn_search).performClick();
		Backend.settle();
		assertEquals(1, items(got).size());
		assertEquals(code, order(got, 0).getString("express_code"));
	}

	@Test
	public void anOrderTakenMeanwhileStaysAndAnEmptyCodeIsNotSent() throws Exception {
		openHelpTake();
		ExpandableStickyListHeadersListView grab = tab(0);
		JSONObject taken = order(grab, 0);
		// Marking the order as taken by courier 10002 on the server before the click makes the
		// accept fail, and the list keeps all 30 items.
		taken.put("courier_id", "10002").put("sub_status", "dwa_processing");
		item(grab, 0).findViewById(R.id.wx_collection_btn1_tv).performClick();
		Backend.settle();
		assertEquals("订单状态已变更", ShadowToast.getTextOfLatestToast());
		assertEquals(30, items(grab).size());

		ExpandableStickyListHeadersListView fetch = tab(1);
		JSONObject order = order(fetch, 0);
		item(fetch, 0).findViewById(R.id.wx_collection_btn1_tv).performClick();
		Dialog code = ShadowDialog.getLatestDialog();
		// Confirming with an empty code shows the code prompt and keeps the dialog open. The order
		// stays dwa_processing, so nothing was sent.
		click(code.getWindow().getDecorView(), "确认");
		Backend.settle();
		assertEquals("请输入快递单号", ShadowToast.getTextOfLatestToast());
		assertTrue(code.isShowing());
		assertEquals("dwa_processing", order.getString("sub_status"));
	}

	@Test
	public void wxColActivityStartedDirectlyPrefetchesItsPickersAndSwitchesPagesFromItsMenu() throws Exception {
		// Given only site D001 in the arkVO extra, WxColActivity fills Session's data map with the
		// two picker lists, of 4 and 3 entries.
		ArkVO site = new ArkVO();
		site.setId("D001");
		Intent open = new Intent().putExtra("arkVO", site);
		ActivityController<WxColActivity> controller = Robolectric.buildActivity(WxColActivity.class, open).setup();
		screen = controller.get();
		Backend.settle();
		assertEquals(4, ((List<?>) Session.getSession().getDataMap().get("wxcoladdrs")).size());
		assertEquals(3, ((List<?>) Session.getSession().getDataMap().get("wxcolgyaddrs")).size());
		assertEquals(30, items(page(0)).size());
		// after a rotation the pager shows the restored pages, and a search still reaches them
		controller.recreate();
		screen = controller.get();
		Backend.settle();
		String waiting = order(page(0), 0).getString("receiver_phone");
		screen.findViewById(R.id.head_filter_iv).performClick();
		Dialog search = ShadowDialog.getLatestDialog();
		((EditText) search.findViewById(R.id.dialog_query_mouth_telephone_et)).setText(waiting);
		click(search.getWindow().getDecorView(), "确定");
		Backend.settle();
		assertEquals(1, items(page(0)).size());
		screen.findViewById(R.id.head_title_tv).performClick();
		// The title opens a popup. Checking its radio button switches the pager to page 2 and sets
		// the title text.
		PopupWindow menu = shadowOf(screen.getApplication()).getLatestPopupWindow();
		((RadioGroup) menu.getContentView().findViewById(R.id.wx_col_filter_select_rg)).check(R.id.wx_col_filter_yq_btn);
		Backend.settle();
		assertEquals("已取件", text(screen.getWindow().getDecorView(), R.id.head_title_tv));
		ExpandableStickyListHeadersListView got = page(2);
		assertEquals(30, items(got).size());
		String phone = order(got, 0).getString("receiver_phone");
		AutoCompleteTextView box = (AutoCompleteTextView) tabView(R.id.pager, 2).findViewById(R.id.editText1);
		// Backend.suggestions counts the box's suggestions for "YT": 30 while the page holds 30
		// orders, and 1 after the phone filter.
		assertEquals(30, Backend.suggestions(box, "YT"));
		box.setText("");
		screen.findViewById(R.id.head_filter_iv).performClick();
		Dialog filter = ShadowDialog.getLatestDialog();
		((EditText) filter.findViewById(R.id.dialog_query_mouth_telephone_et)).setText(phone);
		click(filter.getWindow().getDecorView(), "确定");
		Backend.settle();
		assertEquals(1, items(got).size());
		assertEquals(phone, order(got, 0).getString("receiver_phone"));
		// the search box suggests the codes of this search only
		assertEquals(1, Backend.suggestions(box, "YT"));
	}

	@Test
	public void aPullToRefreshEmptiesEachTabAtOnceAndAnAnswerWithoutRecordsEndsTheList() throws Exception {
		openHelpTake();
		for (int i = 0; i < 4; i++) {
			ExpandableStickyListHeadersListView list = tab(i);
			assertEquals(30, items(list).size());
			// pullRefresh empties the list at once, before any reply. The settle that follows
			// brings back 30 items.
			list.getMList().pullRefresh();
			Backend.relayout(list.getMList());
			assertEquals(0, items(list).size());
			Backend.settle();
			assertEquals(30, items(list).size());
		}
		// Tabs 0, 2 and 3 each get an answer with code "0" and no records, and each footer must
		// then show the no-more text.
		android.support.v4.app.FragmentManager fragments = screen.getSupportFragmentManager();
		((HelpTakeGrapFragment) fragments.findFragmentByTag("android:switcher:" + R.id.exp_viewPager + ":0")).callback(Response.build("0", null));
		((WxColNotgetFragment) fragments.findFragmentByTag("android:switcher:" + R.id.exp_viewPager + ":2")).callback(Response.build("0", null));
		((WxColGetFragment) fragments.findFragmentByTag("android:switcher:" + R.id.exp_viewPager + ":3")).callback(Response.build("0", null));
		for (int i : new int[] { 0, 2, 3 }) {
			assertEquals("没有更多数据", footer(list(R.id.exp_viewPager, i).getMList()).getText().toString());
		}
	}

	@Test
	public void handledOrdersStayOffTheListWhenMoreLoadsOrTheSearchBoxIsCleared() throws Exception {
		openHelpTake();
		// the next page of the orders to fetch is empty once one is fetched: the list keeps the others
		ExpandableStickyListHeadersListView fetch = tab(1);
		// toFetch is the count before the fetch. After one fetch and a loadMore whose page is
		// empty, the count must be toFetch-1.
		int toFetch = items(fetch).size();
		JSONObject fetched = order(fetch, 0);
		item(fetch, 0).findViewById(R.id.wx_collection_btn1_tv).performClick();
		Dialog code = ShadowDialog.getLatestDialog();
		((EditText) code.findViewById(R.id.dialog_msg_et)).setText("YT9000000002");
		click(code.getWindow().getDecorView(), "确认");
		Backend.settle();
		assertEquals("dwa_dispatching", fetched.getString("sub_status"));
		loadMore(fetch.getMList());
		assertEquals(toFetch - 1, items(fetch).size());
		assertFalse(ids(fetch).contains(fetched.get("fastgood_id")));
		// a fetch and a failed fetch sent before the first reply both leave the list
		JSONObject got1 = order(fetch, 0);
		JSONObject failed = order(fetch, 1);
		item(fetch, 0).findViewById(R.id.wx_collection_btn1_tv).performClick();
		code = ShadowDialog.getLatestDialog();
		((EditText) code.findViewById(R.id.dialog_msg_et)).setText("YT9000000003");
		click(code.getWindow().getDecorView(), "确认");
		item(fetch, 1).findViewById(R.id.wx_collection_btn2_tv).performClick();
		click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");
		Backend.settle();
		assertEquals("dwa_dispatching", got1.getString("sub_status"));
		assertEquals("dwa_take_fail", failed.getString("sub_status"));
		assertEquals(toFetch - 3, items(fetch).size());
		assertFalse(ids(fetch).contains(got1.get("fastgood_id")));
		assertFalse(ids(fetch).contains(failed.get("fastgood_id")));

		// an accepted order stays off the list when the next page comes
		ExpandableStickyListHeadersListView grab = tab(0);
		Object accepted = order(grab, 0).get("fastgood_id");
		item(grab, 0).findViewById(R.id.wx_collection_btn1_tv).performClick();
		Backend.settle();
		loadMore(grab.getMList());
		assertEquals(30, items(grab).size());
		assertFalse(ids(grab).contains(accepted));
		// two orders accepted before the first reply both leave the list
		JSONObject first = order(grab, 0);
		JSONObject second = order(grab, 1);
		item(grab, 0).findViewById(R.id.wx_collection_btn1_tv).performClick();
		item(grab, 1).findViewById(R.id.wx_collection_btn1_tv).performClick();
		Backend.settle();
		assertEquals("dwa_processing", first.getString("sub_status"));
		assertEquals("dwa_processing", second.getString("sub_status"));
		assertEquals(28, items(grab).size());
		assertFalse(ids(grab).contains(first.get("fastgood_id")));
		assertFalse(ids(grab).contains(second.get("fastgood_id")));

		ExpandableStickyListHeadersListView got = tab(3);
		loadMore(got.getMList());
		int all = items(got).size();
		EditText box = (EditText) tabView(R.id.exp_viewPager, 3).findViewById(R.id.editText1);
		// Typing a letter and then clearing it reruns the box's filter. With nothing handled yet,
		// the count returns to all.
		box.setText("Y");
		box.setText("");
		assertEquals(all, items(got).size());
		JSONObject delivered = order(got, 0);
		item(got, 0).findViewById(R.id.wx_col_get_updatebtn_tv).performClick();
		click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");
		Backend.settle();
		assertEquals("dwa_finished", delivered.getString("sub_status"));
		box.setText("Y");
		box.setText("");
		// The same type-and-clear after a delivery must leave all-1 items, without the delivered
		// order.
		assertEquals(all - 1, items(got).size());
		assertFalse(ids(got).contains(delivered.get("fastgood_id")));
		// two deliveries confirmed before the first reply both leave the list
		JSONObject third = order(got, 0);
		JSONObject fourth = order(got, 1);
		item(got, 0).findViewById(R.id.wx_col_get_updatebtn_tv).performClick();
		click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");
		item(got, 1).findViewById(R.id.wx_col_get_updatebtn_tv).performClick();
		click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");
		Backend.settle();
		assertEquals("dwa_finished", third.getString("sub_status"));
		assertEquals("dwa_finished", fourth.getString("sub_status"));
		assertEquals(all - 3, items(got).size());
		assertFalse(ids(got).contains(third.get("fastgood_id")));
		assertFalse(ids(got).contains(fourth.get("fastgood_id")));
	}

	/** Opens the help-take site list; the courier's one help-take site opens its WeChat pickups at once. */
	private void openHelpTake() {
		// The site list is built with "showType" set to "help", and the settle lets it start
		// HelpTakeActivity with no click.
		PreArkActivity sites = Robolectric.buildActivity(PreArkActivity.class,
				new Intent().putExtra("showType", "help")).setup().get();
		Backend.settle();
		Intent open = shadowOf(sites).getNextStartedActivity();
		assertEquals(HelpTakeActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("D001", ((ArkVO) open.getSerializableExtra("arkVO")).getId());
		// The controller is kept in helpTake for recreate, and screen is what the helpers search.
		helpTake = Robolectric.buildActivity(HelpTakeActivity.class, open).setup();
		screen = helpTake.get();
		Backend.settle();
	}

	/** Selects a tab of HelpTakeActivity; returns its list. */
	private ExpandableStickyListHeadersListView tab(int i) {
		((ViewGroup) screen.findViewById(R.id.exp_indicator)).getChildAt(i).performClick();
		// The settle comes before the list is read, so the selected tab's pending replies are
		// taken in first.
		Backend.settle();
		return list(R.id.exp_viewPager, i);
	}

	/** A page of WxColActivity's pager. */
	private ExpandableStickyListHeadersListView page(int i) {
		return list(R.id.pager, i);
	}

	private ExpandableStickyListHeadersListView list(int pager, int i) {
		// Finds the list view inside the fragment at this index of the given pager.
		return (ExpandableStickyListHeadersListView) tabView(pager, i).findViewById(R.id.list);
	}

	private View tabView(int pager, int i) {
		// findFragmentByTag returns null for a page the pager has not created, and getView then
		// throws, failing the test.
		return screen.getSupportFragmentManager().findFragmentByTag("android:switcher:" + pager + ":" + i).getView();
	}

	/** Picks the row with this text in the picker that the filter dialog started, and hands it back. */
	private void pick(String text) {
		// The filter dialog's click started the picker. Its intent is read here and built as
		// SelectListActivity.
		Intent picker = shadowOf(screen).getNextStartedActivity();
		SelectListActivity select = Robolectric.buildActivity(SelectListActivity.class, picker).setup().get();
		Backend.settle();
		for (int i = 0; i < rowsOf(select).getCount(); i++) {
			// Each row view is passed to ProblemParcelsTest.click with the text.
			click(rowsOf(select).getView(i, null, null), text);
		}
		// The picker's result code and intent are handed back to screen as the framework would, so
		// the filter dialog gets the choice.
		shadowOf(screen).receiveResult(picker, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
	}

	private static ListAdapter rowsOf(Activity select) {
		return ((android.widget.ListView) select.findViewById(R.id.lv_select)).getAdapter();
	}

	/** The rows of the list that are items (not headers). */
	private static List<Integer> items(ExpandableStickyListHeadersListView list) {
		List<Integer> items = new ArrayList<Integer>();
		ListAdapter rows = rows(list.getMList());
		for (int r = 0; r < rows.getCount(); r++) {
			// Header rows have a null item, so only non-null items count. The list holds adapter
			// positions, not order indexes.
			if (rows.getItem(r) != null) {
				items.add(r);
			}
		}
		return items;
	}

	private static View item(ExpandableStickyListHeadersListView list, int n) {
		// Maps the n-th item to its adapter position and takes the row view's first child, inside
		// which the buttons and texts are looked up.
		ViewGroup box = (ViewGroup) rows(list.getMList()).getView(items(list).get(n), null, list.getMList());
		return box.getChildAt(0);
	}

	/** The order ids of the list's items. */
	private static List<Object> ids(ExpandableStickyListHeadersListView list) {
		List<Object> ids = new ArrayList<Object>();
		for (int r : items(list)) {
			// Each item is a Map, and its fastgood_id is collected as stored, so contains()
			// compares it with the order JSON's value.
			ids.add(((Map<?, ?>) rows(list.getMList()).getItem(r)).get("fastgood_id"));
		}
		return ids;
	}

	/** The stand-in's live order behind the n-th item. */
	private JSONObject order(ExpandableStickyListHeadersListView list, int n) throws Exception {
		Object id = ((Map<?, ?>) rows(list.getMList()).getItem(items(list).get(n))).get("fastgood_id");
		JSONArray orders = server.data("problems").getJSONArray("orders");
		for (int i = 0; i < orders.length(); i++) {
			if (orders.getJSONObject(i).getString("fastgood_id").equals(id)) {
				return orders.getJSONObject(i);
			}
		}
		// An item with no matching order fails the test, naming its id.
		throw new AssertionError("no order " + id);
	}
}
