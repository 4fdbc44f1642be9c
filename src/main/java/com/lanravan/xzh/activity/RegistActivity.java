/*
 * Runs the sign-up screen: the user first requests an SMS code for a phone number, then submits
 * name, phone, code, password, company and position to a register endpoint. A successful code
 * request stores a token from the reply and starts a 60-second countdown on the code button. The
 * register request later sends that token back together with the code. isInfoValid copies the
 * trimmed inputs into member fields that sendRegist reads, so it must run first. Both requests are
 * tagged with this activity so onDestroy can cancel them.
 */
package com.lanravan.xzh.activity;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.lanravan.xzh.R;
import com.lanravan.xzh.callback.StringDialogCallback;
import com.lanravan.xzh.utils.T;
import com.lanravan.xzh.utils.Utility;
import com.lzy.okgo.OkGo;

import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class RegistActivity extends AppCompatActivity {
    @Bind(R.id.back)
    ImageView mBack;
    @Bind(R.id.tv_title)
    TextView mTvTitle;
    @Bind(R.id.et_name)
    EditText mEtName;
    @Bind(R.id.et_phone)
    EditText mEtPhone;
    @Bind(R.id.et_yzm)
    EditText mEtYzm;
    @Bind(R.id.tv_get_yzm)
    TextView mTvGetYzm;
    @Bind(R.id.et_pwd)
    EditText mEtPwd;
    @Bind(R.id.et_co)
    EditText mEtCo;
    @Bind(R.id.et_work)
    EditText mEtWork;
    @Bind(R.id.btn_regist)
    Button mBtnRegist;

    @Bind(R.id.tv_1)
    TextView mTv1;
    @Bind(R.id.tv_agree1)
    TextView mTvAgree1;
    @Bind(R.id.tv_agree2)
    TextView mTvAgree2;
    /**
     * Set only by a successful code reply; if register is pressed before that, it is put into the
     * request map as null.
     */
    private String mToken;
    private String mPhoneNum;
    private String mVerifyCode;
    private String mPwd;
    private String mName;
    private String mPositionName;
    private String mCo;
    private Boolean mCode;
    /**
     * Created in onCreate; started by the code reply and cancelled in onDestroy.
     */
    TimeCount timeCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_regist);
        ButterKnife.bind(this);
        mTvTitle.setText("注册");

        // 60000 ms total with a tick every 1000 ms, so the code button counts down once per second
        // for a minute.
        timeCount = new TimeCount(60000, 1000);// 构造CountDownTimer对象
    }

    @Override
    protected void onDestroy() {
        // Stops further ticks that would write to mTvGetYzm, then cancels in-flight requests
        // tagged with this activity, before the base teardown.
        timeCount.cancel();
        OkGo.getInstance().cancelTag(this);
        super.onDestroy();
    }

    @OnClick({R.id.back, R.id.tv_get_yzm, R.id.btn_regist, R.id.tv_agree1, R.id.tv_agree2})
    public void onClick(View view) {
        // Only back, get-code and register have cases; the two agreement ids reach this switch and
        // do nothing.
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.tv_get_yzm:
                String phoneNum = mEtPhone.getText().toString();
                // Only a number accepted by Utility.isMobileNO is sent; otherwise a toast asks for
                // a correct number and no request is made.
                if (Utility.isMobileNO(phoneNum)) {
                    HashMap<String, String> getDataParams = new HashMap<String, String>();
                    getDataParams.put("mobileNum", phoneNum);
                    OkGo.<String>post("http://api.example:7788/xzhweb/registerInterface/interface/sendSMSCode")
                            .tag(this)
                            .params(getDataParams)
                            .execute(new StringDialogCallback(this) {
                                @Override
                                public void onSuccess(String s, Call call, Response response) {
                                    // A null body shows nothing and leaves the button clickable.
                                    if (s != null) {
                                        try {
                                            // "success" stores the token and starts the countdown;
                                            // "existNum" reports that the number is already
                                            // registered; any other value is ignored silently. A
                                            // missing key throws JSONException and shows the
                                            // send-failed toast.
                                            String resultCode = new JSONObject(s).getString("resultCode");
                                            System.out.println(resultCode + "--");
                                            if ("success".equals(resultCode)) {
                                                // The body is parsed a second time to read the token
                                                // that sendRegist must send back with the code.
                                                mToken = new JSONObject(s).getString("token");
                                                timeCount.start();
                                                T.showShort(RegistActivity.this.getApplicationContext(), "验证码成功发送到手机上");
                                            } else if ("existNum".equals(resultCode)) {
                                                T.showShort(RegistActivity.this.getApplicationContext(), "该号码已注册");

                                            }

                                        } catch (JSONException e1) {
                                            e1.printStackTrace();
                                            T.showShort(RegistActivity.this.getApplicationContext(), "验证码发送失败");
                                        }
                                    }
                                }
                            });
                } else {
                    T.showShort(this.getApplicationContext(), "请填入正确的手机号！");
                }
                break;
            case R.id.btn_regist:
                if (isInfoValid()) {
                    sendRegist();
                }
                break;
        }
    }

    /**
     * Reads only the member fields filled by isInfoValid; name, company and position are not
     * checked there, so they may be empty strings.
     */
    private void sendRegist() {
        HashMap<String, String> getDataParams = new HashMap<String, String>();
        getDataParams.put("realName", mName);
        getDataParams.put("mobileNum", mPhoneNum);
        getDataParams.put("pwd", mPwd);
        getDataParams.put("orgName", mCo);
        getDataParams.put("code", mVerifyCode);
        getDataParams.put("token", mToken);
        getDataParams.put("positionName", mPositionName);
        OkGo.<String>post("http://api.example:7788/xzhweb/registerInterface/interface/register")
                .params(getDataParams)
                .tag(this).execute(new StringDialogCallback(this) {
            @Override
            public void onSuccess(String s, Call call, Response response) {

                if (s != null) {
                    try {
                        // A missing "success" key throws and shows "注册失败". On true the activity
                        // closes after the toast. On false the server's msg is shown, and a
                        // missing msg also lands in the catch.
                        mCode = new JSONObject(s).getBoolean("success");
                        if (mCode) {
                            T.showShort(RegistActivity.this.getApplicationContext(), "注册成功");
                            finish();
                        } else {
                            String msg = new JSONObject(s).getString("msg");
                            T.showShort(RegistActivity.this.getApplicationContext(), msg);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        T.showShort(RegistActivity.this.getApplicationContext(), "注册失败");
                    }
                }
            }
        });
    }

    /**
     * Checks run in order and stop at the first failure, which gets one toast. Example:
     * "1380013800" (10 digits) passes the empty check but fails the length check. Only the length
     * is tested here, not the isMobileNO rule used for the code request.
     */
    private boolean isInfoValid() {
        boolean code = false;
        // All six values are captured before any check, so the member fields hold the latest
        // trimmed input even when validation fails; input of only spaces becomes empty.
        mPhoneNum = mEtPhone.getText().toString().trim();
        mVerifyCode = mEtYzm.getText().toString().trim();
        mPwd = mEtPwd.getText().toString().trim();
        mName = mEtName.getText().toString().trim();
        mPositionName = mEtWork.getText().toString().trim();
        mCo = mEtCo.getText().toString().trim();
        if (TextUtils.isEmpty(mPhoneNum)) {
            T.showShort(getApplicationContext(), "手机号为空");
        } else if (mPhoneNum.length() != 11) {
            T.showShort(getApplicationContext(), "手机号格式不对");
        } else if (TextUtils.isEmpty(mVerifyCode)) {
            T.showShort(getApplicationContext(), "验证码为空");
        } else if (TextUtils.isEmpty(mPwd)) {
            T.showShort(getApplicationContext(), "密码为空");
        } else {
            code = true;
        }
        return code;

    }

    /**
     * Inner class, so its callbacks can reach mTvGetYzm directly.
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
            // 参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {// 计时完毕时触发
            // Restores the button with re-send text and makes it tappable again.
            mTvGetYzm.setText("重新发送");
            mTvGetYzm.setClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {// 计时过程显示
            // Clickable is cleared on every tick, so the button cannot be tapped while counting.
            // Example: 59870 ms left gives 59870 / 1000 = 59, so it shows "59秒".
            mTvGetYzm.setClickable(false);
            String second = millisUntilFinished / 1000 + "秒";
            mTvGetYzm.setText(second);
        }
    }

}
