/*
 * Shows the support details for one enterprise: it reads ENTID from the intent, requests
 * GetEntSupportInfo with the login token, and on success fills three summary fields and a list
 * from the first item of the reply. The request is tagged with the activity and cancelled by that
 * tag in onDestroy, so pending requests stop when the screen is destroyed.
 */
package com.lanravan.xzh.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.lanravan.xzh.R;
import com.lanravan.xzh.adapter.SupportEntAdapter;
import com.lanravan.xzh.bean.RspSupportInfo;
import com.lanravan.xzh.callback.StringDialogCallback;
import com.lanravan.xzh.chat.SGWConnectionManager;
import com.lanravan.xzh.utils.Convert;
import com.lanravan.xzh.utils.LogUtils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.HttpParams;

import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

public class EntSupportInfoActivity extends AppCompatActivity {
    @Bind(R.id.back)
    ImageView mBack;
    @Bind(R.id.tv_title)
    TextView mTvTitle;
    @Bind(R.id.tv_1)
    TextView mTv1;
    @Bind(R.id.tv_2)
    TextView mTv2;
    @Bind(R.id.tv_3)
    TextView mTv3;
    @Bind(R.id.lv_form)
    ListView mLvForm;
    private SupportEntAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ent_support_info);
        // Must follow setContentView so the bound views exist.
        ButterKnife.bind(this);
        // A missing extra gives 0, which is still sent as ENTID.
        int entid = getIntent().getIntExtra("ENTID", 0);
        mTvTitle.setText("新增扶持详情");

        HttpParams params = new HttpParams();
        String token = SGWConnectionManager.getLoginInfo().getToken();
        params.put("token", token);
        params.put("INTERFACE_NAME", "GetEntSupportInfo");
        params.put("ENTID", entid);
        OkGo.get("http://api.example:7788/xzhweb/XZH2Controller/getApiInformation").tag(this).params(params).execute(new StringDialogCallback(this) {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                LogUtils.sys("GetEntSupportInfo===" + s);
                RspSupportInfo info = Convert.fromJson(s, RspSupportInfo.class);
                // Only RETURN_FLAG "0" with a non-empty list updates the screen; otherwise the
                // views keep their layout defaults.
                if (info.getRETURN_FLAG().equals("0")) {
                    List<RspSupportInfo.ListBean> list = info.getList();
                    if (list.size() != 0) {
                        // All three summary fields come from the first list item; the first one
                        // gets a unit suffix appended.
                        mTv1.setText(info.getList().get(0).getTHISYEARSUP() + "万元");
                        mTv2.setText(info.getList().get(0).getLASTSUPTIME());
                        mTv3.setText(info.getList().get(0).getLASTSUPSTATE());

                        initList(info);//初始化列表
                    }
                }
            }
        });
    }

    private void initList(RspSupportInfo info) {
        mAdapter = new SupportEntAdapter(this);
        // The form rows are the first item's NEWSUPPORT entries, handed to a new SupportEntAdapter
        // each time a reply arrives.
        mAdapter.setData(info.getList().get(0).getNEWSUPPORT());
        mLvForm.setAdapter(mAdapter);
    }

    @OnClick(R.id.back)
    public void onClick() {
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels any request still running under this activity's tag.
        OkGo.getInstance().cancelTag(this);
    }
}
