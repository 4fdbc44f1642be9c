/*
 * Shows the settings page of NewsMainActivity: the signed-in user's name, department and portrait,
 * plus rows that open the related settings screens. onAttach caches the host activity,
 * onCreateView binds the views and sends every row's click to onClick, and onResume reads the user
 * details again from the connection manager. Logging out first asks for confirmation. It then
 * clears the saved password, logs out of the Rong IM client, resets the system blacklist flag,
 * returns to the login screen and runs the chat server logout in a background task.
 */
package com.lanravan.xzh.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanravan.xzh.R;
import com.lanravan.xzh.activity.BaseFragment;
import com.lanravan.xzh.activity.ChatSettingActivity;
import com.lanravan.xzh.activity.NewsMainActivity;
import com.lanravan.xzh.activity.PersonalInfoActivity;
import com.lanravan.xzh.activity.PrivacySecurityActivity;
import com.lanravan.xzh.activity.RemindSettingActivity;
import com.lanravan.xzh.activity.SettingAboutActivity;
import com.lanravan.xzh.activity.WebviewActivity;
import com.lanravan.xzh.chat.SGWConnectionManager;
import com.lanravan.xzh.chat.SGWPortraitManager;
import com.lanravan.xzh.chat.bean.SGWLoginInfo;
import com.lanravan.xzh.common.ActivityManager;
import com.lanravan.xzh.common.SafeAsyncTask;
import com.lanravan.xzh.utils.SharedPreferencesUtil;

import io.rong.imlib.RongIMClient;

public class SettingFragment extends BaseFragment<NewsMainActivity> implements View.OnClickListener {

    private TextView mName;
    private TextView mCompany;
    private TextView mRemindSetting;
    private TextView mChatSetting;
    private TextView mPrivacySecurity;
    private TextView mFeedBack;
    private TextView mAbout;
    private TextView mLoginOut;
    private ImageView mPortrait;
    private RelativeLayout mPortraitLayout;
    /**
     * Host activity, set in onAttach; used for intents, dialogs and background tasks.
     */
    private NewsMainActivity mMainActivity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_setting, container, false);
        mPortrait = (ImageView) view.findViewById(R.id.setting_portrait);
        mName = (TextView) view.findViewById(R.id.setting_name);
        mCompany = (TextView) view.findViewById(R.id.setting_company);
        mRemindSetting = (TextView) view.findViewById(R.id.setting_remind);
        mChatSetting = (TextView) view.findViewById(R.id.setting_chat);
        mPrivacySecurity = (TextView) view.findViewById(R.id.setting_privacy_security);
        mFeedBack = (TextView) view.findViewById(R.id.setting_feedback);
        mAbout = (TextView) view.findViewById(R.id.setting_about);
        mLoginOut = (TextView) view.findViewById(R.id.setting_login_out);
        mPortraitLayout = (RelativeLayout) view.findViewById(R.id.setting_portrait_layout);

        // All rows share this fragment as their click listener, and onClick tells them apart by
        // view id.
        mPortraitLayout.setOnClickListener(this);
        mRemindSetting.setOnClickListener(this);
        mPrivacySecurity.setOnClickListener(this);
        mChatSetting.setOnClickListener(this);
        mFeedBack.setOnClickListener(this);
        mAbout.setOnClickListener(this);
        mLoginOut.setOnClickListener(this);
        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mMainActivity = getRealActivity();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Read again on each resume, so the name, department and portrait shown always follow the
        // current login info.
        SGWLoginInfo userInfo = SGWConnectionManager.getLoginInfo();
        mName.setText(userInfo.getName());
        mCompany.setText(userInfo.getDepartment());

        loadPortrait(userInfo.getUserId());
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.setting_portrait_layout:
                Intent personnalINfoIntent = new Intent(mMainActivity, PersonalInfoActivity.class);
                personnalINfoIntent.putExtra("settingPage", true);
                // Started from the activity rather than the fragment, so the result for request
                // code 0 is delivered to the activity's onActivityResult.
                mMainActivity.startActivityForResult(personnalINfoIntent, 0);
                break;
            case R.id.setting_remind:
                Intent intent = new Intent(mMainActivity, RemindSettingActivity.class);
                startActivity(intent);
                break;
            case R.id.setting_chat:
                Intent intent1 = new Intent(mMainActivity, ChatSettingActivity.class);
                startActivity(intent1);
                break;
            case R.id.setting_privacy_security:
                Intent intent2 = new Intent(mMainActivity, PrivacySecurityActivity.class);
                startActivity(intent2);
                break;
            case R.id.setting_feedback:
                SGWLoginInfo loginInfo = SGWConnectionManager.getLoginInfo();
                // The feedback URL is built from the login's web server host and the feedback
                // path, with the current user id as a query parameter.
                String url = "http://" + loginInfo.getServerInfo().getWebServer() + "/xzhweb/feedback"+"?userId="+ SGWConnectionManager.getCurrentUserId();
                Intent feedBackintent = new Intent(mMainActivity, WebviewActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("webview", url);
                // The page is handed to WebviewActivity as the webview extra, together with a type
                // extra of 6.
                bundle.putString("type", "6");
                feedBackintent.putExtras(bundle);
                startActivity(feedBackintent);
                break;
            case R.id.setting_about:
                Intent aboutIntent = new Intent(mMainActivity, SettingAboutActivity.class);
                startActivity(aboutIntent);
                break;
            case R.id.setting_login_out:
                logout();
                break;
            default:
                break;
        }
    }

    private void logout() {
        // Nothing is cleared unless the user confirms; cancel or a tap outside only closes the
        // dialog.
        new AlertDialog.Builder(mMainActivity).setMessage(R.string.logOutConfirmMsg)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int arg1) {
                        dialog.cancel();

                        //  移除saveLoginId.xml中的密码，保留账户
                        SharedPreferences sp = mMainActivity.getSharedPreferences("saveLoginId", Context.MODE_PRIVATE);
                        // Only the password key is removed and the account entry is kept; commit
                        // writes the change synchronously.
                        sp.edit().remove("password").commit();
                        RongIMClient.getInstance().logout();
                        SharedPreferencesUtil.saveIsSysBlackName("0");
                        // Navigation back to login comes before the server logout is queued; that
                        // logout runs later in a background task whose result and errors are
                        // ignored.
                        ActivityManager.getInstance().back2Login(mMainActivity);
                        mMainActivity.addAsyncTask(new SafeAsyncTask<Void, Void, String>() {
                            @Override
                            protected String doInBackground(Void... params) throws Exception {
                                SGWConnectionManager.logout();
                                return null;
                            }

                            @Override
                            protected void onSuccess(String t) throws Exception {
                            }

                            @Override
                            protected void onException(Exception e) {
                            }
                        });
                        try {
                            // Blocks the calling thread for 500 ms after the task is queued; an
                            // interrupt is only printed.
                            Thread.sleep(500);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int arg1) {
                dialog.cancel();
            }
        }).show().setCanceledOnTouchOutside(true);
    }

    /**
     * Shows the cached portrait for the user, passing the default avatar drawable and the person
     * portrait type to the portrait manager.
     */
    private void loadPortrait(String userId) {
        mPortrait.setImageBitmap(SGWPortraitManager.getInstance().getCachedPortrait(userId, getResources(),
                R.drawable.cab_list_ico_default_ava, SGWPortraitManager.PortraitType.person));
    }
}
