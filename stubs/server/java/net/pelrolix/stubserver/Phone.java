/*
 * Plays the phone's part for the start and the tests, under Robolectric: starts the server
 * replacement and points the app at it (pelrolix.server), launches activities, answers the
 * permission dialogs as a user would, follows each activity that the app itself starts, and runs
 * the main looper while the app's own threads and the server work.
 */
package net.pelrolix.stubserver;

import android.app.Activity;
import android.app.Application;
import android.app.DownloadManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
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
		// A phone has a device id; Robolectric's has none.
		Settings.Secure.putString(app().getContentResolver(), Settings.Secure.ANDROID_ID, "5e1f00d1ce5e1f00");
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
		// An intent with no component gives null here, while Android would resolve an implicit
		// intent to a matching activity and start that.
		if (component == null) return null;
		Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(component.getClassName());
		return launch(type, intent);
	}

	/**
	 * Plays the download host's part, which Android's DownloadManager does not do here: fetches each
	 * request the app enqueued from its URI into the file it asked for, reports it successful (or
	 * failed, when the server does not answer 200) to the DownloadManager's queries, and sends
	 * ACTION_DOWNLOAD_COMPLETE with its id. Returns how many requests it completed.
	 */
	public int completeDownloads() throws IOException {
		ShadowDownloadManager manager = shadowOf((DownloadManager) app().getSystemService(Context.DOWNLOAD_SERVICE));
		int done = 0;
		for (long id = 0, seen = 0; seen < manager.getRequestCount(); id++) {
			DownloadManager.Request request = manager.getRequest(id);
			if (request == null) continue;
			seen++;
			ShadowDownloadManager.ShadowRequest state = shadowOf(request);
			if (state.getStatus() == DownloadManager.STATUS_SUCCESSFUL || state.getStatus() == DownloadManager.STATUS_FAILED) continue;
			HttpURLConnection connection = (HttpURLConnection) new URL(state.getUri().toString()).openConnection();
			if (connection.getResponseCode() == 200) {
				File file = new File(state.getDestination().getPath());
				file.getParentFile().mkdirs();
				try (InputStream in = connection.getInputStream()) {
					Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
				}
				state.setTotalSize(file.length());
				state.setBytesSoFar(file.length());
				state.setStatus(DownloadManager.STATUS_SUCCESSFUL);
			} else {
				// Only the status is set here, while Android's DownloadManager also reports why a
				// download failed, such as the HTTP status, under COLUMN_REASON.
				state.setStatus(DownloadManager.STATUS_FAILED);
			}
			connection.disconnect();
			app().sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
			done++;
		}
		idle();
		return done;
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
