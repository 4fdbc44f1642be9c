/*
 * Backs a list of group chats. The constructor sorts the caller's list in place by the pinyin
 * spelling of each group name and keeps that same list object, so count and item lookups read it
 * directly. getView inflates a new row for each position, shows the group name, and fills the
 * image with a cached portrait looked up synchronously by the group's jid.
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
import com.lanravan.xzh.chat.SGWPortraitManager;
import com.lanravan.xzh.chat.bean.SGWGroupChat;
import com.lanravan.xzh.chat.util.SGWCharacterParser;

import java.text.Collator;
import java.text.RuleBasedCollator;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class ChatGroupListAdapter extends BaseAdapter {

	/**
	 * Holds a row's two views; getView attaches it to the row as its tag.
	 */
	public static class ViewHolder {
		private TextView name;
		private ImageView head;
	}

	private LayoutInflater mInflater;
	private List<SGWGroupChat> mGroupChats;
	private Context context;

	@Override
	public int getCount() {
		// Count and items come straight from the held list, in the order the constructor's sort
		// left it.
		return mGroupChats.size();
	}

	@Override
	public Object getItem(int position) {
		return mGroupChats.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are just positions, so an id names the same group only while the list order stays
		// unchanged.
		return position;
	}

	public ChatGroupListAdapter(Context context, List<SGWGroupChat> groupChats) {
		this.context = context;
		this.mInflater = LayoutInflater.from(context);
		this.mGroupChats = groupChats;
		// The sort reorders the very list just stored, so the caller sees the new order too.
		sortByPinyin(groupChats);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SGWGroupChat groupChat = (SGWGroupChat) getItem(position);
		ViewHolder holder = new ViewHolder();
		// Each call inflates its own row with no parent, so no state from earlier rows carries
		// over.
		convertView = mInflater.inflate(R.layout.chat_group_item, null);
		holder.head = (ImageView) convertView.findViewById(R.id.img_group_head);
		holder.name = (TextView) convertView.findViewById(R.id.txt_group_name);
		convertView.setTag(holder);
		updateFriendHeadPic(groupChat.getJid(), holder.head);
		holder.name.setText(groupChat.getName());
		return convertView;
	}

	private void updateFriendHeadPic(final String groupJid, final ImageView view) {
		// The bitmap is read from the portrait manager's cache on the calling thread, with the
		// default group icon and the group portrait type passed along.
		Bitmap bitmap = SGWPortraitManager.getInstance().getCachedPortrait(
				groupJid, context.getResources(),
				R.drawable.cab_list_ico_group, SGWPortraitManager.PortraitType.group);
		view.setImageBitmap(bitmap);
	}

	public List<SGWGroupChat> getmGroupChats() {
		return mGroupChats;
	}

	public void setmGroupChats(List<SGWGroupChat> mGroupChats) {
		// Stores the list as given; unlike the constructor, it does not sort it.
		this.mGroupChats = mGroupChats;
	}

	/**
	 * 按照名称进行排序
	 * 
	 * @param list
	 */
	private void sortByPinyin(List<SGWGroupChat> list) {
		// A list of zero or one groups is already in order, so sorting is skipped.
		if (list.size() > 1) {
			Comparator<SGWGroupChat> cmp = new PinyinComparator();
			Collections.sort(list, cmp);
		}
	}

	/**
	 * 按照拼音
	 * 
	 */
	private class PinyinComparator implements Comparator<SGWGroupChat> {
		/**
		 * Matches a spelling that starts with an ASCII letter and continues only with letters,
		 * digits or underscores: "wangteam" matches, while "1team" and "wang team" do not.
		 */
		private String alphabet = "^[a-zA-Z][a-zA-Z0-9_]*$";

		@Override
		public int compare(SGWGroupChat lhs, SGWGroupChat rhs) {
			// A null spelling is replaced by an empty string, so the pattern match and the
			// collator never receive null.
			String s1 = "";
			String s2 = "";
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
			// Matching spellings sort before non-matching ones: for "9x" against "abc" this
			// returns 1, so "9x" comes after "abc". When both or neither match, the Chinese-locale
			// collator decides.
			if (!begins1 && begins2) {
				return 1;
			} else if (begins1 && !begins2) {
				return -1;
			} else {
				// The collator's result is reduced to -1, 0 or 1.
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
