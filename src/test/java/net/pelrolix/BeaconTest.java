package net.pelrolix;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.vellatra.recosdk.RECOBeacon;
import com.vellatra.recosdk.RECOBeaconManager;
import com.vellatra.recosdk.RECOBeaconRegion;
import com.vellatra.recosdk.RECOBeaconRegionState;
import com.vellatra.recosdk.RECOErrorCode;
import com.vellatra.recosdk.RECOMonitoringListener;
import com.vellatra.recosdk.RECORangingListener;
import com.vellatra.recosdk.RECOServiceConnectListener;

import net.pelrolix.Beacon.BeaconMissionInfo;
import net.pelrolix.Beacon.RECOBackgroundMonitoringService;
import net.pelrolix.Beacon.RECOBackgroundMonitoringServiceAttendance;
import net.pelrolix.activity.CTWarMissionActivityOX;
import net.pelrolix.activity.CTWarMissionActivityReport;
import net.pelrolix.activity.DolbalActivity;
import net.pelrolix.stubserver.Phone;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.UUID;

import soldelix.apiclass.PelrolixConfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J21: beacons, from a beacon course's detail through the RECO service to the DolbalActivity popup. */
@RunWith(RobolectricTestRunner.class)
public class BeaconTest {

	static final String LANTERNS = "6A1F3C52-8B0E-4D7A-9E21-5C3B7D9F0A14";

	private Phone phone;

	@Before
	public void setUp() throws Exception {
		phone = Journeys.phone();
		PelrolixConfig.instance().getGloablEMC().clear();
		PelrolixConfig.instance().getGloablEMC_Detail_View().clear();
		// Animations off, as on a test phone: the map's bouncing marker would ask for frames for ever (see QuizTest).
		ValueAnimator.setDurationScale(0f);
	}

	@After
	public void tearDown() {
		ValueAnimator.setDurationScale(1f);
		phone.close();
	}

	@Test
	public void beaconOfTheCourseInRangeRaisesItsEventAndOpensItsPopupOnce() throws Exception {
		Intent map = takePartInTheLanternGarden();
		// before its beacon is near, the pond's lantern has no icon on the map: only the gate riddle shows
		Activity before = phone.start(map);
		Journeys.focus(phone, before);
		assertEquals(1, icons(before));
		// in range from now on: the pond's lantern (a beacon of the course's list, 1 m away) and
		// another beacon of the same maker that the course does not list
		scanner().addScanResult(result(record(0x004C, ibeacon(LANTERNS, 501, 1, -59)), -59));
		scanner().addScanResult(result(record(0x004C, ibeacon(LANTERNS, 501, 9, -59)), -59));
		idleFor(2000);
		String lanterns = LANTERNS.replace("-", "");
		assertEquals(Arrays.asList("inside " + lanterns + " 501 1 1.0"), beaconEvents());
		Intent popup = startedActivity(DolbalActivity.class);
		assertEquals("Dolbal", popup.getStringExtra("DolbalOrDetailView"));
		assertEquals(1, popup.getIntExtra("DolbalIndex", -1));
		phone.launch(DolbalActivity.class, popup);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals(phone.app().getString(R.string.jejuminsok_2), String.valueOf(shadowOf(dialog).getMessage()));
		// its button opens the mission, on its explanation page
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		explains(phone.start(Journeys.waitForStarted(phone, CTWarMissionActivityReport.class.getName(), 10000)));
		// the mission opens for the team on the server: the next mission list (109) gives it beacon_status 1
		String missions = phone.base + "/API/Education/choiceEduMissionList.do?session=S5002&edu_code=E1010&team_code="
				+ PelrolixConfig.instance().getGlobalTC().g_team_code;
		assertTrue(phone.waitFor(() -> read(missions).contains("\"beacon_status\":\"1\""), 5000));
		assertEquals("1", new JSONObject(read(missions)).getJSONArray("data").getJSONObject(1).getString("beacon_status"));

		// the next scan cycle hears it again: the event again, no second popup
		idleFor(6000);
		assertEquals(2, beaconEvents().size());
		assertNull(startedActivity(DolbalActivity.class));
		assertTrue(PelrolixConfig.instance().getGloablEMC().get(1).g_mission_isopen);

		// the map shows both now; the gate riddle opens from its icon
		Activity shown = phone.start(map);
		Journeys.focus(phone, shown);
		assertEquals(2, icons(shown));
		View icon = shown.findViewById(R.id.ct_mission_map_layout).findViewById(R.id.ct_mission_map_icon);
		while (!icon.hasOnClickListeners()) icon = (View) icon.getParent();
		icon.performClick();
		explains(phone.start(Journeys.waitForStarted(phone, CTWarMissionActivityOX.class.getName(), 10000)));
	}

	@Test
	public void detailViewBeaconOpensItsStoryOnlyWhenNearerThanTheCoursesAccuracy() throws Exception {
		takePartInTheLanternGarden();
		String lanterns = LANTERNS.replace("-", "");
		// the stone bridge's beacon (a detail view of the content package) at RSSI -75: about 6.3 m,
		// the course allows 3
		idleFor(1000);
		hear(result(record(0x004C, ibeacon(LANTERNS, 501, 2, -59)), -75));
		idleFor(1000);
		assertEquals(Arrays.asList("inside " + lanterns + " 501 2 " + Math.pow(10, 16 / 20.0)), beaconEvents());
		assertNull(startedActivity(DolbalActivity.class));
		// a scan later at -59: smoothed with the last reading to -62 dBm, about 1.4 m
		idleFor(5000);
		hear(result(record(0x004C, ibeacon(LANTERNS, 501, 2, -59)), -59));
		idleFor(1000);
		assertEquals("inside " + lanterns + " 501 2 " + Math.pow(10, 3 / 20.0), beaconEvents().get(1));
		Intent popup = startedActivity(DolbalActivity.class);
		assertEquals("DetailView", popup.getStringExtra("DolbalOrDetailView"));
		assertEquals(0, popup.getIntExtra("DolbalIndex", -1));
		phone.launch(DolbalActivity.class, popup);
		assertEquals("You are at the stone bridge: its story is ready.",
				String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
	}

	@Test
	public void onlyIBeaconRecordsGiveBeaconsWithTheirIdsAndPower() throws Exception {
		RECOBeaconManager manager = RECOBeaconManager.getInstance(RuntimeEnvironment.getApplication(), false, false);
		Heard heard = new Heard();
		manager.setRangingListener(heard);
		// 0x0102 = 258 and 0x0304 = 772: a region with the two swapped hears nothing
		manager.startRangingBeaconsInRegion(new RECOBeaconRegion(LANTERNS, 258, 772, "exact"));
		manager.startRangingBeaconsInRegion(new RECOBeaconRegion(LANTERNS, 772, 258, "swapped"));
		scanner().addScanResult(result(record(0x004C, ibeacon(LANTERNS, 0x0102, 0x0304, -59)), -65));
		// the same body under another maker's id, and an Eddystone frame (service data): no beacons
		scanner().addScanResult(result(record(0x0059, ibeacon(LANTERNS, 0x0102, 0x0304, -59)), -59));
		scanner().addScanResult(result(new byte[] {2, 1, 6, 3, 3, (byte) 0xAA, (byte) 0xFE, 7, 0x16, (byte) 0xAA,
				(byte) 0xFE, 0, (byte) 0xEE, 1, 2, 3}, -59));
		idleFor(1000);
		// power -59 read as a signed byte, RSSI -65: 10^(6/20), about 2 m
		assertEquals(Arrays.asList("range exact 2.0"), heard.lines);
	}

	@Test
	public void regionStateGoesFromUnknownToInsideAndBackOutside() throws Exception {
		RECOBeaconManager manager = RECOBeaconManager.getInstance(RuntimeEnvironment.getApplication(), false, false);
		Heard heard = new Heard();
		manager.setMonitoringListener(heard);
		RECOBeaconRegion pond = new RECOBeaconRegion(LANTERNS, 501, 1, "pond");
		manager.startMonitoringForRegion(pond);
		manager.requestStateForRegion(pond);
		idleFor(10);
		hear(result(record(0x004C, ibeacon(LANTERNS, 501, 1, -59)), -59));
		idleFor(1000);
		assertEquals(Arrays.asList("monitoring", "state RECOBeaconRegionUnknown", "enter 1", "state RECOBeaconRegionInside"), heard.lines);
		heard.lines.clear();
		// out of range: Inside holds for 10 s after the last sighting, then the region is left
		idleFor(6000);
		assertEquals(Arrays.asList(), heard.lines);
		idleFor(6000);
		assertEquals(Arrays.asList("exit", "state RECOBeaconRegionOutside"), heard.lines);
	}

	@Test
	public void withoutBluetoothTheBindFailsAndRangingReportsIt() throws Exception {
		RECOBeaconManager manager = RECOBeaconManager.getInstance(RuntimeEnvironment.getApplication(), false, false);
		Heard heard = new Heard();
		manager.setRangingListener(heard);
		manager.startRangingBeaconsInRegion(new RECOBeaconRegion(LANTERNS, 501, 1, "pond"));
		// Bluetooth off, and no scanning while off
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setBleScanAlwaysAvailable(false);
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
		manager.bind(heard);
		idleFor(10);
		assertEquals(Arrays.asList("range failed pond RECOErrorBluetoothNotAvailable", "bind failed RECOErrorBluetoothNotAvailable"), heard.lines);
		heard.lines.clear();
		// turned on again: the next cycle scans
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		scanner().addScanResult(result(record(0x004C, ibeacon(LANTERNS, 501, 1, -59)), -59));
		idleFor(7000);
		assertEquals(Arrays.asList("range pond 1.0"), heard.lines);
		ShadowBluetoothAdapter.setIsBluetoothSupported(false);
		manager.bind(heard);
		idleFor(10);
		assertEquals("bind failed RECOErrorBluetoothNotAvailable", heard.lines.get(heard.lines.size() - 1));
	}

	@Test
	public void attendanceServiceCountsOnlyRecoMarkedBeaconsOfItsList() throws Exception {
		String lanterns = LANTERNS.replace("-", "");
		ArrayList<BeaconMissionInfo> list = PelrolixConfig.instance().getGloablATC().getAttendanceInfoList();
		list.clear();
		list.add(new BeaconMissionInfo(lanterns, "700", "1"));
		Robolectric.buildService(RECOBackgroundMonitoringServiceAttendance.class).create().startCommand(0, 1);
		idleFor(1000);
		// a plain iBeacon with the listed ids, while the first scan runs
		hear(result(record(0x004C, ibeacon(LANTERNS, 700, 1, -59)), -59));
		idleFor(5000);
		assertEquals(Arrays.asList(), beaconEvents());
		// the same beacon with RECO's service UUID (least significant byte first) in its record
		UUID reco = UUID.fromString("28F67260-1000-48B3-ADE7-6CDA36C999D5");
		byte[] id = ByteBuffer.allocate(16).order(ByteOrder.LITTLE_ENDIAN)
				.putLong(reco.getLeastSignificantBits()).putLong(reco.getMostSignificantBits()).array();
		byte[] plain = record(0x004C, ibeacon(LANTERNS, 700, 1, -59));
		byte[] marked = ByteBuffer.allocate(plain.length + 18).put(plain, 0, 3).put((byte) 17).put((byte) 7).put(id)
				.put(plain, 3, plain.length - 3).array();
		hear(result(marked, -59));
		idleFor(1000);
		assertEquals(Arrays.asList("inside " + lanterns + " 700 1"), beaconEvents());
	}

	@Test
	public void attendanceServiceStoppedBeforeItsFirstRoundStartsNoScan() throws Exception {
		ArrayList<BeaconMissionInfo> list = PelrolixConfig.instance().getGloablATC().getAttendanceInfoList();
		list.clear();
		list.add(new BeaconMissionInfo(LANTERNS.replace("-", ""), "700", "1"));
		Robolectric.buildService(RECOBackgroundMonitoringServiceAttendance.class).create().startCommand(0, 1).destroy();
		idleFor(1500);
		assertTrue(scanner().getScanCallbacks().isEmpty());
	}

	/** Hands a result to the scan that runs now. */
	static void hear(ScanResult result) {
		scanner().getScanCallbacks().iterator().next().onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
	}

	/**
	 * From home, a signed-in non-member opens the Lantern Garden's detail, starts it (content
	 * download, taking part, mission list) and is taken to the mission map; the beacon service the
	 * detail started runs, and the map is the top screen.
	 */
	private Intent takePartInTheLanternGarden() throws Exception {
		Journeys.home(phone, () -> PelrolixConfig.instance().getGlobalEC().size() >= 4);
		Journeys.signIn(phone, "5002", "Ara");
		Intent map = Journeys.takePart(phone, "E1010");
		Intent service = shadowOf(phone.app()).getNextStartedService();
		assertEquals(RECOBackgroundMonitoringService.class.getName(), service.getComponent().getClassName());
		Robolectric.buildService(RECOBackgroundMonitoringService.class, service).create().startCommand(0, 1);
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = map.getComponent();
		shadowOf((ActivityManager) phone.app().getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Arrays.asList(task));
		return map;
	}

	/** The map's mission icons that show. */
	private static int icons(Activity map) {
		ViewGroup layout = map.findViewById(R.id.ct_mission_map_layout);
		int shown = 0;
		for (int i = 0; i < layout.getChildCount(); i++) {
			View child = layout.getChildAt(i);
			if (child.findViewById(R.id.ct_mission_map_icon) != null && child.getVisibility() == View.VISIBLE) shown++;
		}
		return shown;
	}

	/** The mission screen shows its first explanation page's picture. */
	private static void explains(Activity mission) {
		assertTrue(((ImageView) mission.findViewById(R.id.war_lv_desc)).getDrawable() instanceof BitmapDrawable);
	}

	/** The next start of that activity that the app asked for since the last look, or null. */
	private Intent startedActivity(Class<?> type) {
		for (Intent next; (next = phone.nextStarted()) != null; ) {
			if (next.getComponent() != null && next.getComponent().getClassName().equals(type.getName())) return next;
		}
		return null;
	}

	/** An advertisement as a beacon sends it: flags, then the maker's data (company id, then the body). */
	static byte[] record(int company, byte[] body) {
		ByteBuffer b = ByteBuffer.allocate(3 + 4 + body.length);
		b.put(new byte[] {2, 1, 6, (byte) (body.length + 3), (byte) 0xFF, (byte) company, (byte) (company >> 8)});
		return b.put(body).array();
	}

	/** The iBeacon body: type 02 15, the UUID, major and minor big-endian, the power at 1 m. */
	static byte[] ibeacon(String uuid, int major, int minor, int power) {
		UUID id = UUID.fromString(uuid);
		return ByteBuffer.allocate(23).put((byte) 2).put((byte) 0x15).putLong(id.getMostSignificantBits())
				.putLong(id.getLeastSignificantBits()).putShort((short) major).putShort((short) minor)
				.put((byte) power).array();
	}

	static ScanResult result(byte[] record, int rssi) {
		return new ScanResult(BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55"),
				ScanRecord.parseFromBytes(record), rssi, 0L);
	}

	static ShadowBluetoothLeScanner scanner() {
		return shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner());
	}

	static void idleFor(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Keeps what the manager reports, one line a call. */
	static class Heard implements RECORangingListener, RECOMonitoringListener, RECOServiceConnectListener {
		final List<String> lines = new ArrayList<>();

		public void didRangeBeaconsInRegion(Collection<RECOBeacon> beacons, RECOBeaconRegion region) {
			for (RECOBeacon beacon : beacons) lines.add("range " + region.getUniqueIdentifier() + " " + Math.round(beacon.getAccuracy() * 10) / 10.0);
		}

		public void rangingBeaconsDidFailForRegion(RECOBeaconRegion region, RECOErrorCode errorCode) {
			lines.add("range failed " + region.getUniqueIdentifier() + " " + errorCode);
		}

		public void didDetermineStateForRegion(RECOBeaconRegionState state, RECOBeaconRegion region) {
			lines.add("state " + state);
		}

		public void didEnterRegion(RECOBeaconRegion region, Collection<RECOBeacon> beacons) {
			lines.add("enter " + beacons.size());
		}

		public void didExitRegion(RECOBeaconRegion region) {
			lines.add("exit");
		}

		public void didStartMonitoringForRegion(RECOBeaconRegion region) {
			lines.add("monitoring");
		}

		public void monitoringDidFailForRegion(RECOBeaconRegion region, RECOErrorCode errorCode) {
			lines.add("monitoring failed " + errorCode);
		}

		public void onServiceConnect() {
			lines.add("connected");
		}

		public void onServiceFail(RECOErrorCode errorCode) {
			lines.add("bind failed " + errorCode);
		}
	}

	private static String read(String url) {
		try (InputStream in = new URL(url).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/** The broadcasts that the services sent, as SIDE UUID MAJOR MINOR and ACCURACY when there is one. */
	static List<String> beaconEvents() {
		List<String> out = new ArrayList<>();
		for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			if (!"net.pelrolix.Beacon.displayevent".equals(intent.getAction())) continue;
			out.add(intent.getStringExtra("SIDE") + " " + intent.getStringExtra("UUID") + " " + intent.getStringExtra("MAJOR")
					+ " " + intent.getStringExtra("MINOR") + (intent.hasExtra("ACCURACY") ? " " + intent.getDoubleExtra("ACCURACY", 0) : ""));
		}
		return out;
	}
}
