package com.lanravan.xzh.adapter;

import com.lanravan.xzh.bean.RspActivityDetail;

import java.util.List;

/**
 * Pictures of an activity (detail screen), shown in a horizontal row.
 */
public class ActivityDetailAdapter extends PictureRowAdapter<RspActivityDetail.ListBean.IMAGELISTBean> {

    public ActivityDetailAdapter(List<RspActivityDetail.ListBean.IMAGELISTBean> data) {
        super(data);
    }

    @Override
    protected String path(RspActivityDetail.ListBean.IMAGELISTBean item) {
        return item.getIMAGEPATH();
    }
}
