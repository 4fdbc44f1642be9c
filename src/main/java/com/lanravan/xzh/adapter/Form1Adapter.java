/*
 * Fills one form1_item row per RspForm1.ListBean with DEPTNAME, THISYEAR, LASTYEAR, CHANGENUM and
 * PERCENT followed by "%". The BGA base class inflates the layout and calls fillData for each row.
 */
package com.lanravan.xzh.adapter;

import android.content.Context;

import cn.bingoogolapple.androidcommon.adapter.BGAAdapterViewAdapter;
import cn.bingoogolapple.androidcommon.adapter.BGAViewHolderHelper;

import com.lanravan.xzh.R;
import com.lanravan.xzh.bean.RspForm1;

public class Form1Adapter extends BGAAdapterViewAdapter<RspForm1.ListBean> {
    private Context context;
    public Form1Adapter(Context context) {
        super(context, R.layout.form1_item);
        this.context=context;
    }

    @Override
    protected void fillData(BGAViewHolderHelper helper, int position, RspForm1.ListBean rspForm1) {
        helper.setText(R.id.tv_name, rspForm1.getDEPTNAME());
        helper.setText(R.id.tv_1, rspForm1.getTHISYEAR()+"");
        helper.setText(R.id.tv_2, rspForm1.getLASTYEAR()+"");
        helper.setText(R.id.tv_3, rspForm1.getCHANGENUM()+"");
        helper.setText(R.id.tv_4, rspForm1.getPERCENT()+"%");
        // The colour is set in both branches because rows are recycled: a negative PERCENT such as
        // -2 turns green, while 0 and above reset to c_000000.
        if(rspForm1.getPERCENT()<0){
            helper.setTextColor(R.id.tv_4,context.getResources().getColor(R.color.precent_green));
        }else {
            helper.setTextColor(R.id.tv_4,context.getResources().getColor(R.color.c_000000));
        }

    }
}
