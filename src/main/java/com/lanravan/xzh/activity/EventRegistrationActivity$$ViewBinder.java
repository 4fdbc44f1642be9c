/*
 * Connects the nine view fields of an EventRegistrationActivity to the widgets in its inflated
 * layout, and releases them again. bind runs one find-then-cast step per field, and unbind nulls
 * the same fields so the activity no longer holds its views.
 */
package com.lanravan.xzh.activity;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.lanravan.xzh.R;

public class EventRegistrationActivity$$ViewBinder<T extends  EventRegistrationActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails when the id is not in the layout. The description string names the
    // field in that failure. castView then assigns the view to the field's declared widget type.
    view = finder.findRequiredView(source, R.id.tv_title, "field 'tvTitle'");
    target.tvTitle = finder.castView(view, R.id.tv_title, "field 'tvTitle'");
    view = finder.findRequiredView(source, R.id.tv_phone, "field 'tvPhone'");
    target.tvPhone = finder.castView(view, R.id.tv_phone, "field 'tvPhone'");
    view = finder.findRequiredView(source, R.id.et_name, "field 'etName'");
    target.etName = finder.castView(view, R.id.et_name, "field 'etName'");
    view = finder.findRequiredView(source, R.id.btn_boy, "field 'btnBoy'");
    target.btnBoy = finder.castView(view, R.id.btn_boy, "field 'btnBoy'");
    view = finder.findRequiredView(source, R.id.btn_girl, "field 'btnGirl'");
    target.btnGirl = finder.castView(view, R.id.btn_girl, "field 'btnGirl'");
    view = finder.findRequiredView(source, R.id.rg_sex, "field 'rgSex'");
    target.rgSex = finder.castView(view, R.id.rg_sex, "field 'rgSex'");
    view = finder.findRequiredView(source, R.id.et_card, "field 'etCard'");
    target.etCard = finder.castView(view, R.id.et_card, "field 'etCard'");
    view = finder.findRequiredView(source, R.id.btn_commit, "field 'btnCommit'");
    target.btnCommit = finder.castView(view, R.id.btn_commit, "field 'btnCommit'");
    view = finder.findRequiredView(source, R.id.back, "field 'back'");
    target.back = finder.castView(view, R.id.back, "field 'back'");
  }

  /**
   * Must mirror bind: every field assigned there is cleared here. A new binding needs a line in
   * both methods.
   */
  @Override public void unbind(T target) {
    target.tvTitle = null;
    target.tvPhone = null;
    target.etName = null;
    target.btnBoy = null;
    target.btnGirl = null;
    target.rgSex = null;
    target.etCard = null;
    target.btnCommit = null;
    target.back = null;
  }
}
