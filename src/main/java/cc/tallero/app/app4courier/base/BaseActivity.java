/*
 * Base Activity for the app's screens: each instance registers itself in a static list while
 * alive, drops the title bar, and plays the push-right transition when it finishes. It offers two
 * dialog styles whose buttons route to overridable dealWith hooks, which by default only dismiss,
 * plus helpers for toasts and a progress dialog.
 */
package cc.tallero.app.app4courier.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import cc.tallero.app.app4courier.R;

import com.lidynast.customdialog.dialog.MyCustomDialogBuilder;

import java.util.ArrayList;
import java.util.List;

/**
 * 每个Activity的基类
 * 
 */
public class BaseActivity extends Activity {
	protected AlertDialog mAlertDialog;
	private static final String TAG = BaseActivity.class.getSimpleName();
	/**
	 * Live instances, added in onCreate and removed in onDestroy; because the list is static, each
	 * screen stays referenced until its onDestroy runs.
	 */
	public static List<Activity> list = new ArrayList<Activity>();

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (list != null) {
			list.remove(this);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		list.add(this);
		// requestWindowFeature must run before any content is set, so subclasses have to call
		// super.onCreate before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	@Override
	public void finish() {
		super.finish();
		// Called after super.finish so these animations replace the default exit transition.
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

	// 退出当前界面
	public void activity_back(View view) {
		// Public and taking a View so a layout can bind it through android:onClick.
		finish();
	}

	/**
	 * 自定义dialog
	 * 
	 * @param title
	 *            标题
	 * @param buttonText1
	 *            确定按钮显示名
	 * @param buttonText2
	 *            取消按钮显示名
	 * @param layout
	 *            内容布局
	 * @return
	 */
	public MyCustomDialogBuilder showMyCustomDialog(String title,
			String buttonText1, String buttonText2, int layout) {

		// Both buttons are wired before show(), and the builder is returned so the caller keeps a
		// handle on the open dialog.
		final MyCustomDialogBuilder customDialogBuilder = MyCustomDialogBuilder
				.getInstance(this, layout);

		customDialogBuilder.withTitleText(title).withButton1Text(buttonText1)
				.withButton2Text(buttonText2)
				.setButton1Click(new View.OnClickListener() {
					public void onClick(View v) {
						dealWith1(customDialogBuilder);
					};
				}).setButton2Click(new View.OnClickListener() {
					public void onClick(View v) {
						dealWith2(customDialogBuilder);
					};
				});

		customDialogBuilder.show();

		return customDialogBuilder;
	}

	/**
	 * Default confirm handler; a subclass overriding it must dismiss the dialog itself if it
	 * should close.
	 */
	protected void dealWith1(MyCustomDialogBuilder dialogBuilder) {
		dialogBuilder.dismiss();
	};

	protected void dealWith2(MyCustomDialogBuilder dialogBuilder) {
		dialogBuilder.dismiss();
	}

	/**
	 * 自定义原生dialog
	 * 
	 * @param title
	 *            标题
	 * @param msg
	 *            信息
	 * @param buttonText1
	 *            确定
	 * @param buttonText2
	 *            取消
	 * @param otherBtn
	 *            无作用
	 */
	public void showMyDialog(String title, String msg, String buttonText1,
			String buttonText2, boolean otherBtn) {

		// A null buttonText2 selects the single-button alert layout; otherwise the two-button
		// layout is used, with buttonText2 on the left and buttonText1 on the right.
		if (buttonText2 != null) {
			final AlertDialog myDialog = new AlertDialog.Builder(this).create();
			// Shown before setContentView so the dialog window exists and the custom layout
			// replaces the default alert content.
			myDialog.show();
			myDialog.getWindow().setContentView(R.layout.dialog_double_btn_view);

			((TextView) myDialog.getWindow().findViewById(R.id.dialog_title_tv))
					.setText(title);
			((TextView) myDialog.getWindow().findViewById(R.id.dialog_msg_tv))
					.setText(msg);

			((Button) myDialog.getWindow().findViewById(R.id.dialog_left_btn))
					.setText(buttonText2);
			((Button) myDialog.getWindow().findViewById(R.id.dialog_left_btn))
					.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							// This overload routes to dealWith4 (left) and dealWith3 (right), so a
							// subclass can tell its clicks apart from the four-argument overload,
							// which uses dealWith2 and dealWith1.
							dealWith4(myDialog);
						};
					});

			((Button) myDialog.getWindow().findViewById(R.id.dialog_right_btn))
					.setText(buttonText1);
			((Button) myDialog.getWindow().findViewById(R.id.dialog_right_btn))
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							dealWith3(myDialog);
						}
					});
		} else {
			final AlertDialog myDialog = new AlertDialog.Builder(this).create();
			myDialog.show();
			myDialog.getWindow().setContentView(R.layout.dialog_alert);

			((TextView) myDialog.getWindow().findViewById(R.id.dialog_title_tv))
					.setText(title);
			((TextView) myDialog.getWindow().findViewById(R.id.dialog_msg_tv))
					.setText(msg);

			((Button) myDialog.getWindow().findViewById(R.id.dialog_right_btn))
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							dealWith3(myDialog);
						}
					});
		}

	}

	/**
	 * 自定义原生dialog
	 * 
	 * @param title
	 *            标题
	 * @param msg
	 *            信息
	 * @param buttonText1
	 *            确定
	 * @param buttonText2
	 *            取消
	 */
	public void showMyDialog(String title, String msg, String buttonText1,
			String buttonText2) {

		if (buttonText2 != null) {
			final AlertDialog myDialog = new AlertDialog.Builder(this).create();
			myDialog.show();
			myDialog.getWindow().setContentView(R.layout.dialog_double_btn_view);

			((TextView) myDialog.getWindow().findViewById(R.id.dialog_title_tv))
					.setText(title);
			((TextView) myDialog.getWindow().findViewById(R.id.dialog_msg_tv))
					.setText(msg);

			((Button) myDialog.getWindow().findViewById(R.id.dialog_left_btn))
					.setText(buttonText2);
			((Button) myDialog.getWindow().findViewById(R.id.dialog_left_btn))
					.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							// Left button cancels through dealWith2, right button confirms through
							// dealWith1.
							dealWith2(myDialog);
						};
					});

			((Button) myDialog.getWindow().findViewById(R.id.dialog_right_btn))
					.setText(buttonText1);
			((Button) myDialog.getWindow().findViewById(R.id.dialog_right_btn))
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							dealWith1(myDialog);
						}
					});
		} else {
			final AlertDialog myDialog = new AlertDialog.Builder(this).create();
			myDialog.show();
			myDialog.getWindow().setContentView(R.layout.dialog_alert);

			((TextView) myDialog.getWindow().findViewById(R.id.dialog_title_tv))
					.setText(title);
			((TextView) myDialog.getWindow().findViewById(R.id.dialog_msg_tv))
					.setText(msg);

			((Button) myDialog.getWindow().findViewById(R.id.dialog_right_btn))
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							dealWith1(myDialog);
						}
					});
		}

	}

	/**
	 * AlertDialog overloads of the hooks; they differ from the MyCustomDialogBuilder ones by
	 * parameter type, and all of them only dismiss by default.
	 */
	protected void dealWith1(AlertDialog dialog) {
		dialog.dismiss();
	}

	protected void dealWith3(AlertDialog dialog) {
		dialog.dismiss();
	}

	protected void dealWith4(AlertDialog dialog) {
		dialog.dismiss();
	}

	protected void dealWith2(AlertDialog dialog) {
		dialog.dismiss();
	}

	protected void showShortToast(int pResId) {
		showShortToast(getString(pResId));
	}

	public void showLongToast(String pMsg) {
		Toast.makeText(this, pMsg, Toast.LENGTH_LONG).show();
	}

	protected void showShortToast(String pMsg) {
		Toast.makeText(this, pMsg, Toast.LENGTH_SHORT).show();
	}

	protected ProgressDialog showProgressDialog(String pTitle, String pMessage,
			DialogInterface.OnCancelListener pCancelClickListener) {
		// Indeterminate and cancelable, so back cancels it and fires pCancelClickListener; it is
		// kept in mAlertDialog so subclasses can dismiss it later.
		mAlertDialog = ProgressDialog.show(this, null, pMessage, true, true);
		mAlertDialog.setOnCancelListener(pCancelClickListener);

		// The cast holds because ProgressDialog.show created the dialog.
		return (ProgressDialog) mAlertDialog;
	}

	/**
	 * 支付结果回调，子类按需重写
	 * 
	 * @param success
	 */
	public void payResult(boolean success) {

	}
}
