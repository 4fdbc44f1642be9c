/*
 * Shows an enterprise-service dashboard built from six independent GET requests to one endpoint.
 * Each request carries the login token and an INTERFACE_NAME naming the data wanted, and its
 * success callback parses the JSON with Convert and fills its own views: counters, two pie charts
 * with hand-built legends, an activity list and three reminder badges. Only a non-null response
 * whose RETURN_FLAG equals "0" changes the UI. Every request is tagged with the activity, so
 * onDestroy can cancel any still in flight. onRestart refreshes only the badges, and the header
 * tiles open other screens.
 */
package com.lanravan.xzh.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.lanravan.xzh.R;
import com.lanravan.xzh.adapter.ActivitySummaryListAdapter;
import com.lanravan.xzh.bean.RspActivitySummaryInfo;
import com.lanravan.xzh.bean.RspActivitySummaryList;
import com.lanravan.xzh.bean.RspFocusAreaInfo;
import com.lanravan.xzh.bean.RspFocusEntType;
import com.lanravan.xzh.bean.RspKeyEntInfo;
import com.lanravan.xzh.bean.RspUserRemind;
import com.lanravan.xzh.chat.SGWConnectionManager;
import com.lanravan.xzh.control.BadgeTextView;
import com.lanravan.xzh.utils.Convert;
import com.lanravan.xzh.utils.LogUtils;
import com.lanravan.xzh.utils.Utility;
import com.lanravan.xzh.view.PieChart02View;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.HttpParams;

import java.util.List;

public class CoServiceOAActivity extends AppCompatActivity {

    @Bind(R.id.back)
    ImageView mBack;
    @Bind(R.id.tv_title)
    TextView mTvTitle;
    @Bind(R.id.rl_top_1)
    RelativeLayout mRlTop1;
    @Bind(R.id.rl_top_2)
    RelativeLayout mRlTop2;
    @Bind(R.id.rl_top_3)
    RelativeLayout mRlTop3;
    @Bind(R.id.tv_red_1)
    TextView mTvRed1;
    @Bind(R.id.tv_red_2)
    TextView mTvRed2;
    @Bind(R.id.pie1)
    PieChart02View mPie1;
    @Bind(R.id.pie2)
    PieChart02View mPie2;
    @Bind(R.id.legendLayout1)
    GridLayout mLegendLayout1;
    @Bind(R.id.legendLayout2)
    GridLayout mLegendLayout2;
    @Bind(R.id.tv_red_3)
    TextView mTvRed3;
    @Bind(R.id.tv_red_4)
    TextView mTvRed4;
    @Bind(R.id.tv_red_5)
    TextView mTvRed5;
    @Bind(R.id.lv_list)
    ListView mLvList;
    @Bind(R.id.sc_view)
    ScrollView mScView;

    /**
     * Legend swatch colours. Legend 1 indexes them modulo their count, so they repeat after six
     * areas; legend 2 indexes them directly by position.
     */
    int[] colors = new int[]{Color.rgb(102, 1, 152), Color.rgb(255, 154, 101), Color.rgb(204, 2, 51), Color.rgb(51, 1, 254), Color.rgb(204, 154, 0), Color.rgb(153, 206, 1)
    };
    /**
     * Fixed labels for the second legend, used in this order regardless of what the
     * GetFocusEntType response contains.
     */
    private String[] datas = {"百万级", "五百万", "千万级"};
    private ActivitySummaryListAdapter mAdapter;
    @Bind(R.id.item_view1)
    View itemView1;
    @Bind(R.id.item_view2)
    View itemView2;
    @Bind(R.id.item_view3)
    View itemView3;
    /**
     * Badges over item_view1 to item_view3, showing the user-audit, service-request and
     * enterprise-activity reminder counts from GetUsrRemind.
     */
    private BadgeTextView badge1;
    private BadgeTextView badge2;
    private BadgeTextView badge3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_co_service_oa);
        // Binding must follow setContentView, because the generated binder looks each id up in the
        // inflated layout and throws if it is missing.
        ButterKnife.bind(this);

        mTvTitle.setText("企业服务");
        // Starts the dashboard scrolled to the top rather than wherever the focused child would
        // place it.
        mScView.smoothScrollTo(0, 0);
        // The adapter has to exist before getEntActivityPlanAndRunInfo's callback fills it and
        // attaches it to the list.
        mAdapter = new ActivitySummaryListAdapter(this);
        getKeyServiceEntInfo();
        getFocusEntType();
        getFocusEntAreaInfo();
        getEntActivityPlanAndRunInfo();
        getActivitySummaryInfo();
        GetUsrRemind();

        // Each BadgeTextView is built against its anchor item view; GetUsrRemind's callback
        // toggles their visibility and text.
        badge1 = new BadgeTextView(this, itemView1);
        badge2 = new BadgeTextView(this, itemView2);
        badge3 = new BadgeTextView(this, itemView3);

    }

    /**
     * Coming back from another screen, for example after handling audits or work orders opened
     * from the tiles, refreshes only the reminder counts; the other panels keep their first-load
     * values.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        GetUsrRemind();
    }

    /**
     * Fetches reminder counts and maps the first result entry onto the three badges. An empty
     * result list leaves the badges exactly as they were.
     */
    private void GetUsrRemind() {

        HttpParams params = new HttpParams();
        String token = SGWConnectionManager.getLoginInfo().getToken();
        params.put("token", token);
        params.put("INTERFACE_NAME", "GetUsrRemind");
        OkGo.get("http://api.example:7788/web/Api2Controller/getApiInformation").tag(this)
                .params(params)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String str, okhttp3.Call call, okhttp3.Response response) {

                        LogUtils.sys("GetUsrRemind===" + str);
                        RspUserRemind info = Convert.fromJson(str, RspUserRemind.class);
                        // RETURN_FLAG "0" is treated as success; any other flag leaves the badges
                        // untouched.
                        if (info != null && info.getRETURN_FLAG().equals("0")) {
                            List<RspUserRemind.InnerUsrResultBean> innerUsrResult = info.getInnerUsrResult();

                            if (innerUsrResult.size() == 0) {
                                return;
                            }

                            // A non-zero count shows its number on the badge, for example a count
                            // of 4 displays "4"; zero hides the badge with INVISIBLE, which keeps
                            // its layout space. The same rule applies to all three counts.
                            if (innerUsrResult.get(0).getUserAdudit() != 0) {
                                badge1.setVisibility(View.VISIBLE);
                                badge1.setBadgeText(innerUsrResult.get(0).getUserAdudit() + "");// 显示的内容
                                badge1.showBadge();
                            } else {
                                badge1.setVisibility(View.INVISIBLE);
                            }

                            if (innerUsrResult.get(0).getServiceReq() != 0) {
                                badge2.setVisibility(View.VISIBLE);
                                badge2.setBadgeText(innerUsrResult.get(0).getServiceReq() + "");// 显示的内容
                                badge2.showBadge();
                            } else {
                                badge2.setVisibility(View.INVISIBLE);
                            }

                            if (innerUsrResult.get(0).getEntActivity() != 0) {
                                badge3.setVisibility(View.VISIBLE);
                                badge3.setBadgeText(innerUsrResult.get(0).getEntActivity() + "");// 显示的内容
                                badge3.showBadge();
                            } else {
                                badge3.setVisibility(View.INVISIBLE);
                            }
                        }
                    }
                });

    }

    /**
     * 企业活动总数
     */
    private void getActivitySummaryInfo() {
        // Fills the three activity totals: activity count, attending enterprise count and
        // attending person count, shown in tv_red_3 to tv_red_5.
        HttpParams params = new HttpParams();
        String token = SGWConnectionManager.getLoginInfo().getToken();
        params.put("token", token);
        params.put("INTERFACE_NAME", "GetActivitySummaryInfo");

        OkGo.get("http://api.example:7788/web/Api2Controller/getApiInformation").tag(this)
                .params(params)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String str, okhttp3.Call call, okhttp3.Response response) {
                        RspActivitySummaryInfo info = Convert.fromJson(str, RspActivitySummaryInfo.class);
                        if (info != null && info.getRETURN_FLAG().equals("0")) {
                            mTvRed3.setText("" + info.getList().getACTIVITYCOUNT());
                            mTvRed4.setText("" + info.getList().getATTENDENTCOUNT());
                            mTvRed5.setText("" + info.getList().getATTENDPERSONCOUNT());
                        }
                    }
                });
    }

    /**
     * 企业活动计划及执行情况
     */
    private void getEntActivityPlanAndRunInfo() {
        HttpParams params = new HttpParams();
        String token = SGWConnectionManager.getLoginInfo().getToken();
        params.put("token", token);
        params.put("INTERFACE_NAME", "GetEntActivityPlanAndRunInfo");

        OkGo.get("http://api.example:7788/web/Api2Controller/getApiInformation").tag(this)
                .params(params)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String str, okhttp3.Call call, okhttp3.Response response) {

                        LogUtils.sys("GetEntActivityPlanAndRunInfo===" + str);
                        RspActivitySummaryList list = Convert.fromJson(str, RspActivitySummaryList.class);
                        if (list != null && list.getRETURN_FLAG().equals("0")) {
                            // The adapter is attached only after data arrives. Measuring the list
                            // height from its children lets the ListView show every row inside the
                            // enclosing ScrollView, instead of a short scrolling window.
                            mAdapter.setData(list.getList());
                            mLvList.setAdapter(mAdapter);
                            Utility.setListViewHeightBasedOnChildren(mLvList);
                        }
                    }
                });
    }

    /**
     * 各市、州、县重点企业数
     */
    private void getFocusEntAreaInfo() {
        HttpParams params = new HttpParams();
        String token = SGWConnectionManager.getLoginInfo().getToken();
        params.put("token", token);
        params.put("INTERFACE_NAME", "GetFocusEntAreaInfo");
        OkGo.get("http://api.example:7788/web/Api2Controller/getApiInformation").tag(this)
                .params(params)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String str, okhttp3.Call call, okhttp3.Response response) {
                        RspFocusAreaInfo ent = Convert.fromJson(str, RspFocusAreaInfo.class);
                        if (ent != null && ent.getRETURN_FLAG().equals("0")) {
                            // The pie and legend 1 are built from the same list. The counter shows
                            // the sum of every area's IMPENTCOUNT; for example, counts 3, 5 and 2
                            // give "10".
                            mPie1.initView(ent);
                            customizeLegend1(ent);
                            int total = 0;
                            List<RspFocusAreaInfo.ListBean> list = ent.getList();
                            for (int i = 0; i < list.size(); i++) {
                                int impentcount = list.get(i).getIMPENTCOUNT();
                                total = total + impentcount;
                            }
                            mTvRed1.setText("" + total);
                        }
                    }
                });
    }

    /**
     * Appends one legend cell per area to mLegendLayout1: a 20 by 20 swatch followed by the area's
     * ORGNAME. Each cell gets weight 1 so cells share the grid row. Cells are added, never
     * cleared, so each call extends the existing legend.
     */
    private void customizeLegend1(RspFocusAreaInfo ent) {
        List<RspFocusAreaInfo.ListBean> list = ent.getList();
        for (int i = 0; i < list.size(); i++) {

            String data = "" + list.get(i).getORGNAME();
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT);
            lp.weight = 1;
            LinearLayout layout = new LinearLayout(this);
            layout.setOrientation(LinearLayout.HORIZONTAL);
            layout.setGravity(Gravity.CENTER_VERTICAL);
            layout.setLayoutParams(lp);

            LinearLayout.LayoutParams viewlp = new LinearLayout.LayoutParams(20, 20);//色块的大小
            viewlp.setMargins(20, 0, 10, 0);
            LinearLayout view = new LinearLayout(this);
            view.setLayoutParams(viewlp);
            // The modulo wraps past the palette; the eighth area (i = 7) gets 7 % 6 = 1, the
            // second colour.
            view.setBackgroundColor(colors[i % colors.length]);
            layout.addView(view);

            TextView dataTV = new TextView(this);
            dataTV.setText(data);
            dataTV.setTextSize(12f);
            layout.addView(dataTV);
            mLegendLayout1.addView(layout);
        }
    }

    /**
     * 重点企业信息 - 企业规模
     */
    private void getFocusEntType() {
        HttpParams params = new HttpParams();
        String token = SGWConnectionManager.getLoginInfo().getToken();
        params.put("token", token);
        params.put("INTERFACE_NAME", "GetFocusEntType");

        OkGo.get("http://api.example:7788/web/Api2Controller/getApiInformation").tag(this)
                .params(params)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String str, okhttp3.Call call, okhttp3.Response response) {
                        RspFocusEntType ent = Convert.fromJson(str, RspFocusEntType.class);
                        if (ent != null && ent.getRETURN_FLAG().equals("0")) {
                            // The pie takes its values from the response, but the legend built
                            // next uses only the fixed datas labels.
                            mPie2.initView(ent);

                            customizeLegend2(ent);
                        }
                    }
                });
    }

    /**
     * Builds one legend cell for each label in datas, laid out the same way as legend 1 with a
     * swatch and 12sp text. The ent argument is not read, so the legend does not depend on the
     * response content.
     */
    private void customizeLegend2(RspFocusEntType ent) {

        for (int i = 0; i < datas.length; i++) {
            String data = "" + datas[i];
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT);
            lp.weight = 1;
            LinearLayout layout = new LinearLayout(this);
            layout.setOrientation(LinearLayout.HORIZONTAL);
            layout.setGravity(Gravity.CENTER_VERTICAL);
            layout.setLayoutParams(lp);

            LinearLayout.LayoutParams viewlp = new LinearLayout.LayoutParams(20, 20);//色块的大小
            viewlp.setMargins(20, 0, 10, 0);
            LinearLayout view = new LinearLayout(this);
            view.setLayoutParams(viewlp);
            // Direct indexing works because datas has three labels and colors has six entries.
            view.setBackgroundColor(colors[i]);
            layout.addView(view);

            TextView dataTV = new TextView(this);
            dataTV.setText(data);
            dataTV.setTextSize(12f);
            layout.addView(dataTV);
            mLegendLayout2.addView(layout);
        }
    }

    private void getKeyServiceEntInfo() {
        HttpParams params = new HttpParams();
        String token = SGWConnectionManager.getLoginInfo().getToken();
        params.put("token", token);
        params.put("INTERFACE_NAME", "GetKeyServiceEntInfo");

        OkGo.get("http://api.example:7788/web/Api2Controller/getApiInformation").tag(this)
                .params(params)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String str, okhttp3.Call call, okhttp3.Response response) {
                        RspKeyEntInfo info = Convert.fromJson(str, RspKeyEntInfo.class);
                        if (info != null && info.getRETURN_FLAG().equals("0")) {
                            List<RspKeyEntInfo.ListBean> list = info.getList();
                            // The size check guards get(0). An empty list leaves tv_red_2 with
                            // whatever text it already had.
                            if (list.size() != 0) {
                                int keyserviceent = list.get(0).getKEYSERVICEENT();
                                mTvRed2.setText("" + keyserviceent);
                            }
                        }
                    }
                });

    }

    /**
     * A single handler serves the back arrow and the four tiles, dispatching on the clicked id.
     * Back closes this screen; each tile starts a different activity using the application
     * context.
     */
    @OnClick({R.id.back, R.id.rl_top_1, R.id.rl_top_2, R.id.rl_top_3, R.id.rl_top_4})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.rl_top_1:
                startActivity(new Intent(getApplicationContext(), NewUserAuditActivity.class));
                break;
            case R.id.rl_top_2:
                startActivity(new Intent(getApplicationContext(), WorkOrderHandleActivity.class));
                break;
            case R.id.rl_top_3:
                startActivity(new Intent(getApplicationContext(), CompanyActivityActivity.class));
                break;
            case R.id.rl_top_4:
                startActivity(new Intent(getApplicationContext(), MainCoActivity.class));
                break;
        }
    }

    /**
     * Cancelling by tag stops pending requests whose callbacks would otherwise write into views of
     * a destroyed activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        OkGo.getInstance().cancelTag(this);
    }
}
