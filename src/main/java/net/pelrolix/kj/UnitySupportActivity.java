/*
 * Runs a Unity AR scene for either a mission or a standalone page, and reports the player's answer
 * back to the app. onCreate copies the launch extras into fields. The public methods that take
 * fromClass and functionName reply to Unity through UnityPlayer.UnitySendMessage. When SetIsAnswer
 * reports an answer, handleIsAnswer chooses one of three paths: a result broadcast, the AR photo
 * activity, or a background POST whose outcome arrives on handler as message 1, 2 or 3. While the
 * activity is resumed, a one-second Timer counts remain_time down, and the back key returns the
 * time left to the caller. A picture file can also be copied into the shared MediaStore image
 * collection.
 */
package net.pelrolix.kj;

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
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import net.pelrolix.activity.AlertDialogMultiLoginActivity;
import net.pelrolix.activity.CTWarMissionActivityPhotoAR;
import net.pelrolix.arfgbind.UnityPlayerActivity;
import net.pelrolix.util.CLog;
import net.pelrolix.util.PelrolixUtil;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.ResponseHandler;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UnitySupportActivity extends UnityPlayerActivity {
    public String filePath = "";// 유니티가 실행하기위해 필요한 manifest
    public String sceneNum = "";// 유니티가 실행하기위해 필요한 scene번호
    public String bundleName = "";// 유니티가 실행하기위해 필요한 bundle명
    /**
     * Filled only by the two-argument SetIsAnswer and forwarded by runARPhotoActivity as the
     * arPhotoPath extra.
     */
    public String picturePath = "";

    /**
     * Null when the caller sends no AutoStart extra; that null decides whether
     * SendToUnityFilePathAndSceneName sends three fields or four.
     */
    public String AutoStart = "";

    private String session;
    private String edu_code;
    private String team_code;
    private String mDBA_portfolio_url;
    private String mission_code;
    private String org_code;
    private String party_code;
    private String theme_type;
    private String edu_join_code;
    private String strPath;
    private String g_mission_status;
    private String war_mission_type;
    private String war_mission_title;
    private int mServerType;
    private String downloadPrefixURL;
    private String prefixURL;
    private String qnaBodyImg;
    private String g_file_version;
    private String db_mission_code;
    private ArrayList<String> mission_code_array;
    /**
     * When true, the mission extras are never read and handleIsAnswer uses the page-result
     * broadcast instead of the mission flow.
     */
    private boolean thisIsNoMission;

    /**
     * Milliseconds left. It is -1 when the extra is missing, and it is returned both on the back
     * key and in the page-result broadcast.
     */
    private Long remain_time;
    /**
     * Static, so it outlives this instance; onCreate resets it so a new run never starts with an
     * old answer.
     */
    public static boolean isAnswer;

    /**
     * Static handle to the latest instance, set before super.onCreate.
     */
    public static Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Clears any answer left over from an earlier run, since the field is static.
        isAnswer = false;

        Intent in = getIntent();
        filePath = in.getStringExtra("filePath");// 유니티가 실행하기위해 필요한 manifest
        sceneNum = in.getStringExtra("sceneNum");// 유니티가 실행하기위해 필요한 scene번호
        // Defaults to "" when the extra is absent, so the bundle-name comparisons below and in
        // SendToUnityShareReport always have a string to compare.
        bundleName = in.hasExtra("bundleName") ? in.getStringExtra("bundleName") : "";// 유니티가 실행하기위해 필요한 bundle명

        // getStringExtra gives null when AutoStart is absent, and that null is checked later.
        AutoStart = in.getStringExtra("AutoStart");

        thisIsNoMission = in.getBooleanExtra("ThisIsNoMission", false);

        // The five arfgbind bundles run in portrait and every other bundle in landscape. A caller
        // that sends no bundleName (a title with no bundle) gets "" here, so landscape. This bundle
        // list must stay the same as the one in SendToUnityShareReport.
        if (bundleName.equals("arfgbind_viewer")||bundleName.equals("arfgbind_ground")||bundleName.equals("arfgbind_viewerground")||bundleName.equals("arfgbind_ground2")||bundleName.equals("arfgbind_ground3")) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }else{
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        // With the default of -1 the check in onResume fails, so no countdown runs.
        remain_time = in.getLongExtra("remain_time", -1);
        // In no-mission mode every mission field stays null, so only the page-result path of
        // handleIsAnswer can use them safely.
        if (!thisIsNoMission) {
            session = in.getStringExtra("session");
            edu_code = in.getStringExtra("edu_code");
            team_code = in.getStringExtra("team_code");
            mDBA_portfolio_url = in.getStringExtra("mDBA_portfolio_url");
            mission_code = in.getStringExtra("mission_code");
            org_code = in.getStringExtra("org_code");
            party_code = in.getStringExtra("party_code");
            theme_type = in.getStringExtra("theme_type");
            edu_join_code = in.getStringExtra("edu_join_code");
            strPath = in.getStringExtra("strPath");
            g_mission_status = in.getStringExtra("g_mission_status");
            war_mission_type = in.getStringExtra("war_mission_type");
            war_mission_title = in.getStringExtra("war_mission_title");
            mServerType = in.getIntExtra("mServerType", -1);
            downloadPrefixURL = in.getStringExtra("downloadPrefixURL");
            prefixURL = in.getStringExtra("prefixURL");
            qnaBodyImg = in.getStringExtra("qnaBodyImg");
            g_file_version = in.getStringExtra("g_file_version");
            db_mission_code = in.getStringExtra("db_mission_code");
            mission_code_array = in.getStringArrayListExtra("mission_code_array");
            // The session value is printed as *** so it does not appear in the log.
            CLog.d("ijk_dnp","session : " + (session != null ? "***" : null) + " /edu_code : " + edu_code + " /team_code : " + team_code + " /mDBA_portfolio_url : " + mDBA_portfolio_url + " /mission_code : " + mission_code + " /party_code : " + party_code + " /theme_type : " + theme_type + " /edu_join_code : "
                    + edu_join_code + " /strPath : " + strPath + " /g_mission_status : " + g_mission_status + " /war_mission_type : " + war_mission_type + " /war_mission_title : " +war_mission_title + " /mServerType : " + mServerType + " /downloadPrefixURL : " + downloadPrefixURL + " /prefixURL : " + prefixURL + " /qnaBodyImg : " + qnaBodyImg
                    + " /g_file_version : " + g_file_version + " /db_mission_code : " + db_mission_code + " /mission_code_array : " + mission_code_array);
        }
        mContext = this;
        // All extras and the orientation are set before the base class's onCreate runs.
        super.onCreate(savedInstanceState);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        switch (keyCode) {

            case KeyEvent.KEYCODE_BACK:
                // The back key returns the time left in the countdown so the caller can carry the
                // timer on.
                Intent returnIntent = new Intent();
                returnIntent.putExtra("remain_time_return", remain_time);
                // The caller receives result code 779 whether or not the countdown ever ran.
                setResult(779, returnIntent);
                finish();
        }

        // The base handler still runs after finish().
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();


        // A cancelled java.util.Timer cannot be scheduled again, which is why onResume builds a
        // new Timer and TimerTask each time.
        if( mTimer != null ) {
            mTimer.cancel();
            CLog.d("ijk_timer","ar - pause remain_time : " + remain_time);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Only a positive remainder starts the countdown; a value of 0 or -1 leaves the timer off.
        if (remain_time > 0 ) {
            CLog.d("ijk_timer","ar - resume remain_time : " + remain_time);
            mTimerTask = new TimerTask() {
                @Override
                public void run() {
                    // Runs on the Timer thread, taking one 1000 ms tick off the total and clamping
                    // at 0.
                    remain_time = remain_time - 1000;
                    if ( remain_time <= 0 ) {
                        remain_time = 0l;
                    }

                    // The value is handed to handlerTimer, whose handleMessage runs on the thread
                    // that built the activity.
                    Message msg = handlerTimer.obtainMessage();
                    msg.what = 1;
                    msg.obj = remain_time;
                    handlerTimer.sendMessage(msg);
                }
            };

            mTimer = new Timer();
            // The delay of 0 means the first tick fires at once. For example, 2500 gives 1500,
            // then 500, then -500 clamped to 0, after which handlerTimer cancels the timer.
            mTimer.schedule( mTimerTask, 0, 1000 );
        }
    }

    /**
     * Only logs each tick and stops the Timer when a tick reports 0.
     */
    final Handler handlerTimer = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if( msg.what == 1) {
                Long rTime = (Long)msg.obj;
                CLog.d("ijk_timer","ar -  rTime : " + rTime);

                // Cancelling here ends the countdown. Both onPause and this handler may cancel the
                // same Timer.
                if ( rTime <= 0 ) {
                    mTimer.cancel();
                }
            }
        }
    };

    private Timer mTimer;
    private TimerTask mTimerTask;

    /**
     * Sends the launch data as one comma-joined string, for example "m,3,arfgbind_ground" or, with
     * AutoStart, "m,3,arfgbind_ground,X". An empty bundleName still leaves its separator, as in
     * "m,3,".
     */
    public void SendToUnityFilePathAndSceneName(String fromClass, String functionName) {
        CLog.d("ijk_dnp", "AR is starting. SendToUnityFilePathAndSceneName is called filePath is " + filePath + " sceneNum is " + sceneNum + " bundleName is " + bundleName);

        if(AutoStart==null){
            UnityPlayer.UnitySendMessage(fromClass, functionName, filePath + "," + sceneNum + "," + bundleName);
        }else{
            UnityPlayer.UnitySendMessage(fromClass, functionName, filePath + "," + sceneNum + "," + bundleName + "," +AutoStart);
        }

    }

    /**
     * Records the answer and runs the result flow at once; picturePath keeps its previous value.
     */
    public void SetIsAnswer(boolean isAnswer_)
    {
        isAnswer = isAnswer_;
        handleIsAnswer();
    }

    /**
     * Same as the one-argument form, but first stores the photo path that runARPhotoActivity
     * passes on.
     */
    public void SetIsAnswer(boolean isAnswer_, String _picturePath)
    {
        isAnswer = isAnswer_;
        picturePath = _picturePath;
        File file = new File(_picturePath);
        handleIsAnswer();
    }

    /**
     * Replies with a fixed folder under external storage, with a trailing slash.
     */
    private void InternalStoragePath(String fromClass, String functionName)
    {
        // The folder is made only one level deep with mkdir, so the parent soldelix folder must
        // already exist. Unity gets the path whether or not mkdir worked.
        String internalPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/soldelix/arpicture/";
        File file = new File(internalPath);

        if (!file.exists()) {
            file.mkdir();
        }

        UnityPlayer.UnitySendMessage(fromClass, functionName, internalPath);
    }

    /**
     * Replies with the given path plus a trailing slash, so "a/b" becomes "a/b/".
     */
    private void InternalStoragePath(String fromClass, String functionName, String param)
    {
        UnityPlayer.UnitySendMessage(fromClass, functionName, param + "/");
    }

    /**
     * Posts the mission work on a new thread so the network call stays off the UI thread. Results
     * reach the UI only as messages on handler.
     */
    protected void sendSubmitData()
    {
        new Thread(new Runnable(){
            public void run() {
        String returnValue = null;

        ArrayList<String> image = new ArrayList<String>();
        ArrayList<String> thumImage = new ArrayList<String>();

        HTTP_Network http_network = new HTTP_Network();
        // The API number and the response handler are set on the HTTP_Network object before
        // requestPost is called.
        http_network.nAPI = 30;
        http_network.responseHandler = mResponseHandler;

        JSONObject map = new JSONObject();
        JSONArray array = new JSONArray();

        List<NameValuePair> params = null;
        try {
            params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("session", session));
            params.add(new BasicNameValuePair("edu_code", edu_code));
            params.add(new BasicNameValuePair("team_code", team_code));

            // The portfolio URL is used as both the image and the thumbnail, so work_list always
            // holds exactly one entry.
            image.add(mDBA_portfolio_url);
            thumImage.add(mDBA_portfolio_url);

            for (int i = 0; i < image.size(); i++) {
                JSONObject obj = new JSONObject();
                try {
                    obj.put("work_img", image.get(i));
                    obj.put("work_thum_img", thumImage.get(i));

                    array.put(obj);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            try {
                map.put("work_list", array);
            } catch (JSONException e1) {
                e1.printStackTrace();
            }

            // With URL u this gives {"work_list":[{"work_img":"u","work_thum_img":"u"}]}.
            String mission_data = map.toString();
            params.add(new BasicNameValuePair("mission_data", mission_data));
            params.add(new BasicNameValuePair("mission_desc", ""));
            params.add(new BasicNameValuePair("mission_code", mission_code));
            params.add(new BasicNameValuePair("org_code", org_code));
            params.add(new BasicNameValuePair("party_code", party_code));
            params.add(new BasicNameValuePair("theme_type", theme_type));
            params.add(new BasicNameValuePair("edu_join_code", edu_join_code));
        } catch (Exception e) {
            e.printStackTrace();
        }

        CLog.d("ijk_war","Submit parmas");

        // With no network, the POST is skipped and the same "http_error" marker is used, which
        // leads to message 3.
        if (PelrolixUtil.isNetworkAvailable(getApplicationContext())) {
            returnValue = http_network.requestPost(strPath, params);
        } else {
            returnValue = "http_error";
        }

        CLog.d("ijk_war","Submit parmas returnValue is " + returnValue);

        // An "http_error" result is reported as message 3. Other results rely on mResponseHandler
        // to post the outcome.
        if (returnValue != null && returnValue.equals("http_error")) {
            Message msg = handler.obtainMessage();
            msg.what = 3;
            handler.sendMessage(msg);

        }
            }
        }).start();
    }

    /**
     * Maps the HTTP status to handler messages: 1 means success, 2 is the 444 case, and 3 is any
     * other failure.
     */
    ResponseHandler<String> mResponseHandler = new ResponseHandler<String>() {

        @Override
        public String handleResponse(HttpResponse res) throws IOException {

            // Only 200 with a body counts as success. A 444 sends message 2. Any other status that
            // is not 200 sends message 3 and then throws.
            int status = res.getStatusLine().getStatusCode();

            CLog.d("ijk_war","상태코드는 ? " + status);
            if ( status == HttpStatus.SC_OK ) {

                if ( res.getEntity() != null ) {
                    Message msg = handler.obtainMessage();
                    msg.what = 1;
                    handler.sendMessage(msg);
                } else {
                    if( status == 444 ) {
                        Message msg = handler.obtainMessage();
                        msg.what = 2;
                        handler.sendMessage(msg);
                    } else {
                        Message msg = handler.obtainMessage();
                        msg.what = 3;
                        handler.sendMessage(msg);
                    }
                }

            } else {
                if ( status == 444 ) {
                    Message msg = handler.obtainMessage();
                    msg.what = 2;
                    handler.sendMessage(msg);
                    return null;
                }
                Message msg = handler.obtainMessage();
                msg.what = 3;
                handler.sendMessage(msg);

                // The exception leaves handleResponse after message 3 is already queued, so the
                // failure reaches the UI before the caller of the handler sees the error.
                throw new ClientProtocolException("ijk_war Unexpected response status: " + status);
            }

            // Every path that does not throw returns null, so the response body is never read
            // here.
            return null;
        }

    };

    /**
     * Handles the three submit outcomes on the thread that built the activity. Messages 1 and 3
     * differ only in the successCallAPI value, YES or NO.
     */
    final Handler handler = new Handler() {
        public void handleMessage(Message msg) {

            if(msg.what == 1 ) {
                CLog.d("ijk_dnp","AR is ending. isAnswer is " + isAnswer);
                // Unity is told to shut down before the mission-result broadcast goes out.
                UnityPlayer.UnitySendMessage("BundleCtrl", "WaitToQuitForJarManager", "tmpStr");

                Intent intent = new Intent("net.pelrolix.activity.unity.ar.mission.result");
                intent.putExtra("isAnswer", isAnswer);
                intent.putExtra("successCallAPI", "YES");
                sendBroadcast(intent);

            } else if ( msg.what == 2 ) {
                Intent gcm_intent = new Intent(getApplicationContext(), AlertDialogMultiLoginActivity.class);
                // NEW_TASK is set because the activity is started from the application context
                // rather than from an Activity.
                gcm_intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                gcm_intent.putExtra("gcm_type", "444");
                gcm_intent.putExtra("gcm_message", "");
                startActivity(gcm_intent);
            } else if ( msg.what == 3 ) {
                CLog.d("ijk_dnp","AR is ending. isAnswer is " + isAnswer);
                UnityPlayer.UnitySendMessage("BundleCtrl", "WaitToQuitForJarManager", "tmpStr");

                Intent intent = new Intent("net.pelrolix.activity.unity.ar.mission.result");
                intent.putExtra("isAnswer", isAnswer);
                intent.putExtra("successCallAPI", "NO");
                sendBroadcast(intent);
            }
        }
    };

    /**
     * Passes every mission extra plus the photo path and the answer on to the photo activity.
     * mission_code_array and remain_time are not passed.
     */
    private void runARPhotoActivity() {
        Intent photoIntent = new Intent(this, CTWarMissionActivityPhotoAR.class);
        // REORDER_TO_FRONT brings an existing instance of the photo activity to the front instead
        // of stacking a new one.
        photoIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT );

        photoIntent.putExtra("session", session );
        photoIntent.putExtra("edu_code", edu_code );
        photoIntent.putExtra("team_code", team_code );
        photoIntent.putExtra("mDBA_portfolio_url", mDBA_portfolio_url );
        photoIntent.putExtra("mission_code", mission_code );
        photoIntent.putExtra("org_code", org_code );
        photoIntent.putExtra("party_code", party_code );
        photoIntent.putExtra("theme_type", theme_type );
        photoIntent.putExtra("edu_join_code", edu_join_code );
        photoIntent.putExtra("strPath", strPath );
        photoIntent.putExtra("g_mission_status", g_mission_status );
        photoIntent.putExtra("war_mission_type", war_mission_type );
        photoIntent.putExtra("war_mission_title", war_mission_title );
        photoIntent.putExtra("mServerType", mServerType );
        photoIntent.putExtra("downloadPrefixURL", downloadPrefixURL);
        photoIntent.putExtra("prefixURL", prefixURL);
        photoIntent.putExtra("qnaBodyImg", qnaBodyImg);
        photoIntent.putExtra("g_file_version", g_file_version);
        photoIntent.putExtra("db_mission_code", db_mission_code);
        photoIntent.putExtra("arPhotoPath", picturePath);
        photoIntent.putExtra("isAnswer", isAnswer );

        startActivity(photoIntent);
    }

    /**
     * In mission mode a correct answer leads to the photo screen when war_mission_type is "8".
     * Otherwise, if g_mission_status is "4", a NO_TRY broadcast is sent. In every remaining
     * correct case sendSubmitData runs. A wrong answer always broadcasts NO_TRY without any
     * network call.
     */
    private void handleIsAnswer()
    {
        // Standalone pages skip the mission logic and send isAnswer with the time left on a
        // separate action.
        if ( thisIsNoMission ) {
            UnityPlayer.UnitySendMessage("BundleCtrl", "WaitToQuitForJarManager", "tmpStr");
            Intent intent = new Intent("ict.suwon.unity.ar.page.result");
            intent.putExtra("isAnswer", isAnswer);
            intent.putExtra("remain_time_return", remain_time);
            sendBroadcast(intent);
        } else {

            if (isAnswer)// 정답일 경우
            {
                // equals is called on the field itself, so mission launches must supply
                // war_mission_type, and g_mission_status too when the type is not "8".
                if( war_mission_type.equals( "8" ) ) {
                    // 포토화면으로 전환.
                    runARPhotoActivity();
                } else if( g_mission_status.equals( "4" ) ) {
                    CLog.d("ijk_dnp","AR is ending. isAnswer is " + isAnswer);
                    UnityPlayer.UnitySendMessage("BundleCtrl", "WaitToQuitForJarManager", "tmpStr");

                    Intent intent = new Intent("net.pelrolix.activity.unity.ar.mission.result");
                    intent.putExtra("isAnswer", isAnswer);
                    intent.putExtra("successCallAPI", "NO_TRY");
                    sendBroadcast(intent);
                } else {
                    sendSubmitData();
                }
            } else {
                CLog.d("ijk_dnp","AR is ending. isAnswer is " + isAnswer);
                UnityPlayer.UnitySendMessage("BundleCtrl", "WaitToQuitForJarManager", "tmpStr");

                Intent intent = new Intent("net.pelrolix.activity.unity.ar.mission.result");
                intent.putExtra("isAnswer", isAnswer);
                intent.putExtra("successCallAPI", "NO_TRY");
                sendBroadcast(intent);
            }
        }
    }

    /**
     * Only the five arfgbind bundles get a reply; for any other bundle Unity receives nothing. The
     * reply is six session and code fields followed by each mission code, so two codes make eight
     * comma-separated fields.
     */
    public void SendToUnityShareReport( String fromClass, String functionName )
    {
        String paramStr = "";
        Log.e("holic46", bundleName);
        if (bundleName.equals("arfgbind_viewer") || bundleName.equals("arfgbind_ground") || bundleName.equals("arfgbind_viewerground")||bundleName.equals("arfgbind_ground2")||bundleName.equals("arfgbind_ground3")) {
            paramStr += session + "," + edu_code + "," + team_code + "," + org_code + "," + party_code + "," + edu_join_code;

            // mission_code_array comes from the launch extras, so it must have been sent for these
            // bundles.
            for ( int i = 0; i < mission_code_array.size(); i++ )
                paramStr += "," + mission_code_array.get( i );

            // the leading session value is masked in the log
            CLog.d("ijk_arfgbind", "ground or viewer and  param is ***" + paramStr.substring(paramStr.indexOf(',')));
            UnityPlayer.UnitySendMessage(fromClass, functionName, paramStr);
        }
    }

    public void getAPIServerName( String fromClass, String functionName )
    {
        // replaceAll removes every "/JSP_API_3/" in the configured prefix, so "X/JSP_API_3/"
        // becomes "X". The pattern has no regex special characters, so it matches literally.
        String apiAddr = PelrolixConfig.instance().getPrefixURL().replaceAll( "/JSP_API_3/", "" );
        Log.e("holic46", "apiAddr is " + apiAddr);

        UnityPlayer.UnitySendMessage(fromClass, functionName, apiAddr);
    }

    /**
     * Turns the path into a file URI and copies the file into the gallery under the given name.
     * The new path returned by saveFileToGallery is discarded.
     */
    public  void copyToGallery(String path, String name){
        Log.d("ijk_saf", "copyToGallery filePath is " + path);

        File file = new File(path);
        Uri fileUri = Uri.fromFile(file);
        saveFileToGallery(fileUri, name);
    }

    /**
     * Inserts a MediaStore image row, writes the source bytes into it, and then triggers a scan.
     * Errors are only logged. The returned path is built from the public Pictures folder, not from
     * the inserted row.
     */
    private String saveFileToGallery(Uri fileUri, String targetFileName) {
        ContentValues contentValues = new ContentValues();

        String newFileName =Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES) + "/" + targetFileName;

        contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, targetFileName);
        contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/*");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // On Android Q and later, IS_PENDING=1 hides the row from other apps until the write
            // finishes.
            contentValues.put(MediaStore.MediaColumns.IS_PENDING, 1);
        }
        final ContentResolver resolver = getContentResolver();
        Uri writeUri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
        try {
            ParcelFileDescriptor pfd = resolver.openFileDescriptor(writeUri, "w", null);
            if (pfd == null) {
                Log.d("ijk_saf", "saveFileToGallery null");
            } else {
                // The whole source file is read into memory before it is written out.
                byte[] inputData = getBytes(fileUri);
                FileOutputStream fos = new FileOutputStream(pfd.getFileDescriptor());
                fos.write(inputData);
                fos.close();
                // Clearing IS_PENDING after the stream is closed makes the finished image visible.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    contentValues.clear();
                    contentValues.put(MediaStore.MediaColumns.IS_PENDING, 0);
                    resolver.update(writeUri, contentValues, null, null);
                }

                galleryAddPic(targetFileName);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            Log.d("ijk_saf", "saveFileToGallery FileNotFoundException  : " + e.getLocalizedMessage());
        } catch (Exception e) {
            Log.d("ijk_saf", "saveFileToGallery FileOutputStream = : " + e.getMessage());
        }
        return newFileName;
    }

    /**
     * Reads the stream in 1024-byte chunks until read returns -1, then returns all the bytes as
     * one array; an empty file gives a zero-length array.
     */
    public byte[] getBytes(Uri uri) throws IOException {
        InputStream inputStream;
        inputStream = getContentResolver().openInputStream(uri);
        ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();
        int bufferSize = 1024;
        byte[] buffer = new byte[bufferSize];

        int len = 0;
        while ((len = inputStream.read(buffer)) != -1) {
            byteBuffer.write(buffer, 0, len);
        }
        return byteBuffer.toByteArray();
    }

    /**
     * Asks the media scanner to scan a File made from the given name, with no MIME type and no
     * completion callback.
     */
    private void galleryAddPic(String targetFileName) {
        Log.d("ijk_saf", "galleryAddPic 갱신 : " + targetFileName);
        MediaScannerConnection.scanFile(this,
                new String[]{new File(targetFileName).toString()}, null, null);
    }
}
