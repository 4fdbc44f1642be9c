/*
 * Binds activity summary rows for a BGAAdapterViewAdapter list: the library inflates
 * b_activity_item and calls fillData for each row, which writes the HDSLTITLE text and five
 * counters. setItemChildListener registers the tv_detail_b view as a child click target, so taps
 * on it are reported apart from taps on the row.
 */
package com.lanravan.xzh.adapter;

import android.content.Context;

import cn.bingoogolapple.androidcommon.adapter.BGAAdapterViewAdapter;
import cn.bingoogolapple.androidcommon.adapter.BGAViewHolderHelper;

import com.lanravan.xzh.R;
import com.lanravan.xzh.bean.RspBActivityInfo;

public class BActivityListAdapter extends BGAAdapterViewAdapter<RspBActivityInfo.ListBean> {
    public BActivityListAdapter(Context context) {
        super(context, R.layout.b_activity_item);
    }

    @Override
    protected void fillData(BGAViewHolderHelper helper, int position, RspBActivityInfo.ListBean model) {
        helper.setText(R.id.tv_name, model.getHDSLTITLE());

        // Every count ends up as its decimal text; the zero branch writes "0", the same text the
        // other branch would produce.
        if (model.getPLANCOUNT() != 0) {
            helper.setText(R.id.tv_1, model.getPLANCOUNT() + "");
        } else {
            helper.setText(R.id.tv_1, "0");
        }

        if (model.getAPPLYCOUNT() != 0) {
            helper.setText(R.id.tv_2, model.getAPPLYCOUNT() + "");
        } else {
            helper.setText(R.id.tv_2, "0");
        }

        if (model.getACTUALAPPLYCOUNT() != 0) {
            helper.setText(R.id.tv_3, model.getACTUALAPPLYCOUNT() + "");
        } else {
            helper.setText(R.id.tv_3, "0");
        }

        if (model.getACTUALGETCOUNT() != 0) {
            helper.setText(R.id.tv_4, model.getACTUALGETCOUNT() + "");
        } else {
            helper.setText(R.id.tv_4, "0");
        }

        if (model.getEVALUATECOUNT() != 0) {
            helper.setText(R.id.tv_5, model.getEVALUATECOUNT() + "");
        } else {
            helper.setText(R.id.tv_5, "0");
        }
    }

    @Override
    protected void setItemChildListener(BGAViewHolderHelper helper) {
        helper.setItemChildClickListener(R.id.tv_detail_b);
    }
}
