/*
 * Lets the user pick contacts from the locally stored contact list, either to hand them back to
 * the new-group screen (transferCode 10) or to add them to an existing group (any other code).
 * doOnCreate loads the contacts, drops those for which getMyBackInfo returns something, and builds
 * contactChoseFlgList, keyed by index in contactList; the adapter's isSelected map is keyed by the
 * rows currently shown. Searching swaps in an adapter over a filtered list and copies flags across
 * by user id. Clearing the search rebuilds the full adapter from contactChoseFlgList. The done
 * menu item gathers the flagged contacts and either returns them or pushes them to the discussion
 * and the group server before finishing.
 */
package com.lanravan.xzh.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanravan.xzh.R;
import com.lanravan.xzh.adapter.ChatGroupContactAdapter;
import com.lanravan.xzh.chat.SGWChat;
import com.lanravan.xzh.chat.SGWChatDB;
import com.lanravan.xzh.chat.SGWConnectionManager;
import com.lanravan.xzh.chat.SGWContactManager;
import com.lanravan.xzh.chat.SGWGroupChatManager;
import com.lanravan.xzh.chat.bean.SGWUser;
import com.lanravan.xzh.chat.util.SGWCharacterParser;
import com.lanravan.xzh.chat.util.SGWHTTPUtil;
import com.lanravan.xzh.chat.util.SGWJSONUtil;
import com.lanravan.xzh.common.SafeAsyncTask;
import com.lanravan.xzh.control.SideBar;
import com.lanravan.xzh.utils.StringUtil;

import io.rong.imlib.RongIMClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jivesoftware.smack.SmackException;

public class ChatNewGroupAddMembersActivity extends
        BaseActivity implements View.OnClickListener {

    private Toolbar mToolbar;
    private TextView mTitle;

    private SideBar mSideBar;
    private EditText mEditTextContactSearch;
    private ListView mListViewContact;
    private ChatGroupContactAdapter mChatGroupContactsAdapter;
    /**
     * Contacts that can be picked; its indices are the keys of contactChoseFlgList.
     */
    private List<SGWUser> contactList;
    /**
     * Filled by the search task's background step and read again in its onSuccess.
     */
    private List<SGWUser> searchContactList;
    /**
     * Users passed in under the "contactList" extra; for an existing group their count also counts
     * toward the 50-member limit.
     */
    private List<SGWUser> transferContactList;
    /**
     * Selection state that outlives adapter rebuilds: true means the contact at that index in
     * contactList is chosen.
     */
    private HashMap<Integer, Boolean> contactChoseFlgList;

    /**
     * 10 means the caller is the new-group screen; anything else goes down the existing-group
     * path.
     */
    private int transferCode;

    /**
     * Set in onCreateOptionsMenu; its title shows how many contacts are selected.
     */
    private MenuItem doneItem;

    @Override
    protected void doOnCreate(Bundle savedInstanceState) {
        initToolbar();
        initView();
        // Must run before the transferCode checks below, which read the field it sets.
        initTransferData();

        contactList = SGWContactManager.getInstance().getContactsFromLocal();
        // After a removal, i-- makes the loop look at slot i again, because the next contact has
        // shifted into it. With five contacts, removing index 2 moves the old index 3 to 2, and
        // that is checked next.
        for (int i = 0; i < contactList.size(); i++) {
            if (!SGWChatDB.getInstance().getMyBackInfo(contactList.get(i).getUserId())
                    .isEmpty()) {
                contactList.remove(i);
                i--;
            }
        }

        // 生成动态数组，并且转入数据
        contactChoseFlgList = new HashMap<>();
        // Every remaining contact starts unselected, with keys 0 to size-1.
        for(int i = 0; i< contactList.size(); i++){
            contactChoseFlgList.put(i, false);
        }

        mChatGroupContactsAdapter = new ChatGroupContactAdapter(this,
                contactList, null);
        mChatGroupContactsAdapter.setItemDifferenceFlg("AddMembersItem");

        // Contacts already chosen on the new-group screen are preselected. They are matched by
        // user id, and both the adapter map and contactChoseFlgList are set, so the view and the
        // done list agree.
        if (10 == transferCode) {
            transferContactList = (List<SGWUser>) getIntent()
                    .getSerializableExtra("contactList");

            // 信息设置
            for (int i = 0; i < transferContactList.size(); i++) {
                for (int j = 0; j < contactList.size(); j++) {
                    if (transferContactList.get(i).getUserId()
                            .equals(contactList.get(j).getUserId())) {
                        mChatGroupContactsAdapter.isSelected.put(j, true);
                        contactChoseFlgList.put(j, true);
                    }
                }
            }
        } else if (11 == transferCode) {
            transferContactList = (List<SGWUser>) getIntent()
                    .getSerializableExtra("contactList");

            for (int i = 0; i < transferContactList.size(); i++) {
                for (int j = 0; j < contactList.size(); j++) {
                    if (transferContactList.get(i).getUserId()
                            .equals(contactList.get(j).getUserId())) {
                        // 含有的成员移除显示的列表
                        contactList.remove(j);
                    }
                }
            }
        }
        mListViewContact.setAdapter(mChatGroupContactsAdapter);
        mSideBar.setVisibility(View.VISIBLE);
    }

    /**
     * The title is shown in a separate TextView, so the toolbar's own title is blanked. The
     * navigation icon finishes without setting a result.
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
     * Wires the letter sidebar, the search box and row taps. The adapter does not exist yet and is
     * read only when these listeners fire.
     */
    private void initView() {
        TextView dialog = (TextView) findViewById(R.id.sidebar_dialog);
        mSideBar = (SideBar) findViewById(R.id.sidebar);
        mSideBar.setTextView(dialog);
        mSideBar.setOnTouchingLetterChangedListener(
                touchingLetterChangedListener);
        mSideBar.setVisibility(View.VISIBLE);

        mEditTextContactSearch = (EditText) findViewById(R.id.et_contactsearch);
        mEditTextContactSearch.addTextChangedListener(tbxTextChanged);

        mListViewContact = (ListView) findViewById(R.id.lv_groupmembers);

        mListViewContact.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // Flips the shown checkbox state for the tapped row of whichever adapter is
                // current, full or filtered.
                if (!mChatGroupContactsAdapter.isSelected.get(position)) {
                    mChatGroupContactsAdapter.isSelected.put(position, true);
                } else {
                    mChatGroupContactsAdapter.isSelected.put(position, false);
                }

                // 取得选中的成员下标
                for (int j = 0; j < contactList.size(); j++) {
                    if (mChatGroupContactsAdapter.mContactsList.get(position)
                            .getUserId().equals(contactList.get(j).getUserId())) {

                        if(contactChoseFlgList.get(j)){
                            contactChoseFlgList.put(j, false);
                        }else{
                            contactChoseFlgList.put(j, true);
                        }
                    }
                }

                // 取得选中的成员数
                int doneCount = 0;
                for (int i = 0; i < contactList.size(); i++) {
                    if (contactChoseFlgList.get(i)) {
                        doneCount += 1;
                    }
                }
                doneItem.setTitle(getResources().getString(
                        R.string.chat_group_add_members_done)
                        + "(" + String.valueOf(doneCount) + ")");

                // Redraws the rows so the changed checkbox state shows.
                mChatGroupContactsAdapter.notifyDataSetChanged();
            }
        });
    }

    private void initTransferData() {
        // Expects the intent to carry extras; the code is read with getInt, so a missing key gives
        // 0.
        transferCode = getIntent().getExtras().getInt("transferCode");
    }


    @Override
    protected int getContentViewId() {
        return R.layout.activity_chat_newgroup_add_members;
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.actionbar_newgroup_add_members_item,
                menu);

        doneItem = menu.findItem(R.id.done);

        // This reads the adapter built in doOnCreate, so any preselected contacts from code 10
        // show at once, for example "(3)". An empty map leaves the plain title.
        if (mChatGroupContactsAdapter.isSelected.size() != 0) {
            int doneCount = 0;
            for (int i = 0; i < mChatGroupContactsAdapter.isSelected.size(); i++) {
                if (mChatGroupContactsAdapter.isSelected.get(i)) {
                    doneCount += 1;
                }
            }
            doneItem.setTitle(getResources().getString(
                    R.string.chat_group_add_members_done)
                    + "("
                    + String.valueOf(doneCount) + ")");
        } else {
            doneItem.setTitle(getResources().getString(
                    R.string.chat_group_add_members_done));
        }

        return true;
    }

    /**
     * Done collects every contact flagged in contactChoseFlgList, whatever the search box is
     * filtering.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.done:
                List<SGWUser> transferList = new ArrayList<SGWUser>();
                for (int i = 0; i < contactList.size(); i++) {
                    if (contactChoseFlgList.get(i)) {
                        transferList.add(contactList.get(i));
                    }
                }
                if (10 == transferCode) {
                    transferBackNewGroup(transferList);
                } else {
                    transferBackGroupInfo(transferList);
                }
                break;

            default:
                break;
        }
        // The method returns false in every case.
        return false;
    }


    /**
     * Rejects the add when existing members plus new ones go over 50. For example, 45 members plus
     * 6 chosen gives 51, so only the toast shows and nothing is sent.
     */
    private void transferBackGroupInfo(final List<SGWUser> transferList) {
        final String groupJid = getIntent().getExtras().getString("groupJid");

        if (transferContactList.size() + transferList.size() > 50) {
            Toast.makeText(getApplicationContext(),
                    getResources().getString(R.string.group_add_members_lots),
                    Toast.LENGTH_SHORT).show();
        } else {
            // 群组添加成员
            List<String> userIdList = new ArrayList<String>();
            for (SGWUser user : transferList) {
                userIdList.add(user.getUserId());
            }

            //融云，添加成员
            final List<String> addMembers = userIdList;
            // The discussion on the RongIM side is changed first, and the group server is called
            // only from onSuccess. onError shows a system error toast, and the user stays on
            // this screen.
            RongIMClient.getInstance().addMemberToDiscussion(groupJid, userIdList, new RongIMClient.OperationCallback() {
                @Override
                public void onError(RongIMClient.ErrorCode errorCode) {
                    Toast.makeText(getApplicationContext(), R.string.resultCode_1001111,
                            Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onSuccess() {
                    updateGroup(groupJid, addMembers, transferList);
                }
            });
        }
    }

    /**
     * Posts the token, the group id, an empty name, the added ids and an empty delete list to the
     * update-group URL on a background thread, then parses the reply into a Map.
     */
    private void updateGroup(final String groupId, final List<String> addMembers,
                             final List<SGWUser> transferList) {
        addAsyncTask(new SafeAsyncTask<String, Void, Map<?, ?>>() {
            @Override
            protected Map<?, ?> doInBackground(String... params) throws Exception {
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("token", SGWConnectionManager.getLoginInfo().getToken());
                map.put("groupId", groupId);
                map.put("name","");
                map.put("addMembers", addMembers);
                map.put("delMembers", new ArrayList<String>());
                String jsonStr = SGWHTTPUtil.postJSON(SGWChat.getWebUrlProvider().getUpdateGroupInfo(), map);
                return SGWJSONUtil.json2Obj(jsonStr, Map.class);
            }

            @Override
            protected void onException(Exception e) {
                super.onException(e);
            }

            @Override
            protected void onSuccess(Map<?, ?> map) throws Exception {
                super.onSuccess(map);
                // Only resultCode "0" goes on to the invite. Any other code leaves the activity
                // open with no result set.
                String returnCode = (String) map.get("resultCode");
                if (returnCode.equals("0")) {
                    try {
                        // The Smack group chat invite comes before setResult and finish. A
                        // NotConnectedException is printed and the screen stays open.
                        SGWGroupChatManager.getInstance().inviteToGroupChat(groupId, transferList);
                        // 回传群聊信息页面
                        Intent intent = new Intent();
                        intent.setClass(ChatNewGroupAddMembersActivity.this,
                                ChatGroupInfoActivity.class);
                        // Result code 11 is what the group info screen gets back for a completed
                        // add.
                        setResult(11, intent);

                        finish();
                    } catch (SmackException.NotConnectedException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }


    /**
     * Returns the chosen contacts under the key "contackChoseList" with result code 10. The
     * ArrayList cast holds because onOptionsItemSelected always builds an ArrayList.
     */
    private void transferBackNewGroup(List<SGWUser> transferList) {
        Intent intent = new Intent();
        intent.setClass(this, ChatNewGroupCreateActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("contackChoseList",
                (ArrayList) transferList);
        intent.putExtras(bundle);
        setResult(10, intent);

        finish();
    }

    /**
     * Back sets RESULT_CANCELED only in the new-group case, then finishes. It returns true so the
     * default back handling does not also run, while other keys fall through to the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (10 == transferCode) {
                    Intent intent = new Intent(
                            ChatNewGroupAddMembersActivity.this,
                            ChatNewGroupCreateActivity.class);
                    setResult(RESULT_CANCELED, intent);

                }
                this.finish();
                break;
            default:
                result = super.onKeyDown(keyCode, event);
                break;
        }
        return result;
    }

    /**
     * Jumps the list to the first contact under the touched letter. An index of -1 means no
     * section matched, and the list does not move.
     */
    private SideBar.OnTouchingLetterChangedListener touchingLetterChangedListener = new SideBar.OnTouchingLetterChangedListener() {

        @Override
        public void onTouchingLetterChanged(String s) {
            int position = mChatGroupContactsAdapter.getPositionForSection(s
                    .charAt(0));
            if (position == 0) {
                mListViewContact.setSelection(0);
            } else {
                if (position != -1) {
                    mListViewContact.setSelection(position);
                }
            }
        }
    };

    private TextWatcher tbxTextChanged = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        // A non-empty trimmed query starts a search. An empty one rebuilds the full-list adapter
        // and restores each row's flag from contactChoseFlgList by the same index.
        @Override
        public void afterTextChanged(Editable s) {
            String searchStr = mEditTextContactSearch.getText().toString()
                    .trim();

            if (!StringUtil.isEmpty(searchStr)) {
                search(searchStr);
            } else {
                mChatGroupContactsAdapter = new ChatGroupContactAdapter(
                        ChatNewGroupAddMembersActivity.this, contactList, null);
                mChatGroupContactsAdapter.setItemDifferenceFlg("AddMembersItem");

                for (int i = 0; i < contactList.size(); i++) {
                    mChatGroupContactsAdapter.isSelected.put(i, contactChoseFlgList.get(i));
                }

                mListViewContact.setAdapter(mChatGroupContactsAdapter);
            }
        }
    };

    /**
     * Filters contactList on a background thread, keeping a contact when its name or its
     * SGWCharacterParser spelling contains the query. The match is a case-sensitive substring
     * test. The result also lands in searchContactList, which onSuccess reads.
     */
    private void search(final String searchStr) {
        addAsyncTask(new SafeAsyncTask<String, Void, List<SGWUser>>() {

            @Override
            protected List<SGWUser> doInBackground(String... params)
                    throws Exception {
                List<SGWUser> list = new ArrayList<SGWUser>();

                for (SGWUser contact : contactList) {
                    if (contact.getName().contains(params[0])) {
                        list.add(contact);
                    } else if (SGWCharacterParser.getSpelling(contact.getName())
                            .contains(params[0])) {
                        list.add(contact);
                    }
                }

                return list;
            }

            @Override
            protected void onSuccess(List<SGWUser> t) throws Exception {
                if (!searchStr.equals(mEditTextContactSearch.getText().toString().trim())) {
                    return;
                }
                searchContactList = t;
                // No match still installs an adapter over the empty list, so the previous rows are
                // cleared.
                if (searchContactList == null || searchContactList.size() == 0) {
                    mChatGroupContactsAdapter = new ChatGroupContactAdapter(
                            ChatNewGroupAddMembersActivity.this,
                            searchContactList, null);
                    mChatGroupContactsAdapter.setItemDifferenceFlg("AddMembersItem");
                    mListViewContact.setAdapter(mChatGroupContactsAdapter);
                } else {
                    mChatGroupContactsAdapter = new ChatGroupContactAdapter(
                            ChatNewGroupAddMembersActivity.this,
                            searchContactList, null);
                    mChatGroupContactsAdapter.setItemDifferenceFlg("AddMembersItem");

                    // 信息设置
                    for (int i = 0; i < searchContactList.size(); i++) {
                        for (int j = 0; j < contactList.size(); j++) {
                            if (searchContactList.get(i).getUserId()
                                    .equals(contactList.get(j).getUserId())) {
                                mChatGroupContactsAdapter.isSelected.put(i, contactChoseFlgList.get(j));
                            }
                        }
                    }

                    mListViewContact.setAdapter(mChatGroupContactsAdapter);
                }
            }
        }, searchStr);
    }

}
