/*
 * Fills an item_support_tracking row with a support entry's enterprise name, cycle, amount, state
 * and handler, all shown as text.
 */
package com.lanravan.xzh.adapter;

import android.content.Context;

import cn.bingoogolapple.androidcommon.adapter.BGAAdapterViewAdapter;
import cn.bingoogolapple.androidcommon.adapter.BGAViewHolderHelper;

import com.lanravan.xzh.R;
import com.lanravan.xzh.bean.RspSupportList;

public class SupportTrackingAdapter extends BGAAdapterViewAdapter<RspSupportList.ListBean> {
    public SupportTrackingAdapter(Context context) {
        super(context, R.layout.item_support_tracking);
    }

    @Override
    protected void fillData(BGAViewHolderHelper helper, int position, RspSupportList.ListBean model) {
        helper.setText(R.id.tv_title,model.getENTPRISENAME());
        helper.setText(R.id.tv_cycle,model.getSUPPORTCYCLE());
        // Amount is the only value here converted with an empty-string append, so a non-string
        // getter result still reaches setText as text.
        helper.setText(R.id.tv_money,model.getAMOUNT()+"");
        helper.setText(R.id.tv_status,model.getSTATE());
        helper.setText(R.id.tv_name,model.getHANDLER());
    }
}
