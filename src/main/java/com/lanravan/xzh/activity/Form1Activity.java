/*
 * Shows a yearly revenue table covering January through an end month. onCreate binds the views and
 * sets the title. initTime then fixes mYear and mMonth to the last completed month, and initList
 * requests that range and fills the list in SORTNO order. The modify button opens a month picker
 * capped at mMonth, and the chosen month reruns the request through getList for the same year.
 * Requests are tagged with the activity so that onDestroy can cancel them.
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
import com.lanravan.xzh.adapter.Form1Adapter;
import com.lanravan.xzh.bean.RspForm1;
import com.lanravan.xzh.utils.Convert;
import com.lanravan.xzh.utils.LogUtils;
import com.lanravan.xzh.utils.T;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.HttpParams;

import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

public class Form1Activity extends AppCompatActivity {
    @Bind(R.id.back)
    ImageView mBack;
    @Bind(R.id.tv_time)
    TextView mTvTime;
    @Bind(R.id.tv_modify)
    TextView mTvModify;
    @Bind(R.id.lv_form)
    ListView mLvForm;
    @Bind(R.id.tv_title)
    TextView mTvTitle;
    /**
     * mYear and mMonth hold the last completed month, with mMonth one-based. They are set once in
     * initTime and are not changed by the picker.
     */
    private Calendar mCalendar;
    private int mYear;
    private int mMonth;
    private Form1Adapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_form1);
        ButterKnife.bind(this);
        mTvTitle.setText("财政收入情况表");
        initTime();
        initList();
    }

    /**
     * Calendar.MONTH is zero-based, so the current month's index equals the previous month's
     * one-based number. In March it is 2, and the label reads "1-2月".
     */
    private void initTime() {
        mCalendar = Calendar.getInstance();
        mYear = mCalendar.get(Calendar.YEAR);
        mMonth = mCalendar.get(Calendar.MONTH);
        // In January the index is 0, so the range rolls back to all twelve months of the year
        // before: year Y becomes Y-1 with month 12.
        if (mMonth == 0) {
            mYear = mYear - 1;
            mMonth = 12;
        }

        mTvTime.setText(mYear + "年1-" + mMonth + "月");
    }

    /**
     * getList reuses the adapter created here, so this must run before any picker choice is
     * handled.
     */
    private void initList() {
        mAdapter = new Form1Adapter(this);
        HttpParams params = new HttpParams();
        params.put("INTERFACE_NAME", "GetFinanceReportInfo");
        params.put("ENDMONTH", mMonth);
        params.put("YEAR", mYear);
        OkGo.get("http://api.example:7788/xzhweb/XZH2Controller/getApiInformation").tag(this)
                .params(params)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        RspForm1 rspForm1 = Convert.fromJson(s, RspForm1.class);
                        List<RspForm1.ListBean> list = rspForm1.getList();
                        // Rows are sorted in place by ascending SORTNO rather than kept in
                        // response order.
                        Collections.sort(list, new Comparator<RspForm1.ListBean>() {
                            @Override
                            public int compare(RspForm1.ListBean o1, RspForm1.ListBean o2) {
                                return o1.getSORTNO() - o2.getSORTNO();
                            }
                        });
                        // An empty result shows a toast and clears the adapter instead of
                        // attaching it to the list.
                        if (list.size() == 0) {
                            T.showShort(Form1Activity.this, getResources().getString(R.string.toast_show));
                            mAdapter.clear();
                        } else {
                            mAdapter.setData(list);
                            mLvForm.setAdapter(mAdapter);
                        }
                    }
                });
    }

    @OnClick({R.id.tv_modify, R.id.back})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_modify:
                NumberPicker picker = new NumberPicker(this);
                picker.setOffset(2);
                // The picker offers months 1 through mMonth with the last one preselected, so the
                // range can be shortened but never extended past the last completed month.
                picker.setRange(1, mMonth);
                picker.setSelectedItem(mMonth);
                picker.setLabel("月");
                picker.setOnOptionPickListener(new OptionPicker.OnOptionPickListener() {
                    @Override
                    public void onOptionPicked(int index, String item) {
                        // index is zero-based over a range that starts at 1, so index 0 means
                        // month 1. index+1 is the end month that gets sent.
                        getList(index + 1);
                        LogUtils.e("onOptionPicked:", index);
                        // The label changes right away, before the new response arrives.
                        mTvTime.setText(mYear + "年1-" + (index + 1) + "月");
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
     * 获取数据
     */
    private void getList(int day) {
        // The parameter goes out as ENDMONTH and replaces mMonth only in this request; YEAR stays
        // mYear.
        HttpParams p = new HttpParams();
        p.put("INTERFACE_NAME", "GetFinanceReportInfo");
        p.put("ENDMONTH", day);
        p.put("YEAR", mYear);
        OkGo.get("http://api.example:7788/xzhweb/XZH2Controller/getApiInformation").tag(this)
                .params(p)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        RspForm1 rspForm1 = Convert.fromJson(s, RspForm1.class);
                        List<RspForm1.ListBean> list = rspForm1.getList();
                        Collections.sort(list, new Comparator<RspForm1.ListBean>() {
                            @Override
                            public int compare(RspForm1.ListBean o1, RspForm1.ListBean o2) {
                                return o1.getSORTNO() - o2.getSORTNO();
                            }
                        });
                        // This path has no empty-list branch; it sets the data and reattaches the
                        // adapter on every response.
                        mAdapter.setData(list);
                        mLvForm.setAdapter(mAdapter);
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling by the activity tag drops pending requests, so their callbacks no longer
        // update views of a destroyed activity.
        OkGo.getInstance().cancelTag(this);
    }
}
