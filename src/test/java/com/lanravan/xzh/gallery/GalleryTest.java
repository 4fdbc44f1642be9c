/*
 * Drives the album, full-screen viewer, square crop, upload review and video player screens
 * through Robolectric, the way a user would reach them. Each picture test first installs a fresh,
 * empty Device store and seeds it with generated JPEGs whose timestamps rise by fixed steps, so
 * newest-first orders are known in advance. Screens are reached by an action followed by
 * AppRunner.follow, and results go back with Ui.returnResult. Gestures are built as raw
 * MotionEvents by finger, sent in batches by touch, and combined into a pinch by pinchOut. The web
 * field is set by photoUpload and read again at the end of the upload test, and the album's picks
 * live in ImageGridAdapter's static map.
 */
package com.lanravan.xzh.gallery;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.InputDevice;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.google.gson.JsonParser;

import com.lanravan.xzh.AppCase;
import com.lanravan.xzh.AppRunner;
import com.lanravan.xzh.R;
import com.lanravan.xzh.activity.AddPhotoActivity;
import com.lanravan.xzh.activity.ChatImageMessageInfoActivity;
import com.lanravan.xzh.activity.GalleryActivity;
import com.lanravan.xzh.activity.ImageGridActivity;
import com.lanravan.xzh.activity.ShearPictureActivity;
import com.lanravan.xzh.chat.SGWChatDB;
import com.lanravan.xzh.chat.bean.Photo;
import com.lanravan.xzh.settings.Ui;
import com.lanravan.xzh.utils.VideoPlayer;
import com.lanravan.xzh.web.Engine;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import static com.lanravan.xzh.forms.ReportSteps.home;
import static com.lanravan.xzh.forms.ReportSteps.openTile;
import static com.lanravan.xzh.forms.ReportSteps.rows;
import static com.lanravan.xzh.forms.ReportSteps.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The device's albums, a picture full screen, the square crop and the photos chosen
 * for upload, the app's video player. The pictures are files on the phone that its media store (Device) lists; the photo
 * screen is reached as users reach it: Home ▸ 我要支持 ▸ the page's "上传照片" (its script calls
 * the app's JS bridge, which the test calls: Robolectric's WebView runs no JavaScript).
 */
@Config(shadows = Engine.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GalleryTest extends AppCase {

    /** 1 June 2024, 9:00: the first picture is taken then, each later one a minute on. */
    private static final long T0 = 1717203600000L;

    /** The 我要支持 page. */
    private Activity web;

    /** zhangsan: Home ▸ 我要支持 ▸ "上传照片" of his support project 3002. */
    private Activity photoUpload() throws Exception {
        // The page is kept in the field so that a test can later hand the photo screen's result
        // back to it and read the page once more.
        web = openTile(home("zhangsan"), R.string.i_support);
        // This stands in for the page's script, since no JavaScript runs: the bridge method
        // uploadSupportData is called for project 3002 on behalf of the loaded page.
        Ui.callPage(web, "uploadSupportData", Engine.call(Engine.of(web).load(), "uploadSupportData", "3002"));
        // Waits up to 1000 ms for the activity that the bridge call starts.
        Activity photos = AppRunner.follow(web, 1000);
        assertTrue(photos instanceof AddPhotoActivity);
        return photos;
    }

    /** The photo screen's last cell ▸ "从相册选择". */
    private static ImageGridActivity album(Activity photos) throws Exception {
        GridView cells = (GridView) photos.findViewById(R.id.gridview);
        // The add cell is always the last one: with n photos chosen the grid holds n + 1 cells, as
        // the upload test's 3 photos and 4 cells show.
        int add = cells.getCount() - 1;
        cells.performItemClick(cells.getAdapter().getView(add, null, cells), add, add);
        // Item 1 of the chooser dialog is the album choice.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        return (ImageGridActivity) AppRunner.follow(photos, 500);
    }

    private static GridView grid(Activity album) {
        return (GridView) album.findViewById(R.id.image_grid);
    }

    private static void tick(GridView grid, int position) {
        // The check box belongs to a cell built fresh with no recycled view, so state is read back
        // through the adapter or toasts rather than from any on-screen cell; idle lets the work
        // the click posts finish.
        grid.getAdapter().getView(position, null, grid).findViewById(R.id.check_img).performClick();
        AppRunner.idle();
    }

    private static MenuItem menu(Activity screen, int id) {
        return ((Toolbar) screen.findViewById(R.id.toolbar)).getMenu().findItem(id);
    }

    private static void tapPicture(GridView grid, int position) {
        // The position doubles as the item id.
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
        AppRunner.idle();
    }

    /** A touch event of one or more fingers (x, y pairs) at a time after the gesture began. */
    private static MotionEvent finger(int action, long ms, float... xy) {
        // Each pointer takes an x, y pair; an odd trailing value is ignored.
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] at = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            ids[i] = new MotionEvent.PointerProperties();
            // Ids follow the order of the pairs, so a pointer's index equals its id, which
            // pinchOut's index-1 actions rely on.
            ids[i].id = i;
            ids[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            at[i] = new MotionEvent.PointerCoords();
            at[i].x = xy[2 * i];
            at[i].y = xy[2 * i + 1];
            at[i].pressure = 1;
            at[i].size = 1;
        }
        // Down time is T0 and event time is T0 + ms, so detectors measure tap, long press and
        // fling durations from ms; meta state, buttons, device id, edge flags and flags are all 0,
        // and the precisions are 1.
        return MotionEvent.obtain(T0, T0 + ms, action, n, ids, at, 0, 0, 1, 1, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0);
    }

    private static void touch(Activity screen, MotionEvent... events) {
        for (MotionEvent e : events) {
            // Idle runs once after the whole batch, so any callbacks the events post run only
            // after the last event.
            screen.dispatchTouchEvent(e);
        }
        AppRunner.idle();
    }

    /** Two fingers 60 px apart at (x, y) spread to 960 px. */
    private static void pinchOut(Activity screen, float x, float y) {
        // Puts pointer index 1 into the action's index bits: 5 | 1 << 8 gives 261, the second
        // finger going down; the up action is built the same way.
        int second = MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        int secondUp = MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        // The first finger lands at x - 30, then the second joins at x + 30, 60 px apart.
        touch(screen, finger(MotionEvent.ACTION_DOWN, 0, x - 30, y), finger(second, 20, x - 30, y, x + 30, y));
        int ms = 20;
        // Half-distances from 90 to 480 widen the spread from 180 to 960 px; the move times are
        // 50, 80, 110, 140, 170 and 200 ms.
        for (int half : new int[] {90, 120, 180, 240, 360, 480}) {
            touch(screen, finger(MotionEvent.ACTION_MOVE, ms += 30, x - half, y, x + half, y));
        }
        // With ms at 200 after the loop, the second finger lifts at 230 ms and the first at 250
        // ms, both at ±480.
        touch(screen, finger(secondUp, ms + 30, x - 480, y, x + 480, y), finger(MotionEvent.ACTION_UP, ms + 50, x - 480, y));
    }

    /** Taps the text shown on the screen. */
    private static void tapText(Activity screen, String text) {
        ArrayList<View> found = new ArrayList<View>();
        screen.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        // Clicks the first match and throws if the text is not on screen.
        found.get(0).performClick();
        AppRunner.idle();
    }

    private static float[] matrix(ImageView image) {
        float[] values = new float[9];
        // getValues fills the 3×3 matrix row by row; callers index it with the Matrix constants.
        image.getImageMatrix().getValues(values);
        return values;
    }

    @Test
    public void browseTheAlbumsPickAtMostNineAndPreviewAPicture() throws Exception {
        // A fresh empty store for every test, so counts start at zero.
        Device.install();
        // Ten Camera pictures one minute apart (T0 + 60000 … T0 + 600000); the screenshot at T0 +
        // 3600000 is the newest of all.
        for (int i = 1; i <= 10; i++) {
            Device.photo("Camera", "IMG_0" + i + ".jpg", 64, 48, T0 + i * 60000L);
        }
        Device.photo("Screenshots", "Screenshot_01.jpg", 48, 64, T0 + 3600000L);
        ImageGridActivity album = album(photoUpload());

        // every picture, newest first; the albums, newest first, with their counts
        assertEquals(11, grid(album).getCount());
        assertEquals("确定(0/9)", menu(album, R.id.send).getTitle().toString());
        album.findViewById(R.id.sel_bucket).performClick();
        ListView albums = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // Albums are ordered by their newest picture, so Screenshots (an hour later) comes before
        // Camera.
        assertEquals(Arrays.asList("Screenshots (1)", "Camera (10)"), rows(albums));
        Ui.tapRow(albums, "Camera (10)");
        assertEquals(10, grid(album).getCount());

        // nine may be picked, the tenth is refused
        for (int i = 0; i < 10; i++) {
            // Ten ticks: the tenth brings the limit toast and leaves the count at 9.
            tick(grid(album), i);
        }
        assertEquals("最多选择9张图片", ShadowToast.getTextOfLatestToast());
        assertEquals("确定(9/9)", menu(album, R.id.send).getTitle().toString());

        // a tap previews the picture full screen
        tapPicture(grid(album), 0);
        Activity preview = AppRunner.follow(album, 500);
        assertTrue(preview instanceof ChatImageMessageInfoActivity);
        assertEquals(Device.pictures().get(1), preview.getIntent().getStringExtra("originalFilePath"));
        // A width of 64 shows the 64×48 picture was decoded at full size.
        assertEquals(64, ((android.graphics.drawable.BitmapDrawable) ((ImageView) preview.findViewById(R.id.img_messageinfo))
                .getDrawable()).getBitmap().getWidth());

        // the back key leaves the album and drops the picks
        preview.finish();
        // Sends a back-key press directly to the album.
        album.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN,
                android.view.KeyEvent.KEYCODE_BACK));
        assertTrue(album.isFinishing());
        // Leaving the album must empty the static map that holds the picks.
        assertTrue(com.lanravan.xzh.adapter.ImageGridAdapter.map.isEmpty());
    }

    @Test
    public void viewAPictureFullScreenZoomDragAndSaveItToTheGallery() throws Exception {
        Device.install();
        Device.photo("Camera", "IMG_01.jpg", 640, 480, T0);
        ImageGridActivity album = album(photoUpload());
        tapPicture(grid(album), 0);
        Activity viewer = AppRunner.follow(album, 500);
        ImageView image = (ImageView) viewer.findViewById(R.id.img_messageinfo);
        // The scale at which the 640×480 picture first fits the screen.
        float fitted = matrix(image)[Matrix.MSCALE_X];

        // The fingers spread 16-fold (60 to 960 px) around (160, 240); the check asks only for
        // more than double.
        pinchOut(viewer, 160, 240);
        float zoomed = matrix(image)[Matrix.MSCALE_X];
        assertTrue(zoomed > fitted * 2);
        float left = matrix(image)[Matrix.MTRANS_X];
        // The finger travels 90 px in all, yet the check expects only the 60 px between the two
        // MOVE events to appear as translation.
        touch(viewer, finger(MotionEvent.ACTION_DOWN, 0, 100, 200), finger(MotionEvent.ACTION_MOVE, 50, 130, 200),
                finger(MotionEvent.ACTION_MOVE, 100, 190, 200), finger(MotionEvent.ACTION_UP, 400, 190, 200));
        assertEquals(left + 60, matrix(image)[Matrix.MTRANS_X], 0.5);
        // A drag must not close the viewer, unlike the quick tap at the end.
        assertFalse(viewer.isFinishing());

        // a long press asks first; "cancel" keeps the gallery as it was
        MotionEvent[] longPress = {finger(MotionEvent.ACTION_DOWN, 0, 150, 250), finger(MotionEvent.ACTION_MOVE, 600, 152, 251),
            finger(MotionEvent.ACTION_UP, 700, 152, 251)};
        // Held for 700 ms while moving by only 2 and 1 px, so it counts as a long press rather
        // than a drag.
        touch(viewer, longPress);
        assertEquals(viewer.getString(R.string.chat_image_long_click_saved),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        Ui.tapDialog(viewer.getString(R.string.cancel));
        // Cancelling writes nothing: the store still lists only the original.
        assertEquals(1, Device.pictures().size());

        touch(viewer, longPress);
        Ui.tapDialog(viewer.getString(R.string.ok));
        assertEquals(viewer.getString(R.string.chat_image_saved_success), ShadowToast.getTextOfLatestToast());
        assertTrue(viewer.isFinishing());
        // the saved copy is the newest picture of the phone, in Pictures
        List<String> pictures = Device.pictures();
        assertEquals(2, pictures.size());
        // Index 0 is the copy, since its date is later than T0 and the store sorts by
        // DATE_MODIFIED DESC; its width of 640 shows the whole picture was written.
        assertEquals(640, BitmapFactory.decodeFile(pictures.get(0)).getWidth());
        assertTrue(pictures.get(0).contains("/Pictures/"));

        // a quick tap closes the viewer
        tapPicture(grid(album), 0);
        Activity again = AppRunner.follow(album, 500);
        // 100 ms with 1 px of movement counts as a tap, which closes the viewer.
        touch(again, finger(MotionEvent.ACTION_DOWN, 0, 150, 250), finger(MotionEvent.ACTION_UP, 100, 151, 250));
        assertTrue(again.isFinishing());
        // The viewer closes with result code 200.
        assertEquals(200, shadowOf(again).getResultCode());
    }

    @Test
    public void cutMyPortraitToASquareAfterMovingAndZooming() throws Exception {
        Device.install();
        Activity profile = Ui.open(Ui.settingsTab(), R.id.setting_portrait_layout);
        ListView rows = (ListView) profile.findViewById(R.id.myprofile_list);
        Ui.tapRow(rows, "头像");
        // Item 1 again opens the album.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Activity album = AppRunner.follow(profile, 500);
        // an empty phone: a notice instead of the grid, and the menu only cancels
        TextView tip = (TextView) album.findViewById(R.id.grid_tip);
        // The store is still empty here, so the notice shows and the grid is hidden.
        assertTrue(tip.isShown());
        assertEquals(album.getString(R.string.image_grid_empty), tip.getText().toString());
        assertEquals(View.GONE, grid(album).getVisibility());
        MenuItem cancel = menu(album, R.id.send);
        assertEquals(album.getString(R.string.cancel), cancel.getTitle().toString());
        // Cancel is the only menu action on an empty album; returning its result must start no
        // further screen.
        album.onOptionsItemSelected(cancel);
        Ui.returnResult(profile, album);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // Adds one 800×600 picture, left half red, before reopening the album.
        Device.photo("Camera", "IMG_01.jpg", 800, 600, T0);
        Ui.tapRow(rows, "头像");
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        album = AppRunner.follow(profile, 500);
        // Portrait mode hides the check boxes, since a tap chooses the picture directly.
        assertEquals(View.GONE, grid(album).getAdapter().getView(0, null, grid(album)).findViewById(R.id.check_img).getVisibility());
        // in the portrait mode a tap returns the picture at once
        tapPicture(grid(album), 0);
        Ui.returnResult(profile, album);
        Activity cut = AppRunner.follow(profile, 500);
        assertTrue(cut instanceof ShearPictureActivity);

        // zoom in, then drag the picture right: its left (red) end comes under the frame
        pinchOut(cut, 160, 240);
        touch(cut, finger(MotionEvent.ACTION_DOWN, 0, 20, 240), finger(MotionEvent.ACTION_MOVE, 50, 200, 240),
                finger(MotionEvent.ACTION_MOVE, 100, 600, 240), finger(MotionEvent.ACTION_UP, 150, 600, 240));
        cut.onOptionsItemSelected(menu(cut, R.id.shear_btn));
        byte[] square = Files.readAllBytes(new File(shadowOf(cut).getResultIntent().getStringExtra("filePath")).toPath());
        Bitmap portrait = BitmapFactory.decodeByteArray(square, 0, square.length);
        assertEquals(portrait.getWidth(), portrait.getHeight());
        // Samples the middle row at its left, centre and right; every sample must be red within
        // JPEG error (red > 200, blue < 60), so the whole square came from the red half.
        for (int x : new int[] {2, portrait.getWidth() / 2, portrait.getWidth() - 3}) {
            int pixel = portrait.getPixel(x, portrait.getHeight() / 2);
            assertTrue(Integer.toHexString(pixel), Color.red(pixel) > 200 && Color.blue(pixel) < 60);
        }
        Ui.returnResult(profile, cut);
        // Returning the square starts the portrait upload; its success toast may take up to 5 s.
        assertTrue(AppRunner.waitFor(() -> "头像上传成功".equals(ShadowToast.getTextOfLatestToast()), 5000));
    }

    @Test
    public void reviewThePhotosChosenForUploadDeleteOneAndUploadTheRest() throws Exception {
        Device.install();
        // Three 960×720 pictures, one minute apart.
        for (int i = 1; i <= 3; i++) {
            Device.photo("Camera", "IMG_0" + i + ".jpg", 960, 720, T0 + i * 60000L);
        }
        Activity photos = photoUpload();
        ImageGridActivity album = album(photos);
        for (int i = 0; i < 3; i++) {
            tick(grid(album), i);
        }
        // The send item confirms the three picks.
        album.onOptionsItemSelected(menu(album, R.id.send));
        Ui.returnResult(photos, album);
        GridView cells = (GridView) photos.findViewById(R.id.gridview);
        // 3 chosen photos plus the add cell; the photo screen fills its grid asynchronously, hence
        // the wait.
        assertTrue(AppRunner.waitFor(() -> cells.getCount() == 4, 5000));
        // The order of this list is reused below to say which photos remain after the delete.
        List<Photo> chosen = SGWChatDB.getAllPhotoInformation("1");
        assertEquals(3, chosen.size());

        // Cell 1 is the second photo, so the counter reads 2/3.
        tapPicture(cells, 1);
        Activity gallery = AppRunner.follow(photos, 500);
        assertTrue(gallery instanceof GalleryActivity);
        assertEquals("2/3", text(gallery, R.id.cur_pic_num));
        ((ViewPager) gallery.findViewById(R.id.galleryViewPaper)).setCurrentItem(2);
        assertEquals("3/3", text(gallery, R.id.cur_pic_num));

        // The third photo's path is kept before deletion so its files can be checked afterwards.
        String third = chosen.get(2).getPicturePath();
        tapText(gallery, "删除");
        assertEquals("已删除", ShadowToast.getTextOfLatestToast());
        assertEquals("2/2", text(gallery, R.id.cur_pic_num));
        assertFalse(new File(third).exists());
        // The photo's _compress.jpg copy must be removed along with it.
        assertFalse(new File(third.replace(".jpg", "_compress.jpg")).exists());
        List<String> left = new ArrayList<String>();
        for (Photo p : SGWChatDB.getAllPhotoInformation("1")) {
            left.add(p.getPicturePath());
        }
        // The two remaining photos keep their original order.
        assertEquals(Arrays.asList(chosen.get(0).getPicturePath(), chosen.get(1).getPicturePath()), left);

        tapText(gallery, "返回");
        Ui.returnResult(photos, gallery);
        // Two photos plus the add cell once the gallery's result is back.
        assertTrue(AppRunner.waitFor(() -> cells.getCount() == 3, 5000));

        photos.findViewById(R.id.upload).performClick();
        // Uploading goes to the server, so the wait allows up to 10 s.
        assertTrue(AppRunner.waitFor(() -> photos.getString(R.string.pic_upload_sucess).equals(ShadowToast.getTextOfLatestToast()), 10000));
        Ui.returnResult(web, photos);
        // The page, loaded again, reports the two photos left after the delete.
        assertTrue(Engine.of(web).load().contains("已上传照片2张"));
    }

    /** Uploads a clip to the file server as lisi's chat does; returns its path there. */
    private static String lisiUploadsAVideo(byte[] clip) throws Exception {
        // Logs in for a token, which the video upload form must carry.
        String token = new JsonParser().parse(Ui.http("http://api.example:7788/xzhweb/interface/login", "loginId", "lisi",
                "password", "123456", "comId", "xzh", "clientType", "0")).getAsJsonObject().get("token").getAsString();
        RequestBody form = new MultipartBody.Builder().setType(MultipartBody.FORM).addFormDataPart("token", token)
                .addFormDataPart("ownerId", "u1002").addFormDataPart("video_name", "site.3gp")
                .addFormDataPart("video_data", "site.3gp", RequestBody.create(MediaType.parse("video/3gpp"), clip)).build();
        // Posts the clip as a multipart form; the reply's video_url is the server path that a
        // video message would carry.
        try (Response reply = new OkHttpClient().newCall(new Request.Builder().url("http://api.example:7788/videoManager.do").post(form).build()).execute()) {
            return new JsonParser().parse(reply.body().string()).getAsJsonObject().get("video_url").getAsString();
        }
    }

    /**
     * utils.VideoPlayer is an orphan (video messages now open the system player and the IM
     * never delivers one), so after logging in it is started with the extras a video message gives it.
     */
    @Test
    public void playAReceivedVideoAfterDownloadingItAndMyOwnAtOnce() throws Exception {
        // Logs in first, so the player runs with a session.
        home("zhangsan");
        // The bytes are not a real video; the test only compares them with the downloaded file.
        byte[] clip = "3gp clip of the site visit".getBytes("UTF-8");
        String path = lisiUploadsAVideo(clip);
        Intent received = new Intent(RuntimeEnvironment.getApplication(), VideoPlayer.class).putExtra("videoPath", path)
                .putExtra("messageId", "m-video-1").putExtra("isSentFromMe", false);
        Activity player = AppRunner.start(received);
        VideoView video = (VideoView) player.findViewById(R.id.videoView);
        // The path is set only after the download ends, hence the wait.
        assertTrue(AppRunner.waitFor(() -> shadowOf(video).getVideoPath() != null, 5000));
        // The downloaded file must match the uploaded bytes exactly.
        assertTrue(Arrays.equals(clip, Files.readAllBytes(new File(shadowOf(video).getVideoPath()).toPath())));
        assertEquals(ShadowVideoView.START, shadowOf(video).getCurrentVideoState());
        assertEquals(View.GONE, player.findViewById(R.id.pb_download).getVisibility());
        assertEquals(View.VISIBLE, video.getVisibility());

        // the media controls seek to 12 s; leaving the screen and coming back goes on from there
        video.seekTo(12000);
        // Seeking to 0 while paused shows that resuming restores the 12 s position the pause kept,
        // rather than the view's current one.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(player);
        video.seekTo(0);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(player);
        assertEquals(12000, video.getCurrentPosition());
        assertTrue(video.isPlaying());

        // a video no longer on the server: the download fails and says so
        Activity gone = AppRunner.start(new Intent(received).putExtra("videoPath", path + ".missing"));
        assertTrue(AppRunner.waitFor(() -> gone.findViewById(R.id.txt_tips).getVisibility() == View.VISIBLE, 5000));
        // A failed download leaves the video without a path.
        assertNull(shadowOf((VideoView) gone.findViewById(R.id.videoView)).getVideoPath());

        // my own video plays from its file at once
        File mine = new File(player.getFilesDir(), "mine.3gp");
        Files.write(mine.toPath(), clip);
        Activity own = AppRunner.start(new Intent(received).putExtra("videoPath", mine.getPath()).putExtra("isSentFromMe", true));
        assertEquals(mine.getPath(), shadowOf((VideoView) own.findViewById(R.id.videoView)).getVideoPath());
        assertEquals(View.GONE, own.findViewById(R.id.pb_download).getVisibility());
    }
}
