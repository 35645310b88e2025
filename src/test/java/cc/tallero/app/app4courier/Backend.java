package cc.tallero.app.app4courier;

import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.Filterable;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.concurrent.ThreadPoolExecutor;

import org.json.JSONObject;
import org.robolectric.Robolectric;

import cc.tallero.app.app4courier.util.GlobalInfo;
import cc.tallero.app.app4courier.view.LoginActivity;
import server.StandInServer;

/** Test support: the backend stand-in in-process, waiting for the app's calls, signing in. */
public final class Backend {
	private Backend() {
	}

	/**
	 * Starts a fresh stand-in on free ports and points the app's server settings at it. GlobalInfo keeps
	 * the first test's context, so the settings are cleared here.
	 */
	public static StandInServer start() throws Exception {
		StandInServer server = new StandInServer().start(0, 0);
		GlobalInfo.getSharedPreferences().edit().clear().commit();
		GlobalInfo.setStringSharedPre("change_ip", "new");
		GlobalInfo.setStringSharedPre("sys_ip", "127.0.0.1");
		GlobalInfo.setStringSharedPre("change_port", "new");
		GlobalInfo.setIntSharedPre("sys_port", server.getPort());
		return server;
	}

	/** Waits for the app's background calls and runs what they post to the main thread. */
	public static void settle() {
		ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		long end = System.currentTimeMillis() + 20000;
		int quiet = 0;
		while (quiet < 3 && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (pool.getActiveCount() == 0 && pool.getQueue().isEmpty() && serialIdle()) {
				quiet++;
			} else {
				quiet = 0;
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/**
	 * Whether execute()'s serial queue is empty: a task handed to the pool may not yet count as active
	 * there when its thread has not started, but it stays the serial queue's active one until it is done.
	 */
	private static boolean serialIdle() {
		try {
			java.lang.reflect.Field active = AsyncTask.SERIAL_EXECUTOR.getClass().getDeclaredField("mActive");
			active.setAccessible(true);
			synchronized (AsyncTask.SERIAL_EXECUTOR) {
				return active.get(AsyncTask.SERIAL_EXECUTOR) == null;
			}
		} catch (ReflectiveOperationException e) {
			return true;
		}
	}

	/** Signs the seeded courier in through the sign-in screen. */
	public static LoginActivity signIn() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.login_user_edit)).setText("courier01");
		((EditText) login.findViewById(R.id.login_passwd_edit)).setText("123456");
		login.login_main(null);
		settle();
		return login;
	}

	/** The seeded courier's account in the stand-in's state. */
	public static JSONObject account(StandInServer server) throws Exception {
		return server.data("core").getJSONArray("accounts").getJSONObject(0);
	}

	public static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** A pull-to-refresh list's own adapter, without the pull header and the load-more footer. */
	public static ListAdapter rows(ListView list) {
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	/** How many data rows a pull-to-refresh list holds. */
	public static int count(ListView list) {
		return rows(list).getCount();
	}

	/** Row i (from 0) as the list's adapter binds it. */
	public static View row(ListView list, int i) {
		return rows(list).getView(i, null, list);
	}

	/**
	 * Lays the list out again at a new height before the main thread runs anything else, as when the
	 * screen resizes while a reply is pending: a ListView throws IllegalStateException here when its
	 * adapter's rows changed and it was not told.
	 */
	public static void relayout(ListView list) {
		list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom() + 1);
	}

	/** A pull-to-refresh list's load-more footer. */
	public static TextView footer(ListView list) {
		return (TextView) ((ViewGroup) list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list)).getChildAt(0);
	}

	/** Types this into a search box and waits for its drop-down's filter; gives how many suggestions it offers. */
	public static int suggestions(AutoCompleteTextView box, String typed) {
		box.setText(typed);
		boolean[] done = { false };
		((Filterable) box.getAdapter()).getFilter().filter(typed, count -> done[0] = true);
		for (long end = System.currentTimeMillis() + 5000; !done[0] && System.currentTimeMillis() < end;) {
			settle();
		}
		return box.getAdapter().getCount();
	}

	/** Taps the load-more footer and waits for the page. */
	public static void loadMore(ListView list) {
		footer(list).performClick();
		settle();
	}
}
