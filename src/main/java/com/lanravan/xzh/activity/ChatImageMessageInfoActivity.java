/*
 * Shows one chat image full-screen, either from an original file already on disk or from the
 * thumbnail while the original downloads in the background and then replaces it. doOnCreate reads
 * the intent extras, binds the views and picks the path; the download callback stores the new
 * local path in the chat database and records that the conversation must refresh. onTouchEvent
 * turns raw gestures into close-on-tap, a save-to-gallery dialog on long press, or drag and zoom
 * calls on the ZoomImageView. The tap, click and back-key exits call backToChatting first, so the
 * caller receives the message id, the downloaded path and the refresh flag.
 */
package com.lanravan.xzh.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.lanravan.xzh.R;
import com.lanravan.xzh.chat.SGWChat;
import com.lanravan.xzh.chat.SGWChatDB;
import com.lanravan.xzh.chat.log.SGWLog;
import com.lanravan.xzh.chat.util.SGWHTTPUtil;
import com.lanravan.xzh.chat.util.SGWImageUtil;
import com.lanravan.xzh.common.SafeAsyncTask;
import com.lanravan.xzh.control.ZoomImageView;
import com.lanravan.xzh.utils.StringUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * <p/>
 * 查看图片
 * <p/>
 */
public class ChatImageMessageInfoActivity extends BaseActivity implements View.OnClickListener {

    // 原始放大图片
    private ZoomImageView mViewImageMessage;

    // 压缩的缩率图
    private Bitmap copmpressBitmap;

    // 原始图
    private Bitmap originBitmap;

    /**
     * Local path of the full image passed by the caller; when empty, the thumbnail is shown and
     * the original is fetched.
     */
    private String originalFilePath;

    /**
     * Thumbnail path from the caller; also the base from which the download target path is
     * derived.
     */
    private String thumbFilePath;

    private ProgressBar mProgressBar;

    private View mViewRlImg;

    /**
     * Raw screen coordinates of the single-finger press, compared on move and up to tell taps,
     * long presses and drags apart.
     */
    private float startX = 0;
    private float startY = 0;

    private float endX = 0;
    private float endY = 0;

    /**
     * Set on each single-finger press and cleared once the long-press dialog opens, so one held
     * gesture shows the dialog only once.
     */
    private boolean isLongPress = true;

    private String originalImageUrl;

    private String messageId;

    /**
     * Absolute movement since the press in pixels; 5 or less on both axes counts as holding still.
     */
    private float movedDistanceX;
    private float movedDistanceY;

    /**
     * 为false时表示原始图是本页下载的，返回聊天页面时需要刷新
     */
    private boolean isSendFromMe = true;

    /**
     * Set only after a successful download and returned to the caller as originalImagePath; stays
     * null when the original was already local.
     */
    private String filePath;

    @Override
    protected void doOnCreate(Bundle savedInstanceState) {
        super.doOnCreate(savedInstanceState);
        initTransferData();
        initView();

        // The extras and views must be set up before either branch reads the paths or touches the
        // views.
        if (!StringUtil.isEmpty(originalFilePath)) {
            // 本地已有原始图，直接显示
            originBitmap = SGWImageUtil.getBitmapFromFile(originalFilePath, 921600, 50);
            originBitmap = SGWImageUtil.rotateBitmapByDegree(originBitmap,
                    SGWImageUtil.getBitmpDegree(originalFilePath));
            mViewImageMessage.setImageBitmap(originBitmap);
            mProgressBar.setVisibility(View.INVISIBLE);
            isSendFromMe = true;
        } else {
            // 如果没有原始文件，显示压缩图
            // 压缩略缩图
            copmpressBitmap = SGWImageUtil.getBitmapFromFile(thumbFilePath);
            mViewImageMessage.setImageBitmap(copmpressBitmap);
            // 由缩略图路径推出原始图的保存路径
            String originFilePath = thumbFilePath;

            // Example: "/img/a.thumb.jpg" becomes "/img/a.jpg", while "/img/a.jpg" becomes
            // "/img/a.jpg.original"; a ".thumb" at index 0 fails this test and takes the second
            // branch.
            if (originFilePath.indexOf(".thumb") > 0) {
                originFilePath = originFilePath.replace(".thumb", "");
            } else {
                originFilePath = originFilePath + ".original";
            }
            // The spinner stays up until the download callback succeeds or fails.
            mProgressBar.setVisibility(View.VISIBLE);
            downLoadOriginPic(originalImageUrl, originFilePath);
        }
    }

    private void downLoadOriginPic(String originPhotoUrl, String originFilePath) {
        final String originImageUrl = originPhotoUrl;
        final String originFileUrl = originFilePath;

        // The file is fetched off the UI thread; the final copies above let the anonymous task
        // read the URL and target path.
        addAsyncTask(new SafeAsyncTask<String, Void, String>() {
            @Override
            protected String doInBackground(String... params) throws Exception {
                File imageFile = new File(originFileUrl);
                // The message carries a relative URL that is appended to the server's file root.
                String url = SGWChat.getWebUrlProvider().getFileRootUrl() + originImageUrl;
                SGWHTTPUtil.downloadFile(url, imageFile);
                return originFileUrl;
            }

            @Override
            protected void onSuccess(String path) throws Exception {
                // The path returned from the background work is the same originFileUrl, so the
                // downloaded file is decoded straight from disk. This decode is rotated by the
                // file's recorded orientation, like the local-file path in doOnCreate.
                originBitmap = SGWImageUtil.getBitmapFromFile(originFileUrl, 921600);
                originBitmap = SGWImageUtil.rotateBitmapByDegree(originBitmap,
                        SGWImageUtil.getBitmpDegree(originFileUrl));
                mViewImageMessage.setImageBitmap(originBitmap);
                mProgressBar.setVisibility(View.INVISIBLE);
                // Records the downloaded file against the message so a later view of it can take
                // the local-file branch.
                SGWChatDB.getInstance().updateImageMessageLocalPath(messageId, path);
                filePath = path;
                // Marks the image as fetched here, which makes backToChatting ask the chat screen
                // to refresh.
                isSendFromMe = false;
            }

            @Override
            protected void onException(Exception e) {
                // On failure the thumbnail stays on screen and filePath stays null, so the caller
                // receives no new path.
                SGWLog.w("File download failed.[file=" + originImageUrl + "]", e);
                mProgressBar.setVisibility(View.INVISIBLE);
            }
        }, new String[]{originPhotoUrl});
    }

    // 初始化控件
    private void initView() {
        mViewImageMessage = (ZoomImageView) findViewById(R.id.img_messageinfo);
        mProgressBar = (ProgressBar) findViewById(R.id.probar_picdowload);
        mViewRlImg = findViewById(R.id.rl_imginfo);
    }

    private void initTransferData() {
        Bundle mBundle = getIntent().getExtras();

        // 略缩图路径
        thumbFilePath = mBundle.getString("thumbFilePath");

        // 原始图路径
        originalFilePath = mBundle.getString("originalFilePath");

        // 原始图url
        originalImageUrl = mBundle.getString("originalImageUrl");

        // 当前图片的消息ID
        messageId = mBundle.getString("messageId");
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Masked actions let secondary-finger down and up events reach the pointer cases instead
        // of being read as first-finger events.
        switch (event.getActionMasked()) {
            // 第一个手指按下
            case MotionEvent.ACTION_DOWN:
                // 记录坐标(按下的座标)
                if (event.getPointerCount() == 1) {
                    startX = event.getRawX();
                    startY = event.getRawY();
                    isLongPress = true;
                }
                break;
            // 另一个手指按下
            case MotionEvent.ACTION_POINTER_DOWN:
                mViewImageMessage.pointerDown(event);
                break;
            // 非最后一个手指抬起
            case MotionEvent.ACTION_POINTER_UP:
                mViewImageMessage.pointerUp(event);
                break;
            // 最后一个手指抬起
            case MotionEvent.ACTION_UP:
                mViewImageMessage.actionUp(event);
                // 记录坐标(离开点的座标)
                if (event.getPointerCount() == 1) {
                    endX = event.getRawX();
                    endY = event.getRawY();
                    // 得到移动距离
                    movedDistanceX = Math.abs(endX - startX);
                    movedDistanceY = Math.abs(endY - startY);

                    // A gesture that lasted under 300 ms and moved at most 5 pixels on each axis
                    // is a tap and closes the viewer; for example, a release 3 px right of the
                    // press after 120 ms closes it, while one 8 px away does not.
                    if (event.getEventTime() - event.getDownTime() < 300) {
                        if (movedDistanceX <= 5 && movedDistanceY <= 5) {
                            backToChatting();
                            finish();
                        }
                    }

                }
                // With the start point cleared, a later move that has no fresh single-finger press
                // measures its distance from the screen origin.
                startX = 0;
                startY = 0;
                break;
            // 移动：单指拖动或长按，双指缩放
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() == 1) {
                    endX = event.getRawX();
                    endY = event.getRawY();
                    // 得到移动距离
                    movedDistanceX = Math.abs(endX - startX);
                    movedDistanceY = Math.abs(endY - startY);
                    // Holding still for more than 300 ms is a long press; the case breaks out
                    // before any drag, whether or not the dialog was already shown.
                    if (movedDistanceX <= 5 && movedDistanceY <= 5
                            && event.getEventTime() - event.getDownTime() > 300) {
                        if (isLongPress) {
                            imgLongClick();
                            isLongPress = false;
                            break;
                        }
                        break;
                    }
                    // Only motion beyond the 5-pixel threshold is passed on as a drag, so small
                    // jitter during a tap does not move the image.
                    if (movedDistanceX > 5 || movedDistanceY > 5) {
                        mViewImageMessage.dragState(event);
                    }
                } else if (event.getPointerCount() == 2) {
                    // Two fingers are passed to the view for pinch zoom; three or more are ignored
                    // here.
                    mViewImageMessage.zoomState(event);
                }
                break;
        }

        // Returning true for every event keeps the following move and up events coming to this
        // handler.
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_imginfo:
            case R.id.img_messageinfo:
                backToChatting();
                finish();
                break;
        }
    }

    private void backToChatting() {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        // The flag is inverted: the chat screen should refresh only when the original was
        // downloaded in this viewer.
        bundle.putBoolean("needRefresh", !isSendFromMe);
        bundle.putString("messageId", messageId);
        bundle.putString("originalImagePath", filePath);
        intent.putExtras(bundle);
        // Result code 200 with the extras above; it is set before each finish call so the caller
        // can read it when the viewer closes.
        setResult(200, intent);
    }

    @Override
    protected int getContentViewId() {
        return R.layout.chat_image_message_info;
    }

    /*
     * 页面结束时处理：释放位图
     */
    @Override
    protected void doOnDestroy() {
        super.doOnDestroy();
        // Both bitmaps are recycled and dropped when the screen is destroyed; any later use of
        // them would fail.
        if (originBitmap != null) {
            originBitmap.recycle();
            originBitmap = null;
        }

        if (copmpressBitmap != null) {
            copmpressBitmap.recycle();
            copmpressBitmap = null;
        }
    }

    /**
     * Asks whether to save the shown image, preferring the full image and falling back to the
     * thumbnail while no full image has loaded; always returns true.
     */
    public boolean imgLongClick() {
        new AlertDialog.Builder(this)
                .setTitle(getResources().getString(R.string.news_context_select))
                .setMessage(getResources().getString(R.string.chat_image_long_click_saved))
                .setPositiveButton(
                        getResources().getString(R.string.ok),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // 保存图片到相册
                                if (null != originBitmap) {
                                    saveImageToGallery(originBitmap);
                                } else {
                                    saveImageToGallery(copmpressBitmap);
                                }
                            }
                        })
                .setNegativeButton(getResources().getString(R.string.cancel),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        }).show().setCanceledOnTouchOutside(true);
        return true;
    }

    public void saveImageToGallery(Bitmap bmp) {

        // The current time in milliseconds forms the file name, so saves made in different
        // milliseconds do not overwrite each other.
        String fileName = System.currentTimeMillis() + ".jpg";
        FileOutputStream fos = null;
        try {
            fos = openFileOutput(fileName, Context.MODE_PRIVATE);
            // A false return from compress is turned into an IOException so it takes the same
            // early return as write errors, skipping the gallery insert and the toast.
            if (!bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos)) {
                throw new IOException("Bitmap compress failed.");
            }
            fos.flush();
            fos.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return;
        } catch (IOException e) {
            e.printStackTrace();
            return;
        } finally {
            // Closes the stream on every path, including the early returns above.
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // openFileOutput writes into the app's private files directory, so the same name locates
        // the written file there.
        File file = new File(getApplicationContext().getFilesDir(), fileName);
        try {
            // insertImage copies the file into the media store; a failure is only logged, and the
            // broadcast and toast still follow.
            MediaStore.Images.Media.insertImage(getContentResolver(),
                    file.getAbsolutePath(), fileName, null);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                Uri.parse("file://" + file.getAbsolutePath())));

        Toast.makeText(getApplicationContext(),
                R.string.chat_image_saved_success, Toast.LENGTH_LONG).show();

        // Saving ends the viewer directly; backToChatting is not called on this route.
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // The back key is consumed here so the result is set before closing, instead of the
            // default handling.
            case KeyEvent.KEYCODE_BACK:
                backToChatting();
                finish();
                return true;

            default:
                return super.onKeyDown(keyCode, event);
        }
    }
}
