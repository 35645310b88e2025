/*
 * Shows the app name and version, asks the server for the latest version code for this terminal
 * type, and marks a new-version icon when the server's code is higher. getData in onCreate starts
 * the request, and callback fills haveNew, versionInfo and downUrl. checkVersion and dealWith1
 * read those fields later, so until the reply arrives they report the app as up to date. Two other
 * buttons open the store page for this package and the welcome pages.
 */
package cc.tallero.app.app4courier.view;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cc.tallero.app.app4courier.R;
import cc.tallero.app.app4courier.asynctask.CommonTask;
import cc.tallero.app.app4courier.base.BaseActivity;
import cc.tallero.app.app4courier.util.GlobalInfo;
import cc.tallero.app.app4courier.util.ToolUtil;
import cc.tallero.app.app4courier.util.UpdateManager;
import cc.tallero.app.app4courier.welcome.Viewpager;
import cc.tallero.app.client.Response;

import java.util.HashMap;
import java.util.Map;

public class AboutAvtivity extends BaseActivity {
    private boolean haveNew = false;
    private TextView versionTv;
    /**
     * The release notes and download link are set only when callback finds a newer version;
     * otherwise they stay null.
     */
    private String versionInfo = null;
    private String downUrl = null;
    private ImageView imageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        initComponet();
        getData();

    }

    /**
     * 组件初始化
     */
    private void initComponet() {
        imageView = (ImageView) findViewById(R.id.about_have_new_img);
        versionTv = (TextView) findViewById(R.id.version);
        String appName = GlobalInfo.getString("app_name");
        versionTv.setText(appName + ToolUtil.getVersionName(this));
    }

    public void goScore(View v) {
        // The market scheme asks whichever store app handles it to show the details page of this
        // package.
        Uri uri = Uri.parse("market://details?id=" + getPackageName());
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);

    }

    public void goWelcome(View v) {
        Intent intent = new Intent(this, Viewpager.class);
        intent.putExtra("isFromSys", true);
        startActivity(intent);
    }

    public void callback(Response res) {
        if (res != null && res.getResultCode().equals("0")) {
            // Example: a server app_version of "12" against an installed version code of 10 makes
            // currVersion < version, so the icon shows and the notes and URL are stored; an equal
            // or lower server code hides the icon.
            int version = Integer.parseInt(res.getString("app_version"));
            int currVersion = ToolUtil.getVersionCode(this);
            showLongToast("当前版本" + currVersion);
            if (currVersion < version) {
                haveNew = true;
                imageView.setVisibility(View.VISIBLE);
                versionInfo = res.getString("release_notes");
                downUrl = res.getString("app_download_url");
            } else {
                haveNew = false;
                imageView.setVisibility(View.GONE);
            }
        }
    }

    private void getData() {
        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("terminal_type", "App4Courier.android");
        // The task is given this activity and the method name callback, which receives the reply
        // Response.
        new CommonTask(this, this, "callback", "appBaseFacaeService.getVersionInfo", paramsMap).execute();
    }

    public void checkVersion(View v) {
        if (haveNew) {
            showMyDialog("有新版本！", versionInfo, "下载", "以后再说");
        } else {
            showMyDialog("系统提示", "当前已是最新版本", "确定", null);
        }
    }

    @Override
    protected void dealWith1(AlertDialog dialogBuilder) {
        super.dealWith1(dialogBuilder);
        // The download dialog starts only when the last reply reported a newer version; otherwise
        // only the base handling runs.
        if (haveNew) {
            UpdateManager updateManager = new UpdateManager(this, downUrl);
            updateManager.showDownloadDialog();
        }
    }
}
