package net.pelrolix;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ImageView;

import net.pelrolix.activity.CTLoadImage;
import net.pelrolix.activity.CTMainView;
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
		PelrolixConfig.instance().getGlobalEC().clear();
	}

	@After
	public void tearDown() {
		phone.close();
	}

	/** Launches the manifest's launcher activity and lets it run as a phone would, up to its next screen. */
	private Activity startIntro() throws Exception {
		Intent launcher = phone.app().getPackageManager().getLaunchIntentForPackage(phone.app().getPackageName());
		Activity intro = phone.start(launcher);
		assertTrue(intro instanceof Intro);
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
		assertTrue(phone.waitFor(() -> Phone.texts(home.getWindow().getDecorView()).contains("Old Town Walk"), 20000));
		List<String> shown = Phone.texts(home.getWindow().getDecorView());
		assertTrue(shown.toString(), shown.contains("Harbour Story") && shown.contains("Forest Trail"));
	}

	@Test
	public void homesAdOpensItsPictureAndTheOtherLinkItsPage() throws Exception {
		Activity home = Journeys.home(phone);
		ViewGroup ads = home.findViewById(R.id.ct_vp_main_view_ad);
		assertTrue(phone.waitFor(() -> ads.getChildCount() > 0, 10000));
		ads.getChildAt(0).performClick();
		Activity picture = phone.follow(5000);
		assertTrue(picture instanceof CTLoadImage);
		ImageView image = picture.findViewById(R.id.ct_load_img);
		assertTrue(phone.waitFor(() -> image.getDrawable() != null, 10000));

		ViewGroup others = home.findViewById(R.id.ct_vp_main_view_etc);
		others.getChildAt(0).performClick();
		Intent page = phone.nextStarted();
		assertEquals(Intent.ACTION_VIEW, page.getAction());
		HttpURLConnection connection = (HttpURLConnection) new URL(page.getDataString()).openConnection();
		assertEquals(200, connection.getResponseCode());
		assertTrue(connection.getContentType().startsWith("text/html"));
	}

	@Test
	public void newerServerVersionAsksForTheUpgrade() throws Exception {
		phone.server.store.seed.put("app_version", "1.10.0");
		startIntro();
		String upgrade = phone.app().getString(R.string.com_04);
		assertTrue(phone.waitFor(() -> {
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			return dialog != null && upgrade.equals(String.valueOf(shadowOf(dialog).getMessage()));
		}, 20000));
		assertNull(phone.follow(1000));
	}

	@Test
	public void courseListThatIsNotAnArrayShowsTheError() throws Exception {
		phone.server.on("Education/findUserEducation", request -> new JSONObject().put("edu_codes", "none"));
		startIntro();
		phone.follow(20000);
		String error = phone.app().getString(R.string.datahan_op1);
		assertTrue(phone.waitFor(() -> error.equals(ShadowToast.getTextOfLatestToast()), 20000));
	}
}
