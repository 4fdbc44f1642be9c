/*
 * Shows the details of one policy, chosen by the "policyId" extra. It fetches them with an OkGo
 * GET tagged with the activity, fills the text views and a horizontal attachment list from the
 * parsed response, and keeps the contact's id and name. The talk row uses those to open a chat
 * with that contact unless the user's owner flag is "3". onDestroy cancels the tagged request
 * before unbinding, so a late response cannot touch views that are already released.
 */
package com.lanravan.xzh.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.lanravan.xzh.R;
import com.lanravan.xzh.adapter.RecyclerAdapter1;
import com.lanravan.xzh.bean.RspPolicyDetail;
import com.lanravan.xzh.chat.SGWConnectionManager;
import com.lanravan.xzh.chat.bean.SGWMessage;
import com.lanravan.xzh.utils.Convert;
import com.lanravan.xzh.utils.T;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.HttpParams;

import okhttp3.Call;
import okhttp3.Response;

public class PolicyDetailActivity extends AppCompatActivity {

    @Bind(R.id.back)
    ImageView mBack;
    @Bind(R.id.tv_title)
    TextView mTvTitle;
    @Bind(R.id.tv_key)
    TextView mTvKey;
    @Bind(R.id.tv_time)
    TextView mTvTime;
    @Bind(R.id.tv_tiaojian)
    TextView mTvTiaojian;
    @Bind(R.id.tv_content)
    TextView mTvContent;
    @Bind(R.id.tv_msg)
    TextView mTvMsg;
    @Bind(R.id.rl_talk)
    RelativeLayout mRlTalk;
    @Bind(R.id.rv_horizitol)
    RecyclerView mRvHorizitol;
    /**
     * Contact id and name from the response; both stay null until the request succeeds.
     */
    private String mLxrid;
    private String mName;
    private boolean mPower;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_policy_detail);

        // Must run right after setContentView, because the annotated fields are null before it.
        ButterKnife.bind(this);
        mTvTitle.setText("政策详细内容");
        String mToken = SGWConnectionManager.getLoginInfo().getToken();
        // A missing extra sends policy id 0.
        int policyId = getIntent().getIntExtra("policyId", 0);
        mPower = getIntent().getBooleanExtra("mIsHavePower", false);
        HttpParams params = new HttpParams();
        params.put("token", mToken);
        params.put("POLICYID", policyId);
        params.put("INTERFACE_NAME", "GetPolicyInfo");
        OkGo.get("http://xzh.server.example:7788/xzhweb/XZH2Controller/getApiInformation")
                .tag(this)
                .params(params)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {

                        // Every view is filled from the nested "list" object of the parsed
                        // response.
                        RspPolicyDetail policy = Convert.fromJson(s, RspPolicyDetail.class);

                        mTvKey.setText(policy.getList().getKEY());
                        mTvTime.setText(policy.getList().getPUBTIME());
                        mTvTiaojian.setText(policy.getList().getSYTJ());
                        mTvContent.setText(policy.getList().getPOLICYDETAIL());
                        mLxrid = policy.getList().getLXRID();
                        mName = policy.getList().getLXRNAME();

                        // The annex list feeds a horizontal RecyclerView that uses the item_list
                        // row layout.
                        RecyclerAdapter1 adapter = new RecyclerAdapter1(R.layout.item_list, policy.getList().getANNEX());
                        mRvHorizitol.setHasFixedSize(true);
                        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(PolicyDetailActivity.this);
                        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
                        mRvHorizitol.setLayoutManager(linearLayoutManager);
                        //设置适配器
                        mRvHorizitol.setAdapter(adapter);

                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels by the same tag given to the request, so onSuccess cannot run against unbound
        // views.
        OkGo.getInstance().cancelTag(this);
        ButterKnife.unbind(this);
    }

    @OnClick({R.id.back, R.id.rl_talk})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.rl_talk:
                // Owner flag "3" blocks chat with a short toast; any other value opens the chat.
                if (SGWConnectionManager.getLoginInfo().getIsOwner().equals("3")){
                    T.showShort(getApplicationContext(), "您暂无此权限");
                }else {
                    Intent msgIntent = new Intent(this, ChattingActivity.class);
                    Bundle bundle = new Bundle();
                    // The contact id is passed as both userId and userJid. If tapped before the
                    // response arrives, it and the name are null.
                    bundle.putString("userId", mLxrid);
                    bundle.putString("userJid", mLxrid);
                    bundle.putString("username", mName);
                    bundle.putInt("isFromPolicy", 1);
                    bundle.putString("chatType", SGWMessage.ChatType.CHAT.getName());
                    msgIntent.putExtras(bundle);
                    startActivity(msgIntent);
                }

                break;
        }
    }

}
