/*
 * Steps through a ViewFlipper of guide pages, one page per button press. When the last page is
 * reached the button's label changes to 开始使用, and a press on that page ends the guide.
 */
package cc.tallero.app.app4courier.welcome;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ViewFlipper;

import cc.tallero.app.app4courier.R;
import cc.tallero.app.app4courier.view.LoginActivity;

/**
 * 首次启动的引导页：按钮翻到下一页，最后一页进入登录界面。
 * Opened with the extra isFromSys (from the about screen), the last page just returns there.
 */
public class Viewpager extends Activity implements View.OnClickListener {

	private ViewFlipper flipper;
	private Button nextBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The no-title feature must be requested before setContentView, or the framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.welcome_viewpager);
		flipper = (ViewFlipper) findViewById(R.id.guide_flipper);
		nextBtn = (Button) findViewById(R.id.guide_next_btn);
		nextBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Until the last child is showing, a press advances one page and returns. For example,
		// with 3 pages, presses on child 0 and child 1 move forward, and the press that lands on
		// child 2 also relabels the button.
		if (flipper.getDisplayedChild() < flipper.getChildCount() - 1) {
			flipper.showNext();
			if (flipper.getDisplayedChild() == flipper.getChildCount() - 1) {
				nextBtn.setText("开始使用");
			}
			return;
		}
		// Only a press on the last page reaches this point; the sign-in screen opens unless the
		// extra is set, and finish closes the guide in both cases.
		if (!getIntent().getBooleanExtra("isFromSys", false)) {
			startActivity(new Intent(this, LoginActivity.class));
		}
		finish();
	}
}
