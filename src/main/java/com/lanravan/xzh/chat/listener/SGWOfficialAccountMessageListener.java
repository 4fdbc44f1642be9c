package com.lanravan.xzh.chat.listener;

import com.lanravan.xzh.chat.bean.SGWMessage;

/**
 * 公众账号消息类型监听器
 * <p>
 * 作用如下：类似SGWCommonMsgListener的功能，负责当用户使用公众账号时接收消息。
 * 
 * 
 */
public interface SGWOfficialAccountMessageListener {

    /**
     * 收到公众账号消息
     * 
     * @param publicId
     *            公众账号ID
     * @param sgwMessage
     */
    void onPublicMessageReceived(String publicId, final SGWMessage sgwMessage);

}
