/*
 * Sign-up screen for a new member. onCreate wires the back button, the underlined policy link and
 * the submit button, and copies the manager organization and party names and codes into the shared
 * join settings. On submit, checkUserInfo runs first; then a non-cancelable progress dialog
 * appears and SendData posts the form from a worker thread, with the password passed through
 * PelrolixUtil.encAES. mResponseHandler reads the result code. Success calls finishRegistration,
 * which saves the login and returns result 806 to the caller; a duplicate id or any other error
 * goes through handler to a toast.
 */
package net.pelrolix.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import soldelix.apiclass.PelrolixConfig;
import soldelix.apiclass.HTTP_Network;
import soldelix.parserjson.ParserJson;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;

import net.pelrolix.R;
import net.pelrolix.util.CLog;
import net.pelrolix.util.PelrolixUtil;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.ResponseHandler;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class CTTabFragmentSignUp extends AppCompatActivity {

    /**
     * Result code set on success, so the calling screen can tell a finished sign-up from a back
     * press.
     */
    private static final int CT_LOGIN_SIGN_UP_SUCCESS = 806;

    private ImageButton ib_ct_login_back;
    private TextView ct_sign_up_policy;

    private EditText ct_sign_up_name;
    private EditText ct_sign_up_id;
    private EditText ct_sign_up_pw;
    private EditText ct_sign_up_pw_2;

    private Button bt_non_member_ok;

    /**
     * Created on the first submit and reused after that. dismissProgressDialog does nothing before
     * it exists.
     */
    private ProgressDialog HProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ct_tab_fragment_sign_up);

        ib_ct_login_back = (ImageButton) findViewById(R.id.ib_ct_login_back);
        ib_ct_login_back.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ct_sign_up_policy = (TextView) findViewById(R.id.ct_sign_up_policy);
        ct_sign_up_policy.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                Intent i = new Intent(CTTabFragmentSignUp.this, CTPolicy.class);
                i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(i);
            }
        });

        // Adds the underline flag with a bitwise OR so the paint flags already on the view are
        // kept.
        ct_sign_up_policy.setPaintFlags(ct_sign_up_policy.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        ct_sign_up_name = (EditText) findViewById(R.id.ct_sign_up_name);
        ct_sign_up_id = (EditText) findViewById(R.id.ct_sign_up_id);
        ct_sign_up_pw = (EditText) findViewById(R.id.ct_sign_up_pw);
        ct_sign_up_pw_2 = (EditText) findViewById(R.id.ct_sign_up_pw_2);

        bt_non_member_ok = (Button) findViewById(R.id.bt_non_member_ok);
        bt_non_member_ok.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // The dialog and request start only when every check passes. The dialog cannot be
                // cancelled by the user, so each outcome of SendData has to dismiss it.
                if (checkUserInfo()) {
                    showProgressDialog();
                    SendData();
                }
            }
        });

        //회원 가입을 받아 줄 그룹명 정보를 저장.
        PelrolixConfig.instance().getGlobalCP().g_JoinOrgName = PelrolixConfig.get_manager_org_name();
        PelrolixConfig.instance().getGlobalCP().g_JoinTeacherPartyName = PelrolixConfig.get_manager_party_name();
        //회원 가입을 받아 줄 그룹 코드 값 정보를 저장.
        PelrolixConfig.instance().getGlobalCP().g_JoinTeacherOrgCode = PelrolixConfig.get_manager_org_code();
        PelrolixConfig.instance().getGlobalCP().g_JoinTeacherPartyCode = PelrolixConfig.get_manager_party_code();
    }

    private void SendData() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                HTTP_Network nw = new HTTP_Network();
                //일반 회원가입
                nw.responseHandler = mResponseHandler;
                // user_type is always "2" for this form. The org and party names come from the
                // join settings filled at the end of onCreate.
                nw.nAPI = 126;

                ArrayList<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
                nameValuePairs.add(new BasicNameValuePair("type", "addNewUser"));
                nameValuePairs.add(new BasicNameValuePair("user_type", "2"));
                nameValuePairs.add(new BasicNameValuePair("org_name", PelrolixConfig.instance().getGlobalCP().g_JoinOrgName));
                nameValuePairs.add(new BasicNameValuePair("party_name", PelrolixConfig.instance().getGlobalCP().g_JoinTeacherPartyName));
                // Name and id are trimmed here just as in checkUserInfo, so the values sent are
                // the ones that were checked.
                nameValuePairs.add(new BasicNameValuePair("user_name", ct_sign_up_name.getText().toString().trim()));
                nameValuePairs.add(new BasicNameValuePair("user_id", ct_sign_up_id.getText().toString().trim()));

                //passwords encrypted
                String userPassword = ct_sign_up_pw.getText().toString().trim();

                CLog.d("ijk_ct_encAES", "before encAES user_pass");

                // encAES reports failure by returning the string "encAES_Error". In that case
                // nothing is sent, and the dialog is closed through runOnUiThread because this
                // code runs on the worker thread.
                String userPasswordEncAES = PelrolixUtil.encAES(getApplicationContext(), userPassword);

                if (userPasswordEncAES.equals("encAES_Error")) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dismissProgressDialog();
                            Toast.makeText(getApplicationContext(), "encAES_Error!!", Toast.LENGTH_SHORT).show();
                        }
                    });
                    return;
                }

                CLog.d("ijk_ct_encAES", "after encAES userPasswordEncAES");

                nameValuePairs.add(new BasicNameValuePair("user_pass", userPasswordEncAES));
                // The org and party codes come from the join settings set in onCreate and are
                // trimmed before sending.
                nameValuePairs.add((new BasicNameValuePair("org_code", PelrolixConfig.instance().getGlobalCP().g_JoinTeacherOrgCode.trim())));
                nameValuePairs.add((new BasicNameValuePair("party_code", PelrolixConfig.instance().getGlobalCP().g_JoinTeacherPartyCode.trim())));

                // Sent as a POST to the user endpoint, with mResponseHandler attached to read the
                // reply.
                nw.requestPost(PelrolixConfig.instance().getPrefixURL() + "user/addNewUser.jsp", nameValuePairs);
            }
        }).start();
    }

    /**
     * Maps the reply to an outcome: result "0" finishes registration, "1104" posts message 1, and
     * anything else posts message 2 with result_desc as its text. If the JSON does not parse, res
     * stays null and falls through to message 2 with no text from the server. A non-200 status
     * dismisses the dialog and throws.
     */
    ResponseHandler<String> mResponseHandler = new ResponseHandler<String>() {

        @Override
        public String handleResponse(HttpResponse response) throws ClientProtocolException, IOException {
            HttpEntity entity = null;
            String recvString = null;

            int nResponse = response.getStatusLine().getStatusCode();

            switch (nResponse) {
                case HttpStatus.SC_OK:
                    entity = response.getEntity();

                    if (entity != null) {
                        recvString = EntityUtils.toString(entity);

                        Charset charset = Charset.forName("UTF-8");
                        byte[] array = recvString.getBytes(charset);

                        ParserJson pj = new ParserJson();
                        boolean bRet = pj.convJson(array);
                        String res = null;
                        String response_string = null;

                        if (bRet) {
                            res = pj.parsingObject("result");
                            response_string = pj.parsingObject("result_desc");
                        }

                        // Calling equals on the literal means a null res simply fails the test
                        // instead of throwing.
                        if ("0".equals(res)) {
                            finishRegistration();
                            break;

                        } else if ("1104".equals(res)) {    //아이디가 중복 되는 경우
                            Message msg = handler.obtainMessage();
                            msg.what = 1;
                            handler.sendMessage(msg);

                        } else {
                            Message msg = handler.obtainMessage();
                            msg.what = 2;
                            msg.obj = response_string;
                            handler.sendMessage(msg);
                            break;
                        }

                    } else {
                        // With no body there is no outcome to report, so only the dialog is
                        // closed.
                        dismissProgressDialog();
                    }
                    break;

                default:
                    dismissProgressDialog();
                    throw new ClientProtocolException("Unexpected response status: "
                            + nResponse);
            }

            return null;
        }
    };

    //아이디 중복 및 가입 오류 핸들러 처리
    final Handler handler = new Handler() {
        // Both messages close the dialog before the toast. Message 1 uses a fixed string resource
        // and message 2 shows the server's text.
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                dismissProgressDialog();
                Toast.makeText(getApplicationContext(),R.string.join_op1,Toast.LENGTH_SHORT).show();
            }
            if (msg.what == 2) {
                dismissProgressDialog();
                String err_msg = (String) msg.obj;
                Toast.makeText(getApplicationContext(),err_msg, Toast.LENGTH_SHORT).show();
            }
        }
    };

    //회원 가입완료 후
    public void finishRegistration(){
        // The stored id and password are the trimmed field values, saved together with the login
        // way "member". Result 806 is then set before the screen closes.
        dismissProgressDialog();
        //save user information
        PelrolixUtil.PreferenceUtil.setCTMemberId(this, ct_sign_up_id.getText().toString().trim());
        PelrolixUtil.PreferenceUtil.setCTMemberPw(this, ct_sign_up_pw.getText().toString().trim());
        //save user login method
        PelrolixUtil.PreferenceUtil.setCTLoginWay(this, "member");

        setResult(CT_LOGIN_SIGN_UP_SUCCESS);
        finish();
    }

    private void showProgressDialog() {
        if(HProgressDialog==null) {
            HProgressDialog = new ProgressDialog(this);
            HProgressDialog.setMessage(getString(R.string.jejuminsok_12));
            HProgressDialog.setCancelable(false);
            HProgressDialog.setCanceledOnTouchOutside(false);
        }
        HProgressDialog.show();
    }

    private void dismissProgressDialog() {
        if(HProgressDialog!=null) {
            HProgressDialog.dismiss();
        }
    }

    /**
     * Checks the fields in order and stops at the first failure, showing its toast and focusing
     * that field. The checks are: name not empty, name free of listed invalid words, id containing
     * '@', password mixing digits and non-digits, password at least 7 characters, confirmation not
     * empty and equal.
     */
    private boolean checkUserInfo(){

        if (ct_sign_up_name.getText().toString().trim().equals("")) {
            Toast.makeText(getApplicationContext(),
                    R.string.ct_string_51,
                    Toast.LENGTH_SHORT).show();
            ct_sign_up_name.requestFocus();
            return false;
        }

        String invalidNames[] = PelrolixConfig.instance().getInvalidNameList();

        // The name is lowercased and stripped of spaces before the substring test. So "Foo Bar" is
        // checked as "foobar", and a lowercase listed word is caught even if split by spaces or
        // written in capitals.
        String tempStr = ct_sign_up_name.getText().toString();
        tempStr = tempStr.toLowerCase();
        tempStr = tempStr.replaceAll(" ", "");

        for(int i=0; i<invalidNames.length; i++) {
            if(tempStr.contains(invalidNames[i])) {
                Toast.makeText(getApplicationContext(),
                        R.string.ct_string_159,
                        Toast.LENGTH_SHORT).show();
                ct_sign_up_name.requestFocus();
                return false;
            }
        }

        // matches needs the whole string to fit, and ".*@.*" fits any text with at least one '@'.
        // For example, "a@b" and "@" pass, while "ab" fails.
        if (!ct_sign_up_id.getText().toString().trim().matches(".*@.*")) {
            Toast.makeText(getApplicationContext(),
                    R.string.join_op15,
                    Toast.LENGTH_SHORT).show();
            ct_sign_up_id.requestFocus();
            return false;
        }

        //숫자 세기
        int a = 0;
        //숫자 외 문자 세기
        int b = 0;
        String pw = ct_sign_up_pw.getText().toString().trim();

        for (int i = 0; i < pw.length(); i++) {
            char c = pw.charAt(i);
            // 48 to 57 is the ASCII range '0' to '9', so a counts digits and b counts every other
            // char. "abc1234" gives a=4 and b=3 and passes both this and the length check;
            // "abcdefg" gives a=0 and fails here.
            if (48 <= c && c <= 57) {
                //문자 c 가 숫자일 경우
                a = a + 1;
            } else {
                //문자 c 가 숫자가 아닐 경우
                b = b + 1;
            }
        }

        if (a == 0 || b == 0) {
            Toast.makeText(getApplicationContext(),
                    R.string.join_op16,
                    Toast.LENGTH_SHORT).show();
            ct_sign_up_pw.requestFocus();
            return false;
        }

        // Length is checked after the mix, so "ab12" passes the mix test but fails here with
        // length 4.
        if(pw.length()<7){
            Toast.makeText(getApplicationContext(),
                    R.string.join_op17,
                    Toast.LENGTH_SHORT).show();
            ct_sign_up_pw.requestFocus();
            return false;
        }

        if (ct_sign_up_pw_2.getText().toString().trim().equals("")) {
            Toast.makeText(getApplicationContext(),
                    R.string.war_6,
                    Toast.LENGTH_SHORT).show();
            ct_sign_up_pw_2.requestFocus();
            return false;

        } else {
            // Both sides are trimmed, so a trailing space in either field does not cause a
            // mismatch.
            if (!ct_sign_up_pw_2.getText().toString().trim().equals(ct_sign_up_pw.getText().toString().trim())) {
                Toast.makeText(getApplicationContext(),
                        R.string.war_7,
                        Toast.LENGTH_SHORT).show();
                ct_sign_up_pw_2.requestFocus();
                return false;
            }
        }

        return true;
    }
}
