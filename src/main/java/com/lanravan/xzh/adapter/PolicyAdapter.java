/*
 * Fills each policy_item row from a policy list entry with the title text and a bracketed summary
 * of its labels.
 */
package com.lanravan.xzh.adapter;

import android.content.Context;

import cn.bingoogolapple.androidcommon.adapter.BGAAdapterViewAdapter;
import cn.bingoogolapple.androidcommon.adapter.BGAViewHolderHelper;

import com.lanravan.xzh.R;
import com.lanravan.xzh.bean.RspFivePolicy;

public class PolicyAdapter extends BGAAdapterViewAdapter<RspFivePolicy.ListBean> {

    public PolicyAdapter(Context context) {
        super(context, R.layout.policy_item);
    }

    @Override
    protected void fillData(BGAViewHolderHelper helper, int position, RspFivePolicy.ListBean model) {
        // Concatenating with an empty string converts whatever the getter returns to a String.
        helper.setText(R.id.tv_title, "" + model.getPOLICYTITLE());
        // At least one label is needed, as both branches read index 0; labels A, B and C give
        // 【A、B...】, and only A gives 【A】.
        if (model.getPOLICYLABEL().size() < 2) {
            helper.setText(R.id.tv_label, "【" + model.getPOLICYLABEL().get(0).getLABELNAME() + "】");
        } else {
            helper.setText(R.id.tv_label, "【" + model.getPOLICYLABEL().get(0).getLABELNAME() + "、" + model.getPOLICYLABEL().get(1).getLABELNAME() + "...】");
        }
    }

}
