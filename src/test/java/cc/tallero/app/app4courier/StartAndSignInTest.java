package cc.tallero.app.app4courier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.TextView;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import cc.tallero.app.app4courier.tabmain.TabMainActivity;
import cc.tallero.app.app4courier.util.GlobalInfo;
import cc.tallero.app.app4courier.view.IncomeForecastActivity;
import cc.tallero.app.app4courier.view.LoginActivity;
import cc.tallero.app.app4courier.welcome.Viewpager;
import cc.tallero.app.client.Communicator;
import cc.tallero.app.client.Request;

/** Start, sign-in, sign-out, a gone session, the home update check. */
@RunWith(RobolectricTestRunner.class)
public class StartAndSignInTest extends WithBackend {
	/** Forgets the screens started so far. */
	static void drain() {
		// getNextStartedActivity removes the entry it returns, so the empty loop body pops the
		// record until it is empty.
		while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
		}
	}

	/**
	 * Fails with "nothing started" on a null intent, and on a class mismatch, before any activity
	 * is built.
	 */
	static <T extends Activity> T open(Class<T> type, Intent intent) {
		assertNotNull("nothing started", intent);
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	@Test
	public void firstStartShowsTheGuideWhoseEndOpensSignIn() {
		// With no first-start flag saved, AppStart opens the guide.
		AppStart start = Robolectric.buildActivity(AppStart.class).setup().get();
		Viewpager guide = open(Viewpager.class, shadowOf(start).getNextStartedActivity());
		// At most 10 presses of next, so a guide that never finishes fails at the assert instead
		// of looping forever.
		for (int i = 0; i < 10 && !guide.isFinishing(); i++) {
			guide.findViewById(R.id.guide_next_btn).performClick();
		}
		assertTrue(guide.isFinishing());
		assertEquals(LoginActivity.class.getName(),
				shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
	}

	private Activity laterStart(String password) {
		// Clearing the first-start flag and saving name and password makes AppStart sign in by
		// itself with that account.
		GlobalInfo.setBooleanSharedPre(AppStart.IS_FRIST, false);
		GlobalInfo.setValuesSharedPre("loginname", "courier01", "password", password);
		AppStart start = Robolectric.buildActivity(AppStart.class).setup().get();
		// Advances the main looper by 2 seconds so that delayed work posted by AppStart runs
		// before the reply is settled.
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		Backend.settle();
		Intent next = shadowOf(start).getNextStartedActivity();
		assertNotNull(next);
		// The next activity is built but not set up. Callers read only its intent.
		return Robolectric.buildActivity(Activity.class, next).get();
	}

	@Test
	public void laterStartSignsInWithTheSavedAccountOrFallsBackToSignIn() {
		// Password 123456 signs in user 10001 and saves its id. A wrong password ends on sign-in
		// with the error toast and no user in the session.
		Intent home = laterStart("123456").getIntent();
		assertEquals(TabMainActivity.class.getName(), home.getComponent().getClassName());
		assertEquals("10001", Session.getSession().getCurrUserVO().getUserId());
		assertEquals("10001", GlobalInfo.getStringSharedPre("user_id", null));

		// Clears the user left by the first start, so the null check below reflects only the
		// failed attempt.
		Session.getSession().setCurrUserVO(null);
		Intent login = laterStart("bad").getIntent();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
		assertNull(Session.getSession().getCurrUserVO());
	}

	@Test
	public void signInOpensHomeAndSavesTheAccountAndRefusesEmptyOrWrong() {
		LoginActivity login = Backend.signIn();
		assertEquals(TabMainActivity.class.getName(),
				shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		assertEquals("courier01", GlobalInfo.getStringSharedPre("loginname", null));
		assertEquals("13800138000", Session.getSession().getCurrUserVO().getTelephone());

		LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
		AutoCompleteTextView name = again.findViewById(R.id.login_user_edit);
		// The saved login name is offered as the first autocomplete entry.
		assertEquals("courier01", name.getAdapter().getItem(0));
		EditText password = again.findViewById(R.id.login_passwd_edit);
		// An empty password is refused before any request: the toast is read with no settle.
		password.setText("");
		again.login_main(null);
		assertEquals("账号和密码都不能为空", ShadowToast.getTextOfLatestToast());
		password.setText("654321");
		again.login_main(null);
		Backend.settle();
		assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
		// No screen starts after the wrong password.
		assertNull(shadowOf(again).getNextStartedActivity());
	}

	private static ActivityController<TabMainActivity> homeScreen() {
		// Signs in, builds and sets up home, settles, then drains the started intents so a test
		// reads only what its own actions start.
		Backend.signIn();
		ActivityController<TabMainActivity> home = Robolectric.buildActivity(TabMainActivity.class).setup();
		Backend.settle();
		drain();
		return home;
	}

	private static TabMainActivity home() {
		return homeScreen().get();
	}

	@Test
	public void signOutFromTheMeTabEndsTheSessionAndBackTwiceExits() throws Exception {
		TabMainActivity home = home();
		String sessionId = Session.getSession().getCurrUserVO().getSessionId();
		((ViewGroup) home.findViewById(R.id.tabmain_indicator)).getChildAt(2).performClick();
		// Child 2 of the tab indicator is clicked to reach the tab that holds the logout button.
		ShadowLooper.idleMainLooper();
		home.findViewById(R.id.user_logout_btn).performClick();
		AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("确认退出当前账号？",
				((TextView) confirm.getWindow().findViewById(R.id.dialog_msg_tv)).getText().toString());
		confirm.getWindow().findViewById(R.id.dialog_right_btn).performClick();
		Backend.settle();
		assertTrue(home.isFinishing());
		assertNull(Session.getSession().getCurrUserVO());
		assertEquals(LoginActivity.class.getName(),
				shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		// A fresh Communicator sends the old session id and gets result code 205, showing that the
		// session was closed on the server as well.
		Communicator com = new Communicator(home);
		com.connect("127.0.0.1", server.getPort());
		assertEquals("205", com.exec(Request.build("appBaseFacaeService.feedback", sessionId)).getResultCode());

		TabMainActivity other = home();
		// The first back press only shows the press-again toast. The second one finishes the home
		// screen.
		other.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(other.getString(R.string.press_again_exit), ShadowToast.getTextOfLatestToast());
		assertFalse(other.isFinishing());
		other.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(other.isFinishing());
	}

	@Test
	public void aGoneSessionOpensSignInOnce() {
		ActivityController<TabMainActivity> home = homeScreen();
		// Closes the session on the server, then drains the intents started so far, so only those
		// after the resume are counted.
		server.closeSession(Session.getSession().getCurrUserVO().getSessionId());
		while (shadowOf(home.get()).getNextStartedActivity() != null) {
		}
		home.pause().resume();
		Backend.settle();
		// Counts sign-in intents among everything started, so a second sign-in start would fail
		// the equals-1 check.
		int logins = 0;
		for (Intent i; (i = shadowOf(home.get()).getNextStartedActivity()) != null;) {
			logins += LoginActivity.class.getName().equals(i.getComponent().getClassName()) ? 1 : 0;
		}
		assertEquals(1, logins);
		assertTrue(home.get().isFinishing());
		assertEquals(GlobalInfo.getString("nologin_info"), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aGoneSessionOnAScreenAboveHomeOpensSignInWhereSigningInOpensHome() {
		ActivityController<TabMainActivity> home = homeScreen();
		server.closeSession(Session.getSession().getCurrUserVO().getSessionId());
		// A screen above home meets the closed session as it loads. It finishes and starts sign-in
		// while home stays open.
		IncomeForecastActivity above = Robolectric.buildActivity(IncomeForecastActivity.class).setup().get();
		Backend.settle();
		assertTrue(above.isFinishing());
		assertFalse(home.get().isFinishing());
		open(LoginActivity.class, shadowOf(above).getNextStartedActivity());
		// the sign-in request still carries the old session id
		LoginActivity login = Backend.signIn();
		assertEquals(TabMainActivity.class.getName(),
				shadowOf(login).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void homeOffersTheServedUpdateAndDownloadsIt() throws Exception {
		TabMainActivity home = home();
		// The update offer shows as the latest dialog right after home is set up.
		AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("有新版本！",
				((TextView) offer.getWindow().findViewById(R.id.dialog_title_tv)).getText().toString());
		offer.getWindow().findViewById(R.id.dialog_right_btn).performClick();
		assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
		// The intent read through SettingsTest.awaitStarted must carry the Android package archive
		// MIME type.
		Intent install = SettingsTest.awaitStarted(home);
		assertEquals("application/vnd.android.package-archive", install.getType());
	}
}
