package cc.tallero.app.app4courier;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cc.tallero.app.app4courier.view.LoginActivity;
import server.StandInServer;

/**
 * The start (README): starts the backend stand-in on the ports the app's settings name, launches
 * AppStart through the manifest as on a first start, follows the screens that open (through the guide,
 * signing in with the seeded account) and prints what each shows. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		StandInServer server = new StandInServer().start(StandInServer.DEFAULT_PORT,
				StandInServer.DEFAULT_HTTP_PORT);
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName("cc.tallero.app.app4courier", AppStart.class.getName());
		Activity screen = Robolectric.buildActivity(AppStart.class, launch).setup().get();
		for (int step = 0; screen != null && step < 8; step++) {
			Backend.settle();
			show(screen);
			Intent next = shadowOf(screen).getNextStartedActivity();
			// Up to 5 tries per screen: an action that starts nothing is tried again, e.g. a guide
			// that needs several next presses.
			for (int click = 0; next == null && click < 5; click++) {
				if (screen instanceof LoginActivity) {
					((EditText) screen.findViewById(R.id.login_user_edit)).setText("courier01");
					((EditText) screen.findViewById(R.id.login_passwd_edit)).setText("123456");
					System.out.println("  (signing in as courier01)");
					((LoginActivity) screen).login_main(null);
				} else {
					Button button = firstButton(screen.getWindow().getDecorView());
					// With no button to tap the inner loop stops, and a null next then ends the
					// walk.
					if (button == null) {
						break;
					}
					System.out.println("  (tapping \"" + button.getText() + "\")");
					button.performClick();
				}
				Backend.settle();
				next = shadowOf(screen).getNextStartedActivity();
			}
			// An intent without a component has no class name to build an activity from.
			if (next == null || next.getComponent() == null) {
				break;
			}
			// The class name comes from the intent at run time, so the cast to an Activity class
			// is unchecked.
			@SuppressWarnings("unchecked")
			Class<? extends Activity> type = (Class<? extends Activity>) Class
					.forName(next.getComponent().getClassName());
			screen = Robolectric.buildActivity(type, next).setup().get();
		}
		server.stop();
	}

	private static void show(Activity screen) {
		StringBuilder texts = new StringBuilder();
		collect(screen.getWindow().getDecorView(), texts);
		// Prints one line per screen, e.g. "== LoginActivity: [text] [text]".
		System.out.println("== " + screen.getClass().getSimpleName() + ":" + texts);
	}

	private static void collect(View view, StringBuilder texts) {
		// An invisible view hides its whole subtree, so none of its children are visited.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			// Blank texts are skipped, and newlines become spaces, so each text stays inside its
			// brackets on a single line.
			if (text != null && text.toString().trim().length() > 0) {
				texts.append(" [").append(text.toString().trim().replace('\n', ' ')).append(']');
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), texts);
			}
		}
	}

	private static Button firstButton(View view) {
		// Depth-first in child order. An invisible view and all its children are skipped, and a
		// disabled Button is passed over.
		if (view.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (view instanceof Button && view.isEnabled()) {
			return (Button) view;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				Button found = firstButton(group.getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
