/*
 * Manages official-account messages and account data for the logged-in user, using the local chat
 * database and web calls. setPublicMessage runs on a background task: it resolves the sending
 * account through an in-memory cache backed by the database, and if needed refreshes the
 * followed-account list from the server. It then downloads article images, stores the message and
 * notifies the registered listeners. The other public methods are single web requests that return
 * the server's resultCode, or null when the request fails.
 */
package com.lanravan.xzh.chat;

import com.lanravan.xzh.chat.bean.SGWMessage;
import com.lanravan.xzh.chat.bean.SGWOfficialAccountInfo;
import com.lanravan.xzh.chat.bean.SGWPublicMessageExtension;
import com.lanravan.xzh.chat.exception.SGWEncryptException;
import com.lanravan.xzh.chat.exception.SGWWebException;
import com.lanravan.xzh.chat.listener.SGWOfficialAccountMessageListener;
import com.lanravan.xzh.chat.listener.SGWOfficialAccountMessageSendListener;
import com.lanravan.xzh.chat.log.SGWLog;
import com.lanravan.xzh.chat.util.SGWHTTPUtil;
import com.lanravan.xzh.chat.util.SGWJSONUtil;
import com.lanravan.xzh.common.SafeAsyncTask;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

public class SGWOfficialAccountManager {

    private static SGWOfficialAccountManager instance;

    /**
     * Copy-on-write sets let listeners be added or removed while a notification loop is iterating
     * over a snapshot, without a ConcurrentModificationException.
     */
    private final Set<SGWOfficialAccountMessageListener> listeners = new CopyOnWriteArraySet<SGWOfficialAccountMessageListener>();

    private final Set<SGWOfficialAccountMessageSendListener> sendListeners = new CopyOnWriteArraySet<SGWOfficialAccountMessageSendListener>();

    /**
     * Caches account info by JID; only non-null results are stored, so an unknown JID queries the
     * database again on every lookup.
     */
    private Map<String, SGWOfficialAccountInfo> oaCache = new ConcurrentHashMap<String, SGWOfficialAccountInfo>();

    /**
     * 在后台下载公众号消息中的图片，保存消息并通知监听器
     */
    public void setPublicMessage(final SGWMessage msg) {

        // All work, including network downloads, database writes and listener callbacks, runs on
        // the task's background thread, so listeners must switch threads themselves before
        // touching UI.
        new SafeAsyncTask<String, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(String... params) throws Exception {
                String oaJid = msg.getFrom();
                SGWOfficialAccountInfo info = getOAInfo(oaJid);
                // When the account is not known locally, the followed-account list is fetched once
                // and the lookup is retried. If it is still missing, the message is dropped
                // without being saved or reported.
                if (info == null) {
                    getInterestedAccounts();
                    info = getOAInfo(oaJid);
                    if (info == null) {
                        // 没有公眾號相關信息
                        return true;
                    }
                }

                String saveDir = SGWChat.getContext().getFilesDir() + File.separator + "download";
                // 保存文件到本地
                String content = msg.getBody();
                // Only bodies containing "msgElement" are treated as articles and saved; any other
                // body reaches the final return without being stored or passed to listeners.
                if (content.contains("msgElement")) {
                    msg.setType(SGWMessage.Type.PUBLIC);
                    Map<String, Object> contentMap = SGWJSONUtil.json2Obj(msg.getBody(), Map.class);

                    List<Map<String, String>> msgElement = new ArrayList<Map<String, String>>();
                    msgElement = (List<Map<String, String>>) contentMap.get("msgElement");
                    for (Map<String, String> map : msgElement) {
                        // Each element gets a fresh random file name under files/download/image,
                        // so repeated deliveries of the same article download new copies rather
                        // than overwriting.
                        File saveFile = new File(saveDir + File.separator + "image" + File.separator + UUID.randomUUID() + ".jpg");
                        String url = map.get("picPath");
                        url = "http://" + SGWConnectionManager.getLoginInfo().getServerInfo().getPublicServer() + "/xzhpublic" + url;

                        try {
                            SGWHTTPUtil.downloadFile(url, saveFile);
                            // The element map is changed in place, so the list wrapped in the
                            // extension below holds local file paths for the images that
                            // downloaded successfully.
                            map.put("picPath", saveFile.getAbsolutePath());
                        } catch (SGWWebException e) {
                            // the article keeps its server path; the message is still saved
                            SGWLog.w("File download failed.[file=" + url + "]", e);
                            continue;
                        }
                    }
                    // 保存消息
                    SGWPublicMessageExtension msgExtension = new SGWPublicMessageExtension(msgElement);
                    msg.addExtension(msgExtension);
                    // The saved message is marked unread for the current user.
                    msg.setStatus(SGWMessage.Status.SELF_UNREAD);

                    // Creates the conversation entry for this account only if it does not exist
                    // yet, using the account name and icon from the resolved info, then stores the
                    // message.
                    SGWChatDB.getInstance().saveOAChatOnNotExists(info.getPubaccount(), oaJid, info.getPubname(), info.getPubicon());
                    SGWChatDB.getInstance().saveOAMessage(msg);
                    // 通知监听器
                    for (SGWOfficialAccountMessageListener l : listeners) {
                        l.onPublicMessageReceived(msg.getFrom(), msg);
                    }
                }
                return true;
            }
        }.execute();

    }

    // 线程安全
    public static synchronized SGWOfficialAccountManager getInstance() {
        if (instance == null) {
            instance = new SGWOfficialAccountManager();
        }
        return instance;
    }

    private SGWOfficialAccountInfo getOAInfo(String oaJid) {
        // The cache is filled only from here, and clearing or rewriting account rows in the
        // database does not remove entries already cached.
        if (!oaCache.containsKey(oaJid)) {
            SGWOfficialAccountInfo info = SGWChatDB.getInstance().getOAInfo(oaJid);
            if (info != null) {
                oaCache.put(oaJid, info);

            }

        }
        return oaCache.get(oaJid);
    }

    public void addMessageListener(SGWOfficialAccountMessageListener l) {
        listeners.add(l);
    }

    public void addMessageSendListener(SGWOfficialAccountMessageSendListener l) {
        sendListeners.add(l);
    }

    public void removeMessageListener(SGWOfficialAccountMessageListener l) {
        listeners.remove(l);
    }

    public void removeMessageSendListener(SGWOfficialAccountMessageSendListener l) {
        sendListeners.remove(l);
    }

    /**
     * Posts the token and user id and returns the followed accounts. A web failure, a missing
     * "msg" object or a resultCode other than "0" yields an empty list and leaves stored data
     * untouched.
     */
    public List<SGWOfficialAccountInfo> getInterestedAccounts() {
        List<SGWOfficialAccountInfo> oaList = new ArrayList<SGWOfficialAccountInfo>();

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("token", SGWConnectionManager.getLoginInfo().getToken());
        params.put("userid", SGWConnectionManager.getCurrentUserId());
        String url = SGWChat.getWebUrlProvider().getInterestedOAListUrl();
        String result = null;
        try {
            result = SGWHTTPUtil.postJSON(url, params);
        } catch (SGWWebException e) {
            return oaList;
        }
        Map<String, Object> map = SGWJSONUtil.json2Obj(result, Map.class);
        //get msg obj
        Map<String, Object> msg = (Map<String, Object>) map.get("msg");

        if (msg != null && !msg.isEmpty()) {
            if ("0".equals(msg.get("resultCode"))) {
                // Stored account info is wiped only after a successful response, then rebuilt from
                // the response entries.
                SGWChatDB.getInstance().clearOAInfo();
                List<Map<String, Object>> msgBodyList = (List<Map<String, Object>>) msg.get("msgbody");
                //get oa info list
                for (int i = 0; i < msgBodyList.size(); i++) {
                    Map<String, Object> m = msgBodyList.get(i);
                    SGWOfficialAccountInfo p = new SGWOfficialAccountInfo();
                    p.setLoginUserId(SGWConnectionManager.getCurrentUserId());
                    // Each field is copied only when present, so absent keys leave the bean's
                    // defaults in place.
                    if (m.get("pubaccount") != null) {
                        p.setPubaccount(m.get("pubaccount").toString());
                    }
                    if (m.get("pubjid") != null) {
                        p.setPubjid(m.get("pubjid").toString());
                    }
                    if (m.get("pubicon") != null) {
                        p.setPubicon(m.get("pubicon").toString());
                    }
                    if (m.get("pubabstract") != null) {
                        p.setPubabstract(m.get("pubabstract").toString());
                    }
                    if (m.get("pubname") != null) {
                        p.setPubname(m.get("pubname").toString());
                    }
                    if (m.get("pubmenu") != null) {
                        try {
                            // The menu arrives Base64-encoded and is decoded through the encrypt
                            // provider; if decoding fails, this account gets no menu and the
                            // others are still processed.
                            String str = SGWChat.getEncryptProvider().decryptBASE64(m.get("pubmenu").toString());
                            p.setPubmenu(str);
                        } catch (SGWEncryptException e) {
                            // 菜单解密失败时不设置菜单
                        }
                    }
                    if (m.get("isforced") != null) {
                        // The flag is parsed from its string form, so "1" gives 1; a value like
                        // "1.0" would throw NumberFormatException and abort the whole refresh.
                        p.setIsForced(Integer.valueOf(m.get("isforced").toString()));
                    }
                    if (m.get("isReceive") != null) {
                        p.setIsReceive(Integer.valueOf(m.get("isReceive").toString()));
                    }
                    p.setInterested(true);
                    oaList.add(p);

                    SGWChatDB.getInstance().saveOAInfo(p);
                }
                // A second pass, after all info rows are saved, writes each account through
                // insertOrReplacePublic and starts loading its portrait from the icon value.
                for (SGWOfficialAccountInfo pub : oaList) {
                    SGWChatDB.getInstance().insertOrReplacePublic(pub);
                    // download portrait
                    SGWPortraitManager.getInstance().loadOfficialAccountPortait(pub.getPubaccount(), pub.getPubicon());
                }
            }
        }
        return oaList;
    }

    public void getRecommendedAccounts() {

    }

    public void getHistoryMessages() {

    }

    /**
     * Sends a GET with the account and token and returns the server's resultCode string, or null
     * if the request fails.
     */
    public String cancelForced(String pubAccount) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("pubaccount", pubAccount);
        params.put("token", SGWConnectionManager.getLoginInfo().getToken());
        String url = SGWChat.getWebUrlProvider().getCancelForcedUrl();
        String result = null;
        try {
            result = SGWHTTPUtil.get(url, params);
        } catch (SGWWebException e) {
            e.printStackTrace();
            return null;
        }
        Map<?, ?> resultMap = SGWJSONUtil.json2Obj(result, Map.class);
        return (String) resultMap.get("resultCode");
    }

    /**
     * Only removes the stored account info from the database; the cache and the server are not
     * contacted.
     */
    public void clearPublic(String pubaccount) {
        SGWChatDB.getInstance().deleteOAInfo(pubaccount);
    }

    /**
     * The flag chooses between the receive and do-not-receive endpoints; both take the same
     * parameters and return resultCode, or null on a web failure.
     */
    public String ReceiveMsg(String pubaccount, boolean isReceiveMsg) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("pubaccount", pubaccount);
        params.put("token", SGWConnectionManager.getLoginInfo().getToken());
        String url;
        if (isReceiveMsg) {
            url = SGWChat.getWebUrlProvider().getIsReceiveMsgUrl();
        } else {
            url = SGWChat.getWebUrlProvider().getDisReceiveMsgUrl();
        }
        String result = null;
        try {
            result = SGWHTTPUtil.get(url, params);
        } catch (SGWWebException e) {
            e.printStackTrace();
            return null;
        }
        Map<?, ?> resultMap = SGWJSONUtil.json2Obj(result, Map.class);
        return (String) resultMap.get("resultCode");
    }

    public String forwardPublicMsgToMail(String subject, String content, String toEmail) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("token", SGWConnectionManager.getLoginInfo().getToken());
        params.put("content", content);
        params.put("subject", subject);	// 邮件主题
        params.put("receiver", toEmail);
        String url = SGWChat.getWebUrlProvider().getForwadPublicMsgTomail();
        String result = null;
        try {
            result = SGWHTTPUtil.postJSON(url, params);
        } catch (SGWWebException e) {
            e.printStackTrace();
        }
        // A failed POST leaves result null, so null is returned instead of parsing.
        if (result == null) {
            return null;
        }
        Map<?, ?> resultMap = SGWJSONUtil.json2Obj(result, Map.class);
        return (String) resultMap.get("resultCode");
    }

}
