/*
 * Renders each new-user entry into new_user_item with name, organisation, mobile, position and
 * matched company. Two views in each row are marked as child-click targets so the hosting screen
 * can handle them.
 */
package com.lanravan.xzh.adapter;

import android.content.Context;

import cn.bingoogolapple.androidcommon.adapter.BGAAdapterViewAdapter;
import cn.bingoogolapple.androidcommon.adapter.BGAViewHolderHelper;

import com.lanravan.xzh.R;
import com.lanravan.xzh.bean.NewUserList;

public class NewUserAdapter extends BGAAdapterViewAdapter<NewUserList.NewUser> {

    public NewUserAdapter(Context context) {
        super(context, R.layout.new_user_item);
    }

    @Override
    protected void fillData(BGAViewHolderHelper helper, int position, NewUserList.NewUser model) {

        // Name, organisation, phone and position are copied straight from the model with no
        // fallback text, unlike the result column below.
        helper.setText(R.id.tv_name, model.getRealName());
        helper.setText(R.id.tv_co, model.getOrgName());
        helper.setText(R.id.tv_phone, model.getMobile());
        helper.setText(R.id.tv_work, model.getPositionName());
        // A company picked on this screen (equalsName) replaces the server's match; with neither
        // the result column shows "无".
        if(model.getEqualsName() != null) {
            helper.setText(R.id.tv_co_result, model.getEqualsName());
        }else if(model.getOrgList() != null) {
            helper.setText(R.id.tv_co_result, model.getOrgList().getOrgName());
        }else {
            helper.setText(R.id.tv_co_result, "无");
        }
    }

    @Override
    protected void setItemChildListener(BGAViewHolderHelper helper) {
        helper.setItemChildClickListener(R.id.tv_modify);
        helper.setItemChildClickListener(R.id.btn_commit);
    }
}
