/*
 * Tests reserving locker boxes at a site, adding and removing that site from the courier's
 * often-used sites, and the two-page list of the courier's reservations. form() opens the
 * reservation form for site D001. left() reads a free count out of a status label, so a test can
 * compare counts before and after a submit. Results are checked in the server's "delivery" data
 * ("reservations", and "often_use" keyed by user id 10001) and in the list rows.
 */
package cc.tallero.app.app4courier;

import static cc.tallero.app.app4courier.Backend.rows;
import static cc.tallero.app.app4courier.Backend.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import cc.tallero.app.app4courier.view.MyPreActivity;
import cc.tallero.app.app4courier.view.MyPreActivity2;
import cc.tallero.app.app4courier.view.PreArkFormActivity;
import cc.tallero.app.app4courier.vo.ArkVO;

/** Reserving boxes (PreArkFormActivity) and my reservations (MyPreActivity). */
@RunWith(RobolectricTestRunner.class)
public class ReserveTest extends WithBackend {
	@Before
	public void setUp() throws Exception {
		Backend.signIn();
	}

	/**
	 * Passes the site as the "arkVO" extra and settles so the free counts are loaded. Each call
	 * builds a new activity, so calling it again after a submit reads the counts fresh from the
	 * server.
	 */
	private PreArkFormActivity form() {
		ArkVO site = new ArkVO();
		site.setId("D001");
		site.setName("科技园站");
		Intent it = new Intent(RuntimeEnvironment.getApplication(), PreArkFormActivity.class).putExtra("arkVO", site);
		PreArkFormActivity a = Robolectric.buildActivity(PreArkFormActivity.class, it).setup().get();
		Backend.settle();
		return a;
	}

	/** The free count a status line shows ("格口剩余：N"). */
	private static int left(View root, int id) {
		// substring(5) drops the five-character prefix "格口剩余：". For example, "格口剩余：12" gives 12.
		// Any other label shape makes parseInt throw.
		return Integer.parseInt(text(root, id).substring(5));
	}

	@Test
	public void reservingBoxesLowersTheFreeCounts() {
		PreArkFormActivity a = form();
		View root = a.getWindow().getDecorView();
		int middle = left(root, R.id.preark_form_middle_status), small = left(root, R.id.preark_form_small_status);
		// Both sizes need at least one free box, or reserving one of each would be refused.
		assertTrue(middle >= 1 && small >= 1);
		((EditText) a.findViewById(R.id.preark_form_middle_value)).setText("1");
		((EditText) a.findViewById(R.id.preark_form_small_value)).setText("1");
		// Calls the submit handler directly; it is given a null View.
		a.mypre_submit(null);
		Backend.settle();
		assertEquals("预占成功", ShadowToast.getTextOfLatestToast());
		assertTrue(a.isFinishing());
		// A fresh form shows each reserved size exactly one lower, e.g. 4 free becomes 3.
		View again = form().getWindow().getDecorView();
		assertEquals(middle - 1, left(again, R.id.preark_form_middle_status));
		assertEquals(small - 1, left(again, R.id.preark_form_small_status));
	}

	@Test
	public void moreThanFreeIsRefusedAndTheSiteLeavesMySites() throws Exception {
		PreArkFormActivity a = form();
		((EditText) a.findViewById(R.id.preark_form_max_value)).setText(String.valueOf(left(a.getWindow().getDecorView(),
				R.id.preark_form_max_status) + 1));
		a.mypre_submit(null);
		Backend.settle();
		assertEquals("亲,特大格口数量不足,请修改预占数量。", ShadowToast.getTextOfLatestToast());
		// The reservations still number three, the same as the reservation list shows in the last
		// test, so the refused request added none.
		assertEquals(3, server.data("delivery").getJSONArray("reservations").length());

		// the seeded courier's sites were loaded into the session by a site list
		SitesTest.open(null, null);
		a = form();
		// The button reads "delete" because D001 is already among the courier's sites.
		assertEquals("删除常用网点", text(a.getWindow().getDecorView(), R.id.pre_ark_form_add_my_point_btn));
		a.findViewById(R.id.pre_ark_form_add_my_point_btn).performClick();
		Backend.settle();
		assertEquals("已删除", ShadowToast.getTextOfLatestToast());
		// After the delete only D002 is left; adding it back at 207 puts D001 at the end of the
		// array.
		assertEquals("[\"D002\"]", server.data("delivery").getJSONObject("often_use").getJSONArray("10001").toString());
		a.findViewById(R.id.pre_ark_form_add_my_point_btn).performClick();
		Backend.settle();
		assertEquals("已添加至我的常用网点", ShadowToast.getTextOfLatestToast());
		assertEquals("[\"D002\",\"D001\"]", server.data("delivery").getJSONObject("often_use").getJSONArray("10001").toString());
	}

	@Test
	public void myReservationsListAllAndNearExpiry() {
		MyPreActivity a = Robolectric.buildActivity(MyPreActivity.class).setup().get();
		Backend.settle();
		// Page 0 lists all reservations and page 1 only those near expiry.
		ListView all = list(a, 0), near = list(a, 1);
		assertEquals(3, rows(all).getCount());
		((com.widget.XListView) all).pullRefresh();
		Backend.relayout(all);
		Backend.settle();
		assertEquals(3, rows(all).getCount());
		assertEquals("未到期", text(rows(all).getView(0, null, all), R.id.mypre_list_item_status));
		assertEquals("已到期", text(rows(all).getView(2, null, all), R.id.mypre_list_item_status));
		assertEquals(1, rows(near).getCount());
		View row = rows(near).getView(0, null, near);
		assertEquals("即将到期", text(row, R.id.mypre_list_item_status));
		assertEquals("1", text(row, R.id.mypre_list_item_num_big));

		// On the other reservations screen, the timeout button shows the timeout layout and hides
		// the made-reservations list.
		MyPreActivity2 old = Robolectric.buildActivity(MyPreActivity2.class).setup().get();
		old.findViewById(R.id.mypre_timeout_btn).performClick();
		assertEquals(View.VISIBLE, old.findViewById(R.id.mypre_timeout_layout).getVisibility());
		assertEquals(View.GONE, old.findViewById(R.id.mypre_maked_list_layout).getVisibility());
	}

	/** The list of tab page i. */
	static ListView list(android.support.v4.app.FragmentActivity a, int i) {
		((android.support.v4.view.ViewPager) a.findViewById(R.id.exp_viewPager)).setCurrentItem(i);
		Backend.settle();
		// Looks the page fragment up by the tag form "android:switcher:<pager id>:<position>".
		return (ListView) a.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.exp_viewPager + ":" + i)
				.getView().findViewById(R.id.list_view);
	}
}
