/*
 * Runs the app-wide Baidu location client as a background service. On creation it reads the
 * location_open preference, which counts as true when unset, and either configures and starts the
 * client owned by the Session application object or stops it; destroying the service also stops
 * it. The static start and stop helpers check the running-service list first, so repeated calls
 * neither launch a second copy nor stop one that is not running.
 */
package cc.tallero.app.app4courier.service;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.Vibrator;
import android.widget.TextView;

import cc.tallero.app.app4courier.Session;
import cc.tallero.app.app4courier.base.BaseService;
import cc.tallero.app.app4courier.util.GlobalInfo;

import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.location.LocationClientOption.LocationMode;

import java.util.List;

public class LocationService extends BaseService {

    private LocationClient mLocationClient;
    public TextView mLocationResult, logMsg;
    public TextView trigger, exit;
    public Vibrator mVibrator;

    // 设置定位方式的模式
    private LocationMode tempMode = LocationMode.Hight_Accuracy;
    // 设置返回值类型
    private String tempcoor = "bd09ll";
    // 设置定位时间间隔
    int span = 1800000;

    @Override
    public void onCreate() {
        super.onCreate();
        if (GlobalInfo.getBooleanSharedPre("location_open", true)) {
            getLocation();
        } else {
            stopLocation();
        }
    }

    private void getLocation() {
        // The client comes from the application object rather than being created here, so starting
        // or stopping it affects every other user of that shared instance.
        mLocationClient = ((Session) getApplication()).mLocationClient;
        // Options are applied before the start check, so they are set even when the client is
        // already running.
        InitLocation();
        // 启动定位
        if (!mLocationClient.isStarted()) {
            mLocationClient.start();
        }
    }

    private void stopLocation() {
        // The client is fetched again because onCreate can reach this path without getLocation
        // having run.
        mLocationClient = ((Session) getApplication()).mLocationClient;
        // 停止定位
        if (mLocationClient.isStarted()) {
            mLocationClient.stop();
        }
    }

    private void InitLocation() {
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(tempMode);// 设置定位模式
        option.setCoorType(tempcoor);// 返回的定位结果是百度经纬度
        option.setScanSpan(span);// 设置发起定位请求的间隔时间为30分钟
        mLocationClient.setLocOption(option);
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public static void actionStart(Context ctx) {
        if (!serviceIsRunning(ctx)) {
            Intent i = new Intent(ctx, LocationService.class);
            ctx.startService(i);
        }
    }

    public static void actionStop(Context ctx) {
        if (serviceIsRunning(ctx)) {
            Intent i = new Intent(ctx, LocationService.class);
            ctx.stopService(i);
        }
    }

    /**
     * Matches on the fully qualified class name held as a string, so moving or renaming this class
     * requires updating the literal; returns false when no entry matches.
     */
    private static boolean serviceIsRunning(Context ctx) {
        ActivityManager am = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);// 活动管理器
        List<ActivityManager.RunningServiceInfo> mServiceList = am.getRunningServices(Integer.MAX_VALUE);
        String locationService = "cc.tallero.app.app4courier.service.LocationService";
        boolean isRunning = false;
        for (int i = 0; i < mServiceList.size(); i++) {
            if (locationService.equals(mServiceList.get(i).service.getClassName()) == true) {
                isRunning = true;
                break;
            }
        }

        return isRunning;
    }

    @Override
    public void onDestroy() {
        // Stops the shared client before the base teardown, so location requests end with the
        // service.
        stopLocation();
        super.onDestroy();
    }
}
