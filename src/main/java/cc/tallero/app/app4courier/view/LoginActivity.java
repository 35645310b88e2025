/*
 * Signs a courier in: the name and password fields are prefilled from shared preferences, and
 * names from the locally saved login history are offered as suggestions. login_main sends both
 * with member type Courier to the login service. On success callback records the credentials in
 * the history, replaces the stored current user with a UserVO built from the response and puts it
 * into the Session. It then starts or stops the location service by the "location_open" setting,
 * saves the credentials to preferences and moves to the main tabs; on failure it shows a toast.
 */
package cc.tallero.app.app4courier.view;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;

import cc.tallero.app.app4courier.R;
import cc.tallero.app.app4courier.Session;
import cc.tallero.app.app4courier.asynctask.CommonTask;
import cc.tallero.app.app4courier.base.BaseActivity;
import cc.tallero.app.app4courier.db.biz.CurrentUserDB;
import cc.tallero.app.app4courier.db.biz.LoginUserDB;
import cc.tallero.app.app4courier.service.LocationService;
import cc.tallero.app.app4courier.tabmain.TabMainActivity;
import cc.tallero.app.app4courier.util.GlobalInfo;
import cc.tallero.app.app4courier.vo.UserVO;
import cc.tallero.app.client.Response;

import java.util.HashMap;
import java.util.Map;

public class LoginActivity extends BaseActivity {
	/**
	 * LOGINNAME, PASSWORD and USER_ID are the shared-preference keys written after a successful
	 * login; the first two are read back in initSharePreferences.
	 */
	public static final String LOGINNAME = "loginname";
	public static final String MEMBER_TYPE = "Courier";
	public static String PASSWORD = "password";
	public static String USER_ID = "user_id";

	private AutoCompleteTextView nameEt;
	private EditText pwEt;
	SharedPreferences share;
	private LoginUserDB userDB;
	private Map<String, String> userMap;// 历史用户名密码

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		userDB = new LoginUserDB(this);

		initComponent();
		initSharePreferences();

		getLoginUser();
	}

	private void getLoginUser() {
		// The history map's keys become the suggestions; a null map leaves the field with no
		// adapter, while an empty map yields an adapter with no entries.
		userMap = userDB.getMap();
		int i = 0;
		String[] autoString = null;

		if (userMap != null) {
			autoString = new String[userMap.size()];
			for (String key : userMap.keySet()) {
				autoString[i] = key;
				i++;
			}
		}

		if (autoString != null) {
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
					R.layout.loginuser_item, autoString);
			nameEt.setAdapter(adapter);
			nameEt.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {

					try {
						String username = (String) parent
								.getItemAtPosition(position);
						nameEt.setText(username);

						// Picking a suggestion fills in the password saved for that name, or
						// clears the password when the map has no entry for it.
						if (userMap != null && userMap.containsKey(username)) {
							pwEt.setText(userMap.get(username));
						} else {
							pwEt.setText("");
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

				}

			});
		}
	}

	private void initComponent() {
		nameEt = (AutoCompleteTextView) findViewById(R.id.login_user_edit);
		nameEt.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Emptying the name field also empties the password, so a saved password is not
				// left beside a blank name.
				if (s.toString().length() == 0) {
					pwEt.setText("");
				}

			}

		});

		pwEt = (EditText) findViewById(R.id.login_passwd_edit);
	}

	private void initSharePreferences() {
		share = GlobalInfo.getSharedPreferences();
		// Both fields are filled only when a login name was saved; a missing password key falls
		// back to "". initComponent must run first, since this writes to nameEt and pwEt.
		if (share.contains(LOGINNAME)) {
			nameEt.setText(GlobalInfo.getStringSharedPre(LOGINNAME, ""));
			pwEt.setText(GlobalInfo.getStringSharedPre(PASSWORD, ""));
		}

	}

	/**
	 * A public method taking a View is the form Android needs for a handler named by a layout's
	 * onClick attribute; this one and login_register open their screens with the same slide-in
	 * animation.
	 */
	public void login_pw(View view) {
		startActivity(new Intent(getApplicationContext(), ResetPwActivity.class));
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	public void login_register(View view) {
		startActivity(new Intent(getApplicationContext(), RegisterActivity.class));
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	public void callback(Response response) {
		if (response != null && response.getResultCode().equals("0")) {

			// The history entry is written from the fields' current text; after that the old
			// current-user record is deleted and the new one inserted.
			userDB.insertSQL(nameEt.getText().toString(), pwEt.getText()
					.toString());

			CurrentUserDB currentUserDB = new CurrentUserDB(
					getApplicationContext());
			// 删除旧的用户信息
			currentUserDB.delete();
			UserVO vo = new UserVO();
			vo.setUserId(response.getString("user_id"));
			vo.setUsername(response.getString("name"));
			vo.setTelephone(response.getString("mobile"));
			vo.setEmail(response.getString("email"));
			vo.setLoginname(response.getString("login_name"));
			vo.setIdcardNo(response.getString("idcard_no"));
			vo.setMemberType(response.getString("member_type"));
			vo.setLevel(response.getString("member_level"));
			vo.setCurrentLevel(1);
			vo.setNickName(response.getString("nick_name"));
			vo.setGender(response.getString("gender"));
			vo.setAddress(response.getString("address"));
			vo.setAreaCode(response.getString("district"));
			vo.setAreaName(response.getString("district_name"));
			vo.setCityCode(response.getString("city"));
			vo.setCityName(response.getString("city_name"));
			vo.setCoupon(String.valueOf(response.getDouble("balance_available")));
			vo.setCurrentPoint(response.getInt("point_available"));
			vo.setCurrentRanking(response.getInt("ranking"));
			vo.setProvinceName(response.getString("province_name"));
			vo.setProvince(response.getString("province"));
			vo.setSessionId(response.getString("session_id"));
			vo.setHeadPortrait(response.getString("head_portrait"));

			// 插入新的用户信息
			currentUserDB.insertByVo(vo);
			Session.getSession().setCurrUserVO(vo);

			// Location tracking counts as on when the preference was never set; the isStarted
			// checks keep a running client from being started again and a stopped one from being
			// stopped.
			boolean flag = GlobalInfo.getBooleanSharedPre(
					"location_open", true);
			if (flag) {
				if (!Session.getSession().mLocationClient.isStarted()) {
					LocationService.actionStart(getApplicationContext());
				}
			} else {
				if (Session.getSession().mLocationClient.isStarted()) {
					LocationService.actionStop(getApplicationContext());
				}
			}
			Session.isLoginActivity = false;
			GlobalInfo.setValuesSharedPre(LOGINNAME, nameEt.getText()
					.toString(), PASSWORD, pwEt.getText().toString(), USER_ID,
					response.getString("user_id"));
			startActivity(new Intent(this, TabMainActivity.class));
			finish();
		} else {
			// A null response gets a fixed busy-system message; otherwise the server's own result
			// message is shown. The response is logged in both cases.
			String errorMsg = "系统繁忙,请稍候再试!";
			if (response != null) {
				errorMsg = response.getResultMsg();
			}
			showLongToast(errorMsg);
		}
		Log.i("返回结果", String.valueOf(response));
	}

	public void login_main(View view) {
		String username = nameEt.getText().toString();
		String pw = pwEt.getText().toString();
		// Both fields must be non-empty; otherwise only a toast appears and no request is made.
		if (TextUtils.isEmpty(username) || TextUtils.isEmpty(pw)) {
			showLongToast("账号和密码都不能为空");
		} else {
			hideSystemKeyBoard(pwEt);

			Map<String, String> paramsMap = new HashMap<String, String>();
			paramsMap.put("username", username);
			paramsMap.put("password", pw);
			paramsMap.put("member_type", MEMBER_TYPE);

			CommonTask taskTool = new CommonTask(this, this, "callback",
					"appCusFacadeService.login", paramsMap);
			taskTool.execute();
		}
	}

	public void hideSystemKeyBoard(View v) {
		InputMethodManager imm = (InputMethodManager) this
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(v.getWindowToken(),
				0);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) { // 监控/拦截/屏蔽返回键
			// Back clears the session user and the running flag, closes this screen and returns
			// true so the key counts as handled; other keys go to the default handling.
			Session.getSession().setCurrUserVO(null);
			Session.isRunning = false;
			finish();
			flag = true;
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}
}
