/*
 * Lets a user confirm and submit a sign-up for one activity. onCreate reads the activity ids,
 * token, phone, personal details and pick-up point list from the launching intent, fills the form,
 * and shows the points as a horizontal row of selectable tiles. Shared fields carry the state the
 * listeners change: SEX follows the radio group, and LOC follows the selected tile, holding that
 * point's code. The commit button validates name, ID card and address, then SetAActivityResult
 * posts everything with the date taken in onCreate and closes the screen on success.
 * GetUserApplyInfo fetches saved details by phone and overwrites the form with them.
 */
package com.lanravan.xzh.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.lanravan.xzh.R;
import com.lanravan.xzh.adapter.PointAdapter;
import com.lanravan.xzh.bean.Room;
import com.lanravan.xzh.bean.RspMyActivityBean1;
import com.lanravan.xzh.utils.LogUtils;
import com.lanravan.xzh.utils.T;
import com.lanravan.xzh.utils.Utility;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.HttpParams;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConfirmationChangeActivity extends AppCompatActivity {

    @Bind(R.id.tv_title)
    TextView tvTitle;
    @Bind(R.id.tv_phone)
    TextView tvPhone;
    @Bind(R.id.btn_boy)
    RadioButton btnBoy;
    @Bind(R.id.btn_girl)
    RadioButton btnGirl;
    @Bind(R.id.rg_sex)
    RadioGroup rgSex;
    @Bind(R.id.et_address)
    EditText etAddress;
    @Bind(R.id.btn_commit)
    Button btnCommit;
    @Bind(R.id.back)
    ImageView back;
    @Bind(R.id.et_idcard)
    EditText etIdcard;
    @Bind(R.id.et_name)
    EditText etName;
    /**
     * HDSLID and ENTID come from intent extras and stay 0 when the extra is missing; both are sent
     * unchanged with the submission.
     */
    int HDSLID;
    int ENTID;
    private String YYRPHONE;
    /**
     * Holds "M" or "F" after a radio change. The initial value is replaced in onCreate by the
     * "gender" extra, and SetAActivityResult sends this field as SEX.
     */
    String SEX = "M";
    private String NAME;
    String idcard;
    String address;
    private String mToken;
    /**
     * Starts as a point name (the "loc" extra) used to find the preselected tile. It is then
     * overwritten with the chosen point's CODE as a string, which is what gets submitted as
     * GETONPOINTCODE.
     */
    String LOC = "沧源";
    private RecyclerView.LayoutManager mLayoutManager;
    /**
     * Backing list shared by PointAdapter and the item-click listener. The listener flips the
     * select flags in place, so the adapter sees the change after notifyDataSetChanged.
     */
    List<Room> roomList = new ArrayList<>();
    @Bind(R.id.recycler)
    RecyclerView recyclerView;
    PointAdapter mAdapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirmation);
        // Must run before any use of the view fields, which are null until bound.
        ButterKnife.bind(this);
        tvTitle.setText("确认活动");
        HDSLID = getIntent().getIntExtra("HDSLID", 0);
        ENTID = getIntent().getIntExtra("ENTID", 0);
        mToken = getIntent().getStringExtra("token");
        YYRPHONE = getIntent().getStringExtra("phone");
        NAME = getIntent().getStringExtra("name");
        idcard = getIntent().getStringExtra("idcard");
        SEX = getIntent().getStringExtra("gender");
        LOC = getIntent().getStringExtra("loc");
        address = getIntent().getStringExtra("address");
        // Point list passed in as a serializable extra. Its order fixes the tile positions, so a
        // position reported by the adapter indexes both this list and roomList.
        List<RspMyActivityBean1.ListBean.GETONPOINTLISTBean> lists_point = (List<RspMyActivityBean1.ListBean.GETONPOINTLISTBean>) getIntent().getSerializableExtra("POINT");
        mLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(mLayoutManager);
        // Index of the tile to preselect. The loop keeps the last index whose name equals LOC, so
        // with names [A, B, B] and loc "B", given ends as 2.
        int given = 0;
        for (int i = 0; i < lists_point.size(); i++) {
            // "loc" names the point the user has; the first tile when none matches
            if (lists_point.get(i).getNAME().equals(LOC)) {
                given = i;
            }
        }
        // Builds one Room per point with only index given selected, and switches LOC from the
        // matched name to that point's code. For example, points A (code 3) and B (code 5) with
        // loc "B" select B and leave LOC = "5".
        for (int i = 0; i < lists_point.size(); i++) {
            if (i == given) {
                Room room = new Room(lists_point.get(i).getCODE(), lists_point.get(i).getNAME(), true);
                roomList.add(room);
                LOC = lists_point.get(i).getCODE() + "";
            } else {
                Room room = new Room(lists_point.get(i).getCODE(), lists_point.get(i).getNAME(), false);
                roomList.add(room);
            }
        }
        mAdapter = new PointAdapter(this, roomList);
        recyclerView.setAdapter(mAdapter);

        tvPhone.setText(YYRPHONE);
        etName.setText(NAME);
        etIdcard.setText(idcard);
        etAddress.setText(address);
        // Any gender value other than "M" checks the girl button. The buttons are checked before
        // the listener below is attached, so these calls do not rewrite SEX.
        if (SEX.equals("M")) {
            btnBoy.setChecked(true);
        } else {
            btnGirl.setChecked(true);
        }
        rgSex.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                // Maps the checked button's id to the code sent as SEX; any other id leaves SEX
                // unchanged.
                switch (checkedId) {
                    case R.id.btn_boy:
                        SEX = "M";
                        break;
                    case R.id.btn_girl:
                        SEX = "F";
                        break;
                    default:
                        break;
                }
            }
        });

        mAdapter.setOnItemClickListener(new PointAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Single selection: the clicked position becomes the only selected room and its
                // code goes into LOC. notifyDataSetChanged redraws every tile so the old highlight
                // clears.
                for (int i = 0; i < roomList.size(); i++) {
                    if (i == position) {
                        roomList.get(i).setSelelct(true);
                        LOC = roomList.get(i).getCODE()+"";
                    } else {
                        roomList.get(i).setSelelct(false);
                    }
                }
                mAdapter.notifyDataSetChanged();
            }

        });

        // The date is formatted once, as yyyy-MM-dd, when the screen is created and is captured by
        // the commit listener. A submission made after midnight therefore still sends the creation
        // day.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        Date curDate = new Date(System.currentTimeMillis());
        String time = formatter.format(curDate);
        LogUtils.sys("time===" + time);
        btnCommit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Submits the trimmed text currently in the edit boxes, not the values loaded from
                // the intent. The checks run in order and only the first failing one shows its
                // message, so an empty name hides any ID card problem. The ID card format is
                // checked by Utility.is18ByteIdCard only once the number is non-empty.
                String name = etName.getText().toString().trim();
                String idcard = etIdcard.getText().toString().trim();
                String address = etAddress.getText().toString().trim();
                if (name.isEmpty()) {
                    T.showShort(getApplicationContext(), "请输入姓名！");
                } else if (idcard.isEmpty()) {
                    T.showShort(getApplicationContext(), "请输入身份证号！");
                } else if (!Utility.is18ByteIdCard(idcard)) {
                    T.showShort(getApplicationContext(), "身份证号格式不正确！");
                } else if (address.isEmpty()) {
                    T.showShort(getApplicationContext(), "请输入地址！");
                } else {
                    SetAActivityResult(name, idcard, LOC, address, time);
                }
            }
        });
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    /**
     * Fetches the user's saved sign-up details by phone and writes them into the form. The request
     * is asynchronous, so the fields change whenever the response arrives.
     */
    public void GetUserApplyInfo() {
        HttpParams params = new HttpParams();
        params.put("PHONE", YYRPHONE);
        params.put("INTERFACE_NAME", "GetUserApplyInfo");
        OkGo.post("http://api.example:7788/xzhweb/XZH2Controller/getApiInformation")
                .params(params)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        LogUtils.sys("GetUserApplyInfo===" + s);
                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            String RETURN_FLAG = jsonObject.getString("RETURN_FLAG");
                            // Only a RETURN_FLAG of "0" is applied. Every list entry overwrites
                            // the same fields, so with several entries the last one's values
                            // remain. A SEX other than "M" or "F" is stored but leaves the radio
                            // buttons as they were. A missing key throws JSONException, which is
                            // only logged, so fields set before it keep their new values.
                            if (RETURN_FLAG.equals("0")) {
                                JSONArray jsonArray = jsonObject.getJSONArray("list");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonObject3 = (JSONObject) jsonArray.get(i);
                                    etName.setText(jsonObject3.getString("NAME"));
                                    etIdcard.setText(jsonObject3.getString("IDCARD"));
                                    etAddress.setText(jsonObject3.getString("RECEIVEADRESS"));
                                    SEX = jsonObject3.getString("SEX");
                                    if (SEX.equals("M")) {
                                        btnBoy.setChecked(true);
                                    } else if (SEX.equals("F")) {
                                        btnGirl.setChecked(true);
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }

                    // 请求异常后的回调方法
                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        LogUtils.sys("onError===" + e);
                    }
                });

    }

    /**
     * Posts the sign-up with the form values passed in plus ENTID, HDSLID, phone, token and the
     * current SEX field. loc must be a point code, which LOC holds once onCreate has run.
     */
    public void SetAActivityResult(String NAME, String IDCARD, String loc, String address, String TIME) {
        HttpParams params = new HttpParams();
        params.put("token", mToken);
        params.put("ENTID", ENTID);
        params.put("HDSLID", HDSLID);
        params.put("PHONE", YYRPHONE);
        params.put("NAME", NAME);
        params.put("SEX", SEX);
        params.put("IDCARD", IDCARD);
        params.put("GETONPOINTCODE", loc);
        params.put("RECEIVEADRESS", address);
        params.put("TIME", TIME);
        params.put("INTERFACE_NAME", "SetAActivityResult");
        OkGo.post("http://api.example:7788/xzhweb/XZH2Controller/getApiInformation")
                .params(params)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        LogUtils.sys("SetAActivityResult===" + s);
                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            String RETURN_FLAG = jsonObject.getString("RETURN_FLAG");
                            // Success closes the screen. A non-zero flag, a missing or unparsable
                            // RETURN_FLAG, or a request error each show the failure message and
                            // keep the form open for another try.
                            if (RETURN_FLAG.equals("0")) {
                                T.showShort(ConfirmationChangeActivity.this, "报名成功");
                                finish();
                            } else {
                                T.showShort(ConfirmationChangeActivity.this, "报名失败");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            T.showShort(ConfirmationChangeActivity.this, "报名失败");
                        }

                    }

                    // 请求异常后的回调方法
                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        LogUtils.sys("onError===" + e);
                        T.showShort(ConfirmationChangeActivity.this, "报名失败");
                    }
                });

    }

}
