/*
 * Checks the app's start, from the launcher screen to home, against the stub server, and some
 * behaviour of home. startIntro launches whatever the manifest marks as the launcher, grants its
 * permissions and gives it a GPS fix; phone.follow then returns each next screen. Tests change the
 * server's seed data or override a single response before starting, to reach the upgrade dialog
 * and the course-list error. The AR notice test runs the start three times in a row on one phone,
 * so state kept between starts decides what the third start shows.
 */
package net.pelrolix;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ImageView;

import net.pelrolix.activity.CTLoadImage;
import net.pelrolix.activity.CTMainView;
import net.pelrolix.activity.CTWarShowARWarning;
import net.pelrolix.intro.Intro;
import net.pelrolix.stubserver.AppStart;
import net.pelrolix.stubserver.Phone;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import soldelix.apiclass.PelrolixConfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J1: the app's start, Intro to home, against the server replacement. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	private Phone phone;

	@Before
	public void setUp() throws Exception {
		phone = new Phone();
		// Global state left by earlier tests is cleared before each start.
		PelrolixConfig.instance().getGlobalEC().clear();
	}

	@After
	public void tearDown() {
		phone.close();
	}

	/** Launches the manifest's launcher activity and lets it run as a phone would, up to its next screen. */
	private Activity startIntro() throws Exception {
		// Asks the package manager for the launch intent instead of naming Intro, so the test also
		// checks which activity the manifest launches.
		Intent launcher = phone.app().getPackageManager().getLaunchIntentForPackage(phone.app().getPackageName());
		Activity intro = phone.start(launcher);
		assertTrue(intro instanceof Intro);
		// Permissions and a location fix are given before the next screen is awaited, because the
		// intro does not move on to home without them.
		phone.allowPermissions(intro);
		AppStart.givesGpsFix(phone);
		return intro;
	}

	@Test
	public void startShowsTheSeedCoursesAtHome() throws Exception {
		Activity intro = startIntro();
		Activity home = phone.follow(20000);
		assertTrue(home instanceof CTMainView);
		assertTrue(intro.isFinishing());
		// The course list loads after home appears; once the first seed course is shown, the other
		// one is read from the same texts.
		assertTrue(phone.waitFor(() -> Phone.texts(home.getWindow().getDecorView()).contains("Lantern Garden"), 20000));
		List<String> shown = Phone.texts(home.getWindow().getDecorView());
		assertTrue(shown.toString(), shown.contains("Gate Dragons AR"));
	}

	@Test
	public void homesAdOpensItsPictureAndTheOtherLinkItsPage() throws Exception {
		Activity home = Journeys.home(phone);
		ViewGroup ads = home.findViewById(R.id.ct_vp_main_view_ad);
		// The ad pager fills in asynchronously; the tap waits for a first page.
		assertTrue(phone.waitFor(() -> ads.getChildCount() > 0, 10000));
		ads.getChildAt(0).performClick();
		Activity picture = phone.follow(5000);
		assertTrue(picture instanceof CTLoadImage);
		ImageView image = picture.findViewById(R.id.ct_load_img);
		// The picture loads asynchronously; a drawable being set is what counts as loaded.
		assertTrue(phone.waitFor(() -> image.getDrawable() != null, 10000));

		ViewGroup others = home.findViewById(R.id.ct_vp_main_view_etc);
		others.getChildAt(0).performClick();
		// The other link does not open a screen of the app; it starts an ACTION_VIEW intent whose
		// URL is then fetched directly over HTTP.
		Intent page = phone.nextStarted();
		assertEquals(Intent.ACTION_VIEW, page.getAction());
		HttpURLConnection connection = (HttpURLConnection) new URL(page.getDataString()).openConnection();
		assertEquals(200, connection.getResponseCode());
		assertTrue(connection.getContentType().startsWith("text/html"));
	}

	@Test
	public void newerServerVersionAsksForTheUpgrade() throws Exception {
		// A seeded version above the app's own makes the start ask for an upgrade.
		phone.server.store.seed.put("app_version", "1.10.0");
		startIntro();
		String upgrade = phone.app().getString(R.string.com_04);
		assertTrue(phone.waitFor(() -> {
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			return dialog != null && upgrade.equals(String.valueOf(shadowOf(dialog).getMessage()));
		}, 20000));
		// The start stops at the dialog: no next screen comes within the limit.
		assertNull(phone.follow(1000));
	}

	@Test
	public void courseListThatIsNotAnArrayShowsTheError() throws Exception {
		// edu_codes comes back as a string instead of an array, and home must show the datahan_op1
		// toast.
		phone.server.on("Education/findUserEducation", request -> new JSONObject().put("edu_codes", "none"));
		startIntro();
		phone.follow(20000);
		String error = phone.app().getString(R.string.datahan_op1);
		assertTrue(phone.waitFor(() -> error.equals(ShadowToast.getTextOfLatestToast()), 20000));
	}

	/** The AR notice's box opens ticked: as its label says, ticked the notice stays away; unticked it comes at the next start. */
	@Test
	public void arNoticeComesBackOnlyWhenItsBoxIsUnticked() throws Exception {
		// First start: untick, so the notice returns. Second start: leave ticked, so the third
		// start must show none.
		for (boolean untick : new boolean[] {true, false}) {
			startIntro();
			assertTrue(phone.follow(20000) instanceof CTMainView);
			Activity notice = phone.follow(5000);
			assertTrue(notice instanceof CTWarShowARWarning);
			if (untick) Journeys.tap(notice.getWindow().getDecorView(), "Don't show this notice again");
			notice.findViewById(R.id.btn_war_mission_approve).performClick();
		}
		startIntro();
		assertTrue(phone.follow(20000) instanceof CTMainView);
		assertNull(phone.follow(3000));
	}

	/** Home hides its recommend and popular sections in this build, and with them their grids and next buttons. */
	@Test
	public void homeShowsNoRecommendOrPopularGrid() throws Exception {
		Activity home = Journeys.home(phone);
		for (int id : new int[] {R.id.gv_ct_main_1, R.id.ct_main_recommend_next_1, R.id.gv_ct_main_2, R.id.ct_main_recommend_next_2}) {
			// isShown is false when the view or any ancestor is not visible.
			assertFalse(home.findViewById(id).isShown());
		}
	}
}
