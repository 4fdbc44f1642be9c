/*
 * Callbacks for contact changes: one user updated, lists of users added, ids removed, and a
 * contact's portrait updated.
 */
package com.lanravan.xzh.chat.listener;

import com.lanravan.xzh.chat.bean.SGWUser;

import java.util.List;

/**
 * 联系人相关的监听器接口，包括联系人的CRUD操作
 * 
 */
public interface SGWContactListener {

    /**
     * Mode passed with every add and remove callback; update and portrait callbacks take no mode.
     */
    enum ContactChangeMode {
        push, initiative, passive
    }

    /**
     * 更新联系人
     * 
     * @param user
     */
    void onContactUpdated(final SGWUser user);

    /**
     * 从服务端获取联系人成功后通知
     * 
     * @param users
     */
    void onContactAdded(final List<SGWUser> users, ContactChangeMode mode);

    /**
     * 删除联系人成功后通知
     * 
     * @param userIds
     *            删除的联系人
     */
    void onContactRemoved(final String[] userIds, ContactChangeMode mode);

    /**
     * 当联系人头像更新时通知
     * 
     * @param contactId
     */
    void onContactPortraitUpdated(final String contactId);
}
