package cc.tallero.app.app4courier;

import static cc.tallero.app.app4courier.Backend.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.widget.XListView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cc.tallero.app.app4courier.util.GlobalInfo;
import cc.tallero.app.app4courier.view.HelpTakeActivity;
import cc.tallero.app.app4courier.view.LongDeliveryActivity;
import cc.tallero.app.app4courier.view.NetPointActivity;
import cc.tallero.app.app4courier.view.PreArkActivity;
import cc.tallero.app.app4courier.view.PreArkFormActivity;

/** The site lists (PreArkActivity) and the site detail (NetPointActivity). */
@RunWith(RobolectricTestRunner.class)
public class SitesTest extends WithBackend {
	@Before
	public void setUp() throws Exception {
		Backend.signIn();
		// Sign-in records a started home screen (see StartAndSignInTest). Clearing the
		// application's record means later getNextStartedActivity calls see only what the test's
		// own actions start.
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
	}

	/** Opens the site list as the home grid and the me tab do (extra key, value), and lets it load. */
	static PreArkActivity open(String key, String value) {
		// A null key adds no extra, the home-grid case. The component is PreArkActivity either
		// way.
		Intent it = new Intent(RuntimeEnvironment.getApplication(), PreArkActivity.class);
		if (key != null) {
			it.putExtra(key, value);
		}
		// setup() takes the activity through create, start and resume before the test sees it.
		PreArkActivity a = Robolectric.buildActivity(PreArkActivity.class, it).setup().get();
		Backend.settle();
		return a;
	}

	/** Clicks the button with this text in the latest dialog. */
	static void click(String label) {
		// Only the most recent dialog is searched, so each click must follow the action that
		// showed its dialog.
		Dialog d = ShadowDialog.getLatestDialog();
		// find returns null when no shown button has the label, and performClick on the next line
		// then throws, failing the test.
		Button b = find(d.getWindow().getDecorView(), label);
		b.performClick();
		Backend.settle();
	}

	/**
	 * Depth-first search that returns the first match in child-index order. A view matches only if
	 * it is a Button whose text equals the label exactly and isShown() is true, so hidden buttons
	 * with the same text are skipped.
	 */
	private static Button find(View v, String label) {
		if (v instanceof Button && ((Button) v).getText().toString().equals(label) && v.isShown()) {
			return (Button) v;
		}
		// The instanceof test sits in the loop condition, so a leaf view ends the loop before any
		// cast.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			Button b = find(((ViewGroup) v).getChildAt(i), label);
			if (b != null) {
				return b;
			}
		}
		return null;
	}

	@Test
	public void eachModeListsMySitesAndOpensItsScreen() throws Exception {
		// With no extra, the list shows the courier's two sites with their size counts, and a row
		// click starts the pre-ark form.
		PreArkActivity pre = open(null, null);
		ListView lv = (ListView) pre.findViewById(R.id.list_view);
		assertEquals(2, rows(lv).getCount());
		View first = row(lv, 0);
		assertEquals("网点名称：科技园站", text(first, R.id.pre_ark_item_name));
		assertEquals(View.VISIBLE, first.findViewById(R.id.pre_ark_size_num_layout).getVisibility());
		// Row 0 is clicked with position 1. The same offset of one between row index and click
		// position is used throughout this file.
		lv.performItemClick(first, 1, 1);
		assertEquals(PreArkFormActivity.class.getName(), shadowOf(pre).getNextStartedActivity().getComponent().getClassName());

		// In "long" mode the second row is clicked at position 2, and the started intent carries
		// that site as the serializable arkVO extra.
		PreArkActivity entry = open(PreArkActivity.SHOW_TYPE, "long");
		ListView lv2 = (ListView) entry.findViewById(R.id.list_view);
		lv2.performItemClick(row(lv2, 1), 2, 2);
		Intent started = shadowOf(entry).getNextStartedActivity();
		assertEquals(LongDeliveryActivity.class.getName(), started.getComponent().getClassName());
		assertEquals("海岸城站", ((cc.tallero.app.app4courier.vo.ArkVO) started.getSerializableExtra("arkVO")).getName());

		// help-take: of my sites only 科技园站 collects, so its screen opens at once
		PreArkActivity help = open(PreArkActivity.SHOW_TYPE, "help");
		// Nothing is clicked: the help screen is already among the started intents after open, and
		// the list screen is finishing.
		assertEquals(HelpTakeActivity.class.getName(), shadowOf(help).getNextStartedActivity().getComponent().getClassName());
		assertTrue(help.isFinishing());

		// Query mode is selected by the extra "type", not SHOW_TYPE. There a row click starts
		// nothing, and each row shows four size counts.
		PreArkActivity query = open("type", "query");
		ListView lv3 = (ListView) query.findViewById(R.id.list_view);
		assertEquals("格口查询", text(query.getWindow().getDecorView(), R.id.pre_ark_title));
		lv3.performItemClick(row(lv3, 0), 1, 1);
		assertEquals(null, shadowOf(query).getNextStartedActivity());
		assertEquals("XL0 L1 M2 S3", counts(row(lv3, 0)));
		// A reservation of one L and two S at site D001 for user 10001 should lower the counts
		// after a refresh: L goes from 1 to 1-1=0 and S from 3 to 3-2=1, while XL and M stay the
		// same.
		server.data("delivery").getJSONArray("reservations").put(new JSONObject().put("user_id", "10001").put("domain_id", "D001").put("L", 1).put("S", 2));
		((XListView) lv3).pullRefresh();
		Backend.relayout(lv3);
		Backend.settle();
		assertEquals("XL0 L0 M2 S1", counts(row(lv3, 0)));
	}

	/**
	 * Joins a row's four size counts in a fixed order, e.g. "XL0 L1 M2 S3", so that a single
	 * assertEquals checks all four.
	 */
	private static String counts(View r) {
		return "XL" + text(r, R.id.pre_ark_size_num_max) + " L" + text(r, R.id.pre_ark_size_num_big) + " M"
				+ text(r, R.id.pre_ark_size_num_middle) + " S" + text(r, R.id.pre_ark_size_num_small);
	}

	@Test
	public void mySitesSearchAddRemoveAndPage() throws Exception {
		PreArkActivity a = open(PreArkActivity.SHOW_TYPE, "my_point");
		ListView lv = (ListView) a.findViewById(R.id.list_view);
		assertEquals(2, rows(lv).getCount());
		// After the right title button and a settle, the list holds sites other than the courier's
		// own.
		a.findViewById(R.id.title_btn_right).performClick();
		Backend.relayout(lv);
		Backend.settle();
		// 18 sites, 15 a page; mine (2) are left out
		assertEquals(13, rows(lv).getCount());
		EditText filter = (EditText) a.findViewById(R.id.editText1);
		// The filter narrows the rows already loaded: no settle runs between setText and the
		// count.
		filter.setText("福田");
		assertEquals(4, rows(lv).getCount());
		// a shorter text matches more of the loaded sites again
		filter.setText("深圳市福田");
		filter.setText("深圳市");
		assertEquals(13, rows(lv).getCount());
		filter.setText("");
		// With the filter cleared, loadMore fetches page 2, the remaining 18-15=3 sites, so the
		// count goes from 13 to 13+3=16.
		a.onLoadMore();
		Backend.settle();
		assertEquals(16, rows(lv).getCount());

		// a new search starts again from page 1
		filter.setText("南山");
		// The search button sends the filter text as a new query, which yields 4 rows.
		a.findViewById(R.id.comBillBar$btn_search).performClick();
		Backend.relayout(lv);
		Backend.settle();
		assertEquals(4, rows(lv).getCount());
		// Button 3 adds the first row's site. The row leaves the list (4 to 3), and the server
		// array for 10001 grows to 3 entries.
		row(lv, 0).findViewById(R.id.pre_ark_item_button3).performClick();
		Backend.settle();
		assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
		assertEquals(3, rows(lv).getCount());
		assertEquals(3, server.data("delivery").getJSONObject("often_use").getJSONArray("10001").length());

		// A long click followed by the confirm button removes the first row's site. The server
		// array becomes [D002, D003] and the list drops to 2 rows.
		lv.getOnItemLongClickListener().onItemLongClick(lv, row(lv, 0), 1, 1);
		click("确定");
		assertEquals("已删除", ShadowToast.getTextOfLatestToast());
		assertEquals(2, rows(lv).getCount());
		assertEquals("[\"D002\",\"D003\"]", server.data("delivery").getJSONObject("often_use").getJSONArray("10001").toString());

		// a delete the server refuses (the site was removed elsewhere meanwhile) leaves the list as it was
		lv.getOnItemLongClickListener().onItemLongClick(lv, row(lv, 0), 1, 1);
		// Removing the head of the server array between the long click and the confirm makes the
		// server refuse the delete. The toast shows its message and the rows stay at 2.
		server.data("delivery").getJSONObject("often_use").getJSONArray("10001").remove(0);
		click("确定");
		assertEquals("该网点不是常用网点", ShadowToast.getTextOfLatestToast());
		assertEquals(2, rows(lv).getCount());
	}

	@Test
	public void siteDetailFromMySitesRemovesAndAddsItAndTheListReloads() throws Exception {
		PreArkActivity a = open(PreArkActivity.SHOW_TYPE, "my_point");
		ListView lv = (ListView) a.findViewById(R.id.list_view);
		lv.performItemClick(row(lv, 0), 1, 1);
		// The detail is started for a result. receiveResult below hands the detail's result intent
		// back to the list, as the framework would.
		Intent it = shadowOf(a).getNextStartedActivityForResult().intent;
		NetPointActivity detail = Robolectric.buildActivity(NetPointActivity.class, it).setup().get();
		assertEquals("科技园站", text(detail.getWindow().getDecorView(), R.id.netpoint_name_value));
		// For a site of the courier's own, the info button removes it and finishes the detail.
		detail.findViewById(R.id.netpoint_info_btn).performClick();
		Backend.settle();
		assertTrue(detail.isFinishing());
		shadowOf(a).receiveResult(it, Activity.RESULT_OK, shadowOf(detail).getResultIntent());
		Backend.relayout(lv);
		Backend.settle();
		assertEquals(1, rows(lv).getCount());
		// Only D002 remains, and after the reload the list shows 1 row.
		assertEquals("[\"D002\"]", server.data("delivery").getJSONObject("often_use").getJSONArray("10001").toString());

		// the detail screen adds it back
		detail = Robolectric.buildActivity(NetPointActivity.class, it).setup().get();
		// A new detail built from the same intent now shows the add label, since D001 is no longer
		// among the courier's sites.
		assertEquals(GlobalInfo.getString("netpoint_info_add"), text(detail.getWindow().getDecorView(), R.id.netpoint_info_btn));
		detail.findViewById(R.id.netpoint_info_btn).performClick();
		Backend.settle();
		assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
		shadowOf(a).receiveResult(it, Activity.RESULT_OK, shadowOf(detail).getResultIntent());
		Backend.settle();
		assertEquals(2, rows(lv).getCount());
		// Re-adding appends D001 at the end of the server array, giving [D002, D001], and the list
		// is back to 2 rows.
		assertEquals("[\"D002\",\"D001\"]", server.data("delivery").getJSONObject("often_use").getJSONArray("10001").toString());
	}
}
