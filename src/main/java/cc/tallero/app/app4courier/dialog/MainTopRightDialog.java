/*
 * Shows an activity of up to three menu rows and hands the tapped row back to whoever started it
 * for a result. onCreate wires every row to the one onClick, which answers and finishes at once,
 * so only one row can ever be reported.
 */
package cc.tallero.app.app4courier.dialog;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import cc.tallero.app.app4courier.R;

/**
 * 标题栏右上角菜单。The items are labelled by the extra titleAry when given (items beyond it are
 * hidden); a click returns RESULT_OK with the item's layout id as the extra clickViewId.
 */
public class MainTopRightDialog extends Activity implements View.OnClickListener {

	/**
	 * LAYOUT_IDS and TEXT_IDS run in parallel: index i holds the row and its label for the i-th
	 * title.
	 */
	private static final int[] LAYOUT_IDS = { R.id.top_right_dialog_menu1_layout,
			R.id.top_right_dialog_menu2_layout, R.id.top_right_dialog_menu3_layout };
	private static final int[] TEXT_IDS = { R.id.top_right_dialog_menu1_tv,
			R.id.top_right_dialog_menu2_tv, R.id.top_right_dialog_menu3_tv };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main_top_right_dialog);
		String[] titleAry = getIntent().getStringArrayExtra("titleAry");
		for (int i = 0; i < LAYOUT_IDS.length; i++) {
			View layout = findViewById(LAYOUT_IDS[i]);
			layout.setOnClickListener(this);
			// With no titleAry extra all three rows keep their layout labels and stay visible;
			// with two titles the third row is hidden.
			if (titleAry != null) {
				if (i < titleAry.length) {
					((TextView) findViewById(TEXT_IDS[i])).setText(titleAry[i]);
				} else {
					layout.setVisibility(View.GONE);
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		Intent data = new Intent();
		data.putExtra("clickViewId", v.getId());
		setResult(RESULT_OK, data);
		finish();
	}
}
