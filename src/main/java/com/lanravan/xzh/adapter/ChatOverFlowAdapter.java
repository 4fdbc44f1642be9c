package com.lanravan.xzh.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * Rows of an overflow popup: one label per row. getItem returns the label itself, which the
 * callers compare with their resource strings to pick the action.
 */
public class ChatOverFlowAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private List<String> mData;

    public ChatOverFlowAdapter(Context context, List<String> data) {
        this.mInflater = LayoutInflater.from(context);
        this.mData = data;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView label;
        if (convertView == null) {
            convertView = mInflater.inflate(android.R.layout.simple_list_item_1, parent, false);
            // The popup itself has a transparent background, so each row paints its own.
            convertView.setBackgroundColor(Color.WHITE);
            label = (TextView) convertView.findViewById(android.R.id.text1);
            label.setTextColor(Color.BLACK);
            convertView.setTag(label);
        } else {
            label = (TextView) convertView.getTag();
        }
        label.setText(mData.get(position));
        return convertView;
    }
}
