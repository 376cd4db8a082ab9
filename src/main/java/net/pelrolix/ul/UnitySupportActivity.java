/*
 * Hosts a Unity AR scene for either a mission or a non-mission page, reading its settings from the
 * launching Intent and passing them to Unity through public methods that Unity calls by name. When
 * Unity reports a result through SetIsAnswer, handleIsAnswer takes one of four paths: broadcast a
 * page result, open the AR photo activity, broadcast a mission result without a server call, or
 * post the work to the server on a background thread. The server response becomes a message code
 * on handler, which either broadcasts the mission result with a success flag or opens the
 * multi-login alert. A countdown in remain_time ticks once per second while the activity is
 * resumed and goes back to the caller when the back key finishes it.
 */
package net.pelrolix.ul;

import android.annotation.SuppressLint;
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

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.ResponseHandler;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class UnitySupportActivity extends UnityPlayerActivity {
	
	/**
	 * Filled from Intent extras in onCreate, so each is null when its extra is absent; the first
	 * three are joined by commas for Unity in SendToUnityFilePathAndSceneName.
	 */
	public String filePath = "";
	public String sceneNum = "";
	public String bundleName = "";
	/**
	 * Set only by the two-argument SetIsAnswer and forwarded to the photo activity as arPhotoPath.
	 */
	public String picturePath = "";
	public String AutoStart = "";
	/**
	 * When true, the mission fields below are never read from the Intent and stay null, and
	 * handleIsAnswer takes the page-result branch.
	 */
	private boolean thisIsNoMission;
	/**
	 * Milliseconds left, since each timer tick takes off 1000; -1 when the extra is missing, which
	 * keeps onResume from starting a countdown.
	 */
	private Long remain_time;
	
	/**
	 * These mission fields are read only when thisIsNoMission is false; mServerType is -1 if its
	 * extra is absent on that path.
	 */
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
	
	/**
	 * Appended in order to the share-report string sent to Unity, so it must be non-null whenever
	 * that report is requested.
	 */
	private ArrayList<String> mission_code_array;

	/**
	 * A fresh Timer and task are built in each onResume that has time left, and the current Timer
	 * is cancelled in onPause.
	 */
	private Timer mTimer;
    private TimerTask mTimerTask;
	
	/**
	 * Static so it outlives the instance; reset to false on each onCreate, set by SetIsAnswer and
	 * read when the result is broadcast.
	 */
	public static boolean isAnswer = false;
	public static Context mContext;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// Extras are read and the orientation is requested before super.onCreate runs.
		Intent receiveIntent;
		isAnswer = false;
		receiveIntent = getIntent();
		
		filePath = receiveIntent.getStringExtra("filePath");
		sceneNum = receiveIntent.getStringExtra("sceneNum");
		bundleName = receiveIntent.getStringExtra("bundleName");
		AutoStart = receiveIntent.getStringExtra("AutoStart");
		thisIsNoMission = receiveIntent.getBooleanExtra("ThisIsNoMission", false);

		// The bundleName extra must be present, since equals is called on it directly. These five
		// names get portrait and every other name gets landscape; SendToUnityShareReport checks
		// the same list, so the two must stay in step.
		if(bundleName.equals("arfgbind_viewer") || bundleName.equals("arfgbind_ground") || bundleName.equals("arfgbind_viewerground") || bundleName.equals("arfgbind_ground2") || bundleName.equals("arfgbind_ground3")) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}

		// A default of -1 means no countdown; only a positive value starts the timer in onResume.
		remain_time = receiveIntent.getLongExtra("remain_time", -1);

		if (!thisIsNoMission) {
			session = receiveIntent.getStringExtra("session");
			edu_code = receiveIntent.getStringExtra("edu_code");
			team_code = receiveIntent.getStringExtra("team_code");
			mDBA_portfolio_url = receiveIntent.getStringExtra("mDBA_portfolio_url");
			mission_code = receiveIntent.getStringExtra("mission_code");
			org_code = receiveIntent.getStringExtra("org_code");
			party_code = receiveIntent.getStringExtra("party_code");
			theme_type = receiveIntent.getStringExtra("theme_type");
			edu_join_code = receiveIntent.getStringExtra("edu_join_code");
			strPath = receiveIntent.getStringExtra("strPath");
			g_mission_status = receiveIntent.getStringExtra("g_mission_status");
			war_mission_type = receiveIntent.getStringExtra("war_mission_type");
			war_mission_title = receiveIntent.getStringExtra("war_mission_title");
			mServerType = receiveIntent.getIntExtra("mServerType", -1);
			downloadPrefixURL = receiveIntent.getStringExtra("downloadPrefixURL");
			prefixURL = receiveIntent.getStringExtra("prefixURL");
			qnaBodyImg = receiveIntent.getStringExtra("qnaBodyImg");
			g_file_version = receiveIntent.getStringExtra("g_file_version");
			db_mission_code = receiveIntent.getStringExtra("db_mission_code");
			mission_code_array = receiveIntent.getStringArrayListExtra("mission_code_array");

			// the session token is not written to the log
			CLog.d("ijk_dnp","session : <hidden> /edu_code : " + edu_code + " /team_code : " + team_code + " /mDBA_portfolio_url : " + mDBA_portfolio_url + " /mission_code : " + mission_code
					+ " /party_code : " + party_code + " /theme_type : " + theme_type + " /edu_join_code : " + edu_join_code + " /strPath : " + strPath
					+ " /g_mission_status : " + g_mission_status + " /war_mission_type : " + war_mission_type + " /war_mission_title : " + war_mission_title
					+ " /mServerType : " + mServerType + " /downloadPrefixURL : " + downloadPrefixURL + " /prefixURL : " + prefixURL + " /qnaBodyImg : "
					+ qnaBodyImg + " /g_file_version : " + g_file_version
					+ " /db_mission_code : " + db_mission_code 
					+ " /mission_code_array : " + mission_code_array);
		}

		mContext = this;
		
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {       
        // Back hands the current remaining time to the caller under result code 779 before
        // finishing; for example, launched with 60000 after five ticks, the caller receives 55000.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
        	Intent sendIntent = new Intent();
        	sendIntent.putExtra("remain_time_return", remain_time);
        	setResult(779, sendIntent);
        	finish();
        }  
        return super.onKeyDown(keyCode, event);  
    }
	
	@Override
	protected void onPause() {
		
		// A cancelled Timer cannot be scheduled again, which is why onResume always builds a new
		// one.
		super.onPause();
		
		if (mTimer != null) {
			mTimer.cancel();
			CLog.d("ijk_timer", "ar - pause remain_time : " + remain_time);
		}
	}
	
	@Override
    protected void onResume() {
		
		super.onResume();
		
		// Unboxes remain_time, so zero and the -1 default both skip the countdown.
		if (remain_time > 0 ) {
			CLog.d("ijk_timer", "ar - resume remain_time : " + remain_time);
			mTimerTask = new TimerTask()
	        {
	            @Override
	            public void run()
	            {
	                // Runs on the Timer thread and clamps at zero; for example 2500 becomes 1500,
	                // then 500, then 0 instead of -500. Because the first run has no delay, each
	                // resume takes off a second at once.
	                remain_time = remain_time - 1000;
	                
	                if ( remain_time <= 0 )
	                	remain_time = (long)0;
	                
	                // The new value is posted as message 1 so handlerTimer sees it on the thread
	                // that created the handler.
	                Message msg = handlerTimer.obtainMessage();
	                msg.what = 1;
	                msg.obj = remain_time;
	                handlerTimer.sendMessage(msg);
	            }
	        };

	
			mTimer = new Timer();
	        mTimer.schedule(mTimerTask, 0 , 1000);
		}
	}
	
	/**
	 * Created with the no-argument Handler constructor during construction of the activity, so it
	 * handles messages on that thread's Looper.
	 */
	final Handler handlerTimer = new Handler() {
		@Override
		public void handleMessage(Message msg) {
 
			if (msg.what == 1) {
				Long rTime = (Long)msg.obj;
				CLog.d("ijk_timer", "ar -  rTime : " + rTime);
				// Once the value reaches zero the timer is cancelled and remain_time stays at 0.
				if ( rTime <= 0 )
					mTimer.cancel();
			}
		};
	};
    
    //---------------[Public Functions(Called in Unity SendMessage function)]---------------//
    
    public void SendToUnityFilePathAndSceneName(String objName, String funcName)
    {
    	// Unity receives "filePath,sceneNum,bundleName", with ",AutoStart" added as a fourth field
    	// only when that extra was given.
    	CLog.d("ijk_dnp","AR is starting. SendToUnityFilePathAndSceneName is called" + " filePath is " + filePath + " sceneNum is " + sceneNum + " bundleName is " + bundleName);

    	if ( AutoStart == null )
    		UnityPlayer.UnitySendMessage(objName, funcName, filePath+","+sceneNum+","+bundleName);
    	else
    		UnityPlayer.UnitySendMessage(objName, funcName, filePath+","+sceneNum+","+bundleName+","+AutoStart);
    }
    
    public void SetIsAnswer(boolean _isAnswer)
    {
    	// The flag is stored before routing because handleIsAnswer and the later broadcasts read
    	// the static field, not the argument.
    	isAnswer = _isAnswer;
    	
    	handleIsAnswer();
    }
    
    public void SetIsAnswer(boolean _isAnswer, String _picPath)
    {
    	isAnswer = _isAnswer;
    	// Stored so runARPhotoActivity can forward it if the mission goes to the photo path.
    	picturePath = _picPath;

    	new File(picturePath);
    	
    	handleIsAnswer();
    }
    
    private void InternalStoragePath(String objName, String funcName)
    {
    	String rString = "";
    	// Creates only the last folder level with mkdir. If the parent "soldelix" folder does not
    	// exist, the call fails without notice and the path is still sent to Unity.
    	String filePath_ar = Environment.getExternalStorageDirectory().getAbsolutePath() + "/soldelix/arpicture/";
    	
		File mFolder = new File(filePath_ar);
		if (!mFolder.exists()) {
			mFolder.mkdir();
		}
        
    	// The path ends with a slash so Unity can append a file name directly.
    	rString = filePath_ar;
    	
    	UnityPlayer.UnitySendMessage(objName, funcName, rString);
    }
    
    private void InternalStoragePath(String objName, String funcName, String label)
    {
    	String rString = "";
    	// Sends the label with a slash added, for example "abc" becomes "abc/", without touching
    	// the file system.
    	String filePath_ar = label + "/";
    	
    	rString = filePath_ar;
    	UnityPlayer.UnitySendMessage(objName, funcName, rString);
    }
    
    //---------------[Private Functions]---------------//
    
	protected void sendSubmitData() {

		// The post runs on its own thread, since Android forbids network calls on the main thread;
		// results come back to the main thread through handler messages.
		Thread sendThread = new Thread(new Runnable() {
			// 수행할 작업
			@Override
			public void run() {
				ArrayList<String> work_img = new ArrayList<String>();
				ArrayList<String> work_thum_img = new ArrayList<String>();

				final HTTP_Network httpNetwork = new HTTP_Network();
				httpNetwork.nAPI = 30;
				// Success is reported only by message 1, which only mResponseHandler sends.
				httpNetwork.responseHandler = mResponseHandler;
				JSONObject mission_data = new JSONObject();
				JSONArray work_list = new JSONArray();
				ArrayList<NameValuePair> params = null;
				try {
					params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("session", session));
					params.add(new BasicNameValuePair("edu_code", edu_code));
					params.add(new BasicNameValuePair("team_code", team_code));

			    	// Both lists hold a single entry, the portfolio URL, so work_list becomes one
			    	// object using that URL for both the full and the thumbnail image.
			    	work_img.add(mDBA_portfolio_url);
			    	work_thum_img.add(mDBA_portfolio_url);

					for (int i = 0; i < work_img.size(); i++) {
						JSONObject work = new JSONObject();
						try {
							work.put("work_img", work_img.get(i));
							work.put("work_thum_img", work_thum_img.get(i));
							work_list.put(work);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					
					try {
						mission_data.put("work_list", work_list);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
					// The work list goes as JSON text in one form field, for example
					// {"work_list":[{"work_img":U,"work_thum_img":U}]} for a URL U.
					params.add(new BasicNameValuePair("mission_data", mission_data.toString()));
					params.add(new BasicNameValuePair("mission_desc", ""));
					params.add(new BasicNameValuePair("mission_code", mission_code));
					params.add(new BasicNameValuePair("org_code", org_code));
					params.add(new BasicNameValuePair("party_code", party_code));
					params.add(new BasicNameValuePair("theme_type", theme_type));
					params.add(new BasicNameValuePair("edu_join_code", edu_join_code));
				} catch (Exception e) {
					e.printStackTrace();
				}

				String returnValue = null;
				CLog.d("ijk_war", "Submit parmas");
				// Without a network the request is skipped and "http_error" leads to message 3, so
				// Unity still quits and the broadcast carries NO.
				if (PelrolixUtil.isNetworkAvailable(getApplicationContext())) {
					returnValue = httpNetwork.requestPost(strPath, params);
				} else {
					returnValue = "http_error";
				}

				CLog.d("ijk_war", "Submit parmas returnValue is " + returnValue);
				// Any other value, null included, sends no message from this thread.
				if (null != returnValue) {
					if (returnValue.equals("http_error")) {
						Message msg = handler.obtainMessage();
						msg.what = 3;
						handler.sendMessage(msg);
					}
				}
			}
		});

		sendThread.start();
	}
    
    ResponseHandler<String> mResponseHandler  = new ResponseHandler<String>() {

		@Override
		public String handleResponse(HttpResponse response) throws IOException {
			// A 444 status sends message 2. Any other status but 200 sends message 3 and then
			// throws. Because of that, the 444 check in the 200 branch below can never match.
			int status = response.getStatusLine().getStatusCode();
			
			CLog.d("ijk_war", "상태코드는 ? " + status);
			
			if (status == 444) {
				// 444: already logged in on another device
				Message msg = handler.obtainMessage();
				msg.what = 2;
				handler.sendMessage(msg);
				return null;
			}
			if (status != HttpStatus.SC_OK) {
				Message msg = handler.obtainMessage();
				msg.what = 3;
				handler.sendMessage(msg);
				throw new ClientProtocolException("ijk_war Unexpected response status: " + status);
			} else {
			    // A 200 response with an entity sends message 1; a 200 response without an entity
			    // falls through to message 3.
			    if (response.getEntity() != null) {
			    	Message msg = handler.obtainMessage();
			    	msg.what = 1;
			    	handler.sendMessage(msg);
			    } else {
			    	if (status == 444) {
			    		// 444: already logged in on another device
			    		Message msg = handler.obtainMessage();
				    	msg.what = 2;
				    	handler.sendMessage(msg);
			    	} else {
			    		Message msg = handler.obtainMessage();
				    	msg.what = 3;
				    	handler.sendMessage(msg);
			    	}
			    }
			}

			// The response body is never read, and every path that does not throw returns null.
			return null;
		}
	};
    
    /**
     * Codes 1 and 3 both tell the BundleCtrl object in Unity to quit and broadcast the mission
     * result, differing only in successCallAPI; code 2 opens the multi-login alert instead.
     */
    @SuppressLint("HandlerLeak")
    final Handler handler = new Handler() {
    	@Override
    	public void handleMessage(Message msg) {
    		if (msg.what == 1) {

		        CLog.d("ijk_dnp","AR is ending. isAnswer is " + isAnswer);
		        UnityPlayer.UnitySendMessage("BundleCtrl", "WaitToQuitForJarManager", "tmpStr");

		        // Receivers of this action read isAnswer and successCallAPI, which across this
		        // file takes the values YES, NO or NO_TRY.
		        Intent intent = new Intent("net.pelrolix.activity.unity.ar.mission.result");
		        intent.putExtra("isAnswer", isAnswer);
		        intent.putExtra("successCallAPI", "YES");
		        sendBroadcast(intent);
		        
	    	} else if (msg.what == 2){
    			Intent intent = new Intent(getApplicationContext(), AlertDialogMultiLoginActivity.class);
        		// The new-task flag is needed because the activity is started from the application
        		// context, not from an activity.
        		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    			intent.putExtra("gcm_type", "444");
    			intent.putExtra("gcm_message", "");
    			startActivity(intent);
	    	} else if (msg.what == 3) {
	    		CLog.d("ijk_dnp","AR is ending. isAnswer is " + isAnswer);
		        UnityPlayer.UnitySendMessage("BundleCtrl", "WaitToQuitForJarManager", "tmpStr");

		        Intent intent = new Intent("net.pelrolix.activity.unity.ar.mission.result");
		        intent.putExtra("isAnswer", isAnswer);
		        intent.putExtra("successCallAPI", "NO");
		        sendBroadcast(intent);
	    	}
    	};
   	};
   	
   	private void runARPhotoActivity() {
   		// REORDER_TO_FRONT brings an existing instance of the photo activity to the front of its
   		// task instead of stacking a new one.
   		Intent resultIntent = new Intent(this, CTWarMissionActivityPhotoAR.class);
   		resultIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
   		resultIntent.putExtra("session", session);
   		resultIntent.putExtra("edu_code", edu_code);
   		resultIntent.putExtra("team_code", team_code);
   		resultIntent.putExtra("mDBA_portfolio_url", mDBA_portfolio_url);
   		resultIntent.putExtra("mission_code", mission_code);
   		resultIntent.putExtra("org_code", org_code);			
   		resultIntent.putExtra("party_code", party_code);
   		resultIntent.putExtra("theme_type", theme_type);
   		resultIntent.putExtra("edu_join_code", edu_join_code);
   		resultIntent.putExtra("strPath", strPath);
   		resultIntent.putExtra("g_mission_status", g_mission_status);
   		resultIntent.putExtra("war_mission_type", war_mission_type);
   		resultIntent.putExtra("war_mission_title", war_mission_title);
   		resultIntent.putExtra("mServerType", mServerType);
   		resultIntent.putExtra("downloadPrefixURL", downloadPrefixURL);
   		resultIntent.putExtra("prefixURL", prefixURL);
   		resultIntent.putExtra("qnaBodyImg", qnaBodyImg);
   		resultIntent.putExtra("g_file_version", g_file_version);
   		resultIntent.putExtra("db_mission_code", db_mission_code);

   		// The path comes from the two-argument SetIsAnswer; after the one-argument form it is
   		// still the empty default.
   		resultIntent.putExtra("arPhotoPath", picturePath);

   		resultIntent.putExtra("isAnswer", isAnswer);

   		startActivity(resultIntent);
   	}
   	
   	private void handleIsAnswer() {
   		// Choice of path, for a mission answered correctly: war_mission_type "8" opens the photo
   		// activity; otherwise g_mission_status "4" broadcasts NO_TRY, and any other status posts
   		// to the server. A wrong answer always broadcasts NO_TRY. For answered missions, both
   		// strings must be non-null.
   		if (thisIsNoMission) {

   	        UnityPlayer.UnitySendMessage("BundleCtrl", "WaitToQuitForJarManager", "tmpStr");

   	        // The page result uses its own action and returns the remaining time instead of a
   	        // successCallAPI value.
   	        Intent intent = new Intent("ict.suwon.unity.ar.page.result");
   	        
   	        intent.putExtra("isAnswer", isAnswer);
   	        intent.putExtra("remain_time_return", remain_time);
   	        sendBroadcast(intent);
   			
   		} else {
   			if (isAnswer) {
   				if (war_mission_type.equals("8")) {
   					runARPhotoActivity();
   				} else {
   					if (g_mission_status.equals("4")) {
   				        CLog.d("ijk_dnp","AR is ending. isAnswer is " + isAnswer);
   					    UnityPlayer.UnitySendMessage("BundleCtrl", "WaitToQuitForJarManager", "tmpStr");

   					    Intent intent = new Intent("net.pelrolix.activity.unity.ar.mission.result");
   					    intent.putExtra("isAnswer", isAnswer);
   					    intent.putExtra("successCallAPI", "NO_TRY");
   					    sendBroadcast(intent);
   					} else {
   						sendSubmitData();
   					}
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
   	
   	public void SendToUnityShareReport(String objName, String funcName) {

        Log.e("holic46", bundleName);
    	// Only the five arfgbind bundles get a reply; for any other name Unity receives no
    	// callback.
    	if(bundleName.equals("arfgbind_viewer") || bundleName.equals("arfgbind_ground") || bundleName.equals("arfgbind_viewerground") || bundleName.equals("arfgbind_ground2") || bundleName.equals("arfgbind_ground3")) {
    		// Fields go in a fixed order followed by each mission code, for example
    		// "s,e,t,o,p,j,m1,m2" with two codes; Unity must split them in the same order.
    		String param = session + "," + edu_code + "," + team_code + "," + org_code + "," + party_code + ","      + edu_join_code;

    		for(int i = 0; i < mission_code_array.size(); i++){
                param = param + "," + mission_code_array.get(i);
    		}
    		// the leading session token is left out of the log
    		CLog.d("ijk_arfgbind", "ground or viewer and  param is " + param.substring(param.indexOf(',') + 1));
    		UnityPlayer.UnitySendMessage(objName, funcName, param);
    	}
    }
   	
   	public void getAPIServerName(String objName, String funcName) {
		String header = PelrolixConfig.instance().getPrefixURL();
		// Every occurrence of "/JSP_API_3/" is removed, so a prefix ending in that segment is sent
		// without it and without a trailing slash.
		header = header.replaceAll("/JSP_API_3/", "");

		Log.e("holic46", "apiAddr is " + header);

		UnityPlayer.UnitySendMessage(objName, funcName, header);
   	}

	public void copyToGallery(String getFilepath, String getOutputFilename) {
		Log.d("ijk_saf", "copyToGallery filePath is " + getFilepath);
		// 이미지를 외부저장소에 옮길때 사용
		Uri cache = Uri.fromFile(new File(getFilepath));
		// The source is wrapped as a file URI so getBytes can read it through the content
		// resolver; the path returned by saveFileToGallery is discarded.
		saveFileToGallery(cache, getOutputFilename);
	}

	// 사진 갤러리에 저장하기
	private String saveFileToGallery(Uri origin, String fileName) {
		// Builds a MediaStore row from the name and a generic image type; the returned path is
		// built from the Pictures folder and the name, not from the inserted URI.
		ContentValues values = new ContentValues();
		Context mContext = this;
		String path = Environment
				.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
				+ "/" + fileName;

		values.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);
		values.put(MediaStore.MediaColumns.MIME_TYPE, "image/*");
		// From Android Q on, the row is marked pending while it is written so other apps do not
		// see a half-written image.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
			values.put(MediaStore.Images.Media.IS_PENDING, 1);
		}

		ContentResolver contentResolver = mContext.getContentResolver();
		Uri uri = contentResolver.insert(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

		try {
			ParcelFileDescriptor pdf = contentResolver.openFileDescriptor(uri,
					"w", null);
			if (pdf == null) {
				Log.d("ijk_saf", "saveFileToGallery null");
			} else {
				// The whole source is read into memory before the write.
				byte[] input = getBytes(origin);
				FileOutputStream fos = new FileOutputStream(
						pdf.getFileDescriptor());
				fos.write(input);
				fos.close();

				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
					values.clear();
					// Clearing the pending flag makes the finished image visible to other apps.
					values.put(MediaStore.Images.Media.IS_PENDING, 0);
					contentResolver.update(uri, values, null, null);
				}

				// The scan is given the bare file name, not the full path.
				galleryAddPic(fileName);
			}

		} catch (FileNotFoundException e) {
			// Failures are logged only; the caller still gets the path.
			e.printStackTrace();
			Log.d("ijk_saf",
					"saveFileToGallery FileNotFoundException  : "
							+ e.getLocalizedMessage());
		} catch (Exception e) {
			Log.d("ijk_saf",
					"saveFileToGallery FileOutputStream = : " + e.getMessage());

		}
		return path;
	}

	public byte[] getBytes(Uri uri) throws IOException {
		// Reads in 1024-byte chunks until read returns -1, so the whole content ends up in one
		// array held in memory.
		InputStream iStream = getContentResolver().openInputStream(uri);
		ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();
		int bufferSize = 1024;
		byte[] buffer = new byte[bufferSize];

		int len = 0;
		while ((len = iStream.read(buffer)) != -1) {
			byteBuffer.write(buffer, 0, len);
		}
		return byteBuffer.toByteArray();

	}

	private void galleryAddPic(String fileName) {
		Log.d("ijk_saf", "galleryAddPic 갱신 : " + fileName);
		// No scan callback is given, so the result of the scan is not reported back here.
		MediaScannerConnection.scanFile(this,
				new String[] { new File(fileName).toString() }, null, null);
	}
}
