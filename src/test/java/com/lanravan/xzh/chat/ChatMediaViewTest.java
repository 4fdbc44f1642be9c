package com.lanravan.xzh.chat;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.lanravan.xzh.AppCase;
import com.lanravan.xzh.AppRunner;
import com.lanravan.xzh.R;
import com.lanravan.xzh.activity.ChattingActivity;
import com.lanravan.xzh.activity.ImagePagerActivity;
import com.lanravan.xzh.chat.bean.SGWAudioMessageExtension;
import com.lanravan.xzh.chat.bean.SGWMessage;
import com.lanravan.xzh.control.AudioPlayer;
import com.lanravan.xzh.service.AudioService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.util.Base64;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs 22, 23: view a received picture and save it, play a received voice message. The media
 * player is a device: Robolectric's ShadowMediaPlayer plays the clip for AudioService.
 */
public class ChatMediaViewTest extends AppCase {

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // saving decodes the picture with ImageDecoder
    public void aReceivedPictureOpensFullSizeAndIsSavedAfterConfirmation() throws Exception {
        ChatSteps.DeviceMedia.install();
        ChattingActivity chat = ChatSteps.openChatWithLisi();
        File photo = new File(chat.getCacheDir(), "site.jpg");
        ChatSteps.writeJpeg(photo, 800, 600);
        ChatSteps.Peer lisi = new ChatSteps.Peer("lisi", "123456");
        String url = lisi.upload(Files.readAllBytes(photo.toPath()), "site.jpg");
        lisi.send("u1001", "RC:ImgMsg", "{\"imageUri\":\"" + url + "\"}");
        assertTrue(AppRunner.waitFor(() -> ChatSteps.indexOf(chat, SGWMessage.Type.IMAGE, null) >= 0, 20000));

        int index = ChatSteps.indexOf(chat, SGWMessage.Type.IMAGE, null);
        ((android.view.ViewGroup) ChatSteps.row(chat, index).findViewById(R.id.imageDisplayer)).getChildAt(0).performClick();
        Activity pager = ChatSteps.openForResult(chat);
        assertEquals(ImagePagerActivity.class, pager.getClass());
        // the original is fetched from the file server
        String msgId = ChatSteps.adapter(chat).getData().get(index).getMsgId();
        assertTrue(AppRunner.waitFor(() -> ((com.lanravan.xzh.chat.bean.SGWImageMessageExtension)
                SGWChatDB.getInstance().getMessage(msgId).getExtension()).getImageFile() != null, 10000));
        File original = ((com.lanravan.xzh.chat.bean.SGWImageMessageExtension) SGWChatDB.getInstance().getMessage(msgId).getExtension()).getImageFile();
        assertTrue(java.util.Arrays.equals(Files.readAllBytes(photo.toPath()), Files.readAllBytes(original.toPath())));

        ImageView image = (ImageView) pager.findViewById(R.id.pager).findViewWithTag(0);
        longPress(image);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(pager.getString(R.string.chat_image_long_click_saved), shadowOf(ask).getMessage().toString());
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppRunner.idle();
        assertFalse(pager.isFinishing());

        longPress(image);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() != ask);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRunner.idle();
        assertEquals(pager.getString(R.string.chat_image_saved_success), ShadowToast.getTextOfLatestToast());
        File[] saved = pager.getFilesDir().listFiles((d, n) -> n.endsWith(".jpg"));
        assertEquals(1, saved.length);
        assertTrue(saved[0].length() > 0);
        Intent scan = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .filter(i -> Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(i.getAction())).findFirst().get();
        assertEquals("file://" + saved[0].getAbsolutePath(), scan.getDataString());
        assertTrue(pager.isFinishing());
    }

    private static void longPress(ImageView image) {
        long down = android.os.SystemClock.uptimeMillis();
        image.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10, 10, 0));
        ChatSteps.clock(1000);
        image.dispatchTouchEvent(MotionEvent.obtain(down, down + 1000, MotionEvent.ACTION_UP, 10, 10, 0));
        AppRunner.idle();
    }

    @Test
    public void aReceivedVoiceMessagePlaysAndIsMarkedListened() throws Exception {
        ChattingActivity chat = ChatSteps.openChatWithLisi();
        byte[] voice = "#!AMR\n voice of lisi".getBytes("UTF-8");
        server.deliver("u1001", "PRIVATE", "u1002", "RC:VcMsg",
                "{\"base64\":\"" + Base64.getEncoder().encodeToString(voice) + "\",\"duration\":3}");
        assertTrue(AppRunner.waitFor(() -> ChatSteps.indexOf(chat, SGWMessage.Type.AUDIO, null) >= 0, 20000));
        int index = ChatSteps.indexOf(chat, SGWMessage.Type.AUDIO, null);
        String msgId = ChatSteps.adapter(chat).getData().get(index).getMsgId();

        AudioPlayer bubble = (AudioPlayer) ChatSteps.row(chat, index).findViewById(R.id.audioDisplayer);
        bubble.performClick();
        Intent play = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(AudioService.class.getName(), play.getComponent().getClassName());
        assertEquals(msgId, play.getStringExtra("msgId"));
        assertTrue(java.util.Arrays.equals(voice, Files.readAllBytes(new File(play.getStringExtra("path")).toPath())));
        // the system runs the service; Robolectric's media player plays the clip
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(play.getStringExtra("path")), new ShadowMediaPlayer.MediaInfo(3000, 0));
        Robolectric.buildService(AudioService.class, play).create().startCommand(0, 1);
        assertTrue(AudioService.audioFlag);
        assertEquals(msgId, AudioService.msgId);
        // speaker, as set by default (job 94)
        assertEquals(AudioManager.MODE_NORMAL, ((AudioManager) chat.getSystemService(android.content.Context.AUDIO_SERVICE)).getMode());
        AppRunner.idle();
        // the first play marks it listened
        assertEquals(1, ((SGWAudioMessageExtension) SGWChatDB.getInstance().getMessage(msgId).getExtension()).getAudioListenStatus());

        // tapping the playing one stops it
        ((AudioPlayer) ChatSteps.row(chat, ChatSteps.indexOf(chat, SGWMessage.Type.AUDIO, null)).findViewById(R.id.audioDisplayer)).performClick();
        Intent stop = shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService();
        assertNotNull(stop);
        assertEquals(AudioService.class.getName(), stop.getComponent().getClassName());
    }
}
