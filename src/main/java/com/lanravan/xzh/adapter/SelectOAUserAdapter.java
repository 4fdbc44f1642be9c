/*
 * Lists users by name in the same select_co_item row and tv_co_name field as the organisation
 * picker, so both pickers look alike; fillData sets only the user's USRNAME.
 */
package com.lanravan.xzh.adapter;

import android.content.Context;

import cn.bingoogolapple.androidcommon.adapter.BGAAdapterViewAdapter;
import cn.bingoogolapple.androidcommon.adapter.BGAViewHolderHelper;

import com.lanravan.xzh.R;
import com.lanravan.xzh.bean.RspZhuanJiaoUser;

public class SelectOAUserAdapter extends BGAAdapterViewAdapter<RspZhuanJiaoUser.MMSUSRLISTBean> {
    public SelectOAUserAdapter(Context context) {
        super(context, R.layout.select_co_item);
    }

    @Override
    protected void fillData(BGAViewHolderHelper helper, int position, RspZhuanJiaoUser.MMSUSRLISTBean model) {
        helper.setText(R.id.tv_co_name,model.getUSRNAME());
    }
}
