/*
 * Shows a privacy settings screen with a switch for whether owner information is open ("1") or
 * closed ("0"), plus an entry to the password change screen. On creation the stored login info
 * seeds opType and the switch image. A tap flips opType at once, then a background task posts the
 * token and opType to the server. On result code "0" the image is redrawn and the login info is
 * updated and re-cached as JSON; on any other result or an error, opType is reset from the login
 * info. The opType field carries the requested state from the click handler to the task callbacks.
 */
package com.lanravan.xzh.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanravan.xzh.R;
import com.lanravan.xzh.chat.SGWChat;
import com.lanravan.xzh.chat.SGWConnectionManager;
import com.lanravan.xzh.chat.exception.SGWWebException;
import com.lanravan.xzh.chat.util.SGWHTTPUtil;
import com.lanravan.xzh.chat.util.SGWJSONUtil;
import com.lanravan.xzh.common.SafeAsyncTask;
import com.lanravan.xzh.utils.SharedPreferencesUtil;

import java.util.HashMap;
import java.util.Map;

public class PrivacySecurityActivity extends BaseActivity implements View.OnClickListener {

    private Toolbar mToolbar;
    private TextView mTitle;
    private LinearLayout mUpdatePasswordLayout;
    private ImageView mSwitch;
    /**
     * Holds the requested privacy state, not always the confirmed one: it is flipped before a
     * request is sent and reset from the login info if the request does not succeed.
     */
    private String opType;
    private ProgressDialog mDialog;
    @Override
    protected void doOnCreate(Bundle savedInstanceState) {
        super.doOnCreate(savedInstanceState);
        initToolbar();
        // Views must be bound before the switch image is set just below.
        initView();
        opType = SGWConnectionManager.getLoginInfo().getIsOpenOwnerPrivate();
        // Any value other than "1" shows the closed image.
        if (opType.equals("1")) {
            mSwitch.setBackgroundResource(R.drawable.btn_open);
        } else {
            mSwitch.setBackgroundResource(R.drawable.btn_close);
        }
    }

    private void initView() {
        mSwitch = (ImageView) findViewById(R.id.information_disclosure_switch);
        mUpdatePasswordLayout = (LinearLayout) findViewById(R.id.update_password_layout);

        mSwitch.setOnClickListener(this);
        mUpdatePasswordLayout.setOnClickListener(this);
    }

    private void setPrivate() {
        // Both the success and exception callbacks dismiss this dialog.
        mDialog = ProgressDialog.show(this, null, "请稍候......");
        addAsyncTask(new SafeAsyncTask<String, Void, String>() {
            @Override
            protected String doInBackground(String... params) throws Exception {
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("token", SGWConnectionManager.getLoginInfo().getToken());
                map.put("opType", opType);

                // The response is parsed as a JSON map and its "resultCode" entry is returned as a
                // String.
                String res = SGWHTTPUtil.postJSON(SGWChat.getWebUrlProvider().getSetPrivateUrl(), map);
                map.clear();
                Map<?, ?> resMap = SGWJSONUtil.json2Obj(res, Map.class);
                return (String) resMap.get("resultCode");
            }

            @Override
            protected void onSuccess(String resultCode) throws Exception {
                super.onSuccess(resultCode);
                mDialog.dismiss();
                // Only "0" counts as success. For example, tapping while the state is "0" sends
                // "1", and a "0" reply then shows btn_open and stores "1".
                if (resultCode.equals("0")) {
                    if (opType.equals("1")) {
                        mSwitch.setBackgroundResource(R.drawable.btn_open);
                    } else {
                        mSwitch.setBackgroundResource(R.drawable.btn_close);
                    }

                    // Keep the cached login info in sync with the new setting
                    SGWConnectionManager.getLoginInfo().setIsOpenOwnerPrivate(opType);
                    // The login info is persisted again so the new setting is still there when the
                    // cached login info is next read.
                    SharedPreferencesUtil.cacheLoginJsonInfo(SGWJSONUtil.obj2Json(SGWConnectionManager.getLoginInfo()));
                } else {
                    // On any other code the switch image is left as it was and opType is restored,
                    // so the next tap flips from the stored state.
                    opType = SGWConnectionManager.getLoginInfo().getIsOpenOwnerPrivate();
                }
            }

            @Override
            protected void onException(Exception e) {
                mDialog.dismiss();
                opType = SGWConnectionManager.getLoginInfo().getIsOpenOwnerPrivate();
                // Only network errors show a toast; other failures just revert opType without a
                // message.
                if (e instanceof SGWWebException) {
                    if (SGWWebException.Error.NETWORK_ERROR == ((SGWWebException) e).getErrorType()) {
                        Toast.makeText(PrivacySecurityActivity.this, R.string.network_not_available, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }, new String[0]);
    }

    private void initToolbar() {
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mTitle = (TextView) findViewById(R.id.toolbar_title);

        mToolbar.setTitle("");
        setSupportActionBar(mToolbar);
        mTitle.setText(R.string.privacy_security);
        mToolbar.setNavigationIcon(R.drawable.return_btn);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_privacy_security;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.information_disclosure_switch:
                // Flip the requested state, then submit it to the server
                if (opType.equals("0")) {
                    opType = "1";
                } else {
                    opType = "0";
                }
                setPrivate();
                break;
            case R.id.update_password_layout:
                Intent intent = new Intent(PrivacySecurityActivity.this, UpdPasswordActivity.class);
                startActivity(intent);
                break;
        }
    }
}
