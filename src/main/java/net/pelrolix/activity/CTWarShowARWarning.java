/*
 * Shows an AR warning with a toggle for showing it again. Both buttons save that toggle under the
 * default preference key "is_show_ar_warning" and then close the screen. The toggle starts
 * checked, so closing without touching it stores true.
 */
package net.pelrolix.activity;

import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.pelrolix.R;

public class CTWarShowARWarning extends AppCompatActivity {

    private Button		btn_war_mission_approve;
    private Button		btn_war_mission_back;
    private ImageView	cb_agree_01;
    private LinearLayout rl_war_approve_checkbox;
    private TextView	tv_war_ar_warning_msg;

    /**
     * The initial true matches the drawable shown at start, and each tap on the checkbox row flips
     * the value and swaps war_policy_check and war_policy_check_on.
     */
    private boolean isChecked = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.ct_war_ar_warning_popup);

        // The portrait lock is applied on every Android version except O.
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O)
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);	//기기의 자동 회전기능을 끔

        btn_war_mission_approve = (Button)findViewById(R.id.btn_war_mission_approve);
        btn_war_mission_back	= (Button)findViewById(R.id.btn_war_mission_back);

        btn_war_mission_approve.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finishWithCheck();
            }
        });
        // The back button also calls finishWithCheck, so the toggle state is saved whichever
        // button closes the screen.
        btn_war_mission_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finishWithCheck();
            }
        });


        cb_agree_01 = (ImageView) findViewById(R.id.cb_agree_01);
        rl_war_approve_checkbox = (LinearLayout)findViewById(R.id.rl_war_approve_checkbox);

        rl_war_approve_checkbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(isChecked){
                    cb_agree_01.setBackgroundResource(R.drawable.war_policy_check);
                    isChecked = false;
                } else {
                    cb_agree_01.setBackgroundResource(R.drawable.war_policy_check_on);
                    isChecked = true;
                }
            }
        });

        tv_war_ar_warning_msg = (TextView) findViewById(R.id.tv_war_ar_warning_msg);
        // msg를 로드함. - 리소스 따로 놓아둠.
        tv_war_ar_warning_msg.setText(getString(R.string.ct_string_155));


    }




    /**
     * Stores the current value of isChecked, then closes the screen.
     */
    private void finishWithCheck(){
        if(isChecked){
            setARWarningPopupState(true);
        } else {
            setARWarningPopupState(false);
        }
        finish();
    }

    /**
     * commit writes the value before finish runs, so the next screen that reads is_show_ar_warning
     * already sees it.
     */
    private void setARWarningPopupState(boolean isDisplay){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor editor =prefs.edit();
        editor.putBoolean("is_show_ar_warning", isDisplay);
        editor.commit();
    }
}
