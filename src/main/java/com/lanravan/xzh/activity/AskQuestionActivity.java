/*
 * Lets a logged-in user type a consultation question and submit it for the service type passed in
 * the intent. A tap on commit checks the login info and the text, then sends the user name,
 * company id, SERVETYPE and the question as AddNewQuestion. A RETURN_FLAG of "0" posts a refresh
 * event and closes the screen. The request is tagged with the activity, so onDestroy cancels it if
 * the user leaves first.
 */
package com.lanravan.xzh.activity;

import android.content.Context;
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
import com.lanravan.xzh.bean.MessageEvent;
import com.lanravan.xzh.chat.SGWConnectionManager;
import com.lanravan.xzh.utils.LogUtils;
import com.lanravan.xzh.utils.T;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.HttpParams;

import okhttp3.Call;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class AskQuestionActivity extends AppCompatActivity {

    /**
     * Service type from the SERVETYPE extra; it is 0 when the intent carries none.
     */
    private int mServetype;
    private String mToken;

    @Bind(R.id.back)
    ImageView mBack;
    @Bind(R.id.tv_title)
    TextView mTvTitle;
    @Bind(R.id.et_msg)
    EditText mEtMsg;
    @Bind(R.id.btn_commit)
    Button mBtnCommit;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ask_question);
        ButterKnife.bind(this);
        mTvTitle.setText("提出咨询问题");
        mServetype = getIntent().getIntExtra("SERVETYPE", 0);


    }

    @Override
    protected void onDestroy() {
        // Drops a pending submission when the activity goes away, so its callback cannot toast or
        // post after destruction.
        OkGo.getInstance().cancelTag(this);
        super.onDestroy();
    }
    public void hide_keyboard_from(Context context, View input) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);

        if (imm != null) {
            LogUtils.sys("qqqqqqq=== " );
            imm.hideSoftInputFromWindow(input.getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS); //隐藏键盘
        }
    }
    @OnClick({R.id.back, R.id.btn_commit})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_commit:
                hide_keyboard_from(getApplicationContext(),view);
                // Without login info the user is told to log in again and the screen closes; break
                // skips the submission.
                if (SGWConnectionManager.getLoginInfo() == null) {
                    T.showShort(getApplicationContext(), "请重新登录");
                    finish();
                    break;
                }
                // Token, name and company id are read on each tap, so a new login between taps is
                // picked up.
                mToken = SGWConnectionManager.getLoginInfo().getToken();
                String name = SGWConnectionManager.getLoginInfo().getName();
                String companyId = SGWConnectionManager.getLoginInfo().getCompanyId();
                String s = mEtMsg.getText().toString();
                // Only the empty string is rejected; text made only of spaces is sent as it is.
                if (s == null || "".equals(s)) {
                    T.showShort(getApplicationContext(), "请输入内容");
                } else {
                    HttpParams params = new HttpParams();
                    params.put("token", mToken);
                    params.put("USERNAME", name);
                    params.put("ORGID", companyId);
                    params.put("SERVETYPE", mServetype);
                    params.put("ASKINFO", s);
                    params.put("INTERFACE_NAME", "AddNewQuestion");
                    OkGo.<String>get("http://api.example:7788/xzhweb/XZH2Controller/getApiInformation")
                            .tag(this)
                            .params(params)
                            .execute(new StringCallback() {
                                @Override
                                public void onSuccess(String s, Call call, Response response) {
                                    try {
                                        JSONObject object = new JSONObject(s);
                                        // getString throws JSONException when RETURN_FLAG is
                                        // missing, which lands in the catch below and reports
                                        // failure.
                                        String status = object.getString("RETURN_FLAG");

                                        if (status.equals("0")) {
                                            T.showShort(getApplicationContext(), "提交成功");
                                            // The event is posted on the default EventBus before
                                            // finish and reaches any subscriber registered for
                                            // MessageEvent.
                                            EventBus.getDefault().post(new MessageEvent("onfreshMain"));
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
                }
                break;
            case R.id.back:
                // finish does not stop this method, so the keyboard is still hidden afterwards.
                finish();
                hide_keyboard_from(getApplicationContext(),view);
                break;
        }
    }
}
