/*
 * Robolectric tests of paying for a course against the in-process server: in-app billing
 * cancelled, pending or bought; the web payment page; group codes; points covering the price;
 * repeat payment within three days; and the server's group code checks. A test signs in, opens the
 * course's detail, taps pay with choosePayment and pays through payInApp, browse or the group code
 * screen, passing each screen's result back to the one below with receiveResult. The detail then
 * downloads the course and starts the mission map. The static helpers signIn, signInOnServer,
 * inAppPayment, get and post are shared with MyPageTest, which pays and queries the server the
 * same way.
 */
package net.pelrolix;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;

import com.android.billingclient.api.BillingClient;

import net.pelrolix.activity.CTChoicePayment;
import net.pelrolix.activity.CTGroupCode;
import net.pelrolix.activity.CTMissionMap;
import net.pelrolix.activity.CTWarMissionActivityFour;
import net.pelrolix.activity.CTWarPaymentActivity;
import net.pelrolix.activity.CTWarPaymentInAppActivity;
import net.pelrolix.stubserver.PayApi;
import net.pelrolix.stubserver.Phone;
import net.pelrolix.util.PelrolixUtil;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import soldelix.apiclass.PelrolixConfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J8: paying for a course (in the app, on the web payment page, by group code), against the server replacement. */
@RunWith(RobolectricTestRunner.class)
public class PayTest {

	/** The phone's Bluetooth address: the device id that sign-in and logout send. */
	static final String DEVICE = "AA:BB:CC:00:50:01";

	/**
	 * Created per test; tests that need the screens start home and sign in themselves.
	 */
	private Phone phone;

	@Before
	public void setUp() throws Exception {
		// Only the phone is made here, so the group code check test can run without home or a
		// sign-in on the phone.
		phone = Journeys.phone();
	}

	@After
	public void tearDown() {
		// The duration scale is static; a test that sets it to 0 would otherwise leave animations
		// off for the tests after it.
		ValueAnimator.setDurationScale(1f);
		// Closed after every test so the next one starts with a new server store.
		phone.close();
	}

	@Test
	public void inAppPurchaseCancelledOrPendingLeavesTheCourseLockedAndAPurchaseOpensTheMap() throws Exception {
		Journeys.home(phone);
		signIn(phone);
		Activity detail = Journeys.detail(phone, "E1002");
		Activity choice = choosePayment(detail);

		// The billing stand-in answers unpaid: the user cancelled. The product ids have the prefix of
		// the course's statistic entry (seed.json).
		Activity inApp = payInApp(choice, 0);
		// The in-app screen gets the product id prefix as the "prefix_org" extra.
		assertEquals("g_ict_", inApp.getIntent().getStringExtra("prefix_org"));
		// An unpaid answer shows war_54 and leaves the payment choice open for another try.
		assertEquals(phone.app().getString(R.string.war_54), ShadowToast.getTextOfLatestToast());
		assertFalse(choice.isFinishing());
		// A pending purchase (not approved yet) is not paid either.
		BillingClient.leaveNextPurchasePending();
		payInApp(choice, 1);
		assertFalse(choice.isFinishing());
		// Neither the cancelled nor the pending purchase wrote a payment or a team row.
		assertTrue(phone.server.store.table("payments").isEmpty());
		assertTrue(phone.server.store.rows("teams", "user_org_code", "5001").isEmpty());

		BillingClient.allowNextPurchase();
		// The ticket at index 2 is ticket code "8", paid at 3900.
		payInApp(choice, 2);
		assertTrue(choice.isFinishing());
		List<JSONObject> payments = phone.server.store.rows("payments", "user_org_code", "5001");
		assertEquals(1, payments.size());
		assertEquals("8", payments.get(0).getString("ticket_code"));
		assertEquals("3900", payments.get(0).getString("paid_amount"));
		// The team row created for the user points back to the payment by its payment_code.
		assertEquals(payments.get(0).getString("payment_code"), phone.server.store.rows("teams", "user_org_code", "5001").get(0).getString("payment_code"));
		// The choice's result makes the detail download the course and start the map.
		shadowOf(detail).receiveResult(choice.getIntent(), shadowOf(choice).getResultCode(), shadowOf(choice).getResultIntent());
		CourseTest.download(phone, detail);
		Activity map = phone.start(Journeys.waitForStarted(phone, CTMissionMap.class.getName(), 10000));
		assertFalse(map.isFinishing());
		// After the download the global EMC list holds two entries, and the global team's
		// g_is_union_pay holds the ticket code "8".
		assertEquals(2, PelrolixConfig.instance().getGloablEMC().size());
		assertEquals("8", PelrolixConfig.instance().getGlobalTC().g_is_union_pay);
		assertTrue(inApp.isFinishing());

		// Refunded (as CTRefund asks), the course is not paid now: the app's own record of the payment
		// passes its payment choice, but the mission list (109, team_code null) gives no missions.
		assertEquals("0", new JSONObject(post(phone.base + "/charge/refund.do", Map.of("payment_code", payments.get(0).getString("payment_code"),
				"user_code", "5001", "refund_amount", PelrolixUtil.encAES(phone.app(), "1")))).getString("code"));
		Activity again = Journeys.detail(phone, "E1002");
		choice = choosePayment(again);
		choice.findViewById(R.id.ct_choice_payment_pay).performClick();
		// The app still lets the choice through, showing ct_string_207; the server side decides
		// what the map gets.
		assertEquals(phone.app().getString(R.string.ct_string_207), ShadowToast.getTextOfLatestToast());
		shadowOf(again).receiveResult(choice.getIntent(), shadowOf(choice).getResultCode(), shadowOf(choice).getResultIntent());
		// The download after the result brings no missions, so the global EMC list ends empty.
		assertTrue(phone.waitFor(() -> PelrolixConfig.instance().getGloablEMC().isEmpty(), 10000));
	}

	/** A ticket's price does not carry over to the next choice: the adult ticket cancelled, the student ticket costs the course's price. */
	@Test
	public void eachTicketChoiceStartsFromTheCoursesPrice() throws Exception {
		Journeys.home(phone);
		signIn(phone);
		Activity choice = choosePayment(Journeys.detail(phone, "E1004"));
		// Index 2 costs 3900; index 0 chosen next still costs 3000, the course's price, so the
		// earlier choice leaves nothing behind.
		assertEquals(3900, payInApp(choice, 2).getIntent().getIntExtra("edu_price", 0));
		assertEquals(3000, payInApp(choice, 0).getIntent().getIntExtra("edu_price", 0));
	}

	@Test
	public void webPaymentPageUnpaidKeepsTheCourseLockedAndPaidOpensIt() throws Exception {
		Journeys.home(phone);
		signIn(phone);
		Activity detail = Journeys.detail(phone, "E1005");
		Activity choice = choosePayment(detail);

		// The first visit to the web page is left unpaid: the server has not been told to let a
		// payment through.
		choice.findViewById(R.id.ct_choice_payment_pay).performClick();
		Activity web = phone.follow(5000);
		assertTrue(web instanceof CTWarPaymentActivity);
		browse(web);
		assertTrue(web.isFinishing());
		// The web screen's unpaid result keeps the choice open with war_54 and writes no payment.
		shadowOf(choice).receiveResult(web.getIntent(), shadowOf(web).getResultCode(), shadowOf(web).getResultIntent());
		assertEquals(phone.app().getString(R.string.war_54), ShadowToast.getTextOfLatestToast());
		assertFalse(choice.isFinishing());
		assertTrue(phone.server.store.table("payments").isEmpty());

		// Lets the next web payment through with one ticket, so the second visit pays.
		PayApi.allowNextWebPayment(phone.server, 1);
		choice.findViewById(R.id.ct_choice_payment_pay).performClick();
		web = phone.follow(5000);
		browse(web);
		shadowOf(choice).receiveResult(web.getIntent(), shadowOf(web).getResultCode(), shadowOf(web).getResultIntent());
		assertTrue(choice.isFinishing());
		JSONObject payment = phone.server.store.rows("payments", "user_org_code", "5001").get(0);
		assertEquals("E1005", payment.getString("edu_code"));
		// The payment row records the web page's method, "card", not the in-app one.
		assertEquals("card", payment.getString("pay_method"));
		shadowOf(detail).receiveResult(choice.getIntent(), shadowOf(choice).getResultCode(), shadowOf(choice).getResultIntent());
		CourseTest.download(phone, detail);
		assertNotNull(Journeys.waitForStarted(phone, CTMissionMap.class.getName(), 10000));
		JSONObject answer = new JSONObject(get(phone.base + "/API/Education/takePartEducation.do?session=S5001&edu_code=E1005"));
		// isteam "1" after paying on the web, where a refund leaves it "0".
		assertEquals("1", answer.getString("isteam"));
	}

	@Test
	public void wrongGroupCodeIsRefusedAndTheSeedCodeOpensTheCourse() throws Exception {
		Journeys.home(phone);
		signIn(phone);
		Activity detail = Journeys.detail(phone, "E1004");
		Activity choice = choosePayment(detail);
		choice.findViewById(R.id.ct_choice_payment_group_code).performClick();
		Activity code = phone.follow(5000);
		assertTrue(code instanceof CTGroupCode);

		((EditText) code.findViewById(R.id.ct_group_code_enter)).setText("G9999");
		code.findViewById(R.id.ct_group_code_ok).performClick();
		String refused = phone.app().getString(R.string.war_81);
		assertTrue(phone.waitFor(() -> refused.equals(ShadowToast.getTextOfLatestToast()), 5000));
		assertFalse(code.isFinishing());

		((EditText) code.findViewById(R.id.ct_group_code_enter)).setText("G1004");
		code.findViewById(R.id.ct_group_code_ok).performClick();
		assertTrue(phone.waitFor(code::isFinishing, 5000));
		shadowOf(choice).receiveResult(code.getIntent(), shadowOf(code).getResultCode(), shadowOf(code).getResultIntent());
		assertTrue(choice.isFinishing());
		shadowOf(detail).receiveResult(choice.getIntent(), shadowOf(choice).getResultCode(), shadowOf(choice).getResultIntent());
		CourseTest.download(phone, detail);
		// Animations off, as in MapTest: the map's bouncing marker would ask for frames for ever.
		ValueAnimator.setDurationScale(0f);
		Activity map = phone.start(Journeys.waitForStarted(phone, CTMissionMap.class.getName(), 10000));
		// Joining by code stores the code on the user's team row.
		assertEquals("G1004", phone.server.store.rows("teams", "user_org_code", "5001").get(0).getString("join_code"));
		// The course's first mission opens from the map and shows its question.
		Journeys.focus(phone, map);
		((View) map.findViewById(R.id.ct_mission_map_icon).getParent()).performClick();
		Activity quiz = phone.start(shadowOf(map).getNextStartedActivityForResult().intent);
		assertTrue(quiz instanceof CTWarMissionActivityFour);
		// Next reveals the question with its four choices.
		quiz.findViewById(R.id.war_btn_next).performClick();
		assertEquals(View.VISIBLE, quiz.findViewById(R.id.war_rl_question).getVisibility());
		assertTrue(Phone.texts(quiz.findViewById(R.id.war_rl_question)).containsAll(List.of("Two", "Three", "Four", "Five")));
	}

	@Test
	public void pointsThatCoverThePricePayWithoutAPurchase() throws Exception {
		// 3000 points, equal to the price of E1004, so the points cover it fully.
		phone.server.store.table("points").add(new JSONObject().put("user_org_code", "5001").put("point", 3000).put("point_type", "1"));
		Journeys.home(phone);
		signIn(phone);
		Activity choice = choosePayment(Journeys.detail(phone, "E1004"));
		choice.findViewById(R.id.ct_choice_payment_pay).performClick();
		// Picks the ticket at index 0, whose price is 3000, then waits for the dialog titled
		// ct_string_137 before confirming it.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertTrue(phone.waitFor(() -> {
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			return dialog.isShowing() && phone.app().getString(R.string.ct_string_137).equals(String.valueOf(shadowOf(dialog).getTitle()));
		}, 5000));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Activity inApp = phone.follow(5000);
		assertTrue(inApp instanceof CTWarPaymentInAppActivity);
		assertTrue(phone.waitFor(inApp::isFinishing, 5000));
		// The in-app screen finishes by itself with result code 901, without a purchase.
		assertEquals(901, shadowOf(inApp).getResultCode());
		JSONObject payment = phone.server.store.rows("payments", "user_org_code", "5001").get(0);
		assertEquals("0", payment.getString("paid_amount"));
		assertEquals(3000, payment.getInt("pelrolix_point"));
		JSONObject points = new JSONObject(get(phone.base + "/API/Education/getCpPointHistoryForMobile.do?session=S5001"));
		// Paying with every point leaves the user's total at "0".
		assertEquals("0", points.getString("totalPoint"));
		// The server holds the user to the points they have.
		JSONObject again = new JSONObject(post(phone.base + "/API/Payment/regPaymentInfoForSelfGuide.do",
				Map.of("session", "S5001", "edu_code", "E1004", "pelrolixPoint", "3000", "ticket_code", "0")));
		assertEquals("102", again.getString("result"));
	}

	@Test
	public void paymentWithinThreeDaysReturnsItsResultWithAnIntent() throws Exception {
		Journeys.home(phone);
		signIn(phone);
		// Stores a payment time of now under the key of user kj_a_5001 and course E1004, so the
		// app sees a payment made within the last three days.
		PreferenceManager.getDefaultSharedPreferences(phone.app()).edit()
				.putLong("kj_a_5001_E1004_pay_date", System.currentTimeMillis()).commit();
		Activity choice = choosePayment(Journeys.detail(phone, "E1004"));
		choice.findViewById(R.id.ct_choice_payment_pay).performClick();
		// The choice finishes on the tap itself with result code 832 and a result intent, without
		// opening a payment screen.
		assertTrue(choice.isFinishing());
		assertEquals(832, shadowOf(choice).getResultCode());
		assertNotNull(shadowOf(choice).getResultIntent());
		// The app also reports it to the server, which stores an error row with code "104".
		assertTrue(phone.waitFor(() -> !phone.server.store.table("payment_errors").isEmpty(), 5000));
		assertEquals("104", phone.server.store.table("payment_errors").get(0).getString("error_code"));
	}

	@Test
	public void groupCodeCheckRefusesACodeTakenBeforeOrUsedUp() throws Exception {
		// Only the server account is needed: every check here is a raw request.
		signInOnServer(phone);
		// G77 is a code for E1004 that one member may use.
		phone.server.store.table("group_codes").add(new JSONObject().put("join_code", "G77").put("edu_code", "E1004").put("use_limit_amt", "1"));
		String check = phone.base + "/API/Education/groupCodeValidation.do?session=S5001&edu_code=E1004&edu_join_code=";
		// An unknown code and a code of another course both answer "105".
		assertEquals("105", new JSONObject(get(check + "G77x")).getString("result"));
		assertEquals("105", new JSONObject(get(check.replace("E1004", "E1005") + "G77")).getString("result"));
		assertEquals("0", new JSONObject(get(check + "G77")).getString("result"));
		// Another user's team already holds G77; with a use limit of 1 the code is used up and the
		// check answers "102".
		phone.server.store.table("teams").add(new JSONObject().put("team_code", "9").put("edu_code", "E1004")
				.put("user_org_code", "7001").put("join_code", "G77"));
		assertEquals("102", new JSONObject(get(check + "G77")).getString("result"));
		// The user's own team already joined E1004 with G1004, so checking that code again answers
		// "101".
		phone.server.store.table("teams").add(new JSONObject().put("team_code", "10").put("edu_code", "E1004")
				.put("user_org_code", "5001").put("join_code", "G1004"));
		assertEquals("101", new JSONObject(get(check + "G1004")).getString("result"));
	}

	/** Taps pay on the course's detail and returns the payment choice it opens. */
	private Activity choosePayment(Activity detail) throws Exception {
		// The detail shows its pay buttons only after loading the course, so their layout is
		// awaited before the tap.
		View payAndFree = detail.findViewById(R.id.ct_detail_bt_pay_and_free_layout);
		assertTrue(phone.waitFor(() -> payAndFree.getVisibility() == View.VISIBLE, 10000));
		detail.findViewById(R.id.ct_detail_bt_pay).performClick();
		Activity choice = phone.follow(5000);
		assertTrue(choice instanceof CTChoicePayment);
		return choice;
	}

	/** Taps pay, picks a ticket, lets the in-app payment screen run and hands its result back. */
	private Activity payInApp(Activity choice, int ticket) throws Exception {
		// The tap opens a ticket dialog; clickOnItem picks the ticket by its index in the list.
		choice.findViewById(R.id.ct_choice_payment_pay).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(ticket);
		Activity inApp = phone.follow(5000);
		assertTrue(inApp instanceof CTWarPaymentInAppActivity);
		// The in-app screen finishes by itself once billing has answered, whatever the answer.
		assertTrue(phone.waitFor(inApp::isFinishing, 5000));
		// Hands back the result and the result intent, so the choice reacts as it would after a
		// real payment.
		shadowOf(choice).receiveResult(inApp.getIntent(), shadowOf(inApp).getResultCode(), shadowOf(inApp).getResultIntent());
		return inApp;
	}

	/**
	 * Plays the web view's browser, which does not run under Robolectric: loads the page the
	 * activity asked for and reports it finished; the app then calls the page's ChargeDialog.start,
	 * whose script puts its arguments in the page's form in order and submits it; the answer's
	 * refresh address is where the page goes next, which the app watches.
	 */
	private void browse(Activity activity) throws Exception {
		WebView view = activity.findViewById(R.id.wv1);
		ShadowWebView web = shadowOf(view);
		// The address the activity asked the web view to load is fetched with a plain GET to get
		// the page's form.
		String address = web.getLastLoadedUrl();
		String page = get(address);
		WebViewClient client = web.getWebViewClient();
		// Reporting the page finished makes the app load its javascript call, which becomes the
		// last loaded URL.
		client.onPageFinished(view, address);
		String call = web.getLastLoadedUrl();
		assertTrue(call, call.startsWith("javascript:ChargeDialog.start("));
		// The call's single-quoted arguments, in order; the form's hidden field names, in order;
		// each name gets the argument at the same index.
		List<String> args = all(Pattern.compile("'([^']*)'"), call);
		List<String> names = all(Pattern.compile("<input type=\"hidden\" name=\"([^\"]+)\">"), page);
		Matcher action = Pattern.compile("<form id=\"charge\" method=\"post\" action=\"([^\"]+)\">").matcher(page);
		assertTrue(action.find());
		Map<String, String> form = new LinkedHashMap<>();
		// Assumes at least as many arguments as fields; an extra argument is ignored, a missing
		// one throws IndexOutOfBoundsException.
		for (int i = 0; i < names.size(); i++) form.put(names.get(i), args.get(i));
		// The form's action is resolved against the page's address, so a relative action works.
		String answer = post(new URL(new URL(address), action.group(1)).toString(), form);
		// Takes the address after "url=" in the answer's refresh, up to the closing quote.
		Matcher next = Pattern.compile("url=([^\"]+)\"").matcher(answer);
		assertTrue(answer, next.find());
		// Given to the client as the page's next address, as a browser would; the app reads the
		// payment result from it.
		client.shouldOverrideUrlLoading(view, next.group(1));
		phone.idle();
	}

	/**
	 * Collects group 1 of every match, in order; an empty list when nothing matches.
	 */
	private static List<String> all(Pattern pattern, String text) {
		List<String> out = new ArrayList<>();
		for (Matcher m = pattern.matcher(text); m.find(); ) out.add(m.group(1));
		return out;
	}

	/** The account on the server as a non-member sign-in on this phone leaves it. */
	static void signInOnServer(Phone phone) throws Exception {
		// User 5001 with session S5001 and the phone's device id; user_type "2" is the type this
		// sign-in leaves.
		phone.server.store.table("users").add(new JSONObject().put("user_id", "kj_a_5001").put("user_pw", "pw5001")
				.put("user_name", "Mina").put("user_type", "2").put("user_org_code", "5001").put("session", "S5001")
				.put("device_id", DEVICE));
	}

	/**
	 * The state a non-member sign-in (CTTabFragmentNonMember) leaves: the account on the server,
	 * its preferences and the session in PelrolixConfig.
	 */
	static void signIn(Phone phone) throws Exception {
		// Order matters: the account row first, then the Bluetooth address, so the device id the
		// phone sends matches the row's device_id.
		signInOnServer(phone);
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setAddress(DEVICE);
		Journeys.signInOnPhone(phone, "5001", "Mina");
	}

	/**
	 * A purchase in the app as CTWarPaymentInAppActivity reports it to the server (its counts
	 * encrypted by the app's own encAES). Returns the server's answer.
	 */
	static JSONObject inAppPayment(Phone phone, String eduCode, String ticketCode) throws Exception {
		// Reports 3000 paid whatever the ticket code, with paid_amount and use_limit_amt encrypted
		// by encAES and "S5001" as both user_code and session.
		return new JSONObject(post(phone.base + "/API/Payment/regPaymentInfoForSelfGuide.do", Map.of(
				"type", "regPaymentInfoForSelfGuide", "edu_code", eduCode, "user_code", "S5001", "session", "S5001",
				"paid_amount", PelrolixUtil.encAES(phone.app(), "3000"), "pelrolixPoint", "0",
				"pay_method", "android_in_app", "ticket_code", ticketCode, "join_code_type", "2",
				"use_limit_amt", PelrolixUtil.encAES(phone.app(), "1"))));
	}

	/**
	 * Reads the whole body as UTF-8; an HTTP error status makes openStream throw instead of
	 * returning the body.
	 */
	static String get(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/**
	 * Form-encodes the fields in the map's iteration order, joined by '&'; Map.of has no set
	 * order, LinkedHashMap keeps insertion order.
	 */
	static String post(String url, Map<String, String> form) throws Exception {
		StringBuilder body = new StringBuilder();
		for (Map.Entry<String, String> field : form.entrySet()) {
			if (body.length() > 0) body.append('&');
			body.append(URLEncoder.encode(field.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(field.getValue(), "UTF-8"));
		}
		// Sends the body as a form POST and returns the answer as UTF-8; an HTTP error status
		// makes getInputStream throw.
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setRequestMethod("POST");
		connection.setDoOutput(true);
		connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		try (OutputStream out = connection.getOutputStream()) {
			out.write(body.toString().getBytes(StandardCharsets.UTF_8));
		}
		try (InputStream in = connection.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}
}
