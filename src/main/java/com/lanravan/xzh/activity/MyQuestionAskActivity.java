/*
 * Lets the user post a follow-up comment on an existing question whose id comes from the "askid"
 * extra. The commit button hides the keyboard, checks that the message is non-empty, and sends it
 * with the login token and user name as a NewQuestionAdditional request. A RETURN_FLAG of "0"
 * closes the screen, and anything else toasts a failure. The back button finishes the activity and
 * also hides the keyboard.
 */
package com.lanravan.xzh.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.lanravan.xzh.R;
import com.lanravan.xzh.chat.SGWConnectionManager;
import com.lanravan.xzh.utils.LogUtils;
import com.lanravan.xzh.utils.T;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.HttpParams;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 提交追加咨询问题
 *
 */
public class MyQuestionAskActivity extends AppCompatActivity {

    @Bind(R.id.back)
    ImageView mBack;
    @Bind(R.id.tv_title)
    TextView mTvTitle;
    @Bind(R.id.et_msg)
    EditText mEtMsg;
    @Bind(R.id.btn_commit)
    Button mBtnCommit;
    private int mAskid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_question_ask);
        ButterKnife.bind(this);
        Intent intent = getIntent();
        // Defaults to 0 when the extra is missing. The value is sent unchanged as QUESTIONID.
        mAskid = intent.getIntExtra("askid", 0);
        mTvTitle.setText("提出咨询问题");
    }

    /**
     * Hides the soft keyboard using the window token of the given view. Any view attached to this
     * window works, here the clicked one.
     */
    public void hide_keyboard_from(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(INPUT_METHOD_SERVICE);
        // getSystemService may return null, and in that case nothing is hidden.
        if (imm != null) {
            LogUtils.sys("qqqqqqq=== ");
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @OnClick({R.id.back, R.id.btn_commit})
    public void onClick(View view) {
        // A single handler serves both bound ids. Any other id falls through the switch with no
        // effect.
        switch (view.getId()) {
            case R.id.back:
                finish();
                hide_keyboard_from(getApplicationContext(), view);
                break;
            case R.id.btn_commit:
                hide_keyboard_from(getApplicationContext(), view);
                String name = SGWConnectionManager.getLoginInfo().getName();
                SGWConnectionManager.getLoginInfo().getUserId();
                String token = SGWConnectionManager.getLoginInfo().getToken();
                String comment = mEtMsg.getText().toString();
                // An empty message never reaches the server, and the user gets a toast instead.
                // Whitespace such as " " is not empty and is sent.
                if (comment != null && !"".equals(comment)) {
                    HttpParams params = new HttpParams();
                    params.put("token", token);
                    params.put("QUESTIONID", mAskid);
                    params.put("USERNAME", name);
                    params.put("COMMENT", comment);
                    params.put("INTERFACE_NAME", "NewQuestionAdditional");
                    OkGo.get("http://server.example:7788/xzhweb/XZH2Controller/getApiInformation")
                            .tag(this)
                            .params(params)
                            .execute(new StringCallback() {
                                @Override
                                public void onSuccess(String data, Call call, Response response) {
                                    // The reply is read as raw JSON rather than a bean, and only
                                    // RETURN_FLAG is inspected.
                                    try {
                                        JSONObject jsonObject = new JSONObject(data);
                                        // getString throws JSONException when RETURN_FLAG is
                                        // absent. The catch turns that into the same failure toast
                                        // as a non-"0" flag.
                                        if (jsonObject.getString("RETURN_FLAG").equals("0")) {
                                            T.showShort(getApplicationContext(), "提交成功");
                                            // Finishing returns to MyQuestionDetailActivity, whose
                                            // onRestart reloads the question so the new follow-up
                                            // appears.
                                            finish();
                                        } else {
                                            T.showShort(getApplicationContext(), "提交失败");
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        T.showShort(getApplicationContext(), "提交失败");
                                    }
                                }
                            });
                } else {
                    T.showShort(getApplicationContext(), "请输入内容");
                }
                break;
        }
    }
}
