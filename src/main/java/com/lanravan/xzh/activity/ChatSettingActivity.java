/*
 * Shows the chat settings: a toggle between playing voice through the speaker and the earpiece,
 * plus a list whose first three rows open font settings, open chat background settings, or confirm
 * and wipe all stored chat history. The toggle reads and writes the shared SGWChatOptions
 * instance. The button image is set from that value on create and flipped on each click, so the
 * two stay in step.
 */
package com.lanravan.xzh.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanravan.xzh.R;
import com.lanravan.xzh.adapter.ChatSettingAdapter;
import com.lanravan.xzh.chat.SGWChat;
import com.lanravan.xzh.chat.SGWChatDB;
import com.lanravan.xzh.chat.SGWChatManager;
import com.lanravan.xzh.chat.SGWChatOptions;
import com.lanravan.xzh.chat.SGWConnectionManager;
import com.lanravan.xzh.chat.SGWGroupChatManager;
import com.lanravan.xzh.utils.FileUtils;

import java.io.File;

public class ChatSettingActivity extends BaseActivity implements View.OnClickListener {

	private ChatSettingAdapter mAdapter;
	private Toolbar mToolbar;
	private TextView mTitle;
	private ImageView speakerPlayBtn;

	@Override
	protected int getContentViewId() {
		return R.layout.activity_chat_setting;
	}

	@Override
	protected void doOnCreate(Bundle savedInstanceState) {
		super.doOnCreate(savedInstanceState);
		initToolbar();
		// 播放声音：外放，听筒
		speakerPlayBtn = (ImageView) findViewById(R.id.speakerPlayBtn);
		// The starting image reflects the stored preference, btn_open for speaker and btn_close
		// for earpiece.
		if (SGWChatOptions.getInstance()
				.isPlayVoiceBySpeaker()) {
			speakerPlayBtn.setBackgroundResource(R.drawable.btn_open);
		} else {
			speakerPlayBtn.setBackgroundResource(R.drawable.btn_close);
		}
		speakerPlayBtn.setOnClickListener(this);

		mAdapter = new ChatSettingAdapter(getApplicationContext());
		ListView listView = (ListView) findViewById(R.id.chat_setting_list);
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(itemClickListener);
	}

	private void initToolbar() {
		mToolbar = (Toolbar) findViewById(R.id.toolbar);
		mTitle = (TextView) findViewById(R.id.toolbar_title);
		mToolbar.setTitle("");
		setSupportActionBar(mToolbar);
		mTitle.setText(R.string.chatSetting);
		mToolbar.setNavigationIcon(R.drawable.return_btn);
		mToolbar.setNavigationOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ChatSettingActivity.this.finish();
			}
		});

	}

	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Positions are tied to the adapter's row order; any row past index 2 does nothing.
			if (position == 0) {
				Intent i = new Intent(ChatSettingActivity.this, FontSettingActivity.class);
				ChatSettingActivity.this.startActivity(i);
			} else if (position == 1) {
				Intent i = new Intent(ChatSettingActivity.this, ChatBgSettingActivity.class);
				ChatSettingActivity.this.startActivity(i);
			} else if (position == 2) {
				clearChatMessage();
			}

		}
	};

	private void clearChatMessage() {
		new AlertDialog.Builder(this).setTitle(getString(R.string.deleteTitle))
				.setMessage(getString(R.string.deleteMsg))
				.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int whichButton) {
						// Runs only after the user confirms. It deletes one-to-one and group
						// messages and chats from the database, drops the in-memory conversations
						// of both managers, and removes the current user's download cache folder.
						// It then deletes the official-account chats and messages and the user's
						// folder under the app files dir. Paths are keyed by the current user id,
						// so other accounts' files stay.
						SGWChatDB.getInstance()
								.deleteAllMessagesByUser();
						SGWChatDB.getInstance()
								.deleteAllChatsByUser();
						SGWChatManager.getInstance()
								.removeAllConversation();
						SGWGroupChatManager.getInstance()
								.removeAllConversation();
						FileUtils.deleteFile(new File(getExternalCacheDir() + File.separator + "downloadfile"
								+ File.separator + SGWConnectionManager.getCurrentUserId()));
						SGWChatDB.getInstance()
								.deleteAllOAChatsByUser();
						SGWChatDB.getInstance()
								.deleteAllOAMessagesByUser();
						FileUtils.deleteFile(new File(SGWChat.getContext()
								.getFilesDir()
								.getAbsolutePath(), SGWConnectionManager.getCurrentUserId()));
						Toast.makeText(getApplicationContext(), "已清除！", Toast.LENGTH_SHORT)
								.show();
					}
				})
				.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int whichButton) {
						// Cancel only closes the dialog; nothing is deleted.
						dialog.cancel();
					}
				})
				.show()
				.setCanceledOnTouchOutside(true);
	}

	@Override
	public void onClick(View v) {
		// This listener is set only on speakerPlayBtn. Each click reads the stored value and
		// writes its opposite along with the matching image.
		if (SGWChatOptions.getInstance()
				.isPlayVoiceBySpeaker()) {
			speakerPlayBtn.setBackgroundResource(R.drawable.btn_close);
			SGWChatOptions.getInstance()
					.setPlayVoiceBySpeaker(false);
		} else {
			speakerPlayBtn.setBackgroundResource(R.drawable.btn_open);
			SGWChatOptions.getInstance()
					.setPlayVoiceBySpeaker(true);
		}
	}
}
