package net.pelrolix.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import soldelix.apiclass.PelrolixConfig;

import java.io.File;
import java.util.List;
import java.util.Timer;
import net.pelrolix.R;
import net.pelrolix.util.CLog;

public class CTWarMissionActivityExt extends AppCompatActivity implements View.OnClickListener {
	private enum WarState{
		NONE,
		NFC,
		INTRO,
		DESC,
		QUESTION,
		SUCCESS,
		FAIL,
		PORTFOLIO,
		OUTRO
	}

	private WarState currentState;

	private ImageView mMissionDesc;
	private VideoView mVideoView;
	private String pathImage;
	private File imgFile;
	private Bitmap imageBitmap;
	private String timerString;
	private String[] timerStringArray;
	private Timer mTimer;
	private Long minAndScore;
	private AlertDialog alert_timer_popup;

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		showPrgoressPage();
		super.onWindowFocusChanged(hasFocus);
	}

	/**
	 * Asks whether to skip the AR step. Yes marks the answer as given and presses the next button;
	 * No launches AR on the given page.
	 */
	private void showARPageAutoPass(final String arPageNo){
		// Blocks a second dialog while one is open. Both buttons clear the flag, and the dialog
		// cannot be cancelled, so the flag is always reset by a button.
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
	 * Yes leaves through finishWithFirstComplete; No only closes the dialog.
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
	 * Runs once per timer tick. At or below zero the timer is cancelled, the countdown bar is
	 * hidden and any open timer dialog is closed; otherwise the remaining time is formatted for
	 * display.
	 */
	private void saveCurrentTimer(long millisUntilFinished) {
		if (millisUntilFinished <= 0){
			mTimer.cancel();
			war_timer_layout.setVisibility(View.INVISIBLE);
			if (alert_timer_popup != null){
				alert_timer_popup.dismiss();
			}
		} else {
			// Whole hours left: 3,725,000 ms / 3,600,000 gives 1.
			Long tempLong = millisUntilFinished / (1000 * 60 * 60);
			// Minutes within the hour: 3,725,000 ms is 62 whole minutes, and 62 % 60 gives 2.
			minAndScore =(millisUntilFinished / (1000 * 60)) % 60;
			// Seconds within the minute: 3,725 s % 60 gives 5, so 3,725,000 ms reads as 1h 2m 5s.
			Long tempSecond = (millisUntilFinished / 1000) % 60;

			// The hour part is shown only when at least one full hour remains; under an hour the
			// text starts with minutes.
			if (tempLong > 0){
				timerString = ""+tempLong+getString(R.string.ct_string_211)+" "+minAndScore+getString(R.string.ct_string_212)+" "+tempSecond+getString(R.string.ct_string_213);
			} else {
				timerString = ""+minAndScore+getString(R.string.ct_string_212)+" "+tempSecond+getString(R.string.ct_string_213);
			}

			// The open timer dialog lists timerStringArray, so slot 0 is replaced and its adapter
			// is told to redraw the new text.
			if (alert_timer_popup != null){
				timerStringArray[0] = timerString;
				((ArrayAdapter)alert_timer_popup.getListView().getAdapter()).notifyDataSetChanged();
			}
		}
	}

	// timer save
	private void saveTimer(long millisUntilFinished){
		CLog.d("ijk_timer", "mission - save timer and "+millisUntilFinished);
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		SharedPreferences.Editor editor = sp.edit();
		int g_EduListIndex = PelrolixConfig.instance().getGlobalCP().g_EduListIndex;
		PelrolixConfig.EduConf eduConf = PelrolixConfig.instance().getGlobalEC().get(g_EduListIndex);
		String edu_code = eduConf.g_edu_code;
		// The key joins email id, mission code and edu code, so each user keeps a separate
		// countdown for each mission in each course. saveTimer and getTimer must build the same
		// key.
		editor.putLong(PelrolixConfig.instance().getEmailId()+"_timer_"+mission_code+"_"+edu_code, millisUntilFinished);
		editor.commit();
	}

	// timer load
	private long getTimer(){
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		int g_EduListIndex = PelrolixConfig.instance().getGlobalCP().g_EduListIndex;
		PelrolixConfig.EduConf eduConf = PelrolixConfig.instance().getGlobalEC().get(g_EduListIndex);
		String edu_code = eduConf.g_edu_code;
		// A return of -1 means nothing has been saved for this user, mission and course yet.
		return sp.getLong(PelrolixConfig.instance().getEmailId()+"_timer_"+mission_code+"_"+edu_code, -1);
	}

	// ar page no save
	private void saveARPageNo(String pageNo){
		CLog.d("ijk_ar_page_save", "save ar page no is "+pageNo);
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		SharedPreferences.Editor editor = sp.edit();
		int g_EduListIndex = PelrolixConfig.instance().getGlobalCP().g_EduListIndex;
		PelrolixConfig.EduConf eduConf = PelrolixConfig.instance().getGlobalEC().get(g_EduListIndex);
		String edu_code = eduConf.g_edu_code;
		// One flag per AR page, stored as "Y" once the page has been reached.
		editor.putString(PelrolixConfig.instance().getEmailId()+"_ar_page_save_no_"+mission_code+"_"+edu_code+"_"+pageNo, "Y");
		editor.commit();
	}

	// get ar page no
	private String getARPageNo(String pageNo){
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		int g_EduListIndex = PelrolixConfig.instance().getGlobalCP().g_EduListIndex;
		PelrolixConfig.EduConf eduConf = PelrolixConfig.instance().getGlobalEC().get(g_EduListIndex);
		String edu_code = eduConf.g_edu_code;
		// Pages never saved come back as "N".
		return sp.getString(PelrolixConfig.instance().getEmailId()+"_ar_page_save_no_"+mission_code+"_"+edu_code+"_"+pageNo, "N");
	}

	private boolean getUserDebugMode() {
		return PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
				.getBoolean("user_debug_mode", false);
	}

	private boolean mIsIntroExisted;
    private String mDBA_intro_media;
	private String mission_code;
	private int mDBA_intro_type;
	private List<String> explainArrary;
	private int explainArraryCurrentIndex;
	private RelativeLayout war_btn_next_rl;
	private RelativeLayout war_btn_prev_rl;
	private RelativeLayout war_timer_layout;
	private RelativeLayout war_top_layout;
	private RelativeLayout war_bottom_layout;
	private Boolean isShowingARAutoPass;
	private boolean isAnswer;
	private LinearLayout war_lv_fake_call;

    /**
     * Picks the first screen. With an intro the state becomes INTRO and mDBA_intro_type chooses
     * image, fake call or video; with no intro it goes straight to DESC and the first explain
     * image.
     */
    private void checkIntro(){
		if (mIsIntroExisted){
			currentState = WarState.INTRO;
			// intro type 1: image, 2: fake call, otherwise: video
			if (mDBA_intro_type == 1){
				mVideoView.setVisibility(View.GONE);
				pathImage = getContentsPath()+mDBA_intro_media;

				imgFile = new File(pathImage);
				// A missing image file leaves the view without a new bitmap, but the view is still
				// made visible and the music still starts.
				if(imgFile.exists()){
					imageBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
					mMissionDesc.setImageBitmap(imageBitmap);

					int g_EduListIndex = PelrolixConfig.instance().getGlobalCP().g_EduListIndex;
					PelrolixConfig.EduConf eduConf = PelrolixConfig.instance().getGlobalEC().get(g_EduListIndex);
					String g_contents_style = eduConf.g_contents_style;

					// Top and bottom bars appear only for this content style and only when
					// checkShowNavigationKey accepts the decoded bitmap.
					if (PelrolixConfig.instance().noSwipeAndShowNaviAtBottomAndIctStyle(g_contents_style) && checkShowNavigationKey(imageBitmap)){
						war_top_layout.setVisibility(View.VISIBLE);
						war_bottom_layout.setVisibility(View.VISIBLE);
					}
				}

				mMissionDesc.setVisibility(View.VISIBLE);
				stopMusic();
				startMusic(mDBA_intro_media);

			} else if (mDBA_intro_type == 2){
				mVideoView.setVisibility(View.GONE);
				mMissionDesc.setVisibility(View.GONE);
				war_lv_fake_call.setVisibility(View.VISIBLE);

				stopMusic();
				startMusic(mDBA_intro_media);

			} else {
				// Music is stopped but not restarted, so only the video's own sound plays during a
				// video intro.
				stopMusic();
				mVideoView.setVisibility(View.VISIBLE);
				mMissionDesc.setVisibility(View.GONE);
				pathImage = getContentsPath()+mDBA_intro_media;

				imgFile = new File(pathImage);
				// A video that is absent from the contents folder is looked for in the map folder
				// instead, and it is played from there without a second existence check.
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

				mVideoView.start();
				// Video intros follow the device sensor so the clip can be watched in either
				// orientation.
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
			}

		} else {
			currentState = WarState.DESC;
			mVideoView.setVisibility(View.GONE);
			mMissionDesc.setVisibility(View.GONE);
			// explainArrary must hold at least one entry here, because get(0) is called before
			// anything else.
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
			// The first explain page has no page before it, so the previous button is hidden.
			war_btn_prev_rl.setVisibility(View.INVISIBLE);

			stopMusic();
			startMusic(explainArrary.get(0));
		}
	}

	/**
	 * Linear scan of the dolbal mission index list; an empty list gives false.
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

}
