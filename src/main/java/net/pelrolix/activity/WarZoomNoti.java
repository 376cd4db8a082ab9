/*
 * Notice screen with two buttons that both just close it, returning to whatever started it; it is
 * locked to portrait except on Android 8.0 (API 26).
 */
package net.pelrolix.activity;

import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

import net.pelrolix.R;

public class WarZoomNoti extends AppCompatActivity {
    private Button btn_war_mission_approve;
    private Button btn_war_mission_back;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.war_zoom_noti);

        // Only the single API level O is excluded; every other level, older or newer, gets the
        // portrait lock.
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O)
        {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        btn_war_mission_approve = (Button)findViewById(R.id.btn_war_mission_approve);
        btn_war_mission_approve.setOnClickListener(new Button.OnClickListener(){
            @Override
            public void onClick(View v){

            // Approve and back behave alike: neither sets a result before finishing.
            finish();

            }
        });

        btn_war_mission_back = (Button)findViewById(R.id.btn_war_mission_back);
        btn_war_mission_back.setOnClickListener(new Button.OnClickListener(){
            @Override
            public void onClick(View v){

                finish();

            }
        });

    }
}
