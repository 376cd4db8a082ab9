/*
 * Runs one mission screen as a state machine of slides: an optional NFC check, an intro,
 * description pages, a question whose type comes from the "war_mission_type" extra, success or
 * fail pages, portfolio pages and an outro. onCreate loads the mission row from one of five
 * database adapters, parses its JSON columns, binds the views for that type and enters the first
 * state. onClick moves between states. Each slide change recycles the old bitmap, loads the next
 * file and plays a same-named mp3 and vibration. A correct answer starts sendSubmitData on a
 * worker thread, whose response reaches the UI through handler messages.
 */
package net.pelrolix.activity;
import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import net.pelrolix.Beacon.BeaconMissionInfo;
import net.pelrolix.R;
import net.pelrolix.adapter.WarQnADBAdapterExtend;
import net.pelrolix.adapter.WarQnAFourIctDBAdapter;
import net.pelrolix.adapter.WarQnALineIctDBAdapter;
import net.pelrolix.adapter.WarQnAOXIctDBAdapter;
import net.pelrolix.adapter.WarQnAShortIctDBAdapter;
import net.pelrolix.intro.Intro;
import net.pelrolix.kj.UnitySupportActivity;
import net.pelrolix.util.CLog;
import net.pelrolix.util.PelrolixUtil;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.ResponseHandler;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import soldelix.apiclass.HTTP_Network;
import soldelix.apiclass.PelrolixConfig;
import soldelix.parserjson.ParserJson;

/**
 * War mission activity. Loads mission rows from the short and line ICT databases,
 * sends the mission result to the server and manages timers, media and sensors
 * across the activity lifecycle.
 */
public class CTWarMissionActivityExt extends AppCompatActivity implements View.OnClickListener {
	/**
	 * Current slide state. onClick, the back-button long press, the AR broadcast receiver, the
	 * accelerometer listener and onPause/onResume all branch on it, so a new screen must set it
	 * before those callbacks can fire.
	 */
	private WarState currentState;
	/**
	 * Forward order under onClick is NFC or INTRO, then DESC, QUESTION, SUCCESS or FAIL, PORTFOLIO
	 * and OUTRO. FAIL goes back to QUESTION, and INTRO goes to NFC when the "war_nfc" extra is
	 * "intro" and the mission status is not "4". A state with no branch of its own in onClick,
	 * such as NFC, ends the screen there.
	 */
	private enum WarState {
		NONE, 
		NFC, //요원 확인 싱태
		INTRO, //비쥬얼미션 시작하기
		DESC, //미션 설명 상태
		QUESTION, //문제 풀기
		SUCCESS, //문제 성공
		FAIL, //문제 실패
		PORTFOLIO, //결과 포트폴리오
		OUTRO}; //엔딩 미션
	private ImageButton mMission_left_bogi_1;
	private ImageButton mMission_left_bogi_2;
	private ImageButton mMission_left_bogi_3;
	private ImageButton mMission_right_bogi_1;
	private ImageButton mMission_right_bogi_2;
	private ImageButton mMission_right_bogi_3;
	private ImageView mMissionAnswer_x;
	private ImageView mBg;
	private TextView tv_title;


	private Button war_btn_hint;

	////////////////////////////////////////////////

	private String mDBA_select1; //미션 선택 1
	private String mDBA_select2; //미션 선택 2
	private String mDBA_select3; //미션 선택 3
	private String mDBA_select4; //미션 선택 4
	private String mDBA_hint; //미션 힌트

	/**
	 * Scratch File shared by most loaders in this class; always reassign it right before checking
	 * exists(), because the previous call may have pointed it elsewhere.
	 */
	private File imgFile;
	/**
	 * Hint quota for the whole content entry, parsed from g_hint_number. It is 0 when that text is
	 * null, empty or "0", which also leaves isHintExisted false.
	 */
	private int hint_number;
	private String hintNumberString;
	/**
	 * From the "war_missionStyle" extra. "info" suppresses the completion toast, and
	 * sendSubmitData maps "normal" or "start" to ul_mission_type 1, "add" to 2, and anything else,
	 * including null, to 0.
	 */
	private String missionStyle;
	/**
	 * Sent unchanged as ict_point_t in the submit request; ict_point carries missionPoint below.
	 */
	private String missionTitle;
	private String missionPoint;
	/**
	 * Vibration pattern filled by playVibrate from the mDBA_vibrate entry for the current media
	 * name, then passed to Vibrator.vibrate with repeat -1.
	 */
	private long[] timings;
	/**
	 * Scratch path reused by the loaders, startMusic and playEffect, so its value is only
	 * meaningful right after the line that assigns it.
	 */
	private String pathImage;
	/**
	 * Contents path plus "hint.png". Its existence sets isHintImageExisted, which makes
	 * showHintPopup open the image screen instead of a text dialog.
	 */
	private String pathImageForHint;
	/**
	 * Parallel to ar_page_array: entry i is the AR number started when the slide whose file name,
	 * without extension, equals ar_page_array[i] is advanced. Both come from the mDBA_ar_page
	 * JSON.
	 */
	private int[] ar_no_array;     //ar 번호 저장
	private String[] ar_page_array;     //ar page number 저장

	private List<String> rightBogiArray;
    // 오른쪽 보기(동심원) 갯수
	private int rightBogiArraySize;
	/**
	 * Left item texts or image file names, read from mDBA_left_bogi keys "1".."n" in order;
	 * onCreate reads entries 0 to 2, so three are needed.
	 */
	private List<String> leftBogiArray;
	private int leftBogiArraySize;
	/**
	 * One flag per left item: "0" shows the entry of leftBogiArray as text, and any other value
	 * loads it as an image file from the mission folder.
	 */
	private List<String> leftBogiTypeArray;
	private int leftBogiTypeArraySize;
	private List<String> rightBogiTypeArray;
	/**
	 * Also sizes selectedAnswerList in onCreate, with one NOTHING slot per entry.
	 */
	private int rightBogiTypeArraySize;

	/**
	 * Description slide file names in order, parsed from mDBA_explain_image keys "1".."n";
	 * explainArraryCurrentIndex walks it in DESC state.
	 */
	private List<String> explainArrary;
	private int explainArrarySize;

	/**
	 * Success slide file names. If mDBA_success_image is not JSON, the whole value is kept as a
	 * single file name.
	 */
	private List<String> successArrary;
	/**
	 * Position in successArrary while in SUCCESS; it is reset to 0 each time the first success
	 * slide is shown.
	 */
	private int successArraryCurrentIndex;
	private int successArrarySize;

	/**
	 * Portfolio slide file names; an empty list sends the SUCCESS end straight to the outro or to
	 * finishing.
	 */
	private List<String> portfolioArrary;
	private int portfolioArraryCurrentIndex;
	private int portfolioArrarySize;

	/**
	 * Remaining time as display text, rebuilt each second by saveCurrentTimer and shown in the
	 * timer dialog.
	 */
	private String timerString;

	/**
	 * True when mDBA_has_intro is 1; adds one progress step and decides whether checkIntro starts
	 * on the intro or on the first description page.
	 */
	private boolean mIsIntroExisted;
	private boolean mIsOutroExisted;
	/**
	 * True when mDBA_closing_type is 1, meaning the outro is an image; otherwise the outro file is
	 * played as a video.
	 */
	private boolean mIsOutroImage;
	/**
	 * Together with a non-empty mDBA_hint this shows the hint button; a hint image alone also
	 * shows it, since the test reads (text hint and quota) or image.
	 */
	private boolean isHintExisted;
	private boolean isHintImageExisted;
	/**
	 * From the "isFromTreasure" extra. It switches several buttons to their _tr drawables and is
	 * passed to the image viewers.
	 */
	private boolean isTreasureContents;
	/**
	 * Snapshot of whether the status was already "4" when the screen opened.
	 * finishWithFirstComplete compares it with the current status so a first completion is
	 * reported once.
	 */
	private boolean alreadyCompletedMission;

	/**
	 * Builder for the timer dialog; alert_timer_popup keeps the built dialog so saveCurrentTimer
	 * can refresh or dismiss it.
	 */
	private AlertDialog.Builder timer_popup;

	/**
	 * Countdown timer thread, created in onResume and cancelled in onPause or when the time
	 * reaches zero.
	 */
	private Timer mTimer;
	private TimerTask mTimerTask;

	public static final String CHARS = "0123456789ABCDEF";

	/**
	 * Result code the hint and AR screens return; onActivityResult reads "remain_time_return" only
	 * when the result matches it.
	 */
	public static final int CT_MISSION_EXT_GOTO_OK = 779;
	/**
	 * Request code for the hint image screen started by showHintPopup.
	 */
	private static final int CT_MISSION_EXT_GOTO_HINT = 777;
	/**
	 * Request code for the AR screen started by startAR.
	 */
	private static final int CT_MISSION_EXT_GOTO_AR = 778;

	/**
	 * Action string the AR result receiver listens on; registerRefreshUnityARReceiver builds its
	 * filter from the same literal text.
	 */
	public final static String BROADCAST_UNITY_AR_PAGE_RESULT = "ict.suwon.unity.ar.page.result";//create  global value for the Broadcast Receiver - AR

	private final static int MAX_DURATION = 200;
	private TextView war_iv_question_short_1;
	private TextView war_iv_question_short_2;
	private TextView war_iv_question_short_3;
	private TextView war_iv_question_short_4;
	private TextView war_iv_question_short_5;
	private TextView war_iv_question_short_6;
	private TextView war_iv_question_four_1;
	private TextView war_iv_question_four_2;
	private TextView war_iv_question_four_3;
	private TextView war_iv_question_four_4;
	private TextView mMission_left_bogi_3_text;
	private ImageView war_lv_fake_call_anim;


	private RelativeLayout war_question_line;
	private RelativeLayout war_rg_line_top_layout;
	private TextView war_rg_line_text_balloon;

	private ImageView war_rg_line_title_image;
	private ImageView war_rg_short_title_image;
	private ImageView war_rg_ox_title_image;
	private ImageView war_rg_four_title_image;
	private RelativeLayout war_question_short;
	private LinearLayout war_rl_question_all_4_layout;

	/*	 image animation*/
	private AnimationDrawable war_lv_fake_call_anim_drawable;
	private LinearLayout war_lv_fake_call;
	private ImageView war_lv_fake_call_ok;
	private ImageView war_lv_nfc;

	/**
	 * Set true by the AR broadcast or by the auto-pass dialog. onClick checks it on DESC and
	 * SUCCESS slides mapped to an AR number and clears it once it lets that slide advance.
	 */
	private boolean isAnswer;
	private AlertDialog alert_timer_popup;
	private RelativeLayout war_btn_prev_rl;
	private RelativeLayout war_btn_next_rl;
	private RelativeLayout war_timer_layout;
	private ImageView war_timer_img;

	//torn paper 5
	private LinearLayout war_rl_question_5;
	private LinearLayout war_question_5_background;
	private ImageView war_question_5_1;
	private ImageView war_question_5_2;
	private ImageView war_question_5_3;
	private ImageView war_question_5_4;
	private ImageView war_question_5_5;
	private ImageView war_question_5_1_up;
	private LinearLayout mMissionQuestionLine;
	private ImageView war_question_5_2_up;
	private ImageView war_question_5_3_up;
	private ImageView war_question_5_4_up;
	private ImageView war_question_5_5_up;
	private ImageView war_question_5_1_down;
	private ImageView war_question_5_2_down;
	private ImageView war_question_5_3_down;
	private ImageView war_question_5_4_down;
	private ImageView war_question_5_5_down;

	private Button war_btn_again;
	/**
	 * Expected image index per column for type 13, 0-based into each column's image list, compared
	 * with the five war_question_5_N_array_current_index values.
	 */
	private int[] Q5_answer;

	// bogi 스-차일때 양옆에 이미지 보여줌
	private ImageView mMission_left_bogi_1_image;
	private ImageView mMission_left_bogi_2_image;
	private ImageView mMission_left_bogi_3_image;
	private ImageView mMission_right_bogi_1_image;
	private ImageView mMission_right_bogi_2_image;
	private ImageView mMission_right_bogi_3_image;

	private View mMission_left_bogi_1_line;
	private View mMission_left_bogi_2_line;
	private View mMission_left_bogi_3_line;
	private View mMission_right_bogi_1_line;
	private View mMission_right_bogi_2_line;
	private View mMission_right_bogi_3_line;

	private Bitmap imageBitmapLeftBogi1;
	private Bitmap imageBitmapLeftBogi2;
	private Bitmap imageBitmapLeftBogi3;
	private Bitmap imageBitmapLeftBogi4;
	private Bitmap imageBitmapRightBogi1;
	private Bitmap imageBitmapRightBogi2;
	private Bitmap imageBitmapRightBogi3;
	private Bitmap imageBitmapRightBogi4;

	//위에서 선언한 string 의 array 화
	private List<String> correctArray;
	private int correctArraySize;

	private List<String> correctAnswerArray;
	private int correctAnswerArraySize;

	private List<String> correctSampleArrary;
	private int correctSampleArrarySize;

	/**
	 * Milliseconds left. Set from g_mission_timer_max minutes in onCreate, lowered by the
	 * TimerTask each second, saved on pause and sent as whole minutes in ul_timer_point.
	 */
	private Long remain_time; //timer 상태 저장

	/**
	 * Minutes part of the remaining time (0 to 59), computed by saveCurrentTimer for the display
	 * text.
	 */
	private Long minAndScore;

	private VideoView mVideoView;

	private ImageView mMissionDesc;

	private ScrollView war_lv_desc_scroll;

	private ImageView mMissionAnswer_o;

	private TextView mMission_left_bogi_1_text;
	private TextView mMission_left_bogi_2_text;
	private TextView mMission_right_bogi_1_text;
	private TextView mMission_right_bogi_2_text;
	private TextView mMission_right_bogi_3_text;


	private LinearLayout war_rl_question_4;
	private LinearLayout war_rl_question_4_ll_1;
	private LinearLayout war_rl_question_4_ll_2;

	private Button war_btn_next_mission;
	private Button war_lv_nfc_back;

	private RelativeLayout war_report_nfc_layout;

	private RelativeLayout war_left_bogi_1_rl;
	private RelativeLayout war_left_bogi_2_rl;
	private RelativeLayout war_left_bogi_3_rl;

	private RelativeLayout war_right_bogi_1_rl;
	private RelativeLayout war_right_bogi_2_rl;
	private RelativeLayout war_right_bogi_3_rl;

	private RelativeLayout war_question_ox;
	private RelativeLayout war_question_four;

	private LinearLayout war_rl_question_6;
	private LinearLayout war_rl_question_6_ll;

	private  Button war_btn_ar;

	private  RelativeLayout war_top_layout;
	private  RelativeLayout war_bottom_layout;

	/////////////////////////////////////////////////////////
	private RelativeLayout war_rl_question_text, war_rl_question_ext, war_rl_question_ext_bg;
	private LinearLayout war_rl_question_all_9_layout, war_rl_question_all_6_layout;
	private LinearLayout war_rl_question_9_ll_1, war_rl_question_9_ll_2, war_rl_question_9_ll_3;
	private EditText war_rl_question_text_edit;
	private Button war_rl_question_text_done;

	/**
	 * Values used: "start" asks for the tag before the intro, "intro" asks for it after the intro,
	 * and a missing extra becomes "no_nfc", which skips the check.
	 */
	private String war_nfc; // nfc 매장 판별
	/**
	 * Expected tag serial in uppercase hex; onNewIntent compares it with toHexString of the
	 * scanned tag id.
	 */
	private String war_nfc_sn; // 매장 고유 코드

	private float zoomRatio;

	private static final float ZOOM_MAX_RATIO = 5F;
	private static final float ZOOM_MIN_RATIO = 1F;
	private static final int NONE = 0;
	private static final int DRAG = 1;
	private static final int ZOOM = 2;
	private static final int LONG_KEY_TIME = 2000;

	/**
	 * war_rl_question_draw_canvas keeps one fixed line per left item, set through setPosition;
	 * war_rl_question_draw_canvas_line shows the path that follows the finger during a drag.
	 */
	private WarMissionActivityLineMyCanvas war_rl_question_draw_canvas; //drawing line
	private WarMissionActivityLineMyCanvasLine war_rl_question_draw_canvas_line; //drawing line

	/**
	 * Floating copy drawn over a picked tile in types 10 to 12; while it is visible, the next tile
	 * tap is taken as the swap target.
	 */
	private ImageView war_question_9_enlarge;
	private LinearLayout war_rl_question_9;

	/**
	 * Sound played when a tile is picked up; Q9_effect2 plays when it is dropped. Both are file
	 * names from the type 10 to 12 JSON.
	 */
	private String Q9_effect1;
	private String Q9_effect2;
	/**
	 * Current tile order for types 10 to 12: slot i shows image number Q9_arrange[i], 1-based.
	 * touch9Question swaps entries and isRightAnswer compares the array with Q9_answer.
	 */
	private int[] Q9_arrange;
	private int[] Q9_answer;
	/**
	 * Image file names from the type 13 JSON: down and up arrows shared by all five columns, the
	 * arrow sound, and the background.
	 */
	private String Q5_down;
	private String Q5_up;
	private String Q5_effect1;
	private String Q5_background;
	/**
	 * File names of the images column 1 cycles through; Q5_2 to Q5_5 hold columns 2 to 5.
	 */
	private String[] Q5_1;
	private String[] Q5_2;
	private String[] Q5_3;
	private String[] Q5_4;
	private String[] Q5_5;
	/**
	 * 1-based position of the current slide for the progress bar. Every forward step adds one and
	 * every backward step removes one, so it stays between 1 and totalMissionCount.
	 */
	private int currentMissionIndex;
	/**
	 * Number of slides in the whole flow, computed once in onCreate from intro, description,
	 * question, success, portfolio and outro counts.
	 */
	private int totalMissionCount;

	/**
	 * Preference "show_navi_key_always"; when true the top and bottom bars stay visible instead of
	 * hiding.
	 */
	private boolean showNaviAlways;

	/**
	 * Accelerometer listener registered in onCreate and unregistered in onDestroy; it ignores
	 * motion outside QUESTION.
	 */
	private SensorEventListener mAccLis;

	/**
	 * Previous accelerometer reading per axis; the listener compares each new reading with these.
	 */
	private double accXPrevious;
	private double accYPrevious;
	private double accZPrevious;
	/**
	 * Required axis per step for type 14, each "x", "y" or "z"; accelerometer_answer_check marks
	 * the steps done, in order.
	 */
	private String[] accelerometer_answer;
	private boolean[] accelerometer_answer_check;
	private MediaPlayer mp;
	private MediaPlayer mpEffect;
	/**
	 * Null on devices without NFC, in which case onPause and onResume skip the tag dispatch.
	 */
	private NfcAdapter nfcAdapter;
	private Tag tag;

	private static final double accelerometer_VALUE = 4;
	/**
	 * Milliseconds after the type 14 question opens before message 2 passes it automatically.
	 */
	private long accelerometer_auto_pass_time;

	/**
	 * Progress bar background and its filled part; showPrgoressPage resizes the filled part.
	 */
	private RelativeLayout war_rl_page_progress_bar_bg;
	private RelativeLayout war_rl_page_progress_bar_point;
	/**
	 * Full-screen touch layer used for taps and swipes; its listener is set in onCreate.
	 */
	private RelativeLayout bitmap_layout_war_mission;
    // 이전에 선택된 보기 (연결이 끝나면 NOTHING으로 초기화)
	private BogiList previousSelectedBogiIndex;
	/**
	 * Extra pixels, from the h_100px dimension, added to a tile's size when it is shown enlarged.
	 */
	private int enlargeMargin;
	private Animation startAnimation;
	private Vibrator vibrator;
	/**
	 * AR scene for the AR button, shown in QUESTION when non-empty. Only queryMissionExt reads it
	 * from the database, so for types 15 to 18 it stays null and the button stays hidden.
	 */
	private String mDBA_arfile_name;

    // 진동 패턴은 파일 이름을 키로 구분 합니다.
	private int vibrateArraySize;
	/**
	 * Database adapters opened lazily by the query methods and kept for the activity's lifetime.
	 */
	private WarQnAOXIctDBAdapter mDBAOX;
	private WarQnADBAdapterExtend mDBA;
	private WarQnAFourIctDBAdapter mDBAFour;

	/**
	 * Items of the matching question: left and right items share indexes 0 to 2 through
	 * getIndexForBogiList, and NOTHING marks an empty slot.
	 */
	private enum BogiList{NOTHING, LEFT_1, LEFT_2, LEFT_3, RIGHT_1, RIGHT_2, RIGHT_3};

	//Log
    private final String TAG = "CTWarMissionActivityExt";

    private final int HTTP_RETRY_COUNT = 2;
    /**
     * Failed submits, counted only while doRetry is true. The end-of-mission branches send once
     * more, with doRetry false, when the count is exactly 2.
     */
    private int httpFailCount = 0;
    /**
     * Set when the retry dialog is posted; while it is true on the last mission, next clicks are
     * ignored.
     */
    private boolean isShowingNetworkErrorPopup = false;

    private Rect recZoomLayout = new Rect();

    /**
     * Index into the global mission list from the "war_mission_index" extra, forced to 0 for audio
     * NFC. It selects the title, status, timer limit and submit fields.
     */
    private int mission_index = 0;
    /**
     * From "isFromAudioNfc". It makes sendSubmitData return at once, makes message 1 only finish,
     * and keeps the previous button on the first success page.
     */
    private boolean isAudioNfc = false;

    private final int COUNT_SECONDS = 5;
    /**
     * Portfolio countdown shown on mBtn_seconds; handlerSecondCount lowers it each second and
     * resets it to 5 after it drops below 0.
     */
    private int countSeconds = 5;
    /**
     * Image shown on the NFC screen; startMusic strips the extension, so nfc.mp3 plays with it.
     */
    private String NFC_FILE_NAME = "nfc.png";
    /**
     * Back-button long-press state, used only on the NFC screen: press and release times are
     * compared with a 2000 ms threshold.
     */
    private boolean checkLongKey = false;
    private long downKeyTime = 0L;
    private long upKeyTime = 0L;

    /**
     * Guards the end-of-mission submit or finish step against repeated clicks. Message 1, a
     * response with no body, an unexpected status and a failure with doRetry false release it.
     */
    private boolean isSending = false;
    /**
     * Video position saved in onPause and restored in onResume, for intro and outro only.
     */
    private int seekPosion = 0;
    /**
     * X of the last ACTION_DOWN on the touch layer, compared with the ACTION_UP x to tell taps
     * from swipes.
     */
    private float xAtDown = 0f;

    /**
     * True for the submit sent on reaching the success page: success then keeps the screen open,
     * and failure shows the retry dialog. False for the final end-of-mission attempt, where
     * success and failure both post message 1.
     */
    private boolean doRetry = false;

    private long oldTime = 0L;
    private long newTime = 0L;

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

    //<editor-fold desc="■■■■■■■■■■■■■■■■■ fields ■■■■■■■■■■■■■■■■■">

    private ImageButton mBtn_back = null;
    /**
     * Countdown label that replaces the next button on portfolio slides until the count drops
     * below 0.
     */
    private Button mBtn_seconds = null;

    /**
     * Prevents stacked auto-pass dialogs when next is clicked repeatedly; each dialog button
     * clears it.
     */
    private Boolean isShowingARAutoPass = false;

    // 왼쪽 보기(섹터) 1 ~ 3 별로 연결된 오른쪽 보기(동심원) 내역
    private ArrayList<BogiList> selectedAnswerList = new ArrayList<>();
    /**
     * One-item array shared with the timer dialog's list adapter. saveCurrentTimer rewrites item 0
     * and notifies the adapter, so an open dialog counts down live.
     */
    private String[] timerStringArray = new String[1];

    /**
     * Receives the remaining milliseconds from the TimerTask thread and updates the text on the UI
     * thread through saveCurrentTimer.
     */
    final Handler handlerTimer = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {

                Long reTime = (Long)msg.obj;
                CLog.d("ijk_timer", "mission -  rTime : " + reTime);
                saveCurrentTimer(reTime);
            }
        }
    };

    /**
     * Runs on the HTTP worker thread, so its UI work goes through handler messages or runOnUiThread.
     */
    ResponseHandler<String> mResponseHandler = new ResponseHandler<String>() {

        // Maps the HTTP status to UI actions. 200 with a body sets the mission status to "4" in
        // the global list and hides the timer, posting message 1 only when doRetry is false. 444
        // posts message 2. Any other status releases isSending and throws, so the request counts
        // as failed.
        @Override
        public String handleResponse(HttpResponse response) throws ClientProtocolException, IOException {

            // 응답 상태를 로그로 나타내기 위한 getStatusCode() 호출
            int state_code = response.getStatusLine().getStatusCode();
            CLog.d("ijk_war", "상태코드는 ? " + state_code);

            switch (state_code) {

                case 200:

                    // A 200 without a body leaves the status unchanged; no message is posted, so
                    // only isSending is released.
                    if(response.getEntity() == null)
                    {
                        isSending = false;
                        return null;
                    }

                    // The submit sent on reaching success (doRetry true) stays on the success
                    // slides; the final attempt finishes the screen through message 1.
                    if(!doRetry)
                    {
                        Message message = handler.obtainMessage();
                        message.what = 1;
                        handler.sendMessage(message);
                    }

                    // Written from the worker thread into the shared mission list; the status
                    // checks in onClick and finishWithFirstComplete later read this value.
                    PelrolixConfig.instance().getGloablEMC().get(mission_index).g_mission_status = "4";

                    // View changes must run on the UI thread, hence runOnUiThread here and handler
                    // messages elsewhere.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            war_timer_layout.setVisibility(View.INVISIBLE);
                        }
                    });

                    break;

                // Posts message 2, which opens the multi-login alert screen.
                case 444:

                    Message message1 = handler.obtainMessage();
                    message1.what = 2;
                    handler.sendMessage(message1);

                    break;

                // isSending is released before throwing so a later click can submit again.
                default:
                    isSending = false;
                    throw new ClientProtocolException("ijk_war Unexpected response status: " + state_code);
            }

            return null;
        }
    };
    /**
     * UI-thread dispatcher for the submit thread, the NFC check, the back-button long press and
     * the AR button guard: 1 ends the mission, 2 opens the multi-login alert, 3 shows the retry
     * dialog, 10 re-enables the AR button and 100 accepts the NFC check.
     */
    final Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {

                // Audio NFC entries close without a toast or a result.
                if(isAudioNfc)
                {
                    finish();
                }
                else {
                    String mission = PelrolixConfig.instance().getGloablEMC().get(mission_index).g_mission_title;

                    // The completion toast is skipped for "info" missions.
                    if (missionStyle == null || !missionStyle.equals("info")) {
                        Toast.makeText(getApplicationContext(), getString(R.string.war_76), Toast.LENGTH_SHORT).show();
                    }

                    CLog.d("ijk_war", "war ox 미션 " + mission + " 완료");

                    // Reports a first completion to the caller before finishing; see
                    // finishWithFirstComplete.
                    finishWithFirstComplete();

                    isSending = false;
                }
            }
            else if(msg.what == 2) {
                // 중복로그인
                Intent intent = new Intent(getApplicationContext(), AlertDialogMultiLoginActivity.class);
                // Started from the application context, which needs FLAG_ACTIVITY_NEW_TASK.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                intent.putExtra("gcm_type", "444");
                intent.putExtra("gcm_message", "");
                startActivity(intent);

            }
            else if(msg.what == 3){

                // The dialog cannot be cancelled, so the only way out is retrying. Each retry sets
                // doRetry and submits again, and sendSubmitData counts each failure.
                AlertDialog.Builder builder = new AlertDialog.Builder(CTWarMissionActivityExt.this);
                builder.setMessage(R.string.war_82)
                        .setCancelable(false)
                        .setPositiveButton(R.string.war_83, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                doRetry = true;
                                sendSubmitData();
                            }
                        });

                AlertDialog alert = builder.create();
                alert.show();
            }
            else if (msg.what == 10) {
                // Posted 3000 ms after an AR click, so rapid taps start only one AR screen.
                isARStart = false;
            }
            else if (msg.what == 100) {
                // Accepts the NFC step, whether from a matching tag or a 2000 ms back-button
                // press. It hides the tag screen, then goes to the intro when the check came
                // before it ("start"), or past the intro otherwise.
                war_report_nfc_layout.setVisibility(View.INVISIBLE);

                Toast.makeText(CTWarMissionActivityExt.this, R.string.ct_string_167, Toast.LENGTH_SHORT).show();

                if(war_nfc.equals("start"))
                {
                    checkIntro();
                }
                else
                {
                    nextAfterIntro();
                }
            }
        }
    };

    /**
     * what 1 runs the portfolio countdown, one second per message; what 2 is the type 14 auto-pass
     * posted with accelerometer_auto_pass_time.
     */
    final Handler handlerSecondCount = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {

                // Example: starting at 5, the label reads 4, 3, 2, 1, 0. The next tick drops to
                // -1, which resets the count to 5, hides the label and brings back the next button
                // about six seconds after the slide appeared.
                countSeconds--;

                if(countSeconds < 0) {

                    countSeconds = 5;
                    mBtn_seconds.setVisibility(View.INVISIBLE);

                    war_btn_next_rl.setVisibility(View.VISIBLE);
                }
                else{
                    String countSecondsStr = "" + countSeconds;
                    mBtn_seconds.setText(countSecondsStr);
                    handlerSecondCount.sendEmptyMessageDelayed(1, 1000);
                }

            } else if (msg.what == 2) {
                // Acts only if the user is still on the question. Marking every step done makes
                // isRightAnswer succeed, so the click moves to SUCCESS.
                if (currentState == WarState.QUESTION) {
                    setAccelerometerAllTrue();

                    war_btn_next_rl.performClick();
                    CLog.d("ijk_ict_sensor", "Accelerometer SUCCESS by auto pass timer");
                }
            }
        }
    };

    /**
     * Hides the bars when the delayed message from showTopBottomLayout(true) arrives; showing them
     * again removes the pending message first, restarting the 3000 ms wait.
     */
    final Handler handlerShowTopBottom = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if(msg.what == 1)
            {
                showTopBottomLayout(false);
            }
        }
    };

    /**
     * Opens the hint after the confirmation dialog has used one up.
     */
    final Handler handlerHint = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if(msg.what == 1)
            {
                showHintPopup();
            }
        }
    };
    private float zoomMaxRatio = 5f;
    private float zoomMinRatio = 1f;
    private float dragMargin = 20f;
    private float dragSensibility = 2f;
    private float zoomMargin = 20f;
    private float zoomSensibility = 500f;
    private float doubleTapSensibility = 50f;

    /**
     * Tile views for types 10 to 12 in slot order. onCreate adds 9, 6 or 4 of them, so its size is
     * the number of slots.
     */
    private ArrayList<ImageView> war_question_9_array = new ArrayList<>();

    /**
     * Tile bitmaps indexed by image number minus one: off is the normal look, on is the enlarged
     * look, and dim is how the other tiles look while one is picked.
     */
    private ArrayList<Bitmap> imageBitmapQ9_off_array = new ArrayList<>();
    private ArrayList<Bitmap> imageBitmapQ9_on_array = new ArrayList<>();
    private ArrayList<Bitmap> imageBitmapQ9_dim_array = new ArrayList<>();

    /**
     * File names for image numbers 1 to 9. off and on are loaded only for the first
     * Q9_answer.length numbers, dim for all nine.
     */
    private String[] q9_off_img = {"1_off.png","2_off.png","3_off.png","4_off.png","5_off.png","6_off.png","7_off.png","8_off.png","9_off.png"};
    private String[] q9_on_img = {"1_on.png","2_on.png","3_on.png","4_on.png","5_on.png","6_on.png","7_on.png","8_on.png","9_on.png"};
    private String[] q9_dim_img = {"1_dim.png","2_dim.png","3_dim.png","4_dim.png","5_dim.png","6_dim.png","7_dim.png","8_dim.png","9_dim.png"};

    /**
     * Slot of the tile shown enlarged, or -1 before any pick; touch9Question swaps with it on the
     * next tap.
     */
    private int saveEnlargedNumber = -1;

    /**
     * Decoded images of column 1 of type 13, in the order of Q5_1. Missing files are skipped, so
     * indexes follow the files that exist.
     */
    private ArrayList<Bitmap> war_question_5_1_array = new ArrayList<>();
    private ArrayList<Bitmap> war_question_5_2_array = new ArrayList<>();
    private ArrayList<Bitmap> war_question_5_3_array = new ArrayList<>();
    private ArrayList<Bitmap> war_question_5_4_array = new ArrayList<>();
    private ArrayList<Bitmap> war_question_5_5_array = new ArrayList<>();

    /**
     * Sensor service and its default accelerometer, looked up in onCreate.
     */
    private SensorManager mSensorManager = null;
    private Sensor mAccelerometerSensor = null;

    /**
     * False until the first sensor event, which only primes the previous readings so the first
     * change is not measured from zero.
     */
    private boolean isStartAccelerometer = false;
    /**
     * Set by checkAccelerometerResult once all steps pass; after that the listener ignores motion.
     */
    private boolean successAccelerometerOneTime = false;

    /**
     * Bobs the balloon: what 1 moves it down one balloonMoveYOffset per textColorChangeTime while
     * counting up to textColorChangeMaxCount, and what 2 moves it back up while counting down.
     * With the defaults that is 11 steps each way, a 2.2 s cycle, repeating until onDestroy
     * removes the messages.
     */
    final Handler handlerWar = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {

                if(textColorChangeCount < textColorChangeMaxCount)
                {
                    textColorChangeCount++;

                    war_rg_line_text_balloon.setY(war_rg_line_text_balloon.getY() + balloonMoveYOffset);
                    handlerWar.sendEmptyMessageDelayed(1, textColorChangeTime);
                }
                else
                {
                    war_rg_line_text_balloon.setY(war_rg_line_text_balloon.getY() + balloonMoveYOffset);
                    handlerWar.sendEmptyMessageDelayed(2, textColorChangeTime);
                }

            }
            else if(msg.what == 2)
            {
                // At count 0 one more step up is taken before turning, matching the extra step
                // taken down at count 10.
                if(textColorChangeCount == 0)
                {
                    war_rg_line_text_balloon.setY(war_rg_line_text_balloon.getY()-balloonMoveYOffset);
                    handlerWar.sendEmptyMessageDelayed(1, textColorChangeTime);
                }
                else
                {
                    textColorChangeCount--;

                    war_rg_line_text_balloon.setY(war_rg_line_text_balloon.getY()-balloonMoveYOffset);
                    handlerWar.sendEmptyMessageDelayed(2, textColorChangeTime);
                }
            }

        }
    };

    /**
     * Recomputed after each connection; true when every left slot has a right item, which submits
     * automatically through the next button.
     */
    private boolean isLastSelect = true;

    /**
     * Delay in ms between balloon steps and the number of steps before the balloon turns.
     */
    private int textColorChangeTime = 100;
    private int textColorChangeMaxCount = 10;
    private int textColorChangeCount = 0;

    /**
     * -1 until O (0) or X (1) is tapped; compared with the integer in mDBA_correct.
     */
    private int isOorX = -1;

    /**
     * 1 to 4 for the tapped four-choice answer, -1 before any tap.
     */
    private int selectFour = -1;

    /**
     * Text of the tapped short-answer choice, compared with mDBA_correct as a string.
     */
    private String selectShortString = "";

    /**
     * Balloon step in pixels, read from the h_1px dimension in onCreate.
     */
    private int balloonMoveYOffset = 0;

    // Receives the answer and remaining time from the Unity AR mission
    private BroadcastReceiver broadcastReceiverForUnityARMissionResult = new BroadcastReceiver() {
        // Sent by the AR screen. It restores portrait, advances a slide when the AR was answered,
        // records the page as passed and stores any remaining time it returns.
        @Override
        public void onReceive(Context context, Intent intent) {
            isAnswer = intent.getBooleanExtra("isAnswer", false);
            CLog.d("ijk_ict", "onReceive broadcastReceiverForUnityARMissionResult!!! isAnswer is " + isAnswer);

            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

            // The click goes through only outside QUESTION. On a DESC or SUCCESS slide, onClick
            // then sees isAnswer true and lets the gated slide advance.
            if (isAnswer && currentState != WarState.QUESTION) {
                war_btn_next_rl.performClick();

                // arNumberSave holds the AR number last passed to startAR; saving it makes later
                // visits offer the auto-pass dialog instead of AR.
                if (!arNumberSave.equals("-1")) {
                    saveARPageNo(arNumberSave);
                }
            }

            // -1 means the AR screen sent no time, and 0 or below hides the timer view. The value
            // is only saved; onResume takes it when it is lower than remain_time.
            Long remainTime = intent.getLongExtra("remain_time_return", -1L);
            if (remainTime.longValue() != -1L) {
                CLog.d("ijk_timer", "ar - broadcast!!! index is " + remainTime);
                if (remainTime <= 0L) {
                    war_timer_layout.setVisibility(View.INVISIBLE);
                }
                saveTimer(remainTime);
            }
        }
    };

    /**
     * AR number of the last startAR call, "-1" before any; the AR receiver saves it as a passed
     * page.
     */
    private String arNumberSave = "-1";

    //</editor-fold>

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // Order matters below: the mission row must be queried before its JSON columns are parsed, and
    // explainArrary must exist before checkIntro or the NFC branch picks the first slide.
    super.onCreate(savedInstanceState);

    // requestWindowFeature must run before setContentView, or the platform throws.
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    setContentView(R.layout.ct_act_war_mission_extend);


    // Without the global content list no path can be built, so the app restarts from Intro and the
    // process exits.
    if ((PelrolixConfig.instance().getGlobalEC() == null) || (PelrolixConfig.instance().getGlobalEC().size() == 0)) {

      CLog.d("ijk_ct", "payment error 3");
      finishAffinity();
      Intent intent_intro = new Intent(this, Intro.class);
      startActivity(intent_intro);
      System.exit(0);
    } else {
      // Read once here; later bar decisions use this cached value.
      showNaviAlways = getShowNaviAlways();

      // Registered for every mission type. For types other than 14 the answer arrays stay null, so
      // motion is ignored.
      mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
      mAccelerometerSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
      mAccLis = new AccelerometerListener();
      mSensorManager.registerListener(mAccLis,  mAccelerometerSensor,  SensorManager.SENSOR_DELAY_NORMAL);

      // Logs every sensor the device reports, for diagnosis only.
      List<Sensor> deviceSensors = mSensorManager.getSensorList(Sensor.TYPE_ALL);
      String sensor_list_str = "전체 센서 수: "+deviceSensors.size()+"\n";
      int x = 0;
      for(Sensor sensors : deviceSensors){
        sensor_list_str += x+" name: "+sensors.getName()+
                "\npower: "+sensors.getPower()+
                "\nresolution: "+sensors.getResolution()+
                "\nrange: "+sensors.getMaximumRange()+
                "\nvendor: "+sensors.getVendor()+
                "\nmin delay: "+sensors.getMinDelay()+"\n\n";
        x++;
      }
      CLog.d("ijk_ict_sensor", "sensor list is "+sensor_list_str);

      // Top and bottom bars; every slide change decides their visibility again.
      war_top_layout = (RelativeLayout)findViewById(R.id.war_top_layout);
      war_bottom_layout = (RelativeLayout)findViewById(R.id.war_bottom_layout);

      // Styles accepted by noSwipeAndShowNaviAtBottomAndIctStyle keep the bars fixed according to
      // show_navi_key_always; other styles show them and let them hide after 3000 ms.
      String now_style = PelrolixConfig.instance().getGlobalEC().get(PelrolixConfig.instance().getGlobalCP().g_EduListIndex).g_contents_style;
      if (PelrolixConfig.instance().noSwipeAndShowNaviAtBottomAndIctStyle(now_style)) {
        if(showNaviAlways){
          war_top_layout.setVisibility(View.VISIBLE);
          war_bottom_layout.setVisibility(View.VISIBLE);
        }else{
          war_top_layout.setVisibility(View.INVISIBLE);
          war_bottom_layout.setVisibility(View.INVISIBLE);
        }
      } else {
        showTopBottomLayout(true);
      }

      startAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.ct_blink_button);

      war_btn_again = (Button)findViewById(R.id.war_btn_again);
      war_btn_again.setVisibility(View.INVISIBLE);
      war_btn_again.setOnClickListener(this);
      war_btn_next_mission = (Button)findViewById(R.id.war_btn_next_mission);
      war_btn_next_mission.setVisibility(View.INVISIBLE);
      war_btn_next_mission.setOnClickListener(this);

      // Button skins are optional: each b_*.png in the map folder replaces the default background
      // only when the file exists.
      String file_path_again = getContentsPathForMapFolder()+"b_retry.png";
      imgFile = new File(file_path_again);
      if (imgFile.exists()) {
        Bitmap myBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
        Drawable drawable_1 = new BitmapDrawable(myBitmap);
        war_btn_again.setBackground(drawable_1);
      }
      String file_path_next = getContentsPathForMapFolder()+"b_next.png";
      imgFile = new File(file_path_next);
      if (imgFile.exists()) {
        Bitmap myBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
        Drawable drawable_1 = new BitmapDrawable(myBitmap);
        war_btn_next_mission.setBackground(drawable_1);
      }

      // pos is the selected content entry. hint_number is the quota shared by all missions of this
      // content, counted by getUsedHintCount.
      int pos = PelrolixConfig.instance().getGlobalCP().g_EduListIndex;
      hintNumberString = PelrolixConfig.instance().getGlobalEC().get(pos).g_hint_number;
      if (hintNumberString == null || hintNumberString.equals("") || hintNumberString.equals("0")) {
        hint_number = 0;
        isHintExisted = false;
      }else {
        // parseInt throws on non-numeric text, so g_hint_number must be a whole number here.
        hint_number = Integer.parseInt(PelrolixConfig.instance().getGlobalEC().get(pos).g_hint_number);
        isHintExisted = true;
      }

      // In portfolio state with magnification on, touches go to magnifyPortfolio. For styles
      // accepted by noSwipeAndShowNaviAtBottomAndIctStyle they are swallowed. Otherwise a tap
      // toggles the bars and a horizontal swipe acts as next or previous.
      bitmap_layout_war_mission = (RelativeLayout)findViewById(R.id.bitmap_layout_war_mission);
      bitmap_layout_war_mission.setClickable(true);
      bitmap_layout_war_mission.setOnTouchListener(new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
          if (PelrolixConfig.instance().getMagnifyPortfolio() && currentState == WarState.PORTFOLIO){
            magnifyPortfolio(event);
            return true;
          }else{
            String now_style = PelrolixConfig.instance().getGlobalEC().get(PelrolixConfig.instance().getGlobalCP().g_EduListIndex).g_contents_style;
            if (PelrolixConfig.instance().noSwipeAndShowNaviAtBottomAndIctStyle(now_style)) {
              return true;
            }

            int nAction = event.getAction();
            // Returning false passes DOWN to the layout's own clickable handling, which keeps the
            // rest of the gesture coming to this listener.
            if (nAction == MotionEvent.ACTION_DOWN) {
              xAtDown = event.getX();
              CLog.d("ijk", "act_war_mission onTouch ACTION_DOWN x is "+xAtDown);
              return false;
            }
            if (nAction == MotionEvent.ACTION_UP) {
              float xDelta = 0;
              float xAtUp;
              xAtUp = event.getX();
              // Example: down at x 300 and up at x 120 gives xDelta 180, a swipe to the left,
              // which clicks next. A delta under 50 px counts as a tap.
              xDelta = Math.abs(xAtDown - xAtUp);
              CLog.d("ijk", "act_war_mission onTouch ACTION_UP x is "+xAtUp);
              CLog.d("ijk", "act_war_mission onTouch ACTION_UP xDelta is "+xDelta);

              // a short move counts as a tap, a longer one as a swipe
              if(50 > xDelta){
                CLog.d("ijk", "act_war_mission onTouch touch");

                if(war_bottom_layout.getVisibility() == View.VISIBLE){
                  showTopBottomLayout(false);
                }else{
                  showTopBottomLayout(true);
                }
                return false;
              }

              // A finger moving left means next. Each side acts only when its button is visible,
              // so swipes keep the same limits as the buttons.
              if(xAtUp < xAtDown){
                CLog.d("ijk", "act_war_mission onTouch move right");
                if(war_btn_next_rl.getVisibility() == View.VISIBLE){
                  war_btn_next_rl.performClick();
                }
              }else{
                CLog.d("ijk", "act_war_mission onTouch move left");
                if(war_btn_prev_rl.getVisibility() == View.VISIBLE){
                  war_btn_prev_rl.performClick();
                }
              }
            }
          // Reached after a swipe as well, so a swipe also toggles the bars.
          if (nAction == MotionEvent.ACTION_UP) {
            CLog.d("ijk", "act_war_mission onTouch touch");
            if(war_bottom_layout.getVisibility() == View.VISIBLE){
              showTopBottomLayout(false);
            }else{
              showTopBottomLayout(true);
            }
            return false;
          }
        }
        return true;
      }
    });

      // The launching intent carries the mission index, code, type, style, points and NFC
      // settings.
      Intent intent = getIntent();

      // -1 when missing. It indexes the global mission list below, so callers must pass it.
      mission_index = intent.getIntExtra("war_mission_index", -1);
      mission_code = intent.getStringExtra("war_mission_code");
      isTreasureContents = intent.getBooleanExtra("isFromTreasure", false);
      // How the NFC tag check is placed; see the war_nfc field.
      war_nfc = intent.getStringExtra("war_nfc");
      if (war_nfc == null) {
        war_nfc = "no_nfc";
      }
      // Audio NFC entries always use mission 0 of the global list.
      isAudioNfc = intent.getBooleanExtra("isFromAudioNfc", false);

      if (isAudioNfc) {
        mission_index = 0;
      }

      war_btn_ar = (Button)findViewById(R.id.war_btn_ar);
      war_btn_ar.setVisibility(View.INVISIBLE);
      war_btn_ar.setOnClickListener(this);

      if (isTreasureContents) {
        war_btn_ar.setBackgroundResource(R.drawable.z_ct_ar_tr);
      }

      war_btn_hint = (Button)findViewById(R.id.war_btn_hint);
      war_btn_hint.setVisibility(View.INVISIBLE);
      war_btn_hint.setOnClickListener(this);

      if (isTreasureContents) {
        war_btn_hint.setBackgroundResource(R.drawable.z_ct_hint_tr);
      }

      String file_path_ar = getContentsPathForMapFolder()+"b_ar.png";
      imgFile = new File(file_path_ar);
      if (imgFile.exists()) {
        Bitmap myBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
        Drawable drawable_1 = new BitmapDrawable(myBitmap);
        war_btn_ar.setBackground(drawable_1);
      }
      String file_path_hint = getContentsPathForMapFolder()+"b_hint.png";
      imgFile = new File(file_path_hint);
      if (imgFile.exists()) {
        Bitmap myBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
        Drawable drawable_1 = new BitmapDrawable(myBitmap);
        war_btn_hint.setBackground(drawable_1);
      }

      // getDefaultAdapter returns null on devices without NFC, which skips the warning here and
      // the tag dispatch in onResume and onPause.
      nfcAdapter = NfcAdapter.getDefaultAdapter(this);
      // Warns that NFC is off when this mission needs a tag ("start" or "intro"), the popup is
      // enabled in the config and the status is not yet "4"; the dialog only informs.
      if (PelrolixConfig.instance().showNFCCheckPopup() && nfcAdapter != null && (war_nfc.equals("start") || war_nfc.equals("intro")) && (!PelrolixConfig.instance().getGloablEMC().get(mission_index).g_mission_status.equals("4")) ){
        if (nfcAdapter.isEnabled() == false) {
          AlertDialog.Builder alertbox = new AlertDialog.Builder(CTWarMissionActivityExt.this);
          alertbox.setMessage(R.string.ct_string_166)
              .setCancelable(false)
              .setPositiveButton(R.string.com_02, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                }
              });
          AlertDialog alert = alertbox.create();
          alert.show();
        }
      }

      // Compared with the scanned tag's hex id in onNewIntent, so it must be present whenever the
      // NFC screen can show.
      war_nfc_sn = intent.getStringExtra("war_nfc_sn");
      // Status "4" is the value a successful submit writes; seeing it now means this visit cannot
      // be a first completion.
      if (PelrolixConfig.instance().getGloablEMC().get(mission_index).g_mission_status.equals("4")) {
        alreadyCompletedMission = true;
      }else {
        alreadyCompletedMission = false;
      }

      // Style, points and point title are passed on unchanged by sendSubmitData.
      missionStyle = intent.getStringExtra("war_missionStyle");
      missionPoint = intent.getStringExtra("ict_point");
      missionTitle = intent.getStringExtra("ict_point_t");

      // Margin added around an enlarged tile; half is taken off each side so the copy stays
      // centered.
      enlargeMargin = getResources().getDimensionPixelOffset(R.dimen.h_100px);

      // Type 9 answers are typed into this container's edit field.
      war_rl_question_text = findViewById(R.id.war_rl_question_text);
      war_rl_question_text.setVisibility(View.INVISIBLE);

      war_rl_question_all_9_layout = findViewById(R.id.war_rl_question_all_9_layout);
      war_rl_question_9_ll_1 = findViewById(R.id.war_rl_question_9_ll_1);
      war_rl_question_9_ll_2 = findViewById(R.id.war_rl_question_9_ll_2);
      war_rl_question_9_ll_3 = findViewById(R.id.war_rl_question_9_ll_3);
      war_rl_question_9 = findViewById(R.id.war_rl_question_9);
      war_rl_question_9.setVisibility(View.INVISIBLE);

      war_question_9_enlarge = findViewById(R.id.war_question_9_enlarge);
      war_question_9_enlarge.setVisibility(View.INVISIBLE);
      war_question_9_enlarge.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          touch9QuestionEnlarge();
        }
      });

      war_rl_question_all_6_layout = findViewById(R.id.war_rl_question_all_6_layout);
      war_rl_question_6_ll = findViewById(R.id.war_rl_question_6_ll);
      war_rl_question_6 = findViewById(R.id.war_rl_question_6);
      war_rl_question_6.setVisibility(View.INVISIBLE);

      war_rl_question_all_4_layout = findViewById(R.id.war_rl_question_all_4_layout);
      war_rl_question_4_ll_1 = findViewById(R.id.war_rl_question_4_ll_1);
      war_rl_question_4_ll_2 = findViewById(R.id.war_rl_question_4_ll_2);
      war_rl_question_4 = findViewById(R.id.war_rl_question_4);
      war_rl_question_4.setVisibility(View.INVISIBLE);

      war_rl_question_5 = findViewById(R.id.war_rl_question_5);
      war_rl_question_5.setVisibility(View.INVISIBLE);

      war_question_5_background = findViewById(R.id.war_question_5_background);

      war_question_5_1 = findViewById(R.id.war_question_5_1);
      war_question_5_2 = findViewById(R.id.war_question_5_2);
      war_question_5_3 = findViewById(R.id.war_question_5_3);
      war_question_5_4 = findViewById(R.id.war_question_5_4);
      war_question_5_5 = findViewById(R.id.war_question_5_5);

      war_question_5_1_up = findViewById(R.id.war_question_5_1_up);
      war_question_5_2_up = findViewById(R.id.war_question_5_2_up);
      war_question_5_3_up = findViewById(R.id.war_question_5_3_up);
      war_question_5_4_up = findViewById(R.id.war_question_5_4_up);
      war_question_5_5_up = findViewById(R.id.war_question_5_5_up);

      war_question_5_1_down = findViewById(R.id.war_question_5_1_down);
      war_question_5_2_down = findViewById(R.id.war_question_5_2_down);
      war_question_5_3_down = findViewById(R.id.war_question_5_3_down);
      war_question_5_4_down = findViewById(R.id.war_question_5_4_down);
      war_question_5_5_down = findViewById(R.id.war_question_5_5_down);

      war_question_ox = findViewById(R.id.war_question_ox);
      war_question_ox.setVisibility(View.INVISIBLE);

      war_question_four = findViewById(R.id.war_question_four);
      war_question_four.setVisibility(View.INVISIBLE);

      war_question_short = findViewById(R.id.war_question_short);
      war_question_short.setVisibility(View.INVISIBLE);

      war_question_line = findViewById(R.id.war_question_line);
      war_question_line.setVisibility(View.INVISIBLE);

      war_rg_line_title_image = (ImageView) findViewById(R.id.war_rg_line_title_image);
      war_rg_ox_title_image = (ImageView) findViewById(R.id.war_rg_ox_title_image);
      war_rg_four_title_image = (ImageView) findViewById(R.id.war_rg_four_title_image);
      war_rg_short_title_image = (ImageView) findViewById(R.id.war_rg_short_title_image);

      war_left_bogi_1_rl = findViewById(R.id.war_left_bogi_1_rl);
      war_left_bogi_2_rl = findViewById(R.id.war_left_bogi_2_rl);
      war_left_bogi_3_rl = findViewById(R.id.war_left_bogi_3_rl);
      war_right_bogi_1_rl = findViewById(R.id.war_right_bogi_1_rl);
      war_right_bogi_2_rl = findViewById(R.id.war_right_bogi_2_rl);
      war_right_bogi_3_rl = findViewById(R.id.war_right_bogi_3_rl);
      // One balloon step in pixels for handlerWar.
      balloonMoveYOffset = getResources().getDimensionPixelSize(R.dimen.h_1px);
      war_rg_line_top_layout = findViewById(R.id.war_rg_line_top_layout);

      // Decides which question views exist; the parsing and the DESC-to-QUESTION step later branch
      // on the same string. mission_type must not be null, since equals is called on it.
      mission_type = intent.getStringExtra("war_mission_type");

      // Types 10, 11 and 12 wire 9, 6 and 4 tiles to touch9Question. 13 wires five columns of up
      // and down arrows. 14 to 18 set up their views after the data is parsed, and any other type
      // closes the screen.
      if (mission_type.equals("9")) {
        war_rl_question_text.setVisibility(View.VISIBLE);
      }
      else if (mission_type.equals("10")) {
        ImageView war_question_9_1;
        war_question_9_1 = findViewById(R.id.war_question_9_1);
        war_question_9_1.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            // Slot 0 sits in row war_rl_question_9_ll_1 inside war_rl_question_all_9_layout;
            // touch9Question adds both layouts' offsets to the tile's own position.
            touch9Question(v, 0, war_rl_question_all_9_layout, war_rl_question_9_ll_1);
          }
        });
        // List order equals slot order, which Q9_arrange and isRightAnswer rely on.
        war_question_9_array.add(war_question_9_1);

        ImageView war_question_9_2;
        war_question_9_2 = findViewById(R.id.war_question_9_2);
        war_question_9_2.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            touch9Question(v, 1, war_rl_question_all_9_layout, war_rl_question_9_ll_1);
          }
        });
        war_question_9_array.add(war_question_9_2);

        ImageView war_question_9_3;
        war_question_9_3 = findViewById(R.id.war_question_9_3);
        war_question_9_3.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            touch9Question(v, 2, war_rl_question_all_9_layout, war_rl_question_9_ll_1);
          }
        });
        war_question_9_array.add(war_question_9_3);

        ImageView war_question_9_4;
        war_question_9_4 = findViewById(R.id.war_question_9_4);
        war_question_9_4.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            touch9Question(v, 3, war_rl_question_all_9_layout, war_rl_question_9_ll_2);
          }
        });
        war_question_9_array.add(war_question_9_4);

        ImageView war_question_9_5;
        war_question_9_5 = findViewById(R.id.war_question_9_5);
        war_question_9_5.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            touch9Question(v, 4, war_rl_question_all_9_layout, war_rl_question_9_ll_2);
          }
        });
        war_question_9_array.add(war_question_9_5);

        ImageView war_question_9_6;
        war_question_9_6 = findViewById(R.id.war_question_9_6);
        war_question_9_6.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            touch9Question(v, 5, war_rl_question_all_9_layout, war_rl_question_9_ll_2);
          }
        });
        war_question_9_array.add(war_question_9_6);

        ImageView war_question_9_7;
        war_question_9_7 = findViewById(R.id.war_question_9_7);
        war_question_9_7.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            touch9Question(v, 6, war_rl_question_all_9_layout, war_rl_question_9_ll_3);
          }
        });
        war_question_9_array.add(war_question_9_7);

        ImageView war_question_9_8;
        war_question_9_8 = findViewById(R.id.war_question_9_8);
        war_question_9_8.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            touch9Question(v, 7, war_rl_question_all_9_layout, war_rl_question_9_ll_3);
          }
        });
        war_question_9_array.add(war_question_9_8);

        ImageView war_question_9_9;
        war_question_9_9 = findViewById(R.id.war_question_9_9);
        war_question_9_9.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            touch9Question(v, 8, war_rl_question_all_9_layout, war_rl_question_9_ll_3);
          }
        });
        war_question_9_array.add(war_question_9_9);

        war_rl_question_9.setVisibility(View.VISIBLE);
      }
      else if (mission_type.equals("11")) {
        ImageView war_question_6_1;
        war_question_6_1 = findViewById(R.id.war_question_6_1);
        war_question_6_1.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            touch9Question(v, 0, war_rl_question_all_6_layout, war_rl_question_6_ll);
          }
        });
        war_question_9_array.add(war_question_6_1);

        ImageView war_question_6_2;
        war_question_6_2 = findViewById(R.id.war_question_6_2);
        war_question_6_2.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            touch9Question(v, 1, war_rl_question_all_6_layout, war_rl_question_6_ll);
          }
        });
        war_question_9_array.add(war_question_6_2);

        ImageView war_question_6_3;
        war_question_6_3 = findViewById(R.id.war_question_6_3);
        war_question_6_3.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            touch9Question(v, 2, war_rl_question_all_6_layout, war_rl_question_6_ll);
          }
        });
        war_question_9_array.add(war_question_6_3);

        ImageView war_question_6_4;
        war_question_6_4 = findViewById(R.id.war_question_6_4);
        war_question_6_4.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            touch9Question(v, 3, war_rl_question_all_6_layout, war_rl_question_6_ll);
          }
        });
        war_question_9_array.add(war_question_6_4);

        ImageView war_question_6_5;
        war_question_6_5 = findViewById(R.id.war_question_6_5);
        war_question_6_5.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            touch9Question(v, 4, war_rl_question_all_6_layout, war_rl_question_6_ll);
          }
        });
        war_question_9_array.add(war_question_6_5);

        ImageView war_question_6_6;
        war_question_6_6 = findViewById(R.id.war_question_6_6);
        war_question_6_6.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            touch9Question(v, 5, war_rl_question_all_6_layout, war_rl_question_6_ll);
          }
        });
        war_question_9_array.add(war_question_6_6);

        war_rl_question_6.setVisibility(View.VISIBLE);
      }
      else if (mission_type.equals("12")) {
        ImageView war_question_4_1;
        war_question_4_1 = findViewById(R.id.war_question_4_1);
        war_question_4_1.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            touch9Question(v, 0, war_rl_question_all_4_layout, war_rl_question_4_ll_1);
          }
        });
        war_question_9_array.add(war_question_4_1);

        ImageView war_question_4_2;
        war_question_4_2 = findViewById(R.id.war_question_4_2);
        war_question_4_2.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            touch9Question(v, 1, war_rl_question_all_4_layout, war_rl_question_4_ll_1);
          }
        });
        war_question_9_array.add(war_question_4_2);

        ImageView war_question_4_3;
        war_question_4_3 = findViewById(R.id.war_question_4_3);
        war_question_4_3.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            touch9Question(v, 2, war_rl_question_all_4_layout, war_rl_question_4_ll_2);
          }
        });
        war_question_9_array.add(war_question_4_3);

        ImageView war_question_4_4;
        war_question_4_4 = findViewById(R.id.war_question_4_4);
        war_question_4_4.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            touch9Question(v, 3, war_rl_question_all_4_layout, war_rl_question_4_ll_2);
          }
        });
        war_question_9_array.add(war_question_4_4);

        war_rl_question_4.setVisibility(View.VISIBLE);
      }
      else if (mission_type.equals("13")) {
        // Up steps a column forward and wraps to the first image after the last; down steps back
        // and wraps to the last. Example with 4 images: index 3 up becomes 0, and index 0 down
        // becomes 3.
        war_question_5_1_up.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            // Each arrow tap plays the effect1 sound from the type 13 JSON.
            playEffect(Q5_effect1);
            if (war_question_5_1_array_current_index < war_question_5_1_array.size()-1) {
              war_question_5_1_array_current_index++;
            }
            else {
              war_question_5_1_array_current_index = 0;
            }
            war_question_5_1.setImageBitmap(war_question_5_1_array.get(war_question_5_1_array_current_index));
          }
        });
        war_question_5_2_up.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            playEffect(Q5_effect1);
            if (war_question_5_2_array_current_index < war_question_5_2_array.size()-1) {
              war_question_5_2_array_current_index++;
            }
            else {
              war_question_5_2_array_current_index = 0;
            }
            war_question_5_2.setImageBitmap(war_question_5_2_array.get(war_question_5_2_array_current_index));
          }
        });
        war_question_5_3_up.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            playEffect(Q5_effect1);
            if (war_question_5_3_array_current_index < war_question_5_3_array.size()-1) {
              war_question_5_3_array_current_index++;
            }
            else {
              war_question_5_3_array_current_index = 0;
            }
            war_question_5_3.setImageBitmap(war_question_5_3_array.get(war_question_5_3_array_current_index));
          }
        });
        war_question_5_4_up.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            playEffect(Q5_effect1);
            if (war_question_5_4_array_current_index < war_question_5_4_array.size()-1) {
              war_question_5_4_array_current_index++;
            }
            else {
              war_question_5_4_array_current_index = 0;
            }
            war_question_5_4.setImageBitmap(war_question_5_4_array.get(war_question_5_4_array_current_index));
          }
        });
        war_question_5_5_up.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            playEffect(Q5_effect1);
            if (war_question_5_5_array_current_index < war_question_5_5_array.size()-1) {
              war_question_5_5_array_current_index++;
            }
            else {
              war_question_5_5_array_current_index = 0;
            }
            war_question_5_5.setImageBitmap(war_question_5_5_array.get(war_question_5_5_array_current_index));
          }
        });
        war_question_5_1_down.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            playEffect(Q5_effect1);
            if (war_question_5_1_array_current_index > 0) {
              war_question_5_1_array_current_index--;
            }
            else {
              war_question_5_1_array_current_index = war_question_5_1_array.size()-1;
            }
            war_question_5_1.setImageBitmap(war_question_5_1_array.get(war_question_5_1_array_current_index));
          }
        });
        war_question_5_2_down.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            playEffect(Q5_effect1);
            if (war_question_5_2_array_current_index > 0) {
              war_question_5_2_array_current_index--;
            }
            else {
              war_question_5_2_array_current_index = war_question_5_2_array.size()-1;
            }
            war_question_5_2.setImageBitmap(war_question_5_2_array.get(war_question_5_2_array_current_index));
          }
        });
        war_question_5_3_down.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            playEffect(Q5_effect1);
            if (war_question_5_3_array_current_index > 0) {
              war_question_5_3_array_current_index--;
            }
            else {
              war_question_5_3_array_current_index = war_question_5_3_array.size()-1;
            }
            war_question_5_3.setImageBitmap(war_question_5_3_array.get(war_question_5_3_array_current_index));
          }
        });
        war_question_5_4_down.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            playEffect(Q5_effect1);
            if (war_question_5_4_array_current_index > 0) {
              war_question_5_4_array_current_index--;
            }
            else {
              war_question_5_4_array_current_index = war_question_5_4_array.size()-1;
            }
            war_question_5_4.setImageBitmap(war_question_5_4_array.get(war_question_5_4_array_current_index));
          }
        });
        war_question_5_5_down.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            playEffect(Q5_effect1);
            if (war_question_5_5_array_current_index > 0) {
              war_question_5_5_array_current_index--;
            }
            else {
              war_question_5_5_array_current_index = war_question_5_5_array.size()-1;
            }
            war_question_5_5.setImageBitmap(war_question_5_5_array.get(war_question_5_5_array_current_index));
          }
        });

        war_rl_question_5.setVisibility(View.VISIBLE);
      }
      else if (mission_type.equals("14")) {

      }
      else if (mission_type.equals("15")) {

      }
      else if (mission_type.equals("16")) {

      }
      else if (mission_type.equals("17")) {

      }else if(mission_type.equals("18")){

      }
      else {
        // An unknown mission type shows a message and closes the screen, as the views and data
        // below are never prepared.
        Toast.makeText(CTWarMissionActivityExt.this, R.string.war_30, Toast.LENGTH_SHORT).show();
        finish();
        return;
      }

      // Types 15 to 18 read their own tables with their own column layouts; 9 to 14 share
      // queryMissionExt, which picks a table by type.
      if (mission_type.equals("15")) {
        queryMissionOXIct(mission_code);
      }
      else if (mission_type.equals("16")) {
        queryMissionFourIct(mission_code);
      }
      else if (mission_type.equals("17")) {
        queryMissionShortIct(mission_code);
      }else if(mission_type.equals("18")){
        queryMissionLineIct(mission_code);
      }
      else {
        queryMissionExt(mission_code, mission_type);
      }

      // A hint.png in the mission folder makes the hint an image screen instead of a text dialog.
      pathImageForHint = getContentsPath() + "hint.png";
      imgFile = new  File(pathImageForHint);
      if(imgFile.exists()){
        CLog.d("ijk_ict", "hint.png!!!!   YES");
        isHintImageExisted = true;
      }else{
        CLog.d("ijk_ict", "hint.png!!!!   NO");
        isHintImageExisted = false;
      }

      // mDBA_explain_image is a JSON object keyed "1", "2", ... in slide order;
      // {"1":"d1.png","2":"d2.png"} gives [d1.png, d2.png]. checkIntro reads the first entry, so
      // every row needs a valid object with at least one slide.
      try {
        JSONObject jsonObj = new JSONObject(mDBA_explain_image);
        // Keys must run from "1" without gaps; a missing key throws inside the loop, which the
        // catch below absorbs with the list cut short.
        explainArrarySize = jsonObj.length();
        explainArrary = new ArrayList<String>();
        for (int i = 0; i < explainArrarySize; i++) {
          explainArrary.add(jsonObj.getString(String.valueOf(i + 1)));
        }
      } catch (JSONException e) {
        e.printStackTrace();
      }

      // Same keyed format for portfolio slides. An empty object {} gives zero portfolio slides,
      // which the SUCCESS branch uses to skip the portfolio.
      try {
        JSONObject jsonObj = new JSONObject(mDBA_portfolio_img);
        portfolioArrarySize = jsonObj.length();
        portfolioArrary = new ArrayList<String>();
        for (int i = 0; i < portfolioArrarySize; i++) {
          portfolioArrary.add(jsonObj.getString(String.valueOf(i + 1)));
        }
      } catch (JSONException e) {
        e.printStackTrace();
      }

      // Example: {"ar_page":["p3","p5"],"ar_no":[12,14]} makes advancing slide p3.png start AR 12
      // and slide p5.png start AR 14.
      if (mDBA_ar_page != null && !mDBA_ar_page.equals("")) {
        try {
          JSONObject jsonObj = new JSONObject(mDBA_ar_page);
          JSONArray arr = jsonObj.getJSONArray("ar_page");
          if(arr != null) {
            int len = arr.length();
            ar_page_array = new String[len];
            for(int i=0; i<len; i++) {
              ar_page_array[i] = arr.getString(i);
            }
          }

          // ar_no needs at least as many numbers as ar_page has names, because getARNo reads both
          // with the same index.
          arr = jsonObj.getJSONArray("ar_no");
          if(arr != null) {
            int len = arr.length();
            ar_no_array = new int[len];
            for(int i=0; i<len; i++) {
              ar_no_array[i] = arr.getInt(i);
            }
          }
        }catch (JSONException e) {
          e.printStackTrace();
        }
      }



      // Type 9 accepts any entry of {"1":..,"2":..}; isRightAnswer compares the typed text with
      // each one.
      if (mission_type.equals("9")) {
        try {
          JSONObject jsonObj = new JSONObject(mDBA_correct);
          correctArraySize = jsonObj.length();
          correctArray = new ArrayList<String>();
          for (int i = 0; i < correctArraySize; i++) {
            correctArray.add(jsonObj.getString(String.valueOf(i + 1)));
          }
        } catch (JSONException e) {
          e.printStackTrace();
        }
      }
      else if (mission_type.equals("10") || mission_type.equals("11") || mission_type.equals("12")) {
        // Types 10 to 12 store {"answer":[...],"arrange":[...],"effect1":..,"effect2":..}. arrange
        // is the starting order and answer the order to reach, both as 1-based image numbers; e.g.
        // arrange [2,1,3,4] with answer [1,2,3,4] needs slots 0 and 1 swapped.
        try {
          JSONObject jsonObj = new JSONObject(mDBA_correct);
          JSONArray answer = jsonObj.getJSONArray("answer");
          if(answer != null){
            int len = answer.length();
            Q9_answer = new int[len];
            for(int i=0; i<len; i++){
              Q9_answer[i] = answer.getInt(i);
            }
          }
          JSONArray arrange = jsonObj.getJSONArray("arrange");
          if(arrange != null){
            int len = arrange.length();
            Q9_arrange = new int[len];
            for(int i=0; i<len; i++){
              Q9_arrange[i] = arrange.getInt(i);
            }
          }
          Q9_effect1 = jsonObj.getString("effect1");
          Q9_effect2 = jsonObj.getString("effect2");
        }catch (JSONException e) {
          e.printStackTrace();
        }

        // Bitmaps are added only for files that exist, so a missing file shifts later image
        // numbers; all files for numbers 1 to n should be present.
        for(int i=0; i<Q9_answer.length; i++){
          pathImage = getContentsPath()+q9_off_img[i];
          imgFile = new File(pathImage);
          if (imgFile.exists()) {
            imageBitmapQ9_off_array.add(BitmapFactory.decodeFile(imgFile.getAbsolutePath()));
          }
        }

        for(int i=0; i<Q9_answer.length; i++){
          pathImage = getContentsPath()+q9_on_img[i];
          imgFile = new File(pathImage);
          if (imgFile.exists()) {
            imageBitmapQ9_on_array.add(BitmapFactory.decodeFile(imgFile.getAbsolutePath()));
          }
        }

        for(int i=0; i<q9_dim_img.length; i++){
          pathImage = getContentsPath()+q9_dim_img[i];
          imgFile = new File(pathImage);
          if (imgFile.exists()) {
            imageBitmapQ9_dim_array.add(BitmapFactory.decodeFile(imgFile.getAbsolutePath()));
          }
        }

        // Shows each slot's starting image: slot i gets off image Q9_arrange[i] - 1, so arrange
        // [3,1,2] puts image 3 in slot 0.
        for(int i=0; i<Q9_answer.length; i++){
          if(imageBitmapQ9_off_array.get(i) != null){
            war_question_9_array.get(i).setImageBitmap(imageBitmapQ9_off_array.get(Q9_arrange[i]-1));
          }
        }
      }
      else if (mission_type.equals("13")) {
        // Type 13 stores
        // {"answer":[...],"1":[...],...,"5":[...],"effect1":..,"up":..,"down":..,"bg":..} in
        // mDBA_correct, with one file list per column.
        try {
          JSONObject jsonObj = new JSONObject(mDBA_correct);
          JSONArray answer = jsonObj.getJSONArray("answer");
          if(answer != null){
            int len = answer.length();
            Q5_answer = new int[len];
            for(int i=0; i<len; i++){
              Q5_answer[i] = answer.getInt(i);
            }
          }
          JSONArray _1 = jsonObj.getJSONArray("1");
          if(_1 != null){
            int len = _1.length();
            Q5_1 = new String[len];
            for(int i=0; i<len; i++){
              Q5_1[i] = _1.getString(i);
            }
          }
          JSONArray _2 = jsonObj.getJSONArray("2");
          if(_2 != null){
            int len = _2.length();
            Q5_2 = new String[len];
            for(int i=0; i<len; i++){
              Q5_2[i] = _2.getString(i);
            }
          }
          JSONArray _3 = jsonObj.getJSONArray("3");
          if(_3 != null){
            int len = _3.length();
            Q5_3 = new String[len];
            for(int i=0; i<len; i++){
              Q5_3[i] = _3.getString(i);
            }
          }
          JSONArray _4 = jsonObj.getJSONArray("4");
          if(_4 != null){
            int len = _4.length();
            Q5_4 = new String[len];
            for(int i=0; i<len; i++){
              Q5_4[i] = _4.getString(i);
            }
          }
          JSONArray _5 = jsonObj.getJSONArray("5");
          if(_5 != null){
            int len = _5.length();
            Q5_5 = new String[len];
            for(int i=0; i<len; i++){
              Q5_5[i] = _5.getString(i);
            }
          }
          Q5_effect1 = jsonObj.getString("effect1");
          Q5_up = jsonObj.getString("up");
          Q5_down = jsonObj.getString("down");
          Q5_background = jsonObj.getString("bg");
        }catch (JSONException e) {
          e.printStackTrace();
        }

        // Columns start on their first image, index 0; Q5_answer gives the index each must reach.
        for(int i=0; i<Q5_1.length; i++){
          pathImage = getContentsPath()+Q5_1[i];
          imgFile = new File(pathImage);
          if (imgFile.exists()) {
            war_question_5_1_array.add(BitmapFactory.decodeFile(imgFile.getAbsolutePath()));
          }
        }
        war_question_5_1_array_current_index = 0;
        // get(0) needs at least one existing image file per column.
        war_question_5_1.setImageBitmap(war_question_5_1_array.get(war_question_5_1_array_current_index));

        for(int i=0; i<Q5_2.length; i++){
          pathImage = getContentsPath()+Q5_2[i];
          imgFile = new File(pathImage);
          if (imgFile.exists()) {
            war_question_5_2_array.add(BitmapFactory.decodeFile(imgFile.getAbsolutePath()));
          }
        }
        war_question_5_2_array_current_index = 0;
        war_question_5_2.setImageBitmap(war_question_5_2_array.get(war_question_5_2_array_current_index));

        for(int i=0; i<Q5_3.length; i++){
          pathImage = getContentsPath()+Q5_3[i];
          imgFile = new File(pathImage);
          if (imgFile.exists()) {
            war_question_5_3_array.add(BitmapFactory.decodeFile(imgFile.getAbsolutePath()));
          }
        }
        war_question_5_3_array_current_index = 0;
        war_question_5_3.setImageBitmap(war_question_5_3_array.get(war_question_5_3_array_current_index));

        for(int i=0; i<Q5_4.length; i++){
          pathImage = getContentsPath()+Q5_4[i];
          imgFile = new File(pathImage);
          if (imgFile.exists()) {
            war_question_5_4_array.add(BitmapFactory.decodeFile(imgFile.getAbsolutePath()));
          }
        }
        war_question_5_4_array_current_index = 0;
        war_question_5_4.setImageBitmap(war_question_5_4_array.get(war_question_5_4_array_current_index));

        for(int i=0; i<Q5_5.length; i++){
          pathImage = getContentsPath()+Q5_5[i];
          imgFile = new File(pathImage);
          if (imgFile.exists()) {
            war_question_5_5_array.add(BitmapFactory.decodeFile(imgFile.getAbsolutePath()));
          }
        }
        war_question_5_5_array_current_index = 0;
        war_question_5_5.setImageBitmap(war_question_5_5_array.get(war_question_5_5_array_current_index));

        // One up image and one down image are decoded once and shared by all five columns.
        pathImage = getContentsPath()+Q5_up;
        imgFile = new File(pathImage);
        if (imgFile.exists()) {
          Bitmap bmp = BitmapFactory.decodeFile(imgFile.getAbsolutePath());

          war_question_5_1_up.setImageBitmap(bmp);
          war_question_5_2_up.setImageBitmap(bmp);
          war_question_5_3_up.setImageBitmap(bmp);
          war_question_5_4_up.setImageBitmap(bmp);
          war_question_5_5_up.setImageBitmap(bmp);
        }

        pathImage = getContentsPath()+Q5_down;
        imgFile = new File(pathImage);
        if (imgFile.exists()) {
          Bitmap bmp = BitmapFactory.decodeFile(imgFile.getAbsolutePath());

          war_question_5_1_down.setImageBitmap(bmp);
          war_question_5_2_down.setImageBitmap(bmp);
          war_question_5_3_down.setImageBitmap(bmp);
          war_question_5_4_down.setImageBitmap(bmp);
          war_question_5_5_down.setImageBitmap(bmp);
        }

        pathImage = getContentsPath()+Q5_background;
        imgFile = new File(pathImage);
        if (imgFile.exists()) {

          Bitmap myBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
          Drawable drawable = new BitmapDrawable(myBitmap);
          war_question_5_background.setBackground(drawable);

        }
      }
      else if (mission_type.equals("14")) {
        // Type 14 example: {"answer":["x","z"],"auto_pass_time":"30000"} asks for an X move, then
        // a Z move, and passes automatically after 30000 ms.
        try {
          JSONObject jsonObj = new JSONObject(mDBA_correct);
          JSONArray answer_array = jsonObj.getJSONArray("answer");
          if(answer_array != null){
            int len = answer_array.length();
            accelerometer_answer = new String[len];
            accelerometer_answer_check = new boolean[len];

            for(int i=0; i<len; i++){
              accelerometer_answer[i] = answer_array.getString(i);
              accelerometer_answer_check[i] = false;
            }
          }

          // Milliseconds, since this is the delay of message 2 when the question opens; parseLong
          // throws on non-numeric text.
          accelerometer_auto_pass_time = Long.parseLong(jsonObj.getString("auto_pass_time"));
        }catch (JSONException e) {
          e.printStackTrace();
        }
      }
      else if (mission_type.equals("15")) {
        // O records 0 and X records 1, then submits at once through the next button.
        mMissionAnswer_o = findViewById(R.id.war_iv_question_o);
        mMissionAnswer_o.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            isOorX = 0;
            war_btn_next_rl.performClick();
          }
        });

        mMissionAnswer_x = findViewById(R.id.war_iv_question_x);
        mMissionAnswer_x.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            isOorX = 1;
            war_btn_next_rl.performClick();
          }
        });

        // Optional question_title.png above the question; without it the title view is hidden.
        // Types 16 to 18 do the same.
        String pathImage = getContentsPath()+"question_title.png";
        imgFile = new  File(pathImage);
        if(imgFile.exists()) {
          war_rg_ox_title_image.setVisibility(View.VISIBLE);
          imageBitmapBg = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
          war_rg_ox_title_image.setImageBitmap(imageBitmapBg);
        }else {
          war_rg_ox_title_image.setVisibility(View.INVISIBLE);
        }
      }
      else if (mission_type.equals("16")) {
        // Choices show the four select columns; tapping one records 1 to 4 and submits
        // immediately.
        war_iv_question_four_1 = findViewById(R.id.war_iv_question_four_1);
        war_iv_question_four_1.setText(mDBA_select1);
        war_iv_question_four_1.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            selectFour = 1;
            war_btn_next_rl.performClick();
          }
        });

        war_iv_question_four_2 = findViewById(R.id.war_iv_question_four_2);
        war_iv_question_four_2.setText(mDBA_select2);
        war_iv_question_four_2.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            selectFour = 2;
            war_btn_next_rl.performClick();
          }
        });

        war_iv_question_four_3 = findViewById(R.id.war_iv_question_four_3);
        war_iv_question_four_3.setText(mDBA_select3);
        war_iv_question_four_3.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            selectFour = 3;
            war_btn_next_rl.performClick();
          }
        });

        war_iv_question_four_4 = findViewById(R.id.war_iv_question_four_4);
        war_iv_question_four_4.setText(mDBA_select4);
        war_iv_question_four_4.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            selectFour = 4;
            war_btn_next_rl.performClick();
          }
        });

        String pathImage = getContentsPath()+"question_title.png";
        imgFile = new File(pathImage);
        if(imgFile.exists()) {
          war_rg_four_title_image.setVisibility(View.VISIBLE);
          imageBitmapBg = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
          war_rg_four_title_image.setImageBitmap(imageBitmapBg);
        }else{
          war_rg_four_title_image.setVisibility(View.INVISIBLE);
        }
      }
      else if (mission_type.equals("17")) {
        // mDBA_correct_sample holds six choices as {"1":..,...,"6":..}; the views below read
        // entries 0 to 5, so all six must exist.
        try {
          JSONObject jsonObj = new JSONObject(mDBA_correct_sample);
          correctSampleArrarySize = jsonObj.length();
          correctSampleArrary = new ArrayList<String>();
          for(int i=0; i<correctSampleArrarySize; i++){
            correctSampleArrary.add(jsonObj.getString(String.valueOf(i+1)));
          }
        } catch (JSONException e) {
          e.printStackTrace();
        }

        war_iv_question_short_1 = findViewById(R.id.war_iv_question_short_1);
        war_iv_question_short_1.setText(correctSampleArrary.get(0));
        war_iv_question_short_1.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            // The tapped text itself is the answer; isRightAnswer compares it with mDBA_correct by
            // string equality.
            selectShortString = correctSampleArrary.get(0);
            war_btn_next_rl.performClick();
          }
        });

        war_iv_question_short_2 = findViewById(R.id.war_iv_question_short_2);
        war_iv_question_short_2.setText(correctSampleArrary.get(1));
        war_iv_question_short_2.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            selectShortString = correctSampleArrary.get(1);
            war_btn_next_rl.performClick();
          }
        });

        war_iv_question_short_3 = findViewById(R.id.war_iv_question_short_3);
        war_iv_question_short_3.setText(correctSampleArrary.get(2));
        war_iv_question_short_3.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            selectShortString = correctSampleArrary.get(2);
            war_btn_next_rl.performClick();
          }
        });

        war_iv_question_short_4 = findViewById(R.id.war_iv_question_short_4);
        war_iv_question_short_4.setText(correctSampleArrary.get(3));
        war_iv_question_short_4.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            selectShortString = correctSampleArrary.get(3);
            war_btn_next_rl.performClick();
          }
        });

        war_iv_question_short_5 = findViewById(R.id.war_iv_question_short_5);
        war_iv_question_short_5.setText(correctSampleArrary.get(4));
        war_iv_question_short_5.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            selectShortString = correctSampleArrary.get(4);
            war_btn_next_rl.performClick();
          }
        });

        war_iv_question_short_6 = findViewById(R.id.war_iv_question_short_6);
        war_iv_question_short_6.setText(correctSampleArrary.get(5));
        war_iv_question_short_6.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            selectShortString = correctSampleArrary.get(5);
            war_btn_next_rl.performClick();
          }
        });

        String pathImage = getContentsPath() + "question_title.png";
        imgFile = new File(pathImage);
        if (imgFile.exists()) {
          war_rg_short_title_image.setVisibility(View.VISIBLE);
          imageBitmapBg = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
          war_rg_short_title_image.setImageBitmap(imageBitmapBg);
        } else {
          war_rg_short_title_image.setVisibility(View.INVISIBLE);
        }
      }else if (mission_type.equals("18")) {
        // Type 18 reads five keyed JSON columns: left items, right items, the correct pairing, and
        // the text-or-image flag for each side.
        try {
          JSONObject jsonObj = new JSONObject(mDBA_left_bogi);
          leftBogiArraySize = jsonObj.length();
          leftBogiArray = new ArrayList<String>();
          for(int i=0; i<leftBogiArraySize; i++){
            leftBogiArray.add(jsonObj.getString(String.valueOf(i+1)));
          }
        } catch (JSONException e) {
          e.printStackTrace();
        }

        try {
          JSONObject jsonObj = new JSONObject(mDBA_right_bogi);
          rightBogiArraySize = jsonObj.length();
          rightBogiArray = new ArrayList<String>();
          for(int i=0; i<rightBogiArraySize; i++){
            rightBogiArray.add(jsonObj.getString(String.valueOf(i+1)));
          }
        } catch (JSONException e) {
          e.printStackTrace();
        }

        // Maps each left item, keys "1" to "3", to the 1-based number of its right item;
        // {"1":"2","2":"3","3":"1"} expects left 1 joined to right 2.
        try {
          JSONObject jsonObj = new JSONObject(mDBA_correct_answer);
          correctAnswerArraySize = jsonObj.length();
          correctAnswerArray = new ArrayList<String>();
          for(int i=0; i<correctAnswerArraySize;i++){
            correctAnswerArray.add(jsonObj.getString(String.valueOf(i+1)));
          }
        }catch (JSONException e) {
          e.printStackTrace();
        }

        try {
          JSONObject jsonObj = new JSONObject(mDBA_left_bogi_type);
          leftBogiTypeArraySize = jsonObj.length();
          leftBogiTypeArray = new ArrayList<String>();
          for(int i=0; i<leftBogiTypeArraySize; i++){
            leftBogiTypeArray.add(jsonObj.getString(String.valueOf(i+1)));
          }
        }catch (JSONException e) {
          e.printStackTrace();
        }

        try {
          JSONObject jsonObj = new JSONObject(mDBA_right_bogi_type);
          rightBogiTypeArraySize = jsonObj.length();
          rightBogiTypeArray = new ArrayList<String>();
          for(int i=0; i<rightBogiTypeArraySize; i++){
            rightBogiTypeArray.add(jsonObj.getString(String.valueOf(i+1)));
          }
        }catch(JSONException e) {
          e.printStackTrace();
        }

        // One slot per item, all NOTHING at start; slot i holds the right item joined to left item
        // i.
        for(int i=0;i<rightBogiTypeArraySize;i++){
          selectedAnswerList.add(i, BogiList.NOTHING);
        }

        war_rl_question_draw_canvas = findViewById(R.id.war_rl_question_draw_canvas);
        war_rl_question_draw_canvas_line = findViewById(R.id.war_rl_question_draw_canvas_line);

        // The _line views are the anchors: lines run from the right edge of a left anchor to the
        // left edge of a right anchor.
        mMission_left_bogi_1_line = findViewById(R.id.war_left_bogi_1_line);
        mMission_left_bogi_1 = findViewById(R.id.war_left_bogi_1);
        mMission_left_bogi_1.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            selectBogi(BogiList.LEFT_1);
          }
        });
        // Same pattern for every item view below: DOWN starts the rubber-band path, MOVE extends
        // it, and UP clears it and hit-tests the release point. Returning false keeps the click
        // listener working, so a plain tap still selects the item.
        mMission_left_bogi_1.setOnTouchListener(new View.OnTouchListener() {
          @Override
          public boolean onTouch(View v, MotionEvent event) {
            int[] location = new int[2];
            mMission_left_bogi_1.getLocationOnScreen(location);
            int statusBar = getStatusBarSize();

            final int nAction = event.getAction();
            // Event coordinates are local to the view; adding its screen position and removing the
            // status bar height gives the coordinates checkBogiSelectWithLine compares against.
            float curX = location[0] + event.getX();
            float curY = location[1] + event.getY() - statusBar;
            switch (nAction) {
              case MotionEvent.ACTION_DOWN:
                war_rl_question_draw_canvas_line.pathMoveTo(curX,curY);
                break;
              case MotionEvent.ACTION_MOVE:
                war_rl_question_draw_canvas_line.pathLineTo(curX,curY);
                break;
              case MotionEvent.ACTION_UP:
                war_rl_question_draw_canvas_line.pathReset();
                checkBogiSelectWithLine(true,BogiList.LEFT_1,curX,curY);
                break;
              default:
                break;
            }
            return false;
          }
        });
        // The balloon shows only when the first left item is an image, and then starts bobbing
        // through handlerWar.
        war_rg_line_text_balloon = findViewById(R.id.war_rg_line_text_balloon);
        mMission_left_bogi_1_text = findViewById(R.id.war_left_bogi_1_text);
        mMission_left_bogi_1_image = findViewById(R.id.war_left_bogi_1_image);
        // Type "0" is text: the text view gets the same click and drag handling as the dot.
        if(leftBogiTypeArray.get(0).equals("0")){
          war_rg_line_text_balloon.setVisibility(View.INVISIBLE);
          mMission_left_bogi_1_text.setText(""+leftBogiArray.get(0));
          mMission_left_bogi_1_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              selectBogi(BogiList.LEFT_1);
            }
          });
          mMission_left_bogi_1_text.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
              int[] location = new int[2];
              mMission_left_bogi_1_text.getLocationOnScreen(location);
              int statusBar = getStatusBarSize();

              final int nAction = event.getAction();
              float curX = location[0] + event.getX();
              float curY = location[1] + event.getY() - statusBar;
              switch (nAction) {
                case MotionEvent.ACTION_DOWN:
                  war_rl_question_draw_canvas_line.pathMoveTo(curX,curY);
                  break;
                case MotionEvent.ACTION_MOVE:
                  war_rl_question_draw_canvas_line.pathLineTo(curX,curY);
                  break;
                case MotionEvent.ACTION_UP:
                  war_rl_question_draw_canvas_line.pathReset();
                  checkBogiSelectWithLine(true,BogiList.LEFT_1,curX,curY);
                  break;
                default:
                  break;
              }
              return false;
            }
          });
        }else{
          // 이미지
          war_rg_line_text_balloon.setVisibility(View.VISIBLE);
          handlerWar.sendEmptyMessageDelayed(1, textColorChangeTime);
          pathImage = getContentsPath() + leftBogiArray.get(0);
          imgFile = new File(pathImage);
          if (imgFile.exists()) {
            imageBitmapLeftBogi1 = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
            Drawable drawable1 = new BitmapDrawable(imageBitmapLeftBogi1);
            mMission_left_bogi_1_image.setImageDrawable(drawable1);
            // Tapping an image item opens it full size in CTWarBogiImageView; dragging from it
            // still draws and checks a line.
            mMission_left_bogi_1_image.setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                Intent intent_war_wrong_answer = new Intent(getApplicationContext(), CTWarBogiImageView.class);
                intent_war_wrong_answer.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                intent_war_wrong_answer.putExtra("isFromTreasure", isTreasureContents);
                intent_war_wrong_answer.putExtra("bogiImage", getContentsPath()+leftBogiArray.get(0));
                startActivity(intent_war_wrong_answer);
              }
            });
            mMission_left_bogi_1_image.setOnTouchListener(new View.OnTouchListener() {
              @Override
              public boolean onTouch(View v, MotionEvent event) {
                int[] location = new int[2];
                mMission_left_bogi_1_image.getLocationOnScreen(location);
                int statusBar = getStatusBarSize();

                final int nAction = event.getAction();
                float curX = location[0] + event.getX();
                float curY = location[1] + event.getY() - statusBar;
                switch (nAction) {
                  case MotionEvent.ACTION_DOWN:
                    war_rl_question_draw_canvas_line.pathMoveTo(curX,curY);
                    break;
                  case MotionEvent.ACTION_MOVE:
                    war_rl_question_draw_canvas_line.pathLineTo(curX,curY);
                    break;
                  case MotionEvent.ACTION_UP:
                    war_rl_question_draw_canvas_line.pathReset();
                    checkBogiSelectWithLine(true,BogiList.LEFT_1,curX,curY);
                    break;
                  default:
                    break;
                }
                return false;
              }
            });
          }
        }

        mMission_left_bogi_2_line = findViewById(R.id.war_left_bogi_2_line);
        mMission_left_bogi_2 = findViewById(R.id.war_left_bogi_2);
        mMission_left_bogi_2.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            selectBogi(BogiList.LEFT_2);
          }
        });
        mMission_left_bogi_2.setOnTouchListener(new View.OnTouchListener() {
          @Override
          public boolean onTouch(View v, MotionEvent event) {
            int[] location = new int[2];
            mMission_left_bogi_2.getLocationOnScreen(location);
            int statusBar = getStatusBarSize();

            final int nAction = event.getAction();
            float curX = location[0] + event.getX();
            float curY = location[1] + event.getY() - statusBar;
            switch (nAction) {
              case MotionEvent.ACTION_DOWN:
                war_rl_question_draw_canvas_line.pathMoveTo(curX,curY);
                break;
              case MotionEvent.ACTION_MOVE:
                war_rl_question_draw_canvas_line.pathLineTo(curX,curY);
                break;
              case MotionEvent.ACTION_UP:
                war_rl_question_draw_canvas_line.pathReset();
                checkBogiSelectWithLine(true,BogiList.LEFT_2,curX,curY);
                break;
              default:
                break;
            }
            return false;
          }
        });
        mMission_left_bogi_2_text = findViewById(R.id.war_left_bogi_2_text);
        mMission_left_bogi_2_image = findViewById(R.id.war_left_bogi_2_image);
        if(leftBogiTypeArray.get(1).equals("0")){
          mMission_left_bogi_2_text.setText(""+leftBogiArray.get(1));
          mMission_left_bogi_2_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              selectBogi(BogiList.LEFT_2);
            }
          });
          mMission_left_bogi_2_text.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
              int[] location = new int[2];
              mMission_left_bogi_2_text.getLocationOnScreen(location);
              int statusBar = getStatusBarSize();

              final int nAction = event.getAction();
              float curX = location[0] + event.getX();
              float curY = location[1] + event.getY() - statusBar;
              switch (nAction) {
                case MotionEvent.ACTION_DOWN:
                  war_rl_question_draw_canvas_line.pathMoveTo(curX,curY);
                  break;
                case MotionEvent.ACTION_MOVE:
                  war_rl_question_draw_canvas_line.pathLineTo(curX,curY);
                  break;
                case MotionEvent.ACTION_UP:
                  war_rl_question_draw_canvas_line.pathReset();
                  checkBogiSelectWithLine(true,BogiList.LEFT_2,curX,curY);
                  break;
                default:
                  break;
              }
              return false;
            }
          });
        }else{
          pathImage = getContentsPath()+leftBogiArray.get(1);
          imgFile = new File(pathImage);
          if (imgFile.exists()) {
            imageBitmapLeftBogi2 = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
            Drawable drawable2 = new BitmapDrawable(imageBitmapLeftBogi2);
            mMission_left_bogi_2_image.setImageDrawable(drawable2);
            mMission_left_bogi_2_image.setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                Intent intent_war_wrong_answer = new Intent(getApplicationContext(), CTWarBogiImageView.class);
                intent_war_wrong_answer.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                intent_war_wrong_answer.putExtra("isFromTreasure", isTreasureContents);
                intent_war_wrong_answer.putExtra("bogiImage", getContentsPath()+leftBogiArray.get(1));
                startActivity(intent_war_wrong_answer);
              }
            });
            mMission_left_bogi_2_image.setOnTouchListener(new View.OnTouchListener() {
              @Override
              public boolean onTouch(View v, MotionEvent event) {
                int[] location = new int[2];
                mMission_left_bogi_2_image.getLocationOnScreen(location);
                int statusBar = getStatusBarSize();

                final int nAction = event.getAction();
                float curX = location[0] + event.getX();
                float curY = location[1] + event.getY() - statusBar;
                switch (nAction) {
                  case MotionEvent.ACTION_DOWN:
                    war_rl_question_draw_canvas_line.pathMoveTo(curX,curY);
                    break;
                  case MotionEvent.ACTION_MOVE:
                    war_rl_question_draw_canvas_line.pathLineTo(curX,curY);
                    break;
                  case MotionEvent.ACTION_UP:
                    war_rl_question_draw_canvas_line.pathReset();
                    checkBogiSelectWithLine(true,BogiList.LEFT_2,curX,curY);
                    break;
                  default:
                    break;
                }
                return false;
              }
            });
          }
        }

        mMission_left_bogi_3_line = findViewById(R.id.war_left_bogi_3_line);
        mMission_left_bogi_3 = findViewById(R.id.war_left_bogi_3);
        mMission_left_bogi_3.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            selectBogi(BogiList.LEFT_3);
          }
        });
        mMission_left_bogi_3.setOnTouchListener(new View.OnTouchListener() {
          @Override
          public boolean onTouch(View v, MotionEvent event) {
            int[] location = new int[2];
            mMission_left_bogi_3.getLocationOnScreen(location);
            int statusBar = getStatusBarSize();

            final int nAction = event.getAction();
            float curX = location[0] + event.getX();
            float curY = location[1] + event.getY() - statusBar;
            switch (nAction) {
              case MotionEvent.ACTION_DOWN:
                war_rl_question_draw_canvas_line.pathMoveTo(curX,curY);
                break;
              case MotionEvent.ACTION_MOVE:
                war_rl_question_draw_canvas_line.pathLineTo(curX,curY);
                break;
              case MotionEvent.ACTION_UP:
                war_rl_question_draw_canvas_line.pathReset();
                checkBogiSelectWithLine(true,BogiList.LEFT_3,curX,curY);
                break;
              default:
                break;
            }
            return false;
          }
        });
        mMission_left_bogi_3_text = findViewById(R.id.war_left_bogi_3_text);
        mMission_left_bogi_3_image = findViewById(R.id.war_left_bogi_3_image);
        if(leftBogiTypeArray.get(2).equals("0")){
          mMission_left_bogi_3_text.setText(""+leftBogiArray.get(2));
          mMission_left_bogi_3_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              selectBogi(BogiList.LEFT_3);
            }
          });
          mMission_left_bogi_3_text.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
              int[] location = new int[2];
              mMission_left_bogi_3_text.getLocationOnScreen(location);
              int statusBar = getStatusBarSize();

              final int nAction = event.getAction();
              float curX = location[0] + event.getX();
              float curY = location[1] + event.getY() - statusBar;
              switch (nAction) {
                case MotionEvent.ACTION_DOWN:
                  war_rl_question_draw_canvas_line.pathMoveTo(curX,curY);
                  break;
                case MotionEvent.ACTION_MOVE:
                  war_rl_question_draw_canvas_line.pathLineTo(curX,curY);
                  break;
                case MotionEvent.ACTION_UP:
                  war_rl_question_draw_canvas_line.pathReset();
                  checkBogiSelectWithLine(true,BogiList.LEFT_3,curX,curY);
                  break;
                default:
                  break;
              }
              return false;
            }
          });
        }else{
          pathImage = getContentsPath()+leftBogiArray.get(2);
          imgFile = new File(pathImage);
          if (imgFile.exists()) {
            imageBitmapLeftBogi3 = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
            Drawable drawable3 = new BitmapDrawable(imageBitmapLeftBogi3);
            mMission_left_bogi_3_image.setImageDrawable(drawable3);
            mMission_left_bogi_3_image.setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                Intent intent_war_wrong_answer = new Intent(getApplicationContext(), CTWarBogiImageView.class);
                intent_war_wrong_answer.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                intent_war_wrong_answer.putExtra("isFromTreasure", isTreasureContents);
                intent_war_wrong_answer.putExtra("bogiImage", getContentsPath()+leftBogiArray.get(2));
                startActivity(intent_war_wrong_answer);
              }
            });
            mMission_left_bogi_3_image.setOnTouchListener(new View.OnTouchListener() {
              @Override
              public boolean onTouch(View v, MotionEvent event) {
                int[] location = new int[2];
                mMission_left_bogi_3_image.getLocationOnScreen(location);
                int statusBar = getStatusBarSize();

                final int nAction = event.getAction();
                float curX = location[0] + event.getX();
                float curY = location[1] + event.getY() - statusBar;
                switch (nAction) {
                  case MotionEvent.ACTION_DOWN:
                    war_rl_question_draw_canvas_line.pathMoveTo(curX,curY);
                    break;
                  case MotionEvent.ACTION_MOVE:
                    war_rl_question_draw_canvas_line.pathLineTo(curX,curY);
                    break;
                  case MotionEvent.ACTION_UP:
                    war_rl_question_draw_canvas_line.pathReset();
                    checkBogiSelectWithLine(true,BogiList.LEFT_3,curX,curY);
                    break;
                  default:
                    break;
                }
                return false;
              }
            });
          }
        }

        // Right items mirror the left ones but pass false, so a drag from them looks for a left
        // target.
        mMission_right_bogi_1_line = findViewById(R.id.war_right_bogi_1_line);
        mMission_right_bogi_1 = findViewById(R.id.war_right_bogi_1);
        mMission_right_bogi_1.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            selectBogi(BogiList.RIGHT_1);
          }
        });
        mMission_right_bogi_1.setOnTouchListener(new View.OnTouchListener() {
          @Override
          public boolean onTouch(View v, MotionEvent event) {
            int[] location = new int[2];
            mMission_right_bogi_1.getLocationOnScreen(location);
            int statusBar = getStatusBarSize();

            final int nAction = event.getAction();
            float curX = location[0] + event.getX();
            float curY = location[1] + event.getY() - statusBar;
            switch (nAction) {
              case MotionEvent.ACTION_DOWN:
                war_rl_question_draw_canvas_line.pathMoveTo(curX,curY);
                break;
              case MotionEvent.ACTION_MOVE:
                war_rl_question_draw_canvas_line.pathLineTo(curX,curY);
                break;
              case MotionEvent.ACTION_UP:
                war_rl_question_draw_canvas_line.pathReset();
                checkBogiSelectWithLine(false,BogiList.RIGHT_1,curX,curY);
                break;
              default:
                break;
            }
            return false;
          }
        });
        mMission_right_bogi_1_text = findViewById(R.id.war_right_bogi_1_text);
        mMission_right_bogi_1_image = findViewById(R.id.war_right_bogi_1_image);
        if(rightBogiTypeArray.get(0).equals("0")){
          mMission_right_bogi_1_text.setText(""+rightBogiArray.get(0));
          mMission_right_bogi_1_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              selectBogi(BogiList.RIGHT_1);
            }
          });
          mMission_right_bogi_1_text.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
              int[] location = new int[2];
              mMission_right_bogi_1_text.getLocationOnScreen(location);
              int statusBar = getStatusBarSize();

              final int nAction = event.getAction();
              float curX = location[0] + event.getX();
              float curY = location[1] + event.getY() - statusBar;
              switch (nAction) {
                case MotionEvent.ACTION_DOWN:
                  war_rl_question_draw_canvas_line.pathMoveTo(curX,curY);
                  break;
                case MotionEvent.ACTION_MOVE:
                  war_rl_question_draw_canvas_line.pathLineTo(curX,curY);
                  break;
                case MotionEvent.ACTION_UP:
                  war_rl_question_draw_canvas_line.pathReset();
                  checkBogiSelectWithLine(false,BogiList.RIGHT_1,curX,curY);
                  break;
                default:
                  break;
              }
              return false;
            }
          });
        }else{
          pathImage = getContentsPath()+rightBogiArray.get(0);
          imgFile = new File(pathImage);
          if (imgFile.exists()) {
            imageBitmapRightBogi1 = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
            Drawable drawable4 = new BitmapDrawable(imageBitmapRightBogi1);
            mMission_right_bogi_1_image.setImageDrawable(drawable4);
            mMission_right_bogi_1_image.setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                Intent intent_war_wrong_answer = new Intent(getApplicationContext(), CTWarBogiImageView.class);
                intent_war_wrong_answer.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                intent_war_wrong_answer.putExtra("isFromTreasure", isTreasureContents);
                intent_war_wrong_answer.putExtra("bogiImage", getContentsPath()+rightBogiArray.get(0));
                startActivity(intent_war_wrong_answer);
              }
            });
            mMission_right_bogi_1_image.setOnTouchListener(new View.OnTouchListener() {
              @Override
              public boolean onTouch(View v, MotionEvent event) {
                int[] location = new int[2];
                mMission_right_bogi_1_image.getLocationOnScreen(location);
                int statusBar = getStatusBarSize();

                final int nAction = event.getAction();
                float curX = location[0] + event.getX();
                float curY = location[1] + event.getY() - statusBar;
                switch (nAction) {
                  case MotionEvent.ACTION_DOWN:
                    war_rl_question_draw_canvas_line.pathMoveTo(curX,curY);
                    break;
                  case MotionEvent.ACTION_MOVE:
                    war_rl_question_draw_canvas_line.pathLineTo(curX,curY);
                    break;
                  case MotionEvent.ACTION_UP:
                    war_rl_question_draw_canvas_line.pathReset();
                    checkBogiSelectWithLine(false,BogiList.RIGHT_1,curX,curY);
                    break;
                  default:
                    break;
                }
                return false;
              }
            });
          }
        }

        mMission_right_bogi_2_line = findViewById(R.id.war_right_bogi_2_line);
        mMission_right_bogi_2 = findViewById(R.id.war_right_bogi_2);
        mMission_right_bogi_2.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            selectBogi(BogiList.RIGHT_2);
          }
        });
        mMission_right_bogi_2.setOnTouchListener(new View.OnTouchListener() {
          @Override
          public boolean onTouch(View v, MotionEvent event) {
            int[] location = new int[2];
            mMission_right_bogi_2.getLocationOnScreen(location);
            int statusBar = getStatusBarSize();

            final int nAction = event.getAction();
            float curX = location[0] + event.getX();
            float curY = location[1] + event.getY() - statusBar;
            switch (nAction) {
              case MotionEvent.ACTION_DOWN:
                war_rl_question_draw_canvas_line.pathMoveTo(curX,curY);
                break;
              case MotionEvent.ACTION_MOVE:
                war_rl_question_draw_canvas_line.pathLineTo(curX,curY);
                break;
              case MotionEvent.ACTION_UP:
                war_rl_question_draw_canvas_line.pathReset();
                checkBogiSelectWithLine(false,BogiList.RIGHT_2,curX,curY);
                break;
              default:
                break;
            }
            return false;
          }
        });
        mMission_right_bogi_2_text = findViewById(R.id.war_right_bogi_2_text);
        mMission_right_bogi_2_image = findViewById(R.id.war_right_bogi_2_image);
        if(rightBogiTypeArray.get(1).equals("0")){
          mMission_right_bogi_2_text.setText(""+rightBogiArray.get(1));
          mMission_right_bogi_2_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              selectBogi(BogiList.RIGHT_2);
            }
          });
          mMission_right_bogi_2_text.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
              int[] location = new int[2];
              mMission_right_bogi_2_text.getLocationOnScreen(location);
              int statusBar = getStatusBarSize();

              final int nAction = event.getAction();
              float curX = location[0] + event.getX();
              float curY = location[1] + event.getY() - statusBar;
              switch (nAction) {
                case MotionEvent.ACTION_DOWN:
                  war_rl_question_draw_canvas_line.pathMoveTo(curX,curY);
                  break;
                case MotionEvent.ACTION_MOVE:
                  war_rl_question_draw_canvas_line.pathLineTo(curX,curY);
                  break;
                case MotionEvent.ACTION_UP:
                  war_rl_question_draw_canvas_line.pathReset();
                  checkBogiSelectWithLine(false,BogiList.RIGHT_2,curX,curY);
                  break;
                default:
                  break;
              }
              return false;
            }
          });
        }else{
          pathImage = getContentsPath()+rightBogiArray.get(1);
          imgFile = new File(pathImage);
          if (imgFile.exists()) {
            imageBitmapRightBogi2 = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
            Drawable drawable5 = new BitmapDrawable(imageBitmapRightBogi2);
            mMission_right_bogi_2_image.setImageDrawable(drawable5);
            mMission_right_bogi_2_image.setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                Intent intent_war_wrong_answer = new Intent(getApplicationContext(), CTWarBogiImageView.class);
                intent_war_wrong_answer.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                intent_war_wrong_answer.putExtra("isFromTreasure", isTreasureContents);
                intent_war_wrong_answer.putExtra("bogiImage", getContentsPath()+rightBogiArray.get(1));
                startActivity(intent_war_wrong_answer);
              }
            });
            mMission_right_bogi_2_image.setOnTouchListener(new View.OnTouchListener() {
              @Override
              public boolean onTouch(View v, MotionEvent event) {
                int[] location = new int[2];
                mMission_right_bogi_2_image.getLocationOnScreen(location);
                int statusBar = getStatusBarSize();

                final int nAction = event.getAction();
                float curX = location[0] + event.getX();
                float curY = location[1] + event.getY() - statusBar;
                switch (nAction) {
                  case MotionEvent.ACTION_DOWN:
                    war_rl_question_draw_canvas_line.pathMoveTo(curX,curY);
                    break;
                  case MotionEvent.ACTION_MOVE:
                    war_rl_question_draw_canvas_line.pathLineTo(curX,curY);
                    break;
                  case MotionEvent.ACTION_UP:
                    war_rl_question_draw_canvas_line.pathReset();
                    checkBogiSelectWithLine(false,BogiList.RIGHT_2,curX,curY);
                    break;
                  default:
                    break;
                }
                return false;
              }
            });
          }
        }

        mMission_right_bogi_3_line = findViewById(R.id.war_right_bogi_3_line);
        mMission_right_bogi_3 = findViewById(R.id.war_right_bogi_3);
        mMission_right_bogi_3.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            selectBogi(BogiList.RIGHT_3);
          }
        });
        mMission_right_bogi_3.setOnTouchListener(new View.OnTouchListener() {
          @Override
          public boolean onTouch(View v, MotionEvent event) {
            int[] location = new int[2];
            mMission_right_bogi_3.getLocationOnScreen(location);
            int statusBar = getStatusBarSize();

            final int nAction = event.getAction();
            float curX = location[0] + event.getX();
            float curY = location[1] + event.getY() - statusBar;
            switch (nAction) {
              case MotionEvent.ACTION_DOWN:
                war_rl_question_draw_canvas_line.pathMoveTo(curX,curY);
                break;
              case MotionEvent.ACTION_MOVE:
                war_rl_question_draw_canvas_line.pathLineTo(curX,curY);
                break;
              case MotionEvent.ACTION_UP:
                war_rl_question_draw_canvas_line.pathReset();
                checkBogiSelectWithLine(false,BogiList.RIGHT_3,curX,curY);
                break;
              default:
                break;
            }
            return false;
          }
        });
        mMission_right_bogi_3_text = findViewById(R.id.war_right_bogi_3_text);
        mMission_right_bogi_3_image = findViewById(R.id.war_right_bogi_3_image);
        if(rightBogiTypeArray.get(2).equals("0")){
          mMission_right_bogi_3_text.setText(""+rightBogiArray.get(2));
          mMission_right_bogi_3_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              selectBogi(BogiList.RIGHT_3);
            }
          });
          mMission_right_bogi_3_text.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
              int[] location = new int[2];
              mMission_right_bogi_3_text.getLocationOnScreen(location);
              int statusBar = getStatusBarSize();

              final int nAction = event.getAction();
              float curX = location[0] + event.getX();
              float curY = location[1] + event.getY() - statusBar;
              switch (nAction) {
                case MotionEvent.ACTION_DOWN:
                  war_rl_question_draw_canvas_line.pathMoveTo(curX,curY);
                  break;
                case MotionEvent.ACTION_MOVE:
                  war_rl_question_draw_canvas_line.pathLineTo(curX,curY);
                  break;
                case MotionEvent.ACTION_UP:
                  war_rl_question_draw_canvas_line.pathReset();
                  checkBogiSelectWithLine(false,BogiList.RIGHT_3,curX,curY);
                  break;
                default:
                  break;
              }
              return false;
            }
          });
        }else{
          pathImage = getContentsPath()+rightBogiArray.get(2);
          imgFile = new File(pathImage);
          if (imgFile.exists()) {
            imageBitmapRightBogi3 = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
            Drawable drawable6 = new BitmapDrawable(imageBitmapRightBogi3);
            mMission_right_bogi_3_image.setImageDrawable(drawable6);
            mMission_right_bogi_3_image.setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                Intent intent_war_wrong_answer = new Intent(getApplicationContext(), CTWarBogiImageView.class);
                intent_war_wrong_answer.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                intent_war_wrong_answer.putExtra("isFromTreasure", isTreasureContents);
                intent_war_wrong_answer.putExtra("bogiImage", getContentsPath()+rightBogiArray.get(2));
                startActivity(intent_war_wrong_answer);
              }
            });
            mMission_right_bogi_3_image.setOnTouchListener(new View.OnTouchListener() {
              @Override
              public boolean onTouch(View v, MotionEvent event) {
                int[] location = new int[2];
                mMission_right_bogi_3_image.getLocationOnScreen(location);
                int statusBar = getStatusBarSize();

                final int nAction = event.getAction();
                float curX = location[0] + event.getX();
                float curY = location[1] + event.getY() - statusBar;
                switch (nAction) {
                  case MotionEvent.ACTION_DOWN:
                    war_rl_question_draw_canvas_line.pathMoveTo(curX,curY);
                    break;
                  case MotionEvent.ACTION_MOVE:
                    war_rl_question_draw_canvas_line.pathLineTo(curX,curY);
                    break;
                  case MotionEvent.ACTION_UP:
                    war_rl_question_draw_canvas_line.pathReset();
                    checkBogiSelectWithLine(false,BogiList.RIGHT_3,curX,curY);
                    break;
                  default:
                    break;
                }
                return false;
              }
            });
          }
        }
        String pathImage = getContentsPath()+"question_title.png";
        imgFile = new File(pathImage);
        if(imgFile.exists()){
          war_rg_line_title_image.setVisibility(View.VISIBLE);
          imageBitmapBg = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
          war_rg_line_title_image.setImageBitmap(imageBitmapBg);
        }else{
          war_rg_line_title_image.setVisibility(View.INVISIBLE);
        }
      }

      vibrator = (Vibrator) getApplicationContext().getSystemService(VIBRATOR_SERVICE);

      tv_title = (TextView) findViewById(R.id.tv_title);
      // Title comes from the global mission list, not from the database row.
      tv_title.setText(PelrolixConfig.instance().getGloablEMC().get(mission_index).g_mission_title);

      String now_style_1 = PelrolixConfig.instance().getGlobalEC().get(PelrolixConfig.instance().getGlobalCP().g_EduListIndex).g_contents_style;
      if (PelrolixConfig.instance().noSwipeAndShowNaviAtBottomAndIctStyle(now_style_1)) {
        tv_title.setVisibility(View.INVISIBLE);
      }

      war_rl_page_progress_bar_bg = (RelativeLayout)findViewById(R.id.war_rl_page_progress_bar_bg);
      war_rl_page_progress_bar_point = (RelativeLayout)findViewById(R.id.war_rl_page_progress_bar_point);

      String now_style_2 = PelrolixConfig.instance().getGlobalEC().get(PelrolixConfig.instance().getGlobalCP().g_EduListIndex).g_contents_style;
      if (PelrolixConfig.instance().noSwipeAndShowNaviAtBottomAndIctStyle(now_style_2)) {
        // The progress point uses the ict-style drawable or the treasure one; treasure is applied
        // last and wins when both apply.
        war_rl_page_progress_bar_point.setBackgroundResource(R.drawable.ct_seekbar_layout_ictstyle);
      }

      if (isTreasureContents) {
        war_rl_page_progress_bar_point.setBackgroundResource(R.drawable.ct_seekbar_layout_tr);
      }

      mBtn_back = (ImageButton)findViewById(R.id.war_btn_back);
      mBtn_back.setOnClickListener(this);
      // Long press on back is the fallback for the NFC check: holding it 2000 ms on the NFC screen
      // continues as if the tag matched.
      mBtn_back.setOnTouchListener(new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
          int nAction = event.getAction();
          switch (nAction) {
            case MotionEvent.ACTION_UP:
              // Example: press at t and release at t + 2500 ms; message 100 already fired at t +
              // 2000, and returning true consumes the release so no back click follows. Releasing
              // sooner removes message 100 and returns false, so the click shows the back dialog.
              if (checkLongKey) {
                checkLongKey = false;
                upKeyTime = System.currentTimeMillis();
                handler.removeMessages(100);
                if (upKeyTime - downKeyTime >= 2000) {
                  downKeyTime = 0;
                  return true;
                }else {
                  downKeyTime = 0;
                  return false;
                }

              }
              break;
            case MotionEvent.ACTION_DOWN:
              // Long press counts only on the NFC screen, where it schedules the same message 100
              // a matching tag sends.
              if (currentState == WarState.NFC) {
                Message message = handler.obtainMessage();
                message.what = 100;
                handler.sendMessageDelayed(message, 2000);
                checkLongKey = true;
                downKeyTime = System.currentTimeMillis();
              }
              break;
            default:
              break;
          }
          return false;
        }
      });

      // Next and previous share onClick with the other buttons; previous starts hidden and each
      // state decides when it shows.
      war_btn_next_rl = (RelativeLayout)findViewById(R.id.war_btn_next_rl);
      war_btn_next_rl.setOnClickListener(this);
      mBtn_seconds = (Button)findViewById(R.id.war_btn_seconds);
      mBtn_seconds.setVisibility(View.INVISIBLE);
      war_btn_prev_rl = (RelativeLayout)findViewById(R.id.war_btn_prev_rl);
      war_btn_prev_rl.setOnClickListener(this);
      war_btn_prev_rl.setVisibility(View.INVISIBLE);

      mVideoView = (VideoView) findViewById(R.id.war_vv_surface_view);
      mMissionDesc = (ImageView)findViewById(R.id.war_lv_desc);
      mMissionDesc.setVisibility(View.GONE);

      war_report_nfc_layout = findViewById(R.id.war_report_nfc_layout);
      war_report_nfc_layout.setVisibility(View.INVISIBLE);
      war_lv_nfc = (ImageView)findViewById(R.id.war_lv_nfc);
      war_lv_nfc_back = (Button)findViewById(R.id.war_lv_nfc_back);
      if (isTreasureContents) {
        war_lv_nfc_back.setBackgroundResource(R.drawable.z_ct_btn_style_2_tr);
      }
      // Leaving from the NFC screen goes through the same confirm dialog as back.
      war_lv_nfc_back.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          showBackPopup();
        }
      });

      war_lv_fake_call = findViewById(R.id.war_lv_fake_call);
      war_lv_fake_call.setVisibility(View.GONE);
      war_lv_fake_call_anim = findViewById(R.id.war_lv_fake_call_anim);
      // The ringing animation is the view's background drawable and runs from creation; its layout
      // is shown only for intro type 2.
      war_lv_fake_call_anim_drawable = (AnimationDrawable)war_lv_fake_call_anim.getBackground();
      war_lv_fake_call_anim_drawable.start();
      war_lv_fake_call_ok = findViewById(R.id.war_lv_fake_call_ok);
      // Answering the fake call acts as the next button.
      war_lv_fake_call_ok.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          war_btn_next_rl.performClick();
        }
      });

      // Database flags are ints where 1 means yes; anything else, including -1 for no row, means
      // no.
      if (mDBA_has_intro == 1) {
        mIsIntroExisted = true;
      }else {
        mIsIntroExisted = false;
      }
      if (mDBA_has_closing == 1) {
        mIsOutroExisted = true;
      }else {
        mIsOutroExisted = false;
      }

      if (mDBA_closing_type == 1) {
        mIsOutroImage = true;
      }else {
        mIsOutroImage = false;
      }

      // A "start" NFC mission not yet at status "4" begins on the tag screen; everything else goes
      // through checkIntro.
      if (war_nfc.equals("start") && (!PelrolixConfig.instance().getGloablEMC().get(mission_index).g_mission_status.equals("4"))) {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        currentState = WarState.NFC;

        mVideoView.setVisibility(View.GONE);
        mMissionDesc.setVisibility(View.GONE);

        war_report_nfc_layout.setVisibility(View.VISIBLE);
        // The top bar shows only when nfc.png exists, so back stays reachable while next stays
        // hidden until a tag or long press passes.
        pathImage = getContentsPath()+NFC_FILE_NAME;
        imgFile = new File(pathImage);
        if (imgFile.exists()) {
          imageBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
          war_lv_nfc.setImageBitmap(imageBitmap);

          war_top_layout.setVisibility(View.VISIBLE);
          war_bottom_layout.setVisibility(View.INVISIBLE);
        }
        startMusic(NFC_FILE_NAME);
      }
      else {
        checkIntro();
      }

      // Question containers start hidden; the DESC-to-QUESTION step makes them visible.
      war_rl_question_ext = findViewById(R.id.war_rl_question_ext);
      war_rl_question_ext.setVisibility(View.GONE);
      war_rl_question_ext_bg = findViewById(R.id.war_rl_question_ext_bg);
      war_rl_question_ext_bg.setVisibility(View.GONE);

      war_lv_desc_scroll = (ScrollView)findViewById(R.id.war_lv_desc_scroll);
      // When the user scrolls a long slide to its bottom, the bars appear. The fake-call intro is
      // skipped because it does not use the slide view.
      war_lv_desc_scroll.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
        @Override
        public void onScrollChanged() {
          if (currentState == WarState.INTRO && mDBA_intro_type == 2) {
            return;
          }

          int maxScroll;
          int currentScroll;

          currentScroll = war_lv_desc_scroll.getScrollY();
          // maxScroll is the content height beyond the viewport: child bottom 3000 with view
          // height 1800 gives 1200, and scrollY equal to it means the bottom is reached.
          maxScroll = war_lv_desc_scroll.getChildAt(0).getBottom() - war_lv_desc_scroll.getHeight();

          if ((maxScroll == currentScroll)) {
            CLog.d("ijk_ct", "CTWarMissionActivityExt scroll here is at the bottom!!!!! ");
            if (war_bottom_layout.getVisibility() != View.VISIBLE){
              String now_style = PelrolixConfig.instance().getGlobalEC().get(PelrolixConfig.instance().getGlobalCP().g_EduListIndex).g_contents_style;
              if (PelrolixConfig.instance().noSwipeAndShowNaviAtBottomAndIctStyle(now_style)) {
                war_top_layout.setVisibility(View.VISIBLE);
                war_bottom_layout.setVisibility(View.VISIBLE);
              } else{
                showTopBottomLayout(true);
              }

            }
          }
        }
      });

	    war_rl_question_text_edit = findViewById(R.id.war_rl_question_text_edit);
      if (isTreasureContents) {
          war_rl_question_text_edit.setHintTextColor(Color.WHITE);
      }
	    // mDBA_description is the input hint for text answers; equals is called on it, so the
	    // query must leave it non-null.
	    if (!mDBA_description.equals("")) {
        war_rl_question_text_edit.setHint(mDBA_description);
      }
      // other_info may carry {"text_color":"#RRGGBB"}; the value must be a color Color.parseColor
      // accepts.
      String other_info = PelrolixConfig.instance().getGlobalEC().get(pos).g_other_info;
      if (other_info != null && !other_info.equals("") && !other_info.equals("null") && other_info != null) {
        try {
          JSONObject jsonObj = new JSONObject(other_info);
          String text_color = jsonObj.getString("text_color");
          int hexColor = Color.parseColor(text_color);
          war_rl_question_text_edit.setTextColor(hexColor);
        } catch (JSONException e) {
          e.printStackTrace();
        }
      }

	    war_rl_question_text_done = (Button)findViewById(R.id.war_rl_question_text_done);
      war_rl_question_text_done.setVisibility(View.INVISIBLE);
      if (isTreasureContents) {
        war_rl_question_text_done.setBackgroundResource(R.drawable.z_ct_btn_style_2_tr);
      }

      String file_path_question_done = getContentsPathForMapFolder()+"b_question_done.png";
      imgFile = new File(file_path_question_done);
      if (imgFile.exists()) {
        Bitmap myBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
        Drawable drawable_1 = new BitmapDrawable(myBitmap);
        war_rl_question_text_done.setBackground(drawable_1);
      }

	    // Done submits text and tile answers through the next button.
	    war_rl_question_text_done.setOnClickListener(new View.OnClickListener() {
	      @Override
        public void onClick(View v) {
          war_btn_next_rl.performClick();
        }
      });

      // {"1":"ok1.png","2":"ok2.png"} gives two success slides, while a plain "ok.png" fails to
      // parse and becomes the only slide.
      try {
        JSONObject jsonObj = new JSONObject(mDBA_success_image);
        successArrarySize = jsonObj.length();
        successArrary = new ArrayList<String>();
        for(int i=0; i<successArrarySize; i++){
          successArrary.add(jsonObj.getString(String.valueOf(i+1)));
        }
      } catch (JSONException e) {
        CLog.d("ijk_ct", "success is not json!!!");
        successArrarySize = 1;
        successArrary = new ArrayList<String>();
        successArrary.add(mDBA_success_image);
      }

      mBg = (ImageView)findViewById(R.id.war_iv_bg);

      // Background is looked up in the mission folder first, then in the shared map folder.
      pathImage = getContentsPath()+mDBA_bg_img;
      imgFile = new File(pathImage);
      if (!imgFile.exists()) {
        pathImage = getContentsPathForMapFolder()+mDBA_bg_img;
      }
      imgFile = new File(pathImage);
      if (imgFile.exists()) {
        imageBitmapBg = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
        Drawable drawableBg = new BitmapDrawable(imageBitmapBg);
        mBg.setBackground(drawableBg);
      }

      // Example: intro 1, three description pages, one question, two success pages, no portfolio
      // and an outro give 1 + 3 + 1 + 2 + 0 + 1 = 8 steps.
      totalMissionCount = 0;
      currentMissionIndex = 1;
      if (mIsIntroExisted) {
        totalMissionCount++;
      }
      totalMissionCount = totalMissionCount + explainArrarySize;
      // The question counts as a step unless the row says "auto_pass" or "only_explain", which
      // skip it.
      if (!mDBA_qnabody_img.equals("auto_pass") && !mDBA_qnabody_img.equals("only_explain")) {
        totalMissionCount++;
      }
      totalMissionCount = totalMissionCount + successArrarySize;
      totalMissionCount = totalMissionCount + portfolioArrarySize;
      if (mIsOutroExisted) {
        totalMissionCount++;
      }

      // Registered before the AR screen can start and unregistered in onDestroy.
      registerRefreshUnityARReceiver();

      war_timer_layout = (RelativeLayout)findViewById(R.id.war_timer_layout);
      war_timer_img = (ImageView)findViewById(R.id.war_timer_img);

      if (PelrolixConfig.instance().getGloablEMC().get(mission_index).g_mission_timer_max == null) {
        remain_time = 0L;
      }else {
        // The limit is in minutes: "10" gives 10 * 60 * 1000 = 600000 ms. Non-numeric text makes
        // parseLong throw.
        remain_time = Long.parseLong(PelrolixConfig.instance().getGloablEMC().get(mission_index).g_mission_timer_max) * 60 * 1000;
      }

      // A mission already at status "4" hides the timer, though remain_time still drives the
      // TimerTask.
      if (remain_time > 0 && !PelrolixConfig.instance().getGloablEMC().get(mission_index).g_mission_status.equals("4")) {
        war_timer_layout.setVisibility(View.VISIBLE);
        String file_path_timer = getContentsPathForMapFolder()+"b_timer.png";
        imgFile = new File(file_path_timer);
        if (imgFile.exists()) {
          Bitmap myBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
          Drawable drawable_1 = new BitmapDrawable(myBitmap);
          war_timer_img.setBackground(drawable_1);
        }
      }else {
        war_timer_layout.setVisibility(View.INVISIBLE);
      }

      // Tapping the timer shows a one-row list with the live remaining time; saveCurrentTimer
      // refreshes that row each second and dismisses the dialog at zero.
      war_timer_layout.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          if (remain_time > 0) {
            timerStringArray[0] = timerString;
            timer_popup = new AlertDialog.Builder(CTWarMissionActivityExt.this);
            timer_popup.setTitle(R.string.ct_string_210);
            timer_popup.setItems(timerStringArray, null)
                .setCancelable(false)
                .setPositiveButton(R.string.com_02, new DialogInterface.OnClickListener() {
                  public void onClick(DialogInterface dialog, int id) {

                  }
                });
            alert_timer_popup = timer_popup.create();
            alert_timer_popup.show();
          }

        }
      });

    }

  }

	/**
	 * Views have their measured size by the time focus changes, and showPrgoressPage needs the
	 * progress background's width.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		showPrgoressPage();
		super.onWindowFocusChanged(hasFocus);
	}

	/**
	 * Offered when the AR page was passed before or debug mode is on: yes counts the slide as
	 * answered and advances, and no opens AR again.
	 */
	private void showARPageAutoPass(final String arPageNo){
		if (isShowingARAutoPass){
			return;
		}
		isShowingARAutoPass = true;

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.ct_string_229);
		builder.setMessage(getString(R.string.ct_string_228)).setCancelable(false)
				.setPositiveButton(R.string.csf_op3,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								isShowingARAutoPass = false;
								isAnswer = true;
								war_btn_next_rl.performClick();
							}
						}).setNegativeButton(R.string.csf_op4,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						isShowingARAutoPass = false;
						startAR(arPageNo);
					}
				});
		AlertDialog alert = builder.create();
		alert.show();
	}



	/**
	 * Confirm before leaving. Leaving still reports a first completion if the status became "4"
	 * during this visit.
	 */
	private void showBackPopup(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.ct_string_227);
		builder.setMessage(getString(R.string.ct_string_226)).setCancelable(false)
				.setPositiveButton(R.string.csf_op3,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
									finishWithFirstComplete();
							}
						}).setNegativeButton(R.string.csf_op4,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
					}
				});
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Formats the remaining time each second. At zero or below it cancels the timer, hides the
	 * timer view and closes its dialog; the mission itself continues.
	 */
	private void saveCurrentTimer(long millisUntilFinished) {
		if (millisUntilFinished <= 0){
			mTimer.cancel();
			war_timer_layout.setVisibility(View.INVISIBLE);
			if (alert_timer_popup != null){
				alert_timer_popup.dismiss();
			}
		} else {
			// Example: 3725000 ms gives 1 hour, (3725000 / 60000) % 60 = 2 minutes and (3725000 /
			// 1000) % 60 = 5 seconds.
			Long tempLong = millisUntilFinished / (1000 * 60 * 60);
			minAndScore =(millisUntilFinished / (1000 * 60)) % 60;
			Long tempSecond = (millisUntilFinished / 1000) % 60;

			// Hours appear only from one hour up; below that the text is minutes and seconds.
			if (tempLong > 0){
				timerString = ""+tempLong+getString(R.string.ct_string_211)+" "+minAndScore+getString(R.string.ct_string_212)+" "+tempSecond+getString(R.string.ct_string_213);
			} else {
				timerString = ""+minAndScore+getString(R.string.ct_string_212)+" "+tempSecond+getString(R.string.ct_string_213);
			}

			// Refreshes the open dialog's single row from the shared array.
			if (alert_timer_popup != null){
				timerStringArray[0] = timerString;
				((ArrayAdapter)alert_timer_popup.getListView().getAdapter()).notifyDataSetChanged();
			}
		}
	}

	// timer save
	private void saveTimer(long millisUntilFinished){
		// The key is email id + "_timer_" + mission code + "_" + edu code, so each user, mission
		// and content keeps its own remaining time; commit writes synchronously.
		CLog.d("ijk_timer", "mission - save timer and "+millisUntilFinished);
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		SharedPreferences.Editor editor = sp.edit();
		int g_EduListIndex = PelrolixConfig.instance().getGlobalCP().g_EduListIndex;
		PelrolixConfig.EduConf eduConf = PelrolixConfig.instance().getGlobalEC().get(g_EduListIndex);
		String edu_code = eduConf.g_edu_code;
		editor.putLong(PelrolixConfig.instance().getEmailId()+"_timer_"+mission_code+"_"+edu_code, millisUntilFinished);
		editor.commit();
	}

	// timer load
	private long getTimer(){
		// -1 when nothing was saved; onResume treats -1 as no saved value.
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		int g_EduListIndex = PelrolixConfig.instance().getGlobalCP().g_EduListIndex;
		PelrolixConfig.EduConf eduConf = PelrolixConfig.instance().getGlobalEC().get(g_EduListIndex);
		String edu_code = eduConf.g_edu_code;
		return sp.getLong(PelrolixConfig.instance().getEmailId()+"_timer_"+mission_code+"_"+edu_code, -1);
	}

	// ar page no save
	private void saveARPageNo(String pageNo){
		// One key per AR page: email id, mission code, edu code and page number, with value "Y".
		CLog.d("ijk_ar_page_save", "save ar page no is "+pageNo);
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		SharedPreferences.Editor editor = sp.edit();
		int g_EduListIndex = PelrolixConfig.instance().getGlobalCP().g_EduListIndex;
		PelrolixConfig.EduConf eduConf = PelrolixConfig.instance().getGlobalEC().get(g_EduListIndex);
		String edu_code = eduConf.g_edu_code;
		editor.putString(PelrolixConfig.instance().getEmailId()+"_ar_page_save_no_"+mission_code+"_"+edu_code+"_"+pageNo, "Y");
		editor.commit();
	}

	// get ar page no
	private String getARPageNo(String pageNo){
		// "N" when the page was never passed; onClick compares the result with "Y".
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		int g_EduListIndex = PelrolixConfig.instance().getGlobalCP().g_EduListIndex;
		PelrolixConfig.EduConf eduConf = PelrolixConfig.instance().getGlobalEC().get(g_EduListIndex);
		String edu_code = eduConf.g_edu_code;
		return sp.getString(PelrolixConfig.instance().getEmailId()+"_ar_page_save_no_"+mission_code+"_"+edu_code+"_"+pageNo, "N");
	}

	/**
	 * The "user_debug_mode" preference lets any AR slide be skipped through the auto-pass dialog.
	 */
	private boolean getUserDebugMode() {
		return PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
				.getBoolean("user_debug_mode", false);
	}

    /**
     * Picks the first slide when no NFC check comes first, or after it. With an intro, type 1
     * shows an image, type 2 the fake call, and any other type plays a video; without one, DESC
     * starts on page 0.
     */
    private void checkIntro(){
		if (mIsIntroExisted){
			currentState = WarState.INTRO;
			// intro type 1: image, 2: fake call, otherwise: video
			if (mDBA_intro_type == 1){
				mVideoView.setVisibility(View.GONE);
				pathImage = getContentsPath()+mDBA_intro_media;

				imgFile = new File(pathImage);
				if(imgFile.exists()){
					imageBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
					mMissionDesc.setImageBitmap(imageBitmap);

					int g_EduListIndex = PelrolixConfig.instance().getGlobalCP().g_EduListIndex;
					PelrolixConfig.EduConf eduConf = PelrolixConfig.instance().getGlobalEC().get(g_EduListIndex);
					String g_contents_style = eduConf.g_contents_style;

					// For styles accepted by noSwipeAndShowNaviAtBottomAndIctStyle, the bars are
					// forced visible when the image fits on one screen, since scrolling to the
					// bottom cannot reveal them.
					if (PelrolixConfig.instance().noSwipeAndShowNaviAtBottomAndIctStyle(g_contents_style) && checkShowNavigationKey(imageBitmap)){
						war_top_layout.setVisibility(View.VISIBLE);
						war_bottom_layout.setVisibility(View.VISIBLE);
					}
				}

				mMissionDesc.setVisibility(View.VISIBLE);
				stopMusic();
				// stopMusic first so clips do not overlap; startMusic plays the image's same-named
				// mp3.
				startMusic(mDBA_intro_media);

			} else if (mDBA_intro_type == 2){
				mVideoView.setVisibility(View.GONE);
				mMissionDesc.setVisibility(View.GONE);
				war_lv_fake_call.setVisibility(View.VISIBLE);

				stopMusic();
				startMusic(mDBA_intro_media);

			} else {
				stopMusic();
				mVideoView.setVisibility(View.VISIBLE);
				mMissionDesc.setVisibility(View.GONE);
				pathImage = getContentsPath()+mDBA_intro_media;

				imgFile = new File(pathImage);
				// The video is looked up in the mission folder first, then in the map folder.
				if(!imgFile.exists()){
					pathImage = getContentsPathForMapFolder()+mDBA_intro_media;
				}

				setVideoView("file://"+pathImage);

				int g_EduListIndex = PelrolixConfig.instance().getGlobalCP().g_EduListIndex;
				PelrolixConfig.EduConf eduConf = PelrolixConfig.instance().getGlobalEC().get(g_EduListIndex);
				String g_contents_style = eduConf.g_contents_style;

				if (PelrolixConfig.instance().noSwipeAndShowNaviAtBottomAndIctStyle(g_contents_style)){
					war_top_layout.setVisibility(View.VISIBLE);
					war_bottom_layout.setVisibility(View.VISIBLE);
				}

				// Orientation follows the sensor only while a video plays; the completion listener
				// and later state changes return to portrait.
				mVideoView.start();
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
			}

		} else {
			// No intro: start on description page 0, with previous hidden because nothing comes
			// before it.
			currentState = WarState.DESC;
			mVideoView.setVisibility(View.GONE);
			mMissionDesc.setVisibility(View.GONE);
			pathImage = getContentsPath()+explainArrary.get(0);
			explainArraryCurrentIndex = 0;

			imgFile = new File(pathImage);
			if(imgFile.exists()){
				imageBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
				mMissionDesc.setImageBitmap(imageBitmap);

				int g_EduListIndex = PelrolixConfig.instance().getGlobalCP().g_EduListIndex;
				PelrolixConfig.EduConf eduConf = PelrolixConfig.instance().getGlobalEC().get(g_EduListIndex);
				String g_contents_style = eduConf.g_contents_style;

				if (PelrolixConfig.instance().noSwipeAndShowNaviAtBottomAndIctStyle(g_contents_style) && checkShowNavigationKey(imageBitmap)){
					war_top_layout.setVisibility(View.VISIBLE);
					war_bottom_layout.setVisibility(View.VISIBLE);
				}
			}

			mMissionDesc.setVisibility(View.VISIBLE);
			war_btn_prev_rl.setVisibility(View.INVISIBLE);

			stopMusic();
			startMusic(explainArrary.get(0));
		}
	}

	/**
	 * True when missionId appears in the config's dolbal mission index list.
	 */
	private boolean isDolbalMission(int missionId) {
		int len = PelrolixConfig.instance().getDolbalMissionIndex().size();
		for (int i = 0; i < len; i++) {
			if (PelrolixConfig.instance().getDolbalMissionIndex().get(i).intValue() == missionId) {
				return true;
			}
		}
		return false;
	}

    /**
     * Blocks repeated AR clicks until message 10 clears it 3000 ms later.
     */
    private Boolean isARStart = false;

        /**
         * Single click handler for back, AR, hint, next (also the next-mission and retry buttons)
         * and previous. Next advances the state machine one slide and previous steps back, each
         * keeping currentMissionIndex in step for the progress bar.
         */
        @Override
        public void onClick(View v) {
            if (v == mBtn_back) {
                showBackPopup();
            }else if(v == war_btn_ar) {
                // The first click sets the guard and schedules its release, so a burst of taps
                // starts one AR screen.
                if(!isARStart) {
                    isARStart = true;
                    Message message = handler.obtainMessage();
                    message.what = 10;
                    handler.sendMessageDelayed(message, 3000);
                    // From API 23, camera and storage are runtime permissions, so
                    // checkVerifyPermission asks first; older versions start AR directly.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        checkVerifyPermission();
                    } else {
                        startAR(mDBA_arfile_name);
                    }
                }
            }
            else if(v == war_btn_hint) {
                // A mission that already used a hint shows it again at no cost. Otherwise the
                // remaining quota is hint_number minus hints used across the content: 3 - 1 = 2
                // offers the confirm dialog, and 3 - 3 = 0 shows the exceeded message.
                if(getHintUsedBefore()) {
                    showHintPopup();
                } else {
                    int hint_left_number = hint_number - getUsedHintCount();
                    if(hint_left_number <= 0) {
                        showHintExceed(hint_number);
                    }  else {
                        showHintCountPopup(hint_number, hint_left_number);
                    }
                }
        }
        else if(v == war_btn_next_rl || v == war_btn_next_mission || v == war_btn_again) {
            // DESC and SUCCESS slides mapped to an AR number cannot be passed until the AR is
            // answered or skipped through the auto-pass dialog.
            if(currentState == WarState.DESC || currentState == WarState.SUCCESS) {
                // The AR number comes from the current slide's file: the description page in DESC,
                // the success page in SUCCESS.
                int arNo = currentState == WarState.DESC?getARNo(explainArrary.get(explainArraryCurrentIndex)):getARNo(successArrary.get(successArraryCurrentIndex));
                if(arNo != -1) {
                    if (!isAnswer) {//last slide && isAnswer == false
                        if (getARPageNo("" + arNo).equals("Y") || getUserDebugMode() ) {
                            showARPageAutoPass("" + arNo);
                        } else {
                            startAR("" + arNo);
                        }
                        // Returns without advancing; the AR broadcast or the auto-pass dialog
                        // clicks next again with isAnswer true.
                        return;
                    } else {
                        // Consumes the answer flag so the next AR slide asks again.
                        isAnswer = false;
                    }
                }
            }

            // Every next click first resets the bars for fixed-bar styles.
            if(PelrolixConfig.instance().noSwipeAndShowNaviAtBottomAndIctStyle(PelrolixConfig.instance().getGlobalEC().get(PelrolixConfig.instance().getGlobalCP().g_EduListIndex).g_contents_style)) {
                if(showNaviAlways) {
                    war_top_layout.setVisibility(View.VISIBLE);
                    war_bottom_layout.setVisibility(View.VISIBLE);
                } else {
                    war_top_layout.setVisibility(View.INVISIBLE);
                    war_bottom_layout.setVisibility(View.INVISIBLE);
                }
            }
            if(PelrolixConfig.instance().getMagnifyPortfolio()) {
                clearZoomRatio();
            }
            // While the retry dialog for the last mission is up, next does nothing.
            if(isShowingNetworkErrorPopup && isLastMission()){
                return;
            }

            if(currentState == WarState.INTRO) {
                // "intro" missions put the tag check between the intro and the first description
                // page.
                if(war_nfc.equals("intro")&& !PelrolixConfig.instance().getGloablEMC().get(mission_index).g_mission_status.equals("4")) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    currentState = WarState.NFC;
                    mVideoView.setVisibility(View.GONE);
                    mMissionDesc.setVisibility(View.GONE);
                    war_report_nfc_layout.setVisibility(View.VISIBLE);
                    pathImage = getContentsPath() + NFC_FILE_NAME;
                    imgFile = new File(pathImage);
                    if (imgFile.exists()) {
                        imageBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
                        war_lv_nfc.setImageBitmap(imageBitmap);
                        war_top_layout.setVisibility(View.VISIBLE);
                        war_bottom_layout.setVisibility(View.INVISIBLE);
                    }
                    startMusic(NFC_FILE_NAME);
                } else {
                    nextAfterIntro();
                }

            } else if(currentState == WarState.DESC) {
                // Example with three pages: the index goes 0, 1, 2, and the next click makes it 3,
                // which leaves DESC. goBackToDescLast later subtracts one to return to page 2.
                explainArraryCurrentIndex ++;
                if(explainArraryCurrentIndex < explainArrarySize) {
                    war_lv_desc_scroll.setScrollY(0);
                    // Only one full-size slide bitmap is kept. It is recycled before the next
                    // decode, and the view is cleared right after, before it draws again.
                    if(imageBitmap!=null){
                        imageBitmap.recycle();
                    }
                    mMissionDesc.setImageBitmap(null);
                    pathImage = getContentsPath() + explainArrary.get(explainArraryCurrentIndex);
                    //틀린 경우 이미지는 없고  qnABody.jpg none이 넘어옴
                    imgFile = new File(pathImage);
                    // A missing file leaves the view empty and the old sound playing, but the
                    // index and progress still move forward.
                    if(imgFile.exists()) {
                        imageBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());

                        mMissionDesc.setImageBitmap(imageBitmap);

                        if(PelrolixConfig.instance().noSwipeAndShowNaviAtBottomAndIctStyle(PelrolixConfig.instance().getGlobalEC().get(PelrolixConfig.instance().getGlobalCP().g_EduListIndex).g_contents_style)) {
                            if(checkShowNavigationKey(imageBitmap)) {
                                war_top_layout.setVisibility(View.VISIBLE);
                                war_bottom_layout.setVisibility(View.VISIBLE);
                            }
                        }

                        stopMusic();
                        startMusic(explainArrary.get(explainArraryCurrentIndex));
                    }

                    war_btn_prev_rl.setVisibility(View.VISIBLE);
                    currentMissionIndex ++;
                    showPrgoressPage();

                } else {

                    // "only_explain" rows end after the description pages, with no question and no
                    // submit.
                    if(mDBA_qnabody_img.equals("only_explain")) {
                        finish();
                        return;
                    } else if (mDBA_qnabody_img.equals("auto_pass")) {
                        // "auto_pass" rows skip the question and go straight to the success
                        // slides, submitting on the way.
                        currentState = WarState.SUCCESS;
                        war_lv_desc_scroll.setScrollY(0);
                        currentMissionIndex ++;
                        showPrgoressPage();
                        mMissionDesc.setVisibility(View.GONE);

                        if(imageBitmap!=null){
                            imageBitmap.recycle();
                        }
                        mMissionDesc.setImageBitmap(null);

                        System.gc();

                        pathImage = getContentsPath() + successArrary.get(0);
                        successArraryCurrentIndex = 0;
                        imgFile = new File(pathImage);
                        if(imgFile.exists()) {
                            imageBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
                            mMissionDesc.setImageBitmap(imageBitmap);

                            if(PelrolixConfig.instance().noSwipeAndShowNaviAtBottomAndIctStyle(PelrolixConfig.instance().getGlobalEC().get(PelrolixConfig.instance().getGlobalCP().g_EduListIndex).g_contents_style)) {
                                if(checkShowNavigationKey(imageBitmap)) {
                                    war_top_layout.setVisibility(View.VISIBLE);
                                    war_bottom_layout.setVisibility(View.VISIBLE);
                                }
                            }

                            stopMusic();
                            startMusic(successArrary.get(0));
                        }
                        mMissionDesc.setVisibility(View.VISIBLE);
                        if(!isAudioNfc)
                            war_btn_prev_rl.setVisibility(View.INVISIBLE);


                        // Submits as soon as success shows unless the status is already "4";
                        // doRetry true keeps the screen open and shows the retry dialog on network
                        // failure.
                        if (Integer.parseInt(PelrolixConfig.instance().getGloablEMC().get(mission_index).g_mission_status) == 4) {
                            // 미션 이미 성공한 경우는 패스
                        } else {
                            doRetry = true;
                            sendSubmitData();
                        }

                    } else {
                        // A regular question opens in portrait with its type's views.
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                        currentState = WarState.QUESTION;
                        if(PelrolixConfig.instance().noSwipeAndShowNaviAtBottomAndIctStyle(PelrolixConfig.instance().getGlobalEC().get(PelrolixConfig.instance().getGlobalCP().g_EduListIndex).g_contents_style)) {
                            war_top_layout.setVisibility(View.VISIBLE);
                            war_bottom_layout.setVisibility(View.VISIBLE);
                        }
                        war_lv_desc_scroll.setScrollY(0);
                        // The AR button shows only when the row names an AR scene.
                        if (mDBA_arfile_name != null && !mDBA_arfile_name.equals(""))
                            war_btn_ar.setVisibility(View.VISIBLE);
                        else
                            war_btn_ar.setVisibility(View.INVISIBLE);
                        // Reads as (text hint, non-empty and with quota) or hint image.
                        if (mDBA_hint != null && !mDBA_hint.equals("")&& isHintExisted ||isHintImageExisted)
                            war_btn_hint.setVisibility(View.VISIBLE);
                        else
                            war_btn_hint.setVisibility(View.INVISIBLE);

                        currentMissionIndex ++;
                        showPrgoressPage();
                        mMissionDesc.setVisibility(View.GONE);
                        if(imageBitmap!=null){
                            imageBitmap.recycle();
                        }
                        mMissionDesc.setBackground(null);
                        mMissionDesc.setImageBitmap(null);
                        System.gc();

                        // The question background is the qnabody image, with its same-named mp3.
                        pathImage = getContentsPath() + mDBA_qnabody_img;
                        imgFile = new File(pathImage);
                        if (imgFile.exists()) {
                            imageBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
                            BitmapDrawable bdrawable = new BitmapDrawable(imageBitmap);
                            war_rl_question_ext_bg.setBackground(bdrawable);
                        }
                        stopMusic();
                        startMusic(mDBA_qnabody_img);

                        war_rl_question_ext.setVisibility(View.VISIBLE);
                        war_rl_question_ext_bg.setVisibility(View.VISIBLE);
                        war_rl_question_text_done.setVisibility(View.VISIBLE);
                        war_btn_prev_rl.setVisibility(View.VISIBLE);

                        // Type 14 has no submit button: done and next are hidden, and message 2 is
                        // scheduled to pass automatically after accelerometer_auto_pass_time ms.
                        // The listener clicks next itself when all steps pass.
                        if (mission_type.equals("14")) {
                            war_rl_question_text_done.setVisibility(View.INVISIBLE);
                            war_btn_next_rl.setVisibility(View.INVISIBLE);
                            CLog.d("ijk_ict_sensor", "Accelerometer handler start!!!! accelerometer_auto_pass_time is " + accelerometer_auto_pass_time);
                            handlerSecondCount.sendEmptyMessageDelayed(2, accelerometer_auto_pass_time);

                        } else if (mission_type.equals("15")) {
                            // Types 15 to 18 hide the text container and show their own view; done
                            // is hidden because their taps submit by themselves.
                            war_rl_question_ext.setVisibility(View.INVISIBLE);
                            war_question_ox.setVisibility(View.VISIBLE);
                            war_rl_question_text_done.setVisibility(View.INVISIBLE);

                        } else if (mission_type.equals("16")) {
                            war_rl_question_ext.setVisibility(View.INVISIBLE);
                            war_question_four.setVisibility(View.VISIBLE);
                            war_rl_question_text_done.setVisibility(View.INVISIBLE);

                        } else if (mission_type.equals("17")) {
                            war_rl_question_ext.setVisibility(View.INVISIBLE);
                            war_question_short.setVisibility(View.VISIBLE);
                            war_rl_question_text_done.setVisibility(View.INVISIBLE);

                        } else if (mission_type.equals("18")) {
                            war_rl_question_ext.setVisibility(View.INVISIBLE);
                            war_question_line.setVisibility(View.VISIBLE);
                            war_rl_question_draw_canvas.setVisibility(View.VISIBLE);
                            war_rl_question_text_done.setVisibility(View.INVISIBLE);
                        }
                    }


                }
            } else if(currentState == WarState.QUESTION) {

                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

                // An empty type 9 answer only shows a message and stays on the question.
                if (mission_type.equals("9") && war_rl_question_text_edit.getText().toString().trim().equals("")) {
                    Toast.makeText(this, R.string.ct_string_133, Toast.LENGTH_SHORT).show();

                    if(PelrolixConfig.instance().noSwipeAndShowNaviAtBottomAndIctStyle(PelrolixConfig.instance().getGlobalEC().get(PelrolixConfig.instance().getGlobalCP().g_EduListIndex).g_contents_style)) {
                        war_top_layout.setVisibility(View.VISIBLE);
                        war_bottom_layout.setVisibility(View.VISIBLE);
                    }

                } else {

                    // A correct answer moves to the first success slide and submits; a wrong one
                    // shows the fail slide with the retry button.
                    if (isRightAnswer()) {
                        currentState = WarState.SUCCESS;
                        // Restores the next button that type 14 hid when the question opened.
                        if(mission_type.equals("14"))
                            war_btn_next_rl.setVisibility(View.VISIBLE);
                        ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(war_rl_question_text_edit.getWindowToken(), 0);
                        war_lv_desc_scroll.setScrollY(0);
                        war_btn_ar.setVisibility(View.INVISIBLE);
                        war_btn_hint.setVisibility(View.INVISIBLE);
                        war_rl_question_text_done.setVisibility(View.INVISIBLE);
                        currentMissionIndex ++;
                        showPrgoressPage();
                        war_rl_question_ext.setVisibility(View.GONE);
                        if(mission_type.equals("15")) {
                            war_question_ox.setVisibility(View.INVISIBLE);
                        } else if (mission_type.equals("16")) {
                            war_question_four.setVisibility(View.INVISIBLE);
                        } else if (mission_type.equals("17")) {
                            war_question_short.setVisibility(View.INVISIBLE);
                        } else if (mission_type.equals("18")) {
                            war_question_line.setVisibility(View.INVISIBLE);
                            war_rl_question_draw_canvas.setVisibility(View.INVISIBLE);
                        }
                        war_rl_question_ext_bg.setVisibility(View.GONE);
                        if(imageBitmap!=null){
                            imageBitmap.recycle();
                        }
                        war_rl_question_ext_bg.setBackground(null);
                        System.gc();

                        // successArrary.get(0) needs at least one success entry.
                        pathImage = getContentsPath() + successArrary.get(0);
                        successArraryCurrentIndex = 0;
                        imgFile = new File(pathImage);
                        if(imgFile.exists()) {
                            imageBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
                            mMissionDesc.setImageBitmap(imageBitmap);

                            if(PelrolixConfig.instance().noSwipeAndShowNaviAtBottomAndIctStyle(PelrolixConfig.instance().getGlobalEC().get(PelrolixConfig.instance().getGlobalCP().g_EduListIndex).g_contents_style)) {
                                if(checkShowNavigationKey(imageBitmap)) {
                                    war_top_layout.setVisibility(View.VISIBLE);
                                    war_bottom_layout.setVisibility(View.VISIBLE);
                                }
                            }

                            stopMusic();
                            stopEffect();
                            startMusic(successArrary.get(0));
                        }
                        mMissionDesc.setVisibility(View.VISIBLE);
                        war_btn_prev_rl.setVisibility(View.INVISIBLE);

                        if (Integer.parseInt(PelrolixConfig.instance().getGloablEMC().get(mission_index).g_mission_status) == 4) {
                            // 미션 이미 성공한 경우는 패스
                        } else {
                            doRetry = true;
                            sendSubmitData();
                        }


                    } else {
                        // The fail slide takes its own progress step, which FAIL to QUESTION takes
                        // back.
                        currentState = WarState.FAIL;
                        ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(war_rl_question_text_edit.getWindowToken(), 0);
                        war_lv_desc_scroll.setScrollY(0);
                        war_btn_ar.setVisibility(View.INVISIBLE);
                        war_btn_hint.setVisibility(View.INVISIBLE);
                        war_rl_question_text_done.setVisibility(View.INVISIBLE);
                        currentMissionIndex ++;
                        showPrgoressPage();
                        war_rl_question_ext.setVisibility(View.GONE);
                        if(mission_type.equals("15")) {
                            war_question_ox.setVisibility(View.INVISIBLE);
                        } else if (mission_type.equals("16")) {
                            war_question_four.setVisibility(View.INVISIBLE);
                        } else if (mission_type.equals("17")) {
                            war_question_short.setVisibility(View.INVISIBLE);
                        } else if (mission_type.equals("18")) {
                            war_question_line.setVisibility(View.INVISIBLE);
                            war_rl_question_draw_canvas.setVisibility(View.INVISIBLE);
                            // A wrong matching answer clears every connection, so the retry starts
                            // empty.
                            initializeBogi();
                        }
                        war_rl_question_ext_bg.setVisibility(View.GONE);
                        if(imageBitmap!=null){
                            imageBitmap.recycle();
                        }
                        war_rl_question_ext.setBackground(null);
                        war_rl_question_ext_bg.setBackground(null);
                        System.gc();

                        pathImage = getContentsPath() + mDBA_fail_image;
                        imgFile = new File(pathImage);
                        if(imgFile.exists()) {
                            imageBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
                            mMissionDesc.setImageBitmap(imageBitmap);

                            if(PelrolixConfig.instance().noSwipeAndShowNaviAtBottomAndIctStyle(PelrolixConfig.instance().getGlobalEC().get(PelrolixConfig.instance().getGlobalCP().g_EduListIndex).g_contents_style)) {
                                if(checkShowNavigationKey(imageBitmap)) {
                                    war_top_layout.setVisibility(View.VISIBLE);
                                    war_bottom_layout.setVisibility(View.VISIBLE);
                                }
                            }
                            stopMusic();
                            stopEffect();
                            startMusic(mDBA_fail_image);
                        }
                        mMissionDesc.setVisibility(View.VISIBLE);
                        war_btn_prev_rl.setVisibility(View.INVISIBLE);
                        // Retry returns to the question through the same onClick path as next.
                        war_btn_again.setVisibility(View.VISIBLE);
                    }
                }
            } else if(currentState == WarState.SUCCESS) {
                // Steps through success slides; after the last, the flow goes to finishing, the
                // outro or the portfolio.
                successArraryCurrentIndex ++;
                if(successArraryCurrentIndex < successArrarySize) {
                    war_lv_desc_scroll.setScrollY(0);
                    if(imageBitmap!=null){
                        imageBitmap.recycle();
                    }
                    mMissionDesc.setImageBitmap(null);
                    pathImage = getContentsPath() + successArrary.get(successArraryCurrentIndex);
                    imgFile = new File(pathImage);
                    if(imgFile.exists()) {
                        imageBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
                        mMissionDesc.setImageBitmap(imageBitmap);

                        if(PelrolixConfig.instance().noSwipeAndShowNaviAtBottomAndIctStyle(PelrolixConfig.instance().getGlobalEC().get(PelrolixConfig.instance().getGlobalCP().g_EduListIndex).g_contents_style)) {
                            if(checkShowNavigationKey(imageBitmap)) {
                                war_top_layout.setVisibility(View.VISIBLE);
                                war_bottom_layout.setVisibility(View.VISIBLE);
                            }
                        }
                        stopMusic();
                        startMusic(successArrary.get(successArraryCurrentIndex));
                    }
                    war_btn_prev_rl.setVisibility(View.VISIBLE);
                    currentMissionIndex ++;
                    showPrgoressPage();
                } else {
                    war_btn_prev_rl.setVisibility(View.INVISIBLE);
                    // No outro and no portfolio: finish here.
                    if(!mIsOutroExisted && portfolioArrarySize == 0) { //Outro 없고 Portfolio 없으면 바로 보냄
                        if (Integer.parseInt(PelrolixConfig.instance().getGloablEMC().get(mission_index).g_mission_status) == 4) {
                            String missio_title = PelrolixConfig.instance().getGloablEMC().get(mission_index).g_mission_title;
                            if(missionStyle == null || !missionStyle.equals("info"))
                                Toast.makeText(getApplicationContext(), getString(R.string.war_76), Toast.LENGTH_SHORT).show();
                            CLog.d("ijk_war", "war ox 미션 " + missio_title + " 이미 완료한 경우");
                            finishWithFirstComplete();
                        } else {
                            // isSending blocks repeated clicks. With exactly two earlier failures
                            // the result is sent once more with doRetry false; otherwise it was
                            // already sent on reaching success, and message 1 finishes right away.
                            if(!isSending) {
                                isSending = true;
                                if (httpFailCount == 2) {
                                    doRetry = false;
                                    sendSubmitData();
                                } else {
                                    Message message = handler.obtainMessage();
                                    message.what = 1;
                                    handler.sendMessage(message);
                                }
                            }
                        }
                        return;
                    }
                    // An outro without portfolio slides comes straight after success; with
                    // portfolio slides the outro comes after them.
                    if(mIsOutroExisted && portfolioArrarySize == 0) {
                        war_btn_prev_rl.setVisibility(View.INVISIBLE);

                            war_btn_next_mission.setVisibility(View.VISIBLE);

                        currentState = WarState.OUTRO;
                        war_lv_desc_scroll.setScrollY(0);
                        currentMissionIndex ++;
                        showPrgoressPage();
                        mMissionDesc.setVisibility(View.GONE);
                        if(imageBitmap!=null){
                            imageBitmap.recycle();
                        }
                        mMissionDesc.setBackground(null);
                        mMissionDesc.setImageBitmap(null);
                        System.gc();

                        // An image outro uses the slide view; a video outro uses the VideoView and
                        // lets the sensor rotate the screen.
                        if(mIsOutroImage) {
                            mVideoView.setVisibility(View.GONE);

                            pathImage = getContentsPath() + mDBA_closing_media;
                            imgFile = new File(pathImage);
                            if(imgFile.exists()){
                                imageBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
                                mMissionDesc.setImageBitmap(imageBitmap);

                                if(PelrolixConfig.instance().noSwipeAndShowNaviAtBottomAndIctStyle(PelrolixConfig.instance().getGlobalEC().get(PelrolixConfig.instance().getGlobalCP().g_EduListIndex).g_contents_style)) {
                                    if(checkShowNavigationKey(imageBitmap)) {
                                        war_top_layout.setVisibility(View.VISIBLE);
                                        war_bottom_layout.setVisibility(View.VISIBLE);
                                    }
                                }
                                stopMusic();
                                startMusic(mDBA_closing_media);
                            }
                            mMissionDesc.setVisibility(View.VISIBLE);
                        } else {
                            stopMusic();
                            pathImage = getContentsPath() + mDBA_closing_media;
                            imgFile = new File(pathImage);
                            if(!imgFile.exists()) {
                                pathImage = getContentsPathForMapFolder() + mDBA_closing_media;
                            }
                            setVideoView("file://" + pathImage);
                            mVideoView.setVisibility(View.VISIBLE);
                            mVideoView.start();
                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                        }
                        } else {
                        // 포트폴리오 보내야하니까 이때 보내는 것 없음
                    currentState = WarState.PORTFOLIO;
                    // Portfolio slides show a countdown before next returns; the result is sent
                    // only after the last slide.
                    war_lv_desc_scroll.setScrollY(0);
                    currentMissionIndex ++;
                    showPrgoressPage();
                    mMissionDesc.setVisibility(View.GONE);
                    if(imageBitmap!=null){
                        imageBitmap.recycle();
                    }
                    mMissionDesc.setBackground(null);
                    mMissionDesc.setImageBitmap(null);
                    System.gc();

                    pathImage = getContentsPath() + portfolioArrary.get(0);
                    explainArraryCurrentIndex = 0;
                    imgFile = new File(pathImage);
                    if(imgFile.exists()) {
                        imageBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
                        mMissionDesc.setImageBitmap(imageBitmap);

                        if(PelrolixConfig.instance().noSwipeAndShowNaviAtBottomAndIctStyle(PelrolixConfig.instance().getGlobalEC().get(PelrolixConfig.instance().getGlobalCP().g_EduListIndex).g_contents_style)) {
                            if(checkShowNavigationKey(imageBitmap)) {
                                war_top_layout.setVisibility(View.VISIBLE);
                                war_bottom_layout.setVisibility(View.VISIBLE);
                            }
                        }
                        stopMusic();
                        startMusic(portfolioArrary.get(0));
                    }
                    mMissionDesc.setVisibility(View.VISIBLE);
                    // Next stays hidden until handlerSecondCount counts down.
                    war_btn_next_rl.setVisibility(View.INVISIBLE);
                    mBtn_seconds.setVisibility(View.VISIBLE);
                    mBtn_seconds.setText("" + countSeconds);
                    handlerSecondCount.sendEmptyMessageDelayed(1, 1000);
                    // Tells the user portfolio slides can be magnified when that option is on.
                    if(PelrolixConfig.instance().getMagnifyPortfolio()) {
                        Toast.makeText(getApplicationContext(), getString(R.string.war_101), Toast.LENGTH_SHORT).show();
                    }
                }
                }
            } else if (currentState == WarState.FAIL) {
                // Retry from the fail slide reopens the same question in portrait.
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                currentState = WarState.QUESTION;
                if(PelrolixConfig.instance().noSwipeAndShowNaviAtBottomAndIctStyle(PelrolixConfig.instance().getGlobalEC().get(PelrolixConfig.instance().getGlobalCP().g_EduListIndex).g_contents_style)) {
                    war_top_layout.setVisibility(View.VISIBLE);
                    war_bottom_layout.setVisibility(View.VISIBLE);
                }
                war_lv_desc_scroll.setScrollY(0);
                if (mDBA_arfile_name != null && !mDBA_arfile_name.equals(""))
                    war_btn_ar.setVisibility(View.VISIBLE);
                else
                    war_btn_ar.setVisibility(View.INVISIBLE);
                if (mDBA_hint != null && !mDBA_hint.equals("") && isHintExisted || isHintImageExisted )
                    war_btn_hint.setVisibility(View.VISIBLE);
                else
                    war_btn_hint.setVisibility(View.INVISIBLE);
                // Takes back the step the fail slide added, so the question keeps its place in the
                // progress bar.
                currentMissionIndex --;
                showPrgoressPage();
                mMissionDesc.setVisibility(View.GONE);
                if(imageBitmap!=null){
                    imageBitmap.recycle();
                }
                mMissionDesc.setBackground(null);
                mMissionDesc.setImageBitmap(null);
                System.gc();

                pathImage = getContentsPath() + mDBA_qnabody_img;
                imgFile = new File(pathImage);
                if (imgFile.exists()) {
                    imageBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
                    BitmapDrawable bdrawable = new BitmapDrawable(imageBitmap);
                    war_rl_question_ext_bg.setBackground(bdrawable);
                }

                stopMusic();
                startMusic(mDBA_qnabody_img);

                war_rl_question_ext.setVisibility(View.VISIBLE);
                war_rl_question_ext_bg.setVisibility(View.VISIBLE);
                war_rl_question_text_done.setVisibility(View.VISIBLE);
                if (mission_type.equals("15")) {
                    war_rl_question_ext.setVisibility(View.INVISIBLE);
                    war_question_ox.setVisibility(View.VISIBLE);
                    war_rl_question_text_done.setVisibility(View.INVISIBLE);
                } else if (mission_type.equals("16")) {
                    war_rl_question_ext.setVisibility(View.INVISIBLE);
                    war_question_four.setVisibility(View.VISIBLE);
                    war_rl_question_text_done.setVisibility(View.INVISIBLE);
                } else if (mission_type.equals("17")) {
                    war_rl_question_ext.setVisibility(View.INVISIBLE);
                    war_question_short.setVisibility(View.VISIBLE);
                    war_rl_question_text_done.setVisibility(View.INVISIBLE);
                } else if (mission_type.equals("18")) {
                    war_rl_question_ext.setVisibility(View.INVISIBLE);
                    war_question_line.setVisibility(View.VISIBLE);
                    war_rl_question_draw_canvas.setVisibility(View.VISIBLE);
                    war_rl_question_text_done.setVisibility(View.INVISIBLE);
                }
                war_btn_prev_rl.setVisibility(View.VISIBLE);
                war_btn_again.setVisibility(View.INVISIBLE);

            } else if(currentState == WarState.PORTFOLIO) {
                // Each portfolio slide restarts the countdown; after the last comes the outro or
                // finishing.
                portfolioArraryCurrentIndex ++;
                if(portfolioArraryCurrentIndex < portfolioArrarySize) {
                    if(imageBitmap!=null){
                        imageBitmap.recycle();
                    }
                    mMissionDesc.setImageBitmap(null);
                    pathImage = getContentsPath() + portfolioArrary.get(portfolioArraryCurrentIndex);
                    imgFile = new File(pathImage);
                    if(imgFile.exists()) {
                        imageBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
                        mMissionDesc.setImageBitmap(imageBitmap);

                        if(PelrolixConfig.instance().noSwipeAndShowNaviAtBottomAndIctStyle(PelrolixConfig.instance().getGlobalEC().get(PelrolixConfig.instance().getGlobalCP().g_EduListIndex).g_contents_style)) {
                            if(checkShowNavigationKey(imageBitmap)) {
                                war_top_layout.setVisibility(View.VISIBLE);
                                war_bottom_layout.setVisibility(View.VISIBLE);
                            }
                        }
                        stopMusic();
                        startMusic(portfolioArrary.get(portfolioArraryCurrentIndex));
                    }
                    war_btn_next_rl.setVisibility(View.INVISIBLE);
                    mBtn_seconds.setVisibility(View.VISIBLE);
                    mBtn_seconds.setText("" + countSeconds);
                    handlerSecondCount.sendEmptyMessageDelayed(1, 1000);
                    war_btn_prev_rl.setVisibility(View.VISIBLE);
                    currentMissionIndex ++;
                    showPrgoressPage();
                } else {
                    war_btn_prev_rl.setVisibility(View.INVISIBLE);
                    // Next on the outro finishes through the OUTRO branch.
                    if(mIsOutroExisted) {
                        war_btn_next_mission.setVisibility(View.VISIBLE);
                        currentState = WarState.OUTRO;
                        war_lv_desc_scroll.setScrollY(0);
                        currentMissionIndex ++;
                        showPrgoressPage();
                        mMissionDesc.setVisibility(View.GONE);
                        if(imageBitmap!=null){
                            imageBitmap.recycle();
                        }
                        mMissionDesc.setBackground(null);
                        mMissionDesc.setImageBitmap(null);
                        System.gc();

                        if(mIsOutroImage) {
                            mVideoView.setVisibility(View.GONE);
                            pathImage = getContentsPath() + mDBA_closing_media;
                            imgFile = new File(pathImage);
                            if(imgFile.exists()){
                                imageBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
                                mMissionDesc.setImageBitmap(imageBitmap);

                                if(PelrolixConfig.instance().noSwipeAndShowNaviAtBottomAndIctStyle(PelrolixConfig.instance().getGlobalEC().get(PelrolixConfig.instance().getGlobalCP().g_EduListIndex).g_contents_style)) {
                                    if(checkShowNavigationKey(imageBitmap)) {
                                        war_top_layout.setVisibility(View.VISIBLE);
                                        war_bottom_layout.setVisibility(View.VISIBLE);
                                    }
                                }
                                stopMusic();
                                startMusic(mDBA_closing_media);
                            }
                            mMissionDesc.setVisibility(View.VISIBLE);
                        } else {
                            pathImage = getContentsPath() + mDBA_closing_media;
                            imgFile = new File(pathImage);
                            if(!imgFile.exists()) {
                                pathImage = getContentsPathForMapFolder() + mDBA_closing_media;
                            }
                            setVideoView("file://" + pathImage);
                            mVideoView.setVisibility(View.VISIBLE);
                            mVideoView.start();
                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                        }
                    } else {
                        // Same finishing logic as the end of the success slides.
                        if (Integer.parseInt(PelrolixConfig.instance().getGloablEMC().get(mission_index).g_mission_status) == 4) {
                            String missio_title = PelrolixConfig.instance().getGloablEMC().get(mission_index).g_mission_title;
                            if(missionStyle == null || !missionStyle.equals("info"))
                                Toast.makeText(getApplicationContext(), getString(R.string.war_76), Toast.LENGTH_SHORT).show();
                            CLog.d("ijk_war", "war ox 미션 " + missio_title + " 이미 완료한 경우");
                            finishWithFirstComplete();
                        } else {
                            if(!isSending) {
                                isSending = true;
                                if (httpFailCount == 2) {
                                    doRetry = false;
                                    sendSubmitData();
                                } else {
                                    Message message = handler.obtainMessage();
                                    message.what = 1;
                                    handler.sendMessage(message);
                                }
                            }
                        }
                    }
                }
            } else if (currentState == WarState.OUTRO) {
                // Stops the outro video, then finishes, sending the result once more if two
                // earlier attempts failed.
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                mVideoView.stopPlayback();
                mVideoView.setVisibility(View.GONE);
                if (Integer.parseInt(PelrolixConfig.instance().getGloablEMC().get(mission_index).g_mission_status) == 4) {
                    String missio_title = PelrolixConfig.instance().getGloablEMC().get(mission_index).g_mission_title;
                    if(missionStyle == null || !missionStyle.equals("info"))
                        Toast.makeText(getApplicationContext(), getString(R.string.war_76), Toast.LENGTH_SHORT).show();
                    CLog.d("ijk_war", "war ox 미션 " + missio_title + " 이미 완료한 경우");
                    finishWithFirstComplete();
                } else {
                    if(!isSending) {
                        isSending = true;
                        if (httpFailCount == 2) {
                            doRetry = false;
                            sendSubmitData();
                        } else {
                            Message message = handler.obtainMessage();
                            message.what = 1;
                            handler.sendMessage(message);
                        }
                    }
                }
            } else {
                // States without a next step, such as NFC, just close the screen.
                finishWithFirstComplete();
            }
        } else if(v == war_btn_prev_rl) {
            // Previous steps back within the current list; leaving a list goes to the intro or the
            // last description page.
            if(PelrolixConfig.instance().getMagnifyPortfolio()) {
                clearZoomRatio();
            }
            // Before page 0 lies the intro, which is restored by its type.
            if(currentState == WarState.DESC) {
                explainArraryCurrentIndex --;
                if(explainArraryCurrentIndex >= 0) {
                    if(imageBitmap!=null){
                        imageBitmap.recycle();
                    }
                    mMissionDesc.setImageBitmap(null);
                    pathImage = getContentsPath() + explainArrary.get(explainArraryCurrentIndex);
                    imgFile = new File(pathImage);
                    if(imgFile.exists()) {
                        imageBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
                        mMissionDesc.setImageBitmap(imageBitmap);

                        if(PelrolixConfig.instance().noSwipeAndShowNaviAtBottomAndIctStyle(PelrolixConfig.instance().getGlobalEC().get(PelrolixConfig.instance().getGlobalCP().g_EduListIndex).g_contents_style)) {
                            if(checkShowNavigationKey(imageBitmap)) {
                                war_top_layout.setVisibility(View.VISIBLE);
                                war_bottom_layout.setVisibility(View.VISIBLE);
                            }
                        }
                        stopMusic();
                        startMusic(explainArrary.get(explainArraryCurrentIndex));
                    }
                    // Page 0 keeps previous only when an intro exists to go back to.
                    if(explainArraryCurrentIndex == 0 && !mIsIntroExisted)
                        war_btn_prev_rl.setVisibility(View.INVISIBLE);
                    currentMissionIndex --;
                    showPrgoressPage();
                } else {
                    // back from the first description page to the intro
                    mMissionDesc.setVisibility(View.GONE);
                    mMissionDesc.setBackground(null);
                    System.gc();

                    // Restores the intro the same way checkIntro built it.
                    if(mDBA_intro_type == 1) {
                        pathImage = getContentsPath() + mDBA_intro_media;
                        imgFile = new File(pathImage);
                        if(imgFile.exists()) {
                            imageBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
                            mMissionDesc.setImageBitmap(imageBitmap);

                            if(PelrolixConfig.instance().noSwipeAndShowNaviAtBottomAndIctStyle(PelrolixConfig.instance().getGlobalEC().get(PelrolixConfig.instance().getGlobalCP().g_EduListIndex).g_contents_style)) {
                                if(checkShowNavigationKey(imageBitmap)) {
                                    war_top_layout.setVisibility(View.VISIBLE);
                                    war_bottom_layout.setVisibility(View.VISIBLE);
                                }
                            }
                            stopMusic();
                            startMusic(mDBA_intro_media);
                        }
                        mMissionDesc.setVisibility(View.VISIBLE);
                    } else if(mDBA_intro_type == 2) {
                        war_lv_fake_call.setVisibility(View.VISIBLE);
                        if(showNaviAlways) {
                            war_top_layout.setVisibility(View.VISIBLE);
                            war_bottom_layout.setVisibility(View.VISIBLE);
                        } else {
                            war_top_layout.setVisibility(View.INVISIBLE);
                            war_bottom_layout.setVisibility(View.INVISIBLE);
                        }
                        stopMusic();
                        startMusic(mDBA_intro_media);
                    } else {
                        // Video intro: the view is shown again and started with the sensor
                        // orientation.
                        stopMusic();
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                        mVideoView.start();
                        mVideoView.setVisibility(View.VISIBLE);
                    }
                    currentState = WarState.INTRO;
                    war_lv_desc_scroll.setScrollY(0);
                    currentMissionIndex --;
                    showPrgoressPage();
                    war_btn_prev_rl.setVisibility(View.INVISIBLE);
                }
            } else if(currentState == WarState.QUESTION) {
                // From the question, previous returns to the last description page.
                goBackToDescLast();
            } else if(currentState == WarState.SUCCESS) {
                war_lv_desc_scroll.setScrollY(0);
                successArraryCurrentIndex --;
                if(successArraryCurrentIndex >= 0) {
                    if(imageBitmap!=null){
                        imageBitmap.recycle();
                    }
                    mMissionDesc.setImageBitmap(null);
                    pathImage = getContentsPath() + successArrary.get(successArraryCurrentIndex);
                    imgFile = new File(pathImage);
                    if(imgFile.exists()) {
                        imageBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
                        mMissionDesc.setImageBitmap(imageBitmap);

                        if(PelrolixConfig.instance().noSwipeAndShowNaviAtBottomAndIctStyle(PelrolixConfig.instance().getGlobalEC().get(PelrolixConfig.instance().getGlobalCP().g_EduListIndex).g_contents_style)) {
                            if(checkShowNavigationKey(imageBitmap)) {
                                war_top_layout.setVisibility(View.VISIBLE);
                                war_bottom_layout.setVisibility(View.VISIBLE);
                            }
                        }
                        stopMusic();
                        startMusic(successArrary.get(successArraryCurrentIndex));
                    }
                    // Audio NFC keeps previous on the first success slide, which leads back to the
                    // description pages.
                    if(successArraryCurrentIndex == 0 && !isAudioNfc)
                        war_btn_prev_rl.setVisibility(View.INVISIBLE);
                    currentMissionIndex --;
                    showPrgoressPage();
                } else if(isAudioNfc) {
                    // Audio NFC missions can step back from the first success slide to the last
                    // description page.
                    goBackToDescLast();
                }
            } else if(currentState == WarState.PORTFOLIO) {
                // Stepping back restarts the countdown for that slide.
                portfolioArraryCurrentIndex --;
                if(portfolioArraryCurrentIndex >= 0) {
                    if(imageBitmap!=null){
                        imageBitmap.recycle();
                    }
                    mMissionDesc.setImageBitmap(null);
                    pathImage = getContentsPath() + portfolioArrary.get(portfolioArraryCurrentIndex);
                    imgFile = new File(pathImage);
                    if(imgFile.exists()) {
                        imageBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
                        mMissionDesc.setImageBitmap(imageBitmap);

                        if(PelrolixConfig.instance().noSwipeAndShowNaviAtBottomAndIctStyle(PelrolixConfig.instance().getGlobalEC().get(PelrolixConfig.instance().getGlobalCP().g_EduListIndex).g_contents_style)) {
                            if(checkShowNavigationKey(imageBitmap)) {
                                war_top_layout.setVisibility(View.VISIBLE);
                                war_bottom_layout.setVisibility(View.VISIBLE);
                            }
                        }
                        stopMusic();
                        startMusic(portfolioArrary.get(portfolioArraryCurrentIndex));
                    }
                    war_btn_next_rl.setVisibility(View.INVISIBLE);
                    mBtn_seconds.setVisibility(View.VISIBLE);
                    mBtn_seconds.setText("" + countSeconds);
                    // Pending ticks are removed and the count set to 6, so the first tick shows 5.
                    handlerSecondCount.removeMessages(1);
                    countSeconds = 6;
                    handlerSecondCount.sendEmptyMessageDelayed(1, 1000);
                    // Previous hides on the first portfolio slide.
                    if(portfolioArraryCurrentIndex <= 0)
                        war_btn_prev_rl.setVisibility(View.INVISIBLE);
                    else
                        war_btn_prev_rl.setVisibility(View.VISIBLE);
                    currentMissionIndex --;
                    showPrgoressPage();
                }
            }
        }
    }

    // 진행 바 표시
    private void showPrgoressPage(){

        // Width of the filled part is proportional to currentMissionIndex / totalMissionCount.
        CLog.d("dev_war", "totalMissionCount is " +totalMissionCount + " /currentMissionIndex is " +currentMissionIndex);
        // Example: a 600 px bar with step 3 of 10 gives 600 * 3 / 10 = 180 px. The multiply comes
        // first so integer division keeps precision, and totalMissionCount must be at least 1.
        int widthIndex = (war_rl_page_progress_bar_bg.getWidth() * currentMissionIndex) / (totalMissionCount);

        CLog.d("dev_war", "war_rl_page_progress_bar_bg.getWidth() is " + war_rl_page_progress_bar_bg.getWidth() + "/barPointWidth is " + widthIndex);
        // The point is 10/14 of the bar height: a 28 px bar gives 20 px.
        int barPointHeight = war_rl_page_progress_bar_bg.getHeight()*10/14;
        CLog.d("dev_war", "war_rl_page_progress_bar_bg.getHeight() is " + war_rl_page_progress_bar_bg.getHeight() + "/barPointWidth is " + barPointHeight);

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(widthIndex,barPointHeight);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);

        war_rl_page_progress_bar_point.setLayoutParams(layoutParams);
    }

    // 임무 진행 중 뒤로 가는 것 처리
    private void goBackToDescLast(){
        // Leaves the question for the last description page. Type 14 also cancels its pending
        // auto-pass and restores next.
        if(mission_type.equals("14"))
        {
            CLog.d("dev_ict_sensor", "Accelerometer handler remove!!!!");
            handlerSecondCount.removeMessages(2);
            war_btn_next_rl.setVisibility(View.VISIBLE);
        }

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        currentState = WarState.DESC;

        InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(war_rl_question_text_edit.getWindowToken(), 0);

        war_lv_desc_scroll.setScrollY(0);
        war_btn_ar.setVisibility(View.INVISIBLE);
        war_btn_hint.setVisibility(View.INVISIBLE);

        war_rl_question_text_done.setVisibility(View.INVISIBLE);

        // A picked-up tile is put back unswapped before leaving.
        if(mission_type.equals("10")||mission_type.equals("11")||mission_type.equals("12"))
        {
            if(war_question_9_enlarge.getVisibility()==View.VISIBLE)
            {
                touch9QuestionEnlarge();
            }
        }

        // Removes the question's progress step.
        currentMissionIndex--;
        showPrgoressPage();

        war_rl_question_ext.setVisibility(View.GONE);
        if(mission_type.equals("15"))
            war_question_ox.setVisibility(View.INVISIBLE);
        else if(mission_type.equals("16"))
            war_question_four.setVisibility(View.INVISIBLE);
        else if(mission_type.equals("17"))
            war_question_short.setVisibility(View.INVISIBLE);
        else if(mission_type.equals("18"))
        {
            war_question_line.setVisibility(View.INVISIBLE);
            war_rl_question_draw_canvas.setVisibility(View.INVISIBLE);
        }

        war_rl_question_ext_bg.setVisibility(View.GONE);
        if(imageBitmap!=null)
        {
            imageBitmap.recycle();
        }
        war_rl_question_ext_bg.setBackground(null);
        mMissionDesc.setImageBitmap(null);
        System.gc();

        // The index equals explainArrarySize after leaving DESC forward, so one less is the last
        // page: with three pages, 3 becomes 2.
        explainArraryCurrentIndex--;
        pathImage = getContentsPath() + explainArrary.get(explainArraryCurrentIndex);
        imgFile = new File(pathImage);
        if (imgFile.exists()) {
            // If the file is missing, the view stays empty and no music starts, but the
            // description view is still shown.
            imageBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
            mMissionDesc.setImageBitmap(imageBitmap);

            String g_contents_style = PelrolixConfig.instance().getGlobalEC().get(PelrolixConfig.instance().getGlobalCP().g_EduListIndex).g_contents_style;
            if(PelrolixConfig.instance().noSwipeAndShowNaviAtBottomAndIctStyle(g_contents_style))
            {
                if(checkShowNavigationKey(imageBitmap))
                {
                    war_top_layout.setVisibility(View.VISIBLE);
                    war_bottom_layout.setVisibility(View.VISIBLE);
                }
            }

            stopMusic();
            stopEffect();
            startMusic(explainArrary.get(explainArraryCurrentIndex));

        }
        mMissionDesc.setVisibility(View.VISIBLE);


        // Previous hides only when this is the only page and no intro exists.
        if(!mIsIntroExisted&&explainArrarySize==1)
        {
            war_btn_prev_rl.setVisibility(View.INVISIBLE);
        }
        else
        {
            war_btn_prev_rl.setVisibility(View.VISIBLE);
        }
    }

    // 임무 유형별 정답 확인
    public boolean isRightAnswer(){
        // Judges the current answer by mission type; a type without a branch is never right.
        if(mission_type.equals("9"))
        {
            // Spaces are removed before matching: "New York" typed becomes "NewYork" and must
            // equal one correct entry exactly.
            String answerText = war_rl_question_text_edit.getText().toString().trim().replace(" ", "");
            for(int i = 0; i < correctArraySize; i++)
            {
                if(answerText.equals(correctArray.get(i)))
                {
                    return true;
                }
            }
        }
        else
        {
            if(mission_type.equals("10")||mission_type.equals("11")||mission_type.equals("12"))
            {
                // A picked-up tile is put back unswapped before the order is judged.
                if(war_question_9_enlarge.getVisibility()==View.VISIBLE)
                {
                    touch9QuestionEnlarge();
                }
                // Every slot must show its answer image; a single mismatch fails.
                for(int i = 0; i < Q9_arrange.length; i++)
                {
                    if(Q9_arrange[i] != Q9_answer[i])
                    {
                        return false;
                    }
                }
                return true;
            }
            if(mission_type.equals("13"))
            {
                // Each column's current image index must equal its entry in Q5_answer, e.g.
                // [2,0,1,3,4].
                ArrayList<Integer> currentIndexList = new ArrayList<>();
                currentIndexList.add(war_question_5_1_array_current_index);
                currentIndexList.add(war_question_5_2_array_current_index);
                currentIndexList.add(war_question_5_3_array_current_index);
                currentIndexList.add(war_question_5_4_array_current_index);
                currentIndexList.add(war_question_5_5_array_current_index);
                for(int i = 0; i < Q5_answer.length; i++)
                {
                    if(currentIndexList.get(i) != Q5_answer[i])
                    {
                        return false;
                    }
                }
                return true;
            }
            if(mission_type.equals("14"))
            {
                return checkAccelerometerResult();
            }
            if(mission_type.equals("15"))
            {
                // mDBA_correct holds "0" for O or "1" for X; parseInt throws on other text.
                return Integer.parseInt(mDBA_correct) == isOorX;
            }
            if(mission_type.equals("16"))
            {
                return Integer.parseInt(mDBA_correct) == selectFour;
            }
            if(mission_type.equals("17"))
            {
                if(mDBA_correct.equals(selectShortString))
                {
                    return true;
                }
                return false;
            }
            if(mission_type.equals("18"))
            {
                // Any empty slot fails. Otherwise slot i's right index plus one must equal correct
                // entry i; with {"1":"2",...}, left 1 must join RIGHT_2, index 1 + 1 = 2.
                for(int i = 0; i < selectedAnswerList.size(); i++)
                {
                    if(selectedAnswerList.get(i) == BogiList.NOTHING)
                    {
                        return false;
                    }
                }
                for(int i = 0; i < selectedAnswerList.size(); i++)
                {
                    if(getIndexForBogiList(selectedAnswerList.get(i)) + 1 != Integer.parseInt(correctAnswerArray.get(i)))
                    {
                        return false;
                    }
                }
                return true;
            }
        }
        return false;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        CLog.d("dev_war", "CTWarMissionActivityExt onConfigurationChanged!!!!");
        if(currentState == WarState.INTRO || currentState == WarState.OUTRO)
        {
            int orientation = newConfig.orientation;
        }
        super.onConfigurationChanged(newConfig);
    }

	/**
	 * The index is meaningful only in the range 0 to explainArrarySize - 1; an empty list leaves
	 * no valid index.
	 */
    // ImageList 인덱스 증감
    private int explainArraryCurrentIndex = 0;

    /**
     * From "war_mission_code"; part of the mission folder path and of every timer and AR
     * preference key.
     */
    private String mission_code = null;
    /**
     * From "war_mission_type"; see onCreate for what each value builds.
     */
    private String mission_type = null;

    //임무 5
    private int war_question_5_1_array_current_index = 0;
    private int war_question_5_2_array_current_index = 0;
    private int war_question_5_3_array_current_index = 0;
    private int war_question_5_4_array_current_index = 0;
    private int war_question_5_5_array_current_index = 0;

    /**
     * Plays the given URI with the default media controls. Completion returns to portrait, and
     * touching the video allows sensor rotation again.
     */
    private void setVideoView(String path) {
        mVideoView.setVideoURI(Uri.parse(path));
        MediaController controller = new MediaController(this);

        // 컨트롤러 호출
        mVideoView.setMediaController(controller);
        mVideoView.requestFocus();

        mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        });

        mVideoView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                return false;
            }
        });
    }


    private String getContentsPath() {
        int edu_list_index = PelrolixConfig.instance().getGlobalCP().g_EduListIndex;

        String g_file_version = PelrolixConfig.instance().getGlobalEC().get(edu_list_index).g_file_version;

        String tgzInPath = getApplicationContext().getFilesDir() + "/soldelix/war_contents/" + PelrolixConfig.instance().getGlobalEC().get(edu_list_index).g_edu_code;
        String versionInPath = tgzInPath + "/" + g_file_version;
        String unzipInPath = versionInPath + "/" + mission_code+"/";

        return unzipInPath;
    }


    /*
     *   Game DB Query
     */
    private void queryMissionExt(String mission_code, String mission_type) {
        // Types 9 to 14 map to tables qna_text, qna_9, qna_6, qna_4, qna_5 and qna_accel.
        String dbTableName = "";
        // The adapter opens once and is kept, so its table is fixed by the first call's type.
        if (mDBA == null) {
            if (mission_type.equals("9")) {
                dbTableName = "qna_text";
            } else if (mission_type.equals("10")) {
                dbTableName = "qna_9";
            } else if (mission_type.equals("11")) {
                dbTableName = "qna_6";
            } else if (mission_type.equals("12")) {
                dbTableName = "qna_4";
            } else if (mission_type.equals("13")) {
                dbTableName = "qna_5";
            } else if (mission_type.equals("14")) {
                dbTableName = "qna_accel";
            }
            mDBA = new WarQnADBAdapterExtend(getApplicationContext(), dbTableName).open();
        }

        // All fields are reset first so a missing row leaves known defaults; when several rows
        // match, the last one wins.
        Cursor missionCursor = mDBA.fetchdb(mission_code);

        // 기본 값 설정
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
        mDBA_correct = "";
        mDBA_success_image = "";
        mDBA_fail_image = "";
        mDBA_portfolio_url = "";
        mDBA_portfolio_img = "";
        mDBA_bg_img = "";
        mDBA_arfile_name = "";
        mDBA_vibrate = "";
        mDBA_hint = "";
        mDBA_ar_page = "";


        // Columns are read by position: 0 index, 1 code, 2 to 5 intro and closing flags, then the
        // media and text columns up to 21 for the AR pages.
        if (missionCursor != null) {

            CLog.d("dev", "queryMissionExt missionCode is " + mission_code + "/count is " + missionCursor.getCount());
            if (missionCursor.getCount() > 0) {
                while (missionCursor.moveToNext()) {

                    mDBAIndex = missionCursor.getInt(0);
                    mDBA_mission_code = missionCursor.getString(1);
                    mDBA_has_intro = missionCursor.getInt(2);
                    mDBA_intro_type = missionCursor.getInt(3);
                    mDBA_has_closing = missionCursor.getInt(4);
                    mDBA_closing_type = missionCursor.getInt(5);
                    mDBA_intro_media = missionCursor.getString(6);
                    mDBA_closing_media = missionCursor.getString(7);
                    mDBA_explain_image = missionCursor.getString(8);
                    mDBA_title = missionCursor.getString(9);
                    mDBA_description = missionCursor.getString(10);
                    mDBA_qnabody_img = missionCursor.getString(11);
                    mDBA_correct = missionCursor.getString(12);
                    mDBA_success_image = missionCursor.getString(13);
                    mDBA_fail_image = missionCursor.getString(14);
                    mDBA_portfolio_url = missionCursor.getString(15);
                    mDBA_portfolio_img = missionCursor.getString(16);
                    mDBA_bg_img = missionCursor.getString(17);
                    mDBA_arfile_name = missionCursor.getString(18);
                    mDBA_vibrate = missionCursor.getString(19);
                    mDBA_hint = missionCursor.getString(20);
                    mDBA_ar_page = missionCursor.getString(21);

                }
            }
            missionCursor.close();
        }
    }

    /**
     * Reads the O/X table, whose row has no AR file column, so vibrate and AR pages sit at columns
     * 18 and 19.
     */
    private void queryMissionOXIct(String mission_code) {
        if (mDBAOX == null) {
            mDBAOX = new WarQnAOXIctDBAdapter(getApplicationContext()).open();
        }

        Cursor missionCursor = mDBAOX.fetchdb(mission_code);
        // 기본 값 설정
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
        mDBA_correct = "";
        mDBA_success_image = "";
        mDBA_fail_image = "";
        mDBA_portfolio_url = "";
        mDBA_portfolio_img = "";
        mDBA_bg_img = "";
        mDBA_vibrate = "";
        mDBA_ar_page = "";

        if (missionCursor != null) {
            CLog.d("dev", "queryMissionOX missionCode is " + mission_code + "/count is " + missionCursor.getCount());
            if (missionCursor.getCount() > 0) {
                while (missionCursor.moveToNext()) {
                    mDBAIndex = missionCursor.getInt(0);
                    mDBA_mission_code = missionCursor.getString(1);
                    mDBA_has_intro = missionCursor.getInt(2);
                    mDBA_intro_type = missionCursor.getInt(3);
                    mDBA_has_closing = missionCursor.getInt(4);
                    mDBA_closing_type = missionCursor.getInt(5);
                    mDBA_intro_media = missionCursor.getString(6);
                    mDBA_closing_media = missionCursor.getString(7);
                    mDBA_explain_image = missionCursor.getString(8);
                    mDBA_title = missionCursor.getString(9);
                    mDBA_description = missionCursor.getString(10);
                    mDBA_qnabody_img = missionCursor.getString(11);
                    mDBA_correct = missionCursor.getString(12);
                    mDBA_success_image = missionCursor.getString(13);
                    mDBA_fail_image = missionCursor.getString(14);
                    mDBA_portfolio_url = missionCursor.getString(15);
                    mDBA_portfolio_img = missionCursor.getString(16);
                    mDBA_bg_img = missionCursor.getString(17);
                    mDBA_vibrate = missionCursor.getString(18);
                    mDBA_ar_page = missionCursor.getString(19);
                }
            }
            missionCursor.close();
        }
    }

    /**
     * Reads the four-choice table; the four choice texts occupy columns 12 to 15, shifting the
     * rest to 16 to 23.
     */
    private void queryMissionFourIct(String mission_code) {
        if (mDBAFour == null) {
            mDBAFour = new WarQnAFourIctDBAdapter(getApplicationContext()).open();
        }

        Cursor missionCursor = mDBAFour.fetchdb(mission_code);
        // 기본 값 설정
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
        mDBA_select1 = "";
        mDBA_select2 = "";
        mDBA_select3 = "";
        mDBA_select4 = "";
        mDBA_correct = "";
        mDBA_success_image = "";
        mDBA_fail_image = "";
        mDBA_portfolio_url = "";
        mDBA_portfolio_img = "";
        mDBA_bg_img = "";
        mDBA_vibrate = "";
        mDBA_ar_page = "";

        if (missionCursor != null) {
            CLog.d("dev", "queryMissionFour missionCode is " + mission_code + "/count is " + missionCursor.getCount());
            if (missionCursor.getCount() > 0) {
                while (missionCursor.moveToNext()) {
                    mDBAIndex = missionCursor.getInt(0);
                    mDBA_mission_code = missionCursor.getString(1);
                    mDBA_has_intro = missionCursor.getInt(2);
                    mDBA_intro_type = missionCursor.getInt(3);
                    mDBA_has_closing = missionCursor.getInt(4);
                    mDBA_closing_type = missionCursor.getInt(5);
                    mDBA_intro_media = missionCursor.getString(6);
                    mDBA_closing_media = missionCursor.getString(7);
                    mDBA_explain_image = missionCursor.getString(8);
                    mDBA_title = missionCursor.getString(9);
                    mDBA_description = missionCursor.getString(10);
                    mDBA_qnabody_img = missionCursor.getString(11);
                    mDBA_select1 = missionCursor.getString(12);
                    mDBA_select2 = missionCursor.getString(13);
                    mDBA_select3 = missionCursor.getString(14);
                    mDBA_select4 = missionCursor.getString(15);
                    mDBA_correct = missionCursor.getString(16);
                    mDBA_success_image = missionCursor.getString(17);
                    mDBA_fail_image = missionCursor.getString(18);
                    mDBA_portfolio_url = missionCursor.getString(19);
                    mDBA_portfolio_img = missionCursor.getString(20);
                    mDBA_bg_img = missionCursor.getString(21);
                    mDBA_vibrate = missionCursor.getString(22);
                    mDBA_ar_page = missionCursor.getString(23);
                }
            }
            missionCursor.close();
        }
    }

    /**
     * Adapters for the short-answer and matching tables, opened on first use.
     */
    private WarQnALineIctDBAdapter mDBALine = null;
    private WarQnAShortIctDBAdapter mDBAShort =null;

    /**
     * Mission row fields filled by whichever query ran. -1 in the int flags marks no row.
     */
    private int mDBAIndex =0;
    private String mDBA_mission_code= "";
    private int mDBA_has_intro = -1;
    private int mDBA_intro_type = -1;
    private int mDBA_has_closing = -1;
    private int mDBA_closing_type = -1;
    private String mDBA_intro_media = "";
    private String mDBA_closing_media = "";
    private String mDBA_explain_image = "";
    private String mDBA_title = "";
    private String mDBA_description = "";
    private String mDBA_qnabody_img ="";
    private String mDBA_left_bogi ="";
    private String mDBA_right_bogi ="";
    private String mDBA_correct_answer = "";
    private String mDBA_success_image = "";
    private String mDBA_fail_image = "";
    private String mDBA_portfolio_url = "";
    private String mDBA_portfolio_img = "";
    private String mDBA_left_bogi_type = "";
    private String mDBA_right_bogi_type = "";
    private String mDBA_bg_img = "";
    private String mDBA_front_text ="";
    private String mDBA_end_text ="";
    private String mDBA_correct_sample ="";
    private String mDBA_correct ="";
    private String mDBA_vibrate ="";
    private String mDBA_ar_page ="";

    /**
     * Reads the short-answer table, where the six choices and the answer sit at columns 14 and 15.
     */
    private void queryMissionShortIct(String code){

        String missionCode = code;
        if (mDBAShort == null )
            mDBAShort = new WarQnAShortIctDBAdapter(getApplicationContext()).open();
        Cursor c = mDBAShort.fetchdb(missionCode);

        mDBAIndex =0;
        mDBA_mission_code= "";
        mDBA_has_intro = -1;
        mDBA_intro_type = -1;
        mDBA_has_closing = -1;
        mDBA_closing_type = -1;
        mDBA_intro_media = "";
        mDBA_closing_media = "";
        mDBA_explain_image = "";
        mDBA_title = "";
        mDBA_description ="";
        mDBA_qnabody_img ="";
        mDBA_front_text ="";
        mDBA_end_text ="";
        mDBA_correct_sample ="";
        mDBA_correct ="";
        mDBA_success_image = "";
        mDBA_fail_image = "";
        mDBA_portfolio_url = "";
        mDBA_portfolio_img ="";
        mDBA_bg_img = "";
        mDBA_vibrate = "";
        mDBA_ar_page = "";

        if(c != null){
            CLog.d("ijk","queryMissionShort missionCode is "+missionCode+"/count is "+c.getCount());
            while (c.getCount() > 0 && c.moveToNext()) {
                mDBAIndex = c.getInt(0);
                mDBA_mission_code = c.getString(1);
                mDBA_has_intro = c.getInt(2);
                mDBA_intro_type = c.getInt(3);
                mDBA_has_closing = c.getInt(4);
                mDBA_closing_type = c.getInt(5);
                mDBA_intro_media = c.getString(6);
                mDBA_closing_media = c.getString(7);
                mDBA_explain_image = c.getString(8);
                mDBA_title = c.getString(9);
                mDBA_description = c.getString(10);
                mDBA_qnabody_img = c.getString(11);
                mDBA_front_text = c.getString(12);
                mDBA_end_text = c.getString(13);
                mDBA_correct_sample = c.getString(14);
                mDBA_correct = c.getString(15);
                mDBA_success_image = c.getString(16);
                mDBA_fail_image = c.getString(17);
                mDBA_portfolio_url = c.getString(18);
                mDBA_portfolio_img = c.getString(19);
                mDBA_bg_img = c.getString(20);
                mDBA_vibrate = c.getString(21);
                mDBA_ar_page = c.getString(22);
            }
            c.close();
        }
    }

    /**
     * Reads the matching table; title and description come last, at columns 22 and 23.
     */
    private void queryMissionLineIct(String code){
        String missionCode = code;
        if (mDBALine == null )
            mDBALine = new WarQnALineIctDBAdapter(getApplicationContext()).open();
        Cursor c = mDBALine.fetchdb(missionCode);

        mDBAIndex =0;
        mDBA_mission_code= "";
        mDBA_has_intro = -1;
        mDBA_intro_type = -1;
        mDBA_has_closing = -1;
        mDBA_closing_type = -1;
        mDBA_intro_media = "";
        mDBA_closing_media = "";
        mDBA_explain_image = "";
        mDBA_qnabody_img ="";
        mDBA_left_bogi ="";
        mDBA_right_bogi ="";
        mDBA_correct_answer = "";
        mDBA_success_image = "";
        mDBA_fail_image = "";
        mDBA_portfolio_url = "";
        mDBA_portfolio_img ="";
        mDBA_left_bogi_type = "";
        mDBA_right_bogi_type = "";
        mDBA_bg_img = "";
        mDBA_vibrate = "";
        mDBA_ar_page = "";
        mDBA_title = "";
        mDBA_description = "";

        if(c != null){
            CLog.d("ijk","queryMissionLine missionCode is "+missionCode+"/count is "+c.getCount());
            while (c.getCount() > 0 && c.moveToNext()) {
                mDBAIndex = c.getInt(0);
                mDBA_mission_code = c.getString(1);
                mDBA_has_intro = c.getInt(2);
                mDBA_intro_type = c.getInt(3);
                mDBA_has_closing = c.getInt(4);
                mDBA_closing_type = c.getInt(5);
                mDBA_intro_media = c.getString(6);
                mDBA_closing_media = c.getString(7);
                mDBA_explain_image = c.getString(8);
                mDBA_qnabody_img = c.getString(9);
                mDBA_left_bogi = c.getString(10);
                mDBA_right_bogi = c.getString(11);
                mDBA_correct_answer = c.getString(12);
                mDBA_success_image = c.getString(13);
                mDBA_fail_image = c.getString(14);
                mDBA_portfolio_url = c.getString(15);
                mDBA_portfolio_img = c.getString(16);
                mDBA_left_bogi_type = c.getString(17);
                mDBA_right_bogi_type = c.getString(18);
                mDBA_bg_img = c.getString(19);
                mDBA_vibrate = c.getString(20);
                mDBA_ar_page = c.getString(21);
                mDBA_title = c.getString(22);
                mDBA_description = c.getString(23);
            }
            c.close();
        }
    }

    /**
     * The full-size slide bitmap currently shown; slide changes recycle it before decoding the
     * next, and onDestroy recycles the last one.
     */
    private Bitmap imageBitmap = null;
    private Bitmap imageBitmapBg = null;

    /**
     * Posts the mission result from a new thread. The response goes to mResponseHandler, and a
     * network failure either shows the retry dialog or ends the mission, depending on doRetry and
     * httpFailCount.
     */
    protected void sendSubmitData(){

        new Thread(new Runnable(){
            public void run(){

                String returnValue = "";

                // Audio NFC sends nothing; no message is posted, so isSending stays as it was.
                if (isAudioNfc){
                    return;
                }
                ArrayList<String> image_list =new ArrayList<String>();
                ArrayList<String> image_thumb_list =new ArrayList<String>();

                HTTP_Network network;
                network = new HTTP_Network();
                // API number 30, with the shared response handler receiving the HTTP response.
                network.nAPI = 30;
                network.responseHandler = mResponseHandler;

                JSONObject body = new JSONObject();
                JSONArray jsonArray = new JSONArray();
                ArrayList<BasicNameValuePair> params = null;
                try {
                    params = new ArrayList<BasicNameValuePair>();
                    params.add(new BasicNameValuePair("session", PelrolixConfig.instance().getGlobalUC().g_session_code));
                    params.add(new BasicNameValuePair("edu_code", (PelrolixConfig.instance().getGlobalEC().get(PelrolixConfig.instance().getSelectedEduIndex())).g_edu_code));
                    params.add(new BasicNameValuePair("team_code", PelrolixConfig.instance().getGlobalTC().g_team_code));

                    // mission_data carries one work entry whose image and thumbnail are both
                    // mDBA_portfolio_url: {"work_list":[{"work_img":u,"work_thum_img":u}]}.
                    image_list.add(mDBA_portfolio_url);
                    image_thumb_list.add(mDBA_portfolio_url);

                    for (int i = 0; i < image_list.size(); i++) {
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("work_img", image_list.get(i));
                            jsonObject.put("work_thum_img", image_thumb_list.get(i));
                            jsonArray.put(jsonObject);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    try {
                        body.put("work_list", jsonArray);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    params.add(new BasicNameValuePair("mission_data", body.toString()));
                    params.add(new BasicNameValuePair("mission_desc", ""));

                    params.add(new BasicNameValuePair("mission_code", (PelrolixConfig.instance().getGloablEMC().get(mission_index)).g_mission_code));
                    params.add(new BasicNameValuePair("org_code", PelrolixConfig.instance().getGlobalUC().g_org_code));
                    params.add(new BasicNameValuePair("party_code", PelrolixConfig.instance().getGlobalUC().g_party_code));
                    params.add(new BasicNameValuePair("theme_type", (PelrolixConfig.instance().getGloablEMC().get(mission_index)).g_mission_theme_type));
                    params.add(new BasicNameValuePair("edu_join_code", PelrolixConfig.instance().getGlobalTC().g_edu_join_code));
                    // Styles "4" and "11" always send "N"; other styles send "Y" only for the last
                    // mission in the global list.
                    if ((PelrolixConfig.instance().getGlobalEC().get(PelrolixConfig.instance().getGlobalCP().g_EduListIndex)).g_contents_style.equals("4") || (PelrolixConfig.instance().getGlobalEC().get(PelrolixConfig.instance().getGlobalCP().g_EduListIndex)).g_contents_style.equals("11")) {
                        params.add(new BasicNameValuePair("is_last_mission", "N"));
                    } else {
                        if (mission_index+1 == PelrolixConfig.instance().getGloablEMC().size()){
                            params.add(new BasicNameValuePair("is_last_mission", "Y"));
                        } else {
                            params.add(new BasicNameValuePair("is_last_mission", "N"));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // See missionStyle for the mapping to ul_mission_type.
                String ul_mission_type = "0";
                if(missionStyle!=null) {
                    if (missionStyle.equals("normal")||missionStyle.equals("start"))
                        ul_mission_type = "1";
                    else if (missionStyle.equals("add"))
                        ul_mission_type = "2";
                }

                params.add(new BasicNameValuePair("ul_mission_type", ul_mission_type));
                // "1" when this mission used a hint, "0" otherwise.
                String ul_hint_use = "1";
                if (getHintUsedBefore()== false){
                    ul_hint_use = "0";
                }
                params.add(new BasicNameValuePair("ul_hint_use", ul_hint_use));

                // Whole minutes left, rounded down: 150000 ms sends "2", and no timer sends "0".
                String reduceTimerPoint = "0";
                long savedTimer = remain_time;
                CLog.d("ijk_timer", "submit savedTimer is "+savedTimer);

                if (savedTimer> 0 ){
                    long min_timer = (savedTimer / (1000*60));
                    reduceTimerPoint = min_timer + "";
                }

                params.add(new BasicNameValuePair("ul_timer_point", reduceTimerPoint));

                CLog.d("ijk_timer", "submit ul_mission_type is "+ul_mission_type);
                CLog.d("ijk_timer", "submit ul_hint_use is "+ul_hint_use);
                CLog.d("ijk_timer", "submit reduceTimerPoint is "+ reduceTimerPoint);

                params.add(new BasicNameValuePair("ict_point", missionPoint));
                params.add(new BasicNameValuePair("ict_point_t", missionTitle));

                CLog.d("ijk_war", "Submit parmas");

                // PelrolixUtil.jspConvertToDo rewrites the .jsp address before posting.
                String tmpUrl = PelrolixConfig.instance().getPrefixURL() + "Education/submitMissionForSelfGuide.jsp";
                String url = PelrolixUtil.jspConvertToDo(tmpUrl);

                // Without a network the attempt counts as "http_error" without a request.
                if (PelrolixUtil.isNetworkAvailable(getApplicationContext())){
                    returnValue = network.requestPost(url, params);
                } else {
                    returnValue = "http_error";
                }

                CLog.d("ijk_war", "Submit parmas returnValue is "+returnValue);

                // Example with doRetry true: the first failure counts 1 and shows the retry
                // dialog. A second failure counts 2 and shows it only on the last mission; the
                // end-of-mission step then sends once more.
                if (returnValue!=null &&returnValue.equals("http_error")){
                    if (doRetry){
                        httpFailCount++;
                        if (httpFailCount >= 2){
                            if (isLastMission()){
                                isShowingNetworkErrorPopup = true;
                                Message msg = handler.obtainMessage();
                                msg.what = 3;
                                handler.sendMessage(msg);
                            } else {
                                isShowingNetworkErrorPopup = false;
                            }
                        } else {
                            // Posted to the UI handler because dialogs must be built on the UI
                            // thread.
                            isShowingNetworkErrorPopup = true;
                            Message msg = handler.obtainMessage();
                            msg.what = 3;
                            handler.sendMessage(msg);
                        }
                    } else {
                        // The final attempt ends the mission even when it fails.
                        isSending = false;
                        Message msg = handler.obtainMessage();
                        msg.what = 1;
                        handler.sendMessage(msg);
                        isShowingNetworkErrorPopup = false;
                    }

                } else {
                    // Any other return value clears the popup flag; the response handler has
                    // already acted on the status.
                    isShowingNetworkErrorPopup = false;
                }
            }
        }).start();

    }

    @Override
    protected void onDestroy(){
        super.onDestroy();
        // Stops the balloon loop so its delayed messages do not touch views after destroy.
        handlerWar.removeCallbacksAndMessages(null);

        // Releases every decoded bitmap and both media players held by this screen.
        if (imageBitmap != null) imageBitmap.recycle();
        if (imageBitmapBg != null) imageBitmapBg.recycle();
        if (mp != null) mp.release();
        if (mpEffect != null) mpEffect.release();
        for (int i=0;i<imageBitmapQ9_off_array.size();i++){
            if (imageBitmapQ9_off_array.get(i)!=null)
                imageBitmapQ9_off_array.get(i).recycle();
        }
        for (int i=0;i<imageBitmapQ9_on_array.size();i++){
            if (imageBitmapQ9_on_array.get(i)!=null)
                imageBitmapQ9_on_array.get(i).recycle();
        }
        for (int i=0;i<imageBitmapQ9_dim_array.size();i++){
            if (imageBitmapQ9_dim_array.get(i)!=null)
                imageBitmapQ9_dim_array.get(i).recycle();
        }

        for (int i=0;i<war_question_5_1_array.size();i++){
            if (war_question_5_1_array.get(i)!=null)
                war_question_5_1_array.get(i).recycle();
        }

        for (int i=0;i<war_question_5_2_array.size();i++){
            if (war_question_5_2_array.get(i)!=null)
                war_question_5_2_array.get(i).recycle();
        }

        for (int i=0;i<war_question_5_3_array.size();i++){
            if (war_question_5_3_array.get(i)!=null)
                war_question_5_3_array.get(i).recycle();
        }

        for (int i=0;i<war_question_5_4_array.size();i++){
            if (war_question_5_4_array.get(i)!=null)
                war_question_5_4_array.get(i).recycle();
        }

        for (int i=0;i<war_question_5_5_array.size();i++){
            if (war_question_5_5_array.get(i)!=null)
                war_question_5_5_array.get(i).recycle();
        }

        // Unregisters the accelerometer and, for type 14, the pending auto-pass.
        mSensorManager.unregisterListener(mAccLis);
        if (mission_type.equals("14")){
            CLog.d("ijk_ict_sensor", "Accelerometer handler remove!!!!");
            handlerSecondCount.removeMessages(2);
        }
        unregisterRefreshUnityARReceiver();
    }

    @Override
    protected void onPause() {
        // The Timer thread is cancelled here and a new one is created in onResume; saving keeps
        // the countdown across screens.
        if( mTimer != null) {  // parent activity의 onPause()가 실행되는 시점에서 Timer를 중단.
            mTimer.cancel();
            CLog.d("ijk_timer", "mission - pause remain_time : "+remain_time);
            saveTimer(remain_time);
        }
        // Stops routing tags to this screen while it is not in front.
        if (nfcAdapter!=null)
            nfcAdapter.disableForegroundDispatch(this);

        // Only intro and outro can show video, so only they save a position.
        if (currentState == WarState.INTRO || currentState == WarState.OUTRO) {
            if (mVideoView != null) {
                seekPosion = mVideoView.getCurrentPosition();
                mVideoView.pause();
            }
        }
        // Music pauses so resumeMusic can continue it; effects are stopped.
        pauseMusic();

        stopEffect();
        super.onPause();

    }

    @Override
    protected void onResume() {
        super.onResume();
        CLog.d("ijk_timer", "onResume!!!");
        // Only missions with a time limit run the countdown.
        if ( remain_time > 0 ) {
            long saveTimer = getTimer();

            // Takes the smaller of the saved and current remaining time, so 600000 current and
            // 420000 saved give 420000, and time used in the hint or AR screens is not regained.
            if ( saveTimer!=-1 && saveTimer < remain_time ) {
                remain_time = saveTimer;
            }
            CLog.d("ijk_timer", "mission - resume remain_time : "+remain_time);
            // Runs on the Timer thread: it lowers remain_time by 1000 and hands the value to
            // handlerTimer for the UI. The first run is immediate, so one second is taken at
            // resume.
            mTimerTask = new TimerTask() {
                @Override
                public void run() {
                    Message msg = handlerTimer.obtainMessage();
                    msg.what = 1;
                    remain_time = remain_time -1000;
                    msg.obj = remain_time;
                    handlerTimer.sendMessage(msg);
                }
            };
            mTimer = new Timer();
            mTimer.schedule(mTimerTask, 0, 1000L);
        }
        // Foreground tag dispatch needs the activity in front, so it is enabled here and disabled
        // in onPause.
        if (nfcAdapter!= null)
            registDetect();

        resumeMusic();

        if (currentState == WarState.INTRO || currentState == WarState.OUTRO) {
            if (mVideoView != null)
                mVideoView.seekTo(seekPosion);
        }
        // Starts any beacon events collected while the AR screen was open.
        checkDolbalBeacon();


    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the hint and AR screens return time; -1 means they returned none.
        if ((requestCode == CT_MISSION_EXT_GOTO_HINT || requestCode == CT_MISSION_EXT_GOTO_AR) && resultCode == CT_MISSION_EXT_GOTO_OK) {
            Long remain_time_return = data.getLongExtra("remain_time_return", -1);
            if (remain_time_return != -1) {
                CLog.d("ijk_timer", "onActivityResult!!! timer is " + remain_time_return);

                if (remain_time_return <= 0) {
                    war_timer_layout.setVisibility(View.INVISIBLE);
                }

                saveTimer(remain_time_return);
            }
        }
    }

    /**
     * Sends scanned tags to this activity while it is in front.
     */
    private void registDetect() {
        Intent intent = new Intent(getApplicationContext(), CTWarMissionActivityExt.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

        // The PendingIntent reopens this same activity with FLAG_ACTIVITY_SINGLE_TOP, so a tag
        // arrives in onNewIntent rather than in a new instance.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, 0);
        IntentFilter[] intentFilters = new IntentFilter[] {};

        nfcAdapter.enableForegroundDispatch(this, pendingIntent, intentFilters, null);
    }

    @Override
    protected void onNewIntent(Intent intent) {

        // Only intents carrying a tag are checked.
        if (intent.hasExtra(NfcAdapter.EXTRA_TAG)) {
            tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
            String s = toHexString(tag.getId());

            CLog.d("ijk_treasure_nfc", "detect and sn is " + s);

            // Tags are checked only while the NFC screen shows; wrong tags get a message and the
            // screen stays.
            if (war_report_nfc_layout.getVisibility() == View.VISIBLE) {

                if (war_nfc_sn.equals(s)) {

                    Message msg = handler.obtainMessage();
                    msg.what = 100;
                    handler.sendMessage(msg);

                }
                else {
                    Toast.makeText(this, R.string.ct_string_168, Toast.LENGTH_SHORT).show();
                }
            }
        }

        super.onNewIntent(intent);
    }

    //bytetohex
    public static String toHexString(byte[] bytes) {
        // Each byte becomes two uppercase hex digits, high nibble first; masking after the shift
        // drops sign bits, so bytes {0x04, 0xA1} give "04A1".
        char[] hexArray = "0123456789ABCDEF".toCharArray();
        StringBuilder sb = new StringBuilder();

        for(int i = 0 ; i < bytes.length ; i ++) {
            sb.append(hexArray[(bytes[i] >> 4) & 0x0F]);
            sb.append(hexArray[(bytes[i]) & 0x0F]);
        }

        return sb.toString();
    }

    /**
     * Launches a DolbalActivity for each queued beacon event, choosing the mode by its type:
     * "Dolbal", "NoPopup" or anything else as detail view.
     */
    private void checkDolbalBeacon() {
        int nSize = PelrolixConfig.instance().getDolbalBeaconAfterARFinish().size();
        if ( nSize > 0 ) {
            ArrayList<BeaconMissionInfo> arr = PelrolixConfig.instance().getDolbalBeaconAfterARFinish();
            for (int i = 0; i < nSize; i++) {
                BeaconMissionInfo beaconMissionInfo = arr.get(i);
                CLog.d("ijk_ct_bt", "Dolbal beacon after AR : size is " + nSize + " /i is " + i + " /tag is " + beaconMissionInfo.getBeacon_index() + " /index is " + beaconMissionInfo.getDolbalIndex());
                if (beaconMissionInfo.getDolbalOrDetailView().equals("Dolbal"))
                    startDobalActivity(beaconMissionInfo.getDolbalIndex());
                else if (beaconMissionInfo.getDolbalOrDetailView().equals("NoPopup"))
                    startDobalActivityNoPopup(beaconMissionInfo.getDolbalIndex());
                else {
                    startDetailViewActivity(beaconMissionInfo.getDolbalIndex());
                }
            }
            // Clears the shared list so the same events do not start again on the next resume.
            arr.clear();
        }
    }

    /**
     * The three launchers differ only in the "DolbalOrDetailView" extra and, for detail view, a
     * flag marking detection.
     */
    private void startDobalActivity(int index) {
        Intent intent = new Intent(getApplicationContext(), DolbalActivity.class);
        intent.putExtra("DolbalOrDetailView", "Dolbal");
        intent.putExtra("DolbalIndex", index);
        startActivity(intent);
    }

    private void startDobalActivityNoPopup(int index) {
        Intent intent = new Intent(getApplicationContext(), DolbalActivity.class);
        intent.putExtra("DolbalOrDetailView", "NoPopup");
        intent.putExtra("DolbalIndex", index);
        startActivity(intent);
    }

    private void startDetailViewActivity(int index) {
        Intent intent = new Intent(getApplicationContext(), DolbalActivity.class);
        intent.putExtra("DolbalOrDetailView", "DetailView");
        intent.putExtra("DolbalIndex", index);
        intent.putExtra("DetailViewFromBTDetect", "Yes");
        startActivity(intent);
    }

    /**
     * True when mission_index is the last entry of the global mission list.
     */
    private boolean isLastMission() {

        int size = PelrolixConfig.instance().getGloablEMC().size();

        if ( (size) == mission_index+1)
            return true;
        else
            return false;
    }

    /**
     * Fades the bars in over 200 ms or out over 500 ms. With showNaviAlways the bars stay VISIBLE
     * after fading out, though their alpha is 0.
     */
    private void showTopBottomLayout(boolean show) {
        if (show) {
            handlerShowTopBottom.removeMessages(1);
            // Showing restarts the 3000 ms auto-hide.
            handlerShowTopBottom.sendEmptyMessageDelayed(1, 3000);

            war_top_layout.animate().alpha(1).setDuration(200).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    war_top_layout.setVisibility(View.VISIBLE);
                }
            });

            war_bottom_layout.animate().alpha(1).setDuration(200).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    war_bottom_layout.setVisibility(View.VISIBLE);
                }
            });
        } else {
            handlerShowTopBottom.removeMessages(1);

            // Hiding cancels any pending auto-hide first.
            war_top_layout.animate().alpha(0).setDuration(500).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    if ( showNaviAlways == true)
                        war_top_layout.setVisibility(View.VISIBLE);
                    else
                        war_top_layout.setVisibility(View.INVISIBLE);
                }
            });

            war_bottom_layout.animate().alpha(0).setDuration(500).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);

                    if ( showNaviAlways == true)
                        war_bottom_layout.setVisibility(View.VISIBLE);
                    else
                        war_bottom_layout.setVisibility(View.INVISIBLE);
                }
            });
        }
    }

    /**
     * Starts AR only when camera and storage are both granted; otherwise asks, explaining first if
     * the user denied before.
     */
    public void checkVerifyPermission() {
        if ((checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED)
                && (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)) {

            startAR(mDBA_arfile_name);
        } else {

            // shouldShowRequestPermissionRationale is true after an earlier denial, so the
            // explanation dialog asks again.
            if (shouldShowRequestPermissionRationale(Manifest.permission.CAMERA) ||
                    shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                CLog.d("ijk_war", "deny was true");
                showPermissionRequestDialog();
            } else {
                CLog.d("ijk_war", "deny was false");
                String[] permissionArr = new String[]{Manifest.permission.CAMERA,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE};

                requestPermissions(permissionArr, 1);
            }
        }
    }

    /**
     * Explains why the permissions are needed, then requests them with code 1 when confirmed.
     */
    private void showPermissionRequestDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.com_03);
        builder.setMessage(R.string.war_97).setCancelable(false).setPositiveButton(R.string.com_02, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                String[] permissionArr = new String[]{Manifest.permission.CAMERA,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE};

                requestPermissions(permissionArr, 1);
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
        return;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        boolean is_granted_permission = false;
        // Starts AR only when every requested permission was granted; any denial stops the check.
        if (requestCode == 1 && grantResults.length > 0) {
            for (int i = 0; i < grantResults.length; i++) {
                CLog.d("ijk_war", "grantResults["+i+"] is " + grantResults[i]);
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    is_granted_permission = true;
                } else {
                    is_granted_permission = false;
                    break;
                }
            }
            if (is_granted_permission) {
                startAR(mDBA_arfile_name);
            }
        }

    }

    /**
     * Starts the AR screen for one scene with its bundle, time-out and the remaining time, and
     * remembers the number so a returned answer can mark the page as passed.
     */
    private void startAR(String arNumber) {
        Intent intent = new Intent(getApplicationContext(), UnitySupportActivity.class);

        // AR files live in the content's "android" folder.
        intent.putExtra("filePath", "file://"+getContentsPathForAR());
        intent.putExtra("sceneNum", arNumber);

        // mDBA_title holds a code that selects the AR bundle name; a code with no entry here sends
        // no bundleName.
        if ( mDBA_title.equals("18"))
            intent.putExtra("bundleName", "ictsuwon");
        else if ( mDBA_title.equals("19"))
            intent.putExtra("bundleName", "ictsuwon2");
        else if ( mDBA_title.equals("20"))
            intent.putExtra("bundleName", "ictsuwon3");
        else if ( mDBA_title.equals("28"))
            intent.putExtra("bundleName", "ictsuwon4");
        else if ( mDBA_title.equals("21"))
            intent.putExtra("bundleName", "cw");
        else if ( mDBA_title.equals("22"))
            intent.putExtra("bundleName", "kj");
        else if ( mDBA_title.equals("23"))
            intent.putExtra("bundleName", "ojh2");
        else if ( mDBA_title.equals("24"))
            intent.putExtra("bundleName", "tb");
        else if ( mDBA_title.equals("25"))
            intent.putExtra("bundleName", "ul");
        else if ( mDBA_title.equals("26"))
            intent.putExtra("bundleName", "ycs");
        else if ( mDBA_title.equals("27"))
            intent.putExtra("bundleName", "yks");
        else if ( mDBA_title.equals("29"))
            intent.putExtra("bundleName", "ojh");
        else if ( mDBA_title.equals("30"))
            intent.putExtra("bundleName", "cw2");
        else if ( mDBA_title.equals("31"))
            intent.putExtra("bundleName", "cw3");
        else if ( mDBA_title.equals("32"))
            intent.putExtra("bundleName", "tb2");

        // Marks the AR start as not being a mission on its own.
        intent.putExtra("ThisIsNoMission", true);

        String ar_time = PelrolixConfig.instance().getGlobalEC().get(PelrolixConfig.instance().getGlobalCP().g_EduListIndex).g_ar_time_out;
        String param = PelrolixConfig.instance().getGlobalEC().get(PelrolixConfig.instance().getGlobalCP().g_EduListIndex).g_other_info;
        ParserJson parser = new ParserJson();
        // AR 번호가 ar_no_time 목록에 있으면 AR 시간 제한을 두지 않습니다.
        if ( param != null && param.equals("") == false && param.equals("null") == false && param != null) {
            try {
                JSONObject arObject = new JSONObject(param);

                // other_info may list scene numbers in "ar_no_time"; a listed arNumber gets
                // AutoStart "0" instead of the content's ar time-out.
                String ar_no_time = arObject.getString("ar_no_time");
                ArrayList<String> listAr = parser.parsingArray(ar_no_time);
                for (int i = 0; i < listAr.size(); i++) {
                    String itemAr = listAr.get(i);
                    if (itemAr.equals(arNumber)) {
                        CLog.d("ijk_ict", "AutoStart - arNumber is no ar time - " + arNumber);
                        ar_time = "0";
                        break;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        intent.putExtra("AutoStart", ar_time);
        CLog.d("ijk_ict", "AutoStart is " + ar_time);

        // The AR screen receives the remaining time and may send back a new value.
        intent.putExtra("remain_time", remain_time);


        // Saved before starting so the result receiver knows which page was answered.
        arNumberSave = arNumber;
        startActivityForResult(intent, CT_MISSION_EXT_GOTO_AR);
    }

    /**
     * Same content root as getContentsPath, ending in "/android/" instead of the mission code.
     */
    private String getContentsPathForAR() {
        String result = null;
        int nSelEduListIndex = PelrolixConfig.instance().getGlobalCP().g_EduListIndex;
        String file_version = PelrolixConfig.instance().getGlobalEC().get(nSelEduListIndex).g_file_version;
        String contentsPath = getApplicationContext().getFilesDir()+"/soldelix/"+"war_contents"+"/"+PelrolixConfig.instance().getGlobalEC().get(nSelEduListIndex).g_edu_code;
        String saveFileVersionPath = contentsPath + "/" + file_version;

        result = saveFileVersionPath + "/android/";
        return result;
    }

    private String getContentsPathForMapFolder() {
        String result = null;
        int nSelEduListIndex = PelrolixConfig.instance().getGlobalCP().g_EduListIndex;
        String file_version = PelrolixConfig.instance().getGlobalEC().get(nSelEduListIndex).g_file_version;
        String contentsPath = getApplicationContext().getFilesDir()+"/soldelix/"+"war_contents"+"/"+PelrolixConfig.instance().getGlobalEC().get(nSelEduListIndex).g_edu_code;
        String saveFileVersionPath = contentsPath + "/" + file_version;

        result = saveFileVersionPath + "/map/";

        return result;
    }

    /**
     * Returns the AR number for a slide file, or -1 when the name is empty, the row has no AR
     * pages or no page matches.
     */
    private int getARNo(String file_name) {

        int result = -1;

        if ( file_name == null || file_name.equals(""))
            return result;

        if ( mDBA_ar_page == null || mDBA_ar_page.equals(""))
            return result;

        // The name must contain a dot: "page3.png" becomes the key "page3".
        int idx = file_name.lastIndexOf(".");
        String file_name_result = file_name.substring(0, idx);

        String s1 = file_name_result;

        // ar_page_array must have been parsed whenever mDBA_ar_page is non-empty.
        for ( int i = 0; i < ar_page_array.length; i++) {
            String page_number = ar_page_array[i];
            String s2 = page_number;

            if ( s1.equals(s2)) {
                result = ar_no_array[i];
                break;
            }
        }

        return result;
    }

    /**
     * Plays the mp3 sharing the slide's base name, then the matching vibration; the name must
     * contain a dot.
     */
    private void startMusic(String file_name) {

        if ( file_name == null || file_name.equals(""))
            return;

        int idx = file_name.lastIndexOf(".");
        String file_name_result = file_name.substring(0, idx);

        pathImage = getContentsPath() + file_name_result + ".mp3";

        CLog.d("ijk_ict", "mp3 is " + pathImage);

        imgFile= new File(pathImage);
        if(imgFile!=null){
            // One player is reused. MediaPlayer.create returns null when the file cannot be
            // played, which leaves mp null so the next call tries create again.
            if ( mp == null) {
                mp = MediaPlayer.create(getApplicationContext(), Uri.fromFile(imgFile));
                if (mp != null) {
                    mp.setLooping(false);
                    mp.start();
                }
            } else {
                // reset returns the player to idle so a new source can be set; a missing file
                // throws IOException, which is caught and leaves it silent.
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


        // Vibration runs even when no mp3 exists, keyed by the same base name.
        playVibrate(file_name_result);
    }

    private void stopMusic() {
        if ( mp != null)
            mp.stop();
    }

    private void pauseMusic() {
        if ( mp != null)
            mp.pause();
    }

    /**
     * Continues a paused clip from its current position.
     */
    private void resumeMusic () {

        if ( mp != null) {

            if ( mp.isPlaying() == false) {

                int lastPlayTime = mp.getCurrentPosition();
                mp.seekTo(lastPlayTime);
                mp.start();
            }
        }
    }

    /**
     * Looks up a pattern for the media base name in mDBA_vibrate and plays it once.
     */
    private void playVibrate(String file_name) {

        if ( vibrator == null)
            return;

        if ( mDBA_vibrate == null || mDBA_vibrate.equals(""))
            return;

        // Any running pattern stops before the next one.
        vibrator.cancel();

        String s1 = mDBA_vibrate;
        boolean vibrateFind = false;

        try {
            // Example: {"desc1":[0,200,100,200]} vibrates on the desc1 slide: wait 0, on 200 ms,
            // off 100 ms, on 200 ms.
            JSONObject jObj = new JSONObject(s1);

            vibrateArraySize = jObj.length();

            for ( int i = 0; i < vibrateArraySize; i++) {

                String key = file_name;
                // The key is the media base name, not an index. getJSONArray throws when the key
                // is absent, so a name without a pattern lands in the catch and nothing vibrates.
                JSONArray ja = jObj.getJSONArray(key);

                if ( ja != null) {

                    int vibrateCount = ja.length();
                    timings = new long[vibrateCount];

                    for ( int j = 0; j < vibrateCount; j++) {
                        long val = ja.getLong(j);
                        timings[j] = val;
                    }

                    vibrateFind = true;
                    break;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // -1 plays the pattern once without repeating.
        if ( vibrateFind == true)
            vibrator.vibrate(timings, -1);
    }

    private void stopVibrate() {
        if ( vibrator != null)
            vibrator.cancel();
    }

    /**
     * Hint count per user and content, shared by all missions of that content.
     */
    private void saveUsedHintCount(int count) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();

        int g_EduListIndex = PelrolixConfig.instance().getGlobalCP().g_EduListIndex;
        String g_edu_code = PelrolixConfig.instance().getGlobalEC().get(g_EduListIndex).g_edu_code;

        editor.putInt(PelrolixConfig.instance().getEmailId()+"_hint_used_count_"+g_edu_code, count);
        editor.commit();
    }

    private int getUsedHintCount() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        int g_EduListIndex = PelrolixConfig.instance().getGlobalCP().g_EduListIndex;
        String g_edu_code = PelrolixConfig.instance().getGlobalEC().get(g_EduListIndex).g_edu_code;

        return sp.getInt(PelrolixConfig.instance().getEmailId()+"_hint_used_count_"+g_edu_code, 0);
    }

    /**
     * Whether a hint was used, per user, content and mission index; sendSubmitData reports it as
     * ul_hint_use.
     */
    private void saveHintUsedBefore(boolean used) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();

        int g_EduListIndex = PelrolixConfig.instance().getGlobalCP().g_EduListIndex;
        String g_edu_code = PelrolixConfig.instance().getGlobalEC().get(g_EduListIndex).g_edu_code;

        editor.putBoolean(PelrolixConfig.instance().getEmailId()+"_hint_use_or_not_"+g_edu_code+"_"+ mission_index, used);
        editor.commit();
    }

    private boolean getHintUsedBefore() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        int g_EduListIndex = PelrolixConfig.instance().getGlobalCP().g_EduListIndex;
        String g_edu_code = PelrolixConfig.instance().getGlobalEC().get(g_EduListIndex).g_edu_code;

        return sp.getBoolean(PelrolixConfig.instance().getEmailId()+"_hint_use_or_not_"+g_edu_code+"_"+ mission_index, false);
    }

    /**
     * The message is formatted with the total quota and the remaining count.
     */
    private void showHintCountPopup(int arg_usedHintCount, int arg_hintCountQuato) {
        AlertDialog.Builder alert_confirm = new AlertDialog.Builder(this);
        alert_confirm.setTitle(R.string.ct_string_135)
                .setMessage(String.format(getString(R.string.ct_string_134), arg_usedHintCount, arg_hintCountQuato))
                .setCancelable(false).setPositiveButton(R.string.csf_op3,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        // Marks the mission first so later taps do not count again, then raises
                        // the content-wide count; the hint opens through handlerHint.
                        saveHintUsedBefore(true);
                        int usedHintCount = getUsedHintCount() + 1;
                        saveUsedHintCount(usedHintCount);

                        Message msg = handlerHint.obtainMessage();
                        msg.what = 1;
                        handlerHint.sendMessage(msg);
                    }
                }).setNegativeButton(R.string.csf_op4,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
        AlertDialog alert = alert_confirm.create();
        alert.show();
    }

    /**
     * Shows the hint image screen when hint.png exists, otherwise a dialog with the text hint.
     */
    private void showHintPopup() {

        if (isHintImageExisted) {

            Intent intent = new Intent(CTWarMissionActivityExt.this, CTHintImage.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            intent.putExtra("pathImageForHint", pathImageForHint);
            intent.putExtra("remain_time", remain_time);
            startActivityForResult(intent, CT_MISSION_EXT_GOTO_HINT);
        } else {
            AlertDialog.Builder alertBuilder = new AlertDialog.Builder(CTWarMissionActivityExt.this);
            alertBuilder.setTitle(R.string.ct_string_135)
                    .setMessage(mDBA_hint).setCancelable(false)
                    .setPositiveButton(R.string.com_02, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {

                        }
                    });
            AlertDialog alarm = alertBuilder.create();
            alarm.show();
        }
    }

    /**
     * Shown when the content's quota is used up and this mission has not used a hint yet.
     */
    private void showHintExceed(int arg_hintCountQuato) {
        AlertDialog.Builder alert_confirm = new AlertDialog.Builder(this);
        alert_confirm.setTitle(R.string.ct_string_135)
                .setMessage(String.format(getString(R.string.ct_string_136), arg_hintCountQuato))
                .setCancelable(false).setPositiveButton(R.string.com_02,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
        AlertDialog alert = alert_confirm.create();
        alert.show();
    }

    /**
     * Tap-to-connect for type 18: tapping a left item, then a right item, or the reverse, joins
     * them and draws a line. A first tap clears that item's old link, shows a prompt and
     * highlights it.
     */
    private void selectBogi(BogiList arg) {

        ArrayList leftBogoList = new ArrayList();
        ArrayList rightBogoList = new ArrayList();

        // Anchor rectangles are read again on every tap, using their current global positions.
        Rect rct_1 = new Rect();
        mMission_left_bogi_1_line.getGlobalVisibleRect(rct_1);
        leftBogoList.add(rct_1);
        Rect rct_2 = new Rect();
        mMission_left_bogi_2_line.getGlobalVisibleRect(rct_2);
        leftBogoList.add(rct_2);
        Rect rct_3 = new Rect();
        mMission_left_bogi_3_line.getGlobalVisibleRect(rct_3);
        leftBogoList.add(rct_3);
        Rect rct_4 = new Rect();
        mMission_right_bogi_1_line.getGlobalVisibleRect(rct_4);
        rightBogoList.add(rct_4);
        Rect rct_5 = new Rect();
        mMission_right_bogi_2_line.getGlobalVisibleRect(rct_5);
        rightBogoList.add(rct_5);
        Rect rct_6 = new Rect();
        mMission_right_bogi_3_line.getGlobalVisibleRect(rct_6);
        rightBogoList.add(rct_6);

        int statusBarSize = getStatusBarSize();

        switch (arg) {
            case LEFT_1:
            case LEFT_2:
            case LEFT_3:
                // Completes a pair started on the right side.
                if (previousSelectedBogiIndex == BogiList.RIGHT_1 || previousSelectedBogiIndex == BogiList.RIGHT_2 || previousSelectedBogiIndex == BogiList.RIGHT_3) {
                    // 한번에 연결하기 이므로, Toast 문구 없이 진행한다.

                    int temp = getIndexForBogiList(arg);
                    // A left item holds at most one link, so its old line is removed first.
                    if (selectedAnswerList.get(temp) != BogiList.NOTHING) {
                        war_rl_question_draw_canvas.setPosition(temp, 0, 0, 0, 0);
                        selectedAnswerList.set(temp, BogiList.NOTHING);
                    }

                    int temp_2 = getIndexForBogiList(previousSelectedBogiIndex);
                    selectedAnswerList.set(temp, previousSelectedBogiIndex);
                    // Line from the right edge of the left anchor to the left edge of the right
                    // anchor, with tops shifted up by the status bar. setPosition(i, 0, 0, 0, 0)
                    // elsewhere blanks slot i's line.
                    war_rl_question_draw_canvas.setPosition(temp,
                            ((Rect) leftBogoList.get(temp)).right, (((Rect) leftBogoList.get(temp)).top - statusBarSize),
                            ((Rect) rightBogoList.get(temp_2)).left, (((Rect) rightBogoList.get(temp_2)).top - statusBarSize)
                    );

                    war_rl_question_draw_canvas.invalidate();

                    setRadioButtonState();

                    previousSelectedBogiIndex = BogiList.NOTHING;

                } else {
                    // First tap on a left item: clear its link and wait for a right item.
                    int temp = getIndexForBogiList(arg);

                    if (selectedAnswerList.get(temp) != BogiList.NOTHING) {
                        war_rl_question_draw_canvas.setPosition(temp, 0, 0, 0, 0);
                        selectedAnswerList.set(temp, BogiList.NOTHING);
                        war_rl_question_draw_canvas.invalidate();
                    }

                    Toast.makeText(getApplicationContext(), R.string.war_62, Toast.LENGTH_SHORT).show();

                    setRadioButtonState();

                    setRadioButton(true, getIndexForBogiList(arg), true);

                    previousSelectedBogiIndex = arg;
                }
                break;
            case RIGHT_1:
            case RIGHT_2:
            case RIGHT_3:
                // Completes a pair started on the left side.
                if (previousSelectedBogiIndex == BogiList.LEFT_1 || previousSelectedBogiIndex == BogiList.LEFT_2 || previousSelectedBogiIndex == BogiList.LEFT_3) {
                    // 한번에 연결하기 이므로, Toast 문구 없이 진행한다.

                    for (int i = 0; i < selectedAnswerList.size(); i++) {
                        // A right item may belong to only one left slot, so any slot holding it is
                        // cleared first.
                        if (selectedAnswerList.get(i) == arg) {
                            war_rl_question_draw_canvas.setPosition(i, 0, 0, 0, 0);
                            selectedAnswerList.set(i, BogiList.NOTHING);

                            break;
                        }
                    }

                    int temp = getIndexForBogiList(previousSelectedBogiIndex);
                    selectedAnswerList.set(temp, arg);
                    war_rl_question_draw_canvas.setPosition(temp,
                            ((Rect) leftBogoList.get(temp)).right, (((Rect) leftBogoList.get(temp)).top - statusBarSize),
                            ((Rect) rightBogoList.get(getIndexForBogiList(arg))).left, (((Rect) rightBogoList.get(getIndexForBogiList(arg))).top - statusBarSize));

                    war_rl_question_draw_canvas.invalidate();

                    setRadioButtonState();

                    previousSelectedBogiIndex = BogiList.NOTHING;

                } else {
                    for (int i = 0; i < selectedAnswerList.size(); i++) {
                        if (selectedAnswerList.get(i) == arg) {
                            war_rl_question_draw_canvas.setPosition(i, 0, 0, 0, 0);
                            selectedAnswerList.set(i, BogiList.NOTHING);
                            war_rl_question_draw_canvas.invalidate();

                            break;
                        }
                    }

                    Toast.makeText(getApplicationContext(), R.string.war_63, Toast.LENGTH_SHORT).show();

                    setRadioButtonState();

                    setRadioButton(false, getIndexForBogiList(arg), true);

                    previousSelectedBogiIndex = arg;
                }
                break;
            case NOTHING:

                break;
        }

        // When every left slot has a link the answer is submitted automatically.
        isLastSelect = true;
        for (int i = 0; i < selectedAnswerList.size(); i++) {
            if (selectedAnswerList.get(i) == BogiList.NOTHING) {
                isLastSelect = false;
            }
        }

        if (isLastSelect) {
            war_btn_next_rl.performClick();
        }
    }

    /**
     * Types 10 to 12 swap tiles in two taps. The first tap shows an enlarged copy over the tile
     * and dims the others; the second, on any tile, swaps the two slots in Q9_arrange and redraws.
     */
    private void touch9Question(View v, int cur, LinearLayout grand, LinearLayout parent) {

        if (war_question_9_enlarge.getVisibility() == View.VISIBLE) {

            war_question_9_enlarge.setVisibility(View.INVISIBLE);
            for (int p = 0; p < war_question_9_array.size(); p++) {
                war_question_9_array.get(p).setVisibility(View.VISIBLE);
            }

            // Example: slot 2 is picked, then slot 5 is tapped; arrange [1,2,3,4,5,6] becomes
            // [1,2,6,4,5,3]. Tapping the same slot drops the tile without a swap.
            if (saveEnlargedNumber != cur) {

                int temp = Q9_arrange[cur];
                Q9_arrange[cur] = Q9_arrange[saveEnlargedNumber];
                Q9_arrange[saveEnlargedNumber] = temp;

                for (int p = 0; p < Q9_answer.length; p++) {
                    if (imageBitmapQ9_off_array.get(p) != null) {
                        war_question_9_array.get(p).setImageBitmap(imageBitmapQ9_off_array.get(Q9_arrange[p] - 1));
                    }
                }
            }

            // Drop plays effect2; pick plays effect1.
            playEffect(Q9_effect2);
        } else {

            int vw = v.getWidth();
            int vh = v.getHeight();
            // Tile position inside the outer layout: the sum of the outer layout's, the row's and
            // the tile's own offsets.
            float vX = grand.getX() + parent.getX() + v.getX();
            float vY = grand.getY() + parent.getY() + v.getY();
            CLog.d("ijk_ict", "war_question_9 width is " + vw + "/height is " + vh + "/moveX is " + vX + "/moveY is " + vY);

            // The copy is the tile size plus enlargeMargin, moved up and left by half the margin:
            // a 200 px tile with a 100 px margin becomes 300 px starting 50 px before it.
            RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(v.getWidth() + enlargeMargin, v.getHeight() + enlargeMargin);

            war_question_9_enlarge.setLayoutParams(p);
            war_question_9_enlarge.setX(vX - enlargeMargin / 2);
            war_question_9_enlarge.setY(vY - enlargeMargin / 2);

            if (imageBitmapQ9_on_array.get(cur) != null) {
                for (int p2 = 0; p2 < Q9_answer.length; p2++) {
                    if (imageBitmapQ9_off_array.get(p2) != null) {
                        war_question_9_array.get(p2).setImageBitmap(imageBitmapQ9_dim_array.get(Q9_arrange[p2] - 1));
                    }
                }
                war_question_9_enlarge.setImageBitmap(imageBitmapQ9_on_array.get(Q9_arrange[cur] - 1));
                // The tapped tile hides so only its enlarged copy shows there.
                war_question_9_array.get(cur).setVisibility(View.INVISIBLE);
            }
            war_question_9_enlarge.setVisibility(View.VISIBLE);

            saveEnlargedNumber = cur;

            playEffect(Q9_effect1);
        }
    }

    /**
     * Cancels a pick without swapping: hides the copy and restores every tile's normal image.
     */
    private void touch9QuestionEnlarge() {
        war_question_9_enlarge.setVisibility(View.INVISIBLE);
        for (int p2 = 0; p2 < Q9_answer.length; p2++) {
            if (imageBitmapQ9_off_array.get(p2) != null) {
                war_question_9_array.get(p2).setImageBitmap(imageBitmapQ9_off_array.get(Q9_arrange[p2] - 1));
                war_question_9_array.get(p2).setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Plays an effect file from the mission folder on its own player, so effects can sound over
     * the slide music.
     */
    private void playEffect(String arg) {

        pathImage = getContentsPath() + arg;
        CLog.d("ijk_ict", "effect is " + arg);

        imgFile = new File(pathImage);
        if (imgFile != null) {

            // Same create-or-reset reuse as startMusic, on the separate effect player.
            if (mpEffect == null) {

                mpEffect = MediaPlayer.create(getApplicationContext(), Uri.fromFile(imgFile));
                if (mpEffect != null) {

                    mpEffect.setLooping(false);
                    mpEffect.start();
                }

            } else {

                mpEffect.reset();
                try {
                    mpEffect.setDataSource(pathImage);
                    mpEffect.prepare();
                    mpEffect.start();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void stopEffect() {

        if (mpEffect != null) {
            mpEffect.stop();
        }
    }

    /**
     * True when every step is done; it also sets successAccelerometerOneTime, which stops the
     * listener.
     */
    private boolean checkAccelerometerResult() {

        for (int i = 0; i < accelerometer_answer_check.length; i++) {
            if (!accelerometer_answer_check[i]) {
                CLog.d("ijk_ict_sensor", "checkAccelerometerResult Accelerometer_answer_check " + i + " is FALSE");
                return false;
            }
        }

        successAccelerometerOneTime = true;

        CLog.d("ijk_ict_sensor", "checkAccelerometerResult is all success");
        return true;
    }

    /**
     * Index of the first unfinished step, or -1 when all are done.
     */
    private int getAccelerometerCurrent() {

        for (int i = 0; i < accelerometer_answer_check.length; i++) {
            if (!accelerometer_answer_check[i]) {
                return i;
            }
        }

        return -1;
    }

    private void setAccelerometerAllTrue() {

        for (int i = 0; i < accelerometer_answer_check.length; i++) {
            accelerometer_answer_check[i] = true;
        }
    }

    /**
     * Listens for the AR result action; registerReceiver needs a matching unregister, done in
     * onDestroy.
     */
    private void registerRefreshUnityARReceiver() {
        IntentFilter intentFilter = new IntentFilter("ict.suwon.unity.ar.page.result");
        registerReceiver(broadcastReceiverForUnityARMissionResult, intentFilter);
    }

    private void unregisterRefreshUnityARReceiver() {
        // unregisterReceiver throws when the receiver is not registered, so the exception is
        // swallowed and onDestroy can always call this.
        try {
            unregisterReceiver(broadcastReceiverForUnityARMissionResult);
        } catch (Exception e) {

        }
    }

    /**
     * False when the preference was never set.
     */
    private boolean getShowNaviAlways() {

        return PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("show_navi_key_always", false);
    }

    /**
     * Closes the intro by its type and shows description page 0 in portrait.
     */
    private void nextAfterIntro() {

        if (mDBA_intro_type == 1) {
            mMissionDesc.setVisibility(View.GONE);
            mMissionDesc.setBackground(null);
            mMissionDesc.setImageBitmap(null);

            if (imageBitmap != null) {
                imageBitmap.recycle();
            }
            System.gc();

        } else if (mDBA_intro_type == 2) {

            war_lv_fake_call.setVisibility(View.GONE);

        } else {

            mVideoView.stopPlayback();
            mVideoView.setVisibility(View.GONE);
        }

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        currentState = CTWarMissionActivityExt.WarState.DESC;

        war_lv_desc_scroll.setScrollY(0);
        // Moves past the intro's progress step.
        currentMissionIndex++;

        showPrgoressPage();

        pathImage = getContentsPath() + explainArrary.get(0);
        explainArraryCurrentIndex = 0;

        imgFile = new File(pathImage);
        if (imgFile.exists()) {

            imageBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
            mMissionDesc.setImageBitmap(imageBitmap);

            String contentsStyle = PelrolixConfig.instance().getGlobalEC().get(PelrolixConfig.instance().getGlobalCP().g_EduListIndex).g_contents_style;
            if (PelrolixConfig.instance().noSwipeAndShowNaviAtBottomAndIctStyle(contentsStyle) && checkShowNavigationKey(imageBitmap)) {
                war_top_layout.setVisibility(View.VISIBLE);
                war_bottom_layout.setVisibility(View.VISIBLE);
            }

            stopMusic();
            startMusic(explainArrary.get(0));
        }

        mMissionDesc.setVisibility(View.VISIBLE);
        // Previous shows because the intro lies before this page.
        war_btn_prev_rl.setVisibility(View.VISIBLE);
    }

    /**
     * True when the bitmap, scaled to the device width, fits in the device height, meaning no
     * scrolling is needed.
     */
    private boolean checkShowNavigationKey(Bitmap bitmap) {

        // 화면의 세로를 기준으로 할 때 이미지의 길이가 screen의 세로보다 작으면, navigationKey 를 표시한다.

        float ratioX;

        // Example: a 1080 x 2400 image on a 720 x 1280 device gives ratio 1.5 and scaled height
        // 1600, which does not fit, so this returns false.
        ratioX = bitmap.getWidth() / Float.valueOf(PelrolixConfig.mDeviceWidth);

        int adjustImgWidth = (int) (bitmap.getWidth() / ratioX);
        int adjustImgHeight = (int) (bitmap.getHeight() / ratioX);

        CLog.d("ijk_navikey", "checkShowNavigationKey ratio is " + ratioX + "/adjustImgWidth is " + adjustImgWidth + "/adjustImgHeight is " + adjustImgHeight);

        if (adjustImgHeight <= PelrolixConfig.mDeviceHeight) {

            CLog.d("ijk_navikey", "checkShowNavigationKey return true");
            return true;
        } else {

            CLog.d("ijk_navikey", "checkShowNavigationKey return false");
            return false;
        }
    }

    /**
     * Closes the screen, first reporting result 2001 with the mission index when the status
     * reached "4" during this visit only.
     */
    private void finishWithFirstComplete() {

        // A mission already complete on arrival gets no result, so the caller handles a first
        // completion once.
        if (!alreadyCompletedMission && PelrolixConfig.instance().getGloablEMC().get(mission_index).g_mission_status.equals("4")) {
            Intent intent = new Intent();
            intent.putExtra("war_mission_index", mission_index);

            setResult(2001, intent);
        }
        finish();
    }

    /**
     * Back always asks through the confirm dialog instead of closing directly.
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
       * Top of the window's visible frame, used to turn screen y into the line canvases'
       * coordinates.
       */
      private int getStatusBarSize() {

        Rect rect = new Rect();
        Window window = getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(rect);

        return rect.top;
    }

    /**
     * Minimum rise in m/s² between two readings on one axis to count as a move: x going from 1.0
     * to 5.5 rises 4.5 and counts.
     */
    private static final float ACCELEROMETER_SENSITIVITY = 4;

    /**
     * Switches an item's dot between z_ct_line_point_2 (selected) and z_ct_line_point (idle);
     * indexes outside 0 to 2 change nothing.
     */
    private void setRadioButton(boolean isLeft, int index, boolean isCheck){
        if(isLeft){
            if(isCheck){
                if (index == 0){
                    mMission_left_bogi_1.setBackgroundResource(R.drawable.z_ct_line_point_2);
                }else if(index == 1){
                    mMission_left_bogi_2.setBackgroundResource(R.drawable.z_ct_line_point_2);
                }else if(index == 2){
                    mMission_left_bogi_3.setBackgroundResource(R.drawable.z_ct_line_point_2);
                }
            }else{
                if (index == 0){
                    mMission_left_bogi_1.setBackgroundResource(R.drawable.z_ct_line_point);
                }else if(index == 1){
                    mMission_left_bogi_2.setBackgroundResource(R.drawable.z_ct_line_point);
                }else if(index == 2){
                    mMission_left_bogi_3.setBackgroundResource(R.drawable.z_ct_line_point);
                }
            }
        }else{
            if(isCheck){
                if (index == 0){
                    mMission_right_bogi_1.setBackgroundResource(R.drawable.z_ct_line_point_2);
                }else if(index == 1){
                    mMission_right_bogi_2.setBackgroundResource(R.drawable.z_ct_line_point_2);
                }else if(index == 2){
                    mMission_right_bogi_3.setBackgroundResource(R.drawable.z_ct_line_point_2);
                }
            }else{
                if (index == 0){
                    mMission_right_bogi_1.setBackgroundResource(R.drawable.z_ct_line_point);
                }else if(index == 1){
                    mMission_right_bogi_2.setBackgroundResource(R.drawable.z_ct_line_point);
                }else if(index == 2){
                    mMission_right_bogi_3.setBackgroundResource(R.drawable.z_ct_line_point);
                }
            }
        }
    }

    /**
     * Redraws every dot from selectedAnswerList: all idle first, then both ends of each link
     * selected.
     */
    private void setRadioButtonState(){
        for (int i = 0; i < selectedAnswerList.size(); i++) {
            setRadioButton(true, i, false);
            setRadioButton(false, i, false);
        }

        for (int i = 0; i < selectedAnswerList.size(); i++) {
            if(selectedAnswerList.get(i) != BogiList.NOTHING){
                setRadioButton(true, i, true);
                setRadioButton(false, getIndexForBogiList(selectedAnswerList.get(i)), true);
            }
        }
    }

    /**
     * Finishes a drag that started on an item. If the release point lies inside an item box on the
     * other side, the two are joined, replacing older links of either end, and the answer submits
     * once every slot is filled.
     */
    private void checkBogiSelectWithLine(boolean isLeft, BogiList currentDraggingIndex, float xPos, float yPos){
        int[] location = new int[2];
        ArrayList<Rect> leftLineRectList = new ArrayList<Rect>();
        ArrayList<Rect> rightLineRectList = new ArrayList<Rect>();

        // Anchor rectangles of all six items, for drawing the line once a target is found.
        Rect rect0 = new Rect();
        mMission_left_bogi_1_line.getGlobalVisibleRect(rect0);
        leftLineRectList.add(rect0);
        Rect rect1 = new Rect();
        mMission_left_bogi_2_line.getGlobalVisibleRect(rect1);
        leftLineRectList.add(rect1);
        Rect rect2 = new Rect();
        mMission_left_bogi_3_line.getGlobalVisibleRect(rect2);
        leftLineRectList.add(rect2);

        Rect rect3 = new Rect();
        mMission_right_bogi_1_line.getGlobalVisibleRect(rect3);
        rightLineRectList.add(rect3);
        Rect rect4 = new Rect();
        mMission_right_bogi_2_line.getGlobalVisibleRect(rect4);
        rightLineRectList.add(rect4);
        Rect rect5 = new Rect();
        mMission_right_bogi_3_line.getGlobalVisibleRect(rect5);
        rightLineRectList.add(rect5);

        int topStatusBarHeight = getStatusBarSize();

        if(isLeft){
            // The loop bound is the right item count in both directions; indexes 0 and 1 test the
            // first two boxes and any later index tests the third.
            for(int index = 0; index < rightBogiArraySize; index++){
                int targetXStart = 0;
                int targetXEnd = 0;
                int targetYStart = 0;
                int targetYEnd = 0;
                BogiList answerOfQuestion = BogiList.NOTHING;
                // 오른쪽 보기(동심원)
                if(index == 0){
                    war_right_bogi_1_rl.getLocationOnScreen(location);
                    targetXStart = location[0];
                    targetXEnd = location[0] + war_right_bogi_1_rl.getWidth();
                    // Box in the same coordinates as xPos and yPos: screen position minus the
                    // status bar height.
                    targetYStart = location[1] - topStatusBarHeight;
                    targetYEnd = location[1] - topStatusBarHeight + war_right_bogi_1_rl.getHeight();
                    answerOfQuestion = BogiList.RIGHT_1;
                }else if(index == 1){
                    war_right_bogi_2_rl.getLocationOnScreen(location);
                    targetXStart = location[0];
                    targetXEnd = location[0] + war_right_bogi_2_rl.getWidth();
                    targetYStart = location[1] - topStatusBarHeight;
                    targetYEnd = location[1] - topStatusBarHeight + war_right_bogi_2_rl.getHeight();
                    answerOfQuestion = BogiList.RIGHT_2;
                }else{
                    war_right_bogi_3_rl.getLocationOnScreen(location);
                    targetXStart = location[0];
                    targetXEnd = location[0] + war_right_bogi_3_rl.getWidth();
                    targetYStart = location[1] - topStatusBarHeight;
                    targetYEnd = location[1] - topStatusBarHeight + war_right_bogi_3_rl.getHeight();
                    answerOfQuestion = BogiList.RIGHT_3;
                }

                // 터치한 위치가 오른쪽 보기(동심원) 좌표 안에 있는지 체크
                if(xPos >= (float)targetXStart && xPos <= (float)targetXEnd && yPos >= (float)targetYStart && yPos <= (float)targetYEnd){
                    // 이미 선택한 오른쪽 보기가 있다면 지우기
                    for (int i = 0; i < selectedAnswerList.size(); i++) {
                        // A right item may belong to only one left slot, so its previous link is
                        // cleared first.
                        if(selectedAnswerList.get(i) == answerOfQuestion){
                            war_rl_question_draw_canvas.setPosition(i, 0, 0, 0, 0);
                            selectedAnswerList.set(i, BogiList.NOTHING);
                            break;
                        }
                    }
                    
                    // 끌고 온 왼쪽 보기(섹터)의 인덱스
                    int bogiIndex = getIndexForBogiList(currentDraggingIndex);
                    // 연결할 오른쪽 보기(동심원)
                    BogiList answerIndex = answerOfQuestion;
                    // The dragged left item's slot now holds the hit right item, replacing any
                    // previous one.
                    selectedAnswerList.set(bogiIndex, answerIndex);

                    war_rl_question_draw_canvas.setPosition(bogiIndex,
                            leftLineRectList.get(bogiIndex).right,
                            leftLineRectList.get(bogiIndex).top - topStatusBarHeight,
                            rightLineRectList.get(getIndexForBogiList(answerIndex)).left,
                            rightLineRectList.get(getIndexForBogiList(answerIndex)).top - topStatusBarHeight
                    );
                    war_rl_question_draw_canvas.invalidate();
                    setRadioButtonState();
                    previousSelectedBogiIndex = BogiList.NOTHING;
                    isLastSelect = true;
                    for (int i = 0; i < selectedAnswerList.size(); i++) {
                        if(selectedAnswerList.get(i) == BogiList.NOTHING){
                            isLastSelect = false;
                        }
                    }
                    if(isLastSelect){
                        war_btn_next_rl.performClick();
                    }

                    break;
                }
            }
        }else{
            // 터치한 위치가 왼쪽 보기(섹터) 좌표 안에 있는지 체크
            for(int index = 0; index < rightBogiArraySize; index++){
                int targetXStart = 0;
                int targetXEnd = 0;
                int targetYStart = 0;
                int targetYEnd = 0;
                BogiList answerOfQuestion = BogiList.NOTHING;
                // 왼쪽 보기(섹터)
                if(index == 0){
                    war_left_bogi_1_rl.getLocationOnScreen(location);
                    targetXStart = location[0];
                    targetXEnd = location[0] + war_left_bogi_1_rl.getWidth();
                    targetYStart = location[1] - topStatusBarHeight;
                    targetYEnd = location[1] - topStatusBarHeight + war_left_bogi_1_rl.getHeight();
                    answerOfQuestion = BogiList.LEFT_1;
                }else if(index == 1){
                    war_left_bogi_2_rl.getLocationOnScreen(location);
                    targetXStart = location[0];
                    targetXEnd = location[0] + war_left_bogi_2_rl.getWidth();
                    targetYStart = location[1] - topStatusBarHeight;
                    targetYEnd = location[1] - topStatusBarHeight + war_left_bogi_2_rl.getHeight();
                    answerOfQuestion = BogiList.LEFT_2;
                }else{
                    war_left_bogi_3_rl.getLocationOnScreen(location);
                    targetXStart = location[0];
                    targetXEnd = location[0] + war_left_bogi_3_rl.getWidth();
                    targetYStart = location[1] - topStatusBarHeight;
                    targetYEnd = location[1] - topStatusBarHeight + war_left_bogi_3_rl.getHeight();
                    answerOfQuestion = BogiList.LEFT_3;
                }

                // 터치한 위치가 왼쪽 보기(섹터) 좌표 안에 있는지 체크
                if(xPos >= (float)targetXStart && xPos <= (float)targetXEnd && yPos >= (float)targetYStart && yPos <= (float)targetYEnd) {
                    // 끌고 온 오른쪽 보기가 이미 연결되어 있다면 지우기
                    for (int i = 0; i < selectedAnswerList.size(); i++) {
                        // Here the dragged right item may already be linked to another left item;
                        // that link is removed first.
                        if (selectedAnswerList.get(i) == currentDraggingIndex) {
                            war_rl_question_draw_canvas.setPosition(i, 0, 0, 0, 0);
                            selectedAnswerList.set(i, BogiList.NOTHING);
                            break;
                        }
                    }

                    // bogiIndex is the left slot hit and answerIndex the dragged right item's
                    // index.
                    int bogiIndex = getIndexForBogiList(answerOfQuestion);
                    int answerIndex = getIndexForBogiList(currentDraggingIndex);
                    selectedAnswerList.set(bogiIndex, currentDraggingIndex);

                    war_rl_question_draw_canvas.setPosition(bogiIndex,
                            leftLineRectList.get(bogiIndex).right,
                            leftLineRectList.get(bogiIndex).top - topStatusBarHeight,
                            rightLineRectList.get(answerIndex).left,
                            rightLineRectList.get(answerIndex).top - topStatusBarHeight
                    );
                    war_rl_question_draw_canvas.invalidate();
                    setRadioButtonState();
                    previousSelectedBogiIndex = BogiList.NOTHING;
                    isLastSelect = true;
                    for (int i = 0; i < selectedAnswerList.size(); i++) {
                        if(selectedAnswerList.get(i) == BogiList.NOTHING){
                            isLastSelect = false;
                        }
                    }
                    if(isLastSelect){
                        war_btn_next_rl.performClick();
                    }
                    break;
                }
            }
        }
    }

    /**
     * Clears every connection and its line, then resets the dots; used when a matching answer
     * fails.
     */
    private void initializeBogi(){
        for (int i = 0; i < selectedAnswerList.size(); i++) {
            war_rl_question_draw_canvas.setPosition(i, 0, 0, 0, 0);
            selectedAnswerList.set(i, BogiList.NOTHING);
        }
        setRadioButtonState();
    }

    private void magnifyPortfolio(MotionEvent motionEvent){

    }

    private void clearZoomRatio(){

    }

    /**
     * LEFT_n and RIGHT_n share index n - 1; NOTHING gives -1.
     */
    private int getIndexForBogiList(BogiList bogiList){
        if(bogiList == BogiList.LEFT_1 || bogiList == BogiList.RIGHT_1){
            return 0;
        }else if(bogiList == BogiList.LEFT_2 || bogiList == BogiList.RIGHT_2){
            return 1;
        }else if(bogiList == BogiList.LEFT_3 || bogiList == BogiList.RIGHT_3){
            return 2;
        }

        // -1 is only for NOTHING; callers pass real items, since -1 would be out of range in the
        // lists.
        return -1;
    }

    /**
     * Detects the type 14 moves: a rise above ACCELEROMETER_SENSITIVITY on the axis of the current
     * step completes that step, and completing the last one submits.
     */
    private class AccelerometerListener implements SensorEventListener {

        @Override
        public void onAccuracyChanged(Sensor sensor, int acc) {
        }

        @Override
        public void onSensorChanged(SensorEvent event) {
            // Many sensors return 3 values, one for each axis.
            double[] accValue = new double[3];
            // Copies the three axes so the values can be compared with the previous reading.
            accValue[0] = event.values[0];
            accValue[1] = event.values[1];
            accValue[2] = event.values[2];

            // The first event only primes the previous readings.
            if(isStartAccelerometer){
                if(currentState == WarState.QUESTION){
                    if(!successAccelerometerOneTime){
                        // Each axis is checked on its own, so one event can complete steps on
                        // several axes in a row.
                        if(accValue[0] - accXPrevious > ACCELEROMETER_SENSITIVITY){
                            if(accelerometer_answer_check != null && accelerometer_answer != null){
                                CLog.d("ijk_ict_sensor", "Accelerometer X is detected");
                                // Steps are matched in order: only the first unfinished step can
                                // complete, and a rise on another axis leaves it pending.
                                int currentQuestionIndex = getAccelerometerCurrent();
                                // -1 means every step is already done but success was not marked,
                                // so the listener submits.
                                if(currentQuestionIndex == -1){
                                    if(!successAccelerometerOneTime){
                                        war_btn_next_rl.performClick();
                                    }
                                }else if(accelerometer_answer[currentQuestionIndex].equals("x")){
                                    accelerometer_answer_check[currentQuestionIndex] = true;
                                    if(checkAccelerometerResult()){
                                        CLog.d("ijk_ict_sensor", "Accelerometer SUCCESS!!!");
                                        // Cancels the auto-pass timer before submitting, so it
                                        // does not click next a second time.
                                        handlerSecondCount.removeMessages(2);
                                        war_btn_next_rl.performClick();
                                    }
                                }
                            }
                        }
                        if(accValue[1] - accYPrevious > ACCELEROMETER_SENSITIVITY){
                            if(accelerometer_answer_check != null && accelerometer_answer != null){
                                CLog.d("ijk_ict_sensor", "Accelerometer Y is detected");
                                int currentQuestionIndex = getAccelerometerCurrent();
                                if(currentQuestionIndex == -1){
                                    if(!successAccelerometerOneTime){
                                        war_btn_next_rl.performClick();
                                    }
                                }else if(accelerometer_answer[currentQuestionIndex].equals("y")){
                                    accelerometer_answer_check[currentQuestionIndex] = true;
                                    if(checkAccelerometerResult()){
                                        CLog.d("ijk_ict_sensor", "Accelerometer SUCCESS!!!");
                                        handlerSecondCount.removeMessages(2);
                                        war_btn_next_rl.performClick();
                                    }
                                }
                            }
                        }
                        if(accValue[2] - accZPrevious > ACCELEROMETER_SENSITIVITY){
                            if(accelerometer_answer_check != null && accelerometer_answer != null){
                                CLog.d("ijk_ict_sensor", "Accelerometer Z is detected");
                                int currentQuestionIndex = getAccelerometerCurrent();
                                if(currentQuestionIndex == -1){
                                    if(!successAccelerometerOneTime){
                                        war_btn_next_rl.performClick();
                                    }
                                }else if(accelerometer_answer[currentQuestionIndex].equals("z")){
                                    accelerometer_answer_check[currentQuestionIndex] = true;
                                    if(checkAccelerometerResult()){
                                        CLog.d("ijk_ict_sensor", "Accelerometer SUCCESS!!!");
                                        handlerSecondCount.removeMessages(2);
                                        war_btn_next_rl.performClick();
                                    }
                                }
                            }
                        }
                    }
                }
            }else{
                // Primes the listener; later events start comparing.
                isStartAccelerometer = true;
            }

            // Previous values update on every event, so only a jump between consecutive readings
            // counts, not a slow tilt.
            accXPrevious = accValue[0];
            accYPrevious = accValue[1];
            accZPrevious = accValue[2];
        }
    }
}
