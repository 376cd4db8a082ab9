/*
 * Hosts a Unity AR scene and links it to the app's mission flow. onCreate reads the launch extras,
 * fixes the screen orientation from the bundle name and, unless the launch is a no-mission one,
 * stores the mission fields. The public methods hand launch data, server names and storage paths
 * to Unity through UnityPlayer.UnitySendMessage, and take answers back through SetIsAnswer.
 * SetIsAnswer goes through handleIsAnswer to one of three ends: an immediate broadcast, the photo
 * result screen, or a submit on a worker thread whose outcome reaches the main-thread handler as
 * message 1, 2 or 3. While the activity is resumed, a Timer counts remain_time down once a second.
 */
package net.pelrolix.arfgbind;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;

import com.unity3d.player.UnityPlayer;

import soldelix.apiclass.PelrolixConfig;
import soldelix.apiclass.HTTP_Network;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import net.pelrolix.activity.AlertDialogMultiLoginActivity;
import net.pelrolix.activity.CTWarMissionActivityPhotoAR;
import net.pelrolix.util.CLog;
import net.pelrolix.util.PelrolixUtil;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.ResponseHandler;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every mission field below stays null when the activity was launched as a no-mission page.
 */
public class UnitySupportActivity extends UnityPlayerActivity {
    /**
     * filePath, sceneNum, bundleName and AutoStart come straight from the launch intent and are
     * passed back to Unity as one comma-joined string.
     */
    public String filePath = "";
    public String sceneNum = "";
    public String bundleName = "";
    /**
     * Set only by the two-argument SetIsAnswer and forwarded as arPhotoPath to the photo result
     * screen.
     */
    public String picturePath = "";
    public String AutoStart = "";
    /**
     * Static, so it holds the most recently created instance and outlives it.
     */
    public static Context mContext = null;
    /**
     * Static answer flag: reset in onCreate, set by SetIsAnswer, and read later by the handler and
     * the result broadcasts.
     */
    public static boolean isAnswer = false;
    private Timer mTimer;
    private TimerTask mTimerTask;
    /**
     * Remaining time in milliseconds, -1 when the caller sent none; it drops by 1000 per tick and
     * goes back to the caller when Back is pressed or on the no-mission broadcast.
     */
    private Long remain_time;
    /**
     * Chooses between the page-result broadcast and the full mission submit flow in
     * handleIsAnswer.
     */
    private boolean thisIsNoMission;

    // --- arImagingMission 변수 ---- [s]
    private String session;
    private String strPath;
    private String edu_code;
    private String team_code;
    private String mDBA_portfolio_url;
    private String mission_code;
    private String org_code;
    private String party_code;
    private String theme_type;
    private String edu_join_code;
    private String g_mission_status;
    private String war_mission_type;
    private String war_mission_title;
    /**
     * -1 when the extra is missing.
     */
    private int mServerType;
    private String downloadPrefixURL;
    private String prefixURL;

    private String qnaBodyImg;
    private String g_file_version;
    private String db_mission_code;

    /**
     * Every entry is appended to the string built in SendToUnityShareReport; null when the extra
     * is missing.
     */
    private ArrayList<String> mission_code_array;

    // --- arImagingMission 변수 ---- [e]

 	@Override
 	protected void onCreate(Bundle savedInstanceState) {
        // The flag is static, so a value left over from an earlier AR session must be cleared
        // here.
        isAnswer = false;
        Intent intent = getIntent();
        filePath = intent.getStringExtra("filePath");
        sceneNum = intent.getStringExtra("sceneNum");
        // bundleName must be present in the intent: the five arfgbind names below give portrait,
        // and any other name gives landscape.
        bundleName = intent.getStringExtra("bundleName");
        // Null when absent, which makes SendToUnityFilePathAndSceneName send three fields instead
        // of four.
        AutoStart = intent.getStringExtra("AutoStart");
        thisIsNoMission = intent.getBooleanExtra("ThisIsNoMission", false);

        // --- arImagingMission에서 필요한 data 수신 - [s]
        if (!bundleName.equals("arfgbind_viewer")
                && !bundleName.equals("arfgbind_ground")
                && !bundleName.equals("arfgbind_viewerground")
                && !bundleName.equals("arfgbind_ground2")
                && !bundleName.equals("arfgbind_ground3")) {
            // 가로로 화면고정 [s]
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            // 가로로 화면고정 [e]
        } else {
            // 세로로 화면고정 [s]
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            // 세로로 화면고정 [e]
        }
        // The -1 default means no time limit, because onResume starts the countdown only for
        // positive values.
        remain_time = intent.getLongExtra("remain_time", -1); // ijk_timer

        // Mission fields are read only in mission mode; the no-mission branch of handleIsAnswer
        // never uses them.
        if (!thisIsNoMission) {
            session = intent.getStringExtra("session");
            edu_code = intent.getStringExtra("edu_code");
            team_code = intent.getStringExtra("team_code");
            mDBA_portfolio_url = intent.getStringExtra("mDBA_portfolio_url");
            mission_code = intent.getStringExtra("mission_code");
            org_code = intent.getStringExtra("org_code");
            party_code = intent.getStringExtra("party_code");
            theme_type = intent.getStringExtra("theme_type");
            edu_join_code = intent.getStringExtra("edu_join_code");
            strPath = intent.getStringExtra("strPath");
            g_mission_status = intent.getStringExtra("g_mission_status");
            war_mission_type = intent.getStringExtra("war_mission_type");
            war_mission_title = intent.getStringExtra("war_mission_title");
            mServerType = intent.getIntExtra("mServerType", -1);
            downloadPrefixURL = intent.getStringExtra("downloadPrefixURL");
            prefixURL = intent.getStringExtra("prefixURL");
            qnaBodyImg = intent.getStringExtra("qnaBodyImg");
            g_file_version = intent.getStringExtra("g_file_version");
            db_mission_code = intent.getStringExtra("db_mission_code");
            mission_code_array = intent.getStringArrayListExtra("mission_code_array");
            CLog.d("ijk_dnp", "session : " + session + " /edu_code : " + edu_code + " /team_code : " + team_code
                    + " /mDBA_portfolio_url : " + mDBA_portfolio_url + " /mission_code : " + mission_code + " /party_code : " + party_code
                    + " /theme_type : " + theme_type + " /edu_join_code : " + edu_join_code + " /strPath : " + strPath + " /g_mission_status : " + g_mission_status
                    + " /war_mission_type : " + war_mission_type + " /war_mission_title : " + war_mission_title + " /mServerType : " + mServerType
                    + " /downloadPrefixURL : " + downloadPrefixURL + " /prefixURL : " + prefixURL + " /qnaBodyImg : " + qnaBodyImg + " /g_file_version : " + g_file_version
                    + " /db_mission_code : " + db_mission_code + " /mission_code_array : " + mission_code_array);
        }
        // --- arImagingMission에서 필요한 data 수신 - [e]
        mContext = this;
 		// Runs after the extras and orientation are set, so the no-title request in the base class
 		// still comes before the window is created.
 		super.onCreate(savedInstanceState);
 	}

    // --- remain_time receive to AR App for AR 시간제한 교육
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back returns the time still left under result code 779 and finishes; the key event is
        // still passed on to super afterwards.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent();
            intent.putExtra("remain_time_return", remain_time);
            setResult(779, intent);
            finish();
        }

        return super.onKeyDown(keyCode, event);
    }
    @Override
    protected void onPause() {
        super.onPause();
        // Only the timer is cancelled and remain_time is kept. A cancelled Timer cannot be
        // scheduled again, so onResume builds a new one.
        if (mTimer != null) {
            mTimer.cancel();
            CLog.d("ijk_timer", "ar - pause remain_time : " + remain_time);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Zero or -1 starts no countdown, so an expired or unlimited session stays as it is.
        if (remain_time > 0) {
            CLog.d("ijk_timer", "ar - resume remain_time : " + remain_time);
            mTimerTask = new TimerTask() {
                @Override
                public void run() {
                    // Runs on the Timer thread; for example 2500 becomes 1500, then 500, then
                    // -500, which is clamped to 0. The first run has no delay, so each resume
                    // takes off 1000 at once.
                    remain_time = remain_time - 1000;
                    if (remain_time <= 0) {
                        remain_time = 0L;
                    }
                    // The value goes to the main thread through handlerTimer rather than being
                    // used on the Timer thread.
                    Message msg = handlerTimer.obtainMessage();
                    msg.what = 1;
                    msg.obj = remain_time;
                    handlerTimer.sendMessage(msg);
                }
            };
            mTimer = new Timer();
            // Starts at once and repeats every 1000 ms until cancelled here or in onPause.
            mTimer.schedule(mTimerTask, 0, 1000);
        }
    }

    /**
     * Created during construction on the main thread, so its messages are handled there. Reaching
     * zero only stops the countdown; nothing else reacts to it here.
     */
    final Handler handlerTimer = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                Long rTime = (Long) msg.obj;
                CLog.d("ijk_timer", "ar -  rTime : " + rTime);
                if (rTime <= 0) {
                    mTimer.cancel();
                }
            }
        }
    };

 	/**
 	 * Sends "filePath,sceneNum,bundleName", with ",AutoStart" added when that extra was given, so
 	 * Unity must split on commas in this order.
 	 */
 	public void SendToUnityFilePathAndSceneName(String gameObjectName, String functionName) {
 		CLog.d("ijk_dnp", "AR is starting. SendToUnityFilePathAndSceneName is called filePath is " + filePath + " sceneNum is " + sceneNum + " bundleName is " + bundleName);
        if ( AutoStart == null ) {
            UnityPlayer.UnitySendMessage(gameObjectName, functionName, filePath + "," + sceneNum + "," + bundleName);
        } else {
            UnityPlayer.UnitySendMessage(gameObjectName, functionName, filePath+","+sceneNum+","+bundleName+","+AutoStart);
        }
 	}
 	
 	/**
 	 * Stores the answer and runs the same end-of-AR flow as the photo variant, but without a
 	 * picture path.
 	 */
 	public void SetIsAnswer(boolean isAns) { // AR에서 정답을 맞춘 경우, false인 경우 2번 호출되기도 함. 따라서 AR에서 Scene이 종료되는 부분에서 호출하는 것이 바람직할 것으로 보임.
 		isAnswer = isAns;
 		handleIsAnswer();
 	}
 	
 	/**
 	 * The path is kept for runARPhotoActivity, which the flow reaches only for war_mission_type
 	 * "8" with a true answer.
 	 */
 	public void SetIsAnswer(boolean isAns, String picPath) { // AR에서 촬영하기 의료사진(PHOTO 촬영) 미션을 수행한 경우
 		isAnswer = isAns;
 		picturePath = picPath;
        File file = new File(picPath);
 		handleIsAnswer();
 	}

 	/**
 	 * Creates the picture folder under external storage if it is missing and tells Unity its path.
 	 * mkdir creates only the last directory, so the soldelix parent must already exist.
 	 */
 	private void InternalStoragePath(String gameObjectName, String functionName){
 		// The path always ends with a slash, so Unity can add a file name to it directly.
 		String ext= Environment.getExternalStorageDirectory().getAbsolutePath() + "/soldelix/arpicture/";
 		File f = new File(ext);
 		if(!f.exists()){
 			// The result of mkdir is ignored; Unity gets the path either way.
 			f.mkdir();
 		}
 		UnityPlayer.UnitySendMessage(gameObjectName, functionName, ext);
 		
 	}

    /**
     * Only appends a slash, for example "ar_volanochemical" becomes "ar_volanochemical/"; nothing
     * is created on disk.
     */
    private void InternalStoragePath(String gameObjectName, String functionName, String arName){ // 사용례 : InternalStoragePath("BundleCtrl", "GetTmpStr", "ar_volanochemical");
        UnityPlayer.UnitySendMessage(gameObjectName, functionName, arName+"/");

    }

 	/**
 	 * Copies every mission extra, plus the photo path and the answer, to the result screen.
 	 * REORDER_TO_FRONT brings a running instance of that screen forward instead of stacking a new
 	 * one.
 	 */
 	private void runARPhotoActivity() {     // 사진촬영 미션 결과를 표시하는 화면을 생성
        Intent photoIntent = new Intent(this, CTWarMissionActivityPhotoAR.class);
        photoIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        photoIntent.putExtra("session", session);
        photoIntent.putExtra("edu_code", edu_code);
        photoIntent.putExtra("team_code", team_code);
        photoIntent.putExtra("mDBA_portfolio_url", mDBA_portfolio_url);
        photoIntent.putExtra("mission_code", mission_code);
        photoIntent.putExtra("org_code", org_code);
        photoIntent.putExtra("party_code", party_code);
        photoIntent.putExtra("theme_type", theme_type);
        photoIntent.putExtra("edu_join_code", edu_join_code);
        photoIntent.putExtra("strPath", strPath);
        photoIntent.putExtra("g_mission_status", g_mission_status);
        photoIntent.putExtra("war_mission_type", war_mission_type);
        photoIntent.putExtra("war_mission_title", war_mission_title);
        photoIntent.putExtra("mServerType", mServerType);
        photoIntent.putExtra("downloadPrefixURL", downloadPrefixURL);
        photoIntent.putExtra("prefixURL", prefixURL);
        photoIntent.putExtra("qnaBodyImg", qnaBodyImg);
        photoIntent.putExtra("g_file_version", g_file_version);
        photoIntent.putExtra("db_mission_code", db_mission_code);
        photoIntent.putExtra("arPhotoPath", picturePath);
        photoIntent.putExtra("isAnswer", isAnswer);
        startActivity(photoIntent);
	}

    /**
     * Main-thread receiver for the submit outcome: 1 means the server accepted it, 2 means a
     * multi-login status 444, and 3 means a network or server failure. Messages 1 and 3 both close
     * AR and differ only in successCallAPI, YES or NO.
     */
    final Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == 1) { // success
                CLog.d("ijk_dnp", "AR is ending. isAnswer is " + isAnswer);
                // Unity is told to quit before the result is broadcast to the activity that
                // started AR.
                UnityPlayer.UnitySendMessage("BundleCtrl", "WaitToQuitForJarManager", "tmpStr");
                // AR을 종료하고, AR중에 일어난 정오답 결과를 AR을 시작한 Activity로 전송
                Intent intent = new Intent("net.pelrolix.activity.unity.ar.mission.result"); // AndroidManifest.xml에 명기한 action 내역에 동일하게 명기되어 있어야 수신됨.
                intent.putExtra("isAnswer", isAnswer);
                intent.putExtra("successCallAPI", "YES");
                sendBroadcast(intent);
            } else if (msg.what == 2) { // multi login error
                Intent intent = new Intent(getApplicationContext(), AlertDialogMultiLoginActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // The status code 444 is passed on as the string "444".
                intent.putExtra("gcm_type", (new Integer(444)).toString());
                intent.putExtra("gcm_message", "");
                startActivity(intent);
            } else if (msg.what == 3) { // PelrolixAPI의 응답이 제대로 왔지만, 자료가 없는 경우네트워크실패
                CLog.d("ijk_dnp", "AR is ending. isAnswer is " + isAnswer);
                UnityPlayer.UnitySendMessage("BundleCtrl", "WaitToQuitForJarManager", "tmpStr");
                // AR을 종료하고, AR중에 일어난 정오답 결과를 AR을 시작한 Activity로 전송
                Intent intent = new Intent("net.pelrolix.activity.unity.ar.mission.result"); // AndroidManifest.xml에 명기한 action 내역에 동일하게 명기되어 있어야 수신됨.
                intent.putExtra("isAnswer", isAnswer);
                intent.putExtra("successCallAPI", "NO");
                sendBroadcast(intent);
            }
        }
    };

 	@SuppressWarnings("unchecked")
	private void handleIsAnswer() { // Answer Check Handler
 		// No-mission pages skip any server call and report on their own broadcast action, which
 		// also returns the time left.
 		if (thisIsNoMission) {
 			UnityPlayer.UnitySendMessage("BundleCtrl", "WaitToQuitForJarManager", "tmpStr");
 			Intent intent = new Intent("ict.suwon.unity.ar.page.result"); // AndroidManifest.xml에 명기한
            // action 내역에 동일하게 명기되어 있어야 수신됨.
 			intent.putExtra("isAnswer", isAnswer);
 			intent.putExtra("remain_time_return", remain_time);
 			sendBroadcast(intent);
 		} else {
 			if( isAnswer ) {
                // --- arImagingMission 사진촬영 미션 처리 [s]
                if (war_mission_type.equals("8")) {
                    runARPhotoActivity();
                } else {

                    // NO_TRY tells the receiver that nothing was submitted.
                    if (g_mission_status.equals("4")) {// 이미 치료에 성공한 정오답이 True 인 상태이므로 submit 되지 않도록 함.
                        CLog.d("ijk_dnp", "AR is ending. isAnswer is " + isAnswer);
                        UnityPlayer.UnitySendMessage("BundleCtrl", "WaitToQuitForJarManager", "tmpStr");
                        // AR을 종료하고, AR중에 일어난 정오답 결과를 AR을 시작한 Activity로 전송
                        Intent intent = new Intent("net.pelrolix.activity.unity.ar.mission.result"); // AndroidManifest.xml에 명기한 action 내역에 동일하게 명기되어 있어야 수신됨.
                        intent.putExtra("isAnswer", isAnswer);
                        intent.putExtra("successCallAPI", "NO_TRY"); // 더이상 치료하지 않는다.
                        sendBroadcast(intent);
                    } else {
                        // call impact db api #30을 호출하는 쓰레드
                        sendSubmitData();
                    }
                }
                // --- arImagingMission 사진촬영 미션 처리 [e]
            } else {
                // A wrong answer is never submitted; AR closes at once with NO_TRY.
                CLog.d("ijk_dnp", "AR is ending. isAnswer is " + isAnswer);
                UnityPlayer.UnitySendMessage("BundleCtrl", "WaitToQuitForJarManager", "tmpStr");
                // AR을 종료하고, AR중에 일어난 정오답 결과를 AR을 시작한 Activity로 전송
                Intent intent = new Intent("net.pelrolix.activity.unity.ar.mission.result"); // AndroidManifest.xml에 명기한 action 내역에 동일하게 명기되어 있어야 수신됨.
                intent.putExtra("isAnswer", isAnswer);
                intent.putExtra("successCallAPI", "NO_TRY"); // 더이상 치료하지 않는다.
                sendBroadcast(intent);
 			}
 		}
 	}


 	// call impact db api #30 [s]
    // impact db api #30 호출은 별도 쓰레드에서 처리
    @SuppressWarnings("unchecked")
    protected void sendSubmitData() {

        // The HTTP call runs off the main thread, and results come back only through handler
        // messages.
        Thread thread = new Thread(new Runnable() {
            protected ArrayList<String> mSelectedImgUrls = new ArrayList<String>();
            protected ArrayList<String> mSelectedThumbUrls = new ArrayList<String>();

            @Override
            public void run() {
                String returnValue = null;
                // urls
                mSelectedImgUrls.add(mDBA_portfolio_url);
                mSelectedThumbUrls.add(mDBA_portfolio_url);

                HTTP_Network httpNet = new HTTP_Network();
                // API number 30 with mResponseHandler attached; the response status is turned into
                // handler messages there.
                httpNet.nAPI = 30;
                httpNet.responseHandler = mResponseHandler;

                ArrayList<BasicNameValuePair> param = null;
                JSONArray jsonArray = null;
                JSONObject jsonobj = null;
                JSONObject jsonMasterobj = new JSONObject();

                try {
                    param = new ArrayList<BasicNameValuePair>();
                    param.add(new BasicNameValuePair("session", session));
                    param.add(new BasicNameValuePair("edu_code", edu_code));
                    param.add(new BasicNameValuePair("team_code", team_code));

                    jsonArray = new JSONArray();
                    for (int i = 0; i < mSelectedImgUrls.size(); i++){
                        jsonobj = new JSONObject();
                        try {
                            jsonobj.put("work_img", mSelectedImgUrls.get(i));
                            jsonobj.put("work_thum_img", mSelectedThumbUrls.get(i));
                            jsonArray.put(jsonobj);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    try {
                        jsonMasterobj.put("work_list", jsonArray);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // mission_data is sent as a JSON string and mission_desc is always empty.
                    param.add(new BasicNameValuePair("mission_data", jsonMasterobj.toString()));
                    param.add(new BasicNameValuePair("mission_desc", ""));
                    param.add(new BasicNameValuePair("mission_code", mission_code));
                    param.add(new BasicNameValuePair("org_code", org_code));
                    param.add(new BasicNameValuePair("party_code", party_code));
                    param.add(new BasicNameValuePair("theme_type", theme_type));
                    param.add(new BasicNameValuePair("edu_join_code", edu_join_code));
                } catch (Exception e) {
                    e.printStackTrace();
                }

                CLog.d("ijk_war","Submit parmas");
                // 네트워크가 사용가능하면, #30 (임무 수행) API 호출
                if ( PelrolixUtil.isNetworkAvailable(getApplicationContext())) {
                    returnValue = httpNet.requestPost(strPath, param); // impact db에 #30을 호출하되, response 처리하는 함수의 파라미터로 mResponseHandler를 전달
                } else {
                    returnValue = "http_error";
                }
                CLog.d("ijk_war", "Submit parmas returnValue is " + returnValue);
                // Only "http_error" raises message 3 here; every other outcome is left to the
                // messages sent by mResponseHandler.
                if (returnValue !=null && returnValue.equals("http_error")){
                    Message message = handler.obtainMessage();
                    message.what = 3;
                    handler.sendMessage(message);
                }
            } // run method
        });
        thread.start();
    }

    /**
     * Maps the HTTP status to a handler message: 444 gives 2, any other non-200 gives 3 and
     * throws, 200 with a body gives 1, and 200 without a body gives 3. The body is never read, and
     * null is always the return value.
     */
    ResponseHandler<String> mResponseHandler = new ResponseHandler<String>() {
        @Override
        public String handleResponse(HttpResponse response) throws ClientProtocolException, IOException {
            int nStateCode = response.getStatusLine().getStatusCode();
            CLog.d("ijk_war", "상태코드는 ? " + nStateCode);
            if (nStateCode == 444) { // multi login
                Message message = handler.obtainMessage();
                message.what = 2;
                handler.sendMessage(message);
                return null;
            }
            if (nStateCode != HttpStatus.SC_OK) {
                Message message = handler.obtainMessage();
                message.what = 3;
                handler.sendMessage(message);
                throw new ClientProtocolException("ijk_war Unexpected response status: " + nStateCode);
            }
            HttpEntity entity = response.getEntity();
            if (entity != null) {
                Message message = handler.obtainMessage();
                message.what = 1;
                handler.sendMessage(message);
            } else {
                if ( nStateCode == 444 ) { // multi login
                    Message message = handler.obtainMessage();
                    message.what = 2;
                    handler.sendMessage(message);
                } else {
                    Message message = handler.obtainMessage();
                    message.what = 3;
                    handler.sendMessage(message);
                }
            }
            return null;
        } // handleResponse method
    }; // mResponseHandler

    // 각종 unity와의 native간의 연동을 위한 함수 덧붙임 - [s]

    public void SendToUnityShareReport(String gameObjectName, String functionName) { // Ground에서 사용되는 Method
        Log.e("arfg_dbg", bundleName);
        // For any bundle other than these five, nothing is sent, and mission_code_array must be
        // non-null for the loop below.
        if ( bundleName.equals("arfgbind_viewer")			// For  Viewer
                || bundleName.equals("arfgbind_ground")
                || bundleName.equals("arfgbind_viewerground") 	// For TeamResult
                || bundleName.equals("arfgbind_ground2") || bundleName.equals("arfgbind_ground3")
                ) {
            // Six fixed fields, then every mission code, for example "S,E,T,O,P,J,m1,m2" for two
            // codes.
            String result = session + "," + edu_code + "," + team_code + "," + org_code + "," + party_code + "," + edu_join_code;

            for ( int i = 0; i < mission_code_array.size(); i++ ) {
                result += "," + mission_code_array.get(i);
            }
            CLog.d("ijk_arfgbind", "ground or viewer and  param is " + result);
            UnityPlayer.UnitySendMessage(gameObjectName, functionName, result);
        }
    }

    public void getAPIServerName(String gameObjectName, String functionName) {
        PelrolixConfig config = PelrolixConfig.instance();
        // Removes every "/JSP_API_3/" from the configured prefix, for example "x/JSP_API_3/"
        // becomes "x".
        String apiAddr = config.getPrefixURL().replaceAll("/JSP_API_3/", "");

        Log.e("arfg_dbg", "apiAddr is " + apiAddr);
        UnityPlayer.UnitySendMessage(gameObjectName, functionName, apiAddr);
    }

    /**
     * Turns the plain path into a file Uri so getBytes can read it through the ContentResolver.
     */
    public void copyToGallery(String sourcePath, String dest_filename)
    {
        Log.d("ijk_saf", "copyToGallery filePath is " + sourcePath);
        File picFile = new File(sourcePath);
        Uri sourceUri = Uri.fromFile(picFile);
        saveFileToGallery(sourceUri, dest_filename);
    }

    private String saveFileToGallery(Uri sourceUri, String dest_filename )
    {
        String filePath;
        ContentValues contentValue = new ContentValues();
        // Built from the public Pictures directory and the name, and returned as is whatever
        // happens below; the bytes go to the MediaStore row created next.
        filePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + "/" + dest_filename;
        contentValue.put(MediaStore.Images.Media.DISPLAY_NAME, dest_filename);
        contentValue.put(MediaStore.Images.Media.MIME_TYPE, "image/*");
        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ) {
            // On Android 10 and later the new row stays pending, hidden from other apps, until it
            // is set back to 0 after writing.
            contentValue.put(MediaStore.Images.Media.IS_PENDING, 1);
        }

        ContentResolver resolver = getContentResolver();
        // Creates the gallery row and returns its content Uri, which is opened for writing below.
        Uri item = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValue);
        byte[] inBytes;
        ParcelFileDescriptor pdf = null;
        try {
            pdf = resolver.openFileDescriptor(item, "w", null);
            if ( pdf == null ) {
                Log.d("ijk_saf", "saveFileToGallery null");
            } else {
                // The whole source file is read into memory before the write.
                inBytes = getBytes(sourceUri);
                FileOutputStream fos = new FileOutputStream(pdf.getFileDescriptor());
                fos.write(inBytes);
                fos.close();

                // Clearing the values means the update below changes only IS_PENDING.
                contentValue.clear();

                if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ) {
                    contentValue.put(MediaStore.Images.Media.IS_PENDING, 0);
                    resolver.update(item, contentValue, null, null);
                }
                // Asks the media scanner to index the file, passing the display name as the path.
                galleryAddPic(dest_filename);
            }
        } catch(FileNotFoundException e) {
            e.printStackTrace();
            Log.d("ijk_saf", "saveFileToGallery FileNotFoundException  : " + e.getLocalizedMessage());
        } catch ( Exception e ) {
            Log.d("ijk_saf", "saveFileToGallery FileOutputStream = : " + e.getMessage() );
        }

        return filePath;
    }

    /**
     * Reads the whole stream in 1024-byte chunks into memory; a 2500-byte file takes reads of
     * 1024, 1024 and 452 bytes and then gets -1.
     */
    public byte[] getBytes(Uri uri) throws IOException {
        ContentResolver cr = this.getContentResolver();
        InputStream is = cr.openInputStream(uri);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[1024];
        int n;

        while((n = is.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
        byte[] bytes = out.toByteArray();
        return bytes;
    }

    /**
     * The display name is passed to the scanner as a path; no callback is given, so the result of
     * the scan is not observed.
     */
    private void galleryAddPic(String dest_filename) { // display_name
        Log.d("ijk_saf", "galleryAddPic 갱신 : " + dest_filename);
        File file = new File(dest_filename);
        MediaScannerConnection.scanFile(this, new String[]{file.toString()}, null, null);
    }

}
