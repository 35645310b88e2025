/*
 * Drives the sign-up, password-reset and server-settings screens under Robolectric against the
 * server object it inherits, checking toasts, screen changes and the server's stored data. Each UI
 * step that calls the server is followed by Backend.settle() so the reply has been handled before
 * anything is asserted. SMS codes are read back from the server's recorded sms list. signsIn
 * judges success by whether the sign-in screen started the tab home screen.
 */
package cc.tallero.app.app4courier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import cc.tallero.app.app4courier.tabmain.TabMainActivity;
import cc.tallero.app.app4courier.util.GlobalInfo;
import cc.tallero.app.app4courier.view.LoginActivity;
import cc.tallero.app.app4courier.view.RegisterActivity;
import cc.tallero.app.app4courier.view.ResetPwActivity;
import cc.tallero.app.app4courier.view.SelectListActivity;
import cc.tallero.app.app4courier.view.SysConfigActivity;
import server.StandInServer;

/** Registration, password reset by SMS code, the server settings. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest extends WithBackend {
	/**
	 * Sets an EditText by view id; as the id-card step below shows, typing alone can trigger a
	 * server check without any button press.
	 */
	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** The code the stand-in's SMS gateway last sent to the mobile. */
	private String smsTo(String mobile) throws Exception {
		JSONArray sms = server.data("core").getJSONArray("sms");
		// Scans from the newest entry backward so that a repeated request to the same mobile
		// yields the latest code; it returns null when nothing was sent.
		for (int i = sms.length() - 1; i >= 0; i--) {
			if (sms.getJSONObject(i).getString("mobile").equals(mobile)) {
				return sms.getJSONObject(i).getString("code");
			}
		}
		return null;
	}

	/** Signs in through the sign-in screen and tells whether the home screen opened. */
	private static boolean signsIn(String name, String password) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.login_user_edit, name);
		type(login, R.id.login_passwd_edit, password);
		login.login_main(null);
		// After settle the outcome is read from the next started activity, which is null when
		// sign-in failed.
		Backend.settle();
		Intent next = shadowOf(login).getNextStartedActivity();
		return next != null && TabMainActivity.class.getName().equals(next.getComponent().getClassName());
	}

	@Test
	public void registerWithIdCompanyAndSmsCodeThenSignIn() throws Exception {
		RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		type(reg, R.id.reg_edt_userName, "新快递员");
		type(reg, R.id.reg_edt_idcard_no, "110101199001011234");
		// The first id number is already registered, so the warning toast appears after settle;
		// the second number replaces it.
		Backend.settle();
		assertEquals("该身份证号已被注册", ShadowToast.getTextOfLatestToast());
		type(reg, R.id.reg_edt_idcard_no, "44030519900101123X");
		Backend.settle();

		reg.findViewById(R.id.reg_edt_express_company).performClick();
		// The company field starts the picker for a result, and the intent is captured so the
		// result can be delivered back by hand.
		Intent pick = shadowOf(reg).getNextStartedActivityForResult().intent;
		SelectListActivity picker = StartAndSignInTest.open(SelectListActivity.class, pick);
		Backend.settle();
		ListView list = picker.findViewById(R.id.lv_select);
		// populateItems lays out the rows so getChildAt works; row 2 is the third entry, whose id
		// is later checked as EC03 on the new account.
		shadowOf(list).populateItems();
		list.getChildAt(2).findViewById(R.id.cell_text).performClick();
		assertTrue(picker.isFinishing());
		// The picker's result is not routed to reg on its own, so receiveResult delivers it.
		shadowOf(reg).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
		assertEquals("中通快递", ((TextView) reg.findViewById(R.id.reg_edt_express_company)).getText().toString());

		type(reg, R.id.reg_edt_userPass, "abc123");
		type(reg, R.id.reg_edt_userPass2, "abc123");
		type(reg, R.id.registact_edt_userPhone, "13800138000");
		reg.findViewById(R.id.reg_getcheckcode_btn).performClick();
		Backend.settle();
		// 13800138000 already belongs to courier01, as the reset test shows, so a tip appears and
		// no code is sent.
		assertEquals(View.VISIBLE, reg.findViewById(R.id.registact_edit_phoneTip).getVisibility());
		assertNull(smsTo("13800138000"));

		type(reg, R.id.registact_edt_userPhone, "13612345678");
		reg.findViewById(R.id.reg_getcheckcode_btn).performClick();
		Backend.settle();
		// After one second of looper time the button reads 60秒 and is disabled, so no second code
		// can be requested during the countdown.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		Button send = reg.findViewById(R.id.reg_getcheckcode_btn);
		assertEquals("60秒", send.getText().toString());
		assertFalse(send.isEnabled());
		// Always chooses a wrong code: 000000, or 111111 when 000000 happens to be the real one.
		type(reg, R.id.reg_et_checkcode, "000000".equals(smsTo("13612345678")) ? "111111" : "000000");
		reg.findViewById(R.id.registact_btn_regist).performClick();
		Backend.settle();
		assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
		type(reg, R.id.reg_et_checkcode, smsTo("13612345678"));
		reg.findViewById(R.id.registact_btn_regist).performClick();
		Backend.settle();
		assertEquals("注册成功,请重新登录。", ShadowToast.getTextOfLatestToast());
		assertTrue(reg.isFinishing());
		// Index 1 is the new account, stored after the existing account at index 0.
		JSONObject account = server.data("core").getJSONArray("accounts").getJSONObject(1);
		assertEquals("EC03", account.getJSONArray("express_company_ids").getString(0));
		// Signing in with the phone as the login name and the chosen password shows that the new
		// account works.
		assertTrue(signsIn("13612345678", "abc123"));
	}

	@Test
	public void resetThePasswordBySmsCodeAndOpenServerSettingsBy8001() throws Exception {
		ResetPwActivity reset = Robolectric.buildActivity(ResetPwActivity.class).setup().get();
		type(reset, R.id.pw_reset_userPhone, "13800138000");
		reset.findViewById(R.id.pw_reset_getcheckcode_btn).performClick();
		Backend.settle();
		type(reset, R.id.pw_reset_et_checkcode, smsTo("13800138000"));
		type(reset, R.id.pw_reset_edt_userPass, "newpw1");
		type(reset, R.id.pw_reset_edt_userPass2, "newpw1");
		reset.findViewById(R.id.pw_reset_btn).performClick();
		Backend.settle();
		assertEquals("密码重置成功,请重新登录", ShadowToast.getTextOfLatestToast());
		assertTrue(reset.isFinishing());
		// The old password must now fail and the new one must succeed.
		assertFalse(signsIn("courier01", "123456"));
		assertTrue(signsIn("courier01", "newpw1"));

		ResetPwActivity other = Robolectric.buildActivity(ResetPwActivity.class).setup().get();
		// Entering 8001 and pressing the reset button opens the settings screen at once, without
		// any settle.
		type(other, R.id.pw_reset_userPhone, "8001");
		other.findViewById(R.id.pw_reset_btn).performClick();
		assertEquals(SysConfigActivity.class.getName(),
				shadowOf(other).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void smsCodeScreensStopWatchingTheSmsInboxWhenClosed() {
		// No SMS content observer may be left behind by either screen once it is destroyed.
		assertEquals(0, smsObserversLeftBy(RegisterActivity.class));
		assertEquals(0, smsObserversLeftBy(ResetPwActivity.class));
	}

	/** Opens the screen, closes it and counts the observers still watching the SMS provider. */
	private static int smsObserversLeftBy(Class<? extends Activity> type) {
		ActivityController<? extends Activity> screen = Robolectric.buildActivity(type).setup();
		ContentResolver resolver = screen.get().getContentResolver();
		// The full pause, stop and destroy sequence runs so that whichever callback unregisters
		// the observer has been called.
		screen.pause().stop().destroy();
		return shadowOf(resolver).getContentObservers(Uri.parse("content://sms/")).size();
	}

	@Test
	public void serverSettingsMoveLaterCallsRestoreDefaultsAndKeepTheAlipayAddress() throws Exception {
		// A second server, so the test can see calls move to its port after the settings change.
		StandInServer moved = new StandInServer().start(0, 0);
		try {
			SysConfigActivity config = Robolectric.buildActivity(SysConfigActivity.class).setup().get();
			assertEquals(String.valueOf(server.getPort()),
					((EditText) config.findViewById(R.id.sys_config_port_value)).getText().toString());
			String ip = GlobalInfo.getSysIp();
			type(config, R.id.sys_config_ip_value, "192.0.2.9");
			// An empty port fails the integer check, so the toast appears and the stored IP stays
			// as before; nothing is saved in part.
			type(config, R.id.sys_config_port_value, "");
			config.update(null);
			assertEquals("端口必须是整数", ShadowToast.getTextOfLatestToast());
			assertEquals(ip, GlobalInfo.getSysIp());
			type(config, R.id.sys_config_ip_value, ip);
			// Only the port moves to the second server, so the IP is set back to the current one.
			type(config, R.id.sys_config_port_value, String.valueOf(moved.getPort()));
			type(config, R.id.sys_config_alipay_ip_value, "192.0.2.7");
			type(config, R.id.sys_config_alipay_port_value, "16000");
			config.update(null);
			assertEquals("设置成功", ShadowToast.getTextOfLatestToast());
			// courier01's password is changed on the second server only, so signing in with moved1
			// proves the call went there.
			moved.data("core").getJSONArray("accounts").getJSONObject(0).put("password", "moved1");
			assertTrue(signsIn("courier01", "moved1"));

			// A fresh screen reads back the saved payment address fields, proving they were
			// stored.
			SysConfigActivity reopened = Robolectric.buildActivity(SysConfigActivity.class).setup().get();
			assertEquals("192.0.2.7",
					((EditText) reopened.findViewById(R.id.sys_config_alipay_ip_value)).getText().toString());
			assertEquals("16000",
					((EditText) reopened.findViewById(R.id.sys_config_alipay_port_value)).getText().toString());
			// setDefault restores the IP and port from the sys_ip and sys_port string resources
			// and refreshes the port field.
			reopened.setDefault(null);
			assertEquals(GlobalInfo.getString("sys_ip"), GlobalInfo.getSysIp());
			assertEquals(Integer.parseInt(GlobalInfo.getString("sys_port")), GlobalInfo.getSysPort());
			assertEquals(GlobalInfo.getString("sys_port"),
					((EditText) reopened.findViewById(R.id.sys_config_port_value)).getText().toString());
		} finally {
			// The second server is stopped even when an assertion fails.
			moved.stop();
		}
	}
}
