/*
 * Wires Form3Activity's view fields and click handling from its inflated layout, as ButterKnife's
 * binder for that class. bind looks up each view by resource id in the given source, casts it to
 * the field's type and assigns it, then attaches click listeners to the back and modify views.
 * unbind clears the same fields. bind has to run before the activity touches any of these fields,
 * which Form3Activity ensures by calling ButterKnife.bind right after setContentView.
 */
package com.lanravan.xzh.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.lanravan.xzh.R;

public class Form3Activity$$ViewBinder<T extends Form3Activity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // One local is reused for every lookup. After each findRequiredView it holds the view just
    // found, so a listener set right afterwards attaches to that view.
    View view;
    // The description string goes into the error raised when the id is absent from the layout, so
    // a missing view fails here at bind time rather than later as a null field.
    view = finder.findRequiredView(source, R.id.back, "field 'mBack' and method 'onClick'");
    target.mBack = finder.castView(view, R.id.back, "field 'mBack'");
    // The debouncing listener drops a second click that arrives in quick succession, so a double
    // tap reaches onClick only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_title, "field 'mTvTitle'");
    target.mTvTitle = finder.castView(view, R.id.tv_title, "field 'mTvTitle'");
    view = finder.findRequiredView(source, R.id.tv_time, "field 'mTvTime'");
    target.mTvTime = finder.castView(view, R.id.tv_time, "field 'mTvTime'");
    view = finder.findRequiredView(source, R.id.tv_modify, "field 'mTvModify' and method 'onClick'");
    target.mTvModify = finder.castView(view, R.id.tv_modify, "field 'mTvModify'");
    // This is the same handler as the one on back. Form3Activity.onClick tells the two apart by
    // view id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.chart_horizontal, "field 'chart1'");
    target.chart1 = finder.castView(view, R.id.chart_horizontal, "field 'chart1'");
    view = finder.findRequiredView(source, R.id.lv_1, "field 'mLv1'");
    target.mLv1 = finder.castView(view, R.id.lv_1, "field 'mLv1'");
    view = finder.findRequiredView(source, R.id.chart_horizontal2, "field 'chart2'");
    target.chart2 = finder.castView(view, R.id.chart_horizontal2, "field 'chart2'");
    view = finder.findRequiredView(source, R.id.lv_2, "field 'mLv2'");
    target.mLv2 = finder.castView(view, R.id.lv_2, "field 'mLv2'");
    view = finder.findRequiredView(source, R.id.barChart1, "field 'mBarChart1'");
    target.mBarChart1 = finder.castView(view, R.id.barChart1, "field 'mBarChart1'");
    view = finder.findRequiredView(source, R.id.tv_organization1, "field 'tvOrganization1'");
    target.tvOrganization1 = finder.castView(view, R.id.tv_organization1, "field 'tvOrganization1'");
    view = finder.findRequiredView(source, R.id.tv_target1, "field 'tvTarget1'");
    target.tvTarget1 = finder.castView(view, R.id.tv_target1, "field 'tvTarget1'");
    view = finder.findRequiredView(source, R.id.tv_complete1, "field 'tvComplete1'");
    target.tvComplete1 = finder.castView(view, R.id.tv_complete1, "field 'tvComplete1'");
    view = finder.findRequiredView(source, R.id.tv_percent1, "field 'tvPercent1'");
    target.tvPercent1 = finder.castView(view, R.id.tv_percent1, "field 'tvPercent1'");
    view = finder.findRequiredView(source, R.id.tv_organization2, "field 'tvOrganization2'");
    target.tvOrganization2 = finder.castView(view, R.id.tv_organization2, "field 'tvOrganization2'");
    view = finder.findRequiredView(source, R.id.tv_targe2, "field 'tvTarge2'");
    target.tvTarge2 = finder.castView(view, R.id.tv_targe2, "field 'tvTarge2'");
    view = finder.findRequiredView(source, R.id.tv_complete2, "field 'tvComplete2'");
    target.tvComplete2 = finder.castView(view, R.id.tv_complete2, "field 'tvComplete2'");
    view = finder.findRequiredView(source, R.id.tv_percent2, "field 'tvPercent2'");
    target.tvPercent2 = finder.castView(view, R.id.tv_percent2, "field 'tvPercent2'");
  }

  @Override
  public void unbind(T target) {
    // Clearing every field bound above drops the activity's references to its views. Any field
    // added to bind should be nulled here too.
    target.mBack = null;
    target.mTvTitle = null;
    target.mTvTime = null;
    target.mTvModify = null;
    target.chart1 = null;
    target.mLv1 = null;
    target.chart2 = null;
    target.mLv2 = null;
    target.mBarChart1 = null;
    target.tvOrganization1 = null;
    target.tvTarget1 = null;
    target.tvComplete1 = null;
    target.tvPercent1 = null;
    target.tvOrganization2 = null;
    target.tvTarge2 = null;
    target.tvComplete2 = null;
    target.tvPercent2 = null;
  }
}
