/*
 * Builds and animates a pie chart with the XCL-Charts PieChart from alarm records, organization
 * project counts or a state/percent list. Each public init method first fills the shared chartData
 * list with PieData slices, then sets padding, label and legend styles, then starts a background
 * thread whose sweep animation hands chartData to the chart and repeatedly posts redraws. Drawing
 * goes through render, size changes resize the chart's range, and an ACTION_UP inside the plot
 * area toggles selection of the touched slice.
 */
package com.lanravan.xzh.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

import com.lanravan.xzh.bean.RspForm6;
import com.lanravan.xzh.bean.RspProject;
import com.lanravan.xzh.bean.RspWarn;

import java.util.ArrayList;
import java.util.List;

import org.xclcharts.chart.PieChart;
import org.xclcharts.chart.PieData;
import org.xclcharts.common.DensityUtil;
import org.xclcharts.event.click.ArcPosition;
import org.xclcharts.renderer.XEnum;
import org.xclcharts.renderer.plot.PlotLegend;

public class PieChart01View extends DemoView implements Runnable {
    private String TAG = "PieChart01View";
    /**
     * Shared between the UI thread (render, touch handling) and the animation thread started by
     * each init method.
     */
    private PieChart chart = new PieChart();
    private ArrayList<PieData> chartData = new ArrayList<>();
    /**
     * Index into chartData of the currently selected slice; -1 means nothing has been selected
     * yet.
     */
    private int mSelectedID = -1;

    int[] colors = new int[]
            {Color.rgb(107, 187, 246), Color.rgb(248, 154, 152), Color.rgb(255, 101, 0),
                    Color.rgb(109, 221, 209), Color.rgb(127, 99, 160), Color.rgb(165, 231, 255),
                    Color.rgb(79, 177, 191), Color.rgb(102, 79, 104), Color.rgb(242, 207, 133)};
    int[] projectColors = new int[]
            {Color.rgb(184, 70, 68), Color.rgb(145, 178, 79), Color.rgb(69, 118, 181),
                    Color.rgb(109, 221, 209), Color.rgb(127, 99, 160), Color.rgb(165, 231, 255),
                    Color.rgb(79, 177, 191), Color.rgb(102, 79, 104), Color.rgb(242, 207, 133)};

    int[] warnColors = new int[]{Color.rgb(0, 154, 205), Color.rgb(0, 154, 51), Color.rgb(0, 204, 205), Color.rgb(255, 103, 101),
            Color.rgb(255, 1, 152), Color.rgb(204, 52, 254), Color.rgb(102, 1, 152), Color.rgb(255, 154, 101),
            Color.rgb(204, 2, 51), Color.rgb(51, 1, 254), Color.rgb(204, 154, 0), Color.rgb(153, 206, 1)};

    public PieChart01View(Context context) {
        super(context);
    }

    public PieChart01View(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PieChart01View(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void initView(RspWarn warn) {
        chartDataSet(warn);
        chartRenderWarn();
        // chartData must be filled before the thread starts, because chartAnimation passes it to
        // the chart as its data source.
        new Thread(this).start();
    }

    private void chartDataSet(RspWarn warn) {
        // Sums COMPLETE and UNCOMPLETE over every entry to give exactly two slices; entries (3,1)
        // and (5,3) give 8 and 4, total 12, so 66.7% and 33.3%.
        int complete = 0;
        int uncomplete = 0;
        List<RspWarn.ListBean> list = warn.getList();
        for (int i = 0; i < list.size(); i++) {
            complete = complete + list.get(i).getCOMPLETE();
            uncomplete = uncomplete + list.get(i).getUNCOMPLETE();
        }
        int total = complete + uncomplete;
        PieData pieData = new PieData("已完成", String.valueOf(complete), getPercent(complete, total), warnColors[0]);
        // Slices are appended to whatever chartData already holds; this path does not clear it
        // first.
        chartData.add(pieData);
        PieData pieData1 = new PieData("未完成", String.valueOf(uncomplete), getPercent(uncomplete, total), warnColors[1]);
        chartData.add(pieData1);
    }

    public void initView1(RspWarn warn, int total) {
        chartDataSet1(warn, total);
        chartRenderWarn();
        new Thread(this).start();
    }

    /**
     * Percentages are taken against the caller's totals, not against the sum computed from the
     * list.
     */
    private void chartDataSet1(RspWarn warn, int totals) {
        List<RspWarn.ListBean> list = warn.getList();
        for (int i = 0; i < list.size(); i++) {
            int complete = list.get(i).getCOMPLETE();
            int uncomplete = list.get(i).getUNCOMPLETE();
            int total = complete + uncomplete;
            // Entries whose counts sum to zero get no slice, which also keeps the integer division
            // below from dividing by zero; with totals 100, a count of 10 gives 100/10 = 10 and an
            // inside label, while 5 gives 20 and a hidden one.
            if (total != 0) {
                // Color index follows the list position, not the slice count, and wraps around
                // warnColors when there are more than twelve entries.
                PieData pieData = new PieData(list.get(i).getALARMTYPE(), String.valueOf(total), getPercent(total, totals), warnColors[i % warnColors.length]);
                // small slices hide their label
                if (totals / total < 16) {
                    pieData.setCustLabelStyle(XEnum.SliceLabelStyle.INSIDE, Color.WHITE);
                } else {
                    pieData.setCustLabelStyle(XEnum.SliceLabelStyle.HIDE, Color.WHITE);
                }
                chartData.add(pieData);
            }
        }
    }


    private void chartRenderWarn() {
        try {
            int[] ltrb = getPieDefaultSpadding(); //获取上下左右偏移量

            // The 40dp value goes into the fourth padding argument, replacing the default bottom
            // offset while the legend sits as a row at the bottom.
            float right = DensityUtil.dip2px(getContext(), 40);
            //设置内边距
            chart.setPadding(ltrb[0], ltrb[1], ltrb[2], right);

            //标签居中显示 与 标签显示样式
            chart.setLabelStyle(XEnum.SliceLabelStyle.INSIDE);
            chart.getLabelPaint().setColor(Color.WHITE);
            chart.getLabelPaint().setTextSize(24);

            // White 2px arc borders separate adjacent slices.
            chart.getArcBorderPaint().setColor(Color.WHITE);
            chart.getArcBorderPaint().setStrokeWidth(2);

            PlotLegend legend = chart.getPlotLegend();
            legend.setType(XEnum.LegendType.ROW);
            legend.setHorizontalAlign(XEnum.HorizontalAlign.CENTER);
            legend.setVerticalAlign(XEnum.VerticalAlign.BOTTOM);
            legend.hideBorder();
            legend.hideBox();
            legend.hideBackground();
            legend.getPaint().setTextSize(22);


        } catch (Exception e) {
            // Configuration errors are only logged; settings applied before the exception stay in
            // effect.
            Log.e(TAG, e.toString());
        }
    }

    public void initView(List<RspProject.ProCountByOrgNoBean> ProCountByOrgNo) {
        chartDataSet(ProCountByOrgNo);
        chartRenderProject();
        new Thread(this).start();
    }

    private void chartRenderProject() {
        try {
            //设置绘图区默认缩进px值, 留置空间显示Axis, Axistitle....
            int[] ltrb = getPieDefaultSpadding(); //获取上下左右偏移量

            // The 100dp value is used as the right padding, next to the column legend aligned
            // right and vertically centered.
            float right = DensityUtil.dip2px(getContext(), 100);
            //设置内边距
            chart.setPadding(ltrb[0], ltrb[1], right, ltrb[3]);

            //标签居中显示 与 标签显示样式
            chart.setLabelStyle(XEnum.SliceLabelStyle.INSIDE);
            chart.getLabelPaint().setColor(Color.WHITE);
            chart.getLabelPaint().setTextSize(24);

            PlotLegend legend = chart.getPlotLegend();
            legend.show();
            legend.setType(XEnum.LegendType.COLUMN);
            legend.setHorizontalAlign(XEnum.HorizontalAlign.RIGHT);
            legend.setVerticalAlign(XEnum.VerticalAlign.MIDDLE);
            legend.getPaint().setTextSize(22);
            legend.hideBox();
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
    }


    public void initView1(RspForm6 project) {
        // Only this entry point clears chartData before filling it; the other init methods append
        // to existing slices.
        chartData.clear();
        chartDataSet1(project.getList());
        chartRender();
        new Thread(this).start();
    }

    private void chartDataSet1(List<RspForm6.ListBean> list) {
        // the last entry is left out of the chart
        for (int i = 0; i < list.size() - 1; i++) {
            // The slice value is PERCENT as given and its label is that number followed by a
            // percent sign; colors come from warnColors by list position.
            PieData pieData = new PieData(list.get(i).getSTATE(), list.get(i).getPERCENT() + "%", list.get(i).getPERCENT(), warnColors[i]);
            chartData.add(pieData);
        }

    }

    //当图所在的View size发生变化时触发
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The chart's drawing range follows the view's current width and height.
        super.onSizeChanged(w, h, oldw, oldh);
        //设置绘图区占宽高等
        chart.setChartRange(w, h);
    }

    private void chartRender() {
        try {
            //设置绘图区默认缩进px值, 留置空间显示Axis, Axistitle....
            int[] ltrb = getPieDefaultSpadding(); //获取上下左右偏移量

            float right = DensityUtil.dip2px(getContext(), 100);
            //设置内边距
            chart.setPadding(ltrb[0], ltrb[1], right, ltrb[3]);

            //标签居中显示 与 标签显示样式
            chart.setLabelStyle(XEnum.SliceLabelStyle.INSIDE);
            chart.getLabelPaint().setColor(Color.WHITE);
            chart.getLabelPaint().setTextSize(24);

            PlotLegend legend = chart.getPlotLegend();
            legend.show();
            legend.setType(XEnum.LegendType.COLUMN);
            legend.setHorizontalAlign(XEnum.HorizontalAlign.RIGHT);
            legend.setVerticalAlign(XEnum.VerticalAlign.MIDDLE);
            legend.getPaint().setTextSize(22);
            // Same setup as chartRenderProject except that the legend box is shown.
            legend.showBox();
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
    }

    /**
     * Slice percentages are relative to the sum of all values; each entry takes projectColors[i],
     * wrapping around when there are more than nine entries.
     */
    private void chartDataSet(List<RspProject.ProCountByOrgNoBean> ProCountByOrgNo) {
        // a is the sum of all values; values 2, 3 and 5 give a = 10 and slices of 20%, 30% and
        // 50%.
        int a = 0;
        for (int i = 0; i < ProCountByOrgNo.size(); i++) {
            a = a + ProCountByOrgNo.get(i).getValue();
        }
        for (int i = 0; i < ProCountByOrgNo.size(); i++) {
            PieData pieData = new PieData(ProCountByOrgNo.get(i).getName(), String.valueOf(ProCountByOrgNo.get(i).getValue()), getPercent(ProCountByOrgNo.get(i).getValue(), a), projectColors[i % projectColors.length]);
            chartData.add(pieData);
        }
    }

    @Override
    public void render(Canvas canvas) {
        try {
            // Rendering errors are logged instead of propagating out of the draw pass.
            chart.render(canvas);
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
    }

    @Override
    public void run() {
        try {
            chartAnimation();
        } catch (Exception e) {
            // Failures in the animation restore the thread's interrupt flag and end the thread.
            Thread.currentThread().interrupt();
        }
    }


    //动画效果
    private void chartAnimation() {
        try {
            chart.setDataSource(chartData);
            // Steps i = 1..17 each sleep 40 ms and sweep 20, 40, ... 340 degrees; the last step
            // forces 360 so the pie closes, about 680 ms in all, with postInvalidate used since
            // this runs off the UI thread.
            int count = 18;
            for (int i = 1; i < count; i++) {
                Thread.sleep(40);
                chart.setTotalAngle(i * 20);
                if ((count - 1) == i) {
                    chart.setTotalAngle(360);
                }
                this.postInvalidate();
            }
        } catch (Exception e) {
            Thread.currentThread().interrupt();
        }
    }

    //触发监听
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returns true for every event so the view keeps receiving the gesture up to ACTION_UP;
        // only an ACTION_UP inside the plot area counts as a click.
        super.onTouchEvent(event);
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (chart.isPlotClickArea(event.getX(), event.getY())) {
                triggerClick(event.getX(), event.getY());
            }
        }
        return true;
    }


    //处理监听后的事件
    public void triggerClick(float x, float y) {
        //判定状态
        if (!chart.getListenItemClickStatus()) return;

        // The record's data ID indexes chartData, since that list is the chart's data source.
        ArcPosition record = chart.getPositionRecord(x, y);
        if (null == record) return;

        PieData pData = chartData.get(record.getDataID());

        // Tapping the selected slice again toggles it; tapping another clears the previous one and
        // selects the new one, and mSelectedID is updated in both cases.
        if (record.getDataID() == mSelectedID) {
            boolean bStatus = chartData.get(mSelectedID).getSelected();
            chartData.get(mSelectedID).setSelected(!bStatus);
        } else {
            if (mSelectedID >= 0) {
                //还原已经点击的项
                chartData.get(mSelectedID).setSelected(false);
            }
            pData.setSelected(true);
        }
        mSelectedID = record.getDataID();
        refreshChart();
    }

    /**
     * Multiplying by 1.0 forces floating-point division, so 3 of 12 yields 25.0 rather than 0.
     */
    public double getPercent(int x, int total) {
        double x_double = x * 1.0;
        double tempresult = x_double / total;
        return tempresult * 100;
    }
}
