/*
 * Records a short clip for a chat. The button toggles between startRecord and stopRecord, with
 * mRecording as the shared flag. startRecord sets up a MediaRecorder on the preview surface; once
 * recording starts, a runnable posted every second counts mSeconds for the label. The button or
 * the recorder's max-duration event calls stopRecord(true), which returns the file. Pausing or
 * losing the surface calls stopRecord(false), which deletes it.
 */
package com.lanravan.xzh.activity;

import android.content.Intent;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.lanravan.xzh.R;
import com.lanravan.xzh.chat.SGWChat;
import com.lanravan.xzh.chat.SGWConnectionManager;

import java.io.File;
import java.util.UUID;

/**
 * Records a short video (at most ten seconds, 3GP) for the chat with extra "toJid" into that
 * chat's folder, files/<userId>/<toJid>/. The file is returned with RESULT_OK under "videoPath"
 * (length in seconds under "videoTime").
 */
public class LitterRecordActivity extends BaseActivity implements SurfaceHolder.Callback {

    /**
     * In milliseconds, as setMaxDuration expects: 10 * 1000 = 10000, that is ten seconds.
     */
    private static final int MAX_DURATION = 10 * 1000;

    private SurfaceView mPreview;
    private Button mRecordBtn;
    private TextView mTimeText;
    private MediaRecorder mRecorder;
    private File mVideoFile;
    private boolean mRecording;
    /**
     * Counted by the timer in whole seconds rather than read from the file. A stop at 9.5 seconds
     * reports 9 as videoTime.
     */
    private int mSeconds;
    private Handler mHandler = new Handler();

    /**
     * Re-posts itself every 1000 ms until stopRecord removes it.
     */
    private Runnable timeRunnable = new Runnable() {
        @Override
        public void run() {
            mSeconds++;
            mTimeText.setText(mSeconds + "\"");
            mHandler.postDelayed(this, 1000);
        }
    };

    @Override
    protected int getContentViewId() {
        return R.layout.activity_litter_record;
    }

    @Override
    protected void doOnCreate(Bundle savedInstanceState) {
        super.doOnCreate(savedInstanceState);
        mPreview = (SurfaceView) findViewById(R.id.record_preview);
        mRecordBtn = (Button) findViewById(R.id.record_btn);
        mTimeText = (TextView) findViewById(R.id.record_time);
        mPreview.getHolder().addCallback(this);
        mRecordBtn.setText(R.string.record_start);
        mRecordBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mRecording) {
                    stopRecord(true);
                } else {
                    startRecord();
                }
            }
        });
    }

    private void startRecord() {
        // mkdirs creates any missing parent folders as well, such as the user's folder on a first
        // recording.
        File dir = new File(SGWChat.getContext().getFilesDir(), SGWConnectionManager.getCurrentUserId()
                + File.separator + getIntent().getStringExtra("toJid"));
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // A random UUID name keeps each recording from overwriting an earlier one in the same chat
        // folder.
        mVideoFile = new File(dir, UUID.randomUUID() + ".3gp");
        mRecorder = new MediaRecorder();
        // MediaRecorder needs this order: sources before the output format, encoders and output
        // settings after it, and all of them before prepare. Reordering makes the calls throw.
        try {
            mRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
            mRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
            mRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
            mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            mRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
            mRecorder.setMaxDuration(MAX_DURATION);
            mRecorder.setOutputFile(mVideoFile.getAbsolutePath());
            mRecorder.setPreviewDisplay(mPreview.getHolder().getSurface());
            mRecorder.setOnInfoListener(new MediaRecorder.OnInfoListener() {
                @Override
                public void onInfo(MediaRecorder mr, int what, int extra) {
                    // Reaching ten seconds stops the recording and keeps it, the same as pressing
                    // the button.
                    if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {
                        stopRecord(true);
                    }
                }
            });
            mRecorder.prepare();
            mRecorder.start();
        } catch (Exception e) {
            releaseRecorder();
            mVideoFile.delete();
            Toast.makeText(this, R.string.record_failed, Toast.LENGTH_SHORT).show();
            return;
        }
        // The state changes only after start() succeeded.
        mRecording = true;
        mSeconds = 0;
        mTimeText.setText("0\"");
        mRecordBtn.setText(R.string.record_stop);
        // The first tick comes after one second and moves the label from 0" to 1".
        mHandler.postDelayed(timeRunnable, 1000);
    }

    /**
     * @param keep true returns the recorded file to the chat, false throws it away
     */
    private void stopRecord(boolean keep) {
        // Makes repeat calls harmless, for example a pause arriving after the max-duration stop
        // has already run.
        if (!mRecording) {
            return;
        }
        // Cleared before stopping, so a re-entrant call during the steps below returns at once.
        mRecording = false;
        mHandler.removeCallbacks(timeRunnable);
        boolean stopped = true;
        try {
            mRecorder.stop();
        } catch (RuntimeException e) {
            // stop() fails when nothing was recorded yet.
            stopped = false;
        }
        releaseRecorder();
        // The file is returned only when keeping was asked for and stop() succeeded. Otherwise it
        // is discarded.
        if (keep && stopped) {
            Intent intent = new Intent();
            intent.putExtra("videoPath", mVideoFile.getAbsolutePath());
            intent.putExtra("videoTime", mSeconds);
            setResult(RESULT_OK, intent);
            finish();
        } else {
            mVideoFile.delete();
            // The button resets so the user can record again on this screen.
            mRecordBtn.setText(R.string.record_start);
        }
    }

    private void releaseRecorder() {
        if (mRecorder != null) {
            mRecorder.release();
            mRecorder = null;
        }
    }

    @Override
    protected void doOnPause() {
        super.doOnPause();
        // Leaving the screen discards an unfinished recording instead of returning it.
        stopRecord(false);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The preview surface is gone, so any recording in progress is stopped and discarded.
        stopRecord(false);
    }
}
