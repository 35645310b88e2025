package cc.tallero.app.app4courier.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.util.Base64;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * 工具类
 */
public class ToolUtil {

	private ToolUtil() {
	}

	/**
	 * 版本名称 (android:versionName), or null when it cannot be read.
	 */
	public static String getVersionName(Context ctx) {
		PackageInfo info = getPackageInfo(ctx);
		return info == null ? null : info.versionName;
	}

	/**
	 * 版本号 (android:versionCode), or 0 when it cannot be read.
	 */
	@SuppressWarnings("deprecation")
	public static int getVersionCode(Context ctx) {
		PackageInfo info = getPackageInfo(ctx);
		return info == null ? 0 : info.versionCode;
	}

	private static PackageInfo getPackageInfo(Context ctx) {
		try {
			return ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 手机号码: eleven digits, 1 then 3 to 9.
	 */
	public static boolean isMobileNO(String mobile) {
		return mobile != null && Pattern.matches("^1[3-9]\\d{9}$", mobile);
	}

	public static boolean isEmail(String email) {
		return email != null && Pattern.matches("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$", email);
	}

	/**
	 * 纯数字
	 */
	public static boolean isNumber(String str) {
		return str != null && Pattern.matches("^\\d+$", str);
	}

	/**
	 * 去掉空格、制表符和换行
	 */
	public static String replaceBlank(String str) {
		return str == null ? "" : str.replaceAll("\\s*", "");
	}

	/**
	 * 网络类型: "wifi" on Wi-Fi, else the lower-case type name ("mobile"), or "" with no network.
	 */
	@SuppressWarnings("deprecation")
	public static String getNetworkType(Context ctx) {
		ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return "";
		}
		if (info.getType() == ConnectivityManager.TYPE_WIFI) {
			return "wifi";
		}
		return String.valueOf(info.getTypeName()).toLowerCase(Locale.US);
	}

	/**
	 * 当前时间的毫秒数
	 */
	public static String getLongTimeStr() {
		return String.valueOf(System.currentTimeMillis());
	}

	public static boolean hasSdcard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	public static int dip2px(Context ctx, int dip) {
		float scale = ctx.getResources().getDisplayMetrics().density;
		return (int) (dip * scale + 0.5f);
	}

	public static void hideSystemKeyBoard(Context ctx, View v) {
		InputMethodManager imm = (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
		}
	}

	/**
	 * 单选项: one RadioButton per item, its text the item's "text" and its tag the item's "id";
	 * the one whose id is checkedId is checked.
	 */
	public static void createRadioButton(Context ctx, RadioGroup group, List<Map<String, String>> items,
			String checkedId) {
		for (Map<String, String> item : items) {
			RadioButton button = new RadioButton(ctx);
			button.setId(View.generateViewId());
			button.setText(item.get("text"));
			button.setTag(item.get("id"));
			group.addView(button, new RadioGroup.LayoutParams(RadioGroup.LayoutParams.MATCH_PARENT,
					RadioGroup.LayoutParams.WRAP_CONTENT));
			if (checkedId != null && checkedId.equals(item.get("id"))) {
				group.check(button.getId());
			}
		}
	}

	/**
	 * base64 图片, or null when the text is no image.
	 */
	public static Bitmap base64ToBitmap(String base64) {
		try {
			byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
			return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public static String bitmapToBase64(Bitmap bitmap) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
		return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
	}

	/**
	 * Code 128 symbols: bar, space, bar, space, bar, space widths in modules; 103-105 are the
	 * start codes A, B and C.
	 */
	private static final String[] CODE128 = { "212222", "222122", "222221", "121223", "121322",
			"131222", "122213", "122312", "132212", "221213", "221312", "231212", "112232", "122132",
			"122231", "113222", "123122", "123221", "223211", "221132", "221231", "213212", "223112",
			"312131", "311222", "321122", "321221", "312212", "322112", "322211", "212123", "212321",
			"232121", "111323", "131123", "131321", "112313", "132113", "132311", "211313", "231113",
			"231311", "112133", "112331", "132131", "113123", "113321", "133121", "313121", "211331",
			"231131", "213113", "213311", "213131", "311123", "311321", "331121", "312113", "312311",
			"332111", "314111", "221411", "431111", "111224", "111422", "121124", "121421", "141122",
			"141221", "112214", "112412", "122114", "122411", "142112", "142211", "241211", "221114",
			"413111", "241112", "134111", "111242", "121142", "121241", "114212", "124112", "124211",
			"411212", "421112", "421211", "212141", "214121", "412121", "111143", "111341", "131141",
			"114113", "114311", "411113", "411311", "113141", "114131", "311141", "411131", "211412",
			"211214", "211232" };
	private static final String CODE128_STOP = "2331112";

	/**
	 * 一维码: the content as a Code 128 (code set B) barcode of the given size, or null when it
	 * cannot be drawn (no size, empty content, a character outside printable ASCII, or too
	 * narrow).
	 */
	public static Bitmap CreateOneDCode(int width, int height, String content, Context ctx) {
		if (width <= 0 || height <= 0 || content == null || content.length() == 0) {
			return null;
		}
		StringBuilder widths = new StringBuilder(CODE128[104]);
		int checksum = 104;
		for (int i = 0; i < content.length(); i++) {
			int value = content.charAt(i) - 32;
			if (value < 0 || value > 94) {
				return null;
			}
			widths.append(CODE128[value]);
			checksum += value * (i + 1);
		}
		widths.append(CODE128[checksum % 103]).append(CODE128_STOP);
		// 10 modules of quiet zone on each side
		int modules = 20;
		for (int i = 0; i < widths.length(); i++) {
			modules += widths.charAt(i) - '0';
		}
		int unit = width / modules;
		if (unit < 1) {
			return null;
		}
		int[] row = new int[width];
		Arrays.fill(row, Color.WHITE);
		int x = (width - modules * unit) / 2 + 10 * unit;
		for (int i = 0; i < widths.length(); i++) {
			int w = (widths.charAt(i) - '0') * unit;
			if (i % 2 == 0) {
				Arrays.fill(row, x, x + w, Color.BLACK);
			}
			x += w;
		}
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		for (int y = 0; y < height; y++) {
			bitmap.setPixels(row, 0, width, 0, y, width, 1);
		}
		return bitmap;
	}
}
