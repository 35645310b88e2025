/*
 * showDownloadDialog opens a progress dialog the back key cannot close and starts a worker thread.
 * download() streams the file into app storage, posting progress to the main thread, and at the
 * end posts one runnable that dismisses the dialog and then installs, shows a failure toast, or
 * does nothing after a cancel. The cancel button only sets a flag that the copy loop checks before
 * each read.
 */
package cc.tallero.app.app4courier.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 版本更新
 * Downloads the new package from downUrl under a progress dialog, then hands it to the package
 * installer.
 */
public class UpdateManager {

	private Context mContext;
	private String downUrl;
	private ProgressDialog mDialog;
	/**
	 * Volatile because the dialog button sets it on the main thread while the worker thread reads
	 * it.
	 */
	private volatile boolean cancelled = false;
	private Handler mHandler = new Handler(Looper.getMainLooper());

	public UpdateManager(Context context, String downUrl) {
		this.mContext = context;
		this.downUrl = downUrl;
	}

	public void showDownloadDialog() {
		mDialog = new ProgressDialog(mContext);
		mDialog.setTitle("正在下载");
		mDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		mDialog.setMax(100);
		mDialog.setCancelable(false);
		mDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				cancelled = true;
			}
		});
		mDialog.show();
		new Thread() {
			@Override
			public void run() {
				download();
			}
		}.start();
	}

	private void download() {
		File dir = mContext.getExternalFilesDir(null);
		if (dir == null) {
			dir = mContext.getFilesDir();
		}
		String name = Uri.parse(downUrl).getLastPathSegment();
		// The file takes the URL's last path segment as its name; a URL with no path falls back to
		// update.apk.
		final File file = new File(dir, name == null || name.length() == 0 ? "update.apk" : name);
		HttpURLConnection conn = null;
		boolean done = false;
		try {
			conn = (HttpURLConnection) new URL(downUrl).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(30000);
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				int length = conn.getContentLength();
				InputStream in = conn.getInputStream();
				OutputStream out = new FileOutputStream(file);
				try {
					byte[] buf = new byte[8192];
					int count = 0;
					int n;
					while (!cancelled && (n = in.read(buf)) != -1) {
						out.write(buf, 0, n);
						count += n;
						// The length is -1 when the server sends none, and then no progress is
						// shown. Example: 2,500,000 of 10,000,000 bytes gives 25; the long
						// multiply keeps count*100 from overflowing once count passes about 21 MB.
						if (length > 0) {
							final int progress = (int) (count * 100L / length);
							mHandler.post(new Runnable() {
								@Override
								public void run() {
									mDialog.setProgress(progress);
								}
							});
						}
					}
				} finally {
					out.close();
					in.close();
				}
				// A cancel during the last read still counts as not done, so a cancelled or broken
				// file is deleted below.
				done = !cancelled;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		if (!done) {
			file.delete();
		}
		final boolean success = done;
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				mDialog.dismiss();
				if (success) {
					installApk(file);
				} else if (!cancelled) {
					Toast.makeText(mContext, "下载失败，请稍候重试", Toast.LENGTH_LONG).show();
				}
			}
		});
	}

	/**
	 * 安装: the system installer asks the user to confirm.
	 */
	private void installApk(File file) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(intent);
	}
}
