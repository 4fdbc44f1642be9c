/*
 * Shows the contact list inside NewsMainActivity: a drag-to-refresh list with four shortcut rows
 * above the contacts, and an alphabet side bar for jumping to a letter's section. onAttach caches
 * the host activity. onCreateView binds the views, takes the shared ContactsAdapter from the
 * activity and starts an async load of locally stored contacts. bindListView then attaches that
 * result along with the click, long-click and drag listeners. Pull-to-refresh asks the contact
 * manager to update every contact id held in the chat database, at most once per five seconds, and
 * a contact deletion triggers a fresh local load.
 */
package com.lanravan.xzh.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanravan.xzh.R;
import com.lanravan.xzh.activity.BaseFragment;
import com.lanravan.xzh.activity.ChatGroupListInfoActivity;
import com.lanravan.xzh.activity.CloudAddressInfoActivity;
import com.lanravan.xzh.activity.CloudAddressListActivity;
import com.lanravan.xzh.activity.ContactRemarkActivity;
import com.lanravan.xzh.activity.MyBlackListActivity;
import com.lanravan.xzh.activity.NewsMainActivity;
import com.lanravan.xzh.activity.OfficialAccountListActivity;
import com.lanravan.xzh.adapter.ContactsAdapter;
import com.lanravan.xzh.chat.SGWChatDB;
import com.lanravan.xzh.chat.SGWContactManager;
import com.lanravan.xzh.chat.bean.SGWUser;
import com.lanravan.xzh.chat.listener.SGWContactListener;
import com.lanravan.xzh.common.SafeAsyncTask;
import com.lanravan.xzh.control.DragListView;
import com.lanravan.xzh.control.SideBar;
import com.lanravan.xzh.utils.DateUtil;

import java.util.List;

import org.jivesoftware.smack.SmackException;

public class ContactFragment extends BaseFragment<NewsMainActivity> {

    /**
     * Indices into the contact_info_list_head_view_items string array, used to label the four
     * shortcut header rows.
     */
    private static final int ADDRESS_ITEM = 0;
    private static final int PUBLIC_ITEM = 1;
    private static final int GROUP_ITEM = 2;
    private static final int BLACK_LIST_ITEM = 3;
    /**
     * Indices of the long-click dialog's options, compared with the index of the tapped item from
     * contact_info_longclick_dialog.
     */
    private static final int LONGCLICK_DIALOG_DELETE = 0;
    private static final int LONGCLICK_DIALOG_REMARK = 1;
    private static final int LONGCLICK_DIALOG_SAVE = 2;

    /**
     * Request codes passed to startActivityForResult when opening a contact's detail screen or the
     * remark editor.
     */
    public static final int REQUEST_CODE_TO_CONTACT_INFO = 1;
    public static final int REQUEST_CODE_TO_UPDATE_REMARK = 2;

    private NewsMainActivity mActivity;

    private DragListView mListView;
    private SideBar mSideBar;
    private ContactsAdapter mContactsAdapter;

    /**
     * Time the last refresh finished, whether it succeeded or failed; the start value of zero lets
     * the first pull always run.
     */
    private long lastRefreshTime = 0;
    /**
     * Limits the too-frequent toast to one per run of rejected pulls; it is set back to true
     * whenever a refresh is allowed.
     */
    private boolean needTooFrequentTips = true;

    private SideBar.OnTouchingLetterChangedListener touchingLetterChangedListener = new SideBar.OnTouchingLetterChangedListener() {
        @Override
        public void onTouchingLetterChanged(String s) {
            // Finds the first list position of the touched letter's section from the first
            // character of the bar's label; -1 means no contact is under that letter, and the list
            // is then left where it is.
            int position = mContactsAdapter.getPositionForSection(s.charAt(0));

            if (position == 0) {
                mListView.setSelection(0);
            } else if (position != -1) {
                mListView.setSelection(position);
            }
        }
    };

    private AdapterView.OnItemLongClickListener itemLongClickListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            String[] longClickDialog = mActivity.getResources().getStringArray(R.array.contact_info_longclick_dialog);
            String[] deleteToast = mActivity.getResources().getStringArray(R.array.contact_info_delete_toast);

            // Only contact rows get the menu; a long-click on a header row does nothing but is
            // still consumed by the true returned below.
            if(position >= mContactsAdapter.getHeaderViewsCount())
            {
                // Adapter positions exclude the header rows, so the adapter's header count is
                // subtracted from the list position.
                final SGWUser mContact = (SGWUser) mContactsAdapter.getItem(position
                        - mContactsAdapter.getHeaderViewsCount());
                String title = mContact.getName();

                // The remark is appended in parentheses only when it is set and non-empty, e.g.
                // name A with remark B gives the title A(B).
                if(mContact.getRemarkName() != null && !mContact.getRemarkName().equals(""))
                {
                    title += "(" + mContact.getRemarkName() + ")";
                }

                // The dialog items come from contact_info_longclick_dialog, and which is matched
                // against the LONGCLICK_DIALOG constants; an index with no case does nothing, and
                // a tap outside closes the dialog.
                new AlertDialog.Builder(getActivity())
                        .setTitle(title)
                        .setItems(longClickDialog, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which){
                                    case LONGCLICK_DIALOG_DELETE:
                                        // Confirmation text array: index 0 is the message, 1 the
                                        // confirm button, 2 the cancel button.
                                        String[] deleteDialog = getResources().getStringArray(R.array.contact_info_confirm_dialog);
                                        AlertDialog confirmDialog = new AlertDialog.Builder(getActivity())
                                                .setMessage(deleteDialog[0])
                                                .setPositiveButton(deleteDialog[1], new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        // On confirm, the user id is recorded as removed by
                                                        // this user, and then the contact listeners are
                                                        // fired for that id with -1 and null.
                                                        SGWContactManager.getInstance().addInitiativeRemovedContactJid(mContact.getUserId());
                                                        SGWContactManager.getInstance().fireContactListeners(mContact.getUserId(), -1, null);
                                                    }
                                                }).setNegativeButton(deleteDialog[2], new DialogInterface.OnClickListener() {
                                                    // Cancel needs no work; pressing the button already
                                                    // dismisses the dialog.
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {

                                                    }
                                                })
                                                .create();
                                        confirmDialog.show();
                                        break;
                                    case LONGCLICK_DIALOG_REMARK:
                                        // Passes the user id and the current remark, which may be
                                        // null, to the remark editor; its result is tagged with
                                        // REQUEST_CODE_TO_UPDATE_REMARK.
                                        Intent intent = new Intent(getActivity(), ContactRemarkActivity.class);
                                        Bundle bundle = new Bundle();
                                        bundle.putString("userId", mContact.getUserId());
                                        bundle.putString("remark", mContact.getRemarkName());
                                        intent.putExtras(bundle);
                                        startActivityForResult(intent, REQUEST_CODE_TO_UPDATE_REMARK);
                                        break;
                                }
                            }
                        }).show().setCanceledOnTouchOutside(true);
            }

            // Always returns true, so a long-click never also fires the normal item click.
            return true;
        }
    };

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Positions 1 to 4 are the shortcut headers, in the order initHeadView adds them:
            // address list, official accounts, groups, blacklist. Any other position is handled as
            // a contact row.
            if (position == 1) {
                Intent intent = new Intent(mActivity.getApplicationContext(), CloudAddressListActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("transferCode", 0);
                intent.putExtras(bundle);
                startActivity(intent);
            } else if (position == 2) {
                Intent intent = new Intent(mActivity.getApplicationContext(), OfficialAccountListActivity.class);
                startActivity(intent);
            } else if (position == 3) {
                Intent intent = new Intent(mActivity.getApplicationContext(), ChatGroupListInfoActivity.class);
                startActivity(intent);
            }else if(position == 4){// 黑名单
                Intent intent = new Intent(mActivity.getApplicationContext(), MyBlackListActivity.class);
                startActivity(intent);
            } else {
                // Maps the list position to an adapter index by subtracting the header count, e.g.
                // if the adapter reports 5 headers, position 5 is contact 0.
                SGWUser contact = (SGWUser) mContactsAdapter.getItem(position - mContactsAdapter.getHeaderViewsCount());
                Intent intent = new Intent(getActivity().getApplicationContext(), CloudAddressInfoActivity.class);
                Bundle bundle = new Bundle();
                bundle.putParcelable("userInfo", contact);
                intent.putExtras(bundle);
				// CLEAR_TOP together with SINGLE_TOP brings back an existing detail activity on
				// the back stack rather than stacking a second one.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivityForResult(intent, REQUEST_CODE_TO_CONTACT_INFO);
                ((NewsMainActivity) getActivity()).clearMessageAlerm();
            }
        }
    };

    private DragListView.IDragListViewListener listViewDragListener = new DragListView.IDragListViewListener() {
        @Override
        public void onRefresh() {
            // Refresh throttle: if less than 5000 ms have passed since the last refresh ended, the
            // pull is stopped at once. E.g. a last end at 10,000 ms and a pull at 13,000 ms gives
            // 3,000 < 5,000, so no request is made.
            if (System.currentTimeMillis() - lastRefreshTime < 1000 * 5) {
                mListView.stopRefresh();
                mListView.stopLoadMore();
                // Only the first rejected pull in a row shows the toast; later ones stay silent
                // until a refresh is allowed again.
                if (needTooFrequentTips) {
                    Toast.makeText(getActivity().getApplicationContext(), getResources().getString(R.string.msg_refreshTooFrequent), Toast.LENGTH_SHORT).show();
                    needTooFrequentTips = false;
                }
            } else {
                needTooFrequentTips = true;
                mActivity.addAsyncTask(new SafeAsyncTask<Void, Void, Void>() {
                    @Override
                    protected Void doInBackground(Void... params) throws Exception {
                        // Updates every contact id stored in the local chat database.
                        SGWContactManager.getInstance().updateContact(SGWChatDB.getInstance().getAllContactIds());
                        return null;
                    }

                    @Override
                    protected void onSuccess(Void t) throws Exception {
                        mListView.stopRefresh();
                        mListView.stopLoadMore();
                        // Shows the time of this successful refresh in the list's refresh header.
                        mListView.setRefreshTime(DateUtil.getSystemTimesMillionSecond());
                        Toast.makeText(getActivity().getApplicationContext(), getResources().getString(R.string.msg_refreshSuccessful), Toast.LENGTH_SHORT).show();
                        // The timestamp is taken on completion, so the five-second window counts
                        // from the end of a refresh, not from its start.
                        lastRefreshTime = System.currentTimeMillis();
                    }

                    @Override
                    protected void onException(Exception e) {
                        mListView.stopRefresh();
                        mListView.stopLoadMore();
                        // Message choice: the activity's broken-network flag comes first, then a
                        // Smack not-connected exception, and otherwise a generic failure.
                        if(NewsMainActivity.isBrokenNetwork){
                            Toast.makeText(getActivity().getApplicationContext(), getResources().getString(R.string.msg_isBrokenNetwork), Toast.LENGTH_SHORT).show();
                        }else if(e instanceof SmackException.NotConnectedException){
                            Toast.makeText(getActivity().getApplicationContext(), getResources().getString(R.string.msg_badNet), Toast.LENGTH_SHORT).show();
                        }else{
                            Toast.makeText(getActivity().getApplicationContext(), getResources().getString(R.string.msg_refreshFailed), Toast.LENGTH_SHORT).show();
                        }
                        // Failures start the throttle window too.
                        lastRefreshTime = System.currentTimeMillis();
                    }
                });
            }
        }

        // Load-more and move events need no action on this screen.
        @Override
        public void onLoadMore() {
        }

        @Override
        public void onMove() {
        }
    };

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity is cached here, before onCreateView and the listeners use it.
        initParamsOnAttach();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.contact_fragment, container, false);
        initViewOnCreateView(view);
        // The adapter belongs to the activity, so its contents outlive this fragment's views.
        mContactsAdapter = mActivity.getContactsAdapter();
        // Contacts load asynchronously; the adapter and listeners are attached only once
        // bindListView runs with the result.
        loadContactList();

        // Shortcut rows are added only while the list has at most one header, so they are not
        // added twice; the item-click positions 1 to 4 depend on them.
        if (mListView.getHeaderViewsCount() <= 1) {
            initHeadView(mListView, mContactsAdapter);
        }

        return view;
    }

    private void initParamsOnAttach() {
        mActivity = getRealActivity();
    }

    private void initViewOnCreateView(View view) {
        mListView = (DragListView) view.findViewById(R.id.contacts_list);

        TextView dialog = (TextView) view.findViewById(R.id.sidebar_dialog);
        mSideBar = (SideBar) view.findViewById(R.id.sidebar);
        mSideBar.setTextView(dialog);
        mSideBar.setOnTouchingLetterChangedListener(touchingLetterChangedListener);
        // The side bar stays hidden until contacts are bound.
        mSideBar.setVisibility(View.INVISIBLE);
    }

    /**
     * Each shortcut row reuses the contact row layout, with its own icon and a label picked by the
     * index constants; the order of the addHeaderView calls fixes their list positions.
     */
    private void initHeadView(ListView listView, ContactsAdapter contactsAdapter) {

        String[] headViewItems = mActivity.getResources().getStringArray(R.array.contact_info_list_head_view_items);
        int item_0 = ADDRESS_ITEM;
        View addressItemView = LayoutInflater.from(getRealActivity().getApplicationContext()).inflate(R.layout.contacts_list_item, null);
        ImageView iv = (ImageView) addressItemView.findViewById(R.id.iv_item_contact_head);
        iv.setImageResource(R.drawable.address_list);
        TextView name = (TextView) addressItemView.findViewById(R.id.tv_item_contact_name);
        name.setText(headViewItems[item_0]);
        listView.addHeaderView(addressItemView);

        int item_1 = PUBLIC_ITEM;
        View publicItemView = LayoutInflater.from(getRealActivity().getApplicationContext()).inflate(R.layout.contacts_list_item, null);
        ImageView iv1 = (ImageView) publicItemView.findViewById(R.id.iv_item_contact_head);
        iv1.setImageResource(R.drawable.public_icon);
        TextView name1 = (TextView) publicItemView.findViewById(R.id.tv_item_contact_name);
        name1.setText(headViewItems[item_1]);
        listView.addHeaderView(publicItemView);

        int item_2 = GROUP_ITEM;
        View groupItemView = LayoutInflater.from(getRealActivity().getApplicationContext()).inflate(R.layout.contacts_list_item, null);
        ImageView iv2 = (ImageView) groupItemView.findViewById(R.id.iv_item_contact_head);
        iv2.setImageResource(R.drawable.group);
        TextView name2 = (TextView) groupItemView.findViewById(R.id.tv_item_contact_name);
        name2.setText(headViewItems[item_2]);
        listView.addHeaderView(groupItemView);

        // 黑名单
        int item_3 = BLACK_LIST_ITEM;
        View blackListItemView = LayoutInflater.from(getRealActivity().getApplicationContext()).inflate(R.layout.contacts_list_item, null);
        ImageView iv3 = (ImageView) blackListItemView.findViewById(R.id.iv_item_contact_head);
        iv3.setImageResource(R.drawable.blacklist);
        TextView name3 = (TextView) blackListItemView.findViewById(R.id.tv_item_contact_name);
        name3.setText(headViewItems[item_3]);
        listView.addHeaderView(blackListItemView);
    }

    /**
     * Reads contacts from local storage in the background and hands them to bindListView on
     * success.
     */
    private void loadContactList() {
        mActivity.addAsyncTask(new SafeAsyncTask<Void, Void, List<SGWUser>>() {
            @Override
            protected List<SGWUser> doInBackground(Void... params) throws Exception {
                return SGWContactManager.getInstance().getContactsFromLocal();
            }

            @Override
            protected void onSuccess(List<SGWUser> contactsList) throws Exception {
                bindListView(contactsList);
            }
        });
    }

    /**
     * Runs after every successful load and attaches the adapter and listeners again each time. It
     * then gives the new list to the adapter and the list view to the adapter.
     */
    private void bindListView(List<SGWUser> contactsList) {
        mListView.setDivider(null);
        mListView.setAdapter(mContactsAdapter);
        mListView.setOnItemClickListener(itemClickListener);
        mListView.setOnItemLongClickListener(itemLongClickListener);
        mListView.setDragListViewListener(listViewDragListener);
        mContactsAdapter.addContactsList(contactsList);
        mContactsAdapter.setListView(mListView);
        mSideBar.setVisibility(View.VISIBLE);
    }

    /**
     * After the base class has handled a deletion, the whole list is loaded again from local
     * storage.
     */
    @Override
    protected void doAfterContactDeleted(String[] contactJIDs, SGWContactListener.ContactChangeMode mode) {
        super.doAfterContactDeleted(contactJIDs, mode);
        loadContactList();
    }

}
