/*
 * Shows a zoomable mission map for an NFC-driven audio course and launches each mission's screen
 * when its NFC tag is scanned or its balloon is tapped. onCreate checks the global course data,
 * which must already be loaded, and restarts the app at Intro when it is missing. It then reads
 * each mission's map point, titles, icon and tag serial from the local mission table and flattens
 * the course list stored in the first row. After the window first gains focus,
 * locateButtonDetailView places one icon per mission, scaled from bitmap pixels to view pixels.
 * While the activity is resumed, NFC foreground dispatch routes tags to onNewIntent;
 * dispatchTouchEvent drags and zooms the map by changing the zoom layout's pivot and scale, and
 * zoomInAndOut shrinks the icons to match.
 */
package net.pelrolix.activity;

import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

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

import net.pelrolix.R;
import net.pelrolix.adapter.WarTableMissionDBAdapter;
import net.pelrolix.intro.Intro;
import net.pelrolix.util.CLog;
import net.pelrolix.util.PelrolixUtil;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.ResponseHandler;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CTMissionMapAudioNfc extends AppCompatActivity {


    /**
     * Opened on first use by queryMissionCount or queryMissionTable and reused for every later
     * query in this activity.
     */
    private WarTableMissionDBAdapter mDBA;
    /**
     * Columns of the row most recently read by queryMissionTable. They are reset before each read,
     * so a sequence with no row leaves -1, empty strings or null here.
     */
    private int mDBAIndex;
    private String mDBA_mission_code;
    private int mDBA_mission_sequence;
    private String mDBA_mission_type;
    private double mDBA_mission_xpoint;
    private double mDBA_mission_ypoint;
    private String mDBA_map_type;
    /**
     * JSON object for one mission with the keys x, y, title, title_sub, icon, sn and dummy, which
     * onCreate copies into the mission lists below.
     */
    private String mDBA_treasure_info;
    /**
     * Taken from the sequence-1 row only. It holds a JSON array of course objects, each with
     * d_title, dummy and a d_course array of mission numbers.
     */
    private String mDBA_dummy4;

    private ImageButton treasure_mission_map_back;

    /**
     * Reused for every image load (background, map, title), so it only ever refers to the last
     * file checked.
     */
    private File imgFile;

    private RelativeLayout ct_mission_map_layout_detail_view;
    /**
     * Parallel lists indexed by mission index, which is the table sequence minus one; onCreate
     * appends one entry per mission in sequence order. The x and y points are in map-bitmap
     * pixels, and the serial list is matched against uppercase hex tag IDs in onNewIntent.
     */
    private ArrayList<Integer> missionXpoint = new ArrayList();
    private ArrayList<Integer> missionYpoint = new ArrayList();
    private ArrayList<String> missionNfcSn = new ArrayList();
    private ArrayList<String> missionTitle = new ArrayList();
    private ArrayList<String> missionTitleSub = new ArrayList();
    private ArrayList<String> missionIcon = new ArrayList();
    private ArrayList<String> missionDummy = new ArrayList();

    /**
     * Result code a mission screen returns on success; onActivityResult reads war_mission_index
     * from the data only for this code under REQ_WAR_MISSION.
     */
    public static final int RES_WAR_MISSION_RESULT_OK = 2001;
    /**
     * Request codes given to startActivityForResult. The COMPLETE_GO_* and MAP_* values are also
     * result codes, either received from child screens or passed to setResult for this activity's
     * caller.
     */
    private final int REQ_WAR_MISSION = 2000;
    private final int REQ_WAR_MISSION_COMPLETE = 3000;
    private final int REQ_WAR_MISSION_COMPLETE_GO_HOME = 3001;
    private final int REQ_WAR_MISSION_COMPLETE_GO_REVIEW = 3002;
    private final int REQ_WAR_MISSION_REVIEW = 4000;
    private final int REQ_WAR_MISSION_MAP_REPAY = 3005;
    private final int REQ_WAR_MISSION_MAP_GO_TO_MY_PAGE = 3006;

    /**
     * Request code for the payment screen, followed by the three result codes onActivityResult
     * expects from it.
     */
    private static final int CT_DETAIL_VIEW_PAY = 830;
    private static final int CT_DETAIL_VIEW_PAY_GROUP_CODE_SUCCESS = 831;
    private static final int CT_DETAIL_VIEW_PAY_CARD_SUCCESS = 832;
    private static final int CT_DETAIL_VIEW_PAY_GROUP_SUCCESS = 833;

    /**
     * Gesture state: DRAG after the first finger goes down, ZOOM after a second finger, and NONE
     * again on any finger lifting.
     */
    private int mode = NONE;

    /**
     * Anchor of the current drag. It moves only when a step passes dragMargin, so small jitter
     * adds up until it crosses the threshold.
     */
    private int posX1 = 0, posX2 = 0;
    private int posY1 = 0, posY2 = 0;

    /**
     * Positions of the previous and current ACTION_DOWN, compared for double-tap detection.
     */
    private int posX1Double = 0, posX2Double = 0;
    private int posY1Double = 0, posY2Double = 0;

    /**
     * Finger spacing at the last applied pinch step; a new step is applied only when the spacing
     * has changed by more than zoomMargin since then.
     */
    private float oldDist = 1f, newDist = 1f;

    /**
     * Zoom tuning. Scale stays between zoomMinRatio and zoomMaxRatio. Drag moves the pivot by
     * dragSensibility times the finger delta. A pinch step is the change in spacing divided by
     * zoomSensibility, so widening the pinch by 100 px adds 100 / 500 = 0.2 to the scale.
     */
    private float zoomMaxRatio = 5f;
    private float zoomMinRatio = 1f;
    private float dragMargin = 20f;
    private float dragSensibility = 2f;
    private float zoomMargin = 20f;
    private float zoomSensibility = 500f;
    /**
     * Current scale of rl_zoom_layout. zoomInAndOut divides the icon and text sizes by it, so
     * icons keep about the same size on screen.
     */
    private float zoomRatio = 1f;
    /**
     * Largest distance in pixels, on each axis, between two taps that still count as a double tap.
     */
    private float doubleTapSensibility = 50f;

    private static final int NONE = 0;
    private static final int DRAG = 1;
    private static final int ZOOM = 2;

    /**
     * Times of consecutive ACTION_DOWN events. Two downs no more than MAX_DURATION (200 ms) apart
     * and within doubleTapSensibility on both axes trigger doubleTapZoom.
     */
    private long oldTime = 0L;
    private long newTime = 0L;
    private static final int MAX_DURATION = 200;

    /**
     * Gate for all custom touch handling in dispatchTouchEvent. When it is false, events go
     * straight to the default dispatch.
     */
    private boolean isPossibleTouchEvent = true;
    /**
     * Screen rectangle of rl_zoom_layout, refreshed on each touch. doubleTapZoom reads the value
     * set by the touch that triggered it.
     */
    private Rect recZoomLayout = new Rect();
    private RelativeLayout rl_zoom_layout;
    private ScrollView ct_mission_map_scroll_view_detail_view;

    private RelativeLayout treasure_mission_map_title_layout;


    private ImageView iv_audio_nfc_bg;
    private String pathImage;
    private Bitmap imageBitmap;
    private ImageView ct_mission_map_bg_detail_view;
    private Bitmap imageBitmapDetailView;
    private Bitmap imageBitmapDetailViewIcon;

    private String pathImageIcon;

    private File imgFileIcon;

    /**
     * Used only for the free-mission limit and the payment extra. Content paths and server calls
     * instead use the global g_EduListIndex.
     */
    private int mainViewIndex = 0; // 현재 선택된 eduIndex

    /**
     * Icon size at scale 1, from dimension resources. The text balloon is iconHeight /
     * ratioTvAndImage tall, and textBalloonTextSize is taken from the inflated TextView in
     * locateButtonDetailView.
     */
    private float iconWidth;
    private float iconHeight;
    private float ratioTvAndImage;
    private float textViewLeftMargin;
    private float textViewRightMargin;
    private float textBalloonTextSize;

    /**
     * Icon views in mission order, with their scale-1 positions in the X and Y lists that
     * zoomInAndOut uses as anchors. The RelativeLayout list holds each icon's text balloon and is
     * indexed the same way.
     */
    private ArrayList<View> viewArraryMissionButtonDetailView = new ArrayList<View>();
    /**
     * Set on the first window focus so that icon placement and the initial scale run only once.
     */
    private boolean isOneTime = false;
    private ArrayList<Integer> viewArraryMissionButtonDetailViewX = new ArrayList<Integer>();
    private ArrayList<Integer> viewArraryMissionButtonDetailViewY = new ArrayList<Integer>();
    private ArrayList<RelativeLayout> viewArraryMissionButtonDetailViewTextViewRl = new ArrayList<RelativeLayout>();
    private Bitmap imageBitmapTitle;
    private RelativeLayout treasure_mission_theme;


    private boolean isFreeTrial = false; // 현재 무료 체험 중인지 커리큘럼 모드인지 아닌지를 알 수 있는 변수
    /**
     * Upper bound of every loop over the mission lists and icon lists. It is -1 when the mission
     * count query fails.
     */
    private int war_mission_last_index = 0; // 커리큘럼 별 총 미션 개수
    /**
     * Mission number i + 1 is locked for the trial or expired case when freeMissionNo < i + 1. For
     * example, with 3, the icon at index 3 (mission 4) is locked.
     */
    private int freeMissionNo; // 유료 전환이 되지 않았을 경우 몇 번 미션까지 할 수 있는지

    /**
     * Shared by showExpireAndPay and showFreeAndPay; each call builds a new dialog and overwrites
     * both fields.
     */
    private AlertDialog.Builder builderExpire;
    private AlertDialog alertDialogExpire;

    /**
     * Created on demand and set to null on dismiss, so the next showProgressDialog builds a fresh
     * dialog with its own message.
     */
    private ProgressDialog HProgressDialog;

    private AlertDialog dialogCourse; // 코스 선택 앨럿

    private ArrayList<String> dTitle = new ArrayList<>(); // 총 코스 제목 리스트
    private ArrayList<List<Integer>> dCourse = new ArrayList<>(); // 전체 코스 리스트1
    private ArrayList<String> dDummy = new ArrayList<>(); // 총 코스 더미 리스트

    private AllContentsAdapterNfc allContentsAdapter;
    /**
     * courseAllName and courseAllIndex are flattened rows for the course dialog. In
     * courseAllIndex, -1 marks a course title, a positive value is a 1-based mission number and -2
     * marks a blank separator. A course "A" with d_course ["2","5"] adds the names [A, title_sub
     * of mission 2, title_sub of mission 5, ""] and the indexes [-1, 2, 5, -2].
     */
    private ArrayList<String> courseAllName = new ArrayList<String>(); // 코스 리스트 명칭
    private ArrayList<Integer> courseAllIndex = new ArrayList<Integer>(); // 코스 리스트 미션 인덱스
    /**
     * Null on devices without NFC; in that case no foreground dispatch is registered and the NFC
     * popup is skipped.
     */
    private NfcAdapter nfcAdapter;
    private Tag tag;
    /**
     * Index of the mission whose tag was last sent by sendNfcTag; the response handler uses it to
     * mark that mission as saved.
     */
    private int saveNfcIndex; //server
    /**
     * Uppercase hex digits used by toHexString, so tag serials are compared in uppercase.
     */
    public static final String CHARS = "0123456789ABCDEF";

    /**
     * Everything after the missing-data check assumes the PelrolixConfig globals are populated.
     * The view fields found here are used later by the touch, NFC and placement code, which runs
     * only after onCreate completes.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ct_mission_map_audio_nfc);

        mainViewIndex = getIntent().getIntExtra("mainViewIndex", 0); // 현재 선택된 eduIndex

        // With no course list there is nothing to draw. All activities in the task are closed,
        // Intro is started and the process exits, so nothing below runs.
        if (PelrolixConfig.instance().getGlobalEC() == null || PelrolixConfig.instance().getGlobalEC().size() == 0) {
            CLog.d("ijk_treasure", "payment error 2");

            // 현재 액티비티 종료
            finishAffinity();

            // 재실행
            Intent intent = new Intent(this, Intro.class);
            startActivity(intent);

            // 강제 종료
            System.exit(0);
        } else {
            // Submits the mission once per creation through sendSubmitData, unless the first
            // global EMC entry already has status "4".
            if (!PelrolixConfig.instance().getGloablEMC().get(0).g_mission_status.equals("4")) {
                sendSubmitData();
            }

            // 하기 로직은 detail view에 존재하는 로직
            String g_is_from_free_trial = PelrolixConfig.instance().getGlobalTC().g_is_from_free_trial;
            CLog.d("ijk_treasure", "free trial - detail view CTMissionMap - g_is_from_free_trial is " + g_is_from_free_trial);

            if (g_is_from_free_trial.equals("Y")) {
                isFreeTrial = true; // 무료 체험 중인 커리큘럼
            }

            String g_free_mission_no = PelrolixConfig.instance().getGlobalEC().get(mainViewIndex).g_free_mission_no;
            CLog.d("ijk_treasure", "free trial - detail view CTMissionMap - g_free_mission_no is " + g_free_mission_no);
            // g_free_mission_no must be a decimal integer string; Integer.parseInt throws
            // otherwise.
            freeMissionNo = Integer.parseInt(g_free_mission_no);

            // 미션 개수 카운팅
            war_mission_last_index = queryMissionCount();

            CLog.d("ijk_treasure", "CTMissionMap - war_mission_last_index is " + war_mission_last_index
                    + "/mainViewIndex is " + mainViewIndex + "/g_EduListIndex is " + PelrolixConfig.instance().getGlobalCP().g_EduListIndex);
            // 미션리스트 DB 정보 저장
            for (int j = 0; j < war_mission_last_index; j++) {
                queryMissionTable(j + 1);
                JSONObject jsonObj;
                try {
                    jsonObj = new JSONObject(mDBA_treasure_info);
                    missionXpoint.add(jsonObj.getInt("x"));
                    missionYpoint.add(jsonObj.getInt("y"));
                    missionTitle.add(jsonObj.getString("title"));
                    missionTitleSub.add(jsonObj.getString("title_sub"));
                    missionIcon.add(jsonObj.getString("icon"));
                    missionNfcSn.add(jsonObj.getString("sn"));
                    missionDummy.add(jsonObj.getString("dummy"));
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), getString(R.string.war_84), Toast.LENGTH_LONG).show();
                    finish();
                }
            }

            // 전체 코스 정보 저장

            queryMissionTable(1);
            ParserJson parserJson = new ParserJson();
            ArrayList<String> dummyArrayList = parserJson.parsingArray(mDBA_dummy4);

            // When the parser returns null, no courses are built and the course button does
            // nothing.
            if (dummyArrayList != null) {
                for (int z = 0; z < dummyArrayList.size(); z++) {
                    JSONObject jsonObj = null;
                    try {
                        jsonObj = new JSONObject(dummyArrayList.get(z));
                        String d_title = jsonObj.getString("d_title");

                        dTitle.add(d_title);

                        courseAllName.add(d_title);
                        courseAllIndex.add(-1);
                        dDummy.add(jsonObj.getString("dummy"));

                        JSONArray d_course = jsonObj.getJSONArray("d_course");
                        List<Integer> tempCourse1 = new ArrayList<Integer>();
                        for (int c = 0; c < d_course.length(); c++) {
                            // d_course entries are 1-based mission numbers stored as strings.
                            // Entry "5" lists missionTitleSub.get(4) and stores 5 in
                            // courseAllIndex.
                            int m_index = Integer.parseInt(d_course.getString(c));
                            tempCourse1.add(m_index);

                            courseAllName.add(missionTitleSub.get(m_index - 1));
                            courseAllIndex.add(m_index);
                        }

                        // Blank row with index -2 that separates courses in the dialog list.
                        courseAllName.add("");
                        courseAllIndex.add(-2);

                        dCourse.add(tempCourse1);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            treasure_mission_map_title_layout = (RelativeLayout) findViewById(R.id.treasure_mission_map_title_layout);
            rl_zoom_layout = (RelativeLayout) findViewById(R.id.rl_zoom_layout);
            ct_mission_map_scroll_view_detail_view = (ScrollView) findViewById(R.id.ct_mission_map_scroll_view_detail_view);

            // 코스 보기
            treasure_mission_theme = (RelativeLayout) findViewById(R.id.treasure_mission_theme);
            // Opens the course dialog, which is ignored when no course was parsed.
            treasure_mission_theme.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (dTitle.size() <= 0) {
                        return;
                    }

                    // 커스텀 코스 선택하는 다이얼로그 모양
                    LayoutInflater inflater = getLayoutInflater();
                    View layout = inflater.inflate(R.layout.ct_nfc_course, null);

                    ListView lv = layout.findViewById(R.id.ct_nfc_audio_course_title_list);
                    // A new adapter is made on each open; it reads courseAllName and
                    // courseAllIndex directly, so it always shows their current contents.
                    allContentsAdapter = new AllContentsAdapterNfc();
                    lv.setAdapter(allContentsAdapter);

                    AlertDialog.Builder builderReward = new AlertDialog.Builder(CTMissionMapAudioNfc.this);
                    builderReward.setTitle(getString(R.string.ct_string_195));
                    builderReward.setView(layout);
                    // The positive button has no action of its own; it only closes the dialog.
                    builderReward.setPositiveButton(getString(R.string.com_01), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                        }
                    });
                    dialogCourse = builderReward.create();
                    dialogCourse.setCanceledOnTouchOutside(false);
                    dialogCourse.show();
                }
            });

            treasure_mission_map_back = (ImageButton) findViewById(R.id.treasure_mission_map_back);
            treasure_mission_map_back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });
            // nfc 지원 기기인지 체크
            nfcAdapter = NfcAdapter.getDefaultAdapter(this);
            if (PelrolixConfig.instance().showNFCCheckPopup()) {
                if (nfcAdapter != null) {
                    if (!nfcAdapter.isEnabled()) {
                        AlertDialog.Builder builderAlert = new AlertDialog.Builder(this);
                        builderAlert.setMessage(R.string.ct_string_166)
                                .setCancelable(false)
                                .setPositiveButton(
                                        R.string.com_02,
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                            }
                                        });
                        AlertDialog alertDialog = builderAlert.create();
                        alertDialog.show();
                    }
                }
            }


            // 1. 배경 설정
            iv_audio_nfc_bg = (ImageView) findViewById(R.id.iv_audio_nfc_bg);
            // Background and map images come from the course content folder. A missing file leaves
            // the layout's default image, and a missing map bitmap makes locateButtonDetailView
            // return without placing icons.
            pathImage = getContentsPathForMissionMap("nfc_bg.png");
            if (pathImage != null) {
                imgFile = new File(pathImage);
                if (imgFile.exists()) {
                    imageBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
                    iv_audio_nfc_bg.setImageBitmap(imageBitmap);
                }
            }

            // 2. 지도 설정
            ct_mission_map_bg_detail_view = (ImageView) findViewById(R.id.ct_mission_map_bg_detail_view);
            pathImage = getContentsPathForMissionMap("nfc_map.png");
            if (pathImage != null) {
                imgFile = new File(pathImage);
                if (imgFile.exists()) {
                    imageBitmapDetailView = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
                    ct_mission_map_bg_detail_view.setImageBitmap(imageBitmapDetailView);
                }
            }

            // 3. 아이콘 설정
            ct_mission_map_layout_detail_view = (RelativeLayout) findViewById(R.id.ct_mission_map_layout_detail_view);

            // Icon size at scale 1. getButtonOffsetX/Y and zoomInAndOut both derive positions from
            // these values.
            iconWidth = getApplicationContext().getResources().getDimension(R.dimen.w_200px);
            iconHeight = getApplicationContext().getResources().getDimension(R.dimen.w_360px);

            // The text balloon is half the icon height; for example, a 360 px icon gets a 180 px
            // balloon.
            ratioTvAndImage = 2f;

            textViewLeftMargin = getApplicationContext().getResources().getDimension(R.dimen.w_10px);
            textViewRightMargin = getApplicationContext().getResources().getDimension(R.dimen.w_10px);
        }
    }

    /**
     * Brings icon sendIndex to the front and sets the zoom pivot so that zooming centres on it.
     * Scroll and pivot are reset first so that the measurements start from the top-left. The X
     * pivot is pushed outward by up to half an icon width, in proportion to the icon's distance
     * from the far edge.
     */
    private void moveToPosition(int sendIndex) {
        viewArraryMissionButtonDetailView.get(sendIndex).bringToFront();
        ct_mission_map_scroll_view_detail_view.setScrollX(0);
        ct_mission_map_scroll_view_detail_view.setScrollY(0);
        rl_zoom_layout.setPivotX(0);
        rl_zoom_layout.setPivotY(0);

        float adjX = viewArraryMissionButtonDetailView.get(sendIndex).getX();
        CLog.d("moveToPosition", "adjX is " + adjX);
        CLog.d("moveToPosition", "origX is " + String.valueOf(viewArraryMissionButtonDetailViewX.get(sendIndex)));
        CLog.d("moveToPosition", "iconWidth is " + iconWidth);
        CLog.d("moveToPosition", "scrollView X is " + ct_mission_map_scroll_view_detail_view.getWidth());

        // Worked example with a 1000 px layout and 200 px icons. An icon at X 800 gives ratio 0.8
        // and pivot 800 + 100 * 0.8 = 880. An icon at X 100 takes the else branch with ratio 0.9
        // and pivot 100 - 90 = 10. Both results are clamped to the layout.
        if (adjX >= ct_mission_map_scroll_view_detail_view.getWidth() / 2) {
            float ratioBox = (float) adjX / (float) ct_mission_map_layout_detail_view.getWidth();
            CLog.d("moveToPosition", "X ratioBox 1 is " + ratioBox);

            adjX += (iconWidth / 2) * ratioBox;
            if (adjX > ct_mission_map_layout_detail_view.getWidth()) {
                adjX = ct_mission_map_layout_detail_view.getWidth();
            }
        } else {
            float ratioBox = (float) (ct_mission_map_layout_detail_view.getWidth() - adjX) / (float) ct_mission_map_layout_detail_view.getWidth();
            CLog.d("moveToPosition", "X ratioBox 2 is " + ratioBox);

            adjX -= (iconWidth / 2) * ratioBox;
            if (adjX < 0f) {
                adjX = 0f;
            }
        }

        CLog.d("moveToPosition", "calculated adjX is " + adjX);

        rl_zoom_layout.setPivotX(adjX);

        float adjY = viewArraryMissionButtonDetailView.get(sendIndex).getY();
        CLog.d("moveToPosition", "adjY is " + adjY);
        CLog.d("moveToPosition", "origY is " + String.valueOf(viewArraryMissionButtonDetailViewY.get(sendIndex)));
        CLog.d("moveToPosition", "iconHeight is " + iconHeight);
        CLog.d("moveToPosition", "scrollView Y is " + ct_mission_map_scroll_view_detail_view.getHeight());
        CLog.d("moveToPosition", "wrapLayout is " + ct_mission_map_layout_detail_view.getHeight());
        CLog.d("moveToPosition", "rl_zoom_layout Y is " + rl_zoom_layout.getHeight());

        // 1. 화면이 맵보다 큰 경우
        if (ct_mission_map_scroll_view_detail_view.getHeight() > ct_mission_map_layout_detail_view.getHeight()) {
            adjY += ((ct_mission_map_scroll_view_detail_view.getHeight() - ct_mission_map_layout_detail_view.getHeight()) / 2);
            // 2. 화면이 맵보다 작은 경우
        } else {
            ct_mission_map_scroll_view_detail_view.setScrollY((int) adjY);
        }

        CLog.d("moveToPosition", "calculated adjY is " + adjY);

        rl_zoom_layout.setPivotY(adjY);
    }

    /**
     * Builds <filesDir>/soldelix/war_contents/<edu_code>/<file_version>/map/<fileName> for the
     * current course. Returns null when the global course data is missing; the file itself may not
     * exist.
     */
    private String getContentsPathForMissionMap(String fileName) {
        if (PelrolixConfig.instance().getGlobalCP() != null && PelrolixConfig.instance().getGlobalEC() != null && PelrolixConfig.instance().getGlobalEC().size() > 0) {
            int g_EduListIndex = PelrolixConfig.instance().getGlobalCP().g_EduListIndex;
            String g_file_version = PelrolixConfig.instance().getGlobalEC().get(g_EduListIndex).g_file_version;
            String eduContentsFolNM = getFilesDir() + "/soldelix/war_contents/"
                    + PelrolixConfig.instance().getGlobalEC().get(g_EduListIndex).g_edu_code;
            String basePath = eduContentsFolNM + "/" + g_file_version;

            return basePath + "/map/" + fileName;
        }

        return null;
    }

    /**
     * Dialog for an expired course. The positive button returns REQ_WAR_MISSION_MAP_REPAY to this
     * activity's caller and closes it, and the negative button only dismisses.
     */
    private void showExpireAndPay() {
        builderExpire = new AlertDialog.Builder(this);
        builderExpire.setTitle(R.string.war_60);
        builderExpire.setMessage(R.string.war_59);
        builderExpire.setCancelable(false);
        builderExpire.setPositiveButton(R.string.csf_op3, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();

                setResult(REQ_WAR_MISSION_MAP_REPAY);
                finish();
            }
        });
        builderExpire.setNegativeButton(R.string.csf_op4, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        // The dialog is not cancelable, so this listener cancels it on the back key itself.
        // Returning false leaves the key event unconsumed.
        builderExpire.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface arg0, int arg1, KeyEvent arg2) {
                if (arg1 == KeyEvent.KEYCODE_BACK) {
                    arg0.cancel();
                }
                return false;
            }
        });

        alertDialogExpire = builderExpire.create();
        alertDialogExpire.show();
    }

    /**
     * Dialog for a locked trial mission. The positive button opens CTChoicePayment for a result
     * under CT_DETAIL_VIEW_PAY, and onActivityResult handles the outcome.
     */
    private void showFreeAndPay() {
        builderExpire = new AlertDialog.Builder(this);
        builderExpire.setTitle(R.string.ct_string_118);
        builderExpire.setMessage(R.string.ct_string_169);
        builderExpire.setCancelable(false);
        builderExpire.setPositiveButton(R.string.csf_op3, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();

                // 결제 페이지로 이동
                Intent intent = new Intent(CTMissionMapAudioNfc.this, CTChoicePayment.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                intent.putExtra("mainViewIndex", mainViewIndex);
                startActivityForResult(intent, CT_DETAIL_VIEW_PAY);
            }
        });
        builderExpire.setNegativeButton(R.string.csf_op4, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        builderExpire.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface arg0, int arg1, KeyEvent arg2) {
                if (arg1 == KeyEvent.KEYCODE_BACK) {
                    arg0.cancel();
                }
                return false;
            }
        });

        alertDialogExpire = builderExpire.create();
        alertDialogExpire.show();
    }

    /**
     * Back finishes this activity, and the key is then still passed to the superclass handler.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                finish();
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Returns the mission count, or -1 when the query throws. In that case the course content is
     * deleted and an exit popup is shown.
     */
    private int queryMissionCount() {
        if (mDBA == null) {
            mDBA = new WarTableMissionDBAdapter(getApplicationContext()).open();
        }
        int rc = -1;
        try {
            rc = mDBA.getMissionCount();
        } catch (Exception e) {
            initializeDamagedContentsFile();
            showFileDamagePopup();
        }
        return rc;
    }

    /**
     * Deletes <filesDir>/soldelix/war_contents/<edu_code>/<file_version> and resets the course's
     * version and language preferences. commit() writes synchronously, so the reset is stored
     * before the popup exits the process.
     */
    private void initializeDamagedContentsFile() {
        CLog.d("ijk_treasure", "initializeDamagedContentsFile!!!");
        int g_EduListIndex = PelrolixConfig.instance().getGlobalCP().g_EduListIndex;
        String g_file_version = PelrolixConfig.instance().getGlobalEC().get(g_EduListIndex).g_file_version;
        String eduContentsFolNM = getApplicationContext().getFilesDir() + "/soldelix/war_contents/"
                + PelrolixConfig.instance().getGlobalEC().get(g_EduListIndex).g_edu_code;
        String folderNM = eduContentsFolNM + "/" + g_file_version;
        CLog.d("ijk_treasure", "initializeDamagedContentsFile remove files");
        removeDir(folderNM);
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editorShareVersion = sharedPreferences.edit();
        String g_edu_code = PelrolixConfig.instance().getGlobalEC().get(g_EduListIndex).g_edu_code;
        // 초기화 - 최초 실행 - 컨텐츠 다운로드 필요
        editorShareVersion.putInt(g_edu_code, -1);
        editorShareVersion.putString(g_edu_code + "_Current_Language", "No"); // 현재 받은 컨텐츠 언어는 없음
        editorShareVersion.commit();
    }

    /**
     * Deletes children first and then the folder, because File.delete fails on a directory that
     * still has entries; subfolders are handled by removeSubDir.
     */
    private void removeDir(String path) {
        File file = new File(path);
        if (file.exists()) {
            File[] childFileList = file.listFiles();
            if (childFileList != null) {
                for (File childFile : childFileList) {
                    if (childFile.isDirectory()) {
                        removeSubDir(childFile.getAbsolutePath());
                    } else {
                        childFile.delete();
                    }
                }
            }
            file.delete();
        }
    }

    /**
     * Same recursive delete as removeDir, used for nested folders.
     */
    private void removeSubDir(String path) {
        File file = new File(path);
        if (file.exists()) {
            File[] childFileList = file.listFiles();
            for (File childFile : childFileList) {
                if (childFile.isDirectory()) {
                    removeSubDir(childFile.getAbsolutePath());
                } else {
                    childFile.delete();
                }
            }
            file.delete();
        }
    }

    /**
     * The only button closes every activity in the task and exits the process, so the app must
     * restart to download content again.
     */
    private void showFileDamagePopup() {
        AlertDialog.Builder AlertBuilder = new AlertDialog.Builder(this);
        AlertBuilder.setMessage(R.string.war_103).setTitle(R.string.war_102)
                .setCancelable(false)
                .setPositiveButton(R.string.com_02,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                finishAffinity();
                                System.runFinalization();
                                System.exit(0);

                            }
                        });
        AlertDialog alert = AlertBuilder.create();
        alert.show();
    }

    /**
     * Loads the row for one mission sequence into the mDBA_* fields. Fields are reset first so a
     * missing row leaves defaults; if several rows match, the last one read wins. Column positions
     * 0 to 8 must match the adapter's query order.
     */
    private void queryMissionTable(int sequence) {
        if (mDBA == null) {
            mDBA = new WarTableMissionDBAdapter(getApplicationContext()).open();
        }

        Cursor cs = mDBA.fetchdb(sequence);

        // 초기화
        mDBAIndex = -1;
        mDBA_mission_sequence = -1;
        mDBA_mission_code = "";
        mDBA_mission_type = "";
        mDBA_mission_xpoint = 0.0;
        mDBA_mission_ypoint = 0.0;
        mDBA_map_type = null;
        mDBA_treasure_info = null;
        mDBA_dummy4 = null;

        if (cs != null) {
            CLog.d("ijk_treasure", "CTMissionMap -  queryMissionTable seuqence is " + sequence + "/count is " + cs.getCount());
            if (cs.getCount() > 0) {
                while (cs.moveToNext()) {
                    mDBAIndex = cs.getInt(0);
                    mDBA_mission_sequence = cs.getInt(1);
                    mDBA_mission_code = cs.getString(2);
                    mDBA_mission_type = cs.getString(3);
                    mDBA_mission_xpoint = cs.getDouble(4);
                    mDBA_mission_ypoint = cs.getInt(5);
                    mDBA_map_type = cs.getString(6);
                    mDBA_treasure_info = cs.getString(7);
                    mDBA_dummy4 = cs.getString(8);
                }
            }
            cs.close();
        }
    }

    /**
     * Returns the content map folder without a file name. In onResume, a null result concatenates
     * to a path beginning with "null", its exists() check fails, and no title image is set.
     */
    private String getContentsPathForMissionMapIcon() {
        if (PelrolixConfig.instance().getGlobalCP() != null && PelrolixConfig.instance().getGlobalEC() != null && PelrolixConfig.instance().getGlobalEC().size() > 0) {
            int g_EduListIndex = PelrolixConfig.instance().getGlobalCP().g_EduListIndex;
            String g_file_version = PelrolixConfig.instance().getGlobalEC().get(g_EduListIndex).g_file_version;
            String eduContentsFolNM = getFilesDir() + "/soldelix/war_contents/"
                    + PelrolixConfig.instance().getGlobalEC().get(g_EduListIndex).g_edu_code;
            String basePath = eduContentsFolNM + "/" + g_file_version;

            return basePath + "/map";
        }

        return null;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Chooses the mission screen from the type string. Each screen receives the mission code, the
     * selected index and isFromAudioNfc; types 4, 8 and 9 to 18 also receive the type. Results
     * return under REQ_WAR_MISSION, and an unknown type only shows a toast.
     */
    private void startMissionActivityType(String type, String missionCode) {
        Intent intent = new Intent();
        intent.putExtra("war_mission_code", missionCode);
        intent.putExtra("war_mission_index", PelrolixConfig.instance().getSelectedMissionIndex());
        intent.putExtra("isFromAudioNfc", true);

        switch (type) {
            case "3":

                intent.setClass(this, CTWarMissionActivityShort.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivityForResult(intent, REQ_WAR_MISSION);

                break;
            case "1":

                intent.setClass(this, CTWarMissionActivityFour.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivityForResult(intent, REQ_WAR_MISSION);

                break;
            case "2":

                intent.setClass(this, CTWarMissionActivityOX.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivityForResult(intent, REQ_WAR_MISSION);

                break;

            case "4":
            case "8":

                intent.setClass(this, CTWarMissionActivityAR.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                intent.putExtra("war_mission_type", type);
                startActivityForResult(intent, REQ_WAR_MISSION);

                break;

            case "5":

                intent.setClass(this, CTWarMissionActivityReport.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                intent.putExtra("isWar", true);
                startActivityForResult(intent, REQ_WAR_MISSION);

                break;

            case "6":
                intent.setClass(this, CTWarMissionActivityLine.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivityForResult(intent, REQ_WAR_MISSION);

                break;

            case "7":
                intent.setClass(this, CTWarMissionActivityPhoto.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivityForResult(intent, REQ_WAR_MISSION);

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

                intent.setClass(this, CTWarMissionActivityExt.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                intent.putExtra("war_mission_type", type);
                startActivityForResult(intent, REQ_WAR_MISSION);

                break;

            default:
                Toast.makeText(CTMissionMapAudioNfc.this, R.string.war_30, Toast.LENGTH_SHORT).show();
                break;
        }
    }

    /**
     * Routes child results. REQ_WAR_MISSION_COMPLETE passes GO_HOME on to the caller or opens the
     * review screen. Any result from the review screen sends GO_HOME. Payment results either join
     * a group through the server, record a card ticket and end the trial, or offer to go to the
     * user's page.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        CLog.d("ijk_treasure", "CTMissionMap - requestCode is " + requestCode + "/resultCode is " + resultCode);

        if (requestCode == REQ_WAR_MISSION) {
            if (resultCode == RES_WAR_MISSION_RESULT_OK) {
                int index = data.getIntExtra("war_mission_index", -1);
                CLog.d("ijk_treasure", "CTMissionMap - onActivityResult - RES_WAR_MISSION_RESULT_OK!!! index is " + index);
            }
        } else if (requestCode == REQ_WAR_MISSION_COMPLETE) {
            if (resultCode == REQ_WAR_MISSION_COMPLETE_GO_HOME) {
                setResult(REQ_WAR_MISSION_COMPLETE_GO_HOME);
                finish();
            } else if (resultCode == REQ_WAR_MISSION_COMPLETE_GO_REVIEW) {
                showReviewActivity();
            }
        } else if (requestCode == REQ_WAR_MISSION_REVIEW) {
            setResult(REQ_WAR_MISSION_COMPLETE_GO_HOME);
            finish();
        } else if (requestCode == CT_DETAIL_VIEW_PAY) {
            if (resultCode == CT_DETAIL_VIEW_PAY_GROUP_CODE_SUCCESS) {
                String groupCode = data.getStringExtra("ct_successful_group_code");
                showProgressDialog(getString(R.string.clist_op1));
                callTakePartTeamForSelfGuide(groupCode);

            } else if (resultCode == CT_DETAIL_VIEW_PAY_CARD_SUCCESS) {
                isFreeTrial = false;
                String unionPayNo = data.getStringExtra("ct_successful_card_inapp_ticket_code");
                PelrolixConfig.instance().getGlobalTC().g_is_union_pay = unionPayNo;
                Toast.makeText(getApplicationContext(), R.string.ct_string_121, Toast.LENGTH_SHORT).show();

            } else if (resultCode == CT_DETAIL_VIEW_PAY_GROUP_SUCCESS) {
                showGroupCodeInfoDialog();
            }
        }
    }

    /**
     * Offers to leave the map. The positive button returns REQ_WAR_MISSION_MAP_GO_TO_MY_PAGE to
     * the caller, and the negative button only closes the dialog.
     */
    private void showGroupCodeInfoDialog() {
        AlertDialog.Builder builderAlert = new AlertDialog.Builder(this);
        builderAlert.setTitle(R.string.war_125);
        builderAlert.setMessage(R.string.ct_string_56)
                .setCancelable(false)
                .setPositiveButton(
                        R.string.csf_op3,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                setResult(REQ_WAR_MISSION_MAP_GO_TO_MY_PAGE);
                                finish();
                            }
                        });

        builderAlert
                .setNegativeButton(
                        R.string.csf_op4,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                            }
                        });

        AlertDialog alertDialog = builderAlert.create();
        alertDialog.show();
    }

    /**
     * The message is applied only when the dialog is created. Showing it again before
     * dismissProgressDialog keeps the earlier message.
     */
    private void showProgressDialog(String mag) {
        if (HProgressDialog == null) {
            HProgressDialog = new ProgressDialog(this);
            HProgressDialog.setMessage(mag);
            HProgressDialog.setCancelable(false);
            HProgressDialog.setCanceledOnTouchOutside(false);
        }
        HProgressDialog.show();
    }

    private void dismissProgressDialog() {
        if (HProgressDialog != null) {
            HProgressDialog.dismiss();
            HProgressDialog = null;
        }
    }

    /**
     * Created on the thread that builds the activity, so the toasts for the join outcome run
     * there. The what codes 1 to 6 match those sent by AsyncHttpResponseHandlerForGroupCode.
     */
    final Handler handlerGroupCode = new Handler() {
        public void handleMessage(Message msg) {
            // 정상 처리

            if (msg.what == 1) {
                Toast.makeText(getApplicationContext(), R.string.ct_string_120, Toast.LENGTH_SHORT).show();
            }
            // 이미 참여한 팀 코드
            else if (msg.what == 2) {
                Toast.makeText(getApplicationContext(), R.string.war_15, Toast.LENGTH_SHORT).show();
            }
            // 코드 사용 횟수 초과
            else if (msg.what == 3) {
                Toast.makeText(getApplicationContext(), R.string.war_16, Toast.LENGTH_SHORT).show();
            }
            // 이미 참여한 팀원
            else if (msg.what == 4) {
                Toast.makeText(getApplicationContext(), R.string.war_17, Toast.LENGTH_SHORT).show();
            }
            // 오류
            else if (msg.what == 5) {
                Toast.makeText(getApplicationContext(), "error!!!", Toast.LENGTH_SHORT).show();
            }
            // 이미 선택된 그룹 존재(집합 코스 있는 상태)
            else if (msg.what == 6) {
                Toast.makeText(getApplicationContext(), R.string.war_73, Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * Handles the group-join reply. The progress dialog is dismissed on failure and after every
     * success path. A non-200 status or a body that is not JSON produces no message.
     */
    public class AsyncHttpResponseHandlerForGroupCode extends AsyncHttpResponseHandler {
        @Override
        public void onFailure(int arg0, org.apache.http.Header[] arg1, byte[] arg2, Throwable arg3) {

            dismissProgressDialog();

            CLog.d("ijk_war", "callTakePartTeamForSelfGuide AsyncHttpResponseHandlerForWar Request Fail!!! statusCode : " + arg0);
        }

        @Override
        public void onSuccess(int arg0, org.apache.http.Header[] arg1, byte[] arg2) {
            CLog.d("ijk_war", "callTakePartTeamForSelfGuide AsyncHttpResponseHandlerForWar Request SUCCESS!!! statusCode : " + arg0);
            CLog.d("ijk_war", "callTakePartTeamForSelfGuide AsyncHttpResponseHandlerForWar Request SUCCESS!!! arg2 : " + new String(arg2).trim());

            if (arg0 == 200) {
                ParserJson parserJson = new ParserJson();
                if (parserJson.convJson(arg2)) {
                    String result = parserJson.parsingObject("result");
                    CLog.d("ijk_war", "callTakePartTeamForSelfGuide result is " + result);
                    // Result "0" means joined. The trial flag is cleared and the ticket code,
                    // confirmation flag and use count are stored on the global TC. The other known
                    // codes map to handler messages 2, 3, 4 and 6, and anything else maps to 5.
                    if (result.equals("0")) {

                        isFreeTrial = false;

                        String union_pay = parserJson.parsingObject("ticket_code");
                        String confirm_yn = parserJson.parsingObject("ticket_confirm_yn");
                        String codeCount = parserJson.parsingObject("code_use_no");
                        PelrolixConfig.instance().getGlobalTC().g_is_union_pay = union_pay;
                        PelrolixConfig.instance().getGlobalTC().g_use_union_pay = confirm_yn;
                        PelrolixConfig.instance().getGlobalTC().g_code_use_number = codeCount;
                        handlerGroupCode.sendEmptyMessage(1);
                    }
                    // 이미 참여한 팀 코드
                    else if (result.equals("101")) {
                        handlerGroupCode.sendEmptyMessage(2);
                    }
                    // 코드 사용 횟수 초과
                    else if (result.equals("102")) {
                        handlerGroupCode.sendEmptyMessage(3);
                    }
                    // 이미 참여한 팀원
                    else if (result.equals("103")) {
                        handlerGroupCode.sendEmptyMessage(4);
                    }
                    // 이미 선택된 그룹 존재(집합 코스 있는 상태)
                    else if (result.equals("104")) {
                        handlerGroupCode.sendEmptyMessage(6);
                    }
                    // 오류
                    else {
                        handlerGroupCode.sendEmptyMessage(5);
                    }
                }
            }

            dismissProgressDialog();
        }
    }

    // Call Http
    public void callTakePartTeamForSelfGuide(String groupCode) {
        AsyncHttpClient hc_sendTakePartTeamForSelfGuide = new AsyncHttpClient();

        String p_type = "type=takePartTeamForSelfGuide";
        String p_session = "session=" + PelrolixConfig.instance().getGlobalUC().g_session_code;
        String p_org_code = "org_code=" + PelrolixConfig.instance().getGlobalUC().g_org_code;
        String p_party_code = "party_code=" + PelrolixConfig.instance().getGlobalUC().g_party_code;
        String p_user_org_code = "user_org_code=" + PelrolixConfig.instance().getGlobalUC().g_user_org_code;
        int g_EduListIndex = PelrolixConfig.instance().getGlobalCP().g_EduListIndex;
        String p_edu_code = "edu_code=" + PelrolixConfig.instance().getGlobalEC().get(g_EduListIndex).g_edu_code;
        String p_theme_type = "theme_type=" + PelrolixConfig.instance().getGlobalEC().get(g_EduListIndex).g_edu_th_type;
        String p_edu_join_code = "edu_join_code=" + groupCode;
        String p_is_from_free_trial = "is_from_free_trial=";
        if (groupCode != null && groupCode.equals("77777")) {
            p_is_from_free_trial += "Y";
        } else {
            p_is_from_free_trial += "N";
        }
        CLog.d("ijk_ct", "free trial - sending!!! is_from_free_trial : " + p_is_from_free_trial);

        String p_course_custom_yn = "course_custom_yn=";
        String p_course_custom_sequence = "course_custom_sequence=";

        int shortestPathCount = PelrolixConfig.instance().getShortestPath().size();
        if (shortestPathCount > 0) {
            String csv = "";

            // Joins the path with commas and no trailing comma; [3, 1, 4] becomes "3,1,4".
            for (int i = 0; i < shortestPathCount; i++) {
                csv += String.valueOf(PelrolixConfig.instance().getShortestPath().get(i));
                if (i != (shortestPathCount - 1)) {
                    csv += ",";
                }
            }

            p_course_custom_sequence = "course_custom_sequence=" + csv;

            int courseCustomYnLocalSize = PelrolixConfig.instance().getCourseCustomYnLocal().size();

            // Pads both local lists until g_EduListIndex is a valid index. With size 1 and index
            // 3, entries are added at 1, 2 and 3, so set() does not throw.
            if (g_EduListIndex >= courseCustomYnLocalSize) {
                for (int i = courseCustomYnLocalSize; i <= g_EduListIndex; i++) {
                    PelrolixConfig.instance().getCourseCustomYnLocal().add("");
                    PelrolixConfig.instance().getCourseCustomSequenceLocal().add(null);
                }
            }

            PelrolixConfig.instance().getCourseCustomYnLocal().set(g_EduListIndex, "Y");

            // The same copied list instance is stored both locally and on the global EC entry, so
            // a later change to one shows in the other.
            ArrayList<Integer> list = new ArrayList<>();
            for (int i = 0; i < PelrolixConfig.instance().getShortestPath().size(); i++) {
                list.add(PelrolixConfig.instance().getShortestPath().get(i));

            }
            PelrolixConfig.instance().getCourseCustomSequenceLocal().set(g_EduListIndex, list);

            PelrolixConfig.instance().getGlobalEC().get(g_EduListIndex).g_course_custom_yn = "Y";
            PelrolixConfig.instance().getGlobalEC().get(g_EduListIndex).g_course_custom_sequence = list;

            p_course_custom_yn += "Y";
        } else {
            p_course_custom_yn += "N";
        }

        String url = PelrolixConfig.instance().getPrefixURL() + "Education/takePartTeamForSelfGuide.jsp?" + p_type + "&" + p_session + "&"
                + p_org_code + "&" + p_party_code + "&" + p_user_org_code + "&" + p_edu_code + "&"
                + p_theme_type + "&" + p_edu_join_code + "&" + p_course_custom_yn + "&" + p_course_custom_sequence + "&" + p_is_from_free_trial;

        // Rewrites the ".jsp" endpoint through PelrolixUtil.jspConvertToDo before sending.
        url = PelrolixUtil.jspConvertToDo(url);

        hc_sendTakePartTeamForSelfGuide.get(url, new AsyncHttpResponseHandlerForGroupCode());
    }

    /**
     * Opens the review screen; any result from it makes onActivityResult finish this activity with
     * GO_HOME.
     */
    private void showReviewActivity() {
        Intent intent = new Intent();
        intent.setClass(this, CTWarMissionReview.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivityForResult(intent, REQ_WAR_MISSION_REVIEW);
    }

    /**
     * Opens the completion screen under REQ_WAR_MISSION_COMPLETE, whose GO_HOME or GO_REVIEW
     * results onActivityResult handles.
     */
    private void showCompletePopup() {
        Intent intent = new Intent();
        intent.setClass(this, CTWarMissionComplete.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivityForResult(intent, REQ_WAR_MISSION_COMPLETE);
    }

    /**
     * Foreground dispatch is allowed only while the activity is resumed, so it is turned off here
     * before super.onPause and turned on again in onResume.
     */
    @Override
    protected void onPause() {
        if (nfcAdapter != null) {
            nfcAdapter.disableForegroundDispatch(this);
        }
        super.onPause();
    }

    /**
     * The pending intent targets this activity with SINGLE_TOP, so scanned tags arrive in
     * onNewIntent on the existing instance and do not start a new one.
     */
    private void registDetect() {
        Intent intent = new Intent(this, CTMissionMapAudioNfc.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, 0);
        IntentFilter[] filters = new IntentFilter[]{};
        nfcAdapter.enableForegroundDispatch(this, pendingIntent, filters, null);
    }

    /**
     * Converts the tag ID to hex and searches the mission serials in order; the first match wins.
     * A match loads that mission's row, records the selected index, opens its screen, shows only
     * its balloon, moves the map to it and reports the tag. An unknown tag shows a toast.
     */
    @Override
    protected void onNewIntent(Intent intent) {

        if (intent.hasExtra(NfcAdapter.EXTRA_TAG)) {
            tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
            String sn = toHexString(tag.getId());
            CLog.d("ijk_audio_nfc", "detect and sn is " + sn);
            boolean isDetected = false;
            for (int i = 0; i < war_mission_last_index; i++) {
                if (missionNfcSn.get(i).equals(sn)) {
                    isDetected = true;

                    queryMissionTable(i + 1);

                    // 현재 미션 인덱스 저장
                    PelrolixConfig.instance().setSelectedMissionIndex(i);

                    startMissionActivityType(mDBA_mission_type, mDBA_mission_code);

                    for (int k = 0; k < war_mission_last_index; k++) {
                        viewArraryMissionButtonDetailViewTextViewRl.get(k).setVisibility(View.INVISIBLE);
                    }

                    // visible text
                    viewArraryMissionButtonDetailViewTextViewRl.get(i).setVisibility(View.VISIBLE);

                    // 해당 미션 아이콘 화면 중간으로 이동시키기!!!
                    moveToPosition(i);

                    saveNfcTagToServer(i);

                    break;
                }
            }

            if (!isDetected) {
                Toast.makeText(CTMissionMapAudioNfc.this, R.string.ct_string_168, Toast.LENGTH_SHORT).show();
            }
        }
        super.onNewIntent(intent);
    }

    /**
     * Reports a mission's tag only while its preference is missing. The flag is written only after
     * the server answers "0", so a failed report is retried on the next scan.
     */
    private void saveNfcTagToServer(int index) {
        if (getNfcTag(index).equals("NotFound")) {
            sendNfcTag(index);
        }
    }

    /**
     * Sends the serial and title of the mission at index. The user_code parameter carries the
     * session code value, and saveNfcIndex is set before the request so the reply can mark the
     * right mission.
     */
    private void sendNfcTag(int index) {
        AsyncHttpClient hc_setNfcData = new AsyncHttpClient();

        String p_type = "type=setNfcData";
        String p_user_code = "user_code=" + PelrolixConfig.instance().getGlobalUC().g_session_code;
        String p_serial_number = "serial_number=" + missionNfcSn.get(index);
        String p_title = "title=" + missionTitle.get(index);
        int g_EduListIndex = PelrolixConfig.instance().getGlobalCP().g_EduListIndex;
        String p_edu_code = "edu_code=" + PelrolixConfig.instance().getGlobalEC().get(g_EduListIndex).g_edu_code;
        String p_org_code = "org_code=" + PelrolixConfig.instance().getGlobalUC().g_org_code;

        String url = PelrolixConfig.instance().getPrefixURL() + "Beacon/setNfcData.jsp?" + p_type + "&" + p_user_code + "&"
                + p_serial_number + "&" + p_title + "&" + p_edu_code + "&"
                + p_org_code;

        url = PelrolixUtil.jspConvertToDo(url);

        saveNfcIndex = index;

        hc_setNfcData.get(url, new AsyncHttpResponseHandlerForNfc());
    }

    /**
     * A failure is only logged. On success with result "0", the mission at saveNfcIndex is marked
     * as reported.
     */
    public class AsyncHttpResponseHandlerForNfc extends AsyncHttpResponseHandler {
        @Override
        public void onFailure(int arg0, org.apache.http.Header[] arg1, byte[] arg2, Throwable arg3) {
            CLog.d("ijk_nfc_audio", "AsyncHttpResponseHandlerForNfc onFailure");
        }

        @Override
        public void onSuccess(int arg0, org.apache.http.Header[] arg1, byte[] arg2) {
            CLog.d("ijk_nfc_audio", "AsyncHttpResponseHandlerForNfc Request SUCCESS!!! statusCode : " + arg0);
            CLog.d("ijk_nfc_audio", "AsyncHttpResponseHandlerForNfc Request SUCCESS!!! arg2 : " + new String(arg2).trim());

            if (arg0 == 200) {
                ParserJson parserJson = new ParserJson();
                if (parserJson.convJson(arg2)) {
                    String result = parserJson.parsingObject("result");
                    CLog.d("ijk_war", "AsyncHttpResponseHandlerForNfc result is " + result);
                    if (result.equals("0")) {
                        saveNfcTag(saveNfcIndex);
                    }
                }
            }
        }
    }

    /**
     * Key format is <email id>_<edu_code>_nfc_tag_<index>, with the value "Yes"; getNfcTag reads
     * the same key.
     */
    private void saveNfcTag(int index) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
        String user_email_id = PelrolixConfig.instance().getEmailId();
        int g_EduListIndex = PelrolixConfig.instance().getGlobalCP().g_EduListIndex;
        String eduName = PelrolixConfig.instance().getGlobalEC().get(g_EduListIndex).g_edu_code;
        editor.putString(user_email_id + "_" + eduName + "_nfc_tag_" + index, "Yes");
        editor.commit();
    }

    /**
     * Returns "Yes" once the tag has been reported, or "NotFound" when the key is absent.
     */
    private String getNfcTag(int index) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        String user_email_id = PelrolixConfig.instance().getEmailId();
        int g_EduListIndex = PelrolixConfig.instance().getGlobalCP().g_EduListIndex;
        String eduName = PelrolixConfig.instance().getGlobalEC().get(g_EduListIndex).g_edu_code;
        return sharedPreferences.getString(user_email_id + "_" + eduName + "_nfc_tag_" + index, "NotFound");
    }


    /**
     * Two uppercase hex digits per byte, high nibble first; bytes {0x04, 0xA1} give "04A1". The &
     * 0x0F masks away the sign bits that >> copies for negative bytes, so -1 (0xFF) gives 15 and
     * 15, which is "FF".
     */
    public static String toHexString(byte[] data) {
        StringBuilder r = new StringBuilder(data.length * 2);
        for (int i = 0; i < data.length; ++i) {
            byte b = data[i];
            r.append(CHARS.charAt((b >> 4) & 0x0F));
            r.append(CHARS.charAt(b & 0x0F));
        }

        return r.toString();
    }


    /**
     * Registers NFC dispatch, warns when there is no network and picks a random title image on
     * each resume.
     */
    @Override
    protected void onResume() {
        super.onResume();

        if (nfcAdapter != null) {
            registDetect();
        }

        if (!PelrolixUtil.isNetworkAvailable(getApplicationContext())) {
            Toast.makeText(getApplicationContext(), getString(R.string.war_82), Toast.LENGTH_LONG).show();
        }

        // title image load
        int rand = new Random().nextInt(5 - 0) + 0;
        if (rand == 1) {
            imgFile = new File(getContentsPathForMissionMapIcon() + "/nfc_title_1.png");
            if (imgFile.exists()) {
                imageBitmapTitle = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
                BitmapDrawable bitmapDrawable = new BitmapDrawable(imageBitmapTitle);
                treasure_mission_map_title_layout.setBackground(bitmapDrawable);
            }
        } else if (rand == 2) {
            imgFile = new File(getContentsPathForMissionMapIcon() + "/nfc_title_2.png");
            if (imgFile.exists()) {
                imageBitmapTitle = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
                BitmapDrawable bitmapDrawable = new BitmapDrawable(imageBitmapTitle);
                treasure_mission_map_title_layout.setBackground(bitmapDrawable);
            }
        } else if (rand == 3) {
            imgFile = new File(getContentsPathForMissionMapIcon() + "/nfc_title_3.png");
            if (imgFile.exists()) {
                imageBitmapTitle = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
                BitmapDrawable bitmapDrawable = new BitmapDrawable(imageBitmapTitle);
                treasure_mission_map_title_layout.setBackground(bitmapDrawable);
            }
        } else if (rand == 4) {
            imgFile = new File(getContentsPathForMissionMapIcon() + "/nfc_title_4.png");
            if (imgFile.exists()) {
                imageBitmapTitle = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
                BitmapDrawable bitmapDrawable = new BitmapDrawable(imageBitmapTitle);
                treasure_mission_map_title_layout.setBackground(bitmapDrawable);
            }
        } else {
            imgFile = new File(getContentsPathForMissionMapIcon() + "/nfc_title_5.png");
            if (imgFile.exists()) {
                imageBitmapTitle = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
                BitmapDrawable bitmapDrawable = new BitmapDrawable(imageBitmapTitle);
                treasure_mission_map_title_layout.setBackground(bitmapDrawable);
            }
        }

    }

    /**
     * Observes touches without consuming them, since super.dispatchTouchEvent runs on every path
     * and the icons and scroll view still get the events. Touches above or to the left of the zoom
     * layout's screen rectangle are ignored here.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {

        if (isPossibleTouchEvent) {
            rl_zoom_layout.getGlobalVisibleRect(recZoomLayout);

            float yTop = recZoomLayout.top;
            float xDiff = recZoomLayout.left;
            float xRaw = event.getX();
            float yRaw = event.getY();

            if (xRaw < xDiff || yRaw < yTop) {
                return super.dispatchTouchEvent(event);
            }

            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    newTime = System.currentTimeMillis();

                    posX2Double = (int) event.getX();
                    posY2Double = (int) event.getY();

                    CLog.d("zoom", "double tap timeDiff is " + (newTime - oldTime));
                    CLog.d("zoom", "double tap xDiff is " + Math.abs(posX2Double - posX1Double));
                    CLog.d("zoom", "double tap yDiff is " + Math.abs(posY2Double - posY1Double));

                    // A double tap fires for downs 150 ms apart with both offsets under 50 px.
                    // oldTime and the last position are updated afterwards, so the next down is
                    // compared with this one.
                    if ((newTime - oldTime) <= MAX_DURATION) {
                        if (Math.abs(posX2Double - posX1Double) < doubleTapSensibility && Math.abs(posY2Double - posY1Double) < doubleTapSensibility) {
                            CLog.d("zoom", "double tap  here!!!");
                            doubleTapZoom(event);
                        }
                    }

                    oldTime = newTime;
                    posX1Double = posX2Double;
                    posY1Double = posY2Double;

                    handleTouchDown(event);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_POINTER_UP: {
                    mode = NONE;
                    break;
                }
                case MotionEvent.ACTION_POINTER_DOWN: {

                    handleTouchPointDown(event);
                    break;
                }
                case MotionEvent.ACTION_MOVE: {

                    handleTouchMove(event);

                    break;
                }
            }
        }

        return super.dispatchTouchEvent(event);
    }

    /**
     * Distance between pointers 0 and 1; pointers at (0, 0) and (30, 40) give 50. The move handler
     * catches the declared IllegalArgumentException and skips that event.
     */
    private float spacing(MotionEvent event) throws IllegalArgumentException {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * Toggles between the two zoom extremes. At scale 1 it zooms to zoomMaxRatio around the tapped
     * point, taken relative to the layout and the scroll offset and clamped to the layout.
     * Otherwise it scrolls to the current pivot's row and returns to scale 1. Both branches resize
     * the icons through zoomInAndOut.
     */
    private void doubleTapZoom(MotionEvent event) {
        float maxMeasuredScrollHeight = 0f;
        float moveScrollY = 0f;

        if (rl_zoom_layout.getScaleX() == 1 && rl_zoom_layout.getScaleY() == 1) {
            float moveX = event.getX();
            float moveY = event.getY() + ct_mission_map_scroll_view_detail_view.getScrollY();
            float yTop = recZoomLayout.top;
            float yDiff = moveY - yTop;
            CLog.d("zoom", "double tap!!! moveY is " + moveY);
            CLog.d("zoom", "double tap!!! yTop is " + yTop);
            CLog.d("zoom", "double tap!!! yDiff is " + yDiff);

            moveX = moveX - recZoomLayout.left;
            if (moveX > rl_zoom_layout.getWidth()) {
                moveX = rl_zoom_layout.getWidth();
            }
            if (moveX < 0f) {
                moveX = 0f;
            }

            if (yDiff > rl_zoom_layout.getHeight()) {
                yDiff = rl_zoom_layout.getHeight();
            }
            if (yDiff < 0f) {
                yDiff = 0f;
            }

            rl_zoom_layout.setPivotX(moveX);
            rl_zoom_layout.setPivotY(yDiff);
            rl_zoom_layout.setScaleX(zoomMaxRatio);
            rl_zoom_layout.setScaleY(zoomMaxRatio);

            zoomRatio = zoomMaxRatio;

            zoomInAndOut();

        } else {
            // The scroll is clamped to [0, layout height - viewport height]. With a pivot at 900
            // and a tap at Y 300, it scrolls to 600 if the range allows.
            maxMeasuredScrollHeight = rl_zoom_layout.getHeight() - ct_mission_map_scroll_view_detail_view.getHeight();
            moveScrollY = rl_zoom_layout.getPivotY() - event.getY();
            CLog.d("zoom", "double tap!!! rl_zoom_layout.getHeight() is " + rl_zoom_layout.getHeight());
            CLog.d("zoom", "double tap!!! ct_mission_map_scroll_view_detail_view.getHeight() is " + ct_mission_map_scroll_view_detail_view.getHeight());
            CLog.d("zoom", "double tap!!! maxMeasuredScrollHeight is " + maxMeasuredScrollHeight);
            CLog.d("zoom", "double tap!!! rl_zoom_layout.getPivotY() is " + rl_zoom_layout.getPivotY());
            CLog.d("zoom", "double tap!!! event.getY() is " + event.getY());
            CLog.d("zoom", "double tap!!! moveScrollY is " + moveScrollY);
            if (moveScrollY < 0f) {
                moveScrollY = 0f;
            } else if (moveScrollY > maxMeasuredScrollHeight) {
                moveScrollY = maxMeasuredScrollHeight;
            }

            ct_mission_map_scroll_view_detail_view.setScrollY((int) moveScrollY);

            rl_zoom_layout.setScaleX(zoomMinRatio);
            rl_zoom_layout.setScaleY(zoomMinRatio);

            zoomRatio = zoomMinRatio;

            zoomInAndOut();
        }
    }

    /**
     * Stores the drag start and enters DRAG; a second finger later switches the mode to ZOOM.
     */
    private void handleTouchDown(MotionEvent event) {


        posX1 = (int) event.getX();
        posY1 = (int) event.getY();
        mode = DRAG;

        CLog.d("zoom", "mode=DRAG");

    }

    /**
     * DRAG moves the pivot opposite to the finger, scaled down by the current zoom. At scale 2, a
     * 30 px move to the right lowers pivot X by 2 * 30 / 2 = 30. ZOOM changes the scale in steps
     * from the change in finger spacing.
     */
    private void handleTouchMove(MotionEvent event) {

        if (mode == DRAG) {
            posX2 = (int) event.getX();
            posY2 = (int) event.getY();

            if (Math.abs(posX2 - posX1) > dragMargin || Math.abs(posY2 - posY1) > dragMargin) {

                float diffX = (posX2 - posX1);
                float diffY = (posY2 - posY1);

                CLog.d("zoom", "drag!!! diffX is " + diffX + "/" + "diffY is " + diffY);

                float moveX = rl_zoom_layout.getPivotX() - ((dragSensibility * diffX) / rl_zoom_layout.getScaleX());
                float moveY = rl_zoom_layout.getPivotY() - ((dragSensibility * diffY) / rl_zoom_layout.getScaleY());

                if (moveX > rl_zoom_layout.getWidth()) {
                    moveX = rl_zoom_layout.getWidth();
                }
                if (moveX < 0f) {
                    moveX = 0f;
                }

                if (moveY > rl_zoom_layout.getHeight()) {
                    moveY = rl_zoom_layout.getHeight();
                }
                if (moveY < 0f) {
                    moveY = 0f;
                }

                CLog.d("zoom", "moveX!!! moveX is " + moveX + "/" + "moveY is " + moveY);

                rl_zoom_layout.setPivotX(moveX);
                rl_zoom_layout.setPivotY(moveY);
                posX1 = posX2;
                posY1 = posY2;

                CLog.d("zoom", "drag!!! diffX is " + diffX + "/" + "diffY is " + diffY);
            }
        } else if (mode == ZOOM) {
            try {
                newDist = spacing(event);
            } catch (IllegalArgumentException pde) {
                CLog.d("zoom", "exception during spacing process!!! missionListFragment");
                return;
            }
            CLog.d("zoom", "newDist=" + newDist);
            CLog.d("zoom", "oldDist=" + oldDist);
            if (newDist - oldDist > zoomMargin) {
                // Spacing from 200 to 300 px gives a step of 100 / 500 = 0.2, so scale 1.5 becomes
                // 1.7, capped at zoomMaxRatio.
                float zoomStep = (newDist - oldDist) / zoomSensibility;

                if (zoomStep > zoomMaxRatio) {
                    zoomStep = zoomMaxRatio;
                }

                zoomRatio = rl_zoom_layout.getScaleX();
                zoomRatio = zoomRatio + zoomStep;

                if (zoomRatio > zoomMaxRatio) {

                    zoomRatio = zoomMaxRatio;

                }

                CLog.d("zoom", "zoom in!!! zoomRatio is " + zoomRatio);
                oldDist = newDist;

                // The pivot follows the first finger only while the layout is still at scale 1.
                // After that, pinches keep the existing pivot.
                if (rl_zoom_layout.getScaleX() == 1 && rl_zoom_layout.getScaleY() == 1) {
                    float xRaw = event.getX();
                    float yRaw = event.getY();

                    if (xRaw > rl_zoom_layout.getWidth()) {
                        xRaw = rl_zoom_layout.getWidth();
                    }
                    if (xRaw < 0f) {
                        xRaw = 0f;
                    }

                    if (yRaw > rl_zoom_layout.getHeight()) {
                        yRaw = rl_zoom_layout.getHeight();
                    }
                    if (yRaw < 0f) {
                        yRaw = 0f;
                    }

                    rl_zoom_layout.setPivotX(xRaw);
                    rl_zoom_layout.setPivotY(yRaw);
                }

                rl_zoom_layout.setScaleX(zoomRatio);
                rl_zoom_layout.setScaleY(zoomRatio);

                zoomInAndOut();
            } else if (oldDist - newDist > zoomMargin) {
                // Zoom-out mirror of the zoom-in step: the spacing decrease divided by
                // zoomSensibility, with the result floored at zoomMinRatio.
                float zoomStep = (oldDist - newDist) / zoomSensibility;

                if (zoomStep > zoomMaxRatio) {
                    zoomStep = zoomMaxRatio;
                }

                zoomRatio = rl_zoom_layout.getScaleX();
                zoomRatio = zoomRatio - zoomStep;

                if (zoomRatio < zoomMinRatio) {
                    zoomRatio = zoomMinRatio;
                }

                CLog.d("zoom", "zoom out!!! zoomRatio is " + zoomRatio);
                oldDist = newDist;

                if (rl_zoom_layout.getScaleX() == 1 && rl_zoom_layout.getScaleY() == 1) {
                    float xRaw = event.getX();
                    float yRaw = event.getY();

                    if (xRaw > rl_zoom_layout.getWidth()) {
                        xRaw = rl_zoom_layout.getWidth();
                    }
                    if (xRaw < 0f) {
                        xRaw = 0f;
                    }

                    if (yRaw > rl_zoom_layout.getHeight()) {
                        yRaw = rl_zoom_layout.getHeight();
                    }
                    if (yRaw < 0f) {
                        yRaw = 0f;
                    }

                    rl_zoom_layout.setPivotX(xRaw);
                    rl_zoom_layout.setPivotY(yRaw);
                }

                rl_zoom_layout.setScaleX(zoomRatio);
                rl_zoom_layout.setScaleY(zoomRatio);

                zoomInAndOut();
            }
        }
    }

    /**
     * Icons are children of the scaled layout, so their sizes are divided by zoomRatio to keep
     * them about the same size on screen. Each icon is shifted so its bottom-centre stays on the
     * map point. At zoom 1.5 with a 200 by 360 icon, the size is 133 by 240, Y moves down by 120
     * and X moves right by (int) 66.7 / 2 = 33.
     */
    private void zoomInAndOut() {
        // 1. 아이콘 크기 설정

        RelativeLayout.LayoutParams layoutParamsIcon = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        float layoutParamsIconHeight = iconHeight / zoomRatio;
        float layoutParamsIconWidth = iconWidth / zoomRatio;
        float textSize = textBalloonTextSize / zoomRatio;
        layoutParamsIcon.height = (int) layoutParamsIconHeight;
        layoutParamsIcon.width = (int) layoutParamsIconWidth;
        int adjIconH = (int) (iconHeight - layoutParamsIconHeight);
        int adjIconW = (int) (iconWidth - layoutParamsIconWidth) / 2;

        RelativeLayout.LayoutParams layoutParamsTextRl = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParamsTextRl.height = (int) ((layoutParamsIconHeight / ratioTvAndImage));
        layoutParamsTextRl.width = (int) layoutParamsIconWidth;

        RelativeLayout.LayoutParams layoutParamsTextView = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParamsTextView.height = (int) ((layoutParamsIconHeight / ratioTvAndImage));
        layoutParamsTextView.width = (int) layoutParamsIconWidth;
        // Margins shrink by the zoom but never above the base. A base of 10 gives (int) 10.5 = 10
        // at zoom 1 and (int) 6.5 = 6 at zoom 5.
        layoutParamsTextView.leftMargin = (int) (textViewLeftMargin - zoomRatio + 1.5f);
        layoutParamsTextView.rightMargin = (int) (textViewRightMargin - zoomRatio + 1.5f);
        if (layoutParamsTextView.leftMargin > textViewLeftMargin) {
            layoutParamsTextView.leftMargin = (int) textViewLeftMargin;
        }

        if (layoutParamsTextView.rightMargin > textViewRightMargin) {
            layoutParamsTextView.rightMargin = (int) textViewRightMargin;
        }

        // All icons share the same LayoutParams objects and are placed from their stored scale-1
        // positions, not their current ones, so repeated calls do not add up.
        for (int i = 0; i < viewArraryMissionButtonDetailView.size(); i++) {
            viewArraryMissionButtonDetailView.get(i).setLayoutParams(layoutParamsIcon);

            RelativeLayout ct_mission_map_icon_text_rl = (RelativeLayout) viewArraryMissionButtonDetailView.get(i).findViewById(R.id.ct_mission_map_icon_text_rl);
            ct_mission_map_icon_text_rl.setLayoutParams(layoutParamsTextRl);

            TextView detailView = (TextView) viewArraryMissionButtonDetailView.get(i).findViewById(R.id.ct_mission_map_icon_text);
            detailView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            detailView.setLayoutParams(layoutParamsTextView);
            viewArraryMissionButtonDetailView.get(i).setX(viewArraryMissionButtonDetailViewX.get(i) + adjIconW);
            viewArraryMissionButtonDetailView.get(i).setY(viewArraryMissionButtonDetailViewY.get(i) + adjIconH);
        }
    }

    /**
     * Starts a pinch with both distances equal, so the first move compares against the starting
     * spacing.
     */
    private void handleTouchPointDown(MotionEvent event) {
        mode = ZOOM;
        newDist = spacing(event);
        oldDist = spacing(event);

        CLog.d("zoom", "newDist=" + newDist);
        CLog.d("zoom", "oldDist=" + oldDist);
        CLog.d("zoom", "mode=ZOOM");
    }

    /**
     * Offsets that put the icon's bottom-centre on the mission point: half the width to the left
     * and the full height upward.
     */
    private int getButtonOffsetX() {
        return (int) (iconWidth / 2f);
    }

    private int getButtonOffsetY() {
        return (int) (iconHeight);
    }

    /**
     * View sizes are known only after layout, so icon placement waits for the first focus. The map
     * then starts at scale 1.5 with icons resized to match.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        if (!isOneTime) {
            isOneTime = true;
            locateButtonDetailView();

            // 초기 scale 설정
            zoomRatio = 1.5f;
            rl_zoom_layout.setScaleX(zoomRatio);
            rl_zoom_layout.setScaleY(zoomRatio);

            zoomInAndOut();
        }
    }

    /**
     * Places one icon per mission after converting bitmap coordinates to view coordinates. A 2000
     * by 3000 bitmap shown at 1000 by 1500 gives ratio 0.5, so point (800, 1200) maps to (400,
     * 600). With a 200 by 360 icon, the view goes at (300, 240). It returns early when the map
     * bitmap is missing or any size is zero.
     */
    private void locateButtonDetailView() {
        if (ct_mission_map_bg_detail_view == null || imageBitmapDetailView == null) {
            return;
        }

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

        int missionButtonOffsetX = getButtonOffsetX();
        int missionButtonOffsetY = getButtonOffsetY();

        float scaleRatioFloatY = (float) mapDeviceHeight / mapImageRealHeight;
        float scaleRatioFloatX = (float) mapDeviceWidth / mapImageRealWidth;

        // init
        for (int j = 0; j < viewArraryMissionButtonDetailView.size(); j++) {
            ct_mission_map_layout_detail_view.removeView(viewArraryMissionButtonDetailView.get(j));
        }
        viewArraryMissionButtonDetailView.clear();
        viewArraryMissionButtonDetailViewX.clear();
        viewArraryMissionButtonDetailViewY.clear();

        for (int i = 0; i < war_mission_last_index; i++) {

            int xPoint = missionXpoint.get(i);
            int yPoint = (int) (missionYpoint.get(i) * scaleRatioFloatY);

            int xAdj = (int) (xPoint * scaleRatioFloatX);
            int yAdj = yPoint;

            int button_x = xAdj - missionButtonOffsetX;
            int button_y = yAdj - missionButtonOffsetY;

            ////////////////////////////////////////////////////////////
            // treasureIcon Add
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            layoutParams.height = (int) (iconHeight);
            layoutParams.width = (int) (iconWidth);

            View locationView = View.inflate(this, R.layout.ct_mission_map_icon_audio_nfc, null);
            locationView.setLayoutParams(layoutParams);

            ImageView iconImageView = (ImageView) locationView.findViewById(R.id.ct_mission_map_icon);
            final TextView detailView = (TextView) locationView.findViewById(R.id.ct_mission_map_icon_text);
            detailView.setText(missionTitle.get(i));

            final float defaultTextSize = detailView.getTextSize();
            // Every icon inflates the same layout, so the last value read here stands for all
            // icons' base text size in zoomInAndOut.
            textBalloonTextSize = defaultTextSize;

            if (!(missionIcon.get(i).equals(""))) {
                pathImageIcon = getContentsPathForMissionMap(missionIcon.get(i));
                if (pathImageIcon != null) {
                    imgFileIcon = new File(pathImageIcon);
                    if (imgFileIcon.exists()) {
                        imageBitmapDetailViewIcon = BitmapFactory.decodeFile(imgFileIcon.getAbsolutePath());
                        iconImageView.setImageBitmap(imageBitmapDetailViewIcon);
                    }
                }
            }

            final RelativeLayout ct_mission_map_icon_text_rl = (RelativeLayout) locationView.findViewById(R.id.ct_mission_map_icon_text_rl);
            ct_mission_map_icon_text_rl.setVisibility(View.INVISIBLE);

            final int index = i;

            locationView.setX(button_x);
            locationView.setY(button_y);

            // Toggles balloons. If this icon's balloon is the first visible one, all balloons are
            // hidden; otherwise only this one is shown and its icon is brought to the front.
            iconImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    boolean isClickedIcon = false;

                    // 현재 말풍선이 보이는 아이콘을 다시 누른 경우인지 확인
                    for (int k = 0; k < war_mission_last_index; k++) {
                        if (viewArraryMissionButtonDetailViewTextViewRl.get(k).getVisibility() == View.VISIBLE) {
                            if (k == index) {
                                isClickedIcon = true;
                            }
                            break;
                        }
                    }

                    for (int k = 0; k < war_mission_last_index; k++) {
                        viewArraryMissionButtonDetailViewTextViewRl.get(k).setVisibility(View.INVISIBLE);
                    }

                    if (!isClickedIcon) {
                        viewArraryMissionButtonDetailViewTextViewRl.get(index).setVisibility(View.VISIBLE);
                        viewArraryMissionButtonDetailView.get(index).bringToFront();
                    }

                }
            });

            // Tapping the balloon text opens the mission unless it is locked. A mission number
            // above freeMissionNo shows the expiry dialog when g_isExpiration is "2", or the
            // payment dialog during a free trial.
            detailView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // 1. 사용 가능한 경우에는 해당 미션으로 이동한다.
                    if (PelrolixConfig.instance().getGlobalTC().g_isExpiration.equals("2")
                            && (freeMissionNo < index + 1)) {
                        CLog.d("ijk_ct", "detail view CTMissionMap - expired!!!!");
                        showExpireAndPay();
                    } else {
                        if (isFreeTrial && (freeMissionNo < index + 1)) { // 커큘럼 수행 중이
                            showFreeAndPay();
                        } else {
                            queryMissionTable(index + 1);

                            // 현재 미션 인덱스 저장
                            PelrolixConfig.instance().setSelectedMissionIndex(index);

                            startMissionActivityType(mDBA_mission_type, mDBA_mission_code);
                        }
                    }
                }
            });

            ////////////////////////////////////////////////////////////

            ct_mission_map_layout_detail_view.addView(locationView);
            viewArraryMissionButtonDetailView.add(locationView);
            viewArraryMissionButtonDetailViewX.add(button_x);
            viewArraryMissionButtonDetailViewY.add(button_y);
            viewArraryMissionButtonDetailViewTextViewRl.add(ct_mission_map_icon_text_rl);
        }

    }

    /**
     * Posts a submission on a new thread through HTTP_Network with form fields. mission_data is
     * {"work_list":[{"work_img":"","work_thum_img":""}]}, and the mission code and theme come from
     * the first global EMC entry. An exception while building the fields is printed, and the
     * request is still posted with the fields added so far.
     */
    protected void sendSubmitData() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String p_session = "";
                String p_edu_code = "";
                String p_team_code = "";

                ArrayList<String> imageUrlArrayList = new ArrayList<String>();
                ArrayList<String> imageUrlThumImgArrayList = new ArrayList<String>();

                HTTP_Network h = new HTTP_Network();
                h.nAPI = 30;
                h.responseHandler = mResponseHandler;

                JSONObject work_list = new JSONObject();

                JSONArray missionList = new JSONArray();
                ArrayList<BasicNameValuePair> parmas = null;
                try {
                    parmas = new ArrayList<BasicNameValuePair>();
                    p_session = PelrolixConfig.instance().getGlobalUC().g_session_code;
                    parmas.add(new BasicNameValuePair("session", p_session));
                    p_edu_code = PelrolixConfig.instance().getGlobalEC().get(PelrolixConfig.instance().getSelectedEduIndex()).g_edu_code;
                    parmas.add(new BasicNameValuePair("edu_code", p_edu_code));
                    p_team_code = PelrolixConfig.instance().getGlobalTC().g_team_code;
                    parmas.add(new BasicNameValuePair("team_code", p_team_code));

                    imageUrlArrayList.add("");
                    imageUrlThumImgArrayList.add("");


                    for (int i = 0; i < imageUrlArrayList.size(); i++) {
                        JSONObject m_work_list = new JSONObject();

                        try {
                            m_work_list.put("work_img", imageUrlArrayList.get(i));
                            m_work_list.put("work_thum_img", imageUrlThumImgArrayList.get(i));

                            missionList.put(m_work_list);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    try {
                        work_list.put("work_list", missionList);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    String missionData = work_list.toString();

                    parmas.add(new BasicNameValuePair("mission_data", missionData));
                    parmas.add(new BasicNameValuePair("mission_desc", ""));
                    parmas.add(new BasicNameValuePair("mission_code", PelrolixConfig.instance().getGloablEMC().get(0).g_mission_code));
                    parmas.add(new BasicNameValuePair("org_code", PelrolixConfig.instance().getGlobalUC().g_org_code));
                    parmas.add(new BasicNameValuePair("party_code", PelrolixConfig.instance().getGlobalUC().g_party_code));
                    parmas.add(new BasicNameValuePair("theme_type", PelrolixConfig.instance().getGloablEMC().get(0).g_mission_theme_type));
                    parmas.add(new BasicNameValuePair("edu_join_code", PelrolixConfig.instance().getGlobalTC().g_edu_join_code));
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                CLog.d("ijk_audio_mission_success", "Submit parmas");
                h.requestPost(PelrolixUtil.jspConvertToDo(PelrolixConfig.instance().getPrefixURL() + "Education/submitMissionForSelfGuide.jsp"), parmas);
            }
        }).start();

    }

    /**
     * A 200 reply returns null whether or not it has a body. Any other status throws
     * ClientProtocolException to HTTP_Network.
     */
    ResponseHandler<String> mResponseHandler = new ResponseHandler<String>() {
        @Override
        public String handleResponse(HttpResponse response) throws ClientProtocolException, IOException {
            int status = response.getStatusLine().getStatusCode();
            if (status == 200) {
                org.apache.http.HttpEntity entity = response.getEntity();
                if (entity != null) {
                    CLog.d("ijk_audio_mission_success", "audio guide call to server is OK");
                    return null;
                } else {
                    CLog.d("ijk_audio_mission_success", "audio guide call to server is Error 1");
                    return null;
                }
            } else {
                CLog.d("ijk_audio_mission_success", "audio guide call to server is Error 2");
                throw new ClientProtocolException("ijk_war Unexpected response status: " + status);
            }
        }
    };

    /**
     * Binds the flattened course rows to the dialog list. Titles (index -1) are bold, dark gray,
     * full size and show the image. Other rows are black at nine tenths size in integer math, so
     * 60 px becomes 54.
     */
    private class AllContentsAdapterNfc extends BaseAdapter {
        private LayoutInflater inflater;

        public AllContentsAdapterNfc() {
            inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            CLog.d("ijk_ct", "AllContentsAdapterNfc getCount " + courseAllName.size());
            return courseAllName.size();
        }

        @Override
        public Object getItem(int position) {
            CLog.d("ijk_ct", "AllContentsAdapterNfc getItem position is " + position);
            return courseAllName.get(position);
        }

        @Override
        public long getItemId(int position) {
            CLog.d("ijk_ct", "AllContentsAdapterNfc getItemId position is " + position);
            return (long) position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            CLog.d("ijk_ct", "AllContentsAdapterNfc getView index is " + position);

            if (convertView == null) {
                convertView = inflater.inflate(R.layout.ct_nfc_audio_course_title, parent, false);

            }
            TextView tv = (TextView) convertView.findViewById(R.id.ct_nfc_audio_c_title_txt);
            tv.setText(courseAllName.get(position));

            int textSize = getResources().getDimensionPixelOffset(R.dimen.h_55px);

            ImageView iv = convertView.findViewById(R.id.ct_nfc_audio_c_title_img);
            if (courseAllIndex.get(position) == -1) {
                iv.setVisibility(View.VISIBLE);
                tv.setTypeface(null, Typeface.BOLD);
                tv.setTextColor(Color.DKGRAY);
                tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            } else {
                iv.setVisibility(View.INVISIBLE);
                tv.setTypeface(null, Typeface.NORMAL);
                tv.setTextColor(Color.BLACK);
                tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (textSize * 9 / 10));
            }

            // The listener is set again on each bind, so a reused row acts on its current
            // position. Only mission rows react: they show that mission's balloon, close the
            // dialog and move the map to the icon.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CLog.d("ijk_ct", "AllContentsAdapterNfc position is " + position);
                    if (courseAllIndex.get(position) != -1 && courseAllIndex.get(position) != -2) {
                        for (int k = 0; k < war_mission_last_index; k++) {
                            viewArraryMissionButtonDetailViewTextViewRl.get(k).setVisibility(View.INVISIBLE);
                        }

                        // visible text
                        viewArraryMissionButtonDetailViewTextViewRl.get(courseAllIndex.get(position) - 1).setVisibility(View.VISIBLE);

                        if (dialogCourse != null) {
                            dialogCourse.dismiss();
                        }

                        moveToPosition(courseAllIndex.get(position) - 1);
                    }
                }
            });
            return convertView;
        }
    }
}
