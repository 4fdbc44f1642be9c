/*
 * Shows new users awaiting approval and lets the operator pick an organization for each one and
 * submit it. On creation it loads the first ten users with a GET request, parses them into mRspYzm
 * and feeds the rows to the adapter. Row button taps either open SelectCoActivity with the row's
 * position or post that row for approval. An EventBus OrgList event carrying a position stores the
 * chosen id in mOrgIds and renames that row, and commitNewUser later reads that id. The
 * subscription is registered in onCreate and removed in onDestroy.
 */
package com.lanravan.xzh.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.bingoogolapple.androidcommon.adapter.BGAOnItemChildClickListener;

import com.lanravan.xzh.R;
import com.lanravan.xzh.adapter.NewUserAdapter;
import com.lanravan.xzh.bean.NewUserList;
import com.lanravan.xzh.callback.StringDialogCallback;
import com.lanravan.xzh.utils.Convert;
import com.lanravan.xzh.utils.LogUtils;
import com.lanravan.xzh.utils.T;
import com.lzy.okgo.OkGo;

import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新用户审核
 */
public class NewUserAuditActivity extends AppCompatActivity implements BGAOnItemChildClickListener {
    @Bind(R.id.back)
    ImageView mBack;
    @Bind(R.id.tv_title)
    TextView mTvTitle;
    @Bind(R.id.lv_user)
    ListView mLvUser;

    NewUserAdapter mAdapter;
    /**
     * Holds the last parsed list response. Its rows are indexed by the same positions the
     * ListView, the click handler, commitNewUser and onEvent all use.
     */
    private NewUserList mRspYzm;
    private int mOrgId;
    /**
     * Maps a row position to the organization id chosen for it. Only onEvent fills it, so a
     * position with no entry means no selection was received for that row.
     */
    private HashMap<Integer, Integer> mOrgIds = new HashMap<>();
    /**
     * Holds the "success" flag of the most recent submit response.
     */
    private boolean mCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_user_audit);
        ButterKnife.bind(this);
        // Registering here, before any selection screen is opened, makes sure OrgList events for
        // this list are received.
        EventBus.getDefault().register(this);
        mTvTitle.setText("新用户审核");
        // The request completes later through the callback, which uses the adapter built on the
        // next lines.
        getUserList();
        mAdapter = new NewUserAdapter(this);
        mAdapter.setOnItemChildClickListener(this);
    }
    private void getUserList() {
        HashMap<String, String> getDataParams = new HashMap<>();
        // Only page 1 with 10 rows is requested, and no further pages are loaded here.
        getDataParams.put("page", "1");
        getDataParams.put("rows", "10");
        OkGo.get("http://api.example:7788/xzhweb/registerInterface/interface/examineAndVerify")     // 请求方式和请求url
                .tag(this)                // 请求的 tag, 主要用于取消对应的请求
                .params(getDataParams)
                .execute(new StringDialogCallback(this) {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        if (s != null){
                            mRspYzm = Convert.fromJson(s, NewUserList.class);
                            if (mRspYzm != null) {
                                // With zero rows the adapter is never attached and only a notice
                                // is shown. A null body or a null parse result does nothing at
                                // all.
                                if (mRspYzm.getRows().size() > 0) {
                                    LogUtils.e("s:", mRspYzm.getRows().get(0).getMobile());
                                    mAdapter.setData(mRspYzm.getRows());
                                    mLvUser.setAdapter(mAdapter);
                                }else{
                                    T.showLong(getApplicationContext(),"无相应的用户审核数据");
                                }
                            }
                        }
                    }
                });
    }

    @OnClick(R.id.back)
    public void onClick() {
        finish();
    }

    @Override
    public void onItemChildClick(ViewGroup viewGroup, View view, int i) {
        // Two child views are handled: tv_modify opens the organization picker and btn_commit
        // submits the row.
        if (view.getId() == R.id.tv_modify){
            if (mRspYzm.getRows().get(i).getOrgList() != null){
                Intent intent = new Intent(getApplicationContext(), SelectCoActivity.class);
                int orgId = mRspYzm.getRows().get(i).getOrgList().getOrgId();
                String orgName = mRspYzm.getRows().get(i).getOrgList().getOrgName();
                intent.putExtra("orgId",orgId);
                intent.putExtra("orgName",orgName);
                // The position travels with the intent so a later OrgList event can be matched
                // back to this row.
                intent.putExtra("position",i);
                startActivity(intent);
            }else{
                System.out.println("position:"+i);
                Intent intent = new Intent(getApplicationContext(), SelectCoActivity.class);
                // With no current organization, empty strings are passed instead of an int id and
                // a name.
                intent.putExtra("orgId","");
                intent.putExtra("orgName","");
                intent.putExtra("position",i);
                startActivity(intent);
            }
        }else if (view.getId() == R.id.btn_commit){
            commitNewUser(i);
        }
    }

    private void commitNewUser(int i) {
        HashMap<String, String> getDataParams = new HashMap<>();
        NewUserList.NewUser newUser = mRspYzm.getRows().get(i);
        getDataParams.put("userId", String.valueOf(newUser.getId()));
        getDataParams.put("realName",newUser.getRealName());
        getDataParams.put("mobile",newUser.getMobile());
        // The orgId parameter is sent only when onEvent stored a non-zero id for this position.
        // For example, if no event came for row 2, get(2) returns null and orgId is left out of
        // the request.
        Integer orgId = mOrgIds.get(i);
        if (orgId != null && orgId != 0){
            getDataParams.put("orgId", String.valueOf(orgId));
        }
        getDataParams.put("positionName",newUser.getPositionName());
        OkGo.post("http://api.example:7788/xzhweb/registerInterface/interface/examineAndVerify/submit")     // 请求方式和请求url
                .tag(this)                // 请求的 tag, 主要用于取消对应的请求
                .params(getDataParams)
                .execute(new StringDialogCallback(this) {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            // If "success" is missing or not a boolean, getBoolean throws a
                            // JSONException. It is caught below, so no message is shown.
                            mCode = jsonObject.getBoolean("success");
                            if (mCode){
                                T.showShort(getApplicationContext(),"审核通过");
                                // After one approval the whole screen closes, so the remaining
                                // rows are not shown again from here.
                                finish();
                            }else{
                                T.showShort(getApplicationContext(),"审核未通过");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                });
    }

    @Subscribe
    public void onEvent(NewUserList.OrgList orgList){
        System.out.println("123123");
        mOrgId = orgList.getOrgId();
        // For an event with position 3 and orgId 12, mOrgIds becomes {3=12}, and commitNewUser(3)
        // then sends orgId=12.
        mOrgIds.put(orgList.getPosition(), mOrgId);
        // The row's display name is changed in place so the list shows the newly picked
        // organization.
        mRspYzm.getRows().get(orgList.getPosition()).setEqualsName(orgList.getOrgName());
        NewUserList.NewUser newUser = mRspYzm.getRows().get(orgList.getPosition());
        System.out.println("1111:"+newUser.getEqualsName());
        System.out.println("2222:"+orgList.getOrgName());
        // Resetting the data and the adapter redraws the list with the updated row.
        mAdapter.setData(mRspYzm.getRows());
        mLvUser.setAdapter(mAdapter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering stops the bus from delivering events to, and holding on to, the destroyed
        // activity.
        EventBus.getDefault().unregister(this);
    }
}
