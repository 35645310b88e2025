/*
 * Shows the signed-in user's membership page, filled once from onCreate. The level and point count
 * come from the session's current user; the growth bar and growth text are set to fixed values.
 */
package cc.tallero.app.app4courier.view;

import android.os.Bundle;
import android.text.Html;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import cc.tallero.app.app4courier.R;
import cc.tallero.app.app4courier.Session;
import cc.tallero.app.app4courier.base.BaseActivity;
import cc.tallero.app.app4courier.util.GlobalInfo;

public class VipAccountActivity extends BaseActivity{
	
	
	private SeekBar seekBar;
	private TextView userGrowthTv,userLevelTv,currentPoint;
	private ImageView userLevelCurrent,userLevelNext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vip_account_layout);
		
		initComponent();
		
	}
	
	private void initComponent(){
		// Read once and used for both badges. For example, level 3 gives the names ic_user_lv3 for
		// the current badge and ic_user_lv4 for the next one, both looked up as drawable
		// resources.
		int currentLevel = Session.getSession().getCurrUserVO().getCurrentLevel();
		
		currentPoint = (TextView) findViewById(R.id.current_point);
		
		seekBar = (SeekBar) findViewById(R.id.user_growth_rating);
		seekBar.setProgress(60);
		
		userGrowthTv = (TextView) findViewById(R.id.user_growth_value);
		userGrowthTv.setText("成长值:1902");		
		
		userLevelTv = (TextView) findViewById(R.id.user_level);
		userLevelTv.setText("会员等级:V"+currentLevel);
		
		userLevelCurrent = (ImageView) findViewById(R.id.user_level_current);
		userLevelCurrent.setImageResource(GlobalInfo.getResourceId("ic_user_lv"+currentLevel, "drawable"));
		
		userLevelNext = (ImageView) findViewById(R.id.user_level_next);
		userLevelNext.setImageResource(GlobalInfo.getResourceId("ic_user_lv"+(currentLevel+1), "drawable"));
	
		// Html.fromHtml turns the font tag into styled text, so only the point count takes the
		// given color.
		currentPoint.setText(Html.fromHtml("现有积分:<font color='#FFA500'>"+Session.getSession().getCurrUserVO().getCurrentPoint()+"</font>"));
	}

}
