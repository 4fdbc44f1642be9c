/*
 * Collects one or more attendee rows for an activity booking, checks each row locally, asks the
 * server whether each chosen date is a holiday, and submits the remaining rows as one JSON
 * payload. The rows live in mDatas and are shown and edited through ActivityPlanAdapter. The
 * commit footer copies valid rows into mDatas_result, and jugeHoliday sends one request per row.
 * Those answers come back asynchronously, so answers, checking and checkFailed count them, and
 * holidayAnswered acts only after the last one arrives. It then either reports the outcome or
 * calls SetBActivityResult, whose success reply closes the screen.
 */
package com.lanravan.xzh.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.lanravan.xzh.R;
import com.lanravan.xzh.adapter.ActivityPlanAdapter;
import com.lanravan.xzh.adapter.DialogAdapter;
import com.lanravan.xzh.bean.Room;
import com.lanravan.xzh.bean.RspActivityDetail;
import com.lanravan.xzh.bean.VerCode;
import com.lanravan.xzh.bean.YYRESULT;
import com.lanravan.xzh.chat.SGWConnectionManager;
import com.lanravan.xzh.utils.LogUtils;
import com.lanravan.xzh.utils.T;
import com.lanravan.xzh.utils.Utility;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.HttpParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
预约界面
 */
public class ActivityPlanActivity extends AppCompatActivity {

    @Bind(R.id.back)
    ImageView mBack;
    @Bind(R.id.tv_title)
    TextView mTvTitle;
    @Bind(R.id.listview)
    ListView mListview;

    private ActivityPlanAdapter mAdapter;
    private String mToken;
    //当前登录用户绑定的手机号
    private String YYRPHONE;
    /**
     * Every row the adapter shows and edits; starts with two rows and grows by one with each tap
     * on the add footer.
     */
    private List<YYRESULT> mDatas;
    /**
     * Rows that passed the local checks on the last commit; holiday replies remove entries from
     * it, and whatever is left is what gets submitted.
     */
    private List<YYRESULT> mDatas_result;
    private List<VerCode> verCodeList = new ArrayList<>();
    /**
     * Set by dialog_commit so that the dialog's confirm button can dismiss it.
     */
    Dialog alertDialog;
    /**
     * Room types handed to the adapter, one per entry in the ROOMTYPE extra, each starting
     * unselected.
     */
    List<Room> roomList = new ArrayList<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plan);
        ButterKnife.bind(this);
        mTvTitle.setText("预约");
        //获取开始时间和结束时间
        String startTime = this.getIntent().getStringExtra("startTime");
        String endTime = this.getIntent().getStringExtra("endTime");
        // HDSLID and ENTID default to 0 when missing, and both are sent with the booking in
        // SetBActivityResult.
        hdslid = this.getIntent().getIntExtra("HDSLID", 0);
        entid = this.getIntent().getIntExtra("ENTID", 0);
        //获取房型
        final List<RspActivityDetail.ListBean.ROOMTYPELISTBean> lists_roomtype = (List<RspActivityDetail.ListBean.ROOMTYPELISTBean>) getIntent().getSerializableExtra("ROOMTYPE");
        //处理roomlist数据
        for (int i = 0; i < lists_roomtype.size(); i++) {
            // Each room type becomes a Room built from its CODE and NAME, with the flag false.
            Room room = new Room(lists_roomtype.get(i).getCODE(), lists_roomtype.get(i).getNAME(), false);
            roomList.add(room);
        }
        // The token and the phone bound to the login are read once here; YYRPHONE is sent as the
        // booker's phone on submit.
        mToken = SGWConnectionManager.getLoginInfo().getToken();
        YYRPHONE = SGWConnectionManager.getLoginInfo().getMobilephone1();
        mDatas = new ArrayList<>();
        mDatas_result = new ArrayList<>();
        // Two blank rows to start with, each using the first room type's code and ending in "N".
        // Rows added from the footer end in "Y" instead and take the adapter's current time.
        mDatas.add(new YYRESULT("", "M", "", "", lists_roomtype.get(0).getCODE() + "", "", "N"));
        mDatas.add(new YYRESULT("", "M", "", "", lists_roomtype.get(0).getCODE() + "", "", "N"));
        mAdapter = new ActivityPlanAdapter(mDatas, this, this, startTime, endTime);
        mAdapter.setRoomList(roomList);
        //处理代码加布局
        View footview = LayoutInflater.from(getApplicationContext()).inflate(R.layout.footview_plan_activity, null);
        View footview1 = LayoutInflater.from(getApplicationContext()).inflate(R.layout.footview_commit_activity, null);
        final TextView add = (TextView) footview.findViewById(R.id.tv_add);
        Button commit = (Button) footview1.findViewById(R.id.btn_regist);
        // Two footers are added: one holds the add link and one holds the commit button. Both go
        // in before setAdapter at the end of onCreate, which older ListView versions require.
        mListview.addFooterView(footview);
        mListview.addFooterView(footview1);
        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                System.out.println("123");
                // Each tap appends one more row whose date comes from the adapter's getTime, then
                // asks the list to redraw.
                mDatas.add(new YYRESULT("", "M", "", "", lists_roomtype.get(0).getCODE() + "", mAdapter.getTime(), "Y"));
                mAdapter.notifyDataSetChanged();


            }
        });
        commit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                System.out.println("size===" + String.valueOf(mDatas));
                // While holiday replies from an earlier commit are still outstanding, further taps
                // are ignored, so two rounds cannot mix their counts.
                if (checking) {
                    return;
                }
                // Clearing and zeroing here starts a fresh round: mDatas_result, the phone string
                // and the reply counter all belong to this commit only.
                mDatas_result.clear();
                mobile_phone = "";
                answers = 0;
                for (int i = 0; i < mDatas.size(); i++) {
                    // Fields are checked in a fixed order: name, phone present, phone format, ID
                    // card present, ID card format, then date. Only the first failure of the first
                    // bad row is shown, because break leaves the whole loop.
                    String name = mDatas.get(i).getNAME();
                    String mobile = mDatas.get(i).getPHONE();
                    String sfz = mDatas.get(i).getIDCARD();
                    String jmrq = mDatas.get(i).getRESTIME();
                    //判断集合中的名字，手机号，身份证号，预约日期是否符合要求
                    if (name == null || "".equals(name)) {

                        T.showShort(getApplicationContext(), "请输入姓名！");
                        break;
                    } else if (mobile == null || "".equals(mobile)) {
                        T.showShort(getApplicationContext(), "请输入手机号！");
                        break;

                    } else if (!Utility.isMobileNO(mobile)) {

                        T.showShort(getApplicationContext(), "手机号格式不正确！");
                        break;

                    } else if (sfz == null || "".equals(sfz)) {

                        T.showShort(getApplicationContext(), "请输入身份证号！");
                        break;
                    } else if (!Utility.is18ByteIdCard(sfz)) {
                        T.showShort(getApplicationContext(), "身份证号格式不正确！");
                        break;
                    } else if (jmrq == null || "".equals(jmrq)) {
                        T.showShort(getApplicationContext(), "请选择日期！");
                        break;
                    }


                    // Reached only when no check failed, so a row is copied exactly when it is
                    // valid.
                    mDatas_result.add(mDatas.get(i));

                }
                // a row that failed its check stops the commit
                if (mDatas_result.size() < mDatas.size()) {
                    return;
                }
                // checking stays false when there are no rows, since then no request would ever
                // call holidayAnswered to reset it. checkFailed is cleared so that a failure from
                // an earlier round does not carry into this one.
                checking = !mDatas_result.isEmpty();
                checkFailed = false;
                //判断集合中的日期是否是节假日
                for (int i = 0; i < mDatas_result.size(); i++) {

                    String date = mDatas_result.get(i).getRESTIME();
                    String phone = mDatas_result.get(i).getPHONE();
                    // The size is fixed here and passed to every request, because mDatas_result
                    // shrinks as holiday replies remove rows. For example, with three rows
                    // holidayAnswered waits for answers to reach 3, even after one row has already
                    // been dropped.
                    jugeHoliday(date, phone, i, mDatas_result.size());
                }

            }
        });
        mListview.setAdapter(mAdapter);
    }

    @Override
    protected void onDestroy() {
        // Cancels the holiday-check requests tagged with this activity so their callbacks do not
        // run after it is gone; the submit request in SetBActivityResult has no tag and is not
        // cancelled here.
        OkGo.getInstance().cancelTag(this);
        super.onDestroy();
    }

    /**
     * 预约成功弹窗
     *
     * @param verCodeList
     */
    public void dialog_commit(List<VerCode> verCodeList) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_oreder, null);
        Button btn = (Button) view.findViewById(R.id.bt_sure);
        ListView list_dialog = (ListView) view.findViewById(R.id.list_dialog);
        DialogAdapter adapter = new DialogAdapter(this, verCodeList);
        list_dialog.setAdapter(adapter);
        // Confirming closes both the dialog and the booking screen. alertDialog is assigned below
        // by builder.show(), before any click can arrive.
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                ActivityPlanActivity.this.finish();

            }
        });
        builder.setView(view);
        alertDialog = builder.show();
        alertDialog.setCanceledOnTouchOutside(false);

    }

    /**
     * 判断集合中的日期是否是节假日
     *
     * @param restime 预约日期
     * @param phone   手机号
     * @param i       判断第几个部分
     * @param size    判断一共有几个部分
     */
    private void jugeHoliday(String restime, final String phone, final int i, final int size) {
        // the entry itself is removed: earlier removals would shift the indices
        final YYRESULT entry = mDatas_result.get(i);

        // One GET per row carrying only the date, tagged with the activity so that onDestroy can
        // cancel it.
        String INTERFACE_NAME = "JugeHoliday";
        HttpParams params = new HttpParams();
        params.put("INTERFACE_NAME", INTERFACE_NAME);
        params.put("DATE", restime);
        //发送连接
        OkGo.get("http://api.example:7788/xzhweb/XZH2Controller/getApiInformation").
                tag(this).
                params(params).
                execute(new
                                StringCallback() {
                                    @Override
                                    public void onSuccess(String s, Call call, Response
                                            response) {
                                        LogUtils.sys("jugeHoliday===" + s);

                                        try {
                                            JSONObject date = new JSONObject(s);
                                            int RESULT = date.getInt("RESULT");
                                            // A RESULT of 0 means the date is a holiday: that row
                                            // is dropped from the submission and a toast asks for
                                            // another date. Any other value keeps the row and
                                            // appends its phone plus a comma to mobile_phone, so
                                            // two kept rows give a,b, as the string.
                                            if (RESULT == 0) {

                                                mDatas_result.remove(entry);
                                                T.showShort(
                                                        ActivityPlanActivity.this, "选择日期为节假日，请重新选择");
                                            } else {
                                                //拼接字符串
                                                mobile_phone += phone + ",";
                                            }
                                            //最后一次返回结果 (answers may come in any order)
                                            holidayAnswered(size);

                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                            // A reply that cannot be parsed still counts as an
                                            // answer, otherwise the round would never complete; it
                                            // marks the round failed so nothing is submitted.
                                            checkFailed = true;
                                            holidayAnswered(size);
                                        }

                                    }

                                    @Override
                                    public void onError(Call call, Response
                                            response, Exception e) {
                                        super.onError(call, response, e);
                                        LogUtils.sys("onError===" + e);
                                        // Network errors are counted the same way and also block
                                        // submission for this round.
                                        checkFailed = true;
                                        holidayAnswered(size);
                                    }

                                });

    }

    /**
     * Counts one reply; only the reply that brings answers up to size gets past this check, so the
     * outcome is decided once per round. Example: with size 2, one holiday date and one normal
     * date, the second call submits the single remaining row.
     */
    private void holidayAnswered(int size) {
        if (++answers != size) {
            return;
        }
        // Cleared before the outcome is handled, so the user can press commit again whichever
        // branch runs.
        checking = false;
        if (checkFailed) {
            T.showShort(ActivityPlanActivity.this, "日期校验失败，请重试");
        } else if (mDatas_result.size() != 0) {
            //如果还有预约信息，调用接口，进行预约
            SetBActivityResult(mDatas_result);
        } else {
            T.showShort(ActivityPlanActivity.this, "所有选择日期均为节假日，请重新选择");
        }
    }

    /**
     * 预约活动 获取验证码接口 拼接手机号
     *
     * @param mobile_phone
     */
    private void postGet_BActivityCode(String mobile_phone) {

        HttpParams params = new HttpParams();
        params.put("mobileNums", mobile_phone);
        //发送连接
        OkGo.post("http://api.example:7788/xzhweb/SMS_GateWay/interface/sendSMSCode_BActivity").
                tag(this).
                params(params).
                execute(new
                                StringCallback() {
                                    @Override
                                    public void onSuccess(String s, Call call, Response
                                            response) {

                                        LogUtils.sys("postGet_BActivityCode===" + s);
                                        try {
                                            JSONObject object = new JSONObject(s);
                                            String resultCode = object.getString("resultCode");
                                            if (resultCode.equals("success")) {
                                                JSONArray SMSresult = object.getJSONArray("SMSresult");
                                                for (int i = 0; i < SMSresult.length(); i++) {

                                                    JSONObject obj = (JSONObject) SMSresult.get(i);
                                                    String PHONE = obj.getString("PHONE");
                                                    String PZH = obj.getString("PZH");
                                                    for (int j = 0; j < mDatas_result.size(); j++) {
                                                        if (PHONE.equals(mDatas_result.get(j).getPHONE())) {
                                                            mDatas_result.get(j).setPZH(PZH);
                                                            break;
                                                        }
                                                    }
                                                }

                                                SetBActivityResult(mDatas_result);


                                            }

                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }


                                    }

                                    @Override
                                    public void onError(Call call, Response
                                            response, Exception e) {
                                        super.onError(call, response, e);
                                        LogUtils.sys("onError===" + e);
                                    }
                                });
    }

    int hdslid;
    int entid;
    /**
     * Comma-separated phones of the rows whose date was not a holiday, rebuilt on every commit.
     */
    private String mobile_phone;
    /**
     * Number of holiday replies received in the current round.
     */
    private int answers;
    /**
     * True from the start of the holiday checks until the last reply has been handled.
     */
    private boolean checking;
    /**
     * Set when any holiday reply fails or cannot be parsed.
     */
    private boolean checkFailed;

    /**
     * 提交数据
     *
     * @param mDatas_result
     */
    public void SetBActivityResult(List<YYRESULT> mDatas_result) {
        // Builds the booking payload from the login info and the given rows, and posts it as a
        // single jsonStr form field. USERTYPE is isOwner plus one, so an isOwner of "0" gives 1; a
        // value that is not an integer makes parseInt throw NumberFormatException.
        String USERID = SGWConnectionManager.getLoginInfo().getUserId();
        //用户类型为 isOwner 加 1
        int USERTYPE = Integer.parseInt(SGWConnectionManager.getLoginInfo().getIsOwner()) + 1;

        // Stays null if listToJsonArray throws; the request is still sent.
        JSONArray personInfos = null;//返回json数组
        try {
            personInfos = listToJsonArray(mDatas_result);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Keys are the field names sent to the submit endpoint; ENTID and HDSLID go in as ints,
        // while USERTYPE is turned into a string.
        Map<String, Object> infos = new HashMap<String, Object>();
        infos.put("USERID", USERID);
        infos.put("USERTYPE", USERTYPE + "");
        infos.put("ENTID", entid);
        infos.put("HDSLID", hdslid);
        infos.put("YYRPHONE", YYRPHONE);
        //存入json数组
        infos.put("YYRESULT", personInfos);
        JSONObject jsonObject = new JSONObject(infos);
        // Collapses each doubled backslash before u into a single backslash in the serialized
        // text, so the payload sent differs from jsonObject.toString() wherever that sequence
        // appears.
        String shuju = jsonObject.toString().replace("\\\\u", "\\u");
        LogUtils.sys("shuju===" + shuju);
        //调用提交接口
        HttpParams params = new HttpParams();
        params.put("jsonStr", shuju);
        LogUtils.sys("params===" + params);
        OkGo.post("http://api.example:7788/xzhweb/XZH2Controller/post_json_SetBActivityResult").
                params(params).
                execute(new
                                StringCallback() {
                                    @Override
                                    public void onSuccess(String s, Call call, Response
                                            response) {
                                        LogUtils.sys("SetBActivityResult===" + s);
                                        try {
                                            JSONObject jsonObject = new JSONObject(s);
                                            String RETURN_FLAG = jsonObject.getString("RETURN_FLAG");
                                            // Only "0" counts as success and closes the screen;
                                            // any other outcome leaves the screen open, and since
                                            // checking is already false, the rows can be committed
                                            // again.
                                            if (RETURN_FLAG.equals("0")) {
                                                T.showShort(ActivityPlanActivity.this, "报名成功");
                                                finish();

                                            }


                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }

                                    @Override
                                    public void onError(Call call, Response
                                            response, Exception e) {
                                        super.onError(call, response, e);
                                        LogUtils.sys("onError===" + e);
                                    }
                                }

                );


    }

    /**
     * 把list和json混合的数据 转换为jsonarray
     *
     * @param list_y
     * @return jsonarray
     * @throws JSONException
     */
    public JSONArray listToJsonArray(List<YYRESULT> list_y) throws JSONException {
        // Copies the seven fields of each row, in list order, into one JSONObject per row; an
        // empty list gives an empty array.
        JSONArray jsonArray = new JSONArray();
        int count = list_y.size();
        for (int i = 0; i < count; i++) {
            JSONObject tmpObj = new JSONObject();
            tmpObj.put("NAME", list_y.get(i).getNAME());
            tmpObj.put("SEX", list_y.get(i).getSEX());//性别
            tmpObj.put("PHONE", list_y.get(i).getPHONE());
            tmpObj.put("IDCARD", list_y.get(i).getIDCARD());
            tmpObj.put("ROOMTYPECODE", list_y.get(i).getROOMTYPECODE());
            tmpObj.put("RESTIME", list_y.get(i).getRESTIME());
            tmpObj.put("ISSELFPAY", list_y.get(i).getISSELFPAY());

            jsonArray.put(tmpObj);
        }
        // The string form is built only for the log line; the array itself is what is returned.
        String personInfos = jsonArray.toString();
        LogUtils.sys("personInfos===" + personInfos);
        return jsonArray;
    }

    @OnClick({R.id.back})
    public void onClick(View view) {
        // Only the back view is bound to this handler; the add and commit footers have their own
        // listeners, set in onCreate.
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
        }
    }
}
