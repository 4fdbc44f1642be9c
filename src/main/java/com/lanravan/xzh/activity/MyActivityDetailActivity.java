/*
 * Shows one activity's details and sends the user to the next step that the activity's type, its
 * time window and name-list membership allow. onCreate reads the ids from the launching intent,
 * takes the token and phone from the login info, records the current time as stamp and calls
 * GetActivityDISInfo. The fetch callback fills the text views and the horizontal image list, and
 * sets the fields that onClick later checks: type, start and end stamps, isJur and the two lists
 * that are passed on. onRestart repeats the time capture and the fetch, so this state is rebuilt
 * each time the screen returns. CheckCardNumber and dialog_commit form a card-number check that,
 * on success, closes the dialog and opens the plan screen.
 */
package com.lanravan.xzh.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.lanravan.xzh.R;
import com.lanravan.xzh.adapter.ActivityDetailAdapter;
import com.lanravan.xzh.bean.RspActivityDetail;
import com.lanravan.xzh.callback.StringDialogCallback;
import com.lanravan.xzh.chat.SGWConnectionManager;
import com.lanravan.xzh.utils.Convert;
import com.lanravan.xzh.utils.LogUtils;
import com.lanravan.xzh.utils.T;
import com.lanravan.xzh.utils.Utility;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.HttpParams;

import java.io.Serializable;
import java.text.ParseException;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class MyActivityDetailActivity extends AppCompatActivity {

    @Bind(R.id.back)
    ImageView mBack;
    @Bind(R.id.tv_title)
    TextView mTvTitle;
    @Bind(R.id.tv_commit)
    TextView mTvCommit;
    @Bind(R.id.tv_count)
    TextView mTvCount;
    @Bind(R.id.ll_visible)
    LinearLayout mLlVisible;
    @Bind(R.id.tv_activity_content)
    TextView mTvActivityContent;
    @Bind(R.id.rv_horizitol)
    RecyclerView mRecycleView;
    @Bind(R.id.tv_activity_people)
    TextView mTvActivityPeople;
    @Bind(R.id.tv_activity_plan)
    TextView mTvActivityPlan;
    /**
     * Set only by dialog_commit; CheckCardNumber dismisses it on a successful check, so that
     * dialog must have been shown first.
     */
    Dialog alertDialog;

    private String mToken;
    String mobilephone1;
    /**
     * Ids from the launching intent, 0 when an extra is absent; activityid and hdslid select the
     * record to fetch, and hdslid and entid are forwarded to each next screen.
     */
    int activityid;
    int hdslid;
    int entid;
    /**
     * Chooses both the commit label and the onClick branch; only 0, 1 and 2 are handled, and any
     * other value leaves the label unchanged and makes the commit tap do nothing.
     */
    private int mActivitytype;
    /**
     * True only when the login phone appears in the fetched name list; it is reset before each
     * fetch so an earlier match does not carry over.
     */
    private boolean isJur;
    List<RspActivityDetail.ListBean.GETONPOINTLISTBean> getonpointlist;
    List<RspActivityDetail.ListBean.ROOMTYPELISTBean> roomtypelist;
    private String mStarttime;
    private String mEndtime;
    /**
     * Stamps parsed from the start and end times; if parsing fails they keep their previous
     * values, which are 0 before the first success.
     */
    long startt;
    long endt;
    /**
     * Current time, passed through the same formatting and parsing as the start and end times so
     * the three values compare on one scale.
     */
    long stamp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_detail);
        ButterKnife.bind(this);
        LogUtils.sys("isowner===" + SGWConnectionManager.getLoginInfo().getIsOwner());
        activityid = getIntent().getIntExtra("ACTIVITYID", 0);
        hdslid = getIntent().getIntExtra("HDSLID", 0);
        entid = getIntent().getIntExtra("ENTID", 0);
        // Images are laid out in a single horizontal row.
        mRecycleView.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getBaseContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mRecycleView.setLayoutManager(linearLayoutManager);
        mToken = SGWConnectionManager.getLoginInfo().getToken();
        mobilephone1 = SGWConnectionManager.getLoginInfo().getMobilephone1();

        long currenttime = System.currentTimeMillis();
        // Formats now and parses it back so stamp matches what dateToStamp produces for the
        // activity times; on a parse error stamp stays 0, which is below any positive startt.
        String time = Utility.stampToDate(currenttime + "");
        LogUtils.sys("time===" + time);
        try {
            stamp = Utility.dateToStamp(time);
            LogUtils.sys("stamp===" + stamp);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // Cleared before the fetch; only the name-list scan in the callback can set it.
        isJur = false;
        GetActivityDISInfo();
    }

    /**
     * Requests the activity record by ACTIVITYID and HDSLID. The request is tagged with this
     * activity so onDestroy can cancel it before the views are unbound.
     */
    public void GetActivityDISInfo() {
        HttpParams params = new HttpParams();
        params.put("token", mToken);
        params.put("ACTIVITYID", activityid);
        params.put("HDSLID", hdslid);
        params.put("INTERFACE_NAME", "GetActivityDISInfo");

        OkGo.get("http://server.example:7788/web/Controller/getApiInformation").tag(this).params(params)
                .execute(new StringDialogCallback(MyActivityDetailActivity.this) {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {

                        // A null conversion result leaves every view and field as it was.
                        RspActivityDetail rspActivityDetail = Convert.fromJson(s, RspActivityDetail.class);
                        LogUtils.sys(s+"===");
                        if (rspActivityDetail != null) {
                            // Type, times and both lists are kept in fields because onClick and
                            // CheckCardNumber read them long after this callback returns.
                            mActivitytype = rspActivityDetail.getList().getACTIVITYTYPE();
                            mStarttime = rspActivityDetail.getList().getSTARTTIME();
                            mEndtime = rspActivityDetail.getList().getENDTIME();
                            getonpointlist = rspActivityDetail.getList().getGETONPOINTLIST();
                            roomtypelist = rspActivityDetail.getList().getROOMTYPELIST();

                            List<RspActivityDetail.ListBean.NAMELISTBean> namelist = rspActivityDetail.getList().getNAMELIST();
                            // Linear scan that stops at the first phone equal to mobilephone1; for
                            // example, with listed phones A and B and a login phone of B, isJur
                            // becomes true on the second entry.
                            for (int i = 0; i < namelist.size(); i++) {
                                if (mobilephone1.equals(namelist.get(i).getPHONE())) {
                                    isJur = true;
                                    break;
                                }
                            }
                            // Both stamps are parsed in one try block; if the start parses and the
                            // end does not, startt is updated while endt keeps its old value.
                            try {
                                startt = Utility.dateToStamp(mStarttime);
                                endt = Utility.dateToStamp(mEndtime);
                                LogUtils.sys("startt===" + startt);
                                LogUtils.sys("endt===" + endt);
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                            // Type 2 is the only case that shows the remaining-count row; types 0
                            // and 1 hide it.
                            switch (mActivitytype) {
                                case 0:
                                    mTvCommit.setText("确认");
                                    mLlVisible.setVisibility(View.GONE);
                                    break;
                                case 1:
                                    mTvCommit.setText("预约");
                                    mLlVisible.setVisibility(View.GONE);
                                    break;
                                case 2:
                                    mTvCommit.setText("报名");
                                    mLlVisible.setVisibility(View.VISIBLE);
                                    int leftnum = rspActivityDetail.getList().getLEFTNUM();
                                    // Both branches show the number as text, so a leftnum of 5
                                    // gives "5" and a leftnum of 0 gives "0".
                                    if (leftnum != 0) {
                                        mTvCount.setText(leftnum + "");
                                    } else {
                                        mTvCount.setText("0");
                                    }
                                    break;
                            }

                            mTvActivityContent.setText(rspActivityDetail.getList().getACTINTRO());
                            mTvActivityPeople.setText(rspActivityDetail.getList().getPARTICIPANT());
                            mTvActivityPlan.setText(rspActivityDetail.getList().getACTIVITYPLAN());

                            // A new adapter is built on every fetch, so after onRestart it
                            // replaces the earlier image list.
                            ActivityDetailAdapter main = new ActivityDetailAdapter(rspActivityDetail.getList().getIMAGELIST());
                            mRecycleView.setAdapter(main);

                        }
                    }
                });
    }

    /**
     * Sends the card number with the token. If RETURN_FLAG is "0", RESULT "1" closes the dialog
     * and opens the plan screen with the same extras as the type 1 commit path, while "0" and "2"
     * show a toast. Any other flag or result does nothing.
     */
    public void CheckCardNumber(String CardNumber) {
        HttpParams params = new HttpParams();
        params.put("token", mToken);
        params.put("CardNumber", CardNumber);
        params.put("INTERFACE_NAME", "CheckCardNumber");

        OkGo.get("http://server.example:7788/web/Controller/getApiInformation").tag(this).params(params)
                .execute(new StringDialogCallback(MyActivityDetailActivity.this) {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        LogUtils.sys("CheckCardNumber===" + s);
                        try {
                            // A missing key or malformed JSON raises JSONException, which is only
                            // logged, so the user sees no message.
                            JSONObject object = new JSONObject(s);
                            String RETURN_FLAG = object.getString("RETURN_FLAG");
                            if (RETURN_FLAG.equals("0")) {
                                String result = object.getString("RESULT");
                                if (result.equals("0")) {
                                    T.showShort(MyActivityDetailActivity.this, "卡片编号错误");
                                } else if (result.equals("1")) {
                                    alertDialog.dismiss();
                                    Intent intent = new Intent(getApplicationContext(), ActivityPlanActivity.class);
                                    // Times are added only when they are known, so before a
                                    // successful fetch the plan screen gets no time extras.
                                    if (mStarttime != null) {
                                        intent.putExtra("startTime", mStarttime);
                                    }
                                    if (mEndtime != null) {
                                        intent.putExtra("endTime", mEndtime);
                                    }
                                    intent.putExtra("HDSLID", hdslid);
                                    intent.putExtra("ENTID", entid);
                                    // The list is cast to Serializable to fit the extra; if no
                                    // fetch has succeeded, a null value is stored.
                                    intent.putExtra("ROOMTYPE", (Serializable) roomtypelist);
                                    startActivity(intent);
                                } else if (result.equals("2")) {
                                    T.showShort(MyActivityDetailActivity.this, "该卡片编号已被使用");
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Resets membership and the current time before fetching again, so a return to the screen
        // rechecks the window and the name list against fresh data.
        isJur = false;
        try {
            stamp = Utility.dateToStamp(Utility.stampToDate(System.currentTimeMillis() + ""));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        GetActivityDISInfo();
    }

    @Override
    protected void onDestroy() {
        // Pending requests are cancelled first so that no callback reaches views after unbind has
        // cleared them.
        OkGo.getInstance().cancelTag(this);
        ButterKnife.unbind(this);
        super.onDestroy();
    }

    @OnClick({R.id.back, R.id.tv_commit})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.tv_commit:
                // Each type checks the window in the same order: before start, after end, then
                // inside. For example, with startt 1000 and endt 2000, a stamp of 1500 passes both
                // checks into the inside branch, and a stamp of 2000 is still inside because both
                // ends are inclusive.
                switch (mActivitytype) {
                    case 0://确认
                        if (stamp < startt) {
                            T.showShort(this, "报名还未开始");
                        } else if (stamp > endt) {
                            T.showShort(this, "报名已结束");
                        } else if (stamp >= startt && stamp <= endt) {
                            // Types 0 and 1 require name-list membership; type 2 below does not
                            // check it.
                            if (isJur) {
                                Intent intent = new Intent(getApplicationContext(), ConfirmationActivity.class);
                                intent.putExtra("HDSLID", hdslid);
                                intent.putExtra("ENTID", entid);
                                // Boarding points go to the confirmation screen, while the type 1
                                // path sends room types to the plan screen instead.
                                intent.putExtra("POINT", (Serializable) getonpointlist);
                                startActivity(intent);
                            } else {
                                T.showShort(this, "抱歉，您不能参加此活动");
                            }
                        }
                        break;
                    case 1://预约
                        if (stamp < startt) {
                            T.showShort(this, "报名还未开始");
                        } else if (stamp > endt) {
                            T.showShort(this, "报名已结束");
                        } else if (stamp >= startt && stamp <= endt) {
                            if (isJur) {
                                Intent intent = new Intent(getApplicationContext(), ActivityPlanActivity.class);
                                if (mStarttime != null) {
                                    intent.putExtra("startTime", mStarttime);
                                }
                                if (mEndtime != null) {
                                    intent.putExtra("endTime", mEndtime);
                                }
                                intent.putExtra("HDSLID", hdslid);
                                intent.putExtra("ENTID", entid);
                                intent.putExtra("ROOMTYPE", (Serializable) roomtypelist);
                                startActivity(intent);
                            } else {
                                T.showShort(this, "抱歉，您不能参加此活动");
                            }
                        }
                        break;
                    case 2://报名
                        if (stamp < startt) {
                            T.showShort(this, "报名还未开始");
                        } else if (stamp > endt) {
                            T.showShort(this, "报名已结束");
                        } else if (stamp >= startt && stamp <= endt) {
                            // Registration only needs the current time to fall inside the window,
                            // and only the two ids are passed on.
                            Intent intent = new Intent(getApplicationContext(), EventRegistrationActivity.class);
                            intent.putExtra("HDSLID", hdslid);
                            intent.putExtra("ENTID", entid);
                            startActivity(intent);
                        }
                        break;
                }
                break;
        }
    }

    //检查卡片号
    public void dialog_commit() {
        // Builds the card dialog from its own layout. The button sends the trimmed text to
        // CheckCardNumber and leaves the dialog open until the check succeeds.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_checkcard, null);
        final EditText et_cardNo = (EditText) view.findViewById(R.id.et_cardNo);
        Button btn = (Button) view.findViewById(R.id.bt_sure);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String cardNo = et_cardNo.getText().toString().trim();
                CheckCardNumber(cardNo);
            }
        });
        builder.setView(view);
        // show both creates and displays the dialog, and keeping it lets CheckCardNumber close it;
        // a touch outside also closes it.
        alertDialog = builder.show();
        alertDialog.setCanceledOnTouchOutside(true);
    }
}
