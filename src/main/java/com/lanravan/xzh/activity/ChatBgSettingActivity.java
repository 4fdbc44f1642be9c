/*
 * Shows the available chat backgrounds in a grid and saves the tapped one, either as the global
 * background or for a single conversation. The mode comes from the intent extras: a transferFrom
 * of "ChatActivity" switches to per-conversation mode for the given userJID. getAllBackground
 * builds the grid's list with a leading null entry meaning no background and records which entry
 * matches the current setting so the adapter can highlight it. Each tap writes or removes the
 * setting immediately; leaving by the toolbar arrow or the back key in per-conversation mode sets
 * result code 99 for the caller.
 */
package com.lanravan.xzh.activity;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.lanravan.xzh.R;
import com.lanravan.xzh.adapter.ChatBackgroundAdapter;
import com.lanravan.xzh.chat.SGWChatOptions;

import java.util.ArrayList;
import java.util.List;

public class ChatBgSettingActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	private ChatBackgroundAdapter myAdapter;
	private List<String> backgroundPaths;
	private String toJid;
	private Bundle bundle;
	private String transferFrom;
	/**
	 * Defaults to global, so missing extras or any other transferFrom value edit the global
	 * background.
	 */
	private boolean isGlobal = true;
	/**
	 * Stays 0, the no-background entry, when the current background matches no listed path.
	 */
	private int selectedBackgroundIndex;
	private Toolbar mToolbar;
	private TextView mTitle;

    @Override
    protected int getContentViewId() {
        return R.layout.activity_chat_bg_setting;
    }
	
	@Override
	protected void doOnCreate(Bundle savedInstanceState) {
		super.doOnCreate(savedInstanceState);
        initToolbar();
		bundle = getIntent().getExtras();
		if (bundle != null) {
			toJid = bundle.getString("userJID");
			transferFrom = bundle.getString("transferFrom");
			if ("ChatActivity".equals(transferFrom)) {
				isGlobal = false;
			}
		}

		// Must run before setSelectItem because getAllBackground is what fills
		// selectedBackgroundIndex.
		backgroundPaths = getAllBackground();
		myAdapter = new ChatBackgroundAdapter(this, backgroundPaths);
		GridView gridView = (GridView) findViewById(R.id.grid_view);
		myAdapter.setSelectItem(selectedBackgroundIndex);
		gridView.setAdapter(myAdapter);
		// A transparent selector hides the grid's own press highlight; the adapter's selected item
		// marks the choice instead.
		gridView.setSelector(new ColorDrawable(0));
		gridView.setOnItemClickListener(this);
	}

    private void initToolbar(){
        mToolbar = (Toolbar)findViewById(R.id.toolbar);
        mTitle = (TextView)findViewById(R.id.toolbar_title);
        mToolbar.setTitle("");
        setSupportActionBar(mToolbar);
        mToolbar.setNavigationIcon(R.drawable.return_btn);
        mTitle.setText(R.string.chatBgSetting);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if(!isGlobal){
                    Intent msgIntent = new Intent();
                    msgIntent.setClass(ChatBgSettingActivity.this, ChattingActivity.class);
                    setResult(99, msgIntent);
                }
                ChatBgSettingActivity.this.finish();
            }
        });
    }

	private List<String> getAllBackground() {
		String nowBg = null;
		// In per-conversation mode a conversation without its own background shows the global one
		// as selected.
		if (isGlobal) {
			nowBg = SGWChatOptions.getInstance().getGlobalChatBackground();
		} else {
			nowBg = SGWChatOptions.getInstance().getChatBackground(toJid);
			if (nowBg == null) {
				nowBg = SGWChatOptions.getInstance().getGlobalChatBackground();
			}
		}

		List<String> resourceList = new ArrayList<>();
		// Index 0 is the no-background choice, shifting every path by one: with paths {a, b} and
		// current background b the list is [null, a, b] and the selected index is 2.
		resourceList.add(null);
		String[] bgPaths = SGWChatOptions.getInstance().getAllChatBackgroundPath();
		if (bgPaths != null) {
			for (int i = 0; i < bgPaths.length; i++) {
				resourceList.add(bgPaths[i]);
				if (bgPaths[i].equals(nowBg)) {
					selectedBackgroundIndex = i + 1;
				}
			}
		}
		return resourceList;
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View view, int position, long arg3) {
		myAdapter.setSelectItem(position);
		myAdapter.notifyDataSetInvalidated();
		// The path comes from the tag on the item's image view; a null tag is the no-background
		// entry and removes the stored setting.
		ChatBackgroundAdapter.GridViewItem item = (ChatBackgroundAdapter.GridViewItem) view.getTag();
		String bgPath = (String) item.imageView.getTag();
		if (isGlobal) {
			if (bgPath != null) {
				SGWChatOptions.getInstance().setGlobalChatBackground(bgPath);
			} else {
				SGWChatOptions.getInstance().removeGlobalChatBackground();
			}
		} else {
			if (bgPath != null) {
				SGWChatOptions.getInstance().setChatBackground(toJid, bgPath);
			} else {
				SGWChatOptions.getInstance().removeChatBackground(toJid);
			}
		}
	}

	@Override
	protected void doOnDestroy() {
		super.doOnDestroy();
	}

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Back in per-conversation mode reports code 99 before finishing; other keys keep the
        // default handling.
        boolean flag = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (!isGlobal) {
                    Intent msgIntent = new Intent();
                    msgIntent.setClass(this, ChattingActivity.class);
                    setResult(99, msgIntent);
                }
                finish();
                flag = true;
                break;
            default:
                flag = super.onKeyUp(keyCode, event);
        }
        return flag;
    }

}
