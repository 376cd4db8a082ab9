package net.pelrolix.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Toast;
import android.widget.VideoView;

import soldelix.apiclass.PelrolixConfig;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import net.pelrolix.R;
import net.pelrolix.util.CLog;

public class CTWarMissionActivityExt extends AppCompatActivity implements View.OnClickListener {

    final Handler handlerHint;

    private void showHintCountPopup(int arg_usedHintCount, int arg_hintCountQuato) {
        AlertDialog.Builder alert_confirm = new AlertDialog.Builder(this);
        alert_confirm.setTitle(R.string.ct_string_135)
                .setMessage(String.format(getString(R.string.ct_string_134), arg_usedHintCount, arg_hintCountQuato))
                .setCancelable(false).setPositiveButton(R.string.csf_op3,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        // Confirming records that a hint was used and raises the stored count by
                        // one before message 1 is sent to handlerHint.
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

    private void showHintPopup() {

        // A hint image opens CTHintImage with the remaining time, and its result returns with
        // request code 777; otherwise the hint text is shown in a dialog.
        if (isHintImageExisted) {

            Intent intent = new Intent(CTWarMissionActivityExt.this, CTHintImage.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            intent.putExtra("pathImageForHint", pathImageForHint);
            intent.putExtra("remain_time", remain_time);
            startActivityForResult(intent, 777);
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

    private RelativeLayout war_top_layout;
    private RelativeLayout war_bottom_layout;
    private RelativeLayout war_btn_prev_rl;
    private RelativeLayout war_btn_next_rl;

    private View mMission_left_bogi_1_line;
    private View mMission_left_bogi_2_line;
    private View mMission_left_bogi_3_line;
    private View mMission_right_bogi_1_line;
    private View mMission_right_bogi_2_line;
    private View mMission_right_bogi_3_line;

    private boolean isLastSelect;

    private enum BogiList {
        NOTHING,
        LEFT_1,
        LEFT_2,
        LEFT_3,
        RIGHT_1,
        RIGHT_2,
        RIGHT_3,
    }
    private BogiList previousSelectedBogiIndex;

    private ArrayList<BogiList> selectedAnswerList;

    private void selectBogi(BogiList arg) {

        ArrayList leftBogoList = new ArrayList();
        ArrayList rightBogoList = new ArrayList();

        // The six rects are rebuilt on every call from the current layout, so lines follow any
        // scroll or resize since the last selection.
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
                // A right choice picked just before this left one completes a link in a single
                // step, so no toast is shown and the pending selection is reset to NOTHING
                // afterwards.
                if (previousSelectedBogiIndex == BogiList.RIGHT_1 || previousSelectedBogiIndex == BogiList.RIGHT_2 || previousSelectedBogiIndex == BogiList.RIGHT_3) {
                    // 한번에 연결하기 이므로, Toast 문구 없이 진행한다.

                    int temp = getIndexForBogiList(arg);
                    // A left row holds at most one link, so any earlier link of this row is
                    // cleared and its line zeroed before the new one is set.
                    if (selectedAnswerList.get(temp) != BogiList.NOTHING) {
                        war_rl_question_draw_canvas.setPosition(temp, 0, 0, 0, 0);
                        selectedAnswerList.set(temp, BogiList.NOTHING);
                    }

                    int temp_2 = getIndexForBogiList(previousSelectedBogiIndex);
                    selectedAnswerList.set(temp, previousSelectedBogiIndex);
                    // Each left row stores the right choice it links to, so a new link from the
                    // right row's old endpoint to this left row is drawn at index temp, from the
                    // left line's right edge to the right line's left edge.
                    war_rl_question_draw_canvas.setPosition(temp,
                            ((Rect) leftBogoList.get(temp)).right, (((Rect) leftBogoList.get(temp)).top - statusBarSize),
                            ((Rect) rightBogoList.get(temp_2)).left, (((Rect) rightBogoList.get(temp_2)).top - statusBarSize)
                    );

                    war_rl_question_draw_canvas.invalidate();

                    setRadioButtonState();

                    previousSelectedBogiIndex = BogiList.NOTHING;

                } else {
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
                if (previousSelectedBogiIndex == BogiList.LEFT_1 || previousSelectedBogiIndex == BogiList.LEFT_2 || previousSelectedBogiIndex == BogiList.LEFT_3) {
                    // 한번에 연결하기 이므로, Toast 문구 없이 진행한다.

                    for (int i = 0; i < selectedAnswerList.size(); i++) {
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

        // Once no row holds NOTHING, every left row has a link, and the next button is clicked
        // automatically; a single unlinked row keeps this false.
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

    private File imgFile;
    private Bitmap imageBitmap;
    private String pathImage;
    private String pathImageForHint;

    private boolean isHintImageExisted;

    private int saveEnlargedNumber;

    private int enlargeMargin;
    private int [] Q9_answer;

    private ArrayList<ImageView> war_question_9_array;
    private ArrayList<Bitmap> imageBitmapQ9_off_array;
    private ArrayList<Bitmap> imageBitmapQ9_on_array;
    private ArrayList<Bitmap> imageBitmapQ9_dim_array;
    private String Q9_effect1, Q9_effect2;

    private MediaPlayer mpEffect;

    private void touch9Question(View v, int cur, LinearLayout grand, LinearLayout parent) {

        if (war_question_9_enlarge.getVisibility() == View.VISIBLE) {

            war_question_9_enlarge.setVisibility(View.INVISIBLE);
            for (int p = 0; p < war_question_9_array.size(); p++) {
                war_question_9_array.get(p).setVisibility(View.VISIBLE);
            }

            // Closing the enlarged tile over a different tile swaps the two entries of Q9_arrange,
            // which hold 1-based image numbers; for example arrange {1,2,3} with enlarged 0 and
            // cur 2 becomes {3,2,1}.
            if (saveEnlargedNumber != cur) {

                int temp = Q9_arrange[cur];
                Q9_arrange[cur] = Q9_arrange[saveEnlargedNumber];
                Q9_arrange[saveEnlargedNumber] = temp;

                for (int p = 0; p < Q9_answer.length; p++) {
                    if (imageBitmapQ9_off_array.get(p) != null) {
                        // Q9_arrange values start at 1, so one is subtracted to index the bitmap
                        // lists.
                        war_question_9_array.get(p).setImageBitmap(imageBitmapQ9_off_array.get(Q9_arrange[p] - 1));
                    }
                }
            }

            playEffect(Q9_effect2);
        } else {

            int vw = v.getWidth();
            int vh = v.getHeight();
            // The tile's position is the sum of its own, its parent's and its grandparent's
            // offsets, which places it in the coordinates of the layout holding the enlarged view.
            float vX = grand.getX() + parent.getX() + v.getX();
            float vY = grand.getY() + parent.getY() + v.getY();
            CLog.d("ijk_ict", "war_question_9 width is " + vw + "/height is " + vh + "/moveX is " + vX + "/moveY is " + vY);

            // The enlarged view is the touched tile grown by enlargeMargin and moved up and left
            // by half of it, so it stays centred; for a 100 by 100 tile with margin 20 it is 120
            // by 120 shifted by 10.
            RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(v.getWidth() + enlargeMargin, v.getHeight() + enlargeMargin);

            war_question_9_enlarge.setLayoutParams(p);
            war_question_9_enlarge.setX(vX - enlargeMargin / 2);
            war_question_9_enlarge.setY(vY - enlargeMargin / 2);

            // Tiles are dimmed and the touched one hidden only when an on bitmap exists for it;
            // otherwise the enlarged view is shown without changing the grid.
            if (imageBitmapQ9_on_array.get(cur) != null) {
                for (int p2 = 0; p2 < Q9_answer.length; p2++) {
                    if (imageBitmapQ9_off_array.get(p2) != null) {
                        war_question_9_array.get(p2).setImageBitmap(imageBitmapQ9_dim_array.get(Q9_arrange[p2] - 1));
                    }
                }
                war_question_9_enlarge.setImageBitmap(imageBitmapQ9_on_array.get(Q9_arrange[cur] - 1));
                war_question_9_array.get(cur).setVisibility(View.INVISIBLE);
            }
            war_question_9_enlarge.setVisibility(View.VISIBLE);

            saveEnlargedNumber = cur;

            playEffect(Q9_effect1);
        }
    }

    private void touch9QuestionEnlarge() {
        war_question_9_enlarge.setVisibility(View.INVISIBLE);
        for (int p2 = 0; p2 < Q9_answer.length; p2++) {
            if (imageBitmapQ9_off_array.get(p2) != null) {
                war_question_9_array.get(p2).setImageBitmap(imageBitmapQ9_off_array.get(Q9_arrange[p2] - 1));
                war_question_9_array.get(p2).setVisibility(View.VISIBLE);
            }
        }
    }

    private void playEffect(String arg) {

        pathImage = getContentsPath() + arg;
        CLog.d("ijk_ict", "effect is " + arg);

        imgFile = new File(pathImage);
        if (imgFile != null) {

            if (mpEffect == null) {

                // MediaPlayer.create returns null when the file cannot be played, so start is only
                // called on a non-null player.
                mpEffect = MediaPlayer.create(getApplicationContext(), Uri.fromFile(imgFile));
                if (mpEffect != null) {

                    mpEffect.setLooping(false);
                    mpEffect.start();
                }

            } else {

                // An existing player is reset and reused for the next effect instead of being
                // created again; a failed load is only logged and no sound plays.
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

    private int[] Q9_arrange;

    private int explainArraryCurrentIndex;

    private boolean successAccelerometerOneTime;
    private boolean[] accelerometer_answer_check;

    /**
     * Returns true only when every check is set, and then marks that the sensor mission was solved
     * at least once; an empty array counts as all solved.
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
     * Returns the first unsolved check index, or -1 when all are solved or the array is empty.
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

    private BroadcastReceiver broadcastReceiverForUnityARMissionResult;

    private void registerRefreshUnityARReceiver() {
        IntentFilter intentFilter = new IntentFilter("ict.suwon.unity.ar.page.result");
        registerReceiver(broadcastReceiverForUnityARMissionResult, intentFilter);
    }

    private void unregisterRefreshUnityARReceiver() {
        // Unregistering a receiver that is not registered throws, so the exception is ignored to
        // allow this to be called more than once.
        try {
            unregisterReceiver(broadcastReceiverForUnityARMissionResult);
        } catch (Exception e) {

        }
    }

    private boolean getShowNaviAlways() {

        return PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("show_navi_key_always", false);
    }

    /**
     * Leaves the intro for the description page: the intro view for the current type is hidden,
     * orientation is locked to portrait and the mission index is raised before the first
     * explanation page loads.
     */
    private void nextAfterIntro() {

        if (mDBA_intro_type == 1) {
            mMissionDesc.setVisibility(View.GONE);
            mMissionDesc.setBackground(null);

            if (imageBitmap != null) {
                // The intro bitmap is recycled before imageBitmap is pointed at the first
                // description image.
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
        currentMissionIndex++;

        showPrgoressPage();

        pathImage = getContentsPath() + explainArrary.get(0);
        explainArraryCurrentIndex = 0;

        imgFile = new File(pathImage);
        // Missing description images leave the view without a new bitmap and the music unchanged,
        // but the view and prev button are still shown.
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
        war_btn_prev_rl.setVisibility(View.VISIBLE);
    }

    private boolean checkShowNavigationKey(Bitmap bitmap) {

        // 화면의 세로를 기준으로 할 때 이미지의 길이가 screen의 세로보다 작으면, navigationKey 를 표시한다.

        float ratioX;

        // The image is scaled to device width, then its scaled height is compared with the device
        // height; for a 720 by 1000 image on a 1080 by 1920 screen the ratio is 0.667 and the
        // height becomes 1500, so the keys are shown.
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

    private void finishWithFirstComplete() {

        // The result 2001 with the mission index is set only when this mission was not already
        // complete and its status is "4"; otherwise the activity finishes with no result.
        if (!alreadyCompletedMission && PelrolixConfig.instance().getGloablEMC().get(mission_index).g_mission_status.equals("4")) {
            Intent intent = new Intent();
            intent.putExtra("war_mission_index", mission_index);

            setResult(2001, intent);
        }
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // Back opens the confirm popup instead of closing the activity, and returning false
            // lets no other handling run.
            case KeyEvent.KEYCODE_BACK:
                showBackPopup();
                return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    private enum  WarState{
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

    private VideoView mVideoView;

    private LinearLayout war_lv_fake_call;

    private ImageView mMissionDesc;

    private ScrollView war_lv_desc_scroll;

    private WarState currentState;
    private int currentMissionIndex;

    private int mission_index;

    private int mDBA_intro_type;
    private String mDBA_hint;

    private List<String> explainArrary;

    private WarMissionActivityLineMyCanvas war_rl_question_draw_canvas;

    private Long remain_time;

    private boolean alreadyCompletedMission;

    private ImageView war_question_9_enlarge;

      /**
       * The top of the visible display frame is the status bar height used to turn screen
       * coordinates into canvas coordinates.
       */
      private int getStatusBarSize() {

        Rect rect = new Rect();
        Window window = getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(rect);

        return rect.top;
    }

}
