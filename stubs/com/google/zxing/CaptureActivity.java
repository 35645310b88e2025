/*
 * Stand-in for zxing's scanner screen (com.google.zxing.CaptureActivity). The camera is a device, so
 * this plain replacement lets the user type the code (views built in code: the "title" extra as the
 * prompt, an edit field and an OK button) and returns it as the callers expect: RESULT_OK with the
 * "result" extra. Back returns RESULT_CANCELED.
 */
package com.google.zxing;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

public class CaptureActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		int pad = (int) (16 * getResources().getDisplayMetrics().density);
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setPadding(pad, pad, pad, pad);
		TextView title = new TextView(this);
		String prompt = getIntent().getStringExtra("title");
		title.setText(prompt != null ? prompt : "请输入条码");
		root.addView(title);
		final EditText code = new EditText(this);
		code.setSingleLine(true);
		root.addView(code);
		Button ok = new Button(this);
		ok.setText("确定");
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String text = code.getText().toString().trim();
				if (text.length() > 0) {
					setResult(RESULT_OK, new Intent().putExtra("result", text));
					finish();
				}
			}
		});
		root.addView(ok);
		setContentView(root);
	}
}
