/*
 * Shows a summary screen of unfinished projects. It fetches counts from a web API once in
 * onCreate, fills three count labels, and after a one-second delay fills a pie chart and two
 * horizontal bar charts. Each of the response's three grouped lists either feeds a chart or, when
 * empty, hides that chart and shows a matching placeholder text. The two bar lists also set their
 * chart's height from the screen height and their item count. The request is tagged with the
 * activity and the delayed work runs on mHandler, so onDestroy can cancel both. Four of the
 * clickable views open WebviewActivity with the same list URL and differing extras, and back hides
 * the keyboard and closes the screen.
 */
package com.lanravan.xzh.activity;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.lanravan.xzh.R;
import com.lanravan.xzh.bean.RspProject;
import com.lanravan.xzh.callback.StringDialogCallback;
import com.lanravan.xzh.chat.SGWConnectionManager;
import com.lanravan.xzh.utils.Convert;
import com.lanravan.xzh.utils.LogUtils;
import com.lanravan.xzh.utils.T;
import com.lanravan.xzh.view.PieChart01View;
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
import com.lzy.okgo.model.HttpParams;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import org.xclcharts.chart.PieChart;
import org.xclcharts.chart.PieData;

public class ProjectActivity extends AppCompatActivity {

    @Bind(R.id.back)
    ImageView mBack;
    @Bind(R.id.tv_title)
    TextView mTvTitle;
    @Bind(R.id.rl_recommend)
    RelativeLayout mRlRecommend;
    @Bind(R.id.rl_do)
    RelativeLayout mRlDo;
    @Bind(R.id.rl_outtime)
    RelativeLayout mRlOuttime;
    @Bind(R.id.pie1)
    PieChart01View mPie1;
    @Bind(R.id.chart_horizontal)
    HorizontalBarChart chart1;
    @Bind(R.id.chart_horizontal2)
    HorizontalBarChart chart2;
    @Bind(R.id.et_search)
    EditText mEtSearch;
    @Bind(R.id.rl_search)
    RelativeLayout mRlSearch;
    @Bind(R.id.tv_wait_do)
    TextView mTvWaitDo;
    @Bind(R.id.tv_new_do)
    TextView mTvNewDo;
    @Bind(R.id.tv_update_do)
    TextView mTvUpdateDo;
    @Bind(R.id.rel_chart_horizontal)
    LinearLayout mRelChartHorizontal;
    @Bind(R.id.rel_chart_horizontal2)
    LinearLayout mRelChartHorizontal2;
    @Bind(R.id.tv_zanwu_guishu)
    TextView tvZanwuGuishu;
    @Bind(R.id.tv_zanwu_status)
    TextView tvZanwuStatus;
    @Bind(R.id.tv_zanwu_jbr)
    TextView tvZanwuJbr;

    /**
     * Per-row pixel height for chart1, picked in the request callback from the screen height and
     * the number of state items.
     */
    int HIGH1;
    /**
     * Same as HIGH1, but for chart2 and the ProCountByJBR items.
     */
    int HIGH2;
    /**
     * Screen height in pixels, read once in onCreate before the request is sent; both row heights
     * are fractions of it.
     */
    int hight_w;

    private PieChart chart = new PieChart();
    private ArrayList<PieData> chartData = new ArrayList<PieData>();
    private Handler mHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_project);
        LogUtils.e("ProjectActivity", "oncreate");
        // Binding must come before any field use, since mTvTitle and the charts stay null until
        // ButterKnife fills them.
        ButterKnife.bind(this);
        mTvTitle.setText("项目");
        // The login token is read here and sent with the request alongside the interface name.
        String token = SGWConnectionManager.getLoginInfo().getToken();

        WindowManager wm = (WindowManager) this
                .getSystemService(Context.WINDOW_SERVICE);
		hight_w = wm.getDefaultDisplay().getHeight();

        HttpParams params = new HttpParams();
        params.put("token", token);
        params.put("INTERFACE_NAME", "GetAllNoCompleteProjectList");
        // The request is tagged with this activity so onDestroy can cancel it by tag; the callback
        // runs the rest of the setup.
        OkGo.get("http://xzh.example:7788/xzhweb/XZH2Controller/getApiInformation").tag(this).params(params).execute(new StringDialogCallback(ProjectActivity.this) {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                final RspProject u = Convert.fromJson(s, RspProject.class);
                // A null parse result only shows a short message and leaves every chart and label
                // as laid out.
                if (u == null) {
                    T.showShort(getApplicationContext(), "请求失败，请重新登录");

                } else if (u.getRETURN_FLAG().equals("0")) {

                    // Row height shrinks as the list grows: 1 item gets a tenth of the screen, 2 a
                    // fifteenth, 3 to 9 a twentieth, and 10 or more a twenty-fifth. On a 1920 px
                    // screen with 4 items, HIGH1 = 1920 / 20 = 96 and the chart is 96 * 4 = 384 px
                    // tall. With 12 items, 1920 / 25 = 76 by integer division, giving 912 px. An
                    // empty list skips this and keeps the layout's height.
                    if (u.getProCountByState().size() != 0) {
                        if (u.getProCountByState().size() == 1) {
                            HIGH1 = hight_w / 10;
                        } else if (u.getProCountByState().size() == 2) {
                            HIGH1 = hight_w / 15;
                        } else if (u.getProCountByState().size() > 2 && u.getProCountByState().size() < 10) {
                            HIGH1 = hight_w / 20;
                        } else {
                            HIGH1 = hight_w / 25;
                        }
                        // Total height is row height times item count, and the chart width is set
                        // to fill its parent.
                        int height = HIGH1 * u.getProCountByState().size();
                        LinearLayout.LayoutParams para1 = null;
                        para1 = new LinearLayout.LayoutParams(ActionBar.LayoutParams.FILL_PARENT, height);
                        chart1.setLayoutParams(para1);
                    }
                    // The same height rule is applied to chart2 with the JBR list. For example, 2
                    // items on a 1920 px screen give 128 px rows and 256 px in total.
                    if (u.getProCountByJBR().size() != 0) {
                        if (u.getProCountByJBR().size() == 1) {
                            HIGH2 = hight_w / 10;
                        } else if (u.getProCountByJBR().size() == 2) {
                            HIGH2 = hight_w / 15;
                        } else if (u.getProCountByJBR().size() > 2 && u.getProCountByJBR().size() < 10) {
                            HIGH2 = hight_w / 20;
                        } else {
                            HIGH2 = hight_w / 25;
                        }
                        int height2 = HIGH2 * u.getProCountByJBR().size();
                        LinearLayout.LayoutParams para2;
                        para2 = new LinearLayout.LayoutParams(ActionBar.LayoutParams.FILL_PARENT, height2);
                        chart2.setLayoutParams(para2);
                    }
                    // 延迟1秒后加载图表
                    mHandler.postDelayed(

                            new Runnable() {
                                @Override
                                public void run() {
                                    // For each of the three lists, a non-empty list shows its
                                    // chart, hides its placeholder text and fills the chart. An
                                    // empty list hides the chart and shows the placeholder
                                    // instead.
                                    if (u.getProCountByOrgNo().size() != 0) {
                                        mPie1.setVisibility(View.VISIBLE);
                                        tvZanwuGuishu.setVisibility(View.GONE);
                                        initPie(u.getProCountByOrgNo());
                                    } else {
                                        mPie1.setVisibility(View.GONE);
                                        tvZanwuGuishu.setVisibility(View.VISIBLE);
                                    }
                                    if (u.getProCountByState().size() != 0) {
                                        chart1.setVisibility(View.VISIBLE);
                                        tvZanwuStatus.setVisibility(View.GONE);
                                        initChart(u.getProCountByState());
                                    } else {
                                        chart1.setVisibility(View.GONE);
                                        tvZanwuStatus.setVisibility(View.VISIBLE);
                                    }
                                    if (u.getProCountByJBR().size() != 0) {
                                        chart2.setVisibility(View.VISIBLE);
                                        tvZanwuJbr.setVisibility(View.GONE);
                                        initChart2(u.getProCountByJBR());
                                    } else {
                                        chart2.setVisibility(View.GONE);
                                        tvZanwuJbr.setVisibility(View.VISIBLE);
                                    }
                                }
                            }, 1000);
                    // These labels are set right away rather than in the delayed runnable, and
                    // each reads the first element of the NoComProCount list.
                    mTvWaitDo.setText(u.getNoComProCount().get(0).getNoComProCount() + "");
                    mTvNewDo.setText(u.getNoComProCount().get(0).getNoComProCountByReg() + "");
                    mTvUpdateDo.setText(u.getNoComProCount().get(0).getNoComProCountByAlt() + "");

                } else {
                    // Any RETURN_FLAG other than "0" ends here with a generic failure message.
                    T.showShort(getApplicationContext(), "请求失败");
                }
            }

        });
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Only logs; the data is not reloaded when the activity comes back into view.
        LogUtils.e("ProjectActivity", "onRestart");
    }

    @Override
    protected void onDestroy() {
        // Cancelling the tagged request and removing every pending runnable keeps the response
        // callback and the delayed chart setup from touching this activity's views after it is
        // destroyed.
        OkGo.getInstance().cancelTag(this);
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Builds and styles chart2 from the JBR counts. The list is reversed in place first, so labels
     * and bars share one order, and the caller's list is changed too. A horizontal bar chart draws
     * index 0 at the bottom, so the reversal puts the server's first item at the top. Unlike
     * chart1, this chart also turns off full-bar, arrow and drag highlighting.
     */
    private void initChart2(List<RspProject.ProCountByJBRBean> proCountByJBR) {
        Collections.reverse(proCountByJBR);
        BarData barData = new BarData(getXAxisValues2(proCountByJBR), getDataSet2(proCountByJBR));
        chart2.setDrawBarShadow(false);
        chart2.setDrawValueAboveBar(true);
        chart2.setPinchZoom(false);
        //是否显示表格颜色
        chart2.setDrawGridBackground(false);
        XAxis xAxis = chart2.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawAxisLine(true); // 是否绘制轴线
        xAxis.setDrawGridLines(false); // 设置x轴上每个点对应的线
        YAxis leftAxis = chart2.getAxisLeft();
        leftAxis.setDrawAxisLine(true); // 是否绘制轴线
        leftAxis.setDrawGridLines(true); // 设置y轴上每个点对应的线
        YAxis rightAxis = chart2.getAxisRight();
        rightAxis.setDrawAxisLine(true); // 是否绘制轴线
        rightAxis.setDrawGridLines(false); // 设置y轴上每个点对应的线
        // The data goes in after the axis setup. invalidate then requests a redraw once the
        // two-second animation on both axes has been started.
        chart2.setData(barData);
        chart2.setDescription("");
        // With both value axes disabled, only the category labels and the value text beside each
        // bar show the numbers.
        chart2.getAxisLeft().setEnabled(false);
        chart2.getAxisRight().setEnabled(false);
        chart2.setHighlightPerTapEnabled(false);
        chart2.setHighlightFullBarEnabled(false);
        chart2.setDrawHighlightArrow(false);
        chart2.setHighlightPerDragEnabled(false);
        chart2.setScaleEnabled(false);  //缩放
        chart2.setDoubleTapToZoomEnabled(false);  //是否以双击来缩放
        chart2.animateXY(2000, 2000); //动画
        chart2.invalidate();
        Legend legend = chart2.getLegend();  //获取图例
        legend.setEnabled(false);// 设置是否显示
    }

    /**
     * Makes one bar per item with value getValue() and x index i, so bar i matches label i from
     * getXAxisValues2 as long as both read the same list in the same order.
     */
    private List<IBarDataSet> getDataSet2(List<RspProject.ProCountByJBRBean> list) {
        ArrayList<BarEntry> valueSet1 = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            valueSet1.add(new BarEntry(list.get(i).getValue(), i));
        }

        BarDataSet barDataSet1 = new BarDataSet(valueSet1, "按经办人");
        barDataSet1.setValueFormatter(new ValueFormatter() {

            @Override
            public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
                // Values are cast to int, so a count of 7.0 is drawn as 7 rather than 7.0; a
                // fraction would be cut off, so 2.9 would show as 2.
                int n = (int) value;
                return n + "";
            }
        });
        barDataSet1.setColor(Color.rgb(184, 70, 68));
        barDataSet1.setBarSpacePercent(50f); // 条与条之间的间隔占整个条形图的百分比
        barDataSet1.setValueTextSize(14f);

        List<IBarDataSet> dataSets = new ArrayList<>();
        dataSets.add(barDataSet1);
        return dataSets;
    }

    /**
     * Returns each item's name in list order, one label per bar; a duplicate name simply appears
     * twice.
     */
    private List<String> getXAxisValues2(List<RspProject.ProCountByJBRBean> proCountByJBR) {
        ArrayList<String> xAxis = new ArrayList<>();
        for (int i = 0; i < proCountByJBR.size(); i++) {
            xAxis.add(proCountByJBR.get(i).getName());
        }
        return xAxis;
    }

    //条形图
    private void initChart(List<RspProject.ProCountByStateBean> proCountByState) {
        // Follows the same steps as initChart2, but for chart1 with the state counts. The list is
        // reversed in place so labels and bars run top-down in server order, and only tap
        // highlighting and scaling are turned off.
        Collections.reverse(proCountByState);
        BarData barData = new BarData(getXAxisValues(proCountByState), getDataSet(proCountByState));
        chart1.setDrawBarShadow(false);
        chart1.setDrawValueAboveBar(true);
        chart1.setPinchZoom(false);
        //是否显示表格颜色
        chart1.setDrawGridBackground(false);
        XAxis xAxis = chart1.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawAxisLine(true); // 是否绘制轴线
        xAxis.setDrawGridLines(false); // 设置x轴上每个点对应的线
        YAxis leftAxis = chart1.getAxisLeft();
        leftAxis.setDrawAxisLine(true); // 是否绘制轴线
        leftAxis.setDrawGridLines(true); // 设置y轴上每个点对应的线
        YAxis rightAxis = chart1.getAxisRight();
        rightAxis.setDrawAxisLine(true); // 是否绘制轴线
        rightAxis.setDrawGridLines(false); // 设置y轴上每个点对应的线
        chart1.setData(barData);
        chart1.setDescription("");
        chart1.getAxisLeft().setEnabled(false);
        chart1.getAxisRight().setEnabled(false);
        chart1.setHighlightPerTapEnabled(false);
        //放大缩放
        chart1.setScaleEnabled(false);
        chart1.setDoubleTapToZoomEnabled(false);  //是否以双击来缩放
        chart1.animateXY(2000, 2000); //动画
        chart1.invalidate();
        Legend legend = chart1.getLegend();  //获取图例
        legend.setEnabled(false);// 设置是否显示
    }

    /**
     * Entries use x index i so each bar lines up with the label at the same position from
     * getXAxisValues. The set is drawn in dark blue instead of chart2's red.
     */
    private ArrayList<IBarDataSet> getDataSet(List<RspProject.ProCountByStateBean> proCountByState) {
        ArrayList<BarEntry> valueSet1 = new ArrayList<>();
        for (int i = 0; i < proCountByState.size(); i++) {
            valueSet1.add(new BarEntry(proCountByState.get(i).getValue(), i));
        }

        BarDataSet barDataSet1 = new BarDataSet(valueSet1, "按状态");
        barDataSet1.setValueFormatter(new ValueFormatter() {

            @Override
            public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
                int n = (int) value;
                return n + "";
            }
        });
        barDataSet1.setColor(Color.rgb(0, 30, 85));
        barDataSet1.setValueTextSize(14f);

        barDataSet1.setBarSpacePercent(50f); // 条与条之间的间隔占整个条形图的百分比
        ArrayList<IBarDataSet> dataSets = new ArrayList<>();
        dataSets.add(barDataSet1);
        return dataSets;
    }

    private ArrayList<String> getXAxisValues(List<RspProject.ProCountByStateBean> proCountByState) {
        ArrayList<String> xAxis = new ArrayList<>();
        // Labels come from getName in the same reversed order as the entries.
        for (int i = 0; i < proCountByState.size(); i++) {
            xAxis.add(proCountByState.get(i).getName());
        }
        return xAxis;
    }

    private void initPie(List<RspProject.ProCountByOrgNoBean> proCountByOrgNo) {
        // Pie drawing is left to PieChart01View.initView, which receives the ProCountByOrgNo list
        // unchanged.
        mPie1.initView(proCountByOrgNo);
    }

    /**
     * 隐藏软键盘
     */
    public void hide_keyboard_from(Context activity, View v) {
        // The manager is looked up from the given context and may be null, in which case nothing
        // is hidden; v only supplies the window token.
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @OnClick({R.id.back, R.id.rl_recommend, R.id.rl_do, R.id.rl_outtime, R.id.rl_search})
    public void onClick(View view) {
        // Every case but back opens WebviewActivity with the URL from getProjectListUrl1 under
        // "webview". The cases differ in the "type" extra and in passing either a "key" or a
        // "queryType" extra.
        switch (view.getId()) {
            case R.id.rl_search:
                // The search text is trimmed and sent as "key", so an empty box sends an empty
                // string; this is the only case using type "10001".
                String editText = mEtSearch.getText().toString().trim();
                Intent mIntentS = new Intent(getApplicationContext(), WebviewActivity.class);
                String httpUrls1 = getProjectListUrl1();
                System.out.println(httpUrls1);
                mIntentS.putExtra("webview", httpUrls1);
                mIntentS.putExtra("type","10001");
                mIntentS.putExtra("key", editText);
                startActivity(mIntentS);
                break;
            case R.id.rl_recommend:
                Intent mIntent = new Intent(getApplicationContext(), WebviewActivity.class);
                String httpUrls = getProjectListUrl1();
                System.out.println(httpUrls);
                mIntent.putExtra("webview", httpUrls);
                mIntent.putExtra("type","100011");
                // The recommend, do and outtime cases share type "100011" and pass queryType "2",
                // "3" and "4" respectively.
                mIntent.putExtra("queryType", "2");
                startActivity(mIntent);
                break;
            case R.id.rl_do:
                Intent mIntent1 = new Intent(getApplicationContext(), WebviewActivity.class);
                // httpUrls1 was declared in the rl_search case. All cases of one switch share a
                // scope, so it is reassigned here rather than redeclared.
                httpUrls1 = getProjectListUrl1();
                System.out.println(httpUrls1);
                mIntent1.putExtra("webview", httpUrls1);
                mIntent1.putExtra("type","100011");
                mIntent1.putExtra("queryType", "3");
                startActivity(mIntent1);
                break;
            case R.id.back:
                // 返回
                hide_keyboard_from(ProjectActivity.this, view);
                ProjectActivity.this.finish();
                break;
            case R.id.rl_outtime:
                Intent mIntent2 = new Intent(getApplicationContext(), WebviewActivity.class);
                String httpUrls2 = getProjectListUrl1();
                System.out.println(httpUrls2);
                mIntent2.putExtra("webview", httpUrls2);
                mIntent2.putExtra("type","100011");
                mIntent2.putExtra("queryType", "4");
                startActivity(mIntent2);
                break;
        }
    }

    /**
     * Returns one fixed address used by all four list-opening cases; changing it changes where
     * each of them points.
     */
    public String getProjectListUrl1(){
        return "http://xzh.example:7788/xzhweb/xzh/project/getProjectList";
    }
}
