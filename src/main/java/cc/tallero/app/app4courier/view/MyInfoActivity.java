/*
 * Shows and edits the logged-in courier's profile, starting from the session's current user record
 * and sending changes to remote services through CommonTask, which later calls back a method of
 * this activity named by string. Nickname, email, address and username are edited inline: tapping
 * a label hides it and shows a frame with an edit box, and saveUpdate copies any open frame's text
 * back to its label before other actions, so submit reads the labels rather than the edit boxes.
 * Province, city and area are picked as a chain, where each level needs the id chosen above it and
 * choosing a higher level clears the lower ones. The avatar goes from gallery or camera to a crop
 * screen and then uploads as Base64, while linked companies are compared with the previous set and
 * added or removed one request per id.
 */
package cc.tallero.app.app4courier.view;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import cc.tallero.app.app4courier.R;
import cc.tallero.app.app4courier.Session;
import cc.tallero.app.app4courier.asynctask.CommonTask;
import cc.tallero.app.app4courier.base.BaseActivity;
import cc.tallero.app.app4courier.db.biz.CurrentUserDB;
import cc.tallero.app.app4courier.tabmain.UserFragment;
import cc.tallero.app.app4courier.util.ToolUtil;
import cc.tallero.app.client.Response;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyInfoActivity extends BaseActivity implements View.OnClickListener {

	
	
	/**
	 * Each inline-editable field has a TextView label, an EditText and the FrameLayout that holds
	 * the edit box; only the label or the frame is visible at a time.
	 */
	private Button submitButton;
	private TextView nickNameTv;
	private EditText nickNameEt;
	private TextView emailTv;
	private EditText emailEt;
	private EditText addressEt;
	private TextView addressTv;
	private EditText usernameEt;
	private TextView nameTv;
	private TextView telephoneTv;
	private TextView idCardNoTv;
	private TextView expComTv;
	private TextView proTv;
	private TextView cityTv;
	private TextView areaTv;
	private RadioButton maleRadioBtn;
	private RadioButton femaleRadioBtn;
	private RadioButton secretRadioBtn;
	private LinearLayout linearLayout;
	private ImageView imageView;
	private FrameLayout nickNameFrameLayout;
	private FrameLayout emailFrameLayout;
	private FrameLayout addressFrameLayout;
	private FrameLayout userNameFrameLayout;

	private boolean haveUpdate = false;

	// 头像名称
	private static final String IMAGE_FILE_NAME = "faceImage.jpg";
	// 请求码
	private static final int IMAGE_REQUEST_CODE = 0;
	private static final int CAMERA_REQUEST_CODE = 1;
	private static final int RESULT_REQUEST_CODE = 2;
	/**
	 * Request codes that tell onActivityResult which picker returned: the company multi-select,
	 * then province, city and area.
	 */
	private static final int GET_CODE = 111;
	private static final int GET_PRO_CODE = 112;
	private static final int GET_CITY_CODE = 113;
	private static final int GET_AREA_CODE = 114;

	/**
	 * Comma-joined ids and names of linked companies with no trailing comma, e.g. "3,7" with
	 * "A,B"; filled by queryBelongCom, replaced on a GET_CODE result and passed as the
	 * preselection to the multi-select screen.
	 */
	private StringBuffer belongComIds = new StringBuffer();
	private StringBuffer belongComNames = new StringBuffer();
	/**
	 * Order matters: position 0 opens the gallery and position 1 the camera in showDialog's
	 * switch.
	 */
	private String[] items = new String[] { "选择本地图片", "拍照" };

	/**
	 * Base64 of the avatar being uploaded, held so uploadImgBack stores it in the session and
	 * local database only after the server accepts it.
	 */
	String headerStr = null;

	/**
	 * Region ids sent by submit; each is seeded from the session in initComponent, and choosing a
	 * higher level nulls the lower ones so a stale city or area id is not sent.
	 */
	private String proId;

	private String cityId;

	private String areaId;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myinfo);

		// Views are bound before getRelatedCom starts because its callback writes into expComTv.
		initComponent();
		getRelatedCom();
	}

	/**
	 * Has the View-parameter signature used by layout onClick attributes; it only empties the edit
	 * box, and since updateTv ignores empty input the label keeps its old text.
	 */
	public void cleanEmail(View view) {
		emailEt.setText("");
	}

	public void cleanNickName(View view) {
		nickNameEt.setText("");
	}

	/**
	 * Binds every view, fills it from the session's current user and registers this activity as
	 * click listener for the labels that open editors or pickers.
	 */
	private void initComponent() {
		submitButton = (Button) findViewById(R.id.myinfo_act_third_btn_submit);
		submitButton.setOnClickListener(this);

		nickNameTv = (TextView) findViewById(R.id.myinfo_act_third_tv_userPostCode);
		nickNameTv.setText(Session.getSession().getCurrUserVO().getNickName());
		nickNameTv.setOnClickListener(this);

		nickNameFrameLayout = (FrameLayout) findViewById(R.id.myinfo_act_third_frame_postCodeEdit);

		nickNameEt = (EditText) findViewById(R.id.myinfo_act_third_et_userPostCode);

		emailTv = (TextView) findViewById(R.id.myinfo_act_third_tv_userEmail);
		emailTv.setOnClickListener(this);
		// The label keeps its layout text when the session holds no email; the address below
		// follows the same rule.
		if (Session.getSession().getCurrUserVO().getEmail() != null) {
			emailTv.setText(Session.getSession().getCurrUserVO().getEmail());
		}

		emailFrameLayout = (FrameLayout) findViewById(R.id.myinfo_act_third_frame_emailEdit);

		emailEt = (EditText) findViewById(R.id.myinfo_act_third_et_userEmail);

		addressTv = (TextView) findViewById(R.id.myinfo_act_third_tv_userAddress);
		addressFrameLayout = (FrameLayout) findViewById(R.id.myinfo_act_third_frame_addressEdit);
		addressEt = (EditText) findViewById(R.id.myinfo_act_third_et_userAddress);

		addressTv.setOnClickListener(this);
		if (Session.getSession().getCurrUserVO().getAddress() != null) {
			addressTv.setText(Session.getSession().getCurrUserVO().getAddress());
		}

		userNameFrameLayout = (FrameLayout) findViewById(R.id.myinfo_act_third_tv_userNameEdit_frame);
		
		nameTv = (TextView) findViewById(R.id.myinfo_act_third_tv_userName);
		nameTv.setText(Session.getSession().getCurrUserVO().getUsername());
		nameTv.setOnClickListener(this);

		usernameEt = (EditText) findViewById(R.id.myinfo_act_third_tv_userNameEdit);

		telephoneTv = (TextView) findViewById(R.id.myinfo_telephone_tv);
		telephoneTv.setText(Session.getSession().getCurrUserVO().getTelephone());

		String idCardNo = Session.getSession().getCurrUserVO().getIdcardNo();
		// An 18-character id number keeps its first 4 and last 4 characters with ten asterisks
		// between, e.g. "110101199001011234" shows as "1101**********1234"; any other length is
		// shown unmasked.
		if (idCardNo != null && idCardNo.length() == 18) {
			idCardNo = new StringBuilder(idCardNo.substring(0, 4))
					.append("**********").append(idCardNo.substring(14, 18))
					.toString();
		}
		idCardNoTv = (TextView) findViewById(R.id.myinfo_idcard_tv);
		idCardNoTv.setText(idCardNo);

		expComTv = (TextView) findViewById(R.id.myinfo_exp_com_tv);
		expComTv.setOnClickListener(this);

		proTv = (TextView) findViewById(R.id.myinfo_pro_tv);
		// The name is shown and proId seeded only when an id exists, so the city picker works
		// without reselecting the province.
		if (Session.getSession().getCurrUserVO().getProvince() != null) {
			proTv.setText(Session.getSession().getCurrUserVO().getProvinceName());
			proId = Session.getSession().getCurrUserVO().getProvince();
		}
		proTv.setOnClickListener(this);
		cityTv = (TextView) findViewById(R.id.myinfo_city_tv);
		cityTv.setOnClickListener(this);
		if (Session.getSession().getCurrUserVO().getCityCode() != null) {
			cityTv.setText(Session.getSession().getCurrUserVO().getCityName());
			cityId = Session.getSession().getCurrUserVO().getCityCode();
		}
		areaTv = (TextView) findViewById(R.id.myinfo_area_tv);
		areaTv.setOnClickListener(this);
		if (Session.getSession().getCurrUserVO().getAreaCode() != null) {
			areaTv.setText(Session.getSession().getCurrUserVO().getAreaName());
			areaId = Session.getSession().getCurrUserVO().getAreaCode();
		}
		maleRadioBtn = (RadioButton) findViewById(R.id.myinfo_act_third_rb_male);
		femaleRadioBtn = (RadioButton) findViewById(R.id.myinfo_act_third_rb_female);
		secretRadioBtn = (RadioButton) findViewById(R.id.myinfo_act_third_rb_secret);
		String gender = Session.getSession().getCurrUserVO().getGender();
		// The stored gender is compared with each radio button's layout tag; if none matches, no
		// button is checked.
		if (gender != null) {
			if (maleRadioBtn.getTag().toString().equals(gender)) {
				maleRadioBtn.setChecked(true);
			} else if (femaleRadioBtn.getTag().toString().equals(gender)) {
				femaleRadioBtn.setChecked(true);
			} else if (secretRadioBtn.getTag().toString().equals(gender)) {
				secretRadioBtn.setChecked(true);
			}
		}
		
		linearLayout = (LinearLayout) findViewById(R.id.myinfo_act_third_linear_info);

		// Any touch on the info area closes open editors; returning false leaves the event
		// unconsumed so normal touch handling continues.
		linearLayout.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				saveUpdate(-1);

				return false;
			}
		});

		imageView = (ImageView) findViewById(R.id.myinfo_act_third_iv_userIcon);

		// The stored portrait is Base64 text decoded by ToolUtil into the bitmap shown.
		if (Session.getSession().getCurrUserVO().getHeadPortrait() != null
				&& Session.getSession().getCurrUserVO().getHeadPortrait()
						.length() > 0) {
			Bitmap photo = ToolUtil.base64ToBitmap(Session.getSession()
					.getCurrUserVO().getHeadPortrait());
			Drawable drawable = new BitmapDrawable(photo);
			imageView.setImageDrawable(drawable);
		}
		imageView.setOnClickListener(this);
	}

	/**
	 * Callers run saveUpdate(-1) first so the labels hold the latest edits; each failed check
	 * shows a message and sends nothing.
	 */
	private void submit() {
		if(TextUtils.isEmpty(proTv.getText())){
			showMyDialog("温馨提示", "请选择省份", "确定", null);
			return;
		}
		if(TextUtils.isEmpty(cityTv.getText())){
			showMyDialog("温馨提示", "请选择地市", "确定", null);
			return;
		}
		if(TextUtils.isEmpty(areaTv.getText())){
			showMyDialog("温馨提示", "请选择区县", "确定", null);
			return;
		}
		// When neither male nor female is checked the secret tag is used, so the request always
		// carries a gender.
		String gender = null;

		if (maleRadioBtn.isChecked()) {
			gender = maleRadioBtn.getTag().toString();
		} else if (femaleRadioBtn.isChecked()) {
			gender = femaleRadioBtn.getTag().toString();
		} else {
			gender = secretRadioBtn.getTag().toString();
		}
		// Email is optional; only a non-empty label is checked by ToolUtil.isEmail.
		if (!TextUtils.isEmpty(emailTv.getText())) {
			boolean isEmail = ToolUtil.isEmail(emailTv.getText().toString());
			if (!isEmail) {
				showLongToast("邮箱格式不对。");
				return;
			}
		}
		Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("user_id", Session.getSession().getCurrUserVO()
				.getUserId());
		paramsMap.put("nick_name", nickNameTv.getText().toString());
		paramsMap.put("gender", gender);
		paramsMap.put("email", emailTv.getText().toString());

		String username = usernameEt.getText().toString();

		// An empty username edit box falls back to the session's username, so the name sent is not
		// blanked.
		if (!TextUtils.isEmpty(username)) {
			paramsMap.put("name", username);
		} else {
			paramsMap.put("name", Session.getSession().getCurrUserVO()
					.getUsername());
		}
		paramsMap.put("address", addressTv.getText().toString());
		paramsMap.put("province", proId);
		paramsMap.put("city", cityId);
		paramsMap.put("district", areaId);
		// The string "callback" names the method below that CommonTask reports to.
		new CommonTask(this, this, "callback", "appCusFacadeService.modPersonalInfo",
				paramsMap).execute();
	}

	/**
	 * Result code "0" means success: the labels and region ids are copied into the session user,
	 * the local user row is rewritten, and the screen closes.
	 */
	public void callback(Response response) {
		if (response != null
				&& response.getResultCode().equals("0")) {

			Session.getSession().getCurrUserVO()
					.setNickName(nickNameTv.getText().toString());

			if (maleRadioBtn.isChecked()) {
				Session.getSession().getCurrUserVO()
						.setGender(maleRadioBtn.getTag().toString());
			} else if (femaleRadioBtn.isChecked()) {
				Session.getSession().getCurrUserVO()
						.setGender(femaleRadioBtn.getTag().toString());
			} else {
				Session.getSession().getCurrUserVO()
						.setGender(secretRadioBtn.getTag().toString());
			}

			Session.getSession().getCurrUserVO()
					.setEmail(emailTv.getText().toString());

			Session.getSession().getCurrUserVO()
					.setAddress(addressTv.getText().toString());
			Session.getSession().getCurrUserVO()
			.setProvince(proId);
			Session.getSession().getCurrUserVO()
			.setProvinceName(proTv.getText().toString());
			Session.getSession().getCurrUserVO()
			.setCityCode(cityId);
			Session.getSession().getCurrUserVO()
			.setCityName(cityTv.getText().toString());
			Session.getSession().getCurrUserVO()
			.setAreaCode(areaId);
			Session.getSession().getCurrUserVO()
			.setAreaName(areaTv.getText().toString());

			// nameTv holds the edited username because saveUpdate copied usernameEt into it before
			// submit.
			Session.getSession().getCurrUserVO()
					.setUsername(nameTv.getText().toString());

			CurrentUserDB currentUserDB = new CurrentUserDB(
					getApplicationContext());
			// Deleting before insertByVo replaces the stored user row with the updated session
			// record.
			currentUserDB.delete();
			currentUserDB.insertByVo(Session.getSession().getCurrUserVO());
			showLongToast("修改成功");
			finish();
		}else{
			// A null response gets this fallback text; otherwise the server's message is shown.
			String msg = "系统繁忙,请稍候再试。";
			if(response!=null){
				msg = response.getResultMsg();
			}
			showLongToast(msg);
		}
	}
	
	
	/**
	 * 查询个人已关联的加盟公司Id,名称
	 * @param response
	 */
	public void queryBelongCom(Response response) {
		// Callback of getRelatedCom; rebuilds both buffers from the records, so with zero records
		// they stay empty and expComTv keeps its text.
		try {
			if (response != null) {
				JSONArray json = response.getJSONArray("records");
				belongComIds = new StringBuffer();
				belongComNames = new StringBuffer();
				for (int i = 0; i < json.length(); i++) {
					JSONObject json1 = json.getJSONObject(i);
					belongComIds.append(json1.getString("exp_company_id"))
							.append(",");
					belongComNames.append(json1.getString("exp_company_name"))
							.append(",");
				}

				// Drops the trailing comma, e.g. "3,7," becomes "3,7"; names are trimmed the same
				// way.
				if (belongComIds.toString().endsWith(",")) {
					belongComIds.deleteCharAt(belongComIds.lastIndexOf(","));
					belongComNames
							.deleteCharAt(belongComNames.lastIndexOf(","));
					expComTv.setText(belongComNames.toString());
				}
			}
		} catch (Exception e) {
			// Parse errors are printed and leave whatever was built so far.
			e.printStackTrace();
		}
	}

	
	/**
	 * 查询省份信息
	 * @param response
	 */
	public void queryRro(Response response) {
		// Callback of getRro; caching under "all_pro" lets the next getRro open the picker without
		// a request.
		adressResult(response, "all_pro", GET_PRO_CODE);
	}

	
	/**
	 * 查询地市信息
	 * @param response
	 */
	public void queryCity(Response response) {
		// Callback of getCity; the list is stored under "pro_city", which every new city request
		// overwrites.
		adressResult(response, "pro_city", GET_CITY_CODE);
	}

	public void queryArea(Response response) {
		// Callback of getArea; stores under "city_area" and reopens the picker with GET_AREA_CODE.
		adressResult(response, "city_area", GET_AREA_CODE);
	}
	
	
	/**
	 * Copies the response records into a list, stores it in the session data map under dataTag,
	 * then opens the single-select picker with that key so its choice returns under the given
	 * request code.
	 */
	private void adressResult(Response response, String dataTag, int code) {
		try {
			if (response != null) {
				JSONArray json = response.getJSONArray("records");
				List<JSONObject> list = new ArrayList<JSONObject>();
				for (int i = 0; i < json.length(); i++) {
					list.add(json.getJSONObject(i));
				}

				Session.getSession().getDataMap().put(dataTag, list);

				selectCom("id", "name", "appSysAddressFacadeService.getCity", dataTag, code);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	
	
	

	private void getRro() {
		// Provinces are fetched once per session; later taps reuse the cached "all_pro" list.
		if (Session.getSession().getDataMap().get("all_pro") != null) {
			selectCom("id", "name", "appSysAddressFacadeService.getProvince",
					"all_pro", GET_PRO_CODE);
		} else {
			Map<String, String> paramsMap = new HashMap<String, String>();
			paramsMap.put("pid", "086");
			new CommonTask(this, this, "queryRro",
					"appSysAddressFacadeService.getProvince", paramsMap)
					.execute();
		}
	}

	/**
	 * Sends the chosen province id as the parent id; the reply reaches queryCity.
	 */
	private void getCity(String pID) {
		Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("pid", pID);
		new CommonTask(this, this, "queryCity",
				"appSysAddressFacadeService.getCity", paramsMap).execute();
	}
	
	/**
	 * Sends the chosen city id as the parent id; the reply reaches queryArea.
	 */
	private void getArea(String pId) {
		Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("pid", pId);
		new CommonTask(this, this, "queryArea",
				"appSysAddressFacadeService.getDistrict", paramsMap).execute();
	}
	
	/**
	 * Fetches the companies already linked to this user; the reply reaches queryBelongCom.
	 */
	private void getRelatedCom() {
		Map<String, String> paramsMap = new HashMap<String, String>();

		paramsMap.put("user_id", Session.getSession().getCurrUserVO()
				.getUserId());
		new CommonTask(this, this, "queryBelongCom",
				"appExpressCompanyFacadeService.qryCusBelongExpressCompany",
				paramsMap).execute();
	}

	
	
	
	

	/**
	 * idTag and textTag name the JSON keys the picker uses for each record's id and label; the
	 * result comes back to onActivityResult under code.
	 */
	private void selectCom(String idTag, String textTag, String ifaceCode,
			String dataTag, int code) {
		Intent out = new Intent(MyInfoActivity.this, SelectListActivity.class);
		out.putExtra("id", idTag);
		out.putExtra("text", textTag);
		out.putExtra("ifaceCode", ifaceCode);
		out.putExtra("dataMap", dataTag);
		startActivityForResult(out, code);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	/**
	 * Same as selectCom but opens the multi-select screen with the current company ids as
	 * preselection.
	 */
	private void selectMultiCom(String idTag, String textTag, String ifaceCode,
			String dataTag, int code) {
		Intent out = new Intent(MyInfoActivity.this, MultiSelectListActivity.class);
		out.putExtra("id", idTag);
		out.putExtra("text", textTag);
		out.putExtra("ifaceCode", ifaceCode);
		out.putExtra("dataMap", dataTag);
		out.putExtra("multi", "Y");
		out.putExtra("ids", belongComIds.toString());
		startActivityForResult(out, code);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	/**
	 * Opens the company multi-select with the current links preselected; its result is handled
	 * under GET_CODE.
	 */
	private void selectCom() {
		Intent out = new Intent(MyInfoActivity.this, MultiSelectListActivity.class);
		out.putExtra("id", "exp_company_id");
		out.putExtra("text", "exp_company_name");
		out.putExtra("ifaceCode",
				"appExpressCompanyFacadeService.downloadAllRecords");
		out.putExtra("dataMap", "expCom");
		out.putExtra("multi", "Y");
		out.putExtra("ids", belongComIds.toString());

		startActivityForResult(out, GET_CODE);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	@Override
	public void onClick(View v) {
		// Branches that leave the field commit open editors with saveUpdate(-1) first; editTv
		// branches close the other editors themselves.
		switch (v.getId()) {
		case R.id.myinfo_act_third_iv_userIcon:
			saveUpdate(-1);
			showDialog();
			break;
		case R.id.myinfo_act_third_tv_userName:
			String username = Session.getSession().getCurrUserVO().getUsername();
			// The username can only be edited while the session has none; once set, the label
			// ignores taps.
			if (TextUtils.isEmpty(username)) {
				editTv(userNameFrameLayout, usernameEt, nameTv);
			}
			break;
		case R.id.myinfo_exp_com_tv:
			saveUpdate(-1);
			selectCom();
			break;
		case R.id.myinfo_act_third_tv_userPostCode:
			editTv(nickNameFrameLayout, nickNameEt, nickNameTv);
			break;

		case R.id.myinfo_act_third_tv_userEmail:
			editTv(emailFrameLayout, emailEt, emailTv);
			break;
			
		case R.id.myinfo_pro_tv:
			saveUpdate(-1);
			getRro();
			break;
		case R.id.myinfo_city_tv:
			saveUpdate(-1);
			// City needs a province id and area needs a city id, so the chain is picked top down.
			if(proId==null){
				showLongToast("请选择省份");
			}else{
				getCity(proId);
			}
			break;
			
		case R.id.myinfo_area_tv:
			saveUpdate(-1);
			if(cityId==null){
				showLongToast("请选择地市");
			}else{
				getArea(cityId);
			}
			break;
		case R.id.myinfo_act_third_tv_userAddress:
			editTv(addressFrameLayout, addressEt, addressTv);
			break;

		case R.id.myinfo_act_third_btn_submit:
			saveUpdate(-1);
			submit();
			break;

		default:
			break;
		}

	}

	/**
	 * Lets the user choose gallery or camera; both results come back through onActivityResult.
	 */
	private void showDialog() {
		new AlertDialog.Builder(this)
				.setTitle("设置头像")
				.setItems(items, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case 0:
							Intent intentFromGallery = new Intent();
							// 设置文件类型
							intentFromGallery.setType("image/*");
							intentFromGallery
									.setAction(Intent.ACTION_GET_CONTENT);
							startActivityForResult(intentFromGallery,
									IMAGE_REQUEST_CODE);
							break;
						case 1:
							Intent intentFromCapture = new Intent(
									MediaStore.ACTION_IMAGE_CAPTURE);
							// 判断存储卡是否可以用，可用进行存储
							if (ToolUtil.hasSdcard()) {
								intentFromCapture.putExtra(
										MediaStore.EXTRA_OUTPUT,
										Uri.fromFile(new File(Environment
												.getExternalStorageDirectory(),
												IMAGE_FILE_NAME)));
							}
							startActivityForResult(intentFromCapture,
									CAMERA_REQUEST_CODE);
							break;
						}
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 结果码为成功时
		if (resultCode == RESULT_OK) {

			switch (requestCode) {
			case IMAGE_REQUEST_CODE:
				startPhotoZoom(data.getData());
				break;
			case CAMERA_REQUEST_CODE:
				// 判断存储卡是否可以用，可用进行存储
				if (ToolUtil.hasSdcard()) {
					System.out.println(Environment
							.getExternalStorageDirectory()
							+ "//"
							+ IMAGE_FILE_NAME);
					// Rebuilds the path of the photo file named in showDialog and hands it to the
					// crop screen.
					File tempFile = new File(
							Environment.getExternalStorageDirectory() + "//"
									+ IMAGE_FILE_NAME);
					startPhotoZoom(Uri.fromFile(tempFile));
				} else {
					showLongToast("未找到存储卡，无法存储照片！");
				}

				break;
			case RESULT_REQUEST_CODE:
				// The crop screen's bitmap arrives in the result extras; a null intent is skipped.
				if (data != null) {
					getImageToView(data);
				}
				break;
			case GET_CODE:
				String result = data.getExtras().getString("text");
				String id = data.getExtras().getString("id");
				// An empty id means nothing was returned, so links stay unchanged.
				if (!TextUtils.isEmpty(id)) {
					Map<String, String> oldMap = new HashMap<String, String>();
					if (belongComIds.toString().length() > 0) {
						String idAryOld[] = belongComIds.toString().split(",");
						for (String oldId : idAryOld) {
							oldMap.put(oldId, oldId);
						}
					}

					// Old ids are compared with the new set, e.g. old "1,2,3" and new "2,4": 4 is
					// not in the map so it is added, 2 is removed from the map, leaving 1 and 3 to
					// delete.
					String[] idAry = id.split(",");
					List<String> addIdList = new ArrayList<String>();

					for (String newId : idAry) {
						if (!oldMap.containsKey(newId)) {
							addIdList.add(newId);
						}
						oldMap.remove(newId);
					}
					List<String> delIdList = new ArrayList<String>();
					for (String delId : oldMap.keySet()) {
						delIdList.add(delId);
					}

					// The buffers take the picker's joined ids and names as they are, becoming the
					// next preselection.
					belongComIds.delete(0, belongComIds.length());
					belongComNames.delete(0, belongComNames.length());
					belongComIds.append(id);
					belongComNames.append(result);
					expComTv.setText(result);

					updateCom(addIdList, delIdList);
				}

			break;
			// A new province invalidates the city and area, so both ids and labels are cleared; a
			// new city clears only the area.
			case GET_PRO_CODE:
				proId = data.getExtras().getString("id");
				proTv.setText(data.getExtras().getString("text"));
				cityId = null;
				cityTv.setText("");
				areaId = null;
				areaTv.setText("");
				break;
			case GET_CITY_CODE:
				cityId = data.getExtras().getString("id");
				cityTv.setText(data.getExtras().getString("text"));
				areaId = null;
				areaTv.setText("");
				break;
			case GET_AREA_CODE:
				areaId = data.getExtras().getString("id");
				areaTv.setText(data.getExtras().getString("text"));
				break;
			}
		}
	}

	/**
	 * Asks the system crop screen for a square 320 by 320 image returned in the result's "data"
	 * extra, which getImageToView reads.
	 */
	public void startPhotoZoom(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// 设置裁剪
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", 320);
		intent.putExtra("outputY", 320);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, RESULT_REQUEST_CODE);
	}

	/**
	 * The new bitmap is shown at once, before the upload reply arrives.
	 */
	private void getImageToView(Intent data) {
		Bundle extras = data.getExtras();
		if (extras != null) {
			Bitmap photo = extras.getParcelable("data");
			Drawable drawable = new BitmapDrawable(photo);
			imageView.setImageDrawable(drawable);
			uploadImg(ToolUtil.bitmapToBase64(photo));
		}
	}

	/**
	 * Sends the Base64 image for this user; the reply reaches uploadImgBack.
	 */
	private void uploadImg(String base64Str) {
		Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("user_id",
				Session.getSession().getCurrUserVO().getUserId());
		paramsMap.put("imgData", base64Str);
		headerStr = base64Str;
		new CommonTask(this, this, "uploadImgBack",
				"appCusFacadeService.setUserHeadPortrait", paramsMap).execute();
	}

	/**
	 * On result code "0" the session and only the head_portrait column of the local user row take
	 * the uploaded image, and the static UserFragment.headerChange flag is set.
	 */
	public void uploadImgBack(Response response) {
		if (response != null
				&& response.getResultCode().equals("0")) {

			Session.getSession().getCurrUserVO().setHeadPortrait(headerStr);

			CurrentUserDB currentUserDB = new CurrentUserDB(
					getApplicationContext());
			currentUserDB.update("head_portrait", headerStr, Session
					.getSession().getCurrUserVO().getUserId());

			UserFragment.headerChange = true;
		} else {
			showLongToast("头像上传失败");
		}
	}

	/**
	 * Callback named for every request in updateCom; it takes no action on the response.
	 */
	public void updateComBack(Response response) {
		
	}

	/**
	 * Sends one add request per new company id, then one remove request per dropped id, each as
	 * its own task.
	 */
	private void updateCom(List<String> addIdList, List<String> delIdList) {

		for (String newId : addIdList) {
			Map<String, String> paramsMap = new HashMap<String, String>();
			paramsMap.put("exp_company_id", newId);
			paramsMap.put("user_id",
					Session.getSession().getCurrUserVO().getUserId());
			new CommonTask(this, this, "updateComBack",
					"appExpressCompanyFacadeService.addCusBelongExpressCompany",
					paramsMap).execute();
		}

		for (String delId : delIdList) {
			Map<String, String> paramsMap = new HashMap<String, String>();
			paramsMap.put("exp_company_id", delId);
			paramsMap.put("user_id",
					Session.getSession().getCurrUserVO().getUserId());
			new CommonTask(
					this,
					this,
					"updateComBack",
					"appExpressCompanyFacadeService.removeCusBelongExpressCompany",
					paramsMap).execute();
		}
	}

	/**
	 * Closes every open editor except the frame whose id is resId, copying its text to the label;
	 * -1 is passed to close them all.
	 */
	private void saveUpdate(int resId) {

		if (resId != nickNameFrameLayout.getId()
				&& nickNameFrameLayout.getVisibility() == View.VISIBLE) {
			updateTv(nickNameEt, nickNameTv, nickNameFrameLayout);
		}
		if (resId != emailFrameLayout.getId()
				&& emailFrameLayout.getVisibility() == View.VISIBLE) {
			updateTv(emailEt, emailTv, emailFrameLayout);
		}

		if (resId != addressFrameLayout.getId()
				&& addressFrameLayout.getVisibility() == View.VISIBLE) {
			updateTv(addressEt, addressTv, addressFrameLayout);
		}

		if (resId != userNameFrameLayout.getId()
				&& userNameFrameLayout.getVisibility() == View.VISIBLE) {
			updateTv(usernameEt, nameTv, userNameFrameLayout);
		}

	}

	/**
	 * An empty edit box leaves the label unchanged, e.g. clearing the email and closing keeps the
	 * old email shown.
	 */
	private void updateTv(EditText et, TextView tv, FrameLayout frameLayout) {
		tv.setVisibility(View.VISIBLE);
		frameLayout.setVisibility(View.GONE);
		if (!TextUtils.isEmpty(et.getText())) {
			tv.setText(et.getText());
		}
	}

	/**
	 * Closes the other editors first so only one frame is open, then fills the edit box with the
	 * label's current text.
	 */
	private void editTv(FrameLayout frameLayout, EditText et, TextView tv) {
		saveUpdate(frameLayout.getId());
		tv.setVisibility(View.GONE);
		frameLayout.setVisibility(View.VISIBLE);
		et.setText(tv.getText());

	}

	/**
	 * Touches that no child view consumes also close open editors.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		saveUpdate(-1);

		return super.onTouchEvent(event);
	}
}
