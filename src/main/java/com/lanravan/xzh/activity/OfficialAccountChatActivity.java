package com.lanravan.xzh.activity;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lanravan.xzh.R;
import com.lanravan.xzh.adapter.OfficialAccountMsgListAdapter;
import com.lanravan.xzh.chat.SGWChatManager;
import com.lanravan.xzh.chat.SGWOfficialAccountManager;
import com.lanravan.xzh.chat.bean.SGWMessage;
import com.lanravan.xzh.chat.bean.SGWOfficialAccountInfo;
import com.lanravan.xzh.chat.bean.SGWPublicMessageExtension;
import com.lanravan.xzh.chat.listener.SGWOfficialAccountMessageListener;
import com.lanravan.xzh.common.SafeAsyncTask;

import java.util.ArrayList;
import java.util.List;

/**
 * The messages received from one official account (extra "publicInfo"), oldest first, as article
 * cards; a card opens the article in WebviewActivity. Opening the screen marks them read, and
 * messages arriving meanwhile are added.
 */
public class OfficialAccountChatActivity extends BaseActivity implements SGWOfficialAccountMessageListener {

    private Toolbar mToolbar;
    private TextView mTitle;
    private ListView mListView;
    private SGWOfficialAccountInfo mPublicInfo;
    private List<SGWMessage> mMessages = new ArrayList<SGWMessage>();
    private OfficialAccountMsgListAdapter mAdapter;

    @Override
    protected int getContentViewId() {
        return R.layout.activity_official_account_chat;
    }

    @Override
    protected void doOnCreate(Bundle savedInstanceState) {
        super.doOnCreate(savedInstanceState);
        mPublicInfo = (SGWOfficialAccountInfo) getIntent().getSerializableExtra("publicInfo");
        if (mPublicInfo == null) {
            finish();
            return;
        }
        initToolbar();
        mListView = (ListView) findViewById(R.id.public_msg_list);
        mAdapter = new OfficialAccountMsgListAdapter(this, mMessages);
        mAdapter.setPublicName(mPublicInfo.getPubname());
        mListView.setAdapter(mAdapter);
        SGWOfficialAccountManager.getInstance().addMessageListener(this);
        loadMessages();
    }

    private void initToolbar() {
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mTitle = (TextView) findViewById(R.id.toolbar_title);
        mToolbar.setTitle("");
        setSupportActionBar(mToolbar);
        mTitle.setText(mPublicInfo.getPubname());
        mToolbar.setNavigationIcon(R.drawable.return_btn);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Only article messages are shown; the adapter draws every row as article cards.
     */
    private void loadMessages() {
        addAsyncTask(new SafeAsyncTask<Void, Void, List<SGWMessage>>() {
            @Override
            protected List<SGWMessage> doInBackground(Void... params) throws Exception {
                String jid = mPublicInfo.getPubjid();
                SGWChatManager.getInstance().markAllMessagesRead(jid);
                List<SGWMessage> result = new ArrayList<SGWMessage>();
                for (SGWMessage message : SGWChatManager.getInstance().getAllMessages(jid)) {
                    if (message.getExtension() instanceof SGWPublicMessageExtension) {
                        result.add(message);
                    }
                }
                return result;
            }

            @Override
            protected void onSuccess(List<SGWMessage> messages) throws Exception {
                mMessages.clear();
                mMessages.addAll(messages);
                mAdapter.notifyDataSetChanged();
                mListView.setSelection(mMessages.size() - 1);
            }
        });
    }

    /**
     * Called on a background thread for every official-account message.
     */
    @Override
    public void onPublicMessageReceived(String publicId, SGWMessage sgwMessage) {
        if (mPublicInfo.getPubjid() != null && mPublicInfo.getPubjid().equals(publicId)) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loadMessages();
                }
            });
        }
    }

    @Override
    protected void doOnDestroy() {
        super.doOnDestroy();
        SGWOfficialAccountManager.getInstance().removeMessageListener(this);
    }
}
