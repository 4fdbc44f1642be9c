/*
 * Lets the user pick a company from a list fetched from the server and hands the choice back
 * through EventBus. It reads orgId, orgName and position from the starting intent and requests the
 * organisation list with the first two as parameters. It fills the list from the reply. On a tap
 * it tags the chosen item with the incoming position, posts it on the default bus and closes. A
 * caller only sees the pick if it is subscribed to NewUserList.OrgList events.
 */
package com.lanravan.xzh.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.lanravan.xzh.R;
import com.lanravan.xzh.adapter.SelectCoAdapter;
import com.lanravan.xzh.bean.NewUserList;
import com.lanravan.xzh.callback.StringDialogCallback;
import com.lanravan.xzh.utils.Convert;
import com.google.gson.reflect.TypeToken;
import com.lzy.okgo.OkGo;

import java.util.HashMap;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectCoActivity extends AppCompatActivity {


    @Bind(R.id.back)
    ImageView mBack;
    @Bind(R.id.tv_title)
    TextView mTvTitle;
    @Bind(R.id.lv_co)
    ListView mLvCo;
    SelectCoAdapter mAdapter;
    private int mOrgId;
    private String mOrgName;
    private int mPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_co);
        ButterKnife.bind(this);
        // Missing extras give orgId 0, position 0 and a null orgName.
        mOrgId = getIntent().getIntExtra("orgId", 0);
        mOrgName = getIntent().getStringExtra("orgName");
        mPosition = getIntent().getIntExtra("position", 0);
        System.out.println("position1:" + mPosition);
        mTvTitle.setText("选择企业");
        // The reply callback uses mAdapter, which is created on the next line.
        getCoList();
        mAdapter = new SelectCoAdapter(this);
        mLvCo.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                NewUserList.OrgList item = mAdapter.getItem(i);
                // Copies the caller's position onto the chosen item so that the posted event
                // carries it back.
                item.setPosition(mPosition);
                EventBus.getDefault().post(item);
                finish();
            }
        });
    }

    private void getCoList() {
        HashMap<String, String> getDataParams = new HashMap<String, String>();
        // Concatenation turns the int into text, so a missing orgId is sent as "0".
        getDataParams.put("orgId", "" + mOrgId);
        getDataParams.put("orgName", mOrgName);

        OkGo.<String>get("http://api.example:7788/xzhweb/registerInterface/interface/getOrg")
                .tag(this)
                .params(getDataParams)
                .execute(new StringDialogCallback(this) {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        if (s != null) {

                            try {
                                // "obj" is read as a string and parsed by Convert.fromJson into
                                // org entries. If the key is missing, a JSONException shows the
                                // parse-failed toast and the list gets no adapter.
                                String jsonArr = new JSONObject(s).getString("obj");
                                List<NewUserList.OrgList> orgLists = Convert.fromJson(jsonArr, new TypeToken<List<NewUserList.OrgList>>() {
                                }.getType());
                                mAdapter.setData(orgLists);
                                // The adapter is attached only after data arrives, so the list
                                // stays empty and cannot be tapped until then.
                                mLvCo.setAdapter(mAdapter);

                            } catch (JSONException e) {
                                e.printStackTrace();
                                Toast.makeText(SelectCoActivity.this, "数据解析失败", Toast.LENGTH_SHORT).show();
                            }

                        }
                    }
                });
    }

    @OnClick(R.id.back)
    public void onClick() {
        finish();
    }
}
