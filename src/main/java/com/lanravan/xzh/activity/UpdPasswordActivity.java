/*
 * Lets the logged-in user change the password. Two text watchers strip Chinese characters from the
 * new and confirm fields as the user types, and the toolbar's done item runs updPassword.
 * updPassword checks the fields locally, then posts the old and new passwords with the login token
 * on a background task. Result code "0" stores the new password in the saveLoginId preferences and
 * closes the screen; other codes and network errors only show a toast.
 */
package com.lanravan.xzh.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lanravan.xzh.R;
import com.lanravan.xzh.chat.SGWConnectionManager;
import com.lanravan.xzh.chat.bean.SGWLoginInfo;
import com.lanravan.xzh.chat.exception.SGWWebException;
import com.lanravan.xzh.chat.util.SGWHTTPUtil;
import com.lanravan.xzh.chat.util.SGWJSONUtil;
import com.lanravan.xzh.common.SafeAsyncTask;
import com.lanravan.xzh.utils.LogUtils;
import com.lanravan.xzh.utils.StringUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UpdPasswordActivity extends BaseActivity {

    //toolbar标题
    private Toolbar mToolbar;
    private TextView mTitle;
    private EditText oldPassWord;
    private EditText newPassWord;
    private EditText confirmPassWord;

    @Override
    protected int getContentViewId() {
        return R.layout.activity_upd_password;
    }

    @Override
    protected void doOnCreate(Bundle savedInstanceState) {
        super.doOnCreate(savedInstanceState);
        initToolbar();

        oldPassWord = (EditText) findViewById(R.id.oldPassword);
        newPassWord = (EditText) findViewById(R.id.newPassword);
        confirmPassWord = (EditText) findViewById(R.id.confirmPassword);

        // Only the new and confirm fields are filtered, so the old-password field still accepts a
        // current password that contains Chinese characters.
        newPassWord.addTextChangedListener(newPassWordtextWatcher);
        confirmPassWord.addTextChangedListener(confirmtextWatcher);

    }

    private void initToolbar(){
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mTitle = (TextView) findViewById(R.id.toolbar_title);
        // The empty default title keeps the toolbar from showing the activity label next to the
        // custom toolbar_title text.
        mToolbar.setTitle("");
        setSupportActionBar(mToolbar);
        mTitle.setText(R.string.updPassword);
        mToolbar.setNavigationIcon(R.drawable.return_btn);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The keyboard is closed with the clicked navigation view's window token before
                // the screen finishes.
                hide_keyboard_from(getApplicationContext(), view);
                finish();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.actionbar_updpassword_item, menu);
        return true;
    }

    /**
     * Removes Chinese characters from the new-password field as they are typed.
     */
    private TextWatcher newPassWordtextWatcher = new TextWatcher() {
        private int selectionStart;
        private int selectionEnd;

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }
        @Override
        public void afterTextChanged(Editable text) {
            selectionStart =newPassWord.getSelectionStart();
            selectionEnd =newPassWord.getSelectionEnd();
            // The character class covers the CJK ideograph block U+4E00 to U+9FA5; letters, digits
            // and symbols pass through.
            String regEx = "[\\u4e00-\\u9fa5]";
            Pattern p = Pattern.compile(regEx);
            Matcher m = p.matcher(text);
            if (m.find()) {//判断是否有中文字符
                // One call removes only the first match. The edit and setText change the text
                // again, which runs the watcher again and removes any remaining match. Typing
                // "ab中c" leaves "abc" with the cursor at 3.
                text.delete(m.start(), m.end());
                newPassWord.setText(text);
                // The cursor goes to the end, not back to where the character was removed.
                int tempSelection= newPassWord.getText().length();
                newPassWord.setSelection(tempSelection);//设置光标在最后
            }
        }
    };

    /**
     * Applies the same filtering to the confirmation field, so both fields are cleaned the same
     * way before they are compared.
     */
    private TextWatcher confirmtextWatcher = new TextWatcher() {
        private int selectionStart;
        private int selectionEnd;

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }
        @Override
        public void afterTextChanged(Editable text) {
            selectionStart =confirmPassWord.getSelectionStart();
            selectionEnd =confirmPassWord.getSelectionEnd();
            String regEx = "[\\u4e00-\\u9fa5]";
            Pattern p = Pattern.compile(regEx);
            Matcher m = p.matcher(text);
            if (m.find()) {//判断是否有中文字符
                text.delete(m.start(), m.end());
                confirmPassWord.setText(text);
                int tempSelection= confirmPassWord.getText().length();
                confirmPassWord.setSelection(tempSelection);//设置光标在最后
            }
        }
    };

    /**
     * The checks run in a fixed order and stop at the first failure, each with its own toast: old
     * password empty, new password empty, new password shorter than 6, longer than 16, then
     * confirmation unequal. A 5-character new password fails the minimum check; 6 to 16 characters
     * inclusive pass.
     */
    public void updPassword(){
        //修改密码
        hide_keyboard_from(getApplicationContext(),oldPassWord);
        // Passwords are used as typed, without trimming, so leading or trailing spaces count
        // toward the length and the comparison.
        String oldPassWordText = oldPassWord.getText().toString();
        String newPassWordText = newPassWord.getText().toString();

        if (StringUtil.isEmpty(oldPassWordText)) {
            Toast.makeText(this.getApplicationContext(),
                    R.string.oldPassword_null_err, Toast.LENGTH_LONG).show();
            return;
        }else if (StringUtil.isEmpty(newPassWordText)) {
            Toast.makeText(this.getApplicationContext(),
                    R.string.newPassword_null_err, Toast.LENGTH_LONG).show();
            return;
        }else if(newPassWordText.length()<6) {
            Toast.makeText(this.getApplicationContext(),
                    R.string.password_least_length_msg_min, Toast.LENGTH_LONG).show();
            return;
        }else if(newPassWordText.length()>16) {
            Toast.makeText(this.getApplicationContext(),
                    R.string.password_least_length_msg_max, Toast.LENGTH_LONG).show();
            return;
        }else if (!newPassWordText.equals(confirmPassWord.getText().toString())) {
            Toast.makeText(this.getApplicationContext(),
                    R.string.confirmPassword_not_equal_err, Toast.LENGTH_LONG).show();
            return;
        }else{
            // The old and new password strings passed after the task become params[0] and
            // params[1] in doInBackground, in that order.
            addAsyncTask(new SafeAsyncTask<String, Void, String>() {
                @Override
                protected String doInBackground(String... params) throws Exception {
                    SGWLoginInfo loginInfo = SGWConnectionManager.getLoginInfo();

                    // The host comes from the web server in the current login info.
                    String url = "http://" + loginInfo.getServerInfo().getWebServer()
                            + "/xzhweb/interface/modPaswd";

                    Map<String, Object> param = new HashMap<String, Object>();
                    param.put("token", loginInfo.getToken());
                    param.put("oldPaswd", params[0]);
                    param.put("newPaswd",params[1]);

                    String response = SGWHTTPUtil.postJSON(url, param);
                    // The response is read as a generic map, and only its resultCode string is
                    // passed on to onSuccess.
                    Map map = SGWJSONUtil.json2Obj(response, Map.class);
                    String rtnCode = (String) map.get("resultCode");

                    return rtnCode;
                }
                @Override
                protected void onSuccess(String resultCode) throws Exception {
                    super.onSuccess(resultCode);
                    // "0" means the password changed and "1001009" has its own message. Every
                    // other code gets the generic failure toast, and the screen stays open.
                    if ("0".equals(resultCode)) {
                        //同步本地存储的新密码
                        SharedPreferences sp = getSharedPreferences("saveLoginId", MODE_PRIVATE);
                        SharedPreferences.Editor editor = sp.edit();
                        // commit writes synchronously, so the stored password is updated before
                        // the activity finishes. The value is read again from the field, not taken
                        // from params.
                        editor.putString("password", newPassWord.getText().toString()).commit();
                        finish();
                        Toast.makeText(getApplicationContext(), R.string.upd_pass_success, Toast.LENGTH_LONG).show();
                    } else if ("1001009".equals(resultCode)) {
                        Toast.makeText(getApplicationContext(), R.string.web_rtn_err_1009, Toast.LENGTH_LONG).show();
                    }else {
                        Toast.makeText(getApplicationContext(), R.string.resultCode_1001111, Toast.LENGTH_LONG).show();
                    }
                }
                @Override
                protected void onException(Exception e) {
                    // Only network errors get the specific toast; all other errors go to
                    // SafeAsyncTask's default handling.
                    if(e instanceof SGWWebException
                            && SGWWebException.Error.NETWORK_ERROR== ((SGWWebException) e).getErrorType()) {
                        Toast.makeText(getApplicationContext(), R.string.network_not_available, Toast.LENGTH_LONG).show();
                    } else {
                        super.onException(e);
                    }
                }
            }, oldPassWordText,newPassWordText);
        }
    }

    // 关闭软键盘
    public void hide_keyboard_from(Context context, View view) {
        // The view must be attached to a window, because its window token identifies whose
        // keyboard to close.
        InputMethodManager imm = (InputMethodManager) context.getSystemService(INPUT_METHOD_SERVICE);
        if (imm != null) {
            LogUtils.sys("qqqqqqq=== ");
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch ((item.getItemId())) {
            case android.R.id.home:
                finish();
                return true;
            // The done item falls through the switch, and the method returns false after
            // updPassword has run.
            case R.id.updpassword_done:
                updPassword();
        }
        return false;
    }

}
