/*
 * Resets a courier's password by phone: the user asks for an SMS code for the number, then submits
 * the code and the new password twice. sendCode checks the number, starts the button countdown and
 * asks the SMS service to send the code. The reply arrives in sendCodeBack, which keeps
 * sms_holder_sn. checkAndSubmit checks each field in turn and sends the phone, both passwords,
 * that serial and the typed code to the forgot-password service, whose reply goes to callback.
 */
package cc.tallero.app.app4courier.view;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cc.tallero.app.app4courier.R;
import cc.tallero.app.app4courier.asynctask.CommonTask;
import cc.tallero.app.app4courier.base.BaseActivity;
import cc.tallero.app.app4courier.util.GlobalInfo;
import cc.tallero.app.app4courier.util.SmsContent;
import cc.tallero.app.app4courier.util.ToolUtil;
import cc.tallero.app.client.Response;

import java.util.HashMap;
import java.util.Map;

public class ResetPwActivity extends BaseActivity implements View.OnClickListener {
	

	private Button btn;

	SharedPreferences share;

	private EditText telEt;
	private EditText pwEt;
	private EditText pwEt2;
	private EditText checkCodeEt;

	private Button sendBtn;

	private TextView telTipTv;
	private TextView pwTipTv;
	private TextView pwTipTv2;
	private TextView checkCodeTipTv;

	/**
	 * Seconds left on the resend countdown; the runnable counts it down and puts it back to 60
	 * when the countdown ends.
	 */
	private int timeCount = 60;

	/**
	 * Serial returned when a code is sent; it stays null until a send-code reply carries it, and
	 * submission is refused while it is null.
	 */
	private String smsHolderSn = null;

	private SmsContent smsContent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_resetpw);
		initComponent();
		initSharePreferences();
	}

	private void initComponent() {

		telEt = (EditText) findViewById(R.id.pw_reset_userPhone);
		telTipTv = (TextView) findViewById(R.id.pw_reset_edit_phoneTip);

		checkCodeEt = (EditText) findViewById(R.id.pw_reset_et_checkcode);
		checkCodeTipTv = (TextView) findViewById(R.id.pw_reset_edit_sendCodeTip);
		pwEt = (EditText) findViewById(R.id.pw_reset_edt_userPass);
		pwTipTv = (TextView) findViewById(R.id.pw_reset_edit_passTip);
		pwEt2 = (EditText) findViewById(R.id.pw_reset_edt_userPass2);
		pwTipTv2 = (TextView) findViewById(R.id.pw_reset_edit_passTip2);

		sendBtn = (Button) findViewById(R.id.pw_reset_getcheckcode_btn);
		btn = (Button) findViewById(R.id.pw_reset_btn);
		sendBtn.setOnClickListener(this);
		btn.setOnClickListener(this);

		// The observer gets the code field and is registered on the whole SMS provider tree
		// (notifyForDescendants true); onDestroy unregisters it, so the two calls must stay
		// paired.
		smsContent = new SmsContent(this, new Handler(), checkCodeEt);

		this.getContentResolver().registerContentObserver(
				Uri.parse("content://sms/"), true, smsContent);

	}

	@Override
	protected void onDestroy() {
		this.getContentResolver().unregisterContentObserver(smsContent);
		super.onDestroy();
	}

	private void initSharePreferences() {
		share = GlobalInfo.getSharedPreferences();
		// Prefills the phone field with the saved login name when one is stored.
		if (share.contains("loginname")) {
			telEt.setText(GlobalInfo.getStringSharedPre("loginname", ""));
		}
	}

	/**
	 * 检查输入框是否为空,为空时提示
	 * 
	 * @return true 允許submit false 不允許submit
	 */
	private boolean checkForm(EditText editText, String tipInfo) {
		// Shows the field's tip as a toast and returns false when the field is empty;
		// checkAndSubmit stops at the first false, so one tap complains about only one field.
		if (TextUtils.isEmpty(editText.getText())) {
			showLongToast(tipInfo);
			return false;
		}
		return true;
	}

	public void sendCodeBack(Response response) {
		if (response != null) {
			try {
				// A reply without this key is only logged, so the previous serial, or null, stays
				// in place.
				this.smsHolderSn = response.getString("sms_holder_sn");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 发送验证码
	 */
	private void sendCode() {

		if (checkForm(telEt, telTipTv.getText().toString())) {
			if (ToolUtil.isMobileNO(telEt.getText().toString())) {

				// The first tick comes one second later, and the countdown starts before the
				// request is sent, whatever its outcome.
				handler.postDelayed(runnable, 1000);

				Map<String, String> paramsMap = new HashMap<String, String>();
				paramsMap.put("mobile", telEt.getText().toString());
				// The string sendCodeBack matches the name of the public method above that takes
				// the reply.
				new CommonTask(
						this,
						this,
						"sendCodeBack",
						"appSmsValidateCodeFacadeService.sendForgetPwdSmsValidateCode",
						paramsMap).execute();

				telTipTv.setVisibility(View.GONE);

			} else {
				showLongToast(GlobalInfo.getString("errinfo_not_tel"));
			}
		} else {
			showLongToast(telTipTv.getText().toString());
		}
	}

	private void checkAndSubmit() {

		// 检查用户名
		if (!TextUtils.isEmpty(telEt.getText())
				&& telEt.getText().toString().equals("8001")) {
			// Typing exactly 8001 in the phone field opens SysConfigActivity instead of resetting
			// the password.
			Intent intent = new Intent(this, SysConfigActivity.class);
			this.startActivity(intent);
			return;
		} else if (!checkForm(telEt, telTipTv.getText().toString())
				|| !ToolUtil.isMobileNO(telEt.getText().toString())) {
			showLongToast(telTipTv.getText().toString());

			return;
		} else {
			telTipTv.setVisibility(View.GONE);
		}

		// Fields are checked in screen order: code, password, confirmation; the first empty one
		// toasts its tip and stops the submit.
		if (checkForm(checkCodeEt, checkCodeTipTv.getText().toString())) {

		} else {
			return;
		}

		// 检查密码
		if (checkForm(pwEt, pwTipTv.getText().toString())) {

		} else {
			return;
		}
		// 检查密码2
		if (checkForm(pwEt2, pwTipTv2.getText().toString())) {

		} else {
			return;
		}

		// Only the first password is length-checked; the equality check below extends the rule to
		// the confirmation.
		if (pwEt.getText().toString().length() < 6) {
			showLongToast("密码长度至少6位");
			return;
		}

		if (!pwEt.getText().toString().equals(pwEt2.getText().toString())) {
			showLongToast(pwTipTv2.getText().toString());
			return;
		}

		// This check comes last, so the user sees field errors before being told that no code has
		// been requested.
		if(this.smsHolderSn==null){
			showLongToast("亲,您还未发送验证码");
			return ;
		}

		Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("user_mobile", telEt.getText().toString());
		paramsMap.put("password", pwEt.getText().toString());
		paramsMap.put("password_confirm", pwEt2.getText().toString());
		paramsMap.put("sms_holder_sn", this.smsHolderSn);
		paramsMap.put("sms_validate_code", checkCodeEt.getText().toString());

		new CommonTask(this, this, "callback",
				"appCusFacadeService.forgetpwd", paramsMap).execute();
	}

	public void callback(Response response) {

		// Result code "0" means success; a null response gets the generic busy message, and any
		// other reply shows the server's message.
		if (response != null && response.getResultCode().equals("0")) {
			showLongToast("密码重置成功,请重新登录");
			this.finish();
		} else {
			String resultInfo = "系统繁忙,请稍候再试";

			if (response != null) {
				resultInfo = response.getResultMsg();
			}
			showLongToast(resultInfo);

		}

	}

	/**
	 * 倒计时任务
	 */
	Handler handler = new Handler();
	Runnable runnable = new Runnable() {

		@Override
		public void run() {

			// Trace: the first run shows 60秒 and disables the button, and each later second shows
			// one less. The run that finds 1, about 60 s after the tap, resets the counter to 60
			// and re-enables the button with its resend text.
			if (timeCount > 1) {
				sendBtn.setText(timeCount + "秒");
				if (sendBtn.isEnabled()) {
					sendBtn.setEnabled(false);
				}

				timeCount -= 1;
				handler.postDelayed(this, 1000);
			} else {
				handler.removeCallbacks(runnable);
				timeCount = 60;
				sendBtn.setText(GlobalInfo.getString("register_send_checkcode")); // 重发
				sendBtn.setEnabled(true);
			}
		}
	};

	@Override
	// 处理点击事件
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.pw_reset_getcheckcode_btn:
			sendCode();
			return;

		case R.id.pw_reset_btn:
			checkAndSubmit();
			return;
		}

	}
}
