/*
 * Shows the same event sign-up form as EventRegistrationActivity, but fills it entirely from
 * Intent extras (token, phone, name, idcard, gender) instead of login info and a server lookup.
 * The user can change name, ID card and sex. The commit button applies the same checks and posts
 * with INTERFACE_NAME SetCActivityResult, closing the screen on a RETURN_FLAG of "0".
 */
package com.lanravan.xzh.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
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
import com.lanravan.xzh.utils.LogUtils;
import com.lanravan.xzh.utils.T;
import com.lanravan.xzh.utils.Utility;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.HttpParams;

import java.text.SimpleDateFormat;
import java.util.Date;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class EventRegistrationChangeActivity extends AppCompatActivity {
    @Bind(R.id.tv_title)
    TextView tvTitle;
    @Bind(R.id.tv_phone)
    TextView tvPhone;
    @Bind(R.id.et_name)
    EditText etName;
    @Bind(R.id.btn_boy)
    RadioButton btnBoy;
    @Bind(R.id.btn_girl)
    RadioButton btnGirl;
    @Bind(R.id.rg_sex)
    RadioGroup rgSex;
    @Bind(R.id.et_card)
    EditText etCard;
    @Bind(R.id.btn_commit)
    Button btnCommit;
    @Bind(R.id.back)
    ImageView back;
    private String mToken;
    int HDSLID;
    int ENTID;
    private String YYRPHONE;
    private String NAME;
    String sex="M";
    /**
     * Initial ID card text, taken from the idcard extra.
     */
    String idcard;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event_registration);
        ButterKnife.bind(this);

        tvTitle.setText("活动报名");

        HDSLID=getIntent().getIntExtra("HDSLID",0);
        ENTID=getIntent().getIntExtra("ENTID",0);
        // getStringExtra returns null for a missing extra. A null phone is then shown and sent as
        // is.
        mToken= getIntent().getStringExtra("token");
        YYRPHONE= getIntent().getStringExtra("phone");
        NAME= getIntent().getStringExtra("name");
       idcard= getIntent().getStringExtra("idcard");
       // Replaces the default M. The caller must pass gender, because sex.equals is called on it
       // directly below.
       sex= getIntent().getStringExtra("gender");
        tvPhone.setText(YYRPHONE);
        etName.setText(NAME);
        etCard.setText(idcard);
        // The listener is attached only after this step, so setChecked here does not change sex. A
        // gender other than M checks the girl button while sex keeps the Intent value until the
        // user taps a button.
        if (sex.equals("M")){
            btnBoy.setChecked(true);
        }else{
            btnGirl.setChecked(true);
        }

        rgSex.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId){
                    case R.id.btn_boy:
                        sex="M";
                        break;
                    case R.id.btn_girl:
                        sex="F";
                        break;
                }
            }
        });
        // Formatted once when the screen is created; submitting after midnight still sends the
        // earlier day.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        Date curDate = new Date(System.currentTimeMillis());//获取当前时间
        final String time = formatter.format(curDate);
        LogUtils.sys("time==="+time);
        LogUtils.sys("System.currentTimeMillis()==="+System.currentTimeMillis());
        btnCommit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The local NAME shadows the field set from the Intent; the value sent is the
                // edited, trimmed text.
                String NAME = etName.getText().toString().trim();
                String IDCARD = etCard.getText().toString().trim();
                if(NAME.isEmpty()){

                    T.showShort(getApplicationContext(),"请输入姓名！");
                }else if(IDCARD.isEmpty()){
                    T.showShort(getApplicationContext(),"请输入身份证号！");
                }else if(!Utility.is18ByteIdCard(IDCARD)){
                    T.showShort(getApplicationContext(),"身份证号格式不正确！");
                }else{
                    SetCActivityResult(NAME,IDCARD,time);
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
     * Posts the Intent token, event ids and phone with the edited name, ID card, current sex and
     * date. No tag is set, and this class has no onDestroy that cancels requests.
     */
    public void SetCActivityResult(String NAME,String IDCARD,String TIME){
        HttpParams params = new HttpParams();

        params.put("token", mToken);
        params.put("HDSLID", HDSLID);
        params.put("ENTID", ENTID);
        params.put("PHONE", YYRPHONE);
        params.put("NAME", NAME);
        params.put("SEX", sex);
        params.put("IDCARD", IDCARD);
        params.put("TIME", TIME);
        params.put("INTERFACE_NAME", "SetCActivityResult");
        OkGo.<String>post("http://api.example:7788/xzhweb/XZH2Controller/getApiInformation")
                .params(params)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String result, Call call, Response response) {
                        LogUtils.sys("SetCActivityResult==="+result);
                        try {
                            JSONObject jsonObject=new JSONObject(result);
                            String RETURN_FLAG=jsonObject.getString("RETURN_FLAG");
                            // Only "0" counts as success. Any other flag, and a JSONException from
                            // a missing flag or bad JSON, shows the failure toast and keeps the
                            // screen open.
                            if (RETURN_FLAG.equals("0")){
                                T.showShort(EventRegistrationChangeActivity.this,"报名成功");
                                finish();
                            }else{
                                T.showShort(EventRegistrationChangeActivity.this,"报名失败");
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            T.showShort(EventRegistrationChangeActivity.this,"报名失败");
                        }

                    }



                    // Errors are only logged, so the user gets no feedback and may submit again.
                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);

                        LogUtils.sys("onError==="+e);
                    }
                });
    }


}
