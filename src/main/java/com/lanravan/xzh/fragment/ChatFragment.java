/*
 * Shows the conversation list and keeps it current. Each resume, and each chat, contact, group or
 * message callback, reloads every conversation in a background task. The result replaces the list
 * the inner adapter reads, and the tab badge total is then recomputed. A connection listener,
 * added in onCreateView and removed in onDestroyView, toggles a network tip and a static flag on
 * the host activity. Tapping a row opens the official-account, mail-reminder or chat screen by
 * chat type, and static helpers give the mail code its stored mail ids and record mail addresses
 * as contacts.
 */
package com.lanravan.xzh.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanravan.xzh.R;
import com.lanravan.xzh.activity.BaseFragment;
import com.lanravan.xzh.activity.ChattingActivity;
import com.lanravan.xzh.activity.EMailRemindActivity;
import com.lanravan.xzh.activity.NewsMainActivity;
import com.lanravan.xzh.activity.OfficialAccountChatActivity;
import com.lanravan.xzh.cache.EmailContactCache;
import com.lanravan.xzh.chat.SGWChatDB;
import com.lanravan.xzh.chat.SGWChatManager;
import com.lanravan.xzh.chat.SGWPortraitManager;
import com.lanravan.xzh.chat.bean.SGWAudioMessageExtension;
import com.lanravan.xzh.chat.bean.SGWConversation;
import com.lanravan.xzh.chat.bean.SGWEmailMessage;
import com.lanravan.xzh.chat.bean.SGWMessage;
import com.lanravan.xzh.chat.bean.SGWPublicMessageExtension;
import com.lanravan.xzh.chat.bean.SGWUser;
import com.lanravan.xzh.chat.listener.SGWContactListener;
import com.lanravan.xzh.common.SafeAsyncTask;
import com.lanravan.xzh.control.BadgeTextView;
import com.lanravan.xzh.utils.DateUtil;
import com.lanravan.xzh.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import io.rong.imlib.RongIMClient;

/**
 * Messages tab: every conversation (people, groups, system messages, official accounts and the
 * mailbox) with its last message and unread count, pinned ones first. The search box hands the
 * typed text to NewsMainActivity, which opens the search screen. The unread total of the
 * conversations with reminders on is shown on the tab badge.
 */
public class ChatFragment extends BaseFragment<NewsMainActivity> {

    /**
     * POP3 UIDs of the mails already stored; the mail screens refresh it with getAllMessageId()
     * before a fetch and skip the mails it contains.
     */
    public static List<String> allMessageId = new ArrayList<String>();

    /**
     * Set in onAttach. onCreateView uses it as the query listener and adapter context, and several
     * callbacks return early while it is still null.
     */
    private NewsMainActivity mActivity;
    private SearchView mSearchView;
    private ListView mListView;
    private TextView mNetTip;
    private ConversationAdapter mAdapter;
    /**
     * Each finished load replaces this list instead of changing it. The adapter and the click
     * listener both index into whichever list is current, so tapped positions match what was last
     * drawn.
     */
    private List<SGWConversation> mConversations = new ArrayList<SGWConversation>();

    /**
     * Posted to the UI thread because pushNetStatu changes a view's visibility. CONNECTING counts
     * as online, so the tip stays hidden during a reconnect and only other statuses show it.
     */
    private RongIMClient.ConnectionStatusListener connectionListener = new RongIMClient.ConnectionStatusListener() {
        @Override
        public void onChanged(final ConnectionStatus connectionStatus) {
            if (mActivity == null) {
                return;
            }
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    pushNetStatu(connectionStatus == ConnectionStatus.CONNECTED
                            || connectionStatus == ConnectionStatus.CONNECTING);
                }
            });
        }
    };

    /**
     * Ids of all mails of the bound mailbox that are stored locally; deleted ones are kept so that
     * they are not fetched again.
     */
    public static List<String> getAllMessageId() {
        // Reads the chat database on the calling thread each time. It does not update the static
        // allMessageId field, so callers assign the result themselves.
        return SGWChatDB.getInstance().getEmailMessageIds();
    }

    /**
     * Remembers the sender, the recipients and the copied addresses of a fetched mail as recent
     * e-mail contacts; the mailbox's own address is left out.
     */
    public static void saveEmailContact(SGWEmailMessage message) {
        // All three address lists go through the same filter, each skipping the mail's own
        // account.
        addEmailContacts(message.getSenderAddress(), message.getSenderName(), message.getAccount());
        addEmailContacts(message.getRecipientAddress(), message.getRecipientName(), message.getAccount());
        addEmailContacts(message.getCarbonCopyAddress(), message.getCarbonCopyName(), message.getAccount());
    }

    /**
     * Addresses and names are comma-separated lists in the same order.
     */
    private static void addEmailContacts(String addresses, String names, String ownAccount) {
        if (StringUtil.isEmpty(addresses)) {
            return;
        }
        String[] addrs = addresses.split(",");
        // A missing name list still lets the addresses through, each with a null name. Names pair
        // with addresses by index: "a@x,b@y" with names "A" gives a@x with "A" and b@y with null.
        String[] nms = StringUtil.isEmpty(names) ? new String[0] : names.split(",");
        for (int i = 0; i < addrs.length; i++) {
            // Entries are trimmed, so "a@x, b@y" also works. An entry that fails the e-mail check
            // is skipped but still uses up its index, so later names stay paired with their own
            // addresses.
            String addr = addrs[i].trim();
            // The comparison with the own account is exact and case-sensitive, so a differently
            // cased copy of the own address is still saved.
            if (StringUtil.isEmail(addr) && !addr.equals(ownAccount)) {
                EmailContactCache.addContact(addr, i < nms.length ? nms[i].trim() : null);
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Cached here because onCreateView hands it to the search view as listener and to the
        // adapter as context.
        mActivity = getRealActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_chat, container, false);
        mSearchView = (SearchView) view.findViewById(R.id.chat_search);
        // Keeps the search field expanded instead of collapsing it to an icon.
        mSearchView.setIconifiedByDefault(false);
        // NewsMainActivity opens the search screen on every non-empty change.
        mSearchView.setOnQueryTextListener(mActivity);
        mNetTip = (TextView) view.findViewById(R.id.chat_net_tip);
        mListView = (ListView) view.findViewById(R.id.chat_list);
        // The adapter reads mConversations directly, so a reload only needs to swap that field and
        // notify.
        mAdapter = new ConversationAdapter(mActivity);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(itemClickListener);
        // Paired with the removal in onDestroyView; the same field instance is passed both times,
        // so the removal matches.
        SGWChatManager.getInstance().addConnectionListener(connectionListener);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The text that opened the search screen is cleared; an empty change is ignored by
        // NewsMainActivity.
        mSearchView.setQuery("", false);
        // The field is not left focused when the tab comes back.
        mSearchView.clearFocus();
        // Reloads on every resume, so changes made in chat or mail screens show up on return.
        loadConversations();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        SGWChatManager.getInstance().removeConnectionListener(connectionListener);
    }

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The position indexes the list the adapter last drew from.
            SGWConversation conversation = mConversations.get(position);
            String jid = conversation.getReceiptJid();
            SGWMessage.ChatType chatType = conversation.getChatType();
            Intent intent;
            // Official accounts open their own screen with the account info looked up by jid. The
            // mailbox conversation opens the mail-reminder screen with no extras, and every other
            // type opens ChattingActivity with a bundle.
            if (SGWMessage.ChatType.PUBLICCHAT == chatType) {
                intent = new Intent(mActivity, OfficialAccountChatActivity.class);
                intent.putExtra("publicInfo", SGWChatDB.getInstance().getOAInfo(jid));
            } else if (SGWMessage.ChatType.COMMONMSG == chatType) {
                intent = new Intent(mActivity, EMailRemindActivity.class);
            } else {
                intent = new Intent(mActivity, ChattingActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("userJid", jid);
                bundle.putString("chatType", chatType.getName());
                // Group chats pass the group's display name; single chats pass the jid a second
                // time as userId.
                if (SGWMessage.ChatType.GROUPCHAT == chatType) {
                    bundle.putString("GroupChatName", conversation.getReceiptName());
                } else {
                    bundle.putString("userId", jid);
                }
                intent.putExtras(bundle);
            }
            startActivity(intent);
        }
    };

    /**
     * Reads the conversations (already sorted, pinned ones first) in the background.
     */
    private void loadConversations() {
        // Nothing is loaded before attach, since the task is run through the activity.
        if (mActivity == null) {
            return;
        }
        // The database read happens in doInBackground. The list swap, notify and badge update are
        // done together in onSuccess, so the adapter is always notified about the list it reads.
        mActivity.addAsyncTask(new SafeAsyncTask<Void, Void, List<SGWConversation>>() {
            @Override
            protected List<SGWConversation> doInBackground(Void... params) throws Exception {
                return SGWChatManager.getInstance().getAllConversations();
            }

            @Override
            protected void onSuccess(List<SGWConversation> conversations) throws Exception {
                mConversations = conversations;
                mAdapter.notifyDataSetChanged();
                refreshTabBadge();
            }
        });
    }

    /**
     * The badge counts unread messages of conversations whose reminders are on.
     */
    private void refreshTabBadge() {
        // Before the tab view exists the badge is left untouched; the next load updates it.
        BadgeTextView tabView = mActivity.tabView;
        if (tabView == null) {
            return;
        }
        int count = 0;
        for (SGWConversation conversation : mConversations) {
            // Conversations with reminders off add nothing. Unread counts 3 (on), 5 (off) and 120
            // (on) total 123, which is shown as "99+".
            if (SGWConversation.Remind.OFF != conversation.getRemindFlg()) {
                count += conversation.getUnreadMessageCount();
            }
        }
        // A zero total hides the badge instead of showing "0".
        if (count > 0) {
            tabView.setBadgeText(count > 99 ? "99+" : String.valueOf(count));
            tabView.showBadge();
        } else {
            tabView.hideBadge();
        }
    }

    @Override
    protected void doAfterChatCreated(String toJID, boolean createdLocally) {
        // Each chat, contact and group event below reloads the whole list rather than patching a
        // single row.
        loadConversations();
    }

    @Override
    protected void doAfterMsgReceived(SGWMessage msg) {
        loadConversations();
    }

    @Override
    protected void doAfterMsgReceiptReceived(String fromJid, String toJid, String messageId) {
        loadConversations();
    }

    @Override
    protected void doAfterContactUpdated(SGWUser updatedContact) {
        loadConversations();
    }

    @Override
    protected void doAfterContactPortraitUpdated(String contactJID) {
        // A portrait change needs only a redraw, because the list itself is unchanged.
        mAdapter.notifyDataSetChanged();
    }

    @Override
    protected void doAfterContactDeleted(String[] contactJIDs, SGWContactListener.ContactChangeMode mode) {
        loadConversations();
    }

    @Override
    protected void doAfterGroupInivateReceived() {
        loadConversations();
    }

    @Override
    protected void doAfterGroupDestroyedReceived() {
        loadConversations();
    }

    @Override
    protected void doAfterGroupKickReceived() {
        loadConversations();
    }

    /**
     * Official-account messages arrive on a background thread.
     */
    @Override
    protected void doAfterPublicMsgReceived(String toJID, SGWMessage msg) {
        if (mActivity == null) {
            return;
        }
        // The load is started from the UI thread, like the other callbacks that call
        // loadConversations directly.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadConversations();
            }
        });
    }

    @Override
    protected void pushNetStatu(boolean netStatu) {
        // The static flag is set even when the tip view does not exist yet.
        NewsMainActivity.isBrokenNetwork = !netStatu;
        // mNetTip is still null before onCreateView has run.
        if (mNetTip != null) {
            mNetTip.setVisibility(netStatu ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Conversation rows in the four coversation_* layouts: reminders on or off, last message a
     * voice message or not. With reminders on the unread count is a badge on the portrait, with
     * reminders off a dot on the portrait and the count as text.
     */
    private class ConversationAdapter extends BaseAdapter {

        /**
         * The four values are 0 to 3, matching getViewTypeCount. ListView requires types in that
         * range to hand each row a recycled view of the same layout.
         */
        private static final int TYPE_NOREMIND_AUDIO = 0;
        private static final int TYPE_NOREMIND_NORMAL = 1;
        private static final int TYPE_REMIND_AUDIO = 2;
        private static final int TYPE_REMIND_NORMAL = 3;

        private Context mContext;
        private LayoutInflater mInflater;

        ConversationAdapter(Context context) {
            this.mContext = context;
            this.mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return mConversations.size();
        }

        @Override
        public Object getItem(int position) {
            return mConversations.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Positions serve as ids, so ids change when a reload reorders the list.
            return position;
        }

        @Override
        public int getViewTypeCount() {
            return 4;
        }

        @Override
        public int getItemViewType(int position) {
            SGWConversation conversation = mConversations.get(position);
            // A conversation with no last message counts as non-voice.
            boolean audio = conversation.getLastMessage() != null
                    && SGWMessage.Type.AUDIO == conversation.getLastMessage().getType();
            if (SGWConversation.Remind.OFF == conversation.getRemindFlg()) {
                return audio ? TYPE_NOREMIND_AUDIO : TYPE_NOREMIND_NORMAL;
            }
            return audio ? TYPE_REMIND_AUDIO : TYPE_REMIND_NORMAL;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            SGWConversation conversation = mConversations.get(position);
            int type = getItemViewType(position);
            ViewHolder holder;
            // A recycled view always comes from a row of the same type, because getItemViewType
            // drives recycling. Its holder therefore fits this row's layout.
            if (convertView == null) {
                int layout;
                switch (type) {
                    case TYPE_NOREMIND_AUDIO:
                        layout = R.layout.coversation_noremind_audio;
                        break;
                    case TYPE_NOREMIND_NORMAL:
                        layout = R.layout.coversation_noremind_normal;
                        break;
                    case TYPE_REMIND_AUDIO:
                        layout = R.layout.coversation_remind_audio;
                        break;
                    default:
                        layout = R.layout.coversation_remind_normal;
                        break;
                }
                convertView = mInflater.inflate(layout, parent, false);
                holder = new ViewHolder();
                holder.lastestTime = (TextView) convertView.findViewById(R.id.lastestTime);
                holder.lastMessageType = (ImageView) convertView.findViewById(R.id.lastMessageType);
                holder.lastMessageReadedType = (ImageView) convertView.findViewById(R.id.lastMessageReadedType);
                holder.news = (TextView) convertView.findViewById(R.id.news);
                holder.name = (TextView) convertView.findViewById(R.id.name);
                holder.noRemindCnt = (TextView) convertView.findViewById(R.id.noRemindCnt);
                holder.portraitImage = (ImageView) convertView.findViewById(R.id.portraitImage);
                holder.voiceTime = (TextView) convertView.findViewById(R.id.voiceTime);
                // Created once per inflated row around the portrait and reused when the row is
                // recycled.
                holder.badge = new BadgeTextView(mContext, holder.portraitImage);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            bind(holder, conversation, type);
            return convertView;
        }

        private void bind(ViewHolder holder, SGWConversation conversation, int type) {
            SGWMessage lastMessage = conversation.getLastMessage();
            loadPortrait(conversation, holder.portraitImage);
            holder.name.setText(displayName(conversation));
            holder.lastestTime.setText(DateUtil.msgDateDisplayed(conversation.getLastMessageTime()));
            // The read-state icon is hidden on every row.
            holder.lastMessageReadedType.setVisibility(View.GONE);

            boolean audio = type == TYPE_NOREMIND_AUDIO || type == TYPE_REMIND_AUDIO;
            if (audio) {
                holder.lastMessageType.setVisibility(View.VISIBLE);
                holder.lastMessageType.setImageResource(R.drawable.chat_list_ico_voice);
                holder.news.setVisibility(View.GONE);
                // Voice rows hide the text and show the length instead.
                holder.voiceTime.setText(voiceTime(lastMessage));
            } else {
                holder.lastMessageType.setVisibility(View.GONE);
                holder.news.setVisibility(View.VISIBLE);
                holder.news.setText(lastMessage == null ? "" : summary(lastMessage));
            }

            int count = conversation.getUnreadMessageCount();
            // Counts of zero or below hide both the count text and the badge, so a recycled row
            // does not keep the previous row's count.
            if (count <= 0) {
                holder.noRemindCnt.setVisibility(View.GONE);
                holder.badge.hideBadge();
            } else if (type == TYPE_NOREMIND_AUDIO || type == TYPE_NOREMIND_NORMAL) {
                holder.noRemindCnt.setVisibility(View.VISIBLE);
                holder.noRemindCnt.setText(count > 99 ? "[99条+]" : "[" + count + "条]");
                holder.badge.setBadgeText("");
                holder.badge.showBadge();
            } else {
                holder.noRemindCnt.setVisibility(View.GONE);
                holder.badge.setBadgeText(count > 99 ? "99+" : String.valueOf(count));
                holder.badge.showBadge();
            }
        }

        /**
         * The remark when one is set; the mailbox conversation has no stored name.
         */
        private String displayName(SGWConversation conversation) {
            // A non-mailbox conversation with neither a nickname nor a name falls back to its raw
            // jid.
            if (!StringUtil.isEmpty(conversation.getReceiptNickName())) {
                return conversation.getReceiptNickName();
            } else if (!StringUtil.isEmpty(conversation.getReceiptName())) {
                return conversation.getReceiptName();
            } else if (SGWMessage.ChatType.COMMONMSG == conversation.getChatType()) {
                return getString(R.string.my_mail);
            }
            return conversation.getReceiptJid();
        }

        private void loadPortrait(SGWConversation conversation, ImageView head) {
            SGWMessage.ChatType chatType = conversation.getChatType();
            String jid = conversation.getReceiptJid();
            if (SGWMessage.ChatType.PUBLICCHAT == chatType) {
                // Official-account portraits come from SGWPortraitManager with public_icon passed
                // as the default. People and groups are loaded by the activity using the chat type
                // name.
                head.setImageBitmap(SGWPortraitManager.getInstance().getCachedPortrait(jid, getResources(),
                        R.drawable.public_icon, SGWPortraitManager.PortraitType.publicAccount));
            } else if (SGWMessage.ChatType.COMMONMSG == chatType) {
                head.setImageResource(R.drawable.system_message);
            } else {
                mActivity.loadContactPortrait(chatType.getName(), jid, head);
            }
        }

        /**
         * Voice length as mm:ss, at most one minute.
         */
        private String voiceTime(SGWMessage message) {
            // A message without an audio extension reads as zero. For example, 7 s gives "00:07",
            // 42 s gives "00:42" and 75 s gives "01:00".
            int seconds = 0;
            if (message.getExtension() instanceof SGWAudioMessageExtension) {
                seconds = ((SGWAudioMessageExtension) message.getExtension()).getVoiceDuration();
            }
            if (seconds < 10) {
                return "00:0" + seconds;
            } else if (seconds < 60) {
                return "00:" + seconds;
            }
            return "01:00";
        }

        private String summary(SGWMessage message) {
            // Media, location and card messages show a bracketed placeholder; text and other types
            // show the raw body.
            switch (message.getType()) {
                case IMAGE:
                    return "[图片]";
                case VIDEO:
                    return "[视频]";
                case FILE:
                    return "[文件]";
                case LOCATION:
                    return "[位置]";
                case VCARD:
                    return "[名片]";
                case PUBLIC:
                    // Uses the first entry's title when it is present and non-empty, so data
                    // [{title: "News"}] shows "News". Otherwise the untitled placeholder is shown.
                    if (message.getExtension() instanceof SGWPublicMessageExtension) {
                        List<Map<String, String>> data = ((SGWPublicMessageExtension) message.getExtension()).getData();
                        if (data != null && !data.isEmpty() && !StringUtil.isEmpty(data.get(0).get("title"))) {
                            return data.get(0).get("title");
                        }
                    }
                    return "[无标题]";
                default:
                    return message.getBody();
            }
        }
    }

    /**
     * One holder shape serves all four row layouts. It is stored as the row's tag and read back
     * when the row is recycled.
     */
    private static class ViewHolder {
        private TextView lastestTime;
        private ImageView lastMessageType;
        private ImageView lastMessageReadedType;
        private TextView news;
        private TextView noRemindCnt;
        private TextView name;
        private ImageView portraitImage;
        /**
         * Not found in the layout; getView builds it in code around the portrait image.
         */
        private BadgeTextView badge;
        private TextView voiceTime;
    }
}
