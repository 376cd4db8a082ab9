package net.pelrolix.activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import soldelix.apiclass.PelrolixConfig;
import java.io.IOException;
import java.util.ArrayList;
import net.pelrolix.R;
import net.pelrolix.util.CLog;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.ResponseHandler;

public class CTWarMissionActivityExt extends AppCompatActivity implements View.OnClickListener{
    private final String TAG = "CTWarMissionActivityExt";

    /**
     * Kept next to httpFailCount and isShowingNetworkErrorPopup.
     */
    private final int HTTP_RETRY_COUNT = 2;
    private int httpFailCount = 0;
    private boolean isShowingNetworkErrorPopup = false;

    private Rect recZoomLayout = new Rect();

    private int mission_index = 0;
    private boolean isAudioNfc = false;
    private boolean isAnswer;

    private WarState currentState;

    private enum WarState {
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

    private final int COUNT_SECONDS = 5;
    /**
     * Must start equal to COUNT_SECONDS; the countdown handler resets it to 5 when the count runs
     * out.
     */
    private int countSeconds = 5;
    private String NFC_FILE_NAME = "nfc.png";
    private boolean checkLongKey = false;
    private long downKeyTime = 0L;
    private long upKeyTime = 0L;

    private boolean isSending = false;
    private int seekPosion = 0;
    private float xAtDown = 0f;

    private boolean doRetry = false;

    private long oldTime = 0L;
    private long newTime = 0L;

    private int mode = 0;

    private int posX1 = 0;
    private int posX2 = 0;
    private int posY1 = 0;
    private int posY2 = 0;
    private int posX1Double = 0;
    private int posX2Double = 0;
    private int posY1Double = 0;
    private int posY2Double = 0;
    private float oldDist = 1f;
    private float newDist = 1f;

    //<editor-fold desc="■■■■■■■■■■■■■■■■■ fields ■■■■■■■■■■■■■■■■■">
    private RelativeLayout war_timer_layout;
    private RelativeLayout war_btn_next_rl;
    private RelativeLayout war_report_nfc_layout;
    private TextView war_rg_line_text_balloon;

    private ImageButton mBtn_back = null;
    private Button mBtn_seconds = null;

    private String war_nfc;

    private Boolean isShowingARAutoPass = false;

    private ArrayList<BogiList> selectedAnswerList = new ArrayList<>();
    private String[] timerStringArray = new String[1];

    final Handler handlerTimer = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // msg.obj must be a Long holding the remaining time, or the cast will throw.
            if (msg.what == 1) {

                Long reTime = (Long)msg.obj;
                CLog.d("ijk_timer", "mission -  rTime : " + reTime);
                saveCurrentTimer(reTime);
            }
        }
    };

    /**
     * Runs on the HTTP worker thread, so UI work other than the timer visibility change goes
     * through handler messages.
     */
    ResponseHandler<String> mResponseHandler = new ResponseHandler<String>() {

        @Override
        public String handleResponse(HttpResponse response) throws ClientProtocolException, IOException {

            // 응답 상태를 로그로 나타내기 위한 getStatusCode() 호출
            int state_code = response.getStatusLine().getStatusCode();
            CLog.d("ijk_war", "상태코드는 ? " + state_code);

            switch (state_code) {

                case 200:

                    // A 200 with no entity clears isSending and returns early, leaving the mission
                    // status and timer untouched.
                    if(response.getEntity() == null)
                    {
                        isSending = false;
                        return null;
                    }

                    // After the retry dialog sets doRetry, a later 200 still marks the mission
                    // status and hides the timer but does not post the finish message.
                    if(!doRetry)
                    {
                        Message message = handler.obtainMessage();
                        message.what = 1;
                        handler.sendMessage(message);
                    }

                    ((PelrolixConfig.EduMissionConf)PelrolixConfig.instance().getGloablEMC().get(mission_index)).g_mission_status = "4";

                    war_timer_layout.setVisibility(View.INVISIBLE);

                    break;

                // Status 444 is routed to the duplicate-login handling; isSending is left as it
                // is.
                case 444:

                    Message message1 = handler.obtainMessage();
                    message1.what = 2;
                    handler.sendMessage(message1);

                    break;

                // Any other status clears isSending before throwing, so the throw never leaves a
                // submit marked as in flight.
                default:
                    isSending = false;
                    throw new ClientProtocolException("ijk_war Unexpected response status: " + state_code);
            }

            return null;
        }
    };
    /**
     * Messages: 1 finishes after a successful submit, 2 opens the duplicate-login screen, 3 shows
     * a non-cancelable retry dialog, 10 clears isARStart, 100 hides the NFC report layout and
     * continues to the intro or the step after it.
     */
    final Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Posted only by mResponseHandler on a 200 with a body and doRetry false, so a submit
            // resent from the retry dialog never reaches this branch.
            if (msg.what == 1) {

                if(isAudioNfc)
                {
                    finish();
                }
                else {
                    String mission = ((PelrolixConfig.EduMissionConf)PelrolixConfig.instance().getGloablEMC().get(mission_index)).g_mission_title;

                    if (missionStyle == null || !missionStyle.equals("info")) {
                        Toast.makeText(getApplicationContext(), getString(R.string.war_76), Toast.LENGTH_SHORT).show();
                    }

                    CLog.d("ijk_war", "war ox 미션 " + mission + " 완료");

                    finishWithFirstComplete();

                    // isSending is cleared only on the non-audio path; the audio-NFC path finishes
                    // the activity without clearing it.
                    isSending = false;
                }
            }
            else if(msg.what == 2) {
                // 중복로그인
                Intent intent = new Intent(getApplicationContext(), AlertDialogMultiLoginActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                intent.putExtra("gcm_type", "444");
                intent.putExtra("gcm_message", "");
                startActivity(intent);

            }
            else if(msg.what == 3){

                AlertDialog.Builder builder = new AlertDialog.Builder(CTWarMissionActivityExt.this);
                builder.setMessage(R.string.war_82)
                        .setCancelable(false)
                        .setPositiveButton(R.string.war_83, new DialogInterface.OnClickListener() {
                            // doRetry stays true after this, which changes how the next 200
                            // response is handled.
                            public void onClick(DialogInterface dialog, int id) {
                                doRetry = true;
                                sendSubmitData();
                            }
                        });

                AlertDialog alert = builder.create();
                alert.show();
            }
            else if (msg.what == 10) {
                isARStart = false;
            }
            else if (msg.what == 100) {
                war_report_nfc_layout.setVisibility(View.INVISIBLE);

                Toast.makeText(CTWarMissionActivityExt.this, R.string.ct_string_167, Toast.LENGTH_SHORT).show();

                // war_nfc must be set before message 100 arrives; "start" goes to the intro check,
                // any other value skips past the intro.
                if(war_nfc.equals("start"))
                {
                    checkIntro();
                }
                else
                {
                    nextAfterIntro();
                }
            }
        }
    };

    final Handler handlerSecondCount = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {

                // Counts down from 5 once a second; the button shows 4 to 0, and when the count
                // drops below zero it resets to 5 and the next button takes the countdown's place.
                countSeconds--;

                if(countSeconds < 0) {

                    countSeconds = 5;
                    mBtn_seconds.setVisibility(View.INVISIBLE);

                    war_btn_next_rl.setVisibility(View.VISIBLE);
                }
                else{
                    String countSecondsStr = "" + countSeconds;
                    mBtn_seconds.setText(countSecondsStr);
                    // Re-posts itself, so every message 1 sent while a countdown is running starts
                    // a second chain that speeds the count up.
                    handlerSecondCount.sendEmptyMessageDelayed(1, 1000);
                }

            } else if (msg.what == 2) {
                // The auto-pass timer only acts while the state is QUESTION; a message arriving
                // after the state changes does nothing.
                if (currentState == WarState.QUESTION) {
                    setAccelerometerAllTrue();

                    // The accelerometer results are all forced true first, so the simulated next
                    // click sees the question as passed.
                    war_btn_next_rl.performClick();
                    CLog.d("ijk_ict_sensor", "Accelerometer SUCCESS by auto pass timer");
                }
            }
        }
    };

    final Handler handlerShowTopBottom = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if(msg.what == 1)
            {
                showTopBottomLayout(false);
            }
        }
    };

    final Handler handlerHint = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if(msg.what == 1)
            {
                showHintPopup();
            }
        }
    };
    private float zoomMaxRatio = 5f;
    private float zoomMinRatio = 1f;
    private float dragMargin = 20f;
    private float dragSensibility = 2f;
    private float zoomMargin = 20f;
    private float zoomSensibility = 500f;
    private float doubleTapSensibility = 50f;
    private Boolean isARStart = false;

    private String missionStyle;

    private ArrayList<ImageView> war_question_9_array = new ArrayList<>();

    private ArrayList<Bitmap> imageBitmapQ9_off_array = new ArrayList<>();
    private ArrayList<Bitmap> imageBitmapQ9_on_array = new ArrayList<>();
    private ArrayList<Bitmap> imageBitmapQ9_dim_array = new ArrayList<>();

    private String[] q9_off_img = {"1_off.png","2_off.png","3_off.png","4_off.png","5_off.png","6_off.png","7_off.png","8_off.png","9_off.png"};
    private String[] q9_on_img = {"1_on.png","2_on.png","3_on.png","4_on.png","5_on.png","6_on.png","7_on.png","8_on.png","9_on.png"};
    private String[] q9_dim_img = {"1_dim.png","2_dim.png","3_dim.png","4_dim.png","5_dim.png","6_dim.png","7_dim.png","8_dim.png","9_dim.png"};

    /**
     * -1 means no question-9 image is enlarged.
     */
    private int saveEnlargedNumber = -1;

    private ArrayList<Bitmap> war_question_5_1_array = new ArrayList<>();
    private ArrayList<Bitmap> war_question_5_2_array = new ArrayList<>();
    private ArrayList<Bitmap> war_question_5_3_array = new ArrayList<>();
    private ArrayList<Bitmap> war_question_5_4_array = new ArrayList<>();
    private ArrayList<Bitmap> war_question_5_5_array = new ArrayList<>();

    private SensorManager mSensorManager = null;
    private Sensor mAccelerometerSensor = null;

    private boolean isStartAccelerometer = false;
    private boolean successAccelerometerOneTime = false;

    final Handler handlerWar = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Steps the balloon down by balloonMoveYOffset every textColorChangeTime ms until
            // textColorChangeCount reaches textColorChangeMaxCount, then message 2 steps it back
            // up. With 10 and 100 ms, each sweep takes about 1 second.
            if (msg.what == 1) {

                if(textColorChangeCount < textColorChangeMaxCount)
                {
                    textColorChangeCount++;

                    war_rg_line_text_balloon.setY(war_rg_line_text_balloon.getY() + balloonMoveYOffset);
                    handlerWar.sendEmptyMessageDelayed(1, textColorChangeTime);
                }
                else
                {
                    war_rg_line_text_balloon.setY(war_rg_line_text_balloon.getY() + balloonMoveYOffset);
                    handlerWar.sendEmptyMessageDelayed(2, textColorChangeTime);
                }

            }
            else if(msg.what == 2)
            {
                // At count 0 it moves up once more and switches back to downward steps, so the
                // bounce keeps going until the messages are removed.
                if(textColorChangeCount == 0)
                {
                    war_rg_line_text_balloon.setY(war_rg_line_text_balloon.getY()-balloonMoveYOffset);
                    handlerWar.sendEmptyMessageDelayed(1, textColorChangeTime);
                }
                else
                {
                    textColorChangeCount--;

                    war_rg_line_text_balloon.setY(war_rg_line_text_balloon.getY()-balloonMoveYOffset);
                    handlerWar.sendEmptyMessageDelayed(2, textColorChangeTime);
                }
            }

        }
    };

    private boolean isLastSelect = true;

    private int textColorChangeTime = 100;
    private int textColorChangeMaxCount = 10;
    private int textColorChangeCount = 0;

    /**
     * -1 means neither O nor X is chosen yet.
     */
    private int isOorX = -1;

    /**
     * -1 means none of the four choices is selected.
     */
    private int selectFour = -1;

    private String selectShortString = "";

    /**
     * Starts at 0, so the balloon stays still until an offset is assigned.
     */
    private int balloonMoveYOffset = 0;

    // Receives the answer and remaining time from the Unity AR mission
    private BroadcastReceiver broadcastReceiverForUnityARMissionResult = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The orientation is forced back to portrait whatever the answer is, since the AR view
            // may have changed it.
            isAnswer = intent.getBooleanExtra("isAnswer", false);
            CLog.d("ijk_ict", "onReceive broadcastReceiverForUnityARMissionResult!!! isAnswer is " + isAnswer);

            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

            // A correct answer advances only when the state is not QUESTION, which keeps a
            // question from being skipped twice when the auto-pass has already clicked.
            if (isAnswer && currentState != WarState.QUESTION) {
                war_btn_next_rl.performClick();

                // "-1" is the sentinel meaning no AR page to save.
                if (!arNumberSave.equals("-1")) {
                    saveARPageNo(arNumberSave);
                }
            }

            // -1 means the extra was not sent; any other value is saved, and a value of zero or
            // less also hides the timer.
            Long remainTime = intent.getLongExtra("remain_time_return", -1L);
            if (remainTime.longValue() != -1L) {
                CLog.d("ijk_timer", "ar - broadcast!!! index is " + remainTime);
                if (remainTime <= 0L) {
                    war_timer_layout.setVisibility(View.INVISIBLE);
                }
                saveTimer(remainTime);
            }
        }
    };

    /**
     * Holds "-1" until an AR page number is recorded.
     */
    private String arNumberSave = "-1";

    //</editor-fold>
}
