/*
 * Fills each main_co_item row from a QYFCBean, putting SERVETITLE into tv_1 and PROSTATE into
 * tv_2.
 */
package com.lanravan.xzh.adapter;

import android.content.Context;

import cn.bingoogolapple.androidcommon.adapter.BGAAdapterViewAdapter;
import cn.bingoogolapple.androidcommon.adapter.BGAViewHolderHelper;

import com.lanravan.xzh.R;
import com.lanravan.xzh.bean.RspCoServerInfo;

public class QyfcAdapter extends BGAAdapterViewAdapter<RspCoServerInfo.QYFCBean> {

    public QyfcAdapter(Context context) {
        super(context, R.layout.main_co_item);
    }

    @Override
    protected void fillData(BGAViewHolderHelper helper, int position, RspCoServerInfo.QYFCBean model) {
        // The empty-string prefix converts each getter's value to text before setText.
        helper.setText(R.id.tv_1, "" + model.getSERVETITLE());
        helper.setText(R.id.tv_2, "" + model.getPROSTATE());
    }

}
