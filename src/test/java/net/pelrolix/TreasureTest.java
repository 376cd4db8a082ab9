package net.pelrolix;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import net.daum.mf.map.api.MapPOIItem;
import net.daum.mf.map.api.MapView;
import net.pelrolix.activity.CTCollection;
import net.pelrolix.activity.CTMissionMapAudioNfc;
import net.pelrolix.activity.CTMissionMapTreasure;
import net.pelrolix.activity.CTRanking;
import net.pelrolix.activity.CTRankingInfo;
import net.pelrolix.activity.CTWarMissionActivityFour;
import net.pelrolix.activity.CTWarMissionActivityOX;
import net.pelrolix.activity.CTWarMissionActivityReport;
import net.pelrolix.activity.CTWarMissionActivityShort;
import net.pelrolix.stubserver.Phone;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import libcore.io.Libcore;
import libcore.io.Os;

import soldelix.apiclass.PelrolixConfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J10 the NFC audio map, J11 the treasure/GPS map with its collection book and ranking, against the server replacement. */
@RunWith(RobolectricTestRunner.class)
public class TreasureTest {

	private Phone phone;
	private ActivityController<? extends Activity> mapController;
	private Os os;

	@Before
	public void setUp() throws Exception {
		phone = Journeys.phone();
		// The phone has NFC.
		shadowOf(phone.app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
		// Animations off, as on a test phone (see QuizTest); the media store and Os.dup of PhotoReportTest for the report's picture.
		ValueAnimator.setDurationScale(0f);
		Robolectric.setupContentProvider(PhotoReportTest.Gallery.class, MediaStore.AUTHORITY);
		os = PhotoReportTest.dupAsItself();
	}

	@After
	public void tearDown() {
		// Leaving the map ends its timer.
		if (mapController != null) mapController.pause().stop().destroy();
		Libcore.os = os;
		ValueAnimator.setDurationScale(1f);
		phone.close();
	}

	@Test
	public void tagOfAStopOpensItsMissionAndTheServerKeepsIt() throws Exception {
		List<ShadowMediaPlayer> players = new ArrayList<>();
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		Activity map = open("E1008", CTMissionMapAudioNfc.class);
		NfcAdapter adapter = NfcAdapter.getDefaultAdapter(phone.app());
		assertSame(map, shadowOf(adapter).getEnabledActivity());

		touchTag(map, "04A1B2C3D402");
		Intent mission = Journeys.waitForStarted(phone, CTWarMissionActivityOX.class.getName(), 10000);
		assertEquals("M10082", mission.getStringExtra("war_mission_code"));
		assertEquals(1, mission.getIntExtra("war_mission_index", -1));
		assertEquals(View.VISIBLE, balloon(map, "Lotus pond").getVisibility());
		assertTrue(phone.waitFor(() -> phone.server.store.rows("nfc_tags", "serial_number", "04A1B2C3D402").size() == 1, 5000));
		JSONObject row = phone.server.store.rows("nfc_tags", "serial_number", "04A1B2C3D402").get(0);
		assertEquals("E1008", row.getString("edu_code"));
		assertEquals("Lotus pond", row.getString("title"));
		assertEquals("5001", row.getString("user_org_code"));

		// Each stop's quiz opens on its explanation, whose narration plays.
		explains(mission, players);
		touchTag(map, "04A1B2C3D401");
		explains(Journeys.waitForStarted(phone, CTWarMissionActivityFour.class.getName(), 10000), players);
		touchTag(map, "04A1B2C3D403");
		explains(Journeys.waitForStarted(phone, CTWarMissionActivityShort.class.getName(), 10000), players);

		// A tag of no stop opens nothing and sends nothing.
		int asked = phone.server.requests().size();
		touchTag(map, "04A1B2C3D4FF");
		assertEquals(phone.app().getString(R.string.ct_string_168), ShadowToast.getTextOfLatestToast());
		assertNull(phone.nextStarted());
		phone.waitFor(() -> false, 300);
		assertEquals(asked, phone.server.requests().size());
	}

	@Test
	public void courseListCentresTheChosenStop() throws Exception {
		Activity map = open("E1008", CTMissionMapAudioNfc.class);
		map.findViewById(R.id.treasure_mission_theme).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		ListView list = dialog.findViewById(R.id.ct_nfc_audio_course_title_list);
		phone.idle();
		assertEquals("Short course", ((TextView) list.getChildAt(0).findViewById(R.id.ct_nfc_audio_c_title_txt)).getText().toString());
		list.getChildAt(2).performClick();

		assertFalse(dialog.isShowing());
		assertEquals(View.VISIBLE, balloon(map, "Stone pagoda").getVisibility());
		assertEquals(View.INVISIBLE, balloon(map, "Bell pavilion").getVisibility());
		View icon = (View) balloon(map, "Stone pagoda").getParent();
		View zoom = map.findViewById(R.id.rl_zoom_layout);
		float half = map.getResources().getDimension(R.dimen.w_200px) / 2;
		assertTrue(Math.abs(zoom.getPivotX() - icon.getX()) <= half);
		assertTrue(zoom.getPivotY() >= icon.getY());
	}

	@Test
	public void walkingIntoAStopOpensItsMissionWhoseResultClearsTheMarkerAndCountsInTheRanking() throws Exception {
		Activity map = open("E1012", CTMissionMapTreasure.class);
		MapView daum = daum(map);
		walkTo(map, 35.10101, 129.04101);
		Intent mission = Journeys.waitForStarted(phone, CTWarMissionActivityReport.class.getName(), 10000);
		assertEquals("M10122", mission.getStringExtra("war_mission_code"));
		assertEquals("20", mission.getStringExtra("ict_point"));
		assertTrue(phone.waitFor(() -> phone.server.store.rows("gps_points", "title", "Crane yard").size() == 1, 5000));
		assertEquals("E1012", phone.server.store.rows("gps_points", "title", "Crane yard").get(0).getString("edu_code"));
		assertEquals(1, daum.getSelectedPOIItem().getTag());
		assertNotNull(daum.findPOIItemByTag(2000));

		MapPOIItem before = daum.findPOIItemByTag(1);
		report(phone, map, mission);
		MapPOIItem after = daum.findPOIItemByTag(1);
		assertNotSame(before, after);
		assertEquals(colour("E1012", "map/1_c.png"), after.getCustomImageBitmap().getPixel(0, 0));
		assertEquals(colour("E1012", "map/1.png"), daum.findPOIItemByTag(2).getCustomImageBitmap().getPixel(0, 0));
		// The same point again is not sent again.
		int asked = phone.server.requests().size();
		walkTo(map, 35.10102, 129.04102);
		phone.waitFor(() -> false, 300);
		assertEquals(asked, phone.server.requests().size());

		// The ranking: the mission's 20 points and other teams' points on the course.
		team("T1", "Gulls", 40, 50);
		team("T2", "Crabs", 30);
		map.findViewById(R.id.treasure_mission_map_coupon_list).performClick();
		Activity ranking = phone.start(Journeys.waitForStarted(phone, CTRanking.class.getName(), 10000));

		View shown = ranking.getWindow().getDecorView();
		assertTrue(phone.waitFor(() -> Phone.texts(shown).contains("Gulls"), 5000));
		assertEquals(List.of("Rank 3", "20 points", "Mina"), row(ranking, R.id.ranking_me_1, R.id.ranking_me_2, R.id.ranking_me_3));
		assertEquals(List.of("Rank 1", "90 points", "Gulls"), row(ranking, R.id.ranking_1_1, R.id.ranking_1_2, R.id.ranking_1_3));
		assertEquals(List.of("Rank 2", "30 points", "Crabs"), row(ranking, R.id.ranking_2_1, R.id.ranking_2_2, R.id.ranking_2_3));
		assertEquals(List.of("Rank 3", "20 points", "Mina"), row(ranking, R.id.ranking_3_1, R.id.ranking_3_2, R.id.ranking_3_3));
		assertEquals("", ((TextView) ranking.findViewById(R.id.ranking_4_1)).getText().toString());

		ranking.findViewById(R.id.ranking_bottom).performClick();
		Activity info = phone.start(Journeys.waitForStarted(phone, CTRankingInfo.class.getName(), 10000));
		ImageView picture = info.findViewById(R.id.ranking_info);
		assertEquals(colour("E1012", "ranking/r_info.png"), ((BitmapDrawable) picture.getDrawable()).getBitmap().getPixel(0, 0));
	}

	@Test
	public void collectionBookShowsTheClearedSlotsOfEachGroup() throws Exception {
		Activity map = open("E1009", CTMissionMapTreasure.class);
		quiz(phone, map, play(phone, map, 0, CTWarMissionActivityOX.class), R.id.war_iv_question_o);
		quiz(phone, map, play(phone, map, 1, CTWarMissionActivityFour.class), R.id.war_rb_answer_1);
		// The quiz screens send no point, so the map tells of none.
		String earned = phone.app().getString(R.string.ct_string_215, "\\d+");
		assertTrue(ShadowAlertDialog.getShownDialogs().stream().noneMatch(d -> String.valueOf(shadowOf((AlertDialog) d).getMessage()).matches(earned)));
		map.findViewById(R.id.treasure_mission_map_treasure_box).performClick();
		Activity book = phone.start(Journeys.waitForStarted(phone, CTCollection.class.getName(), 10000));

		// Group 1's first mission is its start point, which has no slot; its second fills slot 1.
		assertTrue(book.findViewById(R.id.ct_collection_1_area_1).getBackground() instanceof BitmapDrawable);
		assertTrue(!(book.findViewById(R.id.ct_collection_1_area_2).getBackground() instanceof BitmapDrawable));
		assertTrue(!(book.findViewById(R.id.ct_collection_2_area_1).getBackground() instanceof BitmapDrawable));
		// The user's name and the count of cleared missions.
		assertEquals(List.of("Mina", "2"), Phone.texts(book.getWindow().getDecorView()));
	}

	@Test
	public void lastMissionOfAGroupWithoutSurpriseMissionOpensNoOther() throws Exception {
		Activity map = open("E1012", CTMissionMapTreasure.class);
		for (int index : new int[] {0, 1, 2}) report(phone, map, play(phone, map, index, CTWarMissionActivityReport.class));
		assertNull(phone.nextStarted());
		// Leaving a mission of that group (no result) opens none either.
		shadowOf(map).receiveResult(play(phone, map, 2, CTWarMissionActivityReport.class), Activity.RESULT_CANCELED, null);
		phone.idle();
		assertNull(phone.nextStarted());
		assertEquals(colour("E1012", "map/1_c.png"), daum(map).findPOIItemByTag(2).getCustomImageBitmap().getPixel(0, 0));
	}

	@Test
	public void locationTurnedOnFromTheMapStartsTheUpdates() throws Exception {
		LocationManager manager = (LocationManager) phone.app().getSystemService(Context.LOCATION_SERVICE);
		Activity map = open("E1011", CTMissionMapTreasure.class, () -> shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, false));
		Intent settings = shadowOf(map).getNextStartedActivityForResult().intent;
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.getAction());

		shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(map).receiveResult(settings, Activity.RESULT_OK, null);
		walkTo(map, 35.097, 129.03);
		assertNotNull(daum(map).findPOIItemByTag(2000));
		// The fish market, reached, opens its mission.
		quiz(phone, map, Journeys.waitForStarted(phone, CTWarMissionActivityFour.class.getName(), 10000), R.id.war_rb_answer_1);
	}

	/** Opens a course's map as a user does: home, the course's detail, start, the download. */
	private Activity open(String eduCode, Class<? extends Activity> type) throws Exception {
		return open(eduCode, type, () -> {});
	}

	private Activity open(String eduCode, Class<? extends Activity> type, Runnable beforeMap) throws Exception {
		Journeys.home(phone);
		Journeys.signIn(phone, "5001", "Mina");
		mapController = map(phone, eduCode, type, beforeMap);
		return mapController.get();
	}

	/** A signed-in user takes part in the course and its map opens, its notices closed; destroying the map ends its timer. */
	static ActivityController<? extends Activity> map(Phone phone, String eduCode, Class<? extends Activity> type, Runnable beforeMap) throws Exception {
		Intent intent = Journeys.takePart(phone, eduCode, type);
		beforeMap.run();
		ActivityController<? extends Activity> map = Robolectric.buildActivity(type, intent).setup();
		Journeys.focus(phone, map.get());
		for (AlertDialog dialog; (dialog = ShadowAlertDialog.getLatestAlertDialog()) != null && dialog.isShowing(); ) dialog.dismiss();
		return map;
	}

	/** Holds a tag to the phone: Android hands it to the foreground dispatch's intent, which reaches the map as a new intent. */
	private void touchTag(Activity map, String id) throws Exception {
		byte[] bytes = new byte[id.length() / 2];
		for (int i = 0; i < bytes.length; i++) bytes[i] = (byte) Integer.parseInt(id.substring(2 * i, 2 * i + 2), 16);
		Tag tag = Tag.createMockTag(bytes, new int[0], new Bundle[0], 0L);
		PendingIntent dispatch = shadowOf(NfcAdapter.getDefaultAdapter(phone.app())).getIntent();
		dispatch.send(phone.app(), 0, new Intent(NfcAdapter.ACTION_TAG_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, tag).putExtra(NfcAdapter.EXTRA_ID, bytes));
		Intent delivered = Journeys.waitForStarted(phone, map.getClass().getName(), 10000);
		InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(map, delivered);
		phone.idle();
	}

	/** Walks the phone to a point: the map is the top activity of the app in front, and the GPS reports the point. */
	private void walkTo(Activity map, double latitude, double longitude) {
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName(map, map.getClass());
		List<ActivityManager.RunningTaskInfo> tasks = new ArrayList<>();
		tasks.add(task);
		shadowOf((ActivityManager) map.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(tasks);
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		location.setAccuracy(5);
		location.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) map.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
		phone.idle();
	}

	/** Taps the callout of the mission's marker, as a user does; returns the mission screen the map starts. */
	static Intent play(Phone phone, Activity map, int index, Class<? extends Activity> screen) {
		MapView daum = daum(map);
		daum.touchCalloutBalloon(daum.findPOIItemByTag(index));
		Intent mission = Journeys.waitForStarted(phone, screen.getName(), 10000);
		assertEquals(index, mission.getIntExtra("war_mission_index", -1));
		return mission;
	}

	/** Plays the quiz screen the map opened: its explanation, the (right) answer, the portfolio page; the map gets its result. */
	static void quiz(Phone phone, Activity map, Intent mission, int answer) throws Exception {
		Activity quiz = phone.start(mission);
		next(phone, quiz);
		quiz.findViewById(answer).performClick();
		String code = mission.getStringExtra("war_mission_code");
		assertTrue(phone.waitFor(() -> !phone.server.store.rows("submissions", "mission_code", code).isEmpty(), 10000));
		// and the screen has its answer (a tap while the submit is still on its way is passed over)
		int index = mission.getIntExtra("war_mission_index", -1);
		assertTrue(phone.waitFor(() -> "4".equals(PelrolixConfig.instance().getGloablEMC().get(index).g_mission_status), 10000));
		next(phone, quiz);
		// The portfolio page's next button comes back after its countdown.
		for (int second = 0; second < 6; second++) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		next(phone, quiz);
		back(phone, map, mission, quiz);
	}

	/** Plays the report screen the map opened: a picture from the gallery and a text, sent; the map gets its result. */
	static void report(Phone phone, Activity map, Intent mission) throws Exception {
		Activity report = phone.start(mission);
		next(phone, report);
		report.findViewById(R.id.vp_btn_war_input_report).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		phone.allowPermissions(report);
		Intent gallery = shadowOf(report).getNextStartedActivityForResult().intent;
		shadowOf(report).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(PhotoReportTest.galleryPicture(phone)));
		phone.idle();
		// The picker and the permission asked for are the system's: passed over.
		while (phone.nextStarted() != null) ;
		((EditText) report.findViewById(R.id.war_report_text_edit)).setText("Cranes and gulls.");
		report.findViewById(R.id.war_report_text_send).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		back(phone, map, mission, report);
	}

	/** The mission screen has ended with the mission cleared (2001); the map gets that result as the system hands it. */
	private static void back(Phone phone, Activity map, Intent mission, Activity screen) {
		assertTrue(phone.waitFor(screen::isFinishing, 20000));
		assertEquals(2001, shadowOf(screen).getResultCode());
		shadowOf(map).receiveResult(mission, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
		phone.idle();
		for (AlertDialog dialog; (dialog = ShadowAlertDialog.getLatestAlertDialog()) != null && dialog.isShowing(); ) dialog.dismiss();
	}

	private static void next(Phone phone, Activity screen) {
		View next = screen.findViewById(R.id.war_btn_next);
		assertEquals(View.VISIBLE, next.getVisibility());
		next.performClick();
		phone.idle();
	}

	/** The NFC stop's quiz screen opens on its explanation picture and plays that page's narration from the downloaded content. */
	private void explains(Intent mission, List<ShadowMediaPlayer> players) throws Exception {
		Activity quiz = phone.start(mission);
		assertTrue(((ImageView) quiz.findViewById(R.id.war_lv_desc)).getDrawable() instanceof BitmapDrawable);
		File narration = new File(phone.app().getFilesDir(), "soldelix/war_contents/E1008/1/" + mission.getStringExtra("war_mission_code") + "/explain1.mp3");
		assertTrue(narration.isFile());
		ShadowMediaPlayer player = players.get(players.size() - 1);
		assertEquals(DataSource.toDataSource(phone.app(), Uri.fromFile(narration)), player.getDataSource());
		assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
	}

	/** Submissions of these points on E1012 for another user's team, new on the course. */
	private void team(String teamCode, String name, int... points) throws Exception {
		phone.server.store.table("teams").add(new JSONObject().put("team_code", teamCode).put("team_name", name)
				.put("edu_code", "E1012").put("user_org_code", "7" + teamCode).put("team_type", "1").put("join_code", "12345"));
		for (int point : points) {
			phone.server.store.table("submissions").add(new JSONObject().put("team_code", teamCode).put("edu_code", "E1012")
					.put("mission_code", "M1012" + point).put("result", "Y").put("point", point));
		}
	}

	private static List<String> row(Activity activity, int... ids) {
		List<String> out = new ArrayList<>();
		for (int id : ids) out.add(((TextView) activity.findViewById(id)).getText().toString());
		return out;
	}

	private static MapView daum(Activity map) {
		return (MapView) ((ViewGroup) map.findViewById(R.id.treasure_mission_daum_map_view)).getChildAt(0);
	}

	/** The colour of a placeholder image of the course's content as downloaded. */
	private int colour(String eduCode, String path) {
		String file = phone.app().getFilesDir() + "/soldelix/war_contents/" + eduCode + "/1/" + path;
		return BitmapFactory.decodeFile(file).getPixel(0, 0);
	}

	/** The title balloon of the NFC map's stop whose title is shown. */
	private static View balloon(Activity map, String title) {
		ViewGroup layer = map.findViewById(R.id.ct_mission_map_layout_detail_view);
		for (int i = 0; i < layer.getChildCount(); i++) {
			TextView text = layer.getChildAt(i).findViewById(R.id.ct_mission_map_icon_text);
			if (text != null && title.contentEquals(text.getText())) return (View) text.getParent();
		}
		throw new AssertionError("no stop " + title);
	}
}
