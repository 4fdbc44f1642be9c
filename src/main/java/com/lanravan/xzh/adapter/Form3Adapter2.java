/*
 * Uses the same form3_item1 layout as Form3Adapter1 but fills its four cells with ORG,
 * REGISTEREDCAPITALTARGET, REGISTEREDCAPITALNUM and REGISTEREDCAPITALPERCENT, each converted to
 * text with + "".
 */
package com.lanravan.xzh.adapter;

import android.content.Context;

import cn.bingoogolapple.androidcommon.adapter.BGAAdapterViewAdapter;
import cn.bingoogolapple.androidcommon.adapter.BGAViewHolderHelper;

import com.lanravan.xzh.R;
import com.lanravan.xzh.bean.RspForm3;

public class Form3Adapter2 extends BGAAdapterViewAdapter<RspForm3.ListBean> {

    public Form3Adapter2(Context context) {
        super(context, R.layout.form3_item1);
    }

    @Override
    protected void fillData(BGAViewHolderHelper helper, int position, RspForm3.ListBean listBean) {
        helper.setText(R.id.tv_1,listBean.getORG()+"");
        helper.setText(R.id.tv_2, listBean.getREGISTEREDCAPITALTARGET()+"");
        helper.setText(R.id.tv_3,listBean.getREGISTEREDCAPITALNUM()+"");
        helper.setText(R.id.tv_4, listBean.getREGISTEREDCAPITALPERCENT()+"");

    }
}
