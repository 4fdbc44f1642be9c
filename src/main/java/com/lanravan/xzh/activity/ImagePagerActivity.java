/*
 * Pages full-screen through the chat image messages passed as "imageList", opening at "position".
 * A page with a local original shows it directly; otherwise it shows the thumbnail while the
 * original is downloaded in the background to a path derived from the thumbnail's, and that path
 * is then recorded against the message in the chat database. Tapping a picture or pressing back
 * closes the viewer with result 200 and a "needRefresh" flag, set once any page has needed a
 * download. A long press offers to save the shown picture to the system gallery and then closes
 * the viewer.
 */
package com.lanravan.xzh.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.lanravan.xzh.R;
import com.lanravan.xzh.chat.SGWChatDB;
import com.lanravan.xzh.chat.bean.ImageMessage;
import com.lanravan.xzh.chat.log.SGWLog;
import com.lanravan.xzh.chat.util.SGWHTTPUtil;
import com.lanravan.xzh.chat.util.SGWImageUtil;
import com.lanravan.xzh.common.SafeAsyncTask;
import com.lanravan.xzh.control.HackyViewPager;
import com.lanravan.xzh.photoview.PhotoViewAttacher;
import com.lanravan.xzh.utils.StringUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class ImagePagerActivity extends BaseActivity {

    private HackyViewPager pager;
    private int pagerPosition;
    private List<View> listViews = new ArrayList<View>();
    private ArrayList<ImageMessage> list = new ArrayList<ImageMessage>();
    private LayoutInflater inflater;
    /**
     * Set true by instantiateItem when a page has no local original, and sent back as
     * "needRefresh".
     */
    private boolean isSendFromMe = false;

    @Override
    protected void doOnCreate(Bundle savedInstanceState) {
        super.doOnCreate(savedInstanceState);
        // Both extras are expected; without "imageList" the list is null and the loop below fails
        // on size().
        pagerPosition = getIntent().getExtras().getInt("position", 0);
        list = (ArrayList<ImageMessage>) getIntent().getExtras().getSerializable("imageList");


        pager = (HackyViewPager) findViewById(R.id.pager);
        inflater = LayoutInflater.from(this);
        // One view is inflated per message up front; the adapter reuses them by index instead of
        // inflating per page.
        for (int i = 0; i < list.size(); i++) {
            View view = inflater.inflate(R.layout.image_detail_fragment, null);
            listViews.add(view);
        }
        ImagePagerAdapter mAdapter = new ImagePagerAdapter(list, listViews);
        pager.setAdapter(mAdapter);
        pager.setOffscreenPageLimit(0);
        // Set after the adapter so the requested index is within the page count.
        pager.setCurrentItem(pagerPosition);
    }

    @Override
    protected void doOnDestroy() {
        super.doOnDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {//按下返回键强制刷新
            case KeyEvent.KEYCODE_BACK:
                // Back reports whether a download happened, using the same result code 200 as a
                // photo tap; other keys go to the base class.
                Intent intent = new Intent();
                intent.putExtra("needRefresh", isSendFromMe);
                setResult(200, intent);
                finish();
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }

    }

    @Override
    protected int getContentViewId() {
        return R.layout.image_detail_pager;
    }

    /**
     * Decodes bitmaps from local file paths on the calling thread, keeping them by path behind
     * soft references.
     */
    public static class AsyncImageLoader {
        private LinkedHashMap<String, SoftReference<Bitmap>> imageCache = new LinkedHashMap<String, SoftReference<Bitmap>>();

        public AsyncImageLoader() {

        }

        public Bitmap loadDrawable(final String imageUrl) {
            clearCache();
            Bitmap result = null;
            if (imageCache.containsKey(imageUrl)) {
                SoftReference<Bitmap> softReference = imageCache.get(imageUrl);
                result = softReference.get();
            } else {
                Bitmap bm = null;
                try {
                    bm = SGWImageUtil.getBitmapFromFile(imageUrl, 921600);
                    imageCache.put(imageUrl, new SoftReference<Bitmap>(bm));
                } catch (Exception e) {

                }
                result = (bm != null) ? bm : null;
            }
            return result;
        }

        public void clearCache() {
            if (imageCache.size() > 3) {
                imageCache.remove(imageCache.keySet().iterator().next());
            }
            imageCache.clear();
        }
    }

    /**
     * The view, bitmap, attacher and path fields hold whichever page was instantiated last, since
     * all pages share this one adapter.
     */
    private class ImagePagerAdapter extends PagerAdapter {
        private List<View> Viewlist;
        private ArrayList<ImageMessage> list = new ArrayList<ImageMessage>();
        private ImageView mImageView;
        private ProgressBar progressBar;
        private Bitmap originBitmap, copmpressBitmap;
        private AsyncImageLoader asyncImageLoader;
        private PhotoViewAttacher mAttacher;
        private String messageId;
        private String originalImageUrl;
        private String originalFilePath;
        private String thumbFilePath;
        public ImagePagerAdapter(ArrayList<ImageMessage> list, List<View> viewList) {
            this.list = list;
            this.Viewlist = viewList;
            asyncImageLoader = new AsyncImageLoader();
        }

        /**
         * Returning POSITION_NONE makes the pager rebuild every page whenever the data set is
         * reported changed.
         */
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        @Override
        public Object instantiateItem(final ViewGroup container, final int position) {

            // The pre-inflated view for this index is reused. The image is tagged with the Integer
            // position and the progress bar with "p" plus the position, so the download callbacks
            // can find them later with findViewWithTag.
            final View view = Viewlist.get(position);
            mImageView = (ImageView) view.findViewById(R.id.image);
            mImageView.setTag(position);
            mAttacher = new PhotoViewAttacher(mImageView);
            mAttacher.setOnPhotoTapListener(photoTapListener);
            progressBar = (ProgressBar) view.findViewById(R.id.loading);
            progressBar.setTag("p" + position);
            messageId = list.get(position).getMessageId();
            originalFilePath = list.get(position).getOriginalFilePath();
            thumbFilePath = list.get(position).getThumbFilePath();
            originalImageUrl = list.get(position).getOriginalImageUrl();

            if (!StringUtil.isEmpty(originalFilePath)) {
                originBitmap = asyncImageLoader.loadDrawable(originalFilePath);
                mImageView.setImageBitmap(originBitmap);
                mAttacher.setOnLongClickListener(longClickListener);
                progressBar.setVisibility(View.INVISIBLE);
                mAttacher.update();
            } else {//自己发送的+远程未下载+需下载
                // No local original: the thumbnail is shown and the download target is derived
                // from its path, so "/x/a.thumb.jpg" becomes "/x/a.jpg" and "/x/a.jpg" becomes
                // "/x/a.jpg.original". indexOf must be above 0, so a path that starts with
                // ".thumb" takes the second form. thumbFilePath must not be null here.
                isSendFromMe = true;
                copmpressBitmap = SGWImageUtil.getBitmapFromFile(thumbFilePath);
                mImageView.setImageBitmap(copmpressBitmap);
                String originFilePath = "";
                if (thumbFilePath.indexOf(".thumb") > 0) {
                    originFilePath = thumbFilePath.replace(".thumb", "");
                } else {
                    originFilePath = thumbFilePath + ".original";
                }
                progressBar.setVisibility(View.VISIBLE);
                downLoadOriginPic(originalImageUrl, originFilePath, position, messageId);
            }
            // addView throws when the view still has a parent, so the view is first removed from
            // this container in case it is still attached.
            container.removeView(Viewlist.get(position));
            container.addView(Viewlist.get(position));
            return Viewlist.get(position);
        }

        @Override
        public int getCount() {
            // A null list counts as zero pages.
            return list == null ? 0 : list.size();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Positions beyond the view list fall back to removing the given object. Otherwise the
            // bitmap is cleared so an off-screen view does not keep it.
            if (Viewlist.size() > position) {
                ((ViewPager) container).removeView(Viewlist.get(position));
                ((ImageView) Viewlist.get(position).findViewById(R.id.image)).setImageBitmap(null);
            } else {
                ((ViewPager) container).removeView((View) object);
            }

        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // Each page's key object is its view itself, as returned by instantiateItem.
            return arg0.equals(arg1);
        }

        /**
         * The target path goes in as parameters[1] and comes back as the success value.
         */
        private void downLoadOriginPic(final String originPhotoUrl, final String originFilePath, final int position, final String msgId) {
            addAsyncTask(new SafeAsyncTask<String, Void, String>() {
                @Override
                protected String doInBackground(String... parameters) throws Exception {
                    File originPhotoFile = new File(parameters[1]);
                    SGWHTTPUtil.downloadFile(originPhotoUrl, originPhotoFile);
                    return parameters[1];
                }

                @Override
                protected void onSuccess(String originFilePath) throws Exception {
                    // Decoded even if the page is gone, because originBitmap is shared adapter
                    // state.
                    originBitmap = asyncImageLoader.loadDrawable(originFilePath);
                    ImageView imageView = (ImageView) pager.findViewWithTag(position);
                    // If the page's view is no longer in the pager, the downloaded path is still
                    // saved to the database so a later viewing finds the original locally.
                    if (imageView == null) {
                        SGWChatDB.getInstance().updateImageMessageLocalPath(msgId, originFilePath);
                        return;
                    }
                    imageView.setImageBitmap(originBitmap);
                    ProgressBar progressBar = (ProgressBar) pager.findViewWithTag("p" + position);
                    progressBar.setVisibility(View.INVISIBLE);
                    // A new attacher is needed because the thumbnail's one was built before the
                    // original's size was known; update makes it refit to the new bitmap.
                    mAttacher = new PhotoViewAttacher(imageView);
                    //将远程图片对应的本地地址存入数据库
                    SGWChatDB.getInstance().updateImageMessageLocalPath(msgId, originFilePath);
                    mAttacher.setOnLongClickListener(longClickListener);
                    mAttacher.update();
                    mAttacher.setOnPhotoTapListener(photoTapListener);
                }

                @Override
                protected void onException(Exception e) {
                    SGWLog.w("File download failed.[file=" + originPhotoUrl + "]",
                            e);
                    // Both lookups may return null if the page has left the pager, so each is
                    // checked before use.
                    ProgressBar failedBar = (ProgressBar) pager.findViewWithTag("p" + position);
                    if (failedBar != null) {
                        failedBar.setVisibility(View.INVISIBLE);
                    }
                    ImageView failedView = (ImageView) pager.findViewWithTag(position);
                    if (failedView != null) {
                        PhotoViewAttacher failedAttacher = new PhotoViewAttacher(failedView);
                        //下载失败，仍可长按保存图片
                        failedAttacher.setOnLongClickListener(longClickListener);
                        failedAttacher.setOnPhotoTapListener(photoTapListener);
                    }
                }
            }, originPhotoUrl, originFilePath);
        }

        /** A tap on the picture closes the viewer, telling the chat whether to refresh. */
        private PhotoViewAttacher.OnPhotoTapListener photoTapListener = new PhotoViewAttacher.OnPhotoTapListener() {
            @Override
            public void onPhotoTap(View view, float v, float v1) {
                Intent intent = new Intent();
                intent.putExtra("needRefresh", isSendFromMe);
                setResult(200, intent);
                finish();
            }
        };

        /**
         * Asks for confirmation before saving; the dialog can also be dismissed by touching
         * outside it.
         */
        private View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(final View v) {
                new AlertDialog.Builder(ImagePagerActivity.this).setTitle(getResources()
                        .getString(R.string.news_context_select))
                        .setMessage(getResources().getString(R.string.chat_image_long_click_saved))
                        .setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int i) {
                                // The pressed page's picture: its original once shown, else
                                // its thumbnail. The adapter fields may hold another page's.
                                if (((ImageView) v).getDrawable() != null) {
                                    saveImageToGallery(((BitmapDrawable) ((ImageView) v).getDrawable()).getBitmap());
                                }
                            }
                        }).setNegativeButton(getResources().getString(R.string.cancel),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        }).show().setCanceledOnTouchOutside(true);

                return true;
            }
        };

        /**
         * The JPEG is first written at quality 100 into the app's private files directory, named
         * by the current time in milliseconds. If that write fails, the method returns with no
         * toast and the viewer stays open. The file is then inserted into the MediaStore and a
         * media scan is broadcast for it. A failed insert is only logged; the success toast still
         * shows and the viewer closes without setting a new result.
         */
        public void saveImageToGallery(Bitmap bmp) {
            String fileName = System.currentTimeMillis() + ".jpg";
            try {
                FileOutputStream fos = openFileOutput(fileName, Context.MODE_PRIVATE);
                bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                fos.flush();
                fos.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                return;
            } catch (IOException e) {
                e.printStackTrace();
                return;
            }

            File file = new File(getFilesDir(), fileName);

            try {
                MediaStore.Images.Media.insertImage(getContentResolver(),
                        file.getAbsolutePath(), fileName, null);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }

            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                    Uri.parse("file://" + file.getAbsolutePath())));
            Toast.makeText(ImagePagerActivity.this, R.string.chat_image_saved_success
                    , Toast.LENGTH_LONG).show();
            finish();
        }

    }
}
