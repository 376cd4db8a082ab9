/*
 * Drives the reports feed, the single-report screen, a course's more-reports and more-reviews
 * lists and the abuse-report flow end to end on a Robolectric device backed by the stub server in
 * Phone. Expected values are computed from the rows in phone.server.store, and the store is read
 * again afterwards to check what likes and reports wrote there. Each test starts from the home
 * screen through Journeys and signs in where its flow needs an account. The report, scrollToBottom
 * and texts helpers carry the dialog taps, the scroll that loads the next page and the row-text
 * read that several tests share.
 */
package net.pelrolix;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TextView;

import net.pelrolix.activity.CTAllReportView;
import net.pelrolix.activity.CTDetailOneReport;
import net.pelrolix.stubserver.Phone;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import soldelix.apiclass.PelrolixConfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J17: the reports feed, one report, a course's more-reports and more-reviews lists; likes and abuse reports. */
@RunWith(RobolectricTestRunner.class)
public class ReportTest {

	/**
	 * A fresh device and stub server for each test, built in setUp and closed in tearDown.
	 */
	private Phone phone;

	@Before
	public void setUp() throws Exception {
		phone = new Phone();
		// The config is a process-wide singleton, so its global EC is cleared and the user codes
		// are set to "0" before every test; otherwise state written by an earlier test in the same
		// process would carry over.
		PelrolixConfig.instance().getGlobalEC().clear();
		PelrolixConfig.UserConf user = PelrolixConfig.instance().getGlobalUC();
		user.g_session_code = "0";
		user.g_user_org_code = "0";
		user.g_org_code = "0";
	}

	@After
	public void tearDown() {
		phone.close();
	}

	@Test
	public void feedFromHomeShowsSharedReportsNewestFirstPagesOnScrollAndTakesALike() throws Exception {
		// The feed is opened from the home screen's third button after sign-in, and its first page
		// must hold exactly ten rows.
		Activity home = Journeys.home(phone);
		Journeys.signIn(phone, "5101", "Dana");
		home.findViewById(R.id.ib_ct_main_3).performClick();
		Activity feed = phone.follow(5000);
		assertTrue(feed instanceof CTAllReportView);
		ViewGroup rows = feed.findViewById(R.id.ct_detail_view_layout);
		assertTrue(phone.waitFor(() -> rows.getChildCount() == 10, 10000));
		List<String> newestFirst = new ArrayList<>();
		List<JSONObject> seeded = phone.server.store.rows("portfolios", "share_yn", "Y");
		// The expected order comes from the store's shared portfolios, sorted newest first by
		// comparing their reg_date strings.
		seeded.sort(Comparator.comparing((JSONObject row) -> row.optString("reg_date")).reversed());
		for (JSONObject row : seeded) newestFirst.add(row.getString("text"));
		assertEquals(newestFirst.subList(0, 10), texts(rows));
		assertEquals(View.INVISIBLE, feed.findViewById(R.id.ct_report_all_no_data_text).getVisibility());

		// One scroll to the bottom is expected to bring the list up to every shared report, in the
		// same newest-first order.
		scrollToBottom(feed.findViewById(R.id.ct_detail_view_scroll_view));
		assertTrue(phone.waitFor(() -> rows.getChildCount() == newestFirst.size(), 10000));
		assertEquals(newestFirst, texts(rows));

		JSONObject first = seeded.get(0);
		int likes = first.getJSONArray("good").length();
		View image = rows.getChildAt(0).findViewById(R.id.ct_detail_view_img);
		// The picture is tapped twice to give the like; afterwards the store's good array holds
		// one more entry, the signed-in code appended at the end, and the row's heart count shows
		// the new total.
		image.performClick();
		image.performClick();
		assertTrue(phone.waitFor(() -> phone.app().getString(R.string.goodfrag_op1).equals(ShadowToast.getTextOfLatestToast()), 5000));
		assertEquals(likes + 1, first.getJSONArray("good").length());
		assertEquals("5101", first.getJSONArray("good").getString(likes));
		assertEquals(phone.app().getString(R.string.ct_string_6, String.valueOf(likes + 1)),
				((TextView) rows.getChildAt(0).findViewById(R.id.ct_detail_view_heart_count)).getText().toString());
	}

	@Test
	public void oneReportOpensFullSizeAndALikeCountsOncePerAccount() throws Exception {
		Journeys.home(phone);
		Journeys.signIn(phone, "5101", "Dana");
		// PF03 is taken from the seeded store; the length of its good array is the like count
		// before this test.
		JSONObject item = phone.server.store.rows("portfolios", "portfolio_code", "PF03").get(0);
		int likes = item.getJSONArray("good").length();
		// The detail's strip hands what it showed; the like goes out under the user's own session.
		Intent shown = oneReportIntent(item);
		// The same intent, which carries the original count, is started twice: the first pass's
		// like is accepted with one toast, the second pass gets the other toast, and across both
		// passes the store gains only one entry.
		for (String toast : new String[] {phone.app().getString(R.string.goodfrag_op1), phone.app().getString(R.string.goodfrag_op2)}) {
			Activity one = phone.start(shown);
			ImageView image = one.findViewById(R.id.ct_detail_one_report_img);
			assertTrue(phone.waitFor(() -> image.getDrawable() != null, 5000));
			assertTrue(Phone.texts(one.getWindow().getDecorView()).containsAll(List.of("Sara", item.getString("text"), String.valueOf(likes))));
			image.performClick();
			image.performClick();
			assertTrue(phone.waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast()), 5000));
			assertEquals(String.valueOf(likes + 1), ((TextView) one.findViewById(R.id.ct_detail_one_report_count)).getText().toString());
			// Cleared so the next pass waits for a toast it raised itself and not one left over
			// from this pass.
			ShadowToast.reset();
		}
		assertEquals(likes + 1, item.getJSONArray("good").length());
		assertEquals("5101", item.getJSONArray("good").getString(likes));
	}

	@Test
	public void moreReportsAndMoreReviewsFromTheCourseDetailPageThroughTheServersData() throws Exception {
		// Thirty extra reviews for E1001 whose reg_date grows with i, so Review 30 is the newest;
		// star_point cycles through 1 to 5 as i % 5 + 1, e.g. i = 4 gives 5 and i = 5 gives 1.
		for (int i = 1; i <= 30; i++) {
			phone.server.store.table("reviews").add(new JSONObject().put("edu_code", "E1001").put("user_org_code", "7" + i)
					.put("user_name", "Walker " + i).put("user_review", "Review " + i).put("star_point", String.valueOf(i % 5 + 1))
					.put("reg_date", String.format("2024-06-%02d 10:00:00", i)));
		}
		Journeys.home(phone);
		Activity detail = Journeys.detail(phone, "E1001");
		ViewGroup strip = detail.findViewById(R.id.ct_detail_view_report);
		// The strip fills in after a request, so the wait is for its more-row to exist before
		// clicking it.
		assertTrue(phone.waitFor(() -> strip.findViewById(R.id.ct_evaluate_rl) != null, 10000));
		strip.findViewById(R.id.ct_evaluate_rl).performClick();
		Activity reports = phone.follow(5000);
		ViewGroup rows = reports.findViewById(R.id.ct_detail_view_layout);
		assertTrue(phone.waitFor(() -> rows.getChildCount() == 10, 10000));
		scrollToBottom(reports.findViewById(R.id.ct_detail_view_scroll_view));
		// The expected total is the course's portfolios with share_yn "Y", counted straight from
		// the store.
		long ofCourse = phone.server.store.rows("portfolios", "edu_code", "E1001").stream().filter(row -> row.optString("share_yn").equals("Y")).count();
		assertTrue(phone.waitFor(() -> rows.getChildCount() == ofCourse, 10000));
		assertEquals("Old town at dusk", texts(rows).get(0));
		assertTrue(Phone.texts(rows.getChildAt(0)).contains("Old Town Walk"));
		// A visitor may look but not report.
		rows.getChildAt(0).findViewById(R.id.ct_detail_view_report_to_server).performClick();
		// No account is signed in during this test, so the report button answers with this toast.
		assertEquals(phone.app().getString(R.string.ct_string_194), ShadowToast.getTextOfLatestToast());

		ViewGroup reviewStrip = detail.findViewById(R.id.ct_detail_view_evaluate);
		reviewStrip.findViewById(R.id.ct_evaluate_rl).performClick();
		Activity reviews = phone.follow(5000);
		ViewGroup reviewRows = reviews.findViewById(R.id.ct_evaluate_more_layout);
		// The first page of the more-reviews list shows the thirty added reviews, newest first;
		// after a scroll it holds 33, so the last row, index 32, is one of the three older seeded
		// reviews.
		assertTrue(phone.waitFor(() -> reviewRows.getChildCount() == 30, 10000));
		assertTrue(Phone.texts(reviewRows.getChildAt(0)).containsAll(List.of("Walker 30", "Review 30")));
		scrollToBottom(reviews.findViewById(R.id.ct_evaluate_more_scroll_view));
		assertTrue(phone.waitFor(() -> reviewRows.getChildCount() == 33, 10000));
		assertEquals("Fun quizzes and a lovely square.", ((TextView) reviewRows.getChildAt(32).findViewById(R.id.ct_evaluate_text)).getText().toString());
	}

	@Test
	public void fiveReportsFromOneDeviceAreStoredAndTheSixthIsRefused() throws Exception {
		Activity home = Journeys.home(phone);
		Journeys.signIn(phone, "5101", "Dana");
		home.findViewById(R.id.ib_ct_main_3).performClick();
		Activity feed = phone.follow(5000);
		ViewGroup rows = feed.findViewById(R.id.ct_detail_view_layout);
		assertTrue(phone.waitFor(() -> rows.getChildCount() == 10, 10000));
		List<String> reported = new ArrayList<>();
		for (int i = 1; i <= 5; i++) {
			reported.add(texts(rows).get(0));
			report(rows.getChildAt(0), R.id.dialog_rb_spam, null);
			// Each accepted report removes its row from the feed without refilling the page, e.g.
			// after the third report 10 - 3 = 7 rows remain.
			int left = 10 - i;
			assertTrue(phone.waitFor(() -> rows.getChildCount() == left, 5000));
			assertEquals(phone.app().getString(R.string.ct_string_189), ShadowToast.getTextOfLatestToast());
		}
		List<JSONObject> stored = phone.server.store.table("abuse_reports");
		assertEquals(5, stored.size());
		for (int i = 0; i < 5; i++) {
			JSONObject item = phone.server.store.rows("portfolios", "portfolio_code", stored.get(i).getString("reject_pf_code")).get(0);
			assertEquals(reported.get(i), item.getString("text"));
			assertEquals(item.getString("user_org_code"), stored.get(i).getString("reject_user_code"));
			assertEquals("5101", stored.get(i).getString("reporter"));
			assertEquals(phone.app().getString(R.string.report_reason_spam), stored.get(i).getString("report_text"));
		}
		// Request count before the sixth attempt; the refused attempt must add none.
		int sent = phone.server.requests().size();
		report(rows.getChildAt(0), R.id.dialog_rb_spam, null);
		assertEquals(phone.app().getString(R.string.ct_string_225), ShadowToast.getTextOfLatestToast());
		// A condition that is never true makes waitFor simply idle for 300 ms, giving any stray
		// request time to arrive before the count is compared.
		phone.waitFor(() -> false, 300);
		assertEquals(sent, phone.server.requests().size());
		assertEquals(5, rows.getChildCount());
		// The device keeps its count of accepted reports in the default shared preferences under
		// report_count_limitation, and the refused sixth attempt leaves it at 5.
		assertEquals(5, PreferenceManager.getDefaultSharedPreferences(phone.app()).getInt("report_count_limitation", 0));

		// The server leaves out what this account reported.
		home.findViewById(R.id.ib_ct_main_3).performClick();
		ViewGroup again = phone.follow(5000).findViewById(R.id.ct_detail_view_layout);
		int shared = phone.server.store.rows("portfolios", "share_yn", "Y").size();
		// The reopened first page holds ten rows, or fewer when fewer than ten shared reports
		// remain once the five are left out; e.g. 14 shared gives min(10, 9) = 9.
		assertTrue(phone.waitFor(() -> again.getChildCount() == Math.min(10, shared - 5), 10000));
		assertTrue(texts(again).stream().noneMatch(reported::contains));
		// nor in the course detail's portfolio strip
		for (String course : new String[] {"E1001", "E1002", "E1003"}) {
			// The course data is fetched raw over HTTP with the reporter's session, and the check
			// is a plain substring search on the response body.
			String strip = PayTest.get(phone.base + "/API/Education/takePartEducation.do?session=S5101&edu_code=" + course);
			assertTrue(reported.stream().noneMatch(strip::contains));
		}
	}

	@Test
	public void reportOfTheSameReviewAgainShowsTheServerError() throws Exception {
		Journeys.home(phone);
		Journeys.signIn(phone, "5101", "Dana");
		Activity detail = Journeys.detail(phone, "E1001");
		ViewGroup strip = detail.findViewById(R.id.ct_detail_view_evaluate);
		assertTrue(phone.waitFor(() -> Phone.texts(strip).contains("A bit long for small children."), 10000));
		// Both passes report the same review; only the first is accepted and closes the review
		// screen, and the second is answered with the server-side error toast.
		String[] toasts = {phone.app().getString(R.string.ct_string_189), phone.app().getString(R.string.war_55)};
		for (String toast : toasts) {
			Journeys.tap(strip, "A bit long for small children.");
			Activity review = phone.follow(5000);
			assertTrue(Phone.texts(review.getWindow().getDecorView()).containsAll(List.of("Tom", "A bit long for small children.")));
			// Only a comment is typed here; report then asserts that dialog_rb_other ended up
			// checked, so typing alone must select that reason.
			report(review.getWindow().getDecorView(), R.id.dialog_rb_other, "Rude words");
			assertTrue(phone.waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast()), 5000));
			// toast == toasts[0] compares references, and the loop variable is the array element
			// itself, so it is true on the first pass only.
			assertEquals(toast == toasts[0], review.isFinishing());
		}
		assertEquals(1, phone.server.store.table("abuse_reports").size());
		JSONObject stored = phone.server.store.table("abuse_reports").get(0);
		assertEquals("5101", stored.getString("reporter"));
		assertEquals("1", stored.getString("report_choice"));
		assertEquals("Rude words", stored.getString("report_text"));
		assertEquals("U504", stored.getString("reject_user_code"));
		assertEquals("A bit long for small children.", stored.getString("reject_review_text"));
		// The refused second report does not raise the device's counter, which stays at 1.
		assertEquals(1, PreferenceManager.getDefaultSharedPreferences(phone.app()).getInt("report_count_limitation", 0));

		// Another account's review strip leaves the reported review out, as the more-reviews list does.
		Journeys.signIn(phone, "5102", "Eve");
		ViewGroup reviews = Journeys.detail(phone, "E1001").findViewById(R.id.ct_detail_view_evaluate);
		assertTrue(phone.waitFor(() -> Phone.texts(reviews).contains("The market stop was the best part."), 10000));
		assertFalse(Phone.texts(reviews).contains("A bit long for small children."));
		// The more-reviews list is asked without any session and still leaves the reported review
		// out.
		assertFalse(PayTest.get(phone.base + "/API/Education/seeMoreReview.do?edu_code=E1001&page=0&length=10").contains("A bit long"));
	}

	/** What the course detail's report strip hands CTDetailOneReport for an item it showed. */
	private Intent oneReportIntent(JSONObject item) throws Exception {
		// thumb_url is expanded by the store into the full picture address; the count is the
		// current size of good as text, and good_yn "N" starts the screen as not yet liked.
		return new Intent(phone.app(), CTDetailOneReport.class)
				.putExtra("detail_one_report_img", phone.server.store.expand(item.getString("thumb_url")))
				.putExtra("detail_one_report_name", item.getString("user_name"))
				.putExtra("detail_one_report_txt", item.getString("text"))
				.putExtra("detail_one_report_edu_miss_code", item.getString("edu_miss_code"))
				.putExtra("detail_one_report_pf_code", item.getString("portfolio_code"))
				.putExtra("detail_one_report_pf_user_code", item.getString("user_org_code"))
				.putExtra("detail_one_report_pf_team_code", item.getString("team_code"))
				.putExtra("detail_one_report_pf_org_code", "410")
				.putExtra("detail_one_report_pf_edu_code", item.getString("edu_code"))
				.putExtra("detail_one_report_count", String.valueOf(item.getJSONArray("good").length()))
				.putExtra("detail_one_report_good_yn", "N");
	}

	/** Picks a reason in the report dialog (typing the comment, when given), confirms it. */
	private void report(View screen, int reason, String comment) {
		screen.findViewById(R.id.ct_detail_view_report_to_server).performClick();
		// Robolectric hands back the most recently shown dialog, which at this point is the reason
		// picker.
		AlertDialog pick = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		if (comment != null) ((TextView) pick.findViewById(R.id.dialog_edit)).setText(comment);
		else ((RadioButton) pick.findViewById(reason)).setChecked(true);
		// Checked whichever way the reason was given, so a comment alone must also select the
		// passed reason.
		assertTrue(((RadioButton) pick.findViewById(reason)).isChecked());
		pick.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling lets the confirm dialog that the positive button opens be shown before it is
		// read.
		phone.idle();
		AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		// A new dialog must have appeared, or the next click would land on the picker again.
		assertTrue(confirm != pick);
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling lets the request and the toast that answers it finish before the caller asserts.
		phone.idle();
	}

	/**
	 * Scrolls to the very bottom, as a finger does, after a frame has laid out the rows. The frame
	 * after a scroll tells the scroll listeners; Robolectric's windows draw no frames, so that call
	 * is made here.
	 */
	private void scrollToBottom(ScrollView scroll) {
		// 100 ms of the main looper lets the rows lay out, so the content's bottom has its real
		// value.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		// The offset is content bottom minus viewport height, the largest scroll there is, e.g.
		// 2400 - 800 = 1600.
		scroll.scrollTo(0, scroll.getChildAt(0).getBottom() - scroll.getHeight());
		ReflectionHelpers.callInstanceMethod(scroll.getViewTreeObserver(), "dispatchOnScrollChanged");
		phone.idle();
	}

	/** The text of each report row. */
	private static List<String> texts(ViewGroup rows) {
		List<String> out = new ArrayList<>();
		for (int i = 0; i < rows.getChildCount(); i++) {
			// A row with no ct_detail_view_text view would make getText throw a
			// NullPointerException.
			out.add(((TextView) rows.getChildAt(i).findViewById(R.id.ct_detail_view_text)).getText().toString());
		}
		return out;
	}
}
