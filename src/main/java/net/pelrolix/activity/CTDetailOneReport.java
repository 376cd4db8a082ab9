/*
 * Shows one portfolio entry passed in through Intent extras (image, name, one-line text, like
 * count and liked flag) and lets a signed-in user like it with a double tap on the image or report
 * it through a radio-button dialog. Each network call runs on a new background thread and hands
 * its parsed result to a Handler created with the activity, so the toasts, the progress dialog and
 * finish() all run on the UI thread. The report flow depends on order: the dialog fills reportText
 * and otherCommentsText, handlerWar confirms them, and only then does reportToServerForReject send
 * them. Reports are capped by a counter kept in default SharedPreferences, which goes up once for
 * each report the server accepts.
 */
package net.pelrolix.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import soldelix.apiclass.PelrolixConfig;
import soldelix.apiclass.HTTP_Network;
import soldelix.apiclass.MkCache;
import soldelix.parserjson.ParserJson;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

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

public class CTDetailOneReport extends AppCompatActivity {


    private static final int CT_DETAIL_VIEW_GO_TO_REPORT_ONE_SUCCESS = 901;//신고하기
    /**
     * Time of the last tap that opened a new double-tap window; 0 means the first tap only opens
     * the window.
     */
    private long btnPressTime = 0;
    private boolean isSuccessGoodTouch = false; //좋아요 버튼 성공 여부

    private String detail_one_report_img;
    private String detail_one_report_name;
    private String detail_one_report_txt;
    /**
     * Held as the String taken from the extras and parsed with Integer.parseInt in onCreate, so it
     * must hold digits only.
     */
    private String detail_one_report_count; //포폴의 좋아요 개수
    private String detail_one_report_good_yn;
    private String detail_one_report_edu_miss_code;
    private String detail_one_report_pf_code; //포폴의 코드

    //신고하기 관련 변수
    private String g_reject_user_code;
    /**
     * These four codes identify whose content is being reported and are sent unchanged as the
     * reject_* and org_code request parameters.
     */
    private String g_reject_team_code;
    private String g_org_code;
    private String g_reject_edu_code;

    /**
     * Set by the report dialog's OK button before message 10 is sent; the background report thread
     * may overwrite it with otherCommentsText.
     */
    private String reportText;
    private String otherCommentsText;

    private RelativeLayout ct_detail_view_report_to_server;
    /**
     * Created on first use and reused; non-cancelable, so only dismissProgressDialog, called on
     * messages 14 and 15, closes it.
     */
    private ProgressDialog HProgressDialog = null;

    //신고 다이얼로그 처리 핸들러
    final Handler handlerWar = new Handler() {
        // Built with the no-argument Handler constructor during activity construction, so it runs
        // on the main thread and may build dialogs.
        @Override
        public void handleMessage(Message msg) {
            // Message 9 comes from the dialog's OK button when no radio button is checked; it only
            // informs, and nothing is sent.
            if(msg.what == 9) {//선택하지 않은 경우
                AlertDialog.Builder aLertDialog = new AlertDialog.Builder(CTDetailOneReport.this);
                aLertDialog.setTitle(getString(R.string.ct_string_180));
                aLertDialog.setMessage(getString(R.string.ct_string_186)/*"신고할 항목을 선택하지 않았습니다."*/);
                aLertDialog.setPositiveButton(getString(R.string.com_02)/*"확인"*/,new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                });
                AlertDialog ad = aLertDialog.create();
                ad.setCanceledOnTouchOutside(false);
                ad.show();
            }else if(msg.what == 10){//선택한 것이 있는 경우

                // Both fields are set just before message 10 is posted; the check keeps a stray
                // message from formatting a null into the prompt.
                if(otherCommentsText != null && reportText != null){

                    String str = String.format(getString(R.string.ct_string_187)/*"이 의견을 정말 '%s' 내용으로 신고하시겠습니까?"*/, reportText);
                    AlertDialog.Builder aLertDialog = new AlertDialog.Builder(CTDetailOneReport.this);
                    aLertDialog.setTitle(getString(R.string.ct_string_180)/*"신고하기"*/);
                    aLertDialog.setMessage(str);
                    aLertDialog.setPositiveButton(getString(R.string.com_02)/*"확인"*/,new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {

                            // The stored success count is checked against the configured maximum
                            // at confirm time; the user_debug_mode preference skips the cap. With
                            // a max of 3 and a stored count of 3, only the toast is shown.
                            if(getReportCount() >= PelrolixConfig.instance().getReportMaxCount() && !getUserDebugMode() ) {//신고 가능 횟수를 넘은 경우

                                Toast.makeText(getApplicationContext(), R.string.ct_string_225, Toast.LENGTH_SHORT).show();

                            }else{
                                // The progress dialog opens before the thread starts, and only a
                                // 14 or 15 message from mResponseHandlerReport closes it.
                                showProgressDialog(getString(R.string.ct_string_188));
                                reportToServerForReject();
                            }

                        }
                    });
                    aLertDialog.setNegativeButton(getString(R.string.com_01)/*"취소"*/,new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                        }
                    });
                    AlertDialog ad = aLertDialog.create();
                    ad.setCanceledOnTouchOutside(false);
                    ad.show();
                }

            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.ct_detail_one_report);

        //이전버튼
        ImageButton beforeBtn  = (ImageButton) findViewById(R.id.ib_ct_evaluate_more_back);
        beforeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                finish();

            }
        });

        // Extras are read without defaults; the like count and liked flag are used further down
        // without null checks, so callers must supply both.
        Intent intent = getIntent();
        detail_one_report_img = intent.getStringExtra("detail_one_report_img");
        detail_one_report_name = intent.getStringExtra("detail_one_report_name");
        detail_one_report_txt = intent.getStringExtra("detail_one_report_txt");
        detail_one_report_count = intent.getStringExtra("detail_one_report_count");;
        detail_one_report_good_yn = intent.getStringExtra("detail_one_report_good_yn");
        detail_one_report_edu_miss_code = intent.getStringExtra("detail_one_report_edu_miss_code");
        detail_one_report_pf_code = intent.getStringExtra("detail_one_report_pf_code");

        //신고 관련 변수
        g_reject_user_code = intent.getStringExtra("detail_one_report_pf_user_code");
        g_reject_team_code = intent.getStringExtra("detail_one_report_pf_team_code");
        g_org_code = intent.getStringExtra("detail_one_report_pf_org_code");
        g_reject_edu_code = intent.getStringExtra("detail_one_report_pf_edu_code");


        //포트폴리오 사진
        ImageView img = (ImageView) findViewById(R.id.ct_detail_one_report_img);
        img.setAdjustViewBounds(true);
        img.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // The image goes through the app's cache loader; the extra is used as given.
        MkCache.getMkCahceInstance(getApplicationContext()).load(detail_one_report_img).into(img);

        //포트폴리오 이름
        TextView txt = (TextView) findViewById(R.id.ct_detail_one_report_name);
        txt.setText(detail_one_report_name);

        //포트폴리오 한줄 내용
        TextView detail = (TextView) findViewById(R.id.ct_detail_one_report_txt);
        detail.setText(detail_one_report_txt);

        //좋아요 개수
        TextView countTextView = (TextView) findViewById(R.id.ct_detail_one_report_count);
        countTextView.setText(detail_one_report_count);

        //좋아요 이미지 뷰
        ImageView heart_img = (ImageView) findViewById(R.id.ct_detail_one_report_heart);
        // A filled heart appears when the server marked this entry as liked, or when the current
        // session code equals the configured manager initial session code.
        if (detail_one_report_good_yn.equals("Y")
                || PelrolixConfig.instance().getGlobalUC().g_session_code.equals(PelrolixConfig.get_manager_initial_session_code())){//좋아요 체크된 경우
            heart_img.setBackgroundResource(R.drawable.z_ct_feed_like);

        } else {//좋아요가 안 된 경우 빈 하트 그대로 놓아두기
            heart_img.setBackgroundResource(R.drawable.z_ct_feed_like_off);
        }

        // The original count and flag are captured as finals so the click listener can tell
        // whether the displayed count has already been raised during this visit.
        final int ctGoodCount = Integer.parseInt(detail_one_report_count);
        final String goodYN = detail_one_report_good_yn;

        final TextView detailForCount = countTextView;

        final ImageView touch_good = (ImageView) findViewById(R.id.ct_report_touch_good);
        // The overlay animation starts running at once but stays hidden; the like action shows it
        // and message 4 hides it again after one second.
        touch_good.setVisibility(View.INVISIBLE);

        final AnimationDrawable anim_drawable = (AnimationDrawable) touch_good.getBackground();
        anim_drawable.start();

        //좋아요 버튼의 클릭리스너(즉 효과와 애니메이션 효과)
        img.setOnClickListener(new View.OnClickListener() {
            // A like needs two taps within 500 ms: a tap later than btnPressTime + 500 only
            // records its time and returns. With a tap at t=1000, a tap at 1300 goes on because
            // 1300 is not greater than 1500, while a tap at 1600 just starts a new window.
            @Override
            public void onClick(View v) {

                //500ms 안에 두 번 연속 터치했을 때만 좋아요 처리
                if(System.currentTimeMillis() > btnPressTime + 500){//시간이 지난경우
                    btnPressTime = System.currentTimeMillis();
                    return;
                }


                // A session code of "0" or the manager initial session code counts as not signed
                // in, and only a toast is shown.
                if (PelrolixConfig.instance().getGlobalUC().g_session_code.equals("0")
                        || PelrolixConfig.instance().getGlobalUC().g_session_code.equals(PelrolixConfig.get_manager_initial_session_code())){//로그아웃 한 경우
                    Toast.makeText(getApplicationContext(), R.string.ct_string_124, Toast.LENGTH_SHORT).show();
                }else{
                    // While the overlay is visible (within one second of a like), further double
                    // taps are ignored.
                    if (touch_good.getVisibility() == View.VISIBLE){//클릭해서 좋아요가 눌러져있다면
                        return;
                    }


                    // A like is sent only when the server said not liked and the count on screen
                    // still equals the original. With a count of 12 the first like shows 13; any
                    // later double tap sees "13" against "12" and posts message 5 instead.
                    String tempCnt = ctGoodCount+"";
                    //좋아요 해제해야 좋아요 개수 증가
                    if (goodYN.equals("N") && detailForCount.getText().equals(tempCnt)) {//DB상에서 좋아요가 안된 경우

                        String addCnt = ctGoodCount+1+"";

                        //좋아요 클릭시 애니메이션 유지시간 설정     움직이는 gif로 하트 애니메이션 구현 함.
                        touch_good.setVisibility(View.VISIBLE);
                        //텍스트 증가 시키기
                        detailForCount.setText(addCnt);


                        //애니메이션 중지시키기 위한 핸들러
                        Message msg = handler.obtainMessage();
                        // Message 4 carries the overlay view so the handler can hide it one second
                        // later without holding a field for it.
                        msg.what = 4;
                        msg.obj = touch_good;
                        handler.sendMessageDelayed(msg, 1000);

                        //뒷배경 변경 시켜주기
                        heart_img.setBackgroundResource(R.drawable.z_ct_feed_like);

                        //좋아요 클릭시 서버에 요청하기 위해
                        clickGoodOnPortfolio(detail_one_report_pf_code, detail_one_report_edu_miss_code);
                    }else{
                         // Covers both the already-liked case and a like already made on this
                         // screen; message 5 shows the same toast as a failed request.
                         handler.sendEmptyMessage(5);
                    }
                }

            }
        });





        //신고하기 화살표 버튼
        ct_detail_view_report_to_server = (RelativeLayout) findViewById(R.id.ct_detail_view_report_to_server);
        ct_detail_view_report_to_server.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // Uses the same signed-in test as the like button, with its own toast string.
                if (PelrolixConfig.instance().getGlobalUC().g_session_code.equals("0")
                        || PelrolixConfig.instance().getGlobalUC().g_session_code.equals(PelrolixConfig.get_manager_initial_session_code())){//로그아웃 한 경우
                    Toast.makeText(getApplicationContext(), R.string.ct_string_194, Toast.LENGTH_SHORT).show();
                }else{
                    //레이아웃 xml을 view에 inflate 시킨 후
                    View viewDg = getLayoutInflater().inflate(R.layout.ct_report_to_server, null);
                    // The group and the text box are final so the watcher and the OK listener can
                    // read them after the dialog is shown.
                    final RadioGroup rg = (RadioGroup) viewDg.findViewById(R.id.dialog_rg);

                    final EditText edit_name = (EditText) viewDg.findViewById(R.id.dialog_edit);
                    edit_name.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                            // Any typing in the free-text box checks the group's last child, which
                            // the layout must make the free-text radio button; this lets a typed
                            // comment go out even if the user picked no option.
                            RadioButton rb = (RadioButton) rg.getChildAt(rg.getChildCount() - 1);
                            rb.setChecked(true);
                        }

                        @Override
                        public void afterTextChanged(Editable s) {

                        }
                    });



                    //다이얼로그를 선언해서 불러준다.
                    AlertDialog.Builder builder = new AlertDialog.Builder(CTDetailOneReport.this);
                    builder.setTitle(getString(R.string.ct_string_180)/* "신고하기"*/);
                    builder.setView(viewDg);
                    builder.setPositiveButton(getString(R.string.com_02) /*"확인"*/, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // -1 is what RadioGroup returns when nothing is checked.
                            int radioId = rg.getCheckedRadioButtonId();
                            if (radioId == -1) {
                                // 사용자가 선택한 것이 없을때
                                Message msg = handlerWar.obtainMessage();
                                msg.what = 9;
                                handlerWar.sendMessage(msg);
                            } else {
                                // 사용자가 선택한 라디오버튼이 있을 때


                                //edittext에 적은 글의 텍스트 값을 가져오기
                                otherCommentsText = edit_name.getText().toString();
                                //체크 된 라디오그룹에서 무엇이 체크 되있는지 가져오기
                                final RadioButton rbtn = (RadioButton) rg.findViewById(radioId);
                                // The label of the checked button becomes reportText;
                                // reportToServerForReject later swaps it for the typed comment
                                // when the free-text option is picked.
                                reportText = rbtn.getText().toString();


                                Message msg = handlerWar.obtainMessage();
                                // Confirmation goes through handlerWar, not straight to the
                                // network, so the user sees a second dialog naming the chosen
                                // reason.
                                msg.what = 10;
                                handlerWar.sendMessage(msg);
                            }

                        }
                    });
                    //취소 버튼
                    builder.setNegativeButton(getString(R.string.com_01) /*"취소"*/, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
                    AlertDialog alertDialog = builder.create();
                    alertDialog.setCanceledOnTouchOutside(false);
                    alertDialog.show();
                }

            }
        });

    }






    //좋아요 및 신고 결과 처리 핸들러
    final Handler handler = new Handler() {

        // Created with the activity on the main thread; the background response handlers post here
        // so that all view and toast work runs on that thread.
        @Override
        public void handleMessage(Message msg) {

            if (msg.what == 4){//애니메이션 지속시간후 (즉 clickable true의 시간이 지나고) 애니메이션 사라지게 함
                ImageView img = (ImageView)msg.obj;
                img.setVisibility(View.INVISIBLE);

            }else if (msg.what == 5){//이미 누른 경우
                Toast.makeText(getApplicationContext(), getString(R.string.goodfrag_op2), Toast.LENGTH_SHORT).show();
            }else if (msg.what == 6){//성공한 경우
                // Set only on a confirmed like; the shown code never resets it.
                isSuccessGoodTouch = true;

                Toast.makeText(getApplicationContext(), getString(R.string.goodfrag_op1), Toast.LENGTH_SHORT).show();
            }else if (msg.what == 7){//실패한 경우
                Toast.makeText(getApplicationContext(), getString(R.string.goodfrag_op2), Toast.LENGTH_SHORT).show();

            }
            else if (msg.what == 14){//신고하기 성공
                dismissProgressDialog();
                Toast.makeText(getApplicationContext(), R.string.ct_string_189, Toast.LENGTH_SHORT).show();
                int count = getReportCount();
                saveReportCount(count+1);
                finish();

            }else if (msg.what == 15){//신고하기 실패
                dismissProgressDialog();
                Toast.makeText(getApplicationContext(), R.string.war_55, Toast.LENGTH_SHORT).show();
            }

        }
    };




    /**
     * 보고싶지 않은 글 신고하기
     */
    private void reportToServerForReject(){

        // The request runs on its own thread; network.responseHandler gets the reply on that
        // thread and talks back only through handler messages.
        new Thread(new Runnable() {
            @Override
            public void run() {

                HTTP_Network network = new HTTP_Network();
                network.responseHandler = mResponseHandlerReport;
                // Request id passed through to the network helper with this call.
                network.nAPI = 126;
                String u = PelrolixConfig.instance().getPrefixURL()+"Education/setRejectReportData.jsp";

                String type = "setRejectReportData";
                String user_code = PelrolixConfig.instance().getGlobalUC().g_session_code;
                int userListIndex = PelrolixConfig.instance().getGlobalCP().g_EduListIndex;//지금 가진 교육과정 인덱스를 가져오고
                // The partner route is used only when all six report fields of the current course
                // entry are non-empty; if any one is empty, the user's own session code and the
                // default URL are kept.
                if (!PelrolixConfig.instance().getGlobalEC().get(userListIndex).g_report_api.equals("") && !PelrolixConfig.instance().getGlobalEC().get(userListIndex).g_report_session.equals("") && !PelrolixConfig.instance().getGlobalEC().get(userListIndex).g_report_edu_code.equals("") && !PelrolixConfig.instance().getGlobalEC().get(userListIndex).g_report_user_org_code.equals("") && !PelrolixConfig.instance().getGlobalEC().get(userListIndex).g_report_theme_type.equals("") && !PelrolixConfig.instance().getGlobalEC().get(userListIndex).g_report_org_code.equals("")) {//파트너 키가 존재할경우만 그 파트너 앱에서 도는 api로 바꿈
                    user_code = PelrolixConfig.instance().getGlobalEC().get(userListIndex).g_report_session;//세션키
                    // String.replaceAll treats the configured API name as a regular expression, so
                    // any regex metacharacters in it take part in matching.
                    u = u.replaceAll(PelrolixConfig.instance().getApiName(), PelrolixConfig.instance().getGlobalEC().get(userListIndex).g_report_api);//api도 파트너사 api로 바꿈
                }else{
                    CLog.d("ijk_report_others", "reportToServerForReject "+ "NO data!!!");
                }



                // When the free-text option's label is the reason and the comment is not empty,
                // the typed comment is sent as report_text; with an empty comment the label itself
                // is sent.
                if(reportText.equals(getString(R.string.ct_string_184))/*"기타의견"*/
                        && !otherCommentsText.equals("")){
                    reportText = otherCommentsText;
                }


                // report_choice is always sent as "0"; the chosen reason travels only as text in
                // report_text.
                List<NameValuePair> param = new ArrayList<NameValuePair>();
                param.add(new BasicNameValuePair("type", type));//type
                param.add(new BasicNameValuePair("user_code", user_code));//user_code
                param.add(new BasicNameValuePair("reject_user_code", g_reject_user_code));//reject_user_code
                param.add(new BasicNameValuePair("reject_edu_code", g_reject_edu_code));//reject_edu_code
                param.add(new BasicNameValuePair("org_code", g_org_code));//org_code
                param.add(new BasicNameValuePair("report_text", reportText));//report_text
                param.add(new BasicNameValuePair("report_choice", "0"));//report_choice
                param.add(new BasicNameValuePair("reject_team_code", g_reject_team_code));//reject_team_code
                param.add(new BasicNameValuePair("reject_pf_code", detail_one_report_pf_code));//reject_pf_code

                // Applied after the partner rewrite, so the conversion sees the final URL.
                u = PelrolixUtil.jspConvertToDo(u);//문자열 치환(.do문제

                // Sent as POST, unlike the like request, which goes out as GET.
                network.requestPost(u, param);
            }

        }).start();

    }




    /**
     * Runs on the network thread, so it never touches views and only posts messages 14 or 15 to
     * handler.
     */
    final ResponseHandler<String> mResponseHandlerReport = new ResponseHandler<String>() {

        @Override
        public String handleResponse(HttpResponse response)
                throws ClientProtocolException, IOException {

            // A non-200 status posts 15 before throwing, so the progress dialog closes and the
            // user gets a failure toast even though the exception goes on to the caller.
            final int status = response.getStatusLine().getStatusCode();
            if (status != HttpStatus.SC_OK) {
                handler.sendEmptyMessage(15);//통신에러
                throw new ClientProtocolException("Unexpected response status: " + status);
            } else {

                HttpEntity entity = response.getEntity();

                if (entity != null) {
                    String data = EntityUtils.toString(entity);

                    // The body is turned back into UTF-8 bytes because the JSON parser accepts a
                    // byte array.
                    byte[] result = data.getBytes(Charset.forName("UTF-8"));
                    ParserJson jParser = new ParserJson();
                    boolean is_good = jParser.convJson(result);
                    String resultCode = null;
                    if (is_good){
                        resultCode = jParser.parsingObject("result");
                    }
                    // The constant comes first in equals, so a null resultCode from a failed parse
                    // counts as failure rather than throwing.
                    if ("0".equals(resultCode)){//신고에 성공한 경우
                        handler.sendEmptyMessage(14);//성공
                    }else{//실패의 경우
                        handler.sendEmptyMessage(15);//실패
                    }

                }
            }

            // The return value is not used; the results travel only through handler messages.
            return null;
        }


    };











    /**
     * 클릭시 좋아요 버튼 눌린 상태 서버 상에서 저장하기
     */
    public void clickGoodOnPortfolio(final String pf_code, final String eduMissionCode){

        // Started from the like listener after the count has already been raised on screen, so the
        // display changes before the server answers.
        new Thread(new Runnable() {
            public void run() {
                HTTP_Network network = new HTTP_Network();
                network.responseHandler = mResponseHandlerForGood;
                network.nAPI = 134;
                String u = PelrolixConfig.instance().getPrefixURL()+"Category/addGoodPortfolioForSelfGuide.jsp";

                String session_code = PelrolixConfig.instance().getGlobalUC().g_session_code;

                String type = "addGoodPortfolioForSelfGuide";


                // Same six-field partner test as the report request; when it passes, the partner
                // session code and API name replace the defaults.
                int curIndex = PelrolixConfig.instance().getGlobalCP().g_EduListIndex;
                //파트너사 사용자의 경우
                if (!PelrolixConfig.instance().getGlobalEC().get(curIndex).g_report_api.equals("")
                        && !PelrolixConfig.instance().getGlobalEC().get(curIndex).g_report_session.equals("")
                        && !PelrolixConfig.instance().getGlobalEC().get(curIndex).g_report_edu_code.equals("")
                        && !PelrolixConfig.instance().getGlobalEC().get(curIndex).g_report_user_org_code.equals("")
                        && !PelrolixConfig.instance().getGlobalEC().get(curIndex).g_report_theme_type.equals("")
                        && !PelrolixConfig.instance().getGlobalEC().get(curIndex).g_report_org_code.equals("")
                        ) {//파트너 키가 존재할경우만 그 파트너 앱에서 도는 api로 바꿈
                    session_code = PelrolixConfig.instance().getGlobalEC().get(curIndex).g_report_session;//세션 키
                    u = u.replaceAll(PelrolixConfig.instance().getApiName(), PelrolixConfig.instance().getGlobalEC().get(curIndex).g_report_api);//api도 파트너사 api로 바꿈
                }else{
                    CLog.d("ijk_report_others", "addGoodPortfolioForSelfGuide "+ "NO data!!!");
                }
                ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
                params.add(new BasicNameValuePair("type", type));//type
                params.add(new BasicNameValuePair("session", session_code));//session
                params.add(new BasicNameValuePair("pf_code", pf_code));//pf_code
                params.add(new BasicNameValuePair("edu_miss_code", eduMissionCode));//edu_miss_code


                // Logs each parameter pair for debugging; it has no other effect on the request.
                for(int i = 0; i < params.size(); i++)
                {
                    CLog.d("ijk_ct", "clickGoodOnPortfolio params ("+ i + ")" +  " is " + params.get(i));
                }


                u = PelrolixUtil.jspConvertToDo(u);//문자열 치환(.do문제

                // Sent as GET with session, pf_code and edu_miss_code; the reply goes to
                // mResponseHandlerForGood.
                network.requestGet(u, params);
            }

        }).start();
    }



    //좋아요 요청 결과 처리(성공/실패)
    final ResponseHandler<String> mResponseHandlerForGood = new ResponseHandler<String>() {

        @Override
        public String handleResponse(HttpResponse response)
                throws ClientProtocolException, IOException {

            // A non-200 status only throws, and no message is posted, so the user sees the raised
            // count and no toast.
            final int status = response.getStatusLine().getStatusCode();
            if (status != HttpStatus.SC_OK) {
                throw new ClientProtocolException("Unexpected response status: " + status);
            } else {
                final HttpEntity entity = response.getEntity();
                CLog.d("ijk_ct", "API 134 Success # status : " + status);


                if (entity != null) {
                    final String data = EntityUtils.toString(entity);

                    final byte[] result = data.getBytes(Charset.forName("UTF-8"));
                    final ParserJson jParser = new ParserJson();
                    final boolean isSuc = jParser.convJson(result);

                    if (isSuc) {
                        final String resultCode = jParser.parsingObject("result");
                        // The result must be numeric: "0" becomes message 6 and any other number
                        // becomes message 7.
                        final int resultConv = Integer.parseInt(resultCode);

                        // Message 6 raises the success flag and shows the success toast; message 7
                        // shows the same toast as an already-liked tap.
                        if (resultConv == 0){//정상적으로 성공하였을 경우.
                            final Message msg = handler.obtainMessage();
                            msg.what = 6;
                            handler.sendMessage(msg);
                        }else{
                            final Message msg = handler.obtainMessage();
                            msg.what = 7;
                            handler.sendMessage(msg);
                        }
                    }

                }

            }

            // The return value is not used by the shown code.
            return null;
        }


    };



    /**
     * One dialog object lives as long as the activity; later calls only change its message and
     * show it again.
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
     * The null check makes this a no-op when no progress dialog was ever shown.
     */
    private void dismissProgressDialog() {
        if (HProgressDialog != null) {
            HProgressDialog.dismiss();
        }
    }




    /**
     * Writes the cap counter under one fixed key, shared by any user of the app on this device;
     * commit() writes synchronously before finish() is called in message 14.
     */
    private void saveReportCount(int intNum) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("report_count_limitation", intNum);	//값 저장
        editor.commit();

    }

    /**
     * Returns 0 when nothing has been stored yet, so the first report is always under any positive
     * cap.
     */
    private int getReportCount(){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        String addr = PelrolixConfig.instance().getEmailId();

        return prefs.getInt("report_count_limitation", 0);

    }


    /**
     * Defaults to false, so the report cap applies unless this preference has been set to true.
     */
    private boolean getUserDebugMode(){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        return prefs.getBoolean("user_debug_mode", false);
    }




}
