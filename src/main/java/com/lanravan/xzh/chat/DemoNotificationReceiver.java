/*
 * Receives push notifications from the Rong push SDK and turns each one into an SGWMessage.
 * Official-account messages go to SGWOfficialAccountManager; one-to-one and group chat messages
 * get a status-bar notification. onNotificationMessageArrived first reconnects the IM client if it
 * is disconnected. It then calls init to rebuild the TransferParams and alarm helper that the
 * notification builders read, so init must run before either open method. Both open methods build
 * a Notification whose click starts the target activity with extras named by TransferParams. They
 * pass it to notifyMessage, which sets the badge from the unread count of conversations with
 * reminders on and then posts it.
 */
package com.lanravan.xzh.chat;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.lanravan.xzh.R;
import com.lanravan.xzh.activity.LoadingActivity;
import com.lanravan.xzh.chat.bean.SGWAudioMessageExtension;
import com.lanravan.xzh.chat.bean.SGWConversation;
import com.lanravan.xzh.chat.bean.SGWGroupChat;
import com.lanravan.xzh.chat.bean.SGWImageMessageExtension;
import com.lanravan.xzh.chat.bean.SGWLoginInfo;
import com.lanravan.xzh.chat.bean.SGWMessage;
import com.lanravan.xzh.chat.bean.SGWTxtMessageExtension;
import com.lanravan.xzh.chat.bean.SGWUser;
import com.lanravan.xzh.chat.util.BadgeUtil;
import com.lanravan.xzh.utils.DateUtil;
import com.lanravan.xzh.chat.util.SGWJSONUtil;
import com.lanravan.xzh.utils.MessageAlarmUtils;
import com.lanravan.xzh.utils.SharedPreferencesUtil;
import com.lanravan.xzh.utils.StringUtil;

import io.rong.imlib.RongIMClient;
import io.rong.push.RongPushClient;
import io.rong.push.notification.PushMessageReceiver;
import io.rong.push.notification.PushNotificationMessage;

import java.util.List;

public class DemoNotificationReceiver extends PushMessageReceiver {

    /**
     * Taken from SGWChat's context when the receiver is constructed, so that context must already
     * be available at that point.
     */
    private NotificationManager notificationManager = (NotificationManager) SGWChat.getContext()
            .getSystemService(Context.NOTIFICATION_SERVICE);
    private MessageAlarmUtils alarmUtils;
    private TransferParams params;

    @Override
    public boolean onNotificationMessageArrived(Context context, PushNotificationMessage message) {

        // Only a DISCONNECTED status triggers a reconnect; every other state passes straight
        // through.
        if (RongIMClient.getInstance().getCurrentConnectionStatus() == RongIMClient.ConnectionStatusListener.ConnectionStatus.DISCONNECTED) {

            // The IM token comes from the login JSON saved in shared preferences; if that yields
            // null, no reconnect is attempted.
            SGWLoginInfo loginInfo = SGWJSONUtil.json2Obj(
                    SharedPreferencesUtil.getLoginJsonInfo(), SGWLoginInfo.class);
            if(loginInfo != null){
                String token = loginInfo.getImToken();
                // connect runs asynchronously and its callbacks do nothing, so the message below
                // is processed whether or not the reconnect succeeds.
                RongIMClient.connect(token, new RongIMClient.ConnectCallback() {
                    @Override
                    public void onSuccess(String userId) {
                    }

                    @Override
                    public void onError(RongIMClient.ErrorCode errorCode) {
                    }

                    @Override
                    public void onTokenIncorrect() {
                    }
                });
            }
        }

        // Rebuilt on every push, so params and alarmUtils are set before the open methods and
        // notifyMessage use them later in this call.
        init();
        SGWMessage msg = new SGWMessage();
        //系统会话
        if (message.getConversationType() == RongPushClient.ConversationType.SYSTEM) {
            // Within system conversations, a sender id starting with GZH marks an official-account
            // message; any other system sender stays SYSTEM.
            if (message.getSenderId().startsWith("GZH")) {//公众号
                msg.setChatType(SGWMessage.ChatType.PUBLICCHAT);
                msg.setFrom(message.getSenderId());
            } else {
                msg.setChatType(SGWMessage.ChatType.SYSTEM);
                msg.setFrom(message.getSenderId());
            }
        }
        //判断会话类型  单聊
        if (message.getConversationType() == RongPushClient.ConversationType.PRIVATE) {
            msg.setChatType(SGWMessage.ChatType.CHAT);
            msg.setFrom(message.getSenderId());
        }else if (message.getConversationType() == RongPushClient.ConversationType.DISCUSSION) {//群聊
            // For group pushes, the conversation's target id becomes from, not the sender; the
            // sender is kept in the extension below.
            msg.setFrom(message.getTargetId());
            msg.setChatType(SGWMessage.ChatType.GROUPCHAT);
        }

        // Conversation types other than SYSTEM, PRIVATE and DISCUSSION reach here with neither
        // chat type nor from set.
        msg.setMsgTime(message.getReceivedTime());
        msg.setTo(SGWConnectionManager.getCurrentUserId());

        //消息类型
        if (message.getObjectName().equals("RC:TxtMsg")) {//文本消息
            msg.setType(SGWMessage.Type.TXT);
            // The body is the push text after its first colon; with no colon, indexOf gives -1 and
            // the whole text is kept. For example, x:hi yields hi.
            msg.setBody(message.getPushContent().substring(message.getPushContent().indexOf(":") + 1));

            SGWTxtMessageExtension extension = new SGWTxtMessageExtension();
            //补充群的信息
            if (SGWMessage.ChatType.GROUPCHAT == msg.getChatType()) {
                // In group chats the extension records the actual sender, which
                // openGroupChatNotificationMessage later reads back as the member id.
                extension.setGroupMsgFrom(message.getSenderId());
            }

            //公众号不需要扩展信息
            //判断message的senderId是否是公众号
            if (!message.getSenderId().startsWith("GZH")) {
                // Official-account text messages get no extension.
                msg.addExtension(extension);
            }
        } else if (message.getObjectName().equals("RC:ImgMsg")) {
            msg.setType(SGWMessage.Type.IMAGE);
            msg.setBody(message.getPushContent().substring(message.getPushContent().indexOf(":") + 1));

            SGWImageMessageExtension extension = new SGWImageMessageExtension();
            //补充群的信息
            if (SGWMessage.ChatType.GROUPCHAT == msg.getChatType()) {
                extension.setGroupMsgFrom(message.getSenderId());
            }

            msg.addExtension(extension);
        } else if (message.getObjectName().equals("RC:VcMsg")) {//语音消息
            msg.setType(SGWMessage.Type.AUDIO);
            SGWAudioMessageExtension sendAudioMessageEx = new SGWAudioMessageExtension();
            msg.setBody(message.getPushContent().substring(message.getPushContent().indexOf(":") + 1));

            //补充群的信息
            if (SGWMessage.ChatType.GROUPCHAT == msg.getChatType()) {
                sendAudioMessageEx.setGroupMsgFrom(message.getSenderId());
            }
            msg.addExtension(sendAudioMessageEx);
        }

        // Object names other than RC:TxtMsg, RC:ImgMsg and RC:VcMsg leave the type and extension
        // unset. In group chats the missing extension then makes openGroupChatNotificationMessage
        // return early.
        msg.setMsgId(message.getPushId());

        if (msg.getChatType() == SGWMessage.ChatType.PUBLICCHAT) {
            // Official-account messages are only handed over here; they get no unread status and
            // no notification.
            SGWOfficialAccountManager.getInstance().setPublicMessage(msg);

        } else {
            // Every other message is marked unread for the current user before any notification is
            // built.
            msg.setStatus(SGWMessage.Status.SELF_UNREAD);
            if (msg.getChatType() == SGWMessage.ChatType.CHAT) {
                // 打开一对一会话通知
                openChatNotificationMessage(msg);
            } else if (msg.getChatType() == SGWMessage.ChatType.GROUPCHAT) {
                // 打开群聊通知
                openGroupChatNotificationMessage(message.getTargetId(), msg);
            } else if (msg.getChatType() == SGWMessage.ChatType.SYSTEM) {
                //不处理系统消息
            }
        }

        // Returns true on every path, including system messages that show nothing.
        return true;
    }

    /**
     * Sets the extra keys that both open methods put into the click intent, and the icon passed to
     * the Notification constructor.
     */
    public void init(){
        params = new TransferParams();
        params.setIconId(R.drawable.ic_launcher);
        params.setTargetClass(LoadingActivity.class);
        params.setUserIdKey("userId");
        params.setUserJidKey("userJid");
        params.setChatType("chatType");
        params.setGroupChatName("GroupChatName");
        alarmUtils =new MessageAlarmUtils(SGWChat.getContext(), 0L);
    }

    @Override
    public boolean onNotificationMessageClicked(Context context, PushNotificationMessage message) {
        // Click events are reported as handled, with no further action here.
        return true;
    }

    /**
     * 一对一会话通知栏
     *
     * @param message
     */
    public void openChatNotificationMessage(SGWMessage message) {
        // For one-to-one chats, from holds the sender id, which is also the key later passed to
        // notifyMessage.
        String userId = message.getFrom();
        String chatType = message.getChatType().getName();

        String userName = null;
        //通讯录中存在时，显示备注名。不存在时，显示用户名。
        SGWUser user = SGWContactManager.getInstance().getContactFromLocal(userId);
        // The display name is the contact's remark if it is non-empty, else the contact's name; an
        // unknown contact or a null name falls back to the raw user id.
        if (user != null) {
            if (StringUtil.isEmpty(user.getRemarkName())) {
                userName = user.getName();
            } else {
                userName = user.getRemarkName();
            }
        }
        if (userName == null) {
            userName = userId;
        }
        String tickerText = userName;
        //显示内容
        String content = null;
        // The ticker is name:body for text and name: [label] for media; a type not listed leaves
        // content null and the ticker as the bare name.
        if (SGWMessage.Type.TXT == message.getType()) {
            tickerText = tickerText + ":" + message.getBody();
            content = message.getBody();
        } else if (SGWMessage.Type.AUDIO == message.getType()) {
            tickerText = tickerText + ": [语音]";
            content = "语音";
        } else if (SGWMessage.Type.VIDEO == message.getType()) {
            tickerText = tickerText + ": [视频]";
            content = "视频";
        } else if (SGWMessage.Type.IMAGE == message.getType()) {
            tickerText = tickerText + ": [图片]";
            content = "图片";
        } else if (SGWMessage.Type.LOCATION == message.getType()) {
            tickerText = tickerText + ": [位置]";
            content = "位置";
        } else if (SGWMessage.Type.FILE == message.getType()) {
            tickerText = tickerText + ": [文档]";
            content = "文档";
        } else if (SGWMessage.Type.VCARD == message.getType()) {
            tickerText = tickerText + ": [名片]";
            content = "名片";
        }

        // The icon from params goes to the constructor but is then replaced by notifybar_icon
        // below; FLAG_AUTO_CANCEL removes the notification once it is tapped.
        Notification notification = new Notification(params.getIconId(),
                tickerText, System.currentTimeMillis());
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        notification.icon = R.drawable.notifybar_icon;

        Intent intent = new Intent(SGWChat.getContext(), params.targetClass);
        // NEW_TASK is needed because the activity is started from a non-activity context;
        // CLEAR_TOP closes activities above an existing instance of the target in its task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra(params.getUserIdKey(), userId);
        // The same user id is stored under both the id key and the jid key.
        intent.putExtra(params.getUserJidKey(), userId);
        intent.putExtra(params.getChatType(), chatType);
        if (params.getBundle() != null) {
            intent.putExtras(params.getBundle());
        }
        // Request code 0 with FLAG_UPDATE_CURRENT makes every notification share one PendingIntent
        // for the target class, and each new notification replaces that intent's extras.
        PendingIntent contentIntent = PendingIntent.getActivity(
                SGWChat.getContext(), 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        notification.setLatestEventInfo(SGWChat.getContext(), userName,
                content, contentIntent);
        notifyMessage(userId, notification);
    }

    /**
     * 通知栏结构
     */
    public class TransferParams {
        private int iconId;// 图标id
        private Class<?> targetClass;// 点击通知跳转的目标class
        private String userIdKey;// 用户id的key
        private String userJidKey;// 用户jid的key
        private String chatType;// 会话类型的key
        private String GroupChatName;// 群名称的key
        private Bundle bundle;

        public String getGroupChatName() {
            return GroupChatName;
        }

        public void setGroupChatName(String groupChatName) {
            GroupChatName = groupChatName;
        }

        public String getChatType() {
            return chatType;
        }

        public void setChatType(String chatType) {
            this.chatType = chatType;
        }

        public String getUserIdKey() {
            return userIdKey;
        }

        public void setUserIdKey(String userIdKey) {
            this.userIdKey = userIdKey;
        }

        public String getUserJidKey() {
            return userJidKey;
        }

        public void setUserJidKey(String userJidKey) {
            this.userJidKey = userJidKey;
        }

        public Bundle getBundle() {
            return bundle;
        }

        public void setBundle(Bundle bundle) {
            this.bundle = bundle;
        }

        public int getIconId() {
            return iconId;
        }

        public void setIconId(int iconId) {
            this.iconId = iconId;
        }

        public Class<?> getTargetClass() {
            return targetClass;
        }

        public void setTargetClass(Class<?> targetClass) {
            this.targetClass = targetClass;
        }
    }

    /**
     * 群聊会话通知栏
     *
     * @param groupJid
     * @param message
     */
    public void openGroupChatNotificationMessage(String groupJid,
                                                 SGWMessage message) {
        // Messages without an extension, such as an unhandled type, show no notification.
        if (message.getExtension() == null) {
            return;
        }
        // userId is the group member who sent the message, read from the extension filled in
        // onNotificationMessageArrived. chatType here is the extension's message type, unlike the
        // chat type name used for one-to-one notifications.
        String userId = message.getExtension().getGroupMsgFrom();
        String chatType = message.getExtension().getMessageType();

        String groupName;
        //如果群聊存在本地，显示群聊的名称。
        SGWGroupChat group = SGWChatDB.getInstance()
                .getGroupChat(message.getFrom());
        // The group name is looked up in the local database by the group id kept in from; an
        // unknown group is shown by its id.
        if (group != null) {
            groupName = group.getName();
        } else {
            groupName = message.getFrom();
        }

        String userName = null;
        // 在本地群聊成员信息中查找发送者
        SGWUser user = SGWChatDB.getInstance().getGroupMemberInfo(
                message.getFrom(), message.getExtension().getGroupMsgFrom());
        if (user != null) {
            // A null or empty remark falls back to the name, as in the one-to-one case.
            if (StringUtil.isEmpty(user.getRemarkName()))
                userName = user.getName();
            else
                userName = user.getRemarkName();
        }
        // A member missing from local data, or one with a null name, is shown by id.
        if (userName == null) {
            userName = userId;
        }
        //首行显示内容
        String tickerText = null;
        //显示内容
        String content = null;
        // The ticker is name: body or name: [label]; other types leave both ticker and content
        // null.
        if (SGWMessage.Type.TXT == message.getType()) {
            tickerText = userName + ": " + message.getBody();
            content = message.getBody();
        } else if (SGWMessage.Type.AUDIO == message.getType()) {
            tickerText = userName + ": [语音]";
            content = "语音";
        } else if (SGWMessage.Type.IMAGE == message.getType()) {
            tickerText = userName + ": [图片]";
            content = "图片";
        }

        Notification notification = new Notification(params.getIconId(),
                tickerText, System.currentTimeMillis());
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        notification.icon = R.drawable.notifybar_icon;
        Intent intent = new Intent(SGWChat.getContext(), params.targetClass);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Group clicks carry the group name and put the group id under the jid key; no user id
        // extra is added.
        intent.putExtra(params.getGroupChatName(), groupName);
        intent.putExtra(params.getUserJidKey(), groupJid);
        intent.putExtra(params.getChatType(), chatType);

        if (params.getBundle() != null) {
            intent.putExtras(params.getBundle());
        }
        PendingIntent contentIntent = PendingIntent.getActivity(
                SGWChat.getContext(), 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        notification.setLatestEventInfo(SGWChat.getContext(), groupName,
                content, contentIntent);
        // The group id is the key handed to notifyMessage.
        notifyMessage(groupJid, notification);
    }

    /**
     * 获取通知id
     *
     * @param userName
     * @return
     */
    private int getNotifyId(String userName) {
        // The same string always gives the same id, since String.hashCode depends only on its
        // characters.
        return userName.hashCode();
    }

    /**
     * 显示通知栏消息
     *
     * @param notification
     */
    public void notifyMessage(String userName, Notification notification) {

        // The badge count is the sum of unread counts over conversations whose reminder is ON; for
        // example, counts 2 (ON), 5 (OFF) and 1 (ON) give 3.
        List<SGWConversation> mConversationList = SGWChatManager.getInstance()
                .getAllConversations();
        int unreadcnt=0;
        for (int i=0; i < mConversationList.size();i++){
            if (mConversationList.get(i).getRemindFlg() == SGWConversation.Remind.ON){
                unreadcnt+=mConversationList.get(i).getUnreadMessageCount();
            }
        }
        //取消该会话的通知
        cancelNotification(userName);
        //更新显示角标

        // 重置角标数量为0
        BadgeUtil.resetBadgeCount(notification, SGWChat.getContext());
        // 更新角标
        BadgeUtil.setBadgeCount(notification, SGWChat.getContext(),unreadcnt);

        // Every notification is posted under the fixed id 1, so each one replaces whatever this
        // receiver showed before, whichever chat it came from.
        notificationManager.notify(1, notification);
        // Triggers the message alert with the current time after the notification is posted.
        alarmUtils.messageAlarm(DateUtil.getNow());
    }

    /**
     * 取消指定通知id的通知
     *
     * @param userName
     */
    public void cancelNotification(String userName) {
        // Cancels the notification whose id is getNotifyId of the given string.
        notificationManager.cancel(getNotifyId(userName));
    }

}
