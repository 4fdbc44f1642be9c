/*
 * Binds rows of c_activity_item the same way as the B list: fillData writes HDSLTITLE plus the
 * PLANCOUNT and APPLYCOUNT values, and tv_detail_c is registered as a child click target.
 */
package com.lanravan.xzh.adapter;

import android.content.Context;

import cn.bingoogolapple.androidcommon.adapter.BGAAdapterViewAdapter;
import cn.bingoogolapple.androidcommon.adapter.BGAViewHolderHelper;

import com.lanravan.xzh.R;
import com.lanravan.xzh.bean.RspCActivityInfo;

public class CActivityListAdapter extends BGAAdapterViewAdapter<RspCActivityInfo.ListBean> {
    public CActivityListAdapter(Context context) {
        super(context, R.layout.c_activity_item);
    }

    @Override
    protected void fillData(BGAViewHolderHelper helper, int position, RspCActivityInfo.ListBean model) {
        helper.setText(R.id.tv_name, model.getHDSLTITLE());

        // Zero and nonzero counts both become decimal text; the else branch only spells out "0".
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
    }

    @Override
    protected void setItemChildListener(BGAViewHolderHelper helper) {
        helper.setItemChildClickListener(R.id.tv_detail_c);
    }
}
