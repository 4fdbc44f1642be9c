/*
 * Hosts the main tabbed screen: a five-button bar over a swipeable ViewPager, plus a relay that
 * passes chat events (messages, receipts, contact and group changes, official-account messages) to
 * each attached BaseFragment. On creation it resets stored message statuses, inserts a fixed
 * system-message contact and may prompt for a password change. It then builds the empty contacts
 * adapter, wires the buttons and pager, and opens on page 2. Tab changes from clicks, swipes or
 * restarts all go through the five select methods, which move the pager, record viewPagerSubscript
 * and restyle every button. Incoming messages may sound alarmUtils, which doOnCreate and
 * doOnRestart create and clearMessageAlerm drops.
 */
package com.lanravan.xzh.activity;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.SearchView;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.Toast;

import com.lanravan.xzh.R;
import com.lanravan.xzh.adapter.ContactsAdapter;
import com.lanravan.xzh.adapter.HomeViewPagerAdapter;
import com.lanravan.xzh.adapter.MyViewPager;
import com.lanravan.xzh.chat.SGWChatDB;
import com.lanravan.xzh.chat.SGWChatManager;
import com.lanravan.xzh.chat.SGWChatOptions;
import com.lanravan.xzh.chat.SGWConnectionManager;
import com.lanravan.xzh.chat.SGWGroupChatManager;
import com.lanravan.xzh.chat.SGWOfficialAccountManager;
import com.lanravan.xzh.chat.SGWPortraitManager;
import com.lanravan.xzh.chat.bean.SGWMessage;
import com.lanravan.xzh.chat.bean.SGWUser;
import com.lanravan.xzh.chat.listener.SGWContactListener;
import com.lanravan.xzh.chat.listener.SGWOfficialAccountMessageListener;
import com.lanravan.xzh.utils.DateUtil;
import com.lanravan.xzh.control.BadgeTextView;
import com.lanravan.xzh.definedview.MyImgBtn;
import com.lanravan.xzh.fragment.HomeFragment;
import com.lanravan.xzh.utils.MessageAlarmUtils;
import com.lanravan.xzh.utils.StringUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 列表界面
 *
 */
public class NewsMainActivity extends BaseChatActivity implements SearchView.OnQueryTextListener,SGWOfficialAccountMessageListener,ViewPager.OnPageChangeListener {

    // 网络状态 true 没网络 , false 有网络
    public static boolean isBrokenNetwork = false;


    /**
     * Created empty in initContacts and changed by the contact add, update and delete callbacks
     * and by remark results in onActivityResult. Those callbacks dereference it without a null
     * check, so it must exist before any of them fire.
     */
    private ContactsAdapter mContactsAdapter;

    /**
     * Each alarm site checks this for null, so after clearMessageAlerm sets it to null no sound
     * alert plays until doOnRestart builds a new one.
     */
    private MessageAlarmUtils alarmUtils; // 消息提示
    /**
     * Badge bound to showView, the view under the first button; public so other code can set the
     * unread count.
     */
    public BadgeTextView tabView; //消息数目
    //首页
    private MyViewPager viewPager;
    private View showView;
    /**
     * Index of the selected pager page, 0 to 4, written by each select method and read by
     * doOnRestart to restore the bar. It is public and has a setter, and showView ignores values
     * outside 0..4, so such a value leaves the bar as it was.
     */
    public int viewPagerSubscript = 0;
    /**
     * Buttons one to five map in order to pager pages 0 to 4: messages, contacts, home,
     * information, settings.
     */
    private MyImgBtn one = null;
    private MyImgBtn two = null;
    private MyImgBtn three = null;
    private MyImgBtn four = null;
    private MyImgBtn five = null;


    @Override
    protected int getContentViewId() {
        return R.layout.activity_new_main;
    }

    public ContactsAdapter getContactsAdapter() {
        return mContactsAdapter;
    }

    public void setContactsAdapter(ContactsAdapter contactsAdapter) {
        this.mContactsAdapter = contactsAdapter;
    }

    /**
     * Picks the placeholder drawable and portrait kind from the chat type. CHAT uses the person
     * kind, GROUPCHAT uses the group kind, and SYSTEM uses the system-message drawable with the
     * group kind. A null head, or any other type including null, leaves the view unchanged,
     * because the constant's name is the receiver of equals.
     */
    public void loadContactPortrait(String userType,String userJID, ImageView head) {
        if (head != null) {
            if (SGWMessage.ChatType.CHAT.getName().equals(userType)) {
                head.setImageBitmap(SGWPortraitManager.getInstance().getCachedPortrait(userJID,
                        getResources(), R.drawable.cab_list_ico_default_ava,
                        SGWPortraitManager.PortraitType.person));
            } else if (SGWMessage.ChatType.GROUPCHAT.getName().equals(userType)) {
                head.setImageBitmap(SGWPortraitManager.getInstance().getCachedPortrait(userJID,
                        getResources(), R.drawable.cab_list_ico_group,
                        SGWPortraitManager.PortraitType.group));
            }else if (SGWMessage.ChatType.SYSTEM.getName().equals(userType)) {
                head.setImageBitmap(SGWPortraitManager.getInstance().getCachedPortrait(userJID,
                        getResources(), R.drawable.system_message,
                        SGWPortraitManager.PortraitType.group));
            }


        }
    }

    /**
     * The list starts empty; entries arrive later through doAfterContactAdded.
     */
    private void initContacts() {
        List<SGWUser> contacts = new ArrayList<SGWUser>();

        mContactsAdapter = new ContactsAdapter(getApplicationContext(),
                contacts, this);

    }

    @Override
    protected void doAfterChatCreated(String toJID, boolean createNotify) {
        super.doAfterChatCreated(toJID, createNotify);

        // Fan-out used by most callbacks below: every attached fragment that is a BaseFragment
        // gets the same event, and other fragment types are skipped.
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        for (Fragment f : fragments) {
            if (f instanceof BaseFragment) {
                ((BaseFragment) f).doAfterChatCreated(toJID, createNotify);
            }
        }
    }

    @Override
    protected void doAfterMsgReceived(SGWMessage msg) {
        super.doAfterMsgReceived(msg);

        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        for (Fragment f : fragments) {
            if (f instanceof BaseFragment) {
                ((BaseFragment) f).doAfterMsgReceived(msg);
            }
        }
		/*
		 * 消息提示 msg.getFrom()判断是群还是个人
		 */
        if (SGWChatOptions.getInstance().isMessageNoticeSwitchOn() && SGWChatManager.getInstance().ifConversationRemind(msg.getFrom())) {
            // Sounds only when the global notice switch is on and the sender's conversation has
            // reminders enabled; the current time from DateUtil is passed to the alarm.
            if (alarmUtils != null) {
                alarmUtils.messageAlarm(DateUtil.getNow());
            }
        }
    }

    @Override
    protected void doAfterMsgReceived(String grouId, SGWMessage msg) {
        // The group id is not passed on; both the single-argument super handler and the fragments
        // receive only the message.
        super.doAfterMsgReceived(msg);

        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        for (Fragment f : fragments) {
            if (f instanceof BaseFragment) {
                ((BaseFragment) f).doAfterMsgReceived(msg);
            }
        }
		/*
		 * 消息提示 msg.getFrom()判断是群还是个人
		 */
        if (SGWMessage.Type.SYSTEM != msg.getType()&&SGWChatOptions.getInstance().isMessageNoticeSwitchOn() && SGWChatManager.getInstance().ifConversationRemind(msg.getFrom())) {
            // Unlike the single-chat path, a SYSTEM-type message never sounds here, even when both
            // switches allow it.
            if (alarmUtils != null) {
                alarmUtils.messageAlarm(DateUtil.getNow());
            }
        }
    }

    @Override
    protected void doAfterContactAdded(List<SGWUser> contacts,
                                       SGWContactListener.ContactChangeMode mode) {
        super.doAfterContactAdded(contacts, mode);

        // Only the adapter is updated; fragments get no event for added contacts.
        mContactsAdapter.addContactsList(contacts);

    }

    @Override
    protected void doAfterContactUpdated(SGWUser contact) {
        super.doAfterContactUpdated(contact);

        // The adapter row is refreshed before fragments hear of the change.
        mContactsAdapter.updItem(contact);
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        for (Fragment f : fragments) {
            if (f instanceof BaseFragment) {
                ((BaseFragment) f).doAfterContactUpdated(contact);
            }
        }
    }

    @Override
    protected void doAfterContactPortraitUpdated(String contactJID) {
        super.doAfterContactPortraitUpdated(contactJID);

        // Redraws the portrait in the contacts list, then tells fragments so their own lists can
        // redraw it too.
        mContactsAdapter.updItemPortrait(contactJID);

        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        for (Fragment f : fragments) {
            if (f instanceof BaseFragment) {
                ((BaseFragment) f).doAfterContactPortraitUpdated(contactJID);
            }
        }

    }

    @Override
    protected void doAfterContactDeleted(String[] contactJIDs,
                                         SGWContactListener.ContactChangeMode mode) {
        super.doAfterContactDeleted(contactJIDs, mode);

        // Adapter rows go first, then each id's messages and one-to-one conversation are deleted.
        // Fragments are told only afterwards, so any reload they do sees the data already removed.
        mContactsAdapter.removeContactsList(contactJIDs);

        //删除点对点聊天
        for (String id : contactJIDs) {
            SGWChatManager.getInstance().removeAllMessages(id);
            SGWChatManager.getInstance().removeOneConversation(id);
        }

        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        for (Fragment f : fragments) {
            if (f instanceof BaseFragment) {
                ((BaseFragment) f).doAfterContactDeleted(contactJIDs, mode);
            }
        }

        // The toast appears only for the initiative mode; deletions in any other mode happen
        // silently.
        if (SGWContactListener.ContactChangeMode.initiative == mode) {

            Toast.makeText(getApplicationContext(), "好友已删除", Toast.LENGTH_LONG)
                    .show();
        }

    }

    @Override
    protected void doAfterInvitationReceived(String roomJID, String roomName,
                                             String conversationJIDs) {
        super.doAfterInvitationReceived(roomJID, roomName, conversationJIDs);

        // Room id, name and members are not forwarded; fragments get only a bare signal.
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        for (Fragment f : fragments) {
            if (f instanceof BaseFragment) {
                ((BaseFragment) f).doAfterGroupInivateReceived();
            }
        }

    }



    @Override
    protected void doAfterGroupKickReceived(String groupJID, String fromName) {
        super.doAfterGroupKickReceived(groupJID, fromName);

        // Cleanup order is messages, conversation, group record, then stored members. The toast
        // and fragment signal come after, so fragments refresh without the group.
        SGWChatManager.getInstance().removeAllMessages(groupJID);
        SGWGroupChatManager.getInstance().removeOneConversation(groupJID);
        SGWGroupChatManager.getInstance().deleteGroup(groupJID);

        SGWChatDB.getInstance().ClearGroupMembers(groupJID);

        Toast.makeText(getApplicationContext(), fromName + "将您移出了该群组",
                Toast.LENGTH_SHORT).show();
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        for (Fragment f : fragments) {
            if (f instanceof BaseFragment) {
                ((BaseFragment) f).doAfterGroupKickReceived();
            }
        }

    }

    @Override
    protected void doAfterDestroyedReceived(String groupJID, String fromName) {
        super.doAfterDestroyedReceived(groupJID, fromName);

        // Same cleanup sequence as a kick; only the toast text and the fragment callback differ.
        SGWChatManager.getInstance().removeAllMessages(groupJID);
        SGWGroupChatManager.getInstance().removeOneConversation(groupJID);
        SGWGroupChatManager.getInstance().deleteGroup(groupJID);

        SGWChatDB.getInstance().ClearGroupMembers(groupJID);

        Toast.makeText(getApplicationContext(), fromName + "解散了群组",
                Toast.LENGTH_SHORT).show();
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        for (Fragment f : fragments) {
            if (f instanceof BaseFragment) {
                ((BaseFragment) f).doAfterGroupDestroyedReceived();
            }
        }

    }

    @Override
    protected void doAfterGroupNameModifiedReceived(String groupJID,
                                                    String newGroupName) {
        // Only the database row is renamed; no fragment is notified here.
        super.doAfterGroupNameModifiedReceived(groupJID, newGroupName);

        //修改群组名称
        SGWChatDB.getInstance().updateGroupName(newGroupName, groupJID);

    }

    @Override
    public void doOnCreate(Bundle savedInstanceState) {
        super.doOnCreate(savedInstanceState);
        // Runs before any view setup, acting on every stored message's status in the database.
        SGWChatDB.getInstance().updateAllMessageStatu();
        // Runs on every creation so the fixed system-message contact is present in the database.
        addSystemInfo();
        // When the login info's initial-password flag is "1", a dialog appears whose button
        // dismisses it and opens UpdPasswordActivity. Setup below continues at once, because the
        // dialog does not block this method.
        if (SGWConnectionManager.getLoginInfo().getIsInitialPwd().equals("1")) {
            super.showAlertDialog(R.string.is_initial_pwd_tip, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                    Intent intent = new Intent(NewsMainActivity.this, UpdPasswordActivity.class);
                    startActivity(intent);
                }
            });
        }

        // Hides the indeterminate spinner that doRequestWindowFeature enables.
        setSupportProgressBarIndeterminateVisibility(false);
        initContacts();

        // A new alarm helper is built with argument 0, the same form doOnRestart uses.
        alarmUtils = new MessageAlarmUtils(NewsMainActivity.this, 0);

        // Registered here and removed in doOnDestroy, so onPublicMessageReceived fires only for
        // the activity's lifetime.
        SGWOfficialAccountManager.getInstance().addMessageListener(this);
        one=(MyImgBtn)findViewById(R.id.bt_first);
        two=(MyImgBtn)findViewById(R.id.bt_second);
        three=(MyImgBtn)findViewById(R.id.bt_third);
        four=(MyImgBtn)findViewById(R.id.bt_fourth);
        five=(MyImgBtn)findViewById(R.id.bt_last);
        showView=findViewById(R.id.bt_first_view);
        tabView = new BadgeTextView(this, showView);
        one.setText(getResources().getString(R.string.message));
        two.setText(getResources().getString(R.string.search_forward_contact));
        three.setText(getResources().getString(R.string.home_page));
        four.setText(getResources().getString(R.string.information));
        five.setText(getResources().getString(R.string.setting));
        one.setImageResource(R.drawable.message);
        two.setImageResource(R.drawable.contactor);
        three.setImageResource(R.drawable.homepage);
        four.setImageResource(R.drawable.community);
        five.setImageResource(R.drawable.setting);


        // Each button calls its own select method, which both switches the page and restyles the
        // bar.
        one.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectMes();
            }
        });
        two.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectContact();
            }
        });
        three.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectHomePage();
            }
        });
        four.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectCommu();
            }
        });
        five.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectSetting();
            }
        });
        //绑定Adapter
        viewPager=(MyViewPager)findViewById(R.id.viewPager);
        // Pages come from HomeViewPagerAdapter, backed by the support fragment manager that the
        // relay loops also query.
        HomeViewPagerAdapter adapter=new HomeViewPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);
        // Keeps pages up to five away alive, so with five tabs each page's fragment stays attached
        // and keeps receiving relayed events while hidden.
        viewPager.setOffscreenPageLimit(5);
        viewPager.setCanScroll(true);
        // Swipes reach onPageSelected, which keeps the bar in step with the visible page.
        viewPager.setOnPageChangeListener(this);
        // Opens on the home page, index 2, with its button highlighted.
        selectHomePage();

    }

    /**
     * Each select method jumps the pager without animation, stores the index, then resets all five
     * icons and text colours and highlights only its own. Adding a tab means changing all five
     * methods and showView.
     */
    private void selectMes() { // 消息
        // If the page changes, ViewPager calls onPageSelected, which runs this same method again
        // through showView and applies the same styling a second time.
        viewPager.setCurrentItem(0, false);
        viewPagerSubscript = 0;
        one.setImageResource(R.drawable.message_select);
        two.setImageResource(R.drawable.contactor);
        three.setImageResource(R.drawable.homepage);
        four.setImageResource(R.drawable.community);
        five.setImageResource(R.drawable.setting);
        one.setTextColor(getResources().getColor(R.color.c_icon_select));
        two.setTextColor(getResources().getColor(R.color.c_icon));
        three.setTextColor(getResources().getColor(R.color.c_icon));
        four.setTextColor(getResources().getColor(R.color.c_icon));
        five.setTextColor(getResources().getColor(R.color.c_icon));
    }

    /**
     * Page 1, highlights the contacts button.
     */
    private void selectContact() { // 联系人
        viewPager.setCurrentItem(1, false);
        viewPagerSubscript = 1;
        one.setImageResource(R.drawable.message);
        two.setImageResource(R.drawable.contactor_select);
        three.setImageResource(R.drawable.homepage);
        four.setImageResource(R.drawable.community);
        five.setImageResource(R.drawable.setting);
        one.setTextColor(getResources().getColor(R.color.c_icon));
        two.setTextColor(getResources().getColor(R.color.c_icon_select));
        three.setTextColor(getResources().getColor(R.color.c_icon));
        four.setTextColor(getResources().getColor(R.color.c_icon));
        five.setTextColor(getResources().getColor(R.color.c_icon));
    }

    /**
     * Page 2, highlights the home button.
     */
    private void selectHomePage() { // 首页
        viewPager.setCurrentItem(2, false);
        viewPagerSubscript = 2;
        one.setImageResource(R.drawable.message);
        two.setImageResource(R.drawable.contactor);
        three.setImageResource(R.drawable.homepage_select);
        four.setImageResource(R.drawable.community);
        five.setImageResource(R.drawable.setting);
        one.setTextColor(getResources().getColor(R.color.c_icon));
        two.setTextColor(getResources().getColor(R.color.c_icon));
        three.setTextColor(getResources().getColor(R.color.c_icon_select));
        four.setTextColor(getResources().getColor(R.color.c_icon));
        five.setTextColor(getResources().getColor(R.color.c_icon));
    }
    /**
     * Page 3, highlights the information button.
     */
    private void selectCommu() { // 资讯
        viewPager.setCurrentItem(3, false);
        viewPagerSubscript = 3;
        one.setImageResource(R.drawable.message);
        two.setImageResource(R.drawable.contactor);
        three.setImageResource(R.drawable.homepage);
        four.setImageResource(R.drawable.community_select);
        five.setImageResource(R.drawable.setting);
        one.setTextColor(getResources().getColor(R.color.c_icon));
        two.setTextColor(getResources().getColor(R.color.c_icon));
        three.setTextColor(getResources().getColor(R.color.c_icon));
        four.setTextColor(getResources().getColor(R.color.c_icon_select));
        five.setTextColor(getResources().getColor(R.color.c_icon));
    }
    /**
     * Page 4, highlights the settings button.
     */
    private void selectSetting() { // 设置
        viewPager.setCurrentItem(4, false);
        viewPagerSubscript = 4;
        one.setImageResource(R.drawable.message);
        two.setImageResource(R.drawable.contactor);
        three.setImageResource(R.drawable.homepage);
        four.setImageResource(R.drawable.community);
        five.setImageResource(R.drawable.setting_select);
        one.setTextColor(getResources().getColor(R.color.c_icon));
        two.setTextColor(getResources().getColor(R.color.c_icon));
        three.setTextColor(getResources().getColor(R.color.c_icon));
        four.setTextColor(getResources().getColor(R.color.c_icon));
        five.setTextColor(getResources().getColor(R.color.c_icon_select));
    }

    @Override
    protected void doOnDestroy() {
        super.doOnDestroy();

        // Pairs with the registration in doOnCreate.
        SGWOfficialAccountManager.getInstance().removeMessageListener(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result without an Intent returns before super is called, so neither super nor any case
        // below runs for it.
        if (null == data)
            return;
        super.onActivityResult(requestCode, resultCode, data);
        // Dispatch is on resultCode, not requestCode, so any launched activity returning one of
        // these codes triggers the case.
        switch (resultCode) {
            // Code -11 carries "userId" and "remark" extras for a contact whose remark changed.
            case -11:
                // 有联系人的备注消息刷新
                Bundle bundleResult = data.getExtras();
                String userIdResult = bundleResult.getString("userId");
                String remarkResult = bundleResult.getString("remark");
                ArrayList<SGWUser> contactsList = (ArrayList)this.getContactsAdapter().getContactsList();
                // Finds the first contact whose id matches and sets its remark. It refreshes the
                // list and writes the remark to ContactInfo for the current login user and that
                // contact, then stops. With no match nothing changes.
                for (SGWUser contact : contactsList) {
                    if (contact.getUserId().equals(userIdResult)) {
                        contact.setRemarkName(remarkResult);
                        this.getContactsAdapter().notifyDataSetChanged();
                        ContentValues values = new ContentValues();
                        values.put("remark", remarkResult);
                        String whereClauses = "loginUserId=? AND contactId=?";
                        String[] whereArgs = new String[] { SGWConnectionManager.getCurrentUserId(), userIdResult };
                        SGWChatDB.getInstance().getDBProvider().update("ContactInfo", values, whereClauses,
                                whereArgs);
                        break;
                    }
                }

                break;
            // Code 10000 makes each attached HomeFragment reload its tasks.
            case 10000:
                List<Fragment> fragments = getSupportFragmentManager().getFragments();
                if (fragments != null) {
                    for (Fragment f : fragments) {
                        if (f instanceof HomeFragment) {
                            ((HomeFragment)f).getMyTask();
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * 处理返回键
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back moves the whole task to the background instead of finishing, and returns true to
        // consume the key; every other key is left to super.
        boolean isFinished = true;

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            moveTaskToBack(true);
        } else {
            isFinished = super.onKeyDown(keyCode, event);
        }
        return isFinished;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Every non-empty text change opens ChatSearchInfoActivity with the text under
        // "TransferSearch". Typing "abc" therefore launches three activities, carrying "a", "ab"
        // and "abc".
        if (!StringUtil.isEmpty(newText)) {
            Intent intent = new Intent(this, ChatSearchInfoActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("TransferSearch", newText);
            intent.putExtras(bundle);
            startActivity(intent);

        }
        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String arg0) {
        // Submitting is not handled, so the search view applies its default behaviour.
        return false;
    }

    /**
     * Dropping the helper mutes every alarm site until doOnRestart creates another.
     */
    public void clearMessageAlerm() {
        if (alarmUtils != null) {
            alarmUtils = null;
        }
    }

    @Override
    protected void doRequestWindowFeature() {
        // Android requires window features before content is set; the spinner enabled here is
        // hidden again in doOnCreate.
        supportRequestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
    }

    @Override
    protected void doAfterMsgReceiptReceived(String from, String to, String msgSid) {
        super.doAfterMsgReceiptReceived(from, to, msgSid);

        // Delivery receipts go only to fragments; no alarm sounds for them.
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        for (Fragment f : fragments) {
            if (f instanceof BaseFragment) {
                ((BaseFragment) f).doAfterMsgReceiptReceived(from, to, msgSid);
            }
        }
    }

    @Override
    public void onPublicMessageReceived( String offcialId , final SGWMessage msg) {
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        for (Fragment f : fragments) {
            if (f instanceof BaseFragment) {
                ((BaseFragment) f).doAfterPublicMsgReceived(offcialId ,msg);
            }
        }
		/*
		 * 消息提示
		 */
        if (SGWChatOptions.getInstance().isMessageNoticeSwitchOn()) {
            if (alarmUtils != null) {
                alarmUtils.messageAlarm(DateUtil.getNow());
            }
        }
    }

    @Override
    protected void doOnRestart() {
        super.doOnRestart();
        // Replaces any helper left from before or cleared by clearMessageAlerm, so alarms work
        // again after returning.
        alarmUtils = new MessageAlarmUtils(NewsMainActivity.this, 0);
        // Restores the bar highlight from the saved index.
        showView(viewPagerSubscript);
        // Each attached HomeFragment reloads its image and then its column information.
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        if (fragments != null) {
            for (Fragment f : fragments) {
                if (f instanceof HomeFragment) {
                    ((HomeFragment)f).loadImage();
                    ((HomeFragment) f).getColumnInfo();
                }
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {

    }

    @Override
    public void onPageSelected(int arg0) {
        // Swiping to page 3, for example, runs selectCommu and highlights button four.
        showView(arg0);
    }

    private void showView(int postion) {
        // Positions outside 0 to 4 match no case, and the bar stays as it was.
        switch (postion) {

            case 0:
                selectMes();
                break;
            case 1:
                selectContact();
                break;
            case 2:
                selectHomePage();
                break;
            case 3:
                selectCommu();
                break;
            case 4:
                selectSetting();
                break;
        }
    }

    @Override
    protected void doOnStop() {
        super.doOnStop();
    }

    @Override
    protected void doOnResume() {
        super.doOnResume();
        // Every resume clears both the disk and memory caches of Universal Image Loader, so images
        // shown after it load from their source again.
        ImageLoader.getInstance().clearDiskCache();
        ImageLoader.getInstance().clearMemoryCache();
    }

    private void addSystemInfo() {
        // Fixed contact whose user id and JID are both "111", named as system messages and stored
        // with contact argument "0".
        SGWUser user = new SGWUser();
        user.setUserId("111");
        user.setUserJid("111");
        user.setName("系统消息");
        SGWChatDB.getInstance().insertOrReplaceContactWithUser(user,"0");
    }

    public int getViewPagerSubscript() {
        return viewPagerSubscript;
    }

    public void setViewPagerSubscript(int viewPagerSubscript) {
        this.viewPagerSubscript = viewPagerSubscript;
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // TRIM_MEMORY_MODERATE has no break and falls into TRIM_MEMORY_COMPLETE, so both levels
        // kill the app's own process; other levels only reach super.
        switch (level) {
            case TRIM_MEMORY_MODERATE:

            case TRIM_MEMORY_COMPLETE:
                android.os.Process.killProcess(android.os.Process.myPid());
            default:
                break;
        }
    }
}
