/*
 * Shows two yearly approval summaries, each as a pair of count labels, a colour legend, two pie
 * charts and a pair of connector lines. onCreate binds the views, reads the login token and the
 * current date, then sends two GET requests that differ only in their INTERFACE_NAME. Each success
 * callback parses the JSON into its response bean, fills its labels, builds its legend, hands the
 * bean to its two pie views and finally calls drawLine beside the first pie. Both requests are
 * tagged with the activity so onDestroy can cancel them. The back button closes the screen and the
 * two rows open other screens.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.lanravan.xzh.R;
import com.lanravan.xzh.bean.RspExam1;
import com.lanravan.xzh.bean.RspExam2;
import com.lanravan.xzh.chat.SGWConnectionManager;
import com.lanravan.xzh.utils.Convert;
import com.lanravan.xzh.utils.LogUtils;
import com.lanravan.xzh.view.LineView;
import com.lanravan.xzh.view.PieChart02View;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.HttpParams;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

public class ExamActivity extends AppCompatActivity {
    @Bind(R.id.back)
    ImageView mBack;
    @Bind(R.id.tv_title)
    TextView mTvTitle;
    @Bind(R.id.rl_click1)
    RelativeLayout mRlClick1;
    @Bind(R.id.rl_click2)
    RelativeLayout rlClick2;
    @Bind(R.id.tv_1)
    TextView mTv1;
    @Bind(R.id.tv_2)
    TextView mTv2;
    @Bind(R.id.pie1)
    PieChart02View mPie1;
    @Bind(R.id.pie2)
    PieChart02View mPie2;
    @Bind(R.id.legendLayout1)
    GridLayout mLegendLayout1;
    @Bind(R.id.tv_3)
    TextView mTv3;
    @Bind(R.id.tv_4)
    TextView mTv4;
    @Bind(R.id.pie3)
    PieChart02View mPie3;
    @Bind(R.id.pie4)
    PieChart02View mPie4;
    @Bind(R.id.legendLayout2)
    GridLayout mLegendLayout2;
    /**
     * Login token, read once in onCreate and sent as a query parameter with both requests.
     */
    String mToken;
    private Calendar mYear;
    /**
     * Legend swatch colours, picked by the entry's position in the reordered legend list, so the
     * first entry always gets the first colour.
     */
    int[] colors = {Color.rgb(0, 154, 51), Color.rgb(102, 1, 152), Color.rgb(255, 154, 101), Color.rgb(204, 2, 51), Color.rgb(51, 1, 254), Color.rgb(204, 154, 0), Color.rgb(153, 206, 1)} ;
    @Bind(R.id.lineview)
    LineView lineview;
    @Bind(R.id.lineview2)
    LineView lineview2;

    /**
     * Binding has to come before setText, and the token and year have to be set before the two
     * init calls, because those calls read mToken and mYear when they build their parameters.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exam);
        ButterKnife.bind(this);
        mTvTitle.setText("审批");
        mToken = SGWConnectionManager.getLoginInfo().getToken();
        mYear = Calendar.getInstance();
        initInfo();
        initInfo1();

    }

    /**
     * Requests the second summary for the current calendar year and fills the lower half of the
     * screen: mTv3, mTv4, mLegendLayout2, mPie3, mPie4 and lineview2.
     */
    private void initInfo1() {
        HttpParams params = new HttpParams();
        params.put("INTERFACE_NAME","GetSupPolicySummaryInfo");
        params.put("token",mToken);
        params.put("YEAR",mYear.get(Calendar.YEAR));
        // The request is tagged with this activity so that onDestroy can cancel it through OkGo's
        // cancelTag.
        OkGo.get("http://api.example:7788/xzhweb/XZH2Controller/getApiInformation").tag(this).params(params).execute(new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                LogUtils.sys(s);
                RspExam2 exam2 = Convert.fromJson(s, RspExam2.class);
                // A body that fails to parse leaves the labels, legend and charts untouched.
                if (exam2 == null) return;
                // Only the first entry of the list supplies the two counts; if the list is missing
                // or empty the labels keep their layout text, but the legend and charts are still
                // built.
                if (exam2.getPolicyApprove() != null && !exam2.getPolicyApprove().isEmpty()) {
                    mTv3.setText(exam2.getPolicyApprove().get(0).getCompletedCount()+"");
                    mTv4.setText(exam2.getPolicyApprove().get(0).getNoCompletedCount()+"");
                }
                initPie2(exam2);
                // The lines are drawn after initView, so the radius and angle that drawLine reads
                // come from the pie that has just been set up.
                drawLine(mPie3,120, lineview2);
            }
        });
    }

    /**
     * Places two mirrored lines in lineview, starting at x = 0 just above and just below the
     * vertical middle and running outward at the pie's angle in degrees. Start y is height/2 ∓
     * R·tan(angle), end x is length_line·cos(angle), and end y moves a further
     * length_line·sin(angle) away from the middle. Example: height 400, R 100, angle 10, length
     * 120 gives start y 200 − 17.6 = 182.4, end x 118.2 and end y 182.4 − 20.8 = 161.5, which
     * becomes 131.5 after the −30 offset.
     */
    public void drawLine(PieChart02View mPie, float length_line,LineView lineview) {
        float R = mPie.getRadius();
        double angle = mPie.getAngle();
        System.out.println("R===" + R);
        System.out.println("angle===" + angle);
        // Angles from 0 through 10 use a fixed 30-pixel offset that spreads the line ends further
        // apart.
        if (angle >= 0 && angle <= 10) {
            // getHeight()/2 is integer division, so for an odd height such as 401 the middle is
            // 200.
            double startY1 = lineview.getHeight()/2 - R * Math.tan(angle * Math.PI / 180);
            System.out.println("1Math.tan===" + Math.tan(angle * Math.PI / 180));
            System.out.println("1startY1======" + startY1);
            double endX1 = length_line * Math.cos(angle * Math.PI / 180);
            double endY1 = lineview.getHeight()/2 - R * Math.tan(angle * Math.PI / 180) - length_line * Math.sin(angle * Math.PI / 180);
            lineview.setLine1(0, (float) startY1, (float) endX1, (float) endY1-30);

            double startY2 = lineview.getHeight()/2 + R * Math.tan(angle * Math.PI / 180);
            double endX2 = length_line * Math.cos(angle * Math.PI / 180);
            double endY2 = lineview.getHeight()/2 + R * Math.tan(angle * Math.PI / 180) + length_line * Math.sin(angle * Math.PI / 180);
            lineview.setLine2(0, (float) startY2, (float) endX2, (float) endY2+30);
        } else if (angle > 10 && angle < 15) {
            double startY1 = lineview.getHeight()/2 - R * Math.tan(angle * Math.PI / 180);
            System.out.println("2Math.tan===" + Math.tan(angle * Math.PI / 180));
            System.out.println("2startY1======" + startY1);
            double endX1 = length_line * Math.cos(angle * Math.PI / 180);
            double endY1 = lineview.getHeight()/2 - R * Math.tan(angle * Math.PI / 180) - length_line * Math.sin(angle * Math.PI / 180);
            lineview.setLine1(0, (float) startY1, (float) endX1, (float) endY1);

            double startY2 = lineview.getHeight()/2 + R * Math.tan(angle * Math.PI / 180);
            double endX2 = length_line * Math.cos(angle * Math.PI / 180);
            double endY2 = lineview.getHeight()/2 + R * Math.tan(angle * Math.PI / 180) + length_line * Math.sin(angle * Math.PI / 180);
            lineview.setLine2(0, (float) startY2, (float) endX2, (float) endY2);
        } else {
            // Any other angle, including a negative one, is treated as 15, and only the upper
            // line's end gets a +10 shift.
            angle = 15;
            double startY1 = lineview.getHeight()/2 - R * Math.tan(angle * Math.PI / 180);
            System.out.println("3Math.tan===" + Math.tan(angle * Math.PI / 180));
            System.out.println("3startY1======" + startY1);
            double endX1 = length_line * Math.cos(angle * Math.PI / 180);
            double endY1 = lineview.getHeight()/2 - R * Math.tan(angle * Math.PI / 180) - length_line * Math.sin(angle * Math.PI / 180);
            lineview.setLine1(0, (float) startY1, (float) endX1, (float) endY1+10);

            double startY2 = lineview.getHeight()/2 + R * Math.tan(angle * Math.PI / 180);
            double endX2 = length_line * Math.cos(angle * Math.PI / 180);
            double endY2 = lineview.getHeight()/2 + R * Math.tan(angle * Math.PI / 180) + length_line * Math.sin(angle * Math.PI / 180);
            lineview.setLine2(0, (float) startY2, (float) endX2, (float) endY2);
        }
    }

    /**
     * The legend is built before the pies are initialised, and both pies get the same bean but
     * through different init methods.
     */
    private void initPie2(RspExam2 exam2) {
        customizeLegend2(exam2);
        mPie3.initView(exam2);
        mPie4.initView2(exam2);
    }

    /**
     * Builds one legend row per state. A state whose text equals the literal in the check is
     * inserted at the front, and the rest keep their order: for [A, X, B] with X matching, the
     * result is [X, A, B]. If several states match, each later match goes in front of the earlier
     * ones.
     */
    private void customizeLegend2(RspExam2 exam2) {
        List<RspExam2.PolicyApproveStateBean> state = exam2.getPolicyApproveState();
        if (state == null) return;
        List<String> s = new ArrayList<>();
        for (int i = 0; i < state.size(); i++) {
            // getState() is called for every entry, so each entry needs a non-null state string.
            if (state.get(i).getState().equals("审核完成")) {
                s.add(0, state.get(i).getState());
            } else {
                s.add(state.get(i).getState());
            }
        }
        for (int i = 0; i < s.size(); i++) {
            // Each row has weight 1 and fills its grid cell, and it holds a colour swatch followed
            // by the state text.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(        /* 布局参数 */
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT);
            lp.weight = 1;                                                //设置权重
            LinearLayout layout = new LinearLayout(this);
            layout.setOrientation(LinearLayout.HORIZONTAL);                                //布局方向为横向
            layout.setGravity(Gravity.CENTER_VERTICAL);                            //居中
            layout.setLayoutParams(lp);                                            //布局参数
            // These sizes are raw pixels, not dp, so the swatch looks smaller on denser screens.
            LinearLayout.LayoutParams colorLP = new LinearLayout.LayoutParams(20,20);    //色块的布局参数
            colorLP.setMargins(20, 0, 10, 0);                            //设置色块的外边距
            LinearLayout colorLayout = new LinearLayout(this);                        //色块
            colorLayout.setLayoutParams(colorLP);            //色块布局参数
            colorLayout.setBackgroundColor(colors[i]);    //色块颜色
            layout.addView(colorLayout);
            TextView dataTV = new TextView(this);    //填写数据
            dataTV.setText(s.get(i));
            dataTV.setTextSize(12);
            layout.addView(dataTV);
            // Rows are added to whatever mLegendLayout2 already contains; nothing is cleared
            // first.
            mLegendLayout2.addView(layout);                    //同样，layout要加到父容器上才能显示
        }
    }

    /**
     * Same flow as initInfo1, but for the first summary, and it fills mTv1, mTv2, mLegendLayout1,
     * mPie1, mPie2 and lineview.
     */
    private void initInfo() {
        HttpParams params = new HttpParams();
        params.put("token",mToken);
        params.put("INTERFACE_NAME","GetSupportSummaryInfo");
        params.put("YEAR",mYear.get(Calendar.YEAR));
        OkGo.get("http://api.example:7788/xzhweb/XZH2Controller/getApiInformation").tag(this).params(params).execute(new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                LogUtils.sys("GetSupportSummaryInfo==="+s);
                RspExam1 exam1 = Convert.fromJson(s, RspExam1.class);
                if (exam1 == null) return;
                // As in the other callback, only the first entry of the list supplies the counts.
                if (exam1.getSuppurtApprove() != null && !exam1.getSuppurtApprove().isEmpty()) {
                    mTv1.setText(exam1.getSuppurtApprove().get(0).getCompletedCount()+"");
                    mTv2.setText(exam1.getSuppurtApprove().get(0).getNoCompletedCount()+"");
                }
                initPie1(exam1);
                // Uses mPie1's radius and angle, so the lines in lineview line up with the first
                // pie of this pair.
                drawLine(mPie1,120,lineview);
            }
        });
    }

    private void initPie1(RspExam1 exam1) {
        customizeLegend1(exam1);
        mPie1.initView(exam1);
        mPie2.initView2(exam1);
    }

    /**
     * Works like customizeLegend2, but it reads the support-approval state list, matches a
     * different literal and wraps the work in a null check rather than returning early.
     */
    private void customizeLegend1(RspExam1 exam1) {
        List<RspExam1.SuppurtApproveStateBean> state = exam1.getSuppurtApproveState();
        if (state!=null) {
            List<String> s = new ArrayList<>();
            for (int i = 0; i < state.size(); i++) {
                // The matching entry is moved to the front so that it gets colors[0].
                if (state.get(i).getState().equals("审批完成")) {
                    s.add(0, state.get(i).getState());
                } else {
                    s.add(state.get(i).getState());
                }
            }
            for (int i = 0; i < s.size(); i++) {
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(        /* 布局参数 */
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT);
                lp.weight = 1;                                                //设置权重
                LinearLayout layout = new LinearLayout(this);
                layout.setOrientation(LinearLayout.HORIZONTAL);                                //布局方向为横向
                layout.setGravity(Gravity.CENTER_VERTICAL);                            //居中
                layout.setLayoutParams(lp);                                            //布局参数
                LinearLayout.LayoutParams colorLP = new LinearLayout.LayoutParams(20, 20);    //色块的布局参数
                colorLP.setMargins(20, 0, 10, 0);                            //设置色块的外边距
                LinearLayout colorLayout = new LinearLayout(this);                        //色块
                colorLayout.setLayoutParams(colorLP);            //色块布局参数
                colorLayout.setBackgroundColor(colors[i]);    //色块颜色
                layout.addView(colorLayout);
                TextView dataTV = new TextView(this);    //填写数据
                dataTV.setText(s.get(i));
                dataTV.setTextSize(12);
                layout.addView(dataTV);
                mLegendLayout1.addView(layout);                    //同样，layout要加到父容器上才能显示
            }
        }
    }

    /**
     * Branches on the id of the view that was clicked; ids not listed here do nothing.
     */
    @OnClick({R.id.back, R.id.rl_click1, R.id.rl_click2})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.rl_click1://审批流程
                // Opens the web view screen with a type code and the URL built by
                // getMyAuditTaskList as extras.
                Intent intent = new Intent(getBaseContext(), WebviewActivity.class);
                intent.putExtra("type","10003");
                intent.putExtra("webview",getMyAuditTaskList());
                startActivity(intent);
                break;
            case R.id.rl_click2://支持审批追踪
                Intent intent1 = new Intent(getBaseContext(), SupportTrackingActivity.class);
                startActivity(intent1);
                break;
        }
    }

    /**
     * Joins the fixed host and method path into the URL that is passed to the web view screen.
     */
    public String getMyAuditTaskList() {
        String host = "http://api.example:7788/xzhweb/xzh/approval";
        String method = "/GetMyAuditTaskList";
        String url = host + method ;
        return url;
    }

    /**
     * Cancelling every request tagged with this activity stops their callbacks from writing to
     * views after the screen is destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        OkGo.getInstance().cancelTag(this);
    }
}
