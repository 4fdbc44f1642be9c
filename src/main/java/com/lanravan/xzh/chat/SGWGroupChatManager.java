/*
 * Keeps group chats for the IM client in step across a static in-memory cache of GroupChat objects
 * keyed by group id, the SGWChatDB tables and registered listeners. An incoming message for a
 * group with no stored record first fetches the group's info over HTTP and its member list from
 * RongIMClient, then persists the group and members, creates the chat and only then hands the
 * message to listeners. Rename, invite, kick, destroy and quit events become stored SYSTEM
 * messages and listener callbacks. Most of this work runs inside SafeAsyncTask.doInBackground, so
 * listeners are called from there rather than from the caller. The cache is created by the private
 * constructor, so getInstance must have run before the static helpers touch it.
 */
package com.lanravan.xzh.chat;

import android.content.ContentValues;

import com.lanravan.xzh.chat.apiex.GroupChat;
import com.lanravan.xzh.chat.bean.SGWGroupChat;
import com.lanravan.xzh.chat.bean.SGWGroupChatExtension;
import com.lanravan.xzh.chat.bean.SGWMessage;
import com.lanravan.xzh.chat.bean.SGWMessage.ChatType;
import com.lanravan.xzh.chat.bean.SGWUser;
import com.lanravan.xzh.chat.exception.SGWWebException;
import com.lanravan.xzh.chat.listener.SGWGroupChatListener;
import com.lanravan.xzh.chat.listener.SGWGroupMessageListener;
import com.lanravan.xzh.chat.log.SGWLog;
import com.lanravan.xzh.utils.DateUtil;
import com.lanravan.xzh.chat.util.SGWHTTPUtil;
import com.lanravan.xzh.chat.util.SGWJSONUtil;
import com.lanravan.xzh.chat.util.SGWStringUtil;
import com.lanravan.xzh.common.SafeAsyncTask;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Discussion;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

import org.jivesoftware.smack.SmackException.NotConnectedException;

public class SGWGroupChatManager {

    /**
     * Cache of live GroupChat objects keyed by group id. It is static, but it is assigned only in
     * the constructor; until getInstance has run it is null, and creatChat would fail on it.
     */
    private static Map<String, GroupChat> groupChats;

    private static SGWGroupChatManager instance = null;

    /**
     * Message listeners are static and copy-on-write, so each dispatch loop iterates a snapshot,
     * and listeners added or removed during a callback do not disturb that loop.
     */
    private static Set<SGWGroupMessageListener> msgListeners =
            new CopyOnWriteArraySet<SGWGroupMessageListener>();

    /**
     * Event listeners (rename, invite, kick, destroy). They belong to the singleton instance but
     * are also copy-on-write, for the same iteration reason as msgListeners.
     */
    private Set<SGWGroupChatListener> groupChatListeners =
            new CopyOnWriteArraySet<SGWGroupChatListener>();

    /**
     * Routes a message for groupId to listeners, creating local group state first if needed. A
     * missing group row triggers the asynchronous server and RongIMClient lookup, and delivery
     * happens at the end of that chain. An existing row means delivery happens here directly,
     * after a chat record is recreated if it is missing.
     */
    public void initGroupChat(String groupId, final SGWMessage message) {
        GroupChat groupChat = groupChats.get(groupId);
        // A null chat record means any cached GroupChat for this id is stale, so it is dropped
        // from the cache before the group lookup below.
        String JID = SGWChatDB.getInstance().getChatInfo(groupId);
        if (JID == null) {
            groupChats.remove(groupId);
        }
        // Only a missing group row sends the request to the server; a present row skips all
        // network work.
        SGWGroupChat group = SGWChatDB.getInstance().getGroupChat(groupId);
        if (group == null) {
            new SafeAsyncTask<String, Void, Map<?, ?>>() {

                @Override
                protected Map<?, ?> doInBackground(String... params) throws Exception {
                    Map<String, Object> map = new HashMap<String, Object>();
                    // The group info request carries the login token and the group id as a JSON
                    // body.
                    map.put("token", SGWConnectionManager.getLoginInfo().getToken());
                    map.put("groupId", groupId);
                    String response = SGWHTTPUtil.postJSON(
                            SGWChat.getWebUrlProvider().getGroupInfoUrl(), map);
                    return SGWJSONUtil.json2Obj(response, Map.class);
                }

                @Override
                protected void onSuccess(Map<?, ?> t) throws Exception {
                    super.onSuccess(t);
                    // resultCode "0" is treated as success; any other code ends the chain without
                    // delivering the message.
                    if (((String) t.get("resultCode")).equals("0")) {
                        List<Map<String, String>> list = (List<Map<String, String>>) t.get("groupInf");
                        for (final Map<String, String> map : list) {
                            // Each entry in groupInf gets its own discussion lookup, so membership
                            // and creator come from RongIMClient while name, picture and creation
                            // time come from the web response.
                            RongIMClient.getInstance().getDiscussion(map.get("groupId"),new RongIMClient.ResultCallback<Discussion>() {

                                // A failed discussion lookup is ignored, and the message is not
                                // delivered for that entry.
                                @Override
                                public void onError(RongIMClient.ErrorCode arg0) {
                                }

                                @Override
                                public void onSuccess(Discussion arg0) {
                                    SGWGroupChat groupChat = new SGWGroupChat();
                                    groupChat.setGroupChatHeadURL(map.get("headPic"));
                                    groupChat.setName(map.get("name"));
                                    groupChat.setJid(map.get("groupId"));
                                    // createTime arrives as a yyyyMMddHHmmss string and is stored
                                    // as the long produced by DateUtil.
                                    groupChat.setGroupCreateTime(DateUtil.yyyyMMddHHmmss2Long(map.get("createTime")));
                                    groupChat.setMembers(arg0.getMemberIdList());
                                    groupChat.setOwnerJid(arg0.getCreatorId());
                                    getGroupChat(groupChat, message);
                                }
                            });
                        }
                    }
                }

                @Override
                protected void onException(Exception e) {
                    super.onException(e);
                }

            }.execute();
        } else {
            // A chat is recreated whenever its record is missing from the database, even if a
            // stale entry was cached in memory. Delivery happens either way.
            if (JID == null) {
                creatChat(groupId);
            }
            groupMessageFirstRcv(groupId, message);
        }
    }

    /**
     * Persists a group built from server data, then downloads its picture, creates its chat and
     * delivers the pending message, all in one background task. A null group does nothing, and the
     * task result is always true.
     */
    public static void getGroupChat(final SGWGroupChat groupChat, final SGWMessage message) {
        new SafeAsyncTask<String, Void, Boolean>() {

            @Override
            protected Boolean doInBackground(String... params) throws Exception {
                if (groupChat != null) {
                    List<String> membersJidList = groupChat.getMembers();
                    // The group row is saved before the members are reconciled, because
                    // saveGroupMembersInfo only keeps existing member rows when it finds the group
                    // row. Without it, every stored member would be deleted and reinserted.
                    SGWChatDB.getInstance().saveGroup(groupChat, null);
                    getInstance().saveGroupMembersInfo(groupChat.getJid(), membersJidList);
                    if (groupChat.getGroupChatHeadURL() != null) {
                        // The picture URL is relative: it is appended to the file root URL and
                        // written to the group's cached portrait path.
                        File toFile = new File(SGWPortraitManager.getInstance()
                                .getCachedPortraitPath(groupChat.getJid(),
                                        SGWPortraitManager.PortraitType.group));
                        SGWHTTPUtil.downloadFile(SGWChat.getWebUrlProvider().getFileRootUrl()
                                + groupChat.getGroupChatHeadURL(), toFile);
                    }
                    // The chat is created before delivery, so listeners receiving the message find
                    // the chat record and cache entry already in place.
                    creatChat(groupChat.getJid());
                    groupMessageFirstRcv(groupChat.getJid(), message);
                }
                return true;
            }
        }.execute();
    };


    /**
     * Lazy singleton. Synchronization ensures only one instance, and so only one assignment of the
     * static cache.
     */
    public static synchronized SGWGroupChatManager getInstance() {
        if (instance == null) {
            instance = new SGWGroupChatManager();
        }
        return instance;
    }

    /**
     * Allocates the static cache; this is the only place it is assigned.
     */
    private SGWGroupChatManager() {
        groupChats = new ConcurrentHashMap<String, GroupChat>();
    }

    /**
     * Creates a chat with no name or owner, writes a GROUPCHAT chat record and puts it in the
     * cache, replacing any entry already held for that id.
     */
    public static void creatChat(String jid) {
        GroupChat c = new GroupChat(jid, null, null);
        SGWChatDB.getInstance().saveChat(jid, ChatType.GROUPCHAT);
        groupChats.put(jid, c);
    }

    /**
     * Listener sets ignore duplicates, so adding the same listener twice yields one callback per
     * event.
     */
    public void addGroupChatListener(SGWGroupChatListener listener) {
        groupChatListeners.add(listener);
    }

    public void addGroupChatMessageListener(SGWGroupMessageListener listener) {
        msgListeners.add(listener);
    }

    public void removeGroupChatListener(SGWGroupChatListener listener) {
        groupChatListeners.remove(listener);
    }

    public void removeGroupChatMessageListener(SGWGroupMessageListener listener) {
        msgListeners.remove(listener);
    }

    /**
     * 邀请用户加群
     * 
     * @param grpJid
     * @param users
     * @throws NotConnectedException
     */
    public void inviteToGroupChat(String grpJid, List<SGWUser> users)
            throws NotConnectedException {

        // Writes only local member rows, with no network call. Each user gets a freshly generated
        // font color, and the row is scoped to the logged-in user.
        for (SGWUser sgwUser : users) {
            String color = randomMembersColor();
            ContentValues values = new ContentValues();
            values.put("loginUserId", SGWConnectionManager.getCurrentUserId());
            values.put("groupId", grpJid);
            values.put("userId", sgwUser.getUserId());
            values.put("userJid", sgwUser.getUserJid());
            values.put("userName", sgwUser.getName());
            values.put("userFontColor", color);
            SGWChatDB.getInstance().saveGroupMembersInfo(values);
        }
    }

    /**
     * 获取群成员ID对应的昵称
     * 
     * @param userId
     */
    public SGWUser searchGroupMembers(String userId) {
        // The lookup is by user id alone, not by group, so a member stored for any group can
        // match.
        return SGWChatDB.getInstance().getGroupMember(userId);
    }

    /**
     * Detaches the message listener and removes the cached chat, then deletes the chat record.
     * Messages are deleted only when exactly one chat row was removed. For example, a delete count
     * of 0 returns false and leaves the messages stored.
     */
    public boolean removeOneConversation(String toJID) {

        if (groupChats.containsKey(toJID)) {
            groupChats.get(toJID).removeMessageListener();
            groupChats.remove(toJID);
        }

        int deleteCnt = SGWChatDB.getInstance().deleteChat(toJID);
        // The result is true when the message delete reports a count of zero or more.
        if (deleteCnt == 1) {
            return SGWChatDB.getInstance().deleteAllMessages(toJID) >= 0;
        } else {
            return false;
        }
    }

    /**
     * Clears only the in-memory chats and their listeners; chat records and messages in the
     * database remain.
     */
    public void removeAllConversation() {
        for (GroupChat gChat : groupChats.values()) {
            gChat.removeMessageListener();
        }
        groupChats.clear();
    }

    public boolean deleteGroup(String toJID) {
        // Any count other than -1, including 0 rows, counts as success.
        return SGWChatDB.getInstance().deleteGroupChat(toJID) != -1;
    }

    /**
     * 修改聊天室名
     * 
     * @param grpJid
     * @param groupEx
     */
    public void modsubCondition(final String grpJid, final SGWGroupChatExtension groupEx) {
        // Turns a room rename into a stored SYSTEM message and notifies both listener sets. Both
        // branches build the same message and differ only in the body's wording.
        new SafeAsyncTask<String, Void, Boolean>() {

            @Override
            protected Boolean doInBackground(String... params) throws Exception {

                // When someone else renamed the room, the body names them: first from this group's
                // member table, then from the server, and finally by their raw id.
                if (!SGWConnectionManager.getCurrentUserId().equals(groupEx.getFrom())) {
                    SGWUser toUserInfo =
                            SGWChatDB.getInstance().getGroupMemberInfo(grpJid, groupEx.getFrom());
                    if (toUserInfo == null) {
                        toUserInfo = new SGWUser();
                        // If the server also cannot resolve the user, toUserInfo is null here and
                        // the sender id is shown in place of a name.
                        toUserInfo = getGroupMemberName(groupEx.getFrom());
                    }
                    SGWMessage SysMessage = new SGWMessage();
                    // The message id is the concatenation of group id, sender id and current time.
                    // For example, group g1, sender u2 and time 1000 give "g1u21000".
                    SysMessage.setMsgId(grpJid + groupEx.getFrom() + DateUtil.getNow());
                    // The old and new names are wrapped in left and right double quotation marks
                    // (U+201C and U+201D).
                    SysMessage.setBody((toUserInfo != null ? toUserInfo.getName() : groupEx.getFrom()) + "将群组名称从" + "\u201C"
                            + groupEx.getOldRoomName() + "\u201D" + "修改为" + "\u201C"
                            + groupEx.getRoomName() + "\u201D");
                    SysMessage.setType(SGWMessage.Type.SYSTEM);
                    // Both from and to are the group id, so the notice belongs to the group
                    // conversation rather than to a user; SELF_READ marks it as already read.
                    SysMessage.setFrom(grpJid);
                    SysMessage.setStatus(SGWMessage.Status.SELF_READ);
                    SysMessage.setChatType(ChatType.GROUPCHAT);
                    SysMessage.setMsgTime(DateUtil.getNow());
                    SysMessage.setTo(grpJid);
                    // The message is saved before any callback runs, so listeners that read the
                    // database see it. Rename listeners are called before message listeners.
                    SGWChatDB.getInstance().saveMessage(SysMessage);
                    for (SGWGroupChatListener l : groupChatListeners) {
                        l.onGroupNameModified(grpJid, groupEx.getRoomName());
                    }
                    for (SGWGroupMessageListener l : msgListeners) {
                        l.onMessageReceived(grpJid, SysMessage);
                    }

                } else {
                    // Rename by the current user: the body uses the second-person form and needs
                    // no name lookup.
                    SGWMessage SysMessage = new SGWMessage();
                    SysMessage.setMsgId(grpJid + groupEx.getFrom() + DateUtil.getNow());
                    SysMessage.setBody("您将群组名称从" + "\u201C" + groupEx.getOldRoomName()
                            + "\u201D" + "修改为" + "\u201C" + groupEx.getRoomName() + "\u201D");
                    SysMessage.setType(SGWMessage.Type.SYSTEM);
                    SysMessage.setFrom(grpJid);
                    SysMessage.setStatus(SGWMessage.Status.SELF_READ);
                    SysMessage.setChatType(ChatType.GROUPCHAT);
                    SysMessage.setMsgTime(DateUtil.getNow());
                    SysMessage.setTo(grpJid);
                    SGWChatDB.getInstance().saveMessage(SysMessage);
                    for (SGWGroupChatListener l : groupChatListeners) {
                        l.onGroupNameModified(grpJid, groupEx.getRoomName());
                    }

                    for (SGWGroupMessageListener l : msgListeners) {
                        l.onMessageReceived(grpJid, SysMessage);
                    }
                }
                return true;
            }

        }.execute();
    }

    /**
     * 邀请条件：群创建者收到群成员邀请消息，更新本地数据
     * 
     * @param grpJid
     * @param groupEx
     */
    public void inviteCondition(final String grpJid, final SGWGroupChatExtension groupEx,
            final String creatorId, final long createTime, final List<String> memberIdList) {
        // Handles an invitation event in the background. If the current user created a group that
        // is not stored yet, it records a creation notice and its own member row. In every case it
        // then writes the chat and group and runs the member-side handling.
        new SafeAsyncTask<String, Void, Boolean>() {

            @Override
            protected Boolean doInBackground(String... params) throws Exception {

                // Both the sender and the creator must be the current user; an invite sent by
                // another member skips the creation step.
                if (groupEx.getFrom().equals(SGWConnectionManager.getCurrentUserId()) && groupEx.getFrom().equals(creatorId)){

                    SGWGroupChat groupChat = SGWChatDB.getInstance().getGroupChat(grpJid);
                    // The missing-row check must come before createGroupChat below, which saves
                    // the group and would make this lookup non-null.
                    if (groupChat == null) {
                    	
                        SGWMessage createSysMessage = new SGWMessage();
                        createSysMessage.setMsgId(grpJid + SGWConnectionManager.getCurrentUserId()
                        		 + DateUtil.getNow());
                        createSysMessage.setBody("您创建了群组" + "\u201C" + groupEx.getRoomName()
                        		 + "\u201D");
                        createSysMessage.setType(SGWMessage.Type.SYSTEM);
                        createSysMessage.setFrom(grpJid);
                        createSysMessage.setStatus(SGWMessage.Status.SELF_READ);
                        createSysMessage.setChatType(ChatType.GROUPCHAT);
                        // The creation notice is stamped with the server's creation time, not the
                        // current time, so it sorts at the group's start.
                        createSysMessage.setMsgTime(createTime);
                        SGWChatDB.getInstance().saveMessage(createSysMessage);
                        
                        // The creator's own member row uses the name from login info, because no
                        // lookup of the current user is needed.
                        String color = randomMembersColor();
                        ContentValues values = new ContentValues();
                        values.put("loginUserId", SGWConnectionManager.getCurrentUserId());
                        values.put("groupId", grpJid);
                        values.put("userId",  SGWConnectionManager.getCurrentUserId());
                        values.put("userJid", SGWConnectionManager.getCurrentUserId());
                        values.put("userName",  SGWConnectionManager.getLoginInfo().getName());
                        values.put("userFontColor", color);
                        SGWChatDB.getInstance().saveGroupMembersInfo(values);
                    }
                }
                // Called even when the group already exists; it overwrites the stored chat and
                // group and replaces the cached GroupChat.
                createGroupChat(grpJid, groupEx.getRoomName(), creatorId,
                		memberIdList, createTime);
                // The three-argument overload runs synchronously inside this task, so its HTTP
                // calls also run in doInBackground.
                inviteCondition(grpJid, groupEx, memberIdList);
                return true;
            }
        }.execute();

    }

    /**
     * Builds a named, owned GroupChat, then writes the chat record and group row before publishing
     * the object in the cache. A later call for the same id overwrites all three.
     */
    public void createGroupChat(String groupJid, String groupName, String owner,
            List<String> memberJids, long groupCreateTime) {

        GroupChat c = new GroupChat(groupJid, groupName, owner);
        SGWChatDB.getInstance().saveChat(groupJid, ChatType.GROUPCHAT);

        SGWGroupChat sgwGroupChat = new SGWGroupChat();
        sgwGroupChat.setJid(groupJid);
        sgwGroupChat.setMembers(memberJids);
        sgwGroupChat.setName(groupName);
        sgwGroupChat.setOwnerJid(owner);
        sgwGroupChat.setGroupCreateTime(groupCreateTime);
        SGWChatDB.getInstance().saveGroup(sgwGroupChat, null);

        // The cache is updated last, after both database writes.
        groupChats.put(groupJid, c);
    }

    /**
     * 邀请条件：非群创建者收到邀请消息，更新本地数据
     * 
     * @param grpJid
     * @param groupEx
     */
    void inviteCondition(String grpJid, SGWGroupChatExtension groupEx, List<String> memberIdList) {
    	
        // Only the first entry equal to the current user is handled here; the return below then
        // ends the method, so the invitee loop further down never runs for that event.
        for (String to : groupEx.getTos()) {
            if (!SGWConnectionManager.getCurrentUserId().equals(to)) {
                continue;
            }

            try {
                // The inviter's name comes from the general user table, then from the server; if
                // both fail, the body uses the raw sender id.
                SGWUser userInfo = SGWChatDB.getInstance().getUser(groupEx.getFrom());
                if (userInfo == null) {
                    userInfo = new SGWUser();
                    userInfo = getGroupMemberName(groupEx.getFrom());
                }

                SGWMessage inviteSysMessage = new SGWMessage();
                // The parentheses make the +1 numeric before concatenation. At time 1000 the id
                // ends in "1001"; without them it would end in "10001".
                inviteSysMessage.setMsgId(grpJid + groupEx.getFrom()
                        + (DateUtil.getNow() + 1));
                inviteSysMessage
                        .setBody((userInfo != null ? userInfo.getName() : groupEx.getFrom()) + "邀请您加入群组" + "\u201C" + groupEx.getRoomName() + "\u201D");
                inviteSysMessage.setType(SGWMessage.Type.SYSTEM);
                inviteSysMessage.setFrom(grpJid);
                inviteSysMessage.setStatus(SGWMessage.Status.SELF_READ);
                inviteSysMessage.setChatType(ChatType.GROUPCHAT);
                inviteSysMessage.setMsgTime(DateUtil.getNow());
                inviteSysMessage.setTo(grpJid);
                SGWChatDB.getInstance().saveMessage(inviteSysMessage);
                
                // saveGroupMembersInfo removes matched ids from the list it receives, so
                // memberIdList holds only the ids that were not already stored once this returns.
                getInstance().saveGroupMembersInfo(grpJid, memberIdList);
                
                // A second group info request, used here only to download the group picture into
                // the cached portrait path.
                Map<String, Object> params = new HashMap<String, Object>();
                params.put("token", SGWConnectionManager.getLoginInfo().getToken());
                params.put("groupId", grpJid);
                String response = SGWHTTPUtil.postJSON(SGWChat.getWebUrlProvider().getGroupInfoUrl(), params);
                if (!SGWStringUtil.isEmpty(response)){
                		Map<?, ?> data = SGWJSONUtil.json2Obj(response, Map.class);
                		String reCode = (String) data.get("resultCode");
                		if (reCode.equals("0")) {
                			List<Map<String, String>> list = (List<Map<String, String>>) data.get("groupInf");
		        		    	for(Map<String, String> map : list) {
					    			// Entries with an empty headPic are skipped, so no file is
					    			// written for them.
					    			if (!SGWStringUtil.isEmpty(map.get("headPic"))) {
						        		 	File toFile = new File(SGWPortraitManager.getInstance()
					                   		 		.getCachedPortraitPath(grpJid, SGWPortraitManager.PortraitType.group));						                    
				                     	 	SGWHTTPUtil.downloadFile(SGWChat.getWebUrlProvider().getFileRootUrl()
					                                + map.get("headPic"), toFile);
					                 }
		        		   	}
                		}
                }
                
            } catch (SGWWebException e) {
                // A web failure during name lookup, member sync or picture download is printed and
                // skipped; the invitation callback below still runs.
                e.printStackTrace();
            }

            // Invitation listeners get the group id, room name and inviter id, not the resolved
            // name.
            for (SGWGroupChatListener l : groupChatListeners) {
                l.onInvitationReceived(grpJid, groupEx.getRoomName(), groupEx.getFrom());
            }

            // Ends the method after the current user's invitation, so invitee rows and "joined"
            // notices are not written in this case.
            return;
        }

        // This path runs when the current user was not invited: each resolvable invitee is stored as a member
        // and a "joined" message is sent to the message listeners.
        for (String t : groupEx.getTos()) {

            // Each invitee is resolved from the user table, then the server; an invitee who cannot
            // be resolved gets neither a member row nor a notice.
            SGWUser toUserInfo = SGWChatDB.getInstance().getUser(t);
            if (toUserInfo == null) {
                toUserInfo = new SGWUser();
                toUserInfo = getGroupMemberName(t);
            }
            if (toUserInfo == null) {
                continue;
            }

            // Every added member gets a newly generated random font color.
            String color = randomMembersColor();
            ContentValues values = new ContentValues();
            values.put("loginUserId", SGWConnectionManager.getCurrentUserId());
            values.put("groupId", grpJid);
            values.put("userId", toUserInfo.getUserId());
            values.put("userJid", toUserInfo.getUserJid());
            values.put("userName", toUserInfo.getName());
            values.put("userFontColor", color);
            SGWChatDB.getInstance().saveGroupMembersInfo(values);


            SGWMessage inviteSysMessage = new SGWMessage();
            inviteSysMessage.setMsgId(grpJid + groupEx.getFrom() + (DateUtil.getNow() + 1));
            inviteSysMessage.setBody(toUserInfo.getName() + "加入了群组" + "\u201C"
                    + groupEx.getRoomName() + "\u201D");
            inviteSysMessage.setType(SGWMessage.Type.SYSTEM);
            inviteSysMessage.setFrom(grpJid);
            inviteSysMessage.setStatus(SGWMessage.Status.SELF_READ);
            inviteSysMessage.setChatType(ChatType.GROUPCHAT);
            inviteSysMessage.setMsgTime(DateUtil.getNow());
            inviteSysMessage.setTo(grpJid);
            SGWChatDB.getInstance().saveMessage(inviteSysMessage);
            // Only message listeners are told about the join; group chat listeners are not called
            // on this path.
            for (SGWGroupMessageListener l : msgListeners) {
                l.onMessageReceived(grpJid, inviteSysMessage);
            }
        }
    }

    /**
     * Handles a member removal in the background. If the current user was removed, only onKicked
     * fires and nothing is stored. Otherwise a notice is stored and broadcast, but only if the
     * removed user is in this group's member table.
     */
    public void kickCondition(final String grpJid, final SGWGroupChatExtension groupEx) {
        new SafeAsyncTask<String, Void, Boolean>() {

            @Override
            protected Boolean doInBackground(String... params) throws Exception {
                SGWUser fromUserInfo = SGWChatDB.getInstance().getUser(groupEx.getFrom());
                if (fromUserInfo == null) {
                    fromUserInfo = getGroupMemberName(groupEx.getFrom());
                }
                // The kicker's name is passed to onKicked, falling back to their raw id when
                // neither lookup resolves it.
                if (SGWConnectionManager.getCurrentUserId().equals(groupEx.getTo())) {
                    for (SGWGroupChatListener l : groupChatListeners) {
                        l.onKicked(grpJid, fromUserInfo != null ? fromUserInfo.getName() : groupEx.getFrom());
                    }
                } else {

                    // The removed user is looked up in this group's member table only, not on the
                    // server; an unknown member produces no message or callback.
                    SGWUser toUserInfo =
                            SGWChatDB.getInstance().getGroupMemberInfo(grpJid, groupEx.getTo());

                    // Every field except the body is the same for both wordings, so they are set
                    // before choosing the body.
                    if (toUserInfo != null) {
                        SGWMessage kickSysMessage = new SGWMessage();
                        kickSysMessage.setMsgId(grpJid + groupEx.getFrom()
                                + DateUtil.getNow());
                        kickSysMessage.setType(SGWMessage.Type.SYSTEM);
                        kickSysMessage.setFrom(grpJid);
                        kickSysMessage.setStatus(SGWMessage.Status.SELF_READ);
                        kickSysMessage.setChatType(ChatType.GROUPCHAT);
                        kickSysMessage.setMsgTime(DateUtil.getNow());
                        kickSysMessage.setTo(grpJid);
                        // When the current user did the removing, the second-person form is used
                        // and the kicker lookup result is unused.
                        if (SGWConnectionManager.getCurrentUserId().equals(groupEx.getFrom())) {
                            kickSysMessage.setBody("您将" + toUserInfo.getName() + "移出了本群组");
                        } else {
                            kickSysMessage.setBody((fromUserInfo != null ? fromUserInfo.getName() : groupEx.getFrom()) + "将"
                                    + toUserInfo.getName() + "移出了本群组");
                        }
                        SGWChatDB.getInstance().saveMessage(kickSysMessage);
                        // The removed member's stored row is updated only after the notice is
                        // saved.
                        SGWChatDB.getInstance().changeGroupMemberInfo(grpJid, groupEx.getTo());

                        // Two separate loops: every listener receives the notice before any
                        // listener gets onMemberQuit. The true flag marks the quit as a removal.
                        for (SGWGroupMessageListener l : msgListeners) {
                            l.onMessageReceived(grpJid, kickSysMessage);
                        }
                        for (SGWGroupMessageListener l : msgListeners) {
                            l.onMemberQuit(grpJid, kickSysMessage, true);
                        }
                    }
                }

                return null;
            }
        }.execute();
    }

    /**
     * Only notifies group chat listeners with the destroyer's name or raw id; no chat, group or
     * message rows are changed here.
     */
    public void destroyCondition(final String grpJid, final SGWGroupChatExtension groupEx) {
        new SafeAsyncTask<String, Void, Boolean>() {

            @Override
            protected Boolean doInBackground(String... params) throws Exception {
                SGWUser fromUserInfo = SGWChatDB.getInstance().getUser(groupEx.getFrom());
                if (fromUserInfo == null) {
                    fromUserInfo = new SGWUser();
                    fromUserInfo = getGroupMemberName(groupEx.getFrom());
                }
                for (SGWGroupChatListener l : groupChatListeners) {
                    l.onGroupChatDestroyed(grpJid, fromUserInfo != null ? fromUserInfo.getName() : groupEx.getFrom());
                }

                return null;
            }
        }.execute();
    }

    /**
     * 离开聊天室
     * 
     * @param grpJid
     * @param groupEx
     */
    public void quitCondition(final String grpJid, final SGWGroupChatExtension groupEx) {

        // Handles a member leaving. Nothing happens when the leaver is the current user. Otherwise
        // a notice is stored, the member row is updated and message listeners are told.
        new SafeAsyncTask<String, Void, Boolean>() {

            @Override
            protected Boolean doInBackground(String... params) throws Exception {
                // The leaver is groupEx.getTo(). Their name comes from this group's member table,
                // then the server, then the raw id, so the notice is written even for unknown
                // members.
                if (!SGWConnectionManager.getCurrentUserId().equals(groupEx.getTo())) {
                    SGWUser toUserInfo =
                            SGWChatDB.getInstance().getGroupMemberInfo(grpJid, groupEx.getTo());
                    if (toUserInfo == null) {
                        toUserInfo = new SGWUser();
                        toUserInfo = getGroupMemberName(groupEx.getTo());
                    }
                    SGWMessage quitSysMessage = new SGWMessage();
                    // The id uses the sender field while the body names the leaver, so the two can
                    // refer to different users.
                    quitSysMessage.setMsgId(grpJid + groupEx.getFrom()
                    		+ DateUtil.getNow());
                    quitSysMessage.setBody((toUserInfo != null ? toUserInfo.getName() : groupEx.getTo()) + "退出了本群组");
                    quitSysMessage.setType(SGWMessage.Type.SYSTEM);
                    quitSysMessage.setFrom(grpJid);
                    quitSysMessage.setStatus(SGWMessage.Status.SELF_READ);
                    quitSysMessage.setChatType(ChatType.GROUPCHAT);
                    quitSysMessage.setMsgTime(DateUtil.getNow());
                    quitSysMessage.setTo(grpJid);
                    SGWChatDB.getInstance().saveMessage(quitSysMessage);
                    // Unlike a removal, a quit fires only onMessageReceived and no onMemberQuit
                    // callback.
                    SGWChatDB.getInstance().changeGroupMemberInfo(grpJid, groupEx.getTo());
                    for (SGWGroupMessageListener l : msgListeners) {
                        l.onMessageReceived(grpJid, quitSysMessage);
                    }
                }
                return null;
            }

        }.execute();
    }

    /**
     * 根据userid获取用户名字
     * 
     * @param groupMemberJid
     */
    public SGWUser getGroupMemberName(String groupMemberJid) {
        // Blocking HTTP lookup of a single user, so callers must already be off the caller's
        // thread. It returns the first parsed user, or null when the list is empty or the request
        // throws SGWWebException.
        String contactId = groupMemberJid;
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("userIds", contactId);
        params.put("token", SGWConnectionManager.getLoginInfo().getToken());
        // An empty timestamp is sent with the token; the single id goes in the userIds field.
        params.put("timestamp", "");

        String response;
        try {
            response =
                    SGWHTTPUtil.postJSON(SGWChat.getWebUrlProvider().getQueryUserInfoListUrl(),
                            params);
            List<SGWUser> users = SGWContactManager.getInstance().parseUsers(response);
            if (users != null && !users.isEmpty()) {
                return users.get(0);
            }
        } catch (SGWWebException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 加入群组时，保存群成员信息
     * 
     * @param groupId
     * @param membersList
     */
    public boolean saveGroupMembersInfo(String groupId, List<String> membersList)
            throws SGWWebException {
        // Reconciles this group's stored members with membersList. Matched members are kept,
        // unmatched incoming ids are added and unmatched stored members are deleted. Matching only
        // happens when the group row exists and has stored members; otherwise every stored member
        // is deleted and every incoming id is inserted.
        SGWGroupChat groupExist = SGWChatDB.getInstance().getGroupChat(groupId);
        List<SGWUser> existUsers = SGWChatDB.getInstance().getGroupMembers(groupId);
        List<SGWUser> deleteUsers = new ArrayList<SGWUser>();
        deleteUsers.addAll(existUsers);
        // Stored members start as deletion candidates and are taken off that list when matched.
        if (groupExist != null && existUsers != null && !existUsers.isEmpty()){
        	for (int i =0; i < existUsers.size(); i++) {
        		for (int j =0; j < membersList.size(); j++) {
            		// Example: stored {A, B} and incoming [B, C]. B matches, so it leaves
            		// deleteUsers and the incoming list becomes [C]; C is then inserted and A is
            		// deleted.
            		if (existUsers.get(i).getUserId().equals(membersList.get(j))) {
            			deleteUsers.remove(existUsers.get(i));
            			membersList.remove(j);
            		} 
            	}
        	}
        }
        // Ids left in the list are new members. Each is resolved locally first and then from the
        // server; an id that cannot be resolved is skipped.
        for (String memberJid : membersList) {
            // A color is drawn for every remaining id, even when no row is written for it.
            SGWUser userInfo = getInstance().searchGroupMembers(memberJid);
            String color = randomMembersColor();
            if (userInfo != null) {
                ContentValues values = new ContentValues();
                values.put("loginUserId", SGWConnectionManager.getCurrentUserId());
                values.put("groupId", groupId);
                values.put("userId", userInfo.getUserId());
                values.put("userJid", userInfo.getUserJid());
                values.put("userName", userInfo.getName());
                values.put("userFontColor", color);
                SGWChatDB.getInstance().saveGroupMembersInfo(values);
            } else {
                SGWUser user = getGroupMemberName(memberJid);
                if (user != null) {
                    ContentValues values = new ContentValues();
                    values.put("loginUserId", SGWConnectionManager.getCurrentUserId());
                    values.put("groupId", groupId);
                    values.put("userId", user.getUserId());
                    values.put("userJid", user.getUserJid());
                    values.put("userName", user.getName());
                    values.put("userFontColor", color);
                    SGWChatDB.getInstance().saveGroupMembersInfo(values);
                }
            }
        }
        // Deletion uses the stored member's JID, while matching above used the user id. The method
        // returns true whenever it completes without throwing.
        for (SGWUser deletUser : deleteUsers) {
            SGWChatDB.getInstance().deleteGroupMember(groupId, deletUser.getUserJid());
        }
        return true;
    }

    /**
     * 随机生成群成员字体颜色
     */
    private String randomMembersColor() {
        // Builds a color as "#RRGGBB" from three random values in 0..255, each in uppercase hex.
        Random random = new Random();
        String red = Integer.toHexString(random.nextInt(256)).toUpperCase();
        String green = Integer.toHexString(random.nextInt(256)).toUpperCase();
        String blue = Integer.toHexString(random.nextInt(256)).toUpperCase();

        // Single-digit hex values are left-padded. For example, 10, 255 and 0 give "A", "FF" and
        // "0", which become "#0AFF00".
        red = red.length() == 1 ? "0" + red : red;
        green = green.length() == 1 ? "0" + green : green;
        blue = blue.length() == 1 ? "0" + blue : blue;

        return "#" + red + green + blue;
    }

    /**
     * A null message is skipped; otherwise the message is logged and passed to every registered
     * message listener.
     */
    private static void groupMessageFirstRcv(String groupJid, SGWMessage msg) {
        if (msg != null) {
            SGWLog.dump("Group Message received.", msg);
            for (SGWGroupMessageListener l : msgListeners) {
                l.onMessageReceived(groupJid, msg);
            }
        }
    }
}
