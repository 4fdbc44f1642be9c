package com.lanravan.xzh.adapter;

import com.lanravan.xzh.bean.RspCoNo3;

import java.util.List;

/**
 * Pictures attached to a finished service-request step, shown in a horizontal row.
 */
public class RecyclerAdapterSeverReq extends PictureRowAdapter<RspCoNo3.ListBean.CLJDBean.IMAGEBean> {

    public RecyclerAdapterSeverReq(List<RspCoNo3.ListBean.CLJDBean.IMAGEBean> data) {
        super(data);
    }

    @Override
    protected String path(RspCoNo3.ListBean.CLJDBean.IMAGEBean item) {
        return item.getIMAGEPATH();
    }
}
