/*
 * Shows a page of events: a header image loaded from the URL-like string passed in by the caller,
 * and a grid built from a JSON array, three events per row. onCreate reads both Intent extras and
 * parses the array into a list of JSON strings. For each group of three it fills one
 * CT_my_page_event_org row with a state icon and a name. Tapping an icon looks up the event's
 * edu_code in the global PelrolixConfig list and opens CTDetailView at the matching index.
 */
package net.pelrolix.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import soldelix.apiclass.PelrolixConfig;
import soldelix.apiclass.MkCache;
import soldelix.parserjson.ParserJson;

import java.util.ArrayList;

import net.pelrolix.R;
import net.pelrolix.item.CT_my_page_event_org;
import net.pelrolix.util.CLog;

import org.json.JSONException;
import org.json.JSONObject;

public class CTMyPageEvent extends AppCompatActivity {

    private ImageButton ib_ct_my_page_event_back;
    /**
     * Container that receives one CT_my_page_event_org row per group of three events, added in
     * list order.
     */
    private LinearLayout ib_ct_my_page_event_org;
    /**
     * Image source handed to MkCache for the header; getStringExtra yields null when the caller
     * did not supply it.
     */
    private String cp_event_info;
    /**
     * JSON array text where each element must carry cp_event_state, cp_event_name and edu_code as
     * strings.
     */
    private String cp_event_data;

    private ImageView ib_ct_my_page_event_sv_img;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.ct_my_page_event);

        // Notice, hand over Intent value data from the previous page
        Intent intent = getIntent();
        cp_event_info = intent.getStringExtra("cp_event_info");
        cp_event_data = intent.getStringExtra("cp_event_data");

        // The header view must be looked up before MkCache.into is called, since the load targets
        // this instance.
        ib_ct_my_page_event_sv_img = (ImageView) findViewById(R.id.ib_ct_my_page_event_sv_img);
        ib_ct_my_page_event_sv_img.setScaleType(ImageView.ScaleType.FIT_XY);

        // image load, using by mkCache
        MkCache.getMkCahceInstance(getApplicationContext()).load(cp_event_info).into(ib_ct_my_page_event_sv_img);


        // Notice, dynamic layout control
        ib_ct_my_page_event_org = (LinearLayout) findViewById(R.id.ib_ct_my_page_event_org);

        // Notice, dynamic json create event item views, three events per row
        ArrayList<String> dataList = new ParserJson().parsingArray(cp_event_data);

        // A null result from the parser means no rows are built, but the header and back button
        // still work.
        if (dataList != null) {
            // Step of three so each pass builds one row. For example, 7 entries give rows at i =
            // 0, 3 and 6, and the last row fills only its first slot.
            for (int i=0 ; i< dataList.size() ; i+=3) {
                try {
                    final CT_my_page_event_org ct_my_page_event_org = new CT_my_page_event_org(this);

                    JSONObject json_sub_1 = null;
                    JSONObject json_sub_2 = null;
                    JSONObject json_sub_3 = null;

                    if (i<dataList.size())
                        json_sub_1 = new JSONObject(dataList.get(i));
                    // Slots two and three are parsed only when those indexes exist, so a short
                    // final row leaves their JSON objects null and their views untouched.
                    if (i+1<dataList.size())
                        json_sub_2 = new JSONObject(dataList.get(i+1));
                    if (i+2<dataList.size())
                        json_sub_3 = new JSONObject(dataList.get(i+2));

                    if (json_sub_1!=null) {
                        int sub_1_set_img_id = 0;

                        // The state maps to an icon as follows: "1" is on and "2" is done, while
                        // "0" or any other value shows the "no" icon.
                        if (!json_sub_1.getString("cp_event_state").equals("0")) {
                            if (json_sub_1.getString("cp_event_state").equals("1"))
                                sub_1_set_img_id = R.drawable.z_ct_event_on;
                            else if (json_sub_1.getString("cp_event_state").equals("2"))
                                sub_1_set_img_id = R.drawable.z_ct_event_done;
                            else
                                sub_1_set_img_id = R.drawable.z_ct_event_no;
                        } else {
                            sub_1_set_img_id = R.drawable.z_ct_event_no;
                        }
                        // getString throws JSONException when a key is missing, which sends
                        // control to the catch and drops the whole row.
                        ct_my_page_event_org.getct_my_page_event_org_img_1().setImageResource(sub_1_set_img_id);
                        ct_my_page_event_org.getct_my_page_event_org_text_1().setText(json_sub_1.getString("cp_event_name"));

                        // Notice, click event description
                        final String edu_code = json_sub_1.getString("edu_code");
                        ct_my_page_event_org.getct_my_page_event_org_img_1().setOnClickListener(
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        CLog.d("ijk_ct", "CTMyPageEvent click edu_code is " + edu_code);

                                        Intent intent = new Intent(CTMyPageEvent.this, CTDetailView.class);

                                        // Notice, bring an already running detail view to the front
                                        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

                                        // Returns -1 when no global entry has this edu_code. In
                                        // that case nothing opens, and the click is only logged.
                                        int mainEduCodeIndex = getMainViewIndexWithEduCode(edu_code);
                                        CLog.d("ijk_ct", "CTMyPageEvent click mainEduCodeIndex is " + mainEduCodeIndex);

                                        if (mainEduCodeIndex != -1) {
                                            // CTDetailView receives the list position, not the
                                            // edu_code, so both screens must index the same global
                                            // list.
                                            intent.putExtra("mainViewIndex", mainEduCodeIndex);
                                            startActivity(intent);
                                        }
                                    }
                                });
                    }

                    // The second slot follows the same state-to-icon rule and click behaviour as
                    // the first, using its own captured edu_code.
                    if (json_sub_2!=null) {
                        int sub_2_set_img_id = 0;
                        if (!json_sub_2.getString("cp_event_state").equals("0")) {
                            if (json_sub_2.getString("cp_event_state").equals("1"))
                                sub_2_set_img_id = R.drawable.z_ct_event_on;
                            else if (json_sub_2.getString("cp_event_state").equals("2"))
                                sub_2_set_img_id = R.drawable.z_ct_event_done;
                            else
                                sub_2_set_img_id = R.drawable.z_ct_event_no;
                        } else {
                            sub_2_set_img_id = R.drawable.z_ct_event_no;
                        }
                        ct_my_page_event_org.getct_my_page_event_org_img_2().setImageResource(sub_2_set_img_id);
                        ct_my_page_event_org.getct_my_page_event_org_text_2().setText(json_sub_2.getString("cp_event_name"));

                        // Notice, click event description
                        final String edu_code = json_sub_2.getString("edu_code");
                        ct_my_page_event_org.getct_my_page_event_org_img_2().setOnClickListener(
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        CLog.d("ijk_ct", "CTMyPageEvent click edu_code is " + edu_code);

                                        Intent intent = new Intent(CTMyPageEvent.this, CTDetailView.class);

                                        // Notice, bring an already running detail view to the front
                                        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

                                        int mainEduCodeIndex = getMainViewIndexWithEduCode(edu_code);
                                        CLog.d("ijk_ct", "CTMyPageEvent click mainEduCodeIndex is " + mainEduCodeIndex);

                                        if (mainEduCodeIndex != -1) {
                                            intent.putExtra("mainViewIndex", mainEduCodeIndex);
                                            startActivity(intent);
                                        }
                                    }
                                });
                    }

                    // The third slot repeats the same mapping and listener with its own edu_code.
                    if (json_sub_3!=null) {
                        int sub_3_set_img_id = 0;
                        if (!json_sub_3.getString("cp_event_state").equals("0")) {
                            if (json_sub_3.getString("cp_event_state").equals("1"))
                                sub_3_set_img_id = R.drawable.z_ct_event_on;
                            else if (json_sub_3.getString("cp_event_state").equals("2"))
                                sub_3_set_img_id = R.drawable.z_ct_event_done;
                            else
                                sub_3_set_img_id = R.drawable.z_ct_event_no;
                        } else {
                            sub_3_set_img_id = R.drawable.z_ct_event_no;
                        }
                        ct_my_page_event_org.getct_my_page_event_org_img_3().setImageResource(sub_3_set_img_id);
                        ct_my_page_event_org.getct_my_page_event_org_text_3().setText(json_sub_3.getString("cp_event_name"));

                        // Notice, click event description
                        final String edu_code = json_sub_3.getString("edu_code");
                        ct_my_page_event_org.getct_my_page_event_org_img_3().setOnClickListener(
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        CLog.d("ijk_ct", "CTMyPageEvent click edu_code is " + edu_code);

                                        Intent intent = new Intent(CTMyPageEvent.this, CTDetailView.class);

                                        // Notice, bring an already running detail view to the front
                                        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

                                        int mainEduCodeIndex = getMainViewIndexWithEduCode(edu_code);
                                        CLog.d("ijk_ct", "CTMyPageEvent click mainEduCodeIndex is " + mainEduCodeIndex);

                                        if (mainEduCodeIndex != -1) {
                                            intent.putExtra("mainViewIndex", mainEduCodeIndex);
                                            startActivity(intent);
                                        }
                                    }
                                });
                    }
                    // The row is added only after all three slots succeed. An exception in any
                    // slot skips this call, so the whole group of three is left out while later
                    // groups are still tried.
                    ib_ct_my_page_event_org.addView(ct_my_page_event_org);
                } catch(JSONException e){
                    // Errors are only printed, so a malformed element silently costs its row and
                    // the screen still opens.
                    e.printStackTrace();
                }
            }
        }

        // Notice, Moving to Previous Page
        ib_ct_my_page_event_back = (ImageButton)findViewById(R.id.ib_ct_my_page_event_back);
        // The back button only ends this activity; no result is returned to the caller.
        ib_ct_my_page_event_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * Returns the position of the first entry in the global edu list whose g_edu_code equals
     * edu_code, or -1 when none matches. Every element is cast to PelrolixConfig.EduConf, so the
     * list must hold only that type.
     */
    private int getMainViewIndexWithEduCode(String edu_code) {
        int mainEduCodeIndex = -1;
        // The size is read from PelrolixConfig.instance() on each pass, so the bound follows the
        // list as it stands during the scan.
        for (int k=0 ; k<PelrolixConfig.instance().getGlobalEC().size() ; k++) {
            // equals is called on the stored g_edu_code, so a null stored code throws while a null
            // argument simply never matches. The break keeps the first match when codes repeat.
            if (PelrolixConfig.instance().getGlobalEC().get(k).g_edu_code.equals (edu_code)) {
                mainEduCodeIndex = k;
                break;
            }
        }

        // The result is either -1 or a valid position in the global list at the time of the scan.
        return mainEduCodeIndex;
    }
}
