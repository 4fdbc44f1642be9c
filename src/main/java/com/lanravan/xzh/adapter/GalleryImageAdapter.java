/*
 * Reads the shared static list Bimp.tempSelectBitmap on every call instead of keeping its own
 * copy, so the count and the cells follow whatever the list holds at that moment. After the list
 * changes, the owner must call notifyDataSetChanged for the grid to redraw. Each cell is a plain
 * ImageView, mItemWidth pixels square.
 */
package com.lanravan.xzh.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.lanravan.xzh.utils.Bimp;

/**
 * Square thumbnails of the photos chosen for upload (Bimp.tempSelectBitmap), followed by an "add"
 * cell while fewer than the maximum are chosen. AddPhotoActivity treats the cell at position
 * Bimp.tempSelectBitmap.size() as the add cell.
 */
public class GalleryImageAdapter extends BaseAdapter {

    private Context mContext;
    private int mItemWidth;
    /**
     * Cap on chosen photos; once this many are chosen, the add cell disappears.
     */
    private int mMaxNum;

    public GalleryImageAdapter(Context context, int itemWidth, int maxNum) {
        this.mContext = context;
        this.mItemWidth = itemWidth;
        this.mMaxNum = maxNum;
    }

    @Override
    public int getCount() {
        int size = Bimp.tempSelectBitmap.size();
        // Example with mMaxNum 9: 3 chosen photos give 4 cells, the last being the add cell; 9
        // chosen give 9 cells and no add cell.
        return size < mMaxNum ? size + 1 : size;
    }

    @Override
    public Object getItem(int position) {
        // Returns null for the add cell, which has no bitmap.
        return position < Bimp.tempSelectBitmap.size() ? Bimp.tempSelectBitmap.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView imageView;
        // A new view gets its square size and crop once; a recycled one already has them.
        if (convertView == null) {
            imageView = new ImageView(mContext);
            imageView.setLayoutParams(new AbsListView.LayoutParams(mItemWidth, mItemWidth));
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        } else {
            imageView = (ImageView) convertView;
        }
        // The image is set on every call, so a recycled thumbnail view can become the add cell and
        // back again.
        if (position < Bimp.tempSelectBitmap.size()) {
            imageView.setImageBitmap(Bimp.tempSelectBitmap.get(position));
        } else {
            imageView.setImageResource(android.R.drawable.ic_input_add);
        }
        return imageView;
    }
}
