/*
 * Gives chat screens a shared base for sending one-to-one and group messages through the RongIM
 * client and for relaying chat-manager events to overridable hooks. doOnCreate registers the
 * activity with SGWChatManager and SGWGroupChatManager for six kinds of events, and doOnDestroy
 * removes the same six. doSendRongMessage (text and audio) and doSendRongImageMessage (images)
 * save each outgoing SGWMessage to SGWChatDB and then send it. A send that fails is retried after
 * one second, up to three times, counting attempts per msgId in mSendData. The result is reported
 * through doAfterMessageSent. Listener callbacks run an empty SafeAsyncTask whose onSuccess calls
 * the matching do… hook, which subclasses override.
 */
package com.lanravan.xzh.activity;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;

import com.lanravan.xzh.R;
import com.lanravan.xzh.chat.SGWChatDB;
import com.lanravan.xzh.chat.SGWChatManager;
import com.lanravan.xzh.chat.SGWConnectionManager;
import com.lanravan.xzh.chat.SGWGroupChatManager;
import com.lanravan.xzh.chat.bean.SGWAudioMessageExtension;
import com.lanravan.xzh.chat.bean.SGWImageMessageExtension;
import com.lanravan.xzh.chat.bean.SGWMessage;
import com.lanravan.xzh.chat.bean.SGWTxtMessageExtension;
import com.lanravan.xzh.chat.listener.SGWChatListener;
import com.lanravan.xzh.chat.listener.SGWGroupChatListener;
import com.lanravan.xzh.chat.listener.SGWGroupMessageListener;
import com.lanravan.xzh.chat.listener.SGWMessageListener;
import com.lanravan.xzh.chat.listener.SGWReceiptReceivedListener;
import com.lanravan.xzh.chat.log.SGWLog;
import com.lanravan.xzh.utils.DateUtil;
import com.lanravan.xzh.chat.util.SGWImageUtil;
import com.lanravan.xzh.chat.util.SGWMsgDataHelper;
import com.lanravan.xzh.common.ActivityManager;
import com.lanravan.xzh.common.SafeAsyncTask;
import com.lanravan.xzh.utils.Base64Util;
import com.lanravan.xzh.utils.SharedPreferencesUtil;
import com.umeng.analytics.MobclickAgent;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.ImageMessage;
import io.rong.message.TextMessage;
import io.rong.message.VoiceMessage;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * BaseChatActivity类用于子类处理一些UI相关动作拓展。
 */
public abstract class BaseChatActivity extends BaseActivity implements
        SGWMessageListener, SGWChatListener,
        SGWReceiptReceivedListener, SGWGroupChatListener,
        SGWGroupMessageListener, RongIMClient.ConnectionStatusListener {


    //key : msgId  value : retry count
    private Map<String, Integer> mSendData = new HashMap<>();

    /**
     * Registers this activity as chat, message, receipt, group-chat, group-message and connection
     * listener; each add here has a matching remove in doOnDestroy, so keep the two lists in step
     * when adding a listener type.
     */
    @Override
    protected void doOnCreate(Bundle savedInstanceState) {
        super.doOnCreate(savedInstanceState);
        SGWChatManager.getInstance().addChatListener(this);
        SGWChatManager.getInstance().addMessageListener(this);
        SGWChatManager.getInstance().addMessageReceiptListener(this);
        SGWGroupChatManager.getInstance().addGroupChatListener(this);
        SGWGroupChatManager.getInstance().addGroupChatMessageListener(this);
        SGWChatManager.getInstance().addConnectionListener(this);
        //设置app debug模式
        MobclickAgent.setDebugMode(true);
        //关闭activity自动页面统计
        MobclickAgent.openActivityDurationTrack(false);
    }

    /**
     * Unregisters exactly the six listeners added in doOnCreate, after the superclass teardown.
     */
    @Override
    protected void doOnDestroy() {
        super.doOnDestroy();
        SGWChatManager.getInstance().removeChatListener(this);
        SGWChatManager.getInstance().removeMessageListener(this);
        SGWChatManager.getInstance().removeMessageReceiptListener(this);
        SGWGroupChatManager.getInstance().removeGroupChatListener(this);
        SGWGroupChatManager.getInstance().removeGroupChatMessageListener(this);
        SGWChatManager.getInstance().removeConnectionListener(this);
    }

    /**
     * Drops the retry counter for one msgId; if that message fails again afterwards, onError
     * treats it as a first failure and the count restarts at 1.
     */
    public void removeMessgId(String messgId) {
        this.mSendData.remove(messgId);
    }

    /**
     * Builds an SGWMessage and the matching RongIM MessageContent for a TXT or AUDIO send, stores
     * it in SGWChatDB and then either marks it sent locally or sends it through RongIMClient. On
     * failure, the callback calls this method again with the same arguments, so every retry
     * rebuilds the message, saves it again under the same msgId and resends it.
     */
    protected void doSendRongMessage(final String msgId, final String chatType, final String text, final SGWMessage.Type type, final File sendFile, final String toJid, final int voiceDuration) {
        // Stays null unless the TXT branch or a successful AUDIO encoding assigns it; it is the
        // content handed to sendMessage.
        MessageContent mContent = null;
        SGWMessage message = new SGWMessage();
        // For text, the RongIM payload is the plain text and the local copy stores the same text
        // as its body. In a group chat, the extension also records the current user as the group
        // sender.
        if (type == SGWMessage.Type.TXT) {
            //创建一个消息对象
            mContent = TextMessage.obtain(text);
            message.setBody(text);
            SGWTxtMessageExtension extension = new SGWTxtMessageExtension();
            if (SGWMessage.ChatType.GROUPCHAT.getName().equals(chatType)) {
                extension.setGroupMsgFrom(SGWConnectionManager.getCurrentUserId());
            }
            message.addExtension(extension);
            message.setType(SGWMessage.Type.TXT);
        } else if (type == SGWMessage.Type.AUDIO) {
            // The audio extension wraps sendFile, and importExternalFile runs with toJid before
            // getAudioFile is read below, so the RongIM voice message is built from whatever file
            // the extension reports after that import. Listen status is set to 1 on the sender's
            // copy.
            message.setType(SGWMessage.Type.AUDIO);
            SGWAudioMessageExtension sendAudioMessageEx = new SGWAudioMessageExtension(sendFile);
            SGWMsgDataHelper.importExternalFile(sendAudioMessageEx, toJid);
            sendAudioMessageEx.setVoiceDuration(voiceDuration);
            sendAudioMessageEx.setAudioListenStatus(1);
            if (SGWMessage.ChatType.GROUPCHAT.getName().equals(chatType)) {
                sendAudioMessageEx.setGroupMsgFrom(SGWConnectionManager.getCurrentUserId());
            }
            message.addExtension(sendAudioMessageEx);
            // The voice message carries both a file Uri and a Base64 copy of the same audio file.
            // mContent is assigned only after the Base64 encoding returns without throwing.
            VoiceMessage voiceMessage = VoiceMessage.obtain(Uri.fromFile(sendAudioMessageEx.getAudioFile()), voiceDuration);
            try {
                voiceMessage.setBase64(Base64Util.encodeBase64File(sendAudioMessageEx.getAudioFile().getAbsolutePath()));
                mContent = voiceMessage;
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
        // Any chatType other than the CHAT name, including an unknown string, is stored as
        // GROUPCHAT; the same split later picks PRIVATE versus DISCUSSION for RongIM.
        if (SGWMessage.ChatType.CHAT.getName().equals(chatType)) {
            message.setChatType(SGWMessage.ChatType.CHAT);
        } else {
            message.setChatType(SGWMessage.ChatType.GROUPCHAT);
        }
        message.setTo(toJid);
        message.setMsgId(msgId);
        message.setMsgTime(DateUtil.getNow());
        message.setFrom(SGWConnectionManager.getCurrentUserId());
        // Only one-to-one chats take this branch, when getOtherBlackInfo(toJid) is true or when
        // the saved flag is "1" and getUserIsOwner(toJid) returns "0". Here nothing goes to
        // RongIM: the message is saved already marked SEND_SUCCEED and the hook fires at once.
        if (SGWMessage.ChatType.CHAT.getName().equals(chatType) && (SGWChatDB.getInstance().getOtherBlackInfo(toJid) ||
                (SharedPreferencesUtil.getSaveIsSysBlackName().equals("1") && SGWChatDB.getInstance().getUserIsOwner(toJid).equals("0")))) {
            message.setStatus(SGWMessage.Status.SEND_SUCCEED);
            SGWChatDB.getInstance().saveMessage(message);
            doAfterMessageSent(message);
        } else {
            // The message is saved as SEND_ING before the network call, so the row exists when
            // onSuccess or onError later updates its status by msgId.
            message.setStatus(SGWMessage.Status.SEND_ING);
            SGWChatDB.getInstance().saveMessage(message);
            // The callbacks capture the final parameters and the local message object; the
            // trailing null is passed through to RongIMClient.sendMessage unchanged.
            RongIMClient.getInstance().sendMessage(
                    (chatType.equals(SGWMessage.ChatType.CHAT.getName())) ? Conversation.ConversationType.PRIVATE : Conversation.ConversationType.DISCUSSION,
                    toJid,
                    mContent, null, null, new RongIMClient.SendMessageCallback() {
                        // A success clears any retry count for this msgId, then updates both the
                        // in-memory message and the stored row to SEND_SUCCEED before notifying
                        // the subclass.
                        @Override
                        public void onSuccess(Integer integer) {
                            // 发送成功，刷新界面
                            if (BaseChatActivity.this.mSendData.containsKey(msgId)) {
                                BaseChatActivity.this.mSendData.remove(msgId);
                            }
                            message.setStatus(SGWMessage.Status.SEND_SUCCEED);
                            SGWChatDB.getInstance().updateMessageStatus(msgId, SGWMessage.Status.SEND_SUCCEED);
                            doAfterMessageSent(message);
                        }

                        @Override
                        public void onError(Integer integer, RongIMClient.ErrorCode errorCode) {
                            // A msgId not yet in mSendData counts as a first failure. It is
                            // recorded with count 1, the subclass is notified with the still
                            // SEND_ING message, and a full resend is scheduled one second later.
                            if (BaseChatActivity.this.mSendData.isEmpty() || !BaseChatActivity.this.mSendData.containsKey(msgId)) {
                                BaseChatActivity.this.mSendData.put(msgId, 1);
                                doAfterMessageSent(message);
                                // new Handler() binds to the looper of the thread that runs this
                                // callback, and the retry runnable is posted there.
                                final Handler handler = new Handler();
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        doSendRongMessage(msgId, chatType, text, type, sendFile, toJid, voiceDuration);
                                    }
                                }, 1000);
                            } else {
                                // Count trace: first error stores 1; later errors see 1 then 2,
                                // which are below 3, so they store 2 then 3 and retry again; the
                                // error that sees 3 gives up. That allows four send attempts in
                                // all: the original plus three retries.
                                int i = BaseChatActivity.this.mSendData.get(msgId);
                                if (i < 3) {
                                    BaseChatActivity.this.mSendData.put(msgId, ++i);
                                    final Handler handler1 = new Handler();
                                    handler1.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            doSendRongMessage(msgId, chatType, text, type, sendFile, toJid, voiceDuration);
                                        }
                                    }, 1000);
                                } else {
                                    // Final failure: the counter is removed, the error code's
                                    // value and message go to MobclickAgent.reportError, and the
                                    // message is marked SEND_FAILED in memory and in the database
                                    // before the hook receives it.
                                    BaseChatActivity.this.mSendData.remove(msgId);
                                    MobclickAgent.reportError(BaseChatActivity.this, "value：" + errorCode.getValue() + " message：" + errorCode.getMessage());
                                    message.setStatus(SGWMessage.Status.SEND_FAILED);
                                    SGWChatDB.getInstance().updateMessageStatus(msgId, SGWMessage.Status.SEND_FAILED);
                                    doAfterMessageSent(message);
                                }
                            }
                        }
                    }, null);
        }
    }

    /**
     * Sends an image in a SafeAsyncTask queued with addAsyncTask. It re-encodes the picked file
     * into a source JPEG and a thumbnail JPEG under a per-user folder in getFilesDir, then either
     * stores the message locally as sent or hands both files to RongIMClient.sendImageMessage.
     * Unlike the text path, this method saves the SGWMessage only once RongIM calls onAttached.
     */
    protected void doSendRongImageMessage(final String msgId, final String chatType, final String filePath, final String toJid) {
        SafeAsyncTask task = new SafeAsyncTask<String, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(String... params) throws Exception {
                // One random UUID names both files, so a source and its thumbnail share a suffix.
                // Each retry calls this method again and so writes a new pair of files.
                UUID uuid = UUID.randomUUID();
                // Files live in <filesDir>/<current user id>/, source_<uuid>.jpg and
                // thumb_<uuid>.jpg; only File objects are created here, and the files are written
                // in the try block below.
                final File imageFileSource = new File(getFilesDir().getAbsolutePath() + "/" + SGWConnectionManager.getCurrentUserId(), "source_" + uuid.toString() + ".jpg");
                final File imageFileThumb = new File(getFilesDir().getAbsolutePath() + "/" + SGWConnectionManager.getCurrentUserId(), "thumb_" + uuid.toString() + ".jpg");

                try {
                    // The source bitmap is loaded through SGWImageUtil with the arguments 921600
                    // and 50, then written at JPEG quality 100. The parent folder is created on
                    // first use before createNewFile.
                    Bitmap bmpSource = SGWImageUtil.getBitmapFromFile(filePath, 921600, 50);
                    if (!imageFileSource.getParentFile().exists()) {
                        imageFileSource.getParentFile().mkdirs();
                    }
                    imageFileSource.createNewFile();
                    FileOutputStream fosSource = new FileOutputStream(imageFileSource);
                    bmpSource.compress(Bitmap.CompressFormat.JPEG, 100, fosSource);
                    fosSource.close();
                    bmpSource.recycle();
                    // The thumbnail is built from the re-encoded source file rather than from
                    // filePath, using the arguments 32400 and 10, and is also written at JPEG
                    // quality 100.
                    if (!imageFileThumb.exists()) {
                        Bitmap bitmap = SGWImageUtil.getBitmapFromFile(imageFileSource.getAbsolutePath(), 32400, 10);
                        FileOutputStream out = null;
                        try {
                            out = new FileOutputStream(imageFileThumb);
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                            bitmap.recycle();
                        } catch (FileNotFoundException e) {

                        } finally {
                            try {
                                if (out != null) {
                                    out.close();
                                }
                            } catch (IOException e) {

                            }
                        }
                    }

                } catch (IOException ex) {
                    ex.printStackTrace();
                }
                // Same local-only condition as in doSendRongMessage: for a CHAT whose peer passes
                // these checks, the message is built and saved as SEND_SUCCEED and the subclass is
                // notified, with no RongIM call.
                if (SGWMessage.ChatType.CHAT.getName().equals(chatType) && (SGWChatDB.getInstance().getOtherBlackInfo(toJid) ||
                        (SharedPreferencesUtil.getSaveIsSysBlackName().equals("1") && SGWChatDB.getInstance().getUserIsOwner(toJid).equals("0")))) {
                    SGWMessage sendMessage = new SGWMessage();
                    long now = DateUtil.getNow();
                    sendMessage.setFrom(SGWConnectionManager.getCurrentUserId());
                    sendMessage.setMsgId(msgId);
                    sendMessage.setMsgTime(now);
                    sendMessage.setType(SGWMessage.Type.IMAGE);
                    sendMessage.setTo(toJid);
                    sendMessage.setStatus(SGWMessage.Status.SEND_SUCCEED);
                    // The extension receives both paths in its constructor and both File objects
                    // through setters, all pointing at the two files just written.
                    SGWImageMessageExtension sendImageMessageEx = new SGWImageMessageExtension(imageFileThumb.getAbsolutePath(), imageFileSource.getAbsolutePath());
                    sendImageMessageEx.setImageFile(imageFileSource);
                    sendImageMessageEx.setThumbFile(imageFileThumb);
                    if (SGWMessage.ChatType.CHAT.getName().equals(chatType)) {
                        sendMessage.setChatType(SGWMessage.ChatType.CHAT);
                    } else {
                        // In this local-only branch the group sender is the current user, as in
                        // the onAttached branch below.
                        sendImageMessageEx.setGroupMsgFrom(SGWConnectionManager.getCurrentUserId());
                        sendMessage.setChatType(SGWMessage.ChatType.GROUPCHAT);
                    }
                    sendMessage.addExtension(sendImageMessageEx);
                    SGWChatDB.getInstance().saveMessage(sendMessage);
                    doAfterMessageSent(sendMessage);
                } else {
                    // The RongIM image message takes the thumbnail Uri first and the source Uri
                    // second; the conversation type follows the same CHAT → PRIVATE, otherwise
                    // DISCUSSION rule as text sends.
                    ImageMessage imgMsg = ImageMessage.obtain(Uri.fromFile(imageFileThumb), Uri.fromFile(imageFileSource));
                    RongIMClient.getInstance().sendImageMessage(
                            (chatType.equals(SGWMessage.ChatType.CHAT.getName())) ? Conversation.ConversationType.PRIVATE : Conversation.ConversationType.DISCUSSION,
                            toJid,
                            imgMsg, null, null, new RongIMClient.SendImageMessageCallback() {
                                // Called by RongIM before upload finishes, so the local record is
                                // created here with status SEND_ING and a timestamp taken at
                                // attach time. A retry runs onAttached again and saves under the
                                // same msgId.
                                @Override
                                public void onAttached(Message message) {
                                    SGWMessage sendMessage = new SGWMessage();
                                    long now = DateUtil.getNow();
                                    sendMessage.setFrom(SGWConnectionManager.getCurrentUserId());
                                    sendMessage.setMsgId(msgId);
                                    sendMessage.setMsgTime(now);
                                    sendMessage.setType(SGWMessage.Type.IMAGE);
                                    sendMessage.setTo(toJid);
                                    sendMessage.setStatus(SGWMessage.Status.SEND_ING);
                                    SGWImageMessageExtension sendImageMessageEx = new SGWImageMessageExtension(imageFileThumb.getAbsolutePath(), imageFileSource.getAbsolutePath());
                                    sendImageMessageEx.setImageFile(imageFileSource);
                                    sendImageMessageEx.setThumbFile(imageFileThumb);
                                    if (SGWMessage.ChatType.CHAT.getName().equals(chatType)) {
                                        sendMessage.setChatType(SGWMessage.ChatType.CHAT);
                                    } else {
                                        sendImageMessageEx.setGroupMsgFrom(SGWConnectionManager.getCurrentUserId());
                                        sendMessage.setChatType(SGWMessage.ChatType.GROUPCHAT);
                                    }
                                    sendMessage.addExtension(sendImageMessageEx);
                                    SGWChatDB.getInstance().saveMessage(sendMessage);
                                    doAfterMessageSent(sendMessage);
                                }

                                @Override
                                public void onError(Message message, RongIMClient.ErrorCode errorCode) {
                                    // Same retry accounting as for text: count 1 on first failure,
                                    // then 2 and 3, with a give-up on the error that finds 3. A
                                    // first image failure does not call doAfterMessageSent,
                                    // whereas the text path does.
                                    if (BaseChatActivity.this.mSendData.isEmpty() || !BaseChatActivity.this.mSendData.containsKey(msgId)) {
                                        BaseChatActivity.this.mSendData.put(msgId, 1);
                                        final Handler handler = new Handler();
                                        handler.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                // The retry re-runs the whole image pipeline,
                                                // re-encoding from filePath into new files rather
                                                // than reusing the files from this attempt.
                                                BaseChatActivity.this.doSendRongImageMessage(msgId, chatType, filePath, toJid);
                                            }
                                        }, 1000);
                                    } else {
                                        int i = BaseChatActivity.this.mSendData.get(msgId);
                                        if (i < 3) {
                                            BaseChatActivity.this.mSendData.put(msgId, ++i);
                                            final Handler handler1 = new Handler();
                                            handler1.postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    BaseChatActivity.this.doSendRongImageMessage(msgId, chatType, filePath, toJid);
                                                }
                                            }, 1000);
                                        } else {
                                            BaseChatActivity.this.mSendData.remove(msgId);
                                            MobclickAgent.reportError(BaseChatActivity.this, "value：" + errorCode.getValue() + " message：" + errorCode.getMessage());
                                            SGWChatDB.getInstance().updateMessageStatus(msgId, SGWMessage.Status.SEND_FAILED);
                                            // On final failure only the stored status changes to
                                            // SEND_FAILED, and the hook receives null, so subclass
                                            // overrides of doAfterMessageSent must accept a null
                                            // message.
                                            doAfterMessageSent(null);
                                        }
                                    }

                                }


                                // Progress updates are accepted and ignored.
                                @Override
                                public void onProgress(Message message, int i) {
                                    // "i"-消息发送进度 Current sending  progress
                                }

                                // On success the retry count is cleared and the stored row moves
                                // from SEND_ING to SEND_SUCCEED. The hook again gets null and must
                                // reload from the database to see the new state.
                                @Override
                                public void onSuccess(Message message) {
                                    // 发送成功，刷新界面
                                    if (BaseChatActivity.this.mSendData.containsKey(msgId)) {
                                        BaseChatActivity.this.mSendData.remove(msgId);
                                    }
                                    SGWChatDB.getInstance().updateMessageStatus(msgId, SGWMessage.Status.SEND_SUCCEED);
                                    doAfterMessageSent(null);
                                }
                            });
                }
                // The task reports true whether or not encoding or sending succeeded; the outcome
                // reaches callers only through doAfterMessageSent and the stored status.
                return true;
            }
        };
        // addAsyncTask comes from BaseActivity; the listener relays below that use addAsyncTask
        // likewise hand their task to it, while the others call execute() directly.
        BaseChatActivity.this.addAsyncTask(task);
    }

    /**
     * Default hooks below only log or do nothing; subclasses override the ones they need. The
     * listener methods that call them are mostly final, so overriding these hooks is the intended
     * way to react.
     */
    protected void doAfterChatCreated(String toJID, boolean createdLocally) {
        SGWLog.d("doAfterChatCreated called.");
    }

    /**
     * Receives the SGWMessage after a local-only send, after each first text failure, after
     * success or final failure of a text send, and from onAttached of image sends. The image-send
     * success and final-failure callbacks pass null.
     */
    protected void doAfterMessageSent(SGWMessage sentMsg) {
        SGWLog.d("doAfterMessageSent called.");
    }

    protected void doWhenHeIsWriting() {
        SGWLog.d("doWhenHeIsWriting called.");
    }

    /**
     * Hook for one-to-one messages, reached from onMessageReceived(SGWMessage).
     */
    protected void doAfterMsgReceived(SGWMessage msg) {
        SGWLog.d("doAfterMsgReceived called.");
    }

    /**
     * Hook for group messages, reached both from onMessageReceived(groupJid, message) and from
     * onPortraitUpdated.
     */
    protected void doAfterMsgReceived(String roomid, SGWMessage msg) {
        SGWLog.d("doAfterMsgReceived called.");
    }

    protected void doAfterMsgReceiptReceived(String fromJID, String rcpId,
                                             String originalMsgId) {
        SGWLog.d("doAfterMsgReceiptReceived called.");
    }

    /**
     * Hooks from here to the end of the group section default to empty bodies.
     */
    protected void doAfterInvitationReceived(String roomId, String roomName,
                                             String inviter) {

    }

    protected void doAfterDestroyedReceived(String roomId,
                                            String destroyedRoomJid) {

    }

    /**
     * onKicked passes its operator argument into this hook's kickedRoomJid parameter.
     */
    protected void doAfterGroupKickReceived(String roomId, String kickedRoomJid) {

    }

    protected void doAfterGroupNameModifiedReceived(String roomId,
                                                    String modifyedRoomJid) {

    }

    protected void doAfterGroupRefreshModifiedReceived(String roomId,
                                                       SGWMessage sentMsg, boolean isQuit) {

    }

    /**
     * Each relay below runs a SafeAsyncTask whose doInBackground does nothing and returns null, so
     * the task serves only to invoke the hook from its onSuccess.
     */
    @Override
    public final void onChatCreated(final String toJID,
                                    final boolean createdLocally) {

        new SafeAsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... param) throws Exception {
                return null;
            }

            @Override
            protected void onSuccess(Void t) throws Exception {
                doAfterChatCreated(toJID, createdLocally);
            }
        }.execute();

    }

    /**
     * The log line reads message.getFrom() before the task starts, so a null message fails here
     * rather than in the hook.
     */
    @Override
    public final void onMessageReceived(final SGWMessage message) {
        SGWLog.d("Message Received from " + message.getFrom());
        new SafeAsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... param) throws Exception {
                return null;
            }

            @Override
            protected void onSuccess(Void t) throws Exception {
                doAfterMsgReceived(message);
            }
        }.execute();
    }

    /**
     * Not final, unlike most relays, so subclasses may override both onMessageSent variants; this
     * one queues its task with addAsyncTask instead of execute().
     */
    @Override
    public void onMessageSent(final SGWMessage message) {
        SafeAsyncTask task = new SafeAsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... param) throws Exception {
                return null;
            }

            @Override
            protected void onSuccess(Void t) throws Exception {
                doAfterMessageSent(message);
            }
        };
        addAsyncTask(task);
    }

    @Override
    public final void onMessageReceived(final String groupJid,
                                        final SGWMessage message) {
        SGWLog.d("Message Received from " + message.getFrom());
        new SafeAsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... param) throws Exception {
                return null;
            }

            @Override
            protected void onSuccess(Void t) throws Exception {
                doAfterMsgReceived(groupJid, message);
            }
        }.execute();
    }

    @Override
    public void onMessageSent(final String groupJid, final SGWMessage message) {
        SafeAsyncTask task = new SafeAsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... param) throws Exception {
                return null;
            }

            @Override
            protected void onSuccess(Void t) throws Exception {
                doAfterMessageSent(message);
            }
        };
        addAsyncTask(task);
    }

    /**
     * Portrait updates reuse the group message hook, so a subclass sees them as an ordinary
     * doAfterMsgReceived(groupId, message) call.
     */
    @Override
    public final void onPortraitUpdated(final String groupJid,
                                        final SGWMessage message) {
        SGWLog.d("Message Received from " + message.getFrom());
        new SafeAsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... param) throws Exception {
                return null;
            }

            @Override
            protected void onSuccess(Void t) throws Exception {
                doAfterMsgReceived(groupJid, message);
            }
        }.execute();
    }

    /**
     * The receipt's author id is passed on as the hook's rcpId argument.
     */
    @Override
    public final void onReceiptReceived(final String fromJID,
                                        final String rcpAuthor, final String originalMsgId) {
        new SafeAsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... param) throws Exception {
                return null;
            }

            @Override
            protected void onSuccess(Void t) throws Exception {
                doAfterMsgReceiptReceived(fromJID, rcpAuthor, originalMsgId);
            }
        }.execute();
    }

    @Override
    public final void onGroupChatDestroyed(final String roomId,
                                           final String destroyedRoomJid) {
        new SafeAsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... param) throws Exception {
                return null;
            }

            @Override
            protected void onSuccess(Void t) throws Exception {
                doAfterDestroyedReceived(roomId, destroyedRoomJid);
            }
        }.execute();
    }

    @Override
    public final void onInvitationReceived(final String roomId,
                                           final String roomName, final String inviter) {
        new SafeAsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... param) throws Exception {
                return null;
            }

            @Override
            protected void onSuccess(Void t) throws Exception {
                doAfterInvitationReceived(roomId, roomName, inviter);
            }
        }.execute();
    }

    @Override
    public final void onKicked(final String roomId, final String operator) {
        new SafeAsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... param) throws Exception {
                return null;
            }

            @Override
            protected void onSuccess(Void t) throws Exception {
                doAfterGroupKickReceived(roomId, operator);
            }
        }.execute();
    }

    @Override
    public final void onGroupNameModified(final String roomId,
                                          final String modifyedRoomJid) {
        new SafeAsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... param) throws Exception {
                return null;
            }

            @Override
            protected void onSuccess(Void t) throws Exception {
                doAfterGroupNameModifiedReceived(roomId, modifyedRoomJid);
            }
        }.execute();
    }

    /**
     * Forwards the member-quit event with its isQuit flag to doAfterGroupRefreshModifiedReceived.
     */
    @Override
    public final void onMemberQuit(final String roomId, final SGWMessage sentMsg,
                                   final boolean isQuit) {
        new SafeAsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... param) throws Exception {
                return null;
            }

            @Override
            protected void onSuccess(Void t) throws Exception {
                doAfterGroupRefreshModifiedReceived(roomId, sentMsg, isQuit);
            }
        }.execute();
    }

    /**
     * Reacts to RongIM connection status changes; only DISCONNECTED and
     * KICKED_OFFLINE_BY_OTHER_CLIENT do anything. The CONNECTED, CONNECTING and
     * NETWORK_UNAVAILABLE cases fall to break, and statuses without a case are ignored.
     */
    @Override
    public void onChanged(RongIMClient.ConnectionStatusListener.ConnectionStatus connectionStatus) {
        switch (connectionStatus) {

            case CONNECTED:
                //连接成功。
                break;
            // On disconnect a reconnect is requested at once; all three of its callbacks are
            // empty, so neither outcome is reported to this activity.
            case DISCONNECTED:
                //断开连接。
                RongIMClient.getInstance().reconnect(new RongIMClient.ConnectCallback() {
                    @Override
                    public void onSuccess(String s) {
                        //connect 成功
                    }

                    @Override
                    public void onError(RongIMClient.ErrorCode errorCode) {
                        // connect 失败
                    }

                    @Override
                    public void onTokenIncorrect() {

                    }
                });
                break;
            case CONNECTING:
                //连接中。
                break;
            case NETWORK_UNAVAILABLE:
                //网络不可用。
                break;
            // Same empty-task pattern as the listener relays, used here to run the logout steps
            // and the dialog from onSuccess.
            case KICKED_OFFLINE_BY_OTHER_CLIENT: {
                //用户账户在其他设备登录，本机会被踢掉线
                new SafeAsyncTask<Void, Void, Void>() {
                    @Override
                    protected Void doInBackground(Void... params) throws Exception {
                        return null;
                    }

                    @Override
                    protected void onSuccess(Void t) throws Exception {
                        // Clears the saved password and cached login info and resets the saved
                        // flag to "0", the same flag that the send methods compare with "1". These
                        // steps finish before the dialog appears.
                        SharedPreferencesUtil.clearSavedPassword();
                        SharedPreferencesUtil.cacheLoginJsonInfo("");
                        SharedPreferencesUtil.saveIsSysBlackName("0");
                        // The alert shows R.string.msg_conflict_login, and pressing the positive
                        // button dismisses it and returns to the login screen through
                        // ActivityManager.back2Login.
                        showAlertPositiveDialog(R.string.msg_conflict_login, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                ActivityManager.getInstance().back2Login(BaseChatActivity.this);
                            }
                        });
                    }
                }.execute();
            }
            break;
        }
    }

}
