package net.pelrolix.activity;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import soldelix.apiclass.PelrolixConfig;
import soldelix.parserjson.ParserJson;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import net.pelrolix.Beacon.BeaconMissionInfo;
import net.pelrolix.R;
import net.pelrolix.kj.UnitySupportActivity;
import net.pelrolix.util.CLog;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CTWarMissionActivityExt extends AppCompatActivity implements View.OnClickListener{

    private RelativeLayout war_top_layout, war_bottom_layout, war_timer_layout, war_report_nfc_layout;

    private int mission_index;

    private int[] ar_no_array;
    private String[] ar_page_array;

    private NfcAdapter nfcAdapter;
    private Tag tag;

    private String mDBA_title, mDBA_ar_page, mDBA_arfile_name;
    private String mDBA_vibrate;

    private String war_nfc_sn;
    private Long remain_time;     //남은 타이머 값을 저장합니다.

    private String pathImage;                   //사운드 파일 경로를 저장합니다.
    private File imgFile;

    private MediaPlayer mp;                     //사운드 재생을 위해 사용됩니다.

    // 진동 패턴은 파일 이름을 키로 구분 합니다.
    private int vibrateArraySize;
    private long[] timings;

    private Vibrator vibrator;

    private boolean showNaviAlways;

    final Handler handler;

    final Handler handlerShowTopBottom;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // 777 and 778 are the request codes this screen uses to start child activities; startAR
        // uses 778. 779 is the result code the child sets when it returns a remaining timer.
        if ((requestCode == 777 || requestCode == 778) && resultCode == 779) {
            // The value -1 means the extra was absent, so the saved timer is left untouched.
            Long remain_time_return = data.getLongExtra("remain_time_return", -1);
            if (remain_time_return != -1) {
                CLog.d("ijk_timer", "onActivityResult!!! timer is " + remain_time_return);

                // If the time has run out, the timer view is hidden, but the value is still saved
                // below.
                if (remain_time_return <= 0) {
                    war_timer_layout.setVisibility(View.INVISIBLE);
                }

                saveTimer(remain_time_return);
            }
        }
    }

    private void registDetect() {
        // SINGLE_TOP sends a tag read while this screen is on top to onNewIntent of this same
        // instance. Without it, a second copy of the activity would be stacked.
        Intent intent = new Intent(getApplicationContext(), CTWarMissionActivityExt.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, 0);
        IntentFilter[] intentFilters = new IntentFilter[] {};

        nfcAdapter.enableForegroundDispatch(this, pendingIntent, intentFilters, null);
    }

    @Override
    protected void onNewIntent(Intent intent) {

        // Intents without a tag extra fall straight through to super.
        if (intent.hasExtra(NfcAdapter.EXTRA_TAG)) {
            tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
            String s = toHexString(tag.getId());

            CLog.d("ijk_treasure_nfc", "detect and sn is " + s);

            // Tags are only checked while the NFC report layout is shown. Scans at other times are
            // logged and ignored.
            if (war_report_nfc_layout.getVisibility() == View.VISIBLE) {

                // The comparison is exact and case-sensitive against the uppercase hex UID, so
                // war_nfc_sn must be stored in that form.
                if (war_nfc_sn.equals(s)) {

                    // Message 100 reports a matching tag to handler.
                    Message msg = handler.obtainMessage();
                    msg.what = 100;
                    handler.sendMessage(msg);

                }
                else {
                    Toast.makeText(this, R.string.ct_string_168, Toast.LENGTH_SHORT).show();
                }
            }
        }

        super.onNewIntent(intent);
    }

    //bytetohex
    public static String toHexString(byte[] bytes) {
        // Each byte becomes two uppercase hex digits, high nibble first. For example, the byte
        // 0xA5 (stored as -91) gives "A5". An empty array gives "".
        char[] hexArray = "0123456789ABCDEF".toCharArray();
        StringBuilder sb = new StringBuilder();

        for(int i = 0 ; i < bytes.length ; i ++) {
            // The mask drops the sign bits that the right shift copies in from negative bytes, so
            // the index always stays in the range 0..15.
            sb.append(hexArray[(bytes[i] >> 4) & 0x0F]);
            sb.append(hexArray[(bytes[i]) & 0x0F]);
        }

        return sb.toString();
    }

    private void checkDolbalBeacon() {
        // The size is read once before the loop. Each entry launches one DolbalActivity.
        int nSize = PelrolixConfig.instance().getDolbalBeaconAfterARFinish().size();
        if ( nSize > 0 ) {
            ArrayList<BeaconMissionInfo> arr = PelrolixConfig.instance().getDolbalBeaconAfterARFinish();
            for (int i = 0; i < nSize; i++) {
                BeaconMissionInfo beaconMissionInfo = arr.get(i);
                CLog.d("ijk_ct_bt", "Dolbal beacon after AR : size is " + nSize + " /i is " + i + " /tag is " + beaconMissionInfo.getBeacon_index() + " /index is " + beaconMissionInfo.getDolbalIndex());
                // Any value other than "Dolbal" or "NoPopup" opens the detail view.
                if (beaconMissionInfo.getDolbalOrDetailView().equals("Dolbal"))
                    startDobalActivity(beaconMissionInfo.getDolbalIndex());
                else if (beaconMissionInfo.getDolbalOrDetailView().equals("NoPopup"))
                    startDobalActivityNoPopup(beaconMissionInfo.getDolbalIndex());
                else {
                    startDetailViewActivity(beaconMissionInfo.getDolbalIndex());
                }
            }
            // The shared list is emptied so the same entries are not launched again on the next
            // check.
            arr.clear();
        }
    }

    private void startDobalActivity(int index) {
        Intent intent = new Intent(getApplicationContext(), DolbalActivity.class);
        intent.putExtra("DolbalOrDetailView", "Dolbal");
        intent.putExtra("DolbalIndex", index);
        startActivity(intent);
    }

    private void startDobalActivityNoPopup(int index) {
        Intent intent = new Intent(getApplicationContext(), DolbalActivity.class);
        intent.putExtra("DolbalOrDetailView", "NoPopup");
        intent.putExtra("DolbalIndex", index);
        startActivity(intent);
    }

    private void startDetailViewActivity(int index) {
        Intent intent = new Intent(getApplicationContext(), DolbalActivity.class);
        intent.putExtra("DolbalOrDetailView", "DetailView");
        intent.putExtra("DolbalIndex", index);
        intent.putExtra("DetailViewFromBTDetect", "Yes");
        startActivity(intent);
    }

    private boolean isLastMission() {

        int size = PelrolixConfig.instance().getGloablEMC().size();

        // mission_index is zero-based. For example, with 5 missions, index 4 is the last one.
        if ( (size) == mission_index+1)
            return true;
        else
            return false;
    }

    private void showTopBottomLayout(boolean show) {
        if (show) {
            // Any pending hide is removed first, so only one auto-hide stays queued. Each call to
            // show restarts the 3 second countdown.
            handlerShowTopBottom.removeMessages(1);
            handlerShowTopBottom.sendEmptyMessageDelayed(1, 3000);

            war_top_layout.animate().alpha(1).setDuration(200).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    war_top_layout.setVisibility(View.VISIBLE);
                }
            });

            war_bottom_layout.animate().alpha(1).setDuration(200).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    war_bottom_layout.setVisibility(View.VISIBLE);
                }
            });
        } else {
            // An explicit hide also cancels the pending auto-hide.
            handlerShowTopBottom.removeMessages(1);

            war_top_layout.animate().alpha(0).setDuration(500).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    // With showNaviAlways set, the layout keeps VISIBLE status after the fade.
                    if ( showNaviAlways == true)
                        war_top_layout.setVisibility(View.VISIBLE);
                    else
                        war_top_layout.setVisibility(View.INVISIBLE);
                }
            });

            war_bottom_layout.animate().alpha(0).setDuration(500).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);

                    if ( showNaviAlways == true)
                        war_bottom_layout.setVisibility(View.VISIBLE);
                    else
                        war_bottom_layout.setVisibility(View.INVISIBLE);
                }
            });
        }
    }

    public void checkVerifyPermission() {
        // AR needs both camera and storage access. If either one is missing, the request path
        // runs.
        if ((checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED)
                && (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)) {

            startAR(mDBA_arfile_name);
        } else {

            // If the user has refused before, the explanation dialog is shown first, and its
            // button makes the same request.
            if (shouldShowRequestPermissionRationale(Manifest.permission.CAMERA) ||
                    shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                CLog.d("ijk_war", "deny was true");
                showPermissionRequestDialog();
            } else {
                CLog.d("ijk_war", "deny was false");
                String[] permissionArr = new String[]{Manifest.permission.CAMERA,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE};

                // Request code 1 is the code onRequestPermissionsResult checks for.
                requestPermissions(permissionArr, 1);
            }
        }
    }

    private void showPermissionRequestDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.com_03);
        builder.setMessage(R.string.war_97).setCancelable(false).setPositiveButton(R.string.com_02, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                String[] permissionArr = new String[]{Manifest.permission.CAMERA,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE};

                requestPermissions(permissionArr, 1);
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
        return;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        boolean is_granted_permission = false;
        // An empty result array, which happens when the request is interrupted, starts nothing.
        if (requestCode == 1 && grantResults.length > 0) {
            for (int i = 0; i < grantResults.length; i++) {
                CLog.d("ijk_war", "grantResults["+i+"] is " + grantResults[i]);
                // AR starts only if every requested permission was granted. One denial stops the
                // loop.
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    is_granted_permission = true;
                } else {
                    is_granted_permission = false;
                    break;
                }
            }
            if (is_granted_permission) {
                startAR(mDBA_arfile_name);
            }
        }

    }

    private String arNumberSave;

    private void startAR(String arNumber) {
        Intent intent = new Intent(getApplicationContext(), UnitySupportActivity.class);

        intent.putExtra("filePath", "file://"+getContentsPathForAR());
        intent.putExtra("sceneNum", arNumber);

        // The title number chooses the asset bundle. A title not listed here sends no bundleName
        // extra.
        if ( mDBA_title.equals("18"))
            intent.putExtra("bundleName", "ictsuwon");
        else if ( mDBA_title.equals("19"))
            intent.putExtra("bundleName", "ictsuwon2");
        else if ( mDBA_title.equals("20"))
            intent.putExtra("bundleName", "ictsuwon3");
        else if ( mDBA_title.equals("28"))
            intent.putExtra("bundleName", "ictsuwon4");
        else if ( mDBA_title.equals("21"))
            intent.putExtra("bundleName", "cw");
        else if ( mDBA_title.equals("22"))
            intent.putExtra("bundleName", "kj");
        else if ( mDBA_title.equals("23"))
            intent.putExtra("bundleName", "ojh2");
        else if ( mDBA_title.equals("24"))
            intent.putExtra("bundleName", "tb");
        else if ( mDBA_title.equals("25"))
            intent.putExtra("bundleName", "ul");
        else if ( mDBA_title.equals("26"))
            intent.putExtra("bundleName", "ycs");
        else if ( mDBA_title.equals("27"))
            intent.putExtra("bundleName", "yks");
        else if ( mDBA_title.equals("29"))
            intent.putExtra("bundleName", "ojh");
        else if ( mDBA_title.equals("30"))
            intent.putExtra("bundleName", "cw2");
        else if ( mDBA_title.equals("31"))
            intent.putExtra("bundleName", "cw3");
        else if ( mDBA_title.equals("32"))
            intent.putExtra("bundleName", "tb2");

        intent.putExtra("ThisIsNoMission", true);

        String ar_time = ((PelrolixConfig.EduConf) PelrolixConfig.instance().getGlobalEC().get(PelrolixConfig.instance().getGlobalCP().g_EduListIndex)).g_ar_time_out;
        String param = ((PelrolixConfig.EduConf) PelrolixConfig.instance().getGlobalEC().get(PelrolixConfig.instance().getGlobalCP().g_EduListIndex)).g_other_info;
        ParserJson parser = new ParserJson();
        // AR 번호가 ar_no_time 목록에 있으면 AR 시간 제한을 두지 않습니다.
        if ( param != null && param.equals("") == false && param.equals("null") == false && param != null) {
            try {
                JSONObject arObject = new JSONObject(param);

                String ar_no_time = arObject.getString("ar_no_time");
                ArrayList<String> listAr = parser.parsingArray(ar_no_time);
                for (int i = 0; i < listAr.size(); i++) {
                    String itemAr = listAr.get(i);
                    if (itemAr.equals(arNumber)) {
                        CLog.d("ijk_ict", "AutoStart - arNumber is no ar time - " + arNumber);
                        // The value "0" disables the time limit for this AR number.
                        ar_time = "0";
                        break;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        intent.putExtra("AutoStart", ar_time);
        CLog.d("ijk_ict", "AutoStart is " + ar_time);

        intent.putExtra("remain_time", remain_time);


        // The AR number is kept so it is still available when result 778 comes back.
        arNumberSave = arNumber;
        startActivityForResult(intent, 778);
    }

    private String getContentsPathForAR() {
        String result = null;
        int nSelEduListIndex = PelrolixConfig.instance().getGlobalCP().g_EduListIndex;
        String file_version = ((PelrolixConfig.EduConf) PelrolixConfig.instance().getGlobalEC().get(nSelEduListIndex)).g_file_version;
        String contentsPath = getApplicationContext().getFilesDir()+"/soldelix/"+"war_contents"+"/"+((PelrolixConfig.EduConf) PelrolixConfig.instance().getGlobalEC().get(nSelEduListIndex)).g_edu_code;
        String saveFileVersionPath = contentsPath + "/" + file_version;

        result = saveFileVersionPath + "/android/";
        return result;
    }

    private String getContentsPathForMapFolder() {
        String result = null;
        int nSelEduListIndex = PelrolixConfig.instance().getGlobalCP().g_EduListIndex;
        String file_version = ((PelrolixConfig.EduConf) PelrolixConfig.instance().getGlobalEC().get(nSelEduListIndex)).g_file_version;
        String contentsPath = getApplicationContext().getFilesDir()+"/soldelix/"+"war_contents"+"/"+((PelrolixConfig.EduConf) PelrolixConfig.instance().getGlobalEC().get(nSelEduListIndex)).g_edu_code;
        String saveFileVersionPath = contentsPath + "/" + file_version;

        result = saveFileVersionPath + "/map/";

        return result;
    }

    /**
     * Returns -1 for empty input or for a page with no match.
     */
    private int getARNo(String file_name) {

        int result = -1;

        if ( file_name == null || file_name.equals(""))
            return result;

        if ( mDBA_ar_page == null || mDBA_ar_page.equals(""))
            return result;

        // This expects a name with an extension. For example, "12.png" becomes "12", which is then
        // looked up in ar_page_array.
        int idx = file_name.lastIndexOf(".");
        String file_name_result = file_name.substring(0, idx);

        String s1 = file_name_result;

        for ( int i = 0; i < ar_page_array.length; i++) {
            String page_number = ar_page_array[i];
            String s2 = page_number;

            if ( s1.equals(s2)) {
                // ar_page_array and ar_no_array are parallel, so the match at index i returns
                // ar_no_array[i].
                result = ar_no_array[i];
                break;
            }
        }

        return result;
    }

    private void startMusic(String file_name) {

        if ( file_name == null || file_name.equals(""))
            return;

        int idx = file_name.lastIndexOf(".");
        String file_name_result = file_name.substring(0, idx);

        // The sound file shares the base name of the given file, with ".mp3" appended, for example
        // "12.png" becomes "12.mp3".
        pathImage = getContentsPath() + file_name_result + ".mp3";

        CLog.d("ijk_ict", "mp3 is " + pathImage);

        imgFile= new File(pathImage);
        if(imgFile!=null){
            // The first call creates an already prepared player. Later calls reuse it.
            if ( mp == null) {
                mp = MediaPlayer.create(getApplicationContext(), Uri.fromFile(imgFile));
                if (mp != null) {
                    mp.setLooping(false);
                    mp.start();
                }
            } else {
                // The player must be reset to the idle state before setDataSource is called again.
                mp.reset();

                try {
                    mp.setDataSource(pathImage);
                    mp.prepare();
                    mp.start();
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }
        }


        // Vibration is keyed by the same base name, without its extension.
        playVibrate(file_name_result);
    }

    private void stopMusic() {
        if ( mp != null)
            mp.stop();
    }

    private void pauseMusic() {
        if ( mp != null)
            mp.pause();
    }

    private void resumeMusic () {

        if ( mp != null) {

            // Playback resumes from the position where the player was paused.
            if ( mp.isPlaying() == false) {

                int lastPlayTime = mp.getCurrentPosition();
                mp.seekTo(lastPlayTime);
                mp.start();
            }
        }
    }

    private void playVibrate(String file_name) {

        if ( vibrator == null)
            return;

        // mDBA_vibrate is a JSON object that maps base file names to arrays of millisecond
        // timings.
        if ( mDBA_vibrate == null || mDBA_vibrate.equals(""))
            return;

        // Any earlier pattern is stopped before a new one is looked up.
        vibrator.cancel();

        String s1 = mDBA_vibrate;
        boolean vibrateFind = false;

        try {
            JSONObject jObj = new JSONObject(s1);

            vibrateArraySize = jObj.length();

            for ( int i = 0; i < vibrateArraySize; i++) {

                String key = file_name;
                // A missing key throws JSONException, so no vibration happens for that file.
                JSONArray ja = jObj.getJSONArray(key);

                if ( ja != null) {

                    int vibrateCount = ja.length();
                    timings = new long[vibrateCount];

                    for ( int j = 0; j < vibrateCount; j++) {
                        long val = ja.getLong(j);
                        timings[j] = val;
                    }

                    vibrateFind = true;
                    break;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if ( vibrateFind == true)
            vibrator.vibrate(timings, -1);
    }

    private void stopVibrate() {
        if ( vibrator != null)
            vibrator.cancel();
    }

    private void saveUsedHintCount(int count) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();

        int g_EduListIndex = PelrolixConfig.instance().getGlobalCP().g_EduListIndex;
        String g_edu_code = PelrolixConfig.instance().getGlobalEC().get(g_EduListIndex).g_edu_code;

        // The hint count is stored per user email and per edu code. commit writes synchronously.
        editor.putInt(PelrolixConfig.instance().getEmailId()+"_hint_used_count_"+g_edu_code, count);
        editor.commit();
    }

    private int getUsedHintCount() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        int g_EduListIndex = PelrolixConfig.instance().getGlobalCP().g_EduListIndex;
        String g_edu_code = PelrolixConfig.instance().getGlobalEC().get(g_EduListIndex).g_edu_code;

        return sp.getInt(PelrolixConfig.instance().getEmailId()+"_hint_used_count_"+g_edu_code, 0);
    }

    private void saveHintUsedBefore(boolean used) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();

        int g_EduListIndex = PelrolixConfig.instance().getGlobalCP().g_EduListIndex;
        String g_edu_code = PelrolixConfig.instance().getGlobalEC().get(g_EduListIndex).g_edu_code;

        // The flag for whether a hint was used is stored per user, per edu code and per mission
        // index.
        editor.putBoolean(PelrolixConfig.instance().getEmailId()+"_hint_use_or_not_"+g_edu_code+"_"+ mission_index, used);
        editor.commit();
    }

    private boolean getHintUsedBefore() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        int g_EduListIndex = PelrolixConfig.instance().getGlobalCP().g_EduListIndex;
        String g_edu_code = PelrolixConfig.instance().getGlobalEC().get(g_EduListIndex).g_edu_code;

        // Defaults to false when nothing has been saved.
        return sp.getBoolean(PelrolixConfig.instance().getEmailId()+"_hint_use_or_not_"+g_edu_code+"_"+ mission_index, false);
    }



}
