/*
 * Lists the groups the local chat database marks as hidden. They are loaded once in doOnCreate
 * into mGroups, which the adapter, both listeners and showCount share. A tap opens that group in
 * ChattingActivity. A long press offers one action: it clears the hidden status in the database,
 * removes the row and updates the count. showCount switches between the list with its count and an
 * empty notice.
 */
package com.lanravan.xzh.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanravan.xzh.R;
import com.lanravan.xzh.adapter.ChatGroupListAdapter;
import com.lanravan.xzh.chat.SGWChatDB;
import com.lanravan.xzh.chat.bean.SGWGroupChat;
import com.lanravan.xzh.chat.bean.SGWMessage;

import java.util.List;

/**
 * The groups hidden from the group list. A tap opens the group chat; a long press shows the
 * group in the group list again.
 */
public class ChatMoreGroupActivity extends BaseActivity {

    private Toolbar mToolbar;
    private TextView mTitle;
    private ListView mListView;
    private TextView mNoneText;
    private View mCountView;
    private TextView mCountText;
    /**
     * The same list is handed to the adapter. Every removal must be followed by setmGroupChats and
     * notifyDataSetChanged, or the rows fall out of step.
     */
    private List<SGWGroupChat> mGroups;
    private ChatGroupListAdapter mAdapter;

    @Override
    protected int getContentViewId() {
        return R.layout.activity_chat_group;
    }

    @Override
    protected void doOnCreate(Bundle savedInstanceState) {
        super.doOnCreate(savedInstanceState);
        initToolbar();
        mListView = (ListView) findViewById(R.id.lv_chatgroup);
        mNoneText = (TextView) findViewById(R.id.tv_notice);
        mCountView = findViewById(R.id.rl_groupcount);
        mCountText = (TextView) findViewById(R.id.txt_groupcount);

        mGroups = SGWChatDB.getInstance().getHiddenGroupList();
        mAdapter = new ChatGroupListAdapter(this, mGroups);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position indexes mGroups directly, since the list has no header rows.
                SGWGroupChat group = mGroups.get(position);
                Intent intent = new Intent(ChatMoreGroupActivity.this, ChattingActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("userJid", group.getJid());
                bundle.putString("chatType", SGWMessage.ChatType.GROUPCHAT.getName());
                bundle.putString("GroupChatName", group.getName());
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
        mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                new AlertDialog.Builder(ChatMoreGroupActivity.this)
                        .setItems(new String[]{getString(R.string.show_group)}, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The database is updated before the row is removed, while
                                // position still points at this group. Passing null as the status
                                // is how this screen shows the group again.
                                SGWChatDB.getInstance().updateGroupStatus(null, mGroups.get(position).getJid());
                                // Removing shifts every later position down by one, which is why
                                // the adapter is refreshed immediately after.
                                mGroups.remove(position);
                                mAdapter.setmGroupChats(mGroups);
                                mAdapter.notifyDataSetChanged();
                                // When the last hidden group is removed, this switches the screen
                                // to the empty notice.
                                showCount();
                            }
                        }).show().setCanceledOnTouchOutside(true);
                // Returning true consumes the long press, so the item click does not also open the
                // chat.
                return true;
            }
        });
        // Sets the initial visibility, because the list may already be empty on entry.
        showCount();
    }

    private void showCount() {
        if (mGroups.isEmpty()) {
            mListView.setVisibility(View.GONE);
            mCountView.setVisibility(View.GONE);
            mNoneText.setVisibility(View.VISIBLE);
        } else {
            mListView.setVisibility(View.VISIBLE);
            mCountView.setVisibility(View.VISIBLE);
            mNoneText.setVisibility(View.GONE);
            // For example, three hidden groups show "3个群聊".
            mCountText.setText(mGroups.size() + "个群聊");
        }
    }

    private void initToolbar() {
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mTitle = (TextView) findViewById(R.id.toolbar_title);
        mToolbar.setTitle("");
        setSupportActionBar(mToolbar);
        mTitle.setText(R.string.menu_more_group);
        mToolbar.setNavigationIcon(R.drawable.return_btn);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
