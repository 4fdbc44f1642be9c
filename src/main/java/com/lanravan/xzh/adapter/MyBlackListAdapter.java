/*
 * Shows each map's name in a search_result_info row and passes the portrait ImageView to the
 * activity's loadPortrait with the user id and address, so image loading stays in the activity.
 * Items are the maps exactly as given; the adapter keeps a reference to the caller's list.
 */
package com.lanravan.xzh.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanravan.xzh.R;
import com.lanravan.xzh.activity.MyBlackListActivity;

import java.util.List;
import java.util.Map;

/**
 * People I have blacklisted; each entry is a map with "userId", "name" and "portraitUrl". The
 * portrait is drawn by the owning MyBlackListActivity.
 */
public class MyBlackListAdapter extends BaseAdapter {

    private List<Map<String, String>> mData;
    private LayoutInflater mInflater;
    private MyBlackListActivity mBlackListActivity;

    /**
     * The context supplies the inflater. blackListActivity must be a MyBlackListActivity, or the
     * cast below throws ClassCastException.
     */
    public MyBlackListAdapter(List<Map<String, String>> data, Activity context, Activity blackListActivity) {
        this.mData = data;
        this.mInflater = LayoutInflater.from(context);
        this.mBlackListActivity = (MyBlackListActivity) blackListActivity;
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
        ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.search_result_info, null);
            holder = new ViewHolder();
            holder.head = (ImageView) convertView.findViewById(R.id.img_head);
            holder.name = (TextView) convertView.findViewById(R.id.txt_result_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Map<String, String> item = mData.get(position);
        holder.name.setText(item.get("name"));
        // Called on every bind, recycled rows included, so the loader always receives the current
        // user's id for the reused ImageView.
        mBlackListActivity.loadPortrait(item.get("userId"), holder.head, item.get("portraitUrl"));
        return convertView;
    }

    /**
     * Stored in the row's tag so reused rows skip the view lookups.
     */
    private static class ViewHolder {
        private ImageView head;
        private TextView name;
    }
}
