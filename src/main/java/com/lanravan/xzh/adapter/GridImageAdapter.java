package com.lanravan.xzh.adapter;

import android.content.Context;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid of the local pictures picked for an upload, followed by an "add" cell while fewer than
 * selectMax are picked; tapping it calls back to let the screen open the picker.
 */
public class GridImageAdapter extends PictureRowAdapter<String> {

    private int selectMax = 9;
    private onAddPicClickListener mOnAddPicClickListener;

    public interface onAddPicClickListener {
        void onAddPicClick();
    }

    public GridImageAdapter(Context context, onAddPicClickListener listener) {
        super(new ArrayList<String>());
        this.mOnAddPicClickListener = listener;
    }

    public void setSelectMax(int selectMax) {
        this.selectMax = selectMax;
    }

    public void setList(List<String> list) {
        this.mData = list;
    }

    @Override
    protected String path(String item) {
        return item;
    }

    @Override
    public int getItemCount() {
        return mData.size() < selectMax ? mData.size() + 1 : mData.size();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        if (position == mData.size()) {
            holder.image.setImageResource(android.R.drawable.ic_input_add);
            holder.image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOnAddPicClickListener.onAddPicClick();
                }
            });
        } else {
            holder.image.setOnClickListener(null);
            super.onBindViewHolder(holder, position);
        }
    }
}
