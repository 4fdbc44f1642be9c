/*
 * Shows a menu of nine report tiles, asks the server which of them the logged-in user may open,
 * and greys out and disables the rest. onCreate binds the views and sends one tagged GET request.
 * Its success callback parses the JSON into RspForm and hands it to getMenu, which sets each icon
 * and clickable flag by position. Taps go to onClick, which opens the matching report screen, in
 * some cases with an extra that selects a mode. onDestroy cancels the request by the same tag.
 */
package com.lanravan.xzh.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.lanravan.xzh.R;
import com.lanravan.xzh.bean.RspForm;
import com.lanravan.xzh.chat.SGWConnectionManager;
import com.lanravan.xzh.utils.Convert;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.HttpParams;

import okhttp3.Call;
import okhttp3.Response;

public class FormActivity extends AppCompatActivity {


    @Bind(R.id.back)
    ImageView mBack;
    @Bind(R.id.tv_title)
    TextView mTvTitle;
    @Bind(R.id.rl_recommend)
    RelativeLayout mRlRecommend;
    @Bind(R.id.rl_do)
    RelativeLayout mRlDo;
    @Bind(R.id.rl_3)
    RelativeLayout mRl3;
    @Bind(R.id.rl_4)
    RelativeLayout mRl4;
    @Bind(R.id.rl_5)
    RelativeLayout mRl5;
    @Bind(R.id.rl_6)
    RelativeLayout mRl6;
    @Bind(R.id.rl_7)
    RelativeLayout mRl7;
    @Bind(R.id.rl_8)
    RelativeLayout mRl8;
    @Bind(R.id.rl_9)
    RelativeLayout mRl9;
    @Bind(R.id.iv_1)
    ImageView mIv1;
    @Bind(R.id.iv_2)
    ImageView mIv2;
    @Bind(R.id.iv_3)
    ImageView mIv3;
    @Bind(R.id.iv_4)
    ImageView mIv4;
    @Bind(R.id.iv_5)
    ImageView mIv5;
    @Bind(R.id.iv_6)
    ImageView mIv6;
    @Bind(R.id.iv_7)
    ImageView mIv7;
    @Bind(R.id.iv_8)
    ImageView mIv8;
    @Bind(R.id.iv_9)
    ImageView mIv9;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_form);
        ButterKnife.bind(this);
        mTvTitle.setText("报表");
        // The login token comes from the shared connection manager and is sent with the request so
        // the server answers for this user.
        String token = SGWConnectionManager.getLoginInfo().getToken();
        HttpParams params = new HttpParams();
        params.put("token", token);
        params.put("INTERFACE_NAME", "getUserPermission4Fun");
        // These are nine function codes separated by semicolons. getMenu reads RESULT by position,
        // so code 301 belongs to the first tile and 309 to the ninth, as long as the server
        // answers in the same order.
        params.put("FUNS", "301;302;303;304;305;306;307;308;309");
        // Tagging the request with this activity lets onDestroy cancel it by the same tag.
        OkGo.get("http://api.example:7788/xzhweb/XZH2Controller/getApiInformation").tag(this)
                .params(params)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        RspForm rspForm = Convert.fromJson(s, RspForm.class);
                        getMenu(rspForm);
                    }
                });
    }

    private void getMenu(RspForm rspForm) {
        // A missing response or fewer than nine entries leaves every tile as it is. With nine or
        // more entries, only the first nine are read.
        if (rspForm == null || rspForm.getRESULT() == null || rspForm.getRESULT().size() < 9) {
            return;
        }
        // An aut of "0" greys the icon and makes the row unclickable, and any other string shows
        // the colored icon and enables the row. For example, auts "1","0",… leave tile 1 active
        // and make tile 2 grey and deaf to taps.
        if (rspForm.getRESULT().get(0).getAut().equals("0")) {
            mIv1.setImageResource(R.drawable.form_style1_gray);
            mRlRecommend.setClickable(false);
        } else {
            mIv1.setImageResource(R.drawable.form_style1);
            mRlRecommend.setClickable(true);
        }
        if (rspForm.getRESULT().get(1).getAut().equals("0")) {
            mIv2.setImageResource(R.drawable.form_style1_gray);
            mRlDo.setClickable(false);
        } else {
            mIv2.setImageResource(R.drawable.form_style1);
            mRlDo.setClickable(true);
        }
        // Tile 3 uses the style2 pair of drawables and tiles 6 and 7 use the style3 pair; the rest
        // use style1.
        if (rspForm.getRESULT().get(2).getAut().equals("0")) {
            mIv3.setImageResource(R.drawable.form_style2_gray);
            mRl3.setClickable(false);
        } else {
            mIv3.setImageResource(R.drawable.form_style2);
            mRl3.setClickable(true);
        }
        if (rspForm.getRESULT().get(3).getAut().equals("0")) {
            mIv4.setImageResource(R.drawable.form_style1_gray);
            mRl4.setClickable(false);
        } else {
            mIv4.setImageResource(R.drawable.form_style1);
            mRl4.setClickable(true);
        }
        if (rspForm.getRESULT().get(4).getAut().equals("0")) {
            mIv5.setImageResource(R.drawable.form_style1_gray);
            mRl5.setClickable(false);
        } else {
            mIv5.setImageResource(R.drawable.form_style1);
            mRl5.setClickable(true);
        }
        if (rspForm.getRESULT().get(5).getAut().equals("0")) {
            mIv6.setImageResource(R.drawable.form_style3_gray);
            mRl6.setClickable(false);
        } else {
            mIv6.setImageResource(R.drawable.form_style3);
            mRl6.setClickable(true);
        }
        if (rspForm.getRESULT().get(6).getAut().equals("0")) {
            mIv7.setImageResource(R.drawable.form_style3_gray);
            mRl7.setClickable(false);
        } else {
            mIv7.setImageResource(R.drawable.form_style3);
            mRl7.setClickable(true);
        }
        if (rspForm.getRESULT().get(7).getAut().equals("0")) {
            mIv8.setImageResource(R.drawable.form_style1_gray);
            mRl8.setClickable(false);
        } else {
            mIv8.setImageResource(R.drawable.form_style1);
            mRl8.setClickable(true);
        }
        if (rspForm.getRESULT().get(8).getAut().equals("0")) {
            mIv9.setImageResource(R.drawable.form_style1_gray);
            mRl9.setClickable(false);
        } else {
            mIv9.setImageResource(R.drawable.form_style1);
            mRl9.setClickable(true);
        }
    }


    @OnClick({R.id.rl_recommend, R.id.rl_do, R.id.rl_3, R.id.rl_4, R.id.rl_5, R.id.rl_6, R.id.rl_7, R.id.rl_8, R.id
            .rl_9,
            R.id.back
    })
    public void onClick(View view) {
        // A row made unclickable by getMenu never gets here, since touch handling skips the click
        // on a view that is not clickable.
        switch (view.getId()) {
            case R.id.rl_recommend:
                startActivity(new Intent(getApplicationContext(), Form1Activity.class));
                break;
            case R.id.rl_do:
                startActivity(new Intent(getApplicationContext(), Form2Activity.class));
                break;
            case R.id.rl_3:
                startActivity(new Intent(getApplicationContext(), Form3Activity.class));
                break;
            case R.id.rl_4:
                startActivity(new Intent(getApplicationContext(), Form3Detai1Activity.class));
                break;
            case R.id.rl_5:
                startActivity(new Intent(getApplicationContext(), Form3Detail2Activity.class));
                break;
            case R.id.rl_6:
                // Tiles 6 and 7 open the same screen and differ only in the isonlydelay extra, 0
                // or 1.
                Intent intent6 = new Intent(getApplicationContext(), Form6Activity.class);
                intent6.putExtra("isonlydelay", 0);
                startActivity(intent6);
                break;
            case R.id.rl_7:
                Intent intent7 = new Intent(getApplicationContext(), Form6Activity.class);
                intent7.putExtra("isonlydelay", 1);
                startActivity(intent7);
                break;
            case R.id.rl_8:   //税收增长Top 10
                Intent intent8 = new Intent(getApplicationContext(), FormLastActivity.class);
                // FormLastActivity reads the direction extra as mDirection, sends it as DIRECTION
                // and uses it to pick its title.
                intent8.putExtra("direction", 1);
                startActivity(intent8);
                break;
            case R.id.rl_9:   //税收减少Top 10
                Intent intent9 = new Intent(getApplicationContext(), FormLastActivity.class);
                intent9.putExtra("direction", 2);
                startActivity(intent9);
                break;
            case R.id.back:
                finish();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling pending requests tagged with this activity keeps getMenu from running against
        // the views of a destroyed screen.
        OkGo.getInstance().cancelTag(this);
    }
}
