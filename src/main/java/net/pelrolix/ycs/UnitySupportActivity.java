/*
 * Hosts a Unity AR scene and ties it to the app's mission flow. onCreate reads the launch intent
 * (bundle name, scene data, optional mission fields and a time budget) before the Unity parent
 * starts, and Unity then pulls that data back through public methods that answer with comma-joined
 * strings via UnitySendMessage. When Unity reports a result through SetIsAnswer, handleIsAnswer
 * either broadcasts the outcome, opens the AR photo screen, or posts the mission on a background
 * thread, whose HTTP reply becomes handler messages that broadcast success or failure on the main
 * thread. A Timer counts remain_time down in one-second steps while the activity is resumed, and
 * the Back key hands what is left back to the caller.
 */
package net.pelrolix.ycs;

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

public class UnitySupportActivity extends UnityPlayerActivity {
	
	/**
	 * Static, so it outlives a single instance; onCreate resets it to false and SetIsAnswer sets
	 * it before any result is broadcast or forwarded.
	 */
	public static boolean isAnswer = false;
	
	public String filePath	    = "";
	public String sceneNum	    = "";
	public String bundleName    = "";	
	public String picturePath   = "";
	/**
	 * When the intent has no AutoStart extra this is null, and SendToUnityFilePathAndSceneName
	 * then sends three fields instead of four.
	 */
	public String AutoStart	    =  "";
	
	// ar photo 생성 전에 생기는 항목
	private String session									;
	private String edu_code									;
	private String team_code								;
	private String mDBA_portfolio_url						;
	private String mission_code								;
	private String org_code									;
	private String party_code								;
	private String theme_type								;
	private String edu_join_code							;
	private String strPath									;
	private String g_mission_status							;
	private String war_mission_type							;
	private String war_mission_title						;
	private int mServerType									;
	private String downloadPrefixURL						;
	private String prefixURL								;
	private String qnaBodyImg								;
	private String g_file_version                           ;
	
	private String db_mission_code                          ;	
	private ArrayList<String> mission_code_array            ;	
	
	/**
	 * True means no mission fields are read in onCreate and handleIsAnswer only broadcasts the
	 * page result with the remaining time.
	 */
	private boolean thisIsNoMission							;
	/**
	 * Remaining time in milliseconds; defaults to -1 when the extra is missing, which keeps
	 * onResume from starting the countdown.
	 */
	private Long remain_time								; 

	public static Context mContext;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The static flag would otherwise keep the previous AR session's answer.
		isAnswer = false;
		
		Intent intent = getIntent();
		filePath	  = intent.getStringExtra("filePath");	
		sceneNum 	  = intent.getStringExtra("sceneNum");
		bundleName    = intent.getStringExtra("bundleName");
		AutoStart	  = intent.getStringExtra("AutoStart");		
		thisIsNoMission = intent.getBooleanExtra("ThisIsNoMission", false);		
		// bundleName must be present in the intent, since equals is called on it; this same set of
		// five names is checked again in SendToUnityShareReport.
		if (bundleName.equals("arfgbind_viewer") || bundleName.equals("arfgbind_ground") || bundleName.equals("arfgbind_viewerground") || 
                bundleName.equals("arfgbind_ground2") || bundleName.equals("arfgbind_ground3"))
        {
            /* use orientation portrait */
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		else
        {
            /* use orientation landscape */
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
		
		// Read for both mission and no-mission launches, because both the Back key and the
		// no-mission result return it.
		remain_time = intent.getLongExtra("remain_time", -1);
		// The mission fields below are only filled here, so war_mission_type, g_mission_status and
		// mission_code_array stay null for no-mission launches.
		if(thisIsNoMission == false) {
			session							   = intent.getStringExtra("session");
			edu_code		                   = intent.getStringExtra("edu_code");
			team_code		                   = intent.getStringExtra("team_code");
			mDBA_portfolio_url                 = intent.getStringExtra("mDBA_portfolio_url");
			mission_code                       = intent.getStringExtra("mission_code");
			org_code                           = intent.getStringExtra("org_code");
			party_code                         = intent.getStringExtra("party_code");
			theme_type                         = intent.getStringExtra("theme_type");
			edu_join_code                      = intent.getStringExtra("edu_join_code");
			strPath	                           = intent.getStringExtra("strPath");
			g_mission_status	               = intent.getStringExtra("g_mission_status");
			war_mission_type	               = intent.getStringExtra("war_mission_type");
			war_mission_title                  = intent.getStringExtra("war_mission_title");
			mServerType                        = intent.getIntExtra("mServerType", -1);
			downloadPrefixURL                  = intent.getStringExtra("downloadPrefixURL");
			prefixURL                          = intent.getStringExtra("prefixURL");
			qnaBodyImg                         = intent.getStringExtra("qnaBodyImg");
			g_file_version                     = intent.getStringExtra("g_file_version");
			db_mission_code                    = intent.getStringExtra("db_mission_code");
			mission_code_array                 = intent.getStringArrayListExtra("mission_code_array");
			CLog.d("ijk_dnp", "edu_code : "             + edu_code                   +
							 " /team_code : "           + team_code                  +
				             " /mDBA_portfolio_url : "  + mDBA_portfolio_url
				                                        + " /mission_code : "        + mission_code
				                                        + " /party_code : "          + party_code
				                                        + " /theme_type : "          + theme_type
				                                        + " /edu_join_code : "       + edu_join_code
				                                        + " /strPath : "             + strPath
				                                        + " /g_mission_status : "    + g_mission_status
				                                        + " /war_mission_type : "    + war_mission_type
				                                        + " /war_mission_title : "   + war_mission_title
				                                        + " /mServerType : "         + mServerType
				                                        + " /downloadPrefixURL : "   + downloadPrefixURL
				                                        + " /prefixURL : "           + prefixURL
				                                        + " /qnaBodyImg : "          + qnaBodyImg
					                                    + " /g_file_version : "      + g_file_version
				                                        + " /db_mission_code : "     + db_mission_code
				                                        + " /mission_code_array : "  + mission_code_array
				             );				  				
		}
		// Orientation and all fields are set before the parent onCreate runs, so they are ready
		// when the Unity player starts.
		mContext = this;
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back returns the remaining time under result code 779 and finishes, then still falls
		// through to the parent handler.
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {			
			Intent returnTimeIntent = new Intent();
			returnTimeIntent.putExtra("remain_time_return", remain_time);
			setResult(779, returnTimeIntent);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	private Timer mTimer;
	private TimerTask mTimerTask;



	@Override
	protected void onPause() {
		super.onPause();
		// Cancelling stops the countdown while paused; remain_time keeps its value so onResume can
		// continue from it with a new Timer.
		if(mTimer != null) 
		{
			mTimer.cancel();
			CLog.d("ijk_timer", "ar - pause remain_time : " + remain_time);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A cancelled Timer cannot be reused, so each resume builds a new Timer and task. Only a
		// positive budget starts one.
		if(remain_time > 0) {
			CLog.d("ijk_timer", "ar - resume remain_time : " + remain_time);
			mTimerTask = new TimerTask() {
				public void run() {
					// Runs on the Timer thread every 1000 ms starting immediately, e.g. 3500
					// becomes 2500, 1500, 500, then -500 which is clamped to 0.
					remain_time -= 1000;
					if (remain_time <= 0) {
						remain_time = (long) 0;
					}
					// The boxed value goes to handlerTimer, which stops the Timer once it reads 0.
					Message message = handlerTimer.obtainMessage();
					message.what = 1;
					message.obj = remain_time;
					handlerTimer.sendMessage(message);
				}
			};
			mTimer = new Timer();
			mTimer.schedule(mTimerTask, 0, 1000);		
		}
	}
	
	public void SendToUnityFilePathAndSceneName(String gameObject, String functionName) {
		CLog.d("ijk_dnp", "AR is starting. SendToUnityFilePathAndSceneName is called " + 
				"filePath is " + filePath + " " +
				"sceneNum is " + sceneNum + " " +
				"bundleName is " + bundleName);
		
		// Example: filePath "a", sceneNum "2", bundleName "b" sends "a,2,b", or "a,2,b,1" when
		// AutoStart is "1". The reply goes to the Unity object and method named by the arguments.
		if (AutoStart == null)
		{
			UnityPlayer.UnitySendMessage(gameObject, functionName, filePath + "," + sceneNum + "," + bundleName); 	
		}
		else
		{
			UnityPlayer.UnitySendMessage(gameObject, functionName, filePath + "," + sceneNum + "," + bundleName + "," + AutoStart); 	
		}
	}
	
	public void SetIsAnswer(boolean bResult)
	{		
		isAnswer = bResult;
		handleIsAnswer();
	}
	
	public void SetIsAnswer(boolean bResult, String strPath)
	{		
		isAnswer = bResult;
		// Kept so runARPhotoActivity can forward it as arPhotoPath.
		picturePath = strPath;
		
		File aArFile = new File(strPath);
		
		handleIsAnswer();
	}
	
	private void InternalStoragePath(String gameObject, String functionName)
	{
		// Builds the arpicture folder under external storage, creating only the last level with
		// mkdir, and sends the path with a trailing slash to Unity.
		String strPicturePath = Environment.getExternalStorageDirectory().getAbsolutePath();
		strPicturePath += "/soldelix/arpicture/";

		File aPicturePath = new File(strPicturePath);
		if (!aPicturePath.exists()) 
		{
			aPicturePath.mkdir(); //폴더 생성합니다.
		}
		
		UnityPlayer.UnitySendMessage(gameObject, functionName, strPicturePath);
		
	}
	
	private void InternalStoragePath(String gameObject, String functionName, String strTitle)
	{				
		// Sends the given title back unchanged with a trailing slash, e.g. "dir" becomes "dir/".
		String strPicturePath = strTitle;
		UnityPlayer.UnitySendMessage(gameObject, functionName, strPicturePath + "/");
	}

    //Callback
	final Handler handlerTimer = new Handler() {
		public void handleMessage(Message msg) {
				if (msg.what == 1) {
					Long rTime = (Long) msg.obj;
					CLog.d("ijk_timer", "ar -  rTime : " + rTime);
					// Zero is the clamped end of the countdown from the Timer task.
					if (rTime <= 0) {
					// 시간 종료
						mTimer.cancel();
					}
				}
			}
		};
	
	protected void sendSubmitData() 
	{
		// The network post runs off the main thread; all results reach the UI only as messages to
		// handler.
		Thread submitThread = new Thread(new Runnable() 
		{
			ArrayList<String> jArray;
			ArrayList<String> tArray;
			HTTP_Network net_work;
			String hResult;

			public void run() 
			{
				jArray = new ArrayList<String>();
				tArray = new ArrayList<String>();
				net_work = new HTTP_Network();
				net_work.nAPI = 30;
				// The reply goes through mResponseHandler, which posts message 1, 2 or 3 depending
				// on the HTTP status and body.
				net_work.responseHandler = mResponseHandler;
				JSONObject subObject = new JSONObject();
				JSONArray workList = new JSONArray();
				ArrayList<NameValuePair> param = null;
				try 
				{
					param = new ArrayList<NameValuePair>();
					param.add(new BasicNameValuePair("session"	, session));
					param.add(new BasicNameValuePair("edu_code"	, edu_code));
					param.add(new BasicNameValuePair("team_code"       	, team_code));
					// Both lists hold the one portfolio URL, so the work list has one entry using
					// it as both image and thumbnail.
					jArray.add(mDBA_portfolio_url);
					tArray.add(mDBA_portfolio_url);

					for (int i = 0; i < jArray.size(); i++) 
					{
						JSONObject Object = new JSONObject();
						try 
						{
							Object.put("work_img", jArray.get(i));
							Object.put("work_thum_img", tArray.get(i));
							workList.put(Object);
						} 
						catch (JSONException e) 
						{
							e.printStackTrace();
						}
					}

					try
					{
						subObject.put("work_list", workList);
					} catch (JSONException e) {
						 e.printStackTrace();
					}

					// Example result: mission_data =
					// {"work_list":[{"work_img":U,"work_thum_img":U}]} where U is
					// mDBA_portfolio_url, sent along with an empty mission_desc.
					param.add(new BasicNameValuePair("mission_data", subObject.toString()));
					param.add(new BasicNameValuePair("mission_desc", ""));
					param.add(new BasicNameValuePair("mission_code", mission_code));
					param.add(new BasicNameValuePair("org_code", org_code));
					param.add(new BasicNameValuePair("party_code", party_code));
					param.add(new BasicNameValuePair("theme_type", theme_type));
					param.add(new BasicNameValuePair("edu_join_code", edu_join_code));
					
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}

				CLog.d("ijk_war", "Submit parmas");
				// Without a network the post is skipped and "http_error" is used so the failure
				// path below still runs.
				if (PelrolixUtil.isNetworkAvailable(getApplicationContext()))
				{	
					hResult = net_work.requestPost(strPath, param);
				}
				else
					hResult = "http_error";

				CLog.d("ijk_war", "Submit parmas returnValue is " + hResult);

				// Only the "http_error" marker posts message 3 here; other outcomes are reported
				// from mResponseHandler.
				if (hResult != null && hResult.equals("http_error") == true) 
				{
					Message message = handler.obtainMessage();
					message.what = 3;
					handler.sendMessage(message);
				}
			}

		});
		submitThread.start();	
	}
	
	/**
	 * Maps the HTTP reply to handler messages. A 444 status posts 2. Any other non-200 status
	 * posts 3 and throws. A 200 reply
	 * with a body posts 1. After the SC_OK check the status is always 200, so the 444 branch
	 * cannot match, and a 200 reply without a body posts 3.
	 */
	ResponseHandler<String> mResponseHandler = new ResponseHandler<String>() 
	{
		
		public String handleResponse(final HttpResponse response)throws IOException
		{
			int status = response.getStatusLine().getStatusCode();
			CLog.d("ijk_war", "상태코드는 ? " + status);
			if (status == 444)
			{
				Message message = handler.obtainMessage();
				message.what = 2;
				handler.sendMessage(message);
				return null;
			}
			if (status != HttpStatus.SC_OK) 
			{
				Message message = handler.obtainMessage();
				message.what = 3;
				handler.sendMessage(message);
				throw new ClientProtocolException("ijk_war Unexpected response status: " + status);

			}

			if(response.getEntity() != null) 
			{
				Message message = handler.obtainMessage();
				message.what = 1;
				handler.sendMessage(message);

			}
			else
			{
				if(status == 444)
				{
					Message message = handler.obtainMessage();
					message.what = 2;
					handler.sendMessage(message);
				}
				else
				{
					Message message = handler.obtainMessage();
					message.what = 3;
					handler.sendMessage(message);
				}
			}


			return null;
		}
	};
	
	//Callback
	final Handler handler = new Handler()
	{
		// Message 1 is a successful submit, 2 a 444 status that opens the multi-login dialog, and
		// 3 any failure. Messages 1 and 3 both tell Unity's BundleCtrl to quit and broadcast the
		// mission result, differing only in successCallAPI.
		public void handleMessage(Message msg) 
		{
			if(msg.what == 1) 
			{
				CLog.d("ijk_dnp", "AR is ending. isAnswer is " + isAnswer);	
				UnityPlayer.UnitySendMessage("BundleCtrl", "WaitToQuitForJarManager", "tmpStr");   
				Intent theIntent = new Intent("net.pelrolix.activity.unity.ar.mission.result");
				theIntent.putExtra("isAnswer", isAnswer);
				theIntent.putExtra("successCallAPI", "YES");
				sendBroadcast(theIntent);
			}
			else if(msg.what == 2) 
			{
				Intent intent_all = new Intent(getApplicationContext(), AlertDialogMultiLoginActivity.class);
				// A new-task flag is added because the activity is started from the application
				// context.
				intent_all.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent_all.putExtra("gcm_type","444");
				intent_all.putExtra("gcm_message","");
				startActivity(intent_all);
			}
			else if (msg.what == 3) 
			{
				CLog.d("ijk_dnp", "AR is ending. isAnswer is " + isAnswer);	
				UnityPlayer.UnitySendMessage("BundleCtrl", "WaitToQuitForJarManager", "tmpStr");   
				Intent theIntent = new Intent("net.pelrolix.activity.unity.ar.mission.result");
				theIntent.putExtra("isAnswer", isAnswer);
				theIntent.putExtra("successCallAPI", "NO");
				sendBroadcast(theIntent);
			}
		}
	};
	
	private void runARPhotoActivity()
	{
		// Reorder-to-front brings an existing photo screen forward instead of stacking a copy; all
		// mission fields plus the AR picture path and answer are handed over.
		Intent theIntent = new Intent(this, CTWarMissionActivityPhotoAR.class);
		theIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		theIntent.putExtra("session", 				session);                
		theIntent.putExtra("edu_code", 				edu_code);               
		theIntent.putExtra("team_code", 			team_code);              
		theIntent.putExtra("mDBA_portfolio_url",	mDBA_portfolio_url);
		theIntent.putExtra("mission_code", 			mission_code);           
		theIntent.putExtra("org_code", 				org_code);               
		theIntent.putExtra("party_code", 			party_code);             
		theIntent.putExtra("theme_type", 			theme_type);             
		theIntent.putExtra("edu_join_code", 		edu_join_code);          
		theIntent.putExtra("strPath", 				strPath);                
		theIntent.putExtra("g_mission_status", 		g_mission_status);       
		theIntent.putExtra("war_mission_type", 		war_mission_type);
		theIntent.putExtra("war_mission_title", 	war_mission_title);
		theIntent.putExtra("mServerType",			mServerType);            
		theIntent.putExtra("downloadPrefixURL",     downloadPrefixURL);      
		theIntent.putExtra("prefixURL", 			prefixURL);              
		theIntent.putExtra("qnaBodyImg",			qnaBodyImg);               
		theIntent.putExtra("g_file_version",        g_file_version);      
		theIntent.putExtra("db_mission_code",      db_mission_code);    
		theIntent.putExtra("arPhotoPath",		    picturePath);
		theIntent.putExtra("isAnswer",				isAnswer);
		
		startActivity(theIntent);
	}
	
	private void handleIsAnswer()
	{
		// Checked first because the mission fields read below are null for no-mission launches.
		if(thisIsNoMission) {
			UnityPlayer.UnitySendMessage("BundleCtrl", "WaitToQuitForJarManager", "tmpStr");
			Intent thisIntent = new Intent("ict.suwon.unity.ar.page.result");
			thisIntent.putExtra("isAnswer", isAnswer);
			thisIntent.putExtra("remain_time_return", remain_time);
			sendBroadcast(thisIntent);
		}
		else if (isAnswer == true)
		{
			// Type "8" missions go on to the photo screen instead of being submitted here.
			if(war_mission_type.equals("8"))
				runARPhotoActivity();
			else
			{
				// Status "4" ends with a NO_TRY broadcast and no submit, like a wrong answer.
				if(g_mission_status.equals("4"))
				{
					CLog.d("ijk_dnp", "AR is ending. isAnswer is " + isAnswer);
					UnityPlayer.UnitySendMessage("BundleCtrl", "WaitToQuitForJarManager", "tmpStr");
					Intent theIntent = new Intent("net.pelrolix.activity.unity.ar.mission.result");
					theIntent.putExtra("isAnswer", isAnswer);
					theIntent.putExtra("successCallAPI", "NO_TRY");
					sendBroadcast(theIntent);
				}
				else
					sendSubmitData();

			}
		}		
		else
		{
			CLog.d("ijk_dnp", "AR is ending. isAnswer is " + isAnswer);
			UnityPlayer.UnitySendMessage("BundleCtrl", "WaitToQuitForJarManager", "tmpStr");
			Intent theIntent = new Intent("net.pelrolix.activity.unity.ar.mission.result");
			theIntent.putExtra("isAnswer", isAnswer);
			theIntent.putExtra("successCallAPI", "NO_TRY");
			sendBroadcast(theIntent);	
		}
	}
	
	public void SendToUnityShareReport(String gameObject, String functionName)
	{
		Log.e("ar_debug", bundleName );

		// Only the five portrait bundles set in onCreate get data; for any other bundle Unity
		// receives no reply.
		if(bundleName.equals("arfgbind_viewer") || bundleName.equals("arfgbind_ground") || bundleName.equals("arfgbind_viewerground") ||
		   bundleName.equals("arfgbind_ground2") || bundleName.equals("arfgbind_ground3"))
		{		
		   
		   String param = "";
		   
		   // Example: with mission_code_array [m1, m2] the message is "s,e,t,o,p,j,m1,m2", in the
		   // order session, edu_code, team_code, org_code, party_code, edu_join_code, then each
		   // mission code. Needs mission_code_array, which onCreate fills only for mission
		   // launches.
		   param = session 				   + "," +
			   	   edu_code 			   + "," +
			   	   team_code              + "," + 
			   	   org_code               + "," +
			   	   party_code             + "," +
				   edu_join_code;
		   
		   for(int i = 0; i < mission_code_array.size(); ++i)
		   {
			   param += ("," + mission_code_array.get(i));
		   }
		   
		   // the leading session value is left out of the log
		   CLog.d("ijk_arfgbind", "ground or viewer and  param is " + param.substring(param.indexOf(',') + 1) );
		   UnityPlayer.UnitySendMessage(gameObject, functionName, param); 	
		}		
	}

	public void getAPIServerName(String gameObject, String functionName)
	{
		String cConfigName = PelrolixConfig.instance().getPrefixURL();
		// The pattern has no regex metacharacters, so it strips the literal segment, e.g.
		// "host/JSP_API_3/" becomes "host".
		String apiAddr = cConfigName.replaceAll("/JSP_API_3/", "");
		Log.e("ar_debug", "apiAddr is " + apiAddr );
		UnityPlayer.UnitySendMessage(gameObject, functionName, apiAddr);
	}


	public void copyToGallery(String filePath,String fileName)
	{
		
		Log.d("ijk_saf","copyToGallery filePath is " + filePath);
		// Wraps the path as a file Uri so getBytes can read it through the ContentResolver.
		Uri srcImage = Uri.fromFile(new File(filePath));
		saveFileToGallery(srcImage,fileName);
	}


	private String saveFileToGallery(Uri arPhotoImg, String fileName) {
		ContentValues values = new ContentValues();
		// The returned path is built from the public Pictures directory and the name, and is
		// returned whether or not the write below succeeds.
		String path = Environment.getExternalStoragePublicDirectory(
				Environment.DIRECTORY_PICTURES) + "/" + fileName;

		values.put(MediaStore.Images.Media.DISPLAY_NAME, fileName);
		values.put(MediaStore.Images.Media.MIME_TYPE, "image/*");
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
			// On Android 10 and later the row is marked pending so other apps do not see it until
			// the bytes are written.
			values.put(MediaStore.Images.Media.IS_PENDING, 1);
		}

		ContentResolver contentResolver = getContentResolver();
		Uri uri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		ParcelFileDescriptor parcelFileDescriptor = null;
		try {
			// Opens the new MediaStore row for writing; the data is copied in whole from the
			// source Uri.
			parcelFileDescriptor = contentResolver.openFileDescriptor(uri, "w", null);
			if (parcelFileDescriptor == null) {
				Log.d("ijk_saf", "saveFileToGallery null");
			} else {
				byte[] input = getBytes(arPhotoImg);
				FileOutputStream fileOuputStream = new FileOutputStream(parcelFileDescriptor.getFileDescriptor());
				fileOuputStream.write(input);
				fileOuputStream.close();
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
					values.clear();
					// Clearing the pending flag publishes the finished image.
					values.put(MediaStore.Images.Media.IS_PENDING, 0);
					contentResolver.update(uri, values, null, null);
				}
				galleryAddPic(fileName);
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			Log.d("ijk_saf", "saveFileToGallery FileNotFoundException  : " + e.getLocalizedMessage());
		} catch (Exception e) {
			// Any other failure, including a failed insert or read, is only logged.
			Log.d("ijk_saf", "saveFileToGallery FileOutputStream = : " + e.getMessage());
		}
		return path;
	}

	public byte[] getBytes(Uri imageUri) throws IOException {
		InputStream iStream = getContentResolver().openInputStream(imageUri);
		ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();
		int bufferSize = 1024;
		byte[] buffer = new byte[bufferSize];
		int len = 0;
		// Copies the stream in 1 KB chunks until read returns -1, so the whole file is held in
		// memory.
		while ((len = iStream.read(buffer)) != -1) {
			byteBuffer.write(buffer, 0, len);
		}
		return byteBuffer.toByteArray();
	}

	private void galleryAddPic(String sourceFileName) {
		Log.d("ijk_saf", "galleryAddPic 갱신 : " + sourceFileName);
		// Asks the media scanner to index the path built from the given name; no callback is
		// passed, so the result is not observed.
		MediaScannerConnection.scanFile(this,
				new String[]{new File(sourceFileName)
						.toString()}, null, null);
	}
}
