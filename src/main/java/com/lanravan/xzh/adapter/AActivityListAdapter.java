/*
 * Adapter for a list of activity records. fillData writes each ListBean's title, its state and six
 * figures into one a_activity_item row. It shows the sign-in button only on rows where ISFZR is 1.
 * The two child views registered in setItemChildListener report taps through whatever item-child
 * click listener is set on the adapter.
 */
package com.lanravan.xzh.adapter;

import android.content.Context;
import android.view.View;

import cn.bingoogolapple.androidcommon.adapter.BGAAdapterViewAdapter;
import cn.bingoogolapple.androidcommon.adapter.BGAViewHolderHelper;

import com.lanravan.xzh.R;
import com.lanravan.xzh.bean.RspAActivityInfo;

public class AActivityListAdapter extends BGAAdapterViewAdapter<RspAActivityInfo.ListBean> {


    public AActivityListAdapter(Context context) {
        super(context, R.layout.a_activity_item);
    }


    @Override
    protected void fillData(BGAViewHolderHelper helper, int position, RspAActivityInfo.ListBean model) {
        helper.setText(R.id.tv_name, model.getHDSLTITLE());
        helper.setText(R.id.tv_state, model.getHDSLSTATE());
        // The zero branches write "0", the same text the number branch would produce, so every
        // count shows as a plain number; for example, PLANCOUNT 12 shows "12".
        if (model.getPLANCOUNT() != 0) {
            helper.setText(R.id.tv_1, "" + model.getPLANCOUNT());
        } else {
            helper.setText(R.id.tv_1, "0");
        }
        if (model.getAPPLYCOUNT() != 0) {
            helper.setText(R.id.tv_2, "" + model.getAPPLYCOUNT());
        } else {
            helper.setText(R.id.tv_2, "0");
        }
        if (model.getACTUALCOUNT() != 0) {
            helper.setText(R.id.tv_3, "" + model.getACTUALCOUNT());
        } else {
            helper.setText(R.id.tv_3, "0");
        }
        // A null check-in state shows "无", so the row never displays the text "null" that string
        // concatenation would give.
        if (model.getCHEACKINSTATE() != null) {
            helper.setText(R.id.tv_4, "" + model.getCHEACKINSTATE());
        } else {
            helper.setText(R.id.tv_4, "无");
        }
        if (model.getCHEACKINCOUNT() != 0) {
            helper.setText(R.id.tv_5, "" + model.getCHEACKINCOUNT());
        } else {
            helper.setText(R.id.tv_5, "0");
        }
        if (model.getEVALUATECOUNT() != 0) {
            helper.setText(R.id.tv_6, "" + model.getEVALUATECOUNT());
        } else {
            helper.setText(R.id.tv_6, "0");
        }
        // Only ISFZR == 1 shows the new sign-in button. Any other value, including 0, hides it
        // with GONE, so it takes no space in the row.
        if (model.getISFZR() == 1) {
            helper.setVisibility(R.id.tv_new_qiandao, View.VISIBLE);
        } else {
            helper.setVisibility(R.id.tv_new_qiandao, View.GONE);
        }
    }

    @Override
    protected void setItemChildListener(BGAViewHolderHelper helper) {
        helper.setItemChildClickListener(R.id.tv_new_qiandao);
        helper.setItemChildClickListener(R.id.tv_detail);
    }
}
