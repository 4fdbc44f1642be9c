/*
 * Shows one company of the logged-in user at a time. onCreate loads the company list. showCo fills
 * the header from the chosen entry, stores its id in mEntid and starts two requests, one for the
 * year's tax and one for the three project lists. Each request ignores its answer if mEntid has
 * changed in the meantime. Every request is built by params and sent by get with the login token
 * and an interface name, tagged with this activity so onDestroy can cancel it. The buttons open
 * other screens with mEntid or a question type, and EventBus events reload the lists.
 */
package com.lanravan.xzh.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.lanravan.xzh.R;
import com.lanravan.xzh.adapter.FwqqAdapter;
import com.lanravan.xzh.adapter.QyfcAdapter;
import com.lanravan.xzh.adapter.ZzblAdapter;
import com.lanravan.xzh.bean.MessageEvent;
import com.lanravan.xzh.bean.RspCoServerInfo;
import com.lanravan.xzh.bean.RspEntTaxSum;
import com.lanravan.xzh.bean.RspMainCoList;
import com.lanravan.xzh.chat.SGWConnectionManager;
import com.lanravan.xzh.utils.Convert;
import com.lanravan.xzh.utils.LogUtils;
import com.lanravan.xzh.utils.T;
import com.lanravan.xzh.utils.Utility;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.HttpParams;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Company page: one of the companies the user serves or works for ("切换企业" picks another), its
 * tax this year and its licence projects, support projects and service requests, and the screens
 * that need the company (support details, activities, a new service request, a request's
 * progress) or a question type. The lists reload when those screens post their refresh events.
 */
public class MainCoActivity extends AppCompatActivity {

    /**
     * SERVETYPE of the questions asked from the company page (the Home tiles ask about policies, 1).
     */
    private static final int SERVETYPE_COMPANY = 2;

    /**
     * ButterKnife.bind fills these in onCreate through MainCoActivity$$ViewBinder. They are
     * package-private so the binder can assign them.
     */
    @Bind(R.id.back)
    ImageView mBack;
    @Bind(R.id.tv_title)
    TextView mTvTitle;
    @Bind(R.id.tv_co_name)
    TextView mTvCoName;
    @Bind(R.id.tv_co_code)
    TextView mTvCoCode;
    @Bind(R.id.tv_legal)
    TextView mTvLegal;
    @Bind(R.id.tv_start)
    TextView mTvStart;
    @Bind(R.id.tv_tax)
    TextView mTvTax;
    @Bind(R.id.lv_1)
    ListView mLv1;
    @Bind(R.id.lv_2)
    ListView mLv2;
    @Bind(R.id.lv_3)
    ListView mLv3;
    /**
     * Read once at creation and sent with every request.
     */
    private String mToken;
    /**
     * Empty until the list arrives, so the switch button shows "暂无企业" rather than an empty dialog.
     */
    private List<RspMainCoList.ListBean> mCoList = new ArrayList<>();
    /**
     * Stays 0 until a company is shown. Buttons pressed before then pass 0 as ENTID.
     */
    private int mEntid;
    private ZzblAdapter mZzblAdapter;
    private QyfcAdapter mQyfcAdapter;
    private FwqqAdapter mFwqqAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_co);
        ButterKnife.bind(this);
        EventBus.getDefault().register(this);
        mTvTitle.setText("企业主页");
        mToken = SGWConnectionManager.getLoginInfo().getToken();
        mZzblAdapter = new ZzblAdapter(this);
        mQyfcAdapter = new QyfcAdapter(this);
        mFwqqAdapter = new FwqqAdapter(this);
        // Set once here. Rows appear only after getCoServerInfo attaches mFwqqAdapter, and a tap
        // opens that request's progress by its SERVEID.
        mLv3.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getApplicationContext(), MainCoNo3Activity.class);
                intent.putExtra("REQUESTID", mFwqqAdapter.getItem(position).getSERVEID());
                startActivity(intent);
            }
        });
        // Start of the chain: the list, then showCo for the first company, then the tax and
        // project requests.
        getCoList();
    }

    /**
     * Every call goes to the same endpoint; the operation is chosen by INTERFACE_NAME.
     */
    private HttpParams params(String interfaceName) {
        HttpParams params = new HttpParams();
        params.put("token", mToken);
        params.put("INTERFACE_NAME", interfaceName);
        return params;
    }

    private void get(HttpParams params, StringCallback callback) {
        // Tagging with this activity lets onDestroy cancel every request still pending.
        OkGo.get("http://api.example:7788/xzhweb/XZH2Controller/getApiInformation").tag(this).params(params).execute(callback);
    }

    /**
     * The companies of the user; the first one is shown.
     */
    private void getCoList() {
        get(params("GetUserEntList"), new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                LogUtils.sys("GetUserEntList===" + s);
                RspMainCoList info = Convert.fromJson(s, RspMainCoList.class);
                // Only RETURN_FLAG "0" is handled. Any other answer, or one Convert cannot parse,
                // leaves the screen unchanged without a message.
                if (info != null && info.getRETURN_FLAG().equals("0")) {
                    mCoList = info.getList();
                    if (mCoList.size() > 0) {
                        showCo(0);
                    } else {
                        T.showShort(getApplicationContext(), "暂无企业");
                    }
                }
            }
        });
    }

    private void showCo(int position) {
        // The position is either 0 or the dialog's which, both valid indices of mCoList.
        RspMainCoList.ListBean co = mCoList.get(position);
        mEntid = co.getENTPRISEID();
        mTvCoName.setText(co.getENTPRISENAME());
        mTvCoCode.setText("统一社会信用代码：" + co.getSOCIALCREDITCODE());
        mTvLegal.setText("法定代表人：" + co.getLEGALPER());
        mTvStart.setText("成立日期：" + co.getSTARTTIME());
        // Cleared first so the previous company's tax does not remain when the new request fails
        // or returns no entries.
        mTvTax.setText("");
        getEntTaxSum();
        getCoServerInfo();
    }

    private void getEntTaxSum() {
        HttpParams params = params("GetEntTaxSum");
        params.put("ENTID", mEntid);
        // Snapshot of the company this request is for. If the user switches from A to B while A's
        // answer is pending, A's answer arrives with entid A, which no longer equals mEntid B, and
        // is dropped.
        final int entid = mEntid;
        get(params, new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                RspEntTaxSum info = Convert.fromJson(s, RspEntTaxSum.class);
                if (entid == mEntid && info != null && info.getRETURN_FLAG().equals("0") && info.getList().size() != 0) {
                    // Only the first entry is shown, in units of 万元.
                    mTvTax.setText("本年纳税：" + info.getList().get(0).getENTTAXSUM() + "万元");
                }
            }
        });
    }

    /**
     * The company's licence projects, support projects and service requests.
     */
    private void getCoServerInfo() {
        HttpParams params = params("GetEntServeInfo");
        params.put("ENTID", mEntid);
        // Same snapshot guard as the tax request, so a slow answer for an earlier company cannot
        // fill the lists.
        final int entid = mEntid;
        get(params, new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                LogUtils.sys("GetEntServeInfo===" + s);
                RspCoServerInfo info = Convert.fromJson(s, RspCoServerInfo.class);
                if (entid == mEntid && info != null && info.getRETURN_FLAG().equals("0")) {
                    mZzblAdapter.setData(info.getZZBL());
                    mLv1.setAdapter(mZzblAdapter);
                    // Called after each adapter is set so the list heights follow the new row
                    // counts.
                    Utility.setListViewHeightBasedOnChildren(mLv1);
                    mQyfcAdapter.setData(info.getQYFC());
                    mLv2.setAdapter(mQyfcAdapter);
                    Utility.setListViewHeightBasedOnChildren(mLv2);
                    mFwqqAdapter.setData(info.getFWQQ());
                    // mLv3 first gets its adapter here, so taps before this answer find no rows.
                    mLv3.setAdapter(mFwqqAdapter);
                    Utility.setListViewHeightBasedOnChildren(mLv3);
                }
            }
        });
    }

    @OnClick({R.id.back, R.id.tv_switch, R.id.tv_support, R.id.tv_activity, R.id.tv_commit, R.id.tv_ask, R.id.tv_my_question})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.tv_switch:
                if (mCoList.size() == 0) {
                    T.showShort(getApplicationContext(), "暂无企业");
                    break;
                }
                // Names are in the same order as mCoList, so the dialog's which index selects the
                // matching company.
                String[] names = new String[mCoList.size()];
                for (int i = 0; i < names.length; i++) {
                    names[i] = mCoList.get(i).getENTPRISENAME();
                }
                new AlertDialog.Builder(this).setTitle("切换企业").setItems(names, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        showCo(which);
                    }
                }).show();
                break;
            case R.id.tv_support:
                startActivity(new Intent(getApplicationContext(), EntSupportInfoActivity.class).putExtra("ENTID", mEntid));
                break;
            case R.id.tv_activity:
                startActivity(new Intent(getApplicationContext(), MyActivityActivity.class).putExtra("ENTID", mEntid));
                break;
            case R.id.tv_commit:
                startActivity(new Intent(getApplicationContext(), CommitServerReqActivity.class).putExtra("ENTID", mEntid));
                break;
            case R.id.tv_ask:
                // Both question screens get SERVETYPE_COMPANY, so they deal with company questions
                // rather than policy ones.
                startActivity(new Intent(getApplicationContext(), AskQuestionActivity.class).putExtra("SERVETYPE", SERVETYPE_COMPANY));
                break;
            case R.id.tv_my_question:
                startActivity(new Intent(getApplicationContext(), MyQuestionActivity.class).putExtra("SERVETYPE", SERVETYPE_COMPANY));
                break;
        }
    }

    /**
     * A new service request ("refreshMainServer") or a rating ("refreshLv123Adapter") changes the lists.
     */
    @Subscribe
    public void onEvent(MessageEvent event) {
        // Both events reload only the three lists for the current mEntid. The header and tax are
        // not fetched again.
        if ("refreshMainServer".equals(event.getMessage()) || "refreshLv123Adapter".equals(event.getMessage())) {
            getCoServerInfo();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Paired with the register in onCreate, so events stop reaching a destroyed activity.
        EventBus.getDefault().unregister(this);
        // Drops pending callbacks so they cannot update the views of a destroyed activity.
        OkGo.getInstance().cancelTag(this);
    }
}
