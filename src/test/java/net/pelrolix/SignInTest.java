/*
 * Walks each sign-in path through the real screens on a Robolectric phone whose server is a stub:
 * guest, member login, sign-up, Kakao, password reset and two push notices. A test opens an entry
 * screen with open() or a journey from home, types into fields with type(), taps with tap(), takes
 * each newly started screen from phone.follow() and passes results back with returnResult().
 * Outcomes are checked as toasts, as rows and request counts on the stub server, and as the
 * session, org code and name in PelrolixConfig through assertSignedInAs(). setUp resets the shared
 * config and the Kakao session account, and tearDown destroys every screen open() started before
 * closing the phone.
 */
package net.pelrolix;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.widget.EditText;

import com.kakao.auth.Session;

import net.pelrolix.activity.AlertDialogActivity;
import net.pelrolix.activity.AlertDialogMultiLoginActivity;
import net.pelrolix.activity.CTDetailView;
import net.pelrolix.activity.CTFindPasswordChange;
import net.pelrolix.activity.CTFindPasswordEmail;
import net.pelrolix.activity.CTFindPasswordToken;
import net.pelrolix.activity.CTLogin;
import net.pelrolix.activity.CTMyPage;
import net.pelrolix.activity.CTTabFragmentMember;
import net.pelrolix.activity.CTTabFragmentNonMember;
import net.pelrolix.activity.CTTabFragmentSignUp;
import net.pelrolix.intro.Intro;
import net.pelrolix.stubserver.Phone;
import net.pelrolix.stubserver.StubServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.security.Permission;
import java.util.ArrayList;
import java.util.List;

import soldelix.apiclass.PelrolixConfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** J5, J6, J7, J20: guest sign-in, login, sign-up, Kakao sign-in, password reset, the 444 notice. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

	private static final String EMAIL = "mina@example.com";
	/**
	 * Letters and digits of enough length: sign-up accepts it, unlike walk20 and walkingtour
	 * below.
	 */
	private static final String PASSWORD = "walk2024";

	private Phone phone;
	/**
	 * Only screens from open() are kept; tearDown takes them through pause, stop and destroy.
	 */
	private final List<ActivityController<?>> started = new ArrayList<>();

	@Before
	public void setUp() throws Exception {
		phone = new Phone();
		// PelrolixConfig is reached through one shared instance, so its course list and session
		// are reset to keep a test from starting where the previous one ended.
		PelrolixConfig.instance().getGlobalEC().clear();
		PelrolixConfig.instance().getGlobalUC().g_session_code = PelrolixConfig.get_manager_initial_session_code();
		// With no account set, a Kakao sign-in gets no user unless a test sets one, as
		// kakaoSignInLogsIn does.
		Session.setAccountForSignIn(null, null);
		// The id a phone has: the app names the device by it when it has no Bluetooth address.
		Settings.Secure.putString(phone.app().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
	}

	@After
	public void tearDown() {
		// CTLogin leaves the Kakao session (static) when it is destroyed.
		for (ActivityController<?> controller : started) controller.pause().stop().destroy();
		Session.setAccountForSignIn(null, null);
		phone.close();
	}

	/** Starts a screen as its test's entry and keeps it to be destroyed after the test. */
	private <T extends Activity> T open(Class<T> type) {
		// setup() takes the screen through create, start and resume, so it is ready for clicks
		// when returned.
		ActivityController<T> controller = Robolectric.buildActivity(type, new Intent(phone.app(), type)).setup();
		started.add(controller);
		phone.idle();
		return controller.get();
	}

	/** Intro, home, a course, its download button: the guest sign-in that the detail page opens. */
	private Activity guestSignInFromCourse() throws Exception {
		Activity detail = CourseTest.detailFromHome(phone, Journeys.home(phone), "Old Town Walk");
		assertTrue(String.valueOf(detail), detail instanceof CTDetailView);
		tap(detail, R.id.ct_detail_bt_download);
		// The detail page starts the sign-in screen itself; follow takes that newly started
		// screen, allowing up to 5000 ms.
		Activity guest = phone.follow(5000);
		assertTrue(String.valueOf(guest), guest instanceof CTTabFragmentNonMember);
		return guest;
	}

	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	private void tap(Activity activity, int id) {
		activity.findViewById(id).performClick();
		phone.idle();
	}

	private boolean toasted(int message) {
		String text = phone.app().getString(message);
		// The toast text is polled for up to 10000 ms, since many toasts follow a server reply on
		// another thread.
		return phone.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()), 10000);
	}

	/** Hands the finished screen's result to the screen that started it, as the system does. */
	private void returnResult(Activity parent, Activity child) {
		// The child's own intent is passed as the request, as the parent started it.
		shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
		phone.idle();
	}

	private int requests(String key) {
		int n = 0;
		// The stub server logs each request with its key, for example user/addNewUser.
		for (StubServer.Request request : phone.server.requests()) if (request.key.equals(key)) n++;
		return n;
	}

	private JSONObject user(String userId) {
		List<JSONObject> rows = phone.server.store.rows("users", "user_id", userId);
		// Exactly one row must match, so a duplicate sign-up would fail here.
		assertEquals(1, rows.size());
		return rows.get(0);
	}

	/** The session that the app holds is the user's, and so is the user_org_code. */
	private void assertSignedInAs(JSONObject user) throws Exception {
		assertEquals(user.getString("session"), PelrolixConfig.instance().getGlobalUC().g_session_code);
		assertEquals(user.getString("user_org_code"), PelrolixConfig.instance().getGlobalUC().g_user_org_code);
		assertEquals(user.getString("user_name"), PelrolixConfig.instance().getGlobalUC().g_user_name);
	}

	/** Sign-up from the login chooser; CTLogin then logs the new member in and opens my page. */
	private CTLogin signUp(String name, String email, String password) throws Exception {
		CTLogin login = open(CTLogin.class);
		tap(login, R.id.ct_login_bottom);
		Activity signUp = phone.follow(5000);
		assertTrue(signUp instanceof CTTabFragmentSignUp);
		type(signUp, R.id.ct_sign_up_name, name);
		type(signUp, R.id.ct_sign_up_id, email);
		type(signUp, R.id.ct_sign_up_pw, password);
		type(signUp, R.id.ct_sign_up_pw_2, password);
		tap(signUp, R.id.bt_non_member_ok);
		// The sign-up screen finishes once the server has accepted the member, and its result lets
		// CTLogin log in.
		assertTrue(phone.waitFor(signUp::isFinishing, 10000));
		returnResult(login, signUp);
		assertTrue(phone.waitFor(login::isFinishing, 10000));
		assertEquals(CTMyPage.class.getName(), phone.nextStarted().getComponent().getClassName());
		return login;
	}

	@Test
	public void guestSignsInFromACourseDetail() throws Exception {
		Activity guest = guestSignInFromCourse();
		type(guest, R.id.et_non_member_name, "Mina");
		tap(guest, R.id.bt_non_member_ok);
		assertTrue(phone.waitFor(guest::isFinishing, 20000));
		// The guest screen finishes with result 811 for the detail page that started it.
		assertEquals(811, shadowOf(guest).getResultCode());
		List<JSONObject> users = phone.server.store.rows("users", "user_name", "Mina");
		assertEquals(1, users.size());
		assertEquals("2", users.get(0).getString("user_type"));
		// A guest's id is the non-member prefix, then the ANDROID_ID set in setUp, then an
		// underscore.
		assertTrue(users.get(0).getString("user_id").startsWith(PelrolixConfig.get_non_member_id() + "a1b2c3d4e5f60718_"));
		assertSignedInAs(users.get(0));
	}

	@Test
	public void guestNeedsTheTermsAndAnAllowedName() throws Exception {
		Activity guest = guestSignInFromCourse();
		// Three refusals in turn: no name, a disallowed name, then the check box tapped; no
		// addNewUser request is made, and the screen stays open.
		tap(guest, R.id.bt_non_member_ok);
		assertTrue(toasted(R.string.jejuminsok_11));
		type(guest, R.id.et_non_member_name, "Sexy Sam");
		tap(guest, R.id.bt_non_member_ok);
		assertTrue(toasted(R.string.ct_string_159));
		type(guest, R.id.et_non_member_name, "Mina");
		tap(guest, R.id.war_rl_question_report_check);
		tap(guest, R.id.bt_non_member_ok);
		assertTrue(toasted(R.string.ct_string_193));
		assertEquals(0, requests("user/addNewUser"));
		assertFalse(guest.isFinishing());
	}

	@Test
	public void memberSignsUpThenLogsInWithTheSameIdAndPassword() throws Exception {
		signUp("Mina", EMAIL, PASSWORD);
		JSONObject user = user(EMAIL);
		assertEquals("1", user.getString("user_type"));
		assertSignedInAs(user);
		String firstSession = user.getString("session");

		CTLogin login = open(CTLogin.class);
		tap(login, R.id.ct_login_member);
		Activity member = phone.follow(5000);
		assertTrue(member instanceof CTTabFragmentMember);
		type(member, R.id.et_non_member_name, EMAIL);
		type(member, R.id.et_non_member_pw, "walk2025");
		tap(member, R.id.bt_non_member_ok);
		// A wrong password gives log_op11 and an unknown id gives log_op10.
		assertTrue(toasted(R.string.log_op11));
		type(member, R.id.et_non_member_name, "nobody@example.com");
		tap(member, R.id.bt_non_member_ok);
		assertTrue(toasted(R.string.log_op10));
		type(member, R.id.et_non_member_name, EMAIL);
		type(member, R.id.et_non_member_pw, PASSWORD);
		tap(member, R.id.bt_non_member_ok);
		assertTrue(phone.waitFor(member::isFinishing, 10000));
		// A member login finishes with 801, and CTLogin finishes once it receives that result.
		assertEquals(801, shadowOf(member).getResultCode());
		returnResult(login, member);
		assertTrue(login.isFinishing());
		// The same row object is read again: the login must have given it a new session, which the
		// app now holds.
		assertFalse(firstSession.equals(user.getString("session")));
		assertSignedInAs(user);
	}

	@Test
	public void signUpRefusesATakenIdAndWeakPasswords() throws Exception {
		signUp("Mina", EMAIL, PASSWORD);
		Activity signUp = open(CTTabFragmentSignUp.class);
		type(signUp, R.id.ct_sign_up_name, "Jun");
		type(signUp, R.id.ct_sign_up_id, "jun@example.com");
		type(signUp, R.id.ct_sign_up_pw, "walk20");
		type(signUp, R.id.ct_sign_up_pw_2, "walk20");
		tap(signUp, R.id.bt_non_member_ok);
		// walk20 is refused with join_op17 and walkingtour with join_op16, both before any server
		// request; the one addNewUser counted is the first sign-up's.
		assertTrue(toasted(R.string.join_op17));
		type(signUp, R.id.ct_sign_up_pw, "walkingtour");
		type(signUp, R.id.ct_sign_up_pw_2, "walkingtour");
		tap(signUp, R.id.bt_non_member_ok);
		assertTrue(toasted(R.string.join_op16));
		assertEquals(1, requests("user/addNewUser"));
		type(signUp, R.id.ct_sign_up_id, EMAIL);
		type(signUp, R.id.ct_sign_up_pw, "river2025");
		type(signUp, R.id.ct_sign_up_pw_2, "river2025");
		tap(signUp, R.id.bt_non_member_ok);
		// The taken id is refused with join_op1 and the existing row keeps its name.
		assertTrue(toasted(R.string.join_op1));
		assertFalse(signUp.isFinishing());
		assertEquals("Mina", user(EMAIL).getString("user_name"));
	}

	@Test
	public void kakaoSignInLogsIn() throws Exception {
		// Kakao account 4242 becomes user id 4242_KakaoIDPelrolix on the server.
		Session.setAccountForSignIn(4242L, "Jun");
		CTLogin login = open(CTLogin.class);
		tap(login, R.id.ct_login_kakao);
		assertTrue(phone.waitFor(login::isFinishing, 10000));
		assertEquals(CTMyPage.class.getName(), phone.nextStarted().getComponent().getClassName());
		JSONObject user = user("4242_KakaoIDPelrolix");
		assertEquals("Jun", user.getString("user_name"));
		assertSignedInAs(user);
		// The way the user signed in is stored in the preferences as kakao.
		assertEquals("kakao", net.pelrolix.util.PelrolixUtil.PreferenceUtil.getCTLoginWay(login));
	}

	@Test
	public void passwordResetByTheMailedCode() throws Exception {
		signUp("Mina", EMAIL, PASSWORD);
		Activity member = open(CTTabFragmentMember.class);
		tap(member, R.id.ct_find_pw_go);
		Activity email = phone.follow(5000);
		assertTrue(email instanceof CTFindPasswordEmail);
		type(email, R.id.et_find_pw_email, EMAIL);
		tap(email, R.id.bt_find_pw_email_send);
		Activity token = phone.follow(10000);
		assertTrue(token instanceof CTFindPasswordToken);
		// The stub server keeps each sent mail as a row; the reset code is read from it.
		List<JSONObject> mails = phone.server.store.rows("mails", "to", EMAIL);
		assertEquals(1, mails.size());
		type(token, R.id.et_find_pw_token, "wrong");
		tap(token, R.id.bt_find_pw_token_send);
		assertTrue(toasted(R.string.find_password_op19));
		type(token, R.id.et_find_pw_token, mails.get(0).getString("token"));
		tap(token, R.id.bt_find_pw_token_send);
		Activity change = phone.follow(10000);
		assertTrue(change instanceof CTFindPasswordChange);
		type(change, R.id.et_find_pw_change, "river2025");
		type(change, R.id.et_find_pw_change_confirm, "river2025");
		tap(change, R.id.bt_find_pw_change_send);
		assertTrue(phone.waitFor(change::isFinishing, 10000));
		assertTrue(toasted(R.string.find_password_op23));
		// Results go back down the chain, change to token and then token to email, and both
		// screens finish.
		returnResult(token, change);
		returnResult(email, token);
		assertTrue(token.isFinishing() && email.isFinishing());

		type(member, R.id.et_non_member_name, EMAIL);
		type(member, R.id.et_non_member_pw, PASSWORD);
		tap(member, R.id.bt_non_member_ok);
		// The old password is now refused, and the new one then logs in.
		assertTrue(toasted(R.string.log_op11));
		type(member, R.id.et_non_member_pw, "river2025");
		tap(member, R.id.bt_non_member_ok);
		assertTrue(phone.waitFor(member::isFinishing, 10000));
		assertSignedInAs(user(EMAIL));
	}

	/** Stands in for the process's end: System.exit throws instead. */
	private static class NoExit extends SecurityManager {
		@Override
		public void checkPermission(Permission permission) {
		}

		@Override
		public void checkExit(int status) {
			throw new SecurityException("exit " + status);
		}
	}

	@Test
	public void pushNoticeOpenedWithNobodySignedInTakesThePushToSignIn() throws Exception {
		// A session code of 0 is how this test sets nobody signed in.
		PelrolixConfig.instance().getGlobalUC().g_session_code = "0";
		Intent intent = new Intent(phone.app(), AlertDialogActivity.class).putExtra("gcm_type", "11")
				.putExtra("gcm_message", "").putExtra("room_code", "7").putExtra("room_title", "Lanterns");
		Activity notice = phone.launch(AlertDialogActivity.class, intent);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		phone.idle();
		// The positive button starts Intro, passing on the push type and the room code, and closes
		// the notice.
		Intent next = shadowOf(notice).getNextStartedActivity();
		assertEquals(Intro.class.getName(), next.getComponent().getClassName());
		assertEquals("11", next.getStringExtra("push_type"));
		assertEquals("7", next.getStringExtra("room_code"));
		assertTrue(notice.isFinishing());
	}

	@Test
	public void signedInElsewhereNoticeEndsTheApp() throws Exception {
		Intent intent = new Intent(phone.app(), AlertDialogMultiLoginActivity.class).putExtra("gcm_type", "444");
		Activity notice = phone.launch(AlertDialogMultiLoginActivity.class, intent);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(phone.app().getString(R.string.war_58), String.valueOf(shadowOf(dialog).getMessage()));
		assertEquals(phone.app().getString(R.string.war_61), String.valueOf(shadowOf(dialog).getTitle()));
		// Installed only around the click and removed in finally, so no other code in the run
		// meets it.
		System.setSecurityManager(new NoExit());
		try {
			dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
			phone.idle();
			// Reached only if the click returned without System.exit being called.
			fail("the app went on");
		} catch (SecurityException e) {
			// The app exits with status 0, and the notice is finishing as well.
			assertEquals("exit 0", e.getMessage());
		} finally {
			System.setSecurityManager(null);
		}
		assertTrue(notice.isFinishing());
	}
}
