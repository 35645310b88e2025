/*
 * Tests the settings screen (location, ranking and push switches, and its links), the
 * region-contacts refresh, the weekly refresh on wifi, the About screen's update download and
 * guide replay, and feedback. Robolectric does not run a service when it is started; it only
 * records the intent. The tests read the started and stopped intents from the shadow application
 * and build the services themselves with Robolectric.buildService. drainServices clears those
 * queues first, so each nextService check sees only intents from the actions that follow.
 * Server-side effects are read from the "core" data.
 */
package cc.tallero.app.app4courier;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ToggleButton;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import cc.tallero.app.app4courier.db.biz.DomainMatchDB;
import cc.tallero.app.app4courier.db.biz.TelUserDB;
import cc.tallero.app.app4courier.message.PushService;
import cc.tallero.app.app4courier.service.LocationService;
import cc.tallero.app.app4courier.service.UpdateDataService;
import cc.tallero.app.app4courier.tabmain.TabMainActivity;
import cc.tallero.app.app4courier.util.GlobalInfo;
import cc.tallero.app.app4courier.view.AboutAvtivity;
import cc.tallero.app.app4courier.view.FeedBackActivity;
import cc.tallero.app.app4courier.view.SettingActivity;
import cc.tallero.app.app4courier.view.SysConfigActivity;
import cc.tallero.app.app4courier.vo.FeedBackVO;
import cc.tallero.app.app4courier.welcome.Viewpager;
import server.StandInServer;

/** Settings, about with the update download, feedback; the region-contacts refresh. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends WithBackend {
	/**
	 * The application under test, fetched again before each test for the shadow service queues.
	 */
	private Application app;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
	}

	/** Waits for the download thread's install request. */
	static Intent awaitStarted(Activity activity) throws InterruptedException {
		// Polls up to 500 times with 20 ms sleeps, roughly 10 seconds. Each round idles the main
		// looper so that work posted by the download thread runs, then returns the first activity
		// the download started.
		for (int i = 0; i < 500; i++) {
			ShadowLooper.idleMainLooper();
			Intent next = shadowOf(activity).getNextStartedActivity();
			if (next != null) {
				return next;
			}
			Thread.sleep(20);
		}
		throw new AssertionError("nothing started");
	}

	private Intent nextService(Class<?> type, boolean started) {
		// Takes the oldest recorded start or stop and checks its class, so calls must follow the
		// order in which the code starts and stops services.
		Intent i = started ? shadowOf(app).getNextStartedService() : shadowOf(app).getNextStoppedService();
		assertNotNull(i);
		assertEquals(type.getName(), i.getComponent().getClassName());
		return i;
	}

	private void drainServices() {
		// Each loop pops intents until the queue is empty; the loop bodies are empty on purpose.
		while (shadowOf(app).getNextStartedService() != null) {
		}
		while (shadowOf(app).getNextStoppedService() != null) {
		}
	}

	@Test
	public void settingsSwitchLocationRankingAndPushAndOpenTheirScreens() throws Exception {
		// Set false before the screen opens, so checking the toggle is a change that starts
		// LocationService.
		GlobalInfo.setBooleanSharedPre("location_open", false);
		Backend.signIn();
		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		drainServices();

		((ToggleButton) settings.findViewById(R.id.settings_location_toggle)).setChecked(true);
		// Builds and creates the service from the captured intent. Only then does the session's
		// location client start and an upload reach "locations".
		ServiceController<LocationService> location = Robolectric
				.buildService(LocationService.class, nextService(LocationService.class, true)).create();
		assertTrue(Session.getSession().mLocationClient.isStarted());
		Backend.settle();
		JSONObject upload = server.data("core").getJSONArray("locations").getJSONObject(0);
		assertEquals("10001", upload.getString("user_id"));
		assertEquals("北京市", upload.getString("city"));
		// Registers LocationService as running with the shadow ActivityManager before the switch
		// is turned off; turning it off then records a stop of LocationService.
		ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
		running.service = new ComponentName(app, LocationService.class);
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
				.setServices(Collections.singletonList(running));
		((ToggleButton) settings.findViewById(R.id.settings_location_toggle)).setChecked(false);
		nextService(LocationService.class, false);
		location.destroy();
		assertFalse(Session.getSession().mLocationClient.isStarted());

		((ToggleButton) settings.findViewById(R.id.settings_ranking_toggle)).setChecked(false);
		assertFalse(GlobalInfo.getBooleanSharedPre("ranking_open", true));
		assertEquals("排名变更通知已关闭", ShadowToast.getTextOfLatestToast());

		settings.findViewById(R.id.msg_push_n).performClick();
		assertEquals("N", GlobalInfo.getStringSharedPre("msg_push_open", null));
		nextService(PushService.class, false);
		settings.findViewById(R.id.msg_push_y).performClick();
		assertEquals("Y", GlobalInfo.getStringSharedPre("msg_push_open", null));
		nextService(PushService.class, true);
		// "O": push only while the app runs, so closing the home screen stops it ("Y" keeps it)
		settings.findViewById(R.id.msg_push_open).performClick();
		assertEquals("O", GlobalInfo.getStringSharedPre("msg_push_open", null));
		nextService(PushService.class, true);
		for (String mode : new String[] { "Y", "O" }) {
			Backend.signIn();
			GlobalInfo.setStringSharedPre("msg_push_open", mode);
			Robolectric.buildActivity(TabMainActivity.class).setup().destroy();
			boolean stopped = false;
			// Reads every stopped intent, so stopped is true if any of them names PushService.
			// Only mode "O" may produce one.
			for (Intent i; (i = shadowOf(app).getNextStoppedService()) != null;) {
				stopped |= PushService.class.getName().equals(i.getComponent().getClassName());
			}
			assertEquals(mode.equals("O"), stopped);
		}
		((ToggleButton) settings.findViewById(R.id.settings_msg_push_toggle)).setChecked(false);
		assertEquals("N", GlobalInfo.getStringSharedPre("msg_push_open", null));
		assertEquals(View.GONE, settings.findViewById(R.id.settings_msg_push_layout).getVisibility());
		nextService(PushService.class, false);

		settings.findViewById(R.id.setting_link_ilocker).performClick();
		Intent dial = shadowOf(settings).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals(Uri.parse("tel:400-000-0000"), dial.getData());
		settings.findViewById(R.id.setting_feedback).performClick();
		assertEquals(FeedBackActivity.class.getName(),
				shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
		settings.findViewById(R.id.setting_about).performClick();
		assertEquals(AboutAvtivity.class.getName(),
				shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void updateRegionDataFilesEachRegionsContactsWithItsMatchLength() {
		Backend.signIn();
		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		drainServices();
		// An old contact under D009; after the refresh D009 has no contacts left.
		new TelUserDB(app).insertSQL(Collections.singletonList(new String[] { "旧", "13000000000", "D009" }));
		settings.findViewById(R.id.setting_updatepoint_data).performClick();
		AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
		// The right button of the confirm dialog starts the refresh; the service still has to be
		// built from its intent.
		ask.getWindow().findViewById(R.id.dialog_right_btn).performClick();
		Backend.settle();
		Robolectric.buildService(UpdateDataService.class, nextService(UpdateDataService.class, true)).create();
		Backend.settle();

		List<String[]> d001 = new TelUserDB(app).getList(" where domain_id='D001'");
		assertEquals(7, d001.size());
		assertTrue(d001.stream().anyMatch(r -> r[0].equals("李四") && r[1].equals("13900000001")));
		assertEquals(3, new TelUserDB(app).getList(" where domain_id='D002'").size());
		assertEquals(0, new TelUserDB(app).countByDomainId("D009"));
		// six numbers of D001 end in 1234, so four digits no longer tell them apart
		assertEquals(5, new DomainMatchDB(app).getMatchNumByDomainId("D001"));
		assertEquals(4, new DomainMatchDB(app).getMatchNumByDomainId("D002"));

		// Deleting by name removes one D001 row, taking the count from 7 to 6.
		assertTrue(new TelUserDB(app).delete("李四"));
		assertEquals(6, new TelUserDB(app).countByDomainId("D001"));
	}

	@Test
	public void homeOnWifiWipesWeekOldContactsAndRefreshesThem() {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Reports a connected wifi network, which the weekly refresh requires in this test.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		// 8 days back is 8 × 24 × 3600 × 1000 = 691,200,000 ms, more than a week before now.
		GlobalInfo.setStringSharedPre("last_update_time",
				String.valueOf(System.currentTimeMillis() - 8L * 24 * 3600 * 1000));
		new TelUserDB(app).insertSQL(Collections.singletonList(new String[] { "旧", "13000000000", "D001" }));
		Backend.signIn();
		drainServices();
		Robolectric.buildActivity(TabMainActivity.class).setup();
		Backend.settle();
		// Opening the home screen wipes the old D001 row, rewrites last_update_time to within the
		// last 60 s, and starts UpdateDataService.
		assertEquals(0, new TelUserDB(app).countByDomainId("D001"));
		assertTrue(Long.parseLong(GlobalInfo.getStringSharedPre("last_update_time", "0"))
				> System.currentTimeMillis() - 60000);
		boolean started = false;
		for (Intent i; (i = shadowOf(app).getNextStartedService()) != null;) {
			started |= UpdateDataService.class.getName().equals(i.getComponent().getClassName());
		}
		assertTrue(started);
	}

	@Test
	public void aboutShowsTheNewVersionDownloadsItAndReplaysTheGuide() throws Exception {
		Backend.signIn();
		StartAndSignInTest.drain();
		AboutAvtivity about = Robolectric.buildActivity(AboutAvtivity.class).setup().get();
		Backend.settle();
		// The new-version mark shows while the server's version differs; with "1" set at 799 it is
		// hidden.
		assertEquals(View.VISIBLE, about.findViewById(R.id.about_have_new_img).getVisibility());
		// Confirming the update dialog starts a download thread. Its install intent is
		// ACTION_VIEW, and the saved file must match the served app.apk byte for byte.
		about.checkVersion(null);
		((AlertDialog) ShadowDialog.getLatestDialog()).getWindow().findViewById(R.id.dialog_right_btn)
				.performClick();
		Intent install = awaitStarted(about);
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		byte[] served = Files.readAllBytes(new File(StandInServer.class.getResource("www/app.apk").toURI()).toPath());
		assertArrayEquals(served, Files.readAllBytes(new File(install.getData().getPath()).toPath()));

		about.goWelcome(null);
		Viewpager guide = StartAndSignInTest.open(Viewpager.class, shadowOf(about).getNextStartedActivity());
		// Presses "next" at most 10 times. Once the guide finishes it starts no activity, so a
		// replay from About goes back rather than on.
		for (int i = 0; i < 10 && !guide.isFinishing(); i++) {
			guide.findViewById(R.id.guide_next_btn).performClick();
		}
		assertTrue(guide.isFinishing());
		assertNull(shadowOf(guide).getNextStartedActivity());

		server.data("core").getJSONObject("versions").getJSONObject("App4Courier.android").put("app_version", "1");
		AboutAvtivity same = Robolectric.buildActivity(AboutAvtivity.class).setup().get();
		Backend.settle();
		assertEquals(View.GONE, same.findViewById(R.id.about_have_new_img).getVisibility());
	}

	@Test
	public void feedbackShowsInTheChatAndStaysInItsHistory() throws Exception {
		Backend.signIn();
		FeedBackActivity feedback = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
		EditText content = feedback.findViewById(R.id.content);
		content.setText("柜门有时打不开");
		feedback.findViewById(R.id.post).performClick();
		Backend.settle();
		ListView chat = feedback.findViewById(R.id.listview);
		// Right after posting, the chat holds three entries, the last being the feedback_tip2
		// text. The content and user id reach the server's "feedback".
		assertEquals(3, chat.getAdapter().getCount());
		assertEquals(GlobalInfo.getString("feedback_tip2"),
				((FeedBackVO) chat.getAdapter().getItem(2)).getMsg());
		JSONArray sent = server.data("core").getJSONArray("feedback");
		assertEquals("柜门有时打不开", sent.getJSONObject(0).getString("feedback_content"));
		assertEquals("10001", sent.getJSONObject(0).getString("user_id"));

		FeedBackActivity again = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
		ListView history = again.findViewById(R.id.listview);
		// A reopened screen loads two history entries, with the posted message second.
		assertEquals(2, history.getAdapter().getCount());
		assertEquals("柜门有时打不开",
				((FeedBackVO) history.getAdapter().getItem(1)).getMsg());
		((EditText) again.findViewById(R.id.content)).setText("8001");
		again.findViewById(R.id.post).performClick();
		assertEquals(SysConfigActivity.class.getName(),
				shadowOf(again).getNextStartedActivity().getComponent().getClassName());
	}
}
