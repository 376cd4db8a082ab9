/*
 * The app's start here (README): starts the server replacement, launches the manifest's launcher
 * activity (Intro) under Robolectric, lets it run as a phone would (the location permission
 * allowed, a GPS fix given), follows each activity that the app itself starts, and prints what
 * the first real screen (home) shows. It asserts nothing.
 * Run: mvn -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
package net.pelrolix.stubserver;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	public void start() throws Exception {
		Phone phone = new Phone();
		System.out.println("[start] server replacement at " + phone.base);
		try {
			Intent launcher = phone.app().getPackageManager().getLaunchIntentForPackage(phone.app().getPackageName());
			List<Activity> screens = new ArrayList<>();
			Activity intro = phone.start(launcher);
			screens.add(intro);
			System.out.println("[start] launched " + intro.getClass().getName());
			phone.allowPermissions(intro);
			givesGpsFix(phone);
			for (Activity next; (next = phone.follow(20000)) != null; ) {
				screens.add(next);
				System.out.println("[start] the app started " + next.getClass().getName());
				phone.waitFor(() -> false, 1500);
			}
			for (Activity screen : screens) {
				if (screen.isFinishing()) continue;
				System.out.println("[start] " + screen.getClass().getSimpleName() + " shows:");
				for (String text : Phone.texts(screen.getWindow().getDecorView())) {
					System.out.println("    " + text);
				}
			}
		} finally {
			phone.close();
		}
	}

	/** The phone's GPS reports where it is. */
	public static void givesGpsFix(Phone phone) {
		LocationManager manager = (LocationManager) phone.app().getSystemService(Context.LOCATION_SERVICE);
		phone.idle();
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(37.5665);
		location.setLongitude(126.9780);
		location.setAccuracy(10);
		location.setTime(System.currentTimeMillis());
		shadowOf(manager).simulateLocation(location);
		phone.idle();
	}
}
