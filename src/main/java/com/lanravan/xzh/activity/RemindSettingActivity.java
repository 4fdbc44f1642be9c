/*
 * Shows three notice switches (message notice, sound and vibration), whose states are read from
 * the SGWChatOptions singleton when the screen is built. Each switch has a local boolean mirroring
 * the stored value. A tap flips that boolean, swaps the image between the open and closed
 * drawables, and writes the new value back at once. A remindType view is visible only while
 * message notice is on. The layout comes from getContentViewId, and setup runs in the doOnCreate
 * hook.
 */
package com.lanravan.xzh.activity;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanravan.xzh.R;
import com.lanravan.xzh.chat.SGWChatOptions;

public class RemindSettingActivity extends BaseActivity implements View.OnClickListener {
	
	private Toolbar mToolbar;
	private TextView mTitle;
	
	private  ImageView msgRemindBtn;
	/**
	 * Each flag holds the value last read from or written to SGWChatOptions; its button image is
	 * kept in step with it.
	 */
	private boolean msgRemingFlg;
	
	private  ImageView soundRemindBtn;
	private boolean soundRemingFlag;
	
	private  ImageView vibrateRemindBtn;
	private boolean vibrateRemingFlag;
	@Override
	protected int getContentViewId() {
		return R.layout.activity_remind_setting;
	}
	
	/**
	 * The toolbar's own title is blanked and the text goes into a separate TextView; the
	 * navigation icon closes the screen.
	 */
	private void initToolbar() {
		mToolbar = (Toolbar) findViewById(R.id.toolbar);
		mTitle = (TextView) findViewById(R.id.toolbar_title);
		mToolbar.setTitle("");
		setSupportActionBar(mToolbar);
		mTitle.setText(R.string.remindSetting);
		mToolbar.setNavigationIcon(R.drawable.return_btn);
		mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
			
		});
		
	}
	
	/**
	 * 初始化实例
	 */
	protected void doOnCreate(Bundle savedInstanceState) {
		// The lookups below depend on the layout from getContentViewId already being set when this
		// hook runs.
		super.doOnCreate(savedInstanceState);
		initToolbar();
		
		msgRemindBtn = (ImageView) findViewById(R.id.msgRemindBtn);
		soundRemindBtn = (ImageView) findViewById(R.id.soundRemindBtn);
		vibrateRemindBtn = (ImageView) findViewById(R.id.vibrateRemindBtn);
		
		msgRemingFlg = SGWChatOptions.getInstance().isMessageNoticeSwitchOn();
		if(msgRemingFlg) {
			msgRemindBtn.setBackgroundResource(R.drawable.btn_open);
		} else {
			msgRemindBtn.setBackgroundResource(R.drawable.btn_close);
		}
		// Brings remindType into line with the stored message-notice state before any tap.
		setRemindVisiable(msgRemingFlg);
		
		//声音提醒
		soundRemingFlag = SGWChatOptions.getInstance().isMessageSoundNoticeOn();
		vibrateRemingFlag = SGWChatOptions.getInstance().isMessageVibrateNoticeOn();
		if(soundRemingFlag) {
			soundRemindBtn.setBackgroundResource(R.drawable.btn_open);
		} else {
			soundRemindBtn.setBackgroundResource(R.drawable.btn_close);
		}
		if(vibrateRemingFlag) {
			vibrateRemindBtn.setBackgroundResource(R.drawable.btn_open);
		} else {
			vibrateRemindBtn.setBackgroundResource(R.drawable.btn_close);
		}
		
		msgRemindBtn.setOnClickListener(this);
		soundRemindBtn.setOnClickListener(this);
		vibrateRemindBtn.setOnClickListener(this);
	}
	
	/**
	 * GONE removes remindType from the layout entirely rather than just hiding it.
	 */
	private void setRemindVisiable(boolean msgRemingFlg) {
		if(msgRemingFlg) {
			findViewById(R.id.remindType).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.remindType).setVisibility(View.GONE);
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.msgRemindBtn:
			// Example: the flag is true, so a tap sets it false, shows btn_close, hides remindType
			// and stores false.
			if(msgRemingFlg) {
				msgRemingFlg = false;
				msgRemindBtn.setBackgroundResource(R.drawable.btn_close);
			} else {
				msgRemingFlg = true;
				msgRemindBtn.setBackgroundResource(R.drawable.btn_open);
			}
			setRemindVisiable(msgRemingFlg);
			// Saved on every tap; there is no separate save step when leaving.
			SGWChatOptions.getInstance().setMessageNoticeSwitch(msgRemingFlg);
			break;
		case R.id.soundRemindBtn:
			if(soundRemingFlag) {
				soundRemingFlag = false;
				soundRemindBtn.setBackgroundResource(R.drawable.btn_close);
			} else {
				soundRemingFlag = true;
				soundRemindBtn.setBackgroundResource(R.drawable.btn_open);
			}
			SGWChatOptions.getInstance().setMessageSoundNoticeSwitch(soundRemingFlag);
			break;
		case R.id.vibrateRemindBtn:
			if(vibrateRemingFlag) {
				vibrateRemingFlag = false;
				vibrateRemindBtn.setBackgroundResource(R.drawable.btn_close);
			} else {
				vibrateRemingFlag = true;
				vibrateRemindBtn.setBackgroundResource(R.drawable.btn_open);
			}
			SGWChatOptions.getInstance().setMessageVibrateNoticeSwitch(vibrateRemingFlag);
			break;
		default:
			break;
		}
	}
}
