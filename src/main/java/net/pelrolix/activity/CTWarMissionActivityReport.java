/*
 * Runs one report mission as a chain of pages: an intro video if intro.mp4 exists, the explanation
 * images, a question page, optional portfolio images and an optional outro. On the question page
 * the user attaches a photo and writes a report text. currentState holds the page type and the
 * index fields hold the position inside it; onClick's prev/next branches move between pages and
 * keep currentMissionIndex in step for showPrgoressPage. Drafts of the photo path and text are
 * kept in SharedPreferences under keys built from user, education code and mission index.
 * Submitting goes showAlertSend → sendReport → uploadPhotoThread (background) → handler case 3, 5
 * or 6 → sendSubmitData (background) → mResponseHandler → handler case 1, which marks the mission
 * status "4". The flags isSendingForPhoto, isSending and isSubmitPending stop a second send from
 * starting while one is running.
 */
package net.pelrolix.activity;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.ParcelFileDescriptor;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.amazonaws.mobileconnectors.s3.transfermanager.TransferManager;
import com.amazonaws.mobileconnectors.s3.transfermanager.Upload;

import soldelix.apiclass.PelrolixConfig;
import soldelix.apiclass.HTTP_Network;
import soldelix.parserjson.ParserJson;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import net.pelrolix.R;
import net.pelrolix.adapter.WarQnAReportDBAdapter;
import net.pelrolix.intro.Intro;
import net.pelrolix.message.util.CUUtil;
import net.pelrolix.util.CLog;
import net.pelrolix.util.PelrolixUtil;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity for one report mission; it is its own View.OnClickListener, so back, prev, next, photo
 * and the finish buttons all arrive in the shared onClick and are told apart by view identity.
 */
public class CTWarMissionActivityReport extends AppCompatActivity implements View.OnClickListener {

    /**
     * Same value, 0, as the framework's Activity.RESULT_CANCELED; onActivityResult compares the
     * camera result against it so a cancelled capture does no photo processing.
     */
    public static final int RESULT_CANCELED = 0;

    private final String TAG = "WarMissionActivityPhoto";

    /**
     * mission_index indexes the global mission list from getGloablEMC and is part of every draft
     * key; currentMissionIndex (1-based page number) and totalMissionCount give the progress bar
     * its fill ratio.
     */
    private int mission_index, mDBA_intro_type, mDBA_closing_type, currentMissionIndex, totalMissionCount;
    /**
     * explainArraryCurrentIndex is the 0-based position inside explainArrary while on DESC pages;
     * mDBA_has_intro and mDBA_has_closing are compared with 1 in onCreate to set mIsIntroExisted
     * and mIsOutroExisted.
     */
    private int mDBAIndex, explainArrarySize, explainArraryCurrentIndex, mDBA_has_intro, mDBA_has_closing;
    /**
     * countSeconds is the number shown on mBtn_seconds while a portfolio page keeps the next
     * button hidden; handlerSecondCount counts it down once per second.
     */
    private int portfolioArrarySize, portfolioArraryCurrentIndex, countSeconds = 5;
    /**
     * Set from the intent extra "isFromTreasure"; when true the progress bar and the send button
     * take their alternative drawables.
     */
    private boolean isTreasureContents;

    /**
     * True when the mission's status was already "4" on entry; it blocks the photo chooser and the
     * text editor and keeps finishWithFirstComplete from reporting a new completion.
     */
    private boolean alreadyCompletedMission;

    private ImageView mMissionIntro, mMissionOutro, mMissionDesc, mMissionPortfolio, iv_war_add_photo, mBg;
    private RelativeLayout war_report_text_layout, vp_btn_war_input_report_text;
    private RelativeLayout bitmap_layout_war_mission, war_rl_question_report_check;
    private EditText war_report_text_edit;
    private AlertDialog.Builder builder;
    /**
     * Download URLs of the uploaded photo and thumbnail, written by uploadPhoto and sent inside
     * mission_data by sendSubmitData; handler case 3 empties both so the report can go out without
     * a photo.
     */
    private String img_MyAWS3Urls = "", img_MyAWS3ThumUrls = "";

    /**
     * mDBA_explain_image holds a JSON object whose keys "1", "2", … map to explanation image
     * names; mDBA_qnabody_img names the question page background; both are file names relative to
     * getContentsPath().
     */
    private String mission_code, mDBA_intro_media, mDBA_closing_media, mDBA_explain_image,
            mDBA_qnabody_img, mDBA_mission_code, mDBA_portfolio_img;
    private String mDBA_bg_img;

    private ImageView vp_btn_war_input_report_input_text_img;
    private Button vp_btn_war_input_photo, war_report_text_send, war_btn_again, war_btn_next_mission;
    private ImageButton mBtn_back;
    private Button mBtn_next, mBtn_seconds, mBtn_prev;
    /**
     * Target file that the camera writes to on the branch where checkOsVersionForSaf() is false;
     * onActivityResult reads the photo back from this path.
     */
    private String mFilePathFromSelection;
    /**
     * Uri of the chosen photo: the camera output file, or a MediaStore content Uri found by
     * getUriFromPath for a stored path.
     */
    private Uri outputFileUriFromSelection;
    /**
     * Descriptor opened on the photo's Uri so the EXIF orientation can be read through
     * ExifInterface(FileDescriptor) on API 24 and up.
     */
    private ParcelFileDescriptor inputPFD;
    /**
     * Request codes told apart in onActivityResult: 701 for a camera capture and PICK_FROM_GALLERY
     * (101) for a gallery pick.
     */
    private final int CAPTURE_IMAGE_FROM_SELECTION = 701;  //request code
    private final static int PICK_FROM_GALLERY = 101;
    private Animation startAnimation;
    /**
     * imgFile and pathImage are scratch fields; each page change writes both before use, so
     * neither keeps a meaning between steps.
     */
    private File imgFile;
    /**
     * imageBitmap is the page image on screen and is recycled before the next one is decoded;
     * imageBitmapPhoto is the user's photo, scaled and rotated, which sendReport saves and
     * uploads.
     */
    private Bitmap imageBitmap,imageBitmapBg, imageBitmapPhoto, pBitmap,pBitmapThumb;
    private String pathImage;
    /**
     * Derived in onCreate from the intro and closing fields; they decide whether the INTRO and
     * OUTRO pages exist and whether each shows an image or plays a video.
     */
    boolean mIsIntroExisted,mIsOutroExisted;
    boolean mIsIntroImage,mIsOutroImage;
    private VideoView mVideoView;
    /**
     * Spinner shown for the whole upload; handler cases 3, 5 and 6 dismiss it and set the field to
     * null.
     */
    ProgressDialog HProgressDialog;

    /**
     * Value countSeconds goes back to when a countdown ends, so the next portfolio page starts
     * from 5 again.
     */
    private final int COUNT_SECONDS = 5;

    /**
     * S3 TransferManager built in uploadPhoto for REAL and TEST server types and shut down once
     * both files are up.
     */
    private TransferManager manager;//s3 소켓라이브러리
    /**
     * Local paths of the saved photo and thumbnail; uploadPhoto points them at the renamed files
     * when renaming succeeds, and the retry in handler case 5 uploads them again.
     */
    private String filePathUpload;
    private String filePathThumbUpload;
    /**
     * pf_code of the first entry returned by the team portfolio list; sharePortfolio sends it.
     */
    private String pfCode;

    /**
     * Copied from the intent extras "ict_point" and "ict_point_t" and sent back unchanged with the
     * submit request.
     */
    private String missionPoint, missionTitle;

    private LinearLayout mMissionQuestion, mMissionQuestionOX, mMissionQuestionShort, mMissionQuestionLine;
    private RelativeLayout mMissionQuestionPhoto;
    private LinearLayout war_rl_question_report_rlt;
    private TextView tv_btn_war_input_photo, war_rl_question_report_more,
            war_rl_question_report_title, vp_btn_war_input_report_input_text, war_report_text_count, war_rl_question_report_review_title;

    /**
     * Opened on the first queryMissionReport call and reused afterwards.
     */
    private WarQnAReportDBAdapter mDBA;

    private ProgressBar mLoadingProgressBar;

    /**
     * Image names parsed from the DB JSON in onCreate, in key order "1".."n"; their sizes live in
     * explainArrarySize and portfolioArrarySize.
     */
    private List<String> explainArrary;
    private List<String> portfolioArrary;

    private Button war_rl_question_report_bottom_share;
    private RelativeLayout war_rl_question_report_bottom;
    private RelativeLayout war_rl_question_report_title_layout;
    private RelativeLayout war_rl_question_report_top_cancel;
    private RelativeLayout war_rl_question_report_policy;
    private ImageView war_rl_question_report_check_img;
    private RelativeLayout war_top_layout;
    private RelativeLayout war_bottom_layout;
    private RelativeLayout war_rl_page_progress_bar_bg, war_rl_page_progress_bar_point;

    /**
     * Absolute path of the camera temp file from createImageFile; onSaveInstanceState keeps it so
     * the result can still be found if the activity is recreated while the camera app is open.
     */
    private String mCurrentPhotoPath;

    /**
     * Display name of the last copy made by saveFileToGallery.
     */
    private String galleryFileName;

    /**
     * isSending covers the final submit step; isSubmitPending is volatile because the submit
     * thread clears it while onClick reads it on the UI thread.
     */
    private boolean isSending;//이중전송방지
    private volatile boolean isSubmitPending;

    /**
     * Video position saved in onPause and restored with seekTo in onResume.
     */
    private int seekPosion;

    /**
     * Page types in the order the next button walks them; INTRO, PORTFOLIO and OUTRO are each
     * skipped when their content is absent.
     */
    private enum WarState{
        INTRO, DESC ,QUESTION, PORTFOLIO, OUTRO
    }

    /**
     * Current page type; onClick, onPause, onResume and the touch routers branch on it.
     */
    private WarState currentState;

    /**
     * Set as soon as next is pressed on the question page and cleared on each path that stops
     * (toast, cancelled dialog, upload retry offer, save failure), so only one confirm-and-upload
     * runs at a time.
     */
    private boolean isSendingForPhoto;//이중전송 방지

    //스와이프 추가
    private float xAtDown = 0;
    /**
     * Limit shared by httpFailCount (submit failures) and uploadFailCount (upload failures);
     * neither counter is increased for the last mission, so there the retry dialogs keep coming
     * back.
     */
    private final int HTTP_RETRY_COUNT = 2;
    private int httpFailCount = 0, uploadFailCount = 0;
    /**
     * Set to true before the background submit that follows an upload, and to false for the one
     * extra send made once httpFailCount has reached the limit; mResponseHandler only completes
     * the mission on success when doRetry is false or the mission has no later pages.
     */
    private boolean doRetry = false;
    /**
     * True while a submit-retry dialog is pending; on the last mission the next button does
     * nothing during that time.
     */
    private boolean isShowingNetworkErrorPopup = false;

    //zoom 관련 변수들
    private Rect recZoomLayout = new Rect();
    /**
     * Times of the last two ACTION_DOWN events in milliseconds; their gap decides whether a double
     * tap happened.
     */
    private long oldTime = 0, newTime = 0;

    /**
     * Gesture modes held in mode: NONE after fingers lift, DRAG after one finger goes down, ZOOM
     * after a second finger goes down.
     */
    private static final int NONE = 0;
    private static final int DRAG = 1;
    private static final int ZOOM = 2;

    /**
     * Longest gap in milliseconds between two touches that still counts as a double tap.
     */
    private static final int MAX_DURATION = 200;

    private int mode = 0;

    /**
     * posX1/posY1 are the drag anchor, moved after each pan step; the *Double fields remember the
     * previous and current tap positions for double-tap detection.
     */
    private int posX1 = 0, posX2 = 0, posY1 = 0, posY2 = 0;
    private int posX1Double = 0, posX2Double = 0, posY1Double = 0, posY2Double = 0;
    /**
     * oldDist and newDist are the distances between two fingers; zoomRatio is the scale worked out
     * from their change.
     */
    private float oldDist = 1f, newDist = 1f, zoomRatio;

    /**
     * Scale limits: 1.0 is the unzoomed image and 5.0 is the deepest zoom that pinch or double tap
     * can reach.
     */
    private float zoomMaxRatio = 5.0f, zoomMinRatio = 1.0f;

    /**
     * A drag moves the pivot only after 20 px of finger travel; the pivot shift is 2 × delta ÷
     * scale, e.g. 40 px at scale 5 moves it by 16 px.
     */
    private float dragMargin = 20.0f,dragSensibility = 2.0f;
    /**
     * A pinch step needs a 20 px change in finger spread; the scale changes by change ÷ 500, so a
     * 250 px wider spread adds 0.5.
     */
    private float zoomMargin = 20.0f,zoomSensibility = 500.0f;
    /**
     * Two taps count as a double tap only if they land less than 50 px apart on both axes.
     */
    private float doubleTapSensibility = 50.0f;

    /**
     * State of the policy checkbox; it starts checked and showAlertSend refuses to continue while
     * it is false.
     */
    private boolean isChecked = true;


    /**
     * Reads the restored camera path, checks the global education list, loads the mission's DB
     * row, parses the image lists, wires every view, picks the first page, restores the draft
     * photo and text, then counts the pages for the progress bar.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // hide window title바
        super.onCreate(savedInstanceState);
        // The camera temp path must come back before anything else, since onActivityResult may run
        // right after a recreate and reads mCurrentPhotoPath.
        if (savedInstanceState != null) {
            mCurrentPhotoPath = savedInstanceState.getString("mCurrentPhotoPath");
        }
        // Window features have to be requested before setContentView.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.ct_act_war_mission);

        // Without an education list nothing below can be looked up by index, so the task is
        // cleared, Intro is started and the process exits.
        if(PelrolixConfig.instance().getGlobalEC() == null || PelrolixConfig.instance().getGlobalEC().size() == 0){
            CLog.d("ijk_ct", "payment error 3 - Report");
            finishAffinity();
            startActivity(new Intent(CTWarMissionActivityReport.this, Intro.class));
            System.exit(0);
        }else {

            if (PelrolixConfig.instance().getGlobalEC() == null || PelrolixConfig.instance().getGlobalEC().size() == 0) {

                CLog.d("ijk_ct", "payment error 12");

                finishAffinity();
                startActivity(new Intent(CTWarMissionActivityReport.this, Intro.class));
                System.exit(0);

            } else {
                war_top_layout = (RelativeLayout) findViewById(R.id.war_top_layout);
                war_bottom_layout = (RelativeLayout) findViewById(R.id.war_bottom_layout);

                // g_EduListIndex selects the current education entry; its contents style decides
                // whether the top and bottom bars stay fixed or fade in and hide themselves.
                String sContentsStyle = PelrolixConfig.instance().getGlobalEC().get(PelrolixConfig.instance().getGlobalCP().g_EduListIndex).g_contents_style;

                if (PelrolixConfig.instance().noSwipeAndShowNaviAtBottomAndIctStyle(sContentsStyle)) {
                    war_top_layout.setVisibility(View.VISIBLE);
                    war_bottom_layout.setVisibility(View.VISIBLE);
                } else {
                    // Fades the bars in and schedules them to hide after 3 seconds.
                    showTopBottomLayout(true);
                }

                startAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.ct_blink_button);

                war_btn_again = (Button) findViewById(R.id.war_btn_again);
                war_btn_again.setVisibility(View.INVISIBLE);
                war_btn_again.setOnClickListener(this);

                war_btn_next_mission = (Button) findViewById(R.id.war_btn_next_mission);
                war_btn_next_mission.setVisibility(View.INVISIBLE);
                war_btn_next_mission.setOnClickListener(this);

                Intent intent = getIntent();

                missionPoint = intent.getStringExtra("ict_point");
                missionTitle = intent.getStringExtra("ict_point_t");


                // Default -1 when the extra is missing; the value is used as an index into the
                // global mission list a few lines below.
                int index = intent.getIntExtra("war_mission_index", -1);

                mission_index = index;

                String missionCode = intent.getStringExtra("war_mission_code");

                mission_code = missionCode;

                // Fills mDBA_explain_image and mDBA_qnabody_img from the local DB; it has to run
                // before the JSON parsing below reads them.
                queryMissionReport(mission_code);

                isTreasureContents = intent.getBooleanExtra("isFromTreasure", false);

                // In this code status "4" means completed; handler case 1 writes the same value
                // after a successful submit.
                if (PelrolixConfig.instance().getGloablEMC().get(mission_index).g_mission_status.equals("4")) {
                    alreadyCompletedMission = true;
                } else {
                    alreadyCompletedMission = false;
                }

                // Example: {"1":"a.png","2":"b.png"} gives explainArrarySize 2 and the list
                // [a.png, b.png]. Keys must run from 1 to n with no gap, because getString throws
                // at the first missing key and the loop stops there. A failed parse is only
                // logged.
                try {
                    JSONObject obj = new JSONObject(mDBA_explain_image);
                    explainArrarySize = obj.length();
                    explainArrary = new ArrayList<String>();
                    for (int turn = 0; turn < explainArrarySize; turn++) {
                        String imgUrl = obj.getString(String.valueOf(turn + 1));
                        explainArrary.add(imgUrl);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Parsed the same way as the explanation list, and only when a portfolio JSON is
                // present; otherwise portfolioArrarySize stays 0 and doAfterFinishingUpload skips
                // the portfolio pages.
                if (mDBA_portfolio_img != null) {
                    try {
                        JSONObject obj = new JSONObject(mDBA_portfolio_img);
                        portfolioArrarySize = obj.length();
                        portfolioArrary = new ArrayList<String>();
                        for (int turn = 0; turn < portfolioArrarySize; turn++) {
                            String imgUrl = obj.getString(String.valueOf(turn + 1));
                            portfolioArrary.add(imgUrl);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }


                bitmap_layout_war_mission = (RelativeLayout) findViewById(R.id.bitmap_layout_war_mission);
                bitmap_layout_war_mission.setClickable(true);
                // Touch router for the page area: it swallows input while the completion title
                // shows, closes the editor on a tap below it, hands touches to the zoom code on
                // portfolio pages when magnifying is on, and otherwise turns swipes into next/prev
                // clicks and taps into showing or hiding the bars.
                bitmap_layout_war_mission.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // The completion title is visible only after the last mission is finished;
                        // consuming every touch here stops any further navigation.
                        if (war_rl_question_report_title_layout.getVisibility() == View.VISIBLE) {
                            return true;
                        } else if (war_report_text_layout.getVisibility() == View.VISIBLE) {
                            if (event.getAction() == MotionEvent.ACTION_UP) {
                                float xPosition = event.getX();
                                float yPosition = event.getY();
                                CLog.d("ijk_ct", "1 war_report_text_layout visible Touch xTextLayout is " + war_report_text_layout.getWidth() + "/yTextLayout is " + war_report_text_layout.getHeight());
                                CLog.d("ijk_ct", "1 war_report_text_layout visible Touch xPosition is " + xPosition + "/yPosition is " + yPosition);

                                // Touch coordinates are relative to this layout, so a tap within
                                // the editor's width but lower than its height lies below the
                                // editor box and closes it.
                                if (xPosition < war_report_text_layout.getWidth() && yPosition > war_report_text_layout.getHeight()) {
                                    hideSendTextAndIme();
                                }
                            }
                            return true;
                        } else {
                            if (PelrolixConfig.instance().getMagnifyPortfolio()) {
                                if (currentState == WarState.PORTFOLIO) {
                                    magnifyPortfolio(v, event);
                                    return true;
                                }
                            }
                            String sContentsStyle = PelrolixConfig.instance().getGlobalEC().get(PelrolixConfig.instance().getGlobalCP().g_EduListIndex).g_contents_style;
                            if (!PelrolixConfig.instance().noSwipeAndShowNaviAtBottomAndIctStyle(sContentsStyle)) {
                                // Returning false on DOWN lets the view's click handling see the
                                // gesture as well; xAtDown is kept for the matching UP.
                                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                                    xAtDown = event.getX();
                                    CLog.d("ijk", "act_war_mission onTouch ACTION_DOWN x is " + xAtDown);
                                    return false;
                                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                                    float x = event.getX();
                                    float xDelta = Math.abs(xAtDown - x);
                                    CLog.d("ijk", "act_war_mission onTouch ACTION_UP x is " + x);
                                    CLog.d("ijk", "act_war_mission onTouch ACTION_UP xDelta is " + xDelta);
                                    // Less than 50 px of horizontal travel counts as a tap and
                                    // toggles the bars; e.g. down at x=300, up at x=320 gives 20
                                    // and toggles.
                                    if (50 > xDelta) {
                                        CLog.d("ijk", "act_war_mission onTouch touch");
                                        boolean isShowing = false;
                                        if (war_bottom_layout.getVisibility() == View.VISIBLE) {
                                            isShowing = true;
                                        }
                                        if (isShowing) {
                                            showTopBottomLayout(false);
                                        } else {
                                            showTopBottomLayout(true);
                                        }
                                        return false;
                                    }
                                    // A leftward movement (x fell) acts as next, a rightward one
                                    // as prev, each only if that button is visible, so a swipe
                                    // obeys the same limits as the button, such as the portfolio
                                    // countdown; e.g. down at 400, up at 250 gives 150 and goes to
                                    // next.
                                    if (x < xAtDown) {
                                        CLog.d("ijk", "act_war_mission onTouch move right");
                                        if (mBtn_next.getVisibility() == View.VISIBLE) {
                                            mBtn_next.performClick();
                                        }

                                    } else {
                                        CLog.d("ijk", "act_war_mission onTouch move left");
                                        if (mBtn_prev.getVisibility() == View.VISIBLE) {
                                            mBtn_prev.performClick();
                                        }
                                    }
                                }
                            }
                            return true;
                        }
                    }
                });

                TextView tv_title = (TextView) findViewById(R.id.tv_title);
                // The screen title comes from the global mission entry for mission_index.
                tv_title.setText(PelrolixConfig.instance().getGloablEMC().get(mission_index).g_mission_title);

                String sContentsStyle_title = PelrolixConfig.instance().getGlobalEC().get(PelrolixConfig.instance().getGlobalCP().g_EduListIndex).g_contents_style;
                if (PelrolixConfig.instance().noSwipeAndShowNaviAtBottomAndIctStyle(sContentsStyle_title)) {
                    tv_title.setVisibility(View.INVISIBLE);
                }

                war_rl_page_progress_bar_bg = (RelativeLayout) findViewById(R.id.war_rl_page_progress_bar_bg);
                war_rl_page_progress_bar_point = (RelativeLayout) findViewById(R.id.war_rl_page_progress_bar_point);

                String sContentsStyle_progress = PelrolixConfig.instance().getGlobalEC().get(PelrolixConfig.instance().getGlobalCP().g_EduListIndex).g_contents_style;
                // Style-specific bar drawable; when the treasure flag is also set, the treasure
                // drawable below replaces it because it is set later.
                if (PelrolixConfig.instance().noSwipeAndShowNaviAtBottomAndIctStyle(sContentsStyle_progress)) {
                    war_rl_page_progress_bar_point.setBackgroundResource(R.drawable.ct_seekbar_layout_ictstyle);
                }

                if (isTreasureContents) {
                    war_rl_page_progress_bar_point.setBackgroundResource(R.drawable.ct_seekbar_layout_tr);
                }

                mBtn_back = (ImageButton) findViewById(R.id.war_btn_back);
                mBtn_back.setOnClickListener(this);

                mBtn_next = (Button) findViewById(R.id.war_btn_next);
                mBtn_next.setOnClickListener(this);

                mBtn_seconds = (Button) findViewById(R.id.war_btn_seconds);
                // mBtn_seconds stays hidden until a portfolio page starts its countdown.
                mBtn_seconds.setVisibility(View.INVISIBLE);

                mBtn_prev = (Button) findViewById(R.id.war_btn_prev);
                mBtn_prev.setOnClickListener(this);
                // Nothing comes before the first page, so prev starts hidden; page changes show it
                // again.
                mBtn_prev.setVisibility(View.INVISIBLE);

                mVideoView = (VideoView) findViewById(R.id.war_vv_surface_view);
                mMissionIntro = (ImageView) findViewById(R.id.war_iv_intro);
                mMissionOutro = (ImageView) findViewById(R.id.war_iv_outro);
                mMissionDesc = (ImageView) findViewById(R.id.war_lv_desc);
                mMissionPortfolio = (ImageView) findViewById(R.id.war_lv_portfolio);
                mMissionDesc.setVisibility(View.GONE);

                mBg = (ImageView) findViewById(R.id.war_iv_bg);

                // The background image is looked up first in this mission's folder and then in the
                // shared map folder.
                mDBA_bg_img = "bg.png";

                pathImage = getContentsPath() + mDBA_bg_img;
                imgFile = new File(pathImage);

                if (imgFile.exists() == false) {
                    pathImage = getContentsPathForMapFolder() + mDBA_bg_img;
                }

                imgFile = new File(pathImage);

                if (imgFile.exists()) {
                    imageBitmapBg = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
                    BitmapDrawable background = new BitmapDrawable(imageBitmapBg);
                    mBg.setBackground(background);
                }

                // The intro exists only if intro.mp4 is found in either folder; finding it sets
                // the intro flag to 1 and the type to 0, which marks a video.
                mDBA_intro_media = "intro.mp4";
                pathImage = getContentsPath() + mDBA_intro_media;
                imgFile = new File(pathImage);

                if (imgFile.exists() == false) {
                    pathImage = getContentsPathForMapFolder() + mDBA_intro_media;
                }

                imgFile = new File(pathImage);

                if (imgFile.exists()) {
                    mDBA_has_intro = 1;
                    mDBA_intro_type = 0;
                }

                if (mDBA_has_intro == 1) {
                    mIsIntroExisted = true;
                } else {
                    mIsIntroExisted = false;
                }

                if (mDBA_intro_type == 1) {
                    mIsIntroImage = true;
                } else {
                    mIsIntroImage = false;
                }

                // With the closing fields at 0 there is no outro, and the mission ends after the
                // question page or the portfolio pages.
                if (mDBA_has_closing == 1) {
                    mIsOutroExisted = true;
                } else {
                    mIsOutroExisted = false;
                }

                if (mDBA_closing_type == 1) {
                    mIsOutroImage = true;
                } else {
                    mIsOutroImage = false;
                }

                // First page: INTRO when an intro exists, otherwise DESC showing the first
                // explanation image.
                if (mIsIntroExisted) {
                    currentState = WarState.INTRO;
                    if (mIsIntroImage) {
                        mVideoView.setVisibility(View.GONE);

                        pathImage = getContentsPath() + mDBA_intro_media;
                        imgFile = new File(pathImage);
                        if (imgFile.exists()) {
                            imageBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
                            mMissionIntro.setImageBitmap(imageBitmap);
                        }

                    } else {
                        mMissionIntro.setVisibility(View.GONE);
                        pathImage = getContentsPath() + mDBA_intro_media;
                        imgFile = new File(pathImage);
                        if (imgFile.exists() == false) {
                            pathImage = getContentsPathForMapFolder() + mDBA_intro_media;
                        }

                        setVideoView("file://" + pathImage);

                        mVideoView.start();

                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                    }

                } else {
                    currentState = WarState.DESC;
                    mVideoView.setVisibility(View.GONE);
                    mMissionIntro.setVisibility(View.GONE);

                    // Without an intro the first explanation image is shown directly;
                    // explainArraryCurrentIndex starts at 0.
                    pathImage = getContentsPath() + explainArrary.get(0);
                    explainArraryCurrentIndex = 0;
                    imgFile = new File(pathImage);
                    if (imgFile.exists()) {
                        imageBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
                        mMissionDesc.setImageBitmap(imageBitmap);
                    }

                    mMissionDesc.setVisibility(View.VISIBLE);

                    mBtn_prev.setVisibility(View.INVISIBLE);
                }

                // Only the report layout (mMissionQuestionPhoto) is used here; the other question
                // layouts are hidden.
                mMissionQuestion = (LinearLayout) findViewById(R.id.war_rl_question);
                mMissionQuestion.setVisibility(View.GONE);
                mMissionQuestionOX = (LinearLayout) findViewById(R.id.war_rl_question_ox);
                mMissionQuestionOX.setVisibility(View.GONE);
                mMissionQuestionShort = (LinearLayout) findViewById(R.id.war_rl_question_short);
                mMissionQuestionShort.setVisibility(View.GONE);
                mMissionQuestionLine = (LinearLayout) findViewById(R.id.war_rl_question_line);
                mMissionQuestionLine.setVisibility(View.GONE);

                mMissionQuestionPhoto = (RelativeLayout) findViewById(R.id.war_rl_question_report);
                mMissionQuestionPhoto.setVisibility(View.GONE);

                vp_btn_war_input_photo = (Button) findViewById(R.id.vp_btn_war_input_report);
                vp_btn_war_input_photo.setOnClickListener(this);
                vp_btn_war_input_photo.setVisibility(View.VISIBLE);

                tv_btn_war_input_photo = (TextView) findViewById(R.id.tv_btn_war_input_report);
                tv_btn_war_input_photo.setOnClickListener(this);
                tv_btn_war_input_photo.setVisibility(View.VISIBLE);

                iv_war_add_photo = (ImageView) findViewById(R.id.iv_war_add_report);
                iv_war_add_photo.setOnClickListener(this);
                iv_war_add_photo.setVisibility(View.INVISIBLE);
                iv_war_add_photo.setClickable(true);

                // Same routing as the page area, but for the photo preview. When the editor is
                // open any UP closes it. A tap under 50 px returns false, so the view's click
                // listener opens the photo chooser.
                iv_war_add_photo.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (war_rl_question_report_title_layout.getVisibility() == View.VISIBLE) {
                            return true;
                        } else if (war_report_text_layout.getVisibility() == View.VISIBLE) {
                            if (event.getAction() == MotionEvent.ACTION_UP) {
                                float xPosition = event.getX();
                                float yPosition = event.getY();
                                CLog.d("ijk_ct", "2 war_report_text_layout visible Touch xTextLayout is " + war_report_text_layout.getWidth() + "/yTextLayout is " + war_report_text_layout.getHeight());
                                CLog.d("ijk_ct", "2 war_report_text_layout visible Touch xPosition is " + xPosition + "/yPosition is " + yPosition);
                                hideSendTextAndIme();//이미지를 터치하면 키보드 내리게
                            }

                            return true;
                        } else {
                            if (PelrolixConfig.instance().getMagnifyPortfolio()) {
                                if (currentState == WarState.PORTFOLIO) {
                                    magnifyPortfolio(v, event);
                                    return true;
                                }
                            }

                            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                                xAtDown = event.getX();
                                CLog.d("ijk", "act_war_mission onTouch ACTION_DOWN x is " + xAtDown);
                                return false;
                            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                                float x = event.getX();
                                float xDelta = Math.abs(xAtDown - x);
                                CLog.d("ijk", "act_war_mission onTouch ACTION_UP x is " + x);
                                CLog.d("ijk", "act_war_mission onTouch ACTION_UP xDelta is " + xDelta);
                                if (50 > xDelta) {
                                    return false;
                                }
                                if (x < xAtDown) {
                                    CLog.d("ijk", "act_war_mission onTouch move right");
                                    if (mBtn_next.getVisibility() == View.VISIBLE) {
                                        mBtn_next.performClick();
                                    }
                                } else {
                                    CLog.d("ijk", "act_war_mission onTouch move left");
                                    if (mBtn_prev.getVisibility() == View.VISIBLE) {
                                        mBtn_prev.performClick();
                                    }
                                }
                            }

                            return true;
                        }
                    }
                });

                war_rl_question_report_policy = (RelativeLayout) findViewById(R.id.war_rl_question_report_policy);
                war_rl_question_report_policy.setVisibility(View.INVISIBLE);

                war_rl_question_report_review_title = (TextView) findViewById(R.id.war_rl_question_report_review_title);

                war_rl_question_report_check_img = (ImageView) findViewById(R.id.war_rl_question_report_check_img);
                war_rl_question_report_check = (RelativeLayout) findViewById(R.id.war_rl_question_report_check);
                // Flips the policy flag and switches the check image to match.
                war_rl_question_report_check.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (isChecked) {
                            isChecked = false;
                            war_rl_question_report_check_img.setImageResource(R.drawable.war_policy_check_white);
                        } else {
                            isChecked = true;
                            war_rl_question_report_check_img.setImageResource(R.drawable.war_policy_check_on_white);
                        }
                    }
                });

                war_rl_question_report_more = (TextView) findViewById(R.id.war_rl_question_report_more);
                war_rl_question_report_more.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showUGCTermsDialog();
                    }
                });

                war_rl_question_report_rlt = (LinearLayout) findViewById(R.id.war_rl_question_report_rlt);
                war_rl_question_report_rlt.setBackgroundResource(R.drawable.ct_main_view_round_bg_edge);

                vp_btn_war_input_report_text = (RelativeLayout) findViewById(R.id.vp_btn_war_input_report_text);
                // The text box opens the editor, or closes it when it is already open; it does
                // nothing once the completion title shows.
                vp_btn_war_input_report_text.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (war_rl_question_report_title_layout.getVisibility() == View.VISIBLE) {
                            return;
                        } else if (war_report_text_layout.getVisibility() == View.VISIBLE) {
                            hideSendTextAndIme();
                        } else {
                            showReportTextWindow();
                        }
                    }
                });

                vp_btn_war_input_report_input_text_img = (ImageView) findViewById(R.id.vp_btn_war_input_report_input_text_img);

                vp_btn_war_input_report_input_text = (TextView) findViewById(R.id.vp_btn_war_input_report_input_text);
                vp_btn_war_input_report_input_text.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        // The hint image shows only while the preview text is empty.
                        if (vp_btn_war_input_report_input_text.getText().length() > 0) {
                            vp_btn_war_input_report_input_text_img.setVisibility(View.INVISIBLE);
                        } else {
                            vp_btn_war_input_report_input_text_img.setVisibility(View.VISIBLE);
                        }
                    }
                });

                war_rl_question_report_title = (TextView) findViewById(R.id.war_rl_question_report_title);
                war_rl_question_report_title_layout = (RelativeLayout) findViewById(R.id.war_rl_question_report_title_layout);
                war_rl_question_report_bottom = (RelativeLayout) findViewById(R.id.war_rl_question_report_bottom);

                war_rl_question_report_bottom_share = (Button) findViewById(R.id.war_rl_question_report_bottom_share);
                // Share on the completion screen first fetches the team portfolio list; its
                // response handler then shares the first entry.
                war_rl_question_report_bottom_share.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //여기에서 api 호출하자
                        getTeamPortfolioListForMSG();
                    }
                });

                war_rl_question_report_top_cancel = (RelativeLayout) findViewById(R.id.war_rl_question_report_top_cancel);
                // Leaves the completion screen and sends the completion result back to the caller
                // if this visit completed the mission.
                war_rl_question_report_top_cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finishWithFirstComplete();
                    }
                });

                war_rl_question_report_top_cancel.setVisibility(View.INVISIBLE);

                war_report_text_layout = (RelativeLayout) findViewById(R.id.war_report_text_layout);
                war_report_text_edit = (EditText) findViewById(R.id.war_report_text_edit);
                war_report_text_count = (TextView) findViewById(R.id.war_report_text_count);
                war_report_text_edit.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        // Shows the count as "n / 500", e.g. 37 characters shows "37 / 500".
                        war_report_text_count.setText(s.length() + " / 500");
                    }
                });

                war_report_text_send = (Button) findViewById(R.id.war_report_text_send);
                if (isTreasureContents)
                    war_report_text_send.setBackgroundResource(R.drawable.z_ct_btn_style_1_tr);
                war_report_text_send.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Copies the editor text into the preview field, which is what gets saved
                        // and submitted, then clicks next, which on the question page checks the
                        // input and starts the send.
                        vp_btn_war_input_report_input_text.setText(war_report_text_edit.getText());
                        mBtn_next.performClick();
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(war_report_text_edit.getWindowToken(), 0);
                    }
                });

                mLoadingProgressBar = (ProgressBar) findViewById(R.id.LoadingProgressBar);

                // Restores the draft photo; getPhotoPath returns "not_found" when nothing was
                // saved for this user, education and mission.
                pathImage = getPhotoPath();
                if (pathImage.equals("not_found") == false) {

                    imgFile = new File(pathImage);

                    if (imgFile.exists()) {
                        int nNotWorkCnt = 0;
                        // Without SAF the file is decoded and scaled by setImage; with SAF the
                        // bitmap is read through a MediaStore Uri resolved from the stored path.
                        if (PelrolixConfig.instance().checkOsVersionForSaf() == false) {
                            setImage();
                        } else {
                            outputFileUriFromSelection = getUriFromPath(pathImage);
                            try {
                                imageBitmapPhoto = MediaStore.Images.Media.getBitmap(getContentResolver(), outputFileUriFromSelection);
                                inputPFD = getContentResolver().openFileDescriptor(outputFileUriFromSelection, "r");

                                // A photo bigger than the configured camera maximum in either
                                // dimension is counted as unusable and the preview is not shown.
                                if (imageBitmapPhoto.getHeight() > PelrolixConfig.instance().getCameraImageHeightMax() ||
                                        imageBitmapPhoto.getWidth() > PelrolixConfig.instance().getCameraImageWidthMax()) {
                                    nNotWorkCnt++;
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            // The ExifInterface(FileDescriptor) constructor needs API 24; the
                            // bitmap is rotated by the EXIF angle so the preview shows upright.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && inputPFD != null) {
                                FileDescriptor fd = inputPFD.getFileDescriptor();

                                ExifInterface exif = null;
                                try {
                                    exif = new ExifInterface(fd);
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                                int orientation = exif != null ? exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL) : ExifInterface.ORIENTATION_NORMAL;
                                int exifDegree = CUUtil.exifOrientationToDegrees(orientation);
                                imageBitmapPhoto = CUUtil.rotate(imageBitmapPhoto, exifDegree);
                            }
                        }

                        if (nNotWorkCnt == 0) {
                            iv_war_add_photo.setImageBitmap(imageBitmapPhoto);
                            iv_war_add_photo.setScaleType(ImageView.ScaleType.CENTER_CROP);
                            iv_war_add_photo.setVisibility(View.VISIBLE);
                            vp_btn_war_input_photo.setVisibility(View.INVISIBLE);
                        }
                    }
                }

                // Restores the draft report text into both the preview field and the editor.
                String reportText = getReportText();
                if (reportText.equals("not_found") == false) {
                    vp_btn_war_input_report_input_text.setText(reportText);
                    war_report_text_edit.setText(reportText);
                }

                // Pages = intro (0 or 1) + explanation images + 1 question page + portfolio images
                // + outro (0 or 1); e.g. intro, 3 explanations, 2 portfolio images and no outro
                // give 7, and page 1 fills 1/7 of the bar.
                totalMissionCount = 0;
                currentMissionIndex = 1;
                //총 몇개 페이지 인지 알아리자
                if (mIsIntroExisted) {
                    totalMissionCount = totalMissionCount + 1;
                }
                totalMissionCount = totalMissionCount + explainArrarySize;

                totalMissionCount = totalMissionCount + 1;//질문 던지는 페이지

                totalMissionCount = totalMissionCount + portfolioArrarySize;

                if (mIsOutroExisted) {
                    totalMissionCount = totalMissionCount + 1;
                }
            }
        }

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps the camera temp path across a recreate; onCreate reads it back.
        outState.putString("mCurrentPhotoPath", mCurrentPhotoPath);
    }

    /**
     * Shows the terms text with one button that only closes it.
     */
    private void showUGCTermsDialog(){
        AlertDialog.Builder alertdialog = new AlertDialog.Builder(this);

        alertdialog.setTitle(R.string.ct_string_191);
        alertdialog.setMessage(R.string.ct_string_192).setCancelable(false)
                .setPositiveButton(R.string.com_02, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int i) {
                    }
                });

        AlertDialog alert = alertdialog.create();
        alert.show();
    }

    /**
     * Back confirmation: the positive button leaves through finishWithFirstComplete and the
     * negative one only closes the dialog.
     */
    private void showBackPopup(){
        AlertDialog.Builder alertdialog = new AlertDialog.Builder(this);

        alertdialog.setTitle(R.string.ct_string_227);
        alertdialog.setMessage(getString(R.string.ct_string_226)).setCancelable(false)
                .setPositiveButton(R.string.csf_op3, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int i) {
                        finishWithFirstComplete();
                    }
                })
                .setNegativeButton(R.string.csf_op4, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });

        AlertDialog alert = alertdialog.create();
        alert.show();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // The progress bar is sized here because the bar's width is 0 until layout has run, and
        // showPrgoressPage scales by that width.
        showPrgoressPage();
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    public void onClick(View v) {
        // Once the completion title is visible, taps on the preview are ignored.
        if (v == iv_war_add_photo) {
            if (war_rl_question_report_title_layout.getVisibility() == View.VISIBLE) {
                return;
            }

            showChoiceList();

        } else if (v == vp_btn_war_input_photo || v == tv_btn_war_input_photo) {
            showChoiceList();
        } else if (v == mBtn_back) {
            showBackPopup();
        } else if (v == mBtn_prev) {
            // Any page change first resets the portfolio zoom, so the next image starts at scale
            // 1.
            if (PelrolixConfig.instance().getMagnifyPortfolio()) {
                clearZoomRatio();
            }

            // On DESC, prev steps back one explanation image; stepping back from index 0 returns
            // to the intro.
            if (currentState == WarState.DESC) {
                explainArraryCurrentIndex -= 1;

                if (explainArraryCurrentIndex >= 0) {
                    // The old page bitmap is recycled and the view cleared before decoding the
                    // previous image, so only one page bitmap is held at a time.
                    if (imageBitmap != null) {
                        imageBitmap.recycle();
                    }
                    mMissionDesc.setImageBitmap(null);
                    pathImage = getContentsPath() + explainArrary.get(explainArraryCurrentIndex);
                    imgFile = new File(pathImage);
                    if (imgFile.exists()) {
                        imageBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
                        mMissionDesc.setImageBitmap(imageBitmap);
                    }

                    // Prev is hidden on the first explanation page only when there is no intro to
                    // go back to.
                    if (explainArraryCurrentIndex == 0 && !mIsIntroExisted) {
                        mBtn_prev.setVisibility(View.INVISIBLE);
                    }

                    //페이지 다운
                    currentMissionIndex = currentMissionIndex - 1;
                    showPrgoressPage();
                } else {
                    // The index went below 0, so the intro comes back: an image intro is decoded
                    // again, a video intro restarts with rotation unlocked.
                    if (mIsIntroImage) {
                        pathImage = getContentsPath() + mDBA_intro_media;
                        imgFile = new File(pathImage);
                        if (imgFile.exists()) {
                            imageBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
                            mMissionIntro.setImageBitmap(imageBitmap);
                        }
                        mMissionIntro.setVisibility(View.VISIBLE);
                    } else {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                        mVideoView.start();
                        mVideoView.setVisibility(View.VISIBLE);
                    }

                    currentState = WarState.INTRO;
                    //페이지 다운
                    currentMissionIndex = currentMissionIndex - 1;
                    showPrgoressPage();

                    mMissionDesc.setVisibility(View.GONE);
                    mMissionDesc.setBackground(null);
                    System.gc();

                    mBtn_prev.setVisibility(View.INVISIBLE);
                }
            } else if (currentState == WarState.QUESTION) {
                hideSendTextAndIme();

                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

                currentState = WarState.DESC;
                //페이지 다운
                currentMissionIndex = currentMissionIndex - 1;
                showPrgoressPage();

                mMissionQuestionPhoto.setVisibility(View.GONE);
                if (imageBitmap != null) {
                    imageBitmap.recycle();
                }
                mMissionQuestionPhoto.setBackground(null);
                System.gc();

                explainArraryCurrentIndex -= 1;
                pathImage = getContentsPath() + explainArrary.get(explainArraryCurrentIndex);
                imgFile = new File(pathImage);
                if (imgFile.exists()) {
                    imageBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
                    mMissionDesc.setImageBitmap(imageBitmap);
                }
                mMissionDesc.setVisibility(View.VISIBLE);

                // Prev is hidden when that last explanation page is also the very first page.
                if (!mIsIntroExisted && explainArrarySize == 1) {
                    mBtn_prev.setVisibility(View.INVISIBLE);
                } else {
                    mBtn_prev.setVisibility(View.VISIBLE);
                }
            } else if (currentState == WarState.PORTFOLIO) {
                // On PORTFOLIO, prev shows the previous image and restarts the countdown that
                // keeps next hidden.
                portfolioArraryCurrentIndex -= 1;

                if (portfolioArraryCurrentIndex >= 0) {
                    if (imageBitmap != null) {
                        imageBitmap.recycle();
                    }
                    mMissionPortfolio.setImageBitmap(null);
                    pathImage = getContentsPath() + portfolioArrary.get(portfolioArraryCurrentIndex);
                    imgFile = new File(pathImage);
                    if (imgFile.exists()) {
                        imageBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
                        mMissionPortfolio.setImageBitmap(imageBitmap);
                    }

                    mBtn_next.setVisibility(View.INVISIBLE);
                    mBtn_seconds.setVisibility(View.VISIBLE);
                    mBtn_seconds.setText(countSeconds + "");

                    // Pending ticks are removed before the restart so only one countdown chain
                    // runs.
                    handlerSecondCount.removeMessages(1);
                    countSeconds = 6;
                    handlerSecondCount.sendEmptyMessageDelayed(1, 1000);

                    if (portfolioArraryCurrentIndex <= 0) {
                        mBtn_prev.setVisibility(View.INVISIBLE);
                    } else {
                        mBtn_prev.setVisibility(View.VISIBLE);
                    }

                    //페이지 다운
                    currentMissionIndex = currentMissionIndex - 1;
                    showPrgoressPage();
                }
            }
        } else if (v == mBtn_next ||v == war_btn_next_mission || v == war_btn_again) {
            // next, next-mission and again share one path; none of them works once the completion
            // title is showing.
            if (war_rl_question_report_title_layout.getVisibility() == View.VISIBLE) {
                return;
            }

            if (PelrolixConfig.instance().getMagnifyPortfolio()) {
                clearZoomRatio();
            }

            // While a submit-retry dialog is pending on the last mission, next is ignored so no
            // second submit can start.
            if (isShowingNetworkErrorPopup && isLastMission()) {
                return;
            }

            // Leaves the intro: the image is released or the video stopped, portrait is locked
            // again, and the first explanation image is shown.
            if (currentState == WarState.INTRO) {
                if (mIsIntroImage) {
                    mMissionIntro.setVisibility(View.GONE);
                    mMissionIntro.setBackground(null);
                    if (imageBitmap != null) {
                        imageBitmap.recycle();
                    }
                    System.gc();
                } else {

                    mVideoView.stopPlayback();
                    mVideoView.setVisibility(View.GONE);
                }

                //여기서 화면 회전 풀어야함
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

                currentState = WarState.DESC;
                //페이지 업
                currentMissionIndex = currentMissionIndex + 1;
                showPrgoressPage();

                pathImage = getContentsPath() + explainArrary.get(0);
                explainArraryCurrentIndex = 0;
                imgFile = new File(pathImage);
                if (imgFile.exists()) {
                    imageBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
                    mMissionDesc.setImageBitmap(imageBitmap);
                }
                mMissionDesc.setVisibility(View.VISIBLE);


                mBtn_prev.setVisibility(View.VISIBLE);

            } else if (currentState == WarState.DESC) {
                // On DESC, next shows the following explanation image, or enters the question page
                // after the last one.
                explainArraryCurrentIndex += 1;

                if (explainArraryCurrentIndex < explainArrarySize) {

                    if (imageBitmap != null) {
                        imageBitmap.recycle();
                    }
                    mMissionDesc.setImageBitmap(null);
                    pathImage = getContentsPath() + explainArrary.get(explainArraryCurrentIndex);
                    imgFile = new File(pathImage);
                    if (imgFile.exists()) {
                        imageBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
                        mMissionDesc.setImageBitmap(imageBitmap);
                    }

                    mBtn_prev.setVisibility(View.VISIBLE);
                    //페이지 업
                    currentMissionIndex = currentMissionIndex + 1;
                    showPrgoressPage();
                } else {
                    //화면 회전 풀어야함
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

                    currentState = WarState.QUESTION;
                    //페이지 업
                    currentMissionIndex = currentMissionIndex + 1;
                    showPrgoressPage();

                    mMissionDesc.setVisibility(View.GONE);
                    if (imageBitmap != null) {
                        imageBitmap.recycle();
                    }
                    mMissionDesc.setBackground(null);
                    System.gc();

                    // The question page uses the qnabody image from the DB row as the report
                    // layout's background.
                    pathImage = getContentsPath() + mDBA_qnabody_img;
                    imgFile = new File(pathImage);
                    if (imgFile.exists()) {
                        imageBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
                        BitmapDrawable background = new BitmapDrawable(imageBitmap);
                        mMissionQuestionPhoto.setBackground(background);
                    }

                    mMissionQuestionPhoto.setVisibility(View.VISIBLE);

                    mBtn_prev.setVisibility(View.VISIBLE);
                }
            }else if (currentState == WarState.QUESTION) {
                // On QUESTION, next checks the photo and the text and starts the
                // confirm-and-upload chain.
                if (isSendingForPhoto) {
                    return;
                }

                isSendingForPhoto = true;

                //이미 완료한 입장에서는 여기까지 와도 어차피 다음 레벨 오픈할 상황이 안되기 때문에 그냥 일로 이동한다
                if (Integer.parseInt(PelrolixConfig.instance().getGloablEMC().get(mission_index).g_mission_status) == 4) {
                    doAfterFinishingUpload();

                    isSendingForPhoto = false;
                } else {

                    pathImage = getPhotoPath();

                    imgFile = new File(pathImage);

                    // A saved photo path is required and the file must still exist on disk.
                    if (pathImage.equals("not_found") || imgFile.exists() == false) {

                        isSendingForPhoto = false;

                        Toast.makeText(getApplicationContext(), getString(R.string.war_72), Toast.LENGTH_SHORT).show();
                    } else {

                        // Empty report text shows a toast and opens the editor instead of sending.
                        if (vp_btn_war_input_report_input_text.getText().toString().equals("")) {
                            isSendingForPhoto = false;

                            Toast.makeText(getApplicationContext(), getString(R.string.ct_string_64), Toast.LENGTH_SHORT).show();
                            showReportTextWindow();
                        } else {
                            // The text draft is saved before sending so it survives if the send
                            // does not complete.
                            saveReportText();
                            hideSendTextAndIme();

                            int index = PelrolixConfig.instance().getGlobalCP().g_EduListIndex;
                            String sContentsStyle = PelrolixConfig.instance().getGlobalEC().get(index).g_contents_style;
                            // In style "5", every mission except the last one in the list must
                            // have status "4" unless its index is listed by getDolbalMissionIndex;
                            // otherwise the send is refused with a toast. E.g. statuses 4, 2, 4, x
                            // with index 1 listed → allowed.
                            if (sContentsStyle.equals("5")) //T-up!
                            {
                                boolean bIsCompleteAll = true;
                                for (int i = 0; i < PelrolixConfig.instance().getGloablEMC().size() - 1; i++)
                                {
                                    if (PelrolixConfig.instance().getGloablEMC().get(i).g_mission_status.equals("4") == false) { //수행하지 않은 미션이 있다면

                                        if (isDolbalMission(i))
                                            continue;

                                        bIsCompleteAll = false;
                                        break;
                                    }

                                }

                                if (bIsCompleteAll == false) {
                                    isSendingForPhoto = false;
                                    Toast.makeText(getApplicationContext(), R.string.war_169, Toast.LENGTH_LONG).show();
                                    return;

                                }

                                showAlertSend();
                            } else {
                                showAlertSend();
                            }
                        }
                    }
                }
            } else if (currentState == WarState.PORTFOLIO) {
                // On PORTFOLIO, next shows the following image and starts the countdown that hides
                // next for a few seconds.
                portfolioArraryCurrentIndex += 1;

                if (portfolioArraryCurrentIndex < portfolioArrarySize) {

                    if (imageBitmap != null) {
                        imageBitmap.recycle();
                    }
                    mMissionPortfolio.setImageBitmap(null);
                    pathImage = getContentsPath() + portfolioArrary.get(portfolioArraryCurrentIndex);
                    imgFile = new File(pathImage);
                    if (imgFile.exists()) {
                        imageBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
                        mMissionPortfolio.setImageBitmap(imageBitmap);
                    }

                    mBtn_next.setVisibility(View.INVISIBLE);
                    mBtn_seconds.setVisibility(View.VISIBLE);
                    mBtn_seconds.setText(countSeconds + "");

                    // The countdown starts from the current countSeconds; handlerSecondCount
                    // brings next back when it runs out.
                    handlerSecondCount.sendEmptyMessageDelayed(1, 1000);

                    mBtn_prev.setVisibility(View.VISIBLE);

                    //페이지 업
                    currentMissionIndex = currentMissionIndex + 1;
                    showPrgoressPage();

                } else {
                    // After the last portfolio image the flow goes to the outro if there is one,
                    // otherwise it goes straight to completion.
                    mBtn_prev.setVisibility(View.INVISIBLE);

                    if (mIsOutroExisted) {
                        war_btn_next_mission.setVisibility(View.VISIBLE);
                        war_btn_next_mission.startAnimation(startAnimation);
                        currentState = WarState.OUTRO;

                        //페이지 업
                        currentMissionIndex = currentMissionIndex + 1;
                        showPrgoressPage();

                        mMissionPortfolio.setVisibility(View.GONE);
                        if (imageBitmap != null) {
                            imageBitmap.recycle();
                        }
                        mMissionPortfolio.setBackground(null);
                        System.gc();

                        if (mIsOutroImage) {
                            mVideoView.setVisibility(View.GONE);
                            pathImage = getContentsPath() + mDBA_closing_media;
                            imgFile = new File(pathImage);
                            if (imgFile.exists()) {
                                imageBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
                                mMissionOutro.setImageBitmap(imageBitmap);
                            }

                        } else {
                            pathImage = getContentsPath() + mDBA_closing_media;
                            setVideoView("file://" + pathImage);
                            mVideoView.setVisibility(View.VISIBLE);
                            mVideoView.start();
                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                        }
                    } else {
                        //이미 완료한 경우는 메시지를 띄워주고 바로 나감
                        if (Integer.parseInt(PelrolixConfig.instance().getGloablEMC().get(mission_index).g_mission_status) == 4 /*완료*/) {
                            final String mTitle = PelrolixConfig.instance().getGloablEMC().get(mission_index).g_mission_title;
                            Toast.makeText(getApplicationContext(), getString(R.string.war_76), Toast.LENGTH_SHORT).show();
                            CLog.d("ijk_war", "war four 미션 " + mTitle + " 이미 완료한 경우");
                            finishWithFirstComplete();
                        }//두번 보내지 않게 플레그 설정
                        else if (isSending == false && !isSubmitPending) {
                            isSending = true;

                            // httpFailCount reaches HTTP_RETRY_COUNT only after the background
                            // submit failed twice; then the report is sent again with doRetry
                            // false, so a successful reply posts handler case 1. Otherwise case 1
                            // is posted at once and completes the mission.
                            if (httpFailCount == HTTP_RETRY_COUNT) {
                                doRetry = false;
                                sendSubmitData();
                            } else {
                                Message msg = new Message();
                                msg.what = 1;
                                handler.sendMessage(msg);
                            }
                        }
                    }
                }

            } else if (currentState == WarState.OUTRO) {
                //화면 회전 풀어야함
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                mVideoView.stopPlayback();
                mVideoView.setVisibility(View.GONE);

                //이미 완료한 경우는 메시지를 띄워주고 바로 나감
                if (Integer.parseInt(PelrolixConfig.instance().getGloablEMC().get(mission_index).g_mission_status) == 4 /*완료*/) {
                    final String mTitle = PelrolixConfig.instance().getGloablEMC().get(mission_index).g_mission_title;
                    Toast.makeText(getApplicationContext(), getString(R.string.war_76), Toast.LENGTH_SHORT).show();
                    CLog.d("ijk_war", "war four 미션 " + mTitle + " 이미 완료한 경우");
                    finishWithFirstComplete();
                }//두번 보내지 않게 플레그 설정
                else if (isSending == false && !isSubmitPending) {
                    isSending = true;
                    if (httpFailCount == HTTP_RETRY_COUNT) {
                        doRetry = false;
                        sendSubmitData();
                    } else {
                        Message msg = new Message();
                        msg.what = 1;
                        handler.sendMessage(msg);
                    }
                }
            } else {//없으면 그냥 나감
                // For any other state the activity simply finishes.
                finishWithFirstComplete();
            }
        }
    }

    /**
     * Fill width = bar width × current page ÷ total pages, multiplied before the integer division;
     * e.g. a 600 px bar on page 3 of 7 gives 257 px. Fill height is 10/14 of the bar height, e.g.
     * 28 → 20. totalMissionCount counts the question page, so it is at least 1 once onCreate has
     * counted.
     */
    private void showPrgoressPage() {
        CLog.d("ijk_war", "totalMissionCount is " + totalMissionCount + " /currentMissionIndex is "+  currentMissionIndex);
        int progressWidth = war_rl_page_progress_bar_bg.getWidth() * currentMissionIndex / totalMissionCount;
        CLog.d("ijk_war", "war_rl_page_progress_bar_bg.getWidth() is " + war_rl_page_progress_bar_bg.getWidth() + "/barPointWidth is "+ progressWidth);

        int offset = war_rl_page_progress_bar_bg.getHeight()*10/14;
        CLog.d("ijk_war", "war_rl_page_progress_bar_bg.getHeight() is " + war_rl_page_progress_bar_bg.getHeight() + "/barPointWidth is "+ offset);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(progressWidth, offset);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        war_rl_page_progress_bar_point.setLayoutParams(params);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        CLog.d("ijk_war", "WarMissionActivityPhoto onConfigurationChanged!!!!");
        if (currentState == WarState.INTRO || currentState == WarState.OUTRO) {
            int currentOrientation = newConfig.orientation;
        }

        super.onConfigurationChanged(newConfig);
    }

    /**
     * Loads the video with a MediaController. Finishing playback locks portrait again; touching
     * the video unlocks sensor rotation and returns false so the controller still receives the
     * touch.
     */
    private void setVideoView(String sPath){
        mVideoView.setVideoURI(Uri.parse(sPath));
        mVideoView.setMediaController(new MediaController(this));
        mVideoView.requestFocus();
        mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                //화면 회전 풀어야함
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        });


        mVideoView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                return false;
            }
        });

    }

    /**
     * Mission files are kept under
     * filesDir/soldelix/war_contents/<edu_code>/<file_version>/<mission_code>/.
     */
    private String getContentsPath() {
        // The education entry comes from g_EduListIndex; the path ends in "/" so callers append a
        // bare file name.
        int index = PelrolixConfig.instance().getGlobalCP().g_EduListIndex;
        String strVersion = PelrolixConfig.instance().getGlobalEC().get(index).g_file_version;
        String strAppPath = getApplicationContext().getFilesDir() + "/soldelix/war_contents";
        String strContentsPath = strAppPath + "/" + PelrolixConfig.instance().getGlobalEC().get(index).g_edu_code;
        strContentsPath += "/" + strVersion;

        strContentsPath += "/" + mission_code + "/";

        return strContentsPath;
    }

    /**
     * Same base path as getContentsPath, ending in the shared "map" folder instead of the mission
     * folder; onCreate falls back to it for the background and the intro video.
     */
    private String getContentsPathForMapFolder() {
        int index = PelrolixConfig.instance().getGlobalCP().g_EduListIndex;
        String strVersion = PelrolixConfig.instance().getGlobalEC().get(index).g_file_version;
        String strAppPath = getApplicationContext().getFilesDir() + "/soldelix/war_contents";
        String strContentsPath = strAppPath + "/" + PelrolixConfig.instance().getGlobalEC().get(index).g_edu_code;
        strContentsPath += "/" + strVersion;

        strContentsPath += "/map" + "/";

        return strContentsPath;
    }

    /**
     * Clears the row fields, then copies columns 0–3 of the rows found for the mission code; with
     * several rows the last one's values remain, and with none the fields stay empty strings.
     */
    private void queryMissionReport(String missionCode) {
        if (mDBA == null) {
            mDBA = new WarQnAReportDBAdapter(getApplicationContext()).open();
        }

        mDBAIndex = 0;
        mDBA_mission_code = "";
        mDBA_explain_image = "";
        mDBA_qnabody_img = "";

        Cursor cr = mDBA.fetchdb(missionCode);
        if (cr != null) {
            CLog.d("ijk", "queryMissionReport missionCode is " + missionCode + "/count is " + cr.getCount());
            if (cr.getCount() > 0) {
                while (cr.moveToNext()) {
                    mDBAIndex = cr.getInt(0);
                    mDBA_mission_code = cr.getString(1);
                    mDBA_explain_image = cr.getString(2);
                    mDBA_qnabody_img = cr.getString(3);

                }
            }
            cr.close();
        }
    }

    /**
     * Recycles every bitmap this activity may still hold and saves the report text from the
     * preview field as a draft.
     */
    @Override
    protected void onDestroy() {

        super.onDestroy();

        if (imageBitmap != null) {
            imageBitmap.recycle();
        }

        if (pBitmap != null) {
            pBitmap.recycle();
        }

        if (pBitmapThumb != null) {
            pBitmapThumb.recycle();
        }

        if (imageBitmapPhoto != null) {
            imageBitmapPhoto.recycle();
        }

        if (imageBitmapBg != null) {
            imageBitmapBg.recycle();
        }

        saveReportText();

    }

    /**
     * Countdown: each tick lowers countSeconds and shows it, and after the tick that shows 0 the
     * next one finds -1, resets to 5 and shows next. Starting at 5 the button shows 4, 3, 2, 1, 0,
     * so next comes back about six seconds after the page change.
     */
    final Handler handlerSecondCount = new Handler() {

        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                countSeconds--;
                if (countSeconds < 0) {
                    countSeconds = COUNT_SECONDS;

                    mBtn_seconds.setVisibility(View.INVISIBLE);

                    mBtn_next.setVisibility(View.VISIBLE);

                } else {

                    mBtn_seconds.setText(countSeconds + "");
                    handlerSecondCount.sendEmptyMessageDelayed(1, 1000);
                }
            }
        }
    };

    /**
     * 다음에 보낼 params
     * EduMissionConf.g_mission_code로 얻어온 mission_code
     * EduMissionConf.g_mission_theme_type
     * TeamConf.g_edu_join_code
     * ul_mission_type - 3(보고서)
     * ul_hint_use - 0 fix
     * ul_timer_point - 0 fix
     * mission_data - work_img, work_thum_img
     * mission_desc - 수행결과
     */
    protected void sendSubmitData() {
        // Set on the UI thread before the thread starts so that onClick, which checks it, cannot
        // start another submit in the meantime; it is cleared when the thread ends.
        isSubmitPending = true;

        new Thread(new Runnable() {
            @Override
            public void run() {

                ArrayList<NameValuePair> params = null;
                ArrayList<String> WorkImgData_List = new ArrayList<String>();
                ArrayList<String> WorkThumImgData_List = new ArrayList<String>();

                HTTP_Network network = new HTTP_Network();

                // nAPI 30 tags the request inside HTTP_Network, and mResponseHandler reads the
                // reply on this background thread.
                network.nAPI = 30;
                network.responseHandler = mResponseHandler;

                //다음 json 포멧 데이터를 보내야 함. work_img 데이터
                JSONObject obj = new JSONObject();
                JSONArray arrayRow = new JSONArray();
                try {
                    params = new ArrayList<NameValuePair> ();
                    params.add(new BasicNameValuePair("session", PelrolixConfig.instance().getGlobalUC().g_session_code));
                    params.add(new BasicNameValuePair("edu_code", PelrolixConfig.instance().getGlobalEC().get(PelrolixConfig.instance().getSelectedEduIndex()).g_edu_code));
                    params.add(new BasicNameValuePair("team_code", PelrolixConfig.instance().getGlobalTC().g_team_code));

                    //---------------------------------- 리스트 데이터 ------------------------------------
                    WorkImgData_List.add(img_MyAWS3Urls);
                    WorkThumImgData_List.add(img_MyAWS3ThumUrls);

                    for (int i = 0; i < WorkImgData_List.size(); i++)
                    {
                        JSONObject childObj = new JSONObject();

                        try {
                            childObj.put("work_img", WorkImgData_List.get(i));
                            childObj.put("work_thum_img", WorkThumImgData_List.get(i));
                            arrayRow.put(childObj);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    try {
                        obj.put("work_list", arrayRow);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    //-------------------------------------------------------------------------------------
                    params.add(new BasicNameValuePair("mission_data", obj.toString()));
                    // mission_desc is read from the preview text view, which hideSendTextAndIme
                    // and the send button keep in step with the editor.
                    params.add(new BasicNameValuePair("mission_desc", vp_btn_war_input_report_input_text.getText().toString()));
                    params.add(new BasicNameValuePair("mission_code", PelrolixConfig.instance().getGloablEMC().get(mission_index).g_mission_code));

                    params.add(new BasicNameValuePair("org_code", PelrolixConfig.instance().getGlobalUC().g_org_code));
                    params.add(new BasicNameValuePair("party_code", PelrolixConfig.instance().getGlobalUC().g_party_code));
                    params.add(new BasicNameValuePair("theme_type", PelrolixConfig.instance().getGloablEMC().get(mission_index).g_mission_theme_type));
                    params.add(new BasicNameValuePair("edu_join_code", PelrolixConfig.instance().getGlobalTC().g_edu_join_code));
                    // is_last_mission is always "N" for styles "4" and "11"; for other styles it
                    // is "Y" when this mission is the last one in the global list.
                    if ((PelrolixConfig.instance().getGlobalEC().get(PelrolixConfig.instance().getGlobalCP().g_EduListIndex).g_contents_style.equals("4"))
                            || (PelrolixConfig.instance().getGlobalEC().get(PelrolixConfig.instance().getGlobalCP().g_EduListIndex).g_contents_style.equals("11"))) {
                        params.add(new BasicNameValuePair("is_last_mission", "N"));
                    } else {
                        //--------------------------------- 마지막 미션처리 추가 start ------------------------------
                        if (mission_index + 1 == PelrolixConfig.instance().getGloablEMC().size())
                            params.add(new BasicNameValuePair("is_last_mission", "Y"));
                        else
                            params.add(new BasicNameValuePair("is_last_mission", "N"));
                    }
                    //--------------------------------- 마지막 미션처리 추가 end --------------------------------

                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Fixed values for a report mission: type 3, no hint used, no timer points.
                params.add(new BasicNameValuePair("ul_mission_type", "3"));
                params.add(new BasicNameValuePair("ul_hint_use", "0"));
                params.add(new BasicNameValuePair("ul_timer_point", "0"));

                CLog.d("ijk_timer", "report submit ul_mission_type is " + "3");

                CLog.d("ijk_timer", "report submit ul_hint_use is " +  "0");
                CLog.d("ijk_timer", "report submit reduceTimerPoint is " +  "0");

                params.add(new BasicNameValuePair("ict_point", missionPoint));
                params.add(new BasicNameValuePair("ict_point_t", missionTitle));

                CLog.d("ijk_war", "Submit parmas");

                // The endpoint URL is built from the prefix and passed through
                // PelrolixUtil.jspConvertToDo before the POST.
                String strUrl = PelrolixUtil.jspConvertToDo(PelrolixConfig.instance().getPrefixURL() + "Education/submitMissionForSelfGuide.jsp");
                String returnValue = "";

                // With no network the request is skipped and handled exactly like an HTTP error.
                if (PelrolixUtil.isNetworkAvailable(getApplicationContext()) == true) {
                    returnValue = network.requestPost(strUrl, params);
                } else {
                    returnValue = "http_error";
                }
                
                CLog.d("ijk_war", "Submit parmas returnValue is " + returnValue);

                if (returnValue != null && returnValue.equals("http_error")) {
                    // With doRetry set, a failure is counted (except on the last mission); under
                    // the limit a retry dialog is posted as handler case 4. At the limit, a
                    // mission with no later pages is sent once more with doRetry false. E.g. a
                    // non-last mission: 1st failure → count 1 → dialog; failed retry → count 2 →
                    // final send.
                    if (doRetry) {
                        if (!isLastMission()) {
                            httpFailCount = httpFailCount + 1;
                        }

                        if (httpFailCount < HTTP_RETRY_COUNT) {
                            isShowingNetworkErrorPopup = true;
                            Message msg = new Message();
                            msg.what = 4;
                            handler.sendMessage(msg);
                        } else {
                            isShowingNetworkErrorPopup = false;
                            if (mIsOutroExisted == false && portfolioArrarySize == 0) {
                                doRetry = false;
                                sendSubmitData();
                                return;
                            }
                        }
                    } else {

                        // On a failure with doRetry false, handler case 1 still runs, so the
                        // mission is completed locally and the activity moves on.
                        isSending = false;

                        Message msg = new Message();
                        msg.what = 1;
                        handler.sendMessage(msg);
                        isShowingNetworkErrorPopup = false;
                    }
                } else {
                    isShowingNetworkErrorPopup = false;
                }
                isSubmitPending = false;
            }
        }).start();
    }

    /**
     * Hides the bars when its what-1 message arrives; showTopBottomLayout posts that message 3
     * seconds after showing them.
     */
    final Handler handlerShowTopBottom = new Handler() {

        public void handleMessage(Message msg) {

            if (msg.what == 1) {
                showTopBottomLayout(false);
            }

        }
    };


    @Override
    protected void onPause() {

        // On the intro or outro the video position is saved and playback paused, so onResume can
        // seek back to it.
        if (currentState == WarState.INTRO || currentState == WarState.OUTRO) {
            if (mVideoView != null) {
                seekPosion = mVideoView.getCurrentPosition();
                mVideoView.pause();
            }
        }

        super.onPause();

    }

    @Override
    protected void onResume() {

        super.onResume();

        // Only the position comes back here; playback resumes through the media controller or
        // touch, not on its own.
        if (currentState == WarState.INTRO || currentState == WarState.OUTRO) {
            if (mVideoView != null) {
                mVideoView.seekTo(seekPosion);
            }
        }
    }

    /**
     * The chooser is refused for completed missions. Item 0 takes a photo and item 1 picks from
     * the gallery; on API 23 and up each goes through a runtime permission check first.
     */
    public void showChoiceList() {
        //모든 미션을 완료한 상태면 메시지 출력
        if (alreadyCompletedMission)
        {
            Toast.makeText(getApplicationContext(), getString(R.string.war_22), Toast.LENGTH_SHORT).show();
        }
        else
        {
            builder = new AlertDialog.Builder(this);

            // 다이얼로그 제목 설정
            builder.setTitle(R.string.photo_select_dialog_title);

            builder.setItems(R.array.photo_select_dialog_items, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (which == 0) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            checkVerifyPermission();
                        } else {
                            selfCaptureFromSelection();
                        }
                    } else if (which == 1) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            checkVerifyPermissionPic();
                        } else {
                            showPicUI();
                        }
                    }
                }
            });

            builder.setNegativeButton(R.string.com_01, new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int which) {
                }
            });

            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {
                }
            });


            // 다이얼로그 보여주기
            builder.show();
        }

    }

    /**
     * Checks the camera permission with request code 1: if granted, the capture starts at once; if
     * denied before, an explanation dialog asks again; otherwise the system prompt appears.
     */
    @TargetApi(23)
    public void checkVerifyPermission() {
        //permission 허가를 확인하는 로직. 카메라
        int permissionResult = checkSelfPermission(Manifest.permission.CAMERA);
        if(permissionResult != PackageManager.PERMISSION_GRANTED) {

            if (shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
                CLog.d("ijk_war", "deny was true");
                showPermissionRequestDialog();
            } else {
                CLog.d("ijk_war", "deny was false");
                String[] permission_list = {
                        Manifest.permission.CAMERA
                };

                requestPermissions(permission_list, 1);
            }
        }else{
            selfCaptureFromSelection();
        }
    }

    /**
     * Explains why the camera is needed; its only button re-requests the permission with code 1,
     * and the dialog cannot be cancelled.
     */
    private void showPermissionRequestDialog(){
        AlertDialog.Builder alertdialog = new AlertDialog.Builder(this);

        alertdialog.setTitle(R.string.com_03);
        alertdialog.setMessage(R.string.war_98)
                .setCancelable(false)
                .setPositiveButton(R.string.com_02, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int i) {
                        String[] permission_list = {
                                Manifest.permission.CAMERA
                        };
                        requestPermissions(permission_list, 1);
                    }
                });
        AlertDialog alert = alertdialog.create();
        alert.show();
    }

    /**
     * Same flow for storage access with request code 2; once granted it opens the gallery picker.
     */
    @TargetApi(23)
    public void checkVerifyPermissionPic() {
        //permission 허가를 확인하는 로직. 사진
        int permissionResult = checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if(permissionResult != PackageManager.PERMISSION_GRANTED) {

            if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                CLog.d("ijk_war", "deny was true");
                showPermissionRequestDialogPic();
            } else {
                CLog.d("ijk_war", "deny was false");
                String[] permission_list = {
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                };

                requestPermissions(permission_list, 2);
            }
        }else{
            showPicUI();
        }
    }

    private void showPermissionRequestDialogPic(){
        AlertDialog.Builder alertdialog = new AlertDialog.Builder(this);

        alertdialog.setTitle(R.string.com_03);
        alertdialog.setMessage(R.string.war_99)
                .setCancelable(false)
                .setPositiveButton(R.string.com_02, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int i) {
                        String[] permission_list = {
                                Manifest.permission.WRITE_EXTERNAL_STORAGE
                        };
                        requestPermissions(permission_list, 2);
                    }
                });
        AlertDialog alert = alertdialog.create();
        alert.show();
    }

    /**
     * Code 1 starts the camera and code 2 the gallery for each granted entry; only one permission
     * is requested at a time, so at most one action runs.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        //권한 받았을 때 콜백 하는 펑션
        if(requestCode == 1) {
            if (grantResults.length > 0) {
                for (int i = 0; i < grantResults.length; i++) {
                    CLog.d("ijk_war", "grantResults[" + i + "] is " + grantResults[i]);
                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        selfCaptureFromSelection();
                    }
                }
            }
        }else if(requestCode == 2){
            if (grantResults.length > 0) {
                for (int i = 0; i < grantResults.length; i++) {
                    CLog.d("ijk_war", "grantResults[" + i + "] is " + grantResults[i]);
                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        showPicUI();
                    }
                }
            }
        }
    }

    /**
     * Two capture paths. Without SAF the camera writes to soldelix/takepicture/<timestamp>.png on
     * external storage, passed as a FileProvider Uri on API 23+ and as a file Uri below. With SAF
     * it writes to a temp file from createImageFile.
     */
    public void selfCaptureFromSelection(){

        if(PelrolixConfig.instance().checkOsVersionForSaf() == false){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

            Intent intentFromSelection = new Intent();

            String outPath = Environment.getExternalStorageDirectory().getAbsolutePath();
            outPath += File.separator + "soldelix" + File.separator + "takepicture";
            String fileName_fromSelection = DateFormat.format("yyyyMMddhhmmss", new java.util.Date()).toString();
            mFilePathFromSelection = outPath + File.separator + fileName_fromSelection + ".png";

            File soldelix_dir_fromSelection = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "soldelix");
            if (soldelix_dir_fromSelection.exists() == false) {
                soldelix_dir_fromSelection.mkdir();
            }

            File file_fromSelection = new File(outPath);
            if (file_fromSelection.exists() == false) {
                file_fromSelection.mkdir();
            }

            File fileCacheItem_fromSelection = new File(mFilePathFromSelection);
            outputFileUriFromSelection = Uri.fromFile(fileCacheItem_fromSelection);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                Uri photoUri_fromSelection = FileProvider.getUriForFile(getApplicationContext(), PelrolixConfig.instance().getFileUriProvider(), fileCacheItem_fromSelection);
                intentFromSelection.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
                intentFromSelection.putExtra(MediaStore.EXTRA_OUTPUT, photoUri_fromSelection);
            } else {
                intentFromSelection.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
                intentFromSelection.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUriFromSelection);
            }
            startActivityForResult(intentFromSelection, CAPTURE_IMAGE_FROM_SELECTION);
        }else{
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

            Intent takePictureIntent = new Intent();
            try {
                File photoFile = createImageFile();
                Uri photoUri = FileProvider.getUriForFile(getApplicationContext(), PelrolixConfig.instance().getFileUriProvider(), photoFile);

                takePictureIntent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);

                startActivityForResult(takePictureIntent, CAPTURE_IMAGE_FROM_SELECTION);

            } catch (IOException ex) {
                CLog.d("ijk_saf","selfCaptureFromSelection error!!!!");
            }
        }
    }

    /**
     * The name is "JPEG_" plus a yyyyMMdd_HHmmss time stamp and "_"; createTempFile adds a unique
     * part and ".jpg" inside the app's external Pictures folder. mCurrentPhotoPath records the
     * file for onActivityResult.
     */
    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new java.util.Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );

        // Save a file: path for use with ACTION_VIEW intents
        mCurrentPhotoPath = image.getAbsolutePath();
        return image;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Gallery result: the path is resolved by CUUtil.getPath and checked like the draft photo.
        // On success the path is saved, the editor opens, and handler case 7 forces the keyboard
        // 100 ms later.
        if (requestCode == PICK_FROM_GALLERY) {
            if (data != null) {
                Uri selectedUri = data.getData();

                pathImage = CUUtil.getPath(getApplicationContext(), selectedUri);

                if (pathImage != null) {
                    imgFile = new File(pathImage);
                    if (imgFile.exists()) {
                        int nNotWorkCnt = 0;
                        if (PelrolixConfig.instance().checkOsVersionForSaf() == false) {
                            setImage();
                        } else {
                            outputFileUriFromSelection = getUriFromPath(pathImage);
                            try {
                                imageBitmapPhoto = MediaStore.Images.Media.getBitmap(getContentResolver(), outputFileUriFromSelection);
                                inputPFD = getContentResolver().openFileDescriptor(outputFileUriFromSelection, "r");

                                if (imageBitmapPhoto.getHeight() > PelrolixConfig.instance().getCameraImageHeightMax() ||
                                        imageBitmapPhoto.getWidth() > PelrolixConfig.instance().getCameraImageWidthMax()) {
                                    nNotWorkCnt++;
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && inputPFD != null) {
                                FileDescriptor fd = inputPFD.getFileDescriptor();

                                ExifInterface exif = null;
                                try {
                                    exif = new ExifInterface(fd);
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                                int orientation = exif != null ? exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL) : ExifInterface.ORIENTATION_NORMAL;
                                int exifDegree = CUUtil.exifOrientationToDegrees(orientation);
                                imageBitmapPhoto = CUUtil.rotate(imageBitmapPhoto, exifDegree);
                            }
                        }

                        if (nNotWorkCnt > 0) {
                            Toast.makeText(getApplicationContext(), getString(R.string.ct_string_224), Toast.LENGTH_LONG).show();
                        } else {
                            iv_war_add_photo.setImageBitmap(imageBitmapPhoto);
                            iv_war_add_photo.setScaleType(ImageView.ScaleType.CENTER_CROP);
                            iv_war_add_photo.setVisibility(View.VISIBLE);

                            vp_btn_war_input_photo.setVisibility(View.INVISIBLE);
                            savePhotoPath(pathImage);
                            showReportTextWindow();
                            handler.sendEmptyMessageDelayed(7, 100);
                        }
                    }
                }
            }
        } else if (requestCode == CAPTURE_IMAGE_FROM_SELECTION) {
            //취소 버튼 눌렀을 때는 nogalery 가 없다.
            if(resultCode != RESULT_CANCELED) {
                ExifInterface exif = null;
                boolean nNotWorkCnt = false;
                if(PelrolixConfig.instance().checkOsVersionForSaf() == false){
                    pathImage = mFilePathFromSelection;
                }else{
                    outputFileUriFromSelection = Uri.fromFile(new File(mCurrentPhotoPath));
                    pathImage = saveFileToGallery(outputFileUriFromSelection);
                }

                if (pathImage != null) {
                    imgFile = new File(pathImage);
                    if (imgFile.exists()) {
                        // Without SAF the full image is decoded, rotated by its EXIF angle and
                        // written back over the file, so later decodes are upright; setImage then
                        // scales the rewritten file for the preview.
                        if (PelrolixConfig.instance().checkOsVersionForSaf() == false) {
                            imageBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());

                            try {
                                exif = new ExifInterface(imgFile.getAbsolutePath());
                            } catch (IOException e) {
                                e.printStackTrace();
                            }

                            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                            int rotate = CUUtil.exifOrientationToDegrees(orientation);
                            imageBitmap = CUUtil.rotate(imageBitmap, rotate);

                            replaceGalleryFileForOrientation(imageBitmap, pathImage);

                            setImage();
                        } else {
                            // With SAF the photo is read back through outputFileUriFromSelection,
                            // checked against the size limit and rotated by the EXIF read from its
                            // descriptor on API 24+.
                            try {
                                imageBitmapPhoto = MediaStore.Images.Media.getBitmap(getContentResolver(), outputFileUriFromSelection);
                                inputPFD = getContentResolver().openFileDescriptor(outputFileUriFromSelection, "r");

                                if (imageBitmapPhoto.getHeight() > PelrolixConfig.instance().getCameraImageHeightMax() ||
                                        imageBitmapPhoto.getWidth() > PelrolixConfig.instance().getCameraImageWidthMax()) {
                                    nNotWorkCnt = true;
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && inputPFD != null) {

                                FileDescriptor fd = inputPFD.getFileDescriptor();

                                try {
                                    exif = new ExifInterface(fd);
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                                int orientation = exif != null ? exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL) : ExifInterface.ORIENTATION_NORMAL;
                                int exifDegree = CUUtil.exifOrientationToDegrees(orientation);
                                imageBitmapPhoto = CUUtil.rotate(imageBitmapPhoto, exifDegree);
                            }
                        }

                        if (nNotWorkCnt) {
                            Toast.makeText(getApplicationContext(), getString(R.string.ct_string_224), Toast.LENGTH_LONG).show();
                        } else {
                            iv_war_add_photo.setImageBitmap(imageBitmapPhoto);
                        }

                        if (nNotWorkCnt == false) {
                            iv_war_add_photo.setScaleType(ImageView.ScaleType.CENTER_CROP);
                            iv_war_add_photo.setVisibility(View.VISIBLE);

                            vp_btn_war_input_photo.setVisibility(View.INVISIBLE);
                            savePhotoPath(pathImage);
                            showReportTextWindow();
                            handler.sendEmptyMessageDelayed(7, 100);
                        }
                    }
                }

                // Asks the media scanner to pick up the captured file.
                allGellaryToImgFile(getApplicationContext(), outputFileUriFromSelection);
            }
        }
    }

    /**
     * Finds the MediaStore row whose _data matches the path and builds its content Uri by
     * appending "/" and the row id, e.g. id 42 gives the external images Uri followed by "/42".
     */
    private Uri getUriFromPath(String filePath) {
        long photoId;

        Uri photoUri = MediaStore.Images.Media.getContentUri("external");

        String[] projection = { "_id" };

        Cursor cursor = getContentResolver().query(photoUri, projection, "_data LIKE ?", new String[] { filePath }, null);
        cursor.moveToFirst();

        int columnIndex = cursor.getColumnIndex(projection[0]);
        photoId = cursor.getLong(columnIndex);

        cursor.close();
        return Uri.parse(photoUri.toString() + "/" + photoId);
    }

    /**
     * Inserts a MediaStore row named ins_photo_<millis>.png, marks it pending on API 29+, copies
     * the source bytes into it, clears pending and requests a scan. The returned path is built
     * from the public Pictures folder and the display name, not read from the row.
     */
    private String saveFileToGallery(Uri fromUri){
        ContentValues values = new ContentValues();

        galleryFileName = "ins_photo_" + System.currentTimeMillis()+".png";
        String strPath_Gallery = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + "/" + galleryFileName;

        values.put(MediaStore.Images.Media.DISPLAY_NAME, galleryFileName);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/*");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            values.put(MediaStore.Images.Media.IS_PENDING, 1);
        }
        ContentResolver contentResolver = getContentResolver();
        Uri item = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        try {
            ParcelFileDescriptor pdf = contentResolver.openFileDescriptor(item, "w", null);

            if (pdf == null) {
                CLog.d("ijk_saf", "saveFileToGallery null");
            } else {
                byte[] inputData = getBytes(fromUri);
                FileOutputStream fos = new FileOutputStream(pdf.getFileDescriptor());
                fos.write(inputData);
                fos.close();

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    values.clear();
                    values.put(MediaStore.Images.Media.IS_PENDING, 0);
                    contentResolver.update(item, values, null, null);
                }
                //갤러리에 등록
                galleryAddPic(galleryFileName);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            CLog.d("ijk_saf", "saveFileToGallery FileNotFoundException  : " +  e.getLocalizedMessage() );
        }catch (Exception e){
            CLog.d("ijk_saf", "saveFileToGallery FileOutputStream = : " +  e.getMessage() );
        }

        return strPath_Gallery;
    }

    /**
     * Reads the whole stream into memory in 1 KB chunks and returns the bytes.
     */
    public byte[] getBytes(Uri uri) throws IOException {
        ContentResolver contentResolver = getContentResolver();
        InputStream inputStream = contentResolver.openInputStream(uri);
        ByteArrayOutputStream byteBuff = new ByteArrayOutputStream();

        int buffSize = 1024;
        byte[] buff = new byte[buffSize];
        int len = 0;

        while ((len = inputStream.read(buff)) != -1) {
            byteBuff.write(buff, 0, len);
        }

        return byteBuff.toByteArray();
    }

    //미디어 스캐닝 요청.
    private void galleryAddPic(String imgPath) {
        CLog.d("ijk_saf", "galleryAddPic 갱신 : " + imgPath);
        MediaScannerConnection.scanFile(this, new String[] { new File(imgPath).toString() }, null, null);
    }

    /*
     * Gallery 이미지 Orientation 값 처리
     */
    public void replaceGalleryFileForOrientation(Bitmap bitmap, String path){

        FileOutputStream fout = null;
        try {
            fout = new FileOutputStream(path);

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fout);
        System.gc();
        try {
            fout.flush();
            fout.close();
            System.gc();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Scales the photo into a box from the w_950px and h_1100px dimens, keeping its aspect ratio:
     * wide or square photos fit the width, tall ones fit the height. E.g. with 950×1100, a
     * 4000×3000 photo becomes 950×712 and a 3000×4000 one 825×1100. RGB_565 uses half the memory
     * of ARGB_8888.
     */
    private void setImage() {

        float dpWidth = getResources().getDimensionPixelSize(R.dimen.w_950px);
        float dpHeight = getResources().getDimensionPixelSize(R.dimen.h_1100px);

        float width = dpWidth;
        float height = dpHeight;
        if(width > 0 && height > 0) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = false;
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            options.inDither = true;
            options.inSampleSize = 1;
            Bitmap original = BitmapFactory.decodeFile(imgFile.getAbsolutePath(), options);

            // After a full decode, outWidth and outHeight hold the source size, which sets the
            // ratio for the scaled copy.
            if (options.outWidth >= options.outHeight) {
                height = (int) (options.outHeight * (width / options.outWidth));
            } else {
                width = (int) (options.outWidth * (height / options.outHeight));
            }

            imageBitmapPhoto = Bitmap.createScaledBitmap(original, (int) width, (int) height, true);

            ExifInterface exif = null;
            try {
                exif = new ExifInterface(imgFile.getAbsolutePath());
            } catch (IOException e) {
                e.printStackTrace();
            }

            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

            int rotate = CUUtil.exifOrientationToDegrees(orientation);

            // Rotates the scaled copy by the file's EXIF angle and releases the full-size
            // original.
            Bitmap rotatedBitmap = CUUtil.rotate(imageBitmapPhoto, rotate);

            imageBitmapPhoto = rotatedBitmap;

            original.recycle();

        }
    }

    /*
    * 미디어 파일 업데이트를 전체적으로 수행
    * */
    private void allGellaryToImgFile(Context engContext, Uri uri) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {//API 슈퍼높으면 아래와 같이
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
            engContext.sendBroadcast(intent);
        } else {
            engContext.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + Environment.getExternalStorageDirectory())));
        }
    }

    private void showPicUI() {
        callGalleryForInputImage(PICK_FROM_GALLERY);
    }

    /**
     * Opens the system picker on external images; the result comes back under the given request
     * code.
     */
    private void callGalleryForInputImage(int type) {

        final Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("vnd.android.cursor.dir/image");
        intent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent, type);

    }

    //상태 temp 체크를 용이하게 하기 위해서 만듬.
    private void savePhotoPath(String path) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor editor = sharedPref.edit();
        final int index = PelrolixConfig.instance().getGlobalCP().g_EduListIndex;
        final String sEdeCode = PelrolixConfig.instance().getGlobalEC().get(index).g_edu_code;
        editor.putString(PelrolixConfig.instance().getEmailId() + "war_mission_report_activity_path_" + sEdeCode + "_" + mission_index, path);

        editor.commit();
    }

    /**
     * Same key as savePhotoPath, with "not_found" as the default that callers test for.
     */
    private String getPhotoPath() {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        final int index = PelrolixConfig.instance().getGlobalCP().g_EduListIndex;
        final String sEdeCode = PelrolixConfig.instance().getGlobalEC().get(index).g_edu_code;
        return pref.getString(PelrolixConfig.instance().getEmailId() + "war_mission_report_activity_path_" + sEdeCode + "_" + mission_index, "not_found");
    }

    /**
     * Text drafts use the prefix "war_mission_report_text" followed straight by the edu code, with
     * no "_" in between; getReportText builds the same key.
     */
    private void saveReportText() {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor editor = sharedPref.edit();
        final int index = PelrolixConfig.instance().getGlobalCP().g_EduListIndex;
        final String sEdeCode = PelrolixConfig.instance().getGlobalEC().get(index).g_edu_code;
        editor.putString(PelrolixConfig.instance().getEmailId() + "war_mission_report_text" + sEdeCode + "_" + mission_index, vp_btn_war_input_report_input_text.getText().toString());

        editor.commit();
    }

    private String getReportText() {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        final int index = PelrolixConfig.instance().getGlobalCP().g_EduListIndex;
        final String sEdeCode = PelrolixConfig.instance().getGlobalEC().get(index).g_edu_code;
        return pref.getString(PelrolixConfig.instance().getEmailId() + "war_mission_report_text" + sEdeCode + "_" + mission_index, "not_found");
    }

    /**
     * Writes the photo as JPEG quality 100 into filesDir/soldelix/temp under a time-stamped name
     * and returns that path; an exception thrown here reaches sendReport, which then resets
     * isSendingForPhoto.
     */
    public String savePhoto(Bitmap bitmap) throws Exception {

        //사진 저장할 때 사진 이름 다르게 해준다.
        String fileName = "savePhotoMission_" + DateFormat.format("yyyyMMddhhmmss", new java.util.Date()).toString() + ".png";

        String outPath = null;
        FileOutputStream fout = null;

        try {
            File soldelix_dir = new File(getApplicationContext().getFilesDir() + "/soldelix");  //경로 모두 위치시킴.
            if (soldelix_dir.exists() == false) {
                soldelix_dir.mkdir();
            }
            File temp_dir = new File(getApplicationContext().getFilesDir() + "/soldelix/temp");
            if (temp_dir.exists() == false) {
                temp_dir.mkdir();
            }

            outPath = getApplicationContext().getFilesDir() + "/soldelix/temp/" + fileName;
            fout = new FileOutputStream(outPath);

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        CLog.d("ijk", "savePhoto fout " + fout);
        if (fout == null) {
            CLog.d("JH", "fout = Null");
        }

        boolean bSave = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fout);
        CLog.d("ijk", "savePhoto success is " + bSave);
        System.gc();

        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + outPath)));

        try {
            fout.flush();
            fout.close();
            System.gc();

        } catch (IOException e) {
            e.printStackTrace();
        }
        return outPath;

    }

    /**
     * Same as savePhoto at JPEG quality 90 with the savePhotoMissionThumb_ prefix; its result
     * becomes filePathThumbUpload.
     */
    public String savePhotoThumb(Bitmap bitmap) {

        //사진 저장할 때 사진 이름 다르게 해준다.
        String fileName = "savePhotoMissionThumb_" + DateFormat.format("yyyyMMddhhmmss", new java.util.Date()).toString() + ".png";

        String outPath = null;
        FileOutputStream fout = null;

        try {
            File soldelix_dir = new File(getApplicationContext().getFilesDir() + "/soldelix");
            if (soldelix_dir.exists() == false) {
                soldelix_dir.mkdir();
            }
            File temp_dir = new File(getApplicationContext().getFilesDir() + "/soldelix/temp");
            if (temp_dir.exists() == false) {
                temp_dir.mkdir();
            }

            outPath = getApplicationContext().getFilesDir() + "/soldelix/temp/" + fileName;
            fout = new FileOutputStream(outPath);

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        CLog.d("ijk", "savePhotoThumb fout " + fout);
        if (fout == null) {
            CLog.d("JH", "fout = Null");
        }

        boolean bSave = bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fout);
        CLog.d("ijk", "savePhotoThumb success is " + bSave);
        System.gc();

        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + outPath)));

        try {
            fout.flush();
            fout.close();
            System.gc();

        } catch (IOException e) {
            e.printStackTrace();
        }
        return outPath;
    }

    /**
     * Shows a spinner that cannot be cancelled and runs uploadPhoto on a new thread; handler cases
     * 3, 5 or 6 later dismiss the spinner on the UI thread.
     */
    public void uploadPhotoThread(final String pOriginPath, final String pThumbPath) {
        //업로드 중에 보여줄 다이얼로그
        HProgressDialog = new ProgressDialog(this);
        HProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        HProgressDialog.setTitle(R.string.war_71);
        HProgressDialog.setMessage(getString(R.string.submit_op3));
        HProgressDialog.setCancelable(false);
        HProgressDialog.show();

        new Thread(new Runnable() {
            @Override
            public void run() {

                uploadPhoto( pOriginPath, pThumbPath);

            }
        }).start();
    }

    /**
     * REAL and TEST servers get both files through the S3 TransferManager into bucket "insuser"
     * under <session>/<dir>/; other server types POST multipart to upload/fileupload.jsp. Each
     * recorded URL = download prefix + "insuser/" + dir + file name. On success handler case 6
     * follows.
     */
    public void uploadPhoto(String pOriginPath, String pThumbPath) {

        String imgDir, thumbDir, awsThumbDir;
        String strAwsImgUrlPrefix = "", strAwsImgMidUrl = "", strAwsImgthumbUrlPrefix = "", strAwsImgthumbMidUrl = "";
        String strResultFaceDir;

        imgDir = PelrolixConfig.instance().getGlobalUC().g_session_code + '/' + "jejuminsok_img" + '/';
        thumbDir = PelrolixConfig.instance().getGlobalUC().g_session_code + '/' + "jejuminsok_thumb_img" + '/';
        awsThumbDir = PelrolixConfig.instance().getGlobalUC().g_session_code + '/' + "temp" + '/';
        strResultFaceDir = PelrolixConfig.instance().getGlobalUC().g_session_code + '/' + "temp" + '/';

        // The URLs and the transfer manager are set up first; no network, or a failure building
        // the manager, ends in the shared failure step.
        if (PelrolixConfig.mServerType == PelrolixConfig.ServerType.REAL || PelrolixConfig.mServerType == PelrolixConfig.ServerType.TEST) {
            if (PelrolixUtil.isNetworkAvailable(getApplicationContext()))
            {
                try {
                    strAwsImgUrlPrefix = PelrolixConfig.instance().getDownloadPrefixURL();
                    strAwsImgMidUrl =  "insuser/" +imgDir;
                    strAwsImgthumbUrlPrefix = PelrolixConfig.instance().getDownloadPrefixURL();
                    strAwsImgthumbMidUrl = "insuser/" + thumbDir;

                    manager = PelrolixUtil.AWSUtil.getAWSTransferManager(getApplicationContext());
                } catch (Exception e) {
                    CLog.d("ijk_war", "aws s3 upload fail because network is not available");
                    // Shared failure step: count it unless this is the last mission; at 2 or more
                    // post case 3 (submit without the photo), otherwise case 5 (offer a
                    // re-upload). E.g. first failure → 5, second → 3; on the last mission the
                    // count never rises, so it is always 5.
                    if (!isLastMission()) {
                        uploadFailCount = uploadFailCount + 1;
                    }

                    if (uploadFailCount >= HTTP_RETRY_COUNT) {
                        Message msg = new Message();
                        msg.what = 3;
                        handler.sendMessage(msg);
                    } else {
                        Message msg = new Message();
                        msg.what = 5;
                        handler.sendMessage(msg);
                    }

                    return;
                }
            }
            else
            {
                CLog.d("ijk_war", "network is not!! aws s3 upload fail because network is not available");
                if (!isLastMission()) {
                    uploadFailCount = uploadFailCount + 1;
                }

                if (uploadFailCount >= HTTP_RETRY_COUNT) {
                    Message msg = new Message();
                    msg.what = 3;
                    handler.sendMessage(msg);
                } else {
                    Message msg = new Message();
                    msg.what = 5;
                    handler.sendMessage(msg);
                }

                return;
            }
        } else {
            strAwsImgUrlPrefix = PelrolixConfig.instance().getDownloadPrefixURL();
            strAwsImgMidUrl = "insuser/" +awsThumbDir;

            strAwsImgthumbUrlPrefix = PelrolixConfig.instance().getDownloadPrefixURL();
            strAwsImgthumbMidUrl = "insuser/" +strResultFaceDir;
        }

        if (pOriginPath != null && pThumbPath != null) {

            // The photo is uploaded as "photo_mission" + yyyyMMddhhmmss + ".png".
            String timeStamp = DateFormat.format("yyyyMMddhhmmss", new java.util.Date()).toString(); //화면캡쳐 할때 사용한 String

            String sOriginPathFileName = "photo_mission" + timeStamp;
            String strRealOriginPath = sOriginPathFileName + ".png";

            // For non-REAL/TEST servers the thread policy is opened up for this thread before the
            // direct HTTP upload below.
            if (PelrolixConfig.mServerType != PelrolixConfig.ServerType.REAL && PelrolixConfig.mServerType != PelrolixConfig.ServerType.TEST) {
                if (android.os.Build.VERSION.SDK_INT > 9) {
                    StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                    StrictMode.setThreadPolicy(policy);
                }
            }

            if (PelrolixConfig.mServerType != PelrolixConfig.ServerType.REAL && PelrolixConfig.mServerType != PelrolixConfig.ServerType.TEST)
            {
                try {
                    String sSesstionCode = PelrolixConfig.instance().getGlobalUC().g_session_code;
                    HttpClient httpClient = new DefaultHttpClient();
                    HttpPost httpPost = new HttpPost(PelrolixConfig.instance().getPrefixURL().toString() + "upload/fileupload.jsp?session=" + sSesstionCode + "&upload_type=temp");
                    MultipartEntity entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);

                    File sourceFile = new File(pOriginPath);
                    String strImgURL = sourceFile.getCanonicalPath();
                    int position = strImgURL.lastIndexOf("/");
                    strImgURL = strImgURL.substring(0, position + 1);
                    File farFile = new File(strImgURL + strRealOriginPath);
                    // The local file is renamed to the upload name in the same folder;
                    // filePathUpload follows only if the rename worked, so a retry uploads the
                    // renamed file.
                    if (sourceFile.renameTo(farFile)) filePathUpload = farFile.getPath();

                    FileBody originPath = new FileBody(farFile);

                    img_MyAWS3Urls = strAwsImgUrlPrefix + strAwsImgMidUrl + strRealOriginPath;

                    entity.addPart("images", originPath);

                    httpPost.setEntity(entity);

                    HttpResponse response = httpClient.execute(httpPost);
                    // Any status other than 200 is turned into an IOException so it goes through
                    // the same failure step.
                    if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
                        throw new IOException("upload status " + response.getStatusLine().getStatusCode());
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    if (!isLastMission()) {
                        uploadFailCount = uploadFailCount + 1;
                    }

                    if (uploadFailCount >= HTTP_RETRY_COUNT) {
                        Message msg = new Message();
                        msg.what = 3;
                        handler.sendMessage(msg);
                    } else {
                        Message msg = new Message();
                        msg.what = 5;
                        handler.sendMessage(msg);
                    }

                    return;
                }
            }
            else {
                try {

                    if (PelrolixUtil.isNetworkAvailable(getApplicationContext()) == false) {
                        CLog.d("ijk_war", "network is not!! aws s3 upload fail because network is not available");
                        if (!isLastMission()) {
                            uploadFailCount = uploadFailCount + 1;
                        }

                        if (uploadFailCount >= HTTP_RETRY_COUNT) {
                            Message msg = new Message();
                            msg.what = 3;
                            handler.sendMessage(msg);
                        } else {
                            Message msg = new Message();
                            msg.what = 5;
                            handler.sendMessage(msg);
                        }

                        return;
                    }

                    // Uploads to bucket "insuser" and blocks until the transfer finishes; any
                    // exception goes to the failure step.
                    Upload DatePhotoIMGupload = manager.upload("insuser", imgDir + strRealOriginPath, new File(pOriginPath));
                    img_MyAWS3Urls = strAwsImgUrlPrefix + strAwsImgMidUrl + strRealOriginPath;

                    DatePhotoIMGupload.isDone();
                    DatePhotoIMGupload.waitForCompletion();
                } catch (Exception e){
                    CLog.d("ijk_war", "aws s3 upload fail because network is not available");
                    if (!isLastMission()) {
                        uploadFailCount = uploadFailCount + 1;
                    }

                    if (uploadFailCount >= HTTP_RETRY_COUNT) {
                        Message msg = new Message();
                        msg.what = 3;
                        handler.sendMessage(msg);
                    } else {
                        Message msg = new Message();
                        msg.what = 5;
                        handler.sendMessage(msg);
                    }

                    return;
                }
            }

            // The thumbnail follows the same steps under the "photo_mission_thum" prefix with its
            // own time stamp.
            String timeStamp_th = DateFormat.format("yyyyMMddhhmmss", new java.util.Date()).toString(); //화면캡쳐 할때 사용한 String


            String sOriginPathFileNameThumb = "photo_mission_thum" + timeStamp_th;
            String strRealOriginPathThumb = sOriginPathFileNameThumb + ".png";

            if (PelrolixConfig.mServerType != PelrolixConfig.ServerType.REAL && PelrolixConfig.mServerType != PelrolixConfig.ServerType.TEST)
            {
                try {
                    String sSesstionCode = PelrolixConfig.instance().getGlobalUC().g_session_code;
                    HttpClient httpClient = new DefaultHttpClient();
                    HttpPost httpPost = new HttpPost(PelrolixConfig.instance().getPrefixURL().toString() + "upload/fileupload.jsp?session=" + sSesstionCode + "&upload_type=temp");
                    MultipartEntity entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);

                    File sourceFile = new File(pThumbPath);
                    String strImgURL = sourceFile.getCanonicalPath();
                    int position = strImgURL.lastIndexOf("/");
                    strImgURL = strImgURL.substring(0, position + 1);
                    File farFile = new File(strImgURL + strRealOriginPathThumb);
                    if (sourceFile.renameTo(farFile)) filePathThumbUpload = farFile.getPath();

                    FileBody originPath = new FileBody(farFile);

                    img_MyAWS3ThumUrls = strAwsImgthumbUrlPrefix + strAwsImgthumbMidUrl +strRealOriginPathThumb;

                    entity.addPart("images", originPath);

                    httpPost.setEntity(entity);

                    HttpResponse response = httpClient.execute(httpPost);
                    if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
                        throw new IOException("upload status " + response.getStatusLine().getStatusCode());
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    if (!isLastMission()) {
                        uploadFailCount = uploadFailCount + 1;
                    }

                    if (uploadFailCount >= HTTP_RETRY_COUNT) {
                        Message msg = new Message();
                        msg.what = 3;
                        handler.sendMessage(msg);
                    } else {
                        Message msg = new Message();
                        msg.what = 5;
                        handler.sendMessage(msg);
                    }

                    return;
                }
            }
            else {
                try {

                    if (PelrolixUtil.isNetworkAvailable(getApplicationContext()) == false) {
                        CLog.d("ijk_war", "network is not!! aws s3 upload fail because network is not available");
                        if (!isLastMission()) {
                            uploadFailCount = uploadFailCount + 1;
                        }

                        if (uploadFailCount >= HTTP_RETRY_COUNT) {
                            Message msg = new Message();
                            msg.what = 3;
                            handler.sendMessage(msg);
                        } else {
                            Message msg = new Message();
                            msg.what = 5;
                            handler.sendMessage(msg);
                        }

                        return;
                    }

                    Upload DatePhotoIMGupload = manager.upload("insuser", thumbDir + strRealOriginPathThumb, new File(pThumbPath));
                    img_MyAWS3ThumUrls = strAwsImgthumbUrlPrefix + strAwsImgthumbMidUrl + strRealOriginPathThumb;

                    DatePhotoIMGupload.waitForCompletion();
                } catch (Exception e){
                    CLog.d("ijk_war", "aws s3 upload fail because network is not available");
                    if (!isLastMission()) {
                        uploadFailCount = uploadFailCount + 1;
                    }

                    if (uploadFailCount >= HTTP_RETRY_COUNT) {
                        Message msg = new Message();
                        msg.what = 3;
                        handler.sendMessage(msg);
                    } else {
                        Message msg = new Message();
                        msg.what = 5;
                        handler.sendMessage(msg);
                    }

                    return;
                }
            }
        }
        // Only the S3 path created a manager, so only that path shuts it down.
        if (PelrolixConfig.mServerType == PelrolixConfig.ServerType.REAL || PelrolixConfig.mServerType == PelrolixConfig.ServerType.TEST)
            manager.shutdownNow();

        Message msg = new Message();
        msg.what = 6;
        handler.sendMessage(msg);


    }

    /**
     * Main UI handler. 1 marks the mission complete, 2 handles a login from another device, 3
     * submits without the photo after a failed upload, 4 offers a submit retry, 5 offers an upload
     * retry, 6 means the upload is done and the submit is sent, and 7 shows the keyboard.
     */
    final Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            // Case 1 marks the mission "4" in the global list. On the last mission of a style
            // other than 4 or 11 it shows the completion screen with a dated title and the share
            // button; otherwise it shows a toast and finishes.
            if (msg.what == 1) {

                //여기서 미션 페이지 상태 업데이트 해주자
                PelrolixConfig.instance().getGloablEMC().get(mission_index).g_mission_status = "4";

                int nEduListIndex = PelrolixConfig.instance().getGlobalCP().g_EduListIndex;

                if (!(PelrolixConfig.instance().getGlobalEC().get(nEduListIndex).g_contents_style.equals("4")) &&
                        !(PelrolixConfig.instance().getGlobalEC().get(nEduListIndex).g_contents_style.equals("11")) &&
                        mission_index + 1 == PelrolixConfig.instance().getGloablEMC().size() /*마지막 미션*/) {
                    war_rl_question_report_title_layout.setVisibility(View.VISIBLE);

                    Date date = new Date(System.currentTimeMillis());
                    SimpleDateFormat formatYear = new SimpleDateFormat("yyyy");
                    SimpleDateFormat formatMonth = new SimpleDateFormat("M");
                    SimpleDateFormat formatDay = new SimpleDateFormat("d");
                    String getYear = formatYear.format(date);
                    String getMonth = formatMonth.format(date);
                    String getDay = formatDay.format(date);

                    String strTitle = "";
                    // ct_string_71 gets year, month and day as strings; "M" and "d" are not
                    // zero-padded.
                    strTitle += String.format(getString(R.string.ct_string_71), getYear, getMonth, getDay);
                    strTitle += "\n";
                    strTitle += getString(R.string.ct_string_70);
                    war_rl_question_report_title.setText(strTitle);

                    war_rl_question_report_bottom.setVisibility(View.VISIBLE);

                    // The report layout turns a fixed yellow and the bars, policy row and review
                    // title are hidden, so only the completion title and the share row remain.
                    mMissionQuestionPhoto.setBackgroundColor(Color.parseColor("#FFE47E"));

                    war_top_layout.setVisibility(View.INVISIBLE);
                    war_bottom_layout.setVisibility(View.INVISIBLE);
                    war_rl_question_report_policy.setVisibility(View.INVISIBLE);
                    war_rl_question_report_review_title.setVisibility(View.INVISIBLE);
                } else {
                    final String mTitle = PelrolixConfig.instance().getGloablEMC().get(mission_index).g_mission_title;
                    Toast.makeText(getApplicationContext(), getString(R.string.war_76), Toast.LENGTH_SHORT).show();
                    CLog.d("ijk_war", "war report 미션 " + mTitle + " 완료");
                    finishWithFirstComplete();
                    isSending =false;
                }
            } else if (msg.what == 2) {

                // Status 444 from the server leads to AlertDialogMultiLoginActivity with gcm_type
                // "444".
                Intent i = new Intent(getApplicationContext(), AlertDialogMultiLoginActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                i.putExtra("gcm_type", "444");
                i.putExtra("gcm_message", "");
                startActivity(i);

            } else if (msg.what == 3) {
                if (HProgressDialog != null) {
                    HProgressDialog.dismiss();
                    HProgressDialog = null;
                }

                // Goes on as 6 does, without the photo's URLs.
                img_MyAWS3Urls = "";
                img_MyAWS3ThumUrls = "";
                // Calling handleMessage directly runs the case 6 steps now instead of queuing
                // another message.
                handleMessage(obtainMessage(6));
            } else if (msg.what == 4 && !isFinishing()) {
                AlertDialog.Builder alertdialog = new AlertDialog.Builder(CTWarMissionActivityReport.this);

                alertdialog.setMessage(R.string.war_82).setCancelable(false)
                        .setPositiveButton(R.string.war_83, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int i) {
                                //재시도
                                doRetry = true;
                                sendSubmitData();
                            }
                        });

                AlertDialog alert = alertdialog.create();
                alert.show();

            } else if (msg.what == 5) {
                if (HProgressDialog != null) {
                    HProgressDialog.dismiss();
                    HProgressDialog = null;
                }

                // The question page may be sent again while the re-upload dialog shows; the retry
                // uploads the same saved files if filePathUpload is set.
                isSendingForPhoto = false;
                //재업로드 실행
                AlertDialog.Builder alertdialog = new AlertDialog.Builder(CTWarMissionActivityReport.this);

                alertdialog.setMessage(R.string.war_82).setCancelable(false)
                        .setPositiveButton(R.string.war_83, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int i) {
                                //재시도
                                if (filePathUpload != null) {
                                    uploadPhotoThread(filePathUpload, filePathThumbUpload);
                                }
                            }
                        });

                AlertDialog alert = alertdialog.create();
                alert.show();
            } else if (msg.what == 6) {

                if (HProgressDialog != null) {
                    HProgressDialog.dismiss();
                    HProgressDialog = null;
                }

                // With no later pages, isSending is set so onClick cannot start another completion
                // and the mission completes when mResponseHandler sees success. Otherwise the flow
                // moves to the portfolio or outro page now while the submit runs.
                if (mIsOutroExisted == false && portfolioArrarySize == 0) {
                    isSending = true;
                } else {
                    doAfterFinishingUpload();

                    isSendingForPhoto = false;
                }

                // doRetry true marks this as the tracked submit whose failures are counted and
                // offered for retry.
                doRetry = true;
                sendSubmitData();
            } else if (msg.what == 7) {

                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                // Posted 100 ms after the editor opens, so the forced keyboard request comes once
                // the editor has focus.
                imm.showSoftInput(war_report_text_edit, InputMethodManager.SHOW_FORCED);

            }

        }
    };

    /**
     * Continues after the question page: with no later pages it completes or finishes; with an
     * outro but no portfolio it opens the outro; otherwise it opens the first portfolio page.
     */
    private void doAfterFinishingUpload() {

        // With no later pages the same completion rules apply as at the end of the portfolio
        // pages: an already completed mission finishes, otherwise the send is guarded by
        // isSending.
        if (mIsOutroExisted == false && portfolioArrarySize == 0) {
            //이미 완료한 경우는 메시지를 띄워주고 바로 나감
            if (Integer.parseInt(PelrolixConfig.instance().getGloablEMC().get(mission_index).g_mission_status) == 4 /*완료*/) {
                final String mTitle = PelrolixConfig.instance().getGloablEMC().get(mission_index).g_mission_title;
                Toast.makeText(getApplicationContext(), getString(R.string.war_76), Toast.LENGTH_SHORT).show();
                CLog.d("ijk_war", "war four 미션 " + mTitle + " 이미 완료한 경우");
                finishWithFirstComplete();
            }//두번 보내지 않게 플레그 설정
            else if (isSending == false) {
                isSending =true;

                if (httpFailCount == HTTP_RETRY_COUNT) {
                    doRetry = false;
                    sendSubmitData();
                } else {
                    Message msg = new Message();
                    msg.what = 1;
                    handler.sendMessage(msg);
                }
            }

        } else {
            // Outro without portfolio: the outro image is shown, or the closing video plays with
            // rotation unlocked, and the next-mission button blinks.
            if (mIsOutroExisted && portfolioArrarySize == 0)
            {
                mBtn_prev.setVisibility(View.INVISIBLE);
                war_btn_next_mission.setVisibility(View.VISIBLE);
                war_btn_next_mission.startAnimation(startAnimation);
                currentState = WarState.OUTRO;

                //페이지 업
                currentMissionIndex = currentMissionIndex + 1;
                showPrgoressPage();

                mMissionQuestionPhoto.setVisibility(View.GONE);
                if (imageBitmap != null) {
                    imageBitmap.recycle();
                }
                mMissionQuestionPhoto.setBackground(null);
                System.gc();

                if( mIsOutroImage) {
                    mVideoView.setVisibility(View.GONE);
                    pathImage = getContentsPath() + mDBA_closing_media;
                    imgFile = new File(pathImage);
                    if (imgFile.exists()) {
                        imageBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
                        mMissionOutro.setImageBitmap(imageBitmap);
                    }

                }else {
                    pathImage = getContentsPath() + mDBA_closing_media;
                    setVideoView("file://" + pathImage);
                    mVideoView.setVisibility(View.VISIBLE);
                    mVideoView.start();
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                }
            }else {
                //화면 회전 풀어야함
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                // Portfolio: the first image is shown, next is hidden behind the countdown, and a
                // hint toast appears when magnifying is on.
                currentState = WarState.PORTFOLIO;
                //페이지 업
                currentMissionIndex = currentMissionIndex + 1;
                showPrgoressPage();

                mMissionQuestionPhoto.setVisibility(View.GONE);

                if (imageBitmap != null) {
                    imageBitmap.recycle();
                }
                mMissionQuestionPhoto.setBackground(null);
                System.gc();

                mBtn_prev.setVisibility(View.INVISIBLE);

                pathImage = getContentsPath() + portfolioArrary.get(0);
                explainArraryCurrentIndex = 0;
                imgFile = new File(pathImage);
                if (imgFile.exists()) {
                    imageBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
                    mMissionPortfolio.setImageBitmap(imageBitmap);
                }

                mMissionPortfolio.setVisibility(View.VISIBLE);

                mBtn_next.setVisibility(View.INVISIBLE);
                mBtn_seconds.setVisibility(View.VISIBLE);
                mBtn_seconds.setText(countSeconds + "");

                handlerSecondCount.sendEmptyMessageDelayed(1, 1000);

                if (PelrolixConfig.instance().getMagnifyPortfolio()) {
                    Toast.makeText(getApplicationContext(), getString(R.string.war_101), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Moves the portfolio image's screen rect into the touched view's coordinates and ignores
     * touches to its left or above it, then passes the masked action to the tap, drag and pinch
     * handlers.
     */
    private void magnifyPortfolio(View v, MotionEvent event){

        mMissionPortfolio.getGlobalVisibleRect(recZoomLayout);
        int[] layoutLocation = new int[2];
        v.getLocationInWindow(layoutLocation);
        recZoomLayout.offset(-layoutLocation[0], -layoutLocation[1]);

        float yTop = recZoomLayout.top;
        float xLeft = recZoomLayout.left;

        if (event.getX() < xLeft) {
            return;
        } else if (event.getY() < yTop) {
            return;
        }

        switch (event.getAction() & MotionEvent.ACTION_MASK) {

            case MotionEvent.ACTION_DOWN :
                newTime = System.currentTimeMillis();
                posX2Double = (int)event.getX();
                posY2Double = (int)event.getY();


                CLog.d("zoom", "double tap timeDiff is " + (newTime - oldTime));
                CLog.d("zoom", "double tap xDiff is " + Math.abs(posX2Double - posX1Double));
                CLog.d("zoom", "double tap yDiff is " + Math.abs(posY2Double - posY1Double));



                // A double tap is a DOWN within 200 ms and less than 50 px on both axes from the
                // previous DOWN; e.g. (100,200) then (120,210) 150 ms later toggles the zoom.
                if ((newTime - oldTime <= MAX_DURATION) &&
                        (Math.abs(posX2Double - posX1Double) < doubleTapSensibility) &&
                        (Math.abs(posY2Double - posY1Double) < doubleTapSensibility)) {

                    CLog.d("zoom", "double tap  here!!!");
                    doubleTapZoom(event);
                }

                // The current tap becomes the previous one for the next DOWN, whether or not a
                // double tap fired.
                oldTime = newTime;
                posX1Double = posX2Double;
                posY1Double = posY2Double;

                handleTouchDown(event);
                break;

            case MotionEvent.ACTION_POINTER_UP: //두번째 손가락을 땟을때
                mode = NONE;
                break;
            case MotionEvent.ACTION_UP: //하나이상의 손가락을 모두 떼었을 때
                /* 두번째 손가락이 없기때문에 드래그 금지*/
                mode = NONE;
                break;

            case MotionEvent.ACTION_MOVE :   //손가락을 움직을시
                handleTouchMove(event);
                break;

            case MotionEvent.ACTION_POINTER_DOWN:   //두번째 손가락을 눌렀을 때
                /* 드래그 기능을 막음 */
                handleTouchPointDown(event);
                break;
        }

    }

    /**
     * When zoomed, a double tap goes back to scale 1. Otherwise the pivot moves to the tap point
     * relative to the image, kept inside the image bounds, and the scale jumps to 5.
     */
    private void doubleTapZoom(MotionEvent event){
        float moveX = 0;
        float moveY = 0;

        float yTop = recZoomLayout.top;
        float xLeft = recZoomLayout.left;

        if ((mMissionPortfolio.getScaleX() != 1f) || (mMissionPortfolio.getScaleY() != 1f)) {
            mMissionPortfolio.setScaleX(zoomMinRatio);
            mMissionPortfolio.setScaleY(zoomMinRatio);
        } else {

            moveX = event.getX();
            moveY = event.getY();

            float yDiff = moveY - yTop;
            CLog.d("zoom", "double tap!!! moveY is " + moveY);
            CLog.d("zoom", "double tap!!! yTop is " + yTop);

            CLog.d("zoom", "double tap!!! yDiff is " + yDiff);

            float calX = moveX - xLeft;
            if (calX > mMissionPortfolio.getWidth()) {
                calX = mMissionPortfolio.getWidth();
            }

            if (calX < 0) {
                calX = 0;
            }

            if (yDiff > mMissionPortfolio.getHeight()) {
                yDiff = mMissionPortfolio.getHeight();
            }

            if (yDiff < 0) {
                yDiff = 0;
            }

            mMissionPortfolio.setPivotX(calX);
            mMissionPortfolio.setPivotY(yDiff);

            mMissionPortfolio.setScaleX(zoomMaxRatio);
            mMissionPortfolio.setScaleY(zoomMaxRatio);
        }
    }

    /**
     * A first finger down starts DRAG mode from this point.
     */
    private void handleTouchDown(MotionEvent event){
        posX1 = (int)event.getX();
        posY1 = (int)event.getY();

        mode = DRAG;
        CLog.d("zoom", "mode=DRAG" );
    }

    /**
     * DRAG pans by moving the pivot opposite to the finger, scaled by 2 ÷ current scale and kept
     * inside the image; e.g. at scale 5 a 40 px move right shifts pivotX left by 16. The anchor
     * moves each step so deltas do not build up.
     */
    private void handleTouchMove(MotionEvent event){

        float moveX = 0;
        float moveY = 0;
        if (mode == DRAG) {
            posX2 = (int)event.getX();
            posY2 = (int)event.getY();

            if (Math.abs(posX2 - posX1) > dragMargin || Math.abs(posY2 - posY1) > dragMargin) {

                float diffX = posX2 - posX1;
                float diffY = posY2 - posY1;
                CLog.d("zoom", "drag!!! diffX is " + diffX + "/diffY is " + diffY);
                moveX
                        = mMissionPortfolio.getPivotX() - ((dragSensibility * diffX) / mMissionPortfolio.getScaleX());
                moveY
                        = mMissionPortfolio.getPivotY() - ((dragSensibility * diffY) / mMissionPortfolio.getScaleY());
                if (moveX > mMissionPortfolio.getWidth()) {
                    moveX = mMissionPortfolio.getWidth();
                }

                if (moveX < 0) {
                    moveX = 0;
                }

                if (moveY > mMissionPortfolio.getHeight()) {
                    moveY = mMissionPortfolio.getHeight();
                }

                if (moveY < 0) {
                    moveY = 0;
                }

                CLog.d("zoom", "moveX!!! moveX is " + moveX + "/moveY is " + moveY);

                mMissionPortfolio.setPivotX(moveX);
                mMissionPortfolio.setPivotY(moveY);

                posX1 = posX2;	//터치 시작 좌표 잘 잡아야함.
                posY1 = posY2;

                CLog.d("zoom", "drag!!! diffX is " + diffX + "/diffY is " + diffY);

            }
        }
        else if (mode == ZOOM) {
            // Pinch out: e.g. oldDist 200 and newDist 450 give 250 > 20, a step of 250 ÷ 500 =
            // 0.5, so scale 1 → 1.5, capped at 5. The pivot is set to the finger only when
            // starting from scale 1. oldDist moves up so the next step measures from here.
            newDist = spacing(event);
            CLog.d("zoom", "newDist=" + newDist );
            CLog.d("zoom", "oldDist=" + oldDist );

            if (newDist - oldDist > zoomMargin) {
                zoomRatio = ((newDist - oldDist)/zoomSensibility) > zoomMaxRatio ? zoomMaxRatio : ((newDist - oldDist)/zoomSensibility);
                zoomRatio = mMissionPortfolio.getScaleX() + zoomRatio;

                if (zoomRatio > zoomMaxRatio){
                    zoomRatio = zoomMaxRatio;
                }
                CLog.d("zoom", "zoom in!!! zoomRatio is " + zoomRatio );

                oldDist = newDist;

                if ((mMissionPortfolio.getScaleX() == 1f) && (mMissionPortfolio.getScaleY() == 1f)) {
                    moveX = event.getX();
                    moveY = event.getY();

                    if (moveX > mMissionPortfolio.getWidth()) {
                        moveX = mMissionPortfolio.getWidth();
                    }

                    if (moveX < 0) {
                        moveX = 0;
                    }

                    if (moveY > mMissionPortfolio.getHeight()) {
                        moveY = mMissionPortfolio.getHeight();
                    }

                    if (moveY < 0) {
                        moveY = 0;
                    }

                    mMissionPortfolio.setPivotX(moveX);
                    mMissionPortfolio.setPivotY(moveY);
                }
                mMissionPortfolio.setScaleX(zoomRatio);
                mMissionPortfolio.setScaleY(zoomRatio);

            } else if (oldDist - newDist > zoomMargin) {

                // Pinch in works the same way downwards, with 1 as the floor.
                zoomRatio = ((oldDist - newDist)/zoomSensibility) > zoomMaxRatio ? zoomMaxRatio : ((oldDist - newDist)/zoomSensibility);
                zoomRatio = mMissionPortfolio.getScaleX() - zoomRatio;

                if (zoomRatio < zoomMinRatio){
                    zoomRatio = zoomMinRatio;
                }
                CLog.d("zoom", "zoom out!!! zoomRatio is " + zoomRatio );


                oldDist = newDist;

                if ((mMissionPortfolio.getScaleX() == 1f) && (mMissionPortfolio.getScaleY() == 1f)) {
                    moveX = event.getX();
                    moveY = event.getY();

                    if (moveX > mMissionPortfolio.getWidth()) {
                        moveX = mMissionPortfolio.getWidth();
                    }

                    if (moveX < 0) {
                        moveX = 0;
                    }

                    if (moveY > mMissionPortfolio.getHeight()) {
                        moveY = mMissionPortfolio.getHeight();
                    }

                    if (moveY < 0) {
                        moveY = 0;
                    }

                    mMissionPortfolio.setPivotX(moveX);
                    mMissionPortfolio.setPivotY(moveY);
                }
                mMissionPortfolio.setScaleX(zoomRatio);
                mMissionPortfolio.setScaleY(zoomRatio);
            }
        }
    }

    /**
     * Distance between pointers 0 and 1, so it needs two fingers on screen; e.g. offsets 30 and 40
     * give 50.
     */
    private float spacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float)Math.sqrt(x * x + y * y);
    }

    /**
     * A second finger starts ZOOM mode with both distances equal, so the first move measures from
     * this spread.
     */
    private void handleTouchPointDown(MotionEvent event){
        mode = ZOOM;
        newDist = spacing(event);
        oldDist = spacing(event);

        CLog.d("zoom", "newDist=" + newDist );
        CLog.d("zoom", "oldDist=" + oldDist );
        CLog.d("zoom", "mode=ZOOM" );
    }

    /**
     * Only the scale is reset; the pivot stays where the last gesture left it.
     */
    private void clearZoomRatio() {
        mMissionPortfolio.setScaleX(zoomMinRatio);
        mMissionPortfolio.setScaleY(zoomMinRatio);
    }

    /**
     * True when mission_index is the last position in the global mission list.
     */
    private boolean isLastMission() {
        return PelrolixConfig.instance().getGloablEMC().size() == (mission_index + 1);
    }

    /**
     * Showing fades both bars in over 200 ms and schedules a hide after 3 s; hiding fades them out
     * over 500 ms. Pending hides are removed first so an old message cannot hide freshly shown
     * bars.
     */
    private void showTopBottomLayout(boolean isShow) {
        if (isShow) {
            handlerShowTopBottom.removeMessages(1);
            handlerShowTopBottom.sendEmptyMessageDelayed(1, 3000);

            war_top_layout.animate().alpha(1.0f).setDuration(200).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);

                    war_top_layout.setVisibility(View.VISIBLE);
                }
            });

            war_bottom_layout.animate().alpha(1.0f).setDuration(200).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);

                    war_bottom_layout.setVisibility(View.VISIBLE);
                }
            });

        } else {
            handlerShowTopBottom.removeMessages(1);

            war_top_layout.animate().alpha(0.0f).setDuration(500).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);

                    war_top_layout.setVisibility(View.INVISIBLE);
                }
            });

            war_bottom_layout.animate().alpha(0.0f).setDuration(500).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);

                    war_bottom_layout.setVisibility(View.INVISIBLE);
                }
            });
        }
    }

    private void showReportTextWindow(){
        // Completed missions cannot edit the text. Otherwise, if closed, the editor gets the
        // preview text, drops in with an animation, takes focus and forces the keyboard.
        if (alreadyCompletedMission) {
            Toast.makeText(getApplicationContext(), getString(R.string.war_22), Toast.LENGTH_SHORT).show();
            return;
        }

        if(war_report_text_layout.getVisibility() != View.VISIBLE){
            war_report_text_edit.setText(vp_btn_war_input_report_input_text.getText());
            Animation animation = AnimationUtils.loadAnimation(this, R.anim.ct_dropdown);
            war_report_text_layout.startAnimation(animation);
            war_report_text_layout.setVisibility(View.VISIBLE);

            war_report_text_edit.requestFocus();
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.showSoftInput(war_report_text_edit, InputMethodManager.SHOW_FORCED);
        }
    }

    /**
     * Closing copies the editor text into the preview field, which is what saveReportText and
     * sendSubmitData read.
     */
    private void hideSendTextAndIme(){
        war_report_text_layout.setVisibility(View.INVISIBLE);
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(war_report_text_edit.getWindowToken(), 0);

        vp_btn_war_input_report_input_text.setText(war_report_text_edit.getText());
    }

    /**
     * Requires the policy checkbox. Confirming calls sendReport; cancelling clears
     * isSendingForPhoto so the question page can be sent again.
     */
    private void showAlertSend() {
        if (isChecked == false) {
            Toast.makeText(getApplicationContext(), getString(R.string.ct_string_193), Toast.LENGTH_SHORT).show();

            isSendingForPhoto = false;
            return;
        }

        AlertDialog.Builder alertdialog = new AlertDialog.Builder(this);

        alertdialog
                .setTitle(R.string.app_name);

        alertdialog
                .setMessage(R.string.ct_string_66)
                .setCancelable(false)
                .setPositiveButton(R.string.csf_op3,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                sendReport();
                            }
                        })
                .setNegativeButton(R.string.csf_op4,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                isSendingForPhoto = false;
                                dialog.cancel();
                            }
                        });

        // create alert dialog
        AlertDialog alert = alertdialog.create();

        // show it
        alert.show();
    }

    /**
     * Saves the full photo, then a thumbnail at half size when both sides are at least 1000 px and
     * at full size otherwise; e.g. 2000×1500 → 1000×750, 950×712 stays. The upload starts only if
     * the full photo's path exists.
     */
    private void sendReport(){
        try {
            filePathUpload = savePhoto(imageBitmapPhoto);
        } catch (Exception e) {
            //savePhoto 예외처리시 
            isSendingForPhoto = false;
            return;
        }

        int nThumbWidth;
        int nThumbHeight;

        if(imageBitmapPhoto.getWidth()>= 1000 && imageBitmapPhoto.getHeight()>= 1000) {
            nThumbWidth = imageBitmapPhoto.getWidth()/2;
            nThumbHeight = imageBitmapPhoto.getHeight()/2;
            CLog.d("ijk_ict", "thumb img is reduced!!!");
        }else {
            nThumbWidth = imageBitmapPhoto.getWidth();
            nThumbHeight = imageBitmapPhoto.getHeight();

            CLog.d("ijk_ict", "thumb img size is under 1000");
        }

        pBitmapThumb = Bitmap.createScaledBitmap(imageBitmapPhoto,nThumbWidth, nThumbHeight, true);
        filePathThumbUpload = savePhotoThumb(pBitmapThumb);

        if (filePathUpload != null) {
            uploadPhotoThread(filePathUpload, filePathThumbUpload);
        }else {
            isSendingForPhoto = false;
        }
    }

    /**
     * Shows the loading bar and GETs the team portfolio list (nAPI 131) on a new thread; every
     * parameter except the session is logged.
     */
    public void getTeamPortfolioListForMSG() {
        mLoadingProgressBar.setVisibility(View.VISIBLE);

        new Thread(new Runnable() {
            @Override
            public void run() {
                HTTP_Network network = new HTTP_Network();

                network.responseHandler = mResponseHandlerForMSG;
                network.nAPI = 131;

                ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

                String sType = "getTeamPortfolioListForSelfGuide";
                nameValuePairs.add(new BasicNameValuePair("type", sType));
                nameValuePairs.add(new BasicNameValuePair("session", PelrolixConfig.instance().getGlobalUC().g_session_code));
                nameValuePairs.add(new BasicNameValuePair("org_code", PelrolixConfig.instance().getGlobalUC().g_org_code));
                nameValuePairs.add(new BasicNameValuePair("party_code", PelrolixConfig.instance().getGlobalUC().g_party_code));

                int index_edu = PelrolixConfig.instance().getSelectedEduIndex();

                nameValuePairs.add(new BasicNameValuePair("edu_code", PelrolixConfig.instance().getGlobalEC().get(index_edu).g_edu_code));

                String theme_type = PelrolixConfig.instance().getGlobalEC().get(PelrolixConfig.instance().getSelectedEduIndex()).g_edu_th_type;
                nameValuePairs.add(new BasicNameValuePair("theme_type", theme_type));
                nameValuePairs.add(new BasicNameValuePair("team_code", PelrolixConfig.instance().getGlobalTC().g_team_code));

                int size = nameValuePairs.size();
                for (int i = 0; i < size; i++) {
                    // 세션 코드는 로그에 남기지 않는다
                    if ("session".equals(nameValuePairs.get(i).getName())) {
                        continue;
                    }
                    CLog.d("ijk_ct", "getTeamPortfolioListForMSG params is " + nameValuePairs.get(i));
                }

                network.requestGet(PelrolixUtil.jspConvertToDo(PelrolixConfig.instance().getPrefixURL() + "Category/getTeamPortfolioListForSelfGuide.jsp"), nameValuePairs);
            }
        }).start();
    }

    /**
     * Result 2005 or an empty portfolio_info posts case 3 (toast); otherwise the first entry's
     * pf_code is kept and case 1 starts the share. Status 444 posts case 4; any other status
     * throws.
     */
    ResponseHandler<String> mResponseHandlerForMSG = new ResponseHandler<String>() {
        @Override
        public String handleResponse(HttpResponse response) throws IOException {
            int status = response.getStatusLine().getStatusCode();
            if (status == HttpStatus.SC_OK) {
                HttpEntity entity = response.getEntity();
                CLog.d("ijk_ct", "API 131 # status ? " + status);

                if (entity != null) {
                    String response_val = EntityUtils.toString(entity);
                    String text = response_val.trim();

                    CLog.d("ijk_ct", "getTeamPortfolioListForMSG api 131 res : " + text);

                    try {
                        JSONObject json = new JSONObject(response_val);

                        int result = json.getInt("result");
                        if(result == 2005){
                            Message msg = handlerForMSG.obtainMessage();
                            msg.what = 3;
                            handlerForMSG.sendMessage(msg);
                        }else {
                            JSONArray array = json.getJSONArray("portfolio_info");

                            if (array == null || array.length() == 0) {
                                Message msg = handlerForMSG.obtainMessage();
                                msg.what = 3;
                                handlerForMSG.sendMessage(msg);
                            } else {
                                int nSize = array.length();

                                if (nSize > 0) {
                                    JSONObject item = array.getJSONObject(0);
                                    pfCode = item.getString("pf_code");
                                }

                                Message msg = handlerForMSG.obtainMessage();
                                msg.what = 1;
                                handlerForMSG.sendMessage(msg);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } else if (status == 444) {
                Message msg = handlerForMSG.obtainMessage();
                msg.what = 4;
                handlerForMSG.sendMessage(msg);
            } else {
                throw new ClientProtocolException("Unexpected response status: " + status);
            }

            return null;
        }
    };

    /**
     * 1 shares the portfolio, 2 finishes after a successful share, 3 shows a failure toast, 4
     * handles a login from another device; every case except 1 hides the loading bar.
     */
    final Handler handlerForMSG = new Handler() {
        public void handleMessage(Message msg) {

            if (msg.what == 1) {
                CLog.d("ijk_ct", "call sharePortfolio!!!");
                sharePortfolio();
            } else if (msg.what == 2) {
                mLoadingProgressBar.setVisibility(View.INVISIBLE);
                finishWithFirstComplete();
            } else if (msg.what == 3) {
                Toast.makeText(getApplicationContext(), getString(R.string.war_55), Toast.LENGTH_SHORT).show();

                mLoadingProgressBar.setVisibility(View.INVISIBLE);
            } else if (msg.what == 4) {
                mLoadingProgressBar.setVisibility(View.INVISIBLE);

                Intent i = new Intent(CTWarMissionActivityReport.this, AlertDialogMultiLoginActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                i.putExtra("gcm_type", "444");
                i.putExtra("gcm_message", "");
                startActivity(i);
            } else {
                mLoadingProgressBar.setVisibility(View.INVISIBLE);
            }
        }
    };

    /**
     * POSTs share_yn "Y" for pfCode (nAPI 139) on a new thread; mResponseHandlerForSharePortfolio
     * reads the reply.
     */
    private void sharePortfolio() {

        new Thread(new Runnable() {
            @Override
            public void run() {
                HTTP_Network network = new HTTP_Network();

                network.responseHandler = mResponseHandlerForSharePortfolio;
                network.nAPI = 139;

                ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

                String strPrefixURL = PelrolixConfig.instance().getPrefixURL();
                String sSessionId = PelrolixConfig.instance().getGlobalUC().g_session_code;
                int nSelectedEduIndex = PelrolixConfig.instance().getSelectedEduIndex();

                String sEduCode = PelrolixConfig.instance().getGlobalEC().get(nSelectedEduIndex).g_edu_code;

                String sType = "setPortfolioShare";
                nameValuePairs.add(new BasicNameValuePair("type", sType));
                nameValuePairs.add(new BasicNameValuePair("session", sSessionId));
                nameValuePairs.add(new BasicNameValuePair("edu_code", sEduCode));
                nameValuePairs.add(new BasicNameValuePair("pf_code", pfCode));
                nameValuePairs.add(new BasicNameValuePair("share_yn", "Y"));

                network.requestPost(PelrolixUtil.jspConvertToDo(strPrefixURL + "Category/setPortfolioShare.jsp"), nameValuePairs);
            }
        }).start();

    }

    /**
     * Success only when the body parses as JSON with result "0", which posts case 2; a body that
     * fails that check, or no body at all, posts case 3, and a non-200 status throws.
     */
    ResponseHandler<String> mResponseHandlerForSharePortfolio = new ResponseHandler<String>() {
        @Override
        public String handleResponse(HttpResponse response) throws IOException {
            int status = response.getStatusLine().getStatusCode();

            if (status == HttpStatus.SC_OK) {

                HttpEntity entity = response.getEntity();

                if (entity != null) {
                    String response_val = EntityUtils.toString(entity);
                    String returnValue = response_val.trim();

                    byte[] resByte;
                    resByte = returnValue.getBytes(Charset.forName("UTF-8"));

                    ParserJson jsonParser = new ParserJson();
                    if (jsonParser.convJson(resByte) && "0".equals(jsonParser.parsingObject("result"))) {
                        CLog.d("ijk_ct", "mResponseHandlerForSharePortfolio result is " +  jsonParser.parsingObject("result")  +" /result_desc is "+  jsonParser.parsingObject("result_desc"));
                        Message msg = handlerForMSG.obtainMessage();
                        msg.what = 2;
                        handlerForMSG.sendMessage(msg);
                    } else {
                        Message msg = handlerForMSG.obtainMessage();
                        msg.what = 3;
                        handlerForMSG.sendMessage(msg);
                    }

                } else {
                    Message msg = handlerForMSG.obtainMessage();
                    msg.what = 3;
                    handlerForMSG.sendMessage(msg);
                }
            } else {
                throw new ClientProtocolException("Unexpected response status: " + status);
            }

            return null;
        }
    };


    /**
     * A 200 with a body counts as success without reading it; it completes the mission only when
     * doRetry is false or there are no later pages, since those pages complete it themselves. 200
     * without a body and unexpected statuses clear isSending; 444 posts case 2.
     */
    ResponseHandler<String> mResponseHandler = new ResponseHandler<String>() {
        @Override
        public String handleResponse(HttpResponse response) throws IOException {
            int status = response.getStatusLine().getStatusCode();
            CLog.d("ijk_war", "상태코드는 ? " + status);

            if (status == HttpStatus.SC_OK) {
                HttpEntity entity = response.getEntity();

                if (entity != null) {
                    //정상적인 결과값 까지 응답온 경우
                    if (doRetry == false || (mIsOutroExisted == false && portfolioArrarySize == 0)) {
                        Message msg = handler.obtainMessage();
                        msg.what = 1;
                        handler.sendMessage(msg);
                    }
                }
                else
                {
                    isSending = false;
                    return null;
                }
            }
            else if(status == 444)
            {
                //강제 종료 왜? 다른 디바이스에서 접속햇네요 로그인 페이지로 가야여

                Message msg = handler.obtainMessage();
                msg.what = 2;
                handler.sendMessage(msg);
            }
            else
            {
                isSending = false;
                //server error
                throw new ClientProtocolException("ijk_war Unexpected response status: " + status);
            }
            return null;
        }
    };

    /**
     * Back is swallowed on the completion screen; anywhere else it opens the leave confirmation
     * instead of closing at once.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;

        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (war_rl_question_report_bottom.getVisibility() == View.VISIBLE) {
                    result = true;
                    return  result;
                }

                showBackPopup();

                result =  false;
                break;
            default:
                result = super.onKeyDown(keyCode, event);
                break;
        }

        return result;
    }

    /**
     * Linear search of the configured index list for nTargetMissionIndex.
     */
    private boolean isDolbalMission(
            int nTargetMissionIndex)
    {
        int size = PelrolixConfig.instance().getDolbalMissionIndex().size();
        for(int i = 0; i < size;i++)
        {
            int nDolbalMissionIndex = PelrolixConfig.instance().getDolbalMissionIndex().get(i);
            if(nDolbalMissionIndex == nTargetMissionIndex)
                return true;
        }

        return false;
    }

    /**
     * Result 2001 with the mission index is set only when the mission was not complete on entry
     * and is now status "4", so the caller learns only of a first-time completion.
     */
    private void finishWithFirstComplete() {
        if (!alreadyCompletedMission) {
            if (PelrolixConfig.instance().getGloablEMC().get(mission_index).g_mission_status.equals("4")) {
                Intent intent = new Intent();
                intent.putExtra("war_mission_index", mission_index);
                this.setResult(2001, intent);
            }
        }
        finish();
    }


}
