/*
 * Runs one photo mission as a series of full-screen pages: an optional intro (an image with
 * narration, or a video), the explanation pages, a question page where the user attaches a camera
 * or gallery photo, optional portfolio pages with a countdown, and an optional outro. The pages
 * come from one WarQnAPhotoDBAdapter row read in onCreate. onClick moves a WarState machine
 * forward or back, and showPrgoressPage sizes the progress bar from currentMissionIndex and
 * totalMissionCount. Leaving the question page renders the photo layout to a bitmap, saves it with
 * a thumbnail, uploads both on a worker thread and then posts their URLs to the server; the worker
 * threads hand UI work to handler, which runs on the main thread. The chosen photo's path is kept
 * in SharedPreferences per user id, edu code and mission index, so it reappears when the screen is
 * reopened, and portfolio images get pinch and double-tap zoom when PelrolixConfig enables it.
 */
package net.pelrolix.activity;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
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
import android.text.format.DateFormat;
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

import com.amazonaws.mobileconnectors.s3.transfermanager.TransferManager;
import com.amazonaws.mobileconnectors.s3.transfermanager.Upload;

import soldelix.apiclass.PelrolixConfig;
import soldelix.apiclass.HTTP_Network;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.pelrolix.R;
import net.pelrolix.adapter.WarQnAPhotoDBAdapter;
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
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements View.OnClickListener so that one onClick serves every button and tappable view; the
 * next, next-mission and again buttons share a single path through it.
 */
public class CTWarMissionActivityPhoto  extends AppCompatActivity implements View.OnClickListener{
	/**
	 * Hides Activity.RESULT_CANCELED with the same value 0, so the camera result check in
	 * onActivityResult compares against the platform's cancel code.
	 */
	public static final int RESULT_CANCELED = 0;

	@SuppressWarnings("unused")
	private final String TAG = "WarMissionActivityPhoto";

	/**
	 * Position of this mission in PelrolixConfig's global mission list, read from the
	 * "war_mission_index" extra with -1 as the default. It is used to read the title, status and
	 * codes, to build the saved-photo key and to tell whether this is the last mission.
	 */
	private int mission_index;
	/**
	 * Selects the database row in queryMissionPhoto and names the last folder in getContentsPath.
	 */
	private String mission_code;
	private TextView tv_title;
	private ImageButton mBtn_back = null;
	private Button mBtn_next = null;
	/**
	 * Portfolio pages hide the next button behind this countdown button. handlerSecondCount lowers
	 * countSeconds once a second, and once the value drops below zero it restores COUNT_SECONDS
	 * and shows the next button again.
	 */
	private Button mBtn_seconds=null;
	private final int COUNT_SECONDS=5;
	private int countSeconds=COUNT_SECONDS;
	private Button mBtn_prev = null;

	private VideoView mVideoView;
	/**
	 * One narration player shared by startMusic, stopMusic, pauseMusic and resumeMusic; it is
	 * created on the first successful MediaPlayer.create and released in onDestroy.
	 */
	private MediaPlayer mp;

	private ImageView mMissionIntro;
	private ImageView mMissionOutro;
	private ImageView mMissionDesc;
	private ImageView mMissionPortfolio;

	/**
	 * Scratch fields reused by each page change and by startMusic, which overwrites them with the
	 * narration path; read them only right after setting them.
	 */
	private File imgFile;
	private String pathImage;
	/**
	 * Bitmap of the content page currently on screen; page changes recycle it before decoding the
	 * next file into it.
	 */
	private Bitmap imageBitmap;
	/**
	 * Render of the question photo layout and its scaled thumbnail, built in onClick for upload
	 * and recycled once both files are written.
	 */
	private Bitmap pBitmap;
	private Bitmap pBitmapThumb;
	/**
	 * The user's photo as shown in iv_war_add_photo, either scaled by setImage or loaded through
	 * MediaStore and then rotated by its EXIF orientation.
	 */
	private Bitmap imageBitmapPhoto;

	/**
	 * Explanation image names in the order of their JSON keys "1", "2" and so on. The current
	 * index points at the page on screen and moves one past the end when the question page is
	 * reached.
	 */
	private List<String> explainArrary;
	private int explainArraryCurrentIndex;
	private int explainArrarySize;

	/**
	 * Portfolio image names, filled the same way from mDBA_portfolio_img; if parsing fails the
	 * size stays 0, which doAfterFinishingUpload treats as having no portfolio.
	 */
	private List<String> portfolioArrary;
	private int portfolioArraryCurrentIndex;
	private int portfolioArrarySize;

	/**
	 * Pages in their forward order; onClick looks at currentState for both the next and the prev
	 * direction.
	 */
	private enum WarState{
		INTRO, DESC, QUESTION, PORTFOLIO, OUTRO
	};

	private WarState currentState;
	private RelativeLayout war_top_layout;
	private RelativeLayout war_bottom_layout;
	private LinearLayout mMissionQuestion;
	private LinearLayout mMissionQuestionOX;
	private LinearLayout mMissionQuestionShort;
	private LinearLayout mMissionQuestionLine;
	private RelativeLayout mMissionQuestionPhoto;

	/**
	 * Copies of the mission row's columns made by queryMissionPhoto. The has_ flags and type flags
	 * mean yes or image when they equal 1, and any other value means no or video.
	 */
	private WarQnAPhotoDBAdapter mDBA;
	private int mDBAIndex;
	private String mDBA_mission_code;
	private int mDBA_has_intro;
	private int mDBA_intro_type;
	private String mDBA_intro_media;
	private int mDBA_has_closing;
	private int mDBA_closing_type;
	private String mDBA_closing_media;
	private String mDBA_explain_image;
	private String mDBA_qnabody_img;
	private String mDBA_portfolio_img;

	/**
	 * Flags derived from the mDBA_ columns in onCreate and read by every page change.
	 */
	private boolean mIsIntroExisted;
	private boolean mIsIntroImage;
	private boolean mIsOutroExisted;
	private boolean mIsOutroImage;

	/**
	 * Spinner shown by uploadPhotoThread; handler messages 3, 5 and 6 dismiss it and set it to
	 * null.
	 */
	private ProgressDialog HProgressDialog;

	private Button war_btn_again;
	private Button war_btn_next_mission;
	private Animation startAnimation;
	private ImageView iv_war_add_photo;
	private Button vp_btn_war_input_photo;
	private TextView tv_btn_war_input_photo;
	private Uri outputFileUriFromSelection;
	/**
	 * Read descriptor of the last photo opened through MediaStore; on API 24 and above its EXIF
	 * orientation is read from it.
	 */
	private ParcelFileDescriptor inputPFD;

	/**
	 * The progress bar: a background and a point whose width showPrgoressPage sets to the share of
	 * pages reached.
	 */
	private RelativeLayout war_rl_page_progress_bar_bg;
	private RelativeLayout war_rl_page_progress_bar_point;
	/**
	 * Pages counted for the progress bar. currentMissionIndex is 1-based and changes by one with
	 * each page step in either direction.
	 */
	private int totalMissionCount;
	private int currentMissionIndex;
	private android.app.AlertDialog.Builder builder = null;
	/**
	 * Request code for the camera intent; the gallery picker uses 101 instead, passed through
	 * showPicUI.
	 */
	private final int CAPTURE_IMAGE_FROM_SELECTION = 701;
	/**
	 * Camera target path when the SAF branch is off; mCurrentPhotoPath is the createImageFile
	 * target when it is on, and only mCurrentPhotoPath survives recreation through
	 * onSaveInstanceState.
	 */
	private String mFilePathFromSelection;
	private String mCurrentPhotoPath;
	private String galleryFileName;
	/**
	 * URLs of the uploaded photo and thumbnail, set by uploadPhoto and sent as work_img and
	 * work_thum_img. Handler message 3 empties both.
	 */
	private String img_MyAWS3Urls = "";
	private String img_MyAWS3ThumUrls = "";
	/**
	 * Local files handed to the upload; in the multipart branch uploadPhoto updates them to the
	 * renamed paths, so a retry from message 5 uses the current names.
	 */
	private String filePathUpload;
	private String filePathThumbUpload;
	/**
	 * isSending keeps repeated next taps from starting a second close or submit. isSubmitPending
	 * is set for the whole life of a sendSubmitData thread and is volatile because that thread
	 * clears it while the main thread reads it.
	 */
	private boolean isSending = false;
	private volatile boolean isSubmitPending = false;
	/**
	 * Video position saved in onPause and restored in onResume for the intro and outro pages.
	 */
	private int seekPosion = 0;
	/**
	 * S3 transfer manager obtained for the REAL and TEST server types and shut down after both
	 * uploads succeed.
	 */
	private TransferManager manager;
	/**
	 * Blocks repeat next taps on the question page while a photo is being saved and uploaded.
	 */
	private boolean isSendingForPhoto = false;
	/**
	 * X position of the last ACTION_DOWN, shared by both swipe listeners to tell a tap from a
	 * swipe.
	 */
	private float xAtDown = 0;
	/**
	 * Failed submissions made with doRetry set. Once it reaches HTTP_RETRY_COUNT on a mission that
	 * is not the last, the retry popup stops appearing, and the next submit is sent with doRetry
	 * cleared.
	 */
	private int httpFailCount = 0;
	private boolean doRetry = false;
	private final int HTTP_RETRY_COUNT = 2;
	/**
	 * True while the submit-failure popup from handler message 4 may be showing; on the last
	 * mission it makes onClick ignore next taps.
	 */
	private boolean isShowingNetworkErrorPopup = false;
	/**
	 * Failed upload attempts on this screen. No code in this class resets it, so the first failure
	 * asks to retry (message 5) and every later failure gives up (message 3).
	 */
	private int uploadFailCount = 0;
	/**
	 * The first layout receives tap and swipe gestures for the pages; the second is the photo
	 * question layout that is rendered into the uploaded image.
	 */
	private RelativeLayout bitmap_layout_war_mission;
	private RelativeLayout bitmap_layout_war_mission_photo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The camera app may cause this activity to be recreated, so the SAF capture path saved in
		// onSaveInstanceState is restored before anything else.
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			mCurrentPhotoPath = savedInstanceState.getString("mCurrentPhotoPath");
		}
		// requestWindowFeature has to come before setContentView; once content is set, the window
		// feature can no longer be changed.
		super.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.ct_act_war_mission);
		// The code below reads PelrolixConfig's global edu list through getContentsPath,
		// getPhotoPath and savePhotoPath. Without that list the app clears this task's activities,
		// starts Intro and ends the process with System.exit instead of building the screen.
		if(PelrolixConfig.instance().getGlobalEC()==null||PelrolixConfig.instance().getGlobalEC().size()==0) {
			CLog.d("ijk_ct", "payment error 3 - Photo");
			finishAffinity();
			Intent globalTaskIntent = new Intent(this, Intro.class);
			startActivity(globalTaskIntent);
			System.exit(0);
		}else{

			/*[START] 라이프 사이클 관련 설정 */
			war_top_layout = (RelativeLayout) findViewById(R.id.war_top_layout);
			war_bottom_layout = (RelativeLayout) findViewById(R.id.war_bottom_layout);
			// Showing the bars also schedules them to hide after 3000 ms through
			// handlerShowTopBottom.
			showTopBottomLayout(true);
			startAnimation  = AnimationUtils.loadAnimation(getApplicationContext(),R.anim.ct_blink_button);

			war_btn_again = (Button) findViewById(R.id.war_btn_again);
			// The again and next-mission buttons stay hidden until the outro is reached.
			war_btn_again.setVisibility(View.INVISIBLE);
			war_btn_again.setOnClickListener(this);
			war_btn_next_mission = (Button) findViewById(R.id.war_btn_next_mission);
			war_btn_next_mission.setVisibility(View.INVISIBLE);
			war_btn_next_mission.setOnClickListener(this);
		/*[END ] 라이프 사이클 관련 설정 */

			// At first, get bundle
			Intent intent = getIntent();
			//Get paramter
			mission_index = intent.getIntExtra("war_mission_index", -1);
			mission_code = intent.getStringExtra("war_mission_code");
			// Must run before the JSON parsing below, because it fills mDBA_explain_image and
			// mDBA_portfolio_img. With no row those values are empty strings, the JSONObject
			// constructor throws, and the catch leaves the size at 0.
			queryMissionPhoto(mission_code);
			JSONObject row = null;

			try {

				// The column holds a JSON object keyed "1" to "n". For example,
				// {"1":"a.png","2":"b.png"} gives size 2 and the list [a.png, b.png]; the keys
				// must run in sequence from "1", because each one is fetched by number.
				row = new JSONObject(mDBA_explain_image);
				explainArrarySize = row.length();
				explainArrary = new ArrayList<String>();
				for (int i = 0; i < explainArrarySize; i++) {
					explainArrary.add(row.getString(String.valueOf(i + 1)));
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}

			try {

				row = new JSONObject(mDBA_portfolio_img);
				portfolioArrarySize = row.length();
				portfolioArrary = new ArrayList<String>();
				for (int i = 0; i < portfolioArrarySize; i++) {
					portfolioArrary.add(row.getString(String.valueOf(i + 1)));
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}

			bitmap_layout_war_mission= (RelativeLayout)findViewById(R.id.bitmap_layout_war_mission);
			bitmap_layout_war_mission_photo= (RelativeLayout)findViewById(R.id.bitmap_layout_war_mission_photo);
			// Because the view is clickable, it still takes the gesture after the listener returns
			// false on ACTION_DOWN, so the matching ACTION_UP comes back to this listener.
			bitmap_layout_war_mission.setClickable(true);
			bitmap_layout_war_mission.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// On portfolio pages with zoom enabled, every event goes to the pinch and
					// double-tap handler and swipes do nothing.
					if(PelrolixConfig.instance().getMagnifyPortfolio()&&currentState==WarState.PORTFOLIO) {
						magnifyPortfolio(v, event);
						return true;
					}else {
						// Returning false on ACTION_DOWN leaves the event to the view's own
						// handling; only ACTION_UP decides what the gesture was.
						if (event.getAction() == MotionEvent.ACTION_DOWN) {
							xAtDown = event.getX();

							CLog.d("ijk", "act_war_mission onTouch ACTION_DOWN x is " + xAtDown);

							return false;
						} else if (event.getAction() == MotionEvent.ACTION_UP) {
							float x = event.getX();
							float xDelta = Math.abs(xAtDown - x);
							CLog.d("ijk", "act_war_mission onTouch ACTION_UP x is " + x);
							CLog.d("ijk", "act_war_mission onTouch ACTION_UP xDelta is " + xDelta);

							// A horizontal travel under 50 px counts as a tap and toggles the
							// bars. For example, down at x=300 and up at x=200 gives a delta of
							// 100 with x below xAtDown, so the next button is clicked, but only if
							// it is visible.
							if (50 > xDelta) {
								CLog.d("ijk", "act_war_mission onTouch touch");
								if (war_bottom_layout.getVisibility() == View.VISIBLE) {
									showTopBottomLayout(false);
								} else {
									showTopBottomLayout(true);
								}
								return false;
							} else if (x < xAtDown) {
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
						// Swipes and every other event, ACTION_MOVE included, return true so that
						// they do not also register as a click.
						return true;
					}
				}
			});

		/*[START] Set Title */
			tv_title = (TextView) findViewById(R.id.tv_title);
			// The title comes from the mission list entry at mission_index, not from the database
			// row.
			tv_title.setText(PelrolixConfig.instance().getGloablEMC()
					.get(mission_index).g_mission_title);
		/*[END] Set Title */

			war_rl_page_progress_bar_bg = (RelativeLayout)findViewById(R.id.war_rl_page_progress_bar_bg);
			war_rl_page_progress_bar_point = (RelativeLayout)findViewById(R.id.war_rl_page_progress_bar_point);

		/*[START] Set Button Listener */
			mBtn_back = (ImageButton) findViewById(R.id.war_btn_back);
			mBtn_back.setOnClickListener(this);

			mBtn_next = (Button) findViewById(R.id.war_btn_next);
			mBtn_next.setOnClickListener(this);

			mBtn_seconds=(Button)findViewById(R.id.war_btn_seconds);
			mBtn_seconds.setVisibility(View.INVISIBLE);


			// There is no page before the first one, so prev starts hidden.
			mBtn_prev = (Button) findViewById(R.id.war_btn_prev);
			mBtn_prev.setOnClickListener(this);
			mBtn_prev.setVisibility(View.INVISIBLE);
		/*[END] Set Button Listener */

		/*[START] Contents View */
			mVideoView = (VideoView) findViewById(R.id.war_vv_surface_view);
			mMissionIntro = (ImageView) findViewById(R.id.war_iv_intro);
			mMissionOutro = (ImageView) findViewById(R.id.war_iv_outro);
			mMissionDesc = (ImageView) findViewById(R.id.war_lv_desc);
			mMissionPortfolio = (ImageView) findViewById(R.id.war_lv_portfolio);
			// The explanation view stays hidden until the intro is left, or until the no-intro
			// branch below shows it.
			mMissionDesc.setVisibility(View.GONE);

			// A -1 from queryMissionPhoto (no row) is treated like 0: no intro or outro, and a
			// video type.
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

			// The first page is the intro when there is one, otherwise the first explanation page.
			if (mIsIntroExisted == true) {
				currentState = WarState.INTRO;
				if (mIsIntroImage == true) {
					//Image
					mVideoView.setVisibility(View.GONE);
					// Media names are file names inside the mission's content folder. startMusic
					// plays an .mp3 with the same base name as the image.
					pathImage = getContentsPath() + mDBA_intro_media;
					imgFile = new File(pathImage);
					if (imgFile.exists()) {
						imageBitmap = BitmapFactory.decodeFile(imgFile
								.getAbsolutePath());
						mMissionIntro.setImageBitmap(imageBitmap);
					}

					stopMusic();
					startMusic(mDBA_intro_media);

				} else {
					//Video
					mMissionIntro.setVisibility(View.GONE);
					pathImage = getContentsPath() + mDBA_intro_media;
					setVideoView("file://" + pathImage);
					mVideoView.start();
					// The intro and outro videos may rotate with the sensor; the other pages set
					// portrait when they are entered.
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
				}
			} else {
				//From the desc page
				currentState = WarState.DESC;
				mVideoView.setVisibility(View.GONE);
				mMissionIntro.setVisibility(View.GONE);
				// This branch needs at least one explanation page, because it reads entry 0
				// directly.
				pathImage = getContentsPath() + explainArrary.get(0);
				explainArraryCurrentIndex = 0;
				imgFile = new File(pathImage);
				if (imgFile.exists()) {
					imageBitmap = BitmapFactory.decodeFile(imgFile
							.getAbsolutePath());
					mMissionDesc.setImageBitmap(imageBitmap);
				}
				mMissionDesc.setVisibility(View.VISIBLE);
				mBtn_prev.setVisibility(View.INVISIBLE);

				stopMusic();
				startMusic(explainArrary.get(0));
			}
		/*[END] Contents View */

		/*[START] Qustion View*/
			mMissionQuestion = (LinearLayout) findViewById(R.id.war_rl_question);
			// All question layouts start hidden; the photo question layout appears once the last
			// explanation page is passed.
			mMissionQuestion.setVisibility(View.GONE);

			mMissionQuestionOX = (LinearLayout) findViewById(R.id.war_rl_question_ox);
			mMissionQuestionOX.setVisibility(View.GONE);

			mMissionQuestionShort = (LinearLayout) findViewById(R.id.war_rl_question_short);
			mMissionQuestionShort.setVisibility(View.GONE);

			mMissionQuestionLine = (LinearLayout) findViewById(R.id.war_rl_question_line);
			mMissionQuestionLine.setVisibility(View.GONE);

			mMissionQuestionPhoto = (RelativeLayout) findViewById(R.id.war_rl_question_photo);
			mMissionQuestionPhoto.setVisibility(View.GONE);

			// The add-photo button and its label both open the camera or gallery choice through
			// onClick.
			vp_btn_war_input_photo = (Button)findViewById(R.id.vp_btn_war_input_photo);
			vp_btn_war_input_photo.setOnClickListener(this);
			vp_btn_war_input_photo.setVisibility(View.VISIBLE);

			tv_btn_war_input_photo = (TextView)findViewById(R.id.tv_btn_war_input_photo);
			tv_btn_war_input_photo.setOnClickListener(this);
			tv_btn_war_input_photo.setVisibility(View.VISIBLE);

			iv_war_add_photo = (ImageView)findViewById(R.id.iv_war_add_photo);
			iv_war_add_photo.setOnClickListener(this);
			// The photo preview stays invisible until a photo has been loaded, either here from
			// the saved path or later in onActivityResult.
			iv_war_add_photo.setVisibility(View.INVISIBLE);
			iv_war_add_photo.setClickable(true);
			// The same swipe handling as the page layout, except that a tap returns false on
			// ACTION_UP, so the view's click handling runs and onClick opens the photo choice.
			iv_war_add_photo.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if(PelrolixConfig.instance().getMagnifyPortfolio()&&currentState==WarState.PORTFOLIO) {
						magnifyPortfolio(v, event);
						return true;
					}else {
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
							} else if (x < xAtDown) {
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

			//*[START] photo setImage*//
			pathImage = getPhotoPath();
			if (!pathImage.equals("not_found")) {
				imgFile = new File(pathImage);
				if (imgFile.exists()) {
					boolean isBiggerImage = false;
					// Without the SAF branch, setImage reads the file directly. With it, the path
					// is mapped to a MediaStore content URI and the bitmap is read through the
					// content resolver.
					if(!PelrolixConfig.instance().checkOsVersionForSaf()) {
						setImage();
					}else{
						outputFileUriFromSelection = getUriFromPath(pathImage);
						try {
							imageBitmapPhoto = MediaStore.Images.Media.getBitmap(this.getContentResolver(), outputFileUriFromSelection);
							inputPFD = getContentResolver().openFileDescriptor(outputFileUriFromSelection,"r");

							// A photo larger than the configured maximum in either dimension is
							// loaded but not shown, so the input button stays visible.
							if((imageBitmapPhoto.getHeight() > PelrolixConfig.instance().getCameraImageHeightMax() || imageBitmapPhoto.getWidth() > PelrolixConfig.instance().getCameraImageWidthMax())){
								isBiggerImage = true;
							}
						} catch (Exception e) {
							e.printStackTrace();
						}

						// ExifInterface can be built from a FileDescriptor only from API 24 on, so
						// older versions keep the bitmap unrotated.
						if (Build.VERSION.SDK_INT >= 24 && inputPFD != null) {
							ExifInterface exif = null;
							FileDescriptor fileDescriptor = inputPFD.getFileDescriptor();
							try {
								exif = new ExifInterface(fileDescriptor);
							} catch (IOException e) {
								e.printStackTrace();
							}
							// A missing EXIF reader falls back to ORIENTATION_NORMAL, which gives
							// no rotation.
							int orientation = exif != null ? exif.getAttributeInt(android.media.ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL) : ExifInterface.ORIENTATION_NORMAL;
							int degreeVal = CUUtil.exifOrientationToDegrees(orientation);
							imageBitmapPhoto = CUUtil.rotate(imageBitmapPhoto, degreeVal);
						}

					}

					if(!isBiggerImage){
						iv_war_add_photo.setImageBitmap(imageBitmapPhoto);
						iv_war_add_photo.setScaleType(ImageView.ScaleType.FIT_CENTER);
						iv_war_add_photo.setVisibility(View.VISIBLE);
						vp_btn_war_input_photo.setVisibility(View.INVISIBLE);
					}
				}
			}
			//*[END] photo setImage*//

		/*[END] Qustion View*/

			totalMissionCount = 0;
			currentMissionIndex = 1;

			if (mIsIntroExisted == true) {
				totalMissionCount++;
			}
			totalMissionCount = totalMissionCount + explainArrarySize;
			totalMissionCount++;
			totalMissionCount = totalMissionCount + portfolioArrarySize;
			if (mIsOutroExisted == true) {
				totalMissionCount++;
			}
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Keeps the createImageFile path across recreation while the camera app is in front;
		// onCreate reads it back under the same key.
		super.onSaveInstanceState(outState);
		outState.putString("mCurrentPhotoPath", mCurrentPhotoPath);
	}

	/**
	 * Finds the MediaStore row whose DATA column matches filePath and builds its content URI from
	 * the external images URI plus "/" and the _ID. For example, a row with _ID 42 gives that URI
	 * followed by "/42". The first matching row wins.
	 */
	private Uri getUriFromPath(String filePath){
		long photoId;
		Uri photoUri = MediaStore.Images.Media.getContentUri("external");
		String[] projection = {MediaStore.Images.ImageColumns._ID};
		Cursor cursor = this.getContentResolver().query(photoUri, projection, MediaStore.Images.ImageColumns.DATA + " LIKE ?", new String[] { filePath }, null);
		cursor.moveToFirst();
		int columnIndex = cursor.getColumnIndex(projection[0]);
		photoId = cursor.getLong(columnIndex);
		cursor.close();
		return Uri.parse(photoUri.toString() + "/" + photoId);
	}

	/**
	 * Views have no size until layout, so the progress bar is sized again when the window gains or
	 * loses focus, once the background has its real width.
	 */
	public void onWindowFocusChanged(boolean hasFocus) {
		showPrgoressPage();
		super.onWindowFocusChanged(hasFocus);
	}

	/**
	 * Confirmation before leaving. The positive button finishes the activity, the negative one
	 * only closes the dialog, and the dialog cannot be cancelled from outside.
	 */
	private void showBackPopup() {
		android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
		builder.setTitle(R.string.ct_string_227);
		builder.setMessage(getString(R.string.ct_string_226))
				.setCancelable(false)
				.setPositiveButton(getString(R.string.csf_op3),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
																							 int id) {
								finish();
							}
						})
				.setNegativeButton(getString(R.string.csf_op4),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
																							 int id) {
							}
						});
		android.app.AlertDialog alert = builder.create();
		alert.show();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent evt) {
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				showBackPopup();
				return false;
			default:
				return super.onKeyDown(keyCode, evt);
		}
	}

	/**
	 * Dispatches by view. The photo views open the source choice, back asks for confirmation, and
	 * next and prev step through the WarState pages, each step recycling the previous bitmap,
	 * loading the new image, updating the progress bar and switching the narration.
	 */
	@Override
	public void onClick(View v) {
		if(v == iv_war_add_photo){
			showChoiceList();
		}else if(v == vp_btn_war_input_photo || v == tv_btn_war_input_photo){
			showChoiceList();
		}else if(v == mBtn_back) {
			showBackPopup();
		}else if(v == mBtn_next || v == war_btn_next_mission || v == war_btn_again) {
			// The portfolio zoom is reset before any page change so that the next image starts at
			// scale 1.
			if(PelrolixConfig.instance().getMagnifyPortfolio()){
				clearZoomRatio();
			}

			// While a submit-failure popup may be up on the last mission, next taps are ignored,
			// so the popup's resend button is the only way forward.
			if(isShowingNetworkErrorPopup&&isLastMission()){
				return;
			}

			// Leaving the intro either frees the intro image or stops the video, then opens
			// explanation page 0 with prev visible, since there is now a page behind it.
			if (currentState == WarState.INTRO) {
				if (mIsIntroImage == true) {
					mMissionIntro.setVisibility(View.GONE);
					// The bitmap is recycled only after the view is hidden and its background
					// cleared, so no visible view still draws it.
					mMissionIntro.setBackground(null);
					if(imageBitmap!=null) {
						imageBitmap.recycle();
					}
					System.gc();
				} else {
					mVideoView.stopPlayback();
					mVideoView.setVisibility(View.GONE);
				}

				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				currentState = WarState.DESC;

				currentMissionIndex ++;
				showPrgoressPage();

				pathImage = getContentsPath() + explainArrary.get(0);
				explainArraryCurrentIndex = 0;
				imgFile = new File(pathImage);
				if (imgFile.exists()) {
					imageBitmap = BitmapFactory.decodeFile(imgFile
							.getAbsolutePath());
					mMissionDesc.setImageBitmap(imageBitmap);
				}
				mMissionDesc.setVisibility(View.VISIBLE);
				mBtn_prev.setVisibility(View.VISIBLE);

				stopMusic();
				startMusic(explainArrary.get(0));

			} else if (currentState == WarState.DESC) {
				// With 3 explanations, the index goes 0 → 1 → 2 on the pages and reaches 3 on the
				// next tap, which is at least the size, so the question page opens.
				explainArraryCurrentIndex++;
				if (explainArraryCurrentIndex >= explainArrarySize) {
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
					currentState = WarState.QUESTION;

					//*[START] Progress Bar*//
					currentMissionIndex ++;
					showPrgoressPage();
					//*[END] Progress Bar*//

					mMissionDesc.setVisibility(View.GONE);
					if(imageBitmap!=null) {
						imageBitmap.recycle();
					}
					mMissionDesc.setBackground(null);
					System.gc();
					// The question image becomes the background of the photo question layout, so
					// it is part of the drawing cache rendered for the upload.
					pathImage = getContentsPath() + mDBA_qnabody_img;
					imgFile = new File(pathImage);
					if (imgFile.exists()) {
						imageBitmap = BitmapFactory.decodeFile(imgFile
								.getAbsolutePath());
						BitmapDrawable background = new BitmapDrawable(imageBitmap);
						mMissionQuestionPhoto.setBackground(background);
					}
					mMissionQuestionPhoto.setVisibility(View.VISIBLE);

					mBtn_prev.setVisibility(View.VISIBLE);

					stopMusic();
					startMusic(mDBA_qnabody_img);

				} else {

					// The previous page's bitmap is recycled and detached before the next one is
					// decoded into the same field.
					if(imageBitmap!=null) {
						imageBitmap.recycle();
					}
					mMissionDesc.setImageBitmap(null);
					pathImage = getContentsPath() + explainArrary.get(explainArraryCurrentIndex);
					imgFile = new File(pathImage);
					if (imgFile.exists()) {
						imageBitmap = BitmapFactory.decodeFile(imgFile
								.getAbsolutePath());
						mMissionDesc.setImageBitmap(imageBitmap);
					}
					mBtn_prev.setVisibility(View.VISIBLE);

					currentMissionIndex ++;
					showPrgoressPage();

					stopMusic();
					startMusic(explainArrary.get(explainArraryCurrentIndex));

				}
			} else if (currentState == WarState.QUESTION) {
				//*[START] if status is not four or Photo does not exist, do not naviagte next mission */
				if(isSendingForPhoto) return;
				// The isSendingForPhoto check just above turns away repeat taps until the
				// missing-photo branch or handler message 3, 5 or 6 clears it.
				isSendingForPhoto = true;
				// Status 4 is the value mResponseHandler stores after a successful submit, so an
				// already finished mission moves on without uploading again.
				if (Integer.parseInt(PelrolixConfig.instance()
						.getGloablEMC().get(mission_index).g_mission_status) == 4) {
					doAfterFinishingUpload();
					isSendingForPhoto = false;
				}else {
					// The saved path is re-read here, so a photo chosen on an earlier visit still
					// counts.
					pathImage = getPhotoPath();
					imgFile = new File(pathImage);

					if (!pathImage.equals("not_found") && imgFile.exists()) {
						// The drawing cache gives a bitmap of the whole photo layout, the question
						// background and the user's photo together, which is what gets uploaded.
						bitmap_layout_war_mission_photo.setDrawingCacheEnabled(true);

			/*[START] Get war pic*/
						pBitmap = bitmap_layout_war_mission_photo.getDrawingCache();

						try {
							// savePhoto writes a JPEG under filesDir/soldelix/temp and returns its
							// path; any exception ends the tap here.
							filePathUpload = savePhoto(pBitmap);
						} catch (Exception e) {
							return;
						}
						// The thumbnail is full size for the LOCAL server type and a quarter per
						// side otherwise. For example, a 1080×1400 layout gives a 270×350
						// thumbnail.
						int newWith = 0, newHeight = 0;
						if(PelrolixConfig.mServerType == PelrolixConfig.ServerType.LOCAL){
							newWith = bitmap_layout_war_mission_photo.getWidth();
							newHeight = bitmap_layout_war_mission_photo.getHeight();
						}else{
							newWith = bitmap_layout_war_mission_photo.getWidth()/4;
							newHeight = bitmap_layout_war_mission_photo.getHeight()/4;
						}
						pBitmapThumb = Bitmap.createScaledBitmap(pBitmap, newWith, newHeight, true);
						filePathThumbUpload = savePhotoThumb(pBitmapThumb);
						// Both bitmaps are recycled only after their files are written; the upload
						// thread works from the files.
						pBitmap.recycle();
						pBitmapThumb.recycle();
						// uploadPhotoThread shows a spinner and uploads on a worker thread; the
						// result comes back as handler message 3, 5 or 6.
						if(filePathUpload!=null){
							uploadPhotoThread(filePathUpload, filePathThumbUpload);
						}
					} else {
						// No saved photo, or the file is gone: the guard is cleared so the user
						// can add a photo and tap again, and a toast tells them.
						isSendingForPhoto = false;
						Toast.makeText(
								getApplicationContext(),
								getString(R.string.war_72),
								Toast.LENGTH_SHORT).show();
					}
				}
			} else if (currentState == WarState.PORTFOLIO) {
				// Portfolio index moves past the last image on the final next tap. That tap leads
				// to the outro, or, with no outro, to closing or submitting the mission.
				portfolioArraryCurrentIndex++;
				if (portfolioArraryCurrentIndex >= portfolioArrarySize) {
					mBtn_prev.setVisibility(View.INVISIBLE);

					// With an outro the page moves on; the blinking next-mission button is the way
					// out of the outro.
					if (mIsOutroExisted == true) {
						war_btn_next_mission.setVisibility(View.VISIBLE);
						war_btn_next_mission.startAnimation(startAnimation);

						currentState = WarState.OUTRO;

						//*[START] Progress Bar*//
						currentMissionIndex ++;
						showPrgoressPage();
						//*[END] Progress Bar*//

						mMissionPortfolio.setVisibility(View.GONE);
						if(imageBitmap!=null) {
							imageBitmap.recycle();
						}
						mMissionPortfolio.setBackground(null);
						System.gc();

						if (mIsOutroImage == true) {
							mVideoView.setVisibility(View.GONE);
							pathImage = getContentsPath() + mDBA_closing_media;
							imgFile = new File(pathImage);
							if (imgFile.exists()) {
								imageBitmap = BitmapFactory.decodeFile(imgFile
										.getAbsolutePath());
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

					}else{
						//*[START] if finished photo upload or not*/
						if (Integer.parseInt(PelrolixConfig.instance()
								.getGloablEMC().get(mission_index).g_mission_status) == 4) {
							// Already submitted: show the completion toast naming the mission and
							// close without sending again.
							String mission_title = PelrolixConfig.instance()
									.getGloablEMC().get(mission_index).g_mission_title;

							Toast.makeText(
									getApplicationContext(),
									getString(R.string.war_25,
											mission_title),
									Toast.LENGTH_SHORT).show();
							CLog.d("ijk_war",
									"war four 미션 " + mission_title
											+ " 이미 완료한 경우");
							finish();
						} else {
							// isSending is set before either path, so a second tap does nothing.
							// isSubmitPending also turns taps away while a submission started by
							// handler message 3 or 6 is still running.
							if (isSending == false && !isSubmitPending) {
								isSending = true;
								// httpFailCount equals HTTP_RETRY_COUNT only after two failed
								// retry submissions. In that case the data is sent once more
								// without retry. Otherwise the earlier submission is taken as done
								// once it has returned, and message 1 just closes the screen; taps
								// while it is still running are ignored.
								if (httpFailCount == HTTP_RETRY_COUNT) {
									doRetry = false;
									sendSubmitData();
								} else {
									Message message = handler.obtainMessage();
									message.what = 1;
									handler.sendMessage(message);
								}
							}
						}
						//*[END] if finished photo upload or not*/
					}
				} else {
					// Next portfolio page: the next button is replaced by the countdown, so each
					// image stays at least until the countdown runs out.
					if(imageBitmap!=null) {
						imageBitmap.recycle();
					}
					mMissionPortfolio.setImageBitmap(null);

					pathImage = getContentsPath() + portfolioArrary.get(portfolioArraryCurrentIndex);
					imgFile = new File(pathImage);
					if (imgFile.exists()) {
						imageBitmap = BitmapFactory.decodeFile(imgFile
								.getAbsolutePath());
						mMissionPortfolio.setImageBitmap(imageBitmap);
					}

					// Starts a countdown chain from the current countSeconds. With 5, the button
					// shows 5, 4, 3, 2, 1, 0 at one-second steps, and at about 6 s the value drops
					// below zero and next reappears.
					mBtn_next.setVisibility(View.INVISIBLE);
					mBtn_seconds.setVisibility(View.VISIBLE);
					mBtn_seconds.setText(countSeconds+"");
					handlerSecondCount.sendEmptyMessageDelayed(1, 1000);
					mBtn_prev.setVisibility(View.VISIBLE);

					currentMissionIndex ++;
					showPrgoressPage();

					stopMusic();
					startMusic(portfolioArrary.get(portfolioArraryCurrentIndex));
				}
			} else if (currentState == WarState.OUTRO) {
				// Leaving the outro stops its video and locks portrait before deciding whether to
				// close directly or to submit.
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				mVideoView.stopPlayback();
				mVideoView.setVisibility(View.GONE);

				//*[START] if finished photo upload or not*/
				if (Integer.parseInt(PelrolixConfig.instance().getGloablEMC()
						.get(mission_index).g_mission_status) == 4) {
					String mission_title = PelrolixConfig.instance()
							.getGloablEMC().get(mission_index).g_mission_title;

					Toast.makeText(
							getApplicationContext(),
							getString(R.string.war_25,
									mission_title),
							Toast.LENGTH_SHORT).show();
					CLog.d("ijk_war",
							"war four 미션 " + mission_title
									+ " 이미 완료한 경우");
					finish();
				} else {

					// Same close-or-submit choice as at the end of the portfolio pages when there
					// is no outro.
					if (isSending == false && !isSubmitPending) {
						isSending = true;
						//*[START] 네트워크 관련 사항 발생하면 다시 시도*//
						if (httpFailCount == HTTP_RETRY_COUNT) {
							doRetry = false;
							sendSubmitData();
						} else {
							Message message = handler.obtainMessage();
							message.what = 1;
							handler.sendMessage(message);
						}
						//*[END] 네트워크 관련 사항 발생하면 다시 시도*//
					}
				}
				//*[END] if finished photo upload or not*/
			} else {
				finish();
			}
		}else if(v == mBtn_prev) {
			// The prev direction mirrors next: it decrements the page index and
			// currentMissionIndex and replays the earlier page's narration.
			if(PelrolixConfig.instance().getMagnifyPortfolio()){
				clearZoomRatio();
			}

			// Going back from explanation page 0 with an intro returns to the intro. Without an
			// intro, prev is hidden on page 0, so this branch cannot reach index -1 through the
			// button.
			if (currentState == WarState.DESC) {
				explainArraryCurrentIndex--;
				if (explainArraryCurrentIndex >= 0) {
					if(imageBitmap!=null) {
						imageBitmap.recycle();
					}
					mMissionDesc.setImageBitmap(null);
					pathImage = getContentsPath() + explainArrary.get(explainArraryCurrentIndex);
					imgFile = new File(pathImage);
					if (imgFile.exists()) {
						imageBitmap = BitmapFactory.decodeFile(imgFile
								.getAbsolutePath());
						mMissionDesc.setImageBitmap(imageBitmap);
					}
					// Page 0 has nothing before it when there is no intro, so prev is hidden.
					if (explainArraryCurrentIndex == 0 && mIsIntroExisted == false) {
						mBtn_prev.setVisibility(View.INVISIBLE);
					}

					currentMissionIndex --;
					showPrgoressPage();

					stopMusic();
					startMusic(explainArrary.get(explainArraryCurrentIndex));
				} else {
					//Back to the intro
					if (mIsIntroImage == true) {
						pathImage = getContentsPath() + mDBA_intro_media;
						imgFile = new File(pathImage);
						if (imgFile.exists()) {
							imageBitmap = BitmapFactory.decodeFile(imgFile
									.getAbsolutePath());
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

					currentMissionIndex --;
					showPrgoressPage();

					mMissionDesc.setVisibility(View.GONE);
					mMissionDesc.setBackground(null);
					System.gc();
					mBtn_prev.setVisibility(View.INVISIBLE);
				}
			} else if (currentState == WarState.QUESTION) {
				// The question page returns to the last explanation page.
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				currentState = WarState.DESC;

				//*[START] Progress Bar*//
				currentMissionIndex --;
				showPrgoressPage();
				//*[END] Progress Bar*//

				mMissionQuestionPhoto.setVisibility(View.GONE);
				if(imageBitmap!=null) {
					imageBitmap.recycle();
				}
				mMissionQuestionPhoto.setBackground(null);
				System.gc();

				// The explanation index was left one past the end when the question opened, so one
				// decrement lands on the last page. For example, size 3 leaves it at 3, and it
				// becomes 2.
				explainArraryCurrentIndex--;
				pathImage = getContentsPath() + explainArrary.get(explainArraryCurrentIndex);
				imgFile = new File(pathImage);
				if (imgFile.exists()) {
					imageBitmap = BitmapFactory.decodeFile(imgFile
							.getAbsolutePath());
					mMissionDesc.setImageBitmap(imageBitmap);
				}
				mMissionDesc.setVisibility(View.VISIBLE);

				// Prev stays available unless the last explanation page is also the first page of
				// the mission.
				if (mIsIntroExisted == false && explainArrarySize == 1) {
					mBtn_prev.setVisibility(View.INVISIBLE);
				} else {
					mBtn_prev.setVisibility(View.VISIBLE);
				}

				stopMusic();
				startMusic(explainArrary.get(explainArraryCurrentIndex));
			} else if (currentState == WarState.PORTFOLIO) {
				// Back within the portfolio. From index 0, prev is hidden, so the index does not
				// go below 0 through the button.
				portfolioArraryCurrentIndex--;
				if (portfolioArraryCurrentIndex >= 0) {
					if(imageBitmap!=null) {
						imageBitmap.recycle();
					}
					mMissionPortfolio.setImageBitmap(null);

					pathImage = getContentsPath() + portfolioArrary.get(portfolioArraryCurrentIndex);
					imgFile = new File(pathImage);
					if (imgFile.exists()) {
						imageBitmap = BitmapFactory.decodeFile(imgFile
								.getAbsolutePath());
						mMissionPortfolio.setImageBitmap(imageBitmap);
					}

					mBtn_next.setVisibility(View.INVISIBLE);
					mBtn_seconds.setVisibility(View.VISIBLE);
					mBtn_seconds.setText(countSeconds+"");
					//Restart the countdown
					handlerSecondCount.removeMessages(1);
					// Pending ticks are removed first so only one countdown chain runs. Setting
					// the value to one more than COUNT_SECONDS makes the first tick, a second
					// later, show COUNT_SECONDS, and the full wait starts over.
					countSeconds = COUNT_SECONDS + 1;
					handlerSecondCount.sendEmptyMessageDelayed(1, 1000);

					// Prev disappears on the first portfolio image, because the question page
					// cannot be reached backward from the portfolio.
					if (portfolioArraryCurrentIndex <= 0) {
						mBtn_prev.setVisibility(View.INVISIBLE);
					} else {
						mBtn_prev.setVisibility(View.VISIBLE);
					}

					currentMissionIndex --;
					showPrgoressPage();

					stopMusic();
					startMusic(portfolioArrary.get(portfolioArraryCurrentIndex));
				}
			}
		}
	}

	/**
	 * Sets the point's width to bgWidth × current / total, multiplying before dividing so the
	 * integer result is not cut to 0 early. For example, a 600 px background on page 2 of 4 gives
	 * 300 px.
	 */
	private void showPrgoressPage(){
		CLog.d("ijk_war", "totalMissionCount is " + totalMissionCount + " /currentMissionIndex is " + currentMissionIndex);

		int barPointWidth = war_rl_page_progress_bar_bg.getWidth() * currentMissionIndex / totalMissionCount;
		CLog.d("ijk_war", "war_rl_page_progress_bar_bg.getWidth() is " + war_rl_page_progress_bar_bg.getWidth() + "/" + "barPointWidth is " + barPointWidth);
		// The point is 10/14 of the background's height and centred vertically. For example, a 28
		// px background gives a 20 px point.
		int barPointHeight = 10*war_rl_page_progress_bar_bg.getHeight()/14;
		CLog.d("ijk_war", "war_rl_page_progress_bar_bg.getHeight() is " + war_rl_page_progress_bar_bg.getHeight() + "/" + "barPointWidth is " + barPointHeight);

		RelativeLayout.LayoutParams paramPoint = new RelativeLayout.LayoutParams(barPointWidth, barPointHeight);
		paramPoint.addRule(RelativeLayout.CENTER_VERTICAL);
		war_rl_page_progress_bar_point.setLayoutParams(paramPoint);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		CLog.d("ijk_war", "WarMissionActivityPhoto onConfigurationChanged!!!!");
		if(currentState == WarState.INTRO || currentState == WarState.OUTRO){
			int orientation = newConfig.orientation;
		}
		super.onConfigurationChanged(newConfig);
	}


	/* _________________________________________________________[[START] LifeCycle 관련 설정 ]_______________________________________________________*/
	private void setVideoView(String Url) {
		// Prepares the video view with playback controls; playing is started by the caller.
		mVideoView.setVideoURI(Uri.parse(Url));
		MediaController mc = new MediaController(this);
		mVideoView.setMediaController(mc);
		mVideoView.requestFocus();

		mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			public void onCompletion(MediaPlayer mp) {
				// Once the video ends, the screen goes back to portrait.
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}

		});

		mVideoView.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				// Touching the video allows rotation again. Returning false lets the VideoView
				// show its MediaController as usual.
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
				return false;
			}
		});

	}

	private String getContentsPath() {
		// g_EduListIndex picks the edu entry whose code and file version name the folders.
		int index = PelrolixConfig.instance().getGlobalCP().g_EduListIndex;
		// The resulting path has the form
		// filesDir/soldelix/war_contents/<edu_code>/<file_version>/<mission_code>/. Media names from
		// the database are appended directly after it.
		String ver = PelrolixConfig.instance().getGlobalEC().get(index).g_file_version;
		String dir = getApplicationContext().getFilesDir() + "/soldelix/war_contents/";
		String code = PelrolixConfig.instance().getGlobalEC().get(index).g_edu_code;
		dir = dir + code;
		dir = dir + "/" + ver;
		dir = dir + "/" + mission_code;
		dir = dir + "/";

		return dir;
	}

	/**
	 * Opens the adapter on first use and reads the row for missionCode. The fields are reset
	 * first, so a missing cursor or an empty result leaves -1 flags and empty strings. With
	 * several rows the last one wins, and columns are read by position 0 to 10.
	 */
	private void queryMissionPhoto(String missionCode) {
		if (mDBA == null)
			mDBA = new WarQnAPhotoDBAdapter(
					getApplicationContext()).open();
		Cursor c = mDBA.fetchdb(missionCode);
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
		mDBA_portfolio_img = "";

		if (c != null) {
			CLog.d("ijk", "queryMissionPhoto missionCode is " + missionCode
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
					mDBA_qnabody_img = c.getString(9);
					mDBA_portfolio_img = c.getString(10);
				}
			}
			c.close();
		}

	}

	/**
	 * Frees every bitmap the screen may hold and the narration player; the fields can be null when
	 * their step never ran.
	 */
	protected void onDestroy() {
		super.onDestroy();
		if(imageBitmap!=null) {
			imageBitmap.recycle();
		}
		if(pBitmap!=null){
			pBitmap.recycle();
		}
		if(pBitmapThumb!=null){
			pBitmapThumb.recycle();
		}
		if(imageBitmapPhoto!=null) {
			imageBitmapPhoto.recycle();
		}

		if(mp!=null) {
			mp.release();
		}
	}

	/**
	 * Runs on the main thread and handles only message 1: one countdown step per message, each
	 * posting the next one a second later until the value drops below zero.
	 */
	final Handler handlerSecondCount = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				countSeconds--;
				if(countSeconds<0) {
					countSeconds=COUNT_SECONDS;
					mBtn_seconds.setVisibility(View.INVISIBLE);
					mBtn_next.setVisibility(View.VISIBLE);
				}else {
					mBtn_seconds.setText(countSeconds + "");
					handlerSecondCount.sendEmptyMessageDelayed(1, 1000);
				}
			}
		}
	};
	/* _________________________________________________________[[END] LifeCycle 관련 설정 ]_______________________________________________________*/

	/* _________________________________________________________[[START] HTTP 관련 설정 ]_______________________________________________________*/
	protected void sendSubmitData() {
		// The flag is set on the calling thread before the worker starts, so a next tap straight
		// after sees the submission as running.
		isSubmitPending = true;
		Thread thread = new Thread(new Runnable() {
			public void run() {
				ArrayList<String> imgArrayUrls = new ArrayList<String>();
				ArrayList<String> imgArrayThumb = new ArrayList<String>();
				HTTP_Network wNetwork = new HTTP_Network();
				wNetwork.nAPI = 30;
				// mResponseHandler reads the reply on this worker thread; it marks the mission
				// done and may post message 1 or 2.
				wNetwork.responseHandler = mResponseHandler;
				JSONObject jsonObj = new JSONObject();
				JSONArray jsonList = new JSONArray();

				ArrayList<NameValuePair> postParams = null;
				try {
					postParams = new ArrayList<NameValuePair>();
					postParams.add(new BasicNameValuePair("session",
							PelrolixConfig.instance().getGlobalUC().g_session_code));
					// The edu code comes from getSelectedEduIndex here, while the content folders
					// and the photo key use g_EduListIndex.
					postParams.add(new BasicNameValuePair("edu_code",
							PelrolixConfig.instance().getGlobalEC()
									.get(PelrolixConfig.instance().getSelectedEduIndex()).g_edu_code));
					postParams.add(new BasicNameValuePair("team_code",
							PelrolixConfig.instance().getGlobalTC().g_team_code));

					// One work entry is sent. For example, after message 3 the data is
					// {"work_list":[{"work_img":"","work_thum_img":""}]}.
					imgArrayUrls.add(img_MyAWS3Urls);
					imgArrayThumb.add(img_MyAWS3ThumUrls);

					int size = imgArrayUrls.size();
					for (int i = 0; i < size; i++) {
						JSONObject urls = new JSONObject();
						try {
							urls.put("work_img", imgArrayUrls.get(i));
							urls.put("work_thum_img", imgArrayThumb.get(i));
							jsonList.put(urls);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					try {
						jsonObj.put("work_list", jsonList);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					postParams.add(new BasicNameValuePair("mission_data",
							jsonObj.toString()));
					postParams.add(new BasicNameValuePair("mission_desc", ""));
					postParams
							.add(new BasicNameValuePair(
									"mission_code",
									PelrolixConfig.instance()
											.getGloablEMC()
											.get(mission_index).g_mission_code));
					postParams.add(new BasicNameValuePair("org_code",
							PelrolixConfig.instance().getGlobalUC().g_org_code));
					postParams.add(new BasicNameValuePair("party_code",
							PelrolixConfig.instance().getGlobalUC().g_party_code));
					postParams.add(new BasicNameValuePair("theme_type",
							PelrolixConfig.instance().getGloablEMC()
									.get(mission_index).g_mission_theme_type));
					postParams.add(new BasicNameValuePair("edu_join_code",
							PelrolixConfig.instance().getGlobalTC().g_edu_join_code));

					// Tells the server whether this mission is the last in the global list, with
					// the same test as isLastMission.
					if((mission_index+1) == PelrolixConfig.instance().getGloablEMC().size()){
						postParams.add(new BasicNameValuePair("is_last_mission", "Y"));
					}else {
						postParams.add(new BasicNameValuePair("is_last_mission", "N"));
					}

				} catch (Exception e1) {
					e1.printStackTrace();
				}
				CLog.d("ijk_war", "Submit parmas");
				String doUrl = PelrolixUtil.jspConvertToDo(PelrolixConfig.instance()
						.getPrefixURL()
						+ "Education/submitMissionForSelfGuide.jsp");
				String returnValue = "";
				// Without a network the request is skipped, and the same "http_error" result as a
				// failed request is produced.
				if(PelrolixUtil.isNetworkAvailable(getApplicationContext())) {
					returnValue = wNetwork.requestPost(doUrl, postParams);
				}else{
					returnValue = "http_error";
				}
				CLog.d("ijk_war", "Submit parmas returnValue is " + returnValue);
				// A failure with doRetry set either asks to resend through message 4 or, after
				// HTTP_RETRY_COUNT failures on a mission that is not the last, gives up silently.
				// Without doRetry the screen is closed through message 1 whatever the outcome.
				if (returnValue != null && returnValue.equals("http_error")) {
					if(doRetry) {
						//*[START] Action when HTTP error*//
						httpFailCount++;
						// For example, with HTTP_RETRY_COUNT 2 on a middle mission, the first
						// failure shows the popup and the second sets the flag false with no
						// popup. On the last mission every failure shows it.
						if (httpFailCount >= HTTP_RETRY_COUNT&&!isLastMission()) {
							isShowingNetworkErrorPopup = false;
						}else{
							isShowingNetworkErrorPopup = true;
							Message message = handler.obtainMessage();
							message.what = 4;
							handler.sendMessage(message);
						}
						//*[END] Action when HTTP error*//
					}else{
						isSending = false;
						Message message = handler.obtainMessage();
						message.what = 1;
						handler.sendMessage(message);
						isShowingNetworkErrorPopup = false;
					}
				}else{
					isShowingNetworkErrorPopup = false;
				}
				// Cleared last, after any message has been posted, so new taps wait until this
				// attempt is fully handled.
				isSubmitPending = false;
			}
		});
		thread.start();
	}



	/**
	 * The video is paused only on the intro and outro pages, where it can be playing; narration is
	 * paused on every page.
	 */
	protected void onPause() {
		//Save a state of the video when the screen orientation is changed
		if(currentState == WarState.INTRO || currentState == WarState.OUTRO){
			if(mVideoView!=null){
				seekPosion = mVideoView.getCurrentPosition();
				mVideoView.pause();
			}
		}

		pauseMusic();

		super.onPause();
	}

	/**
	 * The video is moved back to the position saved in onPause.
	 */
	protected void onResume() {
		super.onResume();

		//Replay a video after a orientation changed
		if(currentState == WarState.INTRO || currentState == WarState.OUTRO){
					//call the method "seekTo",if the screen orientation is changed
					if(mVideoView!=null){
						mVideoView.seekTo(seekPosion);
					}
		}
		resumeMusic();
	}

	/**
	 * Turns the submit reply into state. 200 marks the mission done by setting its status to "4",
	 * 444 opens the multi-login alert through message 2, and any other status clears isSending and
	 * throws a ClientProtocolException back to the caller.
	 */
	ResponseHandler<String> mResponseHandler = new ResponseHandler<String>() {
		@Override
		public String handleResponse(HttpResponse response)
				throws IOException {
			int TnxStatusCd = response.getStatusLine().getStatusCode();
			CLog.d("ijk_war", "상태코드는 ? " + TnxStatusCd);
			switch (TnxStatusCd) {
				case HttpStatus.SC_OK:
					HttpEntity resEntity = response.getEntity();
					if (resEntity == null) {
						isSending = false;
						return null;
					}
					// Submissions sent with doRetry set (after messages 3 and 6 and from the
					// resend popup) do not close the screen here; only a plain submit closes it on
					// success.
					if(!doRetry) {
						//*[START] Toast 메세지: 미션 완료 했습니다. */
						Message message = handler.obtainMessage();
						message.what = 1;
						handler.sendMessage(message);
						//*[END] Toast 메세지: 미션 완료 했습니다. */
					}
					//[START]미션 상태 변경 */
					PelrolixConfig.instance().getGloablEMC()
							.get(mission_index).g_mission_status = "4";
					/*[END] 미션 상태 변경 */
					break;
				case 444:
					Message message = handler.obtainMessage();
					message.what = 2;
					handler.sendMessage(message);
					break;
				default:
					isSending = false;
					throw new ClientProtocolException(
							"ijk_war Unexpected response status: " + TnxStatusCd);
			} // switch
			return null;
		} // handleResponse()
	};

	/**
	 * Message codes used by this handler: 1 shows the completion toast, returns result 2001 with
	 * the mission index and closes the screen. 2 opens the multi-login alert after a 444 response.
	 * 3 means the upload gave up: advance the page and submit without the photo's URLs. 4 asks
	 * whether to resend the submission. 5 asks whether to retry the photo upload. 6 means the
	 * upload finished: advance the page and submit with doRetry set.
	 */
	final Handler handler = new Handler() {
		// The handler is created on the main thread with the default constructor, so every
		// message, including those sent from the upload and submit threads, is handled on the UI
		// thread.
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				String mission_title = PelrolixConfig.instance()
						.getGloablEMC().get(mission_index).g_mission_title;
				Toast.makeText(
						getApplicationContext(),
						getString(R.string.war_26,
								mission_title),
						Toast.LENGTH_SHORT).show();
				CLog.d("ijk_war", "war four 미션 " + mission_title + " 완료");

				// The caller gets mission_index back under the same extra name it sent,
				// war_mission_index.
				Intent replyIntent = new Intent();
				replyIntent.putExtra("war_mission_index", mission_index);
				setResult(2001, replyIntent);
				finish();
				isSending = false;
			} else if (msg.what == 2) {
				// The activity is started from the application context, so FLAG_ACTIVITY_NEW_TASK
				// is needed.
				Intent iMultiLoginAlert = new Intent(getApplicationContext(),
						AlertDialogMultiLoginActivity.class);
				iMultiLoginAlert.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				iMultiLoginAlert.putExtra("gcm_type", "444");
				iMultiLoginAlert.putExtra("gcm_message", "");
				startActivity(iMultiLoginAlert);
			} else if (msg.what == 3) {
				// Gives up on the photo: the page moves on as if the upload had finished, and both
				// URLs are emptied, so even a half-finished pair is sent as empty strings.
				if (HProgressDialog != null) {
					HProgressDialog.dismiss();
					HProgressDialog = null;
				}
				doAfterFinishingUpload();
				isSendingForPhoto = false;
				img_MyAWS3Urls = "";
				img_MyAWS3ThumUrls = "";
				doRetry = true;
				sendSubmitData();
			} else if (msg.what == 4 && !isFinishing()) {
				AlertDialog.Builder builder = new AlertDialog.Builder(CTWarMissionActivityPhoto.this);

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
			} else if (msg.what == 5) {
				if (HProgressDialog != null) {
					HProgressDialog.dismiss();
					HProgressDialog = null;
				}
				isSendingForPhoto = false;
				AlertDialog.Builder builder = new AlertDialog.Builder(CTWarMissionActivityPhoto.this);

				builder.setMessage(R.string.war_82)
						.setCancelable(false)
						.setPositiveButton(R.string.war_83,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int id) {
										if (filePathUpload != null) {
											uploadPhotoThread(filePathUpload, filePathThumbUpload);
										}
									}
								});
				AlertDialog alert = builder.create();
				alert.show();
			}else if (msg.what == 6) {
				if (HProgressDialog != null) {
					HProgressDialog.dismiss();
					HProgressDialog = null;
				}
				doAfterFinishingUpload();
				isSendingForPhoto = false;
				doRetry = true;
				sendSubmitData();
			}
		}
	};

	/**
	 * Hides the top and bottom bars when the delay set by showTopBottomLayout(true) runs out.
	 */
	final Handler handlerShowTopBottom = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				showTopBottomLayout(false);
			}
		}
	};


	/* _________________________________________________________[[END] HTTP 관련 설정 ]_______________________________________________________*/

	/* _________________________________________________________[[START] 인풋 포토 관련 설정 ]_______________________________________________________*/
	public void showChoiceList() {

		// Item 0 is the camera and item 1 the gallery. From API 23 on, each goes through a runtime
		// permission check first; cancel and dismiss do nothing.
		builder = new android.app.AlertDialog.Builder(this);
		builder.setTitle(R.string.photo_select_dialog_title);

		builder.setItems(R.array.photo_select_dialog_items,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
						if (item == 0) { //camera
							if (Build.VERSION.SDK_INT >= 23) {
								checkVerifyPermission();
							} else {
								selfCaptureFromSelection();
							}
						} else if (item == 1) { //pic
							if (Build.VERSION.SDK_INT >= 23) {
								checkVerifyPermissionPic();
							}else{
								showPicUI();
							}
						}
					}
				});
		builder.setNegativeButton(R.string.com_01,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {


					}
				});

		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {


			}
		});
		builder.show();
	}

	/**
	 * If the camera permission was refused before, the explanation dialog comes first; otherwise
	 * the request goes straight out with code 1, and onRequestPermissionsResult launches the
	 * camera when it is granted.
	 */
	public void checkVerifyPermission() {
		int permission = checkSelfPermission(Manifest.permission.CAMERA);
		if (permission != PackageManager.PERMISSION_GRANTED) { //허락X
			if (shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
				//거부한적 있음
				CLog.d("ijk_war", "deny was true");
				showPermissionRequestDialog();
			} else {
				//거부한적 없음
				CLog.d("ijk_war", "deny was false");
				requestPermissions(new String[]{Manifest.permission.CAMERA},1);
			}
		}else { //허락
			selfCaptureFromSelection();
		}
	}

	/**
	 * Explanation shown before asking again; its only button re-requests the camera permission
	 * under code 1.
	 */
	private void showPermissionRequestDialog() {
		android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
		builder.setTitle(R.string.com_03);
		builder.setMessage(R.string.war_98)
				.setCancelable(false)
				.setPositiveButton(getString(R.string.com_02),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
																							 int id) {
								requestPermissions(new String[]{Manifest.permission.CAMERA},1);
							}
						});

		android.app.AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Same flow as the camera check for WRITE_EXTERNAL_STORAGE, with request code 2 leading to the
	 * gallery picker.
	 */
	public void checkVerifyPermissionPic() {
		int permission = checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		if (permission != PackageManager.PERMISSION_GRANTED) { //허락X
			if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				//거부한적 있음
				CLog.d("ijk_war", "deny was true");
				showPermissionRequestDialogPic();
			} else {
				//거부한적 없음
				CLog.d("ijk_war", "deny was false");
				requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},2);
			}
		}else { //허락
			showPicUI();
		}
	}

	/**
	 * Explanation dialog for the storage permission; its button re-requests it under code 2.
	 */
	private void showPermissionRequestDialogPic() {
		android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
		builder.setTitle(R.string.com_03);
		builder.setMessage(R.string.war_99)
				.setCancelable(false)
				.setPositiveButton(getString(R.string.com_02),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
																							 int id) {
								requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},2);
							}
						});

		android.app.AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Code 1 launches the camera and code 2 the gallery for each granted entry. Each request asks
	 * for one permission, so at most one launch follows.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if(requestCode==1) {
			if (grantResults.length > 0) {
				for (int i = 0; i < grantResults.length; i++) {
					CLog.d("ijk_war","grantResults[" + i + "] is "+grantResults[i] );
					if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
						selfCaptureFromSelection();
					}
				}
			}
		}else if(requestCode==2){
			if (grantResults.length > 0) {
				for (int i = 0; i < grantResults.length; i++) {
					CLog.d("ijk_war","grantResults[" + i + "] is "+grantResults[i] );
					if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
						showPicUI();
					}
				}
			}
		}
	}

	/**
	 * Starts the camera with an output file. Without the SAF branch the file is a timestamped .png
	 * under external storage's soldelix/takepicture; with it, the file comes from createImageFile.
	 */
	public void selfCaptureFromSelection() {

		if(!PelrolixConfig.instance().checkOsVersionForSaf()) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

			Intent intentFromSelection = new Intent();
			String baseDir = Environment.getExternalStorageDirectory().getAbsolutePath();
			String targetDir = baseDir + File.separator + "soldelix" + File.separator + "takepicture";
			// The name has one-second resolution, for example yyyyMMddhhmmss.png, and it is kept
			// in mFilePathFromSelection for onActivityResult.
			String targetFileName = DateFormat.format("yyyyMMddhhmmss", new Date()).toString();
			mFilePathFromSelection = targetDir + File.separator + targetFileName + ".png";

			// mkdir creates only the last folder, so soldelix is created before takepicture.
			File soldelix = new File(baseDir + File.separator + "soldelix");
			if (!soldelix.exists()) {
				soldelix.mkdir();
			}

			File folder = new File(targetDir);
			if (!folder.exists()) {
				folder.mkdir();
			}

			File file = new File(mFilePathFromSelection);

			outputFileUriFromSelection = Uri.fromFile(file);

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				Uri photoURI = FileProvider.getUriForFile(this.getApplicationContext(), PelrolixConfig.instance().getFileUriProvider(), file);
				intentFromSelection.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
				intentFromSelection.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);

			} else {
				intentFromSelection.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
				intentFromSelection.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUriFromSelection);
			}
			startActivityForResult(intentFromSelection, CAPTURE_IMAGE_FROM_SELECTION);
		}else{
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			Intent intentFromSelection = new Intent();
			try {
				File file = createImageFile();
				Uri photoURI = FileProvider.getUriForFile(this.getApplicationContext(), PelrolixConfig.instance().getFileUriProvider(), file);
				intentFromSelection.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
				intentFromSelection.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
				startActivityForResult(intentFromSelection, CAPTURE_IMAGE_FROM_SELECTION);
			} catch (IOException ex) {
				CLog.d("ijk_saf","selfCaptureFromSelection error!!!!");
			}
		}
	}

	/**
	 * Creates an empty file in the app's external Pictures folder whose name starts with "JPEG_"
	 * and a yyyyMMdd_HHmmss stamp. createTempFile adds a unique part before ".jpg", and the path
	 * is kept in mCurrentPhotoPath for onActivityResult.
	 */
	private File createImageFile() throws IOException {
		// Create an image file name
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
		String imageFileName = "JPEG_" + timeStamp + "_";
		File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
		File image = File.createTempFile(imageFileName,".jpg",storageDir);
		mCurrentPhotoPath = image.getAbsolutePath();
		return image;
	}

	/**
	 * Handles the gallery pick (code 101) and the camera capture. Either way the photo is loaded,
	 * checked against the size limit, shown in place of the input button, and its path saved under
	 * this mission's key, which onCreate and the question page read back.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		ExifInterface exif = null;
		if (requestCode == 101) {
			if (data != null) {
				Uri imageuri = data.getData();
				// CUUtil.getPath maps the picked URI to a file path; a null result or a missing
				// file leaves the screen as it was.
				pathImage = CUUtil.getPath(getApplicationContext(), imageuri);
				if(pathImage != null) {
					imgFile = new File(pathImage);
					if (imgFile.exists()) {
						boolean isBiggerImage = false;
						if(!PelrolixConfig.instance().checkOsVersionForSaf()) {
							setImage();
						}else{
							outputFileUriFromSelection = getUriFromPath(pathImage);
							try {
								imageBitmapPhoto = MediaStore.Images.Media.getBitmap(this.getContentResolver(), outputFileUriFromSelection);
								inputPFD = getContentResolver().openFileDescriptor(outputFileUriFromSelection,"r");

								if((imageBitmapPhoto.getHeight() > PelrolixConfig.instance().getCameraImageHeightMax() || imageBitmapPhoto.getWidth() > PelrolixConfig.instance().getCameraImageWidthMax())){
									isBiggerImage = true;
								}
							} catch (Exception e) {
								e.printStackTrace();
							}

							if (Build.VERSION.SDK_INT >= 24 && inputPFD != null) {
								FileDescriptor fileDescriptor = inputPFD.getFileDescriptor();
								try {
									exif = new ExifInterface(fileDescriptor);
								} catch (IOException e) {
									e.printStackTrace();
								}
								int orientation = exif != null ? exif.getAttributeInt(android.media.ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL) : ExifInterface.ORIENTATION_NORMAL;
								int degreeVal = CUUtil.exifOrientationToDegrees(orientation);
								imageBitmapPhoto = CUUtil.rotate(imageBitmapPhoto, degreeVal);
							}

						}

						// An oversized photo gets a long toast and is neither shown nor saved, so
						// the question still counts as having no new photo.
						if(isBiggerImage){
							Toast.makeText( getApplicationContext(), getString(R.string.ct_string_224), Toast.LENGTH_LONG).show();
						}else {
							iv_war_add_photo.setImageBitmap(imageBitmapPhoto);
							iv_war_add_photo.setScaleType(ImageView.ScaleType.FIT_CENTER);
							iv_war_add_photo.setVisibility(View.VISIBLE);
							vp_btn_war_input_photo.setVisibility(View.INVISIBLE);

							savePhotoPath(pathImage);
						}
					}
				}
			}
			if(war_bottom_layout.getVisibility() == View.INVISIBLE) {
				showTopBottomLayout(true);
			}
		}else if(requestCode == CAPTURE_IMAGE_FROM_SELECTION){
			// A cancelled capture changes nothing, although the empty output file may already
			// exist.
			if(resultCode != RESULT_CANCELED) {
				//get path
				if(!PelrolixConfig.instance().checkOsVersionForSaf()) {
					pathImage = mFilePathFromSelection;
				}else{
					// With SAF the private capture is copied into MediaStore, and the copy's
					// public path becomes the saved path, the one getUriFromPath looks up in
					// onCreate.
					outputFileUriFromSelection = Uri.fromFile(new File(mCurrentPhotoPath));
					pathImage = saveFileToGallery(outputFileUriFromSelection);
				}

				if(pathImage != null) {
					imgFile = new File(pathImage);
					if (imgFile.exists()) {
						boolean isBiggerImage = false;
						if(!PelrolixConfig.instance().checkOsVersionForSaf()) {
							// The full-size capture is decoded and turned upright by its EXIF
							// orientation before it replaces the file on disk.
							imageBitmap = BitmapFactory.decodeFile(imgFile
									.getAbsolutePath());

							try {
								exif = new ExifInterface(imgFile.getAbsolutePath());
							} catch (IOException e) {
								e.printStackTrace();
							}
							int orientation = exif
									.getAttributeInt(
											android.media.ExifInterface.TAG_ORIENTATION,
											ExifInterface.ORIENTATION_NORMAL);
							int degreeVal = CUUtil.exifOrientationToDegrees(orientation);
							imageBitmap = CUUtil.rotate(imageBitmap, degreeVal);

							//Overwrite the captured file with the rotated image
							replaceGalleryFileForOrientation(imageBitmap, pathImage);
							// Reads the rewritten file again. Bitmap.compress writes no EXIF, so
							// setImage finds the normal orientation and the image is not turned a
							// second time.
							setImage();

							iv_war_add_photo.setImageBitmap(imageBitmapPhoto);
						}else{
							try {
								// The bitmap is read from the private capture file's URI, not from
								// the gallery copy.
								imageBitmapPhoto = MediaStore.Images.Media.getBitmap(this.getContentResolver(), outputFileUriFromSelection);
								inputPFD = getContentResolver().openFileDescriptor(outputFileUriFromSelection,"r");

								if((imageBitmapPhoto.getHeight() > PelrolixConfig.instance().getCameraImageHeightMax() || imageBitmapPhoto.getWidth() > PelrolixConfig.instance().getCameraImageWidthMax())){
									isBiggerImage = true;
								}
							} catch (Exception e) {
								e.printStackTrace();
							}

							if (Build.VERSION.SDK_INT >= 24 && inputPFD != null) {
								FileDescriptor fileDescriptor = inputPFD.getFileDescriptor();
								try {
									exif = new ExifInterface(fileDescriptor);
								} catch (IOException e) {
									e.printStackTrace();
								}
								int orientation = exif != null ? exif.getAttributeInt(android.media.ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL) : ExifInterface.ORIENTATION_NORMAL;
								int degreeVal = CUUtil.exifOrientationToDegrees(orientation);
								imageBitmapPhoto = CUUtil.rotate(imageBitmapPhoto, degreeVal);
							}

							if(isBiggerImage){
								Toast.makeText( getApplicationContext(), getString(R.string.ct_string_224), Toast.LENGTH_LONG).show();
							}else {
								iv_war_add_photo.setImageBitmap(imageBitmapPhoto);
							}
						}

						if(!isBiggerImage){
							iv_war_add_photo.setScaleType(ImageView.ScaleType.FIT_CENTER);
							iv_war_add_photo.setVisibility(View.VISIBLE);
							vp_btn_war_input_photo.setVisibility(View.INVISIBLE);

							// Only a photo that was shown is saved as this mission's photo.
							savePhotoPath(pathImage);
						}

					}
				}

				// Asks the media scanner to index the capture so it shows up in the gallery.
				allGellaryToImgFile(getApplicationContext(), outputFileUriFromSelection);
			}
		}
		if(war_bottom_layout.getVisibility() == View.INVISIBLE) {
			showTopBottomLayout(true);
		}
	}

	/**
	 * Overwrites pModPath with the bitmap as a full-quality JPEG, so later readers see the rotated
	 * pixels without depending on EXIF.
	 */
	public void replaceGalleryFileForOrientation(Bitmap imageBitmap, String pModPath){
		FileOutputStream fout = null;
		try {
			fout = new FileOutputStream(pModPath);
		}
		catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		imageBitmap.compress(
				Bitmap.CompressFormat.JPEG, 100,
				fout);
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
	 * Inserts a new MediaStore image named "ins_photo_" plus the current milliseconds and ".png",
	 * and copies the bytes from sourceURI into it. The returned path is composed from the public
	 * Pictures folder and that name rather than read back from the inserted row.
	 */
	private String saveFileToGallery(Uri sourceURI){
		ContentValues values = new ContentValues();

		galleryFileName = "ins_photo_"+System.currentTimeMillis()+".png";
		String fileUri = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) +"/"+ galleryFileName;

		values.put(MediaStore.Images.Media.DISPLAY_NAME, galleryFileName);
		// From API 29 the row is marked pending while it is written and set to 0 afterwards, so
		// the gallery does not list a partly written file.
		values.put(MediaStore.Images.Media.MIME_TYPE, "image/*");
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
			values.put(MediaStore.Images.Media.IS_PENDING, 1);
		}
		ContentResolver resolver = getContentResolver();
		Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		try {
			ParcelFileDescriptor pfd = resolver.openFileDescriptor(uri, "w", null);
			if(pfd == null){
				CLog.d("ijk_saf", "saveFileToGallery null");
			}else {

				byte[] strToByte = getBytes(sourceURI);

				FileOutputStream fos = new FileOutputStream(pfd.getFileDescriptor());
				fos.write(strToByte);
				fos.close();

				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
					values.clear();
					values.put(MediaStore.Images.Media.IS_PENDING, 0);
					resolver.update(uri, values, null, null);
				}
				galleryAddPic(galleryFileName);
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			CLog.d("ijk_saf", "saveFileToGallery FileNotFoundException  : " + e.getLocalizedMessage());
		} catch (Exception e) {
			CLog.d("ijk_saf", "saveFileToGallery FileOutputStream = : " + e.getMessage());
		}

		return fileUri;
	}

	/**
	 * Reads the whole stream into memory in 1 KB chunks. For example, a 3,000,000-byte file takes
	 * 2,930 reads with data: 2,929 full ones and a final partial one.
	 */
	public byte[] getBytes(Uri uri) throws IOException {
		InputStream iStream = getContentResolver().openInputStream(uri);
		ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();

		int bufferSize = 1024;
		byte[] buffer = new byte[bufferSize];

		int len = 0;
		while ((len = iStream.read(buffer)) != -1) {
			byteBuffer.write(buffer, 0, len);
		}
		return byteBuffer.toByteArray();
	}

	/**
	 * Passes the given string to MediaScannerConnection as a file to scan, with no MIME type or
	 * callback.
	 */
	private void galleryAddPic(String imagePath) {
		CLog.d("ijk_saf","galleryAddPic 갱신 : "+imagePath);

		MediaScannerConnection.scanFile(CTWarMissionActivityPhoto.this, new String[]{new File(imagePath).toString()}, null,null);
	}


	/**
	 * Decodes imgFile and scales it to the w_950px width when the photo is landscape or square, or
	 * to the h_1100px height when it is portrait, keeping the aspect ratio. It then rotates it by
	 * EXIF into imageBitmapPhoto.
	 */
	private void setImage() {
		float w = getResources().getDimensionPixelSize(R.dimen.w_950px);
		float h = getResources().getDimensionPixelSize(R.dimen.h_1100px);
		if (w > 0 && h > 0) {
			BitmapFactory.Options bmFactoryOpt = new BitmapFactory.Options();
			bmFactoryOpt.inJustDecodeBounds = false;
			// RGB_565 uses two bytes per pixel, half the default ARGB_8888, for the full-size
			// decode before scaling.
			bmFactoryOpt.inPreferredConfig = Bitmap.Config.RGB_565;
			bmFactoryOpt.inDither = true;
			bmFactoryOpt.inSampleSize = 1;

			Bitmap original = BitmapFactory.decodeFile(
					imgFile.getAbsolutePath(), bmFactoryOpt);
			// For example, if w is 950 and the photo is 4000×3000, a = 0.2375 and h becomes 712. A
			// 3000×4000 photo with h at 1100 gives a = 0.275 and w = 825.
			if (bmFactoryOpt.outWidth >= bmFactoryOpt.outHeight) {
				float a = (float) w
						/ (float) bmFactoryOpt.outWidth;
				h = (int) ((float) bmFactoryOpt.outHeight * a);
			} else {
				float a = (float) h
						/ (float) bmFactoryOpt.outHeight;
				w = (int) ((float) bmFactoryOpt.outWidth * a);
			}
			imageBitmapPhoto = Bitmap.createScaledBitmap(original,
					(int) w, (int) h, true);
			ExifInterface exif = null;
			try {
				exif = new ExifInterface(imgFile.getAbsolutePath());
			} catch (IOException e) {
				e.printStackTrace();
			}
			int orientation = exif.getAttributeInt(
					android.media.ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			int degreeVal = CUUtil.exifOrientationToDegrees(orientation);
			imageBitmapPhoto = CUUtil.rotate(imageBitmapPhoto, degreeVal);
			// The full-size decode is freed as soon as the scaled copy exists.
			original.recycle();
		}
	}


	/**
	 * From KitKat on, scans just this URI; older versions broadcast a mount event for the whole
	 * external storage so the media scanner runs.
	 */
	private void allGellaryToImgFile(Context context, Uri uri) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			Intent mediaScanIntent = new Intent(
					Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
			mediaScanIntent.setData(uri);
			context.sendBroadcast(mediaScanIntent);
		} else {
			context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + Environment.getExternalStorageDirectory())));
		}
	}

	private void showPicUI() {
		callGalleryForInputImage(101);
	}

	/**
	 * Opens the system image picker on the external images collection; the result arrives in
	 * onActivityResult under pRequestCode.
	 */
	private void callGalleryForInputImage(int pRequestCode) {
		Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
		photoPickerIntent.setType("vnd.android.cursor.dir/image");
		photoPickerIntent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		startActivityForResult(photoPickerIntent, pRequestCode);
	}

	/**
	 * Stores the photo path under the user's email id, "war_mission_photo_activity_path_", the edu
	 * code, "_" and the mission index. For example, edu code E1 and mission index 3 give a key
	 * ending in "war_mission_photo_activity_path_E1_3".
	 */
	private void savePhotoPath(String pPath) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext());
		SharedPreferences.Editor ed = prefs.edit();
		int index = PelrolixConfig.instance().getGlobalCP().g_EduListIndex;
		String code = PelrolixConfig.instance().getGlobalEC().get(index).g_edu_code;
		ed.putString(PelrolixConfig.instance().getEmailId() + "war_mission_photo_activity_path_" + code + "_" + mission_index, pPath);

		// commit writes synchronously, so the path is stored before the method returns.
		ed.commit();
	}

	/**
	 * Reads the key built as in savePhotoPath, with "not_found" when nothing was stored.
	 */
	private String getPhotoPath() {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext());
		int index = PelrolixConfig.instance().getGlobalCP().g_EduListIndex;
		String code = PelrolixConfig.instance().getGlobalEC().get(index).g_edu_code;

		return prefs.getString(PelrolixConfig.instance().getEmailId() + "war_mission_photo_activity_path_" + code + "_" + mission_index, "not_found");
	}

	/**
	 * Writes the bitmap as a quality-100 JPEG named "savePhotoMission_" plus a timestamp in the
	 * app's private soldelix/temp folder, asks the media scanner to index it, and returns the
	 * path. It declares Exception, and the question page returns on any failure.
	 */
	public String savePhoto(Bitmap pBitmap) throws Exception {

		String filename = "savePhotoMission_"
				+ DateFormat.format("yyyyMMddhhmmss", new Date()).toString()
				+ ".png";

		FileOutputStream fout = null;
		String fileLocation = null; // to store file location, to inform caller
		try {
			// mkdir creates one level at a time, so soldelix must exist before soldelix/temp.
			File file = new File(getApplicationContext().getFilesDir()+ "/soldelix");
			if (!file.exists()) {
				file.mkdir();
			}
			File saveDir = new File(getApplicationContext().getFilesDir()+ "/soldelix/temp");
			if (!saveDir.exists()) {
				saveDir.mkdir();
			}
			fileLocation = getApplicationContext().getFilesDir()
					+ "/soldelix/temp/" + filename;
			fout = new FileOutputStream(fileLocation);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		CLog.d("ijk", "savePhoto fout " + fout);
		if (fout == null) {
			CLog.d("JH", "fout = Null");
		}


		boolean success = pBitmap.compress(Bitmap.CompressFormat.JPEG, 100,
				fout);
		CLog.d("ijk", "savePhoto success is " + success);


		System.gc();

		Intent mediaScanIntent = new Intent(
				Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		Uri uri = Uri.parse("file://" + fileLocation);
		mediaScanIntent.setData(uri);
		sendBroadcast(mediaScanIntent);

		try {
			fout.flush();
			fout.close();
			System.gc();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return fileLocation;
	}

	/**
	 * Same as savePhoto for the thumbnail, with a "savePhotoMissionThumb_" prefix and JPEG quality
	 * 90.
	 */
	public String savePhotoThumb(Bitmap pBitmap) {

		String filename = "savePhotoMissionThumb_"
				+ DateFormat.format("yyyyMMddhhmmss", new Date()).toString()
				+ ".png";

		FileOutputStream fout = null;
		String fileLocation = null; // to store file location, to inform caller
		try {
			File file = new File(getApplicationContext().getFilesDir()+ "/soldelix");
			if (!file.exists()) {
				file.mkdir();
			}
			File saveDir = new File(getApplicationContext().getFilesDir()+ "/soldelix/temp");
			if (!saveDir.exists()) {
				saveDir.mkdir();
			}
			fileLocation = getApplicationContext().getFilesDir()
					+ "/soldelix/temp/" + filename;
			fout = new FileOutputStream(fileLocation);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		CLog.d("ijk", "savePhotoThumb fout " + fout);
		if (fout == null) {
			CLog.d("JH", "fout = Null");
		}


		boolean success = pBitmap.compress(Bitmap.CompressFormat.JPEG, 90,
				fout);
		CLog.d("ijk", "savePhotoThumb success is " + success);


		System.gc();

		Intent mediaScanIntent = new Intent(
				Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		Uri uri = Uri.parse("file://" + fileLocation);
		mediaScanIntent.setData(uri);
		sendBroadcast(mediaScanIntent);

		try {
			fout.flush();
			fout.close();
			System.gc();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return fileLocation;
	}

	/**
	 * The spinner cannot be cancelled by the user; handler messages 3, 5 or 6 close it once
	 * uploadPhoto on the worker thread ends.
	 */
	public void uploadPhotoThread(final String pOriginPath,
															final String pThumbPath) {
		HProgressDialog = new ProgressDialog(this);
		HProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		HProgressDialog
				.setTitle(R.string.war_71);
		HProgressDialog.setMessage(getString(R.string.submit_op3));
		HProgressDialog.setCancelable(false);
		HProgressDialog.show();

		Thread thread = new Thread(new Runnable() {
			public void run() {
				uploadPhoto(pOriginPath, pThumbPath);
			}
		});
		thread.start();
	}

	/**
	 * Uploads the original and then the thumbnail, on the calling worker thread. Each failure
	 * raises uploadFailCount and posts message 5 the first time and message 3 after that, and the
	 * method stops there. When both uploads succeed it posts message 6.
	 */
	public void uploadPhoto(String pOriginPath, String pThumbPath) {
		// Object keys start with the session code. For example, on REAL or TEST the photo goes to
		// "<session>/jejuminsok_img/photo_mission<timestamp>.png".
		String s3_base = PelrolixConfig.instance().getGlobalUC().g_session_code + "/";
		String s3_name = s3_base + "jejuminsok_img/";
		String s3_name_thumb = s3_base + "jejuminsok_thumb_img/";
		String s3_temp_path = s3_base + "temp/";
		String s3_temp_path_o = s3_base + "temp/";
		String s3_url;
		String s3_url_thumb;

		// Every server type other than REAL and TEST uploads by multipart POST to the server's
		// temp area; REAL and TEST use the S3 transfer manager and check the network first.
		if (PelrolixConfig.mServerType != PelrolixConfig.ServerType.REAL && PelrolixConfig.mServerType != PelrolixConfig.ServerType.TEST) {
			s3_url = PelrolixConfig.instance().getDownloadPrefixURL()
					+ "insuser/" + s3_temp_path;
			s3_url_thumb = PelrolixConfig.instance().getDownloadPrefixURL()
					+ "insuser/" + s3_temp_path_o;
		} else {
			if(PelrolixUtil.isNetworkAvailable(getApplicationContext())==false){
				CLog.d("ijk_war", "network is not!! aws s3 upload fail because network is not available");
				uploadFailCount++;
				if(uploadFailCount>=2) {
					Message message = handler.obtainMessage();
					message.what = 3;
					handler.sendMessage(message);
				}else{
					Message message = handler.obtainMessage();
					message.what = 5;
					handler.sendMessage(message);
				}
				return;
			}
			try {
				s3_url = PelrolixConfig.instance().getDownloadPrefixURL()
						+ "insuser/" + s3_name;
				s3_url_thumb = PelrolixConfig.instance().getDownloadPrefixURL()
						+ "insuser/" + s3_name_thumb;

				// A failure to obtain the manager goes through the same failure counting as a
				// failed upload.
				manager = PelrolixUtil.AWSUtil.getAWSTransferManager(getApplicationContext());

			} catch (Exception e) {
				CLog.d("ijk_war", "aws s3 upload fail because network is not available");
				uploadFailCount++;
				if(uploadFailCount>=2) {
					Message message = handler.obtainMessage();
					message.what = 3;
					handler.sendMessage(message);
				}else{
					Message message = handler.obtainMessage();
					message.what = 5;
					handler.sendMessage(message);
				}
				return;
			}
		}

		if (pOriginPath != null && pThumbPath != null) {
			// Normal upload
			String filename = "photo_mission"
					+ DateFormat.format("yyyyMMddhhmmss", new Date()).toString();
			String filenameSdCount = filename + ".png";

			if (PelrolixConfig.mServerType != PelrolixConfig.ServerType.REAL && PelrolixConfig.mServerType != PelrolixConfig.ServerType.TEST) {
				// Networking on this thread would otherwise be flagged by StrictMode; the policy
				// applies only to this worker thread.
				if (android.os.Build.VERSION.SDK_INT > 9) {
					StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
							.permitAll().build();
					StrictMode.setThreadPolicy(policy);
				}
			}

			if (PelrolixConfig.mServerType != PelrolixConfig.ServerType.REAL && PelrolixConfig.mServerType != PelrolixConfig.ServerType.TEST) {
				try {
					String SID = PelrolixConfig.instance().getGlobalUC().g_session_code;
					HttpClient httpclient = new DefaultHttpClient();
					// The session code goes in the query string, and the file is posted as the
					// "images" part.
					String apiUrl ="upload/fileupload.jsp?session=" + SID + "&upload_type=temp";
					HttpPost httppost = new HttpPost(PelrolixConfig
							.instance().getPrefixURL().toString()
							+ apiUrl);
					MultipartEntity MultiEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
					String fnOrg = pOriginPath;
					File fileOrg = new File(fnOrg);

					String targetFilePath = fileOrg.getCanonicalPath();
					String $replaceString = "/";

					int s_len = $replaceString.length();
					// Keeps everything up to and including the last "/" and swaps in the new name.
					// For example, ".../soldelix/temp/savePhotoMission_A.png" becomes
					// ".../soldelix/temp/photo_missionB.png".
					int f_sl = targetFilePath.lastIndexOf($replaceString) + s_len;

					String p1 = targetFilePath.substring(0, f_sl);
					String p2 = filenameSdCount;

					fnOrg = p1 + p2;
					File fileOrgRename = new File(fnOrg);
					// The temp file is renamed to the upload name so the server receives it under
					// that name. filePathUpload follows only when the rename succeeds.
					if (fileOrg.renameTo(fileOrgRename)) filePathUpload = fnOrg;

					FileBody contentOrg = new FileBody(fileOrgRename);
					// The URL is recorded from the chosen name, not from the server reply; a
					// status other than 200 counts as an upload failure.
					img_MyAWS3Urls = s3_url + filenameSdCount;
					MultiEntity.addPart("images", contentOrg);
					httppost.setEntity(MultiEntity);
					HttpResponse response = httpclient.execute(httppost);
					if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
						throw new IOException("upload status " + response.getStatusLine().getStatusCode());
					}
				} catch (IOException e) {
					e.printStackTrace();
					uploadFailCount++;
					if(uploadFailCount>=2) {
						Message message = handler.obtainMessage();
						message.what = 3;
						handler.sendMessage(message);
					}else{
						Message message = handler.obtainMessage();
						message.what = 5;
						handler.sendMessage(message);
					}
					return;
				}
			} else {
				if(PelrolixUtil.isNetworkAvailable(getApplicationContext())==false){
					CLog.d("ijk_war", "network is not!! aws s3 upload fail because network is not available");
					uploadFailCount++;
					if(uploadFailCount>=2) {
						Message message = handler.obtainMessage();
						message.what = 3;
						handler.sendMessage(message);
					}else{
						Message message = handler.obtainMessage();
						message.what = 5;
						handler.sendMessage(message);
					}
					return;
				}
				try {
					// The object goes to the "insuser" bucket under the session's image prefix,
					// and its public URL is recorded from the same name.
					Upload upload = manager.upload("insuser", s3_name
							+ filenameSdCount, new File(pOriginPath));
					img_MyAWS3Urls = s3_url + filenameSdCount;
					upload.isDone();
					// waitForCompletion blocks this worker thread until the transfer ends, so
					// message 6 is sent only after both files are stored.
					upload.waitForCompletion();

				} catch (Exception e) {
					CLog.d("ijk_war", "aws s3 upload fail because network is not available");
					uploadFailCount++;
					if(uploadFailCount>=2) {
						Message message = handler.obtainMessage();
						message.what = 3;
						handler.sendMessage(message);
					}else{
						Message message = handler.obtainMessage();
						message.what = 5;
						handler.sendMessage(message);
					}
					return;
				}
			}

			// Thumnail upload
			String filenameThumb = "photo_mission_thum"
					+ DateFormat.format("yyyyMMddhhmmss", new Date()).toString();
			// A separate "photo_mission_thum" prefix keeps the thumbnail's name apart from the
			// photo's, even within the same second.
			String filenameSdCountThumb = filenameThumb + ".png";

			if (PelrolixConfig.mServerType != PelrolixConfig.ServerType.REAL && PelrolixConfig.mServerType != PelrolixConfig.ServerType.TEST) {
				try {
					String SID = PelrolixConfig.instance().getGlobalUC().g_session_code;
					HttpClient httpclient = new DefaultHttpClient();
					String apiUrl ="upload/fileupload.jsp?session=" + SID + "&upload_type=temp";
					HttpPost httppost = new HttpPost(PelrolixConfig
							.instance().getPrefixURL().toString()
							+ apiUrl);
					MultipartEntity MultiEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
					String fnOrg = pThumbPath;
					File fileOrg = new File(fnOrg);

					String targetFilePath = fileOrg.getCanonicalPath();
					String $replaceString = "/";

					int s_len = $replaceString.length();
					int f_sl = targetFilePath.lastIndexOf($replaceString) + s_len;

					String p1 = targetFilePath.substring(0, f_sl);
					String p2 = filenameSdCountThumb;

					fnOrg = p1 + p2;
					File fileOrgRename = new File(fnOrg);
					if (fileOrg.renameTo(fileOrgRename)) filePathThumbUpload = fnOrg;

					FileBody contentOrg = new FileBody(fileOrgRename);
					img_MyAWS3ThumUrls = s3_url_thumb + filenameSdCountThumb;
					MultiEntity.addPart("images", contentOrg);
					httppost.setEntity(MultiEntity);
					HttpResponse response = httpclient.execute(httppost);
					if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
						throw new IOException("upload status " + response.getStatusLine().getStatusCode());
					}
				} catch (IOException e) {
					e.printStackTrace();
					uploadFailCount++;
					if(uploadFailCount>=2) {
						Message message = handler.obtainMessage();
						message.what = 3;
						handler.sendMessage(message);
					}else{
						Message message = handler.obtainMessage();
						message.what = 5;
						handler.sendMessage(message);
					}
					return;
				}
			} else {
				if(PelrolixUtil.isNetworkAvailable(getApplicationContext())==false){
					CLog.d("ijk_war", "network is not!! aws s3 upload fail because network is not available");
					uploadFailCount++;
					if(uploadFailCount>=2) {
						Message message = handler.obtainMessage();
						message.what = 3;
						handler.sendMessage(message);
					}else{
						Message message = handler.obtainMessage();
						message.what = 5;
						handler.sendMessage(message);
					}
					return;
				}
				try {
					Upload upload = manager.upload("insuser", s3_name_thumb
							+ filenameSdCountThumb, new File(pThumbPath));
					img_MyAWS3ThumUrls = s3_url_thumb + filenameSdCountThumb;
					upload.waitForCompletion();
				} catch (Exception e) {
					CLog.d("ijk_war", "aws s3 upload fail because network is not available");
					uploadFailCount++;
					if(uploadFailCount>=2) {
						Message message = handler.obtainMessage();
						message.what = 3;
						handler.sendMessage(message);
					}else{
						Message message = handler.obtainMessage();
						message.what = 5;
						handler.sendMessage(message);
					}
					return;
				}
			}
		}

		// The transfer manager is shut down only after both uploads succeeded; it exists only for
		// REAL and TEST.
		if (PelrolixConfig.mServerType == PelrolixConfig.ServerType.REAL || PelrolixConfig.mServerType == PelrolixConfig.ServerType.TEST) {
			manager.shutdownNow();
		}
		// Message 6 moves the page on and starts the submission.
		Message message = handler.obtainMessage();
		message.what = 6;
		handler.sendMessage(message);
	}

	/**
	 * Leaves the question page for the next step. With no outro and no portfolio it closes or
	 * submits, as at the end of the portfolio pages. With only an outro it shows the outro.
	 * Otherwise it opens portfolio image 0 with the countdown.
	 */
	private void doAfterFinishingUpload(){
		//*[START] check if outro exists */
		if (mIsOutroExisted == false && portfolioArrarySize==0) {
		/*[START] if finished photo upload or not*/
			if (Integer.parseInt(PelrolixConfig.instance()
					.getGloablEMC().get(mission_index).g_mission_status) == 4) {
				String mission_title = PelrolixConfig.instance()
						.getGloablEMC().get(mission_index).g_mission_title;

				Toast.makeText(
						getApplicationContext(),
						getString(R.string.war_25,
								mission_title),
						Toast.LENGTH_SHORT).show();
				CLog.d("ijk_war",
						"war four 미션 " + mission_title
								+ " 이미 완료한 경우");
				finish();
			} else {
				// The same isSending and isSubmitPending checks as in onClick keep this from
				// starting a second close or submit.
				if (isSending == false && !isSubmitPending) {
					isSending = true;
					if (httpFailCount == HTTP_RETRY_COUNT) {
						doRetry = false;
						sendSubmitData();
					} else {
						Message messageData = handler.obtainMessage();
						messageData.what = 1;
						handler.sendMessage(messageData);
					}
				}
			}
		/*[END] if finished photo upload or not*/
		}else if(mIsOutroExisted == true && portfolioArrarySize==0) {
			// The outro is entered from the question page; prev is hidden, and the blinking
			// next-mission button leads on.
			mBtn_prev.setVisibility(View.INVISIBLE);
			war_btn_next_mission.setVisibility(View.VISIBLE);
			war_btn_next_mission.startAnimation(startAnimation);
			currentState = WarState.OUTRO;

			//*[START] Progress Bar*//
			currentMissionIndex ++;
			showPrgoressPage();
			//*[END] Progress Bar*//

			mMissionQuestionPhoto.setVisibility(View.GONE);
			if(imageBitmap!=null) {
				imageBitmap.recycle();
			}
			mMissionQuestionPhoto.setBackground(null);
			System.gc();

			if (mIsOutroImage == true) {
				mVideoView.setVisibility(View.GONE);
				pathImage = getContentsPath() + mDBA_closing_media;
				imgFile = new File(pathImage);
				if (imgFile.exists()) {
					imageBitmap = BitmapFactory.decodeFile(imgFile
							.getAbsolutePath());
					mMissionOutro.setImageBitmap(imageBitmap);
				}
			} else {
				pathImage = getContentsPath() + mDBA_closing_media;
				setVideoView("file://" + pathImage);
				mVideoView.setVisibility(View.VISIBLE);
				mVideoView.start();
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
			}
		}else{
			// The else branch runs only when portfolioArrarySize is not 0, so entry 0 exists.
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			currentState = WarState.PORTFOLIO;

			//*[START] Progress Bar*//
			currentMissionIndex ++;
			showPrgoressPage();
			//*[END] Progress Bar*//

			mMissionQuestionPhoto.setVisibility(View.GONE);
			if(imageBitmap!=null) {
				imageBitmap.recycle();
			}
			mMissionQuestionPhoto.setBackground(null);
			System.gc();

			mBtn_prev.setVisibility(View.INVISIBLE);

			pathImage = getContentsPath() + portfolioArrary.get(0);
			explainArraryCurrentIndex = 0;
			imgFile = new File(pathImage);
			if (imgFile.exists()) {
				imageBitmap = BitmapFactory.decodeFile(imgFile
						.getAbsolutePath());
				mMissionPortfolio.setImageBitmap(imageBitmap);
			}
			mMissionPortfolio.setVisibility(View.VISIBLE);
			mBtn_next.setVisibility(View.INVISIBLE);
			mBtn_seconds.setVisibility(View.VISIBLE);
			mBtn_seconds.setText(countSeconds+"");
			// The first portfolio image also waits for the countdown before next returns.
			handlerSecondCount.sendEmptyMessageDelayed(1, 1000);

			// When zoom is enabled, a toast tells the user the portfolio images can be zoomed.
			if(PelrolixConfig.instance().getMagnifyPortfolio()) {
				Toast.makeText(getApplicationContext(), getString(R.string.war_101),Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Pinch, drag and double-tap state for mMissionPortfolio; the zoom works through the view's
	 * scale and pivot properties, not through its bitmap.
	 */
	private float zoomRatio;
	private Rect recZoomLayout = new Rect();
	private long oldTime=0;
	private long newTime=0;
	/**
	 * NONE, DRAG or ZOOM. ACTION_DOWN sets DRAG, a second finger sets ZOOM, and any finger lifting
	 * sets NONE.
	 */
	private int mode = NONE;
	private float oldDist = 1f;
	private float newDist = 1f;

	//Pinch zoom portfolio image
	private final static int NONE = 0;
	private final static int DRAG = 1;
	private final static int ZOOM = 2;
	/**
	 * Scale stays between 1 and 5; double tap jumps straight to one end.
	 */
	private float zoomMaxRatio=5f;
	private float zoomMinRatio=1f;
	/**
	 * Last drag point; it moves with each applied drag step, so movement is measured step by step.
	 */
	private int posX1=0;
	private int posX2=0;
	private int posY1=0;
	private int posY2=0;
	/**
	 * Position of the previous ACTION_DOWN, compared with the current one to detect a double tap.
	 */
	private int posX1Double=0;
	private int posX2Double=0;
	private int posY1Double=0;
	private int posY2Double=0;

	/**
	 * Zoom gesture handler for portfolio pages. It converts the image's visible rectangle into the
	 * touched view's coordinates, ignores touches above or left of it, and dispatches by masked
	 * action to the double-tap, drag and pinch handlers.
	 */
	private void magnifyPortfolio(View v, MotionEvent event){
		float xTop = 0;
		float yTop = 0;
		mMissionPortfolio.getGlobalVisibleRect(recZoomLayout);
		int[] layoutLocation = new int[2];
		v.getLocationInWindow(layoutLocation);
		// For example, with the image's top at 200 in window coordinates and the touched view's at
		// 150, the rectangle's top becomes 50, so a touch at y=30 is ignored.
		recZoomLayout.offset(-layoutLocation[0], -layoutLocation[1]);
		yTop = recZoomLayout.top;
		xTop = recZoomLayout.left;

		if (event.getX() < xTop || event.getY() < yTop) {
			return;
		}

		// The mask removes the pointer index bits, so a second finger's down and up match
		// ACTION_POINTER_DOWN and ACTION_POINTER_UP.
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				newTime = System.currentTimeMillis();
				posX2Double = (int) event.getX();
				posY2Double = (int) event.getY();
				CLog.d("zoom", "double tap timeDiff is " + (newTime - oldTime));
				CLog.d("zoom", "double tap xDiff is " + Math.abs(posX2Double-posX1Double));
				CLog.d("zoom", "double tap yDiff is " + Math.abs(posY2Double-posY1Double));
				// Two downs at most MAX_DURATION (200 ms) apart and less than 50 px apart on each
				// axis toggle the zoom. For example, taps 150 ms apart at (400,500) and (420,510)
				// differ by 20 and 10 px.
				if((newTime-oldTime)<=MAX_DURATION&&Math.abs(posX2Double-posX1Double)<doubleTapSensibility&&Math.abs(posY2Double-posY1Double)<doubleTapSensibility) {
					CLog.d("zoom", "double tap  here!!!");
					doubleTapZoom(event);
				}

				oldTime = newTime;
				posX1Double = posX2Double;
				posY1Double = posY2Double;

				// Every down also starts a drag, so a single-finger move after a double tap pans
				// the zoomed image.
				handleTouchDown(event);
				break;
			case MotionEvent.ACTION_POINTER_DOWN:
				handleTouchPointDown(event);
				break;
			case MotionEvent.ACTION_MOVE:
				handleTouchMove(event);
				break;
			case MotionEvent.ACTION_UP:
				mode = NONE;
				break;
			// After one finger lifts, the other finger does nothing until the next ACTION_DOWN.
			case MotionEvent.ACTION_POINTER_UP:
				mode = NONE;
				break;
		}
	}

	//Pinch zoom
	private void handleTouchDown(MotionEvent event) {
		// Records where the drag starts.
		posX1 = (int) event.getX();
		posY1 = (int) event.getY();
		mode = DRAG;
		CLog.d("zoom", "mode=DRAG");
	}

	//Pinch zoom
	private void handleTouchPointDown(MotionEvent event) {
		// Both distances start equal, so the zoom moves only after the fingers change distance by
		// more than zoomMargin.
		mode = ZOOM;
		newDist = spacing(event);
		oldDist = spacing(event);
		CLog.d("zoom", "newDist=" + newDist);
		CLog.d("zoom", "oldDist=" + oldDist);
		CLog.d("zoom", "mode=ZOOM");
	}


	//Pinch zoom
	private float dragMargin=20f;
	/**
	 * Moves smaller than 20 px are ignored. A drag moves the pivot by twice the finger travel
	 * divided by the scale. A pinch changes the scale by the distance change divided by 500.
	 */
	private float dragSensibility=2f;
	private float zoomMargin=20f;
	private float zoomSensibility=500f;
	private float doubleTapSensibility=50f;
	private static final int MAX_DURATION = 200;

	//Pinch zoom
	private void handleTouchMove(MotionEvent event) {
		// Drag moves the pivot against the finger; pinch changes the scale around a pivot set from
		// the first finger when starting from scale 1.
		if (mode == DRAG) {
			posX2 = (int) event.getX();
			posY2 = (int) event.getY();

			if (Math.abs(posX2 - posX1) > dragMargin || Math.abs(posY2 - posY1) > dragMargin) {
				float xDiff =posX2 - posX1;
				float yDiff = posY2 - posY1;
				CLog.d("zoom", "drag!!! diffX is " + xDiff + "/diffY is " + yDiff);

				// For example, with the pivot at 500, scale 2 and the finger moving 40 px right,
				// the new pivot is 500 − 2·40/2 = 460. The pivot is then held between 0 and the
				// view's width.
				float moveX =  mMissionPortfolio.getPivotX()- dragSensibility* xDiff / mMissionPortfolio.getScaleX();
				float moveY =  mMissionPortfolio.getPivotY()- dragSensibility* yDiff / mMissionPortfolio.getScaleY();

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

				// The base moves only when a step was applied, so slow drags add up until they
				// pass dragMargin.
				posX1 = posX2;
				posY1 = posY2;
				CLog.d("zoom", "drag!!! diffX is " + xDiff + "/diffY is " + yDiff);
			}
		} else if (mode == ZOOM) {
			newDist = spacing(event);
			CLog.d("zoom", "newDist=" + newDist);
			CLog.d("zoom", "oldDist=" + oldDist);
			if (newDist - oldDist > zoomMargin) {

				// For example, spreading the fingers from 200 px to 300 px gives 100/500 = 0.2, so
				// scale 1 becomes 1.2; the result is capped at 5.
				float delta = (newDist - oldDist)/zoomSensibility;
				if(delta>zoomMaxRatio){
					delta = zoomMaxRatio;
				}

				zoomRatio = mMissionPortfolio.getScaleX();
				zoomRatio += delta;
				if (zoomRatio > zoomMaxRatio) {
					zoomRatio = zoomMaxRatio;
				}

				CLog.d("zoom", "zoom in!!! zoomRatio is " + zoomRatio);

				// oldDist is updated only when a step is applied, so small changes add up until
				// they pass zoomMargin.
				oldDist = newDist;

				// The pivot is set from the first pointer only while the image is still unscaled,
				// so an ongoing zoom keeps its anchor.
				if (mMissionPortfolio.getScaleX() == 1
						&& mMissionPortfolio.getScaleY() == 1) {

					float moveX = 0;
					float moveY = 0;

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

				// Pinching in lowers the scale the same way, with 1 as the lower bound.
				float delta = (oldDist - newDist)/zoomSensibility;
				if(delta>zoomMaxRatio){
					delta = zoomMaxRatio;
				}

				zoomRatio = mMissionPortfolio.getScaleX();
				zoomRatio -= delta;
				if (zoomRatio < zoomMinRatio) {
					zoomRatio = zoomMinRatio;
				}

				CLog.d("zoom", "zoom out!!! zoomRatio is " + zoomRatio);

				oldDist = newDist;

				if (mMissionPortfolio.getScaleX() == 1&& mMissionPortfolio.getScaleY() == 1) {

					float moveX = 0;
					float moveY = 0;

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

	//Pinch zoom
	private float spacing(MotionEvent event) {
		// Straight-line distance between pointers 0 and 1, for example 50 for (0,0) and (30,40).
		// It is called only in ZOOM mode, which a second pointer starts.
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}

	//Double tap toggles between the maximum zoom around the tap point and the normal size
	private void doubleTapZoom(MotionEvent event) {
		// The pivot is the tap point relative to the image's top-left, held within the view, so
		// the tapped spot stays in place while the scale jumps to the maximum.
		if (mMissionPortfolio.getScaleX() == 1
				&& mMissionPortfolio.getScaleY() == 1) {

			float moveX = 0;
			float moveY = 0;

			moveX = event.getX();
			moveY = event.getY();

			float xDiff = moveX-recZoomLayout.left;
			float yDiff = moveY-recZoomLayout.top;

			CLog.d("zoom", "double tap!!! moveY is " + moveY);
			CLog.d("zoom", "double tap!!! yTop is " + (float) recZoomLayout.top);
			CLog.d("zoom", "double tap!!! yDiff is " + yDiff);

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
		}else{
			// Any scale other than exactly 1 goes back to 1; the pivot is left where it was.
			mMissionPortfolio.setScaleX(zoomMinRatio);
			mMissionPortfolio.setScaleY(zoomMinRatio);
		}
	}

	/**
	 * Resets the portfolio image's scale so the next page starts unzoomed; the pivot is kept.
	 */
	private void clearZoomRatio(){
		mMissionPortfolio.setScaleX(zoomMinRatio);
		mMissionPortfolio.setScaleY(zoomMinRatio);
	}

	/**
	 * True when mission_index is the last position in the global mission list. For example, with 5
	 * missions, index 4 is the last.
	 */
	private boolean isLastMission(){
		if(PelrolixConfig.instance().getGloablEMC().size() == mission_index+1){
			return true;
		}else{
			return false;
		}
	}

	/* _________________________________________________________[[END] 인풋 포토 관련 설정 ]_______________________________________________________*/

	/* _________________________________________________________[[START] Animation 관련 설정 ]_______________________________________________________*/
	private void showTopBottomLayout(boolean show){
		// Showing fades both bars to full opacity in 200 ms and restarts the 3000 ms auto-hide.
		// Hiding fades them out in 500 ms and cancels the timer. Visibility changes when each fade
		// ends, so taps during a fade see the old state.
		if(show){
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
		}else{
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
	/* _________________________________________________________[[END] Animation 관련 설정 ]_______________________________________________________*/

    private void startMusic(String fileName){//음악 소리파일이름.png로부터 음악 파일을 실행 시킨다.
        // A null or empty name means the page has no narration.
        if(fileName==null) return;
        if(fileName.equals("")) return;
        // The narration file shares the image's base name. For example, "page1.png" becomes
        // "page1.mp3" in the same content folder.
        String fileNameMp=fileName.substring(0, fileName.lastIndexOf("."))+".mp3";
		// This overwrites the shared pathImage and imgFile, so callers play narration as the last
		// step of a page change.
		pathImage = getContentsPath()+fileNameMp;
		CLog.d("ijk_ict", "mp3 is "+pathImage);
		imgFile = new File(pathImage);
		if(imgFile!=null){
            // The first call creates the player. If MediaPlayer.create returns null, for example
            // when the file is missing, the next call tries to create it again.
            if(mp == null){
				mp = MediaPlayer.create(getApplicationContext(), Uri.fromFile(imgFile));
                if(mp != null){
                    mp.setLooping(false);
                    mp.start();
                }
            }else{//플레이어가 이미 있으면 재설정 후 다시 실행
                // An existing player is reset and reloaded with the new file; if it cannot be
                // read, the exception is printed and nothing plays.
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
     * Stops the current narration before a page change loads the next one.
     */
    private void stopMusic(){
        if(mp != null){
            mp.stop();
        }
    }

    /**
     * Called from onPause so narration does not keep playing while the screen is away.
     */
    private void pauseMusic(){
        if(mp != null){
            mp.pause();
        }
    }

    /**
     * Called from onResume: a player that is not playing is moved to its current position and
     * started again.
     */
    private void resumeMusic(){
        if(mp != null && mp.isPlaying() == false){
           int length = mp.getCurrentPosition();
            mp.seekTo(length);
            mp.start();
        }
    }
}
