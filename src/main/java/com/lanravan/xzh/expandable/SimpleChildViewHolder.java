package com.lanravan.xzh.expandable;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.bignerdranch.expandablerecyclerview.ViewHolder.ChildViewHolder;
import com.lanravan.xzh.R;

public class SimpleChildViewHolder extends ChildViewHolder {

    public CheckBox mCheckBox;
    public TextView mTvContent;

    /**
     * Default constructor.
     *
     * @param itemView The {@link View} being hosted in this ViewHolder
     */
    public SimpleChildViewHolder(View itemView) {
        // Only the content text view is looked up here; the inflated layout must contain
        // child_list_item_view, or findViewById returns null and mTvContent stays null.
        super(itemView);
        mTvContent = (TextView) itemView.findViewById(R.id.child_list_item_view);
    }

}
