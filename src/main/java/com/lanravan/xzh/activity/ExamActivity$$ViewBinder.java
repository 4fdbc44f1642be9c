/*
 * Connects the views of the exam screen's layout to the matching fields of an ExamActivity and, on
 * unbind, clears those fields again. bind looks up each view by id in the given source, casts it
 * to the field's declared type and stores it on the target. It also gives the back button and the
 * two clickable rows click listeners that all forward to the target's single onClick method. The
 * quoted description strings are only used to name the field or method in the error raised when a
 * required view is missing or has the wrong type.
 */
package com.lanravan.xzh.activity;

import android.view.View;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.lanravan.xzh.R;
import com.lanravan.xzh.view.LineView;
import com.lanravan.xzh.view.PieChart02View;

public class ExamActivity$$ViewBinder<T extends ExamActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * The local view is reused for every lookup, so each listener must be attached right after its
   * own lookup and before the next lookup overwrites the variable.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.back, "field 'mBack' and method 'onClick'");
    target.mBack = finder.castView(view, R.id.back, "field 'mBack'");
    // The debouncing listener ignores a click that comes in while an earlier one is still being
    // handled, so onClick is not run twice for a fast double tap.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_title, "field 'mTvTitle'");
    target.mTvTitle = finder.castView(view, R.id.tv_title, "field 'mTvTitle'");
    view = finder.findRequiredView(source, R.id.rl_click1, "field 'mRlClick1' and method 'onClick'");
    target.mRlClick1 = finder.castView(view, R.id.rl_click1, "field 'mRlClick1'");
    // All three listeners call the same target.onClick, which then branches on the view id, so the
    // id of each clicked view must match one of its cases.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // This field has no m prefix, unlike its neighbours, so the name in the message and the
    // assignment must match the activity's declared field exactly.
    view = finder.findRequiredView(source, R.id.rl_click2, "field 'rlClick2' and method 'onClick'");
    target.rlClick2 = finder.castView(view, R.id.rl_click2, "field 'rlClick2'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_1, "field 'mTv1'");
    target.mTv1 = finder.castView(view, R.id.tv_1, "field 'mTv1'");
    view = finder.findRequiredView(source, R.id.tv_2, "field 'mTv2'");
    target.mTv2 = finder.castView(view, R.id.tv_2, "field 'mTv2'");
    // The four pie views are cast to PieChart02View, so the layout must declare them with that
    // class or castView fails when the screen is bound.
    view = finder.findRequiredView(source, R.id.pie1, "field 'mPie1'");
    target.mPie1 = finder.castView(view, R.id.pie1, "field 'mPie1'");
    view = finder.findRequiredView(source, R.id.pie2, "field 'mPie2'");
    target.mPie2 = finder.castView(view, R.id.pie2, "field 'mPie2'");
    view = finder.findRequiredView(source, R.id.legendLayout1, "field 'mLegendLayout1'");
    target.mLegendLayout1 = finder.castView(view, R.id.legendLayout1, "field 'mLegendLayout1'");
    view = finder.findRequiredView(source, R.id.tv_3, "field 'mTv3'");
    target.mTv3 = finder.castView(view, R.id.tv_3, "field 'mTv3'");
    view = finder.findRequiredView(source, R.id.tv_4, "field 'mTv4'");
    target.mTv4 = finder.castView(view, R.id.tv_4, "field 'mTv4'");
    view = finder.findRequiredView(source, R.id.pie3, "field 'mPie3'");
    target.mPie3 = finder.castView(view, R.id.pie3, "field 'mPie3'");
    view = finder.findRequiredView(source, R.id.pie4, "field 'mPie4'");
    target.mPie4 = finder.castView(view, R.id.pie4, "field 'mPie4'");
    view = finder.findRequiredView(source, R.id.legendLayout2, "field 'mLegendLayout2'");
    target.mLegendLayout2 = finder.castView(view, R.id.legendLayout2, "field 'mLegendLayout2'");
    // The two LineView fields are bound last; the activity uses them only from its network
    // callbacks, which run after binding has finished.
    view = finder.findRequiredView(source, R.id.lineview, "field 'lineview'");
    target.lineview = finder.castView(view, R.id.lineview, "field 'lineview'");
    view = finder.findRequiredView(source, R.id.lineview2, "field 'lineview2'");
    target.lineview2 = finder.castView(view, R.id.lineview2, "field 'lineview2'");
  }

  /**
   * Nulls all sixteen bound fields so the target keeps no references to views after unbinding; the
   * click listeners stay attached to the views themselves.
   */
  @Override public void unbind(T target) {
    target.mBack = null;
    target.mTvTitle = null;
    target.mRlClick1 = null;
    target.rlClick2 = null;
    target.mTv1 = null;
    target.mTv2 = null;
    target.mPie1 = null;
    target.mPie2 = null;
    target.mLegendLayout1 = null;
    target.mTv3 = null;
    target.mTv4 = null;
    target.mPie3 = null;
    target.mPie4 = null;
    target.mLegendLayout2 = null;
    target.lineview = null;
    target.lineview2 = null;
  }
}
