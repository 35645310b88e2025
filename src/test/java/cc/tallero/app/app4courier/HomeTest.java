/*
 * Tests the main tabbed screen against the in-process server: the home tab's figures, banner
 * carousel and grid badges, where its entries lead, the arrears and missing-company prompts, the
 * ranking poll's notification and message, and the me and parcels tabs. Every test gets its screen
 * from home(), which signs in, drains the screens sign-in started, builds TabMainActivity and
 * settles its calls. opened() turns the next started intent into "ClassName key=value ..." with
 * extras sorted by key, so expected screens are plain strings, and assertOpens pairs view ids with
 * such strings in order. Expected badges are derived by asking the server through
 * CommonTask.callAndReturn with a page size of 1000, then mapping the count through badge().
 */
package cc.tallero.app.app4courier;

import static cc.tallero.app.app4courier.Backend.account;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.util.Base64;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.InputStream;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import cc.tallero.app.app4courier.asynctask.CommonTask;
import cc.tallero.app.app4courier.db.biz.MsgDB;
import cc.tallero.app.app4courier.tabmain.TabMainActivity;
import cc.tallero.app.app4courier.util.GlobalInfo;
import cc.tallero.app.app4courier.view.MultiSelectListActivity;
import cc.tallero.app.app4courier.vo.MsgVO;
import cc.tallero.app.client.Response;
import server.StandInServer;

/** The home, me and parcels tabs. The helpers serve ProfileTest and RankingTest too. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest extends WithBackend {
	@Test
	public void homeShowsTheStandInsFiguresBannerAndCounts() throws Exception {
		TabMainActivity main = home().get();
		assertEquals("￥100.5", text(main, R.id.coupon_count));
		assertEquals("320", text(main, R.id.favorite_count));
		assertEquals("4", text(main, R.id.ranking_value_tv));
		ViewGroup dots = (ViewGroup) ((ViewGroup) main.findViewById(R.id.indicate_view)).getChildAt(1);
		// The banners load in the background, and the indicator gets one dot per banner, so three
		// dots means all three arrived.
		waitFor(() -> dots.getChildCount() == 3);
		// each page shows one of the served pictures, at its served size
		ImageView page = (ImageView) ((ViewGroup) main.findViewById(R.id.indicate_view)).getChildAt(0);
		Set<Integer> shown = new HashSet<Integer>(), served = new HashSet<Integer>();
		for (int i = 1; i <= 3; i++) {
			Bitmap b = ((BitmapDrawable) page.getDrawable()).getBitmap();
			assertEquals(320 * 120, b.getWidth() * b.getHeight());
			shown.add(b.getPixel(160, 60));
			served.add(BitmapFactory.decodeStream(StandInServer.class.getResourceAsStream("www/banner" + i + ".png"))
					.getPixel(160, 60));
			ShadowLooper.idleMainLooper(3000, TimeUnit.MILLISECONDS);
		}
		// The three served files differ at the sampled pixel, so set equality shows that every
		// banner was shown.
		assertEquals(3, served.size());
		assertEquals(served, shown);

		GridView grid = main.findViewById(R.id.gridview);
		String send = "appCourierSendBizFacadeService.queryCourierSendFastgood";
		// Grid items 4 and 5 show badges for the grab and door-take sends, counted as distinct
		// express ids.
		assertEquals(badge(listed(main, send, "query_type", "grab", "express_id").size()),
				((Map<?, ?>) grid.getAdapter().getItem(4)).get("itemNum"));
		assertEquals(badge(listed(main, send, "query_type", "door_take", "express_id").size()),
				((Map<?, ?>) grid.getAdapter().getItem(5)).get("itemNum"));
		// Collecting express codes in a set counts a parcel listed under several problem types
		// once for item 8's badge.
		Set<String> problems = new HashSet<String>();
		for (String type : new String[] { "notify_fail", "overnight", "overdue" }) {
			problems.addAll(listed(main, "appCourierBizFacadeService.queryDeliverExptionFastgood", "qry_type", type,
					"express_code"));
		}
		// A positive count keeps the badge check from passing trivially on null.
		assertTrue(problems.size() > 0);
		assertEquals(badge(problems.size()), ((Map<?, ?>) grid.getAdapter().getItem(8)).get("itemNum"));
	}

	@Test
	public void homeEntriesOpenTheirScreens() {
		TabMainActivity main = home().get();
		// Expected screens in grid order, so item i must open screens[i].
		String[] screens = { "PreArkActivity", "PreArkActivity showType=long", "MyLongDeliveryActivity",
				"PreArkActivity type=query", "ToBegetActivity type=1", "SendDoorActivity type=2",
				"SendSelfActivity type=2", "MakeupActivity", "ExceptionActivity", "PreArkActivity showType=help",
				"MyDeliverExpressActivity activity_type=collection", "RechargeActivity" };
		GridView grid = main.findViewById(R.id.gridview);
		for (int i = 0; i < screens.length; i++) {
			grid.performItemClick(null, i, i);
			assertEquals(screens[i], opened(main));
		}
		assertOpens(main, new int[] { R.id.balance, R.id.favorite_container, R.id.ranking_container,
				R.id.index_top_left_img, R.id.filter_edit }, "CouponActivity", "VipAccountActivity",
				"RankingActivity", "MsgListActivity", "MyDeliverExpressActivity isFromIndex=true");

		main.findViewById(R.id.index_scan_img).performClick();
		Intent scan = shadowOf(main).getNextStartedActivity();
		// The regex strips everything up to the last dot, leaving the simple class name.
		assertEquals("CaptureActivity", scan.getComponent().getClassName().replaceAll(".*\\.", ""));
		// The scanned code comes back as the result extra, and the home screen then opens the
		// query screen for it.
		shadowOf(main).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("result", "ZT2000000001"));
		assertEquals("MyDeliverExpressActivity isFromIndex=true scanCode=ZT2000000001", opened(main));
	}

	@Test
	public void inArrearsOnlyRechargeOpens() throws Exception {
		// A negative balance blocks grid item 0 with the arrears dialog, while item 11 still opens
		// recharge.
		account(server).put("balance_available", -5);
		TabMainActivity main = home().get();
		GridView grid = main.findViewById(R.id.gridview);
		grid.performItemClick(null, 0, 0);
		assertNull(opened(main));
		assertTrue(dialogText().contains("账号已欠费"));
		grid.performItemClick(null, 11, 11);
		assertEquals("RechargeActivity", opened(main));
	}

	@Test
	public void withoutExpressCompanyThePromptLeadsToTheProfile() throws Exception {
		// With no express company the prompt appears at startup, and its right button leads to the
		// profile screen.
		account(server).put("express_company_ids", new JSONArray());
		TabMainActivity main = home().get();
		assertTrue(dialogText().contains("快递公司"));
		ShadowAlertDialog.getLatestAlertDialog().getWindow().findViewById(R.id.dialog_right_btn).performClick();
		assertEquals("MyInfoActivity", opened(main));
	}

	@Test
	public void aRankingChangePostsANotificationAndAnUnreadMessage() throws Exception {
		TabMainActivity main = home().get();
		JSONArray couriers = server.data("home").getJSONArray("couriers");
		// Raising courier 5's post_gross and changing courier 1's typein_avg_time shifts the
		// signed-in courier's two rankings.
		couriers.getJSONObject(5).put("post_gross", 500);
		couriers.getJSONObject(1).put("typein_avg_time", 9);
		// Advancing the main looper's clock by 300000 ms lets the scheduled ranking poll run, and
		// settling finishes its call.
		ShadowLooper.idleMainLooper(300000, TimeUnit.MILLISECONDS);
		Backend.settle();

		assertEquals(1, shadowOf(main.getSystemService(NotificationManager.class)).getAllNotifications().size());
		MsgVO msg = new MsgDB(main).getList(null).get(0);
		// One message reports both changes, saved unread, and the home icon switches to the unread
		// drawable.
		assertEquals("您的投件量排名下降了1位,当前排名:5;您的投件时长排名上升了1位,当前排名:2", msg.getMsg());
		assertEquals("noread", msg.getType());
		ImageView icon = main.findViewById(R.id.index_top_left_img);
		assertEquals(R.drawable.home_main_mess_noread, shadowOf(icon.getBackground()).getCreatedFromResId());
		assertEquals("5", text(main, R.id.ranking_value_tv));
	}

	@Test
	public void closingTheHomeScreenEndsTheRankingPoll() {
		// The screen is destroyed before the clock moves, so no ranking message may be stored
		// afterwards.
		home().pause().stop().destroy();
		ShadowLooper.idleMainLooper(300000, TimeUnit.MILLISECONDS);
		Backend.settle();
		assertEquals(0, new MsgDB(RuntimeEnvironment.getApplication()).getList(null).size());
	}

	@Test
	public void meTabShowsTheCourierAndOpensItsTiles() throws Exception {
		// The avatar is a served banner, so the width 320 checked below matches the banner's.
		account(server).put("head_portrait", Base64.encodeToString(png(), Base64.DEFAULT));
		TabMainActivity main = home().get();
		tab(main, 2);
		assertEquals("张三", text(main, R.id.user_username));
		assertEquals("13800138000", text(main, R.id.user_telephone));
		assertEquals("100.5", text(main, R.id.user_balance));
		assertEquals("320", text(main, R.id.user_point));
		ImageView avatar = main.findViewById(R.id.user_img);
		assertEquals(320, ((BitmapDrawable) avatar.getDrawable()).getBitmap().getWidth());
		assertOpens(main, new int[] { R.id.update_myinfo_layout, R.id.user_coupon_container,
				R.id.my_payorder_container, R.id.user_vip_container, R.id.my_cards_container,
				R.id.my_ranking_container, R.id.user_my_point_container, R.id.my_income_layout,
				R.id.user_action_center, R.id.setting_container, R.id.my_ark }, "MyInfoActivity", "CouponActivity",
				"PayOrderActivity", "VipAccountActivity", "CardListActivity", "RankingActivity",
				"PreArkActivity showType=my_point", "IncomeForecastActivity", "ActionCenterActivity title=活动中心",
				"SettingActivity", "MyPreActivity");
	}

	@Test
	public void parcelsTabOpensItsTiles() {
		TabMainActivity main = home().get();
		tab(main, 1);
		assertOpens(main, new int[] { R.id.my_send_exp_layout, R.id.my_get_exp_layout,
				R.id.my_get_exception_exp_layout, R.id.my_long_exp_layout }, "MyDeliverExpressActivity",
				"MyExpActivity", "ExceptionActivity", "MyLongDeliveryActivity");
	}

	// ---- helpers shared with ProfileTest and RankingTest

	/** Signs the seeded courier in and opens the home screen with its three tabs. */
	static ActivityController<TabMainActivity> home() {
		Activity login = Backend.signIn();
		// The loop has no body: it consumes every intent sign-in started, so later opened() calls
		// see only the home screen's.
		while (shadowOf(login).getNextStartedActivity() != null) {
			// the screens sign-in opened
		}
		ActivityController<TabMainActivity> main = Robolectric.buildActivity(TabMainActivity.class).setup();
		Backend.settle();
		return main;
	}

	/** Taps a tab of the home screen. */
	static void tab(TabMainActivity main, int position) {
		((ViewGroup) main.findViewById(R.id.tabmain_indicator)).getChildAt(position).performClick();
		Backend.settle();
	}

	/** Clicks a view of the screen and opens the screen it starts. */
	static <T extends Activity> T open(Activity from, int id, Class<T> type) {
		from.findViewById(id).performClick();
		// Builds the screen from the intent the click started, with its extras.
		T screen = Robolectric.buildActivity(type, shadowOf(from).getNextStartedActivity()).setup().get();
		Backend.settle();
		return screen;
	}

	/** The screen started last, as its class name and its extras ("Name key=value ..."), or null. */
	static String opened(Activity from) {
		Intent next = shadowOf(from).getNextStartedActivity();
		if (next == null) {
			return null;
		}
		// Greedy ".*\\." removes the package, leaving the simple name.
		StringBuilder s = new StringBuilder(next.getComponent().getClassName().replaceAll(".*\\.", ""));
		if (next.getExtras() != null) {
			// Sorting the keys gives one string per set of extras, whatever order the bundle keeps
			// them in.
			for (String key : new TreeSet<String>(next.getExtras().keySet())) {
				s.append(' ').append(key).append('=').append(next.getExtras().get(key));
			}
		}
		return s.toString();
	}

	static void assertOpens(Activity from, int[] ids, String... screens) {
		// ids and screens are used pairwise; a shorter screens array throws
		// ArrayIndexOutOfBoundsException.
		for (int i = 0; i < ids.length; i++) {
			from.findViewById(ids[i]).performClick();
			assertEquals(screens[i], opened(from));
		}
	}

	/** In the picker the screen opened last, taps the rows with these texts (and confirms a multiple choice). */
	static void pick(Activity from, String... texts) {
		Intent request = shadowOf(from).getNextStartedActivity();
		// The picker class is chosen from the started component's name, since both pickers share
		// the lv_select list.
		Class<? extends Activity> type = request.getComponent().getClassName().endsWith("MultiSelectListActivity")
				? MultiSelectListActivity.class : cc.tallero.app.app4courier.view.SelectListActivity.class;
		Activity picker = Robolectric.buildActivity(type, request).setup().get();
		Backend.settle();
		ListView list = picker.findViewById(R.id.lv_select);
		// For each given text, every row with that exact text is tapped; a text with no row taps
		// nothing.
		for (String text : texts) {
			for (int i = 0; i < list.getAdapter().getCount(); i++) {
				TextView cell = list.getAdapter().getView(i, null, list).findViewById(R.id.cell_text);
				if (cell.getText().toString().equals(text)) {
					cell.performClick();
				}
			}
		}
		if (picker instanceof MultiSelectListActivity) {
			picker.findViewById(R.id.title_btn_right).performClick();
		}
		// The picker's result goes back with the original request intent, as the system would
		// deliver it.
		shadowOf(from).receiveResult(request, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		Backend.settle();
	}

	static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	static String dialogText() {
		// The latest alert dialog's message view, as the app's dialogs lay it out.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return ((TextView) dialog.getWindow().findViewById(R.id.dialog_msg_tv)).getText().toString();
	}

	/** A served banner image. */
	static byte[] png() throws Exception {
		try (InputStream in = StandInServer.class.getResourceAsStream("www/banner1.png")) {
			return in.readAllBytes();
		}
	}

	static void waitFor(BooleanSupplier done) throws InterruptedException {
		// Up to 200 rounds of settling and a 20 ms sleep; the assertion after the loop fails the
		// test if the condition never held.
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			Backend.settle();
			Thread.sleep(20);
		}
		assertTrue(done.getAsBoolean());
	}

	/** The badge drawable the home grid shows for a count (null for none). */
	private static Object badge(int count) {
		// For example 3 gives the drawable num_3, 11 gives num_10_puls, and 0 gives null for no
		// badge.
		return count == 0 ? null : count > 10 ? R.drawable.num_10_puls : GlobalInfo.getResourceId("num_" + count, "drawable");
	}

	/** A field of every row the stand-in lists for the signed-in courier. */
	private static Set<String> listed(Activity screen, String iface, String typeKey, String type, String field)
			throws Exception {
		// Asks for page 1 of up to 1000 records so a single call returns every row of that type.
		Map<String, Object> params = new java.util.HashMap<String, Object>();
		params.put(typeKey, type);
		params.put("page_num", 1);
		params.put("page_size", 1000);
		Response response = CommonTask.callAndReturn(screen, iface, params, null);
		Set<String> values = new HashSet<String>();
		// Duplicate values collapse in the set, so the size counts distinct values.
		JSONArray records = response.getJSONArray("records");
		for (int i = 0; i < records.length(); i++) {
			values.add(records.getJSONObject(i).getString(field));
		}
		return values;
	}
}
