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
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.Code128Writer;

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
	 * 一维码: the content as a Code 128 barcode of the given size, or null when it cannot be drawn
	 * (no size, empty content, or a character Code 128 cannot hold).
	 */
	public static Bitmap CreateOneDCode(int width, int height, String content, Context ctx) {
		if (width <= 0 || height <= 0 || content == null || content.length() == 0) {
			return null;
		}
		BitMatrix matrix;
		try {
			matrix = new Code128Writer().encode(content, BarcodeFormat.CODE_128, width, height);
		} catch (IllegalArgumentException e) {
			return null;
		}
		int w = matrix.getWidth(), h = matrix.getHeight();
		int[] pixels = new int[w * h];
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				pixels[y * w + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
			}
		}
		return Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
	}
}
