/*
 * Connects CoServiceOAActivity's annotated fields and click handler to the views of its inflated
 * layout, and later drops those references. bind looks up each view by id in a fixed order, stores
 * it in the matching field after a type cast, and attaches a debouncing click listener wherever
 * the handler is declared. unbind clears the same fields so the activity stops holding views after
 * teardown.
 */
package com.lanravan.xzh.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.lanravan.xzh.R;

public class CoServiceOAActivity$$ViewBinder<T extends com.lanravan.xzh.activity.CoServiceOAActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Each lookup goes through ButterKnife.Finder, which throws with the given description text if
   * the id is absent from source, so a layout missing any of these ids fails at bind time rather
   * than later with a null field. castView casts the found view to the declared field type, again
   * reporting the description if the types disagree.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.back, "field 'mBack' and method 'onClick'");
    target.mBack = finder.castView(view, R.id.back, "field 'mBack'");
    // The debouncing listener drops a click that arrives while another debounced click is still
    // pending, so a double tap on the back arrow or a tile opens at most one screen. Every
    // clickable id routes to the same target.onClick, which switches on the view id.
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override
      public void doClick(
        android.view.View p0
      ) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_title, "field 'mTvTitle'");
    target.mTvTitle = finder.castView(view, R.id.tv_title, "field 'mTvTitle'");
    view = finder.findRequiredView(source, R.id.rl_top_1, "field 'mRlTop1' and method 'onClick'");
    target.mRlTop1 = finder.castView(view, R.id.rl_top_1, "field 'mRlTop1'");
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override
      public void doClick(
        android.view.View p0
      ) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.rl_top_2, "field 'mRlTop2' and method 'onClick'");
    target.mRlTop2 = finder.castView(view, R.id.rl_top_2, "field 'mRlTop2'");
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override
      public void doClick(
        android.view.View p0
      ) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.rl_top_3, "field 'mRlTop3' and method 'onClick'");
    target.mRlTop3 = finder.castView(view, R.id.rl_top_3, "field 'mRlTop3'");
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override
      public void doClick(
        android.view.View p0
      ) {
        target.onClick(p0);
      }
    });
    // rl_top_4 only receives the click handler and gets no field, so it is looked up and wired but
    // never stored, and unbind has nothing of it to clear.
    view = finder.findRequiredView(source, R.id.rl_top_4, "method 'onClick'");
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override
      public void doClick(
        android.view.View p0
      ) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_red_1, "field 'mTvRed1'");
    target.mTvRed1 = finder.castView(view, R.id.tv_red_1, "field 'mTvRed1'");
    view = finder.findRequiredView(source, R.id.tv_red_2, "field 'mTvRed2'");
    target.mTvRed2 = finder.castView(view, R.id.tv_red_2, "field 'mTvRed2'");
    view = finder.findRequiredView(source, R.id.pie1, "field 'mPie1'");
    target.mPie1 = finder.castView(view, R.id.pie1, "field 'mPie1'");
    view = finder.findRequiredView(source, R.id.pie2, "field 'mPie2'");
    target.mPie2 = finder.castView(view, R.id.pie2, "field 'mPie2'");
    view = finder.findRequiredView(source, R.id.legendLayout1, "field 'mLegendLayout1'");
    target.mLegendLayout1 = finder.castView(view, R.id.legendLayout1, "field 'mLegendLayout1'");
    view = finder.findRequiredView(source, R.id.legendLayout2, "field 'mLegendLayout2'");
    target.mLegendLayout2 = finder.castView(view, R.id.legendLayout2, "field 'mLegendLayout2'");
    view = finder.findRequiredView(source, R.id.tv_red_3, "field 'mTvRed3'");
    target.mTvRed3 = finder.castView(view, R.id.tv_red_3, "field 'mTvRed3'");
    view = finder.findRequiredView(source, R.id.tv_red_4, "field 'mTvRed4'");
    target.mTvRed4 = finder.castView(view, R.id.tv_red_4, "field 'mTvRed4'");
    view = finder.findRequiredView(source, R.id.tv_red_5, "field 'mTvRed5'");
    target.mTvRed5 = finder.castView(view, R.id.tv_red_5, "field 'mTvRed5'");
    view = finder.findRequiredView(source, R.id.lv_list, "field 'mLvList'");
    target.mLvList = finder.castView(view, R.id.lv_list, "field 'mLvList'");
    view = finder.findRequiredView(source, R.id.sc_view, "field 'mScView'");
    target.mScView = finder.castView(view, R.id.sc_view, "field 'mScView'");
    view = finder.findRequiredView(source, R.id.item_view1, "field 'itemView1'");
    // The three item views are declared as plain View, so no cast is needed and the found view is
    // assigned directly; the activity later wraps each one in a BadgeTextView.
    target.itemView1 = view;
    view = finder.findRequiredView(source, R.id.item_view2, "field 'itemView2'");
    target.itemView2 = view;
    view = finder.findRequiredView(source, R.id.item_view3, "field 'itemView3'");
    target.itemView3 = view;
  }

  /**
   * Clears every field that bind assigned, so the activity no longer references its views. The
   * listeners attached in bind are left on the views themselves.
   */
  @Override public void unbind(T target) {
    target.mBack = null;
    target.mTvTitle = null;
    target.mRlTop1 = null;
    target.mRlTop2 = null;
    target.mRlTop3 = null;
    target.mTvRed1 = null;
    target.mTvRed2 = null;
    target.mPie1 = null;
    target.mPie2 = null;
    target.mLegendLayout1 = null;
    target.mLegendLayout2 = null;
    target.mTvRed3 = null;
    target.mTvRed4 = null;
    target.mTvRed5 = null;
    target.mLvList = null;
    target.mScView = null;
    target.itemView1 = null;
    target.itemView2 = null;
    target.itemView3 = null;
  }
}
