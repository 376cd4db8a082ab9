/*
 * Shows a ticket's payment date, type and usage limit taken from the launching Intent and, when
 * the user confirms, posts a ticket-use confirmation to the server on a worker thread.
 * mResponseHandler is handed to HTTP_Network for the reply. It reduces each outcome to a numeric
 * code and posts it to handler. handler then runs on the UI thread: it finishes with result 801 on
 * success, opens the multi-login alert on status 444, or resets the progress bar and isSending on
 * failure. isSending is shared between the click listener and handler and stops a second tap from
 * starting another request while one is pending.
 */
package net.pelrolix.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import soldelix.apiclass.PelrolixConfig;
import soldelix.apiclass.HTTP_Network;
import soldelix.parserjson.ParserJson;

import java.io.IOException;
import java.nio.charset.Charset;
import java.sql.Date;
import java.text.SimpleDateFormat;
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

public class CTTicketConfirm extends AppCompatActivity
{
    /**
     * Result code passed to setResult after a confirmed use, so the launching screen can tell
     * success from leaving without confirming.
     */
    private final int CT_TICKET_SHOW_SUCCESS = 801;

    private TextView ct_ticket_confirm_date;
    private TextView ct_ticket_confirm_info;
    private TextView ct_ticket_confirm_type;
    private TextView ct_ticket_confirm_count;
    private Button ct_ticket_confirm;

    private ProgressBar ct_ticket_progress;

    /**
     * Raw ticket_code extra; it picks the type label in onCreate and, when "12", turns the confirm
     * button into a plain close.
     */
    private String whatType;
    /**
     * Sent as the code_use_no form field; read from the Intent once in onCreate.
     */
    private String code_use_no;


    /**
     * Set by the click listener and cleared by handler for codes 2, 3 and 4; while true, further
     * taps send nothing. It stays set on success because the activity finishes.
     */
    private boolean isSending = false;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ct_ticket_confirm);

        // Portrait is requested on every API level except 26, where the requested orientation is
        // left untouched.
        if(Build.VERSION.SDK_INT != 26) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        ct_ticket_confirm_date = (TextView)findViewById(R.id.ct_ticket_confirm_date);
        long infoTime;

        try {
            // pay_date arrives as a string of epoch milliseconds; a missing or non-numeric value
            // throws, and the label shows "Error" instead of a date.
            infoTime = Long.parseLong(getIntent().getStringExtra("pay_date"));
            ct_ticket_confirm_date.setText(getString(R.string.ct_string_40) + " " + getTimeFormat(infoTime));
        } catch(Exception exp) {
            ct_ticket_confirm_date.setText(getString(R.string.ct_string_40) + " Error");
        }

        String typeString;

        ct_ticket_confirm_info = (TextView)findViewById(R.id.ct_ticket_confirm_info);
        ct_ticket_confirm_type = (TextView)findViewById(R.id.ct_ticket_confirm_type);

        // Codes are grouped in threes: 3, 6 and 9 share one label, 4, 7 and 10 the next, and 5, 8
        // and 11 the third. 12 gets its own label and hides the info view.
        whatType = getIntent().getStringExtra("ticket_code");
        if(whatType.equals("3") || whatType.equals("6") || whatType.equals("9")) {
            typeString = getString(R.string.war_120);
        } else if(whatType.equals("4") || whatType.equals("7") || whatType.equals("10")) {
            typeString = getString(R.string.war_121);
        } else if(whatType.equals("5") || whatType.equals("8") || whatType.equals("11")) {
            typeString = getString(R.string.war_122);
        } else if(whatType.equals("12")) {
            typeString = getString(R.string.ct_string_144);
            ct_ticket_confirm_info.setVisibility(View.INVISIBLE);
        } else {
            typeString = "No Type";
        }

        ct_ticket_confirm_type.setText(getString(R.string.ct_string_41) + " " + typeString);

        ct_ticket_confirm_count = (TextView)findViewById(R.id.ct_ticket_confirm_count);
        // The usage limit is shown exactly as received; it is not parsed.
        ct_ticket_confirm_count.setText(getString(R.string.ct_string_42) + " " + getIntent().getStringExtra("use_limit_amt"));

        code_use_no = getIntent().getStringExtra("code_use_no");

        ct_ticket_progress = (ProgressBar)findViewById(R.id.ct_ticket_progress);
        ct_ticket_confirm = (Button) findViewById(R.id.ct_ticket_confirm);
        ct_ticket_confirm.setOnClickListener(new Button.OnClickListener(){
            public void onClick(View v){
                // Type 12 sends no request. The button only closes the screen, and no result code
                // is set.
                if(whatType.equals("12")) {
                    finish();
                    return;
                }

                // The flag is raised and the progress bar shown before the thread starts, so a
                // second tap during the request is ignored.
                if(isSending == false) {
                    CLog.d("ijk_ct", "sendUnionPay");
                    isSending = true;
                    ct_ticket_progress.setVisibility(View.VISIBLE);
                    sendUnionPay();
                }
            }
        });
    }

    /**
     * Turns epoch milliseconds into "yyyy.MM.dd" in the default time zone by joining three
     * single-field formatters with dots.
     */
    private String getTimeFormat(long paraTime)
    {
        String returnString;
        Date infoDate = new Date(paraTime);
        SimpleDateFormat infoSdf1 = new SimpleDateFormat( "yyyy" );
        SimpleDateFormat infoSdf2 = new SimpleDateFormat( "MM" );
        SimpleDateFormat infoSdf3 = new SimpleDateFormat( "dd" );

        returnString = infoSdf1.format(infoDate) + "." + infoSdf2.format(infoDate) + "." + infoSdf3.format(infoDate);
        return returnString;
    }

    /**
     * Runs the confirmation request off the UI thread; every outcome reaches the views only
     * through messages posted to handler.
     */
    protected void sendUnionPay() {
        Thread sendReturZTh = new Thread(new Runnable()
        {
            public void run()
            {
                HTTP_Network tmpPost = new HTTP_Network();
                // API number 30 and mResponseHandler are set on HTTP_Network before the post;
                // status and body outcomes are posted from that handler, not from this thread.
                tmpPost.nAPI = 30;
                tmpPost.responseHandler = mResponseHandler;

                ArrayList<NameValuePair> nameValuePairs = null;
                try
                {
                    nameValuePairs = new ArrayList<NameValuePair>();
                    nameValuePairs.add(new BasicNameValuePair("type", "Education/ticketConfirm"));
                    nameValuePairs.add(new BasicNameValuePair("session", PelrolixConfig.instance().getGlobalUC().g_session_code));
                    nameValuePairs.add(new BasicNameValuePair("code_use_no", code_use_no));

                } catch (Exception e) {
                    e.printStackTrace();
                }
                CLog.d("ijk_ct", "call Education/ticketConfirm / code_use_no is " + code_use_no);
                String returnValue = "";
                // The .jsp path is built from the configured prefix and passed through
                // jspConvertToDo before posting.
                String sendUrlString = PelrolixUtil.jspConvertToDo(PelrolixConfig.instance().getPrefixURL() + "Education/ticketConfirm.jsp");

                // With no network the post is skipped and the same "http_error" marker is used, so
                // both cases end in message 3.
                if(PelrolixUtil.isNetworkAvailable(CTTicketConfirm.this.getApplicationContext()))
                    returnValue = tmpPost.requestPost(sendUrlString, nameValuePairs);
                else
                    returnValue = "http_error";
                CLog.d("ijk_ct", "call Education/ticketConfirm returnValue is " + returnValue);


                // Only the "http_error" marker is acted on here; any other return value, including
                // null, posts nothing from this thread.
                if (returnValue != null && returnValue.equals("http_error"))
                {
                    Message msg = handler.obtainMessage();
                    msg.what = 3;
                    handler.sendMessage(msg);
                }
            }
        });
        sendReturZTh.start();
    }

    // Create a response handler
    ResponseHandler<String> mResponseHandler = new ResponseHandler<String>()
    {
        @Override
        public String handleResponse(HttpResponse response)
                throws ClientProtocolException, IOException
        {
            String sReturnVal = null;
            // Maps the reply to handler codes: 1 for HTTP 200 with JSON result "0", and 2 for
            // status 444. Every other case gets 4: no body, unparsable JSON, result "999" or any
            // other result, or any other status. When it returns normally it returns null.
            int iStatusCode = response.getStatusLine().getStatusCode();
            CLog.d("ijk_ct", "상태코드는 ? " + iStatusCode);
            if (iStatusCode == HttpStatus.SC_OK)
            {
                HttpEntity httpEntity = response.getEntity();
                if (httpEntity == null)
                {
                    sReturnVal = null;
                    Message msg = handler.obtainMessage();
                    msg.what = 4;
                    handler.sendMessage(msg);
                }
                else
                {
                    // The body is decoded to a String by EntityUtils, then re-encoded as UTF-8
                    // bytes, the form ParserJson.convJson takes.
                    byte[] bytes = EntityUtils.toString(httpEntity).getBytes(Charset.forName("UTF-8"));
                    ParserJson jParser = new ParserJson();
                    if ( jParser.convJson(bytes) )
                    {
                        String tmpStr = jParser.parsingObject("result");
                                CLog.d("ijk_ct", "Education/ticketConfirm.jsp response tmpStr:" + tmpStr + "/result_desc:" + jParser.parsingObject("result_desc"));
                        // Result "999" is logged separately but handled the same as any other
                        // non-zero result.
                        if (tmpStr.equals("0"))
                        {
                            CLog.d("ijk_ct", "Education/ticketConfirm.jsp Success!!");
                            Message msg = handler.obtainMessage();
                            msg.what = 1;
                            handler.sendMessage(msg);
                        }
                        else if(tmpStr.equals("999"))
                        {
                            CLog.d("ijk_ct", "Education/ticketConfirm.jsp 999 error");
                            Message msg = handler.obtainMessage();
                            msg.what = 4;
                            handler.sendMessage(msg);
                        }
                        else
                        {
                            CLog.d("ijk_ct", "Education/ticketConfirm.jsp error!!!");
                            Message msg = handler.obtainMessage();
                            msg.what = 4;
                            handler.sendMessage(msg);
                        }
                    }
                    else
                    {
                        Message msg = handler.obtainMessage();
                        msg.what = 4;
                        handler.sendMessage(msg);
                    }
                }
            } else if(iStatusCode == 444){
                // 444: the session was taken over by another login
                Message msg = handler.obtainMessage();
                msg.what = 2;
                handler.sendMessage(msg);

            } else {
                Message msg = handler.obtainMessage();
                msg.what = 4;
                handler.sendMessage(msg);
                // The failure message is posted before the exception is thrown, so the UI is reset
                // even though the exception leaves the handler.
                throw new ClientProtocolException("ijk_ct Education/ticketConfirm Unexpected response status: " + iStatusCode);
            }
            return sReturnVal;
        }
    };

    /**
     * Created while the activity is constructed on the UI thread, so it is bound to that thread's
     * looper and messages posted from the worker thread run where views may be touched.
     */
    final Handler handler = new Handler()
    {
        public void handleMessage(Message msg)
        {
            if (msg.what == 1)
            {
                CLog.d("ijk_ct", "입장권 사용 처리 완료");
                Toast.makeText(getApplicationContext(), R.string.war_114, Toast.LENGTH_SHORT).show();
                // isSending is not cleared here because the screen is closing.
                setResult(CT_TICKET_SHOW_SUCCESS);
                finish();
            }
            else if(msg.what == 2) {
                isSending = false;
                ct_ticket_progress.setVisibility(View.INVISIBLE);

                // The alert gets extras gcm_type "444" and an empty gcm_message. This screen is
                // not finished and stays underneath with its controls reset.
                Intent intent = new Intent( CTTicketConfirm.this.getApplicationContext(), AlertDialogMultiLoginActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("gcm_type", "444");
                intent.putExtra("gcm_message", "");
                startActivity(intent);
            }
            else if(msg.what == 3)
            {
                // Code 3 comes only from sendUnionPay's "http_error" path: no network, or a post
                // that returned that marker.
                Toast.makeText(getApplicationContext(), R.string.war_82, Toast.LENGTH_SHORT).show();
                CLog.d("ijk_ct", "sendUnionPay fail");
                isSending = false;
                ct_ticket_progress.setVisibility(View.INVISIBLE);
            }

            else if(msg.what == 4)
            {
                // Code 4 covers every server or parse failure from mResponseHandler; the user may
                // tap confirm again afterwards.
                Toast.makeText(getApplicationContext(), R.string.war_55, Toast.LENGTH_SHORT).show();
                CLog.d("ijk_ct", "sendUnionPay fail 2");
                isSending = false;
                ct_ticket_progress.setVisibility(View.INVISIBLE);
            }
        }
    };
}
