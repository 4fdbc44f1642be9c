/*
 * Fills form6_item rows from RspForm6.ListBean with a state label, a project count and a
 * percentage. The row whose state is 合计 is drawn in fake-bold text and all other rows in normal
 * weight.
 */
package com.lanravan.xzh.adapter;

import android.content.Context;
import android.text.TextPaint;

import cn.bingoogolapple.androidcommon.adapter.BGAAdapterViewAdapter;
import cn.bingoogolapple.androidcommon.adapter.BGAViewHolderHelper;

import com.lanravan.xzh.R;
import com.lanravan.xzh.bean.RspForm6;

/**
 * 表6的适配器，合计行加粗显示
 */
public class Form6Adapter extends BGAAdapterViewAdapter<RspForm6.ListBean> {
    public Form6Adapter(Context context) {
        super(context, R.layout.form6_item);
    }

    @Override
    protected void fillData(BGAViewHolderHelper helper, int position, RspForm6.ListBean model) {
        helper.setText(R.id.tv_1, "" + model.getSTATE());
        helper.setText(R.id.tv_2, "" + model.getPROJECTNUM());
        // The percent sign is appended after the raw value, so a value of 12.5 shows as 12.5%.
        helper.setText(R.id.tv_3, model.getPERCENT() + "%");
        // Only an exact match with 合计 selects the bold branch. Any other state, including one with
        // extra spaces, takes the plain branch.
        if (model.getSTATE().equals("合计")) {
            // Bold is switched on here and switched off for other states, since rows are recycled.
            TextPaint paint1 = helper.getTextView(R.id.tv_1).getPaint();
            paint1.setFakeBoldText(true);
            TextPaint paint2 = helper.getTextView(R.id.tv_2).getPaint();
            paint2.setFakeBoldText(true);
            TextPaint paint3 = helper.getTextView(R.id.tv_3).getPaint();
            paint3.setFakeBoldText(true);
        } else {
            // Each of the three TextViews has its paint reset one by one, because each keeps its
            // own paint.
            helper.getTextView(R.id.tv_1).getPaint().setFakeBoldText(false);
            helper.getTextView(R.id.tv_2).getPaint().setFakeBoldText(false);
            helper.getTextView(R.id.tv_3).getPaint().setFakeBoldText(false);
        }


    }

}
