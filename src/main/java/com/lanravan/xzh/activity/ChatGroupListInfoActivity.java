/*
 * Shows the group chats stored in the local database in a list whose height is set to fit every
 * row, with a count label, or a notice when there are none. Tapping a row opens the chat screen
 * for that group, and a long press offers hiding it, or leaving it (non-owners) or deleting it
 * (the owner), each behind a confirmation dialog. Leaving and deleting first quit the discussion
 * through the RongIM client, then post to a web service in a background task, and clear local
 * messages, conversation, group and members only when the reply's resultCode is "0". groupChatList
 * always holds the full list, while mAdapter may show a subset picked by the search box. The full
 * list is reloaded from the database on restart.
 */
package com.lanravan.xzh.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lanravan.xzh.R;
import com.lanravan.xzh.adapter.ChatGroupListAdapter;
import com.lanravan.xzh.chat.SGWChat;
import com.lanravan.xzh.chat.SGWChatDB;
import com.lanravan.xzh.chat.SGWChatManager;
import com.lanravan.xzh.chat.SGWConnectionManager;
import com.lanravan.xzh.chat.SGWGroupChatManager;
import com.lanravan.xzh.chat.bean.SGWGroupChat;
import com.lanravan.xzh.chat.bean.SGWMessage;
import com.lanravan.xzh.chat.util.SGWCharacterParser;
import com.lanravan.xzh.chat.util.SGWHTTPUtil;
import com.lanravan.xzh.chat.util.SGWJSONUtil;
import com.lanravan.xzh.common.SafeAsyncTask;
import com.lanravan.xzh.utils.StringUtil;

import io.rong.imlib.RongIMClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 群聊列表界面（显示群聊列表）
 */
public class ChatGroupListInfoActivity extends BaseActivity implements
	View.OnClickListener,SearchView.OnQueryTextListener {
	/*
     * 标题
     */
	private Toolbar mToolbar;
	/**
	 * Shows the screen title, because the toolbar's own title is set to an empty string.
	 */
	private TextView mTitle;

	/**
	 * 群组对象列表
	 */
	private List<SGWGroupChat> groupChatList;

	/**
	 * 群聊列表
	 */
	private ListView chatGroupListView;

	/**
	 * 提示没有群聊
	 */
	private TextView chatGroupNoneTextView;

	/**
	 * Row holding the group count label; it is shown and hidden together with the list.
	 */
	private View mViewGroupCount;
	private TextView mTextViewGroupCount;

	/**
	 * Adapter bound to the list view, over either the full list or a search subset; it stays null
	 * if the screen opened with no groups.
	 */
	private ChatGroupListAdapter mAdapter;

	/**
	 * Latest query text. onSuccess compares against it so that an older, slower search cannot
	 * overwrite newer results: typing "a" then "ab" leaves mQuery at "ab", so a late result for
	 * "a" is dropped.
	 */
	private String mQuery;

	@Override
	protected void doOnCreate(Bundle savedInstanceState) {
		super.doOnCreate(savedInstanceState);
		// The toolbar and view fields must be looked up before the visibility calls below use
		// them.
		initToolbar();
		initView();
		// 获取保存群聊列表
		groupChatList = SGWChatDB.getInstance().getGroupList();
		// The database gives an empty list, not null, when there are no groups.
		if (groupChatList != null && !groupChatList.isEmpty()) {
			// 有群聊
			chatGroupListView.setVisibility(View.VISIBLE);
			mViewGroupCount.setVisibility(View.VISIBLE);
			mAdapter = new ChatGroupListAdapter(this,groupChatList);
			this.chatGroupListView.setAdapter(mAdapter);
			// Runs after setAdapter because the height is measured from the adapter's rows.
			setListViewHeightBasedOnChildren(chatGroupListView);
			// For three groups the label reads "3个群聊".
			mTextViewGroupCount.setText(groupChatList.size()+"个群聊");
		} else {
			// 没有群聊
			chatGroupListView.setVisibility(View.GONE);
			mViewGroupCount.setVisibility(View.GONE);
			chatGroupNoneTextView.setVisibility(View.VISIBLE);
		}
	}

	private void initView() {
		chatGroupListView = (ListView) findViewById(R.id.lv_chatgroup);
		chatGroupListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 群聊点击
				Intent intent = new Intent();
				intent.setClass(ChatGroupListInfoActivity.this,
						ChattingActivity.class);
				Bundle bundle = new Bundle();
				// 数据放进Intent上 (the row's group from the adapter shown, which a search may have filtered)
				SGWGroupChat group = (SGWGroupChat) parent.getItemAtPosition(position);
				// The group's jid travels under the key "userJid", and chatType marks the chat as
				// a group chat.
				bundle.putString("userJid", group.getJid());
				bundle.putString("chatType", SGWMessage.ChatType.GROUPCHAT.getName());
				bundle.putString("GroupChatName", group.getName());
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});

		// The field is initialized when the activity is constructed, so it is ready here.
		chatGroupListView
				.setOnItemLongClickListener(listViewOnItemLongClickListener);


		chatGroupNoneTextView = (TextView) findViewById(R.id.tv_notice);
        //群聊数目
		mViewGroupCount = findViewById(R.id.rl_groupcount);
		mTextViewGroupCount = (TextView)findViewById(R.id.txt_groupcount);
	}

	/**
	 * 初始化头标题内容
	 */
	private void initToolbar() {
		mToolbar = (Toolbar) findViewById(R.id.toolbar);
		mTitle = (TextView) findViewById(R.id.toolbar_title);

		mToolbar.setTitle("");//设置主标题
		setSupportActionBar(mToolbar);
		mTitle.setText(R.string.chat_group_list);
		mToolbar.setNavigationIcon(R.drawable.return_btn);
		mToolbar.setNavigationOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * 群组列表长按事件
	 */
	private AdapterView.OnItemLongClickListener listViewOnItemLongClickListener = new AdapterView.OnItemLongClickListener() {

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View v,
				int position, long id) {
			// 保存点击的哪个item的数据 (pos: its index in the full list; a search may show a filtered one)
			final int pos = groupChatList.indexOf(parent.getItemAtPosition(position));
			// pos is used later to remove the group from the full list once it is hidden, quit or
			// deleted.
			final SGWGroupChat group = groupChatList.get(pos);
			// 判断是否是群主
			String ownerJid = SGWChatDB.getInstance()
					.getGroupChat(group.getJid()).getOwnerJid();
			String[] dialogStrings;
			String title = getResources().getString(R.string.news_context_select);
		    AlertDialog.Builder builder = new AlertDialog.Builder(
					ChatGroupListInfoActivity.this);
		    builder.setTitle(title);
			// Non-owners get hide or quit; the owner gets hide or delete.
			if (!SGWConnectionManager.getCurrentUserId().equals(
					ownerJid)) {
				dialogStrings = new String[] {
						getResources().getString(R.string.hidden_group),
						getResources().getString(R.string.quit_group) };
				builder.setItems(dialogStrings, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// which is the index in dialogStrings: 0 hides the group, 1 quits it.
						switch (which) {
						case 0:
							// 隐藏群聊
							new AlertDialog.Builder(
									ChatGroupListInfoActivity.this)
									.setMessage(
											R.string.hiden_group_tip)
									.setPositiveButton(
											R.string.ok,
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(
														DialogInterface arg0,
														int arg1) {
													// Status "1" is written for the hidden group in the
													// database; the in-memory lists are then trimmed to
													// match without reloading.
													SGWChatDB.getInstance()
															.updateGroupStatus(
																	"1",
																	group.getJid());
													groupChatList
															.remove(pos);
													// The shown rows are copied from the current adapter
													// minus this group, so a filtered view stays
													// filtered.
													mAdapter.setmGroupChats(shownGroupsWithout(group));
													mAdapter.notifyDataSetChanged();
													setListViewHeightBasedOnChildren(chatGroupListView);
													// The count uses the full list's size, not the
													// number of rows shown.
													mTextViewGroupCount.setText(groupChatList.size()+"个群聊");
												}
											})
									.setNegativeButton(
											R.string.cancel,
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
													dialog.cancel();
												}
											}).show()
									.setCanceledOnTouchOutside(true);
							break;
						case 1:
							// 退出群聊
							new AlertDialog.Builder(
									ChatGroupListInfoActivity.this)
									.setMessage(
											R.string.chat_group_quit)
									.setPositiveButton(
											R.string.ok,
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
													// Leaves the discussion on the IM client first, and
													// the server update runs only after onSuccess;
													// onError does nothing, so the list is left
													// unchanged.
													RongIMClient.getInstance().quitDiscussion(group.getJid(), new RongIMClient.OperationCallback() {
														@Override
														public void onSuccess() {
															List<String> delMember = new ArrayList<String>();
															// Only the current user is removed from the group,
															// and an empty name is sent.
															delMember.add(SGWConnectionManager.getCurrentUserId());
															updateGroup(group.getJid(), delMember, "", pos);
														}

														@Override
														public void onError(RongIMClient.ErrorCode arg0) {

														}
													});
												}
											})
									.setNegativeButton(
											R.string.cancel,
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
													dialog.cancel();
												}
											}).show()
									.setCanceledOnTouchOutside(true);
							break;
						}
					}
				});
			} else {
				dialogStrings = new String[] {
						getResources().getString(R.string.hidden_group),
						getResources().getString(R.string.delete_quit_group) };
				// Owner's menu: 0 hides the group, 1 deletes it.
				builder.setItems(dialogStrings, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case 0:
							// 隐藏群聊
							new AlertDialog.Builder(
									ChatGroupListInfoActivity.this)
									.setMessage(
											R.string.hiden_group_tip)
									.setPositiveButton(
											R.string.ok,
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(
														DialogInterface arg0,
														int arg1) {
													SGWChatDB.getInstance()
															.updateGroupStatus(
																	"1",
																	group.getJid());
													groupChatList
															.remove(pos);
													mAdapter.setmGroupChats(shownGroupsWithout(group));
													mAdapter.notifyDataSetChanged();
													setListViewHeightBasedOnChildren(chatGroupListView);
													mTextViewGroupCount.setText(groupChatList.size()+"个群聊");
												}
											})
									.setNegativeButton(
											R.string.cancel,
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
													dialog.cancel();
												}
											}).show()
									.setCanceledOnTouchOutside(true);
							break;
						case 1:
							// 解散群聊
							new AlertDialog.Builder(
									ChatGroupListInfoActivity.this)
									.setMessage(
											R.string.chat_group_destroy)
									.setPositiveButton(
											R.string.ok,
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(
														DialogInterface arg0,
														int arg1) {
													// The owner also leaves the discussion first, then
													// deleteGroup asks the server to remove the whole
													// group.
													RongIMClient.getInstance().quitDiscussion(group.getJid(), new RongIMClient.OperationCallback() {
														@Override
														public void onSuccess() {
															deleteGroup(group.getJid(), pos);
														}

														@Override
														public void onError(RongIMClient.ErrorCode arg0) {

														}
													});
												}
											})
									.setNegativeButton(
											R.string.cancel,
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
													dialog.cancel();
												}
											}).show()
									.setCanceledOnTouchOutside(true);
							break;
						}
					}
				});
			}
			builder.show()
			.setCanceledOnTouchOutside(true);
			return true;
		}
	};

	/**
	 * Builds a new list of the adapter's rows except the given group, compared by reference, so
	 * the group must be the same object the adapter returned. For shown rows [A, B, C] and group B
	 * the result is [A, C].
	 */
	private List<SGWGroupChat> shownGroupsWithout(SGWGroupChat group) {
		List<SGWGroupChat> shown = new ArrayList<SGWGroupChat>();
		ListAdapter adapter = chatGroupListView.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			if (adapter.getItem(i) != group) {
				shown.add((SGWGroupChat) adapter.getItem(i));
			}
		}
		return shown;
	}

	@Override
	public void onClick(View v) {
		// Only reads the id; no view is handled here.
		v.getId();
	}

	@Override
	protected int getContentViewId() {
		return R.layout.activity_chat_group;
	}

	// 按返回键结束该Activity
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Consumes the back key and ends the activity itself, so the superclass handler is
			// skipped for it.
			doOnDestroy();
			finish();
			return true;

		default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.group_info, menu);
		//添加搜索事件
		MenuItem searchItem = menu.findItem(R.id.search);
		SearchView mSearchView = (SearchView) MenuItemCompat.getActionView(searchItem);
		// Keeps the search field expanded rather than collapsed to an icon.
		mSearchView.setIconifiedByDefault(false);
		mSearchView.setOnQueryTextListener(this);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Unknown item ids return false so the framework's default handling applies.
		boolean result = true;
		switch (item.getItemId()) {
			case R.id.search:
				// 进入搜索
				break;
			case R.id.item_newgroup:
				// 新建讨论组
				Intent mMenuIntent = new Intent(this, ChatNewGroupActivity.class);
				startActivity(mMenuIntent);
				break;
			case R.id.item_moregroup:
				// 更多
				Intent mIntentMoreGroup = new Intent(this, ChatMoreGroupActivity.class);
				startActivity(mIntentMoreGroup);
				break;
			default:
				result = false;
				break;
		}
		return result;
	}

	/**
	 * Sets the list view's height to the sum of every row's measured height plus the dividers
	 * between rows, so it takes room for all rows at once. Each row is built by the adapter and
	 * measured with an unspecified size. Three rows of 100 px with a 2 px divider give 300 + 2 × 2
	 * = 304 px.
	 */
	public static void setListViewHeightBasedOnChildren(ListView listView) {
		if (listView == null) {
			return;
		}
		// 获取ListView对应的Adapter
		ListAdapter listAdapter = listView.getAdapter(); //得到listView的adapter
		if (listAdapter == null) {
			return;
		}

		int totalHeight = 0;
		for (int i = 0; i < listAdapter.getCount(); i++) { //listAdapter.getCount()返回数据项的数目
			View listItem = listAdapter.getView(i, null, listView);
			listItem.measure(0, 0); //计算子项View 的宽高
			totalHeight += listItem.getMeasuredHeight(); //统计所有子项的总高度
		}

		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// Math.max keeps the divider count at zero for an empty adapter, so the height is 0 rather
		// than minus one divider.
		params.height = totalHeight + (listView.getDividerHeight() * Math.max(listAdapter.getCount() - 1, 0));
		//listView.getDividerHeight()获取子项间分隔符占用的高度
		//params.height最后得到整个ListView完整显示需要的高度
		listView.setLayoutParams(params);
	}

	@Override
	public boolean onQueryTextSubmit(String s) {
		// Returning false leaves submission to the SearchView's default handling; filtering
		// happens on each text change.
		return false;
	}

	@Override
	public boolean onQueryTextChange(final String s) {
		mQuery = s;
		// An empty query rebuilds the adapter over the full list, undoing any filter.
		if (StringUtil.isEmpty(s)){
			if (groupChatList != null && !groupChatList.isEmpty()) {
				// 有群聊
				chatGroupListView.setVisibility(View.VISIBLE);
				mViewGroupCount.setVisibility(View.VISIBLE);
				chatGroupNoneTextView.setVisibility(View.GONE);
				mAdapter = new ChatGroupListAdapter(this,groupChatList);
				this.chatGroupListView.setAdapter(mAdapter);
				setListViewHeightBasedOnChildren(chatGroupListView);
				mTextViewGroupCount.setText(groupChatList.size()+"个群聊");
			} else {
				// 没有群聊
				chatGroupListView.setVisibility(View.GONE);
				mViewGroupCount.setVisibility(View.GONE);
				chatGroupNoneTextView.setVisibility(View.VISIBLE);
			}
		} else {
			// Filtering runs in the background, and the query is passed in as params[0].
			addAsyncTask(new SafeAsyncTask<String, Void, List<SGWGroupChat>>() {
				@Override
				protected List<SGWGroupChat> doInBackground(String... params) throws Exception {
					List<SGWGroupChat> list = new ArrayList<SGWGroupChat>();
					//根据输入查找群名相似
					for (SGWGroupChat chat : groupChatList) {
						// A name match is checked first and the spelling only otherwise, so each
						// group is added at most once.
						if (chat.getName().contains(params[0])) {
							list.add(chat);
						} else {
							//根据输入查找群名相似简拼
							if (SGWCharacterParser.getSpelling(chat.getName()).contains(params[0])) {
								list.add(chat);
							}
						}
					}

					return list;
				}

				@Override
				protected void onSuccess(List<SGWGroupChat> chatList) throws Exception {
					// Drops results for a query the user has already changed.
					if (!s.equals(mQuery)) {
						return;
					}
					if (chatList == null || chatList.size() == 0) {
						chatGroupListView.setVisibility(View.GONE);
						mViewGroupCount.setVisibility(View.GONE);
					} else {
						chatGroupListView.setVisibility(View.VISIBLE);
						mViewGroupCount.setVisibility(View.VISIBLE);
						mAdapter = new ChatGroupListAdapter(ChatGroupListInfoActivity.this,chatList);
						chatGroupListView.setAdapter(mAdapter);
						setListViewHeightBasedOnChildren(chatGroupListView);
						// The count shows the number of matches, not the size of the full list.
						mTextViewGroupCount.setText(chatList.size()+"个群聊");
					}
				}
			}, s);
		}
		return false;
	}


	@Override
	protected void doOnRestart() {
		// The old list is emptied before the field points at the newly loaded list, and an adapter
		// still holding the old list shows nothing until it is given the new one.
		groupChatList.clear();
		groupChatList = SGWChatDB.getInstance().getGroupList();
		if (mAdapter == null) {
			// The screen opened without groups, so no adapter exists yet: the empty-query branch
			// of the search builds it, or keeps the "no group chats" notice.
			onQueryTextChange("");
			return;
		}
		// Rebinds the full list, replacing any search subset.
		mAdapter.setmGroupChats(groupChatList);
		mAdapter.notifyDataSetChanged();
		setListViewHeightBasedOnChildren(chatGroupListView);
		mTextViewGroupCount.setText(groupChatList.size()+"个群聊");
	}

	public void deleteGroup(final String groupJid,final int position) {
		addAsyncTask(new SafeAsyncTask<String, Void, Map<?, ?>>() {
			@SuppressWarnings("unchecked")
			@Override
			protected Map<?, ?> doInBackground(String... params1)
					throws Exception {
				// The request body carries the group id and the login token.
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("groupId", groupJid);
				map.put("token", SGWConnectionManager.getLoginInfo().getToken());
				String resultStr = SGWHTTPUtil.postJSON(SGWChat
						.getWebUrlProvider().getDelGroupUrl(), map);

				return SGWJSONUtil.json2Obj(resultStr, Map.class);
			}

			@Override
			protected void onSuccess(Map<?, ?> t) throws Exception {
				// Only resultCode "0" triggers local cleanup; any other reply leaves the list as
				// it was.
				String resultCode = (String) t.get("resultCode");
				if (resultCode.equals("0")) {
					// Local cleanup order: messages, then the conversation, then the group, then
					// its members.
					SGWChatManager.getInstance().removeAllMessages(
							groupJid);
					SGWGroupChatManager
							.getInstance().removeOneConversation(groupJid);
					SGWGroupChatManager.getInstance()
							.deleteGroup(groupJid);
					//删除群成员
					SGWChatDB
							.getInstance().ClearGroupMembers(groupJid);

					// position is the group's index in the full list, taken at the long press.
					groupChatList.remove(position);
					mAdapter = new ChatGroupListAdapter(ChatGroupListInfoActivity.this,groupChatList);
					chatGroupListView.setAdapter(mAdapter);
					setListViewHeightBasedOnChildren(chatGroupListView);
					mTextViewGroupCount.setText(groupChatList.size()+"个群聊");
				}
			}

			// Failures are ignored, so the group stays listed.
			@Override
			protected void onException(Exception e) {
			}
		});
	}

	private void updateGroup(final String groupJid, final List<String> delMemberIds,final String groupName,final int position){

		addAsyncTask(new SafeAsyncTask<String, Void, Map<?, ?>>() {
			@SuppressWarnings("unchecked")
			@Override
			protected Map<?, ?> doInBackground(String... groupJids) throws Exception {
				Map<String, Object> map = new HashMap<String, Object>();
				// The body holds token, groupId, name, an empty addMembers list and a copy of the
				// members to remove.
				map.put("token", SGWConnectionManager.getLoginInfo().getToken());
				map.put("groupId",groupJid);
				map.put("name", groupName);
				// 不添加人员
				List<String> addMember = new ArrayList<String>();
				map.put("addMembers", addMember);
				List<String> delMembers = new ArrayList<String>();
				// A null member list is sent as an empty one.
				if (delMemberIds != null){
					delMembers.addAll(delMemberIds);
				}
				map.put("delMembers", delMembers);
				String str = SGWHTTPUtil.postJSON(
						SGWChat.getWebUrlProvider().getUpdateGroupInfo(), map);

				return SGWJSONUtil.json2Obj(str, Map.class);
			}

			@Override
			protected void onException(Exception e) {
				super.onException(e);
			}

			@Override
			protected void onSuccess(Map<?, ?> t) throws Exception {
				// The result is passed to the base class before it is checked here.
				super.onSuccess(t);
				String resultCode = (String) t.get("resultCode");
				if (resultCode.equals("0")) {
					SGWChatManager.getInstance().removeAllMessages(
							groupJid);
					SGWGroupChatManager
							.getInstance().removeOneConversation(groupJid);
					SGWGroupChatManager.getInstance()
							.deleteGroup(groupJid);
					//删除群成员
					SGWChatDB
							.getInstance().ClearGroupMembers(groupJid);

					// The group is removed from the full list by the index taken at the long
					// press.
					groupChatList.remove(position);
					// Like deleteGroup, this branch builds a fresh adapter on groupChatList.
					// That swaps out any filtered adapter left by a search.
					mAdapter = new ChatGroupListAdapter(ChatGroupListInfoActivity.this,groupChatList);
					chatGroupListView.setAdapter(mAdapter);
					setListViewHeightBasedOnChildren(chatGroupListView);
					mTextViewGroupCount.setText(groupChatList.size()+"个群聊");
				}
			}
		});
	}

}
