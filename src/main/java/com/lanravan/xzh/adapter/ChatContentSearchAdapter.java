package com.lanravan.xzh.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanravan.xzh.R;
import com.lanravan.xzh.chat.SGWChatDB;
import com.lanravan.xzh.chat.SGWConnectionManager;
import com.lanravan.xzh.chat.SGWContactManager;
import com.lanravan.xzh.chat.SGWPortraitManager;
import com.lanravan.xzh.chat.bean.SGWMessage;
import com.lanravan.xzh.chat.bean.SGWUser;
import com.lanravan.xzh.common.AutoDateMsgList;
import com.lanravan.xzh.utils.DateUtil;

/**
 * Text messages matching a chat search: sender portrait and name, time and body.
 */
public class ChatContentSearchAdapter extends BaseAdapter {

    private Context mContext;
    private LayoutInflater mInflater;
    private AutoDateMsgList mData;

    public ChatContentSearchAdapter(Context context, AutoDateMsgList data) {
        this.mContext = context;
        this.mInflater = LayoutInflater.from(context);
        this.mData = data;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.chat_content_search_item, null);
            holder = new ViewHolder();
            holder.head = (ImageView) convertView.findViewById(R.id.search_item_head);
            holder.name = (TextView) convertView.findViewById(R.id.search_item_name);
            holder.time = (TextView) convertView.findViewById(R.id.search_item_time);
            holder.content = (TextView) convertView.findViewById(R.id.search_item_content);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        SGWMessage message = mData.get(position);
        String senderId = getSenderId(message);
        holder.head.setImageBitmap(SGWPortraitManager.getInstance().getCachedPortrait(senderId,
                mContext.getResources(), R.drawable.cab_list_ico_default_ava, SGWPortraitManager.PortraitType.person));
        holder.name.setText(getSenderName(message, senderId));
        holder.time.setText(DateUtil.msgDateDisplayed(message.getMsgTime()));
        holder.content.setText(message.getBody());
        return convertView;
    }

    /**
     * In a group the sender is carried by the message extension, in a one-to-one chat it is the
     * peer unless I sent the message.
     */
    private String getSenderId(SGWMessage message) {
        if (message.isSentFromMe()) {
            return SGWConnectionManager.getCurrentUserId();
        } else if (SGWMessage.ChatType.GROUPCHAT == message.getChatType() && message.getExtension() != null) {
            return message.getExtension().getGroupMsgFrom();
        }
        return message.getFrom();
    }

    private String getSenderName(SGWMessage message, String senderId) {
        SGWUser user;
        if (message.isSentFromMe()) {
            return SGWConnectionManager.getLoginInfo().getName();
        } else if (SGWMessage.ChatType.GROUPCHAT == message.getChatType()) {
            user = SGWChatDB.getInstance().getGroupMemberInfo(message.getFrom(), senderId);
        } else {
            user = SGWContactManager.getInstance().getContactFromLocal(senderId);
        }
        return user != null ? user.getName() : senderId;
    }

    private static class ViewHolder {
        private ImageView head;
        private TextView name;
        private TextView time;
        private TextView content;
    }
}
