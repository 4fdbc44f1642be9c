/*
 * Shows a year-to-date summary report. On creation it labels the period with the current year and
 * month, requests report rows from a remote endpoint for months 1 to the current month, and feeds
 * the parsed RspForm3 into three bar charts and two lists. All of these share one row order: row i
 * is labelled with its ORG and charted at x index i, and a list click reads row i again to open
 * Form3Detai1Activity. The modify control lets the user pick an earlier end month and reruns the
 * same request through getList. Requests are tagged with the activity so onDestroy can cancel
 * them.
 */
package com.lanravan.xzh.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.qqtheme.framework.picker.NumberPicker;
import cn.qqtheme.framework.picker.OptionPicker;

import com.lanravan.xzh.R;
import com.lanravan.xzh.adapter.Form3Adapter1;
import com.lanravan.xzh.adapter.Form3Adapter2;
import com.lanravan.xzh.bean.RspForm3;
import com.lanravan.xzh.utils.Convert;
import com.lanravan.xzh.utils.LogUtils;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.HorizontalBarChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.utils.ViewPortHandler;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.HttpParams;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 招商汇总表，总体
 */

public class Form3Activity extends AppCompatActivity {

    @Bind(R.id.back)
    ImageView mBack;
    @Bind(R.id.tv_title)
    TextView mTvTitle;
    @Bind(R.id.tv_time)
    TextView mTvTime;
    @Bind(R.id.tv_modify)
    TextView mTvModify;
    @Bind(R.id.chart_horizontal)
    HorizontalBarChart chart1;
    @Bind(R.id.lv_1)
    ListView mLv1;
    @Bind(R.id.chart_horizontal2)
    HorizontalBarChart chart2;
    @Bind(R.id.lv_2)
    ListView mLv2;
    @Bind(R.id.barChart1)
    BarChart mBarChart1;
    @Bind(R.id.tv_organization1)
    TextView tvOrganization1;
    @Bind(R.id.tv_target1)
    TextView tvTarget1;
    @Bind(R.id.tv_complete1)
    TextView tvComplete1;
    @Bind(R.id.tv_percent1)
    TextView tvPercent1;
    @Bind(R.id.tv_organization2)
    TextView tvOrganization2;
    @Bind(R.id.tv_targe2)
    TextView tvTarge2;
    @Bind(R.id.tv_complete2)
    TextView tvComplete2;
    @Bind(R.id.tv_percent2)
    TextView tvPercent2;
    /**
     * mYear and mMonth are set once in initTime from the device clock, and both are sent as
     * request parameters. The month picker changes only the month that is requested, never these
     * fields.
     */
    private Calendar mCalendar;
    private int mYear;
    private int mMonth;
    /**
     * Both adapters are recreated on every successful response rather than reused.
     */
    private Form3Adapter1 mAdapter1;
    private Form3Adapter2 mAdapter2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_form3);
        // This must follow setContentView, because binding looks up views in the inflated layout.
        // Every @Bind field is null before this call.
        ButterKnife.bind(this);
        mTvTitle.setText("招商汇总表-总体");
        // initTime has to run before initList, because the request reads mYear and mMonth.
        initTime();
        initList();
        initHtml();

    }

    private void initHtml() {
        // Html.fromHtml turns the <u> tag into an underline span, so each column header is shown
        // underlined and the tag itself is not displayed.
        tvOrganization1.setText(Html.fromHtml("<u>组织</u>"));//设置下划线
        tvTarget1.setText(Html.fromHtml("<u>全年目标</u>"));
        tvComplete1.setText(Html.fromHtml("<u>已完成</u>"));
        tvPercent1.setText(Html.fromHtml("<u>完成比例</u>"));

        tvOrganization2.setText(Html.fromHtml("<u>组织</u>"));//设置下划线
        tvTarge2.setText(Html.fromHtml("<u>全年目标</u>"));
        tvComplete2.setText(Html.fromHtml("<u>已完成</u>"));
        tvPercent2.setText(Html.fromHtml("<u>完成比例</u>"));
    }

    private void initTime() {
        mCalendar = Calendar.getInstance();
        mYear = mCalendar.get(Calendar.YEAR);
        // Calendar.MONTH is 0-based, so adding 1 gives a 1-based month. For example, in March
        // Calendar.MONTH is 2, mMonth becomes 3, and the label ends in 1-3月.
        mMonth = mCalendar.get(Calendar.MONTH) + 1;
        if (mMonth == 0) {
            mYear = mYear - 1;
            mMonth = 12;
        }
        mTvTime.setText(mYear + "年1-" + mMonth + "月");

    }

    /**
     * Fetches the report for January through mMonth of mYear. The response body is parsed as JSON
     * into RspForm3, and the same object is handed to all five builders, so the charts and lists
     * show the same rows in the same order.
     */
    private void initList() {
        HttpParams params = new HttpParams();
        params.put("INTERFACE_NAME", "GetProjectTotalSummaryReportInfo");
        params.put("ENDMONTH", mMonth);
        params.put("YEAR", mYear);
        // tag(this) links the request to this activity so onDestroy can cancel it. Only the
        // success callback is overridden here, so the screen is updated only when a response
        // arrives.
        OkGo.get("http://server.example:7788/xzhweb/XZH2Controller/getApiInformation").tag(this).params(params).execute(new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                final RspForm3 rsp = Convert.fromJson(s, RspForm3.class);
                initChart1(rsp);
                initChart2(rsp);
                initChart3(rsp);
                initList1(rsp);
                initList2(rsp);
            }
        });
    }

    /**
     * Builds the vertical chart mBarChart1 from one series of CHANGESERVERNUM per row, labelled by
     * ORG along the bottom. The y axes, legend, description, tap highlighting and zooming are all
     * turned off, so the chart is static apart from a two-second grow-in animation.
     */
    private void initChart3(RspForm3 rsp) {
        // BarData pairs the label list with the data sets by index, so label i sits under the
        // entries with x index i.
        BarData data = new BarData(getXAxisValues(rsp), getDataSet3(rsp));
        mBarChart1.setDrawBarShadow(false);
        mBarChart1.setDrawValueAboveBar(true);
        mBarChart1.setPinchZoom(false);
        mBarChart1.setDrawGridBackground(false);
        // 设置样式-----------
        XAxis xl = mBarChart1.getXAxis();
        xl.setPosition(XAxis.XAxisPosition.BOTTOM);
        xl.setDrawAxisLine(false);
        xl.setDrawGridLines(false);
        // X轴
        YAxis yl = mBarChart1.getAxisLeft();
        yl.setDrawAxisLine(false);
        yl.setDrawGridLines(true);
        // Y轴--左边
        YAxis yr = mBarChart1.getAxisRight();
        yr.setDrawAxisLine(false);
        yr.setDrawGridLines(false);
        // Y轴--右边
        mBarChart1.setData(data);
        // 设置数据-------
        mBarChart1.setDescription("");
        mBarChart1.getAxisLeft().setEnabled(false);
        // 隐藏y轴左边
        mBarChart1.getAxisRight().setEnabled(false);
        // 隐藏y轴右边
        mBarChart1.setHighlightPerTapEnabled(false);
        // 取消选中柱状图时显示的值
        mBarChart1.setScaleEnabled(false);
        mBarChart1.setDoubleTapToZoomEnabled(false);
        mBarChart1.animateXY(2000, 2000);
        // 动画
        mBarChart1.invalidate();
        Legend legend = mBarChart1.getLegend(); // 设置比例图标示 
        legend.setEnabled(false);

    }

    /**
     * Creates one entry per row at x index i, holding CHANGESERVERNUM cast to float. An empty row
     * list gives an empty series.
     */
    private List<IBarDataSet> getDataSet3(RspForm3 rsp) {
        ArrayList<BarEntry> valueSet1 = new ArrayList<>();
        List<RspForm3.ListBean> list = rsp.getList();
        for (int i = 0; i < list.size(); i++) {
            float val1 = (float) (list.get(i).getCHANGESERVERNUM());
            BarEntry v1e1 = new BarEntry(val1, i);
            valueSet1.add(v1e1);
        }
        BarDataSet barDataSet1 = new BarDataSet(valueSet1, "按状态");
        barDataSet1.setBarSpacePercent(60f);
        barDataSet1.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float v, Entry entry, int i, ViewPortHandler viewPortHandler) {
                // Casting truncates toward zero for the label above each bar. For example, 12.7 is
                // shown as "12" and -3.9 as "-3".
                int ival = (int) v;
                return ival + "";
            }
        });
        barDataSet1.setColor(Color.rgb(0, 176, 80));
        barDataSet1.setValueTextSize(14);
        List<IBarDataSet> dataSets = new ArrayList<>();
        dataSets.add(barDataSet1);
        return dataSets;
    }

    /**
     * Fills chart1, the first horizontal chart, with getDataSet's import target and import
     * completed series. The styling is the same as in initChart3.
     */
    private void initChart2(RspForm3 rsp) {
        BarData data = new BarData(getXAxisValues(rsp), getDataSet(rsp));
        chart1.setDrawBarShadow(false);
        chart1.setDrawValueAboveBar(true);
        chart1.setPinchZoom(false);
        chart1.setDrawGridBackground(false);
        // 设置样式-----------
        XAxis xl = chart1.getXAxis();
        xl.setPosition(XAxis.XAxisPosition.BOTTOM);
        xl.setDrawAxisLine(false);
        xl.setDrawGridLines(false);
        // X轴
        YAxis yl = chart1.getAxisLeft();
        yl.setDrawAxisLine(false);
        yl.setDrawGridLines(true);
        // Y轴--左边
        YAxis yr = chart1.getAxisRight();
        yr.setDrawAxisLine(false);
        yr.setDrawGridLines(false);
        // Y轴--右边
        chart1.setData(data);
        // 设置数据-------
        chart1.setDescription("");
        chart1.getAxisLeft().setEnabled(false);
        // 隐藏y轴左边
        chart1.getAxisRight().setEnabled(false);
        // 隐藏y轴右边
        chart1.setHighlightPerTapEnabled(false);
        // 取消选中柱状图时显示的值
        chart1.setScaleEnabled(false);
        chart1.setDoubleTapToZoomEnabled(false);
        chart1.animateXY(2000, 2000);
        // 动画
        chart1.invalidate();
        Legend legend = chart1.getLegend(); // 设置比例图标示 
        legend.setEnabled(false);
    }

    /**
     * Builds two series per row, REGISTEREDCAPITALTARGET in the first and REGISTEREDCAPITALNUM in
     * the second, both at x index i. Each organisation therefore gets a target bar and a completed
     * bar side by side, in the two colours set below.
     */
    private List<IBarDataSet> getDataSet1(RspForm3 rsp) {
        ArrayList<BarEntry> valueSet1 = new ArrayList<>();
        ArrayList<BarEntry> valueSet2 = new ArrayList<>();
        //先每一行绘制一个x轴的点
        List<RspForm3.ListBean> list = rsp.getList();
        for (int i = 0; i < list.size(); i++) {
            float val1 = (float) (list.get(i).getREGISTEREDCAPITALTARGET());
            BarEntry v1e1 = new BarEntry(val1, i);
            valueSet1.add(v1e1);
            float val2 = (float) (list.get(i).getREGISTEREDCAPITALNUM());
            BarEntry v2e1 = new BarEntry(val2, i);
            valueSet2.add(v2e1);
        }
        BarDataSet barDataSet1 = new BarDataSet(valueSet1, "按状态");
        BarDataSet barDataSet2 = new BarDataSet(valueSet2, "按状态1");
        barDataSet1.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float v, Entry entry, int i, ViewPortHandler viewPortHandler) {
                int ival = (int) v;
                return ival + "";
            }
        });
        barDataSet2.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float v, Entry entry, int i, ViewPortHandler viewPortHandler) {
                int ival = (int) v;
                return ival + "";
            }
        });
        barDataSet1.setColor(Color.rgb(0, 176, 80));
        barDataSet1.setValueTextSize(14);
        barDataSet2.setColor(Color.rgb(224, 107, 107));
        barDataSet2.setValueTextSize(14);
        List<IBarDataSet> dataSets = new ArrayList<>();
        dataSets.add(barDataSet1);
        dataSets.add(barDataSet2);
        return dataSets;

    }

    /**
     * Shows the rows in the first list, and opens the detail screen for the tapped row.
     */
    private void initList1(final RspForm3 rsp) {
        mAdapter1 = new Form3Adapter1(this);
        mAdapter1.setData(rsp.getList());
        mLv1.setAdapter(mAdapter1);
        mLv1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent = new Intent(getApplicationContext(), Form3Detai1Activity.class);
                // Position i indexes rsp.getList(), which is the same list given to the adapter.
                // The tapped row and the ORGID and name passed as extras therefore refer to the
                // same organisation.
                intent.putExtra("ORGID", rsp.getList().get(i).getORGID());
                intent.putExtra("name", rsp.getList().get(i).getORG());
                startActivity(intent);
            }
        });
    }

    /**
     * Works the same as initList1 for the second list, using Form3Adapter2 for the rows and
     * opening the same detail screen.
     */
    private void initList2(final RspForm3 rsp) {
        mAdapter2 = new Form3Adapter2(this);
        mAdapter2.setData(rsp.getList());
        mLv2.setAdapter(mAdapter2);
        mLv2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent = new Intent(getApplicationContext(), Form3Detai1Activity.class);
                intent.putExtra("ORGID", rsp.getList().get(i).getORGID());
                intent.putExtra("name", rsp.getList().get(i).getORG());
                startActivity(intent);
            }
        });
    }

    /**
     * Despite its name, this fills chart2, the second horizontal chart, with getDataSet1's
     * registered-capital series. The styling is the same as in the other charts.
     */
    private void initChart1(RspForm3 rsp) {
        BarData data = new BarData(getXAxisValues(rsp), getDataSet1(rsp));
        chart2.setDrawBarShadow(false);
        chart2.setDrawValueAboveBar(true);
        chart2.setPinchZoom(false);
        chart2.setDrawGridBackground(false);
        // 设置样式-----------
        XAxis xl = chart2.getXAxis();
        xl.setPosition(XAxis.XAxisPosition.BOTTOM);
        xl.setDrawAxisLine(false);
        xl.setDrawGridLines(false);
        // X轴
        YAxis yl = chart2.getAxisLeft();
        yl.setDrawAxisLine(false);
        yl.setDrawGridLines(true);
        // Y轴--左边
        YAxis yr = chart2.getAxisRight();
        yr.setDrawAxisLine(false);
        yr.setDrawGridLines(false);
        // Y轴--右边
        chart2.setData(data);
        // 设置数据-------
        chart2.setDescription("");
        chart2.getAxisLeft().setEnabled(false);
        // 隐藏y轴左边
        chart2.getAxisRight().setEnabled(false);
        // 隐藏y轴右边
        chart2.setHighlightPerTapEnabled(false);
        // 取消选中柱状图时显示的值
        chart2.setScaleEnabled(false);
        chart2.setDoubleTapToZoomEnabled(false);
        chart2.animateXY(2000, 2000);
        // 动画
        chart2.invalidate();
        Legend legend = chart2.getLegend(); // 设置比例图标示 
        legend.setEnabled(false);
    }

    /**
     * Import counterpart of getDataSet1: IMPORTTARGET goes in the first series and IMPORTNUM in
     * the second, per row at x index i.
     */
    private List<IBarDataSet> getDataSet(RspForm3 rsp) {
        ArrayList<BarEntry> valueSet1 = new ArrayList<>();
        ArrayList<BarEntry> valueSet2 = new ArrayList<>();
        //先每一行绘制一个x轴的点
        List<RspForm3.ListBean> list = rsp.getList();
        for (int i = 0; i < list.size(); i++) {
            float val1 = (float) (list.get(i).getIMPORTTARGET());
            BarEntry v1e1 = new BarEntry(val1, i);
            valueSet1.add(v1e1);
            float val2 = (float) (list.get(i).getIMPORTNUM());
            BarEntry v2e1 = new BarEntry(val2, i);
            valueSet2.add(v2e1);
        }
        BarDataSet barDataSet1 = new BarDataSet(valueSet1, "按状态");
        BarDataSet barDataSet2 = new BarDataSet(valueSet2, "按状态1");
        barDataSet1.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float v, Entry entry, int i, ViewPortHandler viewPortHandler) {
                int ival = (int) v;
                return ival + "";
            }
        });
        barDataSet2.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float v, Entry entry, int i, ViewPortHandler viewPortHandler) {
                int ival = (int) v;
                return ival + "";
            }
        });
        barDataSet1.setColor(Color.rgb(0, 176, 80));
        barDataSet1.setValueTextSize(14);
        barDataSet2.setColor(Color.rgb(224, 107, 107));
        barDataSet2.setValueTextSize(14);
        List<IBarDataSet> dataSets = new ArrayList<>();
        dataSets.add(barDataSet1);
        dataSets.add(barDataSet2);
        return dataSets;
    }

    /**
     * Produces one label per row, in list order, taken from getORG. The charts rely on this order
     * matching the entries' x indexes, so any filtering or reordering of rows has to be done in
     * both places.
     */
    private ArrayList<String> getXAxisValues(RspForm3 rsp) {
        ArrayList<String> xAxis = new ArrayList<>();
        List<RspForm3.ListBean> list = rsp.getList();
        for (int i = 0; i < list.size(); i++) {
            xAxis.add(list.get(i).getORG());
        }
        return xAxis;
    }

    /**
     * Shared handler for the two bound click views, dispatched by view id.
     */
    @OnClick({R.id.back, R.id.tv_modify})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.tv_modify:
                NumberPicker picker = new NumberPicker(this);
                picker.setOffset(2);
                // Offers months 1 to the current month and preselects the current month, so only
                // months already reached this year can be chosen.
                picker.setRange(1, mMonth);
                picker.setSelectedItem(mMonth);
                picker.setLabel("月");
                picker.setOnOptionPickListener(new OptionPicker.OnOptionPickListener() {
                    @Override
                    public void onOptionPicked(int index, String item) {
                        // The picker's index is 0-based, so index 2 means month 3, and both the
                        // request and the label use index + 1. mMonth itself is not updated, so
                        // the next picker still ranges up to the current month.
                        int id = index + 1;
                        getList(id);
                        LogUtils.e("onOptionPicked:", index);
                        mTvTime.setText(mYear + "年1-" + (index + 1) + "月");
                    }
                });
                picker.show();
                break;
        }
    }

    /**
     * Sends the same request as initList, except that ENDMONTH is the picked month while mYear
     * stays unchanged. On success, every chart and list is rebuilt from the new response.
     */
    private void getList(int id) {
        HttpParams params = new HttpParams();
        params.put("INTERFACE_NAME", "GetProjectTotalSummaryReportInfo");
        params.put("ENDMONTH", id);
        params.put("YEAR", mYear);
        OkGo.get("http://server.example:7788/xzhweb/XZH2Controller/getApiInformation").tag(this).params(params).execute(new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                final RspForm3 rsp = Convert.fromJson(s, RspForm3.class);
                initChart1(rsp);
                initChart2(rsp);
                initChart3(rsp);
                initList1(rsp);
                initList2(rsp);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels any request still tagged with this activity, so a late response is not applied
        // to the views after the activity is gone.
        OkGo.getInstance().cancelTag(this);
    }
}
