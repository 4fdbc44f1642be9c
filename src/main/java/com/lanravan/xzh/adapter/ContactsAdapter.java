/*
 * Feeds a contact list, sorted by pinyin, into rows that show a portrait, name, optional remark
 * and a letter header at the start of each group. Contacts can be merged in by getUserJid or
 * removed by id, and addContactsList and removeContactsList both end with notifyDataSetChanged. A
 * separate unread list is kept alongside but is not drawn by getView. The list view places header
 * rows before the contacts, so getPositionForSection, updItem and updItemPortrait add
 * headerViewsCount to a contact's index to find its list position. The last two redraw only rows
 * already on screen and do nothing until setListView has been called.
 */
package com.lanravan.xzh.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanravan.xzh.R;
import com.lanravan.xzh.activity.NewsMainActivity;
import com.lanravan.xzh.chat.bean.SGWMessage;
import com.lanravan.xzh.chat.bean.SGWUser;
import com.lanravan.xzh.chat.util.SGWCharacterParser;
import com.lanravan.xzh.control.DragListView;
import com.lanravan.xzh.utils.StringUtil;

import java.text.Collator;
import java.text.RuleBasedCollator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ContactsAdapter extends BaseAdapter {

    private List<SGWUser> mContactsList;
    private List<SGWUser> mUnreadContacts;

    private NewsMainActivity mActivity;
    private LayoutInflater mInflater;

    /**
     * Divider heights passed to LayoutParams.height. The taller one goes above the first contact
     * of a letter group; the thinner one goes between contacts in the same group.
     */
    private static final int DIVIDER_HEIGHT_FIRST = 3;
    private static final int DIVIDER_HEIGHT_OTHERS = 1;

    /**
     * Number of rows the list view shows before the first contact. It is added to contact indexes
     * to turn them into list positions.
     */
    private int headerViewsCount = 5;
    private DragListView mListView;

    private static class ViewHolder {
        private ImageView head;
        private TextView alpha;
        private View divider;
        private TextView name;
        private TextView remark;
        private TextView count;
    }

    public ContactsAdapter(Context context, List<SGWUser> list, NewsMainActivity activity) {

        this.mInflater = LayoutInflater.from(context);
        this.mContactsList = list;
        this.mUnreadContacts = new ArrayList<SGWUser>();
        this.mActivity = activity;

        // Sorts the caller's list in place, so the caller sees the new order too.
        sortByPinyin(list);
    }

    @Override
    public int getCount() {
        return mContactsList != null ? mContactsList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return mContactsList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Every call inflates a fresh row and ignores convertView, so no state from a previous
        // contact can remain in the views.
        View view = mInflater.inflate(R.layout.contacts_list_item, null);
        ViewHolder holder = new ViewHolder();

        holder.head = (ImageView) view.findViewById(R.id.iv_item_contact_head);
        holder.alpha = (TextView) view.findViewById(R.id.tv_item_alpha);
        holder.divider = view.findViewById(R.id.v_item_divider_alpha);
        holder.name = (TextView) view.findViewById(R.id.tv_item_contact_name);
        holder.remark = (TextView) view.findViewById(R.id.tv_item_contact_remark);
        holder.count = (TextView) view.findViewById(R.id.tv_item_count);

        view.setTag(holder);

        SGWUser contact = (SGWUser) getItem(position);
        holder.head.setTag(contact.getUserId());
        initView(holder, contact, position);

        return view;
    }

    public List<SGWUser> getContactsList() {
        return mContactsList;
    }

    public void addContactsList(List<SGWUser> list) {

        // With no list yet, the incoming list itself becomes the adapter's list.
        if (mContactsList == null) {
            mContactsList = list;

        } else {

            // Entries whose getUserJid matches an incoming contact are removed before the whole
            // incoming list is appended, so an updated contact replaces its old entry. The result
            // is then re-sorted.
            for (SGWUser item : list) {

                for (int index = 0; index < mContactsList.size(); index++) {

                    if (mContactsList.get(index).getUserJid().equals(item.getUserJid())) {
                        mContactsList.remove(index);
                    }
                }
            }

            mContactsList.addAll(list);
        }

        sortByPinyin(mContactsList);
        notifyDataSetChanged();
    }

    public void removeContactsList(String[] ids) {

        for (String id : ids) {

            // This matches on getUserId, whereas removeUnreadContactsList matches on getUserJid.
            for (int index = 0; index < mContactsList.size(); index++) {

                if (mContactsList.get(index).getUserId().equals(id)) {
                    mContactsList.remove(index);
                }
            }
        }

        notifyDataSetChanged();
    }

    public List<SGWUser> getUnreadContactsList() {
        return mUnreadContacts;
    }

    /**
     * Same merge by getUserJid as addContactsList, but unsorted and without notifying the list
     * view, since unread contacts are not drawn here.
     */
    public void addUnreadContactsList(List<SGWUser> list) {

        if (mUnreadContacts == null) {
            mUnreadContacts = list;

        } else {

            for (SGWUser item : list) {

                for (int index = 0; index < mUnreadContacts.size(); index++) {

                    if (mUnreadContacts.get(index).getUserJid().equals(item.getUserJid())) {
                        mUnreadContacts.remove(index);
                    }
                }
            }

            mUnreadContacts.addAll(list);
        }
    }

    public void removeUnreadContactsList(String[] ids) {

        for (String id : ids) {

            for (int index = 0; index < mUnreadContacts.size(); index++) {

                if (mUnreadContacts.get(index).getUserJid().equals(id)) {
                    mUnreadContacts.remove(index);
                }
            }
        }
    }

    public void resetUnreadContactsList() {
        mUnreadContacts = new ArrayList<SGWUser>();
    }

    public int getPositionForSection(int section) {
        // '↑' stands for the top of the list and maps to position 0, the first row including
        // headers.
        if (section == '↑') {
            return 0;
        } else {

            for (int index = 0; index < getCount(); index++) {

                // Falls back to a spelling computed from the name when no pinyin is stored; an
                // empty result counts as '#'.
                String sortStr = mContactsList.get(index).getNamePinYin();
                if (sortStr == null) {
                    sortStr = SGWCharacterParser.getSpelling(mContactsList.get(index).getName());
                }

                char firstChar = StringUtil.isEmpty(sortStr) ? '#' : sortStr.toUpperCase(Locale.CHINA).charAt(0);
                if (firstChar == section) {
                    // Example: with five header rows, the first contact starting with 'B' at index
                    // 2 maps to list position 7. No match returns -1.
                    return headerViewsCount > 0 ? index + headerViewsCount : index;
                }
            }

            return -1;
        }
    }

    public int getHeaderViewsCount() {
        return headerViewsCount;
    }

    public void setHeaderViewsCount(int headerViewsCount) {
        this.headerViewsCount = headerViewsCount;
    }

    /**
     * Section letter for a pinyin string. Null or blank gives "#", a leading ASCII letter gives
     * that letter upper-cased, and anything else gives "#". Example: " zhang" gives "Z", and "3d"
     * gives "#".
     */
    private String getAlpha(String str) {

        String sortStr;

        if (str == null) {
            sortStr = "#";

        } else if (str.trim().length() == 0) {
            sortStr = "#";

        } else {

            char firstChar = str.trim().substring(0, 1).charAt(0);
            Pattern pattern = Pattern.compile("^[A-Za-z]+$");
            Matcher matcher = pattern.matcher((firstChar + ""));

            if (matcher.matches()) {
                sortStr = (firstChar + "").toUpperCase(Locale.CHINA);

            } else {
                sortStr = "#";
            }
        }

        return sortStr;
    }

    private void initView(ViewHolder holder, SGWUser contact, int position) {
        mActivity.loadContactPortrait(SGWMessage.ChatType.CHAT.getName(), contact.getUserId(), holder.head);
        holder.name.setText(contact.getName());

        if (!StringUtil.isEmpty(contact.getRemarkName())) {

            String remarkName = contact.getRemarkName();

            // Remarks longer than eight characters are cut to eight and marked with "...". A
            // ten-character remark shows its first eight characters plus "...".
            if (remarkName.length() > 8) {
                remarkName = remarkName.substring(0, 8);
                remarkName += "...";
            }

            holder.remark.setVisibility(View.VISIBLE);
            holder.remark.setText("(" + remarkName + ")");

        } else {
            holder.remark.setVisibility(View.GONE);
        }

        ViewGroup.LayoutParams layoutParams = holder.divider.getLayoutParams();
        String currentStr = getAlpha(contact.getNamePinYin());

        String previewStr;

        // The first row compares against a single space, which getAlpha never returns, so it
        // always shows its letter header.
        if ((position - 1) >= 0) {
            previewStr = getAlpha(mContactsList.get(position - 1).getNamePinYin());

        } else {
            previewStr = " ";
        }

        // Each run of contacts sharing a letter gets one header, on its first row, along with the
        // taller divider.
        if (!previewStr.equals(currentStr)) {
            holder.alpha.setVisibility(View.VISIBLE);
            holder.alpha.setText(currentStr);
            layoutParams.height = DIVIDER_HEIGHT_FIRST;

        } else {
            holder.alpha.setVisibility(View.GONE);
            layoutParams.height = DIVIDER_HEIGHT_OTHERS;
        }

        // The last row is made to show the total, e.g. "12位联系人" for twelve contacts.
        if (position == mContactsList.size() - 1) {
            holder.count.setVisibility(View.VISIBLE);
            holder.count.setText((mContactsList.size() + "位联系人"));
        }

        holder.divider.setLayoutParams(layoutParams);
    }

    private void sortByPinyin(List<SGWUser> contactsList) {

        if (contactsList.size() > 1) {

            PinyinComparator pinyinComparator = new PinyinComparator();
            Collections.sort(contactsList, pinyinComparator);
        }
    }

    public void updItem(SGWUser contact) {
        if (mListView == null) {
            return;
        }

        int selected = -1;
        // index starts one below the header count and is bumped before each comparison. On a match
        // it equals headerViewsCount + i, the contact's list position.
        int index = headerViewsCount - 1;

        for (int i = 0; i < mContactsList.size(); i++) {
            index++;
            if (mContactsList.get(i).getUserJid().equals(contact.getUserJid())) {
                selected = i;
                break;
            }
        }

        // Subtracting the first visible position turns a list position into a child index.
        // Example: with five headers, a match at i = 3 gives position 8; with position 6 at the
        // top, the row is child 2.
        int start = mListView.getFirstVisiblePosition();

        // only rows currently on screen are refreshed
        if (index - start >= 0 && index - start < mListView.getChildCount() && selected != -1) {
            View convertView = mListView.getChildAt(index - start);
            ViewHolder holder = new ViewHolder();

            holder.head = (ImageView) convertView.findViewById(R.id.iv_item_contact_head);
            holder.alpha = (TextView) convertView.findViewById(R.id.tv_item_alpha);
            holder.divider = convertView.findViewById(R.id.v_item_divider_alpha);
            holder.name = (TextView) convertView.findViewById(R.id.tv_item_contact_name);
            holder.remark = (TextView) convertView.findViewById(R.id.tv_item_contact_remark);
            holder.count = (TextView) convertView.findViewById(R.id.tv_item_count);
            holder.head.setTag(contact.getUserId());
            // Rebinds the visible row in place, using the matched position so the header and count
            // logic compare against the right neighbours.
            initView(holder, contact, selected);
        }
    }

    public void updItemPortrait(String id) {
        if (mListView == null) {
            return;
        }

        int index = -1;
        int headerIndex = headerViewsCount - 1;

        // Same position search as updItem but matching getUserId, and only the portrait is
        // reloaded.
        for (int i = 0; i < mContactsList.size(); i++) {
            headerIndex++;
            if (mContactsList.get(i).getUserId().equals(id)) {
                index = i;
                break;
            }
        }

        int start = mListView.getFirstVisiblePosition();

        if (headerIndex - start >= 0 && headerIndex - start < mListView.getChildCount() && index != -1) {
            View convertView = mListView.getChildAt(headerIndex - start);
            ImageView headImg = (ImageView) convertView.findViewById(R.id.iv_item_contact_head);

            mActivity.loadContactPortrait(SGWMessage.ChatType.CHAT.getName(), id, headImg);
        }
    }

    /**
     * Orders contacts whose pinyin starts with a letter and holds only letters, digits or
     * underscores before all others. Within each group, contacts are ordered by the Chinese-locale
     * collator. A null pinyin compares as an empty string, which fails the pattern and so sorts
     * among the others.
     */
    private class PinyinComparator implements Comparator<SGWUser> {

        private String alphabet = "^[a-zA-Z][a-zA-Z0-9_]*$";

        public int compare(SGWUser o1, SGWUser o2) {

            String sortStr1 = "";
            String sortStr2 = "";

            if (o1.getNamePinYin() != null) {
                sortStr1 = o1.getNamePinYin();
            }

            if (o2.getNamePinYin() != null) {
                sortStr2 = o2.getNamePinYin();
            }

            boolean about1 = sortStr1.matches(alphabet);
            boolean about2 = sortStr2.matches(alphabet);
            RuleBasedCollator collator = (RuleBasedCollator) Collator.getInstance(Locale.CHINA);

            return !about1 && about2 ? 1 : about1 && !about2 ? -1 : collator.compare(sortStr1, sortStr2);
        }
    }

    /**
     * This must be set before updItem or updItemPortrait can change anything; both return early
     * while it is null.
     */
    public void setListView(DragListView listView) {
        mListView = listView;
    }
}
