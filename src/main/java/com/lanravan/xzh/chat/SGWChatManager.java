/*
 * Single shared chat manager that turns RongIMClient callbacks into app-level chat data and wraps
 * SGWChatDB queries for conversations, messages, drafts and per-chat flags. Incoming messages are
 * handled in onReceived on a SafeAsyncTask. There they are sorted by content type and conversation
 * type, converted into SGWMessage objects, saved, and then handed to the registered listeners or
 * to the group, official-account and common-message managers. Discussion notifications and group
 * exits first fetch the Discussion asynchronously, and exits also query a web endpoint, before
 * reaching SGWGroupChatManager. The in-memory chats map and the CopyOnWriteArraySet listener sets
 * are shared between caller threads and these background tasks.
 */
package com.lanravan.xzh.chat;

import android.content.ContentValues;
import android.database.Cursor;

import com.lanravan.xzh.chat.apiex.ChatEx;
import com.lanravan.xzh.chat.apiex.ChatManagerEx;
import com.lanravan.xzh.chat.bean.SGWAudioMessageExtension;
import com.lanravan.xzh.chat.bean.SGWConversation;
import com.lanravan.xzh.chat.bean.SGWGeneralMessageExtension;
import com.lanravan.xzh.chat.bean.SGWGroupChat;
import com.lanravan.xzh.chat.bean.SGWGroupChatExtension;
import com.lanravan.xzh.chat.bean.SGWImageMessageExtension;
import com.lanravan.xzh.chat.bean.SGWMessage;
import com.lanravan.xzh.chat.bean.SGWTxtMessageExtension;
import com.lanravan.xzh.chat.listener.SGWChatListener;
import com.lanravan.xzh.chat.listener.SGWMessageListener;
import com.lanravan.xzh.chat.listener.SGWReceiptReceivedListener;
import com.lanravan.xzh.utils.DateUtil;
import com.lanravan.xzh.chat.util.SGWHTTPUtil;
import com.lanravan.xzh.chat.util.SGWJSONUtil;
import com.lanravan.xzh.chat.util.SGWMsgDataHelper;
import com.lanravan.xzh.chat.util.SGWStringUtil;
import com.lanravan.xzh.common.SafeAsyncTask;
import com.lanravan.xzh.utils.SharedPreferencesUtil;
import com.lanravan.xzh.utils.StringUtil;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Discussion;
import io.rong.imlib.model.Message;
import io.rong.message.CommandMessage;
import io.rong.message.DiscussionNotificationMessage;
import io.rong.message.ImageMessage;
import io.rong.message.ReadReceiptMessage;
import io.rong.message.TextMessage;
import io.rong.message.VoiceMessage;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * 简单的聊天管理器 ，用来实现单聊及群聊
 */
public final class SGWChatManager implements RongIMClient.OnReceiveMessageListener, RongIMClient.ReadReceiptListener ,RongIMClient.ConnectionStatusListener  {

    /**
     * 连接状态的监听
     */
    private static Set<RongIMClient.ConnectionStatusListener> connection = new CopyOnWriteArraySet<RongIMClient.ConnectionStatusListener>();

    /**
     * 聊天管理单例
     */
    private static volatile SGWChatManager instance = null;

    /**
     * Factory that getChat uses to create a ChatEx for a peer that is not yet cached.
     */
    private ChatManagerEx chatManager;

    /**
     * 聊天管理相关listener
     */
    private Set<SGWChatListener> chatListeners = new CopyOnWriteArraySet<SGWChatListener>();

    /**
     * 消息接收相关listerner
     */
    private Set<SGWMessageListener> msgListeners = new CopyOnWriteArraySet<SGWMessageListener>();

    /**
     * 消息回执接收listener
     */
    private Set<SGWReceiptReceivedListener> receiptListeners = new CopyOnWriteArraySet<SGWReceiptReceivedListener>();

    /**
     * Cache of open ChatEx objects keyed by the peer's user ID. It is a ConcurrentHashMap because
     * onReceived's background task and callers on other threads both read and write it.
     */
    private Map<String, ChatEx> chats ;

    /**
     * Private so that getInstance is the only way to obtain the manager.
     */
    private SGWChatManager() {
        chats = new ConcurrentHashMap<String, ChatEx>();
    }

    /**
     * Double-checked locking: the unsynchronized check avoids locking once the instance exists,
     * and the volatile field makes sure other threads see a fully built object.
     */
    public static SGWChatManager getInstance() {
        if (instance == null) {
            synchronized (SGWChatManager.class) {
                if (instance == null) {
                    instance = new SGWChatManager();
                }
            }
        }
        return instance;
    }

    /**
     * 取得所有的Chat
     * @return SGWChatを戻す、
     */
    public List<SGWConversation> getAllConversations() {
        List<SGWConversation> list = SGWChatDB.getInstance().getAllChats();
        return list;
    }

    /**
     * get the group chat by the id
     */
    public SGWGroupChat getGroupChat(String groupJid) {
        return SGWChatDB.getInstance().getGroupChat(groupJid);
    }

    /**
     * Chatが、「免打扰」状態が設定しどうか(デフォルトOFFの)
     * @param toJID      中对方的JID
     */
    public boolean ifConversationRemind(String toJID) {
        boolean remind = false;
        // The query is scoped by both the logged-in user and the peer, so each user's setting is
        // kept apart on a shared database.
        Cursor cursor = SGWChatDB.getInstance().getDB().rawQuery("select remindFlg from ChatInfo where loginUserId = ? and toJID = ?", new String[]{SGWConnectionManager.getCurrentUserId(), toJID});
        String flg = null;
        if (cursor.moveToFirst()) {
            flg = cursor.getString(cursor.getColumnIndex("remindFlg"));
        }
        // The cursor is closed before parsing, so a parse failure below cannot leak it.
        cursor.close();
        // A missing row or a null column means remind is on, so the default is true. A non-numeric
        // stored value makes Integer.parseInt throw NumberFormatException.
        if (flg == null) {
            remind = true;
        }else if (SGWConversation.Remind.ON.ordinal() == Integer.parseInt(flg)) {
             remind = true;
        }
        return remind;
    }

    /**
     * Chatがを設置する「免打扰」状態（OFF、ON）
     * @param toJID      中对方的JID
     * @param remindFlg  
     */
    public void setConversationRemind(String toJID, SGWConversation.Remind remindFlg) {
        ContentValues values = new ContentValues();
        // Stores the enum ordinal, which ifConversationRemind compares against
        // Remind.ON.ordinal(). Reordering the enum would change the meaning of rows already
        // stored.
        values.put("remindFlg", remindFlg.ordinal());
        // This is an update only, so it has no effect when no ChatInfo row exists yet for this
        // user and peer.
        SGWChatDB.getInstance().getDB().update("ChatInfo", values, "loginUserId = ? and toJID = ?", new String[]{SGWConnectionManager.getCurrentUserId(), toJID});
    }

    /**
     * 会話を置顶
     * @param toJid 目标用户的JID
     * @return 成功のとき戻す true
     */
    public boolean stickConversation(String toJid) {
        // The stick time is the current time, so a conversation stuck later gets a larger value.
        // Success means exactly one chat row was updated.
        return SGWChatDB.getInstance().updateChatStickTime(toJid, DateUtil.getNow()) == 1;
    }

    /**
     * 会話の置顶を解除
     * @param toJid 目标用户的JID
     * @return 成功のとき戻す true
     */
    public boolean unstickConversation(String toJid) {
        // A stick time of 0 is the value that unsticks a conversation.
        return SGWChatDB.getInstance().updateChatStickTime(toJid, 0) == 1;
    }

    /**
     * 置顶会話の時刻を取得する
     * @param toJid 目标用户的JID
     * @return 置顶の時刻
     */
    public long getChatstickTime(String toJid) {
        return SGWChatDB.getInstance().getChatStickTime(toJid);
    }

    /**
     * キャッシュ中の全てのChatを削除
     */
    public void removeAllConversation() {
        // Clears only the in-memory cache. Database rows are left as they are.
        chats.clear();
    }

    /**
     * @param toJID 目标用户的JID
     * @return 成功の場合、trueを戻す
     */
    public boolean removeOneConversation(String toJID) {
        if (chats.containsKey(toJID))
            chats.remove(toJID);
        // Messages are deleted only when exactly one chat row was deleted. If the chat is not in
        // the database, the result is false and its messages stay.
        int deleteCnt = SGWChatDB.getInstance().deleteChat(toJID);
        boolean result = false;
        if (deleteCnt == 1) {
            // A negative count means failure. Zero messages deleted still counts as success.
            result = SGWChatDB.getInstance().deleteAllMessages(toJID) < 0 ? false : true;
        }
        return result;
    }

    /**
     * 取得Chat的JIDにあるすべてのメッセージを取得する
     * @param toJID     中对方的JID
     * @return メッセージリスト戻す
     */
    public List<SGWMessage> getAllMessages(String toJID) {
        List<SGWMessage> list = SGWChatDB.getInstance().getMessagesByChat(toJID);
        return list;
    }

    /**
     * 取得Chat的JIDにあるすべてのファイルメッセージを取得する
     * @param toJID
     * @return メッセージリスト戻す
     */
    public List<SGWMessage> getAllFileMessages(String toJID) {
        List<SGWMessage> list = SGWChatDB.getInstance().getFileListMessage(toJID);
        return list;
    }

    /**
     * メッセージを取得する指定たChat
     * @param toJID      中对方的JID
     * @param limit      取得条数
     * @param offset     偏移量
     * @return メッセージリスト戻す
     */
    public List<SGWMessage> getLatestMessagesWithLimit(String toJID, int limit, int offset) {
        // The limit and offset are passed straight to the database query, so pages are fetched by
        // increasing the offset by the limit.
        List<SGWMessage> list = SGWChatDB.getInstance().getMessagesByChatWithLimit(toJID, limit, offset);
        return list;
    }

    /**
     * 取得Chat的JIDにあるすべて最後のメッセージ
     * @param toJID     中对方的JID
     * @return SGWMessageオブジェクトが返る
     */
    public SGWMessage getLastMessage(String toJID) {
        return SGWChatDB.getInstance().getLastMessageByChat(toJID);
    }

    /**
     * 取得Chat的JIDにあるすべて未読メッセージ数
     * @param toJID     中对方的JID
     * @return 数字として戻す
     */
    public int getUnreadMessageCount(String toJID) {
        return SGWChatDB.getInstance().getUnreadMessageCountByChat(toJID);
    }

    /**
     * @param toJID     JID of the person I'm talking to
     */
    public void markAllMessagesRead(String toJID) {
    	SGWChatDB.getInstance().updateMessageToAllReadByChat(toJID);
    }

    /**
     * 指定したメッセージを削除
     * @param msgId  需要删除message的ID
     * @return boolean 处理の結果を戻す、true为削除されました。
     */
    public boolean removeOneMessage(String msgId) {
        // True only when exactly one row was deleted. An unknown msgId gives false.
        return SGWChatDB.getInstance().deleteMessage(msgId) == 1;
    }

    /**
     * Chatに関するすべてのメッセージを削除
     * @param toJID
     * @return int  删除の数を戻す
     */
    public int removeAllMessages(String toJID) {
        return SGWChatDB.getInstance().deleteAllMessages(toJID);
    }

    /**
     * Chatリスナーを追加
     * @param listener
     */
    public void addChatListener(SGWChatListener listener) {
        chatListeners.add(listener);
    }

    /**Chatリスナーを削除
     * @param listener
     */
    public void removeChatListener(SGWChatListener listener) {
        chatListeners.remove(listener);
    }

    /**
     * 追加、メッセージなどのリスナーを受信して
     * @param listener
     */
    public void addMessageListener(SGWMessageListener listener) {
        msgListeners.add(listener);
    }

    /**
     * 撤去、メッセージなどのリスナーを受信して
     * @param listener
     */
    public void removeMessageListener(SGWMessageListener listener) {
        msgListeners.remove(listener);
    }

    /**
     * メッセージ回執のリスナーを追加
     * @param listener
     */
    public void addMessageReceiptListener(SGWReceiptReceivedListener listener) {
        receiptListeners.add(listener);
    }

    /**
     * メッセージ回執のリスナーを削除
     * @param listener
     */
    public void removeMessageReceiptListener(SGWReceiptReceivedListener listener) {
        receiptListeners.remove(listener);
    }

    /**
     * 会話を閉じる
     * @param toUserJid 对方的UserJid
     */
    public void closeChat(String toUserJid) {
        // The chat is closed before it is removed from the cache. An unknown peer is a no-op.
        if (chats.containsKey(toUserJid)) {
            ChatEx chat = chats.get(toUserJid);
            chat.close();
            chats.remove(toUserJid);
        }
    }

    /**
     * 得到一个Chat对象
     * @param toUserJid 对方的UserJid
     * @return Chat対象
     */
    private ChatEx getChat(String toUserJid) {
        // Creates and caches a ChatEx the first time a peer is requested. Later calls return the
        // same cached object.
        if (!chats.containsKey(toUserJid)) {
            chats.put(toUserJid, chatManager.createChat(toUserJid, null));
        }
        return chats.get(toUserJid);
    }

    /**
     * 通过chat id 删除草稿
     * @param toJID chat id
     */
    public int deleteDraft(String toJID) {
        return SGWChatDB.getInstance().deleteDraft(toJID);
    }
    
    /**
     * 通过chat id 得到草稿
     * @param toJID chat id
     */
    public String getDraftInfo(String toJID){
    	return SGWChatDB.getInstance().getDraftInfo(toJID);
    }

    /**
     * 草稿を保存（既存の場合は更新）
     * @param toJID chat id
     * @param draftbody saveするの草稿内容
     */
    public long saveGroup(String toJID,String draftbody){
        // Works like an upsert for drafts: it inserts when StringUtil.isEmpty finds no current
        // draft, otherwise it updates. The return value comes from whichever database call ran.
        long result;
        String draftExist =  SGWChatDB.getInstance().getDraftInfo(toJID);
        if (StringUtil.isEmpty(draftExist)) {
            result = SGWChatDB.getInstance().saveDraftInfo(toJID, draftbody);
        }else {
            result = SGWChatDB.getInstance().updateDraftInfo(toJID, draftbody);
        }
        return result;
    }

    /**
     * All processing runs on a SafeAsyncTask, and this method returns false straight away. The
     * Boolean returned inside doInBackground is not used here.
     */
    @Override
    public boolean onReceived(final io.rong.imlib.model.Message rongMessage, int i) {
        new SafeAsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) throws Exception {

                //自定义消息的处理
                if (rongMessage.getContent() instanceof CommandMessage) {
                    // Command messages are control signals. They are sent to a handler by their
                    // name and never stored as chat messages.
                    CommandMessage commandMessage = (CommandMessage) rongMessage.getContent();
                    if(commandMessage.getName().equals("addBlackNameNotice")){
                        // The command data is JSON. Its fromUserId is stored as an "other user
                        // blacklisted me" entry. A missing key gives the string "null" through
                        // String.valueOf.
                        Map<?,?> map = SGWJSONUtil.json2Obj(commandMessage.getData(),Map.class);
                        SGWChatDB.getInstance().saveOtherBlackInfo(String.valueOf(map.get("fromUserId")));
                    }
                    else if(commandMessage.getName().equals("delBlackNameNotice")){
                        Map<?,?> map = SGWJSONUtil.json2Obj(commandMessage.getData(),Map.class);
                        SGWChatDB.getInstance().deleteOtherBlackInfo(String.valueOf(map.get("fromUserId")));
                    }
                    else if(commandMessage.getName().equals("addSysBlackNameNotice")){
                        // The system blacklist flag is kept in preferences as "1" or "0". The
                        // read-receipt branch below reads it.
                        SharedPreferencesUtil.saveIsSysBlackName("1");
                    }
                    else if(commandMessage.getName().equals("delSysBlackNameNotice")){
                        SharedPreferencesUtil.saveIsSysBlackName("0");
                    }else {
                        //カスタマーメッセージが設定されます
                        SGWMessage msg = new SGWMessage();
                        msg.setChatType(SGWMessage.ChatType.COMMONMSG);
                        msg.setMsgTime(rongMessage.getSentTime());
                        msg.setTo(SGWConnectionManager.getCurrentUserId());
                        msg.setType(SGWMessage.Type.GENERAL);
                        SGWGeneralMessageExtension extension = new SGWGeneralMessageExtension(commandMessage.getName(),null);
                        msg.addExtension(extension);
                        msg.setMsgId(rongMessage.getUId()); //メッセージID获取：UID
                        msg.setStatus(SGWMessage.Status.SELF_UNREAD);

                        //メール通知
                        if(commandMessage.getName().equals("reqBundEmailPwd")){
                            SGWCommonMsgManager.getInstance().getMessage(msg);
                        }else if(commandMessage.getName().equals("emailNotify")){
                            Map<?,?> map = SGWJSONUtil.json2Obj(commandMessage.getData(),Map.class);
                            SGWCommonMsgManager.getInstance().getMessage(msg);
                        }else if(commandMessage.getName().equals("emailAuthFail")){
                            SGWCommonMsgManager.getInstance().getMessage(msg);
                        }
                    }
                }
                //回執消息
                else if (rongMessage.getContent() instanceof ReadReceiptMessage) {
                    // A receipt is dropped when the target is recorded as having blacklisted this
                    // user and the system blacklist flag is not "1".
                    if(SGWChatDB.getInstance().getOtherBlackInfo(rongMessage.getTargetId()) && !SharedPreferencesUtil.getSaveIsSysBlackName().equals("1"))
                    {
                        return null;
                    }
                    // Updates every message in that chat through updateMessageToAllSendByChat.
                    // After that, each receipt listener gets the sender, the target and the
                    // message ID as a string.
                    SGWChatDB.getInstance().updateMessageToAllSendByChat(rongMessage.getTargetId());
                    for (SGWReceiptReceivedListener l : receiptListeners) {
                        l.onReceiptReceived(rongMessage.getSenderUserId(), rongMessage.getTargetId(), String.valueOf(rongMessage.getMessageId()));
                    }
                }
                //普通消息的处理
                else{

                    // Normal messages. chatType is set from the conversation type; for any type
                    // other than SYSTEM, PRIVATE or DISCUSSION it stays unset.
                    SGWMessage msg = new SGWMessage();

                    //公众号新增的系统通知消息的类型， 按系统通知的处理
                    if(rongMessage.getConversationType()== Conversation.ConversationType.SYSTEM ){
                        // For SYSTEM conversations, a sender ID starting with "GZH" marks an
                        // official-account message (PUBLICCHAT). Any other sender is a plain
                        // system notice.
                        if(rongMessage.getSenderUserId().startsWith("GZH")) { //公众号消息
                            msg.setChatType(SGWMessage.ChatType.PUBLICCHAT);
                            msg.setFrom(rongMessage.getSenderUserId());
                        }else{ //系统通知消息
                            msg.setChatType(SGWMessage.ChatType.SYSTEM);
                            msg.setFrom(rongMessage.getSenderUserId());
                        }
                    }
                    //单聊或群聊
                    if (rongMessage.getConversationType() == Conversation.ConversationType.PRIVATE) {
                        msg.setChatType(SGWMessage.ChatType.CHAT);
                        msg.setFrom(rongMessage.getSenderUserId());
                    } else if (rongMessage.getConversationType() == Conversation.ConversationType.DISCUSSION) {
                        // Discussion notifications of types 1 to 4 are handled by the group
                        // helpers and return early without saving a message. Any other
                        // notification type falls through and is treated as an ordinary group
                        // message.
                        if (rongMessage.getContent() instanceof DiscussionNotificationMessage) {
                            DiscussionNotificationMessage discussionNotificationMessage = (DiscussionNotificationMessage) rongMessage.getContent();
                            switch (discussionNotificationMessage.getType()){
                                case 1://添加群成员
                                    addGroup(rongMessage.getTargetId(),discussionNotificationMessage.getExtension(),discussionNotificationMessage.getOperator(),rongMessage.getSentTime());
                                    return false;
                                case 2://退出群
                                    exitGroup(rongMessage.getTargetId(),discussionNotificationMessage.getOperator(),discussionNotificationMessage.getExtension());
                                    return false;
                                case 3://群名称修改
                                    modifyGroupName(rongMessage.getTargetId(),discussionNotificationMessage.getOperator(),discussionNotificationMessage.getExtension());
                                    return false;
                                case 4://踢出群
                                    groupManagerKicking(rongMessage.getTargetId(),discussionNotificationMessage.getExtension());
                                    return false;
                            }
                        }

                         // For group messages, from is the discussion ID rather than the sender.
                         // The real sender goes into each extension's groupMsgFrom below.
                         msg.setFrom(rongMessage.getTargetId());
                         msg.setChatType(SGWMessage.ChatType.GROUPCHAT);
                    }
                    msg.setMsgTime(rongMessage.getSentTime());
                    msg.setTo(SGWConnectionManager.getCurrentUserId());

                    //普通信息处理
                    if (rongMessage.getContent() instanceof TextMessage) {
                        TextMessage textMessage = (TextMessage) rongMessage.getContent();
                        msg.setType(SGWMessage.Type.TXT);
                        msg.setBody(textMessage.getContent());

                        //Chat用拡張情報の設定
                        SGWTxtMessageExtension msgExtension = new SGWTxtMessageExtension();
                        if (SGWMessage.ChatType.GROUPCHAT == msg.getChatType())
                            msgExtension.setGroupMsgFrom(rongMessage.getSenderUserId());
                        // Text from "GZH" senders gets no text extension attached.
                        if(!rongMessage.getSenderUserId().startsWith("GZH")) {
                            msg.addExtension(msgExtension);
                        }
                    } else if (rongMessage.getContent() instanceof ImageMessage){
                        ImageMessage imageMessage = (ImageMessage)rongMessage.getContent();
                        msg.setType(SGWMessage.Type.IMAGE);
                        // The remote URI is passed for both image arguments.
                        SGWImageMessageExtension extension = new SGWImageMessageExtension(imageMessage.getRemoteUri().toString(),imageMessage.getRemoteUri().toString());
                        if (SGWMessage.ChatType.GROUPCHAT == msg.getChatType())
                            extension.setGroupMsgFrom(rongMessage.getSenderUserId());
                        msg.addExtension(extension);
                    } else if (rongMessage.getContent() instanceof VoiceMessage){
                        VoiceMessage voiceMessage = (VoiceMessage)rongMessage.getContent();
                        msg.setType(SGWMessage.Type.AUDIO);
                        // Voice messages keep the local URI string together with the duration from
                        // the Rong message.
                        SGWAudioMessageExtension msgExtension = new SGWAudioMessageExtension(voiceMessage.getUri().toString(),voiceMessage.getDuration());
                        if (SGWMessage.ChatType.GROUPCHAT == msg.getChatType())
                            msgExtension.setGroupMsgFrom(rongMessage.getSenderUserId());
                        msg.addExtension(msgExtension);
                    }

                    msg.setMsgId(String.valueOf(rongMessage.getMessageId()));

                    // Official-account messages go to SGWOfficialAccountManager and are not saved
                    // or sent to listeners here.
                    if (msg.getChatType() == SGWMessage.ChatType.PUBLICCHAT)
                    {
                        SGWOfficialAccountManager.getInstance().setPublicMessage(msg);
                        return false;
                    }

                    // When downloadOutboundFile returns false, the message is neither saved nor
                    // passed to any listener.
                    if(!SGWMsgDataHelper.downloadOutboundFile(msg.getExtension(),msg.getFrom())){
                        return false;
                    }
                    else {
                        // Every saved incoming message starts as SELF_UNREAD, which is what the
                        // unread counts are based on.
                        msg.setStatus(SGWMessage.Status.SELF_UNREAD);
                        //メッセージを保存
                        SGWChatDB.getInstance().saveMessage(msg);
                    }

                    if (msg.getChatType() == SGWMessage.ChatType.CHAT) {
                        // A first message from a peer not in the cache creates a ChatEx, saves a
                        // CHAT row for it and caches it. The contact check then decides whether
                        // listeners are notified now or through addContact.
                        if(!chats.containsKey(rongMessage.getSenderUserId())){
                            ChatEx chatEx = new ChatEx(rongMessage.getSenderUserId());
                            SGWChatDB.getInstance().saveChat(chatEx.getParticipant() , SGWMessage.ChatType.CHAT);
                            chats.put(chatEx.getParticipant(),chatEx);

                            // An unknown contact is announced first through addContact, which
                            // notifies the message listeners afterwards on its own task.
                            if (SGWContactManager.getInstance().getContactFromLocal(rongMessage.getSenderUserId()) == null) {
                                addContact(rongMessage.getSenderUserId(), msg);
                            } else {
                                for (SGWMessageListener listener : msgListeners) {
                                    listener.onMessageReceived(msg);
                                }
                            }
                        }else {
                            for (SGWMessageListener listener : msgListeners) {
                                listener.onMessageReceived(msg);
                            }
                        }
                    }else if (msg.getChatType() == SGWMessage.ChatType.GROUPCHAT){
                        // Group messages are passed on with the discussion ID, and
                        // SGWGroupChatManager handles storage of the chat and notification.
                        SGWGroupChatManager.getInstance().initGroupChat(rongMessage.getTargetId(), msg);
                    }else if (msg.getChatType() == SGWMessage.ChatType.SYSTEM){

                        // A SYSTEM chat row is saved when the sender is not in the cache. Here the
                        // ChatEx is not added to chats. Listeners are notified for every system
                        // message.
                        if(!chats.containsKey(rongMessage.getSenderUserId())){
                            ChatEx chatEx = new ChatEx(rongMessage.getSenderUserId());
                            SGWChatDB.getInstance().saveChat(chatEx.getParticipant() , SGWMessage.ChatType.SYSTEM);
                        }
                        for (SGWMessageListener listener : msgListeners) {
                            listener.onMessageReceived(msg);
                        }
                    }
                }
                return null;
            }
        }.execute();
        return false;
    }

    /**
     * Fetches the discussion so the creator, name and member list can go along with the invite.
     * tos holds the added member IDs separated by commas, for example "u1,u2" becomes the list
     * [u1, u2].
     */
    private void addGroup(final String groupId , final String tos ,  final  String operator , final  long time ){

            RongIMClient.getInstance().getDiscussion(groupId, new RongIMClient.ResultCallback<Discussion>() {
                @Override
                public void onSuccess(final Discussion discussion) {

                    SGWGroupChatExtension groupChatExtension = new SGWGroupChatExtension();
                    groupChatExtension.setFrom(operator);
                    groupChatExtension.setRoomName(discussion.getName());
                    //多个群成员用逗号隔开
                    String toss[] = tos.split(",");
                    groupChatExtension.setTos(Arrays.asList(toss));

                    SGWGroupChatManager.getInstance().inviteCondition(groupId,groupChatExtension,discussion.getCreatorId(),time,discussion.getMemberIdList());
                }
                @Override
                public void onError(RongIMClient.ErrorCode e) {

                }
            });

    }
    /**
     * Runs in two asynchronous steps. First the Discussion is fetched to learn its creator. Then a
     * background task posts the token and groupId to the group-info URL. When resultCode is "0",
     * the exit is classified from the returned groupInf list and the creator check.
     */
    private void exitGroup(final String groupId,final String from,final String to ){


            RongIMClient.getInstance().getDiscussion(groupId, new RongIMClient.ResultCallback<Discussion>() {
                @Override
                public void onSuccess(final Discussion discussion) {


                    new SafeAsyncTask<String, Void, Boolean>() {
                        @Override
                        protected Boolean doInBackground(String... params) throws Exception {
                            Map<String, Object> paramsMap = new HashMap<String, Object>();
                            paramsMap.put("token", SGWConnectionManager.getLoginInfo().getToken());
                            paramsMap.put("groupId", groupId);
                            String result = SGWHTTPUtil.postJSON(SGWChat.getWebUrlProvider().getGroupInfoUrl(), paramsMap);

                            if (!SGWStringUtil.isEmpty(result)) {
                                Map<?, ?> map = SGWJSONUtil.json2Obj(result, Map.class);
                                if (((String) map.get("resultCode")).equals("0")) {

                                    List<Map<String, String>> info = (List<Map<String, String>>) map.get("groupInf");
                                    // An empty groupInf means the group no longer exists on the
                                    // server, so the exit is treated as the group being destroyed.
                                    if(info.isEmpty()){
                                        //销毁讨论组
                                        SGWGroupChatExtension groupChatExtension = new SGWGroupChatExtension();
                                        groupChatExtension.setFrom(from);
                                        SGWGroupChatManager.getInstance().destroyCondition(groupId,groupChatExtension);
                                    }else {
                                        // A creator leaving also destroys the discussion. Any
                                        // other member leaving is a quit that records both from
                                        // and to.
                                        if (from.equals(discussion.getCreatorId())) {//群主退群
                                            //销毁讨论组
                                            SGWGroupChatExtension groupChatExtension = new SGWGroupChatExtension();
                                            groupChatExtension.setFrom(from);
                                            SGWGroupChatManager.getInstance().destroyCondition(groupId,groupChatExtension);
                                        } else {//普通成员退群
                                            SGWGroupChatExtension groupChatExtension = new SGWGroupChatExtension();
                                            groupChatExtension.setFrom(from);
                                            groupChatExtension.setTo(to);
                                            SGWGroupChatManager.getInstance().quitCondition(groupId, groupChatExtension);
                                        }
                                    }

                                }
                            }
                            return null;
                        }
                    }.execute();
                }
                @Override
                public void onError(RongIMClient.ErrorCode e) {

                }
            });

    }
    /**
     * The old name is read from the local group record before the rename is reported, so the
     * extension carries both the old and the new name. A group missing locally gives a null
     * groupChat here.
     */
    private void modifyGroupName(String groupId , String from, String groupName){
        SGWGroupChat groupChat = SGWChatDB.getInstance().getGroupChat(groupId);

        SGWGroupChatExtension groupChatExtension = new SGWGroupChatExtension();
        groupChatExtension.setFrom(from);
        groupChatExtension.setRoomName(groupName);
        groupChatExtension.setOldRoomName(groupChat.getName());
        SGWGroupChatManager.getInstance().modsubCondition(groupId,groupChatExtension);

    }
    /**
     * The kick is attributed to the discussion creator, so the Discussion is fetched first. to
     * holds the affected members taken from the notification extension.
     */
    private void groupManagerKicking(final String groupId , final String to){

            RongIMClient.getInstance().getDiscussion(groupId, new RongIMClient.ResultCallback<Discussion>() {
                @Override
                public void onSuccess(final Discussion discussion) {

                    SGWGroupChatExtension groupChatExtension = new SGWGroupChatExtension();
                    groupChatExtension.setFrom(discussion.getCreatorId());
                    groupChatExtension.setTo(to);
                    SGWGroupChatManager.getInstance().kickCondition(groupId,groupChatExtension);
                }
                @Override
                public void onError(RongIMClient.ErrorCode e) {

                }
            });

    }

    /**
     * Read receipts are handled in onReceived through ReadReceiptMessage. This callback does
     * nothing.
     */
    @Override
    public void onReadReceiptReceived(final io.rong.imlib.model.Message message) {

    }
    
    
    /**
     * On a background task, contact listeners are told about the new contact ID before each
     * message listener gets the message, so the UI can know the contact before showing the
     * message.
     */
    private void addContact(final String contactId, final SGWMessage msg) {
        new SafeAsyncTask<String, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(String... params) throws Exception {
                SGWContactManager.getInstance().fireContactListeners(contactId, 1, "0");
                for (SGWMessageListener listener : msgListeners) {
                    listener.onMessageReceived(msg);
                }
                return true;
            }
        }.execute();
    }

    @Override
    public void onMessageReceiptRequest(Conversation.ConversationType conversationType, String s, String s2) {

    }

    @Override
    public void onMessageReceiptResponse(Conversation.ConversationType conversationType, String s, String s2, HashMap<String, Long> map) {

    }

    /**
     * 添加连接状态监听
     * @param listener
     */
    public void addConnectionListener(
            RongIMClient.ConnectionStatusListener listener) {
        // The connection listener set is static, so registrations belong to the class rather than
        // to one manager instance.
        connection.add(listener);
    }

    public void removeConnectionListener(
            RongIMClient.ConnectionStatusListener listener) {
        connection.remove(listener);
    }

    /**
     * Passes each connection status change on to every registered listener. CopyOnWriteArraySet
     * lets listeners register or unregister during this loop without a
     * ConcurrentModificationException.
     */
    @Override
    public void onChanged(RongIMClient.ConnectionStatusListener.ConnectionStatus connectionStatus) {
        for (RongIMClient.ConnectionStatusListener l : connection) {
            l.onChanged(connectionStatus);
        }
    }
}
