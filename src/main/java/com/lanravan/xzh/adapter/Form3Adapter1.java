/*
 * Fills form3_item1 rows with ORG, IMPORTTARGET, IMPORTNUM and IMPORTPERCENT, each converted to
 * text with + "" so that a null value shows as "null".
 */
package com.lanravan.xzh.adapter;

import android.content.Context;

import cn.bingoogolapple.androidcommon.adapter.BGAAdapterViewAdapter;
import cn.bingoogolapple.androidcommon.adapter.BGAViewHolderHelper;

import com.lanravan.xzh.R;
import com.lanravan.xzh.bean.RspForm3;

public class Form3Adapter1 extends BGAAdapterViewAdapter<RspForm3.ListBean> {

    public Form3Adapter1(Context context) {
        super(context, R.layout.form3_item1);
    }

    @Override
    protected void fillData(BGAViewHolderHelper helper, int position, RspForm3.ListBean listBean) {
        helper.setText(R.id.tv_1,listBean.getORG()+"");
        helper.setText(R.id.tv_2, listBean.getIMPORTTARGET()+"");
        helper.setText(R.id.tv_3,listBean.getIMPORTNUM()+"");
        helper.setText(R.id.tv_4, listBean.getIMPORTPERCENT()+"");

    }
}
