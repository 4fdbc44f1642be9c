/*
 * Shows a month-range detail report as a list, filtered by organisation, handler and an end month
 * in the current year. All data comes by HTTP GET from one endpoint, which picks the operation by
 * INTERFACE_NAME. On create, three requests run in a chain: the user's organisations give a
 * default ORGID, that organisation's handlers give USERID, and only then is the report fetched for
 * month 1 through the selected month. The three modify labels reopen each choice through a picker,
 * and any change re-runs the later steps. mOrgid, mUserid and mSelectedMonth are the shared state
 * that every report request reads.
 */
package com.lanravan.xzh.activity;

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
import com.lanravan.xzh.callback.StringDialogCallback;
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

public class Form3Detail2Activity extends AppCompatActivity {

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
    /**
     * Created once in onCreate and reused. initList attaches it to the list view only after a
     * non-empty result arrives.
     */
    private Form3Detail2Adapter mAdapter;
    private Calendar mCalendar;
    /**
     * mYear and mMonth hold the current year and the 1-based current month, and they bound the
     * month picker. mSelectedMonth is the last chosen end month, and reloads after an organisation
     * or handler change use it.
     */
    private int mYear;
    private int mMonth;
    private int mSelectedMonth;
    /**
     * Both ids start as "-1" in onCreate and are replaced by server values once the default
     * organisation and handler have been resolved.
     */
    private String mUserid;
    private String mOrgid;
    private RspForm3Org mOrg;
    String token;
    String name;
    private String mJbrid;
    /**
     * Count the entries that did not match in the _init lookups. A count equal to the list size
     * means nothing matched, which triggers the fallback to the first entry.
     */
    int index_org;
    int index_jbr;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_form3_detail2);
        // Binding must happen before initTime, which writes to mTvTime.
        ButterKnife.bind(this);
        initTime();
        mUserid = "-1";
        mOrgid = "-1";
        mTvOrg.setText("全部");
        mTvMan.setText("全部");
        mAdapter = new Form3Detail2Adapter(this);
        mTvTitle.setText("招商办证明细表");
        // The login token is sent on every lookup. The name is compared with handler names to
        // choose the default handler.
        token = SGWConnectionManager.getLoginInfo().getToken();
        name = SGWConnectionManager.getLoginInfo().getName();
        LogUtils.sys("name===" + name);
        // Starts the request chain; the report itself is requested only after the handler lookup
        // answers.
        GetUserOrgAuthList_init();

    }

    /**
     * Requests the report for mYear from month 1 to month, filtered by the current mUserid and
     * mOrgid. An empty result shows a toast and clears the adapter; otherwise the rows replace the
     * adapter data and the adapter is set on the list. If parsing gives null, the screen stays as
     * it was, including the time label.
     */
    private void initList(final int month) {
        OkGo.<String>get("http://server.example:7788/web/ApiController/getApiInformation")
                .params("INTERFACE_NAME", "GetProjectDetailReportInfo")
                .params("ENDMONTH", month)
                .params("YEAR", mYear)
                .params("USERID", mUserid)
                .params("ORGID", mOrgid)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        RspForm3Detail2 form2 = Convert.fromJson(s, RspForm3Detail2.class);
                        if (form2 != null) {
                            if (form2.getList().size() == 0) {
                                T.showShort(Form3Detail2Activity.this, getResources().getString(R.string.toast_show));
                                mAdapter.clear();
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
        mYear = mCalendar.get(Calendar.YEAR); // 获取当前年份
        // Calendar.MONTH is 0-based, so adding 1 gives 1 to 12; for example, April is 3 + 1 = 4.
        mMonth = mCalendar.get(Calendar.MONTH) + 1;// 获取当前月份
        if (mMonth == 0) {
            mYear--;
            mMonth = 12;
        }
        mSelectedMonth = mMonth;
        mTvTime.setText(mYear + "年1-" + mMonth + "月");
    }

    @OnClick({R.id.tv_modify1, R.id.tv_modify2, R.id.tv_modify3, R.id.back})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_modify1:
                GetUserOrgAuthList();
                break;
            case R.id.tv_modify2:
                GetOrgJBRList();
                break;
            case R.id.tv_modify3:
                // Offers months 1 to mMonth, starting on the current month, so no month later than
                // the current one can be chosen.
                final NumberPicker picker = new NumberPicker(this);
                picker.setOffset(2);//偏移量
                picker.setRange(1, mMonth);
                picker.setSelectedItem(mMonth);
                picker.setLabel("月");
                picker.setOnOptionPickListener(new OptionPicker.OnOptionPickListener() {
                    @Override
                    public void onOptionPicked(int index, String item) {
                        LogUtils.e("onOptionPicked:", index);
                        mTvTime.setText(mYear + "年1-" + (index + 1) + "月");
                        mSelectedMonth = index + 1;
                        initList(index + 1);
                    }
                });
                picker.show();
                break;
            case R.id.back:
                finish();
                break;
        }
    }

    /**
     * Resolves the starting organisation: the first entry with DEFAULTORG == 1 is used, otherwise
     * the first entry in the list. Its ORGID is stored and the handler lookup runs for it. An
     * empty list ends the chain there, leaving both ids at "-1" and no report loaded.
     */
    private void GetUserOrgAuthList_init() {
        index_org = 0;
        HttpParams params = new HttpParams();
        params.put("token", token);
        params.put("INTERFACE_NAME", "GetUserOrgAuthList");
        OkGo.<String>get("http://server.example:7788/web/ApiController/getApiInformation")
                .params(params)
                .execute(new StringDialogCallback(Form3Detail2Activity.this) {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        LogUtils.sys("GetUserOrgAuthList_init===" + s);
                        // This local shadows the mOrg field, so only GetUserOrgAuthList fills the
                        // field.
                        RspForm3Org mOrg = Convert.fromJson(s, RspForm3Org.class);
                        if (mOrg != null) {
                            List<RspForm3Org.ListBean> list = mOrg.getList();
                            if (list.size() > 0) {
                                for (int i = 0; i < list.size(); i++) {
                                    if (list.get(i).getDEFAULTORG() == 1)//默认机构
                                    {
                                        mTvOrg.setText(list.get(i).getORGNAME());
                                        mOrgid = list.get(i).getORGID();
                                        GetOrgJBRList_init();
                                        break;
                                    } else {
                                        index_org++;
                                    }
                                }

                                // For example, with three organisations and none flagged,
                                // index_org reaches 3 and the first one is chosen. If the second
                                // is flagged, the loop breaks with index_org at 1 and this step is
                                // skipped.
                                if (index_org == list.size()) {
                                    mTvOrg.setText(list.get(0).getORGNAME());
                                    mOrgid = list.get(0).getORGID();
                                    GetOrgJBRList_init();
                                }
                            }
                        }
                    }
                });
    }

    /**
     * Fetches the organisation list again each time the label is tapped and shows the names in a
     * picker, with the first one preselected and no wrap-around. Names are added in list order, so
     * a picker index maps straight back to its list entry. Choosing one stores its ORGID and calls
     * GetOrgJBRList_init, which resets the handler to that organisation's default and reloads the
     * report.
     */
    private void GetUserOrgAuthList() {
        HttpParams params = new HttpParams();
        params.put("token", token);
        params.put("INTERFACE_NAME", "GetUserOrgAuthList");
        OkGo.<String>get("http://server.example:7788/web/ApiController/getApiInformation")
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
                        List<String> orgString = new ArrayList<>();
                        for (int i = 0; i < list.size(); i++) {
                            orgString.add(list.get(i).getORGNAME());//机构名称
                        }
                        final OptionPicker picker = new OptionPicker(Form3Detail2Activity.this, orgString);
                        picker.setOffset(3);//偏移量
                        picker.setSelectedIndex(0);
                        picker.setTextSize(11);
                        picker.setDividerRatio(0);
                        picker.setCycleDisable(true);//禁用循环
                        picker.setOnOptionPickListener(new OptionPicker.OnOptionPickListener() {
                            @Override
                            public void onOptionPicked(int index, String item) {
                                mTvOrg.setText(item);
                                mOrgid = list.get(index).getORGID();
                                GetOrgJBRList_init();
                            }
                        });
                        picker.show();
                    }
                });
    }

    /**
     * Resolves the handler for mOrgid: the first one whose JBRNAME equals the login name,
     * otherwise the first in the list. That handler's JBRID becomes mUserid, and the report
     * reloads for mSelectedMonth. With an empty list, mUserid and the handler label keep their
     * previous values and no reload happens.
     */
    private void GetOrgJBRList_init() {
        index_jbr = 0;
        HttpParams params1 = new HttpParams();
        params1.put("token", token);
        params1.put("INTERFACE_NAME", "GetOrgJBRList");
        params1.put("ORGID", mOrgid);//机构id

        OkGo.<String>get("http://server.example:7788/web/ApiController/getApiInformation")
                .params(params1)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        RspForm3JBR jbr = Convert.fromJson(s, RspForm3JBR.class);
                        if (jbr != null) {
                            List<RspForm3JBR.ListBean> list = jbr.getList();
                            if (list.size() > 0) {
                                for (int i = 0; i < list.size(); i++) {
                                    if (list.get(i).getJBRNAME().equals(name))//登录名字和经办人列表进行对比
                                    {
                                        mTvMan.setText(list.get(i).getJBRNAME());
                                        mUserid = list.get(i).getJBRID();
                                        initList(mSelectedMonth);
                                        break;
                                    } else {
                                        index_jbr++;
                                    }
                                }
                                // Uses the same counting fallback as the organisation lookup:
                                // index_jbr equals the list size only when no name matched.
                                if (index_jbr == list.size()) {
                                    mTvMan.setText(list.get(0).getJBRNAME());
                                    mUserid = list.get(0).getJBRID();
                                    initList(mSelectedMonth);
                                }
                            }
                        }
                    }
                });
    }

    /**
     * Lists the handlers of the current mOrgid in a picker. Picking one stores its JBRID and
     * reloads the report for mSelectedMonth, leaving the organisation and month unchanged. Until
     * an organisation has been resolved, ORGID is sent as "-1".
     */
    private void GetOrgJBRList() {
        HttpParams params1 = new HttpParams();
        params1.put("token", token);
        params1.put("INTERFACE_NAME", "GetOrgJBRList");
        params1.put("ORGID", mOrgid);//机构id

        OkGo.<String>get("http://server.example:7788/web/ApiController/getApiInformation")
                .params(params1)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        RspForm3JBR jbr = Convert.fromJson(s, RspForm3JBR.class);
                        final List<RspForm3JBR.ListBean> list = jbr.getList();
                        List<String> jbrString = new ArrayList<>();
                        for (int i = 0; i < list.size(); i++) {
                            jbrString.add(list.get(i).getJBRNAME());
                        }
                        final OptionPicker picker = new OptionPicker(Form3Detail2Activity.this, jbrString);
                        picker.setOffset(3);//偏移量
                        picker.setSelectedIndex(0);
                        picker.setTextSize(11);
                        picker.setDividerRatio(0);
                        picker.setCycleDisable(true);//禁用循环
                        picker.setOnOptionPickListener(new OptionPicker.OnOptionPickListener() {
                            @Override
                            public void onOptionPicked(int index, String item) {
                                mTvMan.setText(item);
                                mUserid = list.get(index).getJBRID();
                                initList(mSelectedMonth);
                            }
                        });
                        picker.show();
                    }
                });
    }
}
