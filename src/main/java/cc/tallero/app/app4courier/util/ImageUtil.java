package cc.tallero.app.app4courier.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * 网络图片加载
 * Images are kept in memory and in the app's cache folder, keyed by their address.
 */
public class ImageUtil {

	public interface ImageCallback {
		void loadImage(Bitmap bitmap, String imagePath);
	}

	private static final Map<String, Bitmap> memoryCache = new HashMap<String, Bitmap>();

	private ImageUtil() {
	}

	/**
	 * Returns the cached image at once. Otherwise it returns null, downloads the image in the
	 * background and hands it to callback on the main thread (nothing is called back when the
	 * download fails).
	 * 
	 * @param thumbnail
	 *            true to scale the image down to a quarter of its size
	 */
	public static Bitmap loadThumbnailImage(Context ctx, final String imagePath,
			final ImageCallback callback, final boolean thumbnail) {
		final String key = imagePath + (thumbnail ? "#thumb" : "");
		synchronized (memoryCache) {
			if (memoryCache.containsKey(key)) {
				return memoryCache.get(key);
			}
		}
		final File file = new File(ctx.getCacheDir(), "img_" + Integer.toHexString(imagePath.hashCode()));
		if (file.exists()) {
			Bitmap bitmap = decode(file, thumbnail);
			if (bitmap != null) {
				synchronized (memoryCache) {
					memoryCache.put(key, bitmap);
				}
				return bitmap;
			}
		}
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread() {
			@Override
			public void run() {
				final Bitmap bitmap = download(imagePath, file) ? decode(file, thumbnail) : null;
				if (bitmap == null) {
					return;
				}
				synchronized (memoryCache) {
					memoryCache.put(key, bitmap);
				}
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (callback != null) {
							callback.loadImage(bitmap, imagePath);
						}
					}
				});
			}
		}.start();
		return null;
	}

	private static Bitmap decode(File file, boolean thumbnail) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = thumbnail ? 4 : 1;
		return BitmapFactory.decodeFile(file.getPath(), options);
	}

	private static boolean download(String imagePath, File file) {
		HttpURLConnection conn = null;
		File tmp = new File(file.getPath() + ".tmp");
		try {
			conn = (HttpURLConnection) new URL(imagePath).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(20000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return false;
			}
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(tmp);
			try {
				byte[] buf = new byte[8192];
				int n;
				while ((n = in.read(buf)) != -1) {
					out.write(buf, 0, n);
				}
			} finally {
				out.close();
				in.close();
			}
			return tmp.renameTo(file);
		} catch (Exception e) {
			e.printStackTrace();
			tmp.delete();
			return false;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
