package cc.tallero.app.app4courier;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import cc.tallero.app.app4courier.view.IncomeForecastActivity;
import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class IncomeTest {
	private StandInServer server;
	private IncomeForecastActivity screen;

	@Before
	public void setUp() throws Exception {
		server = Backend.start();
		Backend.signIn();
		screen = Robolectric.buildActivity(IncomeForecastActivity.class).setup().get();
		Backend.settle();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private String text(int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private void calculate(String post, String take, String fre, String salary) {
		((EditText) screen.findViewById(R.id.income_post_by_one_et)).setText(post);
		((EditText) screen.findViewById(R.id.income_take_by_one_et)).setText(take);
		((EditText) screen.findViewById(R.id.income_take_by_fre_et)).setText(fre);
		((EditText) screen.findViewById(R.id.income_basic_salary_et)).setText(salary);
		screen.findViewById(R.id.income_submit_btn).performClick();
		Backend.settle();
	}

	private int bar(int id) {
		return shadowOf(((ImageView) screen.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void savedRatesLoadAndCalculatingShowsTheSumsAndSavesTheRates() throws Exception {
		assertEquals("1.5", text(R.id.income_post_by_one_et));
		assertEquals("2000.0", text(R.id.income_basic_salary_et));
		// 320 deliveries and 80 pickups with 1200 of freight this month (money.json month_counts).
		calculate("2", "2", "10", "3000");
		assertEquals("￥640.0", text(R.id.income_result_value1));
		assertEquals("￥280.0", text(R.id.income_result_value2));
		assertEquals("￥3920.0", text(R.id.income_total_value));
		assertEquals("69.6%", text(R.id.income_result_per1));
		assertEquals("30.4%", text(R.id.income_result_per2));
		assertEquals(R.drawable.icon_default_follownumberlist_golden70_201x63, bar(R.id.income_result_img1));
		assertEquals(R.drawable.icon_default_follownumberlist_golden30_201x63, bar(R.id.income_result_img2));
		assertEquals(3000, server.data("money").getJSONObject("earn_cfg").getJSONObject("10001")
				.getDouble("basic_salary"), 0);
	}

	@Test
	public void anIncomeOfOnlyOneKindFillsOneBarAndEmptiesTheOther() {
		calculate("1.5", "0", "0", "2000");
		assertEquals("100.0%", text(R.id.income_result_per1));
		assertEquals(R.drawable.icon_default_follownumberlist_golden100_201x63, bar(R.id.income_result_img1));
		assertEquals(R.drawable.icon_default_follownumberlist_golden00_201x63, bar(R.id.income_result_img2));
	}

	@Test
	public void aBadAmountGetsTheScreensMessageAndIsNotSent() throws Exception {
		calculate("abc", "2", "10", "3000");
		assertEquals("非数字类型", ShadowToast.getTextOfLatestToast());
		calculate("1.2345", "2", "10", "3000");
		assertEquals("最多只能两位小数", ShadowToast.getTextOfLatestToast());
		assertEquals(2000, server.data("money").getJSONObject("earn_cfg").getJSONObject("10001")
				.getDouble("basic_salary"), 0);
	}
}
