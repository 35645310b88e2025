/*
 * Stand-in for zxing's viewfinder (com.google.zxing.view.ViewfinderView), the inline scanner's view in
 * LongDeliveryActivity. The camera is a device, so here the user types the code (an edit field and an
 * OK button built in code); OK hands it to the camera stand-in, which gives it to the activity's decode
 * handler while scanning runs. Usable in layout XML as <com.google.zxing.view.ViewfinderView>.
 */
package com.google.zxing.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.google.zxing.camera.CameraManager;

public final class ViewfinderView extends LinearLayout {

	private final EditText code;

	public ViewfinderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		code = new EditText(context);
		code.setSingleLine(true);
		code.setHint("输入条码");
		addView(code, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		Button ok = new Button(context);
		ok.setText("确定");
		ok.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String text = code.getText().toString().trim();
				if (text.length() > 0 && CameraManager.get() != null && CameraManager.get().decode(text)) {
					code.setText("");
				}
			}
		});
		addView(ok, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	}

	/** A fresh viewfinder: the field is cleared. */
	public void drawViewfinder() {
		code.setText("");
		invalidate();
	}
}
