/*
 * Holds an application Context taken from Session and uses it for two jobs: looking up resources
 * by name and reading or writing one private SharedPreferences file. The server IP and port are
 * seeded from string resources into that file on the first call, and the stored copy is used from
 * then on. Each setter opens a new editor and calls commit, so each write is finished before the
 * method returns.
 */
package cc.tallero.app.app4courier.util;

import android.content.Context;
import android.content.SharedPreferences;

import cc.tallero.app.app4courier.Session;

public class GlobalInfo {

	private GlobalInfo(){};
	/**
	 * Set once, in the static initializer, and used by every method. Session.getSession() must
	 * therefore return a usable Context when this class is first loaded, or each later call fails.
	 */
	private static Context context;
	public static String SharedName = "cc.tallero.app.app4courier.ui_preferences";

	static {
		context = Session.getSession();
	}

	/**
	 * getIdentifier returns 0 when no resource has that name and type. getString then fails on
	 * that id, so a misspelled name shows up as an exception, not as an empty value.
	 */
	public static int getResourceId(String name, String type) {
		return context.getResources().getIdentifier(name,
				type, context.getPackageName());
	}


	public static String getSysIp() {
		String sys_ip;
		// On the first call the flag is absent, so the else branch sets it to "new" and copies the
		// resource value into the file, overwriting any stored IP. On later calls the stored IP
		// wins, so an IP saved under "sys_ip" lasts, and a changed resource is picked up only if
		// the flag is cleared.
		if(getSharedPreferences().contains("change_ip")&&getSharedPreferences().getString("change_ip", "old").equals("new")){
			if(getSharedPreferences().contains("sys_ip")){
				sys_ip=getSharedPreferences().getString("sys_ip", getString("sys_ip"));
			}
			else{
				sys_ip=getString("sys_ip");
				setStringSharedPre("sys_ip", sys_ip);
			}
		}else{
			setStringSharedPre("change_ip", "new");
			sys_ip=getString("sys_ip");
			setStringSharedPre("sys_ip", sys_ip);
		}
		return sys_ip;
	}

	public static String getAlipayIp(){
		return getStringSharedPre("alipay_ip", "203.0.113.151");
	}

	public static int getAlipayPort(){
		int alipay_port ;
		if(getSharedPreferences().contains("alipay_port")){
			// The first call stores the default value, so every later call finds the key and
			// returns the stored number.
			alipay_port=getSharedPreferences().getInt("alipay_port",15568);
		}
		else{
			alipay_port=15568;
			setIntSharedPre("alipay_port", alipay_port);
		}
		return alipay_port;
	}
	public static int getSysPort() {
		int sys_port;
		if(getSharedPreferences().contains("change_port")&&getSharedPreferences().getString("change_port", "old").equals("new")){
			if(getSharedPreferences().contains("sys_port")){
				// The default argument is worked out before the lookup, so the "sys_port" resource
				// must parse as an int even when a stored port exists. A value that does not parse
				// throws NumberFormatException.
				sys_port=getIntSharedPre("sys_port",Integer.parseInt(getString("sys_port")));
			}
			else{
				sys_port=Integer.parseInt(getString("sys_port"));
				setIntSharedPre("sys_port", sys_port);
			}
		}else{
			// This follows the same first-call seeding as getSysIp but uses its own "change_port"
			// flag, so the IP and the port are seeded on their own.
			setStringSharedPre("change_port", "new");
			sys_port=Integer.parseInt(getString("sys_port"));
			setIntSharedPre("sys_port", sys_port);
		}
		return sys_port;
	}
	public static String getString(String name) {
		return context.getString(getResourceId(name, "string"));
	}


	public static String getStringSharedPre(final String key, final String defValue) {
		return getSharedPreferences().getString(key, defValue);
	}

	public static SharedPreferences getSharedPreferences() {
		// SharedName is public and not final, so each call opens whatever file name it holds at
		// that moment.
		return context.getSharedPreferences(SharedName, Context.MODE_PRIVATE);
	}

	public static void setStringSharedPre(final String key, final String value) {
		SharedPreferences.Editor editor = getSharedPreferences().edit();
		editor.putString(key, value);
		editor.commit();
	}

	// values are key/value pairs: key0, value0, key1, value1, ...
	public static void setValuesSharedPre(final String ...values) {
		SharedPreferences.Editor editor = getSharedPreferences().edit();
		for (int i = 0; i < values.length; ) {
			// The two index steps run left to right, so ("a","1","b","2") stores a=1 and b=2. With
			// an odd count, the last value read goes past the end of the array and throws before
			// commit, so none of the pairs are saved.
			editor.putString(values[i++], values[i++]);
		}
		editor.commit();
	}

	public static boolean getBooleanSharedPre(final String key, final boolean defValue) {
		return getSharedPreferences().getBoolean(key, defValue);
	}

	public static int getIntSharedPre(final String key, final int defValue) {
		return getSharedPreferences().getInt(key, defValue);
	}

	public static void setIntSharedPre(final String key, final int value) {
		SharedPreferences.Editor editor = getSharedPreferences().edit();
		editor.putInt(key, value);
		editor.commit();
	}

	public static void setBooleanSharedPre(final String key, final boolean value) {
		SharedPreferences.Editor editor = getSharedPreferences().edit();
		editor.putBoolean(key, value);
		editor.commit();
	}
}
