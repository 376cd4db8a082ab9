/*
 * Shows a grid of six collection areas, each a panel with nine image slots, and fills it from PNG
 * files in a per-package "treasure" folder according to six integer lists passed in the launching
 * Intent. onCreate picks a layout, leaves for Intro when the global EC list is absent or empty,
 * and reads the counts and lists from the Intent. It then calls init to gather the panels and
 * slots into index-aligned lists. Next it builds file names per area and sets the screen, title,
 * area and slot backgrounds. Last it shows the user name and a one-row completion percentage from
 * finished over total missions.
 */
package net.pelrolix.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import soldelix.apiclass.PelrolixConfig;

import java.io.File;
import java.util.ArrayList;

import net.pelrolix.R;
import net.pelrolix.adapter.CTViewPagerPercentListAdapter;
import net.pelrolix.intro.Intro;
import net.pelrolix.item.PercentListItem;
import net.pelrolix.util.CLog;

/**
 * Every image path is rebuilt through getContentsPathForTreasure, so all artwork follows whichever
 * content package PelrolixConfig currently points at.
 */
public class CTCollection extends AppCompatActivity{
    private LinearLayout ct_collection_bg;
    private RelativeLayout ct_collection_title_layout;

    /**
     * Each row holds one area's nine slots; init files them in order 1 to 9 into the matching
     * ct_collection_N_area_all list, so list index j is slot j+1.
     */
    private ImageView ct_collection_1_area_1, ct_collection_1_area_2, ct_collection_1_area_3, ct_collection_1_area_4, ct_collection_1_area_5, ct_collection_1_area_6, ct_collection_1_area_7, ct_collection_1_area_8, ct_collection_1_area_9;
    private ImageView ct_collection_2_area_1, ct_collection_2_area_2, ct_collection_2_area_3, ct_collection_2_area_4, ct_collection_2_area_5, ct_collection_2_area_6, ct_collection_2_area_7, ct_collection_2_area_8, ct_collection_2_area_9;
    private ImageView ct_collection_3_area_1, ct_collection_3_area_2, ct_collection_3_area_3, ct_collection_3_area_4, ct_collection_3_area_5, ct_collection_3_area_6, ct_collection_3_area_7, ct_collection_3_area_8, ct_collection_3_area_9;
    private ImageView ct_collection_4_area_1, ct_collection_4_area_2, ct_collection_4_area_3, ct_collection_4_area_4, ct_collection_4_area_5, ct_collection_4_area_6, ct_collection_4_area_7, ct_collection_4_area_8, ct_collection_4_area_9;
    private ImageView ct_collection_5_area_1, ct_collection_5_area_2, ct_collection_5_area_3, ct_collection_5_area_4, ct_collection_5_area_5, ct_collection_5_area_6, ct_collection_5_area_7, ct_collection_5_area_8, ct_collection_5_area_9;
    private ImageView ct_collection_6_area_1, ct_collection_6_area_2, ct_collection_6_area_3, ct_collection_6_area_4, ct_collection_6_area_5, ct_collection_6_area_6, ct_collection_6_area_7, ct_collection_6_area_8, ct_collection_6_area_9;
    /**
     * The six panels, one per collection list; init files them in order into
     * ct_collection_all_area, whose size (six) bounds every per-area loop in onCreate.
     */
    private RelativeLayout ct_collection_1_area, ct_collection_2_area, ct_collection_3_area, ct_collection_4_area, ct_collection_5_area, ct_collection_6_area;
    
    private ScrollView ct_collection_scroll_view;
    private TextView ct_collection_title;
    private ImageButton ib_ct_detail_view_back;
    /**
     * Filled in onCreate with the six Intent lists in order, so index i pairs with panel
     * ct_collection_all_area.get(i) and name lists at index i.
     */
    private ArrayList<ArrayList<Integer>> collectionListAll = new ArrayList<>();
    /**
     * Each list's values name slots: a value v of 2 or more lights slot v-1 of its area; values
     * below 2 are ignored.
     */
    private ArrayList<Integer> collectionList1, collectionList2, collectionList3, collectionList4, collectionList5, collectionList6;
    private ArrayList<RelativeLayout> ct_collection_all_area = new ArrayList<>();
    /**
     * One entry per area, "t_N_bg.png", used as the panel background when that area's list is
     * non-empty.
     */
    private ArrayList<String> pngNameBg = new ArrayList<>();
    /**
     * One entry per area, "t_N_bg_nothing.png", used as the panel background when that area's list
     * is empty.
     */
    private ArrayList<String> pngNameBgNothing = new ArrayList<>();
    private ArrayList<String> pngNameGroup1 = new ArrayList<>();
    private ArrayList<String> pngNameGroup2 = new ArrayList<>();
    private ArrayList<String> pngNameGroup3 = new ArrayList<>();
    private ArrayList<String> pngNameGroup4 = new ArrayList<>();
    private ArrayList<String> pngNameGroup5 = new ArrayList<>();
    private ArrayList<String> pngNameGroup6 = new ArrayList<>();
    /**
     * Holds pngNameGroup1..6 in order after init; onCreate then appends nine names "t_N_bg_1.png"
     * to "t_N_bg_9.png" to each.
     */
    private ArrayList<ArrayList<String>> pngNameGroupAll = new ArrayList<>();
    private ArrayList<ImageView> ct_collection_1_area_all = new ArrayList<>();
    private ArrayList<ImageView> ct_collection_2_area_all = new ArrayList<>();
    private ArrayList<ImageView> ct_collection_3_area_all = new ArrayList<>();
    private ArrayList<ImageView> ct_collection_4_area_all = new ArrayList<>();
    private ArrayList<ImageView> ct_collection_5_area_all = new ArrayList<>();
    private ArrayList<ImageView> ct_collection_6_area_all = new ArrayList<>();
    /**
     * Outer index is the area (0 to 5), inner index the slot (0 to 8), matching pngNameGroupAll
     * entry for entry so a name and its ImageView share both indices.
     */
    private ArrayList<ArrayList<ImageView>> ct_collection_all_area_all = new ArrayList<>();

    /**
     * Read from the Intent with default 0; together they give the integer percentage passed to the
     * list adapter.
     */
    private int missionTotalCount, finishCount;
    /**
     * The "contentsStyle" extra; "11" selects the ct_collection_ul layout, any other value
     * ct_collection.
     */
    private String g_contents_style;
    /**
     * Reused scratch fields: imgFile and imageBitmap are overwritten for each area and slot inside
     * the loops in onCreate.
     */
    private File imgFile, imgFileBg, imgFileNothing, imgFileTitle;
    private Bitmap imageBitmap, imageBitmapBg, imageBitmapNothing, imageBitmapTitle;
    private Drawable drawableNothing;
    private ListView mlv_PercentList;
    private CTViewPagerPercentListAdapter adapter;
    /**
     * Builds the whole screen in one pass; the steps run in a fixed order because each later step
     * reads lists or views the earlier ones filled.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        g_contents_style = intent.getStringExtra("contentsStyle");
        // Both branches load a layout in which the code below looks up the same view ids, so
        // setContentView must come before init and every findViewById.
        if(g_contents_style.equals("11")){
            setContentView(R.layout.ct_collection_ul);
        }else{
            setContentView(R.layout.ct_collection);
        }

        // With no EC entries there is no content package to resolve paths from, so the screen
        // logs, finishes the task's activities, starts Intro, ends the process and returns without
        // touching any views.
        if (PelrolixConfig.instance().getGlobalEC() == null || PelrolixConfig.instance().getGlobalEC().size() == 0) {
            CLog.d("ijk_ct", "payment error " + 114);
            finishAffinity();
            startActivity(new Intent(this, Intro.class));
            System.exit(0);
            return;
        }
        missionTotalCount = intent.getIntExtra("war_mission_last_index", 0);
        finishCount = intent.getIntExtra("war_mission_finish_count", 0);
        // Integer division truncates: 7 finished of 20 gives 700 / 20 = 35, and 1 of 3 gives 100 /
        // 3 = 33.
        int rate = finishCount * 100 / missionTotalCount;
        CLog.d("ijk_treasure", "missionTotalCount is " + missionTotalCount);
        CLog.d("ijk_treasure", "finishCount is " + finishCount);
        CLog.d("ijk_treasure", "rate is " + rate);
        // The six list extras are expected under these exact keys; each one is used below through
        // size() and get(), so each must be present for the loops to run.
        collectionList1 = (ArrayList<Integer>) intent.getSerializableExtra("war_mission_collectionList1");
        collectionListAll.add(collectionList1);
        collectionList2 = (ArrayList<Integer>) intent.getSerializableExtra("war_mission_collectionList2");
        collectionListAll.add(collectionList2);
        collectionList3 = (ArrayList<Integer>) intent.getSerializableExtra("war_mission_collectionList3");
        collectionListAll.add(collectionList3);
        collectionList4 = (ArrayList<Integer>) intent.getSerializableExtra("war_mission_collectionList4");
        collectionListAll.add(collectionList4);
        collectionList5 = (ArrayList<Integer>) intent.getSerializableExtra("war_mission_collectionList5");
        collectionListAll.add(collectionList5);
        collectionList6 = (ArrayList<Integer>) intent.getSerializableExtra("war_mission_collectionList6");
        collectionListAll.add(collectionList6);
        CLog.d("ijk_treasure", "collectionList1 is " + collectionList1);
        CLog.d("ijk_treasure", "collectionList2 is " + collectionList2);
        CLog.d("ijk_treasure", "collectionList3 is " + collectionList3);
        CLog.d("ijk_treasure", "collectionList4 is " + collectionList4);
        CLog.d("ijk_treasure", "collectionList5 is " + collectionList5);
        CLog.d("ijk_treasure", "collectionList6 is " + collectionList6);

        //비트맵 이미지 등록
        init();
        for(int i=0; i<ct_collection_all_area.size(); i++) {
            // Area numbers are 1-based in file names, so i = 0 yields "t_1_bg.png" and
            // "t_1_bg_nothing.png".
            pngNameBg.add("t_" + (i+1) + "_bg.png");
            pngNameBgNothing.add("t_" + (i+1) + "_bg_nothing.png");
            for(int j=0; j<9; j++) {
                // Slot names are 1-based too: area i = 2, slot j = 4 yields "t_3_bg_5.png", stored
                // at pngNameGroupAll.get(2).get(4).
                pngNameGroupAll.get(i).add("t_" + (i + 1) + "_bg_" + (j+1) + ".png");
            }
        }

        ct_collection_scroll_view = (ScrollView)findViewById(R.id.ct_collection_scroll_view);
        ct_collection_bg = (LinearLayout)findViewById(R.id.ct_collection_bg);
        // The folder path already ends with "/treasure/", so the name starts without a slash; the
        // other joins add "/" and java.io.File collapses the doubled separator.
        imgFileBg = new File(getContentsPathForTreasure() + "/t_full_bg.png");
        // A missing file is not an error: the view simply keeps the background from its layout;
        // the same holds for every exists() check below.
        if (imgFileBg.exists()) {
            imageBitmapBg = BitmapFactory.decodeFile(imgFileBg.getAbsolutePath());
            Drawable d2 = new BitmapDrawable(imageBitmapBg);
            ct_collection_bg.setBackground(d2);
        }

        ct_collection_title_layout = (RelativeLayout)findViewById(R.id.ct_collection_title_layout);
        imgFileTitle = new File(getContentsPathForTreasure() + "/t_top.png");
        if (imgFileTitle.exists()) {
            imageBitmapTitle = BitmapFactory.decodeFile(imgFileTitle.getAbsolutePath());
            Drawable d2 = new BitmapDrawable(imageBitmapTitle);
            ct_collection_title_layout.setBackground(d2);
        }


        // Decoded once up front into drawableNothing; the per-area loop below loads its own
        // per-area files instead.
        imgFileNothing = new File(getContentsPathForTreasure() + "/t_nothing_bg.png");
        if (imgFileNothing.exists()) {
            imageBitmapNothing = BitmapFactory.decodeFile(imgFileNothing.getAbsolutePath());
            drawableNothing = new BitmapDrawable(imageBitmapNothing);
        }

        // For each area, a non-empty list sets the "t_N_bg.png" panel background and lights its
        // slots; an empty list sets "t_N_bg_nothing.png" and leaves all nine slots as laid out.
        for(int i=0; i<ct_collection_all_area.size(); i++) {
            if(collectionListAll.get(i).size() > 0) {
                imgFile = new File(getContentsPathForTreasure() + "/" + pngNameBg.get(i));
                if (imgFile.exists()) {
                    imageBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
                    Drawable d = new BitmapDrawable(imageBitmap);
                    ct_collection_all_area.get(i).setBackground(d);
                }
                for(int j=0; j<collectionListAll.get(i).size(); j++) {
                    // Values 0 and 1 light no slot. For v of 2 or more, index v-2 picks both the
                    // file name and the ImageView, so v = 2 fills slot 1 and v = 10 fills slot 9.
                    if(collectionListAll.get(i).get(j) >= 2) {
                        // Example: collectionList3 = [1, 2, 5] skips 1, paints slot 1 of area 3
                        // with "t_3_bg_1.png" and slot 4 with "t_3_bg_4.png"; the panel itself
                        // gets "t_3_bg.png".
                        imgFile = new File(getContentsPathForTreasure() + "/" + pngNameGroupAll.get(i).get(collectionListAll.get(i).get(j)-2));
                        if (imgFile.exists()) {
                            imageBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
                            Drawable d = new BitmapDrawable(imageBitmap);
                            // The same v-2 index selects the ImageView, so the image always lands
                            // in the slot whose position matches its file number.
                            ct_collection_all_area_all.get(i).get(collectionListAll.get(i).get(j)-2).setBackground(d);
                        }
                    }
                }
            } else {
                // An empty list for this area means nothing collected; only the panel background
                // changes here.
                imgFile = new File(getContentsPathForTreasure() + "/" + pngNameBgNothing.get(i));
                if (imgFile.exists()) {
                    imageBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
                    Drawable d = new BitmapDrawable(imageBitmap);
                    ct_collection_all_area.get(i).setBackground(d);
                }
            }
        }

        ib_ct_detail_view_back = (ImageButton)findViewById(R.id.ib_ct_detail_view_back);
        // The back button only finishes this activity; nothing is returned to the caller.
        ib_ct_detail_view_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        ct_collection_title = (TextView)findViewById(R.id.ct_collection_title);
        // The title shows the user name from the global UC config rather than any text from the
        // Intent.
        ct_collection_title.setText(PelrolixConfig.instance().getGlobalUC().g_user_name);
        mlv_PercentList = (ListView) findViewById(R.id.PercentList);
        mlv_PercentList.setVisibility(View.VISIBLE);
        // The list holds exactly one item: team code "dummy", an empty title and the rate computed
        // above as a string.
        ArrayList<PercentListItem> percentList = new ArrayList<>();
        PercentListItem percentListItem = new PercentListItem();
        percentListItem.setmTeamCode("dummy");
        percentListItem.setmTeamTitle("");
        percentListItem.setmProgressRate(rate + "");
        percentList.add(percentListItem);
        // missionTotalCount is passed alongside the item, and the session code comes from the
        // global UC config.
        adapter = new CTViewPagerPercentListAdapter(getApplicationContext(), percentList, PelrolixConfig.instance().getGlobalUC().g_session_code, missionTotalCount, true);

        // Both flags are set after construction and before setAdapter, so the ListView binds an
        // adapter already in treasure and ul mode.
        adapter.setTreasure(true);
        adapter.setUl(true);
        mlv_PercentList.setAdapter(adapter);

    }

    /**
     * Returns the "treasure" folder of the currently selected content package:
     * filesDir/soldelix/war_contents/<g_edu_code>/<g_file_version>/treasure/. The package is picked
     * by g_EduListIndex from the global CP. It returns null when the CP or EC config is missing or
     * the EC list is empty.
     */
    private String getContentsPathForTreasure() {

        // Checked on every call because onCreate calls this once per image; the EC check repeats
        // the one at the top of onCreate.
        if (PelrolixConfig.instance().getGlobalCP() == null || PelrolixConfig.instance().getGlobalEC()  == null  || PelrolixConfig.instance().getGlobalEC().size() <= 0) {
            return null;
        }


        // g_EduListIndex indexes the EC list directly, so it must lie within 0 to size()-1 or
        // get() throws.
        int g_EduListIndex = PelrolixConfig.instance().getGlobalCP().g_EduListIndex;
        String ver = PelrolixConfig.instance().getGlobalEC().get(g_EduListIndex).g_file_version;
        // getFilesDir() is the app's private files folder; the edu code and file version form two
        // nested folder levels.
        String path = getFilesDir() + "/soldelix/war_contents/"
                + PelrolixConfig.instance().getGlobalEC().get(g_EduListIndex).g_edu_code
                + "/" +  ver;

        String filePath =  path;

        // The trailing slash is part of the result; callers append names with or without their own
        // leading slash.
        return filePath + "/treasure/";
    }

    /**
     * Looks up the six panels and 54 slot views in the current layout and appends them, with the
     * six name lists, to the index-aligned collections. It appends without clearing, so it must
     * run once per instance, after setContentView.
     */
    private void init() {
        ct_collection_1_area = (RelativeLayout)findViewById(R.id.ct_collection_1_area);
        ct_collection_all_area.add(ct_collection_1_area);
        ct_collection_2_area = (RelativeLayout)findViewById(R.id.ct_collection_2_area);
        ct_collection_all_area.add(ct_collection_2_area);
        ct_collection_3_area = (RelativeLayout)findViewById(R.id.ct_collection_3_area);
        ct_collection_all_area.add(ct_collection_3_area);
        ct_collection_4_area = (RelativeLayout)findViewById(R.id.ct_collection_4_area);
        ct_collection_all_area.add(ct_collection_4_area);
        ct_collection_5_area = (RelativeLayout)findViewById(R.id.ct_collection_5_area);
        ct_collection_all_area.add(ct_collection_5_area);
        ct_collection_6_area = (RelativeLayout)findViewById(R.id.ct_collection_6_area);
        ct_collection_all_area.add(ct_collection_6_area);
        // The name lists are still empty here; onCreate fills them after init returns, relying on
        // this order of registration.
        pngNameGroupAll.add(pngNameGroup1);
        pngNameGroupAll.add(pngNameGroup2);
        pngNameGroupAll.add(pngNameGroup3);
        pngNameGroupAll.add(pngNameGroup4);
        pngNameGroupAll.add(pngNameGroup5);
        pngNameGroupAll.add(pngNameGroup6);
        // Area 1's slots are added in order 1 to 9; the five blocks below repeat this for areas 2
        // to 6 so inner index j is always slot j+1.
        ct_collection_1_area_1 = (ImageView)findViewById(R.id.ct_collection_1_area_1);
        ct_collection_1_area_all.add(ct_collection_1_area_1);
        ct_collection_1_area_2 = (ImageView)findViewById(R.id.ct_collection_1_area_2);
        ct_collection_1_area_all.add(ct_collection_1_area_2);
        ct_collection_1_area_3 = (ImageView)findViewById(R.id.ct_collection_1_area_3);
        ct_collection_1_area_all.add(ct_collection_1_area_3);
        ct_collection_1_area_4 = (ImageView)findViewById(R.id.ct_collection_1_area_4);
        ct_collection_1_area_all.add(ct_collection_1_area_4);
        ct_collection_1_area_5 = (ImageView)findViewById(R.id.ct_collection_1_area_5);
        ct_collection_1_area_all.add(ct_collection_1_area_5);
        ct_collection_1_area_6 = (ImageView)findViewById(R.id.ct_collection_1_area_6);
        ct_collection_1_area_all.add(ct_collection_1_area_6);
        ct_collection_1_area_7 = (ImageView)findViewById(R.id.ct_collection_1_area_7);
        ct_collection_1_area_all.add(ct_collection_1_area_7);
        ct_collection_1_area_8 = (ImageView)findViewById(R.id.ct_collection_1_area_8);
        ct_collection_1_area_all.add(ct_collection_1_area_8);
        ct_collection_1_area_9 = (ImageView)findViewById(R.id.ct_collection_1_area_9);
        ct_collection_1_area_all.add(ct_collection_1_area_9);
        ct_collection_2_area_1 = (ImageView)findViewById(R.id.ct_collection_2_area_1);
        ct_collection_2_area_all.add(ct_collection_2_area_1);
        ct_collection_2_area_2 = (ImageView)findViewById(R.id.ct_collection_2_area_2);
        ct_collection_2_area_all.add(ct_collection_2_area_2);
        ct_collection_2_area_3 = (ImageView)findViewById(R.id.ct_collection_2_area_3);
        ct_collection_2_area_all.add(ct_collection_2_area_3);
        ct_collection_2_area_4 = (ImageView)findViewById(R.id.ct_collection_2_area_4);
        ct_collection_2_area_all.add(ct_collection_2_area_4);
        ct_collection_2_area_5 = (ImageView)findViewById(R.id.ct_collection_2_area_5);
        ct_collection_2_area_all.add(ct_collection_2_area_5);
        ct_collection_2_area_6 = (ImageView)findViewById(R.id.ct_collection_2_area_6);
        ct_collection_2_area_all.add(ct_collection_2_area_6);
        ct_collection_2_area_7 = (ImageView)findViewById(R.id.ct_collection_2_area_7);
        ct_collection_2_area_all.add(ct_collection_2_area_7);
        ct_collection_2_area_8 = (ImageView)findViewById(R.id.ct_collection_2_area_8);
        ct_collection_2_area_all.add(ct_collection_2_area_8);
        ct_collection_2_area_9 = (ImageView)findViewById(R.id.ct_collection_2_area_9);
        ct_collection_2_area_all.add(ct_collection_2_area_9);
        ct_collection_3_area_1 = (ImageView)findViewById(R.id.ct_collection_3_area_1);
        ct_collection_3_area_all.add(ct_collection_3_area_1);
        ct_collection_3_area_2 = (ImageView)findViewById(R.id.ct_collection_3_area_2);
        ct_collection_3_area_all.add(ct_collection_3_area_2);
        ct_collection_3_area_3 = (ImageView)findViewById(R.id.ct_collection_3_area_3);
        ct_collection_3_area_all.add(ct_collection_3_area_3);
        ct_collection_3_area_4 = (ImageView)findViewById(R.id.ct_collection_3_area_4);
        ct_collection_3_area_all.add(ct_collection_3_area_4);
        ct_collection_3_area_5 = (ImageView)findViewById(R.id.ct_collection_3_area_5);
        ct_collection_3_area_all.add(ct_collection_3_area_5);
        ct_collection_3_area_6 = (ImageView)findViewById(R.id.ct_collection_3_area_6);
        ct_collection_3_area_all.add(ct_collection_3_area_6);
        ct_collection_3_area_7 = (ImageView)findViewById(R.id.ct_collection_3_area_7);
        ct_collection_3_area_all.add(ct_collection_3_area_7);
        ct_collection_3_area_8 = (ImageView)findViewById(R.id.ct_collection_3_area_8);
        ct_collection_3_area_all.add(ct_collection_3_area_8);
        ct_collection_3_area_9 = (ImageView)findViewById(R.id.ct_collection_3_area_9);
        ct_collection_3_area_all.add(ct_collection_3_area_9);
        ct_collection_4_area_1 = (ImageView)findViewById(R.id.ct_collection_4_area_1);
        ct_collection_4_area_all.add(ct_collection_4_area_1);
        ct_collection_4_area_2 = (ImageView)findViewById(R.id.ct_collection_4_area_2);
        ct_collection_4_area_all.add(ct_collection_4_area_2);
        ct_collection_4_area_3 = (ImageView)findViewById(R.id.ct_collection_4_area_3);
        ct_collection_4_area_all.add(ct_collection_4_area_3);
        ct_collection_4_area_4 = (ImageView)findViewById(R.id.ct_collection_4_area_4);
        ct_collection_4_area_all.add(ct_collection_4_area_4);
        ct_collection_4_area_5 = (ImageView)findViewById(R.id.ct_collection_4_area_5);
        ct_collection_4_area_all.add(ct_collection_4_area_5);
        ct_collection_4_area_6 = (ImageView)findViewById(R.id.ct_collection_4_area_6);
        ct_collection_4_area_all.add(ct_collection_4_area_6);
        ct_collection_4_area_7 = (ImageView)findViewById(R.id.ct_collection_4_area_7);
        ct_collection_4_area_all.add(ct_collection_4_area_7);
        ct_collection_4_area_8 = (ImageView)findViewById(R.id.ct_collection_4_area_8);
        ct_collection_4_area_all.add(ct_collection_4_area_8);
        ct_collection_4_area_9 = (ImageView)findViewById(R.id.ct_collection_4_area_9);
        ct_collection_4_area_all.add(ct_collection_4_area_9);
        ct_collection_5_area_1 = (ImageView)findViewById(R.id.ct_collection_5_area_1);
        ct_collection_5_area_all.add(ct_collection_5_area_1);
        ct_collection_5_area_2 = (ImageView)findViewById(R.id.ct_collection_5_area_2);
        ct_collection_5_area_all.add(ct_collection_5_area_2);
        ct_collection_5_area_3 = (ImageView)findViewById(R.id.ct_collection_5_area_3);
        ct_collection_5_area_all.add(ct_collection_5_area_3);
        ct_collection_5_area_4 = (ImageView)findViewById(R.id.ct_collection_5_area_4);
        ct_collection_5_area_all.add(ct_collection_5_area_4);
        ct_collection_5_area_5 = (ImageView)findViewById(R.id.ct_collection_5_area_5);
        ct_collection_5_area_all.add(ct_collection_5_area_5);
        ct_collection_5_area_6 = (ImageView)findViewById(R.id.ct_collection_5_area_6);
        ct_collection_5_area_all.add(ct_collection_5_area_6);
        ct_collection_5_area_7 = (ImageView)findViewById(R.id.ct_collection_5_area_7);
        ct_collection_5_area_all.add(ct_collection_5_area_7);
        ct_collection_5_area_8 = (ImageView)findViewById(R.id.ct_collection_5_area_8);
        ct_collection_5_area_all.add(ct_collection_5_area_8);
        ct_collection_5_area_9 = (ImageView)findViewById(R.id.ct_collection_5_area_9);
        ct_collection_5_area_all.add(ct_collection_5_area_9);
        ct_collection_6_area_1 = (ImageView)findViewById(R.id.ct_collection_6_area_1);
        ct_collection_6_area_all.add(ct_collection_6_area_1);
        ct_collection_6_area_2 = (ImageView)findViewById(R.id.ct_collection_6_area_2);
        ct_collection_6_area_all.add(ct_collection_6_area_2);
        ct_collection_6_area_3 = (ImageView)findViewById(R.id.ct_collection_6_area_3);
        ct_collection_6_area_all.add(ct_collection_6_area_3);
        ct_collection_6_area_4 = (ImageView)findViewById(R.id.ct_collection_6_area_4);
        ct_collection_6_area_all.add(ct_collection_6_area_4);
        ct_collection_6_area_5 = (ImageView)findViewById(R.id.ct_collection_6_area_5);
        ct_collection_6_area_all.add(ct_collection_6_area_5);
        ct_collection_6_area_6 = (ImageView)findViewById(R.id.ct_collection_6_area_6);
        ct_collection_6_area_all.add(ct_collection_6_area_6);
        ct_collection_6_area_7 = (ImageView)findViewById(R.id.ct_collection_6_area_7);
        ct_collection_6_area_all.add(ct_collection_6_area_7);
        ct_collection_6_area_8 = (ImageView)findViewById(R.id.ct_collection_6_area_8);
        ct_collection_6_area_all.add(ct_collection_6_area_8);
        ct_collection_6_area_9 = (ImageView)findViewById(R.id.ct_collection_6_area_9);
        ct_collection_6_area_all.add(ct_collection_6_area_9);
        // Added last, in area order 1 to 6, so outer index i lines up with ct_collection_all_area
        // and collectionListAll.
        ct_collection_all_area_all.add(ct_collection_1_area_all);
        ct_collection_all_area_all.add(ct_collection_2_area_all);
        ct_collection_all_area_all.add(ct_collection_3_area_all);
        ct_collection_all_area_all.add(ct_collection_4_area_all);
        ct_collection_all_area_all.add(ct_collection_5_area_all);
        ct_collection_all_area_all.add(ct_collection_6_area_all);
    }

}
