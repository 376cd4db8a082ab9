/*
 * Robolectric tests that drive the AR mission screen all the way from the course map, through the
 * camera bridge, to a submission on the stub server held by a Phone from Journeys. Each test
 * reaches the map with toTheMap, or the course detail for the tour bridge, and opens a mission
 * with open. It then moves through pages with next and toTheArStep, and plays the engine by
 * calling bridge methods while reading back what they send through UnityPlayer's recorded
 * messages. Results are checked on the activity's views, on the shared PelrolixConfig mission list
 * and on the server's submissions table.
 */
package net.pelrolix;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.unity3d.player.UnityPlayer;

import net.pelrolix.activity.CTWarMissionActivityAR;
import net.pelrolix.activity.CTWarMissionActivityPhotoAR;
import net.pelrolix.kj.UnitySupportActivity;
import net.pelrolix.stubserver.Phone;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import soldelix.apiclass.PelrolixConfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J16: AR missions (types 4 and 8) opened as the mission map opens them, the Unity bridge
 * (kj.UnitySupportActivity) and the AR viewer of a course's detail (tour.UnitySupportActivity).
 * The tests play the engine's part only: they call the methods Unity calls by name on the bridge.
 */
@RunWith(RobolectricTestRunner.class)
public class ArTest {

	/**
	 * A fresh simulated phone for each test, with the app, the stub server and helpers to start
	 * activities and wait for conditions.
	 */
	private Phone phone;

	@Before
	public void setUp() throws Exception {
		phone = Journeys.phone();
		// The recorded messages are static, so they are cleared before each test and sent() shows
		// only that test's messages.
		UnityPlayer.clearSentMessages();
	}

	@After
	public void tearDown() {
		phone.close();
	}

	@Test
	public void arMissionFromTheMapIsAnsweredByTheEngineAndSubmitted() throws Exception {
		toTheMap("E1007");
		CTWarMissionActivityAR mission = open("M17071");
		assertEquals(View.VISIBLE, mission.findViewById(R.id.war_iv_intro).getVisibility());
		next(mission);
		assertEquals(View.VISIBLE, mission.findViewById(R.id.war_lv_desc).getVisibility());
		next(mission);
		Intent ar = toTheArStep(mission);
		// The course's downloaded android content folder; the bridge receives it as a file URI
		// that ends in a slash.
		String android = new File(phone.app().getFilesDir(), "soldelix/war_contents/E1007/1/android").getPath() + "/";
		assertEquals("file://" + android, ar.getStringExtra("filePath"));
		// The bundle named in the intent must exist as a file after the download.
		assertTrue(new File(android, "kj").isFile());
		assertEquals("1", ar.getStringExtra("sceneNum"));
		assertEquals("kj", ar.getStringExtra("bundleName"));
		assertEquals("60", ar.getStringExtra("AutoStart"));
		assertEquals("M17071", ar.getStringExtra("mission_code"));
		assertEquals("4", ar.getStringExtra("war_mission_type"));

		// Robolectric only records a startActivity call, so the recorded intent is started by hand
		// while the mission screen stays open underneath.
		UnitySupportActivity engine = (UnitySupportActivity) phone.start(ar);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, engine.getRequestedOrientation());
		engine.SendToUnityFilePathAndSceneName("BundleCtrl", "LoadBundle");
		engine.getAPIServerName("BundleCtrl", "SetServer");
		// Each message reads object.method(argument); the server address is the stub server's base
		// followed by /API.
		assertEquals(List.of("BundleCtrl.LoadBundle(file://" + android + ",1,kj,60)", "BundleCtrl.SetServer(" + phone.base + "/API)"), sent());
		// A right answer makes the bridge ask the engine to quit and the mission to be submitted.
		// waitFor polls for up to 10 seconds because neither happens at once.
		engine.SetIsAnswer(true);
		assertTrue(phone.waitFor(() -> sent().contains("BundleCtrl.WaitToQuitForJarManager(tmpStr)"), 10000));
		// Exactly one row for the mission, so the answer was submitted only once.
		assertEquals(1, submissions("M17071").size());
		assertEquals(View.VISIBLE, mission.findViewById(R.id.war_rl_result_success).getVisibility());
		// Status "4" in the shared mission list is the done state that the map reads.
		assertEquals("4", missions().get(0).g_mission_status);

		// M17071 sits at index 0 of the course's mission list.
		closesForTheMap(engine, mission, 0);
	}

	/** With the network down at the engine's answer, the screen's retry stores the mission; next then closes it with 2001 for the map. */
	@Test
	public void arAnswerStoredByTheRetryStillClosesWithTheMissionsResult() throws Exception {
		toTheMap("E1007");
		CTWarMissionActivityAR mission = open("M17071");
		next(mission);
		next(mission);
		UnitySupportActivity engine = (UnitySupportActivity) phone.start(toTheArStep(mission));
		ConnectivityManager connectivity = (ConnectivityManager) phone.app().getSystemService(Context.CONNECTIVITY_SERVICE);
		// The current network is saved here so it can be restored before the retry.
		NetworkInfo network = connectivity.getActiveNetworkInfo();
		// With no active network the answer cannot be sent, and the retry dialog opens instead.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		engine.SetIsAnswer(true);
		String retry = phone.app().getString(R.string.war_82);
		// Waits for the latest dialog whose message is the retry text war_82.
		assertTrue(phone.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& retry.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())), 10000));
		// The network is restored before the positive button is pressed, so the retry can succeed.
		shadowOf(connectivity).setActiveNetworkInfo(network);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(phone.waitFor(() -> "4".equals(missions().get(0).g_mission_status), 10000));
		// Still a single row, even after the first try failed.
		assertEquals(1, submissions("M17071").size());

		closesForTheMap(engine, mission, 0);
	}

	/**
	 * Native graphics: the screen uploads what its layout draws (the picture on the mission's frame),
	 * and Robolectric's legacy canvas cannot draw the RGB_565 picture. Native graphics closes files
	 * through java.io's FileDescriptor, so the test JVM needs --add-opens=java.base/java.io=ALL-UNNAMED.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void photoArMissionUploadsTheEnginesPictureAndSubmitsIt() throws Exception {
		// Registers MediaImages as the media store, so the photo screen's save and read-back go to
		// local files.
		Robolectric.setupContentProvider(MediaImages.class, MediaStore.AUTHORITY);
		toTheMap("E1007");
		CTWarMissionActivityAR mission = open("M17072");
		assertEquals(View.VISIBLE, mission.findViewById(R.id.war_lv_desc).getVisibility());
		UnitySupportActivity engine = (UnitySupportActivity) phone.start(toTheArStep(mission));
		// The engine asks where to keep its picture, takes it there and gives the answer with it.
		Method storage = UnitySupportActivity.class.getDeclaredMethod("InternalStoragePath", String.class, String.class);
		storage.setAccessible(true);
		storage.invoke(engine, "ARCamera", "SetPicturePath");
		// Takes the folder out of a message of the form ARCamera.SetPicturePath(folder).
		String folder = sent().get(0).replaceFirst("^ARCamera\\.SetPicturePath\\((.*)\\)$", "$1");
		File picture = new File(folder, "dragon.jpg");
		picture.getParentFile().mkdirs();
		// Writes a 64x48 black JPEG where the engine would have saved its picture.
		ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", picture);
		// The answer that carries a picture path leads to the photo screen, which the next lines
		// wait for.
		engine.SetIsAnswer(true, picture.getPath());

		Intent started = Journeys.waitForStarted(phone, CTWarMissionActivityPhotoAR.class.getName(), 5000);
		assertEquals(picture.getPath(), started.getStringExtra("arPhotoPath"));
		Activity photo = phone.start(started);
		// The first text in the photo screen's top layout must be the expected heading.
		assertEquals("Photo with the dragon", Phone.texts(photo.findViewById(R.id.war_top_layout)).get(0));
		assertNotNull(((ImageView) photo.findViewById(R.id.iv_war_add_photo)).getDrawable());
		photo.findViewById(R.id.war_btn_next).performClick();
		// Up to 30 seconds, because the upload and the submission both finish before the photo
		// screen closes.
		assertTrue(phone.waitFor(photo::isFinishing, 30000));

		List<JSONObject> rows = submissions("M17072");
		assertEquals(1, rows.size());
		JSONArray works = rows.get(0).getJSONArray("work_list");
		assertEquals(1, works.length());
		// The submitted work must be a URL on the stub server, under the user's ar_photo_img
		// folder.
		assertTrue(works.getString(0), works.getString(0).startsWith(phone.base + "/insuser/S7071/ar_photo_img/"));
		// The uploaded file must be readable from that URL and not empty.
		try (InputStream in = new URL(works.getString(0)).openStream()) {
			assertTrue(in.readAllBytes().length > 0);
		}
		assertTrue(sent().contains("BundleCtrl.WaitToQuitForJarManager(tmpStr)"));
		assertEquals(View.VISIBLE, mission.findViewById(R.id.war_rl_result_success).getVisibility());
		// The photo's mission is the one marked done, not the one at the course's index.
		assertEquals("4", missions().get(1).g_mission_status);
		assertFalse("4".equals(missions().get(0).g_mission_status));

		closesForTheMap(engine, mission, 1);
	}

	@Test
	public void aWrongAnswerFromTheEngineCompletesNothingAndTheArStepStartsAgain() throws Exception {
		toTheMap("E1007");
		CTWarMissionActivityAR mission = open("M17071");
		next(mission);
		next(mission);
		UnitySupportActivity engine = (UnitySupportActivity) phone.start(toTheArStep(mission));
		// A wrong answer still makes the bridge ask the engine to quit, but it submits nothing.
		engine.SetIsAnswer(false);
		phone.idle();
		assertEquals(List.of("BundleCtrl.WaitToQuitForJarManager(tmpStr)"), sent());
		// The screen falls back to the explanation page so the step can be tried again.
		assertEquals(View.VISIBLE, mission.findViewById(R.id.war_lv_desc).getVisibility());
		assertEquals(View.GONE, mission.findViewById(R.id.war_rl_result_success).getVisibility());
		assertFalse("4".equals(missions().get(0).g_mission_status));
		// Backing out of the bridge with result 779 must leave the mission screen open and the
		// submissions empty.
		leave(engine);
		assertTrue(submissions("M17071").isEmpty());
		assertFalse(mission.isFinishing());

		// Next on the last explanation starts the AR step again. A bridge started without a
		// bundle (a title that names none) still starts and hands the engine an empty one.
		next(mission);
		Intent again = Journeys.waitForStarted(phone, UnitySupportActivity.class.getName(), 5000);
		// With bundleName removed, the bundle part of the LoadBundle message is empty, as the
		// endsWith check ",1,,60)" below shows.
		again.removeExtra("bundleName");
		// Cleared so that sent().get(0) is this bridge's first message.
		UnityPlayer.clearSentMessages();
		UnitySupportActivity bare = (UnitySupportActivity) phone.start(again);
		bare.SendToUnityFilePathAndSceneName("BundleCtrl", "LoadBundle");
		assertTrue(sent().get(0), sent().get(0).endsWith("/android/,1,,60)"));
	}

	@Test
	public void arViewerFromTheDetailOpensTheTourBridge() throws Exception {
		Journeys.home(phone);
		Journeys.signIn(phone, "7071", "Hana");
		// takePart returns the intent that the detail starts for the tour bridge once the download
		// is done.
		Intent ar = Journeys.takePart(phone, "E1071", net.pelrolix.tour.UnitySupportActivity.class);
		String android = new File(phone.app().getFilesDir(), "soldelix/war_contents/E1071/1/android").getPath() + "/";
		assertTrue(new File(android, "arfgbind_viewer").isFile());

		net.pelrolix.tour.UnitySupportActivity engine = (net.pelrolix.tour.UnitySupportActivity) phone.start(ar);
		// The tour bridge asks for portrait, while the mission bridge asks for landscape.
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, engine.getRequestedOrientation());
		engine.SendToUnityFilePathAndSceneName("BundleCtrl", "LoadBundle");
		engine.SendToUnityShareReport("ShareCtrl", "SetTeam");
		engine.getAPIServerName("BundleCtrl", "SetServer");
		// The team code is read from the shared config, where it is held after taking part.
		String team = PelrolixConfig.instance().getGlobalTC().g_team_code;
		assertEquals(List.of("BundleCtrl.LoadBundle(file://" + android + ",1,arfgbind_viewer,15)",
				"ShareCtrl.SetTeam(S7071,E1071," + team + ",410,1018,12345,M17101)",
				"BundleCtrl.SetServer(" + phone.base + "/API)"), sent());
		// Exactly one team row exists for user_org_code 7071 after the viewer's calls.
		assertEquals(1, phone.server.store.rows("teams", "user_org_code", "7071").size());

		leave(engine);
		// Back on the tour bridge finishes it, and leave also checks result 779.
		assertTrue(engine.isFinishing());
	}

	/** Next on the last explanation page: the AR step asks for the camera, the user allows it, and the bridge is started. */
	private Intent toTheArStep(Activity mission) throws Exception {
		next(mission);
		phone.allowPermissions(mission);
		// waitForStarted polls up to 5 seconds for the bridge's intent to be recorded.
		return Journeys.waitForStarted(phone, UnitySupportActivity.class.getName(), 5000);
	}

	/** The user leaves the AR camera with the back key. */
	private static void leave(Activity engine) {
		engine.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// Every bridge in these tests answers the back key with result code 779.
		assertEquals(779, shadowOf(engine).getResultCode());
	}

	/**
	 * The user leaves the AR camera; next shows the portfolio page, whose next comes back after its countdown
	 * and closes the screen with 2001 and the mission's index for the map.
	 */
	private void closesForTheMap(Activity engine, Activity mission, int index) {
		leave(engine);
		next(mission);
		assertEquals(View.VISIBLE, mission.findViewById(R.id.war_lv_portfolio).getVisibility());
		assertNotNull(((ImageView) mission.findViewById(R.id.war_lv_portfolio)).getDrawable());
		// The next button stays hidden during the portfolio countdown.
		assertEquals(View.INVISIBLE, mission.findViewById(R.id.war_btn_next).getVisibility());
		// Moving the main looper's clock on by 7 seconds passes the countdown without real
		// waiting.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
		assertEquals(View.VISIBLE, mission.findViewById(R.id.war_btn_next).getVisibility());
		next(mission);
		assertTrue(phone.waitFor(mission::isFinishing, 5000));
		assertEquals(2001, shadowOf(mission).getResultCode());
		// -1 is only the default, so a missing extra fails against any real index.
		assertEquals(index, shadowOf(mission).getResultIntent().getIntExtra("war_mission_index", -1));
	}

	private static void next(Activity mission) {
		mission.findViewById(R.id.war_btn_next).performClick();
	}

	private static List<String> sent() {
		List<String> out = new ArrayList<>();
		for (UnityPlayer.SentMessage message : UnityPlayer.getSentMessages()) out.add(message.toString());
		return out;
	}

	private List<JSONObject> submissions(String missionCode) {
		List<JSONObject> out = new ArrayList<>();
		// Rows are filtered first by the current team code, then by mission code.
		for (JSONObject row : phone.server.store.rows("submissions", "team_code", PelrolixConfig.instance().getGlobalTC().g_team_code)) {
			if (missionCode.equals(row.optString("mission_code"))) out.add(row);
		}
		return out;
	}

	/** Home, a non-member's sign-in, the course's detail, taking part and its download, up to the mission map's start. */
	private void toTheMap(String eduCode) throws Exception {
		Journeys.home(phone);
		Journeys.signIn(phone, "7071", "Hana");
		Journeys.takePart(phone, eduCode);
		// Course E1007 has two missions; the tests use M17071 at index 0 and M17072 at index 1.
		assertEquals(2, missions().size());
	}

	/** Opens a mission of the course as the mission map does for types 4 and 8 (CTMissionMap.startMissionActivityType). */
	private CTWarMissionActivityAR open(String missionCode) throws Exception {
		int index = 0;
		while (!missions().get(index).g_mission_code.equals(missionCode)) index++;
		// The selected index is set in the shared config first, as the map does, and the intent
		// copies it back out.
		PelrolixConfig.instance().setSelectedMissionIndex(index);
		Intent intent = new Intent();
		intent.putExtra("war_mission_code", missionCode);
		intent.putExtra("war_mission_index", PelrolixConfig.instance().getSelectedMissionIndex());
		intent.setClass(phone.app(), CTWarMissionActivityAR.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		// The type comes from the course database, as the map reads it, rather than being fixed in
		// the test.
		intent.putExtra("war_mission_type", type(missionCode));
		return phone.launch(CTWarMissionActivityAR.class, intent);
	}

	private static List<PelrolixConfig.EduMissionConf> missions() {
		return PelrolixConfig.instance().getGloablEMC();
	}

	/** The mission's type as the map reads it from the content's tb_mission. */
	private String type(String code) {
		// The course's downloaded SQLite file, opened read-only and closed in the finally block.
		File db = new File(phone.app().getFilesDir(), "soldelix/war_contents/E1007/1/EduDB.sqlite");
		SQLiteDatabase database = SQLiteDatabase.openDatabase(db.getPath(), null, SQLiteDatabase.OPEN_READONLY);
		try (Cursor c = database.rawQuery("SELECT mission_type FROM tb_mission WHERE mission_code = ?", new String[] {code})) {
			// The mission must have a row in tb_mission, or the test fails here.
			assertTrue(c.moveToFirst());
			return c.getString(0);
		} finally {
			database.close();
		}
	}

	/**
	 * The phone's media store of pictures, as the app saves to it and reads back from it: an insert
	 * gets a row whose file is Pictures/<display name>, the row's file opens for writing and
	 * reading, and a query by _data finds the row.
	 */
	public static class MediaImages extends ContentProvider {
		/**
		 * Index i holds the file of row i + 1; rows are never removed.
		 */
		private final List<File> files = new ArrayList<>();

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), values.getAsString(MediaStore.MediaColumns.DISPLAY_NAME));
			file.getParentFile().mkdirs();
			files.add(file);
			// Returns uri/n, where n is the new row count, so the first insert gets id 1.
			return Uri.withAppendedPath(uri, String.valueOf(files.size()));
		}

		@Override
		public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
			// The last path segment is the 1-based row id that insert gave out.
			File file = files.get(Integer.parseInt(uri.getLastPathSegment()) - 1);
			return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.MediaColumns._ID});
			for (int i = 0; i < files.size(); i++) {
				// Matches only on the first selection argument, compared with each file's path;
				// the selection text and the projection are ignored.
				if (files.get(i).getPath().equals(args[0])) cursor.addRow(new Object[] {i + 1});
			}
			return cursor;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			// Reports one updated row without changing anything.
			return 1;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			// Deletes nothing and reports no rows.
			return 0;
		}

		@Override
		public String getType(Uri uri) {
			return "image/*";
		}
	}
}
