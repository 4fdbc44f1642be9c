/*
 * Binds each registration record of an activity-detail list into a reused item_activity2_detail
 * row, showing a numbered name, gender, voucher or self-pay status, phone, ID card, room type and
 * time. The constructor stores the inflater, the list and its size, and getCount returns that
 * stored size. getView looks up the record by position and fills a ViewHolder cached on the row's
 * tag.
 */
package com.lanravan.xzh.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanravan.xzh.R;
import com.lanravan.xzh.bean.RspMyActivityBean2;

import java.util.List;

public class MyActivityAdapter2Detail extends BaseAdapter {

    private LayoutInflater inflater;
    /**
     * Copied from data.size() in the constructor and never updated, so items added to the list
     * later are not counted.
     */
    private int size = 0;
    private List<RspMyActivityBean2.ListBean.YYRESULTBean> data;
    private Context context;

    public MyActivityAdapter2Detail(Context context, List<RspMyActivityBean2.ListBean.YYRESULTBean> data) {
        super();
        this.inflater = LayoutInflater.from(context);
        this.data = data;
        size = data.size();
        this.context = context;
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

        final RspMyActivityBean2.ListBean.YYRESULTBean bean = data.get(position);

        ViewHolder viewholder;

        // A new row is inflated and its seven TextViews are looked up once. A recycled row
        // (convertView not null) reuses the holder stored in its tag, so every field below must be
        // set on each call to overwrite the previous record's values.
        if (convertView == null) {
            viewholder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_activity2_detail, null);
            viewholder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            viewholder.tv_gender = (TextView) convertView.findViewById(R.id.tv_gender);
            viewholder.tv_pzh = (TextView) convertView.findViewById(R.id.tv_pzh);
            viewholder.tv_phone = (TextView) convertView.findViewById(R.id.tv_phone);
            viewholder.tv_idcard = (TextView) convertView.findViewById(R.id.tv_idcard);
            viewholder.tv_roomtype = (TextView) convertView.findViewById(R.id.tv_roomtype);
            viewholder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);

            convertView.setTag(viewholder);
        } else {
            viewholder = (ViewHolder) convertView.getTag();
        }

        // Numbering is one-based: position 0 with name Li shows "1.Li".
        viewholder.tv_name.setText((position + 1) + "." + bean.getNAME());
        // Only a SEX of "M" gives 男 (male); any other value shows 女 (female).
        viewholder.tv_gender.setText(bean.getSEX().equals("M") ? "男" : "女");

        // 非自费显示凭证号
        if(bean.getISSELFPAY().equals("N")) {
            viewholder.tv_pzh.setText("凭证号:"+bean.getPROOFNUM());
            // A null or empty PROOFNUM shows 凭证号:无 (none) instead of a bare label or the text
            // "null"; this replaces the text set on the line above.
            if(bean.getPROOFNUM() == null || "".equals(bean.getPROOFNUM())) {
                viewholder.tv_pzh.setText("凭证号:" + "无");
            }else {
                viewholder.tv_pzh.setText("凭证号:" + bean.getPROOFNUM());
            }
            // Text colour is set in both branches because a recycled row may still carry the other
            // branch's colour; any ISSELFPAY other than "N" shows 自费 (self-paid) in green.
            viewholder.tv_pzh.setTextColor(context.getResources().getColor(R.color.c_333333));
        }else {
            viewholder.tv_pzh.setText("自费");
            viewholder.tv_pzh.setTextColor(context.getResources().getColor(R.color.c_33cc99));
        }
        viewholder.tv_phone.setText(bean.getPHONE());
        viewholder.tv_idcard.setText(bean.getIDCARD());
        // Room type falls back to 无 when it is null or empty, matching the voucher fallback above.
        if(bean.getROOMTYPE() == null || "".equals(bean.getROOMTYPE())) {
            viewholder.tv_roomtype.setText("" + "无");
        }else{
            viewholder.tv_roomtype.setText("" + bean.getROOMTYPE());
        }
        viewholder.tv_time.setText(bean.getRESTIME());

        return convertView;
    }

    class ViewHolder {
        public TextView tv_name;
        public TextView tv_gender;
        public TextView tv_pzh;
        public TextView tv_phone;
        public TextView tv_idcard;
        public TextView tv_roomtype;
        public TextView tv_time;
    }

}
