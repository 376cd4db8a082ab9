/*
 * Second step of the password reset: reads the code the user typed and posts it, with the email
 * passed in from CTFindPasswordEmail, to checkFindPwdToken. A result of 0 opens
 * CTFindPasswordChange with both values, while results 500, 1500, 2500 and 3500 each show their
 * own message. The isSending flag blocks repeat taps until the request ends. When the change
 * screen returns 901 for request 900, this screen sets the same 901 result and finishes, which
 * lets the email screen close as well.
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

public class CTFindPasswordToken extends AppCompatActivity {

    /**
     * Comes only from the "emailID" extra and stays null if that extra is absent.
     */
    private String emailID = null ;
    /**
     * Trimmed code from the last send, kept so the response handler can forward it.
     */
    private String authNum = null ;
    private EditText find_password_id;
    private Button bt_find_pw_token_send;
    private ImageButton ib_ct_login_back;

    private boolean isSending = false ;

    private final int REQ_FIND_PW_EXIT_ALL = 900 ;
    private final int REQ_FIND_PW_EXIT_ALL_DO = 901 ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ct_find_password_token);

        // Read once at creation; the same value is reused for every send and forwarded to the
        // change screen.
        emailID = getIntent().getStringExtra("emailID") ;

        find_password_id = (EditText) findViewById(R.id.et_find_pw_token) ;
        bt_find_pw_token_send = (Button) findViewById(R.id.bt_find_pw_token_send);
        bt_find_pw_token_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isSending == false) {
                    isSending = true ;
                    sendData() ;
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

    void sendData() {

        String txAuthNum = find_password_id.getText().toString();
        authNum = txAuthNum.trim();
        // A blank or whitespace-only code is refused before any request, and isSending is reset so
        // the button works again.
        if ("".equals(authNum)) {
            Toast.makeText(getApplicationContext(), R.string.find_password_op7, Toast.LENGTH_SHORT).show();
            isSending = false ;
            return ;
        }

        RequestParams params = new RequestParams();
        AsyncHttpClient client = new AsyncHttpClient();
        // The type field carries the same value the email step sends, while the address points at
        // the check endpoint. The server gets email, code and type together.
        params.put("type", "makeFindPwdToken");
        params.put("user_email", emailID);
        params.put("user_token", authNum);
        String s = PelrolixConfig.instance().getPrefixURL() + "user/checkFindPwdToken.jsp";
        s = PelrolixUtil.jspConvertToDo(s);
        JsonHttpResponseHandler json_handler = new JsonHttpResponseHandler();
        client.post(s, params, json_handler);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQ_FIND_PW_EXIT_ALL && resultCode == REQ_FIND_PW_EXIT_ALL_DO) {
            // Passes 901 up to the email screen, which started this one for request 900, so both
            // finish in turn.
            setResult(REQ_FIND_PW_EXIT_ALL_DO) ;
            finish() ;
        }
    }

    public class JsonHttpResponseHandler extends TextHttpResponseHandler {

        @Override
        public void onFailure(int arg0, Header[] arg1, String arg2, Throwable arg3) {

            Toast.makeText(getApplicationContext(), "Fail!!", Toast.LENGTH_SHORT).show();
            isSending = false ;
        }

        @Override
        public void onSuccess(int arg0, Header[] arg1, String arg2) {

            // A body that is not JSON, or that lacks result, result_desc or type, throws; the
            // catch only clears isSending.
            try {
                JSONObject json = new JSONObject(arg2);
                int result = json.getInt("result");
                String resultDescription = json.getString("result_desc");
                String type = json.getString("type");

                CLog.d("ijk_ct", "result is " + result + " resultDescription is " + resultDescription + " type is " + type);

                // Only 0 moves on. For example, result 1500 shows find_password_op20 and leaves
                // the user here to retype. Codes outside the listed set show "Error code is" with
                // the number.
                switch (result) {
                    case 0:
                        Intent intent = new Intent(getApplicationContext(), CTFindPasswordChange.class);
                        intent.putExtra("emailID", emailID);
                        intent.putExtra("authNum", authNum);
                        startActivityForResult(intent, REQ_FIND_PW_EXIT_ALL);
                        break;
                    case 500:
                        Toast.makeText(getApplicationContext(), R.string.find_password_op19, Toast.LENGTH_SHORT).show();
                        break;
                    case 1500:
                        Toast.makeText(getApplicationContext(), R.string.find_password_op20, Toast.LENGTH_SHORT).show();
                        break;
                    case 2500:
                        Toast.makeText(getApplicationContext(), R.string.find_password_op21, Toast.LENGTH_SHORT).show();
                        break;
                    case 3500:
                        Toast.makeText(getApplicationContext(), R.string.find_password_op22, Toast.LENGTH_SHORT).show();
                        break;
                    default:
                        Toast.makeText(getApplicationContext(), "Error code is " + result, Toast.LENGTH_SHORT).show();
                        break;
                }
                // Reset on every switch branch, so after a 0 the flag is already false when the
                // change screen returns.
                isSending = false ;
            }
            catch (Exception ex) {
                isSending = false ;
            }
        }
    }
}
