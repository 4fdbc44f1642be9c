/*
 * Shows the user's company activities in three lists, one each for kinds A, B and C, and lets the
 * user open a detail screen or start a check-in. onCreate binds views, builds the three adapters
 * with this activity as their child-click listener and reads the token and phone from the login
 * info. It then runs a data-count check for function "001", and only a positive count makes getABC
 * fire three independent requests that fill list1 to list3 and their list views. A tap on a detail
 * child opens the detail screen for that kind, while the check-in child opens a dialog whose
 * confirm button sends a new check-in. Every request except the check-in is tagged with the
 * activity, so onDestroy cancels them.
 */
package com.lanravan.xzh.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.bingoogolapple.androidcommon.adapter.BGAOnItemChildClickListener;
import cn.qqtheme.framework.picker.TimePicker;

import com.lanravan.xzh.R;
import com.lanravan.xzh.adapter.AActivityListAdapter;
import com.lanravan.xzh.adapter.BActivityListAdapter;
import com.lanravan.xzh.adapter.CActivityListAdapter;
import com.lanravan.xzh.bean.RspAActivityInfo;
import com.lanravan.xzh.bean.RspBActivityInfo;
import com.lanravan.xzh.bean.RspCActivityInfo;
import com.lanravan.xzh.bean.RspCheckDataCount;
import com.lanravan.xzh.chat.SGWConnectionManager;
import com.lanravan.xzh.utils.Convert;
import com.lanravan.xzh.utils.LogUtils;
import com.lanravan.xzh.utils.T;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.HttpParams;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implementing BGAOnItemChildClickListener lets the single onItemChildClick callback handle child
 * taps coming from all three adapters.
 */
public class CompanyActivityActivity extends AppCompatActivity implements BGAOnItemChildClickListener {

    @Bind(R.id.back)
    ImageView mBack;
    @Bind(R.id.tv_title)
    TextView mTvTitle;
    @Bind(R.id.lv_list1)
    ListView mLvList1;
    @Bind(R.id.lv_list2)
    ListView mLvList2;
    @Bind(R.id.lv_list3)
    ListView mLvList3;
    /**
     * Each adapter is created once in onCreate and reused; a response only pushes new rows into it
     * with setData.
     */
    private AActivityListAdapter mAdapter1;
    private BActivityListAdapter mAdapter2;
    private CActivityListAdapter mAdapter3;
    /**
     * token and phone are read once in onCreate and sent with every request made here, except that
     * setNewCheckIn reads the token again itself.
     */
    String token;
    String phone;
    /**
     * Running sum of the COUNT values from the data-count check.
     */
    int total;
    /**
     * Each list holds the rows from the last successful response for its kind and is assigned
     * together with the matching adapter's data, so a row position in a list view indexes the same
     * entry here; each stays null until its response arrives.
     */
    List<RspAActivityInfo.ListBean> list1 ;
    List<RspBActivityInfo.ListBean> list2 ;
    List<RspCActivityInfo.ListBean> list3 ;
    /**
     * These point into whichever sign-in dialog dialog_commit inflated last; setNewCheckIn reads
     * its values from them.
     */
    private EditText mEtName;
    private EditText mEtTime;
    private EditText mEtContent;
    /**
     * Kept as a field so the check-in request callback can dismiss the dialog once the server
     * accepts it.
     */
    Dialog alertDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_company_activity);
        ButterKnife.bind(this);

        mTvTitle.setText("企业活动");
        mAdapter1 = new AActivityListAdapter(this);
        mAdapter1.setOnItemChildClickListener(this);
        mAdapter2 = new BActivityListAdapter(this);
        mAdapter2.setOnItemChildClickListener(this);
        mAdapter3 = new CActivityListAdapter(this);
        mAdapter3.setOnItemChildClickListener(this);

        // Requires a logged-in session, because both values come from the stored login info.
        token = SGWConnectionManager.getLoginInfo().getToken();
        phone = SGWConnectionManager.getLoginInfo().getMobilephone1();
        // The three activity lists load only after this check reports a positive count.
        checkFunctionDataCount("001");
    }
    /**
     * Sends three GET requests at once to the same endpoint, differing only in INTERFACE_NAME.
     * Each callback fills only its own list and adapter, so the lists can appear in any order, and
     * a list whose request fails or is rejected stays empty while the others still show.
     */
    private void getABC() {
        HttpParams params = new HttpParams();
        params.put("token", token);
        params.put("MOBILENO", phone);
        params.put("INTERFACE_NAME", "GetUserAActivityInfo");
        // tag(this) lets onDestroy cancel the request if the screen closes before the reply
        // arrives.
        OkGo.get("http://api.example:7788/xzhweb/XZH2Controller/getApiInformation").tag(this).params(params).execute(new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                LogUtils.sys("GetUserAActivityInfo===" + s);
                RspAActivityInfo info = Convert.fromJson(s, RspAActivityInfo.class);
                if (info != null) {
                    // RETURN_FLAG "0" marks success; any other flag, or a body that Convert cannot
                    // map (info is null), is ignored and the list stays empty.
                    if (info.getRETURN_FLAG().equals("0")) {
                        list1 = info.getList();
                        mAdapter1.setData(info.getList());
                        // The adapter is attached only once it holds data, so the list view stays
                        // blank until then.
                        mLvList1.setAdapter(mAdapter1);

                    }
                }
            }
        });
        HttpParams params2 = new HttpParams();
        params2.put("token", token);
        params2.put("MOBILENO", phone);
        params2.put("INTERFACE_NAME", "GetUserBActivityInfo");
        OkGo.get("http://api.example:7788/xzhweb/XZH2Controller/getApiInformation").tag(this).params(params2).execute(new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                LogUtils.sys("GetUserBActivityInfo===" + s);
                RspBActivityInfo info = Convert.fromJson(s, RspBActivityInfo.class);
                if (info != null) {
                    if (info.getRETURN_FLAG().equals("0")) {
                        list2 = info.getList();
                        mAdapter2.setData(info.getList());
                        mLvList2.setAdapter(mAdapter2);

                    }
                }
            }
        });
        HttpParams params3 = new HttpParams();
        params3.put("token", token);
        params3.put("MOBILENO", phone);
        params3.put("INTERFACE_NAME", "GetUserCActivityInfo");
        OkGo.get("http://api.example:7788/xzhweb/XZH2Controller/getApiInformation").tag(this).params(params3).execute(new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                LogUtils.sys("GetUserCActivityInfo===" + s);
                RspCActivityInfo info = Convert.fromJson(s, RspCActivityInfo.class);
                if (info != null) {
                    if (info.getRETURN_FLAG().equals("0")) {
                       list3 = info.getList();
                        mAdapter3.setData(info.getList());
                        mLvList3.setAdapter(mAdapter3);

                    }
                }
            }
        });
    }

    //检查功能的数量
    private void checkFunctionDataCount(final String funs) {
        // Reset before the request so that the callback adds up only this reply's counts.
        total = 0 ;
        HttpParams params3 = new HttpParams();
        params3.put("token", token);
        params3.put("MOBILENO", phone);
        params3.put("FUNS", funs);
        params3.put("INTERFACE_NAME", "CheckFunctionDataCount");
        OkGo.get("http://api.example:7788/xzhweb/XZH2Controller/getApiInformation").tag(this).params(params3).execute(new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                LogUtils.sys("CheckFunctionDataCount===" + s);
                RspCheckDataCount info = Convert.fromJson(s, RspCheckDataCount.class);
                if (info != null) {
                    if (info.getRETURN_FLAG().equals("0")) {
                        List<RspCheckDataCount.ListBean> list = info.getList();
                        // Adds up COUNT over every returned entry: counts 0, 2 and 1 give total 3
                        // and trigger getABC, while an empty list or all zeros leaves total at 0.
                        for (int i = 0; i < list.size(); i++) {
                            total = total + list.get(i).getCOUNT();
                        }
                        if (total>0){
                            getABC();
                        }else {
                            // No data at all for this function, so a short empty-data notice is
                            // shown instead of loading the lists.
                            T.showShort(CompanyActivityActivity.this,getResources().getString(R.string.null_prompt));
                        }

                    }
                }
            }
        });
    }

    /**
     * Bound to the back view by the view binder, which also debounces the clicks.
     */
    @OnClick(R.id.back)
    public void onClick() {
        finish();
    }
    /**
     * Dispatches on the id of the tapped child, where position is the row in the adapter that owns
     * that child. Each detail id belongs to one list, so position indexes list1, list2 or list3
     * respectively. The detail screen receives only that activity's HDSLID as an int extra.
     */
    @Override
    public void onItemChildClick(ViewGroup parent, View childView, int position) {
        switch (childView.getId()) {
            case R.id.tv_new_qiandao://新建签到
                System.out.println("222222");
                dialog_commit(position);
                break;
            case R.id.tv_detail://A详情
                // Read from list1, the same list handed to mAdapter1, so the positions line up.
                int hdslid = list1.get(position).getHDSLID();
                Intent intent = new Intent(CompanyActivityActivity.this, CompanyActivityDetailAActivity.class);
                intent.putExtra("HDSLID", hdslid);
                startActivity(intent);
                break;
            case R.id.tv_detail_b://B详情
                // hdslid and intent are declared in the first detail case and reused here, because
                // all switch cases share one scope.
                hdslid = list2.get(position).getHDSLID();
                intent = new Intent(CompanyActivityActivity.this, CompanyActivityDetailBActivity.class);
                intent.putExtra("HDSLID", hdslid);
                startActivity(intent);
                break;
            case R.id.tv_detail_c://C详情
                hdslid = list3.get(position).getHDSLID();
                intent = new Intent(CompanyActivityActivity.this, CompanyActivityDetailCActivity.class);
                intent.putExtra("HDSLID", hdslid);
                startActivity(intent);
                break;
            default:
                break;
        }
    }
    /**
     * Inflates the sign-in dialog and stores its three text fields in fields so setNewCheckIn can
     * read them. The confirm button captures position and passes it on when tapped. The clock icon
     * opens a time picker whose choice is written into the time field as hour, a colon, then
     * minute.
     */
    public void dialog_commit(final int position) {

        AlertDialog.Builder builder = new AlertDialog.Builder(CompanyActivityActivity.this);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_sign_in, null);
        final Button bt = (Button) view.findViewById(R.id.bt_sure);
        mEtName = (EditText) view.findViewById(R.id.et_name);
        mEtTime = (EditText) view.findViewById(R.id.et_time);
        mEtContent = (EditText) view.findViewById(R.id.et_content);
        ImageView ivSelectTime = (ImageView) view.findViewById(R.id.iv_select_time);
        ivSelectTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TimePicker picker = new TimePicker(CompanyActivityActivity.this, 3);// 24小时制
                picker.setUseWeight(true);
                picker.setCycleDisable(false);
                picker.setRangeStart(0, 0);// 00:00
                picker.setRangeEnd(23, 59);// 23:59
                // Opens the wheels on the current time; at 14:05 the picker starts on hour 14,
                // minute 5.
                int currentHour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
                int currentMinute = Calendar.getInstance().get(Calendar.MINUTE);
                picker.setSelectedItem(currentHour, currentMinute);
                picker.setTopLineVisible(false);
                picker.setOnTimePickListener(new TimePicker.OnTimePickListener() {
                    @Override
                    public void onTimePicked(String hour, String minute) {
                        // The field holds only hour and minute; setNewCheckIn adds today's date
                        // and the seconds before sending it.
                        mEtTime.setText(hour + ":" + minute);
                    }
                });
                picker.show();

            }
        });
        bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setNewCheckIn(position);
            }
        });
        builder.setView(view);
        // show() builds and displays the dialog in one step and returns it, which is stored for
        // the success callback.
        alertDialog = builder.show();
        // Touches outside the dialog no longer close it, so it stays up while the user picks a
        // time or types.
        alertDialog.setCanceledOnTouchOutside(false);
    }

    /**
     * 编辑签到信息
     * @param position
     */
    private void setNewCheckIn(int position) {
        // Sends a new check-in for the given row with the name, end time and description entered
        // in the dialog.
        String token = SGWConnectionManager.getLoginInfo().getToken();
        HttpParams params = new HttpParams();
        params.put("INTERFACE_NAME", "SetNewCheckIn");
        params.put("token", token);
        // The HDSLID is taken from mAdapter1's item at position, so position is read as a row of
        // the A list.
        params.put("HDSLID", mAdapter1.getItem(position).getHDSLID());
        params.put("NAME", mEtName.getText().toString());
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        Date curDate = new Date(System.currentTimeMillis());//获取当前时间
        String str = formatter.format(curDate);
        // Today's date plus the picked time plus ":00"; picking 18:30 gives "<today yyyy-MM-dd>
        // 18:30:00", and an empty time field gives the date followed by " :00".
        String endTime = str + " " + mEtTime.getText().toString() + ":00";
        LogUtils.e("endTime",endTime);
        params.put("ENDTIME", endTime );
        params.put("DESCRIPTION", mEtContent.getText().toString());
        // Sent without a tag, so onDestroy's cancelTag does not stop this request.
        OkGo.get("http://api.example:7788/xzhweb/XZH2Controller/getApiInformation").params(params).execute(new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                try {
                    JSONObject jo = new JSONObject(s);
                    // getString throws when RETURN_FLAG is missing and the failure toast is shown;
                    // a flag that is present but not "0" shows nothing and leaves the dialog open.
                    String RETURN_FLAG = jo.getString("RETURN_FLAG");
                    if (RETURN_FLAG.equals("0")) {
                        T.showShort(getApplication(), "发起成功！");
                        alertDialog.dismiss();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    T.showShort(getApplication(), "发起失败！");
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels every request tagged with this activity, so their callbacks cannot touch views
        // after the screen is gone.
        OkGo.getInstance().cancelTag(this);
    }
}
