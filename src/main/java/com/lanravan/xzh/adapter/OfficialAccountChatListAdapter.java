package com.lanravan.xzh.adapter;

import android.content.Context;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanravan.xzh.R;
import com.lanravan.xzh.activity.OfficialAccountListActivity;
import com.lanravan.xzh.chat.bean.SGWAudioMessageExtension;
import com.lanravan.xzh.chat.bean.SGWConversation;
import com.lanravan.xzh.chat.bean.SGWMessage;
import com.lanravan.xzh.chat.bean.SGWPublicMessageExtension;
import com.lanravan.xzh.control.BadgeTextView;
import com.lanravan.xzh.utils.DateUtil;
import com.lanravan.xzh.utils.FaceConversionUtil;
import com.lanravan.xzh.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * List adapter for conversations, choosing one of four row layouts by remind flag and whether the
 * last message is audio.
 */
public class OfficialAccountChatListAdapter extends BaseAdapter {

    private List<SGWConversation> mConversationList;
    private LayoutInflater mInflater;
    private Context mContext;
    private OfficialAccountListActivity mActivity;
    private String voiceTimeString;
    private int voiceTimeInt;

    public OfficialAccountChatListAdapter(Context context, List<SGWConversation> cl, OfficialAccountListActivity activity) {
        this.mInflater = LayoutInflater.from(context);
        this.mConversationList = cl;
        this.mContext = context;
        this.mActivity = activity;
    }

    @Override
    public int getCount() {
        return mConversationList != null ? mConversationList.size() : 0;
    }

    @Override
    public SGWConversation getItem(int position) {
        return mConversationList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Types: 0 = remind off and audio, 1 = remind off and other, 2 = remind on and audio, 3 =
     * remind on and other. A flag that is neither OFF nor ON yields 0.
     */
    @Override
    public int getItemViewType(int position) {
        SGWConversation conversation = mConversationList.get(position);
        int result = 0;
        if (SGWConversation.Remind.OFF == conversation.getRemindFlg()) {
            if (SGWMessage.Type.AUDIO == conversation.getLastMessage().getType()) {
                result = 0;
                // As a side effect this caches the formatted duration in a field that is shared
                // across rows, so getView must call this before binding the row it renders.
                voiceTimeInt = ((SGWAudioMessageExtension) conversation.getLastMessage().getExtension()).getVoiceDuration();

                // Durations are shown as mm:ss capped at one minute, e.g. 7 gives "00:07", 42
                // gives "00:42", and 75 gives "01:00". A negative value takes the first branch,
                // e.g. -3 gives "00:0-3".
                if (voiceTimeInt < 10) {
                    voiceTimeString = "00:0" + String.valueOf(voiceTimeInt);
                } else if (voiceTimeInt > 9 && voiceTimeInt < 60) {
                    voiceTimeString = "00:" + String.valueOf(voiceTimeInt);
                } else if (voiceTimeInt > 59) {
                    voiceTimeString = "01:00";
                }
            } else
                result = 1;
        }

        if (SGWConversation.Remind.ON == conversation.getRemindFlg()) {
            if (SGWMessage.Type.AUDIO == conversation.getLastMessage().getType()) {
                result = 2;
                voiceTimeInt = ((SGWAudioMessageExtension) conversation.getLastMessage().getExtension()).getVoiceDuration();

                if (voiceTimeInt < 10) {
                    voiceTimeString = "00:0" + String.valueOf(voiceTimeInt);
                } else if (voiceTimeInt > 9 && voiceTimeInt < 60) {
                    voiceTimeString = "00:" + String.valueOf(voiceTimeInt);
                } else if (voiceTimeInt > 59) {
                    voiceTimeString = "01:00";
                }
            } else
                result = 3;
        }
        return result;
    }

    /**
     * Must stay equal to the number of distinct values getItemViewType can return, which is four.
     */
    @Override
    public int getViewTypeCount() {
        return 4;
    }

    /**
     * @return the list
     */
    public List<SGWConversation> getConversationList() {
        return mConversationList;
    }

    /**
     * @param list the list to set
     */
    public void setConversationList(List<SGWConversation> list) {
        this.mConversationList = list;
    }

    /**
     * The view type is computed only when inflating, so a recycled row renders audio with
     * voiceTimeString left over from whatever row last ran getItemViewType.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        SGWConversation conversation = mConversationList.get(position);
        if (convertView == null) {
            holder = new ViewHolder();
            int type = getItemViewType(position);
            switch (type) {
                case 0:
                    //协议号接受语音免打扰
                    convertView = mInflater.inflate(R.layout.coversation_noremind_audio, null);
                    break;
                case 1:
                    //协议号接受文本免打扰
                    convertView = mInflater.inflate(R.layout.coversation_noremind_normal, null);
                    break;
                case 2:
                    //协议号接受语音正常
                    convertView = mInflater.inflate(R.layout.coversation_remind_audio, null);
                    break;
                case 3:
                    //协议号接受文本正常
                    convertView = mInflater.inflate(R.layout.coversation_remind_normal, null);
                    break;
            }
            holder.lastestTime = (TextView) convertView.findViewById(R.id.lastestTime);
            holder.lastMessageType = (ImageView) convertView.findViewById(R.id.lastMessageType);
            holder.lastMessageReadedType = (ImageView) convertView.findViewById(R.id.lastMessageReadedType);
            holder.news = (TextView) convertView.findViewById(R.id.news);
            holder.name = (TextView) convertView.findViewById(R.id.name);
            holder.noRemindCnt = (TextView) convertView.findViewById(R.id.noRemindCnt);
            holder.portraitImage = (ImageView) convertView.findViewById(R.id.portraitImage);
            // The badge is created once per inflated row and reused with the holder, so each bind
            // must explicitly show or hide it.
            holder.portraitImageBadgeView = new BadgeTextView(mContext, holder.portraitImage);
            holder.voiceTime = (TextView) convertView.findViewById(R.id.voiceTime);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        //为ImageView设置标签：receiptJid
        holder.portraitImage.setTag(conversation.getReceiptJid());
        initView(holder, conversation);
        return convertView;
    }

    /**
     * Only the remind-on display paths are used here, whatever the conversation's remind flag; the
     * remind-off paths are reached only by external callers.
     */
    private void initView(ViewHolder viewHolder, SGWConversation conversation) {
        mActivity.loadContactPortrait(conversation.getReceiptJid(), viewHolder.portraitImage);
        if (StringUtil.isEmpty(conversation.getReceiptNickName())) {
            viewHolder.name.setText(conversation.getReceiptName());
        } else {
            viewHolder.name.setText(conversation.getReceiptNickName());
        }
        viewHolder.lastestTime.setText(DateUtil.msgDateDisplayed(conversation.getLastMessageTime()));

        if (SGWMessage.Type.AUDIO == conversation.getLastMessage().getType()) {
            remindAudioDisplayed(viewHolder, conversation);
        } else {
            remindNormalDisplayed(viewHolder, conversation);
        }
    }

    /**
     * 协议号接受语音免打扰
     */
    public void noRemindAudioDisplayed(ViewHolder viewHolder,
                                       SGWConversation conversation) {
        // The three count ranges are exclusive: 0, 1..99, and over 99. A negative count matches
        // none of them and leaves the recycled row unchanged.
        int count = conversation.getUnreadMessageCount();
        if (count == 0) {
            viewHolder.noRemindCnt.setVisibility(View.GONE);
            viewHolder.news.setVisibility(View.GONE);
            viewHolder.lastMessageType.setImageResource(R.drawable.chat_list_ico_voice);
            viewHolder.voiceTime.setText(voiceTimeString);
            viewHolder.portraitImageBadgeView.hideBadge();
            lastMessageReadedType(viewHolder, conversation);
        }

        if (count > 99) {
            viewHolder.noRemindCnt.setVisibility(View.VISIBLE);
            viewHolder.noRemindCnt.setText("[99条+]");
            viewHolder.news.setVisibility(View.GONE);
            viewHolder.lastMessageType.setImageResource(R.drawable.chat_list_ico_voice);
            viewHolder.voiceTime.setText(voiceTimeString);
            lastMessageReadedType(viewHolder, conversation);

            // With reminders off the badge shows as a bare dot, and the count appears as text
            // instead, e.g. "[5条]".
            viewHolder.portraitImageBadgeView.setBadgeText("");
            viewHolder.portraitImageBadgeView.showBadge();
        }

        if (count > 0 && count <= 99) {
            viewHolder.noRemindCnt.setVisibility(View.VISIBLE);
            viewHolder.noRemindCnt.setText("[" + count + "条]");
            viewHolder.news.setVisibility(View.GONE);
            viewHolder.lastMessageType.setImageResource(R.drawable.chat_list_ico_voice);
            viewHolder.voiceTime.setText(voiceTimeString);
            lastMessageReadedType(viewHolder, conversation);
            viewHolder.portraitImageBadgeView.setBadgeText("");
            viewHolder.portraitImageBadgeView.showBadge();
        }
    }

    /**
     * 协议号接受文本免打扰
     */
    public void noRemindNormalDisplayed(ViewHolder viewHolder,
                                        SGWConversation conversation) {
        //不接收 非语音
        int count = conversation.getUnreadMessageCount();

        if (count == 0) {
            viewHolder.lastMessageType.setVisibility(View.GONE);
            viewHolder.noRemindCnt.setVisibility(View.GONE);
            viewHolder.portraitImageBadgeView.hideBadge();
            statusDisplayed(viewHolder, conversation);
        }

        if (count > 99) {
            viewHolder.lastMessageType.setVisibility(View.GONE);
            viewHolder.noRemindCnt.setVisibility(View.VISIBLE);
            viewHolder.noRemindCnt.setText("[99条+]");
            viewHolder.portraitImageBadgeView.setBadgeText("");
            viewHolder.portraitImageBadgeView.showBadge();
            statusDisplayed(viewHolder, conversation);
        }

        if (count > 0 && count <= 99) {
            viewHolder.lastMessageType.setVisibility(View.GONE);
            viewHolder.noRemindCnt.setVisibility(View.VISIBLE);
            viewHolder.noRemindCnt.setText("[" + count + "条]");
            viewHolder.portraitImageBadgeView.setBadgeText("");
            viewHolder.portraitImageBadgeView.showBadge();
            statusDisplayed(viewHolder, conversation);
        }
    }

    /**
     * 协议号接受语音正常
     */
    public void remindAudioDisplayed(ViewHolder viewHolder, SGWConversation conversation) {
        int count = conversation.getUnreadMessageCount();
        if (count == 0) {
            viewHolder.noRemindCnt.setVisibility(View.GONE);
            viewHolder.news.setVisibility(View.GONE);
            viewHolder.lastMessageType.setImageResource(R.drawable.chat_list_ico_voice);
            viewHolder.voiceTime.setText(voiceTimeString);
            viewHolder.portraitImageBadgeView.hideBadge();
            lastMessageReadedType(viewHolder, conversation);
        }

        if (count > 99) {
            viewHolder.noRemindCnt.setVisibility(View.GONE);
            viewHolder.news.setVisibility(View.GONE);
            viewHolder.lastMessageType.setImageResource(R.drawable.chat_list_ico_voice);
            viewHolder.voiceTime.setText(voiceTimeString);
            lastMessageReadedType(viewHolder, conversation);
            // With reminders on the count goes in the badge, capped at "99+"; for example, 150
            // shows "99+" and 12 shows "12".
            viewHolder.portraitImageBadgeView.setBadgeText("99+");
            viewHolder.portraitImageBadgeView.showBadge();

        }
        if (count > 0 && count <= 99) {
            viewHolder.noRemindCnt.setVisibility(View.GONE);
            viewHolder.news.setVisibility(View.GONE);
            viewHolder.lastMessageType.setImageResource(R.drawable.chat_list_ico_voice);
            viewHolder.voiceTime.setText(voiceTimeString);
            lastMessageReadedType(viewHolder, conversation);
            viewHolder.portraitImageBadgeView.setBadgeText("" + count);
            viewHolder.portraitImageBadgeView.showBadge();
        }
    }

    /**
     * 协议号接受文本正常
     */
    public void remindNormalDisplayed(ViewHolder viewHolder, SGWConversation conversation) {
        int count = conversation.getUnreadMessageCount();
        if (count == 0) {
            viewHolder.noRemindCnt.setVisibility(View.GONE);
            viewHolder.lastMessageType.setVisibility(View.GONE);
            viewHolder.portraitImageBadgeView.hideBadge();
            statusDisplayed(viewHolder, conversation);
        }

        if (count > 99) {
            viewHolder.noRemindCnt.setVisibility(View.GONE);
            viewHolder.lastMessageType.setVisibility(View.GONE);
            viewHolder.portraitImageBadgeView.setBadgeText("99+");
            viewHolder.portraitImageBadgeView.showBadge();
            statusDisplayed(viewHolder, conversation);
        }

        if (count > 0 && count <= 99) {
            viewHolder.noRemindCnt.setVisibility(View.GONE);
            viewHolder.lastMessageType.setVisibility(View.GONE);
            viewHolder.portraitImageBadgeView.setBadgeText("" + count);
            viewHolder.portraitImageBadgeView.showBadge();
            statusDisplayed(viewHolder, conversation);
        }
    }

    private void statusDisplayed(ViewHolder viewHolder, SGWConversation conversation) {
        // Text and system bodies are first set as an emoji-converted span. The plain body set just
        // after replaces that span, so the span is never what is displayed.
        if ((SGWMessage.Type.TXT == conversation.getLastMessage().getType())
                || (SGWMessage.Type.SYSTEM == conversation.getLastMessage().getType())) {
            SpannableString sp = FaceConversionUtil
                    .getExpressionString(mContext, conversation.getLastMessage().getBody());
            viewHolder.news.setText(sp);
            lastMessageReadedType(viewHolder, conversation);
            viewHolder.news.setVisibility(View.VISIBLE);
            viewHolder.news.setText(conversation.getLastMessage().getBody());
        } else if (SGWMessage.Type.IMAGE == conversation.getLastMessage().getType()) {
            lastMessageReadedType(viewHolder, conversation);
            viewHolder.news.setVisibility(View.VISIBLE);
            viewHolder.news.setText("[图片]");
        } else if (SGWMessage.Type.VIDEO == conversation.getLastMessage().getType()) {
            lastMessageReadedType(viewHolder, conversation);
            viewHolder.news.setVisibility(View.VISIBLE);
            viewHolder.news.setText("[视频]");
        } else if (SGWMessage.Type.FILE == conversation.getLastMessage().getType()) {
            lastMessageReadedType(viewHolder, conversation);
            viewHolder.news.setVisibility(View.VISIBLE);
            viewHolder.news.setText("[文件]");
        } else if (SGWMessage.Type.LOCATION == conversation.getLastMessage().getType()) {
            lastMessageReadedType(viewHolder, conversation);
            viewHolder.news.setVisibility(View.VISIBLE);
            viewHolder.news.setText("[位置]");
        } else if (SGWMessage.Type.VCARD == conversation.getLastMessage().getType()) {
            lastMessageReadedType(viewHolder, conversation);
            viewHolder.news.setVisibility(View.VISIBLE);
            viewHolder.news.setText("[名片]");
        } else if (SGWMessage.Type.PUBLIC == conversation.getLastMessage().getType()) {
            lastMessageReadedType(viewHolder, conversation);
            viewHolder.news.setVisibility(View.VISIBLE);
            SGWPublicMessageExtension publicEx = (SGWPublicMessageExtension) conversation.getLastMessage().getExtension();
            List<Map<String, String>> data = new ArrayList<>();
            data = publicEx.getData();
            if (!data.isEmpty()) {
                String title = data.get(0).get("title");
                if (!TextUtils.isEmpty(title)) {
                    viewHolder.news.setText(title);
                } else {
                    viewHolder.news.setText("[无标题]");
                }
            } else {
                viewHolder.news.setText("[无标题]");
            }
        }
    }

    private static class ViewHolder {
        private TextView lastestTime;
        private ImageView lastMessageType;
        private ImageView lastMessageReadedType;
        private TextView news;
        private TextView noRemindCnt;
        private TextView name;
        private ImageView portraitImage;
        private BadgeTextView portraitImageBadgeView;
        private TextView voiceTime;
    }

    /**
     * 消息阅读状态
     */
    private void lastMessageReadedType(ViewHolder viewHolder,
                                       SGWConversation conversation) {
        viewHolder.lastMessageReadedType.setVisibility(View.GONE);
    }

}
