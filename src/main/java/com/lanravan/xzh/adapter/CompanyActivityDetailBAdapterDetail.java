/*
 * Binds a list of YYINFOBean records to rows of item_companyactivitydetail_b_detail for a
 * ListView-style widget. The constructor takes the list and records its size once. getCount
 * reports that size, and getView fetches the bean at the row position. A row is inflated only when
 * no recycled view is passed, and its eight TextViews are cached in a ViewHolder stored as the
 * view's tag. Each bind writes every field, so a recycled row never keeps text from an earlier
 * bean.
 */
package com.lanravan.xzh.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanravan.xzh.R;
import com.lanravan.xzh.bean.RspCompanyActivityDetailBean2;

import java.util.List;

public class CompanyActivityDetailBAdapterDetail extends BaseAdapter {

    private List<RspCompanyActivityDetailBean2.ListBean.YYINFOBean> data;
    /**
     * Row count reported to the list. It is set only in the constructor, so later changes to the
     * list's length are not reflected.
     */
    private int size = 0;
    private LayoutInflater inflater;

    private Context context;


    public CompanyActivityDetailBAdapterDetail(Context context, List<RspCompanyActivityDetailBean2.ListBean.YYINFOBean> data) {
        inflater = LayoutInflater.from(context);
        this.data = data;
        this.size = data.size();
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

        ViewHolder viewHolder;
        final RspCompanyActivityDetailBean2.ListBean.YYINFOBean bean = data.get(position);
        // Views are inflated and looked up only for a fresh row; a recycled row carries its holder
        // in the tag.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_companyactivitydetail_b_detail, null);
            viewHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            viewHolder.tv_gender = (TextView) convertView.findViewById(R.id.tv_gender);
            viewHolder.tv_pzh = (TextView) convertView.findViewById(R.id.tv_pzh);
            viewHolder.tv_phone = (TextView) convertView.findViewById(R.id.tv_phone);
            viewHolder.tv_idcard = (TextView) convertView.findViewById(R.id.tv_idcard);
            viewHolder.tv_roomtype = (TextView) convertView.findViewById(R.id.tv_roomtype);
            viewHolder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
            viewHolder.tv_state = (TextView) convertView.findViewById(R.id.tv_state);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Rows are numbered from one: position 0 with name X shows as "1.X".
        int number = position + 1;

        viewHolder.tv_name.setText(number + "." + bean.getNAME());
        viewHolder.tv_gender.setText(bean.getSEX());
        // GOSTATE 0 selects "未出行"; any other value selects "已出行".
        if (bean.getGOSTATE() == 0) {
            viewHolder.tv_state.setText("未出行");
        } else {
            viewHolder.tv_state.setText("已出行");
        }

        // Only the exact string "N" clears the field; any other ISSELFPAY value shows "自费".
        if (bean.getISSELFPAY().equals("N")) {
            viewHolder.tv_pzh.setText("");
        } else {
            viewHolder.tv_pzh.setText("自费");
        }

        viewHolder.tv_phone.setText(bean.getPHONE());
        viewHolder.tv_idcard.setText(bean.getIDCARD());
        // A null or empty ROOMTYPE falls back to "无", so the cell is never left blank.
        if(bean.getROOMTYPE()!=null && !"".equals(bean.getROOMTYPE())){
            viewHolder.tv_roomtype.setText(""+bean.getROOMTYPE());
        }else{
            viewHolder.tv_roomtype.setText("无");
        }

        viewHolder.tv_time.setText(bean.getRESTIME());

        return convertView;
    }

    class ViewHolder {
        public TextView tv_name, tv_phone, tv_gender,tv_pzh,
                tv_idcard, tv_roomtype, tv_time, tv_state;
    }

}
