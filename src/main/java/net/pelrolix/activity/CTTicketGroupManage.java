/*
 * Shows how one group purchase has been used: the join code (tap to copy), the purchased amount
 * from the Intent, and, once the server answers, the remaining and used amounts plus a list of
 * entries with a user name and date. onCreate shows a progress bar and calls callGroupManage,
 * which posts a getPaymentDetailList request on a worker thread. m125ResponseHandler parses the
 * reply into mArrGroupCodeInfo and use_valid_amt and posts a code to handler. handler runs on the
 * UI thread, fills the amounts, attaches CustomListAdapter over that same list, and closes the
 * screen on failure.
 */
package net.pelrolix.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import soldelix.apiclass.CTGroupCodeInfo;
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

public class CTTicketGroupManage extends AppCompatActivity
{
    private ImageButton ct_group_code_manage_back;

    private TextView ct_group_code_manage_code;
    private TextView ct_group_code_manage_purchase;
    private TextView ct_group_code_manage_use;
    private TextView ct_group_code_manage_remain;
    private ProgressBar ct_group_code_manage_progress;

    /**
     * Sent as the payment_code form field to select which payment's details are fetched.
     */
    private String payment_code;
    /**
     * Purchased amount as a decimal string; shown as is, and later parsed to compute the used
     * amount.
     */
    private String use_limit_amt;
    private String edu_join_code;

    /**
     * Remaining amount from the latest reply; written on the worker thread before code 1 or 2 is
     * posted, so handler reads this response's value.
     */
    private String use_valid_amt;

    private ListView mListView;
    private CustomListAdapter mCustomListAdapter;

    /**
     * Shared by the response handler, which clears and refills it, and by CustomListAdapter, which
     * is given this same list object rather than a copy.
     */
    private ArrayList<CTGroupCodeInfo> mArrGroupCodeInfo = new ArrayList<CTGroupCodeInfo>();


    // Create a response handler
    ResponseHandler<String> m125ResponseHandler = new ResponseHandler<String>()
    {
        @Override
        public String handleResponse(HttpResponse response)
                throws ClientProtocolException, IOException
        {
            int iStatusCode = response.getStatusLine().getStatusCode();
            // Any status other than 200 posts code 3, which closes the screen, and then throws
            // ClientProtocolException.
            if (iStatusCode != HttpStatus.SC_OK)
            {
                Message msg = handler.obtainMessage();
                msg.what = 3;
                handler.sendMessage(msg);
                throw new ClientProtocolException("Unexpected response status: " + iStatusCode);
            }
            String sReturnVal = null;

            HttpEntity httpEntity = response.getEntity();

            CLog.d("ijk_ct", "API 125 for getPaymentDetailList # Success / Status : " + iStatusCode);

            // A 200 reply with no entity posts no message and returns null.
            if (httpEntity != null)
            {
                byte[] bytes = EntityUtils.toString(httpEntity).getBytes(Charset.forName("UTF-8"));
                ParserJson jParser = new ParserJson();
                String tmpStr;
                if ( jParser.convJson(bytes) )
                {
                    // use_valid_amt is read from the top level before the data array, so it is set
                    // even when the array turns out empty or missing.
                    use_valid_amt = jParser.parsingObject("use_valid_amt");
                    tmpStr = jParser.parsingObject("data");
                    CLog.d("ijk_ct", "getPaymentDetailList m125ResponseHandler tmpStr:" + tmpStr);
                    // The data field is split into one JSON string per element; a null array means
                    // no rows and posts code 2.
                    ArrayList<String> arrParsingMsg = jParser.parsingArray(tmpStr);
                    if (arrParsingMsg != null)
                    {
                        // Cleared before refilling so a repeated call does not append to the
                        // previous rows.
                        mArrGroupCodeInfo.clear();
                        for (int loop=0; loop<arrParsingMsg.size(); loop++)
                        {
                            // chgJson reuses the same parser for each element. use_date receives
                            // the use_date_ms field, which getView later parses as epoch
                            // milliseconds.
                            jParser.chgJson(arrParsingMsg.get(loop));
                            CTGroupCodeInfo tmpInfo = new CTGroupCodeInfo();
                            tmpInfo.setedu_name(jParser.parsingObject("edu_name"));
                            tmpInfo.setuser_name(jParser.parsingObject("user_name"));
                            tmpInfo.setuser_code(jParser.parsingObject("user_code"));
                            tmpInfo.setuse_date(jParser.parsingObject("use_date_ms"));
                            tmpInfo.setedu_code(jParser.parsingObject("edu_code"));
                            tmpInfo.setexpire_date(jParser.parsingObject("expire_date"));

                            mArrGroupCodeInfo.add(tmpInfo);
                        } // for

                        // An array that parsed but held no elements still ends in code 2, so the
                        // amounts are shown without a list.
                        if (mArrGroupCodeInfo == null || mArrGroupCodeInfo.size() <= 0)
                        {
                            Message msg = handler.obtainMessage();
                            msg.what = 2;
                            handler.sendMessage(msg);
                        }
                        else
                        {
                            Message msg = handler.obtainMessage();
                            msg.what = 1;
                            handler.sendMessage(msg);
                        }

                    } else  { // if (arrParsingMsg != null)
                        Message msg = handler.obtainMessage();
                        msg.what = 2;
                        handler.sendMessage(msg);
                    }
                } else {
                    // JSON that fails to parse is treated like a bad status: code 3, which closes
                    // the screen.
                    Message msg = handler.obtainMessage();
                    msg.what = 3;
                    handler.sendMessage(msg);
                }
            }
            // Always null on a normal return; results travel through mArrGroupCodeInfo,
            // use_valid_amt and handler instead.
            return sReturnVal;
        }
    };

    /**
     * Created with the activity on the UI thread, so the view updates below run there even though
     * messages come from the worker thread.
     */
    final Handler handler = new Handler()
    {
        public void handleMessage(Message msg)
        {
            if (msg.what == 1)
            {
                // A new adapter is built for each success, reading mArrGroupCodeInfo directly.
                InitListViewAdapter();

                ct_group_code_manage_remain.setText(use_valid_amt);

                // Used amount is purchased minus remaining, e.g. "10" and "3" give 7. Both strings
                // must be decimal integers or Integer.parseInt throws NumberFormatException.
                int usePrice = Integer.parseInt(use_limit_amt) - Integer.parseInt(use_valid_amt);

                ct_group_code_manage_use.setText(usePrice + "");

                ct_group_code_manage_progress.setVisibility(View.INVISIBLE);
            } else if(msg.what == 2)
            {
                CLog.d("ijk_ct", "CTTabFragmentBill -- no data");

                // Same amount display as code 1, but no adapter is attached, so the list stays
                // empty.
                ct_group_code_manage_remain.setText(use_valid_amt);

                int usePrice = Integer.parseInt(use_limit_amt) - Integer.parseInt(use_valid_amt);

                ct_group_code_manage_use.setText(usePrice + "");

                ct_group_code_manage_progress.setVisibility(View.INVISIBLE);
            }
            else if(msg.what == 3)
            {
                // A failed or unparsable reply leaves nothing to show, so the screen closes after
                // the toast.
                Toast.makeText(getApplicationContext(), R.string.war_55, Toast.LENGTH_SHORT).show();
                CLog.d("ijk_ct", "CTTabFragmentBill -- error!!!");
                ct_group_code_manage_progress.setVisibility(View.INVISIBLE);

                finish();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ct_ticket_group_manage);

        // Each extra is read once here: payment_code feeds callGroupManage, use_limit_amt the
        // display and handler's arithmetic, and edu_join_code the label and clipboard copy.
        payment_code = getIntent().getStringExtra("payment_code");
        use_limit_amt = getIntent().getStringExtra("use_limit_amt");

        edu_join_code = getIntent().getStringExtra("edu_join_code");

        ct_group_code_manage_code = (TextView)findViewById(R.id.ct_group_code_manage_code);
        ct_group_code_manage_code.setText(edu_join_code);
        // Tapping the code copies it to the clipboard under the label "pelrolix_group_code".
        ct_group_code_manage_code.setOnClickListener(new Button.OnClickListener(){
            public void onClick(View v){

                ClipboardManager clipboard = (ClipboardManager)getSystemService(CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("pelrolix_group_code", edu_join_code);
                clipboard.setPrimaryClip(clip);

                Toast.makeText(CTTicketGroupManage.this.getApplicationContext(), CTTicketGroupManage.this.getString(R.string.war_131),Toast.LENGTH_SHORT).show();
            }
        });

        ct_group_code_manage_purchase = (TextView)findViewById(R.id.ct_group_code_manage_purchase);
        ct_group_code_manage_purchase.setText(use_limit_amt);

        ct_group_code_manage_use = (TextView)findViewById(R.id.ct_group_code_manage_use);
        ct_group_code_manage_remain = (TextView)findViewById(R.id.ct_group_code_manage_remain);

        ct_group_code_manage_progress = (ProgressBar)findViewById(R.id.ct_group_code_manage_progress);

        ct_group_code_manage_back = (ImageButton) findViewById(R.id.ct_group_code_manage_back);
        ct_group_code_manage_back.setOnClickListener(new Button.OnClickListener()
        {
            public void onClick(View v)
            {
                finish();
            }
        });

        mListView = (ListView)findViewById(R.id.ct_group_code_manage_list);

        // The progress bar is shown before the request starts and hidden only by handler codes 1,
        // 2 or 3.
        ct_group_code_manage_progress.setVisibility(View.VISIBLE);
        callGroupManage();
    }

    /**
     * Starts a new thread per call. requestPost's return value is not used; results reach the UI
     * only through messages posted by m125ResponseHandler.
     */
    private void callGroupManage()
    {
        Thread sendReturZTh = new Thread(new Runnable()
        {
            public void run()
            {
                HTTP_Network tmpPost = new HTTP_Network();
                tmpPost.responseHandler = m125ResponseHandler;
                tmpPost.nAPI = 125;

                ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                nameValuePairs.add(new BasicNameValuePair("type", "getPaymentDetailList"));
                nameValuePairs.add(new BasicNameValuePair("session", PelrolixConfig.instance().getGlobalUC().g_session_code));
                nameValuePairs.add(new BasicNameValuePair("payment_code", payment_code));

                String language = CTTicketGroupManage.this.getResources().getConfiguration().locale.getLanguage();
                String country = CTTicketGroupManage.this.getResources().getConfiguration().locale.getCountry();

                // device_lang is the locale's language code, except that regions TW and HK send
                // "zh2" whatever their language.
                if(country.equals("TW") || country.equals("HK"))
                    language = "zh2";

                nameValuePairs.add(new BasicNameValuePair("device_lang", language));

                // The .jsp path is built from the configured prefix and rewritten by
                // jspConvertToDo before posting.
                String sendUrlString = PelrolixUtil.jspConvertToDo(PelrolixConfig.instance().getPrefixURL() + "Payment/getPaymentDetailList.jsp");

                tmpPost.requestPost(sendUrlString, nameValuePairs);

            }
        });
        sendReturZTh.start();
    }

    /**
     * Called from handler on the UI thread after a reply with rows.
     */
    public void InitListViewAdapter()
    {
        mCustomListAdapter = new CustomListAdapter(CTTicketGroupManage.this, mArrGroupCodeInfo);
        mListView.setAdapter(mCustomListAdapter);
    }

    /**
     * Row view for one entry. It inflates ct_group_code_list_view into itself and keeps the user
     * and date TextViews so getView can fill them without searching again.
     */
    private class CustomListItemView extends LinearLayout
    {
        TextView 		mUser;
        TextView 		mDate;

        public CustomListItemView(Context context)
        {
            super(context);
            CustomListItemViewInit(context);
        }

        public CustomListItemView(Context context, AttributeSet attrs)
        {
            super(context, attrs);
            CustomListItemViewInit(context);
        }

        public void CustomListItemViewInit(Context context)
        {
            LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // attachToRoot is true, so the inflated children become children of this LinearLayout,
            // and the findViewById calls below find them.
            inflater.inflate(R.layout.ct_group_code_list_view, this, true);

            mUser = (TextView)findViewById(R.id.ct_group_code_list_view_user);
            mDate = (TextView)findViewById(R.id.ct_group_code_list_view_date);
        }

        public TextView getUser()
        {
            return mUser;
        }

        public TextView getDate()
        {
            return mDate;
        }

    } // End of innerClass

    /**
     * Holds the list reference it is given, not a copy, so getCount and getView read the list's
     * current contents.
     */
    private class CustomListAdapter extends BaseAdapter
    {
        private Context mContext;
        private ArrayList<CTGroupCodeInfo>	mArrGroupCodeViewInfo;

        CustomListAdapter(Context context, ArrayList<CTGroupCodeInfo> arrGroupCodeViewInfo)
        {
            mContext = context;
            mArrGroupCodeViewInfo = arrGroupCodeViewInfo;
        }

        @Override
        public int getCount()
        {
            return mArrGroupCodeViewInfo.size();
        } // End of getCount()

        @Override
        public Object getItem(int position)
        {
            return mArrGroupCodeViewInfo.get(position);
        } // End of getItem()

        @Override
        public long getItemId(int position)
        {
            // Row ids are simply positions.
            return position;
        } // End of getItemId()

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            CLog.d("ijk", "CustomListAdapter getView!! position " + position);

            CustomListItemView customListItemView = null;
            // A recycled view is reused only when it is a CustomListItemView; null or any other
            // view type gets a new row view.
            if (convertView == null)
            {
                customListItemView = new CustomListItemView(mContext);
            } else if( convertView instanceof CustomListItemView ) {
                customListItemView = (CustomListItemView)convertView;
            } else {
                customListItemView = new CustomListItemView(mContext);
            }

            customListItemView.getUser().setText(mArrGroupCodeViewInfo.get(position).getuser_name());
            // use_date holds epoch milliseconds from use_date_ms; Long.parseLong throws
            // NumberFormatException if it is null or not numeric.
            customListItemView.getDate().setText(getTimeFormat(Long.parseLong(mArrGroupCodeViewInfo.get(position).getuse_date())));

            return customListItemView;
        } // End of getView()
    }

    /**
     * Formats epoch milliseconds as "yy.MM.dd(E)" in the default time zone and locale: two-digit
     * year, month and day joined by dots, then the short weekday name in parentheses.
     */
    private String getTimeFormat(long paraTime)
    {
        String returnString;
        Date infoDate = new Date(paraTime);
        SimpleDateFormat infoSdf1 = new SimpleDateFormat( "yy" );
        SimpleDateFormat infoSdf2 = new SimpleDateFormat( "MM" );
        SimpleDateFormat infoSdf3 = new SimpleDateFormat( "dd" );

        SimpleDateFormat infoSdf4 = new SimpleDateFormat( "E" );

        returnString = infoSdf1.format(infoDate) + "." + infoSdf2.format(infoDate) + "." + infoSdf3.format(infoDate) + "(" + infoSdf4.format(infoDate) + ")";
        return returnString;
    }
}
