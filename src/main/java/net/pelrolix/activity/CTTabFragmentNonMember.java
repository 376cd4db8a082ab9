/*
 * Registers a non-member account and logs it in, then loads its organisation details and closes
 * with a result code for the caller. The OK button checks the policy box and the entered name,
 * then a worker thread posts an addNewUser request whose id and password come from a device id and
 * a timestamp. mResponseHandler turns the server reply into a message for handler, which saves the
 * credentials to preferences and calls callLogin. The login reply stores the session in the
 * PelrolixConfig singleton and drives handlerWar through requestUserName to setResult and finish.
 * userId, userPassword and uniqueBTMacAddress are fields shared across these steps: SendData
 * writes them, and the later calls read them.
 */
package net.pelrolix.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.iid.FirebaseInstanceId;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import soldelix.apiclass.PelrolixConfig;
import soldelix.apiclass.HTTP_Network;
import soldelix.parserjson.ParserJson;

import java.io.IOException;
import java.nio.charset.Charset;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import net.pelrolix.R;
import net.pelrolix.intro.Intro;
import net.pelrolix.util.CLog;
import net.pelrolix.util.PelrolixUtil;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.ResponseHandler;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * Activity that reads the optional extras mainViewIndex and is_from_pay_of_detail_view and reports
 * back to its caller only through setResult before it finishes.
 */
public class CTTabFragmentNonMember extends AppCompatActivity {

	/**
	 * Result code set on success when the screen was not opened from the payment detail path.
	 */
	private static final int CT_LOGIN_NON_MEMBER_SUCCESS = 804;
	/**
	 * Result code used instead of 804 when the is_from_pay_of_detail_view extra was true.
	 */
	private static final int CT_DETAIL_VIEW_LOGIN_SUCCESS = 811;

	/**
	 * Index into the global EC list taken from the mainViewIndex extra; 0 skips the lookup
	 * entirely.
	 */
	private int mainViewIndex = 0;
	/**
	 * True when the selected EC entry has g_contents_style "4"; it only affects the OK button
	 * background.
	 */
	private boolean isTreasureContents = false;
	/**
	 * Policy agreement flag, which starts checked; the OK button refuses to go on while it is
	 * false.
	 */
	private boolean isChecked = true;

	/**
	 * Picks which of the two result codes handlerWar sets on success.
	 */
	private boolean isFromPayOfDetailView;

	private EditText et_non_member_name;
	private Button bt_non_member_ok;
	private LinearLayout bt_non_member_info_text;
	private ImageButton ib_ct_login_back;
	private ProgressDialog HProgressDialog;

	/**
	 * Set on the worker thread in SendData and later read by handler, callLogin and the login
	 * reply handler.
	 */
	private String userId;
	/**
	 * Always equal to userId; it is sent only in encAES form, both at registration and at login.
	 */
	private String userPassword;
	/**
	 * Device id from getUniqueId, sent as device_id at login; callLogin stops with an error toast
	 * if it is null.
	 */
	private String uniqueBTMacAddress;

	private RelativeLayout war_rl_question_report_policy;
	private RelativeLayout war_rl_question_report_check;
	private ImageView war_rl_question_report_check_img;
	private TextView war_rl_question_report_more;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.ct_tab_fragment_non_member);

		// The mainViewIndex lookup needs the global EC list. When that list is null or empty, the
		// code clears the task, starts Intro and ends the process. The return keeps onCreate from
		// touching any views afterwards.
		if(PelrolixConfig.instance().getGlobalEC()==null || PelrolixConfig.instance().getGlobalEC().size()==0){
			CLog.d("ijk_ct", "payment error 6");
			finishAffinity();
			startActivity(new Intent(CTTabFragmentNonMember.this,Intro.class));
			System.exit(0);
			return;
		}

		// In non-member-only mode the policy row is shown, the info text is hidden and the OK
		// button gets a different label; otherwise the policy row is invisible but isChecked still
		// starts true.
		war_rl_question_report_policy = (RelativeLayout)findViewById(R.id.war_rl_question_report_policy);
		if(PelrolixConfig.instance().useOnlyNonMember()) war_rl_question_report_policy.setVisibility(View.VISIBLE);
		else war_rl_question_report_policy.setVisibility(View.INVISIBLE);

		war_rl_question_report_check_img = (ImageView)findViewById(R.id.war_rl_question_report_check_img);
		war_rl_question_report_check = (RelativeLayout)findViewById(R.id.war_rl_question_report_check);
		// The image must change together with isChecked, because only the flag is tested on
		// submit.
		war_rl_question_report_check.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(isChecked){
					isChecked = false;
					war_rl_question_report_check_img.setImageResource(R.drawable.war_policy_check_white);
				}else {
					isChecked = true;
					war_rl_question_report_check_img.setImageResource(R.drawable.war_policy_check_on_white);
				}
			}
		});
		war_rl_question_report_more = (TextView)findViewById(R.id.war_rl_question_report_more);
		war_rl_question_report_more.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showUGCTermsDialog();
			}
		});

		mainViewIndex = getIntent().getIntExtra("mainViewIndex",0);
		// With index 0 the list is not read and isTreasureContents stays false.
		if(mainViewIndex!=0){
			if(PelrolixConfig.instance().getGlobalEC().get(mainViewIndex).g_contents_style.equals("4")) isTreasureContents = true;
		}

		isFromPayOfDetailView = getIntent().getBooleanExtra("is_from_pay_of_detail_view", false);

		bt_non_member_info_text = (LinearLayout)findViewById(R.id.bt_non_member_info_text);

		if(PelrolixConfig.instance().useOnlyNonMember()) bt_non_member_info_text.setVisibility(View.INVISIBLE);

		et_non_member_name = (EditText)findViewById(R.id.et_non_member_name);
		
		bt_non_member_ok = (Button)findViewById(R.id.bt_non_member_ok);
		if(PelrolixConfig.instance().useOnlyNonMember()) bt_non_member_ok.setText(getString(R.string.log_op12));
		bt_non_member_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!isChecked){
					Toast.makeText(getApplicationContext(), getString(R.string.ct_string_193), Toast.LENGTH_SHORT).show();
					return;
				}

				// The field is trimmed in place so the empty check, the name filter, the user_name
				// sent to the server and the name saved in preferences all use the same trimmed
				// text.
				et_non_member_name.setText(et_non_member_name.getText().toString().trim());

				// Checks run in order: empty name, then blocked names, then the network chain. The
				// progress dialog is shown before SendData, so it covers every later request until
				// one of the handlers dismisses it.
				if(et_non_member_name.getText().toString().equals("")){
					Toast.makeText(getApplicationContext(), R.string.jejuminsok_11, Toast.LENGTH_SHORT).show();
				}else if (checkInvalidName()) {
					Toast.makeText(getApplicationContext(), R.string.ct_string_159, Toast.LENGTH_SHORT).show();
				}else {
					showProgressDialog();
					SendData();
				}
			}
		});

		// The alternate button background applies only when the Suwon ICT style is on and the
		// entry is style "4".
		if(PelrolixConfig.instance().isSuwonIctStyle() && isTreasureContents) {
			bt_non_member_ok.setBackgroundResource(R.drawable.z_ct_btn_style_2_tr);
		}

		ib_ct_login_back = (ImageButton)findViewById(R.id.ib_ct_login_back);
		ib_ct_login_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * The dialog has setCancelable(false), so it can only be closed with its one button, and that
	 * button does nothing beyond closing it.
	 */
	private void showUGCTermsDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.ct_string_191);
		builder.setMessage(R.string.ct_string_192).setCancelable(false).setPositiveButton(R.string.com_02, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {

			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * The input is lower-cased and has its spaces removed, and the method returns true if any list
	 * entry is a substring of the result. For example, "Ab Cd" becomes "abcd", which an entry "bc"
	 * matches. Entries are compared as given, so an entry with capitals or spaces never matches.
	 * An empty list returns false.
	 */
	private boolean checkInvalidName() {
		String[] invalidNameList = PelrolixConfig.instance().getInvalidNameList();
		String inputName = et_non_member_name.getText().toString().toLowerCase().replaceAll(" ", "");
		for(int i = 0; i < invalidNameList.length; i++) {
			if(inputName.contains(invalidNameList[i])) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The dialog is created once and reused. It cannot be cancelled, so it stays up until a
	 * failure path or the final success step dismisses it.
	 */
	private void showProgressDialog(){
		if(HProgressDialog==null){
			HProgressDialog=new ProgressDialog(CTTabFragmentNonMember.this);
			HProgressDialog.setMessage(getString(R.string.jejuminsok_12));
			HProgressDialog.setCancelable(false);
			HProgressDialog.setCanceledOnTouchOutside(false);
		}
		HProgressDialog.show();
	}
	
	private void dismissProgressDialog(){
		if(HProgressDialog!=null){
			HProgressDialog.dismiss();
		}
	}

	/**
	 * Dismisses the progress dialog so it does not outlive the activity's window.
	 */
	public void onDestroy(){
		super.onDestroy();
		dismissProgressDialog();
	}

	/**
	 * Created as a field while the activity is built on the main thread, so messages that
	 * mResponseHandler sends from other threads are handled on the UI thread.
	 */
	final Handler handler  = new Handler(){
		@SuppressWarnings({ "deprecation", "unused" })
		public void handleMessage(Message message){

			// Message 1 means the user was created and 2 means server code 1104; both save the
			// generated credentials and log in. Message 3 covers every other reply.
			if(message.what==1 || message.what==2){
				PelrolixUtil.PreferenceUtil.setCTNonMemberId(CTTabFragmentNonMember.this, userId);
				PelrolixUtil.PreferenceUtil.setCTNonMemberPw(CTTabFragmentNonMember.this, userPassword);
				PelrolixUtil.PreferenceUtil.setCTNonMemberName(CTTabFragmentNonMember.this, et_non_member_name.getText().toString().trim());
				// The login way "nonmember" and the id, password and name are stored before login
				// starts, so they stay saved even if login then fails.
				PelrolixUtil.PreferenceUtil.setCTLoginWay(CTTabFragmentNonMember.this, "nonmember");
				
				InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(et_non_member_name.getWindowToken(), 0);

				callLogin();
			}else if(message.what==3){
				Toast.makeText(getApplicationContext(), R.string.war_55, Toast.LENGTH_SHORT).show();
				dismissProgressDialog();
			}
		}
	};
	
	private void SendData(){
		// The registration request runs on a new thread; the HTTP_Network instance gets
		// mResponseHandler to handle the reply and is set to API 126.
		new Thread(new Runnable(){
			@SuppressWarnings("deprecation")
			@Override
			public void run(){
				HTTP_Network HN = new HTTP_Network();
				HN.responseHandler = mResponseHandler;
				HN.nAPI = 126;

				uniqueBTMacAddress = getUniqueId();
				
				String creDate = getCurrentDate();
				String nonMemberId = PelrolixConfig.get_non_member_id();
				// The id is the non-member prefix, the device id, an underscore and a 12-digit
				// yyMMddHHmmss stamp, so two registrations from one device differ if they are at
				// least a second apart. The password is the same string.
				userId = nonMemberId + uniqueBTMacAddress + "_" + creDate;
				userPassword = userId;

				List <NameValuePair> nameValues = new ArrayList <NameValuePair>();
				nameValues.add(new BasicNameValuePair("type", "addNewUser"));
				nameValues.add(new BasicNameValuePair("user_type", "2"));
				nameValues.add(new BasicNameValuePair("org_name", PelrolixConfig.get_manager_org_name()));
				nameValues.add(new BasicNameValuePair("party_name", PelrolixConfig.get_manager_party_name()));
				nameValues.add(new BasicNameValuePair("user_name", et_non_member_name.getText().toString()));
				nameValues.add(new BasicNameValuePair("user_id", userId));

				CLog.d("ijk_ct_encAES", "before encAES user_pass");
				String userPasswordEncAES = PelrolixUtil.encAES(getApplicationContext(), userPassword);
				// encAES reports failure with the string "encAES_Error". In that case the dialog
				// and toast are moved to the UI thread and no request is sent.
				if(userPasswordEncAES.equals("encAES_Error")){
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							dismissProgressDialog();
							Toast.makeText(getApplicationContext(), "encAES_Error!!", Toast.LENGTH_SHORT).show();
						}
					});
					return;
				}else{
					CLog.d("ijk_ct_encAES", "after encAES userPasswordEncAES");
					nameValues.add(new BasicNameValuePair("user_pass", userPasswordEncAES));
				}

				nameValues.add(new BasicNameValuePair("org_code", PelrolixConfig.get_manager_org_code()));
				nameValues.add(new BasicNameValuePair("party_code", PelrolixConfig.get_manager_party_code()));

				// Registration goes to addNewUser.jsp under the configured prefix URL as a POST of
				// the pairs built above.
				String url = PelrolixConfig.instance().getPrefixURL()+"user/addNewUser.jsp";

				HN.requestPost(url, nameValues);
			}
		}).start();
	}

	/**
	 * Handles the addNewUser reply on the thread that made the request. A non-200 status dismisses
	 * the dialog and throws without sending any message. A null entity sends no message either.
	 * Otherwise the "result" field chooses message 1, 2 or 3 for handler. The method always
	 * returns null.
	 */
	ResponseHandler<String> mResponseHandler = new ResponseHandler<String>() {

		@Override
		public String handleResponse(HttpResponse response) throws ClientProtocolException, IOException {

			String result = "";

			int status = response.getStatusLine().getStatusCode();

			if (status != HttpStatus.SC_OK) {
				dismissProgressDialog();
				throw new ClientProtocolException("Unexpected response status: " + status);
			}

			HttpEntity entity = response.getEntity();

			if (entity != null) {

				String response_data = EntityUtils.toString(entity);
				byte[] databyte = response_data.getBytes(Charset.forName("UTF-8"));

				ParserJson jsonParser = new ParserJson();

				if (jsonParser.convJson(databyte)) {

					result = jsonParser.parsingObject("result");
					String result_desc = jsonParser.parsingObject("result_desc");

				}

				// If convJson fails, result stays "" and the reply is treated as a failure,
				// message 3.
				if (result.equals("0")) {
					Message msg = handler.obtainMessage();
					msg.what = 1;

					handler.sendMessage(msg);
				}else if(result.equals("1104")){//id중복
					Message msg = handler.obtainMessage();
					msg.what = 2;

					handler.sendMessage(msg);
				}else{
					Message msg = handler.obtainMessage();
					msg.what = 3;
					handler.sendMessage(msg);
				}
			}

			return null;
		}

	};

	/**
	 * Builds a device id by trying sources in order: the Bluetooth adapter address, the
	 * bluetooth_address secure setting, CTLogin.getMacAddr(), then ANDROID_ID. With no adapter,
	 * the fixed string is used and the fallbacks are skipped because it is not null. The method
	 * can still return null if every source gives null.
	 */
	private String getUniqueId(){
		BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		String myDevAddress = null;

		if (mBluetoothAdapter == null) {
			myDevAddress = "exampleEmulator6164!";
		} else
			myDevAddress = mBluetoothAdapter.getAddress();

		// The fallbacks run only when the adapter gives null or exactly this fixed address string.
		if(myDevAddress==null || myDevAddress.equals("02:00:00:00:00:00")){
			myDevAddress = Settings.Secure.getString(getContentResolver(), "bluetooth_address");

			if(myDevAddress==null){
				myDevAddress = CTLogin.getMacAddr();
			}

			if(myDevAddress==null){
				myDevAddress = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
			}
		}

		CLog.d("ijk","GCMIntentService bt mac is "+myDevAddress);

		return myDevAddress;
	}

	/**
	 * Returns local time as 12 digits: two-digit year, month, day, hour, minute and second.
	 */
	private String getCurrentDate(){

		SimpleDateFormat sdf = new SimpleDateFormat("yyMMddHHmmss");
		Date date = new Date(System.currentTimeMillis());

		return sdf.format(date);
	}
	
	/**
	 * Called from handler on the UI thread. It logs in with login_type 0 using the generated id
	 * and the encAES password, and it stops early with a toast if encryption fails. The reply
	 * arrives asynchronously in JsonHttpResponseHandler.
	 */
	private void callLogin(){
		
		RequestParams params = new RequestParams();
		AsyncHttpClient client = new AsyncHttpClient();
		
		params.put("type", "login");
		params.put("login_type", "0");
		params.put("user_id", userId);
		CLog.d("ijk_ct_encAES", "before encAES userPassword");
		String userPasswordEncAES = PelrolixUtil.encAES(getApplicationContext(), userPassword);
		if(userPasswordEncAES.equals("encAES_Error")){
			dismissProgressDialog();
			Toast.makeText(getApplicationContext(), "encAES_Error!!", Toast.LENGTH_SHORT).show();
			return;
		}else{
			CLog.d("ijk_ct_encAES", "after encAES userPasswordEncAES");
			params.put("user_pass", userPasswordEncAES);
		}
		params.put("device_type", "1");
		params.put("version", "1");
		params.put("org_type", PelrolixConfig.get_manager_org_type());
		params.put("device_id", uniqueBTMacAddress);
		
		// The token starts as this default, becomes the Firebase token or "error" when getToken
		// returns null, and keeps the default if getToken throws.
		String pushToken = "samsung_exception";
		try {
			if(FirebaseInstanceId.getInstance().getToken()!=null){
				pushToken = FirebaseInstanceId.getInstance().getToken();
			}else{
				pushToken = "error";
			}
		} catch (Exception e) {
			//do nothing
		}
		
		CLog.d("ijk_war", "login g_PushRegID is "+pushToken);
		params.put("device_token", pushToken);
		
		// A null device id stops the login here with the log_op18 message and a single "!"
		// appended.
		if (uniqueBTMacAddress!=null) {
			if(pushToken!=null){
				String url = PelrolixConfig.instance().getPrefixURL()+"login/login.jsp";
				// The login URL is passed through jspConvertToDo before posting.
				client.post(PelrolixUtil.jspConvertToDo(url), params, new JsonHttpResponseHandler());
			}else{
				dismissProgressDialog();
				String errorMsg = getString(R.string.log_op18) +"!!";
            	Toast.makeText(getApplicationContext(), errorMsg, Toast.LENGTH_SHORT).show();
			}
        }else{
        	dismissProgressDialog();
        	String errorMsg = getString(R.string.log_op18) +"!";
        	Toast.makeText(getApplicationContext(), errorMsg, Toast.LENGTH_SHORT).show();
        }
	}
	
	/**
	 * Parses the login reply. Result 0 stores the session and user_type in the global UC object
	 * and the id as email, then sends message 1 to handlerWar. Results 1101 and 1102 show their
	 * own messages, and any other code is shown as a number. A JSON error only dismisses the
	 * dialog.
	 */
	public class JsonHttpResponseHandler extends TextHttpResponseHandler {
		
		@Override
		public void onSuccess(int statusCode, Header[] headers, String result) {
			
			try {
				JSONObject resObj = new JSONObject(result);
				
				CLog.d("ijk", "CTTabFragmentNonMember login json is "+resObj);
				
				int rslt = resObj.getInt("result");
				
				switch (rslt) {
				case 0:
					
					String session = resObj.getString("session");
					String user_type = resObj.getString("user_type");
					
					PelrolixConfig.instance().getGlobalUC().g_session_code = session;
					PelrolixConfig.instance().getGlobalUC().g_user_type = user_type;
					PelrolixConfig.instance().setEmailId(userId);
					
					handlerWar.sendEmptyMessage(1);
			
					break;
				case 1101:
					Toast.makeText(getApplicationContext(), getString(R.string.log_op10), Toast.LENGTH_SHORT).show();
					dismissProgressDialog();
					break;
				case 1102:
					Toast.makeText(getApplicationContext(), getString(R.string.log_op11), Toast.LENGTH_SHORT).show();
					dismissProgressDialog();
					break;
				default:
					Toast.makeText(getApplicationContext(), "Error : "+rslt, Toast.LENGTH_SHORT).show();
					dismissProgressDialog();
					break;
				}
				
			} catch (Exception e) {
				dismissProgressDialog();
			}

		}
		
		/**
		 * Transport or HTTP failure: the dialog is dismissed and the generic log_op18 message is
		 * shown.
		 */
		@Override
		public void onFailure(int statusCode, Header[] headers, String arg2, Throwable arg3) {
			
        	dismissProgressDialog();
        	Toast.makeText(getApplicationContext(), R.string.log_op18, Toast.LENGTH_SHORT).show();
        	
		}
	}
	
	//user name을 받기위해
	final Handler handlerWar  = new Handler(){
		// Message 1 starts requestUserName. Message 2 is the final success step: it sets one of
		// the two result codes and finishes. Message 3 reports a failed lookup.
		@SuppressWarnings({ "deprecation", "unused" })
		public void handleMessage(Message message){

			if(message.what==1){
				requestUserName();
			}else if(message.what==2){
				dismissProgressDialog();

				if(isFromPayOfDetailView){
					setResult(CT_DETAIL_VIEW_LOGIN_SUCCESS);
				}else{
					setResult(CT_LOGIN_NON_MEMBER_SUCCESS);
				}
				finish();
			}else if(message.what==3){
				dismissProgressDialog();
				Toast.makeText(getApplicationContext(), R.string.log_op18, Toast.LENGTH_SHORT).show();
			}
		}
	};

	/**
	 * Sends a GET for the user's organisation and party with three query pairs: type, the session
	 * stored at login, and device_time. The pairs are joined by hand without URL encoding, and the
	 * URL goes through jspConvertToDo.
	 */
	private void requestUserName(){
		AsyncHttpClient client = new AsyncHttpClient();

		String sessionParam = "session=" + PelrolixConfig.instance().getGlobalUC().g_session_code;
		String dTimeParam = "device_time=" + getTimeFormat(System.currentTimeMillis());
		String[] param = { "type=findUserParty", sessionParam, dTimeParam };

		CLog.d("ijk_ct", "requestUserName CustomFragment.sndMainReqHTTP() api 104 : " + dTimeParam);

		String baseURL = PelrolixConfig.instance().getPrefixURL();
		String finalURL = baseURL+"Education/findUserOrgParty.jsp?" + param[0] + "&" + param[1] + "&" + param[2];

		client.get(PelrolixUtil.jspConvertToDo(finalURL), new AsyncHttpResponseHandlerForWarName());
	}

	/**
	 * A 200 reply updates the user name and the org and party codes in the global UC object, then
	 * signals success. Any other status sends message 3.
	 */
	public class AsyncHttpResponseHandlerForWarName extends AsyncHttpResponseHandler {

		@Override
		public void onSuccess(int statusCode, Header[] arg1, byte[] jsonData) {

			CLog.d("ijk_ct", "Login AsyncHttpResponseHandlerForWarName Request SUCCESS!!! statusCode : "+statusCode);
			CLog.d("ijk_ct", "Login AsyncHttpResponseHandlerForWarName Request SUCCESS!!! arg2 : "+new String(jsonData).trim());

			if (statusCode == HttpStatus.SC_OK) {
				ParserJson parser = new ParserJson();

				if (parser.convJson(jsonData)) {
					String strName = parser.parsingObject("user_name");
					PelrolixConfig.instance().getGlobalUC().g_user_name = strName;

					String user_org_code = parser.parsingObject("user_org_code");
					PelrolixConfig.instance().getGlobalUC().g_user_org_code = user_org_code;

					String party_code = parser.parsingObject("party_code");
					PelrolixConfig.instance().getGlobalUC().g_party_code = party_code;

					String org_code = parser.parsingObject("org_code");
					PelrolixConfig.instance().getGlobalUC().g_org_code = org_code;
				}

				// Sent even when convJson fails, so login then completes without updating the user
				// fields.
				handlerWar.sendEmptyMessage(2);
			} else {
				handlerWar.sendEmptyMessage(3);
			}
		}

		/**
		 * On a request failure this handler shows the error itself and does not send a message to
		 * handlerWar.
		 */
		@Override
		public void onFailure(int statusCode, Header[] arg1, byte[] jsonData, Throwable arg3) {

			dismissProgressDialog();
			Toast.makeText(getApplicationContext(), R.string.log_op18, Toast.LENGTH_SHORT).show();
			CLog.d("ijk_ct", "Login AsyncHttpResponseHandlerForWarName Request Fail!!! statusCode : "+statusCode);
		}
	};

	/**
	 * Formats ms in local time as a four-digit year, then two-digit month, day, hour, minute and
	 * second, joined by underscores.
	 */
	private String getTimeFormat(long ms) {

		Date dtime = new Date(ms);
		SimpleDateFormat simpleformatYear = new SimpleDateFormat("yyyy");
		SimpleDateFormat simpleformatMonth = new SimpleDateFormat("MM");
		SimpleDateFormat simpleformatDay = new SimpleDateFormat("dd");
		SimpleDateFormat simpleformatHour = new SimpleDateFormat("HH");
		SimpleDateFormat simpleformatMinutes = new SimpleDateFormat("mm");
		SimpleDateFormat simpleformatSeconds = new SimpleDateFormat("ss");

		String strYear = simpleformatYear.format(dtime);
		String strMonth = simpleformatMonth.format(dtime);
		String strDay = simpleformatDay.format(dtime);
		String strHour = simpleformatHour.format(dtime);
		String strMinutes = simpleformatMinutes.format(dtime);
		String strSeconds = simpleformatSeconds.format(dtime);

		return strYear + "_" + strMonth + "_" + strDay + "_"
				+ strHour + "_" + strMinutes + "_" + strSeconds;
	}
}
