/*
 * Runs one augmented-reality mission as a paged sequence: an optional intro image or video,
 * description images, a hand-off to UnitySupportActivity for the AR step, success images, optional
 * portfolio pages and an optional outro, then reports completion to the caller. Page contents come
 * from one local database row and from files under the app's files directory, and each page image
 * may have an mp3 with the same base name that plays with it. The next and previous buttons,
 * swipes on the content layout and the AR result broadcast all move the shared currentState and
 * page indexes, and showPrgoressPage redraws the bottom bar from currentMissionIndex over
 * totalMissionCount. Completion is marked in the shared mission list, sometimes after a submit
 * request sent on a background thread whose outcome returns to the UI through handler messages.
 */
package net.pelrolix.activity;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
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
import soldelix.parserjson.ParserJson;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.pelrolix.Beacon.BeaconMissionInfo;
import net.pelrolix.R;
import net.pelrolix.adapter.WarQnAARDBAdapter;
import net.pelrolix.intro.Intro;
import net.pelrolix.kj.UnitySupportActivity;
import net.pelrolix.util.CLog;
import net.pelrolix.util.PelrolixUtil;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.ResponseHandler;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CTWarMissionActivityAR extends AppCompatActivity implements
		OnClickListener {
	private final String TAG = "WarMissionActivityAR";

	private ImageButton mBtn_back;
	private Button mBtn_next = null;
	private Button war_btn_again;
	private Button war_btn_next_mission;
	private RelativeLayout war_top_layout;
	private RelativeLayout war_bottom_layout;
	private Animation startAnimation;
	private Button mBtn_seconds = null;
	/**
	 * Length of the portfolio countdown: with 5 the seconds button shows 5, 4, 3, 2, 1, 0 one
	 * second apart, and the next button comes back on the tick after 0.
	 */
	private final int COUNT_SECONDS = 5;
	private int countSeconds = COUNT_SECONDS;
	private Button mBtn_prev = null;
	/**
	 * Set when a closing press starts to finish the mission, and cleared by the handler after
	 * finishing, on a non-200 response or on a failed foreground submit; while true, further
	 * closing presses are ignored so the finish runs once.
	 */
	private boolean isSending = false;
	/**
	 * True from just before a submit thread starts until that thread ends; volatile because the
	 * worker thread clears it while the UI thread reads it in the closing presses.
	 */
	private volatile boolean isSubmitPending = false;

	/**
	 * Position of this mission in the shared mission list, read from the intent with -1 as
	 * default; it indexes getGloablEMC for the title, status and codes, and isLastMission compares
	 * it with the list size.
	 */
	private int mission_index;
	/**
	 * Key for the database lookup and the last folder name in getContentsPath.
	 */
	private String mission_code;
	private String war_mission_type;

	private WarQnAARDBAdapter mDBA;

	private String mDBA_mission_code;
	private int mDBA_has_intro;
	private int mDBA_intro_type;
	private int mDBA_closing_type;
	private int mDBA_has_closing;
	private String mDBA_intro_media;
	private String mDBA_closing_media;
	private String mDBA_explain_image;
	private String mDBA_qna_image;
	private String mDBA_qnabody_img;
	private String mDBA_title;
	private String mDBA_description;
	private String mDBA_arfile_name;
	private String mDBA_success_image;
	private String mDBA_portfolio_url;
	private String mDBA_portfolio_img;
	private int mDBAIndex;
	/**
	 * Each page list is parsed from a JSON object keyed "1", "2", ... and has a current index that
	 * next and previous move and a size that ends forward movement.
	 */
	private List<String> explainArrary;
	private int explainArraryCurrentIndex;
	private int explainArrarySize;
	private List<String> successArrary;
	private int successArraryCurrentIndex;
	private int successArrarySize;
	private List<String> portfolioArrary;
	private int portfolioArraryCurrentIndex;
	private int portfolioArrarySize;

	/**
	 * Steps in page order; the click handlers branch on the current value.
	 */
	private enum WarState {
		INTRO, DESC, QUESTION_AR, SUCCESS, PORTFOLIO, OUTRO
	}

	private WarState currentState;

	private TextView tv_title;
	private RelativeLayout war_rl_page_progress_bar_bg; // 하단 진행도 Bar
														// background
	private RelativeLayout war_rl_page_progress_bar_point; // 하단 진행도 Bar
															// background/point
	private int totalMissionCount; // 전체 컨텐츠 개수
	private int currentMissionIndex; // 현재 컨텐츠 위치

	private String pathImage;
	private File imgFile;
	private VideoView mVideoView;
	private Bitmap imageBitmap;

	private ImageView mMissionIntro;
	private ImageView mMissionOutro;
	private ImageView mMissionDesc;
	private ImageView mMissionPortfolio;
	private LinearLayout mMissionQuestion;
	private LinearLayout mMissionQuestionOX;
	private LinearLayout mMissionQuestionShort;
	private LinearLayout mMissionQuestionLine;
	private RelativeLayout mMissionSuccess;
	
	private RelativeLayout bitmap_layout_war_mission;

	private MediaPlayer mp;

	/**
	 * Video position saved in onPause during the intro or outro and restored with seekTo in
	 * onResume.
	 */
	private int seekPosion = 0;
	/**
	 * x coordinate of the last ACTION_DOWN on the content layout, compared with the ACTION_UP x to
	 * tell a tap from a swipe.
	 */
	private float xAtDown = 0;
	
	/**
	 * Counts failed background submits; once it equals HTTP_RETRY_COUNT (2), a closing press sends
	 * a foreground submit that finishes the screen whatever its result.
	 */
	private int httpFailCount=0;
	/**
	 * Chooses how a submit ends: true means a background send that only counts failures and offers
	 * retry and never finishes the screen on success; false means a success or a failure both post
	 * the finish message.
	 */
	private boolean doRetry = false;
	private final int HTTP_RETRY_COUNT = 2;
	
	/**
	 * Set while the retry dialog is up after a failed send; on the last mission it blocks the next
	 * buttons so the mission cannot close before the send is retried.
	 */
	private boolean isShowingNetworkErrorPopup = false;
	
	/**
	 * Database flags turned into booleans where only the value 1 counts as true, so the -1
	 * defaults of an empty query mean no intro, a video intro type, no outro and a video outro
	 * type.
	 */
	private boolean mIsIntroExisted;
	private boolean mIsIntroImage;
	private boolean mIsOutroExisted;
	private boolean mIsOutroImage;
	
	// 이미지 확대 및 축소를 위해 필요한 변수 시작
	private float zoomRatio;
	/**
	 * Scale limits for the portfolio image: 1 is unscaled and 5 is the largest scale a pinch or
	 * double tap reaches.
	 */
	private final static float ZOOM_MAX_RATIO = 5f;
	private final static float ZOOM_MIN_RATIO = 1f;
	
	private Rect recZoomLayout = new Rect();
	/**
	 * Time of the previous ACTION_DOWN on the portfolio, used with the previous tap position to
	 * detect a double tap within 200 ms.
	 */
	private long oldTime = 0;
	private long newTime = 0;
	// zoom and drag
	private static final int NONE = 0;
	private static final int DRAG = 1;
	private static final int ZOOM = 2;
	/**
	 * NONE, DRAG after one finger goes down, or ZOOM after a second finger; handleTouchMove pans
	 * or scales by this value and any pointer lifting resets it.
	 */
	private int mode = NONE;
	private int posX1 = 0, posX2 = 0, posY1 = 0, posY2 = 0;
	// tap
	private int posX1Double = 0, posX2Double = 0, posY1Double = 0,
			posY2Double = 0;
	/**
	 * Finger distances at the last applied zoom step and at the current move.
	 */
	private float oldDist = 1f, newDist = 1f;
	private float zoomMaxRatio = ZOOM_MAX_RATIO; // 최대 확대 배율
	private float zoomMinRatio = ZOOM_MIN_RATIO; // 최소 확대 배율
	// drag
	private float dragMargin = 20f; // 드래그로 인식하는 최소 이동 거리
	private float dragSensibility = 2f; // 이동 감도
	// zoom
	private float zoomMargin = 20f; // 확대/축소로 인식하는 최소 거리 변화
	private float zoomSensibility = 500f; // 확대 감도 (낮을 수록 감도 높음)
	// tap
	private float doubleTapSensibility = 50f;
	
	// 이미지 확대 및 축소를 위해 필요한 변수 끝
	private boolean isSuccessCallAPI = false;
	
	/**
	 * Action of the broadcast that carries the AR result; the receiver is registered for it in
	 * onCreate, with RECEIVER_NOT_EXPORTED from TIRAMISU on.
	 */
	public static final String BROADCAST_UNITY_AR_MISSION_RESULT = "net.pelrolix.activity.unity.ar.mission.result";
	/**
	 * Handles the AR result: the screen always returns to portrait, and a correct answer moves to
	 * the first success page. Two increments of currentMissionIndex pass the one page counted for
	 * the AR step and land on the first success page; with no intro and 3 description pages the
	 * index goes from 3 to 5. A wrong answer changes nothing, so the state stays DESC on the last
	 * description page and the next press starts AR again.
	 */
	private BroadcastReceiver broadcastReceiverForUnityARMissionResult = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			boolean isAnswer = intent.getBooleanExtra("isAnswer", false);
			String successCallAPI = intent.getStringExtra("successCallAPI");
			CLog.d("ijk_dnp", "onReceive broadcastReceiverForUnityARMissionResult!!! isAnswer is " + isAnswer);
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			if (isAnswer) {
				currentState = WarState.SUCCESS;
				currentMissionIndex++;
				currentMissionIndex++;
				showPrgoressPage();

				mMissionDesc.setVisibility(View.GONE);
				mMissionDesc.setBackground(null);
				System.gc();

				// Success images go into the layout background through a BitmapDrawable; the index
				// restarts at 0 so next and previous walk the list from the first image.
				pathImage = getContentsPath()+successArrary.get(0);
				successArraryCurrentIndex = 0;
				imgFile = new File(pathImage);
				if (imgFile.exists()) {

					imageBitmap = BitmapFactory.decodeFile(imgFile
							.getAbsolutePath());
					BitmapDrawable bd = new BitmapDrawable(imageBitmap);
					mMissionSuccess.setBackground(bd);
				}

				mMissionSuccess.setVisibility(View.VISIBLE);
				mBtn_prev.setVisibility(View.INVISIBLE);

				// "YES" marks the mission status "4" locally. Any other value starts a background
				// submit with doRetry true unless the status is already 4, so its success only
				// updates the status while failures feed httpFailCount and the retry dialog.
				if (successCallAPI.equals("YES")) {
					isSuccessCallAPI = true;
					
					PelrolixConfig.instance().getGloablEMC().get(mission_index).g_mission_status = "4";
				} else {
					isSuccessCallAPI = false;
					
					if (Integer.parseInt(PelrolixConfig.instance()
							.getGloablEMC().get(mission_index).g_mission_status) != 4) {
						// call submit api
						doRetry = true;
						sendSubmitData();
					}
				}
			}// if (isAnswer) {

		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.ct_act_war_mission);

		// Without the shared education list no path or code below can be resolved, so the task is
		// cleared, Intro is started again and the process ends.
		if (PelrolixConfig.instance().getGlobalEC() == null || PelrolixConfig.instance().getGlobalEC().size() == 0) {
			CLog.d("ijk_ct","payment error 3 - AR");
			finishAffinity();
			startActivity(new Intent(this, Intro.class));
			System.exit(0);
		}

		war_top_layout = (RelativeLayout)findViewById(R.id.war_top_layout);
		war_bottom_layout = (RelativeLayout)findViewById(R.id.war_bottom_layout);
		// Shows the top and bottom bars at start; showTopBottomLayout schedules them to fade out
		// three seconds later.
		showTopBottomLayout(true);
		
		startAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.ct_blink_button);
		war_btn_again = (Button)findViewById(R.id.war_btn_again);
		war_btn_again.setVisibility(View.INVISIBLE);
		war_btn_again.setOnClickListener(this);
		war_btn_next_mission = (Button)findViewById(R.id.war_btn_next_mission);
		war_btn_next_mission.setVisibility(View.INVISIBLE);
		war_btn_next_mission.setOnClickListener(this);

		bitmap_layout_war_mission = (RelativeLayout)findViewById(R.id.bitmap_layout_war_mission);
		bitmap_layout_war_mission.setClickable(true);
		// On portfolio pages with magnification on, every touch goes to the zoom and pan code.
		// Elsewhere a move under 50 px between down and up toggles the bars, a move to a smaller x
		// clicks next and a move to a larger x clicks previous, each only when that button is
		// visible. Down at 400 and up at 300 gives a delta of 100 and triggers next.
		bitmap_layout_war_mission.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				if (PelrolixConfig.instance().getMagnifyPortfolio() && currentState == WarState.PORTFOLIO) {
					magnifyPortfolio(event);
				} else {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						// x좌표만 이용
						xAtDown = event.getX();
						CLog.d("ijk",
								"act_war_mission onTouch ACTION_DOWN x is "
										+ xAtDown);
						return false; // 하위 이벤트들은 잘 작동하도록 false 리턴.
					} else if (event.getAction() == MotionEvent.ACTION_UP) {
						float x = event.getX();
						float xDelta = Math.abs(xAtDown - x);
						CLog.d("ijk", "act_war_mission onTouch ACTION_UP x is "
								+ x);
						CLog.d("ijk",
								"act_war_mission onTouch ACTION_UP xDelta is "
										+ xDelta);
						if (50 > xDelta) {
							// 터치 이벤트
							CLog.d("ijk", "act_war_mission onTouch touch");
							if (war_bottom_layout.getVisibility() == View.VISIBLE) {
								showTopBottomLayout(false);
							} else {
								showTopBottomLayout(true);
							}
							return false;
						} else if (x < xAtDown) {
							CLog.d("ijk",
									"act_war_mission onTouch move right");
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
		});

		Intent i = getIntent();
		// Index, code and type come from the caller's intent; the code drives the database query
		// that fills the mDBA fields everything below reads.
		mission_index = i.getIntExtra("war_mission_index", -1);
		mission_code = i.getStringExtra("war_mission_code");
		war_mission_type = i.getStringExtra("war_mission_type");
		queryMissionAR(mission_code);
		// Description image names come from a JSON object keyed "1" to "n":
		// {"1":"a.png","2":"b.png"} gives the list a.png, b.png. A parse error is only printed.
		JSONObject json = null;
		try {
			json = new JSONObject(mDBA_explain_image);
			explainArrarySize = json.length();
			explainArrary = new ArrayList<String>();
			int count = explainArrarySize;

			for (int i2 = 0; i2 < count; i2++) {
				explainArrary.add(json.getString(String.valueOf(i2 + 1)));
			}
		} catch (JSONException e2) {
			e2.printStackTrace();
		}
		// Portfolio pages use the same keyed JSON form; while the size is 0 the success pages lead
		// straight to the outro or to closing.
		try {
			json = new JSONObject(mDBA_portfolio_img);
			portfolioArrarySize = json.length();
			portfolioArrary = new ArrayList<String>();
			int count = portfolioArrarySize;

			for (int i2 = 0; i2 < count; i2++) {
				portfolioArrary.add(json.getString(String.valueOf(i2 + 1)));
			}
		} catch (JSONException e2) {
			e2.printStackTrace();
		}

		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText(PelrolixConfig.instance().getGloablEMC()
				.get(mission_index).g_mission_title);

		war_rl_page_progress_bar_bg = (RelativeLayout) findViewById(R.id.war_rl_page_progress_bar_bg);
		war_rl_page_progress_bar_point = (RelativeLayout) findViewById(R.id.war_rl_page_progress_bar_point);

		mBtn_back = (ImageButton) findViewById(R.id.war_btn_back);
		mBtn_back.setOnClickListener(this);
		mBtn_next = (Button) findViewById(R.id.war_btn_next);
		mBtn_next.setOnClickListener(this);
		mBtn_seconds = (Button) findViewById(R.id.war_btn_seconds);
		mBtn_seconds.setVisibility(View.INVISIBLE);
		mBtn_prev = (Button) findViewById(R.id.war_btn_prev);
		mBtn_prev.setOnClickListener(this);
		mBtn_prev.setVisibility(View.INVISIBLE);
		mVideoView = (VideoView) findViewById(R.id.war_vv_surface_view);

		mMissionIntro = (ImageView) findViewById(R.id.war_iv_intro);
		mMissionOutro = (ImageView) findViewById(R.id.war_iv_outro);
		mMissionDesc = (ImageView) findViewById(R.id.war_lv_desc);
		mMissionPortfolio = (ImageView) findViewById(R.id.war_lv_portfolio);

		// 미션 컨텐츠
		mMissionDesc.setVisibility(View.GONE);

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

		// 미션 시작 인터페이스 (인트로/설명)
		if (mIsIntroExisted) {
			currentState = WarState.INTRO;
			if (mIsIntroImage) {
				mVideoView.setVisibility(View.GONE);
				pathImage =  getContentsPath() + mDBA_intro_media;
				imgFile = new File(pathImage);
				if (imgFile.exists()) {
					imageBitmap = BitmapFactory.decodeFile(imgFile
							.getAbsolutePath());

					mMissionIntro.setImageBitmap(imageBitmap);
				}
				
				// 배경 음악
				stopMusic();
				startMusic(mDBA_intro_media);				
			} else {
				mMissionIntro.setVisibility(View.GONE);
				pathImage =  getContentsPath() + mDBA_intro_media;
				setVideoView("file://" + pathImage);
				mVideoView.start();
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
			}

		} else {
			// With no intro the first description page shows at once, and previous stays hidden
			// because nothing comes before it.
			currentState = WarState.DESC;
			mVideoView.setVisibility(View.GONE);
			mMissionIntro.setVisibility(View.GONE);
			pathImage =  getContentsPath() + explainArrary.get(0);
			explainArraryCurrentIndex = 0;
			imgFile = new File(pathImage);
			if (imgFile.exists()) {
				imageBitmap = BitmapFactory.decodeFile(imgFile
						.getAbsolutePath());
				mMissionDesc.setImageBitmap(imageBitmap);
			}
			mMissionDesc.setVisibility(View.VISIBLE);
			mBtn_prev.setVisibility(View.INVISIBLE);
			// 배경 음악
			stopMusic();
			startMusic(explainArrary.get(0));
		}

		mMissionQuestion = (LinearLayout) findViewById(R.id.war_rl_question);
		mMissionQuestion.setVisibility(View.GONE);
		mMissionQuestionOX = (LinearLayout) findViewById(R.id.war_rl_question_ox);
		mMissionQuestionOX.setVisibility(View.GONE);
		mMissionQuestionShort = (LinearLayout) findViewById(R.id.war_rl_question_short);
		mMissionQuestionShort.setVisibility(View.GONE);
		mMissionQuestionLine = (LinearLayout) findViewById(R.id.war_rl_question_line);
		mMissionQuestionLine.setVisibility(View.GONE);

		mMissionSuccess = (RelativeLayout) findViewById(R.id.war_rl_result_success);
		mMissionSuccess.setVisibility(View.GONE);
		
		// JSON이 아니면 성공 이미지 하나로 처리
		try {
			json = new JSONObject(mDBA_success_image);
			successArrarySize = json.length();
			successArrary = new ArrayList<String>();
			int count = successArrarySize;

			for (int i2 = 0; i2 < count; i2++) {
				successArrary.add(json.getString(String.valueOf(i2 + 1)));
			}
		} catch (JSONException e2) {
			CLog.d("ijk_ct", "success is not json!!!");
			successArrarySize = 1;
			successArrary = new ArrayList<String>();
			successArrary.add(mDBA_success_image);
		}

		// Total pages are the intro if present, each description page, one page for the AR step,
		// each success page, each portfolio page and the outro if present. An intro, 3
		// descriptions, 2 successes, 2 portfolio pages and an outro give 1+3+1+2+2+1 = 10, and
		// currentMissionIndex starts at page 1.
		totalMissionCount = 0;
		currentMissionIndex = 1;

		// 인트로
		if (mIsIntroExisted) {
			totalMissionCount++;
		}
		totalMissionCount += explainArrarySize; // 설명 이미지 / 미션 수행 이미지
		totalMissionCount++;
		totalMissionCount += successArrarySize;
		totalMissionCount += portfolioArrarySize;
		if (mIsOutroExisted) {
			totalMissionCount++;
		}
		// Registered here and removed in onDestroy, so the receiver stays active while
		// UnitySupportActivity is in front.
		registerRefreshUnityARReceiver();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// View sizes are only known after layout, so the bar is recomputed whenever window focus
		// changes; in onCreate its width would still be 0.
		showPrgoressPage();
		super.onWindowFocusChanged(hasFocus);
	}

	// 미션 수행 시, 네비게이션 해더 버튼 클릭
	private void showBackPopup() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setTitle(R.string.ct_string_227);
		builder.setMessage(getString(R.string.ct_string_226))
				.setCancelable(false)
				.setPositiveButton(R.string.csf_op3,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								finish();
							}
						})
				.setNegativeButton(R.string.csf_op4,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								return;
							}
						});
		AlertDialog alert = builder.create();
		alert.show();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// The back key never finishes directly; it opens the leave dialog.
		case KeyEvent.KEYCODE_BACK:
			showBackPopup();
			return false;
		default:
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public void onClick(View v) {
		if (v == mBtn_back) {
			showBackPopup();
		} else if (v == mBtn_next || v == war_btn_next_mission || v == war_btn_again) {
			if(PelrolixConfig.instance().getMagnifyPortfolio()) {
				// 확대/축소 컨텐츠 일 경우 모든 다음 버튼을 클릭 하는 경우 배율 초기화해 줌.
				clearZoomRatio();
			}
			
			if(isShowingNetworkErrorPopup) {
				// 마지막 미션에서 전송 실패 팝업이 떠 있는 동안에는 진행하지 않음.
				if(isLastMission()) {
					return;
				}
			}
			
			// Leaving the intro frees the intro image or stops the video, returns to portrait and
			// shows the first description page with previous visible, because previous from there
			// returns to the intro.
			if (currentState == WarState.INTRO) {
				if (mIsIntroImage) {
					mMissionIntro.setVisibility(View.GONE);
					mMissionIntro.setBackground(null);
					if(imageBitmap!= null) {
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

				pathImage =  getContentsPath() + explainArrary.get(0);
				explainArraryCurrentIndex = 0;
				imgFile = new File(pathImage);
				if (imgFile.exists()) {
					imageBitmap = BitmapFactory.decodeFile(imgFile
							.getAbsolutePath());
					mMissionDesc.setImageBitmap(imageBitmap);
				}
				mMissionDesc.setVisibility(View.VISIBLE);
				mBtn_prev.setVisibility(View.VISIBLE);
				// 배경 음악
				stopMusic();
				startMusic(explainArrary.get(0));

			} else if (currentState == WarState.DESC) {
				// Within the description pages each step swaps the bitmap, recycling the old one
				// first, advances the progress bar and plays the new page's mp3.
				explainArraryCurrentIndex++;
				if (explainArraryCurrentIndex < explainArrarySize) {
					if (imageBitmap != null) {
						imageBitmap.recycle();
					}
					mMissionDesc.setImageBitmap(null);

					pathImage =  getContentsPath() + explainArrary.get(explainArraryCurrentIndex);
					imgFile = new File(pathImage);
					if (imgFile.exists()) {
						imageBitmap = BitmapFactory.decodeFile(imgFile
								.getAbsolutePath());
						mMissionDesc.setImageBitmap(imageBitmap);
					}
					mBtn_prev.setVisibility(View.VISIBLE);
					currentMissionIndex++;
					showPrgoressPage();
					// 배경 음악
					stopMusic();
					startMusic(explainArrary.get(explainArraryCurrentIndex));
				} else {
					// Undoing the increment keeps the index on the last page, so a later press
					// after a denied permission or a wrong AR answer runs this branch again.
					explainArraryCurrentIndex--;

					// Permissions are granted at run time from Build.VERSION_CODES.M on, so newer
					// systems check them before AR; older ones start AR directly.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
						checkVerifyPermission();
					} else {
						startAR();
					}
				}

			} else if (currentState == WarState.QUESTION_AR) {
				// AR 미션 단계에서는 다음 버튼으로 진행하지 않음.
			} else if (currentState == WarState.SUCCESS) {
				// Success pages advance the same way, using the layout background instead of an
				// ImageView.
				successArraryCurrentIndex++;
				if (successArraryCurrentIndex < successArrarySize) {
					if (imageBitmap != null) {
						imageBitmap.recycle();
					}
					mMissionSuccess.setBackground(null);
					pathImage =  getContentsPath() + successArrary.get(successArraryCurrentIndex);
					imgFile = new File(pathImage);
					if (imgFile.exists() == true) {
						imageBitmap = BitmapFactory.decodeFile(imgFile
								.getAbsolutePath());
						BitmapDrawable bd = new BitmapDrawable(imageBitmap);
						mMissionSuccess.setBackground(bd);
					}
					mBtn_prev.setVisibility(View.VISIBLE);
					currentMissionIndex++;
					showPrgoressPage();
					// 배경 음악
					stopMusic();
					startMusic(successArrary.get(successArraryCurrentIndex));
				} else {
					// After the last success page, portfolio pages come first whenever there are
					// any, then the outro if one exists; with neither, the mission closes from
					// this press.
					mBtn_prev.setVisibility(View.INVISIBLE);
					if (mIsOutroExisted) {
						
						if (portfolioArrarySize == 0) {// 포트폴리오 미션이 없는 경우.
							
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
								pathImage =  getContentsPath() + mDBA_closing_media;
								imgFile = new File(pathImage);
								if (imgFile.exists()) {
									imageBitmap = BitmapFactory
											.decodeFile(imgFile.getAbsolutePath());
									mMissionOutro.setImageBitmap(imageBitmap);
								}
								// 배경 음악
								stopMusic();
								startMusic(mDBA_closing_media);
							} else {
								pathImage = getContentsPath() + mDBA_closing_media;
								setVideoView("file://" + pathImage);
								mVideoView.setVisibility(View.VISIBLE);
								mVideoView.start();
								setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
							}
						} else {
							// Entering the portfolio hides next and starts the countdown on the
							// seconds button; handlerSecondCount shows next again when it runs
							// out, so each portfolio page stays up about six seconds before next
							// can be pressed.
							currentState = WarState.PORTFOLIO;
							currentMissionIndex++;
							showPrgoressPage();
							mMissionSuccess.setVisibility(View.GONE);
							if (imageBitmap != null) {
								imageBitmap.recycle();
							}
							mMissionSuccess.setBackground(null);
							System.gc();
							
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
							handlerSecondCount.sendEmptyMessageDelayed(1, 1 * 1000);
							
							if(PelrolixConfig.instance().getMagnifyPortfolio()) {
								Toast.makeText(getApplicationContext(), getString(R.string.war_101), Toast.LENGTH_SHORT).show();
							}
							stopMusic();
							startMusic(portfolioArrary.get(0));
						}
					} else {
						if(portfolioArrarySize>0) {
							currentState = WarState.PORTFOLIO;
							currentMissionIndex++;
							showPrgoressPage();
							mMissionSuccess.setVisibility(View.GONE);
							
							if (imageBitmap != null) {
								imageBitmap.recycle();
							}
							mMissionSuccess.setBackground(null);
							System.gc();
							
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
							handlerSecondCount.sendEmptyMessageDelayed(1, 1 * 1000);
							
							if(PelrolixConfig.instance().getMagnifyPortfolio()) {
								Toast.makeText(getApplicationContext(), getString(R.string.war_101), Toast.LENGTH_SHORT).show();
							}
							stopMusic();
							startMusic(portfolioArrary.get(0));
							
						} else {
							// With status "4", a result that carried successCallAPI YES runs the
							// completion message. Otherwise, whether the status was 4 before or a
							// background submit set it, the war_25 toast is shown and the same
							// result code 2001 with the mission index is returned.
							if (Integer.parseInt(PelrolixConfig.instance().getGloablEMC().get(mission_index).g_mission_status) == 4) {
								if(isSuccessCallAPI) {
									Message message = handler.obtainMessage();
									message.what = 1;
									handler.sendMessage(message);
								} else {
									String mission_title = PelrolixConfig.instance().getGloablEMC().get(mission_index).g_mission_title;
									Toast.makeText(getApplicationContext(), getString(R.string.war_25, mission_title), Toast.LENGTH_SHORT).show();
									CLog.d("ijk_war", "war AR 미션 " + mission_title +" 이미 완료한 경우");
									setResult(2001, new Intent().putExtra("war_mission_index", mission_index));
									finish();
								}
							} else {
								// A press while a submit thread runs or a finish is underway does
								// nothing; a later press is accepted once both flags are clear.
								if(isSending || isSubmitPending) {
									
								} else {
									isSending = true;
									
									// Once the background sends have failed HTTP_RETRY_COUNT
									// times, the next press submits in the foreground with doRetry
									// false, so the screen closes whether the send succeeds or
									// fails. Otherwise, once the background send has returned, the
									// mission is closed at once as complete.
									if(httpFailCount == HTTP_RETRY_COUNT) {
										doRetry = false;
										// call submit api
										sendSubmitData();
									} else {
										Message message = handler.obtainMessage();
										message.what = 1;
										handler.sendMessage(message);
									}
								}
							}
						}
					}// 아웃트로 없는 경우.
				}

			}
			else if (currentState == WarState.PORTFOLIO) {
				// Every portfolio page restarts the countdown, so next stays hidden for the full
				// wait on each page.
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
					handlerSecondCount.sendEmptyMessageDelayed(1, 1 * 1000);
					
					mBtn_prev.setVisibility(View.VISIBLE);
					currentMissionIndex++;
					showPrgoressPage();
					// 배경 음악
					stopMusic();
					startMusic(portfolioArrary.get(portfolioArraryCurrentIndex));
				} else {
					mBtn_prev.setVisibility(View.INVISIBLE);
					// After the last portfolio page the outro starts when one exists, with the
					// next-mission button blinking; otherwise the mission closes.
					if (mIsOutroExisted) {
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
							pathImage =  getContentsPath() + mDBA_closing_media;
							imgFile = new File(pathImage);
							if (imgFile.exists()) {
								imageBitmap = BitmapFactory
										.decodeFile(imgFile.getAbsolutePath());
								mMissionOutro.setImageBitmap(imageBitmap);
							}
							// 배경 음악
							stopMusic();
							startMusic(mDBA_closing_media);
						} else {
							pathImage = getContentsPath() + mDBA_closing_media;
							setVideoView("file://" + pathImage);
							mVideoView.setVisibility(View.VISIBLE);
							mVideoView.start();
							setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
						}
					} else {
						// Same closing rules as after the last success page.
						if (Integer.parseInt(PelrolixConfig.instance().getGloablEMC().get(mission_index).g_mission_status) == 4) {
							if(isSuccessCallAPI) {
								Message message = handler.obtainMessage();
								message.what = 1;
								handler.sendMessage(message);
							} else {
								String mission_title = PelrolixConfig.instance().getGloablEMC().get(mission_index).g_mission_title;
								Toast.makeText(getApplicationContext(), getString(R.string.war_25, mission_title), Toast.LENGTH_SHORT).show();
								CLog.d("ijk_war", "war AR 미션 " + mission_title +" 이미 완료한 경우");
								setResult(2001, new Intent().putExtra("war_mission_index", mission_index));
								finish();
							}
						} else {
							if(isSending || isSubmitPending) {
								
							} else {
								isSending = true;
								
								if(httpFailCount == HTTP_RETRY_COUNT) {
									doRetry = false;
									// call submit api
									sendSubmitData();
								} else {
									Message message = handler.obtainMessage();
									message.what = 1;
									handler.sendMessage(message);
								}
							}
						}
					}// 아웃트로 없는 경우.
				}

			} else if (currentState == WarState.OUTRO) {
				// Leaving the outro stops the video, returns to portrait and then closes with the
				// same rules as the other final pages.
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				mVideoView.stopPlayback();
				mVideoView.setVisibility(View.GONE);

				if (Integer.parseInt(PelrolixConfig.instance().getGloablEMC().get(mission_index).g_mission_status) == 4) {
					if(isSuccessCallAPI) {
						Message message = handler.obtainMessage();
						message.what = 1;
						handler.sendMessage(message);
					} else {
						String mission_title = PelrolixConfig.instance().getGloablEMC().get(mission_index).g_mission_title;
						Toast.makeText(getApplicationContext(), getString(R.string.war_25, mission_title), Toast.LENGTH_SHORT).show();
						CLog.d("ijk_war", "war AR 미션 " + mission_title +" 이미 완료한 경우");
						setResult(2001, new Intent().putExtra("war_mission_index", mission_index));
						finish();
					}
				} else {
					if(isSending || isSubmitPending) {
						
					} else {
						isSending = true;
						
						if(httpFailCount == HTTP_RETRY_COUNT) {
							doRetry = false;
							// call submit api
							sendSubmitData();
						} else {
							Message message = handler.obtainMessage();
							message.what = 1;
							handler.sendMessage(message);
						}
					}
				}
			} else {
				finish();
			}

		} else if (v == mBtn_prev) {
			if(PelrolixConfig.instance().getMagnifyPortfolio()) {
				// 확대/축소 컨텐츠 일 경우 이전 버튼을 클릭 하는 경우에도 배율 초기화해 줌.
				clearZoomRatio();
			}

			// Previous shows the prior description page; from the first page it returns to the
			// intro, which is reachable only when an intro exists because previous is hidden on
			// the first page otherwise.
			if (currentState == WarState.DESC) {
				explainArraryCurrentIndex--;
				if (explainArraryCurrentIndex >= 0) {
					if (imageBitmap != null) {
						imageBitmap.recycle();
					}
					mMissionDesc.setImageBitmap(null);

					pathImage =  getContentsPath() + explainArrary.get(explainArraryCurrentIndex);
					imgFile = new File(pathImage);
					if (imgFile.exists()) {
						imageBitmap = BitmapFactory.decodeFile(imgFile
								.getAbsolutePath());
						mMissionDesc.setImageBitmap(imageBitmap);
					}
					if (explainArraryCurrentIndex == 0 && !mIsIntroExisted) {
						mBtn_prev.setVisibility(View.INVISIBLE);
					}
					currentMissionIndex--;
					showPrgoressPage();
					// 배경 음악
					stopMusic();
					startMusic(explainArrary.get(explainArraryCurrentIndex));
				} else {
					// 인트로로 돌아감
					if (mIsIntroImage) {
						pathImage =  getContentsPath() + mDBA_intro_media;
						imgFile = new File(pathImage);
						if (imgFile.exists()) {
							imageBitmap = BitmapFactory.decodeFile(imgFile
									.getAbsolutePath());
							mMissionIntro.setImageBitmap(imageBitmap);
						}
						mMissionIntro.setVisibility(View.VISIBLE);
						// 배경 음악
						stopMusic();
						startMusic(mDBA_intro_media);
					} else {
						setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
						mVideoView.start();
						mVideoView.setVisibility(View.VISIBLE);
					}

					// Returning to the intro moves the bar back one page and hides previous, since
					// nothing comes before the intro.
					currentState = WarState.INTRO;
					currentMissionIndex--;
					showPrgoressPage();
					mMissionDesc.setVisibility(View.GONE);
					mMissionDesc.setBackground(null);
					System.gc();
					mBtn_prev.setVisibility(View.INVISIBLE);
				}

			} else if (currentState == WarState.QUESTION_AR) {
				// AR 미션 단계에서는 이전 버튼으로 돌아가지 않음.
			} else if (currentState == WarState.SUCCESS) {
				// Previous within success pages stops at the first one, where the button is
				// hidden, so the pages before the AR step cannot be reached again.
				successArraryCurrentIndex--;
				if (successArraryCurrentIndex >= 0) {
					if (imageBitmap != null) {
						imageBitmap.recycle();
					}
					mMissionSuccess.setBackground(null);
					pathImage =  getContentsPath() + successArrary.get(successArraryCurrentIndex);
					imgFile = new File(pathImage);
					if (imgFile.exists()) {
						imageBitmap = BitmapFactory.decodeFile(imgFile
								.getAbsolutePath());
						BitmapDrawable bd = new BitmapDrawable(imageBitmap);
						mMissionSuccess.setBackground(bd);
					}
					if (successArraryCurrentIndex == 0) {
						mBtn_prev.setVisibility(View.INVISIBLE);
					}
					currentMissionIndex--;
					showPrgoressPage();
					// 배경 음악
					stopMusic();
					startMusic(successArrary.get(successArraryCurrentIndex));
				}

			} else if (currentState == WarState.PORTFOLIO) {
				// Previous in the portfolio also restarts the countdown on the restored page.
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
					// Pending ticks are cancelled and the counter set to 6, so the first tick
					// shows 5 and the full wait starts over.
					countSeconds = 6;
					handlerSecondCount.sendEmptyMessageDelayed(1, 1 * 1000);

					if (portfolioArraryCurrentIndex <= 0) {
						mBtn_prev.setVisibility(View.INVISIBLE);
					} else {
						mBtn_prev.setVisibility(View.VISIBLE);
					}
					currentMissionIndex--;
					showPrgoressPage();
					// 배경 음악
					stopMusic();
					startMusic(portfolioArrary.get(portfolioArraryCurrentIndex));
				}
			}
		}
	}
	
	/**
	 * Launches UnitySupportActivity with the AR asset folder, the scene name from the database,
	 * session and mission codes, the submit URL and server settings. No activity result is read
	 * here; the outcome arrives only through the broadcast receiver.
	 */
	private void startAR() {
		Intent i = new Intent(CTWarMissionActivityAR.this, UnitySupportActivity.class);
		i.putExtra("filePath","file://" + getContentsPathForAR());
		i.putExtra("sceneNum", mDBA_arfile_name);
		
		// AutoStart starts from the education's g_ar_time_out but is forced to "0" when the scene
		// name appears in the ar_no_time array inside g_other_info; a parse error keeps the
		// original value.
		String auto_start = PelrolixConfig.instance().getGlobalEC().get(PelrolixConfig.instance().getGlobalCP().g_EduListIndex).g_ar_time_out;
		String other_info = PelrolixConfig.instance().getGlobalEC().get(PelrolixConfig.instance().getGlobalCP().g_EduListIndex).g_other_info;
		
		ParserJson pj = new ParserJson();
		if(!(other_info == null || other_info.equals("") || other_info.equals("null") || other_info == null)) {
			try {
				String ar_no_time = new JSONObject(other_info).getString("ar_no_time");
				ArrayList<String> geradio_contents_list = pj.parsingArray(ar_no_time);
				for(int j=0; j<geradio_contents_list.size(); j++) {
					if(geradio_contents_list.get(j).equals(mDBA_arfile_name)) {
						CLog.d("ijk_ict", "AutoStart - mDBA_arfile_name is no ar time - " + mDBA_arfile_name);
						auto_start = "0";
						break;
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		i.putExtra("AutoStart",auto_start);
		
		// The bundleName extra is chosen by the database title value; a title with no matching
		// branch sends no bundleName.
		if(mDBA_title.equals("1")) {
			i.putExtra("bundleName","seoulmuseumofhistory");
		} else if(mDBA_title.equals("2")) {
			i.putExtra("bundleName","gyungbok");
		} else if(mDBA_title.equals("3")) {
			i.putExtra("bundleName","nfm");
		} else if(mDBA_title.equals("4")) {
			i.putExtra("bundleName","much");
		} else if(mDBA_title.equals("5")) {
			i.putExtra("bundleName","hansung");
		} else if(mDBA_title.equals("6")) {
			i.putExtra("bundleName","gogung");
		}  else if(mDBA_title.equals("7")) {
			i.putExtra("bundleName","seodaemun");
		} else if(mDBA_title.equals("8")) {
			i.putExtra("bundleName","warmuseum1");
		} else if(mDBA_title.equals("9")) {
			i.putExtra("bundleName","warmuseum2");
		} else if(mDBA_title.equals("12")) {
			i.putExtra("bundleName","suwonhwaseong");		
		} else if(mDBA_title.equals("100")) {
			i.putExtra("bundleName","arfoundationtemplate");
		} else if(mDBA_title.equals("101")) {
			i.putExtra("bundleName","arfgbind");
		} else if(mDBA_title.equals("21")) {
			i.putExtra("bundleName","cw");
		} else if(mDBA_title.equals("22")) {
			i.putExtra("bundleName","kj");
		} else if(mDBA_title.equals("23")) {
			i.putExtra("bundleName","ojh2");
		} else if(mDBA_title.equals("24")) {
			i.putExtra("bundleName","tb");
		} else if(mDBA_title.equals("25")) {
			i.putExtra("bundleName","ul");
		} else if(mDBA_title.equals("26")) {
			i.putExtra("bundleName","ycs");
		} else if(mDBA_title.equals("27")) {
			i.putExtra("bundleName","yks");
		} else if(mDBA_title.equals("29")) {
			i.putExtra("bundleName","ojh");
		} else if(mDBA_title.equals("30")) {
			i.putExtra("bundleName","cw2");
		} else if(mDBA_title.equals("31")) {
			i.putExtra("bundleName","cw3");
		} else if(mDBA_title.equals("32")) {
			i.putExtra("bundleName","tb2");
		}
		
		i.putExtra("session", PelrolixConfig.instance().getGlobalUC().g_session_code);
		i.putExtra("edu_code", PelrolixConfig.instance().getGlobalEC().get(PelrolixConfig.instance().getSelectedEduIndex()).g_edu_code); 
		i.putExtra("team_code", PelrolixConfig.instance().getGlobalTC().g_team_code);
		i.putExtra("mDBA_portfolio_url", mDBA_portfolio_url);
		i.putExtra("mission_code", PelrolixConfig.instance().getGloablEMC().get(mission_index).g_mission_code);
		i.putExtra("org_code", PelrolixConfig.instance().getGlobalUC().g_org_code);
		i.putExtra("party_code", PelrolixConfig.instance().getGlobalUC().g_party_code);
		i.putExtra("theme_type", PelrolixConfig.instance().getGloablEMC().get(mission_index).g_mission_theme_type);
		i.putExtra("edu_join_code", PelrolixConfig.instance().getGlobalTC().g_edu_join_code);
		i.putExtra("strPath", PelrolixUtil.jspConvertToDo(PelrolixConfig.instance().getPrefixURL() + "Education/submitMissionForSelfGuide.jsp"));
		i.putExtra("g_mission_status", PelrolixConfig.instance().getGloablEMC().get(mission_index).g_mission_status);
		i.putExtra("war_mission_type", war_mission_type);
		i.putExtra("war_mission_title", PelrolixConfig.instance().getGloablEMC().get(mission_index).g_mission_title);
		// Server type sent as an int: 1 for REAL, 2 for TEST and 3 for any other type.
		int serverType = PelrolixConfig.mServerType == PelrolixConfig.ServerType.REAL ? 1 : (PelrolixConfig.mServerType == PelrolixConfig.ServerType.TEST ? 2 : 3); 
		i.putExtra("mServerType", serverType);
		i.putExtra("downloadPrefixURL", PelrolixConfig.instance().getDownloadPrefixURL());
		i.putExtra("prefixURL", PelrolixConfig.instance().getPrefixURL().toString());
		i.putExtra("qnaBodyImg", mDBA_qnabody_img);
		i.putExtra("g_file_version", PelrolixConfig.instance().getGlobalEC().get(PelrolixConfig.instance().getGlobalCP().g_EduListIndex).g_file_version);
		
		// DB에 저장된 mission_code를 넘겨줌.
		i.putExtra("db_mission_code", mission_code);

		startActivity(i);
	}
	/**
	 * AR needs both camera and external storage write. When both are granted AR starts; when the
	 * system asks for a rationale, the explanation dialog comes first; otherwise the system
	 * request runs with request code 1.
	 */
	public void checkVerifyPermission() {
        // check permission
        if(checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED &&
                checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
        {
        	startAR(); 
        }
        else {
            if (shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)
                    || shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                // 시스템 요청 다이얼로그를 보여주기 전에 사용자에게 퍼미션을 요청해야하는 이유를 설명해야할 때
                CLog.d("ijk_war", "deny was true");
                showPermissionRequestDialog();
            } else {
                // 퍼미션 요청 다이얼로그를 즉시 보여줍니다.
                CLog.d("ijk_war", "deny was false");
                requestPermissions(new String[]{Manifest.permission.CAMERA,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
            }
        }
    }
	
	/**
	 * The dialog has one button, which requests both permissions again; it cannot be dismissed any
	 * other way.
	 */
	private void showPermissionRequestDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle(R.string.com_03);
        builder.setMessage(R.string.war_97)
                .setCancelable(false)
                .setPositiveButton(R.string.com_02,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                requestPermissions(new String[]{Manifest.permission.CAMERA,
                                        Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                            }
                        });
        AlertDialog alert = builder.create();
        alert.show();
    }
	
	/**
	 * Request code 1 starts AR only if every result is granted; a cancelled request gives an empty
	 * array and a denial leaves the user on the last description page.
	 */
	@Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 1: {
                // 요청이 취소되면 결과 배열은 비어있습니다.
                if (grantResults.length > 0) {
                    boolean isAccess = true;
                    for(int i=0; i<grantResults.length; i++) {
                        CLog.d("ijk_war", "grantResults[" + i + "] is " + grantResults[i]);
                        if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                            // DENY 인경우
                            isAccess = false;
                            break;
                        }
                    }
                    if(isAccess) { // 다 접근 가능하면
                    	startAR();
                    }
                }
                return;
            }
        }
    }

	/**
	 * The point width is the background width times currentMissionIndex divided by
	 * totalMissionCount, and its height is 10/14 of the background height, centred vertically. A
	 * 1000 px bar at page 4 of 10 gives 400 px, and a 28 px background gives a 20 px point;
	 * integer division rounds down.
	 */
	private void showPrgoressPage() {
		CLog.d("ijk_war", "totalMissionCount is " + totalMissionCount + " /currentMissionIndex is " + currentMissionIndex);
		int barPointWidth = (war_rl_page_progress_bar_bg.getWidth() * currentMissionIndex) / totalMissionCount;
		CLog.d("ijk_war", "war_rl_page_progress_bar_bg.getWidth() is " + war_rl_page_progress_bar_bg.getWidth() + "/barPointWidth is " + barPointWidth);
		int barHeight = (war_rl_page_progress_bar_bg.getHeight() * 10) / 14;
		CLog.d("ijk_war", "war_rl_page_progress_bar_bg.getHeight() is " + war_rl_page_progress_bar_bg.getHeight() + "/barPointWidth is " + barHeight);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(barPointWidth, barHeight); 
		lp.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		war_rl_page_progress_bar_point.setLayoutParams(lp);
	}

	/**
	 * Orientation changes get no handling here beyond a log line; the rest is left to super.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		CLog.d("ijk_war", "WarMissionActivityAR onConfigurationChanged!!!!");
		if (currentState == WarState.INTRO || currentState == WarState.OUTRO) {
			if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
	
			} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
	
			}
		}
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Attaches a media controller, returns to portrait when the video ends and allows sensor
	 * rotation again on any touch of the video; the touch listener returns false so the controller
	 * still gets the event.
	 */
	private void setVideoView(String videoUrl) {
		Uri uri = Uri.parse(videoUrl);
		mVideoView.setVideoURI(uri);

		MediaController mc = new MediaController(this);
		mVideoView.setMediaController(mc);
		mVideoView.requestFocus();
		mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer player) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
		});
		mVideoView.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR); 
				return false;
			}
		});
	}

	/**
	 * Mission files live under
	 * filesDir/soldelix/war_contents/<edu_code>/<file_version>/<mission_code>/ for the education
	 * at g_EduListIndex; every image and mp3 name is appended to this path.
	 */
	private String getContentsPath() {
		int g_EduListIndex = PelrolixConfig.instance().getGlobalCP().g_EduListIndex;
		String file_version = PelrolixConfig.instance().getGlobalEC().get(g_EduListIndex).g_file_version;
		return getApplicationContext()
				.getFilesDir()
				+"/soldelix/war_contents/"
				+PelrolixConfig.instance().getGlobalEC().get(g_EduListIndex).g_edu_code
				+"/"
				+file_version
				+"/"
				+mission_code
				+"/";
	}
	
	private String getContentsPathForAR() {
		int g_EduListIndex = PelrolixConfig.instance().getGlobalCP().g_EduListIndex;
		String file_version = PelrolixConfig.instance().getGlobalEC().get(g_EduListIndex).g_file_version;
		return getApplicationContext()
				.getFilesDir()
				+"/soldelix/war_contents/"
				+PelrolixConfig.instance().getGlobalEC().get(g_EduListIndex).g_edu_code
				+"/"
				+file_version
				+"/"
				+"android"
				+"/";
	}

	/**
	 * Opens the adapter once, resets each field to its default, then copies columns 0 to 16 from
	 * every row the cursor returns; with several rows the last one wins, and with none the
	 * defaults stay.
	 */
	private void queryMissionAR(String mission_code) {

		if (mDBA == null) {
			mDBA = new WarQnAARDBAdapter(getApplicationContext()).open();
		}
		Cursor c = mDBA.fetchdb(mission_code);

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
		mDBA_qna_image = "";
		mDBA_arfile_name = "";
		mDBA_success_image = "";
		mDBA_portfolio_url = "";
		mDBA_portfolio_img = "";

		if (c != null) {
			CLog.d("ijk", "queryMissionAR missionCode is " + mission_code
					+ "/count is " + c.getCount());
			if (c.getCount() > 0) {
				while (c.moveToNext()) {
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
					mDBA_qna_image = c.getString(12);
					mDBA_arfile_name = c.getString(13);
					mDBA_success_image = c.getString(14);
					mDBA_portfolio_url = c.getString(15);
					mDBA_portfolio_img = c.getString(16);
				}
			}

			c.close();
		}
	}

	/**
	 * Removes the result receiver and recycles the last decoded bitmap.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterRefreshUnityARReceiver();
		if (imageBitmap != null) {
			imageBitmap.recycle();
		}
	}

	private void registerRefreshUnityARReceiver() {
        IntentFilter intentfilter = new IntentFilter(
                BROADCAST_UNITY_AR_MISSION_RESULT);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(broadcastReceiverForUnityARMissionResult,
                    intentfilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(broadcastReceiverForUnityARMissionResult,
                    intentfilter);
        }
    }

    /**
     * Unregistering a receiver that is not registered throws, so the exception is swallowed.
     */
    private void unregisterRefreshUnityARReceiver() {
        try {
            unregisterReceiver(broadcastReceiverForUnityARMissionResult);
        } catch (Exception e) {
        }
    }
	
	/**
	 * Runs on the submit thread. A non-200 clears isSending and throws. A 200 with a body marks
	 * the status "4" and, for a foreground submit (doRetry false), posts the finish message. A 200
	 * without a body clears isSending and returns null.
	 */
	ResponseHandler<String> mResponseHandler = new ResponseHandler<String>() {
		@Override
		public String handleResponse(HttpResponse response) throws IOException {
			String result = null;
			final int statusCode = response.getStatusLine().getStatusCode();
			CLog.d("ijk_war", "상태코드는 ? " + statusCode);
			if (statusCode != 200) {
				isSending = false;
				throw new ClientProtocolException("ijk_war Unexpected response status: "
						+ statusCode);
			}
			if (response.getEntity() != null) {
				if(!doRetry) {
					Message message = handler.obtainMessage();
					message.what = 1;
					handler.sendMessage(message);
				}
				PelrolixConfig.instance().getGloablEMC().get(mission_index).g_mission_status = "4";
			} else {
				if (statusCode != 444) {
					isSending = false;
					return result;
				}
				// 다른 기기 로그인
				Message message = handler.obtainMessage();
				message.what = 2;
				handler.sendMessage(message);
			}
			return result;
		}
	};

	/**
	 * Builds the form on a new thread: session, education and team codes, a mission_data JSON
	 * {"work_list":[{"work_img":url,"work_thum_img":url}]} with the portfolio URL in both fields,
	 * mission codes from the shared list, and is_last_mission Y only for the final mission.
	 * isSubmitPending is set before the thread starts, so a closing press right after the call
	 * already sees it.
	 */
	protected void sendSubmitData() {
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				ArrayList<String> work_img = new ArrayList<String>();
				ArrayList<String> work_thum_img = new ArrayList<String>();

				HTTP_Network networkClass = new HTTP_Network();
				networkClass.nAPI = 30;
				networkClass.responseHandler = mResponseHandler;

				JSONObject missionData = new JSONObject();
				JSONArray jsonArray = new JSONArray();

				ArrayList<NameValuePair> params = null;

				try {
					params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("session",
							PelrolixConfig.instance().getGlobalUC().g_session_code));
					params.add(new BasicNameValuePair("edu_code",
									PelrolixConfig.instance().getGlobalEC().get(PelrolixConfig.instance().getSelectedEduIndex()).g_edu_code));
					params.add(new BasicNameValuePair("team_code",
							PelrolixConfig.instance().getGlobalTC().g_team_code));

					String noPothrFilePath = "";
					noPothrFilePath = mDBA_portfolio_url;
					work_img.add(noPothrFilePath);
					work_thum_img.add(noPothrFilePath);

					for (int i = 0; i < work_img.size(); i++) {
						JSONObject jo = new JSONObject();
						try {
							jo.put("work_img", work_img.get(i));
							jo.put("work_thum_img", work_thum_img.get(i));
							jsonArray.put(jo);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					try {
						missionData.put("work_list", jsonArray);
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
					params.add(new BasicNameValuePair("mission_data",
							missionData.toString()));
					params.add(new BasicNameValuePair("mission_desc", ""));
					params.add(new BasicNameValuePair("mission_code",
									PelrolixConfig.instance().getGloablEMC().get(mission_index).g_mission_code));
					params.add(new BasicNameValuePair("org_code",
					PelrolixConfig.instance().getGlobalUC().g_org_code));
					params.add(new BasicNameValuePair("party_code",
					PelrolixConfig.instance().getGlobalUC().g_party_code));
					params.add(new BasicNameValuePair("theme_type",
									PelrolixConfig.instance().getGloablEMC().get(mission_index).g_mission_theme_type));
					params.add(new BasicNameValuePair("edu_join_code",
							PelrolixConfig.instance().getGlobalTC().g_edu_join_code));
					int currentMission = mission_index + 1;
					if (currentMission == PelrolixConfig.instance().getGloablEMC()
							.size()) {
						params.add(new BasicNameValuePair("is_last_mission", "Y"));
					} 
					else {
						params.add(new BasicNameValuePair("is_last_mission", "N"));
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
				CLog.d("ijk_war", "Submit parmas");
				
				String returnValue = "";

				// Network 상태 확인
				boolean isNetwork = PelrolixUtil.isNetworkAvailable(getApplicationContext());
				// With no network the request is skipped and handled like an HTTP error.
				if (true == isNetwork) {
					returnValue = networkClass.requestPost(
							PelrolixUtil.jspConvertToDo(PelrolixConfig.instance().getPrefixURL() + "Education/submitMissionForSelfGuide.jsp"),params);
				} else {
					returnValue = "http_error";
				}
				CLog.d("ijk_war", "Submit parmas returnValue is " + returnValue);
				// On http_error with doRetry, failures are counted: on any mission but the last,
				// no dialog appears from the second failure on and the next closing press takes
				// over; otherwise the retry dialog appears. Without doRetry the screen finishes as
				// complete despite the failure. First failure: count 1, dialog; a failed retry:
				// count 2, silent on a mission that is not last.
				if (!(returnValue == null)
						&& returnValue.equals("http_error")) {
					if (doRetry) {
						httpFailCount++;
						
						if(httpFailCount>=HTTP_RETRY_COUNT && !isLastMission()) {
							isShowingNetworkErrorPopup = false;
						} else {
							// 재전송 팝업
							isShowingNetworkErrorPopup = true;
							Message message = handler.obtainMessage();
							message.what = 3; 
							handler.sendMessage(message);
						}
					} else {
						isSending = false;
						
						Message message = handler.obtainMessage();
						message.what = 1;
						handler.sendMessage(message);
						
						isShowingNetworkErrorPopup = false;
					}
        		} else {
        			isShowingNetworkErrorPopup = false;
        		}
				// Cleared on every path, so closing presses are accepted again once the thread
				// ends.
				isSubmitPending = false;
			}
		});

		isSubmitPending = true;
		thread.start();
	}

	/**
	 * Saves the video position during the intro or outro and pauses the page music.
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
	 * Restores the video position and the music, then opens any beacon screens queued while this
	 * activity was away.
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
		CLog.d("ijk_jejuminsok", "WarMissionActivityAR onResume");
		checkDolbalBeacon();
	}
	
	/**
	 * Opens a DolbalActivity for each entry queued in getDolbalBeaconAfterARFinish, in list order,
	 * with the mode taken from the entry ("Dolbal", "NoPopup", or detail view for any other
	 * value), then clears the list so each entry opens once.
	 */
	private void checkDolbalBeacon() {
		int dolbal_beacon_size = PelrolixConfig.instance().getDolbalBeaconAfterARFinish().size();
		if (dolbal_beacon_size > 0) {
			ArrayList<BeaconMissionInfo> bmiList = PelrolixConfig.instance().getDolbalBeaconAfterARFinish();
			for (int j = 0; j < dolbal_beacon_size; j++) {
				BeaconMissionInfo bmi = bmiList.get(j);
				CLog.d("ijk_ct_bt", "Dolbal beacon after AR : size is " + dolbal_beacon_size
						+ " /i is " + j
						+ " /tag is " + bmi.getBeacon_index()
						+ " /index is " + bmi.getDolbalIndex());
				if (bmi.getDolbalOrDetailView().equals("Dolbal")) {
					startDobalActivity(bmi.getDolbalIndex());
				} else if (bmi.getDolbalOrDetailView().equals("NoPopup")) {
					startDobalActivityNoPopup(bmi.getDolbalIndex());
				} else {
					startDetailViewActivity(bmi.getDolbalIndex());
				}
			}
			bmiList.clear();
		}
	}
	
	private void startDobalActivity(int index) {
		Intent i = new Intent(getApplicationContext(), DolbalActivity.class);
		i.putExtra("DolbalOrDetailView", "Dolbal");
		i.putExtra("DolbalIndex", index);
		startActivity(i);
	}
	
	private void startDobalActivityNoPopup(int index) {
		Intent i = new Intent(getApplicationContext(), DolbalActivity.class);
		i.putExtra("DolbalOrDetailView", "NoPopup");
		i.putExtra("DolbalIndex", index);
		startActivity(i);
	}
	
	/**
	 * The detail-view mode also sets DetailViewFromBTDetect to "Yes".
	 */
	private void startDetailViewActivity(int index) {
		Intent i = new Intent(getApplicationContext(), DolbalActivity.class);
		i.putExtra("DolbalOrDetailView", "DetailView");
		i.putExtra("DolbalIndex", index);
		i.putExtra("DetailViewFromBTDetect", "Yes");
		startActivity(i);
	}
		
	/**
	 * Runs on the main thread. Message 1 marks the status "4", shows war_26, returns result 2001
	 * with the mission index and finishes; 2 opens the multi-login alert in a new task; 3 shows
	 * the retry dialog unless finishing, and its one button resubmits in the background.
	 */
	final Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				PelrolixConfig.instance().getGloablEMC().get(mission_index).g_mission_status = "4";
				String mission_title = PelrolixConfig.instance().getGloablEMC().get(mission_index).g_mission_title;
				Toast.makeText(getApplicationContext(), getString(R.string.war_26, mission_title), Toast.LENGTH_SHORT).show();
				CLog.d("ijk_war", "war AR 미션 " + mission_title + " 완료");
				
				Intent i = new Intent();
				i.putExtra("war_mission_index", mission_index);
				setResult(2001, i);
				finish();
				isSending = false;
			} else if(msg.what == 2) { // 444
				Intent i = new Intent(getApplicationContext(), AlertDialogMultiLoginActivity.class);
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				i.putExtra("gcm_type", "444");
				i.putExtra("gcm_message", "");
				startActivity(i);
			} else if (msg.what == 3 && !isFinishing()) {
				AlertDialog.Builder builder = new AlertDialog.Builder(CTWarMissionActivityAR.this);
				builder.setMessage(R.string.war_82).setCancelable(false)
						.setPositiveButton(R.string.war_83, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								doRetry = true;
								sendSubmitData();
							}
						});
				AlertDialog alert = builder.create();
				alert.show();
			}
		};
	};
	/**
	 * Message 1 hides the bars; showTopBottomLayout posts it three seconds after showing and
	 * cancels it on every show or hide.
	 */
	final Handler handlerShowTopBottom = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				showTopBottomLayout(false);
			}
		}
	};
	
	/**
	 * One tick per second: each tick lowers the count and shows it, and the tick after 0 resets
	 * the count to COUNT_SECONDS, hides the seconds button and shows next.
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
					handlerSecondCount.sendEmptyMessageDelayed(1, 1 * 1000);
				}
			}
		}
	};
	
	// 이미지 확대 및 축소를 위해 필요한 메소드 시작
	private void magnifyPortfolio(MotionEvent event) {
		// Moves the portfolio's visible rectangle into the layout's coordinates so it can be
		// compared with event coordinates, and ignores touches above or left of it.
		mMissionPortfolio.getGlobalVisibleRect(recZoomLayout);
		int[] layoutLocation = new int[2];
		bitmap_layout_war_mission.getLocationInWindow(layoutLocation);
		recZoomLayout.offset(-layoutLocation[0], -layoutLocation[1]);
		int yTop = recZoomLayout.top;
		int xZoomLeft = recZoomLayout.left;
		if (event.getX() < xZoomLeft) {
			return;
		}
		if (event.getY() < yTop) {
			return;
		}
		// Handle touch events here...
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_UP:
			mode = NONE;
			break;
		case MotionEvent.ACTION_POINTER_UP:
			mode = NONE;
			break;
		case MotionEvent.ACTION_DOWN:
			newTime = System.currentTimeMillis();
			posX2Double = (int) event.getX();
			posY2Double = (int) event.getY();
			CLog.d("zoom", "double tap timeDiff is " + (newTime - oldTime));
			CLog.d("zoom", "double tap xDiff is " + Math.abs(posX2Double - posX1Double));
			CLog.d("zoom", "double tap yDiff is " + Math.abs(posY2Double - posY1Double));
			// A down within 200 ms of the previous down and under 50 px away on both axes toggles
			// the zoom. The previous down is remembered whether or not it matched, so three quick
			// taps zoom in and then out.
			if ((newTime - oldTime) <= 200
					&& Math.abs(posX2Double - posX1Double) < doubleTapSensibility
					&& Math.abs(posY2Double - posY1Double) < doubleTapSensibility) {
				CLog.d("zoom", "double tap  here!!!");
				doubleTapZoom(event);
			}
			oldTime = newTime;
			posX1Double = posX2Double;
			posY1Double = posY2Double;

			handleTouchDown(event);
			break;
		case MotionEvent.ACTION_MOVE:
			handleTouchMove(event);
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			handleTouchPointDown(event);
			break;
		}
	}

	/**
	 * At scale 1 the image jumps to the maximum scale around the tapped point, with the pivot
	 * clamped to the view size; at any other scale it returns to 1.
	 */
	private void doubleTapZoom(MotionEvent event) {
		if (mMissionPortfolio.getScaleX() == 1 && mMissionPortfolio.getScaleY() == 1) {
			float moveX = event.getX();
			float moveY = event.getY();
			float yTop = recZoomLayout.top;
			float yDiff = moveY - yTop;
			CLog.d("zoom", "double tap!!! moveY is " + moveY);
			CLog.d("zoom", "double tap!!! yTop is " + yTop);
			CLog.d("zoom", "double tap!!! yDiff is " + yDiff);
			float rMoveX = moveX - recZoomLayout.left;
			if (rMoveX > mMissionPortfolio.getWidth()) {
				rMoveX = mMissionPortfolio.getWidth();
			}
			if (rMoveX < 0) {
				rMoveX = 0;
			}
			if (yDiff > mMissionPortfolio.getHeight()) {
				yDiff = mMissionPortfolio.getHeight();
			}
			if (yDiff < 0) {
				yDiff = 0;
			}
			mMissionPortfolio.setPivotX(rMoveX);
			mMissionPortfolio.setPivotY(yDiff);
			mMissionPortfolio.setScaleX(zoomMaxRatio);
			mMissionPortfolio.setScaleY(zoomMaxRatio);
		} else {
			mMissionPortfolio.setScaleX(zoomMinRatio);
			mMissionPortfolio.setScaleY(zoomMinRatio);
		}
	}

	private void handleTouchDown(MotionEvent event) {
		posX1 = (int) event.getX();
		posY1 = (int) event.getY();
		mode = DRAG;
		CLog.d("zoom", "mode=DRAG");
	}

	/**
	 * Panning moves the pivot against the finger by the movement times dragSensibility divided by
	 * the scale; a 30 px move right at scale 2 lowers pivotX by 30. Only moves beyond dragMargin
	 * (20 px) count, and the start point advances after each applied step.
	 */
	private void handleTouchMove(MotionEvent event) {
		if (mode == DRAG) {
			posX2 = (int) event.getX();
			posY2 = (int) event.getY();
			if (Math.abs(posX2 - posX1) > dragMargin
					|| Math.abs(posY2 - posY1) > dragMargin) {
				float diffX = (float) (posX2 - posX1);
				float diffY = (float) (posY2 - posY1);
				CLog.d("zoom", "drag!!! diffX is " + diffX + "/diffY is " + diffY);
				float moveX = mMissionPortfolio.getPivotX() - (diffX * dragSensibility / mMissionPortfolio
						.getScaleX());
				float moveY = mMissionPortfolio.getPivotY() - (diffY * dragSensibility / mMissionPortfolio
						.getScaleY());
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
			// Growth beyond zoomMargin adds growth divided by zoomSensibility to the scale:
			// fingers going from 200 to 450 px apart add 0.5, taking scale 1 to 1.5. Shrinking
			// subtracts the same way, and the result stays between 1 and 5. oldDist advances only
			// when a step is applied, so slow pinches add up until they pass the margin.
			newDist = spacing(event);
			CLog.d("zoom", "newDist=" + newDist);
			CLog.d("zoom", "oldDist=" + oldDist);
			float scale;
			if (newDist - oldDist > zoomMargin) {
				// ... Zoom in....
				scale = (newDist - oldDist) / zoomSensibility;
				if (scale > zoomMaxRatio) {
					scale = zoomMaxRatio;
				}
				// 배율에 맞춰서 scale을 해 주어야 한다.
				zoomRatio = mMissionPortfolio.getScaleX();
				zoomRatio += scale;
				if (zoomRatio > zoomMaxRatio) {
					zoomRatio = zoomMaxRatio;
				}
				CLog.d("zoom", "zoom in!!! zoomRatio is " + zoomRatio);

				oldDist = newDist;
				
				// Starting from scale 1, the pivot goes to the first finger's position clamped to
				// the view size, so the zoom grows around the fingers.
				if(mMissionPortfolio.getScaleX() == 1 && mMissionPortfolio.getScaleY() == 1) {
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
				// ... Zoom out---

				scale = (oldDist - newDist) / zoomSensibility;
				if (scale > zoomMaxRatio) {
					scale = zoomMaxRatio;
				}
				// 배율에 맞춰서 scale을 해 주어야 한다.
				zoomRatio = mMissionPortfolio.getScaleX();
				zoomRatio -= scale;
				if (zoomRatio < zoomMinRatio) {
					zoomRatio = zoomMinRatio;
				}
				CLog.d("zoom", "zoom out!!! zoomRatio is " + zoomRatio);

				oldDist = newDist;
				
				if(mMissionPortfolio.getScaleX() == 1 && mMissionPortfolio.getScaleY() == 1) {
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
	 * Distance between the first two pointers; only called after a second pointer is down.
	 */
	private float spacing(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}

	/**
	 * Both distances start equal, so the first move is compared with the distance at which the
	 * second finger landed.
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
	 * Resets the scale to 1 and leaves the pivot where it was.
	 */
	private void clearZoomRatio() {
		mMissionPortfolio.setScaleX(zoomMinRatio);
		mMissionPortfolio.setScaleY(zoomMinRatio);
	}

	/**
	 * True for the final entry of the shared list: with 5 missions, mission_index 4 is last.
	 */
	private boolean isLastMission() {
		int size = PelrolixConfig.instance().getGloablEMC().size();
		if(size == mission_index+1) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Fades both bars in over 200 ms or out over 500 ms; visibility changes only when each
	 * animation ends, and showing re-arms the three-second auto-hide.
	 */
	private void showTopBottomLayout(boolean show) {
		if(show) {
			handlerShowTopBottom.removeMessages(1);
			handlerShowTopBottom.sendEmptyMessageDelayed(1, 3000);
			
			war_top_layout.animate()
			.alpha(1)
			.setDuration(200)
			.setListener(new AnimatorListenerAdapter() {
				public void onAnimationEnd(Animator animation) {
					super.onAnimationEnd(animation);
					war_top_layout.setVisibility(View.VISIBLE);
				}
			});
			war_bottom_layout.animate()
			.alpha(1)
			.setDuration(200)
			.setListener(new AnimatorListenerAdapter() {
				public void onAnimationEnd(Animator animation) {
					super.onAnimationEnd(animation);
					war_bottom_layout.setVisibility(View.VISIBLE);
				}
			});
		} else {
			handlerShowTopBottom.removeMessages(1);
			
			war_top_layout.animate()
			.alpha(0)
			.setDuration(500)
			.setListener(new AnimatorListenerAdapter() {
				public void onAnimationEnd(Animator animation) {
					super.onAnimationEnd(animation);
					war_top_layout.setVisibility(View.INVISIBLE);
				}
			});
			war_bottom_layout.animate()
			.alpha(0)
			.setDuration(500)
			.setListener(new AnimatorListenerAdapter() {
				public void onAnimationEnd(Animator animation) {
					super.onAnimationEnd(animation);
					war_bottom_layout.setVisibility(View.INVISIBLE);
				}
			});
		}
	}
	
	// 이미지 확대 및 축소를 위해 필요한 메소드 끝

	// 컨텐츠 이미지와 같은 이름의 mp3 재생
	private void startMusic(String image_url) {
		if(image_url == null || image_url.equals("")) {
			return;
		}
		image_url = image_url.substring(0,image_url.lastIndexOf("."));
		pathImage = getContentsPath() + image_url+ ".mp3";
		CLog.d("ijk_ict", "mp3 is " + pathImage);
		imgFile = new File(pathImage);
		if(imgFile == null) {
			return;
		}
		if(mp == null) {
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
	 * Stops without releasing, so startMusic can reset and reuse the same player.
	 */
	private void stopMusic() {
		if (mp != null) {
			mp.stop();
		}
	}
	
	private void pauseMusic() {
		if (mp != null) {
			mp.pause();
		}
	}
	
	/**
	 * Restarts the player from its current position when it is not playing; onResume calls it
	 * after onPause paused it.
	 */
	private void resumeMusic() {
		if(mp!= null&&mp.isPlaying()==false) {
			int position = mp.getCurrentPosition();
			mp.seekTo(position);
			mp.start();
		}
	}
}
