/*
 * Syncs contact data between the web server and the local SGWChatDB and tells registered listeners
 * about added, removed and re-portraited contacts. Each web call posts a JSON map carrying the
 * login token. The server answers with parallel ';'-separated fields that parseUsers turns into
 * SGWUser objects, and these are written to the database. fireContactListeners and updateContact
 * drive the refresh-then-notify flow. When a contact is removed, the jid lists decide whether
 * listeners see the removal as initiative, passive or push.
 */
package com.lanravan.xzh.chat;

import android.content.ContentValues;

import com.lanravan.xzh.chat.bean.SGWPersonalInfo;
import com.lanravan.xzh.chat.bean.SGWUser;
import com.lanravan.xzh.chat.exception.SGWWebException;
import com.lanravan.xzh.chat.listener.SGWContactListener;
import com.lanravan.xzh.chat.log.SGWLog;
import com.lanravan.xzh.chat.util.SGWCharacterParser;
import com.lanravan.xzh.utils.DateUtil;
import com.lanravan.xzh.chat.util.SGWHTTPUtil;
import com.lanravan.xzh.chat.util.SGWJSONUtil;
import com.lanravan.xzh.chat.util.SGWStringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import org.jivesoftware.smack.SmackException;

/**
 * Contact Manger
 */
public final class SGWContactManager {

	/**
	 * Volatile so the double-checked read in getInstance sees a fully built instance.
	 */
	private static volatile SGWContactManager instance = null;

	/**
	 * Copy-on-write set: notification loops iterate a snapshot, and registering the same listener
	 * twice keeps one entry.
	 */
	private Set<SGWContactListener> contactListeners = new CopyOnWriteArraySet<SGWContactListener>();

	// contacts initiative added
	private List<String> initiativeAddedContactJids = new ArrayList<String>();
	// contacts passive added
	private List<String> passiveAddedContactJids = new ArrayList<String>();
	// contacts initiative removed
	private List<String> initiativeRemovedContactJids = new ArrayList<String>();
	// contacts passive removed
	private List<String> passiveRemovedContactJids = new ArrayList<String>();

	private SGWContactManager() {

	}

	public static synchronized SGWContactManager getInstance() {
		if (instance == null) {
			synchronized (SGWContactManager.class) {
				if (instance == null) {
					instance = new SGWContactManager();
				}
			}
		}
		return instance;
	}

	/**
	 * Modify personal information.
	 * 
	 * @param personalInfo
	 * @return result code in string, SGWConstant.WEB_RTNCODE_SUCCESS for
	 *         success, other value is failed.
	 * @throws SGWWebException
	 *             web invoke exception
	 */
	public String modifyPersonalInfo(SGWPersonalInfo personalInfo)
			throws SGWWebException,
			SmackException.NotConnectedException {
		// convert param from obj to json
		String json = SGWJSONUtil.obj2Json(personalInfo);
		// convert json to map
		Map<String, Object> params = SGWJSONUtil.json2Obj(json, Map.class);
		// The token is added only for the request; the local update below filters it back out.
		params.put("token", SGWConnectionManager.getLoginInfo()
				.getToken());
		// post json
		String response = SGWHTTPUtil.postJSON(SGWChat.getWebUrlProvider()
				.getModifyUserInfoUrl(), params);
		// convert json to map
		Map responseMap = SGWJSONUtil.json2Obj(response, Map.class);
		// get result code
		String resultCode = (String) responseMap
				.get("resultCode");

		// if ok, update local db
		if (SGWConstant.WEB_RTNCODE_SUCCESS.equals(resultCode)) {
			// update user info
			ContentValues cv = new ContentValues();
			// Every request field except the token is written to the user row as a String. This
			// happens only when the server returns the success code; otherwise the code is
			// returned with no local change.
			for (Map.Entry<String, Object> e : params.entrySet()) {
				if (!"token".equals(e.getKey())) {
					cv.put(e.getKey(), (String) e.getValue());
				}
			}
			SGWChatDB.getInstance().updateUserInfo(cv);
		}
		// return result code
		return resultCode;
	}

	/**
	 * Listeners are notified only for ids whose portrait load returns true.
	 */
	private void refreshContactPortraits(List<String> contactIds) {
		for (String contactId : contactIds) {
			if (SGWPortraitManager.getInstance().loadPortrait(contactId,
					SGWPortraitManager.PortraitType.person)) {
				for (SGWContactListener listener : this.contactListeners) {
					listener.onContactPortraitUpdated(contactId);
				}
			}
		}
	}

	private void refreshContactPortrait(String contactId) {
		if (SGWPortraitManager.getInstance().loadPortrait(contactId,
				SGWPortraitManager.PortraitType.person)) {
			for (SGWContactListener listener : this.contactListeners) {
				listener.onContactPortraitUpdated(contactId);
			}
		}
	}

	/**
	 * Get all the local contacts.
	 * 
	 * @return
	 */
	public List<SGWUser> getContactsFromLocal() {
		return SGWChatDB.getInstance().getContacts();
	}

	public SGWUser getContactFromLocal(String userId) {
		return SGWChatDB.getInstance().getUser(userId);
	}

	public List<SGWUser> getContactsFromLocal(String[] userIds) {
		return SGWChatDB.getInstance().getContacts(userIds);
	}

	/**
	 * 根据用户id从web端获取最新的联系人信息，并更新本地数据库
	 * 
	 * @param userIds
	 *            必须是实际联系人
	 * @return List<SGWUser>
	 * @throws SGWWebException
	 */
	public List<SGWUser> getUpdatedContactsFromServer(String[] userIds)
			throws SGWWebException {
		// Builds one timestamp per requested id, in the same order as userIds. Ids with no local
		// row get "", and if several local rows match an id, the last one wins.
		List<SGWUser> localContacts = getContactsFromLocal(userIds);
		String[] timestampArr = new String[userIds.length];
		for (int i = 0; i < userIds.length; i++) {
			timestampArr[i] = "";
			for (SGWUser localContact : localContacts) {
				if (userIds[i].equals(localContact.getUserId())) {
					timestampArr[i] = DateUtil.long2yyyyMMddHHmmss(localContact.getTimestamp());
				}
			}
		}

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("userIds", SGWStringUtil.toString(userIds, ";"));
		params.put("timestamp", SGWStringUtil.toString(timestampArr, ";"));
		params.put("token", SGWConnectionManager.getLoginInfo().getToken());

		String response = SGWHTTPUtil.postJSON(SGWChat.getWebUrlProvider()
				.getQueryUserInfoListUrl(), params);
		List<SGWUser> remoteContacts = parseUsers(response);
		for (SGWUser user : remoteContacts) {
			// Every user returned by the server is stored with isCommon "1", whatever its earlier
			// value.
			SGWChatDB.getInstance().insertOrReplaceContactWithUser(user, "1");
		}
		return remoteContacts;
	}

	/**
	 * 根据用户id从web端获取最新的联系人信息，并更新本地数据库
	 * 
	 * @param userId
	 *            必须是实际联系人
	 * @return SGWUser
	 * @throws SGWWebException
	 */
	public SGWUser getUpdatedContactFromServer(String userId, String isCommon)
			throws SGWWebException {
		// Always sends an empty timestamp for a single-user fetch.
		String timestampArr = "";

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("userIds", userId);
		params.put("timestamp", timestampArr);
		params.put("token", SGWConnectionManager.getLoginInfo().getToken());

		String response = SGWHTTPUtil.postJSON(SGWChat.getWebUrlProvider()
				.getQueryUserInfoListUrl(), params);
		List<SGWUser> remoteContacts = parseUsers(response);
		SGWUser user = null;
		// Only the first parsed user is returned and stored, using the caller's isCommon. With no
		// users the method returns null and writes nothing.
		if(!remoteContacts.isEmpty()){
			user = remoteContacts.get(0);			
				SGWChatDB.getInstance().insertOrReplaceContactWithUser(user, isCommon);
		}
		return user;
	}

	/**
	 * 解析server返回的userinfo
	 * 
	 * @param response
	 * @return List<SGWUser>
	 */
	public List<SGWUser> parseUsers(String response) {
		// Returns an empty list when the response cannot be parsed into a non-empty map or when
		// resultCode is not "0". The second case also logs a warning.
		List<SGWUser> remoteContacts = new ArrayList<SGWUser>();
		Map responseMap = SGWJSONUtil.json2Obj(response, Map.class);
		if (responseMap == null || responseMap.isEmpty()) {
			return remoteContacts;
		}
		if (!"0".equals(responseMap.get("resultCode"))) {
			SGWLog.w("Fetch user info failed from web server.");
		} else {
			// Each field is one ';'-separated string, and index i in every array belongs to the
			// same user. The loop runs over userJids, so every other field needs at least that
			// many entries.
			String[] userJids = SGWStringUtil.split((String) responseMap
					.get("userJids"), ";");
			String[] companyIds = SGWStringUtil.split((String) responseMap
					.get("companyIds"), ";");
			String[] companyNames = SGWStringUtil.split((String) responseMap
					.get("companyNames"), ";");
			String[] userIds = SGWStringUtil.split((String) responseMap
					.get("userIds"), ";");
			String[] workNo = SGWStringUtil.split((String) responseMap
					.get("workNo"), ";");
			String[] names = SGWStringUtil.split((String) responseMap
					.get("names"), ";");
			String[] departments = SGWStringUtil.split((String) responseMap
					.get("departments"), ";");
			String[] addresses = SGWStringUtil.split((String) responseMap
					.get("addresses"), ";");
			String[] emails = SGWStringUtil.split((String) responseMap
					.get("emails"), ";");
			String[] mobilephones = SGWStringUtil.split((String) responseMap
					.get("mobilephones"), ";");
			String[] mobilephone2s = SGWStringUtil.split((String) responseMap
					.get("mobilephone2s"), ";");
			String[] mobilephone3s = SGWStringUtil.split((String) responseMap
					.get("mobilephone3s"), ";");
			String[] positionLevels = SGWStringUtil.split((String) responseMap
					.get("positionLevels"), ";");
			String[] positons = SGWStringUtil.split((String) responseMap
					.get("positons"), ";");
			String[] portraiturls = SGWStringUtil.split((String) responseMap
					.get("portraiturls"), ";");
			String[] sex = SGWStringUtil.split((String) responseMap
					.get("sex"), ";");
			String[] lexinFlag = SGWStringUtil.split((String) responseMap
					.get("lexinFlag"), ";");
			String[] timestamp = SGWStringUtil.split((String) responseMap
					.get("timestamp"), ";");
			// 新加签名，电话
			String[] signNames = SGWStringUtil.split((String) responseMap
					.get("signName"), ";");
			String[] phones = SGWStringUtil.split((String) responseMap
					.get("phone"), ";");
			// 是否公布所有细节
			String[] isForcePubInfos = SGWStringUtil.split((String) responseMap
					.get("isForcePubInfo"), ";");
			// 是否公布群主隐私
			String[] isOpenOwnerPrivates = SGWStringUtil
					.split((String) responseMap
							.get("isOpenOwnerPrivate"), ";");
			// 是否是群主
			String[] isOwner = SGWStringUtil.split((String) responseMap
					.get("isOwner"), ";");

			// store all user info
			for (int i = 0; i < userJids.length; i++) {
				SGWUser user = new SGWUser();
				user.setIsForcePubInfo(isForcePubInfos[i]);
				user.setIsOpenOwnerPrivate(isOpenOwnerPrivates[i]);
				user.setUserId(userIds[i]);
				user.setAddress(addresses[i]);
				user.setCompanyId(companyIds[i]);
				user.setCompanyName(companyNames[i]);
				user.setDepartment(departments[i]);
				user.setEmail(emails[i]);
				user.setMobilephone1(mobilephones[i]);
				user.setMobilephone2(mobilephone2s[i]);
				user.setMobilephone3(mobilephone3s[i]);
				user.setName(names[i]);
				// The pinyin spelling is derived locally from the name rather than taken from the
				// response.
				user.setNamePinYin(SGWCharacterParser.getSpelling(names[i]));
				user.setPortraitUrl(portraiturls[i]);
				user.setPositionLevel(positionLevels[i]);
				user.setPositonName(positons[i]);
				user.setSex(sex[i]);
				// Timestamps arrive as text and are stored as a long via DateUtil.
				user.setTimestamp(DateUtil.yyyyMMddHHmmss2Long(timestamp[i]));
				user.setUserJid(userJids[i]);
				user.setWorkNo(workNo[i]);
				user.setSignName(signNames[i]);
				user.setTelephone(phones[i]);
				user.setIsOwner(isOwner[i]);
				remoteContacts.add(user);
			}
		}
		return remoteContacts;
	}

	private void removeInitiativeAddedContactJid(String jid) {
		// Each jid list is guarded by its own monitor, not by the manager instance.
		synchronized (this.initiativeAddedContactJids) {
			this.initiativeAddedContactJids.remove(jid);
		}
	}

	private void removePassiveAddedContactJid(String jid) {
		synchronized (this.passiveAddedContactJids) {
			this.passiveAddedContactJids.remove(jid);
		}
	}

	private void removeInitiativeRemovedContactJid(String jid) {
		synchronized (this.initiativeRemovedContactJids) {
			this.initiativeRemovedContactJids.remove(jid);
		}
	}

	/** Marks a contact the user deletes, so that its removal reaches the listeners as the user's own. */
	public void addInitiativeRemovedContactJid(String jid) {
		synchronized (this.initiativeRemovedContactJids) {
			this.initiativeRemovedContactJids.add(jid);
		}
	}

	private void removePassiveRemovedContactJid(String jid) {
		synchronized (this.passiveRemovedContactJids) {
			this.passiveRemovedContactJids.remove(jid);
		}
	}

	// add contact listener.
	public void addContactListener(SGWContactListener listener) {
		this.contactListeners.add(listener);
	}

	// remove contact listener.
	public void removeContactListener(SGWContactListener listener) {
		this.contactListeners.remove(listener);
	}

	/**
	 * 群上线及群更新时更新服务器消息
	 * 
	 * @param userIds
	 */
	public void updateContact(List<String> userIds) {
		// Refreshes the listed users from the server, then re-reads them from the database, so
		// listeners get the stored rows. If the web call throws, the list stays null and nobody is
		// notified.
		List<SGWUser> allContactsList = null;
		if (!userIds.isEmpty()) {
			try {
				String[] idArray = userIds
						.toArray(new String[userIds.size()]);
				SGWContactManager.getInstance().getUpdatedContactsFromServer(
						idArray);
				allContactsList = SGWContactManager.getInstance()
						.getContactsFromLocal(idArray);
			} catch (SGWWebException e) {
				SGWLog.w("Fetch user detail info failed.", e);
			}
			// 添加推送消息的联系人
			if (allContactsList != null && !allContactsList.isEmpty()) {
				// 前台完成添加操作
				SGWContactListener.ContactChangeMode addMode = SGWContactListener.ContactChangeMode.push;
				for (SGWContactListener listener : this.contactListeners) {
					listener.onContactAdded(allContactsList,
							addMode);
				}
				// 更新头像
				refreshContactPortraits(userIds);
			}
		}
	}

	/**
	 * Fire contact list listeners.
	 * 
	 * @param jid
	 * @param operation
	 *            1:add;-1:remove
	 */
	public void fireContactListeners(String jid, int operation, String isCommon) {
		// Operation 1 refreshes one user and then notifies with every local contact, not only the
		// new one. Operation -1 deletes the contact and its chat data. Any other value does
		// nothing.
		List<SGWUser> allContactsList = null;
		if (operation == 1) {
			// add a contact
			try {
				SGWContactManager.getInstance().getUpdatedContactFromServer(
						jid, isCommon);
				allContactsList = SGWContactManager.getInstance()
						.getContactsFromLocal();
			} catch (SGWWebException e) {
				SGWLog.w("Fetch user detail info failed.", e);
			}
			if (allContactsList != null && !allContactsList.isEmpty()) {
				SGWContactListener.ContactChangeMode addMode = SGWContactListener.ContactChangeMode.push;
				for (SGWContactListener listener : this.contactListeners) {
					listener.onContactAdded(allContactsList,
							addMode);
				}
				// refresh portrait
				refreshContactPortrait(jid);
			}
		} else if (operation == -1) {
			// remove contact from local DB
			SGWChatDB.getInstance().deleteContact(jid);

			// remove chat from local DB
			SGWChatManager.getInstance().removeAllMessages(jid);
			SGWChatManager.getInstance().removeOneConversation(jid);
			SGWChatManager.getInstance().closeChat(jid);

			// notify listeners
			SGWContactListener.ContactChangeMode removeMode = SGWContactListener.ContactChangeMode.push;
			boolean initiativeRemoved;
			// The membership check and the removal run under the same lock as
			// addInitiativeRemovedContactJid. The lock is re-entrant, so the nested synchronized
			// call does not block.
			synchronized (this.initiativeRemovedContactJids) {
				initiativeRemoved = this.initiativeRemovedContactJids.contains(jid);
				if (initiativeRemoved) {
					removeInitiativeRemovedContactJid(jid);
				}
			}
			if (initiativeRemoved) {
				removeMode = SGWContactListener.ContactChangeMode.initiative;
			} else if (this.passiveRemovedContactJids.contains(jid)) {
				removeMode = SGWContactListener.ContactChangeMode.passive;
				removePassiveRemovedContactJid(jid);
			}
			for (SGWContactListener listener : this.contactListeners) {
				listener.onContactRemoved(new String[] { jid },
						removeMode);
			}
		}
	}

}
