/*
 * Shows each ListBean from a fixed list as a row of item_companyactivitydetail_c with name, sex,
 * phone and ID card. Recycled rows are reused through a ViewHolder kept in the view tag. Tapping
 * the phone text places a call to that row's PHONEFROM number through the adapter's context. The
 * row count is taken from the list once, at construction.
 */
package com.lanravan.xzh.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanravan.xzh.R;
import com.lanravan.xzh.bean.RspCompanyActivityDetailBean3;

import java.util.List;

public class CompanyActivityDetailCAdapter extends BaseAdapter {

    private List<RspCompanyActivityDetailBean3.ListBean> data;
    private int size = 0;
    private LayoutInflater inflater;

    private Context context;
    private String mToken;
    private int ENTID;

    public CompanyActivityDetailCAdapter(Context context, List<RspCompanyActivityDetailBean3.ListBean> data) {
        inflater = LayoutInflater.from(context);
        this.data = data;
        // The count is fixed here; getCount returns this value even if the list grows or shrinks
        // afterwards.
        this.size = data.size();
        this.context = context;

    }

    public void setToken(String mToken) {
        this.mToken = mToken;
    }

    public void setEntid(int ENTID) {
        this.ENTID = ENTID;
    }

    @Override
    public int getCount() {
        return size;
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

        ViewHolder viewHolder;
        final RspCompanyActivityDetailBean3.ListBean bean = data.get(position);
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_companyactivitydetail_c, null);
            viewHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            viewHolder.tv_gender = (TextView) convertView.findViewById(R.id.tv_gender);
            viewHolder.tv_phone = (TextView) convertView.findViewById(R.id.tv_phone);
            viewHolder.tv_idcard = (TextView) convertView.findViewById(R.id.tv_idcard);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.tv_name.setText(bean.getNAME());
        // SEX 0 renders as "男"; every other value renders as "女".
        viewHolder.tv_gender.setText(bean.getSEX() == 0 ? "男" : "女");
        viewHolder.tv_phone.setText(bean.getPHONEFROM());
        viewHolder.tv_idcard.setText(bean.getIDCARD());

        // A new listener is attached on every bind and captures this position's bean. This way a
        // recycled row dials the number it currently shows, not the one it was created for.
        viewHolder.tv_phone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent teleIntent = new Intent();
                // ACTION_CALL starts the call directly instead of opening the dialer, and the tel:
                // URI is built from PHONEFROM unchanged.
                teleIntent.setAction(Intent.ACTION_CALL);
                teleIntent.setData(Uri.parse("tel:" + bean.getPHONEFROM()));
                context.startActivity(teleIntent);
            }
        });
        return convertView;
    }

    class ViewHolder {
        public TextView tv_name, tv_phone, tv_gender,
                tv_idcard;
    }

}
