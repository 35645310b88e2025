/*
 * Covers the long-delivery screen's two tabs, parcels waiting for a locker box and parcels already
 * delivered, and the MyDeliverExpressActivity screen in its statistics, collection and
 * single-parcel query modes, all against the in-process server's "delivery" and "pickup" data.
 * parcel() finds a parcel by express code in the server's data, so a test can check the status and
 * fields that the app's calls changed. express() builds the query screen with at most one extra,
 * flagging it as opened from the home screen only when that extra is a scan code. pick() imitates
 * a tap on a drop-down suggestion by calling the search box's item listener directly. Lists are
 * read through Backend's rows and row, which skip the pull header and the load-more footer.
 */
package cc.tallero.app.app4courier;

import static cc.tallero.app.app4courier.SitesTest.click;
import static cc.tallero.app.app4courier.Backend.row;
import static cc.tallero.app.app4courier.Backend.rows;
import static cc.tallero.app.app4courier.Backend.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;

import java.text.SimpleDateFormat;
import java.util.Date;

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

import com.widget.XListView;

import cc.tallero.app.app4courier.view.MyDeliverExpressActivity;
import cc.tallero.app.app4courier.view.MyLongDeliveryActivity;

/** Delivering entered parcels into lockers, the delivered ones, statistics and parcel query. */
@RunWith(RobolectricTestRunner.class)
public class DeliverTest extends WithBackend {
	@Before
	public void setUp() throws Exception {
		Backend.signIn();
	}

	private JSONObject parcel(String code) throws Exception {
		// A linear scan over the server's parcels; the first match wins, and null means no parcel
		// has that code.
		JSONArray all = server.data("delivery").getJSONArray("parcels");
		for (int i = 0; i < all.length(); i++) {
			if (all.getJSONObject(i).getString("express_code").equals(code)) {
				return all.getJSONObject(i);
			}
		}
		return null;
	}

	private MyDeliverExpressActivity express(String key, String value) {
		Intent it = new Intent(RuntimeEnvironment.getApplication(), MyDeliverExpressActivity.class);
		// With no value the screen gets no extras at all, which is the statistics mode used by the
		// third test.
		if (value != null) {
			// isFromIndex is true only for a scan code, as when the home screen opens a scanned
			// parcel.
			it.putExtra(key, value).putExtra("isFromIndex", key.equals("scanCode"));
		}
		MyDeliverExpressActivity a = Robolectric.buildActivity(MyDeliverExpressActivity.class, it).setup().get();
		Backend.settle();
		return a;
	}

	/** Picks this suggestion in the tab's search box, as a tap on it in the drop-down does. */
	private static void pick(Fragment tab, String value) {
		AutoCompleteTextView box = (AutoCompleteTextView) tab.getView().findViewById(R.id.editText1);
		ListView dropDown = new ListView(box.getContext());
		// A one-row list holding only the value, so whatever the listener reads at position 0 of
		// its parent is this suggestion.
		dropDown.setAdapter(new ArrayAdapter<String>(box.getContext(), R.layout.loginuser_item, new String[] { value }));
		// The box already holds the value when the listener runs, as after a real tap on a
		// suggestion.
		box.setText(value);
		box.getOnItemClickListener().onItemClick(dropDown, null, 0, 0);
	}

	@Test
	public void anEnteredParcelIsSearchedAndPutIntoABox() throws Exception {
		MyLongDeliveryActivity a = Robolectric.buildActivity(MyLongDeliveryActivity.class).setup().get();
		Backend.settle();
		Fragment tab = a.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.exp_viewPager + ":0");
		ListView lv = ReserveTest.list(a, 0);
		// The waiting tab starts with two parcels, and a refresh with a layout while its reply is
		// pending leaves two.
		assertEquals(2, rows(lv).getCount());
		((XListView) lv).pullRefresh();
		Backend.relayout(lv);
		Backend.settle();
		assertEquals(2, rows(lv).getCount());
		// one suggestion, then another without clearing the box, shows the other parcel
		String first = text(row(lv, 0), R.id.mylongdelivery_exp_id), second = text(row(lv, 1), R.id.mylongdelivery_exp_id);
		// The second pick follows the first without clearing the box, yet the list ends with only
		// the second parcel.
		pick(tab, first);
		pick(tab, second);
		assertEquals(1, rows(lv).getCount());
		assertEquals(second, text(row(lv, 0), R.id.mylongdelivery_exp_id));
		((EditText) tab.getView().findViewById(R.id.editText1)).setText("13900000004");
		// Searching by a phone number narrows the list to the one parcel for that number.
		tab.getView().findViewById(R.id.comBillBar$btn_search).performClick();
		Backend.settle();
		assertEquals(1, rows(lv).getCount());
		assertEquals("SF2000000001", text(row(lv, 0), R.id.mylongdelivery_exp_id));

		// Each pass taps the deliver button, picks the small box size, confirms, and hands the tab
		// a scanned cabinet code as request 44 with the HTTPQR:: prefix; the first cabinet is
		// refused and the second opens a compartment.
		for (String cabinet : new String[] { "CAB0021000000000000000000000000A", "CAB0011000000000000000000000000A" }) {
			row(lv, 0).findViewById(R.id.mylongdelivery_get_btn).performClick();
			((RadioButton) ShadowDialog.getLatestDialog().findViewById(R.id.boxsize_filter_rg_s)).setChecked(true);
			click("确定");
			tab.onActivityResult(44, Activity.RESULT_OK, new Intent().putExtra("result", "HTTPQR::" + cabinet));
			Backend.settle();
		}
		// the first cabinet stands at another site
		assertEquals("快递柜不属于快件的网点", ShadowToast.getTextOfLatestToast());
		Dialog done = ShadowDialog.getLatestDialog();
		JSONObject p = parcel("SF2000000001");
		// The dialog names the compartment from the parcel's mounth_name field in the server's
		// data, and the parcel then leaves the waiting list.
		assertEquals("亲,【格口编号：" + p.getString("mounth_name") + "】已为您打开,请放入快件。",
				text(done.getWindow().getDecorView(), R.id.dialog_msg_tv));
		assertEquals(0, rows(lv).getCount());
		// clearing the search box does not bring the delivered parcel back, nor does the box offer it
		AutoCompleteTextView box = (AutoCompleteTextView) tab.getView().findViewById(R.id.editText1);
		box.setText("");
		assertEquals(0, rows(lv).getCount());
		// The drop-down offers no suggestion for the delivered parcel's code.
		assertEquals(0, Backend.suggestions(box, "SF2000000001"));
		assertEquals("deliver_to_be_take", p.getString("status"));
		// The server now holds the parcel as waiting to be taken, in the second cabinet's
		// container.
		assertEquals("C0011", p.getString("container_id"));
	}

	@Test
	public void deliveredParcelsAreLockedAndUnlocked() throws Exception {
		MyLongDeliveryActivity a = Robolectric.buildActivity(MyLongDeliveryActivity.class).setup().get();
		Backend.settle();
		ListView lv = ReserveTest.list(a, 1);
		// The delivered tab holds three parcels; row 2 is YT1000000001, waiting to be taken.
		assertEquals(3, rows(lv).getCount());
		((XListView) lv).pullRefresh();
		Backend.relayout(lv);
		Backend.settle();
		assertEquals(3, rows(lv).getCount());
		View waiting = row(lv, 2);
		assertEquals("投递待取", text(waiting, R.id.longdeliveryresult_status));
		// The row's button locks a waiting parcel and, once locked, shows unlock; a second tap
		// restores the waiting status, on screen and in the server.
		waiting.findViewById(R.id.longdeliveryresult_get_btn).performClick();
		Backend.settle();
		assertEquals("已锁定", ShadowToast.getTextOfLatestToast());
		assertEquals("解锁", text(row(lv, 2), R.id.longdeliveryresult_get_btn));
		assertEquals("deliver_lock", parcel("YT1000000001").getString("status"));
		row(lv, 2).findViewById(R.id.longdeliveryresult_get_btn).performClick();
		Backend.settle();
		assertEquals("投递待取", text(row(lv, 2), R.id.longdeliveryresult_status));
		assertEquals("deliver_to_be_take", parcel("YT1000000001").getString("status"));
		// a parcel already taken has no button
		assertEquals(View.GONE, row(lv, 0).findViewById(R.id.longdeliveryresult_get_btn).getVisibility());
	}

	@Test
	public void statisticsPerSiteAndAQueriedParcelIsLockedUnlockedGetsANewPhoneAndItsSms() throws Exception {
		// stored just now, so that it counts in this month whatever the date
		server.data("delivery").getJSONArray("parcels").getJSONObject(0).put("age_min", 0);
		MyDeliverExpressActivity stats = express(null, null);
		ListView lv = (ListView) stats.findViewById(R.id.list_view);
		// In statistics mode, row 1 shows a site's name and a parcel count such as "12件".
		assertEquals("科技园站", text(row(lv, 1), R.id.table_list_cell_title));
		assertTrue(text(row(lv, 1), R.id.table_list_cell_value).matches("\\d+件"));
		// a tap on a site's row opens nothing; a pull-down reloads the rows
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		// Position 2 counts the pull header ahead of data row 1.
		lv.performItemClick(row(lv, 1), 2, 2);
		assertEquals(null, shadowOf(stats).getNextStartedActivity());
		((XListView) lv).pullRefresh();
		Backend.relayout(lv);
		Backend.settle();
		assertEquals("科技园站", text(row(lv, 1), R.id.table_list_cell_title));

		// a collection done this month
		JSONObject pickup = server.data("pickup");
		JSONArray cols = pickup.getJSONArray("columns"), rows = pickup.getJSONArray("rows");
		int t = 0;
		// Finds the take_time column by name; a missing column ends with a JSONException once the
		// index runs past the array.
		while (!cols.getString(t).equals("take_time")) {
			t++;
		}
		for (int i = 0; i < rows.length(); i++) {
			// The first taken row of courier 10001 (columns 2 and 3) gets a take time of now, so
			// it counts in this month's collections.
			if (rows.getJSONArray(i).getString(2).equals("taken") && rows.getJSONArray(i).getString(3).equals("10001")) {
				rows.getJSONArray(i).put(t, new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
				break;
			}
		}
		MyDeliverExpressActivity collected = express("activity_type", "collection");
		// Collection mode then lists two rows.
		assertEquals(2, rows(((ListView) collected.findViewById(R.id.list_view))).getCount());

		MyDeliverExpressActivity q = express("scanCode", "YT1000000001");
		ListView detail = (ListView) q.findViewById(R.id.list_view);
		// In query mode, row 6 of the detail list is the parcel's status and row 4 its receiver's
		// phone.
		assertEquals("投递待取", text(row(detail, 6), R.id.table_list_cell_value));
		// The lock button toggles: the first tap locks the parcel, the second returns it to
		// waiting, each time on screen and in the server.
		q.findViewById(R.id.mydeliber_lock_btn).performClick();
		Backend.settle();
		assertEquals("投递未取已锁定", text(row(detail, 6), R.id.table_list_cell_value));
		assertEquals("deliver_lock", parcel("YT1000000001").getString("status"));
		q.findViewById(R.id.mydeliber_lock_btn).performClick();
		Backend.settle();
		assertEquals("投递待取", text(row(detail, 6), R.id.table_list_cell_value));
		assertEquals("deliver_to_be_take", parcel("YT1000000001").getString("status"));
		// The phone update goes through a dialog with a text field, confirmed with its button
		// labelled 确定.
		q.findViewById(R.id.mydeliber_updatetel_btn).performClick();
		((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_msg_et)).setText("13911112222");
		click("确定");
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
		assertEquals("13911112222", text(row(detail, 4), R.id.table_list_cell_value));
		q.findViewById(R.id.mydeliber_resendmsg_btn).performClick();
		Backend.settle();
		assertEquals("取件短信已重新发送", ShadowToast.getTextOfLatestToast());
		assertEquals("13911112222", parcel("YT1000000001").getString("take_user_phone"));
		// The server counts the pickup texts sent for this parcel, 3 after the resend.
		assertEquals(3, parcel("YT1000000001").getInt("sms_count"));

		// a taken parcel offers no actions; an unknown one is not found
		MyDeliverExpressActivity taken = express("scanCode", "YT1000000003");
		// A parcel already taken hides the lock and phone buttons.
		assertEquals(View.GONE, taken.findViewById(R.id.mydeliber_lock_btn).getVisibility());
		assertEquals(View.GONE, taken.findViewById(R.id.mydeliber_updatetel_btn).getVisibility());
		// An unknown code gives the not-found toast.
		express("scanCode", "NOSUCH0001");
		assertEquals("未查询到快件", ShadowToast.getTextOfLatestToast());
	}
}
