/*
 * Plays the phone's part for the start and the tests, under Robolectric: starts the server
 * replacement and points the app at it (pelrolix.server), launches activities, answers the
 * permission dialogs as a user would, follows each activity that the app itself starts, and runs
 * the main looper while the app's own threads and the server work.
 */
package net.pelrolix.stubserver;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

public class Phone {

	public final StubServer server;
	public final String base;

	public Phone() throws IOException {
		server = new StubServer(StubServer.dataDir());
		base = server.start();
		System.setProperty("pelrolix.server", base);
	}

	public void close() {
		System.clearProperty("pelrolix.server");
		server.stop();
	}

	public Application app() {
		return RuntimeEnvironment.getApplication();
	}

	public <T extends Activity> T launch(Class<T> type, Intent intent) {
		ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
		idle();
		return controller.get();
	}

	/** Runs what is due on the main looper. */
	public void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Runs the main looper until the condition holds or the time runs out. Counts real sleeps:
	 * inside Robolectric the clock is the paused looper's.
	 */
	public boolean waitFor(BooleanSupplier condition, long millis) {
		for (long waited = 0; waited < millis; waited += 20) {
			idle();
			if (condition.getAsBoolean()) return true;
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				// the looper's own wake-ups interrupt the main thread: go on waiting
			}
		}
		idle();
		return condition.getAsBoolean();
	}

	/** Grants what the activity asked for and hands it the answer, as a user tapping "Allow". */
	public void allowPermissions(Activity activity) {
		String[] asked = shadowOf(activity).getLastRequestedPermission() == null ? null
				: shadowOf(activity).getLastRequestedPermission().requestedPermissions;
		if (asked == null) return;
		int requestCode = shadowOf(activity).getLastRequestedPermission().requestCode;
		shadowOf(app()).grantPermissions(asked);
		int[] results = new int[asked.length];
		for (int i = 0; i < results.length; i++) results[i] = PackageManager.PERMISSION_GRANTED;
		activity.onRequestPermissionsResult(requestCode, asked, results);
		idle();
	}

	/** The next activity intent that the app started, or null. */
	public Intent nextStarted() {
		return shadowOf(app()).getNextStartedActivity();
	}

	/**
	 * Waits for the app to start one of its activities, then starts it as the system would.
	 * System screens (the permission dialog, settings) are passed over.
	 */
	public Activity follow(long millis) throws ClassNotFoundException {
		Intent[] next = new Intent[1];
		if (!waitFor(() -> (next[0] = nextStarted()) != null && next[0].getComponent() != null, millis)) return null;
		return start(next[0]);
	}

	@SuppressWarnings("unchecked")
	public Activity start(Intent intent) throws ClassNotFoundException {
		ComponentName component = intent.getComponent();
		if (component == null) return null;
		Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(component.getClassName());
		return launch(type, intent);
	}

	/** Every text shown in the view tree, in order. */
	public static List<String> texts(View view) {
		List<String> out = new ArrayList<>();
		collect(view, out);
		return out;
	}

	private static void collect(View view, List<String> out) {
		if (view.getVisibility() != View.VISIBLE) return;
		if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			if (text != null && text.toString().trim().length() > 0) out.add(text.toString().trim());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), out);
		}
	}
}
