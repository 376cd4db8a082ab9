package net.pelrolix.activity;

import android.Manifest;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.nfc.NfcAdapter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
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
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import soldelix.apiclass.PelrolixConfig;
import soldelix.apiclass.HTTP_Network;
import soldelix.parserjson.ParserJson;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import net.pelrolix.R;
import net.pelrolix.adapter.WarTableMissionDBAdapter;
import net.pelrolix.intro.Intro;
import net.pelrolix.util.CLog;
import net.pelrolix.util.PelrolixUtil;
import net.daum.mf.map.api.MapPOIItem;
import net.daum.mf.map.api.MapPoint;
import net.daum.mf.map.api.MapView;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.ResponseHandler;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the map's POI listener so marker and balloon taps come back to this activity; only
 * the two-argument onCalloutBalloonOfPOIItemTouched does any work, and the other listener
 * callbacks are left empty.
 */
public class CTMissionMapTreasure extends AppCompatActivity implements MapView.POIItemEventListener {

    /**
     * Position of this education in the global education list, taken from the launching intent
     * with a default of 0. It indexes getGlobalEC() in onCreate and is forwarded to CTProgress and
     * CTChoicePayment, so it must match the list the caller used.
     */
    private int mainViewIndex = 0;

    /**
     * 830 is the request code for CTChoicePayment. 831 to 833 are the result codes
     * onActivityResult branches on: 831 returns a group code to join, 832 returns a ticket code
     * from card payment, and 833 opens the group code info dialog.
     */
    private static final int CT_DETAIL_VIEW_PAY = 830;
    private static final int CT_DETAIL_VIEW_PAY_GROUP_CODE_SUCCESS = 831;
    private static final int CT_DETAIL_VIEW_PAY_CARD_SUCCESS = 832;
    private static final int CT_DETAIL_VIEW_PAY_GROUP_SUCCESS = 833;
    /**
     * Request code for CTCouponInfo, plus the result code that screen may send back with
     * coordinates so this map centers on them; unlike the other codes these two are public.
     */
    public static final int CT_TREASURE_COUPON = 930;
    public static final int CT_TREASURE_COUPON_MOVE_POSITION = 931;
    /**
     * Used both as the request code for the location-settings resolution dialog and as the case in
     * onRequestPermissionsResult, so the two flows share one number but arrive in different
     * callbacks.
     */
    private static final int REQUEST_CHECK_SETTINGS = 1;
    /**
     * Created lazily by showProgressDialog and set back to null by dismissProgressDialog, so the
     * next show builds a new dialog that carries its new title.
     */
    private ProgressDialog HProgressDialog;
    /**
     * Progress button; in style "10" it opens the course list dialog, otherwise it opens
     * CTProgress with the non-dolbal mission count.
     */
    private RelativeLayout ct_mission_map_progress;
    /**
     * Subtitle per mission, filled only in style "10"; the course builder reads it with a 1-based
     * mission number minus one.
     */
    private ArrayList<String> missionTitleSub = new ArrayList<String>();


    /**
     * Holds the most recent expiry or free-trial purchase dialog; showExpireAndPay and
     * showFreeAndPay both overwrite these two fields, so only the last dialog is referenced.
     */
    private AlertDialog alertDialogExpire;
    private AlertDialog.Builder builderExpire;

    /**
     * Parallel coupon lists parsed from g_coupon_list in server order. For the collection coupon
     * list, entry i belongs to mission i and a name of "no" means that mission has no coupon;
     * entries past the mission count are extra coupons.
     */
    private ArrayList<String> couponNameArray = new ArrayList<String>();
    private ArrayList<String> couponImgArray = new ArrayList<String>();
    private ArrayList<String> couponLatitudeArray = new ArrayList<String>();
    private ArrayList<String> couponLongitudeArray = new ArrayList<String>();
    private ArrayList<String> couponTicketCodeArray = new ArrayList<String>();
    /**
     * Maps a row position in the coupon or ticket dialog back to an index in the coupon lists,
     * because each dialog shows only a filtered subset; it is cleared and rebuilt before every
     * dialog.
     */
    private ArrayList<Integer> couponExistSorting = new ArrayList<Integer>();
    private RelativeLayout treasure_mission_map_coupon_list;

    private RelativeLayout treasure_mission_map_treasure_box;
    private ImageButton treasure_mission_map_my;

    /**
     * Per-group results for CTCollection, one list for each of the groups "1" to "6". Each list
     * holds the 1-based position, within its group, of every cleared non-dolbal mission, and all
     * six are rebuilt on every treasure box tap.
     */
    private ArrayList<Integer> collectionList1 = new ArrayList<Integer>();
    private ArrayList<Integer> collectionList2 = new ArrayList<Integer>();
    private ArrayList<Integer> collectionList3 = new ArrayList<Integer>();
    private ArrayList<Integer> collectionList4 = new ArrayList<Integer>();
    private ArrayList<Integer> collectionList5 = new ArrayList<Integer>();
    private ArrayList<Integer> collectionList6 = new ArrayList<Integer>();

    /**
     * Becomes true once showMyPosition has a location; until then the my-position button shows a
     * toast instead of moving the map.
     */
    private boolean treasure_mission_map_my_is_on = false;

    private ImageButton treasure_mission_map_ticket;
    private ImageButton treasure_mission_purchase;
    private RelativeLayout treasure_mission_map_title_layout;
    private RelativeLayout treasure_mission_map_bottom_layout;

    /**
     * True when the global ticket config says the user came from a free trial; a successful card
     * payment or group-code join sets it back to false while the screen is open.
     */
    private boolean isFreeTrial = false;
    /**
     * Parsed from g_free_mission_no in onCreate; Integer.parseInt throws NumberFormatException if
     * that text is not a number.
     */
    private int freeMissionNo;

    /**
     * Scratch file and bitmap fields reused by every image load in this class; each load replaces
     * the previous reference.
     */
    private File imgFile;
    private Bitmap imageBitmapTitle;
    private Bitmap imageBitmapBottom;
    private Bitmap imageBitmapMapIcon;

    /**
     * Geofence radius in meters, kept as text. The default "no" turns the nearest-mission check
     * off; any other value is parsed with Integer.parseInt on every location update.
     */
    private String gpsRadius = "no";
    /**
     * Zoom level for the initial map center, replaced by gps_zoom from g_other_info when that key
     * is present.
     */
    private int gpsZoom = 2;

    /**
     * Course data for style "10", parsed from the dummy4 column of mission row 1: dTitle holds
     * course titles, dCourse the 1-based mission numbers of each course, and dDummy each course's
     * dummy field.
     */
    private ArrayList<String> dTitle = new ArrayList<String>();
    private ArrayList<List<Integer>> dCourse = new ArrayList<List<Integer>>();
    private ArrayList<String> dDummy = new ArrayList<String>();
    /**
     * Column 8 of the last row read by queryMissionTable; null when no row was found.
     */
    private String mDBA_dummy4;

    /**
     * Content style from the launching intent. onCreate calls equals on it directly, so the intent
     * must carry contentsStyle or the activity throws.
     */
    private String g_contents_style;
    private String groupName;
    /**
     * Mission row count from queryMissionCount, or -1 after a database read failure. It bounds
     * every per-mission loop, so -1 leaves the lists empty and adds no markers.
     */
    private int war_mission_last_index = 0;

    /**
     * Columns of the last row read by queryMissionTable. Each call overwrites them, so callers
     * read them immediately after the query that filled them.
     */
    private int mDBAIndex;
    private int mDBA_mission_sequence;
    private String mDBA_mission_code;
    private String mDBA_mission_type;
    private double mDBA_mission_xpoint;
    private double mDBA_mission_ypoint;
    private String mDBA_map_type;
    private String mDBA_treasure_info;
    /**
     * Course list dialog, kept so that a row tap in AllContentsAdapterNfc can dismiss it.
     */
    private AlertDialog dialogCourse;
    private List<String> explainArrary;
    private int explainArrarySize;

    /**
     * Looked up only when showNFCCheckPopup() is true; getDefaultAdapter returns null on devices
     * without NFC, and the check below handles that.
     */
    private NfcAdapter nfcAdapter;

    /**
     * Set in setupGPS and cleared in onDestroy. The settings callback checks it for null, so a
     * result that lands after destruction does nothing.
     */
    private LocationManager lm;

    /**
     * Registered for both the GPS and network providers. Every fix only triggers showMyPosition,
     * which rereads the best last known location instead of using the Location passed in.
     */
    final LocationListener gpsLocationListener = new LocationListener() {
        public void onLocationChanged(Location location) {
            String provider = location.getProvider();
            double longitude = location.getLongitude();
            double latitude = location.getLatitude();
            double altitude = location.getAltitude();
            CLog.d("ijk_gps_treasure","위치정보 : " + provider + "\n위도 : " + latitude + "\n경도 : " + longitude + "\n고도  : " + altitude);

            // showMyPosition picks the most accurate last known fix across all enabled providers,
            // so a network fix can win over the GPS fix delivered here.
            showMyPosition();


        }
        public void onStatusChanged(String provider, int status, Bundle extras) {}
        public void onProviderEnabled(String provider) {}
        public void onProviderDisabled(String provider) {}
    };

    /**
     * Action string of the dolbal finish broadcast; the receiver below is registered in onCreate
     * and removed in onDestroy.
     */
    public static final String BROADCAST_DOLBAL_FINISH = "net.pelrolix.activity.dolbal.finish";
    /**
     * Only logs the dolbal_finish_index extra, with -1 when it is absent; nothing on the map is
     * refreshed from here.
     */
    private BroadcastReceiver broadcastReceiverForDolbalFinish = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            CLog.d("ijk_treasure","onReceive broadcastReceiverForDolbalFinish!!! index is " + intent.getIntExtra("dolbal_finish_index",-1));
        }
    };

    /**
     * Builds the screen in a fixed order: layout by style, configuration check, JSON parsing into
     * the per-mission lists, button wiring, markers, location setup, popups and the timer. Buttons
     * and markers read the lists, so the parsing must come first.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        mainViewIndex = intent.getIntExtra("mainViewIndex",0);

        g_contents_style = intent.getStringExtra("contentsStyle");

        // Style "10" uses the GPS layout and, unless the first mission is already at status "4",
        // posts a submission on a background thread through sendSubmitData.
        if(g_contents_style.equals("10")) {
            setContentView(R.layout.ct_mission_map_gps);
            if(!PelrolixConfig.instance().getGloablEMC().get(0).g_mission_status.equals("4")) {
                sendSubmitData();
            }
        }else {
            setContentView(R.layout.ct_mission_map_treasure);
        }

        //환경설정에 데이터 없을 때
        if(PelrolixConfig.instance().getGlobalEC() == null || PelrolixConfig.instance().getGlobalEC().size() == 0){
            // With no education config there is nothing for mainViewIndex to index, so the app
            // closes all activities, relaunches Intro and ends the process; the return keeps the
            // rest of onCreate from running.
            CLog.d("ijk_treasure","payment error 2");
            finishAffinity();

            Intent intro = new Intent(this, Intro.class);
            startActivity(intro);

            System.exit(0);
            return;
        }

        // g_other_info is optional JSON; the empty string and the text "null" are treated the same
        // as a missing value.
        String other_info = PelrolixConfig.instance().getGlobalEC().get(mainViewIndex).g_other_info;

        if(other_info != null && !other_info.equals("") && !other_info.equals("null")){
            if(other_info != null){
                JSONObject jsonObject = null;
                // gps_zoom and gps_radius are read in separate try blocks, so a missing or bad
                // gps_zoom still lets gps_radius load, and the reverse; a key that fails keeps its
                // default.
                try {
                    jsonObject = new JSONObject(other_info);
                    gpsZoom = Integer.parseInt(jsonObject.getString("gps_zoom"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            if(other_info != null){
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(other_info);
                    gpsRadius = jsonObject.getString("gps_radius");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }//end of if other_info

        // g_coupon_list is a JSON array of coupon objects. Each element is parsed inside its own
        // try, so a malformed element prints a stack trace and the loop moves on to the next.
        String mlist = ((PelrolixConfig.EduConf) PelrolixConfig.instance().getGlobalEC().get(mainViewIndex)).g_coupon_list;

        if(mlist != null && !mlist.equals("") && !mlist.equals("null")) {
            ParserJson parserJson = new ParserJson();
            ArrayList<String> jsonArray = parserJson.parsingArray(mlist);

            JSONObject jsonObjectTemp;

            if (jsonArray != null) {
                for (int i2 = 0; i2 < jsonArray.size(); i2++) {
                    try {
                        jsonObjectTemp = new JSONObject(jsonArray.get(i2));
                        couponNameArray.add(jsonObjectTemp.getString("coupon_name"));//장소 이름
                        couponImgArray.add(jsonObjectTemp.getString("coupon_img"));//장소 이미지 이름
                        couponLatitudeArray.add(jsonObjectTemp.getString("coupon_latitude"));//위도(마커1)
                        couponLongitudeArray.add(jsonObjectTemp.getString("coupon_longitude"));//경도
                        couponTicketCodeArray.add(jsonObjectTemp.getString("ticket_code"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        // Any value other than "Y" leaves isFreeTrial false; a null value would throw
        // NullPointerException on equals.
        String g_is_from_free_trial = ((PelrolixConfig)PelrolixConfig.instance()).getGlobalTC().g_is_from_free_trial;
        CLog.d("ijk_treasure","free trial - detail view CTMissionMap - g_is_from_free_trial is " + g_is_from_free_trial);
        if(g_is_from_free_trial.equals("Y")) {
            isFreeTrial = true;
        }

        String g_free_mission_no = ((PelrolixConfig.EduConf)PelrolixConfig.instance().getGlobalEC().get(mainViewIndex)).g_free_mission_no;
        CLog.d("ijk_treasure","free trial - detail view CTMissionMap - g_free_mission_no is " + g_free_mission_no);
        freeMissionNo = Integer.parseInt(g_free_mission_no);

        // The row count drives the parsing loop below; database row k + 1 becomes index k in every
        // per-mission list.
        war_mission_last_index = queryMissionCount();
        CLog.d("ijk_treasure","CTMissionMap - war_mission_last_index is " + war_mission_last_index + "/mainViewIndex is " + mainViewIndex + "/g_EduListIndex is " + PelrolixConfig.instance().getGlobalCP().g_EduListIndex);

        // Each row's treasure info column holds one JSON object. Its fields are appended to every
        // per-mission list in the same order, which keeps all of the lists aligned by index.
        for(int i=0; i<war_mission_last_index; i++){
            queryMissionTable(i+1);
            String other_info_data = mDBA_treasure_info;

            try {
                JSONObject jsonObject = new JSONObject(other_info_data);

                missionLatitude.add(jsonObject.getDouble("latitude"));
                missionLongitude.add(jsonObject.getDouble("longitude"));
                missionStyle.add(jsonObject.getString("type"));
                missionStartNfc.add(jsonObject.getString("nfc"));
                missionNfcSn.add(jsonObject.getString("sn"));
                missionTitle.add(jsonObject.getString("title"));
                missionGroup.add(jsonObject.getString("group"));

                // A non-empty icon names the normal and completed images; otherwise the group name
                // is used. The start image always uses the group, so group "3" with no icon gives
                // map/3.png, map/3_c.png and map/3_s.png under the content directory.
                if(jsonObject.getString("icon") != null && !jsonObject.getString("icon").equals("")){
                    missionIcon.add( getContentsPathForMissionMapIcon() + "/" + jsonObject.getString("icon") + ".png" );
                    missionIconComplete.add( getContentsPathForMissionMapIcon() + "/" + jsonObject.getString("icon") + "_c.png" );
                    missionIconStart.add( getContentsPathForMissionMapIcon() + "/" + jsonObject.getString("group") + "_s.png" );
                }else {
                    missionIcon.add(getContentsPathForMissionMapIcon() + "/" + jsonObject.getString("group") + ".png");
                    missionIconComplete.add(getContentsPathForMissionMapIcon() + "/" + jsonObject.getString("group") + "_c.png");
                    missionIconStart.add(getContentsPathForMissionMapIcon() + "/" + jsonObject.getString("group") + "_s.png");
                }

                // Points are kept as text; the value "0" later suppresses the points popup in
                // onActivityResult.
                if(jsonObject.getString("point") != null && !jsonObject.getString("point").equals("")){
                    missionPoint.add(jsonObject.getString("point"));
                }else{
                    missionPoint.add("0");//point가 없을 경우 0으로 처리
                }

                // Only style "10" reads title_sub; in other styles missionTitleSub stays empty.
                if(g_contents_style.equals("10")) {
                    missionTitleSub.add(jsonObject.getString("title_sub"));
                }

            } catch (JSONException e) {
                e.printStackTrace();

                // A row that fails to parse shows a toast and requests finish; finish does not
                // stop this loop or onCreate, which keep running until they return.
                Toast.makeText(getApplicationContext(),getString(R.string.war_84),Toast.LENGTH_LONG).show();
                finish();
            }
        }//end of for


        // Builds the style "10" course list from row 1's dummy4 JSON array. Each course adds a
        // title row (index -1), one row per mission number and a blank separator (-2); d_course
        // ["2","5"] adds names [title, sub of mission 2, sub of mission 5, ""] and indices [-1, 2,
        // 5, -2].
        if(g_contents_style.equals("10")) {
            queryMissionTable(1);

            String dummy = mDBA_dummy4;

            ParserJson parserJson = new ParserJson();
            ArrayList<String> jsonArray = parserJson.parsingArray(dummy);

            JSONObject jsonObject = null;
            if (jsonArray != null) {
                for (int i2 = 0; i2 < jsonArray.size(); i2++) {
                    try {
                        jsonObject = new JSONObject(jsonArray.get(i2));
                        String d_title = jsonObject.getString("d_title");
                        dTitle.add(d_title);
                        courseAllName.add(d_title);
                        courseAllIndex.add(-1);

                        dDummy.add(jsonObject.getString("dummy"));

                        JSONArray jsonArrayTemp = jsonObject.getJSONArray("d_course");

                        List<Integer> jsonArrayTempList = null;
                        jsonArrayTempList = new ArrayList<Integer>();
                        for (int j = 0; j < jsonArrayTemp.length(); j++) {
                            // Course entries are 1-based mission numbers, so minus one gives the
                            // missionTitleSub index; a number outside 1 to the mission count
                            // throws IndexOutOfBoundsException, which is not a JSONException.
                            int course_index_value = Integer.parseInt(jsonArrayTemp.getString(j));
                            jsonArrayTempList.add( course_index_value );
                            courseAllName.add(missionTitleSub.get(course_index_value-1));
                            courseAllIndex.add(course_index_value);
                        }
                        courseAllName.add("");
                        courseAllIndex.add(-2);

                        dCourse.add(jsonArrayTempList);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }


        treasure_mission_map_title_layout = findViewById(R.id.treasure_mission_map_title_layout);

        // Style "10" never looks up treasure_mission_map_bottom_layout, so that field stays null
        // in this style.
        if(g_contents_style.equals("10")) {
            //gps 모드는 하단 BI 불필요
        }else{
            treasure_mission_map_bottom_layout = findViewById(R.id.treasure_mission_map_bottom_layout);
            // Each image button keeps its layout background when the matching content file is
            // missing.
            imgFile = new File(getContentsPathForMissionMapIcon() + "/t_bottom.png");
            if(imgFile.exists()) {
                imageBitmapBottom = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
                BitmapDrawable bitmapDrawable = new BitmapDrawable(imageBitmapBottom);
                treasure_mission_map_bottom_layout.setBackground(bitmapDrawable);
            }
        }

        // Removes the map view from its container before finishing, the same step onKeyDown takes
        // for the back key.
        treasure_mission_map_back = findViewById(R.id.treasure_mission_map_back);
        treasure_mission_map_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mapViewContainer != null && mapView != null) {
                    mapViewContainer.removeView(mapView);
                }
                finish();
            }
        });

        treasure_mission_map_my = findViewById(R.id.treasure_mission_map_my);
        imgFile = new File(getContentsPathForMissionMapIcon() + "/b_my.png");
        if(imgFile.exists()) {
            imageBitmapBottom = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
            BitmapDrawable bitmapDrawable = new BitmapDrawable(imageBitmapBottom);
            treasure_mission_map_my.setBackground(bitmapDrawable);
        }
        treasure_mission_map_my.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Centers at zoom 1 only after a location has arrived; myLongitude is also checked
                // against 0, its starting value.
                if(treasure_mission_map_my_is_on) {
                    if(myLongitude != 0) {
                        mapView.setMapCenterPointAndZoomLevel(MapPoint.mapPointWithGeoCoord(myLatitude, myLongitude), 1, true);
                    }
                }else{
                    Toast.makeText(getApplicationContext(),R.string.ct_string_178,Toast.LENGTH_SHORT).show();
                }

            }
        });


        ct_mission_map_progress = findViewById(R.id.treasure_mission_map_progress);
        // Style "10" shows the course list dialog; other styles open CTProgress.
        ct_mission_map_progress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Shows the course list built in onCreate, or a toast when row 1 defined no
                // courses.
                if (g_contents_style.equals("10")) {
                    if (dTitle.size() > 0) {

                        View view_course = getLayoutInflater().inflate(R.layout.ct_nfc_course, null);
                        ListView ct_nfc_audio_course_title_list = view_course.findViewById(R.id.ct_nfc_audio_course_title_list);
                        allContentsAdapter = new AllContentsAdapterNfc();
                        ct_nfc_audio_course_title_list.setAdapter(allContentsAdapter);

                        AlertDialog.Builder alert_course_audio = new AlertDialog.Builder(CTMissionMapTreasure.this);
                        alert_course_audio.setTitle(getString(R.string.ct_string_195));
                        alert_course_audio.setView(view_course);
                        alert_course_audio.setPositiveButton(getString(R.string.com_01), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });

                        dialogCourse = alert_course_audio.create();
                        dialogCourse.setCanceledOnTouchOutside(false);
                        dialogCourse.show();
                    }else{
                        Toast.makeText(getApplicationContext(),R.string.ct_string_123,Toast.LENGTH_SHORT).show();
                    }
                }else {

                    // Other styles send CTProgress the mission count minus the dolbal missions; 10
                    // rows with 2 dolbal indexes send 10 - 2 = 8.
                    Intent intent = new Intent(CTMissionMapTreasure.this, CTProgress.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    int war_mission_last_check_index = 0;
                    for(int i=0; i<war_mission_last_index;i++){
                        if(!isDolbalMission(i)){
                            war_mission_last_check_index++;
                        }
                    }
                    intent.putExtra("war_mission_last_index", war_mission_last_check_index );
                    if(g_contents_style.equals("4")) {
                        intent.putExtra("isFromTreasure", true);
                    }
                    intent.putExtra("mainViewIndex", mainViewIndex);
                    startActivity(intent);
                }
            }
        });



        // The collection and coupon buttons exist only in the treasure layout, so they are wired
        // only outside style "10".
        if(!g_contents_style.equals("10")) {
            treasure_mission_map_treasure_box = findViewById(R.id.treasure_mission_map_treasure_box);
            treasure_mission_map_treasure_box.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // g_isExpiration "2" leads to the expiry dialog instead of the collection
                    // screen; the same check guards coupons, tickets and paid missions.
                    if (((PelrolixConfig) PelrolixConfig.instance()).getGlobalTC().g_isExpiration.equals("2")) {
                        showExpireAndPay(false);
                    } else {
                        Intent intent = new Intent(CTMissionMapTreasure.this, CTCollection.class);

                        // Counts the non-dolbal missions and, among them, those at status "4"; 6
                        // non-dolbal missions with 4 cleared send 6 and 4.
                        int war_mission_last_check_index = 0;
                        for (int i = 0; i < war_mission_last_index; i++) {
                            if (!isDolbalMission(i)) {
                                war_mission_last_check_index++;
                            }
                        }
                        int war_mission_finish_index = 0;
                        for (int i = 0; i < war_mission_last_index; i++) {
                            if (!isDolbalMission(i)) {
                                if (PelrolixConfig.instance().getGloablEMC().get(i).g_mission_status.equals("4")) {
                                    war_mission_finish_index++;
                                }
                            }
                        }

                        intent.putExtra("war_mission_last_index", war_mission_last_check_index);
                        intent.putExtra("war_mission_finish_count", war_mission_finish_index);

                        collectionList1.clear();
                        collectionList2.clear();
                        collectionList3.clear();
                        collectionList4.clear();
                        collectionList5.clear();
                        collectionList6.clear();

                        // cTempN numbers the missions of group N in list order, dolbal ones
                        // included, and stores only the positions of cleared non-dolbal missions.
                        // For groups ["1","2","1"] with missions 0 and 2 cleared, collectionList1
                        // becomes [1, 2] and collectionList2 stays empty.
                        int cTemp1 = 0;
                        int cTemp2 = 0;
                        int cTemp3 = 0;
                        int cTemp4 = 0;
                        int cTemp5 = 0;
                        int cTemp6 = 0;
                        // Loops over the mission config size and reads missionGroup at the same
                        // index, so both lists must have the same length; groups other than "1" to
                        // "6" are not counted.
                        for (int i = 0; i < PelrolixConfig.instance().getGloablEMC().size(); i++) {
                            if (missionGroup.get(i).equals("1")) {
                                cTemp1++;
                                if (PelrolixConfig.instance().getGloablEMC().get(i).g_mission_status.equals("4") && !isDolbalMission(i)) {
                                    collectionList1.add(cTemp1);
                                }
                            } else if (missionGroup.get(i).equals("2")) {
                                cTemp2++;
                                if (PelrolixConfig.instance().getGloablEMC().get(i).g_mission_status.equals("4") && !isDolbalMission(i)) {
                                    collectionList2.add(cTemp2);
                                }
                            } else if (missionGroup.get(i).equals("3")) {
                                cTemp3++;
                                if (PelrolixConfig.instance().getGloablEMC().get(i).g_mission_status.equals("4") && !isDolbalMission(i)) {
                                    collectionList3.add(cTemp3);
                                }
                            } else if (missionGroup.get(i).equals("4")) {
                                cTemp4++;
                                if (PelrolixConfig.instance().getGloablEMC().get(i).g_mission_status.equals("4") && !isDolbalMission(i)) {
                                    collectionList4.add(cTemp4);
                                }
                            } else if (missionGroup.get(i).equals("5")) {
                                cTemp5++;
                                if (PelrolixConfig.instance().getGloablEMC().get(i).g_mission_status.equals("4") && !isDolbalMission(i)) {
                                    collectionList5.add(cTemp5);
                                }
                            } else if (missionGroup.get(i).equals("6")) {
                                cTemp6++;
                                if (PelrolixConfig.instance().getGloablEMC().get(i).g_mission_status.equals("4") && !isDolbalMission(i)) {
                                    collectionList6.add(cTemp6);
                                }
                            }
                        }

                        intent.putExtra("war_mission_collectionList1", collectionList1);
                        intent.putExtra("war_mission_collectionList2", collectionList2);
                        intent.putExtra("war_mission_collectionList3", collectionList3);
                        intent.putExtra("war_mission_collectionList4", collectionList4);
                        intent.putExtra("war_mission_collectionList5", collectionList5);
                        intent.putExtra("war_mission_collectionList6", collectionList6);
                        intent.putExtra("contentsStyle", g_contents_style);


                        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        startActivity(intent);
                    }

                }
            });

            treasure_mission_map_coupon_list = findViewById(R.id.treasure_mission_map_coupon_list);
            treasure_mission_map_coupon_list.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Style "11" turns this button into a shortcut to the ranking screen; other
                    // styles list the coupons earned from cleared missions.
                    if (g_contents_style.equals("11")) {
                        Intent intent = new Intent(CTMissionMapTreasure.this, CTRanking.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        startActivity(intent);
                    } else {
                        if (couponNameArray.size() == 0) {
                            Toast.makeText(getApplicationContext(), R.string.ct_string_171, Toast.LENGTH_SHORT).show();
                        } else {
                            // At least one mission must be at status "4" before any coupon is
                            // listed; otherwise successCheck stays 0 and the notice dialog at the
                            // end is shown.
                            int successCheck = 0;
                            for (int i = 0; i < PelrolixConfig.instance().getGloablEMC().size(); i++) {
                                if (PelrolixConfig.instance().getGloablEMC().get(i).g_mission_status.equals("4")) {
                                    successCheck = 1;
                                    break;
                                }
                            }

                            if (successCheck == 1) {
                                if (((PelrolixConfig) PelrolixConfig.instance()).getGlobalTC().g_isExpiration.equals("2")) {
                                    showExpireAndPay(false);
                                } else {

                                    // Counts cleared missions whose coupon slot is not "no"; the i
                                    // < size test lets the coupon list be shorter than the mission
                                    // list.
                                    int couponExistCount = 0;
                                    int couponExistCount2 = couponNameArray.size();
                                    for (int i = 0; i < PelrolixConfig.instance().getGloablEMC().size(); i++) {
                                        if (PelrolixConfig.instance().getGloablEMC().get(i).g_mission_status.equals("4")) {
                                            if (i < couponNameArray.size()) {
                                                if (!couponNameArray.get(i).equals("no")) {
                                                    couponExistCount++;
                                                }
                                            }
                                        }
                                    }

                                    // Coupons beyond the mission count have no mission of their
                                    // own and are added only when every non-dolbal mission is
                                    // cleared. With 5 coupons and 3 missions all cleared,
                                    // sameMissionCheck is 2 and coupons 3 and 4 join the list.
                                    int sameMissionCheck = couponNameArray.size() - PelrolixConfig.instance().getGloablEMC().size();

                                    if (isCompleteAllExceptDolbal() && sameMissionCheck > 0) {
                                        couponExistCount += sameMissionCheck;
                                    }

                                    // No eligible coupon falls through to the same notice dialog
                                    // as having no cleared mission.
                                    if (couponExistCount == 0) {
                                        successCheck = 0;
                                    } else {
                                        String couponName[] = new String[couponExistCount];
                                        couponExistSorting.clear();
                                        int couponExistIndex = 0;
                                        // Caps the scan at the mission count so the coupon index
                                        // never runs past getGloablEMC(); coupons past the cap are
                                        // the extras handled just below.
                                        if (couponExistCount2 > PelrolixConfig.instance().getGloablEMC().size()) {
                                            couponExistCount2 = PelrolixConfig.instance().getGloablEMC().size();
                                        }
                                        for (int i = 0; i < couponExistCount2; i++) {
                                            if (PelrolixConfig.instance().getGloablEMC().get(i).g_mission_status.equals("4")) {
                                                if (!couponNameArray.get(i).equals("no")) {
                                                    couponName[couponExistIndex] = couponNameArray.get(i);
                                                    couponExistIndex++;
                                                    couponExistSorting.add(i);
                                                }
                                            }
                                        }

                                        if (isCompleteAllExceptDolbal() && sameMissionCheck > 0) {
                                            // Extra coupons are appended after the cap, so their
                                            // entries in couponExistSorting are couponExistCount2
                                            // + i; with a cap of 3 these are 3 and 4.
                                            for (int i = 0; i < sameMissionCheck; i++) {
                                                couponName[couponExistIndex] = couponNameArray.get(i + couponExistCount2);
                                                couponExistIndex++;
                                                couponExistSorting.add((i + couponExistCount2));
                                            }
                                        }

                                        AlertDialog.Builder dlg = new AlertDialog.Builder(CTMissionMapTreasure.this);
                                        dlg.setIcon(R.drawable.z_ct_mission_map_coupon);
                                        dlg.setTitle(R.string.ct_string_172);
                                        // The tapped row position is mapped through
                                        // couponExistSorting to the real coupon index, so the
                                        // dialog can show a filtered list while each extra still
                                        // reads the right entry of all five coupon lists.
                                        dlg.setItems(couponName, new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int pos) {
                                                Intent intent = new Intent(CTMissionMapTreasure.this, CTCouponInfo.class);
                                                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

                                                intent.putExtra("coupon_info_show_map_icon", true);
                                                if (g_contents_style.equals("4")) {
                                                    intent.putExtra("isFromTreasure", true);
                                                }

                                                intent.putExtra("coupon_info_img", couponImgArray.get(couponExistSorting.get(pos)));
                                                intent.putExtra("coupon_info_name", couponNameArray.get(couponExistSorting.get(pos)));
                                                intent.putExtra("coupon_info_latitude", couponLatitudeArray.get(couponExistSorting.get(pos)));
                                                intent.putExtra("coupon_info_longitude", couponLongitudeArray.get(couponExistSorting.get(pos)));
                                                intent.putExtra("coupon_info_ticket_code", couponTicketCodeArray.get(couponExistSorting.get(pos)));

                                                // Started for a result so that CTCouponInfo can
                                                // return CT_TREASURE_COUPON_MOVE_POSITION with
                                                // coordinates for this map to center on.
                                                startActivityForResult(intent, CT_TREASURE_COUPON);
                                            }
                                        });
                                        dlg.setNegativeButton(getString(R.string.ct_string_165), new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                            }
                                        });
                                        dlg.show();
                                    }
                                }//end of if
                            }

                            // Shown when no mission is cleared or no cleared mission carries a
                            // coupon; the button only closes it.
                            if (successCheck == 0) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(CTMissionMapTreasure.this);
                                builder.setMessage(R.string.ct_string_170)
                                        .setCancelable(false)
                                        .setPositiveButton(R.string.com_02, new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                            }
                                        });
                                AlertDialog alert = builder.create();
                                alert.show();
                            }
                        }
                    }
                }
            });
        }

        treasure_mission_purchase = findViewById(R.id.treasure_mission_purchase);
        // Hidden by default; only free-trial users see the purchase button, which opens the
        // purchase dialog with its alternate title and message.
        treasure_mission_purchase.setVisibility(View.INVISIBLE);
        if(isFreeTrial) {
            treasure_mission_purchase.setVisibility(View.VISIBLE);
            imgFile = new File(getContentsPathForMissionMapIcon() + "/b_purchase.png");
            if (imgFile.exists()) {
                imageBitmapBottom = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
                BitmapDrawable bitmapDrawable = new BitmapDrawable(imageBitmapBottom);
                treasure_mission_purchase.setBackground(bitmapDrawable);
            }
            treasure_mission_purchase.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showFreeAndPay(true);
                }
            });
        }

        treasure_mission_map_ticket = findViewById(R.id.treasure_mission_map_ticket);
        // Style "11" shows the ticket button. It lists coupons whose ticket code is "0" or equals
        // the user's g_is_union_pay, with no mission-clear requirement.
        if(g_contents_style.equals("11")) {
            treasure_mission_map_ticket.setVisibility(View.VISIBLE);
            imgFile = new File(getContentsPathForMissionMapIcon() + "/b_ticket.png");
            if(imgFile.exists()) {
                imageBitmapBottom = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
                BitmapDrawable bitmapDrawable = new BitmapDrawable(imageBitmapBottom);
                treasure_mission_map_ticket.setBackground(bitmapDrawable);
            }
            treasure_mission_map_ticket.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if(couponNameArray.size() == 0){
                        Toast.makeText(getApplicationContext(),R.string.ct_string_171,Toast.LENGTH_SHORT).show();
                    }else{
                        // Free-trial users get a notice dialog here instead of the ticket list.
                        if(isFreeTrial) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(CTMissionMapTreasure.this);
                            builder.setMessage(R.string.ct_string_205)
                                    .setCancelable(false)
                                    .setPositiveButton(R.string.com_02, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {

                                        }
                                    });

                            AlertDialog alert = builder.create();
                            alert.show();

                        }else{
                            if (((PelrolixConfig) PelrolixConfig.instance()).getGlobalTC().g_isExpiration.equals("2")) {
                                showExpireAndPay(false);
                            } else {

                                // The first loop sizes the name array exactly; the second applies
                                // the same test to fill it and records each coupon index in
                                // couponExistSorting.
                                int couponExistCount = 0;
                                int couponExistCount2 = couponNameArray.size();
                                for(int i=0; i<couponExistCount2; i++){
                                    if (couponTicketCodeArray.get(i).equals("0") || couponTicketCodeArray.get(i).equals(((PelrolixConfig) PelrolixConfig.instance()).getGlobalTC().g_is_union_pay)) {
                                        couponExistCount++;
                                    }
                                }

                                String couponName[] = new String[couponExistCount];
                                couponExistSorting.clear();
                                int couponExistIndex = 0;

                                for (int i = 0; i < couponExistCount2; i++) {
                                    if (couponTicketCodeArray.get(i).equals("0") || couponTicketCodeArray.get(i).equals(((PelrolixConfig) PelrolixConfig.instance()).getGlobalTC().g_is_union_pay)) {
                                        couponName[couponExistIndex] = couponNameArray.get(i);
                                        couponExistIndex++;
                                        couponExistSorting.add(i);
                                    }
                                }

                                AlertDialog.Builder dlg = new AlertDialog.Builder(CTMissionMapTreasure.this);
                                dlg.setIcon(R.drawable.z_ct_ticket_ul);
                                dlg.setTitle(R.string.ct_string_203);
                                dlg.setItems(couponName, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int pos) {
                                        Intent intent = new Intent(CTMissionMapTreasure.this, CTCouponInfo.class);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

                                        intent.putExtra("coupon_info_show_map_icon", true);
                                        // Ticket taps pass goToPosition true, while a coupon
                                        // marker's balloon passes false.
                                        intent.putExtra("goToPosition", true);

                                        intent.putExtra("coupon_info_img", couponImgArray.get(couponExistSorting.get(pos)));
                                        intent.putExtra("coupon_info_name", couponNameArray.get(couponExistSorting.get(pos)));
                                        intent.putExtra("coupon_info_latitude", couponLatitudeArray.get(couponExistSorting.get(pos)));
                                        intent.putExtra("coupon_info_longitude", couponLongitudeArray.get(couponExistSorting.get(pos)));
                                        intent.putExtra("coupon_info_ticket_code", couponTicketCodeArray.get(couponExistSorting.get(pos)));

                                        startActivityForResult(intent, CT_TREASURE_COUPON);
                                    }
                                });
                                dlg.setNegativeButton(getString(R.string.ct_string_165), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                                dlg.show();
                            }
                        }

                    }


                }
            });

        }else{
            treasure_mission_map_ticket.setVisibility(View.INVISIBLE);
        }

        // Paired with unregisterDolbalFinishReceiver in onDestroy.
        registerDolbalFinishReceiver();

        treasure_mission_map_title = findViewById(R.id.treasure_mission_map_title);
        treasure_mission_map_title.setText( PelrolixConfig.instance().getGlobalEC().get(mainViewIndex).g_edu_name);

        try
        {
            // Any exception while building the map or its markers is only logged; the activity
            // stays open with whatever markers were already added.
            mapView = new MapView(this);
            mapView.removeAllPOIItems();

            CLog.d("ijk_treasure", "g_gps_latitude is " + PelrolixConfig.instance().getGlobalEC().get(mainViewIndex).g_gps_latitude);
            CLog.d("ijk_treasure", "g_gps_longitude is " + PelrolixConfig.instance().getGlobalEC().get(mainViewIndex).g_gps_longitude);

            mapViewContainer = (ViewGroup) findViewById(R.id.treasure_mission_daum_map_view);
            mapViewContainer.addView(mapView);
            // Centers on the education's configured coordinates; Double.parseDouble throws on
            // non-numeric text, which the surrounding catch logs.
            mapView.setMapCenterPointAndZoomLevel(MapPoint.mapPointWithGeoCoord(Double.parseDouble(PelrolixConfig.instance().getGlobalEC().get(mainViewIndex).g_gps_latitude), Double.parseDouble(PelrolixConfig.instance().getGlobalEC().get(mainViewIndex).g_gps_longitude)), gpsZoom, true);

            for (int i = 0; i < war_mission_last_index; i++) {

                MapPOIItem marker = new MapPOIItem();
                // Tag 2000 is reserved for the my-position marker (CURRENT_POSITION_VALUE), so
                // indexes from 2000 up shift by one: index 1999 keeps tag 1999 and index 2000 gets
                // tag 2001. The balloon handler and goToPositionAndShowBalloon undo or repeat this
                // shift.
                if(i >= 2000){
                    marker.setTag(i+1);
                }else {
                    marker.setTag(i);
                }
                marker.setItemName(missionTitle.get(i));
                MapPoint mapPointMarker = MapPoint.mapPointWithGeoCoord(missionLatitude.get(i), missionLongitude.get(i));

                marker.setMapPoint(mapPointMarker);
                marker.setMarkerType(MapPOIItem.MarkerType.CustomImage);

                // Style "10" always shows the normal icon; other styles choose the completed,
                // start or normal icon from status and mission type.
                if (g_contents_style.equals("10")) {
                    imgFile = new File(missionIcon.get(i));
                } else {
                    //미션 완료시 완료아이콘 노출
                    if (PelrolixConfig.instance().getGloablEMC().get(i).g_mission_status.equals("4")) {
                        imgFile = new File(missionIconComplete.get(i));
                    } else if (missionStyle.get(i).equals("start")) {
                        imgFile = new File(missionIconStart.get(i));
                    } else if (missionStyle.get(i).equals("normal")) {
                        imgFile = new File(missionIcon.get(i));
                    } else {
                        imgFile = new File(missionIcon.get(i));
                    }
                }

                // When the icon file is missing, the marker is still added but has no custom
                // bitmap.
                if (imgFile.exists()) {
                    imageBitmapMapIcon = BitmapFactory.decodeFile(imgFile.getAbsolutePath());

                    //돌발미션이 미완료 상태일 때는 마커 안보이도록
                    if(isDolbalMission(i) && !isCompleteAllForSameGroupExceptDolbal(i) && PelrolixConfig.instance().getGloablEMC().get(i).g_mission_desc.equals("ins_report")) {
                        // A dolbal mission whose g_mission_desc is ins_report gets no image until
                        // every non-dolbal mission in its group is at status "4"; setIconComplete
                        // redraws it after a mission result.
                        marker.setCustomImageBitmap(null);//clear
                    }else {
                        marker.setCustomImageBitmap(imageBitmapMapIcon);
                    }
                }
                // Every mission gets a marker, hidden or not, so each index has a tag for later
                // lookups.
                mapView.addPOIItem(marker);
            }

            // Set after the markers exist, so balloon taps reach onCalloutBalloonOfPOIItemTouched.
            mapView.setPOIItemEventListener(this);
        } catch (Exception e) {
            CLog.d("ijk_treasure", "Daum mapView coupon map error!!! e is " + e);
        }

        // Runs after the map is built, because location fixes add or move a marker on mapView.
        setupGPS();

        // The NFC reminder appears only when the config asks for it, the device has an NFC adapter
        // that is off, and at least one mission is not yet at status "4".
        if (PelrolixConfig.instance().showNFCCheckPopup()) {
            //1: 모든 미션 완료, 0: 미완료 미션 있음
            int completeCount = 1;
            for(int i=0; i<PelrolixConfig.instance().getGloablEMC().size(); i++){
                if( ! PelrolixConfig.instance().getGloablEMC().get(i).g_mission_status.equals("4")){
                    completeCount = 0;
                    break;
                }
            }
            nfcAdapter = NfcAdapter.getDefaultAdapter(this);
            if(nfcAdapter != null && !nfcAdapter.isEnabled() && completeCount == 0) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(R.string.ct_string_166)
                        .setCancelable(false)
                        .setPositiveButton(R.string.com_02, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {

                            }
                        })
                ;
                AlertDialog alert = builder.create();
                alert.show();
            }
        }

        // This notice is shown every time the activity is created, and its button only closes it.
        AlertDialog.Builder dlg = new AlertDialog.Builder(CTMissionMapTreasure.this);
        dlg.setMessage(R.string.ct_string_175).setCancelable(false)
                .setPositiveButton(R.string.com_02, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });
        dlg.create().show();

        treasure_mission_map_timer = findViewById(R.id.treasure_mission_map_timer);
        // Style "11" restores elapsed time from preferences and, if it is below MAX_TIME, adds one
        // second per tick. The TimerTask runs on the timer thread and passes the value to
        // handlerTimer, which displays and saves it on the main thread.
        if(g_contents_style.equals("11")) {
            elapsed_time = getTimer();
            treasure_mission_map_timer.setVisibility(View.VISIBLE);
            showCurrentTimer(elapsed_time);
            if (elapsed_time < MAX_TIME) {
                CLog.d("ijk_timer", "map - start elapsed_time : " + elapsed_time);
                mTimerTask = new TimerTask() {
                    @Override
                    public void run() {
                        // Clamped so the display stops at 99:59:59; handlerTimer cancels the timer
                        // once this value arrives.
                        elapsed_time += 1000L;
                        if (elapsed_time >= MAX_TIME) {
                            elapsed_time = MAX_TIME;
                        }
                        Message message = handlerTimer.obtainMessage();
                        message.what = 1;
                        message.obj = elapsed_time;
                        handlerTimer.sendMessage(message);
                    }
                }; // TimerTask end

                mTimer = new Timer();
                // With a delay of 0 the first tick runs at once, so the saved time advances by one
                // second as soon as the screen opens.
                mTimer.schedule(mTimerTask, 0L, 1000L); // Timer Start

            }
        }

    }

    /**
     * Centers at zoom 1 on a mission by array index and selects its marker so its balloon opens.
     * The index is shifted past 2000 the same way as when the markers were created, so index 2005
     * selects tag 2006.
     */
    private void goToPositionAndShowBalloon(int positionIndex){
        mapView.setMapCenterPointAndZoomLevel(MapPoint.mapPointWithGeoCoord(missionLatitude.get(positionIndex), missionLongitude.get(positionIndex)), 1, true);

        int positionIndexTemp = -1;

        if(positionIndex >= 2000) {
            positionIndex = positionIndex+1;
        }

        positionIndexTemp = positionIndex;

        MapPOIItem poi = mapView.findPOIItemByTag(positionIndexTemp);
        mapView.selectPOIItem(poi, true);
    }

    /**
     * Linear search of the dolbal index list from the config; that list holds mission array
     * indexes, the same numbering as the per-mission lists.
     */
    private boolean isDolbalMission(int index){
        boolean isDolbalMissionYesNo = false;
        for(int i=0; i<PelrolixConfig.instance().getDolbalMissionIndex().size(); i++){
            if( PelrolixConfig.instance().getDolbalMissionIndex().get(i) == index){
                isDolbalMissionYesNo = true;
                break;
            }
        }

        return isDolbalMissionYesNo;
    }

    /**
     * True when every non-dolbal mission in the group of index is at status "4"; dolbal missions
     * are skipped, so a group that holds only dolbal missions counts as complete.
     */
    private boolean isCompleteAllForSameGroupExceptDolbal(int index){
        boolean isCompleteYesNo = true;
        String myGroup = missionGroup.get(index);

        for(int i=0; i<missionGroup.size(); i++){
            if(missionGroup.get(i).equals(myGroup)){
                if(!isDolbalMission(i)) {
                    if(PelrolixConfig.instance().getGloablEMC().get(i).g_mission_status.equals("4")){

                    }else{
                        isCompleteYesNo = false;
                        break;
                    }
                }
            }
        }

        return isCompleteYesNo;
    }

    /**
     * The same test over all missions regardless of group; with no missions it returns true.
     */
    private boolean isCompleteAllExceptDolbal(){
        boolean isCompleteYesNo = true;

        for(int i=0; i<missionGroup.size(); i++){
            if(!isDolbalMission(i)) {
                if(PelrolixConfig.instance().getGloablEMC().get(i).g_mission_status.equals("4")){

                }else{
                    isCompleteYesNo = false;
                    break;
                }
            }
        }

        return isCompleteYesNo;
    }

    /**
     * Counts missions not in the dolbal list; with the next method it fills the add-mission
     * warning, for example 10 missions and 7 cleared.
     */
    private int getAllMissionCountExceptDolbal(){
        int allMissionCount = 0;

        for(int i=0; i<missionGroup.size(); i++){
            if(!isDolbalMission(i)) {
                allMissionCount++;
            }
        }

        return allMissionCount;
    }

    /**
     * Counts non-dolbal missions at status "4".
     */
    private int getAllCompletedMissionCountExceptDolbal(){
        int allCompletedMissionCount = 0;

        for(int i=0; i<missionGroup.size(); i++){
            if(!isDolbalMission(i)) {
                if(PelrolixConfig.instance().getGloablEMC().get(i).g_mission_status.equals("4")){
                    allCompletedMissionCount++;
                }
            }
        }

        return allCompletedMissionCount;
    }

    /**
     * Index of the first dolbal mission in the same group as index, or -1 when the group has none;
     * if a group had several, only the first is returned.
     */
    private int getDolbalIndexForSameGroup(int index){
        int dolbalIndex = -1;
        String myGroup = missionGroup.get(index);

        for(int i=0; i<missionGroup.size(); i++){
            if(missionGroup.get(i).equals(myGroup)){
                if( isDolbalMission(i) ) {
                    dolbalIndex = i;
                    break;
                }
            }
        }

        return dolbalIndex;
    }

    /**
     * Works once per activity life, while lm is null. On API 23 and up without fine-location
     * permission it only logs and does not ask for permission. With permission, it asks the
     * location settings client whether high-accuracy settings are met, then either registers
     * updates or shows the resolution dialog, whose result comes back in onActivityResult under
     * REQUEST_CHECK_SETTINGS.
     */
    private void setupGPS(){
        //Android 6.0(Marsh Mallows) 부터 Permision을 설정해야 이용할 수 있도록 변경되었습니다.
        if( Build.VERSION.SDK_INT >= 23 && checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED )
        {
            CLog.d("ijk_treasure","doGpsCheck permission is not granted or build is over 23");
        }
        else
        {
            CLog.d("ijk_treasure","doGpsCheck gps check here!!!");

            if(lm == null) {
                // lm is set before the asynchronous settings check starts, so a second setupGPS
                // call while the check is running does nothing.
                lm = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
                LocationRequest locationRequest = new LocationRequest().setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
                LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(locationRequest);
                SettingsClient client = LocationServices.getSettingsClient(this);
                Task<LocationSettingsResponse> task = client.checkLocationSettings(builder.build());

                task.addOnCompleteListener(new OnCompleteListener<LocationSettingsResponse>() {
                    @Override
                    public void onComplete(Task<LocationSettingsResponse> task) {
                        // onDestroy sets lm to null, so a completion that arrives after the
                        // activity is gone returns here.
                        if (lm == null) {
                            return;
                        }
                        try {
                            LocationSettingsResponse response = task.getResult(ApiException.class);
                            // All location settings are satisfied. The client can initialize location
                            // requests here.
                            LocationSettingsStates states = response.getLocationSettingsStates();

                            // Updates are registered only when the response reports a GPS provider
                            // present, and only if the permission still holds at this point.
                            if (states.isGpsPresent()) {
                                // GPS provider is available.
                                CLog.d("ijk_treasure", "gps on!!!");

                                //permission check
                                if (ActivityCompat.checkSelfPermission(CTMissionMapTreasure.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                                    CLog.d("ijk_treasure", "gps on!!! - permission is not ok");
                                }else {
                                    // A minimum time and distance of 0 deliver every fix from both
                                    // providers to gpsLocationListener.
                                    lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, gpsLocationListener);
                                    lm.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, gpsLocationListener);
                                    CLog.d("ijk_treasure", "treasure gpsLocationListener add");
                                }
                            }
                        }catch(ApiException exception)
                        {
                            // RESOLUTION_REQUIRED opens the system dialog to turn location on;
                            // SETTINGS_CHANGE_UNAVAILABLE is only logged, and the map then gets no
                            // location updates.
                            switch(exception.getStatusCode())
                            {
                                case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                                    // Location settings are not satisfied. But could be
                                    // fixed by showing the user a dialog.
                                    CLog.d("ijk_treasure","gps off!!!");

                                    // Cast to a resolvable exception.
                                    ResolvableApiException resolvable = (ResolvableApiException)exception;
                                    // Show the dialog by calling startResolutionForResult().
                                    try {
                                        resolvable.startResolutionForResult(CTMissionMapTreasure.this, REQUEST_CHECK_SETTINGS);
                                    } catch (IntentSender.SendIntentException e) {
                                        e.printStackTrace();
                                    }
                                    break;
                                case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                                    CLog.d("ijk_treasure","gps unavailable!!!");
                                    // Location settings are not satisfied. However, we have no way
                                    // to fix the settings so we won't show the dialog.
                            }
                        }
                    }
                });

            }
        }

    }

    /**
     * Debug flag from the default preferences, false unless set. For non-free users it lets any
     * mission start without the start-point, add-mission and payment checks.
     */
    private boolean getUserDebugMode() {
        SharedPreferences dataSet = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        return dataSet.getBoolean("user_debug_mode",false);
    }


    /**
     * Runs setupGPS once for each granted entry under request code 1; calls after the first do
     * nothing because lm is already set.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode){
            case REQUEST_CHECK_SETTINGS:
                if(grantResults.length>0){
                    for(int i=0; i<grantResults.length; i++){
                        CLog.d("ijk_treasure","grantResults[" + i + "] is " + grantResults[i]);
                        if(grantResults[i] == PackageManager.PERMISSION_GRANTED){
                            setupGPS();
                        }
                    }
                }
                break;
        }
    }

    /**
     * Turns a balloon tap into an action. Coupon missions open CTCouponInfo. Other missions must
     * pass the start-point rule, then the add-mission rule, then the payment rule before
     * startMissionActivityType launches them.
     */
    @Override
    public void onCalloutBalloonOfPOIItemTouched(MapView mapView, MapPOIItem poiItem){
        int startMissionActivityType = poiItem.getTag();
        CLog.d("ijk_treasure","startMissionActivityType index is " + startMissionActivityType);
        // Tag 2000 belongs to the my-position marker, so its balloon does nothing.
        if(startMissionActivityType == 2000){

        }else{

        // Undoes the tag shift made when markers were created; tag 2001 maps back to index 2000.
        if(startMissionActivityType >= 2000){
            startMissionActivityType -= 1;
        }

        // Kept in a field because the button of the showGoToStartPoint dialog reads it later to
        // find the group's start marker.
        groupName = missionGroup.get(startMissionActivityType);

        // Coupon missions open the coupon found by matching the mission's coordinates, and skip
        // all mission unlock checks.
        if(missionStyle.get(startMissionActivityType).equals("coupon")){

            if(isFreeTrial) {
                AlertDialog.Builder builder = new AlertDialog.Builder(CTMissionMapTreasure.this);
                builder.setMessage(R.string.ct_string_205)
                        .setCancelable(false)
                        .setPositiveButton(R.string.com_02, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {

                            }
                        });

                AlertDialog alert = builder.create();
                alert.show();

            }else{
                // String.valueOf gives Java's text form of the double, so 37.5 becomes "37.5"; a
                // match needs g_coupon_list to hold the coordinates in exactly that form.
                int couponIndex = findCouponIndex( ""+String.valueOf(missionLatitude.get(startMissionActivityType)) , ""+String.valueOf(missionLongitude.get(startMissionActivityType)) );

                // When no coupon has these coordinates, the tap does nothing.
                if(couponIndex != -1) {
                    Intent intent = new Intent(CTMissionMapTreasure.this, CTCouponInfo.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

                    intent.putExtra("coupon_info_show_map_icon", false);
                    intent.putExtra("goToPosition", false);
                    intent.putExtra("coupon_info_img", couponImgArray.get(couponIndex));
                    intent.putExtra("coupon_info_name", couponNameArray.get(couponIndex));
                    intent.putExtra("coupon_info_latitude", couponLatitudeArray.get(couponIndex));
                    intent.putExtra("coupon_info_longitude", couponLongitudeArray.get(couponIndex));
                    intent.putExtra("coupon_info_ticket_code", couponTicketCodeArray.get(couponIndex));

                    startActivity(intent);
                }
            }
        }else{

        // isFirstCall decides whether the mission may start. Style "10" and add, intro and info
        // missions always may; other missions may when they are their group's start mission or
        // when that start mission is at status "4".
        boolean isFirstCall = false;

        if(g_contents_style.equals("10") || missionStyle.get(startMissionActivityType).equals("add") || missionStyle.get(startMissionActivityType).equals("intro") || missionStyle.get(startMissionActivityType).equals("info")){
            //현장교육은 전체 미션 진행 가능
            //돌발도 전체 미션 가능
            isFirstCall = true;
        }else{
            // Scans every start mission in the group, so if a group had several, tapping or
            // clearing any one of them unlocks the rest.
            for(int i=0; i<missionGroup.size(); i++){
                if(missionGroup.get(i).equals(groupName)){
                    if(missionStyle.get(i).equals("start") ) {
                        if(startMissionActivityType == i) {
                            isFirstCall = true;
                        }else{
                            if(PelrolixConfig.instance().getGloablEMC().get(i).g_mission_status.equals("4")) {
                                isFirstCall = true;
                            }
                        }
                    }
                }
            }
        }

        // Debug mode counts only outside a free trial, and it overrides the unlock check.
        boolean userIsDebugMode = false;
        if(!isFreeTrial) {
            if (getUserDebugMode()) {
                userIsDebugMode = true;
                isFirstCall = true;
            }
        }

        // A locked mission shows a dialog whose button jumps to the group's start marker.
        if(isFirstCall == false){
            showGoToStartPoint();
        }else{

            //add미션 시작 시 인트로미션 끝났나 체크(전체 (권역별 아님))
            if(missionStyle.get(startMissionActivityType).equals("add") && !isCompleteAllExceptDolbal() && !userIsDebugMode){
                // Add missions also require every non-dolbal mission to be cleared; the message is
                // filled with the total and the cleared counts, such as 10 and 7.
                AlertDialog.Builder builder = new AlertDialog.Builder(CTMissionMapTreasure.this);
                builder.setMessage( String.format( getString(R.string.ct_string_204) , getAllMissionCountExceptDolbal() , getAllCompletedMissionCountExceptDolbal() ))
                        .setCancelable(false)
                        .setPositiveButton(R.string.com_02, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                //  Action for 'Yes' Button
                            }
                        });
                AlertDialog alert = builder.create();
                alert.show();
            }else {


                // Start missions in style "4", intro and info missions, and debug mode all skip
                // the payment checks below.
                boolean isTreasureStartPoint = g_contents_style.equals("4") && missionStyle.get(startMissionActivityType).equals("start");

                //보물찾기 시작지점, intro/info, 디버그 모드는 결제 확인 없이 바로 시작
                if(isTreasureStartPoint || missionStyle.get(startMissionActivityType).equals("intro") || missionStyle.get(startMissionActivityType).equals("info") || userIsDebugMode){
                    // queryMissionTable must run right before the launch, because
                    // startMissionActivityType reads the mDBA_ fields it fills; the database
                    // sequence is the array index plus one.
                    queryMissionTable(startMissionActivityType + 1);//DB index starts from 1
                    PelrolixConfig.instance().setSelectedMissionIndex(startMissionActivityType);//array index starts from 0

                    startMissionActivityType(mDBA_mission_type, mDBA_mission_code, missionStartNfc.get(startMissionActivityType),missionNfcSn.get(startMissionActivityType), missionStyle.get(startMissionActivityType),missionTitle.get(startMissionActivityType),missionPoint.get(startMissionActivityType));
                }else{

                    // Paid users are blocked only when g_isExpiration is "2"; free-trial users get
                    // the purchase dialog instead of the mission.
                    if(!isFreeTrial) {
                        if (((PelrolixConfig) PelrolixConfig.instance()).getGlobalTC().g_isExpiration.equals("2")) {
                            showExpireAndPay(false);
                        } else {
                            queryMissionTable(startMissionActivityType + 1);//DB index starts from 1
                            PelrolixConfig.instance().setSelectedMissionIndex(startMissionActivityType);//array index starts from 0

                            startMissionActivityType(mDBA_mission_type, mDBA_mission_code, missionStartNfc.get(startMissionActivityType),missionNfcSn.get(startMissionActivityType), missionStyle.get(startMissionActivityType),missionTitle.get(startMissionActivityType),missionPoint.get(startMissionActivityType));
                        }
                    }else{
                        showFreeAndPay(false);
                    }
                }
            }
        }

        }

        }

    }

    /**
     * Returns the first coupon whose latitude and longitude strings both equal the given ones, or
     * -1 when none does.
     */
    private int findCouponIndex(String couponLatitudeRef, String couponLongitudeRef){
        int couponIndex = -1;

        for(int i=0; i<couponLatitudeArray.size(); i++){
            if(couponLatitudeArray.get(i).equals(couponLatitudeRef)){
                if(couponLongitudeArray.get(i).equals(couponLongitudeRef)){
                    couponIndex = i;
                    break;
                }
            }
        }

        return couponIndex;
    }

    /**
     * Expiry dialog; true selects the alternate title and message. Buy sets
     * REQ_WAR_MISSION_MAP_REPAY as this activity's result and finishes; the negative button only
     * closes the dialog.
     */
    private void showExpireAndPay(boolean isTitleChange) {

        builderExpire = new AlertDialog.Builder(CTMissionMapTreasure.this);
        if(isTitleChange){
            builderExpire.setTitle(R.string.ct_string_220);
            builderExpire.setMessage(R.string.ct_string_221);
        }else{
            builderExpire.setTitle(R.string.war_60);
            builderExpire.setMessage(R.string.war_59);
        }
        builderExpire.setCancelable(false);
        builderExpire.setPositiveButton(R.string.csf_op3, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                //구매
                dialog.cancel();
                setResult(REQ_WAR_MISSION_MAP_REPAY);
                finish();
            }
        });

        builderExpire.setNegativeButton(R.string.csf_op4, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        // The dialog is not cancelable, so the back key would otherwise do nothing; this listener
        // cancels it by hand and returns false so default key handling still runs.
        builderExpire.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode,KeyEvent event) {

                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dialog.cancel();
                }
                return false;
            }
        });
        alertDialogExpire = builderExpire.create();
        alertDialogExpire.show();
    }

    /**
     * Purchase dialog for free-trial users; true selects the alternate title and message. Buy
     * opens CTChoicePayment for a result under CT_DETAIL_VIEW_PAY, which onActivityResult handles.
     */
    private void showFreeAndPay(boolean isTitleChange) {

        builderExpire = new AlertDialog.Builder(CTMissionMapTreasure.this);
        if(isTitleChange){
            builderExpire.setTitle(R.string.ct_string_220);
            builderExpire.setMessage(R.string.ct_string_221);
        }else{
            builderExpire.setTitle(R.string.ct_string_118);
            // Style "11" gets its own message text; every other style uses the same one.
            if(g_contents_style.equals("11")){
                builderExpire.setMessage(R.string.ct_string_206);
            }else{
                builderExpire.setMessage(R.string.ct_string_169);
            }
        }
        builderExpire.setCancelable(false);
        builderExpire.setPositiveButton(R.string.csf_op3, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                //구매
                dialog.cancel();

                Intent intent = new Intent(CTMissionMapTreasure.this, CTChoicePayment.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

                intent.putExtra("mainViewIndex",mainViewIndex);
                startActivityForResult(intent, CT_DETAIL_VIEW_PAY);

            }
        });

        builderExpire.setNegativeButton(R.string.csf_op4, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        builderExpire.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode,KeyEvent event) {

                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dialog.cancel();
                }
                return false;
            }
        });
        alertDialogExpire = builderExpire.create();
        alertDialogExpire.show();
    }


    /**
     * On back, removes the map view from its container and finishes, then still passes the key to
     * the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            if (mapViewContainer != null && mapView != null) {
                mapViewContainer.removeView(mapView);
            }
            finish();
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Dragging and plain selection need no action; only the balloon tap handler above does
     * anything.
     */
    @Override
    public void onDraggablePOIItemMoved(MapView mapView, MapPOIItem poiItem, MapPoint mapPoint){}

    @Override
    public void onPOIItemSelected(MapView mapView, MapPOIItem poiItem){}

    @Override
    public void onCalloutBalloonOfPOIItemTouched(MapView mapView, MapPOIItem poiItem,MapPOIItem.CalloutBalloonButtonType buttonType){}



    /**
     * Opens the mission database adapter on first use. If the count cannot be read, it deletes the
     * content version directory, resets its stored preferences and shows a popup that exits the
     * app; the returned -1 keeps onCreate's loops from running.
     */
    private int queryMissionCount(){

        if(mDBA==null){
            mDBA = new WarTableMissionDBAdapter(getApplicationContext()).open();
        }

        int count = -1;
        try{
            count = mDBA.getMissionCount();
        }catch(Exception e) {
            initializeDamagedContentsFile();
            showFileDamagePopup();
        }

        return count;
    }

    /**
     * Deletes the downloaded content for the current education version and resets two preference
     * keys: the edu code is set to -1 and its _Current_Language key to "No".
     */
    private void initializeDamagedContentsFile() {

        CLog.d("ijk_treasure","initializeDamagedContentsFile!!!");

        // Uses g_EduListIndex, the same index getContentsPathForMissionMapIcon uses, so the
        // directory deleted here is the one icons are loaded from.
        int myIndex = PelrolixConfig.instance().getGlobalCP().g_EduListIndex;

        String g_file_version = PelrolixConfig.instance().getGlobalEC().get(myIndex).g_file_version;
        String warContentsPath = getApplicationContext().getFilesDir() + "/soldelix/war_contents/" + PelrolixConfig.instance().getGlobalEC().get(myIndex).g_edu_code;
        String warContentsPathVersion = warContentsPath + "/" + g_file_version;

        CLog.d("ijk_treasure", "initializeDamagedContentsFile remove files");
        removeDir(warContentsPathVersion);

        SharedPreferences dataSet = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor e = dataSet.edit();
        String d = PelrolixConfig.instance().getGlobalEC().get(myIndex).g_edu_code;
        e.putInt(d, -1);
        d = PelrolixConfig.instance().getGlobalEC().get(myIndex).g_edu_code + "_" + "Current_Language";
        e.putString(d, "No");
        e.commit();
    }

    /**
     * Deletes children depth first and then the directory itself, because File.delete does not
     * remove a directory that still has entries; listFiles returns null for an unreadable
     * directory, which this level checks.
     */
    private void removeDir(String fileDir){
        File files = new File(fileDir);
        if(files.exists()){
            File[] file = files.listFiles();
            if(file != null) {
                for(File F : file){
                    if(F.isDirectory()){
                        removeSubDir(F.getAbsolutePath());
                    }else{
                        F.delete();
                    }
                }
            }
            files.delete();
        }
    }

    /**
     * The same depth-first delete, used for each nested directory.
     */
    private void removeSubDir(String fileDir){
        File files = new File(fileDir);
        if(files.exists()){
            File[] file = files.listFiles();
            for(File F : file){
                if(F.isDirectory()){
                    removeSubDir(F.getAbsolutePath());
                }else{
                    F.delete();
                }
            }
            files.delete();
        }
    }

    /**
     * The only button closes every activity and ends the process, since the content files were
     * just removed.
     */
    private void showFileDamagePopup(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.war_103).setTitle(R.string.war_102).setCancelable(false).setPositiveButton(R.string.com_02,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        finishAffinity();
                        Runtime.getRuntime().runFinalization();
                        System.exit(0);
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }




    /**
     * Locked-mission notice; its button finds the first start mission of groupName and centers on
     * it with its balloon open.
     */
    private void showGoToStartPoint(){
        AlertDialog.Builder builder = new AlertDialog.Builder(CTMissionMapTreasure.this);
        builder.setMessage( R.string.war_170 )
                .setCancelable(true)
                .setPositiveButton(R.string.com_02, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        for(int i=0; i<missionGroup.size(); i++){
                            if(missionGroup.get(i).equals(groupName)){
                                if(missionStyle.get(i).equals("start") ) {
                                    goToPositionAndShowBalloon(i);
                                    break;
                                }
                            }
                        }
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }



    /**
     * Fetches the row for a 1-based sequence and copies its columns into the mDBA_ fields. The
     * fields are reset first, so a missing row leaves index -1, empty code and type, and null text
     * columns; if the cursor held several rows, the last one would win.
     */
    private void queryMissionTable(int seq){
        if(mDBA==null){
            mDBA = new WarTableMissionDBAdapter(getApplicationContext()).open();
        }

        Cursor cursor = mDBA.fetchdb(seq);

        // The reset runs before the cursor is read, so no value from an earlier query can survive
        // a miss.
        mDBAIndex = -1;
        mDBA_mission_sequence = -1;
        mDBA_mission_code = "";
        mDBA_mission_type = "";
        mDBA_mission_xpoint = 0;
        mDBA_mission_ypoint = 0;
        mDBA_map_type = null;
        mDBA_treasure_info = null;
        mDBA_dummy4 = null;

        if(cursor != null) {
            CLog.d("ijk_treasure", "CTMissionMap -  queryMissionTable seuqence is " + seq + "/count is " + cursor.getCount());
            if (cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    mDBAIndex = cursor.getInt(0);
                    mDBA_mission_sequence = cursor.getInt(1);
                    mDBA_mission_code = cursor.getString(2);
                    mDBA_mission_type = cursor.getString(3);
                    mDBA_mission_xpoint = cursor.getDouble(4);
                    mDBA_mission_ypoint = cursor.getInt(5);
                    mDBA_map_type = cursor.getString(6);
                    mDBA_treasure_info = cursor.getString(7);
                    mDBA_dummy4 = cursor.getString(8);
                }
            }
            // Closed here so that the many calls during onCreate do not leave cursors open.
            cursor.close();
        }
    }


    private String getContentsPathForMissionMapIcon() {

        String warContentsPathVersionMap = null;

        if(PelrolixConfig.instance().getGlobalCP() != null) {
            if(PelrolixConfig.instance().getGlobalEC() != null) {
                if (PelrolixConfig.instance().getGlobalEC().size() > 0) {
                    int myIndex = PelrolixConfig.instance().getGlobalCP().g_EduListIndex;
                    String g_file_version = PelrolixConfig.instance().getGlobalEC().get(myIndex).g_file_version;
                    String warContentsPath = getFilesDir() + "/soldelix/war_contents/" + PelrolixConfig.instance().getGlobalEC().get(myIndex).g_edu_code;
                    String warContentsPathVersion = warContentsPath + "/" + g_file_version;
                    warContentsPathVersionMap = warContentsPathVersion + "/map";
                }
            }
        }

        return warContentsPathVersionMap;
    }



    /**
     * Listens for BROADCAST_DOLBAL_FINISH on this activity's context.
     */
    private void registerDolbalFinishReceiver()
    {
        IntentFilter intentFilter = new IntentFilter(BROADCAST_DOLBAL_FINISH);
        registerReceiver(broadcastReceiverForDolbalFinish, intentFilter);
    }

    /**
     * Swallows the exception thrown for a receiver that is not registered, for example when
     * onCreate returned early before registering it.
     */
    private void unregisterDolbalFinishReceiver()
    {
        try{
            unregisterReceiver(broadcastReceiverForDolbalFinish);
        }catch (Exception e) {
        }
    }

    /**
     * Stops the receiver, location updates and timer. Setting lm to null also tells a pending
     * settings callback to do nothing.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterDolbalFinishReceiver();

        if(lm != null){
            CLog.d("ijk_treasure","treasure gpsLocationListener destroy");
            lm.removeUpdates(gpsLocationListener);
            lm = null;
        }

        if(mTimer != null){
            mTimer.cancel();
        }

    }

    /**
     * Asks each enabled provider for its last known location and keeps the one with the smallest
     * accuracy radius, so GPS at 8 m beats network at 40 m. The result goes into myLatitude and
     * myLongitude, and the handler is signalled to move the marker and run the geofence check.
     */
    private void showMyPosition(){
        if( Build.VERSION.SDK_INT >= 23 && checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED )
        {
            CLog.d("ijk_gps_treasure","check gps -> 1 permission is not granted or build is over 23");
            CLog.d("ijk_gps_treasure","check gps -> 1 NO INFO!!!");
        }
        else
        {
            CLog.d("ijk_gps_treasure","check gps -> 2 permission is granted or build is under 23");
            if(lm != null){
                List<String> providerList = lm.getProviders(true);
                Location providerLocation = null;
                for(String provider : providerList){
                    Location l = lm.getLastKnownLocation(provider);
                    if(l == null){
                        continue;
                    }
                    // A smaller getAccuracy value is a tighter radius, so the first non-null fix
                    // is kept only until a more accurate one is found.
                    if(providerLocation == null || l.getAccuracy() < providerLocation.getAccuracy()){
                        providerLocation = l;
                    }
                }
                if(providerLocation == null) {
                    CLog.d("ijk_gps_treasure","check gps -> 2 Location is null");
                }else {
                    String providerWhat = providerLocation.getProvider();
                    double longitude = providerLocation.getLongitude();
                    double latitude = providerLocation.getLatitude();

                    myLongitude = longitude;
                    myLatitude = latitude;
                    CLog.d("ijk_gps_treasure","check gps -> 2 providerWhat is " + providerWhat + "/latitude is " + latitude + "/longitude is " + longitude);

                    // The handler was created with the activity, so marker updates run on the main
                    // thread.
                    handler.sendEmptyMessage(WHAT_GPS_SUCCESS);
                    treasure_mission_map_my_is_on = true;
                }
            }
        }
    }

    /**
     * On WHAT_GPS_SUCCESS it moves the existing my-position marker (tag 2000) or creates it with
     * me.png. Then, unless gpsRadius is "no", it looks for the nearest mission inside the radius
     * that has no stored sent flag.
     */
    final Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            if(msg.what == WHAT_GPS_SUCCESS) {

                MapPOIItem poi = mapView.findPOIItemByTag(CURRENT_POSITION_VALUE);
                if(poi != null){
                    CLog.d("ijk_gps_treasure","update my position!!!");
                    poi.moveWithAnimation(MapPoint.mapPointWithGeoCoord(myLatitude, myLongitude),false);
                }else{
                    myMarker = new MapPOIItem();
                    myMarker.setTag(CURRENT_POSITION_VALUE);
                    myMarker.setItemName(getString(R.string.ct_string_161));
                    MapPoint mapPointMarker = MapPoint.mapPointWithGeoCoord(myLatitude, myLongitude);
                    myMarker.setMapPoint(mapPointMarker);
                    myMarker.setMarkerType(MapPOIItem.MarkerType.CustomImage);
                    imgFile = new File(getContentsPathForMissionMapIcon() + "/me.png");
                    if(imgFile.exists()) {
                        imageBitmapMapIcon = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
                        myMarker.setCustomImageBitmap(imageBitmapMapIcon);
                    }
                    mapView.addPOIItem(myMarker);
                }

                double sumDistanceMin = -1;
                int sumDistanceMinIndex = -1;

                if(gpsRadius.equals("no")){

                }else{
                    // Distances are in meters from Location.distanceTo. With radius 50 and unsent
                    // missions at 30 m and 20 m, the 20 m mission is chosen; the first in-range
                    // mission seeds the minimum.
                    for(int i=0; i<war_mission_last_index; i++){
                        double getRealDistanceTemp = getRealDistance(myLatitude, myLongitude, missionLatitude.get(i), missionLongitude.get(i));
                        //반경 안에 있고 아직 서버에 보내지 않은 지점만
                        if(getRealDistanceTemp < Integer.parseInt(gpsRadius) && getMissionNo(i).equals("NotFound")) {
                            if(sumDistanceMin == -1){
                                sumDistanceMin = getRealDistanceTemp;
                                sumDistanceMinIndex = i;
                            }else{
                                if(getRealDistanceTemp < sumDistanceMin){
                                    sumDistanceMin = getRealDistanceTemp;
                                    sumDistanceMinIndex = i;
                                }
                            }
                        }
                    }

                    CLog.d("ijk_geofence", "sumDistanceMin is " + sumDistanceMin);
                    CLog.d("ijk_geofence", "sumDistanceMinIndex is " + sumDistanceMinIndex);

                    //포그라운드 상태일때만 동작 처리(gps + geofence)
                    if(sumDistanceMinIndex != -1 && topActivityIsMe() && isMyAppRunningOnForeground()){
                        CLog.d("ijk_geofence", "Do geofence once!!");

                        // The request is sent only while this activity is the top activity of the
                        // task and the app process is in the foreground, so fixes that arrive in
                        // the background never trigger a mission.
                        saveGpsToServer(sumDistanceMinIndex);
                    }
                }
            }
        }
    };

    /**
     * Compares the top activity of the most recent running task with this class's full name.
     */
    private boolean topActivityIsMe(){
        ActivityManager am = (ActivityManager)getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(1);

        for(int i=0; i<taskInfo.size(); i++){
            String topActivityName = taskInfo.get(i).topActivity.getClassName();
            CLog.d("ijk_geofence", "geofence topactivityname " + i + " is " + topActivityName);
            if(topActivityName.equals("net.pelrolix.activity.CTMissionMapTreasure")){
                return true;
            }
        }

        return false;
    }

    /**
     * Looks for a process at IMPORTANCE_FOREGROUND whose package list includes this app's package
     * name.
     */
    private boolean isMyAppRunningOnForeground(){
        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcess = am.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo appInfo : appProcess) {
            if(appInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND){
                for (String activeProcess : appInfo.pkgList) {
                    if (activeProcess.equals(getApplicationContext().getPackageName())) {//해당앱
                        return true;
                    }
                }
            }else{
                continue;//다른 백그라운드 프로세스(자신의 앱이 포그라운드 상태가 아님)
            }
        }
        return false;
    }

    /**
     * Straight-line distance in meters between two coordinates, using Location.distanceTo; the
     * provider names given to the two Location objects do not affect the result.
     */
    private double getRealDistance(double lat1, double lon1, double lat2, double lon2){
        double distance;
        Location locationA = new Location("point A");
        locationA.setLatitude(lat1);
        locationA.setLongitude(lon1);
        Location locationB = new Location("point B");
        locationB.setLatitude(lat2);
        locationB.setLongitude(lon2);
        distance = locationA.distanceTo(locationB);

        return distance;
    }

    /**
     * Marks a mission index as sent for this user and education under <email>_<edu
     * code>_gps_audio_mission_no_<index>, so index 3 ends in _no_3; getMissionNo reads the same
     * key.
     */
    private void saveMissionNo(int index) {
        SharedPreferences dataSet = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor e = dataSet.edit();
        String d = PelrolixConfig.instance().getEmailId() + "_" + PelrolixConfig.instance().getGlobalEC().get(PelrolixConfig.instance().getGlobalCP().g_EduListIndex).g_edu_code + "_gps_audio_mission_no_" + index;
        e.putString(d, "Yes");
        e.commit();
    }

    /**
     * Returns "Yes" once saveMissionNo has run for this index, otherwise the default "NotFound".
     */
    private String getMissionNo(int index) {
        SharedPreferences dataSet = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        String d = PelrolixConfig.instance().getEmailId() + "_" + PelrolixConfig.instance().getGlobalEC().get(PelrolixConfig.instance().getGlobalCP().g_EduListIndex).g_edu_code + "_gps_audio_mission_no_" + index;
        return dataSet.getString(d,"NotFound");
    }

    /**
     * Checks the sent flag again before the request, even though the handler already filtered on
     * it.
     */
    private void saveGpsToServer(int sumDistanceMinIndex){
        if(getMissionNo(sumDistanceMinIndex).equals("NotFound")){
            sendGpsData(sumDistanceMinIndex);
        }
    }

    /**
     * Handles the setGpsData response. Failures are only logged, so the same mission can be tried
     * again on a later fix. On HTTP 200 with result "0" it stores the sent flag, centers on the
     * mission and launches it, using saveGpsIndex set by sendGpsData.
     */
    public class AsyncHttpResponseHandlerForGps extends AsyncHttpResponseHandler {
        //4xx cross, 5xx cross
        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            CLog.d("ijk_geofence","AsyncHttpResponseHandlerForGps onFailure");
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody)
        {
            CLog.d("ijk_geofence","AsyncHttpResponseHandlerForGps Request SUCCESS!!! statusCode : "+ statusCode);
            CLog.d("ijk_geofence","AsyncHttpResponseHandlerForGps Request SUCCESS!!! arg2 : "+ new String(responseBody).trim());

            if(statusCode == 200) {
                ParserJson parserJson = new ParserJson();
                if(parserJson.convJson(responseBody))
                {
                    String result = parserJson.parsingObject("result");
                    CLog.d("ijk_war","AsyncHttpResponseHandlerForGps result is " + result);

                    if(result.equals("0")) {

                        saveMissionNo(saveGpsIndex);//Do not geofence the same point.

                        // Opens the mission's balloon on the map before launching the mission
                        // screen for the same index.
                        goToPositionAndShowBalloon(saveGpsIndex);

                        int startMissionActivityType = saveGpsIndex;
                        startMissionActivityType += 1;

                        queryMissionTable(startMissionActivityType);//DB index starts from 1
                        PelrolixConfig.instance().setSelectedMissionIndex(saveGpsIndex);//array index starts from 0

                        startMissionActivityType(mDBA_mission_type, mDBA_mission_code, missionStartNfc.get(saveGpsIndex), missionNfcSn.get(saveGpsIndex),missionStyle.get(saveGpsIndex),missionTitle.get(saveGpsIndex),missionPoint.get(saveGpsIndex));

                    }
                }
            }
        }
    }

    /**
     * Index of the mission most recently sent; the response handler reads it because the response
     * itself carries no index.
     */
    private int saveGpsIndex;
    /**
     * Sends a GET carrying the session code, the mission's serial and title, the edu code and the
     * org code as query text; PelrolixUtil.jspConvertToDo rewrites the URL before the asynchronous
     * request.
     */
    private void sendGpsData(int index){
        saveGpsIndex = index;
        AsyncHttpClient syncHttpClient = new AsyncHttpClient();

        String [] nvMember = new String[6];
        nvMember[0] = "type=setGpsData";
        nvMember[1] = "user_code=" + PelrolixConfig.instance().getGlobalUC().g_session_code;
        nvMember[2] = "serial_number=" + missionNfcSn.get(index);
        nvMember[3] = "title=" + missionTitle.get(index);
        nvMember[4] = "edu_code=" + PelrolixConfig.instance().getGlobalEC().get(PelrolixConfig.instance().getGlobalCP().g_EduListIndex).g_edu_code;
        nvMember[5] = "org_code=" + PelrolixConfig.instance().getGlobalUC().g_org_code;

        //jsp
        String urlForSendData = PelrolixConfig.instance().getPrefixURL() + "Beacon/setGpsData.jsp?" + nvMember[0] + "&" + nvMember[1] + "&" + nvMember[2] + "&" + nvMember[3] + "&" + nvMember[4] + "&" + nvMember[5];
        urlForSendData = PelrolixUtil.jspConvertToDo(urlForSendData);
        syncHttpClient.get(urlForSendData, new AsyncHttpResponseHandlerForGps());
    }







    /**
     * Result code a mission screen returns when its mission is cleared; onActivityResult then
     * reads war_mission_index from the data.
     */
    public static final int RES_WAR_MISSION_RESULT_OK = 2001;

    /**
     * Request code for every mission screen launched by startMissionActivityType.
     */
    private final int REQ_WAR_MISSION = 2000;

    /**
     * Launches the mission screen chosen by the database mission type: types 1 to 8 open their own
     * activities, 9 to 18 all open CTWarMissionActivityExt with the type passed along, and
     * anything else shows a toast. Callers set the selected mission index first, since it is sent
     * as war_mission_index and comes back on success.
     */
    private void startMissionActivityType(String type, String mission_code, String startNfc, String startNfcSn, String missionStyle, String missionTitle, String missionPoint){

        Intent intentNfcRead = new Intent();

        intentNfcRead.putExtra("war_mission_code",mission_code);
        intentNfcRead.putExtra("war_mission_index",PelrolixConfig.instance().getSelectedMissionIndex());
        intentNfcRead.putExtra("war_nfc",startNfc);
        intentNfcRead.putExtra("war_nfc_sn",startNfcSn);
        if(g_contents_style.equals("4")) {
            intentNfcRead.putExtra("isFromTreasure", true);
        }
        intentNfcRead.putExtra("war_missionStyle",missionStyle);
        intentNfcRead.putExtra("ict_point",missionPoint);
        intentNfcRead.putExtra("ict_point_t",missionTitle);
        CLog.d("ijk_ict_point","ict_point is " + missionPoint + "/ict_point_t is " + missionTitle);

        // Types 4 and 8 both open CTWarMissionActivityAR and pass the type as war_mission_type.
        switch(type){
            case "1":
                intentNfcRead.setClass(this, CTWarMissionActivityFour.class);
                intentNfcRead.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivityForResult(intentNfcRead, REQ_WAR_MISSION);
                break;
            case "2":
                intentNfcRead.setClass(this, CTWarMissionActivityOX.class);
                intentNfcRead.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivityForResult(intentNfcRead, REQ_WAR_MISSION);
                break;
            case "3":
                intentNfcRead.setClass(this, CTWarMissionActivityShort.class);
                intentNfcRead.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivityForResult(intentNfcRead, REQ_WAR_MISSION);
                break;
            case "4":
                intentNfcRead.setClass(this, CTWarMissionActivityAR.class);//AR 미션
                intentNfcRead.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                intentNfcRead.putExtra("war_mission_type", type);
                startActivityForResult(intentNfcRead, REQ_WAR_MISSION);
                break;
            case "5":
                intentNfcRead.setClass(this, CTWarMissionActivityReport.class);
                intentNfcRead.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                intentNfcRead.putExtra("isWar", true);
                startActivityForResult(intentNfcRead, REQ_WAR_MISSION);
                break;
            case "6":
                intentNfcRead.setClass(this, CTWarMissionActivityLine.class);
                intentNfcRead.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivityForResult(intentNfcRead, REQ_WAR_MISSION);
                break;
            case "7":
                intentNfcRead.setClass(this, CTWarMissionActivityPhoto.class);
                intentNfcRead.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivityForResult(intentNfcRead, REQ_WAR_MISSION);
                break;
            case "8":
                intentNfcRead.setClass(this, CTWarMissionActivityAR.class);
                intentNfcRead.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                intentNfcRead.putExtra("war_mission_type", type);
                startActivityForResult(intentNfcRead, REQ_WAR_MISSION);
                break;
            case "9":
            case "10":
            case "11":
            case "12":
            case "13":
            case "14":
            case "15":
            case "16":
            case "17":
            case "18":
                intentNfcRead.setClass(this, CTWarMissionActivityExt.class);
                intentNfcRead.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                intentNfcRead.putExtra("war_mission_type", type);
                startActivityForResult(intentNfcRead, REQ_WAR_MISSION);
                break;
            default:
                Toast.makeText(this,R.string.war_30,Toast.LENGTH_SHORT).show();
                break;
        }
    }

    /**
     * Request codes for the completion and review screens, and result codes this map sets for its
     * own caller; 3001, 3005 and 3006 are also passed to setResult.
     */
    private final int REQ_WAR_MISSION_COMPLETE = 3000;
    private final int REQ_WAR_MISSION_COMPLETE_GO_HOME = 3001;
    private final int REQ_WAR_MISSION_COMPLETE_GO_REVIEW = 3002;
    private final int REQ_WAR_MISSION_REVIEW = 4000;
    private final int REQ_WAR_MISSION_MAP_REPAY = 3005;
    private final int REQ_WAR_MISSION_MAP_GO_TO_MY_PAGE = 3006;

    /**
     * Dispatches by request code. Mission results update status and can launch a dolbal mission,
     * completion and review results close the map, payment results update the ticket state, the
     * settings result starts location updates, and coupon results center the map.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        CLog.d("ijk_treasure","CTMissionMap - requestCode is " + requestCode + "/resultCode is " + resultCode);
        if( requestCode == REQ_WAR_MISSION ){
            if( resultCode == RES_WAR_MISSION_RESULT_OK){

                // A cleared mission is set to "4" in memory, and the full cleared list is saved to
                // preferences before any follow-up check reads the status.
                int index = data.getIntExtra("war_mission_index",-1);
                CLog.d("ijk_treasure", "CTMissionMap - onActivityResult - RES_WAR_MISSION_RESULT_OK!!! index is " + index);
                if(index != -1){

                    PelrolixConfig.instance().getGloablEMC().get(index).g_mission_status = "4";

                    saveMissionClearIndex();

                    // Clearing the last non-dolbal mission of a group immediately launches that
                    // group's dolbal mission.
                    if(!isDolbalMission(index)){
                        if(isCompleteAllForSameGroupExceptDolbal(index) && getDolbalIndexForSameGroup(index) != -1){
                            int dolbalMissionIndex = getDolbalIndexForSameGroup(index);

                            int startMissionActivityType = dolbalMissionIndex + 1;

                            queryMissionTable(startMissionActivityType);//DB index starts from 1
                            PelrolixConfig.instance().setSelectedMissionIndex(dolbalMissionIndex);//array index starts from 0

                            startMissionActivityType(mDBA_mission_type, mDBA_mission_code, missionStartNfc.get(dolbalMissionIndex), missionNfcSn.get(dolbalMissionIndex),missionStyle.get(dolbalMissionIndex),missionTitle.get(dolbalMissionIndex),missionPoint.get(dolbalMissionIndex));
                        }
                    }



                    // Only when every mission, dolbal ones included, is at "4" does the completion
                    // screen open.
                    int count = 0;
                    for(int i=0; i<PelrolixConfig.instance().getGloablEMC().size(); i++){
                        if(PelrolixConfig.instance().getGloablEMC().get(i).g_mission_status.equals("4")){
                            count++;
                        }
                    }

                    if(count == PelrolixConfig.instance().getGloablEMC().size()){

                        showCompletePopup();

                    }

                    // Styles "4" and "11" show a one-time message once all non-dolbal missions are
                    // done; the preference flag keeps it from appearing again for this user and
                    // education.
                    if(g_contents_style.equals("4") || g_contents_style.equals("11")){
                        if(isCompleteAllExceptDolbal()){
                            if(!getLastMissionPopup()) {

                                String description = "";

                                if(g_contents_style.equals("4")) {
                                    description = getString(R.string.ct_string_217);
                                }else{
                                    description = getString(R.string.ct_string_219);
                                }

                                saveLastMissionPopup();
                                AlertDialog.Builder builder = new AlertDialog.Builder(CTMissionMapTreasure.this);
                                builder.setMessage( description )
                                        .setCancelable(false)
                                        .setPositiveButton(R.string.com_02, new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                //  Action for 'Yes' Button
                                            }
                                        });
                                AlertDialog alert = builder.create();
                                alert.show();
                            }
                        }
                    }

                    // Any point value other than "0" is announced, for example "30" inserted into
                    // the ct_string_215 format.
                    if(!missionPoint.get(index).equals("0")) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(CTMissionMapTreasure.this);
                        builder.setMessage(String.format(getString(R.string.ct_string_215), missionPoint.get(index)))
                                .setCancelable(false)
                                .setPositiveButton(R.string.com_02, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        //  Action for 'Yes' Button
                                    }
                                });
                        AlertDialog alert = builder.create();
                        alert.show();
                    }

                    // In style "4" a notice follows when the cleared mission's coupon slot exists
                    // and is not "no".
                    if(g_contents_style.equals("4")){
                        if(index < couponNameArray.size()){
                            if(!couponNameArray.get(index).equals("no")){
                                AlertDialog.Builder builder = new AlertDialog.Builder(CTMissionMapTreasure.this);
                                builder.setMessage(R.string.ct_string_214)
                                        .setCancelable(false)
                                        .setPositiveButton(R.string.com_02, new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                //  Action for 'Yes' Button
                                            }
                                        });
                                AlertDialog alert = builder.create();
                                alert.show();
                            }
                        }
                    }

                }

            }else{

                // When a mission screen returns without a clear, a group that is already complete
                // still gets its dolbal mission launched if that mission is not yet at "4".
                int index = PelrolixConfig.instance().getSelectedMissionIndex();
                if(!isDolbalMission(index)) {
                    if (isCompleteAllForSameGroupExceptDolbal(index) == true && getDolbalIndexForSameGroup(index) != -1) {
                        int dolbalMissionIndex = getDolbalIndexForSameGroup(index);
                        int startMissionActivityType = dolbalMissionIndex + 1;

                        if(PelrolixConfig.instance().getGloablEMC().get(dolbalMissionIndex).g_mission_status.equals("4")) {

                        }else{
                            queryMissionTable(startMissionActivityType);//DB index starts from 1
                            PelrolixConfig.instance().setSelectedMissionIndex(dolbalMissionIndex);//array index starts from 0

                            startMissionActivityType(mDBA_mission_type, mDBA_mission_code, missionStartNfc.get(dolbalMissionIndex), missionNfcSn.get(dolbalMissionIndex),missionStyle.get(dolbalMissionIndex),missionTitle.get(dolbalMissionIndex),missionPoint.get(dolbalMissionIndex));
                        }
                    }
                }


            }
            // Runs after every mission result, cleared or not, because several markers may need
            // redrawing.
            setIconComplete();//모든 완료된 미션 curtain
        }else if(requestCode == REQ_WAR_MISSION_COMPLETE){

            // The completion screen decides whether the map closes with the go-home result or
            // opens the review screen.
            if(resultCode == REQ_WAR_MISSION_COMPLETE_GO_HOME){
                setResult(REQ_WAR_MISSION_COMPLETE_GO_HOME);
                finish();
            }else if(resultCode == REQ_WAR_MISSION_COMPLETE_GO_REVIEW){
                showReviewActivity();
            }

        }else if(requestCode == REQ_WAR_MISSION_REVIEW){
            // Any return from the review screen closes the map with the go-home result.
            setResult(REQ_WAR_MISSION_COMPLETE_GO_HOME);
            finish();
        }else if(requestCode == CT_DETAIL_VIEW_PAY){
            // Payment results: a group code is joined over the network behind a progress dialog, a
            // card payment takes effect at once, and a group payment shows the group code info
            // dialog.
            if(resultCode == CT_DETAIL_VIEW_PAY_GROUP_CODE_SUCCESS){
                String code = data.getStringExtra("ct_successful_group_code");
                showProgressDialog(getString(R.string.clist_op1));
                callTakePartTeamForSelfGuide(code);//그룹코드접속
            } else if(resultCode == CT_DETAIL_VIEW_PAY_CARD_SUCCESS){
                // Card payment ends the trial in memory and stores the ticket code that the ticket
                // list compares against.
                isFreeTrial = false;
                ((PelrolixConfig)PelrolixConfig.instance()).getGlobalTC().g_is_union_pay = data.getStringExtra("ct_successful_card_inapp_ticket_code");

                treasure_mission_purchase.setVisibility(View.INVISIBLE);
                Toast.makeText(getApplicationContext(), R.string.ct_string_121,Toast.LENGTH_SHORT).show();

            }else if(resultCode == CT_DETAIL_VIEW_PAY_GROUP_SUCCESS){
                showGroupCodeInfoDialog();
            }
        } else if(requestCode == REQUEST_CHECK_SETTINGS){
            // The user accepted the location settings change, so updates are registered here, the
            // step setupGPS could not take.
            if(resultCode == RESULT_OK && lm != null){
                lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, gpsLocationListener);
                lm.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, gpsLocationListener);
            }
        } else if(requestCode == CT_TREASURE_COUPON){
            // Finds the mission at the exact coordinates by double equality, applies the 2000 tag
            // shift and selects its marker; when no mission matches, the map is only centered.
            if(resultCode == CT_TREASURE_COUPON_MOVE_POSITION){
                String goToLatitude = data.getStringExtra("coupon_go_to_latitude");
                String goToLongitude = data.getStringExtra("coupon_go_to_longitude");

                if(mapView != null) {
                    mapView.setMapCenterPointAndZoomLevel(MapPoint.mapPointWithGeoCoord(Double.parseDouble(goToLatitude), Double.parseDouble(goToLongitude)), 1, true);

                    int positionIndex = -1;
                    for (int i = 0; i < war_mission_last_index; i++) {
                        if (missionLatitude.get(i) == Double.parseDouble(goToLatitude)) {
                            if (missionLongitude.get(i) == Double.parseDouble(goToLongitude)) {
                                positionIndex = i;
                                break;
                            }
                        }
                    }

                    if(positionIndex != -1) {
                        if(positionIndex >= 2000){
                            positionIndex += 1;
                        }

                        MapPOIItem poi = mapView.findPOIItemByTag(positionIndex);
                        mapView.selectPOIItem(poi, true);
                    }
                }
            }
        }

    }

    /**
     * The positive button ends the map with REQ_WAR_MISSION_MAP_GO_TO_MY_PAGE as result; the
     * negative button only closes the dialog.
     */
    private void showGroupCodeInfoDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(CTMissionMapTreasure.this);
        builder.setTitle(R.string.war_125)
                .setMessage(R.string.ct_string_56).setCancelable(false)
                .setPositiveButton(R.string.csf_op3,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                setResult(REQ_WAR_MISSION_MAP_GO_TO_MY_PAGE);
                                finish();
                            }
                        })
                .setNegativeButton(R.string.csf_op4, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });

        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * The title is applied only when a new dialog is built; calling again before a dismiss shows
     * the old dialog with its old message.
     */
    private void showProgressDialog(String title) {
        if(HProgressDialog == null){
            HProgressDialog = new ProgressDialog(CTMissionMapTreasure.this);
            HProgressDialog.setMessage(title);
            HProgressDialog.setCancelable(false);
            HProgressDialog.setCanceledOnTouchOutside(false);
        }
        HProgressDialog.show();
    }

    /**
     * Nulls the field after dismissing so the next showProgressDialog creates a fresh dialog.
     */
    private void dismissProgressDialog()
    {
        if(HProgressDialog != null)
        {
            HProgressDialog.dismiss();
            HProgressDialog = null;
        }
    }

    /**
     * Result "0" ends the trial and stores the returned ticket fields. Codes 101, 102, 103 and 104
     * map to handler messages 2, 3, 4 and 6, and any other result to 5. The progress dialog is
     * dismissed on every path.
     */
    public class AsyncHttpResponseHandlerForGroupCode extends AsyncHttpResponseHandler
    {
        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error)
        {
            dismissProgressDialog();
            CLog.d("ijk_war","callTakePartTeamForSelfGuide AsyncHttpResponseHandlerForWar Request Fail!!! statusCode : "+ statusCode);
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody)
        {
            CLog.d("ijk_war","callTakePartTeamForSelfGuide AsyncHttpResponseHandlerForWar Request SUCCESS!!! statusCode : "+ statusCode);
            CLog.d("ijk_war","callTakePartTeamForSelfGuide AsyncHttpResponseHandlerForWar Request SUCCESS!!! arg2 : "+ new String(responseBody).trim());

            if(statusCode == 200) {
                ParserJson parserJson = new ParserJson();
                if(parserJson.convJson(responseBody))
                {
                    String result = parserJson.parsingObject("result");
                    CLog.d("ijk_war","callTakePartTeamForSelfGuide result is " + result);
                    if (result.equals("0"))
                    {
                        isFreeTrial = false;
                        ((PelrolixConfig)PelrolixConfig.instance()).getGlobalTC().g_is_union_pay = parserJson.parsingObject("ticket_code");
                        ((PelrolixConfig)PelrolixConfig.instance()).getGlobalTC().g_use_union_pay = parserJson.parsingObject("ticket_confirm_yn");
                        PelrolixConfig.instance().getGlobalTC().g_code_use_number = parserJson.parsingObject("code_use_no");

                        handlerGroupCode.sendEmptyMessage(1);
                    } else if (result.equals("101"))
                    {
                        //그룹코드 비정상
                        handlerGroupCode.sendEmptyMessage(2);
                    } else if (result.equals("102"))
                    {
                        //이미 해당 교육과정에 접속된 그룹코드
                        handlerGroupCode.sendEmptyMessage(3);
                    } else if (result.equals("103"))
                    {
                        //또 다른 그룹코드가 포함되어 있는 교육과정임
                        handlerGroupCode.sendEmptyMessage(4);
                    } else if (result.equals("104"))
                    {
                        //코드만료되어 접속 불가
                        handlerGroupCode.sendEmptyMessage(6);
                    } else
                    {
                        handlerGroupCode.sendEmptyMessage(5);
                    }
                }
            }
            dismissProgressDialog();
        }
    }

    /**
     * Joins with a group code by GET. Slots 0 to 7 hold user and education fields, slots 8 and 9
     * the custom course flag and sequence, and slot 10 the free-trial flag.
     */
    public void callTakePartTeamForSelfGuide(String eduJoinCode)
    {
        AsyncHttpClient syncHttpClient = new AsyncHttpClient();

        String [] nvMember = new String[11];
        nvMember[0] = "type=takePartTeamForSelfGuide";
        nvMember[1] = "session=" + PelrolixConfig.instance().getGlobalUC().g_session_code;
        nvMember[2] = "org_code=" + PelrolixConfig.instance().getGlobalUC().g_org_code;
        nvMember[3] = "party_code=" + PelrolixConfig.instance().getGlobalUC().g_party_code;
        nvMember[4] = "user_org_code=" + PelrolixConfig.instance().getGlobalUC().g_user_org_code;
        nvMember[5] = "edu_code=" + PelrolixConfig.instance().getGlobalEC().get(PelrolixConfig.instance().getGlobalCP().g_EduListIndex).g_edu_code;
        nvMember[6] = "theme_type=" + PelrolixConfig.instance().getGlobalEC().get(PelrolixConfig.instance().getGlobalCP().g_EduListIndex).g_edu_th_type;
        nvMember[7] = "edu_join_code=" + eduJoinCode;

        // is_from_free_trial becomes Y only for the join code "77777"; null or any other code
        // sends N.
        String free_yn = "is_from_free_trial=N";
        if(eduJoinCode == null) {

        }else{
            if(eduJoinCode.equals("77777")){
                free_yn = "is_from_free_trial=Y";
            }
        }
        nvMember[10] =  free_yn;
        CLog.d("ijk_ct","free trial - sending!!! is_from_free_trial : " + free_yn);

        boolean g_course_custom_yn = false;
        int mapSize = 0;
        mapSize = PelrolixConfig.instance().getShortestPath().size();

        String g_course_custom_sequence_data = "";

        // Joins getShortestPath() with commas, so [1, 2, 3] gives "1,2,3"; an empty path leaves
        // the text empty and sends course_custom_yn=N.
        if(mapSize > 0){
            for(int i=0; i<mapSize; i++){
                g_course_custom_sequence_data += (PelrolixConfig.instance().getShortestPath().get(i));
                if(i != mapSize-1){//마지막 데이터가 아니면 ","삽입 ex) 1,2,3
                    g_course_custom_sequence_data += ",";
                }
            }
            g_course_custom_yn = true;
        }

        if(g_course_custom_yn){//경로가 있으면 최적화해주는 것으로
            nvMember[8] = "course_custom_yn=Y";
            int eduListIndex = PelrolixConfig.instance().getGlobalCP().g_EduListIndex;
            // Pads both local course lists to eduListIndex + 1 entries before set, since
            // ArrayList.set throws past the end; with size 1 and index 3, entries 1, 2 and 3 are
            // added.
            if( !(PelrolixConfig.instance().getCourseCustomYnLocal().size() > eduListIndex) ){
                for(int i=PelrolixConfig.instance().getCourseCustomYnLocal().size(); i<=eduListIndex; i++){
                    PelrolixConfig.instance().getCourseCustomYnLocal().add("");
                    PelrolixConfig.instance().getCourseCustomSequenceLocal().add(null);
                }
            }
            PelrolixConfig.instance().getCourseCustomYnLocal().set(eduListIndex, "Y");
            // Stores a new list holding the path's values, so later changes to getShortestPath()
            // do not alter the saved sequence.
            ArrayList<Integer> arrayListTempCs = new ArrayList<Integer>();
            for(int i=0; i<PelrolixConfig.instance().getShortestPath().size(); i++){
                arrayListTempCs.add(PelrolixConfig.instance().getShortestPath().get(i));
            }
            PelrolixConfig.instance().getCourseCustomSequenceLocal().set(eduListIndex,arrayListTempCs);

            PelrolixConfig.instance().getGlobalEC().get(eduListIndex).g_course_custom_yn = "Y";
            PelrolixConfig.instance().getGlobalEC().get(eduListIndex).g_course_custom_sequence = arrayListTempCs;
        }else{
            nvMember[8] = "course_custom_yn=N";
        }
        nvMember[9] = "course_custom_sequence=" + g_course_custom_sequence_data;


        String urlForSendData = PelrolixConfig.instance().getPrefixURL() + "Education/takePartTeamForSelfGuide.jsp" + "?" + nvMember[0] + "&" + nvMember[1] + "&" + nvMember[2] + "&" + nvMember[3] + "&" + nvMember[4] + "&" + nvMember[5] + "&" + nvMember[6] + "&" + nvMember[7] + "&" + nvMember[8] + "&" + nvMember[9] + "&" + nvMember[10];
        urlForSendData = PelrolixUtil.jspConvertToDo(urlForSendData);
        syncHttpClient.get(urlForSendData, new AsyncHttpResponseHandlerForGroupCode());
    }

    /**
     * Runs on the main thread and shows the toast for each join result; message 1 also hides the
     * purchase button.
     */
    final Handler handlerGroupCode = new Handler() {
        public void handleMessage(Message msg) {
            if(msg.what == 1){
                treasure_mission_purchase.setVisibility(View.INVISIBLE);
                Toast.makeText(getApplicationContext(), R.string.ct_string_120,Toast.LENGTH_SHORT).show();

            }else if(msg.what == 2){
                Toast.makeText(getApplicationContext(), R.string.war_15, Toast.LENGTH_SHORT).show();
            }else if(msg.what == 3){
                Toast.makeText(getApplicationContext(), R.string.war_16, Toast.LENGTH_SHORT).show();
            }else if(msg.what == 4){
                Toast.makeText(getApplicationContext(), R.string.war_17, Toast.LENGTH_SHORT).show();
            }else if(msg.what == 5){
                Toast.makeText(getApplicationContext(), "error!!!", Toast.LENGTH_SHORT).show();
            }else if(msg.what == 6){
                Toast.makeText(getApplicationContext(), R.string.war_73, Toast.LENGTH_SHORT).show();
            }
        }
    };



    //자율콘텐츠 코스 및 명단 보는 popup
    private AllContentsAdapterNfc allContentsAdapter;


    /**
     * Shows the flattened course list. A row with index -1 is a course title, -2 is a blank
     * separator, and any other value is a 1-based mission number.
     */
    private class AllContentsAdapterNfc extends BaseAdapter {

        private LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        @Override
        public int getCount() {
            CLog.d("ijk_ct", "AllContentsAdapterNfc getCount " + courseAllName.size());
            return courseAllName.size();
        }

        @Override
        public Object getItem(int index) {
            CLog.d("ijk_ct", "AllContentsAdapterNfc getItem position is " + index);
            return courseAllName.get(index);
        }

        @Override
        public long getItemId(int index) {
            CLog.d("ijk_ct", "AllContentsAdapterNfc getItemId position is " + index);
            return index;
        }
        @Override
        public View getView(final int index, View convertView, ViewGroup parent) {
            CLog.d("ijk_ct", "AllContentsAdapterNfc getView index is " + index);

            if(convertView == null)
            {
                convertView = inflater.inflate(R.layout.ct_nfc_audio_course_title, parent, false);
            }

            TextView ct_nfc_audio_c_title_txt = convertView.findViewById(R.id.ct_nfc_audio_c_title_txt);
            ct_nfc_audio_c_title_txt.setText(courseAllName.get(index));

            int myTextSize = getResources().getDimensionPixelOffset(R.dimen.h_55px);

            ImageView ct_nfc_audio_c_title_img = convertView.findViewById(R.id.ct_nfc_audio_c_title_img);

            // Title rows show the image, bold dark gray text and the full dimension size; all
            // other rows hide the image.
            if(courseAllIndex.get(index) == -1){
                ct_nfc_audio_c_title_img.setVisibility(View.VISIBLE);
                ct_nfc_audio_c_title_txt.setTypeface(null,Typeface.BOLD);
                ct_nfc_audio_c_title_txt.setTextColor(Color.DKGRAY);
                ct_nfc_audio_c_title_txt.setTextSize(TypedValue.COMPLEX_UNIT_PX, myTextSize);//기본 크기
            }else{
                ct_nfc_audio_c_title_img.setVisibility(View.INVISIBLE);
                ct_nfc_audio_c_title_txt.setTypeface(null,Typeface.NORMAL);
                ct_nfc_audio_c_title_txt.setTextColor(Color.BLACK);
                // Mission rows use nine tenths of the size with integer division, so 40 px becomes
                // 36 px.
                ct_nfc_audio_c_title_txt.setTextSize(TypedValue.COMPLEX_UNIT_PX, 9 * myTextSize / 10);
            }

            // Only mission rows react: they move the map to the mission number minus one and close
            // the dialog, while title and separator taps do nothing.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CLog.d("ijk_ct", "AllContentsAdapterNfc position is " + index);

                    if(courseAllIndex.get(index) != -1 && courseAllIndex.get(index) != -2){

                        int index2 = courseAllIndex.get(index) -1;
                        goToPositionAndShowBalloon(index2);

                        if(dialogCourse != null){
                            dialogCourse.dismiss();
                        }

                    }

                }
            });

            return convertView;

        }

    }

    //코스명은 -1, 코스 구분용 빈 줄은 -2, 나머지는 미션 번호
    private ArrayList<String> courseAllName = new ArrayList<String>();
    private ArrayList<Integer> courseAllIndex = new ArrayList<Integer>();

    /**
     * Posts a submission for the first mission from a new thread. The body holds session, edu
     * code, team code, a work_list with one empty image pair, and the first mission's code and
     * theme type, and mResponseHandler checks the reply.
     */
    protected void sendSubmitData()
    {
        new Thread(new Runnable() {

            public void run() {

                ArrayList<String> work_img_data_submit = new ArrayList<String>();
                ArrayList<String> work_thumb_img_data_submit = new ArrayList<String>();

                HTTP_Network httpNetwork = new HTTP_Network();
                httpNetwork.nAPI = 30;
                httpNetwork.responseHandler = mResponseHandler;
                JSONObject jsonObject = new JSONObject();
                JSONArray jsonArray_current = new JSONArray();
                ArrayList<NameValuePair> nameValuePairs = null;

                try {
                    nameValuePairs = new ArrayList<NameValuePair>();


                    nameValuePairs.add(new BasicNameValuePair("session", PelrolixConfig.instance().getGlobalUC().g_session_code));
                    // The edu code here comes from getSelectedEduIndex, unlike the other requests
                    // in this class, which use g_EduListIndex.
                    nameValuePairs.add(new BasicNameValuePair("edu_code", PelrolixConfig.instance().getGlobalEC().get(PelrolixConfig.instance().getSelectedEduIndex()).g_edu_code));
                    nameValuePairs.add(new BasicNameValuePair("team_code", PelrolixConfig.instance().getGlobalTC().g_team_code));

                    // A single empty entry gives work_list one object whose work_img and
                    // work_thum_img are both empty strings.
                    work_img_data_submit.add("");
                    work_thumb_img_data_submit.add("");

                    for (int i = 0; i < work_img_data_submit.size(); i++) {
                        JSONObject jobj = new JSONObject();
                        try {

                            jobj.put("work_img", work_img_data_submit.get(i));
                            jobj.put("work_thum_img", work_thumb_img_data_submit.get(i));
                            jsonArray_current.put(jobj);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    try {
                        jsonObject.put("work_list", jsonArray_current);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    nameValuePairs.add(new BasicNameValuePair("mission_data", jsonObject.toString()));
                    nameValuePairs.add(new BasicNameValuePair("mission_desc", ""));
                    nameValuePairs.add(new BasicNameValuePair("mission_code", (PelrolixConfig.instance().getGloablEMC().get(0)).g_mission_code));
                    nameValuePairs.add(new BasicNameValuePair("org_code", PelrolixConfig.instance().getGlobalUC().g_org_code));
                    nameValuePairs.add(new BasicNameValuePair("party_code", PelrolixConfig.instance().getGlobalUC().g_party_code));
                    nameValuePairs.add(new BasicNameValuePair("theme_type", (PelrolixConfig.instance().getGloablEMC().get(0)).g_mission_theme_type));
                    nameValuePairs.add(new BasicNameValuePair("edu_join_code", PelrolixConfig.instance().getGlobalTC().g_edu_join_code));


                } catch (Exception e) {
                    e.printStackTrace();
                }

                CLog.d("ijk_audio_mission_success", "Submit parmas");

                String urlForSend = PelrolixConfig.instance().getPrefixURL() + "Education/submitMissionForSelfGuide.jsp";
                urlForSend = PelrolixUtil.jspConvertToDo(urlForSend);
                httpNetwork.requestPost(urlForSend, nameValuePairs);

            }


        }).start();
    }

    // Create a response handler
    ResponseHandler<String> mResponseHandler = new ResponseHandler<String>() {

        // A non-200 status throws ClientProtocolException; both other paths only log and return
        // null, so the response body is never read.
        public String handleResponse(HttpResponse response) throws IOException {
            // check response status code

            int responseCode = response.getStatusLine().getStatusCode();
            if (responseCode != 200) {
                CLog.d("ijk_audio_mission_success", "audio guide call to server is Error 2");
                throw new ClientProtocolException((new StringBuilder("ijk_war ")).append("Unexpected response status: ").append(responseCode).toString());
            }
            HttpEntity httpEntity = response.getEntity();
            if (httpEntity != null) {

                CLog.d("ijk_audio_mission_success", "audio guide call to server is OK");

                return null;
            } else {
                CLog.d("ijk_audio_mission_success", "audio guide call to server is Error 1");

                return null;
            }
        }
    };


    /**
     * Most recently created marker; the GPS handler and setIconComplete both overwrite it.
     */
    private MapPOIItem myMarker;
    /**
     * Tag of the my-position marker; mission markers skip this value by shifting every index from
     * 2000 up by one.
     */
    private final static int CURRENT_POSITION_VALUE = 2000;

    private final static int WHAT_GPS_SUCCESS = 1;


    /**
     * Created in onCreate, and removed from mapViewContainer by the back button and back key
     * before finishing.
     */
    private MapView mapView;
    private ViewGroup mapViewContainer;




    /**
     * Per-mission parallel lists, all indexed by mission array index, which is the database
     * sequence minus one, and filled together in onCreate.
     */
    private ArrayList<Double> missionLatitude = new ArrayList<Double>();
    private ArrayList<Double> missionLongitude = new ArrayList<Double>();
    private ArrayList<String> missionStyle = new ArrayList<String>();
    private ArrayList<String> missionStartNfc = new ArrayList<String>();
    private ArrayList<String> missionNfcSn = new ArrayList<String>();
    private ArrayList<String> missionTitle = new ArrayList<String>();
    private ArrayList<String> missionGroup = new ArrayList<String>();
    private ArrayList<String> missionIcon = new ArrayList<String>();
    private ArrayList<String> missionIconComplete = new ArrayList<String>();
    private ArrayList<String> missionIconStart = new ArrayList<String>();
    private ArrayList<String> missionPoint = new ArrayList<String>();

    /**
     * Opened lazily by queryMissionCount or queryMissionTable, whichever runs first.
     */
    private WarTableMissionDBAdapter mDBA;
    private ImageButton treasure_mission_map_back;
    private TextView treasure_mission_map_title;

    /**
     * Both stay 0 until the first fix; the my-position button checks myLongitude against 0.
     */
    private double myLongitude = 0;
    private double myLatitude = 0;


    /**
     * Timer for style "11" only; onDestroy cancels it when it was created.
     */
    private Timer mTimer;
    private TimerTask mTimerTask;
    private TextView treasure_mission_map_timer;
    private Long elapsed_time;
    /**
     * 99:59:59 in milliseconds: (99 * 3600 + 59 * 60 + 59) * 1000 = 359,999,000.
     */
    private Long MAX_TIME = 359999000L;//99:59:59~

    /**
     * Receives each tick on the main thread, cancels the timer at MAX_TIME, then saves and shows
     * the value so a reopened map resumes from it.
     */
    final Handler handlerTimer = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                Long rTime = (Long) msg.obj;
                CLog.d("ijk_timer", "map -  rTime : " + rTime);

                if(rTime >= MAX_TIME){//시간초과인 경우
                    mTimer.cancel();
                }

                saveTimer(rTime);

                showCurrentTimer(rTime);

            }
        }
    };

    /**
     * Reads the elapsed time under <email>_timer_map_<edu code>; returns 0 when nothing was saved.
     */
    private long getTimer(){
        SharedPreferences dataSet = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        int myIndex = PelrolixConfig.instance().getGlobalCP().g_EduListIndex;
        String eduCode = PelrolixConfig.instance().getGlobalEC().get(myIndex).g_edu_code;
        String d = PelrolixConfig.instance().getEmailId() + "_timer_map_" + eduCode;
        return dataSet.getLong(d, 0);
    }

    private void saveTimer(long rTime){
        CLog.d("ijk_timer", "map - save timer and " + rTime);
        SharedPreferences dataSet = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor e = dataSet.edit();
        int myIndex = PelrolixConfig.instance().getGlobalCP().g_EduListIndex;
        String eduCode = PelrolixConfig.instance().getGlobalEC().get(myIndex).g_edu_code;
        String d = PelrolixConfig.instance().getEmailId() + "_timer_map_" + eduCode;
        e.putLong(d, rTime);
        e.commit();
    }

    /**
     * Splits milliseconds into hours, minutes and seconds; 3,725,000 ms gives 1 h, 2 min and 5 s,
     * shown as "01:02:05". Hours are not wrapped at 24.
     */
    private void showCurrentTimer(long rTime){
        Long hours = rTime / (1000*60*60);
        Long minutes = (rTime / (1000*60) % 60);
        Long seconds = (rTime / 1000) % 60;
        String timeString = String.format("%02d", hours) + ":" + String.format("%02d", minutes) + ":" + String.format("%02d", seconds);
        treasure_mission_map_timer.setText(timeString);
    }

    /**
     * Sets the flag <email>_last_popup_show_<edu code> so the all-cleared message is shown once.
     */
    private void saveLastMissionPopup(){
        SharedPreferences dataSet = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor e = dataSet.edit();
        int myIndex = PelrolixConfig.instance().getGlobalCP().g_EduListIndex;
        String eduCode = PelrolixConfig.instance().getGlobalEC().get(myIndex).g_edu_code;
        String d = PelrolixConfig.instance().getEmailId() + "_last_popup_show_" + eduCode;
        e.putBoolean(d, true);
        CLog.d("ijk_treasure","map - saveLastMissionPopup - " + eduCode);
        e.commit();
    }

    /**
     * Reads the same flag, false until saveLastMissionPopup has run.
     */
    private boolean getLastMissionPopup(){
        SharedPreferences dataSet = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        int myIndex = PelrolixConfig.instance().getGlobalCP().g_EduListIndex;
        String eduCode = PelrolixConfig.instance().getGlobalEC().get(myIndex).g_edu_code;
        String d = PelrolixConfig.instance().getEmailId() + "_last_popup_show_" + eduCode;
        boolean last_image_register_popup_show = dataSet.getBoolean(d, false);
        CLog.d("ijk_treasure","map - getLastMissionPopup - " + eduCode  + " : " + last_image_register_popup_show);
        return last_image_register_popup_show;
    }

    /**
     * Saves the indexes of all missions at "4" as the list's text form, such as "[0, 2, 5]", under
     * <email>_<edu code>_mission_clear_index.
     */
    private void saveMissionClearIndex(){
        SharedPreferences dataSet = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor e = dataSet.edit();
        int myIndex = PelrolixConfig.instance().getGlobalCP().g_EduListIndex;
        String eduCode = PelrolixConfig.instance().getGlobalEC().get(myIndex).g_edu_code;
        ArrayList<Integer> clearIndex = new ArrayList<Integer>();
        for(int i=0; i<PelrolixConfig.instance().getGloablEMC().size(); i++){
            if(PelrolixConfig.instance().getGloablEMC().get(i).g_mission_status.equals("4")){
                clearIndex.add(i);
            }
        }
        String d = PelrolixConfig.instance().getEmailId() + "_" + eduCode + "_mission_clear_index";
        CLog.d("ijk_treasure","saveMissionClearIndex and " + d + " -> " + clearIndex);
        e.putString(d, "" + clearIndex);
        e.commit();
    }

    /**
     * Opens the review screen for a result; its return closes the map with the go-home result.
     */
    private void showReviewActivity(){
        Intent intent = new Intent();
        intent.setClass(this, CTWarMissionReview.class);
        if(g_contents_style.equals("4")) {
            intent.putExtra("isFromTreasure", true);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivityForResult(intent, REQ_WAR_MISSION_REVIEW);
    }

    /**
     * Opens the completion screen for a result, which either closes the map or leads to the review
     * screen.
     */
    private void showCompletePopup(){
        Intent intent = new Intent();
        intent.setClass(this, CTWarMissionComplete.class);
        if(g_contents_style.equals("4")) {
            intent.putExtra("isFromTreasure", true);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivityForResult(intent, REQ_WAR_MISSION_COMPLETE);
    }

    /**
     * Redraws markers after a mission result. Dolbal missions whose group is complete get a marker
     * with the normal icon, and every mission at "4" gets a marker with the completed icon; the
     * old marker found by tag i is removed first.
     */
    private void setIconComplete(){
        //여럿이 미션 클리어 되었기 때문에 모두 해줘야함
        for(int i=0; i<war_mission_last_index; i++){

                //돌발완료 처리(모두 미션이 끝났을 때)
                if (isDolbalMission(i)) {
                    if (isCompleteAllForSameGroupExceptDolbal(i)) {

                        MapPOIItem poi = mapView.findPOIItemByTag(i);
                        if( poi != null ){
                            mapView.removePOIItem(poi);
                            CLog.d("ijk_treasure", "remove complete poi & tag is " + i);
                        }

                        MapPOIItem marker = new MapPOIItem();
                        myMarker = marker;
                        if(i>=2000){
                            marker.setTag(i+1);
                        }else {
                            marker.setTag(i);
                        }
                        marker.setItemName(missionTitle.get(i));
                        MapPoint mapPointMarker = MapPoint.mapPointWithGeoCoord(missionLatitude.get(i), missionLongitude.get(i));

                        marker.setMapPoint(mapPointMarker);
                        marker.setMarkerType(MapPOIItem.MarkerType.CustomImage);

                        imgFile = new File(missionIcon.get(i));
                        if (imgFile.exists()) {
                            imageBitmapMapIcon = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
                            marker.setCustomImageBitmap(imageBitmapMapIcon);
                        }

                        mapView.addPOIItem(marker);

                    }
                }
            //완료 처리
            if(PelrolixConfig.instance().getGloablEMC().get(i).g_mission_status.equals("4")) {
                MapPOIItem poi = mapView.findPOIItemByTag(i);
                if( poi != null ){
                    mapView.removePOIItem(poi);
                    CLog.d("ijk_treasure", "remove complete poi & tag is " + i);
                }

                MapPOIItem marker = new MapPOIItem();
                myMarker = marker;
                if(i>=2000){
                    marker.setTag(i+1);
                }else {
                    marker.setTag(i);
                }
                marker.setItemName(missionTitle.get(i));
                MapPoint mapPointMarker = MapPoint.mapPointWithGeoCoord(missionLatitude.get(i), missionLongitude.get(i));

                marker.setMapPoint(mapPointMarker);
                marker.setMarkerType(MapPOIItem.MarkerType.CustomImage);

                imgFile = new File(missionIconComplete.get(i));
                if (imgFile.exists()) {
                    imageBitmapMapIcon = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
                    marker.setCustomImageBitmap(imageBitmapMapIcon);
                }

                mapView.addPOIItem(marker);
            }
        }
    }

    /**
     * Warns when the network is unavailable and picks one of five title backgrounds on every
     * resume. nextInt(5) yields 0 to 4: values 1 to 4 load t_title_1 to t_title_4, and 0 falls to
     * the else branch and loads t_title_5.
     */
    @Override
    protected void onResume()
    {
        super.onResume();

        if(!PelrolixUtil.isNetworkAvailable(getApplicationContext()))
        {
            Toast.makeText(getApplicationContext(), getString(R.string.war_82), Toast.LENGTH_LONG).show();
        }

        int range = 5;
        int randomTitleNumber = new Random().nextInt(range) + 0;

        if(randomTitleNumber == 1){
            imgFile = new File(getContentsPathForMissionMapIcon() + "/t_title_1.png");
            if(imgFile.exists()) {
                imageBitmapTitle = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
                BitmapDrawable bitmapDrawable = new BitmapDrawable(imageBitmapTitle);
                treasure_mission_map_title_layout.setBackground(bitmapDrawable);
            }
        }else if(randomTitleNumber == 2){
            imgFile = new File(getContentsPathForMissionMapIcon() + "/t_title_2.png");
            if(imgFile.exists()) {
                imageBitmapTitle = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
                BitmapDrawable bitmapDrawable = new BitmapDrawable(imageBitmapTitle);
                treasure_mission_map_title_layout.setBackground(bitmapDrawable);
            }
        }else if(randomTitleNumber == 3){
            imgFile = new File(getContentsPathForMissionMapIcon() + "/t_title_3.png");
            if(imgFile.exists()) {
                imageBitmapTitle = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
                BitmapDrawable bitmapDrawable = new BitmapDrawable(imageBitmapTitle);
                treasure_mission_map_title_layout.setBackground(bitmapDrawable);
            }
        }else if(randomTitleNumber == 4){
            imgFile = new File(getContentsPathForMissionMapIcon() + "/t_title_4.png");
            if(imgFile.exists()) {
                imageBitmapTitle = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
                BitmapDrawable bitmapDrawable = new BitmapDrawable(imageBitmapTitle);
                treasure_mission_map_title_layout.setBackground(bitmapDrawable);
            }
        }else{
            imgFile = new File(getContentsPathForMissionMapIcon() + "/t_title_5.png");
            if(imgFile.exists()) {
                imageBitmapTitle = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
                BitmapDrawable bitmapDrawable = new BitmapDrawable(imageBitmapTitle);
                treasure_mission_map_title_layout.setBackground(bitmapDrawable);
            }
        }

    }




}//end of class
