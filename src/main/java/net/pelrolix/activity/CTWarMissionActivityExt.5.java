package net.pelrolix.activity;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Toast;
import android.widget.VideoView;

import soldelix.apiclass.PelrolixConfig;

import java.io.File;
import java.util.List;
import net.pelrolix.R;
import net.pelrolix.util.CLog;

/**
 * Drives one mission screen as a state machine over WarState; the next and previous buttons move
 * through intro, description slides, question, success or fail, portfolio and outro.
 */
public class CTWarMissionActivityExt extends AppCompatActivity implements View.OnClickListener{

    private ImageView mMissionDesc;
    private ImageButton mBtn_back;
    private RelativeLayout war_btn_next_rl;
    private RelativeLayout war_btn_prev_rl;
    private RelativeLayout war_report_nfc_layout;
    private RelativeLayout war_question_short;
    private RelativeLayout war_question_four;
    private RelativeLayout war_question_ox;
    private RelativeLayout war_rl_question_ext_bg;
    private RelativeLayout war_rl_question_ext;
    private EditText war_rl_question_text_edit;
    private Button war_btn_again, war_btn_ar, war_btn_hint,war_rl_question_text_done;
    private Button mBtn_seconds,war_btn_next_mission;			// 초 보여지는 리소스
    private VideoView mVideoView;
    private ImageView war_lv_nfc;
    private LinearLayout war_lv_fake_call;
    private WarState currentState;

    private int currentMissionIndex;
    private ScrollView war_lv_desc_scroll;

    private String mDBA_hint, mDBA_arfile_name, mDBA_qnabody_img, mDBA_fail_image;
    private String mDBA_intro_media, mDBA_closing_media;
    private int mDBA_intro_type;	//1: image, 2: fake call, other: video
    private String NFC_FILE_NAME;

    private String pathImage;
    private File imgFile;
    private int explainArraryCurrentIndex;
    private List<String> explainArrary;
    private int explainArrarySize;

    private int successArraryCurrentIndex;
    private List<String> successArrary;
    private int successArrarySize;
    private WarMissionActivityLineMyCanvas war_rl_question_draw_canvas;
    private RelativeLayout war_question_line;

    private String mission_type;
    private String war_nfc;
    private boolean mIsIntroExisted;
    private int mission_index;
    private boolean isHintExisted;
    private boolean isHintImageExisted;
    private boolean isAnswer;

    private Bitmap imageBitmap;

    private long accelerometer_auto_pass_time;

    private String missionStyle;
    private boolean showNaviAlways;

    private RelativeLayout war_top_layout,war_bottom_layout;
    private int hint_number;
    private boolean mIsOutroExisted;
    private List<String> portfolioArrary;
    private int portfolioArraryCurrentIndex;
    private int portfolioArrarySize;
    private boolean mIsOutroImage;    //true: image, false: video
    private boolean isAudioNfc;
    private int countSeconds;
    private boolean isSending;
    private int httpFailCount;
    private boolean doRetry;


    /**
     * NONE is handled by the final else in onClick, which calls finishWithFirstComplete().
     */
    private enum WarState {
        NONE, NFC, INTRO, DESC, QUESTION, SUCCESS, FAIL, PORTFOLIO, OUTRO
    }
    private boolean isShowingNetworkErrorPopup;

    /**
     * Set when the AR button is pressed and cleared 3000 ms later by message 10, so repeated taps
     * within that window start AR only once.
     */
    private Boolean isARStart = false;
    /**
     * Only message 10 is handled here; it clears isARStart after the AR debounce delay.
     */
    final Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch ( msg.what ) {
                case 10:
                    isARStart = false;
                    break;
            }
        }
    };

    /**
     * Drives the auto-pass timer for mission type 14 (message 2) and the portfolio countdown
     * (message 1).
     */
    final Handler handlerSecondCount = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch ( msg.what ) {
                case 2:
                    // The delayed message can arrive after the user has left the question, so the
                    // answer is unlocked only if still on a type 14 question.
                    if(currentState.equals(WarState.QUESTION) && mission_type.equals("14")) {
                        CLog.d("ijk_ict_sensor", "Accelerometer handler sendEmptyMessageDelayed(2)!!!!");
                        war_rl_question_text_done.setVisibility(View.VISIBLE);
                        war_btn_next_rl.setVisibility(View.VISIBLE);
                        isAnswer = true;
                    }
                    break;
                case 1:
                    // At 0 and at -1 the countdown reschedules nothing, so the one-second chain
                    // stops there; any other value shows the number and queues the next tick.
                    if(countSeconds == 0){
                        handler.sendEmptyMessage(1);
                        countSeconds = 6;
                    } else if(countSeconds == -1){
                        // Reaching -1 resets the count to 6, shows the next button and hides the
                        // counter; the early return skips the decrement so the reset value stays
                        // 6.
                        handler.removeMessages(1);
                        countSeconds = 6;
                        war_btn_next_rl.setVisibility(View.VISIBLE);
                        mBtn_seconds.setVisibility(View.GONE);
                        return;
                    }else{
                        // For any other value the number is shown first and decremented after, so
                        // a count of 3 shows 3 now and 2 on the next tick.
                        mBtn_seconds.setText("" + countSeconds);
                        handlerSecondCount.sendEmptyMessageDelayed(1, 1000);
                    }
                    countSeconds--;
                    break;
            }
        }
    };


        /**
         * Routes every button of the screen; for the next buttons, what happens depends on
         * currentState.
         */
        @Override
        public void onClick(View v) {
            if (v == mBtn_back) {
                showBackPopup();
            }else if(v == war_btn_ar) {
                // The AR button is ignored while isARStart is still set from a tap less than 3000
                // ms earlier.
                if(!isARStart) {
                    isARStart = true;
                    Message message = handler.obtainMessage();
                    message.what = 10;
                    handler.sendMessageDelayed(message, 3000);
                    // On Android 6.0 and later AR goes through a runtime permission check first;
                    // older versions start it directly.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        checkVerifyPermission();
                    } else {
                        startAR(mDBA_arfile_name);
                    }
                }
            }
            else if(v == war_btn_hint) {
                // A hint already opened for this mission is shown again without counting against
                // the limit.
                if(getHintUsedBefore()) {
                    showHintPopup();
                } else {
                    // Remaining hints are hint_number minus those used; for example 3 allowed and
                    // 3 used leaves 0, which shows the exceeded popup instead.
                    int hint_left_number = hint_number - getUsedHintCount();
                    if(hint_left_number <= 0) {
                        showHintExceed(hint_number);
                    }  else {
                        showHintCountPopup(hint_number, hint_left_number);
                    }
                }
        }
        else if(v == war_btn_next_rl || v == war_btn_next_mission || v == war_btn_again) {
            // A description or success slide may be tied to an AR page. Until the AR step has set
            // isAnswer, pressing next opens AR instead of turning the slide.
            if(currentState == WarState.DESC || currentState == WarState.SUCCESS) {
                // getARNo returns -1 for a slide without AR, which skips this gate.
                int arNo = currentState == WarState.DESC?getARNo(explainArrary.get(explainArraryCurrentIndex)):getARNo(successArrary.get(successArraryCurrentIndex));
                if(arNo != -1) {
                    if (!isAnswer) {//last slide && isAnswer == false
                        // Pages marked "Y" and debug mode get the auto-pass popup instead of
                        // launching AR.
                        if (getARPageNo("" + arNo).equals("Y") || getUserDebugMode() ) {
                            showARPageAutoPass("" + arNo);
                        } else {
                            startAR("" + arNo);
                        }
                        return;
                    } else {
                        // isAnswer is used up by one advance, so the next AR slide has to be
                        // answered again.
                        isAnswer = false;
                    }
                }
            }

            // In the no-swipe ICT style the navigation bars are reset on every advance, either
            // visible or hidden by showNaviAlways, before the new page decides on them.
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
            // While the network error popup is up on the last mission, next does nothing.
            if(isShowingNetworkErrorPopup && isLastMission()){
                return;
            }

            if(currentState == WarState.INTRO) {
                // An intro with war_nfc "intro" goes through the NFC page unless the mission
                // status is already 4.
                if(war_nfc.equals("intro")&& !PelrolixConfig.instance().getGloablEMC().get(mission_index).g_mission_status.equals("4")) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    currentState = WarState.NFC;
                    mVideoView.setVisibility(View.GONE);
                    mMissionDesc.setVisibility(View.GONE);
                    war_report_nfc_layout.setVisibility(View.VISIBLE);
                    // The NFC page image and its sound share the name NFC_FILE_NAME.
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
                // The index is moved before the bounds check; reaching explainArrarySize means the
                // last description slide has been passed.
                explainArraryCurrentIndex ++;
                if(explainArraryCurrentIndex < explainArrarySize) {
                    war_lv_desc_scroll.setScrollY(0);
                    // The previous bitmap is recycled before the next decode, so imageBitmap must
                    // never be reused after this point.
                    if(imageBitmap!=null){
                        imageBitmap.recycle();
                    }
                    pathImage = getContentsPath() + explainArrary.get(explainArraryCurrentIndex);
                    //틀린 경우 이미지는 없고  qnABody.jpg none이 넘어옴
                    imgFile = new File(pathImage);
                    // A missing file leaves the old image and sound in place, but the index and
                    // progress still move forward.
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
                    // currentMissionIndex counts pages for showPrgoressPage; every forward step
                    // adds one and every backward step takes one away, so both must stay paired.
                    currentMissionIndex ++;
                    showPrgoressPage();

                } else {

                    // mDBA_qnabody_img is overloaded: "only_explain" ends the mission after the
                    // slides, "auto_pass" skips the question, and any other value is the question
                    // image file.
                    if(mDBA_qnabody_img.equals("only_explain")) {
                        finish();
                        return;
                    } else if (mDBA_qnabody_img.equals("auto_pass")) {
                        // Auto-pass goes straight to the first success slide, as if the answer
                        // were right.
                        currentState = WarState.SUCCESS;
                        war_lv_desc_scroll.setScrollY(0);
                        currentMissionIndex ++;
                        showPrgoressPage();
                        mMissionDesc.setVisibility(View.GONE);

                        if(imageBitmap!=null){
                            imageBitmap.recycle();
                        }

                        System.gc();

                        // successArrary must have at least one entry here, since index 0 is read
                        // without a size check.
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
                        // With audio NFC the previous button stays visible, so the user can go
                        // back from the first success slide to the description.
                        if(!isAudioNfc)
                            war_btn_prev_rl.setVisibility(View.INVISIBLE);


                        // Status 4 means the mission has already been passed, so nothing is
                        // submitted again; any other status submits with retry enabled.
                        if (Integer.parseInt(((PelrolixConfig.EduMissionConf) PelrolixConfig.instance().getGloablEMC().get(mission_index)).g_mission_status) == 4) {
                            // 미션 이미 성공한 경우는 패스
                        } else {
                            doRetry = true;
                            sendSubmitData();
                        }

                    } else {
                        // Questions are always shown in portrait, even if a video before them
                        // allowed rotation.
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                        currentState = WarState.QUESTION;
                        if(PelrolixConfig.instance().noSwipeAndShowNaviAtBottomAndIctStyle(PelrolixConfig.instance().getGlobalEC().get(PelrolixConfig.instance().getGlobalCP().g_EduListIndex).g_contents_style)) {
                            war_top_layout.setVisibility(View.VISIBLE);
                            war_bottom_layout.setVisibility(View.VISIBLE);
                        }
                        war_lv_desc_scroll.setScrollY(0);
                        // The AR button is shown only when an AR file name is set.
                        if (mDBA_arfile_name != null && !mDBA_arfile_name.equals(""))
                            war_btn_ar.setVisibility(View.VISIBLE);
                        else
                            war_btn_ar.setVisibility(View.INVISIBLE);
                        // With && binding tighter than ||, a hint image alone is enough to show
                        // the hint button.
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
                        // The description view's background is cleared because the question image
                        // is drawn as the background of war_rl_question_ext_bg.
                        mMissionDesc.setBackground(null);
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
                        war_btn_prev_rl.setVisibility(View.VISIBLE);

                        // Each question type from 14 to 18 replaces the generic answer area with
                        // its own layout; type 14 hides both done and next until the auto-pass
                        // delay posts message 2.
                        if (mission_type.equals("14")) {
                            war_rl_question_text_done.setVisibility(View.INVISIBLE);
                            war_btn_next_rl.setVisibility(View.INVISIBLE);
                            CLog.d("ijk_ict_sensor", "Accelerometer handler start!!!! accelerometer_auto_pass_time is " + accelerometer_auto_pass_time);
                            // accelerometer_auto_pass_time is a delay in milliseconds for
                            // Handler.sendEmptyMessageDelayed.
                            handlerSecondCount.sendEmptyMessageDelayed(2, accelerometer_auto_pass_time);

                        } else if (mission_type.equals("15")) {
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

                // For type 9 an answer of only whitespace is refused with a toast, and the state
                // stays QUESTION.
                if (mission_type.equals("9") && war_rl_question_text_edit.getText().toString().trim().equals("")) {
                    Toast.makeText(this, R.string.ct_string_133, Toast.LENGTH_SHORT).show();

                    if(PelrolixConfig.instance().noSwipeAndShowNaviAtBottomAndIctStyle(PelrolixConfig.instance().getGlobalEC().get(PelrolixConfig.instance().getGlobalCP().g_EduListIndex).g_contents_style)) {
                        war_top_layout.setVisibility(View.VISIBLE);
                        war_bottom_layout.setVisibility(View.VISIBLE);
                    }

                } else {

                    // A right answer goes to the first success slide; a wrong one shows the fail
                    // image and the retry button.
                    if (isRightAnswer()) {
                        currentState = WarState.SUCCESS;
                        // Type 14 hid the next button while the question was open, so it is shown
                        // again here.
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
                        // The question image was set as a background drawable, so that reference
                        // is dropped here along with the bitmap recycle.
                        war_rl_question_ext_bg.setBackground(null);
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
                            stopEffect();
                            startMusic(successArrary.get(0));
                        }
                        mMissionDesc.setVisibility(View.VISIBLE);
                        war_btn_prev_rl.setVisibility(View.INVISIBLE);

                        // Same rule as auto-pass: an already passed mission (status 4) is not
                        // submitted again.
                        if (Integer.parseInt(((PelrolixConfig.EduMissionConf) PelrolixConfig.instance().getGloablEMC().get(mission_index)).g_mission_status) == 4) {
                            // 미션 이미 성공한 경우는 패스
                        } else {
                            doRetry = true;
                            sendSubmitData();
                        }


                    } else {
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
                            // The line-matching question (type 18) is reset after a wrong answer
                            // so that a retry starts from a blank drawing.
                            initializeBogi();
                        }
                        war_rl_question_ext_bg.setVisibility(View.GONE);
                        if(imageBitmap!=null){
                            imageBitmap.recycle();
                        }
                        war_rl_question_ext.setBackground(null);
                        war_rl_question_ext_bg.setBackground(null);
                        System.gc();

                        // A missing fail image leaves mMissionDesc without a new bitmap, but it is
                        // still made visible.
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
                        war_btn_again.setVisibility(View.VISIBLE);
                    }
                }
            } else if(currentState == WarState.SUCCESS) {
                // Past the last success slide the flow goes to submission, outro or portfolio,
                // depending on what the mission has.
                successArraryCurrentIndex ++;
                if(successArraryCurrentIndex < successArrarySize) {
                    war_lv_desc_scroll.setScrollY(0);
                    if(imageBitmap!=null){
                        imageBitmap.recycle();
                    }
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
                    // With no outro and no portfolio the mission ends here, by finishing when it
                    // was already passed or by starting a submission.
                    if(!mIsOutroExisted && portfolioArrarySize == 0) { //Outro 없고 Portfolio 없으면 바로 보냄
                        if (Integer.parseInt(((PelrolixConfig.EduMissionConf) PelrolixConfig.instance().getGloablEMC().get(mission_index)).g_mission_status) == 4) {
                            String missio_title = PelrolixConfig.instance().getGloablEMC().get(mission_index).g_mission_title;
                            // The already-completed toast is skipped for the "info" mission style,
                            // but the screen still finishes.
                            if(missionStyle == null || !missionStyle.equals("info"))
                                Toast.makeText(getApplicationContext(), getString(R.string.war_76), Toast.LENGTH_SHORT).show();
                            CLog.d("ijk_war", "war ox 미션 " + missio_title + " 이미 완료한 경우");
                            finishWithFirstComplete();
                        } else {
                            // isSending keeps repeated taps from starting a second submission.
                            if(!isSending) {
                                isSending = true;
                                // After two failed HTTP attempts the data is sent once more with
                                // doRetry off.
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
                    // An outro without a portfolio is shown next; the portfolio case is handled by
                    // the else below, and submission waits until the outro is left.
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
                        System.gc();

                        // mIsOutroImage picks the image outro over the video outro.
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
                            // A video missing from the contents folder is looked up in the map
                            // folder, and that path is used without checking that it exists.
                            if(!imgFile.exists()) {
                                pathImage = getContentsPathForMapFolder() + mDBA_closing_media;
                            }
                            setVideoView("file://" + pathImage);
                            mVideoView.setVisibility(View.VISIBLE);
                            mVideoView.start();
                            // Videos may rotate with the sensor; every later step that goes back
                            // to a page sets portrait again.
                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                        }
                        } else {
                        // 포트폴리오 보내야하니까 이때 보내는 것 없음
                    currentState = WarState.PORTFOLIO;
                    war_lv_desc_scroll.setScrollY(0);
                    currentMissionIndex ++;
                    showPrgoressPage();
                    mMissionDesc.setVisibility(View.GONE);
                    if(imageBitmap!=null){
                        imageBitmap.recycle();
                    }
                    mMissionDesc.setBackground(null);
                    System.gc();

                    pathImage = getContentsPath() + portfolioArrary.get(0);
                    // This resets the explanation index, not the portfolio one, so
                    // portfolioArraryCurrentIndex keeps its current value when the portfolio
                    // starts.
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
                    // Each portfolio page hides next and starts the countdown; next comes back
                    // only when the countdown handler reaches -1.
                    war_btn_next_rl.setVisibility(View.INVISIBLE);
                    mBtn_seconds.setVisibility(View.VISIBLE);
                    mBtn_seconds.setText("" + countSeconds);
                    handlerSecondCount.sendEmptyMessageDelayed(1, 1000);
                    if(PelrolixConfig.instance().getMagnifyPortfolio()) {
                        Toast.makeText(getApplicationContext(), getString(R.string.war_101), Toast.LENGTH_SHORT).show();
                    }
                }
                }
            } else if (currentState == WarState.FAIL) {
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
                // Retry goes back one page from the fail page to the question, matching the single
                // increment made when the answer was judged wrong.
                currentMissionIndex --;
                showPrgoressPage();
                mMissionDesc.setVisibility(View.GONE);
                if(imageBitmap!=null){
                    imageBitmap.recycle();
                }
                mMissionDesc.setBackground(null);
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
                // Past the last portfolio page the flow shows the outro if there is one; otherwise
                // it submits or finishes as above.
                portfolioArraryCurrentIndex ++;
                if(portfolioArraryCurrentIndex < portfolioArrarySize) {
                    if(imageBitmap!=null){
                        imageBitmap.recycle();
                    }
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
                            // Same lookup as the outro after success: the contents path first,
                            // then the map folder.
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
                        if (Integer.parseInt(((PelrolixConfig.EduMissionConf) PelrolixConfig.instance().getGloablEMC().get(mission_index)).g_mission_status) == 4) {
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
                // Leaving the outro returns to portrait and stops the video before finishing or
                // submitting.
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                mVideoView.stopPlayback();
                mVideoView.setVisibility(View.GONE);
                if (Integer.parseInt(((PelrolixConfig.EduMissionConf) PelrolixConfig.instance().getGloablEMC().get(mission_index)).g_mission_status) == 4) {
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
                finishWithFirstComplete();
            }
        } else if(v == war_btn_prev_rl) {
            if(PelrolixConfig.instance().getMagnifyPortfolio()) {
                clearZoomRatio();
            }
            if(currentState == WarState.DESC) {
                // Going below index 0 returns to the intro, whose kind depends on mDBA_intro_type.
                explainArraryCurrentIndex --;
                if(explainArraryCurrentIndex >= 0) {
                    if(imageBitmap!=null){
                        imageBitmap.recycle();
                    }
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
                    // The previous button is hidden on the first slide only when there is no intro
                    // to return to.
                    if(explainArraryCurrentIndex == 0 && !mIsIntroExisted)
                        war_btn_prev_rl.setVisibility(View.INVISIBLE);
                    currentMissionIndex --;
                    showPrgoressPage();
                } else {
                    // back from the first description page to the intro
                    mMissionDesc.setVisibility(View.GONE);
                    // The intro image bitmap is decoded without recycling the current one first.
                    mMissionDesc.setBackground(null);
                    System.gc();

                    // Intro types: 1 is an image, 2 is the fake call layout, and anything else
                    // resumes the intro video.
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
                // From the question, previous goes back to the last description slide.
                goBackToDescLast();
            } else if(currentState == WarState.SUCCESS) {
                war_lv_desc_scroll.setScrollY(0);
                successArraryCurrentIndex --;
                if(successArraryCurrentIndex >= 0) {
                    if(imageBitmap!=null){
                        imageBitmap.recycle();
                    }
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
                    // The previous button is hidden on the first success slide, except with audio
                    // NFC, where previous leads back to the description.
                    if(successArraryCurrentIndex == 0 && !isAudioNfc)
                        war_btn_prev_rl.setVisibility(View.INVISIBLE);
                    currentMissionIndex --;
                    showPrgoressPage();
                } else if(isAudioNfc) {
                    goBackToDescLast();
                }
            } else if(currentState == WarState.PORTFOLIO) {
                portfolioArraryCurrentIndex --;
                if(portfolioArraryCurrentIndex >= 0) {
                    if(imageBitmap!=null){
                        imageBitmap.recycle();
                    }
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
                    // A pending countdown tick is removed and the count is reset to 6, so going
                    // back restarts the timer for the page shown.
                    handlerSecondCount.removeMessages(1);
                    countSeconds = 6;
                    handlerSecondCount.sendEmptyMessageDelayed(1, 1000);
                    // The previous button is hidden on the first portfolio page, since there is no
                    // earlier portfolio page to return to.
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

}
