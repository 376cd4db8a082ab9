/*
 * Result screen shown after a mission, displaying the review reward and letting the user choose
 * between writing a review and going home. The choice goes back to the caller only through the
 * result code: tapping the review layout sets 3002, tapping home sets 3001, and each then
 * finishes. If the shared education list is missing or empty, the app is restarted from Intro, and
 * the rest of setup is skipped.
 */
package net.pelrolix.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import soldelix.apiclass.PelrolixConfig;

import net.pelrolix.R;
import net.pelrolix.intro.Intro;
import net.pelrolix.util.CLog;

//
// 아이언모험 후기 작성 및 결과 종류
//
public class CTWarMissionComplete extends AppCompatActivity {

    /**
     * These two values are passed to setResult as result codes, not used as request codes. They
     * differ from RESULT_OK (-1) and RESULT_CANCELED (0), so a system back press reaches the
     * caller as RESULT_CANCELED.
     */
    private final int REQ_WAR_MISSION_COMPLETE_GO_HOME = 3001;
    private final int REQ_WAR_MISSION_COMPLETE_GO_REVIEW = 3002;
    private LinearLayout ct_war_mission_complete_review_layout;
    private Button ct_war_mission_complete_home;
    private TextView ct_war_mission_complete_review_point;

    private boolean isTreasureContents;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ct_war_mission_complete);

        if (Build.VERSION.SDK_INT != 26) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // 교육 정보가 없으면 처음부터 다시 시작
        if ( PelrolixConfig.instance().getGlobalEC() == null ||
                PelrolixConfig.instance().getGlobalEC().size() == 0 ) {
            CLog.d("ijk_ct","payment error 9");
            // finishAffinity closes this task's activities, Intro is started, and System.exit ends
            // the process. The return keeps onCreate from touching the empty list below.
            finishAffinity();

            Intent reStart = new Intent(this, Intro.class);
            startActivity(reStart);

            System.exit(0);

            return;
        }

        Intent intent = getIntent();

        isTreasureContents = intent.getBooleanExtra("isFromTreasure", false);

        ct_war_mission_complete_review_point = (TextView)findViewById(R.id.ct_war_mission_complete_review_point);

        // The reward comes from the entry at getSelectedEduIndex, not from
        // getGlobalCP().g_EduListIndex as in the other screens.
        String g_review_reward = PelrolixConfig.instance().getGlobalEC().get(PelrolixConfig.instance().getSelectedEduIndex()).g_review_reward;

        if ( g_review_reward == null || g_review_reward.equals("") ) {
            ct_war_mission_complete_review_point.setText("error");
        } else {
            // For example, a reward of "50" is shown as "+ 50 c". A null or empty reward shows
            // "error" instead.
            ct_war_mission_complete_review_point.setText("+ " + g_review_reward + " c");
        }

        ct_war_mission_complete_review_layout = (LinearLayout)findViewById(R.id.ct_war_mission_complete_review_layout);
        ct_war_mission_complete_review_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setResult(REQ_WAR_MISSION_COMPLETE_GO_REVIEW);
                finish();
            }
        });

        ct_war_mission_complete_home = (Button)findViewById(R.id.ct_war_mission_complete_home);
        ct_war_mission_complete_home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setResult(REQ_WAR_MISSION_COMPLETE_GO_HOME);
                finish();
            }
        });

        // for Suwon style
        if (PelrolixConfig.instance().isSuwonIctStyle()) {
            // The button backgrounds change only for treasure content, and only when Suwon style
            // is on.
            if (isTreasureContents) {
                ct_war_mission_complete_review_layout.setBackgroundResource(R.drawable.z_ct_btn_style_1_tr);
                ct_war_mission_complete_home.setBackgroundResource(R.drawable.z_ct_btn_style_1_tr);
            }
        }

    }
}
