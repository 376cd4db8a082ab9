/*
 * Shows a hint image loaded from the file path in "pathImageForHint" and counts down the
 * "remain_time" passed in, one second per tick, while the screen is resumed. Tapping the layout,
 * tapping the exit area or pressing back each return the current remaining time under
 * "remain_time_return" with CT_MISSION_EXT_GOTO_OK. onPause stops the Timer, and onResume starts a
 * fresh one from the stored value.
 */
package net.pelrolix.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

import net.pelrolix.R;
import net.pelrolix.util.CLog;

public class CTHintImage extends AppCompatActivity {

    private ImageView ct_hint_image_img;
    private File imgFile = null;
    private Bitmap imageBitmap;
    private Timer mTimer;
    private TimerTask mTimerTask;
    /**
     * Milliseconds left, read from the extra with -1 when absent. The Timer thread lowers it and
     * the click and key handlers return it.
     */
    private Long remain_time;

    /**
     * Its only action is to stop the timer once a tick reports zero or less.
     */
    final Handler handlerTimer = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                long rTime = (long) msg.obj;
                CLog.d("ijk_timer", "hint -  rTime : " + rTime);
                if (rTime <= 0) {
                    mTimer.cancel();
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ct_hint_image);

        // Portrait is locked on every SDK level except 26.
        if (Build.VERSION.SDK_INT != 26)
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        ct_hint_image_img = (ImageView)findViewById(R.id.ct_hint_image_img);
        Intent intent = getIntent();
        String hintPath = intent.getStringExtra("pathImageForHint");
        // The path extra must be present, since File rejects a null path. A path that doesn't
        // exist just leaves the image empty.
        imgFile = new File(hintPath);

        if(imgFile.exists()) {
            imageBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
            ct_hint_image_img.setImageBitmap(imageBitmap);
        }

        RelativeLayout ct_location_info_layout = (RelativeLayout) findViewById(R.id.ct_location_info_layout);
        ct_location_info_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("remain_time_return", remain_time);
                setResult(CTWarMissionActivityExt.CT_MISSION_EXT_GOTO_OK, intent);
                finish();
            }
        });

        RelativeLayout ct_location_info_exit = (RelativeLayout) findViewById(R.id.ct_location_info_exit);
        ct_location_info_exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("remain_time_return", remain_time);
                setResult(CTWarMissionActivityExt.CT_MISSION_EXT_GOTO_OK, intent);
                finish();
            }
        });

        // Read after the listeners are set but before onResume, which is the first place it is
        // used.
        remain_time = intent.getLongExtra("remain_time", -1);

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back sets the result and finishes, then still passes the key on to the default handling.
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent();
            intent.putExtra("remain_time_return", remain_time);
            setResult(CTWarMissionActivityExt.CT_MISSION_EXT_GOTO_OK, intent);
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // A cancelled Timer can't be reused, which is why onResume builds a new one; remain_time
        // keeps the value reached so far.
        if (mTimer != null) {
            mTimer.cancel();
            CLog.d("ijk_timer", "hint - pause remain_time : " + remain_time);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // A value of -1 from a missing extra, or 0 from an ended countdown, starts no timer.
        if (remain_time > 0) {
            CLog.d("ijk_timer", "hint - resume remain_time : " + remain_time);
            // Counts the remaining time down once per second
            mTimerTask = new TimerTask() {
                public void run() {
                    // The first tick runs at once (delay 0), so e.g. 3500 on resume becomes 2500,
                    // then 1500 and 500 a second apart. The next tick gives -500, which is clamped
                    // to 0, and the handler cancels the timer.
                    remain_time -= 1000L;
                    if (remain_time <= 0) {
                        remain_time = 0L;
                    }
                    Message msg = handlerTimer.obtainMessage();
                    msg.what = 1;
                    msg.obj = remain_time;
                    handlerTimer.sendMessage(msg);
                }
            };
            mTimer = new Timer();
            mTimer.schedule(mTimerTask, 0, 1000L);
        }
    }
}
