/*
 * Callback that receives one incoming SGWMessage.
 */
package com.lanravan.xzh.chat.listener;

import com.lanravan.xzh.chat.bean.SGWMessage;

/**
 * 普通消息类型监听器
 * 这里的普通消息类型包括文本、图片、音频、视频、文件、地理位置消息
 * 
 */
public interface SGWCommonMsgListener {
	
	void onMessageReceived(SGWMessage message);

}
