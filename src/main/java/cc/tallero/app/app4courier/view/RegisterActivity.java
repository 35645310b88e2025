/*
 * Courier sign-up screen that validates a form, confirms that the phone and ID card numbers are
 * not yet registered, sends an SMS code and then submits the registration. Tapping the code button
 * first checks the phone with the server; only a "not registered" reply triggers sendCode and the
 * 60-second countdown on the button. sendCode records the number the code went to in smsTel, and
 * sendCodeBack keeps the server's sms_holder_sn; submit later compares the first and sends the
 * second. Entering an 18-character ID card number fires a separate check whose reply sets
 * isCardNoUsed. The express company is picked in SelectListActivity, and its id is returned
 * through onActivityResult.
 */
package cc.tallero.app.app4courier.view;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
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

public class RegisterActivity extends BaseActivity implements View.OnClickListener {

	private EditText userNameEt;
	private EditText idcardNoEt;
	private EditText telephoneEt;
	private EditText userPassEt;
	private EditText userPassEt2;
	private EditText checkCodeEt;
	private TextView expComTipTv;
	private TextView phoneTipTv;
	private TextView userNameTipTv;
	private TextView idcardNoTipTv;
	private TextView userPassTipTv;
	private TextView userPassTipTv2;
	private TextView checkCodeTipTv;

	private TextView expComTv;
	private Button getSendCodeBtn;
	private Button submitBtn;

	/**
	 * Set from the send-code reply and sent with the registration; it stays null until that reply
	 * arrives.
	 */
	private String smsHolderSn = null;
	/**
	 * Request code for the company chooser; onActivityResult ignores results with any other code.
	 */
	private static final int GET_CODE = 44;
	public static final String STRATEGY = "NUMERIC";

	/**
	 * Seconds left on the resend countdown; the runnable counts it down and puts it back to 60 at
	 * the end.
	 */
	private int timeCount = 60;
	/**
	 * Company id from the chooser; submit will not go past the company step while it is null.
	 */
	String expComId = null;

	boolean isCardNoUsed = false;

	/**
	 * Phone number the last code was requested for; submit compares it with the current field, so
	 * a changed number needs a new code.
	 */
	private String smsTel = null;

	private SmsContent smsContent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reg);
		initComponent();

		// 始终隐藏软键盘
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

	}

	private void initComponent() {
		expComTv = (TextView) findViewById(R.id.reg_edt_express_company);
		expComTv.setOnClickListener(this);
		expComTipTv = (TextView) findViewById(R.id.registact_edit_express_companyTip);
		getSendCodeBtn = (Button) findViewById(R.id.reg_getcheckcode_btn);
		getSendCodeBtn.setOnClickListener(this);
		telephoneEt = (EditText) findViewById(R.id.registact_edt_userPhone);
		phoneTipTv = (TextView) findViewById(R.id.registact_edit_phoneTip);
		userNameEt = (EditText) findViewById(R.id.reg_edt_userName);
		userNameTipTv = (TextView) findViewById(R.id.registact_edit_nameTip);
		idcardNoEt = (EditText) findViewById(R.id.reg_edt_idcard_no);
		idcardNoEt.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

				// Fires whenever the text reaches exactly 18 characters, the same length submit
				// demands, so the server check runs once the number is complete, after the
				// keyboard is hidden.
				if (s.toString().length() == 18) {
					hideSystemKeyBoard(idcardNoEt);

					checkCardNoIsRegister();
				}

			}
		});
		telephoneEt.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

				// An 11-character number only hides the keyboard; the format check waits for the
				// code button or for submit.
				if (s.toString().length() == 11) {
					hideSystemKeyBoard(telephoneEt);
				}

			}
		});
		idcardNoTipTv = (TextView) findViewById(R.id.registact_edit_idcard_no);
		userPassEt = (EditText) findViewById(R.id.reg_edt_userPass);
		userPassTipTv = (TextView) findViewById(R.id.registact_edit_passTip);
		userPassEt2 = (EditText) findViewById(R.id.reg_edt_userPass2);
		userPassTipTv2 = (TextView) findViewById(R.id.registact_edit_passTip2);
		checkCodeEt = (EditText) findViewById(R.id.reg_et_checkcode);
		checkCodeTipTv = (TextView) findViewById(R.id.registact_edit_sendCodeTip);
		submitBtn = (Button) findViewById(R.id.registact_btn_regist);
		submitBtn.setOnClickListener(this);

		// SmsContent watches the SMS provider and is given the code field until onDestroy.
		smsContent = new SmsContent(this, new Handler(), checkCodeEt);
		getContentResolver().registerContentObserver(
				Uri.parse("content://sms/"), true, smsContent);
	}

	@Override
	protected void onDestroy() {
		// Undoes the registration made in initComponent, so the observer stops receiving SMS
		// changes once the activity is destroyed.
		getContentResolver().unregisterContentObserver(smsContent);
		super.onDestroy();
	}

	public void hideSystemKeyBoard(View v) {
		InputMethodManager imm = (InputMethodManager) this
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// The window token of the given view tells the input method which window's keyboard to
		// hide.
		imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
	}

	private void selectCom() {
		Intent intent = new Intent(this, SelectListActivity.class);
		// The chooser is given field names, a service code and a data map key; its reply fills
		// expComId and the company label.
		intent.putExtra("id", "exp_company_id");
		intent.putExtra("text", "exp_company_name");
		intent.putExtra("ifaceCode",
				"appExpressCompanyFacadeService.downloadAllRecords");// 接口码
		intent.putExtra("dataMap", "expCom");
		intent.putExtra("multi", "N");
		startActivityForResult(intent, GET_CODE);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK && requestCode == GET_CODE) {
			String result = data.getExtras().getString("text");
			expComId = data.getExtras().getString("id");
			expComTv.setText(result);
			// Hides the company tip, if it is showing, once a company has been chosen.
			if (expComTipTv.getVisibility() == View.VISIBLE) {
				expComTipTv.setVisibility(View.GONE);// 取消提示
			}

		}

	}

	/**
	 * The error tip's current text doubles as the toast message, so callers set the tip text first
	 * when the message must differ.
	 */
	private boolean checkForm(EditText et, TextView errTv) {
		boolean result = true;
		if (TextUtils.isEmpty(et.getText())) {
			showLongToast(errTv.getText().toString());
			result = false;
		}
		return result;
	}

	public void sendCodeBack(Response resp) {
		if (resp != null) {
			try {
				// A reply without the field leaves smsHolderSn as it was and only prints the stack
				// trace.
				smsHolderSn = resp.getString("sms_holder_sn");
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	public void checkIsUsedBack(Response resp) {
		if (resp != null) {
			try {
				// When exists is true, a warning shows under the phone field; when false, the
				// warning is hidden, the code is sent and the countdown starts one second later.
				boolean isUsed = resp.getBoolean("exists");
				if (isUsed) {
					phoneTipTv.setText("亲,该手机号已被注册。");
					phoneTipTv.setVisibility(View.VISIBLE);
				} else {
					phoneTipTv.setVisibility(View.GONE);
					sendCode();
					handler.postDelayed(runnable, 1000);
				}

			} catch (Exception e) {
				e.printStackTrace();
				showLongToast("系统繁忙,请稍候再试");
			}

		}
	}

	public void checkCardNoIsUsedBack(Response resp) {
		if (resp != null) {
			try {
				boolean isUsed = resp.getBoolean("exists");
				if (isUsed) {
					showLongToast("该身份证号已被注册");
					// Recorded for submit, which shows a toast when it is set.
					isCardNoUsed = true;
				} else {
					isCardNoUsed = false;
				}

			} catch (Exception e) {
				e.printStackTrace();
				showLongToast("系统繁忙,请稍候再试");
			}

		}
	}

	private void checkCardNoIsRegister() {
		Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("idcard_no", idcardNoEt.getText().toString());
		paramsMap.put("member_type", "Courier");
		new CommonTask(
				this,
				this,
				"checkCardNoIsUsedBack",
				"terminalCusFacadeService.checkIdcardNoIsRegistered",
				paramsMap).execute();

	}

	/**
	 * Runs only from the code button. An empty phone shows the tip text as a toast, a bad format
	 * shows an inline tip, and a valid number is sent to the server to check whether it is already
	 * registered.
	 */
	private void checkCodeIsRegister() {
		if (checkForm(telephoneEt, phoneTipTv)) {
			if (ToolUtil.isMobileNO(telephoneEt.getText().toString())) {
				phoneTipTv.setVisibility(View.GONE);
				Map<String, String> paramsMap = new HashMap<String, String>();
				paramsMap
						.put("mobile", telephoneEt.getText().toString());

				paramsMap.put("member_type", "Courier");
				new CommonTask(this, this, "checkIsUsedBack",
						"appCusFacadeService.checkMobileIsRegistered",
						paramsMap).execute();

			} else {
				phoneTipTv.setText("手机号格式不对。");
				phoneTipTv.setVisibility(View.VISIBLE);
			}

		}

	}

	private void sendCode() {
		Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("mobile", telephoneEt.getText().toString());
		// Saved at send time, so editing the phone afterwards makes submit ask for a new code.
		smsTel = telephoneEt.getText().toString();
		new CommonTask(this, this, "sendCodeBack",
				"appSmsValidateCodeFacadeService.sendRegisterSmsValidateCode",
				paramsMap).execute();
	}

	// 注册
	public void registerBack(Response resp) {

		if (resp != null) {
			// Result "0" means success and closes the screen; other codes show the server's
			// message.
			if (resp.getResultCode().equals("0")) {
				showLongToast("注册成功,请重新登录。");

				finish();

			} else {
				String msg = resp.getResultMsg();
				showLongToast(msg);
			}
		}

	}

	/**
	 * Each nested check below must pass before the next one runs, and the first that fails shows a
	 * toast: name, ID card filled and 18 long, company chosen, password length and match, phone
	 * filled and well formed, code sent to this same number, and code typed. The request goes out
	 * only at the innermost step.
	 */
	private void submit() {

		Map<String, String> paramsMap = new HashMap<String, String>();
		if (checkForm(userNameEt, userNameTipTv)) {
			paramsMap.put("name", userNameEt.getText().toString());

			if (isCardNoUsed) {
				showLongToast("身份证号码已被注册");
			}

			if (checkForm(idcardNoEt, idcardNoTipTv)) {

				if (idcardNoEt.getText().toString().length() != 18) {
					showLongToast("身份证号码格式不对");
				} else {
					paramsMap.put("idcard_no", idcardNoEt.getText().toString());

					if (!TextUtils.isEmpty(expComTv.getText())
							&& expComId != null) {

						paramsMap.put("express_company_id", expComId);

						// Length is checked before emptiness, so an empty password gets the
						// minimum-length message.
						if (userPassEt.getText().toString().length() < 6) {
							showLongToast("密码长度至少6位");
						} else {
							if (checkForm(userPassEt, userPassTipTv)
									&& checkForm(userPassEt2, userPassTipTv2)) {
								if (!userPassEt.getText().toString()
										.equals(userPassEt2.getText()
												.toString())) {
									showLongToast(userPassTipTv2.getText()
											.toString());
								} else {
									paramsMap.put("password", userPassEt
											.getText().toString());
									paramsMap.put("password_confirm",
											userPassEt2.getText().toString());

									// Resets the tip text, which may still hold an earlier
									// warning, so an empty phone gets the fill-in message.
									phoneTipTv.setText("请填写手机号码。");
									if (checkForm(telephoneEt, phoneTipTv)) {
										if (!ToolUtil.isMobileNO(telephoneEt
												.getText().toString())) {
											showLongToast("手机号格式不对。");
										} else {
											paramsMap.put("mobile", telephoneEt
													.getText().toString());
											//check发送的验证码与填写的电话是否一致
											if (smsTel == null) {
												showLongToast("请发送验证码。");
											} else if (!smsTel
													.equals(telephoneEt
															.getText()
															.toString())) {
												showLongToast("验证码已失效,请重新发送");
											} else if (checkForm(checkCodeEt,
													checkCodeTipTv)) {
												// Sent together with the typed code; it holds the
												// value from the latest send-code reply.
												paramsMap.put("sms_holder_sn",
														smsHolderSn);
												paramsMap.put(
														"sms_validate_code",
														checkCodeEt.getText()
																.toString());

												new CommonTask(
														this,
														this,
														"registerBack",
														"appCusFacadeService.registerCourier",
														paramsMap).execute();
											}
										}
									}
								}
							}
						}
					} else {
						showLongToast(expComTipTv.getText().toString());
					}
				}

			}
		}

	}

	/**
	 * Created on the thread that builds the activity, which is the main thread, so the runnable it
	 * posts may update the button.
	 */
	Handler handler = new Handler();

	/**
	 * Each tick shows the seconds left, keeps the button disabled and re-posts itself a second
	 * later. Starting from 60, ticks show 60秒 down to 2秒, and on the 60th tick, with timeCount at
	 * 1, the label is restored from GlobalInfo and the button is enabled again.
	 */
	Runnable runnable = new Runnable() {
		public void run() {
			if (timeCount <= 1) {
				handler.removeCallbacks(runnable);
				timeCount = 60;
				getSendCodeBtn.setText(GlobalInfo
						.getString("register_send_checkcode"));
				getSendCodeBtn.setEnabled(true);
			} else {
				getSendCodeBtn.setText(timeCount + "秒");
				if (getSendCodeBtn.isEnabled()) {
					getSendCodeBtn.setEnabled(false);
				}
				timeCount--;
				handler.postDelayed(this, 1000);
			}

		}
	};

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.reg_edt_express_company:
			selectCom();
			break;

		case R.id.registact_btn_regist:
			submit();
			break;
		case R.id.reg_getcheckcode_btn:
			// The code button starts with the registration check, not sendCode, so a code is sent
			// only for a number that is not yet registered.
			checkCodeIsRegister();
			break;

		}
	}
}
