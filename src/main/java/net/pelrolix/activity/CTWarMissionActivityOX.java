/*
 * Runs one two-choice (O or X) mission as a series of full-screen pages: an optional intro image
 * or video, one or more explanation images, the O/X question (skipped when the question image is
 * "auto_pass"), a fail or success page, optional portfolio pages and an optional outro. onCreate
 * loads the mission row through queryMissionOX, splits its JSON image lists and picks the first
 * page, and onClick then moves currentState forward or back for Next and Prev taps and swipes.
 * Each image can have an mp3 with the same base name, played by startMusic. Reaching success for a
 * mission whose status is not 4 starts sendSubmitData on a worker thread, and `handler` later
 * finishes with result 2001, opens the multi-login dialog or offers a retry. A progress bar shows
 * currentMissionIndex out of totalMissionCount, and portfolio images can be zoomed by double tap,
 * drag and pinch when getMagnifyPortfolio is on.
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
import soldelix.apiclass.HTTP_Network;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.pelrolix.R;
import net.pelrolix.adapter.WarQnAOXDBAdapter;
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
 * Most state is read and written on the UI thread. The exceptions are isSending, isSubmitPending,
 * httpFailCount and isShowingNetworkErrorPopup, which the submit thread writes, and isSending and
 * the mission status, which mResponseHandler writes during the submit request.
 */
public class CTWarMissionActivityOX extends AppCompatActivity implements View.OnClickListener {
	private final String TAG = "WarMissionActivityOX";

	private TextView tv_title;

	private ImageButton mBtn_back = null;
	private Button mBtn_next = null;
	// 카운트 다운
	private Button mBtn_seconds = null;
	/**
	 * Start value of the portfolio countdown. handlerSecondCount shows 5, 4, ... 0 once a second
	 * and shows Next on the tick after 0, so Next comes back about six seconds after a portfolio
	 * page opens.
	 */
	private final int COUNT_SECONDS = 5;
	/**
	 * handlerSecondCount puts this back to COUNT_SECONDS when it drops below zero, so the next
	 * portfolio page starts from 5 again.
	 */
	private int countSeconds = COUNT_SECONDS;

	private Button mBtn_prev = null;

	private RelativeLayout war_top_layout;
	private RelativeLayout war_bottom_layout;

	private Animation startAnimation;
	private Button war_btn_again;
	private Button war_btn_next_mission;

	private RelativeLayout bitmap_layout_war_mission;

	private RelativeLayout war_rl_page_progress_bar_bg;
	private RelativeLayout war_rl_page_progress_bar_point;

	/**
	 * Position of this mission in the global EMC list, read from the "war_mission_index" extra (-1
	 * if missing). It is used for the title, the status check, the submitted mission code and
	 * theme type, and the is_last_mission flag.
	 */
	private int mission_index;

	// 미션 OX
	private WarQnAOXDBAdapter mDBA;
	/**
	 * The mDBA_* fields hold columns 0 to 16 of the row that queryMissionOX reads, in declaration
	 * order.
	 */
	private int mDBAIndex;
	private String mission_code;
	private String mDBA_mission_code;
	/**
	 * has_intro and has_closing equal to 1 mean the page exists. intro_type and closing_type equal
	 * to 1 mean an image; any other value means a video (see the flag setup in onCreate).
	 */
	private int mDBA_has_intro;
	private int mDBA_intro_type;
	private int mDBA_has_closing;
	private int mDBA_closing_type;
	/**
	 * Media and image names are file names relative to getContentsPath().
	 */
	private String mDBA_intro_media;
	private String mDBA_closing_media;
	/**
	 * JSON object keyed "1", "2", ... whose values are explanation image names, read in key order
	 * in onCreate.
	 */
	private String mDBA_explain_image;
	private String mDBA_title;
	private String mDBA_description;
	private String mDBA_qnabody_img;
	/**
	 * Parsed as an int and compared with isOorX, where 0 means O was picked and 1 means X was
	 * picked.
	 */
	private String mDBA_correct;
	/**
	 * Either a JSON object keyed "1", "2", ... or a single plain image name. onCreate handles both
	 * forms.
	 */
	private String mDBA_success_image;
	private String mDBA_fail_image;
	/**
	 * Sent by sendSubmitData as both work_img and work_thum_img of the single work_list entry.
	 */
	private String mDBA_portfolio_url;
	private String mDBA_portfolio_img;

	// 개별 화면
	private VideoView mVideoView;
	private ImageView mMissionIntro;
	private ImageView mMissionOutro;
	private ImageView mMissionDesc;
	private LinearLayout mMissionQuestion;
	private LinearLayout mMissionQuestionOX;
	private LinearLayout mMissionQuestionShort;
	private LinearLayout mMissionQuestionLine;
	private RelativeLayout mMissionSuccess;
	private RelativeLayout mMissionFail;
	private ImageView mMissionPortfolio;

	/**
	 * Set once in onCreate from the mDBA_* ints and never changed, so Next and Prev use the same
	 * intro and outro choices for the whole session.
	 */
	private boolean mIsIntroExisted;
	private boolean mIsIntroImage;
	private boolean mIsOutroExisted;
	private boolean mIsOutroImage;

	// progress bar를 위한 전체 페이지 수
	private int totalMissionCount;
	/**
	 * One-based page number of the screen on display. Each forward page change adds 1 and each
	 * backward change subtracts 1, and showPrgoressPage sizes the bar from it.
	 */
	private int currentMissionIndex;

	/**
	 * pathImage and imgFile are scratch fields. Each page load overwrites them, and startMusic
	 * overwrites them again with the mp3 path, so in every branch startMusic runs after the image
	 * decode.
	 */
	private File imgFile;
	private String pathImage;
	/**
	 * The one decoded page bitmap. Most page changes recycle it before the next image is decoded;
	 * onDestroy recycles the last one.
	 */
	private Bitmap imageBitmap;

	// 다수의 도움말 사진 처리를 위한 배열
	private List<String> explainArrary;
	/**
	 * Next increments this before the bounds check, so leaving DESC forward leaves it equal to
	 * explainArrarySize. Going back past the first page leaves it at -1, and entering DESC from
	 * the intro sets it back to 0.
	 */
	private int explainArraryCurrentIndex;
	private int explainArrarySize;
	// 다수의 성공메시지 사진 처리를 위한 배열
	private List<String> successArrary;
	/**
	 * Index into successArrary. Next and Prev move it one step, and the first success page sets it
	 * to 0.
	 */
	private int successArraryCurrentIndex;
	private int successArrarySize;
	// 다수의 결과보기 사진(포트폴리오) 처리를 위한 배열
	private List<String> portfolioArrary;
	/**
	 * Index into portfolioArrary. Next increments it before comparing with portfolioArrarySize,
	 * and Prev decrements it before checking for >= 0.
	 */
	private int portfolioArraryCurrentIndex;
	private int portfolioArrarySize;

	// 음성 재생
	private MediaPlayer mp;

	// O X 문제
	private int isOorX = -1;
	/**
	 * Tapping either image highlights it, sets isOorX and presses Next, so a choice is graded as
	 * soon as it is made.
	 */
	private ImageView mMissionAnswer_o;
	private ImageView mMissionAnswer_x;

	// 호출하는 부모쪽 DB업데이트를 위해
	private boolean isSending = false;
	/**
	 * True from just before the submit thread starts until its run() returns. volatile because the
	 * worker thread writes it and the UI thread reads it in onClick.
	 */
	private volatile boolean isSubmitPending = false;
	/**
	 * Video position in milliseconds, saved in onPause and restored by seekTo in onResume for the
	 * INTRO and OUTRO pages.
	 */
	private int seekPosion = 0;

	/**
	 * X of the last ACTION_DOWN on the page layout. ACTION_UP compares against it to tell a tap
	 * from a swipe.
	 */
	private float xAtDown = 0;
	/**
	 * Counts "http_error" results from submits made with doRetry true. The end-of-mission branches
	 * compare it with HTTP_RETRY_COUNT to decide whether to send one final submit.
	 */
	private int httpFailCount = 0;
	/**
	 * True for the submit started on reaching success and for retries from the error dialog: an
	 * error then counts a failure, and a 200 only records the status. False for the final submit,
	 * where success or error both lead to handler message 1 and finish.
	 */
	private boolean doRetry = false;
	/**
	 * After this many failed retrying submits on a mission that is not the last, errors stop
	 * showing the retry dialog, and the end page sends one final submit with doRetry false.
	 */
	private final int HTTP_RETRY_COUNT = 2;

	/**
	 * Set when the submit thread queues the retry dialog and cleared after any other result. While
	 * it is true on the last mission, Next-type clicks are ignored.
	 */
	private boolean isShowingNetworkErrorPopup = false;

	/**
	 * Pages in forward order. FAIL loops back to QUESTION, and the states after SUCCESS depend on
	 * whether portfolio images and an outro exist.
	 */
	private enum WarState {
		INTRO, DESC, QUESTION, SUCCESS, FAIL, PORTFOLIO, OUTRO
	};

	/**
	 * Set in onCreate to INTRO or DESC and changed only by onClick, which dispatches Next and Prev
	 * on it. onPause and onResume use it to decide whether the video position matters.
	 */
	private WarState currentState;

	/**
	 * Order matters here. queryMissionOX must fill the mDBA_* fields before the JSON lists are
	 * built, explainArrary must exist before the no-intro branch reads its first entry, and
	 * totalMissionCount is computed last because it needs successArrarySize.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// requestWindowFeature has to run before setContentView, or the platform rejects it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.ct_act_war_mission);

		// 결제 오류 표시 - Intro로 이동
		if (PelrolixConfig.instance().getGlobalEC() == null
				|| PelrolixConfig.instance().getGlobalEC().size() == 0) {
			// Without a loaded education list, the activity clears its task, starts Intro and ends
			// the process. The return keeps the rest of onCreate from running.
			CLog.d("ijk_ct", "payment error 3 - OX");
			finishAffinity();
			Intent goIntro = new Intent(this, Intro.class);
			startActivity(goIntro);

			System.exit(0);
			return;
		}

		war_top_layout = (RelativeLayout) findViewById(R.id.war_top_layout);
		war_bottom_layout = (RelativeLayout) findViewById(R.id.war_bottom_layout);
		// Shows the top and bottom bars and schedules their auto-hide three seconds later through
		// handlerShowTopBottom.
		showTopBottomLayout(true);

		// Blink animation started on the again and next-mission buttons when they appear, and
		// cleared when the fail page closes.
		startAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.ct_blink_button);

		war_btn_again = (Button) findViewById(R.id.war_btn_again);
		war_btn_again.setVisibility(View.INVISIBLE);
		war_btn_again.setOnClickListener(this);
		war_btn_next_mission = (Button) findViewById(R.id.war_btn_next_mission);
		war_btn_next_mission.setVisibility(View.INVISIBLE);
		war_btn_next_mission.setOnClickListener(this);

		bitmap_layout_war_mission = (RelativeLayout) findViewById(R.id.bitmap_layout_war_mission);
		// A clickable view consumes ACTION_DOWN in its own onTouchEvent after this listener
		// returns false, so the later ACTION_UP still reaches the listener.
		bitmap_layout_war_mission.setClickable(true);
		bitmap_layout_war_mission.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// In magnify mode on a portfolio page, every event goes to the zoom code and
				// consumes it, so taps and swipes do not change the page there.
				if (PelrolixConfig.instance().getMagnifyPortfolio()
						&& currentState == WarState.PORTFOLIO)
				{
					magnifyPortfolio(event);
					return true;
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
					// Horizontal travel under 50 px counts as a tap and toggles the bars. For
					// example, down at x=300 and up at x=320 gives a 20 px delta, which is a tap;
					// up at x=200 gives 100 px, which is a swipe.
					if (50 > Math.abs(xDelta)) {
						CLog.d("ijk", "act_war_mission onTouch touch");
						if (war_bottom_layout.getVisibility() == View.VISIBLE) {
							showTopBottomLayout(false);
						} else {
							showTopBottomLayout(true);
						}
						return false;
					} else {
						// A finger that ends at a smaller x presses Next, and one that ends at a
						// larger x presses Prev. Each press happens only while that button is
						// visible, so swipes follow the same rules as the buttons.
						if (x < xAtDown) {
							CLog.d("ijk", "act_war_mission onTouch move right");
							// right
							if (mBtn_next.getVisibility() == View.VISIBLE) {
								mBtn_next.performClick();
							}
						} else {
							CLog.d("ijk", "act_war_mission onTouch move left");
							// left
							if (mBtn_prev.getVisibility() == View.VISIBLE) {
								mBtn_prev.performClick();
							}
						}
					}
				}
				// Events other than down and up, such as moves, are consumed here.
				return true;
			}
		});

		Intent i = getIntent();
		mission_index = i.getIntExtra("war_mission_index", -1);
		mission_code = i.getStringExtra("war_mission_code");
		// Fills every mDBA_* field. With no matching row they keep the defaults set in
		// queryMissionOX.
		queryMissionOX(mission_code);

		// progress bar를 위한 전체 페이지 수 계산
		try {
			// For example, {"1":"a.png","2":"b.png"} gives a size of 2 and explainArrary [a.png,
			// b.png]. If parsing fails, explainArrary stays unset and its size stays 0.
			JSONObject explainJson = new JSONObject(mDBA_explain_image);
			explainArrarySize = explainJson.length();

			explainArrary = new ArrayList<String>();
			for (int m = 0; m < explainArrarySize; ++m) {
				explainArrary.add(explainJson.getString(String.valueOf(m + 1)));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// 포트폴리오 이미지
		try {
			// Same key scheme as the explanation images. If parsing fails, portfolioArrarySize
			// stays 0, and the end-of-success logic then takes the no-portfolio branches.
			JSONObject portfolioImageJson = new JSONObject(mDBA_portfolio_img);

			portfolioArrarySize = portfolioImageJson.length();
			portfolioArrary = new ArrayList<>();
			for (int i1 = 0; i1 < portfolioArrarySize; i1++) {
				portfolioArrary.add(portfolioImageJson.getString(String.valueOf(i1 + 1)));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		tv_title = (TextView) findViewById(R.id.tv_title);
		// The title comes from the global mission list at mission_index, not from the mDBA_title
		// column.
		tv_title.setText((PelrolixConfig.instance().getGloablEMC()).get(mission_index).g_mission_title);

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

		// Hidden until the page choice below or a Next from the intro shows it.
		mMissionDesc.setVisibility(View.GONE);

			// Only the value 1 turns each flag on; -1 (no row) or any other value leaves it off.
			if (mDBA_has_intro == 1)
				mIsIntroExisted = true;
			else
				mIsIntroExisted = false;
			if (mDBA_intro_type == 1)
				mIsIntroImage = true;
			else
				mIsIntroImage = false;
			if (mDBA_has_closing == 1)
				mIsOutroExisted = true;
			else
				mIsOutroExisted = false;
			if (mDBA_closing_type == 1)
				mIsOutroImage = true;
			else
				mIsOutroImage = false;

			// The first page is the intro when one exists, otherwise the first explanation image.
			if (mIsIntroExisted) // 인트로 동영상이 있을경우
			{
				currentState = WarState.INTRO;

				if (mIsIntroImage) // 인트로 이미지일 경우
				{
					mVideoView.setVisibility(View.GONE);

					// The intro image and its mp3 share a base name, and startMusic swaps the
					// extension to find the audio.
					pathImage = getContentsPath() + mDBA_intro_media;

					imgFile = new File(pathImage);

					if (imgFile.exists()) {
						imageBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
						mMissionIntro.setImageBitmap(imageBitmap);
					}

					// Each page change stops the current audio and then starts the new page's
					// audio. startMusic resets the player before loading the new file.
					stopMusic();
					startMusic(mDBA_intro_media);
				} else // 인트로 동영상일 경우
				{
					mMissionIntro.setVisibility(View.GONE);

					pathImage = getContentsPath() + mDBA_intro_media;
					// Videos may rotate with the sensor. Leaving the video, or letting it finish,
					// locks portrait again.
					setVideoView("file://" + pathImage);

					// 영상을 재생한다.
					mVideoView.start();

					// 센서에 따른 화면 회전
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
				}
			} else { // 인트로 동영상이 없을경우
				// With no intro, the first explanation image is the first page, so Prev stays
				// hidden because there is nothing behind it.
				currentState = WarState.DESC;

				mVideoView.setVisibility(View.GONE);
				mMissionIntro.setVisibility(View.GONE);

				pathImage = getContentsPath()
						+ explainArrary.get(0);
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
		mMissionQuestionLine = (LinearLayout) findViewById(R.id.war_rl_question_line);
		mMissionQuestionLine.setVisibility(View.GONE);

		mMissionAnswer_o = (ImageView) findViewById(R.id.war_iv_question_o);
        mMissionAnswer_o.setSoundEffectsEnabled(false);
        // Sets isOorX to 0 for O. The background swap shows which answer is currently selected.
        mMissionAnswer_o.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mMissionAnswer_o.setBackgroundResource(R.drawable.z_ct_o_focus);
                mMissionAnswer_x.setBackgroundResource(R.drawable.z_ct_x_nor);
                isOorX = 0;

                mBtn_next.performClick();
            }
        });
		mMissionAnswer_x = (ImageView) findViewById(R.id.war_iv_question_x);
        mMissionAnswer_x.setSoundEffectsEnabled(false);
        // Sets isOorX to 1 for X, then grades through the same Next path as O.
        mMissionAnswer_x.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mMissionAnswer_o.setBackgroundResource(R.drawable.z_ct_o_nor);
                mMissionAnswer_x.setBackgroundResource(R.drawable.z_ct_x_focus);
                isOorX = 1;

                mBtn_next.performClick();
            }
        });


		mMissionSuccess = (RelativeLayout) findViewById(R.id.war_rl_result_success);
		mMissionSuccess.setVisibility(View.GONE);
		// 구버전 이전 처리
		try {
			// A JSON object gives one success page per key. A value that is not JSON is taken as a
			// single image name, so "win.png" gives size 1 and a list holding "win.png".
			JSONObject successJson = new JSONObject(mDBA_success_image);
			successArrarySize = successJson.length();

			successArrary = new ArrayList<String>();
			for (int n = 0; n < successArrarySize; ++n) {
				successArrary.add(successJson.getString(String.valueOf(n + 1)));
			}
		} catch (JSONException e) {
			CLog.d("ijk_ct", "success is not json!!!");
			successArrarySize = 1;
			successArrary = new ArrayList<String>();
			successArrary.add(mDBA_success_image);
		}

		mMissionFail = (RelativeLayout) findViewById(R.id.war_rl_result_fail);
		mMissionFail.setVisibility(View.GONE);

		// progress bar를 위한 전체 페이지 수 계산
		totalMissionCount = 0;
		// For example, an intro, 3 explanation images, a real question, 2 success images, 1
		// portfolio image and an outro give 1+3+1+2+1+1 = 9 pages. currentMissionIndex starts at 1
		// for the first page.
		currentMissionIndex = 1;
		if(mIsIntroExisted)
			totalMissionCount ++;
		totalMissionCount += explainArrarySize;
		// An "auto_pass" question image means no question page, so it adds nothing to the count.
		if(!mDBA_qnabody_img.equals("auto_pass")){
			totalMissionCount ++;
		}
		totalMissionCount += successArrarySize;
		totalMissionCount += portfolioArrarySize;
		if(mIsOutroExisted)
			totalMissionCount ++;
	}

	/**
	 * The bar's width and height are 0 until layout has run. Redrawing it on focus changes gives
	 * the first page a correctly sized bar.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		showPrgoressPage();
		super.onWindowFocusChanged(hasFocus);
	}

	/**
	 * Confirms leaving the mission. The positive button finishes without setting a result; the
	 * negative button only closes the dialog.
	 */
	private void showBackPopup() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.ct_string_227);
		builder.setMessage(getString(R.string.ct_string_226))
				.setCancelable(false)
				.setPositiveButton(R.string.csf_op3,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
								finish();
							}
						})
				.setNegativeButton(R.string.csf_op4,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
								return;
							}
						});
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * The back key opens the confirm dialog instead of going to super.onKeyDown, so leaving needs
	 * an explicit confirmation.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK: {
				showBackPopup();
				return false;
			}
			default:
				return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * Next, next-mission and again buttons all run the forward step for currentState, and Prev
	 * runs the backward step. Each step hides the old page, recycles its bitmap, loads the new
	 * image and audio, and moves currentMissionIndex and the bar.
	 */
	@Override
	public void onClick(View view) {
		if (view == mBtn_back) {
			showBackPopup();
		}
		// 다음 버튼 처리
		else if (view == mBtn_next || view == war_btn_next_mission || view == war_btn_again) {

			// Resets any portfolio zoom so the next page starts at scale 1.
			if(PelrolixConfig.instance().getMagnifyPortfolio())
				clearZoomRatio();

			// On the last mission, the retry dialog must be answered first, so Next-type clicks do
			// nothing while it is up.
			if(isShowingNetworkErrorPopup && isLastMission())
				return;

			if (currentState == WarState.INTRO) // 인트로 화면
			{
				// Leaving the intro releases the image bitmap or stops the video, then locks
				// portrait before the explanation pages.
				if (mIsIntroImage) // 인트로 이미지일 경우
				{
					mMissionIntro.setVisibility(View.GONE);
					mMissionIntro.setBackground(null);
					if(imageBitmap != null)
						imageBitmap.recycle();
                    System.gc();
				} else // 인트로 동영상일 경우
				{
					mVideoView.stopPlayback();
					mVideoView.setVisibility(View.GONE);
				}

				// 세로 모드
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

				currentState = WarState.DESC;
				currentMissionIndex++;
				showPrgoressPage();

				// Always restarts at the first explanation image, which also undoes the -1 left by
				// a Prev from the first explanation page.
				pathImage = getContentsPath()
						+ explainArrary.get(0);
				explainArraryCurrentIndex = 0;

				imgFile = new File(pathImage);

				if (imgFile.exists()) {
					imageBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
					mMissionDesc.setImageBitmap(imageBitmap);
				}

				mMissionDesc.setVisibility(View.VISIBLE);
				// Prev is shown because the intro now sits behind the first explanation page.
				mBtn_prev.setVisibility(View.VISIBLE);


				stopMusic();
				startMusic(explainArrary.get(0));
			} else if (currentState == WarState.DESC) // 개별 화면
			{
				// Incremented before the check. With 3 images, indices 1 and 2 load pages, and the
				// next press makes it 3, which fails the check and leaves DESC.
				explainArraryCurrentIndex++;

				if (explainArraryCurrentIndex < explainArrarySize) // 개별 화면의 파일이 남아있을경우
				{
					if(imageBitmap != null)
						imageBitmap.recycle();
					mMissionDesc.setImageBitmap(null);

					pathImage = getContentsPath()
							+ explainArrary.get(explainArraryCurrentIndex);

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
				} else if (mDBA_qnabody_img.equals("auto_pass")) {
					currentState = WarState.SUCCESS;
					currentMissionIndex++;
					showPrgoressPage();

					mMissionDesc.setVisibility(View.GONE);
					if(imageBitmap != null)
						imageBitmap.recycle();
					mMissionDesc.setBackground(null);
                    System.gc();

					pathImage = getContentsPath()
							+ successArrary.get(0);
					successArraryCurrentIndex = 0;

					imgFile = new File(pathImage);

					if (imgFile.exists()) {
						imageBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
						BitmapDrawable drawable = new BitmapDrawable(imageBitmap);
						mMissionSuccess.setBackground(drawable);
					}

					mMissionSuccess.setVisibility(View.VISIBLE);
					mBtn_prev.setVisibility(View.INVISIBLE);

					stopMusic();
					startMusic(successArrary.get(0));

					// Submits only when the status is not already 4. doRetry is true, so a 200
					// response only records status 4, and an error either counts a failure or
					// queues the retry dialog.
					if (Integer.parseInt((PelrolixConfig.instance().getGloablEMC()).get(mission_index).g_mission_status) != 4) {
						doRetry = true;
						sendSubmitData();
					}
				} else {
                    // Loads the question image as the OX layout background and shows Prev, which
                    // returns to the last explanation page.
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

					currentState = WarState.QUESTION;
					currentMissionIndex++;
					showPrgoressPage();

					mMissionDesc.setVisibility(View.GONE);
					if(imageBitmap != null)
						imageBitmap.recycle();
					mMissionDesc.setBackground(null);
                    System.gc();


					pathImage = getContentsPath() + mDBA_qnabody_img;
					imgFile = new File(pathImage);

					if (imgFile.exists()) {
						imageBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
						BitmapDrawable drawable = new BitmapDrawable(imageBitmap);
						mMissionQuestionOX.setBackground(drawable);
					}

					mMissionQuestionOX.setVisibility(View.VISIBLE);
					mBtn_prev.setVisibility(View.VISIBLE);


					stopMusic();
					startMusic(mDBA_qnabody_img);
				}
			} else if (currentState == WarState.QUESTION) // 문제 화면
			{
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

				// -1 means neither O nor X has been chosen yet, so a toast asks for an answer and
				// the state stays QUESTION.
				if (getSelectedAnswer() == -1) {
					Toast.makeText(this, R.string.war_20,
							Toast.LENGTH_SHORT).show();
				} else {
					// For example, a stored correct value of "1" accepts only X (isOorX 1).
					if (getSelectedAnswer() == Integer
							.parseInt(mDBA_correct)) // 정답일 경우
					{
						currentState = WarState.SUCCESS;
						currentMissionIndex++;
						showPrgoressPage();

						mMissionQuestionOX.setVisibility(View.GONE);
						if(imageBitmap != null)
							imageBitmap.recycle();
						mMissionQuestionOX.setBackground(null);
                        System.gc();


						pathImage = getContentsPath()
								+ successArrary.get(0);
						successArraryCurrentIndex = 0;

						imgFile = new File(pathImage);

						if (imgFile.exists()) {
							imageBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
							BitmapDrawable drawable = new BitmapDrawable(imageBitmap);
							mMissionSuccess.setBackground(drawable);
						}

						mMissionSuccess.setVisibility(View.VISIBLE);
						mBtn_prev.setVisibility(View.INVISIBLE);


						stopMusic();
						startMusic(successArrary.get(0));

						// 이미 성공이 아닌 경우에만 DB전송
						if (Integer.parseInt((PelrolixConfig.instance().getGloablEMC()).get(mission_index).g_mission_status) != 4) {
							// 서버에 정보 올린다...
							doRetry = true;
							sendSubmitData();
						}
					} else {
						// A wrong answer shows the fail image and the blinking again button. Next
						// or again returns to the question.
						currentState = WarState.FAIL;
						currentMissionIndex++;
						showPrgoressPage();

						mMissionQuestionOX.setVisibility(View.GONE);
						if(imageBitmap != null)
							imageBitmap.recycle();
						mMissionQuestionOX.setBackground(null);
                        System.gc();


						pathImage = getContentsPath() + mDBA_fail_image;
						imgFile = new File(pathImage);

						if (imgFile.exists()) {
							imageBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
							BitmapDrawable drawable = new BitmapDrawable(imageBitmap);
							mMissionFail.setBackground(drawable);
						}

						mMissionFail.setVisibility(View.VISIBLE);
						mBtn_prev.setVisibility(View.INVISIBLE);
						war_btn_again.setVisibility(View.VISIBLE);
						war_btn_again.startAnimation(startAnimation);

						stopMusic();
						startMusic(mDBA_fail_image);
					}
				}
			} else if (currentState == WarState.SUCCESS) // 정답 화면
			{
				// Walks the remaining success images. After the last one, it either finishes, goes
				// to the outro or goes to the portfolio.
				successArraryCurrentIndex++;
				if (successArraryCurrentIndex < successArrarySize) {
					if(imageBitmap != null)
						imageBitmap.recycle();
					mMissionSuccess.setBackground(null);

					pathImage = getContentsPath()
							+ successArrary
							.get(successArraryCurrentIndex);

					imgFile = new File(pathImage);

					if (imgFile.exists()) {
						imageBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
						BitmapDrawable drawable = new BitmapDrawable(imageBitmap);
						mMissionSuccess.setBackground(drawable);
					}

					mBtn_prev.setVisibility(View.VISIBLE);

					currentMissionIndex++;
					showPrgoressPage();

					stopMusic();
					startMusic(successArrary
							.get(successArraryCurrentIndex));
				} else {
					mBtn_prev.setVisibility(View.INVISIBLE);

					// 아웃트로도 없고 포트폴리오도 없을 경우 - 모두 통과처리하고 끝낸다.
					if (!mIsOutroExisted && portfolioArrarySize == 0)
					{
						// With no outro and no portfolio, success is the last page. Status 4 means
						// the earlier submit (or an earlier visit) completed, so the activity
						// finishes at once with result 2001.
						if (Integer.parseInt((PelrolixConfig.instance().getGloablEMC())
								.get(mission_index).g_mission_status) == 4) {
							String missionTitle = (PelrolixConfig
									.instance().getGloablEMC()).get(
									mission_index).g_mission_title;
							Toast.makeText(getApplicationContext(), getString(R.string.war_25, missionTitle), Toast.LENGTH_SHORT).show();
							CLog.d("ijk_war", "war ox 미션 "
									+ missionTitle + " 이미 완료한 경우");
							// Result 2001 carries the mission index back to the caller; message 1
							// in `handler` sends the same result.
							setResult(2001, new Intent().putExtra("war_mission_index", mission_index));
							finish();
						} else {
							// isSending keeps repeated taps from starting more than one submission
							// or finish. Once HTTP_RETRY_COUNT failures have happened, one last
							// submit is sent with doRetry false; its result, success or error,
							// finishes through handler message 1. Otherwise the earlier submit is
							// taken as done once it has returned, and the activity finishes right away;
							// taps while it is still running are ignored.
							if(!isSending && !isSubmitPending) {
								isSending = true;
								if(httpFailCount == HTTP_RETRY_COUNT) {
									doRetry = false;
									sendSubmitData();
								} else {
									Message message = handler.obtainMessage();
									message.what = 1;
									handler.sendMessage(message);
								}
							}
						}
					} else if (mIsOutroExisted && portfolioArrarySize == 0) { // 포트폴리오가 없고 아웃트로가 있을 경우
						// Outro without portfolio: Next is replaced by the blinking next-mission
						// button, which runs the same forward step from OUTRO.
						mBtn_prev.setVisibility(View.INVISIBLE);
						war_btn_next_mission.setVisibility(View.VISIBLE);
						war_btn_next_mission.startAnimation(startAnimation);

						currentState = WarState.OUTRO;
						currentMissionIndex++;
						showPrgoressPage();

						mMissionSuccess.setVisibility(View.GONE);
						if(imageBitmap != null)
							imageBitmap.recycle();
						mMissionSuccess.setBackground(null);
                        System.gc();

						if (mIsOutroImage) // 아웃트로 이미지 일경우
						{
							mVideoView.setVisibility(View.GONE);

							pathImage = getContentsPath() + mDBA_closing_media;

							imgFile = new File(pathImage);

							if (imgFile.exists()) {
								imageBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
								mMissionOutro.setImageBitmap(imageBitmap);
							}

							stopMusic();
							startMusic(mDBA_closing_media);
						} else // 아웃트로 동영상일 경우
						{
							pathImage = getContentsPath()
									+ mDBA_closing_media;
							setVideoView("file://" + pathImage);
							mVideoView.setVisibility(View.VISIBLE);
							mVideoView.start();

                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
						}
					} else { // 포토폴리오가 있는 경우 : 포토폴리오, 마무리 처리하고 끝낸다.
						// Portfolio pages hide Next and show the countdown, so each page stays up
						// until handlerSecondCount shows Next again.
						currentState = WarState.PORTFOLIO;
						currentMissionIndex++;
						showPrgoressPage();

						mMissionSuccess.setVisibility(View.GONE);
						if(imageBitmap != null)
							imageBitmap.recycle();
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
						mBtn_seconds.setText("" + countSeconds);
						// The first tick comes a second later, and each tick re-posts itself until
						// the count goes below zero.
						handlerSecondCount.sendEmptyMessageDelayed(1, 1000);

						if (PelrolixConfig.instance().getMagnifyPortfolio()) {
							Toast.makeText(getApplicationContext(), getString(R.string.war_101), Toast.LENGTH_SHORT).show();
						}

						stopMusic();
						startMusic(portfolioArrary.get(0));
					}
				}
			} else if (currentState == WarState.FAIL) // 실패화면
			{
                // Again returns to the question. The index goes back one because QUESTION to FAIL
                // added one, so the bar shows the question position again.
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

				currentState = WarState.QUESTION;
				currentMissionIndex--;
				showPrgoressPage();

				mMissionFail.setVisibility(View.GONE);
				if(imageBitmap != null)
					imageBitmap.recycle();
				mMissionFail.setBackground(null);
                System.gc();


				pathImage = getContentsPath() + mDBA_qnabody_img;
				imgFile = new File(pathImage);

				if (imgFile.exists()) {
					imageBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
					BitmapDrawable drawable = new BitmapDrawable(imageBitmap);
					mMissionQuestionOX.setBackground(drawable);
				}

				mMissionQuestionOX.setVisibility(View.VISIBLE);
				mBtn_prev.setVisibility(View.VISIBLE);
				war_btn_again.setVisibility(View.INVISIBLE);
				war_btn_again.clearAnimation();

				stopMusic();
				startMusic(mDBA_qnabody_img);
			} else if (currentState == WarState.PORTFOLIO) // 결과보기 화면
			{
				// Each further portfolio page restarts the countdown and keeps Prev visible, since
				// an earlier portfolio page exists.
				portfolioArraryCurrentIndex++;

				if (portfolioArraryCurrentIndex < portfolioArrarySize) {
					if(imageBitmap != null)
						imageBitmap.recycle();
					mMissionPortfolio.setImageBitmap(null);

					pathImage = getContentsPath() + portfolioArrary.get(portfolioArraryCurrentIndex);
					imgFile = new File(pathImage);

					if (imgFile.exists()) {
						imageBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
						mMissionPortfolio.setImageBitmap(imageBitmap);
					}

					mBtn_next.setVisibility(View.INVISIBLE);

					mBtn_seconds.setVisibility(View.VISIBLE);
					mBtn_seconds.setText("" + countSeconds);
					handlerSecondCount.sendEmptyMessageDelayed(1, 1000);

					mBtn_prev.setVisibility(View.VISIBLE);

					currentMissionIndex++;
					showPrgoressPage();

					stopMusic();
					startMusic(portfolioArrary.get(portfolioArraryCurrentIndex));
				} else {
					// Past the last portfolio page, an outro is shown if one exists. Otherwise the
					// mission finishes by the same rules as a success page with no portfolio.
					mBtn_prev.setVisibility(View.INVISIBLE);
					if (mIsOutroExisted) {
						war_btn_next_mission.setVisibility(View.VISIBLE);
						war_btn_next_mission.startAnimation(startAnimation);

						currentState = WarState.OUTRO;
						currentMissionIndex++;
						showPrgoressPage();

						mMissionPortfolio.setVisibility(View.GONE);
						if(imageBitmap != null)
							imageBitmap.recycle();
						mMissionPortfolio.setBackground(null);
                        System.gc();

						if (mIsOutroImage) // 아웃트로 이미지 일경우
						{
							mVideoView.setVisibility(View.GONE);

							pathImage = getContentsPath()
									+ mDBA_closing_media;

							imgFile = new File(pathImage);

							if (imgFile.exists()) {
								imageBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
								mMissionOutro.setImageBitmap(imageBitmap);
							}

							stopMusic();
							startMusic(mDBA_closing_media);
						} else // 아웃트로 동영상일 경우
						{
							pathImage = getContentsPath()
									+ mDBA_closing_media;
							setVideoView("file://" + pathImage);
							mVideoView.setVisibility(View.VISIBLE);
							mVideoView.start();

                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
						}
					} else {
						// Same finish rule as the success branch: status 4 finishes right away,
						// and otherwise a final submit or handler message 1 ends the activity.
						if (Integer.parseInt((PelrolixConfig.instance().getGloablEMC())
								.get(mission_index).g_mission_status) == 4) {
							String missionTitle = (PelrolixConfig
									.instance().getGloablEMC()).get(
									mission_index).g_mission_title;
							Toast.makeText(getApplicationContext(), getString(R.string.war_25, missionTitle), Toast.LENGTH_SHORT).show();
							CLog.d("ijk_war", "war ox 미션 "
									+ missionTitle + " 이미 완료한 경우");
							setResult(2001, new Intent().putExtra("war_mission_index", mission_index));
							finish();
						} else {
							if(!isSending && !isSubmitPending) {
								isSending = true;
								if(httpFailCount == HTTP_RETRY_COUNT) {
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
			} else if (currentState == WarState.OUTRO) // 아웃트로 화면
			{
                // Any forward press on the outro ends the mission. The video is stopped and
                // portrait restored first.
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

				mVideoView.stopPlayback();
				mVideoView.setVisibility(View.GONE);

				if (Integer.parseInt((PelrolixConfig.instance().getGloablEMC())
						.get(mission_index).g_mission_status) == 4) {
					String missionTitle = (PelrolixConfig.instance().getGloablEMC())
							.get(mission_index).g_mission_title;
					Toast.makeText(getApplicationContext(), getString(R.string.war_25, missionTitle), Toast.LENGTH_SHORT).show();
					CLog.d("ijk_war", "war ox 미션 " + missionTitle
							+ " 이미 완료한 경우");
					setResult(2001, new Intent().putExtra("war_mission_index", mission_index));
					finish();
				} else {
					if(!isSending && !isSubmitPending) {
						isSending = true;
						if(httpFailCount == HTTP_RETRY_COUNT) {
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
				finish();
			}
		}
		// 이전 버튼 처리
		else if (view == mBtn_prev) {
			// Prev also resets portfolio zoom before changing pages.
			if(PelrolixConfig.instance().getMagnifyPortfolio())
				clearZoomRatio();

			if (currentState == WarState.DESC) // 개별 화면
			{
				// At -1 there is no earlier explanation page, so the else branch returns to the
				// intro.
				explainArraryCurrentIndex--;

				if (explainArraryCurrentIndex >= 0) // 개별 화면의 파일이 남아있을
				// 경우
				{
					if(imageBitmap != null)
						imageBitmap.recycle();
					mMissionDesc.setImageBitmap(null);

					pathImage = getContentsPath()
							+ explainArrary.get(explainArraryCurrentIndex);

					imgFile = new File(pathImage);

					if (imgFile.exists()) {
						imageBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
						mMissionDesc.setImageBitmap(imageBitmap);
					}

					// Prev hides on the first explanation page only when no intro exists behind
					// it.
					if (explainArraryCurrentIndex == 0
							&& !mIsIntroExisted)
						mBtn_prev.setVisibility(View.INVISIBLE);

					currentMissionIndex--;
					showPrgoressPage();

					stopMusic();
					startMusic(explainArrary.get(explainArraryCurrentIndex));
				} else {
					// Returns to the intro image, or restarts the intro video view set up in
					// onCreate, with sensor rotation allowed again.
					if (mIsIntroImage) // 인트로 이미지일 경우
					{
						pathImage = getContentsPath() + mDBA_intro_media;
						imgFile = new File(pathImage);

						if (imgFile.exists()) {
							imageBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
							mMissionIntro.setImageBitmap(imageBitmap);
						}

						mMissionIntro.setVisibility(View.VISIBLE);

						stopMusic();
						startMusic(mDBA_intro_media);
					} else // 인트로 동영상일 경우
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
			} else if (currentState == WarState.QUESTION) // 문제 화면
			{
                // Back from the question returns to the last explanation page.
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

				currentState = WarState.DESC;
				currentMissionIndex--;
				showPrgoressPage();

				mMissionQuestionOX.setVisibility(View.GONE);
				if(imageBitmap != null)
					imageBitmap.recycle();
				mMissionQuestionOX.setBackground(null);
                System.gc();


				// Leaving DESC forward left the index equal to the list size, so one decrement
				// points at the last image. With 3 images, 3 becomes 2.
				explainArraryCurrentIndex--;

				pathImage = getContentsPath()
						+ explainArrary.get(explainArraryCurrentIndex);

				imgFile = new File(pathImage);

				if (imgFile.exists()) {
					imageBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
					mMissionDesc.setImageBitmap(imageBitmap);
				}

				mMissionDesc.setVisibility(View.VISIBLE);

				// Prev stays hidden only when this explanation page is the only one and there is
				// no intro.
				if (!mIsIntroExisted && explainArrarySize == 1) {
					mBtn_prev.setVisibility(View.INVISIBLE);
				} else {
					mBtn_prev.setVisibility(View.VISIBLE);
				}

				stopMusic();
				startMusic(explainArrary.get(explainArraryCurrentIndex));
			} else if (currentState == WarState.SUCCESS) // 정답 화면
			{
				// Prev on success walks only within the success images. At index 0 Prev is hidden,
				// so the question cannot be reopened from here.
				successArraryCurrentIndex--;

				if (successArraryCurrentIndex >= 0) // 성공 이미지 파일이 남아있을
				// 경우
				{
					if(imageBitmap != null)
						imageBitmap.recycle();
					mMissionSuccess.setBackground(null);

					pathImage = getContentsPath()
							+ successArrary
							.get(successArraryCurrentIndex);

					imgFile = new File(pathImage);

					if (imgFile.exists()) {
						imageBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
						BitmapDrawable drawable = new BitmapDrawable(imageBitmap);
						mMissionSuccess.setBackground(drawable);
					}

					if (successArraryCurrentIndex == 0)
						mBtn_prev.setVisibility(View.INVISIBLE);

					currentMissionIndex--;
					showPrgoressPage();

					stopMusic();
					startMusic(successArrary
							.get(successArraryCurrentIndex));
				}
			} else if (currentState == WarState.PORTFOLIO) // 결과보기 화면
			{
				// Back within the portfolio images. Prev hides on the first one because the
				// success pages are not reachable from here.
				portfolioArraryCurrentIndex--;

				if (portfolioArraryCurrentIndex >= 0) // 결과보기 이미지 파일이
				// 남아있을 경우
				{
					if(imageBitmap != null)
						imageBitmap.recycle();
					mMissionPortfolio.setImageBitmap(null);

					pathImage = getContentsPath() + portfolioArrary.get(portfolioArraryCurrentIndex);

					imgFile = new File(pathImage);

					if (imgFile.exists()) {
						imageBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
						mMissionPortfolio.setImageBitmap(imageBitmap);
					}

					mBtn_next.setVisibility(View.INVISIBLE);

					mBtn_seconds.setVisibility(View.VISIBLE);
					mBtn_seconds.setText("" + countSeconds);
					// 진행 중인 카운트 다운을 다시 시작한다
					handlerSecondCount.removeMessages(1);
					// Set to 6 instead of 5. The tick a second later shows 5, so after a Prev,
					// Next reappears after about seven seconds.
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
	 * Width is the bar background width times currentMissionIndex over totalMissionCount,
	 * multiplied first so integer division keeps precision. For example, 700 px at page 3 of 7
	 * gives 300 px.
	 */
	private void showPrgoressPage() {
		CLog.d("ijk_war", "totalMissionCount is " + totalMissionCount + " /currentMissionIndex is " + currentMissionIndex);
		int barPointWidth = (war_rl_page_progress_bar_bg.getWidth() * currentMissionIndex) / totalMissionCount;
		CLog.d("ijk_war", "war_rl_page_progress_bar_bg.getWidth() is " + war_rl_page_progress_bar_bg.getWidth() + "/barPointWidth is " + barPointWidth);
		// The point is ten fourteenths of the background height and vertically centred, so a 28 px
		// background gives a 20 px point.
		int barPointHeight = (war_rl_page_progress_bar_bg.getHeight() * 10) / 14;
		CLog.d("ijk_war", "war_rl_page_progress_bar_bg.getHeight() is " + war_rl_page_progress_bar_bg.getHeight() + "/barPointWidth is " + barPointHeight);

		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(barPointWidth, barPointHeight);
		layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
		war_rl_page_progress_bar_point.setLayoutParams(layoutParams);
	}

	/**
	 * Ticks once a second for the portfolio countdown. Below zero it resets the count, hides the
	 * seconds button and shows Next; otherwise it shows the new count and schedules the next tick.
	 */
	final Handler handlerSecondCount = new Handler() {
		public void handleMessage(Message msg) {
			if(msg.what == 1) {
				if (--countSeconds < 0) {
					countSeconds = COUNT_SECONDS;
					mBtn_seconds.setVisibility(View.INVISIBLE);
					mBtn_next.setVisibility(View.VISIBLE);
				} else {
					mBtn_seconds.setText("" + countSeconds);
					handlerSecondCount.sendEmptyMessageDelayed(1, 1000);
				}
			}
		}
	};

	/**
	 * -1 until O or X is tapped; after that the last tapped choice, 0 for O and 1 for X.
	 */
	public int getSelectedAnswer() {

		return isOorX;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		CLog.d("ijk_war", "WarMissionActivityOX onConfigurationChanged!!!!");

		if (currentState == WarState.INTRO || currentState == WarState.OUTRO) {
			if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			}
			else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			}
		}
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Loads a local video with a MediaController. Completion locks portrait, and touching the
	 * video lets it rotate with the sensor.
	 */
	private void setVideoView(String videoPath) {
		// 비디오뷰 객체의 영상 파일을 설정한다.
		mVideoView.setVideoURI(Uri.parse(videoPath));
		mVideoView.setMediaController(new MediaController(this));
		// 비디오뷰 객체로 포커스를 요청한다.
		mVideoView.requestFocus();

		mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mp) {
				// 세로 모드
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
		});
		// Returns false so the VideoView's own touch handling, such as showing the controller,
		// still runs.
		mVideoView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// 센서에 따른 화면 회전
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
				return false;
			}
		});
	}

	// 미션 콘텐츠 폴더 경로
	private String getContentsPath() {

		// Builds filesDir + "/soldelix/war_contents/" + edu code + "/" + file version + "/" +
		// mission_code + "/". For example, code E1, version 3 and mission M7 end in
		// ".../war_contents/E1/3/M7/".
		int curEduListIndex = PelrolixConfig.instance()
				.getGlobalCP().g_EduListIndex;
		String curEduRootPath;
		String curEduCode = PelrolixConfig.instance()
				.getGlobalEC().get(curEduListIndex).g_edu_code;
		String curEduVersion = PelrolixConfig.instance()
				.getGlobalEC().get(curEduListIndex).g_file_version;
		String soldelix = "/soldelix/";
		String msgPath = "war_contents/";
		curEduRootPath = getApplicationContext().getFilesDir() + soldelix
				+ msgPath + curEduCode;

		// 파일버전 처리
		curEduRootPath += "/" + curEduVersion;

		// 결과를 리턴한다.
		return (curEduRootPath + "/" + mission_code + "/");
	}

	// 미션 OX 데이터 쿼리처리
	private void queryMissionOX(String mission_code) {
		// The adapter is opened once and kept in mDBA for the activity's lifetime.
		if (mDBA == null)
			mDBA = new WarQnAOXDBAdapter(getApplicationContext()).open();

		Cursor mCursor = mDBA.fetchdb(mission_code);

		// Defaults used when the cursor is null or empty. The int flags become -1, which the flag
		// setup in onCreate treats as no intro and no outro.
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

		if (mCursor != null) {
			CLog.d("ijk", "queryMissionOX missionCode is " + mission_code + "/count is " + mCursor.getCount());
			if (mCursor.getCount() > 0) {
				// If several rows match, the last one read wins, because every column overwrites
				// the fields.
				while (mCursor.moveToNext()) {
					mDBAIndex = mCursor.getInt(0);
					mDBA_mission_code = mCursor.getString(1);
					mDBA_has_intro = mCursor.getInt(2);
					mDBA_intro_type = mCursor.getInt(3);
					mDBA_has_closing = mCursor.getInt(4);
					mDBA_closing_type = mCursor.getInt(5);
					mDBA_intro_media = mCursor.getString(6);
					mDBA_closing_media = mCursor.getString(7);
					mDBA_explain_image = mCursor.getString(8);
					mDBA_title = mCursor.getString(9);
					mDBA_description = mCursor.getString(10);
					mDBA_qnabody_img = mCursor.getString(11);
					mDBA_correct = mCursor.getString(12);
					mDBA_success_image = mCursor.getString(13);
					mDBA_fail_image = mCursor.getString(14);
					mDBA_portfolio_url = mCursor.getString(15);
					mDBA_portfolio_img = mCursor.getString(16);
				}
			}
			// 커서를 닫아 줍시다.
			mCursor.close();
		}
	}

	// 원격지 웹서버로 데이터를 올려주는 쓰레드를 만든다.
	protected void sendSubmitData() {
		// Sends the mission result from a worker thread so the UI thread does not block. Results
		// come back to the UI through `handler` messages 1 (finish), 2 (multi-login dialog) and 3
		// (retry dialog).
		Thread thread = new Thread(new Runnable() {
			public void run() {
				ArrayList<String> img_url_list = new ArrayList<>();
				ArrayList<String> img_url_thumbnail_list = new ArrayList<>();

				HTTP_Network httpNetwork = new HTTP_Network();
				// 전송경로 셋팅
				httpNetwork.nAPI = 30;
				// mResponseHandler reads the HTTP status while the request runs. It records status
				// 4 on success and posts message 1 itself only for the final submit (doRetry
				// false).
				httpNetwork.responseHandler = mResponseHandler;
				// api body
				JSONObject jObj = new JSONObject();
				JSONArray jArr = new JSONArray();
				// entry 넣자
				ArrayList<NameValuePair> nameValuePairs = null;
				try {
					nameValuePairs = new ArrayList<NameValuePair>();
					nameValuePairs.add(new BasicNameValuePair("session",
							PelrolixConfig.instance()
									.getGlobalUC().g_session_code));
					nameValuePairs.add(new BasicNameValuePair("edu_code",
							PelrolixConfig.instance()
									.getGlobalEC().get(
											PelrolixConfig
													.instance()
													.getSelectedEduIndex()).g_edu_code));
					nameValuePairs.add(new BasicNameValuePair("team_code",
							PelrolixConfig.instance()
									.getGlobalTC().g_team_code));

					// One work entry, so mission_data looks like
					// {"work_list":[{"work_img":u,"work_thum_img":u}]}, with u being
					// mDBA_portfolio_url.
					img_url_list.add(mDBA_portfolio_url);
					img_url_thumbnail_list.add(mDBA_portfolio_url);
					for (int i = 0; i < img_url_list.size(); i++) {
						JSONObject jdata = new JSONObject();
						try {
							jdata.put("work_img", img_url_list.get(i));
							jdata.put("work_thum_img",
									img_url_thumbnail_list.get(i));
							jArr.put(jdata);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					try {
						jObj.put("work_list", jArr);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					nameValuePairs.add(new BasicNameValuePair("mission_data",
							jObj.toString()));

					nameValuePairs.add(new BasicNameValuePair("mission_desc", ""));
					nameValuePairs
							.add(new BasicNameValuePair("mission_code",
									PelrolixConfig
											.instance()
											.getGloablEMC()
											.get(mission_index).g_mission_code));
					nameValuePairs
							.add(new BasicNameValuePair("org_code",
									PelrolixConfig
											.instance()
											.getGlobalUC()
											.g_org_code));
					nameValuePairs
							.add(new BasicNameValuePair("party_code",
									PelrolixConfig
											.instance()
											.getGlobalUC()
											.g_party_code));
					// 개별 미션테마 타입 입력
					nameValuePairs
							.add(new BasicNameValuePair("theme_type",
									(PelrolixConfig.instance()
											.getGloablEMC()).get(
											mission_index).g_mission_theme_type));
					// 교육 접속키
					nameValuePairs
							.add(new BasicNameValuePair(
									"edu_join_code",
									PelrolixConfig
											.instance()
											.getGlobalTC().g_edu_join_code));

					// "Y" only when this mission is the last entry of the global mission list, the
					// same test as isLastMission().
					if ((mission_index + 1) == PelrolixConfig
							.instance().getGloablEMC().size()) {
						nameValuePairs.add(new BasicNameValuePair(
								"is_last_mission", "Y"));
					} else {
						nameValuePairs.add(new BasicNameValuePair(
								"is_last_mission", "N"));
					}
				} catch (Exception exception) {
					// On an exception, the request still goes out with whatever pairs were added
					// before it.
					exception.printStackTrace();
				}

				CLog.d("ijk_war", "Submit parmas");

				String responseString = "null";

				String urlstr = "";
				// The page path is passed through jspConvertToDo before posting.
				urlstr = PelrolixUtil.jspConvertToDo(PelrolixConfig.instance().getPrefixURL() + "Education/submitMissionForSelfGuide.jsp");

				// 네크워크 연결상태를 디텍팅
				if (PelrolixUtil.isNetworkAvailable(getApplicationContext())) {
					// With no network the request is skipped, and the result is treated exactly
					// like a server "http_error".
					responseString = httpNetwork
							.requestPost(urlstr, nameValuePairs);
				} else
					responseString = "http_error";

				CLog.d("ijk_war",
						"Submit parmas returnValue is " + responseString);
				if (responseString != null
						&& responseString.equals("http_error")) {
					if (doRetry) {
						httpFailCount++;
						// Trace on a mission that is not the last: the first error makes the count
						// 1 and shows the retry dialog. A retry that fails makes it 2, and no
						// dialog appears. The end page then sees 2 and sends the final submit. On
						// the last mission, every error shows the dialog.
						if (httpFailCount >= HTTP_RETRY_COUNT && !isLastMission()) {
							isShowingNetworkErrorPopup = false;
						} else {
							isShowingNetworkErrorPopup = true;
							Message message = handler.obtainMessage();
							message.what = 3;
							handler.sendMessage(message);
						}
					} else {
						// The final submit finishes even on an error, so leaving the mission is
						// never blocked by the network.
						isSending = false;
						Message message = handler.obtainMessage();
						message.what = 1;
						handler.sendMessage(message);
						isShowingNetworkErrorPopup = false;
					}
				} else {
					isShowingNetworkErrorPopup = false;
				}
				isSubmitPending = false;
			}
		});
		// Set before start() so a Next tap right after this call already sees a submit in
		// progress.
		isSubmitPending = true;
		thread.start();
	}

	// HTTP 응답에 대한 처리를 해준다.
	ResponseHandler<String> mResponseHandler = new ResponseHandler<String>() {
		// Checked only through the status line. A 200 without a body clears isSending and returns
		// null, with no status update and no finish message.
		public String handleResponse(final HttpResponse response)
				throws IOException {
			int statusCode = response.getStatusLine().getStatusCode();
			CLog.d("ijk_war", "상태코드는 ? " + statusCode);
			String result = null;
			switch (statusCode) {
				case HttpStatus.SC_OK:
					if (response.getEntity() == null) {
						isSending = false;

						return null;
					}

					// Only the final submit (doRetry false) finishes the activity from here.
					// Earlier submits just record status 4, which the end pages check.
					if (!doRetry) {
						Message message = handler.obtainMessage();
						message.what = 1;
						handler.sendMessage(message);
					}
					// 미션 패스로 처리
					PelrolixConfig.instance().getGloablEMC()
							.get(mission_index).g_mission_status = "4";
					break;
				// Status 444 opens the multi-login dialog activity through handler message 2,
				// without recording success.
				case 444:
					Message message = handler.obtainMessage();
					message.what = 2;
					handler.sendMessage(message);
					break;
				default:
					isSending = false;
					// Any other status clears isSending and throws, so how the request is finished
					// depends on HTTP_Network.
					throw new ClientProtocolException(
							"ijk_war Unexpected response status: " + statusCode);
			}
			return result;
		}
	};

	/**
	 * Runs on the UI thread. It serves the worker-thread submits and the end-of-mission taps in
	 * onClick.
	 */
	final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			// Completion: shows a toast with the mission title, returns result 2001 with the
			// mission index, finishes and releases isSending.
			if (msg.what == 1) {
				String title = (PelrolixConfig.instance()
						.getGloablEMC().get(mission_index).g_mission_title);

				// 토스트 메세지로 안내 합니다.
				Toast.makeText(getApplicationContext(), getString(R.string.war_26, title),
						Toast.LENGTH_SHORT).show();

				CLog.d("ijk_war", "war ox 미션 " + title
						+ " 완료");
				Intent intent = new Intent();
				intent.putExtra("war_mission_index", mission_index);
				setResult(2001,
						intent);
				finish();
				isSending = false;
			} else if (msg.what == 2) {
				// FLAG_ACTIVITY_NEW_TASK is needed because the start uses the application context.
				// The extras pass the 444 code with an empty message.
				Intent i = new Intent(getApplicationContext(),
						AlertDialogMultiLoginActivity.class);
				// 다중 로그인 처리 (444)
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				i.putExtra("gcm_type", "444");
				i.putExtra("gcm_message", "");
				startActivity(i);
			} else if (msg.what == 3 && !isFinishing()) {
				// The error dialog cannot be cancelled and has one button, which resubmits with
				// doRetry true. It is skipped while the activity is finishing.
				AlertDialog.Builder builder = new AlertDialog.Builder(CTWarMissionActivityOX.this);
				builder.setMessage(R.string.war_82)
						.setCancelable(false)
						.setPositiveButton(R.string.war_83,
								new DialogInterface.OnClickListener() {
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

	@Override
	protected void onDestroy() {
		// Releases the last page bitmap and the audio player. The MediaPlayer must be released or
		// its native resources stay held.
		super.onDestroy();
		if(imageBitmap != null)
			imageBitmap.recycle();

		if(mp != null)
			mp.release();
	}

	@Override
	protected void onPause() {
		// Only intro and outro pages show video, so only they save the position before pausing.
		if (currentState == WarState.INTRO || currentState == WarState.OUTRO) {
			if (mVideoView != null) {
				seekPosion = mVideoView.getCurrentPosition();
				mVideoView.pause();
			}
		}

		// Audio pauses on every page and is resumed in onResume.
		pauseMusic();

		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Restores the saved video position. Only seekTo is called here, not start.
		if (currentState == WarState.INTRO || currentState == WarState.OUTRO) {
			if (mVideoView != null)
				mVideoView.seekTo(seekPosion);
		}
		resumeMusic();
	}

	/////////////////////// 포트폴리오 이미지 확대축소////////////////

	private Rect recZoomLayout = new Rect();
	/**
	 * Times of the previous and current ACTION_DOWN, used to detect a double tap.
	 */
	private long oldTime = 0;
	private long newTime = 0;
	/**
	 * NONE, DRAG or ZOOM. Set by the first finger down, the second finger down and any finger up,
	 * it decides how ACTION_MOVE is read.
	 */
	private int mode = NONE;
	private int posX1 = 0, posX2 = 0, posY1 = 0, posY2 = 0;
	private int posX1Double = 0, posX2Double = 0, posY1Double = 0, posY2Double = 0;
	private float oldDist = 1f;
	private float newDist = 1f;
	private float zoomRatio;
	private static final int NONE = 0;
	private static final int DRAG = 1;
	private static final int ZOOM = 2;
	/**
	 * Largest gap in milliseconds between two taps that still counts as a double tap.
	 */
	private static final int MAX_DURATION = 200;
	private static final float ZOOM_MAX_RATIO = 5.0f;
	private static final float ZOOM_MIN_RATIO = 1f;
	private float zoomMaxRatio = ZOOM_MAX_RATIO;
	private float zoomMinRatio = ZOOM_MIN_RATIO;
	/**
	 * dragMargin and zoomMargin are pixel dead zones. dragSensibility multiplies drag distance,
	 * and zoomSensibility divides the change in pinch distance into a scale step.
	 */
	private float dragMargin = 20f;
	private float dragSensibility = 2f;
	private float zoomMargin = 20f;
	private float zoomSensibility = 500f;
	private float doubleTapSensibility = 50f;

	// 포트폴리오 이미지 터치 처리 (더블탭, 드래그, 핀치 줌)
	private void magnifyPortfolio(MotionEvent event) {
		// Works out where the portfolio image sits within the touched layout's coordinates.
		// Touches left of or above it are ignored.
		mMissionPortfolio.getGlobalVisibleRect(recZoomLayout);
		int[] layoutLocation = new int[2];
		bitmap_layout_war_mission.getLocationInWindow(layoutLocation);
		recZoomLayout.offset(-layoutLocation[0], -layoutLocation[1]);
		float yTop = recZoomLayout.top;
		float xLeft = recZoomLayout.left;

		if (event.getX() < xLeft) return;
		if (event.getY() < yTop) return;

		switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				newTime = System.currentTimeMillis();
				posX2Double = (int) event.getX();
				posY2Double = (int) event.getY();
				CLog.d("zoom", "double tap timeDiff is " + (newTime - oldTime));
				CLog.d("zoom", "double tap xDiff is " + Math.abs(posX2Double - posX1Double));
				CLog.d("zoom", "double tap yDiff is " + Math.abs(posY2Double - posY1Double));
				// Two downs count as a double tap when they are at most 200 ms apart and less than
				// 50 px apart on both axes. For example, taps at (100,100) then (120,130) after
				// 150 ms qualify.
				if (newTime - oldTime <= MAX_DURATION
						&& Math.abs(posX2Double - posX1Double) < doubleTapSensibility
						&& Math.abs(posY2Double - posY1Double) < doubleTapSensibility) {
					CLog.d("zoom", "double tap  here!!!");
					doubleTapZoom(event);
				}
				oldTime = newTime;
				posX1Double = posX2Double;
				posY1Double = posY2Double;

				// Every down, including the second tap of a double tap, also starts a drag from
				// this point.
				handleTouchDown(event);
				break;

			// 2nd touch point
			case MotionEvent.ACTION_POINTER_DOWN:
				handleTouchPointDown(event);
				break;

			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_POINTER_UP:
				// Lifting any finger ends both drag and zoom. After a pinch, the remaining finger
				// does not drag until a new first-finger down.
				mode = NONE;
				break;

			case MotionEvent.ACTION_MOVE:
				handleTouchMove(event);
				break;
		}
	}

	/**
	 * Switches between scale 1 and 5. At scale 1 the pivot becomes the tap point measured from the
	 * image's left and top, clamped to the image size, so that spot stays fixed while zooming in.
	 */
	private void doubleTapZoom(MotionEvent event) {
		if (mMissionPortfolio.getScaleX() == ZOOM_MIN_RATIO && mMissionPortfolio.getScaleY() == ZOOM_MIN_RATIO) {
			float moveX = event.getX();
			float moveY = event.getY();
			float yTop = recZoomLayout.top;
			float yDiff = moveY - yTop;
			CLog.d("zoom", "double tap!!! moveY is " + moveY);
			CLog.d("zoom", "double tap!!! yTop is " + yTop);
			CLog.d("zoom", "double tap!!! yDiff is " + yDiff);
			float xLeft = recZoomLayout.left;
			float xDiff = moveX - xLeft;

			if (xDiff > mMissionPortfolio.getWidth()) {
				xDiff = mMissionPortfolio.getWidth();
			}

			if (xDiff < 0) {
				xDiff = 0;
			}

			if (yDiff > mMissionPortfolio.getHeight()) {
				yDiff = mMissionPortfolio.getHeight();
			}

			if (yDiff < 0) {
				yDiff = 0;
			}

			mMissionPortfolio.setPivotX(xDiff);
			mMissionPortfolio.setPivotY(yDiff);

			mMissionPortfolio.setScaleX(zoomMaxRatio);
			mMissionPortfolio.setScaleY(zoomMaxRatio);
		} else {
			mMissionPortfolio.setScaleX(zoomMinRatio);
			mMissionPortfolio.setScaleY(zoomMinRatio);
		}
	}

	// Detect a finger on the screen
	private void handleTouchDown(MotionEvent event) {
		// Records the start point that drag deltas are measured from.
		posX1 = (int) event.getX();
		posY1 = (int) event.getY();
		mode = DRAG;
		CLog.d("zoom", "mode=DRAG");
	}

	// Detect two fingers on the screen
	// Calcul distance of fingers
	private void handleTouchPointDown(MotionEvent event) {
		// Both distances start equal, so zooming only begins once the fingers move by more than
		// zoomMargin.
		mode = ZOOM;
		newDist = spacing(event);
		oldDist = spacing(event);

		CLog.d("zoom", "newDist=" + newDist);
		CLog.d("zoom", "oldDist=" + oldDist);

		CLog.d("zoom", "mode=ZOOM");
	}

	// Detect the move of one or two fingers on screen
	private void handleTouchMove(MotionEvent event) {
		// The drag moves the pivot against the finger, scaled down by the zoom. At scale 5, a
		// finger moving 50 px right shifts the pivot 2*50/5 = 20 px left, and the image appears to
		// follow the finger.
		if (mode == DRAG) {
			posX2 = (int) event.getX();
			posY2 = (int) event.getY();

			if (Math.abs(posX2 - posX1) > dragMargin
					|| Math.abs(posY2 - posY1) > dragMargin) {
				float diffX = posX2 - posX1;
				float diffY = posY2 - posY1;
				CLog.d("zoom", "drag!!! diffX is " + diffX + "/diffY is " + diffY);

				float moveX = mMissionPortfolio.getPivotX() - (dragSensibility * diffX) / mMissionPortfolio.getScaleX();
				float moveY = mMissionPortfolio.getPivotY() - (dragSensibility * diffY) / mMissionPortfolio.getScaleY();

				// Keeps the pivot within the image, so the zoomed view never goes past an edge.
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

				// Moves the reference point only after a move larger than dragMargin, so small
				// jitter adds up until it passes the threshold.
				posX1 = posX2;
				posY1 = posY2;

				CLog.d("zoom", "drag!!! diffX is " + diffX + "/diffY is " + diffY);
			}
		} else if (mode == ZOOM) {
			newDist = spacing(event);

			CLog.d("zoom", "newDist=" + newDist);
			CLog.d("zoom", "oldDist=" + oldDist);

			// zoom in!!!
			if (newDist - oldDist > zoomMargin) {
				// The scale step is the distance gained over 500. A spread from 100 px to 200 px
				// adds 0.2, so scale 1.0 becomes 1.2, capped at 5.
				float zoomDiff = (newDist - oldDist) / zoomSensibility;

				if (zoomDiff > zoomMaxRatio) {
					zoomDiff = zoomMaxRatio;
				}

				zoomRatio = mMissionPortfolio.getScaleX();
				zoomRatio += zoomDiff;

				if (zoomRatio > zoomMaxRatio) {
					zoomRatio = zoomMaxRatio;
				}

				CLog.d("zoom", "zoom in!!! zoomRatio is " + zoomRatio);

				oldDist = newDist;

				// A zoom starting from scale 1 sets the pivot at the first finger's position,
				// clamped to the image size.
				if (mMissionPortfolio.getScaleX() == ZOOM_MIN_RATIO && mMissionPortfolio.getScaleY() == ZOOM_MIN_RATIO) {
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

				// zoom out!!!
			} else if (oldDist - newDist > zoomMargin) {
				// The mirror of zooming in: a 100 px pinch inward removes 0.2 from the scale, with
				// scale 1 as the floor.
				float zoomDiff = (oldDist - newDist) / zoomSensibility;

				if (zoomDiff > zoomMaxRatio) {
					zoomDiff = zoomMaxRatio;
				}

				zoomRatio = mMissionPortfolio.getScaleX();
				zoomRatio -= zoomDiff;

				if (zoomRatio < zoomMinRatio) {
					zoomRatio = zoomMinRatio;
				}

				CLog.d("zoom", "zoom out!!! zoomRatio is " + zoomRatio);

				oldDist = newDist;

				if (mMissionPortfolio.getScaleX() == ZOOM_MIN_RATIO && mMissionPortfolio.getScaleY() == ZOOM_MIN_RATIO) {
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

	// Calcul the distance of two fingers
	private float spacing(MotionEvent event) {
		// Distance between the first two pointers. For example, (0,0) and (30,40) give 50.
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}

	// Clear zoom ratio of portfolio image
	private void clearZoomRatio() {
		// Resets only the scale; the pivot keeps its last value until a new zoom sets it.
		mMissionPortfolio.setScaleX(ZOOM_MIN_RATIO);
		mMissionPortfolio.setScaleY(ZOOM_MIN_RATIO);
	}

	private boolean isLastMission() {
		// True when mission_index is the final entry of the global mission list.
		return PelrolixConfig.instance().getGloablEMC().size() == mission_index + 1;
	}

	private void showTopBottomLayout(boolean show) {
		// Showing restarts the three-second auto-hide and fades in over 200 ms. Hiding cancels the
		// auto-hide and fades out over 500 ms.
		if (show) {
			handlerShowTopBottom.removeMessages(1);
			handlerShowTopBottom.sendEmptyMessageDelayed(1, 3000);

			// Visibility changes only when the fade ends, so a tap during a fade-out still reads
			// VISIBLE in the page touch listener.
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

	/**
	 * Fires three seconds after the bars are shown and hides them.
	 */
	final Handler handlerShowTopBottom = new Handler() {
		public void handleMessage(Message msg) {
			if(msg.what == 1) {
				showTopBottomLayout(false);
			}
		}
	};

	/**
	 * Takes a page's image or video name and plays the file with the same base name and ".mp3"
	 * from the contents folder. For example, "page2.png" plays "page2.mp3". Null or empty names
	 * play nothing.
	 */
	private void startMusic(String image) {
		if(image != null && !image.equals("")) {
			int idx = image.lastIndexOf(".");
			image = image.substring(0, idx);
			String mp3 = image + ".mp3";
			pathImage = getContentsPath() + mp3;
			CLog.d("ijk_ict", "mp3 is " + pathImage);
			imgFile = new File(pathImage);

			if (imgFile != null) {
				// The first call creates the player with MediaPlayer.create, which prepares it and
				// returns null on failure. Later calls reset the player and load the new file, and
				// a missing file ends in the caught IOException.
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
		}
	}

	/**
	 * Stops without releasing, so startMusic can reuse the same player through reset.
	 */
	private void stopMusic() {
		if(mp != null) {
			mp.stop();
		}
	}

	private void pauseMusic() {
		if(mp != null) {
			mp.pause();
		}
	}

	private void resumeMusic() {
		// Restarts the player from its current position whenever it is not playing, as called from
		// onResume after pauseMusic.
		if(mp != null && !mp.isPlaying()) {
			int currentPosition = mp.getCurrentPosition();
			mp.seekTo(currentPosition);
			mp.start();
		}
	}
}
