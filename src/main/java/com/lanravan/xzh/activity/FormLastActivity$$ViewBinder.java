/*
 * Binds the Top 10 report screen's header, its time and company-type labels, their two modify
 * buttons and the result list to a FormLastActivity. Taps on back, tv_modify1 and tv_modify2 go to
 * its onClick, which switches on the view id.
 */
package com.lanravan.xzh.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.lanravan.xzh.R;

public class FormLastActivity$$ViewBinder<T extends com.lanravan.xzh.activity.FormLastActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the quoted description if the layout has no view with this id.
    // The description names both the field and the click method because this view serves both.
    view = finder.findRequiredView(source, R.id.back, "field 'mBack' and method 'onClick'");
    target.mBack = finder.castView(view, R.id.back, "field 'mBack'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_title, "field 'mTvTitle'");
    target.mTvTitle = finder.castView(view, R.id.tv_title, "field 'mTvTitle'");
    // The time and company-type labels only get fields, because the activity rewrites their text
    // after picks and loads.
    view = finder.findRequiredView(source, R.id.tv_time, "field 'mTvTime'");
    target.mTvTime = finder.castView(view, R.id.tv_time, "field 'mTvTime'");
    view = finder.findRequiredView(source, R.id.tv_modify1, "field 'mTvModify1' and method 'onClick'");
    target.mTvModify1 = finder.castView(view, R.id.tv_modify1, "field 'mTvModify1'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_co_style, "field 'mTvCoStyle'");
    target.mTvCoStyle = finder.castView(view, R.id.tv_co_style, "field 'mTvCoStyle'");
    view = finder.findRequiredView(source, R.id.tv_modify2, "field 'mTvModify2' and method 'onClick'");
    target.mTvModify2 = finder.castView(view, R.id.tv_modify2, "field 'mTvModify2'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.lv_form, "field 'mLvForm'");
    target.mLvForm = finder.castView(view, R.id.lv_form, "field 'mLvForm'");
  }

  /**
   * Clears the seven field references; the listeners on back and the two modify labels stay on the
   * views.
   */
  @Override public void unbind(T target) {
    target.mBack = null;
    target.mTvTitle = null;
    target.mTvTime = null;
    target.mTvModify1 = null;
    target.mTvCoStyle = null;
    target.mTvModify2 = null;
    target.mLvForm = null;
  }
}
