/*
 * Static string helpers: null and empty checks, regex checks for mobile numbers and emails, and an
 * extension test for download links. It also hands out view ids from a thread-safe counter and
 * maps a file name's extension to a type code or a drawable icon id. The private constructor stops
 * instances being made.
 */
package com.lanravan.xzh.utils;

import com.lanravan.xzh.R;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jivesoftware.smack.util.StringUtils;

public final class StringUtil {

	/**
	 * isDownloadUrl matches these anywhere in the string, not only at the end.
	 */
	private static final String[] publicDowanLoadStrings = { ".rar", ".zip",
			".doc", ".xls", ".xlsx", ".txt", ".docx", ".ppt", ".pptx" };

	private StringUtil() {
	}

	public static boolean isEmpty(String s) {
		return (s == null || s.length() == 0);
	}

	public static boolean isNotEmpty(String s) {
		return !isEmpty(s);
	}

	public static String nvl(String s) {
		return (s == null) ? "" : s;
	}

	public static boolean isEquals(String thisStr, String thatStr) {
		// Null-safe: two nulls are equal, and null against a non-null string is not.
		return (thisStr == null ? thatStr == null : thisStr.equals(thatStr));
	}

	public static boolean isMobileNum(String mobiles) {
		// The whole string must be 11 digits with one of the listed prefixes. For example,
		// "13812345678" matches through 13[0-9] followed by eight digits, and "14712345678"
		// matches through 147. A null argument throws NullPointerException in matcher.
		Pattern p = Pattern
				.compile("^((13[0-9])|(147)|(170)|(15[0-35-9])|(18[0,5-9]))\\d{8}$");
		Matcher m = p.matcher(mobiles);
		return (m.matches());
	}

	public static boolean isEmail(String email) {
		String strPattern = "\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*";
		Pattern p = Pattern.compile(strPattern);
		Matcher m = p.matcher(email);
		return (m.matches());
	}

	public boolean isNumeric(String str) {
		// The * also accepts an empty string, so "" returns true.
		Pattern pattern = Pattern.compile("[0-9]*");
		Matcher isNum = pattern.matcher(str);
		return isNum.matches();
	}

	public static boolean isDownloadUrl(String str) {
		for (int i = 0; i < publicDowanLoadStrings.length; i++) {
			// Uses contains, so "report.docx" matches ".doc" and "notes.txt.bak" also returns
			// true.
			if (str.contains(publicDowanLoadStrings[i])) {
				return true;
			}
		}
		return false;
	}

	private static final AtomicInteger sNextGeneratedId = new AtomicInteger(
			2046);

	/**
	 * Generate a value that will not collide with ID values generated at
	 * build time by aapt for R.id
	 * 
	 * @return a generated ID value
	 */
	public static int getGeneratedId() {
		for (;;) {
			// A compare-and-set loop: if another thread changes the counter between get and
			// compareAndSet, it retries. It returns the value before the increment. At 0x00FFFFFF
			// it returns 0x00FFFFFF and stores 1.
			final int result = sNextGeneratedId.get();
			// aapt-generated IDs have the high byte nonzero; clamp to the range
			// under that.
			int newValue = result + 1;
			if (newValue > 0x00FFFFFF)
				newValue = 1; // Roll over to 1, not 0.
			if (sNextGeneratedId.compareAndSet(result, newValue)) {
				return result;
			}
		}
	}

	/**
	 * 获取文件类型,用于加载图标 1=word 2=excel 3=ppt 4=pdf 5=txt 6=图片 8=无扩展名 其他=空串
	 * */
	public static String getFileType(String fileName) {
		String type = "";
		// The extension runs from the last dot and includes it. "a.b.PDF" gives ".PDF", lowercased
		// to ".pdf", so the type is "4". With no dot the type is "8". A name ending in "." gives
		// ".", which matches nothing and returns "". A null name throws NullPointerException.
		String fileNameStuff = fileName.contains(".") ? fileName.substring(fileName.lastIndexOf("."),
				fileName.length()) : "";
		if (!StringUtils.isNullOrEmpty(fileNameStuff)) {
			fileNameStuff = fileNameStuff.toLowerCase();
			if (fileNameStuff.equals(".doc") || fileNameStuff.equals(".docx")) {
				type = "1";
			} else if (fileNameStuff.equals(".xls")
					|| fileNameStuff.equals(".xlsx")) {
				type = "2";
			} else if (fileNameStuff.equals(".ppt")
					|| fileNameStuff.equals(".pptx")) {
				type = "3";
			} else if (fileNameStuff.equals(".pdf")) {
				type = "4";
			} else if (fileNameStuff.equals(".txt")) {
				type = "5";
			} else if (fileNameStuff.equals(".png")
					|| fileNameStuff.equals(".jpg")
					|| fileNameStuff.equals(".jpeg")
					|| fileNameStuff.equals(".bmp")
					|| fileNameStuff.equals(".gif")) {
				type = "6";
			}
		} else {
			type = "8";
		}
		return type;
	}

	/** 根据附件的文件名获取相应的文件图标 */
	public static int getEmailAttachPicId(String fileName) {
		int picId = R.drawable.file_ic_session_unknow;
		// Null, empty and dotless names keep the unknown icon.
		if (!isEmpty(fileName) && fileName.contains(".")){
			
		String fileNameStuff = fileName.substring(fileName.lastIndexOf("."),
				fileName.length());
		if (!StringUtils.isNullOrEmpty(fileNameStuff)) {
			fileNameStuff = fileNameStuff.toLowerCase();
			if (fileNameStuff.equals(".doc") || fileNameStuff.equals(".docx")) {
				picId = R.drawable.file_ic_session_word;
			} else if (fileNameStuff.equals(".xls")
					|| fileNameStuff.equals(".xlsx")) {
				picId = R.drawable.file_ic_session_excel;
			} else if (fileNameStuff.equals(".ppt")
					|| fileNameStuff.equals(".pptx")) {
				picId = R.drawable.file_ic_session_ppt;
			} else if (fileNameStuff.equals(".pdf")) {
				picId = R.drawable.file_ic_session_pdf;
			} else if (fileNameStuff.equals(".txt")) {
				picId = R.drawable.file_ic_session_txt;
			} else if (fileNameStuff.equals(".png")
					|| fileNameStuff.equals(".jpg")
					|| fileNameStuff.equals(".jpeg")
					|| fileNameStuff.equals(".bmp")
					|| fileNameStuff.equals(".gif")) {
				picId = R.drawable.file_ic_session_img;
			} else if (fileNameStuff.equals(".zip")) {
				picId = R.drawable.file_ic_session_zip;
			} else if (fileNameStuff.equals(".rar")) {
				picId = R.drawable.file_ic_session_rar;
			} else if (fileNameStuff.equals(".mp4")) {
				picId = R.drawable.file_ic_session_mp4;
			} else if (fileNameStuff.equals(".html")) {
				picId = R.drawable.file_ic_session_html;
			} else if (fileNameStuff.equals(".mp3")) {
				picId = R.drawable.file_ic_session_mp3;
			}
		}
		
		}
		return picId;
	}

}
