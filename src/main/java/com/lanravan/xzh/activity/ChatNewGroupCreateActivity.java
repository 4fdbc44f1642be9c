/*
 * Lets the user pick contacts for a new group and then creates the group in three chained steps.
 * The screen starts with an empty selection. The add button opens CloudAddressListActivity with
 * request code 10, and the returned list replaces contactList. Selection state is also kept per
 * index of the locally stored contacts, in contactChoseFlgList and the adapter's isSelected map.
 * The create menu item is enabled only while contactList is non-empty. Creating first makes a
 * RongIMClient discussion, then optionally uploads the group head image, then posts the group to
 * the server. Every step's failure dismisses the shared progress dialog and shows a failure toast.
 */
package com.lanravan.xzh.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lanravan.xzh.R;
import com.lanravan.xzh.adapter.ChatGroupContactAdapter;
import com.lanravan.xzh.chat.SGWChat;
import com.lanravan.xzh.chat.SGWConnectionManager;
import com.lanravan.xzh.chat.SGWContactManager;
import com.lanravan.xzh.chat.SGWPortraitManager;
import com.lanravan.xzh.chat.bean.SGWMessage;
import com.lanravan.xzh.chat.bean.SGWUser;
import com.lanravan.xzh.chat.util.SGWHTTPUtil;
import com.lanravan.xzh.chat.util.SGWJSONUtil;
import com.lanravan.xzh.common.SafeAsyncTask;
import com.lanravan.xzh.definedview.ManageListView;
import com.lanravan.xzh.utils.ListItemClickHelp;

import io.rong.imlib.RongIMClient;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 新建群组
 */
public class ChatNewGroupCreateActivity extends BaseActivity implements View.OnClickListener, ListItemClickHelp {

    private Toolbar mToolbar;
    private TextView mTitle;

    private Button mAddGroupBtn;
    private ManageListView mListViewContact;

    /**
     * Both come from the starting intent's extras. groupHeadUrl is used as a local file path, and
     * null means the group gets no head image.
     */
    private String groupName;
    private String groupHeadUrl;
    /**
     * Contacts currently chosen as members; the list view shows exactly these, and on create each
     * one's user id is sent.
     */
    private List<SGWUser> contactList;
    /**
     * All locally stored contacts, loaded once in doOnCreate; their indices are the keys of
     * contactChoseFlgList and of the adapter's isSelected map.
     */
    private List<SGWUser> list;
    private ProgressBar pbGroupCreate;
    private ChatGroupContactAdapter mChatGroupContactsAdapter;
    /**
     * Maps an index into list to whether that contact is chosen; every index from 0 to
     * list.size()-1 starts as false.
     */
    private HashMap<Integer, Boolean> contactChoseFlgList;
    /**
     * Scratch flag between the search loop and the add step of an item click; it is reset to false
     * right after use.
     */
    private boolean isRemove = false;
    /**
     * Assigned in onCreateOptionsMenu, so it is null until the options menu has been created.
     */
    private MenuItem createItem;
    /**
     * When non-null and non-empty, a delete click rebuilds the list view from this list instead of
     * contactList.
     */
    private List<SGWUser> searchContactList;
    /**
     * Shared by every async callback in the create chain; whichever step ends the chain dismisses
     * it.
     */
    private ProgressDialog dialog;


    @Override
    protected void doOnCreate(Bundle savedInstanceState) {

        // Starts empty, so the list shows no members until contacts come back from the picker.
        contactList = new ArrayList<>();
        list = SGWContactManager.getInstance().getContactsFromLocal();
        contactChoseFlgList = new HashMap<>();
        for (int i = 0; i < list.size(); i++) {
            contactChoseFlgList.put(i, false);
        }

        initToolbar();

        initTransferData();

        initView();


        mChatGroupContactsAdapter = new ChatGroupContactAdapter(ChatNewGroupCreateActivity.this, contactList, ChatNewGroupCreateActivity.this);
        mChatGroupContactsAdapter.setItemDifferenceFlg("newGroupCreate");
        mListViewContact.setAdapter(mChatGroupContactsAdapter);

        // Clicks act only when the adapter's flag equals "AddMembersItem". They flip the clicked
        // row's selection, flip the matching contactChoseFlgList entry, and then remove the
        // contact from contactList or append it.
        mListViewContact.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                if (mChatGroupContactsAdapter.getItemDifferenceFlg().equals("AddMembersItem")) {
                    if (mChatGroupContactsAdapter.isSelected.get(position)) {
                        mChatGroupContactsAdapter.isSelected.put(position, false);
                    } else {
                        mChatGroupContactsAdapter.isSelected.put(position, true);
                    }

                    // Matching is by user id because the adapter's row position is not an index
                    // into list.
                    for (int i = 0; i < list.size(); i++) {
                        if (mChatGroupContactsAdapter.mContactsList.get(position).getUserId().equals(list.get(i).getUserId())) {
                            if (contactChoseFlgList.get(i)) {
                                contactChoseFlgList.put(i, false);
                            } else {
                                contactChoseFlgList.put(i, true);
                            }
                        }
                    }
                    // Relies on SGWUser.equals. For example, with contactList [A, B], clicking B
                    // removes it and sets isRemove. Clicking C finds nothing, so C is appended,
                    // giving [A, C].
                    for (int i = 0; i < contactList.size(); i++) {
                        if (mChatGroupContactsAdapter.mContactsList.get(position).equals(contactList.get(i))) {
                            contactList.remove(contactList.get(i));
                            isRemove = true;
                            break;
                        }
                    }
                    if (!isRemove) {
                        contactList.add(mChatGroupContactsAdapter.mContactsList.get(position));
                    } else {
                        isRemove = false;
                    }
                    // A new adapter is built over the changed contactList instead of notifying the
                    // old one, so isSelected starts again from that adapter's own state.
                    mChatGroupContactsAdapter = new ChatGroupContactAdapter(ChatNewGroupCreateActivity.this, contactList, ChatNewGroupCreateActivity.this);
                    mChatGroupContactsAdapter.setItemDifferenceFlg("newGroupCreate");
                    mListViewContact.setAdapter(mChatGroupContactsAdapter);

                    searchContactList.clear();

                }
            }
        });
    }

    /**
     * Clears the toolbar's built-in title so that only the custom title TextView is shown; the
     * navigation arrow simply closes the screen.
     */
    private void initToolbar() {

        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mTitle = (TextView) findViewById(R.id.toolbar_title);

        mToolbar.setTitle("");
        setSupportActionBar(mToolbar);
        mTitle.setText(R.string.chat_newgroup_add_members);
        mToolbar.setNavigationIcon(R.drawable.return_btn);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Expects the starting intent to carry an extras bundle; getString yields null for any missing
     * key.
     */
    private void initTransferData() {

        Bundle bundle = getIntent().getExtras();
        groupName = bundle.getString("groupName");
        groupHeadUrl = bundle.getString("groupHeadUrl");
    }


    /**
     * Binds the views used later; the add button routes to onClick.
     */
    private void initView() {

        mAddGroupBtn = (Button) findViewById(R.id.add_group_member);
        mAddGroupBtn.setOnClickListener(ChatNewGroupCreateActivity.this);
        mListViewContact = (ManageListView) findViewById(R.id.lv_groupmembers);
        pbGroupCreate = (ProgressBar) findViewById(R.id.pb_groupcreate);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {

            // Sends the current selection as "contactList" with transferCode 10. The request code
            // 10 must match the case in onActivityResult, or the result is ignored.
            case R.id.add_group_member:
                Intent intent = new Intent();
                intent.setClass(ChatNewGroupCreateActivity.this, CloudAddressListActivity.class);
                Bundle bundle = new Bundle();
                bundle.putParcelableArrayList("contactList", (ArrayList<? extends Parcelable>) contactList);
                bundle.putInt("transferCode", 10);
                intent.putExtras(bundle);
                startActivityForResult(intent, 10);
                break;
            default:
                break;
        }
    }


    @Override
    protected int getContentViewId() {
        return R.layout.activity_chat_newgroup_create;
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The create item starts disabled; onActivityResult and delete clicks enable it only when
        // contactList is non-empty.
        getMenuInflater().inflate(R.menu.actionbar_newgroup_create_item, menu);
        createItem = menu.findItem(R.id.create);
        createItem.setEnabled(false);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true only for the create item, which it consumes even when it just shows a
        // toast; any other item returns false.
        boolean result = false;
        switch (item.getItemId()) {
            case R.id.create:
                if (!contactList.isEmpty()) {
                    // The current user's id comes first, followed by each chosen contact. With 49
                    // contacts chosen there are 50 ids, which is allowed; with 50 chosen there are
                    // 51, which is rejected.
                    final List<String> memberJids = new ArrayList<>();
                    memberJids.add(SGWConnectionManager.getCurrentUserId());
                    for (SGWUser memberUser : contactList) {
                        memberJids.add(memberUser.getUserId());
                    }
                    if (memberJids.size() > 50) {
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.group_create_members_lots), Toast.LENGTH_SHORT).show();
                    } else {
                        pbGroupCreate.setVisibility(View.VISIBLE);
                        dialog = ProgressDialog.show(ChatNewGroupCreateActivity.this, null,
                                "群组创建中......");
                        // On success, the discussion id becomes the group id for the rest of the
                        // chain. The dialog stays up, to be dismissed by uploadHeader or
                        // createGroup.
                        RongIMClient.getInstance().createDiscussion(groupName, memberJids, new RongIMClient.CreateDiscussionCallback() {
                            @Override
                            public void onSuccess(final String discussionId) {
                                uploadHeader(discussionId, memberJids);
                            }

                            @Override
                            public void onError(final RongIMClient.ErrorCode errorCode) {
                                dialog.dismiss();
                                pbGroupCreate.setVisibility(View.GONE);
                                Toast.makeText(getApplicationContext(), R.string.group_create_fail, Toast.LENGTH_LONG).show();
                            }
                        });
                    }

                } else {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.group_create_no_members_tips), Toast.LENGTH_SHORT).show();
                }
                result = true;
                break;
        }
        return result;
    }

    /**
     * Posts groupId, name, headPic (an empty string when there is no head image), the member ids
     * and the login token as JSON to the server's create-group URL. It parses the reply into a Map
     * off the main thread.
     */
    private void createGroup(final String groupId, final String name, final String headPic, final List<String> members) {
        addAsyncTask(new SafeAsyncTask<String, Void, Map<?, ?>>() {
            @Override
            protected Map<?, ?> doInBackground(String... params) throws Exception {
                Map<String, Object> paramMap = new HashMap<>();
                paramMap.put("groupId", groupId);
                paramMap.put("name", name);
                paramMap.put("headPic", headPic);
                paramMap.put("members", members);
                paramMap.put("token", SGWConnectionManager.getLoginInfo().getToken());
                String result = SGWHTTPUtil.postJSON(SGWChat.getWebUrlProvider().getCreateGroupUrl(), paramMap);
                return SGWJSONUtil.json2Obj(result, Map.class);
            }

            @Override
            protected void onSuccess(Map<?, ?> map) throws Exception {
                super.onSuccess(map);
                // The dialog is dismissed before the result code is read, so it closes on both
                // success and failure.
                dialog.dismiss();
                // Only resultCode "0" counts as success: the user is taken into the new group chat
                // and this screen closes. Other codes hide the progress bar and show a failure
                // message.
                String resultCode = (String) map.get("resultCode");
                if (resultCode.equals("0")) {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.group_create_success), Toast.LENGTH_SHORT).show();
                    pbGroupCreate.setVisibility(View.GONE);
                    Intent intent = new Intent(ChatNewGroupCreateActivity.this, ChattingActivity.class);
                    Bundle bundle = new Bundle();
                    // The group id goes under "userJid", together with the GROUPCHAT chat type, so
                    // the chat screen opens as a group conversation.
                    bundle.putString("userJid", groupId);
                    bundle.putString("chatType", SGWMessage.ChatType.GROUPCHAT.getName());
                    bundle.putString("GroupChatName", groupName);
                    bundle.putString("from", ChatNewGroupCreateActivity.class.getSimpleName());
                    intent.putExtras(bundle);
                    startActivity(intent);
                    finish();
                } else {
                    pbGroupCreate.setVisibility(View.GONE);
                    Toast.makeText(getApplicationContext(), R.string.group_create_fail, Toast.LENGTH_LONG).show();
                }
            }

            @Override
            protected void onException(Exception e) {
                super.onException(e);
                dialog.dismiss();
                pbGroupCreate.setVisibility(View.GONE);
                Toast.makeText(getApplicationContext(), R.string.group_create_fail, Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public void onListViewItemClick(final int position, int which) {
        switch (which) {

            case R.id.btn_deletecontact:

                // The clicked user's index in list is found by id, and both flag maps are cleared
                // there.
                for (int j = 0; j < list.size(); j++) {
                    if (mChatGroupContactsAdapter.mContactsList.get(position).getUserId().equals(list.get(j).getUserId())) {
                        mChatGroupContactsAdapter.isSelected.put(j, false);
                        contactChoseFlgList.put(j, false);
                    }
                }

                // The element at the clicked row position is removed, with row positions taken to
                // follow contactList's order.
                for (int i = 0; i < contactList.size(); i++) {
                    if (mChatGroupContactsAdapter.mContactsList.get(position).getUserId().equals(contactList.get(i).getUserId())) {
                        contactList.remove(position);
                    }
                }


                // The search list is rebuilt only when it holds entries; otherwise the view falls
                // back to the full selection.
                if (searchContactList != null && searchContactList.size() != 0) {
                    for (int i = 0; i < searchContactList.size(); i++) {
                        if (mChatGroupContactsAdapter.mContactsList.get(position).getUserId().equals(searchContactList.get(i).getUserId())) {
                            searchContactList.remove(position);
                        }
                    }
                    mChatGroupContactsAdapter = new ChatGroupContactAdapter(ChatNewGroupCreateActivity.this, searchContactList, ChatNewGroupCreateActivity.this);
                    mChatGroupContactsAdapter.setItemDifferenceFlg("newGroupCreate");
                    mListViewContact.setAdapter(mChatGroupContactsAdapter);

                } else {
                    mChatGroupContactsAdapter = new ChatGroupContactAdapter(ChatNewGroupCreateActivity.this, contactList, ChatNewGroupCreateActivity.this);
                    mChatGroupContactsAdapter.setItemDifferenceFlg("newGroupCreate");
                    mListViewContact.setAdapter(mChatGroupContactsAdapter);

                }


                // Keeps the create item usable only while at least one member is chosen.
                if (!contactList.isEmpty()) {
                    createItem.setEnabled(true);
                } else {
                    createItem.setEnabled(false);
                }

                break;


            default:
                break;

        }

    }

    /**
     * 接收选中的返回结果
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result other than RESULT_CANCELED is handled, and the intent is then expected to
        // carry "contackChoseList".
        if (resultCode != RESULT_CANCELED) {

            switch (requestCode) {
                case 10:

                    // Replaces the whole selection with the picker's list rather than merging it
                    // into the current one. Each returned contact found in list by user id is
                    // marked chosen in both maps.
                    contactList = (List<SGWUser>) data.getSerializableExtra("contackChoseList");
                    for (int i = 0; i < contactList.size(); i++) {
                        for (int j = 0; j < list.size(); j++) {
                            if (contactList.get(i).getUserId().equals(list.get(j).getUserId())) {
                                mChatGroupContactsAdapter.isSelected.put(j, true);
                                contactChoseFlgList.put(j, true);
                            }
                        }
                    }
                    // The view is rebuilt over the new selection, with the same item flag as in
                    // doOnCreate.
                    mChatGroupContactsAdapter = new ChatGroupContactAdapter(ChatNewGroupCreateActivity.this, contactList, ChatNewGroupCreateActivity.this);
                    mChatGroupContactsAdapter.setItemDifferenceFlg("newGroupCreate");
                    mListViewContact.setAdapter(mChatGroupContactsAdapter);

                    if (!contactList.isEmpty()) {
                        createItem.setEnabled(true);
                    } else {
                        createItem.setEnabled(false);
                    }
                    break;
            }
        }
    }

    /**
     * Long clicks on list rows do nothing on this screen.
     */
    @Override
    public void onListViewItemLongClick(int position, int which) {

    }

    /**
     * With a head path, uploads that file as the group portrait in the background, and the
     * returned path becomes headPic for createGroup. A null path or an exception ends the chain as
     * a failure. Without a head path it goes straight to createGroup with an empty headPic.
     */
    private void uploadHeader(final String groupJid, final List<String> members) {
        if (groupHeadUrl != null) {
            final File groupHeadFile = new File(groupHeadUrl);
            addAsyncTask(new SafeAsyncTask<Void, Void, String>() {
                @Override
                protected String doInBackground(Void... voids) throws Exception {
                    return SGWPortraitManager.getInstance().setGroupPortait(groupJid, groupHeadFile, SGWPortraitManager.PortraitType.group);
                }

                @Override
                protected void onSuccess(String path) throws Exception {
                    if (path != null) {
                        createGroup(groupJid, groupName, path, members);
                    } else {
                        dialog.dismiss();
                        pbGroupCreate.setVisibility(View.GONE);
                        Toast.makeText(getApplicationContext(), R.string.group_create_fail, Toast.LENGTH_LONG).show();
                    }
                }

                @Override
                protected void onException(Exception e) {
                    super.onException(e);
                    dialog.dismiss();
                    pbGroupCreate.setVisibility(View.GONE);
                    Toast.makeText(getApplicationContext(), R.string.group_create_fail, Toast.LENGTH_LONG).show();
                }
            });
        } else {
            createGroup(groupJid, groupName, "", members);
        }

    }
}
