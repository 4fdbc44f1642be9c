/*
 * Lets the user edit a list of booking rows for an activity and send them back to the server.
 * onCreate turns the booking and room-type lists passed in the Intent into YYRESULT rows shown by
 * an ActivityPlanAdapter, with one footer that adds a row and one that commits. Commit validates
 * every row, then sends one holiday check per row through jugeHoliday, and every reply feeds into
 * countAnswer, which waits for all of them before deciding. Rows whose date comes back as a
 * holiday are dropped, and the rest are posted by SetBActivityResult, which closes the screen when
 * the server answers RETURN_FLAG "0". The round, answers, checkFailed and mDatas_result fields
 * hold the state of one commit attempt.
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
import com.lanravan.xzh.bean.RspMyActivityBean2;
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

public class ActivityPlanChangeActivity extends AppCompatActivity {


    @Bind(R.id.back)
    ImageView mBack;
    @Bind(R.id.tv_title)
    TextView mTvTitle;
    @Bind(R.id.listview)
    ListView mListview;
    private ActivityPlanAdapter mAdapter;
    /**
     * Rows shown and edited in the list; the adapter, the add footer and the commit handler all
     * receive this same list instance.
     */
    private List<YYRESULT> mDatas;
    private String mToken;
    private String YYRPHONE;
    /**
     * Rows of the current commit that passed validation; holiday checks remove entries from it,
     * and whatever remains is what gets submitted.
     */
    private List<YYRESULT> mDatas_result;
    /**
     * Holds the dialog shown by dialog_commit so that its button listener can dismiss it.
     */
    Dialog alertDialog;
    private List<VerCode> verCodeList = new ArrayList<>();
    /**
     * Room types from the Intent, in the order given; each Room's selected flag is rewritten while
     * rows are converted in onCreate.
     */
    List<Room> roomList=new ArrayList<>();
    private String mobile_phone;
    /**
     * Holiday-check replies received in the current round, compared with the row count in
     * countAnswer.
     */
    private int answers;
    /**
     * Incremented on every commit tap; each holiday request captures it so that replies belonging
     * to an earlier tap are ignored.
     */
    private int round;
    /**
     * Set when any holiday check in the round fails on the network or returns unparsable JSON; it
     * blocks submission for that round.
     */
    private boolean checkFailed;
    /**
     * Activity ids read from the Intent extras HDSLID and ENTID, 0 when absent, and sent with the
     * result.
     */
    int hdslid;
    int entid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plan);
        ButterKnife.bind(this);
        mDatas = new ArrayList<>();
        mDatas_result = new ArrayList<>();
        mTvTitle.setText("预约");
        // startTime and endTime are only handed on to the adapter.
        String startTime = getIntent().getStringExtra("startTime");
        String endTime = getIntent().getStringExtra("endTime");
        hdslid=getIntent().getIntExtra("HDSLID",0);
        entid=getIntent().getIntExtra("ENTID",0);
        // Both lists come from serializable extras and are iterated directly below, so the Intent
        // must carry both of them.
        final List<RspMyActivityBean2.ListBean.YYRESULTBean> lists = (List<RspMyActivityBean2.ListBean.YYRESULTBean>) getIntent().getSerializableExtra("lists");
        final List<RspMyActivityBean2.ListBean.ROOMTYPELISTBean> lists_roomtype = (List<RspMyActivityBean2.ListBean.ROOMTYPELISTBean>) getIntent().getSerializableExtra("ROOMTYPE");

        // Every room type starts unselected; these code and name pairs are what the booking rows
        // are matched against below.
        for (int i=0;i<lists_roomtype.size();i++){
            Room room=new Room(lists_roomtype.get(i).getCODE(),lists_roomtype.get(i).getNAME(),false);
            roomList.add(room);
        }
        LogUtils.sys("lists==="+lists);
        mToken = SGWConnectionManager.getLoginInfo().getToken();
        YYRPHONE = SGWConnectionManager.getLoginInfo().getMobilephone1();

        for (int i = 0; i < lists.size(); i++) {
            String name = lists.get(i).getNAME();
            String phone = lists.get(i).getPHONE();
            String idcard = lists.get(i).getIDCARD();
            String sex = lists.get(i).getSEX();
            String room = lists.get(i).getROOMTYPE();
            LogUtils.sys("room==="+room);
            String room_code=null;
            // Finds the code of the room whose name equals this row's room type; room_code stays
            // null when no name matches. Every Room's flag is rewritten for each row, so after the
            // outer loop only the rooms matching the last row remain selected.
            for (int j=0;j<roomList.size();j++){
                LogUtils.sys("roomList.get(j).getName())==="+roomList.get(j).getName());
                if(room.equals(roomList.get(j).getName())){
                    roomList.get(j).setSelelct(true);
                    room_code=(roomList.get(j).getCODE())+"";
                }else{
                    roomList.get(j).setSelelct(false);
                }
            }
            String resttime = lists.get(i).getRESTIME();
            String isfree = lists.get(i).getISSELFPAY();
            // Self-pay is normalized: "N" stays "N", and any other value becomes "Y".
            String zifei="N";
            if(isfree.equals("N")){
                zifei="N";
            }else{
                zifei="Y";
            }
            YYRESULT yyresult = new YYRESULT(name, sex, phone, idcard, room_code, resttime, zifei);
            mDatas.add(yyresult);

        }
        mAdapter = new ActivityPlanAdapter(mDatas, this, this, startTime, endTime);
        mAdapter.setRoomList(roomList);
        LogUtils.sys("roomList==="+roomList);
        View footview = LayoutInflater.from(getApplicationContext()).inflate(R.layout.footview_plan_activity, null);
        View footview1 = LayoutInflater.from(getApplicationContext()).inflate(R.layout.footview_commit_activity, null);
        TextView add = (TextView) footview.findViewById(R.id.tv_add);
        Button btnCommit = (Button) footview1.findViewById(R.id.btn_regist);
        // Both footers are attached before setAdapter is called, which ListView requires on older
        // Android versions.
        mListview.addFooterView(footview);
        mListview.addFooterView(footview1);
        //点击添加一条
        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                System.out.println("123");
                // A new blank row defaults to sex "M", the first room type's code and self-pay
                // "Y"; get(0) needs at least one room type.
                mDatas.add(new YYRESULT("", "M", "", "", "" + lists_roomtype.get(0).getCODE(), "", "Y"));
                mAdapter.notifyDataSetChanged();
            }
        });
        //点击提交
        btnCommit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                System.out.println("size===" + String.valueOf(mDatas));
                // Starting a new round makes replies to earlier taps stale; the per-round state is
                // then reset before validation begins.
                round++;
                mDatas_result.clear();
                mobile_phone="";
                answers=0;
                checkFailed=false;
                // Each row is checked in this order: name present, phone present and accepted by
                // Utility.isMobileNO, ID card present and accepted by Utility.is18ByteIdCard, date
                // chosen. The first failure passes its message to T.showShort and breaks the loop,
                // so later rows are not checked.
                for (int i = 0; i < mDatas.size(); i++) {
                    String name = mDatas.get(i).getNAME();                   // 姓名
                    String phone = mDatas.get(i).getPHONE();                  // 手机
                    String idcard = mDatas.get(i).getIDCARD();               // 身份证
                    String restime = mDatas.get(i).getRESTIME();             // 日期
                    if (name == null || "".equals(name)) {
                        T.showShort(getApplicationContext(), "请输入姓名！");
                        break;
                    } else if (phone == null || "".equals(phone)) {
                        T.showShort(getApplicationContext(), "请输入手机号！");
                        break;
                    } else if (!Utility.isMobileNO(phone)) {
                        T.showShort(getApplicationContext(), "手机号格式不正确！");
                        break;
                    } else if (idcard == null || "".equals(idcard)) {
                        T.showShort(getApplicationContext(), "请输入身份证号！");
                        break;
                    } else if (!Utility.is18ByteIdCard(idcard)) {
                        T.showShort(getApplicationContext(), "身份证号格式不正确！");
                        break;
                    } else if (restime == null || "".equals(restime)) {
                        T.showShort(getApplicationContext(), "请选择日期！");
                        break;
                    } else {
                        mDatas_result.add(mDatas.get(i));
                    }
                }
                // a row that failed its check stops the commit
                if (mDatas_result.size() < mDatas.size()) {
                    return;
                }
                // One holiday request per validated row, all in flight together; the shared size
                // tells countAnswer when the last reply is in. With no rows nothing is sent and
                // the tap has no further effect.
                for (int m = 0; m < mDatas_result.size(); m++) {
                    String restime = mDatas_result.get(m).getRESTIME();
                    String phone = mDatas_result.get(m).getPHONE();
                    jugeHoliday(restime,phone,m,mDatas_result.size());
                }

            }
        });

        mListview.setAdapter(mAdapter);
    }

    @Override
    protected void onDestroy() {
        // Cancels the in-flight requests tagged with this activity before it is destroyed.
        OkGo.getInstance().cancelTag(this);
        super.onDestroy();
    }

    /**
     * Shows a dialog listing the given codes through DialogAdapter; its confirm button dismisses
     * the dialog and closes the activity. Touching outside is set not to dismiss it.
     */
    public void dialog_commit(List<VerCode> list) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_oreder, null);
        Button btn = (Button) view.findViewById(R.id.bt_sure);
        ListView list_dialog = (ListView) view.findViewById(R.id.list_dialog);
        DialogAdapter adapter = new DialogAdapter(this, list);
        list_dialog.setAdapter(adapter);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                finish();
            }
        });

        builder.setView(view);

        alertDialog = builder.show();
        alertDialog.setCanceledOnTouchOutside(false);
    }

    private void jugeHoliday(final String restime, final String phone, final int index, final int size){
        // keep the entry itself; earlier removals would shift the indices
        final YYRESULT entry = mDatas_result.get(index);
        // The round at request time; a reply arriving after another commit tap sees a different
        // round and returns without touching any shared state.
        final int current = round;
        HttpParams params = new HttpParams();
        // Asks the backend's JugeHoliday interface about this row's date, sent as GET query
        // parameters.
        params.put("INTERFACE_NAME","JugeHoliday",new boolean[0]);
        params.put("DATE",restime,new boolean[0]);
        OkGo.get("http://backend.example:7788/xzhweb/XZH2Controller/getApiInformation")
                .tag(this)
                .params(params)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        LogUtils.sys("jugeHoliday==="+s);
                        if (current != round) {
                            return;
                        }
                        try {
                            JSONObject json=new JSONObject(s);
                            int RESULT=json.getInt("RESULT");
                            // RESULT 0 is treated as a holiday: the row is removed and a message
                            // asking for another date goes to T.showShort. Any other value keeps
                            // the row.
                            if(RESULT==0){
                                mDatas_result.remove(entry);
                                T.showShort(ActivityPlanChangeActivity.this,"选择日期为节假日，请重新选择");
                            }else{
                                mobile_phone=mobile_phone+phone+",";
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // An unparsable reply counts as a failed check but is still counted as
                            // an answer below.
                            checkFailed = true;
                        }
                        // Each reply of the current round, parsed or not, is counted here so the
                        // round can finish.
                        countAnswer(size);
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        LogUtils.sys("onError===" + e);
                        if (current != round) {
                            return;
                        }
                        // A network error marks the round as failed and is still counted, so the
                        // round can still reach its last answer.
                        checkFailed = true;
                        countAnswer(size);
                    }
                });

    }

    /**
     * Only the reply that brings answers up to size gets past the first check. For three rows, the
     * first two replies return early and the third decides: any failed check sends a network-error
     * message to T.showShort and submits nothing; otherwise the remaining rows are submitted, or,
     * if every date was a holiday and all rows were removed, a message asks for new dates.
     */
    private void countAnswer(int size) {
        if (++answers != size) {
            return;
        }
        if (checkFailed) {
            T.showShort(this, "网络异常，请稍后重试");
        } else if (mDatas_result.size() != 0) {
            SetBActivityResult(mDatas_result);
        } else {
            T.showShort(this, "所有选择日期均为节假日，请重新选择");
        }
    }

    private void postGet_BActivityCode(String mobileNums) {
        HttpParams params = new HttpParams();
        params.put("mobileNums",mobileNums,new boolean[0]);
        OkGo.post("http://backend.example:7788/xzhweb/SMS_GateWay/interface/sendSMSCode_BActivity")
                .tag(this)
                .params(params)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        LogUtils.sys("postGet_BActivityCode==="+s);
                        try {
                            JSONObject json=new JSONObject(s);
                            if(json.getString("resultCode").equals("success")){
                                JSONArray array=json.getJSONArray("SMSresult");
                                for (int i=0;i<array.length();i++){
                                    JSONObject jsons=(JSONObject)array.get(i);
                                    String PHONE = jsons.getString("PHONE");
                                    String PZH = jsons.getString("PZH");
                                    for (int j=0;j<mDatas_result.size();j++){
                                        if(PHONE.equals(mDatas_result.get(j).getPHONE())){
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
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        LogUtils.sys("onError===" + e);
                    }
                });
    }

    /**
     * The back arrow only closes the screen.
     */
    @OnClick(R.id.back)
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
        }
    }

    public void SetBActivityResult(List<YYRESULT> list_y) {
        String userId = SGWConnectionManager.getLoginInfo().getUserId();
        // USERTYPE is the owner flag plus one, so "0" gives 1 and "1" gives 2; a non-numeric flag
        // makes parseInt throw NumberFormatException.
        int USERTYPE = Integer.parseInt(SGWConnectionManager.getLoginInfo().getIsOwner()) + 1;
        JSONArray YYRESULT = null;
        try {
            YYRESULT = listToJsonArray(list_y);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("USERID", userId);
        map.put("USERTYPE", "" + USERTYPE);
        // ENTID and HDSLID go in as numbers, the ids and phone as strings, and YYRESULT as a
        // nested JSON array.
        map.put("ENTID",entid);
        map.put("HDSLID",hdslid);
        map.put("YYRPHONE", YYRPHONE);
        map.put("YYRESULT", YYRESULT);
        JSONObject Request = new JSONObject(map);
        String shuju = Request.toString().replace("\\\\u", "\\u");
        LogUtils.sys("shuju==="+shuju);
        HttpParams params = new HttpParams();
        // The whole JSON document is sent as a single form field, jsonStr.
        params.put("jsonStr", shuju , new boolean[0]);
        OkGo.post("http://backend.example:7788/xzhweb/XZH2Controller/post_json_SetBActivityResult")
                .params(params)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        LogUtils.sys("SetBActivityResult===" + s);
                        try {
                            JSONObject json = new JSONObject(s);
                            String RETURN_FLAG = json.getString("RETURN_FLAG");
                            // RETURN_FLAG "0" counts as success: a message goes to T.showShort and
                            // the screen closes. Any other flag leaves the screen open.
                            if (RETURN_FLAG.equals("0")) {
                                T.showShort(ActivityPlanChangeActivity.this,"修改成功");
                                finish();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        LogUtils.sys("onError===" + e);
                    }
                });
    }

    /**
     * Builds one JSON object per row, in list order, holding the seven booking fields under the
     * server's key names; the room type is sent as ROOMTYPECODE. Any JSONException thrown by put
     * is passed to the caller.
     */
    public JSONArray listToJsonArray(List<YYRESULT> list_y) throws JSONException {
        JSONArray jsonArray = new JSONArray();
        JSONObject tmpObj = null;
        int count = list_y.size();
        for (int i = 0; i < count; i++) {
            tmpObj = new JSONObject();
            tmpObj.put("NAME", list_y.get(i).getNAME());
            tmpObj.put("SEX", list_y.get(i).getSEX());
            tmpObj.put("PHONE", list_y.get(i).getPHONE());
            tmpObj.put("IDCARD", list_y.get(i).getIDCARD());
            tmpObj.put("ROOMTYPECODE", list_y.get(i).getROOMTYPECODE());
            tmpObj.put("RESTIME", list_y.get(i).getRESTIME());
            tmpObj.put("ISSELFPAY", list_y.get(i).getISSELFPAY());
            jsonArray.put(tmpObj);
        }
        // The string form is built only so it can be logged.
        String personInfos = jsonArray.toString();
        LogUtils.sys("personInfos===" + personInfos);
        return jsonArray;
    }

}
