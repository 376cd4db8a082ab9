/*
 * Shows every content item in a grid with a live text search, plus a top menu that opens the main
 * screen, a report list or the user's page. gpsAllList holds values from PelrolixConfig's content
 * list, and the adapter looks each one up in getGlobalEC to draw a thumbnail, a name and a star
 * rating. The search box rebuilds that list on every keystroke. Tapping the fourth menu button
 * with no session either logs in with stored credentials or opens a login screen. That login runs
 * as a chain: callLogin posts the request, its handler stores the session and sends message 1,
 * requestUserName fetches user details, and its handler sends message 2 to open CTMyPage, with
 * handlerWar and one progress dialog tying the steps together.
 */
package net.pelrolix.activity;

import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.iid.FirebaseInstanceId;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import soldelix.apiclass.PelrolixConfig;
import soldelix.apiclass.MkCache;
import soldelix.parserjson.ParserJson;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

import net.pelrolix.R;
import net.pelrolix.intro.Intro;
import net.pelrolix.util.CLog;
import net.pelrolix.util.PelrolixUtil;
import net.pelrolix.util.RadiusImageViewCT;

import org.apache.http.Header;
import org.json.JSONObject;

public class CTAllContentsView extends AppCompatActivity {

    /**
     * Values the grid shows, in order; each is a key into getGlobalEC, not a grid position. filter
     * clears and refills it, so it always holds a subset of PelrolixConfig's content list in that
     * list's order.
     */
    private ArrayList<Integer> gpsAllList = new ArrayList<Integer>();

    private CTGridView gv_ct_all_contents;

    private ImageButton ib_ct_main_1;
    private ImageButton ib_ct_main_2;
    private ImageButton ib_ct_main_3;
    private ImageButton ib_ct_main_4;

    private ImageView ll_ct_all_contents_search_img;

    private EditText ll_ct_all_contents_search_text;
    /**
     * Last text typed in the search box, kept in step with the EditText by onTextChanged.
     */
    private String searchString = "";
    private AllContentsAdapter allContentsAdapter;

    /**
     * Created on first use by showProgressDialog and reused afterwards, so every step of the login
     * chain can dismiss the same instance.
     */
    private ProgressDialog HProgressDialog;

    /**
     * Device identifier from getUniqueId, filled just before each login request.
     */
    private String uniqueBTMacAddress;
    /**
     * Request code for the non-member login screen; onActivityResult only acts when this code
     * comes back with CT_LOGIN_NON_MEMBER_SUCCESS.
     */
    private static final int CT_LOGIN_NON_MEMBER = 803;
    private static final int CT_LOGIN_NON_MEMBER_SUCCESS = 804;
    /**
     * Credentials chosen from preferences by the fourth menu button and read later by callLogin;
     * userId is also stored as the email id after a successful login.
     */
    private String userId, userPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.ct_all_contents_view);
        // Copies the shared list element by element, so filter can clear gpsAllList while the full
        // list stays intact for later searches.
        for (int i = 0; i < PelrolixConfig.instance().getCTAllContentList().size(); i++) {
            gpsAllList.add(PelrolixConfig.instance().getCTAllContentList().get(i));
        }

        CLog.d("ijk_ct", "CTAllContentsView gpsAllList is " + gpsAllList);

        //CTGridView
        gv_ct_all_contents = (CTGridView) findViewById(R.id.gv_ct_all_contents);

        // The adapter reads gpsAllList directly, so the list must be filled before the grid asks
        // for its count.
        allContentsAdapter = new AllContentsAdapter();
        gv_ct_all_contents.setAdapter(allContentsAdapter);
        //CTGridView

        //상단 메뉴
        ib_ct_main_1 = (ImageButton) findViewById(R.id.ib_ct_main_1);
        ib_ct_main_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent ll_intent = new Intent(CTAllContentsView.this, CTMainView.class);
                // REORDER_TO_FRONT brings an existing main screen forward instead of stacking a
                // second copy.
                ll_intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(ll_intent);
            }
        });

        ib_ct_main_3 = (ImageButton) findViewById(R.id.ib_ct_main_3);
        ib_ct_main_3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent ll_intent = new Intent(CTAllContentsView.this, CTAllReportView.class);
                ll_intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(ll_intent);
            }
        });

        ib_ct_main_4 = (ImageButton) findViewById(R.id.ib_ct_main_4);

        ib_ct_main_4.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // not logged in yet: log in with stored credentials or open a login screen
                if (PelrolixConfig.instance().getGlobalUC().g_session_code.equals("0") || PelrolixConfig.instance().getGlobalUC().g_session_code.equals(PelrolixConfig.get_manager_initial_session_code())) {
                    // A login way of "member" selects the member credentials, and any other
                    // non-empty value selects the non-member ones. A null or empty way clears
                    // both, which forces the login-screen branch below.
                    String ctLoginWay = PelrolixUtil.PreferenceUtil.getCTLoginWay(CTAllContentsView.this);

                    if (ctLoginWay != null && !ctLoginWay.equals("")) {
                        if (ctLoginWay.equals("member")) {
                            userId = PelrolixUtil.PreferenceUtil.getCTMemberId(CTAllContentsView.this);
                            userPassword = PelrolixUtil.PreferenceUtil.getCTMemberPw(CTAllContentsView.this);
                        } else {
                            userId = PelrolixUtil.PreferenceUtil.getCTNonMemberId(CTAllContentsView.this);
                            userPassword = PelrolixUtil.PreferenceUtil.getCTNonMemberPw(CTAllContentsView.this);
                        }
                    } else {
                        userId = "";
                        userPassword = "";
                    }

                    // Both values must be non-empty before a network login is tried; the dialog is
                    // shown first because only the login chain's callbacks dismiss it.
                    if (userId != null && !userId.equals("") && userPassword != null && !userPassword.equals("")) {
                        showProgressDialog();
                        callLogin();
                    } else {
                        // The non-member screen is started for a result so onActivityResult can
                        // move straight to CTMyPage. The regular login screen is started without
                        // one and gets "not" as its from_detail_view extra.
                        if (PelrolixConfig.instance().useOnlyNonMember()) {
                            Intent intent = new Intent(CTAllContentsView.this, CTTabFragmentNonMember.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                            startActivityForResult(intent, CT_LOGIN_NON_MEMBER);
                        } else {
                            Intent ll_intent = new Intent(CTAllContentsView.this, CTLogin.class);
                            ll_intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                            ll_intent.putExtra("from_detail_view", "not");
                            startActivity(ll_intent);
                        }
                    }
                } else {
                    // A session already exists, so no login is done.
                    Intent ll_intent = new Intent(CTAllContentsView.this, CTMyPage.class);
                    startActivity(ll_intent);
                }
            }
        });

        ll_ct_all_contents_search_img = (ImageView) findViewById(R.id.ll_ct_all_contents_search_img);
        // Tapping the icon clears the box; the resulting text change with an empty string restores
        // the full list and switches the icon back to search.
        ll_ct_all_contents_search_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ll_ct_all_contents_search_text.getText() != null && !ll_ct_all_contents_search_text.equals("")) {
                    ll_ct_all_contents_search_text.setText("");
                }
            }

        });

        ll_ct_all_contents_search_text = (EditText) findViewById(R.id.ll_ct_all_contents_search_text);
        ll_ct_all_contents_search_text.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // The icon shows cancel while there is text and search when the box is empty,
                // matching what a tap on it will do.
                if (s.toString() != null && !s.toString().equals("")) {
                    ll_ct_all_contents_search_img.setBackgroundResource(R.drawable.z_ct_cancel);

                } else {
                    ll_ct_all_contents_search_img.setBackgroundResource(R.drawable.z_ct_search);
                }

                searchString = s.toString();
                // The null check matters because this watcher can run whenever the box text
                // changes, and it depends on the adapter created earlier in onCreate.
                if (allContentsAdapter != null) {
                    allContentsAdapter.filter(searchString);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // The adapter and click handlers look every value up in getGlobalEC. If it is null or
        // empty, the app clears its task, starts Intro and ends the process instead of showing the
        // grid.
        if (PelrolixConfig.instance().getGlobalEC() != null && PelrolixConfig.instance().getGlobalEC().size() != 0) {

        } else {
            CLog.d("ijk_ct", "payment error 8");
            finishAffinity();
            startActivity(new Intent (this, Intro.class));
            System.exit(0);
        }
    }

    /**
     * Builds and posts the login form. Each early exit dismisses the progress dialog itself,
     * because only a posted request reaches JsonHttpResponseHandler, which ends the dialog in
     * every branch.
     */
    private void callLogin() {
        RequestParams params = new RequestParams();
        AsyncHttpClient client = new AsyncHttpClient();

        uniqueBTMacAddress = getUniqueId();

        params.put("type", "login");
        params.put("login_type", "0");
        params.put("user_id", userId);

        CLog.d("ijk_ct_encAES", "before encAES userPassword");

        // encAES signals failure with the literal "encAES_Error" instead of throwing, so the
        // result is compared to that string before it is sent.
        String userPasswordEncAES = PelrolixUtil.encAES(getApplicationContext(), userPassword);
        if (userPasswordEncAES.equals("encAES_Error")) {
            dismissProgressDialog();
            Toast.makeText(getApplicationContext(), "encAES_Error!!", Toast.LENGTH_SHORT).show();
        } else {
            CLog.d("ijk_ct_encAES", "after encAES userPasswordEncAES");

            params.put("user_pass", userPasswordEncAES);
            params.put("device_type", "1");
            params.put("version", "1");
            params.put("org_type", PelrolixConfig.get_manager_org_type());

            params.put("device_id", uniqueBTMacAddress);

            // Ends up as one of three values: the Firebase token, "error" when getToken returns
            // null, or the starting literal when getToken throws, because the empty catch keeps
            // it.
            String g_PushRegID = "samsung_exception";
            try {
                if (FirebaseInstanceId.getInstance().getToken() != null) {
                    g_PushRegID = FirebaseInstanceId.getInstance().getToken();
                } else {
                    g_PushRegID = "error";
                }
            } catch (Exception e) {
            }

            CLog.d("ijk_war", "login g_PushRegID is " + g_PushRegID);

            params.put("device_token", g_PushRegID);

            // The "!" and "!!" suffixes on the same message tell apart which check stopped the
            // login.
            if (uniqueBTMacAddress == null) {
                dismissProgressDialog();
                Toast.makeText(getApplicationContext(), getString(R.string.log_op18) + "!", Toast.LENGTH_SHORT).show();
            } else {
                if (g_PushRegID == null) {
                    dismissProgressDialog();
                    Toast.makeText(getApplicationContext(), getString(R.string.log_op18) + "!!", Toast.LENGTH_SHORT).show();
                } else {
                    // The path goes through jspConvertToDo before posting; the reply is handled by
                    // JsonHttpResponseHandler.
                    client.post(PelrolixUtil.jspConvertToDo(PelrolixConfig.instance().getPrefixURL() + "login/login.jsp"), params, new JsonHttpResponseHandler());
                }
            }
        }
    }

    /**
     * Runs the later steps of the login chain. Message 1 fetches user details after a login, 2
     * opens CTMyPage once they arrive, 3 reports a non-200 detail reply, and 4 reports a rejected
     * login with an "Error:8" suffix.
     */
    final Handler handlerWar = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                requestUserName();
            } else if (msg.what == 2) {
                Intent ll_intent = new Intent(CTAllContentsView.this, CTMyPage.class);
                startActivity(ll_intent);
                dismissProgressDialog();
            } else if (msg.what == 3) {
                dismissProgressDialog();
                Toast.makeText(getApplicationContext(), R.string.log_op18, Toast.LENGTH_SHORT).show();
            } else if (msg.what == 4) {//로그인 실패 시,
                dismissProgressDialog();
                Toast.makeText(getApplicationContext(), getString(R.string.log_op18) + "  Error:8", Toast.LENGTH_LONG).show();
            }
        }
    };

    /**
     * Reads the integer "result" field from the login reply. 0 stores the session, user type and
     * email id and continues with message 1. 1101 and 1102 send message 4. -1 and every other
     * value show "Error : " plus the code. Even though default comes before them, 1101 and 1102
     * still match their own cases.
     */
    public class JsonHttpResponseHandler extends TextHttpResponseHandler {
        @Override
        public void onSuccess(int statusCode, Header[] headers, String response) {
            try {
                JSONObject resObject = new JSONObject(response);
                CLog.d("ijk", "CTAllContentsView login json is " + resObject);
                int result = resObject.getInt("result");
                switch (result) {
                    case 0:
                        String session = resObject.getString("session");
                        String userType = resObject.getString("user_type");
                        // requestUserName reads g_session_code, so it must be set before message 1
                        // is sent.
                        PelrolixConfig.instance().getGlobalUC().g_session_code = session;
                        PelrolixConfig.instance().getGlobalUC().g_user_type = userType;
                        PelrolixConfig.instance().setEmailId(userId);

                        handlerWar.sendEmptyMessage(1);
                        break;
                    case -1:
                    default:
                        Toast.makeText(getApplicationContext(), "Error : " + result, Toast.LENGTH_SHORT).show();
                        dismissProgressDialog();
                        break;
                    case 1101:
                    case 1102:
                        handlerWar.sendEmptyMessage(4);
                        break;
                }
            } catch (Exception e) {
                dismissProgressDialog();
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, String response, Throwable e) {
            dismissProgressDialog();
            Toast.makeText(getApplicationContext(), R.string.log_op18, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Builds the query string by hand from three "key=value" parts joined with "&". It sends the
     * session just stored by the login handler and the device time from getTimeFormat.
     */
    private void requestUserName() {

        AsyncHttpClient client = new AsyncHttpClient();
        String[] sndMainReq = new String[3];
        sndMainReq[0] = "type=findUserParty";
        sndMainReq[1] = "session=" + PelrolixConfig.instance().getGlobalUC().g_session_code;
        String ll_device_time = getTimeFormat(System.currentTimeMillis());
        sndMainReq[2] = "device_time=" + ll_device_time;

        CLog.d("ijk_ct", "requestUserName CustomFragment.sndMainReqHTTP() api 104 : " + sndMainReq[1] + "/" + sndMainReq[2]);

        client.get(PelrolixUtil.jspConvertToDo(PelrolixConfig.instance().getPrefixURL() + "Education/findUserOrgParty.jsp?" + sndMainReq[0] + "&" + sndMainReq[1] + "&" + sndMainReq[2]), new AsyncHttpResponseHandlerForWarName());
    }

    /**
     * On a 200 reply it copies user_name, user_org_code, party_code and org_code into the global
     * user record and sends message 2. If the body does not convert as JSON, those fields keep
     * their old values but message 2 is still sent, so CTMyPage opens anyway. Any other success
     * code sends message 3.
     */
    public class AsyncHttpResponseHandlerForWarName extends AsyncHttpResponseHandler {
        @Override
        public void onSuccess(int arg0, Header[] header, byte[] response) {
            CLog.d("ijk_ct", "Login AsyncHttpResponseHandlerForWarName Request SUCCESS!!! statusCode : " + arg0);
            String str = new String(response).trim();
            CLog.d("ijk_ct", "Login AsyncHttpResponseHandlerForWarName Request SUCCESS!!! arg2 : " + str);

            if (arg0 == 200) {

                ParserJson local_json = new ParserJson();
                boolean conJson = local_json.convJson(response);
                if (conJson) {
                    String g_user_name = local_json.parsingObject("user_name");
                    PelrolixConfig.instance().getGlobalUC().g_user_name = g_user_name;
                    String g_user_org_code = local_json.parsingObject("user_org_code");
                    PelrolixConfig.instance().getGlobalUC().g_user_org_code = g_user_org_code;
                    String g_party_code = local_json.parsingObject("party_code");
                    PelrolixConfig.instance().getGlobalUC().g_party_code = g_party_code;
                    String g_org_code = local_json.parsingObject("org_code");
                    PelrolixConfig.instance().getGlobalUC().g_org_code = g_org_code;
                }

                handlerWar.sendEmptyMessage(2);
            } else {
                handlerWar.sendEmptyMessage(3);
            }
        }

        @Override
        public void onFailure(int arg0, Header[] header, byte[] response, Throwable throwable) {
            dismissProgressDialog();
            Toast.makeText(getApplicationContext(), R.string.log_op18, Toast.LENGTH_SHORT).show();
            CLog.d("ijk_ct", "Login AsyncHttpResponseHandlerForWarName Request Fail!!! statusCode : " + arg0);
        }
    }

    /**
     * Formats the moment as year, month, day, hour, minute and second, each zero-padded by its
     * pattern and joined with underscores, in the device's default time zone. An example shape is
     * "yyyy_MM_dd_HH_mm_ss" with digits in place of the letters.
     */
    private String getTimeFormat(long g_dateTime) {
        String result = null;

        Date currentDate = new Date(g_dateTime);
        SimpleDateFormat ll_yearFormat = new SimpleDateFormat("yyyy");
        SimpleDateFormat ll_monthFormat = new SimpleDateFormat("MM");
        SimpleDateFormat ll_dateFormat = new SimpleDateFormat("dd");
        SimpleDateFormat ll_hourFormat = new SimpleDateFormat("HH");
        SimpleDateFormat ll_minuteFormat = new SimpleDateFormat("mm");
        SimpleDateFormat ll_secondFormat = new SimpleDateFormat("ss");

        result = ll_yearFormat.format(currentDate) + "_" + ll_monthFormat.format(currentDate) + "_" + ll_dateFormat.format(currentDate) + "_" + ll_hourFormat.format(currentDate) + "_" + ll_minuteFormat.format(currentDate) + "_" + ll_secondFormat.format(currentDate);

        return result;
    }

    /**
     * Picks a device id in order of preference. With no Bluetooth adapter it uses a fixed string.
     * Otherwise it takes the adapter address, unless that is null or the all-zero-ending
     * "02:00:00:00:00:00" value. In those cases it falls back to the secure "bluetooth_address"
     * setting, then CTLogin.getMacAddr(), then ANDROID_ID. Null is returned only if all of these
     * are null.
     */
    private String getUniqueId() {
        String returnValue = null;

        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBluetoothAdapter == null) {
            returnValue = "soldelixEmulator6164!";
        } else {
            returnValue = mBluetoothAdapter.getAddress();
        }

        if (returnValue != null && !returnValue.equals("02:00:00:00:00:00")) {

        } else {
            returnValue = Settings.Secure.getString(getContentResolver(), "bluetooth_address");

            if (returnValue == null) {
                returnValue = CTLogin.getMacAddr();
            }

            if (returnValue == null) {
                returnValue = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
            }
        }

        CLog.d("ijk", "GCMIntentService bt mac is " + returnValue);

        return returnValue;
    }

    /**
     * Not cancelable by back or an outside touch, so the user waits until a login-chain callback
     * dismisses it.
     */
    private void showProgressDialog() {
        if (HProgressDialog == null) {
            HProgressDialog = new ProgressDialog(this);
            HProgressDialog.setMessage(getString(R.string.ct_string_7));
            HProgressDialog.setCancelable(false);
            HProgressDialog.setCanceledOnTouchOutside(false);
        }
        HProgressDialog.show();
    }

    private void dismissProgressDialog() {
        // Safe to call before the dialog was ever created, which happens on early exits in
        // callLogin.
        if (HProgressDialog != null) HProgressDialog.dismiss();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back clears every activity in this task before the default key handling runs.
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            finishAffinity();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful return from the non-member screen opens CTMyPage and closes this
        // screen; other results leave it as it was.
        if (requestCode == CT_LOGIN_NON_MEMBER && resultCode == CT_LOGIN_NON_MEMBER_SUCCESS) {
            startActivity(new Intent(this, CTMyPage.class));
            finish();
        }
    }

    /**
     * Serves the grid from gpsAllList. getItem returns the stored key and getItemId the position,
     * so item ids change whenever filter reorders the list.
     */
    private class AllContentsAdapter extends BaseAdapter {
        private LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        @Override
        public int getCount() {
            CLog.d("ijk_ct", "AllContentsAdapter getCount");
            return gpsAllList.size();
        }

        @Override
        public Object getItem(int position) {
            CLog.d("ijk_ct", "AllContentsAdapter getItem position is " + position);
            return gpsAllList.get(position);
        }

        @Override
        public long getItemId(int position) {
            CLog.d("ijk_ct", "AllContentsAdapter getItemId position is " + position);
            return position;
        }

        /**
         * An empty query restores the full list. Any other query keeps the entries whose name
         * contains it as an exact, case-sensitive substring. For example, "art" keeps "Smart
         * class" but not "Art class". notifyDataSetChanged then redraws the grid.
         */
        public void filter(String charText) {
            gpsAllList.clear();

            if (charText.length() == 0) {
                gpsAllList.addAll(PelrolixConfig.instance().getCTAllContentList());
            } else {
                for (Integer wp : PelrolixConfig.instance().getCTAllContentList()) {
                    if (PelrolixConfig.instance().getGlobalEC().get(wp).g_edu_name.contains(charText)) {
                        gpsAllList.add(wp);
                    }
                }
            }
            this.notifyDataSetChanged();
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            View view = convertView;


            // A recycled row still carries the previous item's image, text and stars, so every one
            // of them is set again below.
            if (view == null) {
                view = inflater.inflate(R.layout.ct_item_port_work_thumb_main_view_small, parent, false);
            }


            RadiusImageViewCT iv_thumb = (RadiusImageViewCT) view.findViewById(R.id.iv_port_thumb);

            iv_thumb.setAdjustViewBounds(true);
            iv_thumb.setScaleType(ImageView.ScaleType.FIT_XY);
            iv_thumb.setBackgroundResource(R.drawable.ct_main_view_round_bg);

            // The grid position is first turned into a key from gpsAllList, and that key is used
            // for every lookup in getGlobalEC.
            int indexPosition = gpsAllList.get(position);
            String ll_thumbUrl = PelrolixConfig.instance().getGlobalEC().get(indexPosition).g_edu_img;

            MkCache.getMkCahceInstance(getApplicationContext()).load(ll_thumbUrl).into(iv_thumb);

            TextView tv_loading_thumb_text = (TextView) view.findViewById(R.id.tv_port_thumb_text);
            tv_loading_thumb_text.setText(PelrolixConfig.instance().getGlobalEC().get(indexPosition).g_edu_name);

            ImageView iv_star_img_1 = (ImageView) view.findViewById(R.id.ct_port_thumb_star_1);
            ImageView iv_star_img_2 = (ImageView) view.findViewById(R.id.ct_port_thumb_star_2);
            ImageView iv_star_img_3 = (ImageView) view.findViewById(R.id.ct_port_thumb_star_3);
            ImageView iv_star_img_4 = (ImageView) view.findViewById(R.id.ct_port_thumb_star_4);
            ImageView iv_star_img_5 = (ImageView) view.findViewById(R.id.ct_port_thumb_star_5);

            // g_star_average is parsed as a number here, so a value that is not numeric throws
            // while the row is drawn.
            double d_score = Double.parseDouble(PelrolixConfig.instance().getGlobalEC().get(indexPosition).g_star_average);

            // A score of exactly zero fills all five stars. Any other score fills star n when it
            // is at least n minus 0.5. For example, 2.7 fills stars 1 to 3 and leaves 4 and 5
            // empty, while 0.3 leaves all five empty.
            if (d_score == 0) {
                iv_star_img_1.setBackgroundResource(R.drawable.z_ct_star_fill);
                iv_star_img_2.setBackgroundResource(R.drawable.z_ct_star_fill);
                iv_star_img_3.setBackgroundResource(R.drawable.z_ct_star_fill);
                iv_star_img_4.setBackgroundResource(R.drawable.z_ct_star_fill);
                iv_star_img_5.setBackgroundResource(R.drawable.z_ct_star_fill);

            } else {
                if (d_score >= 0.5) {
                    iv_star_img_1.setBackgroundResource(R.drawable.z_ct_star_fill);
                } else {
                    iv_star_img_1.setBackgroundResource(R.drawable.z_ct_star_empty);
                }
                if (d_score >= 1.5) {
                    iv_star_img_2.setBackgroundResource(R.drawable.z_ct_star_fill);
                } else {
                    iv_star_img_2.setBackgroundResource(R.drawable.z_ct_star_empty);
                }
                if (d_score >= 2.5) {
                    iv_star_img_3.setBackgroundResource(R.drawable.z_ct_star_fill);
                } else {
                    iv_star_img_3.setBackgroundResource(R.drawable.z_ct_star_empty);
                }
                if (d_score >= 3.5) {
                    iv_star_img_4.setBackgroundResource(R.drawable.z_ct_star_fill);
                } else {
                    iv_star_img_4.setBackgroundResource(R.drawable.z_ct_star_empty);
                }
                if (d_score >= 4.5) {
                    iv_star_img_5.setBackgroundResource(R.drawable.z_ct_star_fill);
                } else {
                    iv_star_img_5.setBackgroundResource(R.drawable.z_ct_star_empty);
                }
            }

            // position is captured when the row is bound, but gpsAllList is read again at click
            // time, so the item opened is the one at that position in the current list.
            view.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    CLog.d("ijk_ct", "AllContentsAdapter position is " + position);
                    if (PelrolixConfig.instance().getGlobalEC().get(gpsAllList.get(position)).g_is_event.equals("Y")) {//이벤트 웹
                        String g_event_url = PelrolixConfig.instance().getGlobalEC().get(gpsAllList.get(position)).g_event_url;
                        // The link opens in an outside viewer only if it contains "http" anywhere;
                        // otherwise the tap does nothing.
                        if (g_event_url.matches(".*http.*")) {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(g_event_url));
                            startActivity(intent);
                        }
                    } else {
                        Intent ll_intent = new Intent(CTAllContentsView.this, CTDetailView.class);
                        ll_intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        // Passes the getGlobalEC key, not the grid position, so the detail screen
                        // finds the same item after filtering.
                        ll_intent.putExtra("mainViewIndex", gpsAllList.get(position));
                        startActivity(ll_intent);
                    }
                }
            });

            return view;
        }
    }
}
