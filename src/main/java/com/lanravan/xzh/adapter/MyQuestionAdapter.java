/*
 * Fills each my_question_item row with a question's ask time, content and reply state through the
 * BGA view-holder helper.
 */
package com.lanravan.xzh.adapter;

import android.content.Context;

import cn.bingoogolapple.androidcommon.adapter.BGAAdapterViewAdapter;
import cn.bingoogolapple.androidcommon.adapter.BGAViewHolderHelper;

import com.lanravan.xzh.R;
import com.lanravan.xzh.bean.RspMyQuestion;

public class MyQuestionAdapter extends BGAAdapterViewAdapter<RspMyQuestion.ListBean> {

    public MyQuestionAdapter(Context context) {
        super(context, R.layout.my_question_item);
    }

    @Override
    protected void fillData(BGAViewHolderHelper helper, int position, final RspMyQuestion.ListBean model) {

        helper.setText(R.id.tv_1, "" + model.getASKTIME());
        helper.setText(R.id.tv_2, "" + model.getASKCONTENT());

        // ASKSTATE 1 shows 未回复 (not replied), 2 shows 已回复 (replied) and 3 shows 已评价关闭 (evaluated
        // and closed); any other value leaves tv_3 unchanged.
        if(model.getASKSTATE() == 1) {
            helper.setText(R.id.tv_3, "未回复");
        }else if(model.getASKSTATE() == 2) {
            helper.setText(R.id.tv_3, "已回复");
        }else if(model.getASKSTATE() == 3) {
            helper.setText(R.id.tv_3, "已评价关闭");
        }
    }
}
