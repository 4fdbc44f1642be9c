package com.lanravan.xzh.chat.listener;

/**
 * 消息已送达回执监听器
 * <p>
 * 回执进包括五种类型，如下：发送出服务器、抵达目标人手机、目标人已读、你发给我的图片我已经接收完成、你发给我的音频我已经接受完成
 * 
 */
public interface SGWReceiptReceivedListener {
	/**
	 * 消息已送达回执监听器
	 * <p>
	 * 回执进包括五种类型，如下： 发送出服务器、抵达目标人手机、目标人已读、你发给我的图片我已经接收完成、你发给我的音频我已经接受完成
	 * 
	 * @param fromId
	 *            发件人
	 * @param toId
	 *            收件人
	 * @param messageId
	 *            消息ID
	 */
	void onReceiptReceived(String fromId, String toId, String messageId);
}
