/*
 * Base fragment that takes over view creation and common dialogs for its subclasses. The final
 * onCreateView stores the inflater and container, calls the onCreateView(Bundle) hook, and returns
 * whatever the hook passed to setContentView. Each dialog helper wires its two buttons to
 * dealWith1 and dealWith2, whose defaults only dismiss, so subclasses override those to act on a
 * choice. onDestroyView drops the view references and onDetach clears the child fragment manager
 * by reflection.
 */
package cc.tallero.app.app4courier;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.lidynast.customdialog.dialog.CustomDialogBuilder;
import com.lidynast.customdialog.dialog.MyCustomDialogBuilder;

import java.lang.reflect.Field;

public class BaseFragment extends Fragment {

    /**
     * Application context captured in onCreate; it stays valid after the activity goes away,
     * unlike getActivity().
     */
    private Context context;
    /**
     * inflater and container are only set between onCreateView and onDestroyView;
     * setContentView(int) needs inflater and fails with a null pointer outside that window.
     */
    private LayoutInflater inflater;
    private ViewGroup container;
    private View contentView;

    protected AlertDialog mAlertDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity().getApplicationContext();
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        this.container = container;
        onCreateView(savedInstanceState);
        // The base Fragment.onCreateView returns null, so a subclass that never calls
        // setContentView ends up with no UI.
        return (contentView == null ? super.onCreateView(inflater, container, savedInstanceState) : contentView);
    }

    /**
     * Hook for subclasses: inflate the layout here through setContentView.
     */
    protected void onCreateView(Bundle savedInstanceState) {

    }

    /**
     * 自定义MyCustomDialogBuilder
     */
    public MyCustomDialogBuilder showMyCustomDialog(String title, String btn1, String btn2, int layoutStyle) {
        // Button 1 goes to dealWith1 and button 2 to dealWith2; the dialog is shown at once and
        // the builder returned so the caller can read or close it.
        final MyCustomDialogBuilder alertDialogBuilder = MyCustomDialogBuilder.getInstance(getActivity(), layoutStyle);
        alertDialogBuilder.withTitleText(title)
                .withButton1Text(btn1).withButton2Text(btn2)
                .setButton1Click(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        dealWith1(alertDialogBuilder);
                    }
                }).setButton2Click(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dealWith2(alertDialogBuilder);
            }
        });
        alertDialogBuilder.show();
        return alertDialogBuilder;
    }

    /**
     * 自定义Dialog
     */
    public CustomDialogBuilder showCustomDialog(String title, String btn1, String btn2) {
        final CustomDialogBuilder alertDialogBuilder = CustomDialogBuilder.getInstance(getActivity());
        alertDialogBuilder.withButton1Text(btn1).withButton2Text(btn2)
                .setButton1Click(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        dealWith1(alertDialogBuilder);
                    }
                }).setButton2Click(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dealWith2(alertDialogBuilder);
            }
        });

        alertDialogBuilder.show();
        return alertDialogBuilder;
    }

    /**
     * 自定义Dialog
     */
    public CustomDialogBuilder showCustomDialog(String title, String msg, String btn1, String btn2,int layoutStyle) {
        // Unlike the other overloads, this one does not call show(), so the caller must show the
        // returned builder; title and msg are applied only when non-null, and msg sets the hint of
        // the input field rather than its text.
        final CustomDialogBuilder alertDialogBuilder = CustomDialogBuilder.getInstance(getActivity(), layoutStyle);
        alertDialogBuilder.withButton1Text(btn1).withButton2Text(btn2)
                .setButton1Click(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        dealWith1(alertDialogBuilder);
                    }
                }).setButton2Click(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dealWith2(alertDialogBuilder);
            }
        });

        if (title != null) {
            ((TextView) alertDialogBuilder.findViewById(R.id.dialog_title_tv)).setText(title);
        }
        if (msg != null) {
            ((TextView) alertDialogBuilder.findViewById(R.id.dialog_msg_et)).setHint(msg);
        }
        return alertDialogBuilder;
    }

    /**
     * 自定义Dialog
     */
    public CustomDialogBuilder showCustomDialog(String title, String msg, String btn1, String btn2) {
        final CustomDialogBuilder alertDialogBuilder = CustomDialogBuilder.getInstance(getActivity());
        alertDialogBuilder.withButton1Text(btn1).withButton2Text(btn2)
                .setButton1Click(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        dealWith1(alertDialogBuilder);
                    }
                }).setButton2Click(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dealWith2(alertDialogBuilder);
            }
        });

        if (title != null) {
            ((TextView) alertDialogBuilder.findViewById(R.id.dialog_title_tv)).setText(title);
        }
        if (msg != null) {
            ((TextView) alertDialogBuilder.findViewById(R.id.dialog_msg_et)).setHint(msg);
        }
        alertDialogBuilder.show();
        return alertDialogBuilder;
    }

    /**
     * 自定义Dialog
     */
    public AlertDialog showMyDialog(String title, String msg, String btn1, String btn2) {
        final AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
        // show() comes first because the custom layout is then set on the dialog's window,
        // replacing the content the dialog installs when shown.
        alertDialog.show();
        // A non-null btn2 picks the two-button layout, with btn2 on the left wired to dealWith2
        // and btn1 on the right wired to dealWith1; otherwise the single-button layout is used and
        // btn1 is not applied.
        if (btn2 != null) {
            alertDialog.getWindow().setContentView(R.layout.dialog_double_btn_view);


            ((TextView) alertDialog.getWindow().findViewById(R.id.dialog_title_tv)).setText(title);
            ((TextView) alertDialog.getWindow().findViewById(R.id.dialog_msg_tv)).setText(msg);
            ((Button) alertDialog.getWindow().findViewById(R.id.dialog_left_btn)).setText(btn2);
            ((Button) alertDialog.getWindow().findViewById(R.id.dialog_left_btn)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dealWith2(alertDialog);
                }
            });
            ((Button) alertDialog.getWindow().findViewById(R.id.dialog_right_btn)).setText(btn1);
            ((Button) alertDialog.getWindow().findViewById(R.id.dialog_right_btn)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dealWith1(alertDialog);
                }
            });
        } else {
            alertDialog.getWindow().setContentView(R.layout.dialog_alert);

            ((TextView) alertDialog.getWindow().findViewById(R.id.dialog_title_tv)).setText(title);
            ((TextView) alertDialog.getWindow().findViewById(R.id.dialog_msg_tv)).setText(msg);
            alertDialog.getWindow().findViewById(R.id.dialog_right_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dealWith1(alertDialog);
                }
            });
        }

        return alertDialog;
    }

    public void payResult(boolean result){
    }


    /**
     * Default handlers for each dialog kind just dismiss; override the matching overload to react
     * to a button, and call dismiss yourself if the dialog should close.
     */
    protected void dealWith1(MyCustomDialogBuilder builder) {
        builder.dismiss();
    }

    protected void dealWith2(MyCustomDialogBuilder builder) {
        builder.dismiss();
    }

    protected void dealWith1(CustomDialogBuilder builder) {
        builder.dismiss();
    }

    protected void dealWith2(CustomDialogBuilder builder) {
        builder.dismiss();
    }

    protected void dealWith1(AlertDialog builder) {
        builder.dismiss();
    }

    protected void dealWith2(AlertDialog builder) {
        builder.dismiss();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releasing the view references lets the old view hierarchy be collected while the
        // fragment instance lives on, e.g. in a back stack.
        contentView = null;
        container = null;
        inflater = null;
    }

    public Context getApplicationContext() {
        return context;
    }

    public void setContentView(int layoutResId) {
        // attachToRoot is false so the container only supplies layout parameters and the fragment
        // manager adds the view; the layout's root must be a ViewGroup or the cast throws.
        setContentView((ViewGroup) inflater.inflate(layoutResId, container, false));
    }

    public void setContentView(View contentView) {
        this.contentView = contentView;
    }

    public View getContentView() {
        return contentView;
    }

    public View findViewById(int id) {
        // Returns null before setContentView has run or after onDestroyView.
        return (contentView != null ?
                contentView.findViewById(id) : null);
    }

    /**
     * 分离时清空子FragmentManager，避免再次附加时沿用已销毁的Activity
     */
    @Override
    public void onDetach() {
        super.onDetach();
        try {
            // The field is private in the support Fragment, so it is reached by name through
            // reflection and set to null on this instance.
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);
        } catch (NoSuchFieldException e) {
            // support-v4 r7 keeps no child FragmentManager: nothing to clear
        } catch (IllegalAccessException e) {
            // onDetach cannot throw checked exceptions, so an access failure is rethrown
            // unchecked.
            throw new RuntimeException(e);
        }
    }

    protected ProgressDialog showProgressDialog(
            String pTitle,
            String pMessage,
            DialogInterface.OnCancelListener pCancelClickListener) {
        // The dialog is indeterminate and cancelable; it is kept in mAlertDialog so a subclass can
        // dismiss it later, and a second call replaces that reference.
        mAlertDialog = ProgressDialog.show(getActivity(), null, pMessage, true, true);
        mAlertDialog.setOnCancelListener(pCancelClickListener);
        return (ProgressDialog) mAlertDialog;
    }

    protected void showShortToast(int pResId) {
        // getString needs the fragment to be attached to an activity.
        showShortToast(getString(pResId));
    }

    public void showShortToast(String pMsg) {
        Toast.makeText(getActivity(), pMsg, Toast.LENGTH_SHORT).show();
    }

    protected void showShortToast(Context context, String pMsg) {
        Toast.makeText(context, pMsg, Toast.LENGTH_SHORT).show();
    }


}
