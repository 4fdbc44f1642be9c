package com.lanravan.xzh.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanravan.xzh.R;

/**
 * The three rows of the chat settings screen, in the order ChatSettingActivity handles them:
 * font size, chat background, clear chat history.
 */
public class ChatSettingAdapter extends BaseAdapter {

    private static final int[] TITLES = {R.string.fontSetting, R.string.chatBgSetting, R.string.deleteTitle};

    private LayoutInflater mInflater;
    private Context mContext;

    public ChatSettingAdapter(Context context) {
        this.mContext = context;
        this.mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return TITLES.length;
    }

    @Override
    public Object getItem(int position) {
        return mContext.getString(TITLES[position]);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.myprofile_detail_item, null);
            holder = new ViewHolder();
            holder.line = (TextView) convertView.findViewById(R.id.line);
            holder.divider = (TextView) convertView.findViewById(R.id.divider);
            holder.title = (TextView) convertView.findViewById(R.id.title_id);
            holder.arrowRight = (ImageView) convertView.findViewById(R.id.arrow_right_id);
            holder.content = (TextView) convertView.findViewById(R.id.detail_info_id);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.title.setText(TITLES[position]);
        holder.content.setText("");
        holder.line.setVisibility(View.GONE);
        holder.divider.setVisibility(View.VISIBLE);
        holder.arrowRight.setVisibility(View.VISIBLE);
        return convertView;
    }

    private static class ViewHolder {
        private TextView line;
        private TextView divider;
        private TextView title;
        private ImageView arrowRight;
        private TextView content;
    }
}
