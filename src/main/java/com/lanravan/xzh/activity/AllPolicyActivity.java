/*
 * Shows the service policy labels in an expandable list and lets the user search them. onCreate
 * reads the login token, asks the API for the full list and builds a SimpleExpandableAdapter from
 * the POLICYLABEL entries. A tap on the search area resends the field's text as KEY and swaps in a
 * new adapter. Both requests are tagged with the activity so that onDestroy can cancel them, and
 * mToken is set in onCreate before any search can run.
 */
package com.lanravan.xzh.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.lanravan.xzh.R;
import com.lanravan.xzh.bean.RspAllPolicy;
import com.lanravan.xzh.chat.SGWConnectionManager;
import com.lanravan.xzh.expandable.SimpleExpandableAdapter;
import com.lanravan.xzh.utils.Convert;
import com.lanravan.xzh.utils.LogUtils;
import com.lanravan.xzh.utils.T;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.HttpParams;

import okhttp3.Call;
import okhttp3.Response;

public class AllPolicyActivity extends AppCompatActivity {
    private RecyclerView mRecyclerView;
    private SimpleExpandableAdapter mAdapter;
    @Bind(R.id.back)
    ImageView mBack;
    @Bind(R.id.tv_title)
    TextView mTvTitle;
    @Bind(R.id.et_search)
    EditText mEtSearch;
    @Bind(R.id.rl_search)
    RelativeLayout mRlSearch;
    /**
     * Token read once in onCreate and reused by every search request.
     */
    String mToken;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_policy);
        ButterKnife.bind(this);

        mTvTitle.setText("企业服务政策");

        // The list is looked up directly rather than through a bound field, and it has no adapter
        // until the first response arrives.
        mRecyclerView = (RecyclerView) this.findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        mToken = SGWConnectionManager.getLoginInfo().getToken();

        HttpParams params = new HttpParams();
        params.put("token", mToken);
        params.put("INTERFACE_NAME", "GetAllPolicyList");
        // INTERFACE_NAME selects the operation on this single endpoint; the search below uses the
        // same URL with QueryPolicyList.
        OkGo.<String>get("http://api.example:7788/xzhweb/XZH2Controller/getApiInformation")
                .tag(this)
                .params(params)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        RspAllPolicy policy = Convert.fromJson(s, RspAllPolicy.class);
                        if (policy != null) {
                            if (policy.getList().getPOLICYLABEL().size() > 0) {
                                mAdapter = new SimpleExpandableAdapter(AllPolicyActivity.this, policy.getList().getPOLICYLABEL());
                                // The bundle given to onCreate is handed to the new adapter here;
                                // it is null on a fresh start.
                                mAdapter.onRestoreInstanceState(savedInstanceState);
                                mRecyclerView.setAdapter(mAdapter);
                            } else {
                                // An empty label list leaves the RecyclerView without an adapter
                                // and only shows a short no-data message.
                                T.showShort(getApplicationContext(), "无相应数据");
                            }
                        }
                    }
                });

    }

    @Override
    protected void onDestroy() {
        // Cancels every request tagged with this activity, so a late response does not build an
        // adapter for a destroyed screen.
        OkGo.getInstance().cancelTag(this);
        super.onDestroy();
    }

    /**
     * Hides the soft keyboard through the window token of the given view; the context only
     * supplies the InputMethodManager.
     */
    public void hide_keyboard_from(Context context, View input) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);

        if (imm != null) {
            LogUtils.sys("qqqqqqq=== " );
            imm.hideSoftInputFromWindow(input.getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS); //隐藏键盘
        }
    }

    @OnClick({R.id.rl_search, R.id.back})
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.rl_search:
                hide_keyboard_from(getApplicationContext(),view);
                String s = mEtSearch.getText().toString();
                HttpParams params1 = new HttpParams();
                params1.put("token", mToken);
                // The text is sent as typed, so an empty field still issues a query with an empty
                // KEY.
                params1.put("KEY", s);
                params1.put("INTERFACE_NAME", "QueryPolicyList");
                OkGo.<String>get("http://api.example:7788/xzhweb/XZH2Controller/getApiInformation")
                        .tag(this)
                        .params(params1)
                        .execute(new StringCallback() {
                            @Override
                            public void onSuccess(String s, Call call, Response response) {
                                RspAllPolicy policy = Convert.fromJson(s, RspAllPolicy.class);
                                if (policy != null) {

                                    if (policy.getList().getPOLICYLABEL().size() > 0) {
                                        // Each non-empty result gets a new adapter that replaces
                                        // the old one, without restoring any saved state.
                                        mAdapter = new SimpleExpandableAdapter(AllPolicyActivity.this, policy.getList().getPOLICYLABEL());
                                        mRecyclerView.setAdapter(mAdapter);
                                    } else {
                                        T.showShort(getApplicationContext(), "无相应数据");
                                        // On an empty result the previous list is cleared so that
                                        // old matches do not stay on screen; mAdapter is still
                                        // null if no earlier response produced one.
                                        if (mAdapter != null) {
                                            mAdapter.clear();
                                        }
                                    }
                                }
                            }
                        });
                break;

            case R.id.back:
                // finish only schedules the close, so the keyboard is still hidden by the next
                // call.
                finish();
                hide_keyboard_from(getApplicationContext(),view);
                break;
        }
    }
}
