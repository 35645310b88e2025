/*
 * Tests the profile, avatar, express-company, member-level, activity-centre and message screens,
 * opening each from the home activity with the HomeTest helpers. Changes are made through each
 * screen's own controls, then read back from the account JSON on the server and, for the profile,
 * from a newly built MyInfoActivity. The message test writes rows straight into the local database
 * before it opens the list.
 */
package cc.tallero.app.app4courier;

import static cc.tallero.app.app4courier.Backend.account;
import static cc.tallero.app.app4courier.HomeTest.home;
import static cc.tallero.app.app4courier.HomeTest.open;
import static cc.tallero.app.app4courier.HomeTest.pick;
import static cc.tallero.app.app4courier.HomeTest.tab;
import static cc.tallero.app.app4courier.HomeTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import cc.tallero.app.app4courier.db.DBHelper;
import cc.tallero.app.app4courier.db.biz.MsgDB;
import cc.tallero.app.app4courier.tabmain.TabMainActivity;
import cc.tallero.app.app4courier.util.GlobalInfo;
import cc.tallero.app.app4courier.view.MsgListActivity;
import cc.tallero.app.app4courier.view.MyInfoActivity;
import cc.tallero.app.app4courier.view.VipAccountActivity;
import cc.tallero.app.app4courier.vo.MsgVO;
import cc.tallero.app.app4courier.webview.ActionCenterActivity;

/** The profile, the member level, the activity centre and the messages. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest extends WithBackend {
	@Test
	public void profileIsSavedAndShownAfterReopening() throws Exception {
		// Clearing the name first means the saved name can only come from the edit below.
		account(server).put("name", "");
		MyInfoActivity info = profile(home().get());
		edit(info, R.id.myinfo_act_third_tv_userPostCode, R.id.myinfo_act_third_et_userPostCode, "阿张");
		edit(info, R.id.myinfo_act_third_tv_userEmail, R.id.myinfo_act_third_et_userEmail, "zhang@example.com");
		edit(info, R.id.myinfo_act_third_tv_userAddress, R.id.myinfo_act_third_et_userAddress, "科技园路8号");
		edit(info, R.id.myinfo_act_third_tv_userName, R.id.myinfo_act_third_tv_userNameEdit, "张小三");
		((RadioButton) info.findViewById(R.id.myinfo_act_third_rb_female)).setChecked(true);
		// The pickers are used province, then city, then district, each after a settle so that its
		// options are loaded before pick() chooses one.
		info.findViewById(R.id.myinfo_pro_tv).performClick();
		Backend.settle();
		pick(info, "北京市");
		info.findViewById(R.id.myinfo_city_tv).performClick();
		Backend.settle();
		pick(info, "北京市");
		info.findViewById(R.id.myinfo_area_tv).performClick();
		Backend.settle();
		pick(info, "朝阳区");
		info.findViewById(R.id.myinfo_act_third_btn_submit).performClick();
		Backend.settle();
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
		// A successful save shows the toast and closes the screen.
		assertTrue(info.isFinishing());

		JSONObject saved = account(server);
		// The account stores gender as F, the province and the city as codes, and the district by
		// its name.
		assertEquals("阿张 zhang@example.com 科技园路8号 张小三 F 110000 110100 朝阳区",
				String.join(" ", saved.getString("nick_name"), saved.getString("email"), saved.getString("address"),
						saved.getString("name"), saved.getString("gender"), saved.getString("province"),
						saved.getString("city"), saved.getString("district_name")));
		// A newly built screen, reading what was saved, shows the names again instead of the
		// codes.
		MyInfoActivity again = Robolectric.buildActivity(MyInfoActivity.class).setup().get();
		assertEquals("阿张 zhang@example.com 科技园路8号 张小三 北京市 北京市 朝阳区",
				String.join(" ", text(again, R.id.myinfo_act_third_tv_userPostCode),
						text(again, R.id.myinfo_act_third_tv_userEmail),
						text(again, R.id.myinfo_act_third_tv_userAddress), text(again, R.id.myinfo_act_third_tv_userName),
						text(again, R.id.myinfo_pro_tv), text(again, R.id.myinfo_city_tv), text(again, R.id.myinfo_area_tv)));
		assertTrue(((RadioButton) again.findViewById(R.id.myinfo_act_third_rb_female)).isChecked());
	}

	@Test
	public void aBadEmailGetsTheScreensMessage() throws Exception {
		MyInfoActivity info = profile(home().get());
		edit(info, R.id.myinfo_act_third_tv_userEmail, R.id.myinfo_act_third_et_userEmail, "zhang@");
		info.findViewById(R.id.myinfo_act_third_btn_submit).performClick();
		Backend.settle();
		assertEquals("邮箱格式不对。", ShadowToast.getTextOfLatestToast());
		// The refused save leaves the seeded email on the account.
		assertEquals("courier01@example.com", account(server).getString("email"));
	}

	@Test
	public void aNewAvatarIsSavedAndTheMeTabShowsIt() throws Exception {
		ActivityController<TabMainActivity> main = home();
		MyInfoActivity info = profile(main.get());
		info.findViewById(R.id.myinfo_act_third_iv_userIcon).performClick();
		// Item 0 of the chooser starts the gallery pick. Its result URI is fed back, which makes
		// the screen start a crop, and the crop's result carries the bitmap in the "data" extra.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent gallery = shadowOf(info).getNextStartedActivity();
		shadowOf(info).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/1")));
		Intent crop = shadowOf(info).getNextStartedActivity();
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		byte[] png = HomeTest.png();
		Bitmap photo = BitmapFactory.decodeByteArray(png, 0, png.length);
		shadowOf(info).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", photo));
		Backend.settle();

		String saved = account(server).getString("head_portrait");
		// head_portrait now holds a string longer than 100 characters, not an empty value.
		assertTrue(saved.length() > 100);
		info.finish();
		// Pausing and resuming the home activity makes the me tab show the new image; comparing
		// bitmap widths ties it to the cropped photo.
		main.pause().resume();
		tab(main.get(), 2);
		ImageView avatar = main.get().findViewById(R.id.user_img);
		assertEquals(photo.getWidth(), ((BitmapDrawable) avatar.getDrawable()).getBitmap().getWidth());
	}

	@Test
	public void expressCompaniesPickedAreAddedAndRemoved() throws Exception {
		MyInfoActivity info = profile(home().get());
		assertEquals("圆通速递", text(info, R.id.myinfo_exp_com_tv));
		info.findViewById(R.id.myinfo_exp_com_tv).performClick();
		// Tapping the company already chosen removes it and the other two are added. The field
		// then shows the two names joined by a comma, and the account holds two ids.
		pick(info, "圆通速递", "申通快递", "顺丰速运");
		assertEquals("申通快递,顺丰速运", text(info, R.id.myinfo_exp_com_tv));
		assertEquals("[\"EC02\",\"EC05\"]", account(server).getJSONArray("express_company_ids").toString());
	}

	@Test
	public void memberLevelShowsLevelAndPoints() {
		TabMainActivity main = home().get();
		tab(main, 2);
		VipAccountActivity vip = open(main, R.id.user_vip_container, VipAccountActivity.class);
		assertEquals("会员等级:V1", text(vip, R.id.user_level));
		assertEquals("现有积分:320", text(vip, R.id.current_point));
	}

	@Test
	public void activityCentreOpensWithItsTitleAndPage() {
		TabMainActivity main = home().get();
		tab(main, 2);
		ActionCenterActivity centre = open(main, R.id.user_action_center, ActionCenterActivity.class);
		assertEquals("活动中心", text(centre, R.id.title_tv));
		WebView page = centre.findViewById(R.id.page_webView);
		assertEquals(GlobalInfo.getString("action_center_url"), shadowOf(page).getLastLoadedUrl());
	}

	@Test
	public void messagesListNewestFirstAreMarkedReadAndCleared() {
		TabMainActivity main = home().get();
		MsgDB db = new MsgDB(main);
		// This row is inserted through DBHelper with only a time and content, so it has no type.
		ContentValues untyped = new ContentValues();
		untyped.put("create_time", "2024-04-30 08:00:00");
		untyped.put("content", "排名上升了3位");
		DBHelper.getInstance(main).insert("t_msg", untyped);
		db.insertSQL("2024-05-01 08:00:00", "排名上升了1位", "排名变化消息提醒", "noread", null);
		db.insertSQL("2024-05-02 08:00:00", "排名下降了2位", "排名变化消息提醒", "noread", null);
		MsgListActivity box = open(main, R.id.index_top_left_img, MsgListActivity.class);
		ListView list = box.findViewById(R.id.list_view);
		// Items start at position 1 and run newest create_time first; the untyped message from
		// April comes third.
		assertEquals("排名下降了2位", ((MsgVO) list.getItemAtPosition(1)).getMsg());
		assertEquals("排名上升了1位", ((MsgVO) list.getItemAtPosition(2)).getMsg());

		// Confirming the dialog marks the message as read. getList(null) indexes from 0 in the
		// same newest-first order, so index 1 is the message just opened.
		list.performItemClick(null, 2, 2);
		ShadowAlertDialog.getLatestAlertDialog().getWindow().findViewById(R.id.dialog_right_btn).performClick();
		assertEquals(1, db.getCount());
		assertEquals("readed", db.getList(null).get(1).getType());

		// a stored message without a type stays as it is when read
		assertEquals("排名上升了3位", ((MsgVO) list.getItemAtPosition(3)).getMsg());
		list.performItemClick(null, 3, 3);
		ShadowAlertDialog.getLatestAlertDialog().getWindow().findViewById(R.id.dialog_right_btn).performClick();
		// A message with no type keeps a null type after it has been read.
		assertNull(db.getList(null).get(2).getType());

		box.findViewById(R.id.title_btn_right).performClick();
		// Headers and footers are subtracted, so zero means no message rows are left; the database
		// is emptied as well.
		assertEquals(0, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
		assertEquals(0, db.getList(null).size());
	}

	/** Opens the profile from the me tab. */
	private static MyInfoActivity profile(TabMainActivity main) {
		// Tab 2 is the me page that holds the profile entry.
		tab(main, 2);
		return open(main, R.id.update_myinfo_layout, MyInfoActivity.class);
	}

	/** Taps a profile field and types into its editor. */
	private static void edit(Activity info, int field, int editor, String value) {
		// The field is tapped first so that its editor is shown before text is set.
		info.findViewById(field).performClick();
		((EditText) info.findViewById(editor)).setText(value);
	}
}
