/*
 * Shows one row per RspForm2.ListBean with DEPTNAME, an underlined YEARTARGET and an underlined
 * completion percent, followed by that row's district details. A row with exactly one detail shows
 * it inline in tv_1 to tv_4, a row with more than one shows a nested ListView driven by a fresh
 * Form2DetailAdapter, and a row with none hides both. Values that are null or the literal text
 * "null" are shown as "0", as Form2DetailAdapter also does.
 */
package com.lanravan.xzh.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lanravan.xzh.R;
import com.lanravan.xzh.bean.RspForm2;
import com.lanravan.xzh.utils.Utility;

import java.util.ArrayList;
import java.util.List;

public class Form2Adapter extends BaseAdapter {
    /**
     * Starts as an empty list, so getCount is 0 before the first setData call.
     */
    List<RspForm2.ListBean> mData = new ArrayList<>();
    private Context context;

    public Form2Adapter(Context context) {
        this.context = context;
    }

    /**
     * A null list clears the current data in place; before the first non-null call mData is an
     * empty list.
     */
    public void setData(List<RspForm2.ListBean> listBeans) {
        if (listBeans != null) {
            // The list is stored by reference, so a later setData(null) clears this same list, and
            // with it the caller's list.
            this.mData = listBeans;
        } else {
            mData.clear();
        }
        notifyDataSetChanged();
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
            convertView = LayoutInflater.from(context).inflate(R.layout.form2_item, null);
            holder = new ViewHolder();
            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.tv_year_arm = (TextView) convertView.findViewById(R.id.tv_year_arm);
            holder.tv_arm_complete = (TextView) convertView.findViewById(R.id.tv_arm_complete);
            holder.ll_visible = (LinearLayout) convertView.findViewById(R.id.ll_visible);
            holder.tv_1 = (TextView) convertView.findViewById(R.id.tv_1);
            holder.tv_2 = (TextView) convertView.findViewById(R.id.tv_2);
            holder.tv_3 = (TextView) convertView.findViewById(R.id.tv_3);
            holder.tv_4 = (TextView) convertView.findViewById(R.id.tv_4);
            holder.list = (ListView) convertView.findViewById(R.id.list);


            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.tv_name.setText(mData.get(position).getDEPTNAME());
        // Underlined with HTML markup, as the completion ratio below.
        holder.tv_year_arm.setText(Html.fromHtml("<u>" + mData.get(position).getYEARTARGET()+"</u>"));
        // PERCENT counts as missing when it is null or the text "null"; "12.5" shows as "12.5%", a
        // missing value as "0" with no percent sign.
        if(mData.get(position).getPERCENT()!=null&&!"null".equals(mData.get(position).getPERCENT())){
        holder.tv_arm_complete.setText(Html.fromHtml("<u>" + mData.get(position).getPERCENT()+"%</u>"));
        }else {
            holder.tv_arm_complete.setText(Html.fromHtml("<u>" +"0"+"</u>"));
        }

        // getDistrictDetail must not return null, since size() is called on it directly.
        List<RspForm2.ListBean.DistrictDetailBean> detail = mData.get(position).getDistrictDetail();
        // Rows with no details hide both the nested list and the inline values.
        if (detail.size() != 0) {
            if (detail.size() > 1) {
                holder.ll_visible.setVisibility(View.GONE);
                holder.list.setVisibility(View.VISIBLE);
                // The detail count is passed so that the nested adapter can hide the divider under
                // its last row.
                Form2DetailAdapter mAdapter = new Form2DetailAdapter(context, detail.size());
                System.out.println("detail==" + detail.size());
                mAdapter.setData(detail);
                holder.list.setAdapter(mAdapter);
                Utility.setListViewHeightBasedOnChildren(holder.list);
            } else {
                holder.ll_visible.setVisibility(View.VISIBLE);
                holder.list.setVisibility(View.GONE);
                // Exactly one detail: its values fill the inline cells and the nested list is
                // hidden.
                holder.tv_1.setText(detail.get(0).getTHISYEAR()+"");
                holder.tv_2.setText(detail.get(0).getLASTYEAR()+"");
                if(detail.get(0).getCHANGENUM()!=null&&!"null".equals(detail.get(0).getCHANGENUM())){
                holder.tv_3.setText(detail.get(0).getCHANGENUM()+"");
                }else {
                    holder.tv_3.setText("0");
                }
                // This text is written first and replaced by "0" below when CHANGERATIO is
                // missing, so a null ratio never stays on screen as "null%".
                holder.tv_4.setText(detail.get(0).getCHANGERATIO() + "%");
                if(detail.get(0).getCHANGERATIO()!=null&&!"null".equals(detail.get(0).getCHANGERATIO())){
                // CHANGERATIO is turned into text and parsed as a double: "-3.2" turns green, "0"
                // or "4.1" resets to black, and any other non-numeric text throws
                // NumberFormatException.
                if(Double.parseDouble(detail.get(0).getCHANGERATIO()+"")<0){
                    holder.tv_4.setTextColor(context.getResources().getColor(R.color.precent_green));

                }else {
                    holder.tv_4.setTextColor(context.getResources().getColor(R.color.c_000000));
                }
                }else {
                    holder.tv_4.setText("0");
                    holder.tv_4.setTextColor(context.getResources().getColor(R.color.c_000000));
                }

            }
        } else {
            holder.ll_visible.setVisibility(View.GONE);
            holder.list.setVisibility(View.GONE);
        }
        return convertView;
    }

    public static class ViewHolder {
        public TextView tv_name;
        public TextView tv_year_arm;
        public TextView tv_arm_complete;
        public LinearLayout ll_visible;
        public TextView tv_1;
        public TextView tv_2;
        public TextView tv_3;
        public TextView tv_4;
        public ListView list;

    }
}
