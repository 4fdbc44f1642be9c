/*
 * Shows the user's activities in four stacked ListViews. onCreate reads ENTID, the token and the
 * phone number, then asks CheckFunctionDataCount for the counts of functions "002" and "003".
 * Those counts switch the two empty-state labels, and only a positive total starts the four list
 * fetches. Each fetch fills its own list and resizes it to its rows. onRestart reruns the four
 * fetches without the count check. Every request is tagged with the activity so onDestroy can
 * cancel it, and tapping a row of the fourth list opens MyActivityDetailActivity for that row.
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

import com.lanravan.xzh.R;
import com.lanravan.xzh.adapter.MyActivityAdapter1;
import com.lanravan.xzh.adapter.MyActivityAdapter2;
import com.lanravan.xzh.adapter.MyActivityAdapter3;
import com.lanravan.xzh.adapter.MyActivityAdapter4;
import com.lanravan.xzh.bean.RspCheckDataCount;
import com.lanravan.xzh.bean.RspMyActivityBean1;
import com.lanravan.xzh.bean.RspMyActivityBean2;
import com.lanravan.xzh.bean.RspMyActivityBean3;
import com.lanravan.xzh.bean.RspMyActivityBean4;
import com.lanravan.xzh.chat.SGWConnectionManager;
import com.lanravan.xzh.utils.Convert;
import com.lanravan.xzh.utils.LogUtils;
import com.lanravan.xzh.utils.T;
import com.lanravan.xzh.utils.Utility;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.HttpParams;

import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

public class MyActivityActivity extends AppCompatActivity {
    @Bind(R.id.tv_title)
    TextView tvTitle;
    @Bind(R.id.list)
    ListView list1;
    @Bind(R.id.list2)
    ListView list2;
    @Bind(R.id.list3)
    ListView list3;
    @Bind(R.id.list4)
    ListView list4;
    @Bind(R.id.back)
    ImageView back;
    @Bind(R.id.tv_null_yi)
    TextView tvNullYi;
    @Bind(R.id.tv_null_ke)
    TextView tvNullKe;
    /**
     * Each adapter is rebuilt on every successful, non-empty reply for its list.
     */
    MyActivityAdapter1 adapter1;
    MyActivityAdapter2 adapter2;
    MyActivityAdapter3 adapter3;
    MyActivityAdapter4 adapter4;
    /**
     * Comes from the "ENTID" extra and defaults to 0. It is passed to adapters 1 to 3 and to the
     * detail screen.
     */
    int ENTID;
    String telephone;//手机号
    private String mToken;
    /**
     * Sum of the counts from the latest check. It is reset to 0 when a check starts and
     * accumulated inside the callback.
     */
    int total;
    /**
     * Rows backing list4, written only by GetHaveRightActivityList. The item click indexes into
     * it, so it must stay the same list adapter4 was built from.
     */
    List<RspMyActivityBean4.ListBean> list44;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_activity);
        ButterKnife.bind(this);
        tvTitle.setText("我的活动");
        // A missing extra gives 0, which is then forwarded unchanged.
        ENTID = getIntent().getIntExtra("ENTID", 0);
        mToken = SGWConnectionManager.getLoginInfo().getToken();
        telephone = SGWConnectionManager.getLoginInfo().getMobilephone1();
        System.out.println("phone1:" + SGWConnectionManager.getLoginInfo().getMobilephone1());
        // Semicolon-separated function codes; the reply's entries are matched back to them by
        // their FUNS value.
        checkFunctionDataCount("002;003");
        // The binder attaches no listener to back, so closing the screen is wired here.
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        list4.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                int ACTIVITYID = list44.get(position).getACTIVITYID();
                Intent intent = new Intent(MyActivityActivity.this, MyActivityDetailActivity.class);
                // The detail screen gets the clicked row's ACTIVITYID and HDSLID plus this
                // screen's ENTID.
                intent.putExtra("ACTIVITYID", list44.get(position).getACTIVITYID());
                intent.putExtra("HDSLID", list44.get(position).getHDSLID());
                intent.putExtra("ENTID", ENTID);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Cancels every request tagged with this activity before teardown, so no callback writes
        // to destroyed views.
        OkGo.getInstance().cancelTag(this);
        super.onDestroy();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // On restart all four lists reload even if the last count check found a total of 0.
        GetAActivityInfo();
        GetBActivityInfo();
        GetCActivityInfo();
        GetHaveRightActivityList();
    }

    /**
     * Fetches per-function data counts for the user's phone number. Only a reply whose RETURN_FLAG
     * is "0" is processed; any other reply does nothing.
     */
    private void checkFunctionDataCount(String funs) {
        total = 0;
        HttpParams params3 = new HttpParams();
        params3.put("token", mToken);
        params3.put("MOBILENO", telephone);
        params3.put("FUNS", funs);
        params3.put("INTERFACE_NAME", "CheckFunctionDataCount");
        OkGo.get("http://api.example:7788/appweb/AppController/getApiInformation").tag(this)
                .params(params3)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        LogUtils.sys("CheckFunctionDataCount===" + s);
                        RspCheckDataCount info = Convert.fromJson(s, RspCheckDataCount.class);
                        if (info != null && info.getRETURN_FLAG().equals("0")) {
                            List<RspCheckDataCount.ListBean> list = info.getList();
                            for (int i = 0; i < list.size(); i++) {
                                // For example, counts 002=2 and 003=0 give a total of 2, with
                                // tvNullYi hidden and tvNullKe shown, and the four fetches run. If
                                // both counts are 0, a toast appears and no list is loaded.
                                total = total + list.get(i).getCOUNT();
                                if (list.get(i).getFUNS().equals("002")) {
                                    if (list.get(i).getCOUNT() == 0) {
                                        tvNullYi.setVisibility(View.VISIBLE);
                                    } else {
                                        // INVISIBLE hides the label but keeps its space in the
                                        // layout.
                                        tvNullYi.setVisibility(View.INVISIBLE);
                                    }
                                }
                                if (list.get(i).getFUNS().equals("003")) {
                                    if (list.get(i).getCOUNT() == 0) {
                                        tvNullKe.setVisibility(View.VISIBLE);
                                    } else {
                                        tvNullKe.setVisibility(View.INVISIBLE);
                                    }
                                }
                            }

                            // The four fetches run concurrently, so their callbacks can arrive in
                            // any order; each touches only its own list and adapter.
                            if (total > 0) {
                                GetAActivityInfo();
                                GetBActivityInfo();
                                GetCActivityInfo();
                                GetHaveRightActivityList();
                            } else {
                                T.showShort(MyActivityActivity.this, getResources().getString(R.string.null_prompt));
                            }
                        }
                    }
                });
    }

    /**
     * Loads list1. adapter1 is the only adapter that also receives the telephone number.
     */
    public void GetAActivityInfo() {
        HttpParams params1 = new HttpParams();
        params1.put("token", mToken);
        params1.put("MOBILENO", telephone);
        params1.put("INTERFACE_NAME", "GetAActivityInfo");
        OkGo.get("http://api.example:7788/appweb/AppController/getApiInformation").tag(this)
                .params(params1)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        LogUtils.sys("GetAActivityInfo===" + s);
                        RspMyActivityBean1 bean1 = Convert.fromJson(s, RspMyActivityBean1.class);
                        if (bean1 != null) {
                            if (bean1.getRETURN_FLAG().equals("0")) {
                                List<RspMyActivityBean1.ListBean> list = bean1.getList();
                                // An empty reply keeps the previous adapter, so old rows stay on
                                // screen.
                                if (list.size() > 0) {
                                    adapter1 = new MyActivityAdapter1(MyActivityActivity.this, list);
                                    adapter1.setToken(mToken);
                                    adapter1.setEntid(ENTID);
                                    adapter1.setTelephone(telephone);
                                    list1.setAdapter(adapter1);
                                    // The list is passed in only after the new adapter is set on
                                    // it.
                                    Utility.setListViewHeightBasedOnChildren(list1);
                                }
                            } else {
                                // When RETURN_FLAG is not "0", the server's RETURN_MESSAGE2 is
                                // shown as a toast and the list is left unchanged.
                                T.showShort(MyActivityActivity.this, bean1.getRETURN_MESSAGE2());
                            }
                        }
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        LogUtils.sys("onError===" + e);
                    }
                });
    }

    /**
     * Loads list2 the same way as list1, except that adapter2 receives the token and ENTID but no
     * telephone.
     */
    public void GetBActivityInfo() {
        HttpParams params2 = new HttpParams();
        params2.put("token", mToken);
        params2.put("MOBILENO", telephone);
        params2.put("INTERFACE_NAME", "GetBActivityInfo");
        OkGo.get("http://api.example:7788/appweb/AppController/getApiInformation").tag(this)
                .params(params2)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        LogUtils.sys("GetBActivityInfo===" + s);
                        RspMyActivityBean2 bean2 = Convert.fromJson(s, RspMyActivityBean2.class);
                        if (bean2 != null) {
                            if (bean2.getRETURN_FLAG().equals("0")) {
                                List<RspMyActivityBean2.ListBean> list = bean2.getList();
                                if (list.size() > 0) {
                                    adapter2 = new MyActivityAdapter2(MyActivityActivity.this, list);
                                    adapter2.setToken(mToken);
                                    adapter2.setEntid(ENTID);
                                    list2.setAdapter(adapter2);
                                    Utility.setListViewHeightBasedOnChildren(list2);
                                }
                            } else {
                                T.showShort(MyActivityActivity.this, bean2.getRETURN_MESSAGE2());
                            }
                        }
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        LogUtils.sys("onError===" + e);
                    }
                });
    }

    /**
     * Loads list3; it follows the same flow and empty-list handling as GetBActivityInfo.
     */
    public void GetCActivityInfo() {
        HttpParams params3 = new HttpParams();
        params3.put("token", mToken);
        params3.put("MOBILENO", telephone);
        params3.put("INTERFACE_NAME", "GetCActivityInfo");
        OkGo.get("http://api.example:7788/appweb/AppController/getApiInformation").tag(this)
                .params(params3)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        LogUtils.sys("GetCActivityInfo===" + s);
                        RspMyActivityBean3 bean3 = Convert.fromJson(s, RspMyActivityBean3.class);
                        if (bean3 != null) {
                            if (bean3.getRETURN_FLAG().equals("0")) {
                                List<RspMyActivityBean3.ListBean> list = bean3.getList();
                                if (list.size() > 0) {
                                    adapter3 = new MyActivityAdapter3(MyActivityActivity.this, list);
                                    adapter3.setToken(mToken);
                                    adapter3.setEntid(ENTID);
                                    list3.setAdapter(adapter3);
                                    Utility.setListViewHeightBasedOnChildren(list3);
                                }
                            } else {
                                T.showShort(MyActivityActivity.this, bean3.getRETURN_MESSAGE2());
                            }
                        }
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        LogUtils.sys("onError===" + e);
                    }
                });
    }

    /**
     * Loads list4 and keeps the rows in list44 so the item click can find the tapped entry.
     */
    public void GetHaveRightActivityList() {
        HttpParams params4 = new HttpParams();
        params4.put("token", mToken);
        params4.put("MOBILENO", telephone);
        params4.put("INTERFACE_NAME", "GetHaveRightActivityList");
        OkGo.get("http://api.example:7788/appweb/AppController/getApiInformation").tag(this)
                .params(params4)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        LogUtils.sys("GetHaveRightActivityList===" + s);
                        RspMyActivityBean4 bean4 = Convert.fromJson(s, RspMyActivityBean4.class);
                        if (bean4 != null) {
                            if (bean4.getRETURN_FLAG().equals("0")) {
                                // list44 is replaced before the size check, so even an empty reply
                                // changes what the click handler indexes.
                                list44 = bean4.getList();
                                if (list44.size() > 0) {
                                    adapter4 = new MyActivityAdapter4(MyActivityActivity.this, list44);
                                    list4.setAdapter(adapter4);
                                    Utility.setListViewHeightBasedOnChildren(list4);
                                } else {
                                    // Unlike the other three lists, an empty reply clears the
                                    // adapter, so no stale rows remain.
                                    adapter4 = null;
                                    list4.setAdapter(null);
                                }
                            } else {
                                T.showShort(MyActivityActivity.this, bean4.getRETURN_MESSAGE2());
                            }
                        }
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        LogUtils.sys("onError===" + e);
                    }
                });
    }
}
