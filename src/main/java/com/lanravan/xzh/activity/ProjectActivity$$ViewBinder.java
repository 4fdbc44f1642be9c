/*
 * Fills the view fields of a ProjectActivity from its inflated layout and wires up its click
 * handling, then clears those fields again. bind looks up each view by resource id, casts it to
 * the field's type and stores it on the target. Five of the views also get a click listener that
 * forwards each click to the target's single onClick method, which tells them apart by id. unbind
 * sets every field that bind assigned back to null.
 */
package com.lanravan.xzh.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.lanravan.xzh.R;

public class ProjectActivity$$ViewBinder<T extends ProjectActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * findRequiredView fails with an error naming the quoted field and method when the id is absent
   * from the source, so every view listed here must exist in the layout. The one local view
   * variable is reused for each lookup.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.back, "field 'mBack' and method 'onClick'");
    target.mBack = finder.castView(view, R.id.back, "field 'mBack'");
    // The debouncing listener runs one click and then drops clicks on any debounced view until a
    // reset posted to the main thread has run. A quick double tap on back or a row therefore does
    // not call onClick twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // Views without a listener, such as the title, are only looked up, cast and assigned.
    view = finder.findRequiredView(source, R.id.tv_title, "field 'mTvTitle'");
    target.mTvTitle = finder.castView(view, R.id.tv_title, "field 'mTvTitle'");
    view = finder.findRequiredView(source, R.id.rl_recommend, "field 'mRlRecommend' and method 'onClick'");
    target.mRlRecommend = finder.castView(view, R.id.rl_recommend, "field 'mRlRecommend'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.rl_do, "field 'mRlDo' and method 'onClick'");
    target.mRlDo = finder.castView(view, R.id.rl_do, "field 'mRlDo'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.rl_outtime, "field 'mRlOuttime' and method 'onClick'");
    target.mRlOuttime = finder.castView(view, R.id.rl_outtime, "field 'mRlOuttime'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.pie1, "field 'mPie1'");
    target.mPie1 = finder.castView(view, R.id.pie1, "field 'mPie1'");
    // Field names need not follow the ids: the chart_horizontal view is stored in chart1 and
    // chart_horizontal2 in chart2.
    view = finder.findRequiredView(source, R.id.chart_horizontal, "field 'chart1'");
    target.chart1 = finder.castView(view, R.id.chart_horizontal, "field 'chart1'");
    view = finder.findRequiredView(source, R.id.chart_horizontal2, "field 'chart2'");
    target.chart2 = finder.castView(view, R.id.chart_horizontal2, "field 'chart2'");
    view = finder.findRequiredView(source, R.id.et_search, "field 'mEtSearch'");
    target.mEtSearch = finder.castView(view, R.id.et_search, "field 'mEtSearch'");
    view = finder.findRequiredView(source, R.id.rl_search, "field 'mRlSearch' and method 'onClick'");
    target.mRlSearch = finder.castView(view, R.id.rl_search, "field 'mRlSearch'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_wait_do, "field 'mTvWaitDo'");
    target.mTvWaitDo = finder.castView(view, R.id.tv_wait_do, "field 'mTvWaitDo'");
    view = finder.findRequiredView(source, R.id.tv_new_do, "field 'mTvNewDo'");
    target.mTvNewDo = finder.castView(view, R.id.tv_new_do, "field 'mTvNewDo'");
    view = finder.findRequiredView(source, R.id.tv_update_do, "field 'mTvUpdateDo'");
    target.mTvUpdateDo = finder.castView(view, R.id.tv_update_do, "field 'mTvUpdateDo'");
    view = finder.findRequiredView(source, R.id.rel_chart_horizontal, "field 'mRelChartHorizontal'");
    target.mRelChartHorizontal = finder.castView(view, R.id.rel_chart_horizontal, "field 'mRelChartHorizontal'");
    view = finder.findRequiredView(source, R.id.rel_chart_horizontal2, "field 'mRelChartHorizontal2'");
    target.mRelChartHorizontal2 = finder.castView(view, R.id.rel_chart_horizontal2, "field 'mRelChartHorizontal2'");
    view = finder.findRequiredView(source, R.id.tv_zanwu_guishu, "field 'tvZanwuGuishu'");
    target.tvZanwuGuishu = finder.castView(view, R.id.tv_zanwu_guishu, "field 'tvZanwuGuishu'");
    view = finder.findRequiredView(source, R.id.tv_zanwu_status, "field 'tvZanwuStatus'");
    target.tvZanwuStatus = finder.castView(view, R.id.tv_zanwu_status, "field 'tvZanwuStatus'");
    view = finder.findRequiredView(source, R.id.tv_zanwu_jbr, "field 'tvZanwuJbr'");
    target.tvZanwuJbr = finder.castView(view, R.id.tv_zanwu_jbr, "field 'tvZanwuJbr'");
  }

  /**
   * Setting the fields to null lets the views be released once the activity is done with them; the
   * order matches bind.
   */
  @Override public void unbind(T target) {
    target.mBack = null;
    target.mTvTitle = null;
    target.mRlRecommend = null;
    target.mRlDo = null;
    target.mRlOuttime = null;
    target.mPie1 = null;
    target.chart1 = null;
    target.chart2 = null;
    target.mEtSearch = null;
    target.mRlSearch = null;
    target.mTvWaitDo = null;
    target.mTvNewDo = null;
    target.mTvUpdateDo = null;
    target.mRelChartHorizontal = null;
    target.mRelChartHorizontal2 = null;
    target.tvZanwuGuishu = null;
    target.tvZanwuStatus = null;
    target.tvZanwuJbr = null;
  }
}
