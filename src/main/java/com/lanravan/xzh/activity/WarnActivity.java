/*
 * Shows a yearly alarm summary. onCreate binds the views, reads the login token and requests the
 * summary for the current calendar year. The response fills two pie charts and two counters. The
 * back button closes the screen, and the first row opens a web view of the pending alarm package
 * list. The request is tagged with the activity so onDestroy can cancel it if it is still in
 * flight.
 */
package com.lanravan.xzh.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.lanravan.xzh.R;
import com.lanravan.xzh.bean.RspWarn;
import com.lanravan.xzh.callback.StringDialogCallback;
import com.lanravan.xzh.chat.SGWConnectionManager;
import com.lanravan.xzh.utils.Convert;
import com.lanravan.xzh.utils.LogUtils;
import com.lanravan.xzh.view.PieChart01View;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.HttpParams;

import java.util.Calendar;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

public class WarnActivity extends AppCompatActivity {
    /**
     * Login token sent with the summary request. It is read once in onCreate.
     */
    String mToken;
    @Bind(R.id.back)
    ImageView mBack;
    @Bind(R.id.tv_title)
    TextView mTvTitle;
    @Bind(R.id.rl_click1)
    RelativeLayout mRlClick1;
    @Bind(R.id.tv_1)
    TextView mTv1;
    @Bind(R.id.pie1)
    PieChart01View mPie1;
    @Bind(R.id.pie2)
    PieChart01View mPie2;
    @Bind(R.id.tv_complete)
    TextView tvComplete;
    /**
     * Only its YEAR field is used, as the year parameter of the request.
     */
    private Calendar mYear;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_warn);
        // Must run after setContentView and before any bound field is used, because the fields
        // stay null until then.
        ButterKnife.bind(this);
        mToken = SGWConnectionManager.getLoginInfo().getToken();
        mTvTitle.setText("预警");

        mYear = Calendar.getInstance();
        // Runs after mToken and mYear are set, since both feed the request parameters.
        initInfo();


    }

    private void initInfo() {
        HttpParams params = new HttpParams();
        params.put("INTERFACE_NAME", "GetAlarmSummaryInfo");
        params.put("YEAR", mYear.get(Calendar.YEAR));
        params.put("token", mToken);
        String url = "http://server.example:7788/xzhweb/XZH2Controller/getApiInformation";
        // The tag is what onDestroy cancels by. StringDialogCallback is given this activity as its
        // context.
        OkGo.get(url).tag(this)
                .params(params)
                .execute(new StringDialogCallback(this) {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        LogUtils.sys("GetAlarmSummaryInfo===" + s);
                        RspWarn rspWarn = Convert.fromJson(s, RspWarn.class);
                        // Sums COMPLETE and UNCOMPLETE over every list entry. For example, entries
                        // (3,2) and (4,1) give complete 7 and total 10, so mTv1 shows 10 and
                        // tvComplete shows 7. An empty list shows 0 in both.
                        int complete = 0;
                        int uncomplete = 0;
                        List<RspWarn.ListBean> list = rspWarn.getList();
                        for (int i = 0; i < list.size(); i++) {
                            complete = complete + list.get(i).getCOMPLETE();
                            uncomplete = uncomplete + list.get(i).getUNCOMPLETE();
                        }
                        int total = complete +uncomplete;
                        mPie1.initView(rspWarn);
                        // Unlike the first chart, the second also receives the combined total.
                        mPie2.initView1(rspWarn,total);
                        mTv1.setText(total+"");
                        tvComplete.setText(complete+"");
                    }
                });
    }


    @OnClick({R.id.back, R.id.rl_click1})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.rl_click1:
                Intent intent = new Intent(getApplicationContext(), WebviewActivity.class);
                // Passes a fixed type code and the list page address to WebviewActivity as extras.
                intent.putExtra("type", "10009");
                intent.putExtra("webview", getMyPreAlarmList());
                startActivity(intent);
                break;

        }

    }
    /**“我的预警告包列表”（移动）任务中心中的连接地址
     * */
    public String getMyPreAlarmList(){
        return "http://server.example:7788/xzhweb/xzh/warn/GetTodoAlarmPakageList";

    }



    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops any summary request still pending when the screen is destroyed.
        OkGo.getInstance().cancelTag(this);
    }
}
