/*
 * Launch screen that decides, from saved preferences, where the user goes next: to the login
 * screen, to a guide page of downloaded pictures, or through a background web login to the main
 * news screen. A login result can raise a forced or optional upgrade dialog before continuing.
 * Continuing connects the RongIM client if it is disconnected, loads group info, the bound email
 * and the email contact cache, then opens the main screen. An upgrade downloads the APK on a
 * worker thread and reports progress, completion or failure as messages to a Handler built with
 * the activity. The dialog listeners, the download thread and the Handler share the cancel flag,
 * the progress value, the forced-upgrade flag and the save path and file name.
 */
package com.lanravan.xzh.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.lanravan.xzh.R;
import com.lanravan.xzh.app.XZHApplication;
import com.lanravan.xzh.cache.EmailContactCache;
import com.lanravan.xzh.chat.SGWChat;
import com.lanravan.xzh.chat.SGWChatOptions;
import com.lanravan.xzh.chat.SGWConnectionManager;
import com.lanravan.xzh.chat.exception.SGWWebException;
import com.lanravan.xzh.chat.log.SGWLog;
import com.lanravan.xzh.chat.util.SGWHTTPUtil;
import com.lanravan.xzh.chat.util.SGWJSONUtil;
import com.lanravan.xzh.common.ActivityManager;
import com.lanravan.xzh.common.SafeAsyncTask;
import com.lanravan.xzh.utils.SharedPreferencesUtil;
import com.lanravan.xzh.utils.StringUtil;

import io.rong.imlib.RongIMClient;

import java.io.File;
import java.io.FileFilter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Map;
import java.util.UUID;

public class LoadingActivity extends BaseActivity {
    /**
     * Saved credentials read in doOnCreate; login() sends them as the second and third background
     * parameters.
     */
    private String loginId;
    private String pwd;

    @Override
    protected int getContentViewId() {
        return R.layout.loading;
    }

    @Override
    protected void doOnCreate(Bundle savedInstanceState) {
        super.doOnCreate(savedInstanceState);

        loginId = SharedPreferencesUtil.getSavedLoginId();
        pwd = SharedPreferencesUtil.getSavedPassword();

        // The saved time acts as an expiry: once the current time is past it, the password is
        // cleared and the login screen opens. For example, with saveTime 1000 and curTime 1001 the
        // user goes to login; equal times take the else branch.
        long saveTime = SharedPreferencesUtil.getSavedTime();
        long curTime = System.currentTimeMillis();
        if (curTime > saveTime) {
            SharedPreferencesUtil.clearSavedPassword();

            Intent intent = new Intent();
            intent.setClass(getApplicationContext(), LoginActivity.class);
            startActivity(intent);
            finish();
        } else {
            // While the first-access flag is false, the waiting pictures are fetched. A non-null
            // picture list sets the flag to true, so later launches go straight to login().
            if (!SharedPreferencesUtil.getFirstAccess()) {
                //页面等待是否有图片
                getWitingPic();
            } else {
                //登录
                login();
            }
        }
    }

    private void login() {
        // With either credential empty, no request is made and the user goes straight to the login
        // screen.
        if (StringUtil.isEmpty(loginId) || StringUtil.isEmpty(pwd)) {
            Intent intent = new Intent();
            intent.setClass(getApplicationContext(), LoginActivity.class);
            startActivity(intent);
            finish();
        } else {
            // The parameter array is companyId, loginId, pwd, in that order; doInBackground passes
            // them as params[0..2] to loginWeb.
            addAsyncTask(new SafeAsyncTask<String, Void, SGWConnectionManager.LoginResult>() {

                @Override
                protected SGWConnectionManager.LoginResult doInBackground(String... params) throws Exception {
                    String loginUrl = LoadingActivity.this.getApplicationContext().getResources()
                        .getString(R.string.Url)
                        + LoadingActivity.this.getApplicationContext().getResources().getString(
                            R.string.loginUrl);
                    // Chat backgrounds are prepared before the web login, and only when a current
                    // user id is already set.
                    if (SGWConnectionManager.getCurrentUserId() != null) {
                        SGWChatOptions.getInstance().prepareChatBackgrounds(getApplicationContext());
                    }
                    return SGWConnectionManager.loginWeb(loginUrl, params[0], params[1], params[2]);
                }

                @Override
                protected void onSuccess(SGWConnectionManager.LoginResult loginResult) throws Exception {
                    doAfterLogin(loginResult);
                }

                // Any failure of the background login sends the user back to the login screen.
                @Override
                protected void onException(Exception e) {
                    Intent intent = new Intent();
                    intent.setClass(getApplicationContext(), LoginActivity.class);
                    startActivity(intent);
                    finish();
                }

            }, new String[] {this.getApplicationContext().getResources().getString(R.string.companyId), loginId, pwd });
        }
    }

    private void doAfterLogin(SGWConnectionManager.LoginResult loginResult) {
        // A forced upgrade sets needExitOnUpdateCanceled, so a later cancel or download failure
        // exits the app instead of continuing the login.
        if (SGWConnectionManager.LoginResult.ABORT_FORCE_UPGRADE == loginResult) {
            needExitOnUpdateCanceled = true;
            String dialogMsg = getString(R.string.updateForceMsg);
            // Runs of whitespace in the description become one space, and each space then becomes
            // a line break. For example, "fix  a\n bug" turns into "fix\na\nbug".
            String updateDes = StringUtil.nvl(SGWConnectionManager.getLoginInfo().getUpdateDesc()).replaceAll("\\s+", " ").replace(" ", "\n");
            // The description is appended only when non-empty, so the dialog has no trailing blank
            // line.
            if (updateDes.length() > 0) {
                dialogMsg += "\n" + updateDes;
            }
            // setCancelable(false) is applied to the dialog returned by show(), so back or an
            // outside touch cannot close it; the user must pick update or exit.
            new AlertDialog.Builder(this).setTitle(getString(R.string.updateTitle))
                .setMessage(dialogMsg)
                .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // 更新
                        downloadApk();
                    }
                })
                .setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Declining a forced upgrade exits the whole app.
                        dialog.dismiss();
                        // 退出
                        ActivityManager.getInstance().exitApp();
                    }

                })
                .show()
                .setCancelable(false);
        } else if (SGWConnectionManager.LoginResult.SUCCESS_OPTIONAL_UPGRADE == loginResult) {
            String dialogMsg = getString(R.string.updateCommonMsg);
            String updateDes = StringUtil.nvl(SGWConnectionManager.getLoginInfo().getUpdateDesc()).replaceAll("\\s+", " ").replace(" ", "\n");
            if (updateDes.length() > 0) {
                dialogMsg += "\n" + updateDes;
            }
            new AlertDialog.Builder(this).setTitle(getString(R.string.updateTitle))
                .setMessage(dialogMsg)
                .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // 更新
                        downloadApk();
                    }
                })
                .setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Declining an optional upgrade continues the login as if no update were
                        // offered.
                        dialog.cancel();
                        continueLogin();
                    }
                })
                .show()
                .setCancelable(false);
        } else if (SGWConnectionManager.LoginResult.SUCCESS == loginResult) {
            continueLogin();
        } else {
            // 手机号被其它账号绑定，登录失败
            if (SGWConnectionManager.LoginResult.FAILED_OTHER_MOBILE_PHONE_ACCOUNT_BOUND == loginResult) {
                Toast.makeText(this, R.string.resultCode_1001118, Toast.LENGTH_SHORT).show();
            }

            // Every result not handled above, including the bound-phone failure that also shows a
            // toast, returns to the login screen.
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
            finish();
        }
    }

    private void continueLogin() {
        // Only a DISCONNECTED status triggers connect(), and navigation then happens in its
        // callbacks. Any other status goes straight on to load data and open the main screen.
        RongIMClient.ConnectionStatusListener.ConnectionStatus connectRCStatus = RongIMClient.getInstance().getCurrentConnectionStatus();
        if (connectRCStatus == RongIMClient.ConnectionStatusListener.ConnectionStatus.DISCONNECTED) {
            connect(SGWConnectionManager.getLoginInfo().getImToken());
        } else {
            SGWConnectionManager.getGroupInfo();
            SGWConnectionManager.initCurUserBundEmail();
            EmailContactCache.init();

            Intent intent = new Intent(LoadingActivity.this, NewsMainActivity.class);
            startActivity(intent);
            finish();
        }
    }

    /**
     * <p>
     * 连接融云
     * </p>
     */
    private void connect(String token) {
        // connect() acts only when the current process name matches the app package name. In any
        // other process it returns without connecting or navigating.
        if (this.getApplicationInfo().packageName.equals(XZHApplication.getCurProcessName(this.getApplicationContext()))) {
            RongIMClient.connect(token, new RongIMClient.ConnectCallback() {
                /**
                 * Token 错误
                 */
                @Override
                public void onTokenIncorrect() {
                    // A rejected token sends the user back to the login screen.
                    Log.d("LoginActivity", "--onTokenIncorrect");
                    Intent intent = new Intent(LoadingActivity.this, LoginActivity.class);
                    startActivity(intent);
                    finish();
                }

                /**
                 * 连接融云成功
                 * 
                 * @param userid 当前用户 id
                 */
                @Override
                public void onSuccess(String userid) {
                    Log.d("LoginActivity", "--onSuccess---" + userid);

                    // The same data loading and navigation as the non-disconnected branch of
                    // continueLogin().
                    SGWConnectionManager.getGroupInfo();
                    SGWConnectionManager.initCurUserBundEmail();
                    EmailContactCache.init();

                    Intent intent = new Intent(LoadingActivity.this, NewsMainActivity.class);
                    startActivity(intent);
                    finish();
                }

                /**
                 * 连接融云失败
                 * 
                 * @param errorCode 错误码
                 */
                @Override
                public void onError(RongIMClient.ErrorCode errorCode) {
                    Log.d("LoginActivity", "--onError" + errorCode);

                    // On a connection error, group info is not fetched, but the bound email and
                    // contact cache are still set up and the main screen still opens.
                    SGWConnectionManager.initCurUserBundEmail();
                    EmailContactCache.init();

                    Intent intent = new Intent(LoadingActivity.this, NewsMainActivity.class);
                    startActivity(intent);
                    finish();
                }
            });
        }
    }

    // 下载
    private static final int DOWNLOAD = 1;
    // 下载结束
    private static final int DOWNLOAD_FINISH = 2;
    // 下载失败
    private static final int DOWNLOAD_FAILED = 3;
    // 存放apk的路径
    private String mSavePath;
    // 更新apk的文件名
    private String mUpdateApkFileName;
    // 进度条
    private ProgressBar mProgress;
    // 下载框
    private Dialog mDownloadDialog;
    // 进度
    private int progress;
    // 是否取消下载
    private boolean cancelUpdate = false;
    /**
     * Set only for forced upgrades. Both the DOWNLOAD_FAILED message and the back-key cancel read
     * it to choose between exiting the app and continueLogin().
     */
    private boolean needExitOnUpdateCanceled = false;

    // 结果的处理程序
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            // Message codes come from DownloadApkThread. Because the Handler is created with the
            // activity, the UI work here runs on that thread rather than on the download thread.
            switch (msg.what) {
            // 下载中
            case DOWNLOAD:
                // progress is written by the download thread just before each DOWNLOAD message.
                // mProgress is set in downloadApk before that thread starts.
                mProgress.setProgress(progress);
                break;
            // 下载完毕
            case DOWNLOAD_FINISH:
                installApk();
                break;
            // 下载失败，同取消下载
            case DOWNLOAD_FAILED:
                // A failed download is handled like a cancel: exit after a forced upgrade,
                // otherwise continue the login.
                if (needExitOnUpdateCanceled) {
                    ActivityManager.getInstance().exitApp();
                } else {
                    continueLogin();
                }
                break;

            default:
                break;
            }
        }
    };

    /** 下载apk **/
    private void downloadApk() {
        // The APK is kept in an "updateApk" folder under the app's external cache directory.
        mSavePath = this.getApplicationContext().getExternalCacheDir().getAbsolutePath() + "/updateApk";
        // The name includes the update version and package name. A finished file for the same
        // version is installed directly at the check below, without downloading again.
        mUpdateApkFileName = "xiangzhanghui_update_" + SGWConnectionManager.getLoginInfo().getUpdateVersion()
                + this.getPackageName() + ".apk";
        File apkFile = new File(mSavePath, mUpdateApkFileName);
        if (apkFile.exists()) {
            installApk();
        } else {
            // 显示更新框

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.updating);

            // 加载布局
            View v = LayoutInflater.from(this).inflate(R.layout.softupdate_progress, null);
            // 获取进度条
            mProgress = (ProgressBar) v.findViewById(R.id.update_progress);
            builder.setView(v);
            // 注册取消事件
            builder.setOnKeyListener(new DialogInterface.OnKeyListener() {

                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // Only a back-key event with repeat count 1, which comes from a held key,
                    // cancels the download; a short press does not.
                    if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 1) {
                        cancelUpdate = true;

                        File dirFile = new File(mSavePath);
                        // The filter matches only the final APK path, not the ".bak" temp file the
                        // thread writes. listFiles returns null if the folder cannot be listed,
                        // hence the null check.
                        dirFile.mkdir();

                        File[] subFiles = dirFile.listFiles(new FileFilter() {
                            @Override
                            public boolean accept(File pathname) {
                                return pathname.getAbsolutePath().equals(apkFile.getAbsolutePath());
                            }
                        });
                        if (subFiles != null) {
                            for (File f : subFiles) {
                                f.delete();
                            }
                        }

                        // 强制升级后退出
                        if (needExitOnUpdateCanceled) {
                            ActivityManager.getInstance().exitApp();
                        } else {
                            continueLogin();
                        }
                    }
                    // Returning false leaves the key event unconsumed.
                    return false;
                }

            });

            mDownloadDialog = builder.create();
            mDownloadDialog.show();
            // The dialog is made non-cancelable so only the key listener above reacts to back.
            // cancelUpdate is reset before the thread starts, so an earlier cancel cannot stop the
            // new download.
            mDownloadDialog.setCancelable(false);
            // 重置取消标志
            cancelUpdate = false;
            // 下载
            new DownloadApkThread().start();

        }
    }

    private class DownloadApkThread extends Thread {
        @Override
        public void run() {
            InputStream inputStream = null;
            FileOutputStream apkOutputToClose = null;
            // The thread writes to the final name plus ".bak". A file under the final name appears
            // only through the rename after an uncancelled loop, which keeps the existence check
            // in downloadApk from seeing a partial download.
            String updateTemApkFileName = "xiangzhanghui_update_"
                    + SGWConnectionManager.getLoginInfo().getUpdateVersion() + LoadingActivity.this.getPackageName()
                    + ".apk.bak";
            File apkTemFile = new File(mSavePath, updateTemApkFileName);

            try {
                String downloadUrl = SGWChat.getWebUrlProvider().getFileRootUrl() + "/"
                        + SGWConnectionManager.getLoginInfo().getUpdatePakageUrl();
                URL url = new URL(downloadUrl);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.connect();
                int length = conn.getContentLength();
                inputStream = conn.getInputStream();

                // Creates the updateApk folder if it is absent; mkdir makes only this last level,
                // under the external cache directory.
                File file = new File(mSavePath);
                if (!file.exists()) {
                    file.mkdir();
                }

                FileOutputStream apkOutput = new FileOutputStream(apkTemFile);
                apkOutputToClose = apkOutput;

                int count = 0;
                byte[] buf = new byte[1024];
                // Each 1024-byte read updates progress as a percentage of the content length, then
                // posts DOWNLOAD. For example, with length 2048, the first full read gives count
                // 1024 and progress 50. A read of zero or fewer bytes ends the loop, and
                // cancelUpdate is checked after every write.
                do {
                    int numread = inputStream.read(buf);
                    count += numread;
                    progress = (int) (((float) count / length) * 100);
                    // 更新进度
                    mHandler.sendEmptyMessage(DOWNLOAD);

                    if (numread <= 0) {
                        break;
                    }

                    apkOutput.write(buf, 0, numread);
                } while (!cancelUpdate);

                // On cancel, the temp file is deleted and no message is sent, because the key
                // listener has already chosen to exit or continue.
                if (cancelUpdate) {
                    apkTemFile.delete();
                } else {
                    // After the rename, DOWNLOAD_FINISH makes the Handler call installApk().
                    apkTemFile.renameTo(new File(mSavePath, mUpdateApkFileName));
                    // 下载完成通知安装
                    mHandler.sendEmptyMessage(DOWNLOAD_FINISH);
                }
            } catch (MalformedURLException e) {
                // Both the malformed-URL and I/O failures log the error, remove the partial temp
                // file and post DOWNLOAD_FAILED.
                SGWLog.e("download apk failed.", e);
                apkTemFile.delete();
                mHandler.sendEmptyMessage(DOWNLOAD_FAILED);
            } catch (IOException e) {
                SGWLog.e("download apk failed.", e);
                apkTemFile.delete();
                mHandler.sendEmptyMessage(DOWNLOAD_FAILED);
            } finally {
                // Both streams are closed on success, cancel and failure alike; errors while
                // closing are ignored.
                if (apkOutputToClose != null) {
                    try {
                        apkOutputToClose.close();
                    } catch (IOException e) {
                        // ignore
                    }
                }
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        // ignore
                    }
                }
            }

            // 取消下载对话框显示
            mDownloadDialog.dismiss();
        }
    };

    /** 安装apk **/
    private void installApk() {
        // A set cancel flag deletes the APK and returns. A missing file also returns, and neither
        // case navigates anywhere.
        File apkfile = new File(mSavePath, mUpdateApkFileName);
        if (cancelUpdate) {
            apkfile.delete();
            return;
        } else if (!apkfile.exists()) {
            return;
        }

        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setDataAndType(Uri.parse("file://" + apkfile.toString()), "application/vnd.android.package-archive");
        startActivity(i);
        finish();
    }

    /** 页面等待是否有图片 **/
    private void getWitingPic() {
        addAsyncTask(new SafeAsyncTask<String, Void, ArrayList<String>>() {

            @Override
            protected ArrayList<String> doInBackground(String... params) throws Exception {
                // The reply is parsed as a JSON map, and only a resultCode of the string "0"
                // counts as success.
                String pageResponse = SGWHTTPUtil.get(SGWChat.getWebUrlProvider().getWitingPicUrl(), null);
                @SuppressWarnings("rawtypes")
                Map pageResultMap = SGWJSONUtil.json2Obj(pageResponse, Map.class);
                if ("0".equals(pageResultMap.get("resultCode"))) {
                    @SuppressWarnings({ "unchecked" })
                    ArrayList<String> data = (ArrayList<String>) pageResultMap.get("pic");
                    ArrayList<String> list = new ArrayList<String>();

                    if (data != null && !data.isEmpty()) {
                        String saveDir = SGWChat.getContext().getFilesDir() + File.separator + "download";
                        for (int i = 0; i < data.size(); i++) {
                            // Each "pic" entry is appended to the location URL and saved as
                            // files/download/image/<random UUID>.jpg. The list holds the local
                            // paths in the same order.
                            File imageFile = new File(saveDir + File.separator + "image" + File.separator + UUID.randomUUID() + ".jpg");
                            SGWHTTPUtil.downloadFile(SGWChat.getWebUrlProvider().getLocationUrl() + data.get(i), imageFile);
                            list.add(imageFile.getAbsolutePath());
                        }
                        return list;
                    }
                }

                // null is returned when resultCode is not "0" or "pic" is missing or empty, which
                // makes onSuccess fall back to login().
                return null;
            }

            @Override
            protected void onSuccess(ArrayList<String> t) throws Exception {
                // Pictures were found, so the first-access flag is set and the guide page gets the
                // local paths as the "data" extra.
                if (t != null) {
                    SharedPreferencesUtil.saveFirstAccess(true);

                    Intent intent = new Intent();
                    intent.setClass(getApplicationContext(), GuidePageActivity.class);
                    intent.putStringArrayListExtra("data", t);
                    startActivity(intent);
                    finish();
                } else {
                    login();
                }
            }

            @Override
            protected void onException(Exception e) {
                // Both a network error and any other exception fall through to login(), so a
                // failed picture fetch never blocks startup.
                if ((e instanceof SGWWebException)) {
                    SGWWebException exception = (SGWWebException) e;
                    if (SGWWebException.Error.NETWORK_ERROR == exception.getErrorType()) {
                        //判断网络不好的处理方式
                        login();
                        return;
                    }
                }
                // any other failure (a reply that can't be read) goes on with the login as well
                login();
            }
        }, new String[0]);
    }

    @Override
    protected boolean ifCancelAsyncTaskOnDestroy() {
        // Answers false to the base class's query about cancelling async tasks on destroy; the
        // login and picture callbacks here are what start the next screen.
        return false;
    }
}
