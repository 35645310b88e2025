/*
 * Base FragmentActivity with the same finish animation, toasts, progress dialog and native dialogs
 * as BaseActivity, but without the activity list or title-bar removal. Its custom dialog is built
 * but not shown, and only buttons given non-null text are wired.
 */
package cc.tallero.app.app4courier.base;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import cc.tallero.app.app4courier.R;

import com.lidynast.customdialog.dialog.MyCustomDialogBuilder;

public class BaseFragmentActivity extends FragmentActivity {
	protected AlertDialog mAlertDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	
	@Override
	public void finish() {
		super.finish();
		// Called after super.finish so these animations replace the default exit transition.
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}


	//退出当前界面
	public void activity_back(View view){
		finish();
	}
	
	
	public MyCustomDialogBuilder showMyCustomDialog(String title,
			String buttonText1, String buttonText2,
			int layout) {
		
		
		// Unlike BaseActivity, this returns the builder without calling show(), so the caller must
		// show it.
		final MyCustomDialogBuilder customDialogBuilder = MyCustomDialogBuilder
				.getInstance(this, layout);
		
		customDialogBuilder.withTitleText(title);
		
		// A null label leaves that button's text and click handler untouched on the builder.
		if(buttonText1!=null){
			customDialogBuilder.withButton1Text(buttonText1)
			.setButton1Click(new View.OnClickListener() {
				public void onClick(View v) {
					dealWith1(customDialogBuilder);
				};
			});
		}
		
		if(buttonText2!=null){
			customDialogBuilder.withButton2Text(buttonText2)
			.setButton2Click(new View.OnClickListener() {
				public void onClick(View v) {
					dealWith2(customDialogBuilder);
				};
			});
		}

		return customDialogBuilder;
	}
	
	protected void dealWith1(MyCustomDialogBuilder dialogBuilder) {
		dialogBuilder.dismiss();
	};

	protected void dealWith2(MyCustomDialogBuilder dialogBuilder) {
		dialogBuilder.dismiss();
	}

	// 自定义原生dialog
	public void showMyDialog(String title, String msg, String buttonText1,
			String buttonText2 ) {

		// Same layouts as BaseActivity, but clicks route to dealWith2 (left) and dealWith1 (right)
		// only.
		if (buttonText2 != null) {
			final AlertDialog myDialog = new AlertDialog.Builder(this)
					.create();
			myDialog.show();
			myDialog.getWindow()
					.setContentView(R.layout.dialog_double_btn_view);

			((TextView) myDialog.getWindow()
					.findViewById(R.id.dialog_title_tv)).setText(title);
			((TextView) myDialog.getWindow().findViewById(R.id.dialog_msg_tv))
					.setText(msg);

			((Button) myDialog.getWindow().findViewById(R.id.dialog_left_btn))
					.setText(buttonText2);
			((Button) myDialog.getWindow().findViewById(R.id.dialog_left_btn))
					.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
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
			final AlertDialog myDialog = new AlertDialog.Builder(this)
					.create();
			myDialog.show();
			myDialog.getWindow().setContentView(R.layout.dialog_alert);

			((TextView) myDialog.getWindow()
					.findViewById(R.id.dialog_title_tv)).setText(title);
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
	
	protected void dealWith1(AlertDialog dialog) {
		dialog.dismiss();
	}

	protected void dealWith2(AlertDialog dialog) {
		dialog.dismiss();
	}

	protected void showShortToast(int pResId) {
		showShortToast(getString(pResId));
	}


	/**
	 * Protected here, while the same helper is public in BaseActivity.
	 */
	protected void showLongToast(String pMsg) {
		Toast.makeText(this, pMsg, Toast.LENGTH_LONG).show();
	}

	protected void showShortToast(String pMsg) {
		Toast.makeText(this, pMsg, Toast.LENGTH_SHORT).show();
	}

	protected ProgressDialog showProgressDialog(String pTitle, String pMessage,
			DialogInterface.OnCancelListener pCancelClickListener) {
	    
	    // Indeterminate and cancelable, so back cancels it and fires pCancelClickListener; it is
	    // kept in mAlertDialog so subclasses can dismiss it.
	    mAlertDialog = ProgressDialog.show(this,
	                    null,
	                    pMessage,
	                    true,
	                    true);
	    
	    mAlertDialog.setOnCancelListener(pCancelClickListener);
		
		return (ProgressDialog) mAlertDialog;
	}
	
	
	

}
