/*
 * Shows a ZZBL entry's service title and progress state in the two text fields of a main_co_item
 * row; appending an empty string turns each value into text for setText.
 */
package com.lanravan.xzh.adapter;

import android.content.Context;

import cn.bingoogolapple.androidcommon.adapter.BGAAdapterViewAdapter;
import cn.bingoogolapple.androidcommon.adapter.BGAViewHolderHelper;

import com.lanravan.xzh.R;
import com.lanravan.xzh.bean.RspCoServerInfo;

public class ZzblAdapter extends BGAAdapterViewAdapter<RspCoServerInfo.ZZBLBean> {
    public ZzblAdapter(Context context) {
        super(context, R.layout.main_co_item);
    }

    @Override
    protected void fillData(BGAViewHolderHelper helper, int position, RspCoServerInfo.ZZBLBean model) {
        helper.setText(R.id.tv_1,model.getSERVETITLE()+"");
        helper.setText(R.id.tv_2,model.getPROSTATE()+"");
    }
}
