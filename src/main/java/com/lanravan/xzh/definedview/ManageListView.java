/*
 * Adds nothing to ListView: each of its three constructors passes its arguments to the matching
 * ListView constructor, so it behaves as a plain list.
 */
package com.lanravan.xzh.definedview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * List of the members chosen for a new group.
 */
public class ManageListView extends ListView {

    public ManageListView(Context context) {
        super(context);
    }

    public ManageListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ManageListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
