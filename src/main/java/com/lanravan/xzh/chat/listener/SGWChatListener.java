package com.lanravan.xzh.chat.listener;

/**
 * 抽象出功单聊天消息监听器，包括普通的聊天、公众账号的聊天，其区别就是账号id
 * 
 */
public interface SGWChatListener {
    /**
     * 当主动聊天方式时，无论是发送方还是接收方，只要在本地创建成功
     * 
     * @param chatId
     *            聊天账号，（个人ID或者公众账号ID）
     * @param isPublicAccount
     *            是否是公众账号，true表示是，false表示否
     */
    void onChatCreated(String chatId, boolean isPublicAccount);

}
