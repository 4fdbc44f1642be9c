/*
 * Connects the views in CompanyActivityActivity's layout to its fields through ButterKnife. bind
 * looks up each required view by id in the given source and casts it into the matching field. It
 * also gives the back view a debounced click listener that calls onClick. unbind nulls the same
 * five fields, so the activity stops holding references to the views.
 */
package com.lanravan.xzh.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.lanravan.xzh.R;

public class CompanyActivityActivity$$ViewBinder<T extends CompanyActivityActivity> implements ButterKnife.ViewBinder<T> {
    @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // findRequiredView fails rather than returning null when the id is absent, so every field
        // is non-null once bind returns; the quoted description names the field and method for
        // that failure.
        view = finder.findRequiredView(source, R.id.back, "field 'mBack' and method 'onClick'");
        target.mBack = finder.castView(view, R.id.back, "field 'mBack'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.onClick();
            }
        });
        view = finder.findRequiredView(source, R.id.tv_title, "field 'mTvTitle'");
        target.mTvTitle = finder.castView(view, R.id.tv_title, "field 'mTvTitle'");
        view = finder.findRequiredView(source, R.id.lv_list1, "field 'mLvList1'");
        target.mLvList1 = finder.castView(view, R.id.lv_list1, "field 'mLvList1'");
        view = finder.findRequiredView(source, R.id.lv_list2, "field 'mLvList2'");
        target.mLvList2 = finder.castView(view, R.id.lv_list2, "field 'mLvList2'");
        view = finder.findRequiredView(source, R.id.lv_list3, "field 'mLvList3'");
        target.mLvList3 = finder.castView(view, R.id.lv_list3, "field 'mLvList3'");
    }

    /**
     * Clears exactly the fields assigned in bind; it does not remove the listener set on the back
     * view.
     */
    @Override public void unbind(T target) {
        target.mBack = null;
        target.mTvTitle = null;
        target.mLvList1 = null;
        target.mLvList2 = null;
        target.mLvList3 = null;
    }
}
