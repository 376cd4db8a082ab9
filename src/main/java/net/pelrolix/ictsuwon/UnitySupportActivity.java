/*
 * Hosts a Unity AR scene that is launched by an Intent and connects it to the Android side.
 * onCreate copies the launch extras into fields before super.onCreate runs. The public methods
 * send those values, joined by commas, to the Unity object and method named in their arguments,
 * and they also take in answers and copy images into the gallery. An answer goes through
 * handleIsAnswer, which either broadcasts a result, opens the photo submission screen, or posts
 * the work to the server on a background thread. That thread reports back as a numbered Message to
 * handler. A countdown in remain_time runs only while the activity is resumed, and it is handed
 * back on Back or in the no-mission broadcast.
 */
package net.pelrolix.ictsuwon;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.MediaScannerConnection;
import android.media.MediaScannerConnection.OnScanCompletedListener;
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
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.ResponseHandler;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UnitySupportActivity extends UnityPlayerActivity {

	/**
	 * These launch values are sent to Unity. AutoStart stays null when its extra is absent, and
	 * SendToUnityFilePathAndSceneName uses that to choose between a three-field and a four-field
	 * message.
	 */
	public String filePath = "";
	public String sceneNum = "";
	public String bundleName = "";
	public String picturePath = "";
	public String AutoStart = "";
	/**
	 * Static, so it outlives this instance. onCreate resets it to false on each launch, and both
	 * SetIsAnswer overloads set it before handleIsAnswer reads it.
	 */
	public static boolean isAnswer = false;
	/**
	 * When true, the mission extras are never read and handleIsAnswer only broadcasts the page
	 * result.
	 */
	private boolean thisIsNoMission = false;
	
	private TimerTask	 mTimerTask;
	private Timer		 mTimer;
	/**
	 * Milliseconds left, counted down in steps of 1000. It is -1 when no "remain_time" extra was
	 * given, which keeps onResume from starting the timer.
	 */
	private Long 		 remain_time;
	
	// mission에 필요한 파라미터들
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
	private String downloadPrefixURL;
	private String prefixURL;
	private String qnaBodyImg;
	private String g_file_version;
	private String db_mission_code;
	/**
	 * Static reference to the most recently created instance, set in onCreate.
	 */
	public static Context mContext;
	private int mServerType;
  /**
   * Read only by SendToUnityShareReport, which appends each code in order.
   */
  private ArrayList<String> mission_code_array;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    // Reset here because the static flag would otherwise keep the previous launch's answer.
	    isAnswer = false;
		Intent intent = getIntent();
		// 가져갈 필요가 있는 데이터들은 여기서 받는다.
		filePath = intent.getStringExtra("filePath");
		sceneNum = intent.getStringExtra("sceneNum");
		bundleName = intent.getStringExtra("bundleName");
		AutoStart = intent.getStringExtra("AutoStart");
		// true면 mission이 없이 바로 unity로 실행하는 것.
		thisIsNoMission = intent.getBooleanExtra("ThisIsNoMission", false);

		// ict 아리 번들 지도용
		if (bundleName.equals("arfgbind_viewer") || bundleName.equals("arfgbind_ground")
        || bundleName.equals("arfgbind_viewerground") || bundleName.equals("arfgbind_ground2")
        || bundleName.equals("arfgbind_ground3")) {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}		
		else {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}

	    remain_time = intent.getLongExtra("remain_time", -1);
		
		// war mission 실행인 경우... 이 값이 넘어온 경우는, AR 후 웹서버에 바로 데이터를 보내야 한다.
		if(thisIsNoMission == false){
			session = intent.getStringExtra("session");
			edu_code = intent.getStringExtra("edu_code");
			team_code = intent.getStringExtra("team_code");
			mDBA_portfolio_url = intent.getStringExtra("mDBA_portfolio_url");
			mission_code = intent.getStringExtra("mission_code"); // AR단계 하나의 mission_code... court에서는 array로 받는다.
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

			CLog.d("ijk_dnp", "edu_code : " + edu_code +
					" /team_code : " + team_code + " /mDBA_portfolio_url : "+ mDBA_portfolio_url +
					" /mission_code : " + mission_code + " /party_code : " + party_code +
					" /theme_type : " + theme_type + " /edu_join_code : " + edu_join_code +
					" /strPath : " + strPath + " /g_mission_status : " + g_mission_status +
					" /war_mission_type : " + war_mission_type + " /war_mission_title : " + war_mission_title +
					" /mServerType : " + mServerType + " /downloadPrefixURL : "+ downloadPrefixURL + 
					" /prefixURL : " + prefixURL + " /qnaBodyImg : " + qnaBodyImg + 
					" /g_file_version : " + g_file_version + " /db_mission_code : " + db_mission_code +
					" /mission_code_array : " + mission_code_array );
      }
		
		// All fields and mContext are set before super.onCreate runs, so anything the superclass
		// starts sees them already filled.
		mContext = this;
		super.onCreate(savedInstanceState);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)	{
		// Back hands the unspent remain_time to the caller with result code 779 and finishes. The
		// key event is still passed to the superclass afterwards.
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			Intent mIntent = new Intent();
			mIntent.putExtra("remain_time_return", remain_time);
			setResult(779, mIntent);
			finish();
		}
		return super.onKeyDown(keyCode,event);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Cancelling stops the ticks while paused, so no time is spent in the background. onResume
		// builds a fresh Timer and task, since a cancelled java.util.Timer cannot be scheduled
		// again.
		if(mTimer != null){
			mTimer.cancel();
			CLog.d("ijk_timer", "ar - pause remain_time : " + remain_time);
		}
	}	

	@Override
	protected void onResume() {
		super.onResume();
		// The timer starts only when time is left. The first tick runs at once (delay 0), so each
		// resume takes 1000 off immediately. For example, 3500 becomes 2500, 1500 and 500, then 0
		// after -500 is clamped, and handlerTimer then cancels the timer.
		if(remain_time > 0){
			CLog.d("ijk_timer", "ar - resume remain_time : " + remain_time);
	        mTimerTask = new TimerTask() { public void run() {

	        remain_time -= 1000;
	        if(remain_time <= 0)
	        	remain_time = (long) 0;
	        
	        // The tick runs on the Timer's own thread, so the value is posted to handlerTimer to
	        // be handled on the thread that created that handler.
	        Message msg = handlerTimer.obtainMessage();
	        msg.what = 1;
	        msg.obj = remain_time;
	        handlerTimer.sendMessage(msg);
	        }};	
	        mTimer = new Timer();
	        mTimer.schedule(mTimerTask, 0, 1000);
		}
	}

	/**
	 * Created with the no-argument constructor in a field initializer, so it is bound to the
	 * looper of the thread that constructs the activity. It only logs and stops the Timer once the
	 * posted value reaches 0.
	 */
	final Handler handlerTimer = new Handler(){
		public void handleMessage(Message msg) {

			if(msg.what == 1){
				Long rTime = (Long) msg.obj;
				CLog.d("ijk_timer", "ar -  rTime : " + rTime);
				
				if(rTime <= 0){
					mTimer.cancel();
				}
			}
		}
	};	
	
	// 접속 횟수 잘못된 것을 따로 응답 받게 하기 위한 ResponseHandler 객체 생성
	ResponseHandler<String> mResponseHandler = new ResponseHandler<String>() {
		
 	    public String handleResponse(final HttpResponse response)
                throws IOException {
 	    	int status = response.getStatusLine().getStatusCode();
 	    	
 	    	CLog.d("ijk_war", "상태코드는 ? " + status);
 	        // A 444 is reported as the multi-login case (what = 2). Any other non-200 status is
 	        // reported as a failure (what = 3) and then thrown. The status == 444 branch below can
 	        // only run when the status is 200.
 	        if (status == 444) {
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
 	        }
 	        // With status 200, a present body posts success (what = 1). A missing body falls to
 	        // the else branch, which posts failure (what = 3).
 	        HttpEntity entity = response.getEntity();
 	        if (entity != null) {
 	        	Message msg = handler.obtainMessage();
				msg.what = 1;
	  			handler.sendMessage(msg);	
 	        	
	        }else {
	        	if(status == 444){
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
	 * Background callers reach Unity and the UI only through these messages. Codes 1 and 3 both
	 * tell BundleCtrl to wait to quit and broadcast the mission result with successCallAPI "YES"
	 * or "NO". Code 2 opens the multi-login dialog.
	 */
	final Handler handler = new Handler(){
		public void handleMessage(Message msg) {

			if(msg.what == 1){
				CLog.d("ijk_dnp", "AR is ending. isAnswer is " + isAnswer);
		    	UnityPlayer.UnitySendMessage("BundleCtrl", "WaitToQuitForJarManager", "tmpStr");
          Intent intent =  new Intent("net.pelrolix.activity.unity.ar.mission.result");
			    intent.putExtra("isAnswer", isAnswer);
			    intent.putExtra("successCallAPI", "YES");
          sendBroadcast(intent);
			}
			else if(msg.what == 2){

		    	Intent mIntent = new Intent(getApplicationContext(), AlertDialogMultiLoginActivity.class);
		    	// NEW_TASK is added because the Intent is built on the application context rather
		    	// than on this activity.
		    	mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				mIntent.putExtra("gcm_type", "444");
				mIntent.putExtra("gcm_message", "");
		    	startActivity(mIntent);
			}
			else if(msg.what == 3){
				CLog.d("ijk_dnp", "AR is ending. isAnswer is " + isAnswer);
				UnityPlayer.UnitySendMessage("BundleCtrl", "WaitToQuitForJarManager", "tmpStr");
        Intent intent =  new Intent("net.pelrolix.activity.unity.ar.mission.result");
			  intent.putExtra("isAnswer", isAnswer);
			  intent.putExtra("successCallAPI", "NO");
        sendBroadcast(intent);
				
			}
		}
	};


    /**
     * Joins the launch values with commas, for example "path,2,bundle", or "path,2,bundle,1" when
     * AutoStart was given, and sends them to the named Unity object and method.
     */
    public void SendToUnityFilePathAndSceneName(String obj,String func)
    {
    	CLog.d("ijk_dnp", "AR is starting. SendToUnityFilePathAndSceneName is called filePath is " +
    			filePath + " sceneNum is " + sceneNum + " bundleName is " + bundleName);
    	// 지도 번들에서 사용되고 phtot ar에서 안쓰이므로, 수정.... 
    	// 이전에 사용하던 것이므로, null이면 예전방식이다. (param이 3개이면,)
    	if(AutoStart == null)
    		UnityPlayer.UnitySendMessage(obj,func,filePath + "," + sceneNum + "," + bundleName);
    	else
    		UnityPlayer.UnitySendMessage(obj,func,filePath + "," + sceneNum + "," + bundleName + "," + AutoStart);
    }


    /**
     * Records the answer and dispatches it at once through handleIsAnswer.
     */
    public void SetIsAnswer(boolean set) {
    	isAnswer = set;
    	handleIsAnswer();
    }
    
    /**
     * Also keeps the picture path, which runARPhotoActivity forwards as "arPhotoPath" when the
     * photo mission screen opens.
     */
    public void SetIsAnswer(boolean set, String filePath) {
        this.isAnswer = set;
        picturePath = filePath;
        File picture = new File(picturePath);
        handleIsAnswer();        
    }
    	
    /**
     * Sends Unity the arpicture folder path under external storage, with a trailing slash. mkdir
     * creates only the last folder level, and the path is sent whatever mkdir returns.
     */
    private void InternalStoragePath(String Obj,String func)
    {
    	String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/soldelix/arpicture/";

    	File folder = new File(path);

 
    	if(!folder.exists()){ // doesn't ex
    	    folder.mkdir(); // make folder
    	} 
    	UnityPlayer.UnitySendMessage(Obj, func,path); 
    }
    
    /**
     * Sends only the given number followed by a slash, so "3" becomes "3/".
     */
    private void InternalStoragePath(String Obj,String func,String num)
    {
    	UnityPlayer.UnitySendMessage(Obj, func, num +"/"); 
    }
    
    // 서버에 접속 하고 응답 결과 처리
    protected void sendSubmitData(){

        // The request runs on a new thread because Android forbids network calls on the main
        // thread. Outcomes return to the main thread through handler.
        new Thread(new Runnable() { 
	        public void run() { 
	        	
		    	ArrayList<String> work_list_array = new ArrayList();
		        ArrayList<String> thum_list_array = new ArrayList();
		        
		        HTTP_Network post = new HTTP_Network();
		        post.nAPI = 30;
		        post.responseHandler = mResponseHandler;
		        
		        JSONObject passMission = new JSONObject(); 
		        JSONArray workList = new JSONArray();
		        ArrayList<NameValuePair> pairs = null; 

		        try{
		        	pairs = new ArrayList<NameValuePair>();
		        	pairs.add(new BasicNameValuePair("session", session));
		        	pairs.add(new BasicNameValuePair("edu_code", edu_code));
		        	pairs.add(new BasicNameValuePair("team_code", team_code));
		        	// One work entry is sent, with the portfolio URL used as both image and
		        	// thumbnail. This gives mission_data such as
		        	// {"work_list":[{"work_img":U,"work_thum_img":U}]}.
		        	work_list_array.add(mDBA_portfolio_url);
		        	thum_list_array.add(mDBA_portfolio_url);
		        	JSONObject work_list = null;

		        	for(int i = 0 ; i < work_list_array.size() ; i++){
		        		work_list = new JSONObject();
		        		try {
		                    	work_list.put("work_img", work_list_array.get(i));
		                    	work_list.put("work_thum_img", thum_list_array.get(i));

		                    	workList.put(work_list);
		                } 
		                catch (JSONException e) {
		                    e.printStackTrace();
		                }

		        	}		

		            try {
		            	passMission.put("work_list", workList);
		            } 
		            catch (JSONException e) {
		                e.printStackTrace();
		            }		            

		            pairs.add(new BasicNameValuePair("mission_data", passMission.toString()));
		            pairs.add(new BasicNameValuePair("mission_desc", ""));
		            pairs.add(new BasicNameValuePair("mission_code", mission_code));
		            pairs.add(new BasicNameValuePair("org_code", org_code));
		            pairs.add(new BasicNameValuePair("party_code", party_code));
		            pairs.add(new BasicNameValuePair("theme_type", theme_type));
		            pairs.add(new BasicNameValuePair("edu_join_code", edu_join_code));
				} catch (Exception e) {
					e.printStackTrace();
				} 

		        String returnValue = null;
		        CLog.d("ijk_war", "Submit parmas");
		        
		        // With no network the request is skipped and treated like an "http_error" reply,
		        // which posts what = 3. Any other return value posts nothing here.
		        if(PelrolixUtil.isNetworkAvailable(getApplicationContext()))
		        	returnValue = post.requestPost(strPath, pairs);
		        else
		        	returnValue = "http_error";
		        		        
		        CLog.d("ijk_war", "Submit parmas returnValue is " + returnValue);

		        if(returnValue != null &&  returnValue.equals("http_error")){
        			Message msg = handler.obtainMessage();
        			msg.what = 3;
	                
        			handler.sendMessage(msg);
		        }
	        } 
	    }).start(); 
		        	
    }

    /**
     * Opens the photo AR submission screen with every mission extra plus the picture path and
     * answer. REORDER_TO_FRONT brings an existing instance of that screen forward instead of
     * stacking a new one.
     */
    private void runARPhotoActivity(){
    	
        Intent intent = new Intent(UnitySupportActivity.this, CTWarMissionActivityPhotoAR.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        
	    intent.putExtra("session", session);
		intent.putExtra("edu_code", edu_code);
		intent.putExtra("team_code", team_code);
		intent.putExtra("mDBA_portfolio_url", mDBA_portfolio_url);
		intent.putExtra("mission_code", mission_code);
		intent.putExtra("org_code", org_code);
		intent.putExtra("party_code", party_code);
		intent.putExtra("theme_type", theme_type);
		intent.putExtra("edu_join_code", edu_join_code);
		intent.putExtra("strPath", strPath);
		intent.putExtra("g_mission_status", g_mission_status);
		intent.putExtra("war_mission_type", war_mission_type);
		intent.putExtra("war_mission_title", war_mission_title);
		intent.putExtra("mServerType", mServerType);
		intent.putExtra("downloadPrefixURL", downloadPrefixURL);
		intent.putExtra("prefixURL", prefixURL);
		intent.putExtra("qnaBodyImg", qnaBodyImg);
		intent.putExtra("g_file_version", g_file_version);
		intent.putExtra("db_mission_code", db_mission_code);
    	
		intent.putExtra("arPhotoPath", picturePath);
		intent.putExtra("isAnswer", isAnswer);

    	startActivity(intent);    	
    }
    
    
    /**
     * Decides what an answer leads to. Without a mission, it only broadcasts the page result with
     * the remaining time. With a mission and isAnswer true, it opens the photo screen when
     * war_mission_type is "8", broadcasts "NO_TRY" when g_mission_status is "4", and otherwise
     * submits to the server. With isAnswer false, it broadcasts "NO_TRY" and submits nothing.
     */
    private void handleIsAnswer(){

        if (thisIsNoMission){
            // Unity is told to wait to quit here and in both "NO_TRY" branches. In the submission
            // branch, handler sends that message for outcomes 1 and 3, and the photo screen branch
            // does not send it.
            UnityPlayer.UnitySendMessage("BundleCtrl", "WaitToQuitForJarManager", "tmpStr");
            Intent intent =  new Intent("ict.suwon.unity.ar.page.result");
        	intent.putExtra("isAnswer", isAnswer);
        	intent.putExtra("remain_time_return", remain_time);
          sendBroadcast(intent);
        }else{
        	if (isAnswer) {
        		// photo ar미션이면 무조건 제출을 해야하므로, 제출화면을 실행한다.
        		if(war_mission_type.equals("8")){
        			runARPhotoActivity();
        			
        		}else if(g_mission_status.equals("4")){
        			CLog.d("ijk_dnp", "AR is ending. isAnswer is " + isAnswer);
        			UnityPlayer.UnitySendMessage("BundleCtrl", "WaitToQuitForJarManager", "tmpStr");
        			Intent intent =  new Intent("net.pelrolix.activity.unity.ar.mission.result");
        			intent.putExtra("isAnswer", isAnswer);
			        intent.putExtra("successCallAPI", "NO_TRY");
              sendBroadcast(intent);
        		}else{
        			// 웹서버에 제출 바로 한다.
        			sendSubmitData();	    		
        		}

        	} else {
    			CLog.d("ijk_dnp", "AR is ending. isAnswer is " + isAnswer);
    			UnityPlayer.UnitySendMessage("BundleCtrl", "WaitToQuitForJarManager", "tmpStr");
    			Intent intent =  new Intent("net.pelrolix.activity.unity.ar.mission.result");
    			intent.putExtra("isAnswer", isAnswer);
			    intent.putExtra("successCallAPI", "NO_TRY");
          sendBroadcast(intent);
        	}
        }
    }

    /*****************************
     * ICT 산업공학 지도 관련
     *****************************/
    public void SendToUnityShareReport(String obj,String func)
    {
      String param = "";
    	Log.e("holic46", bundleName);
      // ict 아리 번들 지도용
    	if (bundleName.equals("arfgbind_viewer") || bundleName.equals("arfgbind_ground")
          || bundleName.equals("arfgbind_viewerground") || bundleName.equals("arfgbind_ground2")
          || bundleName.equals("arfgbind_ground3")) {
    		param = session +","+edu_code+","+team_code+","+org_code+","+party_code+","+edu_join_code;
        for (int i = 0 ; i < mission_code_array.size() ; i++) {
          param += "," + mission_code_array.get(i);
        }
    		CLog.d("ijk_arfgbind", "ground or viewer and  mission_code_array is " + mission_code_array);
    		UnityPlayer.UnitySendMessage(obj,func, param);
    	}
    }


    /**
     * 산업공학에서 찍을 사진을 앨범에서 선택하는 경우 서버를 구별하기 위한 API 서버 이름을 유니티로 보내기 위해서 호출됨.
     */
    public void getAPIServerName(String Obj,String func){

        String apiAddr = PelrolixConfig.instance().getPrefixURL();
        // replaceAll treats its argument as a regex, but this one has no special characters, so
        // every literal "/JSP_API_3/" is removed. For example, "X/JSP_API_3/" becomes "X".
        apiAddr = apiAddr.replaceAll("/JSP_API_3/", "");
        Log.e("holic46", "apiAddr is " + apiAddr);
        UnityPlayer.UnitySendMessage(Obj, func, apiAddr);
    }


  /**
   * 지도 => 사용자 갤러리로 사진 저장 브릿지
   */
  public void copyToGallery(String imgPath, String fileName) {
    // Turns the path into a file Uri so getBytes can read it through the ContentResolver. The path
    // that saveFileToGallery returns is discarded.
    Log.d("ijk_saf", "copyToGallery filePath is " + imgPath);
    File targetFile = new File(imgPath);
    Uri uri = Uri.fromFile(targetFile);
    saveFileToGallery(uri, fileName);
  }

  /**
   * 저장소 제거를 위한 갤러리 사진 추가
   */
  private String saveFileToGallery(Uri copyFilePath, String copyFileFullPath) {
    // Returns a Pictures path built from the name alone, whether or not the insert or the write
    // succeeds. Failures are only logged.
    String storagePath = "";
    ContentValues values = new ContentValues();
    storagePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + "/" + copyFileFullPath;
    values.put(MediaStore.Images.Media.DISPLAY_NAME, copyFileFullPath);
    values.put(MediaStore.Images.Media.MIME_TYPE, "image/*");

    // On API 29 and later the new row is marked pending, so it stays hidden from other apps until
    // the bytes are written. The flag is cleared once the write below finishes.
    if (Build.VERSION.SDK_INT >= 29) {
      values.put(MediaStore.Images.Media.IS_PENDING, 1);
    }

    ContentResolver resolver = getContentResolver();
    Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

    try {
      ParcelFileDescriptor pfd = resolver.openFileDescriptor(uri, "w", null);

      if (pfd == null) {
        Log.d("ijk_saf", "saveFileToGallery null");
      } else {
        // The whole source file is read into memory before any of it is written.
        byte[] buff = getBytes(copyFilePath);
        FileOutputStream fos = new FileOutputStream(pfd.getFileDescriptor());
        fos.write(buff);
        fos.close();

        if (Build.VERSION.SDK_INT >= 29) {
          values.clear();
          values.put(MediaStore.Images.Media.IS_PENDING, 0);
          resolver.update(uri, values, null, null);
        }

        // The scan is given copyFileFullPath, which is the display name, not storagePath.
        galleryAddPic(copyFileFullPath);
      }
    } catch (FileNotFoundException e) {
      e.printStackTrace();
      Log.d("ijk_saf", "saveFileToGallery FileNotFoundException  : " + e.getLocalizedMessage());
    } catch (Exception e2) {
      Log.d("ijk_saf", "saveFileToGallery FileOutputStream = : " + e2.getMessage());
    }

    return storagePath;
  }

  /**
   * Reads the whole stream into a byte array in 1024-byte chunks. A 2500-byte file reads as 1024,
   * 1024 and 452 bytes before read returns -1.
   */
  public byte[] getBytes(Uri copyFilePath) throws IOException {
    InputStream inputStream = getContentResolver().openInputStream(copyFilePath);
    ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();
    byte[] buffer1 = new byte[1024];

    int len;
    while ((len = inputStream.read(buffer1)) != -1) {
      byteBuffer.write(buffer1, 0, len);
    }
    return byteBuffer.toByteArray();
  }
  /**
   * 미디어 스캐닝 중 해당 이미지를 갤러리에 표시
   */
  private void galleryAddPic(String path1) {
    Log.d("ijk_saf", "galleryAddPic 갱신 : " + path1);
    // Passing null MIME types lets the scanner infer the type from the file, and the null listener
    // means there is no completion callback.
    MediaScannerConnection.scanFile(this, new String[]{new File(path1).toString()}, (String[]) null, (OnScanCompletedListener) null);
  }


}
