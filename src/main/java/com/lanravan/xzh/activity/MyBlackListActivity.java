/*
 * Lists the blocked users stored in the local chat database and lets the user view or unblock
 * them. initView loads the stored entries into mData and gives that list to the adapter. A tap
 * looks up the user in a background task and opens the info screen. A long press asks for
 * confirmation, then a background request removes the block on the server. Only when the server
 * reports success is the entry deleted from the database and from mData, after which the adapter
 * is told to redraw. Network failures in either task show a toast, and other errors are dropped.
 */
package com.lanravan.xzh.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanravan.xzh.R;
import com.lanravan.xzh.adapter.MyBlackListAdapter;
import com.lanravan.xzh.chat.SGWChat;
import com.lanravan.xzh.chat.SGWChatDB;
import com.lanravan.xzh.chat.SGWConnectionManager;
import com.lanravan.xzh.chat.SGWGroupChatManager;
import com.lanravan.xzh.chat.SGWPortraitManager;
import com.lanravan.xzh.chat.bean.SGWUser;
import com.lanravan.xzh.chat.exception.SGWWebException;
import com.lanravan.xzh.chat.util.SGWHTTPUtil;
import com.lanravan.xzh.chat.util.SGWJSONUtil;
import com.lanravan.xzh.common.SafeAsyncTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyBlackListActivity extends BaseActivity implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
    private ListView mBlackList;
    private TextView mTitle;
    private Toolbar mToolbar;
    /**
     * Each entry is a map read by its "userId" key; the same list is passed to the adapter, and
     * removals below are followed by notifyDataSetChanged.
     */
    private List<Map<String, String>> mData;
    private MyBlackListAdapter mAdapter;

    @Override
    protected void doOnCreate(Bundle savedInstanceState) {
        super.doOnCreate(savedInstanceState);
        // The toolbar is set up before the list view.
        initToolbar();
        initView();
    }

    private void initView() {
        mBlackList = (ListView) findViewById(R.id.my_black_list);
        // The empty list is replaced at once by the database result.
        mData = new ArrayList<>();
        mData = SGWChatDB.getInstance().getAllMyBackInfo();
        mAdapter = new MyBlackListAdapter(mData, this, this);
        mBlackList.setAdapter(mAdapter);
        mBlackList.setOnItemLongClickListener(this);
        mBlackList.setOnItemClickListener(this);
    }

    private void initToolbar() {
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mTitle = (TextView) findViewById(R.id.toolbar_title);
        mToolbar.setTitle("");
        setSupportActionBar(mToolbar);
        mTitle.setText(R.string.black_list);
        mToolbar.setNavigationIcon(R.drawable.return_btn);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Shows the cached portrait for userId, with the default avatar drawable used as the fallback.
     */
    public void loadPortrait(String userId, ImageView portrait, String portratitUrl) {
        portrait.setImageBitmap(SGWPortraitManager.getInstance().getCachedPortrait(userId, getResources(),
                R.drawable.cab_list_ico_default_ava, SGWPortraitManager.PortraitType.person));
    }

    /**
     * Layout id this screen supplies to its base class.
     */
    @Override
    protected int getContentViewId() {
        return R.layout.activity_my_black_list;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
        // doInBackground looks up the member by the tapped entry's userId. onSuccess opens the
        // info screen only for a non-null user, which it passes as a Parcelable.
        addAsyncTask(new SafeAsyncTask<String, Void, SGWUser>() {
            @Override
            protected SGWUser doInBackground(String... params) throws Exception {
                Map<String,String> map = mData.get(position);
                return SGWGroupChatManager.getInstance().getGroupMemberName(map.get("userId"));
            }

            @Override
            protected void onSuccess(SGWUser user) throws Exception {
                super.onSuccess(user);
                if (user != null) {
                    Intent intent = new Intent(MyBlackListActivity.this, CloudAddressInfoActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("userInfo", user);
                    intent.putExtras(bundle);
                    MyBlackListActivity.this.startActivity(intent);
                }
            }

            @Override
            protected void onException(Exception e) {
                if (e instanceof SGWWebException &&
                        SGWWebException.Error.NETWORK_ERROR == ((SGWWebException) e).getErrorType()) {
                    Toast.makeText(MyBlackListActivity.this, R.string.network_not_available, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Captures the entry now, as an object, so the later removal hits the right row even if
     * positions have shifted by the time the reply arrives.
     */
    private void operationBlackList(final String userId, final int postion) {
        final Map<String, String> removedEntry = mData.get(postion);

        addAsyncTask(new SafeAsyncTask<String, Void, Map<?, ?>>() {
            @Override
            protected Map<?, ?> doInBackground(String... strings) throws Exception {
                // The request names the target user, the login token and the "del" operation.
                Map<String, Object> req = new HashMap<String, Object>();
                req.put("toUserId", userId);
                req.put("token", SGWConnectionManager.getLoginInfo().getToken());
                req.put("opType", "del");
                String respJson = SGWHTTPUtil.postJSON(SGWChat.getWebUrlProvider().getOpBlackNameListUrl(), req);
                return SGWJSONUtil.json2Obj(respJson, Map.class);
            }

            @Override
            protected void onSuccess(Map<?, ?> response) throws Exception {
                super.onSuccess(response);
                // Only resultCode "0" changes anything: the database row goes first, then the
                // in-memory entry, then the list is redrawn. Any other code leaves the entry in
                // place with no message.
                String resultCode = (String) response.get("resultCode");
                if (resultCode.equals("0")) {
                    Toast.makeText(MyBlackListActivity.this, getString(R.string.remove_success), Toast.LENGTH_SHORT).show();
                    SGWChatDB.getInstance().deleteMyBackInfo(userId);
                    mData.remove(removedEntry);
                    mAdapter.notifyDataSetChanged();
                }
            }

            @Override
            protected void onException(Exception e) {
                if (e instanceof SGWWebException &&
                        SGWWebException.Error.NETWORK_ERROR == ((SGWWebException) e).getErrorType()) {
                    Toast.makeText(MyBlackListActivity.this, R.string.network_not_available, Toast.LENGTH_SHORT).show();
                }
            }

        });
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
        showAlertDialog(R.string.remove_black_list_tip, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // The entry is read at the long-pressed position only when the confirm button is
                // pressed.
                Map<String,String> map = mData.get(position);
                operationBlackList(map.get("userId"),position);
            }
        });
        return true;
    }
}
