/*
 * Keeps each logged-in user's chat settings in a SharedPreferences file whose name includes that
 * user's id. The notice switches, speaker playback, message font, and global and per-chat
 * backgrounds are each stored under their own key. Getters fall back to defaults when a key is
 * absent: true for every switch and MIDDLE for the font. prepareChatBackgrounds copies the bundled
 * "bg" images into app storage once and saves their paths as one ';'-joined string, which
 * getAllChatBackgroundPath splits back into an array.
 */
package com.lanravan.xzh.chat;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.view.WindowManager;

import com.lanravan.xzh.chat.util.SGWImageUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Chat options.
 */
public final class SGWChatOptions {

	/**
	 * The chosen font is persisted by its ordinal, so reordering or inserting constants changes
	 * which font an already stored value selects.
	 */
	public static enum MessageFont {

		SMALL(12), MIDDLE(14), LARGE(18), SUPERLARGE(22);

		private int fontSize;

		private MessageFont(int fontSize) {
			this.fontSize = fontSize;
		}

		public int getFontSize() {
			return fontSize;
		}

	}

	public static enum MessageNoticeMode {

		SOUND, VIBRATE

	}

	/**
	 * Volatile so the double-checked read in getInstance sees a fully built instance.
	 */
	private static volatile SGWChatOptions instance = null;

	/**
	 * Fixed for the life of an instance; a user change produces a new instance rather than
	 * renaming this one.
	 */
	private String settingFileName;

	// 是否接收消息通知
	private static final String SETTING_KEY_MESSAGE_NOTICE_SWITCH = "message_notice_switch";

	// 是否使用声音接收通知
	private static final String SETTING_KEY_MESSAGE_NOTICE_SOUND_SWITCH = "message_notice_sound_switch";

	// 是否使用震动接收通知
	private static final String SETTING_KEY_MESSAGE_NOTICE_VIBRATE_SWITCH = "message_notice_vibrate_switch";

	// 是否使用扬声器播放语音
	private static final String SETTING_KEY_VOICE_PLAY_SPEAKER_SWITCH = "voice_play_speaker_switch";

	// 消息字体
	private static final String SETTING_KEY_MESSAGE_FONT = "message_font";

	// prepare chat background key
	private static final String SETTING_KEY_CHAT_BACKGROUNDS = "chat_backgrounds";

	// 全局聊天背景
	private static final String SETTING_KEY_CHAT_BACKGROUND = "chat_background";


	private SGWChatOptions(String settingFileName) {
		this.settingFileName = settingFileName;
	}

	/**
	 * Checks once without the lock and again inside it. When the current user id differs from the
	 * one in the instance's file name, a new instance replaces it. With no user id and no instance
	 * it throws; with no user id but an existing instance, that instance is returned unchanged.
	 */
	public static SGWChatOptions getInstance() {
		String userId = SGWConnectionManager.getCurrentUserId();
		if (instance == null || (userId != null && !instance.settingFileName
				.equals("xiangzhanghui_chat_setting_" + userId))) {
			synchronized (SGWChatOptions.class) {
				if (instance == null || (userId != null && !instance.settingFileName
						.equals("xiangzhanghui_chat_setting_" + userId))) {
					if (userId == null) {
						throw new IllegalStateException("User not logined.");
					}
					// The file name embeds the user id, so each account keeps its own settings
					// file; the instance is rebuilt when a different user is logged in.
					String settingFileName = "xiangzhanghui_chat_setting_"
							+ userId;
					instance = new SGWChatOptions(settingFileName);
				}
			}
		}
		return instance;
	}

	public boolean isMessageNoticeSwitchOn() {
		return getSettingInfo().getBoolean(SETTING_KEY_MESSAGE_NOTICE_SWITCH,
				true);
	}

	public void setMessageNoticeSwitch(boolean messageNoticeSwitch) {
		SharedPreferences.Editor pe = getSettingInfo().edit();
		pe.putBoolean(SETTING_KEY_MESSAGE_NOTICE_SWITCH, messageNoticeSwitch);
		// commit writes synchronously, so the value is on disk before the method returns.
		pe.commit();
	}

	public boolean isMessageSoundNoticeOn() {
		return getSettingInfo().getBoolean(
				SETTING_KEY_MESSAGE_NOTICE_SOUND_SWITCH, true);
	}

	public void setMessageSoundNoticeSwitch(boolean messageSoundSwitch) {
		SharedPreferences.Editor pe = getSettingInfo().edit();
		pe.putBoolean(SETTING_KEY_MESSAGE_NOTICE_SOUND_SWITCH,
				messageSoundSwitch);
		pe.commit();
	}

	public boolean isMessageVibrateNoticeOn() {
		return getSettingInfo().getBoolean(
				SETTING_KEY_MESSAGE_NOTICE_VIBRATE_SWITCH, true);
	}

	public void setMessageVibrateNoticeSwitch(boolean messageVibrateSwitch) {
		SharedPreferences.Editor pe = getSettingInfo().edit();
		pe.putBoolean(SETTING_KEY_MESSAGE_NOTICE_VIBRATE_SWITCH,
				messageVibrateSwitch);
		pe.commit();
	}

	public boolean isPlayVoiceBySpeaker() {
		return getSettingInfo().getBoolean(
				SETTING_KEY_VOICE_PLAY_SPEAKER_SWITCH, true);
	}

	public void setPlayVoiceBySpeaker(boolean playVoiceBySpeaker) {
		SharedPreferences.Editor pe = getSettingInfo().edit();
		pe.putBoolean(SETTING_KEY_VOICE_PLAY_SPEAKER_SWITCH,
				playVoiceBySpeaker);
		pe.commit();
	}

	/**
	 * A missing key yields MIDDLE's ordinal 1, so values()[1] gives MIDDLE with size 14.
	 */
	public MessageFont getMessageFont() {
		SharedPreferences p = getSettingInfo();
		int value = p.getInt(SETTING_KEY_MESSAGE_FONT,
				MessageFont.MIDDLE.ordinal());
		return MessageFont.values()[value];
	}

	public void setMessageFont(MessageFont font) {
		SharedPreferences.Editor pe = getSettingInfo().edit();
		pe.putInt(SETTING_KEY_MESSAGE_FONT, font.ordinal());
		pe.commit();
	}

	/**
	 * Runs the copy only while the backgrounds key is absent. If no asset name starts with "bg",
	 * nothing is saved and the next call scans again. Once any candidate exists, the key is
	 * written even when every copy fails.
	 */
	public void prepareChatBackgrounds(Context context) {
		SharedPreferences settingInfo = getSettingInfo();
		if (!settingInfo.contains(SETTING_KEY_CHAT_BACKGROUNDS)) {
			// copy all chat backgrounds from assets to the app files dir
			String[] fileNames;
			try {
				// An empty path lists the top level of the assets folder.
				fileNames = context.getAssets().list("");
			} catch (IOException e) {
				return;
			}
			List<String> bgNames = new ArrayList<String>();
			for (String name : fileNames) {
				if (name.startsWith("bg")) {
					bgNames.add(name);
				}
			}
			if (!bgNames.isEmpty()) {
				WindowManager wm = (WindowManager) context
						.getSystemService(Context.WINDOW_SERVICE);
				// The screen's pixel count is passed to SGWImageUtil.getBitmapFromStream together
				// with 100. For example, a 1080x1920 display gives 2073600.
				int width = wm.getDefaultDisplay().getWidth();
				int height = wm.getDefaultDisplay().getHeight();
				File newBgDir = new File(context.getFilesDir()
						+ "/chatBackgrounds");
				newBgDir.mkdirs();
				String newBgPaths = "";
				for (String name : bgNames) {
					InputStream is;
					try {
						is = context.getAssets().open(name);
					} catch (IOException e) {
						continue;
					}
					Bitmap bitmap = SGWImageUtil.getBitmapFromStream(is, width
							* height, 100);
					File bgFile = new File(newBgDir, name);
					FileOutputStream fos;
					try {
						fos = new FileOutputStream(bgFile);
					} catch (FileNotFoundException e) {
						try {
							is.close();
						} catch (IOException ignore) {
						}
						continue;
					}
					// Opening the output stream has already created the file, but a null bitmap
					// means its path is never recorded.
					if (bitmap != null) {
						// Only assets that compress successfully as JPEG at quality 100 are added
						// to the saved path list.
						if (bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos)) {
							newBgPaths += bgFile.getAbsolutePath() + ";";
						}
						bitmap.recycle();
					}
					try {
						fos.close();
					} catch (IOException ignore) {
					}
					try {
						is.close();
					} catch (IOException ignore) {
					}
				}
				// Strips the trailing separator, so "a;b;" becomes "a;b".
				if (newBgPaths.length() > 0) {
					newBgPaths = newBgPaths.substring(0, newBgPaths.length() - 1);
				}

				settingInfo.edit()
						.putString(SETTING_KEY_CHAT_BACKGROUNDS, newBgPaths)
						.commit();
			}
		}
	}

	/**
	 * Returns null until prepareChatBackgrounds has saved the key. A saved empty string splits
	 * into a one-element array containing "".
	 */
	public String[] getAllChatBackgroundPath() {
		String paths = getSettingInfo().getString(
				SETTING_KEY_CHAT_BACKGROUNDS, null);
		return paths != null ? paths.split(";") : null;
	}

	public void setGlobalChatBackground(String path) {
		SharedPreferences settingInfo = getSettingInfo();
		settingInfo.edit().putString(SETTING_KEY_CHAT_BACKGROUND, path)
				.commit();
	}

	public void removeGlobalChatBackground() {
		SharedPreferences settingInfo = getSettingInfo();
		settingInfo.edit().remove(SETTING_KEY_CHAT_BACKGROUND).commit();
	}

	/**
	 * The per-chat key is the global key with the chat id appended. For "u1" it becomes
	 * "chat_backgroundu1", so it never collides with the global entry.
	 */
	public void setChatBackground(String with, String path) {
		SharedPreferences settingInfo = getSettingInfo();
		settingInfo.edit()
				.putString(SETTING_KEY_CHAT_BACKGROUND + with, path).commit();
	}

	public void removeChatBackground(String with) {
		SharedPreferences settingInfo = getSettingInfo();
		settingInfo.edit().remove(SETTING_KEY_CHAT_BACKGROUND + with).commit();
	}

	public String getGlobalChatBackground() {
		return getSettingInfo().getString(SETTING_KEY_CHAT_BACKGROUND, null);
	}

	public String getChatBackground(String with) {
		SharedPreferences settingInfo = getSettingInfo();
		return settingInfo.getString(SETTING_KEY_CHAT_BACKGROUND + with, null);
	}

	/**
	 * Looked up on every call through SGWChat.getContext(), in private mode, using this instance's
	 * per-user file name.
	 */
	private SharedPreferences getSettingInfo() {
		return SGWChat.getContext().getSharedPreferences(settingFileName,
				Context.MODE_PRIVATE);
	}

}
