package com.lanravan.xzh.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.IBinder;

import com.lanravan.xzh.chat.log.SGWLog;

/**
 * Plays one voice message: started with the extras "path" (local audio file) and "msgId"; a new
 * start replaces the clip playing. audioFlag and msgId tell the chat screens what is playing;
 * both are cleared when the clip ends or the service is stopped. The earpiece is used when the
 * audio mode is in-communication (set by AudioPlayer), the speaker otherwise.
 */
public class AudioService extends Service {

    /** True while a clip is playing. */
    public static boolean audioFlag = false;

    /** Message id of the clip playing, or null. */
    public static String msgId;

    private static MediaPlayer mediaPlayer;

    /**
     * Playback position of the clip playing in milliseconds, 0 when nothing plays.
     */
    public static int getMediaPlayerCurrentPosition() {
        MediaPlayer player = mediaPlayer;
        return player != null && audioFlag ? player.getCurrentPosition() : 0;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        release();
        String path = intent.getStringExtra("path");
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        MediaPlayer player = new MediaPlayer();
        player.setAudioStreamType(audioManager.getMode() == AudioManager.MODE_IN_COMMUNICATION
                ? AudioManager.STREAM_VOICE_CALL : AudioManager.STREAM_MUSIC);
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                stopSelf();
            }
        });
        try {
            player.setDataSource(path);
            player.prepare();
            player.start();
        } catch (Exception e) {
            SGWLog.e("cannot play " + path, e);
            player.release();
            stopSelf();
            return START_NOT_STICKY;
        }
        mediaPlayer = player;
        msgId = intent.getStringExtra("msgId");
        audioFlag = true;
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        release();
        super.onDestroy();
    }

    private static void release() {
        audioFlag = false;
        msgId = null;
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
}
