/*
 * Checks the income forecast screen against server data seeded with this month's courier work.
 * setUp signs in, seeds the delivery, problem and pickup parcels, builds the activity and waits
 * for its first loads. Each test then fills the four rate fields through calculate, clicks submit
 * and reads back the sums, percentage shares and bar images. The starting rates come from the
 * server's existing money data, and a calculation that passes validation writes the rates back
 * there, which the tests read to see what was sent.
 */
package cc.tallero.app.app4courier;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import cc.tallero.app.app4courier.view.IncomeForecastActivity;

@RunWith(RobolectricTestRunner.class)
public class IncomeTest extends WithBackend {
	/**
	 * Rebuilt by setUp for every test, so each test starts from the freshly seeded parcels and
	 * saved rates.
	 */
	private IncomeForecastActivity screen;

	@Before
	public void setUp() throws Exception {
		Backend.signIn();
		// The courier's work this month, whatever the date: two parcels stored into lockers (not the one
		// only entered, nor last year's) and two pickups with 6 and 4 of freight (not last year's).
		String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
		String stored = "{user_id:'10001',status:'deliver_to_be_take',store_time:'";
		// The records are built by concatenation as lenient JSON with single-quoted values, which
		// org.json parses. Only the first two records carry both the current time and the stored
		// status.
		server.data("delivery").put("parcels", new JSONArray("[" + stored + now + "'}," + stored + now + "'},"
				+ stored + "2000-01-01 10:00:00'},{user_id:'10001',status:'remote_input',store_time:''}]"));
		// An empty problems list keeps any problem parcel out of the counts.
		server.data("problems").put("parcels", new JSONArray());
		String taken = "{courier_id:'10001',status:'taken',freight:'";
		// Only the first two pickups count, giving 6 + 4 = 10 of freight. The third keeps the
		// taken status but carries an old take_time.
		server.data("pickup").put("parcels", new JSONArray("[" + taken + "6',take_time:'" + now + "'},"
				+ "{courier_id:'10001',status:'take_to_finish',freight:'4',take_time:'" + now + "'},"
				+ taken + "5',take_time:'2000-01-01 10:00'}]"));
		// setup() takes the activity through create, start and resume, so its loading calls are
		// already issued when settle waits for them.
		screen = Robolectric.buildActivity(IncomeForecastActivity.class).setup().get();
		Backend.settle();
	}

	private String text(int id) {
		// Works for EditText fields too, since they are TextViews.
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/**
	 * The arguments are, in order, the per-delivery rate, the per-pickup rate, the freight
	 * percentage and the basic salary. All four fields are set before each click, so every call
	 * fully replaces the previous inputs.
	 */
	private void calculate(String post, String take, String fre, String salary) {
		((EditText) screen.findViewById(R.id.income_post_by_one_et)).setText(post);
		((EditText) screen.findViewById(R.id.income_take_by_one_et)).setText(take);
		((EditText) screen.findViewById(R.id.income_take_by_fre_et)).setText(fre);
		((EditText) screen.findViewById(R.id.income_basic_salary_et)).setText(salary);
		screen.findViewById(R.id.income_submit_btn).performClick();
		// Lets the submit's server calls finish before any assertion reads the screen or the
		// server.
		Backend.settle();
	}

	private int bar(int id) {
		// Uses Robolectric's drawable shadow to get the resource id the image was inflated from.
		// This tells which fill-level bar image the screen picked.
		return shadowOf(((ImageView) screen.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void savedRatesLoadAndCalculatingShowsThisMonthsSumsAndSavesTheRates() throws Exception {
		// These rates are already in the fields before any input, loaded from the server during
		// setUp.
		assertEquals("1.5", text(R.id.income_post_by_one_et));
		assertEquals("2000.0", text(R.id.income_basic_salary_et));
		calculate("3.5", "1", "10", "3000");
		// 2 deliveries x 3.5; 2 pickups x 1 and 10% of their 10 of freight; and the salary
		assertEquals("￥7.0", text(R.id.income_result_value1));
		// Pickup income: 2 pickups × 1 = 2, plus 10% of the 10 of freight = 1, for a total of 3.0.
		assertEquals("￥3.0", text(R.id.income_result_value2));
		// Total: 7.0 + 3.0 + 3000 salary = 3010.0.
		assertEquals("￥3010.0", text(R.id.income_total_value));
		// The shares leave the salary out: 7 / (7 + 3) = 70.0% and 3 / 10 = 30.0%.
		assertEquals("70.0%", text(R.id.income_result_per1));
		assertEquals("30.0%", text(R.id.income_result_per2));
		// Each bar's image matches its share, the 70 image for 70% and the 30 image for 30%.
		assertEquals(R.drawable.icon_default_follownumberlist_golden70_201x63, bar(R.id.income_result_img1));
		assertEquals(R.drawable.icon_default_follownumberlist_golden30_201x63, bar(R.id.income_result_img2));
		// The new salary was stored under the courier's id in the server's earn_cfg, so the rates
		// were saved as well as used.
		assertEquals(3000, server.data("money").getJSONObject("earn_cfg").getJSONObject("10001")
				.getDouble("basic_salary"), 0);
	}

	@Test
	public void anIncomeOfOnlyOneKindFillsOneBarAndEmptiesTheOther() {
		// Only deliveries earn here: 2 × 1.5 = 3.0 with pickup income 0, so delivery is 100% of
		// the variable income.
		calculate("1.5", "0", "0", "2000");
		assertEquals("100.0%", text(R.id.income_result_per1));
		assertEquals(R.drawable.icon_default_follownumberlist_golden100_201x63, bar(R.id.income_result_img1));
		assertEquals(R.drawable.icon_default_follownumberlist_golden00_201x63, bar(R.id.income_result_img2));
		// no income of either kind: neither bar is filled
		calculate("0", "0", "0", "2000");
		assertEquals("￥2000.0", text(R.id.income_total_value));
		// With zero over zero, both shares read 0.0% and neither shows a full bar.
		assertEquals("0.0%", text(R.id.income_result_per1));
		assertEquals("0.0%", text(R.id.income_result_per2));
		assertEquals(R.drawable.icon_default_follownumberlist_golden00_201x63, bar(R.id.income_result_img1));
		assertEquals(R.drawable.icon_default_follownumberlist_golden00_201x63, bar(R.id.income_result_img2));
	}

	@Test
	public void theSharesAreWorkedOutTheSameWhereTheDecimalSeparatorIsAComma() {
		Locale before = Locale.getDefault();
		// The German locale uses a comma as its decimal separator.
		Locale.setDefault(Locale.GERMANY);
		// The default locale is swapped only around the click and restored in finally, so a
		// failing click cannot leave the German default for later tests.
		try {
			calculate("3.5", "1", "10", "3000");
		} finally {
			Locale.setDefault(before);
		}
		// These are the inputs of the first test, so the same 70/30 split is expected. The shares
		// are read after the locale is restored.
		assertEquals("70.0%", text(R.id.income_result_per1));
		assertEquals("30.0%", text(R.id.income_result_per2));
	}

	@Test
	public void aBadAmountGetsTheScreensMessageAndIsNotSent() throws Exception {
		// A rate that is not a number is refused with the screen's toast.
		calculate("abc", "2", "10", "3000");
		assertEquals("非数字类型", ShadowToast.getTextOfLatestToast());
		// Three decimal places exceed the two allowed, so this rate is refused too.
		calculate("1.234", "2", "10", "3000");
		assertEquals("最多只能两位小数", ShadowToast.getTextOfLatestToast());
		// The salary still holds its seeded 2000, so neither refused submission reached the
		// server.
		assertEquals(2000, server.data("money").getJSONObject("earn_cfg").getJSONObject("10001")
				.getDouble("basic_salary"), 0);
		// rates of one or two decimals pass, however a double holds them
		calculate("1.1", "0.29", "10", "2500");
		// 2 deliveries × 1.1 = 2.2, shown with one decimal.
		assertEquals("￥2.2", text(R.id.income_result_value1));
		JSONObject saved = server.data("money").getJSONObject("earn_cfg").getJSONObject("10001");
		// A delta of 0 means the saved values must be exactly the doubles parsed from 1.1 and
		// 0.29.
		assertEquals(1.1, saved.getDouble("post_by_one"), 0);
		assertEquals(0.29, saved.getDouble("take_by_one"), 0);
	}
}
