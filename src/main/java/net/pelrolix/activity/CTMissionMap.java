/*
 * Shows a course's map screen. The background is a map image loaded from the downloaded contents
 * folder. On it sit one tappable icon per mission row and, when a detail-view table exists, a
 * second layer of detail-view icons. Each icon is placed by scaling stored bitmap-pixel
 * coordinates to the laid-out view size. onCreate reads course state from the config singleton and
 * the local tables into position lists and decoded bitmaps, then onWindowFocusChanged places the
 * icons once view sizes are known. Mission results, GPS updates, broadcasts, payment replies and a
 * debug auto-clear all change the shared mission list and redraw through locateButton, while
 * touches pan and zoom the zoom layout.
 */
package net.pelrolix.activity;

import android.animation.ObjectAnimator;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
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

import net.pelrolix.Beacon.BeaconMissionInfo;
import net.pelrolix.R;
import net.pelrolix.adapter.WarQnAARDBAdapter;
import net.pelrolix.adapter.WarQnADBAdapterExtend;
import net.pelrolix.adapter.WarQnAFourDBAdapter;
import net.pelrolix.adapter.WarQnAFourIctDBAdapter;
import net.pelrolix.adapter.WarQnALineDBAdapter;
import net.pelrolix.adapter.WarQnALineIctDBAdapter;
import net.pelrolix.adapter.WarQnAOXDBAdapter;
import net.pelrolix.adapter.WarQnAOXIctDBAdapter;
import net.pelrolix.adapter.WarQnAShortDBAdapter;
import net.pelrolix.adapter.WarQnAShortIctDBAdapter;
import net.pelrolix.adapter.WarTableDetailViewDBAdapter;
import net.pelrolix.adapter.WarTableMissionDBAdapter;
import net.pelrolix.intro.Intro;
import net.pelrolix.util.CLog;
import net.pelrolix.util.PelrolixUtil;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.ResponseHandler;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CTMissionMap extends AppCompatActivity {
    private ImageView iv_war_map_mission;
    private ImageView iv_war_map_detail_view;
    /**
     * Index into the getGlobalEC() list, taken from the "mainViewIndex" extra with 0 as the
     * default. It selects the coupon list, contents style, free mission count and title, and is
     * passed on to CTProgress and CTChoicePayment. Several other lookups in this class index the
     * same list with getGlobalCP().g_EduListIndex instead.
     */
    private int mainViewIndex = 0;
    private ImageButton ct_mission_map_coupon;


    private ImageButton ct_mission_map_progress;

    private ScrollView ct_mission_map_scroll_view;

    /**
     * Mission table adapter, opened on first use by queryMissionCount or queryMissionTable and
     * reused afterwards.
     */
    private WarTableMissionDBAdapter mDBA;
    /**
     * Number of mission rows from queryMissionCount. For audio guides that query is skipped, so
     * this stays 0: locateButton then adds no icons and the progress button counts no missions.
     */
    private int war_mission_last_index = 0;
    /**
     * These mDBA_* fields are scratch outputs of queryMissionTable, overwritten on every call.
     * Callers read them right after the call, for example startMissionActivityType reads the type
     * and code. queryDetailView also writes mDBA_map_type.
     */
    private int mDBAIndex;
    private int mDBA_mission_sequence;
    private String mDBA_mission_code;
    private String mDBA_mission_type;
    private int mDBA_mission_xpoint;
    private int mDBA_mission_ypoint;
    private String mDBA_map_type;

    private ImageButton ct_mission_map_back;
    private TextView ct_mission_map_title;


    /**
     * One adapter per mission question table, each opened on the first portfolio URL lookup for
     * its mission type and then kept for reuse.
     */
    private WarQnALineDBAdapter mDBALine;
    private WarQnALineIctDBAdapter mDBA_line_ict;
    private WarQnAARDBAdapter mDBAAR;
    private WarQnAOXIctDBAdapter mDBA_ox_ict;
    private WarQnAOXDBAdapter mDBAOX;
    private WarQnAShortDBAdapter mDBAShort;
    private WarQnADBAdapterExtend mDBAExt_Text;
    private WarQnADBAdapterExtend mDBAExt_9;
    private WarQnADBAdapterExtend mDBAExt_6;
    private WarQnADBAdapterExtend mDBAExt_5;
    private WarQnADBAdapterExtend mDBAExt_4;
    private WarQnADBAdapterExtend mDBAExt_accelerometer;
    private WarQnAFourDBAdapter mDBAFour;
    private WarQnAFourIctDBAdapter mDBA_4_ict;
    private WarQnAShortIctDBAdapter mDBA_6_ict;
    /**
     * Result code a mission activity returns, together with a "war_mission_index" extra, to have
     * onActivityResult mark that mission cleared.
     */
    public static final int RES_WAR_MISSION_RESULT_OK = 2001;
    /**
     * Request code used for every mission type launched by startMissionActivityType, so
     * onActivityResult handles all of their results in one branch.
     */
    private final int REQ_WAR_MISSION = 2000;


    // mission complete 관련
    private final int REQ_WAR_MISSION_COMPLETE = 3000;
    /**
     * Result codes sent back by CTWarMissionComplete for REQ_WAR_MISSION_COMPLETE. GO_HOME is also
     * passed up to this activity's own caller through setResult.
     */
    private final int REQ_WAR_MISSION_COMPLETE_GO_HOME = 3001;
    private final int REQ_WAR_MISSION_COMPLETE_GO_REVIEW = 3002;

    //review 관련
    private final int REQ_WAR_MISSION_REVIEW = 4000;
    /**
     * Result codes this activity sets for its own caller: REPAY from the expiry dialog,
     * GO_TO_MY_PAGE from the group code info dialog.
     */
    private final int REQ_WAR_MISSION_MAP_REPAY = 3005;
    private final int REQ_WAR_MISSION_MAP_GO_TO_MY_PAGE = 3006;

    // payment request and results
    private static final int CT_DETAIL_VIEW_PAY = 830;
    /**
     * Result codes CTChoicePayment can return for CT_DETAIL_VIEW_PAY, each with its own branch in
     * onActivityResult.
     */
    private static final int CT_DETAIL_VIEW_PAY_GROUP_CODE_SUCCESS = 831;
    private static final int CT_DETAIL_VIEW_PAY_CARD_SUCCESS = 832;
    private static final int CT_DETAIL_VIEW_PAY_GROUP_SUCCESS = 833;


    /**
     * Detail-view layer: its own layout, background image and scroll view, shown and hidden
     * separately from the mission layer.
     */
    private RelativeLayout ct_mission_map_layout_detail_view;
    private ImageView ct_mission_map_bg_detail_view;
    private ScrollView ct_mission_map_scroll_view_detail_view;

    //map activity layout
    private RelativeLayout ct_mission_map_layout;
    /**
     * Background image of the mission layer. Its laid-out width and height are the device side of
     * the scale ratios in locateButton.
     */
    private ImageView ct_mission_map_bg;
    //map activity layout

    private boolean is_map_type_old;
    /**
     * is_map_type_old (the previous field) comes from the first row's map type: null or "0" means
     * old. Old type stretches the map with FIT_XY and uses Button icons with the old-type offsets;
     * new type keeps the aspect ratio and adds the user marker and auto-scroll. This flag is set
     * only for audio guides, from the first detail row: null or "0" selects the larger w_120px
     * icon with the plain background, anything else the w_80px numbered icon.
     */
    private boolean is_icon_type_jeju_stone;

    private RelativeLayout ct_mission_map_title_layout;
    private View ct_mission_map_title_layout_under_line;

    private ImageButton ct_mission_map_purchase;

    /**
     * Scratch file and bitmap reused for each optional button image; each decoded bitmap is handed
     * to a new BitmapDrawable.
     */
    private Bitmap imageBitmapButton;
    private File imgFile;

    /**
     * Mission icon positions in bitmap pixels. Entry i holds the row with sequence i + 1.
     */
    private ArrayList<Integer> missionIconPositionX = new ArrayList<Integer>();
    private ArrayList<Integer> missionIconPositionY = new ArrayList<Integer>();
    /**
     * Optional custom icon bitmaps from the map folder. Each stays null when its file is missing,
     * and locateButton then falls back to a drawable resource.
     */
    private Bitmap imageBitmapMapIcon;
    private Bitmap imageBitmapMissionActive;
    private Bitmap imageBitmapMissionClear;
    private Bitmap imageBitmapMissionLock;
    private Bitmap imageBitmapDolbalActive;
    private Bitmap imageBitmapDolbalClear;
    /**
     * imageBitmap and imageBitmapDetailView are two decodes of the same map.png. While either is
     * null, the matching locate method returns without placing icons.
     */
    private Bitmap imageBitmap;
    private Bitmap imageBitmapDetailView;

    /**
     * Index of the first mission that is neither cleared nor a Dolbal mission, set by
     * locateButton. A tap on that index is allowed to start the mission. When every mission is
     * cleared it keeps its earlier value, which starts at 0.
     */
    private int activeMissionIconNo = 0;
    /**
     * Makes onWindowFocusChanged place the icons and start the auto-scroll only on the first focus
     * gain.
     */
    private boolean isOneTime = false;

    /**
     * Portfolio URL read by the queryMission* methods and sent by sendSubmitData. A lookup that
     * returns no rows leaves the earlier value in place.
     */
    private String mDBA_portfolio_url = "";

    /**
     * Most recently started icon animation. It is overwritten for each active icon, so it only
     * keeps the last one.
     */
    private AnimationDrawable ani_war_button_active;

    /**
     * Icons added by the last locateButton run. The next run removes exactly these before adding
     * new ones, so redraws do not stack duplicate icons.
     */
    private ArrayList<View> viewArraryMissionButton = new ArrayList<View>();
    private String pathImage;

    //panning(드래깅) 관련
    private final int BUTTON_ICON_ANIMATION_TIME = 1000;
    /**
     * Auto-scroll animator from onWindowFocusChanged. dispatchTouchEvent cancels it on any touch,
     * so a user drag stops the scroll.
     */
    private ObjectAnimator oAnimator;
    /**
     * User marker shown above the active mission on new-type maps. It is created by the first
     * locateButton that finds an active mission and reused after that.
     */
    private View viewForUser;
    /**
     * Bob distance of the user marker in pixels, read from the h_50px dimension in onCreate.
     */
    private float buttonIconOffsetY;
    // moves the user icon up and down in turn
    final Handler handlerButton = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Messages 1 and 2 alternate: 1 moves the marker down by buttonIconOffsetY and queues
            // 2, and 2 moves it up and queues 1, each after BUTTON_ICON_ANIMATION_TIME. The loop
            // runs until onDestroy or locateButton removes both messages. Each target is computed
            // from the marker's current getY(), which already includes any earlier translation.
            if (msg.what == 1) {
                viewForUser.animate()
                        .translationY(viewForUser.getY() + buttonIconOffsetY)
                        .setDuration(BUTTON_ICON_ANIMATION_TIME);
                viewForUser.bringToFront();
                handlerButton.sendEmptyMessageDelayed(2, BUTTON_ICON_ANIMATION_TIME);
            } else if (msg.what == 2) {
                // Upward half of the bob, which queues the downward half again.
                viewForUser.animate()
                        .translationY(viewForUser.getY() - buttonIconOffsetY)
                        .setDuration(BUTTON_ICON_ANIMATION_TIME);
                viewForUser.bringToFront();
                handlerButton.sendEmptyMessageDelayed(1, BUTTON_ICON_ANIMATION_TIME);
            }

        }
    };
    /**
     * Base duration of the startup auto-scroll to currentActiveIconY, scaled by how far down the
     * map the active icon sits. Example: an icon at y 2000 on a 4000-pixel bitmap gives 0.5 × 5000
     * = 2500 ms.
     */
    private int moveAnimationTime = 5000;
    /**
     * Lower bound for that duration. An icon at y 200 on 4000 would give 250 ms, so the scroll is
     * raised to 1500 ms.
     */
    private float moveAnimationTimeMin = 1500;
    //panning(드래깅) 관련
    private int currentActiveIconY;
    /**
     * Mission icons are square, a quarter of the device width on each side. A 1080-pixel wide
     * device gives 270 × 270 icons.
     */
    private int iconWidth;
    private int iconHeight;


    /**
     * Icon size in pixels, written as a side effect by getButtonOffsetXOldType and
     * getButtonOffsetYOldType.
     */
    private int war_detail_view_bt_img_width;

    /**
     * Number of detail-view rows, 0 when no detail table exists.
     */
    private int war_mission_last_index_detail_view = 0;
    /**
     * Detail icons from the last locateButtonDetailView run, removed before each redraw.
     */
    private ArrayList<View> viewArraryMissionButtonDetailView = new ArrayList<View>();
    private ArrayList<Integer> missionIconPositionXDetailView = new ArrayList<Integer>();
    private ArrayList<Integer> missionIconPositionYDetailView = new ArrayList<Integer>();
    /**
     * Scratch outputs of queryDetailView. This class reads only the x and y points, map type and
     * icon type from them.
     */
    private String mDBA_media_file_name;
    private String mDBA_image_file_name;
    private String mDBA_sound_file_name;
    private String mDBA_explain_text;
    private int mDBA_xpoint;
    private int mDBA_ypoint;
    private int mDBAIndex_detail_view;
    private int mDBA_media_type;
    private String mDBA_beacon_uuid;
    private String mDBA_major;
    private String mDBA_minor;
    private String mDBA_message_text;
    private int mDBA_tag;
    private String mDBA_image_list;
    private String mDBA_icon_type;
    /**
     * Detail-view table adapter, opened on first use by any of the three queryDetailView* methods.
     */
    private WarTableDetailViewDBAdapter mDBADetailView;


    /**
     * Background music player, created by the first startMusic, paused in onPause and released in
     * onDestroy.
     */
    private MediaPlayer mp;

    //zoom 관련 상수
    private static final int NONE = 0;
    /**
     * Touch modes: DRAG after a single-finger down, ZOOM after a second finger goes down, NONE
     * after any finger lifts.
     */
    private static final int DRAG = 1;
    private static final int ZOOM = 2;

    //zoom 관련 변수
    private int mode = NONE;
    /**
     * posX1/posY1 are the last drag sample applied; posX2/posY2 are the current one.
     */
    private int posX1 = 0, posX2 = 0;
    private int posY1 = 0, posY2 = 0;

    /**
     * Positions of the previous (1) and current (2) ACTION_DOWN, compared to detect a double tap.
     */
    private int posX1Double = 0, posX2Double = 0;
    private int posY1Double = 0, posY2Double = 0;


    /**
     * Finger spacing at the last applied zoom step (old) and at the current move (new).
     */
    private float oldDist = 1f;
    private float newDist = 1f;

    //zoom 관련 변수 end
    private float zoomRatio;

    //zoom 관련 보정 변수
    private static final float ZOOM_MAX_RATIO = 5f;
    /**
     * Zoom scale stays within 1× and 5×. A double tap jumps straight to the maximum.
     */
    private static final float ZOOM_MIN_RATIO = 1f;

    /**
     * Tuning values: the drag threshold in pixels, a drag speed multiplier, the spacing change
     * needed before a zoom step, a divisor that turns a spacing change into a scale step, and the
     * largest move still counted as a double tap.
     */
    private float zoomMaxRatio = ZOOM_MAX_RATIO;
    private float zoomMinRatio = ZOOM_MIN_RATIO;
    private float dragMargin = 20;
    private float dragSensibility = 2;
    private float zoomMargin = 20;
    private float zoomSensibility = 500;
    private float doubleTapSensibility = 50;
    //zoom 관련 보정 변수 end
    private RelativeLayout rl_zoom_layout;

    //double tap 체크
    private static final int MAX_DURATION = 200;
    /**
     * Times of the previous and current ACTION_DOWN in milliseconds, used with MAX_DURATION (200
     * ms) for double taps.
     */
    private long oldTime = 0;
    private long newTime = 0;

    /**
     * Set to true only for audio guides in onCreate. It turns on the zoom handling in
     * dispatchTouchEvent.
     */
    private boolean isPossibleTouchEvent = false;
    /**
     * Screen rectangle of the zoom layout, refreshed on each handled touch and read by
     * doubleTapZoom.
     */
    private Rect recZoomLayout = new Rect();
    /**
     * True when g_is_from_free_trial is "Y". A successful card or group code payment clears it.
     */
    private boolean isFreeTrial = false;
    /**
     * Number of missions playable in a free trial or after expiry. A tap on index i is blocked
     * when i + 1 > freeMissionNo. Example: with 2, indexes 0 and 1 open and index 2 shows a pay
     * dialog.
     */
    private int freeMissionNo;

    /**
     * On BROADCAST_DOLBAL_FINISH the whole mission layer is redrawn from the shared mission list.
     * The index extra is only logged.
     */
    private BroadcastReceiver broadcastReceiverForDolbalFinish = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // -1 when the sender gave no index. Either way the redraw below still runs.
            int dolbalIndex = intent.getIntExtra("dolbal_finish_index", -1);
            CLog.d("ijk", "onReceive broadcastReceiverForDolbalFinish!!! index is " + dolbalIndex);
            locateButton();


        }

    };

    /**
     * On BROADCAST_DETAIL_VIEW_BLINK the detail layer is redrawn. The blink state itself is not
     * read from the intent; locateButtonDetailView reads it from preferences.
     */
    private BroadcastReceiver broadcastReceiverForDetailViewButtonBlink = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // blinkTime is only logged.
            int detailViewButtonIndex = intent.getIntExtra("detail_view_button_index", -1);
            int blinkTime = intent.getIntExtra("detail_view_button_blink", 0);
            CLog.d("ijk", "onReceive broadcastReceiverForDetailViewButtonBlink!!! index is " + detailViewButtonIndex + " /state : " + blinkTime);

            // An intent without an index extra does not redraw.
            if (detailViewButtonIndex != -1) {
                locateButtonDetailView();
            }

        }

    };

    /**
     * Called at the end of onCreate's normal path and undone in onDestroy.
     */
    private void registerDolbalFinishReceiver() {
        final IntentFilter theFilter = new IntentFilter();
        theFilter.addAction(BROADCAST_DOLBAL_FINISH);
        this.registerReceiver(broadcastReceiverForDolbalFinish, theFilter);
    }

    /**
     * unregisterReceiver throws IllegalArgumentException for a receiver that was never registered,
     * which happens when onCreate took the payment error path. The catch swallows that.
     */
    private void unregisterDolbalFinishReceiver() {
        try {
            this.unregisterReceiver(broadcastReceiverForDolbalFinish);
        } catch (final Exception e) {
        }
    }

    /**
     * The action string the sender must use for this receiver to fire.
     */
    public static final String BROADCAST_DOLBAL_FINISH = "net.pelrolix.activity.dolbal.finish";


    /**
     * Registered together with the Dolbal receiver at the end of onCreate.
     */
    private void registerDetailViewButtonBlinkReceiver() {
        final IntentFilter theFilter = new IntentFilter();
        theFilter.addAction(BROADCAST_DETAIL_VIEW_BLINK);
        this.registerReceiver(broadcastReceiverForDetailViewButtonBlink, theFilter);
    }

    /**
     * Swallows the same unregister exception as the Dolbal receiver.
     */
    private void unregisterDetailViewButtonBlinkReceiver() {
        try {
            this.unregisterReceiver(broadcastReceiverForDetailViewButtonBlink);
        } catch (final Exception e) {
        }
    }

    /**
     * The action string the sender must use for the detail blink receiver to fire.
     */
    public static final String BROADCAST_DETAIL_VIEW_BLINK = "net.pelrolix.activity.detail.view.blink";


    /**
     * Target coordinates of the mission being checked, overwritten on each pass of the loop in
     * checkCurrentGpsPosition.
     */
    private double gpsLatitude;
    private double gpsLongitude;
    /**
     * Activation radius in meters: the debug extra in GPS debug mode, otherwise the mission's own
     * radius.
     */
    private int radiusInMeter;
    /**
     * Device coordinates from the best last-known fix, 0 until a fix is read.
     */
    private double myLongitude = 0D;
    private double myLatitude = 0D;
    /**
     * Non-null while location updates are wanted. Setting it to null stops later work, because the
     * settings callback returns early when it is null.
     */
    private LocationManager lm;
    /**
     * Radius string from the "gps_debug_radius_meter" extra, parsed only when GPS debug mode is
     * on.
     */
    private String debugRadius;
    /**
     * Minimum time in milliseconds between location updates requested from each provider.
     */
    private long gpsRetryTime = 1000L;

    /**
     * Holds whichever of the expiry, free trial or auto-clear dialogs was shown last.
     */
    private AlertDialog alertDialogExpire;
    private AlertDialog.Builder builderExpire;
    private AlertDialog.Builder builderAutoClear;

    /**
     * File names looked up in the course's map folder by getContentsPathForMissionMap.
     */
    private String MAP_FOLDER_BG = "map.png";
    private String MAP_FOLDER_D_ACTIVE = "d_active.png";
    private String MAP_FOLDER_D_CLEAR = "d_clear.png";
    private String MAP_FOLDER_M_ACTIVE = "m_active.png";
    private String MAP_FOLDER_M_CLEAR = "m_clear.png";
    private String MAP_FOLDER_M_LOCK = "m_lock.png";

    /**
     * Parallel coupon lists. Index k in each list describes the same coupon, and the coupon dialog
     * and map activity read them by that shared index.
     */
    private ArrayList<String> couponNameArray = new ArrayList<String>();
    private ArrayList<String> couponImgArray = new ArrayList<String>();
    private ArrayList<String> couponLatitudeArray = new ArrayList<String>();
    private ArrayList<String> couponLongitudeArray = new ArrayList<String>();
    /**
     * True when the course's contents style is "5". Every mission can then be opened, is drawn in
     * the active style with a number, and the user marker is hidden.
     */
    private boolean isAllOpen = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be inflated before any findViewById call below.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ct_mission_map);

        Intent intent = getIntent();
        // Defaults to the first course when the extra is absent.
        mainViewIndex = intent.getIntExtra("mainViewIndex", 0);
        // Without a course list nothing else here can index it, so the app finishes every activity
        // in the task, starts Intro and ends the process.
        if (PelrolixConfig.instance().getGlobalEC() == null || PelrolixConfig.instance().getGlobalEC().size() == 0) {
            //payment error!!!
            CLog.d("ijk_ct", "payment error 2");
            finishAffinity();
            startActivity(new Intent(this, Intro.class));
            System.exit(0);
        } else {


            // Coupons are parsed only when the string is non-empty and not the literal "null".
            String g_coupon_list = PelrolixConfig.instance().getGlobalEC().get(mainViewIndex).g_coupon_list;
            if (g_coupon_list != null && g_coupon_list.equals("") == false && g_coupon_list.equals("null") == false) {
                ParserJson jParse = new ParserJson();
                // Each array element is parsed as its own JSON object carrying coupon_name,
                // coupon_img, coupon_latitude and coupon_longitude.
                ArrayList<String> coupon_array = jParse.parsingArray(g_coupon_list);
                if (coupon_array != null) {
                    for (int i = 0; i < coupon_array.size(); i++) {
                        try {
                            // A JSONException for one element is logged, and the loop goes on to
                            // the next element.
                            JSONObject obj = new JSONObject(coupon_array.get(i));
                            couponNameArray.add(obj.getString("coupon_name"));
                            couponImgArray.add(obj.getString("coupon_img"));
                            couponLatitudeArray.add(obj.getString("coupon_latitude"));
                            couponLongitudeArray.add(obj.getString("coupon_longitude"));

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }
            }

            String contents_style = PelrolixConfig.instance().getGlobalEC().get(mainViewIndex).g_contents_style;
            // Style "5" opens every mission; see isAllOpen.
            if (contents_style.equals("5")) {
                isAllOpen = true;
            }
            // The trial flag comes from the global team state, not from the selected course.
            String g_is_from_free_trial = PelrolixConfig.instance().getGlobalTC().g_is_from_free_trial;
            CLog.d("ijk_ct", "free trial - detail view CTMissionMap - g_is_from_free_trial is " + g_is_from_free_trial);
            if (g_is_from_free_trial.equals("Y")) {
                isFreeTrial = true;
            }
            String g_free_mission_no = PelrolixConfig.instance().getGlobalEC().get(mainViewIndex).g_free_mission_no;
            CLog.d("ijk_ct", "free trial - detail view CTMissionMap - g_free_mission_no is " + g_free_mission_no);
            // Parsed once here and compared against index + 1 in every tap handler.
            freeMissionNo = Integer.parseInt(g_free_mission_no);

            buttonIconOffsetY = getResources().getDimensionPixelOffset(R.dimen.h_50px);

            // May be null. It is only parsed when GPS debug mode is on.
            debugRadius = intent.getStringExtra("gps_debug_radius_meter");

            // From API 23 location is a runtime permission: GPS is set up only if it is already
            // granted, and no request is made here. Older versions get it at install time.
            if (Build.VERSION.SDK_INT >= 23) {
                checkVerifyPermission();
            } else {
                setupGps();
            }


            // The purchase button is hidden by default and shown only in a free trial, with the
            // optional b_purchase.png as its background.
            ct_mission_map_purchase = (ImageButton) findViewById(R.id.ct_mission_map_purchase);
            ct_mission_map_purchase.setVisibility(View.INVISIBLE);
            if (isFreeTrial) {
                ct_mission_map_purchase.setVisibility(View.VISIBLE);
                imgFile = new File(getContentsPathForMissionMap("b_purchase.png"));
                if (imgFile.exists()) {
                    imageBitmapButton = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
                    Drawable chatBtnImage = new BitmapDrawable(imageBitmapButton);
                    ct_mission_map_purchase.setBackground(chatBtnImage);
                }
            }
            // Opens the payment dialog with the trial-end title and message.
            ct_mission_map_purchase.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showFreeAndPay(true);
                }
            });
            // Sizes every new-type icon; the marker width is derived from it in
            // getUserButtonWidth.
            iconHeight = iconWidth = (int) (PelrolixConfig.mDeviceWidth / 4F);

            // Back finishes without setting a result.
            ct_mission_map_back = (ImageButton) findViewById(R.id.ct_mission_map_back);
            ct_mission_map_back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            // For styles matched by noSwipeAndShowNaviAtBottomAndIctStyle, the back button is
            // resized to h_163px × h_130px. The same style check repeats below for the title bar
            // and the title text.
            String g_contents_style = PelrolixConfig.instance().getGlobalEC().get(PelrolixConfig.instance()
                    .getGlobalCP().g_EduListIndex).g_contents_style;
            if (PelrolixConfig.instance().noSwipeAndShowNaviAtBottomAndIctStyle(g_contents_style)) {
                ViewGroup.LayoutParams layoutParams = ct_mission_map_back.getLayoutParams();
                layoutParams.width = getResources().getDimensionPixelSize(R.dimen.h_163px);
                layoutParams.height = getResources().getDimensionPixelSize(R.dimen.h_130px);

                ct_mission_map_back.setLayoutParams(layoutParams);
            }
            // An optional b_back.png replaces the default back image.
            imgFile = new File(getContentsPathForMissionMap("b_back.png"));
            if (imgFile.exists()) {
                imageBitmapButton = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
                Drawable chatBtnImage = new BitmapDrawable(imageBitmapButton);
                ct_mission_map_back.setBackground(chatBtnImage);
            }

            ct_mission_map_title_layout_under_line = findViewById(R.id.ct_mission_map_title_layout_under_line);
            ct_mission_map_title_layout = (RelativeLayout) findViewById(R.id.ct_mission_map_title_layout);
            String g_contents_style1 = PelrolixConfig.instance().getGlobalEC().get(PelrolixConfig.instance()
                    .getGlobalCP().g_EduListIndex).g_contents_style;
            // In that style the underline is hidden and the title bar gets the
            // z_ct_mission_map_top background.
            if (PelrolixConfig.instance().noSwipeAndShowNaviAtBottomAndIctStyle(g_contents_style1)) {
                ct_mission_map_title_layout_under_line.setVisibility(View.INVISIBLE);
                ct_mission_map_title_layout.setBackgroundResource(R.drawable.z_ct_mission_map_top);
            }
            ct_mission_map_title = (TextView) findViewById(R.id.ct_mission_map_title);
            // The title comes from the mainViewIndex course, while the style checks above use
            // g_EduListIndex.
            ct_mission_map_title.setText(PelrolixConfig.instance().getGlobalEC().get(mainViewIndex).g_edu_name);
            String g_contents_style2 = PelrolixConfig.instance().getGlobalEC().get(PelrolixConfig.instance()
                    .getGlobalCP().g_EduListIndex).g_contents_style;
            if (PelrolixConfig.instance().noSwipeAndShowNaviAtBottomAndIctStyle(g_contents_style2)) {
                ct_mission_map_title.setVisibility(View.INVISIBLE);
            }

            // Mission layer views; the background's size is read later in locateButton.
            ct_mission_map_layout = (RelativeLayout) findViewById(R.id.ct_mission_map_layout);
            ct_mission_map_bg = (ImageView) findViewById(R.id.ct_mission_map_bg);
            ct_mission_map_scroll_view = (ScrollView) findViewById(R.id.ct_mission_map_scroll_view);

            // The layout that dispatchTouchEvent scales and pivots for zoom.
            rl_zoom_layout = (RelativeLayout) findViewById(R.id.rl_zoom_layout);

            // Loads every detail row's position. Sequences are 1-based strings, so entry i holds
            // row i + 1.
            if (queryDetailViewExist()) {
                war_mission_last_index_detail_view = queryDetailViewCount();
                CLog.d("ijk_ct", "detail view CTMissionMap - war_mission_last_index_detail_view is " + war_mission_last_index_detail_view
                        + "/mainViewIndex is " + mainViewIndex + "/g_EduListIndex is " + PelrolixConfig.instance().getGlobalCP().g_EduListIndex);

                for (int i = 0; i < war_mission_last_index_detail_view; i++) {


                    // Each call resets and refills the mDBA_* detail fields, so the x and y are
                    // copied into the lists right away.
                    queryDetailView(i + 1 + "");
                    missionIconPositionXDetailView.add(mDBA_xpoint);
                    missionIconPositionYDetailView.add(mDBA_ypoint);

                    // For audio guides the first detail row decides map type and icon type. With
                    // no matching row mDBA_map_type is "", which is neither null nor "0", so the
                    // map counts as new type.
                    if (isAudioGuide() && i == 0) {
                        if (mDBA_map_type == null || mDBA_map_type.equals("0")) {
                            is_map_type_old = true;

                        } else {
                            is_map_type_old = false;
                        }


                        // null or "0" selects the larger plain icon style.
                        if (mDBA_icon_type == null || mDBA_icon_type.equals("0")) {
                            is_icon_type_jeju_stone = true;

                        } else {
                            is_icon_type_jeju_stone = false;
                        }
                        CLog.d("ijk_ct_bt", "is_icon_type_jeju_stone is " + is_icon_type_jeju_stone);
                    }

                }

            }
            // Audio guides skip the mission table entirely and only turn on touch zoom. Other
            // courses load every mission position.
            if (isAudioGuide()) {
                isPossibleTouchEvent = true;
            } else {
                // queryMissionCount returns -1 when reading fails, and the loop below then runs
                // zero times.
                war_mission_last_index = queryMissionCount();
                CLog.d("ijk_ct", "CTMissionMap - war_mission_last_index is " + war_mission_last_index + "/mainViewIndex is " + mainViewIndex + "/g_EduListIndex is " + PelrolixConfig.instance().getGlobalCP().g_EduListIndex);

                for (int i = 0; i < war_mission_last_index; i++) {


                    // Sequences are 1-based, so index i reads row i + 1.
                    queryMissionTable(i + 1);
                    missionIconPositionX.add(mDBA_mission_xpoint);
                    missionIconPositionY.add(mDBA_mission_ypoint);

                    // The first mission row decides the map type for non-audio courses. With no
                    // row mDBA_map_type stays null, which counts as old type.
                    if (i == 0) {
                        if (mDBA_map_type == null || mDBA_map_type.equals("0")) {
                            is_map_type_old = true;

                        } else {
                            is_map_type_old = false;
                        }
                    }

                }
            }


            ct_mission_map_layout_detail_view = (RelativeLayout) findViewById(R.id.ct_mission_map_layout_detail_view);
            ct_mission_map_bg_detail_view = (ImageView) findViewById(R.id.ct_mission_map_bg_detail_view);
            ct_mission_map_scroll_view_detail_view = (ScrollView) findViewById(R.id.ct_mission_map_scroll_view_detail_view);

            // button.png from the map folder becomes the user marker image.
            pathImage = getContentsPathForMissionMapIcon();

            // Each optional image below is decoded only when its file exists. A null bitmap makes
            // locateButton fall back to a drawable resource.
            if (pathImage != null) {
                imgFile = new File(pathImage);
                if (imgFile.exists()) {
                    imageBitmapMapIcon = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
                }
            }

            pathImage = getContentsPathForMissionMap(MAP_FOLDER_D_ACTIVE);
            if (pathImage != null) {
                imgFile = new File(pathImage);
                if (imgFile.exists()) {
                    imageBitmapDolbalActive = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
                }
            }

            pathImage = getContentsPathForMissionMap(MAP_FOLDER_D_CLEAR);
            if (pathImage != null) {
                imgFile = new File(pathImage);
                if (imgFile.exists()) {
                    imageBitmapDolbalClear = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
                }
            }

            pathImage = getContentsPathForMissionMap(MAP_FOLDER_M_ACTIVE);
            if (pathImage != null) {
                imgFile = new File(pathImage);
                if (imgFile.exists()) {
                    imageBitmapMissionActive = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
                }
            }

            pathImage = getContentsPathForMissionMap(MAP_FOLDER_M_CLEAR);
            if (pathImage != null) {
                imgFile = new File(pathImage);
                if (imgFile.exists()) {
                    imageBitmapMissionClear = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
                }
            }

            pathImage = getContentsPathForMissionMap(MAP_FOLDER_M_LOCK);
            if (pathImage != null) {
                imgFile = new File(pathImage);
                if (imgFile.exists()) {
                    imageBitmapMissionLock = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
                }
            }


            // map.png is required for icon placement: without it imageBitmap stays null and
            // locateButton returns early.
            pathImage = getContentsPathForMissionMap(MAP_FOLDER_BG);
            if (pathImage != null) {
                imgFile = new File(pathImage);
                if (imgFile.exists()) {
                    imageBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
                    ct_mission_map_bg.setImageBitmap(imageBitmap);

                    // Old type stretches the image to fill the view, so ratioX and ratioY in
                    // locateButton can differ.
                    if (is_map_type_old == true) {
                        CLog.d("ijk_ct", "map type is OLD!!!");
                        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                                RelativeLayout.LayoutParams.MATCH_PARENT,
                                RelativeLayout.LayoutParams.MATCH_PARENT);
                        ct_mission_map_bg.setLayoutParams(params);
                        /////////auto resize/////////
                        ct_mission_map_bg.setAdjustViewBounds(true);
                        /////////auto resize/////////

                        ct_mission_map_bg.setScaleType(ImageView.ScaleType.FIT_XY);

                    } else {
                        // New type fills the width and keeps the aspect ratio, so the image may be
                        // taller than the screen and scroll. Example: a 1000 × 4000 bitmap in a
                        // 1080-wide view is about 4320 tall, and both ratios are 1.08.
                        CLog.d("ijk_ct", "map type is NEW!!!");
                        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                                RelativeLayout.LayoutParams.MATCH_PARENT,
                                RelativeLayout.LayoutParams.WRAP_CONTENT);
                        ct_mission_map_bg.setLayoutParams(params);

                        /////////auto resize/////////
                        ct_mission_map_bg.setAdjustViewBounds(true);
                        /////////auto resize/////////

                        ct_mission_map_bg.setScaleType(ImageView.ScaleType.FIT_CENTER);

                    }
                }
            }


            // map.png is decoded again into a separate bitmap for the detail layer, with the same
            // old or new layout rules.
            pathImage = getContentsPathForMissionMap(MAP_FOLDER_BG);
            if (pathImage != null) {
                imgFile = new File(pathImage);
                if (imgFile.exists()) {
                    imageBitmapDetailView = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
                    ct_mission_map_bg_detail_view.setImageBitmap(imageBitmapDetailView);

                    if (is_map_type_old == true) {
                        CLog.d("ijk_ct", "audio map type is OLD!!!");
                        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                                RelativeLayout.LayoutParams.MATCH_PARENT,
                                RelativeLayout.LayoutParams.MATCH_PARENT);
                        ct_mission_map_bg_detail_view.setLayoutParams(params);
                        /////////auto resize/////////
                        ct_mission_map_bg_detail_view.setAdjustViewBounds(true);
                        /////////auto resize/////////

                        ct_mission_map_bg_detail_view.setScaleType(ImageView.ScaleType.FIT_XY);

                    } else {
                        CLog.d("ijk_ct", "audio map type is NEW!!!");
                        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                                RelativeLayout.LayoutParams.MATCH_PARENT,
                                RelativeLayout.LayoutParams.WRAP_CONTENT);
                        ct_mission_map_bg_detail_view.setLayoutParams(params);

                        /////////auto resize/////////
                        ct_mission_map_bg_detail_view.setAdjustViewBounds(true);
                        /////////auto resize/////////

                        ct_mission_map_bg_detail_view.setScaleType(ImageView.ScaleType.FIT_CENTER);

                    }
                }
            }


            // An optional b_progress.png replaces the default progress button image.
            ct_mission_map_progress = (ImageButton) findViewById(R.id.ct_mission_map_progress);
            imgFile = new File(getContentsPathForMissionMap("b_progress.png"));
            if (imgFile.exists()) {
                imageBitmapButton = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
                Drawable chatBtnImage = new BitmapDrawable(imageBitmapButton);
                ct_mission_map_progress.setBackground(chatBtnImage);
            }
            ct_mission_map_progress.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(CTMissionMap.this, CTProgress.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    // Only non-Dolbal missions count. Example: 10 missions with Dolbal indexes 3
                    // and 7 pass 8.
                    int war_mission_count = 0;
                    for (int i = 0; i < war_mission_last_index; i++) {
                        if (isDolbalMission(i) == false) {
                            war_mission_count = war_mission_count + 1;
                        }
                    }
                    intent.putExtra("mainViewIndex", mainViewIndex);
                    intent.putExtra("war_mission_last_index", war_mission_count);

                    startActivity(intent);
                }
            });

            // An optional b_coupon.png replaces the default coupon button image.
            ct_mission_map_coupon = (ImageButton) findViewById(R.id.ct_mission_map_coupon);
            imgFile = new File(getContentsPathForMissionMap("b_coupon.png"));
            if (imgFile.exists()) {
                imageBitmapButton = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
                Drawable chatBtnImage = new BitmapDrawable(imageBitmapButton);
                ct_mission_map_coupon.setBackground(chatBtnImage);
            }

            // The coupon button is hidden when there are no coupons, in a free trial, or when
            // g_isExpiration is "2". A successful payment can show it again.
            String expireType = PelrolixConfig.instance().getGlobalTC().g_isExpiration;
            //expired!!!
            if (couponNameArray.size() == 0 || isFreeTrial || expireType.equals("2")) {
                ct_mission_map_coupon.setVisibility(View.INVISIBLE);
            }
            ct_mission_map_coupon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Lists coupon names. Tapping a name opens CTCouponInfo for that coupon, the
                    // positive button opens CTCouponMap with all four lists, and the negative
                    // button closes the dialog.
                    int coupon_num = couponNameArray.size();
                    final CharSequence[] items = new CharSequence[coupon_num];
                    for (int i = 0; i < coupon_num; i++) {
                        items[i] = couponNameArray.get(i);
                    }
                    // Built fresh on each tap.
                    AlertDialog.Builder builder = new AlertDialog.Builder(CTMissionMap.this);
                    builder.setIcon(R.drawable.z_ct_mission_map_coupon);
                    builder.setTitle(R.string.ct_string_146);
                    builder.setItems(items, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int item) {
                            Intent intent = new Intent(CTMissionMap.this, CTCouponInfo.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                            intent.putExtra("coupon_info_show_map_icon", true);
                            intent.putExtra("coupon_info_img", couponImgArray.get(item));
                            intent.putExtra("coupon_info_name", couponNameArray.get(item));
                            intent.putExtra("coupon_info_latitude", couponLatitudeArray.get(item));
                            intent.putExtra("coupon_info_longitude", couponLongitudeArray.get(item));
                            startActivity(intent);
                        }
                    });
                    builder.setPositiveButton(getString(R.string.ct_string_164), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                            Intent intent = new Intent(CTMissionMap.this, CTCouponMap.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                            intent.putExtra("coupon_info_all", true);
                            intent.putExtra("coupon_info_img_array", couponImgArray);
                            intent.putExtra("coupon_info_name_array", couponNameArray);
                            intent.putExtra("coupon_info_latitude_array", couponLatitudeArray);
                            intent.putExtra("coupon_info_longitude_array", couponLongitudeArray);
                            startActivity(intent);

                        }
                    });
                    builder.setNegativeButton(getString(R.string.ct_string_165), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });


                    builder.show();
                }
            });
            // Tab that shows the mission layer and the progress button and hides the detail layer.
            iv_war_map_mission = (ImageView) findViewById(R.id.iv_war_map_mission);
            iv_war_map_mission.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    iv_war_map_mission.setBackgroundResource(R.drawable.war_map_mission_on);
                    iv_war_map_detail_view.setBackgroundResource(R.drawable.war_map_detail_view_off);
                    ct_mission_map_scroll_view.setVisibility(View.VISIBLE);
                    ct_mission_map_scroll_view_detail_view.setVisibility(View.INVISIBLE);

                    ct_mission_map_progress.setVisibility(View.VISIBLE);
                }
            });
            // Tab that shows the detail layer and hides the mission layer and the progress button.
            iv_war_map_detail_view = (ImageView) findViewById(R.id.iv_war_map_detail_view);
            iv_war_map_detail_view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    iv_war_map_mission.setBackgroundResource(R.drawable.war_map_mission_off);
                    iv_war_map_detail_view.setBackgroundResource(R.drawable.war_map_detail_view_on);
                    ct_mission_map_scroll_view.setVisibility(View.INVISIBLE);
                    ct_mission_map_scroll_view_detail_view.setVisibility(View.VISIBLE);
                    ct_mission_map_progress.setVisibility(View.INVISIBLE);
                }
            });

            // Both tabs appear only when a detail table exists and the course is neither an audio
            // guide nor a map guide.
            if (queryDetailViewExist()) {
                if (isAudioGuide() || isMapGuide()) {
                    iv_war_map_mission.setVisibility(View.INVISIBLE);
                    iv_war_map_detail_view.setVisibility(View.INVISIBLE);
                } else {
                    iv_war_map_mission.setVisibility(View.VISIBLE);
                    iv_war_map_detail_view.setVisibility(View.VISIBLE);
                }
            } else {
                iv_war_map_mission.setVisibility(View.INVISIBLE);
                iv_war_map_detail_view.setVisibility(View.INVISIBLE);

            }
            // Audio guides start on the detail layer with progress hidden; other courses start
            // with the detail layer hidden.
            if (isAudioGuide()) {
                ct_mission_map_scroll_view_detail_view.setVisibility(View.VISIBLE);
                ct_mission_map_progress.setVisibility(View.INVISIBLE);
            } else {
                ct_mission_map_scroll_view_detail_view.setVisibility(View.INVISIBLE);
                ct_mission_map_progress.setVisibility(View.VISIBLE);
            }


            // Receivers are registered only on this normal path, matching the swallowed exceptions
            // in the unregister methods.
            registerDolbalFinishReceiver();
            registerDetailViewButtonBlinkReceiver();


        }
    }


    @Override
    protected void onDestroy() {
        // Receivers are removed first so no broadcast can redraw during teardown.
        unregisterDolbalFinishReceiver();
        unregisterDetailViewButtonBlinkReceiver();
        super.onDestroy();


        // Frees the player created by startMusic.
        if (mp != null) {
            mp.release();
        }

        // Clears queued bob messages so the handler does not animate a view of a destroyed
        // activity.
        handlerButton.removeMessages(1);
        handlerButton.removeMessages(2);

        // Stops location updates, and the null makes any pending settings callback return early.
        if (lm != null) {
            lm.removeUpdates(gpsLocationListener);
            lm = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paused music resumes from the same position in startMusic.
        pauseMusic();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The first resume creates the player, and later resumes continue playback.
        startMusic();
    }

    /**
     * The three queryDetailView* methods share one adapter, opened by whichever is called first.
     */
    public boolean queryDetailViewExist() {
        if (mDBADetailView == null) {
            mDBADetailView = new WarTableDetailViewDBAdapter(getApplicationContext()).open();
        }

        return mDBADetailView.isExisted();
    }

    public int queryDetailViewCount() {
        if (mDBADetailView == null) {
            mDBADetailView = new WarTableDetailViewDBAdapter(getApplicationContext()).open();
        }

        return mDBADetailView.getMissionCount();
    }

    /**
     * Resets every detail scratch field to its default, then copies columns 0 to 15 from each row.
     * With several rows the last one wins; with none, the defaults remain, for example x and y 0
     * and map type "".
     */
    public void queryDetailView(String input_index) {
        if (mDBADetailView == null) {
            mDBADetailView = new WarTableDetailViewDBAdapter(getApplicationContext()).open();
        }

        // The sequence is passed to fetchdb as a string.
        Cursor c = mDBADetailView.fetchdb(input_index);
        mDBAIndex_detail_view = 0;
        mDBA_media_type = -1;
        mDBA_media_file_name = "";
        mDBA_image_file_name = "";
        mDBA_sound_file_name = "";
        mDBA_explain_text = "";
        mDBA_beacon_uuid = "";
        mDBA_major = "";
        mDBA_minor = "";
        mDBA_message_text = "";
        mDBA_tag = -1;
        mDBA_xpoint = 0;
        mDBA_ypoint = 0;
        mDBA_image_list = "";
        mDBA_map_type = "";
        mDBA_icon_type = "";

        // A null cursor leaves the defaults set above.
        if (c != null) {
            CLog.d("ijk", "MissionListFragment queryDetailView sequence is " + input_index + "/count is " + c.getCount());
            if (c.getCount() > 0) {
                while (c.moveToNext()) {
                    mDBAIndex_detail_view = c.getInt(0);//_id
                    mDBA_media_type = c.getInt(1);
                    mDBA_media_file_name = c.getString(2);
                    mDBA_image_file_name = c.getString(3);
                    mDBA_sound_file_name = c.getString(4);
                    mDBA_explain_text = c.getString(5);
                    mDBA_beacon_uuid = c.getString(6);
                    mDBA_major = c.getString(7);
                    mDBA_minor = c.getString(8);
                    mDBA_message_text = c.getString(9);
                    mDBA_tag = c.getInt(10);
                    mDBA_xpoint = c.getInt(11);
                    mDBA_ypoint = c.getInt(12);
                    mDBA_image_list = c.getString(13);
                    mDBA_map_type = c.getString(14);
                    mDBA_icon_type = c.getString(15);
                }
            }
            c.close();
        }


    }


    /**
     * View sizes are only known after layout, so icon placement waits for the first window focus.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // Later focus changes, such as returning from a mission, do not re-place icons here;
        // redraws come from onActivityResult and the receivers.
        if (isOneTime == false) {
            isOneTime = true;

            // Guides place only detail icons and open WarZoomNoti. Other courses place both
            // layers.
            if (isAudioGuide() || isMapGuide()) {
                locateButtonDetailView();
                Intent intent = new Intent();
                intent.setClass(this, WarZoomNoti.class);
                startActivity(intent);


            } else {
                locateButton();
                locateButtonDetailView();
            }


            //panning(드래깅) 관련
            if (is_map_type_old == false && imageBitmap != null) {

                // The block is skipped when map.png was not found and imageBitmap is null.
                // currentActiveIconY stays 0 if locateButton returned early or there is no
                // active mission.
                int mapImageRealHeight = imageBitmap.getHeight();

                // The auto-scroll duration grows with how far down the active icon sits. See
                // moveAnimationTime for a worked example.
                float ratioSpeed = (float) currentActiveIconY / (float) mapImageRealHeight;
                float moveAdjustTime = moveAnimationTime * ratioSpeed;
                if (moveAdjustTime < moveAnimationTimeMin) {
                    moveAdjustTime = moveAnimationTimeMin;
                }

                // Captured as a final int for use inside the Runnable.
                final int animationTime = (int) moveAdjustTime;
                CLog.d("ijk_ct", "CTMissionMap - onWindowFocusChanged - mapImageRealHeight is " + mapImageRealHeight
                        + "/currentActiveIconY is " + currentActiveIconY + "/ratioSpeed is " + ratioSpeed + "/moveAdjustTime is " + moveAdjustTime
                        + "/animationTime is " + animationTime);

                // Posted so the animation starts after the pending layout pass. It animates
                // scrollY from its current value to currentActiveIconY.
                ct_mission_map_scroll_view.post(new Runnable() {
                    @Override
                    public void run() {
                        oAnimator = ObjectAnimator.ofInt(ct_mission_map_scroll_view, "scrollY", new int[]{currentActiveIconY}).setDuration(animationTime);
                        oAnimator.start();
                    }
                });
            }

            //panning(드래깅) 관련

        }
    }

    /**
     * The user debug preference lets locked icons open the auto-clear dialog instead of a toast.
     */
    private boolean getUserDebugMode() {
        return (PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("user_debug_mode", false));
    }

    private void locateButton() {
        // Nothing can be placed without the map view or its bitmap; this also covers a missing
        // map.png.
        if (ct_mission_map_bg == null || imageBitmap == null) {

            return;
        }
        // Old-type branch: Button icons from ct_mission_map_icon_old_type with the old-type
        // offsets.
        if (is_map_type_old) {
            int mapDeviceHeight = ct_mission_map_bg.getHeight();
            CLog.d("ijk_ct_map_old_type", "old_type CTMissionMap - mapDeviceHeight is " + mapDeviceHeight);
            int mapDeviceWidth = ct_mission_map_bg.getWidth();
            CLog.d("ijk_ct_map_old_type", "CTMissionMap - mapDeviceWidth is " + mapDeviceWidth);
            int mapImageRealHeight = imageBitmap.getHeight();
            CLog.d("ijk_ct_map_old_type", "CTMissionMap - mapImageRealHeight is " + mapImageRealHeight);
            int mapImageRealWidth = imageBitmap.getWidth();
            CLog.d("ijk_ct_map_old_type", "CTMissionMap - mapImageRealWidth is " + mapImageRealWidth);

            // Before layout the view sizes are 0, and a zero would break the ratios, so placement
            // waits.
            if (mapDeviceHeight == 0 || mapDeviceWidth == 0 || mapImageRealHeight == 0 || mapImageRealWidth == 0) {
                return;
            }
            //버튼 이미지 크기 가져오기
            int buttonOffsetX = getButtonOffsetXOldType();
            // Subtracting these offsets moves the icon so its anchor, rather than its top-left
            // corner, falls on the mission point.
            int buttonOffsetY = getButtonOffsetYOldType();

            // ratioY scales Y (view height over bitmap height) and ratioX scales X (view width
            // over bitmap width). Mission x/y points are in bitmap pixels.
            // Example: view width 1080 over bitmap width 2160 gives 0.5, so x 800 lands at 400
            // minus the button offset.
            float ratioY = (float) mapDeviceHeight / (float) mapImageRealHeight;
            // Mission points are bitmap pixels. Example: view width 1080 over bitmap width 2160
            // gives 0.5, so x 800 lands at 400 minus the offset.
            float ratioX = (float) mapDeviceWidth / (float) mapImageRealWidth;

            int xPosImage;
            int yPosImage;
            int xPosMapButton;
            int yPosMapButton;

            // Removes the previous run's icons so a redraw does not stack them.
            for (int i = 0; i < viewArraryMissionButton.size(); i++) {
                ct_mission_map_layout.removeView(viewArraryMissionButton.get(i));
            }
            viewArraryMissionButton.clear();

            // the first mission that is not cleared becomes the active one
            boolean isAdjustedButtonContainer = false;


            // One icon per mission row, in sequence order.
            for (int i = 0; i < war_mission_last_index; i++) {
                xPosImage = missionIconPositionX.get(i);
                yPosImage = missionIconPositionY.get(i);

                CLog.d("ijk_ct_map_old_type", "CTMissionMap - xPosImage is " + xPosImage);
                CLog.d("ijk_ct_map_old_type", "CTMissionMap - yPosImage is " + yPosImage);

                // Truncated to whole pixels after scaling.
                xPosMapButton = (int) (xPosImage * ratioX) - buttonOffsetX;
                yPosMapButton = (int) (yPosImage * ratioY) - buttonOffsetY;

                // Inflated without a parent; it is added to the layout at the end of the
                // iteration.
                View buttonContainer = View.inflate(this, R.layout.ct_mission_map_icon_old_type, null);

                Button button = (Button) buttonContainer.findViewById(R.id.iv_war_button);


                // Dolbal missions have their own three states: clear, active, or hidden.
                if (isDolbalMission(i)) {

                    // isEnd draws a Dolbal mission as active when it has GPS, no beacon activation
                    // yet, no GPS popup, status "0", and the next mission has status "4". The last
                    // mission is never checked, because i + 1 would be out of range.
                    boolean isEnd = false;
                    if (i < war_mission_last_index - 1) {
                        if (PelrolixConfig.instance().getGloablEMC().get(i).g_mission_gps_exist.equals("Y")
                                && !PelrolixConfig.instance().getGloablEMC().get(i).g_mission_beacon_status.equals("1")
                                && !PelrolixConfig.instance().getGloablEMC().get(i).g_mission_gps_popup.equals("Y")) {

                            // Example: mission 3 with status "0" and mission 4 with status "4"
                            // makes mission 3 show as active.
                            if (PelrolixConfig.instance().getGloablEMC().get(i).g_mission_status.equals("0") &&
                                    PelrolixConfig.instance().getGloablEMC().get(i + 1).g_mission_status.equals("4")) {
                                isEnd = true;
                            }
                        }
                    }
                    // Status "4" or "2" draws the Dolbal clear image.
                    if (PelrolixConfig.instance().getGloablEMC().get(i).g_mission_status.equals("4")
                            || PelrolixConfig.instance().getGloablEMC().get(i).g_mission_status.equals("2")) {
                        //d_clear
                        button.setBackgroundResource(R.drawable.war_dolbal_mission_map_button_finish);
                        button.setVisibility(View.VISIBLE);
                    } else if (PelrolixConfig.instance().getGloablEMC().get(i).g_mission_status.equals("1")
                            || isEnd == true
                            || PelrolixConfig.instance().getGloablEMC().get(i).g_mission_beacon_status.equals("1")) {
                        //d_active mission
                        button.setBackgroundResource(R.drawable.anim_war_dolbal_button_active);
                        // Getting the background as an AnimationDrawable relies on the anim_*
                        // resource being an animation list.
                        ani_war_button_active = (AnimationDrawable) button.getBackground();
                        ani_war_button_active.start();
                        button.setVisibility(View.VISIBLE);
                        button.setText("");//do not show mission number
                    } else {
                        // Other Dolbal missions are placed but stay invisible.
                        button.setVisibility(View.INVISIBLE);
                    }
                } else if (PelrolixConfig.instance().getGloablEMC().get(i).g_mission_status.equals("4")
                        || PelrolixConfig.instance().getGloablEMC().get(i).g_mission_status.equals("2")) {
                    //m_clear
                    button.setBackgroundResource(R.drawable.war_mission_map_button_finish);
                } else if (isAdjustedButtonContainer == false) {
                    //m_active mission
                    isAdjustedButtonContainer = true;
                    // The first non-Dolbal mission that is not cleared becomes the active one. The
                    // flag keeps later missions from also claiming that role.
                    activeMissionIconNo = i;
                    button.setBackgroundResource(R.drawable.anim_war_button_active);

                    // The number shown counts only non-Dolbal missions up to and including this
                    // one. Example: i = 4 with Dolbal mission 1 gives 3 earlier missions plus 1,
                    // so "4".
                    int number_count = 0;
                    for (int j = 0; j < i; j++) {
                        if (isDolbalMission(j) == false) {
                            number_count = number_count + 1;
                        }
                    }
                    number_count = number_count + 1;

                    button.setText("" + number_count);

                    ani_war_button_active = (AnimationDrawable) button.getBackground();
                    ani_war_button_active.start();

                } else if (isFreeTrial == true && i + 1 <= freeMissionNo) {
                    // In a free trial, later missions within freeMissionNo get the active
                    // background and a number, but no animation is started.
                    button.setBackgroundResource(R.drawable.anim_war_button_active);

                    int number_count = 0;
                    for (int j = 0; j < i; j++) {
                        if (isDolbalMission(j) == false) {
                            number_count = number_count + 1;
                        }
                    }
                    number_count = number_count + 1;

                    button.setText("" + number_count);
                }

                // That contents style hides every icon number.
                String g_contents_style = PelrolixConfig.instance().getGlobalEC().get(PelrolixConfig.instance()
                        .getGlobalCP().g_EduListIndex).g_contents_style;
                if (PelrolixConfig.instance().noSwipeAndShowNaviAtBottomAndIctStyle(g_contents_style)) {
                    button.setText("");
                }

                // Placed absolutely within the RelativeLayout.
                buttonContainer.setX(xPosMapButton);
                buttonContainer.setY(yPosMapButton);


                // Copied into a final for the click handler below.
                final int finalIndex = i;
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Expiry is checked first. Example: with freeMissionNo 1, index 1 gives 1
                        // < 2 and shows the expiry dialog.
                        if(PelrolixConfig.instance().getGlobalTC().g_isExpiration.equals("2") && freeMissionNo < finalIndex + 1){
                            //expired
                            CLog.d("ijk_ct_map_old_type", "CTMissionMap - expired!!!!");
                            showExpireAndPay();

                        }else {
                            CLog.d("ijk_ct_map_old_type", "CTMissionMap - Click!!!! map icon!!!! index is " + finalIndex +
                                    "/activeMissionIconNo is " + activeMissionIconNo);
                            // A tap opens a mission when it is cleared, a Dolbal mission, part of
                            // an all-open course, or the current active mission.
                            if (PelrolixConfig.instance().getGloablEMC().get(finalIndex).g_mission_status.equals("4")
                                    || PelrolixConfig.instance().getGloablEMC().get(finalIndex).g_mission_status.equals("2")
                                    || isDolbalMission(finalIndex) || isAllOpen == true
                                    || activeMissionIconNo == finalIndex) {
                                //free trial - one
                                if (isFreeTrial == true && freeMissionNo < finalIndex + 1) {
                                    // Inside a free trial, missions past freeMissionNo show the
                                    // payment dialog instead.
                                    showFreeAndPay(false);
                                    return;
                                }
                                //free trial - one
                                queryMissionTable(finalIndex + 1);
                                // Row finalIndex + 1 was just reloaded, so the mDBA_* fields
                                // passed below belong to this mission; the selected index is
                                // stored for the mission activity and for sendSubmitData.
                                PelrolixConfig.instance().setSelectedMissionIndex(finalIndex);
                                startMissionActivityType(mDBA_mission_type, mDBA_mission_code);
                            } else {

                                CLog.d("ijk_ct_map_old_type", "CTMissionMap - BUILD_TYPE : release / DEBUG:false");
                                // A locked mission offers auto-clear only in user debug mode;
                                // otherwise a toast is shown.
                                if (getUserDebugMode()) {
                                    showAutoMissionClear(finalIndex + 1);
                                } else {
                                    Toast.makeText(CTMissionMap.this, R.string.war_31, Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                    }
                });
                // Each added icon is recorded so the next redraw can remove it.
                ct_mission_map_layout.addView(buttonContainer);
                viewArraryMissionButton.add(buttonContainer);
            }
        } else {


            // New-type branch: image icons sized iconWidth × iconHeight, plus the user marker.
            int mapDeviceHeight = ct_mission_map_bg.getHeight();
            CLog.d("ijk_ct", "CTMissionMap - mapDeviceHeight is " + mapDeviceHeight);
            int mapDeviceWidth = ct_mission_map_bg.getWidth();
            CLog.d("ijk_ct", "CTMissionMap - mapDeviceWidth is " + mapDeviceWidth);
            int mapImageRealHeight = imageBitmap.getHeight();
            CLog.d("ijk_ct", "CTMissionMap - mapImageRealHeight is " + mapImageRealHeight);
            int mapImageRealWidth = imageBitmap.getWidth();
            CLog.d("ijk_ct", "CTMissionMap - mapImageRealWidth is " + mapImageRealWidth);

            // Same early return as the old type while sizes are still 0.
            if (mapDeviceHeight == 0 || mapDeviceWidth == 0 || mapImageRealHeight == 0 || mapImageRealWidth == 0) {
                return;
            }
            //버튼 이미지 크기 가져오기
            int buttonOffsetX = getButtonOffsetX();
            // See getButtonOffsetY: the vertical offset depends on whether a custom active image
            // exists.
            int buttonOffsetY = getButtonOffsetY();

            // With FIT_CENTER and a wrapped height both ratios come out about equal.
            float ratioY = (float) mapDeviceHeight / (float) mapImageRealHeight;
            float ratioX = (float) mapDeviceWidth / (float) mapImageRealWidth;

            int xPosImage;
            int yPosImage;
            int xPosMapButton;
            int yPosMapButton;

            // Removes the previous run's icons before adding new ones.
            for (int i = 0; i < viewArraryMissionButton.size(); i++) {
                ct_mission_map_layout.removeView(viewArraryMissionButton.get(i));
            }
            viewArraryMissionButton.clear();

            // the first mission that is not cleared becomes the active one
            boolean isAdjustedButtonContainer = false;
            // Stays 0,0 when no active mission is found, and that is what later removes the
            // marker.
            int userButtonPositionX = 0;
            int userButtonPositionY = 0;


            // One icon per mission row, in sequence order.
            for (int i = 0; i < war_mission_last_index; i++) {
                xPosImage = missionIconPositionX.get(i);
                yPosImage = missionIconPositionY.get(i);

                CLog.d("ijk_ct", "CTMissionMap - xPosImage is " + xPosImage);
                CLog.d("ijk_ct", "CTMissionMap - yPosImage is " + yPosImage);

                // Scaled to view pixels and shifted by the icon offsets.
                xPosMapButton = (int) (xPosImage * ratioX) - buttonOffsetX;
                yPosMapButton = (int) (yPosImage * ratioY) - buttonOffsetY;

                // Width and height are replaced below, so the MATCH_PARENT values never take
                // effect.
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.MATCH_PARENT);

                params.height = iconHeight;
                params.width = iconWidth;
                // Inflated without a parent; it is added to the layout at the end of the
                // iteration.
                View buttonContainer = View.inflate(this, R.layout.ct_mission_map_icon, null);
                buttonContainer.setLayoutParams(params);

                // The image and text children come from the ct_mission_map_icon layout.
                ImageView iv_war_button = (ImageView) buttonContainer.findViewById(R.id.ct_mission_map_icon);
                // Every icon starts with the lock image; the branches below replace it for Dolbal,
                // cleared and active missions.
                if (imageBitmapMissionLock != null) {
                    iv_war_button.setImageBitmap(imageBitmapMissionLock);
                }
                TextView tv_war_button = (TextView) buttonContainer.findViewById(R.id.ct_mission_map_icon_text);

                // Same Dolbal rules as the old type, including the isEnd check against the next
                // mission.
                if (isDolbalMission(i)) {

                    boolean isEnd = false;
                    if (i < war_mission_last_index - 1) {
                        if (PelrolixConfig.instance().getGloablEMC().get(i).g_mission_gps_exist.equals("Y")
                                && !PelrolixConfig.instance().getGloablEMC().get(i).g_mission_beacon_status.equals("1")
                                && !PelrolixConfig.instance().getGloablEMC().get(i).g_mission_gps_popup.equals("Y")) {

                            if (PelrolixConfig.instance().getGloablEMC().get(i).g_mission_status.equals("0") &&
                                    PelrolixConfig.instance().getGloablEMC().get(i + 1).g_mission_status.equals("4")) {
                                isEnd = true;
                            }
                        }
                    }
                    // Status "4" or "2" draws the Dolbal clear image, or the resource when the
                    // custom image is missing.
                    if (PelrolixConfig.instance().getGloablEMC().get(i).g_mission_status.equals("4")
                            || PelrolixConfig.instance().getGloablEMC().get(i).g_mission_status.equals("2")) {
                        //d_clear
                        if (imageBitmapDolbalClear != null) {
                            iv_war_button.setImageBitmap(imageBitmapDolbalClear);
                        } else {
                            iv_war_button.setImageResource(R.drawable.war_dolbal_mission_map_button_finish);
                        }
                        iv_war_button.setVisibility(View.VISIBLE);
                    } else if (PelrolixConfig.instance().getGloablEMC().get(i).g_mission_status.equals("1")
                            || isEnd == true
                            || PelrolixConfig.instance().getGloablEMC().get(i).g_mission_beacon_status.equals("1")) {
                        //d_active mission
                        if (imageBitmapDolbalActive != null) {
                            iv_war_button.setImageBitmap(imageBitmapDolbalActive);
                        } else {
                            iv_war_button.setImageResource(R.drawable.anim_war_dolbal_button_active);
                        }
                        // In this branch the whole container's visibility is toggled, not just the
                        // image.
                        buttonContainer.setVisibility(View.VISIBLE);
                        tv_war_button.setText("");//do not show mission number
                    } else {
                        // Other Dolbal missions are placed but hidden.
                        buttonContainer.setVisibility(View.INVISIBLE);
                    }
                } else if (PelrolixConfig.instance().getGloablEMC().get(i).g_mission_status.equals("4")
                        || PelrolixConfig.instance().getGloablEMC().get(i).g_mission_status.equals("2")) {
                    //m_clear
                    if (imageBitmapMissionClear != null) {
                        iv_war_button.setImageBitmap(imageBitmapMissionClear);
                    } else {
                        iv_war_button.setImageResource(R.drawable.z_ct_mission_map_clear);
                    }
                } else if (isAdjustedButtonContainer == false) {
                    //m_active mission
                    isAdjustedButtonContainer = true;
                    // Only the first non-Dolbal mission that is not cleared becomes active, and
                    // the marker and auto-scroll follow it.
                    activeMissionIconNo = i;
                    if (imageBitmapMissionActive != null) {
                        iv_war_button.setImageBitmap(imageBitmapMissionActive);
                    } else {
                        iv_war_button.setImageResource(R.drawable.z_ct_mission_map_icon_no);
                    }

                    // Counts only non-Dolbal missions, as in the old type.
                    int number_count = 0;
                    for (int j = 0; j < i; j++) {
                        if (isDolbalMission(j) == false) {
                            number_count = number_count + 1;
                        }
                    }
                    number_count = number_count + 1;
                    //show mission number
                    tv_war_button.setText("" + number_count);

                    // Scroll target that centres the active icon on screen. Example: yPosMapButton
                    // 3000, device height 1920 and iconHeight 270 give 3000 − 960 + 135 = 2175.
                    currentActiveIconY = yPosMapButton - PelrolixConfig.mDeviceHeight / 2
                            + (int) (iconHeight / 2);
                    // Icons near the top would give a negative scroll, so the target is clamped to
                    // 0.
                    if (currentActiveIconY < 0) {
                        currentActiveIconY = 0;
                    }
                    // Stored so the user marker can be positioned after the loop.
                    userButtonPositionX = xPosMapButton;
                    userButtonPositionY = yPosMapButton;

                } else if (isFreeTrial == true && i + 1 <= freeMissionNo || isAllOpen == true) {
                    // Because && binds tighter than ||, this covers trial missions within
                    // freeMissionNo, or any mission when the course is all-open.
                    if (imageBitmapMissionActive != null) {
                        iv_war_button.setImageBitmap(imageBitmapMissionActive);
                    } else {
                        iv_war_button.setImageResource(R.drawable.z_ct_mission_map_icon_no);
                    }
                    int number_count = 0;
                    for (int j = 0; j < i; j++) {
                        if (isDolbalMission(j) == false) {
                            number_count = number_count + 1;
                        }
                    }
                    number_count = number_count + 1;

                    tv_war_button.setText("" + number_count);
                }

                // That contents style hides every icon number.
                String g_contents_style = PelrolixConfig.instance().getGlobalEC().get(PelrolixConfig.instance()
                        .getGlobalCP().g_EduListIndex).g_contents_style;
                if (PelrolixConfig.instance().noSwipeAndShowNaviAtBottomAndIctStyle(g_contents_style)) {
                    tv_war_button.setText("");
                }

                // Placed absolutely within the RelativeLayout.
                buttonContainer.setX(xPosMapButton);
                buttonContainer.setY(yPosMapButton);


                final int finalIndex = i;
                // Here the listener is on the container, not on an inner Button.
                buttonContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Same expiry, free trial and access checks as the old-type click handler.
                        if(PelrolixConfig.instance().getGlobalTC().g_isExpiration.equals("2") && freeMissionNo < finalIndex + 1){
                            //expired
                            CLog.d("ijk_ct", "CTMissionMap - expired!!!!");
                            showExpireAndPay();

                        }else {
                            CLog.d("ijk_ct", "CTMissionMap - Click!!!! map icon!!!! index is " + finalIndex +
                                    "/activeMissionIconNo is " + activeMissionIconNo);
                            // Opens a cleared, Dolbal, all-open or active mission; anything else
                            // is locked.
                            if (PelrolixConfig.instance().getGloablEMC().get(finalIndex).g_mission_status.equals("4")
                                    || PelrolixConfig.instance().getGloablEMC().get(finalIndex).g_mission_status.equals("2")
                                    || isDolbalMission(finalIndex) || isAllOpen == true
                                    || activeMissionIconNo == finalIndex) {
                                //free trial - one
                                if (isFreeTrial == true && freeMissionNo < finalIndex + 1) {
                                    showFreeAndPay(false);
                                    return;
                                }
                                //free trial - one
                                queryMissionTable(finalIndex + 1);
                                PelrolixConfig.instance().setSelectedMissionIndex(finalIndex);
                                startMissionActivityType(mDBA_mission_type, mDBA_mission_code);
                            } else {

                                CLog.d("ijk_ct", "CTMissionMap - BUILD_TYPE : release / DEBUG:false");
                                // A locked mission offers auto-clear only in user debug mode;
                                // otherwise a toast is shown.
                                if (getUserDebugMode()) {
                                    showAutoMissionClear(finalIndex + 1);
                                } else {
                                    Toast.makeText(CTMissionMap.this, R.string.war_31, Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                    }
                });
                // Each added icon is recorded so the next redraw can remove it.
                ct_mission_map_layout.addView(buttonContainer);
                viewArraryMissionButton.add(buttonContainer);
            }


//panning(드래깅) 관련
            // no active mission: hide the user icon
            if (userButtonPositionX == 0 && userButtonPositionY == 0) {
                // With no active mission the marker is removed and the method returns before the
                // bob restarts.
                if (viewForUser != null) {
                    ct_mission_map_layout.removeView(viewForUser);
                }
                return;
            }

            // An existing marker glides to the new active icon instead of being recreated.
            if (viewForUser != null) {
                // Stops the current bob cycle before the move animation starts.
                handlerButton.removeMessages(1);
                handlerButton.removeMessages(2);

                int buttonContainerUserX = userButtonPositionX;
                // Centres the narrower marker over the icon. Example: iconWidth 270 gives a marker
                // of 207 and an x shift of (270 − 207) / 2 = 31.
                int viewForUserX = buttonContainerUserX + (iconWidth - getUserButtonWidth()) / 2;

                int buttonContainerUserY = userButtonPositionY;
                // Raises the marker by half an icon height above the icon's top.
                buttonContainerUserY = buttonContainerUserY - getButtonOffsetYUser();
                int viewForUserY = buttonContainerUserY;

                // translationX and translationY are absolute offsets here, so the marker moves to
                // the computed spot.
                viewForUser.animate()
                        .translationX(viewForUserX)
                        .translationY(viewForUserY)
                        .setDuration(BUTTON_ICON_ANIMATION_TIME);

                viewForUser.bringToFront();
                // After the move the bob resumes with its upward half, message 2.
                handlerButton.sendEmptyMessageDelayed(2, BUTTON_ICON_ANIMATION_TIME);
            } else {
                // First marker: a new view from ct_mission_map_icon_user.
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.MATCH_PARENT);

                // Same height as a mission icon, width iconWidth / 1.3.
                params.height = iconHeight;
                params.width = getUserButtonWidth();

                // Kept in the field so later redraws move it instead of creating another.
                viewForUser = View.inflate(this, R.layout.ct_mission_map_icon_user, null);
                viewForUser.setLayoutParams(params);

                ImageView iv_war_button_user = (ImageView) viewForUser.findViewById(R.id.ct_mission_map_icon_user);
                if (imageBitmapMapIcon != null) {
                    iv_war_button_user.setImageBitmap(imageBitmapMapIcon);
                }

                // All-open courses hide the marker image but still add its view.
                if (isAllOpen == true) {
                    iv_war_button_user.setVisibility(View.INVISIBLE);
                }

                int buttonContainerUserX = userButtonPositionX;
                int viewForUserX = buttonContainerUserX + (iconWidth - getUserButtonWidth()) / 2;

                int buttonContainerUserY = userButtonPositionY;
                buttonContainerUserY = buttonContainerUserY - getButtonOffsetYUser();

                int viewForUserY = buttonContainerUserY;


                // Placed at the computed spot before the first bob.
                viewForUser.setX(viewForUserX);
                viewForUser.setY(viewForUserY);

                // Added after all mission icons and brought to the front below, so the marker
                // draws on top of them.
                ct_mission_map_layout.addView(viewForUser);

                // The first half of the bob goes up; message 1 then brings it back down.
                viewForUser.animate()
                        .translationY(viewForUser.getY() - buttonIconOffsetY)
                        .setDuration(BUTTON_ICON_ANIMATION_TIME);

                viewForUser.bringToFront();
                // Starts the alternating loop in handlerButton.
                handlerButton.sendEmptyMessageDelayed(1, BUTTON_ICON_ANIMATION_TIME);
            }
//panning(드래깅) 관련 끝
        }
    }


    /**
     * Draws one icon per detail row. Its look comes from the state stored in preferences: 0 basic,
     * 1 active, 2 finish. It uses the same scaling as locateButton.
     */
    private void locateButtonDetailView() {
        // Nothing can be placed without the detail map view or its bitmap.
        if (ct_mission_map_bg_detail_view == null || imageBitmapDetailView == null) {
            return;
        }
        // Old-type branch: Button icons with sizes chosen by guide and icon type.
        if (is_map_type_old) {

            int mapDeviceHeight = ct_mission_map_bg_detail_view.getHeight();
            CLog.d("ijk_ct_map_old_type", "detail view old_type CTMissionMap - mapDeviceHeight is " + mapDeviceHeight);
            int mapDeviceWidth = ct_mission_map_bg_detail_view.getWidth();
            CLog.d("ijk_ct_map_old_type", "detail view CTMissionMap - mapDeviceWidth is " + mapDeviceWidth);
            int mapImageRealHeight = imageBitmapDetailView.getHeight();
            CLog.d("ijk_ct_map_old_type", "detail view CTMissionMap - mapImageRealHeight is " + mapImageRealHeight);
            int mapImageRealWidth = imageBitmapDetailView.getWidth();
            CLog.d("ijk_ct_map_old_type", "detail view CTMissionMap - mapImageRealWidth is " + mapImageRealWidth);

            if (mapDeviceHeight == 0 || mapDeviceWidth == 0 || mapImageRealHeight == 0 || mapImageRealWidth == 0) {
                return;
            }
            //버튼 이미지 크기 가져오기
            int buttonOffsetX = getButtonOffsetXOldType();
            // Same size choice as the params below, so the offsets match the icon size.
            int buttonOffsetY = getButtonOffsetYOldType();

            // Detail points are bitmap pixels and scale like mission points.
            float ratioY = (float) mapDeviceHeight / (float) mapImageRealHeight;
            float ratioX = (float) mapDeviceWidth / (float) mapImageRealWidth;

            int xPosImage;
            int yPosImage;
            int xPosMapButton;
            int yPosMapButton;

            // Removes the previous run's detail icons.
            for (int i = 0; i < viewArraryMissionButtonDetailView.size(); i++) {
                ct_mission_map_layout_detail_view.removeView(viewArraryMissionButtonDetailView.get(i));
            }
            viewArraryMissionButtonDetailView.clear();

            // Entry i holds detail row i + 1.
            for (int i = 0; i < war_mission_last_index_detail_view; i++) {
                xPosImage = missionIconPositionXDetailView.get(i);
                yPosImage = missionIconPositionYDetailView.get(i);

                CLog.d("ijk_ct_map_old_type", "detail view CTMissionMap - xPosImage is " + xPosImage);
                CLog.d("ijk_ct_map_old_type", "detail view CTMissionMap - yPosImage is " + yPosImage);

                xPosMapButton = (int) (xPosImage * ratioX) - buttonOffsetX;
                yPosMapButton = (int) (yPosImage * ratioY) - buttonOffsetY;

                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.MATCH_PARENT);

                // Audio guides use w_120px or w_80px icons depending on icon type; other courses
                // use w_150px.
                if (isAudioGuide()) {
                    if (is_icon_type_jeju_stone) {
                        params.height = getResources().getDimensionPixelSize(R.dimen.w_120px);
                        params.width = getResources().getDimensionPixelSize(R.dimen.w_120px);
                    } else {
                        params.height = getResources().getDimensionPixelSize(R.dimen.w_80px);
                        params.width = getResources().getDimensionPixelSize(R.dimen.w_80px);
                    }
                } else {
                    params.height = getResources().getDimensionPixelSize(R.dimen.w_150px);
                    params.width = getResources().getDimensionPixelSize(R.dimen.w_150px);

                }

                // Inflated without a parent; it is added to the layout at the end of the
                // iteration.
                View buttonContainer = View.inflate(this, R.layout.ct_mission_map_icon_old_type_audio_guide, null);
                buttonContainer.setLayoutParams(params);

                Button button = (Button) buttonContainer.findViewById(R.id.iv_war_button);

                // Audio guide icons draw one of the per-state backgrounds.
                if (isAudioGuide()) {
                    if (is_icon_type_jeju_stone) {
                        // For this icon type every state gets the same background, because the
                        // three branches are empty.
                        if (getDetailViewBtDetectBlink(i) == 2) {
                            //finish
                        } else if (getDetailViewBtDetectBlink(i) == 1) {
                            //active
                        } else {
                            //basic
                        }
                        button.setBackgroundResource(R.drawable.war_button_selection_detail_view);
                    } else {
                        // Numbered icons show i + 1 in grey when finished, white on an animated
                        // background when active, and #0099FF otherwise.
                        if (getDetailViewBtDetectBlink(i) == 2) {
                            //finish
                            button.setBackgroundResource(R.drawable.war_map_detail_view_button_finish_number);
                            button.setText("" + (i + 1));
                            button.setTextColor(Color.GRAY);
                        } else if (getDetailViewBtDetectBlink(i) == 1) {
                            //active
                            button.setBackgroundResource(R.drawable.anim_war_detail_view_button_active_number);
                            button.setText("" + (i + 1));
                            button.setTextColor(Color.WHITE);
                            ani_war_button_active = (AnimationDrawable) button.getBackground();
                            ani_war_button_active.start();

                        } else {
                            //basic
                            button.setBackgroundResource(R.drawable.war_button_selection_detail_view_number);
                            button.setText("" + (i + 1));
                            button.setTextColor(Color.parseColor("#0099FF"));
                        }

                    }


                } else {


                    // Non-audio courses use the unnumbered state backgrounds.
                    if (getDetailViewBtDetectBlink(i) == 2) {
                        //finish
                        button.setBackgroundResource(R.drawable.war_map_detail_view_button_finish);
                    } else if (getDetailViewBtDetectBlink(i) == 1) {
                        //active
                        button.setBackgroundResource(R.drawable.anim_war_detail_view_button_active);
                        ani_war_button_active = (AnimationDrawable) button.getBackground();
                        ani_war_button_active.start();
                    } else {
                        //basic
                        button.setBackgroundResource(R.drawable.war_button_selection_detail_view);
                    }


                }
                // That contents style hides every icon number.
                String g_contents_style = PelrolixConfig.instance().getGlobalEC().get(PelrolixConfig.instance()
                        .getGlobalCP().g_EduListIndex).g_contents_style;
                if (PelrolixConfig.instance().noSwipeAndShowNaviAtBottomAndIctStyle(g_contents_style)) {
                    button.setText("");
                }

                buttonContainer.setX(xPosMapButton);
                buttonContainer.setY(yPosMapButton);


                // Copied into a final for the click handler below.
                final int finalIndex = i;
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Expiry and free trial limits use the same index + 1 rule as mission
                        // icons.
                        if(PelrolixConfig.instance().getGlobalTC().g_isExpiration.equals("2") && freeMissionNo < finalIndex + 1){
                            //expired
                            CLog.d("ijk_ct_map_old_type", "detail view CTMissionMap - expired!!!!");
                            showExpireAndPay();

                        }else {

                            // Inside a free trial, detail points past freeMissionNo show the
                            // payment dialog.
                            if (isFreeTrial == true && freeMissionNo < finalIndex + 1) {
                                showFreeAndPay(false);
                                return;
                            }
                            // Tapping an active (1) icon marks it finished (2): the view is
                            // restyled now and the state is saved for later redraws. Basic and
                            // finished icons open the detail view unchanged.
                            if (getDetailViewBtDetectBlink(finalIndex) == 1) {
                                if (isAudioGuide()) {
                                    if (!is_icon_type_jeju_stone) {
                                        //finish
                                        Button button = ((Button) v);
                                        button.setBackgroundResource(R.drawable.war_map_detail_view_button_finish_number);
                                        String g_contents_style = PelrolixConfig.instance().getGlobalEC().get(PelrolixConfig.instance()
                                                .getGlobalCP().g_EduListIndex).g_contents_style;
                                        if (PelrolixConfig.instance().noSwipeAndShowNaviAtBottomAndIctStyle(g_contents_style)) {
                                            button.setText("");
                                        } else {
                                            button.setText("" + (finalIndex + 1));
                                        }
                                        button.setTextColor(Color.GRAY);
                                    }
                                } else {

                                    //finish
                                    v.setBackgroundResource(R.drawable.war_map_detail_view_button_finish);
                                }
                                // Saved under a per-user, per-course, per-index key; see
                                // getDetailViewBtDetectBlink.
                                saveDetailViewButtonBlink(finalIndex, 2);
                            }

                            CLog.d("ijk_ct_map_old_type", "detail view CTMissionMap - Click!!!! map icon!!!! index is " + finalIndex);
                            // JejuMinsokDetailView receives the 1-based detail row sequence.
                            int sequence = finalIndex + 1;

                            Intent intent = new Intent();
                            intent.putExtra("detail_view_db_index", sequence);

                            intent.putExtra("is_icon_type_jeju_stone", is_icon_type_jeju_stone);
                            intent.setClass(CTMissionMap.this, JejuMinsokDetailView.class);
                            startActivity(intent);
                        }
                    }
                });
                // Each added icon is recorded so the next redraw can remove it.
                ct_mission_map_layout_detail_view.addView(buttonContainer);
                viewArraryMissionButtonDetailView.add(buttonContainer);
            }

        } else {

            // New-type branch: image icons sized like mission icons, with the new-type offsets.
            int mapDeviceHeight = ct_mission_map_bg_detail_view.getHeight();
            CLog.d("ijk_ct", "detail view CTMissionMap - mapDeviceHeight is " + mapDeviceHeight);
            int mapDeviceWidth = ct_mission_map_bg_detail_view.getWidth();
            CLog.d("ijk_ct", "detail view CTMissionMap - mapDeviceWidth is " + mapDeviceWidth);
            int mapImageRealHeight = imageBitmapDetailView.getHeight();
            CLog.d("ijk_ct", "detail view CTMissionMap - mapImageRealHeight is " + mapImageRealHeight);
            int mapImageRealWidth = imageBitmapDetailView.getWidth();
            CLog.d("ijk_ct", "detail view CTMissionMap - mapImageRealWidth is " + mapImageRealWidth);

            if (mapDeviceHeight == 0 || mapDeviceWidth == 0 || mapImageRealHeight == 0 || mapImageRealWidth == 0) {
                return;
            }
            //버튼 이미지 크기 가져오기
            int buttonOffsetX = getButtonOffsetX();
            // Detail icons share the mission icons' offsets and size.
            int buttonOffsetY = getButtonOffsetY();

            float ratioY = (float) mapDeviceHeight / (float) mapImageRealHeight;
            float ratioX = (float) mapDeviceWidth / (float) mapImageRealWidth;

            int xPosImage;
            int yPosImage;
            int xPosMapButton;
            int yPosMapButton;

            for (int i = 0; i < viewArraryMissionButtonDetailView.size(); i++) {
                ct_mission_map_layout_detail_view.removeView(viewArraryMissionButtonDetailView.get(i));
            }
            viewArraryMissionButtonDetailView.clear();

            for (int i = 0; i < war_mission_last_index_detail_view; i++) {
                xPosImage = missionIconPositionXDetailView.get(i);
                yPosImage = missionIconPositionYDetailView.get(i);

                CLog.d("ijk_ct", "detail view CTMissionMap - xPosImage is " + xPosImage);
                CLog.d("ijk_ct", "detail view CTMissionMap - yPosImage is " + yPosImage);

                xPosMapButton = (int) (xPosImage * ratioX) - buttonOffsetX;
                yPosMapButton = (int) (yPosImage * ratioY) - buttonOffsetY;

                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.MATCH_PARENT);

                // Same square size as new-type mission icons.
                params.height = iconHeight;
                params.width = iconWidth;
                View buttonContainer = View.inflate(this, R.layout.ct_mission_map_icon, null);
                buttonContainer.setLayoutParams(params);

                // The image and text children come from the ct_mission_map_icon layout.
                ImageView iv_war_button = (ImageView) buttonContainer.findViewById(R.id.ct_mission_map_icon);
                TextView tv_war_button = (TextView) buttonContainer.findViewById(R.id.ct_mission_map_icon_text);

                // Same state rules as the old type, applied to the ImageView and TextView.
                if (isAudioGuide()) {
                    if (is_icon_type_jeju_stone) {
                        if (getDetailViewBtDetectBlink(i) == 2) {
                            //finish
                        } else if (getDetailViewBtDetectBlink(i) == 1) {
                            //active
                        } else {
                            //basic

                        }
                        // For this icon type every state gets the same image, because the three
                        // branches are empty.
                        iv_war_button.setImageResource(R.drawable.war_button_selection_detail_view);
                    } else {
                        if (getDetailViewBtDetectBlink(i) == 2) {
                            //finish
                            iv_war_button.setImageResource(R.drawable.war_map_detail_view_button_finish_number);
                            tv_war_button.setText("" + (i + 1));
                            tv_war_button.setTextColor(Color.GRAY);
                        } else if (getDetailViewBtDetectBlink(i) == 1) {
                            //active
                            iv_war_button.setImageResource(R.drawable.anim_war_detail_view_button_active_number);
                            tv_war_button.setText("" + (i + 1));
                            tv_war_button.setTextColor(Color.WHITE);
                        } else {
                            iv_war_button.setImageResource(R.drawable.war_button_selection_detail_view_number);
                            tv_war_button.setText("" + (i + 1));
                            tv_war_button.setTextColor(Color.parseColor("#0099FF"));
                        }

                    }

                } else {
                    // Non-audio courses use the unnumbered state images.
                    if (getDetailViewBtDetectBlink(i) == 2) {
                        //finish
                        iv_war_button.setImageResource(R.drawable.war_map_detail_view_button_finish);
                    } else if (getDetailViewBtDetectBlink(i) == 1) {
                        //active
                        iv_war_button.setImageResource(R.drawable.anim_war_detail_view_button_active);
                    } else {
                        //basic
                        iv_war_button.setImageResource(R.drawable.war_button_selection_detail_view);
                    }


                }
                String g_contents_style = PelrolixConfig.instance().getGlobalEC().get(PelrolixConfig.instance()
                        .getGlobalCP().g_EduListIndex).g_contents_style;
                if (PelrolixConfig.instance().noSwipeAndShowNaviAtBottomAndIctStyle(g_contents_style)) {
                    tv_war_button.setText("");
                }

                buttonContainer.setX(xPosMapButton);
                buttonContainer.setY(yPosMapButton);


                final int finalIndex = i;
                // Same checks and state change as the old-type handler, with the listener on the
                // container.
                buttonContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if(PelrolixConfig.instance().getGlobalTC().g_isExpiration.equals("2") && freeMissionNo < finalIndex + 1){
                            //expired
                            CLog.d("ijk_ct", "detail view CTMissionMap - expired!!!!");
                            showExpireAndPay();

                        }else {

                            if (isFreeTrial == true && freeMissionNo < finalIndex + 1) {
                                showFreeAndPay(false);
                                return;
                            }
                            // Finds the children in the tapped container to restyle them.
                            if (getDetailViewBtDetectBlink(finalIndex) == 1) {
                                if (isAudioGuide()) {
                                    if (!is_icon_type_jeju_stone) {
                                        //finish
                                        ImageView iv_war_button = (ImageView) v.findViewById(R.id.ct_mission_map_icon);
                                        TextView tv_war_button = (TextView) v.findViewById(R.id.ct_mission_map_icon_text);
                                        iv_war_button.setImageResource(R.drawable.war_map_detail_view_button_finish_number);
                                        String g_contents_style = PelrolixConfig.instance().getGlobalEC().get(PelrolixConfig.instance()
                                                .getGlobalCP().g_EduListIndex).g_contents_style;
                                        if (PelrolixConfig.instance().noSwipeAndShowNaviAtBottomAndIctStyle(g_contents_style)) {
                                            tv_war_button.setText("");
                                        } else {
                                            tv_war_button.setText("" + (finalIndex + 1));
                                        }
                                        tv_war_button.setTextColor(Color.GRAY);
                                    }
                                } else {
                                    //finish
                                    ImageView iv_war_button = (ImageView) v.findViewById(R.id.ct_mission_map_icon);
                                    iv_war_button.setImageResource(R.drawable.war_map_detail_view_button_finish);
                                }

                                // The finished state survives later redraws through preferences.
                                saveDetailViewButtonBlink(finalIndex, 2);
                            }

                            CLog.d("ijk_ct", "detail view CTMissionMap - Click!!!! map icon!!!! index is " + finalIndex);
                            int sequence = finalIndex + 1;
                            Intent intent = new Intent();
                            intent.putExtra("detail_view_db_index", sequence);

                            intent.putExtra("is_icon_type_jeju_stone", is_icon_type_jeju_stone);
                            intent.setClass(CTMissionMap.this, JejuMinsokDetailView.class);
                            startActivity(intent);
                        }
                    }
                });
                // Each added icon is recorded so the next redraw can remove it.
                ct_mission_map_layout_detail_view.addView(buttonContainer);
                viewArraryMissionButtonDetailView.add(buttonContainer);
            }
        }
    }


    /**
     * Shown when the course has expired and the tapped index is past freeMissionNo.
     */
    private void showExpireAndPay() {
        builderExpire = new AlertDialog.Builder(this);
        builderExpire.setTitle(R.string.war_60);
        builderExpire.setMessage(R.string.war_59);
        // Not cancelable, so the key listener below handles back by cancelling the dialog itself.
        builderExpire.setCancelable(false);
        // The positive button returns REPAY to the caller and closes the map.
        builderExpire.setPositiveButton(R.string.csf_op3, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                setResult(REQ_WAR_MISSION_MAP_REPAY);
                finish();
            }
        });
        builderExpire.setNegativeButton(R.string.csf_op4, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        // Back cancels the dialog. Returning false leaves the key event unconsumed.
        builderExpire.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dialog.cancel();
                }
                return false;
            }
        });

        // Kept in alertDialogExpire, which holds whichever dialog was shown last.
        alertDialogExpire = builderExpire.create();
        alertDialogExpire.show();

    }

    /**
     * isTrialEnd true comes from the purchase button, false from tapping a mission past the free
     * limit; it only changes the title and message.
     */
    private void showFreeAndPay(boolean isTrialEnd) {
        builderExpire = new AlertDialog.Builder(this);
        // Chooses the wording for the two entry points.
        if(isTrialEnd) {
            builderExpire.setTitle(R.string.ct_string_220);
            builderExpire.setMessage(R.string.ct_string_221);
        }else {
            builderExpire.setTitle(R.string.ct_string_118);
            builderExpire.setMessage(R.string.ct_string_119);
        }
        builderExpire.setCancelable(false);
        // The positive button opens CTChoicePayment; its result arrives in onActivityResult as
        // CT_DETAIL_VIEW_PAY.
        builderExpire.setPositiveButton(R.string.csf_op3, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                Intent intent = new Intent(CTMissionMap.this, CTChoicePayment.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                intent.putExtra("mainViewIndex", mainViewIndex);
                // mainViewIndex tells the payment screen which course is being bought.
                startActivityForResult(intent, CT_DETAIL_VIEW_PAY);


            }
        });
        builderExpire.setNegativeButton(R.string.csf_op4, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builderExpire.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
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
     * number is the 1-based mission sequence. Confirming loads that row, looks up its portfolio
     * URL, and submits it as a completed mission.
     */
    private void showAutoMissionClear(final int number) {
        String message = getString(R.string.war_78);
        builderAutoClear = new AlertDialog.Builder(this);
        builderAutoClear.setTitle(R.string.war_77);
        builderAutoClear.setMessage(message);
        builderAutoClear.setCancelable(false);
        // Only the positive button does work; negative and back just cancel.
        builderAutoClear.setPositiveButton(R.string.csf_op3, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                // Refills the mDBA_* fields that getMissionPortfolioURL reads below.
                queryMissionTable(number);
                //main 선택 index
                PelrolixConfig.instance().setSelectedMissionIndex(number - 1);

                // Submission happens only when a lookup ran for a known type.
                if (getMissionPortfolioURL(mDBA_mission_type, mDBA_mission_code)) {
                    sendSubmitData();
                }
            }
        });
        builderAutoClear.setNegativeButton(R.string.csf_op4, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builderAutoClear.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dialog.cancel();
                }
                return false;
            }
        });

        alertDialogExpire = builderAutoClear.create();
        alertDialogExpire.show();

    }


    /**
     * Runs the portfolio lookup for the mission type and returns true when one ran. Types "5" and
     * "7" show a toast and return false, and so does any other type, including "" from an empty
     * query.
     */
    private boolean getMissionPortfolioURL(String mission_type, String mission_code) {
        switch (mission_type) {
            // The mapping from type to table matches the adapters used in queryMissionExt and the
            // activities in startMissionActivityType.
            case "1":
                queryMissionFour(mission_code);

                return true;
            case "2":
                queryMissionOX(mission_code);

                return true;
            case "3":
                queryMissionShort(mission_code);

                return true;
            case "4":
            case "8":
                queryMissionAR(mission_code);
                return true;
            case "6":
                queryMissionLine(mission_code);
                return true;
            case "9":
                queryMissionExt(mission_code, mission_type);
                return true;
            case "10":
                queryMissionExt(mission_code, mission_type);
                return true;
            case "11":
                queryMissionExt(mission_code, mission_type);
                return true;
            case "12":
                queryMissionExt(mission_code, mission_type);
                return true;
            case "13":
                queryMissionExt(mission_code, mission_type);
                return true;
            case "14":
                queryMissionExt(mission_code, mission_type);
                return true;
            case "15":
                queryMissionExt(mission_code, mission_type);
                return true;
            case "16":
                queryMissionExt(mission_code, mission_type);
                return true;
            case "17":
                queryMissionExt(mission_code, mission_type);
                return true;
            case "18":
                queryMissionExt(mission_code, mission_type);
                return true;
            // These cases break out of the switch and reach the return false after it.
            case "5":
                Toast.makeText(CTMissionMap.this, "Error and report!", Toast.LENGTH_SHORT).show();
                break;
            case "7":
                Toast.makeText(CTMissionMap.this, "Error and photo!", Toast.LENGTH_SHORT).show();

                break;
            // Covers "" from an empty queryMissionTable result.
            default:
                Toast.makeText(CTMissionMap.this, "Error and default!", Toast.LENGTH_SHORT).show();
                return false;
        }
        return false;
    }

    /**
     * Each queryMission* method copies column 0 of every row into mDBA_portfolio_url, so the last
     * row wins, and no rows leaves the earlier URL.
     */
    private void queryMissionFour(String code) {
        if (mDBAFour == null) {
            mDBAFour = new WarQnAFourDBAdapter(getApplicationContext()).open();
        }

        // Rows are matched by mission code.
        Cursor c = mDBAFour.fetchdbPortfolioURL(code);

        if (c != null) {
            CLog.d("ijk", "queryMissionFour missionCode is " + code + "/count is " + c.getCount());
            if (c.getCount() > 0) {
                // With several rows the last one's URL is kept.
                while (c.moveToNext()) {
                    mDBA_portfolio_url = c.getString(0);
                }
            }
            c.close();
        }
    }

    /**
     * Same pattern as queryMissionFour, for type "2".
     */
    private void queryMissionOX(String code) {
        if (mDBAOX == null) {
            mDBAOX = new WarQnAOXDBAdapter(getApplicationContext()).open();
        }

        Cursor c = mDBAOX.fetchdbPortfolioURL(code);

        if (c != null) {
            CLog.d("ijk", "queryMissionOX missionCode is " + code + "/count is " + c.getCount());
            if (c.getCount() > 0) {
                while (c.moveToNext()) {
                    mDBA_portfolio_url = c.getString(0);
                }
            }
            c.close();
        }
    }

    /**
     * Same pattern, for type "3".
     */
    private void queryMissionShort(String code) {
        if (mDBAShort == null) {
            mDBAShort = new WarQnAShortDBAdapter(getApplicationContext()).open();
        }

        Cursor c = mDBAShort.fetchdbPortfolioURL(code);

        if (c != null) {
            CLog.d("ijk", "queryMissionShort missionCode is " + code + "/count is " + c.getCount());
            if (c.getCount() > 0) {
                while (c.moveToNext()) {
                    mDBA_portfolio_url = c.getString(0);
                }
            }
            c.close();
        }
    }

    /**
     * Types "9" to "14" use WarQnADBAdapterExtend on a table named per type; "15" to "18" use the
     * ICT adapters. Each adapter is opened once and then reused.
     */
    private void queryMissionExt(String code, String missionType) {
        Cursor c = null;
        // Each branch opens its adapter on first use, then fetches the URL cursor.
        if (missionType.equals("9")) {
            if (mDBAExt_Text == null) {
                mDBAExt_Text = new WarQnADBAdapterExtend(getApplicationContext(), "qna_text").open();
            }

            c = mDBAExt_Text.fetchdbPortfolioURL(code);
        } else if (missionType.equals("10")) {
            if (mDBAExt_9 == null) {
                mDBAExt_9 = new WarQnADBAdapterExtend(getApplicationContext(), "qna_9").open();
            }

            c = mDBAExt_9.fetchdbPortfolioURL(code);
        } else if (missionType.equals("11")) {
            if (mDBAExt_6 == null) {
                mDBAExt_6 = new WarQnADBAdapterExtend(getApplicationContext(), "qna_6").open();
            }
            c = mDBAExt_6.fetchdbPortfolioURL(code);
        } else if (missionType.equals("12")) {
            if (mDBAExt_4 == null) {
                mDBAExt_4 = new WarQnADBAdapterExtend(getApplicationContext(), "qna_4").open();
            }
            c = mDBAExt_4.fetchdbPortfolioURL(code);
        } else if (missionType.equals("13")) {
            if (mDBAExt_5 == null) {
                mDBAExt_5 = new WarQnADBAdapterExtend(getApplicationContext(), "qna_5").open();
            }
            c = mDBAExt_5.fetchdbPortfolioURL(code);
        } else if (missionType.equals("14")) {
            if (mDBAExt_accelerometer == null) {
                mDBAExt_accelerometer = new WarQnADBAdapterExtend(getApplicationContext(), "qna_accel").open();
            }
            c = mDBAExt_accelerometer.fetchdbPortfolioURL(code);
        } else if (missionType.equals("15")) {
            if (mDBA_ox_ict == null) {
                mDBA_ox_ict = new WarQnAOXIctDBAdapter(getApplicationContext()).open();
            }

            c = mDBA_ox_ict.fetchdbPortfolioURL(code);
        } else if (missionType.equals("16")) {
            if (mDBA_4_ict == null) {
                mDBA_4_ict = new WarQnAFourIctDBAdapter(getApplicationContext()).open();
            }

            c = mDBA_4_ict.fetchdbPortfolioURL(code);
        } else if (missionType.equals("17")) {
            if (mDBA_6_ict == null) {
                mDBA_6_ict = new WarQnAShortIctDBAdapter(getApplicationContext()).open();
            }

            c = mDBA_6_ict.fetchdbPortfolioURL(code);
        } else if (missionType.equals("18")) {
            if (mDBA_line_ict == null) {
                mDBA_line_ict = new WarQnALineIctDBAdapter(getApplicationContext()).open();
            }

            c = mDBA_line_ict.fetchdbPortfolioURL(code);
        } else {
            // An unknown type leaves mDBA_portfolio_url unchanged.
            return;
        }


        // Shared read step: last row wins, and the cursor is closed.
        if (c != null) {
            CLog.d("ijk", "WarQnADBAdapterExtend missionCode is " + code + "/count is " + c.getCount());
            if (c.getCount() > 0) {
                while (c.moveToNext()) {
                    mDBA_portfolio_url = c.getString(0);
                }
            }
            c.close();
        }
    }

    /**
     * Same pattern, for types "4" and "8".
     */
    private void queryMissionAR(String code) {
        if (mDBAAR == null) {
            mDBAAR = new WarQnAARDBAdapter(getApplicationContext()).open();
        }
        Cursor c = mDBAAR.fetchdbPortfolioURL(code);

        if (c != null) {
            CLog.d("ijk", "queryMissionAR missionCode is " + code + "/count is " + c.getCount());
            if (c.getCount() > 0) {
                while (c.moveToNext()) {
                    mDBA_portfolio_url = c.getString(0);
                }
            }
            c.close();
        }
    }

    /**
     * Same pattern, for type "6".
     */
    private void queryMissionLine(String code) {
        if (mDBALine == null) {
            mDBALine = new WarQnALineDBAdapter(getApplicationContext()).open();
        }

        Cursor c = mDBALine.fetchdbPortfolioURL(code);

        if (c != null) {
            CLog.d("ijk", "queryMissionLine missionCode is " + code + "/count is " + c.getCount());
            if (c.getCount() > 0) {
                while (c.moveToNext()) {
                    mDBA_portfolio_url = c.getString(0);
                }
            }
            c.close();
        }
    }


    /**
     * Handles the submit response from sendSubmitData. It only sends messages to handler, which
     * was created on the main thread, so all UI work happens there.
     */
    ResponseHandler<String> mResponseHandler = new ResponseHandler<String>() {
        public String handleResponse(final HttpResponse response) throws IOException {
            // Only 200 and 444 are expected. Any other status throws ClientProtocolException.
            int responseCode = response.getStatusLine().getStatusCode();
            CLog.d("ijk_war", "상태코드는 ? " + responseCode);
            // A 200 with a body refreshes the map through message 1. A 200 without a body returns
            // without a message.
            if (responseCode == HttpStatus.SC_OK) {
                HttpEntity entityResponse = response.getEntity();
                // No entity means no refresh.
                if (entityResponse == null) {
                    return null;
                }
                // Message 1 becomes autoMissionClearRefresh on the main thread.
                Message handlerMessage = handler.obtainMessage();
                handlerMessage.what = 1;
                handler.sendMessage(handlerMessage);

            } else if (responseCode == 444) {
                // A 444 opens AlertDialogMultiLoginActivity through message 2.
                Message handlerMessage = handler.obtainMessage();
                handlerMessage.what = 2;
                handler.sendMessage(handlerMessage);

            } else {
                // The exception propagates to the HTTP helper's caller, and no message is sent.
                throw new ClientProtocolException("ijk_war Unexpected response status: " + responseCode);
            }
            return null;
        }
    };


    /**
     * UI side of sendSubmitData: 1 marks missions cleared, 2 opens the multi-login alert, and 3
     * offers to resend after a network error.
     */
    final Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            // The refresh runs on the main thread because locateButton touches views.
            if (msg.what == 1) {
                autoMissionClearRefresh();
            } else if (msg.what == 2) {
                // NEW_TASK starts the alert in a new task; "gcm_type" "444" is passed through as a
                // string.
                Intent intent = new Intent(CTMissionMap.this, AlertDialogMultiLoginActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("gcm_type", "444");
                intent.putExtra("gcm_message", "");

                startActivity(intent);
            } else if (msg.what == 3) {
                // Retry dialog: the positive button calls sendSubmitData again, and the negative
                // one does nothing.
                AlertDialog.Builder builder = new AlertDialog.Builder(CTMissionMap.this);
                builder.setMessage(R.string.war_82)
                        .setCancelable(false)
                        .setPositiveButton(R.string.war_83, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                sendSubmitData();
                            }
                        })
                        .setNegativeButton(R.string.com_01, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                            }
                        });
                AlertDialog alert = builder.create();
                alert.show();
            }
        }
    };
    /**
     * UI side of the group code reply: 1 is success, 2 to 4 and 6 each show a result message, and
     * 5 is any other result code.
     */
    final Handler handlerGroupCode = new Handler() {
        public void handleMessage(Message msg) {
            // Success removes the purchase button and shows the coupon button when coupons exist.
            if (msg.what == 1) {//ok!
                ct_mission_map_purchase.setVisibility(View.INVISIBLE);
                Toast.makeText(getApplicationContext(), R.string.ct_string_120, Toast.LENGTH_SHORT).show();

                // The coupon button is only shown when there are coupons to list.
                if (couponNameArray.size() != 0) {
                    ct_mission_map_coupon.setVisibility(View.VISIBLE);
                }
            } else if (msg.what == 2) {
                Toast.makeText(getApplicationContext(), R.string.war_15, Toast.LENGTH_SHORT).show();
            } else if (msg.what == 3) {
                Toast.makeText(getApplicationContext(), R.string.war_16, Toast.LENGTH_SHORT).show();
            } else if (msg.what == 4) {
                Toast.makeText(getApplicationContext(), R.string.war_17, Toast.LENGTH_SHORT).show();
            } else if (msg.what == 5) {
                Toast.makeText(getApplicationContext(), "error!!!", Toast.LENGTH_SHORT).show();
            } else if (msg.what == 6) {
                Toast.makeText(getApplicationContext(), R.string.war_73, Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * Posts the selected mission as completed with the current portfolio URL. Network work runs on
     * a new thread, and results come back through mResponseHandler or handler message 3.
     */
    protected void sendSubmitData() {
        // A new thread keeps the blocking HTTP call off the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                ArrayList<String> imageMediaList = new ArrayList<String>();
                ArrayList<String> imageMediaListThumb = new ArrayList<String>();

                // The parameter list is filled inside the try; an exception part way through is
                // logged and the post still sends whatever was added.
                List<NameValuePair> params = null;
                HTTP_Network mHttp = new HTTP_Network();
                mHttp.nAPI = 30;
                mHttp.responseHandler = mResponseHandler;
                JSONObject obj = new JSONObject();
                JSONArray array = new JSONArray();
                try {
                    params = new ArrayList<NameValuePair>();
                    params.add(new BasicNameValuePair("session", PelrolixConfig.instance().getGlobalUC().g_session_code));
                    params.add(new BasicNameValuePair("edu_code", PelrolixConfig.instance().getGlobalEC().get(PelrolixConfig.instance().getSelectedEduIndex()).g_edu_code));
                    params.add(new BasicNameValuePair("team_code", PelrolixConfig.instance().getGlobalTC().g_team_code));
                    // Both the image and the thumbnail are the one portfolio URL, so work_list
                    // always has one element.
                    imageMediaList.add(mDBA_portfolio_url);
                    imageMediaListThumb.add(mDBA_portfolio_url);
                    //미디어 업로드
                    for (int i = 0; i < imageMediaList.size(); i++) {
                        JSONObject oObj = new JSONObject();

                        try {
                            oObj.put("work_img", imageMediaList.get(i));
                            oObj.put("work_thum_img", imageMediaListThumb.get(i));

                            array.put(oObj);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                    try {
                        obj.put("work_list", array);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // mission_data looks like
                    // {"work_list":[{"work_img":url,"work_thum_img":url}]}.
                    params.add(new BasicNameValuePair("mission_data", obj.toString()));
                    params.add(new BasicNameValuePair("mission_desc", ""));
                    // Set by the caller before submitting, such as showAutoMissionClear.
                    int missionIndex = PelrolixConfig.instance().getSelectedMissionIndex();
                    params.add(new BasicNameValuePair("mission_code", PelrolixConfig.instance().getGloablEMC().get(missionIndex).g_mission_code));
                    params.add(new BasicNameValuePair("org_code", PelrolixConfig.instance().getGlobalUC().g_org_code));
                    params.add(new BasicNameValuePair("party_code", PelrolixConfig.instance().getGlobalUC().g_party_code));
                    params.add(new BasicNameValuePair("theme_type", PelrolixConfig.instance().getGloablEMC().get(missionIndex).g_mission_theme_type));
                    params.add(new BasicNameValuePair("edu_join_code", PelrolixConfig.instance().getGlobalTC().g_edu_join_code));

                } catch (Exception e) {
                    e.printStackTrace();
                }

                String strValue = "";

                CLog.d("ijk_war", "Submit parmas");

                // The .jsp path is converted by jspConvertToDo before posting.
                String strPath = PelrolixUtil.jspConvertToDo(PelrolixConfig.instance().getPrefixURL() + "Education/submitMissionForSelfGuide.jsp");

                // Without a network the request is skipped and treated as "http_error".
                if (PelrolixUtil.isNetworkAvailable(CTMissionMap.this)) {
                    strValue = mHttp.requestPost(strPath, params);

                } else {
                    strValue = "http_error";
                }

                CLog.d("ijk_war", "Submit parmas" + " returnValue is " + strValue);

                // "http_error" from the helper or from the offline check triggers the resend
                // dialog.
                if (strValue != null && strValue.equals("http_error")) {
                    Message handlerMessage = handler.obtainMessage();
                    handlerMessage.what = 3;
                    handler.sendMessage(handlerMessage);

                }

            }
        }).start();
    }

    /**
     * Marks every mission up to and including the selected index as status "4", then redraws.
     * Example: index 2 marks 0, 1 and 2.
     */
    private void autoMissionClearRefresh() {
        int index = PelrolixConfig.instance().getSelectedMissionIndex();
        // Missions after the selected index keep their current status.
        for (int i = 0; i < PelrolixConfig.instance().getGloablEMC().size(); i++) {
            if (i <= index) {
                PelrolixConfig.instance().getGloablEMC().get(i).g_mission_status = "4";
            }
        }
        locateButton();
    }

    /**
     * Half the icon width, so the icon's centre sits on the mission x. Example: 270 gives 135.
     */
    private int getButtonOffsetX() {
        return (int) (iconWidth / 2f);
    }

    /**
     * Half the icon height with a custom active image, otherwise height / 1.3. Example: 270 gives
     * 135 or 207, so the point falls lower within the icon without the custom image.
     */
    private int getButtonOffsetY() {
        if (imageBitmapMissionActive != null) {
            return (int) (iconHeight / 2f);
        } else {
            return (int) (iconHeight / 1.3f);
        }
    }

    /**
     * The marker is raised by half an icon height above the active icon.
     */
    private int getButtonOffsetYUser() {
        return (int) (iconHeight / 2f);
    }

    /**
     * The marker is narrower than mission icons. Example: 270 / 1.3 gives 207.
     */
    private int getUserButtonWidth() {
        return (int) (iconWidth / 1.3f);
    }


    /**
     * Routes the results of missions, the completion screen, the review screen and the payment
     * screen.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Mission result: on RESULT_OK with an index the mission becomes status "4" and is saved.
        // The map is redrawn whatever the result.
        if (requestCode == REQ_WAR_MISSION) {
            if (resultCode == RES_WAR_MISSION_RESULT_OK) {
                CLog.d("ijk_ct", "CTMissionMap - onActivityResult - RES_WAR_MISSION_RESULT_OK!!!");
                // -1 means the mission screen sent no index.
                int index = data.getIntExtra("war_mission_index", -1);
                if (index != -1) {
                    PelrolixConfig.instance().getGloablEMC().get(index).g_mission_status = "4";

                    // Saves the updated set of cleared indexes to preferences.
                    saveMissionClearIndex();

                    //if user cleared the last mission
                    if (index >= war_mission_last_index - 1) {
                        // Completing the last row opens the completion screen.
                        int lastMissionIndex = war_mission_last_index - 1;
                        if (index == lastMissionIndex) {
                            showCompletePopup();
                        }
                    }
                }
            }
            // Redraws even for cancelled results, so outside status changes also show.
            locateButton();
        } else if (requestCode == REQ_WAR_MISSION_COMPLETE) {
            // GO_HOME passes the same code up and closes; GO_REVIEW opens the review screen.
            if (resultCode == REQ_WAR_MISSION_COMPLETE_GO_HOME) {
                setResult(REQ_WAR_MISSION_COMPLETE_GO_HOME);
                finish();
            } else if (resultCode == REQ_WAR_MISSION_COMPLETE_GO_REVIEW) {
                showReviewActivity();
            }
        } else if (requestCode == REQ_WAR_MISSION_REVIEW) {
            // Leaving review always returns GO_HOME to the caller, whatever its result.
            setResult(REQ_WAR_MISSION_COMPLETE_GO_HOME);
            finish();
        } else if (requestCode == CT_DETAIL_VIEW_PAY) {
            // Group code: show a progress dialog, then join through callTakePartTeamForSelfGuide.
            if (resultCode == CT_DETAIL_VIEW_PAY_GROUP_CODE_SUCCESS) {
                String result_group_code = data.getStringExtra("ct_successful_group_code");
                showProgressDialog(getString(R.string.clist_op1));
                callTakePartTeamForSelfGuide(result_group_code);
            } else if (resultCode == CT_DETAIL_VIEW_PAY_CARD_SUCCESS) {
                //paid complete!!!!
                isFreeTrial = false;
                // Card payment: the trial ends, the ticket code is stored in the global team
                // state, the purchase button is hidden and coupons are shown.
                String result_card_inapp_ticket_code = data.getStringExtra("ct_successful_card_inapp_ticket_code");
                PelrolixConfig.instance().getGlobalTC().g_is_union_pay = result_card_inapp_ticket_code;
                ct_mission_map_purchase.setVisibility(View.INVISIBLE);
                Toast.makeText(getApplicationContext(), R.string.ct_string_121, Toast.LENGTH_SHORT).show();
                if (couponNameArray.size() != 0) {
                    ct_mission_map_coupon.setVisibility(View.VISIBLE);
                }
                //paid complete!!!!
            } else if (resultCode == CT_DETAIL_VIEW_PAY_GROUP_SUCCESS) {
                // Group payment success shows an info dialog that can send the user to their page.
                showGroupCodeInfoDialog();
            }
        }

    }


    /**
     * Created lazily and set back to null on dismiss.
     */
    private ProgressDialog HProgressDialog;

    /**
     * The message is applied only when the dialog is created. A second call before dismiss reuses
     * the dialog with its old message.
     */
    private void showProgressDialog(String message) {
        // Built once until dismissProgressDialog clears it.
        if (HProgressDialog == null) {
            HProgressDialog = new ProgressDialog(this);
            HProgressDialog.setMessage(message);
            HProgressDialog.setCancelable(false);
            HProgressDialog.setCanceledOnTouchOutside(false);
        }
        HProgressDialog.show();
    }

    /**
     * Safe to call when no dialog is showing, because it checks for null first.
     */
    private void dismissProgressDialog() {
        if (HProgressDialog != null) {
            HProgressDialog.dismiss();
            // Nulling it makes the next show build a fresh dialog with the new message.
            HProgressDialog = null;
        }
    }

    /**
     * Handles the takePartTeamForSelfGuide reply. Both outcomes close the progress dialog, and
     * results reach the UI through handlerGroupCode messages.
     */
    public class AsyncHttpResponseHandlerForGroupCode extends AsyncHttpResponseHandler {
        @Override
        public void onFailure(int statusCode, Header[] headers,
                              byte[] responseBody, Throwable error) {
            // A failure only closes the progress dialog; no message is shown.
            dismissProgressDialog();
            CLog.d("ijk_war", "callTakePartTeamForSelfGuide AsyncHttpResponseHandlerForWar Request Fail!!! statusCode : " + statusCode);

        }

        @Override
        public void onSuccess(int statusCode, Header[] headers,
                              byte[] responseBody) {
            CLog.d("ijk_war", "callTakePartTeamForSelfGuide AsyncHttpResponseHandlerForWar Request SUCCESS!!! statusCode : " + statusCode);
            CLog.d("ijk_war", "callTakePartTeamForSelfGuide AsyncHttpResponseHandlerForWar Request SUCCESS!!! arg2 : " + new String(responseBody).trim());

            // Only a 200 whose body parses as JSON is read; other replies just close the dialog.
            if (statusCode == HttpStatus.SC_OK) {
                ParserJson jParse = new ParserJson();
                // The JSON "result" field picks the message sent to handlerGroupCode.
                if (jParse.convJson(responseBody) == true) {
                    String result = jParse.parsingObject("result");
                    CLog.d("ijk_war", "callTakePartTeamForSelfGuide result is " + result);

                    // "0" ends the trial and stores the ticket code, confirm flag and code use
                    // number; "101" to "104" map to messages 2, 3, 4 and 6, and anything else to
                    // 5.
                    if (result.equals("0")) {
                        isFreeTrial = false;
                        PelrolixConfig.instance().getGlobalTC().g_is_union_pay = jParse.parsingObject("ticket_code");
                        PelrolixConfig.instance().getGlobalTC().g_use_union_pay = jParse.parsingObject("ticket_confirm_yn");
                        PelrolixConfig.instance().getGlobalTC().g_code_use_number = jParse.parsingObject("code_use_no");
                        handlerGroupCode.sendEmptyMessage(1);

                    } else if (result.equals("101")) {
                        handlerGroupCode.sendEmptyMessage(2);
                    } else if (result.equals("102")) {
                        handlerGroupCode.sendEmptyMessage(3);
                    } else if (result.equals("103")) {
                        handlerGroupCode.sendEmptyMessage(4);
                    } else if (result.equals("104")) {
                        handlerGroupCode.sendEmptyMessage(6);
                    } else {
                        handlerGroupCode.sendEmptyMessage(5);
                    }
                }
            }
            // Reached on every success path, including unparsed bodies.
            dismissProgressDialog();
        }
    }

    /**
     * The positive button returns GO_TO_MY_PAGE and closes the map; the negative one only closes
     * the dialog.
     */
    private void showGroupCodeInfoDialog() {
        AlertDialog.Builder alert_confirm = new AlertDialog.Builder(this);
        alert_confirm.setTitle(R.string.war_125);
        alert_confirm.setMessage(R.string.ct_string_56).setCancelable(false).setPositiveButton(R.string.csf_op3,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The result is read by this activity's caller.
                        setResult(REQ_WAR_MISSION_MAP_GO_TO_MY_PAGE);
                        finish();


                    }
                }).setNegativeButton(R.string.csf_op4,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // 'No'
                        return;
                    }
                });
        AlertDialog alert = alert_confirm.create();
        alert.show();
    }

    /**
     * Builds a GET query for takePartTeamForSelfGuide by plain string concatenation and sends it
     * with AsyncHttpClient. The reply is handled by AsyncHttpResponseHandlerForGroupCode.
     */
    public void callTakePartTeamForSelfGuide(String edu_join_code) {
        AsyncHttpClient client = new AsyncHttpClient();

        // Session and organisation values come from the getGlobalUC() state.
        String postSession = "session=" + PelrolixConfig.instance().getGlobalUC().g_session_code;
        String postOrgCode = "org_code=" + PelrolixConfig.instance().getGlobalUC().g_org_code;
        String postPartyCode = "party_code=" + PelrolixConfig.instance().getGlobalUC().g_party_code;
        String postUserOrgCode = "user_org_code=" + PelrolixConfig.instance().getGlobalUC().g_user_org_code;
        int selectedEduIndex = PelrolixConfig.instance().getGlobalCP().g_EduListIndex;
        String postEduCode = "edu_code=" + PelrolixConfig.instance().getGlobalEC().get(selectedEduIndex).g_edu_code;
        String postThemeType = "theme_type=" + PelrolixConfig.instance().getGlobalEC().get(selectedEduIndex).g_edu_th_type;
        String postEduJoinCode = "edu_join_code=" + edu_join_code;

        String paramsavailablefreetrial;
        // The join code "77777" sends is_from_free_trial=Y; any other code, or null, sends N.
        if (edu_join_code != null && edu_join_code.equals("77777")) {
            paramsavailablefreetrial = "is_from_free_trial=Y";
        } else {
            paramsavailablefreetrial = "is_from_free_trial=N";
        }
        CLog.d("ijk_ct", "free trial - sending!!! is_from_free_trial : " + paramsavailablefreetrial);
        //sending!!!
        String postTicketCode = "course_custom_yn=N";
        // postTicketCode and postUseUnionPay carry course_custom_yn and course_custom_sequence,
        // despite their names.
        String postUseUnionPay = "course_custom_sequence=";
        int totalCountLocal = PelrolixConfig.instance().getShortestPath().size();
        // A non-empty shortest path sends course_custom_yn=Y with a comma-joined sequence;
        // otherwise N and an empty sequence are sent.
        if (totalCountLocal > 0) {
            postTicketCode = "";
            // Example: a path [3, 1, 2] becomes "3,1,2", with no trailing comma.
            for (int i = 0; i < totalCountLocal; i++) {
                postTicketCode += String.valueOf(PelrolixConfig.instance().getShortestPath().get(i));
                if (i != totalCountLocal - 1) {
                    postTicketCode += ",";
                }
            }
            // Sets the sequence parameter first, then turns postTicketCode into the yes flag.
            postUseUnionPay = "course_custom_sequence=" + postTicketCode;
            postTicketCode = "course_custom_yn=Y";
            //current course_custom_yn & course_custom_sequence save
            int localSize = PelrolixConfig.instance().getCourseCustomYnLocal().size();
            // Pads both local lists up to selectedEduIndex so the set() calls below stay in range.
            // Example: size 2 and index 4 adds entries at 2, 3 and 4.
            if (selectedEduIndex >= localSize) {
                for (int i = localSize; i <= selectedEduIndex; i++) {
                    PelrolixConfig.instance().getCourseCustomYnLocal().add("");
                    PelrolixConfig.instance().getCourseCustomSequenceLocal().add(null);
                }
            }
            // Marks this course as using a custom sequence in the local list.
            PelrolixConfig.instance().getCourseCustomYnLocal().set(selectedEduIndex, "Y");
            // A copy of the path is stored, so later changes to the shortest path list do not
            // alter the saved sequence.
            ArrayList tempSequence = new ArrayList();
            for (int i = 0; i < PelrolixConfig.instance().getShortestPath().size(); i++) {
                tempSequence.add(PelrolixConfig.instance().getShortestPath().get(i));
            }
            PelrolixConfig.instance().getCourseCustomSequenceLocal().set(selectedEduIndex, tempSequence);
            // Mirrors the flag and sequence onto the course entry itself.
            PelrolixConfig.instance().getGlobalEC().get(selectedEduIndex).g_course_custom_yn = "Y";
            PelrolixConfig.instance().getGlobalEC().get(selectedEduIndex).g_course_custom_sequence = tempSequence;
            //current course_custom_yn & course_custom_sequence save
        }
        //sending!!!
        String params0 = "type=takePartTeamForSelfGuide";
        String params1 = postSession;
        String params2 = postOrgCode;
        String params3 = postPartyCode;
        String params4 = postUserOrgCode;
        String params5 = postEduCode;
        String params6 = postThemeType;
        String params7 = postEduJoinCode;
        String params8 = postTicketCode;
        String params9 = postUseUnionPay;
        String params10 = paramsavailablefreetrial;

        // Parameters are joined in fixed order after "?", each as a pre-built key=value string.
        String strPath = PelrolixConfig.instance().getPrefixURL() + "Education/takePartTeamForSelfGuide.jsp"
                + "?" + params0
                + "&" + params1
                + "&" + params2
                + "&" + params3
                + "&" + params4
                + "&" + params5
                + "&" + params6
                + "&" + params7
                + "&" + params8
                + "&" + params9
                + "&" + params10;
        // Converted by jspConvertToDo before the request is sent.
        String strPathToDo = PelrolixUtil.jspConvertToDo(strPath);

        // The handler's callbacks close the progress dialog started in onActivityResult.
        client.get(strPathToDo, new AsyncHttpResponseHandlerForGroupCode());
    }

    //ct mission complete
    private void showCompletePopup() {
        // Opens the completion screen; its result comes back as REQ_WAR_MISSION_COMPLETE.
        Intent iMain = new Intent();
        iMain.setClass(CTMissionMap.this, CTWarMissionComplete.class);
        iMain.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivityForResult(iMain, REQ_WAR_MISSION_COMPLETE);

    }

    //ct mission review
    private void showReviewActivity() {
        // Opens the review screen; closing it returns GO_HOME through REQ_WAR_MISSION_REVIEW.
        Intent iMain = new Intent();
        iMain.setClass(CTMissionMap.this, CTWarMissionReview.class);
        iMain.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivityForResult(iMain, REQ_WAR_MISSION_REVIEW);

    }

    /**
     * Rewrites the full list of cleared mission indexes under a per-user, per-course key each time
     * a mission is cleared.
     */
    private void saveMissionClearIndex() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(CTMissionMap.this);
        SharedPreferences.Editor editor = prefs.edit();

        String user_email = PelrolixConfig.instance().getEmailId();
        int selectedEduIndex = PelrolixConfig.instance().getGlobalCP().g_EduListIndex;
        String edu_code = PelrolixConfig.instance().getGlobalEC().get(selectedEduIndex).g_edu_code;

        // Collects every index whose status is "4", not just the new one.
        ArrayList<Integer> arrayList = new ArrayList<Integer>();
        for (int x = 0; x < PelrolixConfig.instance().getGloablEMC().size(); x++) {
            if (PelrolixConfig.instance().getGloablEMC().get(x).g_mission_status.equals("4")) {
                arrayList.add(x);
            }
        }
        // Key format: "<email>_<edu_code>_mission_clear_index".
        String key = user_email + "_" + edu_code + "_mission_clear_index";
        // ArrayList.toString gives text such as "[0, 1, 3]".
        String value = arrayList + "";
        CLog.d("ijk_msg", "saveMissionClearIndex and " + key + " -> " + value);

        editor.putString(key, value);
        // commit writes synchronously before returning.
        editor.commit();
    }

    /**
     * Starts the activity for a mission type, passing the mission code and the selected index.
     * Every type uses REQ_WAR_MISSION, so results arrive in one branch of onActivityResult.
     */
    private void startMissionActivityType(String mDBA_mission_type, String mDBA_mission_code) {
        // Both extras are set before the switch, so every mission activity receives them.
        Intent intent = new Intent();
        intent.putExtra("war_mission_code", mDBA_mission_code);
        // index of the selected mission
        intent.putExtra("war_mission_index", PelrolixConfig.instance().getSelectedMissionIndex());

        // Keeps the same type grouping as getMissionPortfolioURL.
        switch (mDBA_mission_type) {
            case "1":
                intent.setClass(CTMissionMap.this, CTWarMissionActivityFour.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivityForResult(intent, REQ_WAR_MISSION);
                break;
            case "2":
                intent.setClass(CTMissionMap.this, CTWarMissionActivityOX.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivityForResult(intent, REQ_WAR_MISSION);

                break;
            case "3":
                intent.setClass(CTMissionMap.this, CTWarMissionActivityShort.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivityForResult(intent, REQ_WAR_MISSION);

                break;
            // Types "9" to "18" share one activity that also receives the type.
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
                intent.setClass(CTMissionMap.this, CTWarMissionActivityExt.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                intent.putExtra("war_mission_type", mDBA_mission_type);
                startActivityForResult(intent, REQ_WAR_MISSION);

                break;
            // Types "4" and "8" share the AR activity, which also receives the type.
            case "4":
            case "8":
                intent.setClass(CTMissionMap.this, CTWarMissionActivityAR.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                intent.putExtra("war_mission_type", mDBA_mission_type);
                startActivityForResult(intent, REQ_WAR_MISSION);

                break;
            // The report activity also gets isWar true.
            case "5":
                intent.setClass(CTMissionMap.this, CTWarMissionActivityReport.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                intent.putExtra("isWar", true);
                startActivityForResult(intent, REQ_WAR_MISSION);

                break;
            case "6":
                intent.setClass(CTMissionMap.this, CTWarMissionActivityLine.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivityForResult(intent, REQ_WAR_MISSION);

                break;
            case "7":
                intent.setClass(CTMissionMap.this, CTWarMissionActivityPhoto.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivityForResult(intent, REQ_WAR_MISSION);

                break;
            // Unknown or empty types show a toast and start nothing.
            default:
                Toast.makeText(CTMissionMap.this, R.string.war_30, Toast.LENGTH_SHORT).show();
                break;
        }
    }

    /**
     * Loads mission row `sequence` (1-based) into the mDBA_* fields. Defaults come first: index
     * and sequence -1, code and type "", points 0, and map type null. With several rows the last
     * one wins.
     */
    private void queryMissionTable(int sequence) {
        if (mDBA == null) {
            mDBA = new WarTableMissionDBAdapter(getApplicationContext()).open();
        }

        // An empty result leaves the defaults set below.
        Cursor c = mDBA.fetchdb(sequence);
        // -1 marks that no row was read.
        mDBAIndex = -1;
        mDBA_mission_sequence = -1;
        mDBA_mission_code = "";
        mDBA_mission_type = "";
        mDBA_mission_xpoint = 0;
        mDBA_mission_ypoint = 0;
        mDBA_map_type = null;

        if (c != null) {
            CLog.d("ijk_war", "CTMissionMap -  queryMissionTable seuqence is " + sequence + "/count is " + c.getCount());
            if (c.getCount() > 0) {
                // Columns 0 to 6 hold id, sequence, code, type, x, y and map type.
                while (c.moveToNext()) {
                    mDBAIndex = c.getInt(0);
                    mDBA_mission_sequence = c.getInt(1);
                    mDBA_mission_code = c.getString(2);
                    mDBA_mission_type = c.getString(3);
                    mDBA_mission_xpoint = c.getInt(4);
                    mDBA_mission_ypoint = c.getInt(5);
                    mDBA_map_type = c.getString(6);

                }
            }
            c.close();
        }
    }

    /**
     * Builds <files dir>/…/war_contents/<edu_code>/<file_version>/map/<fileName> for the
     * g_EduListIndex course. It returns null when course state is missing and does not check that
     * the file exists.
     */
    private String getContentsPathForMissionMap(String fileName) {
        if (PelrolixConfig.instance().getGlobalCP() == null || PelrolixConfig.instance().getGlobalEC() == null
                || PelrolixConfig.instance().getGlobalEC().size() <= 0) {
            return null;
        } else {
            // Uses g_EduListIndex, not mainViewIndex.
            int selected_index = PelrolixConfig.instance().getGlobalCP().g_EduListIndex;
            String g_file_version = PelrolixConfig.instance().getGlobalEC().get(selected_index).g_file_version;
            String path = getFilesDir() + "/soldelix/" + "war_contents" + File.separator
                    + PelrolixConfig.instance().getGlobalEC().get(selected_index).g_edu_code;
            String version_path = path + File.separator + g_file_version;

            // Callers check File.exists() before decoding.
            String result = version_path + File.separator + "map" + File.separator + fileName;
            return result;
        }
    }

    /**
     * Same folder rule, fixed to map/button.png for the user marker.
     */
    private String getContentsPathForMissionMapIcon() {
        if (PelrolixConfig.instance().getGlobalCP() == null || PelrolixConfig.instance().getGlobalEC() == null
                || PelrolixConfig.instance().getGlobalEC().size() <= 0) {
            return null;
        } else {
            int selected_index = PelrolixConfig.instance().getGlobalCP().g_EduListIndex;
            String g_file_version = PelrolixConfig.instance().getGlobalEC().get(selected_index).g_file_version;
            String path = getFilesDir() + "/soldelix/" + "war_contents" + File.separator
                    + PelrolixConfig.instance().getGlobalEC().get(selected_index).g_edu_code;
            String version_path = path + File.separator + g_file_version;

            // Same path as getContentsPathForMissionMap("button.png").
            String result = version_path + File.separator + "map" + File.separator
                    + "button" + ".png";
            return result;
        }
    }

    /**
     * Same folder rule, fixed to map/map.mp3 for the background music.
     */
    private String getContentsPathForMissionMapMp3() {
        if (PelrolixConfig.instance().getGlobalCP() == null || PelrolixConfig.instance().getGlobalEC() == null
                || PelrolixConfig.instance().getGlobalEC().size() <= 0) {
            return null;
        } else {
            int selected_index = PelrolixConfig.instance().getGlobalCP().g_EduListIndex;
            String g_file_version = PelrolixConfig.instance().getGlobalEC().get(selected_index).g_file_version;
            String path = getFilesDir() + "/soldelix/" + "war_contents" + File.separator
                    + PelrolixConfig.instance().getGlobalEC().get(selected_index).g_edu_code;
            String version_path = path + File.separator + g_file_version;

            // Same path as getContentsPathForMissionMap("map.mp3").
            String result = version_path + File.separator + "map" + File.separator
                    + "map" + ".mp3";
            return result;
        }
    }

    /**
     * Returns the mission row count, or -1 when reading throws. In that case the course contents
     * are deleted and a popup closes the app.
     */
    private int queryMissionCount() {
        if (mDBA == null) {
            mDBA = new WarTableMissionDBAdapter(getApplicationContext()).open();
        }

        // -1 remains only when an exception was caught.
        int mDBA_count = -1;
        try {
            mDBA_count = mDBA.getMissionCount();
        } catch (Exception e) {
            // Cleanup runs before the popup so the damaged files are gone before exit.
            initializeDamagedContentsFile();
            showFileDamagePopup();
        }

        return mDBA_count;
    }

    /**
     * Deletes the current version folder of the course and resets the course's preference entries.
     */
    private void initializeDamagedContentsFile() {
        CLog.d("ijk_war", "initializeDamagedContentsFile!!!");
        //initialized
        int selected_index = PelrolixConfig.instance().getGlobalCP().g_EduListIndex;
        String g_file_version = PelrolixConfig.instance().getGlobalEC().get(selected_index).g_file_version;
        String path = getApplicationContext().getFilesDir() + "/soldelix/" + "war_contents" + File.separator
                + PelrolixConfig.instance().getGlobalEC().get(selected_index).g_edu_code;
        String version_path = path + File.separator + g_file_version;
        CLog.d("ijk_war", "initializeDamagedContentsFile remove files");
        // Removes the version folder and everything inside it.
        removeDir(version_path);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(CTMissionMap.this);
        SharedPreferences.Editor editor = prefs.edit();
        String g_edu_code = PelrolixConfig.instance().getGlobalEC().get(selected_index).g_edu_code;
        int int_value = -1;
        // The edu_code key becomes -1 and "<edu_code>_Current_Language" becomes "No".
        editor.putInt(g_edu_code, int_value);
        String resultLanguage = "No";
        editor.putString(g_edu_code + "_Current_Language", resultLanguage);
        editor.commit();

        //initialized
    }

    /**
     * Deletes a folder tree. File.delete fails on a non-empty folder, so children are removed
     * before the folder.
     */
    private void removeDir(String filePath) {
        File dir = new File(filePath);

        if (dir.exists()) {
            File[] files = dir.listFiles();
            if (files != null) {
                // Subfolders go through removeSubDir; files are deleted directly.
                for (File f : files) {
                    if (f.isDirectory()) {
                        removeSubDir(f.getAbsolutePath());
                    } else {
                        f.delete();
                    }
                }
            }
            // Runs after the folder has been emptied.
            dir.delete();
        }
    }

    /**
     * Recursive helper for removeDir with the same children-first order.
     */
    private void removeSubDir(String filePath) {
        File dir = new File(filePath);

        if (dir.exists()) {
            File[] files = dir.listFiles();
            for (File f : files) {
                if (f.isDirectory()) {
                    removeSubDir(f.getAbsolutePath());
                } else {
                    f.delete();
                }
            }
            dir.delete();
        }
    }

    /**
     * Not cancelable. Its only button finishes every activity in the task and ends the process.
     */
    private void showFileDamagePopup() {
        AlertDialog.Builder builder = new AlertDialog.Builder(CTMissionMap.this);
        builder.setMessage(R.string.war_103)
                .setTitle(R.string.war_102)
                .setCancelable(false)
                .setPositiveButton(R.string.com_02,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // Finishes the whole task before the process exits.
                                finishAffinity();
                                System.runFinalization();
                                System.exit(0);
                            }
                        });

        AlertDialog alert = builder.create();
        alert.show();
    }


    /**
     * Half the old-type icon size: w_120px or w_80px for audio guides by icon type, w_150px
     * otherwise. It also stores that size in war_detail_view_bt_img_width.
     */
    public int getButtonOffsetXOldType() {

        // Same size rules as the LayoutParams in locateButtonDetailView.
        if (isAudioGuide()) {
            if (is_icon_type_jeju_stone) {
                war_detail_view_bt_img_width = getResources().getDimensionPixelOffset(R.dimen.w_120px);
            } else {
                war_detail_view_bt_img_width = getResources().getDimensionPixelOffset(R.dimen.w_80px);
            }
        } else {
            war_detail_view_bt_img_width = getResources().getDimensionPixelOffset(R.dimen.w_150px);
        }
        // Half the width centres the icon on the point.
        return (int) (war_detail_view_bt_img_width / 2f);
    }

    /**
     * Audio guides shift by the full icon size, so the icon sits wholly above the point. Other
     * courses shift by width / 1.3. Example: 150 gives 115.
     */
    public int getButtonOffsetYOldType() {

        if (isAudioGuide()) {
            if (is_icon_type_jeju_stone) {
                war_detail_view_bt_img_width = getResources().getDimensionPixelOffset(R.dimen.w_120px);
            } else {
                war_detail_view_bt_img_width = getResources().getDimensionPixelOffset(R.dimen.w_80px);
            }
            // The full size is returned, not a fraction of it.
            return war_detail_view_bt_img_width;
        } else {
            war_detail_view_bt_img_width = getResources().getDimensionPixelOffset(R.dimen.w_150px);
        }
        // Example: 150 / 1.3 gives 115 after truncation.
        return (int) (war_detail_view_bt_img_width / 1.3f);
    }

    /**
     * True only when the selected course's g_is_audio_guide is "Y". With no selected course (-1)
     * the placeholder "Not Ready" gives false.
     */
    private boolean isAudioGuide() {
        int eduIndex = PelrolixConfig.instance().getSelectedEduIndex();
        String is_audio_guide_str = "Not Ready";
        // Guards the list lookup when no course is selected.
        if (eduIndex != -1) {
            is_audio_guide_str = PelrolixConfig.instance().getGlobalEC().get(eduIndex).g_is_audio_guide;
        }
        if (is_audio_guide_str.equals("Y")) {
            return true;
        }
        return false;
    }

    /**
     * Same rule as isAudioGuide, read from g_is_map_guide.
     */
    private boolean isMapGuide() {
        int eduIndex = PelrolixConfig.instance().getSelectedEduIndex();
        String is_map_guide_str = "Not Ready";
        if (eduIndex != -1) {
            is_map_guide_str = PelrolixConfig.instance().getGlobalEC().get(eduIndex).g_is_map_guide;
        }
        if (is_map_guide_str.equals("Y")) {
            return true;
        }
        return false;
    }

    /**
     * True when the 0-based mission index appears in the config's Dolbal index list; it scans the
     * list linearly.
     */
    private boolean isDolbalMission(int sequence) {
        int size = PelrolixConfig.instance().getDolbalMissionIndex().size();
        for (int i = 0; i < size; i++) {
            // The list element is unboxed and compared against the int index.
            if (PelrolixConfig.instance().getDolbalMissionIndex().get(i) == sequence) {
                return true;
            }
        }
        return false;
    }

    /**
     * Sees every touch before child views do. It cancels auto-scroll, tracks double tap, drag and
     * pinch for audio guides, and always passes the event on.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Any touch stops the startup auto-scroll.
        if (oAnimator != null) {
            oAnimator.cancel();
        }
        // Zoom handling is active only for audio guides.
        if (isPossibleTouchEvent) {
            // Refreshed on each touch because scrolling and layout can move the zoom layout.
            rl_zoom_layout.getGlobalVisibleRect(recZoomLayout);
            float yTop = recZoomLayout.top;
            float xLeft = recZoomLayout.left;
            // touches above or left of the zoom layout are not handled here
            if (ev.getX() >= xLeft && ev.getY() >= yTop) {
                // ACTION_MASK strips the pointer index so POINTER_DOWN and POINTER_UP match for
                // any finger.
                switch (ev.getAction() & MotionEvent.ACTION_MASK) {
                    // A second finger switches to pinch mode.
                    case MotionEvent.ACTION_POINTER_DOWN:
                        handleTouchPointDown(ev);
                        break;
                    // Lifting any finger ends both drag and zoom.
                    case MotionEvent.ACTION_POINTER_UP:
                        mode = NONE;
                        break;
                    case MotionEvent.ACTION_UP:
                        mode = NONE;
                        break;
                    // Each first finger down is checked against the previous one for a double tap,
                    // then starts a drag.
                    case MotionEvent.ACTION_DOWN:
                        //double tap check start
                        newTime = System.currentTimeMillis();
                        // Current down position, compared with the previous down.
                        posX2Double = (int) ev.getX();
                        posY2Double = (int) ev.getY();

                        CLog.d("zoom", "double tap timeDiff is " + (newTime - oldTime));
                        CLog.d("zoom", "double tap xDiff is " + Math.abs(posX2Double - posX1Double));
                        CLog.d("zoom", "double tap yDiff is " + Math.abs(posY2Double - posY1Double));

                        // A double tap needs two downs within 200 ms, less than 50 pixels apart on
                        // both axes.
                        if (newTime - oldTime <= MAX_DURATION && Math.abs(posX2Double - posX1Double) < doubleTapSensibility
                                && Math.abs(posY2Double - posY1Double) < doubleTapSensibility
                                ) {
                            CLog.d("zoom", "double tap  here!!!");
                            doubleTapZoom(ev);
                        }
                        // The current down becomes the previous one for the next check.
                        oldTime = newTime;
                        posX1Double = posX2Double;
                        posY1Double = posY2Double;
                        //double tap check end
                        handleTouchDown(ev);
                        // After the double tap check, the same down still starts a drag through
                        // handleTouchDown.
                        break;
                    case MotionEvent.ACTION_MOVE:
                        handleTouchMove(ev);
                        break;
                }
            }
        }
        // Children such as icons and scroll views still receive the event.
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Distance between pointers 0 and 1. Example: offsets of 3 and 4 give 5. getX(1) throws
     * IllegalArgumentException when only one pointer is down.
     */
    private float spacing(MotionEvent event) throws IllegalArgumentException {

        float x = event.getX(0) - event.getX(1);

        float y = event.getY(0) - event.getY(1);

        return (float) Math.sqrt(x * x + y * y);

    }

    /**
     * Toggles zoom: at 1× it zooms to the maximum around the tap; otherwise it scrolls to keep the
     * zoomed area in view and returns to 1×.
     */
    private void doubleTapZoom(MotionEvent event) {
        // Compares exact floats; scales set by this class are exact 1f after a zoom-out or clamp.
        if (rl_zoom_layout.getScaleX() == 1f && rl_zoom_layout.getScaleY() == 1f) {
            float xPivot = event.getX();
            // Adds the scroll offset so the pivot is in content coordinates.
            float yPivot = event.getY() + ct_mission_map_scroll_view_detail_view.getScrollY();
            float yTop = recZoomLayout.top;
            CLog.d("zoom", "double tap!!! moveY is " + yPivot);
            CLog.d("zoom", "double tap!!! yTop is " + yTop);
            // Converts to coordinates relative to the zoom layout's top-left.
            yPivot = yPivot - yTop;
            CLog.d("zoom", "double tap!!! yDiff is " + yPivot);
            xPivot = xPivot - recZoomLayout.left;
            if (xPivot > rl_zoom_layout.getWidth()) {
                xPivot = rl_zoom_layout.getWidth();
            }
            if (xPivot < 0) {
                xPivot = 0;
            }
            if (yPivot > rl_zoom_layout.getHeight()) {
                yPivot = rl_zoom_layout.getHeight();
            }
            if (yPivot < 0) {
                yPivot = 0;
            }
            // Clamped to the layout bounds so the zoom stays within the map.
            rl_zoom_layout.setPivotX(xPivot);
            rl_zoom_layout.setPivotY(yPivot);
            rl_zoom_layout.setScaleX(zoomMaxRatio);
            rl_zoom_layout.setScaleY(zoomMaxRatio);
        } else {
            // Largest valid scroll: content height minus viewport height.
            float maxMeasuredScrollHeight = rl_zoom_layout.getHeight() - ct_mission_map_scroll_view_detail_view.getHeight();
            // Example: pivot y 1200 and tap y 400 give a scroll of 800, clamped to [0, max].
            float moveScrollY = rl_zoom_layout.getPivotY() - event.getY();
            CLog.d("zoom", "double tap!!! rl_zoom_layout.getHeight() is " + rl_zoom_layout.getHeight());
            CLog.d("zoom", "double tap!!! ct_mission_map_scroll_view_detail_view.getHeight() is " + ct_mission_map_scroll_view_detail_view.getHeight());
            CLog.d("zoom", "double tap!!! maxMeasuredScrollHeight is " + maxMeasuredScrollHeight);


            CLog.d("zoom", "double tap!!! rl_zoom_layout.getPivotY() is " + rl_zoom_layout.getPivotY());
            CLog.d("zoom", "double tap!!! event.getY() is " + event.getY());
            CLog.d("zoom", "double tap!!! moveScrollY is " + moveScrollY);
            // Stops the scroll from going negative or past the content.
            if (moveScrollY < 0) {
                moveScrollY = 0;
            } else if (moveScrollY > maxMeasuredScrollHeight) {
                moveScrollY = maxMeasuredScrollHeight;
            }
            // Scroll is set before the scale returns to 1×.
            ct_mission_map_scroll_view_detail_view.setScrollY((int) moveScrollY);
            rl_zoom_layout.setScaleX(zoomMinRatio);
            rl_zoom_layout.setScaleY(zoomMinRatio);

        }
    }

    /**
     * Records the drag start point and enters DRAG mode.
     */
    private void handleTouchDown(MotionEvent ev) {
        posX1 = (int) ev.getX();
        posY1 = (int) ev.getY();
        // Pinch mode later replaces this through handleTouchPointDown.
        mode = DRAG;
        CLog.d("zoom", "mode=DRAG");
    }

    /**
     * DRAG moves the pivot against the finger; ZOOM changes the scale from the change in finger
     * spacing.
     */
    private void handleTouchMove(MotionEvent ev) {
        // DRAG mode: moves the pivot to pan the zoomed view.
        if (mode == DRAG) {
            posX2 = (int) ev.getX();
            posY2 = (int) ev.getY();
            // Moves of 20 pixels or less on both axes are ignored, and the start point stays until
            // a larger move is applied.
            if (Math.abs(posX2 - posX1) > dragMargin || Math.abs(posY2 - posY1) > dragMargin) {
                float diffX = (float) (posX2 - posX1);
                float diffY = (float) (posY2 - posY1);
                CLog.d("zoom", "drag!!! diffX is " + diffX + "/" + "diffY is " + diffY);
                // The pivot moves against the finger by 2 × distance / scale. Example: at 5×, a
                // 50-pixel drag right moves pivot x left by 20.
                float moveX = rl_zoom_layout.getPivotX() - dragSensibility * diffX / rl_zoom_layout.getScaleX();

                float moveY = rl_zoom_layout.getPivotY() - dragSensibility * diffY / rl_zoom_layout.getScaleY();

                // The pivot is clamped to the layout bounds.
                if (moveX > rl_zoom_layout.getWidth()) {
                    moveX = rl_zoom_layout.getWidth();
                }
                if (moveX < 0) {
                    moveX = 0;
                }

                if (moveY > rl_zoom_layout.getHeight()) {
                    moveY = rl_zoom_layout.getHeight();
                }
                if (moveY < 0) {
                    moveY = 0;
                }
                CLog.d("zoom", "moveX!!! moveX is " + moveX + "/" + "moveY is " + moveY);
                rl_zoom_layout.setPivotX(moveX);

                rl_zoom_layout.setPivotY(moveY);
                // The new point becomes the baseline only after a move is applied.
                posX1 = posX2;
                posY1 = posY2;

                CLog.d("zoom", "drag!!! diffX is " + diffX + "/" + "diffY is " + diffY);
            }
        }
        else if (mode == ZOOM) {
            // ZOOM mode: adjusts scale from the change in finger spacing.
            float xPivot = 0;
            float yPivot = 0;

            // Spacing fails when only one pointer remains, and the move is then ignored.
            try {
                newDist = spacing(ev);
            } catch (IllegalArgumentException ex) {
                CLog.d("zoom", "exception during spacing process!!! missionListFragment");
                return;
            }


            CLog.d("zoom", "newDist=" + newDist);
            CLog.d("zoom", "oldDist=" + oldDist);
            // Spacing must grow by more than 20 pixels before a zoom-in step.
            if (newDist - oldDist > zoomMargin) {
                // Example: spacing 300 to 400 gives 100 / 500 = 0.2, so the scale goes from 1.0 to
                // 1.2, capped at 5.
                zoomRatio = (newDist - oldDist) / zoomSensibility;
                if (zoomRatio > zoomMaxRatio) {
                    zoomRatio = zoomMaxRatio;
                }
                // The step is added to the current scale.
                zoomRatio = rl_zoom_layout.getScaleX() + zoomRatio;
                if (zoomRatio > zoomMaxRatio) {
                    zoomRatio = zoomMaxRatio;
                }
                CLog.d("zoom", "zoom in!!! zoomRatio is " + zoomRatio);
                // The baseline moves only when a step is applied.
                oldDist = newDist;
                // The pivot is set only when zooming starts from 1×, and later steps keep it.
                if (rl_zoom_layout.getScaleX() == 1f && rl_zoom_layout.getScaleY() == 1f) {
                    xPivot = ev.getX();
                    yPivot = ev.getY();

                    if (xPivot > rl_zoom_layout.getWidth()) {
                        xPivot = rl_zoom_layout.getWidth();
                    }
                    if (xPivot < 0) {
                        xPivot = 0;
                    }
                    if (yPivot > rl_zoom_layout.getHeight()) {
                        yPivot = rl_zoom_layout.getHeight();
                    }
                    if (yPivot < 0) {
                        yPivot = 0;
                    }
                    rl_zoom_layout.setPivotX(xPivot);
                    rl_zoom_layout.setPivotY(yPivot);
                }
                // X and Y always scale together.
                rl_zoom_layout.setScaleX(zoomRatio);
                rl_zoom_layout.setScaleY(zoomRatio);
                return;

            } else if (oldDist - newDist > zoomMargin) {
                // Spacing must shrink by more than 20 pixels; the step is subtracted and the
                // result floored at 1×.
                zoomRatio = (oldDist - newDist) / zoomSensibility;
                if (zoomRatio > zoomMaxRatio) {
                    zoomRatio = zoomMaxRatio;
                }
                // The step is subtracted from the current scale.
                zoomRatio = rl_zoom_layout.getScaleX() - zoomRatio;
                if (zoomRatio < zoomMinRatio) {
                    zoomRatio = zoomMinRatio;
                }
                CLog.d("zoom", "zoom out!!! zoomRatio is " + zoomRatio);
                // The baseline moves only when a step is applied.
                oldDist = newDist;
                if (rl_zoom_layout.getScaleX() == 1f && rl_zoom_layout.getScaleY() == 1f) {
                    xPivot = ev.getX();
                    yPivot = ev.getY();

                    if (xPivot > rl_zoom_layout.getWidth()) {
                        xPivot = rl_zoom_layout.getWidth();
                    }
                    if (xPivot < 0) {
                        xPivot = 0;
                    }
                    if (yPivot > rl_zoom_layout.getHeight()) {
                        yPivot = rl_zoom_layout.getHeight();
                    }
                    if (yPivot < 0) {
                        yPivot = 0;
                    }
                    rl_zoom_layout.setPivotX(xPivot);
                    rl_zoom_layout.setPivotY(yPivot);
                }
                rl_zoom_layout.setScaleX(zoomRatio);
                rl_zoom_layout.setScaleY(zoomRatio);
                return;
            }

        }

    }


    /**
     * Starts a pinch with both spacings equal, so the first move compares against the spacing at
     * this moment.
     */
    private void handleTouchPointDown(MotionEvent ev) {
        mode = ZOOM;
        // Runs on POINTER_DOWN, so at least two pointers exist.
        newDist = spacing(ev);
        oldDist = spacing(ev);
        CLog.d("zoom", "newDist=" + newDist);
        CLog.d("zoom", "oldDist=" + oldDist);
        CLog.d("zoom", "mode=ZOOM");
    }

    /**
     * Reads the stored detail icon state: 0 basic, 1 active, 2 finish. The default is 0 when
     * nothing was saved.
     */
    private int getDetailViewBtDetectBlink(int index) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(CTMissionMap.this);

        String user_email = PelrolixConfig.instance().getEmailId();
        int selectedEduIndex = PelrolixConfig.instance().getGlobalCP().g_EduListIndex;
        String edu_code = PelrolixConfig.instance().getGlobalEC().get(selectedEduIndex).g_edu_code;

        // Key format: "<email>_<edu_code>_index_<i>_state", with the 0-based index.
        String user_id_edu_code_index_state = user_email + "_" + edu_code + "_index_" +
                index + "_state";

        // A missing key reads as 0, basic.
        int value = prefs.getInt(user_id_edu_code_index_state, 0);//0 : basic, 1 : active, 2 : finish
        return value;
    }

    /**
     * Stores the detail icon state under the key getDetailViewBtDetectBlink reads.
     */
    private void saveDetailViewButtonBlink(int index, int state) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(CTMissionMap.this);
        SharedPreferences.Editor editor = prefs.edit();

        String user_email = PelrolixConfig.instance().getEmailId();
        int selectedEduIndex = PelrolixConfig.instance().getGlobalCP().g_EduListIndex;
        String edu_code = PelrolixConfig.instance().getGlobalEC().get(selectedEduIndex).g_edu_code;

        String user_id_edu_code_index_state = user_email + "_" + edu_code + "_index_" +
                index + "_state";

        int value = state;
        editor.putInt(user_id_edu_code_index_state, value);
        // commit writes synchronously, so an immediate redraw sees the new state.
        editor.commit();
    }

    /**
     * The first call creates a looping player for map.mp3; later calls resume it.
     * MediaPlayer.create returns null for a missing or unplayable file, and then there is no
     * music, with a retry on the next resume.
     */
    private void startMusic() {
        // Reuses the imgFile scratch field for the mp3 path.
        imgFile = new File(getContentsPathForMissionMapMp3());
        if (imgFile != null) {
            // The player is created once and reused until onDestroy releases it.
            if (mp == null) {
                mp = MediaPlayer.create(getApplicationContext(), Uri.fromFile(imgFile));

                if (mp != null) {
                    mp.setLooping(true);
                    mp.start();
                }
            } else {
                // Seeks to the current position, then starts, resuming where pauseMusic stopped.
                int mSavedMusicTime = mp.getCurrentPosition();
                mp.seekTo(mSavedMusicTime);
                mp.start();
            }
        }
    }

    /**
     * Pauses only; the player is released in onDestroy.
     */
    private void pauseMusic() {
        if (mp != null) {
            mp.pause();
        }
    }

    /**
     * Picks the most accurate last-known fix and tests each eligible GPS mission against it.
     * Inside the radius the mission becomes active, the server is told, and the map is redrawn. A
     * Dolbal screen then opens, or is queued while one of the listed activities is on top.
     */
    private void checkCurrentGpsPosition() {
        // Without the runtime permission nothing is checked.
        if (Build.VERSION.SDK_INT >= 23 &&
                checkSelfPermission(android.Manifest.permission.ACCESS_FINE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED) {
            CLog.d("ijk_gps", "check gps -> 1 permission is not granted or build is over 23");
        } else {
            // lm is null once GPS has been stopped.
            if (lm != null) {
                String provider;
                Location location = null;

                // Only enabled providers are asked.
                List<String> providers = lm.getProviders(true);

                Location bestLocation = null;
                for (String provider1 : providers) {
                    Location l = lm.getLastKnownLocation(provider1);
                    if (l == null) {
                        continue;
                    }
                    // A lower getAccuracy value means a tighter fix, so the smallest one wins.
                    if (bestLocation == null || l.getAccuracy() < bestLocation.getAccuracy()) {
                        bestLocation = l;
                    }
                }
                location = bestLocation;

                // Without any last-known fix a toast is shown and nothing is checked.
                if (location == null) {
                    CLog.d("ijk_gps", "check gps -> 2 Location is null");
                    Toast.makeText(getApplication(), "gps - null", Toast.LENGTH_SHORT).show();
                } else {
                    provider = location.getProvider();
                    myLongitude = location.getLongitude();
                    myLatitude = location.getLatitude();

                    CLog.d("ijk_gps", "check gps -> 2 providerWhat is " + provider
                            + "/latitude is " + myLatitude + "/longitude is " + myLongitude);
                    // Eligible missions have GPS, no beacon activation yet, and status "0".
                    for (int i = 0; i < PelrolixConfig.instance().getGloablEMC().size(); i++) {
                        if (PelrolixConfig.instance().getGloablEMC().get(i).g_mission_gps_exist.equals("Y")
                                && !PelrolixConfig.instance().getGloablEMC().get(i).g_mission_beacon_status.equals("1")
                                && PelrolixConfig.instance().getGloablEMC().get(i).g_mission_status.equals("0")) {
                            // Missions without a GPS popup wait until the previous mission has
                            // status "4"; index 0 and popup missions skip that check.
                            if (PelrolixConfig.instance().getGloablEMC().get(i).g_mission_gps_popup.equals("Y")) {
                                CLog.d("ijk_gps", "g_mission_gps_popup 값이 false");
                            } else {
                                // Index 0 has no previous mission to check.
                                if (i >= 1) {
                                    //이전 미션까지 안풀린 경우 pass
                                    if (!PelrolixConfig.instance().getGloablEMC().get(i - 1).g_mission_status.equals("4")) {
                                        CLog.d("ijk_gps", "g_mission_gps_popup 이전 미션까지 안풀림");
                                        continue;
                                    } else {
                                        CLog.d("ijk_gps", "g_mission_gps_popup 이전 미션 풀렸으므로 계속 진행");
                                    }
                                }
                            }
                            // Coordinates and radius are stored as strings and parsed here.
                            gpsLatitude = Double.parseDouble(PelrolixConfig.instance().getGloablEMC().get(i).g_mission_gps_latitude);
                            gpsLongitude = Double.parseDouble(PelrolixConfig.instance().getGloablEMC().get(i).g_mission_gps_longitude);
                            // Debug mode replaces every mission's radius with the intent extra.
                            if (PelrolixConfig.instance().enableGpsDebugMode()) {
                                radiusInMeter = Integer.parseInt(debugRadius);
                            } else {
                                radiusInMeter = Integer.parseInt(PelrolixConfig.instance().getGloablEMC().get(i).g_mission_gps_radius);
                            }
                            // Meters from the mission point to the device.
                            double sumDistance = getRealDistance(gpsLatitude, gpsLongitude, myLatitude, myLongitude);

                            CLog.d("ijk_gps", "CTDetailView sumDistance " + i + " is " + sumDistance);

                            String isInsideOrOutside = "";
                            // Inside when the distance is at most the radius. Example: radius 50
                            // and distance 42.3 means inside.
                            if (sumDistance <= (double) radiusInMeter) {
                                isInsideOrOutside = "Inside";

                            } else {
                                isInsideOrOutside = "Outside";

                            }

                            if (isInsideOrOutside.equals("Inside")) {
                                if (PelrolixConfig.instance().enableGpsDebugMode()) {
                                    Toast.makeText(getApplication(), "number : " + i + "\n" + isInsideOrOutside + "\nsumDistance is " + sumDistance + "\ngps - provider is " + provider + "\nlatitude is " + myLatitude + "\nlongitude is " + myLongitude, Toast.LENGTH_LONG).show();
                                }
                                // Tells the server on a background thread; the reply is only
                                // logged.
                                sendBeaconStatus(PelrolixConfig.instance().getGloablEMC().get(i).g_mission_edu_miss_code);
                                // Status "1" and beacon status "1" remove the mission from later
                                // checks here and in setupGps.
                                PelrolixConfig.instance().getGloablEMC().get(i).g_mission_status = "1";
                                PelrolixConfig.instance().getGloablEMC().get(i).g_mission_beacon_status = "1";
                                // Redraws so the newly active mission shows.
                                locateButton();
                                // while an AR (Unity) screen is on top, queue the popup for later
                                if (getCurrentTopActivity().equals("net.pelrolix.tour.UnitySupportActivity") ||
                                        getCurrentTopActivity().equals("net.pelrolix.cw.UnitySupportActivity") ||
                                        getCurrentTopActivity().equals("net.pelrolix.kj.UnitySupportActivity") ||
                                        getCurrentTopActivity().equals("net.pelrolix.ojh.UnitySupportActivity") ||
                                        getCurrentTopActivity().equals("net.pelrolix.tb.UnitySupportActivity") ||
                                        getCurrentTopActivity().equals("net.pelrolix.ul.UnitySupportActivity") ||
                                        getCurrentTopActivity().equals("net.pelrolix.ycs.UnitySupportActivity") ||
                                        getCurrentTopActivity().equals("net.pelrolix.yks.UnitySupportActivity") ||
                                        getCurrentTopActivity().equals("net.pelrolix.arfgbind.UnitySupportActivity") ||
                                        getCurrentTopActivity().equals("net.pelrolix.arfoundationtemplate.UnitySupportActivity") ||
                                        getCurrentTopActivity().equals("net.pelrolix.ictsuwon.UnitySupportActivity")) {
                                    // While one of the listed activities is on top, the popup is
                                    // queued in the config list with its index and kind instead of
                                    // being opened.
                                    BeaconMissionInfo beaconMissionInfo = new BeaconMissionInfo("dummy","dummy","dummy");
                                    if (PelrolixConfig.instance().getGloablEMC().get(i).g_mission_gps_popup.equals("Y")) {
                                        beaconMissionInfo.setDolbalOrDetailView("Dolbal");
                                    } else {
                                        beaconMissionInfo.setDolbalOrDetailView("NoPopup");
                                    }
                                    beaconMissionInfo.setDolbalIndex(i);
                                    // Queued entries are read outside this class.
                                    PelrolixConfig.instance().getDolbalBeaconAfterARFinish().add(beaconMissionInfo);
                                    continue;
                                }
                                // Otherwise DolbalActivity opens now with the kind and the mission
                                // index.
                                Intent dolbalIntent = new Intent(getApplicationContext(), DolbalActivity.class);
                                if (PelrolixConfig.instance().getGloablEMC().get(i).g_mission_gps_popup.equals("Y")) {
                                    dolbalIntent.putExtra("DolbalOrDetailView", "Dolbal");
                                } else {
                                    dolbalIntent.putExtra("DolbalOrDetailView", "NoPopup");
                                }
                                dolbalIntent.putExtra("DolbalIndex", i);

                                startActivity(dolbalIntent);
                            }
                        }
                    }
                }
            }
        }
    }

    //for gps
    public void checkVerifyPermission() {
        // No permission request is made here; without permission GPS is simply skipped.
        if (checkSelfPermission(android.Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            CLog.d("ijk_gps", "Go without gps - 1");
        }else{
            setupGps();
        }
    }
    /**
     * Starts location updates only when some mission has GPS and no beacon activation yet;
     * otherwise it stops any updates already running.
     */
    private void setupGps() {

        // One matching mission is enough to need GPS.
        boolean isGpsMission = false;
        for (int i = 0; i < PelrolixConfig.instance().getGloablEMC().size(); i++) {
            if (PelrolixConfig.instance().getGloablEMC().get(i).g_mission_gps_exist.equals("Y")
                    && !PelrolixConfig.instance().getGloablEMC().get(i).g_mission_beacon_status.equals("1")) {
                isGpsMission = true;
                break;
            }
        }
        // With nothing to detect, updates stop and lm is cleared.
        if (isGpsMission == false) {
            CLog.d("ijk_gps", "No gps mission and already detected before!!!! do not setupGps");
            if (lm != null) {
                lm.removeUpdates(gpsLocationListener);
                lm = null;
            }
            return;
        }


        // The manager is created once; later calls while it exists do nothing.
        if (lm == null) {
            CLog.d("ijk_gps", "setupGps gps check here!!!");

            // lm is set before the async check so the callback can tell that GPS is still wanted.
            lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

            // High accuracy is requested only for the settings check.
            LocationRequest mLocationRequest = new LocationRequest().setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
            LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(mLocationRequest);

            // The location settings check runs asynchronously and reports in onComplete.
            Task<LocationSettingsResponse> task = LocationServices.getSettingsClient(CTMissionMap.this).checkLocationSettings(builder.build());
            task.addOnCompleteListener(new OnCompleteListener<LocationSettingsResponse>() {
                @Override
                public void onComplete(Task<LocationSettingsResponse> task) {
                    // GPS was stopped or the activity destroyed while waiting.
                    if (lm == null) {
                        return;
                    }
                    try {
                        LocationSettingsResponse response = task.getResult(ApiException.class);
                        // Updates start only when the settings response reports GPS present.
                        if (response.getLocationSettingsStates().isGpsPresent()) {
                            CLog.d("ijk_gps", "gps on!!!");
                            //check permission again
                            if (ActivityCompat.checkSelfPermission(CTMissionMap.this,
                                    android.Manifest.permission.ACCESS_FINE_LOCATION)
                                    != PackageManager.PERMISSION_GRANTED) {
                                CLog.d("ijk_gps", "gps on!!! - permission is not ok");
                            } else {
                                // Both GPS and network providers report every gpsRetryTime ms with
                                // no minimum distance.
                                lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, gpsRetryTime, 0, gpsLocationListener);
                                lm.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, gpsRetryTime, 0, gpsLocationListener);
                            }
                        }
                    } catch (ApiException e) {
                        // getResult throws ApiException when settings are not satisfied, and then
                        // no updates start.
                        CLog.d("ijk_gps", "Go without gps - 2");
                    }

                }
            });

        }
    }


    /**
     * Each update only triggers a fresh scan; the passed location is logged, and the check uses
     * getLastKnownLocation instead.
     */
    final LocationListener gpsLocationListener = new LocationListener() {
        public void onLocationChanged(Location location) {
            String provider = location.getProvider();
            double longitude = location.getLongitude();
            CLog.d("ijk_gps", "위치정보 : " + provider + "\n" +
                    "위도 : " + location.getLatitude() + "\n" +
                    "경도 : " + longitude + "\n" +
                    "고도  : " + location.getAltitude());

            // The check re-reads last-known fixes from every enabled provider.
            checkCurrentGpsPosition();
        }

        public void onProviderDisabled(String provider) {
        }

        public void onProviderEnabled(String provider) {
        }

        public void onStatusChanged(String provider, int status, Bundle extras) {
        }
    };
    /**
     * Great-circle distance in meters, computed by Location.distanceTo. The provider names on the
     * two Location objects are only labels.
     */
    private double getRealDistance(double fromLatitude, double fromLongitude, double toLatitude, double toLongitude) {
        Location locationA = new Location("point A");
        locationA.setLatitude(fromLatitude);
        locationA.setLongitude(fromLongitude);

        Location locationB = new Location("point B");
        locationB.setLatitude(toLatitude);
        locationB.setLongitude(toLongitude);

        // The float result is widened to double.
        return locationA.distanceTo(locationB);
    }
    //for gps

    private void sendBeaconStatus(final String edu_miss_code) {

        // Posts setActivateEduBeaconStatus for one mission code on a new thread;
        // mResponseHandlerForBeacon only logs the result.
        new Thread(new Runnable() {
            @Override
            public void run() {
                HTTP_Network mHttp = new HTTP_Network();
                // The session is trimmed before sending.
                mHttp.nAPI = 241;
                mHttp.responseHandler = mResponseHandlerForBeacon;

                List<NameValuePair> params = null;

                params = new ArrayList<NameValuePair>();
                // Form fields: type, session and the mission's edu_miss_code.
                params.add(new BasicNameValuePair("type", "setActivateEduBeaconStatus"));
                params.add(new BasicNameValuePair("session", PelrolixConfig.instance().getGlobalUC().g_session_code.toString().trim()));
                params.add(new BasicNameValuePair("edu_miss_code", edu_miss_code));
                String strValue = "";
                String strPath = PelrolixConfig.instance().getPrefixURL() + "Education/setActivateEduBeaconStatus.jsp";
                String strPathToDo = PelrolixUtil.jspConvertToDo(strPath);
                CLog.d("ijk_gps", "alarm up!!! sendBeaconStatus strPath is " + strPathToDo);

                if (PelrolixUtil.isNetworkAvailable(getApplicationContext())) {
                    strValue = mHttp.requestPost(strPathToDo, params);
                } else {
                    strValue = "http_error";
                }

                CLog.d("ijk_gps", "setActivateEduBeaconStatus parmas" + " returnValue is " + strValue);
                if (strValue != null) {
                    if (strValue.equals("http_error")) {

                    }
                }
            }
        }).start();
    }

    /**
     * Logs the "result" field of a 200 reply; a non-200 status throws ClientProtocolException.
     */
    ResponseHandler<String> mResponseHandlerForBeacon = new ResponseHandler<String>() {
        @Override
        public String handleResponse(HttpResponse response) throws IOException {
            int HttpResponseCode = response.getStatusLine().getStatusCode();
            // A 200 with a body is parsed as JSON and its result code logged.
            if (HttpResponseCode == HttpStatus.SC_OK) {
                HttpEntity entityResponse = response.getEntity();
                if (entityResponse != null) {
                    String body = EntityUtils.toString(entityResponse);

                    JSONObject ObjData;
                    try {
                        ObjData = new JSONObject(body);
                        String result = ObjData.getString("result");
                        if (result.equals("0")) {
                            CLog.d("ijk_gps", "alarm up!!! response result is " + result + " 성공");
                        } else if (result.equals("100")) {
                            CLog.d("ijk_gps", "alarm up!!! response result is " + result + " 권한오류");
                        } else if (result.equals("101")) {
                            CLog.d("ijk_gps", "alarm up!!! response result is " + result + " 교육미션 없음");
                        } else if (result.equals("999")) {
                            CLog.d("ijk_gps", "alarm up!!! response result is " + result + " 서버 에러");
                        } else {
                            CLog.d("ijk_gps", "alarm up!!! response result is " + result + " 정의되지 않은 에러");
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                // Propagates to the HTTP helper's caller; nothing here retries.
                throw new ClientProtocolException("Unexpected response status: " + HttpResponseCode);
            }
            return null;
        }
    };

    /**
     * Class name of the top activity in the most recent task. Since API 21 getRunningTasks returns
     * only the caller's own tasks.
     */
    private String getCurrentTopActivity() {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        // Takes the first and only entry of a one-element request.
        ActivityManager.RunningTaskInfo runningTaskInfo = manager.getRunningTasks(1).get(0);
        ComponentName componentName = runningTaskInfo.topActivity;
        return componentName.getClassName();
    }
}
