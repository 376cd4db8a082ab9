package net.pelrolix;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import net.pelrolix.activity.CTMainView;
import net.pelrolix.activity.CTMyPage;
import net.pelrolix.activity.CTMyPageEvent;
import net.pelrolix.activity.CTMyPageSetting;
import net.pelrolix.activity.CTMyPortfolioDetail;
import net.pelrolix.activity.CTRefund;
import net.pelrolix.activity.CTTicketConfirm;
import net.pelrolix.activity.CTTicketGroupManage;
import net.pelrolix.stubserver.PayApi;
import net.pelrolix.stubserver.Phone;
import net.pelrolix.util.PelrolixUtil.PreferenceUtil;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

import soldelix.apiclass.PelrolixConfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J18 my page and its settings, J19 tickets and refunds, against the server replacement. */
@RunWith(RobolectricTestRunner.class)
public class MyPageTest {

	private Phone phone;
	private Activity home;

	@Before
	public void setUp() throws Exception {
		phone = Journeys.phone();
		home = Journeys.home(phone);
		PayTest.signIn(phone);
	}

	@After
	public void tearDown() {
		phone.close();
	}

	@Test
	public void myPageShowsBillsPointsPortfolioAndEventsAndAPortfolioShareToggles() throws Exception {
		phone.server.store.table("points").add(new JSONObject().put("user_org_code", "5001").put("point", 500).put("point_type", "1"));
		PayTest.inAppPayment(phone, "E1004", "6");
		phone.server.store.table("portfolios").add(new JSONObject().put("portfolio_code", "PF9").put("team_code", "T9")
				.put("edu_code", "E1004").put("edu_miss_code", "EM10041").put("user_org_code", "5001")
				.put("url", "${base}/files/img/E1004.png").put("thumb_url", "${base}/files/img/E1004_thumb.png")
				.put("text", "At the keep").put("share_yn", "Y").put("reg_date", "2024-06-01 10:00:00"));
		Activity page = myPage();

		assertTrue(phone.waitFor(() -> Phone.texts(page.findViewById(R.id.pager)).containsAll(List.of(
				"Castle Hill", "In-app ticket (Child)", "Not used yet", "Payment (In-app 3000)", "Show the ticket")), 10000));
		TextView money = page.findViewById(R.id.tv_ct_my_page_money);
		assertTrue(phone.waitFor(() -> money.getText().toString().equals("500"), 5000));
		assertTrue(Phone.texts(page.findViewById(R.id.pager)).containsAll(List.of("Sign-up bonus", "500")));
		assertEquals(phone.app().getString(R.string.ct_string_79), ((TextView) page.findViewById(R.id.ct_my_page_event_text)).getText().toString());
		page.findViewById(R.id.ct_my_page_event_layout).performClick();
		Activity events = phone.follow(5000);
		assertTrue(events instanceof CTMyPageEvent);
		assertTrue(Phone.texts(events.getWindow().getDecorView()).containsAll(List.of("Castle stamp", "Old town stamp")));

		((TabLayout) page.findViewById(R.id.tab_layout)).getTabAt(2).select();
		assertTrue(phone.waitFor(() -> Journeys.find(page.findViewById(R.id.gv_ct_all_contents), "Castle Hill") != null, 5000));
		Journeys.tap(page.findViewById(R.id.gv_ct_all_contents), "Castle Hill");
		Activity detail = phone.follow(5000);
		assertTrue(detail instanceof CTMyPortfolioDetail);
		View pager = detail.findViewById(R.id.ct_my_portfolio_vp);
		assertTrue(phone.waitFor(() -> Phone.texts(pager).containsAll(List.of("At the keep", "Stop sharing")), 5000));
		Journeys.tap(pager, "Stop sharing");
		assertTrue(phone.waitFor(() -> Phone.texts(pager).contains("Share"), 5000));
		assertEquals("N", phone.server.store.rows("portfolios", "portfolio_code", "PF9").get(0).getString("share_yn"));
		detail.findViewById(R.id.ct_my_portfolio_back).performClick();
		assertEquals(913, shadowOf(detail).getResultCode());
	}

	@Test
	public void pointsOfAFinishedAndReviewedCourseShowInThePointsTab() throws Exception {
		finishAndReview();
		Activity page = myPage();
		TextView money = page.findViewById(R.id.tv_ct_my_page_money);
		// 20 and 40 of the missions, 100 for finishing, 10 for the review; the newest rows show.
		assertTrue(phone.waitFor(() -> money.getText().toString().equals("170"), 10000));
		assertTrue(Phone.texts(page.findViewById(R.id.pager)).containsAll(List.of("Harbour Treasure Run",
				"Mission reward", "10", "100", "Red lighthouse", "40")));
	}

	@Test
	public void settingsLogOutSignsTheDeviceOutAndGoesHome() throws Exception {
		Activity page = myPage();
		page.findViewById(R.id.ct_my_page_setting).performClick();
		Activity settings = phone.follow(5000);
		assertTrue(settings instanceof CTMyPageSetting);
		Journeys.tap(settings.findViewById(R.id.ct_my_page_setting_layout), "Log out");
		clickOk();
		assertTrue(phone.waitFor(settings::isFinishing, 5000));
		assertEquals("", phone.server.store.rows("users", "user_org_code", "5001").get(0).getString("session"));
		assertEquals("", PreferenceUtil.getCTLoginWay(phone.app()));
		assertEquals(PelrolixConfig.get_manager_initial_session_code(), PelrolixConfig.instance().getGlobalUC().g_session_code);
		shadowOf(page).receiveResult(settings.getIntent(), shadowOf(settings).getResultCode(), null);
		assertTrue(page.isFinishing());
		assertEquals(CTMainView.class.getName(), Journeys.waitForStarted(phone, null, 5000).getComponent().getClassName());
	}

	@Test
	public void settingsDeleteTheMembershipOfTheSession() throws Exception {
		finishAndReview();
		Activity page = myPage();
		page.findViewById(R.id.ct_my_page_setting).performClick();
		Activity settings = phone.follow(5000);
		// The row is hidden while the app signs in non-members only; its listener is the one a member gets.
		Journeys.tap(settings.findViewById(R.id.ct_my_page_setting_layout), "Delete account");
		clickOk();
		assertTrue(phone.waitFor(settings::isFinishing, 5000));
		assertEquals(801, shadowOf(settings).getResultCode());
		assertTrue(phone.server.store.rows("users", "user_org_code", "5001").isEmpty());
		for (String table : new String[] {"submissions", "portfolios", "reviews"}) assertTrue(phone.server.store.rows(table, "user_org_code", "5001").isEmpty());
		assertEquals(phone.app().getString(R.string.ct_string_116), ShadowToast.getTextOfLatestToast());

		// The session is gone now: the server refuses a second deletion.
		JSONObject again = new JSONObject(PayTest.post(phone.base + "/API/user/memberShipDelete.do", Map.of("session", "S5001")));
		assertEquals("100", again.getString("result"));
	}

	@Test
	public void ticketIsConfirmedOnceAndAUsedTicketIsNotRefunded() throws Exception {
		PayTest.inAppPayment(phone, "E1004", "6");
		Activity page = myPage();
		View bills = page.findViewById(R.id.pager);
		assertTrue(phone.waitFor(() -> Journeys.find(bills, "Show the ticket") != null, 10000));
		Journeys.tap(bills, "Show the ticket");
		Activity ticket = phone.follow(5000);
		assertTrue(ticket instanceof CTTicketConfirm);
		assertTrue(Phone.texts(ticket.getWindow().getDecorView()).containsAll(List.of("Ticket type: Child", "Tickets: 1")));
		ticket.findViewById(R.id.ct_ticket_confirm).performClick();
		assertTrue(phone.waitFor(ticket::isFinishing, 5000));
		assertEquals(phone.app().getString(R.string.war_114), ShadowToast.getTextOfLatestToast());
		assertEquals("Y", phone.server.store.rows("payments", "user_org_code", "5001").get(0).getString("ticket_confirm_yn"));
		shadowOf(page).receiveResult(ticket.getIntent(), shadowOf(ticket).getResultCode(), null);
		assertTrue(Phone.texts(bills).contains("Ticket used"));
		assertFalse(Phone.texts(bills).contains("Show the ticket"));

		// The same ticket a second time: the server refuses it.
		Activity again = phone.launch(CTTicketConfirm.class, ticket.getIntent());
		again.findViewById(R.id.ct_ticket_confirm).performClick();
		String error = phone.app().getString(R.string.war_55);
		assertTrue(phone.waitFor(() -> error.equals(ShadowToast.getTextOfLatestToast()), 5000));
		assertFalse(again.isFinishing());

		Activity refund = openRefund(page);
		askRefund(refund, "1");
		String used = phone.app().getString(R.string.ct_string_112);
		assertTrue(phone.waitFor(() -> used.equals(ShadowToast.getTextOfLatestToast()), 5000));
		assertTrue(phone.server.store.table("refunds").isEmpty());
	}

	@Test
	public void refundIsStoredTheBillShowsItAndNoneLeftIsRefused() throws Exception {
		PayTest.inAppPayment(phone, "E1004", "8");
		Activity page = myPage();
		Activity refund = openRefund(page);
		assertTrue(Phone.texts(refund.getWindow().getDecorView()).containsAll(List.of("Castle Hill", "Tickets left: 1")));
		askRefund(refund, "2");
		assertTrue(ShadowToast.showedToast(phone.app().getString(R.string.ct_string_108)));
		assertTrue(phone.server.store.table("refunds").isEmpty());
		askRefund(refund, "1");
		assertTrue(phone.waitFor(refund::isFinishing, 5000));
		// the adult ticket's price, not the course's
		assertEquals("Refund amount: 3,900 won", ((TextView) refund.findViewById(R.id.ct_refund_6_desc)).getText().toString());
		JSONObject payment = phone.server.store.rows("payments", "user_org_code", "5001").get(0);
		assertTrue(payment.getBoolean("refunded"));
		assertEquals("Plans changed", phone.server.store.table("refunds").get(0).getString("message"));
		JSONObject course = new JSONObject(PayTest.get(phone.base + "/API/Education/takePartEducation.do?session=S5001&edu_code=E1004"));
		assertEquals("0", course.getString("isteam"));

		// My page opened again shows the bill refunded, with no ticket left to refund.
		Activity reopened = myPage();
		View bills = reopened.findViewById(R.id.pager);
		assertTrue(phone.waitFor(() -> Phone.texts(bills).contains("Refunded"), 10000));
		assertFalse(Phone.texts(bills).contains(phone.app().getString(R.string.mypage_bill_ticket)));
		Journeys.tap(bills, "Refund");
		assertEquals(phone.app().getString(R.string.ct_string_107), ShadowToast.getTextOfLatestToast());
		for (Intent next; (next = phone.nextStarted()) != null; ) assertNull(next.getComponent());

		// A refund screen still open on the old bill: the server refuses it.
		Activity stale = phone.launch(CTRefund.class, refund.getIntent());
		askRefund(stale, "1");
		String refused = phone.app().getString(R.string.ct_string_111);
		assertTrue(phone.waitFor(() -> refused.equals(ShadowToast.getTextOfLatestToast()), 5000));
		assertEquals(1, phone.server.store.table("refunds").size());
	}

	@Test
	public void groupTicketShowsItsCodeAndTheMembersWhoUsedIt() throws Exception {
		PayApi.allowNextWebPayment(phone.server, 5);
		PayTest.post(phone.base + "/test/charge.do", Map.of("edu_code", "E1005", "user_code", "S5001"));
		String code = phone.server.store.rows("payments", "user_org_code", "5001").get(0).getString("edu_join_code");
		phone.server.store.table("users").add(new JSONObject().put("user_id", "kj_a_7001").put("user_name", "Joon")
				.put("user_type", "2").put("user_org_code", "7001").put("session", "S7001"));
		String join = "session=S7001&edu_code=E1005&edu_join_code=" + code;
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
		assertTrue(phone.waitFor(() -> Phone.texts(screen).containsAll(List.of(code, "5", "1", "4", "Joon")), 5000));

		// Two of the four left refunded: two left, and the code takes two more members.
		Activity refund = openRefund(page);
		askRefund(refund, "2");
		assertTrue(phone.waitFor(refund::isFinishing, 5000));
		Activity again = myPage();
		View rows = again.findViewById(R.id.pager);
		assertTrue(phone.waitFor(() -> Journeys.find(rows, "Group code") != null, 10000));
		Journeys.tap(rows, "Group code");
		View left = phone.follow(5000).getWindow().getDecorView();
		assertTrue(phone.waitFor(() -> Phone.texts(left).containsAll(List.of("3", "1", "2", "Joon")), 5000));
		assertEquals("1", ((TextView) left.findViewById(R.id.ct_group_code_manage_use)).getText().toString());
	}

	/**
	 * What the app sends as Mina plays E1012 (Harbour Treasure Run): she takes part, clears the
	 * Crane yard with a photo and the last mission, the Red lighthouse, with their points, and
	 * reviews the course.
	 */
	private void finishAndReview() throws Exception {
		String api = phone.base + "/API/";
		PayTest.get(api + "Education/takePartTeamForSelfGuide.do?session=S5001&edu_code=E1012&edu_join_code=12345");
		String team = phone.server.store.rows("teams", "user_org_code", "5001").get(0).getString("team_code");
		String photo = "{\"work_list\":[{\"work_img\":\"" + phone.base + "/files/img/E1001.png\"}]}";
		for (String[] mission : new String[][] {{"M10122", "20", "Crane yard", "N", photo}, {"M10125", "40", "Red lighthouse", "Y", "{}"}}) {
			PayTest.post(api + "Education/submitMissionForSelfGuide.do", Map.of("session", "S5001", "edu_code", "E1012", "team_code", team,
					"mission_code", mission[0], "ict_point", mission[1], "ict_point_t", mission[2], "is_last_mission", mission[3], "mission_data", mission[4]));
		}
		PayTest.post(api + "Category/setReViewPointForSelfGuide.do", Map.of("session", "S5001", "edu_code", "E1012", "user_review", "Salty air", "star_point", "5"));
	}

	/** Opens my page from home's my page button, as a signed-in user does. */
	private Activity myPage() throws Exception {
		home.findViewById(R.id.ib_ct_main_4).performClick();
		Activity page = phone.follow(5000);
		assertTrue(page instanceof CTMyPage);
		return page;
	}

	/** Taps the bill's refund button and returns the refund screen it opens. */
	private Activity openRefund(Activity page) throws Exception {
		View bills = page.findViewById(R.id.pager);
		assertTrue(phone.waitFor(() -> Journeys.find(bills, "Refund") != null, 10000));
		Journeys.tap(bills, "Refund");
		Activity refund = phone.follow(5000);
		assertTrue(refund instanceof CTRefund);
		return refund;
	}

	private void askRefund(Activity refund, String tickets) {
		((EditText) refund.findViewById(R.id.ct_refund_2_et)).setText(tickets);
		((EditText) refund.findViewById(R.id.ct_refund_4_et)).setText("Plans changed");
		phone.idle();
		refund.findViewById(R.id.ct_refund_do).performClick();
		phone.idle();
	}

	private void clickOk() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		phone.idle();
	}
}
