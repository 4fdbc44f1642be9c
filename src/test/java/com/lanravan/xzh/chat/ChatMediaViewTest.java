/*
 * Drives received-media flows in the chat screen end to end. A peer sends a picture or a voice
 * message, the test waits for it in the message list, and then it opens, saves or plays it. The
 * private helpers turn gestures into events: longPress sends a touch-down, advances the main
 * looper clock one second, then sends the matching touch-up, and press clicks a dialog button and
 * idles. The picture tests start the pager the chat requested through ChatSteps.openForResult, and
 * they read SGWChatDB to see whether the original was fetched. The voice test runs AudioService
 * itself, after it registers clip details with ShadowMediaPlayer.
 */
package com.lanravan.xzh.chat;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lanravan.xzh.AppCase;
import com.lanravan.xzh.AppRunner;
import com.lanravan.xzh.R;
import com.lanravan.xzh.activity.ChattingActivity;
import com.lanravan.xzh.activity.ImagePagerActivity;
import com.lanravan.xzh.chat.bean.SGWAudioMessageExtension;
import com.lanravan.xzh.chat.bean.SGWImageMessageExtension;
import com.lanravan.xzh.chat.bean.SGWMessage;
import com.lanravan.xzh.gallery.Device;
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
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * View a received picture and save it, play a received voice message. The media
 * player is a device: Robolectric's ShadowMediaPlayer plays the clip for AudioService.
 */
public class ChatMediaViewTest extends AppCase {

    /**
     * Both events carry the same down time, and the up's event time is 1000 ms later. The main
     * looper clock is advanced between them, so delayed work posted by the down event runs while
     * the finger is still down, as in a real long press.
     */
    private static void longPress(ImageView image) {
        long down = SystemClock.uptimeMillis();
        image.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10, 10, 0));
        ChatSteps.clock(1000);
        image.dispatchTouchEvent(MotionEvent.obtain(down, down + 1000, MotionEvent.ACTION_UP, 10, 10, 0));
        AppRunner.idle();
    }

    /**
     * Drains the main looper after the click, so the effects of the button (dismissal, toasts,
     * files) are in place before the next assertion.
     */
    private static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        AppRunner.idle();
    }

    /**
     * Index is an adapter index, and ChatSteps.row maps it to the visible child or builds the row.
     * The first child of the imageDisplayer is clicked, which makes the chat start a screen for a
     * result. openForResult launches that screen and stores the request for a later handBack.
     */
    private static Activity openPicture(ChattingActivity chat, int index) throws Exception {
        ((ViewGroup) ChatSteps.row(chat, index).findViewById(R.id.imageDisplayer)).getChildAt(0).performClick();
        return ChatSteps.openForResult(chat);
    }

    /**
     * Reads the message back from the shared database rather than from the adapter's copy. A
     * non-null image file there means the original picture has been downloaded.
     */
    private static boolean fetched(String msgId) {
        return ((SGWImageMessageExtension) SGWChatDB.getInstance().getMessage(msgId).getExtension()).getImageFile() != null;
    }

    /**
     * An 800x600 JPEG is sent to u1001 and opened in the pager. The first long press is declined
     * and the second is confirmed. Only the confirmed save writes a file, sends a media-scanner
     * broadcast, shows a toast and closes the pager.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // saving decodes the picture with ImageDecoder
    public void aReceivedPictureOpensFullSizeAndIsSavedAfterConfirmation() throws Exception {
        Device.install();
        ChattingActivity chat = ChatSteps.openChatWithLisi();
        File photo = new File(chat.getCacheDir(), "site.jpg");
        ChatSteps.writeJpeg(photo, 800, 600);
        new ChatSteps.Peer("lisi", "123456").sendPicture("u1001", photo);
        // A null body matches an IMAGE message with any body. The wait allows up to 20000 ms for
        // the message to arrive.
        assertTrue(AppRunner.waitFor(() -> ChatSteps.message(chat, SGWMessage.Type.IMAGE, null) != null, 20000));
        String msgId = ChatSteps.message(chat, SGWMessage.Type.IMAGE, null).getMsgId();

        Activity pager = openPicture(chat, ChatSteps.indexOf(chat, SGWMessage.Type.IMAGE, null));
        assertEquals(ImagePagerActivity.class, pager.getClass());
        // the original is fetched from the file server
        assertTrue(AppRunner.waitFor(() -> fetched(msgId), 10000));
        // A byte-for-byte comparison, so the fetched original must equal the file that was sent.
        assertTrue(ChatSteps.sameContent(photo, ((SGWImageMessageExtension) SGWChatDB.getInstance().getMessage(msgId).getExtension()).getImageFile()));

        // Finds the pager's page view tagged 0 and presses that image.
        ImageView image = (ImageView) pager.findViewById(R.id.pager).findViewWithTag(0);
        longPress(image);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(pager.getString(R.string.chat_image_long_click_saved), shadowOf(ask).getMessage().toString());
        press(ask, DialogInterface.BUTTON_NEGATIVE);
        // Choosing the negative button must leave the pager open, with nothing saved.
        assertFalse(pager.isFinishing());

        longPress(image);
        // The second long press must build a new dialog, not bring back the one that was
        // dismissed.
        assertNotSame(ask, ShadowAlertDialog.getLatestAlertDialog());
        press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(pager.getString(R.string.chat_image_saved_success), ShadowToast.getTextOfLatestToast());
        // Only files ending in .jpg in the files directory are counted, so exactly one means a
        // single save.
        File[] saved = pager.getFilesDir().listFiles((d, n) -> n.endsWith(".jpg"));
        assertEquals(1, saved.length);
        assertTrue(saved[0].length() > 0);
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream().anyMatch(i ->
                Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(i.getAction()) && ("file://" + saved[0]).equals(i.getDataString())));
        assertTrue(pager.isFinishing());
    }

    /**
     * Two pictures of different sizes are sent, 900x500 first and then 400x720. The test backs out
     * of the pager opened on the second, reopens on the first and saves it. The saved file's
     * dimensions show which picture was written.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // saving and the size check decode the pictures
    public void savingTheFirstOfTwoPicturesSavesThatPicture() throws Exception {
        Device.install();
        ChattingActivity chat = ChatSteps.openChatWithLisi();
        ChatSteps.Peer lisi = new ChatSteps.Peer("lisi", "123456");
        File wide = new File(chat.getCacheDir(), "wide.jpg");
        ChatSteps.writeJpeg(wide, 900, 500);
        lisi.sendPicture("u1001", wide);
        assertTrue(AppRunner.waitFor(() -> ChatSteps.message(chat, SGWMessage.Type.IMAGE, null) != null, 20000));
        String first = ChatSteps.message(chat, SGWMessage.Type.IMAGE, null).getMsgId();
        File tall = new File(chat.getCacheDir(), "tall.jpg");
        ChatSteps.writeJpeg(tall, 400, 720);
        lisi.sendPicture("u1001", tall);
        // indexOf returns the last IMAGE match, so the id changes only once the second picture has
        // arrived.
        assertTrue(AppRunner.waitFor(() -> !first.equals(ChatSteps.message(chat, SGWMessage.Type.IMAGE, null).getMsgId()), 20000));
        String second = ChatSteps.message(chat, SGWMessage.Type.IMAGE, null).getMsgId();

        // opening the second fetches both originals; back in the chat, the first is opened
        Activity pager = openPicture(chat, ChatSteps.indexOf(chat, SGWMessage.Type.IMAGE, null));
        assertTrue(AppRunner.waitFor(() -> fetched(first) && fetched(second), 10000));
        // Back closes the pager. handBack then gives its result to the chat using the request
        // stored by the openForResult that opened it, so the two calls must stay in this order.
        pager.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        ChatSteps.handBack(chat, pager);
        int index = 0;
        // A linear search for the first picture's adapter index. If that message were not in the
        // data, get would run past the end and throw.
        while (!first.equals(ChatSteps.adapter(chat).getData().get(index).getMsgId())) {
            index++;
        }
        pager = openPicture(chat, index);
        longPress((ImageView) pager.findViewById(R.id.pager).findViewWithTag(0));
        press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        File[] saved = pager.getFilesDir().listFiles((d, n) -> n.endsWith(".jpg"));
        assertEquals(1, saved.length);
        // With inJustDecodeBounds set, decodeFile fills in only outWidth and outHeight and reads
        // no pixels.
        BitmapFactory.Options size = new BitmapFactory.Options();
        size.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(saved[0].getPath(), size);
        // 900x500 matches the first, wide picture. The second picture would give 400x720.
        assertEquals(900, size.outWidth);
        assertEquals(500, size.outHeight);
    }

    /**
     * A voice clip of 3 seconds arrives. Tapping it requests AudioService with the message id and
     * a local file path, and the test then runs the service. Running the service plays the clip
     * through the speaker and sets the listen status. A second tap stops the service.
     */
    @Test
    public void aReceivedVoiceMessagePlaysAndIsMarkedListened() throws Exception {
        ChattingActivity chat = ChatSteps.openChatWithLisi();
        Application app = RuntimeEnvironment.getApplication();
        byte[] voice = "#!AMR\n voice of lisi".getBytes("UTF-8");
        ChatSteps.lisiSaysByVoice(server, voice, 3);
        assertTrue(AppRunner.waitFor(() -> ChatSteps.message(chat, SGWMessage.Type.AUDIO, null) != null, 20000));
        String msgId = ChatSteps.message(chat, SGWMessage.Type.AUDIO, null).getMsgId();

        ChatSteps.row(chat, ChatSteps.indexOf(chat, SGWMessage.Type.AUDIO, null)).findViewById(R.id.audioDisplayer).performClick();
        // getNextStartedService takes the intent off the queue, so a later call returns the next
        // one.
        Intent play = shadowOf(app).getNextStartedService();
        assertEquals(AudioService.class.getName(), play.getComponent().getClassName());
        assertEquals(msgId, play.getStringExtra("msgId"));
        // The file named in the path extra must hold exactly the bytes that were sent
        // base64-encoded.
        assertTrue(Arrays.equals(voice, Files.readAllBytes(new File(play.getStringExtra("path")).toPath())));
        // the system runs the service; Robolectric's media player plays the clip
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(play.getStringExtra("path")), new ShadowMediaPlayer.MediaInfo(3000, 0));
        // Robolectric does not run started services by itself. This builds the service from the
        // captured intent and calls onStartCommand with flags 0 and startId 1.
        Robolectric.buildService(AudioService.class, play).create().startCommand(0, 1);
        assertTrue(AudioService.audioFlag);
        assertEquals(msgId, AudioService.msgId);
        // through the speaker, the default
        assertEquals(AudioManager.MODE_NORMAL, ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).getMode());
        AppRunner.idle();
        // The listen status is read from the database after idling, once the service's work on the
        // main looper has run.
        assertEquals(1, ((SGWAudioMessageExtension) SGWChatDB.getInstance().getMessage(msgId).getExtension()).getAudioListenStatus());

        // tapping the playing one stops it
        ChatSteps.row(chat, ChatSteps.indexOf(chat, SGWMessage.Type.AUDIO, null)).findViewById(R.id.audioDisplayer).performClick();
        Intent stop = shadowOf(app).getNextStoppedService();
        assertNotNull(stop);
        assertEquals(AudioService.class.getName(), stop.getComponent().getClassName());
    }
}
