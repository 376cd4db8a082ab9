/*
 * Shows a paged feed of portfolio posts, ten per request, and lets a logged-in user like or report
 * each post. On entry it logs in again from stored credentials when no session is active; after
 * login and the follow-up profile request, it loads the first page. A worker thread posts each
 * page request, mResponseHandler parses the reply into mArrayData, and the handler message 1 turns
 * those records into views on the main thread. Paging continues when the scroll view reaches its
 * bottom. Likes and reports go out on their own threads, and their results come back through
 * handler and handlerWar.
 */
package net.pelrolix.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.iid.FirebaseInstanceId;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import soldelix.apiclass.CTReportClass;
import soldelix.apiclass.PelrolixConfig;
import soldelix.apiclass.HTTP_Network;
import soldelix.apiclass.MkCache;
import soldelix.parserjson.ParserJson;

import java.io.IOException;
import java.nio.charset.Charset;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

import net.pelrolix.R;
import net.pelrolix.intro.Intro;
import net.pelrolix.util.CLog;
import net.pelrolix.util.PelrolixUtil;
import net.pelrolix.util.RadiusImageViewCT;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.ResponseHandler;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * Two Handlers carry all results to the main thread: handler for feed pages and report results,
 * handlerWar for login steps, likes, toasts and dialogs. Both read and write the activity's
 * fields.
 */
public class CTAllReportView extends AppCompatActivity {
    private ScrollView ct_detail_view_scroll_view;
    private LinearLayout ct_detail_view_layout;
    private ProgressBar pb_ct_detail_view;
    /**
     * Zero-based page index sent as "page". It grows only after a page has been rendered, so a
     * failed request asks for the same page again on the next scroll.
     */
    private int mPageNumber = 0;
    /**
     * Sent as "length". It is also the threshold for spotting the final page: a page with fewer
     * records than this ends paging.
     */
    private int mPageLength = 10;
    private String mOrder = "2";
    /**
     * Holds only the most recent page. The worker thread clears and fills it, and handler message
     * 1 then reads it to build views.
     */
    private ArrayList<CTReportClass> mArrayData = new ArrayList<CTReportClass>();
    /**
     * Once true, reaching the bottom of the scroll view no longer requests pages.
     */
    private boolean isLastPage = false;
    private TextView ct_report_all_no_data_text;
    private ImageButton ib_ct_main_1, ib_ct_main_2, ib_ct_main_3, ib_ct_main_4;
    private RelativeLayout rl_ct_main_2;
    private RelativeLayout ct_detail_view_report_to_server;
    private TextView ct_report_abusive;
    /**
     * Shared by every card on the screen. It stores the time and card index of the last tap that
     * opened a double-tap window.
     */
    private long btnPressTime = 0;
    private int btnSelectedIndex = 0;
    private String userId;
    private String userPassword;
    private ProgressDialog HProgressDialog;
    private String uniqueBTMacAddress;
    /**
     * The five g_ fields, reportText and otherCommentsText form one shared report target. The
     * report dialog fills them, and reportToServerForReject reads them, so only the last confirmed
     * target is sent.
     */
    private String g_reject_user_code;
    private String g_reject_edu_code;
    private String g_org_code;
    private String g_reject_team_code;
    private String g_reject_pf_code;
    /**
     * Card view to take out of the list when the server accepts a report (handler message 4).
     */
    private View removeView;
    private String reportText;
    private String otherCommentsText;
    /**
     * Chooses where login results lead: true opens the my-page screen, false reloads the feed.
     */
    private boolean isFromMyPageButton = false;
    /**
     * Request code for the non-member login screen. onActivityResult compares its result against
     * CT_LOGIN_NON_MEMBER_SUCCESS.
     */
    private static final int CT_LOGIN_NON_MEMBER = 803;
    private static final int CT_LOGIN_NON_MEMBER_SUCCESS = 804;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.ct_all_report_view);

        ib_ct_main_2 = (ImageButton)findViewById(R.id.ib_ct_main_2);
        rl_ct_main_2 = (RelativeLayout)findViewById(R.id.rl_ct_main_2);

        // When the config asks for it, the second tab button and its container are hidden. Its
        // click listener is still attached further down.
        if(PelrolixConfig.instance().removeAllContentsView()) {
            ib_ct_main_2.setVisibility(View.GONE);
            rl_ct_main_2.setVisibility(View.GONE);
        }

        ct_detail_view_layout = (LinearLayout) findViewById(R.id.ct_detail_view_layout);

        ct_detail_view_scroll_view = (ScrollView)findViewById(R.id.ct_detail_view_scroll_view);

        pb_ct_detail_view = (ProgressBar) findViewById(R.id.pb_ct_detail_view);
        // The progress bar starts visible. Because the scroll listener loads only while the bar is
        // INVISIBLE, no scroll-triggered load can overlap the first one.
        pb_ct_detail_view.setVisibility(View.VISIBLE);

        ct_report_all_no_data_text = (TextView)findViewById(R.id.ct_report_all_no_data_text);

        if(PelrolixConfig.instance().getGlobalEC() == null || PelrolixConfig.instance().getGlobalEC().size() == 0) {
            // no education config loaded: restart from the intro
            CLog.d("ijk_ct", "payment error 7");
            finishAffinity();
            startActivity(new Intent(CTAllReportView.this, Intro.class));
            // The intro is started first, and then the process is ended outright.
            System.exit(0);
        } else {

            // With no active session, stored credentials decide the path. If none are stored, the
            // feed loads as a guest; otherwise callLogin runs, and the feed loads once login
            // finishes or fails.
            if (!isLoginNow()) {
                String ctLoginWay = PelrolixUtil.PreferenceUtil.getCTLoginWay(CTAllReportView.this);
                if (ctLoginWay == null || ctLoginWay.equals("")) {
                    userId = "";
                    userPassword = "";
                } else {
                    if (ctLoginWay.equals("member")) {
                        userId = PelrolixUtil.PreferenceUtil.getCTMemberId(CTAllReportView.this);
                        userPassword = PelrolixUtil.PreferenceUtil.getCTMemberPw(CTAllReportView.this);
                    } else {
                        userId = PelrolixUtil.PreferenceUtil.getCTNonMemberId(CTAllReportView.this);
                        userPassword = PelrolixUtil.PreferenceUtil.getCTNonMemberPw(CTAllReportView.this);
                    }
                }

                // A missing or empty id or password skips login and loads the feed with the
                // current session code.
                if (userId == null || userId.equals("") || userPassword == null || userPassword.equals("")) {
                    loadReport();
                } else {
                    showProgressDialog(getString(R.string.ct_string_7));
                    isFromMyPageButton = false;
                    // Set to false before the call, so a finished or failed login leads back to
                    // loadReport instead of the my-page screen.
                    callLogin();
                }
            }
            else {
                // app이 login상태에 있는 상태.
                loadReport();
            }

            // Infinite scrolling. The next page is requested when the content is scrolled exactly
            // to its end.
            ct_detail_view_scroll_view.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
                @Override
                public void onScrollChanged() {
                    int scrollY = ct_detail_view_scroll_view.getScrollY();
                    // The bottom is reached when scrollY equals the child's bottom minus the
                    // viewport height. For example, content bottom 2000 with a height of 800
                    // matches at scrollY 1200.
                    if(ct_detail_view_scroll_view.getChildAt(0).getBottom()-ct_detail_view_scroll_view.getHeight() == scrollY) {
                        CLog.d("ijk_ct", "CTAllReportView scroll here is at the bottom!!!!! ");
                        if(!isLastPage) {
                            // An INVISIBLE bar means no request is in flight. Making it visible
                            // before loadReport blocks repeat loads until handler message 1, 2 or
                            // 3 hides it again.
                            if (pb_ct_detail_view.getVisibility() == View.INVISIBLE) {
                                pb_ct_detail_view.setVisibility(View.VISIBLE);
                                loadReport();
                            }
                        }
                    }
                }
            });

            ib_ct_main_1 = (ImageButton)findViewById(R.id.ib_ct_main_1);
            ib_ct_main_1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent it = new Intent(CTAllReportView.this, CTMainView.class);
                    // REORDER_TO_FRONT brings an existing instance of the tab screen forward
                    // instead of stacking a new one.
                    it.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    startActivity(it);
                }
            });

            ib_ct_main_2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent it = new Intent(CTAllReportView.this, CTAllContentsView.class);
                    it.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    startActivity(it);
                }
            });

            ib_ct_main_4 = (ImageButton)findViewById(R.id.ib_ct_main_4);
            ib_ct_main_4.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // This is the same not-logged-in test as isLoginNow. A logged-in user goes
                    // straight to the my-page screen.
                    if(PelrolixConfig.instance().getGlobalUC().g_session_code.equals("0") || PelrolixConfig.instance().getGlobalUC().g_session_code.equals(PelrolixConfig.get_manager_initial_session_code())) {
                        String ctLoginWay = PelrolixUtil.PreferenceUtil.getCTLoginWay(CTAllReportView.this);
                        if (ctLoginWay == null || ctLoginWay.equals("")) {
                            userId = "";
                            userPassword = "";
                        } else {
                            if (ctLoginWay.equals("member")) {
                                userId = PelrolixUtil.PreferenceUtil.getCTMemberId(CTAllReportView.this);
                                userPassword = PelrolixUtil.PreferenceUtil.getCTMemberPw(CTAllReportView.this);
                            } else {
                                userId = PelrolixUtil.PreferenceUtil.getCTNonMemberId(CTAllReportView.this);
                                userPassword = PelrolixUtil.PreferenceUtil.getCTNonMemberPw(CTAllReportView.this);
                            }
                        }
                        if (userId == null || userId.equals("") || userPassword == null || userPassword.equals("")) {
                            // With no stored credentials, the config decides between the
                            // non-member screen (opened for a result) and the regular login
                            // screen.
                            if(PelrolixConfig.instance().useOnlyNonMember()) {
                                // tab layout button non-member
                                Intent it = new Intent(CTAllReportView.this, CTTabFragmentNonMember.class);
                                it.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                                // Its result comes back in onActivityResult. A success code opens
                                // the my-page screen and closes this one.
                                startActivityForResult(it,CT_LOGIN_NON_MEMBER);
                            } else {
                                // tab layout button
                                Intent it = new Intent(CTAllReportView.this, CTLogin.class);
                                it.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                                it.putExtra("from_detail_view", "not");
                                startActivity(it);
                            }
                        } else {
                            showProgressDialog(getString(R.string.ct_string_7));
                            // Set to true, so a successful login ends on the my-page screen
                            // instead of reloading the feed.
                            isFromMyPageButton = true;
                            callLogin();
                        }
                    } else {
                        Intent it = new Intent(CTAllReportView.this, CTMyPage.class);
                        startActivity(it);
                    }
                }
            });

            // Records the session this screen was built with in the shared user config.
            PelrolixConfig.instance().getGlobalUC().g_session_code_save_for_all_report_activity = PelrolixConfig.instance().getGlobalUC().g_session_code;
        }
    }

    /**
     * Session code "0", or the manager's initial session code, both count as not logged in. Any
     * other value counts as an active session.
     */
    private boolean isLoginNow() {
        if(PelrolixConfig.instance().getGlobalUC().g_session_code.equals("0") || PelrolixConfig.instance().getGlobalUC().g_session_code.equals(PelrolixConfig.get_manager_initial_session_code())) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Parses one page of the feed on the worker thread that loadReport starts. It touches no
     * views; each outcome is posted to handler: 1 means the page is ready, 2 means result 2005 (no
     * more data), and 3 means any other failure. A non-200 status posts 3 before throwing, so
     * the progress bar is hidden and paging can retry.
     */
    ResponseHandler<String> mResponseHandler = new ResponseHandler<String>() {
        public String handleResponse(HttpResponse response) throws IOException {
            int statusCode = response.getStatusLine().getStatusCode();
            if (statusCode != 200) {
                handler.sendEmptyMessage(3);
                throw new ClientProtocolException("Unexpected response status: " + statusCode);
            } else {
                HttpEntity entity = response.getEntity();
                if (entity != null) {
                    String recvString = EntityUtils.toString(entity);
                    // The body is trimmed before it is converted to UTF-8 bytes, because
                    // ParserJson works on bytes.
                    recvString = recvString.trim();
                    CLog.d("ijk_ct", "CTAllReportView recvString is " + recvString);
                    byte[] byteArrayJson = recvString.getBytes(Charset.forName("UTF-8"));
                    ParserJson pj = new ParserJson();
                    if (pj.convJson(byteArrayJson) == true) {
                        String recvResult = pj.parsingObject("result");
                        if (recvResult.equals("0")) {
                            String portFolio = pj.parsingObject("portFolioAll");
                            ArrayList arrPf = pj.parsingArray(portFolio);
                            if(arrPf != null) {
                                // The list is replaced, not appended to. Each page message
                                // therefore renders only the records from this reply.
                                mArrayData.clear();
                                for(int i = 0; i < arrPf.size(); i++) {
                                    pj.chgJson((String)arrPf.get(i));
                                    CTReportClass bc = new CTReportClass();
                                    String name = pj.parsingObject("user_name");
                                    bc.setmName(name);
                                    bc.setmOrgName(pj.parsingObject("edu_name"));
                                    bc.setmImage(pj.parsingObject("pf_thum_img"));
                                    bc.setmText(pj.parsingObject("pf_exp"));
                                    bc.setmDate(pj.parsingObject("pf_reg_date"));
                                    bc.setmGoodCount(pj.parsingObject("goodCnt"));
                                    bc.setmGoodYN(pj.parsingObject("good_yn"));
                                    bc.setmPfCode(pj.parsingObject("pf_code"));
                                    bc.setmEduMissionCode(pj.parsingObject("edu_miss_code"));
                                    bc.setmUserCode(pj.parsingObject("user_code"));
                                    bc.setmTeamCode(pj.parsingObject("team_code"));
                                    bc.setmOrgCode(pj.parsingObject("org_code"));
                                    bc.setmEduCode(pj.parsingObject("edu_code"));

                                    CLog.d("ijk_ct_report","pf is " + i + " --> " + arrPf.get(i));

                                    // The education code is looked up in the global education
                                    // config to get the card's title color and the bad-user flag.
                                    // Only the first match is used.
                                    String eduCode = pj.parsingObject("edu_code");
                                    String color = "";
                                    String bad_user = "";
                                    for(int ii = 0; ii < PelrolixConfig.instance().getGlobalEC().size(); ii++) {
                                        if(PelrolixConfig.instance().getGlobalEC().get(ii).g_edu_code.equals(eduCode) == true) {
                                            color = PelrolixConfig.instance().getGlobalEC().get(ii).g_title_color;
                                            bad_user = PelrolixConfig.instance().getGlobalEC().get(ii).g_bad_user;
                                            break;
                                        }
                                    }
                                    // When no config entry matches, both values stay empty. An
                                    // empty color falls back to the default in the handler, and an
                                    // empty bad-user flag hides the abusive-report link.
                                    bc.setmTitleColor(color);
                                    bc.setmBadUser(bad_user);

                                    mArrayData.add(bc);
                                }

                                // Posted only after mArrayData is fully built. Message 1 renders
                                // every record and advances the page.
                                Message msg = handler.obtainMessage();
                                msg.what = 1;
                                handler.sendMessage(msg);
                            } else {
                                // A reply whose portFolioAll is not a parsable array is handled as
                                // a failure.
                                Message msg = handler.obtainMessage();
                                msg.what = 3;
                                handler.sendMessage(msg);
                            }
                        } else if(recvResult.equals("2005")) {
                            Message msg = handler.obtainMessage();
                            msg.what = 2;
                            handler.sendMessage(msg);
                        } else {
                            Message msg = handler.obtainMessage();
                            msg.what = 3;
                            handler.sendMessage(msg);
                        }
                    } else{
                        Message msg = handler.obtainMessage();
                        msg.what = 3;
                        handler.sendMessage(msg);
                    }
                }
            }
            return null;
        }
    };

    /**
     * Main-thread side of paging and reporting. Message 1 renders a page, 2 ends paging, 3 hides
     * the progress bar after a failure, 4 removes a reported card, and 5 reports a failed report
     * request.
     */
    final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if(msg.what == 1) {
                for(int i = 0; i < mArrayData.size(); i++) {
                    // A new card is inflated for each record and appended to
                    // ct_detail_view_layout, below the cards of earlier pages.
                    View view = View.inflate(CTAllReportView.this, R.layout.ct_detail_view_report, null);
                    final ImageView ct_report_touch_good = (ImageView) view.findViewById(R.id.ct_report_touch_good);
                    ct_report_touch_good.setVisibility(View.INVISIBLE);
                    // The frame animation starts while the overlay is still invisible. A
                    // double-tap like only has to make the view visible to show it running.
                    AnimationDrawable frameAnim = (AnimationDrawable)(ct_report_touch_good.getBackground());
                    frameAnim.start();

                    ((TextView)view.findViewById(R.id.ct_detail_view_name)).setText(mArrayData.get(i).getmName());
                    ((TextView)view.findViewById(R.id.ct_detail_view_org_name)).setText(mArrayData.get(i).getmOrgName());
                    RadiusImageViewCT ct = (RadiusImageViewCT)view.findViewById(R.id.ct_detail_view_img);
                    ct.setAdjustViewBounds(true);
                    ct.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    ct.setBackgroundResource(R.drawable.ct_main_view_round_bg);
                    final String imgURL = mArrayData.get(i).getmImage();
                    // The thumbnail URL is handed to MkCache, which loads the image into the
                    // rounded view.
                    MkCache.getMkCahceInstance(getApplicationContext()).load(imgURL).into(ct);
                    GradientDrawable bgShape = (GradientDrawable)((RelativeLayout)view.findViewById(R.id.ct_detail_view_org_name_layout)).getBackground();
                    // Fallback color for an empty title color. A config color such as "#ff0000"
                    // replaces it. Any non-empty value must be accepted by Color.parseColor.
                    String title_color = "#00c2ff";
                    if(mArrayData.get(i).getmTitleColor().equals("") == false) {
                        title_color = mArrayData.get(i).getmTitleColor();
                    }
                    bgShape.setColor(Color.parseColor(title_color));

                    final TextView ct_detail_view_heart_count = ((TextView)view.findViewById(R.id.ct_detail_view_heart_count));
                    String heartCountText = String.format(getString(R.string.ct_string_6), mArrayData.get(i).getmGoodCount());
                    // goodCnt must be an integer string, since it is parsed here. The int is kept
                    // so a double tap can rebuild the displayed count and add one to it.
                    final int ctGoodCount = Integer.parseInt(mArrayData.get(i).getmGoodCount());
                    ct_detail_view_heart_count.setText(heartCountText);

                    ((TextView)view.findViewById(R.id.ct_detail_view_text)).setText(mArrayData.get(i).getmText());
                    ((TextView)view.findViewById(R.id.ct_detail_view_date)).setText(mArrayData.get(i).getmDate());

                    final ImageView ct_detail_view_heart = ((ImageView)view.findViewById(R.id.ct_detail_view_heart));
                    final String goodYN = mArrayData.get(i).getmGoodYN();
                    // The filled heart shows when good_yn is "Y", or when the session is the
                    // manager's initial session. Otherwise the empty heart shows.
                    if(!goodYN.equals("Y") && !PelrolixConfig.instance().getGlobalUC().g_session_code.equals(PelrolixConfig.get_manager_initial_session_code())) {
                        ct_detail_view_heart.setBackgroundResource(R.drawable.z_ct_feed_like_off);
                    } else {
                        ct_detail_view_heart.setBackgroundResource(R.drawable.z_ct_feed_like);
                    }

                    final String pfCode = mArrayData.get(i).getmPfCode();
                    final String eduMissionCode = mArrayData.get(i).getmEduMissionCode();

                    // Captured so the tap listener can tell whether both taps landed on the same
                    // card.
                    final int index = i;

                    // a second tap on the same image within 500ms counts as a like
                    ct.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // A tap more than 500 ms after the last recorded one only opens a new
                            // window and does nothing else.
                            if(System.currentTimeMillis() > btnPressTime+500) {
                                btnPressTime = System.currentTimeMillis();
                                btnSelectedIndex = index;
                                return;
                            }
                            // Within the window, a tap on a different card is ignored, and the
                            // window stays tied to the first card.
                            if(System.currentTimeMillis() <= btnPressTime+500) {
                                if(btnSelectedIndex == index) {
                                    // Guests get a toast and no like is sent.
                                    if(PelrolixConfig.instance().getGlobalUC().g_session_code.equals("0") || PelrolixConfig.instance().getGlobalUC().g_session_code.equals(PelrolixConfig.get_manager_initial_session_code())) {
                                        Toast.makeText(getApplicationContext(), R.string.ct_string_124, Toast.LENGTH_SHORT).show();
                                    } else {
                                        // A visible overlay means a like animation is still
                                        // playing on this card, so the tap is ignored.
                                        if(ct_report_touch_good.getVisibility() == View.VISIBLE) {
                                            // 이미 좋아요함.
                                        } else {
                                            String getHeartTempCount = getString(R.string.ct_string_6);
                                            String getHeartAlreadyState = String.format(getHeartTempCount,""+ctGoodCount);
                                            // A like is sent only when good_yn is "N" and the
                                            // label still shows the original count. With goodCnt
                                            // 3, the label changes from the count-3 text to the
                                            // count-4 text, so a later double tap no longer
                                            // matches and falls through to message 5.
                                            if ((goodYN.equals("N")) && ct_detail_view_heart_count.getText().equals(getHeartAlreadyState)) {
                                                // 아직 좋아요 안한 상태. 좋아요하고, 서버로 넘겨야함.
                                                getHeartAlreadyState = String.format(getHeartTempCount,""+(ctGoodCount+1));
                                                ct_report_touch_good.setVisibility(View.VISIBLE);
                                                ct_detail_view_heart_count.setText(getHeartAlreadyState);

                                                Message msg = handler.obtainMessage();
                                                msg.what = 4;
                                                msg.obj = ct_report_touch_good;
                                                // The message is built from handler but sent through
                                                // handlerWar. Its message 4 hides the overlay again
                                                // after one second.
                                                handlerWar.sendMessageDelayed(msg, 1000);
                                                ct_detail_view_heart.setBackgroundResource(R.drawable.z_ct_feed_like);

                                                // The heart and count change on screen before the
                                                // server answers. The server result only shows a
                                                // toast (handlerWar 6 or 7).
                                                clickGoodOnPortfolio(pfCode,eduMissionCode);

                                            } else {
                                                // Covers good_yn "Y", or a label that no longer
                                                // shows the original count. Both show a toast.
                                                Message msgWar = handlerWar.obtainMessage();
                                                msgWar.what = 5;
                                                handlerWar.sendMessage(msgWar);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    });

                    // These codes are captured per card. They are copied into the shared report
                    // fields only when the user confirms a reason.
                    final String f_reject_user_code = mArrayData.get(i).getmUserCode();
                    final String f_reject_edu_code = mArrayData.get(i).getmEduCode();
                    final String f_org_code = mArrayData.get(i).getmOrgCode();
                    final String f_reject_team_code = mArrayData.get(i).getmTeamCode();
                    final String f_pf_code = mArrayData.get(i).getmPfCode();
                    ct_detail_view_report_to_server = (RelativeLayout)view.findViewById(R.id.ct_detail_view_report_to_server);
                    ct_detail_view_report_to_server.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if(PelrolixConfig.instance().getGlobalUC().g_session_code.equals("0") || PelrolixConfig.instance().getGlobalUC().g_session_code.equals(PelrolixConfig.get_manager_initial_session_code())) {
                                Toast.makeText(getApplicationContext(), R.string.ct_string_194, Toast.LENGTH_SHORT).show();
                            } else {
                                LayoutInflater inflater = getLayoutInflater();
                                View dialogLayout = inflater.inflate(R.layout.ct_report_to_server, null);
                                final RadioGroup rg = (RadioGroup)dialogLayout.findViewById(R.id.dialog_rg);
                                final EditText edit_name = (EditText)dialogLayout.findViewById(R.id.dialog_edit);
                                // Typing in the comment box checks the group's last radio button,
                                // so free text always goes with that last option.
                                edit_name.addTextChangedListener(new TextWatcher() {
                                    @Override
                                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                                        ((RadioButton)rg.getChildAt(rg.getChildCount()-1)).setChecked(true);
                                    }

                                    @Override
                                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                                    }

                                    @Override
                                    public void afterTextChanged(Editable s) {

                                    }
                                });

                                AlertDialog.Builder builder = new AlertDialog.Builder(CTAllReportView.this);
                                builder.setTitle(getString(R.string.ct_string_180));
                                builder.setView(dialogLayout);
                                builder.setPositiveButton(getString(R.string.com_02),
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                // -1 means no option is checked. handlerWar message
                                                // 9 shows a warning, and the dialog closes without
                                                // reporting.
                                                if(rg.getCheckedRadioButtonId() == -1) {
                                                    // nothing is selected
                                                    Message msgWar = handlerWar.obtainMessage();
                                                    msgWar.what = 9;
                                                    handlerWar.sendMessage(msgWar);
                                                } else {
                                                    // one of this is selected!!
                                                    otherCommentsText = edit_name.getText().toString();
                                                    int checked_id = rg.getCheckedRadioButtonId();
                                                    RadioButton rb = (RadioButton)rg.findViewById(checked_id);
                                                    reportText = rb.getText().toString();
                                                    // The captured codes become the shared report target
                                                    // that reportToServerForReject sends.
                                                    g_reject_user_code = f_reject_user_code;
                                                    g_reject_edu_code = f_reject_edu_code;
                                                    g_org_code = f_org_code;
                                                    g_reject_team_code = f_reject_team_code;
                                                    g_reject_pf_code = f_pf_code;

                                                    Message msgWar = handlerWar.obtainMessage();
                                                    msgWar.what = 10;
                                                    handlerWar.sendMessage(msgWar);

                                                    // The card to remove if the server accepts the
                                                    // report.
                                                    removeView = view;
                                                }
                                            }
                                        });
                                builder.setNegativeButton(getString(R.string.com_01),
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                        }
                                    });

                                AlertDialog alertDialog = builder.create();
                                // Touches outside do not close the dialog, so it ends only through
                                // its two buttons.
                                alertDialog.setCanceledOnTouchOutside(false);
                                alertDialog.show();
                            }
                        }
                    });

                    ct_report_abusive = (TextView)view.findViewById(R.id.ct_report_abusive);
                    // The abusive-report link is visible only for posts whose education entry has
                    // bad_user "Y". It opens the same report dialog as the report button.
                    if(mArrayData.get(i).getmBadUser().equals("Y")) {
                        ct_report_abusive.setVisibility(View.VISIBLE);
                    } else {
                        ct_report_abusive.setVisibility(View.INVISIBLE);
                    }
                    ct_report_abusive.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if(PelrolixConfig.instance().getGlobalUC().g_session_code.equals("0") || PelrolixConfig.instance().getGlobalUC().g_session_code.equals(PelrolixConfig.get_manager_initial_session_code())) {
                                Toast.makeText(getApplicationContext(), R.string.ct_string_194, Toast.LENGTH_SHORT).show();
                            } else {
                                LayoutInflater inflater = getLayoutInflater();
                                View dialogLayout = inflater.inflate(R.layout.ct_report_to_server, null);
                                final RadioGroup rg = (RadioGroup)dialogLayout.findViewById(R.id.dialog_rg);
                                final EditText edit_name = (EditText)dialogLayout.findViewById(R.id.dialog_edit);
                                edit_name.addTextChangedListener(new TextWatcher() {
                                    @Override
                                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                                        ((RadioButton)rg.getChildAt(rg.getChildCount()-1)).setChecked(true);
                                    }

                                    @Override
                                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                                    }

                                    @Override
                                    public void afterTextChanged(Editable s) {

                                    }
                                });

                                AlertDialog.Builder builder = new AlertDialog.Builder(CTAllReportView.this);
                                builder.setTitle(getString(R.string.ct_string_180));
                                builder.setView(dialogLayout);
                                builder.setPositiveButton(getString(R.string.com_02),
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            if(rg.getCheckedRadioButtonId() == -1) {
                                                // nothing is selected
                                                Message msgWar = handlerWar.obtainMessage();
                                                msgWar.what = 9;
                                                handlerWar.sendMessage(msgWar);
                                            } else {
                                                // one of this is selected!!
                                                otherCommentsText = edit_name.getText().toString();
                                                int checked_id = rg.getCheckedRadioButtonId();
                                                RadioButton rb = (RadioButton)rg.findViewById(checked_id);
                                                reportText = rb.getText().toString();
                                                g_reject_user_code = f_reject_user_code;
                                                g_reject_edu_code = f_reject_edu_code;
                                                g_org_code = f_org_code;
                                                g_reject_team_code = f_reject_team_code;
                                                g_reject_pf_code = f_pf_code;

                                                Message msgWar = handlerWar.obtainMessage();
                                                msgWar.what = 10;
                                                handlerWar.sendMessage(msgWar);

                                                // As in the report button's dialog, the card is
                                                // remembered for removal after the server confirms.
                                                removeView = view;
                                            }
                                        }
                                    });
                                builder.setNegativeButton(getString(R.string.com_01),
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                        }
                                    });

                                AlertDialog alertDialog = builder.create();
                                alertDialog.setCanceledOnTouchOutside(false);
                                alertDialog.show();
                            }
                        }
                    });

                    ct_detail_view_layout.addView(view);
                }
                // A short page marks the end. For example, 7 records with a page length of 10 sets
                // isLastPage. A full page of 10 allows another request, which may then end with
                // result 2005.
                if(mArrayData.size() < mPageLength) {
                    isLastPage = true;
                }
                // The page counts as consumed only here, after rendering. Failure messages 2 and 3
                // leave mPageNumber unchanged.
                mPageNumber++;
                pb_ct_detail_view.setVisibility(View.INVISIBLE);
                ct_report_all_no_data_text.setVisibility(View.INVISIBLE);
            } else if(msg.what == 2) {
                isLastPage = true;
                pb_ct_detail_view.setVisibility(View.INVISIBLE);
            } else if(msg.what == 3) {
                pb_ct_detail_view.setVisibility(View.INVISIBLE);
            } else if(msg.what == 4) {
                dismissProgressDialog();
                Toast.makeText(getApplicationContext(), R.string.ct_string_189, Toast.LENGTH_SHORT).show();
                int value = getReportCount() + 1;
                saveReportCount(value);
                ct_detail_view_layout.removeView(removeView);
            } else if(msg.what == 5) {
                dismissProgressDialog();
                Toast.makeText(getApplicationContext(), R.string.war_55, Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * Main-thread steps for login, likes, toasts and report dialogs. Login moves through 1 (fetch
     * the profile), then 2 or 3 (go on), or 8 (fail from the my-page button). Messages 9 and 10
     * drive the report dialogs.
     */
    final Handler handlerWar = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Login succeeded and the new session is set, so the profile request runs before any
            // screen change.
            if(msg.what == 1) {
                requestUserName();
            } else if(msg.what == 2) {
                // After the profile loads, the my-page path opens that screen, and the feed path
                // loads the first page with the new session.
                if(isFromMyPageButton) {
                    Intent it = new Intent(CTAllReportView.this, CTMyPage.class);
                    startActivity(it);
                    dismissProgressDialog();
                } else {
                    dismissProgressDialog();
                    loadReport();
                }
            } else if(msg.what == 3) {
                // Profile failure, or rejected login codes 1101/1102 on the feed path. The feed
                // still loads with the current session; the my-page path only shows a toast.
                if(isFromMyPageButton) {
                    dismissProgressDialog();
                    Toast.makeText(getApplicationContext(), R.string.log_op18, Toast.LENGTH_SHORT).show();
                } else {
                    dismissProgressDialog();
                    loadReport();
                }
            } else if(msg.what == 4) {
                ImageView ct_report_touch_good = (ImageView)msg.obj;
                ct_report_touch_good.setVisibility(View.INVISIBLE);
            } else if(msg.what == 5) {
                Toast.makeText(getApplicationContext(), getString(R.string.goodfrag_op2), Toast.LENGTH_SHORT).show();
            } else if(msg.what == 6) {
                Toast.makeText(getApplicationContext(), getString(R.string.goodfrag_op1), Toast.LENGTH_SHORT).show();
            } else if(msg.what == 7) {
                Toast.makeText(getApplicationContext(), getString(R.string.goodfrag_op2), Toast.LENGTH_SHORT).show();
            } else if(msg.what == 8) {
                dismissProgressDialog();
                Toast.makeText(getApplicationContext(), getString(R.string.log_op18) + "  Error:7", Toast.LENGTH_SHORT).show();
            } else if(msg.what == 9) {
                AlertDialog.Builder builder = new AlertDialog.Builder(CTAllReportView.this);
                builder.setTitle(getString(R.string.ct_string_180));
                builder.setMessage(getString(R.string.ct_string_186));
                builder.setPositiveButton(getString(R.string.com_02),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                            }
                        });
                AlertDialog alertDialog = builder.create();
                alertDialog.setCanceledOnTouchOutside(false);
                alertDialog.show();
            } else if(msg.what == 10) {
                // The confirmation step runs only if the reason and comment were both set by a
                // confirmed selection.
                if(otherCommentsText != null && reportText != null) {
                    String confirmText = String.format(getString(R.string.ct_string_187), reportText);
                    AlertDialog.Builder builder = new AlertDialog.Builder(CTAllReportView.this);
                    builder.setTitle(getString(R.string.ct_string_180));
                    builder.setMessage(confirmText);
                    builder.setPositiveButton(getString(R.string.com_02),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // Once the stored count reaches the configured maximum, further
                                // reports are refused, unless the user_debug_mode preference is
                                // true.
                                if(getReportCount() >= PelrolixConfig.instance().getReportMaxCount() && getUserDebugMode() == false) {
                                    Toast.makeText(getApplicationContext(), R.string.ct_string_225, Toast.LENGTH_SHORT).show();
                                } else {
                                    showProgressDialog(getString(R.string.ct_string_188));
                                    reportToServerForReject();
                                }
                            }
                        });
                    builder.setNegativeButton(getString(R.string.com_01),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                            }
                        });

                    AlertDialog alertDialog = builder.create();
                    alertDialog.setCanceledOnTouchOutside(false);
                    alertDialog.show();
                }

            }
        }
    };

    /**
     * Each call starts a new thread that posts one page request built from the current mPageNumber
     * and session. The reply goes to mResponseHandler.
     */
    public void loadReport() {
        new Thread(new Runnable() {
            public void run() {
                HTTP_Network mHtpNet = new HTTP_Network();
                mHtpNet.responseHandler = mResponseHandler;
                mHtpNet.nAPI = 555;
                ArrayList para = new ArrayList();
                String url = PelrolixConfig.instance().getPrefixURL();
                String type = "portFolioAll";
                String session = PelrolixConfig.instance().getGlobalUC().g_session_code;
                // mPageNumber is read on the worker thread. It changes only in handler message 1,
                // after the previous reply has been processed.
                String mPage = "" + mPageNumber;
                String mLength = "" + mPageLength;
                String org_code = PelrolixConfig.instance().getGlobalUC().g_org_code;
                para.add(new BasicNameValuePair("type", type));
                para.add(new BasicNameValuePair("session", session));
                para.add(new BasicNameValuePair("page", mPage));
                para.add(new BasicNameValuePair("length", mLength));
                para.add(new BasicNameValuePair("org_code", org_code));
                String lang = getResources().getConfiguration().locale.getLanguage();
                String country = getResources().getConfiguration().locale.getCountry();
                // Taiwan and Hong Kong locales send "zh2" in place of the plain language code.
                // Every other locale sends its language code as is.
                if (country.equals("TW") || country.equals("HK")) {
                    lang = "zh2";
                }
                para.add(new BasicNameValuePair("device_lang", lang));
                CLog.d("ijk_ct","CTAllReportView params is " + para);
                url = url + "Education/portFolioAll.jsp";
                // The .jsp path is passed through jspConvertToDo before the request goes out.
                url = PelrolixUtil.jspConvertToDo(url);
                mHtpNet.requestPost(url, para);
            }
        }).start();
    }

    /**
     * Parses the report reply and posts to handler: 4 when result is "0", and 5 for a non-200
     * status, a body that cannot be parsed, or any other result.
     */
    ResponseHandler<String> mResponseHandlerReport = new ResponseHandler<String>() {
        public String handleResponse(HttpResponse response) throws IOException {
            int statusCode = response.getStatusLine().getStatusCode();
            if (statusCode != 200) {
                handler.sendEmptyMessage(5);
                throw new ClientProtocolException("Unexpected response status: " + statusCode);
            } else {
                HttpEntity entity = response.getEntity();
                if (entity != null) {
                    String result = null;
                    String recvString = EntityUtils.toString(entity);
                    byte[] byteArrayJson = recvString.getBytes(Charset.forName("UTF-8"));
                    ParserJson pj = new ParserJson();
                    // result stays null when the body is not valid JSON, and that leads to message
                    // 5.
                    if (pj.convJson(byteArrayJson)) {
                        result = pj.parsingObject("result");
                    }

                    if (result != null && result.equals("0")) {
                        handler.sendEmptyMessage(4);
                    } else {
                        handler.sendEmptyMessage(5);
                    }
                }
            }
            return null;
        }
    };

    /**
     * The count is stored under one fixed preference key, whichever account is logged in. commit
     * writes it at once.
     */
    private void saveReportCount(int valueReportCount) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt("report_count_limitation", valueReportCount);
        editor.commit();
    }

    /**
     * Returns 0 when no report has been counted yet.
     */
    private int getReportCount() {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        String id = PelrolixConfig.instance().getEmailId();
        return pref.getInt("report_count_limitation", 0);
    }

    /**
     * When true, this flag lifts the report limit checked in handlerWar message 10.
     */
    private boolean getUserDebugMode() {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        return pref.getBoolean("user_debug_mode", false);
    }

    /**
     * Logs in with the stored id and the AES-encrypted password, the device id and the push token.
     * The async client delivers the reply to JsonHttpResponseHandler.
     */
    private void callLogin() {
        RequestParams params = new RequestParams();
        AsyncHttpClient client = new AsyncHttpClient();
        uniqueBTMacAddress = getUniqueId();
        params.put("type", "login");
        params.put("login_type", "0");
        params.put("user_id", userId);

        CLog.d("ijk_ct_encAES", "before encAES userPassword");
        // If encryption fails, the progress dialog is closed and no request is sent.
        String userPasswordEncAES = PelrolixUtil.encAES(getApplicationContext(), userPassword);
        if(userPasswordEncAES.equals("encAES_Error")) {
            dismissProgressDialog();
            Toast.makeText(getApplicationContext(), "encAES_Error!!", Toast.LENGTH_SHORT).show();
            return;
        }
        CLog.d("ijk_ct_encAES", "after encAES userPasswordEncAES");

        params.put("user_pass", userPasswordEncAES);
        params.put("device_type", "1");
        params.put("version", "1");
        params.put("org_type", PelrolixConfig.get_manager_org_type());
        params.put("device_id", uniqueBTMacAddress);

        // The token field starts with a fixed fallback text. A null token becomes "error", and an
        // exception from the token call keeps the fallback.
        String g_PushRegID = "samsung_exception";
        try {
            if(FirebaseInstanceId.getInstance().getToken() != null) {
                g_PushRegID = FirebaseInstanceId.getInstance().getToken();
            } else {
                g_PushRegID = "error";
            }
        } catch (Exception e) {

        }

        CLog.d("ijk_war", "login g_PushRegID is " + g_PushRegID);

        params.put("device_token", g_PushRegID);

        // A null device id stops the login here with a toast, and no request is sent.
        if(uniqueBTMacAddress == null) {
            dismissProgressDialog();
            String errorText = getString(R.string.log_op18) + "!";
            Toast.makeText(getApplicationContext(), errorText, Toast.LENGTH_SHORT).show();
        } else if(g_PushRegID == null) {
            dismissProgressDialog();
            String errorText = getString(R.string.log_op18) + "!!";
            Toast.makeText(getApplicationContext(), errorText, Toast.LENGTH_SHORT).show();
        } else {
            // The login URL passes through the same .jsp conversion as the other requests.
            client.post(PelrolixUtil.jspConvertToDo(PelrolixConfig.instance().getPrefixURL() + "login/login.jsp"), params, new CTAllReportView.JsonHttpResponseHandler());
        }
    }

    /**
     * Sends the shared report target on a new thread. mResponseHandlerReport turns the reply into
     * handler message 4 or 5.
     */
    private void reportToServerForReject() {
        new Thread(new Runnable() {
            public void run() {
                HTTP_Network mHtpNet;
                mHtpNet = new HTTP_Network();
                mHtpNet.responseHandler = mResponseHandlerReport;
                mHtpNet.nAPI = 126;

                String url = PelrolixConfig.instance().getPrefixURL();
                String type = "setRejectReportData";

                // When the chosen reason is the ct_string_184 option and a comment was typed, the
                // comment text is sent in place of the reason.
                if(reportText.equals(getString(R.string.ct_string_184)) &&
                        otherCommentsText.equals("") == false) {
                    reportText = otherCommentsText;
                }

                ArrayList para = new ArrayList();
                para.add(new BasicNameValuePair("type", type));
                // The session code is sent as the reporting user's code.
                para.add(new BasicNameValuePair("user_code", PelrolixConfig.instance().getGlobalUC().g_session_code));
                para.add(new BasicNameValuePair("reject_user_code", g_reject_user_code));
                para.add(new BasicNameValuePair("reject_edu_code", g_reject_edu_code));
                para.add(new BasicNameValuePair("org_code", g_org_code));
                para.add(new BasicNameValuePair("report_text", reportText));
                para.add(new BasicNameValuePair("report_choice", "0"));
                para.add(new BasicNameValuePair("reject_team_code", g_reject_team_code));
                para.add(new BasicNameValuePair("reject_pf_code", g_reject_pf_code));

                url += "Education/setRejectReportData.jsp";
                url = PelrolixUtil.jspConvertToDo(url);
                mHtpNet.requestPost(url, para);
            }
        }).start();
    }

    /**
     * Handles the login reply. Result 0 stores the session, user type and email id and then posts
     * handlerWar 1. Codes 1101/1102 post 8 or 3. Any other result only shows a toast.
     */
    public class JsonHttpResponseHandler extends TextHttpResponseHandler {


        /**
         * On network failure the feed path still loads the feed, using whatever session code is
         * current.
         */
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            dismissProgressDialog();
            Toast.makeText(getApplicationContext(), R.string.log_op18, Toast.LENGTH_SHORT).show();
            if(!isFromMyPageButton) {
                loadReport();
            }
        }

        public void onSuccess(int statusCode, Header[] headers, String responseString) {
            try {
                JSONObject jObject = new JSONObject(responseString);
                CLog.d("ijk","CTAllReportView login json is " + jObject);

                int result = jObject.getInt("result");
                // The session is set before handlerWar 1, so requestUserName already sends the new
                // session.
                if(result == 0) {
                    String session = jObject.getString("session");
                    String user_type = jObject.getString("user_type");
                    PelrolixConfig.instance().getGlobalUC().g_session_code = session;
                    PelrolixConfig.instance().getGlobalUC().g_user_type = user_type;
                    PelrolixConfig.instance().setEmailId(userId);
                    handlerWar.sendEmptyMessage(1);
                } else if(result == 1101 || result == 1102) {
                    if(isFromMyPageButton) {
                        Message msg = handlerWar.obtainMessage();
                        msg.what = 8;
                        handlerWar.sendMessage(msg);
                    } else {
                        handlerWar.sendEmptyMessage(3);
                    }
                } else {
                    // Other result codes show the code in a toast and stop there; the feed is not
                    // loaded.
                    Toast.makeText(getApplicationContext(), "Error : " + result, Toast.LENGTH_SHORT).show();
                    dismissProgressDialog();
                }
            } catch (Exception E) {
                // Any parse or key error only closes the progress dialog.
                dismissProgressDialog();
            }
        }
    }

    /**
     * Handles the profile reply. Name, org and party codes go into the shared user config, and the
     * flow then continues through handlerWar 2 or 3.
     */
    public class AsyncHttpResponseHandlerForWarName extends AsyncHttpResponseHandler {
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            dismissProgressDialog();
            Toast.makeText(getApplicationContext(), R.string.log_op18, Toast.LENGTH_SHORT).show();
            CLog.d("ijk_ct","Login AsyncHttpResponseHandlerForWarName Request Fail!!! statusCode : " + statusCode);
        }

        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            CLog.d("ijk_ct","Login AsyncHttpResponseHandlerForWarName Request SUCCESS!!! statusCode : " + statusCode);
            CLog.d("ijk_ct","Login AsyncHttpResponseHandlerForWarName Request SUCCESS!!! arg2 : " + (new String(responseBody)).trim());
            // Status 200 posts 2 even if the body is not valid JSON. In that case the stored
            // profile fields are left unchanged.
            if (statusCode == 200) {
                ParserJson pj = new ParserJson();
                if (pj.convJson(responseBody) == true) {
                    String user_name = pj.parsingObject("user_name");
                    PelrolixConfig.instance().getGlobalUC().g_user_name = user_name;
                    String user_org_code = pj.parsingObject("user_org_code");
                    PelrolixConfig.instance().getGlobalUC().g_user_org_code = user_org_code;
                    String party_code = pj.parsingObject("party_code");
                    PelrolixConfig.instance().getGlobalUC().g_party_code = party_code;
                    String org_code = pj.parsingObject("org_code");
                    PelrolixConfig.instance().getGlobalUC().g_org_code = org_code;
                }
                handlerWar.sendEmptyMessage(2);

            } else {
                handlerWar.sendEmptyMessage(3);
            }
        }
    }

    /**
     * Sends the session and a formatted local time as GET query parameters joined into the URL.
     * Only the .jsp conversion is applied to it.
     */
    private void requestUserName() {
        // CALL : 104, user name
        AsyncHttpClient clientWarName = new AsyncHttpClient();
        String[] warName = new String[3];
        warName[0] = "type=" + "findUserParty";
        warName[1] = "session=" + PelrolixConfig.instance().getGlobalUC().g_session_code;
        warName[2] = "device_time=" + getTimeFormat(System.currentTimeMillis());
        CLog.d("ijk_ct", "requestUserName CustomFragment" + ".sndMainReqHTTP() " + "api 104 : " + warName[1] + "/" + warName[2]);

        clientWarName.get(PelrolixUtil.jspConvertToDo(PelrolixConfig.instance().getPrefixURL() + "Education/findUserOrgParty.jsp?"
                + warName[0] + "&" + warName[1] + "&" + warName[2]), new CTAllReportView.AsyncHttpResponseHandlerForWarName());
    }

    /**
     * Formats the time as yyyy_MM_dd_HH_mm_ss in the device's default time zone, with each field
     * zero-padded to its pattern width.
     */
    private String getTimeFormat(final long milis) {
        Date dday = new Date(milis);
        SimpleDateFormat year = new SimpleDateFormat("yyyy");
        SimpleDateFormat month = new SimpleDateFormat("MM");
        SimpleDateFormat day = new SimpleDateFormat("dd");
        SimpleDateFormat hour = new SimpleDateFormat("HH");
        SimpleDateFormat min = new SimpleDateFormat("mm");
        SimpleDateFormat sec = new SimpleDateFormat("ss");
        return year.format(dday)+"_"+month.format(dday)+"_"+day.format(dday)+"_"+hour.format(dday)+"_"+min.format(dday)+"_"+sec.format(dday);
    }

    /**
     * Picks a device id in order: the Bluetooth adapter address, then the secure setting
     * "bluetooth_address", then CTLogin.getMacAddr(), then ANDROID_ID.
     */
    private String getUniqueId() {
        BluetoothAdapter CBtAdapter = BluetoothAdapter.getDefaultAdapter();
        String strBTMac = "";
        if (CBtAdapter == null) {
            // With no adapter, the fixed text is returned as is, and none of the fallbacks below
            // are tried.
            strBTMac = "soldelixEmulator6164!";
        } else {
            strBTMac = CBtAdapter.getAddress();
        }

        // Fallbacks are tried when the adapter gives null or that fixed address. Each later source
        // is read only if the one before it returned null.
        if (strBTMac == null || strBTMac.equals("02:00:00:00:00:00")) {
            strBTMac = android.provider.Settings.Secure.getString(getContentResolver(), "bluetooth_address");

            if (strBTMac == null) {
                strBTMac = CTLogin.getMacAddr();
            }

            if (strBTMac == null) {
                strBTMac = android.provider.Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
            }
        }

        CLog.d("ijk", "GCMIntentService bt mac is " + strBTMac);

        return strBTMac;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the non-member login request is handled. Any other result code from it leaves this
        // screen open.
        switch (requestCode) {
            case CT_LOGIN_NON_MEMBER:
                if(resultCode == CT_LOGIN_NON_MEMBER_SUCCESS) {
                    startActivity(new Intent(CTAllReportView.this, CTMyPage.class));
                    finish();
                }
                break;
        }
    }

    /**
     * The dialog is created once and reused. It cannot be dismissed by the user, and each call
     * only replaces its message.
     */
    private void showProgressDialog(String message) {
        if (HProgressDialog == null) {
            HProgressDialog = new ProgressDialog(this);
            HProgressDialog.setCancelable(false);
            HProgressDialog.setCanceledOnTouchOutside(false);
        }
        HProgressDialog.setMessage(message);
        HProgressDialog.show();
    }

    /**
     * Does nothing when no dialog was ever created.
     */
    private void dismissProgressDialog() {
        if (HProgressDialog != null) {
            HProgressDialog.dismiss();
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back closes every activity in this task's affinity before the default key handling
            // runs.
            finishAffinity();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Sends the like as a GET request on a new thread. mResponseHandlerForGood shows a toast for
     * the result; the card has already been updated on screen.
     */
    public void clickGoodOnPortfolio(String pfCode, String eduMissionCode) {
        final String f_pf_code = pfCode;
        final String f_edu_miss_code = eduMissionCode;

        new Thread(new Runnable() {
            public void run() {
                HTTP_Network mHtpNet = new HTTP_Network();
                mHtpNet.responseHandler = mResponseHandlerForGood;
                mHtpNet.nAPI = 134;
                String gate_url = PelrolixConfig.instance().getPrefixURL();
                String attendUrl = "Category/addGoodPortfolioForSelfGuide.jsp";
                final String session = PelrolixConfig.instance().getGlobalUC().g_session_code;
                ArrayList para = new ArrayList();
                para.add(new BasicNameValuePair("type", "addGoodPortfolioForSelfGuide"));
                para.add(new BasicNameValuePair("session", session));
                para.add(new BasicNameValuePair("pf_code", f_pf_code));
                para.add(new BasicNameValuePair("edu_miss_code", f_edu_miss_code));
                attendUrl = gate_url + attendUrl;
                attendUrl = PelrolixUtil.jspConvertToDo(attendUrl);
                for(int i = 0; i < para.size(); i++) {
                    CLog.d("ijk_ct", "clickGoodOnPortfolio params (" + i + ") is " + para.get(i));
                }
                mHtpNet.requestGet(attendUrl, para);
            }
        }).start();
    }

    /**
     * A non-200 status throws without posting any message. A body that cannot be parsed posts
     * nothing either.
     */
    ResponseHandler<String> mResponseHandlerForGood = new ResponseHandler<String>() {
        public String handleResponse(HttpResponse response) throws IOException {
            int statusCode = response.getStatusLine().getStatusCode();
            if (statusCode != 200) {
                throw new ClientProtocolException("Unexpected response status: " + statusCode);
            } else {
                HttpEntity entity = response.getEntity();
                CLog.d("ijk_ct", "API 134 Success # status : " + statusCode);
                if (entity != null) {
                    String recvString = EntityUtils.toString(entity);
                    byte[] byteArrayJson = recvString.getBytes(Charset.forName("UTF-8"));
                    ParserJson pj = new ParserJson();
                    if (pj.convJson(byteArrayJson) == true) {
                        String recvResult = pj.parsingObject("result");
                        // result must be numeric, since it is parsed as an int. 0 posts handlerWar
                        // 6; any other number posts 7, and both show a toast.
                        if (Integer.parseInt(recvResult) == 0) {
                            Message msg = handlerWar.obtainMessage();
                            msg.what = 6;
                            handlerWar.sendMessage(msg);
                        } else {
                            Message msg = handlerWar.obtainMessage();
                            msg.what = 7;
                            handlerWar.sendMessage(msg);
                        }
                    }
                }
            }
            return null;
        }
    };


}
