/*
 * Callers reach the store through getInstance, which builds it lazily once SGWChat holds a
 * Context. Data methods lock that instance, either as synchronized methods or, for the static
 * photo methods, with an explicit block, and per-user SQL binds me() as its first argument. Bean
 * rows go through SGWDBProvider. Messages are flattened by message2Values into one wide row each
 * and rebuilt by cursor2Message and cursor2Extension according to extType. getAllChats assembles
 * conversation summaries by combining ChatInfo with the group, user and message lookups of this
 * same class.
 */
package com.lanravan.xzh.chat;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lanravan.xzh.chat.bean.EmailAttachInfo;
import com.lanravan.xzh.chat.bean.Photo;
import com.lanravan.xzh.chat.bean.SGWAudioMessageExtension;
import com.lanravan.xzh.chat.bean.SGWConversation;
import com.lanravan.xzh.chat.bean.SGWDepartment;
import com.lanravan.xzh.chat.bean.SGWEmail;
import com.lanravan.xzh.chat.bean.SGWEmailMessage;
import com.lanravan.xzh.chat.bean.SGWFileMessageExtension;
import com.lanravan.xzh.chat.bean.SGWGeneralMessageExtension;
import com.lanravan.xzh.chat.bean.SGWGroupChat;
import com.lanravan.xzh.chat.bean.SGWImageMessageExtension;
import com.lanravan.xzh.chat.bean.SGWLocationMessageExtension;
import com.lanravan.xzh.chat.bean.SGWMessage;
import com.lanravan.xzh.chat.bean.SGWMessageExtension;
import com.lanravan.xzh.chat.bean.SGWOfficialAccountInfo;
import com.lanravan.xzh.chat.bean.SGWPublicMessageExtension;
import com.lanravan.xzh.chat.bean.SGWTxtMessageExtension;
import com.lanravan.xzh.chat.bean.SGWUser;
import com.lanravan.xzh.chat.bean.SGWVCardMessageExtension;
import com.lanravan.xzh.chat.bean.SGWVideoMessageExtension;
import com.lanravan.xzh.download.MultiThreadDownload;
import com.lanravan.xzh.provider.SGWDBProvider;
import com.lanravan.xzh.provider.SGWDefaultDBProvider;
import com.lanravan.xzh.utils.DateUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The app's own SQLite store (database SGWChat.getDbName(), version SGWChat.getDbVersion(), opened
 * on the Context given to SGWChat.init). Bean tables use the bean field names as column names and
 * are read through SGWDBProvider. Per-user data (contacts, chats, messages, groups, black lists,
 * official accounts, mailbox) carries the column loginUserId = SGWConnectionManager's current user;
 * users, departments, home columns/banners, photos and downloads are shared.
 * All access goes through this one instance, serialised on it.
 */
public final class SGWChatDB {

    /**
     * Table names. Each one must also appear in TABLES so that onUpgrade can drop it.
     */
    private static final String T_USER = "UserInfo";
    private static final String T_CONTACT = "ContactInfo";
    private static final String T_DEPARTMENT = "Department";
    private static final String T_GROUP = "GroupInfo";
    private static final String T_GROUP_MEMBER = "GroupMembers";
    private static final String T_CHAT = "ChatInfo";
    private static final String T_DRAFT = "DraftInfo";
    private static final String T_MESSAGE = "MessageInfo";
    private static final String T_OA = "OAInfo";
    private static final String T_PUBLIC = "PublicInfo";
    private static final String T_MY_BLACK = "MyBlackList";
    private static final String T_OTHER_BLACK = "OtherBlackList";
    private static final String T_COLUMN = "ColumnInfo";
    private static final String T_COLUMN_IMAGE = "ColumnImage";
    private static final String T_BANNER = "BannerImage";
    private static final String T_EMAIL = "EmailInfo";
    private static final String T_EMAIL_MESSAGE = "EmailMessage";
    private static final String T_EMAIL_ATTACH = "EmailAttach";
    private static final String T_EMAIL_CONTACT = "EmailContact";
    private static final String T_PHOTO = "PhotoInfo";
    private static final String T_DOWNLOAD = "DownloadInfo";

    /** reserver1 of a group member who quit or was removed (row kept for the names of old messages). */
    private static final String MEMBER_LEFT = "1";

    /** status of a group hidden from the group list. */
    private static final String GROUP_HIDDEN = "1";

    /**
     * Executed in this order by OpenHelper.onCreate. The map key "order" is stored in the column
     * columnOrder because ORDER is an SQL keyword, and getColumnInfo renames it back. Composite
     * primary keys on the per-user tables make CONFLICT_REPLACE and CONFLICT_IGNORE act per login
     * user. idx_message_chat serves the per-conversation message lookups ordered by msgTime.
     */
    private static final String[] CREATE_TABLES = {
            "CREATE TABLE " + T_USER + " (userId TEXT PRIMARY KEY, userJid TEXT, name TEXT, namePinYin TEXT,"
                    + " companyId TEXT, companyName TEXT, department TEXT, positonName TEXT, positionLevel TEXT,"
                    + " workNo TEXT, sex TEXT, email TEXT, address TEXT, telephone TEXT, mobilephone1 TEXT,"
                    + " mobilephone2 TEXT, mobilephone3 TEXT, portraitUrl TEXT, signName TEXT, isForcePubInfo TEXT,"
                    + " isOpenOwnerPrivate TEXT, isOwner TEXT, timestamp INTEGER DEFAULT 0)",
            "CREATE TABLE " + T_CONTACT + " (loginUserId TEXT NOT NULL, contactId TEXT NOT NULL, isCommon TEXT,"
                    + " remark TEXT, PRIMARY KEY (loginUserId, contactId))",
            "CREATE TABLE " + T_DEPARTMENT + " (orgId TEXT PRIMARY KEY, orgName TEXT, parentId TEXT, sortId TEXT)",
            "CREATE TABLE " + T_GROUP + " (loginUserId TEXT NOT NULL, jid TEXT NOT NULL, name TEXT, ownerJid TEXT,"
                    + " groupChatHeadURL TEXT, groupCreateTime INTEGER DEFAULT 0, status TEXT,"
                    + " PRIMARY KEY (loginUserId, jid))",
            "CREATE TABLE " + T_GROUP_MEMBER + " (loginUserId TEXT NOT NULL, groupId TEXT NOT NULL, userId TEXT,"
                    + " userJid TEXT, userName TEXT, userFontColor TEXT, reserver1 TEXT,"
                    + " UNIQUE (loginUserId, groupId, userId))",
            "CREATE TABLE " + T_CHAT + " (loginUserId TEXT NOT NULL, toJID TEXT NOT NULL, chatType TEXT,"
                    + " stickTime INTEGER DEFAULT 0, remindFlg INTEGER DEFAULT 1, createTime INTEGER DEFAULT 0,"
                    + " receiptName TEXT, receiptPortraitUrl TEXT, pubaccount TEXT, PRIMARY KEY (loginUserId, toJID))",
            "CREATE TABLE " + T_DRAFT + " (loginUserId TEXT NOT NULL, toJID TEXT NOT NULL, draft TEXT,"
                    + " draftTime INTEGER DEFAULT 0, PRIMARY KEY (loginUserId, toJID))",
            "CREATE TABLE " + T_MESSAGE + " (loginUserId TEXT NOT NULL, msgId TEXT NOT NULL, chatJid TEXT,"
                    + " chatType TEXT, type TEXT, status INTEGER, msgFrom TEXT, msgTo TEXT, body TEXT,"
                    + " groupMsgFrom TEXT, msgTime INTEGER DEFAULT 0, extType TEXT, extDetailType TEXT,"
                    + " extMessageType TEXT, extGroupMsgFrom TEXT, thumbUrl TEXT, originUrl TEXT, thumbPath TEXT,"
                    + " filePath TEXT, imageWidth INTEGER DEFAULT 0, imageHeight INTEGER DEFAULT 0,"
                    + " duration INTEGER DEFAULT 0, listenStatus INTEGER DEFAULT 0, fileName TEXT, fileSize REAL DEFAULT 0,"
                    + " docType TEXT, locationName TEXT, vcardName TEXT, vcardNumber TEXT, interfaceName TEXT,"
                    + " extData TEXT, PRIMARY KEY (loginUserId, msgId))",
            "CREATE INDEX idx_message_chat ON " + T_MESSAGE + " (loginUserId, chatJid, msgTime)",
            "CREATE TABLE " + T_OA + " (loginUserId TEXT NOT NULL, pubaccount TEXT NOT NULL, pubjid TEXT,"
                    + " pubname TEXT, pubicon TEXT, pubabstract TEXT, pubmenu TEXT, isForced INTEGER DEFAULT 0,"
                    + " isReceive INTEGER DEFAULT 0, canAcceptMessage INTEGER DEFAULT 0,"
                    + " canProvideLocation INTEGER DEFAULT 0, interested INTEGER DEFAULT 0,"
                    + " PRIMARY KEY (loginUserId, pubaccount))",
            "CREATE TABLE " + T_PUBLIC + " (loginUserId TEXT NOT NULL, pubaccount TEXT NOT NULL, pubjid TEXT,"
                    + " pubname TEXT, pubicon TEXT, pubabstract TEXT, pubmenu TEXT, isForced INTEGER DEFAULT 0,"
                    + " isReceive INTEGER DEFAULT 0, canAcceptMessage INTEGER DEFAULT 0,"
                    + " canProvideLocation INTEGER DEFAULT 0, interested INTEGER DEFAULT 0,"
                    + " PRIMARY KEY (loginUserId, pubaccount))",
            "CREATE TABLE " + T_MY_BLACK + " (loginUserId TEXT NOT NULL, userId TEXT NOT NULL, name TEXT,"
                    + " portraitUrl TEXT, PRIMARY KEY (loginUserId, userId))",
            "CREATE TABLE " + T_OTHER_BLACK + " (loginUserId TEXT NOT NULL, userId TEXT NOT NULL,"
                    + " PRIMARY KEY (loginUserId, userId))",
            "CREATE TABLE " + T_COLUMN + " (columnName TEXT, columnOrder TEXT, sizeType TEXT)",
            "CREATE TABLE " + T_COLUMN_IMAGE + " (columnId TEXT, orderBy TEXT, type TEXT, publicId TEXT, hasNew TEXT,"
                    + " title TEXT, advertHref TEXT, picPath TEXT)",
            "CREATE TABLE " + T_BANNER + " (orderBy TEXT, advertHref TEXT, picPath TEXT)",
            "CREATE TABLE " + T_EMAIL + " (loginUserId TEXT PRIMARY KEY, account TEXT, password TEXT,"
                    + " sendingServer TEXT, acceptServer TEXT, isSynchronization TEXT)",
            "CREATE TABLE " + T_EMAIL_MESSAGE + " (account TEXT NOT NULL, messageId TEXT NOT NULL,"
                    + " recipientAddress TEXT, recipientName TEXT, senderAddress TEXT, senderName TEXT,"
                    + " carbonCopyAddress TEXT, carbonCopyName TEXT, secretSendAddress TEXT, secretSendName TEXT,"
                    + " emailSubject TEXT, sentDate TEXT, sendTimeMil INTEGER DEFAULT 0, bodyContent TEXT,"
                    + " isAttachment INTEGER DEFAULT 0, state INTEGER DEFAULT 0, isnew INTEGER DEFAULT 0,"
                    + " tips INTEGER DEFAULT 0, PRIMARY KEY (account, messageId))",
            "CREATE TABLE " + T_EMAIL_ATTACH + " (messageId TEXT, attachmentName TEXT, attachmentSize TEXT,"
                    + " attachmentNumber TEXT, attachType TEXT)",
            "CREATE TABLE " + T_EMAIL_CONTACT + " (loginUserId TEXT NOT NULL, email TEXT NOT NULL, name TEXT,"
                    + " PRIMARY KEY (loginUserId, email))",
            "CREATE TABLE " + T_PHOTO + " (loanID TEXT, picturePath TEXT, picturename TEXT, creatTime TEXT)",
            "CREATE TABLE " + T_DOWNLOAD + " (filePath TEXT NOT NULL, threadId INTEGER NOT NULL,"
                    + " downLength INTEGER DEFAULT 0, PRIMARY KEY (filePath, threadId))"
    };

    /**
     * Every table dropped on upgrade; the index goes away with its table. A table added to
     * CREATE_TABLES but not here would survive an upgrade, and the following CREATE TABLE would
     * then fail because the table already exists.
     */
    private static final String[] TABLES = {T_USER, T_CONTACT, T_DEPARTMENT, T_GROUP, T_GROUP_MEMBER, T_CHAT,
            T_DRAFT, T_MESSAGE, T_OA, T_PUBLIC, T_MY_BLACK, T_OTHER_BLACK, T_COLUMN, T_COLUMN_IMAGE, T_BANNER,
            T_EMAIL, T_EMAIL_MESSAGE, T_EMAIL_ATTACH, T_EMAIL_CONTACT, T_PHOTO, T_DOWNLOAD};

    /** A user row with the current user's remark of that contact as remarkName. */
    private static final String USER_SELECT = "SELECT u.*, c.remark AS remarkName FROM " + T_USER + " u LEFT JOIN "
            + T_CONTACT + " c ON c.contactId = u.userId AND c.loginUserId = ? ";

    /**
     * Shapes member rows for SGWUser: userName is aliased to name, and the remark joins on the
     * member row's own loginUserId, so unlike USER_SELECT no leading me() argument is needed. The
     * trailing space lets callers append WHERE directly.
     */
    private static final String MEMBER_SELECT = "SELECT m.userId AS userId, m.userJid AS userJid, m.userName AS name,"
            + " c.remark AS remarkName FROM " + T_GROUP_MEMBER + " m LEFT JOIN " + T_CONTACT
            + " c ON c.contactId = m.userId AND c.loginUserId = m.loginUserId ";

    /**
     * One Gson shared by the PUBLIC and GENERAL extension data; Gson instances are thread-safe.
     */
    private static final Gson GSON = new Gson();

    /**
     * Created by the first getInstance call, then reused for the rest of the process.
     */
    private static SGWChatDB instance;

    /**
     * Writable handle opened once in the constructor.
     */
    private final SQLiteDatabase db;

    /**
     * Maps rows to beans and beans to rows by field name, over the same db handle.
     */
    private final SGWDBProvider provider;

    /** Threads of the running downloads per saved file, in the order they were saved (index = thread id). */
    private final Map<String, List<MultiThreadDownload>> downloadThreads = new HashMap<String, List<MultiThreadDownload>>();

    /**
     * Name and version come from SGWChat, so SGWChat must be set up before getWritableDatabase
     * first runs.
     */
    private static class OpenHelper extends SQLiteOpenHelper {

        OpenHelper(Context context) {
            super(context, SGWChat.getDbName(), null, SGWChat.getDbVersion());
        }

        /**
         * Runs only when the database file does not exist yet.
         */
        @Override
        public void onCreate(SQLiteDatabase db) {
            for (String sql : CREATE_TABLES) {
                db.execSQL(sql);
            }
        }

        /**
         * When SGWChat.getDbVersion is higher than the stored version, every table in TABLES is
         * dropped and recreated empty. Chats, messages, mailbox and download progress are then all
         * gone; no data is carried over.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            for (String table : TABLES) {
                db.execSQL("DROP TABLE IF EXISTS " + table);
            }
            onCreate(db);
        }
    }

    /**
     * Opening the writable database here runs onCreate or onUpgrade on the calling thread.
     */
    private SGWChatDB(Context context) {
        db = new OpenHelper(context).getWritableDatabase();
        provider = new SGWDefaultDBProvider(db);
    }

    /**
     * The database needs SGWChat.init(applicationContext) to have run.
     */
    public static synchronized SGWChatDB getInstance() {
        // Runs under the class lock, so concurrent first callers share a single instance. A caller
        // that arrives before SGWChat has a Context gets the IllegalStateException below.
        if (instance == null) {
            Context context = SGWChat.getContext();
            if (context == null) {
                throw new IllegalStateException("SGWChat.init(context) must be called before SGWChatDB is used.");
            }
            instance = new SGWChatDB(context);
        }
        return instance;
    }

    /**
     * Raw handle for SQL this class does not offer. Calls made through it do not take this
     * instance's lock.
     */
    public SQLiteDatabase getDB() {
        return db;
    }

    public SGWDBProvider getDBProvider() {
        return provider;
    }

    /**
     * Login user bound as the first argument of the per-user SQL. Without a logged-in user it
     * returns "" instead of null, because query, update and delete reject a null bind argument.
     */
    private static String me() {
        String userId = SGWConnectionManager.getCurrentUserId();
        return userId == null ? "" : userId;
    }

    // ------------------------------------------------------------------ users and contacts

    public synchronized void insertOrReplaceUser(SGWUser user) {
        // CONFLICT_REPLACE on userId swaps the whole row for what the provider writes from the
        // bean. The ContactInfo row, kept in another table, is untouched.
        provider.insertWithOnConflict(T_USER, user, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Stores the user and makes it a contact of the current user; isCommon "1" = common contact
     * (address book), "0" = only known from a chat. An existing remark is kept.
     */
    public synchronized void insertOrReplaceContactWithUser(SGWUser user, String isCommon) {
        // Updates first so that an existing contact row keeps its remark; a new row is inserted
        // only when the update matched nothing (returned 0). Example: contact u7 with remark
        // "Boss", saved again with isCommon "1", keeps "Boss", which a REPLACE would have cleared.
        insertOrReplaceUser(user);
        ContentValues values = new ContentValues();
        values.put("isCommon", isCommon);
        String[] args = {me(), user.getUserId()};
        if (db.update(T_CONTACT, values, "loginUserId = ? AND contactId = ?", args) == 0) {
            values.put("loginUserId", me());
            values.put("contactId", user.getUserId());
            db.insert(T_CONTACT, null, values);
        }
    }

    public synchronized SGWUser getUser(String userId) {
        // me() fills the join placeholder in USER_SELECT and userId fills the WHERE. remarkName is
        // null when the current user has no contact row for that user or no remark in it.
        return provider.rawQueryOne(USER_SELECT + "WHERE u.userId = ? LIMIT 1", new String[]{me(), userId}, SGWUser.class);
    }

    /** The user whose id or first mobile number is the given login id (used before login). */
    public synchronized SGWUser getUserorPhone(String loginId) {
        // Takes three arguments: me() for the join, then the login id twice. With LIMIT 1, if one
        // user's id equals another user's first mobile number, only whichever row SQLite returns
        // first comes back.
        return provider.rawQueryOne(USER_SELECT + "WHERE u.userId = ? OR u.mobilephone1 = ? LIMIT 1",
                new String[]{me(), loginId, loginId}, SGWUser.class);
    }

    /** isOwner of the user, "" when unknown. */
    public synchronized String getUserIsOwner(String userId) {
        // queryString gives null both when no user row exists and when isOwner is NULL; both cases
        // become "".
        String isOwner = queryString("SELECT isOwner FROM " + T_USER + " WHERE userId = ?", new String[]{userId});
        return isOwner == null ? "" : isOwner;
    }

    /** The user if it is a common contact of the current user, else null. */
    public synchronized SGWUser getCommonUser(String contactId) {
        // The condition on c.isCommon matches only when a contact row exists, so a user with no
        // contact row gives null, as does one with isCommon "0".
        return provider.rawQueryOne(USER_SELECT + "WHERE u.userId = ? AND c.isCommon = '1' LIMIT 1",
                new String[]{me(), contactId}, SGWUser.class);
    }

    /** The common contacts of the current user. */
    public synchronized List<SGWUser> getContacts() {
        // Sorted by pinyin, then by name; in ascending order SQLite puts NULL namePinYin values
        // first.
        return provider.rawQueryList(USER_SELECT + "WHERE c.isCommon = '1' ORDER BY u.namePinYin, u.name",
                new String[]{me()}, SGWUser.class);
    }

    /** The stored users among the given ids. */
    public synchronized List<SGWUser> getContacts(String[] userIds) {
        List<SGWUser> users = new ArrayList<SGWUser>();
        // Null or empty input returns an empty list without running a query.
        if (userIds == null || userIds.length == 0) {
            return users;
        }
        // args[0] is me() for the join, followed by the ids in order. Example: {"a","b","c"} gives
        // args {me, "a", "b", "c"} and the clause IN (?,?,?). Ids with no stored user are simply
        // absent, and the result order is not tied to the input order.
        String[] args = new String[userIds.length + 1];
        args[0] = me();
        System.arraycopy(userIds, 0, args, 1, userIds.length);
        return provider.rawQueryList(USER_SELECT + "WHERE u.userId IN (" + placeholders(userIds.length) + ")", args,
                SGWUser.class);
    }

    /** Ids of the common contacts of the current user. */
    public synchronized List<String> getAllContactIds() {
        return queryStrings("SELECT contactId FROM " + T_CONTACT + " WHERE loginUserId = ? AND isCommon = '1'",
                new String[]{me()});
    }

    /** Removes the user from the current user's contacts. */
    public synchronized void deleteContact(String contactId) {
        // Deletes only the contact row; the user row, the conversation and the messages stay.
        db.delete(T_CONTACT, "loginUserId = ? AND contactId = ?", new String[]{me(), contactId});
    }

    /** Updates the current user's own row with the given columns. */
    public synchronized void updateUserInfo(ContentValues values) {
        // Changes only an existing row; when the current user has no row in UserInfo, nothing is
        // written.
        db.update(T_USER, values, "userId = ?", new String[]{me()});
    }

    // ------------------------------------------------------------------ departments

    public synchronized void insertOrReplaceDepartment(SGWDepartment department) {
        provider.insertWithOnConflict(T_DEPARTMENT, department, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public synchronized void deleteAllDepartment() {
        // Clears every department; this table is shared by all login users.
        db.delete(T_DEPARTMENT, null, null);
    }

    /** Departments whose name contains the key. */
    public synchronized List<SGWDepartment> getDepartment(String key) {
        // The key is wrapped in % on both sides; any % or _ inside the key still acts as a
        // wildcard.
        return provider.queryList(T_DEPARTMENT, "orgName LIKE ?", new String[]{"%" + key + "%"}, null, null, null, null,
                SGWDepartment.class);
    }

    /** Children of the department (parentId "0" gives the top level). */
    public synchronized List<SGWDepartment> getParentDepartment(String parentId) {
        return provider.queryList(T_DEPARTMENT, "parentId = ?", new String[]{parentId}, null, null, null, null,
                SGWDepartment.class);
    }

    // ------------------------------------------------------------------ groups

    /** Stores the group of the current user with the given status (null = shown, "1" = hidden). */
    public synchronized void saveGroup(SGWGroupChat group, String status) {
        // Replaces the whole row, so the status passed here overwrites the stored one; saving with
        // null shows a hidden group again. Member rows live in GroupMembers and are not touched.
        ContentValues values = new ContentValues();
        values.put("loginUserId", me());
        values.put("jid", group.getJid());
        values.put("name", group.getName());
        values.put("ownerJid", group.getOwnerJid());
        values.put("groupChatHeadURL", group.getGroupChatHeadURL());
        values.put("groupCreateTime", group.getGroupCreateTime());
        values.put("status", status);
        db.insertWithOnConflict(T_GROUP, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public synchronized SGWGroupChat getGroupChat(String groupJid) {
        // Loads the group row, then fills members with the ids of current members only; rows
        // marked MEMBER_LEFT are left out. A group that is not stored returns null without the
        // member query.
        SGWGroupChat group = provider.queryOne(T_GROUP, "loginUserId = ? AND jid = ?", new String[]{me(), groupJid},
                null, null, null, null, SGWGroupChat.class);
        if (group != null) {
            group.setMembers(queryStrings("SELECT userId FROM " + T_GROUP_MEMBER
                    + " WHERE loginUserId = ? AND groupId = ? AND reserver1 IS NULL", new String[]{me(), groupJid}));
        }
        return group;
    }

    /** The groups of the current user that are not hidden. */
    public synchronized List<SGWGroupChat> getGroupList() {
        // status IS NULL is needed because, for a NULL status, status <> '1' evaluates to NULL
        // rather than true, and those groups would be dropped. Newest groups come first.
        return provider.queryList(T_GROUP, "loginUserId = ? AND (status IS NULL OR status <> ?)",
                new String[]{me(), GROUP_HIDDEN}, null, null, "groupCreateTime DESC", null, SGWGroupChat.class);
    }

    /** The groups the user has hidden from the list (status "1"). */
    public synchronized List<SGWGroupChat> getHiddenGroupList() {
        return provider.queryList(T_GROUP, "loginUserId = ? AND status = ?",
                new String[]{me(), GROUP_HIDDEN}, null, null, "groupCreateTime DESC", null, SGWGroupChat.class);
    }

    /** Stored status of the group, null when it has none or is not stored. */
    public synchronized String getGroupStatus(String groupJid) {
        return queryString("SELECT status FROM " + T_GROUP + " WHERE loginUserId = ? AND jid = ?",
                new String[]{me(), groupJid});
    }

    /**
     * Only changes a stored group; no row is created when the group is absent.
     */
    public synchronized void updateGroupStatus(String status, String groupJid) {
        ContentValues values = new ContentValues();
        values.put("status", status);
        db.update(T_GROUP, values, "loginUserId = ? AND jid = ?", new String[]{me(), groupJid});
    }

    public synchronized void updateGroupName(String name, String groupJid) {
        ContentValues values = new ContentValues();
        values.put("name", name);
        db.update(T_GROUP, values, "loginUserId = ? AND jid = ?", new String[]{me(), groupJid});
    }

    /**
     * Returns the number of rows deleted, 0 or 1. Members, conversation and messages of the group
     * stay.
     */
    public synchronized int deleteGroupChat(String groupJid) {
        return db.delete(T_GROUP, "loginUserId = ? AND jid = ?", new String[]{me(), groupJid});
    }

    /**
     * Stores a member row (loginUserId, groupId, userId, userJid, userName, userFontColor); a row
     * of the same member is replaced, which also makes a member who had left a member again.
     */
    public synchronized void saveGroupMembersInfo(ContentValues values) {
        // The unique key (loginUserId, groupId, userId) decides replacement, so values must carry
        // loginUserId themselves; this method does not add me(). reserver1 is not among the
        // expected columns, so the replacing row has it NULL, which is what turns a member who had
        // left back into a current member.
        db.insertWithOnConflict(T_GROUP_MEMBER, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** Current members of the group (userId, userJid, name = group nickname). */
    public synchronized List<SGWUser> getGroupMembers(String groupId) {
        // The reserver1 IS NULL filter leaves out members who have left.
        return provider.rawQueryList(MEMBER_SELECT + "WHERE m.loginUserId = ? AND m.groupId = ? AND m.reserver1 IS NULL",
                new String[]{me(), groupId}, SGWUser.class);
    }

    /** The member of the group, also one who has left; null when unknown. */
    public synchronized SGWUser getGroupMemberInfo(String groupId, String userId) {
        return provider.rawQueryOne(MEMBER_SELECT + "WHERE m.loginUserId = ? AND m.groupId = ? AND m.userId = ? LIMIT 1",
                new String[]{me(), groupId, userId}, SGWUser.class);
    }

    /** The group member as the local address book knows them (full user row); null when unknown there. */
    public synchronized SGWUser getGroupMember(String userId) {
        // Same lookup as getUser, including the current user's remark as remarkName.
        return getUser(userId);
    }

    /**
     * Returns null when there is no member row or the member has no colour stored.
     */
    public synchronized String getGroupMemberFontColor(String groupId, String userId) {
        return queryString("SELECT userFontColor FROM " + T_GROUP_MEMBER
                + " WHERE loginUserId = ? AND groupId = ? AND userId = ?", new String[]{me(), groupId, userId});
    }

    /** Marks the member as having left the group; the row stays for the names of old messages. */
    public synchronized void changeGroupMemberInfo(String groupId, String userId) {
        // Sets the MEMBER_LEFT mark without deleting the row, so the member drops out of
        // getGroupMembers and getGroupChat but remains readable through getGroupMemberInfo.
        ContentValues values = new ContentValues();
        values.put("reserver1", MEMBER_LEFT);
        db.update(T_GROUP_MEMBER, values, "loginUserId = ? AND groupId = ? AND userId = ?",
                new String[]{me(), groupId, userId});
    }

    /** Ids of the members who have left the group. */
    public synchronized List<String> getGroupUserJid(String groupId) {
        return queryStrings("SELECT userId FROM " + T_GROUP_MEMBER
                + " WHERE loginUserId = ? AND groupId = ? AND reserver1 = ?", new String[]{me(), groupId, MEMBER_LEFT});
    }

    /** True when no stored message of the group comes from the user any more. */
    public synchronized boolean getFromJid(String userId, String groupId) {
        // A match in either extGroupMsgFrom or groupMsgFrom counts, and LIMIT 1 stops at the first
        // one. Example: a single old message in the group with groupMsgFrom u3 makes the result
        // false for u3.
        return !exists("SELECT 1 FROM " + T_MESSAGE + " WHERE loginUserId = ? AND chatJid = ?"
                + " AND (extGroupMsgFrom = ? OR groupMsgFrom = ?) LIMIT 1", new String[]{me(), groupId, userId, userId});
    }

    /** Deletes the row of a member who has left the group. */
    public synchronized void deleteGroupMemberByReserver1(String groupId, String userId) {
        // Current members, whose reserver1 is NULL, are never deleted by this method.
        db.delete(T_GROUP_MEMBER, "loginUserId = ? AND groupId = ? AND userId = ? AND reserver1 = ?",
                new String[]{me(), groupId, userId, MEMBER_LEFT});
    }

    public synchronized void deleteGroupMember(String groupId, String userJid) {
        // Matches by userJid and removes the row whether or not the member had left.
        db.delete(T_GROUP_MEMBER, "loginUserId = ? AND groupId = ? AND userJid = ?", new String[]{me(), groupId, userJid});
    }

    public synchronized void ClearGroupMembers(String groupId) {
        // Removes every member row of the group, including rows of members who left.
        db.delete(T_GROUP_MEMBER, "loginUserId = ? AND groupId = ?", new String[]{me(), groupId});
    }

    // ------------------------------------------------------------------ chats (conversations)

    /** Creates the conversation with the JID unless it exists. */
    public synchronized void saveChat(String toJid, SGWMessage.ChatType chatType) {
        // CONFLICT_IGNORE leaves an existing conversation untouched, so its stickTime, remindFlg
        // and createTime survive; createTime is set only when the conversation is first created. A
        // null chat type is stored as NULL.
        ContentValues values = new ContentValues();
        values.put("loginUserId", me());
        values.put("toJID", toJid);
        values.put("chatType", chatType == null ? null : chatType.name());
        values.put("createTime", DateUtil.getNow());
        db.insertWithOnConflict(T_CHAT, null, values, SQLiteDatabase.CONFLICT_IGNORE);
    }

    /** Creates the conversation with an official account unless it exists. */
    public synchronized void saveOAChatOnNotExists(String pubaccount, String oaJid, String pubname, String pubicon) {
        // The name and icon are stored in the receipt columns, so getAllChats shows the account
        // without a user lookup.
        ContentValues values = new ContentValues();
        values.put("loginUserId", me());
        values.put("toJID", oaJid);
        values.put("chatType", SGWMessage.ChatType.PUBLICCHAT.name());
        values.put("createTime", DateUtil.getNow());
        values.put("receiptName", pubname);
        values.put("receiptPortraitUrl", pubicon);
        values.put("pubaccount", pubaccount);
        db.insertWithOnConflict(T_CHAT, null, values, SQLiteDatabase.CONFLICT_IGNORE);
    }

    /** The JID when a conversation with it exists, else null. */
    public synchronized String getChatInfo(String toJid) {
        // Returns the JID read back from the row, or null when the conversation is absent.
        return queryString("SELECT toJID FROM " + T_CHAT + " WHERE loginUserId = ? AND toJID = ?", new String[]{me(), toJid});
    }

    public synchronized int deleteChat(String toJid) {
        // Deletes only the conversation row; its messages and its draft stay.
        return db.delete(T_CHAT, "loginUserId = ? AND toJID = ?", new String[]{me(), toJid});
    }

    /** Deletes the current user's conversations except those with official accounts. */
    public synchronized void deleteAllChatsByUser() {
        // chatType IS NULL keeps chats with no type in the delete, since NULL <> value does not
        // evaluate to true.
        db.delete(T_CHAT, "loginUserId = ? AND (chatType IS NULL OR chatType <> ?)",
                new String[]{me(), SGWMessage.ChatType.PUBLICCHAT.name()});
    }

    public synchronized void deleteAllOAChatsByUser() {
        db.delete(T_CHAT, "loginUserId = ? AND chatType = ?", new String[]{me(), SGWMessage.ChatType.PUBLICCHAT.name()});
    }

    /** Pin time of the conversation, 0 when not pinned. */
    public synchronized long getChatStickTime(String toJid) {
        // stickTime has DEFAULT 0, so an existing conversation gives "0" when unpinned; null means
        // no conversation and also yields 0.
        String time = queryString("SELECT stickTime FROM " + T_CHAT + " WHERE loginUserId = ? AND toJID = ?",
                new String[]{me(), toJid});
        return time == null ? 0 : Long.parseLong(time);
    }

    /**
     * Returns the number of rows updated; it is 0 when there is no such conversation, which is not
     * created.
     */
    public synchronized int updateChatStickTime(String toJid, long stickTime) {
        ContentValues values = new ContentValues();
        values.put("stickTime", stickTime);
        return db.update(T_CHAT, values, "loginUserId = ? AND toJID = ?", new String[]{me(), toJid});
    }

    /**
     * The current user's conversations with last message, unread count, pin time and reminder
     * setting; pinned ones first (latest pin first), then by the time of the last message.
     */
    public synchronized List<SGWConversation> getAllChats() {
        List<SGWConversation> list = new ArrayList<SGWConversation>();
        // Column indexes 0 to 6 follow this select list, and the reads below depend on that order.
        Cursor c = db.rawQuery("SELECT toJID, chatType, stickTime, remindFlg, createTime, receiptName, receiptPortraitUrl"
                + " FROM " + T_CHAT + " WHERE loginUserId = ?", new String[]{me()});
        try {
            while (c.moveToNext()) {
                SGWConversation conv = new SGWConversation();
                String jid = c.getString(0);
                conv.setReceiptJid(jid);
                conv.setChatType(chatTypeOf(c.getString(1)));
                conv.setStickTime(c.getLong(2));
                // A NULL flag, or one equal to Remind.ON's ordinal, counts as ON; anything else
                // counts as OFF. Because the comparison uses the ordinal, reordering Remind's
                // constants changes how stored flags read.
                conv.setRemindFlg(c.isNull(3) || c.getInt(3) == SGWConversation.Remind.ON.ordinal()
                        ? SGWConversation.Remind.ON : SGWConversation.Remind.OFF);
                conv.setReceiptName(c.getString(5));
                conv.setReceiptPortraitUrl(c.getString(6));
                // Group names and heads always come from GroupInfo and override the stored receipt
                // values. When the group is not stored, the receipt columns stay as read.
                if (SGWMessage.ChatType.GROUPCHAT == conv.getChatType()) {
                    SGWGroupChat group = getGroupChat(jid);
                    if (group != null) {
                        conv.setReceiptName(group.getName());
                        conv.setReceiptPortraitUrl(group.getGroupChatHeadURL());
                    }
                } else if (conv.getReceiptName() == null) {
                    SGWUser user = getUser(jid);
                    if (user != null) {
                        conv.setReceiptName(user.getName());
                        conv.setReceiptNickName(user.getRemarkName());
                        conv.setReceiptPortraitUrl(user.getPortraitUrl());
                    }
                }
                // Runs two more queries per conversation, for the last message and the unread
                // count. A conversation without messages takes its createTime as the time to sort
                // by.
                SGWMessage last = getLastMessageByChat(jid);
                conv.setLastMessage(last);
                conv.setLastMessageTime(last != null ? last.getMsgTime() : c.getLong(4));
                conv.setUnreadMessageCount(getUnreadMessageCountByChat(jid));
                list.add(conv);
            }
        } finally {
            c.close();
        }
        // Pinned conversations come first, larger stickTime first; ties, including all unpinned
        // ones at 0, fall back to the newer last message first. Example: (stick 0, time 500),
        // (stick 200, time 100) and (stick 0, time 900) sort as 200/100, then 0/900, then 0/500.
        Collections.sort(list, new Comparator<SGWConversation>() {
            @Override
            public int compare(SGWConversation lhs, SGWConversation rhs) {
                if (lhs.getStickTime() != rhs.getStickTime()) {
                    return lhs.getStickTime() > rhs.getStickTime() ? -1 : 1;
                }
                if (lhs.getLastMessageTime() != rhs.getLastMessageTime()) {
                    return lhs.getLastMessageTime() > rhs.getLastMessageTime() ? -1 : 1;
                }
                return 0;
            }
        });
        return list;
    }

    // ------------------------------------------------------------------ drafts

    public synchronized String getDraftInfo(String toJid) {
        // Returns null when the conversation has no draft.
        return queryString("SELECT draft FROM " + T_DRAFT + " WHERE loginUserId = ? AND toJID = ?", new String[]{me(), toJid});
    }

    /**
     * Replaces any draft of the conversation and stamps draftTime. Returns the new rowid, or -1
     * when the insert fails.
     */
    public synchronized long saveDraftInfo(String toJid, String draft) {
        ContentValues values = new ContentValues();
        values.put("loginUserId", me());
        values.put("toJID", toJid);
        values.put("draft", draft);
        values.put("draftTime", DateUtil.getNow());
        return db.insertWithOnConflict(T_DRAFT, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Only updates an existing draft. Returns the count of rows changed, which is 0 when no draft
     * row exists; none is created.
     */
    public synchronized long updateDraftInfo(String toJid, String draft) {
        ContentValues values = new ContentValues();
        values.put("draft", draft);
        values.put("draftTime", DateUtil.getNow());
        return db.update(T_DRAFT, values, "loginUserId = ? AND toJID = ?", new String[]{me(), toJid});
    }

    public synchronized int deleteDraft(String toJid) {
        return db.delete(T_DRAFT, "loginUserId = ? AND toJID = ?", new String[]{me(), toJid});
    }

    // ------------------------------------------------------------------ messages

    /**
     * Stores (or replaces, same msgId) a message of the current user with its extension. The
     * conversation of a message is its sender, or its receiver when the current user sent it.
     */
    public synchronized void saveMessage(SGWMessage msg) {
        // A message with the same msgId replaces the whole row, so a re-saved message takes its
        // status and file paths from the object, not from the old row.
        db.insertWithOnConflict(T_MESSAGE, null, message2Values(msg), SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** Stores an official-account message (chat type PUBLICCHAT). */
    public synchronized void saveOAMessage(SGWMessage msg) {
        // Stored exactly like saveMessage; the PUBLICCHAT type must already be set on msg.
        saveMessage(msg);
    }

    public synchronized SGWMessage getMessage(String msgId) {
        // queryMessages adds the loginUserId filter, and the limit "1" returns at most one row.
        List<SGWMessage> list = queryMessages("msgId = ?", new String[]{msgId}, null, "1");
        return list.isEmpty() ? null : list.get(0);
    }

    /** All messages of the conversation, oldest first. */
    public synchronized List<SGWMessage> getMessagesByChat(String toJid) {
        // rowid breaks ties between equal msgTime values, so such messages keep the order in which
        // they were stored.
        return queryMessages("chatJid = ?", new String[]{toJid}, "msgTime ASC, rowid ASC", null);
    }

    /** The limit newest messages of the conversation after skipping offset newer ones, oldest first. */
    public synchronized List<SGWMessage> getMessagesByChatWithLimit(String toJid, int limit, int offset) {
        // Reads newest first using SQLite's LIMIT offset,limit form, then reverses the list.
        // Example: with 50 messages, limit 20 and offset 0 give messages 31 to 50; offset 20 gives
        // 11 to 30; both come back oldest first.
        List<SGWMessage> list = queryMessages("chatJid = ?", new String[]{toJid}, "msgTime DESC, rowid DESC",
                offset + "," + limit);
        Collections.reverse(list);
        return list;
    }

    public synchronized SGWMessage getLastMessageByChat(String toJid) {
        // Picks the newest message by msgTime, with rowid breaking ties; returns null for a
        // conversation without messages.
        List<SGWMessage> list = queryMessages("chatJid = ?", new String[]{toJid}, "msgTime DESC, rowid DESC", "1");
        return list.isEmpty() ? null : list.get(0);
    }

    /** File messages of the conversation, oldest first. */
    public synchronized List<SGWMessage> getFileListMessage(String toJid) {
        // Matches on the message type column, not on the extension type.
        return queryMessages("chatJid = ? AND type = ?", new String[]{toJid, SGWMessage.Type.FILE.name()},
                "msgTime ASC, rowid ASC", null);
    }

    /** Number of received messages of the conversation not read yet. */
    public synchronized int getUnreadMessageCountByChat(String toJid) {
        // status has INTEGER affinity, so SQLite compares the text argument as a number. COUNT(*)
        // always returns one row.
        String count = queryString("SELECT COUNT(*) FROM " + T_MESSAGE + " WHERE loginUserId = ? AND chatJid = ? AND status = ?",
                new String[]{me(), toJid, String.valueOf(SGWMessage.Status.SELF_UNREAD.getValue())});
        return count == null ? 0 : Integer.parseInt(count);
    }

    /** Ids of received messages of the conversation that were read but not yet receipted. */
    public synchronized List<String> getNoReceiptMessageIds(String toJid) {
        // msgFrom <> me() drops the current user's own messages; rows with a NULL msgFrom drop out
        // as well.
        return queryStrings("SELECT msgId FROM " + T_MESSAGE + " WHERE loginUserId = ? AND chatJid = ? AND msgFrom <> ?"
                + " AND status = ?", new String[]{me(), toJid, me(), String.valueOf(SGWMessage.Status.SELF_READ.getValue())});
    }

    /**
     * status is dereferenced here, so it must not be null.
     */
    public synchronized void updateMessageStatus(String msgId, SGWMessage.Status status) {
        ContentValues values = new ContentValues();
        values.put("status", status.getValue());
        db.update(T_MESSAGE, values, "loginUserId = ? AND msgId = ?", new String[]{me(), msgId});
    }

    /** Received unread messages of the conversation become read. */
    public synchronized void updateMessageToAllReadByChat(String toJid) {
        // Only SELF_UNREAD rows change; afterwards they appear in getNoReceiptMessageIds while
        // they stay SELF_READ.
        ContentValues values = new ContentValues();
        values.put("status", SGWMessage.Status.SELF_READ.getValue());
        db.update(T_MESSAGE, values, "loginUserId = ? AND chatJid = ? AND status = ?",
                new String[]{me(), toJid, String.valueOf(SGWMessage.Status.SELF_UNREAD.getValue())});
    }

    /** A read receipt from the peer: the current user's sent messages to it become read by the peer. */
    public synchronized void updateMessageToAllSendByChat(String toJid) {
        ContentValues values = new ContentValues();
        values.put("status", SGWMessage.Status.RECEIPT_READ.getValue());
        // Only SEND_SUCCEED messages change; messages still sending or failed keep their status.
        db.update(T_MESSAGE, values, "loginUserId = ? AND chatJid = ? AND msgFrom = ? AND status = ?",
                new String[]{me(), toJid, me(), String.valueOf(SGWMessage.Status.SEND_SUCCEED.getValue())});
    }

    /** Messages still marked as being sent (the app stopped meanwhile) become failed. */
    public synchronized void updateAllMessageStatu() {
        ContentValues values = new ContentValues();
        values.put("status", SGWMessage.Status.SEND_FAILED.getValue());
        // Covers every conversation of the current user at once.
        db.update(T_MESSAGE, values, "loginUserId = ? AND status = ?",
                new String[]{me(), String.valueOf(SGWMessage.Status.SEND_ING.getValue())});
    }

    /** Marks a voice message as listened to. */
    public synchronized void updateAudioMessageListenStatus(String msgId) {
        ContentValues values = new ContentValues();
        // 1 means listened to; the column default 0 means not yet.
        values.put("listenStatus", 1);
        db.update(T_MESSAGE, values, "loginUserId = ? AND msgId = ?", new String[]{me(), msgId});
    }

    /** Marks a voice message (also of an official account) as listened to. */
    public synchronized void updateOAAudioMessageAsListened(String msgId) {
        updateAudioMessageListenStatus(msgId);
    }

    /** Local file of the original picture of an image message. */
    public synchronized void updateImageMessageLocalPath(String msgId, String path) {
        updateMessageFilePath(msgId, path);
    }

    /** Local file of the video of a video message. */
    public synchronized void updateVideoMessageFilePath(String msgId, String path) {
        updateMessageFilePath(msgId, path);
    }

    /**
     * Private and not synchronized; it is reached only from synchronized wrappers, which already
     * hold the lock.
     */
    private void updateMessageFilePath(String msgId, String path) {
        ContentValues values = new ContentValues();
        values.put("filePath", path);
        db.update(T_MESSAGE, values, "loginUserId = ? AND msgId = ?", new String[]{me(), msgId});
    }

    public synchronized int deleteMessage(String msgId) {
        return db.delete(T_MESSAGE, "loginUserId = ? AND msgId = ?", new String[]{me(), msgId});
    }

    public synchronized int deleteAllMessages(String toJid) {
        // The conversation row and its draft stay.
        return db.delete(T_MESSAGE, "loginUserId = ? AND chatJid = ?", new String[]{me(), toJid});
    }

    /** Deletes the current user's messages except those of official accounts. */
    public synchronized void deleteAllMessagesByUser() {
        // chatType IS NULL keeps messages with no chat type in the delete.
        db.delete(T_MESSAGE, "loginUserId = ? AND (chatType IS NULL OR chatType <> ?)",
                new String[]{me(), SGWMessage.ChatType.PUBLICCHAT.name()});
    }

    public synchronized void deleteAllOAMessagesByUser() {
        db.delete(T_MESSAGE, "loginUserId = ? AND chatType = ?", new String[]{me(), SGWMessage.ChatType.PUBLICCHAT.name()});
    }

    /**
     * Flattens a message into one MessageInfo row: first the common fields, then the extension
     * columns picked by the extension's class. Columns that a given type does not use stay NULL or
     * keep their defaults.
     */
    private ContentValues message2Values(SGWMessage msg) {
        ContentValues v = new ContentValues();
        String from = msg.getFrom();
        v.put("loginUserId", me());
        v.put("msgId", msg.getMsgId());
        v.put("chatJid", from != null && !from.equals(me()) ? from : msg.getTo());
        v.put("chatType", msg.getChatType() == null ? null : msg.getChatType().name());
        v.put("type", msg.getType() == null ? null : msg.getType().name());
        v.put("status", msg.getStatus() == null ? null : msg.getStatus().getValue());
        v.put("msgFrom", from);
        v.put("msgTo", msg.getTo());
        v.put("body", msg.getBody());
        v.put("groupMsgFrom", msg.getGroupMsgFrom());
        v.put("msgTime", msg.getMsgTime());
        SGWMessageExtension ext = msg.getExtension();
        // With no extension, extType stays NULL and cursor2Extension returns null when the row is
        // read back.
        if (ext == null) {
            return v;
        }
        v.put("extDetailType", ext.getDetailType());
        v.put("extMessageType", ext.getMessageType());
        v.put("extGroupMsgFrom", ext.getGroupMsgFrom());
        // extType records which branch ran, and cursor2Extension switches on it to rebuild the
        // same class. The first branch that matches wins.
        if (ext instanceof SGWTxtMessageExtension) {
            v.put("extType", SGWMessage.Type.TXT.name());
        } else if (ext instanceof SGWImageMessageExtension) {
            SGWImageMessageExtension e = (SGWImageMessageExtension) ext;
            v.put("extType", SGWMessage.Type.IMAGE.name());
            v.put("thumbUrl", e.getThumbUrl());
            v.put("originUrl", e.getOriginPhotoUrl());
            // Files are stored as absolute paths; path keeps a null file as NULL.
            v.put("thumbPath", path(e.getThumbFile()));
            v.put("filePath", path(e.getImageFile()));
            v.put("imageWidth", e.getImageWidth());
            v.put("imageHeight", e.getImageHeight());
        } else if (ext instanceof SGWAudioMessageExtension) {
            SGWAudioMessageExtension e = (SGWAudioMessageExtension) ext;
            v.put("extType", SGWMessage.Type.AUDIO.name());
            v.put("originUrl", e.getVoiceUrl());
            v.put("filePath", path(e.getAudioFile()));
            v.put("duration", e.getVoiceDuration());
            v.put("listenStatus", e.getAudioListenStatus());
        } else if (ext instanceof SGWVideoMessageExtension) {
            SGWVideoMessageExtension e = (SGWVideoMessageExtension) ext;
            v.put("extType", SGWMessage.Type.VIDEO.name());
            v.put("thumbUrl", e.getVideoThumbUrl());
            v.put("originUrl", e.getVideoUrl());
            v.put("thumbPath", path(e.getVideoThumbFile()));
            v.put("filePath", path(e.getVideoFile()));
        } else if (ext instanceof SGWFileMessageExtension) {
            SGWFileMessageExtension e = (SGWFileMessageExtension) ext;
            v.put("extType", SGWMessage.Type.FILE.name());
            v.put("fileName", e.getFileName());
            // fileSize goes into a REAL column and is read back with getDouble.
            v.put("fileSize", e.getFileSize());
            v.put("docType", e.getDocType());
        } else if (ext instanceof SGWLocationMessageExtension) {
            SGWLocationMessageExtension e = (SGWLocationMessageExtension) ext;
            v.put("extType", SGWMessage.Type.LOCATION.name());
            v.put("locationName", e.getLocationName());
            v.put("thumbUrl", e.getThumbImageUrl());
            v.put("originUrl", e.getImageUrl());
            v.put("thumbPath", path(e.getThumbImageFile()));
            v.put("filePath", path(e.getImageFile()));
        } else if (ext instanceof SGWVCardMessageExtension) {
            SGWVCardMessageExtension e = (SGWVCardMessageExtension) ext;
            v.put("extType", SGWMessage.Type.VCARD.name());
            v.put("vcardName", e.getName());
            v.put("vcardNumber", e.getMainNumber());
        } else if (ext instanceof SGWPublicMessageExtension) {
            v.put("extType", SGWMessage.Type.PUBLIC.name());
            // The public data is stored as JSON and comes back through Gson as a list of string
            // maps.
            v.put("extData", GSON.toJson(((SGWPublicMessageExtension) ext).getData()));
        } else if (ext instanceof SGWGeneralMessageExtension) {
            SGWGeneralMessageExtension e = (SGWGeneralMessageExtension) ext;
            v.put("extType", SGWMessage.Type.GENERAL.name());
            v.put("interfaceName", e.getInterfaceName());
            // A null param is stored as NULL, which cursor2Extension turns back into a null map.
            v.put("extData", e.getParam() == null ? null : GSON.toJson(e.getParam()));
        }
        // An extension of any class not listed above leaves extType NULL, so its message is read
        // back without an extension.
        return v;
    }

    /**
     * Puts the loginUserId condition and me() in front of the caller's selection and arguments, so
     * callers pass only their own part. limit is SQLite text such as "1" or "20,20"; a null
     * orderBy or limit leaves that clause out.
     */
    private List<SGWMessage> queryMessages(String selection, String[] args, String orderBy, String limit) {
        String[] allArgs = new String[args.length + 1];
        allArgs[0] = me();
        System.arraycopy(args, 0, allArgs, 1, args.length);
        List<SGWMessage> list = new ArrayList<SGWMessage>();
        // Null columns means all columns, which cursor2Message needs because it looks every column
        // up by name.
        Cursor c = db.query(T_MESSAGE, null, "loginUserId = ? AND " + selection, allArgs, null, null, orderBy, limit);
        try {
            while (c.moveToNext()) {
                list.add(cursor2Message(c));
            }
        } finally {
            c.close();
        }
        return list;
    }

    /**
     * Reads columns by name, so it needs a full-column cursor such as the one from queryMessages.
     */
    private SGWMessage cursor2Message(Cursor c) {
        SGWMessage msg = new SGWMessage();
        msg.setMsgId(str(c, "msgId"));
        msg.setChatType(chatTypeOf(str(c, "chatType")));
        String type = str(c, "type");
        // valueOf throws IllegalArgumentException for a stored name that is not in the enum.
        msg.setType(type == null ? null : SGWMessage.Type.valueOf(type));
        // A NULL status stays null instead of going through fromValue.
        msg.setStatus(c.isNull(c.getColumnIndex("status")) ? null
                : SGWMessage.Status.fromValue(c.getInt(c.getColumnIndex("status"))));
        msg.setFrom(str(c, "msgFrom"));
        msg.setTo(str(c, "msgTo"));
        msg.setBody(str(c, "body"));
        msg.setGroupMsgFrom(str(c, "groupMsgFrom"));
        msg.setMsgTime(c.getLong(c.getColumnIndex("msgTime")));
        // The common extension fields are copied only when an extension was rebuilt.
        SGWMessageExtension ext = cursor2Extension(c);
        if (ext != null) {
            ext.setDetailType(str(c, "extDetailType"));
            ext.setMessageType(str(c, "extMessageType"));
            ext.setGroupMsgFrom(str(c, "extGroupMsgFrom"));
            msg.addExtension(ext);
        }
        return msg;
    }

    private SGWMessageExtension cursor2Extension(Cursor c) {
        String extType = str(c, "extType");
        if (extType == null) {
            return null;
        }
        switch (SGWMessage.Type.valueOf(extType)) {
            case TXT:
                return new SGWTxtMessageExtension();
            case IMAGE: {
                // Image URLs are passed as thumbnail first, then original.
                SGWImageMessageExtension e = new SGWImageMessageExtension(str(c, "thumbUrl"), str(c, "originUrl"));
                e.setThumbFile(file(str(c, "thumbPath")));
                e.setImageFile(file(str(c, "filePath")));
                e.setImageWidth(c.getInt(c.getColumnIndex("imageWidth")));
                e.setImageHeight(c.getInt(c.getColumnIndex("imageHeight")));
                return e;
            }
            case AUDIO: {
                SGWAudioMessageExtension e = new SGWAudioMessageExtension(str(c, "originUrl"),
                        c.getInt(c.getColumnIndex("duration")));
                e.setAudioFile(file(str(c, "filePath")));
                e.setAudioListenStatus(c.getInt(c.getColumnIndex("listenStatus")));
                return e;
            }
            case VIDEO: {
                // The argument order is the reverse of the image case: video URL first, thumbnail
                // second.
                SGWVideoMessageExtension e = new SGWVideoMessageExtension(str(c, "originUrl"), str(c, "thumbUrl"));
                e.setVideoThumbFile(file(str(c, "thumbPath")));
                e.setVideoFile(file(str(c, "filePath")));
                return e;
            }
            case FILE:
                return new SGWFileMessageExtension(str(c, "fileName"), c.getDouble(c.getColumnIndex("fileSize")),
                        str(c, "docType"));
            case LOCATION: {
                SGWLocationMessageExtension e = new SGWLocationMessageExtension(str(c, "locationName"));
                e.setThumbImageUrl(str(c, "thumbUrl"));
                e.setImageUrl(str(c, "originUrl"));
                e.setThumbImageFile(file(str(c, "thumbPath")));
                e.setImageFile(file(str(c, "filePath")));
                return e;
            }
            case VCARD:
                return new SGWVCardMessageExtension(str(c, "vcardName"), str(c, "vcardNumber"));
            case PUBLIC: {
                // A NULL extData reaches Gson as null, which yields a null list.
                List<Map<String, String>> data = GSON.fromJson(str(c, "extData"),
                        new TypeToken<List<Map<String, String>>>() {
                        }.getType());
                return new SGWPublicMessageExtension(data);
            }
            case GENERAL: {
                String param = str(c, "extData");
                Map<String, Object> map = param == null ? null : GSON.<Map<String, Object>>fromJson(param,
                        new TypeToken<Map<String, Object>>() {
                        }.getType());
                return new SGWGeneralMessageExtension(str(c, "interfaceName"), map);
            }
            // Any other type has no stored extension columns and returns null, so its message
            // carries no extension.
            default:
                return null;
        }
    }

    /**
     * Null stays null; an unknown name makes valueOf throw.
     */
    private static SGWMessage.ChatType chatTypeOf(String name) {
        return name == null ? null : SGWMessage.ChatType.valueOf(name);
    }

    /**
     * path and file round-trip paths through File.getAbsolutePath, passing null through unchanged.
     */
    private static String path(File file) {
        return file == null ? null : file.getAbsolutePath();
    }

    private static File file(String path) {
        return path == null ? null : new File(path);
    }

    // ------------------------------------------------------------------ official accounts

    /** Stores the account info of the current user (replacing the same account). */
    public synchronized void saveOAInfo(SGWOfficialAccountInfo info) {
        // Sets loginUserId on the caller's bean before writing, so the row is filed under the
        // current user; the key (loginUserId, pubaccount) decides replacement.
        info.setLoginUserId(me());
        provider.insertWithOnConflict(T_OA, info, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** The account with the given IM id (pubjid); null when unknown. */
    public synchronized SGWOfficialAccountInfo getOAInfo(String oaJid) {
        // Looked up by pubjid, not by the key column pubaccount.
        return provider.queryOne(T_OA, "loginUserId = ? AND pubjid = ?", new String[]{me(), oaJid}, null, null, null,
                null, SGWOfficialAccountInfo.class);
    }

    public synchronized void clearOAInfo() {
        // Clears only OAInfo; followed accounts in PublicInfo and all messages stay.
        db.delete(T_OA, "loginUserId = ?", new String[]{me()});
    }

    /** Clears the messages of the account. */
    public synchronized void deleteOAInfo(String pubaccount) {
        // Looks up the jid first in OAInfo, then in PublicInfo; if neither has it, nothing is
        // deleted. Only the PUBLICCHAT messages of that jid go, while the account rows and the
        // conversation stay.
        String jid = queryString("SELECT pubjid FROM " + T_OA + " WHERE loginUserId = ? AND pubaccount = ?",
                new String[]{me(), pubaccount});
        if (jid == null) {
            jid = queryString("SELECT pubjid FROM " + T_PUBLIC + " WHERE loginUserId = ? AND pubaccount = ?",
                    new String[]{me(), pubaccount});
        }
        if (jid != null) {
            db.delete(T_MESSAGE, "loginUserId = ? AND chatJid = ? AND chatType = ?",
                    new String[]{me(), jid, SGWMessage.ChatType.PUBLICCHAT.name()});
        }
    }

    /** Stores the followed account of the current user (replacing the same account). */
    public synchronized void insertOrReplacePublic(SGWOfficialAccountInfo info) {
        // Like saveOAInfo, it sets loginUserId on the caller's bean first.
        info.setLoginUserId(me());
        provider.insertWithOnConflict(T_PUBLIC, info, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public synchronized List<SGWOfficialAccountInfo> getAllPublic() {
        return provider.queryList(T_PUBLIC, "loginUserId = ?", new String[]{me()}, null, null, null, null,
                SGWOfficialAccountInfo.class);
    }

    // ------------------------------------------------------------------ black lists

    /** Stores a user the current user blocked; keys userId, name, portraitUrl. */
    public synchronized void saveMyBackInfo(Map<String, String> info) {
        // Missing map keys are stored as NULL, and the same userId replaces the earlier row.
        ContentValues values = new ContentValues();
        values.put("loginUserId", me());
        values.put("userId", info.get("userId"));
        values.put("name", info.get("name"));
        values.put("portraitUrl", info.get("portraitUrl"));
        db.insertWithOnConflict(T_MY_BLACK, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** The blocked user as a map (userId, name, portraitUrl); empty when not blocked. */
    public synchronized Map<String, String> getMyBackInfo(String userId) {
        List<Map<String, String>> list = queryMaps("SELECT userId, name, portraitUrl FROM " + T_MY_BLACK
                + " WHERE loginUserId = ? AND userId = ?", new String[]{me(), userId});
        return list.isEmpty() ? new HashMap<String, String>() : list.get(0);
    }

    public synchronized List<Map<String, String>> getAllMyBackInfo() {
        return queryMaps("SELECT userId, name, portraitUrl FROM " + T_MY_BLACK + " WHERE loginUserId = ?",
                new String[]{me()});
    }

    public synchronized void deleteMyBackInfo(String userId) {
        db.delete(T_MY_BLACK, "loginUserId = ? AND userId = ?", new String[]{me(), userId});
    }

    /** Stores a user who blocked the current user. */
    public synchronized void saveOtherBlackInfo(String userId) {
        ContentValues values = new ContentValues();
        values.put("loginUserId", me());
        values.put("userId", userId);
        // IGNORE keeps a single row per user, however often the block is reported.
        db.insertWithOnConflict(T_OTHER_BLACK, null, values, SQLiteDatabase.CONFLICT_IGNORE);
    }

    /** True when the user blocked the current user. */
    public synchronized boolean getOtherBlackInfo(String userId) {
        return exists("SELECT 1 FROM " + T_OTHER_BLACK + " WHERE loginUserId = ? AND userId = ?", new String[]{me(), userId});
    }

    public synchronized void deleteOtherBlackInfo(String userId) {
        db.delete(T_OTHER_BLACK, "loginUserId = ? AND userId = ?", new String[]{me(), userId});
    }

    // ------------------------------------------------------------------ home columns and banners

    /** Stores a home column; keys columnName, order, sizeType. */
    public synchronized void saveColumnInfo(Map<String, String> column) {
        // The map key "order" goes into columnOrder because ORDER is an SQL keyword.
        ContentValues values = new ContentValues();
        values.put("columnName", column.get("columnName"));
        values.put("columnOrder", column.get("order"));
        values.put("sizeType", column.get("sizeType"));
        // A plain insert with no key, so saving the same column twice gives two rows until
        // deleteColumnInfo clears the table.
        db.insert(T_COLUMN, null, values);
    }

    /** The home columns (keys columnName, order, sizeType) in column order. */
    public synchronized List<Map<String, String>> getColumnInfo() {
        // Renames columnOrder back to "order" (quoted, since it is a keyword) and sorts
        // numerically. Example: orders "1", "10", "2" sort as 1, 2, 10 rather than the text order
        // 1, 10, 2. Text that is not a number casts to 0 and sorts first.
        return queryMaps("SELECT columnName, columnOrder AS \"order\", sizeType FROM " + T_COLUMN
                + " ORDER BY CAST(columnOrder AS INTEGER)", null);
    }

    public synchronized void deleteColumnInfo() {
        db.delete(T_COLUMN, null, null);
    }

    /**
     * Stores a tile of a home column; keys columnId, orderBy, type, publicId, hasNew, title,
     * advertHref, picPath (local file or "").
     */
    public synchronized void saveColumnImage(Map<String, String> image) {
        // map2Values copies only the listed keys: extra keys are ignored and missing ones are
        // stored as NULL. There is no key, so duplicates accumulate until deleteColumnImage.
        db.insert(T_COLUMN_IMAGE, null, map2Values(image, "columnId", "orderBy", "type", "publicId", "hasNew", "title",
                "advertHref", "picPath"));
    }

    /** The tiles of the column with the given order, sorted by orderBy. */
    public synchronized List<Map<String, String>> getColumnImage(String columnId) {
        // Sorted numerically, the same way as getColumnInfo.
        return queryMaps("SELECT columnId, orderBy, type, publicId, hasNew, title, advertHref, picPath FROM "
                + T_COLUMN_IMAGE + " WHERE columnId = ? ORDER BY CAST(orderBy AS INTEGER)", new String[]{columnId});
    }

    public synchronized void deleteColumnImage() {
        db.delete(T_COLUMN_IMAGE, null, null);
    }

    /** Stores a home banner; keys orderBy, advertHref, picPath (local file or ""). */
    public synchronized void saveImage(Map<String, String> image) {
        // A plain insert with no key; deleteImage clears all banners.
        db.insert(T_BANNER, null, map2Values(image, "orderBy", "advertHref", "picPath"));
    }

    /** The home banners (keys orderBy, advertHref, picPath) sorted by orderBy. */
    public synchronized List<Map<String, String>> getImage() {
        return queryMaps("SELECT orderBy, advertHref, picPath FROM " + T_BANNER + " ORDER BY CAST(orderBy AS INTEGER)", null);
    }

    public synchronized void deleteImage() {
        db.delete(T_BANNER, null, null);
    }

    // ------------------------------------------------------------------ mailbox

    /** Stores the current user's bound mailbox (one per user). */
    public synchronized void saveEmailInformation(String account, String password, String sendingServer,
                                                  String acceptServer, String isSynchronization) {
        // loginUserId is the primary key, so REPLACE keeps one mailbox row per user.
        ContentValues values = emailValues(account, password, sendingServer, acceptServer, isSynchronization);
        values.put("loginUserId", me());
        db.insertWithOnConflict(T_EMAIL, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** Replaces the settings of the current user's mailbox. */
    public synchronized void updateEmailInfo(String account, String password, String sendingServer, String acceptServer,
                                             String isSynchronization) {
        // Only changes an existing row; no mailbox is created here.
        db.update(T_EMAIL, emailValues(account, password, sendingServer, acceptServer, isSynchronization),
                "loginUserId = ?", new String[]{me()});
    }

    /** Sets isSynchronization of the current user's mailbox. */
    public synchronized void updateEmailInformation(int isSynchronization) {
        ContentValues values = new ContentValues();
        // Stored as text in the TEXT column, e.g. 1 becomes "1".
        values.put("isSynchronization", String.valueOf(isSynchronization));
        db.update(T_EMAIL, values, "loginUserId = ?", new String[]{me()});
    }

    public synchronized void updateEmailInformationPwd(String password) {
        ContentValues values = new ContentValues();
        values.put("password", password);
        db.update(T_EMAIL, values, "loginUserId = ?", new String[]{me()});
    }

    /** The current user's mailbox; an empty SGWEmail (null account) when none is bound. */
    public synchronized SGWEmail getEmailInformation() {
        SGWEmail email = provider.queryOne(T_EMAIL, "loginUserId = ?", new String[]{me()}, null, null, null, null,
                SGWEmail.class);
        return email == null ? new SGWEmail() : email;
    }

    public synchronized void deleteEmailInformation(String account) {
        // Deletes only when both the current user and the account match.
        db.delete(T_EMAIL, "loginUserId = ? AND account = ?", new String[]{me(), account});
    }

    private static ContentValues emailValues(String account, String password, String sendingServer, String acceptServer,
                                             String isSynchronization) {
        ContentValues values = new ContentValues();
        values.put("account", account);
        values.put("password", password);
        values.put("sendingServer", sendingServer);
        values.put("acceptServer", acceptServer);
        values.put("isSynchronization", isSynchronization);
        return values;
    }

    /** Stores a fetched mail; a mail already stored is kept as it is (read or deleted state included). */
    public synchronized void saveEmailMessage(SGWEmailMessage message) {
        // IGNORE keys on (account, messageId), so a fetched copy never overwrites the local state
        // or isnew flag.
        provider.insertWithOnConflict(T_EMAIL_MESSAGE, message, SQLiteDatabase.CONFLICT_IGNORE);
    }

    /** Mails of the current user's mailbox not deleted, newest first. */
    public synchronized List<SGWEmailMessage> getEmailMessagesByWithLimit(int limit, int offset) {
        // The account comes from getEmailInformation; String.valueOf turns a null account into the
        // text "null". LIMIT offset,limit works as in getMessagesByChatWithLimit. Example: limit
        // 10 and offset 10 give the 11th to 20th newest mails.
        return provider.queryList(T_EMAIL_MESSAGE, "account = ? AND state = 0",
                new String[]{String.valueOf(getEmailInformation().getAccount())}, null, null, "sendTimeMil DESC",
                offset + "," + limit, SGWEmailMessage.class);
    }

    public synchronized int getEmailMessageLength() {
        // Counts the same rows that getEmailMessagesByWithLimit pages through; COUNT(*) always
        // returns one row.
        String count = queryString("SELECT COUNT(*) FROM " + T_EMAIL_MESSAGE + " WHERE account = ? AND state = 0",
                new String[]{String.valueOf(getEmailInformation().getAccount())});
        return count == null ? 0 : Integer.parseInt(count);
    }

    /** Ids of every stored mail of the current user's mailbox, deleted ones included. */
    public synchronized List<String> getEmailMessageIds() {
        List<String> ids = new ArrayList<String>();
        // There is no state filter here, so mails marked deleted are listed too.
        Cursor c = db.rawQuery("SELECT messageId FROM " + T_EMAIL_MESSAGE + " WHERE account = ?",
                new String[]{String.valueOf(getEmailInformation().getAccount())});
        try {
            while (c.moveToNext()) {
                ids.add(c.getString(0));
            }
        } finally {
            c.close();
        }
        return ids;
    }

    public synchronized SGWEmailMessage getEmailMsgByIdAct(String account, String messageId) {
        // Not scoped to the login user; account and messageId form the key.
        return provider.queryOne(T_EMAIL_MESSAGE, "account = ? AND messageId = ?", new String[]{account, messageId}, null,
                null, null, null, SGWEmailMessage.class);
    }

    /** read 1 marks the mail read, 0 marks it new again. */
    public synchronized void updateEmailRead(String account, String messageId, int read) {
        ContentValues values = new ContentValues();
        // Any read value other than 1 sets isnew to 1. Example: read 2 marks the mail new.
        values.put("isnew", read == 1 ? 0 : 1);
        db.update(T_EMAIL_MESSAGE, values, "account = ? AND messageId = ?", new String[]{account, messageId});
    }

    /** Marks the mail deleted; the row stays so the mail is not fetched again. */
    public synchronized void updateEmailMessgeState(String account, String messageId) {
        ContentValues values = new ContentValues();
        // state 1 hides the mail from getEmailMessagesByWithLimit and getEmailMessageLength, but
        // not from getEmailMessageIds.
        values.put("state", 1);
        db.update(T_EMAIL_MESSAGE, values, "account = ? AND messageId = ?", new String[]{account, messageId});
    }

    /** Marks every mail of the account deleted. */
    public synchronized void updateEmailMessgaeAllState(String account) {
        ContentValues values = new ContentValues();
        values.put("state", 1);
        db.update(T_EMAIL_MESSAGE, values, "account = ?", new String[]{account});
    }

    /** Removes the mails of the account and their attachment records. */
    public synchronized void deleteAllEmailMessage(String account) {
        // Attachments go first because their subquery finds them through the mail rows deleted
        // next; in the other order the subquery would match nothing and the attachment rows would
        // remain.
        db.delete(T_EMAIL_ATTACH, "messageId IN (SELECT messageId FROM " + T_EMAIL_MESSAGE + " WHERE account = ?)",
                new String[]{account});
        db.delete(T_EMAIL_MESSAGE, "account = ?", new String[]{account});
    }

    public synchronized void saveEmailAttachments(EmailAttachInfo attach) {
        // A plain insert with no key, so saving an attachment twice stores two rows.
        provider.insert(T_EMAIL_ATTACH, attach);
    }

    public synchronized List<EmailAttachInfo> getEmailAttachsByMsgId(String messageId) {
        // rowid order returns attachments in the order they were saved.
        return provider.queryList(T_EMAIL_ATTACH, "messageId = ?", new String[]{messageId}, null, null, "rowid", null,
                EmailAttachInfo.class);
    }

    public synchronized void saveEmailContact(String email, String name) {
        ContentValues values = new ContentValues();
        values.put("loginUserId", me());
        values.put("email", email);
        values.put("name", name);
        // One row per address per user; saving an address again replaces its name.
        db.insertWithOnConflict(T_EMAIL_CONTACT, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public synchronized void saveEmailContactBatch(Map<String, String> contacts) {
        // One transaction for the batch, so either all contacts are written or none are when an
        // exception skips setTransactionSuccessful. The lock taken by saveEmailContact is the one
        // this method already holds.
        db.beginTransaction();
        try {
            for (Map.Entry<String, String> e : contacts.entrySet()) {
                saveEmailContact(e.getKey(), e.getValue());
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public synchronized void deleteEmailContact(String email) {
        db.delete(T_EMAIL_CONTACT, "loginUserId = ? AND email = ?", new String[]{me(), email});
    }

    /** The current user's mail contacts, address to name. */
    public synchronized Map<String, String> getCurUserAllContacts() {
        Map<String, String> contacts = new HashMap<String, String>();
        Cursor c = db.rawQuery("SELECT email, name FROM " + T_EMAIL_CONTACT + " WHERE loginUserId = ?", new String[]{me()});
        try {
            while (c.moveToNext()) {
                contacts.put(c.getString(0), c.getString(1));
            }
        } finally {
            c.close();
        }
        return contacts;
    }

    // ------------------------------------------------------------------ photos picked for a form

    public static void savePhotoInfo(String loanId, String picturePath, String pictureName, String createTime) {
        // Static, so it takes the singleton's monitor explicitly, the same one the synchronized
        // methods use.
        Photo photo = new Photo();
        photo.setLoanID(loanId);
        photo.setPicturePath(picturePath);
        photo.setPicturename(pictureName);
        photo.setCreatTime(createTime);
        SGWChatDB instance = getInstance();
        synchronized (instance) {
            instance.provider.insert(T_PHOTO, photo);
        }
    }

    public static List<Photo> getAllPhotoInformation(String loanId) {
        SGWChatDB instance = getInstance();
        synchronized (instance) {
            // rowid order returns the photos in the order they were saved.
            return instance.provider.queryList(T_PHOTO, "loanID = ?", new String[]{loanId}, null, null, "rowid", null,
                    Photo.class);
        }
    }

    public static void deletePhotoInfo(String picturePath) {
        SGWChatDB instance = getInstance();
        synchronized (instance) {
            // Deletes by path across every loan.
            instance.db.delete(T_PHOTO, "picturePath = ?", new String[]{picturePath});
        }
    }

    public static void deleteAllPhotoInfo(String loanId) {
        SGWChatDB instance = getInstance();
        synchronized (instance) {
            instance.db.delete(T_PHOTO, "loanID = ?", new String[]{loanId});
        }
    }

    // ------------------------------------------------------------------ multi-thread downloads

    /**
     * Records the progress of a download thread. Threads are numbered in the order they are saved
     * for the file, which is their block index in DownloadService.
     */
    public synchronized void saveDownloading(MultiThreadDownload thread, String filePath) {
        // threadId is the thread's position from threadIndex. REPLACE on (filePath, threadId)
        // keeps one row per thread.
        ContentValues values = new ContentValues();
        values.put("filePath", filePath);
        values.put("threadId", threadIndex(thread, filePath));
        values.put("downLength", thread.currentDownloadSize);
        db.insertWithOnConflict(T_DOWNLOAD, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public synchronized void updateDownloading(MultiThreadDownload thread, String filePath) {
        ContentValues values = new ContentValues();
        values.put("downLength", thread.currentDownloadSize);
        // Resolves the same index as saveDownloading. A thread not seen before is appended and
        // gets a new index, and when no row exists for it nothing is written.
        db.update(T_DOWNLOAD, values, "filePath = ? AND threadId = ?",
                new String[]{filePath, String.valueOf(threadIndex(thread, filePath))});
    }

    /** Saved progress of the file's download, thread id to downloaded bytes. */
    public synchronized Map<Integer, Integer> getDownloadedLength(String filePath) {
        // Keys are the saved thread indexes; the map is empty when nothing was saved for the file.
        Map<Integer, Integer> lengths = new HashMap<Integer, Integer>();
        Cursor c = db.rawQuery("SELECT threadId, downLength FROM " + T_DOWNLOAD + " WHERE filePath = ?", new String[]{filePath});
        try {
            while (c.moveToNext()) {
                lengths.put(c.getInt(0), c.getInt(1));
            }
        } finally {
            c.close();
        }
        return lengths;
    }

    public synchronized void deleteDownloading(String filePath) {
        // Also drops the in-memory thread list, so the next download of that path numbers its
        // threads from 0 again.
        db.delete(T_DOWNLOAD, "filePath = ?", new String[]{filePath});
        downloadThreads.remove(filePath);
    }

    /**
     * Numbers a file's threads by first appearance, found with List.indexOf, which uses equals.
     * The list lives only in memory, so after a process restart the first thread saved for a file
     * is index 0 again. Example: threads A and B saved in that order get 0 and 1, and A again
     * gives 0.
     */
    private int threadIndex(MultiThreadDownload thread, String filePath) {
        List<MultiThreadDownload> threads = downloadThreads.get(filePath);
        if (threads == null) {
            threads = new ArrayList<MultiThreadDownload>();
            downloadThreads.put(filePath, threads);
        }
        int index = threads.indexOf(thread);
        if (index < 0) {
            threads.add(thread);
            index = threads.size() - 1;
        }
        return index;
    }

    // ------------------------------------------------------------------ helpers

    private String queryString(String sql, String[] args) {
        // Returns the first column of the first row as text, or null when there is no row or the
        // value is NULL.
        Cursor c = db.rawQuery(sql, args);
        try {
            return c.moveToFirst() ? c.getString(0) : null;
        } finally {
            c.close();
        }
    }

    /**
     * Collects the first column of every row as text, in cursor order.
     */
    private List<String> queryStrings(String sql, String[] args) {
        List<String> list = new ArrayList<String>();
        Cursor c = db.rawQuery(sql, args);
        try {
            while (c.moveToNext()) {
                list.add(c.getString(0));
            }
        } finally {
            c.close();
        }
        return list;
    }

    /**
     * True when the query returns at least one row.
     */
    private boolean exists(String sql, String[] args) {
        Cursor c = db.rawQuery(sql, args);
        try {
            return c.moveToFirst();
        } finally {
            c.close();
        }
    }

    /** Rows as maps of column name to text. */
    private List<Map<String, String>> queryMaps(String sql, String[] args) {
        // Column names come from the cursor, so SELECT aliases become the map keys, and every
        // value is read as text, numbers included. args may be null for queries without
        // placeholders.
        List<Map<String, String>> list = new ArrayList<Map<String, String>>();
        Cursor c = db.rawQuery(sql, args);
        try {
            String[] names = c.getColumnNames();
            while (c.moveToNext()) {
                Map<String, String> map = new HashMap<String, String>();
                for (int i = 0; i < names.length; i++) {
                    map.put(names[i], c.getString(i));
                }
                list.add(map);
            }
        } finally {
            c.close();
        }
        return list;
    }

    /**
     * A key missing from the map puts NULL into its column.
     */
    private static ContentValues map2Values(Map<String, String> map, String... keys) {
        ContentValues values = new ContentValues();
        for (String key : keys) {
            values.put(key, map.get(key));
        }
        return values;
    }

    /**
     * The column must be in the cursor; getColumnIndex returns -1 for a name it lacks.
     */
    private static String str(Cursor c, String column) {
        return c.getString(c.getColumnIndex(column));
    }

    /**
     * Example: 3 gives "?,?,?" and 0 gives "".
     */
    private static String placeholders(int count) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < count; i++) {
            sb.append(i == 0 ? "?" : ",?");
        }
        return sb.toString();
    }
}
