/*
 * Shows a project-status report: a pie chart and a list of status rows, fetched from a remote
 * report endpoint. onCreate reads the isonlydelay extra to pick the title and query mode. It then
 * calls initList, which sends a GET built from three fields (selected, mIsonlydelay, mOrgid) and
 * fills the adapter and chart on success. Checking a radio button or picking an organization
 * updates one of those fields and calls initList again. The organization choices come from a
 * second request started by the tv_modify1 click, and onDestroy cancels requests tagged with the
 * activity.
 */
package com.lanravan.xzh.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.qqtheme.framework.picker.OptionPicker;

import com.lanravan.xzh.R;
import com.lanravan.xzh.adapter.Form6Adapter;
import com.lanravan.xzh.bean.RspForm3Org;
import com.lanravan.xzh.bean.RspForm6;
import com.lanravan.xzh.chat.SGWConnectionManager;
import com.lanravan.xzh.utils.Convert;
import com.lanravan.xzh.utils.T;
import com.lanravan.xzh.utils.Utility;
import com.lanravan.xzh.view.PieChart01View;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.HttpParams;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

public class Form6Activity extends AppCompatActivity {

    @Bind(R.id.back)
    ImageView mBack;
    @Bind(R.id.tv_title)
    TextView mTvTitle;
    @Bind(R.id.tv_org)
    TextView mTvOrg;
    @Bind(R.id.tv_modify1)
    TextView mTvModify1;
    @Bind(R.id.rg_style)
    RadioGroup mRgStyle;
    @Bind(R.id.pie1)
    PieChart01View mPie1;
    @Bind(R.id.lv_form)
    ListView mLvForm;

    /**
     * Sent as PROJECTTYPE: 0 for rb_all, 1 for rb_new, 2 for rb_update. The radio listener sets it
     * before each reload.
     */
    int selected = 0;
    @Bind(R.id.tv_status)
    TextView tvStatus;
    @Bind(R.id.tv_project_num)
    TextView tvProjectNum;
    @Bind(R.id.tv_percent)
    TextView tvPercent;
    @Bind(R.id.rel_form6)
    RelativeLayout relForm6;
    @Bind(R.id.lin_form6)
    LinearLayout linForm6;


    /**
     * Copied from the isonlydelay extra and sent unchanged as ISONLYDELAY. A value of 1 picks the
     * first title, and any other value picks the second.
     */
    private int mIsonlydelay;

    private Form6Adapter mAdapter;
    private RspForm3Org mOrg;
    /**
     * Sent as ORGID. It stays "-1" until an organization is chosen in the picker.
     */
    private String mOrgid = "-1";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_form6);
        ButterKnife.bind(this);
        // A missing extra defaults to 0, which takes the else branch.
        mIsonlydelay = getIntent().getIntExtra("isonlydelay", 0);
        if (mIsonlydelay == 1) {
            mTvTitle.setText("超期项目状态分布表");
        } else {
            mTvTitle.setText("待办项目状态分布表");
        }
        mAdapter = new Form6Adapter(this);
        // This first load runs before the radio listener is attached, so it uses selected = 0.
        initList();

        // Each of the three known ids stores its type code and refetches. Any other id leaves the
        // state unchanged and sends nothing.
        mRgStyle.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.rb_all) {
                    selected = 0;
                    initList();
                } else if (checkedId == R.id.rb_new) {
                    selected = 1;
                    initList();
                } else if (checkedId == R.id.rb_update) {
                    selected = 2;
                    initList();
                }
            }
        });

        // Html.fromHtml renders the u tags, so the three column headers appear underlined.
        tvStatus.setText(Html.fromHtml("<u>状态</u>"));
        tvProjectNum.setText(Html.fromHtml("<u>项目数</u>"));
        tvPercent.setText(Html.fromHtml("<u>占比</u>"));

    }

    /**
     * The query reads the field values at call time, so callers must set selected or mOrgid before
     * calling. The request is tagged with the activity so onDestroy can cancel it.
     */
    private void initList() {

        HttpParams params = new HttpParams();
        params.put("INTERFACE_NAME", "GetProjectStateReportInfo");
        params.put("PROJECTTYPE", selected);
        params.put("ISONLYDELAY", mIsonlydelay);
        params.put("ORGID", mOrgid);
        OkGo.get("http://reports.example:7788/xzhweb/XZH2Controller/getApiInformation").tag(this)
                .params(params)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        RspForm6 project = Convert.fromJson(s, RspForm6.class);
                        System.out.println("project==" + project);
                        // A list with exactly one entry hides the header, the summary block and
                        // the list, then shows the toast_show text. Zero entries, or two or more,
                        // take the else branch and show and fill the views. For example, three
                        // entries give a visible list and a chart drawn from the same response.
                        if (project.getList().size() == 1) {
                            relForm6.setVisibility(View.GONE);
                            linForm6.setVisibility(View.GONE);
                            mLvForm.setVisibility(View.GONE);
                            T.showShort(Form6Activity.this, getResources().getString(R.string.toast_show));
                        } else {
                            relForm6.setVisibility(View.VISIBLE);
                            linForm6.setVisibility(View.VISIBLE);
                            mLvForm.setVisibility(View.VISIBLE);
                            mAdapter.setData(project.getList());
                            mLvForm.setAdapter(mAdapter);
                            // Resizes the list from its children, so it must run after setAdapter
                            // has supplied them.
                            Utility.setListViewHeightBasedOnChildren(mLvForm);
                            initPie(project);
                        }


                    }
                });

    }

    /**
     * The whole response goes to the chart, and invalidate schedules a redraw with the new data.
     */
    private void initPie(RspForm6 project) {
        mPie1.initView1(project);
        mPie1.invalidate();
    }


    @OnClick({R.id.back, R.id.tv_modify1})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.tv_modify1:
                // The token from the stored login info goes with a GetUserOrgAuthList request,
                // whose result fills the picker.
                String token = SGWConnectionManager.getLoginInfo().getToken();
                HttpParams params = new HttpParams();
                params.put("token", token);
                params.put("INTERFACE_NAME", "GetUserOrgAuthList");
                OkGo.get("http://reports.example:7788/xzhweb/XZH2Controller/getApiInformation").tag(this)
                        .params(params)
                        .execute(new StringCallback() {
                            @Override
                            public void onSuccess(String s, Call call, Response response) {
                                mOrg = Convert.fromJson(s, RspForm3Org.class);
                                // A response that parses to null ends the callback without a
                                // picker.
                                if (mOrg == null) {
                                    return;
                                }
                                // list is final so the pick listener can reach it. Names are
                                // copied in list order, so picker index i is entry i of list.
                                final List<RspForm3Org.ListBean> list = mOrg.getList();
                                List<String> orgString = new ArrayList<String>();
                                for (int i = 0; i < list.size(); i++) {
                                    orgString.add(list.get(i).getORGNAME());
                                }

                                // The picker opens on the first name, and cycling is disabled so
                                // scrolling stops at either end.
                                OptionPicker picker = new OptionPicker(Form6Activity.this, orgString);
                                picker.setOffset(3);
                                picker.setSelectedIndex(0);
                                picker.setTextSize(11);
                                picker.setDividerRatio(0f);
                                picker.setCycleDisable(true);
                                picker.setOnOptionPickListener(new OptionPicker.OnOptionPickListener() {
                                    @Override
                                    public void onOptionPicked(int index, String item) {
                                        mTvOrg.setText(item);
                                        // Keeps the current project type and only swaps the
                                        // organization. For example, picking index 2 sends
                                        // list.get(2)'s ORGID on the next initList.
                                        mOrgid = list.get(index).getORGID();
                                        initList();
                                    }
                                });
                                picker.show();
                            }
                        });
                break;

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the requests still tagged with this activity, so their callbacks do not update
        // views after it is destroyed.
        OkGo.getInstance().cancelTag(this);
    }
}
