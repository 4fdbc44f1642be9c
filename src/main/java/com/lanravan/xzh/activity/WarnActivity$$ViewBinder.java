/*
 * Connects WarnActivity's layout views to its fields for ButterKnife. bind finds each view by id
 * in the source, casts it into the matching field, and sends debounced clicks on the back button
 * and the first row to target.onClick. unbind nulls the same seven fields so the activity no
 * longer holds the views. Any field added to bind needs a matching line in unbind.
 */
package com.lanravan.xzh.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.lanravan.xzh.R;
import com.lanravan.xzh.view.PieChart01View;

public class WarnActivity$$ViewBinder<T extends WarnActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws instead of returning null when the id is absent, and the quoted text
    // names the field and method in that error.
    view = finder.findRequiredView(source, R.id.back, "field 'mBack' and method 'onClick'");
    target.mBack = finder.castView(view, R.id.back, "field 'mBack'");
    // DebouncingOnClickListener ignores clicks that come in quick succession, so a fast double tap
    // on back calls onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_title, "field 'mTvTitle'");
    target.mTvTitle = finder.castView(view, R.id.tv_title, "field 'mTvTitle'");
    view = finder.findRequiredView(source, R.id.rl_click1, "field 'mRlClick1' and method 'onClick'");
    target.mRlClick1 = finder.castView(view, R.id.rl_click1, "field 'mRlClick1'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_1, "field 'mTv1'");
    target.mTv1 = finder.castView(view, R.id.tv_1, "field 'mTv1'");
    view = finder.findRequiredView(source, R.id.pie1, "field 'mPie1'");
    target.mPie1 = finder.castView(view, R.id.pie1, "field 'mPie1'");
    view = finder.findRequiredView(source, R.id.pie2, "field 'mPie2'");
    target.mPie2 = finder.castView(view, R.id.pie2, "field 'mPie2'");
    view = finder.findRequiredView(source, R.id.tv_complete, "field 'tvComplete'");
    target.tvComplete = finder.castView(view, R.id.tv_complete, "field 'tvComplete'");
  }

  @Override public void unbind(T target) {
    target.mBack = null;
    target.mTvTitle = null;
    target.mRlClick1 = null;
    target.mTv1 = null;
    target.mPie1 = null;
    target.mPie2 = null;
    target.tvComplete = null;
  }
}
