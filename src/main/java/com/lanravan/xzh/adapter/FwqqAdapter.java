/*
 * Binds each RspCoServerInfo.FWQQBean into a main_co_item row, with its service title in tv_1 and
 * its state in tv_2.
 */
package com.lanravan.xzh.adapter;

import android.content.Context;

import cn.bingoogolapple.androidcommon.adapter.BGAAdapterViewAdapter;
import cn.bingoogolapple.androidcommon.adapter.BGAViewHolderHelper;

import com.lanravan.xzh.R;
import com.lanravan.xzh.bean.RspCoServerInfo;

public class FwqqAdapter extends BGAAdapterViewAdapter<RspCoServerInfo.FWQQBean> {
    public FwqqAdapter(Context context) {
        super(context, R.layout.main_co_item);
    }

    @Override
    protected void fillData(BGAViewHolderHelper helper, int position, RspCoServerInfo.FWQQBean model) {
        // Concatenating with an empty string converts any value to text and renders null as the
        // word null.
        helper.setText(R.id.tv_1, "" + model.getSERVETITLE());
        helper.setText(R.id.tv_2, "" + model.getPROSTATE());
    }
}
