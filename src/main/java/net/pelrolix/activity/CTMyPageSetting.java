/*
 * Builds a settings screen whose rows come from a string array. The rows let the user log out,
 * delete the account, clear downloaded content, see the app version, toggle a navigation-key
 * preference and, through a hidden tap counter, flip a debug flag. onCreate inflates one row per
 * title and wires each title to a branch chosen by its index, so the array order and the index
 * checks must stay in step. The account rows open a confirmation dialog, show a shared progress
 * dialog and post to the server; the response handlers dismiss that dialog and, on success, clear
 * stored login data and finish with result code 801. The content row measures and deletes files
 * under the app's files directory, with the totalMemory field as the state shared between
 * measuring and the click check.
 */
package net.pelrolix.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import soldelix.apiclass.PelrolixConfig;

import java.io.File;

import net.pelrolix.R;
import net.pelrolix.intro.Intro;
import net.pelrolix.util.CLog;
import net.pelrolix.util.PelrolixUtil;

import org.apache.http.Header;
import org.json.JSONObject;

public class CTMyPageSetting extends AppCompatActivity {
    /**
     * Result code handed to the calling activity through setResult after a successful logout or
     * account deletion, so the caller can tell this outcome from a plain back press.
     */
    private final static int CT_LOG_OUT_SUCCESS = 801;

    private ImageButton ib_ct_detail_view_back;

    private LinearLayout ct_my_page_setting_layout;

    private AlertDialog.Builder builderAutoClear;
    private AlertDialog alertDialogExpire;
    private ProgressDialog HProgressDialog;

    /**
     * Path relative to the app's internal files directory; onCreate joins it to getFilesDir() to
     * form dirPath2, the root that is measured and cleared.
     */
    public final static String DOWNLOAD_SAVE_PATH = "soldelix/war_contents";

    /**
     * Value view of row 2, kept so deleteContentsAll can rewrite the size after clearing.
     */
    private TextView save_ct_my_page_setting_list_value;
    private String dirPath2;
    /**
     * Byte total of the last folderMemoryCheck run; the row 2 click only opens the clear dialog
     * when it is above zero.
     */
    private long totalMemory = 0;

    private TextView navi_key_on_off;

    /**
     * Counts taps on the version row and goes back to zero when it reaches ten.
     */
    private int debugModeCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.ct_my_page_setting);

        // With no global EC entries the task's activities are closed, Intro is started and the
        // process is killed, so the else branch that builds the rows is never reached.
        if (PelrolixConfig.instance().getGlobalEC() == null || PelrolixConfig.instance().getGlobalEC().size() == 0) {
            CLog.d("ijk_ct", "payment error 14");

            finishAffinity();

            Intent intent = new Intent(CTMyPageSetting.this, Intro.class);
            startActivity(intent);
            System.exit(0);
        }
        else {

            dirPath2 = getApplicationContext().getFilesDir() + "/" + DOWNLOAD_SAVE_PATH;

            ib_ct_detail_view_back = (ImageButton) findViewById(R.id.ib_ct_detail_view_back);
            ib_ct_detail_view_back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });

            ct_my_page_setting_layout = (LinearLayout) findViewById(R.id.ct_my_page_setting_layout);

            // Each title becomes one inflated row, and its index selects both the value shown and
            // the click action: 0 logout, 1 account deletion, 2 stored content size, 3 version
            // name, 4 navigation-key toggle. Reordering the array therefore changes behaviour.
            String[] menuTitles;
            menuTitles = getResources().getStringArray(R.array.ct_string_arrary_1);

            for (int i = 0; i < menuTitles.length; i++) {
                // Copied into a final local so each anonymous listener captures its own row index
                // rather than the loop variable.
                final int selectedIndex = i;

                View view = View.inflate(this, R.layout.ct_my_page_setting_list, null);

                TextView ct_my_page_setting_list = (TextView) view.findViewById(R.id.ct_my_page_setting_list);
                ct_my_page_setting_list.setText(menuTitles[i]);

                TextView ct_my_page_setting_list_value = (TextView) view.findViewById(R.id.ct_my_page_setting_list_value);

                // Kept in a field because the row 4 click handler runs later and must update this
                // same view.
                if (i == 4) {
                    navi_key_on_off = (TextView) view.findViewById(R.id.ct_my_page_setting_list_value);

                }

                if (i == 2) {
                    // Computing the size here also sets totalMemory, which the row 2 click checks
                    // before offering to clear.
                    ct_my_page_setting_list_value.setText(getLocalTotalMemory());
                    save_ct_my_page_setting_list_value = ct_my_page_setting_list_value;
                }
                else if (i == 3) {
                    // If the package lookup fails, pi stays null and the row shows the fallback
                    // text instead of a version.
                    PackageInfo pi = null;
                    try {
                        pi = getPackageManager().getPackageInfo(getPackageName(), 0);
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }

                    if (pi != null)
                        ct_my_page_setting_list_value.setText(pi.versionName);
                    else
                        ct_my_page_setting_list_value.setText("No");
                }
                else if (i == 4) {
                    if (getShowNaviAlways())
                        navi_key_on_off.setText("ON");
                    else
                        navi_key_on_off.setText("OFF");
                }


                // The listener is on the title view only, so taps on the value text beside it are
                // not handled.
                ct_my_page_setting_list.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CLog.d("ijk_ct", "CTMyPageSetting selectedIndex is " + selectedIndex);

                        if (selectedIndex == 0) {
                            String loginWay = PelrolixUtil.PreferenceUtil.getCTLoginWay(CTMyPageSetting.this);

                            // Both login ways lead to the same logout dialog; only the message
                            // differs. For nonmember logins the message also depends on whether
                            // only nonmember use is configured.
                            if (loginWay.equals("nonmember")) {
                                if (PelrolixConfig.instance().useOnlyNonMember())
                                    showLogOutForNonMember(getString(R.string.ct_string_156));
                                else
                                    showLogOutForNonMember(getString(R.string.ct_string_81));
                            }
                            else
                                showLogOutForNonMember(getString(R.string.ct_string_82));
                        }
                        else if (selectedIndex == 1) {
                            showDeleteId(getString(R.string.ct_string_115));
                        }
                        else if (selectedIndex == 2) {
                            // When the last measurement found zero bytes, or the folder did not
                            // exist, the tap does nothing.
                            if (totalMemory > 0)
                                showDeleteContents(getString(R.string.ct_string_128));
                        }
                        else if (selectedIndex == 3) {
                            // Hidden toggle: ten taps on the version row switch debug mode
                            if (PelrolixConfig.instance().enableDebugMode()) {
                                // Taps only count while the config allows debug mode; on the tenth
                                // the counter restarts and the dialog appears.
                                debugModeCount++;
                                CLog.d("ijk", "debugModeCount is " + debugModeCount);
                                if (debugModeCount == 10) {
                                    debugModeCount = 0;

                                    String debugMode;

                                    // The format string takes two values, filled as current state
                                    // then new state, e.g. "ON", "OFF" when debug mode is
                                    // currently on.
                                    String string = getString(R.string.ct_string_176);
                                    if (getDebugMode())
                                        debugMode = String.format(string, "ON", "OFF");
                                    else
                                        debugMode = String.format(string, "OFF", "ON");

                                    showDebugMode(debugMode);
                                }
                            }
                        }
                        else if (selectedIndex == 4) {
                            // Reads the stored flag, writes its opposite and sets the label to
                            // match, so the view and the preference stay in step.
                            if (getShowNaviAlways()) {
                                setShowNaviAlways(false);
                                navi_key_on_off.setText("OFF");
                            }
                            else {
                                setShowNaviAlways(true);
                                navi_key_on_off.setText("ON");
                            }
                        }
                    }
                });

                // The account deletion row is still inflated and wired, but hidden when only
                // nonmember use is configured.
                if (PelrolixConfig.instance().useOnlyNonMember() && i == 1)
                    view.setVisibility(View.GONE);

                ct_my_page_setting_layout.addView(view);
            }
        }
    }

    /**
     * Posts a logout request identified by the device id from getUniqueId. JsonHttpResponseHandler
     * takes the reply and dismisses the progress dialog that the confirm button showed.
     */
    private void sendLogOut() {
        RequestParams params = new RequestParams();
        AsyncHttpClient client = new AsyncHttpClient();
        params.put("type", "logout");

        String bt_mac_str = getUniqueId();
        CLog.d("ijk", "Logout bt mac is " + bt_mac_str);
        params.put("device_id", bt_mac_str);

        // The address is built from the configured prefix and passed through jspConvertToDo before
        // posting.
        client.post(PelrolixUtil.jspConvertToDo(PelrolixConfig.instance().getPrefixURL() + "login/logout.jsp"), params, new JsonHttpResponseHandler());
        CLog.d("ijk", "sendLogOut request!!!");
    }

    /**
     * Receives the logout reply as text and parses it as JSON itself.
     */
    private class JsonHttpResponseHandler extends TextHttpResponseHandler {
        /**
         * A network or HTTP failure shows the generic error toast and dismisses the progress
         * dialog; stored login data is left unchanged.
         */
        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            CLog.d("ijk", "sendLogOut response fail!!!");
            Toast.makeText(getApplicationContext(), R.string.war_55, Toast.LENGTH_SHORT).show();
            dismissProgressDialog();
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, String responseString) {
            try {
                // The reply must hold result, result_desc and type. If any is missing or the body
                // is not JSON, the catch below only dismisses the progress dialog and shows no
                // toast.
                JSONObject jsonObject = new JSONObject(responseString);

                int result = jsonObject.getInt("result");
                String result_desc = jsonObject.getString("result_desc");
                String type = jsonObject.getString("type");

                CLog.d("ijk", "sendLogOut response result:" + result + "/result_desc:" + result_desc + "/type:" + type);

                // Any nonzero result is handled as a failure, with the same toast as a network
                // error.
                if (result != 0) {
                    dismissProgressDialog();
                    Toast.makeText(getApplicationContext(), R.string.war_55, Toast.LENGTH_SHORT).show();
                }
                else {
                    dismissProgressDialog();
                    // On success the session code goes back to the initial value, the stored
                    // passwords and login way are overwritten with empty strings, and the screen
                    // finishes with CT_LOG_OUT_SUCCESS.
                    PelrolixConfig.instance().getGlobalUC().g_session_code = PelrolixConfig.get_manager_initial_session_code();
                    PelrolixUtil.PreferenceUtil.setCTMemberPw(CTMyPageSetting.this, "");
                    PelrolixUtil.PreferenceUtil.setCTNonMemberPw(CTMyPageSetting.this, "");
                    PelrolixUtil.PreferenceUtil.setCTLoginWay(CTMyPageSetting.this, "");

                    Toast.makeText(getApplicationContext(), R.string.ct_string_8, Toast.LENGTH_SHORT).show();

                    setResult(CT_LOG_OUT_SUCCESS);
                    finish();
                }
            } catch(Exception e) {
                dismissProgressDialog();
            }
        }
    }

    /**
     * Returns a device identifier by trying sources in order: the Bluetooth adapter address, then
     * the secure bluetooth_address setting, then CTLogin.getMacAddr(), then ANDROID_ID. Each later
     * source is tried only while the value so far is null or, for the adapter address, equals the
     * masked value.
     */
    private String getUniqueId() {
        String btMacAddress = "";
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        if (mBluetoothAdapter == null) {
            // Without an adapter the fixed literal is used; it is neither null nor the masked
            // value, so the fallbacks below are skipped.
            btMacAddress = "soldelixEmulator6164!";
        } else {
            btMacAddress = mBluetoothAdapter.getAddress();
        }

        // Fall back to other identifiers when the Bluetooth address is unavailable or masked
        if (btMacAddress == null || btMacAddress.equals("02:00:00:00:00:00")) {
            btMacAddress = Settings.Secure.getString(this.getContentResolver(), "bluetooth_address");

            if (btMacAddress == null) {
                btMacAddress = CTLogin.getMacAddr();
            }

            if (btMacAddress == null)
                btMacAddress = Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID);
        }

        CLog.d("ijk", "GCMIntentService bt mac is " + btMacAddress);

        return btMacAddress;
    }

    /**
     * Creates the dialog once and reuses it for every later message. It cannot be cancelled by
     * back or an outside touch, so it stays up until a response handler or deleteContentsAll
     * dismisses it.
     */
    private void showProgressDialog(String message) {
        if (HProgressDialog == null) {
            HProgressDialog = new ProgressDialog(this);
            HProgressDialog.setCancelable(false);
            HProgressDialog.setCanceledOnTouchOutside(false);
        }

        HProgressDialog.setMessage(message);
        HProgressDialog.show();
    }

    /**
     * Does nothing when no progress dialog has been created yet.
     */
    private void dismissProgressDialog() {
        if (HProgressDialog != null)
            HProgressDialog.dismiss();
    }

    /**
     * Shows the logout confirmation, used for member and nonmember logins alike. Confirming shows
     * the progress dialog and sends the request; the negative button or back closes it.
     */
    private void showLogOutForNonMember(String comment) {
        builderAutoClear = new AlertDialog.Builder(this);
        builderAutoClear.setTitle(R.string.csf_op17);
        builderAutoClear.setMessage(comment);
        builderAutoClear.setCancelable(true);

        builderAutoClear.setPositiveButton(R.string.csf_op3, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                showProgressDialog(getString(R.string.ct_string_9));

                sendLogOut();
            }
        });

        builderAutoClear.setNegativeButton(R.string.csf_op4, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        // The back key cancels the dialog; returning false leaves the key event unconsumed.
        builderAutoClear.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dialog.cancel();
                }
                return false;
            }
        });

        // builderAutoClear and alertDialogExpire are shared by all four dialog methods, so each
        // call replaces the references left by the previous one.
        alertDialogExpire = builderAutoClear.create();
        alertDialogExpire.show();
    }

    /**
     * Same dialog shape as the logout one, but confirming sends the account deletion request.
     */
    private void showDeleteId(String comment) {
        builderAutoClear = new AlertDialog.Builder(this);
        builderAutoClear.setTitle(R.string.ct_string_114);
        builderAutoClear.setMessage(comment);
        builderAutoClear.setCancelable(true);

        builderAutoClear.setPositiveButton(R.string.csf_op3, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                showProgressDialog(getString(R.string.ct_string_130));

                sendDeleteId();
            }
        });

        builderAutoClear.setNegativeButton(R.string.csf_op4, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        builderAutoClear.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dialog.cancel();
                }
                return false;
            }
        });

        alertDialogExpire = builderAutoClear.create();
        alertDialogExpire.show();
    }

    /**
     * setCancelable(false) stops outside touches and default back handling, but the key listener
     * below still cancels on back. Confirming flips the stored debug flag, closes the task, starts
     * Intro and kills the process.
     */
    private void showDebugMode(String comment) {
        builderAutoClear = new AlertDialog.Builder(this);
        builderAutoClear.setTitle(R.string.ct_string_177);
        builderAutoClear.setMessage(comment);
        builderAutoClear.setCancelable(false);

        builderAutoClear.setPositiveButton(R.string.csf_op3, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                if (getDebugMode())
                    setDebugMode(false);
                else
                    setDebugMode(true);

                finishAffinity();

                Intent intent = new Intent(CTMyPageSetting.this, Intro.class);
                startActivity(intent);
                System.exit(0);
            }
        });

        builderAutoClear.setNegativeButton(R.string.csf_op4, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        builderAutoClear.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dialog.cancel();
                }
                return false;
            }
        });

        alertDialogExpire = builderAutoClear.create();
        alertDialogExpire.show();
    }

    /**
     * Posts the account deletion request with the current session code and email id. On result 0
     * JsonHttpResponseHandlerDelete clears the same login data as logout and finishes with
     * CT_LOG_OUT_SUCCESS.
     */
    private void sendDeleteId() {
        RequestParams params = new RequestParams();
        AsyncHttpClient client = new AsyncHttpClient();
        params.put("type", "memberShipDelete");
        params.put("session", PelrolixConfig.instance().getGlobalUC().g_session_code);
        params.put("user_email", PelrolixConfig.instance().getEmailId());
        client.post(PelrolixUtil.jspConvertToDo(PelrolixConfig.instance().getPrefixURL() + "user/memberShipDelete.jsp"), params, new JsonHttpResponseHandlerDelete());
        CLog.d("ijk_ct", "memberShipDelete request!!!");
    }

    private class JsonHttpResponseHandlerDelete extends TextHttpResponseHandler {
        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            CLog.d("ijk_ct", "memberShipDelete response fail!!!");
            Toast.makeText(getApplicationContext(), R.string.war_55, Toast.LENGTH_SHORT).show();
            dismissProgressDialog();
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, String responseString) {
            try {
                // Same parsing rules as the logout handler: a missing field or a non-JSON body
                // only dismisses the progress dialog.
                JSONObject jsonObject = new JSONObject(responseString);

                int result = jsonObject.getInt("result");
                String result_desc = jsonObject.getString("result_desc");
                String type = jsonObject.getString("type");

                CLog.d("ijk_ct", "memberShipDelete response result:" + result + "/result_desc:" + result_desc + "/type:" + type);

                if (result != 0) {
                    dismissProgressDialog();
                    Toast.makeText(getApplicationContext(), R.string.war_55, Toast.LENGTH_SHORT).show();
                }
                else {
                    dismissProgressDialog();
                    PelrolixConfig.instance().getGlobalUC().g_session_code = PelrolixConfig.get_manager_initial_session_code();
                    PelrolixUtil.PreferenceUtil.setCTMemberPw(CTMyPageSetting.this, "");
                    PelrolixUtil.PreferenceUtil.setCTNonMemberPw(CTMyPageSetting.this, "");
                    PelrolixUtil.PreferenceUtil.setCTLoginWay(CTMyPageSetting.this, "");

                    Toast.makeText(getApplicationContext(), R.string.ct_string_116, Toast.LENGTH_SHORT).show();

                    setResult(CT_LOG_OUT_SUCCESS);
                    finish();
                }
            } catch(Exception e) {
                dismissProgressDialog();
            }
        }
    }

    /**
     * Measures dirPath2 and formats the size, leaving the byte count in totalMemory as a side
     * effect.
     */
    private String getLocalTotalMemory() {
        CLog.d("ijk_ct", "getLocalTotalMemory!!!");
        return formatMemorySize(folderMemoryCheck(dirPath2));
    }

    /**
     * Sums file lengths under dirName, recursing into subfolders. A missing or unreadable folder
     * makes listFiles return null, which gives 0 with totalMemory already reset.
     */
    private long folderMemoryCheck(String dirName){
        totalMemory = 0;
        File f= new File(dirName);
        File[] fileList = f.listFiles();
        if (fileList == null)
            return 0;
        else {
            for (File temp : fileList){
                if (temp.isDirectory()){
                    // Each recursive call resets the field to zero, but the left operand is read
                    // before the call runs. This level's partial sum is kept and the child's total
                    // is added to it, so the field ends holding the top-level total.
                    totalMemory = totalMemory + folderMemoryCheck(temp.getAbsolutePath());
                }
                else {
                    totalMemory = totalMemory + temp.length();
                }
            }
        }

        return totalMemory;
    }

    /**
     * Picks KB, MB or GB, dividing by 1024 at each step, and rounds to whole units. Example:
     * 5,000,000 bytes gives 5,000,000 / 1024 = 4882, then 4882 / 1024 ≈ 4.77, shown as "5MB".
     * Sizes below 1024 bytes leave kb at 0.0 and show "0KB".
     */
    private String formatMemorySize(long size){
        String value;
        double kb = 0.0;

        if(size >= 1024) {
            // The long division runs before the cast, so any fraction of a KB is dropped: 1536
            // bytes gives 1.0, shown as "1KB".
            kb = (double)(size / 1024);
            if(kb >= 1024.0){
                kb = kb / 1024.0;
                if(kb >= 1024.0){
                    kb = kb / 1024.0;
                    value = "GB";
                }
                else
                    value = "MB";
            }
            else
                value = "KB";
        } else {
            value = "KB";
        }

        return new StringBuilder(String.format("%.0f", kb)).append(value).toString();
    }

    /**
     * Confirming shows the progress dialog and deletes everything under dirPath2.
     */
    private void showDeleteContents(String comment) {
        builderAutoClear = new AlertDialog.Builder(this);
        builderAutoClear.setTitle(R.string.ct_string_129);
        builderAutoClear.setMessage(comment);
        builderAutoClear.setCancelable(true);

        builderAutoClear.setPositiveButton(R.string.csf_op3, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                showProgressDialog(getString(R.string.ct_string_131));
                deleteContentsAll();
            }
        });

        builderAutoClear.setNegativeButton(R.string.csf_op4, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        builderAutoClear.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dialog.cancel();
                }
                return false;
            }
        });

        alertDialogExpire = builderAutoClear.create();
        alertDialogExpire.show();
    }

    /**
     * Deletes the folder, then measures it again and updates row 2's value. Once the folder is
     * gone, the new measurement also sets totalMemory to 0, so row 2's click stops offering to
     * clear.
     */
    private void deleteContentsAll() {
        CLog.d("ijk_ct", "deleteContentsAll!!!");
        removeDir(dirPath2);
        save_ct_my_page_setting_list_value.setText(getLocalTotalMemory());
        Toast.makeText(getApplicationContext(), R.string.ct_string_132, Toast.LENGTH_SHORT).show();
        dismissProgressDialog();
    }

    /**
     * Deletes the tree under path and then the folder itself. Children go first because
     * File.delete does not remove a directory that still has entries, and failed deletes are not
     * reported.
     */
    private void removeDir(String path) {
        File file = new File(path);

        if(file.exists()) {
            File[] childFileList = file.listFiles();
            if (childFileList != null) {
                for(File childFile : childFileList) {
                    if(childFile.isDirectory()) {
                        removeSubDir(childFile.getAbsolutePath());
                    }
                    else {
                        childFile.delete();
                    }
                }
            }

            file.delete();
        }
    }

    /**
     * Recursive helper for subfolders, deleting children first and then the folder.
     */
    private void removeSubDir(String path) {
        File file = new File(path);
        if(file.exists()) {
            File[] childFileList = file.listFiles();

            for(File childFile : childFileList){
                if(childFile.isDirectory())
                    removeSubDir(childFile.getAbsolutePath());
                else
                    childFile.delete();
            }

            file.delete();
        }
    }

    /**
     * commit writes the preference synchronously; its boolean result is ignored.
     */
    private void setShowNaviAlways(boolean b) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        SharedPreferences.Editor e = sharedPref.edit();
        e.putBoolean("show_navi_key_always", b);
        e.commit();
    }

    /**
     * Returns false when the key was never written.
     */
    private boolean getShowNaviAlways() {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        boolean value = sharedPref.getBoolean("show_navi_key_always", false);

        return value;
    }

    private void setDebugMode(boolean b) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        SharedPreferences.Editor e = sharedPref.edit();
        e.putBoolean("debug_mode", b);
        e.commit();
    }

    /**
     * Returns false until the hidden dialog has stored a value, so debug mode starts off.
     */
    private boolean getDebugMode() {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        boolean value = sharedPref.getBoolean("debug_mode", false);

        return value;
    }
}
