/*
 * Displays the ranking information image r_info.png from the same contents folder that CTRanking
 * uses, with a back button that finishes the activity. It is opened by tapping CTRanking's bottom
 * image. When the folder path or the file is missing, the ImageView keeps whatever the
 * ct_ranking_info layout defines.
 */
package net.pelrolix.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import soldelix.apiclass.PelrolixConfig;

import java.io.File;

import net.pelrolix.R;

public class CTRankingInfo extends AppCompatActivity {

    private ImageButton ib_ct_detail_view_back;

    private File imgFileBg;
    private Bitmap imageBitmapBg;
    private ImageView ranking_info;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ct_ranking_info);

        ib_ct_detail_view_back = (ImageButton)findViewById(R.id.ib_ct_detail_view_back);
        ib_ct_detail_view_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ranking_info = (ImageView)findViewById(R.id.ranking_info);
        // A null path gives the relative path "null/r_info.png", and the decode is skipped when
        // nothing exists there.
        imgFileBg = new File( getContentsPathForRanking() + "/r_info.png" );
        if ( imgFileBg.exists() ){
            imageBitmapBg = BitmapFactory.decodeFile(imgFileBg.getAbsolutePath());
            Drawable d3 = new BitmapDrawable(imageBitmapBg);
            ranking_info.setImageDrawable(d3);
        }


    }










    /**
     * Same path rule as CTRanking: filesDir/soldelix/war_contents/<edu_code>/<file_version>/ranking/
     * for the entry at g_EduListIndex, or null when the config or the list is missing or empty.
     */
    private String getContentsPathForRanking(){
        if( PelrolixConfig.instance().getGlobalCP() != null && PelrolixConfig.instance().getGlobalEC() != null ) {
            if (PelrolixConfig.instance().getGlobalEC().size() > 0) {
                String contentsPath;
                // As in CTRanking, nIndex is taken unchecked from g_EduListIndex and must lie
                // within the list. The edu_code and file version read from that entry select the
                // folder.
                int nIndex = PelrolixConfig.instance().getGlobalCP().g_EduListIndex;
                String strFileVersion = PelrolixConfig.instance().getGlobalEC().get(nIndex).g_file_version;
                contentsPath = getFilesDir() + "/soldelix/war_contents/" + PelrolixConfig.instance().getGlobalEC().get(nIndex).g_edu_code;
                contentsPath = contentsPath + "/" + strFileVersion;
                contentsPath = contentsPath + "/ranking/";

                return contentsPath;
            } else return null;
        } else
            return null;
    }




}
