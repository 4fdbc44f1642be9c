/*
 * Binds the company-picker screen's back image, title text and list to the activity's fields by
 * resource id. Back clicks go through a debouncing listener to the no-argument onClick. Every
 * lookup is required, so bind must run after the layout is set; unbind clears all three fields.
 */
package com.lanravan.xzh.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.lanravan.xzh.R;

public class SelectCoActivity$$ViewBinder<T extends SelectCoActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.back, "field 'mBack' and method 'onClick'");
    target.mBack = finder.castView(view, R.id.back, "field 'mBack'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        // The activity's handler takes no view, so none is forwarded.
        target.onClick();
      }
    });
    view = finder.findRequiredView(source, R.id.tv_title, "field 'mTvTitle'");
    target.mTvTitle = finder.castView(view, R.id.tv_title, "field 'mTvTitle'");
    view = finder.findRequiredView(source, R.id.lv_co, "field 'mLvCo'");
    target.mLvCo = finder.castView(view, R.id.lv_co, "field 'mLvCo'");
  }

  @Override public void unbind(T target) {
    target.mBack = null;
    target.mTvTitle = null;
    target.mLvCo = null;
  }
}
