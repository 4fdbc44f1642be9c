/*
 * Fills one form3detail2_item row per entry with USER, ENTNAME, PROJECTTYPE, REGISTEREDCAPITAL and
 * INTROPERSON, and sets four fixed underlined labels.
 */
package com.lanravan.xzh.adapter;

import android.content.Context;
import android.text.Html;

import cn.bingoogolapple.androidcommon.adapter.BGAAdapterViewAdapter;
import cn.bingoogolapple.androidcommon.adapter.BGAViewHolderHelper;

import com.lanravan.xzh.R;
import com.lanravan.xzh.bean.RspForm3Detail2;

public class Form3Detail2Adapter extends BGAAdapterViewAdapter<RspForm3Detail2.ListBean>{
    public Form3Detail2Adapter(Context context) {
        super(context, R.layout.form3detail2_item);
    }
    @Override
    protected void fillData(BGAViewHolderHelper helper, int position, RspForm3Detail2.ListBean listBean) {
        helper.setText(R.id.tv_name,listBean.getUSER());
        helper.setText(R.id.tv_1, listBean.getENTNAME());
        helper.setText(R.id.tv_2,listBean.getPROJECTTYPE());
        // Only REGISTEREDCAPITAL is converted with + ""; the other fields are passed to setText as
        // they are.
        helper.setText(R.id.tv_3, listBean.getREGISTEREDCAPITAL()+"");
        helper.setText(R.id.tv_4, listBean.getINTROPERSON());
        // The labels never change but are rebuilt through Html.fromHtml on every bind, because the
        // underline comes from the u markup.
        helper.setText(R.id.tv_company,Html.fromHtml("<u>"+"企业名称"+"</u>"));
        helper.setText(R.id.tv_type, Html.fromHtml("<u>" +"类型"+"</u>"));
        helper.setText(R.id.tv_money,Html.fromHtml("<u>"+"注册资金"+"</u>"));
        helper.setText(R.id.tv_referrer, Html.fromHtml("<u>" +"引荐人"+"</u>"));
    }
}
