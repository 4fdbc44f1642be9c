/*
 * Searches the locally stored contacts, group chats and official accounts by name as the user
 * types, then opens a chat with the chosen result. Text comes from the intent's "TransferSearch"
 * extra or from the search box and goes to search, which filters all three sources on a background
 * task and hands the matching lists to display. display shows or hides each result section. search
 * and the text watcher share mSearchSeq so that only the newest search's results reach the screen.
 * initTransferData must run before initView, which reads the extra to run the first search.
 */
package com.lanravan.xzh.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lanravan.xzh.R;
import com.lanravan.xzh.adapter.SearchContactAdapter;
import com.lanravan.xzh.adapter.SearchConversationAdapter;
import com.lanravan.xzh.adapter.SearchGroupAdapter;
import com.lanravan.xzh.adapter.SearchPublicAdapter;
import com.lanravan.xzh.chat.SGWChatDB;
import com.lanravan.xzh.chat.SGWContactManager;
import com.lanravan.xzh.chat.bean.SGWGroupChat;
import com.lanravan.xzh.chat.bean.SGWMessage;
import com.lanravan.xzh.chat.bean.SGWOfficialAccountInfo;
import com.lanravan.xzh.chat.bean.SGWUser;
import com.lanravan.xzh.chat.util.SGWCharacterParser;
import com.lanravan.xzh.common.SafeAsyncTask;
import com.lanravan.xzh.utils.StringUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ChatSearchInfoActivity extends BaseActivity implements View.OnClickListener {
	private Toolbar mToolbar;
	private TextView mTitle;
	private View mViewForwardTips;
	private View mViewRecent;
	private View mViewContact;
	private View mViewGroup;
	private ListView mListViewContact;
	private SearchContactAdapter contactAdapter;
	private SearchGroupAdapter groupAdapter;
	private ListView mListViewGroup;
	private EditText mEditTextSearch;
	private SearchConversationAdapter conversationAdapter;
	private List<SGWUser> contactList;
	private List<SGWGroupChat> groupList;
	private List<SGWOfficialAccountInfo> OfficialAccountInfoList;
	private ListView mListViewRecent;
	private String TransferSearch;
	private View mViewPublic;
	private ListView mListViewPublic;
	private SearchPublicAdapter publicAdapter;
	/**
	 * Counts the searches started. Each search captures its own value, and its results are applied
	 * only if that value is still current, so a slow, older task cannot overwrite newer results.
	 */
	private int mSearchSeq;

	@Override
	protected void doOnCreate(Bundle savedInstanceState) {
		// The order matters: TransferSearch must be set before initView reads it to prefill the
		// box.
		initTransferData();
		initToolbar();
		initView();
	}

	private void initToolbar() {
		mToolbar = (Toolbar) findViewById(R.id.toolbar);
		mTitle = (TextView) findViewById(R.id.toolbar_title);
		mToolbar.setTitle("");
		setSupportActionBar(mToolbar);
		mTitle.setText(R.string.search);
		mToolbar.setNavigationIcon(R.drawable.return_btn);
		mToolbar.setNavigationOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ChatSearchInfoActivity.this.finish();
			}
		});

	}

	/**
	 * Searches on every edit whose trimmed text is non-empty. Blank input such as "   " instead
	 * empties the three lists and hides every section.
	 */
	private TextWatcher tbxTextChanged = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			String searchContent = mEditTextSearch.getText().toString().trim();
			if (!StringUtil.isEmpty(searchContent)) {
				search(searchContent);
			} else {
				// Bumping the counter makes a search still running fail its seq check in
				// onSuccess, so its results don't reappear after the box is cleared.
				mSearchSeq++;
				if (contactList != null && contactList.size() != 0) {
					contactList.clear();
				}
				if (groupList != null && groupList.size() != 0) {
					groupList.clear();
				}
				if (OfficialAccountInfoList != null && OfficialAccountInfoList.size() != 0) {
					OfficialAccountInfoList.clear();
				}
				display();
			}

		}
	};

	/**
	 * For each of the three lists, null or empty hides its section. Otherwise the method builds a
	 * new adapter on that list object, sizes the ListView to fit all rows and shows the section. A
	 * new adapter is needed because onSuccess replaces the list objects instead of refilling them.
	 */
	private void display() {
		if (contactList == null || contactList.size() == 0) {
			mViewContact.setVisibility(View.GONE);
		} else {
			contactAdapter = new SearchContactAdapter(this, contactList);
			mListViewContact.setAdapter(contactAdapter);
			setListViewHeightBasedOnChildren(mListViewContact);
			mViewContact.setVisibility(View.VISIBLE);
		}

		if (groupList == null || groupList.size() == 0) {
			mViewGroup.setVisibility(View.GONE);
		} else {
			groupAdapter = new SearchGroupAdapter(this, groupList);
			mListViewGroup.setAdapter(groupAdapter);
			setListViewHeightBasedOnChildren(mListViewGroup);
			mViewGroup.setVisibility(View.VISIBLE);
		}
		if (OfficialAccountInfoList == null || OfficialAccountInfoList.size() == 0) {
			mViewPublic.setVisibility(View.GONE);
		} else {
			publicAdapter = new SearchPublicAdapter(this, OfficialAccountInfoList);
			mListViewPublic.setAdapter(publicAdapter);
			setListViewHeightBasedOnChildren(mListViewPublic);
			mViewPublic.setVisibility(View.VISIBLE);
		}

	}

	private void initView() {
		mViewForwardTips = findViewById(R.id.rl_tips);
		mViewForwardTips.setVisibility(View.GONE);
		mViewRecent = findViewById(R.id.rl_recent);
		mViewRecent.setVisibility(View.GONE);
		mViewContact = findViewById(R.id.rl_contact);
		mListViewContact = (ListView) findViewById(R.id.lv_contact);
		// position indexes contactList, the same list the adapter was built on, so each row maps
		// straight to its user. The click opens a one-to-one chat and closes this screen.
		mListViewContact.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				intent.setClass(ChatSearchInfoActivity.this, ChattingActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("userId", contactList.get(position)
						.getUserId());
				bundle.putString("userJid", contactList.get(position)
						.getUserJid());
				bundle.putString("chatType", SGWMessage.ChatType.CHAT.getName());
				intent.putExtras(bundle);
				startActivity(intent);
				ChatSearchInfoActivity.this.finish();

			}
		});

		mViewGroup = findViewById(R.id.rl_group);
		mListViewGroup = (ListView) findViewById(R.id.lv_group);
		// Group rows open a group chat by the group's jid and also pass its name for the chat
		// screen.
		mListViewGroup.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				intent.setClass(ChatSearchInfoActivity.this, ChattingActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("userJid", groupList.get(position)
						.getJid());
				bundle.putString("chatType", SGWMessage.ChatType.GROUPCHAT.getName());
				bundle.putString("GroupChatName", groupList.get(position)
						.getName());
				intent.putExtras(bundle);
				startActivity(intent);
				ChatSearchInfoActivity.this.finish();
			}
		});
		mViewPublic = findViewById(R.id.rl_public);
		mListViewPublic = (ListView) findViewById(R.id.lv_public);
		mListViewPublic.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(getApplicationContext(), OfficialAccountChatActivity.class);
				intent.putExtra("publicInfo", (Serializable) OfficialAccountInfoList.get(position));
				startActivity(intent);
				ChatSearchInfoActivity.this.finish();
			}
		});

		mEditTextSearch = (EditText) findViewById(R.id.et_search);
		// The box is filled before the watcher is attached at the end of this method, so setText
		// doesn't start a second search; search is called directly instead.
		if (!StringUtil.isEmpty(TransferSearch)) {
			mEditTextSearch.setText(TransferSearch);
			mEditTextSearch.requestFocus();
			search(TransferSearch);
		} else {
			// On a fresh screen the lists are still null here, so this branch ends up hiding all
			// three sections through display.
			if (contactList != null && contactList.size() != 0) {
				contactList.clear();
			}
			if (groupList != null && groupList.size() != 0) {
				groupList.clear();
			}
			if (OfficialAccountInfoList != null && OfficialAccountInfoList.size() != 0) {
				OfficialAccountInfoList.clear();
			}
			display();
		}
		mEditTextSearch.addTextChangedListener(tbxTextChanged);

	}

	private void initTransferData() {
		Bundle bundle = this.getIntent()
				.getExtras();
		// An absent key gives null, which initView treats as no initial search.
		TransferSearch = bundle.getString("TransferSearch");
	}

	@Override
	protected int getContentViewId() {
		return R.layout.activity_search;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		default:
			break;
		}

	}

	private void search(String searchContent) {
		// Pre-increment: with the counter at 0 the first search gets seq 1. The final copy lets
		// onSuccess compare it later.
		final int seq = ++mSearchSeq;
		addAsyncTask(new SafeAsyncTask<String, Void, Boolean>() {
			// These fields shadow the activity's lists, so the background work never touches the
			// lists the adapters are showing.
			private List<SGWUser> contactList;
			private List<SGWGroupChat> groupList;
			private List<SGWOfficialAccountInfo> OfficialAccountInfoList;

			@Override
			protected Boolean doInBackground(String... searchContent) throws Exception {
				List<SGWUser> users = SGWContactManager.getInstance()
						.getContactsFromLocal();
				// The lists are built in this task's own fields and handed to the activity only in
				// onSuccess, if this is still the latest search.
				contactList = new ArrayList<SGWUser>();
				// A name matches if it contains the query as typed (case-sensitive), or if its
				// SGWCharacterParser spelling, lower-cased, contains the lower-cased query. For
				// example, "AB" matches a spelling "xabc". The else-if adds each item at most
				// once.
				for (SGWUser user : users) {
					if (user.getName()
							.contains(searchContent[0])) {
						contactList.add(user);
					} else if (SGWCharacterParser.getSpelling(user.getName())
							.toLowerCase()
							.contains(searchContent[0].toLowerCase())) {
						contactList.add(user);
					}
				}

				// Groups are matched by the same two-step rule as contacts.
				List<SGWGroupChat> groups = SGWChatDB.getInstance()
						.getGroupList();
				groupList = new ArrayList<SGWGroupChat>();
				for (SGWGroupChat group : groups) {
					if (group.getName()
							.contains(searchContent[0])) {
						groupList.add(group);
					} else if (SGWCharacterParser.getSpelling(group.getName())
							.toLowerCase()
							.contains(searchContent[0].toLowerCase())) {
						groupList.add(group);
					}
				}
				List<SGWOfficialAccountInfo> publics = SGWChatDB.getInstance()
						.getAllPublic();
				OfficialAccountInfoList = new ArrayList<SGWOfficialAccountInfo>();
				// Official accounts are matched on getPubname by the same rule.
				for (SGWOfficialAccountInfo oai : publics) {
					if (oai.getPubname()
							.contains(searchContent[0])) {
						OfficialAccountInfoList.add(oai);
					} else if (SGWCharacterParser.getSpelling(oai.getPubname())
							.toLowerCase()
							.contains(searchContent[0].toLowerCase())) {
						OfficialAccountInfoList.add(oai);
					}
				}
				return true;
			}

			@Override
			protected void onSuccess(Boolean t) throws Exception {
				// A newer search or a cleared box has changed mSearchSeq, so these results are
				// stale and are dropped.
				if (seq != mSearchSeq) {
					return;
				}
				// The activity takes over this task's new lists as they are, without copying,
				// before redrawing.
				ChatSearchInfoActivity.this.contactList = contactList;
				ChatSearchInfoActivity.this.groupList = groupList;
				ChatSearchInfoActivity.this.OfficialAccountInfoList = OfficialAccountInfoList;
				display();

			}

		}, searchContent);
	}

	// Sizes the list to the total height of its rows so it can sit inside a scrolling parent.
	public static void setListViewHeightBasedOnChildren(ListView listView) {
		if (listView == null) {
			return;
		}
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter == null) {
			return;
		}
		int totalHeight = 0;
		// Each row is built fresh through getView with no recycled view and measured with 0 specs,
		// which means unspecified size, so it reports its natural height.
		for (int i = 0, len = listAdapter.getCount(); i < len; i++) {

			View listItem = listAdapter.getView(i, null, listView);
			listItem.measure(0, 0);
			totalHeight += listItem.getMeasuredHeight();
		}

		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// n rows have n-1 dividers: 3 rows of 40px with 2px dividers give 120 + 2*2 = 124. display
		// calls this only for non-empty lists.
		params.height = totalHeight + listView.getDividerHeight() * (listAdapter.getCount() - 1);
		listView.setLayoutParams(params);
	}
}
