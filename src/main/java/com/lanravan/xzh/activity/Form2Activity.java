/*
 * Shows a district finance table for January through an end month and opens a per-row detail
 * dialog. onCreate binds the views, and initTime picks the last completed month. initList requests
 * that range, keeps the parsed response in mForm2, and fills the list sorted by SORTNO and then
 * org id. The month picker reruns the request for a new end month through getList, which replaces
 * mForm2. onItemChildClick reads the clicked row's district details from mForm2 and lists them in
 * a dialog. Requests carry the activity as their tag and are cancelled in onDestroy.
 */
package com.lanravan.xzh.activity;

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
import com.lanravan.xzh.adapter.Form2Adapter;
import com.lanravan.xzh.adapter.Form2DetailAdapter;
import com.lanravan.xzh.bean.RspForm2;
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

import me.drakeet.materialdialog.MaterialDialog;

import okhttp3.Call;
import okhttp3.Response;

public class Form2Activity extends AppCompatActivity implements BGAOnItemChildClickListener {
    @Bind(R.id.back)
    ImageView mBack;
    @Bind(R.id.tv_time)
    TextView mTvTime;
    @Bind(R.id.tv_modify)
    TextView mTvModify;
    @Bind(R.id.lv_form)
    ListView mLvForm;
    private Calendar mCalendar;
    private int mYear;
    private int mMonth;
    /**
     * mAdapter fills the main list, and mAdapter1 is rebuilt for each detail dialog. mForm2 holds
     * the latest parsed response, which each request overwrites.
     */
    private Form2Adapter mAdapter;
    private Form2DetailAdapter mAdapter1;
    private RspForm2 mForm2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_form2);
        ButterKnife.bind(this);
        // mTvTitle is declared near the end of the class, but ButterKnife.bind above has already
        // set it.
        mTvTitle.setText("区级财政情况表");
        initTime();
        initList();
    }

    private void initTime() {
        mCalendar = Calendar.getInstance();
        mYear = mCalendar.get(Calendar.YEAR);
        // Calendar.MONTH counts from 0, so its value is the previous month's one-based number; in
        // March it gives 2.
        mMonth = mCalendar.get(Calendar.MONTH);
        // January yields 0, so the range switches to the whole of the previous year, ending at
        // month 12.
        if (mMonth == 0) {
            mYear = mYear - 1;
            mMonth = 12;
        }
        mTvTime.setText(mYear + "年1-" + mMonth + "月");
    }

    private void initList() {
        mAdapter = new Form2Adapter(this);
        HttpParams params = new HttpParams();
        params.put("INTERFACE_NAME", "GetDistrictFinanceReportInfo");
        params.put("ENDMONTH", mMonth);
        params.put("YEAR", mYear);
        OkGo.get("http://api.example:7788/xzhweb/XZH2Controller/getApiInformation").tag(this)
                .params(params)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        // Logs the raw response body before it is parsed.
                        LogUtils.sys("GetDistrictFinanceReportInfo===" + s);
                        mForm2 = Convert.fromJson(s, RspForm2.class);
                        final List<RspForm2.ListBean> list = mForm2.getList();
                        Collections.sort(list, new Comparator<RspForm2.ListBean>() {
                            @Override
                            public int compare(RspForm2.ListBean o1, RspForm2.ListBean o2) {
                                // SORTNO arrives as a string and is parsed, so a non-numeric value
                                // throws NumberFormatException. Ties fall back to org id: two rows
                                // with SORTNO "3" and org ids 12 and 7 put 7 first.
                                int c = Integer.parseInt(o1.getSORTNO()) - Integer.parseInt(o2.getSORTNO());
                                if (c == 0) {
                                    c = o1.getOrgId() - o2.getOrgId();
                                }
                                return c;
                            }
                        });
                        // For an empty result it toasts and notifies the adapter rather than
                        // attaching it to the list.
                        if (list.size() == 0) {
                            T.showShort(Form2Activity.this, getResources().getString(R.string.toast_show));
                            list.clear();
                            mAdapter.notifyDataSetChanged();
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
                // Months 1 through mMonth can be chosen, with the latest preselected.
                picker.setRange(1, mMonth);
                picker.setSelectedItem(mMonth);
                picker.setLabel("月");
                picker.setOnOptionPickListener(new OptionPicker.OnOptionPickListener() {
                    @Override
                    public void onOptionPicked(int index, String item) {
                        // index 0 maps to month 1, so index+1 is the end month for the new
                        // request.
                        getList(index + 1);
                        LogUtils.e("onOptionPicked:", index);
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
        // The argument is sent as ENDMONTH for the unchanged mYear.
        HttpParams params = new HttpParams();
        params.put("INTERFACE_NAME", "GetDistrictFinanceReportInfo");
        params.put("ENDMONTH", day);
        params.put("YEAR", mYear);
        OkGo.get("http://api.example:7788/xzhweb/XZH2Controller/getApiInformation").tag(this)
                .params(params)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        LogUtils.sys("GetDistrictFinanceReportInfo22222===" + s);
                        // Replacing mForm2 here means later detail dialogs read this response, not
                        // the initial one.
                        mForm2 = Convert.fromJson(s, RspForm2.class);
                        List<RspForm2.ListBean> list = mForm2.getList();
                        Collections.sort(list, new Comparator<RspForm2.ListBean>() {
                            @Override
                            public int compare(RspForm2.ListBean o1, RspForm2.ListBean o2) {
                                int c = Integer.parseInt(o1.getSORTNO()) - Integer.parseInt(o2.getSORTNO());
                                if (c == 0) {
                                    c = o1.getOrgId() - o2.getOrgId();
                                }
                                return c;
                            }
                        });
                        mAdapter.setData(list);
                        mLvForm.setAdapter(mAdapter);
                    }
                });
    }

    @Override
    public void onItemChildClick(ViewGroup parent, View childView, int position) {
        // position indexes the list held by mForm2. This needs a completed request, because mForm2
        // is only set in the response callbacks.
        List<RspForm2.ListBean> list = mForm2.getList();
        List<RspForm2.ListBean.DistrictDetailBean> districtDetail = list.get(position).getDistrictDetail();
        // The adapter receives the detail count in its constructor as well as the data itself.
        mAdapter1 = new Form2DetailAdapter(this, districtDetail.size());
        mAdapter1.setData(districtDetail);
        ListView listView = new ListView(this);
        listView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        float density = this.getResources().getDisplayMetrics().density;
        // Converts 8 dp to pixels with rounding: at density 2.0 the value is 8*2+0.5 = 16.5,
        // truncated to 16, and at density 1.5 it is 12.5, giving 12.
        int padding = (int) (8 * density + 0.5f);
        listView.setPadding(0, padding, 0, padding);
        // A divider height of 0 removes the separators between detail rows.
        listView.setDividerHeight(0);
        listView.setAdapter(mAdapter1);
        // The dialog's only content is the detail list. Its one button, "取消", just dismisses it.
        final MaterialDialog alert = new MaterialDialog(this).setContentView(listView);
        alert.setNegativeButton("取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alert.dismiss();
            }
        });
        alert.show();
    }

    @Bind(R.id.tv_title)
    TextView mTvTitle;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels requests tagged with this activity, so late responses do not touch its views
        // after destruction.
        OkGo.getInstance().cancelTag(this);
    }
}
