/*
 * Shows the detail screen for the content entry picked by the mainViewIndex extra and decides
 * whether the bottom bar offers pay and free-trial buttons or start and download buttons. All
 * entry data comes from the shared PelrolixConfig lists. On creation it either logs in with stored
 * credentials (login, then user lookup, then a takePartEducation call whose reply sets the pay
 * state) or, with no credentials, queries with the manager initial session and shows guest
 * buttons. Every server reply is posted to handlerWar, which redraws reviews and reports and runs
 * the follow-up kept in doWhat. Button presses and child activity results chain through
 * onActivityResult into download, payment, team join and finally a mission screen chosen by
 * contents style. The screen also keeps a map with the venue and the device position and, once the
 * beacon scanner runs, matches scanned beacons against mission lists and opens the matching screen
 * once per beacon.
 */
package net.pelrolix.activity;

import android.Manifest;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.minew.beacon.BeaconValueIndex;
import com.minew.beacon.BluetoothState;
import com.minew.beacon.MinewBeacon;
import com.minew.beacon.MinewBeaconManager;
import com.minew.beacon.MinewBeaconManagerListener;

import soldelix.apiclass.CTReportClass;
import soldelix.apiclass.PelrolixConfig;
import soldelix.apiclass.PelrolixConfig.ServerType;
import soldelix.apiclass.HTTP_Network;
import soldelix.apiclass.MkCache;
import soldelix.http.Apibox;
import soldelix.http.HCli;
import soldelix.parserjson.ParserJson;

import java.io.File;
import java.io.IOException;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import net.pelrolix.Beacon.BeaconMissionInfo;
import net.pelrolix.Beacon.RECOBackgroundMonitoringService;
import net.pelrolix.R;
import net.pelrolix.adapter.WarTableDetailViewDBAdapter;
import net.pelrolix.intro.Intro;
import net.pelrolix.item.CT_Detail_Report_Item_View;
import net.pelrolix.item.CT_Evaluate_Item_View;
import net.pelrolix.item.CT_Information_Item_View;
import net.pelrolix.tour.UnitySupportActivity;
import net.pelrolix.util.CLog;
import net.pelrolix.util.PelrolixUtil;
import net.pelrolix.util.PelrolixUtil.PreferenceUtil;
import net.pelrolix.util.RadiusImageViewCT;
import net.daum.mf.map.api.MapPOIItem;
import net.daum.mf.map.api.MapPoint;
import net.daum.mf.map.api.MapView;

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
 * Much of the state lives in globals. onCreate sets g_EduListIndex and the selected edu index to
 * mainViewIndex, and helpers such as checkPayment, needUpdate and callTakePartTeamForSelfGuide
 * read the entry through g_EduListIndex, not mainViewIndex. The two must point at the same entry
 * while this screen is in use, or the requests and the shown data describe different contents.
 */
public class CTDetailView extends AppCompatActivity {
	
	/**
	 * Request codes for login screens opened from the pay, download and start buttons.
	 * CT_DETAIL_VIEW_LOGIN_SUCCESS is the result code that onActivityResult expects back from
	 * every login request before it resumes the interrupted action.
	 */
	private final static int CT_DETAIL_VIEW_LOGIN = 810;
	private final static int CT_DETAIL_VIEW_LOGIN_SUCCESS = 811;
	private final static int CT_DETAIL_VIEW_LOGIN_DOWNLOAD = 812;
	private final static int CT_DETAIL_VIEW_LOGIN_MISSION_START = 813;
	
	/**
	 * Request code for CTDownloadContents when no group code is pending. Result 821 makes
	 * onActivityResult refresh the buttons and go to the mission map; result 822 only swaps the
	 * bar to the download-done button.
	 */
	private final static int CT_DETAIL_VIEW_DOWNLOAD = 820;
	private final static int CT_DETAIL_VIEW_DOWNLOAD_GO_TO_MISSION_MAP = 821;
	private final static int CT_DETAIL_VIEW_DOWNLOAD_DOWNLOAD_BUTTON_CHANGE = 822;
	
	/**
	 * Request code for CTChoicePayment. Result 831 carries the joined code in the
	 * ct_successful_group_code extra, 832 means a card payment, and 833 opens
	 * showGroupCodeInfoDialog instead of starting a mission.
	 */
	private final static int CT_DETAIL_VIEW_PAY = 830;
	private final static int CT_DETAIL_VIEW_PAY_GROUP_CODE_SUCCESS = 831;
	private final static int CT_DETAIL_VIEW_PAY_CARD_SUCCESS = 832;
	private final static int CT_DETAIL_VIEW_PAY_GROUP_SUCCESS = 833;
	
	/**
	 * Login started from the free trial button; on success onActivityResult calls checkPayment(2),
	 * so the trial continues once the pay state is known.
	 */
	private final static int CT_DETAIL_VIEW_LOGIN_FROM_FREE = 710;
	
	/**
	 * Download started while groupCode is set; when it returns 821, onActivityResult sends the
	 * team join request with that code.
	 */
	private final static int CT_DETAIL_VIEW_DOWNLOAD_FROM_GROUP_CODE = 920;
	
	/**
	 * The report and review request codes below only trigger a reload of reviews and reports when
	 * the child returns, whatever result code it sends; the matching _SUCCESS values are not
	 * checked.
	 */
	private final static int CT_DETAIL_VIEW_GO_TO_REPORT_ONE = 900;
	private final static int CT_DETAIL_VIEW_GO_TO_REPORT_ONE_SUCCESS = 901;
	
	private final static int CT_DETAIL_VIEW_GO_TO_REVIEW_MORE = 952;
	private final static int CT_DETAIL_VIEW_GO_TO_REVIEW_MORE_ACTIVITY = 953;
	private final static int CT_DETAIL_VIEW_GO_TO_REPORT_ALL = 950;
	private final static int CT_DETAIL_VIEW_GO_TO_REPORT_ALL_SUCCESS = 951;
	
	/**
	 * Shared by two paths: the location-settings resolution dialog, whose result arrives in
	 * onActivityResult, and onRequestPermissionsResult, which matches the same value.
	 */
	private final static int REQUEST_CHECK_SETTINGS = 1;
	
	// for gps
	private final static int CURRENT_POSITION_VALUE = 2000;
	/**
	 * Message code posted by showMyPosition to handler. The device pin uses tag
	 * CURRENT_POSITION_VALUE, while onResume gives the venue pin tag 0, so findPOIItemByTag picks
	 * the device pin only.
	 */
	private final static int WHAT_GPS_SUCCESS = 1;
	
	/**
	 * Relative to getFilesDir(); each content lives in a subfolder named by edu code, with a
	 * version folder below it. isFolderExisted and getContentsPathForAR both build paths from this
	 * value.
	 */
	public final static String DOWNLOAD_SAVE_PATH = "soldelix/war_contents";
	
	/**
	 * Read from the gps_debug_radius_meter extra and handed unchanged to CTMissionMap; it stays
	 * null when the extra is absent.
	 */
	private String radiusInMeter;
	
	/**
	 * Created once in setupGPS after the permission check. Being non-null is also what lets
	 * onResume request updates and onPause remove them.
	 */
	private LocationManager lm;
	
	private ScrollView ct_detail_view_scroll_view;
	private MapView mapView;
	private ViewGroup mapViewContainer;
	private MapPOIItem myMarker;
	
	private Button ct_detail_bt_pay;
	private Button ct_detail_bt_free;
	private Button ct_detail_bt_start;
	private Button ct_detail_bt_download;
	private Button ct_detail_bt_download_done;
	private Button ct_detail_bt_download_upgrade;
	
	private ImageView ib_ct_detail_view_back;
	
	private ImageView ct_detail_view_img;
	private ImageView ct_detail_view_introduce_img;
	
	private TextView ct_detail_view_exp;
	
	/**
	 * The single progress dialog shared by every request path; null means none is open, which
	 * showProgressDialog and dismissProgressDialog both depend on.
	 */
	private ProgressDialog HProgressDialog;
	
	private String userId;
	private String userPassword;
	/**
	 * Filled by getUniqueId in callLogin and sent as the device_id parameter.
	 */
	private String uniqueBTMacAddress;
	
	private TextView ct_detail_view_price;
	
	private TextView ct_detail_view_pelrolix_money;
	
	private LinearLayout ct_detail_view_info_detail;
	private LinearLayout ct_detail_view_info_more;
	
	private LinearLayout ct_detail_view_evaluate;
	private View ct_detail_view_evaluate_1;
	private TextView ct_detail_view_evaluate_2;
	private HorizontalScrollView ct_detail_view_evaluate_3;
	
	private View ct_detail_view_map_1;
	private RelativeLayout ct_detail_view_map_2;
	private HorizontalScrollView ct_detail_view_map_3;
	
	private LinearLayout ct_detail_view_report;
	private View ct_detail_view_report_1;
	private TextView ct_detail_view_report_2;
	private HorizontalScrollView ct_detail_view_report_3;
	
	private TextView ct_detail_view_notice;
	
	/**
	 * Raw JSON array text from the latest takePartEducation style reply; updateReport and
	 * updateReview parse these two fields when handlerWar gets messages 10 to 13.
	 */
	private String portfolioList;
	private String reviewList;
	
	private ArrayList<CTReportClass> mArrayData = new ArrayList<CTReportClass>();
	
	private LinearLayout ct_detail_view_layout;
	private LinearLayout ct_detail_bt_pay_and_free_layout;
	/**
	 * One LayoutParams instance reused for the scroll view. Each bar change rewrites its bottom
	 * margin (h_260px for one row, h_480px when the free button is shown) and applies it again, so
	 * the content is not hidden behind the bar.
	 */
	private RelativeLayout.LayoutParams scParam;
	
	private RelativeLayout ll_ct_detail_view_bottom;
	
	private final int SHOW_MORE_LIMIT_COUNT = 0;
	
	/**
	 * Guard shared by checkPayment and callTakePartEducationWithSession. Only one
	 * takePartEducation request of these two kinds runs at a time; the response handlers clear it
	 * on success and on failure.
	 */
	private boolean isSendingForPay;
	
	/**
	 * Null means no team join is pending. "77777" marks a free trial (callTakePartTeamForSelfGuide
	 * then sends is_from_free_trial=Y); other values come from the payment screen's result.
	 */
	private String groupCode = null;
	
	/**
	 * Follow-up chosen by the caller of checkPayment: 0 does nothing more, 1 continues a pay flow,
	 * 2 continues a free trial. handlerWar reads it when the pay state arrives as message 10 or
	 * 11.
	 */
	private int doWhat = 0;
	
	/**
	 * Report tiles built by the last updateReport run; cleared and refilled each time the report
	 * list is rebuilt.
	 */
	private ArrayList<CT_Detail_Report_Item_View> viewSave = new ArrayList<CT_Detail_Report_Item_View>();
	private String reportPfCodeSave;
	/**
	 * pf codes that count as liked on this screen; when a tile's code is in this list its click
	 * passes goodCnt plus one and good_yn "Y". Cleared on every report rebuild.
	 */
	private ArrayList<String> ArraryReportPfCodeSave = new ArrayList<String>();
	
	/**
	 * Created lazily in BeaconService_on and unregistered and reset to null in BeaconService_off,
	 * so a second on call reuses the same receiver object.
	 */
	private BroadcastReceiver broadcastReceiver = null;
	
	/**
	 * Set by showNotReleasePopup and read later by the dialog's positive button, which builds the
	 * market details link from it.
	 */
	private String packageNameGoToPlayStore = "";
	
	/**
	 * Records whether BeaconService_on was called more recently than BeaconService_off. onResume
	 * uses it to restart a stopped service; it is not the same as the
	 * isBeaconServiceRunning(Class) method, which asks the system.
	 */
	private boolean isBeaconServiceRunning = false;
	
	/**
	 * Written by showMyPosition and read by handler when it places or moves the device pin, so the
	 * message must be posted after both are set.
	 */
	private double myLongitude = 0;
	private double myLatitude = 0;
	
	/**
	 * Copied from g_contents_style in onCreate; the treasure, Ul, AudioGPS and AudioNfc flags
	 * below come from it and drive button text, hidden sections and the mission screen chosen
	 * later.
	 */
	private String contentsStyle;
	
	private boolean isTreasureContents = false;
	
	private boolean isAudioGPS=false;
	private boolean isAudioNfc=false;
	
	private final int REQ_WAR_MISSION_MAP = 3004;
	
	private int mainViewIndex = 0;
	
	private final int REQ_WAR_MISSION_COMPLETE_GO_HOME = 3001;
	private final int REQ_WAR_MISSION_MAP_REPAY = 3005;
	private final int REQ_WAR_MISSION_MAP_GO_TO_MY_PAGE = 3006;
	
	private final int REQ_WAR_RUN_GROUND_AND_VIEWER = 3010;
	
	//SQL Lite DB Adapter
	private WarTableDetailViewDBAdapter mDBADetailView;
	/**
	 * Filled by queryDetailView with the last row of the cursor, and read back through the
	 * queryDetilView and queryDetailView getters.
	 */
	private int mDBAIndex_detail_view;
	private int mDBA_media_type;
	private String mDBA_media_file_name;
	private String mDBA_image_file_name; // Thumnail Image
	private String mDBA_sound_file_name; // Sound Play File
	private String mDBA_explain_text; // exp
	private String mDBA_beacon_uuid;
	private String mDBA_major;
	private String mDBA_minor;
	private String mDBA_message_text;
	private int mDBA_tag;
	private int mDBA_xpoint;
	private int mDBA_ypoint;

	/**
	 * Filled with every mission code in startAR and passed in the AR intent; the field is appended
	 * to on each call.
	 */
	private ArrayList<String> mission_code_array = new ArrayList<String>();


	/**
	 * Non-null only after initManager ran in onCreate; onDestroy and checkWithBeafonSdk skip their
	 * work when it is null.
	 */
	private MinewBeaconManager mMinewBeaconManager;

	/**
	 * True when the beacon mode reported by isRecoBeacon is on and g_other_info holds
	 * "Beafon":"Y". Then scanned beacons go to checkBeaconIdForRecoWithBeafon for battery
	 * reporting, whatever screen is on top.
	 */
	private boolean isBeafonOnWithReco;

	private boolean isUlContents=false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Both layouts must define every id looked up below, because the rest of onCreate does not
		// check which layout was loaded.
		if(PelrolixConfig.instance().isSuwonIctStyle()){
			setContentView(R.layout.ct_detail_view_ict_suwon);
		}else{
			setContentView(R.layout.ct_detail_view);
		}
		
		Intent detailViewIntent = getIntent();
		mainViewIndex = detailViewIntent.getIntExtra("mainViewIndex", 0);

		// Every later step indexes the global edu list by mainViewIndex; with no list the app
		// restarts, and the return keeps onCreate from touching views.
		if(PelrolixConfig.instance().getGlobalEC()!=null&&PelrolixConfig.instance().getGlobalEC().size()!=0){
			// nothing
		}else{
			CLog.d("ijk_ct","payment error 1");
			rebootApp();
			return;
		}

		// The beacon manager is made in this mode only when the entry opts in. A missing "Beafon"
		// key makes getString throw JSONException, which is caught and leaves the flag false.
		// Outside this mode the manager is always made.
		if(PelrolixConfig.instance().isRecoBeacon()){
			String strOtherInfo = PelrolixConfig.instance().getGlobalEC().get(mainViewIndex).g_other_info;
			if(strOtherInfo != null && !strOtherInfo.equals("") && !strOtherInfo.equals("null")) {
				if (strOtherInfo != null) {
					try {
						JSONObject jo = new JSONObject(strOtherInfo);
						String strBeafon = jo.getString("Beafon");
						if(strBeafon != null && strBeafon.equals("Y")){
							isBeafonOnWithReco = true;
						}
					}catch(JSONException e){
						e.printStackTrace();
					}
				}
			}

			if(isBeafonOnWithReco){
				initManager();
			}
		}else{
			initManager();
		}
		
		// Both global indexes are set before any request, because checkPayment, needUpdate,
		// isContentsExist and the team join call read g_EduListIndex, not mainViewIndex.
		PelrolixConfig.instance().getGlobalCP().g_EduListIndex = mainViewIndex;
		PelrolixConfig.instance().setSelectedEduIndex(mainViewIndex);
		CLog.d("ijk_ct", "CTDetailView mainViewIndex is "+mainViewIndex);

		radiusInMeter = detailViewIntent.getStringExtra("gps_debug_radius_meter");
		
		ct_detail_bt_pay = (Button) findViewById(R.id.ct_detail_bt_pay);
		ct_detail_bt_download = (Button) findViewById(R.id.ct_detail_bt_download);
		ct_detail_bt_download_done = (Button) findViewById(R.id.ct_detail_bt_download_done);
		ct_detail_bt_download_upgrade = (Button) findViewById(R.id.ct_detail_bt_download_upgrade);
		
		ct_detail_bt_start = (Button) findViewById(R.id.ct_detail_bt_start);
		
		ll_ct_detail_view_bottom = (RelativeLayout)findViewById(R.id.ll_ct_detail_view_bottom);
		
		// Style codes map to flags: "4" treasure, "11" Ul, "10" AudioGPS, "9" AudioNfc. For styles
		// 2, 3, 4, 6, 7, 8, 9, 10, 11, 12 and 13 the start button gets the ct_string_174 label.
		if(PelrolixConfig.instance().getGlobalEC().size()>0){
			contentsStyle = PelrolixConfig.instance().getGlobalEC().get(mainViewIndex).g_contents_style;

			if(contentsStyle.equals("4")){
				isTreasureContents = true;
			}else if(contentsStyle.equals("11")){
				isUlContents=true;
			}else if(contentsStyle.equals("10")){
				isAudioGPS=true;
			}else if(contentsStyle.equals("9")){
				isAudioNfc=true;
			}

			if(contentsStyle.equals("2")||contentsStyle.equals("3")||isTreasureContents||contentsStyle.equals("6")||contentsStyle.equals("7")||contentsStyle.equals("8")||contentsStyle.equals("12")||contentsStyle.equals("13")||isUlContents||isAudioNfc||isAudioGPS){
				ct_detail_bt_start.setText(R.string.ct_string_174);	
			}
		}
		
		ct_detail_bt_free = (Button) findViewById(R.id.ct_detail_bt_free);
		// Free button colour depends on layout and style; with the isSuwonIctStyle layout,
		// treasure contents also swap the pay, start and free button backgrounds to their _tr
		// drawables.
		if(PelrolixConfig.instance().isSuwonIctStyle()){
			if(isTreasureContents){
				ct_detail_bt_free.setTextColor(Color.parseColor("#32c0ca"));
				ct_detail_bt_free.setBackgroundResource(R.drawable.z_ct_btn_style_4_tr);
				ct_detail_bt_pay.setBackgroundResource(R.drawable.z_ct_btn_style_3_tr);
				ct_detail_bt_start.setBackgroundResource(R.drawable.z_ct_btn_style_3_tr);
			}else{
				ct_detail_bt_free.setTextColor(Color.parseColor("#44291E"));	
			}
		}else{
			ct_detail_bt_free.setTextColor(Color.parseColor("#04D2FF"));	
		}
		
		ct_detail_bt_pay_and_free_layout = (LinearLayout) findViewById(R.id.ct_detail_bt_pay_and_free_layout);
		
		ct_detail_view_layout = (LinearLayout) findViewById(R.id.ct_detail_view_layout);
		ct_detail_view_scroll_view = (ScrollView) findViewById(R.id.ct_detail_view_scroll_view);
		scParam = new RelativeLayout.LayoutParams( RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT );
		
		// All action buttons share one gate. An unreleased entry (g_edu_expose "N") shows
		// showNotReleasePopup. If no session is active but a login way is stored, a toast shows
		// and the screen closes. With no login way, the login screen opens with a request code
		// that tells onActivityResult which action to resume.
		ct_detail_bt_download.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				if(PelrolixConfig.instance().getGlobalEC().get(mainViewIndex).g_edu_expose.equals("N")){
					showNotReleasePopup();
					return;
				}
				
				if(!isLoginNow()){
					String loginWay = PreferenceUtil.getCTLoginWay(CTDetailView.this);
					if(loginWay!=null&&!loginWay.equals("")){
						Toast.makeText(getApplicationContext(), R.string.ct_string_158, Toast.LENGTH_SHORT).show();
						finish();
					}else{
						Intent ctLoginIntent;
						// useOnlyNonMember swaps the member login screen for the non-member tab
						// screen; both get the same extras and request code.
						if(PelrolixConfig.instance().useOnlyNonMember()){
							ctLoginIntent = new Intent(CTDetailView.this, CTTabFragmentNonMember.class);
						}else{
							ctLoginIntent = new Intent(CTDetailView.this, CTLogin.class);
						}
						ctLoginIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
						ctLoginIntent.putExtra("is_from_pay_of_detail_view", true);
						ctLoginIntent.putExtra("mainViewIndex", mainViewIndex);
						startActivityForResult(ctLoginIntent, CT_DETAIL_VIEW_LOGIN_DOWNLOAD);
					}
				}else{
					Intent downloadContents = new Intent(CTDetailView.this, CTDownloadContents.class);
					downloadContents.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					
					// is_update_contents is true exactly when the upgrade button is showing, which
					// showStartAndDownloadButton sets when needUpdate() is true.
					if(ct_detail_bt_download_upgrade.getVisibility()==View.VISIBLE){
						downloadContents.putExtra("is_update_contents", true);
					}else{
						downloadContents.putExtra("is_update_contents", false);
					}
					
					// With a pending group code the download continues to the mission map and then
					// the team join (CT_DETAIL_VIEW_DOWNLOAD_FROM_GROUP_CODE); otherwise the
					// download screen only exits.
					if(groupCode!=null){
						downloadContents.putExtra("next_step", "go_to_mission_map");
						startActivityForResult(downloadContents, CT_DETAIL_VIEW_DOWNLOAD_FROM_GROUP_CODE);
					}else{
						downloadContents.putExtra("next_step", "just_exit");
						startActivityForResult(downloadContents, CT_DETAIL_VIEW_DOWNLOAD);	
					}
					
				}
				
			}
		});
		
		// Same flow as the download button. This button is shown only while needUpdate() is true,
		// so is_update_contents is normally true here.
		ct_detail_bt_download_upgrade.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(PelrolixConfig.instance().getGlobalEC().get(mainViewIndex).g_edu_expose.equals("N")){
					showNotReleasePopup();
					return;
				}
				
				if(!isLoginNow()){
					String loginWay = PreferenceUtil.getCTLoginWay(CTDetailView.this);
					if(loginWay!=null&&!loginWay.equals("")){
						Toast.makeText(getApplicationContext(), R.string.ct_string_158, Toast.LENGTH_SHORT).show();
						finish();
					}else{
						Intent ctLoginIntent;
						if(PelrolixConfig.instance().useOnlyNonMember()){
							ctLoginIntent = new Intent(CTDetailView.this, CTTabFragmentNonMember.class);
						}else{
							ctLoginIntent = new Intent(CTDetailView.this, CTLogin.class);
						}
						ctLoginIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
						ctLoginIntent.putExtra("is_from_pay_of_detail_view", true);
						ctLoginIntent.putExtra("mainViewIndex", mainViewIndex);
						startActivityForResult(ctLoginIntent, CT_DETAIL_VIEW_LOGIN_DOWNLOAD);
					}
				}else{
					Intent downloadContents = new Intent(CTDetailView.this, CTDownloadContents.class);
					downloadContents.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					
					if(ct_detail_bt_download_upgrade.getVisibility()==View.VISIBLE){
						downloadContents.putExtra("is_update_contents", true);
					}else{
						downloadContents.putExtra("is_update_contents", false);
					}
					
					if(groupCode!=null){
						downloadContents.putExtra("next_step", "go_to_mission_map");
						startActivityForResult(downloadContents, CT_DETAIL_VIEW_DOWNLOAD_FROM_GROUP_CODE);
					}else{
						downloadContents.putExtra("next_step", "just_exit");
						startActivityForResult(downloadContents, CT_DETAIL_VIEW_DOWNLOAD);	
					}
				}
			}
		});
		
		// After a login for this button, onActivityResult calls downloadOrGotoMission directly,
		// without a new pay check.
		ct_detail_bt_start.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// 미션 시작!!!
				if(PelrolixConfig.instance().getGlobalEC().get(mainViewIndex).g_edu_expose.equals("N")){
					showNotReleasePopup();
					return;
				}
				
				if(!isLoginNow()){
					String loginWay = PreferenceUtil.getCTLoginWay(CTDetailView.this);
					if(loginWay!=null&&!loginWay.equals("")){
						Toast.makeText(getApplicationContext(), R.string.ct_string_158, Toast.LENGTH_SHORT).show();
						finish();
					}else{
						Intent ctLoginIntent;
						if(PelrolixConfig.instance().useOnlyNonMember()){
							ctLoginIntent = new Intent(CTDetailView.this, CTTabFragmentNonMember.class);
						}else{
							ctLoginIntent = new Intent(CTDetailView.this, CTLogin.class);
						}
						ctLoginIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
						ctLoginIntent.putExtra("is_from_pay_of_detail_view", true);
						ctLoginIntent.putExtra("mainViewIndex", mainViewIndex);
						startActivityForResult(ctLoginIntent, CT_DETAIL_VIEW_LOGIN_MISSION_START);
					}
				}else{
					downloadOrGotoMission();
				}
			}
		});
		
		// When logged in, this opens CTChoicePayment; its result codes 831 to 833 are handled
		// under CT_DETAIL_VIEW_PAY in onActivityResult.
		ct_detail_bt_pay.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				if(PelrolixConfig.instance().getGlobalEC().get(mainViewIndex).g_edu_expose.equals("N")){
					showNotReleasePopup();
					return;
				}
				
				if(!isLoginNow()){
					String loginWay = PreferenceUtil.getCTLoginWay(CTDetailView.this);
					if(loginWay!=null&&!loginWay.equals("")){
						Toast.makeText(getApplicationContext(), R.string.ct_string_158, Toast.LENGTH_SHORT).show();
						finish();
					}else{
						Intent ctLoginIntent;
						if(PelrolixConfig.instance().useOnlyNonMember()){
							ctLoginIntent = new Intent(CTDetailView.this, CTTabFragmentNonMember.class);
						}else{
							ctLoginIntent = new Intent(CTDetailView.this, CTLogin.class);
						}
						ctLoginIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
						ctLoginIntent.putExtra("is_from_pay_of_detail_view", true);
						ctLoginIntent.putExtra("mainViewIndex", mainViewIndex);
						startActivityForResult(ctLoginIntent, CT_DETAIL_VIEW_LOGIN);
					}
				}else{
					Intent choicePayment = new Intent(CTDetailView.this, CTChoicePayment.class);
					choicePayment.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					choicePayment.putExtra("mainViewIndex", mainViewIndex);
					startActivityForResult(choicePayment, CT_DETAIL_VIEW_PAY);
				}
				
			}
		});
		
		ct_detail_bt_free.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// free trial: groupCode 77777 -> takePartTeamForSelfGuide
				
				if(PelrolixConfig.instance().getGlobalEC().get(mainViewIndex).g_edu_expose.equals("N")){
					showNotReleasePopup();
					return;
				}
				
				if(!isLoginNow()){
					String loginWay = PreferenceUtil.getCTLoginWay(CTDetailView.this);
					if(loginWay!=null&&!loginWay.equals("")){
						Toast.makeText(getApplicationContext(), R.string.ct_string_158, Toast.LENGTH_SHORT).show();
						finish();
					}else{
						Intent ctLoginIntent;
						if(PelrolixConfig.instance().useOnlyNonMember()){
							ctLoginIntent = new Intent(CTDetailView.this, CTTabFragmentNonMember.class);
						}else{
							ctLoginIntent = new Intent(CTDetailView.this, CTLogin.class);
						}
						ctLoginIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
						ctLoginIntent.putExtra("is_from_pay_of_detail_view", true);
						ctLoginIntent.putExtra("mainViewIndex", mainViewIndex);
						startActivityForResult(ctLoginIntent, CT_DETAIL_VIEW_LOGIN_FROM_FREE);
					}
				}else{
					// groupCode is set before downloadOrGotoMission so that, with contents
					// installed, the team join branch runs with the free trial marker.
					groupCode = "77777";
					downloadOrGotoMission();
				}
				
			}
		});
		
		ib_ct_detail_view_back = (ImageView) findViewById(R.id.ib_ct_detail_view_back);
		ib_ct_detail_view_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
				
		ct_detail_view_exp = (TextView) findViewById(R.id.ct_detail_view_exp);
		ct_detail_view_exp.setText(PelrolixConfig.instance().getGlobalEC().get(mainViewIndex).g_edu_exp);
		
		ct_detail_view_evaluate = (LinearLayout) findViewById(R.id.ct_detail_view_evaluate);
		
		ct_detail_view_map_1 = findViewById(R.id.ct_detail_view_map_1);
		ct_detail_view_map_2 = (RelativeLayout) findViewById(R.id.ct_detail_view_map_2);
		ct_detail_view_map_3 = (HorizontalScrollView) findViewById(R.id.ct_detail_view_map_3);
		mapViewContainer = (ViewGroup) findViewById(R.id.ct_detail_view_map_view);
		
		ct_detail_view_evaluate_1 = findViewById(R.id.ct_detail_view_evaluate_1);
		ct_detail_view_evaluate_2 = (TextView) findViewById(R.id.ct_detail_view_evaluate_2);
		ct_detail_view_evaluate_3 = (HorizontalScrollView) findViewById(R.id.ct_detail_view_evaluate_3);
		
		ct_detail_view_report_1 = findViewById(R.id.ct_detail_view_report_1);
		ct_detail_view_report_2 = (TextView) findViewById(R.id.ct_detail_view_report_2);
		ct_detail_view_report_3 = (HorizontalScrollView) findViewById(R.id.ct_detail_view_report_3);
		
		// Sections are hidden by style. Styles 2, 3, 8, 12 and 13 hide the map and reviews.
		// AudioNfc, AudioGPS and "61" hide reviews and reports. Styles 6 and 7 hide all three.
		// Other styles keep every section.
		if(contentsStyle!=null){
			if( contentsStyle.equals("2") || contentsStyle.equals("3") ||
				contentsStyle.equals("8") || contentsStyle.equals("12") || contentsStyle.equals("13") ){
				ct_detail_view_map_1.setVisibility(View.GONE);
				ct_detail_view_map_2.setVisibility(View.GONE);
				ct_detail_view_map_3.setVisibility(View.GONE);
				mapViewContainer.setVisibility(View.GONE);
				
				ct_detail_view_evaluate_1.setVisibility(View.GONE);
				ct_detail_view_evaluate_2.setVisibility(View.GONE);
				ct_detail_view_evaluate_3.setVisibility(View.GONE);
			}else if (isAudioNfc || isAudioGPS || contentsStyle.equals("61")){
				ct_detail_view_evaluate_1.setVisibility(View.GONE);
				ct_detail_view_evaluate_2.setVisibility(View.GONE);
				ct_detail_view_evaluate_3.setVisibility(View.GONE);

				ct_detail_view_report_1.setVisibility(View.GONE);
				ct_detail_view_report_2.setVisibility(View.GONE);
				ct_detail_view_report_3.setVisibility(View.GONE);
			}else if (contentsStyle.equals("6") || contentsStyle.equals("7")){
				ct_detail_view_map_1.setVisibility(View.GONE);
				ct_detail_view_map_2.setVisibility(View.GONE);
				ct_detail_view_map_3.setVisibility(View.GONE);
				mapViewContainer.setVisibility(View.GONE);
				
				ct_detail_view_evaluate_1.setVisibility(View.GONE);
				ct_detail_view_evaluate_2.setVisibility(View.GONE);
				ct_detail_view_evaluate_3.setVisibility(View.GONE);

				ct_detail_view_report_1.setVisibility(View.GONE);
				ct_detail_view_report_2.setVisibility(View.GONE);
				ct_detail_view_report_3.setVisibility(View.GONE);
			}
		}
		
		ct_detail_view_img = (ImageView)findViewById(R.id.ct_detail_view_img);
		ct_detail_view_img.setAdjustViewBounds(true);
		ct_detail_view_img.setScaleType(ImageView.ScaleType.FIT_XY);
		// Images load through MkCache from the entry's URL or path; the banner stretches (FIT_XY)
		// while the intro image below keeps its aspect (FIT_CENTER).
		String strImgPath = PelrolixConfig.instance().getGlobalEC().get(mainViewIndex).g_edu_img;
		MkCache.getMkCahceInstance(getApplicationContext()).load(strImgPath).into(ct_detail_view_img);
				
		ct_detail_view_price = (TextView) findViewById(R.id.ct_detail_view_price);
		// The price goes into the ct_string_28 format, so a price "3000" becomes that format with
		// 3000 filled in; a price of exactly "0" uses the ct_string_83 text instead.
		String strPrice = String.format(getString(R.string.ct_string_28), PelrolixConfig.instance().getGlobalEC().get(mainViewIndex).g_edu_price);
		if(PelrolixConfig.instance().getGlobalEC().get(mainViewIndex).g_edu_price.equals("0")){
			strPrice = getString(R.string.ct_string_83);
		}
		ct_detail_view_price.setText(strPrice);
		
		ct_detail_view_pelrolix_money = (TextView) findViewById(R.id.ct_detail_view_pelrolix_money);
		// A reward of "500" shows as "+500"; only the exact string "0" is shown without a sign.
		String strPelrolixMoney = PelrolixConfig.instance().getGlobalEC().get(mainViewIndex).g_pelrolix_reward;
		if(!strPelrolixMoney.equals("0")){
			strPelrolixMoney = "+"+strPelrolixMoney;	
		}
		ct_detail_view_pelrolix_money.setText(strPelrolixMoney);
		
		ct_detail_view_info_detail = (LinearLayout) findViewById(R.id.ct_detail_view_info_detail);
		
		// g_edu_info is a JSON array of objects with type and line1 to line3. Types "0", "1" and
		// "2" pick the location, time and close icons; any other value gets the park icon. If a
		// key is missing, the row keeps the text set so far and is still added.
		String targetResult = PelrolixConfig.instance().getGlobalEC().get(mainViewIndex).g_edu_info;
		ArrayList<String> names = new ArrayList<String>();
        ParserJson parserJson = new ParserJson();
		names = parserJson.parsingArray(targetResult);
		
		if(names!=null){
			
			for (int i = 0; i < names.size(); i++) {
				CT_Information_Item_View infoIV = new CT_Information_Item_View(this);
				
				JSONObject jObj;
				try {
					jObj = new JSONObject(names.get(i));
					String strType = jObj.getString("type");
					if(strType.equals("0")){
						infoIV.get_ct_info_icon().setBackgroundResource(R.drawable.z_ct_location);
					}else if(strType.equals("1")){
						infoIV.get_ct_info_icon().setBackgroundResource(R.drawable.z_ct_time);
					}else if(strType.equals("2")){
						infoIV.get_ct_info_icon().setBackgroundResource(R.drawable.z_ct_close);
					}else{
						infoIV.get_ct_info_icon().setBackgroundResource(R.drawable.z_ct_park);
					}
					
					String strLine1 = jObj.getString("line1");
					infoIV.get_ct_info_line_1().setText(strLine1);
					
					String strLine2 = jObj.getString("line2");
					infoIV.get_ct_info_line_2().setText(strLine2);
					
					String strLine3 = jObj.getString("line3"); 
					infoIV.get_ct_info_line_3().setText(strLine3);
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
				ct_detail_view_info_detail.addView(infoIV);
			}
		}
		
		ct_detail_view_info_more = (LinearLayout) findViewById(R.id.ct_detail_view_info_more);
		
		// The "more" link appears only when the detail text is non-empty and not the literal
		// "null"; INVISIBLE keeps its layout space.
		String locationInfoString = PelrolixConfig.instance().getGlobalEC().get(mainViewIndex).g_edu_info_detail;
		if(locationInfoString!=null&&!locationInfoString.equals("")&&!locationInfoString.equals("null")){
			ct_detail_view_info_more.setVisibility(View.VISIBLE);
		}else{
			ct_detail_view_info_more.setVisibility(View.INVISIBLE);
		}
		ct_detail_view_info_more.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				Intent locationInfoMorIntent = new Intent(CTDetailView.this, CTLocationInfoMore.class);
				locationInfoMorIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				locationInfoMorIntent.putExtra("locationInfoString", PelrolixConfig.instance().getGlobalEC().get(mainViewIndex).g_edu_info_detail);
				
				startActivity(locationInfoMorIntent);
				
			}
		});
		
		ct_detail_view_introduce_img = (ImageView)findViewById(R.id.ct_detail_view_introduce_img);
		ct_detail_view_introduce_img.setAdjustViewBounds(true);
		ct_detail_view_introduce_img.setScaleType(ImageView.ScaleType.FIT_CENTER);
		strImgPath = PelrolixConfig.instance().getGlobalEC().get(mainViewIndex).g_explain_img;
		MkCache.getMkCahceInstance(getApplicationContext()).load(strImgPath).into(ct_detail_view_introduce_img);
		
		ct_detail_view_report = (LinearLayout) findViewById(R.id.ct_detail_view_report);
		
		ct_detail_view_notice = (TextView) findViewById(R.id.ct_detail_view_notice);	
		ct_detail_view_notice.setText(PelrolixConfig.instance().getGlobalEC().get(mainViewIndex).g_edu_notice);

		// 교육 참가 여부
		if(!isLoginNow()){
			String loginWay = PreferenceUtil.getCTLoginWay(this);
			if(loginWay!=null&&!loginWay.equals("")){
				if(loginWay.equals("member")){
					userId = PreferenceUtil.getCTMemberId(this);
					userPassword = PreferenceUtil.getCTMemberPw(this);
				}else{
					userId = PreferenceUtil.getCTNonMemberId(this);
					userPassword = PreferenceUtil.getCTNonMemberPw(this);
				}
			}else{
				userId = "";
				userPassword = "";
			}
			
			if(userId==null||userId.equals("") || userPassword==null||userPassword.equals("")){
				setupWithManagerCode();
			}else{
				showProgressDialog(getString(R.string.ct_string_7));
				callLogin();
			}
		}else{
			showProgressDialog(getString(R.string.ct_string_52));
			checkPayment(0);
		}

		// The location setup runs last, after the views it updates exist.
		setupGPS();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Only the Minew scan stops here; location updates and the map view were already removed
		// in onPause.
		if(mMinewBeaconManager!=null)mMinewBeaconManager.stopScan();

	}

	@Override
	protected void onPause() {
		super.onPause();
		
		if(lm!=null){
			// Matches the requests made in setupGPS and onResume, so no fixes arrive while the
			// screen is not visible.
			lm.removeUpdates(gpsLocationListener);	
		}
		
		if(mapViewContainer!=null&&mapView!=null){
			// onResume builds a new MapView each time, so removing it here keeps a single map in
			// the container.
			mapViewContainer.removeView(mapView);	
		}
	}

	/**
	 * Starts location only when fine location permission is already held; nothing here asks for
	 * it. The settings check runs only while lm is still null, so each activity instance does it
	 * once; later calls do nothing because lm is then set.
	 */
	private void setupGPS(){
		if (Build.VERSION.SDK_INT >= 23 ) {
			if(checkSelfPermission( Manifest.permission.ACCESS_FINE_LOCATION ) != PackageManager.PERMISSION_GRANTED){
				CLog.d("ijk_ct_coup_gps", "doGpsCheck permission is not granted or build is over 23");
				return;
			}
		}
		
		CLog.d("ijk_ct_coup_gps", "doGpsCheck gps check here!!!");
		
		if(lm==null){
			lm = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
						
			LocationRequest mLocationRequestHighAccuracy = new LocationRequest().setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
	        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(mLocationRequestHighAccuracy);

	        // The check is asynchronous; the listener gets either a response, meaning the settings
	        // can serve high accuracy, or an ApiException with a status code.
	        Task<LocationSettingsResponse> task = LocationServices.getSettingsClient(CTDetailView.this).checkLocationSettings(builder.build());
	        
	        task.addOnCompleteListener(new OnCompleteListener<LocationSettingsResponse>() {
	        	@Override
	        	public void onComplete(Task<LocationSettingsResponse> task) {
	        		try {
	        			LocationSettingsResponse response = task.getResult(ApiException.class);
	        			// Updates start only when the response says GPS hardware is present;
	        			// permission is checked again because the callback runs later.
	        			if(response.getLocationSettingsStates().isGpsPresent()){
	        				CLog.d("ijk_ct_coup_gps", "gps on!!!");
	        				
	        				if (ActivityCompat.checkSelfPermission(CTDetailView.this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED ) {
        						
	        					CLog.d("ijk_ct_coup_gps", "gps on!!! - permission is not ok");
	        					
	        				}else{
	        					
	        					// Zero interval and zero distance ask for every fix from both
	        					// providers; each fix ends in showMyPosition.
	        					lm.requestLocationUpdates(LocationManager.GPS_PROVIDER,   // 등록할 위치제공자
	        							0,   // 통지사이의 최소 시간간격 (miliSecond)
	        							0,     // 통지사이의 최소 변경거리 (m)
	        							gpsLocationListener);
        						
	        					lm.requestLocationUpdates(LocationManager.NETWORK_PROVIDER,   // 등록할 위치제공자
	        							0,   // 통지사이의 최소 시간간격 (miliSecond)
	        							0,     // 통지사이의 최소 변경거리 (m)
	        							gpsLocationListener);
        						
	        				}
        					

	        			}
        			} catch (ApiException exception) {
	        			// RESOLUTION_REQUIRED shows the system dialog, whose answer comes back
	        			// under REQUEST_CHECK_SETTINGS in onActivityResult.
	        			// SETTINGS_CHANGE_UNAVAILABLE is only logged, and other codes are ignored.
	        			switch (exception.getStatusCode()) {
	    					case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
	    					// Location settings are off, but can be enabled with a dialog.
	    					CLog.d("ijk_ct_coup_gps", "gps off!!!");
							
	    					ResolvableApiException resolvable = (ResolvableApiException) exception;
	    					try {
	    						// Show the dialog by calling startResolutionForResult(), 
	    						// and check the result in onActivityResult().
	    						resolvable.startResolutionForResult(CTDetailView.this, REQUEST_CHECK_SETTINGS);
	    					} catch (IntentSender.SendIntentException e) {
	    						e.printStackTrace();
	    					}
	    					
	    					break;
	    					case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
	    					// Location settings are not satisfied and cannot be fixed with a dialog.
	    					CLog.d("ijk_ct_coup_gps", "gps unavailable!!!");
	    					break;
	        			}
	        		}
	        	}
	        });
		}
		
	}

	/**
	 * The listener logs the new fix but does not use it for the map; showMyPosition reads the last
	 * known locations again and picks the best one.
	 */
	final LocationListener gpsLocationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {        	
            String provider = location.getProvider();
            double longitude = location.getLongitude();
            double latitude = location.getLatitude();
            double altitude = location.getAltitude();
            
            CLog.d("ijk_ct_coup_gps", 
            		   "위치정보 : " + provider + 
                       "\n위도 : " + latitude + 
                       "\n경도 : " + longitude+ 
                       "\n고도  : " + altitude);
            
            showMyPosition();
        }
        
        @Override
        public void onProviderDisabled(String provider) {
        }
        @Override
        public void onProviderEnabled(String provider) {
        }
        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }
    };
    
	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		
		// Only REQUEST_CHECK_SETTINGS is handled. setupGPS runs once per granted entry, and
		// repeated calls do nothing after lm exists.
		switch (requestCode) {
		case REQUEST_CHECK_SETTINGS:{
			
			if (grantResults.length > 0) {

				for(int i=0; i<grantResults.length; i++) {
					
					CLog.d("ijk_ct_coup_gps", "grantResults["+i+"] is "+grantResults[i]);
					
					if(grantResults[i] == PackageManager.PERMISSION_GRANTED) {
						setupGPS();
					}
				}
			}
		}break;

		}
	}
	
	/**
	 * Runs on the main thread, so map markers are changed only from here. The device pin is found
	 * by tag: it moves with no animation if present, or a red pin is created the first time.
	 */
	final Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			if(msg.what==WHAT_GPS_SUCCESS){
            	MapPOIItem populationMarker = mapView.findPOIItemByTag(CURRENT_POSITION_VALUE);
                if (populationMarker != null) {  
                	CLog.d("ijk_ct_coup_gps", "update my position~");
                    populationMarker.moveWithAnimation(MapPoint.mapPointWithGeoCoord(myLatitude, myLongitude), false);
                } else {
                	
                	myMarker = new MapPOIItem();
                	myMarker.setTag(CURRENT_POSITION_VALUE);
                	myMarker.setItemName(getString(R.string.ct_string_161));
                	
                	MapPoint point = MapPoint.mapPointWithGeoCoord(myLatitude, myLongitude);
                	myMarker.setMapPoint(point);
                	myMarker.setMarkerType(MapPOIItem.MarkerType.RedPin);
                	
                	mapView.addPOIItem(myMarker);
                }
			}
			
		}
	};
	
	/**
	 * Needs the same permission as setupGPS and does nothing until lm exists. When a location is
	 * found it updates myLatitude and myLongitude and posts WHAT_GPS_SUCCESS.
	 */
	private void showMyPosition(){
		
		if (Build.VERSION.SDK_INT >= 23 ) {
			if(checkSelfPermission( Manifest.permission.ACCESS_FINE_LOCATION ) != PackageManager.PERMISSION_GRANTED){
				CLog.d("ijk_ct_coup_gps", "check gps -> 1 permission is not granted or build is over 23");
				CLog.d("ijk_ct_coup_gps", "check gps -> 1 NO INFO!!!");
				return;
			}
		}
		
		CLog.d("ijk_ct_coup_gps", "check gps -> 2 permission is granted or build is under 23");
		
		if(lm!=null){
        	List<String> providers = lm.getProviders(true);
            Location location = null;
            // keep the most accurate last known location
            for (String provider : providers) {
                Location l = lm.getLastKnownLocation(provider);
                if (l == null) {
                    continue;
                }
                // A smaller getAccuracy() is a tighter radius, so with last fixes of 30 m from GPS
                // and 12 m from network, the network fix wins; providers with no last fix are
                // skipped.
                if (location == null || l.getAccuracy() < location.getAccuracy()) {
                    location = l;
                }
            }
            
            if(location==null){
            	CLog.d("ijk_ct_coup_gps", "check gps -> 2 Location is null");
            }else{
            	String providerWhat = location.getProvider();
            	myLongitude = location.getLongitude();
            	myLatitude = location.getLatitude();
            	
            	CLog.d("ijk_ct_coup_gps", "check gps -> 2 providerWhat is "+providerWhat+"/latitude is "+myLatitude+"/longitude is "+myLongitude);
            	
            	handler.sendEmptyMessage(WHAT_GPS_SUCCESS);
            }
		}
		
	}

	/**
	 * Guest path: the takePartEducation request runs with the manager initial session, and the bar
	 * is set at once without waiting for the reply. Free entries (price "0") get start and
	 * download buttons. Paid entries get pay and free buttons, with the free button only when
	 * g_free_mission_no is not "0".
	 */
	private void setupWithManagerCode(){
		showProgressDialog(getString(R.string.clist_op1));
		callTakePartEducationWithSession(PelrolixConfig.get_manager_initial_session_code());
		
		if(PelrolixConfig.instance().getGlobalEC().get(mainViewIndex).g_edu_price.equals("0")){
			showStartAndDownloadButton();
		}else{
			ct_detail_bt_pay_and_free_layout.setVisibility(View.VISIBLE);
			if(PelrolixConfig.instance().getGlobalEC().get(mainViewIndex).g_free_mission_no.equals("0")){
				ct_detail_bt_free.setVisibility(View.GONE);
				scParam.setMargins(0, 0, 0, getResources().getDimensionPixelOffset(R.dimen.h_260px));
			}else{
				ct_detail_bt_free.setVisibility(View.VISIBLE);
				scParam.setMargins(0, 0, 0, getResources().getDimensionPixelOffset(R.dimen.h_480px));
			}
			ct_detail_view_scroll_view.setLayoutParams(scParam);
			
			ct_detail_bt_download.setVisibility(View.INVISIBLE);
			ct_detail_bt_download_done.setVisibility(View.INVISIBLE);
			ct_detail_bt_download_upgrade.setVisibility(View.INVISIBLE);
			ct_detail_bt_start.setVisibility(View.INVISIBLE);
		}
		
		ll_ct_detail_view_bottom.setVisibility(View.VISIBLE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Each request code resumes the flow that opened that child; result codes not listed under
		// a request code are ignored except under REQ_WAR_MISSION_MAP.
		super.onActivityResult(requestCode, resultCode, data);
		
		if(requestCode==CT_DETAIL_VIEW_LOGIN){
			if(resultCode==CT_DETAIL_VIEW_LOGIN_SUCCESS){
				CLog.d("ijk_ct", "login success and CT_DETAIL_VIEW_LOGIN!!!");
				showProgressDialog(getString(R.string.ct_string_52));
				// Login from the pay button: the pay check runs with doWhat 1, so handlerWar opens
				// payment if the entry is unpaid, or goes on to the mission if it is paid.
				checkPayment(1);
			}
		}else if(requestCode==CT_DETAIL_VIEW_LOGIN_MISSION_START){
			if(resultCode==CT_DETAIL_VIEW_LOGIN_SUCCESS){
				CLog.d("ijk_ct", "login success and CT_DETAIL_VIEW_LOGIN_MISSION_START!!!");
				downloadOrGotoMission();
			}
		}else if(requestCode==CT_DETAIL_VIEW_LOGIN_DOWNLOAD){
			if(resultCode==CT_DETAIL_VIEW_LOGIN_SUCCESS){
				CLog.d("ijk_ct", "login success and CT_DETAIL_VIEW_LOGIN_DOWNLOAD!!!");
				
				// After a login started by the download or upgrade button, the download opens
				// directly with next_step "just_exit"; any pending group code is not used here.
				Intent downloadContents = new Intent(CTDetailView.this, CTDownloadContents.class);
				downloadContents.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				
				if(ct_detail_bt_download_upgrade.getVisibility()==View.VISIBLE){
					downloadContents.putExtra("is_update_contents", true);
				}else{
					downloadContents.putExtra("is_update_contents", false);
				}
				
				downloadContents.putExtra("next_step", "just_exit");
				startActivityForResult(downloadContents, CT_DETAIL_VIEW_DOWNLOAD);
			}
		}else if(requestCode==CT_DETAIL_VIEW_DOWNLOAD){
			if(resultCode==CT_DETAIL_VIEW_DOWNLOAD_GO_TO_MISSION_MAP){
				showStartAndDownloadButton();
				goToMissionMap();
			}else if(resultCode==CT_DETAIL_VIEW_DOWNLOAD_DOWNLOAD_BUTTON_CHANGE){
				// Result 822 means files were saved without going on, so only the done button is
				// shown.
				ct_detail_bt_download.setVisibility(View.INVISIBLE);
				ct_detail_bt_download_done.setVisibility(View.VISIBLE);
				ct_detail_bt_download_upgrade.setVisibility(View.INVISIBLE);	
			}
		}else if(requestCode==CT_DETAIL_VIEW_LOGIN_FROM_FREE){
			if(resultCode==CT_DETAIL_VIEW_LOGIN_SUCCESS){
				showProgressDialog(getString(R.string.ct_string_52));
				// Login from the free trial button: the pay check runs with doWhat 2, so
				// handlerWar starts the trial if unpaid, or clears groupCode and goes to the
				// mission if paid.
				checkPayment(2);
			}
		}else if(requestCode==CT_DETAIL_VIEW_DOWNLOAD_FROM_GROUP_CODE){
			// After a download that had a group code, the team join request runs. On cancel, only
			// the free trial marker is cleared, so a paid group code stays pending.
			if(resultCode==CT_DETAIL_VIEW_DOWNLOAD_GO_TO_MISSION_MAP){
				showStartAndDownloadButton();
				if(groupCode!=null){
					showProgressDialog(getString(R.string.clist_op1));
					callTakePartTeamForSelfGuide(groupCode);
				}
			}else if(resultCode==RESULT_CANCELED){
				CLog.d("ijk_ct", "handle payment error!!!! groupCode is "+groupCode);
				if(groupCode.equals("77777")){
					groupCode = null;
				}
			}
		}else if(requestCode==CT_DETAIL_VIEW_PAY){
			if(resultCode==CT_DETAIL_VIEW_PAY_GROUP_CODE_SUCCESS){
				showStartAndDownloadButton();
				// A group-code payment stores the returned code, so downloadOrGotoMission takes
				// the team join branch.
				groupCode = data.getStringExtra("ct_successful_group_code");
				
				downloadOrGotoMission();
			}else if(resultCode==CT_DETAIL_VIEW_PAY_CARD_SUCCESS){
				showStartAndDownloadButton();
				
				downloadOrGotoMission();
			}else if(resultCode==CT_DETAIL_VIEW_PAY_GROUP_SUCCESS){
				showGroupCodeInfoDialog();
			}
		}else if(requestCode==REQ_WAR_MISSION_MAP){
			// Mission screen results: 3001 returns to CTMainView, 3005 opens payment again, 3006
			// opens CTMyPage. Any other result reloads reviews and reports with the current
			// session.
			if(resultCode==REQ_WAR_MISSION_COMPLETE_GO_HOME){
				
				Intent ctMain = new Intent(CTDetailView.this, CTMainView.class);
				ctMain.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(ctMain);
				finish();
				
			}else if(resultCode==REQ_WAR_MISSION_MAP_REPAY){
				Intent choicePayment = new Intent(CTDetailView.this, CTChoicePayment.class);
				choicePayment.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				choicePayment.putExtra("mainViewIndex", mainViewIndex);
				startActivityForResult(choicePayment, CT_DETAIL_VIEW_PAY);
			}else if(resultCode==REQ_WAR_MISSION_MAP_GO_TO_MY_PAGE){
				Intent intent = new Intent(CTDetailView.this, CTMyPage.class);
				startActivity(intent);
				finish();
			}else{
				CLog.d("ijk_ct", "come here from mission map and need to update review, report & etc");
				showProgressDialog(getString(R.string.war_11));
				// This goes through the isSendingForPay guard and the ForManage handler, whose
				// message 12 redraws reviews and reports.
				callTakePartEducationWithSession(PelrolixConfig.instance().getGlobalUC().g_session_code);
			}
		}else if(requestCode==REQ_WAR_RUN_GROUND_AND_VIEWER){
			CLog.d("ijk_ct", "REQ_WAR_RUN_GROUND_AND_VIEWER and update review, report & etc");
			showProgressDialog(getString(R.string.war_11));
			callTakePartEducationWithSession(PelrolixConfig.instance().getGlobalUC().g_session_code);
		}else if(requestCode==CT_DETAIL_VIEW_GO_TO_REPORT_ONE){
			
			showProgressDialog(getString(R.string.war_11));	
			callTakePartEducationWithSession(PelrolixConfig.instance().getGlobalUC().g_session_code);
			
		}else if(requestCode==CT_DETAIL_VIEW_GO_TO_REVIEW_MORE || requestCode==CT_DETAIL_VIEW_GO_TO_REVIEW_MORE_ACTIVITY || requestCode==CT_DETAIL_VIEW_GO_TO_REPORT_ALL){
			
			showProgressDialog(getString(R.string.war_11));	
			callTakePartEducationWithSession(PelrolixConfig.instance().getGlobalUC().g_session_code);
			
		}else if(requestCode==REQUEST_CHECK_SETTINGS){
			// The settings dialog result; on RESULT_OK setupGPS is called again. Location updates
			// are also requested in onResume whenever lm exists.
			if (resultCode == RESULT_OK) {	// GPS ON
                CLog.d("ijk_ct_coup_gps", "gps on Result OK");
				
                if (ActivityCompat.checkSelfPermission(CTDetailView.this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED ) {
    				
                	CLog.d("ijk_ct_coup_gps", "gps on Result OK - permission is not ok");
                }else{
    				setupGPS();
    			}
			} else if (resultCode == RESULT_CANCELED) {	// GPS OFF
				CLog.d("ijk_ct_coup_gps", "gps on Result Cancel");
			}
			
		}
	}
	
	/**
	 * Shown after a group purchase (result 833). The positive button moves to CTMyPage and closes
	 * this screen; the negative button only closes the dialog.
	 */
	private void showGroupCodeInfoDialog(){
		
    	AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
    	alertDialog.setTitle(R.string.war_125);
    	alertDialog.setMessage(R.string.ct_string_56).setCancelable(false)
			.setPositiveButton(R.string.csf_op3,
				new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {			
					
					Intent intent = new Intent(CTDetailView.this, CTMyPage.class);
					startActivity(intent);
					finish();
					
				 }
			  }).setNegativeButton(R.string.csf_op4,
				new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
				}
			
			});
		  AlertDialog alert = alertDialog.create();
		  alert.show();
	}
	
	/**
	 * Shown when an entry is not yet released. If g_other_info names a target in its "GoTo" key, a
	 * dialog offers the market details page for it; otherwise a short toast shows.
	 */
	private void showNotReleasePopup(){
		boolean isExistGoToPlayStore = false;
		String strOtherInfo = PelrolixConfig.instance().getGlobalEC().get(mainViewIndex).g_other_info;
		if(strOtherInfo != null && !strOtherInfo.equals("") && !strOtherInfo.equals("null")) {
			if (strOtherInfo != null) {
				try {
					JSONObject jo = new JSONObject(strOtherInfo);
					// getString throws when "GoTo" is absent; the catch leaves
					// isExistGoToPlayStore false, so the toast path runs.
					packageNameGoToPlayStore = jo.getString("GoTo");
					isExistGoToPlayStore = true;
				}catch(JSONException e){
					e.printStackTrace();
				}
			}
		}
		if(!isExistGoToPlayStore){
			Toast.makeText(getApplicationContext(), R.string.msg_prepare, Toast.LENGTH_SHORT).show();
			return;	
		}

		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
    	alertDialog.setTitle(R.string.ct_string_123);
    	alertDialog.setMessage(R.string.ct_string_122).setCancelable(false)
			.setPositiveButton(R.string.csf_op3,
				new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse("market://details?id="+packageNameGoToPlayStore));
					startActivity(intent);
					
					dialog.dismiss();
				 }
			  }).setNegativeButton(R.string.csf_op4,
				new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
				}
			
			});
		  AlertDialog alert = alertDialog.create();
		  alert.show();
	}
	
	/**
	 * First step of the stored-credential login. It posts type=login with the encrypted password,
	 * device id and push token; JsonHttpResponseHandler handles the reply, and on success
	 * handlerWar goes on to requestUserName.
	 */
	private void callLogin(){
		RequestParams params = new RequestParams();
		AsyncHttpClient client = new AsyncHttpClient();
		
		uniqueBTMacAddress = getUniqueId();
		
   		params.put("type", "login");
   		params.put("login_type", "0");
   		params.put("user_id", userId);
   		
   		CLog.d("ijk_ct_encAES", "before encAES userPassword");
		// encAES reports failure with the fixed sentinel "encAES_Error", not with an exception, so
		// that string must be compared before the value is sent.
		String userPasswordEncAES = PelrolixUtil.encAES(getApplicationContext(), userPassword);
		if(userPasswordEncAES.equals("encAES_Error")){
			dismissProgressDialog();
			Toast.makeText(getApplicationContext(), "encAES_Error!!", Toast.LENGTH_SHORT).show();
			return;
		}else{
			CLog.d("ijk_ct_encAES", "after encAES userPasswordEncAES");	
		}

		params.put("user_pass", userPasswordEncAES);
   		params.put("device_type", "1");
   		params.put("version", "1");
   		params.put("org_type", PelrolixConfig.get_manager_org_type());
   		params.put("device_id", uniqueBTMacAddress);
   		
	    String g_PushRegID;
	      
	    // A null token becomes "error", and any exception during the lookup becomes another fixed
	    // marker, so device_token always gets a value.
	    try{
	    	g_PushRegID = FirebaseInstanceId.getInstance().getToken();
	      
		    if(g_PushRegID==null){
		    	g_PushRegID = "error";
		    }
	    }catch (Exception e) {
	    	g_PushRegID = "samsung_exception";
		}
	      
   		CLog.d("ijk_war", "login g_PushRegID is "+g_PushRegID);
   		params.put("device_token", g_PushRegID);
   		   		
   		// No request is sent when no device id could be found; the dialog is dismissed and an
   		// error toast shows instead.
   		if(uniqueBTMacAddress==null){
   			dismissProgressDialog();

   			String errorMsg = getString(R.string.log_op18)+"!";
			Toast.makeText(getApplicationContext(), errorMsg, Toast.LENGTH_SHORT).show();
   		}else if(g_PushRegID==null){
   			dismissProgressDialog();

   			String errorMsg = getString(R.string.log_op18)+"!!";
			Toast.makeText(getApplicationContext(), errorMsg, Toast.LENGTH_SHORT).show();
   		}else{		
			// The endpoint name is passed through jspConvertToDo, as for every URL built in this
			// class.
			String strParms = PelrolixUtil.jspConvertToDo(PelrolixConfig.instance().getPrefixURL()+"login/login.jsp");
			
			client.post(strParms, params, new JsonHttpResponseHandler());
   		}
		
	}
	
	/**
	 * Device id fallback chain: the Bluetooth adapter address, or a fixed string when there is no
	 * adapter. If the address is null or the generic "02:00:00:00:00:00", it tries the
	 * bluetooth_address secure setting, then CTLogin.getMacAddr(), then ANDROID_ID. The result may
	 * still be null if all of these return null.
	 */
	private String getUniqueId(){
		BluetoothAdapter BTAdapter = BluetoothAdapter.getDefaultAdapter();
		
		String macId;
		
		if(BTAdapter==null){
			macId = "appEmulator6164!";
		}else{
			macId=BTAdapter.getAddress();	
		}
		
		if(macId==null||macId.equals("02:00:00:00:00:00")){
			macId=android.provider.Settings.Secure.getString(getContentResolver(),"bluetooth_address");
			
			if(macId==null){
				macId = CTLogin.getMacAddr();
			}

			if(macId==null){
				macId=android.provider.Settings.Secure.getString(getContentResolver(),Settings.Secure.ANDROID_ID);
			}
		}
		
		CLog.d("ijk", "GCMIntentService bt mac is "+macId);
		
		return macId;
	}
	
	private void showProgressDialog(String loadingMessage){
		// The message is set only when the dialog is created. A later call while a dialog exists
		// shows it again with its first message, so callers in a chain keep the first text.
		if(HProgressDialog == null){
			HProgressDialog = new ProgressDialog(CTDetailView.this);
			HProgressDialog.setMessage(loadingMessage);
			HProgressDialog.setCancelable(false);
			HProgressDialog.setCanceledOnTouchOutside(false);
		}
		
		HProgressDialog.show();
	}
	
	private void dismissProgressDialog(){
		if(HProgressDialog != null){
			// Clearing the field lets the next showProgressDialog build a dialog with its own
			// message.
			HProgressDialog.dismiss();
			HProgressDialog = null;
		}
	}
	
	/**
	 * Login reply handler. Result 0 stores the session and user type, records the email id and
	 * moves to requestUserName (message 1). Results 1101 and 1102 close the screen through message
	 * 4. Any other result shows its code and stops; a parse error stops quietly.
	 */
	public class JsonHttpResponseHandler extends TextHttpResponseHandler {
		@Override
		public void onFailure(int status, Header[] h, String res, Throwable t) {
			dismissProgressDialog();
			
			String errorMsg = getString(R.string.log_op18);
			Toast.makeText(getApplicationContext(), errorMsg, Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, String res) {
			try {
				JSONObject response = new JSONObject(res);
				
				CLog.d("ijk", "CTAllContentsView login json is "+response);
				
				int resultInt = response.getInt("result");
				
				if(resultInt==0){
					
					String session = response.getString("session");
					String userType = response.getString("user_type");
					
					PelrolixConfig.instance().getGlobalUC().g_session_code = session;
					PelrolixConfig.instance().getGlobalUC().g_user_type = userType;
					PelrolixConfig.instance().setEmailId(userId);
					
					handlerWar.sendEmptyMessage(1);
				}else if(resultInt==1101 || resultInt==1102){
					handlerWar.sendEmptyMessage(4);
				}else{
					Toast.makeText(getApplicationContext(), "Error : "+resultInt, Toast.LENGTH_SHORT).show();
					
					dismissProgressDialog();
				}
				
			} catch (Exception e){
				dismissProgressDialog();
			}
		}
	}
	
	/**
	 * Drives the chain on the main thread. 1: user lookup. 2: pay check. 3 and 4: error toast and
	 * close. 10: unpaid, so show pay and free buttons. 11: paid, so show start and download. 12:
	 * guest data arrived. 13: other-report data arrived.
	 */
	final Handler handlerWar = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			if(msg.what==1){
				requestUserName();
			}else if(msg.what==2){
				checkPayment(0);
			}else if(msg.what==3){
				dismissProgressDialog();
				String errorMsg = getString(R.string.log_op18)+"  Error:5";
				Toast.makeText(getApplicationContext(), errorMsg, Toast.LENGTH_LONG).show();
				
				finish();
			}else if(msg.what==4){
				dismissProgressDialog();
				String errorMsg = getString(R.string.log_op18)+"  Error:6";
				Toast.makeText(getApplicationContext(), errorMsg, Toast.LENGTH_LONG).show();
				
				finish();
			}else if(msg.what==10){
				
				updateReview();
				updateReport();
				
				// The second takePartEducation request, to the report server, runs after the local
				// lists are drawn; its reply redraws them again through message 13.
				callTakePartEducationWithOther();
				
				ct_detail_bt_pay_and_free_layout.setVisibility(View.VISIBLE);
				if(PelrolixConfig.instance().getGlobalEC().get(mainViewIndex).g_free_mission_no.equals("0")){
					ct_detail_bt_free.setVisibility(View.GONE);
					scParam.setMargins(0, 0, 0, getResources().getDimensionPixelOffset(R.dimen.h_260px));
				}else{
					ct_detail_bt_free.setVisibility(View.VISIBLE);
					scParam.setMargins(0, 0, 0, getResources().getDimensionPixelOffset(R.dimen.h_480px));
				}
				ct_detail_view_scroll_view.setLayoutParams(scParam);
				
				ct_detail_bt_download.setVisibility(View.INVISIBLE);
				ct_detail_bt_download_done.setVisibility(View.INVISIBLE);
				ct_detail_bt_download_upgrade.setVisibility(View.INVISIBLE);
				ct_detail_bt_start.setVisibility(View.INVISIBLE);
				
				Animation rise_animte = AnimationUtils.loadAnimation(CTDetailView.this, R.anim.ct_riseup);
				ll_ct_detail_view_bottom.startAnimation(rise_animte);
				ll_ct_detail_view_bottom.setVisibility(View.VISIBLE);
				
				// doWhat 1 (from the pay button's login) opens payment for an unpaid entry. doWhat
				// 2 (from the free button's login) starts the trial with the free trial group
				// code.
				if(doWhat==1){
					Intent choicePayment = new Intent(CTDetailView.this, CTChoicePayment.class);
					choicePayment.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					choicePayment.putExtra("mainViewIndex", mainViewIndex);
					startActivityForResult(choicePayment, CT_DETAIL_VIEW_PAY);
				}else if(doWhat==2){
					groupCode = "77777";
					downloadOrGotoMission();
				}
				
			}else if(msg.what==11){
				
				updateReview();
				updateReport();
				
				callTakePartEducationWithOther();
				
				showStartAndDownloadButton();
				
				Animation rise_animte = AnimationUtils.loadAnimation(CTDetailView.this, R.anim.ct_riseup);
				ll_ct_detail_view_bottom.startAnimation(rise_animte);
				ll_ct_detail_view_bottom.setVisibility(View.VISIBLE);
				
				// For a paid entry, doWhat 1 goes on to the mission. doWhat 2 first clears
				// groupCode so no free trial join is sent for contents already owned.
				if(doWhat==1){
					downloadOrGotoMission();
				}else if(doWhat==2){
					groupCode = null;
					downloadOrGotoMission();
				}
				
			}else if(msg.what==12){
				// Message 12 comes from the guest or refresh path, and message 13 from the report
				// server; only 12 starts the report-server request, so message 13 cannot start
				// another round.
				updateReview();
				updateReport();
				
				callTakePartEducationWithOther();
			}else if(msg.what==13){
				updateReview();
				updateReport();
			}
			
		}
	};
	
	/**
	 * Second login step: asks findUserParty with the new session and the device time. The reply
	 * fills the user name, org and party codes that later requests send.
	 */
	private void requestUserName(){
		AsyncHttpClient client = new AsyncHttpClient();
		
		String session = "session="+PelrolixConfig.instance().getGlobalUC().g_session_code;
		String deviceTime = "device_time="+getTimeFormat(System.currentTimeMillis());
		
		String [] strParms = {"type=findUserParty", session, deviceTime };
		
		CLog.d("ijk_ct", "requestUserName CustomFragment.sndMainReqHTTP() api 104 : "+session+"/"+deviceTime);
		
		String serverUrl = PelrolixConfig.instance().getPrefixURL();
        String tURL = 	serverUrl + "Education/findUserOrgParty.jsp?" +
						strParms[0]+"&"+
						strParms[1]+"&"+
						strParms[2];
        
        client.get(PelrolixUtil.jspConvertToDo(tURL), new AsyncHttpResponseHandlerForWarName());
	}
	
	/**
	 * Builds a time stamp like yyyy_MM_dd_HH_mm_ss in the device time zone; a time of 09:05:03 on
	 * day 7 ends in "_07_09_05_03". Six formatters are used because the parts are joined with
	 * underscores.
	 */
	private String getTimeFormat(long timeMillis){
		Date date = new Date(timeMillis);
		
		SimpleDateFormat yearFormat = new SimpleDateFormat("yyyy");
		SimpleDateFormat monthFormat = new SimpleDateFormat("MM");
		SimpleDateFormat dayFormat = new SimpleDateFormat("dd");
		SimpleDateFormat hourFormat = new SimpleDateFormat("HH");
		SimpleDateFormat minuteFormat = new SimpleDateFormat("mm");
		SimpleDateFormat secondFormat = new SimpleDateFormat("ss");
		
		return yearFormat.format(date)+"_"+monthFormat.format(date)+"_"+dayFormat.format(date)+"_"
				+hourFormat.format(date)+"_"+minuteFormat.format(date)+"_"+secondFormat.format(date);
	}
	
	public class AsyncHttpResponseHandlerForWarName extends AsyncHttpResponseHandler {

		@Override
		public void onFailure(int arg0, Header[] arg1, byte[] arg2,
				Throwable arg3) {
			dismissProgressDialog();
			Toast.makeText(getApplicationContext(), R.string.log_op18, Toast.LENGTH_SHORT).show();
			CLog.d("ijk_ct", "Login AsyncHttpResponseHandlerForWarName Request Fail!!! "+"statusCode : "+arg0);
			
		}

		@Override
		public void onSuccess(int arg0, Header[] headerArr, byte[] arg2) {
			CLog.d("ijk_ct", "Login AsyncHttpResponseHandlerForWarName Request SUCCESS!!! "+"statusCode : "+arg0);
			String str = new String(arg2).trim();
			CLog.d("ijk_ct", "Login AsyncHttpResponseHandlerForWarName Request SUCCESS!!! "+"arg2 : "+str);
			
			// A non-200 reply ends the screen through message 3. A 200 reply always goes on to the
			// pay check, even if parsing failed, in which case the user fields keep their old
			// values.
			if(arg0==HttpStatus.SC_OK){
				ParserJson parserJson = new ParserJson();
				boolean isSuccess = parserJson.convJson(arg2);
				if(isSuccess){
					String targetResult = parserJson.parsingObject("user_name");
					PelrolixConfig.instance().getGlobalUC().g_user_name = targetResult;

					targetResult = parserJson.parsingObject("user_org_code");
					PelrolixConfig.instance().getGlobalUC().g_user_org_code = targetResult;

					targetResult = parserJson.parsingObject("party_code");
					PelrolixConfig.instance().getGlobalUC().g_party_code = targetResult;


					targetResult = parserJson.parsingObject("org_code");
					PelrolixConfig.instance().getGlobalUC().g_org_code = targetResult;
				}
				handlerWar.sendEmptyMessage(2);
			}else{
				handlerWar.sendEmptyMessage(3);
			}
		}
		
	}
	
	/**
	 * Asks takePartEducation for the entry at g_EduListIndex with the current session;
	 * AsyncHttpResponseHandlerForWar decides the pay state and posts message 10 or 11. doWhat is
	 * stored first, so handlerWar reads the follow-up for this call.
	 */
	private void checkPayment(int checkInt){
		doWhat = checkInt;
		
		// A second call while a request is running is dropped; the handler clears the flag.
		if(isSendingForPay){
			CLog.d("ijk_war", "theme double touch!!! ignore this action!!!");
			return;
		}else{
			isSendingForPay = true;
		}
		
		AsyncHttpClient client = new AsyncHttpClient();
		
		String session = "session="+PelrolixConfig.instance().getGlobalUC().g_session_code;
		
		int eduIndex = PelrolixConfig.instance().getGlobalCP().g_EduListIndex;
		
		String eduCode = "edu_code="+PelrolixConfig.instance().getGlobalEC().get(eduIndex).g_edu_code;
		String userOrgCode = "user_org_code="+PelrolixConfig.instance().getGlobalUC().g_user_org_code;
		
		String themeType = "theme_type="+PelrolixConfig.instance().getGlobalEC().get(eduIndex).g_edu_th_type;
		
		String [] strParms = {"type=takePartEducation", session, eduCode, userOrgCode, themeType };
		
		String serverUrl = PelrolixConfig.instance().getPrefixURL();
        // Values are joined into the query string as they are, without URL encoding.
        String tURL = 	serverUrl + "Education/takePartEducation.jsp?" +
						strParms[0]+"&"+
						strParms[1]+"&"+
						strParms[2]+"&"+
						strParms[3]+"&"+
						strParms[4];
        
        for(int i=0; i<strParms.length; i++){
        	CLog.d("ijk_ct", "CTDetailView checkPayment takePartEducation params "+i+" is "+strParms[i]);
        }
        
        client.get(PelrolixUtil.jspConvertToDo(tURL), new AsyncHttpResponseHandlerForWar());
	}
	
	/**
	 * Same takePartEducation request as checkPayment, but with the caller's session (the manager
	 * initial session for guests) and a handler that only refreshes the lists (message 12),
	 * without touching the pay state or doWhat.
	 */
	private void callTakePartEducationWithSession(String session){
		
		if(isSendingForPay){
			CLog.d("ijk_war", "theme double touch!!! ignore this action!!!");
			return;
		}else{
			isSendingForPay = true;
		}
		
		AsyncHttpClient client = new AsyncHttpClient();
		
		String myRealSession = "session="+session;
		
		int eduIndex = PelrolixConfig.instance().getGlobalCP().g_EduListIndex;
		
		String eduCode = "edu_code="+PelrolixConfig.instance().getGlobalEC().get(eduIndex).g_edu_code;
		String userOrgCode = "user_org_code="+PelrolixConfig.instance().getGlobalUC().g_user_org_code;
		
		String themeType = "theme_type="+PelrolixConfig.instance().getGlobalEC().get(eduIndex).g_edu_th_type;
		
		String [] strParms = {"type=takePartEducation", myRealSession, eduCode, userOrgCode, themeType };
		
		String serverUrl = PelrolixConfig.instance().getPrefixURL();
        String tURL = 	serverUrl + "Education/takePartEducation.jsp?" +
						strParms[0]+"&"+
						strParms[1]+"&"+
						strParms[2]+"&"+
						strParms[3]+"&"+
						strParms[4];
        
        for(int i=0; i<strParms.length; i++){
        	CLog.d("ijk_ct", "CTDetailView callTakePartEducationWithManager takePartEducation params "+i+" is "+strParms[i]);
        }
        
        CLog.d("ijk_ct", "callTakePartEducationWithManager tURL is "+tURL);
        tURL = PelrolixUtil.jspConvertToDo(tURL);
        
        client.get(tURL, new AsyncHttpResponseHandlerForManage());
	}
	
	/**
	 * Fetches reviews and reports from a second server named by the entry's g_report_* fields. The
	 * request goes to the same path on a prefix URL where the app's API name is replaced by
	 * g_report_api, and the reply arrives as message 13.
	 */
	private void callTakePartEducationWithOther(){
		AsyncHttpClient client = new AsyncHttpClient();
		
		int eduIndex = PelrolixConfig.instance().getGlobalCP().g_EduListIndex;
		
		// All six report fields must be non-empty; otherwise there is no second source, and the
		// dialog left open by the earlier step is dismissed here.
		if(PelrolixConfig.instance().getGlobalEC().get(eduIndex).g_report_api.equals("") || 
		PelrolixConfig.instance().getGlobalEC().get(eduIndex).g_report_session.equals("") || 
		PelrolixConfig.instance().getGlobalEC().get(eduIndex).g_report_edu_code.equals("") || 
		PelrolixConfig.instance().getGlobalEC().get(eduIndex).g_report_user_org_code.equals("") || 
		PelrolixConfig.instance().getGlobalEC().get(eduIndex).g_report_theme_type.equals("") || 
		PelrolixConfig.instance().getGlobalEC().get(eduIndex).g_report_org_code.equals("")
		){
			CLog.d("ijk_report_others", "callTakePartEducationWithOther NO Data!!!!");
			dismissProgressDialog();
			return;
		}
		
		String myRealSession = "session="
				+PelrolixConfig.instance()
				.getGlobalEC()
				.get(eduIndex)
				.g_report_session;
		
		String eduCode = "edu_code="+PelrolixConfig.instance().getGlobalEC().get(eduIndex).g_report_edu_code;
		String userOrgCode = "user_org_code="+PelrolixConfig.instance().getGlobalEC().get(eduIndex).g_report_user_org_code;
		
		String themeType = "theme_type="+PelrolixConfig.instance().getGlobalEC().get(eduIndex).g_report_theme_type;
		
		String [] strParms = {"type=takePartEducation", myRealSession, eduCode, userOrgCode, themeType };
		
		String serverUrl = PelrolixConfig.instance().getPrefixURL();
		// replaceAll treats getApiName() as a regular expression, so any regex characters in the
		// API name take part in the match.
		serverUrl = serverUrl.replaceAll(PelrolixConfig.instance().getApiName(), PelrolixConfig.instance().getGlobalEC().get(eduIndex).g_report_api);
        
        String tURL = 	serverUrl + "Education/takePartEducation.jsp?" +
						strParms[0]+"&"+
						strParms[1]+"&"+
						strParms[2]+"&"+
						strParms[3]+"&"+
						strParms[4];
        
        for(int i=0; i<strParms.length; i++){
        	CLog.d("ijk_report_others", "callTakePartEducationWithOther takePartEducation params "+i+" is "+strParms[i]);
        }
        
        CLog.d("ijk_report_others", "callTakePartEducationWithOther tURL is "+tURL);
        tURL = PelrolixUtil.jspConvertToDo(tURL);
        
        client.get(tURL, new AsyncHttpResponseHandlerForReportOthers());
	}
	
	/**
	 * Reads the lists and the coin total, then sets the pay state. On REAL or TEST servers, "1"
	 * (paid) is chosen when isteam is "1", or when edu_join_code is non-empty and not "0", or when
	 * the price is "0"; otherwise "0". On other server types it is always "1".
	 */
	public class AsyncHttpResponseHandlerForWar extends AsyncHttpResponseHandler {

		@Override
		public void onFailure(int arg0, Header[] arg1, byte[] arg2,
				Throwable arg3) {
			isSendingForPay = false;
			dismissProgressDialog();
			CLog.d("ijk_war", "Login AsyncHttpResponseHandlerForWar Request Fail!!! "+"statusCode : "+arg0);
			
		}

		@Override
		public void onSuccess(int arg0, Header[] headerArr, byte[] arg2) {
			CLog.d("ijk_war", "Login AsyncHttpResponseHandlerForWar Request SUCCESS!!! "+"statusCode : "+arg0);
			String str = new String(arg2).trim();
			CLog.d("ijk_war", "Login AsyncHttpResponseHandlerForWar Request SUCCESS!!! "+"arg2 : "+str);
			
			if(arg0==HttpStatus.SC_OK){
				ParserJson parserJson = new ParserJson();
				boolean isSuccess = parserJson.convJson(arg2);
				if(isSuccess){
					String targetResult = parserJson.parsingObject("reviewList");
					reviewList = targetResult;
					
					targetResult = parserJson.parsingObject("portfolioList");
					portfolioList = targetResult;
					
					targetResult = parserJson.parsingObject("userTotalPoint");
					PelrolixConfig.instance().getGlobalUC().g_ct_total_coin = targetResult;
					CLog.d("ijk_ct", "1 userTotalPoint parsing is "+parserJson.parsingObject("userTotalPoint"));
					CLog.d("ijk_ct", "1 userTotalPoint PelrolixConfig.instance().getGlobalUC().g_ct_total_coin is "+PelrolixConfig.instance().getGlobalUC().g_ct_total_coin);
					
					// "0": not paid yet, "1": paid or free
					String payState;
										
					if(PelrolixConfig.mServerType==ServerType.REAL || PelrolixConfig.mServerType==ServerType.TEST){
						
						String isTeam = parserJson.parsingObject("isteam");
						if(isTeam!=null&&isTeam.equals("1")){
							
							payState = "1";
						}else{
							
							String eduJoinCode = parserJson.parsingObject("edu_join_code");
							if(eduJoinCode!=null&&!eduJoinCode.equals("")&&!eduJoinCode.equals("0")){
								
								payState = "1";
							}else{
								int eduIndex = PelrolixConfig.instance().getGlobalCP().g_EduListIndex;
								if(!PelrolixConfig.instance().getGlobalEC().get(eduIndex).g_edu_price.equals("0")){
									payState = "0";
								}else{
									payState = "1";
								}
							}
						}
						
					}else{
						payState = "1";
					}
					
	    			// "0" posts 10 (pay and free buttons), anything else posts 11 (start and
	    			// download buttons).
	    			if(payState.equals("0")){
	    				CLog.d("ijk_ct", "No payed!!!");
	    				handlerWar.sendEmptyMessage(10);	
	    			}else{
	    				CLog.d("ijk_ct", "payed!!!");
	    				handlerWar.sendEmptyMessage(11);	
	    			}
				}
			}
			// The guard clears and the dialog closes whatever happened; a parse failure posts no
			// message, so the bar stays as it was.
			isSendingForPay = false;
			
			dismissProgressDialog();
		}
		
	}
	
	/**
	 * Same list and coin parsing as the pay handler, but it never decides the pay state. On
	 * success it leaves the dialog open, and callTakePartEducationWithOther or its handler
	 * dismisses it.
	 */
	public class AsyncHttpResponseHandlerForManage extends AsyncHttpResponseHandler {

		@Override
		public void onFailure(int arg0, Header[] arg1, byte[] arg2,
				Throwable arg3) {
			isSendingForPay = false;
			dismissProgressDialog();
			CLog.d("ijk_war", "Login AsyncHttpResponseHandlerForWar Request Fail!!! "+"statusCode : "+arg0);
			
		}

		@Override
		public void onSuccess(int arg0, Header[] headerArr, byte[] arg2) {
			CLog.d("ijk_war", "callTakePartEducationWithSession Request SUCCESS!!! "+"statusCode : "+arg0);
			String str = new String(arg2).trim();
			CLog.d("ijk_war", "callTakePartEducationWithSession Request SUCCESS!!! "+"arg2 : "+str);
			
			if(arg0==HttpStatus.SC_OK){
				ParserJson parserJson = new ParserJson();
				boolean isSuccess = parserJson.convJson(arg2);
				
				if(isSuccess){
					
					String targetResult = parserJson.parsingObject("reviewList");
					reviewList = targetResult;
					
					targetResult = parserJson.parsingObject("portfolioList");
					portfolioList = targetResult;
					
					targetResult = parserJson.parsingObject("userTotalPoint");
					PelrolixConfig.instance().getGlobalUC().g_ct_total_coin = targetResult;
					CLog.d("ijk_ct", "2 userTotalPoint parsing is "+parserJson.parsingObject("userTotalPoint"));
					CLog.d("ijk_ct", "2 userTotalPoint PelrolixConfig.instance().getGlobalUC().g_ct_total_coin is "+PelrolixConfig.instance().getGlobalUC().g_ct_total_coin);
					
					handlerWar.sendEmptyMessage(12);	
					
				}
				
			}
			
			isSendingForPay = false;
		}
		
	}
	
	/**
	 * Team join reply. Result "0" posts 1 (go to the mission), "101", "102", "103" and "104" post
	 * 2, 3, 4 and 6 for their message strings, and any other value posts 5. A non-200 or
	 * unparsable reply posts nothing; the dialog is closed either way.
	 */
	public class AsyncHttpResponseHandlerForGroupCode extends AsyncHttpResponseHandler {

		@Override
		public void onFailure(int arg0, Header[] arg1, byte[] arg2,
				Throwable arg3) {
			
			dismissProgressDialog();
			CLog.d("ijk_war", "callTakePartTeamForSelfGuide AsyncHttpResponseHandlerForWar Request Fail!!! "+"statusCode : "+arg0);
			
		}

		@Override
		public void onSuccess(int arg0, Header[] headerArr, byte[] arg2) {
			CLog.d("ijk_war", "callTakePartTeamForSelfGuide AsyncHttpResponseHandlerForWar Request SUCCESS!!! "+"statusCode : "+arg0);
			String str = new String(arg2).trim();
			CLog.d("ijk_war", "callTakePartTeamForSelfGuide AsyncHttpResponseHandlerForWar Request SUCCESS!!! "+"arg2 : "+str);
			
			if(arg0==HttpStatus.SC_OK){
				ParserJson parserJson = new ParserJson();
				boolean isSuccess = parserJson.convJson(arg2);
				if(isSuccess){
					String targetResult = parserJson.parsingObject("result");
					CLog.d("ijk_war", "callTakePartTeamForSelfGuide result is "+targetResult);
					
					if(targetResult.equals("0")){
						handlerGroupCode.sendEmptyMessage(1);
					}else if(targetResult.equals("101")){
						handlerGroupCode.sendEmptyMessage(2);
					}else if(targetResult.equals("102")){
						handlerGroupCode.sendEmptyMessage(3);
					}else if(targetResult.equals("103")){
						handlerGroupCode.sendEmptyMessage(4);
					}else if(targetResult.equals("104")){
						handlerGroupCode.sendEmptyMessage(6);
					}else{
						handlerGroupCode.sendEmptyMessage(5);	
					}
					
				}
			}
			
			dismissProgressDialog();
		}
		
	}
	
	/**
	 * Replaces reviewList and portfolioList with the report server's lists and posts message 13 to
	 * redraw them.
	 */
	public class AsyncHttpResponseHandlerForReportOthers extends AsyncHttpResponseHandler {

		@Override
		public void onFailure(int arg0, Header[] arg1, byte[] arg2,
				Throwable arg3) {
			CLog.d("ijk_report_others", "AsyncHttpResponseHandlerForReportOthers Fail!!! "+"statusCode : "+arg0);
			dismissProgressDialog();
		}

		@Override
		public void onSuccess(int arg0, Header[] headerArr, byte[] arg2) {
			CLog.d("ijk_report_others", "AsyncHttpResponseHandlerForReportOthers Request SUCCESS!!! "+"statusCode : "+arg0);
			String str = new String(arg2).trim();
			CLog.d("ijk_report_others", "AsyncHttpResponseHandlerForReportOthers Request SUCCESS!!! "+"arg2 : "+str);
			
			if(arg0==HttpStatus.SC_OK){
				ParserJson parserJson = new ParserJson();
				boolean isSuccess = parserJson.convJson(arg2);
				if(isSuccess){
					reviewList = parserJson.parsingObject("reviewList");
					portfolioList = parserJson.parsingObject("portfolioList");
					handlerWar.sendEmptyMessage(13);
				}
			}
			dismissProgressDialog();
		}
		
	}
	
	/**
	 * Team join outcome. On success a free trial also swaps the bar to start and download with the
	 * rise animation. groupCode is then cleared so the join is not sent again, the saved mission
	 * progress key is emptied, and the mission map request starts.
	 */
	final Handler handlerGroupCode = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			if(msg.what==1){
				if(groupCode!=null&&groupCode.equals("77777")){
					showStartAndDownloadButton();
					
					Animation rise_animte = AnimationUtils.loadAnimation(CTDetailView.this, R.anim.ct_riseup);
					ll_ct_detail_view_bottom.startAnimation(rise_animte);
					ll_ct_detail_view_bottom.setVisibility(View.VISIBLE);
				}
				groupCode = null;
				
				initializeMissionClearIndex();
				
				goToMissionMap();
			}else if(msg.what==2){
				Toast.makeText(getApplicationContext(), R.string.war_15, Toast.LENGTH_SHORT).show();
			}else if(msg.what==3){
				Toast.makeText(getApplicationContext(), R.string.war_16, Toast.LENGTH_SHORT).show();
			}else if(msg.what==4){
				Toast.makeText(getApplicationContext(), R.string.war_17, Toast.LENGTH_SHORT).show();
			}else if(msg.what==5){
				Toast.makeText(getApplicationContext(), "error!!!", Toast.LENGTH_SHORT).show();
			}else if(msg.what==6){
				Toast.makeText(getApplicationContext(), R.string.war_73, Toast.LENGTH_SHORT).show();
			}
			
		}
	};
	
	/**
	 * Goes to the mission only when the installed contents match the entry version and the device
	 * language; otherwise it downloads first with next_step "go_to_mission_map", and the
	 * download's result resumes the flow. A pending groupCode makes both branches go through the
	 * team join.
	 */
	private void downloadOrGotoMission(){
		if(isContentsExist()){
			if(groupCode!=null){
				showProgressDialog(getString(R.string.clist_op1));
				callTakePartTeamForSelfGuide(groupCode);
			}else{
				goToMissionMap();
			}
		}else{
			Intent downloadContents = new Intent(CTDetailView.this, CTDownloadContents.class);
			downloadContents.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			
			if(ct_detail_bt_download_upgrade.getVisibility()==View.VISIBLE){
				downloadContents.putExtra("is_update_contents", true);
			}else{
				downloadContents.putExtra("is_update_contents", false);
			}
			
			downloadContents.putExtra("next_step", "go_to_mission_map");
			if(groupCode!=null){
				startActivityForResult(downloadContents, CT_DETAIL_VIEW_DOWNLOAD_FROM_GROUP_CODE);
			}else{
				startActivityForResult(downloadContents, CT_DETAIL_VIEW_DOWNLOAD);	
			}
		}
	}
	
	/**
	 * A session of "0" or the manager initial session counts as not logged in; any other value
	 * counts as an active login.
	 */
	private boolean isLoginNow(){
		if(PelrolixConfig.instance().getGlobalUC().g_session_code.equals("0")||PelrolixConfig.instance().getGlobalUC().g_session_code.equals(PelrolixConfig.get_manager_initial_session_code())){	
			return false;
		}else{
			return true;
		}
	}
	
	/**
	 * True only when an installed copy exists (a saved version and a saved language) and it is
	 * stale. For example, server version 3 with saved version 2 gives true, and the same version
	 * with saved language "ko" on an "en" device also gives true.
	 */
	private boolean needUpdate(){
		int eduIndex = PelrolixConfig.instance().getGlobalCP().g_EduListIndex;
		
		int currentVersion = Integer.parseInt(PelrolixConfig.instance().getGlobalEC().get(eduIndex).g_file_version);
		
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		
		String eduCode = PelrolixConfig.instance().getGlobalEC().get(eduIndex).g_edu_code;
		
		int version = prefs.getInt(eduCode, -1);
		
		// A saved version is ignored when the contents folder is gone, so deleted files count as
		// not installed, not as needing an update.
		if(!isFolderExisted(eduCode)){
			version = -1;
		}
		
		String currentLanguage = getResources().getConfiguration().locale.getLanguage();
		String currentCountry = getResources().getConfiguration().locale.getCountry();
		
		// Taiwan and Hong Kong locales are mapped to the key "zh2", so they are compared with the
		// language saved for that key rather than plain "zh".
		if(currentCountry.equals("TW")||currentCountry.equals("HK")){
			currentLanguage="zh2";
		}
		
		String loadLanguage = prefs.getString(eduCode+"_Current_Language", "No");

		CLog.d("ijk_war", "needUpdate eduCode is "+eduCode + "/version is "+version);
		CLog.d("ijk_war", "needUpdate currentLanguage is "+currentLanguage + "/loadLanguage is "+loadLanguage);
		
		// Order matters: "not installed" is checked before the version and language checks, so a
		// first download never shows as an upgrade.
		if(version==-1||loadLanguage.equals("No")){
			return false;
		}else if(version!=currentVersion){
			return true;
		}else if( !loadLanguage.equals(currentLanguage) ){
			return true;
		}else{
			return false;
		}
	}
	
	/**
	 * The complement of needUpdate for installed copies: true only when the folder exists and both
	 * the saved version and the saved language match the server version and device language.
	 * Example: saved 3 and "ko" against server 3 on a "ko" device gives true. g_file_version must
	 * parse as an integer.
	 */
	private boolean isContentsExist(){
		int eduIndex = PelrolixConfig.instance().getGlobalCP().g_EduListIndex;
		
		int currentVersion = Integer.parseInt(PelrolixConfig.instance().getGlobalEC().get(eduIndex).g_file_version);
		
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		
		String eduCode = PelrolixConfig.instance().getGlobalEC().get(eduIndex).g_edu_code;
		
		int version = prefs.getInt(eduCode, -1);
		
		if(!isFolderExisted(eduCode)){
			version = -1;
		}
		
		String currentLanguage = getResources().getConfiguration().locale.getLanguage();
		String currentCountry = getResources().getConfiguration().locale.getCountry();
		
		if(currentCountry.equals("TW")||currentCountry.equals("HK")){
			currentLanguage="zh2";
		}
		
		String loadLanguage = prefs.getString(eduCode+"_Current_Language", "No");

		CLog.d("ijk_war", "eduCode is "+eduCode + "/version is "+version);
		CLog.d("ijk_war", "currentLanguage is "+currentLanguage + "/loadLanguage is "+loadLanguage);
		
		if(version==-1||loadLanguage.equals("No")){
			return false;
		}else if(version!=currentVersion){
			return false;
		}else if( !loadLanguage.equals(currentLanguage) ){
			return false;
		}else{
			return true;
		}
	}
	
	/**
	 * Closes every activity in the task, starts Intro, and then ends the process with
	 * System.exit(0).
	 */
	public void rebootApp(){
		finishAffinity();
		
		Intent intro = new Intent(this, Intro.class);
		startActivity(intro);
		
		System.exit(0);
	}
	
	/**
	 * Joins the team for the entry with the given code, adding a free trial flag when the code is
	 * "77777". When a shortest path exists, it also sends that path as a custom course and stores
	 * it both in the local course lists and in the global entry.
	 */
	public void callTakePartTeamForSelfGuide(String groupCode){
		
		AsyncHttpClient client = new AsyncHttpClient();
		
		String session = "session="+PelrolixConfig.instance().getGlobalUC().g_session_code;
		String orgCode = "org_code="+PelrolixConfig.instance().getGlobalUC().g_org_code;
		String partyCode = "party_code="+PelrolixConfig.instance().getGlobalUC().g_party_code;
		
		String userOrgCode = "user_org_code="+PelrolixConfig.instance().getGlobalUC().g_user_org_code;

		int eduIndex = PelrolixConfig.instance().getGlobalCP().g_EduListIndex;
		String eduCode = "edu_code="+PelrolixConfig.instance().getGlobalEC().get(eduIndex).g_edu_code;
		String themeType = "theme_type="+PelrolixConfig.instance().getGlobalEC().get(eduIndex).g_edu_th_type;
		String eduJoinCode = "edu_join_code="+groupCode;
		
		String is_from_free_trial;
		
		if(groupCode!=null&&groupCode.equals("77777")){
			is_from_free_trial = "is_from_free_trial=Y";	
		}else{
			is_from_free_trial = "is_from_free_trial=N";	
		}
		
		CLog.d("ijk_ct", "free trial - sending!!! is_from_free_trial : "+is_from_free_trial);
		
		String courseCustomYn;
		String courseCustomSequence = "course_custom_sequence=";
		
		// For a path [3, 1, 2] the loop builds "3,1,2", so the parameter reads
		// course_custom_sequence=3,1,2; with no path, course_custom_yn=N is sent with an empty
		// sequence.
		int shortestPathSize = PelrolixConfig.instance().getShortestPath().size();
		
		if(shortestPathSize>0){
			
			String sequenceList = "";
			
			for (int i = 0; i < shortestPathSize; i++) {
				sequenceList = sequenceList + String.valueOf(PelrolixConfig.instance().getShortestPath().get(i));
				
				if(i!=shortestPathSize-1){
					sequenceList = sequenceList + ",";
				}
			}
			
			courseCustomSequence = "course_custom_sequence="+sequenceList;
			
			int courseCustomYnLocalSize = PelrolixConfig.instance().getCourseCustomYnLocal().size();
			// The two local lists are padded together until eduIndex is a valid position. With
			// size 2 and eduIndex 4, three entries (2, 3 and 4) are added, so the set calls below
			// do not throw.
			if(eduIndex>=courseCustomYnLocalSize){
				// grow the local lists so that eduIndex is a valid position
				for(int i=courseCustomYnLocalSize; i<=eduIndex; i++){
					PelrolixConfig.instance().getCourseCustomYnLocal().add("");
					PelrolixConfig.instance().getCourseCustomSequenceLocal().add(null);
				}
			}
			
			PelrolixConfig.instance().getCourseCustomYnLocal().set(eduIndex, "Y");
			
			ArrayList<Integer> courseCustomSequenceArrayList = new ArrayList<Integer>();
			
			for (int i = 0; i < PelrolixConfig.instance().getShortestPath().size(); i++) {
				courseCustomSequenceArrayList.add( 
						PelrolixConfig.instance().getShortestPath().get(i)
						);
			}
			
			PelrolixConfig.instance().getCourseCustomSequenceLocal().set(eduIndex, courseCustomSequenceArrayList);
			
			PelrolixConfig.instance().getGlobalEC().get(eduIndex).g_course_custom_yn = "Y";
			PelrolixConfig.instance().getGlobalEC().get(eduIndex).g_course_custom_sequence = courseCustomSequenceArrayList;
			courseCustomYn = "course_custom_yn=Y";
		}else{
			courseCustomYn = "course_custom_yn=N";
		}
		
		// The order of this array is the order in the query string; the URL below joins indices 0
		// to 10 by position.
		String [] strParms = {"type=takePartTeamForSelfGuide", session, orgCode, partyCode, userOrgCode, eduCode, themeType, eduJoinCode, courseCustomYn, courseCustomSequence, is_from_free_trial};
		
		String serverUrl = PelrolixConfig.instance().getPrefixURL();
        String tURL =	serverUrl + "Education/takePartTeamForSelfGuide.jsp?" +
		strParms[0]+"&"+
		strParms[1]+"&"+
		strParms[2]+"&"+
		strParms[3]+"&"+
		strParms[4]+"&"+
		strParms[5]+"&"+
		strParms[6]+"&"+
		strParms[7]+"&"+
		strParms[8]+"&"+
		strParms[9]+"&"+
		strParms[10];
        
        client.get(PelrolixUtil.jspConvertToDo(tURL), new AsyncHttpResponseHandlerForGroupCode());
		
	}
	
	/**
	 * Resets this user's saved mission progress for the entry to an empty string just before a
	 * newly joined mission opens. The key is email id + "_" + edu_code + "_mission_clear_index",
	 * and commit writes it at once.
	 */
	private void initializeMissionClearIndex(){
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		SharedPreferences.Editor editor = prefs.edit();
		
		// 미션 클리어 index 값 초기화
		String uniqId = PelrolixConfig.instance().getEmailId();
		
		int eduIndex = PelrolixConfig.instance().getGlobalCP().g_EduListIndex;
		String clearIndex = uniqId+"_"+PelrolixConfig.instance().getGlobalEC().get(eduIndex).g_edu_code+"_mission_clear_index";
		
		CLog.d("ijk_msg", "initializeMissionClearIndex and "+clearIndex+" -> ");
		editor.putString(clearIndex , "");
		editor.commit();
	}
	
	/**
	 * Hides the pay and free row, sets the one-row margin, shows start, and shows exactly one of
	 * three download buttons: upgrade when needUpdate(), done when isContentsExist(), plain
	 * download otherwise.
	 */
	private void showStartAndDownloadButton(){
		ct_detail_bt_pay_and_free_layout.setVisibility(View.INVISIBLE);
		scParam.setMargins(0, 0, 0, getResources().getDimensionPixelOffset(R.dimen.h_260px));
		ct_detail_view_scroll_view.setLayoutParams(scParam);
		
		ct_detail_bt_start.setVisibility(View.VISIBLE);
		if(needUpdate()){
			ct_detail_bt_download.setVisibility(View.INVISIBLE);
			ct_detail_bt_download_done.setVisibility(View.INVISIBLE);
			ct_detail_bt_download_upgrade.setVisibility(View.VISIBLE);
		}else if(isContentsExist()){
			ct_detail_bt_download.setVisibility(View.INVISIBLE);
			ct_detail_bt_download_done.setVisibility(View.VISIBLE);
			ct_detail_bt_download_upgrade.setVisibility(View.INVISIBLE);
		}else{
			ct_detail_bt_download.setVisibility(View.VISIBLE);
			ct_detail_bt_download_done.setVisibility(View.INVISIBLE);
			ct_detail_bt_download_upgrade.setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * Starts request 106 (takePartEducation for mainViewIndex) through HCli with this activity as
	 * the reference object. The dialog opened here is dismissed in goToMissionMapAfterCallAPI.
	 */
	private void goToMissionMap(){

		showProgressDialog(getString(R.string.war_11));
		sndMainReqHTTP(106, this, 1);
	}

	/**
	 * Turns Bluetooth on only when it is neither on nor turning on, so repeated calls do not
	 * restart the adapter.
	 */
	public void turnOnBT() {
		CLog.d("ijk_ct","CTDetailView turnOnBT!!!");

		BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		int blueState = bluetoothAdapter.getState();
		if ((blueState != BluetoothAdapter.STATE_TURNING_ON)
				&& (blueState != BluetoothAdapter.STATE_ON))
			bluetoothAdapter.enable();
	}
	
	/**
	 * Builds a fresh map each time, centred at zoom level 2 on the entry's coordinates, with a
	 * blue venue pin. Any failure, including a coordinate that is not a number, is caught and
	 * logged, which leaves the map empty.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		
		try {
			mapView = new MapView(this);
			mapView.removeAllPOIItems();
			mapViewContainer.addView(mapView);
			
			double eduLatitude = Double.parseDouble(PelrolixConfig.instance().getGlobalEC().get(mainViewIndex).g_gps_latitude);
			double eduLongitude = Double.parseDouble(PelrolixConfig.instance().getGlobalEC().get(mainViewIndex).g_gps_longitude);
			
			mapView.setMapCenterPointAndZoomLevel(MapPoint.mapPointWithGeoCoord(eduLatitude, eduLongitude), 2, true);
			
			MapPOIItem eduMarker = new MapPOIItem();
			eduMarker.setTag(0);
			eduMarker.setItemName(getString(R.string.ct_string_160));
			eduMarker.setMapPoint(MapPoint.mapPointWithGeoCoord(eduLatitude, eduLongitude));
			eduMarker.setMarkerType(MapPOIItem.MarkerType.BluePin);
			mapView.addPOIItem(eduMarker);
			
			mapView.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// keep the scroll view from stealing map gestures
					ct_detail_view_scroll_view.requestDisallowInterceptTouchEvent(true);
					return false;
				}
			});
		} catch (Exception e) {
			CLog.d("ijk_ct", "Daum mapView error!!!");
		}
		
		// Location updates start again here because onPause removed them; this needs lm, so
		// nothing starts until setupGPS has run once with permission.
		if (ActivityCompat.checkSelfPermission(CTDetailView.this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED ) {
			CLog.d("ijk_ct_coup_gps", "gps on!!! - permission is not ok");
		}else if(lm!=null){
			CLog.d("ijk_ct_coup_gps", "resume my position!!!");
			lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, gpsLocationListener);
			lm.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, gpsLocationListener);
		}
		
		// In the Reco beacon mode the background service is restarted on resume only if
		// BeaconService_on was called since the last off and the service is not already running.
		if(PelrolixConfig.instance().isRecoBeacon()){
			if(isBeaconServiceRunning(RECOBackgroundMonitoringService.class)){
				CLog.d("ijk_RecoSDK_bg_service", "resume check - RUN");
			}else if(isBeaconServiceRunning){
				CLog.d("ijk_RecoSDK_bg_service", "resume check - No RUN / Service ON / Sleep");
				BeaconService_on();
			}else{
				CLog.d("ijk_RecoSDK_bg_service", "resume check - No RUN / Service OFF");
			}
		}
	}
	
	/**
	 * In the Reco beacon mode, returns early if the service already runs. Otherwise it sets the
	 * running flag, registers a receiver for "net.pelrolix.Beacon.displayevent" and starts the
	 * service, and starts the Minew scan only when isBeafonOnWithReco is set. In the other mode it
	 * starts the Minew scan alone.
	 */
	public void BeaconService_on(){
		if(PelrolixConfig.instance().isRecoBeacon() && isBeaconServiceRunning(RECOBackgroundMonitoringService.class)){
			return;
		}
		
		CLog.d("ijk_RecoSDK_bg_service", "BeaconService_on");
		isBeaconServiceRunning = true;
		
		if(broadcastReceiver==null){
			broadcastReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					// Broadcast beacon events are handled only while another screen of this app is
					// in front; when this screen is on top they are ignored.
					if(!topActivityIsMe() && isMyAppRunningOnForeground()){
						checkBeaconIdForReco(intent);
					}
				}
			};
		}
		
		if(PelrolixConfig.instance().isRecoBeacon()){
			registerReceiver(broadcastReceiver, new IntentFilter("net.pelrolix.Beacon.displayevent"));
			startService(new Intent(getApplicationContext(), RECOBackgroundMonitoringService.class));
			
			if(isBeafonOnWithReco){
				checkWithBeafonSdk();
			}
		}else{
			checkWithBeafonSdk();
		}
	}
	
	/**
	 * Starts the Minew scan and installs the listener; does nothing without a manager. A startScan
	 * failure is only logged, and the listener is still set.
	 */
	private void checkWithBeafonSdk(){
		if(mMinewBeaconManager!=null){
			try {
				mMinewBeaconManager.startScan();
			}catch(Exception e){
				e.printStackTrace();
			}
			
			mMinewBeaconManager.setDeviceManagerDelegateListener(new MinewBeaconManagerListener() {
				@Override
				public void onAppearBeacons(List<MinewBeacon> minewBeacons) {
					CLog.d("ijk_RecoSDK_beafon", "onAppearBeacons minewBeacons is "+minewBeacons);
				}

				@Override
				public void onDisappearBeacons(List<MinewBeacon> minewBeacons) {
					CLog.d("ijk_RecoSDK_beafon", "onDisappearBeacons minewBeacons is "+minewBeacons);
				}

				@Override
				public void onRangeBeacons(final List<MinewBeacon> minewBeacons) {
					CLog.d("ijk_RecoSDK_beafon", "onRangeBeacons minewBeacons is "+minewBeacons);
					CLog.d("ijk_RecoSDK_beafon", "topActivityIsMe() is "+topActivityIsMe());
					CLog.d("ijk_RecoSDK_beafon", "isMyAppRunningOnForeground() is "+isMyAppRunningOnForeground());
					
					// Range results are handled in two cases: always when isBeafonOnWithReco is
					// set, otherwise only when another screen of this app is in front. Matching
					// runs on the UI thread.
					if(isBeafonOnWithReco || (!topActivityIsMe() && isMyAppRunningOnForeground())){
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								for(int i=0;i<minewBeacons.size();i++){
									try {
										MinewBeacon beacon = minewBeacons.get(i);
										
										Intent intent = new Intent();
										intent.putExtra("SIDE", "");
										intent.putExtra("UUID", ""+beacon.getBeaconValue(BeaconValueIndex.MinewBeaconValueIndex_UUID).getStringValue());
										intent.putExtra("MAJOR", ""+beacon.getBeaconValue(BeaconValueIndex.MinewBeaconValueIndex_Major).getStringValue());
										intent.putExtra("MINOR", ""+beacon.getBeaconValue(BeaconValueIndex.MinewBeaconValueIndex_Minor).getStringValue());
										
										String txPower = ""+beacon.getBeaconValue(BeaconValueIndex.MinewBeaconValueIndex_TxPower).getStringValue();
										String rssi = ""+beacon.getBeaconValue(BeaconValueIndex.MinewBeaconValueIndex_RSSI).getStringValue();
										// Each reading is packed into an Intent with the same
										// extras the broadcast path uses, so the two checkers read
										// one format; the distance comes from calculateAccuracy.
										intent.putExtra("ACCURACY", ""+calculateAccuracy(Integer.parseInt(txPower), Double.parseDouble(rssi)));
										
										int battery = Integer.parseInt(beacon.getBeaconValue(BeaconValueIndex.MinewBeaconValueIndex_BatteryLevel).getStringValue());
										// Battery levels above 100 are capped at 100 before they
										// are sent.
										if(battery>100){
											battery = 100;
										}
										intent.putExtra("BATTERY", ""+battery);
										
										CLog.d("ijk_RecoSDK_beafon", "minew txP is "+beacon.getBeaconValue(BeaconValueIndex.MinewBeaconValueIndex_TxPower).getStringValue());
										CLog.d("ijk_RecoSDK_beafon", "minew rssi is "+rssi);
										CLog.d("ijk_RecoSDK_beafon", "minew batt is "+battery);
										
										// In the battery mode, only beacons with a battery level
										// above 0 are reported; otherwise the mission check runs.
										// A parse error skips only that beacon.
										if(isBeafonOnWithReco){
											if(battery>0){
												checkBeaconIdForRecoWithBeafon(intent);
											}
										}else{
											checkBeaconIdForReco(intent);
										}
									}catch(Exception e){
										CLog.d("ijk_RecoSDK_beafon", "error beafon bt detect parsing!!!");
									}
								}
							}
						});
					}
				}

				@Override
				public void onUpdateState(BluetoothState state) {
					switch (state) {
					case BluetoothStatePowerOn:
						CLog.d("ijk_RecoSDK_beafon", "bt ON!!!! ");
						break;
					case BluetoothStatePowerOff:
						CLog.d("ijk_RecoSDK_beafon", "bt OFF!!!! ");
						break;
					default:
						break;
					}
				}
			});
		}
	}
	
	/**
	 * Clears the flag first so onResume stops restarting the service, stops the service if it
	 * runs, and unregisters the receiver. The Minew scan keeps running here.
	 */
	public void BeaconService_off(){
		CLog.d("ijk_RecoSDK_bg_service", "BeaconService_off");
		isBeaconServiceRunning = false;
		
		if(PelrolixConfig.instance().isRecoBeacon() && isBeaconServiceRunning(RECOBackgroundMonitoringService.class)){
			stopService(new Intent(getApplicationContext(), RECOBackgroundMonitoringService.class));
		}
		
		if(broadcastReceiver!=null){
			unregisterReceiver(broadcastReceiver);
			broadcastReceiver = null;
		}
	}
	
	/**
	 * Looks for the class name among all running services reported by ActivityManager; a match on
	 * class name alone is enough.
	 */
	private boolean isBeaconServiceRunning(Class<?> serviceClass){
		ActivityManager manager = (ActivityManager)getSystemService(Context.ACTIVITY_SERVICE);
		for(ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)){
			if(serviceClass.getName().equals(service.service.getClassName())){
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Opens the mission screen for the style. Treasure, Ul and AudioGPS use CTMissionMapTreasure
	 * with the style; AudioNfc uses CTMissionMapAudioNfc. Styles 2, 3, 7, 8, 12 and 13 start AR,
	 * style 6 starts the video, and the rest open CTMissionMap with the debug radius.
	 */
	public void goToMissionMapAfterCallAPI(){
		dismissProgressDialog();
			
		if(isTreasureContents||isUlContents){
			Intent missionListFragmentIntent = new Intent(this, CTMissionMapTreasure.class);
			missionListFragmentIntent.putExtra("mainViewIndex", mainViewIndex);
			missionListFragmentIntent.putExtra("contentsStyle", contentsStyle);
			startActivityForResult(missionListFragmentIntent, REQ_WAR_MISSION_MAP);
		}else if(isAudioGPS){
			Intent missionListFragmentIntent = new Intent(this, CTMissionMapTreasure.class);
			missionListFragmentIntent.putExtra("mainViewIndex", mainViewIndex);
			missionListFragmentIntent.putExtra("contentsStyle", contentsStyle);
			startActivityForResult(missionListFragmentIntent, REQ_WAR_MISSION_MAP);
		}else if(isAudioNfc){
			Intent missionListFragmentIntent = new Intent(this, CTMissionMapAudioNfc.class);
			missionListFragmentIntent.putExtra("mainViewIndex", mainViewIndex);
			startActivityForResult(missionListFragmentIntent, REQ_WAR_MISSION_MAP);
		}else{
			// This local reads the style again from the entry and hides the field of the same name
			// inside this branch.
			String contentsStyle = PelrolixConfig.instance().getGlobalEC().get(mainViewIndex).g_contents_style;
			if(contentsStyle.equals("2")||contentsStyle.equals("3")||contentsStyle.equals("7")||contentsStyle.equals("8")||contentsStyle.equals("12")||contentsStyle.equals("13")){
				startAR(contentsStyle);	
			}else if(contentsStyle.equals("6")){
				startVideo();
			}else{
				Intent missionListFragmentIntent = new Intent(this, CTMissionMap.class);
				missionListFragmentIntent.putExtra("mainViewIndex", mainViewIndex);
				missionListFragmentIntent.putExtra("gps_debug_radius_meter", radiusInMeter);
				startActivityForResult(missionListFragmentIntent, REQ_WAR_MISSION_MAP);
			}
		}
	}
	
	/**
	 * Started without a result code, so returning from the video does not reload reviews or
	 * reports.
	 */
	private void startVideo(){
		Intent intent = new Intent(CTDetailView.this, CTWarMissionActivityVideo.class);
		startActivity(intent);
	}
	
	/**
	 * Opens the Unity activity with the contents folder as a file URI and a bundle name chosen by
	 * style, plus session, codes and all mission codes. Its return is handled under
	 * REQ_WAR_RUN_GROUND_AND_VIEWER, which reloads the lists.
	 */
	private void startAR(String contentsStyle){
		 Intent aRIntent = new Intent(CTDetailView.this, UnitySupportActivity.class);
		 aRIntent.putExtra("filePath", "file://"+getContentsPathForAR());
		 aRIntent.putExtra("sceneNum", "1");
		 
		 if(contentsStyle.equals("2")){
			 aRIntent.putExtra("bundleName", "arfgbind_ground");
		 }else if(contentsStyle.equals("3")){
			 aRIntent.putExtra("bundleName", "arfgbind_viewer");
		 }else if(contentsStyle.equals("7")){
			 aRIntent.putExtra("bundleName", "arfgbind_vr"); 		 
		 }else if(contentsStyle.equals("8")){
			 aRIntent.putExtra("bundleName", "arfgbind_viewerground"); 		 
		 }else if(contentsStyle.equals("12")){
			 aRIntent.putExtra("bundleName", "arfgbind_ground2");
		 }else if(contentsStyle.equals("13")){
			 aRIntent.putExtra("bundleName", "arfgbind_ground3");
		 }
		 
		 aRIntent.putExtra("session", PelrolixConfig.instance().getGlobalUC().g_session_code);
		 // The edu code here comes from getSelectedEduIndex(), which onCreate set to
		 // mainViewIndex.
		 aRIntent.putExtra("edu_code", PelrolixConfig.instance().getGlobalEC().get(PelrolixConfig.instance().getSelectedEduIndex()).g_edu_code);
		 aRIntent.putExtra("team_code", PelrolixConfig.instance().getGlobalTC().g_team_code);

		 for (int i = 0; i <PelrolixConfig.instance().getGloablEMC().size() ; i++) {
		 	mission_code_array.add(PelrolixConfig.instance().getGloablEMC().get(i).g_mission_code);
		 }
		 aRIntent.putExtra("mission_code_array", mission_code_array);

		 aRIntent.putExtra("org_code", PelrolixConfig.instance().getGlobalUC().g_org_code);
		 aRIntent.putExtra("party_code", PelrolixConfig.instance().getGlobalUC().g_party_code);
		 aRIntent.putExtra("edu_join_code", PelrolixConfig.instance().getGlobalTC().g_edu_join_code);
		 aRIntent.putExtra("AutoStart", "15");
		 startActivityForResult(aRIntent, REQ_WAR_RUN_GROUND_AND_VIEWER);
	}
	
	/**
	 * For edu code E1 at file version 3 this returns
	 * <filesDir>/soldelix/war_contents/E1/3/android/, with a trailing slash.
	 */
	private String getContentsPathForAR(){
		int selectedIndex = PelrolixConfig.instance().getGlobalCP().g_EduListIndex;
		
		String fileVersion = PelrolixConfig.instance().getGlobalEC().get(selectedIndex).g_file_version;
        String pathPrefix = getApplicationContext().getFilesDir()+"/"+DOWNLOAD_SAVE_PATH+"/"+PelrolixConfig.instance().getGlobalEC().get(selectedIndex).g_edu_code;
        String unzipPath = pathPrefix+"/"+fileVersion;
        
		return unzipPath+"/"+"android"+"/";
	}
	
	/**
	 * Only APIs 106 and 109 get parameters here; any other number reaches Apibox with null
	 * parameters. Of the two, only 109 is passed through jspConvertToDo before the request.
	 */
	public void sndMainReqHTTP(int aPINum, Object refObj, int sw) {
        CLog.d("ijk_ct", "CustomFragment.sndMainReqHTTP()  apinum=" + aPINum + ", sw=" + sw);
        HCli httpCli = new HCli();
        Apibox apibox = new Apibox();        
        String session = "session="+PelrolixConfig.instance().getGlobalUC().g_session_code;	
        
        CLog.d("ijk_ct", "UserSession Code ? " + PelrolixConfig.instance().getGlobalUC().g_session_code);
        
        String [] strParms = null;
        
        switch (aPINum) {
        case 106 :
        	CLog.d("kcn", "CustomFragment.sndMainReqHTTP() API 106. 교육 참가여부  Education/takePartEducation.jsp");
        	String userOrgCode = "user_org_code="+PelrolixConfig.instance().getGlobalUC().g_user_org_code;
        	strParms = new String[]{"type=takePartEducation", session, "edu_code="+PelrolixConfig.instance().getGlobalEC().get(mainViewIndex).g_edu_code, userOrgCode, "theme_type="+PelrolixConfig.instance().getGlobalEC().get(mainViewIndex).g_edu_th_type };
    		break;
        case 109 :
        	CLog.d("kcn", "CustomFragment.sndMainReqHTTP() API 109. 팀과 방까지 참여 후, 해당 교육의 미션리스트 보여주기  Education/choiceEduMissionList.jsp");
        	strParms = new String[]{"type=choiceEduMissionListForSelfGuide", session, "edu_code="+PelrolixConfig.instance().getGlobalEC().get(mainViewIndex).g_edu_code, "team_code="+PelrolixConfig.instance().getGlobalTC().g_team_code};
    		break;
    	default : 	
    		break;
        }
        
        String tURL = apibox.getAPI_URL(aPINum, strParms, sw);	
        httpCli. setRefObject(refObj);
        
        if(aPINum==109 || aPINum==100 || aPINum==104 || aPINum==107
        	|| aPINum==34){
    		   tURL = PelrolixUtil.jspConvertToDo(tURL);		
    	}
        
        CLog.d("ijk_ct", "tURL : " + tURL);
        CLog.d("ijk_ct", "API Num : " + aPINum);
        httpCli.setURL(tURL);
        httpCli.reqHTTP(aPINum, refObj, sw);    
	}
	
	/**
	 * Reply to sendBeafonBattery; both outcomes are only logged.
	 */
	public class AsyncHttpResponseHandlerForBeafon extends AsyncHttpResponseHandler {
		@Override
		public void onFailure(int arg0, Header[] arg1, byte[] arg2,
							  Throwable arg3) {

			CLog.d("ijk_RecoSDK_beafon","minew AsyncHttpResponseHandlerForBeafon onFailure");
		}

		@Override
		public void onSuccess(int arg0, Header[] headerArr, byte[] arg2) {

			CLog.d("ijk_RecoSDK_beafon","minew AsyncHttpResponseHandlerForBeafon Request SUCCESS!!! "+"statusCode : "+arg0);
			String str = new String(arg2).trim();
			CLog.d("ijk_RecoSDK_beafon","minew AsyncHttpResponseHandlerForBeafon Request SUCCESS!!! "+"arg2 : "+str);
		}

	}
  	
  	/**
  	 * Only the edu code folder is checked, not a version folder, so an older version still counts
  	 * as present.
  	 */
  	private boolean isFolderExisted(String eduCode){
  		String libPath = getApplicationContext().getFilesDir()+"/"+DOWNLOAD_SAVE_PATH+"/"+eduCode;
  		
  		File file = new File(libPath);
  	     
  	    if(file.exists()){
  	     	return true;
  	    }else{
  	     	return false;
  	    }
  	}
  	
  	/**
  	 * Parses the beacon status reply and logs the meaning of result "0", "100", "101", "999" or
  	 * any other value. A non-200 status throws ClientProtocolException. It always returns null, so
  	 * the caller only gets logging.
  	 */
  	ResponseHandler<String> mResponseHandlerForBeacon = new ResponseHandler<String>() {
 		@Override
 		public String handleResponse(HttpResponse response) throws IOException {
 			int status = response.getStatusLine().getStatusCode();
 			CLog.d("ijk", "alarm up!!! response status is "+status);
 			
 			 if (status == HttpStatus.SC_OK) {
  				HttpEntity entity = response.getEntity();
  				if (entity != null) {
  					String result = EntityUtils.toString(entity);
  					
  					try {
						JSONObject json = new JSONObject(result);
						String strResult = json.getString("result");
						if(strResult.equals("0")){ 
							// 성공
							CLog.d("ijk", "alarm up!!! response result is "+strResult+" 성공");
							
						}else if(strResult.equals("100")){ 
							CLog.d("ijk", "alarm up!!! response result is "+strResult+" 권한오류");
							
						}else if(strResult.equals("101")){ 
							CLog.d("ijk", "alarm up!!! response result is "+strResult+" 교육미션 없음");
							
						}else if(strResult.equals("999")){ 
							CLog.d("ijk", "alarm up!!! response result is "+strResult+" 서버 에러");
							
						}else{
							CLog.d("ijk", "alarm up!!! response result is "+strResult+" 정의되지 않은 에러");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
 				}
 			} else {
 				throw new ClientProtocolException("Unexpected response status: " + status);
 			}
 			return null;
 		}
  	};
	
	/**
	 * Runs a blocking POST on a new thread, so it does not stall the UI; without a network,
	 * "http_error" is recorded without sending anything, and that value is not acted on.
	 */
	private void sendBeaconStatus(final String eduMissionCode){
			
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					HTTP_Network net = new HTTP_Network();
					
					// nAPI and responseHandler are set on the HTTP_Network instance before
					// requestPost, which uses them for this call.
					net.nAPI = 241;
					net.responseHandler = mResponseHandlerForBeacon;
	 				
	 				ArrayList<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
	 				nameValuePairs.add(new BasicNameValuePair("type", "setActivateEduBeaconStatus"));
	 				nameValuePairs.add(new BasicNameValuePair("session", PelrolixConfig.instance().getGlobalUC().g_session_code.toString().trim()));
	 				nameValuePairs.add(new BasicNameValuePair("edu_miss_code", eduMissionCode));
					
					String strPath = PelrolixUtil.jspConvertToDo(PelrolixConfig.instance().getPrefixURL()+"Education/setActivateEduBeaconStatus.jsp");
	 				CLog.d("ijk", "alarm up!!! sendBeaconStatus strPath is "+strPath+" params is "+nameValuePairs);
					
					String returnVal;
					
					if(PelrolixUtil.isNetworkAvailable(getApplicationContext())){
						returnVal = net.requestPost(strPath, nameValuePairs);
					}else{
						returnVal = "http_error";
					}
					
					CLog.d("ijk_war", "setActivateEduBeaconStatus parmas returnValue is "+returnVal);
					
					if(returnVal!=null&&returnVal.equals("http_error")){
						// Network Connect error check
					}
				}
			}).start();
	}
	
	/**
	 * The three query methods share one adapter, opened lazily by the first of them to run.
	 */
	public boolean queryDetilViewExist(){
		if (mDBADetailView == null){
			mDBADetailView = new WarTableDetailViewDBAdapter(getApplicationContext()).open();	
		}
		
		return mDBADetailView.isExisted();
	}
	
	public int queryDetilViewCount(){
		if (mDBADetailView == null){
			mDBADetailView = new WarTableDetailViewDBAdapter(getApplicationContext()).open();	
		}
		
		return mDBADetailView.getMissionCount();
	}

	
	/**
	 * Clears every cached field to its default (media type and tag -1, text empty, coordinates 0),
	 * then copies columns 0 to 12 of each row. The last row wins, and with no rows the defaults
	 * stay.
	 */
	public void queryDetailView(String miss_code){
		if (mDBADetailView == null){
			mDBADetailView = new WarTableDetailViewDBAdapter(getApplicationContext()).open();	
		}
		
		Cursor resultCursor = mDBADetailView.fetchdb(miss_code);
				
		mDBAIndex_detail_view = 0;
		mDBA_media_type = -1;
		mDBA_media_file_name = "";
		mDBA_image_file_name = "";
		mDBA_sound_file_name = "";
		mDBA_explain_text = "";
		mDBA_beacon_uuid = "";
		mDBA_major = "";
		mDBA_minor = "";
		mDBA_message_text = "";
		mDBA_tag = -1;
		mDBA_xpoint = 0;
		mDBA_ypoint = 0;

						
		if (resultCursor != null) {
			CLog.d("ijk","MissionListFragment queryDetailView sequence is "+miss_code+"/count is "+resultCursor.getCount());
			if (resultCursor.getCount() > 0) {
				while(resultCursor.moveToNext())			
				{
					mDBAIndex_detail_view = resultCursor.getInt(0);
					mDBA_media_type = resultCursor.getInt(1);
					mDBA_media_file_name = resultCursor.getString(2);
					mDBA_image_file_name = resultCursor.getString(3);
					mDBA_sound_file_name = resultCursor.getString(4);
					mDBA_explain_text = resultCursor.getString(5);
					mDBA_beacon_uuid = resultCursor.getString(6);
					mDBA_major = resultCursor.getString(7);
					mDBA_minor = resultCursor.getString(8);
					mDBA_message_text = resultCursor.getString(9);
					mDBA_tag = resultCursor.getInt(10);
					mDBA_xpoint = resultCursor.getInt(11);
					mDBA_ypoint = resultCursor.getInt(12);
				}
			}	
			resultCursor.close();
			resultCursor = null;
		}
	
	}
	
	/**
	 * These getters return whatever the last queryDetailView call stored, so queryDetailView must
	 * run first for the wanted mission code.
	 */
	public String queryDetilViewUUID(){
        return mDBA_beacon_uuid;
	}
	
	public String queryDetilViewMajor(){
        return mDBA_major;
	}
	
	public String queryDetilViewMinor(){
        return mDBA_minor;
	}
	
	public int queryDetailViewMediaType(){
        return mDBA_media_type;
	}
	
	public int queryDetailViewTag(){
        return mDBA_tag;
	}
	
	
	/**
	 * Rebuilds the report strip from portfolioList: one tile per JSON object, then a "more" tile
	 * when at least one report exists. If the list does not parse, the empty-state layout is
	 * added.
	 */
	private void updateReport(){
		CLog.d("ijk_ct", "updateReport portfolioList is "+portfolioList);
		
		ArrayList<String> portfolioListAL = new ArrayList<String>();
        ParserJson parser = new ParserJson();
        portfolioListAL = parser.parsingArray(portfolioList);

        if(portfolioListAL!=null){
        	ct_detail_view_report.removeAllViews();
        	viewSave.clear();
        	ArraryReportPfCodeSave.clear();
            
        	for (int i = 0; i < portfolioListAL.size(); i++) {
        		CT_Detail_Report_Item_View reportIV = new CT_Detail_Report_Item_View(this);
				
				try {
					JSONObject jObj = new JSONObject(portfolioListAL.get(i));
					
					final String StrReportImg = jObj.getString("pf_thum_img");
					final String StrReportName = jObj.getString("user_name");
					final String StrReportTxt = jObj.getString("pf_exp");
					final String StrReportHeartCount = jObj.getString("goodCnt");
					final String StrReportGoodYN = jObj.getString("good_yn");
					final String StrReportEduMissCode = jObj.getString("edu_miss_code");
					final String StrReportPfCode = jObj.getString("pf_code");
					final String StrReportPfUserCode = jObj.getString("user_code");
					final String StrReportPfTeamCode = jObj.getString("team_code");
					final String StrReportPfOrgCode = jObj.getString("org_code");
					final String StrReportPfEduCode = jObj.getString("edu_code");
					
					RadiusImageViewCT detailReportRICT = reportIV.getCt_detail_report_img();
					
					detailReportRICT.setAdjustViewBounds(true);
					detailReportRICT.setScaleType(ImageView.ScaleType.CENTER_CROP);

					detailReportRICT.setBackgroundResource(R.drawable.ct_main_view_round_bg);

					String strImgPath = StrReportImg;
					MkCache.getMkCahceInstance(getApplicationContext()).load(strImgPath).into(detailReportRICT);

					reportIV.getCt_detail_report_name().setText(StrReportName);

					reportIV.getCt_detail_report_txt().setText(StrReportTxt);

					reportIV.getCt_detail_report_heart_count().setText(StrReportHeartCount);

					// The heart shows as liked when the server says good_yn "Y", and always for a
					// guest using the manager initial session.
					if(StrReportGoodYN.equals("Y")||PelrolixConfig.instance().getGlobalUC().g_session_code.equals(PelrolixConfig.get_manager_initial_session_code())){
						reportIV.getCt_detail_report_heart().setBackgroundResource(R.drawable.z_ct_feed_like);
					}else{
						reportIV.getCt_detail_report_heart().setBackgroundResource(R.drawable.z_ct_feed_like_off);
					}

					reportIV.setPadding(getResources().getDimensionPixelOffset(R.dimen.h_50px), 0, 0, 0);
					if (mArrayData.size() == i + 1) {
						reportIV.setPadding(getResources().getDimensionPixelOffset(R.dimen.h_50px), 0, getResources().getDimensionPixelOffset(R.dimen.h_50px), 0);
					}
					
					reportIV.setBackup_pf_code(StrReportPfCode);
					viewSave.add(reportIV);
					
					detailReportRICT.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							CLog.d("ijk_ct", "CTDetailView report click!!!");
							Intent intentDetailOneReport = new Intent(CTDetailView.this, CTDetailOneReport.class);
							
							intentDetailOneReport.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
							intentDetailOneReport.putExtra("detail_one_report_img", StrReportImg);
							intentDetailOneReport.putExtra("detail_one_report_name", StrReportName);
							intentDetailOneReport.putExtra("detail_one_report_txt", StrReportTxt);
							intentDetailOneReport.putExtra("detail_one_report_edu_miss_code", StrReportEduMissCode);
							intentDetailOneReport.putExtra("detail_one_report_pf_code", StrReportPfCode);
							
							intentDetailOneReport.putExtra("detail_one_report_pf_user_code", StrReportPfUserCode);
							intentDetailOneReport.putExtra("detail_one_report_pf_team_code", StrReportPfTeamCode);
							intentDetailOneReport.putExtra("detail_one_report_pf_org_code", StrReportPfOrgCode);
							intentDetailOneReport.putExtra("detail_one_report_pf_edu_code", StrReportPfEduCode);
							
							boolean yesSave = false;
							
							// A pf code in ArraryReportPfCodeSave counts as liked here: a goodCnt
							// of 4 is passed as "5" with good_yn "Y". Otherwise the server values
							// pass through, and goodCnt must parse as an integer.
							for (int i = 0; i < ArraryReportPfCodeSave.size(); i++) {
								if(ArraryReportPfCodeSave.get(i).equals(StrReportPfCode)){
									int nowHeartCount = Integer.parseInt(StrReportHeartCount);
									nowHeartCount = nowHeartCount+1;
									intentDetailOneReport.putExtra("detail_one_report_count", nowHeartCount+"");
									intentDetailOneReport.putExtra("detail_one_report_good_yn", "Y");
									
									yesSave = true;
									
									break;
								}
							}
							
							if(!yesSave){
								intentDetailOneReport.putExtra("detail_one_report_count", StrReportHeartCount);
								intentDetailOneReport.putExtra("detail_one_report_good_yn", StrReportGoodYN);
							}
							
							// reportPfCodeSave keeps the last opened pf code.
							reportPfCodeSave = StrReportPfCode;
							startActivityForResult(intentDetailOneReport, CT_DETAIL_VIEW_GO_TO_REPORT_ONE);
						}
					});
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				reportIV.setPadding(getResources().getDimensionPixelOffset(R.dimen.h_50px), 0, 0, 0);
				if (portfolioListAL.size() == i + 1) {
					reportIV.setPadding(getResources().getDimensionPixelOffset(R.dimen.h_50px), 0, getResources().getDimensionPixelOffset(R.dimen.h_50px), 0);
				}
				
				ct_detail_view_report.addView(reportIV);
			}
        	
        	// The "more" tile is inflated straight into the report container after the items and
        	// opens CTDetailReportMoreActivity; its return reloads the lists.
        	if(portfolioListAL.size()>0){
        		LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        		View viewMore = inflater.inflate(R.layout.ct_detail_report_item_more, ct_detail_view_report, true);

        		viewMore.setPadding(0, 0, getResources().getDimensionPixelOffset(R.dimen.h_50px), 0);

        		RelativeLayout rlb = (RelativeLayout)viewMore.findViewById(R.id.ct_evaluate_rl);
        		
        		rlb.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						CLog.d("ijk_ct", "CTDetailView report click more!!!");
						
						Intent reportMoreIntentActivity = new Intent(CTDetailView.this, CTDetailReportMoreActivity.class);
						reportMoreIntentActivity.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
						startActivityForResult(reportMoreIntentActivity, CT_DETAIL_VIEW_GO_TO_REPORT_ALL);
						
					}
				});
        		
        		ImageView ivbtn = (ImageView) viewMore.findViewById(R.id.ct_evaluate_more);
        		if(PelrolixConfig.instance().isSuwonIctStyle()&&isTreasureContents){
        			ivbtn.setBackgroundResource(R.drawable.z_ct_viewmore_tr);
				}
        	}
        }else{
			LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    		View viewMore = inflater.inflate(R.layout.ct_evaluate_item_more_nothing, ct_detail_view_report, true);
		}
	}
	
	/**
	 * Rebuilds the review strip from reviewList in the same way as updateReport: one tile per
	 * review, a "more" tile when at least one review exists, and the empty layout when the list
	 * does not parse.
	 */
	private void updateReview(){
		CLog.d("ijk_ct", "updateReview reviewList is "+reviewList);
		
		ArrayList<String> rewiewListAL = new ArrayList<String>();
        ParserJson parser = new ParserJson();
        rewiewListAL = parser.parsingArray(reviewList);

        if(rewiewListAL!=null){
        	ct_detail_view_evaluate.removeAllViews();
            
        	for (int i = 0; i < rewiewListAL.size(); i++) {
        		CT_Evaluate_Item_View evaluateIV = new CT_Evaluate_Item_View(this);
				String evaluateName=null;
				String evaluateText=null;
				int starNo=0;
				try {
					JSONObject jObj = new JSONObject(rewiewListAL.get(i));
					
					evaluateName = jObj.getString("user_name");
					evaluateIV.getCt_evaluate_name().setText(evaluateName);
					
					evaluateIV.getCt_evaluate_date().setText("");
					
					evaluateText = jObj.getString("user_review");
					evaluateIV.getCt_evaluate_text().setText(evaluateText);
					
					// star_point sets the filled stars: a value of 3 fills stars 1 to 3 and
					// empties 4 and 5. A value that is not a number throws NumberFormatException,
					// which the JSONException catch does not handle.
					starNo = Integer.parseInt(jObj.getString("star_point"));
					
					if(starNo>=1){
						evaluateIV.getCt_evaluate_star_1().setBackgroundResource(R.drawable.z_ct_star_fill);	
					}else{
						evaluateIV.getCt_evaluate_star_1().setBackgroundResource(R.drawable.z_ct_star_empty);
					}
					
					if(starNo>=2){
						evaluateIV.getCt_evaluate_star_2().setBackgroundResource(R.drawable.z_ct_star_fill);	
					}else{
						evaluateIV.getCt_evaluate_star_2().setBackgroundResource(R.drawable.z_ct_star_empty);
					}
					
					if(starNo>=3){
						evaluateIV.getCt_evaluate_star_3().setBackgroundResource(R.drawable.z_ct_star_fill);	
					}else{
						evaluateIV.getCt_evaluate_star_3().setBackgroundResource(R.drawable.z_ct_star_empty);
					}
					
					if(starNo>=4){
						evaluateIV.getCt_evaluate_star_4().setBackgroundResource(R.drawable.z_ct_star_fill);	
					}else{
						evaluateIV.getCt_evaluate_star_4().setBackgroundResource(R.drawable.z_ct_star_empty);
					}
					
					if(starNo>=5){
						evaluateIV.getCt_evaluate_star_5().setBackgroundResource(R.drawable.z_ct_star_fill);	
					}else{
						evaluateIV.getCt_evaluate_star_5().setBackgroundResource(R.drawable.z_ct_star_empty);
					}
					
					final String r_user_code = jObj.getString("user_code");
					
					final String evaluateNameFinal = evaluateName;
					final String evaluateTextFinal = evaluateText;
					final int starNoFinal = starNo;
					
				    
					evaluateIV.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							
							Intent evaluateMoreIntent = new Intent(CTDetailView.this, CTEvaluateMore.class); 
							evaluateMoreIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
							evaluateMoreIntent.putExtra("evaluateName", evaluateNameFinal);
							evaluateMoreIntent.putExtra("evaluateText", evaluateTextFinal);
							evaluateMoreIntent.putExtra("starNo", starNoFinal);
							evaluateMoreIntent.putExtra("r_user_code", r_user_code);
							
							evaluateMoreIntent.putExtra("r_edu_code", PelrolixConfig.instance().getGlobalEC().get(mainViewIndex).g_edu_code);
							evaluateMoreIntent.putExtra("r_edu_mainViewIndex", mainViewIndex);
							
							startActivityForResult(evaluateMoreIntent, CT_DETAIL_VIEW_GO_TO_REVIEW_MORE);
						}
					});
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
        		evaluateIV.setPadding(getResources().getDimensionPixelOffset(R.dimen.h_50px), 0, 0, 0);
				if (rewiewListAL.size() == i + 1) {
					evaluateIV.setPadding(getResources().getDimensionPixelOffset(R.dimen.h_50px), 0, getResources().getDimensionPixelOffset(R.dimen.h_50px), 0);
				}
				
				ct_detail_view_evaluate.addView(evaluateIV);
			}
        	
        	if(rewiewListAL.size()>0){
				LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        		View viewMore = inflater.inflate(R.layout.ct_evaluate_item_more, ct_detail_view_evaluate, true);
        		
        		viewMore.setPadding(0, 0, getResources().getDimensionPixelOffset(R.dimen.h_50px), 0);
        		
        		RelativeLayout rlb = (RelativeLayout)viewMore.findViewById(R.id.ct_evaluate_rl);
        		
        		rlb.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						CLog.d("ijk_ct", "CTDetailView evaluate click more");
						
						Intent evaluateMoreIntentActivity = new Intent(CTDetailView.this, CTEvaluateMoreActivity.class); 
						evaluateMoreIntentActivity.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
						evaluateMoreIntentActivity.putExtra("r_edu_code", PelrolixConfig.instance().getGlobalEC().get(mainViewIndex).g_edu_code);
						startActivityForResult(evaluateMoreIntentActivity, CT_DETAIL_VIEW_GO_TO_REVIEW_MORE_ACTIVITY);
					}
				});

        		ImageView ivbtn = (ImageView) viewMore.findViewById(R.id.ct_evaluate_more);
        		if(PelrolixConfig.instance().isSuwonIctStyle()&&isTreasureContents){
        			ivbtn.setBackgroundResource(R.drawable.z_ct_viewmore_tr);
				}
        	}
        }else{
			LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    		View viewMore = inflater.inflate(R.layout.ct_evaluate_item_more_nothing, ct_detail_view_evaluate, true);
		}
	}
	
	/**
	 * Battery reporting: the UUID loses its dashes and is matched against both mission lists. Each
	 * beacon is reported once per edu code, marked by a saved preference.
	 */
	private void checkBeaconIdForRecoWithBeafon(final Intent intent){

		final String strUUID = intent.getStringExtra("UUID");
		final String strMajor = intent.getStringExtra("MAJOR");
		final String strMinor = intent.getStringExtra("MINOR");
		final String strBeaconBat = intent.getStringExtra("BATTERY");

		// Detail View
		final BeaconMissionInfo bmi = new BeaconMissionInfo(strUUID.replaceAll("-", ""),strMajor,strMinor);

		for(int i=0;i<PelrolixConfig.instance().getGloablEMC_Detail_View().size();i++){
			ArrayList<BeaconMissionInfo> bmiList = PelrolixConfig.instance().getGloablEMC_Detail_View().get(i).getBeaconMssionInfoList();
			for(int j=0;j<bmiList.size();j++){
				BeaconMissionInfo tmpBeaconMissionInfo = bmiList.get(j);

				if(tmpBeaconMissionInfo.equals(bmi)){
					// The first match saves the key, so a beacon that appears in both the detail
					// list and a beacon mission is sent once, not twice.
					if(getBeafonDetected(strUUID.replaceAll("-", ""),strMajor,strMinor).equals("NotFound")){
						// report each beacon only once
						saveBeafonDetected(strUUID.replaceAll("-", ""),strMajor,strMinor);
						sendBeafonBattery(tmpBeaconMissionInfo.getBeacon_tag(), strUUID.replaceAll("-", ""),strBeaconBat,strMajor,strMinor);
					}
				}
			}
		}

		//Dolbal
		for(int i=0;i<PelrolixConfig.instance().getGloablEMC().size();i++){

			// Only missions whose g_mission_isbeacon is "1" are scanned.
			if("1".equals(PelrolixConfig.instance().getGloablEMC().get(i).g_mission_isbeacon)){

				ArrayList<BeaconMissionInfo> bmiList = PelrolixConfig.instance().getGloablEMC().get(i).getBeaconMssionInfoList();
				for(int j=0;j<bmiList.size();j++){
					BeaconMissionInfo tmpBeaconMissionInfo = bmiList.get(j);

					if(tmpBeaconMissionInfo.equals(bmi)){

						if(getBeafonDetected(strUUID.replaceAll("-", ""),strMajor,strMinor).equals("NotFound")){
							// report each beacon only once
							saveBeafonDetected(strUUID.replaceAll("-", ""),strMajor,strMinor);
							sendBeafonBattery(tmpBeaconMissionInfo.getBeacon_tag(), strUUID.replaceAll("-", ""),strBeaconBat,strMajor,strMinor);
						}
					}
				}

			}

		}

	}
	
	/**
	 * The key is "beafon_" + edu_code + "_" + uuid + "_" + major + "_" + minor; it survives
	 * restarts, so a reported beacon stays reported until preferences are cleared.
	 */
	private void saveBeafonDetected(String uuid, String major, String minor){
		
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		SharedPreferences.Editor editor = prefs.edit();
		
		int eduIndex = PelrolixConfig.instance().getGlobalCP().g_EduListIndex;
		editor.putString("beafon_"+
				PelrolixConfig.instance().getGlobalEC().get(eduIndex).g_edu_code
				+"_"
				+uuid
				+"_"
				+major
				+"_"
				+minor
				, "Yes");
		
		editor.commit();
		
		
	}
	
	/**
	 * "NotFound" is the default that means not yet reported; saveBeafonDetected writes "Yes".
	 */
	private String getBeafonDetected(String uuid, String major, String minor){
		
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		
		int eduIndex = PelrolixConfig.instance().getGlobalCP().g_EduListIndex;
		
		String response = prefs.getString("beafon_"+
				PelrolixConfig.instance().getGlobalEC().get(eduIndex).g_edu_code
				+"_"
				+uuid
				+"_"
				+major
				+"_"
				+minor, "NotFound");
		
		return response;
	}
	
	/**
	 * Sends the beacon's tag, id, major, minor and battery with the org code; the user_code
	 * parameter is filled with the current session code.
	 */
	private void sendBeafonBattery(String tag, String uuid, String bat, String major, String minor){
		AsyncHttpClient client = new AsyncHttpClient();
		
		String[] strParms = {"type=setBeaconInfoData",
				"user_code="+PelrolixConfig.instance().getGlobalUC().g_session_code,
				"beacon_tag="+tag,
				"beacon_id="+uuid,
				"beacon_major="+major,
				"beacon_minor="+minor,
				"beacon_battery="+bat,
				"org_code="+PelrolixConfig.instance().getGlobalUC().g_org_code };
		
		String serverUrl = PelrolixConfig.instance().getPrefixURL();
        String tURL = 	serverUrl + "Beacon/setBeaconInfoData.jsp?" +
						strParms[0]+"&"+
						strParms[1]+"&"+
						strParms[2]+"&"+
						strParms[3]+"&"+
						strParms[4]+"&"+
						strParms[5]+"&"+
						strParms[6]+"&"+
						strParms[7];
        client.get(PelrolixUtil.jspConvertToDo(tURL), new AsyncHttpResponseHandlerForBeafon());
	}

	/**
	 * Mission trigger: nothing happens when the team's g_isExpiration is "2". A detail-view beacon
	 * fires once per user, edu and index when within g_detail_view_accuracy. A beacon mission
	 * fires once per in-memory open flag when within g_dolbal_accuracy.
	 */
	private void checkBeaconIdForReco(Intent intent){
		
		String side = intent.getStringExtra("SIDE");
		final String strUUID = intent.getStringExtra("UUID").replaceAll("-", "");
		final String strMajor = intent.getStringExtra("MAJOR");
		final String strMinor = intent.getStringExtra("MINOR");
		
		String strAccuracy = intent.getStringExtra("ACCURACY");
		// The broadcast path may carry ACCURACY as a double; a string value, as the Minew path
		// sends, is parsed first. A missing value defaults to 1.
		double beaconAccuracy = strAccuracy != null ? Double.parseDouble(strAccuracy) : intent.getDoubleExtra("ACCURACY", 1);
		
		CLog.d("ijk_ct_bt", "beaconAccuracy is "+beaconAccuracy+"/side is "+side+" /strUUID is "+strUUID+" /strMajor is "+strMajor+" /strMinor is "+strMinor);
		
		if(PelrolixConfig.instance().getGlobalTC().g_isExpiration.equals("2")){
			CLog.d("ijk_RecoSDK", "updateInfo but expired so do not handle bt event!!!");
		}else{
			
			// Detail View
			final BeaconMissionInfo bmi = new BeaconMissionInfo(strUUID,strMajor,strMinor);
			for(int i=0;i<PelrolixConfig.instance().getGloablEMC_Detail_View().size();i++){
				ArrayList<BeaconMissionInfo> bmiList = PelrolixConfig.instance().getGloablEMC_Detail_View().get(i).getBeaconMssionInfoList();
				for(int j=0;j<bmiList.size();j++){
					BeaconMissionInfo tmpBeaconMissionInfo = bmiList.get(j);
					
					if(tmpBeaconMissionInfo.equals(bmi)){
						
						int eduIndex = PelrolixConfig.instance().getGlobalCP().g_EduListIndex;
						
						int detailViewAccuracyInt = Integer.parseInt(PelrolixConfig.instance().getGlobalEC().get(eduIndex).g_detail_view_accuracy);
						
						CLog.d("ijk_RecoSDK", "beaconAccuracy is "+beaconAccuracy);
						CLog.d("ijk_RecoSDK", "detailViewAccuracyInt is "+detailViewAccuracyInt);
						CLog.d("ijk_RecoSDK", "getDetailViewBtDetect(bmi.getDolbalIndex()) is "+getDetailViewBtDetect(tmpBeaconMissionInfo.getDolbalIndex()));
						
						// The distance must not exceed the entry's whole-number threshold. With a
						// threshold of 2, a distance of 2.01 does not fire but 1.8 does;
						// calculateAccuracy returns -1.0 when rssi is 0, which is below any
						// threshold of 0 or more.
						if(beaconAccuracy<=detailViewAccuracyInt && getDetailViewBtDetect(tmpBeaconMissionInfo.getDolbalIndex()).equals("NotFound")){
							
							saveDetailViewBtDetect(tmpBeaconMissionInfo.getDolbalIndex());
							beaconAlramUp(tmpBeaconMissionInfo,PelrolixConfig.instance().getGloablEMC_Detail_View().get(i).g_mission_edu_miss_code);
						}
					}
				}
			}
			
			//Dolbal
			for(int i=0;i<PelrolixConfig.instance().getGloablEMC().size();i++){
				
				if("1".equals(PelrolixConfig.instance().getGloablEMC().get(i).g_mission_isbeacon)){
					
					ArrayList<BeaconMissionInfo> bmiList = PelrolixConfig.instance().getGloablEMC().get(i).getBeaconMssionInfoList();
					for(int j=0;j<bmiList.size();j++){
						BeaconMissionInfo tmpBeaconMissionInfo = bmiList.get(j);
						
						if(tmpBeaconMissionInfo.equals(bmi)){
							
							int eduIndex = PelrolixConfig.instance().getGlobalCP().g_EduListIndex;
							
							if(beaconAccuracy<=Integer.parseInt(PelrolixConfig.instance().getGlobalEC().get(eduIndex).g_dolbal_accuracy)){
								
								// Mission beacons are deduplicated by g_mission_isopen in the
								// global list, not by a saved preference, so the dedupe lasts only
								// as long as that list.
								if(!PelrolixConfig.instance().getGloablEMC().get(i).g_mission_isopen){
									
									PelrolixConfig.instance().getGloablEMC().get(i).g_mission_isopen=true;
									beaconAlramUp(tmpBeaconMissionInfo,PelrolixConfig.instance().getGloablEMC().get(i).g_mission_edu_miss_code);
								}
							}
						}
					}
					
				}
				
			}
		}
	}
	
	/**
	 * The key is email id + "_" + edu_code + "_bt_detected_" + index, so each user and entry has
	 * its own detection marks; getDetailViewBtDetect reads the same key with "NotFound" as its
	 * default.
	 */
	private void saveDetailViewBtDetect(int index){
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		SharedPreferences.Editor editor = prefs.edit();
		
		String uniqId = PelrolixConfig.instance().getEmailId();
		
		int eduIndex = PelrolixConfig.instance().getGlobalCP().g_EduListIndex;
		String bt_detected_index = uniqId+"_"+PelrolixConfig.instance().getGlobalEC().get(eduIndex).g_edu_code+"_bt_detected_"+index;
		
		editor.putString(bt_detected_index, "Yes");
		editor.commit();
	}
	
	private String getDetailViewBtDetect(int index){
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		String uniqId = PelrolixConfig.instance().getEmailId();
		int eduIndex = PelrolixConfig.instance().getGlobalCP().g_EduListIndex;
		String bt_detected_index = uniqId+"_"+PelrolixConfig.instance().getGlobalEC().get(eduIndex).g_edu_code+"_bt_detected_"+index;
		
		String response = prefs.getString(bt_detected_index, "NotFound");
		return response;
	}
	
	/**
	 * For a beacon mission it reports status to the server, marks the mission status "1" and
	 * broadcasts "net.pelrolix.activity.dolbal.finish". Unless a listed Unity screen is on top, it
	 * then opens DolbalActivity and alerts; otherwise the beacon is queued in
	 * getDolbalBeaconAfterARFinish.
	 */
	private void beaconAlramUp(BeaconMissionInfo bmi, final String eduMissionCode){
		
		if(!bmi.getDolbalOrDetailView().equals("DetailView")){
			sendBeaconStatus(eduMissionCode);
			PelrolixConfig.instance().getGloablEMC().get(bmi.getDolbalIndex()).g_mission_status="1";
			Intent intent = new Intent("net.pelrolix.activity.dolbal.finish");
			sendBroadcast(intent);
		}
		
		CLog.d("ijk_ct_bt", "CustomFragment beaconAlramUp!!! "+bmi.getBeacon_index()+" /eduMissionCode is "+eduMissionCode);
		
		// Each comparison asks ActivityManager again for the top screen; any of these Unity
		// screens on top means the alert is deferred.
		if(!getCurrentTopActivity().equals("net.pelrolix.tour.UnitySupportActivity")
			&&!getCurrentTopActivity().equals("net.pelrolix.cw.UnitySupportActivity")
			&&!getCurrentTopActivity().equals("net.pelrolix.kj.UnitySupportActivity")
			&&!getCurrentTopActivity().equals("net.pelrolix.ojh.UnitySupportActivity")
			&&!getCurrentTopActivity().equals("net.pelrolix.tb.UnitySupportActivity")
			&&!getCurrentTopActivity().equals("net.pelrolix.ul.UnitySupportActivity")
			&&!getCurrentTopActivity().equals("net.pelrolix.ycs.UnitySupportActivity")
			&&!getCurrentTopActivity().equals("net.pelrolix.yks.UnitySupportActivity")
			&&!getCurrentTopActivity().equals("net.pelrolix.arfgbind.UnitySupportActivity")
			&&!getCurrentTopActivity().equals("net.pelrolix.arfoundationtemplate.UnitySupportActivity")
			&&!getCurrentTopActivity().equals("net.pelrolix.ictsuwon.UnitySupportActivity")
				){
			if(bmi.getDolbalOrDetailView().equals("Dolbal")){
				startDolbalActivity(bmi.getDolbalIndex());
				handleVibeAndBeep();
			}else{
				startDetailViewActivity(bmi.getDolbalIndex());
				handleVibeAndBeep();
			}
		}else{
			CLog.d("ijk_ct_bt", "getDolbalBeaconAfterARFinish().add(bmi)!!!");
			PelrolixConfig.instance().getDolbalBeaconAfterARFinish().add(bmi);
		}
		
	}
	
	/**
	 * Silent mode does nothing, vibrate mode vibrates 200 ms, and normal mode plays the default
	 * notification sound.
	 */
	private void handleVibeAndBeep(){
		AudioManager am = (AudioManager)getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
		int notiType = am.getRingerMode();
		switch(notiType) {
		case AudioManager.RINGER_MODE_SILENT: // 무음
			break;
		case AudioManager.RINGER_MODE_VIBRATE:	// 진동
			notiVibe();
			break;
		
		case AudioManager.RINGER_MODE_NORMAL: // 벨
			notiBeep();
			break;
		}
	}
	
	public void notiBeep()
    {
       try{
         Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
         Ringtone ring = RingtoneManager.getRingtone(getApplicationContext(), notification);
         // Any failure to get or play the ringtone is caught, so a missing sound never stops the
         // alert path.
         ring.play();
       }catch(Exception e){
         e.printStackTrace();
       }
    }

    public void notiVibe()
    {
         Vibrator v = (android.os.Vibrator)getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);
         v.vibrate(200);
    }
	
	/**
	 * Both start methods open DolbalActivity with the index; DolbalOrDetailView tells it which
	 * list the index refers to, and the detail-view version also sets DetailViewFromBTDetect to
	 * "Yes".
	 */
	private void startDolbalActivity(int index){
		Intent intent;
		intent = new Intent(getApplicationContext(), DolbalActivity.class);
		intent.putExtra("DolbalOrDetailView", "Dolbal");
		intent.putExtra("DolbalIndex", index);
		startActivity(intent);
	}
	
	private void startDetailViewActivity(int index){
		Intent intent;
		intent = new Intent(getApplicationContext(), DolbalActivity.class);
		intent.putExtra("DolbalIndex", index);
		intent.putExtra("DolbalOrDetailView", "DetailView");
		intent.putExtra("DetailViewFromBTDetect", "Yes");
		startActivity(intent);
	}
	
	/**
	 * Returns the class name of the top activity of the most recent task; beaconAlramUp compares
	 * it with the Unity screen names.
	 */
	private String getCurrentTopActivity(){
	    //액티비티 매니저를 가져옵니다.
	    ActivityManager mngr = (ActivityManager)getSystemService(Context.ACTIVITY_SERVICE);
	     
	    //현재 활성화된 태스크의 맨 위 액티비티를 가져옵니다.
	    ActivityManager.RunningTaskInfo info = mngr.getRunningTasks(1).get(0);
	     
	    //이제 Activity의 class명을 알아냅니다.
	    String strClaName = info.topActivity.getClassName();
	     
	    CLog.d("ijk_jejuminsok", "CustomFragment topactivityname is "+strClaName);
	     
	    return strClaName;
	}
	
	/**
	 * Gets the shared Minew manager for this context; scanning starts only later, in
	 * checkWithBeafonSdk.
	 */
	private void initManager(){
		mMinewBeaconManager = MinewBeaconManager.getInstance(this);
	}
	
	/**
	 * True when the top of the most recent task is this screen, found by its full class name.
	 */
	private boolean topActivityIsMe(){
		ActivityManager mngr = (ActivityManager)getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> runningTasks = mngr.getRunningTasks(1);
		
		for(int i=0;i<runningTasks.size();i++){
			String strClaName = runningTasks.get(i).topActivity.getClassName();
			CLog.d("ijk_RecoSDK_beafon", "beafon topactivityname "+i+" is "+strClaName);
			
			if(strClaName.equals("net.pelrolix.activity.CTDetailView")){
				return true;
			}
		}
		return false;
	}
	
	/**
	 * True when any foreground process lists this app's package name.
	 */
	private boolean isMyAppRunningOnForeground(){
		ActivityManager mngr = (ActivityManager)getSystemService(Context.ACTIVITY_SERVICE);
		
		for(ActivityManager.RunningAppProcessInfo processInfo : mngr.getRunningAppProcesses()){
			if(processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND){
				for(String pkgName : processInfo.pkgList){
					if(pkgName.equals(getApplicationContext().getPackageName())){
						return true;
					}
				}
			}
		}
		return false;
	}
	
	// distance estimate from tx power and rssi
	private double calculateAccuracy(int txPower, double rssi){
		// An rssi of 0 means no reading, and -1.0 is returned as an out-of-band distance.
		if(rssi == 0.0){
			return -1.0;
		}
		
		// ratio is rssi over txPower (both negative). Below 1 the signal is stronger than at one
		// metre, so ratio^10 is used: txPower -59 and rssi -50 give 0.8475^10, about 0.19.
		// Otherwise the 7.7095 power curve applies: rssi -65 gives 1.1017^7.7095 × 0.89976 +
		// 0.111, about 2.0.
		double ratio = rssi*1.0/txPower;
		if(ratio < 1.0){
			return Math.pow(ratio, 10.0);
		}
		return Math.pow(ratio, 7.7095) * 0.89976 + 0.111;
	}
	
}
