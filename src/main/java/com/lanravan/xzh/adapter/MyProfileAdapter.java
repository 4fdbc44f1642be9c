/*
 * Builds a fixed seven-row profile list from the login info held by SGWConnectionManager and
 * renders each row into myprofile_detail_item as a title and a value. initData turns the login
 * fields into title/data maps in display order: name, department, position, first mobile phone,
 * email, telephone, address. getView styles rows by position, so its position checks depend on
 * that order. refreshUserInfo rebuilds the maps from the current login info and then asks the list
 * to redraw.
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
import com.lanravan.xzh.chat.SGWConnectionManager;
import com.lanravan.xzh.chat.bean.SGWLoginInfo;
import com.lanravan.xzh.chat.util.SGWStringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyProfileAdapter extends BaseAdapter {
    private LayoutInflater mInflater;

    /**
     * Each entry maps "title" to the localized label and "data" to the value. getCount and getView
     * read this list directly, so replacing it in initData changes what they return.
     */
    private List<Map<String, String>> dataList;

    private Context context;

    public MyProfileAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
        this.context = context;
        initData();
    }

    /**
     * Assigns a new list rather than clearing the old one, so a second call (through
     * refreshUserInfo) discards the previous rows and yields seven again instead of appending.
     */
    private void initData() {
        dataList = new ArrayList<Map<String, String>>();
        // Login info is read once per build; later changes appear only after refreshUserInfo.
        SGWLoginInfo userInfo = SGWConnectionManager.getLoginInfo();
        Map<String, String> data1 = new HashMap<String, String>();
        data1.put("title", context.getResources().getString(R.string.userName));
        data1.put("data", userInfo.getName());
        dataList.add(data1);

        Map<String, String> data3 = new HashMap<String, String>();
        data3.put("title", context.getResources().getString(R.string.department));
        data3.put("data", userInfo.getDepartment());
        dataList.add(data3);

        Map<String, String> data4 = new HashMap<String, String>();
        data4.put("title", context.getResources().getString(R.string.position));
        data4.put("data", userInfo.getPositionName());
        dataList.add(data4);

        Map<String, String> data5 = new HashMap<String, String>();
        data5.put("title", context.getResources().getString(R.string.phone1));
        data5.put("data", userInfo.getMobilephone1());
        dataList.add(data5);

        Map<String, String> data7 = new HashMap<String, String>();
        data7.put("title", context.getResources().getString(R.string.email));
        data7.put("data", userInfo.getEmail());
        dataList.add(data7);

        Map<String, String> data8 = new HashMap<String, String>();
        data8.put("title", context.getResources().getString(R.string.telephone));
        data8.put("data", userInfo.getTelephone());
        dataList.add(data8);

        Map<String, String> data9 = new HashMap<String, String>();
        data9.put("title", context.getResources().getString(R.string.address));
        // When SGWStringUtil.isEmpty reports the address empty, it is stored as is. Otherwise
        // every space and newline is stripped, so "12 Park Rd\nApt 3" becomes "12ParkRdApt3".
        if(SGWStringUtil.isEmpty(userInfo.getAddress())){
            data9.put("data", userInfo.getAddress());
        }else{
            data9.put("data", userInfo.getAddress().replace(" ", "").replace("\n", ""));
        }
        dataList.add(data9);
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public Object getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        Map<String, String> data = dataList.get(position);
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

        holder.title.setText(data.get("title"));
        holder.content.setText(data.get("data"));

        // Rows 1 and 3 (department and first mobile phone) show the line view instead of the
        // divider. Both visibilities are set on every call because rows are recycled.
        if(position == 1 || position == 3) {
            holder.line.setVisibility(View.VISIBLE);
            holder.divider.setVisibility(View.GONE);
        }else {
            holder.line.setVisibility(View.GONE);
            holder.divider.setVisibility(View.VISIBLE);
        }

        // Rows 0–3 (name, department, position, first mobile phone) hide the arrow with INVISIBLE,
        // which still reserves its space, and use dark text. Rows 4–6 (email, telephone, address)
        // show the arrow and grey text.
        if(position == 0 || position == 1 || position == 2 || position == 3) {
            holder.arrowRight.setVisibility(View.INVISIBLE);
            holder.content.setTextColor(context.getResources().getColor(R.color.c_333333));
        }else {
            holder.arrowRight.setVisibility(View.VISIBLE);
            holder.content.setTextColor(context.getResources().getColor(R.color.c_999999));
        }

        return convertView;
    }

    private static class ViewHolder {
        private TextView line;
        private TextView divider;
        private TextView title;
        private ImageView arrowRight;
        private TextView content;
    }

    /**
     * Call this after the login info changes: it rebuilds the rows, then notifyDataSetChanged
     * makes the list query getCount and getView again.
     */
    public void refreshUserInfo() {
        initData();
        notifyDataSetChanged();
    }
}
