/*
 * Static logging front end that sends each call either to an SLF4J logger or to Android logcat.
 * The choice is made on every call by reading a boolean kept in SharedPreferences, and each call
 * reads SGWChat.getContext() to do so. SLF4J text is prefixed with the calling class, method and
 * line found by walking the stack, while logcat gets that caller, plus the thread id, as its tag.
 * It also reads the log directory from the logback-properties.xml asset and can upload the two log
 * files: it joins them with a shell command, zips the result and posts it as multipart form data.
 */
package com.lanravan.xzh.chat.log;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.lanravan.xzh.R;
import com.lanravan.xzh.chat.SGWChat;
import com.lanravan.xzh.chat.SGWConnectionManager;
import com.lanravan.xzh.chat.exception.SGWWebException;
import com.lanravan.xzh.chat.util.SGWHTTPUtil;
import com.lanravan.xzh.chat.util.SGWStringUtil;
import com.lanravan.xzh.utils.DateUtil;
import com.lanravan.xzh.utils.FileUtils;
import com.lanravan.xzh.utils.StringUtil;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Provides the log api. If the log switch is on, the Logger instance prints
 * debug/info/warn/error logs; else Log.d/i/w/e print them.
 * 
 */
public final class SGWLog {

	private static final String CONFIG_FILE_NAME = "lexin_log_config";

	private static final String SETTING_KEY_LOG_SWITCH = "log_switch";

	private static Logger logger = LoggerFactory.getLogger(SGWLog.class);

	/**
	 * getLogCatLevel returns this constant, and DEBUG (3) is below INFO, WARN and ERROR, so every
	 * logcat level check in this class passes.
	 */
	private static final int DEFAULT_LEVEL = Log.DEBUG;

	private SGWLog() {

	}

	public static int getLogCatLevel() {
		return DEFAULT_LEVEL;
	}

	/**
	 * Defaults to false, so logcat is the destination until setLogSwitch(true) has been stored.
	 */
	public static boolean isLogSwitchOn() {
		SharedPreferences sp = SGWChat.getContext().getSharedPreferences(
				CONFIG_FILE_NAME, Context.MODE_PRIVATE);
		return sp.getBoolean(SETTING_KEY_LOG_SWITCH, false);
	}

	public static void setLogSwitch(boolean isOn) {
		SharedPreferences sp = SGWChat.getContext().getSharedPreferences(
				CONFIG_FILE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor pe = sp.edit();
		pe.putBoolean(SETTING_KEY_LOG_SWITCH, isOn);
		// commit writes synchronously and returns whether it succeeded; the result is not checked.
		pe.commit();
	}

	/**
	 * All twelve d/i/w/e overloads follow this shape. With the switch on, they go to the logger
	 * only if that level is enabled, with the caller prefix added by wrapMsg. With the switch off,
	 * they go to logcat with the caller as tag and the message passed through SGWStringUtil.nvl.
	 */
	public static void d(String msg) {
		if (isLogSwitchOn()) {
			if (logger.isDebugEnabled()) {
				logger.debug(wrapMsg(msg));
			}
		} else if (getLogCatLevel() <= Log.DEBUG) {
			Log.d(getTag(), SGWStringUtil.nvl(msg));
		}
	}

	public static void d(Throwable tr) {
		if (isLogSwitchOn()) {
			if (logger.isDebugEnabled()) {
				// wrapMsg("") yields just the caller prefix followed by "- ", so the throwable
				// carries all the content.
				logger.debug(wrapMsg(""), tr);
			}
		} else if (getLogCatLevel() <= Log.DEBUG) {
			Log.d(getTag(), Log.getStackTraceString(tr));
		}
	}

	public static void d(String msg, Throwable tr) {
		if (isLogSwitchOn()) {
			if (logger.isDebugEnabled()) {
				logger.debug(wrapMsg(msg), tr);
			}
		} else if (getLogCatLevel() <= Log.DEBUG) {
			Log.d(getTag(), SGWStringUtil.nvl(msg), tr);

		}
	}

	public static void i(String msg) {
		if (isLogSwitchOn()) {
			if (logger.isInfoEnabled()) {
				logger.info(wrapMsg(msg));
			}
		} else if (getLogCatLevel() <= Log.INFO) {
			Log.i(getTag(), SGWStringUtil.nvl(msg));
		}
	}

	public static void i(Throwable tr) {
		if (isLogSwitchOn()) {
			if (logger.isInfoEnabled()) {
				logger.info(wrapMsg(""), tr);
			}
		} else if (getLogCatLevel() <= Log.INFO) {
			Log.i(getTag(), Log.getStackTraceString(tr));
		}
	}

	public static void i(String msg, Throwable tr) {
		if (isLogSwitchOn()) {
			if (logger.isInfoEnabled()) {
				logger.info(wrapMsg(msg), tr);
			}
		} else if (getLogCatLevel() <= Log.INFO) {
			Log.i(getTag(), SGWStringUtil.nvl(msg), tr);
		}
	}

	public static void w(String msg) {
		if (isLogSwitchOn()) {
			if (logger.isWarnEnabled()) {
				logger.warn(wrapMsg(msg));
			}
		} else if (getLogCatLevel() <= Log.WARN) {
			Log.w(getTag(), SGWStringUtil.nvl(msg));
		}
	}

	public static void w(Throwable tr) {
		if (isLogSwitchOn()) {
			if (logger.isWarnEnabled()) {
				logger.warn(wrapMsg(""), tr);
			}
		} else if (getLogCatLevel() <= Log.WARN) {
			// Uses the Log.w(String, Throwable) overload, whereas the d, i and e throwable-only
			// variants log Log.getStackTraceString(tr) as the message.
			Log.w(getTag(), tr);
		}
	}

	public static void w(String msg, Throwable tr) {
		if (isLogSwitchOn()) {
			if (logger.isWarnEnabled()) {
				logger.warn(wrapMsg(msg), tr);
			}
		} else if (getLogCatLevel() <= Log.WARN) {
			Log.w(getTag(), SGWStringUtil.nvl(msg), tr);
		}
	}

	public static void e(String msg) {
		if (isLogSwitchOn()) {
			if (logger.isErrorEnabled()) {
				logger.error(wrapMsg(msg));
			}
		} else if (getLogCatLevel() <= Log.ERROR) {
			Log.e(getTag(), SGWStringUtil.nvl(msg));
		}
	}

	public static void e(Throwable tr) {
		if (isLogSwitchOn()) {
			if (logger.isErrorEnabled()) {
				logger.error(wrapMsg(""), tr);
			}
		} else if (getLogCatLevel() <= Log.ERROR) {
			Log.e(getTag(), Log.getStackTraceString(tr));
		}
	}

	public static void e(String msg, Throwable tr) {
		if (isLogSwitchOn()) {
			if (logger.isErrorEnabled()) {
				logger.error(wrapMsg(msg), tr);
			}
		} else if (getLogCatLevel() <= Log.ERROR) {
			Log.e(getTag(), SGWStringUtil.nvl(msg), tr);
		}
	}

	public static String getStackTraceString(Throwable tr) {
		return Log.getStackTraceString(tr);
	}

	/**
	 * Logs every field declared by obj's own class, static ones included but not inherited ones. A
	 * field that cannot be read logs the exception and the loop goes on. A null obj throws
	 * NullPointerException at getClass.
	 */
	public static void dump(String msg, Object obj) {
		d(msg);
		d("\t-----------Object dump start----------");
		Class<?> clazz = obj.getClass();
		d("\tclass=" + clazz.getName());
		Field fields[] = clazz.getDeclaredFields();
		for (Field f : fields) {
			f.setAccessible(true);
			try {
				d(f.getName() + "->" + f.get(obj));
			} catch (Exception e) {
				d(e);
			}
		}
		d("\t-----------Object dump end------------");
	}

	/**
	 * Returns the value attribute of the first property element whose name is LOG_DIR, for example
	 * value "logs" gives "logs". Parsing stops there or at the closing configuration tag. A
	 * missing asset, a parse error or an absent LOG_DIR all give null.
	 */
	public static String getLogFileDir() {
		InputStream instream = null;
		try {
			instream = SGWChat.getContext().getResources().getAssets()
					.open("logback-properties.xml");
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlPullParser pullParser = factory.newPullParser();
			pullParser.setInput(instream, "UTF-8");
			
			String key = null;
			String value = null;
			String[] strs = null;
			int eventType = pullParser.getEventType();
			boolean flag = true;
			
			while (flag && (eventType != XmlPullParser.END_DOCUMENT)) {
				// next() is called before the check, so the initial START_DOCUMENT event is never
				// examined.
				eventType = pullParser.next();
				if (eventType == XmlPullParser.START_TAG) {
					if (pullParser.getName().equals("property")) {
						key = pullParser.getAttributeValue("", "name");
						value = pullParser.getAttributeValue("", "value");
						if ("LOG_DIR".equals(key)) {
							strs = new String[2];
							strs[0] = key;
							strs[1] = value;
							flag = false;
						}
					}
				} else if (eventType == XmlPullParser.END_TAG) {
					if (pullParser.getName().equals("configuration")) {
						flag = false;
					}
				}
			}
			// strs is only assigned as a two-element array when LOG_DIR is found, so non-null
			// means found.
			if (strs != null && strs.length == 2) {
				return strs[1];
			}
		} catch (Exception e) {
			// the log directory stays unknown
		} finally {
			if (instream != null) {
				try {
					instream.close();
				} catch (IOException e) {
				}
			}
		}
		return null;
	}

	/**
	 * In order, this joins lexin.1.log and lexin.log into lexin4upload.log with a shell, zips that
	 * file into logDir, and posts the zip. The SGWWebException can come only from
	 * SGWHTTPUtil.postMultiPart.
	 */
	public static void uploadLogFile() throws IOException, SGWWebException {
		String logDir = getLogFileDir();
		StringBuilder cmd = new StringBuilder();
		cmd.append("cd ").append(logDir).append(" &&");
		cmd.append(" cat lexin.1.log lexin.log > lexin4upload.log");
		d("execute command: " + cmd.toString());
		Process process = null;
		DataOutputStream dos = null;
		BufferedReader successReader = null;
		BufferedReader errorReader = null;
		try {
			// The command and then "exit" are written to sh's stdin, and waitFor blocks until the
			// shell ends, so both readers below read output that has already finished.
			process = Runtime.getRuntime().exec("sh");
			dos = new DataOutputStream(process.getOutputStream());
			dos.write(cmd.toString().getBytes());
			dos.writeBytes("\n");
			dos.flush();
			dos.writeBytes("exit\n");
			dos.flush();
			process.waitFor();
			StringBuilder errorMsg = new StringBuilder();
			String lineStr;
			successReader = new BufferedReader(new InputStreamReader(
					process.getInputStream()));
			errorReader = new BufferedReader(new InputStreamReader(
					process.getErrorStream()));
			while ((lineStr = successReader.readLine()) != null) {
				d(lineStr);
			}
			while ((lineStr = errorReader.readLine()) != null) {
				errorMsg.append(lineStr);
			}
			// Shell errors are only logged; execution goes on to zipping, which throws IOException
			// if it returns an empty path.
			if (errorMsg.length() > 0) {
				e(errorMsg.toString());
			}
		} catch (IOException e) {
			e(e);
			throw e;
		} catch (Exception e) {
			e(e);
			// Any other exception, such as InterruptedException from waitFor, is rethrown as an
			// IOException carrying only its message.
			throw new IOException(e.getMessage());
		} finally {
			try {
				if (dos != null) {
					dos.close();
				}
				if (successReader != null) {
					successReader.close();
				}
				if (errorReader != null) {
					errorReader.close();
				}
			} catch (IOException e) {
			}
			if (process != null) {
				process.destroy();
			}
		}

		d("command execute successful.");
		String logZipFilePath = FileUtils.zip(new File(logDir,
				"lexin4upload.log"), new StringBuilder().append(logDir)
				.append("/").append(DateUtil.getNow()).append(".zip")
				.toString(), false, null);
		if (!StringUtil.isEmpty(logZipFilePath)) {
			// Sizes are integer KB, so 1536 bytes is logged as 1KB.
			i(new StringBuilder().append("压缩前日志文件的大小： ")
					.append((new File(logDir, "lexin4upload.log")).length()
							/ (long) 1024).append("KB").toString());
			i((new StringBuilder())
					.append("压缩后日志文件的大小： ")
					.append((new File(logZipFilePath)).length()
							/ (long) 1024).append("KB").toString());
			i((new StringBuilder()).append("压缩后日志： ")
					.append((new File(logZipFilePath)).getAbsolutePath())
					.toString());
		} else {
			throw new IOException("zip log file failed");
		}
		// The form fields are token, com_id from the companyId string resource, log_name as
		// "<current user id>.log", log_data as the zip file and client_type "0".
		MultipartEntity mpEntity = new MultipartEntity();
		mpEntity.addPart("token", new StringBody(SGWConnectionManager
				.getLoginInfo().getToken()));
		mpEntity.addPart("com_id", new StringBody(SGWChat.getContext()
				.getResources().getString(R.string.companyId)));
		mpEntity.addPart("log_name", new StringBody(SGWConnectionManager
				.getCurrentUserId() + ".log"));
		mpEntity.addPart("log_data", new FileBody(new File(logZipFilePath)));
		mpEntity.addPart("client_type", new StringBody("0"));
		String url = SGWChat.getWebUrlProvider().getUploadLogUrl();
		SGWHTTPUtil.postMultiPart(url, mpEntity);
	}

	/**
	 * Walks the current stack, sets the flag at the first SGWLog frame and returns the first later
	 * frame from another class, which is the caller. An example result is "Thread ID:1
	 * (com.example.Foo-bar:42)". It returns null if no such frame exists.
	 */
	private static String getTag() {
		StringBuilder tag = new StringBuilder();
		boolean flg = false;
		for (StackTraceElement e : Thread.currentThread().getStackTrace()) {
			if (flg && !SGWLog.class.getName().equals(e.getClassName())) {
				tag.append("Thread ID:");
				tag.append(Thread.currentThread().getId());
				tag.append(" (");
				tag.append(e.getClassName());
				tag.append("-");
				tag.append(e.getMethodName());
				tag.append(":");
				tag.append(e.getLineNumber());
				tag.append(")");
				return tag.toString();
			}
			if (SGWLog.class.getName().equals(e.getClassName())) {
				flg = true;
			}
		}
		return null;
	}

	/**
	 * Same stack walk as getTag, but it leaves out the thread id and wraps the result in spaces
	 * for use inside a message.
	 */
	private static String getCaller() {
		StringBuilder tag = new StringBuilder();
		boolean flg = false;
		for (StackTraceElement e : Thread.currentThread().getStackTrace()) {
			if (flg && !SGWLog.class.getName().equals(e.getClassName())) {
				tag.append(" (");
				tag.append(e.getClassName());
				tag.append("-");
				tag.append(e.getMethodName());
				tag.append(":");
				tag.append(e.getLineNumber());
				tag.append(") ");
				return tag.toString();
			}
			if (SGWLog.class.getName().equals(e.getClassName())) {
				flg = true;
			}
		}
		return null;
	}

	private static String wrapMsg(String msg) {
		// If no caller frame is found, string concatenation turns the null into the text "null-
		// msg".
		return getCaller() + "- " + msg;
	}

	// 日志文件大小
	public static long getLogSize() {
		// A null log directory makes concat throw NullPointerException. Otherwise the two files'
		// combined bytes are divided by 1024, so 700 + 900 bytes gives 1; a missing file counts as
		// length 0.
		String logRoute = getLogFileDir();
		File log1 = new File(logRoute.concat("/lexin.log"));
		File log2 = new File(logRoute.concat("/lexin.1.log"));
		return (log1.length() + log2.length()) / 1024;
	}
}
