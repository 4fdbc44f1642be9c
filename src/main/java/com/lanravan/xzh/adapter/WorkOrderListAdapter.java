/*
 * Fills a work_order_item row with a request's submission details and a status label, and shows
 * only the action buttons that fit that status. Clicks on the five button containers go through
 * the base adapter's item-child click mechanism, so the host decides what each action does.
 */
package com.lanravan.xzh.adapter;

import android.content.Context;
import android.view.View;

import cn.bingoogolapple.androidcommon.adapter.BGAAdapterViewAdapter;
import cn.bingoogolapple.androidcommon.adapter.BGAViewHolderHelper;

import com.lanravan.xzh.R;
import com.lanravan.xzh.bean.RspWorkOrderList;

public class WorkOrderListAdapter extends BGAAdapterViewAdapter<RspWorkOrderList.ListBean> {
    private Context context;
    public WorkOrderListAdapter(Context context) {
        super(context, R.layout.work_order_item);
        this.context = context;
    }

    @Override
    protected void fillData(BGAViewHolderHelper helper, int position, RspWorkOrderList.ListBean model) {
        // The text fields are copied straight from the model; only the status label is derived.
        helper.setText(R.id.tv_time,model.getSUMMITTIME());
        helper.setText(R.id.tv_name,model.getSUMMITER());
        helper.setText(R.id.tv_phone,model.getSUMMITMOBILENO());
        helper.setText(R.id.tv_company,model.getSUMMITENTNAME());
        helper.setText(R.id.tv_position,model.getSUMMITPOSTION());
        helper.setText(R.id.tv_server_info,model.getREQUESTCOMMENT());

        // Status 1 submitted offers accept, transfer and reject; 2 accepted offers start and
        // finish; 3 in progress offers finish only. Any other status clears the text and hides
        // all buttons.
        if (model.getREQUESTSTATUSID()==1){
            // Every branch sets all five containers, not just the ones it shows, because rows are
            // reused and would otherwise keep buttons from an earlier request's status.
            helper.setText(R.id.tv_state,"已提交");
            helper.setVisibility(R.id.rl_shouli, View.VISIBLE);
            helper.setVisibility(R.id.rl_zhuanjiao, View.VISIBLE);
            helper.setVisibility(R.id.rl_jujue, View.VISIBLE);
            helper.setVisibility(R.id.rl_kaishi, View.GONE);
            helper.setVisibility(R.id.rl_wancheng, View.GONE);

        }else if (model.getREQUESTSTATUSID()==2){
            helper.setText(R.id.tv_state,"已受理");
            helper.setVisibility(R.id.rl_shouli, View.GONE);
            helper.setVisibility(R.id.rl_zhuanjiao, View.GONE);
            helper.setVisibility(R.id.rl_jujue, View.GONE);
            helper.setVisibility(R.id.rl_kaishi, View.VISIBLE);
            helper.setVisibility(R.id.rl_wancheng, View.VISIBLE);
        }else if (model.getREQUESTSTATUSID()==3){
            helper.setText(R.id.tv_state,"处理中");
            helper.setVisibility(R.id.rl_shouli, View.GONE);
            helper.setVisibility(R.id.rl_zhuanjiao, View.GONE);
            helper.setVisibility(R.id.rl_jujue, View.GONE);
            helper.setVisibility(R.id.rl_kaishi, View.GONE);
            helper.setVisibility(R.id.rl_wancheng, View.VISIBLE);
        }else {
            // An unknown status, for example 0 or 4, leaves the row with no label and no actions.
            helper.setText(R.id.tv_state,"");
            helper.setVisibility(R.id.rl_shouli, View.GONE);
            helper.setVisibility(R.id.rl_zhuanjiao, View.GONE);
            helper.setVisibility(R.id.rl_jujue, View.GONE);
            helper.setVisibility(R.id.rl_kaishi, View.GONE);
            helper.setVisibility(R.id.rl_wancheng, View.GONE);
        }
    }

    /**
     * Registers all five containers whether or not they are visible; GONE ones cannot be tapped.
     * The host can tell the actions apart by the clicked view's id.
     */
    @Override
    protected void setItemChildListener(BGAViewHolderHelper helper) {
        helper.setItemChildClickListener(R.id.rl_shouli);
        helper.setItemChildClickListener(R.id.rl_zhuanjiao);
        helper.setItemChildClickListener(R.id.rl_jujue);
        helper.setItemChildClickListener(R.id.rl_kaishi);
        helper.setItemChildClickListener(R.id.rl_wancheng);
    }
}
