/*
 * Shows the details of one network point passed in the intent extra "arkVO" and lets the user add
 * it to or remove it from the session's map of their points. The button label and onClick use the
 * same test, whether that map holds the point's id, so the label names the action a click
 * performs. add and del send the request through CommonTask, naming addCallback or delCallback. On
 * success the callback updates the session map, returns RESULT_OK with success "Y" and finishes;
 * otherwise it shows the server's message or a default one.
 */
package cc.tallero.app.app4courier.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import cc.tallero.app.app4courier.R;
import cc.tallero.app.app4courier.Session;
import cc.tallero.app.app4courier.asynctask.CommonTask;
import cc.tallero.app.app4courier.base.BaseActivity;
import cc.tallero.app.app4courier.util.GlobalInfo;
import cc.tallero.app.app4courier.vo.ArkVO;
import cc.tallero.app.client.Response;

import java.util.HashMap;
import java.util.Map;

public class NetPointActivity extends BaseActivity implements OnClickListener
{
	private TextView nameTv;

	private TextView provinceTv;

	private TextView cityTv;

	private TextView districtTv;

	private TextView addressTv;

	private Button addMyPointBtn;

	/**
	 * Set from the intent in onCreate and read at once by initCompone, so the extra has to be
	 * present when the activity starts.
	 */
	private ArkVO arkVO = null;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_point_detail);

		arkVO = (ArkVO) getIntent().getSerializableExtra("arkVO");

		initCompone();
	}

	private void initCompone()
	{
		nameTv = (TextView) findViewById(R.id.netpoint_name_value);
		provinceTv = (TextView) findViewById(R.id.netpoint_info_province_value);
		cityTv = (TextView) findViewById(R.id.netpoint_info_city_value);
		districtTv = (TextView) findViewById(R.id.netpoint_info_district_value);
		addressTv = (TextView) findViewById(R.id.netpoint_info_address_value);

		nameTv.setText(arkVO.getName());
		provinceTv.setText(arkVO.getProvince());
		cityTv.setText(arkVO.getCity());
		districtTv.setText(arkVO.getArea());
		addressTv.setText(arkVO.getAddress());

		addMyPointBtn = (Button) findViewById(R.id.netpoint_info_btn);

		// A null map counts as not holding the point, so the button then offers to add.
		if ((Session.getSession().getCurrUserVO().getMyPoint() == null)
				|| !Session.getSession().getCurrUserVO().getMyPoint()
						.containsKey(arkVO.getId()))
		{
			addMyPointBtn.setText(GlobalInfo.getString("netpoint_info_add"));
		}
		else
		{
			addMyPointBtn.setText(GlobalInfo.getString("netpoint_info_del"));
		}

		addMyPointBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v)
	{
		// Re-checks the session on each click rather than reading the label, then chooses between
		// remove and add.
		if ((Session.getSession().getCurrUserVO().getMyPoint() != null)
				&& Session.getSession().getCurrUserVO().getMyPoint()
						.containsKey(arkVO.getId()))
		{
			del();
		}
		else
		{
			add();
		}
	}

	public void delCallback(Response response)
	{
		if (response != null && response.getResultCode().equals("0"))
		{
			showLongToast("已删除");
			
			// The local map changes only after the server reports success.
			Session.getSession().getCurrUserVO().getMyPoint()
			.remove(arkVO.getId());
			
			Intent resultIntent = new Intent();

			Bundle bundle = new Bundle();

			bundle.putString("success", "Y");

			resultIntent.putExtras(bundle);

			// The caller learns of the change through RESULT_OK and the "success" extra.
			this.setResult(Activity.RESULT_OK, resultIntent);

			finish();
		}
		else
		{
			// Default message used when no response arrived; a non-success response shows its own
			// message instead.
			String msg = "系统繁忙,请稍候再试";

			if (response != null)
			{
				msg = response.getResultMsg();
			}

			showLongToast(msg);
		}
	}

	public void addCallback(Response response)
	{
		if (response != null && response.getResultCode().equals("0"))
		{
			showLongToast("添加成功");
			
			// Stores the point's id mapped to its name, the same key the label test and onClick
			// look up.
			Session.getSession().getCurrUserVO().getMyPoint().put(arkVO.getId(), arkVO.getName());
			
			Intent resultIntent = new Intent();

			Bundle bundle = new Bundle();

			bundle.putString("success", "Y");

			resultIntent.putExtras(bundle);

			this.setResult(Activity.RESULT_OK, resultIntent);

			finish();
		}
		else
		{
			String msg = "系统繁忙,请稍候再试";

			if (response != null)
			{
				msg = response.getResultMsg();
			}

			showLongToast(msg);
		}
	}

	/**
	 * Both requests send the user id and the point id as domain_id; only the service name and the
	 * callback differ.
	 */
	private void del()
	{
		Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("user_id", Session.getSession().getCurrUserVO()
				.getUserId());
		paramsMap.put("domain_id", arkVO.getId());

		new CommonTask(this, this, "delCallback",
				"appCusOftenUseRegionFacadeService.removeOftenUseRegion",
				paramsMap).execute();
	}

	private void add()
	{
		Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("user_id", Session.getSession().getCurrUserVO()
				.getUserId());
		paramsMap.put("domain_id", arkVO.getId());

		new CommonTask(this, this, "addCallback",
				"appCusOftenUseRegionFacadeService.addOftenUseRegion",
				paramsMap).execute();
	}
}
