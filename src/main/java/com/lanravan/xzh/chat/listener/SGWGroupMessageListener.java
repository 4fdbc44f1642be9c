package com.lanravan.xzh.chat.listener;

import com.lanravan.xzh.chat.bean.SGWMessage;

/**
 * 群聊相关消息监听器
 * 
 * 
 */
public interface SGWGroupMessageListener {

    /**
     * 普通消息接收成功时回调
     * <p>
     * 这里的消息指除了群系统外的所有类型的消息
     * 
     * @param groupId
     *            群号
     */
    void onMessageReceived(String groupId, final SGWMessage message);

    /**
     * 普通消息发送成功时回调
     * <p>
     * 这里的消息指除了群系统外的所有类型的消息
     * 
     * @param groupId
     *            群号
     */
    void onMessageSent(String groupId, final SGWMessage message);

    /**
     * 群成员有退出或者退群时，在群里通知其余成员
     * <p>
     * 群系统消息
     * 
     * @param groupId
     *            群号
     * @param notifyMessage
     *            返回的具体的群系统消息，内容类似“XXX退出群聊”
     * @param bySelf
     *            当前用户退群或者退出群聊
     */
    void onMemberQuit(String groupId, final SGWMessage notifyMessage, boolean bySelf);

    /**
     * 当收到群成员头像更新消息时触发改回调
     * <p>
     * 群系统消息
     * 
     * @param groupId
     *            群号
     * @param notifyMessage
     *            返回的具体的群系统消息，类似头像更新的推送信息
     */
    void onPortraitUpdated(String groupId, final SGWMessage notifyMessage);

}
