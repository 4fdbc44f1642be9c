/*
 * Shows one registration per item_activity3 row (activity title, name, gender, phone, ID card) and
 * wires two row actions. The evaluate view opens ActivityEvaluationActivity or shows a toast, and
 * the modify view opens EventRegistrationChangeActivity with the record's fields. setToken and
 * setEntid should run before the rows are clicked, because the modify click reads the adapter-wide
 * token and ENTID at click time rather than from the record. The item count is fixed to the list's
 * size at construction.
 */
package com.lanravan.xzh.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanravan.xzh.R;
import com.lanravan.xzh.activity.ActivityEvaluationActivity;
import com.lanravan.xzh.activity.EventRegistrationChangeActivity;
import com.lanravan.xzh.bean.RspMyActivityBean3;
import com.lanravan.xzh.utils.T;

import java.util.List;

public class MyActivityAdapter3 extends BaseAdapter {

    private LayoutInflater inflater;
    private int size = 0;
    private List<RspMyActivityBean3.ListBean> data;
    private Context context;

    /**
     * Shared by every row and passed unchanged to the change screen as the "ENTID" extra; it stays
     * 0 if setEntid is never called.
     */
    private int ENTID;
    /**
     * Null until setToken runs; forwarded as the "token" extra on every modify click.
     */
    private String token;

    public MyActivityAdapter3(Context context, List<RspMyActivityBean3.ListBean> data) {
        super();
        this.inflater = LayoutInflater.from(context);
        this.data = data;
        size = data.size();
        this.context = context;
    }
    public void setToken(String token) {
        this.token = token;
    }
    public void setEntid(int entid) {

        this.ENTID = entid;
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
    public View getView(final int position, View convertView, ViewGroup parent) {

        // Declared final so the two click listeners created below capture this row's record.
        final RspMyActivityBean3.ListBean bean = data.get(position);

        ViewHolder viewholder;

        if (convertView == null) {
            viewholder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_activity3, null);
            viewholder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
            viewholder.tv_value = (TextView) convertView.findViewById(R.id.tv_value);
            viewholder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            viewholder.tv_gender = (TextView) convertView.findViewById(R.id.tv_gender);
            viewholder.tv_phone = (TextView) convertView.findViewById(R.id.tv_phone);
            viewholder.tv_idcard = (TextView) convertView.findViewById(R.id.tv_idcard);
            viewholder.tv_modify = (TextView) convertView.findViewById(R.id.tv_modify);

            convertView.setTag(viewholder);
        } else {
            viewholder = (ViewHolder) convertView.getTag();
        }

        viewholder.tv_title.setText(bean.getHDSLTITLE());
        viewholder.tv_name.setText(bean.getNAME());
        // Only "M" maps to 男; any other code shows 女.
        viewholder.tv_gender.setText(bean.getSEX().equals("M") ? "男" : "女");
        viewholder.tv_phone.setText(bean.getPHONE());
        viewholder.tv_idcard.setText(bean.getIDCARD());

        // 评价
        viewholder.tv_value.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Evaluation is offered only when ISCANEVALU is 0. In that case an ISDOEVALU of 0
                // shows 您已评价 (already evaluated), and any other value opens the evaluation screen
                // with the record's HDSLID. A nonzero ISCANEVALU shows 暂时无法评价 (cannot evaluate for
                // now).
                if(bean.getISCANEVALU() == 0) {
                    if(bean.getISDOEVALU() == 0) {
                        T.showShort(context, "您已评价");
                    }else {
                        Intent intent = new Intent(context, ActivityEvaluationActivity.class);
                        intent.putExtra("HDSLID", bean.getHDSLID());
                        context.startActivity(intent);
                    }
                }else {
                    T.showShort(context, "暂时无法评价");
                }
            }
        });

        // 修改报名信息
        viewholder.tv_modify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both listeners are rebuilt on each bind, so a recycled row's click always uses
                // the record it currently shows.
                Intent intent = new Intent(context, EventRegistrationChangeActivity.class);

                // The change screen receives the raw SEX code rather than the 男/女 label shown in
                // the row, together with the adapter-wide ENTID and token.
                intent.putExtra("name", bean.getNAME());
                intent.putExtra("gender", bean.getSEX());
                intent.putExtra("phone", bean.getPHONE());
                intent.putExtra("idcard", bean.getIDCARD());
                intent.putExtra("ENTID", ENTID);
                intent.putExtra("token", token);
                intent.putExtra("HDSLID", bean.getHDSLID());

                context.startActivity(intent);
            }
        });

        return convertView;
    }

    class ViewHolder {
        public TextView tv_title;
        public TextView tv_value;
        public TextView tv_name;
        public TextView tv_gender;
        public TextView tv_phone;
        public TextView tv_idcard;
        public TextView tv_modify;
    }

}
