/*
 * Binds Form2Activity's back, time, modify, list and title views by id into target's fields. It
 * routes clicks on back and modify through a debouncing listener to onClick, and unbind nulls the
 * same five fields.
 */
package com.lanravan.xzh.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

public class Form2Activity$$ViewBinder<T extends com.lanravan.xzh.activity.Form2Activity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // A missing id makes findRequiredView throw; the quoted text only labels the field in that
    // error.
    view = finder.findRequiredView(source, 2131624334, "field 'mBack' and method 'onClick'");
    target.mBack = finder.castView(view, 2131624334, "field 'mBack'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          View p0
        ) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, 2131624364, "field 'mTvTime'");
    target.mTvTime = finder.castView(view, 2131624364, "field 'mTvTime'");
    view = finder.findRequiredView(source, 2131624365, "field 'mTvModify' and method 'onClick'");
    target.mTvModify = finder.castView(view, 2131624365, "field 'mTvModify'");
    // Rapid repeat taps are swallowed, so only one picker opens per tap burst.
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
    view = finder.findRequiredView(source, 2131624359, "field 'mTvTitle'");
    target.mTvTitle = finder.castView(view, 2131624359, "field 'mTvTitle'");
  }

  /**
   * After this call the fields are null, and the activity must not read them.
   */
  @Override public void unbind(T target) {
    target.mBack = null;
    target.mTvTime = null;
    target.mTvModify = null;
    target.mLvForm = null;
    target.mTvTitle = null;
  }
}
