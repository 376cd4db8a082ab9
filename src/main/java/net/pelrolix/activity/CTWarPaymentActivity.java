/*
 * Runs a course purchase inside a WebView and reports the outcome to the calling activity through
 * result codes 901 to 904. onCreate first reads a pay date saved per user and course. If that date
 * is less than three days old, it finishes at once as a success and reports the case to the server
 * instead of showing the page. Otherwise it loads the payment page, and once that page finishes
 * loading it calls ChargeDialog.start with course and user fields. The page ends the flow by
 * navigating to an inseduresult: URL, and the finish methods then store the pay date and card
 * style that the next onCreate checks.
 */
package net.pelrolix.activity;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.HttpAuthHandler;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import soldelix.apiclass.PelrolixConfig;

import java.net.URISyntaxException;

import net.pelrolix.R;
import net.pelrolix.util.CLog;
import net.pelrolix.util.PelrolixUtil;

import org.apache.http.Header;
import org.json.JSONObject;

public class CTWarPaymentActivity extends AppCompatActivity {


    /**
     * Looked up in onCreate, but nothing else in this class reads or changes it.
     */
    private TextView		war_pay_java_title;

    /**
     * Payment page URL, kept so onPageFinished can tell the first load of that page from other
     * pages.
     */
    private String			loadUrlString;
    private String			urlString;
    private String			userCodeString;
    private String			userOrgCodeString;
    private String			eduCodeString;
    private String			userName;
    private String			userId;
    private String			eduNameString;

    private String			audio_guide_yn;
    private String			edu_price;

    /**
     * Coin total from the global user state, passed as the last argument to ChargeDialog.start.
     */
    private String          ct_total_coin;


    private WebView			wv;


    /**
     * Custom URL schemes that handleNotFoundPaymentScheme maps to a store package when no
     * installed app can open them.
     */
    public static final String 	ISP = "ispmobile";
    public static final String 	BANKPAY = "kftc-bankpay";
    public static final String 	KB_APPCARD = "kb-acp";
    public static final String		HYUNDAI_APPCARD = "hdcardappcardansimclick";
    public static final String 	PACKAGE_BANKPAY = "com.kftc.bankpay.android";
    public static final String 	PACKAGE_ISP = "kvp.jjy.MispAndroid320";

    private Button			war_pay_java_exit;

    /**
     * Result codes given to setResult: 901 single-course success, 902 failure, 903 closed with the
     * exit button, 904 group success.
     */
    private final int REQ_WAR_PAY_IS_SUCCESS = 901;
    private final int REQ_WAR_PAY_IS_FAIL = 902;
    private final int REQ_WAR_PAY_IS_EXIT = 903;
    private final int REQ_WAR_PAY_IS_SUCCESS_GROUP = 904;

    /**
     * Set on the first onPageFinished for the payment URL, so a reload or a redirect back to that
     * URL does not start ChargeDialog again.
     */
    private boolean isCalled = false;
    /**
     * 1000 * 60 * 60 * 24 * 3 = 259,200,000 ms, which is three days. The product still fits in an
     * int before the cast to long.
     */
    private Long MARGIN_AFTER_PAY = (long) (1000 * 60 * 60 * 24 * 3);



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.ct_war_payment);

        // getPayDate returns -1 when no purchase of this course has been stored for the current
        // user.
        long payDay = getPayDate();
        if(payDay != -1){
            long currentTime = System.currentTimeMillis();
            // For example, a purchase stored at time T makes any reopen before T + 259,200,000 ms
            // take this branch. The finish methods save a fresh pay date, so each such reopen
            // starts a new three-day window.
            if(currentTime <= payDay+MARGIN_AFTER_PAY){
                Toast.makeText(getApplicationContext(), R.string.ct_string_207, Toast.LENGTH_SHORT).show();
                String cardStyle = getCardStyle();
                // getCardStyle falls back to "error" when nothing is stored, and that lands in the
                // last branch with code 102.
                if(cardStyle.equals("group_card")){
                    CLog.d("ijk_payed","!!!!!!!!! pay error 101");
                    // finish() only schedules the close, so callPayStatus still runs and sends its
                    // request after this line.
                    finishWithSuccessGroup();
                    callPayStatus("101"); // 마지막 결제가 단체권으로 이뤄진 경우
                } else if(cardStyle.equals("private_card")) {
                    CLog.d("ijk_payed","!!!!!!!!! pay error 100");
                    finishWithSuccess();
                    callPayStatus("100"); // 마지막 결제가 개별권으로 이뤄진 경우
                } else {
                    CLog.d("ijk_payed","!!!!!!!!! pay error 102");
                    finishWithSuccess();
                    callPayStatus("102"); // getCardStyle이 아무것도 뽑아오지 못한 경우
                }
                // Returning here leaves the WebView and all the string fields unset, and none of
                // them is used on this path.
                return;
            }
        }


        // JavaScript must be enabled, because both ChargeDialog.start and the page's alerts and
        // confirms depend on it.
        wv = (WebView) findViewById(R.id.wv1);
        WebSettings set = wv.getSettings();
        set.setJavaScriptEnabled(true);

        wv.setWebViewClient(new CustomWebViewClient());

        loadUrlString = PelrolixConfig.get_manager_payment_url();

        wv.loadUrl(loadUrlString);

        set.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            wv.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);
            cookieManager.setAcceptThirdPartyCookies(wv, true);
        }


        final HelloWebChromeClient helloWebChromeClient = new HelloWebChromeClient();
        wv.setWebChromeClient(helloWebChromeClient);

        // All course fields come from the same global course entry at g_EduListIndex. The
        // preference keys below use that same entry, so they all refer to one course.
        int index = PelrolixConfig.instance().getGlobalCP().g_EduListIndex;
        urlString 			= PelrolixConfig.instance().getGlobalEC().get(index).g_edu_thum_img;
        eduCodeString 		= PelrolixConfig.instance().getGlobalEC().get(index).g_edu_code;
        eduNameString 		= PelrolixConfig.instance().getGlobalEC().get(index).g_edu_name;
        audio_guide_yn 		= PelrolixConfig.instance().getGlobalEC().get(index).g_is_audio_guide;
        edu_price 			= PelrolixConfig.instance().getGlobalEC().get(index).g_edu_price;

        ct_total_coin       = PelrolixConfig.instance().getGlobalUC().g_ct_total_coin;

        // The session code is passed to the page as the user code argument, and callPayStatus
        // sends the same value.
        userCodeString 		= PelrolixConfig.instance().getGlobalUC().g_session_code;
        userOrgCodeString 	= PelrolixConfig.instance().getGlobalUC().g_user_org_code;

        userId 				= PelrolixConfig.instance().getEmailId();

        // 회원 로그인이 아니면 아이디를 비워서 보냄
        String loginWay = PelrolixUtil.PreferenceUtil.getCTLoginWay(CTWarPaymentActivity.this);
        // Only logins of type "member" send a user id, and every other login way sends an empty
        // string.
        if (!loginWay.equals("member"))
            userId = "";

        userName 			= PelrolixConfig.instance().getGlobalUC().g_user_name;


        war_pay_java_title 			= (TextView)findViewById(R.id.war_pay_java_title);
        war_pay_java_exit 			= (Button)findViewById(R.id.war_pay_java_exit);

        war_pay_java_exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing with this button sets result 903 without storing any pay date or card
                // style.
                setResult(REQ_WAR_PAY_IS_EXIT);
                finish();
            }
        });

    }

    /**
     * Shows page alert and confirm calls as native dialogs. Each dialog resolves its JsResult,
     * because page script stays blocked until confirm or cancel is called.
     */
    public class HelloWebChromeClient extends WebChromeClient
    {
        @Override
        public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
            return super.onCreateWindow(view, isDialog, isUserGesture, resultMsg);
        }
        @Override
        public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
            // Returning true means the app shows the dialog itself. setCancelable(false) makes
            // sure the dialog can only close through a button, so result.confirm always runs.
            new AlertDialog.Builder(view.getContext())
                    .setTitle(R.string.com_03)
                    .setMessage(message)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            result.confirm();
                        }
                    })
                    .setCancelable(false)
                    .create()
                    .show();

            return true;
        }

        @Override
        public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
            // The positive button confirms and the negative button cancels, which is what the
            // page's confirm() call sees as its return value.
            new AlertDialog.Builder(view.getContext())
                    .setTitle(R.string.com_03)
                    .setMessage(message)
                    .setPositiveButton(R.string.csf_op3, new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            result.confirm();
                        }
                    })
                    .setNegativeButton(R.string.csf_op4, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            result.cancel();
                        }
                    })
                    .setCancelable(false)
                    .create()
                    .show();
            return true;
        };

    }
    /**
     * Logs page events and injects the ChargeDialog.start call. It also reads result URLs and
     * sends URLs with other schemes to outside apps.
     */
    private class CustomWebViewClient extends WebViewClient {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            CLog.d("ijk_war", "onPageStarted  /url is " + url + " /favicon is " + favicon);
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            super.onLoadResource(view, url);
            CLog.d("ijk_war", "onLoadResource  /url is " + url);
        }

        @Override
        public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
            super.doUpdateVisitedHistory(view, url, isReload);
            CLog.d("ijk_war", "doUpdateVisitedHistory");
        }

        @Override
        public void onPageFinished(WebView view, final String url) {
            super.onPageFinished(view, url);

            CLog.d("ijk_war", "onPageFinished  /url is " + url + " /isCalled is " + isCalled);

            // The call is injected only after the payment page has loaded, because ChargeDialog
            // must already exist in the page for the call to work.
            if(url.equals(loadUrlString) && !isCalled) {
                isCalled = true;

                // Each value is placed inside single-quoted JavaScript string literals, so any
                // apostrophe is removed first to keep the literal from ending early. The other
                // fields are inserted as they are.
                userName =  removeWrongCommand(userName);
                userId =  removeWrongCommand(userId);
                eduNameString =  removeWrongCommand(eduNameString);

                wv.loadUrl("javascript:ChargeDialog.start('"+urlString+"','"+eduCodeString+"','"
                        +userCodeString+"','"+userOrgCodeString+"','"+userId+"','"+userName+"','"+eduNameString+"','"+edu_price+"','"+audio_guide_yn+"','"+ct_total_coin+"')");

                CLog.d("ijk_ct", "payment param is  -> javascript:ChargeDialog.start('"+urlString+"','"+eduCodeString+"','"
                        +userCodeString+"','"+userOrgCodeString+"','"+userId+"','"+userName+"','"+eduNameString+"','"+edu_price+"','"+audio_guide_yn+"','"+ct_total_coin+"')");

            }

        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            CLog.d("ijk_war", "onReceivedError");
        }

        @Override
        public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
            super.onReceivedHttpAuthRequest(view, handler, host, realm);
            CLog.d("ijk_war", "onReceivedHttpAuthRequest");
        }

        @Override
        public void onScaleChanged(WebView view, float oldScale, float newScale) {
            super.onScaleChanged(view, oldScale, newScale);
            CLog.d("ijk_war", "onScaleChanged");
        }

        @Override
        public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
            CLog.d("ijk_war", "shouldOverrideKeyEvent");
            return super.shouldOverrideKeyEvent(view, event);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            CLog.d("ijk_war", "shouldOverrideUrlLoading  /url is " + url);

            // The rest of the URL picks the outcome: true means single course, false means failure
            // and group means group purchase. There is no return here, so an inseduresult URL also
            // goes through the scheme check below.
            if (url.startsWith("inseduresult:")) {
                if(url.startsWith("inseduresult:true")){
                    finishWithSuccess();
                } else if(url.startsWith("inseduresult:false")){
                    finishWithFail();
                } else if(url.startsWith("inseduresult:group")){
                    finishWithSuccessGroup();
                }
            }

            // http, https and javascript URLs return false so that the WebView loads them itself.
            if (!(url.startsWith("http://") || url.startsWith("https://") || url.startsWith("javascript:"))) {
                // 결제 앱 등 다른 scheme 은 외부 앱으로 실행
                Intent intent = null;
                try {
                    // Parses an intent: URI, then opens only its data URI with a new ACTION_VIEW
                    // intent. The parsed intent is kept so the catch blocks can read its scheme
                    // and package.
                    intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                    Uri uri = Uri.parse(intent.getDataString());
                    Intent iWeb = new Intent(Intent.ACTION_VIEW, uri);

                    startActivity(iWeb);


                    return true;
                } catch (URISyntaxException ex) {
                    return false;
                } catch (ActivityNotFoundException e) {
                    // The intent is assigned before startActivity, so here it is only null if
                    // parsing failed earlier.
                    if (intent == null) {
                        return false;
                    } else if (handleNotFoundPaymentScheme(intent.getScheme())) {
                        return true;
                    } else {
                        // If no known scheme matched, the package named in the intent URI is used
                        // to open its store page. With no package, the URL is left to the WebView.
                        String packageName = intent.getPackage();
                        if (packageName != null) {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
                            return true;
                        }
                    }
                    return false;
                }
            }
            return false;
        }

    }

    /**
     * Marks the course as bought with a single ticket. It passes a ticket code extra of "0" and
     * clears the stored mission progress for the course. It then stores the current time and
     * "private_card", which the next onCreate uses to skip the payment page.
     */
    private void finishWithSuccess(){
        CLog.d("ijk_war", "chargeSuccess2");
        Intent intent = new Intent();
        intent.putExtra("ct_successful_card_inapp_ticket_code", "0");

        setResult(REQ_WAR_PAY_IS_SUCCESS, intent);

        initializeMissionClearIndex();

        Long currentTime = System.currentTimeMillis();
        CLog.d("ijk_payed", "card - private - savePayDate!!! currentTime is " + currentTime);
        savePayDate(currentTime);   // 개별권으로 결제한 경우
        saveCardStyle("private_card");
        finish();
    }

    /**
     * Failure stores nothing, so the next open shows the payment page again.
     */
    private void finishWithFail(){
        CLog.d("ijk_war", "chargeFail2");
        setResult(REQ_WAR_PAY_IS_FAIL);
        finish();
    }

    /**
     * Marks the course as bought with a group ticket. It sets the global g_has_group_code flag to
     * "Y", clears mission progress and stores the time together with "group_card".
     */
    private void finishWithSuccessGroup(){
        CLog.d("ijk_war", "chargeSuccess2Group");
        setResult(REQ_WAR_PAY_IS_SUCCESS_GROUP);
        PelrolixConfig.instance().getGlobalUC().g_has_group_code =  "Y";

        initializeMissionClearIndex();

        Long currentTime = System.currentTimeMillis();
        CLog.d("ijk_payed", "card - group - savePayDate!!! currentTime is " + currentTime);
        savePayDate(currentTime);   // 단체권으로 결제한 경우
        saveCardStyle("group_card");
        finish();
    }

    /**
     * The store URL is built from the fixed package constant for the ISP and bank-pay schemes. The
     * match ignores case, and any other scheme returns false.
     */
    protected boolean handleNotFoundPaymentScheme(String scheme) {
        // url 에 package 정보가 없어 ActivityNotFoundException 이 난 경우, 알려진 scheme 은 마켓의 해당 앱 페이지로 보낸다.
        if (ISP.equalsIgnoreCase(scheme)) {
            startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse("market://details?id=" + PACKAGE_ISP)));
            return true;
        } else if (BANKPAY.equalsIgnoreCase(scheme)) {
            startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse("market://details?id=" + PACKAGE_BANKPAY)));
            return true;
        }
        return false;
    }


    /**
     * Removes every single quote. For example, the name O'Neil becomes ONeil.
     */
    private String removeWrongCommand(String str){
        String str2 = str.replaceAll("\'","");
        return str2;
    }


    /**
     * The key is the user's email id, an underscore, the course code and "_mission_clear_index".
     * It is set to an empty string, and commit writes it before finish runs.
     */
    private void initializeMissionClearIndex(){
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
        String missionClearIndexKey = PelrolixConfig.instance().getEmailId()+"_"+PelrolixConfig.instance().getGlobalEC().get(PelrolixConfig.instance().getGlobalCP().g_EduListIndex).g_edu_code+"_mission_clear_index";
        CLog.d("ijk_msg", "initializeMissionClearIndex and " + missionClearIndexKey + " -> ");
        editor.putString(missionClearIndexKey , "");
        editor.commit();
    }

    /**
     * Tells the server that the payment page was skipped because of a recent purchase. The code is
     * 100 for a single ticket, 101 for group and 102 for no stored style. The request is sent once
     * and runs in the background, and its response is only logged.
     */
    private void callPayStatus(String errorCode){
        CLog.d("ijk_payed", "2 callPayStatus!!! error code is " + errorCode);

        RequestParams params = new RequestParams();
        AsyncHttpClient client = new AsyncHttpClient();
        int index = PelrolixConfig.instance().getGlobalCP().g_EduListIndex;

        params.put("type", "setPaymentError");
        params.put("session", PelrolixConfig.instance().getGlobalUC().g_session_code);
        params.put("edu_code", PelrolixConfig.instance().getGlobalEC().get(index).g_edu_code);
        params.put("error_code", errorCode);

        // The JSP path is passed through PelrolixUtil.jspConvertToDo before posting, so the final
        // endpoint depends on that helper.
        client.post(PelrolixUtil.jspConvertToDo(PelrolixConfig.instance().getPrefixURL() + "Payment/setPaymentError.jsp"), params, new responseForErrorPayment());
    }

    /**
     * Uses the same email_course key pattern as the other preference helpers, with "_pay_date" at
     * the end. getPayDate must build exactly the same key.
     */
    private void savePayDate(Long currentTime){
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
        String payDateKey = PelrolixConfig.instance().getEmailId()+"_"+PelrolixConfig.instance().getGlobalEC().get(PelrolixConfig.instance().getGlobalCP().g_EduListIndex).g_edu_code+"_pay_date";
        editor.putLong(payDateKey , currentTime);
        editor.commit();
    }

    private Long getPayDate(){
        SharedPreferences prefs		= PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        String payDateKey = PelrolixConfig.instance().getEmailId()+"_"+PelrolixConfig.instance().getGlobalEC().get(PelrolixConfig.instance().getGlobalCP().g_EduListIndex).g_edu_code+"_pay_date";
        // -1 is the default when no date is stored, and onCreate checks for it.
        Long payDate = prefs.getLong(payDateKey, -1);
        return payDate;
    }

    private void saveCardStyle(String cardStyleStr){
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
        String CardStyleKey = PelrolixConfig.instance().getEmailId()+"_"+PelrolixConfig.instance().getGlobalEC().get(PelrolixConfig.instance().getGlobalCP().g_EduListIndex).g_edu_code+"_card_style";
        editor.putString(CardStyleKey , cardStyleStr);
        editor.commit();
    }

    private String getCardStyle(){
        SharedPreferences prefs		= PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        String CardStyleKey = PelrolixConfig.instance().getEmailId()+"_"+PelrolixConfig.instance().getGlobalEC().get(PelrolixConfig.instance().getGlobalCP().g_EduListIndex).g_edu_code+"_card_style";
        // "error" is the default when no style is stored, and onCreate reads that as code 102.
        String cardStyle = prefs.getString(CardStyleKey, "error");
        return cardStyle;

    }



    /**
     * Handles the setPaymentError response by reading the integer field "result". A value of 0,
     * any other value, a failed request and unreadable JSON each only log a different message.
     */
    public class responseForErrorPayment extends TextHttpResponseHandler {
        @Override
        public void onFailure(int statusCode, Header[] headers, String throwable, Throwable extendedInfo) {
            CLog.d("ijk_payed","callPayStatus!!! onFailure ");
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, String res) {
            try {
                JSONObject responseJSON = new JSONObject(res);
                if(responseJSON.getInt("result") == 0){
                    CLog.d("ijk_payed","callPayStatus!!! onSuccess 0");
                } else {
                    CLog.d("ijk_payed","callPayStatus!!! onSuccess 0 others");
                }
            } catch (Exception e){
                CLog.d("ijk_payed","callPayStatus!!! onSuccess 0 exception");
            }
        }
    }

}
