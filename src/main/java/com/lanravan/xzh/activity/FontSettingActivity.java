/*
 * Lets the user pick one of four chat message font sizes and marks the current choice with a
 * visible marker view. The saved choice is stored in shared preferences under "fontSelectID" as
 * the marker's view id, with the normal-size marker as the default. On creation the saved marker
 * is made visible and the four option rows get this activity as their click listener. A click
 * hides the old marker, sets the matching font on the SGWChatOptions instance, shows the new
 * marker and writes its id back to preferences.
 */
package com.lanravan.xzh.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.lanravan.xzh.R;
import com.lanravan.xzh.chat.SGWChatOptions;

public class FontSettingActivity extends BaseActivity implements View.OnClickListener {
    private Toolbar mToolbar;
    private TextView mTitle;
    /**
     * Holds the id of the marker view that is currently visible, not a font value; the option row
     * ids and their marker ids are different views.
     */
    private int selectedFontId;

    @Override
    protected int getContentViewId() {
        return R.layout.activity_font_setting;
    }

    @Override
    protected void doOnCreate(Bundle savedInstanceState) {
        super.doOnCreate(savedInstanceState);
        initToolbar();
        // The stored int is used directly as a view id, so it must be one of the four marker ids
        // in this layout for findViewById to find a view.
        selectedFontId = getSharedPreference().getInt("fontSelectID", R.id.normalFontSelected);

        findViewById(selectedFontId).setVisibility(View.VISIBLE);
        findViewById(R.id.smallFont).setOnClickListener(this);
        findViewById(R.id.normalFont).setOnClickListener(this);
        findViewById(R.id.bigFont).setOnClickListener(this);
        findViewById(R.id.hugeFont).setOnClickListener(this);
    }

    /**
     * The toolbar's own title is set to an empty string, so only the toolbar_title TextView shows
     * the screen name.
     */
    private void initToolbar() {
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mTitle = (TextView) findViewById(R.id.toolbar_title);
        mToolbar.setTitle("");
        setSupportActionBar(mToolbar);

        mTitle.setText(R.string.fontSetting);
        mToolbar.setNavigationIcon(R.drawable.return_btn);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onClick(View view) {
        // The old marker is hidden before the switch; if the id matches no case, selectedFontId
        // stays the same and that marker is shown again.
        findViewById(selectedFontId).setVisibility(View.INVISIBLE);
        switch (view.getId()) {
            case R.id.smallFont:
                SGWChatOptions.getInstance().setMessageFont(SGWChatOptions.MessageFont.SMALL);
                selectedFontId = R.id.smallFontSelected;
                break;
            case R.id.normalFont:
                SGWChatOptions.getInstance().setMessageFont(SGWChatOptions.MessageFont.MIDDLE);
                selectedFontId = R.id.normalFontSelected;
                break;
            case R.id.bigFont:
                SGWChatOptions.getInstance().setMessageFont(SGWChatOptions.MessageFont.LARGE);
                selectedFontId = R.id.bigFontSelected;
                break;
            case R.id.hugeFont:
                SGWChatOptions.getInstance().setMessageFont(SGWChatOptions.MessageFont.SUPERLARGE);
                selectedFontId = R.id.hugeFontSelected;
                break;
        }
        findViewById(selectedFontId).setVisibility(View.VISIBLE);

        SharedPreferences settingInfo = getSharedPreference();
        SharedPreferences.Editor editor = settingInfo.edit();
        // commit() writes the preference synchronously, so the saved marker id is in place as soon
        // as the click has been handled.
        editor.putInt("fontSelectID", selectedFontId).commit();

    }
}
