package com.lanravan.xzh.chat.listener;

import com.lanravan.xzh.chat.bean.SGWMessage;

/**
 * 公众账号 相关消息 正在发送或 已经发送完成通知;
 * <p>
 * 作用如下：当有消息正在发送、已经发送时，提供给上层的通知给上层，方便做界面重绘操作，比如显示刚发的信息、正在发送等
 * 
 */
public interface SGWOfficialAccountMessageSendListener {

	/**
	 * 公众账户消息 已发送完成
	 * <p>
	 * 此时消息已经发送成功，并保存都数据库中
	 * 
	 * @param publicId
	 *            公众账号ID
	 */
	void onMessageSent(String publicId, final SGWMessage message);

	/**
	 * 消息已保存到数据库，需要更新界面展示
	 * <p>
	 * 
	 * @param publicId
	 *            公众账号ID
	 */
	void onMessageSending(String publicId, final SGWMessage message);

}
