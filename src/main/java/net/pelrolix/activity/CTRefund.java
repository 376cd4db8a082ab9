/*
 * Shows a refund screen for one purchase and sends the refund request to the server. onCreate
 * reads the purchase data from the launching Intent, parses the numeric extras and wires up the
 * views. The count field's TextWatcher recomputes the totals through setRefundPriceText on every
 * edit. The refund button checks both input fields, then calls callRefundApi, which builds the
 * POST parameters on a new thread and passes the call to HTTP_Network with mResponseHandler. That
 * handler turns the server's JSON code into a message number, and the main-thread handler acts on
 * it by finishing or by hiding the progress bar and showing a toast.
 */
package net.pelrolix.activity;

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
import java.text.DecimalFormat;
import java.util.ArrayList;

import net.pelrolix.R;
import net.pelrolix.util.CLog;
import net.pelrolix.util.PelrolixUtil;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.ResponseHandler;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class CTRefund extends AppCompatActivity {

    private ProgressBar ct_refund_progress;

    private ImageButton ct_refund_back;
    private Button ct_refund_do;
    private TextView ct_refund_1_desc;
    private TextView ct_refund_2_desc;
    private TextView ct_refund_5_desc;
    private TextView ct_refund_6_desc;
    private EditText ct_refund_2_et;
    private EditText ct_refund_4_et;

    private String imp_uid;
    private String payment_code;
    private String valid_amt;
    /**
     * Parsed from valid_amt. It is the upper bound for the count the user may type, and
     * setRefundPriceText also uses it to count the units that are not refunded.
     */
    private int valid_amt_int;
    private String program_name;
    private String edu_price;
    private int edu_price_int;
    private String pelrolix_point;
    /**
     * Combined in setRefundPriceText with the value of the units that are not refunded. Only a
     * zero or negative result is carried forward.
     */
    private int pelrolix_point_int;
    private String user_code;

    private int restore_pelrolix_point;

    /**
     * Units typed into ct_refund_2_et, or 0 while that field is empty. It is sent encrypted as
     * refund_amount.
     */
    private int refundCount = 0;
    /**
     * Always edu_price_int times refundCount, recomputed wherever refundCount changes.
     */
    private int refundPrice;

    /**
     * Written only by setRefundPriceText, which leaves it zero or negative. callRefundApi sends it
     * encrypted as pelrolix_point, so it reflects the last count typed.
     */
    private int pelrolix_point_param;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ct_refund);


        ct_refund_progress = (ProgressBar) findViewById(R.id.ct_refund_progress);


        imp_uid = getIntent().getStringExtra("imp_uid");
        payment_code = getIntent().getStringExtra("payment_code");
        valid_amt = getIntent().getStringExtra("valid_amt");
        // If parsing fails, finishWithError shows a toast and calls finish, and valid_amt_int
        // keeps its default of 0. The two parses below follow the same pattern.
        try{
            valid_amt_int = Integer.parseInt(valid_amt);
        }catch(Exception e){
            finishWithError();
        }
        program_name = getIntent().getStringExtra("program_name");
        edu_price = getIntent().getStringExtra("edu_price");
        try{
            edu_price_int = Integer.parseInt(edu_price);
        }catch(Exception e){
            finishWithError();
        }
        pelrolix_point = getIntent().getStringExtra("pelrolix_point");
        try{
            pelrolix_point_int = Integer.parseInt(pelrolix_point);
        }catch(Exception e){
            finishWithError();
        }
        user_code = getIntent().getStringExtra("user_code");


        ct_refund_back = (ImageButton) findViewById(R.id.ct_refund_back);

        ct_refund_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ct_refund_1_desc = (TextView) findViewById(R.id.ct_refund_1_desc);
        ct_refund_2_desc = (TextView) findViewById(R.id.ct_refund_2_desc);
        ct_refund_5_desc = (TextView) findViewById(R.id.ct_refund_5_desc);
        ct_refund_6_desc = (TextView) findViewById(R.id.ct_refund_6_desc);
        ct_refund_2_et = (EditText) findViewById(R.id.ct_refund_2_et);
        ct_refund_4_et = (EditText) findViewById(R.id.ct_refund_4_et);

        ct_refund_1_desc.setText(program_name);
        // Fills ct_string_104 with the raw valid_amt string, not the parsed int.
        String text = String.format(getString(R.string.ct_string_104), valid_amt);
        ct_refund_2_desc.setText(text);
        // refundCount is still 0 here, so the first price shown is 0, and the point text reflects
        // all valid units.
        refundPrice = (edu_price_int * refundCount);
        setRefundPriceText();

        ct_refund_do = (Button) findViewById(R.id.ct_refund_do);

        ct_refund_do.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty count or the exact text "0" is rejected with a toast, and focus moves
                // back to the field.
                if(ct_refund_2_et == null || ct_refund_2_et.getText().toString().equals("") || ct_refund_2_et.getText().toString().equals("0")){
                    Toast.makeText(getApplicationContext(), R.string.ct_string_106, Toast.LENGTH_SHORT).show();
                    ct_refund_2_et.requestFocus();
                }else{

                    // The reason text is required because it is sent as the "message" parameter.
                    if(ct_refund_4_et == null || ct_refund_4_et.getText().toString().equals("")){
                        Toast.makeText(getApplicationContext(), R.string.ct_string_109, Toast.LENGTH_SHORT).show();
                        ct_refund_4_et.requestFocus();
                    }else{

                        callRefundApi();
                    }
                }
            }
        });

        ct_refund_2_et.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                CLog.d("ijk_ct", "ct_refund_2_et beforeTextChanged is "+s);
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                CLog.d("ijk_ct", "ct_refund_2_et onTextChanged is "+s);
            }

            public void afterTextChanged(Editable s) {
                CLog.d("ijk_ct", "ct_refund_2_et afterTextChanged is "+s);
                // An empty field counts as zero, so the totals reset instead of parseInt being
                // called on "".
                if(s.toString().equals("")){
                    refundCount = 0;
                    refundPrice = (edu_price_int * refundCount);
                    setRefundPriceText();
                }else{
                    refundCount = Integer.parseInt(s.toString());
                    refundPrice = (edu_price_int * refundCount);
                    setRefundPriceText();
                    // When the count is too large, message 1 is posted. Its handling clears the
                    // field, which runs this watcher again with "" and resets the count to 0. For
                    // example, with valid_amt_int 3, typing 5 briefly computes 5 units and then
                    // resets.
                    if(refundCount > valid_amt_int){
                        handler.sendEmptyMessage(1);
                    }
                }
            }
        });
    }

    private void finishWithError(){
        Toast.makeText(getApplicationContext(), R.string.war_55, Toast.LENGTH_SHORT).show();
        finish();
    }

    /**
     * Turns the HTTP response into a message for handler. The activity learns the outcome only
     * through that message, never through the return value.
     */
    ResponseHandler<String> mResponseHandler = new ResponseHandler<String>()
    {
        public String handleResponse(HttpResponse response) throws IOException
        {
            int status = response.getStatusLine().getStatusCode();

            // A status other than 200 hides the progress bar and throws, and no handler message is
            // posted.
            if (status != 200)
            {
                ct_refund_progress.setVisibility(View.INVISIBLE);
                throw new ClientProtocolException("Unexpected response status: " + status);
            }

            HttpEntity entity = response.getEntity();

            // With no entity, nothing is posted and the progress bar stays as it is.
            if (entity != null)
            {
                byte responseBytes[];
                // The body is trimmed and re-encoded as UTF-8 bytes because ParserJson.convJson
                // takes a byte array.
                String recvString = EntityUtils.toString(entity);
                recvString = recvString.trim();
                CLog.d("ijk_ct", "refund recvString is "+recvString);
                responseBytes = recvString.getBytes(Charset.forName("UTF-8"));
                ParserJson pj = new ParserJson();

                if (pj.convJson(responseBytes))
                {
                    // Maps "0" to 2, "400" to 4, "401" to 5 and "997" to 6. Any other code, or a
                    // body that fails to parse, becomes 3.
                    String strCode = pj.parsingObject("code");
                    if (strCode.equals("0")){
                        Message msg = handler.obtainMessage();
                        msg.what = 2;
                        handler.sendMessage(msg);
                    }else if (strCode.equals("400")){
                        Message msg = handler.obtainMessage();
                        msg.what = 4;
                        handler.sendMessage(msg);
                    }else if(strCode.equals("401")){
                        Message msg = handler.obtainMessage();
                        msg.what = 5;
                        handler.sendMessage(msg);
                    }else if(strCode.equals("997")){
                        Message msg = handler.obtainMessage();
                        msg.what = 6;
                        handler.sendMessage(msg);
                    }else{
                        Message msg = handler.obtainMessage();
                        msg.what = 3;
                        handler.sendMessage(msg);
                    }
                } else {
                    Message msg = handler.obtainMessage();
                    msg.what = 3;
                    handler.sendMessage(msg);
                }
            }

            return null;
        }
    };

    /**
     * Created with no arguments, this Handler binds to the looper of the thread that constructs
     * the activity, so the UI work below runs there. Message 1 comes from the count watcher, and 2
     * to 6 come from mResponseHandler.
     */
    final Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                Toast.makeText(getApplicationContext(), R.string.ct_string_108, Toast.LENGTH_SHORT).show();
                // Clearing the text makes the TextWatcher reset refundCount and refundPrice to 0.
                ct_refund_2_et.setText("");
            }
            else if(msg.what == 2){
                // Code "0" from the server closes the screen without a toast.
                finish();
            }
            else if (msg.what == 3){
                ct_refund_progress.setVisibility(View.INVISIBLE);
                Toast.makeText(getApplicationContext(), R.string.war_55, Toast.LENGTH_SHORT).show();
            }
            else if(msg.what == 4){
                ct_refund_progress.setVisibility(View.INVISIBLE);
                Toast.makeText(getApplicationContext(), R.string.ct_string_111, Toast.LENGTH_SHORT).show();
            }
            else if(msg.what == 5){
                ct_refund_progress.setVisibility(View.INVISIBLE);
                Toast.makeText(getApplicationContext(), R.string.ct_string_112, Toast.LENGTH_SHORT).show();
            }
            else if(msg.what == 6){
                ct_refund_progress.setVisibility(View.INVISIBLE);
                Toast.makeText(getApplicationContext(), R.string.ct_string_113, Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * Example: point 1000, valid 3, count 2, price 5000 gives 1000 + 1 × 5000 = 6000, which is
     * clamped to 0. The screen shows "0" and a total of "10,000". With point -8000, the same
     * inputs give -3000, so the screen shows "3000" and a total of 7000, formatted "7,000".
     */
    private void setRefundPriceText(){

        // Adds the value of the units kept, not refunded, to the current point balance.
        pelrolix_point_param = pelrolix_point_int + (valid_amt_int - refundCount) * edu_price_int;
        CLog.d("ijk_ct", "pelrolix_point_param is " + pelrolix_point_param);

        // Only a negative result survives. Any positive result becomes 0, so no points are added
        // to the refund.
        if((pelrolix_point_param) > 0){
            pelrolix_point_param = 0;
        }
        // Displays the magnitude of the deduction.
        String pelrolix_point_text = "" + (pelrolix_point_param * -1);
        ct_refund_5_desc.setText(pelrolix_point_text);

        // The refund total is the gross price plus the zero-or-negative point value, grouped with
        // commas by the pattern.
        String point = new DecimalFormat("###,###").format(refundPrice + pelrolix_point_param);
        String text = String.format(getString(R.string.ct_string_105), point);
        ct_refund_6_desc.setText(text);
    }

    private void callRefundApi(){
        CLog.d("ijk_ct", "callRefundApi!!!");
        // The progress bar is shown before the thread starts. Handler messages 3 to 6 or a non-200
        // status hide it, and success closes the activity.
        ct_refund_progress.setVisibility(View.VISIBLE);
        // Runs the request off the main thread, because Android throws
        // NetworkOnMainThreadException for network calls made there.
        new Thread(new Runnable() {

            @Override
            public void run() {

                HTTP_Network http_network = new HTTP_Network();

                http_network.responseHandler = mResponseHandler;
                http_network.nAPI = 555;

                ArrayList<NameValuePair> param = new ArrayList<NameValuePair>();
                PelrolixConfig cc = PelrolixConfig.instance();
                String url = cc.getPrefixURL();

                param.add(new BasicNameValuePair("type", "refund"));
                param.add(new BasicNameValuePair("imp_uid", imp_uid));
                param.add(new BasicNameValuePair("payment_code", payment_code));
                param.add(new BasicNameValuePair("message", ct_refund_4_et.getText().toString()));

                CLog.d("ijk_ct_encAES", "before encAES refundCount is "+refundCount);
                // encAES signals failure by returning the exact string "encAES_Error". The run
                // then stops before any request is sent.
                String strRefundCount = PelrolixUtil.encAES(getApplicationContext(), ""+refundCount);
                if(strRefundCount.equals("encAES_Error")){
                    Toast.makeText(getApplicationContext(), "encAES_Error!!", Toast.LENGTH_SHORT).show();
                    return;
                }
                CLog.d("ijk_ct_encAES", "after encAES refundCount is "+strRefundCount);
                param.add(new BasicNameValuePair("refund_amount", ""+strRefundCount));

                // edu_price is sent as the original extra string, not encrypted.
                param.add(new BasicNameValuePair("edu_price", edu_price));

                CLog.d("ijk_ct_encAES", "before encAES pelrolix_point_param is "+pelrolix_point_param);
                String strPelrolixPointParam = PelrolixUtil.encAES(getApplicationContext(),""+pelrolix_point_param);
                if(strPelrolixPointParam.equals("encAES_Error")){
                    Toast.makeText(getApplicationContext(), "encAES_Error!!", Toast.LENGTH_SHORT).show();
                    return;
                }
                CLog.d("ijk_ct_encAES", "after encAES pelrolix_point_param is "+strPelrolixPointParam);
                param.add(new BasicNameValuePair("pelrolix_point", ""+strPelrolixPointParam));

                param.add(new BasicNameValuePair("user_code", user_code));
                CLog.d("ijk_ct", "refund params is " + param);
                // Removes every "/API" from the configured prefix and appends the refund path.
                // jspConvertToDo then rewrites the path before the POST.
                String stringPath = url.replaceAll("/API","")+"charge/refund.jsp";
                String converted_stringPath = PelrolixUtil.jspConvertToDo(stringPath);
                CLog.d("ijk_ct", "refund stringPath is "+converted_stringPath);
                http_network.requestPost(converted_stringPath, param);
            }
        }).start();
    }
}
