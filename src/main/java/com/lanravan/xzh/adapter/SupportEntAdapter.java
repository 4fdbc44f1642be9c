/*
 * Fills an ent_support_item row with one support record's time and four counts.
 */
package com.lanravan.xzh.adapter;

import android.content.Context;

import cn.bingoogolapple.androidcommon.adapter.BGAAdapterViewAdapter;
import cn.bingoogolapple.androidcommon.adapter.BGAViewHolderHelper;

import com.lanravan.xzh.R;
import com.lanravan.xzh.bean.RspSupportInfo;

public class SupportEntAdapter extends BGAAdapterViewAdapter<RspSupportInfo.ListBean.NEWSUPPORTBean> {
    public SupportEntAdapter(Context context) {
        super(context, R.layout.ent_support_item);
    }

    @Override
    protected void fillData(BGAViewHolderHelper helper, int position, RspSupportInfo.ListBean.NEWSUPPORTBean model) {
        helper.setText(R.id.tv_time,model.getSUPTIME());
        // Appending an empty string turns each value into text, so setText gets a string whatever
        // type the getter returns; tv_1 to tv_4 take ZZS, YYS, SDS and NEWSUP in that order.
        helper.setText(R.id.tv_1,model.getZZS()+"");
        helper.setText(R.id.tv_2,model.getYYS()+"");
        helper.setText(R.id.tv_3,model.getSDS()+"");
        helper.setText(R.id.tv_4,model.getNEWSUP()+"");
    }
}
