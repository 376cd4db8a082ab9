/*
 * Shows a mission question image behind an AR photo, captures the combined layout as a bitmap,
 * saves a full-size copy and a thumbnail, uploads both, and then submits their URLs to the mission
 * API. onCreate reads the session, mission codes and server type from the launching intent. The
 * next button, or a leftward swipe, runs onClick, which saves the two files and starts
 * uploadPhotoThread. When both uploads succeed, uploadPhoto posts message 6, and handler then
 * calls sendSubmitData, whose response passes through mResponseHandler. Worker threads reach the
 * UI only through message codes 1 to 7 on handler, and finishWithResult is the single exit that
 * notifies Unity and finishes the activity.
 */
package net.pelrolix.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.ParcelFileDescriptor;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.text.format.DateFormat;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amazonaws.mobileconnectors.s3.transfermanager.TransferManager;
import com.amazonaws.mobileconnectors.s3.transfermanager.Upload;
import com.unity3d.player.UnityPlayer;

import soldelix.apiclass.PelrolixConfig;
import soldelix.apiclass.HTTP_Network;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.pelrolix.R;
import net.pelrolix.message.util.CUUtil;
import net.pelrolix.util.CLog;
import net.pelrolix.util.PelrolixUtil;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Both buttons share onClick, which tells them apart by reference. Every code path that ends the
 * screen goes through finishWithResult, so the Unity side is always notified before finish().
 */
public class CTWarMissionActivityPhotoAR extends AppCompatActivity implements View.OnClickListener {
    /**
     * These codes are only handed to finishWithResult, where they choose the broadcast extras.
     * None of them is passed to setResult.
     */
    private static final int WAR_AR_PHOTO_RESULT_NETWORK_OK = 401;
    private static final int WAR_AR_PHOTO_RESULT_NETWORK_FAIL = 402;
    private static final int WAR_AR_PHOTO_RESULT_BACK = 403;

    /**
     * Created in uploadPhoto only for REAL and TEST servers, and shut down there after both
     * uploads succeed. For LOCAL it stays null.
     */
    private TransferManager manager;

    /**
     * Path of the AR photo taken from the intent. An empty value counts as a load error both in
     * onCreate and in onClick.
     */
    private String arPhotoPath;
    private ImageButton mBtn_back = null;
    private Button mBtn_next = null;
    /**
     * Endpoint that sendSubmitData posts the mission form to.
     */
    private String strPath;

    private TextView tv_title;
    private RelativeLayout mMissionQuestionPhoto;
    private File imgFile;
    private Bitmap imageBitmap;
    private Bitmap imageBitmapPhoto;
    private String pathImage;
    private Bitmap pBitmap;
    private Bitmap pBitmapThumb;
    private ImageView iv_war_add_photo;
    private String g_file_version;
    private String db_mission_code;
    private String edu_code;
    /**
     * Copied into the result broadcast. A back exit forces it to false.
     */
    private boolean isAnswer;
    private String session;
    private String prefixURL;
    private RelativeLayout war_top_layout;
    private RelativeLayout war_bottom_layout;
    /**
     * First holds the path returned by savePhoto. A LOCAL upload replaces it with the renamed
     * file's path, so that the retry dialog of message 5 uploads the file under its new name.
     */
    private String filePathUpload;
    private String filePathThumbUpload;
    private ProgressDialog HProgressDialog;
    private String edu_join_code;
    private String mission_code;
    private String org_code;
    private String party_code;
    private String theme_type;
    private String team_code;

    private String war_mission_title;
    private RelativeLayout bitmap_layout_war_mission;
    private String war_mission_type;

    private String g_mission_status;

    /**
     * File name of the question image, relative to getContentsPath().
     */
    private String qnaBodyImg;
    private String mDBA_portfolio_url;

    /**
     * Intent value 1 maps to REAL, 2 to TEST and 3 to LOCAL. Any other value stops onCreate early.
     */
    private int mServerTypeInt;
    private ServerType mServerType;
    /**
     * Prefix of the public URLs recorded for uploaded files. The bucket folder "insuser/" and the
     * object key are appended to it.
     */
    private String downloadPrefixURL;

    /**
     * Both fields stay empty until uploadPhoto records each upload's URL. sendSubmitData sends
     * whatever values they hold at the time it runs.
     */
    private String img_MyAWS3Urls = "";
    private String img_MyAWS3ThumUrls = "";
    /**
     * Guards the next button against double taps while a save, upload or submit is running. It is
     * cleared on a load or save error, on handler message 5, and in mResponseHandler for a
     * response that is neither 200 nor 444.
     */
    private boolean isSendingForPhoto = false;

    /**
     * X position recorded at ACTION_DOWN and compared with the position at ACTION_UP to tell a tap
     * from a swipe.
     */
    private float xAtDown = (float) 0.0;

    /**
     * Failure counters that persist for the activity's life and are never reset. With
     * HTTP_RETRY_COUNT at 2, the first failure (count 1 < 2) offers a retry dialog. The second
     * failure (count 2) ends the activity.
     */
    private int httpFailCount = 0;
    private final int HTTP_RETRY_COUNT = 2;
    private int uploadFailCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Intent intent;
        super.onCreate(savedInstanceState);
        // A window feature has to be requested before setContentView adds content.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.ct_act_war_ar_photo);

        war_top_layout = (RelativeLayout) findViewById(R.id.war_top_layout);
        war_bottom_layout = (RelativeLayout) findViewById(R.id.war_bottom_layout);
        // Showing the bars also schedules them to hide 3000 ms later through handlerShowTopBottom.
        showTopBottomLayout(true);

        intent = getIntent();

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
        // A missing extra yields -1, which falls into the error branch below.
        mServerTypeInt = intent.getIntExtra("mServerType", -1);

        if (mServerTypeInt == 1) {
            mServerType = ServerType.REAL;
        } else if (mServerTypeInt == 2) {
            mServerType = ServerType.TEST;
        } else if (mServerTypeInt == 3) {
            mServerType = ServerType.LOCAL;
        } else {
            // For an unknown server type, the early return leaves every view below unbound and the
            // buttons without listeners, so the screen shows only the bars.
            mServerType = ServerType.LOCAL;
            Toast.makeText(getApplicationContext(), "mServerType Error!!!", Toast.LENGTH_SHORT).show();
            return;
        }

        downloadPrefixURL = intent.getStringExtra("downloadPrefixURL");
        prefixURL = intent.getStringExtra("prefixURL");

        qnaBodyImg = intent.getStringExtra("qnaBodyImg");
        g_file_version = intent.getStringExtra("g_file_version");
        db_mission_code = intent.getStringExtra("db_mission_code");

        arPhotoPath = intent.getStringExtra("arPhotoPath");

        isAnswer = intent.getBooleanExtra("isAnswer", false);

        bitmap_layout_war_mission = (RelativeLayout) findViewById(R.id.bitmap_layout_war_mission);
        bitmap_layout_war_mission.setClickable(true);
        // Returning false on ACTION_DOWN lets the clickable layout consume the down event, which
        // keeps the rest of the gesture, ACTION_UP included, coming to this listener.
        bitmap_layout_war_mission.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean result = false;
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    xAtDown = event.getX();//x축 초기 좌표값
                    CLog.d("ijk", "act_war_mission onTouch ACTION_DOWN x is " + xAtDown);
                    return result;
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    float x = event.getX();
                    float xDelta = Math.abs(xAtDown - x);//이동할 거리(x축 좌표)
                    CLog.d("ijk", "act_war_mission onTouch ACTION_UP x is " + x);
                    CLog.d("ijk", "act_war_mission onTouch ACTION_UP xDelta is " + xDelta);
                    // Example: a down at x=300 and an up at x=280 give xDelta 20, which is under
                    // 50, so it counts as a tap and toggles the bars.
                    if (50 > xDelta) {
                        CLog.d("ijk", "act_war_mission onTouch touch");
                        if (war_bottom_layout.getVisibility() == View.VISIBLE) {
                            showTopBottomLayout(false);
                        } else {
                            showTopBottomLayout(true);
                        }
                        return result;
                    }
                    // Example: a down at x=300 and an up at x=100 give xDelta 200 with x
                    // decreasing, so the listener fires the next button. A swipe with x increasing
                    // does nothing.
                    if (x < xAtDown) {
                        CLog.d("ijk", "act_war_mission onTouch move right");
                        if (mBtn_next.getVisibility() == View.VISIBLE) {
                            mBtn_next.performClick();
                        }
                    }

                }
                return true;
            }
        });

        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText(war_mission_title);

        mBtn_back = (ImageButton) findViewById(R.id.war_btn_back);
        mBtn_back.setOnClickListener(this);
        mBtn_next = (Button) findViewById(R.id.war_btn_next);
        mBtn_next.setOnClickListener(this);
        mMissionQuestionPhoto = (RelativeLayout) findViewById(R.id.war_rl_question_photo);

        // The question image is decoded at full size and set as the background only when the file
        // exists. Otherwise the layout keeps its default background.
        pathImage = getContentsPath() + qnaBodyImg;
        imgFile = new File(pathImage);
        if (imgFile.exists()) {
            imageBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());

            BitmapDrawable bdImageBitmap = new BitmapDrawable(imageBitmap);

            mMissionQuestionPhoto.setBackground(bdImageBitmap);
        }

        iv_war_add_photo = (ImageView) findViewById(R.id.iv_war_add_photo);

        // pathImage and imgFile are reused for the AR photo. setImage reads imgFile, so imgFile
        // must be set to the AR photo before that call.
        pathImage = arPhotoPath;
        if (pathImage.equals("")) {
            Toast.makeText(getApplicationContext(), "AR Photo Load Error-1!!!", Toast.LENGTH_SHORT).show();
        } else {
            imgFile = new File(pathImage);
            if (imgFile.exists()) {
                setImage();
                iv_war_add_photo.setImageBitmap(imageBitmapPhoto);
                iv_war_add_photo.setScaleType(ImageView.ScaleType.FIT_CENTER);
            }
        }
    }

    public void onClick(View v) {
        if (v == mBtn_back) {
            // A back exit skips every upload and reports successCallAPI "NO".
            finishWithResult(WAR_AR_PHOTO_RESULT_BACK);
        } else if (v == mBtn_next) {
            if (isSendingForPhoto) {
                return;
            }
            isSendingForPhoto = true;
            // The value 4 is the same status that mResponseHandler stores after a successful
            // submit. For such a mission the screen closes through the fail path without saving or
            // uploading.
            if (Integer.parseInt(g_mission_status) == 4) {
                CLog.d("ijk_war", "war four 미션 " + war_mission_title + " 이미 완료한 경우");
                finishWithResult(WAR_AR_PHOTO_RESULT_NETWORK_FAIL);
            } else {
                pathImage = arPhotoPath;
                imgFile = new File(pathImage);
                if (pathImage.equals("") || !imgFile.exists()) {
                    isSendingForPhoto = false;
                    Toast.makeText(getApplicationContext(), "AR Photo Load Error-2!!!", Toast.LENGTH_SHORT).show();
                } else {
                    // The drawing cache captures the layout as it is drawn on screen, including
                    // its child views. That captured image is what gets saved and uploaded, not
                    // the raw AR photo file.
                    bitmap_layout_war_mission.setDrawingCacheEnabled(true);
                    pBitmap = bitmap_layout_war_mission.getDrawingCache();
                    try {
                        // savePhoto catches its own I/O errors. This catch handles anything else
                        // and re-enables the button.
                        filePathUpload = savePhoto(pBitmap);
                    } catch (Exception e) {
                        CLog.d("ijk_saf", "savePhoto error1");
                        isSendingForPhoto = false;
                        return;
                    }

                    int createWidth;
                    int createHeight;
                    // LOCAL keeps the thumbnail at full layout size. REAL and TEST use a quarter
                    // of each side, for example 1080x1440 becomes 270x360.
                    if (mServerType == ServerType.LOCAL) {
                        createWidth = bitmap_layout_war_mission.getWidth();
                        createHeight = bitmap_layout_war_mission.getHeight();
                    } else {
                        createWidth = (int) (bitmap_layout_war_mission.getWidth() / 4);
                        createHeight = (int) (bitmap_layout_war_mission.getHeight() / 4);
                    }

                    pBitmapThumb = Bitmap.createScaledBitmap(pBitmap, createWidth, createHeight, true);

                    filePathThumbUpload = savePhotoThumb(pBitmapThumb);
                    // Both bitmaps are recycled as soon as they have been written to files.
                    pBitmap.recycle();
                    pBitmapThumb.recycle();
                    // The upload starts only when savePhoto returned a path. isSendingForPhoto
                    // stays true until a handler message or the response handler clears it, or the
                    // activity ends.
                    if (filePathUpload != null) {
                        uploadPhotoThread(filePathUpload, filePathThumbUpload);
                    }
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (imageBitmap != null) {
            imageBitmap.recycle();
        }

        if (pBitmap != null) {
            pBitmap.recycle();
        }

        if (pBitmapThumb != null) {
            pBitmapThumb.recycle();
        }

        if (imageBitmapPhoto != null) {
            imageBitmapPhoto.recycle();
        }
    }

    /**
     * Called by HTTP_Network on the submit thread. Its return value is always null, so results
     * reach the UI only through the handler messages it posts.
     */
    ResponseHandler<String> mResponseHandler = new ResponseHandler<String>() {
        /* handleResponse
         * httpclient 요청 결과 처리
         */
        public String handleResponse(HttpResponse response)
                throws IOException {
            int status = response.getStatusLine().getStatusCode();

            CLog.d("ijk_war", "상태코드는 ? " + status);

            if (status == HttpStatus.SC_OK) {
                HttpEntity entity = response.getEntity();
                // A 200 response with no entity returns here, before any message is sent or any
                // status is updated.
                if (entity == null) {
                    return null;
                }

                Message msg = handler.obtainMessage();
                msg.what = 1;
                handler.sendMessage(msg);

                // Marks the shared config entry at the selected mission index with status "4",
                // which onClick treats as already completed.
                PelrolixConfig.EduMissionConf conf = (PelrolixConfig.EduMissionConf) PelrolixConfig.instance().getGloablEMC().get(PelrolixConfig.instance().getSelectedMissionIndex());
                conf.g_mission_status = "4";
            } else if (status == 444) {
                Message msg = handler.obtainMessage();
                msg.what = 2;
                handler.sendMessage(msg);
            } else {
                // The flag is cleared before throwing so that the next button works again. The
                // exception then propagates to requestPost's caller.
                isSendingForPhoto = false;
                throw new ClientProtocolException("ijk_war Unexpected response status: " + status);
            }

            return null;
        }

    };

    /**
     * Created during field initialisation on the main thread, so it runs on the main looper and
     * may touch views and dialogs for the worker threads.
     */
    final Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                finishWithResult(WAR_AR_PHOTO_RESULT_NETWORK_OK);
            } else if (msg.what == 2) {
                Intent intent = new Intent(getApplicationContext(),
                        AlertDialogMultiLoginActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("gcm_type", "444");
                intent.putExtra("gcm_message", "");
                startActivity(intent);
            } else if (msg.what == 3) {
                // Message 3 comes after the second upload failure. It closes the progress dialog
                // and ends the screen through the fail path.
                if (HProgressDialog != null) {
                    HProgressDialog.dismiss();
                    HProgressDialog = null;
                }

                finishWithResult(WAR_AR_PHOTO_RESULT_NETWORK_FAIL);

            } else if (msg.what == 4) {
                // Message 4 comes after the first submit failure. Its only button reruns
                // sendSubmitData without uploading again, because the URL fields already hold the
                // uploaded addresses.
                AlertDialog.Builder builderForWifi = new AlertDialog.Builder(CTWarMissionActivityPhotoAR.this);
                builderForWifi.setMessage(R.string.war_82).setCancelable(false).setPositiveButton(R.string.war_83, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        sendSubmitData();
                    }
                });
                AlertDialog alertForWifi = builderForWifi.create();
                alertForWifi.show();
            } else if (msg.what == 5) {
                if (HProgressDialog != null) {
                    HProgressDialog.dismiss();
                    HProgressDialog = null;
                }
                // Message 5 comes after the first upload failure. The retry restarts uploadPhoto
                // from the original image, even if that image had already been uploaded.
                isSendingForPhoto = false;
                AlertDialog.Builder builderForWifi = new AlertDialog.Builder(CTWarMissionActivityPhotoAR.this);
                builderForWifi.setMessage(R.string.war_82).setCancelable(false).setPositiveButton(R.string.war_83, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        if (filePathUpload != null) {
                            uploadPhotoThread(filePathUpload, filePathThumbUpload);
                        }
                    }
                });
                AlertDialog alertForWifi = builderForWifi.create();
                alertForWifi.show();
            } else if (msg.what == 6) {
                // Message 6 marks a finished upload. It closes the progress dialog and chains into
                // the submit request.
                if (HProgressDialog != null) {
                    HProgressDialog.dismiss();
                    HProgressDialog = null;
                }
                sendSubmitData();
            } else if (msg.what == 7) {
                // Message 7 comes after the second submit failure and ends the screen without
                // another retry.
                finishWithResult(WAR_AR_PHOTO_RESULT_NETWORK_FAIL);
            }
        }
    };

    /**
     * Auto-hide timer for the bars. Message 1 is queued 3000 ms after each show and removed on
     * every show or hide.
     */
    final Handler handlerShowTopBottom = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                showTopBottomLayout(false);
            }
        }
    };

    //serviceRequestThread
    protected void sendSubmitData() {

        // Builds the form on a worker thread. mission_data takes the form
        // {"work_list":[{"work_img":..., "work_thum_img":...}]} with exactly one entry, because
        // each list holds a single URL.
        Thread HThread = new Thread(new Runnable() {
            public void run() {

                ArrayList<NameValuePair> nameValuePairs = null;
                List<String> uploadFiles = new ArrayList<String>();
                List<String> uploadFilesThumb = new ArrayList<String>();
                HTTP_Network networkHttp = new HTTP_Network();
                networkHttp.nAPI = 30;
                // Giving the handler to HTTP_Network is how 200 and 444 outcomes reach the UI.
                // This thread itself reacts only to "http_error".
                networkHttp.responseHandler = CTWarMissionActivityPhotoAR.this.mResponseHandler;
                String retString = "";

                JSONObject OSAData = new JSONObject();
                JSONArray galleryList = new JSONArray();
                try {
                    nameValuePairs = new ArrayList<NameValuePair>();
                    nameValuePairs.add(new BasicNameValuePair("session", session));
                    nameValuePairs.add(new BasicNameValuePair("edu_code", edu_code));
                    nameValuePairs.add(new BasicNameValuePair("team_code", team_code));

                    uploadFiles.add(img_MyAWS3Urls);
                    uploadFilesThumb.add(img_MyAWS3ThumUrls);

                    for (int i = 0; i < uploadFiles.size(); i++) {
                        JSONObject workImgs = new JSONObject();
                        try {
                            workImgs.put("work_img", uploadFiles.get(i));
                            workImgs.put("work_thum_img", uploadFilesThumb.get(i));
                            galleryList.put(workImgs);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    try {
                        OSAData.put("work_list", galleryList);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    nameValuePairs.add(new BasicNameValuePair("mission_data", OSAData.toString()));
                    nameValuePairs.add(new BasicNameValuePair("mission_desc", ""));
                    nameValuePairs.add(new BasicNameValuePair("mission_code", mission_code));
                    nameValuePairs.add(new BasicNameValuePair("org_code", org_code));
                    nameValuePairs.add(new BasicNameValuePair("party_code", party_code));
                    nameValuePairs.add(new BasicNameValuePair("theme_type", theme_type));
                    nameValuePairs.add(new BasicNameValuePair("edu_join_code", edu_join_code));
                } catch (Exception e) {
                    e.printStackTrace();
                }

                CLog.d("ijk_war", "Submit parmas");

                // With no network, the request is skipped and treated like an "http_error" reply,
                // so it counts toward httpFailCount in the same way.
                if (PelrolixUtil.isNetworkAvailable(getApplicationContext()) == false) {

                    retString = "http_error";
                } else {
                    retString = networkHttp.requestPost(strPath, nameValuePairs);
                }

                CLog.d("ijk_war", "Submit parmas returnValue is " + retString);

                // A null reply, or any reply other than "http_error", posts nothing from here.
                if (retString != null) {
                    if (retString.equals("http_error")) {
                        httpFailCount++;

                        // Example: httpFailCount goes 0 to 1, and 1 < 2 posts message 4 for a
                        // retry dialog. A second failure makes it 2 and posts message 7, which
                        // ends the screen.
                        if (httpFailCount < HTTP_RETRY_COUNT) {
                            Message msg = handler.obtainMessage();
                            msg.what = 4; //fail!!
                            handler.sendMessage(msg);
                        } else {
                            Message msg = handler.obtainMessage();
                            msg.what = 7; //fail!!
                            handler.sendMessage(msg);
                        }
                    }
                }
            }
        });

        HThread.start();

    }

    /**
     * Decodes the AR photo in RGB_565 at full resolution and scales it so that its longer side
     * fills the matching side of the dimension-resource box. It then applies the EXIF orientation
     * and stores the result in imageBitmapPhoto.
     */
    private void setImage() {

        Resources res = getResources();
        float resizeWidth = res.getDimensionPixelSize(R.dimen.w_950px);
        float resizeHeight = res.getDimensionPixelSize(R.dimen.h_1100px);
        // A zero-sized box leaves imageBitmapPhoto untouched, so onCreate shows whatever it
        // already held.
        if (resizeWidth <= 0 || resizeHeight <= 0) {
            return;
        }

        BitmapFactory.Options photoBitmapFactoryOptions = new BitmapFactory.Options();
        photoBitmapFactoryOptions.inJustDecodeBounds = false;
        photoBitmapFactoryOptions.inPreferredConfig = Bitmap.Config.RGB_565;
        photoBitmapFactoryOptions.inDither = true;
        photoBitmapFactoryOptions.inSampleSize = 1;
        Bitmap realImage = BitmapFactory.decodeFile(imgFile.getAbsolutePath(),
                photoBitmapFactoryOptions);

        // 가로/세로 중 긴 쪽을 기준으로 비율을 유지하며 크기 조정
        float bitmapAspectRatio;
        // outWidth and outHeight are filled by the decode above, so they hold the file's pixel
        // size. Example with a 950x1100 box: a 4000x3000 photo gives ratio 0.2375 and a size of
        // 950x712, while a 3000x4000 photo gives ratio 0.275 and a size of 825x1100.
        if (photoBitmapFactoryOptions.outWidth >= photoBitmapFactoryOptions.outHeight) {
            bitmapAspectRatio = resizeWidth / photoBitmapFactoryOptions.outWidth;
            resizeHeight = (int) (photoBitmapFactoryOptions.outHeight * bitmapAspectRatio);
        } else {
            bitmapAspectRatio = resizeHeight / photoBitmapFactoryOptions.outHeight;
            resizeWidth = (int) (photoBitmapFactoryOptions.outWidth * bitmapAspectRatio);
        }
        imageBitmapPhoto = Bitmap.createScaledBitmap(realImage, (int) resizeWidth, (int) resizeHeight, true);

        ExifInterface imageExif = null;
        int orientation = -1;
        int exifDegree = 0;
        try {
            imageExif = new ExifInterface(imgFile.getAbsolutePath());
        } catch (IOException e) {
            e.printStackTrace();
        }

        orientation = imageExif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

        // The orientation tag goes through CUUtil helpers, and their result replaces the scaled
        // bitmap. The rotation runs after scaling, so a 90 or 270 degree turn swaps the final
        // width and height.
        exifDegree = CUUtil.exifOrientationToDegrees(orientation);
        imageBitmapPhoto = CUUtil.rotate(imageBitmapPhoto, exifDegree);
        // Only the full-size decode is freed here. The scaled and rotated bitmap is kept for
        // display and freed in onDestroy.
        realImage.recycle();
    }

    /**
     * Writes the captured bitmap as JPEG at quality 100 and returns a file path. Without the SAF
     * check, the file goes to soldelix/temp on external storage. With it, the file goes through
     * MediaStore into Pictures, and the returned path is later resolved back to a content URI by
     * getUriFromPath.
     */
    public String savePhoto(Bitmap pBitmap) {

        FileOutputStream fout = null;
        boolean isResult;
        if (!PelrolixConfig.instance().checkOsVersionForSaf()) {

            // The name is stamped to the second with the 12-hour "hh" field. Two saves with the
            // same clock reading therefore share one name.
            String strFileName = "arPhotoMission_" + DateFormat.format("yyyyMMddhhmmss", new java.util.Date()).toString() + ".png";
            String strFilePath = null;
            try {
                // Each directory level is created separately with mkdir, parent first, because
                // mkdir creates only a single level.
                File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/soldelix");
                if (file.exists() == false) {
                    file.mkdir();
                }

                file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/soldelix/temp");
                if (file.exists() == false) {
                    file.mkdir();
                }
                strFilePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/soldelix/temp/" + strFileName;
                fout = new FileOutputStream(strFilePath);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            CLog.d("ijk", "arPhotoMission fout " + fout);
            if (fout == null) {
                CLog.d("JH", "fout = Null");
            }

            isResult = pBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fout);
            CLog.d("ijk", "arPhotoMission success is " + isResult);
            System.gc();
            // The media scan broadcast makes the new file visible to gallery apps.
            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            Uri contentUri = Uri.parse("file://" + strFilePath);
            mediaScanIntent.setData(contentUri);
            sendBroadcast(mediaScanIntent);
            try {
                fout.flush();
                fout.close();
                System.gc();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return strFilePath;

        } else {

            ContentValues values = new ContentValues();
            FileOutputStream fos = null;
            String strFileName = "ins_ar_photo_" + DateFormat.format("yyyyMMddhhmmss", new java.util.Date()).toString() + ".png";
            String strFilePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + "/" + strFileName;

            values.put(MediaStore.MediaColumns.DISPLAY_NAME, strFileName);
            values.put(MediaStore.MediaColumns.MIME_TYPE, "image/*");
            // On Q and later, IS_PENDING hides the row from other apps until the write finishes
            // and the flag is set back to 0 below.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                values.put(MediaStore.MediaColumns.IS_PENDING, 1);
            }

            ContentResolver contentResolver = getContentResolver();

            Uri collection = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            File checkFile = new File(strFilePath);
            Uri itemUri = null;
            // When a file with this name already exists in Pictures, its MediaStore row is reused
            // and opened with mode "w", which overwrites the earlier image instead of adding a
            // second row.
            if (checkFile.exists()) {
                itemUri = getUriFromPath(strFilePath);

                CLog.d("ijk_saf", "savePhoto EXIST item Uri is " + itemUri);
            } else {
                itemUri = contentResolver.insert(collection, values);

                CLog.d("ijk_saf", "savePhoto NOT EXIST item Uri is " + itemUri);
            }

            try {
                ParcelFileDescriptor pdf = contentResolver.openFileDescriptor(itemUri, "w", null);
                if (pdf == null) {
                    CLog.d("ijk_saf", "savePhoto null");
                } else {
                    fos = new FileOutputStream(pdf.getFileDescriptor());
                    isResult = pBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                    CLog.d("ijk_saf", "savePhoto /name is " + strFileName + " /success is " + isResult);

                    System.gc();
                    try {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            values.clear();
                            values.put(MediaStore.MediaColumns.IS_PENDING, 0);
                            contentResolver.update(itemUri, values, null, null);
                        }
                        galleryAddPic(strFileName);
                    } catch (Exception e) {
                        CLog.d("ijk_saf", "savePhoto FileOutputStream = : " + e.getMessage());
                    }
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                CLog.d("ijk_saf", "savePhoto FileNotFoundException  : " + e.getLocalizedMessage());
            } catch (Exception e) {
                CLog.d("ijk_saf", "savePhoto FileOutputStream = : " + e.getMessage());
            }
            // The path is returned even if writing failed, so onClick goes on to upload it and any
            // failure shows up there.
            return strFilePath;
        }

    }

    /**
     * Looks up the MediaStore _ID whose DATA column matches the path and appends it to the
     * external images content URI, giving "<content uri>/<id>". The path has no wildcards, so LIKE
     * compares it as plain text.
     */
    private Uri getUriFromPath(String filePath) {
        long photoId;
        Uri photoUri = MediaStore.Images.Media.getContentUri("external");

        String[] projection = {MediaStore.Images.ImageColumns._ID};
        Cursor cursor = getContentResolver().query(photoUri, projection, MediaStore.Images.ImageColumns.DATA + " LIKE ?", new String[]{filePath}, null);
        cursor.moveToFirst();

        int columnIndex = cursor.getColumnIndex(projection[0]);
        photoId = cursor.getLong(columnIndex);

        cursor.close();
        return Uri.parse(photoUri.toString() + "/" + photoId);
    }

    private void galleryAddPic(String strFileName) {
        //AddPic --- MediaScannerConnection.scanFile
        CLog.d("ijk_saf", "galleryAddPic 갱신 : " + strFileName);
        // The string is scanned as a path. Both callers pass the bare display name, and no
        // completion callback is given.
        MediaScannerConnection.scanFile(this, new String[]{new File(strFileName).toString()}, null,
                null);
    }

    /**
     * Same two storage paths as savePhoto, but with thumbnail file names and JPEG quality 90.
     */
    public String savePhotoThumb(Bitmap pBitmap) {
        FileOutputStream fout = null;
        boolean isResult;

        if (!PelrolixConfig.instance().checkOsVersionForSaf()) {
            String strFileName = "arPhotoMissionThumb_" + DateFormat.format("yyyyMMddhhmmss", new java.util.Date()).toString() + ".png";
            String strFilePath = null;
            try {
                File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/soldelix");
                if (file.exists() == false) {
                    file.mkdir();
                }

                file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/soldelix/temp");
                if (file.exists() == false) {
                    file.mkdir();
                }
                strFilePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/soldelix/temp/" + strFileName;
                fout = new FileOutputStream(strFilePath);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            CLog.d("ijk", "arPhotoMissionThumb fout " + fout);
            if (fout == null) {
                CLog.d("JH", "fout = Null");
            }

            isResult = pBitmap.compress(Bitmap.CompressFormat.JPEG, 90, fout);
            CLog.d("ijk", "arPhotoMissionThumb success is " + isResult);
            System.gc();
            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            Uri contentUri = Uri.parse("file://" + strFilePath);
            mediaScanIntent.setData(contentUri);
            sendBroadcast(mediaScanIntent);
            try {
                fout.flush();
                fout.close();
                System.gc();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return strFilePath;
        } else {
            ContentValues values = new ContentValues();
            FileOutputStream fos = null;
            String strFileName = "ins_ar_photo_thumb_" + DateFormat.format("yyyyMMddhhmmss", new java.util.Date()).toString() + ".png";
            String strFilePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + "/" + strFileName;

            values.put(MediaStore.MediaColumns.DISPLAY_NAME, strFileName);
            values.put(MediaStore.MediaColumns.MIME_TYPE, "image/*");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                values.put(MediaStore.MediaColumns.IS_PENDING, 1);
            }

            ContentResolver contentResolver = getContentResolver();

            Uri collection = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            File checkFile = new File(strFilePath);
            Uri itemUri = null;
            if (checkFile.exists()) {
                itemUri = getUriFromPath(strFilePath);

                CLog.d("ijk_saf", "savePhoto EXIST item Uri is " + itemUri);
            } else {
                itemUri = contentResolver.insert(collection, values);

                CLog.d("ijk_saf", "savePhoto NOT EXIST item Uri is " + itemUri);
            }

            try {
                ParcelFileDescriptor pdf = contentResolver.openFileDescriptor(itemUri, "w", null);
                if (pdf == null) {
                    CLog.d("ijk_saf", "savePhoto null");
                } else {
                    fos = new FileOutputStream(pdf.getFileDescriptor());
                    isResult = pBitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
                    CLog.d("ijk_saf", "savePhoto /name is " + strFileName + " /success is " + isResult);

                    System.gc();
                    try {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            values.clear();
                            values.put(MediaStore.MediaColumns.IS_PENDING, 0);
                            contentResolver.update(itemUri, values, null, null);
                        }
                        galleryAddPic(strFileName);
                    } catch (Exception e) {
                        CLog.d("ijk_saf", "savePhoto FileOutputStream = : " + e.getMessage());
                    }
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                CLog.d("ijk_saf", "savePhoto FileNotFoundException  : " + e.getLocalizedMessage());
            } catch (Exception e) {
                CLog.d("ijk_saf", "savePhoto FileOutputStream = : " + e.getMessage());
            }
            return strFilePath;
        }
    }

    public void uploadPhotoThread(final String pOriginPath, final String pThumbPath) {
        // Must run on the main thread because it shows the dialog. The dialog is dismissed only by
        // handler messages 3, 5 and 6.
        HProgressDialog = new ProgressDialog(CTWarMissionActivityPhotoAR.this);
        HProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        HProgressDialog.setTitle(R.string.war_71);
        HProgressDialog.setMessage(getString(R.string.submit_op3));
        HProgressDialog.setCancelable(false);
        HProgressDialog.show();

        // The upload runs off the main thread because the HTTP and S3 calls in uploadPhoto block.
        Thread uploadPhotoT = new Thread(new Runnable() {
            @Override
            public void run() {
                uploadPhoto(pOriginPath, pThumbPath);//aws upload
            }
        });
        uploadPhotoT.start();
    }

    /**
     * Uploads the original and then the thumbnail, recording each public URL in a field. Every
     * failure raises uploadFailCount and posts message 5 or 3. Success shuts the transfer manager
     * down and posts message 6. Example URL for session "abc": downloadPrefixURL +
     * "insuser/abc/ar_photo_img/ar_photo_mission<stamp>.png".
     */
    public void uploadPhoto(String pOriginPath, String pThumbPath) {
        //entry data 및 file upload --- img & thumbnail
        final String sessionStr = session + "/";
        final String frontSuffix = sessionStr + "ar_photo_img/";
        final String frontSuffixThumb = sessionStr + "ar_photo_img_thumb/";

        String tempUrlPath = sessionStr + "temp/";
        String tempThumbUrlPath = sessionStr + "temp/";

        String insuserPath = null;
        String thumbUserPath = null;

        // LOCAL posts to the content server, and its recorded URLs point into the session's temp/
        // folder. REAL and TEST use S3 keys under ar_photo_img/ and ar_photo_img_thumb/.
        if (mServerType != ServerType.REAL && mServerType != ServerType.TEST) {
            insuserPath = downloadPrefixURL + "insuser/" + tempUrlPath;
            thumbUserPath = downloadPrefixURL + "insuser/" + tempThumbUrlPath;
        } else {  //REAL, TEST : use aws s3
            if (!PelrolixUtil.isNetworkAvailable(getApplicationContext())) {
                CLog.d("ijk_war", "network is not!! aws s3 upload fail because network is not available");
                uploadFailCount++;
                if (uploadFailCount < HTTP_RETRY_COUNT) {
                    Message msg = handler.obtainMessage();
                    msg.what = 5; //fail!!
                    handler.sendMessage(msg);

                } else {
                    Message msg = handler.obtainMessage();
                    msg.what = 3; //fail!!
                    handler.sendMessage(msg);
                }
                return;
            }

            try {
                insuserPath = downloadPrefixURL + "insuser/" + frontSuffix;
                thumbUserPath = downloadPrefixURL + "insuser/" + frontSuffixThumb;
                manager = PelrolixUtil.AWSUtil.getAWSTransferManager(getApplicationContext());
            } catch (Exception e) {
                CLog.d("ijk_war", "aws s3 upload fail because network is not available");
                uploadFailCount++;
                if (uploadFailCount < HTTP_RETRY_COUNT) {
                    Message msg = handler.obtainMessage();
                    msg.what = 5; //fail!!
                    handler.sendMessage(msg);
                } else {
                    Message msg = handler.obtainMessage();
                    msg.what = 3; //fail!!
                    handler.sendMessage(msg);
                }
                return;
            }
        }

        // If either path is null, no upload is tried and control jumps straight to message 6, so
        // the submit carries whatever the URL fields already hold.
        if (pOriginPath != null && pThumbPath != null) {

            final String tempFileName = "ar_photo_mission" + DateFormat.format("yyyyMMddhhmmss", new java.util.Date()).toString();
            final String originFileName = tempFileName + ".png";

            if (mServerType != ServerType.REAL && mServerType != ServerType.TEST) {
                if (android.os.Build.VERSION.SDK_INT > 9) {
                    // StrictMode thread policy applies per thread, so this relaxes checks only on
                    // the upload thread running this code.
                    StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                    StrictMode.setThreadPolicy(policy);
                }

                try {
                    String api = "upload/fileupload.jsp?session=" + session + "&upload_type=temp";

                    HttpClient client = new DefaultHttpClient();
                    HttpPost post = new HttpPost(prefixURL + api);
                    MultipartEntity entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);

                    File file = new File(pOriginPath);
                    String fileClass_path = file.getCanonicalPath();
                    // temp_path is the file's directory with a trailing slash. Renaming gives the
                    // uploaded file the server-side name; for example,
                    // soldelix/temp/arPhotoMission_<stamp>.png becomes
                    // soldelix/temp/ar_photo_mission<stamp>.png.
                    String temp_path = fileClass_path.substring(0, fileClass_path.lastIndexOf("/") + 1);
                    File changedFile = new File(temp_path + originFileName);
                    boolean result = file.renameTo(changedFile);
                    if (result) filePathUpload = changedFile.getPath();
                    FileBody bab = new FileBody(changedFile);

                    // The URL is recorded first; a failed upload returns before it is submitted.
                    img_MyAWS3Urls = insuserPath + originFileName;

                    entity.addPart("images", bab);
                    post.setEntity(entity);
                    HttpResponse result2 = client.execute(post);
                    // A non-200 upload is turned into an IOException so that it counts toward
                    // uploadFailCount like any transport error.
                    if (result2.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
                        throw new IOException("upload status " + result2.getStatusLine().getStatusCode());
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                    uploadFailCount++;
                    if (uploadFailCount < HTTP_RETRY_COUNT) {
                        Message msg = handler.obtainMessage();
                        msg.what = 5; //fail!!
                        handler.sendMessage(msg);
                    } else {
                        Message msg = handler.obtainMessage();
                        msg.what = 3; //fail!!
                        handler.sendMessage(msg);
                    }
                    return;
                }

            } else { //REAL, TEST =========================================
                if (!PelrolixUtil.isNetworkAvailable(getApplicationContext())) {
                    CLog.d("ijk_war", "network is not!! aws s3 upload fail because network is not available");
                    uploadFailCount++;
                    if (uploadFailCount < HTTP_RETRY_COUNT) {
                        Message msg = handler.obtainMessage();
                        msg.what = 5; //fail!!
                        handler.sendMessage(msg);
                    } else {
                        Message msg = handler.obtainMessage();
                        msg.what = 3; //fail!!
                        handler.sendMessage(msg);
                    }
                    return;
                }

                try {
                    Upload upload = null;
                    // Legacy storage uploads the file directly. The SAF path resolves the
                    // MediaStore row and uploads a stream read from its descriptor, with no
                    // metadata.
                    if (!PelrolixConfig.instance().checkOsVersionForSaf()) {
                        upload = manager.upload("insuser", frontSuffix + originFileName, new File(pOriginPath));
                        img_MyAWS3Urls = insuserPath + originFileName;
                        upload.isDone();
                        // waitForCompletion blocks until S3 finishes and throws if the transfer
                        // fails. The catch below then counts the failure.
                        upload.waitForCompletion();

                    } else {
                        Uri uri = getUriFromPath(pOriginPath);
                        ParcelFileDescriptor pdf = getContentResolver().openFileDescriptor(uri, "r", null);
                        FileInputStream inputStream = new FileInputStream(pdf.getFileDescriptor());
                        upload = manager.upload("insuser", frontSuffix + originFileName, inputStream, null);
                        img_MyAWS3Urls = insuserPath + originFileName;
                        upload.isDone();
                        upload.waitForCompletion();
                    }
                } catch (Exception e) {
                    CLog.d("ijk_war", "aws s3 upload fail because network is not available");
                    uploadFailCount++;
                    if (uploadFailCount < HTTP_RETRY_COUNT) {
                        Message msg = handler.obtainMessage();
                        msg.what = 5; //fail!!
                        handler.sendMessage(msg);
                    } else {
                        Message msg = handler.obtainMessage();
                        msg.what = 3; //fail!!
                        handler.sendMessage(msg);
                    }
                    return;
                }
            }

            // The timestamp is taken again, so the thumbnail's name can differ from the original's
            // by a second.
            final String tempFileName_t = "ar_photo_mission_thum" + DateFormat.format("yyyyMMddhhmmss", new java.util.Date()).toString();
            final String originFileName_t = tempFileName_t + ".png";
            if (mServerType != ServerType.REAL && mServerType != ServerType.TEST) {

                try {

                    String api = "upload/fileupload.jsp?session=" + session + "&upload_type=temp";

                    HttpClient client = new DefaultHttpClient();
                    HttpPost post = new HttpPost(prefixURL + api);
                    MultipartEntity entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);

                    File file = new File(pThumbPath);
                    String fileClass_path = file.getCanonicalPath();
                    String temp_path = fileClass_path.substring(0, fileClass_path.lastIndexOf("/") + 1);
                    File changedFile = new File(temp_path + originFileName_t);
                    boolean result = file.renameTo(changedFile);
                    if (result) filePathThumbUpload = changedFile.getPath();
                    FileBody bab = new FileBody(changedFile);

                    // As with the original, the thumbnail URL is set before the POST runs.
                    img_MyAWS3ThumUrls = thumbUserPath + originFileName_t;

                    entity.addPart("images", bab);
                    post.setEntity(entity);
                    HttpResponse result2 = client.execute(post);
                    if (result2.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
                        throw new IOException("upload status " + result2.getStatusLine().getStatusCode());
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                    uploadFailCount++;
                    if (uploadFailCount < HTTP_RETRY_COUNT) {
                        Message msg = handler.obtainMessage();
                        msg.what = 5; //fail!!
                        handler.sendMessage(msg);
                    } else {
                        Message msg = handler.obtainMessage();
                        msg.what = 3; //fail!!
                        handler.sendMessage(msg);
                    }
                    return;
                }

            } else { //REAL, TEST =========================================

                if (!PelrolixUtil.isNetworkAvailable(getApplicationContext())) {
                    CLog.d("ijk_war", "network is not!! aws s3 upload fail because network is not available");
                    uploadFailCount++;
                    if (uploadFailCount < HTTP_RETRY_COUNT) {
                        Message msg = handler.obtainMessage();
                        msg.what = 5; //fail!!
                        handler.sendMessage(msg);
                    } else {
                        Message msg = handler.obtainMessage();
                        msg.what = 3; //fail!!
                        handler.sendMessage(msg);
                    }
                    return;
                }

                try {
                    Upload upload = null;

                    if (!PelrolixConfig.instance().checkOsVersionForSaf()) {
                        upload = manager.upload("insuser", frontSuffixThumb + originFileName_t, new File(pThumbPath));
                        img_MyAWS3ThumUrls = thumbUserPath + originFileName_t;
                        upload.waitForCompletion();
                    } else {
                        Uri uri = getUriFromPath(pThumbPath);
                        ParcelFileDescriptor pdf = getContentResolver().openFileDescriptor(uri, "r", null);
                        FileInputStream inputStream = new FileInputStream(pdf.getFileDescriptor());
                        upload = manager.upload("insuser", frontSuffixThumb + originFileName_t, inputStream, null);
                        img_MyAWS3ThumUrls = thumbUserPath + originFileName_t;
                        upload.waitForCompletion();
                    }
                } catch (Exception e) {
                    CLog.d("ijk_war", "aws s3 upload fail because network is not available");
                    uploadFailCount++;
                    if (uploadFailCount < HTTP_RETRY_COUNT) {
                        Message msg = handler.obtainMessage();
                        msg.what = 5; //fail!!
                        handler.sendMessage(msg);
                    } else {
                        Message msg = handler.obtainMessage();
                        msg.what = 3; //fail!!
                        handler.sendMessage(msg);
                    }
                    return;
                }
            }
        }

        // The manager exists only for REAL and TEST, so it is shut down only there.
        if (mServerType == ServerType.REAL || mServerType == ServerType.TEST) {
            manager.shutdownNow();
        }
        Message msg = handler.obtainMessage();
        msg.what = 6; //success!!
        handler.sendMessage(msg);
    }

    /**
     * Example: <filesDir>/soldelix/war_contents/<edu_code>/<g_file_version>/<db_mission_code>/,
     * always with a trailing slash so a file name can be appended.
     */
    private String getContentsPath() {
        String resultPath = null;
        String tmpStr = g_file_version;
        // Values are concatenated as given, so a missing extra appears as the text "null" in the
        // path.
        resultPath = getApplicationContext().getFilesDir() + "/soldelix/war_contents/" + edu_code;
        resultPath += "/" + tmpStr;
        resultPath += "/" + db_mission_code + "/";
        return resultPath;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK: {
                // The screen finishes on back, and the key event is still passed on to super
                // afterwards.
                finishWithResult(WAR_AR_PHOTO_RESULT_BACK);
                break;
            }
            default: {
                break;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Each branch tells the Unity object "BundleCtrl" to run "WaitToQuitForJarManager", broadcasts
     * the AR mission result with isAnswer and successCallAPI, and finishes. Both OK and FAIL send
     * "YES", BACK clears isAnswer and sends "NO", and any other code does nothing.
     */
    private void finishWithResult(int pResultCode) {
        if (pResultCode == WAR_AR_PHOTO_RESULT_NETWORK_OK) {
            CLog.d("ijk_dnp", "AR PHOTO is ending. isAnswer is " + isAnswer);

            UnityPlayer.UnitySendMessage("BundleCtrl", "WaitToQuitForJarManager", "tmpStr");
            Intent local_intent = new Intent("net.pelrolix.activity.unity.ar.mission.result");
            local_intent.putExtra("isAnswer", isAnswer);
            local_intent.putExtra("successCallAPI", "YES");
            sendBroadcast(local_intent);
            finish();
        } else if (pResultCode == WAR_AR_PHOTO_RESULT_NETWORK_FAIL) {
            CLog.d("ijk_dnp", "AR PHOTO is ending. isAnswer is " + isAnswer);

            UnityPlayer.UnitySendMessage("BundleCtrl", "WaitToQuitForJarManager", "tmpStr");
            Intent local_intent = new Intent("net.pelrolix.activity.unity.ar.mission.result");
            local_intent.putExtra("isAnswer", isAnswer);
            local_intent.putExtra("successCallAPI", "YES");
            sendBroadcast(local_intent);
            finish();
        } else if (pResultCode == WAR_AR_PHOTO_RESULT_BACK) {
            isAnswer = false;
            CLog.d("ijk_dnp", "AR PHOTO is ending. isAnswer is " + isAnswer);

            UnityPlayer.UnitySendMessage("BundleCtrl", "WaitToQuitForJarManager", "tmpStr");
            Intent local_intent = new Intent("net.pelrolix.activity.unity.ar.mission.result");
            local_intent.putExtra("isAnswer", isAnswer);
            local_intent.putExtra("successCallAPI", "NO");
            sendBroadcast(local_intent);
            finish();
        }
    }

    /**
     * Showing cancels the pending hide, schedules a new hide 3000 ms later and fades in over 200
     * ms. Hiding fades out over 500 ms. Visibility changes only when an animation ends, so a tap
     * during a fade sees the old state.
     */
    private void showTopBottomLayout(boolean pShow) {
        if (pShow) {
            handlerShowTopBottom.removeMessages(1);
            handlerShowTopBottom.sendEmptyMessageDelayed(1, 3000);
            war_top_layout.animate().alpha(1.0f).setDuration(200).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    war_top_layout.setVisibility(View.VISIBLE);
                }
            });
            war_bottom_layout.animate().alpha(1.0f).setDuration(200).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    war_bottom_layout.setVisibility(View.VISIBLE);
                }
            });
        } else {
            handlerShowTopBottom.removeMessages(1);
            war_top_layout.animate().alpha(0.0f).setDuration(500).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    war_top_layout.setVisibility(View.INVISIBLE);
                }
            });
            war_bottom_layout.animate().alpha(0.0f).setDuration(500).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    war_bottom_layout.setVisibility(View.INVISIBLE);
                }
            });
        }
    }

    /**
     * Chosen from the intent's integer in onCreate. REAL and TEST upload through S3 with
     * quarter-size thumbnails, while LOCAL posts multipart files and keeps full-size thumbnails.
     */
    public enum ServerType {
        REAL,
        TEST,
        LOCAL,
    }
}
