/*
 * Shows the coupons passed in by the caller as blue pins on a Daum map, and on request finds the
 * user's position and shows it as a red pin. The refresh button starts the chain: a runtime
 * permission check (API 23 and up), then doGpsCheck, which on its first run asks Play services
 * whether location settings are usable and registers a listener on the GPS and network providers.
 * Each fix flows through showMyPosition, which picks the most accurate last known location and
 * posts WHAT_GPS_SUCCESS to the handler, which adds or moves the red pin. A 5-second timeout
 * message and the goToMyPosition flag are shared between these steps, and onDestroy unregisters
 * the listener.
 */
package net.pelrolix.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.LocationSettingsStates;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.List;

import net.pelrolix.R;
import net.pelrolix.util.CLog;
import net.daum.mf.map.api.MapPOIItem;
import net.daum.mf.map.api.MapPoint;
import net.daum.mf.map.api.MapView;

// 쿠폰 위치를 지도에 표시하고 사용자의 현재 위치를 찾아 보여주는 화면
public class CTCouponMap extends AppCompatActivity implements MapView.POIItemEventListener {
    // 상수값들
    private static final int REQUEST_CHECK_SETTINGS         = 1;
    /**
     * Handler message codes. They share a value with REQUEST_CHECK_SETTINGS, but they travel on a
     * different channel, so they never meet it.
     */
    private static final int WHAT_GPS_SUCCESS               = 1;
    private static final int WHAT_GPS_TIME_OUT              = 2;
    /**
     * Tag reserved for the user's red pin. Coupon pins skip this tag so that
     * findPOIItemByTag(CURRENT_POSITION_VALUE) only ever finds the user's pin.
     */
    private static final int CURRENT_POSITION_VALUE         = 2000;

    private Button ct_coupon_map_refresh;                   // 새로고침 버튼
    private ProgressBar ct_coupon_map_progress;             // 진행바
    /**
     * When false, tapping a coupon balloon does nothing.
     */
    private boolean isAllCoupon;                            // 전체 쿠폰 목록에서 열렸는지
    /**
     * Null until doGpsCheck first runs. After that, a non-null value is read as "settings checked
     * and listeners registered", so later refreshes skip the settings check.
     */
    private LocationManager lm;                             // GPS 매니저

    // 쿠폰 정보
    private ArrayList<String> couponImg = new ArrayList<>();            // 쿠폰 이미지
    /**
     * The four coupon lists are parallel: the same index describes the same coupon in each.
     * onCreate replaces these empty lists with the lists from the intent.
     */
    private ArrayList<String> couponName = new ArrayList<>();           // 쿠폰 이름
    private ArrayList<String> couponLatitude = new ArrayList<>();       // 쿠폰 위도
    private ArrayList<String> couponLongitude = new ArrayList<>();      // 쿠폰 경도

    /**
     * Written by showMyPosition just before WHAT_GPS_SUCCESS is posted, then read by the handler
     * to place the red pin.
     */
    private double myLongitude = 0.0;               // 사용자의 경도
    private double myLatitude = 0.0;                // 사용자의 위도
    /**
     * Set true by each refresh and cleared after the first recenter or by any error. Later fixes
     * from the same registration then move the pin without moving the map.
     */
    private boolean goToMyPosition = false;         // 사용자의 위치로 지도 중심을 옮길지

    private MapView mapView;                        // 다음맵 관련 변수
    private MapPOIItem myMarker;                    // 다음맵 관련 변수
    private ViewGroup mapViewContainer;             // 다음맵 관련 변수

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.ct_coupon_map);

        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            // Android O(26)에서는 화면 방향을 고정하지 않는다
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // 전달받은 쿠폰 정보
        Intent intent = getIntent();
        isAllCoupon = intent.getBooleanExtra("coupon_info_all", false);
        couponImg = intent.getStringArrayListExtra("coupon_info_img_array");
        couponName = intent.getStringArrayListExtra("coupon_info_name_array");
        couponLatitude = intent.getStringArrayListExtra("coupon_info_latitude_array");
        couponLongitude = intent.getStringArrayListExtra("coupon_info_longitude_array");

        // 새로고침 버튼
        ct_coupon_map_refresh = (Button)findViewById(R.id.ct_coupon_map_refresh);
        // The listener reads ct_coupon_map_progress at click time, so the field being assigned
        // further down in onCreate is enough.
        ct_coupon_map_refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A visible progress bar means a search is still waiting for a fix or for the
                // timeout, so extra taps are ignored until it ends.
                if(ct_coupon_map_progress.getVisibility()==View.INVISIBLE) {
                    if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M)  {
                        checkVerifyPermission();
                    }else{
                        doGpsCheck();
                    }
                }
            }
        });

        // 나가기 버튼
        RelativeLayout ct_coupon_map_exit = (RelativeLayout)findViewById(R.id.ct_coupon_map_exit);
        ct_coupon_map_exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) { finish(); }
        });

        // 진행바 초기화
        ct_coupon_map_progress = (ProgressBar)findViewById(R.id.ct_coupon_map_progress);
        ct_coupon_map_progress.setVisibility(View.INVISIBLE);

        // 다음맵 초기화
        try {
            // Everything in this block runs inside the try. A missing or empty coordinate list, or
            // a coordinate string that does not parse, stops the setup at that point; the map
            // keeps whatever pins were already added and only a log line is written.
            mapView = new MapView(this);
            mapView.removeAllPOIItems();
            mapViewContainer = (ViewGroup)findViewById(R.id.ct_coupon_map_view);
            mapViewContainer.addView(mapView);

            // Centers on the first coupon at zoom level 2 before any pins are added.
            mapView.setMapCenterPointAndZoomLevel(MapPoint.mapPointWithGeoCoord(Double.parseDouble(couponLatitude.get(0)), Double.parseDouble(couponLongitude.get(0))), 2, true);

            for(int i=0; i<couponLatitude.size(); i++) {
                MapPOIItem marker = new MapPOIItem();
                // 사용자 위치 마커의 태그와 겹치지 않게 한다
                if(i>=CURRENT_POSITION_VALUE) {
                    // Keeps tags unique while leaving CURRENT_POSITION_VALUE free. For example,
                    // i=1999 gets tag 1999, i=2000 gets 2001 and i=2001 gets 2002, so no coupon
                    // ever gets tag 2000.
                    marker.setTag(i+1);
                }else{
                    marker.setTag(i);
                }
                marker.setItemName(couponName.get(i));
                marker.setMapPoint(MapPoint.mapPointWithGeoCoord(Double.parseDouble(couponLatitude.get(i)), Double.parseDouble(couponLongitude.get(i))));
                marker.setMarkerType(MapPOIItem.MarkerType.BluePin);
                mapView.addPOIItem(marker);
            }

            mapView.setPOIItemEventListener(this);
        } catch (Exception e) {
            CLog.d("ijk_ct_coup_gps", "Daum mapView coupon map error!!!");
        }
    }

    /**
     * Runs only on API 23 and up, where checkSelfPermission exists. If permission is missing, the
     * request is sent and the method returns; the answer arrives in onRequestPermissionsResult,
     * which carries on to doGpsCheck.
     */
    public void checkVerifyPermission() {
        // 위치 권한이 없으면 요청하고, 있으면 바로 GPS 확인

        int hasWriteContactsPermission = checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION);
        if (hasWriteContactsPermission != PackageManager.PERMISSION_GRANTED) {
            boolean deny = shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION);
            if (deny) {
                CLog.d("ijk_ct_coup_gps", "deny was true");
                requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_CHECK_SETTINGS);
            } else {
                CLog.d("ijk_ct_coup_gps", "deny was false");
                requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_CHECK_SETTINGS);
            }
            return;
        }

        doGpsCheck();
    }

    /**
     * Shows the progress bar and arms the 5-second timeout. If no location fix dismisses it first,
     * the handler reports error 4.
     */
    private void showGPSSearchDialog() {
        ct_coupon_map_progress.setVisibility(View.VISIBLE);
        handler.sendEmptyMessageDelayed(WHAT_GPS_TIME_OUT, 5 * 1000);
    }

    /**
     * Removing the pending timeout message is what stops a late error 4 from showing after a fix
     * has already come in.
     */
    private void dismissGPSSearchDialog() {
        ct_coupon_map_progress.setVisibility(View.INVISIBLE);
        handler.removeMessages(WHAT_GPS_TIME_OUT);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        CLog.d("ijk_ct_coup_gps", "permission onActivityResult!!!");

        // REQUEST_CHECK_SETTINGS here is the result of the Play services "turn on location" dialog
        // started in doGpsCheck.
        if (requestCode == REQUEST_CHECK_SETTINGS) {
            switch (resultCode) {
                case RESULT_OK:
                    CLog.d("ijk_ct_coup_gps", "gps on Result OK");
                    // permission check
                    if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                        CLog.d("ijk_ct_coup_gps", "gps on Result OK - permission is not ok");
                        return;
                    }

                    // lm was set before the settings dialog was shown but no listeners were
                    // registered, so it is cleared to run the settings check and registration again.
                    lm = null;
                    doGpsCheck();
                    break;
                case RESULT_CANCELED:
                    CLog.d("ijk_ct_coup_gps", "gps on Result Cancel");
                    // The user declined to turn on location. Error 5 also clears goToMyPosition.
                    showErrorPopup(5);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case REQUEST_CHECK_SETTINGS:
                // The array can be empty when the request is interrupted, and then nothing
                // happens. Since only one permission is asked for, a grant normally leads to a
                // single doGpsCheck call.
                if (grantResults.length > 0) {
                    for (int i = 0; i < grantResults.length; ++i) {
                        CLog.d("ijk_ct_coup_gps", "grantResults[" + i + "] is " + grantResults[i]);
                        if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                            doGpsCheck();
                        }
                    }
                }
                break;
        }
    }

    /**
     * Needs fine location permission on API 23 and up. Otherwise it shows error 1 and stops. It
     * sets goToMyPosition so that the next fix recenters the map.
     */
    private void doGpsCheck() {
        // Android version check on runtime
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // permission check
            int hasFineLocationPermission = checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION);
            if (hasFineLocationPermission != PackageManager.PERMISSION_GRANTED) {
                CLog.d("ijk_ct_coup_gps", "doGpsCheck permission is not granted or build is over 23");
                // 사용자에게 권한이 없다는 메시지 표시하기
                showErrorPopup(1);
                return;
            }
        }

        CLog.d("ijk_ct_coup_gps", "doGpsCheck gps check here!!!");
        goToMyPosition = true;
        if (lm != null) {
            // Listeners are already registered, so the last known location is read right away
            // instead of waiting for a new fix.
            showMyPosition();
        } else {
            // Assigned before the asynchronous settings check finishes, so a second tap during the
            // check goes to showMyPosition rather than starting another check.
            lm = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
            final LocationRequest locationRequest = new LocationRequest().setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
            LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(locationRequest);
            SettingsClient settingsClient = LocationServices.getSettingsClient(this);
            Task<LocationSettingsResponse> task = settingsClient.checkLocationSettings(builder.build());
            task.addOnCompleteListener(new OnCompleteListener<LocationSettingsResponse>() {
                @Override
                public void onComplete(@NonNull Task<LocationSettingsResponse> task) {
                    // The settings task can finish after the user has left the screen. Returning
                    // early avoids registering listeners on a destroyed activity.
                    if (isDestroyed()) {
                        return;
                    }
                    try {
                        LocationSettingsResponse response = task.getResult(ApiException.class);
                        final LocationSettingsStates state = response.getLocationSettingsStates();
                        // If the device reports no GPS hardware, nothing is registered and no
                        // progress is shown. The refresh then seems to do nothing, and lm stays
                        // set.
                        if (state.isGpsPresent()) {
                            CLog.d("ijk_ct_coup_gps", "gps on!!!");

                            // permission check
                            if (ActivityCompat.checkSelfPermission(CTCouponMap.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                                CLog.d("ijk_ct_coup_gps", "gps on!!! - permission is not ok");
                                return;
                            }

                            // With zero minimum time and zero distance, every update from either
                            // provider reaches gpsLocationListener until onDestroy removes it.
                            lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, gpsLocationListener);
                            lm.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, gpsLocationListener);

                            showGPSSearchDialog();
                        }
                    } catch (ApiException e) {
                        switch (e.getStatusCode()) {
                            case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                                CLog.d("ijk_ct_coup_gps", "gps off!!!");

                                ResolvableApiException resolvable = (ResolvableApiException)e;
                                try {
                                    // Opens the system dialog. Its answer comes back through
                                    // onActivityResult with REQUEST_CHECK_SETTINGS.
                                    resolvable.startResolutionForResult(CTCouponMap.this, REQUEST_CHECK_SETTINGS);
                                } catch (IntentSender.SendIntentException e1) {
                                    e1.printStackTrace();
                                }

                                break;
                            case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                                CLog.d("ijk_ct_coup_gps", "gps unavailable!!!");
                                break;
                        }
                    }
                }
            });
        }
    }

    /**
     * Created during construction on the main thread, so messages are handled there and can touch
     * the map and the views. It handles only the two WHAT_ codes.
     */
    final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if(msg.what==WHAT_GPS_SUCCESS) {
                // The first fix adds the red marker. Every later fix finds the marker by its tag
                // and moves it. The map is recentered at most once per request.
                MapPOIItem currentPosition = mapView.findPOIItemByTag(CURRENT_POSITION_VALUE);
                if(currentPosition!=null) {
                    CLog.d("ijk_ct_coup_gps", "update my position.....");
                    // Moves the existing red pin to the coordinates most recently stored by
                    // showMyPosition.
                    currentPosition.moveWithAnimation(MapPoint.mapPointWithGeoCoord(myLatitude, myLongitude), false);
                }else{
                    myMarker = new MapPOIItem();
                    myMarker.setTag(CURRENT_POSITION_VALUE);
                    myMarker.setItemName(getString(R.string.ct_string_161));
                    MapPoint MARKER_POINT = MapPoint.mapPointWithGeoCoord(myLatitude, myLongitude);
                    myMarker.setMapPoint(MARKER_POINT);
                    myMarker.setMarkerType(MapPOIItem.MarkerType.RedPin);
                    mapView.addPOIItem(myMarker);
                }

                if(goToMyPosition) {
                    goToMyPosition = false;
                    mapView.setMapCenterPoint(MapPoint.mapPointWithGeoCoord(myLatitude, myLongitude), true);
                }
            }else if(msg.what==WHAT_GPS_TIME_OUT){
                // 에러 표시
                CLog.d("ijk_ct_coup_gps", "fail for searching GPS!!!!");
                dismissGPSSearchDialog();
                // Timeout with no fix in 5 seconds. Listeners stay registered, so a late fix can
                // still place the pin, but goToMyPosition has been cleared, so it will not
                // recenter.
                showErrorPopup(4);
            }
        }
    };

    /**
     * The Location passed in is only logged. Its coordinates are not stored; showMyPosition reads
     * the last known locations from the manager instead.
     */
    final LocationListener gpsLocationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            String provider = location.getProvider();  // 위치정보
            double longitude = location.getLongitude();  // 경도
            double latitude = location.getLatitude();  // 위도
            double altitude = location.getAltitude();  // 고도
            CLog.d("ijk_ct_coup_gps", "위치정보 : " + provider + "\n위도 : " + latitude + "\n경도 : " + longitude + "\n고도  : " + altitude);
            // Runs on every update. Only the first one has a pending timeout to cancel.
            dismissGPSSearchDialog();
            showMyPosition();
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) { }
        @Override
        public void onProviderEnabled(String provider) { }
        @Override
        public void onProviderDisabled(String provider) { }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the zero-interval updates. Without this, the manager would keep calling a listener
        // tied to a finished activity.
        if(lm!=null) {
            lm.removeUpdates(gpsLocationListener);
        }
        if(mapViewContainer!=null && mapView!=null) {
            mapViewContainer.removeView(mapView);
        }
    }

    /**
     * index is a code shown to the user: 1 permission missing at doGpsCheck, 2 permission missing
     * at showMyPosition, 3 no last known location, 4 timeout, 5 settings dialog cancelled.
     * Clearing goToMyPosition stops a later fix from recentering the map.
     */
    private void showErrorPopup(int index) {
        Toast.makeText(getApplication(), getString(R.string.ct_string_163) + " Error:" + index, Toast.LENGTH_LONG).show();
        goToMyPosition = false;
    }

    private void showMyPosition() {
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M)  {
            // permission check
            int hasFineLocationPermission = checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION);
            if (hasFineLocationPermission != PackageManager.PERMISSION_GRANTED) {
                CLog.d("ijk_ct_coup_gps", "check gps -> 1 permission is not granted or build is over 23");
                CLog.d("ijk_ct_coup_gps", "check gps -> 1 NO INFO!!!");
                showErrorPopup(2);
                return;
            }
        }

        CLog.d("ijk_ct_coup_gps", "check gps -> 2 permission is granted or build is under 23");
        // Does nothing while lm is null, which is the case before the first doGpsCheck.
        if(lm!=null) {
            // 사용 가능한 provider 중 가장 정확한 마지막 위치를 고른다
            Location bestLocation = null;
            List<String> providers = lm.getProviders(true);
            // getProviders(true) lists only enabled providers. A smaller getAccuracy() means a
            // tighter radius in meters, so that reading wins. Example: gps at 10 m and network at
            // 30 m keep gps; gps null and network at 30 m pick network, because a null best is
            // always replaced.
            for (String provider : providers) {
                Location location = lm.getLastKnownLocation(provider);
                if (bestLocation == null
                        || (location != null && location.getAccuracy() < bestLocation.getAccuracy())) {
                    bestLocation = location;
                }
            }

            // Null when every enabled provider has no cached location yet, for example right after
            // registration and before the first fix.
            if(bestLocation==null) {
                CLog.d("ijk_ct_coup_gps", "check gps -> 2 Location is null");
                // 에러 표시
                showErrorPopup(3);
            }else {
                String providerWhat = bestLocation.getProvider();  // 위치정보
                myLongitude = bestLocation.getLongitude();          // 경도
                myLatitude = bestLocation.getLatitude();           // 위도

                CLog.d("ijk_ct_coup_gps", "check gps -> 2 providerWhat is " + providerWhat +
                        "/latitude is " + myLatitude +
                        "/longitude is " + myLongitude);

                // Posts to the handler instead of drawing here, so the red pin is placed by the
                // same code path whether the call came from a listener or from a repeat refresh.
                handler.sendEmptyMessage(WHAT_GPS_SUCCESS);
            }
        }
    }

    // 말풍선(Callout Balloon) 선택 이벤트
    @Override
    public void onCalloutBalloonOfPOIItemTouched(MapView mapView, MapPOIItem mapPOIItem) {
        // Finds the coupon by matching the balloon's item name to couponName, so the first coupon
        // with that name wins. It loops over couponImg.size(), relying on the lists being the same
        // length.
        int couponPosition = -1;
        if(isAllCoupon) {
            for (int i = 0; i < couponImg.size(); i++) {
                String name = couponName.get(i);
                if (mapPOIItem.getItemName().equals(name)) {
                    couponPosition = i;
                    break;
                }
            }

            if (couponPosition != -1) {
                Intent intent = new Intent(this, CTCouponInfo.class);
                // 이미 열린 쿠폰 정보 화면이 있으면 앞으로 가져온다
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

                // Tells the info screen not to show its map icon, since the user came from this
                // map.
                intent.putExtra("coupon_info_show_map_icon", false);
                intent.putExtra("coupon_info_img", couponImg.get(couponPosition));
                intent.putExtra("coupon_info_name", couponName.get(couponPosition));
                intent.putExtra("coupon_info_latitude", couponLatitude.get(couponPosition));
                intent.putExtra("coupon_info_longitude", couponLongitude.get(couponPosition));
                startActivity(intent);
            }
        }
    }

    // 말풍선(Callout Balloon) 버튼 선택 이벤트
    @Override
    public void onCalloutBalloonOfPOIItemTouched(MapView mapView, MapPOIItem mapPOIItem, MapPOIItem.CalloutBalloonButtonType calloutBalloonButtonType) { }

    // 드래그 이벤트
    @Override
    public void onDraggablePOIItemMoved(MapView mapView, MapPOIItem mapPOIItem, MapPoint mapPoint) { }

    // 클릭 이벤트
    @Override
    public void onPOIItemSelected(MapView mapView, MapPOIItem mapPOIItem) { }
}
