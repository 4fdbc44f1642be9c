/*
 * Lets the user pick one chat partner or group to forward pending messages to. loadTargets builds
 * the list off the main thread from three sources in order: existing conversations, local
 * contacts, then stored groups. It keeps only the first entry for each JID and hands the result to
 * TargetAdapter by replacing mTargets. A tap asks for confirmation. forwardTo then copies the
 * messages held on XZHApplication, clears them there, opens ChattingActivity with the target and
 * the copied messages, and closes this screen.
 */
package com.lanravan.xzh.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanravan.xzh.R;
import com.lanravan.xzh.app.XZHApplication;
import com.lanravan.xzh.chat.SGWChatDB;
import com.lanravan.xzh.chat.SGWChatManager;
import com.lanravan.xzh.chat.SGWContactManager;
import com.lanravan.xzh.chat.SGWPortraitManager;
import com.lanravan.xzh.chat.bean.SGWConversation;
import com.lanravan.xzh.chat.bean.SGWGroupChat;
import com.lanravan.xzh.chat.bean.SGWMessage;
import com.lanravan.xzh.chat.bean.SGWUser;
import com.lanravan.xzh.common.SafeAsyncTask;
import com.lanravan.xzh.utils.StringUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Picks the person or group to forward the messages ChattingActivity left on the application
 * object: recent chats first, then the other contacts and groups. After confirmation the chat
 * with the target opens and sends them (extra "messageList").
 */
public class ChatForwardActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    private Toolbar mToolbar;
    private TextView mTitle;
    private ListView mListView;
    /**
     * Starts empty so the adapter reports zero rows until the background load finishes. The field
     * is replaced rather than changed in place, so the adapter and the click handler read the same
     * list.
     */
    private List<Target> mTargets = new ArrayList<Target>();
    private TargetAdapter mAdapter;

    /**
     * One person or group to forward to.
     */
    private static class Target {
        String jid;
        String name;
        SGWMessage.ChatType chatType;

        Target(String jid, String name, SGWMessage.ChatType chatType) {
            this.jid = jid;
            this.name = name;
            this.chatType = chatType;
        }
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_chat_forward;
    }

    @Override
    protected void doOnCreate(Bundle savedInstanceState) {
        super.doOnCreate(savedInstanceState);
        initToolbar();
        mListView = (ListView) findViewById(R.id.lv_forward);
        mAdapter = new TargetAdapter(this);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);
        // Started after the adapter is attached, so the notifyDataSetChanged in onSuccess reaches
        // a list that already shows it.
        loadTargets();
    }

    private void initToolbar() {
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mTitle = (TextView) findViewById(R.id.toolbar_title);
        mToolbar.setTitle("");
        setSupportActionBar(mToolbar);
        mTitle.setText(R.string.chat_forward_title);
        mToolbar.setNavigationIcon(R.drawable.return_btn);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void loadTargets() {
        // Only doInBackground reads the chat manager, contact manager and database. Only onSuccess
        // touches mTargets and the adapter.
        addAsyncTask(new SafeAsyncTask<Void, Void, List<Target>>() {
            @Override
            protected List<Target> doInBackground(Void... params) throws Exception {
                List<Target> targets = new ArrayList<Target>();
                // Holds every JID already listed. Set.add returns false for a repeat, so the first
                // source containing a JID wins. For example, a contact who also has a conversation
                // appears once, at the conversation's place and under the conversation's name.
                Set<String> added = new HashSet<String>();
                for (SGWConversation conversation : SGWChatManager.getInstance().getAllConversations()) {
                    SGWMessage.ChatType type = conversation.getChatType();
                    // Other chat types are skipped before added.add runs, because && stops early.
                    // Their JID is therefore not reserved, and a contact or group with that JID
                    // can still be listed later.
                    if ((SGWMessage.ChatType.CHAT == type || SGWMessage.ChatType.GROUPCHAT == type)
                            && added.add(conversation.getReceiptJid())) {
                        // Uses the nickname unless StringUtil.isEmpty reports it empty, in which
                        // case the receipt name is used.
                        String name = StringUtil.isEmpty(conversation.getReceiptNickName())
                                ? conversation.getReceiptName() : conversation.getReceiptNickName();
                        targets.add(new Target(conversation.getReceiptJid(), name, type));
                    }
                }
                for (SGWUser user : SGWContactManager.getInstance().getContactsFromLocal()) {
                    if (added.add(user.getUserId())) {
                        // A remark name set for the contact takes precedence over the user's own
                        // name.
                        String name = StringUtil.isEmpty(user.getRemarkName()) ? user.getName() : user.getRemarkName();
                        targets.add(new Target(user.getUserId(), name, SGWMessage.ChatType.CHAT));
                    }
                }
                // Groups from the local database are always listed as GROUPCHAT, after every
                // conversation and contact.
                for (SGWGroupChat group : SGWChatDB.getInstance().getGroupList()) {
                    if (added.add(group.getJid())) {
                        targets.add(new Target(group.getJid(), group.getName(), SGWMessage.ChatType.GROUPCHAT));
                    }
                }
                return targets;
            }

            @Override
            protected void onSuccess(List<Target> targets) throws Exception {
                // Swap first, then notify, so the redraw reads the new list.
                mTargets = targets;
                mAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The list has no header rows, so the position indexes mTargets directly. The target is
        // final so the dialog's listener can use it.
        final Target target = mTargets.get(position);
        new AlertDialog.Builder(this)
                .setMessage(getString(R.string.chat_forward_confirm, target.name))
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Forwarding happens only on OK. Cancel just closes the dialog and leaves
                        // the pending messages on the application.
                        forwardTo(target);
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                })
                .show();
    }

    private void forwardTo(Target target) {
        XZHApplication application = (XZHApplication) getApplication();
        // Copied into a new ArrayList, the type putParcelableArrayList needs, before the
        // application's copy is cleared. With nothing pending, an empty list is sent.
        ArrayList<SGWMessage> messages = new ArrayList<SGWMessage>();
        if (application.getForwardMessages() != null) {
            messages.addAll(application.getForwardMessages());
        }
        // Cleared here so the same messages are not offered for forwarding again.
        application.clearForwardMessages();

        Intent intent = new Intent(this, ChattingActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("userJid", target.jid);
        bundle.putString("chatType", target.chatType.getName());
        // A group gets its display name under GroupChatName. A person gets userId, set to the same
        // value as the JID.
        if (SGWMessage.ChatType.GROUPCHAT == target.chatType) {
            bundle.putString("GroupChatName", target.name);
        } else {
            bundle.putString("userId", target.jid);
        }
        bundle.putParcelableArrayList("messageList", messages);
        intent.putExtras(bundle);
        startActivity(intent);
        // Finishing here means Back from the chat does not return to this picker.
        finish();
    }

    /**
     * Reads the outer mTargets on every call, so replacing that field and calling
     * notifyDataSetChanged is enough to refresh the rows.
     */
    private class TargetAdapter extends BaseAdapter {

        private LayoutInflater mInflater;

        TargetAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return mTargets.size();
        }

        @Override
        public Object getItem(int position) {
            return mTargets.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled. Both the portrait and the name are set on every call, so a reused
            // row never keeps another target's data.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.search_result_info, parent, false);
            }
            ImageView head = (ImageView) convertView.findViewById(R.id.img_head);
            TextView name = (TextView) convertView.findViewById(R.id.txt_result_name);
            Target target = mTargets.get(position);
            // Groups and people use different fallback drawables and portrait types when
            // getCachedPortrait has no cached image.
            if (SGWMessage.ChatType.GROUPCHAT == target.chatType) {
                head.setImageBitmap(SGWPortraitManager.getInstance().getCachedPortrait(target.jid, getResources(),
                        R.drawable.cab_list_ico_group, SGWPortraitManager.PortraitType.group));
            } else {
                head.setImageBitmap(SGWPortraitManager.getInstance().getCachedPortrait(target.jid, getResources(),
                        R.drawable.cab_list_ico_default_ava, SGWPortraitManager.PortraitType.person));
            }
            name.setText(target.name);
            return convertView;
        }
    }
}
