/*
 * Backs a grid of menu entries, each a map holding an image resource id and a display name, and
 * overlays a BadgeTextView on some entries. The email entry shows a plain badge only while the
 * synchronize flag is set. Other entries take their count from a task map keyed by server field
 * names; setmTaskData supplies that map and refreshes the grid. setSynchronize only stores the
 * flag, so the badge changes only on the next refresh.
 */
package com.lanravan.xzh.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanravan.xzh.R;
import com.lanravan.xzh.control.BadgeTextView;
import com.lanravan.xzh.utils.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GridViewAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private Context mContext;

    /**
     * The constructor replaces this empty list with its argument, so the caller's list is used
     * directly and changes made to it show after a refresh.
     */
    private List<Map<String, Object>> mData = new ArrayList<Map<String, Object>>();//获取数据源
    /**
     * Starts empty, so no task badges are drawn until setmTaskData supplies counts.
     */
    private Map<String, String> mTaskData = new HashMap<>();
    private boolean isSynchronize;//是否收到同步信号

    public GridViewAdapter(Context context, List<Map<String, Object>> data) {
        this.mContext = context;
        this.mData = data;
        mInflater = LayoutInflater.from(mContext);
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
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.item, null);
            holder.logo = (ImageView) convertView.findViewById(R.id.pic);
            holder.name = (TextView) convertView.findViewById(R.id.item);
            holder.mView = convertView.findViewById(R.id.item_view);
            // One badge is created per inflated row and reused through the holder. That is why
            // every bind must explicitly show or hide it.
            holder.badge = new BadgeTextView(mContext, holder.mView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final Map<String, Object> map = mData.get(position);
        // The image entry is parsed from its string form, so it may be stored either as an Integer
        // or as a numeric String. A non-numeric value throws NumberFormatException.
        int pic = Integer.valueOf(String.valueOf(map.get("image")));
        holder.logo.setBackgroundResource(pic);
        String name = String.valueOf(map.get("name"));
        holder.name.setText(name);

        // Entries are matched by comparing the displayed name with string resources, so the match
        // follows the current locale's text.
        if (name.equals(mContext.getString(R.string.my_email)) && isSynchronize) {
            holder.badge.showBadge();
        } else {
            holder.badge.hideBadge();
        }

        // Runs after the sync check and skips the email entry, because setViewBadge has no email
        // branch.
        if (mTaskData.size() > 0 && !name.equals(mContext.getString(R.string.my_email))) {//有任务数量数据
            setViewBadge(holder.badge, name);
        }

        return convertView;
    }

    private class ViewHolder {
        private ImageView logo;
        private TextView name;
        private BadgeTextView badge;
        private View mView;
    }

    public boolean isSynchronize() {
        return isSynchronize;
    }

    public void setSynchronize(boolean isSynchronize) {
        this.isSynchronize = isSynchronize;
    }

    /**
     * Stores the map reference and redraws at once. Later changes to the same map show only after
     * another refresh.
     */
    public void setmTaskData(Map<String, String> mTaskData) {
        this.mTaskData = mTaskData;
        LogUtils.sys("mTaskData===" + mTaskData);
        notifyDataSetChanged();
    }

    private void setViewBadge(BadgeTextView badge, String name) {
        // Each branch shows a badge only when its count is not the string 0. For example,
        // PROJECTNUM 3 on the project tracking entry shows 3, while 0 falls through every branch
        // to hideBadge. Names with no branch also hide the badge.
        if (name.equals(mContext.getString(R.string.project_tracking)) && !mTaskData.get("PROJECTNUM").equals("0")) {
            badge.setBadgeText(mTaskData.get("PROJECTNUM"));
            badge.showBadge();
        } else if (name.equals(mContext.getString(R.string.my_approval)) && !mTaskData.get("AUDITTASKNUM").equals("0")) {
            badge.setBadgeText(mTaskData.get("AUDITTASKNUM"));
            badge.showBadge();
        } else if (name.equals(mContext.getString(R.string.fill_out_the_code)) && !mTaskData.get("TOCODEPROJECTNUM").equals("0")) {
            badge.setBadgeText(mTaskData.get("TOCODEPROJECTNUM"));
            badge.showBadge();
        } else if (name.equals(mContext.getString(R.string.i_support)) && !mTaskData.get("SUPPORTNUM").equals("0")) {
            badge.setBadgeText(mTaskData.get("SUPPORTNUM"));
            badge.showBadge();
        } else if (name.equals(mContext.getString(R.string.my_warning)) && !mTaskData.get("PREALARMNUM").equals("0")) {
            badge.setBadgeText(mTaskData.get("PREALARMNUM"));
            badge.showBadge();
        } else if (name.equals(mContext.getString(R.string.application_waiting)) && !mTaskData.get("TODOAPPLICATIONNUM").equals("0")) {
            badge.setBadgeText(mTaskData.get("TODOAPPLICATIONNUM"));
            badge.showBadge();
        } else {
            badge.hideBadge();
        }

    }
}
