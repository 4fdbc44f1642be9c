/*
 * Shows the tracking timeline of one service request. onCreate reads the login token and the
 * request id, then GetPerServeInfo fetches the request from the API. On a usable reply it puts the
 * request text in the header, sorts the processing nodes so the highest NODESEQ comes first, and
 * binds them to the RecyclerView through a new TimeLineAdapter. onRestart repeats the fetch, and
 * onDestroy cancels any request still tagged with this activity.
 */
package com.lanravan.xzh.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.lanravan.xzh.R;
import com.lanravan.xzh.adapter.TimeLineAdapter;
import com.lanravan.xzh.bean.RspCoNo3;
import com.lanravan.xzh.chat.SGWConnectionManager;
import com.lanravan.xzh.utils.Convert;
import com.lanravan.xzh.utils.LogUtils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.HttpParams;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

public class MainCoNo3Activity extends AppCompatActivity {
    private RecyclerView mRecyclerView;
    private TimeLineAdapter mTimeLineAdapter;
    /**
     * Login token read once in onCreate and sent with every fetch; it must be set before
     * GetPerServeInfo runs.
     */
    String token;
    @Bind(R.id.back)
    ImageView mBack;
    @Bind(R.id.tv_title)
    TextView mTvTitle;
    @Bind(R.id.tv_msg)
    TextView mTvMsg;
    /**
     * Request id taken from the "REQUESTID" extra. It is used both as the query key and as the
     * extra forwarded to GetScoreActivity.
     */
    int requestid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_co_no3);
        // Binding has to happen before mTvTitle is used two lines below; until then the @Bind
        // fields are null.
        ButterKnife.bind(this);
        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        mRecyclerView.setHasFixedSize(true);
        mTvTitle.setText("跟踪服务请求");
        token = SGWConnectionManager.getLoginInfo().getToken();
        // A missing extra yields 0, and that 0 is still sent to the API as REQUESTID.
        requestid = getIntent().getIntExtra("REQUESTID", 0);
        GetPerServeInfo();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Coming back from another activity reloads the data, and each successful reply replaces
        // the adapter.
        GetPerServeInfo();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Requests in this class are tagged with the activity, so this stops their callbacks from
        // reaching views after the activity is destroyed.
        OkGo.getInstance().cancelTag(this);
    }

    /**
     * Sends a GET with token, interface name and request id, then fills the screen inside the
     * success callback on reply. Nothing is drawn until that callback runs.
     */
    public void GetPerServeInfo() {
        HttpParams params1 = new HttpParams();
        params1.put("token", token);
        params1.put("INTERFACE_NAME", "GetPerServeInfo");
        params1.put("REQUESTID", requestid);
        OkGo.get("http://api.example:7788/appweb/AppController/getApiInformation").tag(this)
                .params(params1)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        LogUtils.sys("GetPerServeInfo===" + s);
                        RspCoNo3 info = Convert.fromJson(s, RspCoNo3.class);
                        // A null or empty list returns early, leaving whatever the previous fetch
                        // displayed on screen.
                        if (info.getList() == null || info.getList().isEmpty()) {
                            return;
                        }

                        // Only the first entry of the list is shown; any further entries are
                        // ignored.
                        mTvMsg.setText(info.getList().get(0).getREQUESTINFO());
                        mRecyclerView.setLayoutManager(new LinearLayoutManager(MainCoNo3Activity.this));

                        final List<RspCoNo3.ListBean.CLJDBean> cljd = info.getList().get(0).getCLJD();

                        // newest node first
                        Collections.sort(cljd, new Comparator<RspCoNo3.ListBean.CLJDBean>() {
                            @Override
                            public int compare(RspCoNo3.ListBean.CLJDBean lhs, RspCoNo3.ListBean.CLJDBean rhs) {
                                // Subtracting lhs from rhs orders the nodes descending; for
                                // example, NODESEQ values 1, 3, 2 end up as 3, 2, 1. The sort runs
                                // in place on the list taken from the reply, so the adapter
                                // receives it already ordered.
                                int result = rhs.getNODESEQ() - lhs.getNODESEQ();
                                if (result == 0) {
                                    result = rhs.getNODESEQ() - lhs.getNODESEQ();
                                }
                                return result;
                            }
                        });
                        mTimeLineAdapter = new TimeLineAdapter(cljd,MainCoNo3Activity.this);
                        // The WETHEREVAL value from the same first entry is handed to the adapter
                        // alongside the nodes.
                        mTimeLineAdapter.setWETHEREVAL(info.getList().get(0).getWETHEREVAL());
                        mRecyclerView.setAdapter(mTimeLineAdapter);
                        TimeLineAdapter.OnRecycleItemListener<RspCoNo3.ListBean.CLJDBean> coNo3Listener =
                                new TimeLineAdapter.OnRecycleItemListener<RspCoNo3.ListBean.CLJDBean>() {
                                    @Override
                                    public void OnRecycleItemClick(View v, RspCoNo3.ListBean.CLJDBean o) {

                                        // The clicked node o is not read, so every node opens
                                        // GetScoreActivity with the same request id and
                                        // isMyQuestion set to 0.
                                        Intent intent = new Intent(getApplicationContext(), GetScoreActivity.class);
                                        intent.putExtra("REQUESTID",requestid);
                                        intent.putExtra("isMyQuestion",0);
                                        startActivity(intent);
                                    }
                                };
                        mTimeLineAdapter.addRecycleItemListener(coNo3Listener);
                    }
                });
    }

    private LinearLayoutManager getLinearLayoutManager() {
        // Vertical and not reversed, so the first list item is drawn at the top.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        return linearLayoutManager;
    }

    /**
     * Called through the binder's debouncing listener on the back view; it closes this screen.
     */
    @OnClick(R.id.back)
    public void onClick() {
        finish();
    }
}
