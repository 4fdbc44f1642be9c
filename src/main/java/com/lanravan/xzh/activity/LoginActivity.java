/*
 * Runs the login screen: it restores saved credentials and the matching cached portrait, keeps
 * each field's icons and text style in step with typing and focus, and on login runs the web login
 * in a background task. doAfterLogin then branches on the LoginResult: it shows an error, offers
 * an optional or forced update, or connects the IM client with the returned token, saves the
 * credentials and opens NewsMainActivity. The update path downloads the APK on a worker thread to
 * a temporary file and renames it when the download completes. mHandler moves progress and
 * completion back to the UI, and installApk checks the signature before handing the file to the
 * system installer. The download thread, handler and dialogs share cancelUpdate, progress,
 * mSavePath, mUpdateApkFileName and needExitOnUpdateCanceled.
 */
package com.lanravan.xzh.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lanravan.xzh.R;
import com.lanravan.xzh.cache.EmailContactCache;
import com.lanravan.xzh.chat.SGWChat;
import com.lanravan.xzh.chat.SGWChatDB;
import com.lanravan.xzh.chat.SGWChatOptions;
import com.lanravan.xzh.chat.SGWConnectionManager;
import com.lanravan.xzh.chat.SGWConnectionManager.LoginResult;
import com.lanravan.xzh.chat.SGWPortraitManager;
import com.lanravan.xzh.chat.bean.SGWUser;
import com.lanravan.xzh.chat.exception.SGWWebException;
import com.lanravan.xzh.chat.log.SGWLog;
import com.lanravan.xzh.common.ActivityManager;
import com.lanravan.xzh.common.SafeAsyncTask;
import com.lanravan.xzh.definedview.CircularImageView;
import com.lanravan.xzh.utils.DensityUtil;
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
import java.util.Arrays;

public class LoginActivity extends BaseActivity {

    /* 下载中 */
    private static final int DOWNLOAD = 1;
    /* 下载结束 */
    private static final int DOWNLOAD_FINISH = 2;
    /* 更新的apk的保存路径 */
    private String mSavePath;
    /* 更新的apk文件的名字 */
    private String mUpdateApkFileName;
    /* 记录进度条数量 */
    private int progress;
    /* 是否取消更新 */
    private boolean cancelUpdate = false;
    /**
     * True only on the forced-upgrade path; it decides whether a cancelled download or a signature
     * mismatch exits the app or falls back to continueLogin.
     */
    private boolean needExitOnUpdateCanceled = false;

    private CircularImageView mHeadPortrait;
    private TextView findPwd;
    private Button loginBtn;
    private EditText loginet;
    private EditText pwdet;
    private TextView mTvRegist;
    private ProgressBar mProgress;
    private Dialog mDownloadDialog;
    /**
     * True while the password is masked; clearImageBound reads it to pick the pw_hide or pw_show
     * icon, and pwdetOnTouch flips it.
     */
    private boolean hide;
    /**
     * Captured when the login button is clicked, so connect's onSuccess saves exactly the values
     * that were sent, even if the fields are edited while the request runs.
     */
    private String loginId;
    private String pwd;

    private final int colorWhite = 190;
    /**
     * Shown on login click; each failure branch dismisses it, it stays visible while the IM client
     * connects, and doOnDestroy dismisses it after the success path calls finish.
     */
    private ProgressDialog pd;

    @Override
    protected void doOnCreate(Bundle savedInstanceState) {
        super.doOnCreate(savedInstanceState);
        // Must be set before initView, because clearImageBound, called at the end of initView,
        // reads it to choose the password icon.
        hide = true;
        initView();
        findPwd.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LoginActivity.this, WebviewActivity.class);
                Bundle bundle = new Bundle();
                // The password-recovery page URL is the base Url string with the recovery path
                // appended; request code 1 is matched in onActivityResult to clear the stale
                // password.
                bundle.putString("webview", getResources().getString(R.string.Url) + getResources().getString(R.string.login_mima_url));
                bundle.putString("type", "3");
                intent.putExtras(bundle);
                startActivityForResult(intent, 1);
            }
        });
        mTvRegist.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), RegistActivity.class);
                startActivity(intent);
            }
        });
        // Listeners are attached only after initView has filled the fields, so the prefilled
        // setText calls do not fire these watchers or focus listeners.
        loginet.addTextChangedListener(phoneChanged);
        pwdet.addTextChangedListener(tbxTextChanged);
        loginet.setOnFocusChangeListener(loginIdFocusChanged);
        pwdet.setOnFocusChangeListener(pwdFocusChanged);
        loginet.setOnTouchListener(loginetOnTouch);
        pwdet.setOnTouchListener(pwdetOnTouch);
        loginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(getCurrentFocus().getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
                //判断网络链接
                if (!SGWConnectionManager.isNetworkConnected()) {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.network_not_available), Toast.LENGTH_SHORT).show();
                } else {


                    // The login id is trimmed but the password is not, so spaces typed around a
                    // password are sent as they are.
                    loginId = loginet.getText().toString().trim();
                    pwd = pwdet.getText().toString();
                    pd = ProgressDialog.show(LoginActivity.this, null, "正在登录，请稍后......");
                    // The array passed as the last argument supplies params: index 0 is the
                    // company id, 1 the login id, 2 the password, in the order loginWeb receives
                    // them.
                    addAsyncTask(new SafeAsyncTask<String, Void, LoginResult>() {

                        @Override
                        protected LoginResult doInBackground(String... params) throws Exception {
                            String loginUrl = getApplicationContext().getResources().getString(R.string.Url) + getApplicationContext().getResources().getString(R.string.loginUrl);
                            LoginResult loginResult = SGWConnectionManager.loginWeb(loginUrl, params[0], params[1], params[2]);
                            // Chat backgrounds are prepared only when loginWeb has left a current
                            // user id set, which lets failed logins skip this work.
                            if (SGWConnectionManager.getCurrentUserId() != null) {
                                SGWChatOptions.getInstance().prepareChatBackgrounds(getApplicationContext());
                            }
                            return  loginResult;
                        }

                        @Override
                        protected void onSuccess(LoginResult loginResult) throws Exception {
                            // doAfterLogin owns dismissing pd on every branch except plain
                            // success, where the dialog stays up until the IM connect finishes.
                            doAfterLogin(loginResult);

                        }

                        @Override
                        protected void onException(Exception e) {
                            pd.dismiss();
                            SGWLog.d("Login failed.", e);
                            // An SGWWebException shows the 1001002 message; any other exception
                            // shows the generic 1001111 message.
                            if (e instanceof SGWWebException) {
                                Toast.makeText(getApplicationContext(), getResources().getString(R.string.resultCode_1001002), Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(getApplicationContext(), getResources().getString(R.string.resultCode_1001111), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }, new String[]{getApplicationContext().getResources().getString(R.string.companyId), loginId, pwd});
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int arg0, int arg1, Intent arg2) {
        super.onActivityResult(arg0, arg1, arg2);
        // Any result code other than 0 (RESULT_CANCELED) counts; for request 1, the recovery page,
        // the saved password may now be outdated, so it is cleared.
        if (arg1 != 0) {
            switch (arg0) {
                case 1:
                    pwdet.setText("");
                    break;

                default:
                    break;
            }

        }

    }


    @Override
    protected void doOnDestroy() {
        super.doOnDestroy();

        if (pd != null) {
            pd.dismiss();
        }
    }

    @Override
    protected boolean ifCancelAsyncTaskOnDestroy() {
        return false;
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_login;
    }

    private void initView() {
        mHeadPortrait = (CircularImageView) this.findViewById(R.id.login_head_portrait);
        findPwd = (TextView) findViewById(R.id.tvFindPwd);
        mTvRegist = (TextView) findViewById(R.id.tv_regist);
        loginBtn = (Button) this.findViewById(R.id.btnComplete);
        loginet = (EditText) this.findViewById(R.id.etLoginId);
        pwdet = (EditText) this.findViewById(R.id.etPwd);
        // Prefills from saved preferences; because the watchers are not attached yet, the portrait
        // lookup below repeats phoneChanged's work by hand.
        loginet.setText(SharedPreferencesUtil.getSavedLoginId());
        pwdet.setText(SharedPreferencesUtil.getSavedPassword());
        if (!loginet.getText().toString().isEmpty()) {
            // The lookup matches the trimmed text as a user id or phone in the local chat DB; when
            // no user is found the layout's default image stays.
            SGWUser user = SGWChatDB.getInstance().getUserorPhone(loginet.getText().toString().trim());
            if (user != null) {
                mHeadPortrait.setImageBitmap(SGWPortraitManager.getInstance().getCachedPortrait(user.getUserId(), LoginActivity.this.getResources(), R.drawable.chat_list_ico_default_ava, SGWPortraitManager.PortraitType.person));
            }
        }
        // Focus is requested before loginIdFocusChanged is attached, so the focused text style is
        // not applied here.
        loginet.requestFocus();

        clearImageBound();
    }

    /**
     * Sets each field's left icon and a right-side action icon: the delete cross only when the
     * login id is non-empty, and the eye icon matching hide only when the password is non-empty.
     * These right-edge icons are the areas the touch listeners hit-test.
     */
    private void clearImageBound() {
        if (loginet.length() > 0) {
            loginet.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.login_ico_account),
                    null, getResources().getDrawable(R.drawable.login_label_delete), null);
        } else {
            loginet.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.login_ico_account), null,
                    null, null);
        }
        if (pwdet.length() > 0) {
            if (hide) {
                pwdet.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.login_ico_code),
                        null, getResources().getDrawable(R.drawable.pw_hide), null);
            } else {
                pwdet.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.login_ico_code),
                        null, getResources().getDrawable(R.drawable.pw_show), null);
            }

        } else {
            pwdet.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.login_ico_code), null,
                    null, null);

        }
        // Every call applies equal 10dp padding on all four sides to both fields.
        int interval = DensityUtil.dip2px(this, 10.0F);

        loginet.setPadding(interval, interval, interval, interval);
        pwdet.setPadding(interval, interval, interval, interval);
    }


    private void loginBtnStyle() {
        if (loginet.length() > 0 && pwdet.length() > 0) {
            loginBtn.setEnabled(true);
            loginBtn.setBackgroundResource(R.drawable.rounded_rectangle_btn_blue);

        } else {
            loginBtn.setEnabled(false);
            loginBtn.setBackgroundResource(R.drawable.rounded_rectangle_btn_white);
        }
    }

    /**
     * Password watcher: it only refreshes icons, so the eye icon appears on the first character
     * and disappears when the field is emptied.
     */
    private TextWatcher tbxTextChanged = new TextWatcher() {
        @Override
        public void afterTextChanged(Editable s) {
            clearImageBound();
        }

        @Override
        public void beforeTextChanged(CharSequence arg0, int arg1,
                                      int arg2, int arg3) {

        }

        @Override
        public void onTextChanged(CharSequence arg0, int arg1, int arg2,
                                  int arg3) {

        }
    };
    /**
     * Login-id watcher: afterTextChanged refreshes the icons and onTextChanged swaps the portrait.
     */
    private TextWatcher phoneChanged = new TextWatcher() {
        @Override
        public void afterTextChanged(Editable s) {
            clearImageBound();
        }

        @Override
        public void beforeTextChanged(CharSequence arg0, int arg1,
                                      int arg2, int arg3) {

        }

        @Override
        public void onTextChanged(CharSequence arg0, int arg1, int arg2,
                                  int arg3) {
            // Runs a DB lookup on every keystroke; a match shows that user's cached portrait,
            // otherwise the default avatar is restored so a previous user's face does not linger.
            SGWUser user = SGWChatDB.getInstance().getUserorPhone(loginet.getText().toString().trim());
            if (user != null) {
                mHeadPortrait.setImageBitmap(SGWPortraitManager.getInstance().getCachedPortrait(user.getUserId(), LoginActivity.this.getResources(), R.drawable.chat_list_ico_default_ava, SGWPortraitManager.PortraitType.person));
            } else {
                mHeadPortrait.setImageResource(R.drawable.chat_list_ico_default_ava);
            }
        }
    };

    /**
     * Focused field gets dark text at the 16 size, unfocused gets grey at the 14 size.
     */
    private View.OnFocusChangeListener loginIdFocusChanged = new View.OnFocusChangeListener() {

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus) {
                loginet.setTextColor(getResources().getColor(R.color.c_333333));
                // COMPLEX_UNIT_PX is used because getDimensionPixelSize already returns pixels;
                // another unit would scale the value a second time.
                loginet.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.text_size_16));
            } else {
                loginet.setTextColor(getResources().getColor(R.color.c_999999));
                loginet.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.text_size_14));
            }

        }
    };

    private View.OnFocusChangeListener pwdFocusChanged = new View.OnFocusChangeListener() {

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus) {
                pwdet.setTextColor(getResources().getColor(R.color.c_333333));
                pwdet.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.text_size_16));
            } else {
                pwdet.setTextColor(getResources().getColor(R.color.c_999999));
                pwdet.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.text_size_14));
            }
        }
    };

    private View.OnTouchListener loginetOnTouch = new View.OnTouchListener() {
        // Width in pixels of the hit zone at the right edge, where the delete icon sits.
        private final int i = 75;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            boolean returnFlag = false;
            switch (event.getAction()) {
                case MotionEvent.ACTION_UP: {
                    int curX = (int) event.getX();
                    // Example: a 600 px wide field clears only when the finger lifts at x above
                    // 525 and there is text to clear.
                    if (curX > v.getWidth() - i
                            && !TextUtils.isEmpty(loginet.getText())) {
                        loginet.setText("");
                        // Input type is set to TYPE_NULL for the forwarded event, so the
                        // EditText's own handling of the up event does not open the soft keyboard,
                        // and is then restored so later typing works.
                        final int cacheInputType = loginet.getInputType(); // backup
                        // the
                        // input
                        // type
                        loginet.setInputType(InputType.TYPE_NULL); // disable
                        // soft
                        // input
                        loginet.onTouchEvent(event); // call native handler
                        loginet.setInputType(cacheInputType); // restore input
                        // type
                        returnFlag = true;
                        break;
                    }

                }
                // ACTION_UP outside the icon zone falls through to here, as do all other actions;
                // returnFlag stays false so the EditText still handles the touch normally.
                default: {
                    v.performClick();
                }
            }

            return returnFlag;
        }
    };

    private View.OnTouchListener pwdetOnTouch = new View.OnTouchListener() {
        // Same 75 px right-edge zone, here covering the eye icon.
        private final int i = 75;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            boolean returnFlag = false;
            switch (event.getAction()) {
                case MotionEvent.ACTION_UP: {
                    int curX = (int) event.getX();
                    if (curX > v.getWidth() - i
                            && !TextUtils.isEmpty(pwdet.getText())) {
                        pwdet.getInputType();
                        pwdet.setInputType(InputType.TYPE_NULL); // disable
                        // soft
                        // input
                        pwdet.onTouchEvent(event); // call native handler
                        // Masked to visible: HideReturnsTransformationMethod shows plain text and
                        // the visible-password input type keeps suggestions off; the else branch
                        // restores masking. Each branch calls clearImageBound to swap the eye
                        // icon.
                        if (hide) {
                            pwdet.setTransformationMethod(HideReturnsTransformationMethod
                                    .getInstance());
                            pwdet.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);

                            hide = false;
                            clearImageBound();
                        } else {
                            pwdet.setTransformationMethod(PasswordTransformationMethod
                                    .getInstance());
                            pwdet.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                            hide = true;
                            clearImageBound();
                        }
                        // Changing the input type and transformation moves the cursor, so it is
                        // put back at the end of the text.
                        pwdet.setSelection(pwdet.getText().length());
                        returnFlag = true;
                        break;

                    }

                }
                default: {
                    v.performClick();
                }
            }
            return returnFlag;
        }
    };



    private void doAfterLogin(LoginResult loginResult) {
        // Forced upgrade: Yes downloads, No exits the app, and needExitOnUpdateCanceled makes a
        // cancelled download or a bad signature exit as well.
        if (LoginResult.ABORT_FORCE_UPGRADE == loginResult) {
            needExitOnUpdateCanceled = true;
            pd.dismiss();
            String display = getString(R.string.updateForceMsg);
            // Runs of whitespace collapse to one space, then every space becomes a line break:
            // "Fix crash\n\tfaster" becomes "Fix\ncrash\nfaster". A null description becomes empty
            // through nvl and adds nothing.
            String annotation = StringUtil.nvl(SGWConnectionManager.getLoginInfo().getUpdateDesc())
                    .replaceAll("\\s+", " ").replace(" ", "\n");
            if (annotation.length() > 0) {
                display += "\n" + annotation;
            }
            // show() returns the AlertDialog, so setCancelable(false) applies to the visible
            // dialog and Back cannot dismiss it without choosing.
            new AlertDialog.Builder(this).setTitle(getString(R.string.updateTitle)).setMessage(display)
                    .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int i) {
                            dialog.dismiss();
                            downloadApk();
                        }

                    }).setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    ActivityManager.getInstance().exitApp();
                }
            }).show().setCancelable(false);
        } else if (LoginResult.SUCCESS == loginResult || LoginResult.SUCCESS_OPTIONAL_UPGRADE == loginResult) {
            // Optional upgrade: No continues to the IM connect just as plain success does, Yes
            // downloads, and a cancelled download also continues because needExitOnUpdateCanceled
            // stays false.
            if (LoginResult.SUCCESS_OPTIONAL_UPGRADE == loginResult) {
                pd.dismiss();
                String display = getString(R.string.updateCommonMsg);
                String annotation = StringUtil.nvl(SGWConnectionManager.getLoginInfo().getUpdateDesc())
                        .replaceAll("\\s+", " ").replace(" ", "\n");
                if (annotation.length() > 0) {
                    display += "\n" + annotation;
                }
                new AlertDialog.Builder(this).setTitle(getString(R.string.updateTitle)).setMessage(display)
                        .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int i) {
                                dialog.dismiss();
                                downloadApk();
                            }
                        }).setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        continueLogin();
                    }
                }).show().setCancelable(false);
            } else {
                continueLogin();
            }
        } else {
            // Each known failure code maps to its own string; a result matching none of them
            // leaves content null, and only the dialog is dismissed.
            pd.dismiss();
            String content = null;
            if (LoginResult.FAILED_PARAM_PARSE_ERROR == loginResult) {
                content = getResources().getString(R.string.resultCode_1001001);
            } else if (LoginResult.FAILED_PARAM_ERROR == loginResult) {
                content = getResources().getString(R.string.resultCode_1001002);
            } else if (LoginResult.FAILED_PASSWORD_ERROR == loginResult) {
                content = getResources().getString(R.string.resultCode_1001003);
            } else if (LoginResult.FAILED_USER_NOT_EXIST == loginResult) {
                content = getResources().getString(R.string.resultCode_1001004);
            } else if (LoginResult.FAILED_FORBIDEN == loginResult) {
                content = getResources().getString(R.string.resultCode_1001005);
            } else if (LoginResult.FAILED_OTHER == loginResult) {
                content = getResources().getString(R.string.resultCode_1001111);
            } else if (LoginResult.FAILED_LOCK == loginResult) {
                content = getResources().getString(R.string.resultCode_1001113);
            } else if (LoginResult.FAILED_OTHER_MOBILE_PHONE_ACCOUNT_BOUND == loginResult) {
                content = getResources().getString(R.string.resultCode_1001118);
            }
            if (content != null) {
                Toast.makeText(getApplicationContext(), content, Toast.LENGTH_LONG).show();
            }
        }
    }

    private void continueLogin() {
        // The IM token comes from the login info that loginWeb stored during the background task.
        final String receiveImToken = SGWConnectionManager.getLoginInfo().getImToken();
        connect(receiveImToken);
    }

    /**
     * onTokenIncorrect and onError dismiss pd and show the generic message, leaving the user on
     * this screen to retry.
     */
    private void connect(String token) {
        RongIMClient.connect(token, new RongIMClient.ConnectCallback() {

            @Override
            public void onTokenIncorrect() {
                Log.d("LoginActivity", "--onTokenIncorrect");
                pd.dismiss();
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.resultCode_1001111), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(String userid) {
                Log.d("LoginActivity", "--onSuccess" + "---" + userid);
                // The expiry is now plus 86,400,000 ms, one day, and is saved with the credentials
                // that initView later reads back.
                long out = System.currentTimeMillis() + 1000 * 60 * 60 * 24;// 保存一天
                SharedPreferencesUtil.saveLoginIdAndPass(loginId, pwd, out);
                // Group info, the bound email and the email contact cache are set up before the
                // main screen opens; finish removes login from the back stack.
                SGWConnectionManager.getGroupInfo();
                SGWConnectionManager.initCurUserBundEmail();
                EmailContactCache.init();
                Intent intent = new Intent(LoginActivity.this, NewsMainActivity.class);
                startActivity(intent);
                finish();
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                Log.d("LoginActivity", "--onError" + errorCode);
                pd.dismiss();
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.resultCode_1001111), Toast.LENGTH_SHORT).show();
            }
        });

    }

    /**
     * 下载apk
     */
    private void downloadApk() {
        // Files live in an updateApk folder under the external cache dir; the name includes the
        // update version and package name, so an APK already fully downloaded for the same version
        // is installed without downloading again.
        mSavePath = getApplicationContext().getExternalCacheDir().getAbsolutePath() + "/updateApk";
        mUpdateApkFileName = "xiangzhanghui_update_" + SGWConnectionManager.getLoginInfo().getUpdateVersion() + getPackageName() + ".apk";
        File apkFile = new File(mSavePath, mUpdateApkFileName);
        if (apkFile.exists()) {
            installApk();
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.updating);
            final LayoutInflater inflater = LayoutInflater.from(this);
            View v = inflater.inflate(R.layout.softupdate_progress, null);
            mProgress = (ProgressBar) v.findViewById(R.id.update_progress);
            builder.setView(v);
            builder.setOnKeyListener(new DialogInterface.OnKeyListener() {

                @Override
                public boolean onKey(DialogInterface dialog, int keyCode,
                                     KeyEvent event) {
                    // Handles Back only on its first, non-repeated up event; it marks the update
                    // cancelled and deletes any file at the final APK path before exiting or
                    // continuing.
                    if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0 && event.getAction() == KeyEvent.ACTION_UP) {
                        cancelUpdate = true;
                        dialog.dismiss();
                        File dirFile = new File(mSavePath);
                        dirFile.mkdir();
                        // The filter keeps only the entry whose absolute path equals the final APK
                        // path, so other files in the folder are left alone.
                        File[] subFiles = dirFile.listFiles(new FileFilter() {

                            @Override
                            public boolean accept(File file) {
                                return file.getAbsolutePath().equals(
                                        apkFile.getAbsolutePath());
                            }
                        });
                        if (subFiles != null) {
                            for (File f : subFiles) {
                                f.delete();
                            }
                        }
                        if (needExitOnUpdateCanceled) {
                            ActivityManager.getInstance().exitApp();
                        } else {
                            continueLogin();
                        }
                    }
                    // Returning false leaves the key event to the dialog's default handling; with
                    // setCancelable(false) Back does not dismiss it on its own.
                    return false;
                }
            });
            mDownloadDialog = builder.create();
            mDownloadDialog.show();
            mDownloadDialog.setCancelable(false);
            // 更新文件初始化
            cancelUpdate = false;
            new DownloadApkThread().start();
        }
    }

    /**
     * Writes to a ".apk.bak" temporary file and renames it only after the download completes, so
     * the final name exists only for a full download, which is what downloadApk's exists check
     * relies on.
     */
    private class DownloadApkThread extends Thread {
        @Override
        public void run() {
            URL url;
            InputStream is = null;
            FileOutputStream fos = null;
            String updateTemApkFileName = "xiangzhanghui_update_" + SGWConnectionManager.getLoginInfo().getUpdateVersion() + getPackageName()
                    + ".apk.bak";
            File apkTemFile = new File(mSavePath, updateTemApkFileName);
            try {
                // The download URL is the file root URL, a slash, then the package path from the
                // login info.
                String downloadUrl = SGWChat.getWebUrlProvider().getFileRootUrl() + "/"
                        + SGWConnectionManager.getLoginInfo().getUpdatePakageUrl();
                url = new URL(downloadUrl);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.connect();
                int length = conn.getContentLength();
                is = conn.getInputStream();
                File file = new File(mSavePath);
                if (!file.exists()) {
                    file.mkdir();
                }
                fos = new FileOutputStream(apkTemFile);
                int count = 0;
                byte[] buf = new byte[1024];
                while (true) {
                    // A DOWNLOAD message is posted after every read, before the end check.
                    // Example: 512,000 of 1,024,000 bytes gives progress 50.
                    int numread = is.read(buf);
                    count += numread;
                    progress = (int) (((float) count / length) * 100);
                    // 更新进度
                    mHandler.sendEmptyMessage(DOWNLOAD);
                    if (numread <= 0) {
                        break;
                    }
                    fos.write(buf, 0, numread);
                    // Cancellation is checked after each buffer of up to 1024 bytes is written, so
                    // at most one more buffer lands after Back.
                    if (cancelUpdate) {
                        break;
                    }
                }
                // A cancel deletes the temp file; otherwise the rename gives it the final name and
                // DOWNLOAD_FINISH starts the install on the UI thread.
                if (cancelUpdate) {
                    apkTemFile.delete();
                } else {
                    apkTemFile.renameTo(new File(mSavePath, mUpdateApkFileName));
                    // 下载完成通知安装
                    mHandler.sendEmptyMessage(DOWNLOAD_FINISH);
                }
            } catch (MalformedURLException e) {
                // On URL or IO errors the temp file is deleted, so no partial .bak file remains.
                SGWLog.e("download apk failed.", e);
                apkTemFile.delete();
            } catch (IOException e) {
                SGWLog.e("download apk failed.", e);
                apkTemFile.delete();
            } finally {
                // Both streams are closed even after an error, and failures while closing are
                // ignored.
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException ex) {
                    }
                }
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException ex) {
                    }
                }
            }
        }
    }

    /**
     * Created with the activity on the main thread, so handleMessage runs on the main looper and
     * may touch the progress bar and dialog that the worker thread cannot.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case DOWNLOAD:
                    mProgress.setProgress(progress);
                    break;
                case DOWNLOAD_FINISH:
                    mDownloadDialog.dismiss();
                    installApk();// 安装APK文件
                    break;
            }
        }
    };

    /**
     * Three outcomes: a cancelled update deletes the file; a file whose signature differs from the
     * installed app is deleted and falls back to exit or continue; otherwise the installer is
     * launched.
     */
    private void installApk() {
        File apkfile = new File(mSavePath, mUpdateApkFileName);
        if (cancelUpdate) {
            apkfile.delete();
        } else if (apkfile.exists() && !isSignedAsInstalled(apkfile)) {
            SGWLog.e("update apk signature mismatch.", null);
            apkfile.delete();
            if (needExitOnUpdateCanceled) {
                ActivityManager.getInstance().exitApp();
            } else {
                continueLogin();
            }
        } else if (apkfile.exists()) {
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setDataAndType(Uri.parse("file://" + apkfile.toString()), "application/vnd.android.package-archive");
            startActivity(i);
            finish();
        }
    }

    /**
     * Returns false when the archive cannot be parsed, has no signatures, or names a different
     * package. Otherwise it compares the installed package's signature array with the archive's
     * element by element and in order, using Arrays.equals.
     */
    private boolean isSignedAsInstalled(File apk) {
        PackageManager pm = getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
        if (archive == null || archive.signatures == null || !getPackageName().equals(archive.packageName)) {
            return false;
        }
        try {
            PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            return installed.signatures != null && Arrays.equals(installed.signatures, archive.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
