package com.lanravan.xzh.chat.listener;

/**
 * 群聊相关操作类型接口，
 *
 */
public interface SGWGroupChatListener {
	
	/**
	 * 收到群聊邀请
	 * 
	 * @param groupId
	 * @param inviterId 		邀请人ID
	 * @param groupName
	 */
	void onInvitationReceived(String groupId, String inviterId, String groupName);
	
	/**
	 * 被踢出群
	 * 
	 * @param groupId
	 * @param operatorId 		踢人的用户id
	 */
	void onKicked(String groupId, String operatorId);
	
	/**
	 * 群被解散
	 * @param groupId
	 * @param operatorId 		解散群的用户id
	 */
	void onGroupChatDestroyed(String groupId, String operatorId);
	
	/**
	 * 群名称被修改后会收到的信息
	 * 
	 * @param groupId
	 * @param groupName 		最新群名称
	 */
	void onGroupNameModified(String groupId, String groupName);

}
