/*
 * Shows one coupon's image and asks the server whether that coupon is already used, then lets the
 * user mark it used after a confirmation dialog. The map button either hands the coupon's
 * coordinates back to the calling screen or opens a map screen for this single coupon. Both server
 * calls run on their own background threads, and their response handlers parse the JSON reply. The
 * handlers then post message codes 1, 2 or 3 to a main-thread Handler, which updates the views.
 * The coupon_used field is shared by both threads: the network thread writes it and the UI reads
 * it to decide whether confirming is still allowed.
 */
package net.pelrolix.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import soldelix.apiclass.PelrolixConfig;
import soldelix.apiclass.HTTP_Network;
import soldelix.apiclass.MkCache;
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
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.ResponseHandler;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/**
 * Screen for a single coupon, configured entirely from Intent extras read in onCreate.
 */
public class CTCouponInfo extends AppCompatActivity
{
    private ImageView ct_coupon_info_img;
    private Button ct_coupon_map;
    private ImageView ct_coupon_done_img;

    /**
     * Starts as "N" until the server replies. It is overwritten on the network thread by
     * getCouponUseHandler and set to "Y" by message code 3. While it equals "Y", the confirm
     * button only shows a toast.
     */
    private String coupon_used = "N";
    private Button ct_coupon_confirm;

    private ProgressBar ct_coupon_progress;
    /**
     * The three flags come from boolean extras that default to false when absent.
     */
    private boolean isShowGpsIcon = false;
    private boolean isTreasureContents = false;
    private boolean goToPosition = false;

    private String couponName;
    private String couponLatitude;
    private String couponLongitude;

    private String couponTicketCode;

    @Override protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ct_coupon_info);
        // The later requests index into this list with the selected edu index, so with no entries
        // the screen cannot build a request. It instead clears the task, starts Intro and ends the
        // process.
        if(PelrolixConfig.instance().getGlobalEC() == null || PelrolixConfig.instance().getGlobalEC().size()==0){
            CLog.d("ijk_ct", "payment error 311");
            this.finishAffinity();
            Intent intro = new Intent(CTCouponInfo.this, Intro.class);
            startActivity(intro);
            System.exit(0);
        }
        else {
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
                // API 26에서는 세로 고정을 하지 않는다.
            } else
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            ct_coupon_info_img = (ImageView) findViewById(R.id.ct_coupon_info_img);
            ct_coupon_done_img = (ImageView) findViewById(R.id.ct_coupon_done_img);
            ct_coupon_done_img.setVisibility(View.INVISIBLE);
            final Intent intent = getIntent();
            isShowGpsIcon = intent.getBooleanExtra("coupon_info_show_map_icon", false);
            couponName = intent.getStringExtra("coupon_info_name");
            isTreasureContents = intent.getBooleanExtra("isFromTreasure", false);
            goToPosition = intent.getBooleanExtra("goToPosition", false);

            // The image load is skipped for a missing or empty URL, leaving the view as laid out.
            String url = intent.getStringExtra("coupon_info_img");
            if (url != null && !url.equals(""))
                MkCache.getMkCahceInstance(getApplicationContext()).load(url).into(ct_coupon_info_img);
            // Coordinates stay as strings, and the string "0" is treated below as having no
            // location.
            couponLatitude = intent.getStringExtra("coupon_info_latitude");
            couponLongitude = intent.getStringExtra("coupon_info_longitude");
            couponTicketCode = intent.getStringExtra("coupon_info_ticket_code");

            ct_coupon_confirm = (Button) findViewById(R.id.ct_coupon_confirm);
            if (PelrolixConfig.instance().isSuwonIctStyle() && isTreasureContents) {
                ct_coupon_confirm.setBackgroundResource(R.drawable.z_ct_btn_style_1_tr);
            }
            ct_coupon_confirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // An already used coupon only gets a toast. Otherwise a non-cancelable dialog
                    // forces a choice: the positive button sends setCouponUse and the negative one
                    // does nothing.
                    if (coupon_used.equals("Y")) {
                        Toast.makeText(getApplicationContext(), R.string.ct_string_149, Toast.LENGTH_SHORT).show();
                    } else {
                        AlertDialog.Builder builder = new AlertDialog.Builder(CTCouponInfo.this);
                        builder.setMessage(R.string.ct_string_216)
                                .setCancelable(false)
                                .setPositiveButton(R.string.csf_op3, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        setCouponUse();

                                    }
                                })
                                .setNegativeButton(R.string.csf_op4, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                    }
                                });
                        AlertDialog alert = builder.create();
                        alert.show();

                    }
                }
            });

            ct_coupon_map = (Button) findViewById(R.id.ct_coupon_map);
            ct_coupon_map.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // In treasure or goToPosition mode, the coordinates go back to the caller as a
                    // result with CTMissionMapTreasure.CT_TREASURE_COUPON_MOVE_POSITION and this
                    // screen closes. Otherwise CTCouponMap is opened without closing this screen.
                    if (isTreasureContents || goToPosition) {
                        Intent intentGoTo = new Intent();
                        intentGoTo.putExtra("coupon_go_to_latitude", couponLatitude);
                        intentGoTo.putExtra("coupon_go_to_longitude", couponLongitude);
                        setResult(CTMissionMapTreasure.CT_TREASURE_COUPON_MOVE_POSITION, intentGoTo);
                        finish();
                    } else {
                        Intent mIntent = new Intent(CTCouponInfo.this, CTCouponMap.class);
                        int flag = Intent.FLAG_ACTIVITY_REORDER_TO_FRONT; //이미 실행 중인 액티비티가 있으면 앞으로 가져옴
                        mIntent.addFlags(flag);
                        // CTCouponMap takes parallel lists, so this coupon is sent as one-element
                        // lists with coupon_info_all set to false.
                        mIntent.putExtra("coupon_info_all", false);
                        // These locals shadow the fields of the same name, which is why the fields
                        // are read through CTCouponInfo.this.
                        ArrayList<String> couponName = new ArrayList<String>();
                        couponName.add(CTCouponInfo.this.couponName);
                        mIntent.putExtra("coupon_info_name_array", couponName);
                        ArrayList<String> couponLatitude = new ArrayList<String>();
                        couponLatitude.add(CTCouponInfo.this.couponLatitude);
                        mIntent.putExtra("coupon_info_latitude_array", couponLatitude);
                        ArrayList<String> couponLongitude = new ArrayList<String>();
                        couponLongitude.add(CTCouponInfo.this.couponLongitude);
                        mIntent.putExtra("coupon_info_longitude_array", couponLongitude);

                        startActivity(mIntent);
                    }
                }
            });
            // The button shows only when the caller asked for it and neither coordinate is the
            // string "0". For example, latitude "37.5" with longitude "0" hides it.
            if (isShowGpsIcon && !couponLatitude.equals("0") && !couponLongitude.equals("0"))
                ct_coupon_map.setVisibility(View.VISIBLE);
            else
                ct_coupon_map.setVisibility(View.INVISIBLE);

            final RelativeLayout ct_location_info_exit = (RelativeLayout)findViewById(R.id.ct_location_info_exit);
            ct_location_info_exit.setOnClickListener(new Button.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });

            ct_coupon_progress = (ProgressBar) findViewById(R.id.ct_coupon_progress);
            // The bar starts hidden, and every handler branch hides it again.
            ct_coupon_progress.setVisibility(View.INVISIBLE);
            // The status query runs last so that every view the Handler touches is already bound.
            getCouponUse();
        }
    }

    /**
     * Posts the getCouponUse request, tagged as API 125, from a new thread so the network call
     * stays off the main thread. It sends the session, the edu code at the selected index, the
     * team code, the coupon name and the ticket code. The URL is the configured prefix plus the
     * path, passed through jspConvertToDo, and the reply goes to getCouponUseHandler.
     */
    private void getCouponUse()
    {
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                HTTP_Network network = new HTTP_Network();
                network.responseHandler = getCouponUseHandler;
                network.nAPI = 125;

                ArrayList<NameValuePair> data = new ArrayList<>();
                data.add(new BasicNameValuePair("type", "getCouponUse"));
                data.add(new BasicNameValuePair("session", PelrolixConfig.instance().getGlobalUC().g_session_code));
                data.add(new BasicNameValuePair("edu_code", PelrolixConfig.instance().getGlobalEC().get(PelrolixConfig.instance().getSelectedEduIndex()).g_edu_code));
                data.add(new BasicNameValuePair("coupon_name", couponName));
                data.add(new BasicNameValuePair("team_code", PelrolixConfig.instance().getGlobalTC().g_team_code));
                data.add(new BasicNameValuePair("ticket_code", couponTicketCode));
                network.requestPost(PelrolixUtil.jspConvertToDo(PelrolixConfig.instance().getPrefixURL() + "Category/getCouponUse.jsp"), data);
            }
        }).start();
    }

    /**
     * A non-200 status posts code 2 and then throws. A 200 reply whose JSON parses stores
     * coupon_used and posts code 1, while a 200 reply that fails to parse posts code 2. A 200
     * reply with no entity posts nothing, so the screen keeps its initial state.
     */
    ResponseHandler<String> getCouponUseHandler = new ResponseHandler<String>()
    {
        public String handleResponse(HttpResponse response) throws IOException
        {
            int status = response.getStatusLine().getStatusCode();
            if(status != HttpStatus.SC_OK)
            {
                Message msg = handler.obtainMessage();
                msg.what = 2;
                handler.sendMessage(msg);

                throw new ClientProtocolException("Unexpected response status: " + status);
            }
            else
            {
                HttpEntity entity = response.getEntity();
                CLog.d("ijk_ct", "API 125 for getCouponUse # " + "Success" + " / " + "Status : " + status);
                if(entity != null)
                {
                    String json = EntityUtils.toString(entity);
                    byte[] data = json.getBytes(Charset.forName("UTF-8"));

                    ParserJson pJson = new ParserJson();
                    if(pJson.convJson(data))
                    {
                        // The value is assigned before the message is sent, so the main thread
                        // reads the new value when it handles code 1.
                        coupon_used = pJson.parsingObject("coupon_used");

                        Message msg = handler.obtainMessage();
                        msg.what = 1;
                        handler.sendMessage(msg);
                    }
                    else
                    {
                        Message msg = handler.obtainMessage();
                        msg.what = 2;
                        handler.sendMessage(msg);
                    }
                }
            }
            // Results reach the UI only through Handler messages, not through this return value.
            return null;
        }
    };

    /**
     * Runs on the thread that creates the activity, so view updates from network replies happen
     * here. Code 1 shows or hides the used stamp according to coupon_used. Code 2 shows an error
     * toast and closes the screen. Code 3 records the coupon as used.
     */
    @SuppressLint("HandlerLeak") final Handler handler = new Handler()
    {
        public void handleMessage(Message msg)
        {
            if(msg.what == 1)
            {
                ct_coupon_progress.setVisibility(View.INVISIBLE);
                // Any value other than "Y", including "N", leaves the stamp hidden.
                if(coupon_used.equals("Y")) {
                    ct_coupon_done_img.setVisibility(View.VISIBLE);
                }
                else
                    ct_coupon_done_img.setVisibility(View.INVISIBLE);
            }
            else if(msg.what == 2)
            {
                // Any failed reply, from either request, ends the screen rather than leaving it in
                // an unknown state.
                Toast.makeText(getApplicationContext(), R.string.war_55, Toast.LENGTH_SHORT).show();
                ct_coupon_progress.setVisibility(View.INVISIBLE);
                finish();
            }
            else if(msg.what == 3) {
                // The local state is updated without asking the server again, so further confirm
                // taps take the already-used toast path.
                coupon_used = "Y";
                ct_coupon_progress.setVisibility(View.INVISIBLE);
                ct_coupon_done_img.setVisibility(View.VISIBLE);
                Toast.makeText(getApplicationContext(), R.string.ct_string_150, Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * Same request fields as getCouponUse plus coupon_used "Y", tagged as API 126 and posted to
     * setCouponUse. The reply goes to setCouponUseHandler.
     */
    private void setCouponUse()
    {
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                HTTP_Network network = new HTTP_Network();

                network.responseHandler = setCouponUseHandler;
                network.nAPI = 126;

                ArrayList<NameValuePair> data = new ArrayList<>();
                data.add(new BasicNameValuePair("type", "setCouponUse"));
                data.add(new BasicNameValuePair("session", PelrolixConfig.instance().getGlobalUC().g_session_code));
                data.add(new BasicNameValuePair("edu_code", PelrolixConfig.instance().getGlobalEC().get(PelrolixConfig.instance().getSelectedEduIndex()).g_edu_code));
                data.add(new BasicNameValuePair("coupon_name", couponName));
                data.add(new BasicNameValuePair("coupon_used", "Y"));
                data.add(new BasicNameValuePair("team_code", PelrolixConfig.instance().getGlobalTC().g_team_code));
                data.add(new BasicNameValuePair("ticket_code", couponTicketCode));
                network.requestPost(PelrolixUtil.jspConvertToDo(PelrolixConfig.instance().getPrefixURL() + "Category/setCouponUse.jsp"), data);
            }
        }).start();
    }

    /**
     * Only a 200 reply whose JSON parses and whose result is "0" counts as success (code 3). Any
     * other result, an unparsable body or a non-200 status posts code 2, and a non-200 status also
     * throws after posting.
     */
    ResponseHandler<String> setCouponUseHandler = new ResponseHandler<String>()
    {
        public String handleResponse(HttpResponse response) throws IOException //여기로 들어와서 주어진 쿼리스트링에 대한 리스폰스를 가져옵니다
        {
            int status = response.getStatusLine().getStatusCode();
            if(status != HttpStatus.SC_OK) // 상태가 좋지않다면
            {
                Message msg = handler.obtainMessage();
                msg.what = 2;
                handler.sendMessage(msg); //핸들러에서 작업처리

                throw new ClientProtocolException("Unexpected response status: " + status);//exception 처리 throw
            }
            else
            {
                HttpEntity entity = response.getEntity();//상태는 좋고 entitiy가 respose에서 불러와집니다
                CLog.d("ijk_ct", "API 125 for getCouponUse # " + "Success" + " / " + "Status : " + status);
                if(entity != null)//entitiy는 null값이 아니면
                {
                    String json = EntityUtils.toString(entity);//string으로 읽은 뒤 바이트로 바꿔 parser에 넘깁니다
                    byte[] data = json.getBytes(Charset.forName("UTF-8"));

                    ParserJson pJson = new ParserJson();
                    if(pJson.convJson(data))//parser에서 데이터를 불러오는데
                    {
                        // For example, {"result":"0"} posts code 3 and {"result":"1"} posts code
                        // 2.
                        if(pJson.parsingObject("result").equals("0"))//리절트가 0인경우
                        {
                            Message msg = handler.obtainMessage();//핸들러에 성공을 의미하는 msg number 3를 보내어 처리합니다
                            msg.what = 3;
                            handler.sendMessage(msg);
                        }
                        else
                        {
                            Message msg = handler.obtainMessage();//아닐 경우에는 에러메세지처리
                            msg.what = 2;
                            handler.sendMessage(msg);
                        }
                    }
                    else
                    {
                        Message msg = handler.obtainMessage();//parser에서 값을 안가져왔을 경우에도 에러메세지처리
                        msg.what = 2;
                        handler.sendMessage(msg);
                    }
                }
            }
            // As in the status query, the outcome is reported only through the Handler message.
            return null;
        }
    };
}
