/*
 * Runs one short-answer mission as a series of pages: an optional intro image or video,
 * explanation images, a question answered by tapping a sample phrase, success or fail pages,
 * optional portfolio images and an optional outro. queryMissionShort loads the mission row,
 * onCreate unpacks its numbered JSON image lists and counts the pages, and getContentsPath locates
 * the files. onClick drives a WarState machine for every button, and swipes, a portfolio countdown
 * and zoom gestures also feed into it. One bitmap, one MediaPlayer and a progress bar follow each
 * page. A correct answer starts a background submit, and the last page either finishes with result
 * 2001 or makes a final submit with retry prompts.
 */
package net.pelrolix.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import soldelix.apiclass.PelrolixConfig;
import soldelix.apiclass.HTTP_Network;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.pelrolix.R;
import net.pelrolix.adapter.WarQnAShortDBAdapter;
import net.pelrolix.intro.Intro;
import net.pelrolix.util.CLog;
import net.pelrolix.util.PelrolixUtil;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.ResponseHandler;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered as the click listener of the back, next, prev, again and next-mission buttons, so all
 * of them arrive in onClick and are told apart by identity.
 */
public class CTWarMissionActivityShort extends AppCompatActivity implements OnClickListener {

    private final String TAG = "WarMissionActivityShort";

    /**
     * Kind of page now shown. It is set to INTRO or DESC in onCreate and changed only by onClick;
     * the touch listener and onPause/onResume read it to pick zoom handling and video saving.
     */
    private WarState currentState;
    private RelativeLayout war_top_layout, war_bottom_layout;

    /**
     * Position of this mission in the shared mission list, used to read its title, status and
     * codes there and to decide is_last_mission. It is -1 when the intent carries no extra.
     */
    private int mission_index;
    private String mission_code;

    private ImageButton mBtn_back = null;
    private Button mBtn_next = null;
    private Button mBtn_seconds = null;
    /**
     * The countdown label shows countSeconds and drops by one each second; once it goes below zero
     * it is reset to COUNT_SECONDS and next comes back. Starting at 5, the label reads 5, 4, 3, 2,
     * 1, 0, so next returns after about six seconds.
     */
    private final int COUNT_SECONDS = 5;
    private int countSeconds = COUNT_SECONDS;
    private Button mBtn_prev = null;

    private TextView tv_title;

    private WarQnAShortDBAdapter mDBA;

    /**
     * Columns of the mission row, filled by queryMissionShort from column positions 0 to 19. When
     * no row is found, the strings stay "" and the flag ints stay -1.
     */
    private int mDBAIndex;
    private String mDBA_mission_code;
    private int mDBA_has_intro;
    private int mDBA_intro_type;
    private int mDBA_has_closing;
    private int mDBA_closing_type;
    private String mDBA_intro_media;
    private String mDBA_closing_media;
    private String mDBA_explain_image;
    private String mDBA_title;
    private String mDBA_description;
    private String mDBA_qnabody_img;
    private String mDBA_front_text;
    private String mDBA_end_text;
    private String mDBA_correct_sample;
    private String mDBA_correct;
    private String mDBA_success_image;
    private String mDBA_fail_image;

    private boolean mIsIntroExisted;    // 인트로가 있는지 없는지를 나타낸다.
    private boolean mIsIntroImage;      // 인트로가 이미지인가 동영상인가를 나타낸다.
    private boolean mIsOutroExisted;    // 아웃트로가 있는지 없는지를 나타낸다.
    private boolean mIsOutroImage;      // 아웃트로가 이미지인가 동영상인가를 나타낸다.

    /**
     * Explanation image names, in key order "1", "2", and so on. The current index is the page
     * shown; it sits at explainArrarySize while the question is up and at -1 after stepping back
     * to the intro.
     */
    private int explainArraryCurrentIndex;
    private int explainArrarySize;
    private List<String> explainArrary;
    /**
     * Sample phrases shown as answer labels. The first three are always read, and exactly six
     * enable the second row.
     */
    private int correctSampleArraryCurrentIndex;
    private int correctSampleArrarySize;
    private List<String> correctSampleArrary;

    private RelativeLayout mMissionSuccess;
    private RelativeLayout mMissionFail;
    private LinearLayout mMissionQuestion;
    private LinearLayout mMissionQuestionOX;
    private LinearLayout mMissionQuestionShort;
    /**
     * Background and filled point of the page progress bar; showPrgoressPage sets the point's
     * width from the page ratio.
     */
    private RelativeLayout war_rl_page_progress_bar_bg;
    private RelativeLayout war_rl_page_progress_bar_point;

    private Button war_btn_again;
    /**
     * Blink animation shared by the again and next-mission buttons while they wait to be tapped.
     */
    private Animation startAnimation;

    private RelativeLayout bitmap_layout_war_mission;
    private ImageView mMissionDesc;

    /**
     * totalMissionCount is the number of pages in the sequence and is fixed at the end of
     * onCreate. currentMissionIndex is the 1-based page now shown; each page change moves it by
     * one so the progress bar can be drawn as their ratio.
     */
    private int totalMissionCount;
    private int currentMissionIndex;

    private LinearLayout mMissionQuestionLine;
    private TextView mMissionAnswer_example_text;
    private LinearLayout war_iv_question_short_example_text_3_line;
    private TextView mMissionAnswer_short_4;
    private TextView mMissionAnswer_short_5;
    private TextView mMissionAnswer_short_6;
    private TextView mMissionAnswer_short_1, mMissionAnswer_short_2;
    private TextView mMissionAnswer_short_3;

    /**
     * Text of the last tapped answer; it is "" until one is tapped. It is not cleared when the
     * fail page returns to the question, so pressing next there grades the same answer again.
     */
    private String seletctedString = "";

    /**
     * Single player reused for every page's narration. startMusic creates it lazily and onDestroy
     * releases it.
     */
    private MediaPlayer mp;

    /**
     * Scratch fields shared by every page change. pathImage and imgFile are overwritten by each
     * load and again by startMusic, which points them at the mp3; imageBitmap holds the one
     * decoded page that the next change recycles.
     */
    private File imgFile;
    private Bitmap imageBitmap;
    private String pathImage;

    private ImageView mMissionIntro;
    private ImageView mMissionOutro;
    private VideoView mVideoView;

    /**
     * isSending blocks a second end-of-mission action while one is in progress. isSubmitPending is
     * true from the call to sendSubmitData until its thread ends; it is volatile because that
     * thread clears it while the UI thread reads it.
     */
    private boolean isSending = false;
    private volatile boolean isSubmitPending = false;

    /**
     * X of the last ACTION_DOWN on the page layout, compared with the ACTION_UP position to tell
     * taps from swipes.
     */
    private float xAtDown = 0;

    /**
     * httpFailCount counts failed submits made with doRetry true; when it reaches
     * HTTP_RETRY_COUNT, the end of the mission makes one more submit with doRetry false. doRetry
     * also tells mResponseHandler whether a good reply should close the screen.
     * isShowingNetworkErrorPopup stays set from a failed submit until a later submit succeeds, and
     * it blocks forward taps on the last mission.
     */
    private int httpFailCount = 0;
    private boolean doRetry = false;
    private final int HTTP_RETRY_COUNT = 2;
    private boolean isShowingNetworkErrorPopup = false;

    private ImageView mMissionPortfolio;

    /**
     * Portfolio image names parsed from mDBA_portfolio_img; the current index moves only while in
     * the PORTFOLIO state.
     */
    private List<String> portfolioArrary;
    private int portfolioArraryCurrentIndex;
    private int portfolioArrarySize;

    /**
     * Success page names. When the column isn't JSON, this falls back to one entry holding the raw
     * text.
     */
    private List<String> successArrary;
    private int successArraryCurrentIndex;
    private int successArrarySize;

    /**
     * sendSubmitData sends mDBA_portfolio_url as both work_img and work_thum_img.
     */
    private String mDBA_portfolio_url;
    private String mDBA_portfolio_img;

    /**
     * Longest gap in milliseconds between two ACTION_DOWNs for them to count as a double tap.
     */
    private static final int MAX_DURATION = 200;

    /**
     * Video position in milliseconds, saved by onPause and restored by onResume.
     */
    private int seekPosion;

    /**
     * Scale limits for the portfolio image. A double tap jumps to ZOOM_MAX_RATIO, and a pinch is
     * clamped between the two.
     */
    private static final float ZOOM_MAX_RATIO = 5f;
    private static final float ZOOM_MIN_RATIO = 1f;
    /**
     * Portfolio image bounds in the page layout's coordinates, refreshed on each magnify touch.
     */
    private Rect recZoomLayout = new Rect();
    /**
     * Times of the previous and current ACTION_DOWN, used to time double taps. oldTime starts at
     * 0, so the first tap can never complete a pair.
     */
    private long oldTime = 0;
    private long newTime = 0;
    /**
     * Gesture mode: DRAG after one finger goes down, ZOOM after a second finger, and NONE after
     * any finger lifts.
     */
    private int mode = NONE;

    private float zoomRatio;

    /**
     * posX1/posY1 are the last drag anchor and posX2/posY2 the newest move. The Double pairs hold
     * the previous and current down points for the double-tap distance test.
     */
    private int posX1 = 0;
    private int posX2 = 0;
    private int posY1 = 0;
    private int posY2 = 0;
    private int posX1Double = 0;
    private int posX2Double = 0;
    private int posY1Double = 0;
    private int posY2Double = 0;
    /**
     * Finger spread in pixels, at the last applied zoom step and at the current move.
     */
    private float oldDist = 1f;
    private float newDist = 1f;

    private float zoomMaxRatio = ZOOM_MAX_RATIO;
    private float zoomMinRatio = ZOOM_MIN_RATIO;

    /**
     * Gesture tuning. A drag must move more than dragMargin pixels on one axis, and it moves the
     * pivot by dragSensibility times the finger delta divided by the scale. A pinch must change by
     * more than zoomMargin pixels, and each pixel adds 1/zoomSensibility to the scale. A double
     * tap needs both axis deltas under doubleTapSensibility.
     */
    private float dragMargin = 20f;
    private float dragSensibility = 2f;
    private float zoomMargin = 20f;
    private float zoomSensibility = 500f;
    private float doubleTapSensibility = 50f;

    private static final int NONE = 0;
    private static final int DRAG = 1;
    private static final int ZOOM = 2;

    /**
     * Builds the whole sequence up front: it loads the row, parses the image lists, wires the
     * views, shows the first page and finally counts the pages. Parsing must come after
     * queryMissionShort and before the first page, because both the intro and no-intro branches
     * read explainArrary.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.ct_act_war_mission);
        // With no course list loaded, the task is cleared and Intro is requested; System.exit then
        // ends the process, so none of the setup below runs.
        if (PelrolixConfig.instance().getGlobalEC() == null || PelrolixConfig.instance().getGlobalEC().size() == 0) {
            CLog.d("ijk_ct", "payment error 3 - Short");
            finishAffinity();
            Intent intent = new Intent(this, Intro.class);
            startActivity(intent);
            System.exit(0);
        }

        war_top_layout = (RelativeLayout) findViewById(R.id.war_top_layout);
        war_bottom_layout = (RelativeLayout) findViewById(R.id.war_bottom_layout);

        // Shows the top and bottom bars now, which also schedules them to fade out three seconds
        // later.
        showTopBottomLayout(true);

        startAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.ct_blink_button);

        war_btn_again = (Button) findViewById(R.id.war_btn_again);
        war_btn_again.setVisibility(View.INVISIBLE);
        war_btn_again.setOnClickListener(this);

        war_btn_next_mission = (Button) findViewById(R.id.war_btn_next_mission);
        war_btn_next_mission.setVisibility(View.INVISIBLE);
        war_btn_next_mission.setOnClickListener(this);

        bitmap_layout_war_mission = (RelativeLayout) findViewById(R.id.bitmap_layout_war_mission);
        // Being clickable makes the layout's own touch handling accept ACTION_DOWN, so the
        // listener still gets ACTION_UP even though it returns false for the down.
        bitmap_layout_war_mission.setClickable(true);
        bitmap_layout_war_mission.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // On portfolio pages with magnification enabled, every touch goes to the zoom
                // code, and swipes and bar toggles are off.
                if (PelrolixConfig.instance().getMagnifyPortfolio() && currentState == WarState.PORTFOLIO) {
                    magnifyPortfolio(event);
                    return true;
                }
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    xAtDown = event.getX();
                    CLog.d("ijk", "act_war_mission onTouch " + "ACTION_DOWN x is " + xAtDown);
                    return false;
                }
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    float xAtUp = event.getX();
                    float xDelta = Math.abs(xAtDown - xAtUp);
                    CLog.d("ijk", "act_war_mission onTouch " + "ACTION_UP x is " + xAtUp);
                    CLog.d("ijk", "act_war_mission onTouch " + "ACTION_UP xDelta is " + xDelta);
                    // Horizontal travel under 50 pixels is a tap that toggles the bars. Only x is
                    // judged, so a vertical swipe also counts as a tap.
                    if (50 > xDelta) {
                        CLog.d("ijk", "act_war_mission onTouch " + "touch");
                        if (war_bottom_layout.getVisibility() == View.VISIBLE) {
                            showTopBottomLayout(false);
                        } else {
                            showTopBottomLayout(true);
                        }
                        return false;
                    }
                    // A leftward swipe acts as next and a rightward swipe as prev, but only while
                    // that button is visible, so swipes keep the same limits as the buttons.
                    // Example: down at 300 and up at 180 gives a delta of 120, and because 180 <
                    // 300, next is clicked.
                    if (xAtUp < xAtDown) {
                        CLog.d("ijk", "act_war_mission onTouch " + "move right");
                        if (mBtn_next.getVisibility() == View.VISIBLE) {
                            mBtn_next.performClick();
                        }
                    } else {
                        CLog.d("ijk", "act_war_mission onTouch " + "move left");
                        if (mBtn_prev.getVisibility() == View.VISIBLE) {
                            mBtn_prev.performClick();
                        }
                    }
                }
                return true;
            }
        });

        Intent intent = getIntent();
        mission_index = intent.getIntExtra("war_mission_index", -1);
        mission_code = intent.getStringExtra("war_mission_code");
        // Must run before the parsing below, which reads the columns it fills.
        queryMissionShort(mission_code);

        try {
            // Image lists are JSON objects keyed "1", "2" and so on, in page order. The loop
            // raises i before reading, so {"1":"a.png","2":"b.png"} gives [a.png, b.png]. A string
            // that isn't a JSON object leaves the list null and the size 0. A missing key stops
            // the loop with the entries read so far, while the size keeps the key count.
            JSONObject obj = new JSONObject(mDBA_explain_image);
            explainArrarySize = obj.length();
            explainArrary = new ArrayList<String>();
            for (int i = 0; i < explainArrarySize; ) {
                i++;
                explainArrary.add(obj.getString(String.valueOf(i)));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            // Answer samples use the same key scheme; each entry becomes the label of one answer
            // button.
            JSONObject obj = new JSONObject(mDBA_correct_sample);
            correctSampleArrarySize = obj.length();
            correctSampleArrary = new ArrayList<String>();
            for (int i = 0; i < correctSampleArrarySize; ) {
                i++;
                correctSampleArrary.add(obj.getString(String.valueOf(i)));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            // Portfolio pages use the same key scheme. An empty object gives size 0, so the last
            // success page leads to the outro or the finish instead.
            JSONObject obj = new JSONObject(mDBA_portfolio_img);
            portfolioArrarySize = obj.length();
            portfolioArrary = new ArrayList<String>();
            for (int i = 0; i < portfolioArrarySize; ) {
                i++;
                portfolioArrary.add(obj.getString(String.valueOf(i)));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        tv_title = (TextView) findViewById(R.id.tv_title);
        // The title comes from the shared mission list, indexed by mission_index, not from the
        // row.
        tv_title.setText(PelrolixConfig.instance().getGloablEMC().get(mission_index).g_mission_title);

        war_rl_page_progress_bar_bg = (RelativeLayout) findViewById(R.id.war_rl_page_progress_bar_bg);
        war_rl_page_progress_bar_point = (RelativeLayout) findViewById(R.id.war_rl_page_progress_bar_point);

        mBtn_back = (ImageButton) findViewById(R.id.war_btn_back);
        mBtn_back.setOnClickListener(this);

        mBtn_next = (Button) findViewById(R.id.war_btn_next);
        mBtn_next.setOnClickListener(this);

        mBtn_seconds = (Button) findViewById(R.id.war_btn_seconds);
        // The seconds label takes next's place only during the portfolio countdown.
        mBtn_seconds.setVisibility(View.INVISIBLE);

        mBtn_prev = (Button) findViewById(R.id.war_btn_prev);
        mBtn_prev.setOnClickListener(this);
        // Prev starts hidden because neither possible first page has anything before it.
        mBtn_prev.setVisibility(View.INVISIBLE);

        mVideoView = (VideoView) findViewById(R.id.war_vv_surface_view);
        mMissionIntro = (ImageView) findViewById(R.id.war_iv_intro);
        mMissionOutro = (ImageView) findViewById(R.id.war_iv_outro);

        mMissionDesc = (ImageView) findViewById(R.id.war_lv_desc);
        mMissionPortfolio = (ImageView) findViewById(R.id.war_lv_portfolio);

        mMissionDesc.setVisibility(View.GONE);

        // A flag of 1 means yes; any other value, including the -1 left when no row is found,
        // means no. A type of 1 means image, and anything else means video.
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

        if (mIsIntroExisted) {
            currentState = WarState.INTRO;
            if (mIsIntroImage) {
                mVideoView.setVisibility(View.GONE);

                pathImage = getContentsPath() + mDBA_intro_media;
                imgFile = new File(pathImage);

                // A missing file leaves the view empty, but the page still counts and its
                // narration still plays.
                if (imgFile.exists()) {
                    imageBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
                    mMissionIntro.setImageBitmap(imageBitmap);
                }

                stopMusic();
                // A page's narration has the same file name with an .mp3 extension; startMusic
                // looks it up.
                startMusic(mDBA_intro_media);
            } else {
                mMissionIntro.setVisibility(View.GONE);
                pathImage = getContentsPath() + mDBA_intro_media;

                setVideoView("file://" + pathImage);
                mVideoView.start();
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR); // 동영상이면 자동회전 설정
            }
        } else {
            // Without an intro, the first explanation page shows at once and prev stays hidden.
            currentState = WarState.DESC;
            mVideoView.setVisibility(View.GONE);
            mMissionIntro.setVisibility(View.GONE);
            pathImage = getContentsPath() + explainArrary.get(0);

            explainArraryCurrentIndex = 0;
            imgFile = new File(pathImage);
            if (imgFile.exists()) {
                imageBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
                mMissionDesc.setImageBitmap(imageBitmap);
            }

            mMissionDesc.setVisibility(View.VISIBLE);
            mBtn_prev.setVisibility(View.INVISIBLE);
            stopMusic();
            startMusic(explainArrary.get(0));
        }

        mMissionQuestion = (LinearLayout) findViewById(R.id.war_rl_question);
        mMissionQuestion.setVisibility(View.GONE);
        mMissionQuestionOX = (LinearLayout) findViewById(R.id.war_rl_question_ox);
        mMissionQuestionOX.setVisibility(View.GONE);

        mMissionQuestionShort = (LinearLayout) findViewById(R.id.war_rl_question_short);
        mMissionQuestionShort.setVisibility(View.GONE);
        war_iv_question_short_example_text_3_line = (LinearLayout) findViewById(R.id.war_iv_question_short_example_text_3_line);
        war_iv_question_short_example_text_3_line.setVisibility(View.INVISIBLE);
        mMissionAnswer_short_4 = (TextView) findViewById(R.id.war_iv_question_short_4);
        mMissionAnswer_short_4.setVisibility(View.GONE);

        mMissionQuestionLine = (LinearLayout) findViewById(R.id.war_rl_question_line);
        mMissionQuestionLine.setVisibility(View.GONE);

        mMissionAnswer_example_text = (TextView) findViewById(R.id.war_iv_question_short_example_text);
        String example_text = mDBA_front_text + " ______ " + mDBA_end_text;
        mMissionAnswer_example_text.setText(example_text);

        // front & end is null or empty
        if (mDBA_front_text == null || mDBA_end_text == null || (mDBA_front_text.equals("") && mDBA_end_text.equals(""))) {
            mMissionAnswer_example_text.setVisibility(View.INVISIBLE);
        }

        mMissionAnswer_short_1 = (TextView) findViewById(R.id.war_iv_question_short_1);
        mMissionAnswer_short_1.setSoundEffectsEnabled(false);
        // The first three buttons always read samples 0 to 2, so the list needs at least three
        // entries.
        mMissionAnswer_short_1.setText(correctSampleArrary.get(0));
        mMissionAnswer_short_1.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                seletctedString = mMissionAnswer_short_1.getText().toString();
                String addedUnderine = mDBA_front_text + " <u>" + seletctedString + "</u> " + mDBA_end_text;
                mMissionAnswer_example_text.setText(Html.fromHtml(addedUnderine));
                mBtn_next.performClick();
            }
        });

        mMissionAnswer_short_2 = (TextView) findViewById(R.id.war_iv_question_short_2);
        mMissionAnswer_short_2.setSoundEffectsEnabled(false);
        mMissionAnswer_short_2.setText(correctSampleArrary.get(1));
        mMissionAnswer_short_2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                seletctedString = mMissionAnswer_short_2.getText().toString();
                String addedUnderine = mDBA_front_text + " <u>" + seletctedString + "</u> " + mDBA_end_text;
                mMissionAnswer_example_text.setText(Html.fromHtml(addedUnderine));
                mBtn_next.performClick();
            }
        });

        mMissionAnswer_short_3 = (TextView) findViewById(R.id.war_iv_question_short_3);
        mMissionAnswer_short_3.setSoundEffectsEnabled(false);
        mMissionAnswer_short_3.setText(correctSampleArrary.get(2));
        mMissionAnswer_short_3.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                seletctedString = mMissionAnswer_short_3.getText().toString();
                String addedUnderine = mDBA_front_text + " <u>" + seletctedString + "</u> " + mDBA_end_text;
                mMissionAnswer_example_text.setText(Html.fromHtml(addedUnderine));
                mBtn_next.performClick();
            }
        });

        // Only exactly six samples enable the second row and buttons 4 to 6. With any other count,
        // the row stays invisible and button 4 stays gone.
        if (correctSampleArrarySize == 6) {
            war_iv_question_short_example_text_3_line.setVisibility(View.VISIBLE);
            mMissionAnswer_short_4.setVisibility(View.VISIBLE);
            mMissionAnswer_short_4.setSoundEffectsEnabled(false);
            mMissionAnswer_short_4.setText(correctSampleArrary.get(3));
            mMissionAnswer_short_4.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    seletctedString = mMissionAnswer_short_4.getText().toString();
                    String addedUnderine = mDBA_front_text + " <u>" + seletctedString + "</u> " + mDBA_end_text;
                    mMissionAnswer_example_text.setText(Html.fromHtml(addedUnderine));
                    mBtn_next.performClick();
                }
            });

            mMissionAnswer_short_5 = (TextView) findViewById(R.id.war_iv_question_short_5);
            mMissionAnswer_short_5.setSoundEffectsEnabled(false);
            mMissionAnswer_short_5.setText(correctSampleArrary.get(4));
            mMissionAnswer_short_5.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    seletctedString = mMissionAnswer_short_5.getText().toString();
                    String addedUnderine = mDBA_front_text + " <u>" + seletctedString + "</u> " + mDBA_end_text;
                    mMissionAnswer_example_text.setText(Html.fromHtml(addedUnderine));
                    mBtn_next.performClick();
                }
            });

            mMissionAnswer_short_6 = (TextView) findViewById(R.id.war_iv_question_short_6);
            mMissionAnswer_short_6.setSoundEffectsEnabled(false);
            mMissionAnswer_short_6.setText(correctSampleArrary.get(5));
            mMissionAnswer_short_6.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    seletctedString = mMissionAnswer_short_6.getText().toString();
                    String addedUnderine = mDBA_front_text + " <u>" + seletctedString + "</u> " + mDBA_end_text;
                    mMissionAnswer_example_text.setText(Html.fromHtml(addedUnderine));
                    mBtn_next.performClick();
                }
            });
        }

        mMissionSuccess = (RelativeLayout) findViewById(R.id.war_rl_result_success);
        mMissionSuccess.setVisibility(View.GONE);

        try {
            // Success pages use the same key scheme, but a plain file name is also accepted as a
            // single page. Example: "ok.png" is not JSON, so the list becomes [ok.png] with size
            // 1.
            JSONObject obj = new JSONObject(mDBA_success_image);
            successArrarySize = obj.length();
            successArrary = new ArrayList<String>();
            for (int i = 0; i < successArrarySize; ) {
                i++;
                successArrary.add(obj.getString(String.valueOf(i)));
            }
        } catch (JSONException e) {
            CLog.d("ijk_ct", "success is not json!!!");
            successArrarySize = 1;
            successArrary = new ArrayList<String>();
            successArrary.add(mDBA_success_image);
        }

        mMissionFail = (RelativeLayout) findViewById(R.id.war_rl_result_fail);
        mMissionFail.setVisibility(View.GONE);

        // Counts pages for the progress bar: the intro, each explanation, the question, each
        // success page, each portfolio page and the outro. The fail page isn't counted, because
        // leaving it steps back. Example: an intro, 3 explanations, 2 success pages, no portfolio
        // and an outro give 1+3+1+2+0+1 = 8. The question term keeps the total at least 1 for the
        // division in showPrgoressPage.
        totalMissionCount = 0;
        currentMissionIndex = 1;

        if (mIsIntroExisted) {
            totalMissionCount++;
        }
        totalMissionCount += explainArrarySize;
        totalMissionCount++; // question
        totalMissionCount += successArrarySize;

        totalMissionCount += portfolioArrarySize;

        if (mIsOutroExisted) {
            totalMissionCount++;
        }
    }

    /**
     * The progress bar is first drawn here and not in onCreate, because its background has no
     * width until layout; it is redrawn on every focus change.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {

        showPrgoressPage();
        super.onWindowFocusChanged(hasFocus);
    }

    /**
     * Confirmation before leaving. Back and outside taps can't dismiss it; the positive button
     * finishes the screen without setting a result, and the negative one only closes the dialog.
     */
    private void showBackPopup() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.ct_string_227);
        builder.setMessage(getString(R.string.ct_string_226)).setCancelable(false).setPositiveButton(R.string.csf_op3, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                CTWarMissionActivityShort.this.finish();
            }
        }).setNegativeButton(R.string.csf_op4, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // 그냥 닫기
            }
        });

        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Back is turned into the confirmation dialog. super is not called for it, so only the dialog
     * decides whether to leave.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                showBackPopup();
                return false;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Shown once the sequence reaches the outro, and handled on the same path as next.
     */
    private Button war_btn_next_mission;
    /**
     * Page state machine. Next, next-mission and again advance from the current state, and prev
     * steps back. Each change hides the old view, recycles the shared bitmap, decodes the new
     * page, moves currentMissionIndex by one, redraws the progress bar and restarts narration.
     * startMusic comes last in each branch because it overwrites pathImage and imgFile.
     */
    @Override
    public void onClick(View v) {

        if (v == mBtn_back) {
            showBackPopup();
        } else if (v == mBtn_next || v == war_btn_next_mission || v == war_btn_again) {
            // Zoom is reset before any move so the next page doesn't inherit a scale.
            if (PelrolixConfig.instance().getMagnifyPortfolio()) {
                // 확대된 상태에서는 next/prev/again/next_mission 버튼은 확대 해제하고 진행한다.
                clearZoomRatio();
            }

            // On the last mission, forward taps are ignored from a failed submit until a later
            // submit gets through, so the mission can't be left before the retry.
            if (isShowingNetworkErrorPopup && isLastMission()) {
                return;
            }

            // Leaving the intro: an image intro frees its bitmap, a video intro stops playback,
            // and rotation is locked to portrait again before the first explanation page.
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

                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

                currentState = WarState.DESC;
                currentMissionIndex++;
                showPrgoressPage();

                pathImage = getContentsPath() + explainArrary.get(0);
                explainArraryCurrentIndex = 0;

                imgFile = new File(pathImage);
                if (imgFile.exists()) {
                    imageBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
                    mMissionDesc.setImageBitmap(imageBitmap);
                }

                mMissionDesc.setVisibility(View.VISIBLE);
                // Prev is shown on the first explanation page here because it can go back to the
                // intro.
                mBtn_prev.setVisibility(View.VISIBLE);
                stopMusic();
                startMusic(explainArrary.get(0));
            } else if (currentState == WarState.DESC) {
                // Advances within the explanations; past the last one, the question comes up. The
                // index is left at explainArrarySize, which is why prev from the question
                // decrements it first. Example: with three pages, index 2 becomes 3, which is not
                // < 3, so the question shows.
                explainArraryCurrentIndex++;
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
                    currentMissionIndex++;
                    showPrgoressPage();
                    stopMusic();
                    startMusic(explainArrary.get(explainArraryCurrentIndex));
                } else {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

                    currentState = WarState.QUESTION;
                    currentMissionIndex++;
                    showPrgoressPage();

                    mMissionDesc.setVisibility(View.GONE);
                    if (imageBitmap != null) {
                        imageBitmap.recycle();
                    }
                    mMissionDesc.setBackground(null);
                    System.gc();

                    // The question image becomes the background of the short-answer layout, so the
                    // answer buttons draw on top of it.
                    pathImage = getContentsPath() + mDBA_qnabody_img;
                    imgFile = new File(pathImage);
                    if (imgFile.exists()) {
                        imageBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
                        BitmapDrawable bitmapDrawable = new BitmapDrawable(imageBitmap);
                        mMissionQuestionShort.setBackground(bitmapDrawable);
                    }

                    mMissionQuestionShort.setVisibility(View.VISIBLE);
                    mBtn_prev.setVisibility(View.VISIBLE);
                    stopMusic();
                    startMusic(mDBA_qnabody_img);
                }
            } else if (currentState == WarState.QUESTION) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

                // An empty selection means no answer button has been tapped yet, so the page stays
                // as it is.
                String selectedAnswer = this.getSelectedAnswer();
                if (selectedAnswer.equals("")) {
                    Toast.makeText(this, R.string.war_4, Toast.LENGTH_SHORT).show();
                    return;
                }

                // The selection is compared exactly, case and spaces included, with the stored
                // correct answer.
                if (selectedAnswer.equals(mDBA_correct)) {
                    // Right
                    currentState = WarState.SUCCESS;
                    currentMissionIndex++;
                    showPrgoressPage();

                    mMissionQuestionShort.setVisibility(View.GONE);

                    if (imageBitmap != null) {
                        imageBitmap.recycle();
                    }
                    mMissionQuestionShort.setBackground(null);
                    System.gc();

                    pathImage = getContentsPath() + successArrary.get(0);
                    successArraryCurrentIndex = 0;

                    imgFile = new File(pathImage);
                    if (imgFile.exists()) {
                        imageBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
                        BitmapDrawable bitmapDrawable = new BitmapDrawable(imageBitmap);
                        mMissionSuccess.setBackground(bitmapDrawable);
                    }

                    mMissionSuccess.setVisibility(View.VISIBLE);
                    mBtn_prev.setVisibility(View.INVISIBLE);
                    stopMusic();
                    startMusic(successArrary.get(0));

                    // Unless the mission already has status "4", a background submit starts as
                    // soon as the answer is right. doRetry is true, so a success only records
                    // status "4" and does not close the screen, and a failure is counted and may
                    // show the retry prompt.
                    if (Integer.parseInt(PelrolixConfig.instance().getGloablEMC().get(mission_index).g_mission_status) != 4) {
                        doRetry = true;
                        sendSubmitData();
                    }
                } else {
                    // Wrong
                    currentState = WarState.FAIL;
                    currentMissionIndex++;
                    showPrgoressPage();

                    mMissionQuestionShort.setVisibility(View.GONE);

                    if (imageBitmap != null) {
                        imageBitmap.recycle();
                    }
                    mMissionQuestionShort.setBackground(null);
                    System.gc();

                    pathImage = getContentsPath() + mDBA_fail_image;
                    imgFile = new File(pathImage);
                    if (imgFile.exists()) {
                        imageBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
                        BitmapDrawable bitmapDrawable = new BitmapDrawable(imageBitmap);
                        mMissionFail.setBackground(bitmapDrawable);
                    }

                    mMissionFail.setVisibility(View.VISIBLE);
                    mBtn_prev.setVisibility(View.INVISIBLE);
                    // Again blinks until it is tapped; the tap reaches onClick in the FAIL state
                    // and returns to the question.
                    war_btn_again.setVisibility(View.VISIBLE); //create and set animation
                    war_btn_again.startAnimation(startAnimation);
                    stopMusic();
                    startMusic(mDBA_fail_image);
                }
            } else if (currentState == WarState.SUCCESS) {
                // Advances within the success pages. After the last one, the path depends on what
                // exists: with neither portfolio nor outro, the screen finishes or submits; with
                // only an outro, the outro shows; with any portfolio, the portfolio comes first
                // and the outro after it.
                successArraryCurrentIndex++;
                if (successArraryCurrentIndex < successArrarySize) {
                    if (imageBitmap != null) {
                        imageBitmap.recycle();
                    }
                    mMissionSuccess.setBackground(null);

                    pathImage = getContentsPath() + successArrary.get(successArraryCurrentIndex);

                    imgFile = new File(pathImage);
                    if (imgFile.exists()) {
                        imageBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
                        BitmapDrawable bitmapDrawable = new BitmapDrawable(imageBitmap);
                        mMissionSuccess.setBackground(bitmapDrawable);
                    }
                    mBtn_prev.setVisibility(View.VISIBLE);
                    currentMissionIndex++;
                    showPrgoressPage();
                    stopMusic();
                    startMusic(successArrary.get(successArraryCurrentIndex));
                } else {
                    mBtn_prev.setVisibility(View.INVISIBLE);

                    if (mIsOutroExisted == false && portfolioArrarySize == 0) {
                        // "4" is the status mResponseHandler stores after a good reply. With it,
                        // the screen finishes with result 2001 and no new request.
                        if (Integer.parseInt(PelrolixConfig.instance().getGloablEMC().get(mission_index).g_mission_status) == 4) {
                            String mission_title = PelrolixConfig.instance().getGloablEMC().get(mission_index).g_mission_title;
                            Toast.makeText(getApplicationContext(), getString(R.string.war_25, mission_title), Toast.LENGTH_SHORT).show();
                            CLog.d("ijk_war", "war short 미션 " + mission_title + " 이미 완료한 경우");
                            setResult(2001, new Intent().putExtra("war_mission_index", mission_index));
                            CTWarMissionActivityShort.this.finish();
                        } else {
                            // Guards against repeat taps: isSending is set before posting or
                            // submitting, and it is cleared by the what 1 handler and by some
                            // failure paths.
                            if (isSending == false && !isSubmitPending) {
                                isSending = true;
                                // After exactly HTTP_RETRY_COUNT failed background submits, a
                                // final non-retrying submit is made. Otherwise the mission is
                                // finished locally through what 1, because the earlier background
                                // submit has returned; taps while it is still running are ignored.
                                if (httpFailCount == HTTP_RETRY_COUNT) {
                                    doRetry = false;
                                    sendSubmitData();
                                } else {
                                    Message msgA = handler.obtainMessage();
                                    msgA.what = 1;
                                    handler.sendMessage(msgA);
                                }
                            }
                        }
                        return;
                    }

                    // Outro without portfolio: the next-mission button blinks and becomes the way
                    // out. An image outro is decoded, and a video outro plays with rotation
                    // unlocked.
                    if (mIsOutroExisted == true && portfolioArrarySize == 0) {
                        mBtn_prev.setVisibility(View.INVISIBLE);
                        war_btn_next_mission.setVisibility(View.VISIBLE);
                        war_btn_next_mission.startAnimation(startAnimation);
                        currentState = WarState.OUTRO;
                        currentMissionIndex++;
                        showPrgoressPage();

                        mMissionSuccess.setVisibility(View.GONE);
                        if (imageBitmap != null) {
                            imageBitmap.recycle();
                        }
                        mMissionSuccess.setBackground(null);
                        System.gc();

                        if (mIsOutroImage) {
                            mVideoView.setVisibility(View.GONE);

                            pathImage = getContentsPath() + mDBA_closing_media;
                            imgFile = new File(pathImage);

                            if (imgFile.exists()) {
                                imageBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
                                mMissionOutro.setImageBitmap(imageBitmap);
                            }

                            stopMusic();
                            startMusic(mDBA_closing_media);
                        } else {
                            pathImage = getContentsPath() + mDBA_closing_media;
                            setVideoView("file://" + pathImage);

                            mVideoView.setVisibility(View.VISIBLE);
                            mVideoView.start();
                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR); // 동영상일 경우
                        }
                        return;
                    }

                    // Reached only when portfolioArrarySize is non-zero, because both branches
                    // above return.
                    currentState = WarState.PORTFOLIO;
                    currentMissionIndex++;
                    showPrgoressPage();
                    mMissionSuccess.setVisibility(View.GONE);

                    if (imageBitmap != null) {
                        imageBitmap.recycle();
                    }
                    mMissionSuccess.setBackground(null);
                    System.gc();

                    int portArraryCurrentIndex = 0;
                    pathImage = getContentsPath() + portfolioArrary.get(portArraryCurrentIndex);

                    explainArraryCurrentIndex = 0;

                    imgFile = new File(pathImage);
                    if (imgFile.exists()) {
                        imageBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
                        mMissionPortfolio.setImageBitmap(imageBitmap);
                    }

                    mMissionPortfolio.setVisibility(View.VISIBLE);
                    // Next is hidden and the seconds label takes its place; handlerSecondCount
                    // shows next again when the count runs out. Example: countSeconds 5 shows "5",
                    // then 4, 3, 2, 1, 0 a second apart, and the tick after 0 brings next back and
                    // resets the count to 5.
                    mBtn_next.setVisibility(View.INVISIBLE);
                    mBtn_seconds.setVisibility(View.VISIBLE);
                    mBtn_seconds.setText(countSeconds + "");
                    handlerSecondCount.sendEmptyMessageDelayed(1, 1000);

                    if (PelrolixConfig.instance().getMagnifyPortfolio()) {
                        Toast.makeText(getApplicationContext(), getString(R.string.war_101), Toast.LENGTH_SHORT).show();
                    }

                    stopMusic();
                    startMusic(portfolioArrary.get(0));
                }
            } else if (currentState == WarState.FAIL) {
                // Again, or next, on the fail page returns to the question and undoes the fail
                // page's progress step; the earlier selection is kept.
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                currentState = WarState.QUESTION;
                currentMissionIndex--;
                showPrgoressPage();

                mMissionFail.setVisibility(View.GONE);
                if (imageBitmap != null) {
                    imageBitmap.recycle();
                }
                mMissionFail.setBackground(null);
                System.gc();

                pathImage = getContentsPath() + mDBA_qnabody_img;
                imgFile = new File(pathImage);
                if (imgFile.exists()) {
                    imageBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
                    BitmapDrawable bitmapDrawable = new BitmapDrawable(imageBitmap);
                    mMissionQuestionShort.setBackground(bitmapDrawable);
                }

                mMissionQuestionShort.setVisibility(View.VISIBLE);
                mBtn_prev.setVisibility(View.VISIBLE);

                war_btn_again.setVisibility(View.INVISIBLE); // clear animation
                war_btn_again.clearAnimation();
                stopMusic();
                startMusic(mDBA_qnabody_img);
            } else if (currentState == WarState.OUTRO) {
                // Leaving the outro ends the sequence. The screen finishes at once if the status
                // is already "4"; otherwise the same guarded submit-or-finish runs as after the
                // last success page.
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

                mVideoView.stopPlayback();
                mVideoView.setVisibility(View.GONE);

                if (Integer.parseInt(PelrolixConfig.instance().getGloablEMC().get(mission_index).g_mission_status) == 4) {
                    String mission_title = PelrolixConfig.instance().getGloablEMC().get(mission_index).g_mission_title;
                    Toast.makeText(getApplicationContext(), getString(R.string.war_25, mission_title), Toast.LENGTH_SHORT).show();
                    CLog.d("ijk_war", "war short 미션 " + mission_title + " 이미 완료한 경우");
                    setResult(2001, new Intent().putExtra("war_mission_index", mission_index));
                    CTWarMissionActivityShort.this.finish();
                } else {
                    if (isSending == false && !isSubmitPending) {
                        isSending = true;
                        if (httpFailCount == HTTP_RETRY_COUNT) {
                            doRetry = false;
                            sendSubmitData();
                        } else {
                            Message msgA = handler.obtainMessage();
                            msgA.what = 1;
                            handler.sendMessage(msgA);
                        }
                    }
                }
            } else if (currentState == WarState.PORTFOLIO) {
                // Advances within the portfolio pages. The countdown restarts from countSeconds,
                // which is back at COUNT_SECONDS once next has reappeared.
                portfolioArraryCurrentIndex++;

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
                    handlerSecondCount.sendEmptyMessageDelayed(1, 1000);

                    mBtn_prev.setVisibility(View.VISIBLE);
                    currentMissionIndex++;
                    showPrgoressPage();
                    stopMusic();
                    startMusic(portfolioArrary.get(portfolioArraryCurrentIndex));
                } else {
                    mBtn_prev.setVisibility(View.INVISIBLE);
                    // After the last portfolio page, the outro follows if there is one; otherwise
                    // the sequence ends as it does after the last success page.
                    if (mIsOutroExisted == true) {
                        war_btn_next_mission.setVisibility(View.VISIBLE);
                        war_btn_next_mission.startAnimation(startAnimation);

                        currentState = WarState.OUTRO;
                        currentMissionIndex++;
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

                            stopMusic();
                            startMusic(mDBA_closing_media);
                        } else {
                            pathImage = getContentsPath() + mDBA_closing_media;
                            setVideoView("file://" + pathImage);

                            mVideoView.setVisibility(View.VISIBLE);
                            mVideoView.start();
                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR); // 동영상일 경우 자동회전
                        }

                    } else {
                        if (Integer.parseInt(PelrolixConfig.instance().getGloablEMC().get(mission_index).g_mission_status) == 4) {
                            String mission_title = PelrolixConfig.instance().getGloablEMC().get(mission_index).g_mission_title;
                            Toast.makeText(getApplicationContext(), getString(R.string.war_25, mission_title), Toast.LENGTH_SHORT).show();
                            CLog.d("ijk_war", "war short 미션 " + mission_title + " 이미 완료한 경우");
                            setResult(2001, new Intent().putExtra("war_mission_index", mission_index));
                            CTWarMissionActivityShort.this.finish();
                        } else {
                            if (isSending == false && !isSubmitPending) {
                                isSending = true;
                                if (httpFailCount == HTTP_RETRY_COUNT) {
                                    doRetry = false;
                                    sendSubmitData();
                                } else {
                                    Message msgA = handler.obtainMessage();
                                    msgA.what = 1;
                                    handler.sendMessage(msgA);
                                }
                            }
                        }
                    }
                }
            } else {
                // Falls back to finishing the screen for a state with no branch above.
                CTWarMissionActivityShort.this.finish();
            }
        } else if (v == mBtn_prev) {
            if (PelrolixConfig.instance().getMagnifyPortfolio()) {
                clearZoomRatio();
            }

            // Steps back within the explanations. At page 0, prev is hidden unless an intro
            // exists. Going below 0 returns to the intro and leaves the index at -1, which the
            // intro's next resets to 0.
            if (currentState == WarState.DESC) {
                explainArraryCurrentIndex--;
                if (explainArraryCurrentIndex >= 0) {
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

                    if (explainArraryCurrentIndex == 0 && !mIsIntroExisted) {
                        mBtn_prev.setVisibility(View.INVISIBLE);
                    }
                    currentMissionIndex--;
                    showPrgoressPage();
                    stopMusic();
                    startMusic(explainArrary.get(explainArraryCurrentIndex));
                } else {
                    // 설명 첫 페이지에서 이전으로 가면 인트로로 돌아간다.
                    if (mIsIntroImage) {
                        pathImage = getContentsPath() + mDBA_intro_media;
                        imgFile = new File(pathImage);
                        if (imgFile.exists()) {
                            imageBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
                            mMissionIntro.setImageBitmap(imageBitmap);
                        }

                        mMissionIntro.setVisibility(View.VISIBLE);
                        stopMusic();
                        startMusic(mDBA_intro_media);
                    } else {
                        // A video intro is restarted with rotation unlocked, reusing the URI set
                        // in onCreate.
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                        mVideoView.start();
                        mVideoView.setVisibility(View.VISIBLE);
                    }

                    currentState = WarState.INTRO;
                    currentMissionIndex--;
                    showPrgoressPage();

                    mMissionDesc.setVisibility(View.GONE);
                    mMissionDesc.setBackground(null);
                    System.gc();
                    mBtn_prev.setVisibility(View.INVISIBLE);
                }
            } else if (currentState == WarState.QUESTION) {
                // Goes back from the question to the last explanation page, whose index is
                // explainArrarySize before the decrement. Prev stays available unless that page is
                // the only one and there is no intro to return to.
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

                currentState = WarState.DESC;
                currentMissionIndex--;
                showPrgoressPage();

                mMissionQuestionShort.setVisibility(View.GONE);
                if (imageBitmap != null) {
                    imageBitmap.recycle();
                }
                mMissionQuestionShort.setBackground(null);
                System.gc();

                explainArraryCurrentIndex--;
                pathImage = getContentsPath() + explainArrary.get(explainArraryCurrentIndex);

                imgFile = new File(pathImage);
                if (imgFile.exists()) {
                    imageBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
                    mMissionDesc.setImageBitmap(imageBitmap);
                }

                mMissionDesc.setVisibility(View.VISIBLE);
                if (!mIsIntroExisted && explainArrarySize == 1) {
                    mBtn_prev.setVisibility(View.INVISIBLE);
                } else {
                    mBtn_prev.setVisibility(View.VISIBLE);
                }
                stopMusic();
                startMusic(explainArrary.get(explainArraryCurrentIndex));
            } else if (currentState == WarState.SUCCESS) {
                // Steps back within the success pages only. At index 0 prev is hidden, so there is
                // no way back to the question from here.
                successArraryCurrentIndex--;
                if (successArraryCurrentIndex >= 0) {
                    if (imageBitmap != null) {
                        imageBitmap.recycle();
                    }
                    mMissionSuccess.setBackground(null);

                    pathImage = getContentsPath() + successArrary.get(successArraryCurrentIndex);

                    imgFile = new File(pathImage);
                    if (imgFile.exists()) {
                        imageBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
                        BitmapDrawable bitmapDrawable = new BitmapDrawable(imageBitmap);
                        mMissionSuccess.setBackground(bitmapDrawable);
                    }

                    if (successArraryCurrentIndex == 0) {
                        mBtn_prev.setVisibility(View.INVISIBLE);
                    }
                    currentMissionIndex--;
                    showPrgoressPage();
                    stopMusic();
                    startMusic(successArrary.get(successArraryCurrentIndex));
                }
            } else if (currentState == WarState.PORTFOLIO) {
                // Steps back within the portfolio pages. The pending tick is removed so two
                // countdowns can't run at once, and the count restarts from 6, so the first tick
                // shows 5.
                portfolioArraryCurrentIndex--;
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
                    handlerSecondCount.removeMessages(1);
                    countSeconds = 6;
                    handlerSecondCount.sendEmptyMessageDelayed(1, 1000);

                    if (portfolioArraryCurrentIndex <= 0) {
                        mBtn_prev.setVisibility(View.INVISIBLE);
                    } else {
                        mBtn_prev.setVisibility(View.VISIBLE);
                    }
                    currentMissionIndex--;
                    showPrgoressPage();
                    stopMusic();
                    startMusic(portfolioArrary.get(portfolioArraryCurrentIndex));
                }
            }
        }
    }

    /**
     * Sizes the progress point as a share of the background width using integer math, multiplying
     * before dividing so small ratios don't truncate to 0. Example: width 600 and page 3 of 8 give
     * 600*3/8 = 225 px; height 28 gives 28*10/14 = 20 px. Before layout both sizes are 0, so the
     * point is 0 wide until onWindowFocusChanged redraws it.
     */
    private void showPrgoressPage() {
        CLog.d("ijk_war", "totalMissionCount is " + totalMissionCount + " /currentMissionIndex is " + currentMissionIndex);
        int barPointWidth = war_rl_page_progress_bar_bg.getWidth() * currentMissionIndex / totalMissionCount;
        CLog.d("ijk_war", "war_rl_page_progress_bar_bg.getWidth() is " + war_rl_page_progress_bar_bg.getWidth() + "/barPointWidth is " + barPointWidth);

        int barPointHeight = war_rl_page_progress_bar_bg.getHeight() * 10 / 14;
        CLog.d("ijk_war", "war_rl_page_progress_bar_bg.getHeight() is " + war_rl_page_progress_bar_bg.getHeight() + "/barPointWidth is " + barPointHeight);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(barPointWidth, barPointHeight);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        war_rl_page_progress_bar_point.setLayoutParams(params);
    }

    /**
     * Returns the current selection, which is "" until an answer is tapped.
     */
    public String getSelectedAnswer() {
        return seletctedString;
    }

    /**
     * Logs each configuration change and forwards it to super.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        CLog.d("ijk_war", "WarMissionActivityShort onConfigurationChanged!!!!");
        if (currentState == WarState.INTRO || currentState == WarState.OUTRO) {
            int orient = newConfig.orientation;
        }
        super.onConfigurationChanged(newConfig);
    }

    private void setVideoView(String filePath) {
        mVideoView.setVideoURI(Uri.parse(filePath));
        mVideoView.setMediaController(new MediaController(this));
        mVideoView.requestFocus();

        mVideoView.setOnCompletionListener(new OnCompletionListener() {
            /* 동영상 재생이 끝나면 세로 모드로 되돌린다. */
            @Override
            public void onCompletion(MediaPlayer mp) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        });

        // Any touch on the video unlocks rotation again. Returning false lets the video view still
        // handle the touch, for example to show its controller.
        mVideoView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                return false;
            }
        });
    }

    /**
     * Folder holding this mission's files: the app files dir, a fixed war_contents folder, the
     * course code, its file version, then the mission code. The trailing slash lets callers append
     * a file name. The course is chosen by g_EduListIndex in the shared config.
     */
    private String getContentsPath() {
        int edu_index = PelrolixConfig.instance().getGlobalCP().g_EduListIndex;
        String version = PelrolixConfig.instance().getGlobalEC().get(edu_index).g_file_version;
        String dir_path = this.getApplicationContext().getFilesDir() + "/soldelix/war_contents/" + PelrolixConfig.instance().getGlobalEC().get(edu_index).g_edu_code;
        dir_path += "/" + version;

        return dir_path + "/" + mission_code + "/";
    }

    /**
     * Loads the mission row into the mDBA_* fields and keeps the adapter opened on the first call.
     * Every field is reset first, so a null or empty cursor leaves the defaults. With several
     * rows, the last row wins. Columns are read by position, so their order must match the table.
     */
    private void queryMissionShort(String missionCode) {
        if (mDBA == null) {
            mDBA = new WarQnAShortDBAdapter(getApplicationContext()).open();
        }

        Cursor cursor = mDBA.fetchdb(missionCode);
        mDBAIndex = 0;

        mDBA_mission_code = "";
        mDBA_has_intro = -1;
        mDBA_intro_type = -1;
        mDBA_has_closing = -1;
        mDBA_closing_type = -1;
        mDBA_intro_media = "";
        mDBA_closing_media = "";
        mDBA_explain_image = "";
        mDBA_title = "";
        mDBA_description = "";
        mDBA_qnabody_img = "";
        mDBA_front_text = "";
        mDBA_end_text = "";
        mDBA_correct_sample = "";
        mDBA_correct = "";
        mDBA_success_image = "";
        mDBA_fail_image = "";
        mDBA_portfolio_url = "";
        mDBA_portfolio_img = "";

        if (cursor == null) {
            return;
        }

        CLog.d("ijk", "queryMissionShort missionCode is " + missionCode + "/count is " + cursor.getCount());
        if (cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                mDBAIndex = cursor.getInt(0);
                mDBA_mission_code = cursor.getString(1);
                mDBA_has_intro = cursor.getInt(2);
                mDBA_intro_type = cursor.getInt(3);
                mDBA_has_closing = cursor.getInt(4);
                mDBA_closing_type = cursor.getInt(5);
                mDBA_intro_media = cursor.getString(6);
                mDBA_closing_media = cursor.getString(7);
                mDBA_explain_image = cursor.getString(8);
                mDBA_title = cursor.getString(9);
                mDBA_description = cursor.getString(10);
                mDBA_qnabody_img = cursor.getString(11);
                mDBA_front_text = cursor.getString(12);
                mDBA_end_text = cursor.getString(13);
                mDBA_correct_sample = cursor.getString(14);
                mDBA_correct = cursor.getString(15);
                mDBA_success_image = cursor.getString(16);
                mDBA_fail_image = cursor.getString(17);

                mDBA_portfolio_url = cursor.getString(18);
                mDBA_portfolio_img = cursor.getString(19);
            }
        }
        cursor.close();
    }

    /**
     * Pages of the sequence. FAIL is the wrong-answer page beside SUCCESS; PORTFOLIO and OUTRO are
     * optional and come after SUCCESS.
     */
    private enum WarState {
        INTRO, DESC, QUESTION, SUCCESS, FAIL, PORTFOLIO, OUTRO
    }

    /**
     * Frees the page bitmap and the narration player when the screen goes away.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (imageBitmap != null) {
            imageBitmap.recycle();
        }

        if (mp != null) {
            mp.release();
        }
    }

    /**
     * Response handler passed to HTTP_Network for the submit. A non-200 status clears isSending
     * and throws. A 200 reply with a body records status "4" on the shared mission; only a final
     * submit, with doRetry false, also posts what 1 to close the screen, while a background submit
     * just records the status.
     */
    ResponseHandler<String> mResponseHandler = new ResponseHandler<String>() {
        @Override
        public String handleResponse(HttpResponse response) throws ClientProtocolException, IOException {
            int statusCode = response.getStatusLine().getStatusCode();
            CLog.d("ijk_war", "상태코드는 ? " + statusCode);

            if (statusCode != HttpStatus.SC_OK) {
                isSending = false;
                throw new ClientProtocolException("ijk_war Unexpected response status: " + statusCode);
            }

            if (response.getEntity() != null) {
                if (doRetry == false) {
                    Message msgA = handler.obtainMessage();
                    msgA.what = 1;
                    handler.sendMessage(msgA);
                }
                PelrolixConfig.instance().getGloablEMC().get(mission_index).g_mission_status = "4";
            } else {
                if (statusCode != 444) {
                    isSending = false;
                    return null;
                }
                Message msgA = handler.obtainMessage();
                msgA.what = 2;
                handler.sendMessage(msgA);
            }
            return null;
        }
    };

    /**
     * Posts the mission result on a new thread. isSubmitPending is set on the caller's thread
     * before the thread starts, so end-of-mission taps made before it runs already see it. The
     * form carries session, course, team, org, party, mission and theme codes plus
     * is_last_mission. Any exception while building is printed, and the request goes out with the
     * fields added so far.
     */
    protected void sendSubmitData() {
        isSubmitPending = true;
        new Thread(new Runnable() {
            public void run() {
                List<String> paths = new ArrayList<String>();                            // 작품 이미지 경로 목록
                List<String> thum_paths = new ArrayList<String>();                       // 작품 썸네일 경로 목록

                HTTP_Network mNetwork = new HTTP_Network();
                mNetwork.nAPI = 30;
                mNetwork.responseHandler = mResponseHandler;

                JSONObject obj = new JSONObject();
                JSONArray arr = new JSONArray();

                List<NameValuePair> request = null;

                try {
                    request = new ArrayList<NameValuePair>();
                    request.add(new BasicNameValuePair("session", PelrolixConfig.instance().getGlobalUC().g_session_code));
                    request.add(new BasicNameValuePair("edu_code", PelrolixConfig.instance().getGlobalEC().get(PelrolixConfig.instance().getSelectedEduIndex()).g_edu_code));
                    request.add(new BasicNameValuePair("team_code", PelrolixConfig.instance().getGlobalTC().g_team_code));

                    // One work entry that uses the portfolio URL for both image and thumbnail, so
                    // the loop runs once and builds
                    // {"work_list":[{"work_img":u,"work_thum_img":u}]}.
                    paths.add(mDBA_portfolio_url);
                    thum_paths.add(mDBA_portfolio_url);

                    // mission_data
                    for (int i = 0; i < paths.size(); i++) {
                        JSONObject nObj = new JSONObject();
                        try {
                            nObj.put("work_img", paths.get(i));
                            nObj.put("work_thum_img", thum_paths.get(i));
                            arr.put(nObj);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    try {
                        obj.put("work_list", arr);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    request.add(new BasicNameValuePair("mission_data", obj.toString()));

                    request.add(new BasicNameValuePair("mission_desc", ""));
                    request.add(new BasicNameValuePair("mission_code", PelrolixConfig.instance().getGloablEMC().get(mission_index).g_mission_code));
                    request.add(new BasicNameValuePair("org_code", PelrolixConfig.instance().getGlobalUC().g_org_code));
                    request.add(new BasicNameValuePair("party_code", PelrolixConfig.instance().getGlobalUC().g_party_code));
                    request.add(new BasicNameValuePair("theme_type", PelrolixConfig.instance().getGloablEMC().get(mission_index).g_mission_theme_type));
                    request.add(new BasicNameValuePair("edu_join_code", PelrolixConfig.instance().getGlobalTC().g_edu_join_code));
                    // Marks the last mission of the list. Example: with 5 missions and
                    // mission_index 4, 4+1 == 5, so "Y" is sent.
                    if ((mission_index + 1) == PelrolixConfig.instance().getGloablEMC().size()) {
                        request.add(new BasicNameValuePair("is_last_mission", "Y"));
                    } else {
                        request.add(new BasicNameValuePair("is_last_mission", "N"));
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

                CLog.d("ijk_war", "Submit parmas");

                // The .jsp URL is converted by PelrolixUtil before it is posted.
                String url = PelrolixConfig.instance().getPrefixURL() + "Education/submitMissionForSelfGuide.jsp";
                url = PelrolixUtil.jspConvertToDo(url);

                String resultString;
                // Offline, no request is made, and the result is treated as "http_error", the same
                // as a failed post.
                if (PelrolixUtil.isNetworkAvailable(CTWarMissionActivityShort.this.getApplicationContext())) {
                    resultString = mNetwork.requestPost(url, request);
                } else {
                    resultString = "http_error";
                }

                CLog.d("ijk_war", "Submit parmas returnValue is " + resultString);

                // Failure handling depends on doRetry. A retrying submit counts the failure and
                // shows the prompt (what 3) until the count reaches HTTP_RETRY_COUNT; after that,
                // only the last mission still gets the prompt. Example: on a mission that isn't
                // last, the first failure makes the count 1 and shows the prompt; a failed retry
                // makes it 2 and stays silent. A failed final submit clears isSending and still
                // finishes the screen through what 1.
                if (resultString != null && resultString.equals("http_error")) {
                    if (doRetry) {
                        httpFailCount++;
                        if (httpFailCount >= HTTP_RETRY_COUNT && !isLastMission()) {
                            isShowingNetworkErrorPopup = false;
                        } else {
                            isShowingNetworkErrorPopup = true;
                            Message msgA = handler.obtainMessage();
                            msgA.what = 3;
                            handler.sendMessage(msgA);
                        }
                    } else {
                        isSending = false;
                        Message msgA = handler.obtainMessage();
                        msgA.what = 1;
                        handler.sendMessage(msgA);
                        isShowingNetworkErrorPopup = false;
                    }
                } else {
                    // Any other result clears the prompt flag.
                    isShowingNetworkErrorPopup = false;
                }
                // Cleared last, after every message is posted, so an end-of-mission tap can't
                // start a second request while this one is still deciding.
                isSubmitPending = false;
            }
        }).start();
    }

    /**
     * Created on the main thread, so it runs there with that thread's looper, and receives the
     * submit outcome. what 1 finishes with result 2001 and the mission index, what 2 opens the
     * multi-login alert activity, and what 3 shows the retry prompt.
     */
    final Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                String mission_title = PelrolixConfig.instance().getGloablEMC().get(mission_index).g_mission_title;
                Toast.makeText(getApplicationContext(), getString(R.string.war_26, mission_title), Toast.LENGTH_SHORT).show();
                CLog.d("ijk_war", "war short 미션 " + mission_title + " 완료");
                Intent intent = new Intent();
                intent.putExtra("war_mission_index", mission_index);
                setResult(2001, intent);
                CTWarMissionActivityShort.this.finish();
                // Cleared after finish, so the guard holds until the screen is closing.
                isSending = false;
            } else if (msg.what == 2) {
                Intent i = new Intent(getApplicationContext(), AlertDialogMultiLoginActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                i.putExtra("gcm_type", "444");
                i.putExtra("gcm_message", "");
                startActivity(i);
            } else if (msg.what == 3 && !CTWarMissionActivityShort.this.isFinishing()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(CTWarMissionActivityShort.this);
                builder.setMessage(R.string.war_82).setCancelable(false).setPositiveButton(R.string.war_83, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        doRetry = true;
                        sendSubmitData();
                    }
                });
                AlertDialog alert = builder.create();
                alert.show();
            }
        }
    };

    /**
     * Saves the video position for INTRO and OUTRO and pauses the video and the narration.
     */
    @Override
    protected void onPause() {
        if (currentState == WarState.INTRO || currentState == WarState.OUTRO) {
            if (mVideoView != null) {
                seekPosion = mVideoView.getCurrentPosition();
                mVideoView.pause();
            }
        }

        pauseMusic();

        super.onPause();
    }

    /**
     * Moves the video back to the saved position without starting it, and starts the narration
     * again if it isn't playing.
     */
    @Override
    protected void onResume() {
        super.onResume();

        if (currentState == WarState.INTRO || currentState == WarState.OUTRO) {
            if (mVideoView != null) {
                mVideoView.seekTo(seekPosion);
            }
        }

        resumeMusic();
    }

    /**
     * Zoom gestures on the portfolio image. The image rect is moved from window coordinates into
     * the page layout's, to match event.getX/getY, which are relative to the layout that has the
     * listener. A down within MAX_DURATION ms and under doubleTapSensibility px of the previous
     * down toggles the zoom, and every down also starts a drag.
     */
    private void magnifyPortfolio(MotionEvent event) {
        mMissionPortfolio.getGlobalVisibleRect(recZoomLayout);
        int[] layoutLocation = new int[2];
        bitmap_layout_war_mission.getLocationInWindow(layoutLocation);
        recZoomLayout.offset(-layoutLocation[0], -layoutLocation[1]);

        float yTop = recZoomLayout.top;
        float xLeft = recZoomLayout.left;

        // Touches above or to the left of the portfolio image are ignored.
        if (event.getX() < xLeft || event.getY() < yTop) {

        } else {
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    newTime = System.currentTimeMillis();
                    posX2Double = (int) event.getX();
                    posY2Double = (int) event.getY();
                    CLog.d("zoom", "double tap timeDiff is " + (newTime - oldTime));
                    CLog.d("zoom", "double tap xDiff is " + Math.abs(posX2Double - posX1Double));
                    CLog.d("zoom", "double tap yDiff is " + Math.abs(posY2Double - posY1Double));
                    // Example: downs at 1000 ms at (100,200) and at 1150 ms at (120,210) give 150
                    // ≤ 200, 20 < 50 and 10 < 50, so the zoom toggles.
                    if (newTime - oldTime <= MAX_DURATION
                            && Math.abs(posX2Double - posX1Double) < doubleTapSensibility
                            && Math.abs(posY2Double - posY1Double) < doubleTapSensibility) {
                        CLog.d("zoom", "double tap  here!!!");
                        doubleTapZoom(event);
                    }
                    // The current down becomes the reference for the next one, whether or not it
                    // completed a double tap.
                    oldTime = newTime;
                    posX1Double = posX2Double;
                    posY1Double = posY2Double;
                    handleTouchDown(event);
                    break;
                case MotionEvent.ACTION_UP:
                    mode = NONE;
                    break;
                // Lifting any finger ends both drag and pinch; a drag resumes only on a new
                // ACTION_DOWN.
                case MotionEvent.ACTION_POINTER_UP:
                    mode = NONE;
                    break;
                case MotionEvent.ACTION_POINTER_DOWN:
                    handleTouchPointDown(event);
                    break;
                case MotionEvent.ACTION_MOVE:
                    handleTouchMove(event);
                    break;
            }
        }
    }

    /**
     * Toggles between unscaled and ZOOM_MAX_RATIO. Zooming in puts the pivot at the tap point
     * relative to the image, clamped to the image size, so that point stays where it is. Example:
     * with the image's top-left at (0,100), a tap at (300,400) gives pivot (300,300) if the image
     * is at least that large. Any scale other than exactly 1 goes back to 1.
     */
    private void doubleTapZoom(MotionEvent event) {
        if (mMissionPortfolio.getScaleX() == 1.0f && mMissionPortfolio.getScaleY() == 1.0f) {
            float moveX = event.getX();
            float moveY = event.getY();

            float yTop = recZoomLayout.top;
            float xMoveDiff = moveX - recZoomLayout.left;
            float yMoveDiff = moveY - yTop;
            CLog.d("zoom", "double tap!!! moveY is " + moveY);
            CLog.d("zoom", "double tap!!! yTop is " + yTop);
            CLog.d("zoom", "double tap!!! yDiff is " + yMoveDiff);
            if (xMoveDiff > mMissionPortfolio.getWidth()) {
                xMoveDiff = mMissionPortfolio.getWidth();
            }
            if (xMoveDiff < 0) {
                xMoveDiff = 0;
            }

            if (yMoveDiff > mMissionPortfolio.getHeight()) {
                yMoveDiff = mMissionPortfolio.getHeight();
            }
            if (yMoveDiff < 0) {
                yMoveDiff = 0;
            }

            mMissionPortfolio.setPivotX(xMoveDiff);
            mMissionPortfolio.setPivotY(yMoveDiff);

            mMissionPortfolio.setScaleX(zoomMaxRatio);
            mMissionPortfolio.setScaleY(zoomMaxRatio);
        } else {
            mMissionPortfolio.setScaleX(zoomMinRatio);
            mMissionPortfolio.setScaleY(zoomMinRatio);
        }
    }

    /**
     * Records the drag anchor that moves are measured from.
     */
    private void handleTouchDown(MotionEvent event) {
        posX1 = (int) event.getX();
        posY1 = (int) event.getY();
        mode = DRAG;
        CLog.d("zoom", "mode=DRAG");
    }

    /**
     * DRAG pans by moving the pivot against the finger, scaled down by the zoom. Example: at scale
     * 5, a 50 px move right gives pivotX −= 50*2/5 = 20, which shifts the content right by
     * 20*(5−1) = 80 px. The anchor advances only once the margin is passed, so small moves add up.
     * The pivot is clamped to the image size.
     */
    private void handleTouchMove(MotionEvent event) {
        if (mode == DRAG) {
            posX2 = (int) event.getX();
            posY2 = (int) event.getY();
            if (Math.abs(posX2 - posX1) > dragMargin || Math.abs(posY2 - posY1) > dragMargin) {
                float diffX = posX2 - posX1;
                float diffY = posY2 - posY1;
                CLog.d("zoom", "drag!!! diffX is " + diffX + "/diffY is " + diffY);
                float moveX = mMissionPortfolio.getPivotX() - (diffX * dragSensibility / mMissionPortfolio.getScaleX());
                float moveY = mMissionPortfolio.getPivotY() - (diffY * dragSensibility / mMissionPortfolio.getScaleY());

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

                posX1 = posX2;
                posY1 = posY2;
                CLog.d("zoom", "drag!!! diffX is " + diffX + "/diffY is " + diffY);
            }
        } else if (mode == ZOOM) {
            newDist = spacing(event);
            CLog.d("zoom", "newDist=" + newDist);
            CLog.d("zoom", "oldDist=" + oldDist);
            if (newDist - oldDist > zoomMargin) {
                float scale = (newDist - oldDist) / zoomSensibility;
                if (scale > zoomMaxRatio) {
                    scale = zoomMaxRatio;
                }

                zoomRatio = mMissionPortfolio.getScaleX();
                zoomRatio += scale;
                if (zoomRatio > zoomMaxRatio) {
                    zoomRatio = zoomMaxRatio;
                }
                CLog.d("zoom", "zoom in!!! zoomRatio is " + zoomRatio);

                // oldDist moves only when a step is applied, so spread changes below the margin
                // add up.
                oldDist = newDist;

                // While still unscaled, the pivot is set to the first finger's position, clamped
                // to the image size, before the first step is applied.
                if (mMissionPortfolio.getScaleX() == 1.0f && mMissionPortfolio.getScaleY() == 1.0f) {
                    float moveX = event.getX();
                    float moveY = event.getY();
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
                float scale = (oldDist - newDist) / zoomSensibility;
                if (scale > zoomMaxRatio) {
                    scale = zoomMaxRatio;
                }

                zoomRatio = mMissionPortfolio.getScaleX();
                zoomRatio -= scale;
                if (zoomRatio < zoomMinRatio) {
                    zoomRatio = zoomMinRatio;
                }
                CLog.d("zoom", "zoom out!!! zoomRatio is " + zoomRatio);

                oldDist = newDist;

                if (mMissionPortfolio.getScaleX() == 1.0f && mMissionPortfolio.getScaleY() == 1.0f) {
                    float moveX = event.getX();
                    float moveY = event.getY();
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
     * Distance between the first two pointers, so two pointers are required. Example: (0,0) and
     * (30,40) give 50.
     */
    private float spacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * Second finger down: both spreads start equal, so the first move is compared with the spread
     * at this moment.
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
     * Back to unscaled. The pivot stays where it was and is set again by the next zoom in.
     */
    private void clearZoomRatio() {
        mMissionPortfolio.setScaleX(zoomMinRatio);
        mMissionPortfolio.setScaleY(zoomMinRatio);
    }

    /**
     * True when this is the final mission in the shared list. Example: with 5 missions, index 4.
     */
    private boolean isLastMission() {
        return PelrolixConfig.instance().getGloablEMC().size() == (mission_index + 1);
    }

    /**
     * Ticks once a second on the main thread. Each tick lowers countSeconds and either updates the
     * label and queues the next tick or, once below zero, resets to COUNT_SECONDS, hides the label
     * and shows next.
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
     * Fires once, three seconds after the bars are shown, to fade them out.
     */
    final Handler handlerShowTopBottom = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                showTopBottomLayout(false);
            }
        }
    };

    /**
     * Fades the top and bottom bars. Visibility changes only when a fade ends, so the tap toggle,
     * which checks the bottom bar's visibility, sees the state from before any fade in progress.
     * Each call cancels the pending auto-hide, and showing schedules a new one 3000 ms later.
     * Fading in takes 200 ms and fading out 500 ms.
     */
    private void showTopBottomLayout(boolean isShow) {
        if (isShow) {
            handlerShowTopBottom.removeMessages(1);
            handlerShowTopBottom.sendEmptyMessageDelayed(1, 3000);

            war_top_layout.animate().alpha(1f).setDuration(200).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    war_top_layout.setVisibility(View.VISIBLE);
                }
            });
            war_bottom_layout.animate().alpha(1f).setDuration(200).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    war_bottom_layout.setVisibility(View.VISIBLE);
                }
            });
        } else {
            handlerShowTopBottom.removeMessages(1);

            war_top_layout.animate().alpha(0f).setDuration(500).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    war_top_layout.setVisibility(View.INVISIBLE);
                }
            });
            war_bottom_layout.animate().alpha(0f).setDuration(500).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    war_bottom_layout.setVisibility(View.INVISIBLE);
                }
            });
        }
    }

    /* Music control */

    private void startMusic(String url) {
        // Plays the narration for a page: the page file name with its extension replaced by .mp3,
        // taken from the contents folder. Example: intro.png becomes intro.mp3 in that folder. The
        // name must contain a dot, and null or "" plays nothing. pathImage and imgFile are
        // overwritten here, so callers must be done with them first.
        if (url == null || url.equals("")) {
            return;
        }
        url = url.substring(0, url.lastIndexOf("."));
        url += ".mp3";
        pathImage = getContentsPath() + url;
        CLog.d("ijk_ict", "mp3 is " + pathImage);

        imgFile = new File(pathImage);
        if (imgFile == null) {
            return;
        }

        // The first call creates the player; creation gives null if the file can't be prepared,
        // and a later call then tries again. After that, the player is reset and reloaded, and an
        // IOException, for example from a missing mp3, leaves it silent for that page.
        if (mp == null) {
            mp = MediaPlayer.create(getApplicationContext(), Uri.fromFile(imgFile));
            if (mp != null) {
                mp.setLooping(false);
                mp.start();
            }
        } else {
            mp.reset();
            try {
                mp.setDataSource(pathImage);
                mp.prepare();
                mp.start();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Stops the current narration; startMusic resets the player, so a stopped player can be used
     * again.
     */
    private void stopMusic() {
        if (mp != null) {
            mp.stop();
        }
    }

    /**
     * Pauses the narration when the screen is paused.
     */
    private void pauseMusic() {
        if (mp != null) {
            mp.pause();
        }
    }

    /**
     * Starts the narration again from its current position if it isn't playing; called from
     * onResume.
     */
    private void resumeMusic() {
        if (mp != null) {
            if (!mp.isPlaying()) {
                int currentPosition = mp.getCurrentPosition();
                mp.seekTo(currentPosition);
                mp.start();
            }
        }
    }
}
