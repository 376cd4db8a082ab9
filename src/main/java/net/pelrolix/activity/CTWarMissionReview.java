/*
 * Review form: the user writes text, picks from one to five stars, and taps register to post both
 * to the server. The post runs on a worker thread. mResponseHandler reads the JSON "result" field
 * and reports back to the main-thread handler with message 1 (success), 2 (the server returned a
 * non-"0" result) or 3 (bad or non-200 response). The handler then hides the progress bar, and
 * either finishes the screen or shows a toast and stays open for another try. starValue and the
 * review text are shared state: the click listeners set them, and the worker thread reads them at
 * send time. As in the other screens, an empty education list sends the app back to Intro.
 */
package net.pelrolix.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import soldelix.apiclass.PelrolixConfig;
import soldelix.apiclass.HTTP_Network;
import soldelix.parserjson.ParserJson;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;

import net.pelrolix.R;
import net.pelrolix.intro.Intro;
import net.pelrolix.util.CLog;
import net.pelrolix.util.PelrolixUtil;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.ResponseHandler;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class CTWarMissionReview extends AppCompatActivity {

    private ImageButton ct_write_review_back;

    private EditText ct_write_review_star_edit;

    private Button ct_write_review_star_register;

    private ProgressBar ct_write_review_progress;

    private TextView war_report_text_count;

    private Button ct_write_review_star_1;
    private Button ct_write_review_star_2;
    private Button ct_write_review_star_3;
    private Button ct_write_review_star_4;
    private Button ct_write_review_star_5;

    /**
     * Defaults to 5, so a review sent without tapping any star carries star_point "5".
     */
    private int starValue = 5;

    private boolean isTreasureContents;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ct_war_mission_review_activity);

        // getGlobalEC가 없다면 처음부터 다시 시작
        if(PelrolixConfig.instance().getGlobalEC() == null || PelrolixConfig.instance().getGlobalEC().size()==0)
        {
            CLog.d("ijk_ct","payment error 15");
            // finishAffinity, starting Intro, and System.exit together restart the app. The return
            // stops onCreate before it reaches views or data that depend on the missing list.
            finishAffinity();

            Intent reStart = new Intent(this, Intro.class);
            startActivity(reStart);

            System.exit(0);

            return;
        }

        Intent get_intent = getIntent();

        isTreasureContents = get_intent.getBooleanExtra("isFromTreasure", false);

        ct_write_review_progress = findViewById(R.id.ct_write_review_progress);
        // Stays hidden until register passes the empty-text check, and the handler hides it again
        // whatever the outcome.
        ct_write_review_progress.setVisibility(View.INVISIBLE);

        ct_write_review_back = findViewById(R.id.ct_write_review_back);
        ct_write_review_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();

            }
        });

        ct_write_review_star_register = findViewById(R.id.ct_write_review_star_register);
        if (PelrolixConfig.instance().isSuwonIctStyle()) {
            if (isTreasureContents) {
                ct_write_review_star_register.setBackgroundResource(R.drawable.z_ct_btn_style_1_tr);
            }
        }

        // This listener reads ct_write_review_star_edit, which is only assigned further down in
        // onCreate. That works because a click can only arrive after onCreate has returned.
        ct_write_review_star_register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only an exact empty string is rejected, so text made of spaces alone is still
                // sent.
                if (ct_write_review_star_edit.getText().toString().equals("")) {
                    Toast.makeText(getApplicationContext(), getString(R.string.ct_string_69) , Toast.LENGTH_SHORT).show();
                } else {
                    ct_write_review_progress.setVisibility(View.VISIBLE);
                    setReviewPoint();
                }

            }
        });

        ct_write_review_star_edit = findViewById(R.id.ct_write_review_star_edit);

        war_report_text_count = (TextView)findViewById(R.id.war_report_text_count);

        ct_write_review_star_edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                final int textLength = s.length();
                // For example, 37 characters shows "37 / 500". The 500 is display text only, and
                // this code does not cut the input.
                war_report_text_count.setText(textLength + " / 500" );
            }
        });

        ct_write_review_star_1 = (Button)findViewById(R.id.ct_write_review_star_1);
        ct_write_review_star_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                starValue = 1;
                setStartValue();
            }
        });

        ct_write_review_star_2 = (Button)findViewById(R.id.ct_write_review_star_2);
        ct_write_review_star_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                starValue = 2;
                setStartValue();
            }
        });

        ct_write_review_star_3 = (Button)findViewById(R.id.ct_write_review_star_3);
        ct_write_review_star_3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                starValue = 3;
                setStartValue();
            }
        });

        ct_write_review_star_4 = (Button)findViewById(R.id.ct_write_review_star_4);
        ct_write_review_star_4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                starValue = 4;
                setStartValue();
            }
        });

        ct_write_review_star_5 = (Button)findViewById(R.id.ct_write_review_star_5);
        ct_write_review_star_5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                starValue = 5;
                setStartValue();
            }
        });

    }

    /**
     * Repaints the five star buttons so that stars 1 through starValue are filled and the rest are
     * empty. For example, starValue 3 fills stars 1–3 and empties 4 and 5. A value outside 1–5
     * matches no branch and leaves the stars as they were.
     */
    private void setStartValue() {
        if (starValue == 1) {

            ct_write_review_star_1.setBackgroundResource(R.drawable.z_ct_star_fill_big);
            ct_write_review_star_2.setBackgroundResource(R.drawable.z_ct_star_empty_big);
            ct_write_review_star_3.setBackgroundResource(R.drawable.z_ct_star_empty_big);
            ct_write_review_star_4.setBackgroundResource(R.drawable.z_ct_star_empty_big);
            ct_write_review_star_5.setBackgroundResource(R.drawable.z_ct_star_empty_big);

        } else if (starValue == 2) {

            ct_write_review_star_1.setBackgroundResource(R.drawable.z_ct_star_fill_big);
            ct_write_review_star_2.setBackgroundResource(R.drawable.z_ct_star_fill_big);
            ct_write_review_star_3.setBackgroundResource(R.drawable.z_ct_star_empty_big);
            ct_write_review_star_4.setBackgroundResource(R.drawable.z_ct_star_empty_big);
            ct_write_review_star_5.setBackgroundResource(R.drawable.z_ct_star_empty_big);

        } else if (starValue == 3) {

            ct_write_review_star_1.setBackgroundResource(R.drawable.z_ct_star_fill_big);
            ct_write_review_star_2.setBackgroundResource(R.drawable.z_ct_star_fill_big);
            ct_write_review_star_3.setBackgroundResource(R.drawable.z_ct_star_fill_big);
            ct_write_review_star_4.setBackgroundResource(R.drawable.z_ct_star_empty_big);
            ct_write_review_star_5.setBackgroundResource(R.drawable.z_ct_star_empty_big);

        } else if (starValue == 4) {

            ct_write_review_star_1.setBackgroundResource(R.drawable.z_ct_star_fill_big);
            ct_write_review_star_2.setBackgroundResource(R.drawable.z_ct_star_fill_big);
            ct_write_review_star_3.setBackgroundResource(R.drawable.z_ct_star_fill_big);
            ct_write_review_star_4.setBackgroundResource(R.drawable.z_ct_star_fill_big);
            ct_write_review_star_5.setBackgroundResource(R.drawable.z_ct_star_empty_big);

        } else if (starValue == 5) {

            ct_write_review_star_1.setBackgroundResource(R.drawable.z_ct_star_fill_big);
            ct_write_review_star_2.setBackgroundResource(R.drawable.z_ct_star_fill_big);
            ct_write_review_star_3.setBackgroundResource(R.drawable.z_ct_star_fill_big);
            ct_write_review_star_4.setBackgroundResource(R.drawable.z_ct_star_fill_big);
            ct_write_review_star_5.setBackgroundResource(R.drawable.z_ct_star_fill_big);

        }

    }

    private void setReviewPoint() {

        // The request runs off the main thread, because Android throws
        // NetworkOnMainThreadException for network calls made on it.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {

                HTTP_Network mNetwork = new HTTP_Network();
                // Attaching mResponseHandler is how the response reaches this screen, since the
                // thread itself returns nothing.
                mNetwork.responseHandler = mResponseHandler;
                mNetwork.nAPI = 555;

                String g_session_code = "";
                String g_edu_code = "";
                String params_url = "";

                ArrayList<BasicNameValuePair> getParams = new ArrayList<BasicNameValuePair>();

                params_url = PelrolixConfig.instance().getPrefixURL();
                g_session_code = PelrolixConfig.instance().getGlobalUC().g_session_code;

                int g_EduListIndex = PelrolixConfig.instance().getGlobalCP().g_EduListIndex;
                g_edu_code = PelrolixConfig.instance().getGlobalEC().get(g_EduListIndex).g_edu_code;

                getParams.add(new BasicNameValuePair("type", "setReViewPointForSelfGuide"));
                getParams.add(new BasicNameValuePair("session", g_session_code));
                getParams.add(new BasicNameValuePair("edu_code", g_edu_code));
                // The review text and starValue are read when the thread runs, not when register
                // was tapped.
                getParams.add(new BasicNameValuePair("user_review", ct_write_review_star_edit.getText().toString()));
                getParams.add(new BasicNameValuePair("star_point", "" + starValue));

                // 세션 코드는 로그에 남기지 않음
                CLog.d("ijk_ct", "setReviewPoint edu_code is " + g_edu_code + ", star_point is " + starValue);

                // The URL is the configured prefix plus this JSP path, passed through
                // PelrolixUtil.jspConvertToDo before posting.
                params_url += "Category/setReViewPointForSelfGuide.jsp";
                params_url = PelrolixUtil.jspConvertToDo(params_url);

                mNetwork.requestPost(params_url, getParams);

            }
        });

        thread.start();

    }

    // Create a anonymous implementation of ResponseHandler
    ResponseHandler<String> mResponseHandler = new ResponseHandler<String>() {

        @Override
        public String handleResponse(HttpResponse response) throws IOException {
            // The handler does no UI work here; every outcome is posted to the handler, which
            // updates views on the main thread.
            int statusCode = response.getStatusLine().getStatusCode();
            String recvString = "";

            if (statusCode == 200) {

                HttpEntity entity = response.getEntity();

                // A 200 response with no entity sends no message, so the progress bar stays
                // visible and the screen stays open.
                if (entity != null) {

                    recvString = EntityUtils.toString(entity);
                    recvString = recvString.trim();
                    CLog.d("ijk_ct", "setReviewPoint recvString is " + recvString);

                    byte[] bytRecvString = recvString.getBytes(Charset.forName("UTF-8"));

                    ParserJson mParserJson = new ParserJson();

                    if (mParserJson.convJson(bytRecvString)) {
                        String getResult = mParserJson.parsingObject("result");

                        // A result of exactly "0" counts as success (message 1); any other value
                        // becomes message 2.
                        if (getResult.equals("0")) {
                            Message msg = handler.obtainMessage();
                            msg.what = 1;
                            handler.sendMessage(msg);
                        } else {
                            Message msg = handler.obtainMessage();
                            msg.what = 2;
                            handler.sendMessage(msg);
                        }

                    } else {
                        // A body that convJson cannot parse is reported as message 3, the same as
                        // a non-200 status.
                        Message msg = handler.obtainMessage();
                        msg.what = 3;
                        handler.sendMessage(msg);
                    }

                }

            } else {
                // Message 3 is sent before the exception, so the UI still recovers even though the
                // exception propagates to the caller of handleResponse.
                handler.sendEmptyMessage(3);
                throw new ClientProtocolException("Unexpected response status: " + statusCode);
            }

            // The outcome is delivered only through handler messages, so the return value carries
            // nothing.
            return null;

        }
    };

    /**
     * The no-argument Handler binds to the looper of the thread that creates it. That is the main
     * thread here, because field initializers run while the activity is constructed.
     */
    final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {

                // Success hides the progress bar and closes the review screen.
                ct_write_review_progress.setVisibility(View.INVISIBLE);

                finish();

            } else if (msg.what == 2) {

                // A rejected result and a bad response show the same war_55 toast and keep the
                // form so the user can resend.
                Toast.makeText(getApplicationContext(), R.string.war_55, Toast.LENGTH_SHORT).show();
                ct_write_review_progress.setVisibility(View.INVISIBLE);

            } else if (msg.what == 3) {

                Toast.makeText(getApplicationContext(), R.string.war_55, Toast.LENGTH_SHORT).show();
                ct_write_review_progress.setVisibility(View.INVISIBLE);

            }
        }


    };

}
