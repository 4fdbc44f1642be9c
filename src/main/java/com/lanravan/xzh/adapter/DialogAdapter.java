package com.lanravan.xzh.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanravan.xzh.bean.VerCode;

import java.util.List;

/**
 * Rows of the reservation result dialog: each reserved phone with its voucher number.
 */
public class DialogAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private List<VerCode> mData;

    public DialogAdapter(Context context, List<VerCode> data) {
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
        ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(android.R.layout.simple_list_item_2, parent, false);
            holder = new ViewHolder();
            holder.phone = (TextView) convertView.findViewById(android.R.id.text1);
            holder.code = (TextView) convertView.findViewById(android.R.id.text2);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        VerCode verCode = mData.get(position);
        holder.phone.setText(verCode.getPHONE());
        holder.code.setText(verCode.getPZH());
        return convertView;
    }

    private static class ViewHolder {
        private TextView phone;
        private TextView code;
    }
}
