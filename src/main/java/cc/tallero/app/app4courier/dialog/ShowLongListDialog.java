/*
 * Turns each parcel of the passed list into one multi-line text row for a plain ListView, and
 * closes on the close button.
 */
package cc.tallero.app.app4courier.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import cc.tallero.app.app4courier.R;
import cc.tallero.app.app4courier.vo.LongDeliveryVO;

import java.util.ArrayList;
import java.util.List;

/**
 * 显示本次结算的快件清单：the extra dataList (ArrayList of LongDeliveryVO), one row per parcel.
 */
public class ShowLongListDialog extends Activity implements View.OnClickListener {

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.show_long_list_dialog);
		// A missing extra leaves the list empty rather than failing; the cast is unchecked, so the
		// extra must hold LongDeliveryVO items or reading a row will fail.
		List<LongDeliveryVO> dataList = (List<LongDeliveryVO>) getIntent().getSerializableExtra("dataList");
		List<String> rows = new ArrayList<String>();
		if (dataList != null) {
			for (LongDeliveryVO vo : dataList) {
				StringBuilder row = new StringBuilder();
				// A row is code and company, then phone and name, then box size; the company and
				// name are left out when null.
				row.append("单号:").append(vo.getScanCode());
				if (vo.getCompName() != null) {
					row.append("  ").append(vo.getCompName());
				}
				row.append("\n收件人:").append(vo.getTelephone());
				if (vo.getCusName() != null) {
					row.append("  ").append(vo.getCusName());
				}
				row.append("\n格口:").append(vo.getSize());
				// Only freight collect "Y" adds the amount due, e.g. cost 12 ends the third line
				// with 到付:12元; any other value, null included, adds nothing.
				if ("Y".equals(vo.getFreightCollect())) {
					row.append("  到付:").append(vo.getCost()).append("元");
				}
				rows.add(row.toString());
			}
		}
		((ListView) findViewById(R.id.show_long_list_lv)).setAdapter(new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, rows));
		findViewById(R.id.show_long_list_close_btn).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		finish();
	}
}
