/*
 * Stand-in for zxing's camera manager (com.google.zxing.camera.CameraManager). The camera is a device:
 * here it is a source of codes typed into the ViewfinderView stand-in. While the driver is open, the
 * CaptureActivityHandler that waits for a code gets each one through decode(String).
 */
package com.google.zxing.camera;

import android.app.Application;
import android.os.Handler;
import android.view.SurfaceHolder;

import com.google.zxing.Result;

import java.io.IOException;

public final class CameraManager {

	private static CameraManager cameraManager;

	private boolean open;
	private Handler decodeHandler;
	private int decodeMessage;

	private CameraManager() {
	}

	public static void init(Application application, boolean unused) {
		if (cameraManager == null) {
			cameraManager = new CameraManager();
		}
	}

	public static CameraManager get() {
		return cameraManager;
	}

	public void openDriver(SurfaceHolder holder, boolean unused) throws IOException {
		open = true;
	}

	public void closeDriver() {
		open = false;
		decodeHandler = null;
	}

	public void destroy() {
		closeDriver();
	}

	/** The handler gets the next code read as a message with this what and the Result as obj. */
	public void requestDecode(Handler handler, int message) {
		decodeHandler = handler;
		decodeMessage = message;
	}

	public void stopDecode(Handler handler) {
		if (decodeHandler == handler) {
			decodeHandler = null;
		}
	}

	/**
	 * A code read by the device: handed to the waiting handler.
	 *
	 * @return false when the camera is closed or nothing waits for a code
	 */
	public boolean decode(String text) {
		if (!open || decodeHandler == null) {
			return false;
		}
		Handler handler = decodeHandler;
		decodeHandler = null;
		handler.obtainMessage(decodeMessage, new Result(text, null, null, null)).sendToTarget();
		return true;
	}
}
