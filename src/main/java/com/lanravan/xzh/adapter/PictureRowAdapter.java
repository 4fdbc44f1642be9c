/*
 * Subclasses supply only path, which turns an item into an address Glide can load. Rows are built
 * in code as square ImageViews, 80dp wide with 4dp margins and center crop. mData is protected so
 * that subclasses can replace the list or count cells around it.
 */
package com.lanravan.xzh.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.lanravan.xzh.utils.DensityUtil;

import java.util.List;

/**
 * A horizontal row of pictures, each loaded from the address that path gives for its item.
 */
public abstract class PictureRowAdapter<T> extends RecyclerView.Adapter<PictureRowAdapter.ViewHolder> {

    protected List<T> mData;

    protected PictureRowAdapter(List<T> data) {
        this.mData = data;
    }

    protected abstract String path(T item);

    @Override
    public int getItemCount() {
        // A null list shows no items.
        return mData == null ? 0 : mData.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ImageView imageView = new ImageView(parent.getContext());
        // dp values are converted to pixels for the screen density, so cells keep the same
        // physical size on every screen.
        int size = DensityUtil.dip2px(parent.getContext(), 80);
        int margin = DensityUtil.dip2px(parent.getContext(), 4);
        RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(size, size);
        params.setMargins(margin, margin, margin, margin);
        imageView.setLayoutParams(params);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return new ViewHolder(imageView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Each bind starts a new Glide load into the holder's view, so a recycled view receives
        // the new picture.
        Glide.with(holder.image.getContext()).load(path(mData.get(position))).centerCrop().into(holder.image);
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView image;

        ViewHolder(View itemView) {
            super(itemView);
            // The item view is the ImageView itself, created in onCreateViewHolder.
            image = (ImageView) itemView;
        }
    }
}
