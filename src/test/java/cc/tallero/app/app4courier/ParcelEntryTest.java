/*
 * Tests entering parcels at one site and paying for them. setUp signs in, stores two region
 * contacts and a site row in the local databases, then opens the entry screen with the site passed
 * in its intent. The first test scans a waybill and completes a masked phone, then types a second
 * waybill, picks a contact by its last four digits, finishes, and pays on the cost screen that the
 * finish starts. The second test covers phone validation and a waybill the server already holds.
 * Results are checked in toasts and in the server's delivery and core data.
 */
package cc.tallero.app.app4courier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.Filterable;
import android.widget.ListAdapter;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import cc.tallero.app.app4courier.db.biz.DomainMatchDB;
import cc.tallero.app.app4courier.db.biz.TelUserDB;
import cc.tallero.app.app4courier.view.CleanCostActivity;
import cc.tallero.app.app4courier.view.LongDeliveryActivity;
import cc.tallero.app.app4courier.vo.ArkVO;

/** Parcel entry at a site (LongDeliveryActivity) and paying for it (CleanCostActivity). */
@RunWith(RobolectricTestRunner.class)
public class ParcelEntryTest extends WithBackend {
	/**
	 * The entry screen, built fresh in setUp for each test.
	 */
	LongDeliveryActivity a;

	@Before
	public void setUp() throws Exception {
		Backend.signIn();
		// The contacts, the site row and the intent extra all refer to this site by the id D001.
		ArkVO site = new ArkVO();
		site.setId("D001");
		site.setName("科技园站");
		// the region contacts, as "update region data" stores them
		new TelUserDB(RuntimeEnvironment.getApplication()).insertSQL(Arrays.asList(
				new String[] { "陈十一", "13500000099", "D001" }, new String[] { "林十二", "13500001234", "D001" }));
		new DomainMatchDB(RuntimeEnvironment.getApplication()).insertSQL("D001", 4);
		// The site goes into the intent under arkVO before the activity is built, so it is there
		// when the screen is created.
		Intent it = new Intent(RuntimeEnvironment.getApplication(), LongDeliveryActivity.class).putExtra("arkVO", site);
		a = Robolectric.buildActivity(LongDeliveryActivity.class, it).setup().get();
		Backend.settle();
	}

	private EditText edit(int id) {
		// Assumes the id belongs to an EditText. Any other view fails the cast.
		return (EditText) a.findViewById(id);
	}

	/** A waybill typed into the waybill field, matched when the field loses focus. */
	private void typeWaybill(String code) {
		EditText scan = edit(R.id.et_scan);
		scan.setText(code);
		// Calls the field's own focus listener with hasFocus false to act as leaving the field,
		// which is when the waybill is matched. settle then waits for that match.
		scan.getOnFocusChangeListener().onFocusChange(scan, false);
		Backend.settle();
	}

	@Test
	public void scannedAndTypedParcelsAreSubmittedAndPaidFromTheBalance() throws Exception {
		// the inline scanner: the camera surface comes up, a code is read
		a.surfaceCreated(((SurfaceView) a.findViewById(R.id.preview_view)).getHolder());
		ViewGroup finder = (ViewGroup) a.findViewById(R.id.viewfinder_view);
		((EditText) finder.getChildAt(0)).setText("ZT3000000001");
		finder.getChildAt(1).performClick();
		Backend.settle();
		// a masked marketplace number: the courier completes the middle digits
		assertEquals(View.VISIBLE, a.findViewById(R.id.longdelivery_et_telephone_tb_layout).getVisibility());
		assertEquals("138", edit(R.id.longdelivery_et_telephone_tb_prefix).getText().toString());
		assertEquals("周九", edit(R.id.longdelivery_et_name).getText().toString());
		// The four digits fill the masked middle after the 138 prefix, giving the 13812345678
		// checked later on the server.
		edit(R.id.longdelivery_et_telephone_tb).setText("1234");
		// Ticks a box size for this parcel. It is the L checked against the server further down.
		a.findViewById(R.id.longdelivery_arkmode_l).performClick();
		a.findViewById(R.id.longdelivery_goon_btn).performClick();
		Backend.settle();
		assertEquals("数据已保存", ShadowToast.getTextOfLatestToast());
		// Saving an entry clears the scan field for the next parcel.
		assertEquals("", edit(R.id.et_scan).getText().toString());

		typeWaybill("SF9000000001");
		AutoCompleteTextView phone = (AutoCompleteTextView) a.findViewById(R.id.longdelivery_et_telephone);
		// For this waybill the phone field offers matching by the last four digits.
		assertEquals("可输入手机号码后4位自动匹配", phone.getHint().toString());
		ListAdapter contacts = phone.getAdapter();
		((Filterable) contacts).getFilter().filter("0099");
		// Filtering runs off the main thread. The loop polls up to 300 times 10 ms apart, about
		// three seconds, idling the main looper so results get published, until exactly one
		// contact matches 0099.
		for (int i = 0; i < 300 && contacts.getCount() != 1; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals("13500000099", contacts.getItem(0));
		phone.setText("13500000099");
		// No settle comes before this check, so the name is filled at once from the local
		// contacts.
		assertEquals("陈十一", edit(R.id.longdelivery_et_name).getText().toString());
		// a number outside the contacts: the name comes from the member lookup
		phone.setText("13600000001");
		Backend.settle();
		// For a number outside the contacts, the name only appears after settle, once the member
		// lookup has answered.
		assertEquals("郑一", edit(R.id.longdelivery_et_name).getText().toString());
		a.findViewById(R.id.longdelivery_arkmode_max).performClick();
		// Finish submits both parcels and starts the cost screen for their total.
		a.findViewById(R.id.longdelivery_finish_btn).performClick();
		Backend.settle();

		Intent pay = shadowOf(a).getNextStartedActivity();
		assertEquals(CleanCostActivity.class.getName(), pay.getComponent().getClassName());
		// The amount to pay for the two parcels is passed to the cost screen as pay_sum.
		assertEquals(1.0, pay.getDoubleExtra("pay_sum", 0), 0.001);
		JSONObject tb = server.data("delivery").getJSONArray("waybills").getJSONObject(0);
		assertEquals("13812345678", tb.getString("completed_mobile"));
		JSONArray parcels = server.data("delivery").getJSONArray("parcels");
		// The first parcel entered ends up last in the server's list, carrying the completed phone
		// and the L size. The second parcel sits just before it with XL.
		JSONObject last = parcels.getJSONObject(parcels.length() - 1);
		assertEquals("remote_input", last.getString("status"));
		assertEquals("13812345678", last.getString("take_user_phone"));
		// each parcel goes out with the box size ticked for it
		assertEquals("L", last.getString("mouth_spec"));
		assertEquals("XL", parcels.getJSONObject(parcels.length() - 2).getString("mouth_spec"));

		// The cost screen is built from the very intent the finish started, so it receives the
		// same pay_sum.
		CleanCostActivity cost = Robolectric.buildActivity(CleanCostActivity.class, pay).setup().get();
		cost.findViewById(R.id.cleancost_gopay_btn).performClick();
		Backend.settle();
		assertEquals("快件录入完成", ShadowToast.getTextOfLatestToast());
		assertTrue(cost.isFinishing());
		// The payment is taken from the first account's available balance, compared within 0.001.
		assertEquals(99.5, server.data("core").getJSONArray("accounts").getJSONObject(0).getDouble("balance_available"), 0.001);
	}

	@Test
	public void aShortPhoneIsRefusedAndAKnownWaybillIsReportedAsDuplicate() throws Exception {
		typeWaybill("SF2000000001");
		((EditText) a.findViewById(R.id.longdelivery_et_telephone)).setText("1380000");
		a.findViewById(R.id.longdelivery_goon_btn).performClick();
		// Seven digits fail the phone format check on the spot. No server call is awaited before
		// the toast is read.
		assertEquals("手机号码格式不对", ShadowToast.getTextOfLatestToast());

		((EditText) a.findViewById(R.id.longdelivery_et_telephone)).setText("13500001234");
		a.findViewById(R.id.longdelivery_finish_btn).performClick();
		Backend.settle();
		// The delivery parcels on the server still number five after submitting the known waybill.
		assertEquals(5, server.data("delivery").getJSONArray("parcels").length());
		SitesTest.click("确定");
		// Confirming the dialog closes the entry screen.
		assertTrue(a.isFinishing());
		// The local entry list is emptied, so the refused parcel is not kept on the device.
		assertEquals(0, new cc.tallero.app.app4courier.db.biz.LongDeliveryDB(a).getList().size());
	}
}
