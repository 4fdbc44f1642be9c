/*
 * Keeps a chat message list in which a synthetic date entry sits before the first message and
 * before each message whose calendar day differs from the entry before it. Every insertion path
 * asks isNeedADate whether a header built by newDateMessage is needed, and the index-based inserts
 * also drop a following header that the new entries have made redundant. Removals take a header
 * away with a message that would otherwise leave it with nothing under it. Date entries are
 * recognized only by a from value of "dummy", which newDateMessage sets.
 */
package com.lanravan.xzh.common;

import com.lanravan.xzh.chat.bean.SGWMessage;
import com.lanravan.xzh.utils.DateUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;

public class AutoDateMsgList extends ArrayList<SGWMessage> {

	private static final long serialVersionUID = 7181549548591025653L;

	/**
	 * Each element goes through the overridden add, so the result already carries its headers, and
	 * a non-empty result starts with a date entry at index 0.
	 */
	public static AutoDateMsgList from(Collection<? extends SGWMessage> collection) {
		AutoDateMsgList autoDateList = new AutoDateMsgList();
		for (SGWMessage m : collection) {
			autoDateList.add(m);
		}
		return autoDateList;
	}

	@Override
	public boolean add(SGWMessage object) {
		// add时需要判断是否需要添加日期
		if (isNeedADate(size(), object)) {
			SGWMessage dateMsg = newDateMessage(object);
			// The header is added first so it lands directly before the message; both carry the
			// same msgTime.
			super.add(dateMsg);
		}
		return super.add(object);
	}

	@Override
	public void add(int index, SGWMessage object) {
		// add时需要判断是否需要添加日期
		if (isNeedADate(index, object)) {
			SGWMessage dateMsg = newDateMessage(object);
			super.add(index, dateMsg);
			super.add(index + 1, object);
			// If the entry after the new message is a header for the same day, the new header
			// already covers it and it is dropped; inserting a 10:00 Monday message at 0 into
			// [date Mon, 11:00 Mon] gives [date Mon, 10:00, 11:00].
			if (index + 2 < size() && isDateMessage(index + 2) && isSameDay(object, get(index + 2))) {
				super.remove(index + 2);
			}
		} else {
			super.add(index, object);
		}
	}

	@Override
	public boolean addAll(Collection<? extends SGWMessage> collection) {
		if (collection == null || collection.isEmpty()) {
			return false;
		} else {
			if (collection instanceof AutoDateMsgList) {
				// Index 1 is the first real message because index 0 of a non-empty AutoDateMsgList
				// is its header; this needs the incoming list to hold at least two entries.
				SGWMessage realFirst = ((AutoDateMsgList) collection).get(1);
				if (!isNeedADate(size(), realFirst)) {
					// No header is needed at the end (same day, or the last entry is itself a
					// header), so the incoming header at index 0 is skipped.
					return super.addAll(((AutoDateMsgList) collection).subList(1, collection.size()));
				} else {
					return super.addAll(collection);
				}
			} else {
				// A plain collection is first rebuilt with headers, then handled by the branch
				// above.
				AutoDateMsgList autoDateList = AutoDateMsgList.from(collection);
				return addAll(autoDateList);
			}
		}
	}

	@Override
	public boolean addAll(int index, Collection<? extends SGWMessage> collection) {
		if (collection == null || collection.isEmpty()) {
			return false;
		} else {
			if (collection instanceof AutoDateMsgList) {
				SGWMessage realFirst = ((AutoDateMsgList) collection).get(1);
				int addedSize;
				if (!isNeedADate(index, realFirst)) {
					super.addAll(index, ((AutoDateMsgList) collection).subList(1, collection.size()));
					// Counts what was really inserted, so index + addedSize points at the first
					// entry after the block.
					addedSize = collection.size() - 1;
				} else {
					super.addAll(index, collection);
					addedSize = collection.size();
				}

				// 插入位置之后还有条目时，检查其后的日期条目是否多余
				if (index + addedSize < size()) {
					SGWMessage needCheck = get(index + addedSize);
					// A header right after the block is removed when the last inserted entry falls
					// on the same day.
					if (isDateMessage(needCheck) && isSameDay(get(index + addedSize - 1), needCheck)) {
						super.remove(index + addedSize);
					}
				}
				return true;
			} else {
				AutoDateMsgList autoDateList = AutoDateMsgList.from(collection);
				return addAll(index, autoDateList);
			}
		}
	}

	@Override
	public SGWMessage remove(int index) {
		if (index == 0) {
			return super.remove(index);
		} else if (index == size() - 1) {
			// The last message with a header straight before it would leave an empty day, so both
			// go; after the first remove the message has shifted to index - 1, which the second
			// call removes and returns.
			if (isDateMessage(index - 1)) {
				// 连日期和消息一起删除
				super.remove(index - 1);
				return super.remove(index - 1);
			} else {
				return super.remove(index);
			}
		} else if (isDateMessage(index - 1) && isDateMessage(index + 1)) {
			// 连日期和消息一起删除
			super.remove(index - 1);
			// Headers on both sides mean the message is alone in its day, so its header goes with
			// it.
			return super.remove(index - 1);
		} else {
			return super.remove(index);
		}
	}

	@Override
	public boolean remove(Object object) {
		// Located with equals, then the index-based remove applies the same header cleanup.
		int index = indexOf(object);
		if (index >= 0) {
			remove(index);
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 是否需要在条目前面增加日期：
	 * <p/>
	 * 第一个条目总是需要；其他条目需同时满足：<br/>
	 * 1，自己不是日期条目,上一个也不是日期条目<br/>
	 * 2，和上一个的msg之间的日期不是一天的
	 */
	private boolean isNeedADate(int index, SGWMessage object) {
		// Index 0 always gets a header; otherwise the entry before the insertion point is the one
		// compared.
		if (index == 0) {
			return true;
		} else if (isDateMessage(object)) {
			return false;
		} else {
			SGWMessage lastMsg = get(index - 1);
			if (isDateMessage(lastMsg)) {
				return false;
			} else {
				Calendar c1 = Calendar.getInstance();
				c1.setTimeInMillis(lastMsg.getMsgTime());
				Calendar c2 = Calendar.getInstance();
				c2.setTimeInMillis(object.getMsgTime());
				// Day, month and year are compared in the default time zone; 23:59 and 00:01 of
				// the next day differ, so a header is needed.
				if (c1.get(Calendar.DAY_OF_MONTH) == c2.get(Calendar.DAY_OF_MONTH)
						&& c1.get(Calendar.MONTH) == c2.get(Calendar.MONTH)
						&& c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR)) {
					return false;
				} else {
					return true;
				}
			}
		}
	}

	private boolean isSameDay(SGWMessage m1, SGWMessage m2) {
		Calendar c1 = Calendar.getInstance();
		c1.setTimeInMillis(m1.getMsgTime());
		Calendar c2 = Calendar.getInstance();
		c2.setTimeInMillis(m2.getMsgTime());
		return c1.get(Calendar.DAY_OF_MONTH) == c2.get(Calendar.DAY_OF_MONTH)
				&& c1.get(Calendar.MONTH) == c2.get(Calendar.MONTH)
				&& c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR);
	}

	private SGWMessage newDateMessage(SGWMessage from) {
		SGWMessage dateMsg = new SGWMessage();
		dateMsg.setBody(DateUtil.long2DateStr(from.getMsgTime()));
		dateMsg.setChatType(from.getChatType());
		// The "dummy" sender is the only marker isDateMessage checks.
		dateMsg.setFrom("dummy");
		dateMsg.setGroupMsgFrom(from.getGroupMsgFrom());
		dateMsg.setType(SGWMessage.Type.SYSTEM);
		dateMsg.setMsgTime(from.getMsgTime());
		// The prefix keeps the header's id apart from the id of the message it was made from.
		dateMsg.setMsgId("dummy" + from.getMsgId());
		return dateMsg;
	}

	public boolean isDateMessage(SGWMessage msg) {
		return "dummy".equals(msg.getFrom());
	}

	public boolean isDateMessage(int index) {
		return "dummy".equals(get(index).getFrom());
	}

}
