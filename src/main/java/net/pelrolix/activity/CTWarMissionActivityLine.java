/*
 * Runs one line-matching mission as a series of full-screen pages: an optional intro, explanation
 * images, a matching question, success or fail pages, optional portfolio images and an optional
 * outro. queryMissionLine loads the mission row from a local database, and onCreate turns its JSON
 * columns into lists and wires every view. From then on, onClick's next and prev branches move
 * between pages using currentState and the per-list indexes, recycle the previous bitmap and start
 * an mp3 named after each page's image. On the question page the learner pairs left items with
 * right items by tapping or by dragging a line, and selectedAnswerList records each pair. Once
 * every slot is filled, getSelectedAnswer grades the answer. A correct answer starts a background
 * submit, whose outcome returns to the main thread through handler messages that finish the
 * activity or offer a retry.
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
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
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
import soldelix.apiclass.PelrolixConfig.EduConf;
import soldelix.apiclass.PelrolixConfig.EduMissionConf;
import soldelix.apiclass.HTTP_Network;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.pelrolix.R;
import net.pelrolix.adapter.WarQnALineDBAdapter;
import net.pelrolix.intro.Intro;
import net.pelrolix.util.CLog;
import net.pelrolix.util.PelrolixUtil;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.ResponseHandler;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CTWarMissionActivityLine extends AppCompatActivity implements View.OnClickListener
{
    private final String TAG = "WarMissionActivityLine";

    /**
     * Page kinds. onClick's next and prev branches switch on this value to decide which view to
     * hide, which image to load and where to go next.
     */
    private enum WarState {INTRO, DESC, QUESTION, SUCCESS, FAIL, PORTFOLIO, OUTRO}

    /**
     * NOTHING marks an empty slot. getIndexForBogiList maps LEFT_n and RIGHT_n to index n-1, so a
     * left item and a right item with the same number share an index.
     */
    private enum BogiList {NOTHING, LEFT_1, LEFT_2, LEFT_3, RIGHT_1, RIGHT_2, RIGHT_3}

    /**
     * Indexed by left slot (0 to 2). Each entry holds the RIGHT_n item paired with that left item,
     * or NOTHING. onCreate fills it with one NOTHING per entry of rightBogiTypeArray, and every
     * later change uses set, so the size stays fixed.
     */
    private ArrayList<BogiList> selectedAnswerList = new ArrayList<BogiList>();

    private VideoView mVideoView;
    private WarState currentState;
    private ImageView mMissionIntro;
    private ImageView mMissionOutro;
    private ImageView mMissionDesc;
    private ImageView mMissionPortfolio;

    private ImageButton mBtn_back = null;
    private TextView tv_title;
    private RelativeLayout war_rl_page_progress_bar_bg;
    private RelativeLayout war_rl_page_progress_bar_point;
    private Button mBtn_next = null;
    private Button mBtn_seconds = null;
    /**
     * Start value of the portfolio countdown that hides the next button. handlerSecondCount resets
     * countSeconds to this value when the countdown expires.
     */
    private final int COUNT_SECONDS = 5;
    private int countSeconds = COUNT_SECONDS;
    private Button mBtn_prev = null;

    private RelativeLayout war_top_layout;
    private RelativeLayout war_bottom_layout;

    /**
     * Blink animation started on the again and next-mission buttons whenever they appear.
     */
    private Animation startAnimation;

    /**
     * imgFile, pathImage and imageBitmap are shared scratch used by every page change. startMusic
     * also overwrites pathImage and imgFile, so neither holds a page path after a startMusic call.
     */
    private File imgFile;
    private String pathImage;
    /**
     * Bitmap of the page currently on screen. Each page change recycles it before decoding the
     * next file into the same field.
     */
    private Bitmap imageBitmap;
    /**
     * Decoded choice images are kept in these fields only so that onDestroy can recycle them.
     */
    private Bitmap imageBitmapLeftBogi1;
    private Bitmap imageBitmapLeftBogi2;
    private Bitmap imageBitmapLeftBogi3;
    private Bitmap imageBitmapLeftBogi4;

    private Bitmap imageBitmapRightBogi1;
    private Bitmap imageBitmapRightBogi2;
    private Bitmap imageBitmapRightBogi3;
    private Bitmap imageBitmapRightBogi4;

    /**
     * One-based page number used by showPrgoressPage. Every forward step adds one and every
     * backward step subtracts one.
     */
    private int currentMissionIndex;
    /**
     * Page count for the progress bar. onCreate sums it once, and nothing changes it later.
     */
    private int totalMissionCount;
    /**
     * One player reused for every page's sound. startMusic creates it on first use and resets it
     * on later calls, and onDestroy releases it.
     */
    private MediaPlayer mp;

    /**
     * Position within explainArrary. After the last explanation it equals explainArrarySize, which
     * the question page's prev branch relies on.
     */
    private int explainArraryCurrentIndex;
    private int explainArrarySize;
    private List<String> explainArrary;

    /**
     * Portfolio list and position. The position field starts from its default of 0.
     */
    private int portfolioArraryCurrentIndex;
    private int portfolioArrarySize;
    private List<String> portfolioArrary;

    /**
     * Text or file names of the left choices, taken in key order "1", "2", "3" from the left_bogi
     * column.
     */
    private int leftBogiArraySize;
    private List<String> leftBogiArray;

    private int rightBogiArraySize;
    private List<String> rightBogiArray;

    /**
     * Per-choice type strings. "0" selects a text choice, and any other value selects an image
     * file.
     */
    private int leftBogiTypeArraySize;
    private List<String> leftBogiTypeArray;

    private int rightBogiTypeArraySize;
    private List<String> rightBogiTypeArray;

    /**
     * Entry k is the 1-based number of the right item that left item k must be paired with, as
     * getSelectedAnswer compares it.
     */
    private int correctAnswerArraySize;
    private List<String> correctAnswerArray;

    /**
     * Success pages can be several images. A non-JSON success column becomes a one-entry list.
     */
    private int successArraryCurrentIndex;
    private int successArrarySize;
    private List<String> successArrary;

    // Res
    private String mission_code;
    /**
     * Position of this mission in PelrolixConfig's global mission list, read from the launching
     * intent. It defaults to -1 when the extra is absent.
     */
    private int mission_index;
    /**
     * Raw values of one row from WarQnALineDBAdapter. queryMissionLine reads them by column
     * position 0 to 18 and first resets each one to "" or -1.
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
    private String mDBA_qnabody_img;
    private String mDBA_left_bogi;
    private String mDBA_right_bogi;
    private String mDBA_correct_answer;
    private String mDBA_success_image;
    private String mDBA_fail_image;
    private String mDBA_portfolio_url;
    private String mDBA_portfolio_img;
    private String mDBA_left_bogi_type;
    private String mDBA_right_bogi_type;

    // DB
    private WarQnALineDBAdapter mDBA;


    // Layout
    private boolean mIsIntroExisted;
    /**
     * Derived from the has_intro, intro_type, has_closing and closing_type columns. Only the value
     * 1 counts as true.
     */
    private boolean mIsIntroImage;
    private boolean mIsOutroExisted;
    private boolean mIsOutroImage;
    private LinearLayout mMissionQuestion;
    private LinearLayout mMissionQuestionOX;
    private LinearLayout mMissionQuestionShort;
    private LinearLayout mMissionQuestionLine;
    private RelativeLayout mMissionSuccess;
    private RelativeLayout mMissionFail;

    /**
     * Each of the six choices has a tap target button, an image view, a line anchor view whose
     * screen rectangle gives the drawn line's endpoint, and a text view.
     */
    private ImageButton mMission_left_bogi_1;
    private ImageView mMission_left_bogi_1_image;
    private View mMission_left_bogi_1_line;
    private TextView mMission_left_bogi_1_text;

    private TextView war_rg_line_text_balloon;

    private ImageButton mMission_left_bogi_2;
    private ImageView mMission_left_bogi_2_image;
    private View mMission_left_bogi_2_line;
    private TextView mMission_left_bogi_2_text;

    private ImageButton mMission_left_bogi_3;
    private ImageView mMission_left_bogi_3_image;
    private View mMission_left_bogi_3_line;
    private TextView mMission_left_bogi_3_text;

    private ImageButton mMission_right_bogi_1;
    private ImageView mMission_right_bogi_1_image;
    private View mMission_right_bogi_1_line;
    private TextView mMission_right_bogi_1_text;

    private ImageButton mMission_right_bogi_2;
    private ImageView mMission_right_bogi_2_image;
    private View mMission_right_bogi_2_line;
    private TextView mMission_right_bogi_2_text;

    private ImageButton mMission_right_bogi_3;
    private ImageView mMission_right_bogi_3_image;
    private View mMission_right_bogi_3_line;
    private TextView mMission_right_bogi_3_text;

    /**
     * The choice tapped first while it waits for its partner. It starts null and is set to NOTHING
     * after a pair is made. Both values fail every LEFT and RIGHT comparison in selectBogi.
     */
    private BogiList previousSelectedBogiIndex;
    private boolean isLastSelect = true;

    /**
     * Video position saved by onPause and restored by onResume for intro and outro videos.
     */
    private int seekPosion;
    /**
     * X of the last ACTION_DOWN on the page layout. It tells a tap from a swipe on ACTION_UP.
     */
    private float xAtDown = 0;

    /**
     * Number of failed submits made while doRetry was true. When it reaches HTTP_RETRY_COUNT the
     * final forward tap sends once more with doRetry false.
     */
    private int httpFailCount;
    /**
     * True while a submit should keep the learner on the current page and offer a retry on
     * failure. False means the result of the send, success or failure, finishes the activity
     * through handler message 1.
     */
    private boolean doRetry;
    private final int HTTP_RETRY_COUNT = 2;
    /**
     * True while the retry dialog path is active. While set, forward presses on the last mission
     * are ignored.
     */
    private boolean isShowingNetworkErrorPopup;

    /**
     * isSending blocks repeated final taps. isSubmitPending is volatile because the worker thread
     * clears it and the UI thread reads it.
     */
    private boolean isSending;
    private volatile boolean isSubmitPending;

    /**
     * Containers of each choice. checkBogiSelectWithLine tests a line drag's release point against
     * their screen bounds.
     */
    private RelativeLayout war_rg_line_top_layout;
    private RelativeLayout war_left_bogi_1_rl;
    private RelativeLayout war_left_bogi_2_rl;
    private RelativeLayout war_left_bogi_3_rl;
    private RelativeLayout war_right_bogi_1_rl;
    private RelativeLayout war_right_bogi_2_rl;
    private RelativeLayout war_right_bogi_3_rl;

    /**
     * Root layout of the page content. Its touch listener handles the tap and swipe navigation and
     * the portfolio zoom.
     */
    private RelativeLayout bitmap_layout_war_mission;

/////////////
///// 돋보이기 용
    private Rect recZoomLayout = new Rect();
    private long oldTime = 0;
    private long newTime = 0;

    /**
     * Zoom gesture state: NONE, DRAG after one finger goes down, ZOOM after a second finger goes
     * down.
     */
    private int mode = 0;
    private int posX1 = 0;
    private int posX2 = 0;
    private int posY1 = 0;
    private int posY2 = 0;
    private int posX1Double = 0;
    private int posX2Double = 0;
    private int posY1Double = 0;
    private int posY2Double = 0;
    private float oldDist = 1f;
    private float newDist = 1f;
    /**
     * Zoom tuning. The scale is kept between 1 and 5. Moves under dragMargin or zoomMargin pixels
     * are ignored. A drag shifts the pivot by twice the finger movement divided by the scale. A
     * pinch changes the scale by the change in finger distance divided by 500.
     */
    private float zoomMaxRatio = 5f;
    private float zoomMinRatio = 1f;
    private float dragMargin = 20f;
    private float dragSensibility = 2f;
    private float zoomMargin = 20f;
    private float zoomSensibility = 500f;
    /**
     * Two downs count as a double tap when they are no more than MAX_DURATION (200 ms) apart and
     * under 50 px apart on each axis.
     */
    private float doubleTapSensibility = 50f;
    private float zoomRatio;

    private static final int NONE = 0;
    private static final int DRAG = 1;
    private static final int ZOOM = 2;
    private static final int MAX_DURATION = 200;
    private static final float ZOOM_MAX_RATIO = 5.0f;
    private static final float ZOOM_MIN_RATIO = 1.0f;

    /**
     * Two overlays: _line receives the stroke that follows a finger during a drag, and the other
     * keeps one start and end point per slot for each committed pair.
     */
    private WarMissionActivityLineMyCanvasLine war_rl_question_draw_canvas_line;
    private WarMissionActivityLineMyCanvas war_rl_question_draw_canvas;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Must come before setContentView, because Android rejects window features requested after
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.ct_act_war_mission);

        // Without the global education list, getContentsPath could not build any file path. The
        // app therefore restarts at Intro and kills the process, and the return keeps the rest of
        // onCreate from running.
        if (PelrolixConfig.instance().getGlobalEC() == null || PelrolixConfig.instance().getGlobalEC().size() == 0)
        {
            CLog.d("ijk_ct", "payment error 3 - line");
            finishAffinity();
            Intent intent = new Intent(this, Intro.class);
            startActivity(intent);
            System.exit(0);
            return;
        }

        // One-pixel dimension used as the step size of the hint balloon animation in handlerWar.
        this.balloonMoveYOffset = this.getResources().getDimensionPixelSize(R.dimen.h_1px);

        war_rg_line_top_layout = (RelativeLayout) findViewById(R.id.war_rg_line_top_layout);

        war_top_layout = (RelativeLayout) findViewById(R.id.war_top_layout);
        war_bottom_layout = (RelativeLayout) findViewById(R.id.war_bottom_layout);
        // Shows the top and bottom bars and schedules them to hide after MAX_SHOW_TOP_BOTTOM_TIME.
        showTopBottomLayout(true);

        startAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.ct_blink_button);
        war_btn_again = (Button) findViewById(R.id.war_btn_again);
        war_btn_again.setVisibility(View.INVISIBLE);
        war_btn_again.setOnClickListener(this);

        war_btn_next_mission = (Button) findViewById(R.id.war_btn_next_mission);
        war_btn_next_mission.setVisibility(View.INVISIBLE);
        war_btn_next_mission.setOnClickListener(this);

        war_left_bogi_1_rl = (RelativeLayout) findViewById(R.id.war_left_bogi_1_rl);
        war_left_bogi_2_rl = (RelativeLayout) findViewById(R.id.war_left_bogi_2_rl);
        war_left_bogi_3_rl = (RelativeLayout) findViewById(R.id.war_left_bogi_3_rl);
        war_right_bogi_1_rl = (RelativeLayout) findViewById(R.id.war_right_bogi_1_rl);
        war_right_bogi_2_rl = (RelativeLayout) findViewById(R.id.war_right_bogi_2_rl);
        war_right_bogi_3_rl = (RelativeLayout) findViewById(R.id.war_right_bogi_3_rl);

        bitmap_layout_war_mission = (RelativeLayout) findViewById(R.id.bitmap_layout_war_mission);
        // Clickable makes the view's own touch handling consume ACTION_DOWN. Because the listener
        // returns false on down, this is what lets the matching ACTION_UP reach the listener.
        bitmap_layout_war_mission.setClickable(true);

        bitmap_layout_war_mission.setOnTouchListener(new View.OnTouchListener()
        {

            @Override
            public boolean onTouch(View v, MotionEvent evt)
            {
                // When magnifying is enabled, portfolio pages use every touch for zoom and drag,
                // so swipe navigation and bar toggling are off there.
                if (PelrolixConfig.instance().getMagnifyPortfolio())
                {
                    if (currentState == WarState.PORTFOLIO)
                    {
                        magnifyPortfolio(evt);
                        return true;
                    }
                }

                if (evt.getAction() == MotionEvent.ACTION_DOWN)
                {
                    xAtDown = evt.getX();
                    CLog.d("ijk", "act_war_mission onTouch ACTION_DOWN x is " + xAtDown);
                    return false;
                }
                else if (evt.getAction() == MotionEvent.ACTION_UP)
                {
                    float x = evt.getX();
                    float xDelta = Math.abs(xAtDown - x);
                    CLog.d("ijk", "act_war_mission onTouch ACTION_UP x is " + x);
                    CLog.d("ijk", "act_war_mission onTouch ACTION_UP xDelta is " + xDelta);

                    // Horizontal travel under 50 px is a tap and toggles the bars. For example,
                    // down at x=300 and up at x=320 gives 20 and counts as a tap, while up at
                    // x=200 gives 100 with x below xAtDown and acts as next.
                    int standard = 50;

                    if (standard > xDelta)
                    {
                        CLog.d("ijk", "act_war_mission onTouch touch");
                        if (war_bottom_layout.getVisibility() == View.VISIBLE)
                        {
                            showTopBottomLayout(false);
                        }
                        else
                        {
                            showTopBottomLayout(true);
                        }
                        return false;
                    }
                    else if (x < xAtDown)
                    {
                        CLog.d("ijk", "act_war_mission onTouch move right");
                        // Swipes act only through visible buttons. A hidden next, such as during
                        // the portfolio countdown, cannot be bypassed by swiping.
                        if (mBtn_next.getVisibility() == View.VISIBLE)
                        {
                            mBtn_next.performClick();
                        }
                    }
                    else
                    {
                        CLog.d("ijk", "act_war_mission onTouch move left");
                        if (mBtn_prev.getVisibility() == View.VISIBLE)
                        {
                            mBtn_prev.performClick();
                        }
                    }
                }
                return true;
            }
        });

        Intent intent = getIntent();
        // The index selects the title and status in the global mission list, and the code selects
        // the database row and the content folder.
        mission_index = intent.getIntExtra("war_mission_index", -1);
        mission_code = intent.getStringExtra("war_mission_code");

        // Must run before the JSON parsing below, which reads the mDBA_ fields it fills.
        queryMissionLine(mission_code);

        // Each list column is a JSON object keyed "1", "2", and so on. Reading by key rather than
        // by iteration order keeps the pages in order, so {"1":"a.png","2":"b.png"} gives [a.png,
        // b.png]. If the text is not JSON, such as the "" default, the list stays null and its
        // size stays 0. A gap in the keys stops the loop with the earlier entries kept.
        try
        {
            JSONObject mDBA_explain_imageObj = new JSONObject(mDBA_explain_image);
            explainArrarySize = mDBA_explain_imageObj.length();
            explainArrary = new ArrayList<String>();
            for (int index = 0; index < explainArrarySize; index++)
            {
                explainArrary.add(mDBA_explain_imageObj.getString(String.valueOf(index + 1)));
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }

        try
        {
            JSONObject mDBA_portfolio_imgObj = new JSONObject(mDBA_portfolio_img);
            portfolioArrarySize = mDBA_portfolio_imgObj.length();
            portfolioArrary = new ArrayList<String>();
            for (int index = 0; index < portfolioArrarySize; index++)
            {
                portfolioArrary.add(mDBA_portfolio_imgObj.getString(String.valueOf(index + 1)));
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }

        try
        {
            JSONObject mDBA_left_bogiObj = new JSONObject(mDBA_left_bogi);
            leftBogiArraySize = mDBA_left_bogiObj.length();
            leftBogiArray = new ArrayList<String>();
            for (int index = 0; index < leftBogiArraySize; index++)
            {
                leftBogiArray.add(mDBA_left_bogiObj.getString(String.valueOf(index + 1)));
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }

        try
        {
            JSONObject mDBA_right_bogiObj = new JSONObject(mDBA_right_bogi);
            rightBogiArraySize = mDBA_right_bogiObj.length();
            rightBogiArray = new ArrayList<String>();
            for (int index = 0; index < rightBogiArraySize; index++)
            {
                rightBogiArray.add(mDBA_right_bogiObj.getString(String.valueOf(index + 1)));
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }

        try
        {
            // Values are read as strings here and parsed to int when grading.
            JSONObject mDBA_correct_answerObj = new JSONObject(mDBA_correct_answer);
            correctAnswerArraySize = mDBA_correct_answerObj.length();
            correctAnswerArray = new ArrayList<String>();
            for (int index = 0; index < correctAnswerArraySize; index++)
            {
                correctAnswerArray.add(mDBA_correct_answerObj.getString(String.valueOf(index + 1)));
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }

        try
        {
            // Only entries 0 to 2 of both type lists are read below, so each side needs at least
            // three entries.
            JSONObject mDBA_left_bogi_typeObj = new JSONObject(mDBA_left_bogi_type);
            leftBogiTypeArraySize = mDBA_left_bogi_typeObj.length();
            leftBogiTypeArray = new ArrayList<String>();
            for (int index = 0; index < leftBogiTypeArraySize; index++)
            {
                leftBogiTypeArray.add(mDBA_left_bogi_typeObj.getString(String.valueOf(index + 1)));
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }

        try
        {
            JSONObject mDBA_right_bogi_typeObj = new JSONObject(mDBA_right_bogi_type);
            rightBogiTypeArraySize = mDBA_right_bogi_typeObj.length();
            rightBogiTypeArray = new ArrayList<String>();
            for (int index = 0; index < rightBogiTypeArraySize; index++)
            {
                rightBogiTypeArray.add(mDBA_right_bogi_typeObj.getString(String.valueOf(index + 1)));
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }

        tv_title = (TextView) findViewById(R.id.tv_title);
        // Title from the global mission list, so mission_index must be a valid position.
        tv_title.setText(((EduMissionConf) PelrolixConfig.instance().getGloablEMC().get(mission_index)).g_mission_title);

        war_rl_page_progress_bar_bg = (RelativeLayout) findViewById(R.id.war_rl_page_progress_bar_bg);
        war_rl_page_progress_bar_point = (RelativeLayout) findViewById(R.id.war_rl_page_progress_bar_point);

        mBtn_back = (ImageButton) findViewById(R.id.war_btn_back);
        mBtn_back.setOnClickListener(this);

        mBtn_next = (Button) findViewById(R.id.war_btn_next);
        mBtn_next.setOnClickListener(this);

        mBtn_seconds = (Button) findViewById(R.id.war_btn_seconds);
        // Shown only during a portfolio countdown, in place of next.
        mBtn_seconds.setVisibility(View.INVISIBLE);

        mBtn_prev = (Button) findViewById(R.id.war_btn_prev);
        mBtn_prev.setOnClickListener(this);
        // Hidden until a page exists to go back to. The intro or the first explanation has none.
        mBtn_prev.setVisibility(View.INVISIBLE);

        mVideoView = (VideoView) findViewById(R.id.war_vv_surface_view);

        mMissionIntro = (ImageView) findViewById(R.id.war_iv_intro);
        mMissionOutro = (ImageView) findViewById(R.id.war_iv_outro);
        mMissionDesc = (ImageView) findViewById(R.id.war_lv_desc);
        mMissionPortfolio = (ImageView) findViewById(R.id.war_lv_portfolio);

        mMissionDesc.setVisibility(View.GONE);

        // The database defaults of -1 also fall into the false branches.
        if (mDBA_has_intro == 1) mIsIntroExisted = true;
        else mIsIntroExisted = false;
        if (mDBA_intro_type == 1) mIsIntroImage = true;
        else mIsIntroImage = false;
        if (mDBA_has_closing == 1) mIsOutroExisted = true;
        else mIsOutroExisted = false;
        if (mDBA_closing_type == 1) mIsOutroImage = true;
        else mIsOutroImage = false;

        if (mIsIntroExisted)
        {
            currentState = WarState.INTRO;

            // An intro image is shown in mMissionIntro with its matching mp3. An intro video hides
            // the image view instead.
            if (mIsIntroImage)
            {
                mVideoView.setVisibility(View.GONE);
                pathImage = getContentsPath() + mDBA_intro_media;
                imgFile = new File(pathImage);
                if (imgFile.exists())
                {
                    imageBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
                    mMissionIntro.setImageBitmap(imageBitmap);
                }
                // mp is still null here, so stopMusic does nothing and startMusic creates the
                // player.
                stopMusic();
                startMusic(mDBA_intro_media);
            }
            else
            {
                mMissionIntro.setVisibility(View.GONE);
                pathImage = getContentsPath() + mDBA_intro_media;
                setVideoView("file://" + pathImage);

                mVideoView.start();
                // Lets the intro video follow device rotation. Leaving the intro, or the video
                // completing, sets portrait again.
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
            }
        }
        else
        {
            // With no intro, the activity opens directly on the first explanation image. This
            // needs at least one entry in explainArrary.
            currentState = WarState.DESC;
            mVideoView.setVisibility(View.GONE);
            mMissionIntro.setVisibility(View.GONE);

            // intro가 없는 경우를 위해 첫번째 설명이미지 셋팅 작업
            pathImage = getContentsPath() + explainArrary.get(0);
            explainArraryCurrentIndex = 0;
            imgFile = new File(pathImage);
            if (imgFile.exists())
            {
                imageBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
                mMissionDesc.setImageBitmap(imageBitmap);
            }

            mMissionDesc.setVisibility(View.VISIBLE);

            mBtn_prev.setVisibility(View.INVISIBLE);
            stopMusic();
            startMusic(explainArrary.get(0));
        }

        // Questions
        mMissionQuestion = (LinearLayout) findViewById(R.id.war_rl_question);
        mMissionQuestion.setVisibility(View.GONE);
        mMissionQuestionOX = (LinearLayout) findViewById(R.id.war_rl_question_ox);
        mMissionQuestionOX.setVisibility(View.GONE);
        mMissionQuestionShort = (LinearLayout) findViewById(R.id.war_rl_question_short);
        mMissionQuestionShort.setVisibility(View.GONE);
        mMissionQuestionLine = (LinearLayout) findViewById(R.id.war_rl_question_line);
        mMissionQuestionLine.setVisibility(View.GONE);

        // One empty slot per right choice. Three right entries give [NOTHING, NOTHING, NOTHING].
        for (int index = 0; index < rightBogiTypeArraySize; index++)
        {
            selectedAnswerList.add(index, BogiList.NOTHING);
        }

        war_rl_question_draw_canvas = (WarMissionActivityLineMyCanvas) findViewById(R.id.war_rl_question_draw_canvas);
        war_rl_question_draw_canvas_line = (WarMissionActivityLineMyCanvasLine) findViewById(R.id.war_rl_question_draw_canvas_line);

        // Its global visible rectangle gives the left item's line endpoint: the right edge and the
        // top.
        mMission_left_bogi_1_line = (View) findViewById(R.id.war_left_bogi_1_line);
        mMission_left_bogi_1 = (ImageButton) findViewById(R.id.war_left_bogi_1);
        // Tapping a choice goes through selectBogi's two-tap pairing.
        mMission_left_bogi_1.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                selectBogi(BogiList.LEFT_1);
            }
        });

        // Dragging from a choice draws a stroke on the line canvas, and release tests for a drop
        // on the opposite side. The view-local touch is converted to screen coordinates minus the
        // status bar. A view at screen (40, 500), touched at (10, 20) with a 60 px status bar,
        // gives (50, 460). Returning false leaves the view's own click handling in place, so a
        // plain tap still reaches selectBogi.
        mMission_left_bogi_1.setOnTouchListener(new View.OnTouchListener()
        {
            public boolean onTouch(View v, MotionEvent event)
            {
                // v의 좌상단 위치를 구한다.
                int[] screenPos = new int[2];
                mMission_left_bogi_1.getLocationOnScreen(screenPos);

                // canvas 그리기 위해 현재 위치의 좌표를 구한다.
                int status_bar_size = getStatusBarSize();

                int action = event.getAction();
                float eventX = event.getX() + screenPos[0];
                float eventY = event.getY() + screenPos[1] - status_bar_size;

                switch (action)
                {
                    case MotionEvent.ACTION_DOWN:
                        war_rl_question_draw_canvas_line.pathMoveTo(eventX, eventY);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        war_rl_question_draw_canvas_line.pathLineTo(eventX, eventY);
                        break;
                    case MotionEvent.ACTION_UP:
                        // The stroke is cleared before the drop test, so only committed pairs stay
                        // drawn.
                        war_rl_question_draw_canvas_line.pathReset();
                        checkBogiSelectWithLine(true, BogiList.LEFT_1, eventX, eventY);
                        break;
                }

                return false;
            }
        });

        war_rg_line_text_balloon = (TextView) findViewById(R.id.war_rg_line_text_balloon);

        mMission_left_bogi_1_text = (TextView) findViewById(R.id.war_left_bogi_1_text);
        mMission_left_bogi_1_image = (ImageView) findViewById(R.id.war_left_bogi_1_image);
        // Only the first left choice's type sets the top row's weight and whether the hint balloon
        // shows. Text uses weight 1.5 with no balloon, and an image uses 0.8 with the balloon.
        if (leftBogiTypeArray.get(0).equals("0"))
        {
            war_rg_line_text_balloon.setVisibility(View.INVISIBLE);

            // 텍스트 타입의 경우 weight 조정
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) war_rg_line_top_layout.getLayoutParams();
            layoutParams.weight = 1.5f;
            war_rg_line_top_layout.setLayoutParams(layoutParams);

            // The empty-string prefix converts the entry to text for setText.
            mMission_left_bogi_1_text.setText("" + leftBogiArray.get(0));
            mMission_left_bogi_1_text.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View v)
                {
                    selectBogi(BogiList.LEFT_1);
                }
            });
            // The text view needs its own tap and drag handlers, because touches on it do not
            // reach the button behind it.
            mMission_left_bogi_1_text.setOnTouchListener(new View.OnTouchListener()
            {
                public boolean onTouch(View v, MotionEvent event)
                {
                    // v의 좌상단 위치를 구한다.
                    int[] screenPos = new int[2];
                    mMission_left_bogi_1_text.getLocationOnScreen(screenPos);

                    // canvas 그리기 위해 현재 위치의 좌표를 구한다.
                    int status_bar_size = getStatusBarSize();

                    int action = event.getAction();
                    float eventX = event.getX() + screenPos[0];
                    float eventY = event.getY() + screenPos[1] - status_bar_size;

                    switch (action)
                    {
                        case MotionEvent.ACTION_DOWN:
                            war_rl_question_draw_canvas_line.pathMoveTo(eventX, eventY);
                            break;
                        case MotionEvent.ACTION_MOVE:
                            war_rl_question_draw_canvas_line.pathLineTo(eventX, eventY);
                            break;
                        case MotionEvent.ACTION_UP:
                            war_rl_question_draw_canvas_line.pathReset();
                            checkBogiSelectWithLine(true, BogiList.LEFT_1, eventX, eventY);
                            break;
                    }

                    return false;
                }
            });
        }
        else
        {
            war_rg_line_text_balloon.setVisibility(View.VISIBLE);

            // Starts the balloon bobbing loop in handlerWar, one step every textColorChangeTime
            // (100 ms). onDestroy stops it.
            handlerWar.sendEmptyMessageDelayed(1, textColorChangeTime);

            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) war_rg_line_top_layout.getLayoutParams();
            layoutParams.weight = 0.8f;
            war_rg_line_top_layout.setLayoutParams(layoutParams);

            // Image choices are decoded only when the file exists. When it is missing, the image
            // view gets no bitmap and no handlers.
            pathImage = getContentsPath() + leftBogiArray.get(0);
            imgFile = new File(pathImage);
            if (imgFile.exists())
            {
                imageBitmapLeftBogi1 = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
                BitmapDrawable ob = new BitmapDrawable(imageBitmapLeftBogi1);
                mMission_left_bogi_1_image.setImageDrawable(ob);
                // Tapping an image choice opens it full screen in CTWarBogiImageView.
                // REORDER_TO_FRONT brings an already open instance forward instead of stacking a
                // new one.
                mMission_left_bogi_1_image.setOnClickListener(new View.OnClickListener()
                {
                    public void onClick(View v)
                    {
                        Intent intent = new Intent(getApplicationContext(), CTWarBogiImageView.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        intent.putExtra("bogiImage", getContentsPath() + leftBogiArray.get(0));
                        startActivity(intent);
                    }
                });
                // Drag handling on the image mirrors the button's, so a line can start from the
                // picture too.
                mMission_left_bogi_1_image.setOnTouchListener(new View.OnTouchListener()
                {
                    public boolean onTouch(View v, MotionEvent event)
                    {
                        // v의 좌상단 위치를 구한다.
                        int[] screenPos = new int[2];
                        mMission_left_bogi_1_image.getLocationOnScreen(screenPos);

                        // canvas 그리기 위해 현재 위치의 좌표를 구한다.
                        int status_bar_size = getStatusBarSize();

                        int action = event.getAction();
                        float eventX = event.getX() + screenPos[0];
                        float eventY = event.getY() + screenPos[1] - status_bar_size;

                        switch (action)
                        {
                            case MotionEvent.ACTION_DOWN:
                                war_rl_question_draw_canvas_line.pathMoveTo(eventX, eventY);
                                break;
                            case MotionEvent.ACTION_MOVE:
                                war_rl_question_draw_canvas_line.pathLineTo(eventX, eventY);
                                break;
                            case MotionEvent.ACTION_UP:
                                war_rl_question_draw_canvas_line.pathReset();
                                checkBogiSelectWithLine(true, BogiList.LEFT_1, eventX, eventY);
                                break;
                        }

                        return false;
                    }
                });
            }
        }

        // Second left choice. It is wired like the first but uses index 1 and LEFT_2, and it has
        // no weight or balloon handling.
        mMission_left_bogi_2_line = (View) findViewById(R.id.war_left_bogi_2_line);
        mMission_left_bogi_2 = (ImageButton) findViewById(R.id.war_left_bogi_2);
        mMission_left_bogi_2.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                selectBogi(BogiList.LEFT_2);
            }
        });
        mMission_left_bogi_2.setOnTouchListener(new View.OnTouchListener()
        {
            public boolean onTouch(View v, MotionEvent event)
            {
                // v의 좌상단 위치를 구한다.
                int[] screenPos = new int[2];
                mMission_left_bogi_2.getLocationOnScreen(screenPos);

                // canvas 그리기 위해 현재 위치의 좌표를 구한다.
                int status_bar_size = getStatusBarSize();

                int action = event.getAction();
                float eventX = event.getX() + screenPos[0];
                float eventY = event.getY() + screenPos[1] - status_bar_size;

                switch (action)
                {
                    case MotionEvent.ACTION_DOWN:
                        war_rl_question_draw_canvas_line.pathMoveTo(eventX, eventY);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        war_rl_question_draw_canvas_line.pathLineTo(eventX, eventY);
                        break;
                    case MotionEvent.ACTION_UP:
                        war_rl_question_draw_canvas_line.pathReset();
                        checkBogiSelectWithLine(true, BogiList.LEFT_2, eventX, eventY);
                        break;
                }

                return false;
            }
        });

        mMission_left_bogi_2_text = (TextView) findViewById(R.id.war_left_bogi_2_text);
        mMission_left_bogi_2_image = (ImageView) findViewById(R.id.war_left_bogi_2_image);
        // The type of the second left choice selects between text and image, as for the first.
        if (leftBogiTypeArray.get(1).equals("0"))
        {
            mMission_left_bogi_2_text.setText("" + leftBogiArray.get(1));
            mMission_left_bogi_2_text.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View v)
                {
                    selectBogi(BogiList.LEFT_2);
                }
            });
            mMission_left_bogi_2_text.setOnTouchListener(new View.OnTouchListener()
            {
                public boolean onTouch(View v, MotionEvent event)
                {
                    // v의 좌상단 위치를 구한다.
                    int[] screenPos = new int[2];
                    mMission_left_bogi_2_text.getLocationOnScreen(screenPos);

                    // canvas 그리기 위해 현재 위치의 좌표를 구한다.
                    int status_bar_size = getStatusBarSize();

                    int action = event.getAction();
                    float eventX = event.getX() + screenPos[0];
                    float eventY = event.getY() + screenPos[1] - status_bar_size;

                    switch (action)
                    {
                        case MotionEvent.ACTION_DOWN:
                            war_rl_question_draw_canvas_line.pathMoveTo(eventX, eventY);
                            break;
                        case MotionEvent.ACTION_MOVE:
                            war_rl_question_draw_canvas_line.pathLineTo(eventX, eventY);
                            break;
                        case MotionEvent.ACTION_UP:
                            war_rl_question_draw_canvas_line.pathReset();
                            checkBogiSelectWithLine(true, BogiList.LEFT_2, eventX, eventY);
                            break;
                    }

                    return false;
                }
            });
        }
        else
        {
            pathImage = getContentsPath() + leftBogiArray.get(1);
            imgFile = new File(pathImage);
            if (imgFile.exists())
            {
                imageBitmapLeftBogi2 = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
                BitmapDrawable ob = new BitmapDrawable(imageBitmapLeftBogi2);
                mMission_left_bogi_2_image.setImageDrawable(ob);
                mMission_left_bogi_2_image.setOnClickListener(new View.OnClickListener()
                {
                    public void onClick(View v)
                    {
                        Intent intent = new Intent(getApplicationContext(), CTWarBogiImageView.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        intent.putExtra("bogiImage", getContentsPath() + leftBogiArray.get(1));
                        startActivity(intent);
                    }
                });
                mMission_left_bogi_2_image.setOnTouchListener(new View.OnTouchListener()
                {
                    public boolean onTouch(View v, MotionEvent event)
                    {
                        // v의 좌상단 위치를 구한다.
                        int[] screenPos = new int[2];
                        mMission_left_bogi_2_image.getLocationOnScreen(screenPos);

                        // canvas 그리기 위해 현재 위치의 좌표를 구한다.
                        int status_bar_size = getStatusBarSize();

                        int action = event.getAction();
                        float eventX = event.getX() + screenPos[0];
                        float eventY = event.getY() + screenPos[1] - status_bar_size;

                        switch (action)
                        {
                            case MotionEvent.ACTION_DOWN:
                                war_rl_question_draw_canvas_line.pathMoveTo(eventX, eventY);
                                break;
                            case MotionEvent.ACTION_MOVE:
                                war_rl_question_draw_canvas_line.pathLineTo(eventX, eventY);
                                break;
                            case MotionEvent.ACTION_UP:
                                war_rl_question_draw_canvas_line.pathReset();
                                checkBogiSelectWithLine(true, BogiList.LEFT_2, eventX, eventY);
                                break;
                        }

                        return false;
                    }
                });
            }
        }

        // Third left choice, at index 2.
        mMission_left_bogi_3_line = (View) findViewById(R.id.war_left_bogi_3_line);
        mMission_left_bogi_3 = (ImageButton) findViewById(R.id.war_left_bogi_3);
        mMission_left_bogi_3.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                selectBogi(BogiList.LEFT_3);
            }
        });
        mMission_left_bogi_3.setOnTouchListener(new View.OnTouchListener()
        {
            public boolean onTouch(View v, MotionEvent event)
            {
                // v의 좌상단 위치를 구한다.
                int[] screenPos = new int[2];
                mMission_left_bogi_3.getLocationOnScreen(screenPos);

                // canvas 그리기 위해 현재 위치의 좌표를 구한다.
                int status_bar_size = getStatusBarSize();

                int action = event.getAction();
                float eventX = event.getX() + screenPos[0];
                float eventY = event.getY() + screenPos[1] - status_bar_size;

                switch (action)
                {
                    case MotionEvent.ACTION_DOWN:
                        war_rl_question_draw_canvas_line.pathMoveTo(eventX, eventY);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        war_rl_question_draw_canvas_line.pathLineTo(eventX, eventY);
                        break;
                    case MotionEvent.ACTION_UP:
                        war_rl_question_draw_canvas_line.pathReset();
                        checkBogiSelectWithLine(true, BogiList.LEFT_3, eventX, eventY);
                        break;
                }

                return false;
            }
        });

        mMission_left_bogi_3_text = (TextView) findViewById(R.id.war_left_bogi_3_text);
        mMission_left_bogi_3_image = (ImageView) findViewById(R.id.war_left_bogi_3_image);
        // The type of the third left choice selects between text and image.
        if (leftBogiTypeArray.get(2).equals("0"))
        {
            mMission_left_bogi_3_text.setText("" + leftBogiArray.get(2));
            mMission_left_bogi_3_text.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View v)
                {
                    selectBogi(BogiList.LEFT_3);
                }
            });
            mMission_left_bogi_3_text.setOnTouchListener(new View.OnTouchListener()
            {
                public boolean onTouch(View v, MotionEvent event)
                {
                    // v의 좌상단 위치를 구한다.
                    int[] screenPos = new int[2];
                    mMission_left_bogi_3_text.getLocationOnScreen(screenPos);

                    // canvas 그리기 위해 현재 위치의 좌표를 구한다.
                    int status_bar_size = getStatusBarSize();

                    int action = event.getAction();
                    float eventX = event.getX() + screenPos[0];
                    float eventY = event.getY() + screenPos[1] - status_bar_size;

                    switch (action)
                    {
                        case MotionEvent.ACTION_DOWN:
                            war_rl_question_draw_canvas_line.pathMoveTo(eventX, eventY);
                            break;
                        case MotionEvent.ACTION_MOVE:
                            war_rl_question_draw_canvas_line.pathLineTo(eventX, eventY);
                            break;
                        case MotionEvent.ACTION_UP:
                            war_rl_question_draw_canvas_line.pathReset();
                            checkBogiSelectWithLine(true, BogiList.LEFT_3, eventX, eventY);
                            break;
                    }

                    return false;
                }
            });
        }
        else
        {
            pathImage = getContentsPath() + leftBogiArray.get(2);
            imgFile = new File(pathImage);
            if (imgFile.exists())
            {
                imageBitmapLeftBogi3 = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
                BitmapDrawable ob = new BitmapDrawable(imageBitmapLeftBogi3);
                mMission_left_bogi_3_image.setImageDrawable(ob);
                mMission_left_bogi_3_image.setOnClickListener(new View.OnClickListener()
                {
                    public void onClick(View v)
                    {
                        Intent intent = new Intent(getApplicationContext(), CTWarBogiImageView.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        intent.putExtra("bogiImage", getContentsPath() + leftBogiArray.get(2));
                        startActivity(intent);
                    }
                });
                mMission_left_bogi_3_image.setOnTouchListener(new View.OnTouchListener()
                {
                    public boolean onTouch(View v, MotionEvent event)
                    {
                        // v의 좌상단 위치를 구한다.
                        int[] screenPos = new int[2];
                        mMission_left_bogi_3_image.getLocationOnScreen(screenPos);

                        // canvas 그리기 위해 현재 위치의 좌표를 구한다.
                        int status_bar_size = getStatusBarSize();

                        int action = event.getAction();
                        float eventX = event.getX() + screenPos[0];
                        float eventY = event.getY() + screenPos[1] - status_bar_size;

                        switch (action)
                        {
                            case MotionEvent.ACTION_DOWN:
                                war_rl_question_draw_canvas_line.pathMoveTo(eventX, eventY);
                                break;
                            case MotionEvent.ACTION_MOVE:
                                war_rl_question_draw_canvas_line.pathLineTo(eventX, eventY);
                                break;
                            case MotionEvent.ACTION_UP:
                                war_rl_question_draw_canvas_line.pathReset();
                                checkBogiSelectWithLine(true, BogiList.LEFT_3, eventX, eventY);
                                break;
                        }

                        return false;
                    }
                });
            }
        }

        // Right choices follow the same pattern, but the drag check passes false so the drop is
        // tested against the left containers.
        mMission_right_bogi_1_line = (View) findViewById(R.id.war_right_bogi_1_line);
        mMission_right_bogi_1 = (ImageButton) findViewById(R.id.war_right_bogi_1);
        mMission_right_bogi_1.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                selectBogi(BogiList.RIGHT_1);
            }
        });
        mMission_right_bogi_1.setOnTouchListener(new View.OnTouchListener()
        {
            public boolean onTouch(View v, MotionEvent event)
            {
                // v의 좌상단 위치를 구한다.
                int[] screenPos = new int[2];
                mMission_right_bogi_1.getLocationOnScreen(screenPos);

                // canvas 그리기 위해 현재 위치의 좌표를 구한다.
                int status_bar_size = getStatusBarSize();

                int action = event.getAction();
                float eventX = event.getX() + screenPos[0];
                float eventY = event.getY() + screenPos[1] - status_bar_size;

                switch (action)
                {
                    case MotionEvent.ACTION_DOWN:
                        war_rl_question_draw_canvas_line.pathMoveTo(eventX, eventY);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        war_rl_question_draw_canvas_line.pathLineTo(eventX, eventY);
                        break;
                    case MotionEvent.ACTION_UP:
                        war_rl_question_draw_canvas_line.pathReset();
                        checkBogiSelectWithLine(false, BogiList.RIGHT_1, eventX, eventY);
                        break;
                }

                return false;
            }
        });

        mMission_right_bogi_1_text = (TextView) findViewById(R.id.war_right_bogi_1_text);
        mMission_right_bogi_1_image = (ImageView) findViewById(R.id.war_right_bogi_1_image);
        // Each right choice picks text or image from its own entry in rightBogiTypeArray.
        if (rightBogiTypeArray.get(0).equals("0"))
        {
            mMission_right_bogi_1_text.setText("" + rightBogiArray.get(0));
            mMission_right_bogi_1_text.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View v)
                {
                    selectBogi(BogiList.RIGHT_1);
                }
            });

            mMission_right_bogi_1_text.setOnTouchListener(new View.OnTouchListener()
            {
                public boolean onTouch(View v, MotionEvent event)
                {
                    // v의 좌상단 위치를 구한다.
                    int[] screenPos = new int[2];
                    mMission_right_bogi_1_text.getLocationOnScreen(screenPos);

                    // canvas 그리기 위해 현재 위치의 좌표를 구한다.
                    int status_bar_size = getStatusBarSize();

                    int action = event.getAction();
                    float eventX = event.getX() + screenPos[0];
                    float eventY = event.getY() + screenPos[1] - status_bar_size;

                    switch (action)
                    {
                        case MotionEvent.ACTION_DOWN:
                            war_rl_question_draw_canvas_line.pathMoveTo(eventX, eventY);
                            break;
                        case MotionEvent.ACTION_MOVE:
                            war_rl_question_draw_canvas_line.pathLineTo(eventX, eventY);
                            break;
                        case MotionEvent.ACTION_UP:
                            war_rl_question_draw_canvas_line.pathReset();
                            checkBogiSelectWithLine(false, BogiList.RIGHT_1, eventX, eventY);
                            break;
                    }

                    return false;
                }
            });
        }
        else
        {
            pathImage = getContentsPath() + rightBogiArray.get(0);
            imgFile = new File(pathImage);
            if (imgFile.exists())
            {
                imageBitmapRightBogi1 = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
                BitmapDrawable ob = new BitmapDrawable(imageBitmapRightBogi1);
                mMission_right_bogi_1_image.setImageDrawable(ob);
                mMission_right_bogi_1_image.setOnClickListener(new View.OnClickListener()
                {
                    public void onClick(View v)
                    {
                        Intent intent = new Intent(getApplicationContext(), CTWarBogiImageView.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        intent.putExtra("bogiImage", getContentsPath() + rightBogiArray.get(0));
                        startActivity(intent);
                    }
                });
                mMission_right_bogi_1_image.setOnTouchListener(new View.OnTouchListener()
                {
                    public boolean onTouch(View v, MotionEvent event)
                    {
                        // v의 좌상단 위치를 구한다.
                        int[] screenPos = new int[2];
                        mMission_right_bogi_1_image.getLocationOnScreen(screenPos);

                        // canvas 그리기 위해 현재 위치의 좌표를 구한다.
                        int status_bar_size = getStatusBarSize();

                        int action = event.getAction();
                        float eventX = event.getX() + screenPos[0];
                        float eventY = event.getY() + screenPos[1] - status_bar_size;

                        switch (action)
                        {
                            case MotionEvent.ACTION_DOWN:
                                war_rl_question_draw_canvas_line.pathMoveTo(eventX, eventY);
                                break;
                            case MotionEvent.ACTION_MOVE:
                                war_rl_question_draw_canvas_line.pathLineTo(eventX, eventY);
                                break;
                            case MotionEvent.ACTION_UP:
                                war_rl_question_draw_canvas_line.pathReset();
                                checkBogiSelectWithLine(false, BogiList.RIGHT_1, eventX, eventY);
                                break;
                        }

                        return false;
                    }
                });
            }
        }

        // Second right choice, at index 1.
        mMission_right_bogi_2_line = (View) findViewById(R.id.war_right_bogi_2_line);
        mMission_right_bogi_2 = (ImageButton) findViewById(R.id.war_right_bogi_2);
        mMission_right_bogi_2.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                selectBogi(BogiList.RIGHT_2);
            }
        });
        mMission_right_bogi_2.setOnTouchListener(new View.OnTouchListener()
        {
            public boolean onTouch(View v, MotionEvent event)
            {
                // v의 좌상단 위치를 구한다.
                int[] screenPos = new int[2];
                mMission_right_bogi_2.getLocationOnScreen(screenPos);

                // canvas 그리기 위해 현재 위치의 좌표를 구한다.
                int status_bar_size = getStatusBarSize();

                int action = event.getAction();
                float eventX = event.getX() + screenPos[0];
                float eventY = event.getY() + screenPos[1] - status_bar_size;

                switch (action)
                {
                    case MotionEvent.ACTION_DOWN:
                        war_rl_question_draw_canvas_line.pathMoveTo(eventX, eventY);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        war_rl_question_draw_canvas_line.pathLineTo(eventX, eventY);
                        break;
                    case MotionEvent.ACTION_UP:
                        war_rl_question_draw_canvas_line.pathReset();
                        checkBogiSelectWithLine(false, BogiList.RIGHT_2, eventX, eventY);
                        break;
                }

                return false;
            }
        });

        mMission_right_bogi_2_text = (TextView) findViewById(R.id.war_right_bogi_2_text);
        mMission_right_bogi_2_image = (ImageView) findViewById(R.id.war_right_bogi_2_image);
        if (rightBogiTypeArray.get(1).equals("0"))
        {
            mMission_right_bogi_2_text.setText("" + rightBogiArray.get(1));
            mMission_right_bogi_2_text.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View v)
                {
                    selectBogi(BogiList.RIGHT_2);
                }
            });

            mMission_right_bogi_2_text.setOnTouchListener(new View.OnTouchListener()
            {
                public boolean onTouch(View v, MotionEvent event)
                {
                    // v의 좌상단 위치를 구한다.
                    int[] screenPos = new int[2];
                    mMission_right_bogi_2_text.getLocationOnScreen(screenPos);

                    // canvas 그리기 위해 현재 위치의 좌표를 구한다.
                    int status_bar_size = getStatusBarSize();

                    int action = event.getAction();
                    float eventX = event.getX() + screenPos[0];
                    float eventY = event.getY() + screenPos[1] - status_bar_size;

                    switch (action)
                    {
                        case MotionEvent.ACTION_DOWN:
                            war_rl_question_draw_canvas_line.pathMoveTo(eventX, eventY);
                            break;
                        case MotionEvent.ACTION_MOVE:
                            war_rl_question_draw_canvas_line.pathLineTo(eventX, eventY);
                            break;
                        case MotionEvent.ACTION_UP:
                            war_rl_question_draw_canvas_line.pathReset();
                            checkBogiSelectWithLine(false, BogiList.RIGHT_2, eventX, eventY);
                            break;
                    }

                    return false;
                }
            });
        }
        else
        {
            pathImage = getContentsPath() + rightBogiArray.get(1);
            imgFile = new File(pathImage);
            if (imgFile.exists())
            {
                imageBitmapRightBogi2 = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
                BitmapDrawable ob = new BitmapDrawable(imageBitmapRightBogi2);
                mMission_right_bogi_2_image.setImageDrawable(ob);
                mMission_right_bogi_2_image.setOnClickListener(new View.OnClickListener()
                {
                    public void onClick(View v)
                    {
                        Intent intent = new Intent(getApplicationContext(), CTWarBogiImageView.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        intent.putExtra("bogiImage", getContentsPath() + rightBogiArray.get(1));
                        startActivity(intent);
                    }
                });
                mMission_right_bogi_2_image.setOnTouchListener(new View.OnTouchListener()
                {
                    public boolean onTouch(View v, MotionEvent event)
                    {
                        // v의 좌상단 위치를 구한다.
                        int[] screenPos = new int[2];
                        mMission_right_bogi_2_image.getLocationOnScreen(screenPos);

                        // canvas 그리기 위해 현재 위치의 좌표를 구한다.
                        int status_bar_size = getStatusBarSize();

                        int action = event.getAction();
                        float eventX = event.getX() + screenPos[0];
                        float eventY = event.getY() + screenPos[1] - status_bar_size;

                        switch (action)
                        {
                            case MotionEvent.ACTION_DOWN:
                                war_rl_question_draw_canvas_line.pathMoveTo(eventX, eventY);
                                break;
                            case MotionEvent.ACTION_MOVE:
                                war_rl_question_draw_canvas_line.pathLineTo(eventX, eventY);
                                break;
                            case MotionEvent.ACTION_UP:
                                war_rl_question_draw_canvas_line.pathReset();
                                checkBogiSelectWithLine(false, BogiList.RIGHT_2, eventX, eventY);
                                break;
                        }

                        return false;
                    }
                });
            }
        }

        // Third right choice, at index 2.
        mMission_right_bogi_3_line = (View) findViewById(R.id.war_right_bogi_3_line);
        mMission_right_bogi_3 = (ImageButton) findViewById(R.id.war_right_bogi_3);
        mMission_right_bogi_3.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                selectBogi(BogiList.RIGHT_3);
            }
        });
        mMission_right_bogi_3.setOnTouchListener(new View.OnTouchListener()
        {
            public boolean onTouch(View v, MotionEvent event)
            {
                // v의 좌상단 위치를 구한다.
                int[] screenPos = new int[2];
                mMission_right_bogi_3.getLocationOnScreen(screenPos);

                // canvas 그리기 위해 현재 위치의 좌표를 구한다.
                int status_bar_size = getStatusBarSize();

                int action = event.getAction();
                float eventX = event.getX() + screenPos[0];
                float eventY = event.getY() + screenPos[1] - status_bar_size;

                switch (action)
                {
                    case MotionEvent.ACTION_DOWN:
                        war_rl_question_draw_canvas_line.pathMoveTo(eventX, eventY);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        war_rl_question_draw_canvas_line.pathLineTo(eventX, eventY);
                        break;
                    case MotionEvent.ACTION_UP:
                        war_rl_question_draw_canvas_line.pathReset();
                        checkBogiSelectWithLine(false, BogiList.RIGHT_3, eventX, eventY);
                        break;
                }

                return false;
            }
        });

        mMission_right_bogi_3_text = (TextView) findViewById(R.id.war_right_bogi_3_text);
        mMission_right_bogi_3_image = (ImageView) findViewById(R.id.war_right_bogi_3_image);
        if (rightBogiTypeArray.get(2).equals("0"))
        {
            mMission_right_bogi_3_text.setText("" + rightBogiArray.get(2));
            mMission_right_bogi_3_text.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View v)
                {
                    selectBogi(BogiList.RIGHT_3);
                }
            });
            mMission_right_bogi_3_text.setOnTouchListener(new View.OnTouchListener()
            {
                public boolean onTouch(View v, MotionEvent event)
                {
                    // v의 좌상단 위치를 구한다.
                    int[] screenPos = new int[2];
                    mMission_right_bogi_3_text.getLocationOnScreen(screenPos);

                    // canvas 그리기 위해 현재 위치의 좌표를 구한다.
                    int status_bar_size = getStatusBarSize();

                    int action = event.getAction();
                    float eventX = event.getX() + screenPos[0];
                    float eventY = event.getY() + screenPos[1] - status_bar_size;

                    switch (action)
                    {
                        case MotionEvent.ACTION_DOWN:
                            war_rl_question_draw_canvas_line.pathMoveTo(eventX, eventY);
                            break;
                        case MotionEvent.ACTION_MOVE:
                            war_rl_question_draw_canvas_line.pathLineTo(eventX, eventY);
                            break;
                        case MotionEvent.ACTION_UP:
                            war_rl_question_draw_canvas_line.pathReset();
                            checkBogiSelectWithLine(false, BogiList.RIGHT_3, eventX, eventY);
                            break;
                    }

                    return false;
                }
            });
        }
        else
        {
            pathImage = getContentsPath() + rightBogiArray.get(2);
            imgFile = new File(pathImage);
            if (imgFile.exists())
            {
                imageBitmapRightBogi3 = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
                BitmapDrawable ob = new BitmapDrawable(imageBitmapRightBogi3);
                mMission_right_bogi_3_image.setImageDrawable(ob);
                mMission_right_bogi_3_image.setOnClickListener(new View.OnClickListener()
                {
                    public void onClick(View v)
                    {
                        Intent intent = new Intent(getApplicationContext(), CTWarBogiImageView.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        intent.putExtra("bogiImage", getContentsPath() + rightBogiArray.get(2));
                        startActivity(intent);
                    }
                });
                mMission_right_bogi_3_image.setOnTouchListener(new View.OnTouchListener()
                {
                    public boolean onTouch(View v, MotionEvent event)
                    {
                        // v의 좌상단 위치를 구한다.
                        int[] screenPos = new int[2];
                        mMission_right_bogi_3_image.getLocationOnScreen(screenPos);

                        // canvas 그리기 위해 현재 위치의 좌표를 구한다.
                        int status_bar_size = getStatusBarSize();

                        int action = event.getAction();
                        float eventX = event.getX() + screenPos[0];
                        float eventY = event.getY() + screenPos[1] - status_bar_size;

                        switch (action)
                        {
                            case MotionEvent.ACTION_DOWN:
                                war_rl_question_draw_canvas_line.pathMoveTo(eventX, eventY);
                                break;
                            case MotionEvent.ACTION_MOVE:
                                war_rl_question_draw_canvas_line.pathLineTo(eventX, eventY);
                                break;
                            case MotionEvent.ACTION_UP:
                                war_rl_question_draw_canvas_line.pathReset();
                                checkBogiSelectWithLine(false, BogiList.RIGHT_3, eventX, eventY);
                                break;
                        }

                        return false;
                    }
                });
            }
        }

        // Success pages use the same key order as the other lists. They are only filled after the
        // choices are wired.
        mMissionSuccess = (RelativeLayout) findViewById(R.id.war_rl_result_success);
        mMissionSuccess.setVisibility(View.GONE);
        try
        {
            JSONObject mDBA_success_imageObj = new JSONObject(mDBA_success_image);
            successArrarySize = mDBA_success_imageObj.length();
            successArrary = new ArrayList<String>();
            for (int index = 0; index < successArrarySize; index++)
            {
                successArrary.add(mDBA_success_imageObj.getString(String.valueOf(index + 1)));
            }
        }
        catch (JSONException e)
        {
            // A plain file name such as "ok.png" is accepted as a single success page: the list
            // becomes ["ok.png"] with size 1.
            CLog.d("ijk_ct", "success is not json!!!");

            successArrarySize = 1;
            successArrary = new ArrayList<String>();
            successArrary.add(mDBA_success_image);
        }

        mMissionFail = (RelativeLayout) findViewById(R.id.war_rl_result_fail);
        mMissionFail.setVisibility(View.GONE);

        // Counts every page in forward order. For example, an intro, 3 explanations, the question,
        // 2 success pages, 1 portfolio image and an outro give 1+3+1+2+1+1 = 9. The fail page is
        // not counted because it takes the success page's place in the numbering.
        totalMissionCount = 0;
        // 출제형에서 현재 페이지 번호는 1부터 시작
        currentMissionIndex = 1;

        if (mIsIntroExisted)
        {
            totalMissionCount++;
        }
        totalMissionCount += explainArrarySize;

        totalMissionCount++; // 문제
        totalMissionCount += successArrarySize; // 성공 결과
        totalMissionCount += portfolioArrarySize;
        if (mIsOutroExisted)
        {
            totalMissionCount++;
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        // 윈도우 사이즈가 확정되어 있을 때부터 정상적으로 계산해야 한다.
        showPrgoressPage();
        super.onWindowFocusChanged(hasFocus);
    }

    /**
     * Confirmation before leaving. The positive button finishes without a result. The negative
     * button only dismisses, and the dialog cannot be cancelled by touching outside it.
     */
    private void showBackPopup()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.ct_string_227);
        builder.setMessage(this.getString(R.string.ct_string_226)).setCancelable(false).setPositiveButton(R.string.csf_op3, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                finish();
            }
        }).setNegativeButton(R.string.csf_op4, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
            }
        });

        builder.create().show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Back shows the confirmation instead of passing the key to super, so the key never
        // finishes the activity directly.
        if ((keyCode == KeyEvent.KEYCODE_BACK))
        {
            showBackPopup();

            return false;
        }
        else
        {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onClick(View v)
    {
        if (v == mBtn_back)
        {
            showBackPopup();
        }
        else if (v == mBtn_next || v == war_btn_next_mission || v == war_btn_again)
        {
            // Any zoom is cleared so the next page starts at scale 1.
            if (PelrolixConfig.instance().getMagnifyPortfolio())
            {
                clearZoomRatio();
            }

            // While the retry dialog path is active on the last mission, forward presses do
            // nothing, so the learner can only move on through the dialog.
            if (isShowingNetworkErrorPopup)
            {
                if (isLastMission())
                {
                    return;
                }
            }

            if (currentState == WarState.INTRO)
            {
                // 동영상 정지 소스 추가
                if (mIsIntroImage)
                {
                    mMissionIntro.setVisibility(View.GONE);
                    mMissionIntro.setBackground(null);
                    if (imageBitmap != null)
                    {
                        imageBitmap.recycle();
                    }
                    System.gc();
                }
                else
                {
                    mVideoView.stopPlayback();
                    mVideoView.setVisibility(View.GONE);
                }
                // Intro video allowed rotation, so portrait is restored before the static pages.
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

                currentState = WarState.DESC;
                currentMissionIndex++;
                showPrgoressPage();

                pathImage = getContentsPath() + explainArrary.get(0);
                explainArraryCurrentIndex = 0;
                imgFile = new File(pathImage);
                if (imgFile.exists())
                {
                    imageBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
                    mMissionDesc.setImageBitmap(imageBitmap);
                }
                mMissionDesc.setVisibility(View.VISIBLE);

                // Unlike the no-intro start, prev is shown here because going back returns to the
                // intro.
                mBtn_prev.setVisibility(View.VISIBLE);
                stopMusic();
                startMusic(explainArrary.get(0));
            }
            else if (currentState == WarState.DESC)
            {
                // Advances through the explanations. Once the index passes the last one it is left
                // equal to explainArrarySize and the question opens. With 3 explanations, the
                // index goes 0 to 1 to 2 to 3, and 3 opens the question.
                explainArraryCurrentIndex++;

                if (explainArraryCurrentIndex < explainArrarySize)
                {
                    // The old page bitmap is recycled before the next decode reuses imageBitmap.
                    if (imageBitmap != null)
                    {
                        imageBitmap.recycle();
                    }
                    mMissionDesc.setImageBitmap(null);
                    pathImage = getContentsPath() + explainArrary.get(explainArraryCurrentIndex);
                    imgFile = new File(pathImage);
                    if (imgFile.exists())
                    {
                        imageBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
                        mMissionDesc.setImageBitmap(imageBitmap);
                    }

                    mBtn_prev.setVisibility(View.VISIBLE);

                    currentMissionIndex++;
                    showPrgoressPage();
                    stopMusic();
                    startMusic(explainArrary.get(explainArraryCurrentIndex));
                }
                else
                {
                    // The pair canvas shows again with any pairs kept from an earlier visit.
                    war_rl_question_draw_canvas.setVisibility(View.VISIBLE);
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

                    currentState = WarState.QUESTION;
                    currentMissionIndex++;
                    showPrgoressPage();
                    mMissionDesc.setVisibility(View.GONE);
                    if (imageBitmap != null)
                    {
                        imageBitmap.recycle();
                    }
                    mMissionDesc.setBackground(null);
                    System.gc();

                    // The question body image becomes the background of the line layout, and its
                    // mp3 plays.
                    pathImage = getContentsPath() + mDBA_qnabody_img;
                    imgFile = new File(pathImage);
                    if (imgFile.exists())
                    {
                        imageBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
                        BitmapDrawable ob = new BitmapDrawable(imageBitmap);
                        mMissionQuestionLine.setBackground(ob);
                    }
                    mMissionQuestionLine.setVisibility(View.VISIBLE);

                    mBtn_prev.setVisibility(View.VISIBLE);
                    stopMusic();
                    startMusic(mDBA_qnabody_img);
                }
            }
            else if (currentState == WarState.QUESTION)
            {
                // Auto-advance from a completed selection disables click sound before
                // performClick. This turns it back on for later taps.
                mBtn_next.setSoundEffectsEnabled(true);
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

                // The result codes are 0 when a slot is empty, 1 when all pairs are correct and 2
                // when every slot is filled but some pair is wrong. An empty slot only shows a
                // toast and keeps the question open.
                if (getSelectedAnswer() == 0)
                {
                    Toast.makeText(this, R.string.war_4, Toast.LENGTH_SHORT).show();
                }
                else if (getSelectedAnswer() == 1)
                {
                    war_rl_question_draw_canvas.setVisibility(View.INVISIBLE);

                    // Correct answer: the question view is freed and the first success page is
                    // shown.
                    currentState = WarState.SUCCESS;
                    currentMissionIndex++;
                    showPrgoressPage();
                    mMissionQuestionLine.setVisibility(View.GONE);
                    if (imageBitmap != null)
                    {
                        imageBitmap.recycle();
                    }
                    mMissionQuestionLine.setBackground(null);
                    System.gc();

                    pathImage = getContentsPath() + successArrary.get(0);
                    successArraryCurrentIndex = 0;
                    imgFile = new File(pathImage);
                    if (imgFile.exists())
                    {
                        imageBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
                        BitmapDrawable ob = new BitmapDrawable(imageBitmap);
                        mMissionSuccess.setBackground(ob);
                    }
                    mMissionSuccess.setVisibility(View.VISIBLE);

                    // Prev is hidden on the first success page, so there is no way back to the
                    // question after a correct answer.
                    mBtn_prev.setVisibility(View.INVISIBLE);
                    stopMusic();
                    startMusic(successArrary.get(0));

                    // Status 4 is the value mResponseHandler writes after a successful submit.
                    // Missions already at 4 are not submitted again.
                    if (Integer.parseInt(((EduMissionConf) PelrolixConfig.instance().getGloablEMC().get(mission_index)).g_mission_status) == 4)
                    {
                        // 이미 완료된 문제인 경우. 별이벤트
                    }
                    else
                    {
                        // Early submit with doRetry true, made while the learner reads the success
                        // pages. A server success here only sets status 4 and does not finish, and
                        // a failure may open the retry dialog.
                        doRetry = true;
                        sendSubmitData();
                    }
                }
                else if (getSelectedAnswer() == 2)
                {
                    // Wrong answer: the fail page replaces the question, and the next page number
                    // is used for it.
                    war_rl_question_draw_canvas.setVisibility(View.INVISIBLE);
                    mBtn_next.setSoundEffectsEnabled(true);

                    currentState = WarState.FAIL;
                    currentMissionIndex++;
                    showPrgoressPage();
                    mMissionQuestionLine.setVisibility(View.GONE);
                    if (imageBitmap != null)
                    {
                        imageBitmap.recycle();
                    }
                    mMissionQuestionLine.setBackground(null);
                    System.gc();

                    pathImage = getContentsPath() + mDBA_fail_image;
                    imgFile = new File(pathImage);
                    if (imgFile.exists())
                    {
                        imageBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
                        BitmapDrawable ob = new BitmapDrawable(imageBitmap);
                        mMissionFail.setBackground(ob);
                    }
                    mMissionFail.setVisibility(View.VISIBLE);

                    mBtn_prev.setVisibility(View.INVISIBLE);

                    // 보기 초기화
                    initializeBogi();

                    // The again button blinks. Pressing it, or next, returns to the question
                    // through the FAIL branch.
                    war_btn_again.setVisibility(View.VISIBLE);
                    war_btn_again.startAnimation(startAnimation);

                    stopMusic();
                    startMusic(mDBA_fail_image);
                }
            }
            else if (currentState == WarState.SUCCESS)
            {
                // Steps through the success pages. After the last one the mission ends, or
                // continues to the portfolio or the outro.
                successArraryCurrentIndex++;

                if (successArraryCurrentIndex < successArrarySize)
                {
                    if (imageBitmap != null)
                    {
                        imageBitmap.recycle();
                    }
                    mMissionSuccess.setBackground(null);
                    pathImage = getContentsPath() + successArrary.get(successArraryCurrentIndex);
                    imgFile = new File(pathImage);
                    if (imgFile.exists())
                    {
                        imageBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
                        BitmapDrawable ob = new BitmapDrawable(imageBitmap);
                        mMissionSuccess.setBackground(ob);
                    }

                    mBtn_prev.setVisibility(View.VISIBLE);

                    currentMissionIndex++;
                    showPrgoressPage();
                    stopMusic();
                    startMusic(successArrary.get(successArraryCurrentIndex));
                }
                else
                {
                    mBtn_prev.setVisibility(View.INVISIBLE);

                    // Three endings follow. With no outro and no portfolio the mission ends here.
                    // With an outro but no portfolio the outro plays. Otherwise the portfolio
                    // pages come next, and any outro comes after them.
                    if (!mIsOutroExisted && portfolioArrarySize == 0)
                    {
                        // The mission is already complete, possibly from the early submit. Leave
                        // with result code 2001 and the mission index, without sending again.
                        if (Integer.parseInt(((EduMissionConf) PelrolixConfig.instance().getGloablEMC().get(mission_index)).g_mission_status) == 4)
                        {
                            String mission_title = ((EduMissionConf) PelrolixConfig.instance().getGloablEMC().get(mission_index)).g_mission_title;

                            Toast.makeText(getApplicationContext(), getString(R.string.war_25, mission_title), Toast.LENGTH_SHORT).show();
                            CLog.d("ijk_war", "war four 미션 " + mission_title + " 이미 완료한 경우");

                            setResult(2001, new Intent().putExtra("war_mission_index", mission_index));
                            finish();
                        }
                        else
                        {
                            // isSending is set by an earlier final tap, and isSubmitPending means
                            // the worker thread is still running. While either holds, the tap is
                            // ignored. After the early submit ends, the learner taps again.
                            if (isSending || isSubmitPending)
                            {
                                return;
                            }
                            isSending = true;
                            // After two failed early sends, one last send is made with doRetry
                            // false, so its result finishes the activity. An http_error and an OK
                            // response with a body both lead to handler message 1.
                            if (httpFailCount == HTTP_RETRY_COUNT)
                            {
                                doRetry = false;
                                sendSubmitData();
                            }
                            else
                            {
                                // If the early submit has returned without failing twice, the
                                // activity finishes straight away without sending again.
                                Message handlerMsg = handler.obtainMessage();
                                // what 1 selects the completion branch of handler, which also
                                // clears isSending.
                                handlerMsg.what = 1;
                                handler.sendMessage(handlerMsg);
                            }
                        }
                    }
                    else if (mIsOutroExisted && portfolioArrarySize == 0)
                    {
                        // Success ends in the outro. The blinking next-mission button is the way
                        // forward from there.
                        mBtn_prev.setVisibility(View.INVISIBLE);
                        war_btn_next_mission.setVisibility(View.VISIBLE);
                        war_btn_next_mission.startAnimation(startAnimation);
                        currentState = WarState.OUTRO;
                        currentMissionIndex++;
                        showPrgoressPage();

                        mMissionSuccess.setVisibility(View.GONE);
                        if (imageBitmap != null)
                        {
                            imageBitmap.recycle();
                        }
                        mMissionSuccess.setBackground(null);
                        System.gc();

                        // OutroImage가 존재할 경우
                        if (mIsOutroImage)
                        {
                            mVideoView.setVisibility(View.GONE);
                            pathImage = getContentsPath() + mDBA_closing_media;
                            imgFile = new File(pathImage);
                            if (imgFile.exists())
                            {
                                imageBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
                                mMissionOutro.setImageBitmap(imageBitmap);
                            }
                            stopMusic();
                            startMusic(mDBA_closing_media);
                        }
                        else
                        {
                            pathImage = getContentsPath() + mDBA_closing_media;
                            setVideoView("file://" + pathImage);

                            mVideoView.setVisibility(View.VISIBLE);
                            mVideoView.start();
                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                        }
                    }
                    else
                    {
                        // The portfolio follows the last success page, even when the mission also
                        // has an outro.
                        currentState = WarState.PORTFOLIO;
                        currentMissionIndex++;
                        showPrgoressPage();
                        mMissionSuccess.setVisibility(View.GONE);
                        if (imageBitmap != null)
                        {
                            imageBitmap.recycle();
                        }
                        mMissionSuccess.setBackground(null);
                        System.gc();

                        pathImage = getContentsPath() + portfolioArrary.get(0);
                        explainArraryCurrentIndex = 0;
                        imgFile = new File(pathImage);
                        if (imgFile.exists())
                        {
                            imageBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
                            mMissionPortfolio.setImageBitmap(imageBitmap);
                        }
                        mMissionPortfolio.setVisibility(View.VISIBLE);

                        // 일부러 버튼 안보이게 함
                        mBtn_next.setVisibility(View.INVISIBLE);
                        mBtn_seconds.setVisibility(View.VISIBLE);
                        mBtn_seconds.setText("" + countSeconds);

                        // Countdown from countSeconds (5): the display shows 4, 3, 2, 1, 0 at
                        // one-second ticks. The next tick takes it below 0, resets it to 5 and
                        // shows next, about six seconds after the page opened.
                        handlerSecondCount.sendEmptyMessageDelayed(1, 1000);

                        if (PelrolixConfig.instance().getMagnifyPortfolio())
                        {
                            // When magnifying is enabled, a toast tells the learner about the zoom
                            // gestures on this page.
                            Toast.makeText(getApplicationContext(), getString(R.string.war_101), Toast.LENGTH_SHORT).show();
                        }

                        stopMusic();
                        startMusic(portfolioArrary.get(0));
                    }
                }
            }
            else if (currentState == WarState.FAIL)
            {
                // Try again: back to the question, one page number lower, with the empty slots
                // initializeBogi left.
                war_rl_question_draw_canvas.setVisibility(View.VISIBLE);
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

                currentState = WarState.QUESTION;
                currentMissionIndex--;
                showPrgoressPage();
                mMissionFail.setVisibility(View.GONE);
                if (imageBitmap != null)
                {
                    imageBitmap.recycle();
                }
                mMissionFail.setBackground(null);
                System.gc();

                pathImage = getContentsPath() + mDBA_qnabody_img;
                imgFile = new File(pathImage);
                if (imgFile.exists())
                {
                    imageBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
                    BitmapDrawable ob = new BitmapDrawable(imageBitmap);
                    mMissionQuestionLine.setBackground(ob);
                }
                mMissionQuestionLine.setVisibility(View.VISIBLE);

                mBtn_prev.setVisibility(View.VISIBLE);

                war_btn_again.setVisibility(View.INVISIBLE);
                // clearAnimation stops the blink, which would otherwise keep running on the hidden
                // button.
                war_btn_again.clearAnimation();

                stopMusic();
                startMusic(mDBA_qnabody_img);
            }
            else if (currentState == WarState.PORTFOLIO)
            {
                // Portfolio pages advance only after each page's countdown has shown next again.
                portfolioArraryCurrentIndex++;

                if (portfolioArraryCurrentIndex < portfolioArrarySize)
                {
                    if (imageBitmap != null)
                    {
                        imageBitmap.recycle();
                    }
                    mMissionPortfolio.setImageBitmap(null);
                    pathImage = getContentsPath() + portfolioArrary.get(portfolioArraryCurrentIndex);
                    imgFile = new File(pathImage);
                    if (imgFile.exists())
                    {
                        imageBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
                        mMissionPortfolio.setImageBitmap(imageBitmap);
                    }

                    // 일부러 버튼 안보이게 함
                    mBtn_next.setVisibility(View.INVISIBLE);
                    mBtn_seconds.setVisibility(View.VISIBLE);
                    mBtn_seconds.setText("" + countSeconds);

                    handlerSecondCount.sendEmptyMessageDelayed(1, 1000);

                    mBtn_prev.setVisibility(View.VISIBLE);

                    currentMissionIndex++;
                    showPrgoressPage();
                    stopMusic();
                    startMusic(portfolioArrary.get(portfolioArraryCurrentIndex));
                }
                else
                {
                    mBtn_prev.setVisibility(View.INVISIBLE);

                    // After the last portfolio page the mission moves to the outro or ends. Ending
                    // follows the same rules as the success-only ending above.
                    if (mIsOutroExisted)
                    {
                        war_btn_next_mission.setVisibility(View.VISIBLE);
                        war_btn_next_mission.startAnimation(startAnimation);
                        currentState = WarState.OUTRO;
                        currentMissionIndex++;
                        showPrgoressPage();

                        mMissionPortfolio.setVisibility(View.GONE);
                        if (imageBitmap != null)
                        {
                            imageBitmap.recycle();
                        }
                        mMissionPortfolio.setBackground(null);
                        System.gc();

                        // OutroImage가 존재할 경우
                        if (mIsOutroImage)
                        {
                            mVideoView.setVisibility(View.GONE);
                            pathImage = getContentsPath() + mDBA_closing_media;
                            imgFile = new File(pathImage);
                            if (imgFile.exists())
                            {
                                imageBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
                                mMissionOutro.setImageBitmap(imageBitmap);
                            }
                            stopMusic();
                            startMusic(mDBA_closing_media);
                        }
                        else
                        {
                            pathImage = getContentsPath() + mDBA_closing_media;
                            setVideoView("file://" + pathImage);

                            mVideoView.setVisibility(View.VISIBLE);
                            mVideoView.start();
                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                        }
                    }
                    else
                    {
                        if (Integer.parseInt(((EduMissionConf) PelrolixConfig.instance().getGloablEMC().get(mission_index)).g_mission_status) == 4)
                        {
                            String mission_title = ((EduMissionConf) PelrolixConfig.instance().getGloablEMC().get(mission_index)).g_mission_title;

                            Toast.makeText(getApplicationContext(), getString(R.string.war_25, mission_title), Toast.LENGTH_SHORT).show();
                            CLog.d("ijk_war", "war four 미션 " + mission_title + " 이미 완료한 경우");

                            setResult(2001, new Intent().putExtra("war_mission_index", mission_index));
                            finish();
                        }
                        else
                        {
                            if (isSending || isSubmitPending)
                            {
                                return;
                            }
                            isSending = true;
                            if (httpFailCount == HTTP_RETRY_COUNT)
                            {
                                doRetry = false;
                                sendSubmitData();
                            }
                            else
                            {
                                Message handlerMsg = handler.obtainMessage();
                                handlerMsg.what = 1;
                                handler.sendMessage(handlerMsg);
                            }
                        }
                    }
                }
            }
            else if (currentState == WarState.OUTRO)
            {
                // Leaving the outro: the video stops and portrait is restored before the mission
                // ends.
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                mVideoView.stopPlayback();
                mVideoView.setVisibility(View.GONE);

                // The end-of-mission choice is the same here: already complete ends without a
                // send, otherwise the guarded final submit runs.
                if (Integer.parseInt(((EduMissionConf) PelrolixConfig.instance().getGloablEMC().get(mission_index)).g_mission_status) == 4)
                {
                    String mission_title = ((EduMissionConf) PelrolixConfig.instance().getGloablEMC().get(mission_index)).g_mission_title;

                    Toast.makeText(getApplicationContext(), getString(R.string.war_25, mission_title), Toast.LENGTH_SHORT).show();
                    CLog.d("ijk_war", "war four 미션 " + mission_title + " 이미 완료한 경우");

                    setResult(2001, new Intent().putExtra("war_mission_index", mission_index));
                    finish();
                }
                else
                {
                    if (isSending || isSubmitPending)
                    {
                        return;
                    }
                    isSending = true;
                    if (httpFailCount == HTTP_RETRY_COUNT)
                    {
                        doRetry = false;
                        sendSubmitData();
                    }
                    else
                    {
                        Message handlerMsg = handler.obtainMessage();
                        handlerMsg.what = 1;
                        handler.sendMessage(handlerMsg);
                    }
                }
            }
            else
            {
                // Reached only when currentState matches none of the branches above.
                finish();
            }
        }
        else if (v == mBtn_prev)
        {
            if (PelrolixConfig.instance().getMagnifyPortfolio())
            {
                clearZoomRatio();
            }

            if (currentState == WarState.DESC)
            {
                // Steps back through the explanations. Going below 0 returns to the intro, which
                // only exists when prev was visible on the first explanation.
                explainArraryCurrentIndex--;

                if (explainArraryCurrentIndex >= 0)
                {
                    if (imageBitmap != null)
                    {
                        imageBitmap.recycle();
                    }
                    mMissionDesc.setImageBitmap(null);
                    pathImage = getContentsPath() + explainArrary.get(explainArraryCurrentIndex);
                    imgFile = new File(pathImage);
                    if (imgFile.exists())
                    {
                        imageBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
                        mMissionDesc.setImageBitmap(imageBitmap);
                    }

                    // The first explanation has nothing before it unless there is an intro, so
                    // prev is hidden in that case.
                    if (explainArraryCurrentIndex == 0 && !mIsIntroExisted)
                    {
                        mBtn_prev.setVisibility(View.INVISIBLE);
                    }

                    currentMissionIndex--;
                    showPrgoressPage();
                    stopMusic();
                    startMusic(explainArrary.get(explainArraryCurrentIndex));
                }
                else
                {
                    // 첫 설명 페이지에서 뒤로 가면 인트로로 돌아감
                    if (mIsIntroImage)
                    {
                        pathImage = getContentsPath() + mDBA_intro_media;
                        imgFile = new File(pathImage);
                        if (imgFile.exists())
                        {
                            imageBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
                            mMissionIntro.setImageBitmap(imageBitmap);
                        }
                        mMissionIntro.setVisibility(View.VISIBLE);
                        stopMusic();
                        startMusic(mDBA_intro_media);
                    }
                    else
                    {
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
            }
            else if (currentState == WarState.QUESTION)
            {
                // Back from the question goes to the last explanation. The forward step left the
                // index at explainArrarySize, so one decrement lands on the last entry: with 3
                // explanations it goes from 3 to 2.
                war_rl_question_draw_canvas.setVisibility(View.INVISIBLE);
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

                currentState = WarState.DESC;
                currentMissionIndex--;
                showPrgoressPage();
                mMissionQuestionLine.setVisibility(View.GONE);
                if (imageBitmap != null)
                {
                    imageBitmap.recycle();
                }
                mMissionQuestionLine.setBackground(null);
                System.gc();

                explainArraryCurrentIndex--;
                pathImage = getContentsPath() + explainArrary.get(explainArraryCurrentIndex);
                imgFile = new File(pathImage);
                if (imgFile.exists())
                {
                    imageBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
                    mMissionDesc.setImageBitmap(imageBitmap);
                }
                mMissionDesc.setVisibility(View.VISIBLE);

                // Prev is hidden only when the single explanation is also the first page.
                if (!mIsIntroExisted && explainArrarySize == 1)
                {
                    mBtn_prev.setVisibility(View.INVISIBLE);
                }
                else
                {
                    mBtn_prev.setVisibility(View.VISIBLE);
                }
                stopMusic();
                startMusic(explainArrary.get(explainArraryCurrentIndex));
            }
            else if (currentState == WarState.SUCCESS)
            {
                successArraryCurrentIndex--;

                // Back through the success pages stops at the first one, where prev is hidden.
                if (successArraryCurrentIndex >= 0)
                {
                    if (imageBitmap != null)
                    {
                        imageBitmap.recycle();
                    }
                    mMissionSuccess.setBackground(null);
                    pathImage = getContentsPath() + successArrary.get(successArraryCurrentIndex);
                    imgFile = new File(pathImage);
                    if (imgFile.exists())
                    {
                        imageBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
                        BitmapDrawable ob = new BitmapDrawable(imageBitmap);
                        mMissionSuccess.setBackground(ob);
                    }

                    if (successArraryCurrentIndex == 0)
                    {
                        mBtn_prev.setVisibility(View.INVISIBLE);
                    }

                    currentMissionIndex--;
                    showPrgoressPage();
                    stopMusic();
                    startMusic(successArrary.get(successArraryCurrentIndex));
                }
            }
            else if (currentState == WarState.PORTFOLIO)
            {
                // Back through the portfolio pages restarts the countdown and hides next again.
                portfolioArraryCurrentIndex--;

                if (portfolioArraryCurrentIndex >= 0)
                {
                    if (imageBitmap != null)
                    {
                        imageBitmap.recycle();
                    }
                    mMissionPortfolio.setImageBitmap(null);
                    pathImage = getContentsPath() + portfolioArrary.get(portfolioArraryCurrentIndex);
                    imgFile = new File(pathImage);
                    if (imgFile.exists())
                    {
                        imageBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
                        mMissionPortfolio.setImageBitmap(imageBitmap);
                    }

                    mBtn_next.setVisibility(View.INVISIBLE);
                    mBtn_seconds.setVisibility(View.VISIBLE);
                    mBtn_seconds.setText("" + countSeconds);

                    // 카운트다운 재시작
                    handlerSecondCount.removeMessages(1);
                    // 6 rather than 5, because the first tick decrements before it displays: the
                    // screen shows 5, 4, 3, 2, 1 and 0, and next appears on the seventh second.
                    // The text set just above still shows the value from before this reset.
                    countSeconds = 6;
                    handlerSecondCount.sendEmptyMessageDelayed(1, 1000);

                    // The first portfolio page hides prev, so the learner cannot go back into the
                    // success pages from here.
                    if (portfolioArraryCurrentIndex <= 0)
                    {
                        mBtn_prev.setVisibility(View.INVISIBLE);
                    }
                    else
                    {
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

    private void showPrgoressPage()
    {
        CLog.d("ijk_war", "totalMissionCount is " + totalMissionCount + " /currentMissionIndex is " + currentMissionIndex);

        // Multiplying before dividing keeps the integer ratio from truncating to 0. With a 900 px
        // bar on page 3 of 9, the point is 900*3/9 = 300 px wide. totalMissionCount is at least 1,
        // counting the question page.
        int barPointWidth = war_rl_page_progress_bar_bg.getWidth() * currentMissionIndex / totalMissionCount;
        CLog.d("ijk_war", "war_rl_page_progress_bar_bg.getWidth() is " + war_rl_page_progress_bar_bg.getWidth() + "/barPointWidth is " + barPointWidth);

        // The point bar is 10/14 of the background height, so 28 px gives 20 px, centred
        // vertically.
        int barPointHeight = war_rl_page_progress_bar_bg.getHeight() * 10 / 14;
        CLog.d("ijk_war", "war_rl_page_progress_bar_bg.getHeight() is " + war_rl_page_progress_bar_bg.getHeight() + "/barPointWidth is " + barPointHeight);

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(barPointWidth, barPointHeight);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);

        war_rl_page_progress_bar_point.setLayoutParams(layoutParams);
    }

    /**
     * Grades the pairs against correctAnswerArray. A NOTHING slot returns 0 before any comparison.
     * With correct ["2","3","1"] and slots [RIGHT_2, RIGHT_3, RIGHT_1], each index+1 matches (2,
     * 3, 1), so the result is 1. A single mismatch returns 2.
     */
    public int getSelectedAnswer()
    {
        for (int index = 0; index < selectedAnswerList.size(); index++)
        {
            if (selectedAnswerList.get(index) == BogiList.NOTHING)
            {
                return 0;
            }
        }

        for (int index = 0; index < selectedAnswerList.size(); index++)
        {
            if (getIndexForBogiList(selectedAnswerList.get(index)) + 1 != Integer.parseInt(correctAnswerArray.get(index)))
            {
                return 2;
            }
        }
        return 1;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        CLog.d("ijk_war", "WarMissionActivityLine onConfigurationChanged!!!!");
        if (currentState == WarState.INTRO || currentState == WarState.OUTRO)
        {
            int orientation = newConfig.orientation;
        }
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Prepares the VideoView for intro or outro playback with a fresh MediaController. When the
     * video completes, portrait is set again, and any touch on the video lets it rotate again. The
     * touch listener returns false so the controller still receives the touch.
     */
    private void setVideoView(String path)
    {
        mVideoView.setVideoURI(Uri.parse(path));
        mVideoView.setMediaController(new MediaController(this));
        mVideoView.requestFocus();
        mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
        {
            public void onCompletion(MediaPlayer mp)
            {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        });
        mVideoView.setOnTouchListener(new View.OnTouchListener()
        {

            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                return false;
            }
        });
    }

    /**
     * Builds the content folder path:
     * filesDir/soldelix/war_contents/<edu_code>/<file_version>/<mission_code>/. The trailing slash
     * lets callers append a file name directly. The education entry comes from the global CP
     * index, not from the selected-education index that sendSubmitData uses.
     */
    private String getContentsPath()
    {
        int g_EduListIndex = PelrolixConfig.instance().getGlobalCP().g_EduListIndex;
        String mCurrentFileVersion = ((EduConf) PelrolixConfig.instance().getGlobalEC().get(g_EduListIndex)).g_file_version;
        String mCurrentEduRoot = (getApplicationContext()).getFilesDir() + "/soldelix/war_contents/" + ((EduConf) PelrolixConfig.instance().getGlobalEC().get(g_EduListIndex)).g_edu_code;

        String mCurrentFileVersionDir = mCurrentEduRoot + "/" + mCurrentFileVersion;

        // $mission_code/mission, images
        String mCurrentFilePath;
        mCurrentFilePath = mCurrentFileVersionDir + "/" + mission_code + "/";

        return mCurrentFilePath;
    }

    private void queryMissionLine(String missionCode)
    {
        // The adapter is opened once and then reused on later calls.
        if (mDBA == null)
        {
            mDBA = new WarQnALineDBAdapter(getApplicationContext()).open();
        }

        Cursor cursor = mDBA.fetchdb(missionCode);

        // Defaults stand when no row matches. Every string is then "", so the JSON parsing in
        // onCreate leaves its lists null.
        mDBAIndex = 0;
        mDBA_mission_code = "";
        mDBA_has_intro = -1;
        mDBA_intro_type = -1;
        mDBA_has_closing = -1;
        mDBA_closing_type = -1;
        mDBA_intro_media = "";
        mDBA_closing_media = "";
        mDBA_explain_image = "";
        mDBA_qnabody_img = "";
        mDBA_left_bogi = "";
        mDBA_right_bogi = "";
        mDBA_correct_answer = "";
        mDBA_success_image = "";
        mDBA_fail_image = "";
        mDBA_portfolio_url = "";
        mDBA_portfolio_img = "";
        mDBA_left_bogi_type = "";
        mDBA_right_bogi_type = "";

        if (cursor != null)
        {
            CLog.d("ijk", "queryMissionLine missionCode is " + missionCode + "/count is " + cursor.getCount());

            if (cursor.getCount() > 0)
            {
                // Columns are read by position. With several rows for the code, each row
                // overwrites the last, so the final row wins.
                while (cursor.moveToNext())
                {
                    mDBAIndex = cursor.getInt(0);
                    mDBA_mission_code = cursor.getString(1);
                    mDBA_has_intro = cursor.getInt(2);
                    mDBA_intro_type = cursor.getInt(3);
                    mDBA_has_closing = cursor.getInt(4);
                    mDBA_closing_type = cursor.getInt(5);
                    mDBA_intro_media = cursor.getString(6);
                    mDBA_closing_media = cursor.getString(7);
                    mDBA_explain_image = cursor.getString(8);
                    mDBA_qnabody_img = cursor.getString(9);
                    mDBA_left_bogi = cursor.getString(10);
                    mDBA_right_bogi = cursor.getString(11);
                    mDBA_correct_answer = cursor.getString(12);
                    mDBA_success_image = cursor.getString(13);
                    mDBA_fail_image = cursor.getString(14);
                    mDBA_portfolio_url = cursor.getString(15);
                    mDBA_portfolio_img = cursor.getString(16);
                    mDBA_left_bogi_type = cursor.getString(17);
                    mDBA_right_bogi_type = cursor.getString(18);
                }
            }

            // The cursor is closed after the values are copied out, so nothing later touches it.
            cursor.close();
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        // Stops the balloon bobbing loop, which would otherwise keep posting messages to a
        // destroyed activity's views.
        handlerWar.removeCallbacksAndMessages(null);

        // Frees the current page bitmap and every decoded choice bitmap, then releases the media
        // player.
        if (imageBitmap != null)
        {
            imageBitmap.recycle();
        }
        if (imageBitmapLeftBogi1 != null)
        {
            imageBitmapLeftBogi1.recycle();
        }
        if (imageBitmapLeftBogi2 != null)
        {
            imageBitmapLeftBogi2.recycle();
        }
        if (imageBitmapLeftBogi3 != null)
        {
            imageBitmapLeftBogi3.recycle();
        }
        if (imageBitmapLeftBogi4 != null)
        {
            imageBitmapLeftBogi4.recycle();
        }

        if (imageBitmapRightBogi1 != null)
        {
            imageBitmapRightBogi1.recycle();
        }
        if (imageBitmapRightBogi2 != null)
        {
            imageBitmapRightBogi2.recycle();
        }
        if (imageBitmapRightBogi3 != null)
        {
            imageBitmapRightBogi3.recycle();
        }
        if (imageBitmapRightBogi4 != null)
        {
            imageBitmapRightBogi4.recycle();
        }
        if (mp != null)
        {
            mp.release();
        }
    }

    /**
     * Ticks the portfolio countdown once a second. Each tick decrements and shows the value. Below
     * 0 it resets to COUNT_SECONDS, hides the countdown and shows next without posting again.
     */
    final Handler handlerSecondCount = new Handler()
    {

        @Override
        public void handleMessage(Message msg)
        {

            if (msg.what == 1)
            {
                countSeconds--;
                if (countSeconds < 0)
                {
                    countSeconds = COUNT_SECONDS;
                    mBtn_seconds.setVisibility(View.INVISIBLE);
                    mBtn_next.setVisibility(View.VISIBLE);
                }
                else
                {
                    mBtn_seconds.setText("" + countSeconds);
                    handlerSecondCount.sendEmptyMessageDelayed(1, 1000);
                }
            }
        }
    };

    /**
     * Main-thread side of the submit flow. Message 1 finishes the mission with result 2001 and the
     * mission index, then clears isSending. Message 2 opens AlertDialogMultiLoginActivity with
     * gcm_type "444". Message 3 shows a retry dialog unless the activity is finishing.
     */
    final Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            if (msg.what == 1)
            {
                String mission_title = ((EduMissionConf) PelrolixConfig.instance().getGloablEMC().get(mission_index)).g_mission_title;
                Toast.makeText(getApplicationContext(), getString(R.string.war_26, mission_title), Toast.LENGTH_SHORT).show();
                CLog.d("ijk_war", "war four 미션 " + mission_title + " 완료");

                Intent intent = new Intent();
                intent.putExtra("war_mission_index", mission_index);
                setResult(2001, intent);

                finish();

                isSending = false;

            }
            else if (msg.what == 2)
            {
                // NEW_TASK is added to an Intent started from the application context.
                Intent intent = new Intent(getApplicationContext(), AlertDialogMultiLoginActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("gcm_type", "444");
                intent.putExtra("gcm_message", "");
                startActivity(intent);
            }
            else if (msg.what == 3 && !isFinishing())
            {
                // The retry dialog cannot be cancelled, so its only exit is a new submit with
                // doRetry true.
                AlertDialog.Builder builder = new AlertDialog.Builder(CTWarMissionActivityLine.this);
                builder.setMessage(R.string.war_82).setCancelable(false).setPositiveButton(R.string.war_83, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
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
     * Sends the mission result on a new thread. It builds the POST parameters from the global
     * session, team and mission data, posts them, and turns an http_error result into a retry or a
     * finish depending on doRetry and httpFailCount. On the first failures, httpFailCount 1 opens
     * the retry dialog. At 2, a non-last mission stops quietly and waits for the final tap's last
     * send, while the last mission keeps opening the dialog.
     */
    protected void sendSubmitData()
    {
        Thread submitResultThread = new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                ArrayList<String> p_work_img = new ArrayList<String>();
                ArrayList<String> p_work_thum_img = new ArrayList<String>();

                HTTP_Network mHTTP_Network = new HTTP_Network();
                // Set as the HTTP_Network request configuration, together with the response
                // handler below.
                mHTTP_Network.nAPI = 30;
                mHTTP_Network.responseHandler = mResponseHandler;

                JSONObject missionData = new JSONObject();
                JSONArray workList = new JSONArray();
                JSONObject objWork = null;
                String strURL = "";
                List<NameValuePair> params = null;

                try
                {
                    params = new ArrayList<NameValuePair>();
                    params.add(new BasicNameValuePair("session", PelrolixConfig.instance().getGlobalUC().g_session_code));
                    params.add(new BasicNameValuePair("edu_code", ((EduConf) PelrolixConfig.instance().getGlobalEC().get(PelrolixConfig.instance().getSelectedEduIndex())).g_edu_code));
                    params.add(new BasicNameValuePair("team_code", PelrolixConfig.instance().getGlobalTC().g_team_code));

                    // work_list holds one entry that uses the portfolio URL as both the image and
                    // the thumbnail.
                    p_work_img.add(mDBA_portfolio_url);
                    p_work_thum_img.add(mDBA_portfolio_url);

                    for (int index = 0; index < p_work_img.size(); index++)
                    {
                        objWork = new JSONObject();
                        try
                        {
                            objWork.put("work_img", p_work_img.get(index));
                            objWork.put("work_thum_img", p_work_thum_img.get(index));
                            workList.put(objWork);
                        }
                        catch (JSONException e)
                        {
                            e.printStackTrace();
                        }
                    }

                    try
                    {
                        missionData.put("work_list", workList);
                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                    }

                    params.add(new BasicNameValuePair("mission_data", missionData.toString()));
                    params.add(new BasicNameValuePair("mission_desc", ""));
                    params.add(new BasicNameValuePair("mission_code", ((EduMissionConf) PelrolixConfig.instance().getGloablEMC().get(mission_index)).g_mission_code));
                    params.add(new BasicNameValuePair("org_code", PelrolixConfig.instance().getGlobalUC().g_org_code));
                    params.add(new BasicNameValuePair("party_code", PelrolixConfig.instance().getGlobalUC().g_party_code));
                    params.add(new BasicNameValuePair("theme_type", ((EduMissionConf) PelrolixConfig.instance().getGloablEMC().get(mission_index)).g_mission_theme_type));

                    // 추가 필드
                    params.add(new BasicNameValuePair("edu_join_code", PelrolixConfig.instance().getGlobalTC().g_edu_join_code));

                    // is_last_mission is "Y" when this mission is the final entry of the global
                    // mission list.
                    if (mission_index + 1 == PelrolixConfig.instance().getGloablEMC().size())
                    {
                        // last mission
                        params.add(new BasicNameValuePair("is_last_mission", "Y"));
                    }
                    else
                    {
                        params.add(new BasicNameValuePair("is_last_mission", "N"));
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }

                CLog.d("ijk_war", "Submit parmas");

                String returnStringXML = "";
                // The JSP URL is passed through PelrolixUtil.jspConvertToDo before posting.
                strURL = PelrolixConfig.instance().getPrefixURL() + "Education/submitMissionForSelfGuide.jsp";
                strURL = PelrolixUtil.jspConvertToDo(strURL);

                // No network is treated exactly like a failed request.
                if (PelrolixUtil.isNetworkAvailable(getApplicationContext()))
                {
                    returnStringXML = mHTTP_Network.requestPost(strURL, params);
                }
                else
                {
                    returnStringXML = "http_error";
                }

                CLog.d("ijk_war", "Submit parmas returnValue is " + returnStringXML);

                if (returnStringXML != null && returnStringXML.equals("http_error"))
                {
                    if (doRetry)
                    {
                        httpFailCount++;
                        // Once a non-last mission has failed twice, no dialog is shown. The final
                        // forward tap sees httpFailCount at 2 and makes one more send with doRetry
                        // false.
                        if (httpFailCount >= HTTP_RETRY_COUNT && !isLastMission())
                        {
                            // 마지막 미션이 아닌 경우 진행과정이 끝난 것이므로 그냥 성공으로 인식하고 넘어가야 한다.
                            isShowingNetworkErrorPopup = false;
                        }
                        else
                        {
                            // 재시도 팝업 표시
                            isShowingNetworkErrorPopup = true;
                            Message handlerMsg = handler.obtainMessage();
                            handlerMsg.what = 3;
                            handler.sendMessage(handlerMsg);
                        }
                    }
                    else
                    {
                        // With doRetry false, failure still completes the mission locally through
                        // message 1.
                        isSending = false;
                        Message handlerMsg = handler.obtainMessage();
                        handlerMsg.what = 1;
                        handler.sendMessage(handlerMsg);
                        isShowingNetworkErrorPopup = false;
                    }
                }
                else
                {
                    isShowingNetworkErrorPopup = false;
                }
                // Cleared on every normal exit of run, which lets the final forward taps proceed.
                isSubmitPending = false;
            }
        });
        // Set before the thread starts, so a forward tap right after this call already sees the
        // pending submit.
        isSubmitPending = true;
        submitResultThread.start();
    }

    /**
     * Handles the HTTP reply. A 200 with a body sets the mission's global status to "4", and when
     * doRetry is false it also finishes through message 1. A 200 without a body only clears
     * isSending. Status 444 posts message 2. Any other status clears isSending and throws
     * ClientProtocolException.
     */
    ResponseHandler<String> mResponseHandler = new ResponseHandler<String>()
    {
        @Override
        public String handleResponse(HttpResponse response) throws ClientProtocolException, IOException
        {
            int statusCode = response.getStatusLine().getStatusCode();

            CLog.d("ijk_war", "상태코드는 ? " + statusCode);

            String result = null;
            if (statusCode == HttpStatus.SC_OK)
            {
                HttpEntity entity = response.getEntity();
                if (entity == null)
                    isSending = false;
                else
                {
                    if (!doRetry)
                    {
                        Message handlerMsg = handler.obtainMessage();
                        handlerMsg.what = 1;
                        handler.sendMessage(handlerMsg);
                    }
                    ((EduMissionConf) PelrolixConfig.instance().getGloablEMC().get(mission_index)).g_mission_status = "4";
                }
            }
            else if (statusCode == 444)
            {
                Message handlerMsg2 = handler.obtainMessage();
                handlerMsg2.what = 2;
                handler.sendMessage(handlerMsg2);
            }
            else
            {
                isSending = false;
                throw new ClientProtocolException("ijk_war Unexpected response status: " + statusCode);
            }
            return result;
        }
    };

    @Override
    protected void onPause()
    {
        // Video position is saved only in the two states that play video, so onResume can seek
        // back to it.
        if (currentState == WarState.INTRO || currentState == WarState.OUTRO)
        {
            if (mVideoView != null)
            {
                seekPosion = mVideoView.getCurrentPosition();
                mVideoView.pause();
            }
        }

        pauseMusic();
        super.onPause();
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // Restores the saved position. Playback is not restarted here.
        if (currentState == WarState.INTRO || currentState == WarState.OUTRO)
        {
            if (mVideoView != null)
            {
                mVideoView.seekTo(seekPosion);
            }
        }

        resumeMusic();
    }

    /**
     * The top of the window's visible frame, used as the status bar height. Subtracting it turns
     * screen coordinates into the coordinates the canvases use.
     */
    private int getStatusBarSize()
    {
        Rect rect = new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        return rect.top;
    }

    /**
     * Two-tap pairing. The first tap marks an item and highlights it. A tap on the opposite side
     * then completes the pair and draws a line from the left anchor's right edge to the right
     * anchor's left edge. For example, tapping LEFT_2 then RIGHT_3 sets slot 1 to RIGHT_3. A
     * second tap on the same side replaces the pending item.
     */
    private void selectBogi(BogiList bogi)
    {
        ArrayList<Rect> leftLineRects = new ArrayList<Rect>();
        ArrayList<Rect> rightLineRects = new ArrayList<Rect>();

        Rect bogiLeftRect1 = new Rect();
        mMission_left_bogi_1_line.getGlobalVisibleRect(bogiLeftRect1);
        leftLineRects.add(bogiLeftRect1);
        Rect bogiLeftRect2 = new Rect();
        mMission_left_bogi_2_line.getGlobalVisibleRect(bogiLeftRect2);
        leftLineRects.add(bogiLeftRect2);
        Rect bogiLeftRect3 = new Rect();
        mMission_left_bogi_3_line.getGlobalVisibleRect(bogiLeftRect3);
        leftLineRects.add(bogiLeftRect3);

        Rect bogiRightRect1 = new Rect();
        mMission_right_bogi_1_line.getGlobalVisibleRect(bogiRightRect1);
        rightLineRects.add(bogiRightRect1);
        Rect bogiRightRect2 = new Rect();
        mMission_right_bogi_2_line.getGlobalVisibleRect(bogiRightRect2);
        rightLineRects.add(bogiRightRect2);
        Rect bogiRightRect3 = new Rect();
        mMission_right_bogi_3_line.getGlobalVisibleRect(bogiRightRect3);
        rightLineRects.add(bogiRightRect3);

        int status_bar_size = getStatusBarSize();

        switch (bogi)
        {
            case LEFT_1:
            case LEFT_2:
            case LEFT_3:
                // A right item is pending, so this left tap completes the pair. Any earlier pair
                // on this left slot is cleared first.
                if (previousSelectedBogiIndex == BogiList.RIGHT_1 || previousSelectedBogiIndex == BogiList.RIGHT_2 || previousSelectedBogiIndex == BogiList.RIGHT_3)
                {
                    int selectIndex = getIndexForBogiList(bogi);

                    // 이전에 선택한 값이 있다면 좌표 초기화
                    if (selectedAnswerList.get(selectIndex) != BogiList.NOTHING)
                    {
                        war_rl_question_draw_canvas.setPosition(selectIndex, 0, 0, 0, 0);
                        selectedAnswerList.set(selectIndex, BogiList.NOTHING);
                    }

                    int prevSelectIndex = getIndexForBogiList(previousSelectedBogiIndex);
                    selectedAnswerList.set(selectIndex, previousSelectedBogiIndex);
                    war_rl_question_draw_canvas.setPosition(selectIndex,
                            leftLineRects.get(selectIndex).right, leftLineRects.get(selectIndex).top - status_bar_size,
                            rightLineRects.get(prevSelectIndex).left, rightLineRects.get(prevSelectIndex).top - status_bar_size);
                    war_rl_question_draw_canvas.invalidate();

                    setRadioButtonState();
                    previousSelectedBogiIndex = BogiList.NOTHING;
                }
                else
                {
                    int selectIndex = getIndexForBogiList(bogi);

                    // 앞서 선택한 값이 좌측에 선택한 값이어도 무시
                    if (selectedAnswerList.get(selectIndex) != BogiList.NOTHING)
                    {
                        war_rl_question_draw_canvas.setPosition(selectIndex, 0, 0, 0, 0);
                        selectedAnswerList.set(selectIndex, BogiList.NOTHING);
                        war_rl_question_draw_canvas.invalidate();
                    }

                    Toast.makeText(getApplicationContext(), R.string.war_62, Toast.LENGTH_SHORT).show();

                    setRadioButtonState();
                    setRadioButton(true, getIndexForBogiList(bogi), true);

                    previousSelectedBogiIndex = bogi;
                }
                break;
            case RIGHT_1:
            case RIGHT_2:
            case RIGHT_3:
                // A left item is pending. The tapped right item is removed from whichever slot
                // held it, so it appears in only one pair.
                if (previousSelectedBogiIndex == BogiList.LEFT_1 || previousSelectedBogiIndex == BogiList.LEFT_2 || previousSelectedBogiIndex == BogiList.LEFT_3)
                {
                    // 현재 이 항목에 선택한 값이 있었다면 해당 위치에 좌표 초기화
                    for (int index = 0; index < selectedAnswerList.size(); index++)
                    {
                        if (selectedAnswerList.get(index) == bogi)
                        {
                            war_rl_question_draw_canvas.setPosition(index, 0, 0, 0, 0);
                            selectedAnswerList.set(index, BogiList.NOTHING);
                            break;
                        }
                    }

                    int prevSelectIndex = getIndexForBogiList(previousSelectedBogiIndex);
                    selectedAnswerList.set(prevSelectIndex, bogi);
                    war_rl_question_draw_canvas.setPosition(prevSelectIndex,
                            leftLineRects.get(prevSelectIndex).right, leftLineRects.get(prevSelectIndex).top - status_bar_size,
                            rightLineRects.get(getIndexForBogiList(bogi)).left, rightLineRects.get(getIndexForBogiList(bogi)).top - status_bar_size);
                    war_rl_question_draw_canvas.invalidate();

                    setRadioButtonState();
                    previousSelectedBogiIndex = BogiList.NOTHING;
                }
                else
                {
                    // 현재 이 항목에 선택한 값이 있었다면 해당 위치에 좌표 초기화
                    for (int index = 0; index < selectedAnswerList.size(); index++)
                    {
                        if (selectedAnswerList.get(index) == bogi)
                        {
                            war_rl_question_draw_canvas.setPosition(index, 0, 0, 0, 0);
                            selectedAnswerList.set(index, BogiList.NOTHING);
                            war_rl_question_draw_canvas.invalidate();
                            break;
                        }
                    }

                    Toast.makeText(getApplicationContext(), R.string.war_63, Toast.LENGTH_SHORT).show();

                    setRadioButtonState();
                    setRadioButton(false, getIndexForBogiList(bogi), true);

                    previousSelectedBogiIndex = bogi;
                }
                break;
        }

        // Once every slot is filled, next is clicked silently to grade at once.
        isLastSelect = true;
        for (int index = 0; index < selectedAnswerList.size(); index++)
        {
            if (selectedAnswerList.get(index) == BogiList.NOTHING)
            {
                isLastSelect = false;
                break;
            }
        }

        if (isLastSelect)
        {
            mBtn_next.setSoundEffectsEnabled(false);
            mBtn_next.performClick();
        }
    }

    /**
     * Maps a choice to its slot index. NOTHING and null both give -1.
     */
    private int getIndexForBogiList(BogiList bogi)
    {
        if (bogi == BogiList.LEFT_1 || bogi == BogiList.RIGHT_1)
        {
            return 0;
        }
        else if (bogi == BogiList.LEFT_2 || bogi == BogiList.RIGHT_2)
        {
            return 1;
        }
        else if (bogi == BogiList.LEFT_3 || bogi == BogiList.RIGHT_3)
        {
            return 2;
        }
        else
        {
            return -1;
        }
    }

    /**
     * Switches a choice's background between the selected drawable (_2) and the normal one.
     * Indexes outside 0 to 2 change nothing.
     */
    private void setRadioButton(boolean isLeft, int selectIndex, boolean isCheck)
    {
        if (isLeft) // left
        {
            if (isCheck)
            {
                // selected
                if (selectIndex == 0)
                {
                    mMission_left_bogi_1.setBackgroundResource(R.drawable.z_ct_line_point_2);
                }
                else if (selectIndex == 1)
                {
                    mMission_left_bogi_2.setBackgroundResource(R.drawable.z_ct_line_point_2);
                }
                else if (selectIndex == 2)
                {
                    mMission_left_bogi_3.setBackgroundResource(R.drawable.z_ct_line_point_2);
                }
            }
            else
            {
                // normal
                if (selectIndex == 0)
                {
                    mMission_left_bogi_1.setBackgroundResource(R.drawable.z_ct_line_point);
                }
                else if (selectIndex == 1)
                {
                    mMission_left_bogi_2.setBackgroundResource(R.drawable.z_ct_line_point);
                }
                else if (selectIndex == 2)
                {
                    mMission_left_bogi_3.setBackgroundResource(R.drawable.z_ct_line_point);
                }
            }
        }
        else
        {
            if (isCheck)
            {
                // selected
                if (selectIndex == 0)
                {
                    mMission_right_bogi_1.setBackgroundResource(R.drawable.z_ct_line_point_2);
                }
                else if (selectIndex == 1)
                {
                    mMission_right_bogi_2.setBackgroundResource(R.drawable.z_ct_line_point_2);
                }
                else if (selectIndex == 2)
                {
                    mMission_right_bogi_3.setBackgroundResource(R.drawable.z_ct_line_point_2);
                }
            }
            else
            {
                // normal
                if (selectIndex == 0)
                {
                    mMission_right_bogi_1.setBackgroundResource(R.drawable.z_ct_line_point);
                }
                else if (selectIndex == 1)
                {
                    mMission_right_bogi_2.setBackgroundResource(R.drawable.z_ct_line_point);
                }
                else if (selectIndex == 2)
                {
                    mMission_right_bogi_3.setBackgroundResource(R.drawable.z_ct_line_point);
                }
            }
        }
    }

    /**
     * Redraws every marker from selectedAnswerList. All markers are cleared first, then both ends
     * of each pair are set. This also clears the pending highlight.
     */
    private void setRadioButtonState()
    {
        // 모두 초기화
        for (int index = 0; index < selectedAnswerList.size(); index++)
        {
            setRadioButton(true, index, false);
            setRadioButton(false, index, false);
        }
        // 선택한 항목에 대해 radio버튼 상태 보여주기
        for (int index = 0; index < selectedAnswerList.size(); index++)
        {
            if (selectedAnswerList.get(index) != BogiList.NOTHING)
            {
                setRadioButton(true, index, true);
                setRadioButton(false, getIndexForBogiList(selectedAnswerList.get(index)), true);
            }
        }
    }

    /**
     * Completes a pair when a line drag is released inside a container on the opposite side. The
     * first container hit wins and the method returns at once. A release outside every container
     * changes nothing.
     */
    private void checkBogiSelectWithLine(boolean isLeft, BogiList bogi, float eventX, float eventY)
    {
        ArrayList<Rect> leftLineRects = new ArrayList<Rect>();
        ArrayList<Rect> rightLineRects = new ArrayList<Rect>();

        Rect bogiLeftRect1 = new Rect();
        mMission_left_bogi_1_line.getGlobalVisibleRect(bogiLeftRect1);
        leftLineRects.add(bogiLeftRect1);
        Rect bogiLeftRect2 = new Rect();
        mMission_left_bogi_2_line.getGlobalVisibleRect(bogiLeftRect2);
        leftLineRects.add(bogiLeftRect2);
        Rect bogiLeftRect3 = new Rect();
        mMission_left_bogi_3_line.getGlobalVisibleRect(bogiLeftRect3);
        leftLineRects.add(bogiLeftRect3);

        Rect bogiRightRect1 = new Rect();
        mMission_right_bogi_1_line.getGlobalVisibleRect(bogiRightRect1);
        rightLineRects.add(bogiRightRect1);
        Rect bogiRightRect2 = new Rect();
        mMission_right_bogi_2_line.getGlobalVisibleRect(bogiRightRect2);
        rightLineRects.add(bogiRightRect2);
        Rect bogiRightRect3 = new Rect();
        mMission_right_bogi_3_line.getGlobalVisibleRect(bogiRightRect3);
        rightLineRects.add(bogiRightRect3);

        int status_bar_size = getStatusBarSize();
        int[] screenPos = new int[2];

        if (isLeft)
        {
            // Both sides loop up to rightBogiArraySize, and every index of 2 or more maps to the
            // third container.
            for (int index = 0; index < rightBogiArraySize; index++)
            {
                int widthPixels = 0;
                int heightPixels = 0;
                BogiList bogiList = null;
                if (index == 0)
                {
                    war_right_bogi_1_rl.getLocationOnScreen(screenPos);
                    widthPixels = war_right_bogi_1_rl.getWidth();
                    heightPixels = war_right_bogi_1_rl.getHeight();
                    bogiList = BogiList.RIGHT_1;
                }
                else if (index == 1)
                {
                    war_right_bogi_2_rl.getLocationOnScreen(screenPos);
                    widthPixels = war_right_bogi_2_rl.getWidth();
                    heightPixels = war_right_bogi_2_rl.getHeight();
                    bogiList = BogiList.RIGHT_2;
                }
                else
                {
                    war_right_bogi_3_rl.getLocationOnScreen(screenPos);
                    widthPixels = war_right_bogi_3_rl.getWidth();
                    heightPixels = war_right_bogi_3_rl.getHeight();
                    bogiList = BogiList.RIGHT_3;
                }

                // myRight holds the container's left x and myLeft its right x. A container at
                // screen x=600, y=400, 200 by 150 px, with a 60 px status bar accepts x from 600
                // to 800 and y from 340 to 490.
                int myRight = screenPos[0];
                int myLeft = screenPos[0] + widthPixels;
                int myTop = screenPos[1] - status_bar_size;
                int myBottom = screenPos[1] - status_bar_size + heightPixels;

                if (eventX >= myRight && eventX <= myLeft && eventY >= myTop && eventY <= myBottom)
                {
                    //	각 영역내에 끝난 경우
                    //	eventX, eventY 사용
                    for (int subIndex = 0; subIndex < selectedAnswerList.size(); subIndex++)
                    {
                        if (selectedAnswerList.get(subIndex) == bogiList)
                        {
                            war_rl_question_draw_canvas.setPosition(subIndex, 0, 0, 0, 0);
                            selectedAnswerList.set(subIndex, BogiList.NOTHING);
                            break;
                        }
                    }

                    int arrayIndex = getIndexForBogiList(bogi);
                    selectedAnswerList.set(arrayIndex, bogiList);
                    war_rl_question_draw_canvas.setPosition(arrayIndex,
                            leftLineRects.get(arrayIndex).right, leftLineRects.get(arrayIndex).top - status_bar_size,
                            rightLineRects.get(getIndexForBogiList(bogiList)).left, rightLineRects.get(getIndexForBogiList(bogiList)).top - status_bar_size);
                    war_rl_question_draw_canvas.invalidate();

                    setRadioButtonState();
                    previousSelectedBogiIndex = BogiList.NOTHING;

                    isLastSelect = true;
                    for (int subIndex = 0; subIndex < selectedAnswerList.size(); subIndex++)
                    {
                        if (selectedAnswerList.get(subIndex) == BogiList.NOTHING)
                        {
                            isLastSelect = false;
                            break;
                        }
                    }

                    if (isLastSelect)
                    {
                        mBtn_next.setSoundEffectsEnabled(false);
                        mBtn_next.performClick();
                    }

                    return;
                }
            }
        }
        else
        {
            for (int index = 0; index < rightBogiArraySize; index++)
            {
                int widthPixels = 0;
                int heightPixels = 0;
                BogiList bogiList = null;
                if (index == 0)
                {
                    war_left_bogi_1_rl.getLocationOnScreen(screenPos);
                    widthPixels = war_left_bogi_1_rl.getWidth();
                    heightPixels = war_left_bogi_1_rl.getHeight();
                    bogiList = BogiList.LEFT_1;
                }
                else if (index == 1)
                {
                    war_left_bogi_2_rl.getLocationOnScreen(screenPos);
                    widthPixels = war_left_bogi_2_rl.getWidth();
                    heightPixels = war_left_bogi_2_rl.getHeight();
                    bogiList = BogiList.LEFT_2;
                }
                else
                {
                    war_left_bogi_3_rl.getLocationOnScreen(screenPos);
                    widthPixels = war_left_bogi_3_rl.getWidth();
                    heightPixels = war_left_bogi_3_rl.getHeight();
                    bogiList = BogiList.LEFT_3;
                }

                int myRight = screenPos[0];
                int myLeft = screenPos[0] + widthPixels;
                int myTop = screenPos[1] - status_bar_size;
                int myBottom = screenPos[1] - status_bar_size + heightPixels;

                // Dragging from a right item onto a left container: the dragged right item leaves
                // its old slot and fills the left container's slot.
                if (eventX >= myRight && eventX <= myLeft && eventY >= myTop && eventY <= myBottom)
                {
                    //	각 영역내에 끝난 경우
                    //	eventX, eventY 사용
                    for (int subIndex = 0; subIndex < selectedAnswerList.size(); subIndex++)
                    {
                        if (selectedAnswerList.get(subIndex) == bogi)
                        {
                            war_rl_question_draw_canvas.setPosition(subIndex, 0, 0, 0, 0);
                            selectedAnswerList.set(subIndex, BogiList.NOTHING);
                            break;
                        }
                    }

                    int arrayIndex = getIndexForBogiList(bogiList);
                    int beforeIndex = getIndexForBogiList(bogi);
                    selectedAnswerList.set(arrayIndex, bogi);
                    war_rl_question_draw_canvas.setPosition(arrayIndex,
                            leftLineRects.get(arrayIndex).right, leftLineRects.get(arrayIndex).top - status_bar_size,
                            rightLineRects.get(beforeIndex).left, rightLineRects.get(beforeIndex).top - status_bar_size);
                    war_rl_question_draw_canvas.invalidate();

                    setRadioButtonState();
                    previousSelectedBogiIndex = BogiList.NOTHING;

                    isLastSelect = true;
                    for (int subIndex = 0; subIndex < selectedAnswerList.size(); subIndex++)
                    {
                        if (selectedAnswerList.get(subIndex) == BogiList.NOTHING)
                        {
                            isLastSelect = false;
                            break;
                        }
                    }

                    if (isLastSelect)
                    {
                        mBtn_next.setSoundEffectsEnabled(false);
                        mBtn_next.performClick();
                    }

                    return;
                }
            }
        }
    }

    /**
     * Portfolio zoom gestures. Touches above or left of the image are ignored. A down checks for a
     * double tap and starts a drag, a second finger starts a pinch, and any up ends the gesture.
     */
    private void magnifyPortfolio(MotionEvent event)
    {
        mMissionPortfolio.getGlobalVisibleRect(recZoomLayout);
        int[] layoutLocation = new int[2];
        bitmap_layout_war_mission.getLocationInWindow(layoutLocation);
        recZoomLayout.offset(-layoutLocation[0], -layoutLocation[1]);
        float yTop = recZoomLayout.top;
        float xLeft = recZoomLayout.left;

        // 포트폴리오 이미지 좌상단 바깥의 터치는 무시
        if (event.getX() < xLeft || event.getY() < yTop)
        {
            return;
        }

        switch (event.getAction() & MotionEvent.ACTION_MASK)
        {
            case MotionEvent.ACTION_DOWN:
                newTime = System.currentTimeMillis();
                posX2Double = (int) event.getX();
                posY2Double = (int) event.getY();
                CLog.d("zoom", "double tap timeDiff is " + (newTime - oldTime));
                CLog.d("zoom", "double tap xDiff is " + Math.abs(posX2Double - posX1Double));
                CLog.d("zoom", "double tap yDiff is " + Math.abs(posY2Double - posY1Double));
                // A double tap toggles full zoom, and the same down then starts a drag as usual.
                if (newTime - oldTime <= MAX_DURATION && Math.abs(posX2Double - posX1Double) < doubleTapSensibility && Math.abs(posY2Double - posY1Double) < doubleTapSensibility)
                {
                    CLog.d("zoom", "double tap  here!!!");
                    doubleTapZoom(event);
                }
                oldTime = newTime;
                posX1Double = posX2Double;
                posY1Double = posY2Double;

                handleTouchDown(event);
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                handleTouchPointDown(event);
                break;
            case MotionEvent.ACTION_UP:
                mode = NONE;
                break;
            case MotionEvent.ACTION_POINTER_UP:
                mode = NONE;
                break;
            case MotionEvent.ACTION_MOVE:
                handleTouchMove(event);
                break;
        }
    }

    /**
     * From scale 1, zooms to 5 around the tapped point, clamped to the image size. From any other
     * scale it returns to 1.
     */
    private void doubleTapZoom(MotionEvent event)
    {
        if (mMissionPortfolio.getScaleX() == 1f && mMissionPortfolio.getScaleY() == 1f)
        {
            float moveX = event.getX();
            float moveY = event.getY();
            float yTop = recZoomLayout.top;

            // The tap is converted from layout coordinates to image coordinates, because the pivot
            // is in the image's own space.
            float moveYCalculate = moveY - yTop;
            CLog.d("zoom", "double tap!!! moveY is " + moveY);
            CLog.d("zoom", "double tap!!! yTop is " + yTop);
            CLog.d("zoom", "double tap!!! yDiff is " + moveYCalculate);

            float x = moveX - recZoomLayout.left;
            if (x > mMissionPortfolio.getWidth())
                x = mMissionPortfolio.getWidth();
            if (x < 0)
                x = 0;
            if (moveYCalculate > mMissionPortfolio.getHeight())
                moveYCalculate = mMissionPortfolio.getHeight();
            if (moveYCalculate < 0)
                moveYCalculate = 0;

            mMissionPortfolio.setPivotX(x);
            mMissionPortfolio.setPivotY(moveYCalculate);

            mMissionPortfolio.setScaleX(zoomMaxRatio);
            mMissionPortfolio.setScaleY(zoomMaxRatio);
        }
        else
        {
            mMissionPortfolio.setScaleX(zoomMinRatio);
            mMissionPortfolio.setScaleY(zoomMinRatio);
        }
    }

    private void handleTouchDown(MotionEvent event)
    {
        posX1 = (int) event.getX();
        posY1 = (int) event.getY();
        mode = DRAG;
        CLog.d("zoom", "mode=DRAG");
    }

    /**
     * A drag moves the pivot against the finger, scaled down by the zoom. At scale 5, a 30 px move
     * shifts the pivot by 30*2/5 = 12 px. A pinch changes the scale by (distance change)/500 each
     * time the change passes 20 px: a spread from 200 to 300 px raises scale 1 to 1.2. The result
     * is kept between 1 and 5.
     */
    private void handleTouchMove(MotionEvent event)
    {
        float moveX;
        float moveY;

        if (mode == DRAG)
        {
            posX2 = (int) event.getX();
            posY2 = (int) event.getY();
            if (Math.abs(posX2 - posX1) > dragMargin || Math.abs(posY2 - posY1) > dragMargin)
            {
                float diffX = posX2 - posX1;
                float diffY = posY2 - posY1;
                CLog.d("zoom", "drag!!! diffX is " + diffX + "/diffY is " + diffY);

                moveX = mMissionPortfolio.getPivotX() - ((diffX * dragSensibility) / mMissionPortfolio.getScaleX());
                moveY = mMissionPortfolio.getPivotY() - ((diffY * dragSensibility) / mMissionPortfolio.getScaleY());
                if (moveX > mMissionPortfolio.getWidth())
                    moveX = mMissionPortfolio.getWidth();
                if (moveX < 0)
                    moveX = 0;
                if (moveY > mMissionPortfolio.getHeight())
                    moveY = mMissionPortfolio.getHeight();
                if (moveY < 0)
                    moveY = 0;

                CLog.d("zoom", "moveX!!! moveX is " + moveX + "/moveY is " + moveY);
                mMissionPortfolio.setPivotX(moveX);
                mMissionPortfolio.setPivotY(moveY);

                // The reference point moves only after a step is applied, so small moves build up
                // until they pass dragMargin.
                posX1 = posX2;
                posY1 = posY2;

                CLog.d("zoom", "drag!!! diffX is " + diffX + "/diffY is " + diffY);
            }
        }
        else if (mode == ZOOM)
        {
            newDist = spacing(event);
            CLog.d("zoom", "newDist=" + newDist);
            CLog.d("zoom", "oldDist=" + oldDist);
            if (newDist - oldDist > zoomMargin)
            {
                zoomRatio = (newDist - oldDist) / zoomSensibility;
                if (zoomRatio > zoomMaxRatio)
                    zoomRatio = zoomMaxRatio;

                zoomRatio = mMissionPortfolio.getScaleX() + zoomRatio;
                if (zoomRatio > zoomMaxRatio)
                    zoomRatio = zoomMaxRatio;
                CLog.d("zoom", "zoom in!!! zoomRatio is " + zoomRatio);

                oldDist = newDist;
                // At scale 1 the pivot follows the fingers, so the first zoom step grows around
                // the pinch.
                if (mMissionPortfolio.getScaleX() == 1f && mMissionPortfolio.getScaleY() == 1f)
                {
                    moveX = event.getX();
                    moveY = event.getY();
                    if (moveX > mMissionPortfolio.getWidth())
                        moveX = mMissionPortfolio.getWidth();
                    if (moveX < 0)
                        moveX = 0;
                    if (moveY > mMissionPortfolio.getHeight())
                        moveY = mMissionPortfolio.getHeight();
                    if (moveY < 0)
                        moveY = 0;
                    mMissionPortfolio.setPivotX(moveX);
                    mMissionPortfolio.setPivotY(moveY);
                }

                mMissionPortfolio.setScaleX(zoomRatio);
                mMissionPortfolio.setScaleY(zoomRatio);
            }
            else if (oldDist - newDist > zoomMargin)
            {
                zoomRatio = (oldDist - newDist) / zoomSensibility;
                if (zoomRatio > zoomMaxRatio)
                    zoomRatio = zoomMaxRatio;

                zoomRatio = mMissionPortfolio.getScaleX() - zoomRatio;
                if (zoomRatio < zoomMinRatio)
                    zoomRatio = zoomMinRatio;
                CLog.d("zoom", "zoom out!!! zoomRatio is " + zoomRatio);

                oldDist = newDist;
                if (mMissionPortfolio.getScaleX() == 1f && mMissionPortfolio.getScaleY() == 1f)
                {
                    moveX = event.getX();
                    moveY = event.getY();
                    if (moveX > mMissionPortfolio.getWidth())
                        moveX = mMissionPortfolio.getWidth();
                    if (moveX < 0)
                        moveX = 0;
                    if (moveY > mMissionPortfolio.getHeight())
                        moveY = mMissionPortfolio.getHeight();
                    if (moveY < 0)
                        moveY = 0;
                    mMissionPortfolio.setPivotX(moveX);
                    mMissionPortfolio.setPivotY(moveY);
                }

                mMissionPortfolio.setScaleX(zoomRatio);
                mMissionPortfolio.setScaleY(zoomRatio);
            }
        }
    }

    /**
     * Distance between pointers 0 and 1. It is called only in ZOOM mode, after a second pointer
     * has gone down.
     */
    private float spacing(MotionEvent event)
    {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * Both distances start equal, so the first move compares against the spacing at the moment the
     * second finger lands.
     */
    private void handleTouchPointDown(MotionEvent event)
    {
        mode = ZOOM;
        newDist = spacing(event);
        oldDist = spacing(event);
        CLog.d("zoom", "newDist=" + newDist);
        CLog.d("zoom", "oldDist=" + oldDist);
        CLog.d("zoom", "mode=ZOOM");
    }

    /**
     * Returns the portfolio to scale 1 and leaves the pivot where it was.
     */
    private void clearZoomRatio()
    {
        mMissionPortfolio.setScaleX(zoomMinRatio);
        mMissionPortfolio.setScaleY(zoomMinRatio);
    }

    /**
     * True when this mission is the final entry of the global mission list.
     */
    private boolean isLastMission()
    {
        return PelrolixConfig.instance().getGloablEMC().size() == mission_index + 1;
    }

    /**
     * Zeroes every drawn pair, empties every slot and clears the markers.
     */
    private void initializeBogi()
    {
        for (int index = 0; index < selectedAnswerList.size(); index++)
        {
            war_rl_question_draw_canvas.setPosition(index, 0, 0, 0, 0);
            selectedAnswerList.set(index, BogiList.NOTHING);
        }
        setRadioButtonState();
    }

    /**
     * Showing fades both bars in over 200 ms and restarts the 3000 ms auto-hide. Hiding cancels
     * that timer and fades them out over 500 ms. Visibility only changes when a fade ends, so the
     * tap toggle reads the old state while an animation runs.
     */
    private void showTopBottomLayout(boolean isShow)
    {
        if (isShow)
        {
            handlerShowTopBottom.removeMessages(1);
            handlerShowTopBottom.sendEmptyMessageDelayed(1, MAX_SHOW_TOP_BOTTOM_TIME);

            war_top_layout.animate().alpha(1.0f).setDuration(SHOW_TOP_BOTTOM_TIME).setListener(new AnimatorListenerAdapter()
            {
                @Override
                public void onAnimationEnd(Animator animation)
                {
                    super.onAnimationEnd(animation);
                    war_top_layout.setVisibility(View.VISIBLE);
                }
            });
            war_bottom_layout.animate().alpha(1.0f).setDuration(SHOW_TOP_BOTTOM_TIME).setListener(new AnimatorListenerAdapter()
            {
                @Override
                public void onAnimationEnd(Animator animation)
                {
                    super.onAnimationEnd(animation);
                    war_bottom_layout.setVisibility(View.VISIBLE);
                }
            });
        }
        else
        {
            handlerShowTopBottom.removeMessages(1);
            war_top_layout.animate().alpha(0.0f).setDuration(UN_SHOW_TOP_BOTTOM_TIME).setListener(new AnimatorListenerAdapter()
            {
                @Override
                public void onAnimationEnd(Animator animation)
                {
                    super.onAnimationEnd(animation);
                    war_top_layout.setVisibility(View.INVISIBLE);
                }
            });
            war_bottom_layout.animate().alpha(0.0f).setDuration(UN_SHOW_TOP_BOTTOM_TIME).setListener(new AnimatorListenerAdapter()
            {
                @Override
                public void onAnimationEnd(Animator animation)
                {
                    super.onAnimationEnd(animation);
                    war_bottom_layout.setVisibility(View.INVISIBLE);
                }
            });
        }
    }

    /**
     * Plays the mp3 with the same base name as a page file: "page1.png" becomes <content
     * path>page1.mp3. Empty or null names play nothing, and a name without a dot makes substring
     * throw. The first call creates the player. Later calls reset and reload it, and a missing
     * file stops at the IOException with the player left unplayed.
     */
    private void startMusic(String imageName)
    {
        if (imageName == null || imageName.equals(""))
        {
            return;
        }

        imageName = imageName.substring(0, imageName.lastIndexOf("."));
        pathImage = getContentsPath() + imageName + ".mp3";
        CLog.d("ijk_ict", "mp3 is " + pathImage);
        imgFile = new File(pathImage);
        if (imgFile == null)
        {
            return;
        }
        if (mp == null)
        {
            //	  background meuic - 배경음
            mp = MediaPlayer.create(getApplicationContext(), Uri.fromFile(imgFile));
            if (mp != null)
            {
                mp.setLooping(false);
                mp.start();
            }
        }
        else
        {
            mp.reset();
            try
            {
                mp.setDataSource(pathImage);
                mp.prepare();
                mp.start();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Stops playback. The next startMusic resets the player before loading the new file.
     */
    private void stopMusic()
    {
        if (mp != null)
        {
            mp.stop();
        }
    }

    private void pauseMusic()
    {
        if (mp != null)
        {
            mp.pause();
        }
    }

    /**
     * Restarts paused playback from its current position. A player that is already playing is left
     * alone.
     */
    private void resumeMusic()
    {
        if (mp != null)
        {
            if (!mp.isPlaying())
            {
                int trackMusicPosition = mp.getCurrentPosition();
                mp.seekTo(trackMusicPosition);
                mp.start();
            }
        }
    }

    /////////
    private final int MAX_SHOW_TOP_BOTTOM_TIME = 3000;
    /**
     * Fade durations in milliseconds. MAX_SHOW_TOP_BOTTOM_TIME is the delay before the bars hide
     * themselves.
     */
    private final int SHOW_TOP_BOTTOM_TIME = 200;
    private final int UN_SHOW_TOP_BOTTOM_TIME = 500;

    private Button war_btn_again;
    private Button war_btn_next_mission;

    /**
     * Despite their names, these time and count the hint balloon's bobbing steps in handlerWar.
     * balloonMoveYOffset is the 1 px step size.
     */
    private int textColorChangeTime = 100;
    private int textColorChangeMaxCount = 10;
    private int textColorChangeCount = 0;
    private int balloonMoveYOffset;

    /**
     * Hides the bars when the delay scheduled by showTopBottomLayout runs out.
     */
    final Handler handlerShowTopBottom = new Handler()
    {

        @Override
        public void handleMessage(Message msg)
        {
            if (msg.what == 1)
            {
                showTopBottomLayout(false);
            }
        }
    };

    /**
     * Bobs the hint balloon. Message 1 moves it down one step at a time, 10 counted steps plus
     * one, then switches to 2. Message 2 moves it up the same 11 steps and switches back. It ends
     * where it started and the loop runs until the activity is destroyed.
     */
    final Handler handlerWar = new Handler()
    {

        @Override
        public void handleMessage(Message msg)
        {

            if (msg.what == 1)
            {
                if (textColorChangeCount < textColorChangeMaxCount)
                {
                    textColorChangeCount += 1;
                    war_rg_line_text_balloon.setY(war_rg_line_text_balloon.getY() + balloonMoveYOffset);
                    handlerWar.sendEmptyMessageDelayed(1, textColorChangeTime);
                }
                else
                {
                    // The eleventh step down, taken without counting, starts the upward phase.
                    war_rg_line_text_balloon.setY(war_rg_line_text_balloon.getY() + balloonMoveYOffset);
                    handlerWar.sendEmptyMessageDelayed(2, textColorChangeTime);
                }
            }
            else if (msg.what == 2)
            {
                // At 0 the upward phase takes its own uncounted step, which matches the extra step
                // down and returns the balloon to its starting height.
                if (textColorChangeCount == 0)
                {
                    war_rg_line_text_balloon.setY(war_rg_line_text_balloon.getY() - balloonMoveYOffset);
                    handlerWar.sendEmptyMessageDelayed(1, textColorChangeTime);
                }
                else
                {
                    textColorChangeCount -= 1;
                    war_rg_line_text_balloon.setY(war_rg_line_text_balloon.getY() - balloonMoveYOffset);
                    handlerWar.sendEmptyMessageDelayed(2, textColorChangeTime);
                }
            }
        }
    };
}
