/*
 * Shows a full-screen image whose file path arrives in the "bogiImage" intent extra, and closes
 * when either button is tapped. The file is decoded to a bitmap only when it exists on disk. The
 * "isFromTreasure" extra, together with the Suwon style flag in PelrolixConfig, only changes the
 * approve button's background. The decoded bitmap is kept in a field so that onDestroy can recycle
 * it once the screen goes away.
 */
package net.pelrolix.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import soldelix.apiclass.PelrolixConfig;

import java.io.File;

import net.pelrolix.R;

public class CTWarBogiImageView extends AppCompatActivity {

    private Button btn_war_mission_back;
    private Button btn_war_mission_approve;
    private ImageView iv_war_mission_complete;

    private Bitmap imageBitmap;
    private File imgFile;

    private String pathImage;

    private boolean isTreasureContents;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ct_war_bogi_image_view);

        // Portrait is requested on every API level except 26, where the orientation request is
        // skipped.
        if (Build.VERSION.SDK_INT != 26) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        iv_war_mission_complete = findViewById(R.id.iv_war_mission_complete);

        Intent intent = getIntent();

        pathImage = intent.getStringExtra("bogiImage");
        isTreasureContents = intent.getBooleanExtra("isFromTreasure", false);

        // The "bogiImage" extra must be present, because a null path makes the File constructor
        // throw a NullPointerException.
        imgFile = new File(pathImage);

        // If the file is missing, the image view keeps its layout default and imageBitmap stays
        // null.
        if(imgFile.exists()) {

            // decodeFile returns null for data it cannot decode, and onDestroy's null check covers
            // that case.
            imageBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
            BitmapDrawable bitmapDrawable = new BitmapDrawable(imageBitmap);
            iv_war_mission_complete.setImageDrawable(bitmapDrawable);

        }

        btn_war_mission_approve = findViewById(R.id.btn_war_mission_approve);

        if (PelrolixConfig.instance().isSuwonIctStyle()) {
            if (isTreasureContents) {
                btn_war_mission_approve.setBackgroundResource(R.drawable.z_ct_btn_style_1_tr);
            }
        }

        // Approve and back both just finish, and neither sets a result.
        btn_war_mission_approve.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        btn_war_mission_back = findViewById(R.id.btn_war_mission_back);

        btn_war_mission_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

    }

    // 표시한 비트맵 메모리 해제
    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (null != imageBitmap) {
            imageBitmap.recycle();
        }
    }

}
