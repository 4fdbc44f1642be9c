/*
 * Wires the registration screen's views into the activity's fields and routes clicks on five of
 * them to the activity's single onClick(View). Each view is looked up by resource id and cast to
 * its field's type. Every lookup is required, so bind must run after the layout has been set.
 * unbind later clears the same thirteen fields. Each click goes through a debouncing listener,
 * which hands the clicked view on so the activity can switch on its id.
 */
package com.lanravan.xzh.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.lanravan.xzh.R;

public class RegistActivity$$ViewBinder<T extends RegistActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * One local view variable is reused for every lookup. Each listener is attached straight after
   * its cast, while view still holds that element, so reordering these pairs would put a listener
   * on the wrong view.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.back, "field 'mBack' and method 'onClick'");
    target.mBack = finder.castView(view, R.id.back, "field 'mBack'");
    // Back, get-code, register and both agreement texts share one handler; the activity tells them
    // apart by the id of the view passed in.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_title, "field 'mTvTitle'");
    target.mTvTitle = finder.castView(view, R.id.tv_title, "field 'mTvTitle'");
    view = finder.findRequiredView(source, R.id.et_name, "field 'mEtName'");
    target.mEtName = finder.castView(view, R.id.et_name, "field 'mEtName'");
    view = finder.findRequiredView(source, R.id.et_phone, "field 'mEtPhone'");
    target.mEtPhone = finder.castView(view, R.id.et_phone, "field 'mEtPhone'");
    view = finder.findRequiredView(source, R.id.tv_get_yzm, "field 'mTvGetYzm' and method 'onClick'");
    target.mTvGetYzm = finder.castView(view, R.id.tv_get_yzm, "field 'mTvGetYzm'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.et_yzm, "field 'mEtYzm'");
    target.mEtYzm = finder.castView(view, R.id.et_yzm, "field 'mEtYzm'");
    view = finder.findRequiredView(source, R.id.et_pwd, "field 'mEtPwd'");
    target.mEtPwd = finder.castView(view, R.id.et_pwd, "field 'mEtPwd'");
    view = finder.findRequiredView(source, R.id.et_co, "field 'mEtCo'");
    target.mEtCo = finder.castView(view, R.id.et_co, "field 'mEtCo'");
    view = finder.findRequiredView(source, R.id.et_work, "field 'mEtWork'");
    target.mEtWork = finder.castView(view, R.id.et_work, "field 'mEtWork'");
    view = finder.findRequiredView(source, R.id.btn_regist, "field 'mBtnRegist' and method 'onClick'");
    target.mBtnRegist = finder.castView(view, R.id.btn_regist, "field 'mBtnRegist'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_1, "field 'mTv1'");
    target.mTv1 = finder.castView(view, R.id.tv_1, "field 'mTv1'");
    // onClick also receives clicks on both agreement texts, but its switch has no case for their
    // ids, so these clicks fall through it with no action.
    view = finder.findRequiredView(source, R.id.tv_agree1, "field 'mTvAgree1' and method 'onClick'");
    target.mTvAgree1 = finder.castView(view, R.id.tv_agree1, "field 'mTvAgree1'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_agree2, "field 'mTvAgree2' and method 'onClick'");
    target.mTvAgree2 = finder.castView(view, R.id.tv_agree2, "field 'mTvAgree2'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  /**
   * Nulls every field that bind set, so the activity stops holding the views; the fields must not
   * be read after this.
   */
  @Override public void unbind(T target) {
    target.mBack = null;
    target.mTvTitle = null;
    target.mEtName = null;
    target.mEtPhone = null;
    target.mTvGetYzm = null;
    target.mEtYzm = null;
    target.mEtPwd = null;
    target.mEtCo = null;
    target.mEtWork = null;
    target.mBtnRegist = null;
    target.mTv1 = null;
    target.mTvAgree1 = null;
    target.mTvAgree2 = null;
  }
}
