/*
 * Edits one personal-info value, starting from the content extra. The updContentName extra picks
 * the field: address, signName, or telephone for anything else. doOnCreate sets the title, input
 * type and a length limit that textWatcher enforces. The toolbar's done text runs onClick, which
 * validates the input and, only when it differs from the starting value, sends it through
 * SGWContactManager on a background task. On result code "0" the new text goes back to the caller
 * as the updValue extra with RESULT_OK.
 */
package com.lanravan.xzh.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lanravan.xzh.R;
import com.lanravan.xzh.chat.SGWContactManager;
import com.lanravan.xzh.chat.bean.SGWPersonalInfo;
import com.lanravan.xzh.chat.exception.SGWWebException;
import com.lanravan.xzh.common.SafeAsyncTask;
import com.lanravan.xzh.utils.StringUtil;

public class UpdPersonalInfoActivity extends BaseActivity {

    //toolbar标题
    private Toolbar mToolbar;
    private TextView mTitle;
    private TextView mNext;

    /**
     * Field being edited, read from the updContentName extra; any value other than address or
     * signName is treated as telephone.
     */
    private String updColumnName;
    private String initValue;   // 初始值
    private EditText contentEditText;

    /**
     * Holds -1 until doOnCreate sets 30 or 13; every branch there assigns a positive value.
     */
    private int maxLength = -1;
    private String errorMessage = "最多输入@maxLength个文字";


    @Override
    protected int getContentViewId() {
        return R.layout.activity_upd_personal_info;
    }

    private void initToolbar(){
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mTitle = (TextView) findViewById(R.id.toolbar_title);
        mNext = (TextView) findViewById(R.id.toolbar_right_title);
        mToolbar.setTitle("");
        setSupportActionBar(mToolbar);

        mToolbar.setNavigationIcon(R.drawable.return_btn);
        mNext.setText(R.string.contact_remark_activity_done);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // Done is a TextView on the right of the toolbar, not a menu item, so clicks go through
        // this listener.
        mNext.setOnClickListener(onClick);
    }

    private View.OnClickListener onClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            String inputData = UpdPersonalInfoActivity.this.contentEditText.getText().toString();
            // The telephone check needs a leading 0, 2 or 3 more digits, a hyphen, then 7 or 8
            // digits. "010-12345678" passes at 12 characters; the longest valid form, 1+3+1+8, is
            // exactly the 13-character limit.
            if("telephone".equals(updColumnName)){
                if(inputData.matches("[0][0-9]{2,3}[-][0-9]{7,8}") ){
                    // 输入数据不同时才进行修改操作
                    if(!initValue.equals(inputData)){
                        // The checked text is passed as params[0]. If the input is unchanged, the
                        // screen closes instead and no result is set.
                        addAsyncTask(new SafeAsyncTask<String, Void, String>() {
                            @Override
                            protected String doInBackground(String... params) throws Exception {
                                SGWPersonalInfo personalInfo = new SGWPersonalInfo();

                                // Only the telephone is set on an otherwise empty personal-info
                                // object.
                                personalInfo.setTelephone(params[0]);

                                String response = SGWContactManager.getInstance().modifyPersonalInfo(personalInfo);
                                return response;
                            }
                            @Override
                            protected void onSuccess(String resultCode) throws Exception {
                                super.onSuccess(resultCode);
                                // The extra is read again from the field when the reply arrives,
                                // not taken from the value that was sent.
                                if("0".equals(resultCode)){
                                    Intent intent = new Intent();
                                    intent.putExtra("updValue",UpdPersonalInfoActivity.this.contentEditText.getText().toString());
                                    setResult(RESULT_OK,intent);
                                    finish();
                                    Toast.makeText(getApplicationContext(),R.string.upd_personal_info_success,Toast.LENGTH_LONG).show();
                                } else if("1001010".equals(resultCode)) {
                                    Toast.makeText(getApplicationContext(), R.string.relogin_msg, Toast.LENGTH_LONG).show();
                                } else {
                                    Toast.makeText(getApplicationContext(),R.string.resultCode_1001111,Toast.LENGTH_LONG).show();
                                }
                            }
                            @Override
                            protected void onException(Exception e) {
                                if(e instanceof SGWWebException
                                        && SGWWebException.Error.NETWORK_ERROR== ((SGWWebException) e).getErrorType()) {
                                    Toast.makeText(getApplicationContext(), R.string.network_not_available, Toast.LENGTH_LONG).show();
                                } else {
                                    super.onException(e);
                                }
                            }
                        }, inputData);
                    }else{
                        finish();
                    }

                }else{
                    Toast.makeText(getApplicationContext(),R.string.telephoneNumberWrongTips,Toast.LENGTH_LONG).show();
                }
            }else{
                // Address and signature are rejected if they contain any semicolon, before they
                // are compared with the starting value.
                if(inputData.contains(";")){
                    Toast.makeText(getApplicationContext(),R.string.semicolonNoTips,Toast.LENGTH_LONG).show();
                }else{
                    // 输入数据不同时才进行修改操作
                    if(!initValue.equals(inputData)){
                        addAsyncTask(new SafeAsyncTask<String, Void, String>() {
                            @Override
                            protected String doInBackground(String... params) throws Exception {
                                SGWPersonalInfo personalInfo = new SGWPersonalInfo();

                                // updColumnName decides which single field is filled, matching the
                                // address and signName branches in doOnCreate.
                                if ("address".equals(updColumnName)) {
                                    personalInfo.setAddress(params[0]);
                                } else if("signName".equals(updColumnName)) {
                                    personalInfo.setSignName(params[0]);
                                }

                                String response = SGWContactManager.getInstance().modifyPersonalInfo(personalInfo);
                                return response;
                            }
                            @Override
                            protected void onSuccess(String resultCode) throws Exception {
                                super.onSuccess(resultCode);
                                if("0".equals(resultCode)){
                                    Intent intent = new Intent();
                                    intent.putExtra("updValue",UpdPersonalInfoActivity.this.contentEditText.getText().toString());
                                    setResult(RESULT_OK,intent);
                                    finish();
                                    Toast.makeText(getApplicationContext(),R.string.upd_personal_info_success,Toast.LENGTH_LONG).show();
                                } else if("1001010".equals(resultCode)) {
                                    Toast.makeText(getApplicationContext(), R.string.relogin_msg, Toast.LENGTH_LONG).show();
                                } else {
                                    Toast.makeText(getApplicationContext(),R.string.resultCode_1001111,Toast.LENGTH_LONG).show();
                                }
                            }
                            @Override
                            protected void onException(Exception e) {
                                if(e instanceof SGWWebException
                                        && SGWWebException.Error.NETWORK_ERROR== ((SGWWebException) e).getErrorType()) {
                                    Toast.makeText(getApplicationContext(), R.string.network_not_available, Toast.LENGTH_LONG).show();
                                } else {
                                    super.onException(e);
                                }
                            }
                        }, inputData);
                    }else{
                        finish();
                    }
                }
            }
        }
    };

    @Override
    protected void doOnCreate(Bundle savedInstanceState) {
        super.doOnCreate(savedInstanceState);
        initToolbar();

        Intent intent = getIntent();
        // 获取初始值
        initValue = StringUtil.nvl(intent.getStringExtra("content"));

        contentEditText = (EditText) findViewById(R.id.upd_content_id);
        contentEditText.setText(initValue);
        // The cursor is placed after the starting text, so typing continues at its end.
        contentEditText.setSelection(initValue.length());

        // With no updContentName extra, or an unknown one, the else branch sets up the telephone
        // form.
        updColumnName = intent.getStringExtra("updContentName");
        if("address".equals(updColumnName)){
            mTitle.setText(R.string.address);
            maxLength = 30;
        }else if("signName".equals(updColumnName)){
            mTitle.setText(R.string.signName);
            maxLength = 30;
        }else{
            mTitle.setText(R.string.telephone);
            // The phone input type brings up a dialing keypad; the regex in onClick still checks
            // the format.
            contentEditText.setInputType(InputType.TYPE_CLASS_PHONE);

            maxLength = 13;
            TextView textView = (TextView) findViewById(R.id.txt_tips);
            // txt_tips is made visible only for the telephone form.
            textView.setVisibility(View.VISIBLE);
	        errorMessage = "最多可以输入13个字符";
        }

        // maxLength is positive after every branch above, so the watcher is always attached.
        if(maxLength > 0){
            contentEditText.addTextChangedListener(textWatcher);
        }
    }

    private TextWatcher textWatcher = new TextWatcher() {
        private CharSequence temp;
        private int selectionStart;
        private int selectionEnd;

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
            // temp keeps the sequence passed before the change; afterTextChanged compares its
            // length against maxLength.
            temp = s;
        }
        @Override
        public void afterTextChanged(Editable text) {
            selectionStart = contentEditText.getSelectionStart();
            selectionEnd = contentEditText.getSelectionEnd();
            // Over the limit, the character before the cursor is deleted along with any selection,
            // and the cursor moves back by one. Typing a 31st address character at the end, with
            // the cursor at 31, deletes the range 30 to 31 and leaves the cursor at 30.
            if (temp.length() > maxLength) {
                String msg = errorMessage.replaceAll("@maxLength", String.valueOf(maxLength));
                Toast.makeText(getApplicationContext(),msg, Toast.LENGTH_SHORT).show();
                text.delete(selectionStart -1, selectionEnd);
                int tempSelection = selectionStart - 1;
                // setText runs this watcher again. After a single extra character the text is back
                // at the limit, so the repeated check does nothing.
                contentEditText.setText(text);
                contentEditText.setSelection(tempSelection);
            }
        }
    };

}
