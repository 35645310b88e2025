/*
 * Lets a courier estimate income: on open it loads the saved per-item rates and basic salary from
 * the server into four input fields. On submit it validates them, asks the server to compute the
 * totals and saves the entered values back at the same time. The result callback shows the two
 * partial sums and the total, splits them into shares with count, colours the larger share green,
 * and picks a bar image for each share in steps of ten. Both server calls go through CommonTask,
 * which is passed the name of the public method here that handles the Response.
 */
package cc.tallero.app.app4courier.view;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cc.tallero.app.app4courier.R;
import cc.tallero.app.app4courier.Session;
import cc.tallero.app.app4courier.asynctask.CommonTask;
import cc.tallero.app.app4courier.base.BaseActivity;
import cc.tallero.app.app4courier.util.GlobalInfo;
import cc.tallero.app.client.Response;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class IncomeForecastActivity extends BaseActivity implements
		View.OnClickListener, TextWatcher {

	private EditText postEt, takeEt, takeFreEt, basicSalaryEt;
	private Button subMintBtn;
	private TextView postSumTv, takeSumTv, sumTv, resultPer1, resultPer2;

	// 图片
	private ImageView img1, img2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_income);
		initComponent();
		getData();
	}

	// 获取预测值
	public void getCusEarnCfgBack(Response response) {
		// Only a result code of "0" fills the fields; a null response or any other code leaves
		// them unchanged and shows nothing.
		if (response != null && response.getResultCode().equals("0")) {
			postEt.setText(String.valueOf(response.getDouble("post_by_one")));
			takeEt.setText(String.valueOf(response.getDouble("take_by_one")));
			takeFreEt.setText(String.valueOf(response.getDouble("take_by_fre")));
			basicSalaryEt.setText(String.valueOf(response
					.getDouble("basic_salary")));
		}
	}

	private void getData() {
		Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("user_id", Session.getSession().getCurrUserVO()
				.getUserId());
		CommonTask taskTool = new CommonTask(this, this, "getCusEarnCfgBack",
				"appCusFacadeService.getCusEarnCfg", paramsMap);
		taskTool.execute();
	}

	private void initComponent() {

		postEt = (EditText) findViewById(R.id.income_post_by_one_et);
		postEt.addTextChangedListener(this);
		takeEt = (EditText) findViewById(R.id.income_take_by_one_et);
		takeEt.addTextChangedListener(this);
		takeFreEt = (EditText) findViewById(R.id.income_take_by_fre_et);
		takeFreEt.addTextChangedListener(this);
		basicSalaryEt = (EditText) findViewById(R.id.income_basic_salary_et);
		basicSalaryEt.addTextChangedListener(this);
		subMintBtn = (Button) findViewById(R.id.income_submit_btn);
		subMintBtn.setOnClickListener(this);
		postSumTv = (TextView) findViewById(R.id.income_result_value1);
		takeSumTv = (TextView) findViewById(R.id.income_result_value2);
		sumTv = (TextView) findViewById(R.id.income_total_value);
		resultPer1 = (TextView) findViewById(R.id.income_result_per1);
		resultPer2 = (TextView) findViewById(R.id.income_result_per2);
		img1 = (ImageView) findViewById(R.id.income_result_img1);
		img2 = (ImageView) findViewById(R.id.income_result_img2);

	}

	/**
	 * Checks the four fields in screen order and stops at the first problem with a single toast:
	 * an empty field gives its title plus the not-blank text, otherwise checkDouble's message.
	 * Returns true only when all four hold numbers with at most two decimals.
	 */
	private boolean checkForm() {
		boolean flag = false;

		if (TextUtils.isEmpty(postEt.getText())) {
			showLongToast(GlobalInfo.getString("income_forecast_title1")
					+ GlobalInfo.getString("not_blank"));
			return flag;
		} else {
			String str = checkDouble(postEt.getText().toString());
			if (str != null) {
				showLongToast(str);
				return flag;
			}
		}

		if (TextUtils.isEmpty(takeEt.getText())) {
			showLongToast(GlobalInfo.getString("income_forecast_title2")
					+ GlobalInfo.getString("not_blank"));
			return flag;
		} else {
			String str = checkDouble(takeEt.getText().toString());
			if (str != null) {
				showLongToast(str);
				return flag;
			}
		}

		if (TextUtils.isEmpty(takeFreEt.getText())) {
			showLongToast(GlobalInfo.getString("income_forecast_title3")
					+ GlobalInfo.getString("not_blank"));
			return flag;
		} else {
			String str = checkDouble(takeFreEt.getText().toString());
			if (str != null) {
				showLongToast(str);
				return flag;
			}
		}

		if (TextUtils.isEmpty(basicSalaryEt.getText())) {
			showLongToast(GlobalInfo.getString("income_forecast_title4")
					+ GlobalInfo.getString("not_blank"));
			return flag;
		} else {
			String str = checkDouble(basicSalaryEt.getText().toString());
			if (str != null) {
				showLongToast(str);
				return flag;
			}
		}

		return true;
	}

	/**
	 * Rounds half-up to two decimals, e.g. 3.14159 becomes 3.14; the BigDecimal starts from the
	 * exact binary value of the double.
	 */
	private double numFormat(double num) {
		BigDecimal b = new BigDecimal(num);
		return b.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
	}

	private String checkDouble(String value) {
		String str = null;
		try {
			// Trailing zeros are stripped before the scale is read, so "1.50" counts as scale 1
			// and passes, while "1.005" has scale 3 and gets the decimal-limit message. Text
			// BigDecimal cannot parse, such as "abc", throws and gets the non-numeric message;
			// null means valid.
			if (!(new BigDecimal(value).stripTrailingZeros().scale() > 2)) {
				return str;
			}
			return "最多只能两位小数";
		} catch (Exception e) {
			str = "非数字类型";
			return str;
		}
	}

	public void callback(Response response) {
		if (response != null && response.getResultCode().equals("0")) {

			double post_sum = numFormat(response.getDouble("post_sum"));
			double take_sum = numFormat(response.getDouble("take_sum"));
			double sum = numFormat(response.getDouble("sum"));

			postSumTv.setText("￥" + post_sum);
			takeSumTv.setText("￥" + take_sum);
			sumTv.setText("￥" + sum);

			// The larger share goes green and the smaller red; equal shares keep whatever colours
			// the views already had.
			double[] resultD = count(post_sum, take_sum);
			if (resultD[0] > resultD[1]) {
				resultPer1.setTextColor(Color.GREEN);
				resultPer2.setTextColor(Color.RED);
			} else if (resultD[0] < resultD[1]) {
				resultPer1.setTextColor(Color.RED);
				resultPer2.setTextColor(Color.GREEN);
			}

			double r1 = numFormat(resultD[0] * 100);
			double r2 = numFormat(resultD[1] * 100);

			resultPer1.setText(r1 + "%");
			resultPer2.setText(r2 + "%");

			// The first share is rounded to a tenth and scaled to a multiple of ten, and the
			// second image takes the rest of 100: shares 0.334 and 0.666 give i = 30 and j = 70. A
			// zero becomes "00", and a zero second share forces j to 0.
			int i = ((int) Math.round(resultD[0] * 10)) * 10;
			int j = resultD[1] == 0 ? 0 : 100 - i;
			String a_i = i == 0 ? "00" : String.valueOf(i);
			String a_j = j == 0 ? "00" : String.valueOf(j);

			img1.setImageResource(GlobalInfo.getResourceId(
					"icon_default_follownumberlist_golden" + a_i + "_201x63",
					"drawable"));
			img2.setImageResource(GlobalInfo.getResourceId(
					"icon_default_follownumberlist_golden" + a_j + "_201x63",
					"drawable"));
		}

	}

	public void callback2(Response response) {

	}

	/**
	 * Returns the fractions of d1 + d2 taken by d1 and by d2 to three decimals, e.g. count(1, 2)
	 * gives 0.334 and 0.666.
	 */
	public double[] count(double d1, double d2) {
		double[] shares = new double[2];
		BigDecimal b1 = new BigDecimal(d1);
		BigDecimal b2 = new BigDecimal(d2);
		BigDecimal res = b1.add(b2);
		// No income of either kind: neither has a share.
		if (res.signum() == 0) {
			return shares;
		}
		// Rounding toward positive infinity pushes the first share up, as 1/3 becomes 0.334, so
		// the second share, taken as the remainder, comes out rounded down.
		double i = b1.divide(res, 3, BigDecimal.ROUND_CEILING).doubleValue();
		shares[0] = i;
		shares[1] = subtract(1, i);
		return shares;
	}

	/**
	 * Returns a - b; if the difference times 1000 still has a fractional part, as floating-point
	 * noise from 1 - 0.334 can leave, it is formatted with "#.000" and parsed back to three
	 * decimals. US symbols keep the decimal separator a dot so parseDouble accepts it.
	 */
	private double subtract(double a, double b) {
		double c = a - b;
		if (!(c * 1000 % 1 > 0)) {
			return c;
		}
		DecimalFormat decimalFormat = new DecimalFormat("#.000",
				DecimalFormatSymbols.getInstance(Locale.US));
		return Double.parseDouble(decimalFormat.format(c));
	}

	private void submit() {
		if (checkForm()) {

			Map<String, String> paramsMap = new HashMap<String, String>();
			paramsMap.put("user_id", Session.getSession().getCurrUserVO()
					.getUserId());
			paramsMap.put("post_by_one", postEt.getText().toString());
			paramsMap.put("take_by_one", takeEt.getText().toString());
			paramsMap.put("take_by_fre", takeFreEt.getText().toString());
			paramsMap.put("basic_salary", basicSalaryEt.getText().toString());
			// Both requests start one after the other with the same parameter map: the calculation
			// result goes to callback, and the save of the entered values goes to callback2, which
			// ignores its response.
			CommonTask taskTool = new CommonTask(this, this, "callback",
					"appCourierBizFacadeService.calculateMyIncome", paramsMap);
			taskTool.execute();

			CommonTask taskTool2 = new CommonTask(this, this, "callback2",
					"appCusFacadeService.setCusEarnCfg", paramsMap);
			taskTool2.execute();

		}
	}

	// 监听
	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.income_submit_btn:
			submit();
			break;

		default:
			break;
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Only text longer than four characters is checked, and a bad value just shows a toast
		// without changing the field; submit still rechecks everything through checkForm.
		if (s.toString().length() > 4) {
			String str = checkDouble(s.toString());
			if (str != null) {
				showLongToast(str);
			}
		}
	}

}
