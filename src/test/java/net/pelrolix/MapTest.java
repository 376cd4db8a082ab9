/*
 * Robolectric tests of the mission map. Each test gets a fresh Phone with its stub server, signs a
 * user in through Journeys, and reaches a course's map from its detail page. It then checks the
 * mission icons' states, the screens the map starts for a result, and the rows the server keeps.
 * Mission screens are not run: their results are handed to the map through its shadow, as clear()
 * does. The last test calls the stub server's endpoints over HTTP to check its result codes.
 */
package net.pelrolix;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;

import net.daum.mf.map.api.MapView;
import net.pelrolix.activity.CTChoicePayment;
import net.pelrolix.activity.CTCouponInfo;
import net.pelrolix.activity.CTCouponMap;
import net.pelrolix.activity.CTMissionMap;
import net.pelrolix.activity.CTProgress;
import net.pelrolix.activity.CTWarMissionActivityFour;
import net.pelrolix.activity.CTWarMissionActivityOX;
import net.pelrolix.activity.CTWarMissionActivityPhoto;
import net.pelrolix.activity.CTWarMissionActivityReport;
import net.pelrolix.activity.CTWarMissionActivityShort;
import net.pelrolix.activity.CTWarMissionComplete;
import net.pelrolix.activity.CTWarMissionReview;
import net.pelrolix.activity.JejuMinsokDetailView;
import net.pelrolix.activity.JejuMinsokVideoView;
import net.pelrolix.activity.WarMapGuideMagnify;
import net.pelrolix.activity.WarZoomNoti;
import net.pelrolix.stubserver.Phone;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import soldelix.apiclass.PelrolixConfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J9: the mission map and the screens it opens, against the server replacement. */
@RunWith(RobolectricTestRunner.class)
public class MapTest {

	/**
	 * Each test gets its own phone and stub server from setUp; tearDown closes it.
	 */
	private Phone phone;

	@Before
	public void setUp() throws Exception {
		phone = Journeys.phone();
		// Animations off, as on a test phone: the map's scrolling and its bouncing marker would
		// otherwise ask for frames for ever while Robolectric's clock stands still.
		ValueAnimator.setDurationScale(0f);
	}

	@After
	public void tearDown() {
		// Puts the global animator scale back, so later test classes without this setup run with
		// normal animations.
		ValueAnimator.setDurationScale(1f);
		phone.close();
	}

	@Test
	public void missionsClearInOrderStayClearedAndTheLastEndsInAReviewTheServerKeeps() throws Exception {
		Journeys.home(phone);
		Journeys.signIn(phone, "5001", "Mina");
		Activity detail = Journeys.detail(phone, "E1001");
		Activity map = startFromDetail(detail, true);
		// At first only the first mission is active and the rest show the lock image.
		assertEquals(List.of("m_active", "m_lock", "m_lock", "m_lock", "m_lock"), states(map));

		// Tapping the second mission, still locked, shows a toast; only the toast's text is
		// checked.
		icons(map).get(1).performClick();
		assertEquals(map.getString(R.string.war_31), ShadowToast.getTextOfLatestToast());
		clear(map, 0, CTWarMissionActivityFour.class, "M10011");
		assertEquals(List.of("m_clear", "m_active", "m_lock", "m_lock", "m_lock"), states(map));
		// The cleared indexes are saved as a list string under a key made of the account id and
		// the course code: here "[0]" after mission 0.
		assertEquals("[0]", PreferenceManager.getDefaultSharedPreferences(phone.app()).getString("kj_a_5001_E1001_mission_clear_index", ""));

		// Again from the detail page: the mission list comes anew from the server, which has no
		// result of mission 1 (its screen did not send one), and the saved clear keeps it cleared.
		map.findViewById(R.id.ct_mission_map_back).performClick();
		assertTrue(map.isFinishing());
		// No download this time, as the content is already on the phone from the first start.
		map = startFromDetail(detail, false);
		assertEquals(List.of("m_clear", "m_active", "m_lock", "m_lock", "m_lock"), states(map));

		clear(map, 1, CTWarMissionActivityOX.class, "M10012");
		clear(map, 2, CTWarMissionActivityShort.class, "M10013");
		clear(map, 3, CTWarMissionActivityPhoto.class, "M10014");
		// The last clear returns what the map starts next, checked below to be the complete
		// screen.
		Intent complete = clear(map, 4, CTWarMissionActivityReport.class, "M10015");
		assertEquals(CTWarMissionComplete.class.getName(), complete.getComponent().getClassName());
		assertEquals(List.of("m_clear", "m_clear", "m_clear", "m_clear", "m_clear"), states(map));

		// The complete screen is run from the very intent the map started.
		Activity done = phone.start(complete);
		// Phone.texts gathers the texts on the screen; the reward line is looked for among them.
		assertTrue(Phone.texts(done.getWindow().getDecorView()).contains("+ 10 c"));
		done.findViewById(R.id.ct_war_mission_complete_review_layout).performClick();
		assertTrue(done.isFinishing());
		// The map receives the complete screen's own result code, after which it starts the review
		// screen read below.
		shadowOf(map).receiveResult(complete, shadowOf(done).getResultCode(), null);
		Intent write = shadowOf(map).getNextStartedActivityForResult().intent;
		assertEquals(CTWarMissionReview.class.getName(), write.getComponent().getClassName());
		Activity review = phone.start(write);
		// Four stars are picked with the star_4 view, and the server's row below shows star_point
		// 4.
		review.findViewById(R.id.ct_write_review_star_4).performClick();
		((EditText) review.findViewById(R.id.ct_write_review_star_edit)).setText("Five good stops");
		review.findViewById(R.id.ct_write_review_star_register).performClick();
		// The wait gives the registering request up to 10000 ms to end with the screen finishing.
		assertTrue(phone.waitFor(review::isFinishing, 10000));
		shadowOf(map).receiveResult(write, Activity.RESULT_CANCELED, null);
		assertTrue(map.isFinishing());
		// The review screen's result is handed back as cancelled, and the map finishes with 3001.
		assertEquals(3001, shadowOf(map).getResultCode());

		// The take-part answer carries the course's reviews, with the newest at index 0.
		JSONArray reviews = new JSONObject(get("/API/Education/takePartEducation.do?session=S5001&edu_code=E1001")).getJSONArray("reviewList");
		JSONObject newest = reviews.getJSONObject(0);
		assertEquals("Mina Five good stops 4", newest.getString("user_name") + " " + newest.getString("user_review") + " " + newest.getString("star_point"));
	}

	@Test
	public void missionsSavedAsClearedComeBackClearedWhereverTheyStand() throws Exception {
		Journeys.home(phone);
		Journeys.signIn(phone, "5001", "Mina");
		// The user took part earlier, and an earlier visit to the map saved missions 1, 2 and 4 as
		// cleared, and an index past the course's five missions, which is passed over.
		assertEquals("0", new JSONObject(get("/API/Education/takePartTeamForSelfGuide.do?session=S5001&edu_code=E1001&edu_join_code=12345")).getString("result"));
		// commit writes synchronously, so the value is there before the map reads it.
		PreferenceManager.getDefaultSharedPreferences(phone.app()).edit()
				.putString("kj_a_5001_E1001_mission_clear_index", "[0, 1, 3, 7]").commit();
		Activity map = startFromDetail(Journeys.detail(phone, "E1001"), true);
		// Indexes 0, 1 and 3 show cleared. Index 2, the first not cleared, is active, and 4 stays
		// locked.
		assertEquals(List.of("m_clear", "m_clear", "m_active", "m_clear", "m_lock"), states(map));
	}

	@Test
	public void trialTeamIsSentToPaymentAtTheFirstMissionPastItsFreeOnes() throws Exception {
		Journeys.home(phone);
		Journeys.signIn(phone, "5001", "Mina");
		// The user took the course's free trial (two free missions) and cleared both.
		assertEquals("0", new JSONObject(get("/API/Education/takePartTeamForSelfGuide.do?session=S5001&edu_code=E1001&edu_join_code=77777")).getString("result"));
		// The team code is made by the server, so it is read back from the teams row of org code
		// 5001.
		String team = phone.server.store.rows("teams", "user_org_code", "5001").get(0).getString("team_code");
		for (String mission : new String[] {"M10011", "M10012"}) {
			// Rows with result Y are what the map shows as cleared, so the map opens with the
			// first two cleared without any taps.
			phone.server.store.table("submissions").add(new JSONObject().put("team_code", team).put("edu_code", "E1001")
					.put("mission_code", mission).put("result", "Y"));
		}
		Activity map = startFromDetail(Journeys.detail(phone, "E1001"), true);
		// The purchase button shows for this team.
		assertEquals(View.VISIBLE, map.findViewById(R.id.ct_mission_map_purchase).getVisibility());
		assertEquals(List.of("m_clear", "m_clear", "m_active", "m_lock", "m_lock"), states(map));

		// Tapping the active third mission first asks with ct_string_119, and nothing starts until
		// it is answered.
		icons(map).get(2).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(map.getString(R.string.ct_string_119), String.valueOf(shadowOf(ask).getMessage()));
		assertNull(shadowOf(map).getNextStartedActivityForResult());
		// The positive button leads to payment; idle runs the work the click posted before the
		// start is read.
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		phone.idle();
		Intent pay = shadowOf(map).getNextStartedActivityForResult().intent;
		assertEquals(CTChoicePayment.class.getName(), pay.getComponent().getClassName());
		// Payment receives the course position the map was started with; the different defaults -1
		// and -2 make a missing extra fail the assert.
		assertEquals(map.getIntent().getIntExtra("mainViewIndex", -1), pay.getIntExtra("mainViewIndex", -2));
	}

	@Test
	public void mapOpensTheTeamsProgressACouponAndAGuidePoint() throws Exception {
		Journeys.home(phone);
		Journeys.signIn(phone, "5001", "Mina");
		// A second team, Jun's, on the same course under another org code, with all five missions
		// cleared below.
		phone.server.store.table("teams").add(new JSONObject().put("team_code", "8001").put("team_name", "Jun")
				.put("edu_code", "E1001").put("user_org_code", "7001"));
		for (String mission : new String[] {"M10011", "M10012", "M10013", "M10014", "M10015"}) {
			phone.server.store.table("submissions").add(new JSONObject().put("team_code", "8001").put("edu_code", "E1001")
					.put("mission_code", mission).put("result", "Y"));
		}
		Activity map = startFromDetail(Journeys.detail(phone, "E1001"), true);
		// Mina's team code exists only once the map has opened, so her one submission is added
		// after that and before progress is asked for.
		String team = PelrolixConfig.instance().getGlobalTC().g_team_code;
		phone.server.store.table("submissions").add(new JSONObject().put("team_code", team).put("edu_code", "E1001")
				.put("mission_code", "M10011").put("result", "Y"));

		// Progress: Jun's team has all five missions, Mina's one.
		map.findViewById(R.id.ct_mission_map_progress).performClick();
		Activity progress = phone.start(Journeys.waitForStarted(phone, CTProgress.class.getName(), 5000));
		ListView list = progress.findViewById(R.id.PercentList);
		// The list fills after the server answers, so the wait is for its two rows.
		assertTrue(phone.waitFor(() -> list.getChildCount() == 2, 10000));
		// Each row's texts are compared in view order; the star shows on Jun's row.
		assertEquals(List.of("Jun", "5", "0", "5"), Phone.texts(list.getChildAt(0)));
		assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.ct_progress_list_star).getVisibility());
		assertEquals(List.of("Mina", "1", "0", "5"), Phone.texts(list.getChildAt(1)));

		// The coupon: not used yet, then used once by the team, then shown used.
		map.findViewById(R.id.ct_mission_map_coupon).performClick();
		// The coupon button opens a list dialog, and its first item opens the coupon.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent couponIntent = Journeys.waitForStarted(phone, CTCouponInfo.class.getName(), 5000);
		Activity coupon = phone.start(couponIntent);
		View used = coupon.findViewById(R.id.ct_coupon_done_img);
		assertEquals(View.INVISIBLE, used.getVisibility());
		coupon.findViewById(R.id.ct_coupon_confirm).performClick();
		// Confirming asks again; after the positive button, the done image turns visible within
		// 10000 ms.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(phone.waitFor(() -> used.getVisibility() == View.VISIBLE, 10000));
		// Exactly one coupon row exists for Mina's team.
		assertEquals(1, phone.server.store.rows("coupons", "team_code", team).size());
		coupon.findViewById(R.id.ct_coupon_confirm).performClick();
		// A second confirm on the used coupon only shows ct_string_149.
		assertEquals(coupon.getString(R.string.ct_string_149), ShadowToast.getTextOfLatestToast());
		// The same intent started again gives a fresh screen, which must show the coupon as used.
		Activity again = phone.start(couponIntent);
		View usedAgain = again.findViewById(R.id.ct_coupon_done_img);
		assertTrue(phone.waitFor(() -> usedAgain.getVisibility() == View.VISIBLE, 10000));
		again.findViewById(R.id.ct_coupon_map).performClick();
		Activity places = phone.start(Journeys.waitForStarted(phone, CTCouponMap.class.getName(), 5000));
		// The MapView is the first child of the coupon map's container.
		MapView mapView = (MapView) ((ViewGroup) places.findViewById(R.id.ct_coupon_map_view)).getChildAt(0);
		assertEquals("Tea house", mapView.getPOIItems()[0].getItemName());
		// The map is centred on the coupon place's latitude, to within 1e-9.
		assertEquals(37.5790, mapView.getMapCenterPoint().getMapPointGeoCoord().latitude, 1e-9);

		// The guide layer and its one point: its picture, and its sound plays (the phone's player
		// knows the file the package holds).
		map.findViewById(R.id.iv_war_map_detail_view).performClick();
		// The guide button shows the guide layer over the map.
		assertEquals(View.VISIBLE, map.findViewById(R.id.ct_mission_map_scroll_view_detail_view).getVisibility());
		ViewGroup guide = map.findViewById(R.id.ct_mission_map_layout_detail_view);
		// With one point, the layer has two children and the point is at index 1.
		assertEquals(2, guide.getChildCount());
		File sound = new File(phone.app().getFilesDir(), "soldelix/war_contents/E1001/1/beacon_detail_view/detail/fountain.mp3");
		assertTrue(sound.isFile());
		// ShadowMediaPlayer only prepares data sources it has been given info for. A length of
		// 60000 ms lets the point's player prepare, and it is also the seek bar maximum checked
		// below.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(Uri.fromFile(sound).toString()), new ShadowMediaPlayer.MediaInfo(60000, 0));
		guide.getChildAt(1).performClick();
		Intent point = Journeys.waitForStarted(phone, JejuMinsokDetailView.class.getName(), 5000);
		// The point is passed by its database index, 1 here.
		assertEquals(1, point.getIntExtra("detail_view_db_index", -1));
		Activity shown = phone.start(point);
		assertTrue(Phone.texts(shown.getWindow().getDecorView()).contains("The fountain on the square."));
		Drawable picture = shown.findViewById(R.id.iv_war_mission_surface).getBackground();
		// The picture is loaded from the package's detail folder, the same one that holds the
		// sound.
		assertTrue(shadowOf(((BitmapDrawable) picture).getBitmap()).getCreatedFromPath().endsWith("/beacon_detail_view/detail/fountain.png"));
		assertEquals(60000, ((SeekBar) shown.findViewById(R.id.seekBar1)).getMax());
		shown.findViewById(R.id.btn_war_mission_approve).performClick();
	}

	@Test
	public void guidePointWhoseSoundCannotBePlayedLeavesPlayAndTheSeekBarIdle() throws Exception {
		Journeys.home(phone);
		Journeys.signIn(phone, "5001", "Mina");
		Activity map = startFromDetail(Journeys.detail(phone, "E1001"), true);
		map.findViewById(R.id.iv_war_map_detail_view).performClick();
		((ViewGroup) map.findViewById(R.id.ct_mission_map_layout_detail_view)).getChildAt(1).performClick();
		// The phone's player does not know the sound file, so the point can't play it.
		Activity shown = phone.start(Journeys.waitForStarted(phone, JejuMinsokDetailView.class.getName(), 5000));
		// With no media info, the sound cannot be played and the screen shows the regact_op30
		// toast.
		assertEquals(shown.getString(R.string.regact_op30), ShadowToast.getTextOfLatestToast());
		// A press on button1 and a user seek to 10 with no player ready; the test passes if both
		// return.
		shown.findViewById(R.id.button1).performClick();
		SeekBar bar = shown.findViewById(R.id.seekBar1);
		shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 10, true);
	}

	@Test
	public void mapOpensWhenTheCoursePackageHasNoMapPicture() throws Exception {
		Journeys.home(phone);
		Journeys.signIn(phone, "5001", "Mina");
		Journeys.start(phone, Journeys.detail(phone, "E1001"), true);
		// The map picture is deleted after the download and before the map starts; delete returns
		// false, failing the test, if the file was not there.
		assertTrue(new File(phone.app().getFilesDir(), "soldelix/war_contents/E1001/1/map/map.png").delete());
		Activity map = phone.start(Journeys.waitForStarted(phone, CTMissionMap.class.getName(), 10000));
		// The map gets window focus before the back press, as when it is shown.
		Journeys.focus(phone, map);
		map.findViewById(R.id.ct_mission_map_back).performClick();
		assertTrue(map.isFinishing());
	}

	@Test
	public void audioGuideMapShowsItsNoticeAndItsPointsPlayAVideoAndMagnifyPictures() throws Exception {
		Journeys.home(phone);
		PayTest.signIn(phone);
		// PayTest's user pays for E1005 first, and the server answers 0.
		assertEquals("0", PayTest.inAppPayment(phone, "E1005", "1").getString("result"));
		Activity map = startFromDetail(Journeys.detail(phone, "E1005"), true);
		// This course's map starts WarZoomNoti by itself; after approval the guide layer is shown.
		Activity notice = phone.start(Journeys.waitForStarted(phone, WarZoomNoti.class.getName(), 5000));
		notice.findViewById(R.id.btn_war_mission_approve).performClick();
		assertTrue(notice.isFinishing());
		assertEquals(View.VISIBLE, map.findViewById(R.id.ct_mission_map_scroll_view_detail_view).getVisibility());
		ViewGroup guide = map.findViewById(R.id.ct_mission_map_layout_detail_view);
		// Four children: the video point is at index 2 and the pictures point at 3.
		assertEquals(4, guide.getChildCount());

		// The video point: its magnify button plays the video full screen.
		guide.getChildAt(2).performClick();
		Activity video = phone.start(Journeys.waitForStarted(phone, JejuMinsokDetailView.class.getName(), 5000));
		video.findViewById(R.id.iv_war_mission_surface_magnify).performClick();
		Intent full = Journeys.waitForStarted(phone, JejuMinsokVideoView.class.getName(), 5000);
		// The full-screen player gets the path of the video inside the downloaded package, and
		// that file must exist.
		assertTrue(new File(full.getStringExtra("mDBA_media_file_path")).getPath().endsWith("/E1005/1/beacon_detail_view/detail/lights.mp4"));
		assertTrue(new File(full.getStringExtra("mDBA_media_file_path")).isFile());
		phone.start(full);

		// The pictures point: a tap on the picture shows it magnified.
		guide.getChildAt(3).performClick();
		Activity pictures = phone.start(Journeys.waitForStarted(phone, JejuMinsokDetailView.class.getName(), 5000));
		View surface = pictures.findViewById(R.id.iv_war_mission_surface);
		// A down and an up at the same place make a tap on the picture.
		surface.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		surface.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
		Activity magnified = phone.start(Journeys.waitForStarted(phone, WarMapGuideMagnify.class.getName(), 5000));
		Drawable picture = ((ImageView) magnified.findViewById(R.id.war_lv_portfolio)).getDrawable();
		// The magnified view shows the picture loaded from the point's detail folder.
		assertTrue(shadowOf(((BitmapDrawable) picture).getBitmap()).getCreatedFromPath().endsWith("/beacon_detail_view/detail/lamp1.png"));
	}

	@Test
	public void serverKeepsReviewsCouponsAndProgressOnlyForTheCoursesTeams() throws Exception {
		for (String[] user : new String[][] {{"5001", "S5001", "Mina"}, {"5002", "S5002", "Ola"}}) {
			// Users are added straight to the server's table; only these two sessions are known to
			// it.
			phone.server.store.table("users").add(new JSONObject().put("user_org_code", user[0]).put("session", user[1]).put("user_name", user[2]));
		}
		get("/API/Education/takePartTeamForSelfGuide.do?session=S5001&edu_code=E1001&edu_join_code=12345");
		String team = phone.server.store.rows("teams", "user_org_code", "5001").get(0).getString("team_code");
		String review = "/API/Category/setReViewPointForSelfGuide.do?edu_code=E1001&user_review=Nice&star_point=";
		// An unknown session is answered 100, a user with no team on the course 101, and a star
		// point of 6 from the team's user 102.
		assertEquals("100", result(review + "5&session=S9999"));
		assertEquals("101", result(review + "5&session=S5002"));
		assertEquals("102", result(review + "6&session=S5001"));
		assertEquals(3, phone.server.store.rows("reviews", "edu_code", "E1001").size());

		// %s takes the endpoint name, so one template serves both the use and the check, with the
		// session appended last.
		String coupon = "Category/%s.do?edu_code=E1001&coupon_name=Tea+house&coupon_used=Y&team_code=" + team + "&session=";
		assertEquals("101", result("/API/" + String.format(coupon, "setCouponUse") + "S5002"));
		// The team's own user gets 0 for the first use and 102 for a second. Afterwards the coupon
		// reads Y, while another coupon name still reads N.
		assertEquals("0", result("/API/" + String.format(coupon, "setCouponUse") + "S5001"));
		assertEquals("102", result("/API/" + String.format(coupon, "setCouponUse") + "S5001"));
		assertEquals("Y", new JSONObject(get("/API/" + String.format(coupon, "getCouponUse") + "S5001")).getString("coupon_used"));
		assertEquals("N", new JSONObject(get("/API/" + String.format(coupon.replace("Tea+house", "Bakery"), "getCouponUse") + "S5001")).getString("coupon_used"));

		String progress = "/API/Education/TeamProgressForSelfGuide.do?edu_code=E1001&length=1&session=S5001&page=";
		// length 1 pages one team at a time. Page 0 holds the team with progress 0, page 1 has
		// null data, and an unknown session gets 100.
		assertEquals("0", new JSONObject(get(progress + "0")).getJSONArray("data").getJSONObject(0).getString("progress_rate"));
		assertTrue(new JSONObject(get(progress + "1")).isNull("data"));
		assertEquals("100", result(progress.replace("S5001", "S9999") + "0"));
	}

	/** The mission icons on the map's mission layer, in mission order. */
	private static List<View> icons(Activity map) {
		ViewGroup layer = map.findViewById(R.id.ct_mission_map_layout);
		List<View> out = new ArrayList<>();
		for (int i = 0; i < layer.getChildCount(); i++) {
			// Only children holding a mission icon view count, so other children of the layer are
			// skipped; order is the layer's child order.
			if (layer.getChildAt(i).findViewById(R.id.ct_mission_map_icon) != null) out.add(layer.getChildAt(i));
		}
		return out;
	}

	/** Each mission icon's look: the content image it shows (m_active, m_clear or m_lock). */
	private static List<String> states(Activity map) {
		List<String> out = new ArrayList<>();
		for (View icon : icons(map)) {
			Drawable image = ((ImageView) icon.findViewById(R.id.ct_mission_map_icon)).getDrawable();
			// The shadow bitmap keeps the path it was decoded from; that file's name without .png
			// is the state.
			String path = shadowOf(((BitmapDrawable) image).getBitmap()).getCreatedFromPath();
			out.add(new File(path).getName().replace(".png", ""));
		}
		return out;
	}

	/**
	 * Taps the mission's icon, checks the mission screen it starts, and hands the map that
	 * screen's result as it returns it: cleared (2001) with the mission's index. Returns what the
	 * map starts next (CTWarMissionComplete after the last), or null.
	 */
	private Intent clear(Activity map, int index, Class<?> screen, String missionCode) {
		icons(map).get(index).performClick();
		Intent mission = shadowOf(map).getNextStartedActivityForResult().intent;
		assertEquals(screen.getName(), mission.getComponent().getClassName());
		assertEquals(missionCode, mission.getStringExtra("war_mission_code"));
		assertEquals(index, mission.getIntExtra("war_mission_index", -1));
		// 2001 with the mission's index stands in for the cleared screen's return and is handed to
		// the map directly.
		shadowOf(map).receiveResult(mission, 2001, new Intent().putExtra("war_mission_index", index));
		// idle runs what the map posts on the result before its next start is read.
		phone.idle();
		ShadowActivity.IntentForResult next = shadowOf(map).getNextStartedActivityForResult();
		// Only the next start for a result is taken; null when the map starts nothing more.
		return next == null ? null : next.intent;
	}

	private String result(String path) throws Exception {
		return new JSONObject(get(path)).getString("result");
	}

	private String get(String path) throws Exception {
		// phone.base is the stub server's base URL; the body is read whole as UTF-8, and
		// try-with-resources closes the stream.
		try (InputStream in = new URL(phone.base + path).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/** Presses the detail page's start button (downloading the content first when asked) and opens the map the page starts. */
	private Activity startFromDetail(Activity detail, boolean download) throws Exception {
		Journeys.start(phone, detail, download);
		Intent intent = Journeys.waitForStarted(phone, CTMissionMap.class.getName(), 10000);
		// Each call removes the start it returns, so the loop empties the detail's queue, and
		// later reads on the map see only its own starts.
		while (shadowOf(detail).getNextStartedActivityForResult() != null) {
			// the starts for a result so far (the download, the map) are passed over as well
		}
		Activity map = phone.start(intent);
		// Focus is given after the start, so the map behaves as a shown window before the test
		// taps it.
		Journeys.focus(phone, map);
		return map;
	}
}
