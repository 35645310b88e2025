/*
 * Stand-in for the custom dialog library (com.lidynast.customdialog), written from the app's calls: a
 * real Dialog whose body is the given layout (or, without one, a title dialog_title_tv and an edit field
 * dialog_msg_et built in code), under an optional title and above two buttons. A button shows once it
 * has a text; without a listener of its own it dismisses the dialog.
 */
package com.lidynast.customdialog.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

public class CustomDialogBuilder extends Dialog {

	private final TextView titleView;
	private final Button button1;
	private final Button button2;

	public CustomDialogBuilder(Context context, int theme, int layout) {
		super(context, theme);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Context ctx = getContext();
		int pad = (int) (12 * ctx.getResources().getDisplayMetrics().density);
		LinearLayout root = new LinearLayout(ctx);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setPadding(pad, pad, pad, pad);

		titleView = new TextView(ctx);
		titleView.setTextSize(18);
		titleView.setTypeface(Typeface.DEFAULT_BOLD);
		titleView.setGravity(Gravity.CENTER);
		titleView.setVisibility(View.GONE);
		root.addView(titleView);

		root.addView(layout != 0 ? LayoutInflater.from(ctx).inflate(layout, root, false) : defaultBody(ctx));

		LinearLayout bar = new LinearLayout(ctx);
		bar.setOrientation(LinearLayout.HORIZONTAL);
		button1 = addButton(bar);
		button2 = addButton(bar);
		root.addView(bar);
		setContentView(root);
	}

	public static CustomDialogBuilder getInstance(Context context) {
		return new CustomDialogBuilder(context, 0, 0);
	}

	public static CustomDialogBuilder getInstance(Context context, int layout) {
		return new CustomDialogBuilder(context, 0, layout);
	}

	private Button addButton(LinearLayout bar) {
		Button b = new Button(getContext());
		b.setVisibility(View.GONE);
		b.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		bar.addView(b, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		return b;
	}

	/** The body of getInstance(Context): a title and one edit field, under the app's ids. */
	private static View defaultBody(Context ctx) {
		LinearLayout body = new LinearLayout(ctx);
		body.setOrientation(LinearLayout.VERTICAL);
		TextView title = new TextView(ctx);
		title.setId(ctx.getResources().getIdentifier("dialog_title_tv", "id", ctx.getPackageName()));
		title.setGravity(Gravity.CENTER);
		title.setTextSize(18);
		body.addView(title);
		EditText edit = new EditText(ctx);
		edit.setId(ctx.getResources().getIdentifier("dialog_msg_et", "id", ctx.getPackageName()));
		edit.setSingleLine(true);
		body.addView(edit);
		return body;
	}

	public CustomDialogBuilder withTitleText(CharSequence title) {
		titleView.setText(title);
		titleView.setVisibility(title == null ? View.GONE : View.VISIBLE);
		return this;
	}

	public CustomDialogBuilder withButton1Text(CharSequence text) {
		return withText(button1, text);
	}

	public CustomDialogBuilder withButton2Text(CharSequence text) {
		return withText(button2, text);
	}

	private CustomDialogBuilder withText(Button b, CharSequence text) {
		b.setText(text);
		b.setVisibility(text == null ? View.GONE : View.VISIBLE);
		return this;
	}

	public CustomDialogBuilder setButton1Click(View.OnClickListener l) {
		button1.setOnClickListener(l);
		return this;
	}

	public CustomDialogBuilder setButton2Click(View.OnClickListener l) {
		button2.setOnClickListener(l);
		return this;
	}
}
