/*
 * Robolectric tests that drive the app's my page, its settings, ticket and refund screens against
 * the stub server that a Phone holds. Each test gets a fresh Phone, a home screen and a sign-in
 * from setUp, then works as user_org_code 5001 with session S5001. Data is seeded straight into
 * phone.server.store tables or through PayTest and TreasureTest helpers. The test then opens my
 * page from home's button and follows each screen it starts, checking both the shown texts or
 * toasts and the stored rows. finishAndReview swaps Libcore.os and the animator duration scale and
 * puts both back in its finally block.
 */
package net.pelrolix;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.MediaStore;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import net.pelrolix.activity.CTMainView;
import net.pelrolix.activity.CTMissionMapTreasure;
import net.pelrolix.activity.CTMyPage;
import net.pelrolix.activity.CTMyPageEvent;
import net.pelrolix.activity.CTMyPageSetting;
import net.pelrolix.activity.CTMyPortfolioDetail;
import net.pelrolix.activity.CTRefund;
import net.pelrolix.activity.CTTicketConfirm;
import net.pelrolix.activity.CTTicketGroupManage;
import net.pelrolix.activity.CTWarMissionActivityFour;
import net.pelrolix.activity.CTWarMissionActivityOX;
import net.pelrolix.activity.CTWarMissionActivityReport;
import net.pelrolix.activity.CTWarMissionActivityShort;
import net.pelrolix.activity.CTWarMissionComplete;
import net.pelrolix.activity.CTWarMissionReview;
import net.pelrolix.stubserver.PayApi;
import net.pelrolix.stubserver.Phone;
import net.pelrolix.util.PelrolixUtil.PreferenceUtil;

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

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import libcore.io.Libcore;
import libcore.io.Os;
import soldelix.apiclass.PelrolixConfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J18 my page and its settings, J19 tickets and refunds, against the server replacement. */
@RunWith(RobolectricTestRunner.class)
public class MyPageTest {

	/**
	 * The test's device and stub server, made in setUp and closed in tearDown.
	 */
	private Phone phone;
	/**
	 * The home screen; myPage taps its my-page button each time the page is opened.
	 */
	private Activity home;

	@Before
	public void setUp() throws Exception {
		// The phone comes first because home and the sign-in both act through it.
		phone = Journeys.phone();
		home = Journeys.home(phone);
		// After this the store's rows for user_org_code 5001 are the ones the assertions read.
		PayTest.signIn(phone);
	}

	@After
	public void tearDown() {
		// Released after every test, including failed ones, since JUnit runs @After either way.
		phone.close();
	}

	@Test
	public void myPageShowsBillsPointsPortfolioAndEventsAndAPortfolioShareToggles() throws Exception {
		// A 500-point row goes in before my page opens, so the page's first load already sees it
		// in both the total and the points tab.
		phone.server.store.table("points").add(new JSONObject().put("user_org_code", "5001").put("point", 500).put("point_type", "1"));
		// The bill this makes is the one the first assertion below expects as a child in-app
		// ticket for Castle Hill.
		PayTest.inAppPayment(phone, "E1004", "6");
		// A shared portfolio (share_yn "Y") on course E1004, so it appears under Castle Hill and
		// its detail starts with a "Stop sharing" button.
		phone.server.store.table("portfolios").add(new JSONObject().put("portfolio_code", "PF9").put("team_code", "T9")
				.put("edu_code", "E1004").put("edu_miss_code", "EM10041").put("user_org_code", "5001")
				.put("url", "${base}/files/img/E1004.png").put("thumb_url", "${base}/files/img/E1004_thumb.png")
				.put("text", "At the keep").put("share_yn", "Y").put("reg_date", "2024-06-01 10:00:00"));
		// Opened only after all the seeding, so nothing depends on the page reloading.
		Activity page = myPage();

		// waitFor polls until the condition holds or 10000 ms pass, and the assertion fails on a
		// timeout.
		assertTrue(phone.waitFor(() -> Phone.texts(page.findViewById(R.id.pager)).containsAll(List.of(
				"Castle Hill", "In-app ticket (Child)", "Not used yet", "Payment (In-app 3000)", "Show the ticket")), 10000));
		TextView money = page.findViewById(R.id.tv_ct_my_page_money);
		assertTrue(phone.waitFor(() -> money.getText().toString().equals("500"), 5000));
		assertTrue(Phone.texts(page.findViewById(R.id.pager)).containsAll(List.of("Sign-up bonus", "500")));
		assertEquals(phone.app().getString(R.string.ct_string_79), ((TextView) page.findViewById(R.id.ct_my_page_event_text)).getText().toString());
		// Tapping the event row starts CTMyPageEvent, which follow returns within 5000 ms.
		page.findViewById(R.id.ct_my_page_event_layout).performClick();
		Activity events = phone.follow(5000);
		assertTrue(events instanceof CTMyPageEvent);
		assertTrue(Phone.texts(events.getWindow().getDecorView()).containsAll(List.of("Castle stamp", "Old town stamp")));

		((TabLayout) page.findViewById(R.id.tab_layout)).getTabAt(2).select();
		// Tab index 2 holds the portfolio grid, which loads after the tab is selected, hence the
		// wait.
		assertTrue(phone.waitFor(() -> Journeys.find(page.findViewById(R.id.gv_ct_all_contents), "Castle Hill") != null, 5000));
		Journeys.tap(page.findViewById(R.id.gv_ct_all_contents), "Castle Hill");
		Activity detail = phone.follow(5000);
		assertTrue(detail instanceof CTMyPortfolioDetail);
		View pager = detail.findViewById(R.id.ct_my_portfolio_vp);
		assertTrue(phone.waitFor(() -> Phone.texts(pager).containsAll(List.of("At the keep", "Stop sharing")), 5000));
		// Stopping the share flips the button to "Share" and the stored row to "N"; both are
		// checked.
		Journeys.tap(pager, "Stop sharing");
		assertTrue(phone.waitFor(() -> Phone.texts(pager).contains("Share"), 5000));
		assertEquals("N", phone.server.store.rows("portfolios", "portfolio_code", "PF9").get(0).getString("share_yn"));
		// the item is gone from the server meanwhile: its answer refuses the share, and the page says so
		phone.server.store.table("portfolios").clear();
		// With the portfolios table empty, the server refuses the share: the war_55 toast shows
		// and the button keeps saying "Share".
		Journeys.tap(pager, "Share");
		assertTrue(phone.waitFor(() -> phone.app().getString(R.string.war_55).equals(ShadowToast.getTextOfLatestToast()), 5000));
		assertTrue(Phone.texts(pager).contains("Share"));
		detail.findViewById(R.id.ct_my_portfolio_back).performClick();
		// The back button's result code is asserted so a caller of the detail screen can rely on
		// it.
		assertEquals(913, shadowOf(detail).getResultCode());
	}

	@Test
	public void pointsOfAFinishedAndReviewedCourseShowInThePointsTab() throws Exception {
		// Runs first, so the store already holds the points rows when my page loads.
		finishAndReview();
		Activity page = myPage();
		TextView money = page.findViewById(R.id.tv_ct_my_page_money);
		// 20 of the Crane yard, 100 for finishing Island Treasure Hunt, 10 for its review; newest first.
		assertTrue(phone.waitFor(() -> money.getText().toString().equals("130"), 10000));
		// The list is cut from the first "Island Treasure Hunt" to its end, leaving three rows of
		// course, kind and amount; 10 + 100 + 20 gives the 130 shown above.
		List<String> rows = Phone.texts(page.findViewById(R.id.pager));
		assertEquals(List.of("Island Treasure Hunt", "Mission reward", "10", "Island Treasure Hunt", "Mission reward", "100",
				"Harbour Treasure Run", "Crane yard", "20"), rows.subList(rows.indexOf("Island Treasure Hunt"), rows.size()));
	}

	@Test
	public void settingsLogOutSignsTheDeviceOutAndGoesHome() throws Exception {
		Activity page = myPage();
		// Settings opens on its own screen, found with follow.
		page.findViewById(R.id.ct_my_page_setting).performClick();
		Activity settings = phone.follow(5000);
		assertTrue(settings instanceof CTMyPageSetting);
		// The logout asks for confirmation; clickOk presses the positive button of the latest
		// dialog.
		Journeys.tap(settings.findViewById(R.id.ct_my_page_setting_layout), "Log out");
		clickOk();
		assertTrue(phone.waitFor(settings::isFinishing, 5000));
		// Logging out empties the server's session, the stored login way and resets the global
		// session code to the manager's initial one.
		assertEquals("", phone.server.store.rows("users", "user_org_code", "5001").get(0).getString("session"));
		assertEquals("", PreferenceUtil.getCTLoginWay(phone.app()));
		assertEquals(PelrolixConfig.get_manager_initial_session_code(), PelrolixConfig.instance().getGlobalUC().g_session_code);
		// The settings result is handed to my page by hand; my page then finishes and the next
		// started intent must be CTMainView.
		shadowOf(page).receiveResult(settings.getIntent(), shadowOf(settings).getResultCode(), null);
		assertTrue(page.isFinishing());
		assertEquals(CTMainView.class.getName(), Journeys.waitForStarted(phone, null, 5000).getComponent().getClassName());
	}

	@Test
	public void settingsDeleteTheMembershipOfTheSession() throws Exception {
		finishAndReview();
		// The rows exist before deletion, so their absence afterwards shows the deletion removed
		// them.
		for (String table : new String[] {"submissions", "portfolios", "reviews"}) assertFalse(phone.server.store.rows(table, "user_org_code", "5001").isEmpty());
		Activity page = myPage();
		page.findViewById(R.id.ct_my_page_setting).performClick();
		Activity settings = phone.follow(5000);
		// The row is hidden while the app signs in non-members only; its listener is the one a member gets.
		Journeys.tap(settings.findViewById(R.id.ct_my_page_setting_layout), "Delete account");
		// Confirming the deletion finishes settings with result code 801, removes the user row and
		// every submission, portfolio and review of 5001, and shows ct_string_116.
		clickOk();
		assertTrue(phone.waitFor(settings::isFinishing, 5000));
		assertEquals(801, shadowOf(settings).getResultCode());
		assertTrue(phone.server.store.rows("users", "user_org_code", "5001").isEmpty());
		for (String table : new String[] {"submissions", "portfolios", "reviews"}) assertTrue(phone.server.store.rows(table, "user_org_code", "5001").isEmpty());
		assertEquals(phone.app().getString(R.string.ct_string_116), ShadowToast.getTextOfLatestToast());

		// The session is gone now: the server refuses a second deletion.
		JSONObject again = new JSONObject(PayTest.post(phone.base + "/API/user/memberShipDelete.do", Map.of("session", "S5001")));
		// The second call is compared with the result code the server returns for the missing
		// session.
		assertEquals("100", again.getString("result"));
	}

	@Test
	public void ticketIsConfirmedOnceAndAUsedTicketIsNotRefunded() throws Exception {
		// A fresh in-app payment gives an unused ticket with a "Show the ticket" button.
		PayTest.inAppPayment(phone, "E1004", "6");
		Activity page = myPage();
		View bills = page.findViewById(R.id.pager);
		assertTrue(phone.waitFor(() -> Journeys.find(bills, "Show the ticket") != null, 10000));
		Journeys.tap(bills, "Show the ticket");
		Activity ticket = phone.follow(5000);
		assertTrue(ticket instanceof CTTicketConfirm);
		assertTrue(Phone.texts(ticket.getWindow().getDecorView()).containsAll(List.of("Ticket type: Child", "Tickets: 1")));
		// Confirming finishes the ticket screen, shows war_114 and marks the payment's
		// ticket_confirm_yn "Y".
		ticket.findViewById(R.id.ct_ticket_confirm).performClick();
		assertTrue(phone.waitFor(ticket::isFinishing, 5000));
		assertEquals(phone.app().getString(R.string.war_114), ShadowToast.getTextOfLatestToast());
		assertEquals("Y", phone.server.store.rows("payments", "user_org_code", "5001").get(0).getString("ticket_confirm_yn"));
		// Handing the result to my page updates the bill row from "Show the ticket" to "Ticket
		// used".
		shadowOf(page).receiveResult(ticket.getIntent(), shadowOf(ticket).getResultCode(), null);
		assertTrue(Phone.texts(bills).contains("Ticket used"));
		assertFalse(Phone.texts(bills).contains("Show the ticket"));

		// The same ticket a second time: the server refuses it.
		Activity again = phone.launch(CTTicketConfirm.class, ticket.getIntent());
		// The same intent relaunched shows war_55 and stays open, since the server refuses a
		// second confirmation.
		again.findViewById(R.id.ct_ticket_confirm).performClick();
		String error = phone.app().getString(R.string.war_55);
		assertTrue(phone.waitFor(() -> error.equals(ShadowToast.getTextOfLatestToast()), 5000));
		assertFalse(again.isFinishing());

		// A used ticket's refund is refused with ct_string_112 and no refunds row is stored.
		Activity refund = openRefund(page);
		askRefund(refund, "1");
		String used = phone.app().getString(R.string.ct_string_112);
		assertTrue(phone.waitFor(() -> used.equals(ShadowToast.getTextOfLatestToast()), 5000));
		assertTrue(phone.server.store.table("refunds").isEmpty());
	}

	@Test
	public void refundIsStoredTheBillShowsItAndNoneLeftIsRefused() throws Exception {
		// This payment leaves one ticket, as the refund screen shows.
		PayTest.inAppPayment(phone, "E1004", "8");
		Activity page = myPage();
		Activity refund = openRefund(page);
		assertTrue(Phone.texts(refund.getWindow().getDecorView()).containsAll(List.of("Castle Hill", "Tickets left: 1")));
		// Asking for 2 of 1 is refused on the screen with ct_string_108; showedToast looks at
		// every toast shown, and no request reaches the refunds table.
		askRefund(refund, "2");
		assertTrue(ShadowToast.showedToast(phone.app().getString(R.string.ct_string_108)));
		assertTrue(phone.server.store.table("refunds").isEmpty());
		// One ticket is within range, so the refund goes through and the screen finishes.
		askRefund(refund, "1");
		assertTrue(phone.waitFor(refund::isFinishing, 5000));
		// the adult ticket's price, not the course's
		assertEquals("Refund amount: 3,900 won", ((TextView) refund.findViewById(R.id.ct_refund_6_desc)).getText().toString());
		// The stored payment is flagged refunded, the refund keeps the typed message, and the
		// course reports isteam "0" afterwards.
		JSONObject payment = phone.server.store.rows("payments", "user_org_code", "5001").get(0);
		assertTrue(payment.getBoolean("refunded"));
		assertEquals("Plans changed", phone.server.store.table("refunds").get(0).getString("message"));
		JSONObject course = new JSONObject(PayTest.get(phone.base + "/API/Education/takePartEducation.do?session=S5001&edu_code=E1004"));
		assertEquals("0", course.getString("isteam"));

		// My page opened again shows the bill refunded, with no ticket left to refund.
		Activity reopened = myPage();
		// A fresh my page shows the bill as refunded, with no ticket button left.
		View bills = reopened.findViewById(R.id.pager);
		assertTrue(phone.waitFor(() -> Phone.texts(bills).contains("Refunded"), 10000));
		assertFalse(Phone.texts(bills).contains(phone.app().getString(R.string.mypage_bill_ticket)));
		// Tapping refund on the refunded bill shows ct_string_107; the loop drains every started
		// intent and requires none to name a screen, so no refund screen opened.
		Journeys.tap(bills, "Refund");
		assertEquals(phone.app().getString(R.string.ct_string_107), ShadowToast.getTextOfLatestToast());
		for (Intent next; (next = phone.nextStarted()) != null; ) assertNull(next.getComponent());

		// A refund screen still open on the old bill: the server refuses it.
		Activity stale = phone.launch(CTRefund.class, refund.getIntent());
		// The stale screen's request reaches the server, which answers with ct_string_111 and
		// stores no second refund.
		askRefund(stale, "1");
		String refused = phone.app().getString(R.string.ct_string_111);
		assertTrue(phone.waitFor(() -> refused.equals(ShadowToast.getTextOfLatestToast()), 5000));
		assertEquals(1, phone.server.store.table("refunds").size());
	}

	@Test
	public void groupTicketShowsItsCodeAndTheMembersWhoUsedIt() throws Exception {
		// A web payment for course E1005 is charged through the test's charge endpoint for session
		// S5001.
		PayApi.allowNextWebPayment(phone.server, 5);
		PayTest.post(phone.base + "/test/charge.do", Map.of("edu_code", "E1005", "user_code", "S5001"));
		// The group's join code comes from the stored payment, so the test uses whatever the
		// server generated.
		String code = phone.server.store.rows("payments", "user_org_code", "5001").get(0).getString("edu_join_code");
		// A second user, 7001 with session S7001, who joins with that code.
		phone.server.store.table("users").add(new JSONObject().put("user_id", "kj_a_7001").put("user_name", "Joon")
				.put("user_type", "2").put("user_org_code", "7001").put("session", "S7001"));
		String join = "session=S7001&edu_code=E1005&edu_join_code=" + code;
		// The code is validated and then used to join; both calls answer result "0".
		assertEquals("0", new JSONObject(PayTest.get(phone.base + "/API/Education/groupCodeValidation.do?" + join)).getString("result"));
		assertEquals("0", new JSONObject(PayTest.get(phone.base + "/API/Education/takePartTeamForSelfGuide.do?" + join)).getString("result"));

		Activity page = myPage();
		View bills = page.findViewById(R.id.pager);
		assertTrue(phone.waitFor(() -> Journeys.find(bills, "Group code") != null, 10000));
		assertTrue(Phone.texts(bills).containsAll(List.of("River Lights", "Ticket (Group)")));
		Journeys.tap(bills, "Group code");
		Activity group = phone.follow(5000);
		assertTrue(group instanceof CTTicketGroupManage);
		View screen = group.getWindow().getDecorView();
		// The group screen lists the code, the counts 5, 1 and 4, and the member who joined.
		assertTrue(phone.waitFor(() -> Phone.texts(screen).containsAll(List.of(code, "5", "1", "4", "Joon")), 5000));

		// Two of the four left refunded: two left, and the code takes two more members.
		Activity refund = openRefund(page);
		// Refunding 2 of the remaining tickets must succeed before the counts are read again.
		askRefund(refund, "2");
		assertTrue(phone.waitFor(refund::isFinishing, 5000));
		Activity again = myPage();
		View rows = again.findViewById(R.id.pager);
		assertTrue(phone.waitFor(() -> Journeys.find(rows, "Group code") != null, 10000));
		Journeys.tap(rows, "Group code");
		View left = phone.follow(5000).getWindow().getDecorView();
		// Reopened from a fresh my page, the group screen's counts read 3, 1 and 2, and its use
		// field still reads 1.
		assertTrue(phone.waitFor(() -> Phone.texts(left).containsAll(List.of("3", "1", "2", "Joon")), 5000));
		assertEquals("1", ((TextView) left.findViewById(R.id.ct_group_code_manage_use)).getText().toString());
	}

	/**
	 * Mina plays two courses on their treasure maps: on E1012 (Harbour Treasure Run) the Crane
	 * yard's report, with the 20 points the map gives it; on E1009 (Island Treasure Hunt) its three
	 * quizzes, the last of which finishes the course, and she reviews it from the completion screen.
	 */
	private void finishAndReview() throws Exception {
		// Animations off and the gallery's picture, as in TreasureTest.
		ValueAnimator.setDurationScale(0f);
		// The fake media store answers MediaStore queries for the report mission's pictures.
		Robolectric.setupContentProvider(PhotoReportTest.Gallery.class, MediaStore.AUTHORITY);
		// The previous Os is kept to be restored in finally.
		Os os = PhotoReportTest.dupAsItself();
		// Only maps that were built are listed, so the finally block tears down exactly those,
		// even after a failure partway.
		List<ActivityController<? extends Activity>> maps = new ArrayList<>();
		try {
			// TreasureTest.map opens course E1012's map; the empty callback adds nothing to its
			// setup.
			maps.add(TreasureTest.map(phone, "E1012", CTMissionMapTreasure.class, () -> {}));
			Activity harbour = maps.get(0).get();
			// The group's start point (no points) first, then the Crane yard.
			for (int index : new int[] {0, 1}) TreasureTest.report(phone, harbour, TreasureTest.play(phone, harbour, index, CTWarMissionActivityReport.class));

			maps.add(TreasureTest.map(phone, "E1009", CTMissionMapTreasure.class, () -> {}));
			Activity island = maps.get(1).get();
			// The three quizzes are played in map order with the given answer views; the third
			// ends the course, so the completion screen's start follows.
			TreasureTest.quiz(phone, island, TreasureTest.play(phone, island, 0, CTWarMissionActivityOX.class), R.id.war_iv_question_o);
			TreasureTest.quiz(phone, island, TreasureTest.play(phone, island, 1, CTWarMissionActivityFour.class), R.id.war_rb_answer_1);
			TreasureTest.quiz(phone, island, TreasureTest.play(phone, island, 2, CTWarMissionActivityShort.class), R.id.war_iv_question_short_1);
			// The completion screen is not opened automatically, so its started intent is taken
			// and started by hand.
			Intent complete = Journeys.waitForStarted(phone, CTWarMissionComplete.class.getName(), 5000);
			Activity done = phone.start(complete);
			done.findViewById(R.id.ct_war_mission_complete_review_layout).performClick();
			// Tapping review sets the completion result; handing it to the island map makes the
			// map start the review screen.
			shadowOf(island).receiveResult(complete, shadowOf(done).getResultCode(), null);
			Activity review = phone.start(Journeys.waitForStarted(phone, CTWarMissionReview.class.getName(), 5000));
			// Five stars and a text, then register; the review screen finishes once the server has
			// stored the review.
			review.findViewById(R.id.ct_write_review_star_5).performClick();
			((EditText) review.findViewById(R.id.ct_write_review_star_edit)).setText("Salty air");
			review.findViewById(R.id.ct_write_review_star_register).performClick();
			assertTrue(phone.waitFor(review::isFinishing, 10000));
		} finally {
			// Leaving the maps ends their timers.
			for (ActivityController<? extends Activity> map : maps) map.pause().stop().destroy();
			// Restores Os.dup and normal animation speed whatever happened above.
			Libcore.os = os;
			ValueAnimator.setDurationScale(1f);
		}
	}

	/** Opens my page from home's my page button, as a signed-in user does. */
	private Activity myPage() throws Exception {
		// The tap itself only starts an intent; the started intent is found and launched by the
		// line below.
		home.findViewById(R.id.ib_ct_main_4).performClick();
		// Passes over a start that home made earlier and a loaded machine left waiting.
		return phone.start(Journeys.waitForStarted(phone, CTMyPage.class.getName(), 5000));
	}

	/** Taps the bill's refund button and returns the refund screen it opens. */
	private Activity openRefund(Activity page) throws Exception {
		// The bill list loads after the page opens, so the wait lasts until the refund button
		// exists.
		View bills = page.findViewById(R.id.pager);
		assertTrue(phone.waitFor(() -> Journeys.find(bills, "Refund") != null, 10000));
		Journeys.tap(bills, "Refund");
		Activity refund = phone.follow(5000);
		assertTrue(refund instanceof CTRefund);
		return refund;
	}

	/**
	 * Fills the ticket count and the message "Plans changed", which the refund test later finds
	 * stored; phone.idle runs before the click so the typed text is settled, and after it so the
	 * click's work has run when the caller checks toasts.
	 */
	private void askRefund(Activity refund, String tickets) {
		((EditText) refund.findViewById(R.id.ct_refund_2_et)).setText(tickets);
		((EditText) refund.findViewById(R.id.ct_refund_4_et)).setText("Plans changed");
		phone.idle();
		refund.findViewById(R.id.ct_refund_do).performClick();
		phone.idle();
	}

	private void clickOk() {
		// Fails unless the latest dialog is still showing, so a missing confirmation cannot pass
		// silently.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		phone.idle();
	}
}
