/*
 * Serves contact rows for two group-chat screens, chosen by itemDifferenceFlg. "AddMembersItem"
 * gives rows with a colored initial badge, a letter section header and a checkbox;
 * "newGroupCreate" gives rows with a portrait and a delete button. The constructor sorts the given
 * list in place by pinyin and builds isSelected, a position-to-checked map whose keys must follow
 * the order of mContactsList. addDataList appends, sorts again and rebuilds that map while keeping
 * earlier checks. getPositionForSection finds the first row for a letter.
 */
package com.lanravan.xzh.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanravan.xzh.R;
import com.lanravan.xzh.chat.SGWPortraitManager;
import com.lanravan.xzh.chat.bean.SGWUser;
import com.lanravan.xzh.chat.util.SGWCharacterParser;
import com.lanravan.xzh.utils.ListItemClickHelp;

import java.text.Collator;
import java.text.RuleBasedCollator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

public class ChatGroupContactAdapter extends BaseAdapter {

	private String itemDifferenceFlg;

	/**
	 * Keyed by row position, not by contact, so every reorder or growth of mContactsList needs
	 * init() and the checks restored afterwards, as addDataList does.
	 */
	public HashMap<Integer, Boolean> isSelected;

	public String getItemDifferenceFlg() {
		return itemDifferenceFlg;
	}

	public void setItemDifferenceFlg(String itemDifferenceFlg) {
		this.itemDifferenceFlg = itemDifferenceFlg;
	}

	/**
	 * Marks every row unchecked; entries exist only for positions 0 to size-1 as they stand at the
	 * time of the call.
	 */
	public void init() {
		isSelected = new HashMap<Integer, Boolean>();
		for (int i = 0; i < mContactsList.size(); i++) {
			isSelected.put(i, false);
		}

	}

	private LayoutInflater mInflater;
	public List<SGWUser> mContactsList;
	private Context context;
	private ListItemClickHelp listItemClickHelp;

	public ChatGroupContactAdapter(Context context, List<SGWUser> data,
			ListItemClickHelp listItemClickHelp) {
		this.context = context;
		// The sort works on the caller's own list object, so its order changes too.
		sortByPinyin(data);
		this.mContactsList = data;
		mInflater = LayoutInflater.from(context);
		this.listItemClickHelp = listItemClickHelp;

		init();
	}

	@Override
	public int getCount() {
		return mContactsList.size();
	}

	@Override
	public Object getItem(int position) {
		return mContactsList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	private static final int DIVIDER_HEIGHT_OTHERS = 1;
	private static final int DIVIDER_HEIGHT_FIRST = 3;

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// The flag picks the layout here and the fill path below, so it must be set before the
		// list first draws; a recycled row keeps the layout that matched the flag when it was
		// inflated.
		if (convertView == null) {

			if ("AddMembersItem".equals(itemDifferenceFlg)) {
				convertView = mInflater.inflate(
						R.layout.chat_group_add_members_contact_item, null);
				viewHolder = new ViewHolder();
				viewHolder.headView = (TextView) convertView
						.findViewById(R.id.iv_item_contact_head);
				viewHolder.alpha = (TextView) convertView
						.findViewById(R.id.tv_item_alpha);
				viewHolder.divider = convertView
						.findViewById(R.id.v_item_divider_alpha);
				viewHolder.name = (TextView) convertView
						.findViewById(R.id.tv_item_contact_name);
				viewHolder.cbContact = (CheckBox) convertView
						.findViewById(R.id.cb_contactchose);
				convertView.setTag(viewHolder);
			} else if ("newGroupCreate".equals(itemDifferenceFlg)) {

				convertView = mInflater.inflate(
						R.layout.chat_group_contacts_list_item, null);
				viewHolder = new ViewHolder();
				viewHolder.head = (ImageView) convertView
						.findViewById(R.id.iv_item_contact_head);
				viewHolder.divider = convertView
						.findViewById(R.id.v_item_divider_alpha);
				viewHolder.name = (TextView) convertView
						.findViewById(R.id.tv_item_contact_name);
				viewHolder.btnContactDel = (Button) convertView
						.findViewById(R.id.btn_deletecontact);
				convertView.setTag(viewHolder);
			}

		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		if ("AddMembersItem".equals(itemDifferenceFlg)) {
			convertView = addMembersItemGetView(position, convertView,
					viewHolder);
			// The checkbox is restored from isSelected on every bind; otherwise a recycled row
			// would show the previous contact's check.
			viewHolder.cbContact.setChecked(isSelected.get(position));
		} else if ("newGroupCreate".equals(itemDifferenceFlg)) {
			convertView = newGroupCreateItemGetView(position, convertView,
					viewHolder);
		}
		return convertView;
	}

	private View newGroupCreateItemGetView(final int position,
			View convertView, final ViewHolder viewHolder) {
		SGWUser contact = (SGWUser) getItem(position);

		// 头像和名字的展示
		updateFriendHeadPic(contact.getUserId(), viewHolder.head);

		// A non-empty remark name is appended in parentheses, e.g. name "A" with remark "B" shows
		// "A(B)".
		if (contact.getRemarkName() != null
				&& !contact.getRemarkName().equals("")) {
			viewHolder.name.setText(contact.getName() + "("
					+ contact.getRemarkName() + ")");
		} else {
			viewHolder.name.setText(contact.getName());
		}

		ViewGroup.LayoutParams params = viewHolder.divider.getLayoutParams();
		params.height = DIVIDER_HEIGHT_OTHERS;
		viewHolder.divider.setLayoutParams(params);

		viewHolder.btnContactDel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				listItemClickHelp.onListViewItemClick(position,
						viewHolder.btnContactDel.getId());

			}
		});
		return convertView;
	}

	private View addMembersItemGetView(int position, View convertView,
			ViewHolder viewHolder) {

		SGWUser contact = (SGWUser) getItem(position);

		showHeadView(position, viewHolder.headView, contact.getName());

		if (contact.getRemarkName() != null
				&& !contact.getRemarkName().equals("")) {

			viewHolder.name.setText(contact.getName() + "("
					+ contact.getRemarkName() + ")");
		} else {
			viewHolder.name.setText(contact.getName());
		}

		ViewGroup.LayoutParams params = viewHolder.divider.getLayoutParams();

		// A section header appears on row 0 and wherever the first letter changes. E.g. pinyin
		// "an", "ao", "bei" gives "A" with a divider of height 3 on row 0, no header and height 1
		// on row 1, and "B" with height 3 on row 2.
		String currentStr = getAlpha(contact.getNamePinYin());
		if (position != 0) {
			String previewStr = getAlpha(mContactsList
					.get(position - 1).getNamePinYin());
			if (!previewStr.equals(currentStr)) {
				viewHolder.alpha.setVisibility(View.VISIBLE);
				viewHolder.alpha.setText(currentStr);
				params.height = DIVIDER_HEIGHT_FIRST;
			} else {
				viewHolder.alpha.setVisibility(View.GONE);
				params.height = DIVIDER_HEIGHT_OTHERS;
			}

		} else {
			viewHolder.alpha.setVisibility(View.VISIBLE);
			viewHolder.alpha.setText(currentStr);
			params.height = DIVIDER_HEIGHT_FIRST;
		}
		viewHolder.divider.setLayoutParams(params);
		return convertView;
	}

	private void sortByPinyin(List<SGWUser> list) {
		if (list.size() > 1) {
			PinyinComparator comparator = new PinyinComparator();
			Collections.sort(list, comparator);
		}
	}

	/**
	 * Sorts pinyin that starts with a letter and goes on with only letters, digits or underscores
	 * ahead of all other pinyin; within each group the Chinese-locale Collator decides the order.
	 * Null pinyin is treated as "", which fails the pattern and so falls into the second group.
	 * E.g. "zhang" against "3abc" returns -1, so "zhang" comes first.
	 */
	private class PinyinComparator implements Comparator<SGWUser> {
		private String alphabet = "^[a-zA-Z][a-zA-Z0-9_]*$";

		@Override
		public int compare(SGWUser lhs, SGWUser rhs) {
			String s1, s2;
			if (lhs.getNamePinYin() != null)
				s1 = lhs.getNamePinYin();
			else
				s1 = "";
			if (rhs.getNamePinYin() != null)
				s2 = rhs.getNamePinYin();
			else
				s2 = "";
			boolean s1RealResult = s1.matches(alphabet);
			boolean s2RealResult = s2.matches(alphabet);

			RuleBasedCollator collator = (RuleBasedCollator) Collator
					.getInstance(Locale.CHINA);
			if (!s1RealResult && s2RealResult)
				return 1;
			else if (s1RealResult && !s2RealResult)
				return -1;
			else
				return collator.compare(s1, s2);
		}
	}

	/**
	 * Maps pinyin to its section letter after trimming: "li" gives "L", "9x" gives "#", and null
	 * or blank gives "#".
	 */
	private String getAlpha(String str) {
		String result;
		if (str == null || str.trim().length() == 0) {
			result = "#";
			return result;
		}
		char firstChar = str.trim().substring(0, 1).charAt(0);
		Pattern pattern = Pattern.compile("^[A-Za-z]+$");
		if (pattern.matcher(firstChar + "").matches()) {
			result = (firstChar + "").toUpperCase(Locale.CHINA);
		} else {
			result = "#";
		}
		return result;
	}

	/**
	 * Asks SGWPortraitManager for the cached person portrait of uid, passing
	 * cab_list_ico_default_ava as the default resource, and shows the bitmap it returns.
	 */
	private void updateFriendHeadPic(String uid, ImageView head) {
		Bitmap headIcon = SGWPortraitManager.getInstance().getCachedPortrait(
				uid, context.getResources(),
				R.drawable.cab_list_ico_default_ava,
				SGWPortraitManager.PortraitType.person);
		head.setImageBitmap(headIcon);
	}

	/**
	 * 根据分类的首字母的Char ascii值获取其第一次出现该首字母的位置
	 */
	public int getPositionForSection(int section) {
		// The "↑" section always maps to row 0. Otherwise the rows are scanned in order, using the
		// pinyin, or SGWCharacterParser's spelling of the name when pinyin is null, upper-cased.
		// The first row whose first char equals section is returned, and -1 when none does. E.g.
		// section 'B' on "an", "bei" returns 1.
		if (section == "↑".charAt(0)) {
			return 0;
		} else {
			for (int i = 0; i < getCount(); i++) {
				// 获取拼音信息
				String sortStr;
				if (mContactsList.get(i).getNamePinYin() != null) {
					sortStr = mContactsList.get(i).getNamePinYin();
				} else {
					sortStr = SGWCharacterParser.getSpelling(mContactsList
							.get(i).getName());
				}
				char firstChar = sortStr.toUpperCase(Locale.CHINA).charAt(0);
				if (firstChar == section) {
					return i;
				}
			}
		}
		return -1;
	}

	private void showHeadView(int position, TextView head, String name) {

		// Same five-color cycle as the address list, so position 5 repeats address_one; the
		// initial is set once, after the switch.
		switch ((position + 1) % 5) {
		case 1:
			head.setBackgroundResource(R.drawable.address_one);
			break;
		case 2:
			head.setBackgroundResource(R.drawable.address_two);
			break;
		case 3:
			head.setBackgroundResource(R.drawable.address_three);
			break;
		case 4:
			head.setBackgroundResource(R.drawable.address_four);
			break;
		case 0:
			head.setBackgroundResource(R.drawable.address_five);
			break;
		default:
			break;
		}
		head.setText(name.substring(0, 1));
	}

	public static class ViewHolder {
		private TextView alpha;
		private ImageView head;
		private TextView headView;
		private TextView name;
		private View divider;
		public Button btnContactDel;
		public CheckBox cbContact;
	}

	public void addDataList(List<SGWUser> dataList) {
		// Collects the checked contacts before the list changes, because their positions are about
		// to shift.
		List<SGWUser> checked = new ArrayList<SGWUser>();
		if (mContactsList != null && isSelected != null) {
			for (int i = 0; i < mContactsList.size(); i++) {
				if (Boolean.TRUE.equals(isSelected.get(i))) {
					checked.add(mContactsList.get(i));
				}
			}
		}
		if (mContactsList == null) {
			mContactsList = dataList;
		} else {
			mContactsList.addAll(dataList);
		}
		// The whole list is sorted again after appending, and isSelected is rebuilt so checked
		// contacts stay checked at their new positions.
		sortByPinyin(mContactsList);
		init();
		for (int i = 0; i < mContactsList.size(); i++) {
			// Matching goes through List.contains, that is SGWUser.equals, and each contact found
			// this way is checked again at its new index.
			if (checked.contains(mContactsList.get(i))) {
				isSelected.put(i, true);
			}
		}
	}

}
