/*
 * Runs a courier's parcel-entry screen for one delivery point, the ArkVO passed in the intent. A
 * camera preview decodes a barcode, or the user types a code, and the code goes to a server
 * matching service that may return the recipient's phone, name and courier company; the user then
 * completes the phone, box size and freight-collect fields. saveVO checks the form and writes each
 * entry both to a local SQLite table through LongDeliveryDB and to the shared list in DemoData,
 * then clears the form and restarts scanning. Submitting removes repeated codes from that list and
 * posts it to a remote deliver service, whose reply leads to a payment screen, a duplicate
 * warning, or clearing local data and closing. The callback names handed to CommonTask match
 * public methods here, such as queryTbBack and getPayNoCall.
 */
package cc.tallero.app.app4courier.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Display;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cc.tallero.app.app4courier.R;
import cc.tallero.app.app4courier.Session;
import cc.tallero.app.app4courier.asynctask.CommonTask;
import cc.tallero.app.app4courier.base.BaseActivity;
import cc.tallero.app.app4courier.db.biz.DomainMatchDB;
import cc.tallero.app.app4courier.db.biz.LongDeliveryDB;
import cc.tallero.app.app4courier.db.biz.TelUserDB;
import cc.tallero.app.app4courier.demo.DemoData;
import cc.tallero.app.app4courier.util.GlobalInfo;
import cc.tallero.app.app4courier.util.MyArrayAdapter;
import cc.tallero.app.app4courier.util.ToolUtil;
import cc.tallero.app.app4courier.vo.ArkVO;
import cc.tallero.app.app4courier.vo.LongDeliveryVO;
import cc.tallero.app.client.Response;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.camera.CameraManager;
import com.google.zxing.decoding.CaptureActivityHandler;
import com.google.zxing.decoding.InactivityTimer;
import com.google.zxing.view.ViewfinderView;
import com.lidynast.customdialog.dialog.MyCustomDialogBuilder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 快递录入
 * 
 */
public class LongDeliveryActivity extends BaseActivity implements
		View.OnClickListener, SurfaceHolder.Callback {

	/**
	 * Holds the express code; any non-empty text here counts as an unsaved entry in saveVO,
	 * goCleanCost, backConfirm and dealWith3.
	 */
	private EditText etScanEt;
	/**
	 * Autocomplete phone field fed by getTelUserAsync; its text reaching exactly 11 characters
	 * triggers checkUser.
	 */
	private AutoCompleteTextView telephoneEt;
	/**
	 * Confirmation phone field, required by saveVO only while tvPhone2Layout is visible.
	 */
	private EditText telephoneEt2;
	private EditText nameEt;
	private EditText costEt;
	/**
	 * Shown and hidden together with costEt, following the freight-collect radio button.
	 */
	private TextView costUnitTv;
	/**
	 * The three size buttons only change their own background through choseBtn; the saved size
	 * comes from the radio buttons.
	 */
	private Button bigBtn;
	private Button mBtn;
	private Button sBtn;
	private Button goonBtn;
	private Button finishBtn;
	private Button resetBtn;
	private Button backBtn;
	private Button scanBtn;
	private Button changePointBtn;
	private Button choseBtn;
	private TextView pointNameTv;
	private LinearLayout tvNameLayout;
	/**
	 * tvNameLayout and tvPhone2Layout are toggled as a pair: the name row shows when the phone's
	 * owner is known, the confirmation row when not.
	 */
	private LinearLayout tvPhone2Layout;
	/**
	 * While visible, saveVO builds the phone from the prefix, middle and suffix fields instead of
	 * telephoneEt.
	 */
	private LinearLayout tbLayout;
	
	private EditText tbPrefixTv;
	private EditText tbSuffixTv;
	private EditText tbET;
	/**
	 * Displays the chosen courier company name; the id is kept in currentCompId.
	 */
	private EditText choseEt;
	

	/**
	 * Delivery point from the intent; onCreate dereferences it, and its id is sent as domain_id in
	 * every request and stored on each record.
	 */
	private ArkVO arkVO;
	private RadioButton largeRadioBtn;
	private RadioButton middleRadioBtn;
	private RadioButton smallRadioBtn;
	
	/**
	 * Checked state maps to size "XL" in saveVO.
	 */
	private RadioButton maxRadioBtn;
	private RadioButton freightCollectRadioBtn;
	private RadioButton noFreightCollectRadioBtn;
	
	
	/**
	 * Request code that onActivityResult accepts for a scan result.
	 */
	private static final int GET_CODE = 44;
	private ViewfinderView viewfinderView;
	private FrameLayout frameLayout;
	/**
	 * Whether the preview surface exists; startScan opens the camera at once only when true,
	 * otherwise it waits for surfaceCreated.
	 */
	private boolean hasSurface;
	/**
	 * Set only to null in this class, so the decode handler is always built with null formats and
	 * charset.
	 */
	private Vector<BarcodeFormat> decodeFormats;
	private String characterSet;
	/**
	 * Created lazily by startScan and shut down in closeCamera and onDestroy.
	 */
	private InactivityTimer inactivityTimer;
	private MediaPlayer mediaPlayer;
	/**
	 * Recomputed by each startScan from the ringer mode.
	 */
	private boolean playBeep;
	
	/**
	 * Non-null while decoding runs; closeCamera, onPause and onDestroy quit it and set it to null,
	 * so the next initCamera builds a fresh one.
	 */
	private CaptureActivityHandler handler;
	private static final float BEEP_VOLUME = 0.10f;
	/**
	 * Vibration length in milliseconds after a successful decode.
	 */
	private static final long VIBRATE_DURATION = 200L;
	
	//计时开始时间，以第一次输入为基点
	private Date startTime = null;
	
	/**
	 * Local store of saved entries; the DemoData list mirrors its rows until they are submitted or
	 * discarded.
	 */
	private LongDeliveryDB deliveryDB = null;
	
	/**
	 * Reply kept while the duplicate warning is shown, so dealWith1 can continue with its payment
	 * data.
	 */
	private Response responseTemp;
	/**
	 * Selects dealWith1's branch: true discards everything and finishes, false continues from
	 * responseTemp; dealWith1 sets it back to true after use.
	 */
	private boolean isDel = true;
	
	/**
	 * Ranking before delivery; -1 means unknown, so getRankingBack2 appends no rise or fall text.
	 */
	private int oldRanding = -1;
	
	private int oldTimeRanding = -1;
	
	/**
	 * The chosen company, copied onto every saved record; set by queryBelongCom when only one
	 * company exists, or by the company dialog.
	 */
	private String currentCompId;
	private String currentCompName;
	
	/**
	 * Maps with keys "id" and "text", appended by queryBelongCom and shown as radio buttons by
	 * choseComp.
	 */
	private List<Map<String, String>> belongList;
	
	/**
	 * Phone-to-name pairs from the local TelUserDB; checkUser looks here after the DemoData cache.
	 */
	private Map<String, String> telNameMap = new HashMap<String, String>();
	/**
	 * Number of trailing digits used for autocomplete matching; the default 11 is replaced in
	 * onCreate by the per-domain value, and a value below 11 changes the hint.
	 */
	private int matchNum = 11;

	/**
	 * Server record id of the last matched code; null means no match. It is cleared before each
	 * query and in reset.
	 */
	String currentRecordId = null;
	/**
	 * Record id to the full phone the server returned; saveVO compares against it to detect an
	 * edited number and post the correction.
	 */
	Map<String, String> checkPhoneMap = new HashMap<String, String>();
	
	/**
	 * Code-to-[company id, company name] pairs as reported by the match service, keyed by the code
	 * field's text at reply time.
	 */
	Map<String, String[]> expCode2Comp = new HashMap<String, String[]>();
	
	/**
	 * Last decoded or typed code; queryByCode stores it with whitespace stripped.
	 */
	String scanCode = "";
			
			
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Setting the layout must come first, since the later steps look up its views.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_longdelivery);
		// Must come before startScan, because initCamera and the lifecycle methods use
		// CameraManager.get().
		CameraManager.init(this.getApplication(), false);
		arkVO = (ArkVO) this.getIntent().getSerializableExtra("arkVO");
		
		DomainMatchDB matchDB = new DomainMatchDB(this);
		// Read before initComponent because the phone hint and the autocomplete adapter both
		// depend on matchNum.
		matchNum = matchDB.getMatchNumByDomainId(arkVO.getId());
		
		initComponent();
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		startTime = new Date();
		deliveryDB = new LongDeliveryDB(this);
		
		// The shared list is cleared and refilled from SQLite so it holds exactly the saved, not
		// yet submitted rows, including those left from an earlier visit.
		DemoData.getInstance().getLdList().clear();
		List<LongDeliveryVO> listTemp = deliveryDB.getList();
		if(listTemp != null && listTemp.size() > 0){
			DemoData.getInstance().getLdList().addAll(listTemp);
		}
		
		// With hasSurface false, startScan registers this activity as surface callback and the
		// camera opens in surfaceCreated.
		hasSurface = false;
		startScan();
		
		// belongList has to exist before getMyComp's reply reaches queryBelongCom, which appends
		// to it.
		belongList = new ArrayList<Map<String, String>>();
		getMyComp();
		
		// Loads the local phone book off the main thread for the autocomplete.
		new getTelUserAsync().execute();
	}
	
	private void initComponent() {
		WindowManager windowManager = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();
		
		frameLayout = (FrameLayout) findViewById(R.id.frameLayout_scan);
		// The scan frame takes 30% of the display height; for example 1920 px gives (int)576.0 =
		// 576 px.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, (int) (display.getHeight() * 0.3));
		frameLayout.setLayoutParams(lp);
		scanBtn = (Button) findViewById(R.id.scan$bt);
		scanBtn.setOnClickListener(this);
		etScanEt = (EditText) findViewById(R.id.et_scan);
		telephoneEt = (AutoCompleteTextView) findViewById(R.id.longdelivery_et_telephone);
		if(matchNum < 11){
			telephoneEt.setHint("可输入手机号码后"+matchNum+"位自动匹配");
		}else{
			telephoneEt.setHint("输入手机号码");
		}
		
		telephoneEt2 = (EditText) findViewById(R.id.longdelivery_et_telephone2);
		 
		choseEt = (EditText) findViewById(R.id.et_chose);
		nameEt = (EditText) findViewById(R.id.longdelivery_et_name);
		bigBtn = (Button) findViewById(R.id.longdelivery_size_big_btn);
		
		choseBtn = (Button) findViewById(R.id.choseBtn$bt);
		mBtn = (Button) findViewById(R.id.longdelivery_size_mid_btn);
		sBtn = (Button) findViewById(R.id.longdelivery_size_small_btn);
		changePointBtn = (Button) findViewById(R.id.title_btn_right);
		backBtn =(Button) findViewById(R.id.longdelive_back_btn);
		goonBtn = (Button) findViewById(R.id.longdelivery_goon_btn);
		finishBtn = (Button) findViewById(R.id.longdelivery_finish_btn);
		resetBtn = (Button) findViewById(R.id.longdelivery_reset_btn);
		pointNameTv = (TextView) findViewById(R.id.longdelivery_point);
		pointNameTv.setText(arkVO.getName());

		tvNameLayout = (LinearLayout) findViewById(R.id.long_tv_name_layout);
		tvPhone2Layout = (LinearLayout) findViewById(R.id.long_tv_phone2_layout);
		
		largeRadioBtn = (RadioButton) findViewById(R.id.longdelivery_arkmode_l);
		middleRadioBtn = (RadioButton) findViewById(R.id.longdelivery_arkmode_m);
		smallRadioBtn = (RadioButton) findViewById(R.id.longdelivery_arkmode_s);
		maxRadioBtn = (RadioButton) findViewById(R.id.longdelivery_arkmode_max);
		
		freightCollectRadioBtn = (RadioButton) findViewById(R.id.longdelivery_isnot_pay_y);
		// The listener reads costEt and costUnitTv when it fires, not when it is registered, so
		// their later assignment in this method is in time; reset's check of the other radio
		// button also fires it and hides the cost row.
		freightCollectRadioBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					costEt.setVisibility(View.VISIBLE);
					costUnitTv.setVisibility(View.VISIBLE);
				}else{
					costEt.setVisibility(View.GONE);
					costUnitTv.setVisibility(View.GONE);
					
				}
			}
		});
		noFreightCollectRadioBtn = (RadioButton) findViewById(R.id.longdelivery_isnot_pay_n);
		
		bigBtn.setOnClickListener(this);
		mBtn.setOnClickListener(this);
		sBtn.setOnClickListener(this);
		goonBtn.setOnClickListener(this);
		finishBtn.setOnClickListener(this);
		resetBtn.setOnClickListener(this);
		changePointBtn.setOnClickListener(this);
		backBtn.setOnClickListener(this);
		choseBtn.setOnClickListener(this);

		costEt = (EditText) findViewById(R.id.longdelivery_et_cost);
		costUnitTv = (TextView) findViewById(R.id.longdelivery_cost_unit);
		
		telephoneEt.addTextChangedListener(new TextWatcher() {
			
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
				// Fires only when the length is exactly 11, so a 10-digit or 12-digit entry never
				// triggers the owner lookup.
				if(s.toString().length() == 11){
					checkUser();
				}
			}
		});
		
		telephoneEt2.addTextChangedListener(new TextWatcher() {
			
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
				// Compares with the first field once the confirmation reaches 11 characters; a
				// mismatch only warns, and saveVO enforces the match.
				if(s.toString().length() == 11){
					hideSystemKeyBoard(telephoneEt2);
					if(!telephoneEt2.getText().toString().equals(telephoneEt.getText().toString())){
						showLongToast("两次输入的手机号码不一致");
					}
				}
			}
		});
		
		telephoneEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// On leaving the phone field with a length other than 11, warns only if a code is
				// present and no server match filled the record.
				if(!hasFocus){
					if(telephoneEt.getText().length() != 11){
						if(!TextUtils.isEmpty(etScanEt.getText()) && currentRecordId == null){
							showLongToast(GlobalInfo.getString("errinfo_not_tel"));
						}
					}
				}
				
			}
		});
		
		etScanEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(!hasFocus){
					// Queries only when isNeedQ is true, i.e. no decode query is pending, and the
					// text differs from the last code queried here, so refocusing does not resend
					// the same code.
					if(etScanEt.getText().length() > 0 && isNeedQ){
						String text = etScanEt.getText().toString();
						if(oldScanCode == null ||!oldScanCode.equals(text)){
							oldScanCode = text;
							queryByCode(etScanEt.getText().toString());
						}
					}
				}
			}
		});
		
		tbLayout = (LinearLayout) findViewById(R.id.longdelivery_et_telephone_tb_layout);
		tbPrefixTv = (EditText) findViewById(R.id.longdelivery_et_telephone_tb_prefix);
		tbSuffixTv = (EditText) findViewById(R.id.longdelivery_et_telephone_tb_suffix);
		tbET = (EditText) findViewById(R.id.longdelivery_et_telephone_tb);
		
		
		// Middle field of the split phone: at 11 digits in total the keyboard closes; otherwise 4
		// middle digits move focus on. For example prefix "138" and suffix "78" plus 4 middle
		// digits make 9, so focus goes to the suffix field.
		tbET.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				// Records the length before each edit for the delete-key handling of tbET.
				beforeLength = s.toString().length();
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				int pLength = tbPrefixTv.getText().toString().length();
				int sLength = tbSuffixTv.getText().toString().length();
				if(pLength + sLength + s.toString().length() == 11 ){
					hideSystemKeyBoard(tbET);
				}else{
					if(s.toString().length() == 4){
						if(!tbSuffixTv.isFocused()){
							tbSuffixTv.requestFocus();
						}
					}
				}
			}
		});
		
		tbPrefixTv.addTextChangedListener(new TextWatcher() {
			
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
				int pLength = tbPrefixTv.getText().toString().length();
				int sLength = tbSuffixTv.getText().toString().length();
				if(pLength + sLength + tbET.getText().toString().length() == 11 ){
					hideSystemKeyBoard(tbPrefixTv);
				}else{
					// Three prefix digits move focus to the middle field, unless all 11 digits are
					// already present.
					if(pLength == 3){
						if(!tbET.isFocused()){
							tbET.requestFocus();
						}
					}
				}
			}
		});
		
		tbET.setOnKeyListener(new View.OnKeyListener() {
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if(keyCode == KeyEvent.KEYCODE_DEL){
					if(beforeLength == 1){
						beforeLength = 0;
					}else{
						if(beforeLength == 0 && tbET.getText().length() == 0){
							if(!tbPrefixTv.isFocused()){
								tbPrefixTv.requestFocus();
								tbPrefixTv.setSelection(tbPrefixTv.getText().toString().length());
							}
						}
					}
				}
				return false;
			}
		});
		
		tbSuffixTv.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				// Reads the suffix length before the edit for the delete-key handling below.
				beforeLength2 = tbSuffixTv.getText().toString().length();
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				int pLength = tbPrefixTv.getText().toString().length();
				int sLength = tbSuffixTv.getText().toString().length();
				if(pLength + sLength + tbET.getText().toString().length() == 11 ){
					hideSystemKeyBoard(tbSuffixTv);
				}
			}
		});
		
		tbSuffixTv.setOnKeyListener(new View.OnKeyListener() {
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if(keyCode == KeyEvent.KEYCODE_DEL){
					if(beforeLength2 == 1){
						beforeLength2 = 0;
					}else{
						if(beforeLength2 == 0 && tbSuffixTv.getText().length() == 0 && !tbET.isFocused()){
							tbET.requestFocus();
							tbET.setSelection(tbET.getText().toString().length());
						}
					}
				}
				return false;
			}
		});

		viewfinderView = (ViewfinderView) this.findViewById(R.id.viewfinder_view);
	}

	/**
	 * Looks up the owner of the typed phone, using caches before the server. It runs only when no
	 * record is matched or the phone field is visible, since the split-phone case hides it. A hit
	 * in DemoData's phone2User, then in telNameMap, shows the name row and returns without a
	 * request; otherwise the reply goes to checkUserBack.
	 */
	public void checkUser(){
		hideSystemKeyBoard(telephoneEt);
		
		if(currentRecordId == null || telephoneEt.getVisibility() == View.VISIBLE){
			String telephone = telephoneEt.getText().toString();
			if(DemoData.getInstance().getPhone2User().containsKey(telephone) || telNameMap.containsKey(telephone)){
				if(DemoData.getInstance().getPhone2User().containsKey(telephone)){
					tvPhone2Layout.setVisibility(View.GONE);
					tvNameLayout.setVisibility(View.VISIBLE);
					nameEt.setText(DemoData.getInstance().getPhone2User().get(telephone));
				}else{
					tvPhone2Layout.setVisibility(View.GONE);
					tvNameLayout.setVisibility(View.VISIBLE);
					nameEt.setText(telNameMap.get(telephone));
				}
				return;
			}
			
			Map<String, String> paramsMap = new HashMap<String, String>();
			paramsMap.put("mobile", telephone);
			paramsMap.put("member_type", "Courier");
			new CommonTask(this, this, "checkUserBack", "appCusFacadeService.findMemberInfoByMobile",
					paramsMap).execute();
		}
		
		
	}
	
	/**
	 * Only result code "0" changes the layout: a non-empty user_id and name show the name row and
	 * cache the name under the phone text as it is now; otherwise the confirmation row is
	 * required. A null or failing reply leaves the form unchanged.
	 */
	public void checkUserBack(Response response){
		if (response != null) {
			if(response.getResultCode().equals("0")){
				String userId = response.getString("user_id");
				String username = response.getString("name");
				if(userId == null || userId.equals("") || username == null || username.equals("")){
					tvNameLayout.setVisibility(View.GONE);
					tvPhone2Layout.setVisibility(View.VISIBLE);
				}else{
					tvPhone2Layout.setVisibility(View.GONE);
					tvNameLayout.setVisibility(View.VISIBLE);
					nameEt.setText(username);
					
					DemoData.getInstance().getPhone2User().put(telephoneEt.getText().toString(), username);
				}
			}
		}
	}
	
	/**
	 * 隐藏系统输入软键盘
	 * @param mEditText
	 */
	public void hideSystemKeyBoard(View mEditText) {
		// Closes the soft keyboard through the window token of the given view.
		InputMethodManager imm = (InputMethodManager) getSystemService(
                Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(mEditText.getWindowToken(),0);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A scan result only fills the code field; the match query then runs from the code field's
		// focus listener when focus leaves it. An empty result shows the retry toast.
		if (resultCode == RESULT_OK
				&& requestCode == GET_CODE) {
			String result = data.getExtras().getString("result");
			if (TextUtils.isEmpty(result)) {
				showShortToast(R.string.scan_retry);
			} else {
				
				scanCode = result;
				
				etScanEt.setText(result);
			}
		}
	}

	/**
	 * Resets all three size buttons to normal and highlights the clicked one; onClick's default
	 * branch sends any unlisted view id here.
	 */
	private void choseBtn(int id) {
		bigBtn.setBackgroundResource(R.drawable.btn_style_two_normal);
		mBtn.setBackgroundResource(R.drawable.btn_style_two_normal);
		sBtn.setBackgroundResource(R.drawable.btn_style_two_normal);
		((Button) findViewById(id))
				.setBackgroundResource(R.drawable.btn_style_zero_pressed);
	}

	/**
	 * 向SQLite插入数据
	 */
	private String saveVO() {
		// Returns null on success, or when no check failed; otherwise it returns the error
		// message, already shown as a toast. Checks run in order: code present and at most 20
		// characters, phone built and valid, confirmation matching, cost given for freight
		// collect. Only after all of them is the record stored.
		String msg = null;
		String scan = etScanEt.getText().toString();
		if (scan != null && !scan.equals("")) {
			// For example a 21-character code is rejected and nothing is stored.
			if(etScanEt.getText().toString().length() > 20){
				msg = "快递单号过长";
				showShortToast(msg);
			}else{
				
				String telephone = telephoneEt.getText().toString();
				if(tbLayout.getVisibility() == View.VISIBLE){
					//淘宝隐藏号码
					String tbTelephone = tbPrefixTv.getText().toString() + tbET.getText().toString() + tbSuffixTv.getText().toString();
					String middle = tbET.getText().toString();
					if(middle == null || middle.equals("")){
						msg = "请补全完整手机号码";
						showShortToast(msg);
						return msg;
					}
					telephone = tbTelephone;
					if (!ToolUtil.isMobileNO(telephone)) {
						msg = "手机号码格式不对";
						showShortToast(msg);
						return msg;
					}
					
					//保存完整手机号码
					Map<String, Object> paramsMap = new HashMap<String, Object>();
					paramsMap.put("mobile", telephone);
					paramsMap.put("record_id", currentRecordId);
					// Posted with no callback name as soon as the split number is valid, before
					// the remaining checks below, so it is sent even if a later check stops the
					// save.
					new CommonTask(this, this, null, "appCusFacadeService.saveCompletedMobileByTaobao",
					paramsMap, null, false).execute();
				}
				
				if (telephone != null && !telephone.equals("")) {

					if (!ToolUtil.isMobileNO(telephone)) {
						msg = "手机号码格式不对";
						showShortToast(msg);
						return msg;
					}else{
						// Full-number match case: if the user changed the number the server
						// returned, the corrected number is posted for that record.
						if(tbLayout.getVisibility() != View.VISIBLE && currentRecordId != null && checkPhoneMap.containsKey(currentRecordId)){
							String oldTString = checkPhoneMap.get(currentRecordId);
							if(!telephone.equals(oldTString)){
								//保存完整手机号码
								Map<String, Object> paramsMap = new HashMap<String, Object>();
								paramsMap.put("mobile", telephone);
								paramsMap.put("record_id", currentRecordId);
								new CommonTask(this, this, null, "appCusFacadeService.saveCompletedMobileByTaobao",
									paramsMap, null, false).execute();
							}
						}
						
						String telephone2 = telephoneEt2.getText().toString();
						// The confirmation is required only while its row is visible, which
						// checkUser, checkUserBack and queryTbBack decide.
						if (tvPhone2Layout.getVisibility() == View.VISIBLE) {
							if (TextUtils.isEmpty(telephone2)) {
								msg = "亲,请再次输入手机号码";
								showShortToast(msg);
								return msg;
							} else {
								if (!telephone.equals(telephone2)) {
									msg = "两次输入的手机号码不一致";
									showShortToast(msg);
									return msg;
								}
							}
						}
						

						String cusName = nameEt.getText().toString();
						// "S" is the fallback when no size radio button is checked.
						String size = "S";
						if (largeRadioBtn.isChecked()) {
							size = "L";
						} else if (middleRadioBtn.isChecked()) {
							size = "M";
						} else if (smallRadioBtn.isChecked()) {
							size = "S";
						} else if(maxRadioBtn.isChecked()){
							size = "XL";
						}
						LongDeliveryVO deliveryVO = new LongDeliveryVO();
						deliveryVO.setCusName(cusName);
						deliveryVO.setDomainId(arkVO.getId());
						deliveryVO.setScanCode(scan);
						deliveryVO.setSize(size);
						deliveryVO.setCompId(currentCompId);
						deliveryVO.setCompName(currentCompName);

						deliveryVO.setTelephone(telephone);
						deliveryVO.setDomainName(arkVO.getName());
						if(freightCollectRadioBtn.isChecked()){
							deliveryVO.setFreightCollect("Y");
							String cost = costEt.getText().toString();
							if(cost == null || cost.equals("")){
								msg = "到付件请填写到付金额";
								showShortToast(msg);
								return msg;
							}else{
								deliveryVO.setCost(costEt.getText().toString());
							}
						}else{
							deliveryVO.setFreightCollect("N");
							deliveryVO.setCost("0");
						}
						
						// Whole seconds since startTime; for example 95,400 ms gives 95.
						long elapsedTime = (new Date().getTime() 
								- startTime.getTime()) / 1000;
						deliveryVO.setElapsedTime(elapsedTime);
						
						// The row goes to SQLite and the in-memory list; then reset clears the
						// form with a "saved" toast and startScan re-arms the camera.
						deliveryDB.insertByVo(deliveryVO);
						DemoData.getInstance().addLdVO(deliveryVO);
						
						reset(false);
						startScan();
					}
				} else {
					msg = "亲,请填写手机号码";
					showShortToast(msg);
					return msg;
				}
			}
		}else{
			msg = "亲,请扫描二维码";
			showShortToast(msg);
			return msg;
		}
		return msg;
	}

	/**
	 * 复位输入
	 */
	private void reset(boolean isReset) {
		// isReset true, from the reset button, suppresses the "saved" toast. Visibility, small
		// size, no freight collect, the timer start and currentRecordId return to their start
		// state.
		etScanEt.setText("");
		telephoneEt.setVisibility(View.VISIBLE);
		nameEt.setText("");
		telephoneEt.setText("");
		if(!isReset){
			showShortToast("数据已保存");
		}
		startTime = new Date();

		telephoneEt2.setText("");
		costEt.setText("");
		costEt.setVisibility(View.GONE);
		
		smallRadioBtn.setChecked(true);
		noFreightCollectRadioBtn.setChecked(true);
		
		tvNameLayout.setVisibility(View.GONE);
		tvPhone2Layout.setVisibility(View.VISIBLE);
		tbLayout.setVisibility(View.GONE);
		currentRecordId = null;
	}

	
	/**
	 * 
	 * @param isChange true:切换站点时候，此时需要提示
	 */
	private void goCleanCost(boolean isChange){
		// isChange true, from the title's right button, with a pending code or saved entries opens
		// the submit dialog, and with nothing pending finishes; either way it returns at once.
		// isChange false saves any pending code first and submits only when that save did not fail
		// and the list is not empty.
		String scan = etScanEt.getText().toString();
		String msg = null;
		
		if(isChange){
			if ((scan != null && !scan.equals(""))
					|| DemoData.getInstance().getLdList().size() != 0 ) {
				showMyDialog("系统提示", "当前有数据未提交，是否需要提交数据?", "是", "否", true);
			}else{
				finish();
			}
			return;
		}
		
		if(scan != null && !scan.equals("")){
			msg = saveVO();
		}
		if (msg == null) {
			if (DemoData.getInstance().getLdList().size() == 0) {
				if(isChange){
					finish();
				}else{
					showShortToast("亲,您还未进行录入,无需提交");
				}
				
			} else {
				getPayNo();
			}
		}
	}
	
	/**
	 * False from handleDecode's query until queryTbBack runs, so the focus listener does not send
	 * a second query for a decoded code.
	 */
	private boolean isNeedQ = true;
	/**
	 * Last code queried from the code field's focus listener.
	 */
	private String oldScanCode = null;
	
	/**
	 * Stores the code with blanks removed in scanCode but sends the text as typed; the reply goes
	 * to queryTbBack.
	 */
	public void queryByCode(String resultString){
		scanCode = ToolUtil.replaceBlank(resultString);
		
		Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("domain_id", arkVO.getId());
		paramsMap.put("express_code", resultString);
		currentRecordId = null;
		new CommonTask(this, this, 
				"queryTbBack", "appCusFacadeService.matchExpressCodeByTaobao",
				paramsMap).execute();
	}
	
	
	/**
	 * On a successful decode: beep and vibrate, fill the code field, show the scan button, stop
	 * decoding and query the code. closeCamera stops the decode handler and timer, but the camera
	 * driver stays open until onPause.
	 */
	public void handleDecode(com.google.zxing.Result result, Bitmap barcode) {
		inactivityTimer.getInactivityFuture();

        playBeepSoundAndVibrate();

        String resultString = result.getText();
        scanCode = resultString;
        etScanEt.setText(resultString);
        scanBtn.setVisibility(View.VISIBLE);
        closeCamera();
        
        currentRecordId = null;
        isNeedQ = false;
        
        Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("domain_id", arkVO.getId());
		paramsMap.put("express_code", resultString);
		new CommonTask(this, this, 
				"queryTbBack", "appCusFacadeService.matchExpressCodeByTaobao",
				paramsMap).execute();
	}
	
	/**
	 * Three outcomes: a masked number opens the split-phone fields, a full number fills phone and
	 * name, and no usable flag leaves manual entry. A null response, a missing field or a non-"0"
	 * code ends in manual entry through the else or catch branch. isNeedQ is restored on every
	 * path.
	 */
	public void queryTbBack(Response response){
		try{
			if(response.getResultCode().equals("0")){
				String tbTelephone = response.getString("mobile");
				String tbName = response.getString("name");
				String flag = response.getString("flag");
				
				String express_company_id = response.getString("express_company_id");
				String express_company_name = response.getString("express_company_name");
				
				String expCode = etScanEt.getText().toString();
				expCode2Comp.put(expCode, new String[]{express_company_id, express_company_name});
				
				currentRecordId = response.getString("record_id");
				
				// For example "138****5678" splits at the first '*' into "138" and "***5678", and
				// removing the '*' from the second part gives the suffix "5678".
				if((flag != null && flag.equals("taobao")) || (tbTelephone.indexOf("*") > -1)){
					String tbPrefix = tbTelephone.split("\\*", 2)[0];
					String tbSuffix = tbTelephone.split("\\*", 2)[1].replaceAll("\\*", "");
					tbPrefixTv.setText(tbPrefix);
					tbET.setText("");
					tbSuffixTv.setText(tbSuffix);
					tbET.requestFocus();
					
					showLongToast("请补充完整手机号码");
					nameEt.setText(tbName);
					
					tvNameLayout.setVisibility(View.VISIBLE);
					tvPhone2Layout.setVisibility(View.GONE);
					telephoneEt.setVisibility(View.GONE);
					tbLayout.setVisibility(View.VISIBLE);
				}else if(flag != null && flag.equals("taobao-cp")){
					telephoneEt.setText(tbTelephone);
					nameEt.setText(tbName);
					tvNameLayout.setVisibility(View.VISIBLE);
					tvPhone2Layout.setVisibility(View.GONE);
					telephoneEt.setVisibility(View.VISIBLE);
					tbLayout.setVisibility(View.GONE);
					checkPhoneMap.put(currentRecordId, tbTelephone);
					
					if(!DemoData.getInstance().getPhone2User().containsKey(tbTelephone)){
						DemoData.getInstance().getPhone2User().put(tbTelephone, tbName);
					}
					
				}else{
					
					telephoneEt.setVisibility(View.VISIBLE);
					tbLayout.setVisibility(View.GONE);
					if(!telephoneEt.isFocused()){
						telephoneEt.requestFocus();
					}
				}
				
				
			}else{
				telephoneEt.setVisibility(View.VISIBLE);
				tbLayout.setVisibility(View.GONE);
				if(!telephoneEt.isFocused()){
					telephoneEt.requestFocus();
				}
			}
		}catch(Exception e){
			e.printStackTrace();
			telephoneEt.setVisibility(View.VISIBLE);
			tbLayout.setVisibility(View.GONE);
			if(!telephoneEt.isFocused()){
				telephoneEt.requestFocus();
			}
		}
		isNeedQ = true;
	}
	
	public Handler getHandler() {
		return handler;
	}

	public ViewfinderView getViewfinderView() {
		return viewfinderView;
	}

	public void drawViewfinder() {
		viewfinderView.drawViewfinder();
	}

	/**
	 * A failure to open the camera returns quietly with no handler, so no decoding happens until a
	 * later startScan succeeds; the handler is built only once while it is non-null.
	 */
	private void initCamera(SurfaceHolder surfaceHolder) {
		try {
			CameraManager.get().openDriver(surfaceHolder, false);
		} catch (IOException ioe) {
			return;
		} catch (RuntimeException e) {
			return;
		}
		if (handler == null) {
			handler = new CaptureActivityHandler(this, decodeFormats, characterSet);
		}
	}

	private void closeCamera(){
		// Failures while stopping are printed and swallowed, so the caller always continues.
		try{
			inactivityTimer.shutdown();
			if (handler != null) {
				handler.quitSynchronously();
				handler = null;
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}
	
	
	/**
	 * Rewinds after each beep so the next start plays from the beginning.
	 */
	private final MediaPlayer.OnCompletionListener beepListener = new MediaPlayer.OnCompletionListener() {
		@Override
		public void onCompletion(MediaPlayer mediaPlayer) {
			mediaPlayer.seekTo(0);
		}
	};
	
	private void playBeepSoundAndVibrate() {
		if (playBeep && mediaPlayer != null) {
			mediaPlayer.start();
		}
		// vibrate is set to true by every startScan.
		if (vibrate) {
			Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
			vibrator.vibrate(VIBRATE_DURATION);
		}
	}
	
	/**
	 * Asks two ranking services in one comma-joined call, with "region" ranking; the reply goes to
	 * the callback name passed in.
	 */
	private void getRanking(String getRankingBack){
		Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("user_id", Session.getSession().getCurrUserVO()
				.getUserId());
		paramsMap.put("ranking_type", "region");
		new CommonTask(this, this, getRankingBack,
				"appCourierBizFacadeService.queryMyDeliveryRanking,appCourierBizFacadeService.queryMyAvgTimeRanking",
				paramsMap, false).execute();
	}
	
	
	
	/**
	 * On result "0" only: shows the no-payment toast and closes the screen.
	 */
	public void gopayBack(Response response){
		if (response != null) {
			if (response.getResultCode().equals("0")) {
				showLongToast("本次快件录入不需要支付，录入完成");
				finish();
			}
		}
	}
	
	
	/**
	 * On result "0", reported duplicates win over payment: the reply is kept in responseTemp,
	 * isDel becomes false and a warning shows, for example the title "录入快件2件存在重复" when
	 * exists_count is 2. Without duplicates, a pay_sum above 0 opens CleanCostActivity with the
	 * payment extras; otherwise the local rows are cleared and the screen closes. A missing
	 * pay_sum counts as 0.
	 */
	public void getPayNoCall(Response response){
		if (response != null) {
			if (response.getResultCode().equals("0")) {
				double payNum = 0;
				if(response.has("pay_sum")){
					payNum = response.getDouble("pay_sum");
				}
				int exists_count = response.getInt("exists_count");
				
				if(exists_count > 0){
					//重复个数
					String existsExpressCode = response.getString("exists_express_code");
					isDel = false;
					responseTemp = response;
					showMyDialog("录入快件" + exists_count + "件存在重复", "重复快件单号:"+ existsExpressCode, "确定", null);
				}else if(payNum > 0){
					Intent intent = new Intent(this, CleanCostActivity.class);
					intent.putExtra("domain_id", arkVO.getId());
					intent.putExtra("pay_sum", response.getDouble("pay_sum"));
					intent.putExtra("pay_order_no", response.getString("pay_order_no"));
					intent.putExtra("balance_available", response.getDouble("balance_available"));
					startActivity(intent);
					finish();
				}else{
					LongDeliveryDB deliveryDB = new LongDeliveryDB(this);
					if(deliveryDB.removeAll()){
						DemoData.getInstance().getLdList().clear();
					}
					finish();
				}
				
			} else {
				// Code "301" clears local data but leaves the screen open; other failure codes
				// change nothing.
				if(response != null && response.getResultCode().equals("301")){
					LongDeliveryDB deliveryDB = new LongDeliveryDB(this);
					if(deliveryDB.removeAll()){
						DemoData.getInstance().getLdList().clear();
					}
				}
				
			}
		}
	}
	
	/**
	 * Walks the list from newest to oldest and keeps the first entry seen for each code, so the
	 * latest entry of a repeated code wins and the upload is newest first; for example [A1, B, A2]
	 * gives [A2, B].
	 */
	private void getPayNo(){
		List<LongDeliveryVO> listTemp = DemoData.getInstance().getLdList();
		List<LongDeliveryVO> list = new ArrayList<LongDeliveryVO>();
		Map<String, String> checkMap = new HashMap<String, String>();
		if(listTemp != null && listTemp.size() > 0){
			for(int i = listTemp.size() - 1; i >= 0; i--){
				LongDeliveryVO vo = listTemp.get(i);
				String scanCode = vo.getScanCode();
				if(!checkMap.containsKey(scanCode)){
					checkMap.put(scanCode, scanCode);
					list.add(vo);
				}
			}
		}
		Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("user_id",  Session.getSession().getCurrUserVO().getUserId());
		paramsMap.put("domain_id", arkVO.getId());
		
		Map<String, JSONArray> paramsListMap = new HashMap<String, JSONArray>();
		JSONArray array = new JSONArray(changeList(list));
		paramsListMap.put("records", array);
		new CommonTask(this, this, "getPayNoCall",
				"appCourierBizFacadeService.remoteDeliver", paramsMap, paramsListMap)
				.execute();
	}
	
	/**
	 * Maps each record to the remote JSON keys, with an empty cost sent as "0". A JSON error stops
	 * the loop and returns the objects built so far.
	 */
	private List<JSONObject> changeList(List<LongDeliveryVO> list){
		List<JSONObject> resultList = new ArrayList<JSONObject>();
		try {
			for(LongDeliveryVO deliveryVO : list){
				JSONObject object = new JSONObject();
				object.put("express_code", deliveryVO.getScanCode());
				object.put("take_user_name", deliveryVO.getCusName());
				object.put("take_user_phone", deliveryVO.getTelephone());
				object.put("mouth_spec", deliveryVO.getSize());
				object.put("elapsed_time", deliveryVO.getElapsedTime());
				object.put("domain_id", deliveryVO.getDomainId());
				
				object.put("freight_collect", deliveryVO.getFreightCollect());
				object.put("cost", TextUtils.isEmpty(deliveryVO.getCost()) ? "0" : deliveryVO.getCost());
				
				object.put("express_company_id", deliveryVO.getCompId());
				object.put("express_company_name", deliveryVO.getCompName());
				
				resultList.add(object);
			}
			return resultList;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return resultList;
	}

	
	/**
	 * Leaves directly only when no entry is saved and the code field is empty; otherwise it asks,
	 * and dealWith1 with isDel true discards everything.
	 */
	private void backConfirm(){
		if(DemoData.getInstance().getLdList().size() == 0 && TextUtils.isEmpty(etScanEt.getText())){
			finish();
		}else{
			showMyDialog("系统提示", "您录入的快件数据还未提交，返回后将被清空，是否确认返回？", "确定", "取消");
		}
	}

	
	@Override
	protected void dealWith1(AlertDialog dialogBuilder) {
		super.dealWith1(dialogBuilder);
		if(isDel){
			if(deliveryDB.removeAll()){
				DemoData.getInstance().getLdList().clear();
			}
			finish();
		}else{
			isDel = true;
			double payNum = 0;
			if(responseTemp.has("pay_sum")){
				payNum = responseTemp.getDouble("pay_sum");
			}
			if(payNum > 0){
				Intent intent = new Intent(this, CleanCostActivity.class);
				intent.putExtra("domain_id", arkVO.getId());
				intent.putExtra("pay_sum", responseTemp.getDouble("pay_sum"));
				intent.putExtra("pay_order_no", responseTemp.getString("pay_order_no"));
				intent.putExtra("balance_available", responseTemp.getDouble("balance_available"));
				startActivity(intent);
				finish();
			}else{
				LongDeliveryDB deliveryDB = new LongDeliveryDB(this);
				if(deliveryDB.removeAll()){
					DemoData.getInstance().getLdList().clear();
				}
				finish();
			}
		}
	}
	
	/**
	 * Acts only when the result code is not "0": builds a toast with the delivery-count ranking
	 * and, when a previous value is known, the places moved, then adds the time ranking if that
	 * part has one. For example old 10 and new 7 append ",上升3位"; equal values count as a rise of
	 * 0.
	 */
	public void getRankingBack2(Response response){
		if (response != null) {
			if (!response.getResultCode().equals("0")) {
				try {
					StringBuffer msg = new StringBuffer();
					msg.append("本次投递后区域");
					int newRanking = response.getInt("my_ranking");
					msg.append("投件量排名:").append(newRanking);
					if (oldRanding > -1) {
						if (newRanking > oldRanding) {
							msg.append(",下降").append(newRanking - oldRanding)
									.append("位");
						} else {
							msg.append(",上升").append(oldRanding - newRanking)
							.append("位");
						}
					}

					msg.append(";");

					JSONObject avgTimeRankingJson = response
							.getJSONObject("appCourierBizFacadeService.queryMyAvgTimeRanking");
					if (avgTimeRankingJson.has("my_ranking")) {
						int newTimeRanking = avgTimeRankingJson.getInt("my_ranking");
						msg.append("投件时长排名:").append(newTimeRanking);
						if (oldTimeRanding > -1) {
							if (newTimeRanking > oldTimeRanding) {
								msg.append(",下降")
										.append(newTimeRanking - oldTimeRanding)
										.append("位");
							} else {
								msg.append(",上升")
										.append(oldTimeRanding - newTimeRanking)
										.append("位");
							}
						}
						msg.append(";");
					}
					showLongToast(msg.toString());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Stores the rankings as the baseline that getRankingBack2 compares against; any exception
	 * leaves the old values in place.
	 */
	public void getRankingBack(Response response){
		try {
			if (response != null) {
				if (!response.getResultCode().equals("0")) {
					oldRanding = response.getInt("my_ranking");
							
					JSONObject avgTimeRankingJson = response
							.getJSONObject("appCourierBizFacadeService.queryMyAvgTimeRanking");
					if (avgTimeRankingJson.has("my_ranking")) {
						oldTimeRanding = response.getInt("my_ranking");
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void dealWith3(AlertDialog dialogBuilder) {
		// Saves a pending code and then submits. After a successful save, reset has cleared the
		// code field, so goCleanCost(false) does not save the same entry twice.
		super.dealWith1(dialogBuilder);
		
		String scan = etScanEt.getText().toString();
		String msg = null;
		if (scan != null && !scan.equals("")) {
			msg = saveVO();
		}
		if(msg == null){
			goCleanCost(false);
		}
	}

	@Override
	protected void dealWith4(AlertDialog dialogBuilder) {
		// Discard choice: deletes all local rows, empties the shared list and closes.
		super.dealWith1(dialogBuilder);
		if(deliveryDB.removeAll()){
			DemoData.getInstance().getLdList().clear();
		}
		finish();
	}


	/**
	 * 按钮事件处理
	 */
	@Override
	public void onClick(View v) {
		// Size buttons have no case of their own and reach choseBtn through the default branch.
		switch (v.getId()) {
		case R.id.title_btn_right:
			goCleanCost(true);
			break;
		case R.id.longdelive_back_btn:
			backConfirm();
			break;
		case R.id.choseBtn$bt:
			choseComp();
			break;
		case R.id.scan$bt:
			startScan();
			break;
		case R.id.longdelivery_goon_btn:
			// "Continue" saves the entry and, on success, puts focus back on the code field for
			// the next parcel.
			String msg = saveVO();
			if(msg == null){
				etScanEt.requestFocus();
			}
			break;
		case R.id.longdelivery_reset_btn:
			reset(true);
			startScan();
			break;
		case R.id.longdelivery_finish_btn:
			goCleanCost(false);
			break;

		default:
			choseBtn(v.getId());
			break;
		}
	}

	@Override
	protected void dealWith1(MyCustomDialogBuilder dialogBuilder) {
		
		// Reads the checked radio button before the dialog is handed back to the base class: its
		// tag is taken as the company id and its label as the name.
		RadioGroup mRadioGroup = (RadioGroup) 
				dialogBuilder.findViewById(R.id.boxsize_filter_rg);
		RadioButton radioButton =(RadioButton) mRadioGroup.findViewById(mRadioGroup
				.getCheckedRadioButtonId());
		currentCompId = radioButton.getTag().toString();
		currentCompName = radioButton.getText().toString();
		choseEt.setText(currentCompName);
		
		super.dealWith1(dialogBuilder);
		
	}
	
	/**
	 * Fetches the courier companies this user belongs to; the reply goes to queryBelongCom.
	 */
	private void getMyComp() {
		Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("user_id", Session.getSession().getCurrUserVO().getUserId());
		new CommonTask(this, this, "queryBelongCom",
				"appExpressCompanyFacadeService.qryCusBelongExpressCompany",
				paramsMap, false).execute();
	}
	
	/**
	 * Lengths before the last edit of the middle and suffix fields, read by their delete-key
	 * listeners.
	 */
	private int beforeLength = 0;
	private int beforeLength2 = 0;
	
	/**
	 * Appends each record's id and name to belongList. With exactly one company it is selected
	 * automatically. An exception stops the loop, keeping the companies added so far.
	 */
	public void queryBelongCom(Response response) {
		try {
			if (response != null) {
				JSONArray jsonArray = response
						.getJSONArray("records");
				if (jsonArray != null) {
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonObj = jsonArray.getJSONObject(i);
						String code = jsonObj.getString("exp_company_id");
						String name = jsonObj.getString("exp_company_name");

						Map<String, String> map = new HashMap<String, String>();
						map.put("id", code);
						map.put("text", name);
						belongList.add(map);
					}
				}

				if (belongList.size() == 1) {
					currentCompId = belongList.get(0).get("id");
					currentCompName = belongList.get(0).get("text");
					choseEt.setText(currentCompName);

				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Does nothing when no companies are loaded; otherwise shows one radio button per company,
	 * with the first id passed as the selection.
	 */
	private void choseComp() {
		if (belongList.size() > 0) {
			MyCustomDialogBuilder dialogBuilder = showMyCustomDialog("请选择快递公司",
					"确定", "取消", R.layout.dialog_filter_view);
			RadioGroup mRadioGroup = (RadioGroup) dialogBuilder
					.findViewById(R.id.boxsize_filter_rg);
			ToolUtil.createRadioButton(this, mRadioGroup, belongList,
					belongList.get(0).get("id"));
			dialogBuilder.show();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key goes through the same confirmation as the back button and is consumed.
		if (keyCode == KeyEvent.KEYCODE_BACK) {// 监控/拦截/屏蔽返回键
			backConfirm();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	// ----------扫码
	private void startScan() {
		// Reuses the existing timer so repeated scans keep one instance.
		if (inactivityTimer == null) {
			inactivityTimer = new InactivityTimer(this);
		}
		// 初始化摄像头
		SurfaceView surfaceView = (SurfaceView) findViewById(R.id.preview_view);
		SurfaceHolder surfaceHolder = surfaceView.getHolder();
		if (hasSurface) {
			// Activity 重新展示，直接初始化摄像头即可
			initCamera(surfaceHolder);
		} else {
			// Activity 刚打开，或者超某种原因 Activity 完全关闭
			// 此时，只有等待 surface 创建成功
			surfaceHolder.addCallback(this);
			surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		}
		// These are cleared after initCamera may already have built the handler; both stay null
		// throughout this class.
		decodeFormats = null;
		characterSet = null;

		playBeep = true;// 播放声音
		AudioManager audioService = (AudioManager) getSystemService(AUDIO_SERVICE);
		// Silent and vibrate ringer modes turn the beep off; vibration stays on.
		if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
			playBeep = false;
		}
		vibrate = true;// 震动
	}

	/**
	 * Read by playBeepSoundAndVibrate; startScan always sets it to true.
	 */
	private boolean vibrate;// 指示变量：扫码时手机是否震动

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// The guard opens the camera only once per surface, even if the callback was registered by
		// several startScan calls.
		if (!hasSurface) {
			hasSurface = true;
            initCamera(holder);
        }
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {

	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// The next startScan then registers for surfaceCreated instead of opening the camera
		// directly.
		hasSurface = false;
	}

	@Override
	protected void onPause() {
		// Stops decoding and releases the camera; this class reopens it only through startScan,
		// from the scan button, reset or a successful save.
		super.onPause();
		// 闭相机
        if (handler != null) {
          handler.quitSynchronously();
          handler = null;
        }
        CameraManager.get().closeDriver();
	}
	
	@Override
	public void onDestroy() {
		// inactivityTimer is non-null here because onCreate's startScan creates it.
		inactivityTimer.shutdown();
		if (handler != null) {
            handler.quitSynchronously();
            handler = null;
        }
        CameraManager.get().destroy();
		super.onDestroy();
	}
	
	// ====================loading start========

	private class getTelUserAsync extends
			AsyncTask<Void, Void, List<String[]>> {

		@Override
		protected void onPostExecute(List<String[]> result) {
			super.onPostExecute(result);
			if(result != null && result.size() > 0){
				String[] autoString = new String[result.size()];
				for(int i = 0; i < result.size(); i++){
					String[] ary = result.get(i);
					autoString[i] = ary[1];
					telNameMap.put(ary[1], ary[0]);
				}
				
				
				MyArrayAdapter<String> adapter = new MyArrayAdapter<String>(
						LongDeliveryActivity.this, R.layout.loginuser_item, 
						autoString, matchNum);
				telephoneEt.setAdapter(adapter);
				
				// The handler is empty; choosing a suggestion fills the field, and reaching 11
				// characters then runs checkUser through the text watcher.
				telephoneEt.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						
					}

				});
			}
			
		}
		
		@Override
		protected List<String[]> doInBackground(Void... params) {
			TelUserDB telUserDB = new TelUserDB(LongDeliveryActivity.this);
			return telUserDB.getList(" where domain_id='"+arkVO.getId()+"' ");
		}
		
	}

	@SuppressWarnings("unused")
	private class testAsync extends
			AsyncTask<Void, Void, Void> {

		/**
		 * Shows a completion toast after test() has inserted its rows.
		 */
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			showLongToast("初始化号码完成");
			
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			//init test
			test();
			return null;
		}
		
	}
	// =========loading end ============
	
	private void test(){
		// Inserts 100 generated name and phone rows for this point, buffered in batches of 5000.
		// With 100 rows the final insert writes them all.
		TelUserDB telUserDB = new TelUserDB(this);
		
		List<String[]> listTemp = new ArrayList<String[]>();
		
		int k = 100000;
		for(int i = 0; i < 100; i++){
			// k grows by 1000 + i each step: i = 0 gives 101000 and i = 1 gives 102001, so the
			// first phone is "13799101000".
			k = k + 1000 + i;
			listTemp.add(new String[]{"姓名"+i, "13799"+(k), arkVO.getId()});
			if(listTemp.size() == 5000){
				telUserDB.insertSQL(listTemp);
				listTemp = new ArrayList<String[]>();
			}
		}
		
		if(listTemp.size() > 0){
			telUserDB.insertSQL(listTemp);
		}
		
	}
	
}
