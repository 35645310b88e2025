/*
 * Stand-in for the Baidu location SDK's client (com.baidu.location.LocationClient). The location is a
 * device, so this plain replacement reads it from a setting: the app's preferences file
 * "cc.tallero.app.app4courier.ui_preferences", key "stub_location", as "lat,lng,city,address" (a fixed
 * place when unset). While started it reports that location to the registered listeners on the main
 * looper, once on start and then every scan span of the options; a setting it cannot read is reported
 * as a failed fix (type 62).
 */
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

	static final String PREFS = "cc.tallero.app.app4courier.ui_preferences";
	static final String KEY = "stub_location";
	static final String DEFAULT_LOCATION = "39.9087,116.3975,北京市,北京市东城区东长安街";

	private final Context context;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();
	private boolean started;

	private final Runnable report = new Runnable() {
		@Override
		public void run() {
			if (!started) {
				return;
			}
			BDLocation location = readLocation();
			for (BDLocationListener l : new ArrayList<BDLocationListener>(listeners)) {
				l.onReceiveLocation(location);
			}
			if (option.getScanSpan() >= 1000) {
				handler.postDelayed(this, option.getScanSpan());
			}
		}
	};

	public LocationClient(Context context) {
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public boolean isStarted() {
		return started;
	}

	public void start() {
		if (started) {
			return;
		}
		started = true;
		handler.post(report);
	}

	public void stop() {
		started = false;
		handler.removeCallbacks(report);
	}

	private BDLocation readLocation() {
		String value = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY, DEFAULT_LOCATION);
		String[] parts = value.split(",", 4);
		try {
			return new BDLocation(161, Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim()),
					parts[2].trim(), parts[3].trim());
		} catch (RuntimeException e) {
			return new BDLocation(62, 0, 0, null, null);
		}
	}
}
