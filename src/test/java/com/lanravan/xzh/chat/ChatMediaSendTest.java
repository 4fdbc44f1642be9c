/*
 * Sends media from an open chat to user u1002 and checks both the status shown in the chat and
 * what the stub server holds for that user. Voice is produced by touch events on the record button
 * (touch, record). The camera and album tests call Device.install and then write the pictures
 * themselves. The resend test pauses the server to make a send fail; sent is the condition the
 * voice and picture waits poll, and voices picks the shown voice messages in list order.
 */
package com.lanravan.xzh.chat;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.lanravan.xzh.AppCase;
import com.lanravan.xzh.AppRunner;
import com.lanravan.xzh.R;
import com.lanravan.xzh.activity.ChattingActivity;
import com.lanravan.xzh.chat.bean.SGWImageMessageExtension;
import com.lanravan.xzh.chat.bean.SGWMessage;
import com.lanravan.xzh.gallery.Device;
import com.lanravan.xzh.gallery.ImageBucket;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.stream.Collectors;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Voice, camera photo, album photos, resending a failed message. Microphone,
 * camera and gallery are devices Robolectric lacks: the test writes the recorder's output file,
 * the camera's output file and the gallery's pictures (gallery.Device), the app does the rest.
 */
public class ChatMediaSendTest extends AppCase {

    /**
     * Dispatches one single-pointer event at (x, 20) with time 0; only x varies, because sliding
     * left is what cancels a recording.
     */
    private static void touch(View v, int action, float x) {
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, 20, 0));
    }

    /**
     * Null-safe, so a wait can poll it before the message appears.
     */
    private static boolean sent(SGWMessage m) {
        return m != null && SGWMessage.Status.SEND_SUCCEED.equals(m.getStatus());
    }

    @Test
    public void heldRecordButtonSendsTheRecordedVoice() throws Exception {
        ChattingActivity chat = ChatSteps.openChatWithLisi();
        View record = chat.findViewById(R.id.multi_input_record_btn);
        byte[] voice = "#!AMR\n voice of zhangsan".getBytes("UTF-8");

        // Pressed and released at once, so the recording is rejected as too short with a toast.
        touch(record, MotionEvent.ACTION_DOWN, 100);
        touch(record, MotionEvent.ACTION_UP, 100);
        assertEquals(chat.getString(R.string.msg_speakTooShort), ShadowToast.getTextOfLatestToast());
        // sliding more than 50 px to the left cancels
        touch(record, MotionEvent.ACTION_DOWN, 200);
        // Held 1.3 s and released at x 120, 80 px left of the press at 200, so this recording is
        // cancelled and never sent.
        Thread.sleep(1300);
        touch(record, MotionEvent.ACTION_UP, 120);

        record(chat, voice);

        assertTrue(AppRunner.waitFor(() -> sent(ChatSteps.message(chat, SGWMessage.Type.AUDIO, null)), 15000));
        // Exactly one voice message reaches the server, from the 2.3 s hold in record, which is
        // reported as 2 seconds; its base64 body is the bytes written.
        List<JsonObject> voices = ChatSteps.pending(server, "u1002", "RC:VcMsg");
        assertEquals(1, voices.size());
        JsonObject content = voices.get(0).getAsJsonObject("content");
        assertArrayEquals(voice, Base64.getDecoder().decode(content.get("base64").getAsString()));
        assertEquals(2, content.get("duration").getAsInt());
    }

    @Test
    public void twoVoiceMessagesInARowEachKeepTheirOwnRecording() throws Exception {
        ChattingActivity chat = ChatSteps.openChatWithLisi();
        byte[][] clips = {"#!AMR\n first clip".getBytes("UTF-8"), "#!AMR\n second clip".getBytes("UTF-8")};
        for (int i = 0; i < 2; i++) {
            // Copied into a final local for the lambda; the wait holds the second recording back
            // until the first is sent.
            int count = i + 1;
            record(chat, clips[i]);
            assertTrue(AppRunner.waitFor(() -> voices(chat).size() == count && voices(chat).stream().allMatch(ChatMediaSendTest::sent), 15000));
        }
        // tapping each bubble plays the clip recorded for it
        for (int i = 0; i < 2; i++) {
            // Both clips are written to the same recording.amr, so a played file that matches clip
            // i shows that each message kept its own copy.
            int index = ChatSteps.adapter(chat).getData().indexOf(voices(chat).get(i));
            ChatSteps.row(chat, index).findViewById(R.id.audioDisplayer).performClick();
            // Tapping a voice bubble starts a service whose "path" extra names the file to play.
            Intent play = shadowOf(chat.getApplication()).getNextStartedService();
            assertArrayEquals(clips[i], Files.readAllBytes(new File(play.getStringExtra("path")).toPath()));
        }
    }

    /** Holds the record button for two seconds while the microphone records these bytes. */
    private static void record(ChattingActivity chat, byte[] voice) throws Exception {
        View record = chat.findViewById(R.id.multi_input_record_btn);
        touch(record, MotionEvent.ACTION_DOWN, 100);
        // The bytes land in the recorder's output file after the press, as a live recording would
        // fill it.
        Files.write(new File(chat.getExternalCacheDir(), "recording.amr").toPath(), voice);
        Thread.sleep(2300);
        // Runs the main-thread work queued during the 2.3 s hold before the release is dispatched.
        AppRunner.idle();
        touch(record, MotionEvent.ACTION_UP, 100);
    }

    private static List<SGWMessage> voices(ChattingActivity chat) {
        return ChatSteps.shown(chat).stream().filter(m -> SGWMessage.Type.AUDIO.equals(m.getType())).collect(Collectors.toList());
    }

    @Test
    public void photoTakenWithTheCameraIsUploadedAndSent() throws Exception {
        Device.install();
        ChattingActivity chat = ChatSteps.openChatWithLisi();

        chat.findViewById(R.id.multi_input_camera_btn).performClick();
        // The camera intent is recorded, not run; its EXTRA_OUTPUT uri tells where the picture
        // must go.
        ShadowActivity.IntentForResult camera = shadowOf(chat).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // the camera app writes the picture where it was told: the media store's uri of the app's file
        ChatSteps.writeJpeg(Device.fileOf((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)), 640, 480);
        // The result carries no data, so the app has to read the picture from the location it
        // chose.
        shadowOf(chat).receiveResult(camera.intent, Activity.RESULT_OK, null);

        assertTrue(AppRunner.waitFor(() -> sent(ChatSteps.message(chat, SGWMessage.Type.IMAGE, null)), 20000));
        List<JsonObject> pictures = ChatSteps.pending(server, "u1002", "RC:ImgMsg");
        assertEquals(1, pictures.size());
        // The server's copy at imageUri must match, byte for byte, the file the message's
        // extension keeps.
        File stored = ((SGWImageMessageExtension) ChatSteps.message(chat, SGWMessage.Type.IMAGE, null).getExtension()).getImageFile();
        try (InputStream in = new URL(pictures.get(0).getAsJsonObject("content").get("imageUri").getAsString()).openStream()) {
            assertTrue(Arrays.equals(Files.readAllBytes(stored.toPath()), ChatSteps.readAll(in)));
        }
    }

    @Test
    public void photosPickedInAnAlbumAreEachSent() throws Exception {
        Device.install();
        for (int i = 0; i < 12; i++) {
            // 12 photos taken a minute apart, IMG_0 the newest: 10 in Camera (i 0 to 9) and 2 in
            // Screenshots.
            Device.photo(i < 10 ? "Camera" : "Screenshots", "IMG_" + i + ".jpg", 64, 48, System.currentTimeMillis() - i * 60000L);
        }
        ChattingActivity chat = ChatSteps.openChatWithLisi();

        // Selecting option item 1 starts the gallery for a result, which openForResult then opens.
        chat.onOptionsItemSelected(new RoboMenuItem(1));
        Activity gallery = ChatSteps.openForResult(chat);
        GridView grid = (GridView) gallery.findViewById(R.id.image_grid);
        // Before an album is chosen, the grid shows all 12 photos.
        assertEquals(12, grid.getAdapter().getCount());
        gallery.findViewById(R.id.sel_bucket).performClick();
        // The album list is the content of the latest popup window.
        ListView albums = (ListView) shadowOf(gallery.getApplication()).getLatestPopupWindow().getContentView();
        for (int i = 0; i < albums.getCount(); i++) {
            if ("Camera".equals(((ImageBucket) albums.getItemAtPosition(i)).bucketName)) {
                albums.performItemClick(null, i, i);
            }
        }
        assertEquals(10, grid.getAdapter().getCount());
        View[] ticks = new View[10];
        for (int i = 0; i < 10; i++) {
            ticks[i] = grid.getAdapter().getView(i, null, grid).findViewById(R.id.check_img);
            // With all 10 ticked, the tenth is refused once 9 are chosen, and a toast says so.
            ticks[i].performClick();
        }
        AppRunner.idle();
        assertEquals("最多选择9张图片", ShadowToast.getTextOfLatestToast());
        // Ticking 2 to 8 again unticks those 7, so 9 - 7 = 2 remain, shown as 发送(2/9).
        for (int i = 2; i < 9; i++) {
            ticks[i].performClick();
        }
        MenuItem send = ((Toolbar) gallery.findViewById(R.id.toolbar)).getMenu().findItem(R.id.send);
        assertEquals("发送(2/9)", send.getTitle().toString());
        gallery.onOptionsItemSelected(send);
        // handBack passes the gallery's result to the chat, which sends each picked photo as its
        // own message.
        ChatSteps.handBack(chat, gallery);

        assertTrue(AppRunner.waitFor(() -> ChatSteps.shown(chat).stream().filter(ChatMediaSendTest::sent).count() == 2, 20000));
        assertEquals(2, ChatSteps.pending(server, "u1002", "RC:ImgMsg").size());
    }

    @Test
    public void aMessageThatFailedIsResentAfterConfirmation() throws Exception {
        ChattingActivity chat = ChatSteps.openChatWithLisi();
        // With the server paused, the send cannot reach it.
        server.pause();
        ChatSteps.send(chat, "网络断了吗");
        // retried every second, then marked failed
        assertTrue(ChatSteps.waitClock(() -> {
            SGWMessage shown = ChatSteps.message(chat, SGWMessage.Type.TXT, "网络断了吗");
            return shown != null && SGWMessage.Status.SEND_FAILED.equals(shown.getStatus());
        }, 20000));
        // The server is resumed before the resend, so the new attempt can go through.
        server.resume();
        String failedId = ChatSteps.message(chat, SGWMessage.Type.TXT, "网络断了吗").getMsgId();
        View failedMark = ChatSteps.row(chat, ChatSteps.indexOf(chat, SGWMessage.Type.TXT, "网络断了吗")).findViewById(R.id.sendFailed);
        assertEquals(View.VISIBLE, failedMark.getVisibility());

        // Tapping the failed mark asks for confirmation; cancelling leaves the failed message
        // stored.
        failedMark.performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppRunner.idle();
        assertNotNull(SGWChatDB.getInstance().getMessage(failedId));

        failedMark.performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(chat.getString(R.string.confirm_re_send_message), shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // A confirmed resend deletes the failed record and sends a new message with a new id,
        // which is the one the server holds.
        assertTrue(ChatSteps.waitSent(chat, "网络断了吗"));
        assertNull(SGWChatDB.getInstance().getMessage(failedId));
        assertNotEquals(failedId, ChatSteps.message(chat, SGWMessage.Type.TXT, "网络断了吗").getMsgId());
        assertEquals("网络断了吗", ChatSteps.pending(server, "u1002", "RC:TxtMsg").get(0).getAsJsonObject("content").get("content").getAsString());
    }
}
