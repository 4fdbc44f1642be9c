/*
 * Wires each view field of ConfirmationChangeActivity to its view in the inflated layout, and
 * clears those fields again, so the activity can use them after ButterKnife.bind(this) in
 * onCreate. bind looks up every id with findRequiredView, which fails if the id is absent, then
 * castView converts the found view to the field's declared type. unbind sets the same eleven
 * fields to null so the views are no longer referenced.
 */
package com.lanravan.xzh.activity;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.lanravan.xzh.R;

public class ConfirmationChangeActivity$$ViewBinder<T extends ConfirmationChangeActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Each field takes two steps: find the required view by id, then cast it. The quoted text names
   * the field in the failure message when either step fails. Every lookup is independent of the
   * others, so their order does not matter.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tv_title, "field 'tvTitle'");
    target.tvTitle = finder.castView(view, R.id.tv_title, "field 'tvTitle'");
    view = finder.findRequiredView(source, R.id.tv_phone, "field 'tvPhone'");
    target.tvPhone = finder.castView(view, R.id.tv_phone, "field 'tvPhone'");
    view = finder.findRequiredView(source, R.id.btn_boy, "field 'btnBoy'");
    target.btnBoy = finder.castView(view, R.id.btn_boy, "field 'btnBoy'");
    view = finder.findRequiredView(source, R.id.btn_girl, "field 'btnGirl'");
    target.btnGirl = finder.castView(view, R.id.btn_girl, "field 'btnGirl'");
    view = finder.findRequiredView(source, R.id.rg_sex, "field 'rgSex'");
    target.rgSex = finder.castView(view, R.id.rg_sex, "field 'rgSex'");
    view = finder.findRequiredView(source, R.id.et_address, "field 'etAddress'");
    target.etAddress = finder.castView(view, R.id.et_address, "field 'etAddress'");
    view = finder.findRequiredView(source, R.id.btn_commit, "field 'btnCommit'");
    target.btnCommit = finder.castView(view, R.id.btn_commit, "field 'btnCommit'");
    view = finder.findRequiredView(source, R.id.back, "field 'back'");
    target.back = finder.castView(view, R.id.back, "field 'back'");
    view = finder.findRequiredView(source, R.id.et_idcard, "field 'etIdcard'");
    target.etIdcard = finder.castView(view, R.id.et_idcard, "field 'etIdcard'");
    view = finder.findRequiredView(source, R.id.et_name, "field 'etName'");
    target.etName = finder.castView(view, R.id.et_name, "field 'etName'");
    view = finder.findRequiredView(source, R.id.recycler, "field 'recyclerView'");
    target.recyclerView = finder.castView(view, R.id.recycler, "field 'recyclerView'");
  }

  /**
   * Clears exactly the fields that bind assigned; after this, any access to them from the
   * activity's callbacks would see null.
   */
  @Override public void unbind(T target) {
    target.tvTitle = null;
    target.tvPhone = null;
    target.btnBoy = null;
    target.btnGirl = null;
    target.rgSex = null;
    target.etAddress = null;
    target.btnCommit = null;
    target.back = null;
    target.etIdcard = null;
    target.etName = null;
    target.recyclerView = null;
  }
}
