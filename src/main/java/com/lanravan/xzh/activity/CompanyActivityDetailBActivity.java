/*
 * Loads and lists the booking details of one company activity. onCreate binds the views, reads the
 * login token and the HDSLID extra, then makes one GET request. The string response is parsed into
 * RspCompanyActivityDetailBean2. When RETURN_FLAG is "0" and the list has entries, an adapter
 * holding that list and the token fills the ListView; otherwise a short toast is shown. The
 * request is tagged with the activity so that onDestroy can cancel it while it is still pending.
 */
package com.lanravan.xzh.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.lanravan.xzh.R;
import com.lanravan.xzh.adapter.CompanyActivityDetailBAdapter;
import com.lanravan.xzh.bean.RspCompanyActivityDetailBean2;
import com.lanravan.xzh.chat.SGWConnectionManager;
import com.lanravan.xzh.utils.Convert;
import com.lanravan.xzh.utils.LogUtils;
import com.lanravan.xzh.utils.T;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.HttpParams;

import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 企业活动预约情况
 */
public class CompanyActivityDetailBActivity extends AppCompatActivity {

    @Bind(R.id.back)
    ImageView back;
    @Bind(R.id.tv_title)
    TextView tvTitle;
    @Bind(R.id.listview)
    ListView listview;
    private String mToken;

    CompanyActivityDetailBAdapter adapter2;
    /**
     * Record id taken from the launching intent. It is 0 when the extra is absent and is sent
     * unchanged as a request parameter.
     */
    private int HDSLID;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_companyactivitidetail_b);
        // Binding must run before tvTitle or listview is used, because until then those fields are
        // null.
        ButterKnife.bind(this);
        tvTitle.setText("活动预约情况");
        // The token is read once here and must be set before the request, which sends it and later
        // passes it to the adapter.
        mToken = SGWConnectionManager.getLoginInfo().getToken();
        HDSLID = getIntent().getIntExtra("HDSLID",0);

        GetBActivityDetailInfo();

    }

    @OnClick(R.id.back)
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
        }
    }


    /**
     * @Desc:企业端获取活动预约详情
     */
    public void GetBActivityDetailInfo(){
        HttpParams params = new HttpParams();
        params.put("token",mToken);                                 //用户token
        params.put("HDSLID",HDSLID);
        // Both detail screens call the same endpoint and differ only in this INTERFACE_NAME value.
        params.put("INTERFACE_NAME","GetBActivityDetailInfo");      //接口名称
        // Tagging the request with the activity is what lets onDestroy cancel this call.
        OkGo.get("http://server.example:7788/xzhweb/XZH2Controller/getApiInformation")
                .tag(this)
                .params(params)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        LogUtils.sys("GetBActivityDetailInfo==="+s);
                        RspCompanyActivityDetailBean2 rspCompanyActivityDetailBean = Convert.fromJson(s, RspCompanyActivityDetailBean2.class);
                        // A null parse result is ignored: no toast is shown and no adapter is set.
                        if (rspCompanyActivityDetailBean != null){
                            // Only "0" counts as success; any other flag shows RETURN_MESSAGE2
                            // from the response instead.
                            if (rspCompanyActivityDetailBean.getRETURN_FLAG().equals("0")){
                                List<RspCompanyActivityDetailBean2. ListBean> list = rspCompanyActivityDetailBean.getList();
                                // An empty list sets no adapter and shows the null_prompt string.
                                if (list.size() > 0){
                                    adapter2 = new CompanyActivityDetailBAdapter(CompanyActivityDetailBActivity.this,list);
                                    adapter2.setToken(mToken);
                                    listview.setAdapter(adapter2);
                                }else {
                                    T.showShort(CompanyActivityDetailBActivity.this,getResources().getString(R.string.null_prompt));
                                }
                            }else {
                                T.showShort(CompanyActivityDetailBActivity.this, rspCompanyActivityDetailBean.getRETURN_MESSAGE2());
                            }

                        }

                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        // Failures are only logged, so the user sees no message.
                        LogUtils.sys("onError==="+e);
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels any request still running so its callback does not reach the views of a
        // destroyed activity.
        OkGo.getInstance().cancelTag(this);
    }
}
