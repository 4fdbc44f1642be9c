/*
 * Binds eight views for MyQuestionDetailActivity and attaches click handlers to three of them:
 * back, score and ask. All three forward to one onClick(View) that dispatches on the view id. The
 * other five are display-only fields that the activity fills after loading. bind must finish
 * before the activity sets text on them, and unbind nulls all eight.
 */
package com.lanravan.xzh.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.lanravan.xzh.R;

public class MyQuestionDetailActivity$$ViewBinder<T extends MyQuestionDetailActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.back, "field 'mBack' and method 'onClick'");
    target.mBack = finder.castView(view, R.id.back, "field 'mBack'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // tv_score is a TextView but is made clickable here. Its taps reach onClick, where the status
    // check decides whether the rating screen opens.
    view = finder.findRequiredView(source, R.id.tv_score, "field 'mTvScore' and method 'onClick'");
    target.mTvScore = finder.castView(view, R.id.tv_score, "field 'mTvScore'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // tv_ask works the same way and leads to the follow-up screen.
    view = finder.findRequiredView(source, R.id.tv_ask, "field 'mTvAsk' and method 'onClick'");
    target.mTvAsk = finder.castView(view, R.id.tv_ask, "field 'mTvAsk'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // From here on the lookups only set fields, and no listener is attached.
    view = finder.findRequiredView(source, R.id.tv_title, "field 'mTvTitle'");
    target.mTvTitle = finder.castView(view, R.id.tv_title, "field 'mTvTitle'");
    view = finder.findRequiredView(source, R.id.tv_time, "field 'mTvTime'");
    target.mTvTime = finder.castView(view, R.id.tv_time, "field 'mTvTime'");
    view = finder.findRequiredView(source, R.id.tv_content, "field 'mTvContent'");
    target.mTvContent = finder.castView(view, R.id.tv_content, "field 'mTvContent'");
    view = finder.findRequiredView(source, R.id.lv_list, "field 'mLvList'");
    target.mLvList = finder.castView(view, R.id.lv_list, "field 'mLvList'");
    view = finder.findRequiredView(source, R.id.tv_title1, "field 'mTvTitle1'");
    target.mTvTitle1 = finder.castView(view, R.id.tv_title1, "field 'mTvTitle1'");
  }

  /**
   * Every field set in bind is cleared here, in the same order.
   */
  @Override public void unbind(T target) {
    target.mBack = null;
    target.mTvScore = null;
    target.mTvAsk = null;
    target.mTvTitle = null;
    target.mTvTime = null;
    target.mTvContent = null;
    target.mLvList = null;
    target.mTvTitle1 = null;
  }
}
