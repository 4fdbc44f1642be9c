package com.lanravan.xzh.chat;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;

import com.google.gson.JsonObject;
import com.lanravan.xzh.AppCase;
import com.lanravan.xzh.AppRunner;
import com.lanravan.xzh.R;
import com.lanravan.xzh.activity.ChattingActivity;
import com.lanravan.xzh.chat.bean.SGWMessage;

import org.junit.Test;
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

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs 19, 20, 21, 25: voice, camera photo, album photos, resending a failed message. The microphone and the camera
 * are devices Robolectric lacks: the test writes the file each would write (the recorder's output
 * file, the camera's EXTRA_OUTPUT) and the app's own code does the rest.
 */
public class ChatMediaSendTest extends AppCase {

    private static List<JsonObject> sentTo(String objectName, List<JsonObject> all) {
        all.removeIf(m -> !objectName.equals(m.get("objectName").getAsString()));
        return all;
    }

    private static void touch(View v, int action, float x) {
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, 20, 0));
    }

    @Test
    public void heldRecordButtonSendsTheRecordedVoice() throws Exception {
        ChattingActivity chat = ChatSteps.openChatWithLisi();
        View record = chat.findViewById(R.id.multi_input_record_btn);
        File micOutput = new File(chat.getExternalCacheDir(), "recording.amr");
        byte[] voice = "#!AMR\n voice of zhangsan".getBytes("UTF-8");

        // a tap is too short to count
        touch(record, MotionEvent.ACTION_DOWN, 100);
        touch(record, MotionEvent.ACTION_UP, 100);
        assertEquals(chat.getString(R.string.msg_speakTooShort), ShadowToast.getTextOfLatestToast());

        // sliding more than 50 px to the left cancels silently
        touch(record, MotionEvent.ACTION_DOWN, 200);
        Thread.sleep(1300);
        touch(record, MotionEvent.ACTION_UP, 120);

        touch(record, MotionEvent.ACTION_DOWN, 100);
        Files.write(micOutput.toPath(), voice);
        Thread.sleep(2300);
        AppRunner.idle();
        touch(record, MotionEvent.ACTION_UP, 100);

        assertTrue(AppRunner.waitFor(() -> !sentTo("RC:VcMsg", ChatSteps.pending(server, "u1002")).isEmpty(), 5000));
        List<JsonObject> voices = sentTo("RC:VcMsg", ChatSteps.pending(server, "u1002"));
        assertEquals(1, voices.size());
        JsonObject content = voices.get(0).getAsJsonObject("content");
        assertArrayEquals(voice, Base64.getMimeDecoder().decode(content.get("base64").getAsString()));
        assertEquals(2, content.get("duration").getAsInt());
        assertTrue(AppRunner.waitFor(() -> SGWMessage.Status.SEND_SUCCEED.equals(
                ChatSteps.adapter(chat).getData().get(ChatSteps.indexOf(chat, SGWMessage.Type.AUDIO, null)).getStatus()), 3000));
    }

    @Test
    public void photoTakenWithTheCameraIsUploadedAndSent() throws Exception {
        ChatSteps.DeviceMedia.install();
        ChattingActivity chat = ChatSteps.openChatWithLisi();

        chat.findViewById(R.id.multi_input_camera_btn).performClick();
        ShadowActivity.IntentForResult camera = shadowOf(chat).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // the camera app takes the picture into what it was given: the media store's uri of the app's file
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        ChatSteps.writeJpeg(ChatSteps.DeviceMedia.fileOf(output), 640, 480);
        shadowOf(chat).receiveResult(camera.intent, android.app.Activity.RESULT_OK, null);

        assertTrue(AppRunner.waitFor(() -> !sentTo("RC:ImgMsg", ChatSteps.pending(server, "u1002")).isEmpty(), 20000));
        String url = sentTo("RC:ImgMsg", ChatSteps.pending(server, "u1002")).get(0)
                .getAsJsonObject("content").get("imageUri").getAsString();
        int i = ChatSteps.indexOf(chat, SGWMessage.Type.IMAGE, null);
        assertTrue(i >= 0);
        File stored = ((com.lanravan.xzh.chat.bean.SGWImageMessageExtension) ChatSteps.adapter(chat).getData().get(i).getExtension()).getImageFile();
        try (InputStream in = new URL(url).openStream()) {
            assertTrue(Arrays.equals(Files.readAllBytes(stored.toPath()), ChatSteps.readAll(in)));
        }
    }

    private static void galleryHolds(String folder, int count) throws Exception {
        for (int i = 0; i < count; i++) {
            File picture = new File(org.robolectric.RuntimeEnvironment.getApplication().getCacheDir(), "DCIM/" + folder + "/IMG_" + i + ".jpg");
            ChatSteps.writeJpeg(picture, 64, 48);
            ChatSteps.DeviceMedia.pictures.add(new String[] {String.valueOf(ChatSteps.DeviceMedia.pictures.size() + 1), folder, folder, picture.getPath()});
        }
    }

    @Test
    public void photosPickedInAnAlbumAreEachSent() throws Exception {
        ChatSteps.DeviceMedia.install();
        galleryHolds("Camera", 10);
        galleryHolds("Screenshots", 2);
        ChattingActivity chat = ChatSteps.openChatWithLisi();

        chat.onOptionsItemSelected(new org.robolectric.fakes.RoboMenuItem(1));
        android.app.Activity gallery = ChatSteps.openForResult(chat);
        android.widget.GridView grid = (android.widget.GridView) gallery.findViewById(R.id.image_grid);
        assertEquals(12, grid.getAdapter().getCount());
        gallery.findViewById(R.id.sel_bucket).performClick();
        android.widget.ListView albums = (android.widget.ListView) shadowOf(gallery.getApplication()).getLatestPopupWindow().getContentView();
        for (int i = 0; i < albums.getCount(); i++) {
            if ("Camera".equals(((com.lanravan.xzh.gallery.ImageBucket) albums.getItemAtPosition(i)).bucketName)) {
                albums.performItemClick(null, i, i);
            }
        }
        assertEquals(10, grid.getAdapter().getCount());
        View[] cells = new View[10];
        for (int i = 0; i < 10; i++) {
            cells[i] = grid.getAdapter().getView(i, null, grid);
        }
        for (int i = 0; i < 9; i++) {
            cells[i].findViewById(R.id.check_img).performClick();
        }
        // a tenth is refused
        cells[9].findViewById(R.id.check_img).performClick();
        AppRunner.idle();
        assertEquals("最多选择9张图片", ShadowToast.getTextOfLatestToast());
        for (int i = 2; i < 9; i++) {
            cells[i].findViewById(R.id.check_img).performClick();
        }
        android.view.MenuItem send = ((android.support.v7.widget.Toolbar) gallery.findViewById(R.id.toolbar)).getMenu().findItem(R.id.send);
        assertEquals("发送(2/9)", send.getTitle().toString());
        gallery.onOptionsItemSelected(send);
        ChatSteps.handBack(chat, gallery);

        assertTrue(AppRunner.waitFor(() -> sentTo("RC:ImgMsg", ChatSteps.pending(server, "u1002")).size() == 2, 20000));
        assertTrue(AppRunner.waitFor(() -> ChatSteps.shown(chat).stream().filter(m -> SGWMessage.Type.IMAGE.equals(m.getType())
                && SGWMessage.Status.SEND_SUCCEED.equals(m.getStatus())).count() == 2, 5000));
    }

    @Test
    public void aMessageThatFailedIsResentAfterConfirmation() throws Exception {
        ChattingActivity chat = ChatSteps.openChatWithLisi();
        server.pause();
        ChatSteps.send(chat, "网络断了吗");
        // retried every second, then marked failed
        assertTrue(ChatSteps.waitClock(() -> SGWMessage.Status.SEND_FAILED.equals(
                ChatSteps.adapter(chat).getData().get(ChatSteps.indexOf(chat, SGWMessage.Type.TXT, "网络断了吗")).getStatus()), 10000));
        server.resume();
        String failedId = ChatSteps.adapter(chat).getData().get(ChatSteps.indexOf(chat, SGWMessage.Type.TXT, "网络断了吗")).getMsgId();

        View failedMark = ChatSteps.row(chat, ChatSteps.indexOf(chat, SGWMessage.Type.TXT, "网络断了吗")).findViewById(R.id.sendFailed);
        assertEquals(View.VISIBLE, failedMark.getVisibility());
        failedMark.performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertNotNull(SGWChatDB.getInstance().getMessage(failedId));

        failedMark.performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(chat.getString(R.string.confirm_re_send_message), shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        assertTrue(ChatSteps.waitSent(chat, "网络断了吗"));
        assertTrue(SGWChatDB.getInstance().getMessage(failedId) == null);
        assertFalse(failedId.equals(ChatSteps.adapter(chat).getData().get(ChatSteps.indexOf(chat, SGWMessage.Type.TXT, "网络断了吗")).getMsgId()));
        assertEquals("网络断了吗", sentTo("RC:TxtMsg", ChatSteps.pending(server, "u1002")).get(0).getAsJsonObject("content").get("content").getAsString());
    }
}
