package com.lanravan.xzh.gallery;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

/**
 * Pictures already picked for sending and the most that may be picked at once.
 */
public class BitmapBucket {

    public static int max = 9;

    public static List<Bitmap> bitlist = new ArrayList<Bitmap>();
}
