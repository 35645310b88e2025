/*
 * Shows the current session user's name, telephone, coupon value, points and head portrait, the
 * portrait decoded from a base64 string. initComponet fills every view once after the layout is
 * set, and onResume refreshes the coupon and points each time the page returns. The portrait is
 * reloaded in onResume only when the static headerChange flag is true, and the flag is then
 * cleared. All reads assume the session holds a current user.
 */
package cc.tallero.app.app4courier.tabmain;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import cc.tallero.app.app4courier.BaseFragment;
import cc.tallero.app.app4courier.R;
import cc.tallero.app.app4courier.Session;
import cc.tallero.app.app4courier.util.ToolUtil;

public class UserFragment extends BaseFragment {

    private TextView usernameTv;
    private TextView telephoneTv;
    private TextView userBalanceTv;
    private TextView pointTv;
    // 为true时在onResume中重新加载头像
    public static boolean headerChange = false;
    private ImageView headerImg;

    @Override
    public void onResume() {
        super.onResume();
        if(headerChange){
            // The portrait is decoded only when the string is non-empty; otherwise the image view
            // keeps whatever it already shows.
            if (Session.getSession().getCurrUserVO().getHeadPortrait()!=null && Session.getSession().getCurrUserVO().getHeadPortrait().length()>0) {
                Bitmap photo = ToolUtil.base64ToBitmap(Session.getSession().getCurrUserVO().getHeadPortrait());
                Drawable drawable = new BitmapDrawable(photo);
                headerImg.setImageDrawable(drawable);
            }

            // The flag is cleared even when there was no portrait to load, so the next resume
            // skips the reload.
            headerChange=false;
        }
        // Coupon and points are refreshed on every resume; name and telephone are set only once in
        // initComponet.
        userBalanceTv.setText(Session.getSession().getCurrUserVO().getCoupon());
        pointTv.setText(String.valueOf(Session.getSession().getCurrUserVO().getCurrentPoint()));
    }
    @Override
    protected void onCreateView(Bundle savedInstanceState) {
        super.onCreateView(savedInstanceState);
        setContentView(R.layout.fragment_user);

        // Must run after setContentView, because it looks up views in the fragment_user layout.
        initComponet();
    }

    private void initComponet() {
        usernameTv = (TextView) findViewById(R.id.user_username);
        usernameTv.setText(Session.getSession().getCurrUserVO().getUsername());

        telephoneTv = (TextView) findViewById(R.id.user_telephone);
        telephoneTv.setText(Session.getSession().getCurrUserVO().getTelephone());

        userBalanceTv = (TextView) findViewById(R.id.user_balance);
        userBalanceTv.setText(Session.getSession().getCurrUserVO().getCoupon());

        pointTv = (TextView) findViewById(R.id.user_point);
        pointTv.setText(String.valueOf(Session.getSession().getCurrUserVO().getCurrentPoint()));
        headerImg=(ImageView)findViewById(R.id.user_img);
        if (Session.getSession().getCurrUserVO().getHeadPortrait()!=null && Session.getSession().getCurrUserVO().getHeadPortrait().length()>0) {
            Bitmap photo = ToolUtil.base64ToBitmap(Session.getSession().getCurrUserVO().getHeadPortrait());
            Drawable drawable = new BitmapDrawable(photo);
            headerImg.setImageDrawable(drawable);
        }
    }
}
