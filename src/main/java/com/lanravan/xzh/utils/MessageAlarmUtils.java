/*
 * Throttles alerts for incoming messages. Each call compares the message time with the time of the
 * last alert. The first message, or one more than 6621 ms after that alert, records its time and
 * posts a notification. messageAlarm uses setAlarmParams, which can add default sound and
 * vibration. chatActivityMessageAlarm uses vibrateOnly, which never adds a default sound. Both
 * notification builders act only when the message notice option is on and AudioService.audioFlag
 * is false, and they pick the effect from the phone's ringer mode.
 */
package com.lanravan.xzh.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.media.AudioManager;

import com.lanravan.xzh.chat.SGWChatOptions;
import com.lanravan.xzh.service.AudioService;

import java.util.Random;

public class MessageAlarmUtils {
	// 上一次收到消息的时间
	private long lastMessageRcvTime = 0;

	private long messageRcvTimeInterval3 = 5027;

	// 两条消息的间隔(毫秒)超过这个时间才再次提醒
	private long messageRcvTimeInterval5 = 6621;

	private Context context;

	/**
	 * The timeStamp seeds the throttle. With 0, the first message alerts at once. With 1000, a
	 * message at 7000 (gap 6000) stays silent and one at 8000 (gap 7000) alerts.
	 */
	public MessageAlarmUtils(Context con, long timeStamp) {
		context = con;
		lastMessageRcvTime = timeStamp;
	}

	public void messageAlarm(long nowMessageRcvTime) {// 这个方法用于处理收到消息的声音、震动等提示设置
		// A value of 0 means no alert has been recorded yet.
		if (lastMessageRcvTime != 0) {
			long nowMsgInterval = nowMessageRcvTime - lastMessageRcvTime;
			// The check is strictly greater, so a gap of exactly 6621 ms stays silent. Silent
			// messages leave lastMessageRcvTime unchanged, so the window counts from the last
			// alert, not the last message.
			if (nowMsgInterval > messageRcvTimeInterval5) {
				lastMessageRcvTime = nowMessageRcvTime;
				setAlarmParams();
			}
		} else {
			lastMessageRcvTime = nowMessageRcvTime;
			setAlarmParams();
		}
	}

	public void chatActivityMessageAlarm(long nowMessageRcvTime) {// 这个方法用于聊天界面的消息震动等提示设置
		if (lastMessageRcvTime != 0) {
			long nowMsgInterval = nowMessageRcvTime - lastMessageRcvTime;
			if (nowMsgInterval > messageRcvTimeInterval5) {
				lastMessageRcvTime = nowMessageRcvTime;
				vibrateOnly();
			}
		} else {
			lastMessageRcvTime = nowMessageRcvTime;
			vibrateOnly();
		}
	}

	private void vibrateOnly() {
		// When the notice switch is off or audioFlag is set, nothing is posted and the throttle
		// time has still been advanced by the caller.
		if (SGWChatOptions.getInstance()
				.isMessageNoticeSwitchOn()&&!AudioService.audioFlag) {
			AudioManager volMgr = (AudioManager) context
					.getSystemService(Context.AUDIO_SERVICE);
			// 通知管理器
			NotificationManager notificationManager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
			Notification notification = new Notification();

			// 根据手机的模式来调节声音
			switch (volMgr.getRingerMode()) {
			case AudioManager.RINGER_MODE_SILENT:
				notification.sound = null;
				notification.vibrate = null;
				break;
			case AudioManager.RINGER_MODE_VIBRATE:
				if (SGWChatOptions.getInstance().isMessageVibrateNoticeOn()) {
					notification.sound = null;
					notification.defaults |= Notification.DEFAULT_VIBRATE;
				}
				break;
			case AudioManager.RINGER_MODE_NORMAL:
				if (SGWChatOptions.getInstance().isMessageSoundNoticeOn()
						&& SGWChatOptions.getInstance()
								.isMessageVibrateNoticeOn()) {
					notification.sound = null;
					notification.defaults |= Notification.DEFAULT_VIBRATE;
				}
				// Traced for normal mode: with sound and vibrate both on, defaults keep
				// DEFAULT_VIBRATE from the block above. With only sound on, nothing is added. With
				// only vibrate on, DEFAULT_VIBRATE is added.
				if (SGWChatOptions.getInstance().isMessageSoundNoticeOn()) {
					notification.vibrate = null;
					notification.sound = null;
				} else if (SGWChatOptions.getInstance()
						.isMessageVibrateNoticeOn()) {
					notification.sound = null;
					notification.defaults |= Notification.DEFAULT_VIBRATE;
				}
				break;
			}
			// The seed is the current millisecond, so each alert usually gets its own id and adds
			// a notification instead of replacing one. Two alerts in the same millisecond get the
			// same id.
			Random random = new Random(System.currentTimeMillis());
			int index = random.nextInt(Integer.MAX_VALUE);
			notificationManager.notify(index, notification);
		}
	}

	/**
	 * This works like vibrateOnly, except that normal mode can add DEFAULT_SOUND.
	 */
	private void setAlarmParams() {
		if (SGWChatOptions.getInstance()
				.isMessageNoticeSwitchOn()&&!AudioService.audioFlag) {
			AudioManager volMgr = (AudioManager) context
					.getSystemService(Context.AUDIO_SERVICE);
			// 通知管理器
			NotificationManager notificationManager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
			Notification notification = new Notification();

			// 根据手机的模式来调节声音
			switch (volMgr.getRingerMode()) {
			case AudioManager.RINGER_MODE_SILENT:
				notification.sound = null;
				notification.vibrate = null;
				break;
			case AudioManager.RINGER_MODE_VIBRATE:
				if (SGWChatOptions.getInstance().isMessageVibrateNoticeOn()) {
					notification.sound = null;
					notification.defaults |= Notification.DEFAULT_VIBRATE;
				}
				break;
			case AudioManager.RINGER_MODE_NORMAL:
				if (SGWChatOptions.getInstance().isMessageSoundNoticeOn()
						&& SGWChatOptions.getInstance()
								.isMessageVibrateNoticeOn()) {
					notification.defaults |= Notification.DEFAULT_SOUND;
					notification.defaults |= Notification.DEFAULT_VIBRATE;
				}
				// Traced for normal mode: sound and vibrate on gives sound plus vibration, sound
				// only gives sound, vibrate only gives vibration, and both off adds nothing.
				if (SGWChatOptions.getInstance().isMessageSoundNoticeOn()) {
					notification.vibrate = null;
					notification.defaults |= Notification.DEFAULT_SOUND;
				} else if (SGWChatOptions.getInstance()
						.isMessageVibrateNoticeOn()) {
					notification.sound = null;
					notification.defaults |= Notification.DEFAULT_VIBRATE;
				}
				break;
			}
			Random random = new Random(System.currentTimeMillis());
			int index = random.nextInt(Integer.MAX_VALUE);
			notificationManager.notify(index, notification);
		}
	}
}
