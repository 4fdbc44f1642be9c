/*
 * Shows the logged-in user's consultation questions for one service type, read from the
 * "SERVETYPE" extra (0 when absent). onCreate binds views and sends a GetUserAskList GET request
 * carrying the session token. On success it fills MyQuestionAdapter and attaches it to the list.
 * Tapping a row opens MyQuestionDetailActivity with that row's ASKID and the same service type.
 * Requests are tagged with the activity so onDestroy can cancel any still running.
 */
package com.lanravan.xzh.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.lanravan.xzh.R;
import com.lanravan.xzh.adapter.MyQuestionAdapter;
import com.lanravan.xzh.bean.RspMyQuestion;
import com.lanravan.xzh.chat.SGWConnectionManager;
import com.lanravan.xzh.utils.Convert;
import com.lanravan.xzh.utils.T;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.HttpParams;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 我的咨询问题-具体问题列表
 *
 */
public class MyQuestionActivity extends AppCompatActivity {

    @Bind(R.id.back)
    ImageView mBack;
    @Bind(R.id.tv_title)
    TextView mTvTitle;
    @Bind(R.id.lv_list)
    ListView mLvList;
    private String mToken;
    private MyQuestionAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_question);
        // Must come before any use of the bound fields, which stay null until this call.
        ButterKnife.bind(this);
        mTvTitle.setText("我的咨询问题");
        mAdapter = new MyQuestionAdapter(this);

        Intent intent = getIntent();
        // Declared final so the anonymous item listener below can capture it and forward it to the
        // detail screen.
        final int servetype = intent.getIntExtra("SERVETYPE", 0);

        // Requires a logged-in session, since the token is read straight from the stored login
        // info.
        mToken = SGWConnectionManager.getLoginInfo().getToken();
        HttpParams params = new HttpParams();
        params.put("token", mToken);
        params.put("SERVETYPE", servetype);
        params.put("INTERFACE_NAME", "GetUserAskList");
        OkGo.get("http://server.example:7788/xzhweb/XZH2Controller/getApiInformation")
                .tag(this)
                .params(params)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        RspMyQuestion myQuestion = Convert.fromJson(s, RspMyQuestion.class);
                        // Only a parsed response whose RETURN_FLAG is "0" is used. Any other flag,
                        // or a body Convert cannot parse, leaves the list empty without a message.
                        if (myQuestion != null && myQuestion.getRETURN_FLAG().equals("0")) {
                            // The adapter is attached only when there is data. With zero items a
                            // long toast shows and the ListView keeps no adapter.
                            if (myQuestion.getList().size() > 0) {
                                mAdapter.setData(myQuestion.getList());
                                mLvList.setAdapter(mAdapter);
                            } else {
                                T.showLong(getApplication(), "没有咨询的问题！");
                            }
                        }
                    }
                });

        // Set before the response arrives, but rows exist only after setAdapter runs. Position
        // indexes the adapter, so tapping row 2 sends the third question's ASKID.
        mLvList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                int askid = mAdapter.getItem(position).getASKID();
                Intent intent = new Intent(getApplicationContext(), MyQuestionDetailActivity.class);
                intent.putExtra("askid", askid);
                intent.putExtra("servetype", servetype);
                startActivity(intent);
            }
        });
    }

    @OnClick(R.id.back)
    public void onClick() {
        finish();
    }

    @Override
    protected void onDestroy() {
        // Cancelling by this tag stops a late response from calling back into the destroyed
        // activity's views.
        OkGo.getInstance().cancelTag(this);
        super.onDestroy();
    }
}
