/*
 * Connects Form1Activity's layout views to its fields and its click handler, and clears them
 * again. bind looks up each view in source by id and casts it into the matching field of target;
 * the back and modify views also get a listener that forwards to target.onClick.
 */
package com.lanravan.xzh.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

public class Form1Activity$$ViewBinder<T extends com.lanravan.xzh.activity.Form1Activity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws if no view with this id exists, and the quoted text names the field
    // in that error.
    view = finder.findRequiredView(source, 2131624334, "field 'mBack' and method 'onClick'");
    target.mBack = finder.castView(view, 2131624334, "field 'mBack'");
    // The debouncing listener ignores a repeat click that arrives before the first one has been
    // handled, so a quick double tap reaches onClick once.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          View p0
        ) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, 2131624359, "field 'mTvTitle'");
    target.mTvTitle = finder.castView(view, 2131624359, "field 'mTvTitle'");
    view = finder.findRequiredView(source, 2131624364, "field 'mTvTime'");
    target.mTvTime = finder.castView(view, 2131624364, "field 'mTvTime'");
    view = finder.findRequiredView(source, 2131624365, "field 'mTvModify' and method 'onClick'");
    target.mTvModify = finder.castView(view, 2131624365, "field 'mTvModify'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          View p0
        ) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, 2131624369, "field 'mLvForm'");
    target.mLvForm = finder.castView(view, 2131624369, "field 'mLvForm'");
  }

  /**
   * Nulls every field that bind set; the activity must not use these views after this call.
   */
  @Override public void unbind(T target) {
    target.mBack = null;
    target.mTvTitle = null;
    target.mTvTime = null;
    target.mTvModify = null;
    target.mLvForm = null;
  }
}
