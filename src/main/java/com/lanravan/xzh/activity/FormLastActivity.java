/*
 * Loads and lists the tax growth or tax decrease Top 10 report for the current year, from January
 * up to an end month, filtered by a company-type scope. onCreate reads the direction extra and
 * sets the default year and end month in initTime. It then calls initList, which sends a tagged
 * GET request and fills the list adapter from the parsed RspFormLast. The month and company-type
 * pickers in onClick each call initList again with the new choice, and onDestroy cancels pending
 * requests by tag.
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
import com.lanravan.xzh.adapter.FormLastAdapter;
import com.lanravan.xzh.bean.RspFormLast;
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

public class FormLastActivity extends AppCompatActivity {

    int mDirection; //1：税收增长Top 10，2：税收减少Top 10
    @Bind(R.id.back)
    ImageView mBack;
    @Bind(R.id.tv_title)
    TextView mTvTitle;
    @Bind(R.id.tv_time)
    TextView mTvTime;
    @Bind(R.id.tv_modify1)
    TextView mTvModify1;
    @Bind(R.id.tv_co_style)
    TextView mTvCoStyle;
    @Bind(R.id.tv_modify2)
    TextView mTvModify2;
    @Bind(R.id.lv_form)
    ListView mLvForm;

    private FormLastAdapter mAdapter;
    private Calendar mCalendar;
    private int mYear;
    private int mMonth;
    int selectStyle = 1;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_form_last);
        ButterKnife.bind(this);
        // Defaults to 1, growth, when the extra is absent; mDirection is sent as DIRECTION on
        // every load.
        mDirection = getIntent().getIntExtra("direction", 1);
        mAdapter = new FormLastAdapter(this);
        initTime();
        initList(mMonth);
        //改标题
        int direction = getIntent().getIntExtra("direction", 1);
        if (direction == 1) {
            mTvTitle.setText("税收增长Top 10");
        } else if (direction == 2) {
            mTvTitle.setText("税收减少Top 10");
        }
    }

    private void initTime() {
        mCalendar = Calendar.getInstance();
        mYear = mCalendar.get(Calendar.YEAR);
        // Calendar.MONTH counts from 0, so this gives the number of the month before the current
        // one: in May it is 4, which shows January to April. In January it is 0, so the whole
        // previous year is shown as year minus 1 with month 12.
        mMonth = mCalendar.get(Calendar.MONTH);
        if (mMonth == 0) {
            mYear -= 1;
            mMonth = 12;
        }
        mTvTime.setText(mYear + "年1-" + mMonth + "月");
    }

    private void initList(final int endMonth) {
        HttpParams params = new HttpParams();
        params.put("INTERFACE_NAME", "GetTaxChangeTop10ReportInfo");
        // selectStyle is 1, 2 or 3, one value for each of the three company-type options in the
        // picker, and starts at 1.
        params.put("SCOPE", selectStyle);
        params.put("DIRECTION", mDirection);
        params.put("YEAR", mYear);
        params.put("ENDMONTH", endMonth);
        OkGo.get("http://api.example:7788/xzhweb/XZH2Controller/getApiInformation").tag(this)
                .params(params)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        RspFormLast project = Convert.fromJson(s, RspFormLast.class);
                        // An empty list shows a toast and empties the adapter but leaves the time
                        // label as it was. Only a non-empty result writes endMonth into the label.
                        if (project.getList().size() == 0) {
                            T.showShort(FormLastActivity.this, getResources().getString(R.string
                                    .toast_show));
                            mAdapter.clear();
                        } else {
                            mAdapter.setData(project.getList());
                            mLvForm.setAdapter(mAdapter);
                            mTvTime.setText(mYear + "年1-" + endMonth + "月");
                        }
                    }
                });
    }



    @OnClick({R.id.tv_modify1, R.id.tv_modify2,R.id.back})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_modify1:   //月份
                NumberPicker month = new NumberPicker(this);
                month.setOffset(2);//偏移量
                // The range starts at 1, so the picked index maps to month index + 1: picking 3
                // gives index 2 and loads January to March. mYear is never changed here, so only
                // months of the default year can be chosen.
                month.setRange(1, mMonth);//数字范围
                month.setSelectedItem(mMonth);
                month.setLabel("月");
                month.setOnOptionPickListener(new OptionPicker.OnOptionPickListener() {
                    @Override
                    public void onOptionPicked(int index, String item) {
                        LogUtils.e("onOptionPicked:", index);
                        mTvTime.setText(mYear + "年1-" + (index + 1) + "月");
                        initList(index + 1);
                    }
                });
                month.show();
                break;
            case R.id.tv_modify2:   //企业性质
                List<String> orgString = new ArrayList<>();
                orgString.add("全部");
                orgString.add("不含市属");
                orgString.add("仅市属");
                OptionPicker xzqh = new OptionPicker(this, orgString);
                xzqh.setOffset(3);
                xzqh.setSelectedIndex(0);
                xzqh.setTextSize(11);
                xzqh.setDividerRatio(0.0F);
                xzqh.setCycleDisable(true);
                xzqh.setOnOptionPickListener(new OptionPicker.OnOptionPickListener() {
                    @Override
                    public void onOptionPicked(int position, String option) {
                        // Option positions 0, 1 and 2 become scopes 1, 2 and 3. The reload uses
                        // mMonth, the default end month, and not a month picked earlier, since the
                        // month picker does not store its choice.
                        selectStyle = position + 1;
                        mTvCoStyle.setText(option);
                        initList(mMonth);
                    }
                });
                xzqh.show();
                break;
            case R.id.back:
                finish();
                break;
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        OkGo.getInstance().cancelTag(this);
    }
}
