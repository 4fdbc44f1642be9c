/*
 * Shows one email attachment and downloads it over POP3 into a folder per user and per message
 * under the app's external cache, then opens it with a viewer picked by file type. doOnCreate
 * reads the intent extras and closes the screen if messageId or fileName would resolve outside
 * that folder. Otherwise it creates the folders and shows either the Open button (file already
 * present) or the download panel. A download click starts an animation and a background task that
 * calls EmailUtil.downLoadFile, which reports success through downloadComplete. The handler then
 * updates the views on the main thread, with message 1 for done and 2 for failed.
 */
package com.lanravan.xzh.activity;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanravan.xzh.R;
import com.lanravan.xzh.chat.SGWConnectionManager;
import com.lanravan.xzh.chat.exception.SGWWebException;
import com.lanravan.xzh.common.SafeAsyncTask;
import com.lanravan.xzh.dto.MyAuthenticator;
import com.lanravan.xzh.utils.EmailUtil;
import com.lanravan.xzh.utils.StringUtil;

import java.io.File;
import java.io.IOException;
import java.util.Properties;

import javax.mail.Session;

public class DownloadEmailAttachActivity extends BaseActivity implements View.OnClickListener {

    private RelativeLayout  layout;
    private ImageView       portrait, loading;
    private TextView        name, tip, mTitle;
    private Button          download, open;
    private String          filePath, email, password, messageId, fileName, emailHost;
    private int             attachIndex = 0, fileSize;
    /**
     * Created with the no-argument constructor during activity construction, so it is bound to the
     * main thread's Looper and handleMessage may touch views.
     */
    private Handler         handler     = new emailHandler();
    /**
     * Shared between the background task and downloadComplete: cleared before the download call,
     * set by the callback, and read after the call returns.
     */
    private boolean         downloaded;
    private AnimationDrawable animationDrawable;
    private LinearLayout    linearLayout;
    private Toolbar         mToolbar;

    @Override
    public void doOnCreate(Bundle savedInstanceState) {
        initToolbar();
        getExtraParam();
        // Must run before initFilePath, because that method creates directories named after
        // messageId and fileName.
        if (!isInsideDownloadDir()) {
            finish();
            return;
        }
        initFilePath();
        initView();
    }

    private boolean isInsideDownloadDir() {
        // Rebuilds the same base path initFilePath uses, so the check matches the folders that are
        // later created.
        File base = new File(this.getExternalCacheDir() + File.separator + "emailDownload"
                + File.separator + SGWConnectionManager.getCurrentUserId());
        // String.valueOf turns a missing extra into the text "null" instead of throwing here.
        File messageDir = new File(base, String.valueOf(messageId));
        File target = new File(messageDir, String.valueOf(fileName));
        try {
            String messageDirPath = messageDir.getCanonicalPath();
            // The trailing separator stops prefix matches on siblings: messageId "../77" under
            // base ".../emailDownload/7" resolves to ".../emailDownload/77", which starts with
            // ".../emailDownload/7" but not ".../emailDownload/7/", so it is rejected.
            return messageDirPath.startsWith(base.getCanonicalPath() + File.separator)
                    && target.getCanonicalPath().startsWith(messageDirPath + File.separator);
        } catch (IOException e) {
            // A path that cannot be resolved counts as outside, so the activity finishes.
            return false;
        }
    }

    private void initToolbar() {
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mTitle = (TextView) findViewById(R.id.toolbar_title);
        mToolbar.setTitle("");
        setSupportActionBar(mToolbar);
        mTitle.setText(R.string.filepreview);
        mToolbar.setNavigationIcon(R.drawable.return_btn);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * email, messageId and password must be present, since toString on a missing one throws
     * NullPointerException; the index is read under the key "attchIndex", and fileSize defaults to
     * 0 when absent.
     */
    public void getExtraParam() {
        Bundle bundle = getIntent().getExtras();
        email = bundle.getString("email").toString();

        messageId = bundle.getString("messageId").toString();
        password = bundle.getString("password").toString();
        attachIndex = bundle.getInt("attchIndex");
        fileName = bundle.getString("fileName");
        fileSize = bundle.getInt("fileSize");
        emailHost = bundle.getString("emailHost");
    }

    private void initView() {
        layout = (RelativeLayout) findViewById(R.id.filepreview_layout);
        portrait = (ImageView) findViewById(R.id.filepreview_portrait);
        portrait.setBackgroundResource(StringUtil.getEmailAttachPicId(fileName));
        name = (TextView) findViewById(R.id.filepreview_name);
        download = (Button) findViewById(R.id.filepreview_download);
        open = (Button) findViewById(R.id.filepreview_open);
        linearLayout = (LinearLayout) findViewById(R.id.filepreview_line);
        open.setText("打开");
        loading = (ImageView) findViewById(R.id.filepreview_loading);
        tip = (TextView) findViewById(R.id.filepreview_tip);
        name.setText(fileName);
        download.setOnClickListener(this);
        open.setOnClickListener(this);
        loading.setOnClickListener(this);
        tip.setOnClickListener(this);

        // A file left by an earlier download skips the download panel and goes straight to Open.
        if (isFileExists()) {
            layout.setVisibility(View.GONE);
        } else {
            open.setVisibility(View.GONE);
        }
    }

    private void initFilePath() {
        File mediaStorageDir = null;
        // mkdir creates only one level, so each level (base, user id, messageId) is created in
        // turn before the next is appended.
        filePath = this.getExternalCacheDir() + File.separator + "emailDownload";
        mediaStorageDir = new File(filePath);
        // 创建存储目录
        if (!mediaStorageDir.exists()) {
            mediaStorageDir.mkdir();
        }
        filePath += File.separator + SGWConnectionManager.getCurrentUserId();

        mediaStorageDir = new File(filePath);

        // 创建存储目录
        if (!mediaStorageDir.exists()) {
            mediaStorageDir.mkdir();
        }
        filePath += File.separator + messageId;

        mediaStorageDir = new File(filePath);

        // 创建存储目录
        if (!mediaStorageDir.exists()) {
            mediaStorageDir.mkdir();
        }
        // From here filePath names the attachment itself, used both as the download target and as
        // the file handed to viewers.
        filePath += File.separator + fileName;
    }

    private boolean isFileExists() {
        File file = new File(filePath);
        return file.exists();
    }

    /**
     * 下载文件
     */
    private void downloadFile() {
        // The params array is passed along, but doInBackground reads the activity fields directly.
        this.addAsyncTask(new SafeAsyncTask<String, Void, String>() {
            @Override
            protected String doInBackground(String... params) {
                String code = null;
                // When storage is not mounted, the task returns null and sends no handler message.
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {

                    try {
                        // 创建参数
                        Properties props = System.getProperties();

                        props.put("mail.store.protocol", "pop3");
                        props.put("mail.smtp.auth", "true");
                        props.put("mail.pop3.host", emailHost);
                        props.put("mail.smtp.host", emailHost);
                        // The authenticator supplies email and password when the POP3 store asks
                        // for credentials.
                        MyAuthenticator authenticator = new MyAuthenticator(email, password);

                        Session session = Session.getInstance(props, authenticator);

                        // Reset before each attempt so a success from an earlier download cannot
                        // hide a failure now.
                        downloaded = false;
                        EmailUtil.downLoadFile(session, filePath, messageId, attachIndex, DownloadEmailAttachActivity.this);
                        // downLoadFile only prints its errors, so a download that never reported
                        // completion has failed; the file it began is dropped.
                        if (!downloaded) {
                            // Removing the partial file keeps isFileExists from treating it as a
                            // finished download next time.
                            new File(filePath).delete();
                            handler.sendEmptyMessage(2);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        handler.sendEmptyMessage(2);
                    }
                }
                return code;
            }

            @Override
            protected void onPreExecute() throws Exception {
                super.onPreExecute();
            }

            @Override
            protected void onException(Exception e) {
                // Network failures get a specific toast; every other exception goes to the base
                // handling.
                if (e instanceof SGWWebException &&
                    SGWWebException.Error.NETWORK_ERROR == ((SGWWebException) e).getErrorType()) {
                    Toast.makeText(getApplicationContext(), R.string.network_not_available, Toast.LENGTH_LONG).show();
                } else {
                    super.onException(e);
                }
            }

            @Override
            protected void onSuccess(String result) throws Exception {
            }
        }, new String[]{email, password, filePath, messageId});
    }

    @Override
    public void onClick(View v) {
        // getFileType returns a code string that the open branch below maps to a viewer.
        String docType = StringUtil.getFileType(fileName);

        switch (v.getId()) {
            case R.id.filepreview_pause:
                animationDrawable.stop();
                linearLayout.setVisibility(View.GONE);
                download.setVisibility(View.VISIBLE);
                break;
            // animationDrawable is first assigned here; both handler cases stop it, so they depend
            // on a download having started.
            case R.id.filepreview_download:
                download.setVisibility(View.GONE);
                linearLayout.setVisibility(View.VISIBLE);
                loading.setBackgroundResource(R.drawable.loading);
                animationDrawable = (AnimationDrawable) loading.getBackground();
                animationDrawable.start();
                downloadFile();
                break;
            case R.id.filepreview_open:
                Intent returnIntent = null;
                // Codes "1" to "5" use FilePreviewActivity intent builders, and "6" or "7" open
                // ChatImageMessageInfoActivity with the path under "originalFilePath"; any other
                // code only shows a toast.
                if ("1".equals(docType)) {
                    returnIntent = FilePreviewActivity.getWordFileIntent(filePath);
                } else if ("2".equals(docType)) {
                    returnIntent = FilePreviewActivity.getExcelFileIntent(filePath);
                } else if ("3".equals(docType)) {
                    returnIntent = FilePreviewActivity.getPptFileIntent(filePath);
                } else if ("4".equals(docType)) {
                    returnIntent = FilePreviewActivity.getPdfFileIntent(filePath);
                } else if ("5".equals(docType)) {
                    returnIntent = FilePreviewActivity.getTextFileIntent(filePath, false);
                } else if ("6".equals(docType) || "7".equals(docType)) {
                    returnIntent = new Intent(this, ChatImageMessageInfoActivity.class);
                    Bundle bundles = new Bundle();
                    bundles.putString("originalFilePath", filePath);
                    returnIntent.putExtras(bundles);
                } else {
                    Toast.makeText(this, "没有找到打开该类型的应用！", Toast.LENGTH_LONG).show();
                }
                if (returnIntent != null) {
                    try {
                        // startActivity throws when no installed app handles the intent; the catch
                        // turns that into the same toast.
                        startActivity(returnIntent);
                    } catch (Exception e) {
                        Toast.makeText(this, "没有找到打开该类型的应用！", Toast.LENGTH_LONG).show();
                    }
                }

                break;
        }
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_filepreview;
    }

    /**
     * Passed as the context to EmailUtil.downLoadFile and called on the background thread; the
     * flag is set before posting so the check after downLoadFile returns sees success.
     */
    public void downloadComplete() {
        downloaded = true;
        Message msg = new Message();
        msg.what = 1;
        handler.sendMessage(msg);
    }

    /**
     * Case 1 hides the download panel and shows Open; case 2 hides the progress line and brings
     * back the download button for another try.
     */
    public final class emailHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    animationDrawable.stop();
                    layout.setVisibility(View.GONE);
                    open.setVisibility(View.VISIBLE);
                    Toast.makeText(DownloadEmailAttachActivity.this, "下载完成", Toast.LENGTH_LONG).show();
                    break;
                case 2:
                    animationDrawable.stop();
                    linearLayout.setVisibility(View.GONE);
                    download.setVisibility(View.VISIBLE);
                    Toast.makeText(DownloadEmailAttachActivity.this, "下载失败", Toast.LENGTH_LONG).show();
                    break;
            }
        }
    }
}
