/*
 * Callback pair, given the SGWMessage once it is received or once it is sent.
 */
package com.lanravan.xzh.chat.listener;

import com.lanravan.xzh.chat.bean.SGWMessage;

/**
 * 消息监听器，包括普通消息、群消息、公众账号消息
 * 消息类型包括，文本、图片、音频、视频、文件
 * 
 * 
 */
public interface SGWMessageListener {

	void onMessageReceived(final SGWMessage message);

	void onMessageSent(final SGWMessage message);

}
