/*
 * Drives the mission screen for question types 9 to 18 through its pages under Robolectric,
 * against the stub server that `Phone` carries. Each test first walks home, a non-member sign-in
 * and taking part in course E1006 through `Journeys`, then builds the screen with the same intent
 * the mission map would send. The test taps views, compares page images pixel by pixel with the
 * files of the downloaded content, and reads dialogs and toasts. It ends by checking the submit
 * request the app sent and the row the server stored. `controller` always holds the screen opened
 * last, so lifecycle steps and new intents reach that one.
 */
package net.pelrolix;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import net.pelrolix.activity.CTHintImage;
import net.pelrolix.activity.CTWarMissionActivityExt;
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
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNfcAdapter;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import soldelix.apiclass.PelrolixConfig;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J15: missions of types 9-18 (CTWarMissionActivityExt, CTHintImage) of the seed course E1006, opened as the
 * mission map opens them once the course is taken part in and downloaded, against the server replacement.
 */
@RunWith(RobolectricTestRunner.class)
public class ExtMissionTest {

	/**
	 * Request key that `requests` matches against `StubServer.Request.key`. `submitted`, the
	 * offline retry test and the replay check all count submits through it.
	 */
	private static final String SUBMIT = "Education/submitMissionForSelfGuide";

	private Phone phone;
	/**
	 * Set by `launch` and by the unknown-type test, and overwritten by every `open`. `touch` and
	 * the hint test drive the last built screen through it: new intents, pause, stop, restart.
	 */
	private ActivityController<CTWarMissionActivityExt> controller;

	@Before
	public void setUp() throws Exception {
		// A fresh phone and server for every test, closed again in `tearDown`.
		phone = Journeys.phone();
	}

	@After
	public void tearDown() {
		phone.close();
	}

	@Test
	public void typedAnswerFromTheMapFailsWhenWrongAndIsSubmittedWhenRight() throws Exception {
		toTheMap();
		Activity mission = open("M10061");
		// intro image, its vibration, then the two slides and the question
		assertShows(mission, "M10061", "intro.png");
		Vibrator vibrator = (Vibrator) phone.app().getSystemService(Context.VIBRATOR_SERVICE);
		// Android vibration patterns alternate off and on times in milliseconds: no wait, 300 on,
		// 100 off, 300 on.
		assertArrayEquals(new long[] {0, 300, 100, 300}, shadowOf(vibrator).getPattern());
		next(mission);
		assertShows(mission, "M10061", "explain.png");
		next(mission);
		assertShows(mission, "M10061", "explain2.png");
		next(mission);
		assertQuestion(mission, "M10061", R.id.war_rl_question_text);
		EditText answer = mission.findViewById(R.id.war_rl_question_text_edit);
		assertEquals("The bridge by the mill", answer.getHint().toString());
		// An ARGB colour int; the leading ff makes it fully opaque.
		assertEquals(0xff1a3a6a, answer.getCurrentTextColor());

		// the course's hints: the first asks to spend one, the same mission's hint again is free
		tap(mission, R.id.war_btn_hint);
		// The first hint asks to spend one: the resource string is formatted with the two values 3
		// and 3, and confirming it shows the hint text in a second dialog.
		assertEquals(phone.app().getString(R.string.ct_string_134, 3, 3), yes());
		assertEquals("Its name is on the keystone.", yes());
		// A second tap on this mission's hint goes straight to the text, with no spend dialog.
		tap(mission, R.id.war_btn_hint);
		assertEquals("Its name is on the keystone.", yes());

		// With the field empty, submitting only raises a toast and stays on the question.
		tap(mission, R.id.war_rl_question_text_done);
		assertEquals("Please enter your answer.", ShadowToast.getTextOfLatestToast());
		answer.setText("mill");
		tap(mission, R.id.war_rl_question_text_done);
		assertShows(mission, "M10061", "fail.png");
		assertEquals(View.VISIBLE, mission.findViewById(R.id.war_btn_again).getVisibility());
		tap(mission, R.id.war_btn_again);
		assertQuestion(mission, "M10061", R.id.war_rl_question_text);
		// The right answer passes even with spaces around it, where "mill" failed.
		answer.setText(" Stone bridge ");
		tap(mission, R.id.war_rl_question_text_done);
		assertShows(mission, "M10061", "success.png");
		StubServer.Request sent = submitted("M10061");
		// One hint is reported, although the hint was shown twice.
		assertEquals("1", sent.get("ul_hint_use"));
		// M10061 is not the course's last mission. M10070 is, and it reports "Y".
		assertEquals("N", sent.get("is_last_mission"));

		next(mission);
		// Past the success page comes the video surface; the next tap after it leaves for the map.
		assertEquals(View.VISIBLE, mission.findViewById(R.id.war_vv_surface_view).getVisibility());
		// 0 is M10061's position in the ten-mission list.
		backToTheMap(mission, 0);
	}

	@Test
	public void explainPageWhosePictureIsMissingShowsNoRecycledPicture() throws Exception {
		toTheMap();
		Activity mission = open("M10061");
		next(mission);
		assertShows(mission, "M10061", "explain.png");
		// The content lacks the second explain picture.
		assertTrue(new File(content(), "M10061/explain2.png").delete());
		next(mission);
		// The page shows no picture, rather than the recycled first one.
		Bitmap shown = ((BitmapDrawable) ((ImageView) mission.findViewById(R.id.war_lv_desc)).getDrawable()).getBitmap();
		// Passes when there is no bitmap or a live one. A recycled bitmap would mean the freed
		// picture of the previous page was still on screen.
		assertTrue(shown == null || !shown.isRecycled());
	}

	@Test
	public void tileGridsSwappedIntoTheirOrderAreSubmitted() throws Exception {
		toTheMap();
		// two hints already spent elsewhere on the course, and a third: none is left
		PreferenceManager.getDefaultSharedPreferences(phone.app()).edit().putInt("kj_a_6001_hint_used_count_E1006", 3).commit();
		// Zero-based tile positions to swap, one pair for each mission of `codes`. For example {4,
		// 5} swaps the fifth and sixth tiles of the six-tile grid.
		int[][] swaps = {{0, 1}, {4, 5}, {0, 3}};
		int[] grids = {R.id.war_rl_question_9, R.id.war_rl_question_6, R.id.war_rl_question_4};
		int[][] tiles = {
				{R.id.war_question_9_1, R.id.war_question_9_2, R.id.war_question_9_3, R.id.war_question_9_4, R.id.war_question_9_5,
						R.id.war_question_9_6, R.id.war_question_9_7, R.id.war_question_9_8, R.id.war_question_9_9},
				{R.id.war_question_6_1, R.id.war_question_6_2, R.id.war_question_6_3, R.id.war_question_6_4, R.id.war_question_6_5,
						R.id.war_question_6_6},
				{R.id.war_question_4_1, R.id.war_question_4_2, R.id.war_question_4_3, R.id.war_question_4_4}};
		String[] codes = {"M10062", "M10063", "M10064"};
		// The three grids follow M10061, so mission m closes with map index m + 1.
		for (int m = 0; m < codes.length; m++) {
			String code = codes[m];
			Activity mission = open(code);
			next(mission);
			assertQuestion(mission, code, grids[m]);
			if (code.equals("M10062")) {
				tap(mission, R.id.war_btn_hint);
				assertEquals("You have used all 3 hints.", yes());
			}
			if (code.equals("M10064")) {
				// the AR button asks for the camera and opens the mission's AR scene
				tap(mission, R.id.war_btn_ar);
				phone.allowPermissions(mission);
				// `startedForResult` skips the other starts, such as the permission request.
				ShadowActivity.IntentForResult ar = startedForResult(mission, "net.pelrolix.kj.UnitySupportActivity");
				assertEquals(778, ar.requestCode);
				assertEquals("3", ar.intent.getStringExtra("sceneNum"));
				assertEquals("kj", ar.intent.getStringExtra("bundleName"));
				assertEquals("60", ar.intent.getStringExtra("AutoStart"));
				// A file URL to the `android` folder of the downloaded content.
				assertEquals("file://" + content() + "/android/", ar.intent.getStringExtra("filePath"));
			}
			// Submitting the grid untouched fails first; "again" brings the question back.
			tap(mission, R.id.war_rl_question_text_done);
			assertShows(mission, code, "fail.png");
			tap(mission, R.id.war_btn_again);

			int a = swaps[m][0], b = swaps[m][1];
			// Tapping tile a enlarges piece b + 1, so tile a starts with the other piece. For m =
			// 0, tapping the first tile shows `2_on.png`, and tapping the second swaps them, after
			// which they show `1_off.png` and `2_off.png`.
			tap(mission, tiles[m][a]);
			ImageView enlarged = mission.findViewById(R.id.war_question_9_enlarge);
			assertEquals(View.VISIBLE, enlarged.getVisibility());
			assertTrue(same(enlarged, code, (b + 1) + "_on.png"));
			tap(mission, tiles[m][b]);
			assertEquals(View.INVISIBLE, enlarged.getVisibility());
			assertTrue(same(mission.findViewById(tiles[m][a]), code, (a + 1) + "_off.png"));
			assertTrue(same(mission.findViewById(tiles[m][b]), code, (b + 1) + "_off.png"));
			tap(mission, R.id.war_rl_question_text_done);
			assertShows(mission, code, "success.png");
			submitted(code);
			backToTheMap(mission, m + 1);
		}
	}

	@Test
	public void pickersTurnedToTheAnswerAreSubmitted() throws Exception {
		toTheMap();
		Activity mission = open("M10065");
		next(mission);
		assertQuestion(mission, "M10065", R.id.war_rl_question_5);
		tap(mission, R.id.war_rl_question_text_done);
		assertShows(mission, "M10065", "fail.png");
		tap(mission, R.id.war_btn_again);
		// first column one up, third one down (from the first piece round to the last), fifth one up
		tap(mission, R.id.war_question_5_1_up);
		tap(mission, R.id.war_question_5_3_down);
		tap(mission, R.id.war_question_5_5_up);
		// Only the first and third columns are checked by picture; the fifth counts only through
		// the answer passing.
		assertTrue(same(mission.findViewById(R.id.war_question_5_1), "M10065", "a2.png"));
		assertTrue(same(mission.findViewById(R.id.war_question_5_3), "M10065", "c3.png"));
		tap(mission, R.id.war_rl_question_text_done);
		assertShows(mission, "M10065", "success.png");
		submitted("M10065");
		// M10065 sits at index 4, after the three grids.
		backToTheMap(mission, 4);
	}

	@Test
	public void accelerometerMovesInTheirOrderPassAndAReplayPassesByTimeWithoutASecondSubmit() throws Exception {
		toTheMap();
		SensorManager sensors = (SensorManager) phone.app().getSystemService(Context.SENSOR_SERVICE);
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		// Registered before the screen opens, so the events sent below reach its listeners.
		shadowOf(sensors).addSensor(accelerometer);
		Activity mission = open("M10066");
		next(mission);
		assertQuestion(mission, "M10066", R.id.war_rl_question_ext);
		// The next button stays hidden, so the question page can't be skipped.
		assertEquals(View.INVISIBLE, mission.findViewById(R.id.war_btn_next_rl).getVisibility());
		// the answer is a move along x, then one along z: a move along z first does not count
		float[][] moves = {{0, 0, 9.8f}, {0, 0, 16}, {0, 0, 9.8f}, {6, 0, 9.8f}};
		for (float[] move : moves) shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, move).build());
		phone.idle();
		assertQuestion(mission, "M10066", R.id.war_rl_question_ext);
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] {0, 0, 16}).build());
		phone.idle();
		assertShows(mission, "M10066", "success.png");
		submitted("M10066");
		backToTheMap(mission, 5);

		// played again: no move at all, the auto-pass time passes it; a cleared mission is not sent again
		int sent = requests(SUBMIT).size();
		Activity again = open("M10066");
		next(again);
		assertQuestion(again, "M10066", R.id.war_rl_question_ext);
		// 61 seconds of main-looper clock, long enough for the screen's auto-pass timer to fire
		// with no move.
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(61));
		assertShows(again, "M10066", "success.png");
		next(again);
		assertTrue(again.isFinishing());
		// A replay closes cancelled rather than with 2001, and the count of submit requests stays
		// the same.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(again).getResultCode());
		assertEquals(sent, requests(SUBMIT).size());
	}

	@Test
	public void fourChoicesSamplesAndPairsFailWhenWrongAndAreSubmittedWhenRight() throws Exception {
		toTheMap();
		Activity four = open("M10068");
		next(four);
		assertQuestion(four, "M10068", R.id.war_question_four);
		View choices = four.findViewById(R.id.war_question_four);
		// `containsAll`, since the view's texts may include more than the four choices.
		assertTrue(Phone.texts(choices).containsAll(List.of("Oak", "Willow", "Pine", "Birch")));
		tap(four, R.id.war_iv_question_four_3);
		assertShows(four, "M10068", "fail.png");
		tap(four, R.id.war_btn_again);
		assertEquals(View.VISIBLE, choices.getVisibility());
		tap(four, R.id.war_iv_question_four_2);
		assertShows(four, "M10068", "success.png");
		submitted("M10068");
		backToTheMap(four, 7);

		Activity samples = open("M10069");
		next(samples);
		assertQuestion(samples, "M10069", R.id.war_question_short);
		// All six sample words in their on-screen order.
		assertEquals(List.of("mill", "weir", "ford", "lock", "quay", "dock"), Phone.texts(samples.findViewById(R.id.war_question_short)));
		tap(samples, R.id.war_iv_question_short_1);
		assertShows(samples, "M10069", "fail.png");
		tap(samples, R.id.war_btn_again);
		tap(samples, R.id.war_iv_question_short_2);
		assertShows(samples, "M10069", "success.png");
		submitted("M10069");
		backToTheMap(samples, 8);

		Activity pairs = open("M10070");
		next(pairs);
		assertQuestion(pairs, "M10070", R.id.war_question_line);
		assertEquals(List.of("Bell", "Gate", "Well"), Phone.texts(pairs.findViewById(R.id.war_question_line)));
		assertTrue(same(pairs.findViewById(R.id.war_right_bogi_2_image), "M10070", "r2.png"));
		// each left point, then a right one: the third pair sends the answer
		link(pairs, R.id.war_left_bogi_1, R.id.war_right_bogi_1);
		link(pairs, R.id.war_left_bogi_2, R.id.war_right_bogi_2);
		assertQuestion(pairs, "M10070", R.id.war_question_line);
		// The answer is sent only once the third pair is linked. Linking straight across (1-1,
		// 2-2, 3-3) is wrong; the right pairs are 1-2, 2-3 and 3-1.
		link(pairs, R.id.war_left_bogi_3, R.id.war_right_bogi_3);
		assertShows(pairs, "M10070", "fail.png");
		tap(pairs, R.id.war_btn_again);
		link(pairs, R.id.war_left_bogi_1, R.id.war_right_bogi_2);
		link(pairs, R.id.war_left_bogi_2, R.id.war_right_bogi_3);
		link(pairs, R.id.war_left_bogi_3, R.id.war_right_bogi_1);
		assertShows(pairs, "M10070", "success.png");
		StubServer.Request sent = submitted("M10070");
		// "Y" because M10070 is the tenth and last mission, at index 9.
		assertEquals("Y", sent.get("is_last_mission"));
		backToTheMap(pairs, 9);
	}

	@Test
	public void hintImageOpensOverTheTimedMissionAndItsRemainingTimeComesBack() throws Exception {
		toTheMap();
		Activity mission = open("M10067");
		assertEquals(View.VISIBLE, mission.findViewById(R.id.war_timer_layout).getVisibility());
		next(mission);
		assertQuestion(mission, "M10067", R.id.war_question_ox);
		tap(mission, R.id.war_btn_hint);
		assertEquals(phone.app().getString(R.string.ct_string_134, 3, 3), dialogMessage());
		button(DialogInterface.BUTTON_POSITIVE);
		ShadowActivity.IntentForResult asked = startedForResult(mission, CTHintImage.class.getName());
		assertEquals(777, asked.requestCode);
		long given = asked.intent.getLongExtra("remain_time", -1);
		// The mission clock starts from 600000 ms, and less than ten seconds have run before the
		// hint opens.
		assertTrue(given > 590000 && given <= 600000);

		// the hint covers the mission while its own clock runs on; closing it hands the time back
		controller.pause().stop();
		Activity hint = phone.start(asked.intent);
		assertTrue(hint instanceof CTHintImage);
		assertTrue(same(hint.findViewById(R.id.ct_hint_image_img), "M10067", "hint.png"));
		// The condition never holds, so the call only spends its 1500 ms, and the hint's clock
		// runs down meanwhile.
		phone.waitFor(() -> false, 1500);
		tap(hint, R.id.ct_location_info_exit);
		assertTrue(hint.isFinishing());
		assertEquals(779, shadowOf(hint).getResultCode());
		long back = shadowOf(hint).getResultIntent().getLongExtra("remain_time_return", -1);
		// The returned time is below what was given, because the clock ran while the hint was on
		// top.
		assertTrue(back > 0 && back < given);
		// The hint's result is handed to the mission as the system would hand it, before the
		// mission comes back to the front.
		shadowOf(mission).receiveResult(asked.intent, 779, shadowOf(hint).getResultIntent());
		controller.restart().resume();
		phone.idle();
		// The mission stores its remaining time under the user id, mission code and course; it can
		// only have run down since `back`.
		long saved = PreferenceManager.getDefaultSharedPreferences(phone.app()).getLong("kj_a_6001_timer_M10067_E1006", -1);
		assertTrue(saved > 0 && saved <= back);

		tap(mission, R.id.war_iv_question_x);
		assertShows(mission, "M10067", "fail.png");
		tap(mission, R.id.war_btn_again);
		tap(mission, R.id.war_iv_question_o);
		assertShows(mission, "M10067", "success.png");
		StubServer.Request sent = submitted("M10067");
		assertEquals("1", sent.get("ul_hint_use"));
		assertEquals("9", sent.get("ul_timer_point"));
		backToTheMap(mission, 6);
	}

	@Test
	public void nfcPagePassesOnlyWithTheMissionsTagSerial() throws Exception {
		toTheMap();
		// a phone with NFC
		shadowOf(phone.app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
		ShadowNfcAdapter.setNfcHardwareExists(true);
		// as the treasure map opens a mission that starts at a tag
		Intent intent = intent("M10069");
		intent.putExtra("war_nfc", "start");
		intent.putExtra("war_nfc_sn", "04A1B2C3");
		intent.putExtra("war_missionStyle", "normal");
		intent.putExtra("ict_point", "10");
		intent.putExtra("ict_point_t", "Pick the word");
		Activity mission = launch(intent);
		View nfcPage = mission.findViewById(R.id.war_report_nfc_layout);
		assertEquals(View.VISIBLE, nfcPage.getVisibility());
		assertTrue(same(mission.findViewById(R.id.war_lv_nfc), "M10069", "nfc.png"));

		// The serial bytes are compared with the hex string "04A1B2C3". 04 11 22 33 differs, so
		// the page stays with a toast; 04 A1 B2 C3 matches, the NFC page hides and the explanation
		// follows.
		touch(mission, new byte[] {0x04, 0x11, 0x22, 0x33});
		assertEquals("This tag does not belong to this mission.", ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, nfcPage.getVisibility());
		touch(mission, new byte[] {0x04, (byte) 0xA1, (byte) 0xB2, (byte) 0xC3});
		assertEquals("Tag recognised.", ShadowToast.getTextOfLatestToast());
		assertEquals(View.INVISIBLE, nfcPage.getVisibility());
		assertShows(mission, "M10069", "explain.png");
	}

	@Test
	public void submitWithoutNetworkAsksToRetryAndTheRetrySendsIt() throws Exception {
		toTheMap();
		ConnectivityManager connectivity = (ConnectivityManager) phone.app().getSystemService(Context.CONNECTIVITY_SERVICE);
		// Kept so the network can be restored before the retry.
		NetworkInfo network = connectivity.getActiveNetworkInfo();
		Activity mission = open("M10068");
		next(mission);
		// Dropped only after the question page loaded, so the offline state hits the submit alone.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		tap(mission, R.id.war_iv_question_four_2);
		assertShows(mission, "M10068", "success.png");
		String retry = phone.app().getString(R.string.war_82);
		// Waits up to 10 s for the retry dialog with `war_82`'s text on screen.
		assertTrue(phone.waitFor(() -> {
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			return dialog != null && dialog.isShowing() && retry.equals(String.valueOf(shadowOf(dialog).getMessage()));
		}, 10000));
		// Nothing reached the server while offline.
		assertTrue(requests(SUBMIT).isEmpty());

		shadowOf(connectivity).setActiveNetworkInfo(network);
		// The dialog's positive button repeats the submit now that a network is back.
		button(DialogInterface.BUTTON_POSITIVE);
		submitted("M10068");
		backToTheMap(mission, 7);
	}

	@Test
	public void aMissionTypeTheScreenDoesNotKnowClosesItWithItsMessage() throws Exception {
		toTheMap();
		// "19" lies outside the types the screen handles. `create` alone already shows `war_30`
		// and finishes, and `destroy` then releases the unstarted screen.
		controller = Robolectric.buildActivity(CTWarMissionActivityExt.class, intent("M10068").putExtra("war_mission_type", "19")).create();
		assertEquals(phone.app().getString(R.string.war_30), ShadowToast.getTextOfLatestToast());
		assertTrue(controller.get().isFinishing());
		controller.destroy();
	}

	// ---- the course up to the map, and opening its missions

	/** Home, a non-member's sign-in, the course's detail, taking part and its download, up to the mission map's start. */
	private void toTheMap() throws Exception {
		Journeys.home(phone);
		Journeys.signIn(phone, "6001", "Sora");
		Journeys.takePart(phone, "E1006");
		// Course E1006 downloads with ten missions.
		assertEquals(10, missions().size());
	}

	/** The intent the mission map sends for a mission of types 9-18 (CTMissionMap.startMissionActivityType). */
	private Intent intent(String missionCode) {
		// The index is the mission's position in the global list; `mission` throws
		// `AssertionError` for a code that is not there.
		PelrolixConfig.instance().setSelectedMissionIndex(missions().indexOf(mission(missionCode)));
		Intent intent = new Intent();
		intent.putExtra("war_mission_code", missionCode);
		intent.putExtra("war_mission_index", PelrolixConfig.instance().getSelectedMissionIndex());
		intent.setClass(phone.app(), CTWarMissionActivityExt.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		// The type comes from the content database, as the map reads it.
		intent.putExtra("war_mission_type", type(missionCode));
		return intent;
	}

	private Activity open(String missionCode) {
		return launch(intent(missionCode));
	}

	private Activity launch(Intent intent) {
		// `setup` runs create, start, resume and visible; idling runs the work those steps posted.
		controller = Robolectric.buildActivity(CTWarMissionActivityExt.class, intent).setup();
		phone.idle();
		return controller.get();
	}

	/** The mission's type as the map reads it from the content's tb_mission. */
	private String type(String code) {
		// Opened read-only from the downloaded content. `moveToFirst` fails the assertion when
		// `tb_mission` has no such code, and `finally` closes the database after the cursor.
		SQLiteDatabase database = SQLiteDatabase.openDatabase(new File(content(), "EduDB.sqlite").getPath(), null, SQLiteDatabase.OPEN_READONLY);
		try (Cursor c = database.rawQuery("SELECT mission_type FROM tb_mission WHERE mission_code = ?", new String[] {code})) {
			assertTrue(c.moveToFirst());
			return c.getString(0);
		} finally {
			database.close();
		}
	}

	private File content() {
		return new File(phone.app().getFilesDir(), "soldelix/war_contents/E1006/1");
	}

	private static List<PelrolixConfig.EduMissionConf> missions() {
		return PelrolixConfig.instance().getGloablEMC();
	}

	private static PelrolixConfig.EduMissionConf mission(String code) {
		for (PelrolixConfig.EduMissionConf each : missions()) {
			if (each.g_mission_code.equals(code)) return each;
		}
		throw new AssertionError(code);
	}

	// ---- what a user does and sees

	private void tap(Activity activity, int id) {
		activity.findViewById(id).performClick();
		phone.idle();
	}

	private void next(Activity mission) {
		tap(mission, R.id.war_btn_next_rl);
	}

	private void link(Activity mission, int left, int right) {
		tap(mission, left);
		tap(mission, right);
	}

	/** A tag held to the phone while the mission's screen is on top: the system delivers it to the foreground dispatch. */
	private void touch(Activity mission, byte[] serial) {
		// The saved intent inside the foreground-dispatch `PendingIntent` is the one the screen
		// asked tags to arrive in. A copy with `ACTION_TAG_DISCOVERED` and the tag is delivered
		// through `newIntent`.
		Intent dispatch = shadowOf(shadowOf(NfcAdapter.getDefaultAdapter(mission)).getIntent()).getSavedIntent();
		// A mock tag with the given serial as its id and no technologies.
		Tag tag = Tag.createMockTag(serial, new int[0], new Bundle[0], 0);
		controller.newIntent(new Intent(dispatch).setAction(NfcAdapter.ACTION_TAG_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, tag));
		phone.idle();
	}

	/** The page image on screen is the mission's file. */
	private void assertShows(Activity mission, String code, String file) {
		ImageView page = mission.findViewById(R.id.war_lv_desc);
		// The file name serves as the failure message, to show which page was expected.
		assertEquals(file, View.VISIBLE, page.getVisibility());
		assertTrue(file, same(page, code, file));
	}

	/** The question's page: its background is the mission's question image, and the answer part of the type is shown. */
	private void assertQuestion(Activity mission, String code, int answerPart) {
		View background = mission.findViewById(R.id.war_rl_question_ext_bg);
		assertEquals(View.VISIBLE, background.getVisibility());
		// `sameAs` compares dimensions and pixels, not object identity.
		assertTrue(((BitmapDrawable) background.getBackground()).getBitmap().sameAs(file(code, "question.png")));
		assertEquals(View.GONE, mission.findViewById(R.id.war_lv_desc).getVisibility());
		View part = mission.findViewById(answerPart);
		assertEquals(View.VISIBLE, part.getVisibility());
		// Each ancestor must be visible too, up to the root, whose parent is not a `View`; a
		// hidden parent would hide a part that is itself visible.
		for (View up = part; up.getParent() instanceof View; up = (View) up.getParent()) assertEquals(View.VISIBLE, up.getVisibility());
	}

	private boolean same(ImageView view, String code, String file) {
		Bitmap shown = view.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) view.getDrawable()).getBitmap() : null;
		// False for a non-bitmap drawable, a missing bitmap or a recycled one; otherwise the
		// pixels are compared.
		return shown != null && !shown.isRecycled() && shown.sameAs(file(code, file));
	}

	private Bitmap file(String code, String name) {
		Bitmap bitmap = BitmapFactory.decodeFile(new File(content(), code + "/" + name).getPath());
		// Fails, naming the file, when it is missing or can't be decoded.
		assertNotNull(name, bitmap);
		return bitmap;
	}

	private static String dialogMessage() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog != null && dialog.isShowing());
		return String.valueOf(shadowOf(dialog).getMessage());
	}

	private void button(int which) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
		phone.idle();
	}

	/** Presses the positive button of the dialog on screen; returns its message. */
	private String yes() {
		String message = dialogMessage();
		button(DialogInterface.BUTTON_POSITIVE);
		return message;
	}

	/** The next activity the mission started for a result, of the class given, other starts passed over. */
	private static ShadowActivity.IntentForResult startedForResult(Activity activity, String className) {
		// Takes starts until one of the class given turns up, and fails once none is left.
		for (ShadowActivity.IntentForResult next; (next = shadowOf(activity).getNextStartedActivityForResult()) != null; ) {
			if (next.intent.getComponent() != null && className.equals(next.intent.getComponent().getClassName())) return next;
		}
		throw new AssertionError("no start of " + className);
	}

	// ---- the server's side

	private List<StubServer.Request> requests(String key) {
		List<StubServer.Request> found = new ArrayList<>();
		for (StubServer.Request request : phone.server.requests()) {
			if (request.key.equals(key)) found.add(request);
		}
		return found;
	}

	/** The app heard the submit answered (the mission is cleared on the phone) and the server holds it; returns what was sent. */
	private StubServer.Request submitted(String code) throws Exception {
		// Waits up to 10 s for status "4", the status the app sets on a cleared mission. The
		// server must then hold exactly one row for the mission, so a second stored submit would
		// fail here.
		assertTrue(code, phone.waitFor(() -> "4".equals(mission(code).g_mission_status), 10000));
		List<JSONObject> rows = phone.server.store.rows("submissions", "mission_code", code);
		assertEquals(1, rows.size());
		assertEquals(PelrolixConfig.instance().getGlobalTC().g_team_code, rows.get(0).getString("team_code"));
		assertEquals("E1006", rows.get(0).getString("edu_code"));
		assertEquals("Y", rows.get(0).getString("result"));
		List<StubServer.Request> sent = requests(SUBMIT);
		// The last submit request must carry this mission's code; it is returned for its other
		// fields.
		StubServer.Request last = sent.get(sent.size() - 1);
		assertEquals(code, last.get("mission_code"));
		return last;
	}

	/** Past the last page the screen closes with the map's "cleared" result (2001) for the mission. */
	private void backToTheMap(Activity mission, int index) {
		// Tapping next past the last page closes the screen: result 2001, the mission's index, and
		// the completion toast.
		next(mission);
		assertTrue(mission.isFinishing());
		assertEquals(2001, shadowOf(mission).getResultCode());
		assertEquals(index, shadowOf(mission).getResultIntent().getIntExtra("war_mission_index", -1));
		assertEquals("Mission complete.", ShadowToast.getTextOfLatestToast());
	}

	// ---- the way to the course (as CourseTest goes)
}
