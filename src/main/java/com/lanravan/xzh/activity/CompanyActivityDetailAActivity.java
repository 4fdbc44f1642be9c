/*
 * Shows the participants of one kind-A activity, picked by the HDSLID int extra, and lets a switch
 * filter them. onCreate reads the token and HDSLID, starts the detail request and installs the
 * switch listener. A successful reply stores bean1 and list and shows every participant. Each
 * switch toggle builds a fresh adapter over either the participants whose CHECKINSTATE is 1 or the
 * full list, passing it the same token, DQQD, HDSLID, CHECKINID and ISFZR values taken from bean1.
 */
package com.lanravan.xzh.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.lanravan.xzh.R;
import com.lanravan.xzh.adapter.CompanyActivityDetailAdapter1;
import com.lanravan.xzh.bean.RspCompanyActivityDetailBean1;
import com.lanravan.xzh.chat.SGWConnectionManager;
import com.lanravan.xzh.utils.Convert;
import com.lanravan.xzh.utils.LogUtils;
import com.lanravan.xzh.utils.T;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.HttpParams;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

public class CompanyActivityDetailAActivity extends AppCompatActivity {

    @Bind(R.id.back)
    ImageView back;
    @Bind(R.id.tv_title)
    TextView tvTitle;
    @Bind(R.id.swt)
    Switch swt;
    @Bind(R.id.listview)
    ListView listview;
    /**
     * Replaced with a new instance on each reply or toggle instead of being updated in place.
     */
    CompanyActivityDetailAdapter1 adapter1;
    private String mToken;
    RspCompanyActivityDetailBean1 bean1;
    private int HDSLID;
    /**
     * list holds every participant from the last successful reply, and list_result holds the
     * checked-in subset that is rebuilt on each switch-on.
     */
    List<RspCompanyActivityDetailBean1.ListBean.USERAPPLYINFOBean> list = new ArrayList<>();
    List<RspCompanyActivityDetailBean1.ListBean.USERAPPLYINFOBean> list_result = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_companyactivitidetail_a);
        ButterKnife.bind(this);
        tvTitle.setText("集体活动详情");

        //获取token
        mToken = SGWConnectionManager.getLoginInfo().getToken();
        Intent intent = getIntent();
        // Falls back to 0 when the extra is absent, and that 0 is then sent as HDSLID.
        HDSLID = intent.getIntExtra("HDSLID", 0);
        GetAActivityDetailInfo();


        swt.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Toggles made before a reply has set bean1 and its list do nothing.
                if (bean1 == null || bean1.getList() == null) {
                    return;
                }
                if (isChecked) {
                    // Cleared first so repeated toggles do not duplicate rows; five participants
                    // with two in state 1 give a two-row list.
                    list_result.clear();
                    for (int i = 0; i < list.size(); i++) {
                        if (list.get(i).getCHECKINSTATE() == 1) {
                            list_result.add(list.get(i));
                        }
                    }
                    adapter1 = new CompanyActivityDetailAdapter1(CompanyActivityDetailAActivity.this, list_result);
                    adapter1.setToken(mToken);
                    adapter1.setDqqd(bean1.getList().getDQQD());
                    adapter1.setHDSLID(HDSLID);
                    adapter1.setCHECKINID(bean1.getList().getCHECKINID());
                    adapter1.setISFZR(bean1.getList().getISFZR());
                    listview.setAdapter(adapter1);
                } else {
                    adapter1 = new CompanyActivityDetailAdapter1(CompanyActivityDetailAActivity.this, list);
                    adapter1.setToken(mToken);
                    adapter1.setDqqd(bean1.getList().getDQQD());
                    adapter1.setHDSLID(HDSLID);
                    adapter1.setCHECKINID(bean1.getList().getCHECKINID());
                    adapter1.setISFZR(bean1.getList().getISFZR());
                    listview.setAdapter(adapter1);
                }
            }
        });
    }

    @OnClick(R.id.back)
    public void onClick(View view) {
        // Only the back id is bound to this handler, so the switch has a single case.
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
        }
    }

    /**
     * 获取A集体活动详情
     */
    public void GetAActivityDetailInfo() {


        // bean1 is assigned even when the flag is not "0", so the switch guard checks getList
        // rather than the flag.
        HttpParams params1 = new HttpParams();
        params1.put("token", mToken);
        params1.put("HDSLID", HDSLID);
        params1.put("INTERFACE_NAME", "GetAActivityDetailInfo");
        OkGo.get("http://api.example:7788/xzhweb/XZH2Controller/getApiInformation")
                .tag(this)
                .params(params1)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        LogUtils.sys("GetAActivityDetailInfo===" + s);
                        bean1 = Convert.fromJson(s, RspCompanyActivityDetailBean1.class);
                        if (bean1 != null) {
                            if (bean1.getRETURN_FLAG().equals("0")) {
                                list = bean1.getList().getUSERAPPLYINFO();
                                // An empty participant list shows the empty-data notice and
                                // attaches no adapter, although list still holds it for the
                                // switch.
                                if (list.size() > 0) {
                                    adapter1 = new CompanyActivityDetailAdapter1(CompanyActivityDetailAActivity.this, list);
                                    adapter1.setToken(mToken);
                                    adapter1.setDqqd(bean1.getList().getDQQD());
                                    adapter1.setHDSLID(HDSLID);
                                    adapter1.setCHECKINID(bean1.getList().getCHECKINID());
                                    adapter1.setISFZR(bean1.getList().getISFZR());
                                    listview.setAdapter(adapter1);
                                } else {
                                    T.showShort(CompanyActivityDetailAActivity.this, getResources().getString(R.string.null_prompt));
                                }
                            } else {
                                // On a non-"0" flag the server's RETURN_MESSAGE2 text is shown as
                                // it is.
                                T.showShort(CompanyActivityDetailAActivity.this, bean1.getRETURN_MESSAGE2());
                            }
                        }
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        LogUtils.sys("onError===" + e);
                        T.showShort(CompanyActivityDetailAActivity.this, "网络请求失败，请稍后重试");
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the tagged detail request so its callback cannot touch views after the screen is
        // destroyed.
        OkGo.getInstance().cancelTag(this);
    }

}
