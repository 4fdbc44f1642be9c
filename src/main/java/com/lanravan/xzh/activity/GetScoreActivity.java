/*
 * Rating screen: the user types an evaluation and picks a star level, and commit sends them with
 * the login token as a GET request. The isMyQuestion extra chooses which item is rated and which
 * INTERFACE_NAME the server receives. A reply whose RETURN_FLAG is 0 shows a success toast, posts
 * a refreshLv123Adapter event on the default EventBus and closes the screen; any other reply
 * leaves it open.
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
import com.lanravan.xzh.view.StarView;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.request.GetRequest;

import okhttp3.Call;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class GetScoreActivity extends AppCompatActivity {

    @Bind(R.id.back)
    ImageView mBack;
    @Bind(R.id.tv_title)
    TextView mTvTitle;
    @Bind(R.id.et_msg)
    EditText mEtMsg;
    @Bind(R.id.btn_commit)
    Button mBtnCommit;
    /**
     * Not bound by ButterKnife; it is looked up by hand in onCreate.
     */
    StarView mStarView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_get_score);
        // Binding must follow setContentView, since it looks the views up in the inflated layout.
        ButterKnife.bind(this);
        mTvTitle.setText("项目评价");
        mStarView = (StarView) findViewById(R.id.star_view);
        // Lets the user change the star level by tapping.
        mStarView.setCanSelected(true);
    }
    //隐藏软键盘
    public void hide_keyboard_from(Context context, View view) {
        // The keyboard is hidden for the window that holds the given view.
        InputMethodManager imm = (InputMethodManager) context.getSystemService(context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            LogUtils.sys("qqqqqqq=== ");
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
    @OnClick({R.id.btn_commit, R.id.back})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                hide_keyboard_from(getApplicationContext(), view);
                break;
            case R.id.btn_commit:
                hide_keyboard_from(getApplicationContext(), view);
                String token = SGWConnectionManager.getLoginInfo().getToken();
                String msg = mEtMsg.getText().toString();
                // Defaults to 0, which selects the service evaluation below.
                int isMyQuestion = getIntent().getIntExtra("isMyQuestion", 0);
                // Only an empty string is rejected; whitespace-only text is sent.
                if (msg == null || "".equals(msg)) {
                    T.showShort(getApplicationContext(), "请输入内容");
                } else {
                    HttpParams params = new HttpParams();
                    params.put("token", token);
                    params.put("EVALDETAIL", msg);
                    params.put("SERVEFLAG", mStarView.getLevel());
                    // 0 rates a service by REQUESTID via SetPerServeEvaluate; any other value
                    // rates a question by askid via SetAskEvaluate. A missing id extra is sent as
                    // 0.
                    if(isMyQuestion==0){
                        int requestid = getIntent().getIntExtra("REQUESTID", 0);
                        params.put("SERVEID", requestid);
                        params.put("INTERFACE_NAME", "SetPerServeEvaluate");
                    }else{
                        int askid = getIntent().getIntExtra("askid", 0);
                        params.put("QUESTIONID",askid);
                        params.put("INTERFACE_NAME", "SetAskEvaluate");
                    }
                    GetRequest request = OkGo.get("http://service.example:7788/xzhweb/XZH2Controller/getApiInformation");

                    request.params(params)
                            .execute(new StringCallback() {
                                @Override
                                public void onSuccess(String s, Call call, Response response) {
                                    try {
                                        JSONObject jsonObject = new JSONObject(s);
                                        // getString throws if RETURN_FLAG is absent, which lands
                                        // in the catch; only the exact string 0 counts as success.
                                        if (jsonObject.getString("RETURN_FLAG").equals("0")) {
                                            T.showShort(GetScoreActivity.this.getApplicationContext(), "评价成功");
                                            // Listeners elsewhere are told by this event name to
                                            // refresh before the screen closes.
                                            EventBus.getDefault().post(new MessageEvent("refreshLv123Adapter"));
                                            GetScoreActivity.this.finish();
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                }
                break;
        }
    }
}
