/*
 * Fills form_last_item rows from RspFormLast.ListBean with an entity name, last year's and this
 * year's values, the change between them and a note prefixed with 说明：.
 */
package com.lanravan.xzh.adapter;

import android.content.Context;

import cn.bingoogolapple.androidcommon.adapter.BGAAdapterViewAdapter;
import cn.bingoogolapple.androidcommon.adapter.BGAViewHolderHelper;

import com.lanravan.xzh.R;
import com.lanravan.xzh.bean.RspFormLast;

public class FormLastAdapter extends BGAAdapterViewAdapter<RspFormLast.ListBean> {


    public FormLastAdapter(Context context) {
        super(context, R.layout.form_last_item);
    }

    @Override
    protected void fillData(BGAViewHolderHelper helper, int position, RspFormLast.ListBean model) {
        helper.setText(R.id.tv_name, "" + model.getENTNAME());
        helper.setText(R.id.tv_1, "" + model.getLASTYEAR());
        helper.setText(R.id.tv_2, "" + model.getTHISYEAR());
        helper.setText(R.id.tv_3, "" + model.getCHANGEVALUE());
        // A null handling result shows as 说明：无. Without this check, the concatenation in the else
        // branch would show 说明：null.
        if (model.getHANDLERESULT() == null) {
            helper.setText(R.id.tv_4, "说明：无");
        } else {
            helper.setText(R.id.tv_4, "说明：" + model.getHANDLERESULT());
        }


    }

}
