/*
 * Shows and manages one group chat: its portrait, name, creation time and member list, with
 * actions to rename the group, add or remove members, and quit or dissolve it. The group id and
 * name arrive in the launching intent, and local group and member data are read from the chat
 * database and managers. Every change first goes through RongIMClient; only when that succeeds is
 * the server updated by an async JSON post, and only a "0" resultCode from the server changes
 * local data or the screen. Results from the member picker, camera, gallery and crop screens come
 * back through onActivityResult, keyed by request code. Leaving by the toolbar arrow or the back
 * key returns result code 4 with the current group name and id.
 */
package com.lanravan.xzh.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.v7.widget.Toolbar;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanravan.xzh.R;
import com.lanravan.xzh.adapter.ChatGroupMembersAdapter;
import com.lanravan.xzh.chat.SGWChat;
import com.lanravan.xzh.chat.SGWChatDB;
import com.lanravan.xzh.chat.SGWChatManager;
import com.lanravan.xzh.chat.SGWConnectionManager;
import com.lanravan.xzh.chat.SGWGroupChatManager;
import com.lanravan.xzh.chat.SGWPortraitManager;
import com.lanravan.xzh.chat.bean.SGWGroupChat;
import com.lanravan.xzh.chat.bean.SGWMessage;
import com.lanravan.xzh.chat.bean.SGWUser;
import com.lanravan.xzh.utils.DateUtil;
import com.lanravan.xzh.chat.util.SGWHTTPUtil;
import com.lanravan.xzh.chat.util.SGWImageUtil;
import com.lanravan.xzh.chat.util.SGWJSONUtil;
import com.lanravan.xzh.common.SafeAsyncTask;

import io.rong.imlib.RongIMClient;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * The fields below are shared by the dialogs, async callbacks and activity results, so they must
 * be set up in doOnCreate before any of those can fire.
 */
public class ChatGroupInfoActivity extends BaseChatActivity implements View.OnClickListener {
    /**
     * Taken from the "groupJid" intent extra; it is the key for every database lookup,
     * RongIMClient call and server request on this screen.
     */
    private String groupJid;//群组jid
    /**
     * Starts as the "groupName" intent extra, is replaced after a rename or a name-change event,
     * and is sent back to the caller on exit.
     */
    private String groupName;//群组名字
    private Toolbar mToolbar;
    private TextView mTitle;
    private ImageView mImageViewGroupHead;//组头像

    private TextView mTextViewGroupName;//组名字
    private TextView mTextViewGroupDesc;//组描述信息
    private ListView mListViewGroupMembers;//组成员列表
    private TextView mTextViewGroupCount;//组成员数量
    /**
     * Members loaded from the database with the current user removed; list rows index into it, so
     * a row position is also an index here.
     */
    private List<SGWUser> groupMembersList;
    /**
     * Owner id from the local group record; it stays null when no record is found, and then the
     * current user never counts as owner in the checks below.
     */
    private String groupOwnerUserId;

    private ChatGroupMembersAdapter mAdapter;

    private Button mbtnModifyName;
    private Button mbtnAddMembersDown;
    private Button mbtnQuitGroup;
    private ScrollView mScrollView;

    /**
     * Set by the camera and gallery branches and read again when their results come back, so it
     * carries state across the trip to the other activity.
     */
    private Uri imageUri;
    private File file;

    /**
     * Created with the activity on the UI thread, so work posted to it runs on that thread.
     */
    private Handler handler = new Handler();

    /**
     * The toolbar title is blanked so that only the custom title view shows text; the navigation
     * arrow leaves with the same result the back key gives.
     */
    private void initToolbar() {
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mTitle = (TextView) findViewById(R.id.toolbar_title);
        mToolbar.setTitle("");
        setSupportActionBar(mToolbar);
        mTitle.setText(R.string.group_info);
        mToolbar.setNavigationIcon(R.drawable.return_btn);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent msgIntent = new Intent(ChatGroupInfoActivity.this,
                        ChattingActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("GroupChatName", groupName);
                bundle.putString("userJid", groupJid);
                bundle.putString("chatType", SGWMessage.ChatType.GROUPCHAT.getName());
                msgIntent.putExtras(bundle);
                // Result code 4 carries the possibly renamed group name back to the caller,
                // together with the id and group chat type.
                setResult(4, msgIntent);
                finish();
            }
        });
    }

    @Override
    protected void doOnCreate(Bundle savedInstanceState) {
        // Order matters: the intent data must be read before any lookup by groupJid, and initView
        // must run before displayGroupMemebers, which fills views that initView finds.
        super.doOnCreate(savedInstanceState);
        initToolbar();
        initTransferData();
        // The owner id must be known before the adapter is built, because the adapter receives it
        // when the member list is shown.
        SGWGroupChat groupChat = SGWChatDB.getInstance().getGroupChat(groupJid);
        if ( groupChat != null ) {
            groupOwnerUserId = groupChat.getOwnerJid();
        }
        initView();
        displayGroupMemebers();
    }

    /**
     * Called on a name change for any group; the label is changed only when the event's group id
     * matches this screen's group.
     */
    @Override
    protected void doAfterGroupNameModifiedReceived(final String groupJid, final String groupName) {
        super.doAfterGroupNameModifiedReceived(groupJid, groupName);
        if (this.groupJid.equals(groupJid)) {
            this.groupName = groupName;
        }
        // The label update is posted to the UI-thread handler so the view is touched only on that
        // thread.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (ChatGroupInfoActivity.this.groupJid.equals(groupJid)) {
                    mTextViewGroupName.setText(groupName);
                }
            }
        });
    }

    /**
     * Reloads members from the database and rebuilds the adapter from scratch; it is called at
     * start and again when the add-members screen returns.
     */
    private void displayGroupMemebers() {
        groupMembersList = new ArrayList<SGWUser>();
        groupMembersList = SGWChatDB.getInstance().getGroupMembers(groupJid);
        //要从member list中把自己去掉显示出来        
        mTextViewGroupCount.setText(String.valueOf(groupMembersList.size()) + "/50");
        // Drops only the first entry whose user id equals the current user, and stops there
        // because removing an item shifts the indexes of the ones after it.
        for (int i = 0; i < groupMembersList.size(); i++) {
            if (groupMembersList.get(i).getUserId().equals(SGWConnectionManager.getCurrentUserId())) {
                groupMembersList.remove(i);
                break;
            }

        }
        // A new adapter is created on every reload rather than refreshing the old one.
        mAdapter = new ChatGroupMembersAdapter(this, groupMembersList, groupOwnerUserId);
        mListViewGroupMembers.setAdapter(mAdapter);
        // The list sits inside a ScrollView, so its height is set by hand to fit all rows.
        setListViewHeightBasedOnChildren(mListViewGroupMembers);
    }

    /**
     * Finds the views and wires the listeners; it must run before displayGroupMemebers, which uses
     * the count label and the list view set here.
     */
    private void initView() {
        mbtnAddMembersDown = (Button) findViewById(R.id.btn_addcontactdown);
        mbtnAddMembersDown.setOnClickListener(this);
        mbtnModifyName = (Button) findViewById(R.id.btn_modifyname);
        mbtnModifyName.setOnClickListener(this);
        mbtnQuitGroup = (Button) findViewById(R.id.btn_quitgroup);
        mbtnQuitGroup.setOnClickListener(this);
        mImageViewGroupHead = (ImageView) findViewById(R.id.img_group_head);
        // Shows the cached group portrait, with the default group icon as the fallback drawable.
        mImageViewGroupHead.setImageBitmap(
                SGWPortraitManager.getInstance().getCachedPortrait(
                        groupJid,
                        getResources(),
                        R.drawable.cab_list_ico_group,
                        SGWPortraitManager.PortraitType.group)
        );
        mImageViewGroupHead.setOnClickListener(this);
        mTextViewGroupName = (TextView) findViewById(R.id.txt_group_name);
        mTextViewGroupName.setText(groupName);
        mTextViewGroupDesc = (TextView) findViewById(R.id.txt_group_desc);
        // The creation time comes from SGWChatManager's group record, not from the database record
        // read in doOnCreate.
        SGWGroupChat groupChat = SGWChatManager.getInstance().getGroupChat(groupJid);
        // The description reads "created at" followed by the creation time formatted by
        // DateUtil.
        mTextViewGroupDesc.setText("群组创建于" + DateUtil.long2yyyyMMddHHmmss(groupChat.getGroupCreateTime()));
        mTextViewGroupCount = (TextView) findViewById(R.id.txt_memberscount);
        mListViewGroupMembers = (ListView) findViewById(R.id.lv_groupmembers);
        mListViewGroupMembers.setOnItemLongClickListener(listViewItemLongClickListener);
        mListViewGroupMembers.setOnItemClickListener(itemClickListener);
        mScrollView = (ScrollView) findViewById(R.id.sl_groupinfo);
        // Posted so that the scroll to the top runs after the current setup, once the list's new
        // height is in place.
        mScrollView.post(new Runnable(){   
            @Override
            public void run() {   
                mScrollView.fullScroll(ScrollView.FOCUS_UP);   
            }       
        });
    }

    /**
     * Needs both "groupJid" and "groupName" in the launching intent's extras.
     */
    private void initTransferData() {
        Bundle bundle = this.getIntent().getExtras();
        groupJid = bundle.getString("groupJid");
        groupName = bundle.getString("groupName");
    }

    @Override
    public void onClick(View v) {
        // Dispatches the buttons registered in initView by view id.
        switch (v.getId()) {
            case R.id.btn_modifyname: {
                modifyGroupName();
                break;
            }
            case R.id.btn_addcontactdown: {
                Intent addMembersIntent = new Intent();
                addMembersIntent.setClass(ChatGroupInfoActivity.this, CloudAddressListActivity.class);
                Bundle addMembersBundle = new Bundle();
                addMembersBundle.putInt("transferCode", 11);
                addMembersBundle.putString("groupJid", groupJid);
                // Sends the current members, without the current user, so the picker knows who is
                // already in the group.
                addMembersBundle.putParcelableArrayList("contactList", (ArrayList<? extends Parcelable>) groupMembersList);
                addMembersIntent.putExtras(addMembersBundle);
                // Request code 11 brings control back to onActivityResult, which reloads the
                // member list.
                startActivityForResult(addMembersIntent, 11);
                break;
            }
            case R.id.btn_quitgroup: {
                deleteOrQuitGroup();
                break;
            }
        }
    }

    /**
     * Dissolves the group on the server; used only when the current user is the owner and the
     * RongIMClient quit has already succeeded.
     */
    public void deleteGroup() {
        addAsyncTask(new SafeAsyncTask<String, Void, Map<?, ?>>() {
            @Override
            protected Map<?, ?> doInBackground(String... params) throws Exception {
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("groupId", groupJid);
                map.put("token", SGWConnectionManager.getLoginInfo().getToken());
                // Posts the group id and the login token as JSON and turns the response into a
                // Map.
                String response = SGWHTTPUtil.postJSON(SGWChat.getWebUrlProvider().getDelGroupUrl(), map);
                return SGWJSONUtil.json2Obj(response, Map.class);
            }

            @Override
            protected void onSuccess(Map<?, ?> t) throws Exception {
                // resultCode is compared as the string "0"; any other value leaves local data and
                // the screen as they are.
                if (((String) t.get("resultCode")).equals("0")) {
                    // Local cleanup runs in this order: messages, then the conversation entry,
                    // then the group record, then its member rows.
                    SGWChatManager.getInstance().removeAllMessages(groupJid);
                    SGWGroupChatManager.getInstance().removeOneConversation(groupJid);
                    SGWGroupChatManager.getInstance().deleteGroup(groupJid);
                    SGWChatDB.getInstance().ClearGroupMembers(groupJid);
                    Intent intent = new Intent(ChatGroupInfoActivity.this, NewsMainActivity.class);
                    // CLEAR_TOP takes the user back to an existing main screen and clears this
                    // group screen and any chat screens above it.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    finish();
                }
            }

            // The override is empty, so a failed request shows nothing and changes nothing
            // locally.
            @Override
            protected void onException(Exception e) {
            }
        }, new String[0]);
    }

    /**
     * Sends a group update to the server. type picks what happens after success: 1 applies the new
     * name, 2 removes the group locally after the user quits, and 4 removes the member in delMembers
     * from the list. name is used only for type 1; position is not used.
     */
    private void updateGroup(final int type, final List<String> delMembers, final String name, final int position) {
        addAsyncTask(new SafeAsyncTask<String, Void, Map<?, ?>>() {
            @Override
            protected Map<?, ?> doInBackground(String... params) throws Exception {
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("token", SGWConnectionManager.getLoginInfo().getToken());
                map.put("groupId", groupJid);
                // Callers that are not renaming pass an empty name.
                map.put("name", name);
                // No members are ever added here, so addMembers is always sent as an empty list.
                map.put("addMembers", new ArrayList<String>());
                // A null delMembers is sent as an empty list, which is what a rename passes.
                map.put("delMembers", delMembers == null ? new ArrayList<String>() : delMembers);
                String response = SGWHTTPUtil.postJSON(SGWChat.getWebUrlProvider().getUpdateGroupInfo(), map);
                return SGWJSONUtil.json2Obj(response, Map.class);
            }

            @Override
            protected void onException(Exception e) {
                super.onException(e);
            }

            @Override
            protected void onSuccess(Map<?, ?> t) throws Exception {
                super.onSuccess(t);
                // Nothing changes locally unless the server answers with resultCode "0".
                if (((String) t.get("resultCode")).equals("0")) {

                    // The field and the label are updated together, so a later exit returns the
                    // new name.
                    if (type == 1) {
                        // 修改名称
                        groupName = name;
                        mTextViewGroupName.setText(groupName);
                    } else if (type == 2) {
                        // 删除本地组数据
                        SGWChatManager.getInstance().removeAllMessages(groupJid);
                        SGWGroupChatManager.getInstance().removeOneConversation(groupJid);
                        SGWGroupChatManager.getInstance().deleteGroup(groupJid);
                        SGWChatDB.getInstance().ClearGroupMembers(groupJid);
                        // Same local cleanup and return to the main screen as in deleteGroup, used
                        // when a member who is not the owner quits.
                        Intent intent = new Intent(ChatGroupInfoActivity.this, NewsMainActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        finish();
                    } else if (type == 4) {
                        // The removed member is found by user id at reply time, so earlier
                        // removals that shifted the rows do not matter.
                        for (int i = 0; i < groupMembersList.size(); i++) {
                            if (delMembers.contains(groupMembersList.get(i).getUserId())) {
                                groupMembersList.remove(i);
                                break;
                            }
                        }
                        // The count label is rebuilt from the list size after the removal.
                        mTextViewGroupCount.setText(String.valueOf(groupMembersList.size()) + "/50");
                        // The adapter is given the list again and notified, then the list height
                        // is measured again for the shorter content.
                        mAdapter.setmContactsList(groupMembersList);
                        mAdapter.notifyDataSetChanged();
                        setListViewHeightBasedOnChildren(mListViewGroupMembers);
                        Toast.makeText(getApplicationContext(),
                                "移出成功",
                                Toast.LENGTH_SHORT
                                      ).show();
                    }
                }
            }
        }, new String[0]);
    }

    /**
     * Asks for confirmation, then leaves the discussion through RongIMClient and, only when that
     * succeeds, either dissolves the group (owner) or removes the current user from it on the
     * server (other members).
     */
    private void deleteOrQuitGroup() {
        AlertDialog.Builder alertbBuilder = new AlertDialog.Builder(ChatGroupInfoActivity.this);
        // The message text depends on whether the current user is the owner: the destroy prompt
        // for the owner and the quit prompt for anyone else.
        alertbBuilder.setTitle(getResources().getString(R.string.news_context_select))
                .setMessage(SGWConnectionManager.getCurrentUserId()
                        .equals(groupOwnerUserId) ? getResources()
                        .getString(R.string.chat_group_destroy) : getResources()
                        .getString(R.string.chat_group_quit))
                .setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, int which) {
                        // The RongIMClient quit comes first; the server call below runs only
                        // inside its success callback.
                        RongIMClient.getInstance().quitDiscussion(groupJid, new RongIMClient.OperationCallback() {
                            @Override
                            public void onSuccess() {
                                dialog.cancel();
                                //判断是群主还是其他成员操作
                                if (SGWConnectionManager.getCurrentUserId().equals(groupOwnerUserId)) {
                                    deleteGroup();
                                } else {
                                    // A member who is not the owner is sent as the only delMembers
                                    // entry with type 2, so success clears the group locally and
                                    // returns to the main screen.
                                    List<String> delMembers = new ArrayList<String>();
                                    delMembers.add(SGWConnectionManager.getCurrentUserId());
                                    updateGroup(2, delMembers, "", 0);
                                }
                            }

                            // The empty error callback means a failed RongIMClient quit makes no
                            // server call and changes nothing locally.
                            @Override
                            public void onError(RongIMClient.ErrorCode errorCode) {

                            }
                        });
                    }
                })
                .setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                })
                .create().setCanceledOnTouchOutside(true);
        alertbBuilder.show();
    }


    /**
     * Opens an input dialog with the current name; the new name is set through RongIMClient first,
     * then sent to the server with updateGroup type 1.
     */
    private void modifyGroupName() {
        AlertDialog.Builder alertbBuilder = new AlertDialog.Builder(ChatGroupInfoActivity.this);
        final EditText inputServer = new EditText(ChatGroupInfoActivity.this);
        inputServer.setText(groupName);
        // Input is capped at 30 characters by a length filter.
        inputServer.setFilters(new InputFilter[] { new InputFilter.LengthFilter(30) });
        alertbBuilder.setTitle(getResources().getString(R.string.chat_group_name))
                .setView(inputServer)
                .setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, int which) {
                        final String newGroupName = inputServer.getText().toString();
                        // The name is sent as typed, including an empty string; the server update
                        // starts only if RongIMClient reports success.
                        RongIMClient.getInstance().setDiscussionName(groupJid, newGroupName, new RongIMClient.OperationCallback() {
                            @Override
                            public void onError(RongIMClient.ErrorCode errorCode) {

                            }

                            @Override
                            public void onSuccess() {
                                dialog.cancel();
                                updateGroup(1, null, newGroupName, 0);
                            }
                        });
                    }
                })
                .setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                })
                .create().setCanceledOnTouchOutside(true);
        // The dialog shown is the one created here; its text is selected in full and the soft
        // keyboard is forced open so the user can type over the name at once.
        final AlertDialog alertDialog = alertbBuilder.create();
        alertDialog.show();
        inputServer.selectAll();
        alertDialog.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

    }


    @Override
    protected int getContentViewId() {
        return R.layout.activity_chat_group_info;
    }

    /**
     * Result code 0 is RESULT_CANCELED, so cancelled results are ignored. Request 1 is a camera
     * capture, 8 a gallery pick and 11 the add-members screen; any other request code, 2 included,
     * falls through the switch.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != 0) {
            switch (requestCode) {
                // The camera wrote its photo to imageUri, set in setPortrait before the capture
                // started, and that file goes straight to cropping.
                case 1:
                    startPhotoZoom(imageUri);
                    break;
                // The gallery result gives a path in the "image_map" extra; the image is scaled,
                // written to a new file with a random name in the external cache, and then
                // cropped.
                case 8:
                    String imagePath = data.getStringExtra("image_map");
                    file = new File(getExternalCacheDir(), UUID.randomUUID().toString() + ".jpg");
                    // Every .jpg already in the external cache folder is deleted first, including
                    // a camera photo; the new file does not exist yet, so it is not among them.
                    File[] files = new File(getExternalCacheDir().toString()).listFiles(new FilenameFilter() {
                        @Override
                        public boolean accept(File dir, String name) {
                            return name.endsWith(".jpg");
                        }
                    });
                    if (files.length != 0) {
                        for (int i = 0; i < files.length; i++) {
                            files[i].delete();
                        }
                    }
                    // Makes sure the cache folder exists before the stream is opened.
                    file.getParentFile().mkdirs();
                    // The bitmap is produced by SGWImageUtil from the picked path with the limits
                    // given here, not loaded at full size.
                    Bitmap bitmap = SGWImageUtil.getBitmapFromFile(imagePath, 960 * 960, 50);
                    FileOutputStream out = null;
                    try {
                        out = new FileOutputStream(file);
                        // JPEG quality 100 keeps as much detail as possible for the crop step; the
                        // bitmap is recycled once it has been written.
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                        bitmap.recycle();
                    } catch (FileNotFoundException e) {
                    } finally {
                        try {
                            if (out != null)
                                out.close();
                        } catch (IOException e) {
                        }
                    }
                    // imageUri is replaced, so it now points at the new copy, which goes to the
                    // crop screen.
                    imageUri = Uri.fromFile(file);
                    startPhotoZoom(imageUri);
                    break;
                // The member picker may have changed the group's members, so the list is read
                // again from the database.
                case 11:
                    displayGroupMemebers();
                    break;
            }
        }
    }

    /**
     * Offers two picture sources: item 0 captures with the camera (request 1) and item 1 picks
     * from ImageGridActivity (request 8).
     */
    private void setPortrait() {
        new AlertDialog.Builder(this)
                .setTitle(R.string.news_context_select)
                .setItems(getResources().getStringArray(R.array.setFaceImageDialogItem), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0: {
                                // The camera always writes to the same file name, so each capture
                                // overwrites the last, and a later gallery pick deletes it along
                                // with the other .jpg files.
                                file = new File(getExternalCacheDir(), "faceImage.jpg");
                                imageUri = Uri.fromFile(file);
                                Intent intentFromCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                // 判断存储卡是否可以用，可用进行存储
                                if (hasSdcard()) {
                                    // The camera is told to write to imageUri, which
                                    // onActivityResult reads back for request 1.
                                    intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                                    startActivityForResult(intentFromCapture, 1);
                                } else {
                                    Toast.makeText(getApplicationContext(),
                                            "未找到存储卡，无法存储照片！",
                                            Toast.LENGTH_LONG).show();
                                }
                                break;
                            }
                            // This is the last case, so the missing break has no effect.
                            case 1: {
                                Intent intentFromGallery = new Intent(ChatGroupInfoActivity.this, ImageGridActivity.class);
                                intentFromGallery.putExtra("type", 1);
                                startActivityForResult(intentFromGallery, 8);
                            }
                        }
                        // The network check runs after the chosen screen has been started and only
                        // shows a warning; it does not stop the flow.
                        if (!SGWConnectionManager.isNetworkConnected()) {
                            Toast.makeText(getApplicationContext(),
                                    R.string.network_not_available,
                                    Toast.LENGTH_LONG).show();
                        }
                    }
                }).show().setCanceledOnTouchOutside(true);
    }

    //判断是否有SD卡   
    private boolean hasSdcard() {
        // Only the MEDIA_MOUNTED state counts as usable storage; read-only and all other states
        // return false.
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            //有存储的SDCard
            return true;
        } else {
            return false;
        }
    }

    /**
     * Passes the file path of uri to the crop screen; uri.getPath gives a file path here only
     * because both callers pass Uri.fromFile values.
     */
    public void startPhotoZoom(Uri uri) {
        Intent intent = new Intent(this, ShearPictureActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("filePath", uri.getPath());
        intent.putExtras(bundle);
        startActivityForResult(intent, 2);
    }

    /**
     * The back key sets the same result as the toolbar arrow and finishes; every other key goes to
     * the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK: {
                Intent msgIntent = new Intent(this,
                        ChattingActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("GroupChatName", groupName);
                bundle.putString("userJid", groupJid);
                bundle.putString("chatType", SGWMessage.ChatType.GROUPCHAT.getName());
                msgIntent.putExtras(bundle);
                setResult(4, msgIntent);
                finish();
                result = true;
                break;
            }
            default: {
                result = super.onKeyDown(keyCode, event);
                break;
            }
        }
        return result;
    }

    /**
     * A long press opens a menu for the member at that row. Only the owner, pressing a member who
     * is not the owner, also gets the "remove from group" item.
     */
    private AdapterView.OnItemLongClickListener listViewItemLongClickListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, final View view, final int position, long id) {
            final SGWUser userInfo = mAdapter.getmContactsList().get(position);
            // Pressing one's own row does nothing, and returning true consumes the long press.
            if (SGWConnectionManager.getCurrentUserId().equals(userInfo.getUserId())) {
                return true;
            }
            String dialogTitleString = getResources().getString(R.string.news_context_select);

            android.app.AlertDialog.Builder itemLongClickBuilder = new AlertDialog.Builder(ChatGroupInfoActivity.this);
            itemLongClickBuilder.setTitle(dialogTitleString);
            // Two-item menu when the current user is not the owner, or when the pressed member is
            // the owner.
            if (!SGWConnectionManager.getCurrentUserId().equals(groupOwnerUserId) || userInfo.getUserId().equals(groupOwnerUserId)) {
                itemLongClickBuilder.setItems(new String[]{
                                getResources().getString(R.string.chat_phone),
                                getResources().getString(R.string.chat_group_members_info)
                        },
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case 0: {
                                        //查看通讯录里面有没有这个人，然后跳转
                                        final SGWUser temp = SGWGroupChatManager.getInstance().searchGroupMembers(userInfo.getUserId());
                                        // The member is looked up locally first; only when that
                                        // fails is the member fetched in the background, keyed by
                                        // their jid.
                                        if (temp == null) {
                                            addAsyncTask(new SafeAsyncTask<SGWUser, Void, SGWUser>() {
                                                @Override
                                                protected SGWUser doInBackground(SGWUser... params) throws Exception {
                                                    // The async task receives the pressed user as
                                                    // params[0], and its result replaces the local
                                                    // lookup.
                                                    SGWUser userInfo = SGWGroupChatManager.getInstance().getGroupMemberName(params[0].getUserJid());
                                                    return userInfo;
                                                }
                                                /**
                                                 * 成功时的函数 拨打电话
                                                 *
                                                 * @param userInfo
                                                 */
                                                @Override
                                                protected void onSuccess(SGWUser userInfo) throws Exception {
                                                    // 调用拨号功能  
                                                    Intent callIntent = new Intent();
                                                    // ACTION_DIAL opens the dialer with the number
                                                    // filled in and does not place the call itself.
                                                    callIntent.setAction("android.intent.action.DIAL");
                                                    callIntent.setData(Uri.parse("tel:" + userInfo.getMobilephone1()));
                                                    startActivity(callIntent);
                                                }
                                            }, userInfo);
                                        } else {
                                            Intent callIntent = new Intent();
                                            callIntent.setAction("android.intent.action.DIAL");
                                            callIntent.setData(Uri.parse("tel:" + temp.getMobilephone1()));
                                            startActivity(callIntent);
                                        }
                                        break;
                                    }
                                    case 1: {
                                        // Same local-first lookup, here to open the member's
                                        // details screen with the full user record.
                                        final SGWUser temp = SGWGroupChatManager.getInstance().searchGroupMembers(userInfo.getUserId());
                                        if (temp == null) {
                                            addAsyncTask(new SafeAsyncTask<SGWUser, Void, SGWUser>() {

                                                @Override
                                                protected SGWUser doInBackground(SGWUser... params) throws Exception {
                                                    SGWUser userInfo = SGWGroupChatManager.getInstance().getGroupMemberName(params[0].getUserJid());
                                                    return userInfo;
                                                }

                                                @Override
                                                protected void onSuccess(SGWUser userInfo) throws Exception {
                                                    Intent intent = new Intent(ChatGroupInfoActivity.this, CloudAddressInfoActivity.class);
                                                    Bundle bundle = new Bundle();
                                                    bundle.putParcelable("userInfo", userInfo);
                                                    intent.putExtras(bundle);
                                                    ChatGroupInfoActivity.this.startActivity(intent);
                                                }
                                            }, userInfo);
                                        } else {
                                            Intent intent = new Intent(ChatGroupInfoActivity.this, CloudAddressInfoActivity.class);
                                            Bundle bundle = new Bundle();
                                            bundle.putParcelable("userInfo", temp);
                                            intent.putExtras(bundle);
                                            ChatGroupInfoActivity.this.startActivity(intent);
                                        }
                                        break;
                                    }
                                }
                            }
                        }).show().setCanceledOnTouchOutside(true);
            } else {
                // Owner menu: the same two items plus a removal item that names the member.
                itemLongClickBuilder.setItems(new String[]{
                                getResources().getString(R.string.chat_phone),
                                getResources().getString(R.string.chat_group_members_info),
                                "将" + userInfo.getName() + "从群组中移出"
                        },
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, final int which) {
                                switch (which) {
                                    case 0: {
                                        //查看通讯录里面有没有这个人，然后跳转
                                        final SGWUser temp = SGWGroupChatManager.getInstance().searchGroupMembers(userInfo.getUserId());
                                        if (temp == null) {
                                            addAsyncTask(new SafeAsyncTask<SGWUser, Void, SGWUser>() {
                                                @Override
                                                protected SGWUser doInBackground(SGWUser... params) throws Exception {
                                                    SGWUser userInfo = SGWGroupChatManager.getInstance().getGroupMemberName(params[0].getUserJid());
                                                    return userInfo;
                                                }
                                                /**
                                                 * 成功时的函数 拨打电话
                                                 *
                                                 * @param userInfo
                                                 */
                                                @Override
                                                protected void onSuccess(SGWUser userInfo) throws Exception {
                                                    // 调用拨号功能  
                                                    Intent callIntent = new Intent();
                                                    callIntent.setAction("android.intent.action.DIAL");
                                                    callIntent.setData(Uri.parse("tel:" + userInfo.getMobilephone1()));
                                                    startActivity(callIntent);
                                                }
                                            }, userInfo);
                                        } else {
                                            Intent callIntent = new Intent();
                                            callIntent.setAction("android.intent.action.DIAL");
                                            callIntent.setData(Uri.parse("tel:" + temp.getMobilephone1()));
                                            startActivity(callIntent);
                                        }
                                        break;
                                    }
                                    case 1: {
                                        final SGWUser temp = SGWGroupChatManager.getInstance().searchGroupMembers(userInfo.getUserId());
                                        if (temp == null) {
                                            addAsyncTask(new SafeAsyncTask<SGWUser, Void, SGWUser>() {

                                                @Override
                                                protected SGWUser doInBackground(SGWUser... params) throws Exception {
                                                    SGWUser userInfo = SGWGroupChatManager.getInstance().getGroupMemberName(params[0].getUserJid());
                                                    return userInfo;
                                                }

                                                @Override
                                                protected void onSuccess(SGWUser userInfo) throws Exception {
                                                    Intent intent = new Intent(ChatGroupInfoActivity.this, CloudAddressInfoActivity.class);
                                                    Bundle bundle = new Bundle();
                                                    bundle.putParcelable("userInfo", userInfo);
                                                    intent.putExtras(bundle);
                                                    ChatGroupInfoActivity.this.startActivity(intent);
                                                }
                                            }, userInfo);
                                        } else {
                                            Intent intent = new Intent(ChatGroupInfoActivity.this, CloudAddressInfoActivity.class);
                                            Bundle bundle = new Bundle();
                                            bundle.putParcelable("userInfo", temp);
                                            intent.putExtras(bundle);
                                            ChatGroupInfoActivity.this.startActivity(intent);
                                        }
                                        break;
                                    }
                                    // Removal asks for confirmation again, naming the member.
                                    case 2: {
                                        new AlertDialog.Builder(ChatGroupInfoActivity.this).setMessage("将" + userInfo.getName() + "从群组中移出")
                                                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        dialog.cancel();
                                                        // The member is removed in RongIMClient first; the
                                                        // server update and the list change happen only in
                                                        // its success callback.
                                                        RongIMClient.getInstance().removeMemberFromDiscussion(groupJid, userInfo.getUserId(), new RongIMClient.OperationCallback() {
                                                            @Override
                                                            public void onSuccess() {
                                                                List<String> delMembers = new ArrayList<String>();
                                                                delMembers.add(userInfo.getUserId());
                                                                // updateGroup removes this member from groupMembersList
                                                                // by user id, not by the long-pressed row position.
                                                                updateGroup(4, delMembers, "", position);
                                                            }

                                                            @Override
                                                            public void onError(RongIMClient.ErrorCode errorCode) {

                                                            }
                                                        });
                                                    }
                                                }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        dialog.cancel();
                                                    }
                                                }).show()
                                                .setCanceledOnTouchOutside(true);
                                        break;
                                    }
                                }
                            }
                        }).show().setCanceledOnTouchOutside(true);
            }
            // Always returns true, so a long press never also fires the item click.
            return true;
        }
    };

    /**
     * A tap opens the member's details; tapping one's own row does nothing.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            SGWUser userInfo = mAdapter.getmContactsList().get(position);
            if (userInfo.getUserId().equals(SGWConnectionManager.getCurrentUserId())) {
                return;
            }
            SGWUser temp = SGWGroupChatManager.getInstance().searchGroupMembers(userInfo.getUserId());
            if (temp == null) {
                addAsyncTask(new SafeAsyncTask<SGWUser, Void, SGWUser>() {

                    @Override
                    protected SGWUser doInBackground(SGWUser... params) throws Exception {
                        // Unlike the long-press paths, which fetch by jid, this background fetch
                        // passes the user id.
                        SGWUser userInfo = SGWGroupChatManager.getInstance().getGroupMemberName(params[0].getUserId());
                        return userInfo;
                    }

                    @Override
                    protected void onSuccess(SGWUser userInfo) throws Exception {
                        Intent intent = new Intent(ChatGroupInfoActivity.this, CloudAddressInfoActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putParcelable("userInfo", userInfo);
                        intent.putExtras(bundle);
                        ChatGroupInfoActivity.this.startActivity(intent);
                    }
                }, userInfo);
            } else {
                Intent intent = new Intent(ChatGroupInfoActivity.this, CloudAddressInfoActivity.class);
                Bundle bundle = new Bundle();
                bundle.putParcelable("userInfo", temp);
                intent.putExtras(bundle);
                ChatGroupInfoActivity.this.startActivity(intent);
            }
        }
    };

    /**
     * @param listView
     * @dw 需要根据ListView item的内容动态设置其高度
     */
    private void setListViewHeightBasedOnChildren(ListView listView) {
        // Sets the list's height to the sum of its rows plus dividers, so that the whole list
        // shows inside the ScrollView without scrolling on its own.
        if (listView == null) {
            return;
        }
        // 获取ListView对应的Adapter  
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            return;
        }
        int totalHeight = 0;
        // Each row is built afresh with no recycled view, only so it can be measured.
        for (int i = 0; i < listAdapter.getCount(); i++) {
            // listAdapter.getCount()返回数据项的数目  
            View listItem = listAdapter.getView(i, null, listView);
            // measure(0, 0) uses an UNSPECIFIED spec in both directions, so each row reports its
            // natural size.
            listItem.measure(0, 0); // 计算子项View 的宽高  
            totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度  
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // With n rows there are n - 1 dividers; for example, 3 rows of 60 px with 2 px dividers
        // give 180 + 2 × 2 = 184 px.
        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        // listView.getDividerHeight()获取子项间分隔符占用的高度    
        // params.height最后得到整个ListView完整显示需要的高度  
        listView.setLayoutParams(params);
    }

    /**
     * Inflates the toolbar menu, which holds the add-members action handled below.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.  
        getMenuInflater().inflate(R.menu.actionbar_group_info_item, menu);
        return true;
    }

    /**
     * The add-members menu action starts ChatNewGroupAddMembersActivity with the same extras and
     * request code 11 as the button, so both end in a reload of the list.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.addmembers: {
                Intent addMembersIntent = new Intent();
                addMembersIntent.setClass(ChatGroupInfoActivity.this, ChatNewGroupAddMembersActivity.class);
                Bundle addMembersBundle = new Bundle();
                addMembersBundle.putInt("transferCode", 11);
                addMembersBundle.putString("groupJid", groupJid);
                addMembersBundle.putParcelableArrayList("contactList", (ArrayList<? extends Parcelable>) groupMembersList);
                addMembersIntent.putExtras(addMembersBundle);
                startActivityForResult(addMembersIntent, 11);
                break;
            }
        }
        // Returns false even when the item was handled.
        return false;
    }

    /**
     * On a group refresh event, only the list height is measured again, and only when doInsertDB
     * is true; the member list itself is not reloaded here.
     */
    @Override
    protected void doAfterGroupRefreshModifiedReceived(String groupJid, SGWMessage message, boolean doInsertDB) {
        super.doAfterGroupRefreshModifiedReceived(groupJid, message, doInsertDB);
        if (doInsertDB) {
            setListViewHeightBasedOnChildren(mListViewGroupMembers);
        }
    }
}
