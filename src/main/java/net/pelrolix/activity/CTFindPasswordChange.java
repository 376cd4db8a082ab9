/*
 * Sets a new password after the user has received a reset token: the email and token arrive as
 * Intent extras, and the user types the new password twice. sendData validates the two fields,
 * encrypts the password with PelrolixUtil.encAES and posts it asynchronously.
 * JsonHttpResponseHandler then maps the server's numeric result to a toast and finishes the screen
 * on success. The isSending flag stops repeated taps from sending a second request while one is in
 * flight.
 */
package net.pelrolix.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import soldelix.apiclass.PelrolixConfig;

import net.pelrolix.R;
import net.pelrolix.util.CLog;
import net.pelrolix.util.PelrolixUtil;

import org.apache.http.Header;
import org.json.JSONObject;

public class CTFindPasswordChange extends AppCompatActivity {
    private ImageButton ib_ct_login_back;
    private Button bt_find_pw_change_send;
    private EditText find_password_id;
    private EditText find_password_id_2;

    /**
     * emailID and authNum come from the "emailID" and "authNum" extras and are sent as user_email
     * and user_token.
     */
    private String emailID = null;
    private String authNum = null;
    private String password1 = null;
    private String password2 = null;

    /**
     * Set on the button click and cleared on every exit path: each failed check, an encryption
     * error, a network failure and any response, parsed or not.
     */
    private boolean isSending = false;

    /**
     * 901 is returned through setResult when the change succeeds.
     */
    private final int REQ_FIND_PW_EXIT_ALL = 900;
    private final int REQ_FIND_PW_EXIT_ALL_DO = 901;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ct_find_password_change);

        Intent intent = getIntent();
        emailID = intent.getStringExtra("emailID");
        authNum = intent.getStringExtra("authNum");

        find_password_id = (EditText) findViewById(R.id.et_find_pw_change);
        find_password_id_2 = (EditText) findViewById(R.id.et_find_pw_change_confirm);

        bt_find_pw_change_send = (Button) findViewById(R.id.bt_find_pw_change_send);
        bt_find_pw_change_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isSending == false) {
                    isSending = true;
                    sendData();
                }
            }
        });

        ib_ct_login_back = (ImageButton) findViewById(R.id.ib_ct_login_back);
        ib_ct_login_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Both fields are trimmed first. An empty field returns silently. Fewer than 7 characters
     * shows join_op17; for example, "abc1234" passes and "abc123" is rejected. A mismatch between
     * the two fields shows find_password_op9.
     */
    void sendData() {
        password1 = find_password_id.getText().toString().trim();
        password2 = find_password_id_2.getText().toString().trim();

        if ("".equals(password1) || "".equals(password2)) {
            isSending = false;
            return;
        }

        if (password1.length() < 7) {
            Toast.makeText(getApplicationContext(), R.string.join_op17, Toast.LENGTH_SHORT).show();
            isSending = false;
            return;
        }

        if (!password1.equals(password2)) {
            Toast.makeText(getApplicationContext(), R.string.find_password_op9, Toast.LENGTH_SHORT).show();
            isSending = false;
            return;
        }

        RequestParams params = new RequestParams();
        AsyncHttpClient GETClient = new AsyncHttpClient();

        params.put("type", "makeFindPwdToken");
        params.put("user_email", emailID);
        params.put("user_token", authNum);

        // the new password is sent AES-encrypted
        CLog.d("ijk_ct_encAES", "before encAES");
        // encAES signals failure with the string "encAES_Error", which is checked before the value
        // is added to the request.
        String userPasswordEncAES = PelrolixUtil.encAES(getApplicationContext(), password1);
        if (userPasswordEncAES.equals("encAES_Error")) {
            isSending = false;
            Toast.makeText(getApplicationContext(), "encAES_Error!!", Toast.LENGTH_SHORT).show();
            return;
        }
        CLog.d("ijk_ct_encAES", "after encAES");
        params.put("new_password", userPasswordEncAES);

        // The ".jsp" URL goes through jspConvertToDo before the asynchronous POST, and the reply
        // is handled by JsonHttpResponseHandler.
        GETClient.post(PelrolixUtil.jspConvertToDo(PelrolixConfig.instance().getPrefixURL() + "user/changePwdWithToken.jsp"), params, new JsonHttpResponseHandler());
    }

    /**
     * Despite its name, this handler receives raw text and parses it as JSON itself.
     */
    public class JsonHttpResponseHandler extends TextHttpResponseHandler {
        public JsonHttpResponseHandler() {
            super();
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, String res, Throwable t) {
            Toast.makeText(getApplicationContext(), "Fail!!", Toast.LENGTH_SHORT).show();
            isSending = false;
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, String response) {
            try {
                JSONObject jsonResult = new JSONObject(response);
                int result = jsonResult.getInt("result");
                String type = jsonResult.getString("type");
                String resultDescription = jsonResult.getString("result_desc");
                CLog.d("ijk_ct", "result is " + result + " resultDescription is " + resultDescription + " type is " + type);

                if (result == 0) {
                    Toast.makeText(getApplicationContext(), R.string.find_password_op23, Toast.LENGTH_SHORT).show();
                    setResult(REQ_FIND_PW_EXIT_ALL_DO);
                    finish();
                } else if (result == 1000) {
                    Toast.makeText(getApplicationContext(), R.string.find_password_op24, Toast.LENGTH_SHORT).show();
                } else if (result == 1500 || result == 2500 || result == 3000 || result == 3500) {
                    Toast.makeText(getApplicationContext(), R.string.find_password_op25, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getApplicationContext(), "Error code is " + result, Toast.LENGTH_SHORT).show();
                }
                isSending = false;
            } catch (Exception e) {
                isSending = false;
            }
        }
    }
}
