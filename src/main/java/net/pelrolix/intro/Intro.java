/*
 * Shows a splash screen, tries to get a location fix, checks the server for a newer app version,
 * and then opens the main screen or an upgrade dialog. onCreate starts the boot animation and
 * handles Bluetooth. Where a beacon branch continues, it requests fine-location permission and
 * calls startSendData. If permission is granted and location settings pass, startSendData listens
 * on the GPS and network providers for up to 5 seconds before calling sendData. sendData asks the
 * server for its version on a worker thread and posts the outcome to mHandler, which acts on the
 * main thread. startCustomFragment reads lm and the last-known location, then starts CTMainView.
 */
package net.pelrolix.intro;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.Window;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.LocationSettingsStates;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import soldelix.apiclass.PelrolixConfig;
import soldelix.apiclass.HTTP_Network;
import soldelix.parserjson.ParserJson;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import net.pelrolix.R;
import net.pelrolix.activity.AlertDialogMultiLoginActivity;
import net.pelrolix.activity.CTMainView;
import net.pelrolix.util.CLog;
import net.pelrolix.util.PelrolixUtil;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ResponseHandler;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class Intro extends AppCompatActivity {

	/**
	 * Holds the boot_up image whose background is the frame animation started in onCreate.
	 */
	private ImageView one_museum_boot_up;
	private AnimationDrawable one_museum_boot_up_anim;
	private Context mContext;
	/**
	 * Main-thread handler that receives the outcome codes posted by sendData's worker thread and
	 * the GPS timeout. It is created in onCreate before any path can post to it.
	 */
	Handler mHandler;

	private static final int WHAT_GO_LOGIN = 1;
	private static final int WHAT_SHOW_DIALOG = 2;
	private static final int WHAT_INTERNET_ERROR = 3;

	String room_code;
	String room_title;
	String push_type;

	private boolean isGcmPush;
	private String gcmType;
	private String gcmMessage;
	private String gcmEventUrl;
	/**
	 * Stays 0 unless startCustomFragment finds a last-known location. Both coordinates being
	 * exactly 0 is read as no fix.
	 */
	private double myLongitude = 0;
	private double myLatitude = 0;

	/**
	 * Assigned only in startSendData's permission-granted branch, so it can still be null when
	 * startCustomFragment runs.
	 */
	private LocationManager lm;
	private static final int WHAT_GPS_TIME_OUT = 4;
	private ProgressDialog HProgressDialog;
	/**
	 * Request code for the location-settings resolution screen, matched in onActivityResult. It
	 * shares the value 1 with WHAT_GO_LOGIN, but the two are compared in unrelated places.
	 */
	private static final int REQUEST_CHECK_SETTINGS = 1;

	/**
	 * Registered for both the GPS and network providers. The first update from either ends the
	 * search. The coordinates are only logged here; startCustomFragment reads them later through
	 * getLastKnownLocation.
	 */
	final LocationListener gpsLocationListener = new LocationListener()
	{
		public void onLocationChanged(Location location) {
			String provider = location.getProvider(); // 위치정보
			double longitude = location.getLongitude(); // 경도
			double latitude = location.getLatitude(); // 위도
			double altitude = location.getAltitude(); // 고도

			CLog.d("ijk_ct", "위치정보 : " + provider + "\n위도 : " + latitude + "\n경도 : " + longitude
					+ "\n고도  : " + altitude);

			// Cancels the pending WHAT_GPS_TIME_OUT message, so the timeout does not also call
			// sendData. One removeUpdates call covers both providers because they share this
			// listener object.
			dismissGPSSearchDialog();
			lm.removeUpdates(gpsLocationListener);

			sendData();
		}

		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		public void onProviderEnabled(String provider) {
		}

		public void onProviderDisabled(String provider) {
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//GCM
		Intent intent = getIntent();
		push_type = intent.getStringExtra("push_type");
		room_code = intent.getStringExtra("room_code");
		room_title = intent.getStringExtra("room_title");
		//GCM
		isGcmPush = intent.getBooleanExtra("from_gcm_push", false);
		gcmType = intent.getStringExtra("gcm_type");
		gcmMessage = intent.getStringExtra("gcm_message");
		gcmEventUrl = intent.getStringExtra("event_url");
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.intro_activity_ct);

		one_museum_boot_up = (ImageView)findViewById(R.id.boot_up);
		one_museum_boot_up_anim = (AnimationDrawable)one_museum_boot_up.getBackground();
		
		// 26은 오레오 버전
		if( Build.VERSION.SDK_INT != 26 ) {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		one_museum_boot_up_anim.start();


		CLog.d("JH", "현재 접속한 서버 ? " + PelrolixConfig.mServerType);

		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				// Reached when the server version is not newer, or when checkAppVersion is false.
				if(msg.what == WHAT_GO_LOGIN){		
					startCustomFragment();
				}else if(msg.what == WHAT_SHOW_DIALOG){
					// 버젼 업그레이드 권고 입니다.
					AlertDialog.Builder alert_confirm = new AlertDialog.Builder(Intro.this);
					alert_confirm.setTitle(R.string.com_03);
					// The dialog cannot be cancelled, so only the two buttons close it. The
					// positive button opens this package's store page. The negative button closes
					// every activity in the task and ends the process.
					alert_confirm.setMessage(R.string.com_04).setCancelable(false)
					.setPositiveButton(R.string.com_02,
							new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							 Intent intent = new Intent(Intent.ACTION_VIEW);
			                  intent.setData(Uri.parse("market://details?id="+getPackageName()));   
			                  startActivity(intent);
			                  dialog.dismiss();
						}						
					}).setNegativeButton(R.string.com_01,
							new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {

							finishAffinity();  		
							System.runFinalization();
							System.exit(0);   
						}
					});
					alert_confirm.create().show();

					//GCM
					if( isGcmPush == true ){
						if( gcmType != null && gcmMessage != null ) {
							Intent mIntent = new Intent(getApplicationContext(), AlertDialogMultiLoginActivity.class);
							mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							mIntent.putExtra("gcm_type", gcmType);
							mIntent.putExtra("gcm_message", gcmMessage);
							mIntent.putExtra("event_url", gcmEventUrl);
							startActivity(mIntent);
						}
					}

				}else if(msg.what == WHAT_INTERNET_ERROR){
					String s = getString(R.string.war_82);
					Toast.makeText(getApplicationContext(), s, Toast.LENGTH_SHORT).show();

				}else if(msg.what == WHAT_GPS_TIME_OUT){
					CLog.d("ijk_ct", "fail for searching GPS!!!!");
					dismissGPSSearchDialog();
					lm.removeUpdates(gpsLocationListener);

					sendData();
				}
			}
		};

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		CLog.d("kcn","dm:" + dm);
		CLog.d("kcn"," Build.VERSION.SDK_INT:" + Build.VERSION.SDK_INT);

		// The screen size in pixels is stored in the shared config for other screens to read.
		PelrolixConfig.mDeviceWidth = dm.widthPixels;
		PelrolixConfig.mDeviceHeight = dm.heightPixels;

		CLog.d("ijk","config.smallestScreenWidthDp is " + getResources().getConfiguration().smallestScreenWidthDp);

		// In the Tamra branch, onCreate itself calls neither checkVerifyPermission nor
		// startSendData. If Bluetooth is off, enable() is called, and initializeTamra runs later
		// when mBluetoothReceiver sees STATE_ON.
		if(PelrolixConfig.instance().getBeaconSystemName().equals("Tamra")) {
			// 블루투스 상태 변경 수신 등록
			IntentFilter filter = new IntentFilter();
			filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
			registerReceiver(mBluetoothReceiver, filter);
			CLog.d("ijk_TamraSDK", "registerReceiver(mBluetoothReceiver, filter)!!!!");

			BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
			// getDefaultAdapter returns null on devices without Bluetooth; in that case neither
			// call below runs.
			if (mBluetoothAdapter != null && mBluetoothAdapter.getState() != BluetoothAdapter.STATE_ON
					&& mBluetoothAdapter.getState() != BluetoothAdapter.STATE_TURNING_ON) {
				mBluetoothAdapter.enable();
			}
			else if (mBluetoothAdapter != null)
				initializeTamra();
		}
		else if(PelrolixConfig.instance().getBeaconSystemName().equals("Reco")){
			//블루투스 켜기
			BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
			if (mBluetoothAdapter != null && mBluetoothAdapter.getState() != BluetoothAdapter.STATE_ON
					&& mBluetoothAdapter.getState() != BluetoothAdapter.STATE_TURNING_ON) {
				mBluetoothAdapter.enable();
			}
			// Runtime permission checks exist only from API 23. Older versions go straight to
			// startSendData.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				checkVerifyPermission();
			}
			else {
				startSendData();
			}
		}
		else {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				checkVerifyPermission();
			} else {
				startSendData();
			}
		}
	}

	/**
	 * 마지막으로 알려진 위치를 구해 메인 화면으로 이동한다.
	 */
	private void startCustomFragment()
	{
		// Without fine-location permission on API 23 and later, no coordinates are read, and the
		// main view gets gps_ok false.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
				&& checkSelfPermission(android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
			CLog.d("ijk_ct", "check gps -> 1 permission is not granted or build is over 23");
			CLog.d("ijk_ct", "check gps -> 1 NO INFO!!!");
		}
		else {
			CLog.d("ijk_ct", "check gps -> 2 permission is granted or build is under 23");
			if (lm != null) {
				List<String> providers = lm.getProviders(true);
				Location bestLocation = null;
				// Among the enabled providers, this keeps the last-known fix with the smallest
				// accuracy radius. For example, GPS at 20 m beats network at 50 m. Providers with
				// no cached fix are skipped.
				for (String provider : providers) {
					Location l = lm.getLastKnownLocation(provider);
					if (l == null) {
						continue;
					}
					if (bestLocation == null || l.getAccuracy() < bestLocation.getAccuracy()) {
						bestLocation = l;
					}
				}
				if(bestLocation == null) {
					CLog.d("ijk_ct", "check gps -> 2 Location is null");
				}
				else {
					String providerWhat = bestLocation.getProvider();
					myLongitude = bestLocation.getLongitude(); // 경도
					myLatitude = bestLocation.getLatitude(); // 위도
					CLog.d("ijk_ct", "check gps -> 2 providerWhat is " + providerWhat + "/latitude is " + myLatitude + "/longitude is " + myLongitude);
				}
			}
		}

		// The user enters as a non-member ("2") with the manager's initial session code.
		PelrolixConfig.instance().getGlobalUC().g_session_code = PelrolixConfig.get_manager_initial_session_code();
		PelrolixConfig.instance().getGlobalUC().g_user_type = "2"; // 비회원

		Intent Intro2 = new Intent(this, CTMainView.class);
		// REORDER_TO_FRONT brings an existing CTMainView instance forward instead of stacking a
		// new one.
		Intro2.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

		Intro2.putExtra("from_where", "IntroClass");
		Intro2.putExtra("from_gcm_push", isGcmPush);
		Intro2.putExtra("gcm_type", gcmType);
		Intro2.putExtra("gcm_message", gcmMessage);
		Intro2.putExtra("event_url", gcmEventUrl);

		// The push fields are also stored in the shared config, alongside the intent extras.
		PelrolixConfig.instance().setGcmPush(isGcmPush);
		PelrolixConfig.instance().setGcmType(gcmType);
		PelrolixConfig.instance().setGcmMsg(gcmMessage);
		PelrolixConfig.instance().setGcmUrl(gcmEventUrl);

		if(myLongitude == 0 && myLatitude == 0) {//fail searching gps
			Intro2.putExtra("gps_ok", false);
		}
		else {
			Intro2.putExtra("gps_ok", true);
		}
		Intro2.putExtra("gps_latitude", myLatitude);
		Intro2.putExtra("gps_longitude", myLongitude);

		startActivity(Intro2);
		finish(); 
	}

	/**
	 * Called only on API 23 and later, because checkSelfPermission and requestPermissions need
	 * them. Both rationale branches make the same request with code 1, and the answer arrives in
	 * onRequestPermissionsResult.
	 */
	public void checkVerifyPermission(){
		if(checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED){
			if(shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION)) {
				CLog.d("ijk_ct", "deny was true");
				requestPermissions( new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);

			}
			else  { // first try or checked "Do not ask again"
				CLog.d("ijk_ct", "deny was false");
				requestPermissions( new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
			}
		}
		else {  // permission already granted
			startSendData();
		}
	}

	private void startSendData(){
		// Without permission, the location step is skipped and the version request starts at once.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
				&& checkSelfPermission(android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
			CLog.d("ijk_ct", "startSendData permission is not granted or build is over 23");
			sendData();
		}
		else {
			CLog.d("ijk_ct", "startSendData gps check here!!!");
			lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

			// Asks Play services whether the device settings allow a high-accuracy location
			// request.
			LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
					.addLocationRequest(new LocationRequest().setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY));

			Task<LocationSettingsResponse> task = LocationServices
					.getSettingsClient(this)
					.checkLocationSettings(builder.build());

			task.addOnCompleteListener(new OnCompleteListener<LocationSettingsResponse>() {
				@Override
				public void onComplete(Task<LocationSettingsResponse> task) {

					try {
						// getResult throws ApiException when the settings are not satisfied, which
						// sends control to the catch block.
						LocationSettingsResponse response = task.getResult(ApiException.class);
						LocationSettingsStates settingStatus = response.getLocationSettingsStates();

						// Gps 켜짐
						if (settingStatus.isGpsPresent()) {
							CLog.d("ijk_ct", "gps on!!!");

							if ( ActivityCompat.checkSelfPermission( Intro.this, Manifest.permission.ACCESS_FINE_LOCATION ) != PackageManager.PERMISSION_GRANTED ) {
								CLog.d("ijk_ct", "gps on!!! - permission is not ok");
							}
							else {
								// A minimum time and distance of 0 means every update is
								// delivered.
								lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, gpsLocationListener);
								lm.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, gpsLocationListener);

								showGPSSearchDialog();
							}
						}
						else {
							sendData();
						}
					} catch (ApiException exception) {

						int statusCode = exception.getStatusCode();
						switch (statusCode) {

							// 해당 케이스는 디바이스에서 GPS 체크가 되어있지 않다는 것을 의미한다.
							case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
								CLog.d("ijk_ct", "gps off!!!");
								ResolvableApiException resolvable = (ResolvableApiException) exception;
								try {
									// Shows the system dialog for turning location on. The user's
									// choice comes back in onActivityResult with
									// REQUEST_CHECK_SETTINGS.
									resolvable.startResolutionForResult(Intro.this, REQUEST_CHECK_SETTINGS);
								} catch (IntentSender.SendIntentException e) {
									e.printStackTrace();
								}
								break;

							// This case and any other status code go on to sendData without a
							// fix.
							case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
							default:
								CLog.d("ijk_ct", "gps unavailable!!!");
								sendData();
								break;
						}
					}
				}
			});
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// RESULT_OK repeats the search that the success path in startSendData would have run.
		// RESULT_CANCELED skips the search. Any other result code does nothing.
		if (requestCode == REQUEST_CHECK_SETTINGS) {
			switch (resultCode) {
				case RESULT_OK: {
					CLog.d("ijk_ct", "gps on Result OK");

					if ( ActivityCompat.checkSelfPermission( this, Manifest.permission.ACCESS_FINE_LOCATION ) != PackageManager.PERMISSION_GRANTED ) {
						CLog.d("ijk_ct", "gps on Result OK - permission is not ok");
					}
					else {
						lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, gpsLocationListener);
						lm.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, gpsLocationListener);

						showGPSSearchDialog();
					}
					break;
				}

				case RESULT_CANCELED: {
					CLog.d("ijk_ct", "gps on Result Cancel");
					sendData();
					break;
				}
			}
		}
	}

	private void showGPSSearchDialog() {
		// The dialog is built once and reused on later searches.
		if (HProgressDialog == null) {
			HProgressDialog = new ProgressDialog(this);
			HProgressDialog.setMessage(getString(R.string.ct_string_3));
			HProgressDialog.setCancelable(false);
			HProgressDialog.setCanceledOnTouchOutside(false);
		}

		HProgressDialog.show();

		//time out
		mHandler.sendEmptyMessageDelayed(WHAT_GPS_TIME_OUT, 5000);
	}

	private void dismissGPSSearchDialog() {
		if( HProgressDialog != null )
			HProgressDialog.dismiss();

		// Removing the message stops the timeout from firing later and calling sendData a second
		// time.
		mHandler.removeMessages(WHAT_GPS_TIME_OUT);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		switch (requestCode) {
			case 1: { // location permission
				// startSendData runs for each result, granted or denied, and checks the permission
				// again itself. With the single permission requested, that is one call. An empty
				// result array leads to no call.
				if(grantResults.length>0){
					for(int i=0; i < grantResults.length; i+=1){
						CLog.d("ijk_ct", "grantResults[" + i + "] is " + grantResults[i]);

						if(grantResults[i] == PackageManager.PERMISSION_GRANTED){
							startSendData();
						}
						else  {
							startSendData();
						}
					}
				}
				break;
			}

		}
	}

	@Override
	protected void onDestroy() {
		// Unregistration happens only under the same Tamra condition used for registration in
		// onCreate. Any exception from it is ignored.
		if(PelrolixConfig.instance().getBeaconSystemName().equals("Tamra")) {
			try {
				CLog.d("ijk_TamraSDK", "unregisterReceiver(mBluetoothReceiver)!!!!");
				unregisterReceiver(mBluetoothReceiver);
			} catch (Exception err) {
				// 해제 실패는 무시
			}
		}

		// Also cancels any pending GPS timeout, so the handler cannot call sendData after
		// destruction.
		dismissGPSSearchDialog();

		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private final BroadcastReceiver mBluetoothReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			CLog.d("BroadcastActions", "Action " + action + "received");
			// Only ACTION_STATE_CHANGED is registered, so other actions fall through without
			// effect.
			switch (action) {
				case BluetoothAdapter.ACTION_STATE_CHANGED:
					// -1 is the default when the extra is missing; it matches none of the states
					// below.
					final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
					if (state == BluetoothAdapter.STATE_OFF) {
						CLog.d("ijk_TamraSDK", "Bluetooth is off");
					} else if (state == BluetoothAdapter.STATE_TURNING_OFF) {
						CLog.d("ijk_TamraSDK", "Bluetooth is turning off");
					} else if (state == BluetoothAdapter.STATE_ON) {
						CLog.d("ijk_TamraSDK", "Bluetooth is on");
						initializeTamra();
					}
					break;
			}
		}
	};

	private void initializeTamra() {
	}

	/** Compares dotted version names part by part as numbers; a missing part counts as 0. */
	static int compareVersionName(String a, String b) {
		// Leading and trailing spaces are trimmed. A part that is not a number makes parseInt
		// throw NumberFormatException.
		String[] pa = a.trim().split("\\."), pb = b.trim().split("\\.");
		for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
			int na = i < pa.length ? Integer.parseInt(pa[i]) : 0;
			int nb = i < pb.length ? Integer.parseInt(pb[i]) : 0;
			// For "1.10" against "1.9", the parts go 1=1, then 10>9, so the result is 1. For "2.0"
			// against "2", the missing part counts as 0, so the result is 0.
			if (na != nb) return na < nb ? -1 : 1;
		}
		return 0;
	}

	private void sendData()  
	{
		// The network call runs off the main thread. Results go back through mHandler, because the
		// dialog, toast and activity start must run on the main thread.
		new Thread() { public void run() 
		{
			HTTP_Network mHTTP_Network = new HTTP_Network();

			// Selects request type 140, which is the app-version query in this flow.
			mHTTP_Network.nAPI = 140;

			mHTTP_Network.responseHandler = new ResponseHandler<String>() {
				public String handleResponse(HttpResponse response)
						throws IOException {

					// Stays null for any status other than 200, or when the body does not parse as
					// JSON.
					String strRet = null;

					final int responseCode = response.getStatusLine()
							.getStatusCode();

					CLog.d("JH", "Intro 140 status : " + responseCode);

					switch (responseCode) {
						case 200:

							String response_url = EntityUtils.toString(
									response.getEntity()).trim();
							byte [] response_url_byte = response_url.getBytes(Charset.forName("UTF-8"));


							CLog.d("JH", "Intro 140 response : " + new String(response_url_byte));


							ParserJson mParserJson = new ParserJson();

							if( mParserJson.convJson(response_url_byte) )
							{

								// Switches the parser into the nested "data" object, then reads
								// its app_version.
								mParserJson.chgJson(mParserJson.parsingObject("data"));

								strRet = mParserJson.parsingObject("app_version");

							}

							break;

						default:
							break;
					}
					return strRet;
				}
			};

			List<NameValuePair> postParam = new ArrayList<NameValuePair>();
			postParam.add(new BasicNameValuePair("type", "nowAppVersion"));
			postParam.add(new BasicNameValuePair("device_type", "0"));
			postParam.add(new BasicNameValuePair("app_type", PelrolixConfig
					.get_manager_app_type()));

			String strRet = null;

			// When offline, the request is never sent, and the marker "http_error" takes the same
			// path as a null reply.
			if (PelrolixUtil.isNetworkAvailable(getApplicationContext()))
				strRet = mHTTP_Network.request(PelrolixConfig.instance()
						.getPrefixURL()
						+ "Manage/NowAppVersion.jsp", postParam);
			else
				strRet = "http_error";

			CLog.d("JH", "Curr Server Ver:" + strRet);

			// A null or "http_error" result only shows a toast. No next screen is opened, so the
			// splash stays on screen.
			if (strRet != null ) {
				if( !strRet.equals("http_error") ){
					PackageInfo packageInfo = null;
					try {
						packageInfo = Intro.this.getPackageManager().getPackageInfo(Intro.this.getPackageName(),0);

						// Versions are compared part by part as numbers, so "1.10" is newer
						// than "1.9".
						if (compareVersionName(strRet, packageInfo.versionName) > 0){

							if(PelrolixConfig.instance().checkAppVersion())
							{
								mHandler.sendEmptyMessage(WHAT_SHOW_DIALOG);
							}
							else
							{
								mHandler.sendEmptyMessage(WHAT_GO_LOGIN);
							}

						}else
						{
							mHandler.sendEmptyMessage(WHAT_GO_LOGIN);
						}

						// Logs the installed versionName, even though the label says "Server".
						CLog.d("JH","Server Ver"+packageInfo.versionName);

					} catch (PackageManager.NameNotFoundException e) {
						e.printStackTrace();
					}
				}else
				{

					mHandler.sendEmptyMessage(WHAT_INTERNET_ERROR);
				}
			}else{
				mHandler.sendEmptyMessage(WHAT_INTERNET_ERROR);
			}



		}}.start(); 
	}

}
