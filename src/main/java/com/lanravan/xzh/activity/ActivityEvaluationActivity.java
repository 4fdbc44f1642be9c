/*
 * Shows a rating form for one activity: the user picks a star level and types a comment, and the
 * commit button sends both to the server's SetActivityEvaluate interface, along with the login
 * token and the activity number. The activity number comes from the launching intent. onCreate
 * binds the views before anything reads them, and onClick handles both the back and the commit
 * view. A reply whose RETURN_FLAG is "0" closes the screen; any other flag, or a reply that cannot
 * be parsed, only shows a failure toast.
 */
package com.lanravan.xzh.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.lanravan.xzh.R;
import com.lanravan.xzh.chat.SGWConnectionManager;
import com.lanravan.xzh.utils.LogUtils;
import com.lanravan.xzh.utils.T;
import com.lanravan.xzh.view.StarView;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.HttpParams;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 活动评价评界面
 */

public class ActivityEvaluationActivity extends AppCompatActivity {

    @Bind(R.id.back)
    ImageView mBack;
    @Bind(R.id.tv_title)
    TextView mTvTitle;
    @Bind(R.id.et_msg)
    EditText mEtMsg;
    @Bind(R.id.btn_commit)
    Button mBtnCommit;
    /**
     * Looked up by hand in onCreate instead of bound; its getLevel supplies the rating sent on
     * commit.
     */
    StarView mStarView;
    //活动编号
    int HDSLID;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_get_score);
        // Must run before mTvTitle is used on the next lines, since binding is what fills the
        // annotated fields.
        ButterKnife.bind(this);
        // Defaults to 0 when the intent has no HDSLID extra, and that 0 is then sent as it is.
        HDSLID = this.getIntent().getIntExtra("HDSLID", 0);
        mTvTitle.setText("活动评价");
        mStarView = (StarView) findViewById(R.id.star_view);
        // Lets the user change the star level; the chosen value is read only when commit is
        // pressed.
        mStarView.setCanSelected(true);
    }

    @OnClick({R.id.back, R.id.btn_commit})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.btn_commit:
                // All values are read at tap time, so the text and stars sent are whatever is on
                // screen at that moment; an empty comment goes out as an empty string.
                String mToken = SGWConnectionManager.getLoginInfo().getToken();
                String EVALDETAIL = mEtMsg.getText().toString();
                HttpParams params = new HttpParams();
                params.put("token", mToken);
                params.put("EVALDETAIL", EVALDETAIL);
                params.put("SERVEFLAG", mStarView.getLevel());
                params.put("HDSLID", HDSLID);
                params.put("INTERFACE_NAME", "SetActivityEvaluate");
                //发送连接
                OkGo.get("http://api.example:7788/xzhweb/XZH2Controller/getApiInformation").
                        params(params).
                        execute(new
                                        StringCallback() {
                                            @Override
                                            public void onSuccess(String s, Call call, Response
                                                    response) {
                                                LogUtils.sys("SetActivityEvaluate===" + s);
                                                try {
                                                    JSONObject jsonObject = new JSONObject(s);
                                                    String RETURN_FLAG = jsonObject.getString("RETURN_FLAG");
                                                    // Only the exact string "0" counts as success and
                                                    // closes the screen; otherwise the screen stays open
                                                    // so the user can try again.
                                                    if (RETURN_FLAG.equals("0")) {
                                                        T.showShort(getApplicationContext(), "评价成功");
                                                        finish();
                                                    } else {
                                                        T.showShort(getApplicationContext(), "评价失败");
                                                    }

                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                    T.showShort(getApplicationContext(), "评价失败");
                                                }
                                            }

                                        });


                break;
        }

    }

}
