/*
 * Shows one course's reviews in a scrolling list that loads pages of 30 on background threads and
 * lets a logged-in user report a review. Each page is requested by POST, parsed from JSON into
 * CTEvaluateClass rows in mArrayData, and announced to the main-thread handler by message code: 1
 * renders, 2 ends paging, 3 only hides the spinner. Scrolling to the bottom starts the next load,
 * and the visible progress bar doubles as the in-flight flag. A report goes through a reason
 * dialog, a confirm dialog (handlerWar), a limit check against a stored counter and a POST whose
 * result arrives as message 14 or 15. The dialogs, threads and handlers share the page cursor and
 * the pending-report fields.
 */
package net.pelrolix.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import soldelix.apiclass.CTEvaluateClass;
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

/**
 * The network threads, the main-thread handlers and the dialog listeners all share the fields
 * below, so each of them reads whatever value was written most recently.
 */
public class CTEvaluateMoreActivity extends AppCompatActivity {

    private LinearLayout ct_evaluate_more_layout;
    private ScrollView ct_evaluate_more_scroll_view;
    /**
     * Zero-based page index sent as "page". Only handler message 1 increments it, so a failed or
     * empty load asks for the same page again on the next trigger.
     */
    private int mPageNumber = 0;
    /**
     * Page size sent as "length". When a rendered page has fewer rows than this, for example 12 <
     * 30, it is treated as the final page.
     */
    private int mPageLength = 30;
    /**
     * Holds only the most recently fetched page. The network thread clears and fills it, then
     * handler message 1 turns every entry into a row.
     */
    private ArrayList<CTEvaluateClass> mArrayData = new ArrayList<>();
    private ProgressBar pb_ct_evaluate_more;
    /**
     * Once set, by a short page or by result "2005", the scroll listener stops requesting pages.
     */
    private boolean isLastPage = false;
    /**
     * Reviewer code of the pending report, copied from the row whose report button was used.
     */
    private String g_reject_user_code;
    /**
     * Course code taken from the intent extra. It is sent only with reports; page loads use the
     * code from the config instead.
     */
    private String g_reject_edu_code;
    /**
     * Label of the chosen reason radio button. reportToServerForReject may overwrite it with the
     * free text.
     */
    private String reportText;
    /**
     * Free text typed in the report dialog, possibly empty.
     */
    private String otherCommentsText;
    /**
     * Review text of the reported row, sent as reject_review_text.
     */
    private String evaluateText;
    /**
     * Reassigned to each row's report button as rows are inflated. Each click listener captures
     * its own row values, so this field only keeps the most recently inflated button.
     */
    private RelativeLayout ct_detail_view_report_to_server;
    /**
     * Created lazily by showProgressDialog and reused for every report.
     */
    private ProgressDialog HProgressDialog;
    /**
     * Row to drop when a report succeeds (message 14). It is set when a reason is confirmed, so a
     * later report choice replaces it.
     */
    private View removeView;

    // 에러 처리 UI
    final Handler handlerWar = new Handler() {
        // Message 9 tells the user no reason was picked. Message 10 asks them to confirm the
        // chosen reason before anything is sent.
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 9) {
                AlertDialog.Builder b = new AlertDialog.Builder(CTEvaluateMoreActivity.this);
                b.setTitle(getString(R.string.ct_string_180));
                b.setMessage(getString(R.string.ct_string_186));
                b.setPositiveButton(getString(R.string.com_02), new DialogInterface.OnClickListener() {
                    // Nothing to do here; the user returns to the list and can open the report
                    // dialog again.
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                AlertDialog alert;
                alert = b.create();
                alert.setCanceledOnTouchOutside(false);
                alert.show();
            } else if (msg.what == 10){

                // Both texts are filled only by the reason dialog's positive button, so the
                // confirm dialog never shows before a reason was chosen.
                if (otherCommentsText == null || reportText == null) return;
                String warnText;
                // Puts the chosen reason label into the confirmation text.
                warnText = String.format(getString(R.string.ct_string_187), reportText);
                AlertDialog.Builder b = new AlertDialog.Builder(CTEvaluateMoreActivity.this);
                b.setTitle(getString(R.string.ct_string_180));
                b.setMessage(warnText);
                b.setPositiveButton(getString(R.string.com_02), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // A report is allowed while the stored count is below the configured
                        // maximum, or always when the user_debug_mode preference is true. For
                        // example, with a maximum of 3 and three successful reports stored, 3 < 3
                        // fails and only the toast appears.
                        if ((getReportCount() < PelrolixConfig.instance().getReportMaxCount()) || getUserDebugMode()) {
                            // The dialog opens before the thread starts and stays up until handler
                            // message 14 or 15 dismisses it.
                            showProgressDialog(getString(R.string.ct_string_188));
                            reportToServerForReject();
                        } else {
                            Toast.makeText(getApplicationContext(), R.string.ct_string_225, Toast.LENGTH_SHORT).show();
                        }
                    }

                });

                // Cancelling leaves the pending-report fields as they are; the next confirmed
                // reason overwrites them.
                b.setNegativeButton(getString(R.string.com_01), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                AlertDialog alert;
                alert = b.create();
                alert.setCanceledOnTouchOutside(false);
                alert.show();
            }
        }
    };

    /**
     * Runs on the thread executing the request, so it posts 14 on result "0" and 15 otherwise
     * instead of touching the UI directly.
     */
    ResponseHandler<String> mResponseHandlerReport = new ResponseHandler<String>() {
        @Override
        public String handleResponse(HttpResponse response)
                throws IOException {
            int status = response.getStatusLine().getStatusCode();

            // A non-200 status posts 15 and then throws ClientProtocolException back to the caller
            // of the handler.
            if (status == HttpStatus.SC_OK) {
                HttpEntity entity = response.getEntity();
                if (entity != null) {
                    // The body is turned into a String and then into UTF-8 bytes, because the
                    // parser's convJson takes a byte array.
                    String str = EntityUtils.toString(entity);
                    Charset charset = Charset.forName("UTF-8");
                    byte[] bytes = str.getBytes(charset);
                    ParserJson parserjson = new ParserJson();
                    boolean ret = parserjson.convJson(bytes);
                    String rValue = null;
                    if ( ret == true ) {
                        String check_result;
                        rValue = parserjson.parsingObject("result");
                        check_result = rValue;

                        // Only a result of exactly "0" counts as success; every other code shows
                        // the failure toast.
                        if (check_result.equals("0")) {
                            handler.sendEmptyMessage(14);
                        } else {
                            handler.sendEmptyMessage(15);
                        }
                    } else {
                        handler.sendEmptyMessage(15);
                    }
                }
            } else {
                handler.sendEmptyMessage(15);
                throw new ClientProtocolException("Unexpected response status: " + status);
            }
            return null;
        }
    };
    /**
     * Parses one page of reviews and reports the outcome to the handler: 1 when rows were stored
     * in mArrayData, 2 for result "2005", and 3 for any other failure.
     */
    ResponseHandler<String> mResponseHandler = new ResponseHandler<String>() {
        @Override
        public String handleResponse(HttpResponse response)
                throws IOException {
            int status = response.getStatusLine().getStatusCode();

            if (status == HttpStatus.SC_OK) {
                HttpEntity entity = response.getEntity();
                if (entity != null) {
                    String str = EntityUtils.toString(entity);
                    // Surrounding whitespace is trimmed before the body is logged and parsed.
                    String recvString = str.trim();
                    CLog.d("ijk_ct", "CTEvaluateMoreActivity recvString is " + recvString);

                    Charset charset = Charset.forName("UTF-8");
                    byte[] bytes = recvString.getBytes(charset);
                    ParserJson parserjson = new ParserJson();
                    boolean ret = parserjson.convJson(bytes);
                    String rValue = null;
                    if ( ret == true ) {
                        String check_result;
                        rValue = parserjson.parsingObject("result");
                        check_result = rValue;
                        if (check_result.equals("0")) {
                            // The seeMoreReview value is itself a JSON array string, which
                            // parsingArray splits into one string per element.
                            rValue = parserjson.parsingObject("seeMoreReview");
                            ArrayList<String> arData = parserjson.parsingArray(rValue);
                            if (arData != null) {
                                // Previous pages already exist as views, so the list is cleared to
                                // make message 1 render only the new page.
                                mArrayData.clear();
                                for (int i=0; i<arData.size(); i++) {
                                    // Loads the current element into the parser before its fields
                                    // are read below.
                                    parserjson.chgJson(arData.get(i));
                                    CTEvaluateClass mData = new CTEvaluateClass();

                                    rValue = parserjson.parsingObject("user_name");
                                    mData.setmName(rValue);

                                    // The star rating stays a string here and is converted to an
                                    // int only when the row is rendered.
                                    rValue = parserjson.parsingObject("star_point");
                                    mData.setmStar(rValue);

                                    rValue = parserjson.parsingObject("user_review");
                                    mData.setmText(rValue);
                                    rValue = parserjson.parsingObject("user_code");
                                    mData.setmUserCode(rValue);
                                    mArrayData.add(mData);
                                }
                                // obtainMessage takes a recycled Message from Android's pool
                                // instead of allocating a new one.
                                Message msg = handler.obtainMessage();
                                msg.what = 1;
                                handler.sendMessage(msg);
                            } else {
                                // A missing array counts as a failure: the spinner is hidden and
                                // the page number stays the same.
                                Message msg = handler.obtainMessage();
                                msg.what = 3;
                                handler.sendMessage(msg);
                            }
                        } else {
                            // 2005 로 들어오면 데이터 없음
                            if (check_result.equals("2005")) {
                                Message msg = handler.obtainMessage();
                                msg.what = 2;
                                handler.sendMessage(msg);
                            } else {
                                Message msg = handler.obtainMessage();
                                msg.what = 3;
                                handler.sendMessage(msg);
                            }
                        }
                    } else {
                        // Unparsable JSON is also treated as a failure (message 3).
                        Message msg = handler.obtainMessage();
                        msg.what = 3;
                        handler.sendMessage(msg);
                    }
                }
            } else {
                // Message 3 is sent on a non-200 status so the progress bar is hidden and the
                // bottom-scroll check can start another load.
                handler.sendEmptyMessage(3);
                throw new ClientProtocolException("Unexpected response status: " + status);
            }
            return null;
        }
    };
    /**
     * Created during construction, which Android runs on the main thread, so handleMessage runs on
     * the UI thread and may change views.
     */
    final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Builds one list row per entry of the page just stored in mArrayData and appends it
            // below earlier pages.
            if (msg.what == 1) {

                for (int i=0; i<mArrayData.size(); i++) {
                    View inflaterView = View.inflate( CTEvaluateMoreActivity.this, R.layout.ct_evaluate_more_list, null );
                    // A final copy lets the report listener capture this exact row for later
                    // removal.
                    final View view = inflaterView;

                    TextView txtView = (TextView) view.findViewById(R.id.ct_evaluate_name);
                    txtView.setText(mArrayData.get(i).getmName());

                    ImageView imgView1 = (ImageView) view.findViewById(R.id.ct_evaluate_star_1);
                    ImageView imgView2 = (ImageView) view.findViewById(R.id.ct_evaluate_star_2);
                    ImageView imgView3 = (ImageView) view.findViewById(R.id.ct_evaluate_star_3);
                    ImageView imgView4 = (ImageView) view.findViewById(R.id.ct_evaluate_star_4);
                    ImageView imgView5 = (ImageView) view.findViewById(R.id.ct_evaluate_star_5);

                    // Fills stars from the left. A rating of 3 fills stars 1 to 3 and leaves 4 and
                    // 5 empty.
                    int n_star = Integer.parseInt(mArrayData.get(i).getmStar());

                    if (n_star >= 1) imgView1.setBackgroundResource(R.drawable.z_ct_star_fill);
                    else imgView1.setBackgroundResource(R.drawable.z_ct_star_empty);
                    if (n_star >= 2) imgView2.setBackgroundResource(R.drawable.z_ct_star_fill);
                    else imgView2.setBackgroundResource(R.drawable.z_ct_star_empty);
                    if (n_star >= 3) imgView3.setBackgroundResource(R.drawable.z_ct_star_fill);
                    else imgView3.setBackgroundResource(R.drawable.z_ct_star_empty);
                    if (n_star >= 4) imgView4.setBackgroundResource(R.drawable.z_ct_star_fill);
                    else imgView4.setBackgroundResource(R.drawable.z_ct_star_empty);
                    if (n_star >= 5) imgView5.setBackgroundResource(R.drawable.z_ct_star_fill);
                    else imgView5.setBackgroundResource(R.drawable.z_ct_star_empty);

                    txtView = (TextView) view.findViewById(R.id.ct_evaluate_text);
                    txtView.setText(mArrayData.get(i).getmText());

                    // Captured for each row so that each report button reports its own reviewer
                    // and text, whichever page loads afterwards.
                    final String f_reject_user_code = mArrayData.get(i).getmUserCode();
                    final String f_reject_user_review_text = mArrayData.get(i).getmText();

                    ct_detail_view_report_to_server = (RelativeLayout) view.findViewById(R.id.ct_detail_view_report_to_server);
                    ct_detail_view_report_to_server.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // 비-로그인 상태이면 신고함 기능 안되게 한다~
                            if (PelrolixConfig.instance().getGlobalUC().g_session_code.equals("0")
                                    || PelrolixConfig.instance().getGlobalUC().g_session_code.equals(PelrolixConfig.get_manager_initial_session_code())) {// login 없음
                                // A session code of "0", or the manager's initial session code,
                                // counts as not logged in; the user gets a toast and no dialog
                                // opens.
                                Toast.makeText(getApplicationContext(), R.string.ct_string_194, Toast.LENGTH_SHORT).show();
                                return;
                            }

                            // 버튼 클릭시 할 일을 구현한다.
                            View setting = getLayoutInflater().inflate(R.layout.ct_report_to_server, null);
                            // The radio group and text box come from the inflated dialog layout
                            // and are final so the listeners below can reach them.
                            final RadioGroup rg = (RadioGroup)setting.findViewById(R.id.dialog_rg);
                            final EditText edit_name = (EditText) setting.findViewById(R.id.dialog_edit);
                            edit_name.addTextChangedListener(new TextWatcher() {
                                @Override
                                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                                }
                                // Any typing in the free-text box checks the group's last radio
                                // button, so writing a comment selects the final option
                                // automatically.
                                @Override
                                public void onTextChanged(CharSequence s, int start, int before, int count) {
                                    ((RadioButton)rg.getChildAt(rg.getChildCount()-1)).setChecked(true);
                                }
                                @Override
                                public void afterTextChanged(Editable s) {
                                }
                            });

                            //Dialog를 생성하고 내부적으로 위에서 만들어준 ct_report_to_server.xml를 셋팅해 준다.
                            AlertDialog.Builder b = new AlertDialog.Builder(CTEvaluateMoreActivity.this);
                            b.setTitle(getString(R.string.ct_string_180));
                            b.setView(setting);
                            b.setPositiveButton(getString(R.string.com_02), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // getCheckedRadioButtonId returns -1 when nothing is checked,
                                    // which leads to warning message 9 instead of a report.
                                    int selectedId = rg.getCheckedRadioButtonId();
                                    if (selectedId == -1) {//선택된 버튼이 없는 경우
                                        Message msg = handlerWar.obtainMessage();
                                        msg.what = 9;
                                        handlerWar.sendMessage(msg);
                                    } else {
                                        // These fields are written before message 10 is posted,
                                        // because the confirm dialog and the report thread read
                                        // them later.
                                        otherCommentsText = edit_name.getText().toString();

                                        RadioButton rb = (RadioButton)rg.findViewById(selectedId);
                                        reportText = rb.getText().toString();
                                        g_reject_user_code = f_reject_user_code;
                                        evaluateText = f_reject_user_review_text;
                                        Message msg = handlerWar.obtainMessage();
                                        msg.what = 10;
                                        handlerWar.sendMessage(msg);

                                        // Kept so that message 14 can remove this row once the
                                        // server accepts the report.
                                        removeView = view;
                                    }
                                }
                            });

                            //버튼 추가
                            b.setNegativeButton(getString(R.string.com_01), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            });

                            //Alert창을 시작한다.
                            AlertDialog alert;
                            alert = b.create();
                            alert.setCanceledOnTouchOutside(false);
                            alert.show();

                        }
                    });

                    // Rows are appended, so earlier pages stay above the new ones.
                    ct_evaluate_more_layout.addView(view);

                }

                // A full page of 30 keeps paging enabled; the next request may then return "2005",
                // which also ends paging.
                if (mArrayData.size() < mPageLength) {
                    isLastPage = true;
                }

                // The page index advances only after a page has rendered successfully.
                mPageNumber++;
                // Hiding the bar re-enables the scroll listener, which loads only while the bar is
                // INVISIBLE.
                pb_ct_evaluate_more.setVisibility(View.INVISIBLE);

            } else if (msg.what == 2) {
                // Result "2005" means there is no more data, so paging stops without adding rows.
                isLastPage = true;
                pb_ct_evaluate_more.setVisibility(View.INVISIBLE);
            } else if (msg.what == 3) {
                // After a failure the page number is unchanged, so reaching the bottom again
                // retries the same page.
                pb_ct_evaluate_more.setVisibility(View.INVISIBLE);
            } else if (msg.what == 14) {
                dismissProgressDialog();
                Toast.makeText(getApplicationContext(), R.string.ct_string_189, Toast.LENGTH_SHORT).show();
                // The stored counter is raised only after a report succeeds; this is the value
                // message 10 compares with the maximum.
                int count = getReportCount() + 1;
                saveReportCount(count);
                // Takes the reported review out of the visible list.
                ct_evaluate_more_layout.removeView(removeView);
            } else if (msg.what == 15) {
                dismissProgressDialog();
                // On failure the count and the list stay unchanged.
                Toast.makeText(getApplicationContext(), R.string.war_55, Toast.LENGTH_SHORT).show();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.ct_evaluate_more_activity);

        // 강좌 코드 넘어옴
        g_reject_edu_code = getIntent().getStringExtra("r_edu_code");

        // The back button simply closes the activity.
        ImageButton image = (ImageButton) findViewById(R.id.ib_ct_evaluate_more_back);
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ct_evaluate_more_layout = (LinearLayout) findViewById(R.id.ct_evaluate_more_layout);
        ct_evaluate_more_scroll_view = (ScrollView) findViewById(R.id.ct_evaluate_more_scroll_view);

        pb_ct_evaluate_more = (ProgressBar) findViewById(R.id.pb_ct_evaluate_more);
        // The bar is visible during the first load, which also blocks the scroll listener from
        // starting a duplicate request.
        pb_ct_evaluate_more.setVisibility(View.VISIBLE);

        // The first page is requested before the scroll listener is registered.
        loadEvaluateMore();

        ct_evaluate_more_scroll_view.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged () {
                // ScrollView에서 항상 최상위에 childView 가 붙는다.
                int scrollY = ct_evaluate_more_scroll_view.getScrollY();

                // The view is at the bottom when the child's bottom minus the viewport height
                // equals scrollY. For example, content 2000 high in an 800-high viewport is at the
                // bottom when scrollY is 1200.
                if (ct_evaluate_more_scroll_view.getChildAt(0).getBottom()-ct_evaluate_more_scroll_view.getHeight() == scrollY) {
                    CLog.d("ijk_ct", "CTEvaluateMoreActivity scroll here is at the bottom!!!!! ");
                    // The visibility check keeps a second request from starting while one is in
                    // flight, and isLastPage stops paging entirely.
                    if (!isLastPage && pb_ct_evaluate_more.getVisibility() == View.INVISIBLE) {
                        pb_ct_evaluate_more.setVisibility(View.VISIBLE);
                        loadEvaluateMore();
                    }
                }
            }
        });
    }
    /**
     * Builds and posts the report on a background thread from the fields set by the dialogs; the
     * result comes back through mResponseHandlerReport.
     */
    private void reportToServerForReject() {
        new Thread(new Runnable() {
            public void run() {
                HTTP_Network http_network = new HTTP_Network();
                http_network.responseHandler = mResponseHandlerReport;
                http_network.nAPI = 126;

                ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
                String type;
                String rValue = null;

                rValue = reportText;
                // When the chosen label equals string ct_string_184 and free text was typed, the
                // field reportText itself is replaced by that text. This is what is sent as
                // report_text.
                if (rValue.equals(getString(R.string.ct_string_184))) {
                    if (!otherCommentsText.equals("")){
                        reportText = otherCommentsText;
                    }
                }

                type = PelrolixConfig.instance().getPrefixURL()+"Education/setRejectReportData.jsp";

                String g_session_code = PelrolixConfig.instance().getGlobalUC().g_session_code;
                String g_org_code = PelrolixConfig.instance().getGlobalUC().g_org_code;
                int g_EduListIndex = PelrolixConfig.instance().getGlobalCP().g_EduListIndex;

                // Only when all six report override values are non-empty does the report use the
                // override session and org codes and a swapped API name in the URL. Otherwise the
                // global session and org codes are sent.
                if (!PelrolixConfig.instance().getGlobalEC().get(g_EduListIndex).g_report_api.equals("")
                        && !PelrolixConfig.instance().getGlobalEC().get(g_EduListIndex).g_report_session.equals("")
                        && !PelrolixConfig.instance().getGlobalEC().get(g_EduListIndex).g_report_edu_code.equals("")
                        && !PelrolixConfig.instance().getGlobalEC().get(g_EduListIndex).g_report_user_org_code.equals("")
                        && !PelrolixConfig.instance().getGlobalEC().get(g_EduListIndex).g_report_theme_type.equals("")
                        && !PelrolixConfig.instance().getGlobalEC().get(g_EduListIndex).g_report_org_code.equals("")
                        ) {

                    g_session_code = PelrolixConfig.instance().getGlobalEC().get(g_EduListIndex).g_report_session;
                    g_org_code = PelrolixConfig.instance().getGlobalEC().get(g_EduListIndex).g_report_org_code;
                    String g_g_report_api = PelrolixConfig.instance().getApiName();
                    String g_report_api = PelrolixConfig.instance().getGlobalEC().get(g_EduListIndex).g_report_api;
                    // replaceAll treats the configured API name as a regular expression and
                    // replaces every match in the full URL.
                    type = type.replaceAll(g_g_report_api, g_report_api);
                } else {
                    CLog.d("ijk_report_others", "reportToServerForReject NO data!!!");
                }

                params.add(new BasicNameValuePair("type", "setRejectReportData"));
                params.add(new BasicNameValuePair("user_code", g_session_code));
                params.add(new BasicNameValuePair("reject_user_code", g_reject_user_code));
                params.add(new BasicNameValuePair("reject_edu_code", g_reject_edu_code));
                params.add(new BasicNameValuePair("org_code", g_org_code));
                params.add(new BasicNameValuePair("report_text", reportText));
                // report_choice is always sent as "1", whatever reason was chosen.
                rValue = "1";
                params.add(new BasicNameValuePair("report_choice", rValue));

                rValue = evaluateText;
                params.add(new BasicNameValuePair("reject_review_text", rValue));

                // The built URL goes through PelrolixUtil.jspConvertToDo before the POST.
                String fileURL = PelrolixUtil.jspConvertToDo(type);
                http_network.requestPost(fileURL, params);
            }
        }).start();

    }
    /**
     * The dialog cannot be cancelled by the user; only dismissProgressDialog, called from handler
     * message 14 or 15, closes it.
     */
    private void showProgressDialog(String msg){
        if(HProgressDialog == null){
            HProgressDialog = new ProgressDialog(this);
            HProgressDialog.setCancelable(false);
            HProgressDialog.setCanceledOnTouchOutside(false);
        }
        HProgressDialog.setMessage(msg);
        HProgressDialog.show();
    }
    /**
     * Safe to call before any dialog was ever created.
     */
    private void dismissProgressDialog(){
        if(HProgressDialog != null){
            HProgressDialog.dismiss();
        }
    }
    /**
     * Called from onCreate and the scroll listener. The network thread reads mPageNumber when it
     * runs, and only handler message 1 changes it.
     */
    public void  loadEvaluateMore() {
        new Thread(new Runnable() {
            public void run() {

                HTTP_Network http_network = new HTTP_Network();
                http_network.responseHandler = mResponseHandler;
                http_network.nAPI = 555;

                ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
                String type;
                String rValue = null;

                rValue = PelrolixConfig.instance().getPrefixURL();
                type = rValue + "Education/seeMoreReview.jsp";

                // The page and length are sent as decimal strings, for example "0" and "30" for
                // the first request.
                String pageNumber = ""+mPageNumber;
                String pageLength = ""+mPageLength;
                String g_edu_code;
                int g_EduListIndex = PelrolixConfig.instance().getGlobalCP().g_EduListIndex;
                // The course code comes from the config list entry at g_EduListIndex, not from the
                // intent extra.
                g_edu_code = PelrolixConfig.instance().getGlobalEC().get(g_EduListIndex).g_edu_code;

                if (!PelrolixConfig.instance().getGlobalEC().get(g_EduListIndex).g_report_api.equals("")
                        && !PelrolixConfig.instance().getGlobalEC().get(g_EduListIndex).g_report_session.equals("")
                        && !PelrolixConfig.instance().getGlobalEC().get(g_EduListIndex).g_report_edu_code.equals("")
                        && !PelrolixConfig.instance().getGlobalEC().get(g_EduListIndex).g_report_user_org_code.equals("")
                        && !PelrolixConfig.instance().getGlobalEC().get(g_EduListIndex).g_report_theme_type.equals("")
                        && !PelrolixConfig.instance().getGlobalEC().get(g_EduListIndex).g_report_org_code.equals("")
                        ) {

                    // With all overrides present, the override course code replaces the default
                    // one.
                    g_edu_code = PelrolixConfig.instance().getGlobalEC().get(g_EduListIndex).g_report_edu_code;
                    String g_g_report_api = PelrolixConfig.instance().getApiName();
                    String g_report_api = PelrolixConfig.instance().getGlobalEC().get(g_EduListIndex).g_report_api;
                    // Here the API name is swapped only in the prefix, and the path is appended
                    // afterwards; the report request applies the swap to the full URL.
                    type = rValue.replaceAll(g_g_report_api, g_report_api) + "Education/seeMoreReview.jsp";
                } else {
                    CLog.d("ijk_report_others", "loadEvaluateMore ND data!!!");

                }


                params.add(new BasicNameValuePair("type", "seeMoreReview"));
                params.add(new BasicNameValuePair("edu_code", g_edu_code));
                params.add(new BasicNameValuePair("page", pageNumber));
                params.add(new BasicNameValuePair("length", pageLength));

                CLog.d("ijk_ct", "CTEvaluateMoreActivity params is " + params);

                String fileURL = PelrolixUtil.jspConvertToDo(type);
                http_network.requestPost(fileURL, params);
            }
        }).start();
    }
    /**
     * commit writes synchronously on the calling thread, here the main thread inside message 14.
     */
    private void saveReportCount(int count) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor ed = prefs.edit();
        ed.putInt("report_count_limitation", count);
        ed.commit();
    }
    /**
     * Reads the same key saveReportCount writes, defaulting to 0, from the app's default
     * preferences, so the count is kept per install.
     */
    private int getReportCount() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        PelrolixConfig.instance().getEmailId();

        int report_count = prefs.getInt("report_count_limitation", 0);

        return report_count;
    }
    // 디버그 모드
    private boolean getUserDebugMode() {
        // user_debug_mode defaults to false; when it is true, message 10 skips the report limit.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        boolean userDebugMode = prefs.getBoolean("user_debug_mode", false);
        return userDebugMode;
    }
}
