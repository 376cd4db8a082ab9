package net.pelrolix.activity;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.nfc.NfcAdapter;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.VideoView;

import soldelix.apiclass.PelrolixConfig;
import soldelix.apiclass.HTTP_Network;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import net.pelrolix.adapter.WarQnALineIctDBAdapter;
import net.pelrolix.adapter.WarQnAShortIctDBAdapter;
import net.pelrolix.util.CLog;
import net.pelrolix.util.PelrolixUtil;
import org.apache.http.client.ResponseHandler;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * War mission activity. Loads mission rows from the short and line ICT databases,
 * sends the mission result to the server and manages timers, media and sensors
 * across the activity lifecycle.
 */
public class CTWarMissionActivityExt extends AppCompatActivity implements View.OnClickListener{
    private int mission_index = 0;
    private String mission_type;

    private WarQnALineIctDBAdapter mDBALine = null;
    private WarQnAShortIctDBAdapter mDBAShort =null;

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
     * Loads one short-answer mission row by code into the mDBA_ fields; the column order here
     * (title at 9, description at 10, front/end text and correct sample at 12 to 15) differs from
     * the line table, so the indexes must follow this table's layout.
     */
    private void queryMissionShortIct(String code){

        String missionCode = code;
        if (mDBAShort == null )
            mDBAShort = new WarQnAShortIctDBAdapter(getApplicationContext()).open();
        Cursor c = mDBAShort.fetchdb(missionCode);

        // Every field is reset before reading so that no value from a previously loaded mission
        // survives when the new code matches no row or the cursor is null.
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
            // The loop keeps overwriting the fields, so with several matching rows the last row
            // wins; with no rows every field keeps the reset value set above.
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
     * Loads one line-type mission row by code into the mDBA_ fields; here title and description
     * are the last two columns (22 and 23), unlike the short table, and left/right bogi fields are
     * filled instead of the text fields.
     */
    private void queryMissionLineIct(String code){
        String missionCode = code;
        // The adapter is opened lazily on first use and then reused for later queries.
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
            // As in the short query, the last matching row wins and an empty cursor leaves the
            // reset defaults in place.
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

    private enum WarState {
        NONE,NFC,INTRO,DESC,QUESTION,SUCCESS,FAIL,PORTFOLIO,OUTRO
    }
    private WarState currentState;

    private SensorManager mSensorManager;
    private SensorEventListener mAccLis;

    private NfcAdapter nfcAdapter;

    private boolean isAudioNfc = false;
    private MediaPlayer mp;
    private MediaPlayer mpEffect;

    private Timer mTimer;
    private TimerTask mTimerTask;
    private Long remain_time;
    private Bitmap imageBitmap = null;
    private Bitmap imageBitmapBg = null;
    private ArrayList<Bitmap> imageBitmapQ9_off_array;
    private ArrayList<Bitmap> imageBitmapQ9_on_array;
    private ArrayList<Bitmap> imageBitmapQ9_dim_array;
    private ArrayList<Bitmap> war_question_5_1_array;
    private ArrayList<Bitmap> war_question_5_2_array;
    private ArrayList<Bitmap> war_question_5_3_array;
    private ArrayList<Bitmap> war_question_5_4_array;
    private ArrayList<Bitmap> war_question_5_5_array;

    private boolean isSending = false;
    private int httpFailCount = 0;
    private boolean doRetry = false;
    private boolean isShowingNetworkErrorPopup = false;

    final Handler handler;

    ResponseHandler<String> mResponseHandler;

    /**
     * Runs the network submit on a new background thread; results reach the UI only through
     * handler messages (what 3 for the network error popup, what 1 when no retry is pending).
     */
    protected void sendSubmitData(){

        new Thread(new Runnable(){
            public void run(){

                String returnValue = "";

                // Nothing is submitted when isAudioNfc is set, and no handler message is sent in
                // that case.
                if (isAudioNfc){
                    return;
                }
                ArrayList<String> image_list =new ArrayList<String>();
                ArrayList<String> image_thumb_list =new ArrayList<String>();

                HTTP_Network network;
                network = new HTTP_Network();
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

                    // Only one work entry is sent: the portfolio url is used for both the image
                    // and its thumbnail, so work_list always holds exactly one object.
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
                    // For contents style "4" or "11" the mission is never reported as last;
                    // otherwise it is last only when mission_index is the final entry, e.g. index
                    // 4 of a list of 5.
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

                // Mission style "normal" or "start" maps to 1, "add" to 2, and anything else,
                // including null, to 0.
                String ul_mission_type = "0";
                if(missionStyle!=null) {
                    if (missionStyle.equals("normal")||missionStyle.equals("start"))
                        ul_mission_type = "1";
                    else if (missionStyle.equals("add"))
                        ul_mission_type = "2";
                }

                params.add(new BasicNameValuePair("ul_mission_type", ul_mission_type));
                String ul_hint_use = "1";
                if (getHintUsedBefore()== false){
                    ul_hint_use = "0";
                }
                params.add(new BasicNameValuePair("ul_hint_use", ul_hint_use));

                String reduceTimerPoint = "0";
                // Unboxes remain_time, so this line throws if remain_time is still null.
                long savedTimer = remain_time;
                CLog.d("ijk_timer", "submit savedTimer is "+savedTimer);

                if (savedTimer> 0 ){
                    // Remaining milliseconds are reduced to whole minutes, truncating: 150000 ms
                    // gives 2, and any value under 60000 ms gives 0.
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

                String tmpUrl = PelrolixConfig.instance().getPrefixURL() + "Education/submitMissionForSelfGuide.jsp";
                String url = PelrolixUtil.jspConvertToDo(tmpUrl);

                // With no network the request is skipped and treated exactly like a server
                // failure.
                if (PelrolixUtil.isNetworkAvailable(getApplicationContext())){
                    returnValue = network.requestPost(url, params);
                } else {
                    returnValue = "http_error";
                }

                CLog.d("ijk_war", "Submit parmas returnValue is "+returnValue);

                // On a retry the popup is shown on the first failure; from the second failure on
                // it is shown only for the last mission, and otherwise suppressed.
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
                            isShowingNetworkErrorPopup = true;
                            Message msg = handler.obtainMessage();
                            msg.what = 3;
                            handler.sendMessage(msg);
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
            }
        }).start();

    }

    private VideoView mVideoView;
    private int seekPosion=0;

    final Handler handlerTimer;
    final Handler handlerSecondCount;

    /**
     * Releases bitmaps, media players and the sensor listener; the bitmap lists and mSensorManager
     * must be created before this runs, otherwise the loops or unregister call throw.
     */
    @Override
    protected void onDestroy(){
        super.onDestroy();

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

        mSensorManager.unregisterListener(mAccLis);
        // Mission type "14" is the one that posts message 2 to handlerSecondCount, so only then is
        // it cleared; mission_type must not be null here.
        if (mission_type.equals("14")){
            CLog.d("ijk_ict_sensor", "Accelerometer handler remove!!!!");
            handlerSecondCount.removeMessages(2);
        }
        unregisterRefreshUnityARReceiver();
    }
    private String missionTitle;
    private String missionPoint;
    private String missionStyle;

    @Override
    protected void onPause() {
        // The remaining time is saved on pause so onResume can restore it after the timer was
        // cancelled.
        if( mTimer != null) {  // parent activity의 onPause()가 실행되는 시점에서 Timer를 중단.
            mTimer.cancel();
            CLog.d("ijk_timer", "mission - pause remain_time : "+remain_time);
            saveTimer(remain_time);
        }
        if (nfcAdapter!=null)
            nfcAdapter.disableForegroundDispatch(this);

        // Video position is remembered only for intro and outro states, where the video view is in
        // use, and restored by onResume.
        if (currentState == WarState.INTRO || currentState == WarState.OUTRO) {
            if (mVideoView != null) {
                seekPosion = mVideoView.getCurrentPosition();
                mVideoView.pause();
            }
        }
        pauseMusic();

        stopEffect();
        super.onPause();

    }

    @Override
    protected void onResume() {
        super.onResume();
        CLog.d("ijk_timer", "onResume!!!");
        // Also unboxes remain_time; the timer restarts only while time remains.
        if ( remain_time > 0 ) {
            long saveTimer = getTimer();

            // The saved value replaces the current one only if it is smaller, so a resume can
            // never add time; -1 means nothing was saved.
            if ( saveTimer!=-1 && saveTimer < remain_time ) {
                remain_time = saveTimer;
            }
            CLog.d("ijk_timer", "mission - resume remain_time : "+remain_time);
            // Each tick subtracts one second and hands the new value to handlerTimer as message 1;
            // the first tick fires immediately, so resuming costs one second at once.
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
            // A new Timer is needed because the one cancelled in onPause cannot be scheduled
            // again.
            mTimer = new Timer();
            mTimer.schedule(mTimerTask, 0, 1000L);
        }
        if (nfcAdapter!= null)
            registDetect();

        resumeMusic();

        if (currentState == WarState.INTRO || currentState == WarState.OUTRO) {
            if (mVideoView != null)
                mVideoView.seekTo(seekPosion);
        }
        checkDolbalBeacon();


    }
}
