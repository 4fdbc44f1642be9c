package com.lanravan.xzh.adapter;

import com.lanravan.xzh.bean.RspFuchi1;

import java.util.List;

/**
 * Evidence pictures already uploaded for a support project, shown in a horizontal row.
 */
public class RecyclerFuchiAdapter extends PictureRowAdapter<RspFuchi1.IMAGELISTBean> {

    public RecyclerFuchiAdapter(List<RspFuchi1.IMAGELISTBean> data) {
        super(data);
    }

    @Override
    protected String path(RspFuchi1.IMAGELISTBean item) {
        return item.getSupportImage();
    }
}
