/*
 * Hosts a Unity player for one AR scene and connects it to the rest of the app. onCreate copies
 * the launch extras into fields, and the public methods that take a game object and method name
 * answer through UnityPlayer.UnitySendMessage. SetIsAnswer feeds handleIsAnswer, which does one of
 * three things: it broadcasts a result, starts the AR photo activity, or submits the mission on a
 * background thread. In that last case mResponseHandler turns the HTTP status into a message for
 * handler, which runs on the main thread and broadcasts the outcome or opens the multi-login
 * dialog. A one-second countdown on remain_time runs while the activity is resumed, and the back
 * key returns the remaining time to the caller.
 */
package net.pelrolix.tour;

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
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.ResponseHandler;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UnitySupportActivity extends UnityPlayerActivity {

	/**
	 * Static reference to the most recently created instance, assigned in onCreate just before
	 * super.onCreate runs.
	 */
	public static Context mContext;

	private String mDBA_portfolio_url;
	private String session; // session : 세션

	/**
	 * 프로젝트 코드
	 */
	private String edu_code;

	/**
	 * 팀 코드
	 */
	private String team_code;

	/**
	 * 미션의 코드
	 */
	private String mission_code;

	/**
	 * 기관 코드
	 */
	private String org_code;

	/**
	 * 파티 코드
	 */
	private String party_code;

	/**
	 * 테마 타입
	 */
	private String theme_type;

	private String edu_join_code;

	/**
	 * 실제 미션 전송 URL
	 */
	private String strPath;

	/**
	 * 미션 상태
	 */
	private String g_mission_status;

	/**
	 * 미션 타입 - mission_mode
	 */
	private String war_mission_type;

	/**
	 * 미션 제목
	 */
	private String war_mission_title;

	/**
	 * API 서버 타입
	 */
	private int mServerType;

	/**
	 * 문의, 다운로드Request 시 필요한 기본 URL - API 서버(실서버/개발서버) 주소
	 */
	private String downloadPrefixURL;

	/**
	 * 다운로드Request 시 필요한 기본 URL
	 */
	private String prefixURL;

	/**
	 * 피드백 이미지 URL 생성
	 */
	private String qnaBodyImg;

	/**
	 * g_file_version :: 전역변수
	 */
	private String g_file_version;

	/**
	 * DB mission code :: 전역변수
	 */
	private String db_mission_code;

	/**
	 * ARAction으로넘어갈 mission code list:: 전역변수
	 */
	private ArrayList<String> mission_code_array;

	/**
	 * ARAction 에서 전해주는 이미지의 경로
	 */
	public String picturePath = "";

	/**
	 * 정답인지 여부를 체크
	 */
	public static boolean isAnswer = false;
	public String filePath = "";
	public String sceneNum = "";
	public String bundleName = "";
	public String AutoStart = "";

	/**
	 * 타이머의 남은 시간
	 */
	private Long remain_time;

	/**
	 * 미션이 아닌 AR 페이지인지 여부
	 */
	private boolean thisIsNoMission;

	/**
	 * 타이머
	 */
	private Timer mTimer;
	private TimerTask mTimerTask;

	@Override
	protected void onCreate(Bundle arg0) {
		// isAnswer is static, so it is reset on every launch; otherwise the answer from a previous
		// AR run would still be set when handleIsAnswer reads it.
		isAnswer = false;
		Intent tempintent = getIntent();
		// getStringExtra returns null for a missing key. bundleName is effectively required,
		// because the orientation check below calls equals on it.
		filePath = tempintent.getStringExtra("filePath");
		sceneNum = tempintent.getStringExtra("sceneNum");
		bundleName = tempintent.getStringExtra("bundleName");
		AutoStart = tempintent.getStringExtra("AutoStart");
		thisIsNoMission = tempintent.getBooleanExtra("ThisIsNoMission", false);

		// These five arfgbind bundle names run in portrait and every other bundle runs in
		// landscape. SendToUnityShareReport checks the same list.
		if (bundleName.equals("arfgbind_viewer")||bundleName.equals("arfgbind_ground")||bundleName.equals("arfgbind_viewerground")||bundleName.equals("arfgbind_ground2")||bundleName.equals("arfgbind_ground3")) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}

		// The default of -1 means no countdown, because onResume only starts the timer when
		// remain_time is above zero.
		remain_time = tempintent.getLongExtra("remain_time", -1);
		
		// For a non-mission AR page these fields stay null. handleIsAnswer takes its first branch
		// in that case and never reads them.
		if (!thisIsNoMission) {
			session = tempintent.getStringExtra("session");
			edu_code = tempintent.getStringExtra("edu_code");
			team_code = tempintent.getStringExtra("team_code");
			mDBA_portfolio_url = tempintent.getStringExtra("mDBA_portfolio_url");// mission 제출할때 이미지 url이 필요
			mission_code = tempintent.getStringExtra("mission_code");
			org_code = tempintent.getStringExtra("org_code");
			party_code = tempintent.getStringExtra("party_code");
			theme_type = tempintent.getStringExtra("theme_type");
			edu_join_code = tempintent.getStringExtra("edu_join_code");
			strPath = tempintent.getStringExtra("strPath");
			g_mission_status = tempintent.getStringExtra("g_mission_status");
			war_mission_type = tempintent.getStringExtra("war_mission_type");
			war_mission_title = tempintent.getStringExtra("war_mission_title");
			mServerType = tempintent.getIntExtra("mServerType",-1);
			downloadPrefixURL = tempintent.getStringExtra("downloadPrefixURL");
			prefixURL = tempintent.getStringExtra("prefixURL");
			qnaBodyImg = tempintent.getStringExtra("qnaBodyImg");
			g_file_version = tempintent.getStringExtra("g_file_version");
			db_mission_code = tempintent.getStringExtra("db_mission_code");
			mission_code_array = tempintent.getStringArrayListExtra("mission_code_array");
			CLog.d("ijk_dnp", "edu_code : " + edu_code + " /team_code : " + team_code + " /mDBA_portfolio_url : " + mDBA_portfolio_url
					+ " /mission_code : " + mission_code + " /party_code : " + party_code + " /theme_type : " + theme_type + " /edu_join_code : "
					+ edu_join_code + " /strPath : " + strPath + " /g_mission_status : " + g_mission_status + " /war_mission_type : "
					+ war_mission_type + " /war_mission_title : " + war_mission_title + " /mServerType : " + mServerType + " /downloadPrefixURL : " + downloadPrefixURL 
					+ " /prefixURL : " + prefixURL + " /qnaBodyImg : " + qnaBodyImg + " /g_file_version : " + g_file_version + " /db_mission_code : " + db_mission_code
					+ " /mission_code_array : " + mission_code_array);
		}

		mContext = this;
		super.onCreate(arg0);

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back returns result code 779 with the remaining milliseconds, which is -1 if no timer
		// value was supplied. super.onKeyDown still runs after finish().
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent returnIntent = new Intent();
			returnIntent.putExtra("remain_time_return", remain_time);
			setResult(779, returnIntent);
			finish();
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		super.onPause();

		// Cancelling stops the ticks but keeps the decremented remain_time, so onResume can
		// continue from it. A cancelled Timer cannot be rescheduled, which is why remainTimer
		// builds a new one.
		if(mTimer != null){
			mTimer.cancel();
			CLog.d("ijk_timer", "ar - pause remain_time : " + remain_time);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Each resume starts a fresh timer whose first tick fires immediately. For example,
		// pausing at 3000 and resuming gives 2000 at once, then 1000 a second later.
		if(remain_time > 0){
			CLog.d("ijk_timer", "ar - resume remain_time : " + remain_time);
			remainTimer();
		}
	}

	/**
	 * 타이머 시작하고 메세지를 handlerTimer에 보낸다.
	 */
	private void remainTimer() {
		// Runs on the Timer's own thread. It subtracts 1000 ms, clamps at 0 and passes the new
		// value to handlerTimer. Trace from 2500: 1500, 500, then -500 clamped to 0, and the
		// handler cancels the timer.
		mTimerTask = new TimerTask() {

			@Override
			public void run() {
				remain_time = remain_time - 1000L;
				if (remain_time <= 0) {
					remain_time = 0L;
				}

				Message msg = handlerTimer.obtainMessage();
				msg.what = 1;
				msg.obj = remain_time;

				handlerTimer.sendMessage(msg);
			}
		};

		mTimer = new Timer();
		// Delay 0 and period 1000 ms, so the first decrement happens at once.
		mTimer.schedule(mTimerTask, 0, 1000);
	}

	/**
	 * 이 부분은 Unity MEthod를 호출하는 부분입니다.
	 */
	public void SendToUnityFilePathAndSceneName(String gameobject , String method)
	{
		CLog.d("ijk_dnp", "AR is starting. SendToUnityFilePathAndSceneName is called filePath is " + filePath + " sceneNum is " + sceneNum + " bundleName is " + bundleName);
		// The payload is comma-separated as filePath,sceneNum,bundleName. AutoStart is appended as
		// a fourth field only when that extra was given, for example "p,2,arfgbind_viewer" or
		// "p,2,arfgbind_viewer,true".
		String tempStr ="";
		if(AutoStart == null){
			tempStr = filePath+","+sceneNum+","+bundleName;
		}
		else{
			tempStr = filePath+","+sceneNum+","+bundleName+","+AutoStart;
		}
		
		UnityPlayer.UnitySendMessage(gameobject, method, tempStr);
		//GameObject-Name, Method-Name, 보내려는 값

	}

	/**
	 * Stores the answer on the static field and then runs the same decision logic as the
	 * two-argument overload.
	 */
	public void SetIsAnswer(boolean isAnswer) {
		UnitySupportActivity.isAnswer = isAnswer;
		handleIsAnswer();
	}

	/**
	 * Also records the image path, which runAR PhotoActivity forwards as arPhotoPath when the
	 * mission type is "8".
	 */
	public void SetIsAnswer(boolean isAnswer, String filepath) {
		UnitySupportActivity.isAnswer = isAnswer;
		picturePath = filepath;
		File picture = new File(picturePath);
		handleIsAnswer();
	}

	private void InternalStoragePath(String gameobject, String method) {
		// The directory is built under external storage. mkdir creates only the last level, so the
		// parent directory must already exist; the path is then sent with its trailing slash.
		String path = Environment.getExternalStorageDirectory()
				.getAbsolutePath() + "/soldelix/arpicture/";
		File pathCheck = new File(path);
		if (!pathCheck.exists()) {
			pathCheck.mkdir();
		}

		UnityPlayer.UnitySendMessage(gameobject, method, path);
	}

	private void InternalStoragePath(String gameobject, String method,
			String path) {

		// Sends the given path with a "/" appended, so the receiver gets the same trailing-slash
		// form as the other overload.
		UnityPlayer.UnitySendMessage(gameobject, method, path + "/");
	}

	/**
	 * Created in a field initializer, so it is bound to the thread that constructs the activity.
	 * Only this handler stops the timer, once a tick reports 0; the TimerTask only clamps the
	 * value.
	 */
	final Handler handlerTimer = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				long rTime = (Long) msg.obj;
				CLog.d("ijk_timer", "ar -  rTime : " + rTime);
				if (rTime <= 0) {
					mTimer.cancel();
				}
			}
		}
	};

	/**
	 * The request is built and sent off the main thread. mission_data always holds a single work
	 * entry whose image and thumbnail are both mDBA_portfolio_url, e.g.
	 * {"work_list":[{"work_img":U,"work_thum_img":U}]}.
	 */
	protected void sendSubmitData() {
		new Thread(new Runnable() {
			@Override
			public void run() {

				String returnValue = "";
				ArrayList<String> work_img = new ArrayList<String>();
				ArrayList<String> work_thum_img = new ArrayList<String>();

				HTTP_Network network = new HTTP_Network();
				// nAPI and responseHandler are set before requestPost, so the status handling in
				// mResponseHandler drives the outcome.
				network.nAPI = 30;
				network.responseHandler = mResponseHandler;

				List<NameValuePair> params = null;
				JSONObject mission_data = new JSONObject();
				JSONArray work_list_json = new JSONArray();

				try {
					params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("session", session));
					params.add(new BasicNameValuePair("edu_code", edu_code));
					params.add(new BasicNameValuePair("team_code", team_code));

					work_img.add(mDBA_portfolio_url);
					work_thum_img.add(mDBA_portfolio_url);

					int size = work_img.size();

					for (int idx = 0; idx < size; idx++) {
						JSONObject temp_info = new JSONObject();
						try {
							temp_info.put("work_img", work_img.get(idx));
							temp_info.put("work_thum_img", work_thum_img.get(idx));
							work_list_json.put(temp_info);

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					try {
						mission_data.put("work_list", work_list_json);
					} catch (JSONException e) {
						e.printStackTrace();
					}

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

				CLog.d("ijk_war", "Submit parmas");
				// Without a network the post is skipped and "http_error" is set directly, which
				// leads to the what=3 path and a broadcast with successCallAPI "NO".
				if (PelrolixUtil.isNetworkAvailable(getApplicationContext()))
					returnValue = network.requestPost(strPath, params);
				else
					returnValue = "http_error";

				CLog.d("ijk_war", "Submit parmas returnValue is " + returnValue);
				// Only the literal "http_error" is acted on here. Any other return value, or null,
				// leaves the reporting to the messages sent by mResponseHandler.
				if (returnValue != null) {
					if (returnValue.equals("http_error")) {
						Message message = handler.obtainMessage();
						message.what = 3;
						handler.sendMessage(message);
					}
				}

			}
		}).start();
	}

	ResponseHandler<String> mResponseHandler = new ResponseHandler<String>() {
			@Override
			public String handleResponse(final HttpResponse response)
					throws IOException {
				// The response body is never read, so handleResponse returns null on every path
				// that does not throw.
				String result = null;

				// This runs on the HTTP thread. A 200 with a body is reported as what=1. A 444 is
				// reported as what=2. Any other status is reported as what=3 and then thrown as
				// ClientProtocolException. Inside case 200 the check for 444 can never be true, so
				// a 200 with no body falls through to what=3.
				final int Status_Code = response.getStatusLine().getStatusCode();
				CLog.d("ijk_war", "상태코드는 ? "+Status_Code);
				// ResponseBody로 부터 응답데이타가 있으면
				switch (Status_Code) {
				case 200:
					if (response.getEntity() != null) {
						Message Msg = handler.obtainMessage();
						Msg.what = 1;
						handler.sendMessage(Msg);
					} else if (Status_Code == 444) {
						Message Msg = handler.obtainMessage();
						Msg.what = 2;
						handler.sendMessage(Msg);
					} else {
						Message message = handler.obtainMessage();
						message.what = 3;// 응답예외(정의되지 않은 오류
						handler.sendMessage(message);
					}
					break;

				case 444: {
					Message Msg = handler.obtainMessage();
					Msg.what = 2;
					handler.sendMessage(Msg);
					break;
				}

				default:

					Message message = handler.obtainMessage();
					message.what = 3;// 예외(통신자체의 오류나 기타 정의되지 않은 오류
					handler.sendMessage(message);
					throw new ClientProtocolException(
							"ijk_war Unexpected response status: "
									+ Status_Code);

				}

				return result;
			}
		};
		/**
		 * Runs on the main thread and closes the AR flow. what=1 and what=3 both tell Unity's
		 * BundleCtrl to quit, then broadcast the mission result with successCallAPI "YES" or "NO".
		 * what=2 opens the multi-login alert with gcm_type "444".
		 */
		final Handler handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					CLog.d("ijk_dnp", "AR is ending. isAnswer is " + isAnswer);
					UnityPlayer.UnitySendMessage( "BundleCtrl", "WaitToQuitForJarManager", "tmpStr");
					
					Intent returnIntent = new Intent("net.pelrolix.activity.unity.ar.mission.result");
					returnIntent.putExtra("isAnswer", isAnswer);
					returnIntent.putExtra("successCallAPI", "YES");
					sendBroadcast(returnIntent);

				} else if (msg.what == 2) {
					Intent DoubleLoginIntent = new Intent(
							getApplicationContext(),
							AlertDialogMultiLoginActivity.class);
					DoubleLoginIntent
							.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					DoubleLoginIntent.putExtra("gcm_type",
							"444");
					DoubleLoginIntent.putExtra(
							"gcm_message", "");
					startActivity(DoubleLoginIntent);
				} else if (msg.what == 3) {
					CLog.d("ijk_dnp", "AR is ending. isAnswer is " + isAnswer);
					UnityPlayer.UnitySendMessage( "BundleCtrl", "WaitToQuitForJarManager", "tmpStr");
					
					Intent returnIntent = new Intent("net.pelrolix.activity.unity.ar.mission.result");
					returnIntent.putExtra("isAnswer", isAnswer);
					returnIntent.putExtra("successCallAPI", "NO");
					sendBroadcast(returnIntent);
				}

			}
		};

	/**
	 * ARPhoto Activity 호출
	 */
	private void runARPhotoActivity() {
		// Carries the mission context forward together with the captured image path and isAnswer.
		// REORDER_TO_FRONT brings an existing instance of the photo activity forward instead of
		// stacking a new one.
		Intent ARPhotoIntent = new Intent(this, CTWarMissionActivityPhotoAR.class);
		ARPhotoIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		ARPhotoIntent.putExtra("session", session);
		ARPhotoIntent.putExtra("edu_code", edu_code);
		ARPhotoIntent.putExtra("team_code", team_code);
		ARPhotoIntent.putExtra("mDBA_portfolio_url", mDBA_portfolio_url);
		ARPhotoIntent.putExtra("mission_code", mission_code);
		ARPhotoIntent.putExtra("org_code", org_code);
		ARPhotoIntent.putExtra("party_code", party_code);
		ARPhotoIntent.putExtra("theme_type", theme_type);
		ARPhotoIntent.putExtra("edu_join_code", edu_join_code);
		ARPhotoIntent.putExtra("strPath", strPath);
		ARPhotoIntent.putExtra("g_mission_status", g_mission_status);
		ARPhotoIntent.putExtra("war_mission_type", war_mission_type);
		ARPhotoIntent.putExtra("war_mission_title", war_mission_title);
		ARPhotoIntent.putExtra("mServerType", mServerType);
		ARPhotoIntent.putExtra("downloadPrefixURL", downloadPrefixURL);
		ARPhotoIntent.putExtra("prefixURL", prefixURL);
		ARPhotoIntent.putExtra("qnaBodyImg", qnaBodyImg);
		ARPhotoIntent.putExtra("g_file_version", g_file_version);
		ARPhotoIntent.putExtra("db_mission_code", db_mission_code);
		ARPhotoIntent.putExtra("arPhotoPath", picturePath);
		ARPhotoIntent.putExtra("isAnswer", isAnswer);
		startActivity(ARPhotoIntent);
	}

	/**
	 * 정답 여부에 따라 결과를 브로드캐스트하거나 미션을 제출한다.
	 * successCallAPI 값은 YES, NO, NO_TRY 중 하나이다.
	 */
	private void handleIsAnswer() {
		// Decision table: a non-mission page broadcasts the page result with remain_time; a wrong
		// answer broadcasts "NO_TRY"; a right answer with type "8" starts the photo activity
		// without broadcasting; a right answer with status "4" broadcasts "NO_TRY" without
		// submitting; any other right answer submits, and YES or NO comes later from handler.
		if (thisIsNoMission) {
			UnityPlayer.UnitySendMessage( "BundleCtrl", "WaitToQuitForJarManager", "tmpStr");
			
			Intent returnIntent = new Intent("ict.suwon.unity.ar.page.result");
			returnIntent.putExtra("isAnswer", isAnswer);
			returnIntent.putExtra("remain_time_return", remain_time);
			sendBroadcast(returnIntent);
		} else {
			if (isAnswer) {
				// Reached only in mission launches, where war_mission_type and g_mission_status
				// must be non-null because equals is called on both.
				if(war_mission_type.equals("8")){ 
					runARPhotoActivity();
				}
				else{						
					if (g_mission_status.equals("4")) {
						CLog.d("ijk_dnp", "AR is ending. isAnswer is " + isAnswer);
						UnityPlayer.UnitySendMessage( "BundleCtrl", "WaitToQuitForJarManager", "tmpStr");
						
						Intent returnIntent = new Intent("net.pelrolix.activity.unity.ar.mission.result");
						returnIntent.putExtra("isAnswer", isAnswer);
						returnIntent.putExtra("successCallAPI", "NO_TRY");
						sendBroadcast(returnIntent);
					} else {
						sendSubmitData();
					}
				}
			} else {
				CLog.d("ijk_dnp", "AR is ending. isAnswer is " + isAnswer);
				UnityPlayer.UnitySendMessage( "BundleCtrl", "WaitToQuitForJarManager", "tmpStr");
				
				Intent returnIntent = new Intent("net.pelrolix.activity.unity.ar.mission.result");
				returnIntent.putExtra("isAnswer", isAnswer);
				returnIntent.putExtra("successCallAPI", "NO_TRY");
				sendBroadcast(returnIntent);
			}
		}
	}
	
	/**
	 * arfgbind 번들일 때 공유에 필요한 정보를 Unity로 전달
	 */
	public void SendToUnityShareReport(String gameobject , String method)
	{
		Log.e("holic46", bundleName);
		// Only the five arfgbind bundles get a reply; every other bundle gets nothing.
		// mission_code_array is read here but set only in mission launches, so this must not run
		// on a non-mission page.
		if (bundleName.equals("arfgbind_viewer") || bundleName.equals("arfgbind_ground") || bundleName.equals("arfgbind_viewerground") || bundleName.equals("arfgbind_ground2") || bundleName.equals("arfgbind_ground3")) {
			String tempStr ="";
            // Six fixed fields come first, then each mission code is appended. With two codes the
            // result looks like "S,E,T,O,P,J,M1,M2".
            tempStr = session+","+edu_code+","+team_code+","+org_code+","+party_code+","+edu_join_code;
			for(int i = 0 ; i  < mission_code_array.size() ; i++){
				tempStr = tempStr+","+mission_code_array.get(i);
			}
			CLog.d("ijk_arfgbind","ground or viewer and  mission_code_array is " + mission_code_array);
			UnityPlayer.UnitySendMessage(gameobject, method, tempStr);
		}
	}

	public void getAPIServerName(String gameobject, String method)
	{
		String api_addr = "";
		api_addr = PelrolixConfig.instance().getPrefixURL();
		// replaceAll removes every "/JSP_API_3/" occurrence from the configured prefix, so
		// "host/JSP_API_3/" becomes "host" before it is sent to Unity.
		api_addr = api_addr.replaceAll("/JSP_API_3/", "");
		Log.e("holic46", "apiAddr is " + api_addr);
		UnityPlayer.UnitySendMessage(gameobject, method, api_addr);
	}

	public void copyToGallery(String filePath, String file_name){
		Log.d("ijk_saf", "copyToGallery filePath is " + filePath);
		File file_path  = new File(filePath);
		// The source is wrapped as a file Uri, so getBytes can read it through the
		// ContentResolver.
		Uri photoUri = Uri.fromFile(file_path);
		String  file_name_g = file_name;
		saveFileToGallery(photoUri, file_name_g);

	}


		/**
		 * Inserts a MediaStore image row, streams the source bytes into it, clears the pending
		 * flag and then asks the media scanner to index it. Errors are logged rather than thrown.
		 * The returned Pictures path is computed from the name before anything is written, so it
		 * comes back even when the copy fails.
		 */
		private String saveFileToGallery(Uri uri, String file_name_g) {
		ContentValues cv = new ContentValues();
		Uri uri_gallery = null;
		String file_absolut_path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + "/" + file_name_g;
		cv.put(MediaStore.Images.Media.DISPLAY_NAME, file_name_g);
		cv.put(MediaStore.Images.Media.MIME_TYPE,"image/*");

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
			// On Android Q and later, IS_PENDING=1 keeps the new item hidden from other apps until
			// the write below finishes and the flag is reset.
			cv.put(MediaStore.Images.Media.IS_PENDING, 1);
		}

		ContentResolver contentResolver = getContentResolver();
		Uri item_gallery = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cv);
		uri_gallery = item_gallery;
		try{
			ParcelFileDescriptor ImagePfd = contentResolver.openFileDescriptor(uri_gallery, "w", null);

			if (ImagePfd == null){
				Log.d("ijk_saf", "saveFileToGallery null");
			} else{
				// The whole source file is read into memory before it is written.
				byte[] inputData = getBytes(uri);
				FileOutputStream fos = new FileOutputStream(ImagePfd.getFileDescriptor());
				fos.write(inputData);
				fos.close();

				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
					// The values are cleared first so the update changes only IS_PENDING and does
					// not rewrite the display name or MIME type.
					cv.clear();
					// Update the status depending on its availability.
					cv.put(MediaStore.Images.Media.IS_PENDING, 0);
					contentResolver.update(uri_gallery ,cv, null,null);
				}
				galleryAddPic(file_name_g);

			}

		}catch (FileNotFoundException e) {
			e.printStackTrace();
			Log.d("ijk_saf", "saveFileToGallery FileNotFoundException  : " + e.getLocalizedMessage());
		}catch (Exception e) {
			Log.d("ijk_saf", "saveFileToGallery FileOutputStream = : " + e.getMessage());
		}

		return file_absolut_path;
	}

	/**
	 * Reads the stream in 1 KB chunks until read returns -1 and collects them in memory. A
	 * zero-length source gives an empty array.
	 */
	public byte[] getBytes(Uri uri) throws IOException{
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

	/**
	 * 미디어 스캐너에 파일을 등록한다.
	 */
	private void galleryAddPic(String path) {
		Log.d("ijk_saf", "galleryAddPic 갱신 : " + path);
		// The path is passed to the scanner as given, with no MIME types and no completion
		// callback, so the result of the scan is not observed.
		String[] paths = new String[] { new File(path).toString() };
		MediaScannerConnection.scanFile(this, paths, null, null);

	}

}
