/*
 * Shared steps that drive the app in Robolectric through a Phone and its stub server. phone()
 * resets the shared PelrolixConfig state. home() launches the app and walks past the intro and the
 * AR notice. signIn() writes one account into both the server's users table and the phone's
 * preferences and session. detail(), start() and takePart() carry on towards a mission screen.
 * index() and detail() read the course list that home() waited for, so home() must come first.
 * waitForStarted() takes intents off the phone's queue of started activities, and tap() and find()
 * reach views by their text.
 */
package net.pelrolix;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import net.pelrolix.activity.CTDetailView;
import net.pelrolix.activity.CTMainView;
import net.pelrolix.activity.CTMissionMap;
import net.pelrolix.activity.CTWarShowARWarning;
import net.pelrolix.stubserver.AppStart;
import net.pelrolix.stubserver.Phone;
import net.pelrolix.util.PelrolixUtil.PreferenceUtil;

import org.json.JSONObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowViewRootImpl;

import java.util.function.BooleanSupplier;

import soldelix.apiclass.PelrolixConfig;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The steps many tests take through the app on the way to what they test: the start, a sign-in, a course's detail and map. */
final class Journeys {

	private Journeys() {
	}

	/** A new phone, with the state a test before may have left reset: no courses, nobody signed in. */
	static Phone phone() throws Exception {
		Phone phone = new Phone();
		// Empties the course list that index() walks and that home()'s default wait counts.
		PelrolixConfig.instance().getGlobalEC().clear();
		PelrolixConfig.UserConf user = PelrolixConfig.instance().getGlobalUC();
		// These are the same three fields signInOnPhone sets, so a sign-in from one test does not
		// carry into the next.
		user.g_session_code = "0";
		user.g_user_type = "0";
		user.g_user_org_code = "0";
		return phone;
	}

	/** Starts the app and goes to home, as a first start does: passes the AR notice, waits for the courses. */
	static Activity home(Phone phone) throws Exception {
		// The default wait holds until at least three courses are in the list; a test that needs a
		// particular course passes its own condition.
		return home(phone, () -> PelrolixConfig.instance().getCTAllContentList().size() >= 3);
	}

	/** As home(phone), waiting for the courses to be loaded as the test needs them. */
	static Activity home(Phone phone, BooleanSupplier loaded) throws Exception {
		// The launcher intent is the one the system fires from the home screen, so the app's own
		// entry activity starts.
		Intent launcher = phone.app().getPackageManager().getLaunchIntentForPackage(phone.app().getPackageName());
		Activity intro = phone.start(launcher);
		phone.allowPermissions(intro);
		AppStart.givesGpsFix(phone);
		// The main screen must be the next activity and the AR notice the one after it; any other
		// order fails the asserts.
		Activity home = phone.follow(20000);
		assertTrue(home instanceof CTMainView);
		Activity notice = phone.follow(5000);
		assertTrue(notice instanceof CTWarShowARWarning);
		// The activity returned is home, not the notice, which is approved here so the test is not
		// left behind it.
		notice.findViewById(R.id.btn_war_mission_approve).performClick();
		// Fails the test when the course condition does not hold within the time allowed.
		assertTrue(phone.waitFor(loaded, 20000));
		return home;
	}

	/**
	 * The state a non-member sign-in leaves (CTTabFragmentNonMember): the account kj_a_&lt;number&gt; on the
	 * server (session S&lt;number&gt;, user_org_code &lt;number&gt;), its preferences and session.
	 */
	static void signIn(Phone phone, String number, String name) throws Exception {
		// Every field is derived from number. For "5001" the row has user_id kj_a_5001, user_pw
		// pw5001, user_org_code 5001 and session S5001, the same values signInOnPhone writes, so
		// server and phone agree on the account.
		phone.server.store.table("users").add(new JSONObject().put("user_id", "kj_a_" + number).put("user_pw", "pw" + number)
				.put("user_name", name).put("user_type", "2").put("user_org_code", number).put("session", "S" + number));
		signInOnPhone(phone, number, name);
	}

	/** The phone's side of signIn: the preferences and the session in PelrolixConfig. */
	static void signInOnPhone(Phone phone, String number, String name) {
		PreferenceUtil.setCTNonMemberId(phone.app(), "kj_a_" + number);
		PreferenceUtil.setCTNonMemberPw(phone.app(), "pw" + number);
		PreferenceUtil.setCTNonMemberName(phone.app(), name);
		PreferenceUtil.setCTLoginWay(phone.app(), "nonmember");
		// The session is set directly rather than by a request, so no login goes to the server;
		// the party and org codes are the same fixed values for every user signed in this way.
		PelrolixConfig.UserConf user = PelrolixConfig.instance().getGlobalUC();
		user.g_session_code = "S" + number;
		user.g_user_type = "2";
		user.g_user_name = name;
		user.g_user_org_code = number;
		user.g_party_code = "1018";
		user.g_org_code = "410";
		PelrolixConfig.instance().setEmailId("kj_a_" + number);
	}

	/** The course's place in home's list. */
	static int index(String eduCode) {
		// Walks the global course list from 0 until the code matches, so for a list E1000, E1001
		// the code E1001 gives 1; an unknown code runs past the end and fails in get.
		int index = 0;
		while (!PelrolixConfig.instance().getGlobalEC().get(index).g_edu_code.equals(eduCode)) index++;
		return index;
	}

	/** Opens a course's detail as home does. */
	static Activity detail(Phone phone, String eduCode) {
		// Launched directly rather than by a tap on home; CTDetailView only receives the list
		// position, so the list must be in the order home loaded.
		return phone.launch(CTDetailView.class, new Intent(phone.app(), CTDetailView.class).putExtra("mainViewIndex", index(eduCode)));
	}

	/** Presses the detail's start button once it shows, and plays the content download through when one is asked for. */
	static void start(Phone phone, Activity detail, boolean download) throws Exception {
		View start = detail.findViewById(R.id.ct_detail_bt_start);
		// The button may still be hidden while the detail loads, so the click waits up to 10000 ms
		// for it; a button that never shows fails here.
		assertTrue(phone.waitFor(() -> start.getVisibility() == View.VISIBLE, 10000));
		start.performClick();
		// The download is played through by CourseTest only after the click, since the click is
		// what asks for it.
		if (download) CourseTest.download(phone, detail);
	}

	/** A signed-in user takes part in a course: its detail, start, the download; returns the start of the course's first screen (of the class). */
	static Intent takePart(Phone phone, String eduCode, Class<? extends Activity> screen) throws Exception {
		start(phone, detail(phone, eduCode), true);
		// Starts of other classes before the screen's, such as the download's, are taken off the
		// queue and passed over.
		return waitForStarted(phone, screen.getName(), 10000);
	}

	/** takePart up to the start of the mission map. */
	static Intent takePart(Phone phone, String eduCode) throws Exception {
		return takePart(phone, eduCode, CTMissionMap.class);
	}

	/** The next activity the app starts (of the class, when given), other starts passed over. */
	static Intent waitForStarted(Phone phone, String className, long millis) {
		// A one-element array lets the lambda hand back its match, since captured locals must be
		// effectively final.
		Intent[] found = new Intent[1];
		phone.waitFor(() -> {
			// Each check drains the started queue until a match. Intents without a component are
			// skipped, and a null className accepts the first that has one. Intents passed over
			// are gone for later callers.
			for (Intent next; found[0] == null && (next = phone.nextStarted()) != null; ) {
				if (next.getComponent() != null && (className == null || className.equals(next.getComponent().getClassName()))) found[0] = next;
			}
			return found[0] != null;
		}, millis);
		// The waitFor result is not checked, so this null check is what fails the test, naming the
		// class that never started.
		assertNotNull("no start of " + className, found[0]);
		return found[0];
	}

	/** Gives the activity's window the focus, as the window manager does when it is shown. */
	static void focus(Phone phone, Activity activity) {
		((ShadowViewRootImpl) Shadow.extract(activity.getWindow().getDecorView().getViewRootImpl())).callWindowFocusChanged(true);
		// Runs what the focus change posted before returning.
		phone.idle();
	}

	/** Taps the clickable view that shows the text (visible or not), as a finger on it would. */
	static void tap(View root, String text) {
		// The search is depth first, so when several views show the same text, the first in child
		// order is the one tapped.
		View view = find(root, text);
		assertNotNull(text, view);
		while (!view.hasOnClickListeners()) view = (View) view.getParent();
		// The click goes to the nearest view, from the text's own upwards, that has a click
		// listener.
		view.performClick();
	}

	/**
	 * Depth-first search for a TextView whose text equals the string, checking a view before its
	 * children; returns null when nothing matches.
	 */
	static View find(View view, String text) {
		// contentEquals compares characters only, so styled text matches on its characters alone.
		if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
		// The ViewGroup check sits in the loop condition, so a plain View runs no iterations.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = find(((ViewGroup) view).getChildAt(i), text);
			if (found != null) return found;
		}
		return null;
	}
}
