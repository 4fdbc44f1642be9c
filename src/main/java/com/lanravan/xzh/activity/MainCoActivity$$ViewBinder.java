/*
 * Connects MainCoActivity's layout to its fields and click handler. bind looks up each view by id,
 * stores ten of them in the activity's fields, and sends clicks from seven views to the activity's
 * single onClick. unbind clears the stored fields. findRequiredView fails with the given
 * description when an id is missing, so the layout must contain every id listed here.
 */
package com.lanravan.xzh.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.lanravan.xzh.R;

public class MainCoActivity$$ViewBinder<T extends MainCoActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The back view is both stored as a field and wired to onClick. The description names both
    // uses for the error message.
    view = finder.findRequiredView(source, R.id.back, "field 'mBack' and method 'onClick'");
    target.mBack = finder.castView(view, R.id.back, "field 'mBack'");
    // Every click goes through DebouncingOnClickListener. Its instances share one enabled flag, so
    // a second tap arriving straight after another is dropped.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_title, "field 'mTvTitle'");
    target.mTvTitle = finder.castView(view, R.id.tv_title, "field 'mTvTitle'");
    view = finder.findRequiredView(source, R.id.tv_co_name, "field 'mTvCoName'");
    target.mTvCoName = finder.castView(view, R.id.tv_co_name, "field 'mTvCoName'");
    view = finder.findRequiredView(source, R.id.tv_co_code, "field 'mTvCoCode'");
    target.mTvCoCode = finder.castView(view, R.id.tv_co_code, "field 'mTvCoCode'");
    view = finder.findRequiredView(source, R.id.tv_legal, "field 'mTvLegal'");
    target.mTvLegal = finder.castView(view, R.id.tv_legal, "field 'mTvLegal'");
    view = finder.findRequiredView(source, R.id.tv_start, "field 'mTvStart'");
    target.mTvStart = finder.castView(view, R.id.tv_start, "field 'mTvStart'");
    view = finder.findRequiredView(source, R.id.tv_tax, "field 'mTvTax'");
    target.mTvTax = finder.castView(view, R.id.tv_tax, "field 'mTvTax'");
    view = finder.findRequiredView(source, R.id.lv_1, "field 'mLv1'");
    target.mLv1 = finder.castView(view, R.id.lv_1, "field 'mLv1'");
    view = finder.findRequiredView(source, R.id.lv_2, "field 'mLv2'");
    target.mLv2 = finder.castView(view, R.id.lv_2, "field 'mLv2'");
    view = finder.findRequiredView(source, R.id.lv_3, "field 'mLv3'");
    target.mLv3 = finder.castView(view, R.id.lv_3, "field 'mLv3'");
    // The switch, support, activity, commit, ask and my-question views only get listeners and no
    // field, so unbind has nothing of theirs to clear.
    view = finder.findRequiredView(source, R.id.tv_switch, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_support, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_activity, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_commit, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_ask, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_my_question, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind(T target) {
    // Only the ten fields are cleared. The click listeners stay attached to the views.
    target.mBack = null;
    target.mTvTitle = null;
    target.mTvCoName = null;
    target.mTvCoCode = null;
    target.mTvLegal = null;
    target.mTvStart = null;
    target.mTvTax = null;
    target.mLv1 = null;
    target.mLv2 = null;
    target.mLv3 = null;
  }
}
