/*
 * Runs one multiple-choice mission as a paged walkthrough: an optional intro image or video, one
 * or more explain images, a question, then success pages or a fail page, optional portfolio images
 * and an optional outro. A single onClick state machine over WarState moves between pages, and it
 * serves the next and prev buttons, horizontal swipes on the root layout and taps on answers,
 * which click next themselves. onCreate loads the mission row by code from a local database,
 * splits the JSON image lists into arrays and counts the pages for the progress bar; each page
 * decodes its image from getContentsPath() and plays an mp3 with the same base name. A correct
 * answer or leaving the last page submits the mission on a background thread, which reports back
 * through handler messages that finish the screen with result 2001, open a multi-login alert or
 * offer a retry dialog. The page image, the player, the state and the send flags are shared
 * fields, and the submit thread writes some of them.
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
import net.pelrolix.adapter.WarQnAFourDBAdapter;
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

public class CTWarMissionActivityFour extends AppCompatActivity implements View.OnClickListener {
	private final String					TAG							= "WarMissionActivityFour";
	/**
	 * Opened lazily by queryMissionFour on the first query and then reused for later queries.
	 */
	private WarQnAFourDBAdapter				mDBA;
	/**
	 * The mDBA fields copy columns 0 to 20 of the fetched row in order; queryMissionFour resets
	 * them to "" or -1 first, so a missing row leaves those defaults.
	 */
	private int								mDBAIndex;
	private String							mDBA_mission_code;
	private int								mDBA_has_intro;
	private int								mDBA_intro_type;
	private int								mDBA_has_closing;
	private int								mDBA_closing_type;
	private String							mDBA_intro_media;
	private String							mDBA_closing_media;
	private String							mDBA_explain_image;
	private String							mDBA_title;
	private String							mDBA_description;
	private String							mDBA_qnabody_img;
	private String							mDBA_select1;
	private String							mDBA_select2;
	private String							mDBA_select3;
	private String							mDBA_select4;
	private String							mDBA_correct;
	private String							mDBA_success_image;
	private String							mDBA_fail_image;
	private String							mDBA_portfolio_url;
	private String							mDBA_portfolio_img;
	private ImageButton						mBtn_back					= null;
	private Button							mBtn_next					= null;
	private Button							mBtn_seconds				= null;
	/**
	 * Length of the portfolio countdown. Starting from 5, handlerSecondCount shows 4, 3, 2, 1 and
	 * 0 on successive one-second ticks, and the sixth tick takes the count to -1, resets it to 5
	 * and shows the next button, so each portfolio page holds for about six seconds.
	 */
	private final int						COUNT_SECONDS				= 5;
	private int								countSeconds				= COUNT_SECONDS;
	private Button							mBtn_prev					= null;
	private LinearLayout					mMissionQuestion;
	private LinearLayout					mMissionQuestionOX;
	private LinearLayout					mMissionQuestionShort;
	private LinearLayout					mMissionQuestionLine;
	private RelativeLayout					war_bottom_layout;
	private RelativeLayout					war_top_layout;
	private ImageButton						mMissionAnswer_1;
	private TextView						mMissionAnswer_1_text;
	private ImageButton						mMissionAnswer_2;
	private TextView						mMissionAnswer_2_text;
	private ImageButton						mMissionAnswer_3;
	private TextView						mMissionAnswer_3_text;
	private ImageButton						mMissionAnswer_4;
	private TextView						mMissionAnswer_4_text;
	private LinearLayout					war_rl_question_4_vertical;
	private TextView						war_rg_question_radio_4_vertical_1;
	private TextView						war_rg_question_radio_4_vertical_2;
	private TextView						war_rg_question_radio_4_vertical_3;
	private TextView						war_rg_question_radio_4_vertical_4;
	private RelativeLayout					mMissionSuccess;
	private RelativeLayout					mMissionFail;
	private RelativeLayout					bitmap_layout_war_mission;
	private ImageView						mMissionIntro;
	private ImageView						mMissionOutro;
	private ImageView						mMissionDesc;
	private ImageView						mMissionPortfolio;
	private VideoView						mVideoView;
	/**
	 * 0 means no choice yet; the answer views set 1 to 4, and the value is compared with the
	 * parsed mDBA_correct on the question page.
	 */
	private int								mSelectedAnswer				= 0;
	private Animation						startAnimation;
	/**
	 * isSending is set when the leave path starts and cleared by handler message 1 or by the
	 * failure paths; isSubmitPending is true from thread start until the end of run. The leave
	 * branches ignore taps while either is set.
	 */
	private boolean							isSending					= false;
	/**
	 * Volatile because the submit thread clears it while the UI thread reads it.
	 */
	private volatile boolean				isSubmitPending				= false;
	/**
	 * Video position saved in onPause and restored in onResume for the intro and outro pages.
	 */
	private int								seekPosion					= 0;
	/**
	 * Finger x at ACTION_DOWN on the root layout, compared with x at ACTION_UP to tell a tap from
	 * a swipe.
	 */
	private float							xAtDown						= 0;
	/**
	 * Counts failed submits made with doRetry set; once it equals HTTP_RETRY_COUNT the leave path
	 * submits once more with doRetry off instead of finishing straight away.
	 */
	private int								httpFailCount				= 0;
	/**
	 * True for submits whose failure should offer the retry dialog; false for the final submit,
	 * whose failure finishes the screen anyway.
	 */
	private boolean							doRetry						= false;
	private final int						HTTP_RETRY_COUNT			= 2;
	/**
	 * Set by the submit thread when it posts the retry dialog; while it is true on the last
	 * mission, forward taps return at once so the screen is not left mid-retry.
	 */
	private boolean							isShowingNetworkErrorPopup	= false;
	private Button							war_btn_next_mission;
	private Button							war_btn_again;
	/**
	 * One bitmap shared by every page; each transition recycles it before decoding the next image,
	 * and onDestroy recycles whatever remains.
	 */
	private Bitmap							imageBitmap;
	/**
	 * Single MediaPlayer created on the first startMusic call and reused through reset for every
	 * later page.
	 */
	private MediaPlayer						mp;
	/**
	 * Scratch path and file reused by every page load and by startMusic.
	 */
	private String							pathImage;
	private File							imgFile;
	/**
	 * Position of this mission in the global mission list; -1 when the intent carries no index.
	 */
	private int								mission_index;
	private RelativeLayout					war_rl_page_progress_bar_bg;
	private RelativeLayout					war_rl_page_progress_bar_point;
	private TextView						tv_title;
	private String							mission_code;
	/**
	 * Page kinds in forward order; FAIL is the alternative to SUCCESS, and PORTFOLIO and OUTRO are
	 * skipped when the mission has none.
	 */
	private enum WarState {
		INTRO,
		DESC,
		QUESTION,
		SUCCESS,
		FAIL,
		PORTFOLIO,
		OUTRO
	}
	private WarState			currentState;
	/**
	 * currentMissionIndex is the 1-based page number shown by the progress bar; totalMissionCount
	 * is fixed in onCreate.
	 */
	private int					currentMissionIndex;
	private int					totalMissionCount;
	/**
	 * Each image list has a current index and a size; the size comes from the JSON key count and
	 * bounds forward and backward paging.
	 */
	private List<String>		explainArrary;
	private int					explainArraryCurrentIndex;
	private int					explainArrarySize;
	private List<String>		successArrary;
	private int					successArraryCurrentIndex;
	private int					successArrarySize;
	private List<String>		portfolioArrary;
	private int					portfolioArraryCurrentIndex;
	private int					portfolioArrarySize;
	/**
	 * Built in onCreate from the database ints, where only the value 1 counts as true.
	 */
	private boolean				mIsIntroExisted;
	private boolean				mIsIntroImage;
	private boolean				mIsOutroExisted;
	private boolean				mIsOutroImage;
	/**
	 * Visible bounds of the portfolio image, shifted into the root layout's coordinates by
	 * magnifyPortfolio and read by doubleTapZoom.
	 */
	private Rect				recZoomLayout				= new Rect();
	/**
	 * Times of the previous and current ACTION_DOWN, used to detect a double tap.
	 */
	private long 				oldTime 					= 0;
	private long 				newTime 					= 0;
	/**
	 * NONE, DRAG or ZOOM; one finger down sets DRAG, a second finger sets ZOOM and any pointer
	 * lifting sets NONE.
	 */
	private int					mode 						= 0;
	private int					posX1						= 0;
	private int					posX2						= 0;
	private int					posY1 						= 0;
	private int					posY2						= 0;
	/**
	 * Positions of the previous and current ACTION_DOWN for the double-tap distance check,
	 * separate from the drag positions above.
	 */
	private int					posX1Double					= 0;
	private int					posX2Double					= 0;
	private int					posY1Double 				= 0;
	private int					posY2Double 				= 0;
	private static final int	NONE 						= 0;
	private static final int	DRAG 						= 1;
	private static final int	ZOOM 						= 2;
	/**
	 * Largest gap in milliseconds between two downs that still counts as a double tap.
	 */
	private static final int	MAX_DURATION 				= 200;
	/**
	 * Pinch tuning: the spread must change by more than zoomMargin, and the change divided by
	 * zoomSensibility is added to the scale. Spreading from 300 to 400 pixels gives 100 / 500 =
	 * 0.2, so a scale of 1.0 becomes 1.2, capped at zoomMaxRatio.
	 */
	private float				oldDist 					= 1f;
	private float				newDist 					= 1f;
	private float				zoomMaxRatio 				= 5f;
	private float				zoomMinRatio 				= 1f;
	private float				zoomRatio;
	/**
	 * Drag tuning: a move must exceed 20 pixels on one axis, and the pivot shifts by the move
	 * times 2 divided by the current scale.
	 */
	private float				dragMargin 					= 20f;
	private float				dragSensibility 			= 2f;
	private float				zoomMargin 					= 20f;
	private float				zoomSensibility 			= 500f;
	private float				doubleTapSensibility 		= 50f;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);	// 제목 안나오는
		setContentView(R.layout.ct_act_war_mission);

		// Pages are set up only when the global edu-content list is loaded and non-empty;
		// otherwise the else branch closes every activity in the task, starts Intro and ends the
		// process.
		if (PelrolixConfig.instance().getGlobalEC() != null && PelrolixConfig.instance().getGlobalEC().size() != 0) {
			war_top_layout = (RelativeLayout)findViewById(R.id.war_top_layout);
			war_bottom_layout = (RelativeLayout)findViewById(R.id.war_bottom_layout);

			// Shows the top and bottom bars and schedules them to hide after three seconds.
			showTopBottomLayout(true);

			// Blink animation reused for the again and next-mission buttons when they appear.
			startAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.ct_blink_button);

			war_btn_again = (Button)findViewById(R.id.war_btn_again);
			war_btn_again.setVisibility(View.INVISIBLE);
			war_btn_again.setOnClickListener(this);

			war_btn_next_mission = (Button)findViewById(R.id.war_btn_next_mission);
			war_btn_next_mission.setVisibility(View.INVISIBLE);
			war_btn_next_mission.setOnClickListener(this);

			bitmap_layout_war_mission = (RelativeLayout)findViewById(R.id.bitmap_layout_war_mission);
			// Being clickable lets the layout's own touch handling claim ACTION_DOWN after the
			// listener returns false for it, so the later ACTION_UP still reaches this listener.
			bitmap_layout_war_mission.setClickable(true);

			bitmap_layout_war_mission.setOnTouchListener (new View.OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {

					// On portfolio pages with magnification on, every event goes to pinch, drag
					// and double-tap handling, and swipe paging and bar toggling are off.
					if (PelrolixConfig.instance().getMagnifyPortfolio() && currentState == WarState.PORTFOLIO) {
						magnifyPortfolio(event);
					} else {
						if (event.getAction() == MotionEvent.ACTION_DOWN) {
							xAtDown = event.getX();
							CLog.d("ijk", "act_war_mission onTouch ACTION_DOWN x is " + xAtDown);
							// The gesture should not be handled.
							return false;
						} else if (event.getAction() == MotionEvent.ACTION_UP) {
							float x = event.getX();
							float xDelta = Math.abs(xAtDown - x);
							CLog.d("ijk", "act_war_mission onTouch ACTION_UP x is " + x);
							CLog.d("ijk", "act_war_mission onTouch ACTION_UP xDelta is " + xDelta);
							// Travel under 50 pixels is a tap that toggles the bars. Down at x 300
							// and up at x 180 gives a delta of 120, and because the finger moved
							// left it clicks next; moving right clicks prev.
							if (50 > xDelta) {
								CLog.d("ijk", "act_war_mission onTouch touch");
								if (war_bottom_layout.getVisibility() == View.VISIBLE) {
									showTopBottomLayout(false);
								} else {
									showTopBottomLayout(true);
								}
								// The gesture should not be handled.
								return false;
							} else {
								if (x < xAtDown) {
									CLog.d("ijk", "act_war_mission onTouch move right");
									// Swipes click only visible buttons, so they obey the same
									// limits as taps, such as the hidden next button during a
									// portfolio countdown.
									if (mBtn_next.getVisibility() == View.VISIBLE) {
										mBtn_next.performClick();
									}
								} else {
									CLog.d("ijk", "act_war_mission onTouch move left");
									if (mBtn_prev.getVisibility() == View.VISIBLE) {
										mBtn_prev.performClick();
									}
								}
								// The gesture should be handled.
								return true;
							}
						}
					}
					return true;
				}
			});

			Intent intent = getIntent();
			mission_index = intent.getIntExtra("war_mission_index", -1);
			mission_code = intent.getStringExtra("war_mission_code");

			// Must run before the JSON parsing below, which reads the mDBA fields it fills.
			queryMissionFour(mission_code);

			// The explain column is a JSON object keyed "1", "2" and so on; the list is filled in
			// key order, so {"1":"a.png","2":"b.png"} gives a.png then b.png.
			try {
				JSONObject aJson = new JSONObject(mDBA_explain_image);
				explainArrarySize = aJson.length();
				explainArrary = new ArrayList<String>();
				for (int i=0; i<explainArrarySize; ++i) {
					explainArrary.add(aJson.getString(String.valueOf(i+1)));
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}

			// A portfolio column that does not parse leaves portfolioArrarySize at 0, which the
			// success page treats as a mission without portfolio pages.
			try {
				JSONObject aJson = new JSONObject(mDBA_portfolio_img);
				portfolioArrarySize = aJson.length();
				portfolioArrary = new ArrayList<String>();
				for (int i=0; i<portfolioArrarySize; ++i) {
					portfolioArrary.add(aJson.getString(String.valueOf(i+1)));
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}

			tv_title = (TextView) findViewById(R.id.tv_title);
			// Title and later the mission status and code come from the global mission list at
			// mission_index.
			tv_title.setText(PelrolixConfig.instance().getGloablEMC().get(mission_index).g_mission_title);

			war_rl_page_progress_bar_bg = (RelativeLayout) findViewById(R.id.war_rl_page_progress_bar_bg);
			war_rl_page_progress_bar_point = (RelativeLayout) findViewById(R.id.war_rl_page_progress_bar_point);

			mBtn_back = (ImageButton)findViewById(R.id.war_btn_back);
			mBtn_back.setOnClickListener(this);

			mBtn_next = (Button)findViewById(R.id.war_btn_next);
			mBtn_next.setOnClickListener(this);

			mBtn_seconds = (Button)findViewById(R.id.war_btn_seconds);
			mBtn_seconds.setVisibility(View.INVISIBLE);

			mBtn_prev = (Button)findViewById(R.id.war_btn_prev);
			mBtn_prev.setOnClickListener(this);
			mBtn_prev.setVisibility(View.INVISIBLE);

			mVideoView = (VideoView)findViewById(R.id.war_vv_surface_view);
			mMissionIntro = (ImageView)findViewById(R.id.war_iv_intro);
			mMissionOutro = (ImageView)findViewById(R.id.war_iv_outro);
			mMissionDesc = (ImageView)findViewById(R.id.war_lv_desc);
			mMissionPortfolio = (ImageView)findViewById(R.id.war_lv_portfolio);
			mMissionDesc.setVisibility(View.GONE);

			// Only the value 1 marks intro or outro present or of image type; the -1 defaults from
			// a missing row count as false.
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

			// Picks the first page: the intro when present, otherwise the first explain image.
			if (mIsIntroExisted) {
				currentState = WarState.INTRO;
				if (mIsIntroImage) {
					mVideoView.setVisibility(View.GONE);
					pathImage = getContentsPath() + mDBA_intro_media;
					imgFile = new File(pathImage);
					if(imgFile.exists()) {
						imageBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
						mMissionIntro.setImageBitmap(imageBitmap);
	                }

					// Stopping first ends any audio from an earlier page; startMusic looks for an
					// mp3 named after the media file.
					stopMusic();
					startMusic(mDBA_intro_media);
				} else {
					mMissionIntro.setVisibility(View.GONE);
					pathImage = getContentsPath() + mDBA_intro_media;
					// The intro video plays from a file URI, and sensor orientation lets the user
					// rotate while it plays; leaving the page or finishing the video returns to
					// portrait.
					setVideoView("file://" + pathImage);
					mVideoView.start();
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
				}
			} else {
				// Without an intro the first explain page opens the mission, and prev stays hidden
				// because there is nothing before it.
				currentState = WarState.DESC;
				mVideoView.setVisibility(View.GONE);
				mMissionIntro.setVisibility(View.GONE);
				pathImage = getContentsPath() + explainArrary.get(0);
				explainArraryCurrentIndex = 0;
				imgFile = new File(pathImage);
				if(imgFile.exists()) {
					imageBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
					mMissionDesc.setImageBitmap(imageBitmap);
                }
				mMissionDesc.setVisibility(View.VISIBLE);
				mBtn_prev.setVisibility(View.INVISIBLE);

				stopMusic();
				startMusic(explainArrary.get(0));
			}

			// All question layouts start hidden; the question page later shows either
			// mMissionQuestion or the vertical layout, chosen by mDBA_title.
			mMissionQuestion = (LinearLayout) findViewById(R.id.war_rl_question);
			mMissionQuestion.setVisibility(View.GONE);
			mMissionQuestionOX = (LinearLayout) findViewById(R.id.war_rl_question_ox);
			mMissionQuestionOX.setVisibility(View.GONE);
			mMissionQuestionShort = (LinearLayout) findViewById(R.id.war_rl_question_short);
			mMissionQuestionShort.setVisibility(View.GONE);
			mMissionQuestionLine = (LinearLayout) findViewById(R.id.war_rl_question_line);
			mMissionQuestionLine.setVisibility(View.GONE);

			// Each answer view highlights its own marker, resets the other three, stores its
			// number and clicks next, so one tap both picks and checks the answer; the button and
			// its text label act the same.
			mMissionAnswer_1 = (ImageButton) findViewById(R.id.war_rb_answer_1);
			mMissionAnswer_1.setSoundEffectsEnabled(false);
			mMissionAnswer_1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mMissionAnswer_1.setBackgroundResource(R.drawable.z_ct_line_point_2);
					mMissionAnswer_2.setBackgroundResource(R.drawable.z_ct_line_point);
					mMissionAnswer_3.setBackgroundResource(R.drawable.z_ct_line_point);
					mMissionAnswer_4.setBackgroundResource(R.drawable.z_ct_line_point);
					mSelectedAnswer = 1;

					mBtn_next.performClick();
				}

			});

			// Text labels take the choice strings from the database row; concatenating with ""
			// turns a null choice into the text "null".
			mMissionAnswer_1_text = (TextView) findViewById(R.id.war_rb_answer_1_text);
			mMissionAnswer_1_text.setSoundEffectsEnabled(false);
			mMissionAnswer_1_text.setText(""+mDBA_select1);
			mMissionAnswer_1_text.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mMissionAnswer_1.setBackgroundResource(R.drawable.z_ct_line_point_2);
					mMissionAnswer_2.setBackgroundResource(R.drawable.z_ct_line_point);
					mMissionAnswer_3.setBackgroundResource(R.drawable.z_ct_line_point);
					mMissionAnswer_4.setBackgroundResource(R.drawable.z_ct_line_point);
					mSelectedAnswer = 1;

					mBtn_next.performClick();
				}

			});

			// Second answer; same pattern with mSelectedAnswer set to 2.
			mMissionAnswer_2 = (ImageButton) findViewById(R.id.war_rb_answer_2);
			mMissionAnswer_2.setSoundEffectsEnabled(false);
			mMissionAnswer_2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mMissionAnswer_1.setBackgroundResource(R.drawable.z_ct_line_point);
					mMissionAnswer_2.setBackgroundResource(R.drawable.z_ct_line_point_2);
					mMissionAnswer_3.setBackgroundResource(R.drawable.z_ct_line_point);
					mMissionAnswer_4.setBackgroundResource(R.drawable.z_ct_line_point);
					mSelectedAnswer = 2;

					mBtn_next.performClick();
				}

			});

			mMissionAnswer_2_text = (TextView) findViewById(R.id.war_rb_answer_2_text);
			mMissionAnswer_2_text.setSoundEffectsEnabled(false);
			mMissionAnswer_2_text.setText(""+mDBA_select2);
			mMissionAnswer_2_text.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mMissionAnswer_1.setBackgroundResource(R.drawable.z_ct_line_point);
					mMissionAnswer_2.setBackgroundResource(R.drawable.z_ct_line_point_2);
					mMissionAnswer_3.setBackgroundResource(R.drawable.z_ct_line_point);
					mMissionAnswer_4.setBackgroundResource(R.drawable.z_ct_line_point);
					mSelectedAnswer = 2;

					mBtn_next.performClick();
				}

			});

			// Third answer; same pattern with mSelectedAnswer set to 3.
			mMissionAnswer_3 = (ImageButton) findViewById(R.id.war_rb_answer_3);
			mMissionAnswer_3.setSoundEffectsEnabled(false);
			mMissionAnswer_3.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mMissionAnswer_1.setBackgroundResource(R.drawable.z_ct_line_point);
					mMissionAnswer_2.setBackgroundResource(R.drawable.z_ct_line_point);
					mMissionAnswer_3.setBackgroundResource(R.drawable.z_ct_line_point_2);
					mMissionAnswer_4.setBackgroundResource(R.drawable.z_ct_line_point);
					mSelectedAnswer = 3;

					mBtn_next.performClick();
				}

			});

			mMissionAnswer_3_text = (TextView) findViewById(R.id.war_rb_answer_3_text);
			mMissionAnswer_3_text.setSoundEffectsEnabled(false);
			mMissionAnswer_3_text.setText(""+mDBA_select3);
			mMissionAnswer_3_text.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mMissionAnswer_1.setBackgroundResource(R.drawable.z_ct_line_point);
					mMissionAnswer_2.setBackgroundResource(R.drawable.z_ct_line_point);
					mMissionAnswer_3.setBackgroundResource(R.drawable.z_ct_line_point_2);
					mMissionAnswer_4.setBackgroundResource(R.drawable.z_ct_line_point);
					mSelectedAnswer = 3;

					mBtn_next.performClick();
				}

			});

			// Fourth answer; same pattern with mSelectedAnswer set to 4.
			mMissionAnswer_4 = (ImageButton) findViewById(R.id.war_rb_answer_4);
			mMissionAnswer_4.setSoundEffectsEnabled(false);
			mMissionAnswer_4.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mMissionAnswer_1.setBackgroundResource(R.drawable.z_ct_line_point);
					mMissionAnswer_2.setBackgroundResource(R.drawable.z_ct_line_point);
					mMissionAnswer_3.setBackgroundResource(R.drawable.z_ct_line_point);
					mMissionAnswer_4.setBackgroundResource(R.drawable.z_ct_line_point_2);
					mSelectedAnswer = 4;

					mBtn_next.performClick();
				}

			});

			mMissionAnswer_4_text = (TextView) findViewById(R.id.war_rb_answer_4_text);
			mMissionAnswer_4_text.setSoundEffectsEnabled(false);
			mMissionAnswer_4_text.setText(""+mDBA_select4);
			mMissionAnswer_4_text.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mMissionAnswer_1.setBackgroundResource(R.drawable.z_ct_line_point);
					mMissionAnswer_2.setBackgroundResource(R.drawable.z_ct_line_point);
					mMissionAnswer_3.setBackgroundResource(R.drawable.z_ct_line_point);
					mMissionAnswer_4.setBackgroundResource(R.drawable.z_ct_line_point_2);
					mSelectedAnswer = 4;

					mBtn_next.performClick();
				}

			});

			mMissionSuccess = (RelativeLayout) findViewById(R.id.war_rl_result_success);
			mMissionSuccess.setVisibility(View.GONE);

			// Success images may be a JSON object like the explain list or a single plain file
			// name; a value such as win.png fails to parse and becomes a one-item list.
			try {
				JSONObject aJson = new JSONObject(mDBA_success_image);
				successArrarySize = aJson.length();
				successArrary = new ArrayList<String>();
				for (int i=0; i<successArrarySize; ++i) {
					successArrary.add(aJson.getString(String.valueOf(i+1)));
				}
			} catch (JSONException e) {
				CLog.d("ijk_ct", "success is not json!!!");
				successArrarySize = 1;
				successArrary = new ArrayList<String>();
				successArrary.add(mDBA_success_image);
			}
			mMissionFail = (RelativeLayout) findViewById(R.id.war_rl_result_fail);
			mMissionFail.setVisibility(View.GONE);

			// Set global value for page index.
			totalMissionCount = 0;
			currentMissionIndex = 1;
			if (mIsIntroExisted) {
				++totalMissionCount;
			}
			// Page count example: intro present, 3 explain pages, the question, 1 success page, 2
			// portfolio pages and an outro give 1 + 3 + 1 + 1 + 2 + 1 = 9. The fail page is not
			// counted because it takes the success page's slot and steps back on retry.
			totalMissionCount += explainArrarySize;
			totalMissionCount += 1;
			totalMissionCount += successArrarySize;
			totalMissionCount += portfolioArrarySize;
			if (mIsOutroExisted) {
				++totalMissionCount;
			}

			// Vertical four-choice layout, used when mDBA_title is "1"; its four choices set the
			// same answer values and also click next.
			war_rl_question_4_vertical = (LinearLayout) findViewById(R.id.war_rl_question_4_vertical);
			war_rl_question_4_vertical.setVisibility(View.GONE);
			war_rg_question_radio_4_vertical_1 = (TextView) findViewById(R.id.war_rg_question_radio_4_vertical_1);
			war_rg_question_radio_4_vertical_1.setText(""+mDBA_select1);
			war_rg_question_radio_4_vertical_1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Each vertical choice marks itself focused and the other three normal before
					// storing its number.
					war_rg_question_radio_4_vertical_1.setBackgroundResource(R.drawable.z_ct_choice_focus);
					war_rg_question_radio_4_vertical_2.setBackgroundResource(R.drawable.z_ct_choice_nor);
					war_rg_question_radio_4_vertical_3.setBackgroundResource(R.drawable.z_ct_choice_nor);
					war_rg_question_radio_4_vertical_4.setBackgroundResource(R.drawable.z_ct_choice_nor);

					mSelectedAnswer = 1;

					mBtn_next.performClick();
				}

			});

			war_rg_question_radio_4_vertical_2 = (TextView) findViewById(R.id.war_rg_question_radio_4_vertical_2);
			war_rg_question_radio_4_vertical_2.setText(""+mDBA_select2);
			war_rg_question_radio_4_vertical_2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					war_rg_question_radio_4_vertical_1.setBackgroundResource(R.drawable.z_ct_choice_nor);
					war_rg_question_radio_4_vertical_2.setBackgroundResource(R.drawable.z_ct_choice_focus);
					war_rg_question_radio_4_vertical_3.setBackgroundResource(R.drawable.z_ct_choice_nor);
					war_rg_question_radio_4_vertical_4.setBackgroundResource(R.drawable.z_ct_choice_nor);

					mSelectedAnswer = 2;

					mBtn_next.performClick();
				}

			});

			war_rg_question_radio_4_vertical_3 = (TextView) findViewById(R.id.war_rg_question_radio_4_vertical_3);
			war_rg_question_radio_4_vertical_3.setText(""+mDBA_select3);
			war_rg_question_radio_4_vertical_3.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					war_rg_question_radio_4_vertical_1.setBackgroundResource(R.drawable.z_ct_choice_nor);
					war_rg_question_radio_4_vertical_2.setBackgroundResource(R.drawable.z_ct_choice_nor);
					war_rg_question_radio_4_vertical_3.setBackgroundResource(R.drawable.z_ct_choice_focus);
					war_rg_question_radio_4_vertical_4.setBackgroundResource(R.drawable.z_ct_choice_nor);

					mSelectedAnswer = 3;

					mBtn_next.performClick();
				}

			});

			war_rg_question_radio_4_vertical_4 = (TextView) findViewById(R.id.war_rg_question_radio_4_vertical_4);
			war_rg_question_radio_4_vertical_4.setText(""+mDBA_select4);
			war_rg_question_radio_4_vertical_4.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					war_rg_question_radio_4_vertical_1.setBackgroundResource(R.drawable.z_ct_choice_nor);
					war_rg_question_radio_4_vertical_2.setBackgroundResource(R.drawable.z_ct_choice_nor);
					war_rg_question_radio_4_vertical_3.setBackgroundResource(R.drawable.z_ct_choice_nor);
					war_rg_question_radio_4_vertical_4.setBackgroundResource(R.drawable.z_ct_choice_focus);

					mSelectedAnswer = 4;

					mBtn_next.performClick();
				}

			});

		} else {
			// Reached when the global edu-content list is null or empty.
			CLog.d("ijk_ct", "payment error 3 - four");
			finishAffinity();
			startActivity(new Intent(this, Intro.class));
			System.exit(0);
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus){
		// The progress bar needs the measured width of its background, which is 0 before layout,
		// so it is recomputed when the window gains focus.
		showPrgoressPage();
		super.onWindowFocusChanged(hasFocus);
	}

	/**
	 * Confirm dialog for leaving; the positive button finishes without submitting and the negative
	 * one just closes the dialog, and it cannot be cancelled by touching outside or pressing back.
	 */
	private void showBackPopup() {
		AlertDialog.Builder alert = new AlertDialog.Builder(CTWarMissionActivityFour.this);
		alert.setTitle(R.string.ct_string_227);
		AlertDialog.Builder builder = alert.setMessage(CTWarMissionActivityFour.this.getString(R.string.ct_string_226))
				.setCancelable(false)
				.setPositiveButton(R.string.csf_op3, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						CTWarMissionActivityFour.this.finish();
					}
				})
				.setNegativeButton(R.string.csf_op4, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
					}
				});

		AlertDialog alertDialog = builder.create();
		alertDialog.show();
	}

	@Override
	public boolean onKeyDown (int keyCode, KeyEvent event) {
		switch (keyCode) {
			// Back opens the confirm dialog instead of finishing at once.
			case KeyEvent.KEYCODE_BACK:
				showBackPopup();
				return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		// Back asks first; next, next-mission and again all advance the state machine; prev steps
		// it backward. Each transition recycles the old bitmap, hides the old view, decodes the
		// new file only if it exists, updates the progress bar and swaps the audio.
		if (v == mBtn_back) {
			showBackPopup();
		} else if (v == mBtn_next || v == war_btn_next_mission || v == war_btn_again) {
			// Resets the portfolio zoom so the next page starts unscaled.
			if (PelrolixConfig.instance().getMagnifyPortfolio()) {
				clearZoomRatio();
			}
			// While a retry dialog is pending for the last mission, forward taps are ignored so
			// the screen is not left before the submission succeeds.
			if (isShowingNetworkErrorPopup && isLastMission()) {
				return;
			}
			if (currentState == WarState.INTRO) {
				// An image intro frees its bitmap; a video intro stops playback and hides the
				// video view.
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
				++currentMissionIndex;
				showPrgoressPage();

				// Entering from the intro always starts at the first explain image.
				pathImage = getContentsPath() + explainArrary.get(0);
				explainArraryCurrentIndex = 0;
				imgFile = new File(pathImage);
				if(imgFile.exists()) {
					imageBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
					mMissionDesc.setImageBitmap(imageBitmap);
                }
				mMissionDesc.setVisibility(View.VISIBLE);
				// Prev is shown because the intro exists to go back to.
				mBtn_prev.setVisibility(View.VISIBLE);

				stopMusic();
				startMusic(explainArrary.get(0));
			} else if (currentState == WarState.DESC) {
				// With 3 explain images the index goes 0 to 1 and 1 to 2 showing pages, and 2 to 3
				// fails the bound, which switches to the question. The index is left at the size,
				// which the question page's prev relies on.
				++explainArraryCurrentIndex;
				if (explainArraryCurrentIndex < explainArrarySize) {
					if (imageBitmap != null) {
						imageBitmap.recycle();
					}
					mMissionDesc.setImageBitmap(null);
					pathImage = getContentsPath() + explainArrary.get(explainArraryCurrentIndex);
					imgFile = new File(pathImage);
					if(imgFile.exists()) {
						imageBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
						mMissionDesc.setImageBitmap(imageBitmap);
	                }
					mBtn_prev.setVisibility(View.VISIBLE);
					++currentMissionIndex;
					showPrgoressPage();

					stopMusic();
					startMusic(explainArrary.get(explainArraryCurrentIndex));
				} else {
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
					currentState = WarState.QUESTION;
					++currentMissionIndex;
					showPrgoressPage();

					mMissionDesc.setVisibility(View.GONE);
					if (imageBitmap != null) {
						imageBitmap.recycle();
					}
					mMissionDesc.setBackground(null);
					System.gc();
					pathImage = getContentsPath() + mDBA_qnabody_img;
					imgFile = new File(pathImage);
					if(imgFile.exists()) {
						imageBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
						BitmapDrawable background = new BitmapDrawable(imageBitmap);
						// mDBA_title "1" puts the question image behind the vertical layout, and
						// any other value puts it behind mMissionQuestion.
						if (mDBA_title != null && mDBA_title.equals("1")) {
							war_rl_question_4_vertical.setBackground(background);
						} else {
							mMissionQuestion.setBackground(background);
						}
	                }
					if (mDBA_title != null && mDBA_title.equals("1")) {
						mMissionQuestion.setVisibility(View.INVISIBLE);
						war_rl_question_4_vertical.setVisibility(View.VISIBLE);
					} else {
						mMissionQuestion.setVisibility(View.VISIBLE);
						war_rl_question_4_vertical.setVisibility(View.INVISIBLE);
					}
					mBtn_prev.setVisibility(View.VISIBLE);

					stopMusic();
					startMusic(mDBA_qnabody_img);
				}
			} else if (currentState == WarState.QUESTION) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				// Zero only when next is tapped before any choice, because the answer views store
				// their number before clicking next.
				if (getSelectedAnswer() == 0) {
					Toast.makeText(CTWarMissionActivityFour.this, R.string.war_4, Toast.LENGTH_SHORT).show();
				} else {
					// The correct answer is stored as text and parsed here, so the selected index
					// is compared as a number from 1 to 4.
					if (getSelectedAnswer() == Integer.parseInt(mDBA_correct)) {
						currentState = WarState.SUCCESS;
						++currentMissionIndex;
						showPrgoressPage();

						mMissionQuestion.setVisibility(View.GONE);
						war_rl_question_4_vertical.setVisibility(View.GONE);
						if (imageBitmap != null) {
							imageBitmap.recycle();
						}
						mMissionQuestion.setBackground(null);
						war_rl_question_4_vertical.setBackground(null);
						System.gc();
						// Success pages start at the first image each time the question is
						// answered correctly.
						pathImage = getContentsPath() + successArrary.get(0);
						successArraryCurrentIndex = 0;
						imgFile = new File(pathImage);
						if(imgFile.exists()) {
							imageBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
							BitmapDrawable background = new BitmapDrawable(imageBitmap);
							mMissionSuccess.setBackground(background);
	                    }
						mMissionSuccess.setVisibility(View.VISIBLE);
						// Prev is hidden so the question cannot be reopened after a correct
						// answer.
						mBtn_prev.setVisibility(View.INVISIBLE);

						stopMusic();
						startMusic(successArrary.get(0));

						// Unless the mission status is already "4", the correct answer is
						// submitted at once in the background with retries on; the leave path
						// later checks the outcome through the status, isSubmitPending and
						// httpFailCount.
						if (Integer.parseInt(PelrolixConfig.instance().getGloablEMC().get(mission_index).g_mission_status) != 4) {
							doRetry = true;
							sendSubmitData();
						}
					} else {
						// A wrong answer shows the fail page with a blinking again button and no
						// prev; again returns to the question.
						currentState = WarState.FAIL;
						++currentMissionIndex;
						showPrgoressPage();

						mMissionQuestion.setVisibility(View.GONE);
						war_rl_question_4_vertical.setVisibility(View.GONE);
						if (imageBitmap != null) {
							imageBitmap.recycle();
						}
						mMissionQuestion.setBackground(null);
						war_rl_question_4_vertical.setBackground(null);
						System.gc();
						pathImage = getContentsPath() + mDBA_fail_image;
						imgFile = new File(pathImage);
						if(imgFile.exists()) {
							imageBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
							BitmapDrawable background = new BitmapDrawable(imageBitmap);
							mMissionFail.setBackground(background);
                        }
						mMissionFail.setVisibility(View.VISIBLE);

						mBtn_prev.setVisibility(View.INVISIBLE);

						war_btn_again.setVisibility(View.VISIBLE);
						war_btn_again.startAnimation(startAnimation);

						stopMusic();
						startMusic(mDBA_fail_image);
					}
				}
			} else if (currentState == WarState.SUCCESS) {
				// Past the last success page the next step depends on the content: outro only goes
				// to the outro, any portfolio goes to the portfolio, and neither leads to the
				// leave path.
				++successArraryCurrentIndex;
				if (successArraryCurrentIndex < successArrarySize) {
					if (imageBitmap != null) {
						imageBitmap.recycle();
					}
					mMissionSuccess.setBackground(null);
					pathImage = getContentsPath() + successArrary.get(successArraryCurrentIndex);
					imgFile = new File(pathImage);
					if(imgFile.exists()) {
						imageBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
						BitmapDrawable background = new BitmapDrawable(imageBitmap);
						mMissionSuccess.setBackground(background);
	                }
					mBtn_prev.setVisibility(View.VISIBLE);
					++currentMissionIndex;
					showPrgoressPage();

					stopMusic();
					startMusic(successArrary.get(successArraryCurrentIndex));
				} else {
					mBtn_prev.setVisibility(View.INVISIBLE);
					if (mIsOutroExisted || portfolioArrarySize != 0) {
						if (mIsOutroExisted && portfolioArrarySize == 0) {
							mBtn_prev.setVisibility(View.INVISIBLE);
							// The next-mission button blinks on the outro; it leads into the same
							// leave logic as next.
							war_btn_next_mission.setVisibility(View.VISIBLE);
							war_btn_next_mission.startAnimation(startAnimation);

							currentState = WarState.OUTRO;
							++currentMissionIndex;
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
								if(imgFile.exists()) {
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
								setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
							}
						} else {
							// First portfolio page; the next button is hidden until the countdown
							// ends.
							currentState = WarState.PORTFOLIO;
							++currentMissionIndex;
							showPrgoressPage();

							mMissionSuccess.setVisibility(View.GONE);
							if (imageBitmap != null) {
								imageBitmap.recycle();
							}
							mMissionSuccess.setBackground(null);
							System.gc();
							pathImage = getContentsPath() + portfolioArrary.get(0);
							// explainArraryCurrentIndex is reset here, while
							// portfolioArraryCurrentIndex keeps its value, which starts at 0 from
							// field initialisation.
							explainArraryCurrentIndex = 0;
							imgFile = new File(pathImage);
							if(imgFile.exists()) {
								imageBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
								mMissionPortfolio.setImageBitmap(imageBitmap);
							}
							mMissionPortfolio.setVisibility(View.VISIBLE);

							mBtn_next.setVisibility(View.INVISIBLE);
							mBtn_seconds.setVisibility(View.VISIBLE);
							mBtn_seconds.setText(""+countSeconds);
							// The first tick arrives one second later and counts down through
							// handlerSecondCount.
							handlerSecondCount.sendEmptyMessageDelayed(1, 1000);

							// Tells the user the portfolio image can be zoomed.
							if (PelrolixConfig.instance().getMagnifyPortfolio()) {
								Toast.makeText(getApplicationContext(), getString(R.string.war_101), Toast.LENGTH_SHORT).show();
							}

							stopMusic();
							startMusic(portfolioArrary.get(0));
						}
					} else if (Integer.parseInt(PelrolixConfig.instance().getGloablEMC().get(mission_index).g_mission_status) == 4) {
						String g_mission_title = PelrolixConfig.instance().getGloablEMC().get(mission_index).g_mission_title;
						Toast.makeText(getApplicationContext(), getString(R.string.war_25, g_mission_title), Toast.LENGTH_SHORT).show();
						CLog.d("ijk_war", "war four 미션 " + g_mission_title + " 이미 완료한 경우");
						setResult(2001, new Intent().putExtra("war_mission_index", mission_index));
						finish();
						return;
					} else if (isSending == true || isSubmitPending) {
						return;
					} else {
						isSending = true;
						// After HTTP_RETRY_COUNT background failures, the mission is submitted
						// once more without retry so that leaving the screen is never blocked.
						// Otherwise the earlier submit has returned (taps while it is still
						// running return above) and the screen closes straight away through
						// message 1.
						if (httpFailCount == HTTP_RETRY_COUNT) {
							doRetry = false;
							sendSubmitData();
						} else {
							// Message 1 runs the shared finish path on the UI thread, which shows
							// the completion toast, sets result 2001 and clears isSending.
							Message msg = handler.obtainMessage();
							msg.what = 1;
							handler.sendMessage(msg);
						}
					}
				}
			} else if (currentState == WarState.FAIL) {
				// Retrying from the fail page returns to the question and takes back the page step
				// that the fail page used.
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				currentState = WarState.QUESTION;
				--currentMissionIndex;
				showPrgoressPage();

				mMissionFail.setVisibility(View.GONE);
				if (imageBitmap != null) {
					imageBitmap.recycle();
				}
				mMissionFail.setBackground(null);
				System.gc();
				pathImage = getContentsPath() + mDBA_qnabody_img;
				imgFile = new File(pathImage);
				if(imgFile.exists()) {
					imageBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
					BitmapDrawable background = new BitmapDrawable(imageBitmap);
					if (mDBA_title != null && mDBA_title.equals("1")) {
						war_rl_question_4_vertical.setBackground(background);
					} else {
						mMissionQuestion.setBackground(background);
					}
				}
				if (mDBA_title != null && mDBA_title.equals("1")) {
					mMissionQuestion.setVisibility(View.INVISIBLE);
					war_rl_question_4_vertical.setVisibility(View.VISIBLE);
				} else {
					mMissionQuestion.setVisibility(View.VISIBLE);
					war_rl_question_4_vertical.setVisibility(View.INVISIBLE);
				}
				mBtn_prev.setVisibility(View.VISIBLE);

				// Stopping the blink matters because a running animation keeps drawing the view.
				war_btn_again.setVisibility(View.INVISIBLE);
				war_btn_again.clearAnimation();

				stopMusic();
				startMusic(mDBA_qnabody_img);
			} else if (currentState == WarState.PORTFOLIO) {
				// Each portfolio page restarts the countdown, so next is hidden again for the full
				// count.
				++portfolioArraryCurrentIndex;
				if (portfolioArraryCurrentIndex < portfolioArrarySize) {
					if (imageBitmap != null) {
						imageBitmap.recycle();
					}
					mMissionPortfolio.setImageBitmap(null);
					pathImage = getContentsPath() + portfolioArrary.get(portfolioArraryCurrentIndex);
					imgFile = new File(pathImage);
					if(imgFile.exists()) {
						imageBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
						mMissionPortfolio.setImageBitmap(imageBitmap);
					}
					mBtn_next.setVisibility(View.INVISIBLE);
					mBtn_seconds.setVisibility(View.VISIBLE);
					mBtn_seconds.setText(""+countSeconds);
					handlerSecondCount.sendEmptyMessageDelayed(1, 1000);
					mBtn_prev.setVisibility(View.VISIBLE);
					++currentMissionIndex;
					showPrgoressPage();

					stopMusic();
					startMusic(portfolioArrary.get(portfolioArraryCurrentIndex));
				} else {
					mBtn_prev.setVisibility(View.INVISIBLE);
					// After the last portfolio page, an outro is shown if present; otherwise the
					// same leave logic as the success branch runs.
					if (mIsOutroExisted) {
						war_btn_next_mission.setVisibility(View.VISIBLE);
						war_btn_next_mission.startAnimation(startAnimation);

						currentState = WarState.OUTRO;
						++currentMissionIndex;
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
							if(imgFile.exists()) {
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
							setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
						}
					} else {
						if (Integer.parseInt(PelrolixConfig.instance().getGloablEMC().get(mission_index).g_mission_status) == 4) {
							String g_mission_title = PelrolixConfig.instance().getGloablEMC().get(mission_index).g_mission_title;
							Toast.makeText(getApplicationContext(), getString(R.string.war_25, g_mission_title), Toast.LENGTH_SHORT).show();
							CLog.d("ijk_war", "war four 미션 " + g_mission_title + " 이미 완료한 경우");
							setResult(2001, new Intent().putExtra("war_mission_index", mission_index));
							finish();
							return;
						} else if (isSending == true || isSubmitPending) {
							return;
						} else {
							isSending = true;
							if (httpFailCount == HTTP_RETRY_COUNT) {
								doRetry = false;
								sendSubmitData();
							} else {
								Message msg = handler.obtainMessage();
								msg.what = 1;
								handler.sendMessage(msg);
							}
						}
					}
				}
			} else if (currentState == WarState.OUTRO) {
				// Leaving the outro stops the video and then runs the same leave logic.
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

				mVideoView.stopPlayback();
				mVideoView.setVisibility(View.GONE);
				if (Integer.parseInt(PelrolixConfig.instance().getGloablEMC().get(mission_index).g_mission_status) == 4) {
					String g_mission_title = PelrolixConfig.instance().getGloablEMC().get(mission_index).g_mission_title;
					Toast.makeText(getApplicationContext(), getString(R.string.war_25, g_mission_title), Toast.LENGTH_SHORT).show();
					CLog.d("ijk_war", "war four 미션 " + g_mission_title + " 이미 완료한 경우");
					setResult(2001, new Intent().putExtra("war_mission_index", mission_index));
					finish();
					return;
				} else if (isSending == true || isSubmitPending) {
					return;
				} else {
					isSending = true;
					if (httpFailCount == HTTP_RETRY_COUNT) {
						doRetry = false;
						sendSubmitData();
					} else {
						Message msg = handler.obtainMessage();
						msg.what = 1;
						handler.sendMessage(msg);
					}
				}
			} else {
				// Reached only when currentState matches none of the states above.
				finish();
			}
		} else if (v == mBtn_prev) {
			// Backward steps only; success and portfolio pages step back within their own lists,
			// and FAIL and OUTRO have no backward branch.
			if (PelrolixConfig.instance().getMagnifyPortfolio()) {
				clearZoomRatio();
			}
			// With an intro, stepping back from the first explain image reopens the intro; without
			// one, prev is hidden on that first image.
			if (currentState == WarState.DESC) {
				--explainArraryCurrentIndex;
				if (explainArraryCurrentIndex >= 0) {
					if (imageBitmap != null) {
						imageBitmap.recycle();
					}
					mMissionDesc.setImageBitmap(null);
					pathImage = getContentsPath() + explainArrary.get(explainArraryCurrentIndex);
					imgFile = new File(pathImage);
					if(imgFile.exists()) {
						imageBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
						mMissionDesc.setImageBitmap(imageBitmap);
					}
					if (explainArraryCurrentIndex == 0 && !mIsIntroExisted) {
						mBtn_prev.setVisibility(View.INVISIBLE);
					}
					--currentMissionIndex;
					showPrgoressPage();

					stopMusic();
					startMusic(explainArrary.get(explainArraryCurrentIndex));
				} else {
					// An image intro is decoded again; a video intro is restarted with sensor
					// orientation.
					if (mIsIntroImage) {
						pathImage = getContentsPath() + mDBA_intro_media;
						imgFile = new File(pathImage);
						if(imgFile.exists()) {
							imageBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
							mMissionIntro.setImageBitmap(imageBitmap);
                        }
						mMissionIntro.setVisibility(View.VISIBLE);

						stopMusic();
						startMusic(mDBA_intro_media);
					} else {
						setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
						mVideoView.start();
						mVideoView.setVisibility(View.VISIBLE);
					}

					currentState = WarState.INTRO;
					--currentMissionIndex;
					showPrgoressPage();

					mMissionDesc.setVisibility(View.GONE);
					mMissionDesc.setBackground(null);
					System.gc();
					mBtn_prev.setVisibility(View.INVISIBLE);
				}
			} else if (currentState == WarState.QUESTION) {
				// Returns to the last explain image. The index left at the size by the forward
				// step is decremented, so with 3 images it goes from 3 to 2.
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				currentState = WarState.DESC;
				--currentMissionIndex;
				showPrgoressPage();

				mMissionQuestion.setVisibility(View.GONE);
				war_rl_question_4_vertical.setVisibility(View.GONE);
				if (imageBitmap != null) {
					imageBitmap.recycle();
				}
				mMissionQuestion.setBackground(null);
				war_rl_question_4_vertical.setBackground(null);
				System.gc();
				--explainArraryCurrentIndex;
				pathImage = getContentsPath() + explainArrary.get(explainArraryCurrentIndex);
				imgFile = new File(pathImage);
				if(imgFile.exists()) {
					imageBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
					mMissionDesc.setImageBitmap(imageBitmap);
                }
				mMissionDesc.setVisibility(View.VISIBLE);
				// Prev is hidden only when this explain image is also the very first page, meaning
				// no intro and a single explain image.
				if (!mIsIntroExisted && explainArrarySize == 1) {
					mBtn_prev.setVisibility(View.INVISIBLE);
				} else {
					mBtn_prev.setVisibility(View.VISIBLE);
				}

				stopMusic();
				startMusic(explainArrary.get(explainArraryCurrentIndex));
			} else if (currentState == WarState.SUCCESS) {
				--successArraryCurrentIndex;
				if (successArraryCurrentIndex >= 0) {
					if (imageBitmap != null) {
						imageBitmap.recycle();
					}
					mMissionSuccess.setBackground(null);
					pathImage = getContentsPath() + successArrary.get(successArraryCurrentIndex);
					imgFile = new File(pathImage);
					if(imgFile.exists()) {
						imageBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
						BitmapDrawable background = new BitmapDrawable(imageBitmap);
						mMissionSuccess.setBackground(background);
	                }
					// Prev is hidden on the first success image so the question cannot be reached
					// from here.
					if (successArraryCurrentIndex == 0) {
						mBtn_prev.setVisibility(View.INVISIBLE);
					}
					--currentMissionIndex;
					showPrgoressPage();

					stopMusic();
					startMusic(successArrary.get(successArraryCurrentIndex));
				}
			} else if (currentState == WarState.PORTFOLIO) {
				--portfolioArraryCurrentIndex;
				if (portfolioArraryCurrentIndex >= 0) {
					if (imageBitmap != null) {
						imageBitmap.recycle();
					}
					mMissionPortfolio.setImageBitmap(null);
					pathImage = getContentsPath() + portfolioArrary.get(portfolioArraryCurrentIndex);
					imgFile = new File(pathImage);
					if(imgFile.exists()) {
						imageBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
						mMissionPortfolio.setImageBitmap(imageBitmap);
					}
					mBtn_next.setVisibility(View.INVISIBLE);
					mBtn_seconds.setVisibility(View.VISIBLE);
					mBtn_seconds.setText(""+countSeconds);
					// Clearing the pending tick keeps two countdowns from running at once;
					// countSeconds is set to 6 so the first tick a second later brings it to 5.
					handlerSecondCount.removeMessages(1);
					countSeconds = 6;
					handlerSecondCount.sendEmptyMessageDelayed(1, 1000);
					if (portfolioArraryCurrentIndex <= 0) {
						mBtn_prev.setVisibility(View.INVISIBLE);
					} else {
						mBtn_prev.setVisibility(View.VISIBLE);
					}
					--currentMissionIndex;
					showPrgoressPage();

					stopMusic();
					startMusic(portfolioArrary.get(portfolioArraryCurrentIndex));
				}
			}
		}
	}

	/**
	 * Sets the filled bar's width to bgWidth * current / total in integer math: a 700-pixel bar on
	 * page 3 of 9 gives 233. Its height is 10/14 of the bar's height, for example 20 for 28.
	 * totalMissionCount is at least 1 because the question page is always counted.
	 */
	private void showPrgoressPage() {
		CLog.d("ijk_war", "totalMissionCount is " + totalMissionCount + " /currentMissionIndex is " + currentMissionIndex);
		int barPointWidth = war_rl_page_progress_bar_bg.getWidth() * currentMissionIndex / totalMissionCount;
		CLog.d("ijk_war", "war_rl_page_progress_bar_bg.getWidth() is " + war_rl_page_progress_bar_bg.getWidth() + "/barPointWidth is " + barPointWidth);
		int barPointHeight = war_rl_page_progress_bar_bg.getHeight() * 10 / 14;
		CLog.d("ijk_war", "war_rl_page_progress_bar_bg.getHeight() is " + war_rl_page_progress_bar_bg.getHeight() + "/barPointWidth is " + barPointHeight);
		RelativeLayout.LayoutParams barParam = new RelativeLayout.LayoutParams(barPointWidth, barPointHeight);
		barParam.addRule(RelativeLayout.CENTER_VERTICAL);
		war_rl_page_progress_bar_point.setLayoutParams(barParam);
	}

	/**
	 * Read by the question page when next is tapped.
	 */
	public int getSelectedAnswer() {
		return mSelectedAnswer;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		CLog.d("ijk_war", "WarMissionActivityFour onConfigurationChanged!!!!");
		if (currentState == WarState.INTRO || currentState == WarState.OUTRO) {
			int orientation = newConfig.orientation;
		}

		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Prepares the video view for a local file: a media controller, a return to portrait when
	 * playback completes, and sensor rotation when the video is touched. The touch listener
	 * returns false so the controller still receives the touch.
	 */
	private void setVideoView(String url) {
		mVideoView.setVideoURI(Uri.parse(url));
		mVideoView.setMediaController(new MediaController(this));
		mVideoView.requestFocus();
		mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			public void onCompletion(MediaPlayer mp){
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
		});
		mVideoView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
				return false;
			}
		});
	}

	/**
	 * Content folder for this mission under the app's files directory: soldelix/war_contents/
	 * followed by edu code, file version and mission code. The trailing slash lets callers append
	 * file names directly.
	 */
	private String getContentsPath() {
		int edu_index = PelrolixConfig.instance().getGlobalCP().g_EduListIndex;
		String file_version = PelrolixConfig.instance().getGlobalEC().get(edu_index).g_file_version;
		String contentsPath = getApplicationContext().getFilesDir() + "/soldelix/war_contents/" + PelrolixConfig.instance().getGlobalEC().get(edu_index).g_edu_code;
		contentsPath = contentsPath + "/" + file_version;
		contentsPath = contentsPath + "/" + mission_code + "/";
		return contentsPath;
	}

	/**
	 * Resets every mission field and then copies each row of the cursor in turn, so with several
	 * rows the last one wins and with none the defaults stay. The cursor is closed after reading.
	 */
	private void queryMissionFour(String mission_code) {
		if (mDBA == null) {
			mDBA = new WarQnAFourDBAdapter(getApplicationContext()).open();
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
		mDBA_select1 = "";
		mDBA_select2 = "";
		mDBA_select3 = "";
		mDBA_select4 = "";
		mDBA_correct = "";
		mDBA_success_image = "";
		mDBA_fail_image = "";
		mDBA_portfolio_url = "";
		mDBA_portfolio_img = "";
		if (c != null) {
			CLog.d("ijk", "queryMissionFour missionCode is " + mission_code + "/count is " + c.getCount());
			if(c.getCount() > 0) {
				while(c.moveToNext()) {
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
					mDBA_select1 = c.getString(12);
					mDBA_select2 = c.getString(13);
					mDBA_select3 = c.getString(14);
					mDBA_select4 = c.getString(15);
					mDBA_correct = c.getString(16);
					mDBA_success_image = c.getString(17);
					mDBA_fail_image = c.getString(18);
					mDBA_portfolio_url = c.getString(19);
					mDBA_portfolio_img = c.getString(20);
				}
			}
			c.close();
		}
	}

	/**
	 * Frees the last page bitmap and the audio player.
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
	 * Builds the submit parameters on a new thread and posts them through HTTP_Network with
	 * mResponseHandler. The outcome reaches the UI through handler messages 1 to 3 and through the
	 * status, isSending and isShowingNetworkErrorPopup fields.
	 */
	protected void sendSubmitData() {
		Thread addthrd = new Thread(new Runnable() {

			@Override
			public void run() {
				ArrayList<String> work_img_path_list = new ArrayList<String>();
				ArrayList<String> work_thum_img_path_list = new ArrayList<String>();
				HTTP_Network network = new HTTP_Network();
				network.nAPI = 30;
				network.responseHandler = mResponseHandler;

				JSONObject jsonObject = new JSONObject();
				JSONArray jArray = new JSONArray();
				ArrayList<NameValuePair> params = null;
				try {
					// send mission data
					params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("session", PelrolixConfig.instance().getGlobalUC().g_session_code));
					params.add(new BasicNameValuePair("edu_code", PelrolixConfig.instance().getGlobalEC().get(PelrolixConfig.instance().getSelectedEduIndex()).g_edu_code));
					params.add(new BasicNameValuePair("team_code", PelrolixConfig.instance().getGlobalTC().g_team_code));
					// The work list holds one entry whose image and thumbnail are both the
					// portfolio URL, sent as {"work_list":[{"work_img":...,"work_thum_img":...}]}.
					work_img_path_list.add(mDBA_portfolio_url);
					work_thum_img_path_list.add(mDBA_portfolio_url);
					for(int idx=0; idx<work_img_path_list.size(); ++idx) {
						JSONObject worksJson = new JSONObject();
						try {
							worksJson.put("work_img", work_img_path_list.get(idx));
							worksJson.put("work_thum_img", work_thum_img_path_list.get(idx));
							jArray.put(worksJson);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					try {
						jsonObject.put("work_list", jArray);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					params.add(new BasicNameValuePair("mission_data", jsonObject.toString()));
					params.add(new BasicNameValuePair("mission_desc", ""));

					params.add(new BasicNameValuePair("mission_code", PelrolixConfig.instance().getGloablEMC().get(mission_index).g_mission_code));
					params.add(new BasicNameValuePair("org_code", PelrolixConfig.instance().getGlobalUC().g_org_code));
					params.add(new BasicNameValuePair("party_code", PelrolixConfig.instance().getGlobalUC().g_party_code));
					params.add(new BasicNameValuePair("theme_type", PelrolixConfig.instance().getGloablEMC().get(mission_index).g_mission_theme_type));
					params.add(new BasicNameValuePair("edu_join_code", PelrolixConfig.instance().getGlobalTC().g_edu_join_code));
					// "Y" when this mission is the last one in the global list.
					params.add(new BasicNameValuePair("is_last_mission", ((mission_index+1) == PelrolixConfig.instance().getGloablEMC().size()) ? "Y" : "N"));
				} catch (Exception e) {
					e.printStackTrace();
				}

				CLog.d("ijk_war", "Submit parmas");
				String submitJSPName = PelrolixUtil.jspConvertToDo(PelrolixConfig.instance().getPrefixURL() + "Education/submitMissionForSelfGuide.jsp");
				String result = null;
				// Without a network the request is skipped, and the result takes the same failure
				// path as a failed post.
				if (PelrolixUtil.isNetworkAvailable(getApplicationContext())) {
					result = network.requestPost(submitJSPName, params);
				} else {
					result = "http_error";
				}

				CLog.d("ijk_war", "Submit parmas returnValue is " + result);
				// With doRetry each failure raises httpFailCount. The first failure (count 1 of 2)
				// posts the retry dialog; a second failure posts it only on the last mission and
				// otherwise ends quietly, leaving the leave path to make one last submit with
				// doRetry off. A failure of that last submit still finishes the screen through
				// message 1.
				if (result != null && result.equals("http_error")) {
					if (doRetry ) {
						++httpFailCount;
						if (httpFailCount < HTTP_RETRY_COUNT || isLastMission() ) {
							isShowingNetworkErrorPopup = true;
							Message msg = handler.obtainMessage();
							msg.what = 3;
							handler.sendMessage(msg);
						} else {
							isShowingNetworkErrorPopup = false;
						}
					} else {
						isSending = false;
						Message msg = handler.obtainMessage();
						msg.what = 1;
						handler.sendMessage(msg);
						isShowingNetworkErrorPopup = false;
					}
				} else {
					isShowingNetworkErrorPopup = false;
				}
				// Cleared at the end of every run, so the leave branches stop ignoring taps once
				// the submit finishes.
				isSubmitPending = false;
			}
		});
		// Set before the thread starts, so a tap arriving before run begins is already blocked.
		isSubmitPending = true;
		addthrd.start();
    }

	/**
	 * 200 with a body marks the mission status "4" and, for a non-retry submit, posts message 1 to
	 * finish; 200 with no body only clears isSending. Status 444 posts message 2, and any other
	 * status clears isSending and throws. Every path that does not throw returns null.
	 */
	ResponseHandler<String> mResponseHandler = new ResponseHandler<String>() {
		@Override
		public String handleResponse(final HttpResponse response)
				throws ClientProtocolException, IOException {
			String result = null;
			int statusCode = response.getStatusLine().getStatusCode();
			CLog.d("ijk_war", "상태코드는 ? " + statusCode);
			switch (statusCode) {
				case HttpStatus.SC_OK:
					HttpEntity entity;
					entity = response.getEntity();
					if (entity == null) {
						isSending = false;
						return null;
					}

					if (!doRetry) {
						Message msg = handler.obtainMessage();
						msg.what = 1;
						handler.sendMessage(msg);
					}
					// A successful response marks the mission status "4". The status checks
					// elsewhere treat that value as already completed, and they skip resubmitting
					// and finish with result 2001.
					PelrolixConfig.instance().getGloablEMC().get(mission_index).g_mission_status = "4";
					break;
				case 444:
					Message msg2 = handler.obtainMessage();
					msg2.what = 2;
					handler.sendMessage(msg2);
					break;
				default:
					isSending = false;
					throw new ClientProtocolException("ijk_war Unexpected response status: " + statusCode);
			}
			return result;
		}
	};

	/**
	 * Runs on the UI thread for results from the submit thread: 1 shows the completion toast, sets
	 * result 2001 with the mission index and finishes; 2 opens the multi-login alert; 3 offers a
	 * retry unless the screen is finishing.
	 */
	final Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				String g_mission_title = PelrolixConfig.instance().getGloablEMC().get(mission_index).g_mission_title;
				Toast.makeText(getApplicationContext(), getString(R.string.war_26,  g_mission_title), Toast.LENGTH_SHORT).show();
				CLog.d("ijk_war", "war four 미션 " + g_mission_title + " 완료");
				Intent intent = new Intent();
				intent.putExtra("war_mission_index", mission_index);
				setResult(2001, intent);
				finish();
				isSending = false;
			} else if (msg.what == 2) {
				Intent intent = new Intent(getApplicationContext(), AlertDialogMultiLoginActivity.class);
				// A new-task flag is needed because the activity is started from the application
				// context.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

				intent.putExtra("gcm_type", "444");
				intent.putExtra("gcm_message", "");
				startActivity(intent);
			} else if (msg.what == 3 && !isFinishing()) {
				AlertDialog.Builder dialog = new AlertDialog.Builder(CTWarMissionActivityFour.this);
				// The retry dialog cannot be dismissed; its only button resubmits with retries on,
				// so the failure counting continues.
				dialog.setMessage(R.string.war_82)
						.setCancelable(false)
						.setPositiveButton(R.string.war_83, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								doRetry = true;
								sendSubmitData();
							}
						});
				AlertDialog alert = dialog.create();
				alert.show();
			}
		}
	};

	/**
	 * Counts down one step per second on portfolio pages; below zero it resets the count and shows
	 * next in place of the seconds button.
	 */
	final Handler handlerSecondCount = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				--countSeconds;
				if (countSeconds < 0) {
					countSeconds = COUNT_SECONDS;
					mBtn_seconds.setVisibility(View.INVISIBLE);
					mBtn_next.setVisibility(View.VISIBLE);
				} else {
					mBtn_seconds.setText(""+countSeconds);
					handlerSecondCount.sendEmptyMessageDelayed(1, 1000);
				}
			}
		}
	};

	/**
	 * Delivered three seconds after the bars are shown, unless a newer show or hide removed it.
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
		// Intro and outro video keeps its position so onResume can seek back; audio is paused on
		// every page.
		if (currentState == WarState.INTRO || currentState == WarState.OUTRO) {
			if (mVideoView != null) {
				seekPosion = mVideoView.getCurrentPosition();
				mVideoView.pause();
			}
		}
		pauseMusic();
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Seeks the video back to the saved position without starting it, then resumes any paused
		// audio.
		if (currentState == WarState.INTRO || currentState == WarState.OUTRO) {
			if (mVideoView != null) {
				mVideoView.seekTo(seekPosion);
			}
		}
		resumeMusic();
	}

	/**
	 * Zoom gestures for the portfolio image. The image's screen rect is shifted by the root
	 * layout's window position so it shares coordinates with the event, which is relative to the
	 * layout.
	 */
	private void magnifyPortfolio(MotionEvent event) {
		mMissionPortfolio.getGlobalVisibleRect(recZoomLayout);
		int[] layoutLocation = new int[2];
		bitmap_layout_war_mission.getLocationInWindow(layoutLocation);
		recZoomLayout.offset(-layoutLocation[0], -layoutLocation[1]);
		float yTop = recZoomLayout.top;
		float xTop = recZoomLayout.left;
		// Touches above or to the left of the portfolio image are ignored.
		if (event.getX() < xTop || event.getY() < yTop) {
			return;
		}
		// Masking the action separates second-finger down and up events from first-finger ones.
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				newTime = System.currentTimeMillis();
				posX2Double = (int)event.getX();
				posY2Double = (int)event.getY();

				CLog.d("zoom", "double tap timeDiff is " + (newTime - oldTime));
				CLog.d("zoom", "double tap xDiff is " + Math.abs(posX2Double - posX1Double));
				CLog.d("zoom", "double tap yDiff is " + Math.abs(posY2Double - posY1Double));
				// Double tap when two downs fall within 200 ms and under 50 pixels on both axes:
				// downs at 1000 ms (100, 200) and 1150 ms (120, 210) give 150 ms, 20 and 10, so
				// the second one toggles zoom.
				if ((newTime - oldTime) <= MAX_DURATION && Math.abs(posX2Double-posX1Double) < doubleTapSensibility && Math.abs(posY2Double-posY1Double) < doubleTapSensibility) {
					CLog.d("zoom", "double tap  here!!!");
					doubleTapZoom(event);
				}
				// The current down becomes the reference for the next double-tap check.
				oldTime = newTime;
				posX1Double = posX2Double;
				posY1Double = posY2Double;
				handleTouchDown(event);
				break;
			case MotionEvent.ACTION_POINTER_DOWN:
				handleTouchPointDown(event);
				break;
			case MotionEvent.ACTION_MOVE:
				handleTouchMove(event);
				break;
			case MotionEvent.ACTION_POINTER_UP:
				mode = NONE;
				break;
			case MotionEvent.ACTION_UP:
				mode = NONE;
				break;
		}
	}

	/**
	 * From scale 1 it zooms to 5 about the tap point; at any other scale it returns to 1. With the
	 * image's left edge at 0, its top at 100 and a tap at (300, 400), the pivot becomes (300,
	 * 300), clamped to the image size.
	 */
	private void doubleTapZoom(MotionEvent event) {
		if (mMissionPortfolio.getScaleX() == 1f && mMissionPortfolio.getScaleY() == 1f) {
			float xTop = recZoomLayout.left;
			float yTop = recZoomLayout.top;

			float moveX = event.getX();
			float moveY = event.getY();
			float diffY = moveY - yTop ;
			CLog.d("zoom", "double tap!!! moveY is " + moveY);
			CLog.d("zoom", "double tap!!! yTop is " + yTop);
			CLog.d("zoom", "double tap!!! yDiff is " + diffY);

			float centerX = moveX - xTop;
			if (centerX > mMissionPortfolio.getWidth()) {
				centerX = mMissionPortfolio.getWidth();
			}
			if (centerX < 0) {
				centerX = 0;
			}
			if (diffY > mMissionPortfolio.getHeight()) {
				diffY = mMissionPortfolio.getHeight();
			}
			if (diffY < 0) {
				diffY = 0;
			}
			mMissionPortfolio.setPivotX(centerX);
			mMissionPortfolio.setPivotY(diffY);
			mMissionPortfolio.setScaleX(zoomMaxRatio);
			mMissionPortfolio.setScaleY(zoomMaxRatio);
		} else {
			mMissionPortfolio.setScaleX(zoomMinRatio);
			mMissionPortfolio.setScaleY(zoomMinRatio);
		}
	}

	/**
	 * Records the first finger's start and arms dragging.
	 */
	private  void handleTouchDown(MotionEvent event) {
		posX1 = (int) event.getX();
		posY1 = (int) event.getY();
		mode = DRAG;
		CLog.d("zoom", "mode=DRAG");
	}

	/**
	 * Dragging moves the pivot opposite the finger, scaled by 2 divided by the current scale: at
	 * scale 5 a 50-pixel move right shifts a pivot at 300 to 300 - 50 * 2 / 5 = 280. The pivot
	 * stays within the image size, and the reference point moves only after a move passes the
	 * 20-pixel margin.
	 */
	private void handleTouchMove(MotionEvent event) {
		if (mode == DRAG) {
			posX2 = (int) event.getX();
			posY2 = (int) event.getY();
			if (Math.abs(posX2 - posX1) > dragMargin || Math.abs(posY2 - posY1) > dragMargin) {
				float xDiff = posX2 - posX1;
				float yDiff = posY2 - posY1;
				CLog.d("zoom", "drag!!! diffX is " + xDiff + "/diffY is " + yDiff);

				float moveX = mMissionPortfolio.getPivotX() - xDiff * dragSensibility / mMissionPortfolio.getScaleX();
				float moveY = mMissionPortfolio.getPivotY() - yDiff * dragSensibility / mMissionPortfolio.getScaleY();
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
				CLog.d("zoom", "drag!!! diffX is " + xDiff + "/diffY is " + yDiff);
			}
		} else if (mode == ZOOM) {
			// Spreading fingers adds (newDist - oldDist) / 500 to the scale, capped at 5; oldDist
			// then follows the fingers so each step counts only the new spread.
			newDist = spacing(event);
			CLog.d("zoom", "newDist=" + newDist);
			CLog.d("zoom", "oldDist=" + oldDist);
			if (newDist - oldDist > zoomMargin) {
				if ((newDist -  oldDist) / zoomSensibility > zoomMaxRatio) {
					zoomRatio = zoomMaxRatio;
				} else {
					zoomRatio = (newDist -  oldDist) / zoomSensibility;
				}
				zoomRatio = mMissionPortfolio.getScaleX() + zoomRatio;
				if (zoomRatio > zoomMaxRatio) {
					zoomRatio = zoomMaxRatio;
				}
				CLog.d("zoom", "zoom in!!! zoomRatio is " + zoomRatio);
				oldDist = newDist;

				// While still unscaled, the pivot is set to the finger position, clamped to the
				// image size, so the first zoom centres on the touch.
				if (mMissionPortfolio.getScaleX() == 1f && mMissionPortfolio.getScaleY() == 1f) {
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
			} else if (oldDist - newDist > zoomMargin){
				if ((oldDist - newDist) / zoomSensibility > zoomMaxRatio) {
					zoomRatio = zoomMaxRatio;
				} else {
					zoomRatio = (oldDist - newDist) / zoomSensibility;
				}
				zoomRatio = mMissionPortfolio.getScaleX() - zoomRatio;
				if (zoomRatio < zoomMinRatio) {
					zoomRatio = zoomMinRatio;
				}
				CLog.d("zoom", "zoom out!!! zoomRatio is " + zoomRatio);
				oldDist = newDist;

				if (mMissionPortfolio.getScaleX() == 1f && mMissionPortfolio.getScaleY() == 1f) {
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
	 * Distance between the first two pointers; it needs two pointers down, which the ZOOM mode set
	 * by a second finger provides.
	 */
	private float spacing(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}

	/**
	 * A second finger starts zooming with both distances equal, so nothing changes until the
	 * spread moves by more than the margin.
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
	 * Restores scale 1 and leaves the pivot where it was.
	 */
	private void clearZoomRatio() {
		mMissionPortfolio.setScaleX(zoomMinRatio);
		mMissionPortfolio.setScaleY(zoomMinRatio);
	}

	/**
	 * True when this mission is the last entry in the global mission list.
	 */
	private boolean isLastMission() {
		if (PelrolixConfig.instance().getGloablEMC().size() == mission_index + 1) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Showing fades both bars in over 200 ms and restarts the three-second auto-hide; hiding fades
	 * them out over 500 ms and cancels it. Visibility is set only when each fade ends.
	 */
	private void showTopBottomLayout(boolean showing) {
		if (showing) {
			handlerShowTopBottom.removeMessages(1);
			handlerShowTopBottom.sendEmptyMessageDelayed(1, 3000);

			war_top_layout.animate()
					.alpha(1f)
					.setDuration(200)
					.setListener(new AnimatorListenerAdapter() {
						@Override
						public void onAnimationEnd(Animator animation) {
							super.onAnimationEnd(animation);
							war_top_layout.setVisibility(View.VISIBLE);
						}
					});

			war_bottom_layout.animate()
					.alpha(1f)
					.setDuration(200)
					.setListener(new AnimatorListenerAdapter() {
						@Override
						public void onAnimationEnd(Animator animation) {
							super.onAnimationEnd(animation);
							war_bottom_layout.setVisibility(View.VISIBLE);
						}
					});
		} else {
			handlerShowTopBottom.removeMessages(1);

			war_top_layout.animate()
					.alpha(0f)
					.setDuration(500)
					.setListener(new AnimatorListenerAdapter() {
						@Override
						public void onAnimationEnd(Animator animation) {
							super.onAnimationEnd(animation);
							war_top_layout.setVisibility(View.INVISIBLE);
						}
					});

			war_bottom_layout.animate()
					.alpha(0f)
					.setDuration(500)
					.setListener(new AnimatorListenerAdapter() {
						@Override
						public void onAnimationEnd(Animator animation) {
							super.onAnimationEnd(animation);
							war_bottom_layout.setVisibility(View.INVISIBLE);
						}
					});
		}
	}

	/**
	 * Plays the mp3 that shares the page file's base name: page1.png leads to page1.mp3 in the
	 * content folder. MediaPlayer.create is used for the first player, and later calls reset,
	 * reload and start the same player. A load failure on reuse is logged and no audio plays.
	 */
	private void startMusic(String image_file_name) {
		if (image_file_name == null || image_file_name.equals("")) {
			return;
		}
		image_file_name = image_file_name.substring(0, image_file_name.lastIndexOf("."));
		pathImage = getContentsPath() + image_file_name + ".mp3";
		CLog.d("ijk_ict", "mp3 is " + pathImage);
		imgFile  = new File(pathImage);
		if (imgFile != null) {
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

	/**
	 * Stops playback; the next startMusic resets the player before loading a new file.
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
	 * Called from onResume; restarts the player at its current position when it is not already
	 * playing.
	 */
	private void resumeMusic() {
		if (mp != null) {
			if (!mp.isPlaying()){ //재생중이 아니면
				int pausePosition = mp.getCurrentPosition(); //현재 음악의 중지된 위치를 받아옵니다.
				mp.seekTo(pausePosition); //시작위치를 음악이 중지됐던 중간부분으로 설정합니다.
				mp.start(); //음악을 시작합니다.
			}
		}
	}
}
