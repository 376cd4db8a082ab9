/*
 * Robolectric tests of the photo and report missions of course E1013: mission signs in, joins the
 * course and opens a mission screen with the intent the map would send. takePicture and
 * galleryPicture play the camera's and gallery's parts through the Gallery provider, and the tests
 * check the uploads, the stored submission and the portfolio on the stub server. Gallery,
 * registered for the MediaStore authority in setUp, keeps image paths in insertion order with ids
 * from 1, and write puts JPEG bytes behind its Uris. setUp also clears FileProvider's static cache
 * and swaps Libcore.os through dupAsItself, and tearDown restores the Os. requests counts server
 * hits by path and submitted waits for a submission row. MyPageTest reuses dupAsItself and
 * Gallery.
 */
package net.pelrolix;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import net.pelrolix.activity.CTWarMissionActivityPhoto;
import net.pelrolix.activity.CTWarMissionActivityReport;
import net.pelrolix.stubserver.Phone;
import net.pelrolix.stubserver.StubServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Files;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import libcore.io.ForwardingOs;
import libcore.io.Libcore;
import libcore.io.Os;

import soldelix.apiclass.PelrolixConfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J13: the photo and report missions of course E1013, with their uploads to the replacement's S3 and the portfolio share. */
@RunWith(RobolectricTestRunner.class)
public class PhotoReportTest {

	/**
	 * A fresh device and stub server per test, closed in tearDown.
	 */
	private Phone phone;
	/**
	 * The Os that dupAsItself replaced, put back in tearDown.
	 */
	private Os os;
	/**
	 * Kept from mission so the recreation test can recreate the same screen.
	 */
	private ActivityController<? extends Activity> controller;

	@Before
	public void setUp() throws Exception {
		phone = new Phone();
		// Emptied so that mission's wait for at least 3 entries sees a new load, not what a
		// previous test left.
		PelrolixConfig.instance().getGlobalEC().clear();
		Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
		// FileProvider keeps the folders it resolved in a static cache; each test has folders of its own.
		Field cache = FileProvider.class.getDeclaredField("sCache");
		cache.setAccessible(true);
		((Map<?, ?>) cache.get(null)).clear();
		// Must run before any screen reads picture metadata.
		os = dupAsItself();
	}

	/**
	 * Robolectric leaves Os.dup unimplemented (it gives null), and ExifInterface(FileDescriptor),
	 * which the photo and report screens use, reads through a duplicate: here a descriptor stands
	 * for its duplicate. Returns the Os to put back.
	 */
	static Os dupAsItself() {
		// The current Os, whose other calls the wrapper forwards to unchanged.
		Os os = Libcore.os;
		Libcore.os = new ForwardingOs(os) {
			@Override
			public FileDescriptor dup(FileDescriptor descriptor) {
				// Handing back the same descriptor lets the reader use it as its own duplicate.
				return descriptor;
			}
		};
		return os;
	}

	@After
	public void tearDown() {
		// Put back before closing the phone, so later tests see Robolectric's Os.
		Libcore.os = os;
		phone.close();
	}

	@Test
	public void photoMissionFromTheMapUploadsTheTakenPictureSubmitsItAndListsItAsThePortfolio() throws Exception {
		// The photo mission is the course's first, index 0.
		Activity photo = mission(CTWarMissionActivityPhoto.class, "M10131", 0);
		takePicture(photo);
		photo.findViewById(R.id.war_btn_next).performClick();
		assertTrue(phone.waitFor(photo::isFinishing, 20000));
		// The result code the finished mission sets for the map.
		assertEquals(2001, shadowOf(photo).getResultCode());

		JSONObject submission = submitted("M10131");
		// The uploaded photo's URL lies under the user's image folder on the stub server.
		String url = submission.getJSONArray("work_list").getString(0);
		assertTrue(url, url.startsWith(phone.base + "/insuser/S5001/jejuminsok_img/photo_mission"));
		// Exactly one saved temp file, whose bytes must equal the uploaded object's, so the upload
		// sent the file unchanged.
		File[] saved = new File(phone.app().getFilesDir(), "soldelix/temp").listFiles((dir, name) -> name.startsWith("savePhotoMission_"));
		assertEquals(1, saved.length);
		assertTrue(Arrays.equals(Files.readAllBytes(saved[0].toPath()), fetch(url)));

		// The team's portfolio list, asked for with the team code the app stored at joining.
		JSONObject list = new JSONObject(new String(fetch(phone.base + "/API/Category/getTeamPortfolioListForSelfGuide.do?session=S5001&edu_code=E1013&team_code="
				+ PelrolixConfig.instance().getGlobalTC().g_team_code), StandardCharsets.UTF_8));
		JSONArray items = list.getJSONArray("portfolio_info");
		assertEquals(1, items.length());
		// The portfolio's thumbnail is a separate upload under the thumbnail folder and must not
		// be empty.
		String thumb = items.getJSONObject(0).getString("pf_thum_img");
		assertTrue(thumb, thumb.startsWith(phone.base + "/insuser/S5001/jejuminsok_thumb_img/photo_mission_thum"));
		assertTrue(fetch(thumb).length > 0);
	}

	@Test
	public void reportWithTextAndAGalleryPictureIsSentAndShareOnTheCompletionPanelSharesTheTeamsPortfolio() throws Exception {
		Activity report = mission(CTWarMissionActivityReport.class, "M10132", 1);
		report.findViewById(R.id.vp_btn_war_input_report).performClick();
		// Item 1 of the choice dialog is the gallery, which starts an ACTION_PICK.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		phone.allowPermissions(report);
		ShadowActivity.IntentForResult gallery = shadowOf(report).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
		// The picker's answer carries the Uri of the picture galleryPicture put into the fake
		// media store.
		shadowOf(report).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(galleryPicture(phone)));
		phone.idle();
		assertEquals(View.VISIBLE, report.findViewById(R.id.iv_war_add_report).getVisibility());
		assertEquals(View.VISIBLE, report.findViewById(R.id.war_report_text_layout).getVisibility());

		// No text yet: the report is not sent, the text box asks for it.
		report.findViewById(R.id.war_btn_next).performClick();
		// Sending without text shows ct_string_64, and no upload under insuser/ has happened.
		assertEquals(report.getString(R.string.ct_string_64), ShadowToast.getTextOfLatestToast());
		assertEquals(0, requests("insuser/"));

		((EditText) report.findViewById(R.id.war_report_text_edit)).setText("Red doors and a noodle stall.");
		// Sending asks for confirmation with ct_string_66 first.
		report.findViewById(R.id.war_report_text_send).performClick();
		AlertDialog send = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(report.getString(R.string.ct_string_66), String.valueOf(shadowOf(send).getMessage()));
		send.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The bottom panel appears only after the upload and the submission, so it is the signal
		// to read the stored row.
		assertTrue(phone.waitFor(() -> report.findViewById(R.id.war_rl_question_report_bottom).getVisibility() == View.VISIBLE, 20000));
		JSONObject submission = submitted("M10132");
		assertEquals("Red doors and a noodle stall.", submission.getString("mission_desc"));
		// The report is the course's last mission, and the submission says so.
		assertEquals("Y", submission.getString("is_last_mission"));
		assertTrue(fetch(submission.getJSONArray("work_list").getString(0)).length > 0);

		// Sharing from the panel fetches the team's portfolio list once and stores the portfolio
		// with share_yn "Y" and the report's text.
		report.findViewById(R.id.war_rl_question_report_bottom_share).performClick();
		assertTrue(phone.waitFor(report::isFinishing, 10000));
		assertEquals(2001, shadowOf(report).getResultCode());
		assertEquals(1, requests("Category/getTeamPortfolioListForSelfGuide"));
		List<JSONObject> portfolio = phone.server.store.rows("portfolios", "mission_code", "M10132");
		assertEquals(1, portfolio.size());
		assertEquals("Y", portfolio.get(0).getString("share_yn"));
		assertEquals("Red doors and a noodle stall.", portfolio.get(0).getString("text"));
	}

	@Test
	public void anUploadTheReplacementRefusesOffersTheRetryThatThenUploadsAndSubmits() throws Exception {
		Activity photo = mission(CTWarMissionActivityPhoto.class, "M10131", 0);
		takePicture(photo);
		// The server no longer knows the app's key: STS refuses the session, so nothing is uploaded.
		List<JSONObject> keys = new ArrayList<>(phone.server.store.table("aws_keys"));
		// The keys are saved above so they can be restored for the retry.
		phone.server.store.table("aws_keys").clear();
		photo.findViewById(R.id.war_btn_next).performClick();
		AlertDialog[] retry = new AlertDialog[1];
		// The array lets the lambda keep the dialog it found; the wait ends only when the showing
		// dialog carries war_82.
		assertTrue(phone.waitFor(() -> (retry[0] = ShadowAlertDialog.getLatestAlertDialog()) != null && retry[0].isShowing()
				&& photo.getString(R.string.war_82).equals(String.valueOf(shadowOf(retry[0]).getMessage())), 20000));
		// Nothing was uploaded and nothing submitted while the keys were missing.
		assertEquals(0, requests("insuser/"));
		assertTrue(phone.server.store.rows("submissions", "mission_code", "M10131").isEmpty());

		// Restored before the retry, so this time the upload can succeed.
		phone.server.store.table("aws_keys").addAll(keys);
		assertEquals(photo.getString(R.string.war_83), retry[0].getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		retry[0].getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(phone.waitFor(photo::isFinishing, 20000));
		assertEquals(2001, shadowOf(photo).getResultCode());
		// Both upload paths the first test checks, photo and thumbnail, lie under insuser/, hence
		// 2.
		assertEquals(2, requests("insuser/"));
		assertTrue(fetch(submitted("M10131").getJSONArray("work_list").getString(0)).length > 0);
	}

	@Test
	public void aPhotoTheRetryCannotUploadEitherIsSubmittedWithoutIt() throws Exception {
		Activity photo = mission(CTWarMissionActivityPhoto.class, "M10131", 0);
		takePicture(photo);
		// The keys stay missing, so the retry fails too.
		phone.server.store.table("aws_keys").clear();
		photo.findViewById(R.id.war_btn_next).performClick();
		AlertDialog[] retry = new AlertDialog[1];
		assertTrue(phone.waitFor(() -> (retry[0] = ShadowAlertDialog.getLatestAlertDialog()) != null && retry[0].isShowing()
				&& photo.getString(R.string.war_82).equals(String.valueOf(shadowOf(retry[0]).getMessage())), 20000));
		retry[0].getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(phone.waitFor(photo::isFinishing, 20000));
		assertEquals(2001, shadowOf(photo).getResultCode());
		// The mission is still submitted and finishes normally, with an empty work_list and no
		// uploads.
		assertEquals(0, submitted("M10131").getJSONArray("work_list").length());
		assertEquals(0, requests("insuser/"));
	}

	@Test
	public void aPictureTakenWhileTheReportIsRecreatedShowsOnTheRecreatedReport() throws Exception {
		// The report mission is index 1 of the course.
		Activity report = mission(CTWarMissionActivityReport.class, "M10132", 1);
		report.findViewById(R.id.vp_btn_war_input_report).performClick();
		// Item 0 of the choice dialog is the camera.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		phone.allowPermissions(report);
		ShadowActivity.IntentForResult camera = shadowOf(report).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		// The picture is written before recreation, as the camera app would while the report is in
		// the background.
		write(phone, camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
		// The system recreates the report while the camera is in front, then hands the new one the result.
		Activity recreated = controller.recreate().get();
		// The new instance gets the original request code, so it must find the output Uri without
		// the old instance's fields.
		shadowOf(recreated).callOnActivityResult(camera.requestCode, Activity.RESULT_OK, null);
		phone.idle();
		ImageView picture = recreated.findViewById(R.id.iv_war_add_report);
		assertEquals(View.VISIBLE, picture.getVisibility());
		assertNotNull(((BitmapDrawable) picture.getDrawable()).getBitmap());
	}

	private Activity mission(Class<? extends Activity> type, String code, int index) throws Exception {
		// Home is ready only once at least 3 entries are loaded into the global list cleared in
		// setUp.
		Journeys.home(phone, () -> PelrolixConfig.instance().getGlobalEC().size() >= 3);
		Journeys.signIn(phone, "5001", "Mina");
		Journeys.takePart(phone, "E1013");
		// Checks that the course's mission at this index has the expected code before building the
		// intent.
		assertEquals(code, PelrolixConfig.instance().getGloablEMC().get(index).g_mission_code);
		// What the map sends when the mission's marker is tapped (CTMissionMap.startMissionActivityType).
		Intent intent = new Intent(phone.app(), type).putExtra("war_mission_code", code).putExtra("war_mission_index", index)
				.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		// Only the report screen gets the isWar extra.
		if (type == CTWarMissionActivityReport.class) intent.putExtra("isWar", true);
		// setup takes the screen through create, start and resume.
		controller = Robolectric.buildActivity(type, intent).setup();
		phone.idle();
		Activity screen = controller.get();
		// The next button is tapped once here, before any picture is supplied; the tests tap it
		// again later to send.
		screen.findViewById(R.id.war_btn_next).performClick();
		phone.idle();
		return screen;
	}

	/** The camera's part: answers the app's capture intent by writing a picture where it asked. */
	private void takePicture(Activity screen) throws Exception {
		screen.findViewById(R.id.vp_btn_war_input_photo).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		phone.allowPermissions(screen);
		ShadowActivity.IntentForResult camera = shadowOf(screen).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		// The app names where the camera must write; that Uri gets the picture.
		Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		write(phone, output);
		// A RESULT_OK with no data, as camera apps send when they wrote to EXTRA_OUTPUT.
		shadowOf(screen).receiveResult(camera.intent, Activity.RESULT_OK, null);
		phone.idle();
		assertEquals(View.VISIBLE, screen.findViewById(R.id.iv_war_add_photo).getVisibility());
	}

	/**
	 * Writes a picture (JPEG, 64x48) to the content Uri. Through its file descriptor: closing the
	 * ParcelFileDescriptor fails under Robolectric on Java 17 (java.io is not opened to it).
	 */
	static void write(Phone phone, Uri uri) throws Exception {
		// Only the stream over the raw descriptor is closed; the ParcelFileDescriptor itself is
		// left open.
		ParcelFileDescriptor file = phone.app().getContentResolver().openFileDescriptor(uri, "w");
		try (OutputStream out = new FileOutputStream(file.getFileDescriptor())) {
			// A blank 64x48 RGB image encoded as JPEG, enough for the screens to decode and
			// upload.
			ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", out);
		}
	}

	/**
	 * The gallery's part: a picture in the media store, whose Uri the picker hands back. Its stream is
	 * handed to the resolver too, as closing one from the provider fails here (see write).
	 */
	static Uri galleryPicture(Phone phone) throws Exception {
		// The first insert in a test gets id 1, so its Uri ends in /1.
		Uri picture = phone.app().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values("lane.jpg"));
		write(phone, picture);
		// The same path Gallery.insert recorded for this name.
		File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "lane.jpg");
		// Each read opens a new stream on the file, so the picture can be read more than once.
		shadowOf(phone.app().getContentResolver()).registerInputStreamSupplier(picture, () -> {
			try {
				return new FileInputStream(file);
			} catch (FileNotFoundException e) {
				throw new IllegalStateException(e);
			}
		});
		return picture;
	}

	private static ContentValues values(String name) {
		ContentValues values = new ContentValues();
		values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
		return values;
	}

	/** How many requests the server has had on the path (a prefix when it ends with "/"). */
	private int requests(String key) {
		// A key ending in "/" matches every request under it, as "insuser/" does for all uploads;
		// any other key must match exactly.
		int n = 0;
		for (StubServer.Request request : phone.server.requests()) n += (key.endsWith("/") ? request.key.startsWith(key) : request.key.equals(key)) ? 1 : 0;
		return n;
	}

	/** The team's stored result of the mission, once the app's submission has reached the server. */
	private JSONObject submitted(String missionCode) {
		// Waits up to 10000 ms, then returns the first stored row for the mission.
		assertTrue(phone.waitFor(() -> !phone.server.store.rows("submissions", "mission_code", missionCode).isEmpty(), 10000));
		return phone.server.store.rows("submissions", "mission_code", missionCode).get(0);
	}

	private static byte[] fetch(String url) throws Exception {
		// A plain GET against the stub server's URL; the whole body is returned.
		try (InputStream in = new URL(url).openStream()) {
			return in.readAllBytes();
		}
	}

	/** The device's media store, as the camera and gallery apps keep it: each image with its file (_data). */
	public static class Gallery extends ContentProvider {
		/**
		 * Index i holds the file path of id i + 1.
		 */
		private final List<String> files = new ArrayList<>();

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA});
			for (int id = 1; id <= files.size(); id++) {
				// EXTERNAL_CONTENT_URI has three path segments, so a fourth means a single item,
				// as in external/images/media/2.
				boolean one = uri.getPathSegments().size() > 3;
				// An item Uri yields only its own row; a collection Uri yields every row, or those
				// whose path equals args[0] when arguments are given.
				if (one ? ContentUris.parseId(uri) == id : args == null || files.get(id - 1).equals(args[0])) cursor.addRow(new Object[] {id, files.get(id - 1)});
			}
			return cursor;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			// The stored path is the public pictures folder plus the display name; the new id is
			// the list's new size.
			files.add(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + "/" + values.getAsString(MediaStore.MediaColumns.DISPLAY_NAME));
			return ContentUris.withAppendedId(uri, files.size());
		}

		@Override
		public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
			// An id not handed out by insert makes files.get throw.
			File file = new File(files.get((int) ContentUris.parseId(uri) - 1));
			// Creates the pictures folder on first write.
			file.getParentFile().mkdirs();
			return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			// Claims one row changed while storing nothing.
			return 1;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public String getType(Uri uri) {
			// Every Uri is reported as a JPEG image.
			return "image/jpeg";
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			// Nothing is ever removed, so ids stay stable during a test.
			return 0;
		}
	}
}
