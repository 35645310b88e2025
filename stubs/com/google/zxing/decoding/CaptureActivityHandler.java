/*
 * Stand-in for zxing's decode handler (com.google.zxing.decoding.CaptureActivityHandler), written from
 * LongDeliveryActivity's calls: it waits for a code from the camera stand-in (CameraManager) and hands
 * it to the activity's public handleDecode(Result, Bitmap), on the main thread, until
 * quitSynchronously().
 */
package com.google.zxing.decoding;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.google.zxing.camera.CameraManager;

import java.util.Vector;

public final class CaptureActivityHandler extends Handler {

	private static final int DECODE_SUCCEEDED = 1;

	private final Activity activity;
	private boolean running = true;

	public CaptureActivityHandler(Activity activity, Vector<BarcodeFormat> decodeFormats, String characterSet) {
		super(Looper.getMainLooper());
		this.activity = activity;
		CameraManager.get().requestDecode(this, DECODE_SUCCEEDED);
	}

	@Override
	public void handleMessage(Message message) {
		if (message.what != DECODE_SUCCEEDED || !running) {
			return;
		}
		try {
			activity.getClass().getMethod("handleDecode", Result.class, Bitmap.class)
					.invoke(activity, (Result) message.obj, null);
		} catch (java.lang.reflect.InvocationTargetException e) {
			throw new RuntimeException(e.getCause());
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	public void quitSynchronously() {
		running = false;
		CameraManager.get().stopDecode(this);
		removeMessages(DECODE_SUCCEEDED);
	}
}
