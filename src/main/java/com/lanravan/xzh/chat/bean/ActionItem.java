package com.lanravan.xzh.chat.bean;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * One entry of a TitlePopup menu: a title and an optional icon.
 */
public class ActionItem {

    public Drawable mDrawable;

    public CharSequence mTitle;

    public ActionItem(Context context, String title) {
        this.mTitle = title;
    }

    public CharSequence getTitle() {
        return mTitle;
    }

    public Drawable getDrawable() {
        return mDrawable;
    }
}
