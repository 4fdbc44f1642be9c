/*
 * Screen where the user types a title and a body for a service request and submits them. onCreate
 * binds the views, sets the heading and reads the ENTID extra into mEntid. Pressing commit
 * validates both fields, takes the token and phone number from the current login session, and
 * sends them with mEntid as parameters of a GET request. A response whose RETURN_FLAG is "0" shows
 * a success toast, posts a refreshMainServer event and closes the screen. Requests tagged with
 * this activity are cancelled in onDestroy.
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

public class CommitServerReqActivity extends AppCompatActivity {

    @Bind(R.id.back)
    ImageView mBack;
    @Bind(R.id.tv_title)
    TextView mTvTitle;
    @Bind(R.id.tv_ti)
    TextView mTvTi;
    @Bind(R.id.et_title)
    EditText mEtTitle;
    @Bind(R.id.et_msg)
    EditText mEtMsg;
    @Bind(R.id.btn_commit)
    Button mBtnCommit;
    /**
     * Filled on each commit from the login session, not at startup.
     */
    private String mToken;
    /**
     * Defaults to 0 when the launching intent carries no ENTID extra; it is sent as the ENTID
     * parameter.
     */
    private int mEntid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_commit_server_req);
        // Must come after setContentView so the bound ids exist in the inflated layout. The
        // setText below relies on mTvTitle being set here.
        ButterKnife.bind(this);
        mTvTitle.setText("提交服务请求");
        mEntid = getIntent().getIntExtra("ENTID", 0);

    }

    @Override
    protected void onDestroy() {
        // Cancels any request tagged with this activity, so a pending submit is dropped once the
        // screen goes away.
        OkGo.getInstance().cancelTag(this);
        super.onDestroy();
    }

    /**
     * HIDE_NOT_ALWAYS hides the keyboard unless it was forced open.
     */
    public void hide_keyboard_from(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            LogUtils.sys("qqqqqqq=== " );
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @OnClick({R.id.back, R.id.btn_commit})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                hide_keyboard_from(getApplicationContext(), view);
                break;
            case R.id.btn_commit:
                hide_keyboard_from(getApplicationContext(), view);

                // Trimming makes input of only spaces count as empty. For example, "   " becomes
                // "" and is rejected below.
                String wtitle = mEtTitle.getText().toString().trim();
                String content = mEtMsg.getText().toString().trim();
                // The title is checked before the content, so with both empty only the title
                // message appears and nothing is sent.
                if (wtitle == null || "".equals(wtitle)) {
                    T.showShort(this, "标题不能为空");
                    return;
                }
                if (content == null || "".equals(content)) {
                    T.showShort(this, "内容不能为空");
                    return;
                }

                // Token and phone number are read from the login session at the moment of the tap.
                mToken = SGWConnectionManager.getLoginInfo().getToken();
                String MOBILENO = SGWConnectionManager.getLoginInfo().getMobilephone1();

                HttpParams params = new HttpParams();
                params.put("token", mToken);
                params.put("SERVETITLE", wtitle);
                params.put("SERVECONTENT", content);
                params.put("MOBILENO", MOBILENO);
                params.put("ENTID", mEntid);
                // Because the request is a GET, every value here, including the int ENTID, is sent
                // as a query parameter.
                params.put("INTERFACE_NAME", "AddServeRequestList");
                // The tag ties this request to the cancelTag call in onDestroy.
                OkGo.get("http://api.example:7788/xzhweb/XZH2Controller/getApiInformation").tag(this)
                        .params(params).execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            // getString throws JSONException when RETURN_FLAG is missing, which
                            // lands in the catch below. Only a flag equal to "0" counts as
                            // success.
                            String rl = jsonObject.getString("RETURN_FLAG");
                            if (rl.equals("0")) {
                                T.showShort(getApplicationContext(), "提交成功");
                                // Posted on the default EventBus before finish, so subscribers to
                                // MessageEvent can react to the new request.
                                EventBus.getDefault().post(new MessageEvent("refreshMainServer"));
                                System.out.println("12312341");
                                finish();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // Reached both for response text that is not valid JSON and for a
                            // missing flag.
                            T.showShort(getApplicationContext(), "提交失败");
                        }
                    }
                });




                break;
        }
    }
}
