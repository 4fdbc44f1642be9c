package com.lanravan.xzh.chat.util;

import java.util.List;
import java.util.regex.Pattern;

import org.jxmpp.util.XmppStringUtils;

/**
 * 字符串处理工具
 * 
 */
public final class SGWStringUtil {

	/**
	 * 禁止初始化
	 */
	private SGWStringUtil() {
		// nop
	}

	/**
	 * 判断字符串是否为空
	 * 
	 * @param str
	 *            字符串
	 * @return null或长度为0返回true; 否则返回false
	 */
	public static boolean isEmpty(String str) {

		// True for null and for "", but false for whitespace-only strings such as " ".
		return str == null || str.length() == 0;
	}

	/**
	 * 将Null转换成空字符串<br>
	 * Null(null)→空字符串("")<br>
	 * 
	 * @param str
	 *            字符串
	 * @return Null转换后的字符串
	 */
	public static String nvl(String str) {

		// Gives callers a non-null value to use directly, e.g. for concatenation or equals,
		// without a null check.
		return str == null ? "" : str;
	}

	/**
	 * 比较两个字符串是否相等
	 * 
	 * @param thisStr
	 *            字符串实例
	 * @param thatStr
	 *            字符串对象
	 * @return true - 相等；false - 不相等
	 */
	public static boolean isEquals(String thisStr, String thatStr) {

		// Two nulls count as equal; a null and any non-null string, including "", count as
		// different.
		return (thisStr == null ? thatStr == null : thisStr.equals(thatStr));
	}

	/**
	 * 将一个列表中的字符串使用指定的分隔符连接起来
	 * 
	 * @param list
	 *            字符串列表
	 * @param seperator
	 *            分隔符
	 * @return 连接的字符串的列表
	 */
	public static String toString(List<String> list, String seperator) {

		// A null list gives null, not "", so callers can tell "no list" from "empty list".
		if (list == null) {
			return null;
		} else if (list.isEmpty()) {
			return "";
		} else {
			// Every element gets the separator in front of it, and the leading separator is dropped
			// afterwards. With a one-char separator, ["a","b"] and "," build ",a,b" and return
			// "a,b". A null element is appended as "null".
			StringBuilder sb = new StringBuilder();
			for (String str : list) {
				sb.append(seperator);
				sb.append(str);
			}
			// Exactly the length of the separator is removed from the front.
			return sb.delete(0, seperator.length()).toString();
		}
	}

	/**
	 * 将一个字符串数组的字符串使用指定的分隔符连接起来
	 * 
	 * @param strarray
	 *            字符串列表
	 * @param seperator
	 *            分隔符
	 * @return 连接的字符串的列表
	 */
	public static String toString(String[] strarray, String seperator) {

		// Same contract as the List overload: null gives null, a zero-length array gives "".
		if (strarray == null) {
			return null;
		} else if (strarray.length == 0) {
			return "";
		} else {
			StringBuilder sb = new StringBuilder();
			for (String str : strarray) {
				sb.append(seperator);
				sb.append(str);
			}
			// Exactly the length of the separator is removed from the front.
			return sb.delete(0, seperator.length()).toString();
		}
	}

	/**
	 * 将一个字符串按指定的分隔符切开，但保留空字符串解析，即
	 * split("123#456##","#") → [123][456][][]
	 * 
	 * @param str
	 *            字符串
	 * @param seperator
	 *            分隔符
	 * @return 字符串数组
	 */
	public static String[] split(String str, String seperator) {

		String[] ary = null;
		if (str == null) {
			// A null input gives one empty field, not an empty array.
			return new String[] { "" };
		} else {
			// Counts separator occurrences: the length lost by removing every occurrence, divided
			// by the separator length. For "123#456##" with "#", 9 - 6 = 3, so 4 fields are expected.
			int cnt = (str.length() - str.replace(seperator, "").length())
					/ Math.max(1, seperator.length());
			// String.split drops trailing empty fields; the separator is matched literally.
			// "123#456##" becomes [123][456], two fields short of the 4 expected.
			ary = str.split(Pattern.quote(seperator));
			// Pads the missing trailing fields with "", so the example returns [123][456][][].
			if (ary.length != cnt + 1) {
				String[] ary2 = new String[cnt + 1];
				System.arraycopy(ary, 0, ary2, 0, ary.length);
				for (int i = ary.length; i < ary2.length; i++) {
					ary2[i] = "";
				}
				ary = ary2;
			}
			return ary;
		}
	}

	/**
	 * 返回jabberID中的userId
	 * 
	 * @Title: parseUserId
	 * @param account
	 *            带有后缀名的jabberID
	 * @return userID
	 */
	public static String parseUserId(String account) {

		return XmppStringUtils.parseLocalpart(account);
	}

	/**
	 * 替换字符串中的指定子字符串。
	 * 
	 * @param strReplaced
	 *            待被替换的字符串
	 * @param oldStr
	 *            旧处理字符串。
	 * @param newStr
	 *            新处理字符串
	 * @return 替换后的字符串
	 */
	public static String replaceStr(String strReplaced, String oldStr,
			String newStr) {

		int pos = 0;
		while (true) {
			// The search resumes after the inserted text, so an oldStr that occurs inside newStr
			// is not replaced again and the loop cannot run forever.
			int kaisi = strReplaced.indexOf(oldStr, pos);
			if (kaisi == -1) {
				break;
			}
			strReplaced = strReplaced.substring(0, kaisi) + newStr
					+ strReplaced.substring(kaisi + oldStr.length());
			pos = kaisi + newStr.length();
		}
		return strReplaced;
	}

	/**
	 * 获取群的创建时间。
	 * 
	 * @param groupJid
	 *            群的jabberID
	 * @param groupOwenId
	 *            群主的jabberID
	 * @return 群的创建时间
	 */
	public static long getGroupCreateTime(String groupJid, String groupOwenId) {

		// Expects the group JID to contain the owner's localpart followed by a millisecond
		// timestamp, e.g. "u11700000000000@host" with owner "u1@host" yields "1700000000000". The
		// split pattern is a regex, and [1] throws if the localpart is not found.
		String[] groupNumArray = groupJid.split(parseUserId(groupOwenId));
		String groupArray = groupNumArray[1].split("@")[0];
		// Throws NumberFormatException if the text between the localpart and '@' is not a pure
		// number.
		long time = Long.parseLong(groupArray);
		return time;
	}

}
