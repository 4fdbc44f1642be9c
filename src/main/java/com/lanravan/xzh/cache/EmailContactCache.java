/*
 * Keeps an in-memory, insertion-ordered map from email address to display name that mirrors
 * SGWChatDB's contacts, and writes each addition or removal to both. init must run first to load
 * the map from the database; until then it starts empty. All state is static, so every caller
 * shares one map, and getContactMap exposes it directly rather than a copy.
 */
package com.lanravan.xzh.cache;

import com.lanravan.xzh.chat.SGWChatDB;
import com.lanravan.xzh.utils.StringUtil;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 联系人缓存
 *
 * @desc 提供保存/查看/搜索联系人的功能
 *       该内存缓存依赖于本地数据库，保持与数据库同步
 */
public class EmailContactCache {

    /**
     * init replaces this map as a whole after clearing it, so a reference taken earlier from
     * getContactMap ends up pointing at the old, now empty map.
     */
    private static Map<String, String> contactMap = new LinkedHashMap<String, String>();
    /**
     * How many of the most recently inserted entries searchLatestContacts examines.
     */
    private static int LATESTSIZE = 10;

    public static void init() {
        contactMap.clear();
        contactMap = SGWChatDB.getInstance().getCurUserAllContacts();
    }

    public static Map<String, String> getContactMap() {
        return contactMap;
    }

    /**
     * 根据邮箱地址查找联系人，有则返回联系人名称，无则返回null
     *
     * @param email
     * @return
     */
    public static String getContact(String email) {
        return contactMap.get(email);
    }

    /**
     * 确保添加一个联系人
     * 如果name为空,则用email的@前内容取代
     * @param email
     * @param name
     */
    public static void addContact(String email, String name) {
        //邮箱地址不为空,才操作
        if (!StringUtil.isEmpty(email)) {
            //如果name为空,则用email的@前内容取代
            if (StringUtil.isEmpty(name)) {
                // Falls back to the text before the first @, or to the whole string when there is
                // no @; for example a@b gives a.
                name = email.indexOf("@") < 0 ? email : email.substring(0, email.indexOf("@"));
            }
            // 内存缓存检查是否存在
            if (!isExistContact(email)) {
                // 存入内存缓存
                contactMap.put(email, name);
                // 存入本地数据库
                SGWChatDB.getInstance().saveEmailContact(email, name);
            }
        }
    }

    /**
     * 判断是否存在邮箱为email的联系人
     */
    public static boolean isExistContact(String email) {
        return contactMap.containsKey(email);
    }

    /**
     * 删除一个联系人
     *
     * @param email
     */
    public static void removeContact(String email) {
        // 删除内存记录
        contactMap.remove(email);
        // 删除本地数据库记录
        SGWChatDB.getInstance().deleteEmailContact(email);
    }

    /**
     * 批量添加联系人
     *
     * @param contacts
     */
    public static void addAllContact(Map<String, String> contacts) {
        Map<String, String> contactTemp = new LinkedHashMap<String, String>();
        // 添加前检查是否已有该联系人,有则过滤
        for (String key : contacts.keySet()) {
            // Only addresses not already cached are kept, so existing names are never overwritten
            // and those addresses are not written to the database again.
            if (!contactMap.containsKey(key)) {
                contactTemp.put(key, contacts.get(key));
            }
        }
        // An empty input, or one made only of known addresses, skips both the cache update and the
        // database write.
        if (contactTemp.size() > 0) {
            // 过滤后存入缓存
            contactMap.putAll(contactTemp);
            // 存入本地数据库
            SGWChatDB.getInstance().saveEmailContactBatch(contactTemp);
        }
    }

    /**
     * 根据关键字搜索联系人(匹配邮箱或名称)
     *
     * @param key
     * @return
     */
    public static Map<String, String> searchContactByKey(String key) {
        String email;
        String name;
        Map<String, String> resultMap = new LinkedHashMap<String, String>();
        for (Map.Entry<String, String> e : contactMap.entrySet()) {
            email = e.getKey();
            name = e.getValue();
            // Case-sensitive substring match on either the address or the name; key must not be
            // null, since String.contains throws on null, and neither may any cached name.
            if (email.contains(key) || name.contains(key)) {
                resultMap.put(email, name);
            }
        }
        return resultMap;
    }

    public static Map<String, String> searchLatestContacts() {
        Map<String, String> resultMap = new LinkedHashMap<String, String>();
        Iterator<Map.Entry<String, String>> iterator = contactMap.entrySet().iterator();
        // Example: with 15 entries and LATESTSIZE 10, the first loop skips 5 and the second checks
        // entries 5 to 14; with 4 entries, length minus LATESTSIZE is negative, so nothing is
        // skipped and all 4 are checked.
        int length = contactMap.size();
        int i = 0;
        // 跳过较早的联系人,只取最后LATESTSIZE个
        for (; i < length - LATESTSIZE; i++) {
            iterator.next();
        }
        for (; i < length; i++) {
            Map.Entry<String, String> entry = iterator.next();
            if (StringUtil.isEmail(entry.getKey())) {
                resultMap.put(entry.getKey(), entry.getValue());
            } else {
                // Entries whose key is not an email are dropped from the in-memory map only; no
                // SGWChatDB call is made for them.
                iterator.remove();
            }
        }
        return resultMap;
    }

}
