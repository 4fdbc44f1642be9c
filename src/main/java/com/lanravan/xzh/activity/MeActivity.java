/*
 * Supplies the activity_me layout to BaseActivity through getContentViewId.
 */
package com.lanravan.xzh.activity;

import com.lanravan.xzh.R;

public class MeActivity extends BaseActivity {

    @Override
    protected int getContentViewId() {
        return R.layout.activity_me;
    }

}
