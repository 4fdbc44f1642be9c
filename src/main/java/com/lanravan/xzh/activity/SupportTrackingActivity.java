/*
 * Lets the user search support projects by keyword, list the matches, and open a project's details
 * by tapping a row. onCreate binds the views and reads the login token. The search click checks
 * the input and calls QureySupportListByKey, whose callback fills or clears the list adapter that
 * the item-click listener later reads. Each request is tagged with the activity, so onDestroy can
 * cancel any request still pending.
 */
package com.lanravan.xzh.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.lanravan.xzh.R;
import com.lanravan.xzh.adapter.SupportTrackingAdapter;
import com.lanravan.xzh.bean.RspSupportList;
import com.lanravan.xzh.callback.StringDialogCallback;
import com.lanravan.xzh.chat.SGWConnectionManager;
import com.lanravan.xzh.utils.Convert;
import com.lanravan.xzh.utils.LogUtils;
import com.lanravan.xzh.utils.T;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.HttpParams;

import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

public class SupportTrackingActivity extends AppCompatActivity {


    @Bind(R.id.back)
    ImageView back;
    @Bind(R.id.tv_title)
    TextView tvTitle;
    @Bind(R.id.et_search)
    EditText etSearch;
    @Bind(R.id.rl_search)
    RelativeLayout rlSearch;
    @Bind(R.id.listview)
    ListView listview;
    /**
     * Login token, read once in onCreate and sent with every search request.
     */
    String token;
    /**
     * Stays null until the first non-empty result arrives, and each later non-empty result
     * replaces it with a fresh adapter.
     */
    SupportTrackingAdapter adapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_support_tracking);
        ButterKnife.bind(this);
        tvTitle.setText("扶持追踪");
        token = SGWConnectionManager.getLoginInfo().getToken();
        // A tracked support project opens its details (nothing else starts FuchiDetailActivity).
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(SupportTrackingActivity.this, FuchiDetailActivity.class);
                // Rows exist only once an adapter has been set, so adapter is non-null here; the
                // row's project id is passed as the SUPPORTPROJECTID extra.
                intent.putExtra("SUPPORTPROJECTID", adapter.getItem(position).getSUPPORTPROJECTID());
                startActivity(intent);
            }
        });
    }

    @OnClick({R.id.rl_search, R.id.back})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rl_search:
                // The keyboard is hidden first, whether or not a query is then sent.
                hide_keyboard_from(this, view);
                // The input is trimmed, so a query of only spaces counts as empty and shows the
                // prompt toast instead of sending a request.
                String msg = etSearch.getText().toString().trim();
                if (msg == null || "".equals(msg)) {
                    T.showShort(this, "请输入内容");
                } else {
                    QureySupportListByKey(msg);
                }
                break;
            case R.id.back:
                hide_keyboard_from(this, view);
                finish();
                break;
        }
    }

    // 关闭软键盘
    public void hide_keyboard_from(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(INPUT_METHOD_SERVICE);
        if (imm != null) {
            LogUtils.sys("qqqqqqq=== ");
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }



    //扶持信息追踪API
    private void QureySupportListByKey(String msg) {
        // The query carries the token, the trimmed keyword as KEY, and INTERFACE_NAME, which names
        // this lookup on the shared endpoint.
        HttpParams params = new HttpParams();
        params.put("token", token);
        params.put("KEY", msg);
        params.put("INTERFACE_NAME", "QureySupportListByKey");

        // Tagging the request with this activity lets onDestroy cancel it by the same tag.
        OkGo.get("http://support.example:7788/xzhweb/XZH2Controller/getApiInformation")
                .tag(this)
                .params(params)
                .execute(new StringDialogCallback(this) {
                    @Override
                    public void onSuccess(String result, Call call, Response response) {
                        LogUtils.sys("QureySupportListByKey===" + result);
                        RspSupportList bean = Convert.fromJson(result, RspSupportList.class);
                        // When parsing gives null, nothing is shown and the list is left as it
                        // was.
                        if (bean != null) {
                            // A RETURN_FLAG of "0" marks success; any other flag shows the
                            // server's RETURN_MESSAGE2 text.
                            if (bean.getRETURN_FLAG().equals("0")) {
                                List<RspSupportList.ListBean> list = bean.getList();
                                if (list.size() != 0) {
                                    adapter = new SupportTrackingAdapter(SupportTrackingActivity.this);
                                    adapter.setData(list);
                                    listview.setAdapter(adapter);
                                } else {
                                    // An empty result clears the rows of the previous search, if
                                    // there are any, so old matches do not stay on screen.
                                    if (adapter != null) {
                                        adapter.clear();
                                    }
                                    T.showShort(SupportTrackingActivity.this, getResources().getString(R.string.null_prompt));
                                }
                            } else {
                                T.showShort(SupportTrackingActivity.this, bean.getRETURN_MESSAGE2());
                            }
                        }
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        // After the parent handling, request failures show a fixed error-code
                        // message.
                        T.showShort(SupportTrackingActivity.this, getResources().getString(R.string.resultCode_1001002));
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels every request tagged with this activity, so no callback touches the views after
        // the activity is destroyed.
        OkGo.getInstance().cancelTag(this);
    }
}
