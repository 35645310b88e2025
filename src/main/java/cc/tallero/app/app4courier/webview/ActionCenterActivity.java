package cc.tallero.app.app4courier.webview;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import cc.tallero.app.app4courier.R;
import cc.tallero.app.app4courier.base.BaseActivity;
import cc.tallero.app.app4courier.util.GlobalInfo;

/**
 * 活动中心：the title comes from the extra "title", the page from the string resource
 * action_center_url.
 */
public class ActionCenterActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.action_center);
		((TextView) findViewById(R.id.title_tv)).setText(getIntent().getStringExtra("title"));
		WebView webView = (WebView) findViewById(R.id.page_webView);
		// Links open inside this screen rather than in a browser.
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(GlobalInfo.getString("action_center_url"));
	}
}
