/*
 * Shows one detail entry read from a database row whose index comes from the launching intent. The
 * row's media type picks the layout: a still picture (0), audio over a cover image (1), video
 * drawn on a surface (2), or a swipeable list of images (3). queryDetailView must fill the mDBA
 * fields before the views are set up, because every branch in onCreate reads them. The play
 * button, seek bar, stop-music broadcast receiver and MyThread all share mp, isPlaying and pos.
 * The back and approve buttons pause and finish, and onDestroy recycles the bitmap, releases the
 * player and unregisters the receiver.
 */
package net.pelrolix.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import soldelix.apiclass.PelrolixConfig;

import java.io.File;
import java.util.ArrayList;

import net.pelrolix.R;
import net.pelrolix.adapter.WarTableDetailViewDBAdapter;
import net.pelrolix.util.CLog;
import net.pelrolix.util.CircleAnimIndicator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements SurfaceHolder.Callback so that a video entry builds its MediaPlayer only once the
 * SurfaceView's surface exists.
 */
public class JejuMinsokDetailView extends AppCompatActivity implements SurfaceHolder.Callback {

    private SurfaceView mPreview;
    private TextView mPreviewText;
    private SurfaceHolder mHolder;
    private MediaPlayer mp;
    private Bitmap imageBitmap;
    private File imgFile;
    private String pathImage;
    private TextView audio_guide_fix_top;
    private ImageView iv_war_mission_complete;
    private Button btn_war_mission_approve;
    private Button btn_war_mission_back;

    private ImageButton iv_war_mission_surface_magnify;

    /**
     * Row key taken from the intent, or -1 when the extra is missing; in audio-guide mode it is
     * also shown as the header text.
     */
    private int detail_view_db_index;
    private boolean is_icon_type_jeju_stone;

    private Button bStart;
    private SeekBar sb;
    private TextView tv_music_seekbar_left, tv_music_seekbar_right;
    /**
     * Read by MyThread's loop, the receiver, pauseMp and the seek bar listener; it goes false when
     * playback pauses, which also ends the progress thread.
     */
    private boolean isPlaying = false;
    /**
     * Last playback position in milliseconds, saved on pause and used by surfaceCreated to restore
     * a recreated video.
     */
    private int pos;
    private RelativeLayout rl_media_player;

    private WarTableDetailViewDBAdapter mDBA;
    private int mDBAIndex;
    private int mDBA_media_type;
    private String mDBA_media_file_name;
    private String mDBA_image_file_name;
    private String mDBA_sound_file_name;
    private String mDBA_explain_text;
    private String mDBA_beacon_uuid;
    private String mDBA_major;
    private String mDBA_minor;
    private String mDBA_message_text;
    private int mDBA_tag;
    private int mDBA_xpoint_dummy;
    private int mDBA_ypoint_dummy;
    private String mDBA_image_list;
    private TextView tv_detail_view_text;

    private CircleAnimIndicator circleAnimIndicator;
    private Button vp_btn_left_m, vp_btn_right_m;
    /**
     * Current page of the type-3 image list; setImageList keeps it within 0 to
     * imageListArraySize-1.
     */
    private int imageListIndex = 0;
    private int imageListArraySize;
    private ArrayList<String> imageListArray;

    /**
     * Minimum horizontal travel in pixels for a touch to count as a swipe. For example, down at
     * x=300 and up at x=200 gives a move of -100, and since 100 > 50 it goes to the next image.
     */
    private float wipeMargin = 50f;
    private int posX1 = 0;
    private int posX2 = 0;

    /**
     * A broadcast with this action pauses playback through the receiver below.
     */
    private static final String BROADCAST_DETAIL_VIEW_STOP_CURRENT_MUSIC = "net.pelrolix.activity.detail.view.stop.current.music";

    /**
     * Does the same work as pauseMp: it saves the position, pauses and swaps the button back to
     * the play icon, but only while playing.
     */
    private BroadcastReceiver broadcastReceiverForDetailViewButtonStopMusic = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            CLog.d("ijk", "onReceive broadcastReceiverForDetailViewButtonStopMusic!!!");
            if (isPlaying) {
                pos = mp.getCurrentPosition();
                mp.pause();
                isPlaying = false;
                bStart.setBackgroundResource(R.drawable.war_detail_view_play);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.jejuminsok_detail_view); // 팝업 레이아웃
        // Portrait is locked on every release except API 26, where the requested orientation is
        // left alone.
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        this.iv_war_mission_complete = (ImageView)findViewById(R.id.iv_war_mission_complete);

        Intent intent = getIntent();
        this.detail_view_db_index = intent.getIntExtra("detail_view_db_index", -1);
        this.is_icon_type_jeju_stone = intent.getBooleanExtra("is_icon_type_jeju_stone", true);

        // Must run before any view is set up. If no row matches, the media type stays -1, no media
        // branch below runs, and only the explanation text (empty) is set.
        queryDetailView(Integer.toString(this.detail_view_db_index));

        audio_guide_fix_top = findViewById(R.id.audio_guide_fix_top);
        int g_EduListIndex = PelrolixConfig.instance().getSelectedEduIndex();
        // The audio-guide flag wins over the map-guide flag. In audio-guide mode a non-stone icon
        // shows its numeric index as the header.
        String g_is_audio_guide = PelrolixConfig.instance().getGlobalEC().get(g_EduListIndex).g_is_audio_guide;
        String g_is_map_guide = PelrolixConfig.instance().getGlobalEC().get(g_EduListIndex).g_is_map_guide;
        if (g_is_audio_guide.equals("Y")) {
            if (this.is_icon_type_jeju_stone == true) {
                audio_guide_fix_top.setText(getResources().getString(R.string.jejuminsok_5));
            } else {
                audio_guide_fix_top.setText(this.detail_view_db_index + "");
            }
        } else if (g_is_map_guide.equals("Y")) {
            audio_guide_fix_top.setText(getResources().getString(R.string.war_153));
        } else {
            audio_guide_fix_top.setText(getResources().getString(R.string.jejuminsok_5));
        }

        tv_music_seekbar_left = (TextView)findViewById(R.id.tv_music_seekbar_left);
        tv_music_seekbar_right = (TextView)findViewById(R.id.tv_music_seekbar_right);
        sb = (SeekBar)findViewById(R.id.seekBar1);

        sb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {}

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (mp == null) {
                    return;
                }
                // Progress is in milliseconds. For example, 125000 becomes 125 s, which gives
                // minute 2 and second 5, shown as "02:05". Whole hours are dropped by the modulo.
                int minute = (progress / 1000) % 3600 / 60;
                int second = (progress / 1000) % 60;

                String timeline_string = String.format("%02d:%02d", minute, second);
                tv_music_seekbar_left.setText(timeline_string);

                // Only a user drag moves the player. Progress pushed by MyThread arrives with
                // fromUser false, so the player is not re-sought on every update.
                if (fromUser)
                    mp.seekTo(progress);

                // Within 300 ms of the end counts as finished. With a max of 60000, progress 59750
                // gives 60050 >= 60000, so playback rewinds to 0 and pauses. setProgress(0) calls
                // back into this listener with progress 0, which only resets the label. Clearing
                // isPlaying also ends MyThread.
                if (progress + 300 >= seekBar.getMax()) {
                    isPlaying = false;
                    bStart.setBackgroundResource(R.drawable.war_detail_view_play);
                    seekBar.setProgress(0);
                    mp.seekTo(0);
                    mp.pause();
                }
            }
        });
        bStart = (Button)findViewById(R.id.button1);
        bStart.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (mp == null) {
                    return;
                }
                // Resuming a video clears the gray background and hint text that surfaceCreated
                // shows after the surface is recreated.
                if (!isPlaying) {
                    if(mDBA_media_type == 2) {
                        mPreview.setBackground(null);
                        mPreviewText.setVisibility(View.INVISIBLE);
                    }

                    pos = mp.getCurrentPosition();
                    mp.seekTo(pos);
                    mp.start();
                    isPlaying = true;
                    bStart.setBackgroundResource(R.drawable.war_detail_view_stop);
                    // Starts a fresh progress thread on each play, because the previous one exits
                    // once isPlaying goes false.
                    new MyThread().start();
                } else {
                    mp.pause();
                    isPlaying = false;
                    bStart.setBackgroundResource(R.drawable.war_detail_view_play);
                }
            }
        });

        btn_war_mission_approve = (Button)findViewById(R.id.btn_war_mission_approve);
        btn_war_mission_approve.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pausing first saves pos and silences playback before finish. The player itself
                // is released in onDestroy.
                pauseMp();
                finish();
            }
        });
        btn_war_mission_back = (Button)findViewById(R.id.btn_war_mission_back);
        btn_war_mission_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pauseMp();
                finish();
            }
        });

        mPreview = (SurfaceView) findViewById(R.id.iv_war_mission_surface);
        // The touch handler exists only for the multi-image type. A swipe to the right (positive
        // move) goes back one image, a swipe to the left goes forward one, and a tap opens the
        // magnified view.
        if(mDBA_media_type == 3) {
            mPreview.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    CLog.d("ijk_msg", "onTouch!!! event is " + event);
                    // ACTION_MASK strips the pointer-index bits, so secondary-pointer events fall
                    // through the switch and are ignored.
                    int action = event.getAction() & MotionEvent.ACTION_MASK;
                    switch (action) {
                        case MotionEvent.ACTION_DOWN:
                            posX1 = (int)event.getX();
                            posX2 = posX1;
                            break;
                        case  MotionEvent.ACTION_MOVE:
                            posX2 = (int)event.getX();
                            break;
                        case MotionEvent.ACTION_UP:
                            // The change in x between the last MOVE and DOWN. A tap with no MOVE
                            // gives zero, since DOWN sets posX2 to posX1.
                            float move = posX2 - posX1;
                            CLog.d("ijk_msg", "onTouch!!! move is " + move);
                            if (Math.abs(move) > wipeMargin) {
                                if (move > 0) {
                                    imageListIndex--;
                                } else {
                                    imageListIndex++;
                                }
                                setImageList(imageListIndex);
                            } else {
                                runMapGuideActivity(); // 확대모드로 자동 진입
                            }
                            break;
                    }
                    return true;
                }
            });
        }

        mPreviewText = (TextView) findViewById(R.id.iv_war_mission_surface_text);
        mPreviewText.setVisibility(View.INVISIBLE);

        this.iv_war_mission_surface_magnify = (ImageButton) findViewById(R.id.iv_war_mission_surface_magnify);
        // Always wired, but the button is visible only for video. It hands the full video path to
        // the full-screen player.
        iv_war_mission_surface_magnify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Intent intent = new Intent();
                pathImage = getContentsPath() + mDBA_media_file_name;
                intent.putExtra("mDBA_media_file_path", pathImage);
                intent.setClass(getApplicationContext(), JejuMinsokVideoView.class);
                startActivity(intent);
            }
        });

        rl_media_player = (RelativeLayout) findViewById(R.id.rl_media_player);

        tv_detail_view_text = (TextView)findViewById(R.id.tv_detail_view_text);
        tv_detail_view_text.setText(mDBA_explain_text);

        vp_btn_left_m = (Button) findViewById(R.id.vp_btn_left_m);
        vp_btn_left_m.setVisibility(View.INVISIBLE); // 일단은 안보이게
        vp_btn_right_m = (Button) findViewById(R.id.vp_btn_right_m);
        vp_btn_right_m.setVisibility(View.INVISIBLE); // 일단은 안보이게

        if(mDBA_media_type == 2) { //비디오일경우
            iv_war_mission_surface_magnify.setVisibility(View.VISIBLE);

            // No player is created here; surfaceCreated builds it once the holder reports the
            // surface is ready.
            mHolder = mPreview.getHolder();
            mHolder.addCallback(this);
        } else if (mDBA_media_type == 1) { //음원일 경우
            iv_war_mission_surface_magnify.setVisibility(View.INVISIBLE);
            // The cover image becomes the SurfaceView background. If the file is missing, the
            // background stays empty. pathImage and imgFile are reused for the sound file just
            // below.
            pathImage = getContentsPath() + mDBA_image_file_name;
            imgFile = new  File(pathImage);

            if(imgFile.exists()) {
                imageBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
                BitmapDrawable background = new BitmapDrawable(imageBitmap);
                mPreview.setBackground(background);
            }

            pathImage = getContentsPath() + mDBA_sound_file_name;
            imgFile = new  File(pathImage);
            Uri uriSound = Uri.fromFile(imgFile);
            // MediaPlayer.create returns null on failure, and startMedia then only shows a toast.
            // The play button and seek bar then do nothing.
            setUriSound(uriSound);
            // Audio starts playing as soon as the screen opens.
            startMedia();
        } else if (mDBA_media_type == 0) { //그림일경우
            iv_war_mission_surface_magnify.setVisibility(View.INVISIBLE);
            pathImage = getContentsPath() + mDBA_image_file_name;
            imgFile = new  File(pathImage);
            if(imgFile.exists()) {
                imageBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
                BitmapDrawable background = new BitmapDrawable(imageBitmap);
                mPreview.setBackground(background);
            }

            // Still pictures hide the player controls. mp stays null, so the play button and seek
            // bar listeners return at once.
            rl_media_player.setVisibility(View.GONE);
        } else if (mDBA_media_type == 3) { //여러이미지
            try {
                // Expects keys "1" to "n". For example, {"1":"a.png","2":"b.png"} gives [a.png,
                // b.png]. If a key in that sequence is absent or parsing fails, the exception
                // stops the loop, leaving a partial list or an empty size. setImageList then
                // returns before reading it, because endIndex is below the index.
                JSONObject jDetailViewList = new JSONObject(mDBA_image_list); // 이미지 목록을 JSONObject 로 파싱 (키는 1부터)
                imageListArraySize = jDetailViewList.length();
                imageListArray = new ArrayList<String>();
                for (int i = 0; i < imageListArraySize; i++) {
                    imageListArray.add(jDetailViewList.getString(String.valueOf(i + 1)));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            circleAnimIndicator = (CircleAnimIndicator)findViewById(R.id.circleAnimIndicator);
            initIndicator();

            iv_war_mission_surface_magnify.setVisibility(View.INVISIBLE);
            rl_media_player.setVisibility(View.GONE);

            // Shows the first image and selects the first dot. The arrow buttons stay invisible
            // but still have click handlers.
            imageListIndex = 0;
            setImageList(imageListIndex);
            vp_btn_left_m.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    imageListIndex--;
                    setImageList(imageListIndex);
                }
            });
            vp_btn_right_m.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    imageListIndex++;
                    setImageList(imageListIndex);
                }
            });
        }
        // Registered for every media type and undone in onDestroy.
        registerDetailViewButtonStopMusicReceiver(); // 음원 종료를 위한 리시버
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Pauses first so that pos is saved before the screen closes.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            pauseMp();
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }
    /**
     * Passes the whole image list and the current index, so the magnified screen can open on the
     * same image.
     */
    private void runMapGuideActivity() {
        final Intent intent = new Intent();
        intent.putExtra("mDBA_image_file_path", imageListArray);
        intent.putExtra("mDBA_image_file_index", imageListIndex);
        intent.setClass(getApplicationContext(), WarMapGuideMagnify.class);
        startActivity(intent);
    }

    private void initIndicator() {
        float dotMargin = getApplicationContext().getResources().getDimension(R.dimen.w_15px);
        circleAnimIndicator.setItemMargin((int) dotMargin);
        circleAnimIndicator.setAnimDuration(300);

        float dot_size = getApplicationContext().getResources().getDimension(R.dimen.h_30px);
        int dotSize = (int)dot_size;
        // A single image gets zero dots, so the indicator appears only when there are two or more
        // images.
        if (imageListArraySize <= 1) {
            circleAnimIndicator.createDotPanel(0, R.drawable.edit_color_white_on, R.drawable.edit_color_orange_on, dotSize, dotSize);
        } else {
            circleAnimIndicator.createDotPanel(imageListArraySize, R.drawable.edit_color_white_on, R.drawable.edit_color_orange_on, dotSize, dotSize);
        }
    }

    /**
     * Bounds are checked on the field; every caller passes the field itself, so the parameter and
     * field agree. An out-of-range index is clamped and the method returns without redrawing. With
     * 3 images, moving to index 3 sets it back to 2 and keeps the current picture.
     */
    private void setImageList(int imageListIndex) {
        // 이미지 설정
        int endIndex = imageListArraySize-1;

        if(this.imageListIndex<0) {
            this.imageListIndex = 0;
            return;
        } else if(this.imageListIndex>endIndex) {
            this.imageListIndex = endIndex;
            return;
        }

        circleAnimIndicator.selectDot(this.imageListIndex);

        // Cleared before loading, so a missing file shows an empty view rather than the previous
        // image.
        mPreview.setBackground(null);

        pathImage = getContentsPath() + imageListArray.get(imageListIndex);
        imgFile = new  File(pathImage);
        if(imgFile.exists()) {
            imageBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
            BitmapDrawable background = new BitmapDrawable(imageBitmap);
            mPreview.setBackground(background);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        CLog.d("ijk_jejuminsok", "JejuMinsokDetailView surfaceChanged!!");
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        CLog.d("ijk_jejuminsok", "JejuMinsokDetailView surfaceDestroyed!!");
    }

    /**
     * The first call builds, prepares and autoplays the video on this surface. If the surface is
     * created again while a player exists, the player is reset and re-prepared. It is then moved
     * to the saved pos and paused, and shows a gray background with hint text until play is
     * pressed.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        CLog.d("ijk_jejuminsok", "JejuMinsokDetailView surfaceCreated!!");

        if(mp==null) {
            mp = new MediaPlayer();
            try {
                pathImage = getContentsPath() + mDBA_media_file_name;
                mp.setDataSource(pathImage);
                mp.setDisplay(holder);
                mp.prepare();
                startMedia();
            } catch (Exception e) {
                Toast.makeText(getApplicationContext(), "error: "+e.getMessage(), Toast.LENGTH_LONG).show();
            }
        } else {
            mp.reset();
            try {
                pathImage = getContentsPath() + mDBA_media_file_name;
                mp.setDataSource(pathImage);
                mp.setDisplay(holder);
                mp.prepare();
                // startMedia is still called because it sets the seek bar max and duration labels;
                // the pause right after undoes its autoplay.
                startMedia();

                mPreview.setBackgroundColor(getResources().getColor(R.color.gray));
                mPreviewText.setVisibility(View.VISIBLE);
                mp.seekTo(pos);
                mp.pause();
                isPlaying = false;
                bStart.setBackgroundResource(R.drawable.war_detail_view_play);
            } catch (Exception e) {
                Toast.makeText(getApplicationContext(), "error: "+e.getMessage(), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * MediaPlayer.create returns an already prepared player, or null on failure.
     */
    private void setUriSound(Uri soundUri) {
        mp = MediaPlayer.create(getApplicationContext(), soundUri);
    }
    /**
     * Needs mp prepared and sb, bStart and both time labels already found. onCreate calls it for
     * audio only after those views are assigned.
     */
    private void startMedia() {
        if(mp==null) {
            Toast.makeText(getApplicationContext(), R.string.regact_op30, Toast.LENGTH_SHORT).show();
            return;
        }

        mp.setLooping(false);
        mp.start();

        // The seek bar max is the duration in milliseconds, so progress and seekTo use the same
        // unit.
        int  maxduration    = mp.getDuration();
        sb.setMax(maxduration);

        isPlaying = true;

        new MyThread().start();
        bStart.setBackgroundResource(R.drawable.war_detail_view_stop);
        tv_music_seekbar_left.setText("00:00:00");

        // For example, 3725000 ms becomes 3725 s; 3725 % 3600 = 125, which gives minute 2 and
        // second 5, shown as "02:05" with the hour dropped.
        int minute = (maxduration / 1000) % 3600 / 60;
        int second = (maxduration / 1000) % 60;
        String timeline_string = String.format("%02d:%02d", minute, second);
        tv_music_seekbar_right.setText(timeline_string);
    }

    private void stopMusic() {
        // Uses the same lock as MyThread. Because isPlaying is cleared under the lock and the
        // thread rechecks it under the lock, the thread cannot ask a released player for its
        // position.
        synchronized (this) {
            isPlaying = false;
            if(mp!=null) mp.release();
        }
    }

    @Override
    protected void onPause() {
        CLog.d("ijk_jejuminsok","JejuMinsokDetailView onPause!!");
        super.onPause();
    }

    /**
     * Does nothing when not playing, so pos keeps the value from the last pause.
     */
    private void pauseMp() {
        if (isPlaying) {
            pos = mp.getCurrentPosition();
            mp.pause();
            isPlaying = false;
            bStart.setBackgroundResource(R.drawable.war_detail_view_play);
        }
    }

    @Override
    protected void onDestroy() {
		super.onDestroy();
        // Only the most recently decoded bitmap is held in imageBitmap, so that is the one
        // recycled.
        if (this.imageBitmap != null) {
            this.imageBitmap.recycle();
        }
        stopMusic();
        unregisterDetailViewButtonStopMusicReceiver();
	}

    /**
     * Resets every field to a default before reading, so a missing row leaves media type -1 and
     * empty strings. If several rows match, the last one wins. Columns are read by fixed position
     * 0 to 13, and the adapter is opened once and kept in mDBA.
     */
    private void queryDetailView(String whatDetailViewQuery) {
        if (mDBA == null) {
            mDBA = new WarTableDetailViewDBAdapter(getApplicationContext()).open();
        }
        Cursor c = mDBA.fetchdb(whatDetailViewQuery);

        mDBAIndex = 0;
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
        mDBA_xpoint_dummy = -1;
        mDBA_ypoint_dummy = -1;
        mDBA_image_list = "";

        if (c != null) {
        	CLog.d("ijk","queryDetailView sequence is " + whatDetailViewQuery + "/count is " + c.getCount());
        	if (c.getCount() > 0) {
                while (c.moveToNext()) {
                    mDBAIndex = c.getInt(0);
                    mDBA_media_type = c.getInt(1);
                    mDBA_media_file_name = c.getString(2);
                    mDBA_image_file_name = c.getString(3);
                    mDBA_sound_file_name = c.getString(4);
                    mDBA_explain_text = c.getString(5);
                    mDBA_beacon_uuid = c.getString(6);
                    mDBA_major = c.getString(7);
                    mDBA_minor = c.getString(8);
                    mDBA_message_text = c.getString(9);
                    mDBA_tag = c.getInt(10);
                    mDBA_xpoint_dummy = c.getInt(11);
                    mDBA_ypoint_dummy = c.getInt(12);
                    mDBA_image_list = c.getString(13);
                }
            }
            c.close();
        }
    }

    private String getContentsPath() {
        int g_EduListIndex = PelrolixConfig.instance().getGlobalCP().g_EduListIndex;
        String g_file_version = PelrolixConfig.instance().getGlobalEC().get(g_EduListIndex).g_file_version;
        // The path is the app files directory, then "/soldelix/war_contents/", then the selected
        // entry's edu code and its file version. The trailing "/beacon_detail_view/" slash lets
        // callers append a bare file name.
        String sdcardMainBasePath = getApplicationContext().getFilesDir().toString() + "/soldelix/war_contents/" + PelrolixConfig.instance().getGlobalEC().get(g_EduListIndex).g_edu_code;
        String sdcardVersionPath = sdcardMainBasePath + "/" + g_file_version;
        return sdcardVersionPath + "/beacon_detail_view/";
    }

    /**
     * Polls the player position in a loop while playing and pushes it into the seek bar. This
     * drives the time label and end detection in onProgressChanged with fromUser false.
     */
    class MyThread extends Thread {
        public void run() {
            while (isPlaying) {
                synchronized (JejuMinsokDetailView.this) {
                    if (!isPlaying) break;
                    int currentPos = mp.getCurrentPosition();
                    sb.setProgress(currentPos);
                }
            }
        }
    }

    private void registerDetailViewButtonStopMusicReceiver()
    {
        IntentFilter intentFilter = new IntentFilter(BROADCAST_DETAIL_VIEW_STOP_CURRENT_MUSIC);
        registerReceiver(broadcastReceiverForDetailViewButtonStopMusic, intentFilter);
    }

    /**
     * The exception is swallowed so that onDestroy finishes even if the receiver is no longer
     * registered.
     */
    private void unregisterDetailViewButtonStopMusicReceiver()
    {
        try
        {
            unregisterReceiver(broadcastReceiverForDetailViewButtonStopMusic);
        }
        catch (Exception ex)
        {
            // receiver was not registered; nothing to do
        }
    }
}
