package com.lanravan.xzh.gallery;

import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * Thumbnail cache of the picture grid; ImageCallBack receives a loaded bitmap with the view it
 * is meant for and the request's parameters (the picture path first).
 */
public class BitmapCache {

    public interface ImageCallBack {
        void doImageLoad(ImageView imageView, Bitmap bitmap, Object... params);
    }
}
