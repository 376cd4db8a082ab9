/*
 * Shows one shortest-path list entry for confirmation and reports a check-state change back to the
 * activity that started it. onCreate reads the thumbnail, title, description, check flag and list
 * position from intent extras. Init binds the views, setupData wraps the three strings in a single
 * EduModify_Item, and Init_Lay displays that item. onClick sets a result only when OK or Cancel
 * actually flips the flag, returning the original position so the caller can update that row.
 */
package net.pelrolix.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import soldelix.apiclass.MkCache;

import java.util.ArrayList;

import net.pelrolix.R;
import net.pelrolix.item.EduModify_Item;

public class AdminEduModifyActivityWarShortestPathList extends AppCompatActivity implements View.OnClickListener {

    ImageView mEduModify_img;
    TextView mEduModify_title, mEduModify_desc, edu_title;
    ImageButton mBtnEduModify_Back;
    Button mBtnEduModify_Ok, mBtnEduModify_Cancel;
    RelativeLayout rl_btn_exit;
    /**
     * Always holds exactly one item, built by setupData; Init_Lay reads only index 0.
     */
    public ArrayList<EduModify_Item> mEduModify_Item;

    /**
     * These are passed to setResult as the result code itself, not as RESULT_OK, so the caller
     * tells checked from unchecked by the code alone.
     */
    private final int RES_WAR_SHORTEST_PATH_LIST_CHECKED             = 250;
    private final int RES_WAR_SHORTEST_PATH_LIST_UNCHECKED           = 251;

    String mWarShortestThumb;
    String mWarShortestTitle;
    String mWarShortestDesc;
    /**
     * Expected to be "Y" or "N"; onClick calls equals on it, so this extra must be present.
     */
    String mWarShortestIsChecked;

    int mWarShortestPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_admin_edu_modify_war_shortest_path_list);

        // Portrait is forced on every API level except 26, where the activity keeps whatever
        // orientation it would otherwise get.
        if (Build.VERSION.SDK_INT != 26) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        Intent intent = getIntent();
        mWarShortestThumb = intent.getStringExtra("war_shortest_path_list_view_thumb");
        mWarShortestTitle = intent.getStringExtra("war_shortest_path_list_view_title");
        mWarShortestDesc = intent.getStringExtra("war_shortest_path_list_view_desc");
        mWarShortestIsChecked = intent.getStringExtra("war_shortest_path_list_view_is_checked");
        // Falls back to -1 when the extra is missing, and that value is returned unchanged in the
        // result.
        mWarShortestPosition = intent.getIntExtra("war_shortest_path_list_view_position", -1);

        Init();
    }

    public void Init() {

        mEduModify_img = (ImageView) findViewById(R.id.edu_modify_img);
        mEduModify_img.setAdjustViewBounds(true);
        mEduModify_img.setScaleType(ImageView.ScaleType.FIT_XY);

        mEduModify_title = (TextView) findViewById(R.id.edu_modify_title);
        mEduModify_desc = (TextView) findViewById(R.id.edu_modify_desc);

        mBtnEduModify_Back = (ImageButton) findViewById(R.id.edu_modify_back);
        mBtnEduModify_Back.setOnClickListener(this);

        rl_btn_exit = (RelativeLayout) findViewById(R.id.rl_btn_exit);
        rl_btn_exit.setOnClickListener(this);

        mBtnEduModify_Ok = (Button) findViewById(R.id.edu_modify_ok);
        mBtnEduModify_Ok.setOnClickListener(this);

        mBtnEduModify_Cancel = (Button) findViewById(R.id.edu_modify_cancel);
        mBtnEduModify_Cancel.setOnClickListener(this);

        edu_title = (TextView) findViewById(R.id.edu_title);

        // setupData must run before Init_Lay, because mEduModify_Item is still null until
        // setupData creates it.
        setupData();
        Init_Lay();

    }

    /**
     * The thumbnail string goes to the MkCache loader, is resized to a fixed 942 by 670, and is
     * drawn stretched because Init set FIT_XY on the view.
     */
    public void Init_Lay() {

        // 이미지
        MkCache.getMkCahceInstance(getApplicationContext()).load(mEduModify_Item.get(0).getEduModify_Thumb()).resize(942, 670).into(mEduModify_img);
        mEduModify_title.setText(mEduModify_Item.get(0).getEduModify_Title());
        mEduModify_desc.setText(mEduModify_Item.get(0).getEduModify_Desc());

    }

    @Override
    public void onClick(View v) {
        // Back and exit finish without setResult, so the caller receives RESULT_CANCELED with no
        // position.
        switch (v.getId()) {
            case R.id.edu_modify_back:
            case R.id.rl_btn_exit:
                finish();
                break;

            case R.id.edu_modify_cancel:
                // Cancel reports only a Y-to-N change, for example flag "Y" at position 3 gives
                // result 251 with 3 in the return extra; if the flag was already "N", no result is
                // set.
                if (mWarShortestIsChecked.equals("Y")) {
                    // 만족 -> 취소 동작
                    Intent intent = new Intent();
                    intent.putExtra("war_shortest_path_list_view_position_return", mWarShortestPosition);
                    setResult(RES_WAR_SHORTEST_PATH_LIST_UNCHECKED, intent);
                }
                finish();
                break;

            case R.id.edu_modify_ok:

                // OK mirrors Cancel: it reports 250 with the position only when the flag was "N",
                // otherwise it just closes.
                if (mWarShortestIsChecked.equals("N")) {
                    // 불만족 -> 만족 동작
                    Intent intent = new Intent();
                    intent.putExtra("war_shortest_path_list_view_position_return", mWarShortestPosition);
                    setResult(RES_WAR_SHORTEST_PATH_LIST_CHECKED, intent);
                }
                finish();
                break;
        }
    }


    /**
     * Copies the strings read in onCreate; any of them may be null if the extra was absent.
     */
    private void setupData() {
        // item data 전달
        mEduModify_Item = new ArrayList<EduModify_Item>();

        EduModify_Item warShortestItem = new EduModify_Item();

        warShortestItem.setEduModify_Thumb(mWarShortestThumb);
        warShortestItem.setEduModify_Title(mWarShortestTitle);
        warShortestItem.setEduModify_Desc(mWarShortestDesc);

        mEduModify_Item.add(warShortestItem);
    }
}
