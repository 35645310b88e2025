/*
 * Keeps the courier's feature switches in shared preferences through GlobalInfo and applies them.
 * The location toggle starts or stops LocationService, and the ranking toggle only stores a flag.
 * The push toggle and its three radio options store a mode letter and start or stop PushService.
 * Saved values are read back when the screen is built, so the widgets show the last choice. Other
 * rows dial a phone number, open the feedback or about screens, or refresh the local contact data:
 * TelUserDB is emptied on a worker thread and then UpdateDataService is started, with a
 * confirmation first when the network is not wifi.
 */
package cc.tallero.app.app4courier.view;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import cc.tallero.app.app4courier.R;
import cc.tallero.app.app4courier.base.BaseActivity;
import cc.tallero.app.app4courier.db.biz.TelUserDB;
import cc.tallero.app.app4courier.message.PushService;
import cc.tallero.app.app4courier.service.LocationService;
import cc.tallero.app.app4courier.service.UpdateDataService;
import cc.tallero.app.app4courier.util.GlobalInfo;
import cc.tallero.app.app4courier.util.ToolUtil;

/**
 * 设置界面 记录用户一些功能设置
 */
public class SettingActivity extends BaseActivity implements
		View.OnClickListener {
	
	private TextView linkilockerTv;
	private TextView feedbackTv;
	private TextView helpTv;
	private TextView aboutTv;
	private TextView updateDataTv;// 更新网点用户信息
	/** 定位模块开关 */
	private ToggleButton locationBtn;
	/** 排名关闭开关 */
	private ToggleButton rankingBtn;
	/** 消息推送开关*/
	private ToggleButton msgPushBtn;
	/**
	 * Preference keys passed to GlobalInfo; LOCATION_OPEN and RANKING_OPEN hold booleans read with
	 * a default of true, and MSG_PUSH_OPEN holds the push mode letter.
	 */
	public static final String LOCATION_DEFAULT="location_default";
	public static final String LOCATION_OPEN="location_open";
	public static final String RANKING_OPEN="ranking_open";
	public static final String MSG_PUSH_DEFAULT="msg_push_default";
	/**消息推送方式: Y / O / N*/
	public static final String MSG_PUSH_OPEN="msg_push_open";
	/**
	 * Options of the push mode: alwaysRadioBtn stores "Y", whileOpenRadioBtn stores "O" and
	 * neverRadioBtn stores "N".
	 */
	private RadioButton alwaysRadioBtn,whileOpenRadioBtn,neverRadioBtn;
	private RelativeLayout msgPushLayout;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_settings);
		
		initComponent();
	}
	
	private void initComponent(){
		linkilockerTv=(TextView) findViewById(R.id.setting_link_ilocker);
		linkilockerTv.setOnClickListener(this);
		feedbackTv=(TextView) findViewById(R.id.setting_feedback);
		feedbackTv.setOnClickListener(this);
		
		helpTv=(TextView) findViewById(R.id.setting_help);
		helpTv.setOnClickListener(this);
		aboutTv=(TextView) findViewById(R.id.setting_about);
		aboutTv.setOnClickListener(this);
		updateDataTv=(TextView) findViewById(R.id.setting_updatepoint_data);
		updateDataTv.setOnClickListener(this);
		
		
		locationBtn=(ToggleButton) findViewById(R.id.settings_location_toggle);
		// The saved state is applied before the listener is attached, so restoring it does not
		// call changeLocation, show a toast or touch the service.
		locationBtn.setChecked(GlobalInfo.getBooleanSharedPre(LOCATION_OPEN, true));
		
		locationBtn.setOnCheckedChangeListener(
				new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						changeLocation(isChecked);
					}
				});
		rankingBtn=(ToggleButton) findViewById(R.id.settings_ranking_toggle);
		rankingBtn.setChecked(GlobalInfo.getBooleanSharedPre(RANKING_OPEN, true));
		rankingBtn.setOnCheckedChangeListener(
				new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						changeRanking(isChecked);
					}
				});
		
		//消息推送设置
		String pushType=GlobalInfo.getStringSharedPre(MSG_PUSH_OPEN, "O");
		// pushType defaults to "O" when nothing is stored, so a first run shows push enabled with
		// the while-open option selected.
		msgPushBtn=(ToggleButton) findViewById(R.id.settings_msg_push_toggle);
		msgPushBtn.setOnCheckedChangeListener(
				new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// Switching on only reveals the options; the mode is rewritten and the
						// service started only when Y or O is already selected, so a stored "N"
						// stays until another option is picked. Switching off always stores "N"
						// and stops the service.
						if(isChecked){  
							msgPushLayout.setVisibility(View.VISIBLE);
							if(alwaysRadioBtn.isChecked() || whileOpenRadioBtn.isChecked()){
								GlobalInfo.setStringSharedPre(MSG_PUSH_OPEN, alwaysRadioBtn.isChecked() ? "Y" : "O");
								PushService.actionStart(SettingActivity.this);
							}
						}else{
							msgPushLayout.setVisibility(View.GONE);
							GlobalInfo.setStringSharedPre(MSG_PUSH_OPEN, "N");
							PushService.actionStop(SettingActivity.this);
						}
					}
				});
		
		msgPushLayout=(RelativeLayout)findViewById(R.id.settings_msg_push_layout);
		alwaysRadioBtn=(RadioButton)findViewById(R.id.msg_push_y);
		// Each radio listener acts only when its button becomes checked, writing its own letter
		// and starting or stopping PushService; the unchecked event is ignored, so the newly
		// checked button decides the mode.
		alwaysRadioBtn.setOnCheckedChangeListener(
				new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if(isChecked){
							GlobalInfo.setStringSharedPre(MSG_PUSH_OPEN, "Y");
							PushService.actionStart(SettingActivity.this);
						}
					}
				});
		whileOpenRadioBtn=(RadioButton)findViewById(R.id.msg_push_open);
		whileOpenRadioBtn.setOnCheckedChangeListener(
				new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if(isChecked){
							GlobalInfo.setStringSharedPre(MSG_PUSH_OPEN, "O");
							PushService.actionStart(SettingActivity.this);
						}
					}
				});
		neverRadioBtn=(RadioButton)findViewById(R.id.msg_push_n);
		neverRadioBtn.setOnCheckedChangeListener(
				new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if(isChecked){
							GlobalInfo.setStringSharedPre(MSG_PUSH_OPEN, "N");
							PushService.actionStop(SettingActivity.this);
						}
					}
				});
		
		// Unlike the location and ranking toggles, the push state is applied after every listener
		// is attached, so any state change made here runs those listeners, which rewrite
		// MSG_PUSH_OPEN and start or stop PushService. Any value other than "N" or "O", including
		// "Y", selects the always option.
		if(pushType !=null && pushType.equals("N")){
			msgPushBtn.setChecked(false);
			msgPushLayout.setVisibility(View.GONE);
			neverRadioBtn.setChecked(true);
		}else{
			msgPushBtn.setChecked(true);
			msgPushLayout.setVisibility(View.VISIBLE);
			if(pushType!= null && pushType.equals("O")){
				whileOpenRadioBtn.setChecked(true);
			}else{
				alwaysRadioBtn.setChecked(true);
			}
		}
	}
	
	/**
	 * Only stores the flag and confirms with a toast; no code in this class reads RANKING_OPEN
	 * back except initComponent.
	 */
	private void changeRanking(boolean isOpen){
		GlobalInfo.setBooleanSharedPre(RANKING_OPEN, isOpen);
		if(isOpen){
			showLongToast("排名变更通知已开启");
		}else{
			showLongToast("排名变更通知已关闭");
		}
	}
	/**
	 * 开启/关闭定位模块
	 * @param isOpen
	 */
	private void changeLocation(boolean isOpen) {
		// The flag is saved before the service call, so the stored setting already matches the
		// state requested from LocationService.
		GlobalInfo.setBooleanSharedPre(LOCATION_OPEN, isOpen);
		if(isOpen){
			showLongToast("定位服务已开启");
			LocationService.actionStart(getApplicationContext());
		}else{
			showLongToast("定位服务已关闭");
			LocationService.actionStop(getApplicationContext());
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.setting_link_ilocker:
			// ACTION_DIAL opens the dialer with the number filled in and leaves placing the call
			// to the user.
			Intent dialIntent = new Intent(Intent.ACTION_DIAL,
					Uri.parse("tel:400-000-0000"));
			dialIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(dialIntent);
			
			break;
		case R.id.setting_feedback:
			startActivity(new Intent(this, FeedBackActivity.class));
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		case R.id.setting_updatepoint_data:
			// 非wifi网络时先询问是否更新
			String networkType = ToolUtil.getNetworkType(this);
			if(networkType.equals("wifi")){
				new UpdateDataAsyncTask().execute();
			}else{
				showMyDialog("系统提示",
						"当前使用非wifi或4G网络,下载网点用户信息需要花费较多流量,是否继续更新？", "确定", "取消");
			}	
			break;
		case R.id.setting_about:
			startActivity(new Intent(this, AboutAvtivity.class));
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		}
	}
	
	@Override
	protected void dealWith1(AlertDialog dialogBuilder) {
		super.dealWith1(dialogBuilder);
		new UpdateDataAsyncTask().execute();
	}
	
	/**
	 * Clears the stored contact table off the main thread behind a progress dialog, then hands the
	 * reload to UpdateDataService, so the table is already empty when the service is started.
	 */
	private class UpdateDataAsyncTask extends AsyncTask<Void, Void, Void> {
		AlertDialog mAlertDialog;
		@Override
		protected void onPreExecute() {
			// Indeterminate and cancelable; no cancel listener is set, so backing out only hides
			// the dialog while the task keeps running.
			mAlertDialog = ProgressDialog.show(
					SettingActivity.this, null, "请稍候......", true, true);
			
		}

		@Override
		protected void onPostExecute(Void result) {
			mAlertDialog.dismiss();

			UpdateDataService.actionStart(SettingActivity.this);
			showLongToast("数据已在后台进行更新"
					+ ",您可进行其他操作");
		}

		@Override
		protected Void doInBackground(Void... params) {
			
			TelUserDB telUserDB = new TelUserDB(SettingActivity.this);
			telUserDB.deleteAll();

			return null;
		}
	};
	
}
