/*
 * Builds and shows a status-bar notification with an app badge count for each incoming one-to-one
 * or group chat message, after enableNotification registers this singleton as a listener on both
 * chat managers. Each received message is turned into ticker text, a title and a content line. A
 * tap intent carries the sender or group id and the chat type, using extra key names supplied
 * through TransferParams. notifyMessage then totals unread counts over conversations with
 * reminders on and posts the notification. Every notification uses the same id, so each new one
 * replaces the previous.
 */
package com.lanravan.xzh.chat;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.lanravan.xzh.R;
import com.lanravan.xzh.chat.bean.SGWConversation;
import com.lanravan.xzh.chat.bean.SGWGroupChat;
import com.lanravan.xzh.chat.bean.SGWMessage;
import com.lanravan.xzh.chat.bean.SGWUser;
import com.lanravan.xzh.chat.listener.SGWGroupMessageListener;
import com.lanravan.xzh.chat.listener.SGWMessageListener;
import com.lanravan.xzh.chat.util.BadgeUtil;
import com.lanravan.xzh.utils.StringUtil;

import java.util.List;

public class SGWMsgNotificationManager implements SGWMessageListener, SGWGroupMessageListener {
	private static  SGWMsgNotificationManager instance;
	/**
	 * Holds the caller's extra key names, icon and target activity; it stays null until
	 * enableNotification runs, and both message handlers read it.
	 */
	private NotificationManager notificationManager;
	private TransferParams params;

	private SGWMsgNotificationManager(){
		notificationManager = (NotificationManager) SGWChat.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
	}


	/**
	 * Lazily creates the single instance, checking again inside the class lock so two threads
	 * racing on first use do not each build one.
	 */
	public static SGWMsgNotificationManager getInstance() {
		if (instance == null) {
			synchronized (SGWMsgNotificationManager.class) {
				if (instance == null) {
					instance = new SGWMsgNotificationManager();
				}
			}
		}
		return instance;
	}

	/**
	 * 统计开启提醒的会话的未读数，更新角标并显示通知
	 */
	public void notifyMessage(final String userId, final Notification notification) {

		// Sums unread counts only over conversations whose reminder is ON; for example, ON
		// conversations with 3 and 2 unread plus an OFF one with 5 give a badge of 5.
		List<SGWConversation> mConversationList = SGWChatManager.getInstance().getAllConversations();
		int unreadcnt = 0;

		for (int i = 0; i < mConversationList.size(); i++) {
			if (mConversationList.get(i).getRemindFlg() == SGWConversation.Remind.ON) {
				unreadcnt += mConversationList.get(i).getUnreadMessageCount();
			}
		}
		// The userId argument does not affect which notification is cleared, because id 1 is
		// always cancelled and then reused for the new one.
		cancelNotification(userId);
		// The badge is reset before the new total is set, so the count shown is the fresh sum
		// rather than an added amount.
		BadgeUtil.resetBadgeCount(notification, SGWChat.getContext());
		BadgeUtil.setBadgeCount(notification, SGWChat.getContext(), unreadcnt);
		notificationManager.notify(1, notification);
	}

	public void cancelNotification(final String userId) {
		notificationManager.cancel(1);
	}

	public void cancelAllNotification() {
		notificationManager.cancelAll();
	}


	private int getNotifyId(String userId) {
		return userId.hashCode();
	}

	/**
	 * Must be called before messages arrive: the handlers dereference params, and they only start
	 * receiving messages once both listeners are registered here.
	 */
	public void enableNotification(TransferParams params) {
		this.params = params;
		SGWChatManager.getInstance().addMessageListener(this);
		SGWGroupChatManager.getInstance().addGroupChatMessageListener(this);
	}

	/**
	 * Clears every notification of this app, not just chat ones, and then unregisters from both
	 * chat managers.
	 */
	public void disableNotification() {
		cancelAllNotification();
		SGWChatManager.getInstance().removeMessageListener(this);
		SGWGroupChatManager.getInstance().removeGroupChatMessageListener(this);
	}

	@Override
	public void onMessageReceived(final SGWMessage msg) {
		String userId = msg.getFrom();
		String chatType = msg.getChatType().getName();

		// 取得发送消息的用户名
		String userName = null;
		// The display name is the contact's remark name if it is non-empty, otherwise the contact
		// name; if the contact is unknown or has no name, the raw sender id is used.
		SGWUser user = SGWContactManager.getInstance().getContactFromLocal(userId);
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

		// For a text message from "Tom" with body "hi" the ticker becomes "Tom:hi" with no space
		// after the colon. For message types other than text, audio and image, the ticker is just
		// the name and the content stays null.
		String tickerText = userName;

		// 文本消息
		String content = null;
		if (SGWMessage.Type.TXT == msg.getType()) {
			tickerText = tickerText + ":" + msg.getBody();
			content = msg.getBody();
		}
		// 语音消息
		else if (SGWMessage.Type.AUDIO == msg.getType()) {
			tickerText = tickerText + ": [语音]";
			content = "语音";
		}
		// 图片消息
		else if (SGWMessage.Type.IMAGE == msg.getType()) {
			tickerText = tickerText + ": [图片]";
			content = "图片";
		}

		Notification notification = new Notification(params.getIconId(), tickerText, System.currentTimeMillis());
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		// This overrides the icon passed to the constructor, so the icon set through
		// TransferParams is replaced by the fixed drawable.
		notification.icon = R.drawable.notifybar_icon;

		// 设置Notification的点击处理
		Intent targetIntent = new Intent(SGWChat.getContext(), params.targetClass);
		targetIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// The sender id goes under both the user-id key and the user-JID key.
		targetIntent.putExtra(params.getUserIdKey(), userId);
		targetIntent.putExtra(params.getUserJidKey(), userId);
		targetIntent.putExtra(params.getChatType(), chatType);

		// The extra bundle is added last, so any of its keys that match the key names above
		// overwrite those values.
		if (params.getBundle() != null) {
			targetIntent.putExtras(params.getBundle());
		}
		// With request code 0 and FLAG_UPDATE_CURRENT, an existing matching PendingIntent keeps
		// being reused but gets this message's extras.
		PendingIntent contentIntent = PendingIntent.getActivity(SGWChat.getContext(), 0, targetIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		notification.setLatestEventInfo(SGWChat.getContext(), userName, content, contentIntent);
		notifyMessage(userId,notification);

	}

	@Override
	public void onMessageSent(final SGWMessage msg) {
	}

	@Override
	public void onMessageReceived(final String groupJid, final SGWMessage msg) {
		// Group messages without an extension produce no notification at all.
		if (msg.getExtension() != null) {
			msg.getExtension().getGroupMsgFrom();
			String chatType = msg.getChatType().getName();

            // The group name is looked up by the message sender address and falls back to that
            // address when the group is not stored locally.
            SGWGroupChat groupChat = SGWChatDB.getInstance().getGroupChat(msg.getFrom());
            String groupName;
            if (groupChat != null) {
                groupName = groupChat.getName();
            } else {
                groupName = msg.getFrom();
            }

			// Stays null for message types other than text, audio and image; the text case uses ":
			// " with a space, unlike the single-chat ticker.
			String tickerText = null;

			// 文本消息
			String content = null;
			if (SGWMessage.Type.TXT == msg.getType()) {
				tickerText = groupName + ": " + msg.getBody();
				content = msg.getBody();
			}
			// 语音消息
			else if (SGWMessage.Type.AUDIO == msg.getType()) {
				tickerText = groupName + ": [语音]";
				content = "语音";
			}
			// 图片消息
			else if (SGWMessage.Type.IMAGE == msg.getType()) {
				tickerText = groupName + ": [图片]";
				content = "图片";
			}

			Notification notification = new Notification(params.getIconId(), tickerText, System.currentTimeMillis());
			notification.flags |= Notification.FLAG_AUTO_CANCEL;
			notification.icon = R.drawable.notifybar_icon;

			// 设置Notification的点击处理
			Intent targetIntent = new Intent(SGWChat.getContext(), params.targetClass);
			targetIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// Group taps carry the group name under the group-name key and the group JID under the
			// user-JID key, so the target activity reads the JID from the same key in both chat
			// types.
			targetIntent.putExtra(params.getGroupChatName(), groupName);
			targetIntent.putExtra(params.getUserJidKey(), groupJid);
			targetIntent.putExtra(params.getChatType(), chatType);

			if (params.getBundle() != null) {
				targetIntent.putExtras(params.getBundle());
			}
			PendingIntent contentIntent = PendingIntent.getActivity(SGWChat.getContext(), 0, targetIntent, PendingIntent.FLAG_UPDATE_CURRENT);

			notification.setLatestEventInfo(SGWChat.getContext(), groupName, content, contentIntent);
			notifyMessage(groupJid, notification);
		}
	}

	@Override
	public void onMessageSent(String groupJid, SGWMessage msg) {
	}

	@Override
	public void onPortraitUpdated(String groupJid, SGWMessage msg) {
	}

	@Override
	public void onMemberQuit(String groupJid, SGWMessage msg, boolean isCreator) {
	}

	/**
	 * An inner, non-static class, so an instance is created through an existing manager, e.g.
	 * manager.new TransferParams(). Most of its strings are intent extra key names, not the values
	 * themselves.
	 */
	public class TransferParams {
		private String GroupChatName;
		private String chatType;
		private String userIdKey;
		private String userJidKey;
		private Bundle bundle;
		private int iconId;
		private Class<?> targetClass;

		/**
		 * 获取群聊名参数名
		 * 
		 * @return
		 */
		public String getGroupChatName() {
			return GroupChatName;
		}

		/**
		 * 设置群聊名参数名
		 * 
		 * @param GroupChatName
		 */
		public void setGroupChatName (String GroupChatName) {
			this.GroupChatName = GroupChatName;
		}
		/**
		 * 获取消息类型（单聊 or 群聊）参数名
		 * 
		 * @return
		 */
		public String getChatType() {
			return chatType;
		}

		/**
		 * 设置消息类型（单聊 or 群聊）参数名
		 * 
		 * @param key
		 */
		public void setChatType(String key) {
			this.chatType = key;
		}

		/**
		 * 获取传递userId参数名
		 * 
		 * @return
		 */
		public String getUserIdKey() {
			return this.userIdKey;
		}

		/**
		 * 设置传递userId参数名
		 * 
		 * @param key
		 */
		public void setUserIdKey(String key) {
			this.userIdKey = key;
		}

		/**
		 * 设置传递userJid参数名
		 * 
		 * @param key
		 */
		public void setUserJidKey(String key) {
			this.userJidKey = key;
		}

		/**
		 * 获取传递userJid参数名
		 * 
		 * @return
		 */
		public String getUserJidKey() {
			return userJidKey;
		}

		/**
		 * 设置传递附加参数
		 * 
		 * @param bundle
		 */
		public void setBundle(Bundle bundle) {
			this.bundle = bundle;
		}

		/**
		 * 获取传递附加参数
		 * 
		 * @return
		 */
		public Bundle getBundle() {
			return bundle;
		}

		/**
		 * 设置图标id
		 * 
		 * @param iconId
		 */
		public void setIconId(int iconId) {
			this.iconId = iconId;
		}

		/**
		 * 取得图标id
		 * 
		 * @return
		 */
		public int getIconId() {
			return iconId;
		}

		/**
		 * 设置跳转的Activity.class
		 * 
		 * @param targetClass
		 */
		public void setTargetClass(Class<?> targetClass) {
			this.targetClass = targetClass;
		}

		/**
		 * 取得所需跳转的Activity.class
		 * 
		 * @return
		 */
		public Class<?> getTargetClass() {
			return this.targetClass;
		}
	}

}
