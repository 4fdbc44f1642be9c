/*
 * Connects the CoNewSummaryActivity layout to its fields. bind looks up seven views by id in the
 * source and casts each into the matching target field. It attaches a debouncing click listener to
 * four of them (back, add-picture, commit, exit), and each listener forwards the clicked view to
 * target.onClick. unbind sets the same seven fields back to null.
 */
package com.lanravan.xzh.activity;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.lanravan.xzh.R;

public class CoNewSummaryActivity$$ViewBinder<T extends com.lanravan.xzh.activity.CoNewSummaryActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Every lookup is required, so a layout lacking any of these ids makes the finder throw before
   * the later fields are set. The description string is what that error message names.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.back, "field 'mBack' and method 'onClick'");
    target.mBack = finder.castView(view, R.id.back, "field 'mBack'");
    ((View)view).setOnClickListener(
      new DebouncingOnClickListener() {
        // DebouncingOnClickListener drops clicks that arrive before the previous one has been
        // handled, so a quick double tap reaches target.onClick only once.
        @Override
        public void doClick(
          View p0
        ) {
          target.onClick(p0);
        }
      });
    // The title and the text field get no listener. Only the ids also listed in the target's
    // @OnClick are wired to onClick.
    view = finder.findRequiredView(source, R.id.tv_title, "field 'mTvTitle'");
    target.mTvTitle = finder.castView(view, R.id.tv_title, "field 'mTvTitle'");
    view = finder.findRequiredView(source, R.id.iv_add_pic, "field 'mIvAddPic' and method 'onClick'");
    target.mIvAddPic = finder.castView(view, R.id.iv_add_pic, "field 'mIvAddPic'");
    ((View)view).setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          View p0
        ) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.et_text, "field 'mEtText'");
    target.mEtText = finder.castView(view, R.id.et_text, "field 'mEtText'");
    view = finder.findRequiredView(source, R.id.btn_commit, "field 'mBtnCommit' and method 'onClick'");
    target.mBtnCommit = finder.castView(view, R.id.btn_commit, "field 'mBtnCommit'");
    ((View)view).setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          View p0
        ) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.btn_exit, "field 'mBtnExit' and method 'onClick'");
    target.mBtnExit = finder.castView(view, R.id.btn_exit, "field 'mBtnExit'");
    ((View)view).setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          View p0
        ) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.recycler, "field 'mRecycler'");
    target.mRecycler = finder.castView(view, R.id.recycler, "field 'mRecycler'");
  }

  /**
   * Only the field references are cleared here, and the click listeners stay attached to the
   * views.
   */
  @Override public void unbind(T target) {
    target.mBack = null;
    target.mTvTitle = null;
    target.mIvAddPic = null;
    target.mEtText = null;
    target.mBtnCommit = null;
    target.mBtnExit = null;
    target.mRecycler = null;
  }
}
