/*
 * Stand-in for the custom dialog library's titled builder (com.lidynast.customdialog), written from the
 * app's calls: the same real Dialog as CustomDialogBuilder, with its body from the given layout under the
 * title set by withTitleText.
 */
package com.lidynast.customdialog.dialog;

import android.content.Context;

public class MyCustomDialogBuilder extends CustomDialogBuilder {

	public MyCustomDialogBuilder(Context context, int theme, int layout) {
		super(context, theme, layout);
	}

	public static MyCustomDialogBuilder getInstance(Context context, int layout) {
		return new MyCustomDialogBuilder(context, 0, layout);
	}
}
