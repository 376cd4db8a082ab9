/*
 * Runs the home screen: it turns server-supplied code lists into indices into the global content
 * catalog and shows them as a distance-ordered carousel, an auto-rolling ad banner, an "other"
 * banner and two expandable grids. onCreate reads GPS and push extras from the launching intent,
 * fills the user config with manager codes and sends request 105 with this activity as the
 * reference object. callResponse(true) then fills the lists (checkGPSPosition, checkAdvertise,
 * checkEtc), builds the views from them (initializeComponent) and starts handlerTimer, in that
 * order, because the adapters and dot panels are sized from the lists. The pager and grid adapters
 * share the activity's list and position fields, and the pagers' click listeners read the page
 * last reported by onPageSelected. The my-page button either opens CTMyPage directly or runs
 * callLogin, JsonHttpResponseHandler, handlerWar(1), requestUserName,
 * AsyncHttpResponseHandlerForWarName and handlerWar(2) in turn.
 */
package net.pelrolix.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.iid.FirebaseInstanceId;
import com.kakao.kakaolink.v2.KakaoLinkResponse;
import com.kakao.kakaolink.v2.KakaoLinkService;
import com.kakao.message.template.ButtonObject;
import com.kakao.message.template.ContentObject;
import com.kakao.message.template.FeedTemplate;
import com.kakao.message.template.LinkObject;
import com.kakao.network.ErrorResult;
import com.kakao.network.callback.ResponseCallback;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import soldelix.apiclass.PelrolixConfig;
import soldelix.apiclass.MkCache;
import soldelix.http.Apibox;
import soldelix.http.HCli;
import soldelix.parserjson.ParserJson;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

import net.pelrolix.R;
import net.pelrolix.intro.Intro;
import net.pelrolix.util.CLog;
import net.pelrolix.util.CircleAnimIndicator;
import net.pelrolix.util.PelrolixUtil;
import net.pelrolix.util.RadiusImageViewCT;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class CTMainView extends AppCompatActivity {

    /**
     * Message codes posted by the two HTTP handlers: 1 means login succeeded and user attributes
     * are fetched next, 2 means attributes arrived and my page opens, 3 means the attribute
     * request returned a non-200 status, 4 means login returned result 1101 or 1102. The Handler
     * is built while the activity is constructed, so it is bound to the main looper and these
     * steps run on the UI thread.
     */
    final Handler handlerWar = new Handler(){
        public void handleMessage(Message msg){
            if(msg.what == 1){
                // The progress dialog shown before callLogin stays up through this second request.
                // It is dismissed only by code 2 or 3 or by the attribute handler's onFailure.
                requestUserName();
            }else if(msg.what == 2){
                Intent intent = new Intent(CTMainView.this, CTMyPage.class);
                startActivity(intent);

                // Dismissed after startActivity so the dialog covers the whole gap until the next
                // screen is launched.
                dismissProgressDialog();
            }else if(msg.what == 3){
                dismissProgressDialog();
                String strMessage = getString(R.string.log_op18);
                // Codes 3 and 4 share the log_op18 text, and only this suffix tells the two
                // failure paths apart in the toast.
                strMessage = strMessage + "  Error:3";

                Toast.makeText(getApplicationContext(),
                        strMessage, Toast.LENGTH_LONG).show();
            }else if(msg.what == 4){
                dismissProgressDialog();
                String strMessage = getString(R.string.log_op18);
                strMessage = strMessage + "  Error:4";

                Toast.makeText(getApplicationContext(),
                        strMessage, Toast.LENGTH_LONG).show();
            }
        }
    };

    //	ProgressDialog
    private ProgressDialog HProgressDialog;

    /**
     * Bound only when enableGpsDebugMode() is true and null otherwise. Its trimmed text is passed
     * to CTDetailView as "gps_debug_radius_meter" when a carousel page is tapped in debug mode.
     */
    private EditText ct_main_gps_debug_edit;
    private TextView ct_main_gps_debug_text;

    private TextView ct_main_gps_debug_latitude;
    private TextView ct_main_gps_debug_longitude;

    /**
     * Distance label, GPS icon and location label under the carousel. All three start INVISIBLE
     * and setGpsDistanceText sets them for the selected page.
     */
    private TextView ct_main_distance_txt;
    private ImageView ct_main_distance_gps;
    private TextView ct_main_location_txt;

    //VIEW
    private ViewPager ct_vp_main_view;      //콘텐츠
    private ViewPager ct_vp_main_view_ad;      //광고
    private ViewPager ct_vp_main_view_etc;      //기타

    /**
     * Grid 1 shows recommendList and grid 2 shows popularList, each through its own BaseAdapter
     * below.
     */
    private CTGridView gv_ct_main_1;
    private CTGridView gv_ct_main_2;

    private ImageButton ib_ct_main_1;
    private ImageButton ib_ct_main_2;
    private ImageButton ib_ct_main_3;
    private ImageButton ib_ct_main_4;
    private ImageButton ib_kakao_url;

    private ImageButton ct_main_recommend_next_1;
    private ImageButton ct_main_recommend_next_2;
    private TextView ct_main_recommend_text;

    /**
     * Each adapter's getCount reads its list at call time (gpsContentList, adImageUrl,
     * etcImageUrl), so the lists must be filled before setAdapter runs in initializeComponent.
     */
    private ImageViewPagerAdapter pagerAdapter; //콘텐츠
    private ImageViewPagerAdapterAd pagerAdapterAd; //광고
    private ImageViewPagerAdapterEtc pagerAdapterEtc; //기타

    //추천 콘텐츠 뷰 확장
    private boolean isGridView1Expand;
    /**
     * Collapsed size of both grids. A grid shows at most this many cells until its more button
     * sets the matching expand flag.
     */
    private final int GRID_VIEW_MAX_COUNT = 4;
    //인기 콘텐츠 뷰 확장
    private boolean isGridView2Expand;
    //원형 디자인
    private final int CIRCLE_MAX_COUNT = 5;
    /**
     * Each indicator shows at most CIRCLE_MAX_COUNT (5) dots however many pages its pager has, and
     * the onPageSelected listeners map page positions onto that fixed dot row.
     */
    private CircleAnimIndicator circleAnimIndicator; //콘텐츠
    private CircleAnimIndicator circleAnimIndicatorAd; //광고
    private CircleAnimIndicator circleAnimIndicatorEtc; //기타

    //콘텐츠
    private ArrayList<Integer> gpsContentList = new ArrayList<Integer>();
    /**
     * gpsContentList (catalog indices), this list and gpsLocationName are parallel: entry i of
     * each describes carousel page i. Distances are in metres, and -1.0 marks a page with no
     * distance because GPS was unavailable.
     */
    private ArrayList<Double> gpsContentListDistance = new ArrayList<Double>();
    private ArrayList<String> gpsLocationName = new ArrayList<String>();
    /**
     * Both hold indices into getGlobalEC(), in the order the server listed the codes. Codes with
     * no catalog match are left out.
     */
    private ArrayList<Integer> recommendList = new ArrayList<Integer>();
    private ArrayList<Integer> popularList = new ArrayList<Integer>();

    //추천/인기 콘텐츠 그리드
    private MainGridAdapter1 gridA1;
    private MainGridAdapter2 gridA2;

    //수동 롤링 배너
    private int mainViewPosition = 0;
    private LinearLayout ct_recommend_layout; //추천 콘텐츠
    private LinearLayout ct_popular_layout; //최신/인기 콘텐츠
    private RelativeLayout ct_main_alarm;
    private RelativeLayout rl_ct_main_2;

    //자동 롤링 배너(광고)
    private int mainViewPositionAd = 0;
    private int vpPositionAd = 0;
    /**
     * Parallel lists filled by checkAdvertise. Page i of the ad pager loads adImageUrl[i], and a
     * tap opens adLink at the currently selected ad position.
     */
    private ArrayList<String> adImageUrl = new ArrayList<String>();
    private ArrayList<String> adLink = new ArrayList<String>();

    //자동 롤링 배너(기타)
    private int mainViewPositionEtc = 0;
    private int vpPositionEtc = 0;
    /**
     * Five parallel lists filled by checkEtc from the "other" contents JSON. Page i shows
     * etcImageUrl, etcTitle and etcText at i.
     */
    private ArrayList<String> etcType = new ArrayList<String>();
    private ArrayList<String> etcImageUrl = new ArrayList<String>();
    private ArrayList<String> etcLink = new ArrayList<String>();
    private ArrayList<String> etcTitle = new ArrayList<String>();
    private ArrayList<String> etcText = new ArrayList<String>();

    //GCM push
    private boolean isGcmPush;
    private String gcmType;
    private String gcmMessage;
    private String gcmEventUrl;

    /**
     * Delay in milliseconds before the first ad roll and between later rolls; handlerTimer
     * reschedules itself with it.
     */
    private final int ROLLING_TIMER = 3000;

    private int vpPosition = 0;

    /**
     * Upper bound in kilometres for the distance label. For example, 1,250,000 m becomes 1250 km,
     * which exceeds 999, so the label reads "999km".
     */
    private final double DISTANCE_MAX = 999.0; //이값 이상은 999 까지로 표시
    /**
     * Taken from the launching intent. When false, checkGPSPosition skips distance work and keeps
     * server order with -1.0 distances.
     */
    private boolean gps_ok;
    private double gps_latitude;
    private double gps_longitude;

    //gps data start
    private class gpsContentsInfo{
        /**
         * index is a position in getGlobalEC(), distance is metres from the device fix, and
         * location is the catalog's g_location text.
         */
        private int index;
        private double distance;
        private String location;
    }

    /**
     * Sorts nearest first: it returns 1 when m1 is at least as far as m2 and -1 otherwise. For
     * example, entries at 5000 m and 800 m sort to 800 then 5000.
     */
    private class gpsContentsInfoCompare implements Comparator<gpsContentsInfo>{
        //	To compare by gps dinstance
        @Override
        public int compare(gpsContentsInfo m1, gpsContentsInfo m2) {
            if (m1.distance >= m2.distance)
                return 1;
            else
                return -1;
        }
    }
    //gps data end

    //AT USER AUTO LOGIN
    private static final int CT_LOGIN_NON_MEMBER = 803; //비 회원 로그인 클릭 시
    /**
     * Request code sent to CTTabFragmentNonMember and the result code it must return.
     * onActivityResult opens CTMyPage only when both match.
     */
    private static final int CT_LOGIN_NON_MEMBER_SUCCESS = 804; //비 회원 로그인 성공 시

    private String userId;		//	로그인시 사용될 사용자의 ID가 담긴다.
    private String userPassword; //	로그인시 사용될 사용자의 Password가 담긴다.
    /**
     * Filled by getUniqueId inside callLogin and sent as the login's device_id.
     */
    private String uniqueBTMacAddress;

    //DIALOG FOR DELETE ID
    private AlertDialog.Builder builderAutoClear;
    /**
     * Holds the dialog built by showDeleteId. A new builder and dialog are created each time it
     * opens.
     */
    private AlertDialog alertDialogExpire;

    /**
     * Tap counters for two hidden actions: 50 taps on the location label send a KakaoLink message,
     * and 20 taps on the GPS debug text open the credential-clear dialog.
     */
    private int countForKakaoKeyCheck = 0;
    private int countForPaymentDebug = 0;

    /**
     * Steps run in this order: layout, optional hiding of content sections, intent extras, hidden
     * tap handlers, distance row hidden, then setupDataAndCall. The request is asynchronous, so
     * the AR warning screen may be launched before any content arrives.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ct_main_view);

        ct_recommend_layout = (LinearLayout) findViewById(R.id.ct_recommend_layout);
        ct_popular_layout = (LinearLayout) findViewById(R.id.ct_popular_layout);
        ct_main_alarm = (RelativeLayout) findViewById(R.id.ct_main_alarm);
        ib_ct_main_2 = (ImageButton) findViewById(R.id.ib_ct_main_2);
        rl_ct_main_2 = (RelativeLayout) findViewById(R.id.rl_ct_main_2);

        //ICT 용 콘텐츠 멤버 관련 디자인 삭제 기능 (콘텐츠인기, 콘텐츠최신)
        if(PelrolixConfig.instance().removeAllContentsView()){
            // With removeAllContentsView() set, the recommend and popular sections, the alarm row
            // and the all-contents button are gone. Their adapters and listeners are still
            // attached later in initializeComponent.
            ct_recommend_layout.setVisibility(View.GONE);
            ct_popular_layout.setVisibility(View.GONE);
            ct_main_alarm.setVisibility(View.GONE);
            ib_ct_main_2.setVisibility(View.GONE);
            rl_ct_main_2.setVisibility(View.GONE);
        }

        // Missing extras fall back to false and 0, so a launch without GPS data behaves as gps_ok
        // false with coordinates 0,0.
        Intent intent = getIntent();

        gps_ok = intent.getBooleanExtra("gps_ok", false);
        gps_latitude = intent.getDoubleExtra("gps_latitude", 0);
        gps_longitude = intent.getDoubleExtra("gps_longitude", 0);

        CLog.d("ijk_ct", "CTMainView gps_ok is " + gps_ok + "/latitude is " + gps_latitude + "/longitude is " + gps_longitude);

        //gcm push arguments start
        isGcmPush = intent.getBooleanExtra("from_gcm_push", false);
        gcmType = intent.getStringExtra("gcm_type");
        gcmMessage = intent.getStringExtra("gcm_message");
        gcmEventUrl = intent.getStringExtra("event_url");

        CLog.d("ijk_ct", "CTMainView isGcmPush is " + isGcmPush + "/gcmType is " + gcmType + "/gcmMessage is " + gcmMessage + "/gcmEventUrl is " + gcmEventUrl);
        //gcm push arguments end

        //for mode of payment info delete start
        ct_main_gps_debug_text = (TextView)findViewById(R.id.ct_main_gps_debug_text);
        // This listener is attached whether or not GPS debug mode is on.
        ct_main_gps_debug_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                countForPaymentDebug++;

                CLog.d("ijk_ict_payment_debug", "countForPaymentDebug is " + countForPaymentDebug);

                // The counter is compared for equality and reset, so the dialog opens on the 20th
                // tap, then the 40th, and so on.
                if(countForPaymentDebug == 20){
                    countForPaymentDebug = 0;

                    //팝업으로 이용권 삭제 실행 시켜주기
                    showDeleteId(getString(R.string.ct_string_157));
                }
            }
        });
        //for mode of payment info delete end

        if(PelrolixConfig.instance().enableGpsDebugMode()){
            // These views are bound only in debug mode. The distance-label listener below is gated
            // by the same flag, so it touches them only when they are bound.
            ct_main_gps_debug_edit = (EditText)findViewById(R.id.ct_main_gps_debug_edit);

            ct_main_gps_debug_latitude = (TextView)findViewById(R.id.ct_main_gps_debug_latitude);
            // Shows the raw coordinates received from the intent, which is 0.0 when they were
            // absent.
            ct_main_gps_debug_latitude.setText(""+gps_latitude);
            ct_main_gps_debug_longitude = (TextView) findViewById(R.id.ct_main_gps_debug_longitude);
            ct_main_gps_debug_longitude.setText(""+gps_longitude);
        }

        //	거리표시
        ct_main_distance_txt = (TextView)findViewById(R.id.ct_main_distance_txt);
        if(PelrolixConfig.instance().enableGpsDebugMode()){
            ct_main_distance_txt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reveals the radius edit box and the coordinate labels. Nothing in this
                    // activity hides them again.
                    ct_main_gps_debug_edit.setVisibility(View.VISIBLE);

                    ct_main_gps_debug_latitude.setVisibility(View.VISIBLE);
                    ct_main_gps_debug_longitude.setVisibility(View.VISIBLE);
                }
            });
        }

        ct_main_location_txt = (TextView)findViewById(R.id.ct_main_location_txt);
        ct_main_distance_gps = (ImageView)findViewById(R.id.ct_main_distance_gps);

        // Kept hidden until setGpsDistanceText runs for the first page after the content lists are
        // built.
        ct_main_distance_txt.setVisibility(View.INVISIBLE);
        ct_main_distance_gps.setVisibility(View.INVISIBLE);
        ct_main_location_txt.setVisibility(View.INVISIBLE);

        //Kakao check
        ct_main_location_txt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Every 50th tap calls kakaoLinkCall and the counter starts again from 0.
                countForKakaoKeyCheck++;

                CLog.d("ijk_kakao", "countForKakaoKeyCheck is " + countForKakaoKeyCheck);

                if(countForKakaoKeyCheck == 50){
                    countForKakaoKeyCheck = 0;
                    kakaoLinkCall();
                }
            }
        });

        // Fills the user config with manager codes and sends request 105. Lists and views are
        // built later, in callResponse.
        setupDataAndCall();

        //simple arui tutorial 관련 start
        boolean isShowUseARWarning = Boolean.valueOf(
                PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("is_show_ar_warning", false));

        //ar사용 관련 준수 사항 사용 여부 sharedpreference 로 관리
        if (!isShowUseARWarning) {
            // Launched on every creation while "is_show_ar_warning" is false or absent, since the
            // default read is false. REORDER_TO_FRONT brings an existing instance of the warning
            // forward instead of stacking another one.
            Intent arTutorial = new Intent(getApplicationContext(), CTWarShowARWarning.class);
            arTutorial.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(arTutorial);
        }
        //simple arui tutorial 관련 end
    }

    /**
     * Checked on every resume, including the first. The pending-push flag is cleared before the
     * dialog activity starts, so each stored push shows once, and the type, message and URL come
     * from the config rather than from this activity's intent fields.
     */
    @Override
    protected void onResume() {
        super.onResume();

        CLog.d("ijk_push", "CTMainView onResume push exist is " + PelrolixConfig.instance().getGcmPush());

        //	대기 중인 push 가 있으면 알림 화면을 띄운다.
        if(PelrolixConfig.instance().getGcmPush()){
            PelrolixConfig.instance().setGcmPush(false);

            Intent intent = new Intent(getApplicationContext(), AlertDialogMultiLoginActivity.class);
            // NEW_TASK is added because the start is made with the application context captured in
            // the intent.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("gcm_type", PelrolixConfig.instance().getGcmType());
            intent.putExtra("gcm_message", PelrolixConfig.instance().getGcmMsg());
            intent.putExtra("event_url", PelrolixConfig.instance().getGcmUrl());
            startActivity(intent);
        }
    }

    /**
     * Removes queued roll messages. Without this, a pending handlerTimer message would call
     * setCurrentItem and reschedule itself after the activity is gone.
     */
    @Override
    protected void onDestroy() {
        handlerTimer.removeMessages(1);
        super.onDestroy();
    }

    /**
     * Entry point for the result of request 105. On true, the order matters: the three check
     * methods fill the lists that initializeComponent sizes adapters and dots from, and the timer
     * starts last because its handler drives ct_vp_main_view_ad, which initializeComponent
     * creates. On false, only a toast is shown and no views are built.
     */
    public void callResponse(boolean is_success){
        if (is_success){
            checkGPSPosition();
            checkAdvertise();
            checkEtc();
            initializeComponent();

            // The first roll happens ROLLING_TIMER (3000 ms) after the views are built.
            // handlerTimer keeps the loop going only while adImageUrl is non-empty.
            handlerTimer.sendEmptyMessageDelayed(1, ROLLING_TIMER);
        }else{
            Toast.makeText(getApplicationContext(), R.string.datahan_op1,
                    Toast.LENGTH_SHORT).show();
        }
    }

    //광고 이미지
    private void checkAdvertise() {

        // A null string returns before the clears and leaves the lists as they were, so the ad
        // pager gets zero pages on the first build.
        String str_ad_list = PelrolixConfig.instance().getAdvertise();

        if(str_ad_list == null){
            CLog.d("ijk_ct", "CTMainView checkAdvertise is null!!!");
            return;
        }

        adImageUrl.clear();
        adLink.clear();

        ParserJson pj = new ParserJson();
        // parsingArray yields each array element as a JSON string, or null, which leaves the lists
        // empty after the clears. For a failing element, the JSONException is printed and the loop
        // goes on with the next element.
        ArrayList<String> arlist = pj.parsingArray(str_ad_list);

        if(arlist != null){
            for(int i=0; i<arlist.size(); i++){
                try {
                    JSONObject obj = new JSONObject(arlist.get(i));

                    adImageUrl.add(obj.getString("ad_image_url"));
                    adLink.add(obj.getString("ad_link"));

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    //등록되서 오는 기타 콘텐츠
    private void checkEtc() {

        // Same pattern as checkAdvertise: a null config string returns early, otherwise the five
        // lists are cleared and refilled one element at a time.
        String str_etc_list = PelrolixConfig.instance().getOtherContents();

        if(str_etc_list == null){
            CLog.d("ijk_ct", "CTMainView checkEtc is null!!!");
            return;
        }

        etcType.clear();
        etcImageUrl.clear();
        etcLink.clear();
        etcTitle.clear();
        etcText.clear();

        ParserJson pj = new ParserJson();
        ArrayList<String> arlist = pj.parsingArray(str_etc_list);

        if(arlist != null){
            for(int i=0; i<arlist.size(); i++){
                try {
                    // Each element must carry all five "other_*" keys. getString throws at the
                    // first missing key, and the adds made before it for that element stay in
                    // their lists.
                    JSONObject obj = new JSONObject(arlist.get(i));

                    etcType.add(obj.getString("other_type"));
                    etcImageUrl.add(obj.getString("other_image_url"));
                    etcLink.add(obj.getString("other_link"));
                    etcTitle.add(obj.getString("other_title"));
                    etcText.add(obj.getString("other_text"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Converts the server's edu-code lists into catalog indices. For each code, the first
     * getGlobalEC() row whose g_edu_code equals it is used, and the break stops the search there.
     * This is a nested scan costing codes × catalog rows per list, and it also rebuilds the
     * config's all-contents lists.
     */
    private void checkGPSPosition() {
        //	By Distance A Short
        ArrayList<gpsContentsInfo> sortedList = new ArrayList<gpsContentsInfo>();

        ParserJson pj = new ParserJson();

        ArrayList<String> arlistCtList = pj.parsingArray(PelrolixConfig.instance().getMainContents());

        if(arlistCtList == null){
            // A null main list ends the session: every activity in the task is finished, Intro is
            // started, and System.exit(0) ends the process. The return is never reached after
            // exit.
            CLog.d("ijk_ct", "payment error 4");
            //현재 엑티비티를 모두 aff 크리고 intro화면으로 다시 돌아감.
            finishAffinity();
            Intent intent = new Intent(this, Intro.class);
            startActivity(intent);

            System.exit(0);
            return;
        }

        // With a fix, each matched row gets its metre distance from the device before sorting.
        // Without one, rows stay in server order with -1.0 and an empty name.
        if (gps_ok) {
            // 컨텐츠 개수
            for (int i = 0; i < arlistCtList.size(); i++) {
                for (int j = 0; j < PelrolixConfig.instance().getGlobalEC()
                        .size(); j++) {
                    if (PelrolixConfig.instance().getGlobalEC().get(j).g_edu_code
                            .equals(arlistCtList.get(i))) {
                        //	Get Distance
                        double sumDistance = getRealDistance(gps_latitude,
                                gps_longitude,
                                Double.parseDouble(PelrolixConfig.instance()
                                        .getGlobalEC().get(j).g_gps_latitude),
                                Double.parseDouble(PelrolixConfig.instance()
                                        .getGlobalEC().get(j).g_gps_longitude));

                        CLog.d("ijk_ct", "CTMainView " + j + " sumDistance is " + sumDistance);

                        gpsContentsInfo gps = new gpsContentsInfo();
                        gps.index = j;
                        gps.distance = sumDistance;
                        gps.location = PelrolixConfig.instance().getGlobalEC().get(j).g_location;

                        // The break after the add keeps one entry per code even if several catalog
                        // rows share that code.
                        sortedList.add(gps);
                        break;
                    }
                }
            }

            //	Sorting
            Collections.sort(sortedList, new gpsContentsInfoCompare());

            // The sorted entries are copied into the three parallel lists. For example, codes A at
            // 5000 m and B at 800 m give gpsContentList [B, A] and distances [800, 5000]. The " |
            // " appended to each name separates it from the distance text shown beside it.
            for (int i = 0; i < sortedList.size(); i++) {
                gpsContentList.add(sortedList.get(i).index);
                gpsContentListDistance.add(sortedList.get(i).distance);
                gpsLocationName.add(sortedList.get(i).location + " | ");
            }
        } else {
            for (int i = 0; i < arlistCtList.size(); i++) {
                for (int j = 0; j < PelrolixConfig.instance().getGlobalEC()
                        .size(); j++) {
                    if (PelrolixConfig.instance().getGlobalEC().get(j).g_edu_code
                            .equals(arlistCtList.get(i))) {
                        //	Clear
                        gpsContentList.add(j);
                        //	-1 means you dont have a distance
                        gpsContentListDistance.add(-1.0);
                        //	Empty
                        gpsLocationName.add("");
                        break;
                    }
                }
            }
        }

        // Shows the first page's distance up front, because onPageSelected fires only on later
        // page changes. With no matched content, the row stays invisible.
        if (gpsContentListDistance.size() > 0)
            setGpsDistanceText(0);

        //	추천 콘텐츠인기
        ArrayList<String> arlistPopular1 = pj.parsingArray(PelrolixConfig.instance().getRecommendContents());
        // A null recommend list leaves recommendList empty, which gives an empty grid and a hidden
        // more button.
        if(arlistPopular1 != null){
            for(int i=0; i<arlistPopular1.size(); i++){
                for (int j = 0; j < PelrolixConfig.instance().getGlobalEC()
                        .size(); j++) {
                    if (PelrolixConfig.instance().getGlobalEC().get(j).g_edu_code
                            .equals(arlistPopular1.get(i))) {
                        recommendList.add(j);
                        break;
                    }
                }
            }
        }

        //	최신/인기 콘텐츠
        ArrayList<String> arlistPopular2 = pj.parsingArray(PelrolixConfig.instance().getPopularContents());
        // Same code-to-index mapping as the recommend list, filling popularList for grid 2.
        if(arlistPopular2 != null){
            for(int i=0; i<arlistPopular2.size(); i++){
                for (int j = 0; j < PelrolixConfig.instance().getGlobalEC()
                        .size(); j++) {
                    if (PelrolixConfig.instance().getGlobalEC().get(j).g_edu_code
                            .equals(arlistPopular2.get(i))) {
                        popularList.add(j);
                        break;
                    }
                }
            }
        }

        //전체 콘텐츠 검색 관련 추가 start
        //삽입할때 사전에 초기화 후 삽입시키자.
        PelrolixConfig.instance().getCTAllContentList().clear();
        PelrolixConfig.instance().getCTAllContentListCategory1().clear();

        //전체 콘텐츠 검색 관련 추가
        for(int ix = 0; ix<PelrolixConfig.instance().getGlobalEC().size(); ix++){
            // After the clears, both shared config lists hold one entry per catalog row in catalog
            // order. For a three-row catalog, the first holds 0, 1, 2 and the second holds the
            // three g_category_1 values.
            PelrolixConfig.instance().getCTAllContentList().add(ix);
            PelrolixConfig.instance().getCTAllContentListCategory1().add(PelrolixConfig.instance().getGlobalEC().get(ix).g_category_1);
        }
        //전체 콘텐츠 검색 관련 추가 end
    }

    //	두 좌표 사이의 거리(미터)
    private double getRealDistance(double startLat, double startLng, double endLat, double endLng) {
        // The provider names are only labels. distanceTo returns the distance in metres as a
        // float, which is widened to double on return.
        Location locationA = new Location("point A");
        locationA.setLatitude(startLat);
        locationA.setLongitude(startLng);

        Location locationB = new Location("point B");
        locationB.setLatitude(endLat);
        locationB.setLongitude(endLng);

        double distance = locationA.distanceTo(locationB);
        return distance;
    }

    /**
     * These three user-config fields must be set before sndMainReqHTTP, because request 105 copies
     * user_org_code, party_code and org_code into its query.
     */
    private void setupDataAndCall() {
        //	사용자 개인속성을 설정
        PelrolixConfig.instance().getGlobalUC().g_user_org_code = "0";
        PelrolixConfig.instance().getGlobalUC().g_party_code = PelrolixConfig.get_manager_party_code();
        PelrolixConfig.instance().getGlobalUC().g_org_code = PelrolixConfig.get_manager_org_code();

        //	HTTP구동
        sndMainReqHTTP(105, this, 1);
    }

    //	App실행에 필요한 초기 데이터를 수집하는 함수
    public void sndMainReqHTTP(int pReqSEQ, Object pRefObj, int switchNum) {
        // Parameters are built only for request 105. For any other number, temp_param stays null
        // and Apibox forms the URL from the number and switch alone. The reference object and
        // switch value are handed to HCli along with the request number.
        CLog.d("ijk_ct", "CustomFragment.sndMainReqHTTP()  apinum="+pReqSEQ+", sw="+switchNum);

        HCli httpcli = new HCli();

        String[] temp_param = null;
        Apibox api = new Apibox();

        String g_session = "session="
                + PelrolixConfig.instance().getGlobalUC().g_session_code;
        CLog.d("ijk_ct", "UserSession Code ? "
                + PelrolixConfig.instance().getGlobalUC().g_session_code);

        if (pReqSEQ == 105) {
            // Six "key=value" strings. session is the current g_session_code, which may still be
            // the initial manager session before any login.
            temp_param = new String[6];
            temp_param[0] = "type=findUserEducation";
            temp_param[1] = g_session;
            temp_param[2] = "org_code="
                    + PelrolixConfig.instance().getGlobalUC().g_org_code;
            temp_param[3] = "party_code="
                    + PelrolixConfig.instance().getGlobalUC().g_party_code;
            temp_param[4] = "user_org_code="
                    + PelrolixConfig.instance().getGlobalUC().g_user_org_code;

            // 단말언어
            Locale systemLocale = this.getResources().getConfiguration().locale;
            String mLanguage = systemLocale.getLanguage();
            String mCountry = systemLocale.getCountry();
            // Taiwan and Hong Kong locales send "zh2" instead of the plain language code. For
            // example, zh_TW gives device_lang=zh2, while zh_CN gives zh and ko_KR gives ko.
            if(mCountry.equals("TW") || mCountry.equals("HK"))
                mLanguage = "zh2";
            temp_param[5] = "device_lang=" + mLanguage;

            CLog.d("ijk_ct", "device_lang is " + temp_param[5]);
            CLog.d("ijk_ct", "org_code ? "
                    + PelrolixConfig.instance().getGlobalUC().g_org_code);
            CLog.d("ijk_ct", "party_code ? "
                    + PelrolixConfig.instance().getGlobalUC().g_party_code);
        }

        // Apibox joins the request number, parameter strings and switch into the final URL.
        String tURL = api.getAPI_URL(pReqSEQ, temp_param, switchNum);
        httpcli.setRefObject(pRefObj);

        //url 에 한글처리를 위해 문자열을 인코딩
        if (pReqSEQ == 109 || pReqSEQ == 100 || pReqSEQ == 104 || pReqSEQ == 107 ||  pReqSEQ == 34) {
            // Request 105, the only one this activity sends, is not in this list, so its URL is
            // used unchanged.
            tURL = PelrolixUtil.jspConvertToDo(tURL);
        }

        CLog.d("ijk_ct", "tURL : " + tURL);

        CLog.d("ijk_ct", "API Num : " + pReqSEQ);

        httpcli.setURL(tURL);
        // The call is asynchronous, and this method returns before any response.
        httpcli.reqHTTP(pReqSEQ, pRefObj, switchNum);
    }

    /**
     * Must run after the three check methods: the adapters, grid counts, more-button visibility
     * and dot panels are all sized from the lists at this moment. Listeners attached here read the
     * same fields later, at tap time.
     */
    private void initializeComponent() {

      // ********** start 콘텐츠 관련 **************
        ct_vp_main_view = (ViewPager) findViewById(R.id.ct_vp_main_view);
        pagerAdapter = new ImageViewPagerAdapter(this);
        ct_vp_main_view.setAdapter(pagerAdapter);
        // Turning off padding clipping with equal side padding lets the neighbouring pages show at
        // the left and right edges of the carousel.
        ct_vp_main_view.setClipToPadding(false);
        ct_vp_main_view.setPadding(getResources().getDimensionPixelOffset(R.dimen.h_45px), 0, getResources().getDimensionPixelOffset(R.dimen.h_45px), 0);
        ct_vp_main_view.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            // Maps a page to one of at most five dots. With 8 pages, positions 0 and 1 light dots
            // 0 and 1, positions 2 to 5 light the middle dot 2, position 6 lights dot 3 and
            // position 7 lights dot 4. With five pages or fewer, the dot equals the position.
            @Override
            public void onPageSelected(int position) {
                CLog.d("ijk_ct", "CTMainView onPageSelected " + position);
                // The page click listener reads this field, so a tap always opens the page
                // selected last, not the page the listener was created on.
                mainViewPosition = position;

                if(gpsContentList.size() > CIRCLE_MAX_COUNT){
                    if(position == gpsContentList.size() - 1){
                        circleAnimIndicator.selectDot(CIRCLE_MAX_COUNT - 1);
                    }else if(position == gpsContentList.size() - 2){
                        circleAnimIndicator.selectDot(CIRCLE_MAX_COUNT - 2);
                    }else{
                        if(position == 0 || position == 1){
                            circleAnimIndicator.selectDot(position);
                        }else{
                            circleAnimIndicator.selectDot(CIRCLE_MAX_COUNT/2);
                        }
                    }
                }else{
                    circleAnimIndicator.selectDot(position);
                }

                //	Distance
                setGpsDistanceText(position);
            }

        });

        // ********** end 콘텐츠 관련 **************


        // ********** start 광고 관련 **************
        ct_vp_main_view_ad = (ViewPager) findViewById(R.id.ct_vp_main_view_ad);
        // The ad pager has no side padding, so only one banner shows at a time.
        pagerAdapterAd = new ImageViewPagerAdapterAd(this);
        ct_vp_main_view_ad.setAdapter(pagerAdapterAd);
        ct_vp_main_view_ad.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the auto-roll in step with manual swipes: handlerTimer continues from the
                // page the user last chose.
                mainViewPositionAd = position;

                if(adImageUrl.size() > CIRCLE_MAX_COUNT){
                    if(position == adImageUrl.size() - 1){
                        circleAnimIndicatorAd.selectDot(CIRCLE_MAX_COUNT - 1);
                    }else if(position == adImageUrl.size() - 2){
                        circleAnimIndicatorAd.selectDot(CIRCLE_MAX_COUNT - 2);
                    }else{
                        if(position == 0 || position == 1){
                            circleAnimIndicatorAd.selectDot(position);
                        }else{
                            circleAnimIndicatorAd.selectDot(CIRCLE_MAX_COUNT/2);
                        }
                    }
                }else{
                    circleAnimIndicatorAd.selectDot(position);
                }
            }
        });
        // ********** end 광고 관련 **************

        // ********** start 기타 관련 **************
        ct_vp_main_view_etc = (ViewPager) findViewById(R.id.ct_vp_main_view_etc);
        pagerAdapterEtc = new ImageViewPagerAdapterEtc(this);
        // Gives the "other" pager the same edge peek as the content carousel.
        ct_vp_main_view_etc.setClipToPadding(false);
        ct_vp_main_view_etc.setPadding(getResources().getDimensionPixelOffset(R.dimen.h_45px), 0, getResources().getDimensionPixelOffset(R.dimen.h_45px), 0);
        ct_vp_main_view_etc.setAdapter(pagerAdapterEtc);
        ct_vp_main_view_etc.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageSelected(int position) {
                CLog.d("ijk_ct", "CTMainView Etc onPageSelected " + position);
                mainViewPositionEtc = position;

                // Same five-dot mapping as the content carousel, sized by etcImageUrl.
                if(etcImageUrl.size() > CIRCLE_MAX_COUNT){
                    if(position == etcImageUrl.size() - 1){
                        circleAnimIndicatorEtc.selectDot(CIRCLE_MAX_COUNT - 1);
                    }else if(position == etcImageUrl.size() - 2){
                        circleAnimIndicatorEtc.selectDot(CIRCLE_MAX_COUNT - 2);
                    }else{
                        if(position == 0 || position == 1){
                            circleAnimIndicatorEtc.selectDot(position);
                        }else{
                            circleAnimIndicatorEtc.selectDot(CIRCLE_MAX_COUNT/2);
                        }
                    }
                }else{
                    circleAnimIndicatorEtc.selectDot(position);
                }
            }

        });

        // ********** end 기타 관련 **************

        //	추천 콘텐츠
        gv_ct_main_1 = (CTGridView) findViewById(R.id.gv_ct_main_1);
        gridA1 = new MainGridAdapter1();
        gv_ct_main_1.setAdapter(gridA1);

        ct_main_recommend_next_1 = (ImageButton) findViewById(R.id.ct_main_recommend_next_1);
        // The button starts INVISIBLE and shows only when there are more than four
        // recommendations. For example, 6 items show 4 cells until the button is tapped.
        ct_main_recommend_next_1.setVisibility(View.INVISIBLE);

        if(recommendList.size() > GRID_VIEW_MAX_COUNT){
            ct_main_recommend_next_1.setVisibility(View.VISIBLE);
        }

        ct_main_recommend_next_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flipping the flag changes MainGridAdapter1.getCount, and notifyDataSetChanged
                // makes the grid ask for the new count. The button's background switches between
                // the expand and collapse images.
                if(!isGridView1Expand){
                    isGridView1Expand = true;
                    ct_main_recommend_next_1.setBackgroundResource(R.drawable.z_ct_more_expand);
                    gridA1.notifyDataSetChanged();
                }else{
                    isGridView1Expand = false;
                    ct_main_recommend_next_1.setBackgroundResource(R.drawable.z_ct_more);
                    gridA1.notifyDataSetChanged();
                }
            }
        });


        //	최신/인기 콘텐츠
        gv_ct_main_2 = (CTGridView) findViewById(R.id.gv_ct_main_2);
        gridA2 = new MainGridAdapter2();
        gv_ct_main_2.setAdapter(gridA2);

        ct_main_recommend_next_2 = (ImageButton) findViewById(R.id.ct_main_recommend_next_2);
        ct_main_recommend_next_2.setVisibility(View.INVISIBLE);

        // Same more-button rule for the popular grid, with its own flag so the two grids expand
        // independently.
        if(popularList.size() > GRID_VIEW_MAX_COUNT){
            ct_main_recommend_next_2.setVisibility(View.VISIBLE);
        }

        ct_main_recommend_next_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!isGridView2Expand){
                    isGridView2Expand = true;
                    ct_main_recommend_next_2.setBackgroundResource(R.drawable.z_ct_more_expand);
                    gridA2.notifyDataSetChanged();
                }else{
                    isGridView2Expand = false;
                    ct_main_recommend_next_2.setBackgroundResource(R.drawable.z_ct_more);
                    gridA2.notifyDataSetChanged();
                }
            }
        });

        circleAnimIndicator = (CircleAnimIndicator) findViewById(R.id.circleAnimIndicator);
        // The indicators are set up after the lists are final. Each init method reads its list
        // size once, so later list changes do not resize the dot panel.
        initIndicator();
        circleAnimIndicatorAd = (CircleAnimIndicator) findViewById(R.id.circleAnimIndicatorAd);
        initIndicatorAd();
        circleAnimIndicatorEtc = (CircleAnimIndicator) findViewById(R.id.circleAnimIndicatorEtc);
        initIndicatorEtc();

        //전체 콘텐츠 화면 이동
        ib_ct_main_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the all-contents screen, which uses the shared index and category lists
                // filled at the end of checkGPSPosition.
                Intent intent = new Intent(CTMainView.this, CTAllContentsView.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);
            }
        });

        //신고 화면 이동
        ib_ct_main_3 = (ImageButton) findViewById(R.id.ib_ct_main_3);
        ib_ct_main_3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CTMainView.this, CTAllReportView.class);
                // NEW_TASK is set on this start, unlike the other in-app screens here, which use
                // REORDER_TO_FRONT.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });

        //로그인(마이페이지) 화면 이동
        ib_ct_main_4 = (ImageButton) findViewById(R.id.ib_ct_main_4);
        ib_ct_main_4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The user counts as logged in only when the session is neither "0" nor the
                // manager's initial session code. Any other value goes straight to my page without
                // a new login.
                if(!PelrolixConfig.instance().getGlobalUC().g_session_code.equals("0") &&
                        !PelrolixConfig.instance().getGlobalUC().g_session_code.equals(PelrolixConfig.get_manager_initial_session_code())){
                    //	로그인이 된 상태이므로 개인화 페이지로 이동.
                    Intent intent = new Intent(CTMainView.this, CTMyPage.class);
                    startActivity(intent);
                }else{
                    /* 1. 어떤 로그인 방법을 했었는가. member, nonmember 정보를 갖는다.
                     * 2. 로그인 했던 방법으로 아이디와 비밀번호를 갖는다.
                     * 3. 아이디와 비밀번호가 없을경우는 비회원 전용인지 여부에 따라 화면을 나눈다.
                     * 4. 아이디와 비밀번호가 있을경우는 자동로그인을 새로 해주고 화면을 이동해준다. 불가면 예외처리.
                     */

                    //	PreferenceUtil에서 사용자 아이디와 비밀번호를 가져온다.
                    String login_way = PelrolixUtil.PreferenceUtil.getCTLoginWay(CTMainView.this);
                    // A login way of "member" selects the stored member credentials, and any other
                    // non-empty value selects the non-member ones. Null or empty clears both,
                    // which leads to the login screens below.
                    if (login_way != null && !login_way.equals("")) {
                        if (login_way.equals("member")) {
                            userId = PelrolixUtil.PreferenceUtil.getCTMemberId(CTMainView.this);
                            userPassword = PelrolixUtil.PreferenceUtil.getCTMemberPw(CTMainView.this);
                        } else {
                            userId = PelrolixUtil.PreferenceUtil.getCTNonMemberId(CTMainView.this);
                            userPassword = PelrolixUtil.PreferenceUtil.getCTNonMemberPw(CTMainView.this);
                        }
                    }else {
                        userId = "";
                        userPassword = "";
                    }

                    //	로그인을 구동한다. 각 항목은 비어있지 않다.
                    if (userId != null && !userId.equals("") && userPassword != null && !userPassword.equals("")) {
                        // Auto-login runs only when both the stored id and password are non-empty.
                        // The dialog shown here is dismissed by handlerWar or by the failure
                        // branches of the HTTP handlers.
                        showProgressDialog();
                        callLogin();
                    }else {
                        //	CTLogin을 통하도록한다.
                        if(PelrolixConfig.instance().useOnlyNonMember()){
                            //ICT 와 같이 비회원으로만 로그인 진행.
                            Intent intent = new Intent(
                                    CTMainView.this,
                                    CTTabFragmentNonMember.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                            // The result comes back in onActivityResult, which opens my page only
                            // for CT_LOGIN_NON_MEMBER_SUCCESS.
                            startActivityForResult(intent, CT_LOGIN_NON_MEMBER);
                        }else{
                            Intent intent = new Intent(
                                    CTMainView.this,
                                    CTLogin.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                            // Tells CTLogin it was opened from the home screen and not from a
                            // detail view.
                            intent.putExtra("from_detail_view", "not");
                            startActivity(intent);
                        }
                    }
                }

            }
        });

        //카카오톡 채널버튼
        ib_kakao_url = (ImageButton) findViewById(R.id.ib_kakao_url);
        ib_kakao_url.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                    // Image suffixes (.png, .PNG, .jpg, .JPG only) open CTLoadImage. Otherwise, a
                    // URL containing "http" anywhere opens through ACTION_VIEW, and any other
                    // value does nothing. A null URL or a missing handler for ACTION_VIEW throws a
                    // runtime exception, which the catch logs.
                    String ict_url = PelrolixConfig.get_kakao_chat_url();

                    if(ict_url.endsWith(".png") || ict_url.endsWith(".PNG") || ict_url.endsWith(".jpg") || ict_url.endsWith(".JPG")){
                        //  이미지 팝업으로
                        Intent intent = new Intent(CTMainView.this, CTLoadImage.class);
                        intent.putExtra("ct_web_view_url", ict_url);
                        startActivity(intent);
                    }else{
                        //	http가 포함되어있으면
                        if (ict_url.matches(".*http.*")) {
                            //	웹으로
                            Intent downIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(ict_url));
                            startActivity(downIntent);
                        }
                    }
                }catch(Exception e){
                    CLog.d("ijk_ct", "CTMainView error for get_kakao_chat_url button!!");
                }
            }
        });
    }

    /**
     * Converts metres to rounded whole kilometres, capped at DISTANCE_MAX. For example, 1499 m
     * gives 1.499, shown as "1km"; 1500 m gives 1.5, which Math.round turns into "2km". A -1 entry
     * shows the ct_string_26 text and hides the location name.
     */
    private void setGpsDistanceText(int position) {
        // The Double is unboxed and compared with -1, which matches the -1.0 stored when there is
        // no GPS fix.
        if (gpsContentListDistance.get(position) != -1) {
            Double doubleDistanceKm = gpsContentListDistance.get(position) / 1000;

            //	지정값이상은 지정값사용
            int distanceKm = 1;
            if (doubleDistanceKm > DISTANCE_MAX)
                distanceKm = Integer.parseInt(String.valueOf(Math.round(DISTANCE_MAX)));
            else
                distanceKm = Integer.parseInt(String.valueOf(Math.round(doubleDistanceKm)));

            ct_main_distance_txt.setText(distanceKm + "km");
            ct_main_distance_txt.setVisibility(View.VISIBLE);

            ct_main_distance_gps.setVisibility(View.VISIBLE);
            ct_main_location_txt.setVisibility(View.VISIBLE);
        } else {
            ct_main_distance_txt.setText(getString(R.string.ct_string_26));
            ct_main_distance_txt.setVisibility(View.VISIBLE);

            ct_main_distance_gps.setVisibility(View.VISIBLE);
            ct_main_location_txt.setVisibility(View.INVISIBLE);
        }
        // Set in both branches. With no GPS the name is empty and the label is invisible anyway.
        ct_main_location_txt.setText(gpsLocationName.get(position));
    }

    //By initializeComponent
    private void initIndicator() {
        // Dot count follows the page count: 0 dots for one page or none, 5 dots for more than five
        // pages, otherwise one dot per page. isSuwonIctStyle() chooses a black rather than blue
        // selected dot. Spacing comes from w_15px, dots are h_20px square, and the animation lasts
        // 300 ms.
        float rediusCircle = getApplicationContext().getResources().getDimension(R.dimen.w_15px);
        circleAnimIndicator.setItemMargin((int) rediusCircle);
        circleAnimIndicator.setAnimDuration(300);

        float h_20px = getApplicationContext().getResources().getDimension(R.dimen.h_20px);

        if(PelrolixConfig.instance().isSuwonIctStyle()) {
            if (gpsContentList.size() <= 1) {
                circleAnimIndicator.createDotPanel(0, R.drawable.edit_color_white_on, R.drawable.edit_color_black_on, (int) h_20px, (int) h_20px);
            } else if (gpsContentList.size() > CIRCLE_MAX_COUNT) {
                circleAnimIndicator.createDotPanel(CIRCLE_MAX_COUNT, R.drawable.edit_color_white_on, R.drawable.edit_color_black_on, (int) h_20px, (int) h_20px);
            } else {
                circleAnimIndicator.createDotPanel(gpsContentList.size(), R.drawable.edit_color_white_on, R.drawable.edit_color_black_on, (int) h_20px, (int) h_20px);
            }
        }else{
            if (gpsContentList.size() <= 1) {
                circleAnimIndicator.createDotPanel(0, R.drawable.edit_color_white_on, R.drawable.edit_color_blue_on, (int) h_20px, (int) h_20px);
            } else if (gpsContentList.size() > CIRCLE_MAX_COUNT) {
                circleAnimIndicator.createDotPanel(CIRCLE_MAX_COUNT, R.drawable.edit_color_white_on, R.drawable.edit_color_blue_on, (int) h_20px, (int) h_20px);
            } else {
                circleAnimIndicator.createDotPanel(gpsContentList.size(), R.drawable.edit_color_white_on, R.drawable.edit_color_blue_on, (int) h_20px, (int) h_20px);
            }
        }
    }

    //By initializeComponent
    private void initIndicatorAd() {
        // Same dot rules as initIndicator, sized by adImageUrl for the ad pager.
        float rediusCircle = getApplicationContext().getResources().getDimension(R.dimen.w_15px);
        circleAnimIndicatorAd.setItemMargin((int) rediusCircle);
        circleAnimIndicatorAd.setAnimDuration(300);

        float h_20px = getApplicationContext().getResources().getDimension(R.dimen.h_20px);

        if(PelrolixConfig.instance().isSuwonIctStyle()) {
            if (adImageUrl.size() <= 1) {
                circleAnimIndicatorAd.createDotPanel(0, R.drawable.edit_color_white_on, R.drawable.edit_color_black_on, (int) h_20px, (int) h_20px);
            } else if (adImageUrl.size() > CIRCLE_MAX_COUNT) {
                circleAnimIndicatorAd.createDotPanel(CIRCLE_MAX_COUNT, R.drawable.edit_color_white_on, R.drawable.edit_color_black_on, (int) h_20px, (int) h_20px);
            } else {
                circleAnimIndicatorAd.createDotPanel(adImageUrl.size(), R.drawable.edit_color_white_on, R.drawable.edit_color_black_on, (int) h_20px, (int) h_20px);
            }
        }else {
            if (adImageUrl.size() <= 1) {
                circleAnimIndicatorAd.createDotPanel(0, R.drawable.edit_color_white_on, R.drawable.edit_color_blue_on, (int) h_20px, (int) h_20px);
            } else if (adImageUrl.size() > CIRCLE_MAX_COUNT) {
                circleAnimIndicatorAd.createDotPanel(CIRCLE_MAX_COUNT, R.drawable.edit_color_white_on, R.drawable.edit_color_blue_on, (int) h_20px, (int) h_20px);
            } else {
                circleAnimIndicatorAd.createDotPanel(adImageUrl.size(), R.drawable.edit_color_white_on, R.drawable.edit_color_blue_on, (int) h_20px, (int) h_20px);
            }
        }
    }

    //By initializeComponent
    private void initIndicatorEtc() {
        // Same dot rules again, sized by etcImageUrl for the "other" pager.
        float rediusCircle = getApplicationContext().getResources().getDimension(R.dimen.w_15px);
        circleAnimIndicatorEtc.setItemMargin((int) rediusCircle);
        circleAnimIndicatorEtc.setAnimDuration(300);

        float h_20px = getApplicationContext().getResources().getDimension(R.dimen.h_20px);

        if(PelrolixConfig.instance().isSuwonIctStyle()) {
            if (etcImageUrl.size() <= 1) {
                circleAnimIndicatorEtc.createDotPanel(0, R.drawable.edit_color_white_on, R.drawable.edit_color_black_on, (int) h_20px, (int) h_20px);
            } else if (etcImageUrl.size() > CIRCLE_MAX_COUNT) {
                circleAnimIndicatorEtc.createDotPanel(CIRCLE_MAX_COUNT, R.drawable.edit_color_white_on, R.drawable.edit_color_black_on, (int) h_20px, (int) h_20px);
            } else {
                circleAnimIndicatorEtc.createDotPanel(etcImageUrl.size(), R.drawable.edit_color_white_on, R.drawable.edit_color_black_on, (int) h_20px, (int) h_20px);
            }
        }else {
            if (etcImageUrl.size() <= 1) {
                circleAnimIndicatorEtc.createDotPanel(0, R.drawable.edit_color_white_on, R.drawable.edit_color_blue_on, (int) h_20px, (int) h_20px);
            } else if (etcImageUrl.size() > CIRCLE_MAX_COUNT) {
                circleAnimIndicatorEtc.createDotPanel(CIRCLE_MAX_COUNT, R.drawable.edit_color_white_on, R.drawable.edit_color_blue_on, (int) h_20px, (int) h_20px);
            } else {
                circleAnimIndicatorEtc.createDotPanel(etcImageUrl.size(), R.drawable.edit_color_white_on, R.drawable.edit_color_blue_on, (int) h_20px, (int) h_20px);
            }
        }
    }

    /**
     * Builds a form POST with the stored id, the AES-encrypted password, the device id and the
     * push token. The response goes to the inner JsonHttpResponseHandler below, which shares its
     * name with a library class but is declared in this activity.
     */
    private void callLogin() {
        //	로그인 HTTP요청
        RequestParams params = new RequestParams();
        AsyncHttpClient cli = new AsyncHttpClient();

        // Computed on every login attempt rather than cached, and sent as device_id.
        uniqueBTMacAddress = getUniqueId();

        //	비회원으로 할지 회원으로 할지 사용자에 따라 달라진다.
        params.put("type", "login");
        params.put("login_type" , "0");	//	0고정
        params.put("user_id", userId);

        String userPasswordEncAES = "";
        CLog.d("ijk_ct_encAES", "before encAES");
        userPasswordEncAES = PelrolixUtil.encAES(getApplicationContext(), userPassword);
        // encAES reports failure through this sentinel string instead of an exception. The attempt
        // stops here with the progress dialog dismissed.
        if(userPasswordEncAES.equals("encAES_Error")){
            dismissProgressDialog();
            Toast.makeText(getApplicationContext(), "encAES_Error!!", Toast.LENGTH_SHORT).show();
            return;
        }
        CLog.d("ijk_ct_encAES", "after encAES");

        params.put("user_pass", userPasswordEncAES);
        params.put("device_type", "1");
        params.put("version", "1");

        params.put("org_type", PelrolixConfig.get_manager_org_type());
        params.put("device_id", uniqueBTMacAddress);

        //	PushRegID를 넣어주어야한다.
        String Gebox_g_PushRegID = "samsung_exception";
        // Starts from a fixed default. It becomes the Firebase token when one exists, or "error"
        // when getToken returns null. If getInstance or getToken throws, the default is kept.
        try{
            if (FirebaseInstanceId.getInstance().getToken() != null){
                Gebox_g_PushRegID = FirebaseInstanceId.getInstance().getToken();
            }else{
                Gebox_g_PushRegID = "error";
            }
        }catch (Exception e){
        }

        CLog.d("ijk_war", "login g_PushRegID is " + Gebox_g_PushRegID);

        params.put("device_token", Gebox_g_PushRegID);

        // A null device id aborts with a toast ending in "!". A null token would end in "!!",
        // which tells the two cases apart.
        if (uniqueBTMacAddress == null) {
            dismissProgressDialog();
            String strMessage = getString(R.string.log_op18);
            strMessage = strMessage+"!";

            Toast.makeText(getApplicationContext(),
                    strMessage, Toast.LENGTH_SHORT).show();
        } else {
            if(Gebox_g_PushRegID == null) {
                dismissProgressDialog();
                String strMessage = getString(R.string.log_op18);
                strMessage = strMessage+"!!";

                Toast.makeText(getApplicationContext(),
                        strMessage, Toast.LENGTH_SHORT).show();
            } else {
                // The login URL is the config prefix plus "login/login.jsp", passed through
                // jspConvertToDo like the other page URLs here.
                cli.post(PelrolixUtil.jspConvertToDo(PelrolixConfig.instance().getPrefixURL() + "login/login.jsp"), params, new JsonHttpResponseHandler());
            }
        }
    }

    /**
     * Sent after a successful login, so the session parameter carries the new g_session_code.
     * device_time is the local clock formatted by getTimeFormat.
     */
    private void requestUserName() {
        //	For 사용자 속성
        AsyncHttpClient cli = new AsyncHttpClient();
        String g_session = "session=" + PelrolixConfig.instance().getGlobalUC().g_session_code;
        String deviceTime = "device_time=" + getTimeFormat(System.currentTimeMillis());

        String temp_Url[] = new String[] { "type=findUserParty",
                g_session,
                deviceTime};

        CLog.d("ijk_ct", "requestUserName CustomFragment.sndMainReqHTTP() api 104 : " + temp_Url[1] + "/" + temp_Url[2]);

        // Query keys are joined by hand, and the session and time values are not URL-encoded here.
        String fitURL =
                PelrolixConfig.instance().getPrefixURL() + "Education/findUserOrgParty.jsp?" + temp_Url[0] + "&"
                        + temp_Url[1] + "&" +
                        temp_Url[2];
        cli.get(PelrolixUtil.jspConvertToDo(fitURL),new AsyncHttpResponseHandlerForWarName());
    }

    /**
     * Produces yyyy_MM_dd_HH_mm_ss in 24-hour local time. Each field is formatted separately with
     * the default locale and time zone, and the six parts are joined by underscores.
     */
    private String getTimeFormat(long l) {
        Date d = new Date(l);
        String dayTime;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy");
        dayTime = sdf.format(d) + "_";
        sdf = new SimpleDateFormat("MM");
        dayTime += sdf.format(d) + "_";
        sdf = new SimpleDateFormat("dd");
        dayTime += sdf.format(d) + "_";
        sdf = new SimpleDateFormat("HH");
        dayTime += sdf.format(d) + "_";
        sdf = new SimpleDateFormat("mm");
        dayTime += sdf.format(d) + "_";
        sdf = new SimpleDateFormat("ss");
        dayTime += sdf.format(d);
        return dayTime;
    }

    /**
     * Tries each source in turn until one gives a value. No adapter gives a fixed string.
     * Otherwise the adapter address is used; if it is null or equals the 02:00:00:00:00:00 value,
     * the secure setting "bluetooth_address" is used, then CTLogin.getMacAddr(), then ANDROID_ID.
     * Null is returned only if every source fails, and callLogin then aborts.
     */
    private String getUniqueId() {
        String strMac;

        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBluetoothAdapter == null) {
            strMac = "soldelixEmulator6164!";
        } else {
            strMac = mBluetoothAdapter.getAddress();
        }
        //	在API11以上版本中，mac为02:00...
        if(strMac == null || strMac.equals("02:00:00:00:00:00")) {
            strMac = Settings.Secure.getString(this.getContentResolver(), "bluetooth_address");
        }
        //	另一种方式
        if(strMac == null)
        {
            strMac = CTLogin.getMacAddr();
        }

        if(strMac == null)
        {
            strMac = Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID);
        }

        CLog.d("ijk", "GCMIntentService bt mac is " + strMac);
        return strMac;
    }

    /**
     * Handles the user-attribute response. Failure dismisses the dialog with a toast. A 200 status
     * posts code 2 whether or not the body parses, and any other status posts code 3.
     */
    public class AsyncHttpResponseHandlerForWarName extends AsyncHttpResponseHandler {

        public AsyncHttpResponseHandlerForWarName(){

        }

        @Override
        public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
            dismissProgressDialog();

            Toast.makeText(getApplicationContext(), R.string.log_op18, Toast.LENGTH_SHORT).show();

            CLog.d("ijk_ct", "Login AsyncHttpResponseHandlerForWarName Request Fail!!! statusCode : "+arg0);
        }

        @Override
        public void onSuccess(int statusCode, Header[] arg1, byte[] arg2) {
            CLog.d("ijk_ct", "Login AsyncHttpResponseHandlerForWarName Request SUCCESS!!! statusCode : "+statusCode);
            CLog.d("ijk_ct", "Login AsyncHttpResponseHandlerForWarName Request SUCCESS!!! arg2 : "+new String(arg2).trim());

            if (statusCode == 200) {
                ParserJson pj = new ParserJson();
                // When the body is not JSON, the four GlobalUC fields keep their previous values
                // but my page still opens.
                if (pj.convJson(arg2)) {
                    String userName;
                    String userOrgCode;
                    String partyCode;
                    String orgCode;

                    // Overwrites the user-config codes that setupDataAndCall seeded with manager
                    // values, so requests made after login carry the user's own org and party
                    // codes.
                    userName = pj.parsingObject("user_name");
                    PelrolixConfig.instance().getGlobalUC().g_user_name = userName;

                    userOrgCode = pj.parsingObject("user_org_code");
                    PelrolixConfig.instance().getGlobalUC().g_user_org_code = userOrgCode;

                    partyCode = pj.parsingObject("party_code");
                    PelrolixConfig.instance().getGlobalUC().g_party_code = partyCode;

                    orgCode = pj.parsingObject("org_code");
                    PelrolixConfig.instance().getGlobalUC().g_org_code = orgCode;
                }
                handlerWar.sendEmptyMessage(2);
            } else {
                handlerWar.sendEmptyMessage(3);
            }
        }
    }//	End Of Class AsyncHttpResponseHandlerForWarName
    /**
     * Handles the login response on the main thread. Result 0 stores the session, user type and
     * email id and posts code 1. Results 1101 and 1102 post code 4. Any other result shows "Error
     * : n". A body that is not JSON or lacks a key only dismisses the dialog, with no message.
     */
    public class JsonHttpResponseHandler extends TextHttpResponseHandler {
        @Override
        public void onFailure(int arg0, Header[] arg1, String arg2, Throwable arg3) {
            dismissProgressDialog();

            Toast.makeText(getApplicationContext(), R.string.log_op18, Toast.LENGTH_SHORT).show();
        }
        @Override
        public void onSuccess(int statusCode, Header[] headers, String content) {
            try {
                JSONObject jsonObj = new JSONObject(content);
                CLog.d("ijk", "CTMainView login json is " + jsonObj);

                int resultVal = jsonObj.getInt("result");

                if(resultVal == 0) {
                    //	로그인 정보 갖는다.
                    String session = jsonObj.getString("session");
                    String user_type = jsonObj.getString("user_type");

                    PelrolixConfig.instance().getGlobalUC().g_session_code = session;
                    PelrolixConfig.instance().getGlobalUC().g_user_type = user_type;
                    // The id used for this login is stored as the email id whether it came from
                    // member or non-member preferences.
                    PelrolixConfig.instance().setEmailId(userId);

                    handlerWar.sendEmptyMessage(1);
                }else if (resultVal == 1101 || resultVal == 1102) {
                    handlerWar.sendEmptyMessage(4);
                } else {
                    String strMessage = "Error : "+resultVal;
                    Toast.makeText(getApplicationContext(), strMessage, Toast.LENGTH_SHORT).show();

                    dismissProgressDialog();
                }
            } catch (Exception e) {
                dismissProgressDialog();
            }
        }
    }

    /**
     * Created once and reused on later calls. It cannot be cancelled by back or an outside touch,
     * so it stays up until the login chain dismisses it.
     */
    private void showProgressDialog() {
        //	HTTP구동 전 마다 ProgressDialog를 생성해주기로한다.
        if( HProgressDialog == null){
            HProgressDialog = new ProgressDialog(this);
            HProgressDialog.setMessage(getString(R.string.ct_string_7));
            HProgressDialog.setCancelable(false);
            HProgressDialog.setCanceledOnTouchOutside(false);
        }
        HProgressDialog.show();
    }

    /**
     * Does nothing if the dialog was never created, so the failure paths can call it
     * unconditionally.
     */
    private void dismissProgressDialog() {
        //	ProgressDialog해제
        if(HProgressDialog != null)
            HProgressDialog.dismiss();
    }

    //광고 자동 롤링
    final Handler handlerTimer = new Handler(){
        // Each message moves the ad pager one page forward, wraps to 0 past the end, and schedules
        // the next move. With 3 ads the position goes 0, 1, 2, 0. An empty ad list schedules
        // nothing, which ends the loop.
        public void handleMessage(Message msg){
            if(msg.what == 1){
                if(adImageUrl.size() > 0){
                    mainViewPositionAd = mainViewPositionAd + 1;
                    if(mainViewPositionAd >= adImageUrl.size()){
                        mainViewPositionAd = 0;
                    }

                    // The smooth scroll fires onPageSelected, which stores the same position back
                    // into mainViewPositionAd and moves the ad dot.
                    ct_vp_main_view_ad.setCurrentItem(mainViewPositionAd, true);

                    handlerTimer.sendEmptyMessageDelayed(1, ROLLING_TIMER);
                }
            }
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //	백키로 앱의 모든 액티비티를 종료한다.
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            // Back finishes every activity in this task, and then the default key handling still
            // runs.
            finishAffinity();
        }
        return super.onKeyDown(keyCode, event);
    }

    //	비회원 로그인 성공 시 마이페이지로 이동한다.
    @Override
    protected void onActivityResult(int pRequestCode, int pResultCode, Intent pIntent) {
        super.onActivityResult(pRequestCode, pResultCode, pIntent);

        // Both the request code and the success result code must match. Cancelling the non-member
        // screen or returning any other result leaves the user on this screen.
        if((pRequestCode == CT_LOGIN_NON_MEMBER) && (pResultCode == CT_LOGIN_NON_MEMBER_SUCCESS)){
                Intent intent = new Intent(this, CTMyPage.class);
                startActivity(intent);
        }
    }

    public class ImageViewPagerAdapter extends PagerAdapter {
        private Context mContext = null;

        public ImageViewPagerAdapter(Context context) {
            mContext = context;
        }

        @Override
        public int getCount() {
            // One page per matched main content, in distance order when GPS is on and server order
            // when it is off.
            return gpsContentList.size();
        }

        @Override
        public boolean isViewFromObject(View v, Object obj) {
            return v == obj;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            View view = null;

            if (mContext != null) {
                LayoutInflater inflater =
                        (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = inflater.inflate(R.layout.ct_item_port_work_thumb_main_view, container, false);
            }

            vpPosition = position;
            // The tap resolves its catalog row through mainViewPosition, the page last reported by
            // onPageSelected, rather than through this page's position.
            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    /**
                     * 이벤트 콘텐츠 일 경우
                     */
                    if(PelrolixConfig.instance().getGlobalEC().get(gpsContentList.get(mainViewPosition)).g_is_event.equals("Y")){
                        // Event rows ("Y") open their event URL with the same image-or-http
                        // routing as the kakao button. Other rows open CTDetailView with the
                        // catalog index.
                        String event_url = PelrolixConfig.instance().getGlobalEC().get(gpsContentList.get(mainViewPosition)).g_event_url;

                        if(event_url.endsWith(".png") || event_url.endsWith(".PNG") || event_url.endsWith(".jpg") || event_url.endsWith(".JPG")){
                            //  이미지 팝업으로
                            Intent intent = new Intent(CTMainView.this, CTLoadImage.class);
                            intent.putExtra("ct_web_view_url", event_url);
                            startActivity(intent);
                        }else{
                            //	http가 포함되어있으면
                            if (event_url.matches(".*http.*")) {
                                //	웹으로
                                Intent downIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(event_url));
                                startActivity(downIntent);
                            }
                        }
                    }else{
                        Intent intent = new Intent(CTMainView.this, CTDetailView.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        intent.putExtra("mainViewIndex", gpsContentList.get(mainViewPosition));

                        if(PelrolixConfig.instance().enableGpsDebugMode()){
                            // In debug mode, the radius typed in the debug box is passed as text.
                            // The box is bound only in this mode.
                            intent.putExtra("gps_debug_radius_meter", ct_main_gps_debug_edit.getText().toString().trim());
                        }

                        startActivity(intent);
                    }
                }
            });

            RadiusImageViewCT mvi = (RadiusImageViewCT) view.findViewById(R.id.iv_port_thumb);
            mvi.setAdjustViewBounds(true);
            mvi.setScaleType(ImageView.ScaleType.FIT_XY);
            mvi.setBackgroundResource(R.drawable.ct_main_view_round_bg);

            // The catalog index for this page. Image, name, rating and style all come from that
            // getGlobalEC() row.
            final int g_index = gpsContentList.get(position);

            String imageURL = PelrolixConfig.instance().getGlobalEC().get(g_index).g_edu_img;

            MkCache.getMkCahceInstance(getApplicationContext()).load(imageURL).into(mvi);

            TextView desc_name = (TextView)view.findViewById(R.id.iv_port_thumb_text);
            desc_name.setText(PelrolixConfig.instance().getGlobalEC().get(g_index).g_edu_name);

            ImageView porthumb_star_1 = (ImageView)view.findViewById(R.id.ct_port_thumb_star_1);
            ImageView porthumb_star_2 = (ImageView)view.findViewById(R.id.ct_port_thumb_star_2);
            ImageView porthumb_star_3 = (ImageView)view.findViewById(R.id.ct_port_thumb_star_3);
            ImageView porthumb_star_4 = (ImageView)view.findViewById(R.id.ct_port_thumb_star_4);
            ImageView porthumb_star_5 = (ImageView)view.findViewById(R.id.ct_port_thumb_star_5);

            // Star k is filled when the average is at least k − 0.5. For example, 3.4 fills stars
            // 1 to 3 and 3.5 fills stars 1 to 4. An average of exactly 0 fills all five. A
            // non-numeric g_star_average throws NumberFormatException.
            double star_average = Double.parseDouble(PelrolixConfig.instance().getGlobalEC().get(g_index).g_star_average);
            if(star_average == 0){
                //	each star initialize
                porthumb_star_1.setBackgroundResource(R.drawable.z_ct_star_fill);
                porthumb_star_2.setBackgroundResource(R.drawable.z_ct_star_fill);
                porthumb_star_3.setBackgroundResource(R.drawable.z_ct_star_fill);
                porthumb_star_4.setBackgroundResource(R.drawable.z_ct_star_fill);
                porthumb_star_5.setBackgroundResource(R.drawable.z_ct_star_fill);
            }else{
                if(star_average >= 0.5) {
                    porthumb_star_1.setBackgroundResource(R.drawable.z_ct_star_fill);
                }else{
                    porthumb_star_1.setBackgroundResource(R.drawable.z_ct_star_empty);
                }

                if(star_average >= 1.5) {
                    porthumb_star_2.setBackgroundResource(R.drawable.z_ct_star_fill);
                }else{
                    porthumb_star_2.setBackgroundResource(R.drawable.z_ct_star_empty);
                }

                if(star_average >= 2.5) {
                    porthumb_star_3.setBackgroundResource(R.drawable.z_ct_star_fill);
                }else{
                    porthumb_star_3.setBackgroundResource(R.drawable.z_ct_star_empty);
                }

                if(star_average >= 3.5) {
                    porthumb_star_4.setBackgroundResource(R.drawable.z_ct_star_fill);
                }else{
                    porthumb_star_4.setBackgroundResource(R.drawable.z_ct_star_empty);
                }

                if(star_average >= 4.5) {
                    porthumb_star_5.setBackgroundResource(R.drawable.z_ct_star_fill);
                }else{
                    porthumb_star_5.setBackgroundResource(R.drawable.z_ct_star_empty);
                }
            }

            String ct_style = PelrolixConfig.instance().getGlobalEC().get(g_index).g_contents_style;
            // For these g_contents_style codes, the rating row is hidden entirely.
            if(ct_style.equals("2") ||
                    ct_style.equals("3") ||
                    ct_style.equals("6") ||
                    ct_style.equals("7") ||
                    ct_style.equals("12") ||
                    ct_style.equals("13") ||
                    ct_style.equals("8") ||
                    ct_style.equals("9") ||
                    ct_style.equals("10")){
                porthumb_star_1.setVisibility(View.INVISIBLE);
                porthumb_star_2.setVisibility(View.INVISIBLE);
                porthumb_star_3.setVisibility(View.INVISIBLE);
                porthumb_star_4.setVisibility(View.INVISIBLE);
                porthumb_star_5.setVisibility(View.INVISIBLE);
            }

            // The inflated view is both added and returned, so isViewFromObject's identity check
            // pairs the page with its view, and destroyItem can remove it by that reference.
            container.addView(view);

            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {

            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(Object object) {
            // Returns the PagerAdapter default, POSITION_UNCHANGED, so notifyDataSetChanged would
            // not rebuild pages that already exist.
            return super.getItemPosition(object);
        }
    }

    //자동 롤링 배너(광고)
    public class ImageViewPagerAdapterAd extends PagerAdapter {
        private Context mContext = null;

        public ImageViewPagerAdapterAd(Context context) {
            mContext = context;
        }

        @Override
        public int getCount() {
            // One page per parsed ad. An empty list gives a blank pager, zero dots and no
            // auto-roll.
            return adImageUrl.size();
        }

        @Override
        public boolean isViewFromObject(View v, Object obj) {
            return v == obj;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            View view = null;

            if (mContext != null) {
                LayoutInflater inflater =
                        (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = inflater.inflate(R.layout.ct_item_port_work_thumb_main_view_ad, container, false);
            }

            vpPositionAd = position;

            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                        // The link comes from the selected ad position, which both swipes and
                        // handlerTimer keep updated. It uses the same image-or-http routing as the
                        // other banners.
                        String event_url = adLink.get(mainViewPositionAd);

                        if(event_url.endsWith(".png") || event_url.endsWith(".PNG") || event_url.endsWith(".jpg") || event_url.endsWith(".JPG")){
                            //  이미지 팝업으로
                            Intent intent = new Intent(CTMainView.this, CTLoadImage.class);
                            intent.putExtra("ct_web_view_url", event_url);
                            startActivity(intent);
                        }else{
                            //	http가 포함되어있으면
                            if (event_url.matches(".*http.*")) {
                                //	웹으로
                                Intent downIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(event_url));
                                startActivity(downIntent);
                            }
                        }
                }
            });

            ImageView mvi = (ImageView) view.findViewById(R.id.iv_port_thumb);
            mvi.setAdjustViewBounds(true);
            mvi.setScaleType(ImageView.ScaleType.FIT_XY);

            // Page images load by position, so adImageUrl and adLink must stay the same length for
            // taps to match the images shown.
            String imageURL = adImageUrl.get(position);

            MkCache.getMkCahceInstance(getApplicationContext()).load(imageURL).into(mvi);

            container.addView(view);

            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {

            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(Object object) {
            return super.getItemPosition(object);
        }
    }

    //자동 롤링 배너(기타)
    public class ImageViewPagerAdapterEtc extends PagerAdapter {
        private Context mContext = null;

        public ImageViewPagerAdapterEtc(Context context) {
            mContext = context;
        }

        @Override
        public int getCount() {
            // Page count follows etcImageUrl only. etcTitle, etcText, etcType and etcLink are read
            // by the same position, so they must be at least as long.
            return etcImageUrl.size();
        }

        @Override
        public boolean isViewFromObject(View v, Object obj) {
            return v == obj;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            View view = null;

            if (mContext != null) {
                LayoutInflater inflater =
                        (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = inflater.inflate(R.layout.ct_item_port_work_thumb_main_view_etc, container, false);
            }

            vpPositionEtc = position;
            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // Type "2" and every other type take the same route here: etcLink at the
                    // selected position opens as an image popup or in the browser.
                    if (etcType.get(mainViewPositionEtc).equals("2")) {
                        String event_url = etcLink.get(mainViewPositionEtc);

                        if(event_url.endsWith(".png") || event_url.endsWith(".PNG") || event_url.endsWith(".jpg") || event_url.endsWith(".JPG")){
                            //  이미지 팝업으로
                            Intent intent = new Intent(CTMainView.this, CTLoadImage.class);
                            intent.putExtra("ct_web_view_url", event_url);
                            startActivity(intent);
                        }else{
                            //	http가 포함되어있으면
                            if (event_url.matches(".*http.*")) {
                                //	웹으로
                                Intent downIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(event_url));
                                startActivity(downIntent);
                            }
                        }

                    }else{
                        String event_url = etcLink.get(mainViewPositionEtc);

                        if(event_url.endsWith(".png") || event_url.endsWith(".PNG") || event_url.endsWith(".jpg") || event_url.endsWith(".JPG")){
                            //  이미지 팝업으로
                            Intent intent = new Intent(CTMainView.this, CTLoadImage.class);
                            intent.putExtra("ct_web_view_url", event_url);
                            startActivity(intent);
                        }else{
                            //	http가 포함되어있으면
                            if (event_url.matches(".*http.*")) {
                                //	웹으로
                                Intent downIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(event_url));
                                startActivity(downIntent);
                            }
                        }
                    }
                }
            });

            LinearLayout thumb_layout = (LinearLayout) view.findViewById(R.id.iv_port_thumb_layout);
            // The thumbnail frame gets the edged rounded background, unlike the content carousel,
            // which sets its background on the image itself.
            thumb_layout.setBackgroundResource(R.drawable.ct_main_view_round_bg_edge);

            ImageView mvi = (ImageView) view.findViewById(R.id.iv_port_thumb);
            mvi.setAdjustViewBounds(true);
            mvi.setScaleType(ImageView.ScaleType.FIT_XY);

            String imageURL = etcImageUrl.get(position);

            MkCache.getMkCahceInstance(getApplicationContext()).load(imageURL).into(mvi);

            TextView desc_name = (TextView)view.findViewById(R.id.iv_port_thumb_title);
            // Title and body text come from the same "other" element as the image.
            desc_name.setText(etcTitle.get(position));

            TextView desc_text = (TextView)view.findViewById(R.id.iv_port_thumb_text);
            desc_text.setText(etcText.get(position));

            container.addView(view);

            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {

            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(Object object) {
            return super.getItemPosition(object);
        }
    }

    /**
     * The count is min(size, 4) while collapsed and the full list when expanded. getItem returns
     * the catalog index, and getItemId is simply the cell position.
     */
    private class MainGridAdapter1 extends BaseAdapter {
        private LayoutInflater inflater;

        public MainGridAdapter1() {
            inflater = (LayoutInflater) CTMainView.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            CLog.d("ijk_ct", "MainGridAdapter1 getCount");
            int count;
            if(isGridView1Expand){
                count = recommendList.size();
            }else{
                if(recommendList.size() > GRID_VIEW_MAX_COUNT){
                    count = GRID_VIEW_MAX_COUNT;
                }else{
                    count = recommendList.size();
                }
            }

            return count;
        }

        @Override
        public Object getItem(final int position) {
            CLog.d("ijk_ct", "MainGridAdapter1 getItem position is " + position);

            return recommendList.get(position);
        }

        @Override
        public long getItemId(int position) {
            CLog.d("ijk_ct", "MainGridAdapter1 getItemId position is " + position);
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            // Recycled cells are reused, so every field below is set again on each bind, including
            // the star backgrounds and the click listener.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.ct_item_port_work_thumb_main_view_small, parent, false);
            }

            RadiusImageViewCT mvi = (RadiusImageViewCT) convertView.findViewById(R.id.iv_port_thumb);
            mvi.setAdjustViewBounds(true);
            mvi.setScaleType(ImageView.ScaleType.FIT_XY);
            mvi.setBackgroundResource(R.drawable.ct_main_view_round_bg);

            // The catalog row for this cell. All content shown below is read from it.
            int new_index = recommendList.get(position);

            String imageURL = PelrolixConfig.instance().getGlobalEC().get(new_index).g_edu_img;

            MkCache.getMkCahceInstance(getApplicationContext()).load(imageURL).into(mvi);

            TextView desc_name = (TextView)convertView.findViewById(R.id.tv_port_thumb_text);
            desc_name.setText(PelrolixConfig.instance().getGlobalEC().get(new_index).g_edu_name);

            ImageView porthumb_star_1 = (ImageView)convertView.findViewById(R.id.ct_port_thumb_star_1);
            ImageView porthumb_star_2 = (ImageView)convertView.findViewById(R.id.ct_port_thumb_star_2);
            ImageView porthumb_star_3 = (ImageView)convertView.findViewById(R.id.ct_port_thumb_star_3);
            ImageView porthumb_star_4 = (ImageView)convertView.findViewById(R.id.ct_port_thumb_star_4);
            ImageView porthumb_star_5 = (ImageView)convertView.findViewById(R.id.ct_port_thumb_star_5);

            // Same half-star thresholds as the carousel: star k is filled from k − 0.5, and an
            // average of 0 fills all five.
            double star_average = Double.parseDouble(PelrolixConfig.instance().getGlobalEC().get(new_index).g_star_average);
            if(star_average == 0){
                //	each star initialize
                porthumb_star_1.setBackgroundResource(R.drawable.z_ct_star_fill);
                porthumb_star_2.setBackgroundResource(R.drawable.z_ct_star_fill);
                porthumb_star_3.setBackgroundResource(R.drawable.z_ct_star_fill);
                porthumb_star_4.setBackgroundResource(R.drawable.z_ct_star_fill);
                porthumb_star_5.setBackgroundResource(R.drawable.z_ct_star_fill);
            }else{
                if(star_average >= 0.5) {
                    porthumb_star_1.setBackgroundResource(R.drawable.z_ct_star_fill);
                }else{
                    porthumb_star_1.setBackgroundResource(R.drawable.z_ct_star_empty);
                }

                if(star_average >= 1.5) {
                    porthumb_star_2.setBackgroundResource(R.drawable.z_ct_star_fill);
                }else{
                    porthumb_star_2.setBackgroundResource(R.drawable.z_ct_star_empty);
                }

                if(star_average >= 2.5) {
                    porthumb_star_3.setBackgroundResource(R.drawable.z_ct_star_fill);
                }else{
                    porthumb_star_3.setBackgroundResource(R.drawable.z_ct_star_empty);
                }

                if(star_average >= 3.5) {
                    porthumb_star_4.setBackgroundResource(R.drawable.z_ct_star_fill);
                }else{
                    porthumb_star_4.setBackgroundResource(R.drawable.z_ct_star_empty);
                }

                if(star_average >= 4.5) {
                    porthumb_star_5.setBackgroundResource(R.drawable.z_ct_star_fill);
                }else{
                    porthumb_star_5.setBackgroundResource(R.drawable.z_ct_star_empty);
                }
            }

            String ct_style = PelrolixConfig.instance().getGlobalEC().get(new_index).g_contents_style;
            if(ct_style.equals("2") ||
                    ct_style.equals("3") ||
                    ct_style.equals("6") ||
                    ct_style.equals("7") ||
                    ct_style.equals("12") ||
                    ct_style.equals("13") ||
                    ct_style.equals("8") ||
                    ct_style.equals("9") ||
                    ct_style.equals("10")){
                porthumb_star_1.setVisibility(View.INVISIBLE);
                porthumb_star_2.setVisibility(View.INVISIBLE);
                porthumb_star_3.setVisibility(View.INVISIBLE);
                porthumb_star_4.setVisibility(View.INVISIBLE);
                porthumb_star_5.setVisibility(View.INVISIBLE);
            }

            // The listener is replaced on each bind, so a recycled cell opens the item at its
            // current position rather than the one it first showed.
            convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    CLog.d("ijk_ct", "MainGridAdapter1 position is " + position);

                    // Event rows route their URL like the carousel. Other rows open CTDetailView
                    // with the catalog index from recommendList.
                    if(PelrolixConfig.instance().getGlobalEC().get(recommendList.get(position)).g_is_event.equals("Y")){
                        String event_url = PelrolixConfig.instance().getGlobalEC().get(recommendList.get(position)).g_event_url;

                        if(event_url.endsWith(".png") || event_url.endsWith(".PNG") || event_url.endsWith(".jpg") || event_url.endsWith(".JPG")){
                            //  이미지 팝업으로
                            Intent intent = new Intent(CTMainView.this, CTLoadImage.class);
                            intent.putExtra("ct_web_view_url", event_url);
                            startActivity(intent);
                        }else{
                            //	http가 포함되어있으면
                            if (event_url.matches(".*http.*")) {
                                //	웹으로
                                Intent downIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(event_url));
                                startActivity(downIntent);
                            }
                        }
                    }else{
                        Intent intent = new Intent(CTMainView.this, CTDetailView.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        intent.putExtra("mainViewIndex", recommendList.get(position));
                        startActivity(intent);
                    }
                }
            });

            return convertView;
        }
    }

    /**
     * Same layout and behaviour as MainGridAdapter1, but over popularList and controlled by
     * isGridView2Expand.
     */
    private class MainGridAdapter2 extends BaseAdapter {
        private LayoutInflater inflater;

        public MainGridAdapter2() {
            inflater = (LayoutInflater) CTMainView.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            CLog.d("ijk_ct", "MainGridAdapter2 getCount");
            int count;

            if(isGridView2Expand){
                count = popularList.size();
            }else{
                if(popularList.size() > GRID_VIEW_MAX_COUNT){
                    count = GRID_VIEW_MAX_COUNT;
                }else{
                    count = popularList.size();
                }
            }

            return count;
        }

        @Override
        public Object getItem(final int position) {
            CLog.d("ijk_ct", "MainGridAdapter2 getItem position is " + position);
            return popularList.get(position);
        }

        @Override
        public long getItemId(int position) {
            CLog.d("ijk_ct", "MainGridAdapter2 getItemId position is " + position);
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.ct_item_port_work_thumb_main_view_small, parent, false);
            }

            RadiusImageViewCT mvi = (RadiusImageViewCT) convertView.findViewById(R.id.iv_port_thumb);
            mvi.setAdjustViewBounds(true);
            mvi.setScaleType(ImageView.ScaleType.FIT_XY);
            mvi.setBackgroundResource(R.drawable.ct_main_view_round_bg);

            // The catalog index for this popular cell. Image, name, stars and style come from that
            // row.
            int new_index = popularList.get(position);

            String imageURL = PelrolixConfig.instance().getGlobalEC().get(new_index).g_edu_img;

            MkCache.getMkCahceInstance(getApplicationContext()).load(imageURL).into(mvi);

            TextView desc_name = (TextView)convertView.findViewById(R.id.tv_port_thumb_text);
            desc_name.setText(PelrolixConfig.instance().getGlobalEC().get(new_index).g_edu_name);

            ImageView porthumb_star_1 = (ImageView)convertView.findViewById(R.id.ct_port_thumb_star_1);
            ImageView porthumb_star_2 = (ImageView)convertView.findViewById(R.id.ct_port_thumb_star_2);
            ImageView porthumb_star_3 = (ImageView)convertView.findViewById(R.id.ct_port_thumb_star_3);
            ImageView porthumb_star_4 = (ImageView)convertView.findViewById(R.id.ct_port_thumb_star_4);
            ImageView porthumb_star_5 = (ImageView)convertView.findViewById(R.id.ct_port_thumb_star_5);

            double star_average = Double.parseDouble(PelrolixConfig.instance().getGlobalEC().get(new_index).g_star_average);
            if(star_average == 0){
                //	each star initialize
                porthumb_star_1.setBackgroundResource(R.drawable.z_ct_star_fill);
                porthumb_star_2.setBackgroundResource(R.drawable.z_ct_star_fill);
                porthumb_star_3.setBackgroundResource(R.drawable.z_ct_star_fill);
                porthumb_star_4.setBackgroundResource(R.drawable.z_ct_star_fill);
                porthumb_star_5.setBackgroundResource(R.drawable.z_ct_star_fill);
            }else{
                if(star_average >= 0.5) {
                    porthumb_star_1.setBackgroundResource(R.drawable.z_ct_star_fill);
                }else{
                    porthumb_star_1.setBackgroundResource(R.drawable.z_ct_star_empty);
                }

                if(star_average >= 1.5) {
                    porthumb_star_2.setBackgroundResource(R.drawable.z_ct_star_fill);
                }else{
                    porthumb_star_2.setBackgroundResource(R.drawable.z_ct_star_empty);
                }

                if(star_average >= 2.5) {
                    porthumb_star_3.setBackgroundResource(R.drawable.z_ct_star_fill);
                }else{
                    porthumb_star_3.setBackgroundResource(R.drawable.z_ct_star_empty);
                }

                if(star_average >= 3.5) {
                    porthumb_star_4.setBackgroundResource(R.drawable.z_ct_star_fill);
                }else{
                    porthumb_star_4.setBackgroundResource(R.drawable.z_ct_star_empty);
                }

                if(star_average >= 4.5) {
                    porthumb_star_5.setBackgroundResource(R.drawable.z_ct_star_fill);
                }else{
                    porthumb_star_5.setBackgroundResource(R.drawable.z_ct_star_empty);
                }
            }

            String ct_style = PelrolixConfig.instance().getGlobalEC().get(new_index).g_contents_style;
            if(ct_style.equals("2") ||
                    ct_style.equals("3") ||
                    ct_style.equals("6") ||
                    ct_style.equals("7") ||
                    ct_style.equals("12") ||
                    ct_style.equals("13") ||
                    ct_style.equals("8") ||
                    ct_style.equals("9") ||
                    ct_style.equals("10")){
                porthumb_star_1.setVisibility(View.INVISIBLE);
                porthumb_star_2.setVisibility(View.INVISIBLE);
                porthumb_star_3.setVisibility(View.INVISIBLE);
                porthumb_star_4.setVisibility(View.INVISIBLE);
                porthumb_star_5.setVisibility(View.INVISIBLE);
            }

            convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    CLog.d("ijk_ct", "MainGridAdapter2 position is " + position);

                    // Same event-or-detail routing as grid 1, resolved through popularList.
                    if(PelrolixConfig.instance().getGlobalEC().get(popularList.get(position)).g_is_event.equals("Y")){
                        String event_url = PelrolixConfig.instance().getGlobalEC().get(popularList.get(position)).g_event_url;

                        if(event_url.endsWith(".png") || event_url.endsWith(".PNG") || event_url.endsWith(".jpg") || event_url.endsWith(".JPG")){
                            //  이미지 팝업으로
                            Intent intent = new Intent(CTMainView.this, CTLoadImage.class);
                            intent.putExtra("ct_web_view_url", event_url);
                            startActivity(intent);
                        }else{
                            //	http가 포함되어있으면
                            if (event_url.matches(".*http.*")) {
                                //	웹으로
                                Intent downIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(event_url));
                                startActivity(downIntent);
                            }
                        }
                    }else{
                        Intent intent = new Intent(CTMainView.this, CTDetailView.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        intent.putExtra("mainViewIndex", popularList.get(position));
                        startActivity(intent);
                    }
                }
            });

            return convertView;
        }
    }

    /**
     * Reached only from the 50th tap on the location label. Builds a FeedTemplate with one content
     * object and one button, each carrying web and mobile links, and sends it with
     * KakaoLinkService.sendDefault. Success and failure are only logged, to both CLog and
     * android.util.Log.
     */
    private void kakaoLinkCall(){

        FeedTemplate params = FeedTemplate
                .newBuilder(ContentObject.newBuilder("",
                        "",
                        LinkObject.newBuilder().setWebUrl("")
                                .setMobileWebUrl("").build())
                                .setDescrption("")
                                .build())
                .addButton(new ButtonObject("",
                        LinkObject.newBuilder().setWebUrl("")
                                .setMobileWebUrl("").build()))
                .build();

        KakaoLinkService.getInstance().sendDefault(this, params, new ResponseCallback<KakaoLinkResponse>() {
            @Override
            public void onFailure(ErrorResult errorResult) {
                CLog.d("ijk_kakao", "fail "+ errorResult.toString());
                Log.d("ijk_kakao", "fail "+ errorResult.toString());
            }

            @Override
            public void onSuccess(KakaoLinkResponse result) {
                CLog.d("ijk_kakao", "success "+ result.toString());
                Log.d("ijk_kakao", "success "+ result.toString());
            }
        });
    }

    /**
     * Confirming resets the session to the manager's initial code and clears the stored member
     * password, non-member password and login way. Stored ids are kept, but the my-page button
     * needs a non-empty id and password for auto-login, so the next tap goes to a login screen.
     */
    private void showDeleteId(String setMessage) {
        builderAutoClear = new AlertDialog.Builder(this);
        builderAutoClear.setTitle(R.string.csf_op17);
        builderAutoClear.setMessage(setMessage);
        builderAutoClear.setCancelable(false);
        builderAutoClear.setPositiveButton(R.string.csf_op3,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {
                        PelrolixConfig.instance().getGlobalUC().g_session_code = PelrolixConfig.get_manager_initial_session_code();
                        PelrolixUtil.PreferenceUtil.setCTMemberPw(CTMainView.this, "");
                        PelrolixUtil.PreferenceUtil.setCTNonMemberPw(CTMainView.this, "");
                        PelrolixUtil.PreferenceUtil.setCTLoginWay(CTMainView.this, "");
                        // Nothing is cleared on the negative button or on back; both only cancel.
                        dialog.cancel();
                    }
                });
        builderAutoClear.setNegativeButton(R.string.csf_op4, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        // The dialog is not cancelable, so this listener is the only thing that lets back close
        // it. It returns false, so the key event still reaches the default handling.
        builderAutoClear.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if(keyCode == KeyEvent.KEYCODE_BACK)
                {
                    dialog.cancel();
                }
                return false;
            }
        });
        // Kept in a field so the created dialog stays referenced after it is shown.
        alertDialogExpire = builderAutoClear.create();
        alertDialogExpire.show();
    }
}
