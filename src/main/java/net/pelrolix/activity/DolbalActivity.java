/*
 * Shows one of two confirmation popups, or starts a mission without asking, depending on the
 * "DolbalOrDetailView" extra. On the mission path, queryMissionTable loads the row for sequence
 * dolbalIndex + 1 into the mDBA_mission_* fields. startMissionActivityType then reads those
 * fields, so the query must run first. The mission screen is started for a result, and any result
 * makes onActivityResult broadcast a finish action and close this screen. On the detail path,
 * queryDetailView fills the detail fields, and the popup records a per-user blink state in the
 * default SharedPreferences while broadcasting it with the button index.
 */
package net.pelrolix.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.Window;
import android.widget.Toast;

import soldelix.apiclass.PelrolixConfig;

import net.pelrolix.R;
import net.pelrolix.adapter.WarTableDetailViewDBAdapter;
import net.pelrolix.adapter.WarTableMissionDBAdapter;
import net.pelrolix.util.CLog;

public class DolbalActivity extends AppCompatActivity {
    private WarTableMissionDBAdapter mDBA;
    /**
     * Hold the last mission row read by queryMissionTable. They are reset to -1 or "" before each
     * fetch, so a missing row leaves an empty type.
     */
    private int mDBAIndex;
    private int mDBA_mission_sequence;
    private String mDBA_mission_code;
    private String mDBA_mission_type;

    /**
     * Request code that onActivityResult matches to recognise the return from any mission screen.
     */
    private final int REQ_WAR_MISSION_DOLBAL = 3000;
    /**
     * Set only on the detail-view path. It stays null on the other paths, and only the detail
     * popup's negative button reads it.
     */
    private String DetailViewFromBTDetect;
    private WarTableDetailViewDBAdapter mDBADetailView;
    private int mDBA_no;
    private int mDBA_media_type;
    private String mDBA_media_file_name;
    private String mDBA_image_file_name;
    private String mDBA_sound_file_name;
    private String mDBA_explain_text;
    private String mDBA_beacon_uuid;
    private String mDBA_major;
    private String mDBA_minor;
    private String mDBA_message_text;
    private int mDBA_tag;
    /**
     * Zero-based index from the caller, defaulting to -1. Database sequences are one higher, so
     * index 2 queries sequence 3, and the default -1 queries sequence 0.
     */
    private int dolbalIndex;
    private static final String BROADCAST_DETAIL_VIEW_STOP_CURRENT_MUSIC = "net.pelrolix.activity.detail.view.stop.current.music";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dolbal_layout);
        // Portrait is locked on every API level except O (26).
        if( Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }


        Intent getIntent = getIntent();
        // The caller must supply this extra. Any value other than "Dolbal" or "NoPopup" selects
        // the detail-view popup.
        String kor1 = getIntent.getStringExtra("DolbalOrDetailView");
        dolbalIndex = getIntent.getIntExtra("DolbalIndex", -1);
        if (kor1.equals("Dolbal")) {
            showDolbalPopup();
        } else if (kor1.equals("NoPopup")) {
            // Takes the same steps as the Dolbal popup's positive button, but without asking the
            // user first.
            queryMissionTable(dolbalIndex + 1);
            PelrolixConfig.instance().setSelectedMissionIndex(dolbalIndex);
            // Relies on queryMissionTable having just filled mDBA_mission_type and
            // mDBA_mission_code.
            startMissionActivityType(mDBA_mission_type, mDBA_mission_code);
            Intent intent = new Intent(BROADCAST_DETAIL_VIEW_STOP_CURRENT_MUSIC);
            sendBroadcast(intent);
        } else {
            DetailViewFromBTDetect = getIntent.getStringExtra("DetailViewFromBTDetect");
            showDetailViewPopup();
        }
    }

    public void showDolbalPopup() {
        AlertDialog.Builder dialog_list = new AlertDialog.Builder(
                DolbalActivity.this);
        dialog_list.setTitle(R.string.jejuminsok_1);
        dialog_list.setMessage(R.string.jejuminsok_2);

        dialog_list.setPositiveButton(R.string.csf_op3,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        // Loads the mission row and stores the zero-based index before starting
                        // the mission. startMissionActivityType reads that index back from
                        // PelrolixConfig for its intent.
                        queryMissionTable(dolbalIndex + 1);
                        PelrolixConfig.instance().setSelectedMissionIndex(dolbalIndex);
                        startMissionActivityType(mDBA_mission_type, mDBA_mission_code);

                        Intent intent = new Intent(BROADCAST_DETAIL_VIEW_STOP_CURRENT_MUSIC);
                        sendBroadcast(intent);
                    }
                });

        dialog_list.setNegativeButton(R.string.jejuminsok_3,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        // Declining closes the screen without starting a mission or sending any
                        // broadcast.
                        finish();
                    }
                });
        // The dialog cannot be dismissed with back or an outside touch, so the user must pick one
        // of its two buttons.
        dialog_list.setCancelable(false);
        dialog_list.show();
    }

    public void showDetailViewPopup() {
        // The detail table is queried with the sequence as a string, again one above dolbalIndex.
        queryDetailView(Integer.toString((dolbalIndex + 1)));
        AlertDialog.Builder dialog_list = new AlertDialog.Builder(
                DolbalActivity.this);
        dialog_list.setTitle(R.string.jejuminsok_5);
        // If no detail row matched, this is the reset value "".
        dialog_list.setMessage(mDBA_message_text);

        // State 1 is stored as soon as the popup appears. Confirming overwrites it with 2 under
        // the same key.
        saveDetailViewButtonBlink(dolbalIndex, 1);
        dialog_list.setPositiveButton(R.string.jejuminsok_7,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        // Confirmation saves state 2, then broadcasts the same index and state so
                        // listeners can update that button.
                        saveDetailViewButtonBlink(dolbalIndex, 2);

                        Intent intent = new Intent("net.pelrolix.activity.detail.view.blink");
                        intent.putExtra("detail_view_button_index", dolbalIndex);
                        intent.putExtra("detail_view_button_blink", 2);
                        sendBroadcast(intent);


                        Intent stopMusic = new Intent("net.pelrolix.activity.detail.view.stop.current.music");
                        sendBroadcast(stopMusic);


                        Intent i = new Intent();
                        // The detail view receives the one-based database index, not dolbalIndex.
                        i.putExtra("detail_view_db_index", dolbalIndex + 1);
                        i.setClass(getApplicationContext(), JejuMinsokDetailView.class);
                        startActivity(i);
                        // Finishing removes this popup screen from the back stack, so leaving the
                        // detail view does not return to it.
                        finish();

                    }
                });

        dialog_list.setNegativeButton(R.string.jejuminsok_3,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        // DetailViewFromBTDetect is non-null on this path. Only the value "Yes"
                        // broadcasts state 1; state 1 was already saved when the popup opened.
                        if (DetailViewFromBTDetect.equals("Yes")) {
                            Intent intent = new Intent("net.pelrolix.activity.detail.view.blink");
                            intent.putExtra("detail_view_button_index", dolbalIndex);
                            intent.putExtra("detail_view_button_blink", 1);
                            sendBroadcast(intent);
                        }

                        finish();
                    }
                });
        dialog_list.setCancelable(false);
        dialog_list.show();

    }

    /**
     * Builds a key scoped by user and education code. For example, email "a", edu code "E1", index
     * 2 and flag 1 store "a_E1_index_2_state" = 1. getGlobalEC() must hold an entry at
     * g_EduListIndex for this to succeed.
     */
    private void saveDetailViewButtonBlink(int index, int flag) {
        final SharedPreferences sheredPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor editor = sheredPreferences.edit();

        String emailId = PelrolixConfig.instance().getEmailId();
        int g_EduListIndex = PelrolixConfig.instance().getGlobalCP().g_EduListIndex;
        String g_EduCode = PelrolixConfig.instance().getGlobalEC().get(g_EduListIndex).g_edu_code;
        editor.putInt(emailId + "_" + g_EduCode + "_index_" + index + "_state", flag);

        // commit writes synchronously on the calling UI thread and returns only after the write
        // completes.
        editor.commit();
    }

    /**
     * Opens the mission adapter once and reuses it on later calls. Columns are read by position: 0
     * index, 1 sequence, 2 code, 3 type.
     */
    private void queryMissionTable(int sequence) {
        if (mDBA == null) mDBA = new WarTableMissionDBAdapter(getApplicationContext()).open();

        Cursor c = mDBA.fetchdb(sequence);
        // Resetting first means a query with no rows leaves the type as "". The switch then sends
        // that to its default branch, which shows a toast and finishes.
        mDBAIndex = -1;
        mDBA_mission_sequence = -1;
        mDBA_mission_code = "";
        mDBA_mission_type = "";

        if (c != null) {
            CLog.d("ijk_war", "DolbalActivity queryMissionTable seuqence is " + sequence + "/count is " + c.getCount());

            if (c.getCount() > 0) {
                // If several rows share the sequence, each one overwrites the fields, so the last
                // row wins.
                while (c.moveToNext()) {
                    mDBAIndex = c.getInt(0);
                    mDBA_mission_sequence = c.getInt(1);
                    mDBA_mission_code = c.getString(2);
                    mDBA_mission_type = c.getString(3);
                }
            }

            c.close();
        }
    }

    // Opens the mission screen matching the mission type code
    private void startMissionActivityType(String type, String code) {
        Intent i = new Intent();
        i.putExtra("war_mission_code", code);                                    // mission code, unique id
        // Set by the caller from dolbalIndex just before this call.
        i.putExtra("war_mission_index", PelrolixConfig.instance().getSelectedMissionIndex());    // 0-base mission index

        // The type is compared as a string. "4" and "8" share the AR screen, and "9" to "14" share
        // the Ext screen; both receive the type as an extra so those screens can tell the cases
        // apart.
        switch (type) {
            case "1": {
                i.setClass(getApplicationContext(), CTWarMissionActivityFour.class);
                startActivityForResult(i, REQ_WAR_MISSION_DOLBAL);
                break;
            }
            case "2": {
                i.setClass(getApplicationContext(), CTWarMissionActivityOX.class);
                startActivityForResult(i, REQ_WAR_MISSION_DOLBAL);
                break;
            }
            case "3": {
                i.setClass(getApplicationContext(), CTWarMissionActivityShort.class);
                startActivityForResult(i, REQ_WAR_MISSION_DOLBAL);
                break;
            }
            case "8":
            case "4": {
                i.setClass(getApplicationContext(), CTWarMissionActivityAR.class);
                i.putExtra("war_mission_type", type);
                startActivityForResult(i, REQ_WAR_MISSION_DOLBAL);
                break;
            }
            case "5": {
                i.setClass(getApplicationContext(), CTWarMissionActivityReport.class);
                // Only the report screen gets the isWar flag.
                i.putExtra("isWar", true);
                startActivityForResult(i, REQ_WAR_MISSION_DOLBAL);
                break;
            }
            case "6": {
                i.setClass(getApplicationContext(), CTWarMissionActivityLine.class);
                startActivityForResult(i, REQ_WAR_MISSION_DOLBAL);
                break;
            }
            case "7": {
                i.setClass(getApplicationContext(), CTWarMissionActivityPhoto.class);
                startActivityForResult(i, REQ_WAR_MISSION_DOLBAL);
                break;
            }
            case "9":
            case "10":
            case "11":
            case "12":
            case "13":
            case "14": {
                i.setClass(getApplicationContext(), CTWarMissionActivityExt.class);
                i.putExtra("war_mission_type", type);
                startActivityForResult(i, REQ_WAR_MISSION_DOLBAL);
                break;
            }

            // Any unlisted type, including the empty string left by a missing row, shows a toast
            // and closes the screen without starting a mission.
            default: {
                Toast.makeText(getApplicationContext(), R.string.war_30, Toast.LENGTH_SHORT).show();
                finish();
                break;
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result code is logged but not used.
        CLog.d("ijk_jejuminsok", "DolbalActivity onActivityResult requestCode is " + requestCode + " /resultCode is " + resultCode);

        switch (requestCode) {
            // Any return from the mission, whether completed or cancelled, broadcasts the dolbal
            // finish action and closes this screen.
            case REQ_WAR_MISSION_DOLBAL: {
                Intent intent = new Intent("net.pelrolix.activity.dolbal.finish");
                sendBroadcast(intent);
                finish();
                break;
            }
        }
    }


    /**
     * Mirrors queryMissionTable for the detail table: a lazily opened adapter, reset defaults, and
     * positional columns 0 to 10, where the last matching row wins.
     */
    private void queryDetailView(String sequence) {
        if (mDBADetailView == null) mDBADetailView = new WarTableDetailViewDBAdapter(getApplicationContext()).open();

        Cursor c = mDBADetailView.fetchdb(sequence);

        // mDBA_no resets to 0, while the media type and tag reset to -1 and the strings reset to
        // "".
        mDBA_no = 0;
        mDBA_media_type = -1;
        mDBA_media_file_name = "";
        mDBA_image_file_name = "";
        mDBA_sound_file_name = "";
        mDBA_explain_text = "";
        mDBA_beacon_uuid = "";
        mDBA_major = "";
        mDBA_minor = "";
        mDBA_message_text = "";
        mDBA_tag = -1;

        if (c != null) {
            CLog.d("ijk", "queryDetailView sequence is " + sequence + "/count is " + c.getCount());
            if (c.getCount() > 0) {
                while (c.moveToNext()) {
                    mDBA_no = c.getInt(0);
                    mDBA_media_type = c.getInt(1);
                    mDBA_media_file_name = c.getString(2);
                    mDBA_image_file_name = c.getString(3);
                    mDBA_sound_file_name = c.getString(4);
                    mDBA_explain_text = c.getString(5);
                    mDBA_beacon_uuid = c.getString(6);
                    mDBA_major = c.getString(7);
                    mDBA_minor = c.getString(8);
                    mDBA_message_text = c.getString(9);
                    mDBA_tag = c.getInt(10);
                }
            }

            c.close();
        }
    }

}
