package net.pelrolix.activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Handler;
import android.os.Vibrator;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.VideoView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import net.pelrolix.adapter.WarQnADBAdapterExtend;
import net.pelrolix.adapter.WarQnAFourIctDBAdapter;
import net.pelrolix.adapter.WarQnALineIctDBAdapter;
import net.pelrolix.adapter.WarQnAOXIctDBAdapter;
import net.pelrolix.adapter.WarQnAShortIctDBAdapter;
import org.apache.http.client.ResponseHandler;

public class CTWarMissionActivityExt extends AppCompatActivity implements View.OnClickListener {

	//Log
	private final String TAG;
	private WarState currentState;
	/**
	 * Declaration order fixes each state's ordinal, so reordering changes any ordinal-based
	 * comparison or stored value.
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
	private ImageButton mBtn_back;
	private ImageView mMissionAnswer_x;
	private ImageView mBg;
	private TextView tv_title;


	private Button war_btn_hint;


	private Sensor mAccelerometerSensor;

	private boolean isSending;
	////////////////////////////////////////////////

	private String mDBA_intro_media; //intro 화면에 보여줄 동영상 또는 이미지
	private String mDBA_title; // 미션 제목
	private String mDBA_description; // 미션 설명
	private String mDBA_front_text;//미션의 문제 텍스트
	private String mDBA_closing_media; //미션 closing 화면에 들어가는 미디어
	private String mDBA_mission_code;
	private String mDBA_qnabody_img;
	private String mDBA_correct; //미션 정답
	private String mDBA_explain_image; // 미션 설명
	private String mDBA_portfolio_img; //포트폴리오 이미지
	private String mDBA_portfolio_url; //포트폴리오 URL
	private String mDBA_success_image; //미션 성공 이미지
	private String mDBA_fail_image; //미션 실패 이미지
	private String mDBA_select1; //미션 선택 1
	private String mDBA_select2; //미션 선택 2
	private String mDBA_select3; //미션 선택 3
	private String mDBA_select4; //미션 선택 4
	private String mDBA_hint; //미션 힌트
	private String mDBA_ar_page; //미션 ar page number 저장

	private File imgFile;
	private int hint_number;
	private String hintNumberString;
	private String mission_code;
	private String missionStyle;
	private String missionTitle;
	private String missionPoint;
	private long[] timings;
	private String pathImage;
	private String pathImageForHint;
	private int[] ar_no_array;     //ar 번호 저장
	private String[] ar_page_array;     //ar page number 저장
	private int mission_index;      //현재 mission number - index로 리턴하므로 1더해야함

	private List<String> rightBogiArray;
	/**
	 * Each size field is stored apart from its list and does not follow later changes to that
	 * list, so it must be updated together with the list.
	 */
	private int rightBogiArraySize;
	private List<String> leftBogiArray;
	private int leftBogiArraySize;
	private List<String> leftBogiTypeArray;
	private int leftBogiTypeArraySize;
	private List<String> rightBogiTypeArray;
	private int rightBogiTypeArraySize;

	private List<String> explainArrary;
	/**
	 * The index is meaningful only in the range 0 to explainArrarySize - 1; an empty list leaves
	 * no valid index.
	 */
	private int explainArraryCurrentIndex;
	private int explainArrarySize;

	private List<String> successArrary;
	/**
	 * Valid only from 0 to successArrarySize - 1, like the explain index.
	 */
	private int successArraryCurrentIndex;
	private int successArrarySize;

	private List<String> portfolioArrary;
	/**
	 * Valid only from 0 to portfolioArrarySize - 1, like the explain index.
	 */
	private int portfolioArraryCurrentIndex;
	private int portfolioArrarySize;

	private String mission_type;
	private String timerString;
	private String[] timerStringArray;

	private boolean mIsIntroExisted;
	private boolean mIsOutroExisted;
	private boolean mIsOutroImage;
	private boolean isHintExisted;
	private boolean isHintImageExisted;
	private boolean isTreasureContents;
	private boolean alreadyCompletedMission;

	private AlertDialog.Builder timer_popup;

	/**
	 * These Handlers are final and not initialized here, so each constructor must create all of
	 * them.
	 */
	final Handler handlerTimer;

	final Handler handler;
	final Handler handlerSecondCount;
	final Handler handlerShowTopBottom;
	final Handler handlerHint;
	final Handler handlerWar;

	ResponseHandler<String> mResponseHandler;

	private BroadcastReceiver broadcastReceiverForUnityARMissionResult;

	private Timer mTimer;
	private TimerTask mTimerTask;

	/**
	 * Each hex digit sits at the index equal to its value, for example 'A' at index 10 and 'F' at
	 * index 15, so a 4-bit value can be used directly as the index.
	 */
	public static final String CHARS = "0123456789ABCDEF";
	/**
	 * Final and unassigned here, so it is fixed per instance by the constructor; countSeconds
	 * holds the changing value.
	 */
	private final int COUNT_SECONDS;
	private int countSeconds;

	private String NFC_FILE_NAME;




	/**
	 * The three request codes 777, 778 and 779 must stay distinct so each result can be told
	 * apart; only this one is public.
	 */
	public static final int CT_MISSION_EXT_GOTO_OK = 779;
	private static final int CT_MISSION_EXT_GOTO_HINT = 777;
	private static final int CT_MISSION_EXT_GOTO_AR = 778;

	/**
	 * Sender and receiver must use this exact action string, or the broadcast is never delivered
	 * to the receiver.
	 */
	public final static String BROADCAST_UNITY_AR_PAGE_RESULT = "ict.suwon.unity.ar.page.result";//create  global value for the Broadcast Receiver - AR


	private int httpFailCount;
	private boolean doRetry;
	/**
	 * Final and unassigned here, so the constructor fixes the retry limit; httpFailCount holds the
	 * running count.
	 */
	private final int HTTP_RETRY_COUNT;
	private boolean isShowingNetworkErrorPopup;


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
	private int balloonMoveYOffset;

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
	private int[] Q5_answer;
	private int war_question_5_1_array_current_index;
	private int war_question_5_2_array_current_index;
	private int war_question_5_3_array_current_index;
	private int war_question_5_4_array_current_index;
	private int war_question_5_5_array_current_index;
	/**
	 * One Bitmap list for each of the five torn-paper pieces; the matching _current_index field
	 * above is valid only within that list's size.
	 */
	private ArrayList<Bitmap> war_question_5_1_array;
	private ArrayList<Bitmap> war_question_5_2_array;
	private ArrayList<Bitmap> war_question_5_3_array;
	private ArrayList<Bitmap> war_question_5_4_array;
	private ArrayList<Bitmap> war_question_5_5_array;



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



	private Bitmap imageBitmap;

	private Bitmap imageBitmapLeftBogi1;
	private Bitmap imageBitmapLeftBogi2;
	private Bitmap imageBitmapLeftBogi3;
	private Bitmap imageBitmapLeftBogi4;
	private Bitmap imageBitmapRightBogi1;
	private Bitmap imageBitmapRightBogi2;
	private Bitmap imageBitmapRightBogi3;
	private Bitmap imageBitmapRightBogi4;
	private ArrayList<ImageView> war_question_9_array;
	/**
	 * The off, on and dim lists run in parallel, so the same index must mean the same cell in all
	 * three and in war_question_9_array.
	 */
	private ArrayList<Bitmap> imageBitmapQ9_off_array;
	private ArrayList<Bitmap> imageBitmapQ9_on_array;
	private ArrayList<Bitmap> imageBitmapQ9_dim_array;


	private String mDBA_left_bogi;
	private String mDBA_right_bogi;
	private String mDBA_left_bogi_type;
	private String mDBA_right_bogi_type;
	private String mDBA_bg_img; // 미션 화면에서 backgound 에 들어있는 이미지
	private String[] q9_off_img;
	private String[] q9_on_img;
	private String[] q9_dim_img;
	private int saveEnlargedNumber;

	private Bitmap imageBitmapBg;


	//위에서 선언한 string 의 array 화
	private List<String> correctArray;
	/**
	 * Kept beside correctArray and does not follow later changes to it, so the two must be updated
	 * together.
	 */
	private int correctArraySize;

	private List<String> correctAnswerArray;
	private int correctAnswerArraySize;

	private List<String> correctSampleArrary;
	private int correctSampleArrarySize;


	private String mDBA_correct_sample;

	private String mDBA_correct_answer;

	/**
	 * Boxed Long, so it starts as null, and unboxing it before assignment throws
	 * NullPointerException.
	 */
	private Long remain_time; //timer 상태 저장

	/**
	 * Boxed Long like remain_time, so unboxing it while it is still null throws
	 * NullPointerException.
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

	/**
	 * Boxed Boolean, so it is null until assigned, and testing it in an if before that throws
	 * NullPointerException.
	 */
	private Boolean isARStart;


	private  Button war_btn_ar;
	private  Button mBtn_seconds;

	private  RelativeLayout war_top_layout;
	private  RelativeLayout war_bottom_layout;

	/////////////////////////////////////////////////////////
	private RelativeLayout war_rl_question_text, war_rl_question_ext, war_rl_question_ext_bg;
	private LinearLayout war_rl_question_all_9_layout, war_rl_question_all_6_layout;
	private LinearLayout war_rl_question_9_ll_1, war_rl_question_9_ll_2, war_rl_question_9_ll_3;
	private EditText war_rl_question_text_edit;
	private Button war_rl_question_text_done;

	private String war_nfc; // nfc 매장 판별
	private String war_nfc_sn; // 매장 고유 코드


	private Rect recZoomLayout;
	private float dragMargin;
	private float dragSensibility;
	private float zoomMargin;
	private float zoomSensibility;
	private float doubleTapSensibility;
	private float zoomRatio;
	private float zoomMaxRatio;
	private float zoomMinRatio;
	private float oldDist;
	private float newDist;
	private int mode;
	private int posX1;
	private int posX2;
	private int posY1;
	private int posY2;
	private int posX1Double;
	private int posX2Double;
	private int posY1Double;
	private int posY2Double;

	/**
	 * The ZOOM ratio bounds are floats; a ratio outside 1 to 5 is not one of these limits.
	 */
	private static final float ZOOM_MAX_RATIO = 5F;
	private static final float ZOOM_MIN_RATIO = 1F;
	/**
	 * This int NONE shadows WarState.NONE inside this class, so the enum value has to be written
	 * as WarState.NONE.
	 */
	private static final int NONE = 0;
	/**
	 * DRAG and ZOOM are the int values stored in mode, next to NONE; they must stay distinct.
	 */
	private static final int DRAG = 1;
	private static final int ZOOM = 2;
	private static final int LONG_KEY_TIME = 2000;

	private WarMissionActivityLineMyCanvas war_rl_question_draw_canvas; //drawing line
	private WarMissionActivityLineMyCanvasLine war_rl_question_draw_canvas_line; //drawing line

	private ImageView war_question_9_enlarge;
	private LinearLayout war_rl_question_9;

	private String Q9_effect1;
	private String Q9_effect2;
	private int[] Q9_arrange;
	private int[] Q9_answer;
	private String Q5_down;
	private String Q5_up;
	private String Q5_effect1;
	private String Q5_background;
	private String[] Q5_1;
	private String[] Q5_2;
	private String[] Q5_3;
	private String[] Q5_4;
	private String[] Q5_5;
	private int currentMissionIndex;
	private int totalMissionCount;

	private boolean showNaviAlways;

	private SensorEventListener mAccLis;

	private double accXPrevious;
	private double accYPrevious;
	private double accZPrevious;
	private String[] accelerometer_answer;
	/**
	 * Must have the same length as accelerometer_answer, since entry i records whether answer i
	 * has been matched.
	 */
	private boolean[] accelerometer_answer_check;
	private MediaPlayer mp;
	private MediaPlayer mpEffect;
	private NfcAdapter nfcAdapter;
	private Tag tag;

	private static final double accelerometer_VALUE = 4;
	private long accelerometer_auto_pass_time;
	private SensorManager mSensorManager;

	private boolean isStartAccelerometer;
	private boolean successAccelerometerOneTime;
	private boolean isAudioNfc;
	private RelativeLayout war_rl_page_progress_bar_bg;
	private RelativeLayout war_rl_page_progress_bar_point;
	private RelativeLayout bitmap_layout_war_mission;
	private boolean isLastSelect;
	private BogiList previousSelectedBogiIndex;
	private int enlargeMargin;
	private ArrayList<BogiList> selectedAnswerList;
	private int textColorChangeTime;
	private int textColorChangeMaxCount;
	private int textColorChangeCount;
	private int isOorX;
	private int selectFour;
	/**
	 * Boxed Boolean like isARStart, so it must be assigned before it is unboxed.
	 */
	private Boolean isShowingARAutoPass;
	private String selectShortString;
	private Animation startAnimation;
	private String mDBA_end_text;
	private Vibrator vibrator;
	private int mDBA_has_intro;
	private int mDBA_has_closing;
	private int mDBA_intro_type;
	private int mDBA_closing_type;
	private String mDBA_vibrate;
	private String arNumberSave;
	private int seekPosion;
	private long newTime;
	private long oldTime;
	private boolean checkLongKey;
	private float xAtDown;
	private long downKeyTime;
	private long upKeyTime;
	private String mDBA_arfile_name;
	private int mDBAIndex;


	private int vibrateArraySize;
	private WarQnAOXIctDBAdapter mDBAOX;
	private WarQnADBAdapterExtend mDBA;
	private WarQnAFourIctDBAdapter mDBAFour;
	private WarQnAShortIctDBAdapter mDBAShort;
	private WarQnALineIctDBAdapter mDBALine;


	/**
	 * NOTHING comes first (ordinal 0), and the left entries come before the right ones, so
	 * reordering shifts every ordinal().
	 */
	private enum BogiList{NOTHING, LEFT_1, LEFT_2, LEFT_3, RIGHT_1, RIGHT_2, RIGHT_3};







}
