/*
 * Connects MyActivityDetailActivity's annotated fields to the views of its inflated layout, and
 * releases them again. bind looks up each required view by id in the source, casts it to the
 * field's type and stores it on the target. For the back button and the commit text it also
 * installs a listener that passes the clicked view to the target's onClick. bind must run before
 * the fields are read, and unbind clears them once the views are no longer needed.
 */
package com.lanravan.xzh.activity;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.lanravan.xzh.R;

public class MyActivityDetailActivity$$ViewBinder<T extends MyActivityDetailActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the given description if the id is missing from the layout, so a
    // layout change surfaces here rather than as a null field later.
    view = finder.findRequiredView(source, R.id.back, "field 'mBack' and method 'onClick'");
    target.mBack = finder.castView(view, R.id.back, "field 'mBack'");
    // ButterKnife's debouncing listener ignores further clicks until the next frame is posted, so
    // a quick double tap does not run onClick twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_title, "field 'mTvTitle'");
    target.mTvTitle = finder.castView(view, R.id.tv_title, "field 'mTvTitle'");
    view = finder.findRequiredView(source, R.id.tv_commit, "field 'mTvCommit' and method 'onClick'");
    target.mTvCommit = finder.castView(view, R.id.tv_commit, "field 'mTvCommit'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_count, "field 'mTvCount'");
    target.mTvCount = finder.castView(view, R.id.tv_count, "field 'mTvCount'");
    view = finder.findRequiredView(source, R.id.ll_visible, "field 'mLlVisible'");
    target.mLlVisible = finder.castView(view, R.id.ll_visible, "field 'mLlVisible'");
    view = finder.findRequiredView(source, R.id.tv_activity_content, "field 'mTvActivityContent'");
    target.mTvActivityContent = finder.castView(view, R.id.tv_activity_content, "field 'mTvActivityContent'");
    view = finder.findRequiredView(source, R.id.rv_horizitol, "field 'mRecycleView'");
    target.mRecycleView = finder.castView(view, R.id.rv_horizitol, "field 'mRecycleView'");
    view = finder.findRequiredView(source, R.id.tv_activity_people, "field 'mTvActivityPeople'");
    target.mTvActivityPeople = finder.castView(view, R.id.tv_activity_people, "field 'mTvActivityPeople'");
    view = finder.findRequiredView(source, R.id.tv_activity_plan, "field 'mTvActivityPlan'");
    target.mTvActivityPlan = finder.castView(view, R.id.tv_activity_plan, "field 'mTvActivityPlan'");
  }

  /**
   * Nulls the same nine fields that bind assigned; the click listeners remain attached to the
   * views themselves.
   */
  @Override public void unbind(T target) {
    target.mBack = null;
    target.mTvTitle = null;
    target.mTvCommit = null;
    target.mTvCount = null;
    target.mLlVisible = null;
    target.mTvActivityContent = null;
    target.mRecycleView = null;
    target.mTvActivityPeople = null;
    target.mTvActivityPlan = null;
  }
}
