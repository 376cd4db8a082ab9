package net.pelrolix.activity;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.MediaController;
import android.widget.VideoView;

import soldelix.apiclass.PelrolixConfig;

import net.pelrolix.R;

public class CTWarMissionActivityVideo extends AppCompatActivity {

    private VideoView mVideoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // requestWindowFeature has to run before setContentView, because Android refuses window
        // features once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.ct_act_war_mission_video);

        mVideoView = (VideoView)findViewById(R.id.war_vv_surface_view);

        String video_contents_path = getContentsPathForVideo();
        video_contents_path += "intro.mp4";
        setVideoView("file://"+video_contents_path);

        mVideoView.start();
    }

    // path of video ///////////////////////////////////////////
    private String getContentsPathForVideo() {

        String contents_path = "";

        // The index from getGlobalCP is used directly on the getGlobalEC list, so it must be in
        // range or get() throws.
        int g_EduListIndex = PelrolixConfig.instance().getGlobalCP().g_EduListIndex;
        String g_file_version = PelrolixConfig.instance().getGlobalEC().get(g_EduListIndex).g_file_version;

        // Example: files dir /data/x, code A1, version 3 gives
        // /data/x/soldelix/war_contents/A1/3/video/.
        contents_path = getApplicationContext().getFilesDir().toString()+"/soldelix/war_contents/" +
                        PelrolixConfig.instance().getGlobalEC().get(g_EduListIndex).g_edu_code;
        contents_path += "/"+g_file_version;
        // The trailing slash lets onCreate append the bare file name.
        contents_path += "/video/";
        return contents_path;
    }

    // video setting ///////////////////////////////////////////
    private void setVideoView(String file_path) {

        Uri videoUri = Uri.parse(file_path);
        mVideoView.setVideoURI(videoUri);

        MediaController mediaController = new MediaController(this);

        mVideoView.setMediaController(mediaController);
        mVideoView.requestFocus();

        // Completion Listener
        mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Finishing when playback completes returns the user to the previous screen with
                // no result set.
                finish();
            }
        });
    }
}
