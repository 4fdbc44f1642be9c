/*
 * Shows the investment summary report grouped by organisation, for January through a chosen month
 * of the current year, fetched from a remote API. onCreate reads the organisation id and name from
 * the launching intent, falling back to "-1" and "全部", then loads the current month. The month
 * picker reloads through getList. The organisation picker first downloads the user's permitted
 * organisations into mOrg, then reloads through getOrgList. mSelMonth and mOrgid carry the last
 * month and organisation between these paths and into the per-person screen that a row's detail
 * button opens. Requests are tagged with the activity and cancelled in onDestroy.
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
import cn.qqtheme.framework.picker.NumberPicker;
import cn.qqtheme.framework.picker.OptionPicker;

import com.lanravan.xzh.R;
import com.lanravan.xzh.adapter.Form3DetailAdapter;
import com.lanravan.xzh.bean.RspForm3Detail1;
import com.lanravan.xzh.bean.RspForm3Org;
import com.lanravan.xzh.callback.StringDialogCallback;
import com.lanravan.xzh.chat.SGWConnectionManager;
import com.lanravan.xzh.utils.Convert;
import com.lanravan.xzh.utils.LogUtils;
import com.lanravan.xzh.utils.T;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.HttpParams;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 招商汇总-按组织
 */

public class Form3Detai1Activity extends AppCompatActivity implements BGAOnItemChildClickListener, Serializable {

    @Bind(R.id.back)
    ImageView mBack;
    @Bind(R.id.tv_title)
    TextView mTvTitle;
    @Bind(R.id.tv_2)
    TextView mTv2;
    @Bind(R.id.tv_org)
    TextView mTvOrg;
    @Bind(R.id.tv_modify1)
    TextView mTvModify1;
    @Bind(R.id.tv_1)
    TextView mTv1;
    @Bind(R.id.tv_time)
    TextView mTvTime;
    @Bind(R.id.tv_modify)
    TextView mTvModify;
    @Bind(R.id.lv_form)
    ListView mLvForm;
    private Calendar mCalendar;
    /**
     * Set once in onCreate and sent as YEAR with every report request, as well as shown in the
     * period label.
     */
    private int mYear;
    /**
     * Current month as 1 to 12; it is both the first month loaded and the upper bound of the month
     * picker, so later months cannot be chosen.
     */
    private int mMonth;
    /**
     * Last report response; onItemChildClick indexes its list by row position, so it has to match
     * what the adapter shows.
     */
    private RspForm3Detail1 mForm3;
    /**
     * Organisations from the last GetUserOrgAuthList call; getOrgList reads the picked index from
     * its list, so it must be loaded before that picker is used.
     */
    private RspForm3Org mOrg;
    private Form3DetailAdapter mAdapter;
    private String mOrgid;
    /**
     * Month of the last report request, reused when the organisation changes.
     */
    private int mSelMonth;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_form3_detai1);
        ButterKnife.bind(this);

        mTvTitle.setText("招商汇总表-按组织");
        mCalendar = Calendar.getInstance();
        mYear = mCalendar.get(Calendar.YEAR);
        // Calendar.MONTH counts from 0, so adding one turns, for example, March's 2 into 3.
        mMonth = mCalendar.get((Calendar.MONTH)) + 1;//系统月份是0-11
        if (mMonth == 0) {
            mYear--;
            mMonth = 12;
        }
        mOrgid = getIntent().getStringExtra("ORGID");
        if (mOrgid == null || "".equals(mOrgid)) {
            mOrgid = "-1";
        }

        String name = getIntent().getStringExtra("name");
        if (name == null || "".equals(name)) {
            mTvOrg.setText("全部");
        } else {
            mTvOrg.setText(name);
        }
        mAdapter = new Form3DetailAdapter(this);
        // Clicks on child views inside list rows are reported to onItemChildClick.
        mAdapter.setOnItemChildClickListener(this);
        getList(mMonth);

    }

    private void getList(final int month) {
        mSelMonth = month;
        HttpParams params = new HttpParams();
        params.put("INTERFACE_NAME", "GetProjectOrgSummaryReportInfo");
        // ENDMONTH together with YEAR asks for January through that month; for month 5 the label
        // becomes "<year>年1-5月".
        params.put("ENDMONTH", month);
        params.put("YEAR", mYear);
        params.put("ORGID", mOrgid);

        // StringDialogCallback is given this activity, unlike the organisation requests, which use
        // a plain StringCallback.
        OkGo.get("http://server.example:7788/web/XZH2Controller/getApiInformation").tag(this).params(params).execute(new StringDialogCallback(this) {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                LogUtils.sys("GetProjectOrgSummaryReportInfo===" + s);
                mForm3 = Convert.fromJson(s, RspForm3Detail1.class);
                if (mForm3 != null) {
                    mTvTime.setText(mYear + "年1-" + month + "月");
                    // An empty result clears the adapter, so rows from the previous period do not
                    // stay under the new label.
                    if (mForm3.getList().size() == 0) {
                        T.showShort(Form3Detai1Activity.this, "无信息!");
                        mAdapter.clear();
                    } else {
                        mAdapter.setData(mForm3.getList());
                        mLvForm.setAdapter(mAdapter);
                    }

                }
            }
        });
    }

    @OnClick({R.id.tv_modify, R.id.tv_org, R.id.tv_modify1, R.id.back})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_modify://选择月份弹窗
                NumberPicker picker = new NumberPicker(this);
                picker.setOffset(2);//偏移量
                // The picker lists 1 to mMonth, and its index counts from 0, so index 0 is month 1
                // and index 4 is month 5, hence index + 1 below.
                picker.setRange(1, mMonth);//数字范围
                picker.setSelectedItem(mMonth);
                picker.setLabel("月");
                picker.setOnOptionPickListener(new OptionPicker.OnOptionPickListener() {
                    @Override
                    public void onOptionPicked(int index, String item) {
                        LogUtils.e("onOptionPicked:", index);
                        mTvTime.setText(mYear + "年1-" + (index + 1) + "月");
                        getList(index + 1);
                    }
                });
                picker.show();
                break;
            case R.id.tv_modify1:

                // The login token is sent so the server returns the organisations this user may
                // see.
                String Token = SGWConnectionManager.getLoginInfo().getToken();
                HttpParams params = new HttpParams();
                params.put("token", Token);
                params.put("INTERFACE_NAME", "GetUserOrgAuthList");
                OkGo.get("http://server.example:7788/web/XZH2Controller/getApiInformation").tag(this).params(params).execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        mOrg = Convert.fromJson(s, RspForm3Org.class);
                        List<RspForm3Org.ListBean> list = mOrg.getList();
                        //将所有组织名加入orgString
                        List<String> orgString = new ArrayList<>();
                        // Names are added in list order, so a picked index maps back to the same
                        // entry in mOrg.
                        for (int i = 0; i < list.size(); i++) {
                            orgString.add(list.get(i).getORGNAME());
                        }
                        OptionPicker picker1 = new OptionPicker(Form3Detai1Activity.this, orgString);
                        picker1.setOffset(3);
                        picker1.setSelectedIndex(0);
                        picker1.setTextSize(11);
                        picker1.setDividerRatio(0f);
                        picker1.setCycleDisable(true);

                        picker1.setOnOptionPickListener(new OptionPicker.OnOptionPickListener() {
                            @Override
                            public void onOptionPicked(int index1, String item1) {
                                mTvOrg.setText(item1);
                                // Passes the index, not the name; getOrgList looks up the id from
                                // mOrg.
                                getOrgList(index1);
                            }
                        });
                        picker1.show();

                    }
                });
                break;
            case R.id.back:
                finish();
                break;
            default:
                break;
        }
    }

    private void getOrgList(final int index1) {
        // Changing mOrgid here also makes later month changes and detail screens use this
        // organisation.
        mOrgid = mOrg.getList().get(index1).getORGID();
        HttpParams params = new HttpParams();
        params.put("INTERFACE_NAME", "GetProjectOrgSummaryReportInfo");
        // Keeps the last requested month, so switching organisation keeps the same period.
        params.put("ENDMONTH", mSelMonth);
        params.put("YEAR", mYear);
        params.put("ORGID", mOrgid);
        OkGo.get("http://server.example:7788/web/XZH2Controller/getApiInformation").tag(this).params(params).execute(new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                mForm3 = Convert.fromJson(s, RspForm3Detail1.class);
                mTvTime.setText(mYear + "年1-" + mSelMonth + "月");
                mAdapter.setData(mForm3.getList());
                mLvForm.setAdapter(mAdapter);

            }
        });
    }

    @Override
    public void onItemChildClick(ViewGroup parent, View childView, int position) {
        switch (childView.getId()) {
            case R.id.tv_detail:
                // position is the row index in the adapter, which was filled from mForm3's list.
                RspForm3Detail1.ListBean listBean = mForm3.getList().get(position);
                // A row without a USERID has no person to open, so a toast is shown instead.
                if (listBean.getUSERID() == null || "".equals(listBean.getUSERID())) {
                    T.showShort(this, "暂无此人的相关信息");
                } else {
                    Intent intent = new Intent(getApplicationContext(), Form3Detail2Activity2.class);
                    intent.putExtra("USERID", listBean.getUSERID());
                    intent.putExtra("ORGID", mOrgid);
                    // The label's text is sent as the organisation name, so it is "全部" when no
                    // organisation was given or picked.
                    intent.putExtra("OrgName", mTvOrg.getText().toString());
                    intent.putExtra("USER", listBean.getUSER());
                    startActivity(intent);
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the requests tagged with this activity, so their callbacks do not update views
        // after the screen has closed.
        OkGo.getInstance().cancelTag(this);
    }
}
