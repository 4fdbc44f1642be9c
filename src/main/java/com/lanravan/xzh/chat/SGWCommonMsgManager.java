/*
 * Delivers messages pushed by the server to every registered listener through one eagerly created
 * instance. Listeners live in a copy-on-write set, so adding the same listener twice keeps only
 * one entry. Adding or removing a listener during delivery does not disturb the loop in progress.
 */
package com.lanravan.xzh.chat;

import com.lanravan.xzh.chat.bean.SGWMessage;
import com.lanravan.xzh.chat.listener.SGWCommonMsgListener;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * 服务器推送消息管理类，单例
 * 
 */
public class SGWCommonMsgManager {

	/**
	 * 单例
	 */
	private static SGWCommonMsgManager instance = new SGWCommonMsgManager();

	/**
	 * Listener 集合
	 */
	private Set<SGWCommonMsgListener> listeners = new CopyOnWriteArraySet<SGWCommonMsgListener>();

	private SGWCommonMsgManager() {
	}

	public static SGWCommonMsgManager getInstance() {
		return instance;
	}

	/**
	 * 获取服务器推送消息
	 * 
	 * @param commonMsg
	 */
	public void getMessage(final SGWMessage commonMsg) {
		// Iterates over a snapshot, so a listener removed mid-loop can still receive the current
		// message.
		for (SGWCommonMsgListener listener : this.listeners) {
			listener.onMessageReceived(commonMsg);
		}
	}

	/**
	 * 添加listener
	 * 
	 * @param listener
	 */
	public void addListener(SGWCommonMsgListener listener) {
		this.listeners.add(listener);
	}

	/**
	 * 移除listener
	 * 
	 * @param listener
	 */
	public void removeListener(SGWCommonMsgListener listener) {
		this.listeners.remove(listener);
	}

}
