package net.pelrolix.activity;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.VideoView;

import soldelix.apiclass.PelrolixConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import net.pelrolix.adapter.WarQnADBAdapterExtend;
import net.pelrolix.adapter.WarQnAFourIctDBAdapter;
import net.pelrolix.adapter.WarQnAOXIctDBAdapter;
import net.pelrolix.util.CLog;

public class CTWarMissionActivityExt extends AppCompatActivity implements View.OnClickListener{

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

    private enum BogiList{
        NOTHING,
        LEFT_1,
        LEFT_2,
        LEFT_3,
        RIGHT_1,
        RIGHT_2,
        RIGHT_3
    }

    private int[] Q5_answer;
    private int[] Q9_answer;
    private int[] Q9_arrange;

    // 진행 바 표시
    private void showPrgoressPage(){

        CLog.d("dev_war", "totalMissionCount is " +totalMissionCount + " /currentMissionIndex is " +currentMissionIndex);
        // Bar width scales with progress: on a 300px-wide background with currentMissionIndex 2 of
        // totalMissionCount 4, the point is 150px wide. Integer division truncates, and a zero
        // totalMissionCount throws ArithmeticException, so callers must set it before the first
        // call.
        int widthIndex = (war_rl_page_progress_bar_bg.getWidth() * currentMissionIndex) / (totalMissionCount);

        CLog.d("dev_war", "war_rl_page_progress_bar_bg.getWidth() is " + war_rl_page_progress_bar_bg.getWidth() + "/barPointWidth is " + widthIndex);
        // The point is 10/14 of the background height, e.g. 28px for a 40px bar, and is centered
        // vertically so it sits inside the background.
        int barPointHeight = war_rl_page_progress_bar_bg.getHeight()*10/14;
        CLog.d("dev_war", "war_rl_page_progress_bar_bg.getHeight() is " + war_rl_page_progress_bar_bg.getHeight() + "/barPointWidth is " + barPointHeight);

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(widthIndex,barPointHeight);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);

        war_rl_page_progress_bar_point.setLayoutParams(layoutParams);
    }

    // 임무 진행 중 뒤로 가는 것 처리
    private void goBackToDescLast(){
        // Type 14 uses a repeating message on handlerSecondCount; removing what=2 stops the
        // accelerometer polling while the player is back on the description, and the next button
        // is shown again.
        if(mission_type.equals("14"))
        {
            CLog.d("dev_ict_sensor", "Accelerometer handler remove!!!!");
            handlerSecondCount.removeMessages(2);
            war_btn_next_rl.setVisibility(View.VISIBLE);
        }

        // The question page may have unlocked rotation, so the description is forced back to
        // portrait.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        currentState = WarState.DESC;

        InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(war_rl_question_text_edit.getWindowToken(), 0);

        war_lv_desc_scroll.setScrollY(0);
        war_btn_ar.setVisibility(View.INVISIBLE);
        war_btn_hint.setVisibility(View.INVISIBLE);

        war_rl_question_text_done.setVisibility(View.INVISIBLE);

        // An enlarged picture for types 10 to 12 is closed first so it doesn't remain over the
        // description.
        if(mission_type.equals("10")||mission_type.equals("11")||mission_type.equals("12"))
        {
            if(war_question_9_enlarge.getVisibility()==View.VISIBLE)
            {
                touch9QuestionEnlarge();
            }
        }

        // The progress index drops by one to match stepping back one page, and the bar is redrawn
        // from the new value.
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
        // The old bitmap is recycled before it is replaced, so no view may still draw it; the
        // background is cleared next for the same reason.
        if(imageBitmap!=null)
        {
            imageBitmap.recycle();
        }
        war_rl_question_ext_bg.setBackground(null);
        System.gc();

        // The index is decremented before use, so it must be at least 1 here; at 0 the get below
        // throws IndexOutOfBoundsException.
        explainArraryCurrentIndex--;
        // The image path is the mission's content folder plus the file name from explainArrary, so
        // getContentsPath depends on mission_code already being set.
        pathImage = getContentsPath() + explainArrary.get(explainArraryCurrentIndex);
        imgFile = new File(pathImage);
        if (imgFile.exists()) {
            // If the file is missing, the previous bitmap stays recycled and no music starts, but
            // the description view is still shown.
            imageBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
            mMissionDesc.setImageBitmap(imageBitmap);

            String g_contents_style = PelrolixConfig.instance().getGlobalEC().get(PelrolixConfig.instance().getGlobalCP().g_EduListIndex).g_contents_style;
            if(PelrolixConfig.instance().noSwipeAndShowNaviAtBottomAndIctStyle(g_contents_style))
            {
                // For styles that show navigation at the bottom, the top and bottom bars return
                // only when checkShowNavigationKey accepts the image.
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


        // With no intro and only one description image there is no earlier page to return to, so
        // the previous button is hidden.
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
        if(mission_type.equals("9"))
        {
            // For type 9, surrounding and inner spaces are removed before comparing, so "a b"
            // matches "ab". The match is case-sensitive and passes if any accepted answer is
            // equal.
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
                if(war_question_9_enlarge.getVisibility()==View.VISIBLE)
                {
                    touch9QuestionEnlarge();
                }
                // Types 10 to 12 need every position in Q9_arrange to equal Q9_answer. Only
                // Q9_arrange's length is looped over, so Q9_answer must be at least that long.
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
                ArrayList<Integer> currentIndexList = new ArrayList<>();
                currentIndexList.add(war_question_5_1_array_current_index);
                currentIndexList.add(war_question_5_2_array_current_index);
                currentIndexList.add(war_question_5_3_array_current_index);
                currentIndexList.add(war_question_5_4_array_current_index);
                currentIndexList.add(war_question_5_5_array_current_index);
                // Type 13 compares the five current picker indexes to Q5_answer in order.
                // Q5_answer longer than 5 would throw.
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
                // mDBA_correct must be a numeric string here; an empty value, the default when no
                // row was found, throws NumberFormatException.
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
                // Type 18 fails as soon as any slot is still NOTHING, and only then compares each
                // slot's 1-based position with the expected number in correctAnswerArray.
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
        // The orientation is read for intro and outro but not used; the super call must still run.
        if(currentState == WarState.INTRO || currentState == WarState.OUTRO)
        {
            int orientation = newConfig.orientation;
        }
        super.onConfigurationChanged(newConfig);
    }

    // ImageList 인덱스 증감
    private int explainArraryCurrentIndex = 0;
    private int explainArrarySize;
    private int correctArraySize;
    private int totalMissionCount;
    private List<String> explainArrary;
    private List<String> correctArray;

    private WarState currentState;

    private int currentMissionIndex;
    private String mission_code = null;
    private String mission_type = null;

    private ImageView mMissionDesc;
    private ImageView war_question_9_enlarge;
    private VideoView mVideoView;

    private RelativeLayout war_top_layout;
    private RelativeLayout war_bottom_layout;

    private RelativeLayout war_btn_prev_rl;
    private RelativeLayout war_btn_next_rl;
    private Button war_btn_ar;
    private Button war_btn_hint;

    private RelativeLayout war_rl_page_progress_bar_point;
    private RelativeLayout war_rl_page_progress_bar_bg;

    private ScrollView war_lv_desc_scroll;
    private RelativeLayout war_rl_question_ext;
    private RelativeLayout war_rl_question_ext_bg;

    private EditText war_rl_question_text_edit;
    private Button war_rl_question_text_done;

    private Bitmap imageBitmap;
    private File imgFile;
    private String pathImage;

    private WarQnADBAdapterExtend mDBA;
    private int mDBAIndex;
    private String mDBA_mission_code;
    private int mDBA_has_intro;
    private int mDBA_intro_type;
    private int mDBA_has_closing;
    private int mDBA_closing_type;
    private String mDBA_intro_media;
    private String mDBA_closing_media;
    private String mDBA_explain_image;
    private String mDBA_title;
    private String mDBA_description;
    private String mDBA_qnabody_img;
    private String mDBA_correct;
    private String mDBA_success_image;
    private String mDBA_fail_image;
    private String mDBA_portfolio_url;
    private String mDBA_portfolio_img;
    private String mDBA_bg_img;
    private String mDBA_arfile_name;
    private String mDBA_vibrate;
    private String mDBA_hint;
    private String mDBA_ar_page;

    private WarQnAOXIctDBAdapter mDBAOX;
    private WarQnAFourIctDBAdapter mDBAFour;

    private String mDBA_select1;
    private String mDBA_select2;
    private String mDBA_select3;
    private String mDBA_select4;

    private boolean mIsIntroExisted;

    //임무 5
    private int war_question_5_1_array_current_index = 0;
    private int war_question_5_2_array_current_index = 0;
    private int war_question_5_3_array_current_index = 0;
    private int war_question_5_4_array_current_index = 0;
    private int war_question_5_5_array_current_index = 0;


    private WarMissionActivityLineMyCanvas war_rl_question_draw_canvas;
    private ArrayList<BogiList> selectedAnswerList;

    private List<String> correctAnswerArray;

    private RelativeLayout war_question_ox;
    private RelativeLayout war_question_four;
    private RelativeLayout war_question_short;
    private RelativeLayout war_question_line;

    private int isOorX;
    private int selectFour;
    private String selectShortString;

    final Handler handlerSecondCount;

    /**
     * Plays a video from a URI with standard controls. Touching it lets rotation follow the
     * sensor, and finishing it locks the screen to portrait again.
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
                // Returning false leaves the touch unconsumed, so the MediaController still gets
                // it.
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
        String dbTableName = "";
        // An unknown type leaves the table name empty.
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


        if (missionCursor != null) {

            CLog.d("dev", "queryMissionExt missionCode is " + mission_code + "/count is " + missionCursor.getCount());
            if (missionCursor.getCount() > 0) {
                // If several rows match, the last one wins.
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
     * Same as queryMissionExt for the OX table, whose columns stop at 19 with no AR file or hint,
     * so those two fields keep earlier values.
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
     * Four-choice table: the four selections occupy columns 12 to 15, which pushes the answer and
     * later fields four positions further than in the OX table.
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
}
