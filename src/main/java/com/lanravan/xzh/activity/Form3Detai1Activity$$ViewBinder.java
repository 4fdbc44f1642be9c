/*
 * Looks up each view that the activity's layout must contain and stores it in the activity's
 * matching field. It also wires the back button, the organisation label and the two modify labels
 * to the activity's one onClick, which tells them apart by view id. bind must run after the layout
 * has been set, because findRequiredView fails for an id that is not present. unbind clears every
 * field that bind filled.
 */
package com.lanravan.xzh.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.lanravan.xzh.R;

/**
 * The type parameter lets this binder fill the activity or any subclass of it, since it only
 * touches fields declared in the activity.
 */
public class Form3Detai1Activity$$ViewBinder<T extends com.lanravan.xzh.activity.Form3Detai1Activity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // The description string only names the field and method, for the error raised when the id
        // is missing from the layout.
        view = finder.findRequiredView(source, R.id.back, "field 'mBack' and method 'onClick'");
        target.mBack = finder.castView(view, R.id.back, "field 'mBack'");
        // DebouncingOnClickListener passes a click on through doClick and ignores further clicks
        // that arrive in quick succession, so a double tap does not open two pickers or send two
        // requests.
        view.setOnClickListener(
            new butterknife.internal.DebouncingOnClickListener() {
                @Override public void doClick(
                    android.view.View p0
                ) {
                    target.onClick(p0);
                }
            });
        view = finder.findRequiredView(source, R.id.tv_title, "field 'mTvTitle'");
        target.mTvTitle = finder.castView(view, R.id.tv_title, "field 'mTvTitle'");
        view = finder.findRequiredView(source, R.id.tv_2, "field 'mTv2'");
        target.mTv2 = finder.castView(view, R.id.tv_2, "field 'mTv2'");
        view = finder.findRequiredView(source, R.id.tv_org, "field 'mTvOrg' and method 'onClick'");
        target.mTvOrg = finder.castView(view, R.id.tv_org, "field 'mTvOrg'");
        view.setOnClickListener(
            new butterknife.internal.DebouncingOnClickListener() {
                @Override public void doClick(
                    android.view.View p0
                ) {
                    target.onClick(p0);
                }
            });
        view = finder.findRequiredView(source, R.id.tv_modify1, "field 'mTvModify1' and method 'onClick'");
        target.mTvModify1 = finder.castView(view, R.id.tv_modify1, "field 'mTvModify1'");
        view.setOnClickListener(
            new butterknife.internal.DebouncingOnClickListener() {
                @Override public void doClick(
                    android.view.View p0
                ) {
                    target.onClick(p0);
                }
            });
        view = finder.findRequiredView(source, R.id.tv_1, "field 'mTv1'");
        target.mTv1 = finder.castView(view, R.id.tv_1, "field 'mTv1'");
        view = finder.findRequiredView(source, R.id.tv_time, "field 'mTvTime'");
        target.mTvTime = finder.castView(view, R.id.tv_time, "field 'mTvTime'");
        view = finder.findRequiredView(source, R.id.tv_modify, "field 'mTvModify' and method 'onClick'");
        target.mTvModify = finder.castView(view, R.id.tv_modify, "field 'mTvModify'");
        view.setOnClickListener(
            new butterknife.internal.DebouncingOnClickListener() {
                @Override public void doClick(
                    android.view.View p0
                ) {
                    target.onClick(p0);
                }
            });
        view = finder.findRequiredView(source, R.id.lv_form, "field 'mLvForm'");
        target.mLvForm = finder.castView(view, R.id.lv_form, "field 'mLvForm'");
    }

    /**
     * Only the activity's references are dropped here; the click listeners set in bind stay
     * attached to the views.
     */
    @Override
    public void unbind(T target) {
        target.mBack = null;
        target.mTvTitle = null;
        target.mTv2 = null;
        target.mTvOrg = null;
        target.mTvModify1 = null;
        target.mTv1 = null;
        target.mTvTime = null;
        target.mTvModify = null;
        target.mLvForm = null;
    }
}
