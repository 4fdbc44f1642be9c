/*
 * Binds district detail rows into the same form1_item layout as Form1Adapter, with TWODEPTNAME,
 * THISYEAR, LASTYEAR, CHANGENUM and CHANGERATIO. Missing CHANGENUM and CHANGERATIO values are
 * shown as "0". The divider view is hidden on the last row, as given by the size passed to the
 * constructor, so that size must equal the number of items set.
 */
package com.lanravan.xzh.adapter;

import android.content.Context;
import android.view.View;

import cn.bingoogolapple.androidcommon.adapter.BGAAdapterViewAdapter;
import cn.bingoogolapple.androidcommon.adapter.BGAViewHolderHelper;

import com.lanravan.xzh.R;
import com.lanravan.xzh.bean.RspForm2;

public class Form2DetailAdapter extends BGAAdapterViewAdapter<RspForm2.ListBean.DistrictDetailBean> {
    private Context context;
    private int size;
    public Form2DetailAdapter(Context context,int size) {
        super(context, R.layout.form1_item);
        this.context=context;
        this.size=size;
    }

    @Override
    protected void fillData(BGAViewHolderHelper helper, int position, RspForm2.ListBean.DistrictDetailBean detailBean) {
        helper.setText(R.id.tv_name, detailBean.getTWODEPTNAME());
        helper.setText(R.id.tv_1, detailBean.getTHISYEAR()+"");
        helper.setText(R.id.tv_2, detailBean.getLASTYEAR()+"");
        // Replaced by "0" further down when CHANGERATIO is null or the text "null".
        helper.setText(R.id.tv_4, detailBean.getCHANGERATIO()+"%");
        if(detailBean.getCHANGENUM()!=null&&!"null".equals(detailBean.getCHANGENUM())){
            helper.setText(R.id.tv_3, detailBean.getCHANGENUM()+"");
        }else {
            helper.setText(R.id.tv_3, "0");
        }
        if(detailBean.getCHANGERATIO()!=null&&!"null".equals(detailBean.getCHANGERATIO())){
            // A negative ratio such as "-1.5" is shown in green; a non-numeric value other than
            // "null" makes parseDouble throw.
            if(Double.parseDouble(detailBean.getCHANGERATIO()+"")<0){
               helper.setTextColor(R.id.tv_4,context.getResources().getColor(R.color.precent_green));
            }else {
                helper.setTextColor(R.id.tv_4,context.getResources().getColor(R.color.c_000000));
            }
        }else {
            helper.setText(R.id.tv_4,"0");
            helper.setTextColor(R.id.tv_4,context.getResources().getColor(R.color.c_000000));
        }

        // With size 3, positions 0 and 1 keep the divider and position 2 hides it; both branches
        // set visibility because rows are recycled.
        if(position==size-1){
            helper.setVisibility(R.id.view,View.GONE);
        }else {
            helper.setVisibility(R.id.view,View.VISIBLE);
        }

    }
}
