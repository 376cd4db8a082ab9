/*
 * Runs one course payment for the current user and course and hands a result code back to the
 * caller. onCreate reads the price and point extras and refuses a new payment if one was stored
 * less than three days ago. Otherwise it either registers a payment fully covered by points
 * straight with the server, or connects to Play Billing, queries the single SKU built from
 * prefixOrg and the remaining amount, and launches the purchase. Purchases reaching
 * onPurchasesUpdated are consumed, then reported through callRegPaymentToServer. Every exit goes
 * through the Handler, which sets the result and finishes.
 */
package net.pelrolix.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import soldelix.apiclass.PelrolixConfig;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import net.pelrolix.R;
import net.pelrolix.intro.Intro;
import net.pelrolix.util.CLog;
import net.pelrolix.util.PelrolixUtil;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * Implements PurchasesUpdatedListener so the BillingClient built in onCreate delivers purchase
 * results to onPurchasesUpdated.
 */
public class CTWarPaymentInAppActivity extends AppCompatActivity implements PurchasesUpdatedListener {
    /**
     * Created only when realPayValue is not zero. It stays null for a payment covered entirely by
     * points, which is why the Handler and onDestroy check for null before endConnection.
     */
    private BillingClient mBillingClient;

    /**
     * Filled by the SKU details query and searched by purchase for the entry whose SKU matches.
     */
    private List<SkuDetails> mSkuDetailsList_item;

    /**
     * Result codes passed to setResult. Success carries the ticket code extra, fail covers
     * cancellation and server errors, and 905 below covers billing errors.
     */
    private final int REQ_WAR_PAY_IS_SUCCESS = 901;
    private final int REQ_WAR_PAY_IS_FAIL = 902;

    boolean isTestAccount;

    /**
     * prefixOrg followed by realPayValue forms the SKU id, so prefix "abc_" with 4000 to pay
     * queries "abc_4000".
     */
    private String prefixOrg;
    /**
     * eduPrice and consumePoint come from the intent, with -1 when absent. realPayValue is their
     * difference and is also the amount reported to the server.
     */
    private int eduPrice;
    private int consumePoint;
    private int realPayValue;
    private String ticketCode;
    private String skuId;

    private final String PAYLOAD_STRING = "msg_purchase_1234";

    /**
     * Shown in the toast for Handler message 1.
     */
    private int mErrorCode = 0; //* 인앱 결제하고 난 이후 응답 오류 코드. 0(초기화 상태)

    private final int REQ_WAR_PAY_IS_ERROR = 905;
    /**
     * Shown for message 60. It is set either from a billing response code or to a fixed value: -62
     * for a null SKU list, -60 for an empty list, -61 for a failed query, -70 for a disconnect.
     */
    private int mInAppErrorCode = -50;

    /**
     * Every exit path sends a message here, so setResult and finish run on the main thread even
     * when raised from billing or HTTP callbacks. The what values are 1 error toast, 2 cancel, 3
     * success, 50 server registration failed, 60 billing error.
     */
    final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if(msg.what == 1) {
                String retMsg = String.format(getString(R.string.war_107), mErrorCode);
                Toast.makeText(getApplicationContext(), retMsg, Toast.LENGTH_SHORT).show();
                setResult(REQ_WAR_PAY_IS_FAIL);
                finish();
            }
            else
            //* 사용자의 의지로 결제를 취소한 경우
            if(msg.what == 2) {
                setResult(REQ_WAR_PAY_IS_FAIL);
                finish();
            }
            else
            if(msg.what == 3) {
                // The caller reads the ticket code from this extra to know which payment
                // succeeded.
                Intent intent = new Intent();
                intent.putExtra("ct_successful_card_inapp_ticket_code", ticketCode);
                setResult(REQ_WAR_PAY_IS_SUCCESS, intent);

                //* 결제 서버와의 연결 종료.
                if(mBillingClient != null) {
                    mBillingClient.endConnection();
                }

                finish();
            }
            else
            //* 결제 내역 서버 등록 중 발생한 오류
            if(msg.what == 50)
            {
                CLog.d("ijk_billing_test", "Server connection error!!!!");
                Toast.makeText(getApplicationContext(), "Server connection error!!!!", Toast.LENGTH_SHORT).show();
                setResult(REQ_WAR_PAY_IS_FAIL);
                finish();
            }
            else
            if(msg.what == 60)
            {
                // Formats mInAppErrorCode into the message, so every sender sets that field before
                // sending 60.
                String retMsg = String.format(getString(R.string.war_160), mInAppErrorCode);
                Toast.makeText(getApplicationContext(), retMsg, Toast.LENGTH_SHORT).show();
                setResult(REQ_WAR_PAY_IS_ERROR);
                finish();
            }
        }
    };

    private ConsumeResponseListener mConsumeListener;
    /**
     * 24*60*60*1000 is 86,400,000 ms per day, and times 3 gives 259,200,000. That still fits in an
     * int before it widens to long.
     */
    private long MARGIN_AFTER_PAY = 24 * 60 * 60 * 1000 * 3;          //* ms, 시, 분, 일 (3일)

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Every later lookup indexes the global EC list with g_EduListIndex. Without that list the
        // app restarts from Intro and ends the process.
        if(PelrolixConfig.instance().getGlobalEC() == null || PelrolixConfig.instance().getGlobalEC().size() == 0) {
            CLog.d("ijk_ct", "payment error 16");
            finishAffinity();
            startActivity(new Intent(this, Intro.class));
            System.exit(0);
            return;
        }

        prefixOrg = getIntent().getStringExtra("prefix_org");
        eduPrice = getIntent().getIntExtra("edu_price", -1);              //* 사용자가 결제할 강의료
        consumePoint = getIntent().getIntExtra("consume_point", -1);    //* 사용자가 사용할 포인트

        // Missing extras default to -1. In that case the method returns before any pay-date check
        // or billing setup.
        if(eduPrice == -1 || consumePoint == -1) {
            Toast.makeText(getApplicationContext(), R.string.war_55, Toast.LENGTH_SHORT).show();
            return;
        }

        ticketCode = getIntent().getStringExtra("ticket_code");

        //* 재결제 불가 시간 구간 여부
        long payedDate = getPayDate();
        // getPayDate returns -1 when no date was saved for this user and course, so a first
        // payment skips the window check.
        if(payedDate != -1)
        {
            long currentTime = System.currentTimeMillis();
            CLog.d("ijk_payed", "CTWarPaymentInAppActivity 1 payedDate is " + getTimeFormat(payedDate));
            CLog.d("ijk_payed", "CTWarPaymentInAppActivity 1 currentTime is " + getTimeFormat(currentTime));
            CLog.d("ijk_payed", "CTWarPaymentInAppActivity 1 diff is " + getTimeFormat(currentTime - payedDate));
            CLog.d("ijk_payed", "CTWarPaymentInAppActivity 1 MARGIN_AFTER_PAY is " + getTimeFormat(MARGIN_AFTER_PAY));

            // Example: paid at T and now is T plus two days. T plus 2 days is at most T plus 3
            // days, so a new payment is refused. Exactly T plus 3 days is also refused because the
            // test is <=.
            if(currentTime <= payedDate + MARGIN_AFTER_PAY) {
                Toast.makeText(getApplicationContext(), R.string.ct_string_207, Toast.LENGTH_SHORT).show();

                CLog.d("ijk_payed", "!!!!!!!!! pay error 98");
                // Reports code "98" to the server, then sends message 3. The caller therefore
                // receives the success result with the ticket code although no billing runs.
                callPayStatus("98");

                Message msg = handler.obtainMessage();
                msg.what = 3;
                handler.sendMessage(msg);
                return;
            }
        }
        //* 재결제 불가 시간 구간 여부

        realPayValue = eduPrice - consumePoint;

        // When points cover the whole price (for example a price of 5000 with 5000 points), no
        // billing connection is made. The payment is registered at once, with receipt_url "0".
        if(realPayValue == 0) {
            callRegPaymentToServer();
        }
        else {
            // enablePendingPurchases lets purchases come back in the PENDING state, which
            // handlePurchase leaves unconsumed.
            mBillingClient = BillingClient.newBuilder(this).setListener(this).enablePendingPurchases().build();

            // The setup callback runs asynchronously, and all further billing work, including the
            // SKU query, starts from it.
            mBillingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(BillingResult billingResult) {
                    //* The BillingClient is ready. You can query purchases here.
                    if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        //* 인앱을 진행하면서 최종 종료 여부 반복.
                        long payedDate = getPayDate();
                        // The same window is checked again once connected. On a hit it reports
                        // "99" and ends with REQ_WAR_PAY_IS_ERROR rather than the success result.
                        if(payedDate != -1)
                        {
                            long currentTime = System.currentTimeMillis();
                            CLog.d("ijk_payed", "CTWarPaymentInAppActivity 2 payedDate is " + getTimeFormat(payedDate));
                            CLog.d("ijk_payed", "CTWarPaymentInAppActivity 2 currentTime is " + getTimeFormat(currentTime));
                            CLog.d("ijk_payed", "CTWarPaymentInAppActivity 2 diff is " + getTimeFormat(currentTime - payedDate));
                            CLog.d("ijk_payed", "CTWarPaymentInAppActivity 2 MARGIN_AFTER_PAY is " + getTimeFormat(MARGIN_AFTER_PAY));

                            if(currentTime <= payedDate + MARGIN_AFTER_PAY) {
                                CLog.d("ijk_payed", "!!!!!!!!! pay error 99");
                                callPayStatus("99");

                                setResult(REQ_WAR_PAY_IS_ERROR);
                                finish();
                                return;
                            }
                        }
                        //* 인앱을 진행하면서 최종 종료 여부 반복.

                        CLog.d("ijk_inapp_3", "구글 결제 서버에 접속을 성공하였습니다.");

                        //* Sku Detail 정보 얻어오기
                        getSkuDetailList();

                        // queryPurchases returns purchases the store still holds for this user,
                        // such as earlier ones never consumed. The PURCHASED ones are consumed so
                        // the same SKU can be bought again, but they are not registered with the
                        // server here.
                        Purchase.PurchasesResult purchasesResult = mBillingClient.queryPurchases(BillingClient.SkuType.INAPP);
                        List<Purchase> list_item = purchasesResult.getPurchasesList();

                        CLog.d("ijk_inapp_3", "소모 안된 상품 검색 - list_item is " + list_item);

                        if(list_item != null)
                        {
                            for(int i = 0; i < list_item.size(); i++)
                            {
                                // Purchases still awaiting payment are only logged and left alone.
                                if(list_item.get(i).getPurchaseState() != Purchase.PurchaseState.PURCHASED)
                                {
                                    CLog.d("ijk_inapp_3", "카드사 승인중인 결제 또는 결제 보류중");
                                }
                                else {
                                    CLog.d("ijk_inapp_3", "결제 승인된 경우. 바로 handlePurchase 실행");
                                    handlePurchase(list_item.get(i));
                                }
                            }
                        }
                    }
                    else {
                        CLog.d("ijk_inapp_3", "구글 결제 서버 접속에 실패하였습니다.\n오류코드: " + billingResult.getResponseCode());
                        mInAppErrorCode = billingResult.getResponseCode();
                        Message msg = handler.obtainMessage();
                        msg.what = 60;
                        handler.sendMessage(msg);
                    }
                }
                @Override
                public void onBillingServiceDisconnected() {
                    CLog.d("ijk_inapp_3", "구글 결제 서버와 접속이 끊어졌습니다.");
                    // A dropped connection ends the activity with -70 and the error result;
                    // nothing reconnects.
                    mInAppErrorCode = -70;
                    Message msg = handler.obtainMessage();
                    msg.what = 60;
                    handler.sendMessage(msg);
                }
            });

            // handlePurchase passes this listener to consumeAsync. A successful consume is only
            // logged, while a failed one ends the activity with the billing code through message
            // 60.
            mConsumeListener = new ConsumeResponseListener() {
                @Override
                public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        CLog.d("ijk_inapp_3", "상품을 성공적으로 소모하였습니다. 소모된 상품 => " + purchaseToken);
                    }
                    else {
                        CLog.d("ijk_inapp_3", "상품 소모에 실패하였습니다. 오류코드 (" + billingResult.getResponseCode() + "), 대상 상품 코드: " + purchaseToken);

                        mInAppErrorCode = billingResult.getResponseCode();
                        Message msg = handler.obtainMessage();
                        msg.what = 60;
                        handler.sendMessage(msg);
                    }
                }
            };
        }
    }

    /**
     * Builds a log string of year, month, day, hour, minute and second, each followed by its
     * Korean unit, in the default time zone. A new SimpleDateFormat is created per call.
     */
    private String getTimeFormat(long mills)
    {
        String string;

        Date date = new Date(mills);
        SimpleDateFormat YYYY = new SimpleDateFormat("yyyy");
        SimpleDateFormat MM = new SimpleDateFormat("MM");
        SimpleDateFormat DD = new SimpleDateFormat("dd");
        SimpleDateFormat HH = new SimpleDateFormat("HH");
        SimpleDateFormat mm = new SimpleDateFormat("mm");
        SimpleDateFormat ss = new SimpleDateFormat("ss");

        string = YYYY.format(date) + "년" + MM.format(date) + "월" + DD.format(date) + "일" + HH.format(date) + "시" + mm.format(date) + "분" + ss.format(date) + "초";
        return string;
    }

    /**
     * Queries details for exactly one SKU. On success with a non-empty list it stores the list and
     * starts the purchase; otherwise it ends through message 60 with -62, -60 or -61.
     */
    private void getSkuDetailList()
    {
        List<String> list_one_item = new ArrayList<String>();
        list_one_item.add(prefixOrg + realPayValue);

        SkuDetailsParams.Builder skuDetailsParamsBuilder = SkuDetailsParams.newBuilder();
        skuDetailsParamsBuilder.setSkusList(list_one_item).setType(BillingClient.SkuType.INAPP);
        mBillingClient.querySkuDetailsAsync(skuDetailsParamsBuilder.build(),
                new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(BillingResult billingResult,
                                                     List<SkuDetails> skuDetailsList) {
                        // Process the result.
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            if (skuDetailsList == null) {
                                CLog.d("ijk_inapp_3", "(인앱) 상품 정보가 존재하지 않습니다.");

                                mInAppErrorCode = -62;
                                Message msg = handler.obtainMessage();
                                msg.what = 60;
                                handler.sendMessage(msg);
                            }
                            else
                            {
                                CLog.d("ijk_inapp_3", "(인앱) 응답 받은 데이터 숫자: " + skuDetailsList.size());
                                // An empty list means no product matched the requested id, for
                                // example when no SKU exists for the computed amount.
                                if(skuDetailsList.size() == 0)
                                {
                                    mInAppErrorCode = -60;
                                    Message msg = handler.obtainMessage();
                                    msg.what = 60;
                                    handler.sendMessage(msg);
                                    return;
                                }

                                for (int i = 0; i < skuDetailsList.size(); i++) {
                                    SkuDetails item = skuDetailsList.get(i);

                                    CLog.d("ijk_inapp_3", item.getSku() + ": " + item.getTitle() + ", " + item.getPrice());
                                    CLog.d("ijk_inapp_3", item.getOriginalJson());
                                }

                                mSkuDetailsList_item = skuDetailsList;

                                // Rebuilds the same SKU id as the query, so purchase finds the
                                // matching entry.
                                purchase(prefixOrg + realPayValue);
                            }
                        }
                        else {
                            CLog.d("ijk_inapp_3", "(인앱) 상품 정보를 가지고 오던 중 오류가 발생했습니다.\n오류코드: " + billingResult.getResponseCode());

                            mInAppErrorCode = -61;
                            Message msg = handler.obtainMessage();
                            msg.what = 60;
                            handler.sendMessage(msg);
                        }
                    }
                });
    }

    /**
     * Looks up skuStr in the stored details and opens the Play purchase screen; the outcome
     * arrives later in onPurchasesUpdated. Nothing happens when no details have been stored.
     */
    public void purchase(String skuStr) {
        SkuDetails skuDetailsParams = null;

        if(mSkuDetailsList_item != null)
        {
            for(int i = 0; i < mSkuDetailsList_item.size(); i++)
            {
                if(mSkuDetailsList_item.get(i).getSku().equals(skuStr))
                {
                    skuDetailsParams = mSkuDetailsList_item.get(i);
                    break;
                }
            }

            BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder().setSkuDetails(skuDetailsParams).build();
            mBillingClient.launchBillingFlow(CTWarPaymentInAppActivity.this, billingFlowParams);
        }
    }

    /**
     * Consumes only PURCHASED items, which makes a bought SKU available to buy again. PENDING
     * items are left as they are.
     */
    void handlePurchase(Purchase purchase) {
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            //* 승인된 결제는 소모 처리.

            ConsumeParams consumeParams =
                    ConsumeParams.newBuilder()
                            .setPurchaseToken(purchase.getPurchaseToken())
                            .build();
            mBillingClient.consumeAsync(consumeParams, mConsumeListener);
        } else if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
            //* 보류중인 결제는 소모하지 않음.
        }
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        // An OK code with a null list does not match USER_CANCELED, so it falls to the last
        // branch, with mInAppErrorCode set to the OK code.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {

            CLog.d("ijk_inapp_3", "결제에 성공했으며, 아래에 구매한 상품들이 나열됨. purchases size is " + purchases.size());

            boolean purchased = false;
            for (Purchase purchase : purchases) {
                CLog.d("ijk_inapp_3", "결제 완료됨. 그리고 handlePurchases: " + purchases);

                handlePurchase(purchase);
                // Consumption starts for each item without waiting for its result. Server
                // registration happens once, after the loop, if at least one item is PURCHASED.
                purchased |= purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED;
            }

            if (purchased) {
                callRegPaymentToServer();
            } else {
                // When every returned purchase is pending, the activity ends with the fail result,
                // as for a cancel.
                handler.sendEmptyMessage(2);
            }
        }
        else
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
                //* 사용자가 구매를 취소함.
                CLog.d("ijk_inapp_3", "사용자에 의해 결제취소");

                Message msg = handler.obtainMessage();
                msg.what = 2;
                handler.sendMessage(msg);
            } else {
                //* 오류코드 확인 및 오류 처리
                CLog.d("ijk_inapp_3", "결제가 취소 되었습니다. 종료코드: " + billingResult.getResponseCode());

                mInAppErrorCode = billingResult.getResponseCode();
                Message msg = handler.obtainMessage();
                msg.what = 60;
                handler.sendMessage(msg);

                billingResult.getResponseCode();
            }
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Saves the pay date first, so the three-day window starts even if a later step returns early.
     * It then posts the payment record, whose reply goes to responseForRegPayment.
     */
    private void callRegPaymentToServer()
    {
        long currentTime = System.currentTimeMillis();
        CLog.d("ijk_payed", "inapp - savePayDate!!! currentTime is " + getTimeFormat(currentTime));
        savePayDate(currentTime);

        CLog.d("ijk_billing_test", "callRegPaymentToServer!!!");
        RequestParams params = new RequestParams();
        AsyncHttpClient client = new AsyncHttpClient();

        String url;
        // g_EduListIndex selects the course in the global EC list and must be a valid index there.
        // The same lookup is repeated in savePayDate, getPayDate and callPayStatus.
        int eduIndex = PelrolixConfig.instance().getGlobalCP().g_EduListIndex;

        params.put("type", "regPaymentInfoForSelfGuide");     //* 구글 인앱 보고
        params.put("edu_code", PelrolixConfig.instance().getGlobalEC().get(eduIndex).g_edu_code);
        params.put("user_code", PelrolixConfig.instance().getGlobalUC().g_session_code);

        String amount = "" + realPayValue;

        CLog.d("ijk_ct_encAES", "before encAES eduPrice is " + amount);

        // The amount is sent encrypted. encAES reports failure with the string "encAES_Error", and
        // then no request is sent and the activity stays open.
        String securityValue = PelrolixUtil.encAES(getApplicationContext(), amount);
        if (securityValue.equals("encAES_Error")) {
            Toast.makeText(getApplicationContext(), "encAES_Error!!", Toast.LENGTH_SHORT).show();
            return;
        }

        CLog.d("ijk_ct_encAES", "after encAES eduPrice is " + securityValue);

        params.put("paid_amount", securityValue);
        params.put("session", PelrolixConfig.instance().getGlobalUC().g_session_code);
        // Points are sent in plain text, unlike paid_amount and use_limit_amt.
        params.put("pelrolixPoint", "" + consumePoint);

        // Set to false right before use, so pay_method is always "android_in_app" and the non-test
        // URL is chosen.
        isTestAccount = false;      //* 테스트 계정 여부

        if(isTestAccount) {
            params.put("pay_method", "apple_inapp_test");
        }
        else {
            params.put("pay_method", "android_in_app");
        }
        params.put("ticket_code", ticketCode);
        params.put("join_code_type", "2");      //* 구글 플레이 결제

        // A fixed value "1", encrypted the same way as the amount.
        String use_limit_amt = "1";

        CLog.d("ijk_ct_encAES", "before encAES use_limit_amt is " + use_limit_amt);

        securityValue = PelrolixUtil.encAES(getApplicationContext(), use_limit_amt);
        if(securityValue.equals("encAES_Error")) {
            Toast.makeText(getApplicationContext(), "encAES_Error!!", Toast.LENGTH_SHORT).show();
            return;
        }

        CLog.d("ijk_ct_encAES", "after encAES use_limit_amt is " + securityValue);

        params.put("use_limit_amt", securityValue);

        if(realPayValue == 0) {
            params.put("receipt_url", "0");
        } else {
            params.put("receipt_url", "android_inapp_receipt");
        }

        if(isTestAccount) {
            url = PelrolixConfig.instance().getPrefixURL() + "Payment/regPaymentInfoForSelfGuideTest.jsp";
        }
        else {
            url = PelrolixConfig.instance().getPrefixURL() + "Payment/regPaymentInfoForSelfGuide.jsp";
        }

        url = PelrolixUtil.jspConvertToDo(url);

        // The post is asynchronous; the activity finishes only when responseForRegPayment sends
        // message 3 or 50.
        client.post(url, params, new responseForRegPayment());
    }

    /**
     * A reply whose "result" is 0 sends message 3, while any other result or an HTTP failure sends
     * 50. A reply that is not valid JSON or lacks "result" is caught and sends nothing.
     */
    public class responseForRegPayment extends TextHttpResponseHandler {
        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            Message msg = handler.obtainMessage();
            msg.what = 50;  //* Server connection error
            handler.sendMessage(msg);
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, String responseString) {
            JSONObject json;
            try {
                json = new JSONObject(responseString);
                int result = json.getInt("result");

                Message msg = handler.obtainMessage();

                if (result == 0) {
                    msg.what = 3;
                    handler.sendMessage(msg);
                } else {
                    msg.what = 50;  //* Server connection error
                    handler.sendMessage(msg);
                }
            } catch (Exception e) {

            }
        }
    }

    /**
     * Ends the billing connection if one was made; for a payment covered entirely by points
     * mBillingClient is null.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        if(mBillingClient != null) {
            mBillingClient.endConnection();
        }
    }

    /**
     * Reports a refused repeat payment ("98" or "99") to the server with the session and course
     * code. The reply is only logged and does not change the activity result.
     */
    private void callPayStatus(String errorCode)
    {
        CLog.d("ijk_payed", "3 callPayStatus!!! error code is " + errorCode);
        RequestParams params = new RequestParams();
        AsyncHttpClient client = new AsyncHttpClient();

        String url;
        int eduIndex = PelrolixConfig.instance().getGlobalCP().g_EduListIndex;

        params.put("type", "setPaymentError");
        params.put("session", PelrolixConfig.instance().getGlobalUC().g_session_code);
        params.put("edu_code", PelrolixConfig.instance().getGlobalEC().get(eduIndex).g_edu_code);
        params.put("error_code", errorCode);

        url = PelrolixConfig.instance().getPrefixURL() + "Payment/setPaymentError.jsp";

        url = PelrolixUtil.jspConvertToDo(url);

        client.post(url, params, new responseForErrorPayment());
    }

    public class responseForErrorPayment extends TextHttpResponseHandler {
        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            CLog.d("ijk_payed", "callPayStatus!!! onFailure ");
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, String responseString) {
            JSONObject json;
            try {
                json = new JSONObject(responseString);
                int result = json.getInt("result");

                if (result == 0) {
                    CLog.d("ijk_payed", "callPayStatus!!! onSuccess 0");
                } else {
                    CLog.d("ijk_payed", "callPayStatus!!! onSuccess 0 others");
                }
            } catch (Exception e) {
                CLog.d("ijk_payed", "callPayStatus!!! onSuccess 0 exception");
            }
        }
    }

    /**
     * Stores the time under a key made of the email id, course code and "_pay_date", so each user
     * and course has its own window. commit writes synchronously, before the server call is made.
     */
    private void savePayDate(Long date) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        SharedPreferences.Editor editor = pref.edit();

        String email = PelrolixConfig.instance().getEmailId();
        int eduIndex = PelrolixConfig.instance().getGlobalCP().g_EduListIndex;

        editor.putLong(email + "_" + PelrolixConfig.instance().getGlobalEC().get(eduIndex).g_edu_code + "_pay_date", date);

        editor.commit();
    }

    /**
     * Reads the key written by savePayDate, with -1 meaning nothing stored. The boxed Long is
     * unboxed by callers when compared with -1.
     */
    private Long getPayDate() {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        String email = PelrolixConfig.instance().getEmailId();
        int eduIndex = PelrolixConfig.instance().getGlobalCP().g_EduListIndex;

        return pref.getLong(email + "_" + PelrolixConfig.instance().getGlobalEC().get(eduIndex).g_edu_code + "_pay_date", -1);
    }
}
