/*
 * Backs a list of a group's members. The constructor sorts the given users in place by the pinyin
 * spelling of their names, then appends a user carrying only the current user's id, so that entry
 * is last. getView inflates a new row for each position and labels the current user "您" and
 * everyone else by name. It also shows the owner badge when the row's id equals the owner id, and
 * starts a background task that sets the portrait on the row's image when it finishes.
 */
package com.lanravan.xzh.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanravan.xzh.R;
import com.lanravan.xzh.chat.SGWConnectionManager;
import com.lanravan.xzh.chat.SGWPortraitManager;
import com.lanravan.xzh.chat.bean.SGWUser;
import com.lanravan.xzh.chat.util.SGWCharacterParser;
import com.lanravan.xzh.common.SafeAsyncTask;

import java.text.Collator;
import java.text.RuleBasedCollator;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class ChatGroupMembersAdapter extends BaseAdapter {

	/**
	 * Holds a row's three views; getView attaches it to the row as its tag.
	 */
	public static class ViewHolder {
		private TextView name;
		private ImageView head;
		private ImageView groupOwen;
	}

	private LayoutInflater mInflater;
	private List<SGWUser> mContactsList;
	private Context context;

	/**
	 * Compared with each row's user id to decide whether the owner badge is shown.
	 */
	private String groupOwnerUserId;

	public List<SGWUser> getmContactsList() {
		return mContactsList;
	}

	public void setmContactsList(List<SGWUser> mContactsList) {
		// Stores the list as given, with no sorting and no current-user entry appended.
		this.mContactsList = mContactsList;
	}

	public ChatGroupMembersAdapter(Context context,
			List<SGWUser> contactsList, String groupOwnerUserId) {
		this.context = context;
		this.mInflater = LayoutInflater.from(context);
		this.groupOwnerUserId = groupOwnerUserId;
		// Sorting comes before the append, so the comparator never moves the current user's entry.
		// The caller's list is changed in place: three members become four entries, with the
		// current user at index 3.
		sortByPinyin(contactsList);
		// 在列表末尾加入当前用户
		SGWUser user = new SGWUser();
		// Only the id is set; getView matches it against the current user id to show "您" in place
		// of the unset name.
		user.setUserId(SGWConnectionManager.getCurrentUserId());
		contactsList.add(user);
		this.mContactsList = contactsList;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SGWUser user = (SGWUser) getItem(position);
		ViewHolder holder = new ViewHolder();
		// Each call inflates its own row with no parent, so no state from earlier rows carries
		// over.
		convertView = mInflater.inflate(R.layout.chat_group_members_item, null);
		holder.head = (ImageView) convertView
				.findViewById(R.id.img_members_head);
		holder.name = (TextView) convertView
				.findViewById(R.id.txt_members_name);
		holder.groupOwen = (ImageView) convertView
				.findViewById(R.id.img_group_owner);
		convertView.setTag(holder);
		updateFriendHeadPic(user.getUserId(), holder.head);
		// Any row whose id equals the current user id, the appended entry included, is labelled
		// "您" instead of by name.
		if (SGWConnectionManager.getCurrentUserId().equals(user.getUserId())) {
			holder.name.setText("您");
		} else {
			holder.name.setText(user.getName());
		}
		// Visibility is only ever set to visible here; other rows keep whatever the layout gives
		// the badge.
		if (groupOwnerUserId.equals(user.getUserId())) {
			holder.groupOwen.setVisibility(View.VISIBLE);
		}
		return convertView;
	}

	private void updateFriendHeadPic(final String userId, final ImageView view) {
		// The portrait loads off the UI thread and this method returns at once; the image keeps
		// its layout content until onSuccess sets the bitmap on the captured view.
		new SafeAsyncTask<String, Void, Bitmap>() {

			@Override
			protected Bitmap doInBackground(String... params)
					throws Exception {
				// Uses the person portrait type and passes the default avatar resource.
				return SGWPortraitManager.getInstance().getPortrait(userId,
						context.getResources(), R.drawable.cab_list_ico_default_ava,
						SGWPortraitManager.PortraitType.person);
			}

			@Override
			protected void onSuccess(Bitmap t) throws Exception {
				super.onSuccess(t);
				view.setImageBitmap(t);
			}
		}.execute();
	}

	@Override
	public int getCount() {
		// The count includes the appended current-user entry.
		return mContactsList.size();
	}

	@Override
	public Object getItem(int position) {
		return mContactsList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are just positions in the held list.
		return position;
	}

	/**
	 * 按照名称进行排序
	 * 
	 * @param list
	 */
	private void sortByPinyin(List<SGWUser> list) {
		// A list of zero or one users needs no sorting.
		if (list.size() > 1) {
			Comparator<SGWUser> cmp = new PinyinComparator();
			Collections.sort(list, cmp);
		}
	}

	/**
	 * 按照拼音
	 * 
	 */
	private class PinyinComparator implements Comparator<SGWUser> {
		/**
		 * Same rule as the group list: an ASCII letter first, then only letters, digits or
		 * underscores, so "li" matches and "_li" does not.
		 */
		private String alphabet = "^[a-zA-Z][a-zA-Z0-9_]*$";

		@Override
		public int compare(SGWUser lhs, SGWUser rhs) {
			String s1 = "";
			String s2 = "";
			// A null spelling becomes an empty string before matching and collation.
			if (SGWCharacterParser.getSpelling(lhs.getName()) != null) {
				s1 = SGWCharacterParser.getSpelling(lhs.getName());
			}
			if (SGWCharacterParser.getSpelling(rhs.getName()) != null) {
				s2 = SGWCharacterParser.getSpelling(rhs.getName());
			}
			boolean begins1 = s1.matches(alphabet);
			boolean begins2 = s2.matches(alphabet);
			RuleBasedCollator collator = (RuleBasedCollator) Collator
					.getInstance(Locale.CHINA);
			// Names whose spelling matches the pattern come first, and the Chinese-locale collator
			// orders names within each side. For "li" against "3d" this returns -1, placing "li"
			// first.
			if (!begins1 && begins2) {
				return 1;
			} else if (begins1 && !begins2) {
				return -1;
			} else {
				if (collator.compare(s1, s2) > 0) {
					return 1;
				} else if (collator.compare(s1, s2) < 0) {
					return -1;
				} else {
					return 0;
				}
			}
		}

	}

}
