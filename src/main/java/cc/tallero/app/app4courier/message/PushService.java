/*
 * Runs as a sticky service that drains the push channel for the signed-in courier. It drains once
 * on every start command and again each time the channel signals; signals are moved onto the main
 * thread, so receive() always runs there and handles messages in the order polled. Stopping the
 * service detaches the listener and drops any drain still queued.
 */
package cc.tallero.app.app4courier.message;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import cc.tallero.app.app4courier.R;
import cc.tallero.app.app4courier.Session;
import cc.tallero.app.app4courier.base.BaseService;
import cc.tallero.app.app4courier.db.biz.MsgDB;
import cc.tallero.app.app4courier.util.GlobalInfo;
import cc.tallero.app.app4courier.view.MsgListActivity;
import cc.tallero.app.app4courier.vo.UserVO;

import java.text.SimpleDateFormat;
import java.util.Date;

import push.PushChannel;

/**
 * 消息推送服务：while it runs, each message pushed to the signed-in courier is stored in MsgDB as
 * "noread" and announced by a notification that opens the message list.
 */
public class PushService extends BaseService {

	private Handler handler;
	/**
	 * Grows by one per notification, so each message gets its own entry instead of replacing the
	 * one before.
	 */
	private int notifyId = 1;

	private final Runnable receive = new Runnable() {
		@Override
		public void run() {
			receive();
		}
	};

	// The channel may call from any thread; messages are taken on the main thread.
	private final Runnable onOffer = new Runnable() {
		@Override
		public void run() {
			handler.post(receive);
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		handler = new Handler(Looper.getMainLooper());
		PushChannel.setListener(onOffer);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Messages that waited while the service was stopped or nobody was signed in.
		receive();
		return START_STICKY;
	}

	private void receive() {
		// With nobody signed in nothing is polled; the next start command polls again.
		UserVO user = Session.getSession().getCurrUserVO();
		if (user == null) {
			return;
		}
		PushChannel.Message msg;
		// Polls until the channel returns null, so one signal may handle several messages and a
		// later signal may find none.
		while ((msg = PushChannel.poll(user.getUserId())) != null) {
			// The stored time is when the message is taken here, in local time, not a time sent
			// with it.
			String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
			new MsgDB(this).insertSQL(time, msg.content, msg.title, "noread", null);
			showNotification(msg.title, msg.content);
		}
	}

	private void showNotification(String title, String content) {
		NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// Creating the channel on every message is harmless: an existing channel with the same id
		// is kept and only its name updated.
		manager.createNotificationChannel(new NotificationChannel("msg", GlobalInfo.getString("app_name"),
				NotificationManager.IMPORTANCE_DEFAULT));
		PendingIntent pi = PendingIntent.getActivity(this, 0, new Intent(this, MsgListActivity.class),
				PendingIntent.FLAG_IMMUTABLE);
		Notification n = new Notification.Builder(this, "msg").setSmallIcon(R.drawable.ic_launcher)
				.setTicker(content).setContentTitle(title).setContentText(content)
				.setContentIntent(pi).setAutoCancel(true).build();
		manager.notify(notifyId++, n);
	}

	@Override
	public void onDestroy() {
		PushChannel.setListener(null);
		// Drops a drain already posted but not yet run, so none runs after the service is gone.
		handler.removeCallbacks(receive);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	public static void actionStart(Context ctx) {
		ctx.startService(new Intent(ctx, PushService.class));
	}

	public static void actionStop(Context ctx) {
		ctx.stopService(new Intent(ctx, PushService.class));
	}
}
