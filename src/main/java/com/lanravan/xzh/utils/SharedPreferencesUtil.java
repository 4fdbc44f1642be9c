/*
 * Static getters and setters over three private SharedPreferences files. One holds the login id,
 * password, time, cached login JSON, first-access, blacklist and web-login flags. One holds a
 * saved email account and message id. One holds debt and loan timestamps. Each method looks up its
 * file through SGWChat.getContext(), so every call depends on that context being available. Writes
 * use commit(), which saves synchronously, and its boolean result is ignored. Getters return a
 * fixed default when a key was never written.
 */
package com.lanravan.xzh.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.lanravan.xzh.chat.SGWChat;

public class SharedPreferencesUtil {

	/**
	 * This file name is shared by the login, blacklist, first-access and web-login methods below.
	 */
	private static final String SP_NAME_USERPASS = "saveLoginId";
	private static final String SP_KEY_USER = "loginId";
	private static final String SP_KEY_PASS = "password";
	private static final String SP_KEY_LOGIN_INFO = "logininfo";
	private static final String SP_KEY_OTHER_BLACK_NAME_LIST = "otherBlackNameList";
	private static final String SP_KEY_IS_SYS_BLACK_NAME = "isSysBlackName";
	private static final String SP_KEY_FIRST_ACCESS = "isFirstAccess";
	private static final String SP_KEY_TIME = "time";
	private static final String SP_KEY_IS_WEB_LOGINED = "isweblogined";

	/**
	 * Email data lives in its own file, so deleteEmailInfo can drop just these two keys.
	 */
	private static final String SP_EMAIL_INFO = "saveEmail";
	private static final String SP_KEY_ACCOUNT = "account";
	private static final String SP_KEY_MESSAGEID = "messageId";

	public static void saveFirstAccess(boolean isFirstAccess) {
		final SharedPreferences sharedPre = SGWChat.getContext()
				.getSharedPreferences(SP_NAME_USERPASS, Context.MODE_PRIVATE);
		Editor edit = sharedPre.edit();
		edit.putBoolean(SP_KEY_FIRST_ACCESS, isFirstAccess);
		edit.commit();
	}

	/**
	 * Returns false until saveFirstAccess has been called.
	 */
	public static boolean getFirstAccess() {
		final SharedPreferences sharedPre = SGWChat.getContext()
				.getSharedPreferences(SP_NAME_USERPASS, Context.MODE_PRIVATE);
		return sharedPre.getBoolean(SP_KEY_FIRST_ACCESS, false);
	}

	/**
	 * 保存其他黑名单
	 */
	public static void saveOtherBlackNameList(String str) {
		final SharedPreferences sharedPre = SGWChat.getContext()
				.getSharedPreferences(SP_NAME_USERPASS, Context.MODE_PRIVATE);
		Editor edit = sharedPre.edit();
		edit.putString(SP_KEY_OTHER_BLACK_NAME_LIST, str);
		edit.commit();
	}

	public static String getSaveOtherBlackNameList() {
		final SharedPreferences sharedPre = SGWChat.getContext()
				.getSharedPreferences(SP_NAME_USERPASS, Context.MODE_PRIVATE);
		// Returns an empty string when no list was saved.
		return sharedPre.getString(SP_KEY_OTHER_BLACK_NAME_LIST, "");
	}

	/**
	 * 是否是系统黑名单，0=不是，1=是
	 */
	public static void saveIsSysBlackName(String str) {
		final SharedPreferences sharedPre = SGWChat.getContext()
				.getSharedPreferences(SP_NAME_USERPASS, Context.MODE_PRIVATE);
		Editor edit = sharedPre.edit();
		edit.putString(SP_KEY_IS_SYS_BLACK_NAME, str);
		edit.commit();
	}

	public static String getSaveIsSysBlackName() {
		final SharedPreferences sharedPre = SGWChat.getContext()
				.getSharedPreferences(SP_NAME_USERPASS, Context.MODE_PRIVATE);
		// The flag is stored as a string, not a boolean. It reads as "0" until saveIsSysBlackName
		// writes it.
		return sharedPre.getString(SP_KEY_IS_SYS_BLACK_NAME, "0");
	}

	/*
	 * 保存接收到的邮件信息
	 */
	public static void saveEmailInfo(String account, String messageId) {
		final SharedPreferences sharedPre = SGWChat.getContext()
				.getSharedPreferences(SP_EMAIL_INFO, Context.MODE_PRIVATE);
		Editor editor = sharedPre.edit();
		editor.putString(SP_KEY_ACCOUNT, account);
		editor.putString(SP_KEY_MESSAGEID, messageId);
		editor.commit();
	}

	/*
	 * 获取保存的邮件账号
	 */
	public static String getSavedAccount() {
		final SharedPreferences p = SGWChat.getContext().getSharedPreferences(
				SP_EMAIL_INFO, Context.MODE_PRIVATE);
		return p.getString(SP_KEY_ACCOUNT, "");
	}

	public static String getSavedMessageId() {
		final SharedPreferences p = SGWChat.getContext().getSharedPreferences(
				SP_EMAIL_INFO, Context.MODE_PRIVATE);
		return p.getString(SP_KEY_MESSAGEID, "");
	}

	/*
	 * 删除信息
	 */
	public static void deleteEmailInfo() {
		final SharedPreferences sharedPre = SGWChat.getContext()
				.getSharedPreferences(SP_EMAIL_INFO, Context.MODE_PRIVATE);
		Editor editor = sharedPre.edit();
		editor.remove(SP_KEY_ACCOUNT);
		// The keys are removed rather than blanked. Afterwards getSavedAccount and
		// getSavedMessageId return "".
		editor.remove(SP_KEY_MESSAGEID);
		editor.commit();
	}

	/**
	 * Login id, password and time are written in one commit. getSavedTime reads 0 if this was
	 * never called.
	 */
	public static void saveLoginIdAndPass(String loginId, String password,
			long time) {
		final SharedPreferences sharedPre = SGWChat.getContext()
				.getSharedPreferences(SP_NAME_USERPASS, Context.MODE_PRIVATE);
		Editor editor = sharedPre.edit();
		editor.putString(SP_KEY_USER, loginId);
		editor.putString(SP_KEY_PASS, password);
		editor.putLong(SP_KEY_TIME, time);
		editor.commit();
	}

	public static String getSavedLoginId() {
		final SharedPreferences p = SGWChat.getContext().getSharedPreferences(
				SP_NAME_USERPASS, Context.MODE_PRIVATE);
		return p.getString(SP_KEY_USER, "");
	}

	public static String getSavedPassword() {
		final SharedPreferences p = SGWChat.getContext().getSharedPreferences(
				SP_NAME_USERPASS, Context.MODE_PRIVATE);
		return p.getString(SP_KEY_PASS, "");
	}

	public static long getSavedTime() {
		final SharedPreferences p = SGWChat.getContext().getSharedPreferences(
				SP_NAME_USERPASS, Context.MODE_PRIVATE);
		return p.getLong(SP_KEY_TIME, 0);
	}

	/**
	 * 清空密码哦
	 * */
	public static void clearSavedPassword() {
		final SharedPreferences sharedPre = SGWChat.getContext()
				.getSharedPreferences(SP_NAME_USERPASS, Context.MODE_PRIVATE);
		Editor editor = sharedPre.edit();
		// The password is overwritten with "" instead of removed, and the login id and time are
		// kept. getSavedPassword returns "" in both cases.
		editor.putString(SP_KEY_PASS, "");
		editor.commit();
	}

	public static void cacheLoginJsonInfo(String loginJsonInfo) {
		final SharedPreferences sharedPre = SGWChat.getContext()
				.getSharedPreferences(SP_NAME_USERPASS, Context.MODE_PRIVATE);
		Editor editor = sharedPre.edit();
		// Stores the login response text as given. getLoginJsonInfo returns "" if nothing is
		// cached.
		editor.putString(SP_KEY_LOGIN_INFO, loginJsonInfo);
		editor.commit();
	}

	public static String getLoginJsonInfo() {
		final SharedPreferences p = SGWChat.getContext().getSharedPreferences(
				SP_NAME_USERPASS, Context.MODE_PRIVATE);
		return p.getString(SP_KEY_LOGIN_INFO, "");
	}

	public static void setIsWebLogined(boolean isWebLogined) {
		final SharedPreferences sharedPre = SGWChat.getContext()
				.getSharedPreferences(SP_NAME_USERPASS, Context.MODE_PRIVATE);
		Editor edit = sharedPre.edit();
		edit.putBoolean(SP_KEY_IS_WEB_LOGINED, isWebLogined);
		edit.commit();
	}

	public static boolean isWebLogined() {
		final SharedPreferences p = SGWChat.getContext().getSharedPreferences(
				SP_NAME_USERPASS, Context.MODE_PRIVATE);
		// Defaults to false when setIsWebLogined was never called.
		return p.getBoolean(SP_KEY_IS_WEB_LOGINED, false);
	}

	/* 债券信息 */
	private static final String SP_NAME_DEBTINFO = "debtinfo";
	private static final String SP_KEY_DEBT_TEMPSTAMP = "debttimestamp";
	private static final String SP_KEY_LOAN_TIMESTAMP = "loantimestamp";

	/**
	 * Timestamps are kept as strings in the separate debtinfo file.
	 */
	public static void saveDebtTimeStamp(String timeStamp) {
		final SharedPreferences sharedPre = SGWChat.getContext()
				.getSharedPreferences(SP_NAME_DEBTINFO, Context.MODE_PRIVATE);
		Editor editor = sharedPre.edit();
		editor.putString(SP_KEY_DEBT_TEMPSTAMP, timeStamp);
		editor.commit();
	}

	public static String getDebtTimeStamp() {
		final SharedPreferences p = SGWChat.getContext().getSharedPreferences(
				SP_NAME_DEBTINFO, Context.MODE_PRIVATE);
		// Returns "00000000" when nothing was saved, and getLoanTimestamp does the same.
		return p.getString(SP_KEY_DEBT_TEMPSTAMP, "00000000");
	}

	/**
	 * Writes under SP_KEY_LOAN_TIMESTAMP in the debtinfo file, read back by getLoanTimestamp.
	 */
	public static void saveLoanTimestamp(String debttimestamp) {
		final SharedPreferences sharedPre = SGWChat.getContext()
				.getSharedPreferences(SP_NAME_DEBTINFO, Context.MODE_PRIVATE);
		Editor editor = sharedPre.edit();
		editor.putString(SP_KEY_LOAN_TIMESTAMP, debttimestamp);
		editor.commit();
	}

	public static String getLoanTimestamp() {
		final SharedPreferences p = SGWChat.getContext().getSharedPreferences(
				SP_NAME_DEBTINFO, Context.MODE_PRIVATE);
		return p.getString(SP_KEY_LOAN_TIMESTAMP, "00000000");
	}

}
