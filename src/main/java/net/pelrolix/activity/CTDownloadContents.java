/*
 * Downloads one content archive through the system DownloadManager, unpacks it into internal
 * storage under files dir, DOWNLOAD_SAVE_PATH, the edu code and the file version, then records the
 * installed version and language in default SharedPreferences and returns a result code.
 * checkOsVersionForSaf chooses the route. On one route, the completion broadcast starts
 * unzipContents, which reads the archive straight from the public Downloads folder. On the other,
 * a finished download or an archive already present leads to a document picker, and the picked Uri
 * is copied into files dir before unzipping. Worker threads only post UNZIP_COMPLETE or UNZIP_FAIL
 * to hanUnzip, which does all UI and preference work on the main thread.
 */
package net.pelrolix.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.ParcelFileDescriptor;
import android.os.StatFs;
import android.preference.PreferenceManager;
import android.provider.OpenableColumns;
import android.support.v7.app.AppCompatActivity;
import android.view.Window;
import android.widget.Toast;

import com.google.android.gms.common.util.IOUtils;

import soldelix.apiclass.PelrolixConfig;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import net.pelrolix.R;
import net.pelrolix.intro.Intro;
import net.pelrolix.util.CLog;

public class CTDownloadContents extends AppCompatActivity {
	/**
	 * Result codes passed to setResult by hanUnzip; next_step decides which of the two the caller
	 * receives.
	 */
	private static final int CT_DETAIL_VIEW_DOWNLOAD_GO_TO_MISSION_MAP = 821; // 서브 미션뷰 다운로드에서 미션 맵으로 가기 버튼 클릭
	private static final int CT_DETAIL_VIEW_DOWNLOAD_DOWNLOAD_BUTTON_CHANGE = 822; // 서브 미션뷰 다운로드 버튼 변경
	/**
	 * Links the picker started in hanUnzip to the branch in onActivityResult that handles it.
	 */
	private static final int READ_REQUEST_CODE = 42;

	/**
	 * Relative folder under getFilesDir(); each edu code gets a subfolder here, and onCreate wipes
	 * that subfolder before every new download.
	 */
	public static final String DOWNLOAD_SAVE_PATH = "soldelix/war_contents";
	private String urlStr;
	/**
	 * Used as the progress dialog maximum, so the percentage from han can be set directly.
	 */
	private static final int MAX_PROGRESS = 100;
	/**
	 * Message codes for hanUnzip; UNZIP_SAF does not report a result but opens the document
	 * picker.
	 */
	private static final int UNZIP_COMPLETE = 1;
	private static final int UNZIP_FAIL = 2;
	private static final int UNZIP_SAF = 3;
	private int contentsIndex;
	private boolean is_update_contents;
	private String next_step;
	private ProgressDialog mProgressDialog;
	private ProgressDialog mProgressDialogUnzip;
	private DownloadManager downloadManager;
	private DownloadManager.Query query;
	/**
	 * While true, han reschedules itself every second; startDownload sets it, and completion,
	 * cancel or low space clear it.
	 */
	private boolean isExit;
	/**
	 * Once the free-space check in han passes, this stays true so the check is not repeated on
	 * every poll.
	 */
	private boolean memoryIsEnough = false;
	/**
	 * -1 means nothing has been enqueued yet; the cancel button only removes a download when this
	 * holds a real id.
	 */
	private long latestId = -1;
	private String zipFileName;
	private String externalDirPath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.download_contents);

		// Portrait is locked on every Android version except API 26.
		if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		// Without a content list there is no entry for contentsIndex to select, so the app
		// restarts at Intro and the process exits; the return keeps the rest of onCreate from
		// running.
		if (PelrolixConfig.instance().getGlobalEC() == null || PelrolixConfig.instance().getGlobalEC().size() == 0) {
			CLog.d("ijk_ct", "payment error 13");
			finishAffinity();
			startActivity(new Intent(this, Intro.class));
			System.exit(0);
			return;
		}

		// contentsIndex fixes which content entry every later step reads its URL, name, code and
		// version from.
		contentsIndex = PelrolixConfig.instance().getGlobalCP().g_EduListIndex;
		urlStr = PelrolixConfig.instance().getGlobalEC().get(contentsIndex).g_file_address;

		// On the direct route the name is everything after the last '/', so a URL ending in
		// "/a/pack.zip" gives "pack.zip". On the picker route it is name + "_v" + version + ".ins"
		// with every '?' removed, so name "Intro?" and version "3" give "Intro_v3.ins";
		// onActivityResult later requires the picked file's display name to equal this exactly.
		if (!PelrolixConfig.instance().checkOsVersionForSaf()) {
			zipFileName = urlStr.substring(urlStr.lastIndexOf('/') + 1, urlStr.length());
		} else {
			zipFileName = (PelrolixConfig.instance().getGlobalEC().get(contentsIndex).g_edu_name + "_v" + PelrolixConfig.instance().getGlobalEC().get(contentsIndex).g_file_version+".ins").replaceAll("[?]","");
		}

		// Old contents for this edu code are deleted before downloading, so files from a previous
		// version never mix with the new ones.
		String existPath = null;
		try {
			existPath = getApplicationContext().getFilesDir().getCanonicalPath() + "/" + DOWNLOAD_SAVE_PATH + "/" + PelrolixConfig.instance().getGlobalEC().get(contentsIndex).g_edu_code;
		} catch (IOException e) {
			e.printStackTrace();
		}

		// 새로 다운을 받기 위해 내부의 기존 콘텐츠 폴더를 삭제
		removeDir(existPath);

		// 새로 다운 받기 전에 언어 셋팅 초기화
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		// 각 에듀별 컨텐츠 다운로드 상태
		SharedPreferences.Editor editor = prefs.edit();
		// The language is reset to "No" now and replaced with the device language only after a
		// successful unzip, so an interrupted install leaves "No" behind.
		editor.putString(PelrolixConfig.instance().getGlobalEC().get(contentsIndex).g_edu_code + "_Current_Language", "No");
		editor.commit();

		next_step = getIntent().getStringExtra("next_step");
		is_update_contents = getIntent().getBooleanExtra("is_update_contents", false);
		// The receiver is registered before the warning dialog, so the completion broadcast for
		// the download that startDownload enqueues is received. If the named archive is already in
		// public Downloads, the download is skipped and the picker flow starts without registering
		// the receiver.
		if (!PelrolixConfig.instance().checkOsVersionForSaf()) {
			// 다운로드 리시버 등록
			registerBraodcastDM();
			showWarningDialog();
		} else {
			String uriUnzip2 = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + Environment.DIRECTORY_DOWNLOADS + "/" + zipFileName;
			if (new File(uriUnzip2).exists()) {
				showDownloadChoiceDialog();
			} else {
				// 다운로드 리시버 등록
				registerBraodcastDM();
				showWarningDialog();
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dialogs are dismissed so they do not outlive the activity window; unregistering
		// tolerates a receiver that was never registered.
		if (mProgressDialog != null) mProgressDialog.dismiss();
		if (mProgressDialogUnzip != null) mProgressDialogUnzip.dismiss();
		unregisterBraodcastDM();
	}


	/**
	 * Not cancelable and with a single button, this dialog only moves forward to the picker; the
	 * message names zipFileName so the user knows which file to choose.
	 */
	private void showDownloadChoiceDialog() {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);

		alert.setTitle(R.string.war_9);
		alert.setMessage(getString(R.string.war_166, zipFileName)).setCancelable(false).setPositiveButton(R.string.com_02,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						hanUnzip.sendEmptyMessage(UNZIP_SAF);
					}
				});
		alert.create().show();
	}

	/**
	 * Set in onActivityResult on the main thread and read by handlerWar before the copy thread
	 * starts.
	 */
	private Uri uriUnzip;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent resultData) {
		super.onActivityResult(requestCode, resultCode, resultData);

		CLog.d("ijk_saf", "onActivityResult - READ_REQUEST_CODE");
		// The picked document must have the display name zipFileName. Any other file shows a toast
		// and reopens the choice dialog, so the user is asked again until the right file is chosen
		// or the picker is cancelled. No data, or a cancel, closes the activity.
		if (requestCode == READ_REQUEST_CODE) {
			if (resultCode == Activity.RESULT_OK) {
				if (resultData != null) {
					uriUnzip = resultData.getData();
					CLog.d("ijk_saf", "uri is " + uriUnzip.toString());

					Cursor returnCursor = getContentResolver().query(uriUnzip, null, null, null, null);
					int nameIndex = returnCursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
					returnCursor.moveToFirst();

					String fileName = returnCursor.getString(nameIndex);

					if (fileName.equals(zipFileName)) {
						mProgressDialogUnzip = new ProgressDialog(CTDownloadContents.this);
						mProgressDialogUnzip.setTitle(R.string.war_12);
						mProgressDialogUnzip.setProgressStyle(ProgressDialog.STYLE_SPINNER);
						mProgressDialogUnzip.setMessage(getString(R.string.war_13));
						mProgressDialogUnzip.setCanceledOnTouchOutside(false);
						mProgressDialogUnzip.setCancelable(false);
						mProgressDialogUnzip.show();

						// Message 7 hands the stored Uri to handlerWar, which starts the
						// copy-and-unzip thread; the spinner stays up until hanUnzip finishes the
						// activity.
						handlerWar.sendEmptyMessage(7);
					} else {
						Toast.makeText(getApplicationContext(), R.string.war_167, Toast.LENGTH_SHORT).show();
						showDownloadChoiceDialog();
					}
				} else {
					Toast.makeText(getApplicationContext(), R.string.war_168, Toast.LENGTH_SHORT).show();
					finish();
				}
			} else if (resultCode == Activity.RESULT_CANCELED) {
				finish();
			}
		}
	}

	/**
	 * Runs off the main thread. It opens the Uri read-only and copies it into files dir under its
	 * display name, because unzip takes a filesystem path. It then unpacks that copy into the
	 * versioned content folder and deletes the copy once that folder exists. The outcome is
	 * reported only through hanUnzip messages.
	 */
	private void fileAccessForAndroidQ(final Uri fileUri) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					CLog.d("ijk_saf", "fileAccessForAndroidQ start");

					ParcelFileDescriptor parcelFileDescriptor = getContentResolver().openFileDescriptor(fileUri, "r", null);
					FileInputStream inputStream = new FileInputStream(parcelFileDescriptor.getFileDescriptor());

					Cursor returnCursor = getContentResolver().query(fileUri, null, null, null, null);
					int nameIndex = returnCursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
					returnCursor.moveToFirst();
					String fileName = returnCursor.getString(nameIndex);
					CLog.d("ijk_saf", "fileAccessForAndroidQ fileName " + fileName);

					File file = new File(getFilesDir().getCanonicalPath(), fileName);
					IOUtils.copyStream(inputStream, new FileOutputStream(file));

					String uriUnzip = getApplicationContext().getFilesDir().getCanonicalPath() + "/" + fileName;

					File file2 = new File(uriUnzip);

					if (file2.exists()) {
						CLog.d("ijk_saf", "fileAccessForAndroidQ internal is ok");
					} else {
						CLog.d("ijk_saf", "fileAccessForAndroidQ internal is not ok");
					}

					// The target is files dir / DOWNLOAD_SAVE_PATH / edu code / file version, the
					// same layout unzipContents uses.
					String internalPath = getApplicationContext().getFilesDir().getCanonicalPath() + "/" + DOWNLOAD_SAVE_PATH + "/" +
							PelrolixConfig.instance().getGlobalEC().get(contentsIndex).g_edu_code;

					String unzipLocation = internalPath + "/" + PelrolixConfig.instance().getGlobalEC().get(contentsIndex).g_file_version;

					try {
						unzip(uriUnzip, unzipLocation);
						CLog.d("ijk_saf", "unzipLocation success end");
						hanUnzip.sendEmptyMessage(UNZIP_COMPLETE);
					} catch (Exception e) {
						CLog.d("ijk_saf", "wow");
						hanUnzip.sendEmptyMessage(UNZIP_FAIL);
						e.printStackTrace();
					}

					File file3 = new File(unzipLocation);

					// removeDir also deletes a plain file: listFiles returns null for it, so only
					// the final delete runs.
					if (file3.exists()) {
						CLog.d("ijk_saf", "final internal is ok");
						removeDir(uriUnzip);
					} else {
						CLog.d("ijk_saf", "final internal is not");
					}
				} catch (Exception e) {
					CLog.d("ijk_saf", "nal internal is error : " + e.getMessage());
					hanUnzip.sendEmptyMessage(UNZIP_FAIL);
				}
			}
		}).start();
	}

	/**
	 * Unpacks the bundled raw resource cw1 (selected by the "cw1" argument to unzip) into the same
	 * versioned folder, and on success posts UNZIP_COMPLETE so the version is recorded exactly as
	 * after a download.
	 */
	private void unzipInternal() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					CLog.d("ijk_unzipInternal", "ijk_unzipInternal start");
					String internalPath = getApplicationContext().getFilesDir().getCanonicalPath() + "/" + DOWNLOAD_SAVE_PATH + "/" +
							PelrolixConfig.instance().getGlobalEC().get(contentsIndex).g_edu_code;

					String unzipLocation = internalPath + "/" + PelrolixConfig.instance().getGlobalEC().get(contentsIndex).g_file_version;

					try {
						unzip("cw1", unzipLocation);
						CLog.d("ijk_unzipInternal", "ijk_unzipInternal unzipLocation success end");
						hanUnzip.sendEmptyMessage(UNZIP_COMPLETE);
					} catch (Exception e) {
						CLog.d("ijk_unzipInternal", "wow");
						e.printStackTrace();
					}

					File file3 = new File(unzipLocation);

					if (file3.exists()) {
						CLog.d("ijk_unzipInternal", "final internal is ok");
					} else {
						CLog.d("ijk_unzipInternal", "final internal is not");
					}
				} catch (Exception e) {
					CLog.d("ijk_unzipInternal", "nal internal is error : " + e.getMessage());
				}
			}
		}).start();
	}

	/**
	 * Handles ACTION_DOWNLOAD_COMPLETE. Clearing isExit stops han's polling, and the progress
	 * dialog is closed. On the direct route it unzips immediately; unzipContents itself reports
	 * failure if the archive is missing. On the picker route only the broadcast for latestId is
	 * acted on, and only STATUS_SUCCESSFUL moves on to the choice dialog; other statuses leave the
	 * screen as it is.
	 */
	private BroadcastReceiver completeReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			isExit = false;
			memoryIsEnough = false;

			if (mProgressDialog != null) mProgressDialog.dismiss();

			if (!PelrolixConfig.instance().checkOsVersionForSaf()) {
				mProgressDialogUnzip = new ProgressDialog(context);
				mProgressDialogUnzip.setTitle(R.string.war_12);
				mProgressDialogUnzip.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				mProgressDialogUnzip.setMessage(getString(R.string.war_13));
				mProgressDialogUnzip.setCanceledOnTouchOutside(false);
				mProgressDialogUnzip.setCancelable(false);
				mProgressDialogUnzip.show();
				unzipContents();
			} else {
				long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);

				if (latestId == id) {
					DownloadManager.Query query = new DownloadManager.Query();
					query.setFilterById(id);

					Cursor cursor = downloadManager.query(query);

					CLog.d("ijk_saf", "completeReceiver cursor COUNT is " + cursor.getCount());
					if (cursor.getCount() > 0) {
						cursor.moveToFirst();

						int statusId = cursor.getColumnIndex(DownloadManager.COLUMN_STATUS);
						int reasonId = cursor.getColumnIndex(DownloadManager.COLUMN_REASON);

						int status = cursor.getInt(statusId);
						int reason = cursor.getInt(reasonId);

						cursor.close();

						switch (status) {
							case DownloadManager.STATUS_PAUSED:
								CLog.d("ijk_saf", "completeReceiver receive 중지");
								break;

							case DownloadManager.STATUS_PENDING:
								break;

							case DownloadManager.STATUS_RUNNING:
								break;

							case DownloadManager.STATUS_SUCCESSFUL:
								CLog.d("ijk_saf", "completeReceiver receive 완료");
								showDownloadChoiceDialog();
								break;

							case DownloadManager.STATUS_FAILED:
								CLog.d("ijk_saf", "completeReceiver receive 취소");
								break;

							default:
								break;
						}
					}
				}
			}
		}
	};


	/**
	 * Polls once a second on the main thread. The query filters on latestId and STATUS_RUNNING, so
	 * the cursor is empty while the download is pending or after it ends; nothing is updated then,
	 * but polling continues while isExit holds.
	 */
	Handler han = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Cursor cursor = downloadManager.query(query);
			CLog.d("ijk_war", "cursor.getCount() is " + cursor.getCount());

			// 이미 한 번이상 실행 시켰다면 cursor.getCount() 값이 1이상이 되므로..
			if (cursor.getCount() > 0) {
				int total;
				int down;

				cursor.moveToFirst();

				// 전체 크기를 얻음
				total = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
				// 현재 다운로드된 사이즈를 얻음
				down = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
				cursor.close();

				// 전체 크기(total)에 따른 현재 다운로드(down)의 %값을 구함
				int mPercent = (int) (down / (float) total * 100);

				CLog.d("ijk_war", "total : " + total + ", Down : " + down + ", mPercent is " + mPercent);

				mProgressDialog.setProgress(mPercent);

				if (total > 0) {
					// 다운로드가 끝나면 모니터링을 멈춘다.
					if (down >= total) {
						isExit = false;
						memoryIsEnough = false;
					}

					// 메모리 체크하기
					if (!memoryIsEnough) {
						long availableMemory = GetAvailableInternalMemorySize();
						// For a 50 MB archive (52,428,800 bytes) this asks for 104,857,600 +
						// 10,485,760 = 115,343,360 bytes on the data partition, where the contents
						// end up.
						long needMemory = total + total + 10 * 1024 * 1024; // 다운로드할 용량의 2배 + 10MB

						CLog.d("ijk_war", "availableMemory : " + availableMemory + ", needMemory : " + needMemory);

						if (availableMemory > needMemory) {
							memoryIsEnough = true;
						} else {
							// Removing the download also drops its partial file. isExit is cleared
							// so han stops rescheduling once the activity finishes.
							downloadManager.remove(latestId);

							Toast.makeText(getApplicationContext(), R.string.war_56, Toast.LENGTH_SHORT).show();

							isExit = false;
							finish();
						}
					}
				}
			}

			if (isExit) han.sendEmptyMessageDelayed(0, 1000);
		}
	};
	
	/**
	 * Created on the main thread, so worker threads post here instead of touching the UI or
	 * finishing the activity themselves.
	 */
	Handler hanUnzip = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == UNZIP_COMPLETE) {
				// g_file_version must be a decimal integer string; the int stored under the edu
				// code key records which version is installed.
				int currentVersion = Integer.parseInt(PelrolixConfig.instance().getGlobalEC().get(contentsIndex).g_file_version);
				// shared preference에 unzip이 완료 되었음을 저장(이 값을 보고 현재 콘텐츠가 존재하는지 여부를 파악
				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
				// 각 에듀별 컨텐츠 다운로드 상태
				SharedPreferences.Editor editor = prefs.edit();
				String currentEdu = PelrolixConfig.instance().getGlobalEC().get(contentsIndex).g_edu_code;
				editor.putInt(currentEdu, currentVersion);
				String currentLanguage = getResources().getConfiguration().locale.getLanguage();
				String currentCountry = getResources().getConfiguration().locale.getCountry();
				// Taiwan and Hong Kong locales are stored as "zh2", and all others as the bare
				// language code: zh_TW gives "zh2", zh_CN gives "zh", and ko_KR gives "ko".
				if (currentCountry.equals("TW") || currentCountry.equals("HK")) currentLanguage = "zh2";
				CLog.d("ijk_war", "UNZIP_COMPLETE!! eduCode is " + currentEdu + "/version is " + currentVersion);
				CLog.d("ijk_war", "UNZIP_COMPLETE!! currentLanguage is " + currentLanguage);
				editor.putString(currentEdu + "_Current_Language", currentLanguage);
				editor.commit();

				// "go_to_mission_map" returns 821; any other value returns 822.
				if (next_step.equals("go_to_mission_map")) {
					setResult(CT_DETAIL_VIEW_DOWNLOAD_GO_TO_MISSION_MAP);
					finish();
				} else {
					setResult(CT_DETAIL_VIEW_DOWNLOAD_DOWNLOAD_BUTTON_CHANGE);
					finish();
				}
			} else if (msg.what == UNZIP_FAIL) {
				Toast.makeText(getApplicationContext(), R.string.war_42, Toast.LENGTH_SHORT).show();
				finish();
			} else if (msg.what == UNZIP_SAF) {
				// The picker shows only openable documents whose MIME type falls under
				// application/, which covers the custom ".ins" name.
				Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);

				intent.addCategory(Intent.CATEGORY_OPENABLE);
				intent.setType("application/*");

				startActivityForResult(intent, READ_REQUEST_CODE);
			}
		}
	};

	/**
	 * Only message 7 is handled; it is sent from onActivityResult once the picked file name
	 * matches.
	 */
	final Handler handlerWar = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 7) {
				fileAccessForAndroidQ(uriUnzip);
			}
		}
	};

	/**
	 * The exception is swallowed because on the picker route with an existing archive the receiver
	 * was never registered.
	 */
	private void unregisterBraodcastDM() {
		if (completeReceiver != null) {
			try {
				unregisterReceiver(completeReceiver);
			} catch (Exception e) {

			}
		}
	}

	private void registerBraodcastDM() {
		// 다운로드 완료되었을 때 완료에 대한 리시버 등록
		IntentFilter completeFilter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
		registerReceiver(completeReceiver, completeFilter);
	}

	/**
	 * Reached only on API 23 and later, from showWarningDialog. If permission is already granted,
	 * the download starts at once. After an earlier denial, an explanation dialog is shown first;
	 * otherwise permission is requested directly with request code 1.
	 */
	public void checkVerifyPermission() {
		if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
			// 처음 요청하거나, 기존에 체크박스를 선택하고 거부한 상태
			// Activity의 onRequestPermissionsResult를 호출함
			if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				// deny was true 인 경우
				// 시스템에서 권영요청을 해주지 않기 때문에,거부사유 등 추가 설명을 해주는 때 사용함
				CLog.d("ijk_war", "deny was true");

				// 추가 설명을 다이얼로그로 보여주기
				showPermissionRequestDialog();
			} else {
				// permission not granted and deny(체크박스 선택) was false
				// 즉 앱 설치 후 처음 호출하거나, 기존에 체크박스를 선택하고 거부한 상태(디바이스 설정에서 허용했을 때 false가 됨)
				CLog.d("ijk_war", "deny was false");

				// 단순히 권한 요청만 진행하면 된다
				requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
			}
		} else {
			startDownload();
		}
	}

	private void showPermissionRequestDialog() {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle(R.string.com_03);
		alert.setMessage(R.string.war_95).setCancelable(false).setPositiveButton(R.string.com_02,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// 단순히 권한 요청만 진행하면 된다
						requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
					}
				});

		alert.create().show();
	}

	/**
	 * Only one permission is requested, so there is one result entry: a denial closes the activity
	 * and a grant starts the download.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		switch (requestCode) {
			case 1:
				if (grantResults.length > 0) {
					for (int idx = 0; idx < grantResults.length; idx++) {
						CLog.d("ijk_war", "grantResults[" + idx + "] is " + grantResults[idx]);
						// 사용자가 권한 허용 여부 선택 시 허용(positive button) 또는 거부(negative button) 클릭에 따라서
						// grantResults 배열에 PERMISSION_GRANTED나 PERMISSION_DENIED 값이 들어옴
						if (grantResults[idx] != PackageManager.PERMISSION_GRANTED) {
							// 사용자가 체크박스 선택하고 거부한 경우(앱 처음 실행 시 호출하고 거부 포함)
							// 어쨌든 -1임

							finish();
						} else {
							// 사용자가 권한 허용함
							startDownload();
						}
					}
				}
		}
	}

	/**
	 * Shows a horizontal progress dialog whose cancel button removes the enqueued download if
	 * there is one, then enqueues the request into public Downloads. The file name there must
	 * match what unzipContents and onCreate look for: the last URL path segment on the direct
	 * route, or zipFileName on the picker route.
	 */
	private void startDownload() {
		mProgressDialog = new ProgressDialog(CTDownloadContents.this);

		mProgressDialog.setTitle(R.string.war_9);
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		mProgressDialog.setMax(MAX_PROGRESS);
		mProgressDialog.setMessage(getString(R.string.war_11));
		mProgressDialog.setCanceledOnTouchOutside(false);
		mProgressDialog.setCancelable(false);
		mProgressDialog.setButton(ProgressDialog.BUTTON_NEGATIVE, getText(R.string.com_01), new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int whichButton)
			{
				if (downloadManager != null && latestId != -1) {
					downloadManager.remove(latestId);

					isExit = false;
					memoryIsEnough = false;
				}

				finish();
			}});
		mProgressDialog.show();

		downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
		final Uri uri = Uri.parse(urlStr);
		List<String> paths = uri.getPathSegments();
		DownloadManager.Request request = new DownloadManager.Request(uri);

		request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_HIDDEN);
		externalDirPath = Environment.DIRECTORY_DOWNLOADS;

		if (!PelrolixConfig.instance().checkOsVersionForSaf()) {
			request.setDestinationInExternalPublicDir(externalDirPath, paths.get(paths.size() - 1));
		} else {
			request.setDestinationInExternalPublicDir(externalDirPath, zipFileName);
		}

		// 경로 상에 다운로드 폴더가 존재하지 않을 경우 만들어 준다.
		final File existFolder = Environment.getExternalStoragePublicDirectory(externalDirPath);

		// DownloadManager needs the destination folder to exist, so it is created when missing.
		if (!existFolder.exists()) {
			existFolder.mkdirs();
		}

		// 다운로드 ID 등록
		latestId = downloadManager.enqueue(request);
		// han uses this query; filtering on STATUS_RUNNING means rows appear only while bytes are
		// flowing.
		query = new DownloadManager.Query();
		query.setFilterById(latestId);
		query.setFilterByStatus(DownloadManager.STATUS_RUNNING);
		han.sendEmptyMessageDelayed(0, 1000);
		// Setting this after posting is still in time, because han runs later on this same main
		// thread.
		isExit = true;
	}

	/**
	 * Shows different text for an update and a first download. Confirming goes through the
	 * permission check on API 23 and later; declining closes the activity.
	 */
	private void showWarningDialog() {
		int warningMessage;

		if (is_update_contents) {
			warningMessage = R.string.ct_string_90;
		} else {
			warningMessage = R.string.war_10;
		}

		AlertDialog.Builder alert = new AlertDialog.Builder(this);

		alert.setTitle(R.string.war_9);
		alert.setMessage(warningMessage).setCancelable(false).setPositiveButton(R.string.com_02,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						if (Build.VERSION.SDK_INT >= 23) {
							checkVerifyPermission();
						} else {
							startDownload();
						}
					}
				}).setNegativeButton(R.string.com_01, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				finish();
			}
		});
		alert.create().show();
	}

	/**
	 * Free bytes on the data partition equal available blocks times block size, for example 1000 ×
	 * 4096 = 4,096,000. blockSize is held as a long, so the product is computed in long.
	 */
	@SuppressWarnings("deprecation")
	private long GetAvailableInternalMemorySize() {
		File path = Environment.getDataDirectory();
		StatFs stat = new StatFs(path.getPath());
		long blockSize = stat.getBlockSize();

		return stat.getAvailableBlocks() * blockSize;
	}

	/**
	 * The argument "cw1" reads the bundled raw resource; any other value is opened as a file path.
	 * Each entry's canonical path must start with unzipLocation plus a separator, or an
	 * IOException aborts the whole extraction; an entry such as "../x" resolves outside and is
	 * rejected. Targets that already exist are skipped, so with a duplicate entry name the first
	 * one wins. Parent folders are created before each file is written.
	 */
	private void unzip(String fileLocation, String unzipLocation) throws IOException {
		ZipInputStream zis;

		if(fileLocation.equals("cw1")){
			zis = new ZipInputStream(new BufferedInputStream(getResources().openRawResource(R.raw.cw1)));
		}else {
			FileInputStream fis = new FileInputStream(fileLocation);
			zis = new ZipInputStream(new BufferedInputStream(fis));
		}

		ZipEntry ze;

		ze = zis.getNextEntry();
		// An empty or non-zip input yields no first entry and is treated as a failure.
		if (ze == null) throw new IOException();

		while (true) {
			String filename = ze.getName();

			byte[] buffer = new byte[1024 * 1024];
			File zipFile = new File(unzipLocation + File.separator + filename);
			String canonicalPath = zipFile.getCanonicalPath();

			// JAVA, Android -- path traversal vulnerability 방지 코드
			if (canonicalPath.startsWith(unzipLocation + File.separator)) {
				CLog.d("ijk_google_zip_error", "canonicalPath unzip success!!! " + canonicalPath);
				// unzip 시작
				if (!zipFile.exists()) {
					if (ze.isDirectory()) {
						zipFile.mkdirs();
					} else {
						String pathWithoutFilename = zipFile.getParent();

						if (pathWithoutFilename != null) {
							File folder = new File(pathWithoutFilename);

							if (!zipFile.exists()) {
								folder.mkdirs();
							}
						}

						FileOutputStream fout;
						BufferedOutputStream bufferout;
						fout = new FileOutputStream(zipFile);
						bufferout = new BufferedOutputStream(fout, buffer.length);
						int read;

						while ((read = zis.read(buffer, 0, buffer.length)) != -1)
							bufferout.write(buffer, 0, read);

						bufferout.flush();
						bufferout.close();
					}
				}

				ze = zis.getNextEntry();

				// The loop ends only here, after the last entry, and closes the stream.
				if (ze == null) {
					zis.close();
					return;
				}
			} else {
				CLog.d("ijk_google_zip_error", "canonicalPath exception!!!! file is " + zipFile);
				CLog.d("ijk_google_zip_error", "canonicalPath exception!!!! canonicalPath is " + canonicalPath);
				throw new IOException();
			}
		}
	}

	/**
	 * Used on the direct route. It reads the archive from external storage / Downloads /
	 * zipFileName, where startDownload placed it. A missing file, FileNotFoundException or
	 * IOException posts UNZIP_FAIL, and the finally block deletes the downloaded archive whether
	 * or not unzipping succeeded.
	 */
	private void unzipContents() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String externalPath = null;
				String internalPath = null;
				String fileName = zipFileName;
				String fileVersion = PelrolixConfig.instance().getGlobalEC().get(contentsIndex).g_file_version;
				externalPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + externalDirPath;

				String uriUnzip = externalPath + "/" + fileName;

				try {
					internalPath = getApplicationContext().getFilesDir().getCanonicalPath() + "/" + DOWNLOAD_SAVE_PATH + "/" +
							PelrolixConfig.instance().getGlobalEC().get(contentsIndex).g_edu_code;
				} catch (IOException e) {
					e.printStackTrace();
				}

				String unzipLocation = internalPath + "/" + fileVersion;
				File file2 = new File(uriUnzip);

				if (file2.exists()) {
					CLog.d("ijk_war", "unzipLocation start");
					try {
						unzip(uriUnzip, unzipLocation);
						CLog.d("ijk_war", "unzipLocation success end");
						hanUnzip.sendEmptyMessage(UNZIP_COMPLETE);
					} catch (FileNotFoundException e) {
						CLog.d("ijk_war", "unzipLocation FileNotFoundException end");
						hanUnzip.sendEmptyMessage(UNZIP_FAIL);
						e.printStackTrace();
					} catch (IOException e) {
						CLog.d("ijk_war", "unzipLocation IOException end");
						hanUnzip.sendEmptyMessage(UNZIP_FAIL);
						e.printStackTrace();
					} finally {
						removeDir(uriUnzip);
					}
				} else {
					hanUnzip.sendEmptyMessage(UNZIP_FAIL);
				}
			}
		}).start();
	}

	/**
	 * Children must be deleted before the folder itself, because File.delete does not remove a
	 * non-empty folder; subfolders are handled recursively by removeSubDir.
	 */
	private void removeDir(String path) {
		File file = new File(path);

		if (!file.exists()) return;

		File[] folder_list = file.listFiles();

		if (null != folder_list) {
			for (final File temp_file : folder_list) {
				if (temp_file.isDirectory()) {//재귀호출, 하위폴더의 파일도 지워주기.
					removeSubDir(temp_file.getAbsolutePath());
				} else {//파일지우기
					temp_file.delete();
				}
			}
		}

		file.delete();//폴더 지우기
	}

	/**
	 * Called only for entries that isDirectory reported as folders; it empties them depth-first
	 * and then deletes them.
	 */
	private void removeSubDir(String path) {
		File file = new File(path);

		if (!file.exists()) return;

		File[] folder_list = file.listFiles();

		for (final File temp_file : folder_list) {
			if (temp_file.isDirectory()) {//재귀호출, 하위폴더의 파일도 지워주기.
				removeSubDir(temp_file.getAbsolutePath());
			} else {//파일지우기
				temp_file.delete();
			}
		}

		file.delete();//폴더 지우기
	}

	/**
	 * Produces a twelve-digit local timestamp string: two digits each for year, month, day, hour,
	 * minute and second.
	 */
	private String getCurrentDate() {
		SimpleDateFormat sdf = new SimpleDateFormat("yyMMddHHmmss");
		Date date = new Date(System.currentTimeMillis());

		return sdf.format(date);
	}
}
