/*
 * Binds the report menu screen's header, its nine tile rows and their icons to the fields of a
 * FormActivity. Taps on the back button and on every tile row go to that activity's single
 * onClick, which tells them apart by view id. bind needs the layout to be set already, and unbind
 * clears the same twenty fields so the activity no longer holds the views.
 */
package com.lanravan.xzh.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.lanravan.xzh.R;

public class FormActivity$$ViewBinder<T extends com.lanravan.xzh.activity.FormActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Each view is found in source by id. findRequiredView fails with the given description text if
   * the layout lacks that id, and castView checks the view against the field's type before the
   * assignment.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.back, "field 'mBack' and method 'onClick'");
    target.mBack = finder.castView(view, R.id.back, "field 'mBack'");
    // Setting a click listener also makes the view clickable. This has to happen before
    // FormActivity.getMenu turns locked tiles off with setClickable(false), because binding again
    // afterwards would make them tappable again.
    view.setOnClickListener(new DebouncingOnClickListener() {
      // The debouncing listener drops a tap that comes right after another, before the main thread
      // has moved on, so a quick double tap reaches onClick once.
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_title, "field 'mTvTitle'");
    target.mTvTitle = finder.castView(view, R.id.tv_title, "field 'mTvTitle'");
    // The first two tile rows have the ids rl_recommend and rl_do, and the other seven rl_3 to
    // rl_9; all nine share the same onClick target.
    view = finder.findRequiredView(source, R.id.rl_recommend, "field 'mRlRecommend' and method 'onClick'");
    target.mRlRecommend = finder.castView(view, R.id.rl_recommend, "field 'mRlRecommend'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.rl_do, "field 'mRlDo' and method 'onClick'");
    target.mRlDo = finder.castView(view, R.id.rl_do, "field 'mRlDo'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.rl_3, "field 'mRl3' and method 'onClick'");
    target.mRl3 = finder.castView(view, R.id.rl_3, "field 'mRl3'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.rl_4, "field 'mRl4' and method 'onClick'");
    target.mRl4 = finder.castView(view, R.id.rl_4, "field 'mRl4'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.rl_5, "field 'mRl5' and method 'onClick'");
    target.mRl5 = finder.castView(view, R.id.rl_5, "field 'mRl5'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.rl_6, "field 'mRl6' and method 'onClick'");
    target.mRl6 = finder.castView(view, R.id.rl_6, "field 'mRl6'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.rl_7, "field 'mRl7' and method 'onClick'");
    target.mRl7 = finder.castView(view, R.id.rl_7, "field 'mRl7'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.rl_8, "field 'mRl8' and method 'onClick'");
    target.mRl8 = finder.castView(view, R.id.rl_8, "field 'mRl8'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.rl_9, "field 'mRl9' and method 'onClick'");
    target.mRl9 = finder.castView(view, R.id.rl_9, "field 'mRl9'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // The nine icons get no listener; they only show the permission state that getMenu sets on
    // them.
    view = finder.findRequiredView(source, R.id.iv_1, "field 'mIv1'");
    target.mIv1 = finder.castView(view, R.id.iv_1, "field 'mIv1'");
    view = finder.findRequiredView(source, R.id.iv_2, "field 'mIv2'");
    target.mIv2 = finder.castView(view, R.id.iv_2, "field 'mIv2'");
    view = finder.findRequiredView(source, R.id.iv_3, "field 'mIv3'");
    target.mIv3 = finder.castView(view, R.id.iv_3, "field 'mIv3'");
    view = finder.findRequiredView(source, R.id.iv_4, "field 'mIv4'");
    target.mIv4 = finder.castView(view, R.id.iv_4, "field 'mIv4'");
    view = finder.findRequiredView(source, R.id.iv_5, "field 'mIv5'");
    target.mIv5 = finder.castView(view, R.id.iv_5, "field 'mIv5'");
    view = finder.findRequiredView(source, R.id.iv_6, "field 'mIv6'");
    target.mIv6 = finder.castView(view, R.id.iv_6, "field 'mIv6'");
    view = finder.findRequiredView(source, R.id.iv_7, "field 'mIv7'");
    target.mIv7 = finder.castView(view, R.id.iv_7, "field 'mIv7'");
    view = finder.findRequiredView(source, R.id.iv_8, "field 'mIv8'");
    target.mIv8 = finder.castView(view, R.id.iv_8, "field 'mIv8'");
    view = finder.findRequiredView(source, R.id.iv_9, "field 'mIv9'");
    target.mIv9 = finder.castView(view, R.id.iv_9, "field 'mIv9'");
  }

  /**
   * Only the field references are cleared; the listeners set in bind stay on the views.
   */
  @Override public void unbind(T target) {
    target.mBack = null;
    target.mTvTitle = null;
    target.mRlRecommend = null;
    target.mRlDo = null;
    target.mRl3 = null;
    target.mRl4 = null;
    target.mRl5 = null;
    target.mRl6 = null;
    target.mRl7 = null;
    target.mRl8 = null;
    target.mRl9 = null;
    target.mIv1 = null;
    target.mIv2 = null;
    target.mIv3 = null;
    target.mIv4 = null;
    target.mIv5 = null;
    target.mIv6 = null;
    target.mIv7 = null;
    target.mIv8 = null;
    target.mIv9 = null;
  }
}
