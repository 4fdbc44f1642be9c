/*
 * Lets the user pick the person a request is handed to. onCreate loads the candidate list from the
 * API with the login token and shows it. Tapping a row sends SetDealServiceResult with the stored
 * request id and that user's USRID. On success it posts a "refresh" event and closes. The list
 * request is tagged with the activity so that onDestroy can cancel it.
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
import com.lanravan.xzh.adapter.SelectOAUserAdapter;
import com.lanravan.xzh.bean.RspZhuanJiaoUser;
import com.lanravan.xzh.chat.SGWConnectionManager;
import com.lanravan.xzh.utils.Convert;
import com.lanravan.xzh.utils.T;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.HttpParams;

import okhttp3.Call;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class ZhuanJiaoActivity extends AppCompatActivity {

    @Bind(R.id.back)
    ImageView mBack;
    @Bind(R.id.tv_title)
    TextView mTvTitle;
    @Bind(R.id.lv_co)
    ListView mLvCo;
    private String mToken;
    private SelectOAUserAdapter mAdapter;
    private int mRequestid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zhuan_jiao);
        ButterKnife.bind(this);
        mTvTitle.setText("选择转交人");

        // Needs an active login, because the token read here is sent with both requests.
        mToken = SGWConnectionManager.getLoginInfo().getToken();
        Intent intent = getIntent();
        // The request id comes from the launching intent's "requestid" extra and is 0 if the extra
        // is absent.
        mRequestid = intent.getIntExtra("requestid", 0);
        mAdapter = new SelectOAUserAdapter(this);

        HttpParams httpParams = new HttpParams();
        httpParams.put("token", mToken);
        httpParams.put("PARATYPE", 2);
        httpParams.put("INTERFACE_NAME", "MMSBusParaInfo");

        OkGo.get("http://service.example:7788/xzhweb/XZH2Controller/getApiInformation")
                .tag(this)
                .params(httpParams)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        RspZhuanJiaoUser rspZhuanJiaoUser = Convert.fromJson(s, RspZhuanJiaoUser.class);

                        // The adapter is attached only when the reply parses and RETURN_FLAG is
                        // "0". Any other reply leaves the list empty and shows no message.
                        if (rspZhuanJiaoUser != null) {
                            if (rspZhuanJiaoUser.getRETURN_FLAG().equals("0")) {
                                mAdapter.setData(rspZhuanJiaoUser.getMMSUSRLIST());
                                mLvCo.setAdapter(mAdapter);

                            }
                        }
                    }
                });

        // No header views are added, so the clicked position is the same adapter index that
        // setDealServiceResult reads from.
        mLvCo.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                setDealServiceResult(position);
            }
        });
    }

    /**
     * Submits the handover: HANDLERESULT 2 for mRequestid, with the clicked user's USRID as
     * MANDATARYID. A RETURN_FLAG of "0" shows a success toast, posts the string "refresh" on the
     * default EventBus and closes the screen. A reply that is not JSON, or that has no
     * RETURN_FLAG, shows a failure toast. Any other flag does nothing.
     */
    private void setDealServiceResult(int position) {
        HttpParams httpParams = new HttpParams();
        httpParams.put("token", mToken);
        httpParams.put("REQUESTID", mRequestid);
        httpParams.put("MANDATARYID", mAdapter.getItem(position).getUSRID());
        httpParams.put("HANDLERESULT", 2);
        httpParams.put("INTERFACE_NAME", "SetDealServiceResult");

        OkGo.get("http://service.example:7788/xzhweb/XZH2Controller/getApiInformation")
                .params(httpParams)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        JSONObject json = null;
                        try {
                            json = new JSONObject(s);
                            String retrunFlag = json.getString("RETURN_FLAG");
                            if (retrunFlag.equals("0")) {
                                T.showShort(getApplication(), "提交成功");
                                EventBus.getDefault().post("refresh");
                                finish();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            T.showShort(getApplication(), "提交失败");
                        }

                    }
                });
    }

    @Override
    protected void onDestroy() {
        // Cancels pending requests tagged with this activity before teardown, so the list callback
        // does not run against a destroyed screen.
        OkGo.getInstance().cancelTag(this);
        super.onDestroy();
    }

    @OnClick(R.id.back)
    public void onClick() {
        finish();
    }
}
