/*
 * Shows the app's version on an "about" screen and runs the update flow. A tap posts the device
 * id, login token and version to the check-version URL on a background task, and the parsed result
 * picks an optional or a forced update prompt. Accepting starts a worker thread that streams the
 * package into the external cache and posts codes 1, 2 and 3 to a main-thread Handler, which moves
 * the bar, installs, or reports failure. The thread, handler and install step share the save path,
 * file name, expected MD5 and a cancel flag, so downloadApk sets path and name before the thread
 * starts. An existing file whose digest matches is installed without downloading again.
 */
package com.lanravan.xzh.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lanravan.xzh.R;
import com.lanravan.xzh.chat.SGWChat;
import com.lanravan.xzh.chat.SGWConnectionManager;
import com.lanravan.xzh.chat.bean.SGWLoginInfo;
import com.lanravan.xzh.chat.exception.SGWWebException;
import com.lanravan.xzh.chat.log.SGWLog;
import com.lanravan.xzh.chat.util.SGWHTTPUtil;
import com.lanravan.xzh.chat.util.SGWJSONUtil;
import com.lanravan.xzh.chat.util.SGWStringUtil;
import com.lanravan.xzh.common.ActivityManager;
import com.lanravan.xzh.common.SafeAsyncTask;
import com.lanravan.xzh.utils.StringUtil;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

public class SettingAboutActivity extends BaseActivity implements View.OnClickListener {

	private TextView tvVersion;

	private ProgressDialog progressDialog;
	private Dialog downloadDialog;
	private String mUpdateApkFileName;
	/**
	 * Expected digest from the version check; a null or blank value makes matchesExpectedMd5
	 * accept any file.
	 */
	private String mUpdateApkMd5;
	private ProgressBar downloadProgressBar;

	private Handler downloadHandler;
	/**
	 * Percent from 0 to 100, written by the download thread and read by the handler when message 1
	 * arrives.
	 */
	private int downloadProgress;
	/**
	 * Set by the back key in the download dialog; the download loop checks it after each chunk,
	 * and installApk checks it before installing.
	 */
	private boolean cancelDownload = false;
	private String downloadSavePath;

	private Toolbar mToolbar;

	private TextView mTitle;

	@Override
	protected int getContentViewId() {
		return R.layout.activity_setting_about;
	}

	@Override
	protected void doOnCreate(Bundle savedInstanceState) {
		super.doOnCreate(savedInstanceState);

		this.initToolbar();

		this.findViewById(R.id.Update).setOnClickListener(this);
		this.findViewById(R.id.Introduction).setOnClickListener(this);
		this.findViewById(R.id.systemDebug).setOnClickListener(this);

		tvVersion = (TextView) this.findViewById(R.id.tvVerson);
		PackageManager packageManager = SGWChat.getContext().getPackageManager();
		PackageInfo packInfo;
		try {
			packInfo = packageManager.getPackageInfo(SGWChat.getContext().getPackageName(), 0);
			// If the package lookup fails, the label keeps whatever text the layout gave it.
			tvVersion.setText("香樟汇V" + packInfo.versionName);
		} catch (PackageManager.NameNotFoundException e) {
		}
		// Created without a Looper argument, so it binds to the thread running doOnCreate, and the
		// download thread's messages land on the UI thread. Code 1 updates the bar, 2 closes the
		// dialog and installs, 3 closes it and shows a failure toast.
		downloadHandler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					SettingAboutActivity.this.downloadProgressBar.setProgress(SettingAboutActivity.this.downloadProgress);
					break;
				case 2:
					SettingAboutActivity.this.downloadDialog.dismiss();
					SettingAboutActivity.this.installApk();
					break;
				case 3:
					SettingAboutActivity.this.downloadDialog.dismiss();
					Toast.makeText(getApplicationContext(), "下载失败，请重试", Toast.LENGTH_SHORT).show();
					break;
				}
			}
		};
	}

	private void initToolbar(){
		mToolbar = (Toolbar) findViewById(R.id.toolbar);
		mTitle = (TextView) findViewById(R.id.toolbar_title);
		mToolbar.setTitle("");
		setSupportActionBar(mToolbar);
		mTitle.setText(R.string.about);
		mToolbar.setNavigationIcon(R.drawable.return_btn);
		mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.Update:
			// Closed again by afterCheck on success or by onException on failure.
			progressDialog = ProgressDialog.show(this, null, "正在检查，请稍后......");
			// 启动检查更新异步线程
			this.addAsyncTask(new SafeAsyncTask<String, Void, CheckVersionResponse>() {
				@Override
				protected CheckVersionResponse doInBackground(String... params) throws Exception {
					// Runs off the main thread because checkUpdate does a blocking HTTP post.
					CheckVersionResponse responseInfo = checkUpdate();
					return responseInfo;
				}
				@Override
				protected void onSuccess(CheckVersionResponse responseInfo) throws Exception {
					afterCheck(responseInfo);
				}
				
				@Override
				protected void onException(Exception e) {
					progressDialog.dismiss();
					Toast.makeText(SettingAboutActivity.this, "网络不给力，请重试", Toast.LENGTH_SHORT).show();
					
				}
			});
			break;

		case R.id.Introduction:
			SGWLoginInfo loginInfo = SGWConnectionManager.getLoginInfo();
			// The page host comes from the current login's web server; WebviewActivity receives
			// the URL under "webview" with type "2".
			String url = "http://" + loginInfo.getServerInfo().getWebServer()
					+ "/xzhweb/sysDirector?clientType=0";
			Intent intent = new Intent(this, WebviewActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("webview", url);
			bundle.putString("type", "2");
			intent.putExtras(bundle);
			startActivity(intent);
			break;
		}
	}

	private CheckVersionResponse checkUpdate() throws SGWWebException{
		String versionUrl = SGWChat.getWebUrlProvider().getCheckVersionUrl();
		Map<String, Object> params = new HashMap<String, Object>();
		// 获取设备ID
		TelephonyManager tm = (TelephonyManager) this.getSystemService(Activity.TELEPHONY_SERVICE);
		String deviceId = tm.getDeviceId();
		// 获取应用版本
		PackageManager manager = this.getPackageManager();
		// Stays null if the package lookup fails, and is then sent as the versionNum value.
		String versionNo = null;
		try {
			PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
			versionNo = SGWStringUtil.replaceStr(info.versionName, ".", "");
		} catch (PackageManager.NameNotFoundException e) {
		}

		// The server compares versionNum and answers with a result code that afterCheck
		// interprets.
		params.put("token", SGWConnectionManager.getLoginInfo().getToken());
		params.put("clientType", "0");
		params.put("versionNum", versionNo);
		params.put("deviceId", deviceId);
		// 发送请求
		String response = SGWHTTPUtil.postJSON(versionUrl, params);
		return SGWJSONUtil.json2Obj(response, CheckVersionResponse.class);
	}

	/**
	 * Result code "1003001" means a newer version exists, "1003002" means already current, "0"
	 * shows nothing, and any other code shows a system-error toast.
	 */
	private void afterCheck(final CheckVersionResponse response) {
		progressDialog.dismiss();

		final String resultCode = response.getResultCode();

		if ("1003001".equals(resultCode)) {
			// 客户端不是最新版
			final VersionInfo versionInfo = response.getNewVersionInfo();
			mUpdateApkMd5 = versionInfo.getMD5();
			// Only "0" counts as an optional update; any other value, null included, takes the
			// forced branch, where declining exits the app.
			if ("0".equals(versionInfo.getIsforceupgrade())) {
				// 普通更新
				String display = getString(R.string.updateCommonMsg);
				// Runs of whitespace collapse to one space and each space becomes a line break, so
				// "fix a\t\tbug" shows as "fix", "a", "bug" on three lines.
				String annotation = StringUtil.nvl(versionInfo.getAnnotation()).replaceAll("\\s+", " ").replace(" ", "\n");
				if (annotation.length() > 0) {
					display += "\n" + annotation;
				}
				new AlertDialog.Builder(this).setTitle(getString(R.string.updateTitle)).setMessage(display).setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						downloadApk(versionInfo.getPackageUrl(), versionInfo.getUpdateVersion());
					}
				}).setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.cancel();
					}
				}).show();
			} else {
				// 强制更新
				String display = getString(R.string.updateForceMsg);
				String annotation = StringUtil.nvl(versionInfo.getAnnotation()).replaceAll("\\s+", " ").replace(" ", "\n");
				if (annotation.length() > 0) {
					display += "\n" + annotation;
				}
				new AlertDialog.Builder(this).setTitle(getString(R.string.updateTitle)).setMessage(display).setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						downloadApk(versionInfo.getPackageUrl(), versionInfo.getUpdateVersion());
					}
				}).setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// Declining a forced update closes the whole app rather than just this
						// screen.
						ActivityManager.getInstance().exitApp();
					}
				}).show();
			}
		} else if ("1003002".equals(resultCode)) {
			// 客户端为最新版
			Toast.makeText(getApplicationContext(), getString(R.string.nowIsLatestVersion), Toast.LENGTH_SHORT).show();
		} else if (!"0".equals(resultCode)) {
			// 系统错误
			Toast.makeText(getApplicationContext(), "系统错误，请重试", Toast.LENGTH_SHORT).show();
		}
	}

	// ========下载更新==============================================
	private void downloadApk(final String packageUrl, String ver) {
		// The file name joins the server version and the package name, so a retry for the same
		// version finds the same file.
		downloadSavePath = this.getApplicationContext().getExternalCacheDir().getAbsolutePath() + "/updateApk";
		mUpdateApkFileName = "xiangzhanghui_update_" + ver + this.getPackageName() + ".apk";
		final File apkFile = new File(downloadSavePath, mUpdateApkFileName);
		// A complete earlier download is reused; a file that fails the digest check is deleted
		// before a fresh download.
		if (apkFile.exists() && matchesExpectedMd5(apkFile)) {
			this.installApk();
		} else {
			if (apkFile.exists()) {
				apkFile.delete();
			}
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.updating);
			final LayoutInflater inflater = LayoutInflater.from(this);
			View v = inflater.inflate(R.layout.softupdate_progress, null);
			downloadProgressBar = (ProgressBar) v.findViewById(R.id.update_progress);
			builder.setView(v);
			// Only the first back press (repeat count 0) cancels: it sets the flag, closes the
			// dialog and deletes the target file. Returning false lets the key event carry on.
			builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
						cancelDownload = true;
						dialog.dismiss();
						// 删除正在下载的文件
						File dirFile = new File(downloadSavePath);
						dirFile.mkdir();
						// The filter matches only the exact target path, so other files in the
						// folder stay; the null check covers a listing that fails.
						File[] subFiles = dirFile.listFiles(new FileFilter() {
							@Override
							public boolean accept(File file) {
								return file.getAbsolutePath().equals(apkFile.getAbsolutePath());
							}
						});
						if (subFiles != null) {
							for (File tmpFile : subFiles) {
								tmpFile.delete();
							}
						}
					}
					return false;
				}
			});
			downloadDialog = builder.create();
			downloadDialog.show();
			// Not cancelable, so taps outside cannot close the dialog; the back-key listener is
			// the only way to stop.
			downloadDialog.setCancelable(false);
			// Reset before the thread starts so a cancel from an earlier attempt does not stop
			// this download at once.
			cancelDownload = false;

			new DownloadApkThread(packageUrl).start();
		}
	}

	private class DownloadApkThread extends Thread {
		private String pUrl;

		public DownloadApkThread(String packageUrl) {
			pUrl = packageUrl;
		}

		@Override
		public void run() {
			URL url;
			HttpURLConnection conn = null;
			InputStream is = null;
			FileOutputStream fos = null;
			File apkFile = new File(downloadSavePath, mUpdateApkFileName);
			boolean failed = false;
			try {
				// packageUrl is a path relative to the file root, joined with a single slash.
				String downloadUrl = SGWChat.getWebUrlProvider().getFileRootUrl()+"/"+pUrl;
				url = new URL(downloadUrl);
				conn = (HttpURLConnection) url.openConnection();
				conn.connect();
				// Content-Length in bytes, or -1 when the server does not send it.
				int length = conn.getContentLength();
				is = conn.getInputStream();
				File file = new File(downloadSavePath);
				if (!file.exists()) {
					file.mkdir();
				}
				fos = new FileOutputStream(apkFile);
				int count = 0;
				byte buf[] = new byte[1024];
				// Each chunk adds to count and progress is count/length*100, so 51200 of 204800
				// bytes gives 25. A read of zero or less means end of stream, which sends message
				// 2 and stops. A cancel ends the loop after the current chunk without sending
				// message 2.
				do {
					int numread = is.read(buf);
					count += numread;
					downloadProgress = (int) (((float) count / length) * 100);
					downloadHandler.sendEmptyMessage(1);
					if (numread <= 0) {
						// 下载完成通知安装
						downloadHandler.sendEmptyMessage(2);
						break;
					}
					fos.write(buf, 0, numread);
				} while (!cancelDownload);// 点击取消时不再下载。
			} catch (MalformedURLException e) {
				SGWLog.e("download apk failed.", e);
				failed = true;
			} catch (IOException e) {
				SGWLog.e("download apk failed.", e);
				failed = true;
			} finally {
				if (fos != null) {
					try {
						fos.close();
					} catch (IOException e) {
					}
				}
				if (is != null) {
					try {
						is.close();
					} catch (IOException e) {
					}
				}
				// Cancelled or failed downloads delete the partial file; only failures send
				// message 3.
				if (cancelDownload || failed) {
					apkFile.delete();
				}
				if (failed) {
					downloadHandler.sendEmptyMessage(3);
				}
			}
		}
	}// 线程结束

	/**
	 * 安装APK内容
	 */
	private void installApk() {
		File apkfile = new File(downloadSavePath, mUpdateApkFileName);// 获得apk文件地址
		if (cancelDownload) {
			apkfile.delete();
		} else {
			if (apkfile.exists()) {
				if (!matchesExpectedMd5(apkfile)) {
					apkfile.delete();
					Toast.makeText(getApplicationContext(), "更新包校验失败，请重试", Toast.LENGTH_SHORT).show();
					return;
				}
				Intent i = new Intent(Intent.ACTION_VIEW);
				// 打开文件的路径
				i.setDataAndType(Uri.parse("file://" + apkfile.toString()), "application/vnd.android.package-archive");
				startActivity(i);// 开始安装
			}
		}
	}

	/**
	 * Hashes the file in 8 KB chunks and compares the hex digest with the trimmed expected value,
	 * ignoring case. A blank expected value returns true, and any read or algorithm error returns
	 * false.
	 */
	private boolean matchesExpectedMd5(File file) {
		if (mUpdateApkMd5 == null || mUpdateApkMd5.trim().length() == 0) {
			return true;
		}
		FileInputStream in = null;
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			in = new FileInputStream(file);
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0) {
				digest.update(buf, 0, n);
			}
			StringBuilder sb = new StringBuilder();
			for (byte b : digest.digest()) {
				// Masking with 0xff gives two lowercase hex digits per byte, so byte -1 becomes
				// "ff".
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString().equalsIgnoreCase(mUpdateApkMd5.trim());
		} catch (NoSuchAlgorithmException e) {
			SGWLog.e("check apk failed.", e);
			return false;
		} catch (IOException e) {
			SGWLog.e("check apk failed.", e);
			return false;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/**
	 * Filled from the version-check JSON by SGWJSONUtil.json2Obj; only the result code and the
	 * version info are read in this class.
	 */
	private class CheckVersionResponse {
		private String resultCode;
		private String resultMessage;
		private VersionInfo newVersionInfo;

		public String getResultCode() {
			return resultCode;
		}

		public void setResultCode(String resultCode) {
			this.resultCode = resultCode;
		}

		public String getResultMessage() {
			return resultMessage;
		}

		public void setResultMessage(String resultMessage) {
			this.resultMessage = resultMessage;
		}

		public VersionInfo getNewVersionInfo() {
			return newVersionInfo;
		}

		public void setNewVersionInfo(VersionInfo newVersionInfo) {
			this.newVersionInfo = newVersionInfo;
		}

	}

	/**
	 * Nested under newVersionInfo in the response. All values stay strings as the server sends
	 * them, including the force flag.
	 */
	private class VersionInfo {
		private String updateVersion;
		private String isforceupgrade;
		private String packageUrl;
		private String MD5;
		private String annotation;

		public String getIsforceupgrade() {
			return isforceupgrade;
		}

		public void setIsforceupgrade(String isforceupgrade) {
			this.isforceupgrade = isforceupgrade;
		}

		public String getPackageUrl() {
			return packageUrl;
		}

		public void setPackageUrl(String packageUrl) {
			this.packageUrl = packageUrl;
		}

		public String getMD5() {
			return MD5;
		}

		public void setMD5(String mD5) {
			MD5 = mD5;
		}

		public String getAnnotation() {
			return annotation;
		}

		public void setAnnotation(String annotation) {
			this.annotation = annotation;
		}

		public String getUpdateVersion() {
			return updateVersion;
		}

		public void setUpdateVersion(String updateVersion) {
			this.updateVersion = updateVersion;
		}
	}
}
