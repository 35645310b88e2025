/*
 * Stand-in for zxing's inactivity timer (com.google.zxing.decoding.InactivityTimer), which powers the
 * camera down when nothing is scanned for a while. The typed-code camera stand-in draws no power, so
 * there is nothing to time.
 */
package com.google.zxing.decoding;

import android.app.Activity;

public final class InactivityTimer {

	public InactivityTimer(Activity activity) {
	}

	/** Called on each scan, which would start the idle time again. */
	public void getInactivityFuture() {
	}

	public void shutdown() {
	}
}
