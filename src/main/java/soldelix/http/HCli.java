/*
 * Sends one HTTP GET at a time through an AsyncHttpClient to the URL given to setURL, which starts
 * as "localhost". reqHTTP stores the API number, reference object and operation code in fields,
 * and the response handler reads them back when the request ends. A 200 response passes the body
 * bytes and those three values to Datahandling.reqParsing, and other status codes are only logged.
 * The isSending flag is shared by reqHTTP and both callbacks, and it stops a second request from
 * starting before the first finishes.
 */
package soldelix.http;

import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import soldelix.parserjson.ParserJson;

import net.pelrolix.util.CLog;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;

public class HCli {

    /**
     * Fixed at true, so every log guarded by DEBUG_FLAG in the callbacks runs.
     */
    private final boolean 	DEBUG_FLAG	= true;
    private final String 	DEBUG_TAG 	= getClass().getSimpleName();
    private final String 	NEW_LINE 	= "\n";

    private AsyncHttpClient mClient = null;
    private RequestParams mParams = null;
    private StringEntity mEntity = null;

    private ParserJson mJson = null;
    private int mApinum = 0;
    private String mURL;

    TextView mRefView = null;
    Object mRefObj = null;

    /**
     * Operation code passed on to Datahandling.reqParsing unchanged; this class never interprets
     * it.
     */
    private int sw = 0;

    private String tTestStr = null;

    /**
     * Set in reqHTTP and cleared by whichever callback fires, so the stored API number, reference
     * object and operation code always belong to the one pending request.
     */
    private boolean isSending = false;

    public HCli() {
        mClient = new AsyncHttpClient();
        mURL = "localhost";
        mParams = new RequestParams();
    }

    public void clearHCLi(){
        mClient = null;
    }

    public void setRefObject(Object obj){
        this.mRefObj = obj;
    }

    public Object getRefObject(){
        return this.mRefObj;
    }

    public void setReqOperation(int sw){
        this.sw = sw;
    }

    public int getReqOperation(){
        return this.sw;
    }

    public void setApinum(int num){
        this.mApinum = num;
    }

    public void setURL(String url){
        mURL = url;
    }

    public void setParams(){

        mParams.put("type", "themeList");
        mParams.put("session", "1");
        mParams.put("last_index", "0");
    }

    public int getApinum(){
        return mApinum;
    }

    public void reqHTTP(final int apinum, Object obj, int sw){

        // Only one request may be in flight at a time
        if(isSending){
            if(DEBUG_FLAG){
                CLog.d("ijk_war", "reqHTTP other apis are sending before completing own api!!! " +
                        "ignore this action!!!");
            }
            // A call made while busy is dropped, not queued, so it gets no callback and the caller
            // must retry it.
            return ;
        }

        isSending = true;
        setApinum(apinum);
        setRefObject(obj);
        setReqOperation(sw);

        mClient.get(mURL, new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {

                // Cleared first so a new request can start after this failure; nothing is passed
                // to Datahandling when a request fails.
                isSending = false;

                if(DEBUG_FLAG){
                    CLog.d("kcn", "" + mApinum + ", " + sw + " Request Fail!!! statusCode : " + arg0);
                    CLog.d("ijk_ct_error", "" + mApinum + ", " + sw + " Request Fail!!! statusCode : " + arg0);
                }
            }

            @Override
            public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {

                // Cleared before parsing, so a follow-up request started during or after parsing
                // is not rejected by the busy check.
                isSending = false;

                if(DEBUG_FLAG){
                    CLog.d("kcn", "" + mApinum + ", " + sw + " Request SUCCESS!!! statusCode : "
                            + arg0);
                    CLog.v("kcn", "" + mApinum + ", " + sw + " Request SUCCESS!!! arg2 : "
                            + new String(arg2).trim());
                    CLog.v("JH", "Success API Num : "+apinum);
                }

                // Only 200 triggers parsing; for example, a 201 or 204 matches neither branch and
                // its body is dropped without a log.
                if(arg0 == 200){

                    Datahandling datahandling = new Datahandling();
                    datahandling.reqParsing(arg2, getApinum(), getRefObject(),
                            getReqOperation());

                } else if(arg0 == 444){

                    // A 444 status is logged here every time, then in detail only under
                    // DEBUG_FLAG; its body is never parsed.
                    CLog.d("ijk_ct_error", "arg0 is 444!!! ");

                    if(DEBUG_FLAG){
                        CLog.d("ijk_ct_error", "" + mApinum + ", " + sw + " Request SUCCESS!!! " +
                                "statusCode : " + arg0);
                        CLog.v("ijk_ct_error", "" + mApinum + ", " + sw + " Request SUCCESS!!! " +
                                "arg2 : " + new String(arg2).trim());
                        CLog.v("ijk_ct_error", "Success API Num : " + apinum);
                    }
                }
            }
        });
    }

}
