/*
 * Runs the courier app's main screen: a tab indicator bound to a view pager whose inner adapter
 * supplies a home page, an express page and a user page. On creation it asks the server for the
 * latest version through CommonTask, which is given this activity and the callback name
 * getVersionInfoBack. On Wi-Fi it also starts a background task that clears the cached contact
 * table about once a week and starts the data update service. Public handlers that take a View
 * open the matching screens by view id, and a second back press within three seconds finishes the
 * activity. Logout goes through a server call whose callback clears the session user and opens the
 * login screen, and onDestroy closes the database, stops push, clears the session and finishes
 * other tracked activities.
 */
package cc.tallero.app.app4courier.tabmain;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cc.tallero.app.app4courier.BaseFragment;
import cc.tallero.app.app4courier.R;
import cc.tallero.app.app4courier.Session;
import cc.tallero.app.app4courier.asynctask.CommonTask;
import cc.tallero.app.app4courier.base.BaseActivity;
import cc.tallero.app.app4courier.db.DBHelper;
import cc.tallero.app.app4courier.db.biz.TelUserDB;
import cc.tallero.app.app4courier.message.PushService;
import cc.tallero.app.app4courier.service.UpdateDataService;
import cc.tallero.app.app4courier.util.GlobalInfo;
import cc.tallero.app.app4courier.util.ToolUtil;
import cc.tallero.app.app4courier.util.UpdateManager;
import cc.tallero.app.app4courier.view.CardListActivity;
import cc.tallero.app.app4courier.view.CouponActivity;
import cc.tallero.app.app4courier.view.ExceptionActivity;
import cc.tallero.app.app4courier.view.IncomeForecastActivity;
import cc.tallero.app.app4courier.view.LoginActivity;
import cc.tallero.app.app4courier.view.MyDeliverExpressActivity;
import cc.tallero.app.app4courier.view.MyExpActivity;
import cc.tallero.app.app4courier.view.MyInfoActivity;
import cc.tallero.app.app4courier.view.MyLongDeliveryActivity;
import cc.tallero.app.app4courier.view.MyPreActivity;
import cc.tallero.app.app4courier.view.PayOrderActivity;
import cc.tallero.app.app4courier.view.PreArkActivity;
import cc.tallero.app.app4courier.view.RankingActivity;
import cc.tallero.app.app4courier.view.SettingActivity;
import cc.tallero.app.app4courier.view.VipAccountActivity;
import cc.tallero.app.app4courier.webview.ActionCenterActivity;
import cc.tallero.app.client.Response;

import com.shizhefei.view.indicator.Indicator;
import com.shizhefei.view.indicator.IndicatorViewPager;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class TabMainActivity extends FragmentActivity {

    /**
     * Kept as a field so setPage can switch tabs after onCreate has returned.
     */
    private IndicatorViewPager indicatorViewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.activity_tabmain);

        ViewPager viewPager = (ViewPager) findViewById(R.id.tabmain_viewPager);
        Indicator indicator = (Indicator) findViewById(R.id.tabmain_indicator);

        // Binds the indicator and the pager together, so MyAdapter supplies both the tab views and
        // the page fragments.
        indicatorViewPager = new IndicatorViewPager(indicator, viewPager);
        indicatorViewPager.setAdapter(new MyAdapter(getSupportFragmentManager()));

        // 禁止viewpager的滑动事件
        viewPager.setCanScroll(false);
        // 设置viewPager保留界面不被回收的个数
        viewPager.setOffscreenPageLimit(4);
        // 设置第一次界面可以直接加载下一次界面
        viewPager.setPrepareNumber(0);
        // These overlay views are used only by logoutBack2, which makes them visible and plays the
        // closing animation on the image.
        mFrameTv = (FrameLayout) findViewById(R.id.fl_off);
        mImgTv = (ImageView) findViewById(R.id.iv_off);

        //检查版本更新
        getVersion();

        // The point data refresh is started only when the network type is Wi-Fi.
        updatePointData();
    }

    private void updatePointData() {
        String mNetWorkType = ToolUtil.getNetworkType(this);

        // Any network type string other than exactly "wifi" skips the background task.
        if (mNetWorkType.equals("wifi")) {
            new UpdateAsyncTask().execute();
        }
    }

    /**
     * Passing false jumps straight to the page with no smooth scroll; index is 0 to 2, matching
     * MyAdapter's three pages.
     */
    public void setPage(int index) {
        indicatorViewPager.setCurrentItem(index, false);
    }

    /**
     * tabNames and tabIcons are parallel arrays indexed by page position, and getCount takes its
     * value from tabNames, so both arrays must keep the same length.
     */
    private class MyAdapter extends IndicatorViewPager.IndicatorFragmentPagerAdapter {

        private String[] tabNames = { "主页", "快件","我"};
        private int[] tabIcons = {R.drawable.maintab_1_selector, R.drawable.maintab_2_selector,
                R.drawable.maintab_4_selector};
        private LayoutInflater inflater;

        public MyAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
            inflater = LayoutInflater.from(getApplicationContext());
        }

        @Override
        public int getCount() {
            return tabNames.length;
        }

        @Override
        public View getViewForTab(int position, View convertView,
                                  ViewGroup container) {
            // A recycled tab view is reused when one is passed in; otherwise a new one is
            // inflated, and the tab_main layout's root must be a TextView for this cast to hold.
            TextView textView = (TextView) convertView;
            if (textView == null) {
                textView = (TextView) inflater.inflate(R.layout.tab_main,
                        container, false);
            }
            textView.setText(tabNames[position]);
            // Places the selector icon above the label: the four arguments are left, top, right
            // and bottom.
            textView.setCompoundDrawablesWithIntrinsicBounds(0, tabIcons[position], 0, 0);
            return textView;
        }

        @Override
        public Fragment getFragmentForPage(int position) {

            // Only the home page receives arguments, its tab name and index; a position outside 0
            // to 2 would return null.
            BaseFragment selfFragment = null;

            if (position == 0) {
                selfFragment = new IndexFragment();
                Bundle bundle = new Bundle();
                bundle.putString("intent_String_tabname", tabNames[position]);
                bundle.putInt("intent_int_index", position);
                selfFragment.setArguments(bundle);
            } else if (position == 1) {
                selfFragment = new MyExpressFragment();
            } else if (position == 2) {
                selfFragment = new UserFragment();
            }

            return selfFragment;
        }

    }

    /**
     * Counts back presses; it is reset in onResume and by the timer three seconds after the first
     * press.
     */
    private int keyBackClickCount = 0;

    @Override
    protected void onResume() {
        super.onResume();
        keyBackClickCount = 0;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Post-increment means the first press sees 0 and shows the hint, and a second
                // press inside the window sees 1 and finishes via logout2; any later press falls
                // to default and does nothing.
                switch (keyBackClickCount++) {
                    case 0:
                        Toast.makeText(this,
                                getResources().getString(R.string.press_again_exit),
                                Toast.LENGTH_SHORT).show();
                        // A new Timer is created on each first press, and its task runs on the
                        // timer's own thread rather than the UI thread.
                        Timer timer = new Timer();
                        timer.schedule(new TimerTask() {

                            @Override
                            public void run() {
                                keyBackClickCount = 0;
                            }
                        }, 3000); // 3秒后重置返回键计数
                        break;
                    case 1:
                        logout2();
                        break;
                    default:
                        break;
                }
                // The back key is always consumed here, so the default back handling never runs
                // for it.
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Dispatches on the clicked view's id; each case starts its screen and then applies the
     * slide-left transition, and an unknown id does nothing.
     */
    public void btn_shake(View v) {
        Intent intent = null;

        switch (v.getId()) {
            case R.id.my_send_exp_layout: //我寄出的快件
                intent = new Intent(TabMainActivity.this,
                        MyDeliverExpressActivity.class);
                this.startActivity(intent);
                this.overridePendingTransition(R.anim.push_left_in,
                        R.anim.push_left_out);
                break;
            case R.id.my_get_exp_layout: //我取回的快件
                intent = new Intent(TabMainActivity.this, MyExpActivity.class);
                this.startActivity(intent);
                this.overridePendingTransition(R.anim.push_left_in,
                        R.anim.push_left_out);
                break;
            case R.id.my_get_exception_exp_layout: //取件异常
                intent = new Intent(TabMainActivity.this,
                        ExceptionActivity.class);
                this.startActivity(intent);
                this.overridePendingTransition(R.anim.push_left_in,
                        R.anim.push_left_out);
                break;
            case R.id.my_long_exp_layout: // 我的零担件
                intent = new Intent(TabMainActivity.this,
                        MyLongDeliveryActivity.class);
                this.startActivity(intent);
                this.overridePendingTransition(R.anim.push_left_in,
                        R.anim.push_left_out);
                break;
            case R.id.update_myinfo_layout: //更改个人信息Layout
                intent = new Intent(TabMainActivity.this, MyInfoActivity.class);
                this.startActivity(intent);
                this.overridePendingTransition(R.anim.push_left_in,
                        R.anim.push_left_out);
                break;
            case R.id.user_coupon_container: // 抵扣券
                intent = new Intent(TabMainActivity.this, CouponActivity.class);
                this.startActivity(intent);
                this.overridePendingTransition(R.anim.push_left_in,
                        R.anim.push_left_out);
                break;
            case R.id.my_payorder_container: // 我的流水
                intent = new Intent(TabMainActivity.this,
                        PayOrderActivity.class);
                this.startActivity(intent);
                this.overridePendingTransition(R.anim.push_left_in,
                        R.anim.push_left_out);
                break;
            case R.id.user_vip_container: // 月租储位
                intent = new Intent(TabMainActivity.this,
                        VipAccountActivity.class);
                this.startActivity(intent);
                this.overridePendingTransition(R.anim.push_left_in,
                        R.anim.push_left_out);
                break;
            case R.id.my_cards_container: // 专家card
                intent = new Intent(TabMainActivity.this,
                        CardListActivity.class);
                this.startActivity(intent);
                this.overridePendingTransition(R.anim.push_left_in,
                        R.anim.push_left_out);
                break;
            case R.id.my_ranking_container: // 成员排行
                intent = new Intent(TabMainActivity.this,
                        RankingActivity.class);
                this.startActivity(intent);
                this.overridePendingTransition(R.anim.push_left_in,
                        R.anim.push_left_out);
                break;
            case R.id.user_my_point_container: // 我的积分
                // The points screen reuses PreArkActivity, selected by the showType extra
                // "my_point", and is built from the application context.
                intent = new Intent(getApplicationContext(),
                        PreArkActivity.class);
                intent.putExtra("showType", "my_point");
                this.startActivity(intent);
                this.overridePendingTransition(R.anim.push_left_in,
                        R.anim.push_left_out);
                break;
            case R.id.my_income_layout: // 我的收益
                intent = new Intent(TabMainActivity.this,
                        IncomeForecastActivity.class);
                this.startActivity(intent);
                this.overridePendingTransition(R.anim.push_left_in,
                        R.anim.push_left_out);
                break;
            case R.id.user_action_center: // 活动中心
                intent = new Intent(TabMainActivity.this,
                        ActionCenterActivity.class);
                intent.putExtra("title", "活动中心");
                this.startActivity(intent);
                this.overridePendingTransition(R.anim.push_left_in,
                        R.anim.push_left_out);
                break;
            case R.id.setting_container: // 系统设置
                intent = new Intent(TabMainActivity.this,
                        SettingActivity.class);
                this.startActivity(intent);
                this.overridePendingTransition(R.anim.push_left_in,
                        R.anim.push_left_out);
                break;
            default:
                break;
        }
    }

    /**
     * Opens MyPreActivity with no custom transition, unlike the screens opened from btn_shake.
     */
    public void go_my_ark(View v) {
        Intent intent = new Intent(getApplicationContext(), MyPreActivity.class);
        this.startActivity(intent);
    }

    public void user_logout(View v) { //退出当前账户
        // The window content is replaced after show(), since AlertDialog installs its own layout
        // when first shown and would otherwise cover the custom one.
        final AlertDialog myDialog = new AlertDialog.Builder(this).create();
        myDialog.show();
        myDialog.getWindow().setContentView(R.layout.dialog_double_btn_view);
        TextView msg_tv = (TextView) myDialog.getWindow().findViewById(R.id.dialog_msg_tv);
        msg_tv.setText("确认退出当前账号？");
        myDialog.getWindow().findViewById(R.id.dialog_left_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myDialog.dismiss();
            }
        });
        // Only the right button confirms: it dismisses the dialog and then calls logout(); the
        // left button just dismisses.
        myDialog.getWindow().findViewById(R.id.dialog_right_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myDialog.dismiss();
                logout();
            }
        });

    }

    private ImageView mImgTv;
    private FrameLayout mFrameTv;

    /**
     * Compares the server's version code with the installed one; for example, installed 12 and
     * server 13 shows the update dialog, while 13 or higher shows nothing. A null response or a
     * result code other than "0" is ignored.
     */
    public void getVersionInfoBack(Response response) {
        if (response != null) {
            if (response.getResultCode().equals("0")) { //成功
                // app_version must be a decimal integer string, or parseInt throws.
                int version = Integer.parseInt(response.getString("app_version")); // 版本号
                int current = ToolUtil.getVersionCode(this);
                if (current < version) { // 目前版本小于服务端版本
                    String versionInfo = response.getString("release_notes");
                    String downUrl = response.getString("app_download_url");
                    showMyDialog("有新版本！", versionInfo, "下载", "以后再说", downUrl);
                }
            }
        }
    }

    /**
     * Sends the terminal type and names getVersionInfoBack as the method that receives the
     * response.
     */
    private void getVersion() {
        Map<String, String> paramsMap = new HashMap<String, String>();

        paramsMap.put("terminal_type", "App4Courier.android");

        CommonTask commonTask = new CommonTask(this, this,
                "getVersionInfoBack", "appBaseFacaeService.getVersionInfo",
                paramsMap, false);
        commonTask.execute();
    }

    /**
     * The response is not inspected: the session user is cleared, login opens and this activity
     * finishes whatever the server returned.
     */
    public void logoutBack(Response response) {

        Session.getSession().setCurrUserVO(null);
        Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
        this.startActivity(intent);
        this.finish();
    }

    // 撤销登陆
    private void logout() {
        // The logout call sends no parameters and names logoutBack as its callback.
        Map<String, String> paramsMap = new HashMap<String, String>();

        CommonTask commonTask = new CommonTask(this, this, "logoutBack",
                "appCusFacadeService.logout", paramsMap);
        commonTask.execute();
    }

    /**
     * Clears the session user, then reveals the overlay and plays the tv_off animation;
     * tvOffAnimListener finishes the activity when the animation ends.
     */
    public void logoutBack2(Response response) {

        Session.getSession().setCurrUserVO(null);
        mFrameTv.setVisibility(View.VISIBLE);
        mImgTv.setVisibility(View.VISIBLE);
        Animation anim = AnimationUtils.loadAnimation(this, R.anim.tv_off);
        anim.setAnimationListener(new tvOffAnimListener());
        mImgTv.startAnimation(anim);
    }

    // 退出当前界面
    private void logout2() {
        // Only finishes the activity; the session and service cleanup happens in onDestroy.
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // A failure while closing the database is caught and printed so the rest of the teardown
        // still runs.
        try {
            DBHelper db = DBHelper.getInstance(this);
            db.closeDb();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The default "O" applies when the preference is absent, so the push service is stopped
        // unless the preference holds some other value.
        String msg_push_open = GlobalInfo.getStringSharedPre("msg_push_open", "O");
        if (msg_push_open != null && msg_push_open.equals("O")) {
            PushService.actionStop(getApplicationContext()); //如果消息接收功能是开的，则关闭该服务
        }

        Session.getSession().setCurrUserVO(null);
        Session.isRunning = false;

        // Finishes every tracked activity except LoginActivity, so a login screen opened by
        // logoutBack survives this activity's destruction.
        if (BaseActivity.list != null && BaseActivity.list.size() > 0) {
            for (Activity a : BaseActivity.list) {
                if (!(a instanceof LoginActivity)) {
                    a.finish();
                }
            }
        }
    }

    /**
     * Ends the activity only after the logout animation completes; the repeat and start callbacks
     * do nothing.
     */
    class tvOffAnimListener implements Animation.AnimationListener {
        @Override
        public void onAnimationEnd(Animation animation) {
            finish();
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationStart(Animation animation) {
        }
    }


    /**
     * Handler for the confirm button of the update dialog: it dismisses the dialog, then hands the
     * download URL to UpdateManager, which shows its own download dialog.
     */
    protected void dealWith1(final AlertDialog dialogBuilder, final String downUrl) {
        dialogBuilder.dismiss();
        // 显示下载更新对话框
        UpdateManager updateManager = new UpdateManager(this, downUrl);
        updateManager.showDownloadDialog();
    }

    protected void dealWith2(final AlertDialog dialogBuilder) {
        dialogBuilder.dismiss();
    }


    /**
     * buttonText1 labels the right button, which leads to the download via dealWith1; buttonText2
     * labels the left button, which only dismisses via dealWith2.
     */
    public void showMyDialog(String title, String msg, String buttonText1,
                             final String buttonText2, final String downUrl) {

        final AlertDialog myDialog = new AlertDialog.Builder(this).create();
        myDialog.show();
        myDialog.getWindow().setContentView(R.layout.dialog_double_btn_view);
        TextView title_tv = (TextView) myDialog.getWindow().findViewById(R.id.dialog_title_tv);
        title_tv.setText(title);
        TextView msg_tv = (TextView) myDialog.getWindow().findViewById(R.id.dialog_msg_tv);
        msg_tv.setText(msg);
        Button button2 = (Button) myDialog.getWindow().findViewById(R.id.dialog_left_btn);
        button2.setText(buttonText2);
        button2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dealWith2(myDialog);
            }
        });
        Button button1 = (Button) myDialog.getWindow().findViewById(R.id.dialog_right_btn);
        button1.setText(buttonText1);
        button1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dealWith1(myDialog, downUrl);
            }
        });

    }

    /**
     * Runs off the UI thread; onPostExecute adds nothing to the default behaviour.
     */
    private class UpdateAsyncTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // The default "0" means that with no stored time the difference is the whole
                // current epoch time, so the first run always clears the table.
                String last_update_time = GlobalInfo.getStringSharedPre("last_update_time", "0");
                long time = Long.parseLong(last_update_time);
                Date date = new Date();
                // 604800000 ms is 7 × 24 × 3600 × 1000, one week; for example, a stored time 8
                // days old deletes all TelUserDB rows and stores the current time.
                if (date.getTime() - time >= 604800000) { //7天前
                    new TelUserDB(TabMainActivity.this).deleteAll();
                    GlobalInfo.setStringSharedPre("last_update_time", ToolUtil.getLongTimeStr());
                }

                // 启动服务
                UpdateDataService.actionStart(TabMainActivity.this);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
            return null;
        }
    }

}
