// Part of the stand-in back end (server.StubServer): its data, seeded from data.json, plus login sessions and uploads.
package server;

import com.google.gson.Gson;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/** All state; every access is made while holding the Data monitor. */
final class Data {

    static class Company {
        String comId;
        String name;
    }

    static class Dept {
        String orgId;
        String orgName;
        String parentId = "0";
        String sort = "";
    }

    static class User {
        String userId;
        String loginId;
        String password;
        String name;
        String sex = "";
        String workNo = "";
        String orgId = "";
        String positionName = "";
        String positionLevel = "";
        String mobilephone1 = "";
        String mobilephone2 = "";
        String mobilephone3 = "";
        String telephone = "";
        String email = "";
        String address = "";
        String signName = "";
        String isOwner = "0";
        String isOpenOwnerPrivate = "1";
        String isForcePubInfo = "0";
        String isForceViewPrivate = "0";
        String isInitialPwd = "0";
        String isSysBlackName = "0";
        String portraitUrl = "";
        String portraitTime = "";
        String timestamp = "";
        String bundEmail = "";
        String bundEmailPopSvr = "";
        String bundEmailSmtpSvr = "";
        /** Users this user has blocked. */
        List<String> blackList = new ArrayList<String>();
        /** Frequent contacts (the app keeps them locally; seeds for tests). */
        List<String> frequentContacts = new ArrayList<String>();
    }

    /** An IM discussion; web == true once the web side knows it as a group (E19, until E20). */
    static class Group {
        String groupId;
        String name = "";
        String creatorId;
        String headPic = "";
        String headPicTime = "";
        String createTime;
        boolean web = true;
        List<String> members = new ArrayList<String>();
        /** Everyone who was ever a member. */
        List<String> former = new ArrayList<String>();
    }

    static class OfficialAccount {
        String pubaccount;
        String pubname;
        String pubabstract = "";
        String pubicon = "";
        String pubiconTime = "";
        String isforced = "0";
        /** The account's menu (JSON text); sent Base64-encoded. */
        String pubmenu = "";
        List<String> followers = new ArrayList<String>();
    }

    static class Banner {
        String picPath = "";
        String advertHref = "";
        String orderBy = "";
    }

    static class Element {
        String type = "1";
        String picPath = "";
        String advertHref = "";
        String orderBy = "";
        String publicId = "";
        String hasNew = "0";
        String title = "";
    }

    static class Column {
        String order;
        String columnName;
        String sizeType = "1";
        /** "1": only for area administrators (isOwner "1"). */
        String ownerOnly = "0";
        List<Element> element = new ArrayList<Element>();
    }

    static class Version {
        String versionName;
        String versionNo;
        /** Clients below this version must upgrade. */
        String minVersionNo = "0";
        String packageUrl = "";
        String annotation = "";
    }

    Company company;
    List<Dept> departments = new ArrayList<Dept>();
    String departmentsTimestamp = "";
    List<User> users = new ArrayList<User>();
    List<Group> groups = new ArrayList<Group>();
    List<OfficialAccount> officialAccounts = new ArrayList<OfficialAccount>();
    List<Banner> banners = new ArrayList<Banner>();
    String bannersTimestamp = "";
    List<Column> columns = new ArrayList<Column>();
    String columnsTimestamp = "";
    List<String> guidePictures = new ArrayList<String>();
    Version version;

    /** web token -> user id */
    transient Map<String, String> tokens = new HashMap<String, String>();
    /** IM token -> user id */
    transient Map<String, String> imTokens = new HashMap<String, String>();
    /** web token -> the IM token issued with it */
    transient Map<String, String> imTokenOfToken = new HashMap<String, String>();
    /** user id -> latest web token / IM token */
    transient Map<String, String> lastToken = new HashMap<String, String>();
    transient Map<String, String> lastImToken = new HashMap<String, String>();
    /** uploaded files by request path */
    transient Map<String, byte[]> uploads = new HashMap<String, byte[]>();

    static Data load(File file) throws IOException {
        Reader in = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8);
        try {
            Data d = new Gson().fromJson(in, Data.class);
            d.tokens = new HashMap<String, String>();
            d.imTokens = new HashMap<String, String>();
            d.imTokenOfToken = new HashMap<String, String>();
            d.lastToken = new HashMap<String, String>();
            d.lastImToken = new HashMap<String, String>();
            d.uploads = new HashMap<String, byte[]>();
            for (Group g : d.groups) {
                for (String m : g.members) {
                    if (!g.former.contains(m)) {
                        g.former.add(m);
                    }
                }
            }
            return d;
        } finally {
            in.close();
        }
    }

    User user(String userId) {
        for (User u : users) {
            if (u.userId.equals(userId)) {
                return u;
            }
        }
        return null;
    }

    User userByLogin(String loginId) {
        for (User u : users) {
            if (u.loginId.equals(loginId)) {
                return u;
            }
        }
        return null;
    }

    /** Adds a new account under the next free user id (u1001, u1002 ...). */
    void addUser(User u) {
        int max = 1000;
        for (User other : users) {
            try {
                max = Math.max(max, Integer.parseInt(other.userId.substring(1)));
            } catch (RuntimeException e) {
                // an id outside the uNNNN scheme
            }
        }
        u.userId = "u" + (max + 1);
        u.timestamp = now();
        users.add(u);
    }

    Dept dept(String orgId) {
        for (Dept d : departments) {
            if (d.orgId.equals(orgId)) {
                return d;
            }
        }
        return null;
    }

    String deptName(User u) {
        Dept d = dept(u.orgId);
        return d == null ? "" : d.orgName;
    }

    Group group(String groupId) {
        for (Group g : groups) {
            if (g.groupId.equals(groupId)) {
                return g;
            }
        }
        return null;
    }

    OfficialAccount account(String pubaccount) {
        for (OfficialAccount a : officialAccounts) {
            if (a.pubaccount.equals(pubaccount)) {
                return a;
            }
        }
        return null;
    }

    /** Opens a session for the user: returns {token, imToken}. */
    String[] newSession(String userId) {
        String token = "T" + newId();
        String imToken = "IM" + newId();
        tokens.put(token, userId);
        imTokens.put(imToken, userId);
        imTokenOfToken.put(token, imToken);
        lastToken.put(userId, token);
        lastImToken.put(userId, imToken);
        return new String[] {token, imToken};
    }

    /** Ends the session of a web token and its IM token. */
    void endSession(String token) {
        String userId = tokens.remove(token);
        String imToken = imTokenOfToken.remove(token);
        if (imToken != null) {
            imTokens.remove(imToken);
        }
        if (userId != null && token.equals(lastToken.get(userId))) {
            lastToken.remove(userId);
            lastImToken.remove(userId);
        }
    }

    /** The user of a web token, or null. */
    User userOfToken(String token) {
        String id = token == null ? null : tokens.get(token);
        return id == null ? null : user(id);
    }

    /** The user id of an IM token, or null. */
    String userOfImToken(String imToken) {
        return imToken == null ? null : imTokens.get(imToken);
    }

    static String newId() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    /** The current time as yyyyMMddHHmmss. */
    static String now() {
        return new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
    }

    /** True when a yyyyMMddHHmmss (or shorter digits) value is at or after another one. */
    static boolean notOlder(String have, String current) {
        if (have == null || have.isEmpty() || current == null || current.isEmpty()) {
            return false;
        }
        return have.length() == current.length() && have.compareTo(current) >= 0;
    }
}
