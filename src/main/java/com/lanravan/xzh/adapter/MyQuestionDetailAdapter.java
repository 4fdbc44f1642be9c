/*
 * Fills each my_question_detail_item row with one entry of a question's answer list: who replied,
 * when, and the reply text.
 */
package com.lanravan.xzh.adapter;

import android.content.Context;

import cn.bingoogolapple.androidcommon.adapter.BGAAdapterViewAdapter;
import cn.bingoogolapple.androidcommon.adapter.BGAViewHolderHelper;

import com.lanravan.xzh.R;
import com.lanravan.xzh.bean.RspQuestionDetail;

public class MyQuestionDetailAdapter extends BGAAdapterViewAdapter<RspQuestionDetail.ListBean.ANSWERLISTBean> {

    public MyQuestionDetailAdapter(Context context) {
        super(context, R.layout.my_question_detail_item);
    }

    @Override
    protected void fillData(BGAViewHolderHelper helper, int position, final RspQuestionDetail.ListBean.ANSWERLISTBean model) {

        // A REPLYTYPE of 1 labels the row with the replier's name; every other type is labelled 追问
        // (follow-up question).
        if(model.getREPLYTYPE() == 1) {
            helper.setText(R.id.tv_1, "" + model.getREPLIER());
        }else {
            helper.setText(R.id.tv_1, "追问");
        }
        helper.setText(R.id.tv_2, "" + model.getREPLYTIME());
        helper.setText(R.id.tv_3, "" + model.getREPLYCOMMENT());
    }
}
