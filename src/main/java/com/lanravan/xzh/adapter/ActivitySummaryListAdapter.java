/*
 * Adapter that fills one activity_summary_item row for each summary ListBean, with its title, a
 * status label, and the planned and actual times and numbers.
 */
package com.lanravan.xzh.adapter;

import android.content.Context;

import cn.bingoogolapple.androidcommon.adapter.BGAAdapterViewAdapter;
import cn.bingoogolapple.androidcommon.adapter.BGAViewHolderHelper;

import com.lanravan.xzh.R;
import com.lanravan.xzh.bean.RspActivitySummaryList;

public class ActivitySummaryListAdapter extends BGAAdapterViewAdapter<RspActivitySummaryList.ListBean> {
    private Context context;

    public ActivitySummaryListAdapter(Context context) {
        super(context, R.layout.activity_summary_item);
        this.context=context;
    }

    @Override
    protected void fillData(BGAViewHolderHelper helper, int position, RspActivitySummaryList.ListBean model) {
        helper.setText(R.id.tv_name,model.getTITLE());
        // HDSLSTATE values "0", "1" and "2" map to not started, in progress and completed. Any
        // other value, including null, shows "N/A".
        if ("0".equals(model.getHDSLSTATE())){
            helper.setText(R.id.tv_state,"未启动");
        }else if ("1".equals(model.getHDSLSTATE())){
            helper.setText(R.id.tv_state,"执行中");
        }else  if ("2".equals(model.getHDSLSTATE())){
            helper.setText(R.id.tv_state,"已完成");
        }else {
            helper.setText(R.id.tv_state,"N/A");
        }
        if (model.getPLANTIME()!=null){
            helper.setText(R.id.tv_1,""+model.getPLANTIME());
        }else {
            helper.setText(R.id.tv_1,"N/A");
        }
        // A null time and a zero number both show "N/A", so a count of 0 shows the same text as a
        // missing time; for example, PLANNUMBER 0 shows "N/A" and 5 shows "5".
        if (model.getPLANNUMBER()!=0){
            helper.setText(R.id.tv_2,""+model.getPLANNUMBER());
        }else {
            helper.setText(R.id.tv_2,"N/A");
        }
        if (model.getREALTIME()!=null){
            helper.setText(R.id.tv_3,""+model.getREALTIME());
        }else {
            helper.setText(R.id.tv_3,"N/A");
        }
        if (model.getREALNUMBER()!=0){
            helper.setText(R.id.tv_4,""+model.getREALNUMBER());
        }else {
            helper.setText(R.id.tv_4,"N/A");
        }

    }
}
