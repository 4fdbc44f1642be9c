/*
 * Puts each organisation's name into tv_co_name of a select_co_item row; the base adapter inflates
 * and holds the rows and calls fillData once per row with that row's model.
 */
package com.lanravan.xzh.adapter;

import android.content.Context;

import cn.bingoogolapple.androidcommon.adapter.BGAAdapterViewAdapter;
import cn.bingoogolapple.androidcommon.adapter.BGAViewHolderHelper;

import com.lanravan.xzh.R;
import com.lanravan.xzh.bean.NewUserList;

public class SelectCoAdapter extends BGAAdapterViewAdapter<NewUserList.OrgList> {
    public SelectCoAdapter(Context context) {
        super(context, R.layout.select_co_item);
    }

    @Override
    protected void fillData(BGAViewHolderHelper helper, int position, NewUserList.OrgList model) {
        helper.setText(R.id.tv_co_name,model.getOrgName());
    }
}
