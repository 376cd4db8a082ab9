/*
 * Shows one review's author name, full text and star rating, all passed in through Intent extras,
 * and lets the user report that review to a server. A report moves through several steps:
 * showReport opens a dialog with reasons, then posts message 9 or 10 to handlerWar, which either
 * warns or asks for confirmation. After confirmation the report limit is checked, a progress
 * dialog is shown and reportToServerForReject posts the request on a background thread.
 * mResponseHandlerReport reads the reply there and posts 14 or 15 to handler, which updates the
 * UI. The fields otherCommentsText and reportText carry the user's dialog choices from one step to
 * the next.
 */
package net.pelrolix.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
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
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.ResponseHandler;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class CTEvaluateMore extends AppCompatActivity {

    /**
     * Codes of the reported user and review, read in onCreate from the extras "r_user_code" and
     * "r_edu_code" and sent unchanged as reject_user_code and reject_edu_code.
     */
    private String g_reject_user_code;
    private String g_reject_edu_code;

    /**
     * Both are set by the report dialog's positive button just before message 10 is posted;
     * message 10 shows nothing while either one is still null.
     */
    private String otherCommentsText;
    private String reportText;
    /**
     * Review text from the "evaluateText" extra; it is displayed and also sent to the server as
     * reject_review_text.
     */
    private String evaluateText;

    private RelativeLayout ct_report_abusive;
    private RelativeLayout ct_detail_view_report_to_server;

    /**
     * Position in the global EC list, from the "r_edu_mainViewIndex" extra; the default -1 skips
     * the bad_user check in onCreate.
     */
    private int mainViewIndex = -1;

    /**
     * Created with the activity on the UI thread, so both dialogs it opens run there. Message 9
     * means no reason was chosen, and 10 means a reason was chosen.
     */
    final Handler handlerWar = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == 9) {// no report reason selected
                AlertDialog.Builder builder = new AlertDialog.Builder(CTEvaluateMore.this);
                builder.setTitle(getString(R.string.ct_string_180));
                builder.setMessage(getString(R.string.ct_string_186));
                builder.setPositiveButton(getString(R.string.com_02), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                AlertDialog alert = builder.create();
                alert.setCanceledOnTouchOutside(false);
                alert.show();
            } else if (msg.what == 10) {// report reason selected, ask for confirmation
                if (otherCommentsText != null && reportText != null) {
                    String pivotString = getString(R.string.ct_string_187);
                    // The selected reason text is substituted into the ct_string_187 format string
                    // to build the confirmation message.
                    String warringText = String.format(pivotString, reportText);
                    AlertDialog.Builder builder = new AlertDialog.Builder(CTEvaluateMore.this);
                    builder.setTitle(getString(R.string.ct_string_180));
                    builder.setMessage(warringText);
                    builder.setPositiveButton(getString(R.string.com_02), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Gate on the locally stored report counter. With a maximum of 3 and a
                            // stored count of 3, only the toast is shown and nothing is sent.
                            // Setting the user_debug_mode preference to true bypasses the limit.
                            if(getReportCount() >=  PelrolixConfig.instance().getReportMaxCount() && !getUserDebugMode()){
                                Toast.makeText(getApplicationContext(), R.string.ct_string_225, Toast.LENGTH_SHORT).show();
                            }else {
                                // The progress dialog must be shown before the request thread
                                // starts, because handler dismisses it on either message 14 or 15.
                                showProgressDialog(getString(R.string.ct_string_188));
                                reportToServerForReject();

                            }
                        }
                    });
                    builder.setNegativeButton(getString(R.string.com_01), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    AlertDialog alert = builder.create();
                    alert.setCanceledOnTouchOutside(false);
                    alert.show();
                }
            }
        }
    };

    /**
     * Runs on the request thread inside network.requestPost, so it only posts messages to handler
     * and never touches views. Any status other than 200 posts 15 and then throws. A JSON body
     * whose "result" is "0" posts 14; any other value, a missing key or an unparseable body posts
     * 15. When the response has no entity, neither message is posted.
     */
    ResponseHandler<String> mResponseHandlerReport = new ResponseHandler<String>() {
        @Override
        public String handleResponse(HttpResponse response) throws IOException {
            int status = response.getStatusLine().getStatusCode();

            if (status != HttpStatus.SC_OK) {
                handler.sendEmptyMessage(15);
                throw new ClientProtocolException("Unexpected response status: " + status);
            }

            HttpEntity entity = response.getEntity();
            String content = null;
            if (entity != null) {
                content = EntityUtils.toString(entity);
                // ParserJson.convJson takes bytes, so the body string is re-encoded as UTF-8
                // first.
                byte[] byteArr = content.getBytes(Charset.forName("UTF-8"));

                ParserJson parserJson = new ParserJson();
                String result = null;

                if (parserJson.convJson(byteArr)) {
                    result = parserJson.parsingObject("result");
                }

                // Comparing with "0".equals keeps a null result, which occurs when convJson fails,
                // on the failure branch.
                if ("0".equals(result)) {
                    handler.sendEmptyMessage(14);
                } else {
                    handler.sendEmptyMessage(15);
                }
            }
            return null;
        }
    };

    /**
     * Message 14 means the server accepted the report, and the screen closes after the counter is
     * saved. Message 15 leaves the screen open, so the user can report again.
     */
    final Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == 14) {// report sent
                dismissProgressDialog();
                Toast.makeText(getApplicationContext(), R.string.ct_string_189, Toast.LENGTH_SHORT).show();
                // The counter only grows on success; for example, a stored 2 becomes 3.
                saveReportCount(getReportCount() + 1);
                finish();
            } else if (msg.what == 15) {// report failed
                dismissProgressDialog();
                Toast.makeText(getApplicationContext(), R.string.war_55, Toast.LENGTH_SHORT).show();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ct_evaluate_more);

        // Portrait orientation is locked on every API level except O (26).
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O)
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        Intent intent = getIntent();
        String evaluateName = intent.getStringExtra("evaluateName");
        evaluateText = intent.getStringExtra("evaluateText");
        // A missing "starNo" extra gives 0, which leaves all five stars empty.
        int evaluateLv = intent.getIntExtra("starNo", 0);

        CLog.d("ijk_ct", "CTEvaluateMore evaluateText is " + evaluateText);

        TextView tvName = (TextView) this.findViewById(R.id.ct_evaluate_name);
        tvName.setText(evaluateName);

        TextView tvMore = (TextView) this.findViewById(R.id.ct_evaluate_more);
        tvMore.setText(evaluateText);

        ImageView ta1 = (ImageView) this.findViewById(R.id.ct_evaluate_star_1);
        ImageView ta2 = (ImageView) this.findViewById(R.id.ct_evaluate_star_2);
        ImageView ta3 = (ImageView) this.findViewById(R.id.ct_evaluate_star_3);
        ImageView ta4 = (ImageView) this.findViewById(R.id.ct_evaluate_star_4);
        ImageView ta5 = (ImageView) this.findViewById(R.id.ct_evaluate_star_5);
        // Stars fill cumulatively. For example, starNo 3 fills stars 1 to 3 and empties stars 4
        // and 5; any value of 5 or more fills all five.
        if (evaluateLv >= 1) ta1.setBackgroundResource(R.drawable.z_ct_star_fill);
        else ta1.setBackgroundResource(R.drawable.z_ct_star_empty);
        if (evaluateLv >= 2) ta2.setBackgroundResource(R.drawable.z_ct_star_fill);
        else ta2.setBackgroundResource(R.drawable.z_ct_star_empty);
        if (evaluateLv >= 3) ta3.setBackgroundResource(R.drawable.z_ct_star_fill);
        else ta3.setBackgroundResource(R.drawable.z_ct_star_empty);
        if (evaluateLv >= 4) ta4.setBackgroundResource(R.drawable.z_ct_star_fill);
        else ta4.setBackgroundResource(R.drawable.z_ct_star_empty);
        if (evaluateLv >= 5) ta5.setBackgroundResource(R.drawable.z_ct_star_fill);
        else ta5.setBackgroundResource(R.drawable.z_ct_star_empty);

        RelativeLayout btnExit = (RelativeLayout) this.findViewById(R.id.ct_evaluate_exit);
        btnExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // report
        g_reject_user_code = intent.getStringExtra("r_user_code");
        g_reject_edu_code = intent.getStringExtra("r_edu_code");

        // This button and the abusive label below both open the same report dialog.
        ct_detail_view_report_to_server = (RelativeLayout) this.findViewById(R.id.ct_detail_view_report_to_server);
        ct_detail_view_report_to_server.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showReport();
            }
        });

        final TextView ct_detail_view_report_abusive = (TextView) this.findViewById(R.id.ct_report_abusive);
        // Hidden until the entry's extra JSON has bad_user equal to "Y".
        ct_detail_view_report_abusive.setVisibility(View.INVISIBLE);
        ct_detail_view_report_abusive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showReport();
            }
        });

        mainViewIndex = intent.getIntExtra("r_edu_mainViewIndex", -1);

        // bad_user
        if (mainViewIndex != -1) {
            // g_other_info is expected to be JSON text; empty or literal "null" values are
            // skipped. If the "bad_user" key is missing, getString throws JSONException, which is
            // caught and printed, so the label stays hidden.
            String extra = PelrolixConfig.instance().getGlobalEC().get(mainViewIndex).g_other_info;
            if (extra != null && extra.equals("") == false && extra.equals("null") == false) {
                if (extra != null) {
                    JSONObject extraObj = null;
                    try {
                        extraObj = new JSONObject(extra);
                        String bad_user = extraObj.getString("bad_user");

                        if (bad_user.equals("Y")) {
                            ct_detail_view_report_abusive.setVisibility(View.VISIBLE);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Reporting is only offered when the session code is neither "0" nor the manager's initial
     * session code; otherwise a ct_string_194 toast is shown instead of the dialog.
     */
    private void showReport() {
        if (!PelrolixConfig.instance().getGlobalUC().g_session_code.equals("0") && !PelrolixConfig.instance().getGlobalUC().g_session_code.equals(PelrolixConfig.get_manager_initial_session_code())) {
            View customLayout = getLayoutInflater().inflate(R.layout.ct_report_to_server, null);
            final RadioGroup rg = (RadioGroup) customLayout.findViewById(R.id.dialog_rg);
            final EditText edit_name = (EditText) customLayout.findViewById(R.id.dialog_edit);
            // Typing any comment checks the group's last radio button, so a written comment always
            // arrives with that option selected.
            edit_name.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    ((RadioButton)rg.getChildAt(rg.getChildCount() - 1)).setChecked(true);
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });

            AlertDialog.Builder builder = new AlertDialog.Builder(CTEvaluateMore.this);
            builder.setTitle(getString(R.string.ct_string_180));
            builder.setView(customLayout);
            builder.setPositiveButton(getString(R.string.com_02), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // -1 means no radio button is checked. Messages are queued rather than handled
                    // inline, so the warning or confirmation dialog opens only after this click
                    // callback has returned.
                    int selectId = rg.getCheckedRadioButtonId();

                    if (selectId == -1) {
                        Message messageW = handlerWar.obtainMessage();
                        messageW.what = 9;
                        handlerWar.sendMessage(messageW);
                    } else {
                        otherCommentsText = edit_name.getText().toString();

                        RadioButton radioButton = (RadioButton) rg.findViewById(selectId);
                        reportText = radioButton.getText().toString();

                        Message messageW = handlerWar.obtainMessage();
                        messageW.what = 10;
                        handlerWar.sendMessage(messageW);

                    }
                }
            });
            builder.setNegativeButton(getString(R.string.com_01), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                }
            });

            AlertDialog alert = builder.create();
            alert.setCanceledOnTouchOutside(false);
            alert.show();
        } else {
            Toast.makeText(getApplicationContext(), R.string.ct_string_194, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Runs the whole request off the UI thread, because requestPost blocks until the response has
     * been handled by mResponseHandlerReport.
     */
    private void reportToServerForReject() {
        new Thread(new Runnable() {
            public void run() {
                String url;

                HTTP_Network network = new HTTP_Network();
                network.responseHandler = mResponseHandlerReport;
                network.nAPI = 126;

                // When the chosen reason's text equals ct_string_184 and a comment was written,
                // the comment replaces the reason. For example, the comment "spam links" is sent
                // as report_text. With an empty comment, the reason text itself is sent.
                if (reportText.equals(getString(R.string.ct_string_184)) && !otherCommentsText.equals("")) {
                    reportText = otherCommentsText;
                }

                url = PelrolixConfig.instance().getPrefixURL() + "Education/setRejectReportData.jsp";
                String user_code = PelrolixConfig.instance().getGlobalUC().g_session_code;
                String org_code = PelrolixConfig.instance().getGlobalUC().g_org_code;
                // The list entry used for the override below is selected by g_EduListIndex from
                // global CP, not by the Intent index.
                int mainViewIndex = PelrolixConfig.instance().getGlobalCP().g_EduListIndex;

                // report to the other server when its report data is configured
                if (!PelrolixConfig.instance().getGlobalEC().get(mainViewIndex).g_report_api.equals("")
                        && !PelrolixConfig.instance().getGlobalEC().get(mainViewIndex).g_report_session.equals("")
                        && !PelrolixConfig.instance().getGlobalEC().get(mainViewIndex).g_report_edu_code.equals("")
                        && !PelrolixConfig.instance().getGlobalEC().get(mainViewIndex).g_report_user_org_code.equals("")
                        && !PelrolixConfig.instance().getGlobalEC().get(mainViewIndex).g_report_theme_type.equals("")
                        && !PelrolixConfig.instance().getGlobalEC().get(mainViewIndex).g_report_org_code.equals("")
                ) {
                    // When all six report fields are non-empty, the session and org codes come
                    // from that entry, and the API name in the URL is replaced with g_report_api.
                    user_code = PelrolixConfig.instance().getGlobalEC().get(mainViewIndex).g_report_session;
                    org_code = PelrolixConfig.instance().getGlobalEC().get(mainViewIndex).g_report_org_code;
                    url = url.replaceAll(PelrolixConfig.instance().getApiName(), PelrolixConfig.instance().getGlobalEC().get(mainViewIndex).g_report_api);
                } else {
                    CLog.d("ijk_report_others", "reportToServerForReject NO data!!!");
                }

                // Form fields of the POST. report_choice is fixed at "1", and user_code and
                // org_code reflect any override above.
                ArrayList<NameValuePair> mReportLectureData = new ArrayList<>();
                mReportLectureData.add(new BasicNameValuePair("type", "setRejectReportData"));
                mReportLectureData.add(new BasicNameValuePair("user_code", user_code));
                mReportLectureData.add(new BasicNameValuePair("reject_user_code", g_reject_user_code));
                mReportLectureData.add(new BasicNameValuePair("reject_edu_code", g_reject_edu_code));
                mReportLectureData.add(new BasicNameValuePair("org_code", org_code));
                mReportLectureData.add(new BasicNameValuePair("report_text", reportText));
                mReportLectureData.add(new BasicNameValuePair("report_choice", "1"));
                mReportLectureData.add(new BasicNameValuePair("reject_review_text", evaluateText));

                // The ".jsp" URL is passed through jspConvertToDo before posting.
                network.requestPost(PelrolixUtil.jspConvertToDo(url), mReportLectureData);
            }
        }).start();
    }

    /**
     * Created lazily on first use and reused afterwards. It is not cancelable, so it stays up
     * until handler dismisses it.
     */
    private ProgressDialog HProgressDialog;

    private void showProgressDialog(String msg) {
        if (HProgressDialog == null) {
            HProgressDialog = new ProgressDialog(this);
            HProgressDialog.setCancelable(false);
            HProgressDialog.setCanceledOnTouchOutside(false);
        }
        HProgressDialog.setMessage(msg);
        HProgressDialog.show();
    }

    private void dismissProgressDialog() {
        // The null check covers the case where showProgressDialog was never called.
        if (HProgressDialog != null) {
            HProgressDialog.dismiss();
        }
    }

    /**
     * The counter is kept in the default SharedPreferences under one fixed key; commit writes it
     * synchronously before finish runs.
     */
    private void saveReportCount(int count) {
        SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor editor = preference.edit();
        editor.putInt("report_count_limitation", count);
        editor.commit();
    }

    private int getReportCount() {
        SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        String emailID = PelrolixConfig.instance().getEmailId();
        // Returns 0 before any report has succeeded.
        int count = preference.getInt("report_count_limitation", 0);
        return count;
    }

    private boolean getUserDebugMode() {
        SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // Defaults to false when the preference was never set, so the report limit applies.
        return preference.getBoolean("user_debug_mode", false);
    }
}
