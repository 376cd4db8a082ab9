/*
 * Fills the screen with an image fetched through MkCache from the URL in the "ct_web_view_url"
 * extra, stretched to the view.
 */
package net.pelrolix.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;

import soldelix.apiclass.MkCache;

import net.pelrolix.R;

public class CTLoadImage extends AppCompatActivity {

    private ImageView ct_load_img;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ct_load_img);

        ct_load_img = (ImageView)findViewById(R.id.ct_load_img);

        Intent intent = getIntent();
        String imgURL = intent.getStringExtra("ct_web_view_url");
        // FIT_XY scales each axis on its own, so the image fills the view whatever its aspect
        // ratio.
        ct_load_img.setScaleType(ImageView.ScaleType.FIT_XY);
        // The loader instance is obtained with the application context and targets this view.
        MkCache.getMkCahceInstance(getApplicationContext()).load(imgURL).into(ct_load_img);
    }
}
