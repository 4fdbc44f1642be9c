/*
 * Lists the given beans, showing each bean's TITLE in the platform's simple one-line row. The list
 * is used as passed, so later changes to it show only after notifyDataSetChanged.
 */
package com.lanravan.xzh.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanravan.xzh.bean.RspMyActivityBean4;

import java.util.List;

/**
 * Activities open to the user, one title per row; MyActivityActivity opens the detail on a tap.
 */
public class MyActivityAdapter4 extends BaseAdapter {

    private LayoutInflater inflater;
    private List<RspMyActivityBean4.ListBean> data;

    public MyActivityAdapter4(Context context, List<RspMyActivityBean4.ListBean> data) {
        this.inflater = LayoutInflater.from(context);
        this.data = data;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView title;
        if (convertView == null) {
            // Inflated against the parent without attaching it, so the row gets list layout
            // params; the list view adds the row itself.
            convertView = inflater.inflate(android.R.layout.simple_list_item_1, parent, false);
            title = (TextView) convertView.findViewById(android.R.id.text1);
            // The tag holds the TextView, so recycled rows skip findViewById.
            convertView.setTag(title);
        } else {
            title = (TextView) convertView.getTag();
        }
        // Every bind sets the text, so a recycled row never keeps the previous title.
        title.setText(data.get(position).getTITLE());
        return convertView;
    }
}
