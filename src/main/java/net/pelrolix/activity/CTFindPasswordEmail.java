/*
 * Asks for an email address, posts it to the server's makeFindPwdToken endpoint, and moves on to
 * CTFindPasswordToken when the reply's result is 0. The send button sets the isSending flag, and
 * sendData and its response handler clear it on every outcome, so only one request runs at a time.
 * CTFindPasswordToken is started for request 900. When it comes back with result 901, this screen
 * finishes too, so the whole flow closes at once.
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

public class CTFindPasswordEmail extends AppCompatActivity {

    /**
     * Trimmed address from the last send; the response handler reads it to pass on to the token
     * screen.
     */
    private String emailID = null ;
    private EditText find_password_id;
    private Button bt_find_pw_email_send;
    private ImageButton ib_ct_login_back;

    /**
     * Guards against double taps: true from the click until the request ends or is refused.
     */
    private boolean isSending = false ;

    /**
     * Request code used to start the token screen. It is paired with the result code below, which
     * that screen returns to ask this screen to close as well.
     */
    private final int REQ_FIND_PW_EXIT_ALL = 900 ;
    private final int REQ_FIND_PW_EXIT_ALL_DO = 901 ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ct_find_password_email);

        find_password_id = (EditText) findViewById(R.id.et_find_pw_email) ;
        bt_find_pw_email_send = (Button) findViewById(R.id.bt_find_pw_email_send);
        bt_find_pw_email_send.setOnClickListener(new View.OnClickListener() {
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

    private void sendData() {

        String txEmailID = find_password_id.getText().toString();
        emailID = txEmailID.trim() ;
        // Empty or whitespace-only input, e.g. "  ", is refused locally. isSending must be cleared
        // here, or the button would stay dead.
        if ("".equals(emailID)) {
            Toast.makeText(getApplicationContext(), R.string.ct_string_126, Toast.LENGTH_SHORT).show();
            isSending = false ;
            return ;
        }

        RequestParams params = new RequestParams();
        AsyncHttpClient client = new AsyncHttpClient();
        params.put("type", "makeFindPwdToken");
        params.put("user_email", emailID);
        String s = PelrolixConfig.instance().getPrefixURL() + "user/makeFindPwdToken.jsp";
        // The JSP address is passed through PelrolixUtil.jspConvertToDo before the POST is made.
        s = PelrolixUtil.jspConvertToDo(s);
        JsonHttpResponseHandler json_handler = new JsonHttpResponseHandler();
        client.post(s, params, json_handler);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Both codes must match: a plain back from the token screen returns a different result
        // code and leaves this screen open.
        if (requestCode == REQ_FIND_PW_EXIT_ALL && resultCode == REQ_FIND_PW_EXIT_ALL_DO) {
            finish() ;
        }
    }

    private class JsonHttpResponseHandler extends TextHttpResponseHandler {

        @Override
        public void onFailure(int arg0, Header[] arg1, String arg2, Throwable arg3) {

            Toast.makeText(getApplicationContext(), "Fail!!", Toast.LENGTH_SHORT).show();
            isSending = false ;
        }

        @Override
        public void onSuccess(int arg0, Header[] arg1, String arg2) {

            try {
                JSONObject json = new JSONObject(arg2);
                // getInt and getString throw if a key is missing or the body isn't JSON. The catch
                // below then only clears isSending, with no toast.
                int result = json.getInt("result");
                String resultDescription = json.getString("result_desc");
                String type = json.getString("type");

                CLog.d("ijk_ct", "result is " + result + " resultDescription is " + resultDescription + " type is " + type);

                // Only 0 advances, passing the trimmed address on. 35 has its own message, and any
                // other code is shown as a number.
                switch (result) {
                    case 0:
                        Toast.makeText(getApplicationContext(), R.string.ct_string_127, Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(getApplicationContext(), CTFindPasswordToken.class);
                        intent.putExtra("emailID", emailID);
                        startActivityForResult(intent, REQ_FIND_PW_EXIT_ALL);
                        break;
                    case 35:
                        Toast.makeText(getApplicationContext(), R.string.find_password_op17, Toast.LENGTH_SHORT).show();
                        break;
                    default:
                        Toast.makeText(getApplicationContext(), "Error code is " + result, Toast.LENGTH_SHORT).show();
                        break;
                }
                // Cleared after every branch, including 0, so returning from the token screen
                // leaves the button usable.
                isSending = false ;
            }
            catch (Exception ex) {
                isSending = false ;
            }
        }
    }
}
