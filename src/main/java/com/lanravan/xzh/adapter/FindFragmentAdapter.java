/*
 * Builds the rows of an app list from maps holding an "appName" and an "appLocalIcon" entry, each
 * row with an icon, a name and a badge. Rows named with the cloud_address or moreName strings take
 * their icon from a drawable resource id, and any other row decodes a bitmap from a file path. The
 * upload and isSynchronize flags decide whether the documentMmanagement and mail_remind rows show
 * their badge. The flag setters do not notify the view, so a change shows only once the list is
 * rebound.
 */
package com.lanravan.xzh.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanravan.xzh.R;
import com.lanravan.xzh.chat.util.SGWImageUtil;
import com.lanravan.xzh.control.BadgeTextView;

import java.util.List;
import java.util.Map;

public class FindFragmentAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private Context mContext;
    /**
     * Each map needs "appName" as a String; "appLocalIcon" must be an Integer for the two
     * resource-backed rows and a String path for all others, or the casts in getView throw
     * ClassCastException.
     */
    private List<Map<String, Object>> staticAppList;
    private boolean upload;
    private boolean isSynchronize;

    public FindFragmentAdapter(Context context, List<Map<String, Object>> staticAppList) {

        mInflater = LayoutInflater.from(context);
        this.mContext = context;
        this.staticAppList = staticAppList;
    }

    @Override
    public int getCount() {
        return staticAppList.size();
    }

    @Override
    public Object getItem(int position) {
        return staticAppList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public boolean isUpload() {
        return upload;
    }

    public void setUpload(boolean upload) {
        this.upload = upload;
    }

    public boolean isSynchronize() {
        return isSynchronize;
    }

    public void setSynchronize(boolean synchronize) {
        isSynchronize = synchronize;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder = null;
        if (null == convertView) {
            viewHolder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.found_item, null);
            viewHolder.layout = (RelativeLayout) convertView.findViewById(R.id.found_relative);
            viewHolder.appImage = (ImageView) convertView
                    .findViewById(R.id.appImage);
            viewHolder.appName = (TextView) convertView
                    .findViewById(R.id.appName);
            viewHolder.appView = convertView.findViewById(R.id.appView);
            // The badge is created once per inflated row, attached to appView, and is recycled
            // together with the row.
            viewHolder.badge = new BadgeTextView(this.mContext,viewHolder.appView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        Map<String, Object> appMap = staticAppList.get(position);
        String appName = (String) appMap.get("appName");
        // The name is compared with localized resource strings, so this choice follows the current
        // locale's text.
        if (appName.equals(mContext.getResources().getString(R.string.cloud_address)) || appName.equals(mContext.getResources().getString(R.string.moreName))) {

            int drawable = (Integer) appMap.get("appLocalIcon");
            viewHolder.appImage.setBackgroundResource(drawable);
        } else {
            String url = (String) appMap.get("appLocalIcon");
            // The path comes from "appLocalIcon", and SGWImageUtil decodes it each time the row is
            // bound.
            Bitmap bitmap = SGWImageUtil.getBitmapFromFile(url, 16384);
            viewHolder.appImage.setImageBitmap(bitmap);
        }

        viewHolder.appName.setText(appName);
        // Only one branch shows the badge; every other row hides it, so a recycled row never keeps
        // a badge that belonged to a different entry.
        if (upload && appName.equals(mContext.getResources().getString(R.string.documentMmanagement))) {
            viewHolder.badge.showBadge();
        } else if (isSynchronize && appName.equals(mContext.getResources().getString(R.string.mail_remind))) {
            viewHolder.badge.showBadge();
        } else {
            viewHolder.badge.hideBadge();
        }
        return convertView;
    }


    private static class ViewHolder {
        private RelativeLayout layout;
        // 应用图标
        private ImageView appImage;
        // 应用名称
        private TextView appName;
        private BadgeTextView badge;
        private View appView;

    }
}
