/*
 * Finds the title, the four ListViews, the back ImageView and the two empty-state TextViews of
 * MyActivityActivity by id. It casts each one to its field's type and assigns it to the target.
 * Unlike the MainCoNo3Activity binder, it attaches no listeners, because the activity wires its
 * back button and list clicks itself. unbind nulls the same eight fields.
 */
package com.lanravan.xzh.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.lanravan.xzh.R;

public class MyActivityActivity$$ViewBinder<T extends com.lanravan.xzh.activity.MyActivityActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each lookup is required: a missing id fails at bind time, and the string names the field for
    // that message.
    view = finder.findRequiredView(source, R.id.tv_title, "field 'tvTitle'");
    target.tvTitle = finder.castView(view, R.id.tv_title, "field 'tvTitle'");
    // The layout id list is stored in the field list1; list2 to list4 keep matching ids.
    view = finder.findRequiredView(source, R.id.list, "field 'list1'");
    target.list1 = finder.castView(view, R.id.list, "field 'list1'");
    view = finder.findRequiredView(source, R.id.list2, "field 'list2'");
    target.list2 = finder.castView(view, R.id.list2, "field 'list2'");
    view = finder.findRequiredView(source, R.id.list3, "field 'list3'");
    target.list3 = finder.castView(view, R.id.list3, "field 'list3'");
    view = finder.findRequiredView(source, R.id.list4, "field 'list4'");
    target.list4 = finder.castView(view, R.id.list4, "field 'list4'");
    view = finder.findRequiredView(source, R.id.back, "field 'back'");
    target.back = finder.castView(view, R.id.back, "field 'back'");
    view = finder.findRequiredView(source, R.id.tv_null_yi, "field 'tvNullYi'");
    target.tvNullYi = finder.castView(view, R.id.tv_null_yi, "field 'tvNullYi'");
    view = finder.findRequiredView(source, R.id.tv_null_ke, "field 'tvNullKe'");
    target.tvNullKe = finder.castView(view, R.id.tv_null_ke, "field 'tvNullKe'");
  }

  /**
   * Only the field references are cleared; adapters and listeners set on the views by the activity
   * stay attached to them.
   */
  @Override public void unbind(T target) {
    target.tvTitle = null;
    target.list1 = null;
    target.list2 = null;
    target.list3 = null;
    target.list4 = null;
    target.back = null;
    target.tvNullYi = null;
    target.tvNullKe = null;
  }
}
