/*
 * Binds each RspForm3Detail1.ListBean row into the form3detail_item layout, showing six monthly
 * and yearly figures beside a user field. setItemChildListener registers tv_detail as a clickable
 * child, so taps on it go to the child-click listener set on the adapter rather than to the row as
 * a whole.
 */
package com.lanravan.xzh.adapter;

import android.content.Context;

import cn.bingoogolapple.androidcommon.adapter.BGAAdapterViewAdapter;
import cn.bingoogolapple.androidcommon.adapter.BGAViewHolderHelper;

import com.lanravan.xzh.R;
import com.lanravan.xzh.bean.RspForm3Detail1;

/**
 * 表3明细列表适配器
 */
public class Form3DetailAdapter extends BGAAdapterViewAdapter<RspForm3Detail1.ListBean> {


    public Form3DetailAdapter(Context context) {
        super(context, R.layout.form3detail_item);
    }

    @Override
    protected void setItemChildListener(BGAViewHolderHelper helper) {
        helper.setItemChildClickListener(R.id.tv_detail);
    }

    @Override
    protected void fillData(BGAViewHolderHelper helper, int position, RspForm3Detail1.ListBean model) {
        // Prefixing with an empty string turns each value into text whatever its type, and a null
        // value shows as the word null.
        helper.setText(R.id.tv_1, "" + model.getTHISMONTHIMPORTNUM());
        helper.setText(R.id.tv_2, "" + model.getTHISYEARIMPORTNUM());
        helper.setText(R.id.tv_3, "" + model.getTHISMONTHREGISTEREDCAPITAL());
        helper.setText(R.id.tv_4, "" + model.getTHISYEARREGISTEREDCAPITAL());
        helper.setText(R.id.tv_5, "" + model.getTHISMONTHCHANGENUM());
        helper.setText(R.id.tv_6, "" + model.getTHISYEARCHANGENUM());
        helper.setText(R.id.tv_name, "" + model.getUSER());

    }

}
