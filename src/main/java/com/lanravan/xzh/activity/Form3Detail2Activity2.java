/*
 * Shows an organization's monthly detail report for one handler, cumulative from January to a
 * chosen month of the current year, and lets the user change the organization, the handler and the
 * end month. onCreate reads the user and organization ids from the intent, fixes the current year
 * and month, and loads the report through initList. Every request is a GET to one endpoint, with
 * INTERFACE_NAME selecting the call. Picking an organization updates mOrgid and then chooses a
 * handler automatically; picking a handler updates mUserid; both then reload the list. Requests
 * are tagged with the activity so that onDestroy can cancel any still pending.
 */
package com.lanravan.xzh.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.qqtheme.framework.picker.NumberPicker;
import cn.qqtheme.framework.picker.OptionPicker;

import com.lanravan.xzh.R;
import com.lanravan.xzh.adapter.Form3Detail2Adapter;
import com.lanravan.xzh.bean.RspForm3Detail2;
import com.lanravan.xzh.bean.RspForm3JBR;
import com.lanravan.xzh.bean.RspForm3Org;
import com.lanravan.xzh.chat.SGWConnectionManager;
import com.lanravan.xzh.utils.Convert;
import com.lanravan.xzh.utils.LogUtils;
import com.lanravan.xzh.utils.T;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.HttpParams;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

public class Form3Detail2Activity2 extends AppCompatActivity {


    @Bind(R.id.back)
    ImageView mBack;
    @Bind(R.id.tv_title)
    TextView mTvTitle;
    @Bind(R.id.tv_org)
    TextView mTvOrg;
    @Bind(R.id.tv_modify1)
    TextView mTvModify1;
    @Bind(R.id.tv_man)
    TextView mTvMan;
    @Bind(R.id.tv_modify2)
    TextView mTvModify2;
    @Bind(R.id.tv_time)
    TextView mTvTime;
    @Bind(R.id.tv_modify3)
    TextView mTvModify3;
    @Bind(R.id.lv_form)
    ListView mLvForm;
    private Calendar mCalendar;
    /**
     * Current year and 1-based current month, set once in initTime. mMonth is both the default end
     * month and the upper bound of the month picker.
     */
    private int mYear;
    private int mMonth;
    /**
     * Sent as USERID and ORGID in every report request. They start from the intent and are
     * replaced by the handler and organization pickers.
     */
    private String mUserid;
    private String mOrgid;
    private Form3Detail2Adapter mAdapter;
    /**
     * Login token and display name of the signed-in user. name is matched against handler names to
     * preselect that user when the organization changes.
     */
    String token;
    String name;
    private RspForm3Org mOrg;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_form3_detail2);
        // bind must come before initTime, which writes to mTvTime and would otherwise hit a null
        // field.
        ButterKnife.bind(this);
        initTime();

        Intent intent = getIntent();
        mUserid = intent.getStringExtra("USERID");
        mOrgid = intent.getStringExtra("ORGID");
        String orgName = intent.getStringExtra("OrgName");
        String user = intent.getStringExtra("USER");

        mTvOrg.setText(orgName);
        mTvMan.setText(user);

        // The adapter is attached to mLvForm only once a non-empty result arrives.
        mAdapter = new Form3Detail2Adapter(this);
        mTvTitle.setText("招商办证明细表");

        token = SGWConnectionManager.getLoginInfo().getToken();
        name = SGWConnectionManager.getLoginInfo().getName();
        LogUtils.sys("name===" + name);
        // The first load uses the current month, so the report covers January through this month.
        initList(mMonth);
    }

    /**
     * Requests the report for January through month of mYear, for the current mUserid and mOrgid.
     * A response that Convert.fromJson parses to null changes nothing. An empty list shows a toast
     * and clears the adapter's data; otherwise the data is set and the adapter is attached. The
     * time label is rewritten with month only when the response parses.
     */
    private void initList(final int month) {
        HttpParams params = new HttpParams();
        params.put("INTERFACE_NAME", "GetProjectDetailReportInfo");
        params.put("ENDMONTH", month);
        params.put("YEAR", mYear);
        params.put("USERID", mUserid);
        params.put("ORGID", mOrgid);

        OkGo.get("http://api.example:7788/web/ApiController/getApiInformation").tag(this)
                .params(params)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        RspForm3Detail2 form2 = Convert.fromJson(s, RspForm3Detail2.class);
                        if (form2 != null) {
                            if (0 == form2.getList().size()) {
                                T.showShort(Form3Detail2Activity2.this, getResources().getString(R.string.toast_show));
                                mAdapter.setData(null);
                            } else {
                                mAdapter.setData(form2.getList());
                                mLvForm.setAdapter(mAdapter);
                            }
                            mTvTime.setText(mYear + "年1-" + month + "月");

                        }
                    }
                });
    }

    private void initTime() {
        mCalendar = Calendar.getInstance();
        mYear = mCalendar.get(Calendar.YEAR);
        // 注意：月份要+1
        mMonth = mCalendar.get(Calendar.MONTH);

        // Calendar.MONTH counts from 0, so adding 1 gives 1 to 12; May reads as 4 and becomes 5.
        mMonth=mMonth+1;

        if (mMonth == 0) {
            mYear--;
            mMonth = 12;
        }
        // The label names the range from January to mMonth; with mMonth 5 it ends in 1-5月.
        mTvTime.setText(mYear + "年1-" + mMonth + "月");
    }

    /**
     * One handler serves the back button and the three modify labels, dispatched on the view id.
     */
    @OnClick({R.id.tv_modify1, R.id.tv_modify2, R.id.tv_modify3, R.id.back})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.tv_modify1:
                // The organization picker is built only after the list loads, inside the request
                // callback.
                GetUserOrgAuthList();
                //修改机构名称

                break;
            case R.id.tv_modify2:
                GetOrgJBRList();
                break;
            case R.id.tv_modify3:
                // Offers months 1 to mMonth, with the current month preselected. The listener gets
                // a zero-based index, so index 2 means month 3, which becomes both the label and
                // the new end month for initList. mMonth itself is not changed, so later handler
                // or organization changes reload up to the current month.
                NumberPicker picker = new NumberPicker(this);
                picker.setOffset(2);
                picker.setRange(1, mMonth);
                picker.setSelectedItem(mMonth);
                picker.setLabel("月");
                picker.setOnOptionPickListener(new OptionPicker.OnOptionPickListener() {
                    @Override
                    public void onOptionPicked(int index, String item) {
                        LogUtils.e("onOptionPicked:", index);
                        mTvTime.setText(mYear + "年1-" + (index + 1) + "月");
                        initList(index + 1);
                    }
                });
                picker.show();
                break;
        }
    }

    /**
     * Fetches the organizations available to the token and shows their names in a picker. Names
     * are added in list order, so the picked index selects the same entry in list for its ORGID.
     * After a pick, the handler for the new organization is chosen automatically instead of
     * through a second picker.
     */
    private void GetUserOrgAuthList() {

        HttpParams params = new HttpParams();
        params.put("token", token);
        params.put("INTERFACE_NAME", "GetUserOrgAuthList");

        OkGo.get("http://api.example:7788/web/ApiController/getApiInformation").tag(this)
                .params(params)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        LogUtils.sys("GetUserOrgAuthList===" + s);
                        mOrg = Convert.fromJson(s, RspForm3Org.class);
                        if (mOrg == null) {
                            return;
                        }
                        final List<RspForm3Org.ListBean> list = mOrg.getList();

                        //修改机构名称
                        final List<String> orgString = new ArrayList<>();
                        for (int i = 0; i < list.size(); i++) {

                            orgString.add(list.get(i).getORGNAME());

                        }
                        OptionPicker picker1 = new OptionPicker(Form3Detail2Activity2.this, orgString);
                        picker1.setOffset(3);
                        picker1.setSelectedIndex(0);
                        picker1.setTextSize(11);
                        picker1.setDividerRatio(0f);
                        picker1.setCycleDisable(true);
                        picker1.setOnOptionPickListener(new OptionPicker.OnOptionPickListener() {
                            @Override
                            public void onOptionPicked(int index, String item) {
                                mTvOrg.setText(item);

                                mOrgid = list.get(index).getORGID();
                                GetOrgJBRList_init();
                            }
                        });
                        picker1.show();

                    }
                });
    }

    /**
     * Counts the handlers checked before a name match; it is reset at the start of each
     * GetOrgJBRList_init call.
     */
    int index_jbr;

    /**
     * Loads the handlers of mOrgid and selects the one whose name equals the login name, or else
     * the first handler. index_jbr grows once per non-matching entry, so it equals list.size()
     * only when nothing matched. For example, with three handlers and the match at position 1, the
     * loop stops with index_jbr at 1 and the fallback is skipped. Either branch sets mUserid and
     * reloads the report once; an empty list leaves the handler unchanged.
     */
    private void GetOrgJBRList_init() {
        index_jbr=0;
        HttpParams params = new HttpParams();
        params.put("token", token);
        params.put("INTERFACE_NAME", "GetOrgJBRList");
        params.put("ORGID", mOrgid);
        OkGo.get("http://api.example:7788/web/ApiController/getApiInformation").tag(this)
                .params(params)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        RspForm3JBR jbr = Convert.fromJson(s, RspForm3JBR.class);
                        if (jbr != null) {
                            final List<RspForm3JBR.ListBean> list = jbr.getList();
                            if(list.size()>0){
                                for (int i = 0; i < list.size(); i++) {
                                    // equals is called on the handler's name, and name is the
                                    // login name read in onCreate.
                                    if (list.get(i).getJBRNAME().equals(name)) {
                                        mTvMan.setText(list.get(i).getJBRNAME());
                                        mUserid = list.get(i).getJBRID();
                                        initList(mMonth);
                                        break;
                                    }else{
                                        index_jbr++;
                                    }
                                }
                                if(index_jbr==list.size()){
                                    mTvMan.setText(list.get(0).getJBRNAME());
                                    mUserid = list.get(0).getJBRID();
                                    initList(mMonth);
                                }
                            }
                        }
                    }
                });

    }


    /**
     * Sends the same handler request as GetOrgJBRList_init, but lets the user choose from a
     * picker. Names are added in order, so the picked index maps back to list for the JBRID. The
     * reload uses mMonth, not a month picked earlier.
     */
    private void GetOrgJBRList() {
        HttpParams params = new HttpParams();
        params.put("token", token);
        params.put("INTERFACE_NAME", "GetOrgJBRList");
        params.put("ORGID", mOrgid);
        OkGo.get("http://api.example:7788/web/ApiController/getApiInformation").tag(this)
                .params(params)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        RspForm3JBR jbr = Convert.fromJson(s, RspForm3JBR.class);
                        if (jbr != null) {
                            final List<RspForm3JBR.ListBean> list = jbr.getList();
                            List<String> jbrString = new ArrayList<>();
                            for (int i = 0; i < list.size(); i++) {
                                jbrString.add(list.get(i).getJBRNAME());
                            }
                            OptionPicker picker2 = new OptionPicker(Form3Detail2Activity2.this, jbrString);
                            picker2.setOffset(3);
                            picker2.setSelectedIndex(0);
                            picker2.setTextSize(11);
                            picker2.setDividerRatio(0f);
                            picker2.setCycleDisable(true);
                            picker2.setOnOptionPickListener(new OptionPicker.OnOptionPickListener() {
                                @Override
                                public void onOptionPicked(int index, String item) {
                                    mTvMan.setText(item);
                                    mUserid = list.get(index).getJBRID();
                                    initList(mMonth);
                                }
                            });
                            picker2.show();
                        }

                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels every request tagged with this activity, so no callback updates views after the
        // activity is gone.
        OkGo.getInstance().cancelTag(this);
    }
}
