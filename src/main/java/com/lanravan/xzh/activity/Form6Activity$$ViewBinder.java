/*
 * Wires a Form6Activity's views and click handling through ButterKnife's Finder. bind looks up
 * twelve views by resource id, casts each into the matching field of the target, and gives the
 * back and tv_modify1 views a debouncing listener that forwards clicks to target.onClick. unbind
 * clears the same twelve fields. The two methods must stay in step, so a binding added to or
 * removed from bind needs the same change in unbind.
 */
package com.lanravan.xzh.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.lanravan.xzh.R;
import com.lanravan.xzh.view.PieChart01View;

public class Form6Activity$$ViewBinder<T extends com.lanravan.xzh.activity.Form6Activity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with this description if the id is absent from the source. A layout
    // without the view therefore stops binding instead of leaving the field null.
    view = finder.findRequiredView(source, R.id.back, "field 'mBack' and method 'onClick'");
    target.mBack = finder.castView(view, R.id.back, "field 'mBack'");
    // DebouncingOnClickListener drops a click that follows too closely on a previous one, so a
    // quick double tap on back reaches onClick once.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.tv_title, "field 'mTvTitle'");
    target.mTvTitle = finder.castView(view, R.id.tv_title, "field 'mTvTitle'");
    view = finder.findRequiredView(source, R.id.tv_org, "field 'mTvOrg'");
    target.mTvOrg = finder.castView(view, R.id.tv_org, "field 'mTvOrg'");
    view = finder.findRequiredView(source, R.id.tv_modify1, "field 'mTvModify1' and method 'onClick'");
    target.mTvModify1 = finder.castView(view, R.id.tv_modify1, "field 'mTvModify1'");
    // This is the same forwarding as for back. onClick tells the two views apart by their id.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.rg_style, "field 'mRgStyle'");
    target.mRgStyle = finder.castView(view, R.id.rg_style, "field 'mRgStyle'");
    view = finder.findRequiredView(source, R.id.pie1, "field 'mPie1'");
    target.mPie1 = finder.castView(view, R.id.pie1, "field 'mPie1'");
    view = finder.findRequiredView(source, R.id.lv_form, "field 'mLvForm'");
    target.mLvForm = finder.castView(view, R.id.lv_form, "field 'mLvForm'");
    view = finder.findRequiredView(source, R.id.tv_status, "field 'tvStatus'");
    target.tvStatus = finder.castView(view, R.id.tv_status, "field 'tvStatus'");
    view = finder.findRequiredView(source, R.id.tv_project_num, "field 'tvProjectNum'");
    target.tvProjectNum = finder.castView(view, R.id.tv_project_num, "field 'tvProjectNum'");
    view = finder.findRequiredView(source, R.id.tv_percent, "field 'tvPercent'");
    target.tvPercent = finder.castView(view, R.id.tv_percent, "field 'tvPercent'");
    view = finder.findRequiredView(source, R.id.rel_form6, "field 'relForm6'");
    target.relForm6 = finder.castView(view, R.id.rel_form6, "field 'relForm6'");
    view = finder.findRequiredView(source, R.id.lin_form6, "field 'linForm6'");
    target.linForm6 = finder.castView(view, R.id.lin_form6, "field 'linForm6'");
  }

  /**
   * Only the fields are cleared. The listeners set in bind stay on their views.
   */
  @Override
  public void unbind(T target) {
    target.mBack = null;
    target.mTvTitle = null;
    target.mTvOrg = null;
    target.mTvModify1 = null;
    target.mRgStyle = null;
    target.mPie1 = null;
    target.mLvForm = null;
    target.tvStatus = null;
    target.tvProjectNum = null;
    target.tvPercent = null;
    target.relForm6 = null;
    target.linForm6 = null;
  }
}
