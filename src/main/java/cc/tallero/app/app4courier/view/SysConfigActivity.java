/*
 * Lets the user view and edit the main server and Alipay server addresses and ports. Values are
 * read from GlobalInfo into the fields on creation and written back to shared preferences under
 * sys_ip, sys_port, alipay_ip and alipay_port by update, while setDefault writes fixed defaults
 * and refills the fields.
 */
package cc.tallero.app.app4courier.view;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import cc.tallero.app.app4courier.R;
import cc.tallero.app.app4courier.base.BaseActivity;
import cc.tallero.app.app4courier.util.GlobalInfo;

public class SysConfigActivity extends BaseActivity implements View.OnClickListener {
	
	private EditText ipEt;
	private EditText portEt;
	private EditText alipayIpEt;
	private EditText alipayPortEt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sys_config);
		
		initComponent();
	}

	private void initComponent() {
		ipEt = (EditText) findViewById(R.id.sys_config_ip_value);
		ipEt.setText(GlobalInfo.getSysIp());
		portEt = (EditText) findViewById(R.id.sys_config_port_value);
		portEt.setText(String.valueOf(GlobalInfo.getSysPort()));
		
		alipayIpEt = (EditText) findViewById(R.id.sys_config_alipay_ip_value);
		alipayIpEt.setText(GlobalInfo.getAlipayIp());
		alipayPortEt = (EditText) findViewById(R.id.sys_config_alipay_port_value);
		alipayPortEt.setText(String.valueOf(GlobalInfo.getAlipayPort()));
	}

	@Override
	public void onClick(View v) {
	}
	
	/**
	 * Both ports are read before anything is saved. A port that is not an integer saves nothing
	 * and is reported instead of the success toast.
	 */
	public void update(View v) {
		int port, alipayPort;
		try {
			port = Integer.parseInt(portEt.getText().toString());
			alipayPort = Integer.parseInt(alipayPortEt.getText().toString());
		} catch (NumberFormatException e) {
			showLongToast("端口必须是整数");
			return;
		}
		// IP strings are stored exactly as typed, with no format check; ports are stored as ints,
		// e.g. "8080" becomes 8080.
		GlobalInfo.setStringSharedPre("sys_ip", ipEt.getText().toString());
		GlobalInfo.setIntSharedPre("sys_port", port);
		GlobalInfo.setStringSharedPre("alipay_ip", alipayIpEt.getText().toString());
		GlobalInfo.setIntSharedPre("alipay_port", alipayPort);
		
		showLongToast("设置成功");
	}
	
	public void setDefault(View v) {
		// The main server defaults come from GlobalInfo.getString, with the port string parsed to
		// an int; the Alipay defaults are fixed in this method.
		GlobalInfo.setStringSharedPre("sys_ip", GlobalInfo.getString("sys_ip"));
		GlobalInfo.setIntSharedPre("sys_port", Integer.parseInt(GlobalInfo.getString("sys_port")));
		GlobalInfo.setStringSharedPre("alipay_ip", "203.0.113.10");
		GlobalInfo.setIntSharedPre("alipay_port", 15568);
		
		// The fields are refilled with the same defaults, so the screen matches what was just
		// saved.
		ipEt.setText(GlobalInfo.getString("sys_ip"));
		portEt.setText(GlobalInfo.getString("sys_port"));
		alipayIpEt.setText("203.0.113.10");
		alipayPortEt.setText("15568");
		
		showLongToast("设置成功");
	}

}
