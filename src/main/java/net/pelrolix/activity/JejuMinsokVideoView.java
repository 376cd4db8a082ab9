/*
 * Plays one video full screen from the path given in the intent extra, with standard media
 * controls, and closes itself when playback completes. It saves the position on pause and seeks
 * back to it on resume, and follows the device sensor for orientation.
 */
package net.pelrolix.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.MediaController;
import android.widget.VideoView;

import net.pelrolix.R;

public class JejuMinsokVideoView extends AppCompatActivity {

    private VideoView mVideoView;
    private int seekPosion = 0;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.jejuminsok_video_view);
        mVideoView = (VideoView)findViewById(R.id.surface_view);

        Intent i = getIntent();
        String path = i.getStringExtra("mDBA_media_file_path");

        mVideoView.setVideoPath(path);

        MediaController mc = new MediaController(this);
        mVideoView.setMediaController(mc);

        mVideoView.requestFocus();
        mVideoView.start();

        mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener(){
            @Override
            public void onCompletion(MediaPlayer mp)
            {
                finish();
            }
        });
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
    }

    @Override
    protected void onPause() {
        this.seekPosion = mVideoView.getCurrentPosition();
        mVideoView.pause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        // onResume also runs right after onCreate, when seekPosion is still 0, so the first start
        // plays from the beginning.
        mVideoView.seekTo(this.seekPosion);
        super.onResume();
    }
}
