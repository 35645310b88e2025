package cc.tallero.app.app4courier;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import cc.tallero.app.app4courier.asynctask.CommonTask;
import cc.tallero.app.app4courier.util.ConfingInfo;
import cc.tallero.app.app4courier.vo.UserVO;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;

import java.util.HashMap;
import java.util.Map;

/**
 * 应用会话
 * The Application: the signed-in user, a cache of lists shared between screens, and the location
 * client that LocationService starts and stops.
 */
public class Session extends Application {

	private static Session session;

	/**
	 * True while the main screen lives; a "205" reply opens the login screen only then.
	 */
	public static boolean isRunning = false;
	/**
	 * True once a "205" reply has opened the login screen, so that other replies do not open it
	 * again.
	 */
	public static boolean isLoginActivity = false;
	/**
	 * The city of the last location, or null before the first one.
	 */
	public static String CITY_NAME = null;

	public LocationClient mLocationClient;

	private UserVO currUserVO;
	private Map<String, Object> dataMap = new HashMap<String, Object>();

	public static Session getSession() {
		return session;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		session = this;
		mLocationClient = new LocationClient(this);
		mLocationClient.registerLocationListener(new MyLocationListener());
	}

	public UserVO getCurrUserVO() {
		return currUserVO;
	}

	public void setCurrUserVO(UserVO currUserVO) {
		this.currUserVO = currUserVO;
	}

	public Map<String, Object> getDataMap() {
		return dataMap;
	}

	/**
	 * Keeps the city of each location and, while a courier is signed in, uploads the location.
	 */
	private class MyLocationListener implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location == null) {
				return;
			}
			int type = location.getLocType();
			// 61 GPS, 65 cached, 66 offline, 161 network: the others carry no position
			if (type != 61 && type != 65 && type != 66 && type != 161) {
				return;
			}
			if (location.getCity() != null) {
				CITY_NAME = location.getCity();
			}
			UserVO user = currUserVO;
			if (user == null) {
				return;
			}
			final Map<String, String> paramsMap = new HashMap<String, String>();
			paramsMap.put("user_id", user.getUserId());
			paramsMap.put("latitude", String.valueOf(location.getLatitude()));
			paramsMap.put("longitude", String.valueOf(location.getLongitude()));
			paramsMap.put("address", location.getAddrStr() == null ? "" : location.getAddrStr());
			paramsMap.put("city", location.getCity() == null ? "" : location.getCity());
			// CommonTask is started on the main thread, whichever thread reports the location
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					new CommonTask(Session.this, Session.this, null,
							ConfingInfo.IFACECODES.UPLOAD_LOCATION, paramsMap, false).execute();
				}
			});
		}
	}
}
