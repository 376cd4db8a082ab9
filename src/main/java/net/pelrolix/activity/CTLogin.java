/*
 * Runs the login screen. The user picks a social provider (Naver, Kakao, Facebook, Google) or
 * opens the member, non-member or sign-up screens, and every choice is gated by a policy-agreement
 * toggle. Every social path ends the same way: its callback copies the provider's id and display
 * name into the shared userId, userPassword, userName and loginWay fields, shows the progress
 * dialog and calls SendData, which registers the user on a worker thread. The registration reply
 * goes through mResponseHandler to handler, which saves the credentials to preferences and calls
 * callLogin. A successful login stores the session, and handlerWar then fetches user and
 * organization names before closing the screen. These steps read the shared fields set by
 * whichever provider finished last, so a provider callback must set all four before calling
 * SendData.
 */
package net.pelrolix.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.iid.FirebaseInstanceId;
import com.kakao.auth.ISessionCallback;
import com.kakao.auth.Session;
import com.kakao.network.ErrorResult;
import com.kakao.usermgmt.LoginButton;
import com.kakao.usermgmt.UserManagement;
import com.kakao.usermgmt.callback.MeV2ResponseCallback;
import com.kakao.usermgmt.response.MeV2Response;
import com.kakao.util.exception.KakaoException;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.nhn.android.naverlogin.OAuthLogin;
import com.nhn.android.naverlogin.OAuthLoginHandler;
import com.nhn.android.naverlogin.ui.view.OAuthLoginButton;

import soldelix.apiclass.PelrolixConfig;
import soldelix.apiclass.HTTP_Network;
import soldelix.parserjson.ParserJson;

import java.io.IOException;
import java.net.NetworkInterface;
import java.nio.charset.Charset;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import net.pelrolix.R;
import net.pelrolix.util.CLog;
import net.pelrolix.util.PelrolixUtil;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.ResponseHandler;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity that owns all login state; its OnConnectionFailedListener method only logs.
 */
public class CTLogin extends AppCompatActivity implements GoogleApiClient.OnConnectionFailedListener{
    /**
     * Request codes passed to startActivityForResult for the member, non-member and sign-up
     * screens, each paired with the result code that onActivityResult treats as success; any other
     * result code leaves this screen open.
     */
    private static final int CT_LOGIN_MEMBER = 800;
    private static final int CT_LOGIN_MEMBER_SUCCESS = 801;
    private static final int CT_LOGIN_NON_MEMBER = 803;
    private static final int CT_LOGIN_NON_MEMBER_SUCCESS = 804;
    private static final int CT_LOGIN_SIGN_UP = 805;
    private static final int CT_LOGIN_SIGN_UP_SUCCESS = 806;
    /**
     * Request code for the Google sign-in intent; onActivityResult matches it to read the chosen
     * account.
     */
    private static final int RC_SIGN_IN = 900;

    //Policy///////////////////////
    private TextView war_rl_question_report_more;
    private RelativeLayout war_rl_question_report_check;
    private ImageView war_rl_question_report_check_img;
    /**
     * Policy-agreement state; it starts agreed, and every login button refuses with a toast while
     * it is false.
     */
    private boolean isChecked = true;
    //Policy///////////////////////

    private Button ct_login_member, ct_login_facebook, ct_login_google, ct_login_naver, ct_login_kakao;
    RelativeLayout ct_login_bottom;
    private TextView ct_login_non_member;
    private Context mContext;
    /**
     * Credentials of the login in progress, written by a provider callback or the sign-up branch
     * and read later by SendData, handler and callLogin; uniqueBTMacAddress holds the device id
     * computed in callLogin.
     */
    private String loginWay, userId, userName, userPassword, uniqueBTMacAddress;
    private ImageButton ib_ct_login_back;
    /**
     * Created lazily by showProgressDialog and reused, so one dialog instance spans registration,
     * login and the name request.
     */
    private ProgressDialog HProgressDialog;

    //Name///////////////////////
    private final static int CT_DETAIL_VIEW_LOGIN_SUCCESS = 811;
    private boolean isFromPayOfDetailView;
    //Name///////////////////////

    private CallbackManager callbackManager;
    private FirebaseAuth mAuth;
    private GoogleSignInClient googleSignInClient;
    private LoginButton login_btn_kakaologin;
    private SessionCallback callback;
    private OAuthLogin mOAuthLoginModule;
    private  OAuthLoginButton mOAuthLoginButton;
    /**
     * Receives the outcome of the Naver OAuth activity; on success it fetches the profile through
     * RequestApiTask, and on failure it only logs the module's last error code and description.
     */
    private OAuthLoginHandler mOAuthLoginHandler = new OAuthLoginHandler() {
        @Override
        public void run(boolean success) {
            if (success) {
                CLog.d("ijk_ct_naver", "accessToken:" + mOAuthLoginModule.getAccessToken(mContext)
                        + "/// refreshToken:" + mOAuthLoginModule.getRefreshToken(mContext)
                        + "/// expiresAt:" + mOAuthLoginModule.getExpiresAt(mContext)
                        + "/// tokenType:" + mOAuthLoginModule.getTokenType(mContext)
                        + "/// state is " + mOAuthLoginModule.getState(mContext).toString());

                new RequestApiTask().execute();
            } else {
                CLog.d("ijk_ct_naver", "errorCode:" + mOAuthLoginModule.getLastErrorCode(mContext).getCode()
                        + ", errorDesc:" + mOAuthLoginModule.getLastErrorDesc(mContext));
            }// if

        }// run
    };// OAuthLoginHandler

    /**
     * Fetches the Naver profile off the main thread and turns it into this activity's login
     * fields.
     */
    private class RequestApiTask extends AsyncTask<Void, Void, String> {
        @Override
        protected void onPreExecute() {
            CLog.d("ijk_ct_naver", "onPreExecute");
        }

        @Override
        protected String doInBackground(Void... params) {
            // Profile endpoint queried with the current access token; requestApi blocks, which is
            // why it runs in doInBackground.
            String url = "https://openapi.naver.com/v1/nid/me";
            String at = mOAuthLoginModule.getAccessToken(mContext);
            return mOAuthLoginModule.requestApi(mContext, at, url);
        }//doInBackground

        /**
         * Runs on the main thread, so it can show the dialog and start SendData directly.
         */
        protected void onPostExecute(String content) {
            CLog.d("ijk_ct_naver", "onPostExecute content is " + content);

            String naverId = "";
            String naverNickname = "";

            try {
                JSONObject loginResult = new JSONObject(content);

                // Only a resultcode of "00" fills the id and nickname; any other code, a missing
                // key or a parse exception leaves naverId empty.
                if (loginResult.getString("resultcode").equals("00")) {

                    JSONObject response_obj = new JSONObject(loginResult.getString("response"));
                    naverId = response_obj.getString("id");//id
                    CLog.d("ijk_ct_naver", "naverId is " + naverId);
                     naverNickname = response_obj.getString("nickname");//nickname
                    CLog.d("ijk_ct_naver", "naverNickname is " + naverNickname);
                }//if
            } catch (Exception e) {
                CLog.d("ijk_ct_naver", "Exception e is " + e);
            }//try~catch

            CLog.d("ijk_ct_naver", "Do next!!!");

            // An empty id sends message 4 to handler, which shows an error toast instead of
            // registering.
            if (naverId.equals("")) {

                Message msg = handler.obtainMessage();
                msg.what = 4;
                handler.sendMessage(msg);
            }
            else {

                showProgressDialog();
                // The provider id becomes the account id with a provider suffix and is also the
                // plain password, so for id "123" the user id is "123_NaverIDPelrolix" and the
                // password is "123"; the other providers follow the same pattern with their own
                // suffix.
                userId = naverId + "_NaverIDPelrolix";
                userPassword = naverId;
                // An empty nickname falls back to a string resource, so registration never sends
                // an empty name from this path.
                if (naverNickname.equals("")){
                    userName = getString(R.string.ct_string_20);
                }else{

                    userName = naverNickname;
                }
                loginWay = "naver";

                SendData();
            }//if~else
        }//onPostExecute
    }//RequestApiTask

    /**
     * Wires every button and provider SDK; no login starts here, only later in response to clicks
     * or SDK callbacks.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.ct_login);

        // Read at the end of every successful path to choose between returning
        // CT_DETAIL_VIEW_LOGIN_SUCCESS to the caller and opening CTMyPage.
        isFromPayOfDetailView = getIntent().getBooleanExtra("is_from_pay_of_detail_view", false);

        // Kakao's own login button; the visible ct_login_kakao button forwards clicks to it after
        // the policy check.
        login_btn_kakaologin = findViewById(R.id.login_btn_kakaologin);
        war_rl_question_report_check_img = findViewById(R.id.war_rl_question_report_check_img);

        ct_login_kakao = findViewById(R.id.ct_login_kakao);
        ct_login_kakao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Same policy gate as every other login button: while isChecked is false, a toast
                // appears and nothing else happens.
                if (!isChecked) {

                    Toast.makeText(getApplicationContext(), getString(R.string.ct_string_193), Toast.LENGTH_SHORT).show();
                } else {

                    login_btn_kakaologin.performClick();
                }//if~else
            }//onClick
        });

        /////////////////////war_rl_question_report_check/////////////////////
        war_rl_question_report_check = findViewById(R.id.war_rl_question_report_check);
        war_rl_question_report_check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Flips the agreement and swaps the check image, so the icon always matches
                // isChecked.
                if (isChecked) {

                    isChecked = false;
                    war_rl_question_report_check_img.setImageResource(R.drawable.war_policy_check_white);
                } else {

                    isChecked = true;
                    war_rl_question_report_check_img.setImageResource(R.drawable.war_policy_check_on_white);
                }//if~else
            }//onClick
        });
        war_rl_question_report_more = findViewById(R.id.war_rl_question_report_more);
        war_rl_question_report_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Opens the terms dialog for reading only; its button just closes it and isChecked
                // is not changed.
                showUGCTermsDialog();
            }//onClick
        });
        /////////////////////war_rl_question_report_check/////////////////////

        ib_ct_login_back = findViewById(R.id.ib_ct_login_back);
        ib_ct_login_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Closes without setting a result, so a caller waiting for
                // CT_DETAIL_VIEW_LOGIN_SUCCESS gets the default result.
                finish();
            }
        });


        //Kakao Login/////////////////////////////////////////
        callback = new SessionCallback();
        // The callback is registered on the process-wide Kakao session and removed again in
        // onDestroy; Kakao login results reach requestMe through it.
        Session.getCurrentSession().addCallback(callback);
        //Kakao Login/////////////////////////////////////////

        //Naver Login/////////////////////////////////////////
        mContext = getApplicationContext();
        // mContext is assigned before any Naver callback can run, since the handler and
        // RequestApiTask read tokens with it; the client id, secret and app name come from string
        // resources.
        String OAUTH_CLIENT_ID = getString(R.string.naver_client_id);
        String OAUTH_CLIENT_SECRET = getString(R.string.naver_client_secret);
        String OAUTH_CLIENT_NAME = getString(R.string.app_name);
        mOAuthLoginModule = OAuthLogin.getInstance();
        // The module must be initialised before the button's click can start the OAuth activity on
        // it.
        mOAuthLoginModule.init(CTLogin.this, OAUTH_CLIENT_ID, OAUTH_CLIENT_SECRET, OAUTH_CLIENT_NAME);

        mOAuthLoginButton = findViewById(R.id.buttonOAuthLoginImg);
        mOAuthLoginButton.setOAuthLoginHandler(mOAuthLoginHandler);
        mOAuthLoginButton.setBgResourceId(R.drawable.z_ct_naver_btn);
        mOAuthLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (!isChecked) {

                    Toast.makeText(getApplicationContext(), getString(R.string.ct_string_193), Toast.LENGTH_SHORT).show();
                } else {

                    CLog.d("ijk_ct_naver", "naver origin button!!!");

                    // Starts the Naver OAuth activity directly with the shared handler, replacing
                    // the button's default click so the policy check comes first.
                    mOAuthLoginModule.startOauthLoginActivity(CTLogin.this, mOAuthLoginHandler);
                }//if~else
            }//onClick
        });



        //Naver Login/////////////////////////////////////////

        //Facebook Login/////////////////////////////////////////
        callbackManager = CallbackManager.Factory.create();

        // Facebook callbacks are delivered through callbackManager, which onActivityResult feeds
        // with every result that Kakao does not consume.
        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {

                        // After Facebook login, a Graph "me" request fetches the profile; only id
                        // and name are read from it even though more fields are requested.
                        GraphRequest request = GraphRequest.newMeRequest(
                                loginResult.getAccessToken(),
                                new GraphRequest.GraphJSONObjectCallback() {
                                    @Override
                                    public void onCompleted(
                                            JSONObject object,
                                            GraphResponse response) {

                                        // A Graph error is only logged, leaving no dialog shown
                                        // and the screen open.
                                        if (response.getError() != null) {

                                            CLog.d("ijk_ct_facebook", "onCompleted response.getError() is " + response.getError());
                                        } else {

                                            CLog.d("ijk_ct_facebook", "user: " + object.toString());
                                            CLog.d("ijk_ct_facebook", "AccessToken: " + loginResult.getAccessToken().getToken());

                                            // The dialog is shown before parsing, so a
                                            // JSONException after this point leaves it on screen
                                            // with no request sent.
                                            showProgressDialog();

                                            //Step1. name / facebookID 받기/////////////////////
                                            try {
                                                userId = object.getString("id") + "_FacebookIDPelrolix";
                                                userPassword = object.getString("id");
                                                userName = object.getString("name");
                                                loginWay = "facebook";
                                                SendData();
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }//try catch
                                            //Step1. name / facebookID 받기/////////////////////
                                        }//if~else

                                    }//onCompleted
                                });

                        Bundle parameters = new Bundle();
                        parameters.putString("fields", "id,name,email,gender,birthday");
                        request.setParameters(parameters);
                        request.executeAsync();
                    }//onSuccess

                    @Override
                    public void onCancel() {

                        // Cancelling or failing Facebook login closes the whole login screen,
                        // unlike the other providers, which stay open on failure.
                        finish();
                    }//onCancel

                    @Override
                    public void onError(FacebookException error) {

                        CLog.d("ijk_ct_facebook", "error is " + error);
                        finish();
                    }//onError
                }//FacebookCallback<LoginResult>
        );//LoginManager.getInstance().registerCallback

        ct_login_facebook = findViewById(R.id.ct_login_facebook);
        // Hidden right after lookup, so this screen shows no Facebook button, although the
        // listener is still attached.
        ct_login_facebook.setVisibility(View.GONE);
        ct_login_facebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (!isChecked) {

                    Toast.makeText(getApplicationContext(), getString(R.string.ct_string_193), Toast.LENGTH_SHORT).show();
                } else {

                    CLog.d("ijk_ct_facebook", "페이스북 로그인 시도!");
                    LoginManager.getInstance().logInWithReadPermissions(CTLogin.this, Arrays.asList("public_profile", "email"));
                }//if~else
            }
        });
        //Facebook Login/////////////////////////////////////////

        //Google Login/////////////////////////////////////////
        mAuth = FirebaseAuth.getInstance();
        // Requests an ID token for the web client plus the email; the returned account's id and
        // display name are what the login path uses.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.default_web_client_id))
                .requestEmail()
                .build();
        googleSignInClient = GoogleSignIn.getClient(this, gso);

        ct_login_google = findViewById(R.id.ct_login_google);
        ct_login_google.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (!isChecked) {

                    Toast.makeText(getApplicationContext(), getString(R.string.ct_string_193), Toast.LENGTH_SHORT).show();
                } else {

                    CLog.d("ijk_ct_google", "구글 로그인 시도!");

                    Intent signInIntent = googleSignInClient.getSignInIntent();
                    // The chosen account comes back through onActivityResult under RC_SIGN_IN.
                    startActivityForResult(signInIntent, RC_SIGN_IN);
                }//if~else
            }//onClick
        });
        //Google Login/////////////////////////////////////////

        ct_login_member = findViewById(R.id.ct_login_member);
        ct_login_member.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!isChecked) {

                    Toast.makeText(getApplicationContext(), getString(R.string.ct_string_193), Toast.LENGTH_SHORT).show();
                } else {

                    // Member, non-member and sign-up screens run as sub-activities;
                    // REORDER_TO_FRONT brings an existing instance forward instead of stacking a
                    // new one, and onActivityResult handles each outcome by request code.
                    Intent intent = new Intent(CTLogin.this, CTTabFragmentMember.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    startActivityForResult(intent,CT_LOGIN_MEMBER);
                }//if~else
            }//onClick
        });

        ct_login_non_member = findViewById(R.id.ct_login_non_member);
        ct_login_non_member.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!isChecked) {

                    Toast.makeText(getApplicationContext(), getString(R.string.ct_string_193), Toast.LENGTH_SHORT).show();
                } else {

                    Intent intent = new Intent(CTLogin.this, CTTabFragmentNonMember.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    startActivityForResult(intent,CT_LOGIN_NON_MEMBER);
                }//if~else
            }//onClick
        });

        // The whole bottom area acts as the sign-up link.
        ct_login_bottom = findViewById(R.id.ct_login_bottom);
        ct_login_bottom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!isChecked) {

                    Toast.makeText(getApplicationContext(), getString(R.string.ct_string_193), Toast.LENGTH_SHORT).show();
                } else {

                    Intent intent = new Intent(CTLogin.this, CTTabFragmentSignUp.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    startActivityForResult(intent, CT_LOGIN_SIGN_UP);
                }//if~else
            }//onClick
        });


    }//onCreate

    /**
     * Shows the policy text in a non-cancelable dialog, so it closes only through its button.
     */
    private void showUGCTermsDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(CTLogin.this);
        builder.setTitle(R.string.ct_string_191);
        builder.setMessage(R.string.ct_string_192).setCancelable(false).setPositiveButton(R.string.com_02, new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }//onClick
        });
        AlertDialog alert = builder.create();
        alert.show();
    }//showUGCTermsDialog

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Without removal, the process-wide session would keep calling back into this destroyed
        // activity on later Kakao logins.
        Session.getCurrentSession().removeCallback(callback);
    }//onDestroy

    /**
     * Kakao session listener; an opened session triggers the profile request, and a failed one is
     * only logged.
     */
    private class SessionCallback implements ISessionCallback {

        @Override
        public void onSessionOpened() {

            CLog.d("ijk_ct_kakao", "onSessionOpened");
            requestMe();

        }//onSessionOpened

        @Override
        public void onSessionOpenFailed(KakaoException exception) {
            // 세션 연결이 실패했을때

            if (exception != null) {
                CLog.d("ijk_ct_kakao", "onSessionOpenFailed e is " + exception);
            }//if
        }//onSessionOpenFailed
    }//SessionCallback

    /**
     * Asks Kakao for the current user; only onSuccess continues into registration, while a failure
     * or a closed session is only logged.
     */
    protected void requestMe() {

        UserManagement.getInstance().me(new MeV2ResponseCallback() {
            @Override
            public void onFailure(ErrorResult errorResult) {

                String message = "failed to get user info. msg=" + errorResult;
                CLog.d("ijk_ct_kakao", "onFailure message is " + message);
            }//onFailure

            @Override
            public void onSessionClosed(ErrorResult errorResult) {

                CLog.d("ijk_ct_kakao", "onSessionClosed");
            }//onSessionClosed

            @Override
            public void onSuccess(MeV2Response result) {

                CLog.d("ijk_ct_kakao", "MeV2Response user id : " + result.getId());///kakao Id
                CLog.d("ijk_ct_kakao", "MeV2Response nick name : " + result.getNickname());

                showProgressDialog();

                userId = result.getId() + "_KakaoIDPelrolix";
                // Appending an empty string turns the Kakao id into text for the password.
                userPassword = result.getId() + "";
                // A null or empty nickname falls back to a string resource, the same way the Naver
                // path handles it.
                if (result.getNickname() == null || result.getNickname().equals("")) {

                    userName = getString(R.string.ct_string_19);
                } else {

                    userName = result.getNickname();
                }//if~else

                loginWay = "kakao";

                SendData();

            }//onSuccess
        });
    }//requestMe

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The Kakao session sees every result first; if it consumes one, this method returns
        // before the Facebook manager and the request-code branches run.
        if (Session.getCurrentSession().handleActivityResult(requestCode, resultCode, data)) {

            return;
        }//if

        super.onActivityResult(requestCode, resultCode, data);

        // Pass the activity result back to the Facebook SDK
        callbackManager.onActivityResult(requestCode, resultCode, data);

        // Member and non-member success skip SendData and callLogin entirely; the sub-activity
        // handled the login, so this screen only routes onward and finishes.
        if (requestCode == CT_LOGIN_MEMBER) {

            if (resultCode == CT_LOGIN_MEMBER_SUCCESS) {

                if (isFromPayOfDetailView) {

                    // setResult followed by finish hands the code back to the screen that started
                    // this one.
                    setResult(CTLogin.CT_DETAIL_VIEW_LOGIN_SUCCESS);
                } else {

                    Intent intent = new Intent(CTLogin.this, CTMyPage.class);
                    startActivity(intent);
                }//if~else

                finish();
            }//if
        } else if (requestCode == CT_LOGIN_NON_MEMBER) {

            if (resultCode == CT_LOGIN_NON_MEMBER_SUCCESS) {

                if (isFromPayOfDetailView) {

                    setResult(CTLogin.CT_DETAIL_VIEW_LOGIN_SUCCESS);
                } else {

                    Intent intent = new Intent(CTLogin.this, CTMyPage.class);
                    startActivity(intent);
                }//if~else

                finish();
            }//if

        }else if (requestCode == CT_LOGIN_SIGN_UP) {

            // After sign-up, the stored member id and password are used to log in directly without
            // SendData, so userName and loginWay keep whatever values they had before.
            if (resultCode == CT_LOGIN_SIGN_UP_SUCCESS) {

                showProgressDialog();
                userId = PelrolixUtil.PreferenceUtil.getCTMemberId(CTLogin.this);
                userPassword = PelrolixUtil.PreferenceUtil.getCTMemberPw(CTLogin.this);
                callLogin();
            }//if
        }else if (requestCode == RC_SIGN_IN) {

            // getResult throws ApiException when sign-in failed or was cancelled, which is only
            // logged and leaves the screen open.
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            try {
                // Google Sign In was successful
                GoogleSignInAccount account = task.getResult(ApiException.class);
                firebaseAuthWithGoogle(account);
            } catch (ApiException e) {
                // Google Sign In failed
                CLog.d("ijk_ct_google", "Google sign in failed / " + e);
            }//try~catch
        }//if~else
    }//onActivityResult

    /**
     * Fills the login fields from the Google account and starts registration; the account id
     * becomes both the id with the Google suffix and the password.
     */
    private void firebaseAuthWithGoogle(GoogleSignInAccount acct) {
        CLog.d("ijk_ct_google", "firebaseAuthWithGoogle:" + acct.getId());
        CLog.d("ijk_ct_google", "firebaseAuthWithGoogle: acct.getDisplayName() is " + acct.getDisplayName());

        showProgressDialog();
        userId = acct.getId() + "_GoogleIDPelrolix";
        userPassword = acct.getId();
        // The display name can be null for some accounts, and it is passed to registration as is.
        userName = acct.getDisplayName();
        loginWay = "google";

        SendData();
    }//firebaseAuthWithGoogle

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

        CLog.d("ijk_ct_google", "login fail 3 connection fail!!!");
    }//onConnectionFailed

    /**
     * Registers the current user on a new thread, because requestPost blocks; the reply is handled
     * by mResponseHandler off the main thread.
     */
    private void SendData() {

        Thread uploadJsonThread = new Thread(new Runnable() {
            @Override
            public void run() {

                HTTP_Network loadNW = new HTTP_Network();
                loadNW.responseHandler = mResponseHandler;
                // API number and parameter set used by HTTP_Network for this registration call;
                // the user values come straight from the fields set by the provider callback.
                loadNW.nAPI = 126;
                ArrayList param = new ArrayList();
                param.add(new BasicNameValuePair("type", "addNewUser"));
                param.add(new BasicNameValuePair("user_type", "2"));
                param.add(new BasicNameValuePair("org_name", PelrolixConfig.get_manager_org_name()));
                param.add(new BasicNameValuePair("party_name", PelrolixConfig.get_manager_party_name()));
                param.add(new BasicNameValuePair("user_name", userName));
                param.add(new BasicNameValuePair("user_id", userId));

                CLog.d("ijk_ct_encAES", "before encAES user_pass is " + userPassword);
                // encAES signals failure by returning the "encAES_Error" text rather than
                // throwing, so the result must be compared before use.
                String userPasswordEncAES = PelrolixUtil.encAES(getApplicationContext(), userPassword);
                if (userPasswordEncAES.equals("encAES_Error")) {

                    // The dialog and toast must run on the main thread, hence runOnUiThread from
                    // this worker.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dismissProgressDialog();
                            Toast.makeText(getApplicationContext(), "encAES_Error!!", Toast.LENGTH_SHORT).show();
                        }
                    });
                }else {

                    CLog.d("ijk_ct_encAES", "after encAES userPasswordEncAES is " + userPasswordEncAES);
                    param.add(new BasicNameValuePair("user_pass", userPasswordEncAES));
                    param.add(new BasicNameValuePair("org_code", PelrolixConfig.get_manager_org_code()));
                    param.add(new BasicNameValuePair("party_code", PelrolixConfig.get_manager_party_code()));

                    // The request is sent only when encryption succeeded; the encrypted password
                    // is added after the plain fields.
                    loadNW.requestPost(PelrolixConfig.instance().getPrefixURL() +"user/addNewUser.jsp", param);
                }
            }//run
        });
        uploadJsonThread.start();
    }//SendData

    /**
     * Interprets the registration reply on the network thread and passes the outcome to handler as
     * a message number, since no UI work can happen here.
     */
    ResponseHandler<String> mResponseHandler = new ResponseHandler<String>() {
        public String handleResponse(HttpResponse response)
                throws IOException {
            // Check if server response is valid
            int status = response.getStatusLine().getStatusCode();
            // Any non-200 status ends the flow by throwing, and no message reaches handler in that
            // case.
            if (status != HttpStatus.SC_OK) {
                dismissProgressDialog();
                throw new ClientProtocolException("Unexpected response status: " + status);
            }//if

            // Pull content stream from response
            HttpEntity entity = response.getEntity();
            // A reply without an entity sends no message either, so the dialog stays up.
            if (entity != null) {
                String receive = EntityUtils.toString(entity);
                byte[] strBuff = receive.getBytes(Charset.forName("UTF-8"));

                String result = null;
                String result_desc = "";
                ParserJson jsonObj = new ParserJson();
                // If the body is not valid JSON, result stays null and the reply falls through to
                // message 3.
                if(jsonObj.convJson(strBuff)) {

                    result = jsonObj.parsingObject("result");//result는 명칭절대고정
                    result_desc = jsonObj.parsingObject("result_desc");
                }//if

                // Result "0" and result "1104" both continue to login as messages 1 and 2; every
                // other value, including null, becomes message 3.
                if ("0".equals(result)) {

                    Message msg = handler.obtainMessage();
                    msg.what = 1;
                    handler.sendMessage(msg);
                } else if ("1104".equals(result)) {

                    Message msg = handler.obtainMessage();
                    msg.what = 2;
                    handler.sendMessage(msg);
                } else {

                    Message msg = handler.obtainMessage();
                    msg.what = 3;
                    handler.sendMessage(msg);
                }//if~else
            }//if

            // The return value plays no part in control flow; outcomes travel only through handler
            // messages.
            return null;
        }//handleResponse
    };//mResponseHandler

    /**
     * Created with the no-argument Handler constructor while the activity is constructed on the
     * main thread, so its messages run there and may touch views.
     */
    final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            // Messages 1 and 2 save the credentials and login way as the non-member account in
            // preferences before logging in, so the stored values match what callLogin sends.
            if(msg.what == 1 || msg.what == 2) {

                PelrolixUtil.PreferenceUtil.setCTNonMemberId(CTLogin.this, userId);
                PelrolixUtil.PreferenceUtil.setCTNonMemberPw(CTLogin.this, userPassword);
                PelrolixUtil.PreferenceUtil.setCTNonMemberName(CTLogin.this, userName);
                PelrolixUtil.PreferenceUtil.setCTLoginWay(CTLogin.this, loginWay);
                callLogin();
            } else if (msg.what == 3) {

                Toast.makeText(getApplicationContext(), R.string.war_55, Toast.LENGTH_SHORT).show();
                dismissProgressDialog();
            } else if (msg.what == 4) {

                // Naver failure path from RequestApiTask; no dialog was shown on that path, so
                // none is dismissed.
                Toast.makeText(getApplicationContext(), "Naver Login Error!!!", Toast.LENGTH_SHORT).show();
            }//if
        }//handleMessage
    };

    /**
     * Logs in with userId and the encrypted userPassword, adding a device id and a push token;
     * JsonHttpResponseHandler handles the reply on the main thread.
     */
    private void callLogin() {

        RequestParams params = new RequestParams();
        AsyncHttpClient client = new AsyncHttpClient();
        // Kept in the field, and the same value is used for the null check below.
        uniqueBTMacAddress = getUniqueId();

        params.put("type", "login");
        params.put("login_type", "0");
        params.put("user_id", userId);

        CLog.d("ijk_ct_encAES", "before encAES userPassword is " + userPassword);
        String userPasswordEncAES = PelrolixUtil.encAES(getApplicationContext(), userPassword);
        // Same error-text check as in SendData; on failure the dialog closes and no request is
        // made.
        if (userPasswordEncAES.equals("encAES_Error")) {

            dismissProgressDialog();
            Toast.makeText(getApplicationContext(), "encAES_Error!!", Toast.LENGTH_SHORT).show();
        }else{

            CLog.d("ijk_ct_encAES", "after encAES userPasswordEncAES is " + userPasswordEncAES);

            params.put("user_pass", userPasswordEncAES);
            params.put("device_type", "1");
            params.put("version", "1");
            params.put("org_type", PelrolixConfig.get_manager_org_type());
            params.put("device_id", uniqueBTMacAddress);

            // Starts at a fixed fallback text, so if getToken throws, the login still sends that
            // value; a null token is sent as "error".
            String g_PushRegID = "samsung_exception";
            try {
                if (FirebaseInstanceId.getInstance().getToken() != null) {

                    g_PushRegID = FirebaseInstanceId.getInstance().getToken();
                } else {

                    g_PushRegID = "error";
                }//if~else
            } catch (Exception e) {

            }//try catch

            CLog.d("ijk_war", "login g_PushRegID is " + g_PushRegID);
            params.put("device_token", g_PushRegID);

            // A null device id stops the login with a toast; the suffix "!" versus "!!" tells the
            // device-id case apart from the token case.
            if (uniqueBTMacAddress == null) {

                dismissProgressDialog();
                String errorString = getString(R.string.log_op18) + "!";
                Toast.makeText(getApplicationContext(), errorString, Toast.LENGTH_SHORT).show();
            } else if (g_PushRegID == null) {

                dismissProgressDialog();
                String errorString = getString(R.string.log_op18) + "!!";
                Toast.makeText(getApplicationContext(), errorString, Toast.LENGTH_SHORT).show();
            }else{

                // jspConvertToDo rewrites the login URL before posting, the same conversion used
                // for the name request.
                client.post(PelrolixUtil.jspConvertToDo(PelrolixConfig.instance().getPrefixURL() + "login/login.jsp"), params, new JsonHttpResponseHandler());
            }//if~else
        }//if~else
    }//callLogin

    /**
     * Text response handler that parses the login JSON itself and branches on the numeric result.
     */
    public class JsonHttpResponseHandler extends TextHttpResponseHandler {
        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

            dismissProgressDialog();
            Toast.makeText(getApplicationContext(), R.string.log_op18, Toast.LENGTH_SHORT).show();
        }//onFailure

        @Override
        public void onSuccess(int statusCode, Header[] headers, String responseString) {
            try {
                JSONObject json = new JSONObject(responseString);
                CLog.d("ijk", "CTAllContentsView login json is " + json);
                int nResult = json.getInt("result");
                String session = null;
                String user_type = null;
                // Result 0 stores the session and user type globally, then continues through
                // handlerWar; 1101 and 1102 show their own messages, any other value shows its
                // number, and every non-zero result closes the dialog.
                switch (nResult) {
                    case 0:
                        session = json.getString("session");
                        user_type = json.getString("user_type");

                        // set session code / user type number
                        PelrolixConfig.instance().getGlobalUC().g_session_code = session;
                        // The session stored here is what requestUserName sends next; the login id
                        // is then stored as the email id, so a social login stores the suffixed
                        // id, for example "123_KakaoIDPelrolix".
                        PelrolixConfig.instance().getGlobalUC().g_user_type = user_type;

                        // 이메일 설정
                        PelrolixConfig.instance().setEmailId(userId);

                        // Message 1 starts the name request on the main thread.
                        handlerWar.sendEmptyMessage(1);
                        break;
                    case 1101:
                        // email & password check
                        Toast.makeText(getApplicationContext(), getString(R.string.log_op10), Toast.LENGTH_SHORT).show();
                        dismissProgressDialog();
                        break;
                    case 1102:
                        // email & password check
                        Toast.makeText(getApplicationContext(), getString(R.string.log_op11), Toast.LENGTH_SHORT).show();
                        dismissProgressDialog();
                        break;
                    default:
                        Toast.makeText(getApplicationContext(), "Error : " + nResult, Toast.LENGTH_SHORT).show();
                        dismissProgressDialog();
                        break;
                }//swicth
            } catch (Exception e) {
                // Missing keys or malformed JSON only close the dialog, with no message to the
                // user.
                dismissProgressDialog();
            }//try~catch
        }//onSuccess
    }//JsonHttpResponseHandler

    /**
     * Picks a device id with fallbacks in order: the Bluetooth adapter address, the
     * bluetooth_address secure setting, the wlan0 MAC, then ANDROID_ID; the result can still be
     * null.
     */
    private String getUniqueId() {

        BluetoothAdapter myDevice = BluetoothAdapter.getDefaultAdapter();
        String uniqueBTMacAddress;

        if(myDevice == null){

            // With no Bluetooth adapter a fixed text is used, and since it is neither null nor the
            // placeholder address, no further fallback is tried.
            uniqueBTMacAddress = "soldelixEmulator6164!";
        }else{

            uniqueBTMacAddress = myDevice.getAddress();
        }//if~else

        // Newer Android versions report the fixed 02:00:00:00:00:00 to apps in place of the real
        // adapter address, so that value is treated like null.
        if (uniqueBTMacAddress == null || uniqueBTMacAddress.equals("02:00:00:00:00:00")){

            uniqueBTMacAddress = Settings.Secure.getString(this.getContentResolver(), "bluetooth_address");

            if (uniqueBTMacAddress == null){

                uniqueBTMacAddress = getMacAddr();
            }//if

            if (uniqueBTMacAddress == null){

                uniqueBTMacAddress = Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID);
            }//if
        }//if~else

        CLog.d("ijk", "GCMIntentService bt mac is " + uniqueBTMacAddress);

        return uniqueBTMacAddress;
    }//getUniqueId

    /**
     * Reuses a single dialog; because it cannot be cancelled, it closes only through
     * dismissProgressDialog, so every failure path has to call that.
     */
    private void showProgressDialog() {

        if (HProgressDialog == null) {
            HProgressDialog = new ProgressDialog(this);
            HProgressDialog.setMessage(getString(R.string.ct_string_7));
            HProgressDialog.setCancelable(false);
            HProgressDialog.setCanceledOnTouchOutside(false);
        }
        HProgressDialog.show();
    }//showProgressDialog

    private void dismissProgressDialog() {

        if (HProgressDialog != null) {

            HProgressDialog.dismiss();
        }
    }//dismissProgressDialog

    /**
     * Handles the name request that follows a successful login, copying the user and organization
     * fields into the global user config.
     */
    public class AsyncHttpResponseHandlerForWarName extends AsyncHttpResponseHandler {
        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            dismissProgressDialog();
            Toast.makeText(getApplicationContext(), R.string.log_op18, Toast.LENGTH_SHORT).show();
            CLog.d("ijk_ct", "Login AsyncHttpResponseHandlerForWarName Request Fail!!! statusCode : " + statusCode);
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            CLog.d("ijk_ct", "Login AsyncHttpResponseHandlerForWarName Request SUCCESS!!! statusCode : " + statusCode);
            CLog.d("ijk_ct", "Login AsyncHttpResponseHandlerForWarName Request SUCCESS!!! arg2 : " + new String(responseBody).trim());

            // A 200 reply always proceeds with message 2, even when the body is not valid JSON and
            // nothing is copied.
            if (statusCode == HttpStatus.SC_OK) {

                ParserJson jsonObj = new ParserJson();
                if (jsonObj.convJson(responseBody)) {

                    String user_name = jsonObj.parsingObject("user_name");
                    PelrolixConfig.instance().getGlobalUC().g_user_name = user_name;

                    String user_org_code = jsonObj.parsingObject("user_org_code");
                    PelrolixConfig.instance().getGlobalUC().g_user_org_code = user_org_code;

                    String party_code = jsonObj.parsingObject("party_code");
                    PelrolixConfig.instance().getGlobalUC().g_party_code = party_code;

                    String org_code = jsonObj.parsingObject("org_code");
                    PelrolixConfig.instance().getGlobalUC().g_org_code = org_code;
                }//if
                handlerWar.sendEmptyMessage(2);
            } else {

                // A success callback with a status other than 200 ends in message 3: an error
                // toast, with the screen left open.
                handlerWar.sendEmptyMessage(3);
            }
        }//onSuccess
    }//AsyncHttpResponseHandlerForWarName

    /**
     * Main-thread handler for the post-login steps: 1 requests the names, 2 finishes the screen,
     * and 3 reports failure.
     */
    final Handler handlerWar = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            if (msg.what == 1) {

                // request user/org/party names
                requestUserName();
            }else if (msg.what == 2) {

                dismissProgressDialog();
                if (isFromPayOfDetailView) {

                    setResult(CTLogin.CT_DETAIL_VIEW_LOGIN_SUCCESS);
                } else {

                    Intent intent = new Intent(CTLogin.this, CTMyPage.class);
                    startActivity(intent);
                }//if~else

                finish();
            } else if (msg.what == 3) {

                dismissProgressDialog();
                Toast.makeText(getApplicationContext(), R.string.log_op18, Toast.LENGTH_SHORT).show();
            }
        }//handleMessage
    };//handlerWar

    /**
     * Sends the session code and a formatted device time as query parameters, building the query
     * string by hand in the order type, session, device_time.
     */
    private void requestUserName() {
        String type = "";
        String session = "";
        String device_time = "";

        AsyncHttpClient client = new AsyncHttpClient();
        type = "type=findUserParty";
        session = "session=" + PelrolixConfig.instance().getGlobalUC().g_session_code;
        device_time = "device_time=" + getTimeFormat(System.currentTimeMillis());

        String[] queryParameter = {type, session, device_time};
        CLog.d("ijk_ct", "requestUserName CustomFragment.sndMainReqHTTP() api 104 : " + session + "/" + device_time);

        client.get(PelrolixUtil.jspConvertToDo(PelrolixConfig.instance().getPrefixURL() + "Education/findUserOrgParty.jsp?" + queryParameter[0] + "&" + queryParameter[1] + "&" + queryParameter[2]), new AsyncHttpResponseHandlerForWarName());
    }//requestUserName

    /**
     * Formats a millisecond time in the default time zone as year_month_day_hour_minute_second,
     * each field zero-padded and the hour on a 24-hour clock, so nine o'clock gives "09".
     */
    private String getTimeFormat(long time) {

        Date date = new Date(time);
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy");
        String year = formatter.format(date);
        formatter = new SimpleDateFormat("MM");
        String month = formatter.format(date);
        formatter = new SimpleDateFormat("dd");
        String day = formatter.format(date);
        formatter = new SimpleDateFormat("HH");
        String hour = formatter.format(date);
        formatter = new SimpleDateFormat("mm");
        String min = formatter.format(date);
        formatter = new SimpleDateFormat("ss");
        String sec = formatter.format(date);
        String result = year + "_" + month + "_" + day + "_" + hour + "_" + min + "_" + sec;
        return result;
    }//getTimeFormat()

    /**
     * Returns the wlan0 hardware address as colon-separated uppercase hex, or null when there is
     * no wlan0, it has no address, or enumeration throws.
     */
    public static String getMacAddr() {

        try {

            List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());

            for (NetworkInterface nif : all) {

                if (!nif.getName().equalsIgnoreCase("wlan0")) continue;

                byte[] macBytes = nif.getHardwareAddress();
                // A wlan0 without an address returns null at once rather than trying other
                // interfaces.
                if (macBytes == null) {

                    return null;
                }//if

                StringBuilder res1 = new StringBuilder();
                for (byte b : macBytes) {
                    // Formatter prints a negative byte as unsigned under %X, so byte -1 becomes
                    // "FF"; bytes {10, -1} build "0A:FF:" before the trailing colon is removed.
                    res1.append(String.format("%02X:", b));
                }//for

                if (res1.length() > 0) {

                    res1.deleteCharAt(res1.length() - 1);
                }//if

                return res1.toString();
            }//for
        } catch (Exception ex) {
        }//try~catch

        return null;
    }//getMacAddr
}//CTLogin
