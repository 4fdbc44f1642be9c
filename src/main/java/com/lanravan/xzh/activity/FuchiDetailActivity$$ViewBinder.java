/*
 * Connects the views of FuchiDetailActivity to its fields and sends their clicks to its handlers.
 * bind looks up each required view by id under source and casts it into the matching target field.
 * For five of those views it also installs a debounced click listener that calls back into the
 * activity. The back icon, chat icon and both picker rows go to onClick(View), and the commit text
 * goes to the no-argument onClick(). unbind nulls the same twelve fields, so the activity stops
 * referring to the views.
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

public class FuchiDetailActivity$$ViewBinder<T extends FuchiDetailActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with this description when the id is missing under source, so every
    // id bound here must exist in the activity's layout.
    view = finder.findRequiredView(source, R.id.back, "field 'mBack' and method 'onClick'");
    target.mBack = finder.castView(view, R.id.back, "field 'mBack'");
    // DebouncingOnClickListener ignores clicks that arrive while an earlier bound click is still
    // being handled, so a double tap runs the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_title, "field 'mTvTitle'");
    target.mTvTitle = finder.castView(view, R.id.tv_title, "field 'mTvTitle'");
    view = finder.findRequiredView(source, R.id.tv_1, "field 'mTv1'");
    target.mTv1 = finder.castView(view, R.id.tv_1, "field 'mTv1'");
    view = finder.findRequiredView(source, R.id.tv_2, "field 'mTv2'");
    target.mTv2 = finder.castView(view, R.id.tv_2, "field 'mTv2'");
    view = finder.findRequiredView(source, R.id.tv_3, "field 'mTv3'");
    target.mTv3 = finder.castView(view, R.id.tv_3, "field 'mTv3'");
    view = finder.findRequiredView(source, R.id.iv_chat, "field 'mIvChat' and method 'onClick'");
    target.mIvChat = finder.castView(view, R.id.iv_chat, "field 'mIvChat'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_4, "field 'mTv4'");
    target.mTv4 = finder.castView(view, R.id.tv_4, "field 'mTv4'");
    view = finder.findRequiredView(source, R.id.ll_fuchi1, "field 'mLlFuchi1' and method 'onClick'");
    target.mLlFuchi1 = finder.castView(view, R.id.ll_fuchi1, "field 'mLlFuchi1'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_5, "field 'mTv5'");
    target.mTv5 = finder.castView(view, R.id.tv_5, "field 'mTv5'");
    view = finder.findRequiredView(source, R.id.ll_fuchi2, "field 'mLlFuchi2' and method 'onClick'");
    target.mLlFuchi2 = finder.castView(view, R.id.ll_fuchi2, "field 'mLlFuchi2'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_commit, "field 'mTvCommit' and method 'onClick'");
    target.mTvCommit = finder.castView(view, R.id.tv_commit, "field 'mTvCommit'");
    // Unlike the other listeners, this one calls the overload that takes no view, so the upload
    // path never depends on which view was tapped.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick();
      }
    });
    // Only the field is set here; the activity supplies the horizontal layout manager in onCreate
    // and the adapter after the details arrive.
    view = finder.findRequiredView(source, R.id.rv_horizitol, "field 'mRecycleView'");
    target.mRecycleView = finder.castView(view, R.id.rv_horizitol, "field 'mRecycleView'");
  }

  /**
   * Clears every field assigned in bind; after this call the activity must not touch these views.
   */
  @Override public void unbind(T target) {
    target.mBack = null;
    target.mTvTitle = null;
    target.mTv1 = null;
    target.mTv2 = null;
    target.mTv3 = null;
    target.mIvChat = null;
    target.mTv4 = null;
    target.mLlFuchi1 = null;
    target.mTv5 = null;
    target.mLlFuchi2 = null;
    target.mTvCommit = null;
    target.mRecycleView = null;
  }
}
