/*
 * Drives the quiz missions and the course video through the app on a Robolectric phone backed by a
 * stub server. map() signs in and opens a course's mission map, and tap() presses a mission icon
 * and keeps the intent the map asked for. The quiz screen is started from that intent, and next(),
 * submitted(), portfolioPage() and back() walk it page by page until its result is handed back to
 * the map. Assertions read the screen, the stub server's store tables and the mission list in
 * PelrolixConfig, which the quiz screen and the map both read and change. The last test skips the
 * screens and calls the submit endpoint over HTTP.
 */
package net.pelrolix;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.VideoView;

import net.pelrolix.activity.CTWarBogiImageView;
import net.pelrolix.activity.CTWarMissionActivityFour;
import net.pelrolix.activity.CTWarMissionActivityLine;
import net.pelrolix.activity.CTWarMissionActivityOX;
import net.pelrolix.activity.CTWarMissionActivityShort;
import net.pelrolix.activity.CTWarMissionActivityVideo;
import net.pelrolix.activity.CTWarMissionComplete;
import net.pelrolix.stubserver.Phone;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import soldelix.apiclass.PelrolixConfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J12 the quiz missions as the mission map opens them, J14 the course's intro video, against the server replacement. */
@RunWith(RobolectricTestRunner.class)
public class QuizTest {

	/**
	 * Created before each test and closed after it; every helper reaches the app and the stub
	 * server's store through it.
	 */
	private Phone phone;

	@Before
	public void setUp() throws Exception {
		phone = Journeys.phone();
		// Animations off, as on a test phone: the map's bouncing marker and the mission pages' bars
		// would otherwise ask for frames for ever while Robolectric's clock stands still.
		ValueAnimator.setDurationScale(0f);
	}

	@After
	public void tearDown() {
		// The duration scale is static on ValueAnimator, so it is put back to keep later tests in
		// the same process from running with animations off.
		ValueAnimator.setDurationScale(1f);
		phone.close();
	}

	@Test
	public void fourChoicesWrongThenRightFromTheMapClearsItAndOpensTheNext() throws Exception {
		Activity map = map("E1001");
		// The map starts missions for a result; keeping the request lets back() deliver the
		// mission's result to the map the way the system would.
		ShadowActivity.IntentForResult asked = tap(map, 0);
		Activity quiz = phone.start(asked.intent);
		assertTrue(quiz instanceof CTWarMissionActivityFour);
		assertTrue(shown(quiz, R.id.war_iv_intro));
		// Three taps of next lead from the intro past the explain pages to the question, whose
		// four choice texts must all be shown.
		next(quiz);
		next(quiz);
		next(quiz);
		assertTrue(Phone.texts(quiz.findViewById(R.id.war_rl_question)).containsAll(List.of("Stone", "Marble", "Brick", "Wood")));

		// Answer 1 is wrong: the fail page appears and no submit is made, so retrying through
		// war_btn_again still leaves the submissions table empty.
		quiz.findViewById(R.id.war_rb_answer_1_text).performClick();
		assertEquals(View.VISIBLE, quiz.findViewById(R.id.war_rl_result_fail).getVisibility());
		assertTrue(shown(quiz, R.id.war_rl_result_fail));
		quiz.findViewById(R.id.war_btn_again).performClick();
		assertEquals(View.VISIBLE, quiz.findViewById(R.id.war_rl_question).getVisibility());
		assertTrue(phone.server.store.table("submissions").isEmpty());

		// Answer 2 is right: the success page appears while the submit runs in the background,
		// which submitted(0) waits for.
		quiz.findViewById(R.id.war_rb_answer_2).performClick();
		assertEquals(View.VISIBLE, quiz.findViewById(R.id.war_rl_result_success).getVisibility());
		submitted(0);
		portfolioPage(quiz);
		next(quiz);
		assertEquals(View.VISIBLE, quiz.findViewById(R.id.war_btn_next_mission).getVisibility());
		assertTrue(shown(quiz, R.id.war_iv_outro));
		quiz.findViewById(R.id.war_btn_next_mission).performClick();
		// The background submit has marked the mission done ("4"): the screen says so and still hands 2001 back.
		assertEquals(quiz.getString(R.string.war_25, "Fountain quiz"), ShadowToast.getTextOfLatestToast());
		back(map, asked, quiz, 0);

		// The only submission row: its work_list holds the content picture's URL with ${base} kept
		// as stored, and exactly one portfolio row was made from it.
		JSONObject row = phone.server.store.table("submissions").get(0);
		assertEquals("M10011", row.getString("mission_code"));
		assertEquals(PelrolixConfig.instance().getGlobalTC().g_team_code, row.getString("team_code"));
		assertEquals("${base}/files/quiz/M10011.png", row.getJSONArray("work_list").getString(0));
		List<JSONObject> portfolios = phone.server.store.rows("portfolios", "team_code", row.getString("team_code"));
		assertEquals(1, portfolios.size());
		assertEquals("EM10011", portfolios.get(0).getString("edu_miss_code"));
		assertEquals("${base}/files/quiz/M10011.png", portfolios.get(0).getString("url"));

		// With mission 0 cleared the next icon turns active and the rest stay locked, so tapping
		// index 1 now starts the true-or-false screen.
		assertEquals(List.of("m_clear", "m_active", "m_lock", "m_lock", "m_lock"), icons(map, "E1001"));
		assertEquals(CTWarMissionActivityOX.class.getName(), tap(map, 1).intent.getComponent().getClassName());
	}

	@Test
	public void fourChoicesExplainPageWhosePictureIsMissingShowsNoRecycledPicture() throws Exception {
		Activity map = map("E1001");
		Activity quiz = phone.start(tap(map, 0).intent);
		next(quiz);
		ImageView explain = quiz.findViewById(R.id.war_lv_desc);
		// The content lacks the second explain picture (explain2.png beside the first).
		File first = new File(shadowOf(((BitmapDrawable) explain.getDrawable()).getBitmap()).getCreatedFromPath());
		assertTrue(new File(first.getParentFile(), "explain2.png").delete());
		next(quiz);
		// The view shows no picture, rather than the recycled first one.
		Bitmap shown = ((BitmapDrawable) explain.getDrawable()).getBitmap();
		// Passing needs either no bitmap or a live one; a recycled bitmap would mean the view kept
		// the freed picture of the previous page.
		assertTrue(shown == null || !shown.isRecycled());
	}

	@Test
	public void trueOrFalseThenFillInFromTheMapEachClearedInTurn() throws Exception {
		// The team took part earlier and cleared the first mission: the server's submissions say so.
		phone.server.store.table("teams").add(new JSONObject().put("team_code", "8101").put("team_name", "Mina")
				.put("edu_code", "E1001").put("user_org_code", "5001").put("team_type", "1").put("join_code", "12345"));
		phone.server.store.table("submissions").add(new JSONObject().put("team_code", "8101").put("edu_code", "E1001")
				.put("mission_code", "M10011").put("edu_miss_code", "EM10011").put("result", "Y").put("work_list", new JSONArray()));
		Activity map = map("E1001");
		// The map builds its icons from the seeded submission, so mission 0 shows cleared before
		// anything is played here.
		assertEquals(List.of("m_clear", "m_active", "m_lock", "m_lock", "m_lock"), icons(map, "E1001"));

		ShadowActivity.IntentForResult asked = tap(map, 1);
		Activity quiz = phone.start(asked.intent);
		assertTrue(quiz instanceof CTWarMissionActivityOX);
		next(quiz);
		assertEquals(View.VISIBLE, quiz.findViewById(R.id.war_rl_question_ox).getVisibility());
		// O is the right answer for this question, so the success page follows at once.
		quiz.findViewById(R.id.war_iv_question_o).performClick();
		assertEquals(View.VISIBLE, quiz.findViewById(R.id.war_rl_result_success).getVisibility());
		submitted(1);
		portfolioPage(quiz);
		next(quiz);
		back(map, asked, quiz, 1);

		asked = tap(map, 2);
		quiz = phone.start(asked.intent);
		assertTrue(quiz instanceof CTWarMissionActivityShort);
		next(quiz);
		assertEquals(List.of("The north gate is called the ______ gate.", "Moon", "Sun", "Star"),
				Phone.texts(quiz.findViewById(R.id.war_rl_question_short)));
		// The second choice is the right one for this blank.
		quiz.findViewById(R.id.war_iv_question_short_2).performClick();
		assertEquals(View.VISIBLE, quiz.findViewById(R.id.war_rl_result_success).getVisibility());
		submitted(2);
		portfolioPage(quiz);
		next(quiz);
		back(map, asked, quiz, 2);

		// Missions 1 and 2 are now cleared as well, which makes index 3 the active one.
		assertEquals(List.of("m_clear", "m_clear", "m_clear", "m_active", "m_lock"), icons(map, "E1001"));
		// Three submissions (one seeded, two played) but only two portfolios: the seeded row was
		// put straight into the table, so no portfolio came with it.
		assertEquals(3, phone.server.store.rows("submissions", "team_code", "8101").size());
		assertEquals(2, phone.server.store.rows("portfolios", "team_code", "8101").size());
	}

	@Test
	public void connectThePairsShowsAChoicePictureAndClearingItCompletesTheCourse() throws Exception {
		Activity map = map("E1060");
		ShadowActivity.IntentForResult asked = tap(map, 0);
		Activity quiz = phone.start(asked.intent);
		assertTrue(quiz instanceof CTWarMissionActivityLine);
		next(quiz);
		assertEquals(View.VISIBLE, quiz.findViewById(R.id.war_rl_question_line).getVisibility());
		// The right-hand items are read from the parent of the first one, so all three texts come
		// out in their layout order.
		assertEquals(List.of("Stone bridge", "Iron bridge", "Rope bridge"), Phone.texts((View) quiz.findViewById(R.id.war_right_bogi_1_rl).getParent()));

		// The picture of the second left item, full size, closed with its button.
		quiz.findViewById(R.id.war_left_bogi_2_image).performClick();
		// The picture tap starts the full-size viewer; its intent carries the file path of the
		// second left picture in the downloaded content.
		Intent picture = phone.nextStarted();
		assertEquals(CTWarBogiImageView.class.getName(), picture.getComponent().getClassName());
		assertTrue(picture.getStringExtra("bogiImage").endsWith("/soldelix/war_contents/E1060/1/M10601/left2.png"));
		Activity viewer = phone.start(picture);
		Drawable shown = ((ImageView) viewer.findViewById(R.id.iv_war_mission_complete)).getDrawable();
		// The viewer must hold a bitmap decoded from that file, not an empty view or a placeholder
		// drawable.
		assertTrue(shown instanceof BitmapDrawable && ((BitmapDrawable) shown).getBitmap().getWidth() == 48);
		viewer.findViewById(R.id.btn_war_mission_approve).performClick();
		assertTrue(viewer.isFinishing());

		// Picture 1 is the iron bridge, 2 the rope bridge, 3 the stone bridge.
		connect(quiz, R.id.war_left_bogi_1, R.id.war_right_bogi_2);
		// A pair can be joined from either side: this one starts from the right item.
		connect(quiz, R.id.war_right_bogi_3, R.id.war_left_bogi_2);
		connect(quiz, R.id.war_left_bogi_3, R.id.war_right_bogi_1);
		assertEquals(View.VISIBLE, quiz.findViewById(R.id.war_rl_result_success).getVisibility());
		submitted(0);
		// The submit carries is_last_mission Y because this mission ends the course, which is why
		// the map then opens the completion screen.
		assertEquals("Y", phone.server.store.table("submissions").get(0).getString("is_last_mission"));
		portfolioPage(quiz);
		next(quiz);
		back(map, asked, quiz, 0);
		// The course's last mission: the map shows the course complete.
		assertEquals(CTWarMissionComplete.class.getName(), shadowOf(map).getNextStartedActivityForResult().intent.getComponent().getClassName());
	}

	@Test
	public void courseVideoPlaysFromTheDownloadedContentAndClosesWhenItEnds() throws Exception {
		Journeys.home(phone);
		Journeys.signIn(phone, "5001", "Mina");
		Activity detail = Journeys.detail(phone, "E1001");
		View download = detail.findViewById(R.id.ct_detail_bt_download);
		// The download button appears only after the detail page has loaded, so the test waits up
		// to 10000 ms for it.
		assertTrue(phone.waitFor(() -> download.getVisibility() == View.VISIBLE, 10000));
		download.performClick();
		CourseTest.download(phone, detail);

		// As the detail page starts it for a video course (contents_style 6).
		Activity video = phone.launch(CTWarMissionActivityVideo.class, new Intent(detail, CTWarMissionActivityVideo.class));
		ShadowVideoView player = shadowOf((VideoView) video.findViewById(R.id.war_vv_surface_view));
		String played = player.getVideoURIString();
		// The URI is passed as the failure message, so a wrong path is printed.
		assertTrue(played, played.endsWith("/soldelix/war_contents/E1001/1/video/intro.mp4"));
		// The URI points to a file on disk, so the video comes from the downloaded content.
		assertTrue(new File(Uri.parse(played).getPath()).isFile());
		assertEquals(ShadowVideoView.START, player.getCurrentVideoState());
		// Robolectric plays nothing, so the test calls the completion listener itself with a null
		// player.
		player.getOnCompletionListener().onCompletion(null);
		assertTrue(video.isFinishing());
	}

	@Test
	public void submittingAgainReplacesTheResultAndOnlyTheTeamsOwnerMaySubmit() throws Exception {
		// Two users and one team owned by org code 5001: only session S5001 belongs to the owner.
		phone.server.store.table("users").add(new JSONObject().put("user_org_code", "5001").put("user_name", "Mina").put("session", "S5001"));
		phone.server.store.table("users").add(new JSONObject().put("user_org_code", "5002").put("user_name", "Joon").put("session", "S5002"));
		phone.server.store.table("teams").add(new JSONObject().put("team_code", "8101").put("edu_code", "E1001").put("user_org_code", "5001"));
		// Two works; the second has an empty thumbnail.
		String first = "{\"work_list\":[{\"work_img\":\"${base}/files/a.png\",\"work_thum_img\":\"${base}/files/a_t.png\"},"
				+ "{\"work_img\":\"${base}/files/b.png\",\"work_thum_img\":\"\"}]}";
		assertEquals("0", submit("S5001", "8101", "M10014", first));
		assertEquals(2, phone.server.store.rows("portfolios", "team_code", "8101").size());
		// The first portfolio takes its thumb_url from work_thum_img.
		assertEquals("${base}/files/a_t.png", phone.server.store.rows("portfolios", "team_code", "8101").get(0).getString("thumb_url"));
		// Submitting the same mission again with one work and no thumbnail replaces the earlier
		// result.
		assertEquals("0", submit("S5001", "8101", "M10014", "{\"work_list\":[{\"work_img\":\"${base}/files/c.png\"}]}"));
		assertEquals(1, phone.server.store.rows("submissions", "team_code", "8101").size());
		List<JSONObject> portfolios = phone.server.store.rows("portfolios", "team_code", "8101");
		assertEquals(1, portfolios.size());
		// With no work_thum_img the thumbnail falls back to work_img, here c.png, and the new
		// portfolio is not shared.
		assertEquals("${base}/files/c.png", portfolios.get(0).getString("thumb_url"));
		assertEquals("N", portfolios.get(0).getString("share_yn"));

		// An unknown session gives 100, the session of a user who does not own the team gives 101,
		// and an unknown mission code gives 102. None of them adds a row, so the count stays at
		// the one submission.
		assertEquals("100", submit("S9999", "8101", "M10014", first));
		assertEquals("101", submit("S5002", "8101", "M10014", first));
		assertEquals("102", submit("S5001", "8101", "M99999", first));
		assertEquals(1, phone.server.store.table("submissions").size());
	}

	/** Taps the mission's icon on the map; returns the start the map asked for. */
	private ShadowActivity.IntentForResult tap(Activity map, int mission) {
		// Icons are indexed in mission order, as icons(map) returns them.
		icons(map).get(mission).performClick();
		ShadowActivity.IntentForResult asked = shadowOf(map).getNextStartedActivityForResult();
		// Null here means the tap started nothing, for example on a locked mission.
		assertNotNull(asked);
		return asked;
	}

	/** The mission screen ended with "cleared" (2001 and its index); the map gets that back as the system would hand it. */
	private void back(Activity map, ShadowActivity.IntentForResult asked, Activity quiz, int mission) {
		assertTrue(quiz.isFinishing());
		assertEquals(2001, shadowOf(quiz).getResultCode());
		assertEquals(mission, shadowOf(quiz).getResultIntent().getIntExtra("war_mission_index", -1));
		// The request intent the map made is passed back with the quiz's code and data, so the
		// map's onActivityResult sees the same arguments the system would give it.
		shadowOf(map).receiveResult(asked.intent, shadowOf(quiz).getResultCode(), shadowOf(quiz).getResultIntent());
		phone.idle();
		// Once the map has handled the result, the mission's status in the shared config must read
		// 4.
		assertEquals("4", PelrolixConfig.instance().getGloablEMC().get(mission).g_mission_status);
	}

	/** Waits for the right answer's background submit: the server has it and the screen marked the mission done. */
	private void submitted(int mission) {
		// The mission code is read once, before waiting, to find the server row.
		String code = PelrolixConfig.instance().getGloablEMC().get(mission).g_mission_code;
		// Both conditions are needed because the status changes on the phone and the row is
		// written by the server, and the background submit does either one first; the wait allows
		// up to 10000 ms.
		assertTrue(phone.waitFor(() -> "4".equals(PelrolixConfig.instance().getGloablEMC().get(mission).g_mission_status)
				&& !phone.server.store.rows("submissions", "mission_code", code).isEmpty(), 10000));
	}

	/** From the success page to the portfolio page, whose next button comes back after its countdown. */
	private void portfolioPage(Activity quiz) {
		next(quiz);
		assertTrue(shown(quiz, R.id.war_lv_portfolio));
		assertEquals(View.INVISIBLE, quiz.findViewById(R.id.war_btn_next).getVisibility());
		assertEquals(View.VISIBLE, quiz.findViewById(R.id.war_btn_seconds).getVisibility());
		// The main looper is paused, so six one-second steps let the countdown's delayed posts
		// run; the next button must be visible after them.
		for (int second = 0; second < 6; second++) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(View.VISIBLE, quiz.findViewById(R.id.war_btn_next).getVisibility());
	}

	private void next(Activity quiz) {
		View next = quiz.findViewById(R.id.war_btn_next);
		// performClick fires even on a hidden view, so checking visibility first catches a page
		// whose next button has not come back yet.
		assertEquals(View.VISIBLE, next.getVisibility());
		next.performClick();
		// Idling runs what the click posted, so the next page is in place on return.
		phone.idle();
	}

	/** Taps one item's point, then the other's. */
	private void connect(Activity quiz, int from, int to) {
		quiz.findViewById(from).performClick();
		quiz.findViewById(to).performClick();
		phone.idle();
	}

	/** Whether the page view is shown with a picture of the content (its image or its background). */
	private static boolean shown(Activity quiz, int id) {
		View view = quiz.findViewById(id);
		// An ImageView counts by its image and any other view by its background; only a bitmap
		// counts as a picture, not a colour, a shape or nothing.
		Drawable picture = view instanceof ImageView ? ((ImageView) view).getDrawable() : view.getBackground();
		return view.getVisibility() == View.VISIBLE && picture instanceof BitmapDrawable;
	}

	/** The map's mission icons as their pictures from the course's map folder: m_clear, m_active or m_lock. */
	private static List<String> icons(Activity map, String eduCode) {
		List<String> out = new ArrayList<>();
		for (View icon : icons(map)) {
			Drawable picture = ((ImageView) icon.findViewById(R.id.ct_mission_map_icon)).getDrawable();
			String path = shadowOf(((BitmapDrawable) picture).getBitmap()).getCreatedFromPath();
			// Each icon must come from the course's own folder; the path is passed as the failure
			// message.
			assertTrue(path, path.contains("/" + eduCode + "/"));
			// For example a path ending in /m_clear.png gives m_clear.
			out.add(new File(path).getName().replace(".png", ""));
		}
		return out;
	}

	private String submit(String session, String teamCode, String missionCode, String missionData) throws Exception {
		// The course code is always E1001 here; mission_data is URL-encoded JSON, so its braces
		// and quotes survive the query string.
		String query = "session=" + session + "&edu_code=E1001&team_code=" + teamCode + "&mission_code=" + missionCode
				+ "&mission_data=" + URLEncoder.encode(missionData, "UTF-8");
		try (InputStream in = new URL(phone.base + "/API/Education/submitMissionForSelfGuide.do?" + query).openStream()) {
			// The whole response body is read as UTF-8 JSON, and only its result field is
			// returned.
			return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getString("result");
		}
	}

	/** The mission icons on the map's mission layer, in mission order. */
	private static List<View> icons(Activity map) {
		ViewGroup layer = map.findViewById(R.id.ct_mission_map_layout);
		List<View> out = new ArrayList<>();
		for (int i = 0; i < layer.getChildCount(); i++) {
			// Only children that hold an icon view are kept, so other views on the layer do not
			// shift the mission indexes.
			if (layer.getChildAt(i).findViewById(R.id.ct_mission_map_icon) != null) out.add(layer.getChildAt(i));
		}
		return out;
	}

	/** From the app's start to the course's mission map: home, sign-in, the course's detail, start, download. */
	private Activity map(String eduCode) throws Exception {
		Journeys.home(phone);
		Journeys.signIn(phone, "5001", "Mina");
		Activity map = phone.start(Journeys.takePart(phone, eduCode));
		Journeys.focus(phone, map);
		return map;
	}
}
