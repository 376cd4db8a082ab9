/*
 * Collects a group code, checks it with the server's groupCodeValidation endpoint, and on success
 * returns it to the caller with result 821 under "ct_successful_group_code". The OK button hides
 * the keyboard, shows the progress bar and sets isSending before callCheckGroupCodeForSelfGuide
 * sends the GET. AsyncHttpResponseHandlerForGroupCheck maps the reply's result to a message number
 * and posts it to handlerGroupCheck, which either returns the code or shows a message. The screen
 * needs the global EduConf list from PelrolixConfig to be loaded; without it the app is sent back
 * to Intro. mainViewIndex only affects colors.
 */
package net.pelrolix.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import soldelix.apiclass.PelrolixConfig;
import soldelix.parserjson.ParserJson;

import net.pelrolix.R;
import net.pelrolix.intro.Intro;
import net.pelrolix.util.CLog;
import net.pelrolix.util.PelrolixUtil;

import org.apache.http.Header;

public class CTGroupCode extends AppCompatActivity {
    private RelativeLayout ct_group_code_layout;
    private ImageButton ib_ct_group_code_back;
    private ProgressBar mLoadingProgressBar;
    private EditText ct_group_code_enter;
    private Button ct_group_code_ok;

    /**
     * Set by the OK button and cleared by the response handler; while it is true, further taps do
     * nothing.
     */
    boolean isSending = false;
    private String groupCode;

    private int mainViewIndex = 0 ;
    private boolean isTreasureContents = false;

    /**
     * Result code the caller sees when the code was accepted.
     */
    private static final int CT_GROUP_CODE_ADD_SUCCESS = 821;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ct_group_code);

        // Without a loaded EduConf list, the list lookups below and in the request would throw. So
        // the task is cleared, Intro is started and the process exits.
        if (PelrolixConfig.instance().getGlobalEC() == null || PelrolixConfig.instance().getGlobalEC().size() == 0) {
            CLog.d("ijk_ct", "payment error 16");
            finishAffinity();
            startActivity(new Intent(this, Intro.class));
            System.exit(0);
            return;
        }

        Intent intent = getIntent();
        mainViewIndex = intent.getIntExtra("mainViewIndex", 0);
        // Index 0, the default when the extra is missing, skips the lookup, so entry 0's style is
        // never checked; any other index must lie within the list.
        if (mainViewIndex != 0) {
            PelrolixConfig.EduConf econ = PelrolixConfig.instance().getGlobalEC().get(mainViewIndex);
            // Style "4" sets isTreasureContents, which only affects the colors chosen at the end
            // of onCreate, and only in Suwon ICT style.
            if (econ.g_contents_style.equals("4"))
                isTreasureContents = true;
        }

        ib_ct_group_code_back = (ImageButton) findViewById(R.id.ib_ct_group_code_back);
        ib_ct_group_code_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ct_group_code_layout = (RelativeLayout)findViewById(R.id.ct_group_code_layout);
        mLoadingProgressBar = (ProgressBar) findViewById(R.id.LoadingProgressBar);
        mLoadingProgressBar.setVisibility(View.GONE);
        ct_group_code_enter = (EditText)findViewById(R.id.ct_group_code_enter);
        ct_group_code_ok = (Button) findViewById(R.id.ct_group_code_ok);
        ct_group_code_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is taken as typed, without trimming, so spaces alone pass the empty
                // check and are sent.
                groupCode = ct_group_code_enter.getText().toString();
                // The empty check runs before the isSending guard, so it warns even while a
                // request is pending.
                if(groupCode.equals("")) {
                    Toast.makeText(getApplicationContext(), R.string.war_49, Toast.LENGTH_SHORT).show();
                    return;
                }

                if (isSending == false)
                {

                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(ct_group_code_enter.getWindowToken(), 0);

                    CLog.d("ijk_war", "send group code!!!");

                    mLoadingProgressBar.setVisibility(View.VISIBLE);
                    isSending = true;
                    callCheckGroupCodeForSelfGuide();
                }
            }
        });

        ct_group_code_enter.requestFocus();
        if (PelrolixConfig.instance().isSuwonIctStyle()) {
            if(isTreasureContents) {
                ct_group_code_layout.setBackgroundColor(Color.parseColor("#32c0ca"));
                ct_group_code_ok.setBackgroundResource(R.drawable.z_ct_btn_style_3_tr);
            } else {
                ct_group_code_layout.setBackgroundColor(Color.parseColor("#44291E"));
            }
        }
    }

    /**
     * Handles the message numbers 1 to 5 that the response handler below posts.
     */
    final Handler handlerGroupCheck = new Handler() {
        public void handleMessage(Message msg)
        {
            if (msg.what == 1)
            {
                CLog.d("ijk_war", "call callTakePartTeamForSelfGuide!!!");

                // This message is handled after onSuccess has already hidden the bar and cleared
                // isSending. These lines therefore show the bar again and block further taps while
                // the screen finishes.
                mLoadingProgressBar.setVisibility(View.VISIBLE);

                isSending = true;
                Intent intent = new Intent();
                intent.putExtra("ct_successful_group_code", groupCode);
                setResult(CT_GROUP_CODE_ADD_SUCCESS, intent);
                finish();

            } else if (msg.what == 2) {
                Toast.makeText(getApplicationContext(), R.string.war_15, Toast.LENGTH_SHORT).show();
            } else if (msg.what == 3) {
                Toast.makeText(getApplicationContext(), R.string.war_16, Toast.LENGTH_SHORT).show();
            } else if (msg.what == 4) {
                Toast.makeText(getApplicationContext(), R.string.war_81, Toast.LENGTH_SHORT).show();
            } else if (msg.what == 5) {
                Toast.makeText(getApplicationContext(), "error!!!", Toast.LENGTH_SHORT).show();
            }
        }
    };

    private void callCheckGroupCodeForSelfGuide() {
        AsyncHttpClient client = new AsyncHttpClient();

        // The session code, the edu code of the entry at g_EduListIndex (not mainViewIndex) and
        // the typed group code become the query string.
        String[] strarray = {"session=" + PelrolixConfig.instance().getGlobalUC().g_session_code,
                "edu_code=" + PelrolixConfig.instance().getGlobalEC().get(PelrolixConfig.instance().getGlobalCP().g_EduListIndex).g_edu_code,
                "edu_join_code=" + groupCode
        };

        // The three pairs are joined after "?" with "&", and the address then goes through
        // jspConvertToDo before the GET.
        String s = PelrolixConfig.instance().getPrefixURL() +  "Education/groupCodeValidation.jsp" + "?" + strarray[0]+ "&" + strarray[1]+ "&" + strarray[2];
        s = PelrolixUtil.jspConvertToDo(s);

        AsyncHttpResponseHandlerForGroupCheck http_handler = new AsyncHttpResponseHandlerForGroupCheck();
        client.get(s, http_handler);
    }

    public class AsyncHttpResponseHandlerForGroupCheck extends AsyncHttpResponseHandler {
        @Override
        public void onFailure(int statusCode, Header[] headers,
                              byte[] errorResponse, Throwable e) {

            // A failed request only hides the bar and re-enables sending, with no message to the
            // user.
            mLoadingProgressBar.setVisibility(View.GONE);
            isSending = false;
            CLog.d("ijk_war", "callCheckGroupCodeForSelfGuide AsyncHttpResponseHandlerForWar Request Fail!!! statusCode : " + statusCode);
        }

        @Override
        public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {

            CLog.d("ijk_war", "callCheckGroupCodeForSelfGuide AsyncHttpResponseHandlerForWar Request SUCCESS!!! statusCode : " + arg0);
            CLog.d("ijk_war", "callCheckGroupCodeForSelfGuide AsyncHttpResponseHandlerForWar Request SUCCESS!!! arg2 : " + new String(arg2).trim());

            // A non-200 success, or a body that convJson rejects, posts no message; the bar is
            // just hidden below.
            if (arg0 == 200) {
                ParserJson parserJson = new ParserJson();

                String rString = null;

                if (parserJson.convJson(arg2)) {
                    rString = parserJson.parsingObject("result");
                    CLog.d("ijk_war", "callCheckGroupCodeForSelfGuide result is " + rString);
                    // Maps "0" to message 1, which returns the code, and "101", "102" and "105" to
                    // 2, 3 and 4; anything else goes to 5. For example, "102" shows war_16.
                    if (rString.equals("0"))
                        handlerGroupCheck.sendEmptyMessage(1);
                    else if (rString.equals("101"))
                        handlerGroupCheck.sendEmptyMessage(2);
                    else if (rString.equals("102"))
                        handlerGroupCheck.sendEmptyMessage(3);
                    else if (rString.equals("105"))
                        handlerGroupCheck.sendEmptyMessage(4);
                    else handlerGroupCheck.sendEmptyMessage(5);
                }
            }
            // Runs after every branch, so it completes before message 1 is handled.
            mLoadingProgressBar.setVisibility(View.GONE);
            isSending = false;
        }
    }
}
