package net.pelrolix.activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.os.Message;
import android.os.Vibrator;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import soldelix.apiclass.PelrolixConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import net.pelrolix.R;
import net.pelrolix.intro.Intro;
import net.pelrolix.util.CLog;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CTWarMissionActivityExt extends AppCompatActivity implements View.OnClickListener {
  private String[] Q5_1;
  private String[] Q5_2;
  private String[] Q5_3;
  private String[] Q5_4;
  private String[] Q5_5;
  private int[] Q5_answer;
  private String Q5_background;
  private String Q5_down;
  private String Q5_effect1;
  private String Q5_up;
  private int[] Q9_answer;
  private int[] Q9_arrange;
  private String Q9_effect1;
  private String Q9_effect2;
  private String[] accelerometer_answer;
  private boolean[] accelerometer_answer_check;
  private long accelerometer_auto_pass_time;
  private AlertDialog alert_timer_popup;
  private boolean alreadyCompletedMission;
  private int[] ar_no_array;
  private String[] ar_page_array;
  private int balloonMoveYOffset;
  private RelativeLayout bitmap_layout_war_mission;
  private List<String> correctAnswerArray;
  private int correctAnswerArraySize;
  private List<String> correctArray;
  private int correctArraySize;
  private List<String> correctSampleArrary;
  private int correctSampleArrarySize;
  private int currentMissionIndex;
  private WarState currentState;
  private int enlargeMargin;
  private List<String> explainArrary;
  private int explainArrarySize;
  private String hintNumberString;
  private int hint_number;
  private Bitmap imageBitmap;
  private Bitmap imageBitmapBg;
  private Bitmap imageBitmapLeftBogi1;
  private Bitmap imageBitmapLeftBogi2;
  private Bitmap imageBitmapLeftBogi3;
  private Bitmap imageBitmapRightBogi1;
  private Bitmap imageBitmapRightBogi2;
  private Bitmap imageBitmapRightBogi3;
  private File imgFile;
  private boolean isAudioNfc;
  private boolean isHintExisted;
  private boolean isHintImageExisted;
  private boolean isTreasureContents;
  private List<String> leftBogiArray;
  private int leftBogiArraySize;
  private List<String> leftBogiTypeArray;
  private int leftBogiTypeArraySize;
  private SensorEventListener mAccLis;
  private ImageView mBg;
  private String mDBA_ar_page;
  private String mDBA_bg_img;
  private int mDBA_closing_type;
  private String mDBA_correct;
  private String mDBA_correct_answer;
  private String mDBA_correct_sample;
  private String mDBA_description;
  private String mDBA_explain_image;
  private int mDBA_has_closing;
  private int mDBA_has_intro;
  private int mDBA_intro_type;
  private String mDBA_left_bogi;
  private String mDBA_left_bogi_type;
  private String mDBA_portfolio_img;
  private String mDBA_qnabody_img;
  private String mDBA_right_bogi;
  private String mDBA_right_bogi_type;
  private String mDBA_select1;
  private String mDBA_select2;
  private String mDBA_select3;
  private String mDBA_select4;
  private String mDBA_success_image;
  private boolean mIsIntroExisted;
  private boolean mIsOutroExisted;
  private boolean mIsOutroImage;
  private ImageView mMissionAnswer_o;
  private ImageView mMissionAnswer_x;
  private ImageView mMissionDesc;
  private ImageButton mMission_left_bogi_1;
  private ImageView mMission_left_bogi_1_image;
  private View mMission_left_bogi_1_line;
  private TextView mMission_left_bogi_1_text;
  private ImageButton mMission_left_bogi_2;
  private ImageView mMission_left_bogi_2_image;
  private View mMission_left_bogi_2_line;
  private TextView mMission_left_bogi_2_text;
  private ImageButton mMission_left_bogi_3;
  private ImageView mMission_left_bogi_3_image;
  private View mMission_left_bogi_3_line;
  private TextView mMission_left_bogi_3_text;
  private ImageButton mMission_right_bogi_1;
  private ImageView mMission_right_bogi_1_image;
  private View mMission_right_bogi_1_line;
  private TextView mMission_right_bogi_1_text;
  private ImageButton mMission_right_bogi_2;
  private ImageView mMission_right_bogi_2_image;
  private View mMission_right_bogi_2_line;
  private TextView mMission_right_bogi_2_text;
  private ImageButton mMission_right_bogi_3;
  private ImageView mMission_right_bogi_3_image;
  private View mMission_right_bogi_3_line;
  private TextView mMission_right_bogi_3_text;
  private VideoView mVideoView;
  private String missionPoint;
  private String missionStyle;
  private String missionTitle;
  private String mission_code;
  private int mission_index;
  private String mission_type;
  private NfcAdapter nfcAdapter;
  private String pathImage;
  private String pathImageForHint;
  private List<String> portfolioArrary;
  private int portfolioArrarySize;
  private Long remain_time;
  private List<String> rightBogiArray;
  private int rightBogiArraySize;
  private List<String> rightBogiTypeArray;
  private int rightBogiTypeArraySize;
  private boolean showNaviAlways;
  private Animation startAnimation;
  private List<String> successArrary;
  private int successArrarySize;
  private String timerString;
  private AlertDialog.Builder timer_popup;
  private int totalMissionCount;
  private TextView tv_title;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    requestWindowFeature(Window.FEATURE_NO_TITLE);
    setContentView(R.layout.ct_act_war_mission_extend);


    // Without the global content list nothing below can be looked up, so the app is cleared and
    // restarted from Intro, and the process is ended.
    if ((PelrolixConfig.instance().getGlobalEC() == null) || (PelrolixConfig.instance().getGlobalEC().size() == 0)) {

      CLog.d("ijk_ct", "payment error 3");
      finishAffinity();
      Intent intent_intro = new Intent(this, Intro.class);
      startActivity(intent_intro);
      System.exit(0);
    } else {
      showNaviAlways = getShowNaviAlways();

      // The accelerometer listener is registered for every mission type, not only the sensor type.
      mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
      mAccelerometerSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
      mAccLis = new AccelerometerListener();
      mSensorManager.registerListener(mAccLis,  mAccelerometerSensor,  SensorManager.SENSOR_DELAY_NORMAL);

      // The sensor list is built only for the debug log.
      List<Sensor> deviceSensors = mSensorManager.getSensorList(Sensor.TYPE_ALL);
      String sensor_list_str = "전체 센서 수: "+deviceSensors.size()+"\n";
      int x = 0;
      for(Sensor sensors : deviceSensors){
        sensor_list_str += x+" name: "+sensors.getName()+
                "\npower: "+sensors.getPower()+
                "\nresolution: "+sensors.getResolution()+
                "\nrange: "+sensors.getMaximumRange()+
                "\nvendor: "+sensors.getVendor()+
                "\nmin delay: "+sensors.getMinDelay()+"\n\n";
        x++;
      }
      CLog.d("ijk_ict_sensor", "sensor list is "+sensor_list_str);

      war_top_layout = (RelativeLayout)findViewById(R.id.war_top_layout);
      war_bottom_layout = (RelativeLayout)findViewById(R.id.war_bottom_layout);

      String now_style = ((PelrolixConfig.EduConf) PelrolixConfig.instance().getGlobalEC().get(PelrolixConfig.instance().getGlobalCP().g_EduListIndex)).g_contents_style;
      // In this style the bars follow the always-show setting instead of the default show.
      if (PelrolixConfig.instance().noSwipeAndShowNaviAtBottomAndIctStyle(now_style)) {
        if(showNaviAlways){
          war_top_layout.setVisibility(View.VISIBLE);
          war_bottom_layout.setVisibility(View.VISIBLE);
        }else{
          war_top_layout.setVisibility(View.INVISIBLE);
          war_bottom_layout.setVisibility(View.INVISIBLE);
        }
      } else {
        showTopBottomLayout(true);
      }

      startAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.ct_blink_button);

      war_btn_again = (Button)findViewById(R.id.war_btn_again);
      war_btn_again.setVisibility(View.INVISIBLE);
      war_btn_again.setOnClickListener(this);
      war_btn_next_mission = (Button)findViewById(R.id.war_btn_next_mission);
      war_btn_next_mission.setVisibility(View.INVISIBLE);
      war_btn_next_mission.setOnClickListener(this);

      // Button images in the map folder replace the default backgrounds only when the file exists.
      String file_path_again = getContentsPathForMapFolder()+"b_retry.png";
      imgFile = new File(file_path_again);
      if (imgFile.exists()) {
        Bitmap myBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
        Drawable drawable_1 = new BitmapDrawable(myBitmap);
        war_btn_again.setBackground(drawable_1);
      }
      String file_path_next = getContentsPathForMapFolder()+"b_next.png";
      imgFile = new File(file_path_next);
      if (imgFile.exists()) {
        Bitmap myBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
        Drawable drawable_1 = new BitmapDrawable(myBitmap);
        war_btn_next_mission.setBackground(drawable_1);
      }

      int pos = PelrolixConfig.instance().getGlobalCP().g_EduListIndex;
      hintNumberString = ((PelrolixConfig.EduConf) PelrolixConfig.instance().getGlobalEC().get(pos)).g_hint_number;
      // An empty, null or "0" hint number means there is no hint.
      if (hintNumberString == null || hintNumberString.equals("") || hintNumberString.equals("0")) {
        hint_number = 0;
        isHintExisted = false;
      }else {
        hint_number = Integer.parseInt(((PelrolixConfig.EduConf) PelrolixConfig.instance().getGlobalEC().get(pos)).g_hint_number);
        isHintExisted = true;
      }

      bitmap_layout_war_mission = (RelativeLayout)findViewById(R.id.bitmap_layout_war_mission);
      bitmap_layout_war_mission.setClickable(true);
      bitmap_layout_war_mission.setOnTouchListener(new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
          // When portfolio zoom is on, every touch on the portfolio page goes to the magnifier
          // instead of swipe handling.
          if (PelrolixConfig.instance().getMagnifyPortfolio() && currentState == WarState.PORTFOLIO){
            magnifyPortfolio(event);
            return true;
          }else{
            String now_style = ((PelrolixConfig.EduConf) PelrolixConfig.instance().getGlobalEC().get(PelrolixConfig.instance().getGlobalCP().g_EduListIndex)).g_contents_style;
            // In this style swiping is off, and the touch is used up without toggling the bars.
            if (PelrolixConfig.instance().noSwipeAndShowNaviAtBottomAndIctStyle(now_style)) {
              return true;
            }

            int nAction = event.getAction();
            if (nAction == MotionEvent.ACTION_DOWN) {
              xAtDown = event.getX();
              CLog.d("ijk", "act_war_mission onTouch ACTION_DOWN x is "+xAtDown);
              return false;
            }
            if (nAction == MotionEvent.ACTION_UP) {
              float xDelta = 0;
              float xAtUp;
              xAtUp = event.getX();
              xDelta = Math.abs(xAtDown - xAtUp);
              CLog.d("ijk", "act_war_mission onTouch ACTION_UP x is "+xAtUp);
              CLog.d("ijk", "act_war_mission onTouch ACTION_UP xDelta is "+xDelta);

              // a short move counts as a tap, a longer one as a swipe
              if(50 > xDelta){
                CLog.d("ijk", "act_war_mission onTouch touch");

                if(war_bottom_layout.getVisibility() == View.VISIBLE){
                  showTopBottomLayout(false);
                }else{
                  showTopBottomLayout(true);
                }
                return false;
              }

              // Finger released left of where it went down, so the swipe goes to the next page, if
              // that button is shown.
              if(xAtUp < xAtDown){
                CLog.d("ijk", "act_war_mission onTouch move right");
                if(war_btn_next_rl.getVisibility() == View.VISIBLE){
                  war_btn_next_rl.performClick();
                }
              }else{
                CLog.d("ijk", "act_war_mission onTouch move left");
                if(war_btn_prev_rl.getVisibility() == View.VISIBLE){
                  war_btn_prev_rl.performClick();
                }
              }
            }
          // This is reached after a swipe that did not count as a tap, so the bars also toggle
          // after the page change. A tap has already returned above.
          if (nAction == MotionEvent.ACTION_UP) {
            CLog.d("ijk", "act_war_mission onTouch touch");
            if(war_bottom_layout.getVisibility() == View.VISIBLE){
              showTopBottomLayout(false);
            }else{
              showTopBottomLayout(true);
            }
            return false;
          }
        }
        return true;
      }
    });

      Intent intent = getIntent();

      // A missing mission index defaults to -1.
      mission_index = intent.getIntExtra("war_mission_index", -1);
      mission_code = intent.getStringExtra("war_mission_code");
      isTreasureContents = intent.getBooleanExtra("isFromTreasure", false);
      war_nfc = intent.getStringExtra("war_nfc");
      // A missing NFC value is treated as "no_nfc", so the string checks below never see null.
      if (war_nfc == null) {
        war_nfc = "no_nfc";
      }
      isAudioNfc = intent.getBooleanExtra("isFromAudioNfc", false);

      // An audio NFC entry always uses the first mission entry.
      if (isAudioNfc) {
        mission_index = 0;
      }

      war_btn_ar = (Button)findViewById(R.id.war_btn_ar);
      war_btn_ar.setVisibility(View.INVISIBLE);
      war_btn_ar.setOnClickListener(this);

      if (isTreasureContents) {
        war_btn_ar.setBackgroundResource(R.drawable.z_ct_ar_tr);
      }

      war_btn_hint = (Button)findViewById(R.id.war_btn_hint);
      war_btn_hint.setVisibility(View.INVISIBLE);
      war_btn_hint.setOnClickListener(this);

      if (isTreasureContents) {
        war_btn_hint.setBackgroundResource(R.drawable.z_ct_hint_tr);
      }

      String file_path_ar = getContentsPathForMapFolder()+"b_ar.png";
      imgFile = new File(file_path_ar);
      if (imgFile.exists()) {
        Bitmap myBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
        Drawable drawable_1 = new BitmapDrawable(myBitmap);
        war_btn_ar.setBackground(drawable_1);
      }
      String file_path_hint = getContentsPathForMapFolder()+"b_hint.png";
      imgFile = new File(file_path_hint);
      if (imgFile.exists()) {
        Bitmap myBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
        Drawable drawable_1 = new BitmapDrawable(myBitmap);
        war_btn_hint.setBackground(drawable_1);
      }

      nfcAdapter = NfcAdapter.getDefaultAdapter(this);
      // The NFC popup is shown only for start or intro entry, on a device with NFC, for a mission
      // whose status is not "4".
      if (PelrolixConfig.instance().showNFCCheckPopup() && nfcAdapter != null && (war_nfc.equals("start") || war_nfc.equals("intro")) && (!((PelrolixConfig.EduMissionConf) PelrolixConfig.instance().getGloablEMC().get(mission_index)).g_mission_status.equals("4")) ){
        if (nfcAdapter.isEnabled() == false) {
          AlertDialog.Builder alertbox = new AlertDialog.Builder(CTWarMissionActivityExt.this);
          alertbox.setMessage(R.string.ct_string_166)
              .setCancelable(false)
              .setPositiveButton(R.string.com_02, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                }
              });
          AlertDialog alert = alertbox.create();
          alert.show();
        }
      }

      war_nfc_sn = intent.getStringExtra("war_nfc_sn");
      // Status "4" marks the mission as already completed, and this flag follows it.
      if (((PelrolixConfig.EduMissionConf) PelrolixConfig.instance().getGloablEMC().get(mission_index)).g_mission_status.equals("4")) {
        alreadyCompletedMission = true;
      }else {
        alreadyCompletedMission = false;
      }

      missionStyle = intent.getStringExtra("war_missionStyle");
      missionPoint = intent.getStringExtra("ict_point");
      missionTitle = intent.getStringExtra("ict_point_t");

      enlargeMargin = getResources().getDimensionPixelOffset(R.dimen.h_100px);

      war_rl_question_text = findViewById(R.id.war_rl_question_text);
      war_rl_question_text.setVisibility(View.INVISIBLE);

      war_rl_question_all_9_layout = findViewById(R.id.war_rl_question_all_9_layout);
      war_rl_question_9_ll_1 = findViewById(R.id.war_rl_question_9_ll_1);
      war_rl_question_9_ll_2 = findViewById(R.id.war_rl_question_9_ll_2);
      war_rl_question_9_ll_3 = findViewById(R.id.war_rl_question_9_ll_3);
      war_rl_question_9 = findViewById(R.id.war_rl_question_9);
      war_rl_question_9.setVisibility(View.INVISIBLE);

      war_question_9_enlarge = findViewById(R.id.war_question_9_enlarge);
      war_question_9_enlarge.setVisibility(View.INVISIBLE);
      war_question_9_enlarge.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          touch9QuestionEnlarge();
        }
      });

      war_rl_question_all_6_layout = findViewById(R.id.war_rl_question_all_6_layout);
      war_rl_question_6_ll = findViewById(R.id.war_rl_question_6_ll);
      war_rl_question_6 = findViewById(R.id.war_rl_question_6);
      war_rl_question_6.setVisibility(View.INVISIBLE);

      war_rl_question_all_4_layout = findViewById(R.id.war_rl_question_all_4_layout);
      war_rl_question_4_ll_1 = findViewById(R.id.war_rl_question_4_ll_1);
      war_rl_question_4_ll_2 = findViewById(R.id.war_rl_question_4_ll_2);
      war_rl_question_4 = findViewById(R.id.war_rl_question_4);
      war_rl_question_4.setVisibility(View.INVISIBLE);

      war_rl_question_5 = findViewById(R.id.war_rl_question_5);
      war_rl_question_5.setVisibility(View.INVISIBLE);

      war_question_5_background = findViewById(R.id.war_question_5_background);

      war_question_5_1 = findViewById(R.id.war_question_5_1);
      war_question_5_2 = findViewById(R.id.war_question_5_2);
      war_question_5_3 = findViewById(R.id.war_question_5_3);
      war_question_5_4 = findViewById(R.id.war_question_5_4);
      war_question_5_5 = findViewById(R.id.war_question_5_5);

      war_question_5_1_up = findViewById(R.id.war_question_5_1_up);
      war_question_5_2_up = findViewById(R.id.war_question_5_2_up);
      war_question_5_3_up = findViewById(R.id.war_question_5_3_up);
      war_question_5_4_up = findViewById(R.id.war_question_5_4_up);
      war_question_5_5_up = findViewById(R.id.war_question_5_5_up);

      war_question_5_1_down = findViewById(R.id.war_question_5_1_down);
      war_question_5_2_down = findViewById(R.id.war_question_5_2_down);
      war_question_5_3_down = findViewById(R.id.war_question_5_3_down);
      war_question_5_4_down = findViewById(R.id.war_question_5_4_down);
      war_question_5_5_down = findViewById(R.id.war_question_5_5_down);

      war_question_ox = findViewById(R.id.war_question_ox);
      war_question_ox.setVisibility(View.INVISIBLE);

      war_question_four = findViewById(R.id.war_question_four);
      war_question_four.setVisibility(View.INVISIBLE);

      war_question_short = findViewById(R.id.war_question_short);
      war_question_short.setVisibility(View.INVISIBLE);

      war_question_line = findViewById(R.id.war_question_line);
      war_question_line.setVisibility(View.INVISIBLE);

      war_rg_line_title_image = (ImageView) findViewById(R.id.war_rg_line_title_image);
      war_rg_ox_title_image = (ImageView) findViewById(R.id.war_rg_ox_title_image);
      war_rg_four_title_image = (ImageView) findViewById(R.id.war_rg_four_title_image);
      war_rg_short_title_image = (ImageView) findViewById(R.id.war_rg_short_title_image);

      war_left_bogi_1_rl = findViewById(R.id.war_left_bogi_1_rl);
      war_left_bogi_2_rl = findViewById(R.id.war_left_bogi_2_rl);
      war_left_bogi_3_rl = findViewById(R.id.war_left_bogi_3_rl);
      war_right_bogi_1_rl = findViewById(R.id.war_right_bogi_1_rl);
      war_right_bogi_2_rl = findViewById(R.id.war_right_bogi_2_rl);
      war_right_bogi_3_rl = findViewById(R.id.war_right_bogi_3_rl);
      balloonMoveYOffset = getResources().getDimensionPixelSize(R.dimen.h_1px);
      war_rg_line_top_layout = findViewById(R.id.war_rg_line_top_layout);

      mission_type = intent.getStringExtra("war_mission_type");

      if (mission_type.equals("9")) {
        war_rl_question_text.setVisibility(View.VISIBLE);
      }
      else if (mission_type.equals("10")) {
        ImageView war_question_9_1;
        war_question_9_1 = findViewById(R.id.war_question_9_1);
        war_question_9_1.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            touch9Question(v, 0, war_rl_question_all_9_layout, war_rl_question_9_ll_1);
          }
        });
        war_question_9_array.add(war_question_9_1);

        ImageView war_question_9_2;
        war_question_9_2 = findViewById(R.id.war_question_9_2);
        war_question_9_2.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            touch9Question(v, 1, war_rl_question_all_9_layout, war_rl_question_9_ll_1);
          }
        });
        war_question_9_array.add(war_question_9_2);

        ImageView war_question_9_3;
        war_question_9_3 = findViewById(R.id.war_question_9_3);
        war_question_9_3.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            touch9Question(v, 2, war_rl_question_all_9_layout, war_rl_question_9_ll_1);
          }
        });
        war_question_9_array.add(war_question_9_3);

        ImageView war_question_9_4;
        war_question_9_4 = findViewById(R.id.war_question_9_4);
        war_question_9_4.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            touch9Question(v, 3, war_rl_question_all_9_layout, war_rl_question_9_ll_2);
          }
        });
        war_question_9_array.add(war_question_9_4);

        ImageView war_question_9_5;
        war_question_9_5 = findViewById(R.id.war_question_9_5);
        war_question_9_5.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            touch9Question(v, 4, war_rl_question_all_9_layout, war_rl_question_9_ll_2);
          }
        });
        war_question_9_array.add(war_question_9_5);

        ImageView war_question_9_6;
        war_question_9_6 = findViewById(R.id.war_question_9_6);
        war_question_9_6.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            touch9Question(v, 5, war_rl_question_all_9_layout, war_rl_question_9_ll_2);
          }
        });
        war_question_9_array.add(war_question_9_6);

        ImageView war_question_9_7;
        war_question_9_7 = findViewById(R.id.war_question_9_7);
        war_question_9_7.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            touch9Question(v, 6, war_rl_question_all_9_layout, war_rl_question_9_ll_3);
          }
        });
        war_question_9_array.add(war_question_9_7);

        ImageView war_question_9_8;
        war_question_9_8 = findViewById(R.id.war_question_9_8);
        war_question_9_8.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            touch9Question(v, 7, war_rl_question_all_9_layout, war_rl_question_9_ll_3);
          }
        });
        war_question_9_array.add(war_question_9_8);

        ImageView war_question_9_9;
        war_question_9_9 = findViewById(R.id.war_question_9_9);
        war_question_9_9.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            touch9Question(v, 8, war_rl_question_all_9_layout, war_rl_question_9_ll_3);
          }
        });
        war_question_9_array.add(war_question_9_9);

        war_rl_question_9.setVisibility(View.VISIBLE);
      }
      else if (mission_type.equals("11")) {
        ImageView war_question_6_1;
        war_question_6_1 = findViewById(R.id.war_question_6_1);
        war_question_6_1.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            touch9Question(v, 0, war_rl_question_all_6_layout, war_rl_question_6_ll);
          }
        });
        war_question_9_array.add(war_question_6_1);

        ImageView war_question_6_2;
        war_question_6_2 = findViewById(R.id.war_question_6_2);
        war_question_6_2.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            touch9Question(v, 1, war_rl_question_all_6_layout, war_rl_question_6_ll);
          }
        });
        war_question_9_array.add(war_question_6_2);

        ImageView war_question_6_3;
        war_question_6_3 = findViewById(R.id.war_question_6_3);
        war_question_6_3.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            touch9Question(v, 2, war_rl_question_all_6_layout, war_rl_question_6_ll);
          }
        });
        war_question_9_array.add(war_question_6_3);

        ImageView war_question_6_4;
        war_question_6_4 = findViewById(R.id.war_question_6_4);
        war_question_6_4.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            touch9Question(v, 3, war_rl_question_all_6_layout, war_rl_question_6_ll);
          }
        });
        war_question_9_array.add(war_question_6_4);

        ImageView war_question_6_5;
        war_question_6_5 = findViewById(R.id.war_question_6_5);
        war_question_6_5.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            touch9Question(v, 4, war_rl_question_all_6_layout, war_rl_question_6_ll);
          }
        });
        war_question_9_array.add(war_question_6_5);

        ImageView war_question_6_6;
        war_question_6_6 = findViewById(R.id.war_question_6_6);
        war_question_6_6.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            touch9Question(v, 5, war_rl_question_all_6_layout, war_rl_question_6_ll);
          }
        });
        war_question_9_array.add(war_question_6_6);

        war_rl_question_6.setVisibility(View.VISIBLE);
      }
      else if (mission_type.equals("12")) {
        ImageView war_question_4_1;
        war_question_4_1 = findViewById(R.id.war_question_4_1);
        war_question_4_1.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            touch9Question(v, 0, war_rl_question_all_4_layout, war_rl_question_4_ll_1);
          }
        });
        war_question_9_array.add(war_question_4_1);

        ImageView war_question_4_2;
        war_question_4_2 = findViewById(R.id.war_question_4_2);
        war_question_4_2.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            touch9Question(v, 1, war_rl_question_all_4_layout, war_rl_question_4_ll_1);
          }
        });
        war_question_9_array.add(war_question_4_2);

        ImageView war_question_4_3;
        war_question_4_3 = findViewById(R.id.war_question_4_3);
        war_question_4_3.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            touch9Question(v, 2, war_rl_question_all_4_layout, war_rl_question_4_ll_2);
          }
        });
        war_question_9_array.add(war_question_4_3);

        ImageView war_question_4_4;
        war_question_4_4 = findViewById(R.id.war_question_4_4);
        war_question_4_4.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            touch9Question(v, 3, war_rl_question_all_4_layout, war_rl_question_4_ll_2);
          }
        });
        war_question_9_array.add(war_question_4_4);

        war_rl_question_4.setVisibility(View.VISIBLE);
      }
      else if (mission_type.equals("13")) {
        war_question_5_1_up.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            playEffect(Q5_effect1);
            // Up moves through each column's images in a cycle. From the last image it goes back
            // to 0, and down from 0 goes to the last one.
            if (war_question_5_1_array_current_index < war_question_5_1_array.size()-1) {
              war_question_5_1_array_current_index++;
            }
            else {
              war_question_5_1_array_current_index = 0;
            }
            war_question_5_1.setImageBitmap(war_question_5_1_array.get(war_question_5_1_array_current_index));
          }
        });
        war_question_5_2_up.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            playEffect(Q5_effect1);
            if (war_question_5_2_array_current_index < war_question_5_2_array.size()-1) {
              war_question_5_2_array_current_index++;
            }
            else {
              war_question_5_2_array_current_index = 0;
            }
            war_question_5_2.setImageBitmap(war_question_5_2_array.get(war_question_5_2_array_current_index));
          }
        });
        war_question_5_3_up.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            playEffect(Q5_effect1);
            if (war_question_5_3_array_current_index < war_question_5_3_array.size()-1) {
              war_question_5_3_array_current_index++;
            }
            else {
              war_question_5_3_array_current_index = 0;
            }
            war_question_5_3.setImageBitmap(war_question_5_3_array.get(war_question_5_3_array_current_index));
          }
        });
        war_question_5_4_up.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            playEffect(Q5_effect1);
            if (war_question_5_4_array_current_index < war_question_5_4_array.size()-1) {
              war_question_5_4_array_current_index++;
            }
            else {
              war_question_5_4_array_current_index = 0;
            }
            war_question_5_4.setImageBitmap(war_question_5_4_array.get(war_question_5_4_array_current_index));
          }
        });
        war_question_5_5_up.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            playEffect(Q5_effect1);
            if (war_question_5_5_array_current_index < war_question_5_5_array.size()-1) {
              war_question_5_5_array_current_index++;
            }
            else {
              war_question_5_5_array_current_index = 0;
            }
            war_question_5_5.setImageBitmap(war_question_5_5_array.get(war_question_5_5_array_current_index));
          }
        });
        war_question_5_1_down.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            playEffect(Q5_effect1);
            if (war_question_5_1_array_current_index > 0) {
              war_question_5_1_array_current_index--;
            }
            else {
              war_question_5_1_array_current_index = war_question_5_1_array.size()-1;
            }
            war_question_5_1.setImageBitmap(war_question_5_1_array.get(war_question_5_1_array_current_index));
          }
        });
        war_question_5_2_down.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            playEffect(Q5_effect1);
            if (war_question_5_2_array_current_index > 0) {
              war_question_5_2_array_current_index--;
            }
            else {
              war_question_5_2_array_current_index = war_question_5_2_array.size()-1;
            }
            war_question_5_2.setImageBitmap(war_question_5_2_array.get(war_question_5_2_array_current_index));
          }
        });
        war_question_5_3_down.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            playEffect(Q5_effect1);
            if (war_question_5_3_array_current_index > 0) {
              war_question_5_3_array_current_index--;
            }
            else {
              war_question_5_3_array_current_index = war_question_5_3_array.size()-1;
            }
            war_question_5_3.setImageBitmap(war_question_5_3_array.get(war_question_5_3_array_current_index));
          }
        });
        war_question_5_4_down.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            playEffect(Q5_effect1);
            if (war_question_5_4_array_current_index > 0) {
              war_question_5_4_array_current_index--;
            }
            else {
              war_question_5_4_array_current_index = war_question_5_4_array.size()-1;
            }
            war_question_5_4.setImageBitmap(war_question_5_4_array.get(war_question_5_4_array_current_index));
          }
        });
        war_question_5_5_down.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            playEffect(Q5_effect1);
            if (war_question_5_5_array_current_index > 0) {
              war_question_5_5_array_current_index--;
            }
            else {
              war_question_5_5_array_current_index = war_question_5_5_array.size()-1;
            }
            war_question_5_5.setImageBitmap(war_question_5_5_array.get(war_question_5_5_array_current_index));
          }
        });

        war_rl_question_5.setVisibility(View.VISIBLE);
      }
      else if (mission_type.equals("14")) {

      }
      else if (mission_type.equals("15")) {

      }
      else if (mission_type.equals("16")) {

      }
      else if (mission_type.equals("17")) {

      }else if(mission_type.equals("18")){

      }
      else {
        // An unknown mission type shows a message and stops setup here, so the views and data
        // below are never prepared.
        Toast.makeText(CTWarMissionActivityExt.this, R.string.war_30, Toast.LENGTH_SHORT).show();
        return;
      }

      // Types 15 to 18 load from their own ICT queries, and every other kept type uses the shared
      // extended query.
      if (mission_type.equals("15")) {
        queryMissionOXIct(mission_code);
      }
      else if (mission_type.equals("16")) {
        queryMissionFourIct(mission_code);
      }
      else if (mission_type.equals("17")) {
        queryMissionShortIct(mission_code);
      }else if(mission_type.equals("18")){
        queryMissionLineIct(mission_code);
      }
      else {
        queryMissionExt(mission_code, mission_type);
      }

      pathImageForHint = getContentsPath() + "hint.png";
      imgFile = new  File(pathImageForHint);
      if(imgFile.exists()){
        CLog.d("ijk_ict", "hint.png!!!!   YES");
        isHintImageExisted = true;
      }else{
        CLog.d("ijk_ict", "hint.png!!!!   NO");
        isHintImageExisted = false;
      }

      try {
        // Entries are read by keys "1" to "n", in that order. A missing key throws and leaves the
        // list partly filled.
        JSONObject jsonObj = new JSONObject(mDBA_explain_image);
        explainArrarySize = jsonObj.length();
        explainArrary = new ArrayList<String>();
        for (int i = 0; i < explainArrarySize; i++) {
          explainArrary.add(jsonObj.getString(String.valueOf(i + 1)));
        }
      } catch (JSONException e) {
        e.printStackTrace();
      }

      try {
        JSONObject jsonObj = new JSONObject(mDBA_portfolio_img);
        portfolioArrarySize = jsonObj.length();
        portfolioArrary = new ArrayList<String>();
        for (int i = 0; i < portfolioArrarySize; i++) {
          portfolioArrary.add(jsonObj.getString(String.valueOf(i + 1)));
        }
      } catch (JSONException e) {
        e.printStackTrace();
      }

      // The AR data is optional. "ar_page" and "ar_no" are paired arrays read from the same
      // object.
      if (mDBA_ar_page != null && !mDBA_ar_page.equals("")) {
        try {
          JSONObject jsonObj = new JSONObject(mDBA_ar_page);
          JSONArray arr = jsonObj.getJSONArray("ar_page");
          if(arr != null) {
            int len = arr.length();
            ar_page_array = new String[len];
            for(int i=0; i<len; i++) {
              ar_page_array[i] = arr.getString(i);
            }
          }

          arr = jsonObj.getJSONArray("ar_no");
          if(arr != null) {
            int len = arr.length();
            ar_no_array = new int[len];
            for(int i=0; i<len; i++) {
              ar_no_array[i] = arr.getInt(i);
            }
          }
        }catch (JSONException e) {
          e.printStackTrace();
        }
      }



      if (mission_type.equals("9")) {
        try {
          JSONObject jsonObj = new JSONObject(mDBA_correct);
          correctArraySize = jsonObj.length();
          correctArray = new ArrayList<String>();
          for (int i = 0; i < correctArraySize; i++) {
            correctArray.add(jsonObj.getString(String.valueOf(i + 1)));
          }
        } catch (JSONException e) {
          e.printStackTrace();
        }
      }
      else if (mission_type.equals("10") || mission_type.equals("11") || mission_type.equals("12")) {
        try {
          JSONObject jsonObj = new JSONObject(mDBA_correct);
          JSONArray answer = jsonObj.getJSONArray("answer");
          if(answer != null){
            int len = answer.length();
            Q9_answer = new int[len];
            for(int i=0; i<len; i++){
              Q9_answer[i] = answer.getInt(i);
            }
          }
          JSONArray arrange = jsonObj.getJSONArray("arrange");
          if(arrange != null){
            int len = arrange.length();
            Q9_arrange = new int[len];
            for(int i=0; i<len; i++){
              Q9_arrange[i] = arrange.getInt(i);
            }
          }
          Q9_effect1 = jsonObj.getString("effect1");
          Q9_effect2 = jsonObj.getString("effect2");
        }catch (JSONException e) {
          e.printStackTrace();
        }

        // The number of tiles loaded follows the answer array length, not the 9, 6 or 4 views
        // bound above. A missing file skips that slot, so later bitmaps shift down one index.
        for(int i=0; i<Q9_answer.length; i++){
          pathImage = getContentsPath()+q9_off_img[i];
          imgFile = new File(pathImage);
          if (imgFile.exists()) {
            imageBitmapQ9_off_array.add(BitmapFactory.decodeFile(imgFile.getAbsolutePath()));
          }
        }

        for(int i=0; i<Q9_answer.length; i++){
          pathImage = getContentsPath()+q9_on_img[i];
          imgFile = new File(pathImage);
          if (imgFile.exists()) {
            imageBitmapQ9_on_array.add(BitmapFactory.decodeFile(imgFile.getAbsolutePath()));
          }
        }

        for(int i=0; i<q9_dim_img.length; i++){
          pathImage = getContentsPath()+q9_dim_img[i];
          imgFile = new File(pathImage);
          if (imgFile.exists()) {
            imageBitmapQ9_dim_array.add(BitmapFactory.decodeFile(imgFile.getAbsolutePath()));
          }
        }

        for(int i=0; i<Q9_answer.length; i++){
          if(imageBitmapQ9_off_array.get(i) != null){
            // Q9_arrange is 1-based and picks which "off" image goes in each tile. For example,
            // arrange [3,1,2] puts off image 2 in tile 0, image 0 in tile 1 and image 1 in tile 2.
            // The check reads off index i, but the image shown is off index Q9_arrange[i]-1.
            war_question_9_array.get(i).setImageBitmap(imageBitmapQ9_off_array.get(Q9_arrange[i]-1));
          }
        }
      }
      else if (mission_type.equals("13")) {
        try {
          JSONObject jsonObj = new JSONObject(mDBA_correct);
          JSONArray answer = jsonObj.getJSONArray("answer");
          if(answer != null){
            int len = answer.length();
            Q5_answer = new int[len];
            for(int i=0; i<len; i++){
              Q5_answer[i] = answer.getInt(i);
            }
          }
          JSONArray _1 = jsonObj.getJSONArray("1");
          if(_1 != null){
            int len = _1.length();
            Q5_1 = new String[len];
            for(int i=0; i<len; i++){
              Q5_1[i] = _1.getString(i);
            }
          }
          JSONArray _2 = jsonObj.getJSONArray("2");
          if(_2 != null){
            int len = _2.length();
            Q5_2 = new String[len];
            for(int i=0; i<len; i++){
              Q5_2[i] = _2.getString(i);
            }
          }
          JSONArray _3 = jsonObj.getJSONArray("3");
          if(_3 != null){
            int len = _3.length();
            Q5_3 = new String[len];
            for(int i=0; i<len; i++){
              Q5_3[i] = _3.getString(i);
            }
          }
          JSONArray _4 = jsonObj.getJSONArray("4");
          if(_4 != null){
            int len = _4.length();
            Q5_4 = new String[len];
            for(int i=0; i<len; i++){
              Q5_4[i] = _4.getString(i);
            }
          }
          JSONArray _5 = jsonObj.getJSONArray("5");
          if(_5 != null){
            int len = _5.length();
            Q5_5 = new String[len];
            for(int i=0; i<len; i++){
              Q5_5[i] = _5.getString(i);
            }
          }
          Q5_effect1 = jsonObj.getString("effect1");
          Q5_up = jsonObj.getString("up");
          Q5_down = jsonObj.getString("down");
          Q5_background = jsonObj.getString("bg");
        }catch (JSONException e) {
          e.printStackTrace();
        }

        for(int i=0; i<Q5_1.length; i++){
          pathImage = getContentsPath()+Q5_1[i];
          imgFile = new File(pathImage);
          if (imgFile.exists()) {
            war_question_5_1_array.add(BitmapFactory.decodeFile(imgFile.getAbsolutePath()));
          }
        }
        // Each column starts on its first image, so at least one image file must exist per column.
        war_question_5_1_array_current_index = 0;
        war_question_5_1.setImageBitmap(war_question_5_1_array.get(war_question_5_1_array_current_index));

        for(int i=0; i<Q5_2.length; i++){
          pathImage = getContentsPath()+Q5_2[i];
          imgFile = new File(pathImage);
          if (imgFile.exists()) {
            war_question_5_2_array.add(BitmapFactory.decodeFile(imgFile.getAbsolutePath()));
          }
        }
        war_question_5_2_array_current_index = 0;
        war_question_5_2.setImageBitmap(war_question_5_2_array.get(war_question_5_2_array_current_index));

        for(int i=0; i<Q5_3.length; i++){
          pathImage = getContentsPath()+Q5_3[i];
          imgFile = new File(pathImage);
          if (imgFile.exists()) {
            war_question_5_3_array.add(BitmapFactory.decodeFile(imgFile.getAbsolutePath()));
          }
        }
        war_question_5_3_array_current_index = 0;
        war_question_5_3.setImageBitmap(war_question_5_3_array.get(war_question_5_3_array_current_index));

        for(int i=0; i<Q5_4.length; i++){
          pathImage = getContentsPath()+Q5_4[i];
          imgFile = new File(pathImage);
          if (imgFile.exists()) {
            war_question_5_4_array.add(BitmapFactory.decodeFile(imgFile.getAbsolutePath()));
          }
        }
        war_question_5_4_array_current_index = 0;
        war_question_5_4.setImageBitmap(war_question_5_4_array.get(war_question_5_4_array_current_index));

        for(int i=0; i<Q5_5.length; i++){
          pathImage = getContentsPath()+Q5_5[i];
          imgFile = new File(pathImage);
          if (imgFile.exists()) {
            war_question_5_5_array.add(BitmapFactory.decodeFile(imgFile.getAbsolutePath()));
          }
        }
        war_question_5_5_array_current_index = 0;
        war_question_5_5.setImageBitmap(war_question_5_5_array.get(war_question_5_5_array_current_index));

        pathImage = getContentsPath()+Q5_up;
        imgFile = new File(pathImage);
        if (imgFile.exists()) {
          Bitmap bmp = BitmapFactory.decodeFile(imgFile.getAbsolutePath());

          // One decoded bitmap is shared by all five up buttons. The down buttons below do the
          // same.
          war_question_5_1_up.setImageBitmap(bmp);
          war_question_5_2_up.setImageBitmap(bmp);
          war_question_5_3_up.setImageBitmap(bmp);
          war_question_5_4_up.setImageBitmap(bmp);
          war_question_5_5_up.setImageBitmap(bmp);
        }

        pathImage = getContentsPath()+Q5_down;
        imgFile = new File(pathImage);
        if (imgFile.exists()) {
          Bitmap bmp = BitmapFactory.decodeFile(imgFile.getAbsolutePath());

          war_question_5_1_down.setImageBitmap(bmp);
          war_question_5_2_down.setImageBitmap(bmp);
          war_question_5_3_down.setImageBitmap(bmp);
          war_question_5_4_down.setImageBitmap(bmp);
          war_question_5_5_down.setImageBitmap(bmp);
        }

        pathImage = getContentsPath()+Q5_background;
        imgFile = new File(pathImage);
        if (imgFile.exists()) {

          Bitmap myBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
          Drawable drawable = new BitmapDrawable(myBitmap);
          war_question_5_background.setBackground(drawable);

        }
      }
      else if (mission_type.equals("14")) {
        try {
          JSONObject jsonObj = new JSONObject(mDBA_correct);
          JSONArray answer_array = jsonObj.getJSONArray("answer");
          if(answer_array != null){
            int len = answer_array.length();
            accelerometer_answer = new String[len];
            accelerometer_answer_check = new boolean[len];

            for(int i=0; i<len; i++){
              accelerometer_answer[i] = answer_array.getString(i);
              accelerometer_answer_check[i] = false;
            }
          }

          // The auto pass time is stored as a string and parsed to a long. A non-numeric value
          // throws NumberFormatException, which the JSONException handler does not catch.
          accelerometer_auto_pass_time = Long.parseLong(jsonObj.getString("auto_pass_time"));
        }catch (JSONException e) {
          e.printStackTrace();
        }
      }
      else if (mission_type.equals("15")) {
        mMissionAnswer_o = findViewById(R.id.war_iv_question_o);
        mMissionAnswer_o.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            // 0 records O and 1 records X. The answer is then handled through the same path as the
            // next button.
            isOorX = 0;
            war_btn_next_rl.performClick();
          }
        });

        mMissionAnswer_x = findViewById(R.id.war_iv_question_x);
        mMissionAnswer_x.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            isOorX = 1;
            war_btn_next_rl.performClick();
          }
        });

        String pathImage = getContentsPath()+"question_title.png";
        imgFile = new  File(pathImage);
        if(imgFile.exists()) {
          war_rg_ox_title_image.setVisibility(View.VISIBLE);
          imageBitmapBg = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
          war_rg_ox_title_image.setImageBitmap(imageBitmapBg);
        }else {
          war_rg_ox_title_image.setVisibility(View.INVISIBLE);
        }
      }
      else if (mission_type.equals("16")) {
        war_iv_question_four_1 = findViewById(R.id.war_iv_question_four_1);
        war_iv_question_four_1.setText(mDBA_select1);
        war_iv_question_four_1.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            // Choices are 1 to 4 in button order and go through the next button's handler.
            selectFour = 1;
            war_btn_next_rl.performClick();
          }
        });

        war_iv_question_four_2 = findViewById(R.id.war_iv_question_four_2);
        war_iv_question_four_2.setText(mDBA_select2);
        war_iv_question_four_2.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            selectFour = 2;
            war_btn_next_rl.performClick();
          }
        });

        war_iv_question_four_3 = findViewById(R.id.war_iv_question_four_3);
        war_iv_question_four_3.setText(mDBA_select3);
        war_iv_question_four_3.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            selectFour = 3;
            war_btn_next_rl.performClick();
          }
        });

        war_iv_question_four_4 = findViewById(R.id.war_iv_question_four_4);
        war_iv_question_four_4.setText(mDBA_select4);
        war_iv_question_four_4.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            selectFour = 4;
            war_btn_next_rl.performClick();
          }
        });

        String pathImage = getContentsPath()+"question_title.png";
        imgFile = new File(pathImage);
        if(imgFile.exists()) {
          war_rg_four_title_image.setVisibility(View.VISIBLE);
          imageBitmapBg = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
          war_rg_four_title_image.setImageBitmap(imageBitmapBg);
        }else{
          war_rg_four_title_image.setVisibility(View.INVISIBLE);
        }
      }
      else if (mission_type.equals("17")) {
        try {
          JSONObject jsonObj = new JSONObject(mDBA_correct_sample);
          correctSampleArrarySize = jsonObj.length();
          correctSampleArrary = new ArrayList<String>();
          for(int i=0; i<correctSampleArrarySize; i++){
            correctSampleArrary.add(jsonObj.getString(String.valueOf(i+1)));
          }
        } catch (JSONException e) {
          e.printStackTrace();
        }

        war_iv_question_short_1 = findViewById(R.id.war_iv_question_short_1);
        // Six sample answers are needed, one per button. Fewer raise an index error here.
        war_iv_question_short_1.setText(correctSampleArrary.get(0));
        war_iv_question_short_1.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            selectShortString = correctSampleArrary.get(0);
            war_btn_next_rl.performClick();
          }
        });

        war_iv_question_short_2 = findViewById(R.id.war_iv_question_short_2);
        war_iv_question_short_2.setText(correctSampleArrary.get(1));
        war_iv_question_short_2.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            selectShortString = correctSampleArrary.get(1);
            war_btn_next_rl.performClick();
          }
        });

        war_iv_question_short_3 = findViewById(R.id.war_iv_question_short_3);
        war_iv_question_short_3.setText(correctSampleArrary.get(2));
        war_iv_question_short_3.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            selectShortString = correctSampleArrary.get(2);
            war_btn_next_rl.performClick();
          }
        });

        war_iv_question_short_4 = findViewById(R.id.war_iv_question_short_4);
        war_iv_question_short_4.setText(correctSampleArrary.get(3));
        war_iv_question_short_4.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            selectShortString = correctSampleArrary.get(3);
            war_btn_next_rl.performClick();
          }
        });

        war_iv_question_short_5 = findViewById(R.id.war_iv_question_short_5);
        war_iv_question_short_5.setText(correctSampleArrary.get(4));
        war_iv_question_short_5.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            selectShortString = correctSampleArrary.get(4);
            war_btn_next_rl.performClick();
          }
        });

        war_iv_question_short_6 = findViewById(R.id.war_iv_question_short_6);
        war_iv_question_short_6.setText(correctSampleArrary.get(5));
        war_iv_question_short_6.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            selectShortString = correctSampleArrary.get(5);
            war_btn_next_rl.performClick();
          }
        });

        String pathImage = getContentsPath() + "question_title.png";
        imgFile = new File(pathImage);
        if (imgFile.exists()) {
          war_rg_short_title_image.setVisibility(View.VISIBLE);
          imageBitmapBg = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
          war_rg_short_title_image.setImageBitmap(imageBitmapBg);
        } else {
          war_rg_short_title_image.setVisibility(View.INVISIBLE);
        }
      }else if (mission_type.equals("18")) {
        try {
          JSONObject jsonObj = new JSONObject(mDBA_left_bogi);
          leftBogiArraySize = jsonObj.length();
          leftBogiArray = new ArrayList<String>();
          for(int i=0; i<leftBogiArraySize; i++){
            leftBogiArray.add(jsonObj.getString(String.valueOf(i+1)));
          }
        } catch (JSONException e) {
          e.printStackTrace();
        }

        try {
          JSONObject jsonObj = new JSONObject(mDBA_right_bogi);
          rightBogiArraySize = jsonObj.length();
          rightBogiArray = new ArrayList<String>();
          for(int i=0; i<rightBogiArraySize; i++){
            rightBogiArray.add(jsonObj.getString(String.valueOf(i+1)));
          }
        } catch (JSONException e) {
          e.printStackTrace();
        }

        try {
          JSONObject jsonObj = new JSONObject(mDBA_correct_answer);
          correctAnswerArraySize = jsonObj.length();
          correctAnswerArray = new ArrayList<String>();
          for(int i=0; i<correctAnswerArraySize;i++){
            correctAnswerArray.add(jsonObj.getString(String.valueOf(i+1)));
          }
        }catch (JSONException e) {
          e.printStackTrace();
        }

        try {
          JSONObject jsonObj = new JSONObject(mDBA_left_bogi_type);
          leftBogiTypeArraySize = jsonObj.length();
          leftBogiTypeArray = new ArrayList<String>();
          for(int i=0; i<leftBogiTypeArraySize; i++){
            leftBogiTypeArray.add(jsonObj.getString(String.valueOf(i+1)));
          }
        }catch (JSONException e) {
          e.printStackTrace();
        }

        try {
          JSONObject jsonObj = new JSONObject(mDBA_right_bogi_type);
          rightBogiTypeArraySize = jsonObj.length();
          rightBogiTypeArray = new ArrayList<String>();
          for(int i=0; i<rightBogiTypeArraySize; i++){
            rightBogiTypeArray.add(jsonObj.getString(String.valueOf(i+1)));
          }
        }catch(JSONException e) {
          e.printStackTrace();
        }

        // One NOTHING slot per right-hand item, so each can later hold the left item matched to
        // it.
        for(int i=0;i<rightBogiTypeArraySize;i++){
          selectedAnswerList.add(i, BogiList.NOTHING);
        }

        war_rl_question_draw_canvas = findViewById(R.id.war_rl_question_draw_canvas);
        war_rl_question_draw_canvas_line = findViewById(R.id.war_rl_question_draw_canvas_line);

        mMission_left_bogi_1_line = findViewById(R.id.war_left_bogi_1_line);
        mMission_left_bogi_1 = findViewById(R.id.war_left_bogi_1);
        mMission_left_bogi_1.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            selectBogi(BogiList.LEFT_1);
          }
        });
        mMission_left_bogi_1.setOnTouchListener(new View.OnTouchListener() {
          @Override
          public boolean onTouch(View v, MotionEvent event) {
            int[] location = new int[2];
            mMission_left_bogi_1.getLocationOnScreen(location);
            int statusBar = getStatusBarSize();

            final int nAction = event.getAction();
            float curX = location[0] + event.getX();
            // Screen position minus the status bar height puts the point in the same frame the
            // line canvas draws in.
            float curY = location[1] + event.getY() - statusBar;
            switch (nAction) {
              case MotionEvent.ACTION_DOWN:
                war_rl_question_draw_canvas_line.pathMoveTo(curX,curY);
                break;
              case MotionEvent.ACTION_MOVE:
                war_rl_question_draw_canvas_line.pathLineTo(curX,curY);
                break;
              case MotionEvent.ACTION_UP:
                // The drawn trail is cleared before the drop point is checked against the other
                // column.
                war_rl_question_draw_canvas_line.pathReset();
                checkBogiSelectWithLine(true,BogiList.LEFT_1,curX,curY);
                break;
              default:
                break;
            }
            // Returning false lets the click listener still fire, so a plain tap selects the item
            // and a drag draws a line.
            return false;
          }
        });
        war_rg_line_text_balloon = findViewById(R.id.war_rg_line_text_balloon);
        mMission_left_bogi_1_text = findViewById(R.id.war_left_bogi_1_text);
        mMission_left_bogi_1_image = findViewById(R.id.war_left_bogi_1_image);
        // Type "0" is a text item. Any other value means the entry is an image file name under the
        // contents path.
        if(leftBogiTypeArray.get(0).equals("0")){
          war_rg_line_text_balloon.setVisibility(View.INVISIBLE);
          mMission_left_bogi_1_text.setText(""+leftBogiArray.get(0));
          mMission_left_bogi_1_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              selectBogi(BogiList.LEFT_1);
            }
          });
          mMission_left_bogi_1_text.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
              int[] location = new int[2];
              mMission_left_bogi_1_text.getLocationOnScreen(location);
              int statusBar = getStatusBarSize();

              final int nAction = event.getAction();
              float curX = location[0] + event.getX();
              float curY = location[1] + event.getY() - statusBar;
              switch (nAction) {
                case MotionEvent.ACTION_DOWN:
                  war_rl_question_draw_canvas_line.pathMoveTo(curX,curY);
                  break;
                case MotionEvent.ACTION_MOVE:
                  war_rl_question_draw_canvas_line.pathLineTo(curX,curY);
                  break;
                case MotionEvent.ACTION_UP:
                  war_rl_question_draw_canvas_line.pathReset();
                  checkBogiSelectWithLine(true,BogiList.LEFT_1,curX,curY);
                  break;
                default:
                  break;
              }
              return false;
            }
          });
        }else{
          // 이미지
          war_rg_line_text_balloon.setVisibility(View.VISIBLE);
          // The balloon hint and the text colour change timer start only when the first left item
          // is an image.
          handlerWar.sendEmptyMessageDelayed(1, textColorChangeTime);
          pathImage = getContentsPath() + leftBogiArray.get(0);
          imgFile = new File(pathImage);
          if (imgFile.exists()) {
            imageBitmapLeftBogi1 = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
            Drawable drawable1 = new BitmapDrawable(imageBitmapLeftBogi1);
            mMission_left_bogi_1_image.setImageDrawable(drawable1);
            mMission_left_bogi_1_image.setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                Intent intent_war_wrong_answer = new Intent(getApplicationContext(), CTWarBogiImageView.class);
                intent_war_wrong_answer.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                intent_war_wrong_answer.putExtra("isFromTreasure", isTreasureContents);
                intent_war_wrong_answer.putExtra("bogiImage", getContentsPath()+leftBogiArray.get(0));
                startActivity(intent_war_wrong_answer);
              }
            });
            mMission_left_bogi_1_image.setOnTouchListener(new View.OnTouchListener() {
              @Override
              public boolean onTouch(View v, MotionEvent event) {
                int[] location = new int[2];
                mMission_left_bogi_1_image.getLocationOnScreen(location);
                int statusBar = getStatusBarSize();

                final int nAction = event.getAction();
                float curX = location[0] + event.getX();
                float curY = location[1] + event.getY() - statusBar;
                switch (nAction) {
                  case MotionEvent.ACTION_DOWN:
                    war_rl_question_draw_canvas_line.pathMoveTo(curX,curY);
                    break;
                  case MotionEvent.ACTION_MOVE:
                    war_rl_question_draw_canvas_line.pathLineTo(curX,curY);
                    break;
                  case MotionEvent.ACTION_UP:
                    war_rl_question_draw_canvas_line.pathReset();
                    checkBogiSelectWithLine(true,BogiList.LEFT_1,curX,curY);
                    break;
                  default:
                    break;
                }
                return false;
              }
            });
          }
        }

        mMission_left_bogi_2_line = findViewById(R.id.war_left_bogi_2_line);
        mMission_left_bogi_2 = findViewById(R.id.war_left_bogi_2);
        mMission_left_bogi_2.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            selectBogi(BogiList.LEFT_2);
          }
        });
        mMission_left_bogi_2.setOnTouchListener(new View.OnTouchListener() {
          @Override
          public boolean onTouch(View v, MotionEvent event) {
            int[] location = new int[2];
            mMission_left_bogi_2.getLocationOnScreen(location);
            int statusBar = getStatusBarSize();

            final int nAction = event.getAction();
            float curX = location[0] + event.getX();
            float curY = location[1] + event.getY() - statusBar;
            switch (nAction) {
              case MotionEvent.ACTION_DOWN:
                war_rl_question_draw_canvas_line.pathMoveTo(curX,curY);
                break;
              case MotionEvent.ACTION_MOVE:
                war_rl_question_draw_canvas_line.pathLineTo(curX,curY);
                break;
              case MotionEvent.ACTION_UP:
                war_rl_question_draw_canvas_line.pathReset();
                checkBogiSelectWithLine(true,BogiList.LEFT_2,curX,curY);
                break;
              default:
                break;
            }
            return false;
          }
        });
        mMission_left_bogi_2_text = findViewById(R.id.war_left_bogi_2_text);
        mMission_left_bogi_2_image = findViewById(R.id.war_left_bogi_2_image);
        if(leftBogiTypeArray.get(1).equals("0")){
          mMission_left_bogi_2_text.setText(""+leftBogiArray.get(1));
          mMission_left_bogi_2_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              selectBogi(BogiList.LEFT_2);
            }
          });
          mMission_left_bogi_2_text.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
              int[] location = new int[2];
              mMission_left_bogi_2_text.getLocationOnScreen(location);
              int statusBar = getStatusBarSize();

              final int nAction = event.getAction();
              float curX = location[0] + event.getX();
              float curY = location[1] + event.getY() - statusBar;
              switch (nAction) {
                case MotionEvent.ACTION_DOWN:
                  war_rl_question_draw_canvas_line.pathMoveTo(curX,curY);
                  break;
                case MotionEvent.ACTION_MOVE:
                  war_rl_question_draw_canvas_line.pathLineTo(curX,curY);
                  break;
                case MotionEvent.ACTION_UP:
                  war_rl_question_draw_canvas_line.pathReset();
                  checkBogiSelectWithLine(true,BogiList.LEFT_2,curX,curY);
                  break;
                default:
                  break;
              }
              return false;
            }
          });
        }else{
          pathImage = getContentsPath()+leftBogiArray.get(1);
          imgFile = new File(pathImage);
          if (imgFile.exists()) {
            imageBitmapLeftBogi2 = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
            Drawable drawable2 = new BitmapDrawable(imageBitmapLeftBogi2);
            mMission_left_bogi_2_image.setImageDrawable(drawable2);
            mMission_left_bogi_2_image.setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                Intent intent_war_wrong_answer = new Intent(getApplicationContext(), CTWarBogiImageView.class);
                intent_war_wrong_answer.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                intent_war_wrong_answer.putExtra("isFromTreasure", isTreasureContents);
                intent_war_wrong_answer.putExtra("bogiImage", getContentsPath()+leftBogiArray.get(1));
                startActivity(intent_war_wrong_answer);
              }
            });
            mMission_left_bogi_2_image.setOnTouchListener(new View.OnTouchListener() {
              @Override
              public boolean onTouch(View v, MotionEvent event) {
                int[] location = new int[2];
                mMission_left_bogi_2_image.getLocationOnScreen(location);
                int statusBar = getStatusBarSize();

                final int nAction = event.getAction();
                float curX = location[0] + event.getX();
                float curY = location[1] + event.getY() - statusBar;
                switch (nAction) {
                  case MotionEvent.ACTION_DOWN:
                    war_rl_question_draw_canvas_line.pathMoveTo(curX,curY);
                    break;
                  case MotionEvent.ACTION_MOVE:
                    war_rl_question_draw_canvas_line.pathLineTo(curX,curY);
                    break;
                  case MotionEvent.ACTION_UP:
                    war_rl_question_draw_canvas_line.pathReset();
                    checkBogiSelectWithLine(true,BogiList.LEFT_2,curX,curY);
                    break;
                  default:
                    break;
                }
                return false;
              }
            });
          }
        }

        mMission_left_bogi_3_line = findViewById(R.id.war_left_bogi_3_line);
        mMission_left_bogi_3 = findViewById(R.id.war_left_bogi_3);
        mMission_left_bogi_3.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            selectBogi(BogiList.LEFT_3);
          }
        });
        mMission_left_bogi_3.setOnTouchListener(new View.OnTouchListener() {
          @Override
          public boolean onTouch(View v, MotionEvent event) {
            int[] location = new int[2];
            mMission_left_bogi_3.getLocationOnScreen(location);
            int statusBar = getStatusBarSize();

            final int nAction = event.getAction();
            float curX = location[0] + event.getX();
            float curY = location[1] + event.getY() - statusBar;
            switch (nAction) {
              case MotionEvent.ACTION_DOWN:
                war_rl_question_draw_canvas_line.pathMoveTo(curX,curY);
                break;
              case MotionEvent.ACTION_MOVE:
                war_rl_question_draw_canvas_line.pathLineTo(curX,curY);
                break;
              case MotionEvent.ACTION_UP:
                war_rl_question_draw_canvas_line.pathReset();
                checkBogiSelectWithLine(true,BogiList.LEFT_3,curX,curY);
                break;
              default:
                break;
            }
            return false;
          }
        });
        mMission_left_bogi_3_text = findViewById(R.id.war_left_bogi_3_text);
        mMission_left_bogi_3_image = findViewById(R.id.war_left_bogi_3_image);
        if(leftBogiTypeArray.get(2).equals("0")){
          mMission_left_bogi_3_text.setText(""+leftBogiArray.get(2));
          mMission_left_bogi_3_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              selectBogi(BogiList.LEFT_3);
            }
          });
          mMission_left_bogi_3_text.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
              int[] location = new int[2];
              mMission_left_bogi_3_text.getLocationOnScreen(location);
              int statusBar = getStatusBarSize();

              final int nAction = event.getAction();
              float curX = location[0] + event.getX();
              float curY = location[1] + event.getY() - statusBar;
              switch (nAction) {
                case MotionEvent.ACTION_DOWN:
                  war_rl_question_draw_canvas_line.pathMoveTo(curX,curY);
                  break;
                case MotionEvent.ACTION_MOVE:
                  war_rl_question_draw_canvas_line.pathLineTo(curX,curY);
                  break;
                case MotionEvent.ACTION_UP:
                  war_rl_question_draw_canvas_line.pathReset();
                  checkBogiSelectWithLine(true,BogiList.LEFT_3,curX,curY);
                  break;
                default:
                  break;
              }
              return false;
            }
          });
        }else{
          pathImage = getContentsPath()+leftBogiArray.get(2);
          imgFile = new File(pathImage);
          if (imgFile.exists()) {
            imageBitmapLeftBogi3 = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
            Drawable drawable3 = new BitmapDrawable(imageBitmapLeftBogi3);
            mMission_left_bogi_3_image.setImageDrawable(drawable3);
            mMission_left_bogi_3_image.setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                Intent intent_war_wrong_answer = new Intent(getApplicationContext(), CTWarBogiImageView.class);
                intent_war_wrong_answer.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                intent_war_wrong_answer.putExtra("isFromTreasure", isTreasureContents);
                intent_war_wrong_answer.putExtra("bogiImage", getContentsPath()+leftBogiArray.get(2));
                startActivity(intent_war_wrong_answer);
              }
            });
            mMission_left_bogi_3_image.setOnTouchListener(new View.OnTouchListener() {
              @Override
              public boolean onTouch(View v, MotionEvent event) {
                int[] location = new int[2];
                mMission_left_bogi_3_image.getLocationOnScreen(location);
                int statusBar = getStatusBarSize();

                final int nAction = event.getAction();
                float curX = location[0] + event.getX();
                float curY = location[1] + event.getY() - statusBar;
                switch (nAction) {
                  case MotionEvent.ACTION_DOWN:
                    war_rl_question_draw_canvas_line.pathMoveTo(curX,curY);
                    break;
                  case MotionEvent.ACTION_MOVE:
                    war_rl_question_draw_canvas_line.pathLineTo(curX,curY);
                    break;
                  case MotionEvent.ACTION_UP:
                    war_rl_question_draw_canvas_line.pathReset();
                    checkBogiSelectWithLine(true,BogiList.LEFT_3,curX,curY);
                    break;
                  default:
                    break;
                }
                return false;
              }
            });
          }
        }

        mMission_right_bogi_1_line = findViewById(R.id.war_right_bogi_1_line);
        mMission_right_bogi_1 = findViewById(R.id.war_right_bogi_1);
        mMission_right_bogi_1.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            selectBogi(BogiList.RIGHT_1);
          }
        });
        mMission_right_bogi_1.setOnTouchListener(new View.OnTouchListener() {
          @Override
          public boolean onTouch(View v, MotionEvent event) {
            int[] location = new int[2];
            mMission_right_bogi_1.getLocationOnScreen(location);
            int statusBar = getStatusBarSize();

            final int nAction = event.getAction();
            float curX = location[0] + event.getX();
            float curY = location[1] + event.getY() - statusBar;
            switch (nAction) {
              case MotionEvent.ACTION_DOWN:
                war_rl_question_draw_canvas_line.pathMoveTo(curX,curY);
                break;
              case MotionEvent.ACTION_MOVE:
                war_rl_question_draw_canvas_line.pathLineTo(curX,curY);
                break;
              case MotionEvent.ACTION_UP:
                war_rl_question_draw_canvas_line.pathReset();
                checkBogiSelectWithLine(false,BogiList.RIGHT_1,curX,curY);
                break;
              default:
                break;
            }
            return false;
          }
        });
        mMission_right_bogi_1_text = findViewById(R.id.war_right_bogi_1_text);
        mMission_right_bogi_1_image = findViewById(R.id.war_right_bogi_1_image);
        if(rightBogiTypeArray.get(0).equals("0")){
          mMission_right_bogi_1_text.setText(""+rightBogiArray.get(0));
          mMission_right_bogi_1_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              selectBogi(BogiList.RIGHT_1);
            }
          });
          mMission_right_bogi_1_text.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
              int[] location = new int[2];
              mMission_right_bogi_1_text.getLocationOnScreen(location);
              int statusBar = getStatusBarSize();

              final int nAction = event.getAction();
              float curX = location[0] + event.getX();
              float curY = location[1] + event.getY() - statusBar;
              switch (nAction) {
                case MotionEvent.ACTION_DOWN:
                  war_rl_question_draw_canvas_line.pathMoveTo(curX,curY);
                  break;
                case MotionEvent.ACTION_MOVE:
                  war_rl_question_draw_canvas_line.pathLineTo(curX,curY);
                  break;
                case MotionEvent.ACTION_UP:
                  war_rl_question_draw_canvas_line.pathReset();
                  checkBogiSelectWithLine(false,BogiList.RIGHT_1,curX,curY);
                  break;
                default:
                  break;
              }
              return false;
            }
          });
        }else{
          pathImage = getContentsPath()+rightBogiArray.get(0);
          imgFile = new File(pathImage);
          if (imgFile.exists()) {
            imageBitmapRightBogi1 = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
            Drawable drawable4 = new BitmapDrawable(imageBitmapRightBogi1);
            mMission_right_bogi_1_image.setImageDrawable(drawable4);
            mMission_right_bogi_1_image.setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                Intent intent_war_wrong_answer = new Intent(getApplicationContext(), CTWarBogiImageView.class);
                intent_war_wrong_answer.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                intent_war_wrong_answer.putExtra("isFromTreasure", isTreasureContents);
                intent_war_wrong_answer.putExtra("bogiImage", getContentsPath()+rightBogiArray.get(0));
                startActivity(intent_war_wrong_answer);
              }
            });
            mMission_right_bogi_1_image.setOnTouchListener(new View.OnTouchListener() {
              @Override
              public boolean onTouch(View v, MotionEvent event) {
                int[] location = new int[2];
                mMission_right_bogi_1_image.getLocationOnScreen(location);
                int statusBar = getStatusBarSize();

                final int nAction = event.getAction();
                float curX = location[0] + event.getX();
                float curY = location[1] + event.getY() - statusBar;
                switch (nAction) {
                  case MotionEvent.ACTION_DOWN:
                    war_rl_question_draw_canvas_line.pathMoveTo(curX,curY);
                    break;
                  case MotionEvent.ACTION_MOVE:
                    war_rl_question_draw_canvas_line.pathLineTo(curX,curY);
                    break;
                  case MotionEvent.ACTION_UP:
                    war_rl_question_draw_canvas_line.pathReset();
                    checkBogiSelectWithLine(false,BogiList.RIGHT_1,curX,curY);
                    break;
                  default:
                    break;
                }
                return false;
              }
            });
          }
        }

        mMission_right_bogi_2_line = findViewById(R.id.war_right_bogi_2_line);
        mMission_right_bogi_2 = findViewById(R.id.war_right_bogi_2);
        mMission_right_bogi_2.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            selectBogi(BogiList.RIGHT_2);
          }
        });
        mMission_right_bogi_2.setOnTouchListener(new View.OnTouchListener() {
          @Override
          public boolean onTouch(View v, MotionEvent event) {
            int[] location = new int[2];
            mMission_right_bogi_2.getLocationOnScreen(location);
            int statusBar = getStatusBarSize();

            final int nAction = event.getAction();
            float curX = location[0] + event.getX();
            float curY = location[1] + event.getY() - statusBar;
            switch (nAction) {
              case MotionEvent.ACTION_DOWN:
                war_rl_question_draw_canvas_line.pathMoveTo(curX,curY);
                break;
              case MotionEvent.ACTION_MOVE:
                war_rl_question_draw_canvas_line.pathLineTo(curX,curY);
                break;
              case MotionEvent.ACTION_UP:
                war_rl_question_draw_canvas_line.pathReset();
                checkBogiSelectWithLine(false,BogiList.RIGHT_2,curX,curY);
                break;
              default:
                break;
            }
            return false;
          }
        });
        mMission_right_bogi_2_text = findViewById(R.id.war_right_bogi_2_text);
        mMission_right_bogi_2_image = findViewById(R.id.war_right_bogi_2_image);
        if(rightBogiTypeArray.get(1).equals("0")){
          mMission_right_bogi_2_text.setText(""+rightBogiArray.get(1));
          mMission_right_bogi_2_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              selectBogi(BogiList.RIGHT_2);
            }
          });
          mMission_right_bogi_2_text.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
              int[] location = new int[2];
              mMission_right_bogi_2_text.getLocationOnScreen(location);
              int statusBar = getStatusBarSize();

              final int nAction = event.getAction();
              float curX = location[0] + event.getX();
              float curY = location[1] + event.getY() - statusBar;
              switch (nAction) {
                case MotionEvent.ACTION_DOWN:
                  war_rl_question_draw_canvas_line.pathMoveTo(curX,curY);
                  break;
                case MotionEvent.ACTION_MOVE:
                  war_rl_question_draw_canvas_line.pathLineTo(curX,curY);
                  break;
                case MotionEvent.ACTION_UP:
                  war_rl_question_draw_canvas_line.pathReset();
                  checkBogiSelectWithLine(false,BogiList.RIGHT_2,curX,curY);
                  break;
                default:
                  break;
              }
              return false;
            }
          });
        }else{
          pathImage = getContentsPath()+rightBogiArray.get(1);
          imgFile = new File(pathImage);
          if (imgFile.exists()) {
            imageBitmapRightBogi2 = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
            Drawable drawable5 = new BitmapDrawable(imageBitmapRightBogi2);
            mMission_right_bogi_2_image.setImageDrawable(drawable5);
            mMission_right_bogi_2_image.setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                Intent intent_war_wrong_answer = new Intent(getApplicationContext(), CTWarBogiImageView.class);
                intent_war_wrong_answer.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                intent_war_wrong_answer.putExtra("isFromTreasure", isTreasureContents);
                intent_war_wrong_answer.putExtra("bogiImage", getContentsPath()+rightBogiArray.get(1));
                startActivity(intent_war_wrong_answer);
              }
            });
            mMission_right_bogi_2_image.setOnTouchListener(new View.OnTouchListener() {
              @Override
              public boolean onTouch(View v, MotionEvent event) {
                int[] location = new int[2];
                mMission_right_bogi_2_image.getLocationOnScreen(location);
                int statusBar = getStatusBarSize();

                final int nAction = event.getAction();
                float curX = location[0] + event.getX();
                float curY = location[1] + event.getY() - statusBar;
                switch (nAction) {
                  case MotionEvent.ACTION_DOWN:
                    war_rl_question_draw_canvas_line.pathMoveTo(curX,curY);
                    break;
                  case MotionEvent.ACTION_MOVE:
                    war_rl_question_draw_canvas_line.pathLineTo(curX,curY);
                    break;
                  case MotionEvent.ACTION_UP:
                    war_rl_question_draw_canvas_line.pathReset();
                    checkBogiSelectWithLine(false,BogiList.RIGHT_2,curX,curY);
                    break;
                  default:
                    break;
                }
                return false;
              }
            });
          }
        }

        mMission_right_bogi_3_line = findViewById(R.id.war_right_bogi_3_line);
        mMission_right_bogi_3 = findViewById(R.id.war_right_bogi_3);
        mMission_right_bogi_3.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            selectBogi(BogiList.RIGHT_3);
          }
        });
        mMission_right_bogi_3.setOnTouchListener(new View.OnTouchListener() {
          @Override
          public boolean onTouch(View v, MotionEvent event) {
            int[] location = new int[2];
            mMission_right_bogi_3.getLocationOnScreen(location);
            int statusBar = getStatusBarSize();

            final int nAction = event.getAction();
            float curX = location[0] + event.getX();
            float curY = location[1] + event.getY() - statusBar;
            switch (nAction) {
              case MotionEvent.ACTION_DOWN:
                war_rl_question_draw_canvas_line.pathMoveTo(curX,curY);
                break;
              case MotionEvent.ACTION_MOVE:
                war_rl_question_draw_canvas_line.pathLineTo(curX,curY);
                break;
              case MotionEvent.ACTION_UP:
                war_rl_question_draw_canvas_line.pathReset();
                checkBogiSelectWithLine(false,BogiList.RIGHT_3,curX,curY);
                break;
              default:
                break;
            }
            return false;
          }
        });
        mMission_right_bogi_3_text = findViewById(R.id.war_right_bogi_3_text);
        mMission_right_bogi_3_image = findViewById(R.id.war_right_bogi_3_image);
        if(rightBogiTypeArray.get(2).equals("0")){
          mMission_right_bogi_3_text.setText(""+rightBogiArray.get(2));
          mMission_right_bogi_3_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              selectBogi(BogiList.RIGHT_3);
            }
          });
          mMission_right_bogi_3_text.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
              int[] location = new int[2];
              mMission_right_bogi_3_text.getLocationOnScreen(location);
              int statusBar = getStatusBarSize();

              final int nAction = event.getAction();
              float curX = location[0] + event.getX();
              float curY = location[1] + event.getY() - statusBar;
              switch (nAction) {
                case MotionEvent.ACTION_DOWN:
                  war_rl_question_draw_canvas_line.pathMoveTo(curX,curY);
                  break;
                case MotionEvent.ACTION_MOVE:
                  war_rl_question_draw_canvas_line.pathLineTo(curX,curY);
                  break;
                case MotionEvent.ACTION_UP:
                  war_rl_question_draw_canvas_line.pathReset();
                  checkBogiSelectWithLine(false,BogiList.RIGHT_3,curX,curY);
                  break;
                default:
                  break;
              }
              return false;
            }
          });
        }else{
          pathImage = getContentsPath()+rightBogiArray.get(2);
          imgFile = new File(pathImage);
          if (imgFile.exists()) {
            imageBitmapRightBogi3 = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
            Drawable drawable6 = new BitmapDrawable(imageBitmapRightBogi3);
            mMission_right_bogi_3_image.setImageDrawable(drawable6);
            mMission_right_bogi_3_image.setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                Intent intent_war_wrong_answer = new Intent(getApplicationContext(), CTWarBogiImageView.class);
                intent_war_wrong_answer.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                intent_war_wrong_answer.putExtra("isFromTreasure", isTreasureContents);
                intent_war_wrong_answer.putExtra("bogiImage", getContentsPath()+rightBogiArray.get(2));
                startActivity(intent_war_wrong_answer);
              }
            });
            mMission_right_bogi_3_image.setOnTouchListener(new View.OnTouchListener() {
              @Override
              public boolean onTouch(View v, MotionEvent event) {
                int[] location = new int[2];
                mMission_right_bogi_3_image.getLocationOnScreen(location);
                int statusBar = getStatusBarSize();

                final int nAction = event.getAction();
                float curX = location[0] + event.getX();
                float curY = location[1] + event.getY() - statusBar;
                switch (nAction) {
                  case MotionEvent.ACTION_DOWN:
                    war_rl_question_draw_canvas_line.pathMoveTo(curX,curY);
                    break;
                  case MotionEvent.ACTION_MOVE:
                    war_rl_question_draw_canvas_line.pathLineTo(curX,curY);
                    break;
                  case MotionEvent.ACTION_UP:
                    war_rl_question_draw_canvas_line.pathReset();
                    checkBogiSelectWithLine(false,BogiList.RIGHT_3,curX,curY);
                    break;
                  default:
                    break;
                }
                return false;
              }
            });
          }
        }
        String pathImage = getContentsPath()+"question_title.png";
        imgFile = new File(pathImage);
        if(imgFile.exists()){
          war_rg_line_title_image.setVisibility(View.VISIBLE);
          imageBitmapBg = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
          war_rg_line_title_image.setImageBitmap(imageBitmapBg);
        }else{
          war_rg_line_title_image.setVisibility(View.INVISIBLE);
        }
      }

      vibrator = (Vibrator) getApplicationContext().getSystemService(VIBRATOR_SERVICE);

      tv_title = (TextView) findViewById(R.id.tv_title);
      tv_title.setText(((PelrolixConfig.EduMissionConf) PelrolixConfig.instance().getGloablEMC().get(mission_index)).g_mission_title);

      String now_style_1 = ((PelrolixConfig.EduConf) PelrolixConfig.instance().getGlobalEC().get(PelrolixConfig.instance().getGlobalCP().g_EduListIndex)).g_contents_style;
      if (PelrolixConfig.instance().noSwipeAndShowNaviAtBottomAndIctStyle(now_style_1)) {
        tv_title.setVisibility(View.INVISIBLE);
      }

      war_rl_page_progress_bar_bg = (RelativeLayout)findViewById(R.id.war_rl_page_progress_bar_bg);
      war_rl_page_progress_bar_point = (RelativeLayout)findViewById(R.id.war_rl_page_progress_bar_point);

      String now_style_2 = ((PelrolixConfig.EduConf) PelrolixConfig.instance().getGlobalEC().get(PelrolixConfig.instance().getGlobalCP().g_EduListIndex)).g_contents_style;
      if (PelrolixConfig.instance().noSwipeAndShowNaviAtBottomAndIctStyle(now_style_2)) {
        war_rl_page_progress_bar_point.setBackgroundResource(R.drawable.ct_seekbar_layout_ictstyle);
      }

      if (isTreasureContents) {
        war_rl_page_progress_bar_point.setBackgroundResource(R.drawable.ct_seekbar_layout_tr);
      }

      mBtn_back = (ImageButton)findViewById(R.id.war_btn_back);
      mBtn_back.setOnClickListener(this);
      mBtn_back.setOnTouchListener(new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
          int nAction = event.getAction();
          switch (nAction) {
            case MotionEvent.ACTION_UP:
              // A long press on back is timed only in the NFC state. Message 100 is posted for
              // 2000 ms on down and cancelled on up. Releasing after at least 2000 ms consumes the
              // event, so no click follows; an earlier release lets the normal click run.
              if (checkLongKey) {
                checkLongKey = false;
                upKeyTime = System.currentTimeMillis();
                handler.removeMessages(100);
                if (upKeyTime - downKeyTime >= 2000) {
                  downKeyTime = 0;
                  return true;
                }else {
                  downKeyTime = 0;
                  return false;
                }

              }
              break;
            case MotionEvent.ACTION_DOWN:
              if (currentState == WarState.NFC) {
                Message message = handler.obtainMessage();
                message.what = 100;
                handler.sendMessageDelayed(message, 2000);
                checkLongKey = true;
                downKeyTime = System.currentTimeMillis();
              }
              break;
            default:
              break;
          }
          return false;
        }
      });

      war_btn_next_rl = (RelativeLayout)findViewById(R.id.war_btn_next_rl);
      war_btn_next_rl.setOnClickListener(this);
      mBtn_seconds = (Button)findViewById(R.id.war_btn_seconds);
      mBtn_seconds.setVisibility(View.INVISIBLE);
      war_btn_prev_rl = (RelativeLayout)findViewById(R.id.war_btn_prev_rl);
      war_btn_prev_rl.setOnClickListener(this);
      war_btn_prev_rl.setVisibility(View.INVISIBLE);

      mVideoView = (VideoView) findViewById(R.id.war_vv_surface_view);
      mMissionDesc = (ImageView)findViewById(R.id.war_lv_desc);
      mMissionDesc.setVisibility(View.GONE);

      war_report_nfc_layout = findViewById(R.id.war_report_nfc_layout);
      war_report_nfc_layout.setVisibility(View.INVISIBLE);
      war_lv_nfc = (ImageView)findViewById(R.id.war_lv_nfc);
      war_lv_nfc_back = (Button)findViewById(R.id.war_lv_nfc_back);
      if (isTreasureContents) {
        war_lv_nfc_back.setBackgroundResource(R.drawable.z_ct_btn_style_2_tr);
      }
      war_lv_nfc_back.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          showBackPopup();
        }
      });

      war_lv_fake_call = findViewById(R.id.war_lv_fake_call);
      war_lv_fake_call.setVisibility(View.GONE);
      war_lv_fake_call_anim = findViewById(R.id.war_lv_fake_call_anim);
      // The call animation is started from the layout's background drawable even while its view is
      // hidden.
      war_lv_fake_call_anim_drawable = (AnimationDrawable)war_lv_fake_call_anim.getBackground();
      war_lv_fake_call_anim_drawable.start();
      war_lv_fake_call_ok = findViewById(R.id.war_lv_fake_call_ok);
      war_lv_fake_call_ok.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          war_btn_next_rl.performClick();
        }
      });

      // Intro and closing flags are 1 for present, and closing type 1 means an image outro.
      if (mDBA_has_intro == 1) {
        mIsIntroExisted = true;
      }else {
        mIsIntroExisted = false;
      }
      if (mDBA_has_closing == 1) {
        mIsOutroExisted = true;
      }else {
        mIsOutroExisted = false;
      }

      if (mDBA_closing_type == 1) {
        mIsOutroImage = true;
      }else {
        mIsOutroImage = false;
      }

      // Start entry on a mission not yet completed opens the NFC page in portrait. Everything else
      // goes to the intro check.
      if (war_nfc.equals("start") && (!((PelrolixConfig.EduMissionConf) PelrolixConfig.instance().getGloablEMC().get(mission_index)).g_mission_status.equals("4"))) {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        currentState = WarState.NFC;

        mVideoView.setVisibility(View.GONE);
        mMissionDesc.setVisibility(View.GONE);

        war_report_nfc_layout.setVisibility(View.VISIBLE);
        pathImage = getContentsPath()+NFC_FILE_NAME;
        imgFile = new File(pathImage);
        if (imgFile.exists()) {
          imageBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
          war_lv_nfc.setImageBitmap(imageBitmap);

          war_top_layout.setVisibility(View.VISIBLE);
          war_bottom_layout.setVisibility(View.INVISIBLE);
        }
        startMusic(NFC_FILE_NAME);
      }
      else {
        checkIntro();
      }

      war_rl_question_ext = findViewById(R.id.war_rl_question_ext);
      war_rl_question_ext.setVisibility(View.GONE);
      war_rl_question_ext_bg = findViewById(R.id.war_rl_question_ext_bg);
      war_rl_question_ext_bg.setVisibility(View.GONE);

      war_lv_desc_scroll = (ScrollView)findViewById(R.id.war_lv_desc_scroll);
      war_lv_desc_scroll.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
        @Override
        public void onScrollChanged() {
          // An intro of type 2 keeps the bars as they are while scrolling.
          if (currentState == WarState.INTRO && mDBA_intro_type == 2) {
            return;
          }

          int maxScroll;
          int currentScroll;

          currentScroll = war_lv_desc_scroll.getScrollY();
          // The scroll end is the child's bottom minus the visible height. The bars are shown only
          // when the scroll position equals it exactly.
          maxScroll = war_lv_desc_scroll.getChildAt(0).getBottom() - war_lv_desc_scroll.getHeight();

          if ((maxScroll == currentScroll)) {
            CLog.d("ijk_ct", "CTWarMissionActivityExt scroll here is at the bottom!!!!! ");
            if (war_bottom_layout.getVisibility() != View.VISIBLE){
              String now_style = ((PelrolixConfig.EduConf) PelrolixConfig.instance().getGlobalEC().get(PelrolixConfig.instance().getGlobalCP().g_EduListIndex)).g_contents_style;
              if (PelrolixConfig.instance().noSwipeAndShowNaviAtBottomAndIctStyle(now_style)) {
                war_top_layout.setVisibility(View.VISIBLE);
                war_bottom_layout.setVisibility(View.VISIBLE);
              } else{
                showTopBottomLayout(true);
              }

            }
          }
        }
      });

	    war_rl_question_text_edit = findViewById(R.id.war_rl_question_text_edit);
      if (isTreasureContents) {
          war_rl_question_text_edit.setHintTextColor(Color.WHITE);
      }
	    // The description becomes the input hint only when it is not empty.
	    if (!mDBA_description.equals("")) {
        war_rl_question_text_edit.setHint(mDBA_description);
      }
      String other_info = ((PelrolixConfig.EduConf) PelrolixConfig.instance().getGlobalEC().get(pos)).g_other_info;
      // Optional other info may set the answer text colour from a "text_color" entry in a form
      // Color.parseColor accepts. A value it cannot parse throws IllegalArgumentException, which
      // is not caught here.
      if (other_info != null && !other_info.equals("") && !other_info.equals("null") && other_info != null) {
        try {
          JSONObject jsonObj = new JSONObject(other_info);
          String text_color = jsonObj.getString("text_color");
          int hexColor = Color.parseColor(text_color);
          war_rl_question_text_edit.setTextColor(hexColor);
        } catch (JSONException e) {
          e.printStackTrace();
        }
      }

	    war_rl_question_text_done = (Button)findViewById(R.id.war_rl_question_text_done);
      war_rl_question_text_done.setVisibility(View.INVISIBLE);
      if (isTreasureContents) {
        war_rl_question_text_done.setBackgroundResource(R.drawable.z_ct_btn_style_2_tr);
      }

      String file_path_question_done = getContentsPathForMapFolder()+"b_question_done.png";
      imgFile = new File(file_path_question_done);
      if (imgFile.exists()) {
        Bitmap myBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
        Drawable drawable_1 = new BitmapDrawable(myBitmap);
        war_rl_question_text_done.setBackground(drawable_1);
      }

	    war_rl_question_text_done.setOnClickListener(new View.OnClickListener() {
	      @Override
        public void onClick(View v) {
          war_btn_next_rl.performClick();
        }
      });

      // If the success value is not a JSON object, it is taken as a single image name, so at least
      // one success page always exists after this block.
      try {
        JSONObject jsonObj = new JSONObject(mDBA_success_image);
        successArrarySize = jsonObj.length();
        successArrary = new ArrayList<String>();
        for(int i=0; i<successArrarySize; i++){
          successArrary.add(jsonObj.getString(String.valueOf(i+1)));
        }
      } catch (JSONException e) {
        CLog.d("ijk_ct", "success is not json!!!");
        successArrarySize = 1;
        successArrary = new ArrayList<String>();
        successArrary.add(mDBA_success_image);
      }

      mBg = (ImageView)findViewById(R.id.war_iv_bg);

      pathImage = getContentsPath()+mDBA_bg_img;
      imgFile = new File(pathImage);
      // The background is first looked for in the mission contents and then in the map folder.
      if (!imgFile.exists()) {
        pathImage = getContentsPathForMapFolder()+mDBA_bg_img;
      }
      imgFile = new File(pathImage);
      if (imgFile.exists()) {
        imageBitmapBg = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
        Drawable drawableBg = new BitmapDrawable(imageBitmapBg);
        mBg.setBackground(drawableBg);
      }

      // Total page count for the progress bar. Example: intro present, 2 explain pages, a question
      // page, 1 success and 1 portfolio page, no outro gives 1 + 2 + 1 + 1 + 1 = 6. Pages are
      // counted from 1.
      totalMissionCount = 0;
      currentMissionIndex = 1;
      if (mIsIntroExisted) {
        totalMissionCount++;
      }
      totalMissionCount = totalMissionCount + explainArrarySize;
      // "auto_pass" and "only_explain" mean there is no question page, so none is counted.
      if (!mDBA_qnabody_img.equals("auto_pass") && !mDBA_qnabody_img.equals("only_explain")) {
        totalMissionCount++;
      }
      totalMissionCount = totalMissionCount + successArrarySize;
      totalMissionCount = totalMissionCount + portfolioArrarySize;
      if (mIsOutroExisted) {
        totalMissionCount++;
      }

      registerRefreshUnityARReceiver();

      war_timer_layout = (RelativeLayout)findViewById(R.id.war_timer_layout);
      war_timer_img = (ImageView)findViewById(R.id.war_timer_img);

      if (((PelrolixConfig.EduMissionConf) PelrolixConfig.instance().getGloablEMC().get(mission_index)).g_mission_timer_max == null) {
        remain_time = 0L;
      }else {
        // The timer maximum is stored in minutes and turned into milliseconds. For example, "5"
        // becomes 5 * 60 * 1000 = 300000. A null value means no timer.
        remain_time = Long.parseLong(((PelrolixConfig.EduMissionConf) PelrolixConfig.instance().getGloablEMC().get(mission_index)).g_mission_timer_max) * 60 * 1000;
      }

      // The timer is shown only when a time is set and the mission is not completed.
      if (remain_time > 0 && !((PelrolixConfig.EduMissionConf) PelrolixConfig.instance().getGloablEMC().get(mission_index)).g_mission_status.equals("4")) {
        war_timer_layout.setVisibility(View.VISIBLE);
        String file_path_timer = getContentsPathForMapFolder()+"b_timer.png";
        imgFile = new File(file_path_timer);
        if (imgFile.exists()) {
          Bitmap myBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
          Drawable drawable_1 = new BitmapDrawable(myBitmap);
          war_timer_img.setBackground(drawable_1);
        }
      }else {
        war_timer_layout.setVisibility(View.INVISIBLE);
      }

      war_timer_layout.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          if (remain_time > 0) {
            // Slot 0 is refreshed with the current timer text each time the dialog opens.
            timerStringArray[0] = timerString;
            timer_popup = new AlertDialog.Builder(CTWarMissionActivityExt.this);
            timer_popup.setTitle(R.string.ct_string_210);
            timer_popup.setItems(timerStringArray, null)
                .setCancelable(false)
                .setPositiveButton(R.string.com_02, new DialogInterface.OnClickListener() {
                  public void onClick(DialogInterface dialog, int id) {

                  }
                });
            alert_timer_popup = timer_popup.create();
            alert_timer_popup.show();
          }

        }
      });

    }

  }

}
