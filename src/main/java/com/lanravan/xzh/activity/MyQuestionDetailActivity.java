/*
 * Shows one question, chosen by the "askid" and "servetype" extras, with its text, submission time
 * and list of answers. GetAskInfo sends a GetAskInfo request with the login token, records the
 * question's STATUS, fills the text views and hands the answer list to MyQuestionDetailAdapter. It
 * runs in onCreate and again in onRestart, so returning from the follow-up or rating screen
 * refreshes the content. The score and ask views open GetScoreActivity or MyQuestionAskActivity,
 * unless status is 3, in which case a toast refuses.
 */
package com.lanravan.xzh.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.lanravan.xzh.R;
import com.lanravan.xzh.adapter.MyQuestionDetailAdapter;
import com.lanravan.xzh.bean.RspQuestionDetail;
import com.lanravan.xzh.chat.SGWConnectionManager;
import com.lanravan.xzh.utils.Convert;
import com.lanravan.xzh.utils.LogUtils;
import com.lanravan.xzh.utils.T;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.HttpParams;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 我的咨询问题-具体讯问问题列表
 *
 */
public class MyQuestionDetailActivity extends AppCompatActivity {

    @Bind(R.id.back)
    ImageView mBack;
    @Bind(R.id.tv_score)
    TextView mTvScore;
    @Bind(R.id.tv_ask)
    TextView mTvAsk;
    @Bind(R.id.tv_title)
    TextView mTvTitle;
    @Bind(R.id.tv_time)
    TextView mTvTime;
    @Bind(R.id.tv_content)
    TextView mTvContent;
    @Bind(R.id.lv_list)
    ListView mLvList;
    @Bind(R.id.tv_title1)
    TextView mTvTitle1;
    private String mToken;
    private MyQuestionDetailAdapter mAdapter;
    private int mAskid;
    private int mServetype;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_question_detail);
        ButterKnife.bind(this);
        mAdapter = new MyQuestionDetailAdapter(this);
        mTvTitle.setText("咨询问题");
        mAskid = getIntent().getIntExtra("askid", 0);
        // These lowercase keys match the extras MyQuestionActivity puts. A mismatched key would
        // silently yield 0.
        mServetype = getIntent().getIntExtra("servetype", 0);
        mToken = SGWConnectionManager.getLoginInfo().getToken();

        GetAskInfo();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // onRestart fires when returning from a screen started here, so a newly posted follow-up
        // shows without reopening this screen.
        GetAskInfo();
    }

    /**
     * Written only by the response callback. It stays 0 until the first successful load, so until
     * then the score and ask views are never blocked.
     */
    int status;

    public void GetAskInfo() {
        HttpParams params = new HttpParams();
        params.put("token", mToken);
        params.put("SERVETYPE", mServetype);
        params.put("ASKID", mAskid);
        params.put("INTERFACE_NAME", "GetAskInfo");
        OkGo.get("http://server.example:7788/xzhweb/XZH2Controller/getApiInformation")
                .tag(this)
                .params(params)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        LogUtils.sys("GetAskInfo===" + s);
                        RspQuestionDetail myQuestion = Convert.fromJson(s, RspQuestionDetail.class);
                        // A missing body or question object returns early and leaves the previous
                        // content on screen. After a restart that means the last loaded data stays
                        // visible.
                        if (myQuestion == null || myQuestion.getList() == null) {
                            return;
                        }
                        status = myQuestion.getList().getSTATUS();
                        mTvTitle1.setText("咨询内容");
                        mTvContent.setText(myQuestion.getList().getCOMMENT());
                        mTvTime.setText(myQuestion.getList().getSUBTIME());
                        // Reattaching the adapter on every load makes the list redraw from the
                        // newly set answers.
                        mAdapter.setData(myQuestion.getList().getANSWERLIST());
                        mLvList.setAdapter(mAdapter);
                    }
                });
    }

    @OnClick({R.id.back, R.id.tv_score, R.id.tv_ask})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.tv_score:
                // Status 3 blocks both rating and follow-up. Both toasts say the question is
                // closed.
                if (status == 3) {
                    T.showShort(getApplicationContext(), "该问题已关闭,不能再评价");
                    return;
                }
                // 评分
                Intent intent1 = new Intent(getApplicationContext(), GetScoreActivity.class);
                intent1.putExtra("isMyQuestion", 1);
                intent1.putExtra("askid", mAskid);
                startActivity(intent1);
                break;
            case R.id.tv_ask:
                if (status == 3) {
                    T.showShort(getApplicationContext(), "该问题已关闭,不能再追问");
                    return;
                }
                Intent intent = new Intent(getApplicationContext(), MyQuestionAskActivity.class);
                // Only askid is passed, and it becomes QUESTIONID in the follow-up request.
                intent.putExtra("askid", mAskid);
                startActivity(intent);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Cancels the tagged request so a response arriving after destroy does not write into
        // released views.
        OkGo.getInstance().cancelTag(this);
        super.onDestroy();
    }
}
