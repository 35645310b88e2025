/*
 * Splash screen that first sets once-only defaults for the location and message-push switches,
 * then either opens the welcome pager on the very first launch or plays a fade animation and tries
 * an automatic login. The login request goes through CommonTask, and its result comes back to
 * callback, which saves the user into CurrentUserDB and Session and opens the main tabs. Login
 * fails or no saved login name means the login screen. Every path ends in one of the go* methods,
 * which start the next activity and finish this one.
 */
package cc.tallero.app.app4courier;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Toast;

import cc.tallero.app.app4courier.asynctask.CommonTask;
import cc.tallero.app.app4courier.db.biz.CurrentUserDB;
import cc.tallero.app.app4courier.service.LocationService;
import cc.tallero.app.app4courier.tabmain.TabMainActivity;
import cc.tallero.app.app4courier.util.GlobalInfo;
import cc.tallero.app.app4courier.view.LoginActivity;
import cc.tallero.app.app4courier.vo.UserVO;
import cc.tallero.app.app4courier.welcome.Viewpager;
import cc.tallero.app.client.Response;

import java.util.HashMap;
import java.util.Map;

public class AppStart extends FragmentActivity {

    /**
     * 启动页
     */

    private Handler mHandler = new Handler();
    SharedPreferences share;// 用户设定数据保存

    public final static String IS_FRIST = "isFrist";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 保证了是新安装时,位置信息开关默认是关闭的
        // 保证了是老用户更新时,位置信息开关初始状态是关闭的
        share = GlobalInfo.getSharedPreferences();
        // A missing key reads as "Y", so on a fresh install (or the first run of an update)
        // location_open is forced to false and the marker becomes "N"; on every later launch the
        // marker reads "N" and the user's own choice is left alone.
        String location_default = GlobalInfo.getStringSharedPre("location_default", "Y");
        if (location_default == null || location_default.equals("Y")) {
            GlobalInfo.setBooleanSharedPre("location_open", false);
            GlobalInfo.setStringSharedPre("location_default", "N");
        }
        // 保证了是新安装时,消息推送开关默认是开启的
        //新增用户首次登陆后 ，默认消息推送开关状态 :开启
        String msg_push_default = GlobalInfo.getStringSharedPre("msg_push_default", "Y");
        // Same once-only pattern as above, but it switches message push on: first run writes
        // msg_push_open = "Y" and msg_push_default = "N", after which this block never runs again.
        if (msg_push_default == null || msg_push_default.equals("Y")) {
            GlobalInfo.setStringSharedPre("msg_push_open", "Y");
            GlobalInfo.setStringSharedPre("msg_push_default", "N");
        }
        //判断首次启动
        if (share.getBoolean(IS_FRIST, true)) {
            GlobalInfo.setBooleanSharedPre(IS_FRIST, false);
            goWelcome();
        } else {
            View view = View.inflate(this, R.layout.start_activity, null);
            setContentView(view);
// 添加渐变动画
            Animation anim = AnimationUtils.loadAnimation(this, R.anim.alpha);
            view.startAnimation(anim);
            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                // 动画结束时的监听事件
                @Override
                public void onAnimationEnd(Animation animation) {
                    // mHandler was built on the main thread, so checkUser runs on the UI thread
                    // 500 ms after the fade ends.
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            checkUser();
                        }
                    }, 500);
                }
            });
        }
    }

    /**
     * Receives the login result; the code passes this activity and the method name "callback" to
     * CommonTask as a string, so a rename here is not caught by the compiler.
     */
    public void callback(Response response) {
        // Only result code "0" counts as success; a null response falls to the else branch with
        // the generic busy message.
        if (response != null && response.getResultCode().equals("0")) {
            new CurrentUserDB(getApplicationContext()).delete();

            UserVO currUserVO = new UserVO();
            currUserVO.setUserId(response.getString("user_id"));
            currUserVO.setUsername(response.getString("name"));
            currUserVO.setTelephone(response.getString("mobile"));
            currUserVO.setEmail(response.getString("email"));
            currUserVO.setLoginname(response.getString("login_name"));
            currUserVO.setIdcardNo(response.getString("idcard_no"));
            currUserVO.setMemberType(response.getString("member_type"));
            currUserVO.setLevel(response.getString("member_level"));
            // The current level is fixed at 1 rather than read from the response.
            currUserVO.setCurrentLevel(1);
            currUserVO.setNickName(response.getString("nick_name"));
            currUserVO.setGender(response.getString("gender"));
            currUserVO.setAddress(response.getString("address"));
            currUserVO.setAreaCode(response.getString("district"));
            currUserVO.setAreaName(response.getString("district_name"));
            currUserVO.setCityCode(response.getString("city"));
            currUserVO.setCityName(response.getString("city_name"));
            // The balance is kept as text of the double, e.g. 12.5 becomes "12.5".
            currUserVO.setCoupon(String.valueOf(response.getDouble("balance_available")));
            currUserVO.setCurrentPoint(response.getInt("point_available"));
            currUserVO.setCurrentRanking(response.getInt("ranking"));
            currUserVO.setProvinceName(response.getString("province_name"));
            currUserVO.setProvince(response.getString("province"));
            currUserVO.setSessionId(response.getString("session_id"));
            currUserVO.setHeadPortrait(response.getString("head_portrait"));
            Session.isLoginActivity = false;
            new CurrentUserDB(getApplicationContext()).insertByVo(currUserVO);
            Session.getSession().setCurrUserVO(currUserVO);
            // The user id is also saved to shared preferences, so it survives beyond the Session
            // object.
            GlobalInfo.setValuesSharedPre(LoginActivity.USER_ID, response.getString("user_id"));
            goHome();
        } else {
            String msg = "系统繁忙,请稍候再试!";
            if (response != null) {
                msg = response.getResultMsg();
            }
            Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
            // After any failure the user lands on the manual login screen, and this splash is
            // finished.
            goLogin();
        }
    }

    /**
     * 检查是否登录
     */
    private void checkUser() {
        share = GlobalInfo.getSharedPreferences();// 用户设定数据保存
        new CurrentUserDB(this.getApplicationContext()).delete();
        // Automatic login happens only when a login name was saved earlier; the password falls
        // back to "" if absent, and the member type is always sent as "Courier".
        if (share.contains("loginname")) {
            String loginname = share.getString("loginname", "");
            String password = share.getString(LoginActivity.PASSWORD, "");
            Map<String, String> pMap = new HashMap<String, String>();
            pMap.put("username", loginname);
            pMap.put("password", password);
            pMap.put("member_type", "Courier");
            new CommonTask(this, this, "callback", "appCusFacadeService.login", pMap).execute();
        } else {
            goLogin();
        }
    }

    private void goWelcome() {
        startActivity(new Intent(getApplicationContext(), Viewpager.class));
        finish();
    }

    /**
     * 转到登录界面
     */
    private void goLogin() {
        startActivity(new Intent(getApplicationContext(), LoginActivity.class));
        finish();
    }

    /**
     * 转到主页面
     */
    private void goHome() {
        // 判断 用户是否勾选了 位置信息，从而开启 位置信息服务
        boolean locationOpen = GlobalInfo.getBooleanSharedPre("location_open", true);
        // The default true applies only if the key is missing, which onCreate prevents after the
        // first run, so the service starts only when the user has turned location on.
        if (locationOpen) {
            // Start and stop are each guarded by the client's current state, so an already running
            // service is not started twice nor a stopped one stopped again.
            if (!Session.getSession().mLocationClient.isStarted())
                LocationService.actionStart(getApplicationContext());
        } else {
            if (Session.getSession().mLocationClient.isStarted())
                LocationService.actionStop(getApplicationContext());
        }
        startActivity(new Intent(getApplicationContext(), TabMainActivity.class));
        finish();
    }
}
