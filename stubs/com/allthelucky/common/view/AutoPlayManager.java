/*
 * Stand-in for the banner carousel's player (com.allthelucky.common.view.AutoPlayManager), written from
 * IndexFragment's calls: once looping, it turns the ImageIndicatorView to its next image after the start
 * time and then every interval, on the main looper, until the view is detached or another manager takes
 * the view over.
 */
package com.allthelucky.common.view;

import android.os.Handler;
import android.os.Looper;

public class AutoPlayManager {

	private final ImageIndicatorView view;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private boolean broadcastEnable;
	private long startMs = 3000;
	private long intervalMs = 3000;

	private final Runnable next = new Runnable() {
		@Override
		public void run() {
			if (!broadcastEnable || view.autoPlay != AutoPlayManager.this) {
				return;
			}
			if (view.getTotalCount() > 1) {
				view.setCurrentItem(view.getCurrentIndex() + 1);
			}
			if (intervalMs > 0) {
				handler.postDelayed(this, intervalMs);
			}
		}
	};

	public AutoPlayManager(ImageIndicatorView view) {
		this.view = view;
	}

	public void setBroadcastEnable(boolean enable) {
		broadcastEnable = enable;
	}

	public void setBroadcastTimeIntevel(long startMs, long intervalMs) {
		this.startMs = startMs;
		this.intervalMs = intervalMs;
	}

	public void loop() {
		if (!broadcastEnable) {
			return;
		}
		view.autoPlay = this;
		handler.removeCallbacks(next);
		handler.postDelayed(next, startMs);
	}
}
