/*
 * Drives the app's course journeys end to end under Robolectric against the stub server: browsing
 * and filtering all courses, opening a course's detail from home, taking part, downloading its
 * content package, and being sent to payment or sign-in instead. Each test gets a fresh Phone from
 * Journeys in setUp and closes it in tearDown. Tests that need extra data first add rows to the
 * server's store tables, then navigate as a user would. The static helpers detailFromHome and
 * download replay user steps so other tests can reuse them; download registers the Documents
 * provider so the app can open the picked file through its content URI. Assertions check the
 * screens' texts, the PelrolixConfig singleton's state and the server's stored rows.
 */
package net.pelrolix;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.VideoView;

import net.pelrolix.activity.CTAllContentsView;
import net.pelrolix.activity.CTChoicePayment;
import net.pelrolix.activity.CTDetailView;
import net.pelrolix.activity.CTDownloadContents;
import net.pelrolix.activity.CTLocationInfoMore;
import net.pelrolix.activity.CTMissionMap;
import net.pelrolix.activity.CTTabFragmentNonMember;
import net.pelrolix.activity.CTWarMissionActivityVideo;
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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

import soldelix.apiclass.PelrolixConfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J2 all contents, J3 course detail and taking part, J4 content download, against the server replacement. */
@RunWith(RobolectricTestRunner.class)
public class CourseTest {

	/**
	 * One phone per test, so rows added to its server's store and activities it started do not
	 * carry over into the next test.
	 */
	private Phone phone;

	@Before
	public void setUp() throws Exception {
		phone = Journeys.phone();
	}

	@After
	public void tearDown() {
		// JUnit runs this even when the test failed, so every phone opened in setUp is closed.
		phone.close();
	}

	@Test
	public void allContentsFilterByNameShowsTheMatchingCoursesOnly() throws Exception {
		Activity home = Journeys.home(phone);
		home.findViewById(R.id.ib_ct_main_2).performClick();
		// The home button's tap must open the all-contents screen within the timeout.
		Activity all = phone.follow(5000);
		assertTrue(all instanceof CTAllContentsView);
		View grid = all.findViewById(R.id.gv_ct_all_contents);
		// Courses load asynchronously, so the test polls the grid's texts until all three seeded
		// names appear.
		assertTrue(phone.waitFor(() -> Phone.texts(grid).containsAll(List.of("Old Town Walk", "Harbour Story", "Forest Trail")), 5000));

		((EditText) all.findViewById(R.id.ll_ct_all_contents_search_text)).setText("Forest");
		// Typing "Forest" leaves only the one course whose name contains it.
		assertTrue(phone.waitFor(() -> Phone.texts(grid).equals(List.of("Forest Trail")), 5000));
		Journeys.tap(grid, "Forest Trail");
		Intent detail = phone.nextStarted();
		assertEquals(CTDetailView.class.getName(), detail.getComponent().getClassName());
		// The detail intent carries no course code, only mainViewIndex; looking that index up in
		// PelrolixConfig's course list must land on E1003.
		assertEquals("E1003", PelrolixConfig.instance().getGlobalEC().get(detail.getIntExtra("mainViewIndex", -1)).g_edu_code);

		((EditText) all.findViewById(R.id.ll_ct_all_contents_search_text)).setText("forest");
		// The filter is case-sensitive here: lower-case "forest" matches none of the names, so the
		// grid empties.
		assertTrue(phone.waitFor(() -> Phone.texts(grid).isEmpty(), 5000));
	}

	@Test
	public void freeCourseFromHomeShowsItsDetailTakesPartAndStartsTheMissionMap() throws Exception {
		// A review and a shared portfolio from another user (7001) are stored for E1001 so the
		// detail has both to show; the portfolio's thumbnail is served by the stub server's files.
		phone.server.store.table("reviews").add(new JSONObject().put("edu_code", "E1001").put("user_org_code", "7001")
				.put("user_name", "Jun").put("user_review", "Lovely walk").put("star_point", "5"));
		phone.server.store.table("portfolios").add(new JSONObject().put("portfolio_code", "9001").put("team_code", "8001")
				.put("edu_code", "E1001").put("user_org_code", "7001").put("user_name", "Jun").put("share_yn", "Y")
				.put("thumb_url", phone.base + "/files/img/E1001_thumb.png").put("text", "Me at the fountain")
				.put("good", new JSONArray().put("5001")));
		Activity home = Journeys.home(phone);
		// Signs in as 5001 once home is up; the teams row checked at the end is looked up by this
		// code.
		Journeys.signIn(phone, "5001", "Mina");
		Activity detail = detailFromHome(phone, home, "Old Town Walk");
		assertTrue(detail instanceof CTDetailView);
		View bottom = detail.findViewById(R.id.ll_ct_detail_view_bottom);
		// The bottom bar appears only when the detail has loaded, so it serves as the signal to
		// start reading texts.
		assertTrue(phone.waitFor(() -> bottom.getVisibility() == View.VISIBLE, 10000));
		List<String> shown = Phone.texts(detail.getWindow().getDecorView());
		// Passing the shown list as the message prints every text found when one is missing.
		assertTrue(shown.toString(), shown.containsAll(List.of("A walk through the old town with quiz stops.",
				"Jun", "Lovely walk", "Me at the fountain", "Old town square")));

		detail.findViewById(R.id.ct_detail_bt_start).performClick();
		download(phone, detail);
		// Start leads through the download flow first; the mission map is started only after the
		// detail has the download's result.
		Intent map = Journeys.waitForStarted(phone, CTMissionMap.class.getName(), 10000);
		// The two defaults differ, so a missing extra on either side cannot make the indexes
		// equal.
		assertEquals(detail.getIntent().getIntExtra("mainViewIndex", -1), map.getIntExtra("mainViewIndex", -2));
		List<JSONObject> teams = phone.server.store.rows("teams", "user_org_code", "5001");
		assertEquals(1, teams.size());
		// Taking part stored exactly one team for 5001 with the course's join code, and the app's
		// team config must hold that row's team_code.
		assertEquals("12345", teams.get(0).getString("join_code"));
		assertEquals(teams.get(0).getString("team_code"), PelrolixConfig.instance().getGlobalTC().g_team_code);
		// Five missions are loaded for E1001, the same count as the tb_mission rows checked in the
		// download test.
		assertEquals(5, PelrolixConfig.instance().getGloablEMC().size());
		assertEquals("M10011", PelrolixConfig.instance().getGloablEMC().get(0).g_mission_code);
	}

	@Test
	public void downloadButtonPutsTheContentInPlaceAndTheDetailOffersTheStart() throws Exception {
		Journeys.home(phone);
		Journeys.signIn(phone, "5001", "Mina");
		// Opens the detail for a course code directly, without paging the home pager.
		Activity detail = Journeys.detail(phone, "E1001");
		View download = detail.findViewById(R.id.ct_detail_bt_download);
		assertTrue(phone.waitFor(() -> download.getVisibility() == View.VISIBLE, 10000));
		download.performClick();
		download(phone, detail);

		// After a successful download the done marker shows, the download button hides and start
		// becomes available.
		assertEquals(View.VISIBLE, detail.findViewById(R.id.ct_detail_bt_download_done).getVisibility());
		assertEquals(View.INVISIBLE, download.getVisibility());
		assertEquals(View.VISIBLE, detail.findViewById(R.id.ct_detail_bt_start).getVisibility());
		// The package is unpacked under the app's files dir at soldelix/war_contents/<edu code>/1.
		File content = new File(phone.app().getFilesDir(), "soldelix/war_contents/E1001/1");
		assertTrue(new File(content, "map/map.png").isFile());
		// The unpacked database is opened read-only; the course must bring five missions in
		// tb_mission.
		SQLiteDatabase db = SQLiteDatabase.openDatabase(new File(content, "EduDB.sqlite").getPath(), null, SQLiteDatabase.OPEN_READONLY);
		assertEquals(5, DatabaseUtils.queryNumEntries(db, "tb_mission"));
		db.close();
	}

	@Test
	public void packageThatIsNotAZipEndsTheDownloadWithItsFailureMessage() throws Exception {
		// Every request under contents/ now gets three bytes labelled as a zip, so the package
		// cannot be unpacked.
		phone.server.onRaw("contents/", request -> new StubServer.Response(200, "application/zip", new byte[] {1, 2, 3}));
		Journeys.home(phone);
		Journeys.signIn(phone, "5001", "Mina");
		Activity detail = Journeys.detail(phone, "E1001");
		View download = detail.findViewById(R.id.ct_detail_bt_download);
		assertTrue(phone.waitFor(() -> download.getVisibility() == View.VISIBLE, 10000));
		download.performClick();
		download(phone, detail);

		// The failure ends with the war_42 toast, and the download button stays visible for
		// another try.
		assertEquals(detail.getString(R.string.war_42), ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, download.getVisibility());
	}

	@Test
	public void introVideoCoursePlaysTheVideoOfItsContentInPlaceOfTheMap() throws Exception {
		Journeys.home(phone);
		Journeys.signIn(phone, "5001", "Mina");
		// The video screen is started with the intent that taking part in E1003 yields.
		Activity video = phone.start(Journeys.takePart(phone, "E1003", CTWarMissionActivityVideo.class));
		Uri played = Uri.parse(shadowOf((VideoView) video.findViewById(R.id.war_vv_surface_view)).getVideoURIString());
		// The video URI must point into E1003's unpacked content and the file must exist, so the
		// video plays from the downloaded package.
		assertTrue(played.getPath(), played.getPath().endsWith("/war_contents/E1003/1/video/intro.mp4"));
		assertTrue(new File(played.getPath()).isFile());
	}

	@Test
	public void paidCourseThatIsNotPaidGoesToPaymentNotToTheMap() throws Exception {
		Journeys.home(phone);
		Journeys.signIn(phone, "5001", "Mina");
		Activity detail = Journeys.detail(phone, "E1002");
		View payAndFree = detail.findViewById(R.id.ct_detail_bt_pay_and_free_layout);
		assertTrue(phone.waitFor(() -> payAndFree.getVisibility() == View.VISIBLE, 10000));
		// For a paid course not yet paid, start stays hidden and the pay/free buttons are offered
		// instead.
		assertEquals(View.INVISIBLE, detail.findViewById(R.id.ct_detail_bt_start).getVisibility());
		detail.findViewById(R.id.ct_detail_bt_pay).performClick();
		assertEquals(CTChoicePayment.class.getName(), Journeys.waitForStarted(phone, null, 5000).getComponent().getClassName());

		// The server keeps the check too: the free course's code does not open a paid course.
		JSONObject answer = new JSONObject(read(phone.base + "/API/Education/takePartTeamForSelfGuide.do?session=S5001&edu_code=E1002&edu_join_code=12345"));
		// The direct call uses session S5001 and the free course's join code 12345 against E1002;
		// the server answers with result 105 and stores no team for 5001.
		assertEquals("105", answer.getString("result"));
		assertTrue(phone.server.store.rows("teams", "user_org_code", "5001").isEmpty());
	}

	@Test
	public void visitorSeesTheDetailAndIsAskedToSignInToStart() throws Exception {
		// A review of E1013 is stored so the visitor's detail has a known text to wait for.
		phone.server.store.table("reviews").add(new JSONObject().put("edu_code", "E1013").put("user_org_code", "7001")
				.put("user_name", "Jun").put("user_review", "Green and quiet").put("star_point", "4"));
		Journeys.home(phone);
		// No sign-in here, so the detail is seen as a visitor.
		Activity detail = Journeys.detail(phone, "E1013");
		assertTrue(phone.waitFor(() -> Phone.texts(detail.getWindow().getDecorView()).contains("Green and quiet"), 10000));
		detail.findViewById(R.id.ct_detail_view_info_more).performClick();
		// The info-more button opens CTLocationInfoMore, which shows the course's meeting point.
		Activity place = phone.follow(5000);
		assertTrue(place instanceof CTLocationInfoMore);
		assertTrue(Phone.texts(place.getWindow().getDecorView()).containsAll(List.of("Meeting point", "Under the painted gate.")));
		// A visitor's start opens the non-member tab screen instead of the mission flow.
		detail.findViewById(R.id.ct_detail_bt_start).performClick();
		assertEquals(CTTabFragmentNonMember.class.getName(), Journeys.waitForStarted(phone, null, 5000).getComponent().getClassName());
	}

	/** Pages home's course pager to the course's card and taps it, as a user does; returns the screen it opens. */
	static Activity detailFromHome(Phone phone, Activity home, String name) throws Exception {
		// Each page is selected without animation and the looper idled, so the page's child views
		// are laid out before their positions are compared.
		ViewPager pager = home.findViewById(R.id.ct_vp_main_view);
		for (int page = 0; page < pager.getAdapter().getCount(); page++) {
			pager.setCurrentItem(page, false);
			phone.idle();
			for (int i = 0; i < pager.getChildCount(); i++) {
				// the selected card is the one the pager has scrolled to
				View card = pager.getChildAt(i);
				// The pager also holds neighbouring pages as children; only the child whose left
				// edge minus the left padding equals scrollX is the current one. With pages 300
				// wide and no padding, page 2 has scrollX 600 and its card's left is 600, so a
				// matching card on another page is not tapped.
				if (card.getLeft() - pager.getPaddingLeft() == pager.getScrollX() && Journeys.find(card, name) != null) {
					card.performClick();
					return phone.follow(5000);
				}
			}
		}
		// Reached only when no page of the pager shows a card with the name.
		throw new AssertionError(name + " is not on home's pager");
	}

	/**
	 * Plays a user through a content download that the detail screen has just asked for: confirms
	 * the download, allows storage, lets the download host fetch the package (Phone.completeDownloads),
	 * picks the downloaded file in the system's file picker and hands the download screen's result
	 * back to the detail. Returns when the detail has the result.
	 */
	public static void download(Phone phone, Activity detail) throws Exception {
		// The detail's request must have opened CTDownloadContents.
		Activity screen = phone.follow(5000);
		assertTrue(screen instanceof CTDownloadContents);
		// The first dialog is the download confirmation.
		clickOk();
		phone.allowPermissions(screen);
		// Exactly one pending download must be completed by the phone.
		assertEquals(1, phone.completeDownloads());
		// The app names the file to pick; the user picks it in the Downloads folder.
		String asked = clickOk();
		// The file to pick is the one in Downloads whose name the dialog's message contains; when
		// several match, the last one listed wins.
		File file = null;
		for (File each : Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).listFiles()) {
			if (asked.contains(each.getName())) file = each;
		}
		// The asked message is the failure text, so a miss shows what the app named.
		assertNotNull(asked, file);
		// Registers the provider under the Downloads documents authority, so the app can query and
		// open the URI it gets back.
		Robolectric.setupContentProvider(Documents.class, Documents.AUTHORITY);
		// The full path is encoded into a single segment, so getLastPathSegment decodes it back
		// whole: a path such as /a/Download/p.zip becomes %2Fa%2FDownload%2Fp.zip and returns
		// unchanged.
		Uri picked = Uri.parse("content://" + Documents.AUTHORITY + "/document/" + Uri.encode(file.getPath()));
		Intent picker = shadowOf(screen).getNextStartedActivityForResult().intent;
		// The app must have asked the system picker with ACTION_OPEN_DOCUMENT.
		assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.getAction());
		shadowOf(screen).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(picked));
		// The download screen finishes when it is done with the file; unpacking can take up to 20
		// seconds here.
		assertTrue(phone.waitFor(screen::isFinishing, 20000));
		// The download screen's result code and intent are handed to the detail by hand, as the
		// answer to the request that started it.
		shadowOf(detail).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
		phone.idle();
	}

	/** The system's documents of the Downloads folder, as the file picker hands them to an app: name, size and content. */
	public static class Documents extends ContentProvider {
		/**
		 * The authority the system's Downloads documents provider uses, so the URI looks like one
		 * the real picker returns.
		 */
		static final String AUTHORITY = "com.android.providers.downloads.documents";

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// The last path segment, decoded, is the full file path that download put there.
			File file = new File(uri.getLastPathSegment());
			// Only the display name and size columns are served, whatever projection is asked for.
			MatrixCursor cursor = new MatrixCursor(new String[] {OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE});
			cursor.addRow(new Object[] {file.getName(), file.length()});
			return cursor;
		}

		@Override
		public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
			// Opened read-only whatever mode is asked for; picking only needs to read.
			return ParcelFileDescriptor.open(new File(uri.getLastPathSegment()), ParcelFileDescriptor.MODE_READ_ONLY);
		}

		@Override
		public boolean onCreate() {
			// Returning true marks the provider as created so it can serve queries.
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return "application/octet-stream";
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			// Writes are not part of picking: insert returns null and delete and update report no
			// rows.
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** Presses OK on the dialog on screen; returns its message. */
	private static String clickOk() {
		// The latest dialog must be open; a dismissed one would mean the step's dialog never came.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog != null && dialog.isShowing());
		// The message is read before the click, because the click may dismiss the dialog.
		String message = String.valueOf(shadowOf(dialog).getMessage());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs the click's work before the caller looks at the next step.
		shadowOf(Looper.getMainLooper()).idle();
		return message;
	}

	/**
	 * Reads the whole response as UTF-8; try-with-resources closes the stream even when reading
	 * fails.
	 */
	private static String read(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}
}
