/*
 * Runs a member login screen. The ID and password fields are prefilled from saved preferences, and
 * the confirm button trims both, checks that neither is empty, shows a blocking progress dialog
 * and calls callLogin. callLogin encrypts the password, collects a device identifier and a push
 * token, and posts them. On result 0, JsonHttpResponseHandler stores the session in the shared
 * global config and sends message 1 to handlerWar, which saves the credentials and starts
 * requestUserName. That request's handler fills in the user's name and codes and sends message 2,
 * which finishes with result 801; every failure path instead dismisses the dialog and shows a
 * toast.
 */
package net.pelrolix.activity;

import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.iid.FirebaseInstanceId;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import soldelix.apiclass.PelrolixConfig;
import soldelix.parserjson.ParserJson;

import java.sql.Date;
import java.text.SimpleDateFormat;

import net.pelrolix.R;
import net.pelrolix.util.CLog;
import net.pelrolix.util.PelrolixUtil;

import org.apache.http.Header;
import org.json.JSONObject;

public class CTTabFragmentMember extends AppCompatActivity {
    /**
     * Passed to setResult only after both the login request and the user lookup succeed, so the
     * launching activity receives it as the result code.
     */
    private static final int CT_LOGIN_MEMBER_SUCCESS = 801;

    private ImageButton ib_ct_login_back;
    private TextView ct_find_pw_go;
    private EditText et_non_member_name;
    private EditText et_non_member_pw;
    private Button bt_non_member_ok;
    /**
     * Recomputed by getUniqueId on every login attempt and sent as device_id.
     */
    private String uniqueBTMacAddress;

    /**
     * userId and userPassword are captured in callLogin from the trimmed fields and written to
     * preferences only after the server answers with result 0.
     */
    private String userId;
    private String userPassword;
    /**
     * Created lazily and then reused, so repeated login attempts show the same dialog instead of
     * stacking new ones.
     */
    private ProgressDialog HProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ct_tab_fragment_member);

        ct_find_pw_go = (TextView)findViewById(R.id.ct_find_pw_go);
        ct_find_pw_go.setPaintFlags(ct_find_pw_go.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        ct_find_pw_go.setOnClickListener(new Button.OnClickListener(){
            @Override
            public void onClick(View v) {
                Intent find_pw = new Intent(getApplicationContext(), CTFindPasswordEmail.class);
                startActivity(find_pw);

            }
        });

        et_non_member_name = (EditText) findViewById(R.id.et_non_member_name);
        et_non_member_pw = (EditText) findViewById(R.id.et_non_member_pw);
        // Values saved by an earlier successful login are restored here, and the caret is moved to
        // the end of each restored text.
        if(PelrolixUtil.PreferenceUtil.getCTMemberId(CTTabFragmentMember.this) != null) {
            et_non_member_name.setText(PelrolixUtil.PreferenceUtil.getCTMemberId(CTTabFragmentMember.this));
            et_non_member_name.setSelection(et_non_member_name.length());
        }
        if(PelrolixUtil.PreferenceUtil.getCTMemberPw(CTTabFragmentMember.this) != null) {
            et_non_member_pw.setText(PelrolixUtil.PreferenceUtil.getCTMemberPw(CTTabFragmentMember.this));
            et_non_member_pw.setSelection(et_non_member_pw.length());
        }
        bt_non_member_ok = (Button) findViewById(R.id.bt_non_member_ok);
        bt_non_member_ok.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // The trimmed text is written back so the value sent and later saved has no
                // surrounding whitespace; setSelection follows because setText resets the caret.
                et_non_member_name.setText(et_non_member_name.getText().toString().trim());
                et_non_member_pw.setText(et_non_member_pw.getText().toString().trim());
                et_non_member_name.setSelection(et_non_member_name.length());
                et_non_member_pw.setSelection(et_non_member_pw.length());

                // The name is checked before the password, so with both fields empty only the
                // log_op8 toast appears.
                if(et_non_member_name.getText().toString().equals("") != true) {

                    if(et_non_member_pw.getText().toString().equals("") != true) {

                        // The dialog cannot be cancelled, which blocks further presses until one
                        // of the response paths dismisses it.
                        showProgressDialog();
                        callLogin();

                    } else {
                        Toast.makeText(getApplicationContext(), R.string.log_op9, Toast.LENGTH_SHORT).show();
                    }

                } else {
                    Toast.makeText(getApplicationContext(), R.string.log_op8, Toast.LENGTH_SHORT).show();
                }

            }
        });

        ib_ct_login_back = (ImageButton)findViewById(R.id.ib_ct_login_back);
        ib_ct_login_back.setOnClickListener(new Button.OnClickListener(){
            @Override
            public void onClick(View v) {
                // Closing through this button sets no result, unlike the success path in
                // handlerWar.
                CTTabFragmentMember.this.finish();
            }
        });

    }

    private void showProgressDialog() {
        if(HProgressDialog == null) {

            HProgressDialog = new ProgressDialog(CTTabFragmentMember.this);
            HProgressDialog.setMessage(getString(R.string.ct_string_7));
            HProgressDialog.setCancelable(false);
            HProgressDialog.setCanceledOnTouchOutside(false);

        }

        HProgressDialog.show();
    }

    private void dismissProgressDialog() {
        if(HProgressDialog != null) {
            HProgressDialog.dismiss();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Dismissing here keeps a showing dialog from outliving the activity's window when the
        // screen is destroyed mid-request.
        dismissProgressDialog();
    }

    private void callLogin() {

        RequestParams params = new RequestParams();
        AsyncHttpClient client = new AsyncHttpClient();
        // 아이디 정보는 단말에서 찾아본다.
        uniqueBTMacAddress = getUniqueId();
        userId = et_non_member_name.getText().toString();
        userPassword = et_non_member_pw.getText().toString();

        // Apart from user_id, user_pass, org_type, device_id and device_token, every field in the
        // request has a fixed value.
        params.put("type", "login");
        params.put("login_type", "0");
        params.put("user_id", userId);
        CLog.d("ijk_ct_encAES", "before encAES userPassword");
        // encAES reports failure through the sentinel string "encAES_Error"; in that case no
        // request is made and the dialog is closed before returning.
        String userPasswordEncAES = PelrolixUtil.encAES(getApplicationContext(),userPassword);
        if(userPasswordEncAES.equals("encAES_Error") == true) {
            dismissProgressDialog();
            Toast.makeText(getApplicationContext(), "encAES_Error!!", Toast.LENGTH_SHORT).show();

            return;
        }
        CLog.d("ijk_ct_encAES", "after encAES userPasswordEncAES");
        params.put("user_pass", userPasswordEncAES);
        params.put("device_type", "1");
        params.put("version", "1");
        params.put("org_type", PelrolixConfig.get_manager_org_type());

        params.put("device_id", uniqueBTMacAddress);
        // The initial value is kept only if getInstance or getToken throws; a null token is
        // replaced by "error".
        String pushTokenStr = "samsung_exception";
        try {
            if(FirebaseInstanceId.getInstance().getToken() != null) {
                pushTokenStr = FirebaseInstanceId.getInstance().getToken();
            } else {
                pushTokenStr = "error";
            }
        } catch(Exception e) {
        }
        CLog.d("ijk_war", "login g_PushRegID is "+ pushTokenStr);
        params.put("device_token", pushTokenStr);

        // getUniqueId returns null only when every one of its fallback sources is null; the "!"
        // and "!!" suffixes tell the two error toasts apart.
        if(uniqueBTMacAddress == null) {
            dismissProgressDialog();
            String errStr = getString(R.string.log_op18)+"!";
            Toast.makeText(getApplicationContext(), errStr, Toast.LENGTH_SHORT).show();
        } else if(pushTokenStr == null) {
            dismissProgressDialog();
            String errStr = getString(R.string.log_op18)+"!!";
            Toast.makeText(getApplicationContext(), errStr, Toast.LENGTH_SHORT).show();
        } else {
            // The URL is the configured prefix plus the login path, passed through jspConvertToDo;
            // the reply is handled by JsonHttpResponseHandler.
            client.post(PelrolixUtil.jspConvertToDo(PelrolixConfig.instance().getPrefixURL() + "login/login.jsp"), params, new JsonHttpResponseHandler());
        }
    }

    /**
     * The no-argument Handler binds to the thread that constructs the activity, so handleMessage
     * runs on the UI thread. Message 1 comes from login success; message 2 or 3 comes later from
     * the user-name request.
     */
    final Handler handlerWar = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if(msg.what == 1) {
//         이제 사용자의 이름을 받아야 한다...
                PelrolixUtil.PreferenceUtil.setCTMemberId(CTTabFragmentMember.this, userId);
                // Credentials are saved only at this point, so a rejected login never overwrites
                // the values restored in onCreate.
                PelrolixUtil.PreferenceUtil.setCTMemberPw(CTTabFragmentMember.this, userPassword);
                PelrolixUtil.PreferenceUtil.setCTLoginWay(CTTabFragmentMember.this, "member");

                // The progress dialog stays visible through this second request; it is dismissed
                // on message 2 or 3 or on failure.
                requestUserName();
            } else if(msg.what == 2) {
                dismissProgressDialog();
                setResult(CT_LOGIN_MEMBER_SUCCESS);
                finish();
            } else if(msg.what==3) {
                dismissProgressDialog();
                Toast.makeText(getApplicationContext(), R.string.log_op18, Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * Reads the body as JSON and branches on "result": 0 means success, 1102 and 1101 show their
     * own messages, and any other code is shown as a number.
     */
    public class JsonHttpResponseHandler extends TextHttpResponseHandler {
        @Override
        public void onFailure(int statusCode, Header[] arg1, String arg2, Throwable arg3) {
            dismissProgressDialog();

            Toast.makeText(getApplicationContext(), R.string.log_op18, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onSuccess(int statusCode, Header[] arg1, String arg2) {
            try {
                // For example, a body of {"result":0,"session":"s","user_type":"t"} takes case 0
                // and stores "s" and "t" globally.
                JSONObject response = new JSONObject(arg2);
                CLog.d("ijk", "CTTabFragmentMember login json is " + response);

                int result = response.getInt("result");

                switch(result) {
                    case 0:

                        String session = response.getString("session");
                        String user_type = response.getString("user_type");

                        // The session must be stored before message 1 is sent, because
                        // requestUserName reads g_session_code from this global object.
                        PelrolixConfig.instance().getGlobalUC().g_session_code = session;
                        PelrolixConfig.instance().getGlobalUC().g_user_type = user_type;
                        PelrolixConfig.instance().setEmailId(userId);
                        handlerWar.sendEmptyMessage(1);

                        break;
                    case 1102:

                        Toast.makeText(getApplicationContext(), getString(R.string.log_op11), Toast.LENGTH_SHORT).show();
                        dismissProgressDialog();

                        break;
                    case 1101:

                        Toast.makeText(getApplicationContext(), getString(R.string.log_op10), Toast.LENGTH_SHORT).show();
                        dismissProgressDialog();

                        break;
                    default:

                        Toast.makeText(getApplicationContext(), "Error : "+result, Toast.LENGTH_SHORT).show();
                        dismissProgressDialog();

                        break;
                }

            } catch (Exception e) {
                // A body that is not JSON, or lacks an expected key, only closes the dialog, with
                // no toast.
                dismissProgressDialog();
            }
        }
    }

    /**
     * Sends the session code and current device time as a GET query made of three name=value pairs
     * joined by &.
     */
    private void requestUserName() {

        AsyncHttpClient client = new AsyncHttpClient();

        StringBuilder sb_session = new StringBuilder();
        sb_session.append("session=").append(PelrolixConfig.instance().getGlobalUC().g_session_code);
        String session = sb_session.toString();

        StringBuilder sb_time = new StringBuilder();
        // getTimeFormat yields the form yyyy_MM_dd_HH_mm_ss.
        sb_time.append("device_time=").append(getTimeFormat(System.currentTimeMillis()));
        String device_time = sb_time.toString();

        String[] myParam = new String[3];
        myParam[0] = "type=findUserParty";
        myParam[1] = session;
        myParam[2] = device_time;

        CLog.d("ijk_ct", "requestUserName CustomFragment.sndMainReqHTTP() api 104 : "+myParam[1]+"/"+myParam[2]);

        client.get(PelrolixUtil.jspConvertToDo(PelrolixConfig.instance().getPrefixURL() + "Education/findUserOrgParty.jsp"
                +"?"+myParam[0]+"&"+myParam[1]+"&"+myParam[2]), new AsyncHttpResponseHandlerForWarName());
    }

    /**
     * Copies the user's name and codes from the lookup reply into the global config, then signals
     * handlerWar.
     */
    public class AsyncHttpResponseHandlerForWarName extends AsyncHttpResponseHandler {

        @Override
        public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {

            dismissProgressDialog();
            Toast.makeText(getApplicationContext(), R.string.log_op18, Toast.LENGTH_SHORT).show();

            CLog.d("ijk_ct", "Login AsyncHttpResponseHandlerForWarName Request Fail!!! statusCode : "+arg0);
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

            CLog.d("ijk_ct", "Login AsyncHttpResponseHandlerForWarName Request SUCCESS!!! statusCode : "+statusCode);
            CLog.d("ijk_ct", "Login AsyncHttpResponseHandlerForWarName Request SUCCESS!!! arg2 : "+new String(responseBody).trim());

            // Only status 200 counts as success; any other status handled here sends message 3 and
            // shows the generic error toast.
            if (statusCode == 200) {

                ParserJson js= new ParserJson();
                boolean booljson = js.convJson(responseBody);

                // If convJson fails, the global fields keep their earlier values, but message 2 is
                // still sent and the screen finishes as a success.
                if (booljson == true) {

                    String user_name = js.parsingObject("user_name");
                    PelrolixConfig.instance().getGlobalUC().g_user_name = user_name;

                    String user_org_code = js.parsingObject("user_org_code");
                    PelrolixConfig.instance().getGlobalUC().g_user_org_code = user_org_code;

                    String party_code = js.parsingObject("party_code");
                    PelrolixConfig.instance().getGlobalUC().g_party_code = party_code;

                    String org_code = js.parsingObject("org_code");
                    PelrolixConfig.instance().getGlobalUC().g_org_code = org_code;

                }

                handlerWar.sendEmptyMessage(2);

            } else {
                handlerWar.sendEmptyMessage(3);
            }
        }
    }

    /**
     * Each field is formatted separately in the default time zone and joined with underscores; a
     * time of 09:05:03 ends in _09_05_03.
     */
    private String getTimeFormat(long time) {
        Date date = new Date(time);
        SimpleDateFormat sdf_year = new SimpleDateFormat("yyyy");
        SimpleDateFormat sdf_month = new SimpleDateFormat("MM");
        SimpleDateFormat sdf_day = new SimpleDateFormat("dd");
        SimpleDateFormat sdf_hour = new SimpleDateFormat("HH");
        SimpleDateFormat sdf_minit = new SimpleDateFormat("mm");
        SimpleDateFormat sdf_second = new SimpleDateFormat("ss");
        StringBuilder time_str = new StringBuilder();

        time_str.append(sdf_year.format(date));
        time_str.append("_");
        time_str.append(sdf_month.format(date));
        time_str.append("_");
        time_str.append(sdf_day.format(date));
        time_str.append("_");
        time_str.append(sdf_hour.format(date));
        time_str.append("_");
        time_str.append(sdf_minit.format(date));
        time_str.append("_");
        time_str.append(sdf_second.format(date));
        return time_str.toString();
    }

    /**
     * Returns the first non-null value from a chain of sources: the Bluetooth adapter, the secure
     * setting "bluetooth_address", CTLogin.getMacAddr, and finally ANDROID_ID.
     */
    private String getUniqueId() {

        String uniqueBTMacAddress = null;

        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        // With no adapter, a fixed non-null string is used, so the fallback chain below is
        // skipped.
        if (mBluetoothAdapter == null) {
            // Device does not support Bluetooth
//      mac 주소를 알 수 없는 경우에 넣는 Default Value ....
            uniqueBTMacAddress = "soldelixEmulator6164!";
        } else {
            uniqueBTMacAddress = mBluetoothAdapter.getAddress();
        }

        // A null adapter address, or the fixed value "02:00:00:00:00:00", is handled like a
        // missing address.
        if (uniqueBTMacAddress == null || uniqueBTMacAddress.equals("02:00:00:00:00:00")) {
            uniqueBTMacAddress = Settings.Secure.getString(getContentResolver(), "bluetooth_address");

            if (uniqueBTMacAddress == null) {
                uniqueBTMacAddress = CTLogin.getMacAddr();

                if (uniqueBTMacAddress == null) {
                    // The last fallback; the method can return null only if this setting is also
                    // null.
                    String myAndroidDeviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
                    uniqueBTMacAddress = myAndroidDeviceId;
                }
            }
        }

        CLog.d("ijk", "GCMIntentService bt mac is " + uniqueBTMacAddress);

        return uniqueBTMacAddress;
    }
}
