// Part of the stand-in back end (server.StubServer): the web, file and public-account server endpoints.
package server;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** SGW-layer endpoints (resultCode convention) and raw file downloads; runs holding the Data monitor. */
final class WebApi {

    static final String OK = "0";
    static final String PARAM_ERROR = "1001002";
    static final String WRONG_PASSWORD = "1001003";
    static final String NO_USER = "1001004";
    static final String NO_DATA = "1001006";
    static final String OLD_PASSWORD_WRONG = "1001009";
    static final String RELOGIN = "1001010";
    static final String NEW_VERSION = "1003001";
    static final String LATEST_VERSION = "1003002";

    private final StubServer server;
    private final Data data;

    WebApi(StubServer server) {
        this.server = server;
        this.data = server.data;
    }

    /** Endpoint handler that needs the user of the request's token. */
    private interface UserHandler {
        Object handle(Req q, Data.User me) throws Exception;
    }

    private void user(Map<String, StubServer.Handler> r, String path, final UserHandler h) {
        r.put(path, q -> {
            Data.User me = data.userOfToken(q.get("token"));
            return me == null ? StubServer.code(RELOGIN) : h.handle(q, me);
        });
    }

    void register(Map<String, StubServer.Handler> r) {
        // §1.1 login and account
        r.put("/xzhweb/interface/login", this::login);
        user(r, "/xzhweb/interface/logout", (q, me) -> {
            data.endSession(q.get("token"));
            return StubServer.code(OK);
        });
        user(r, "/xzhweb/interface/modPaswd", (q, me) -> modPassword(q, me));
        user(r, "/xzhweb/interface/modUserInfo", (q, me) -> modUserInfo(q, me));
        user(r, "/xzhweb/getUserInfoList", (q, me) -> userInfoList(q));
        user(r, "/xzhweb/interface/setPrivate", (q, me) -> setPrivate(q, me));
        // §1.2 contacts, departments, black list, portraits
        user(r, "/xzhweb/interface/queryDepartments", (q, me) -> departments(q));
        user(r, "/xzhweb/interface/addressListByOrgId", (q, me) -> addressListByOrgId(q));
        user(r, "/xzhweb/interface/addressList", (q, me) -> addressSearch(q));
        user(r, "/xzhweb/interface/getBlackNameList", (q, me) -> blackLists(me));
        user(r, "/xzhweb/interface/opBlackNameList", (q, me) -> opBlackList(q, me));
        r.put("/headerManager.do", q -> {
            Data.User me = data.userOfToken(q.get("token"));
            if (me == null) {
                return StubServer.code(RELOGIN);
            }
            String method = q.get("method", "");
            if ("getUsersHeadInfo".equals(method)) {
                return portraitInfo(q);
            } else if ("setHead".equals(method)) {
                return setPortrait(q, me);
            }
            return StubServer.code(PARAM_ERROR);
        });
        // §1.3 groups
        user(r, "/xzhweb/interface/createGroup", (q, me) -> createGroup(q, me));
        user(r, "/xzhweb/interface/delGroup", (q, me) -> delGroup(q, me));
        user(r, "/xzhweb/interface/getGroupInfo", (q, me) -> groupInfo(q, me));
        user(r, "/xzhweb/interface/updateGroupInfo", (q, me) -> updateGroup(q));
        // §1.4 chat files (file server uploads)
        user(r, "/imageManager.do", (q, me) -> uploadChatFile(q, "image", true));
        user(r, "/soundManager.do", (q, me) -> uploadChatFile(q, "sound", false));
        user(r, "/videoManager.do", (q, me) -> uploadChatFile(q, "video", false));
        // §1.5 home page data
        r.put("/xzhweb/interface/getColumnInfo", this::columns);
        r.put("/xzhweb/interface/getIndexBanner", this::banners);
        r.put("/xzhweb/interface/getWitingPic", q -> {
            Map<String, Object> m = StubServer.code(OK);
            m.put("pic", new ArrayList<String>(data.guidePictures));
            return m;
        });
        // §1.6 official accounts: PublicApi
        // §1.8 version
        user(r, "/xzhweb/version/versionInfo/checkVersion", (q, me) -> checkVersion(q));
    }

    // ---- §1.1 ----

    private Object login(Req q) {
        String loginId = q.get("loginId", "").trim();
        String password = q.get("password");
        String comId = q.get("comId");
        if (loginId.isEmpty() || password == null || comId == null) {
            return StubServer.code(PARAM_ERROR);
        }
        Data.User u = data.userByLogin(loginId);
        if (u == null || !comId.equals(data.company.comId)) {
            return StubServer.code(NO_USER);
        }
        if (!u.password.equals(password)) {
            return StubServer.code(WRONG_PASSWORD);
        }
        String[] session = data.newSession(u.userId);
        Map<String, Object> m = StubServer.code(OK);
        m.put("userId", u.userId);
        m.put("userJid", u.userId);
        m.put("token", session[0]);
        m.put("imToken", session[1]);
        m.put("name", u.name);
        m.put("sex", u.sex);
        m.put("workNo", u.workNo);
        m.put("companyId", data.company.comId);
        m.put("companyName", data.company.name);
        m.put("department", data.deptName(u));
        m.put("positionName", u.positionName);
        m.put("positionLevel", u.positionLevel);
        m.put("mobilephone1", u.mobilephone1);
        m.put("mobilephone2", u.mobilephone2);
        m.put("mobilephone3", u.mobilephone3);
        m.put("telephone", u.telephone);
        m.put("email", u.email);
        m.put("address", u.address);
        m.put("signName", u.signName);
        m.put("portraitUrl", u.portraitUrl);
        m.put("isOwner", u.isOwner);
        m.put("isOpenOwnerPrivate", u.isOpenOwnerPrivate);
        m.put("isForcePubInfo", u.isForcePubInfo);
        m.put("isForceViewPrivate", u.isForceViewPrivate);
        m.put("isInitialPwd", u.isInitialPwd);
        int client = versionNumber(q.get("versionNo"));
        String flag = "0";
        if (client >= 0 && data.version != null) {
            if (client < versionNumber(data.version.minVersionNo)) {
                flag = "2";
            } else if (client < versionNumber(data.version.versionNo)) {
                flag = "1";
            }
        }
        m.put("updateFlag", flag);
        m.put("updateDesc", data.version == null ? "" : data.version.annotation);
        m.put("updateVersion", data.version == null ? "" : data.version.versionName);
        m.put("updatePakageUrl", data.version == null ? "" : data.version.packageUrl);
        m.put("bundEmail", u.bundEmail);
        m.put("bundEmailPopSvr", u.bundEmailPopSvr);
        m.put("bundEmailSmtpSvr", u.bundEmailSmtpSvr);
        Map<String, Object> servers = new LinkedHashMap<String, Object>();
        String self = server.hostPort("api.example");
        servers.put("webServer", self);
        servers.put("fileServer", self);
        servers.put("publicServer", self);
        servers.put("docServer", self);
        m.put("serverInfo", servers);
        return m;
    }

    private Object modPassword(Req q, Data.User me) {
        String oldPwd = q.get("oldPaswd");
        String newPwd = q.get("newPaswd");
        if (newPwd == null || newPwd.isEmpty()) {
            return StubServer.code(PARAM_ERROR);
        }
        if (!me.password.equals(oldPwd)) {
            return StubServer.code(OLD_PASSWORD_WRONG);
        }
        me.password = newPwd;
        me.isInitialPwd = "0";
        return StubServer.code(OK);
    }

    private Object modUserInfo(Req q, Data.User me) {
        String telephone = q.get("telephone");
        String address = q.get("address");
        String signName = q.get("signName");
        if (telephone == null && address == null && signName == null) {
            return StubServer.code(PARAM_ERROR);
        }
        if (telephone != null) {
            me.telephone = telephone;
        }
        if (address != null) {
            me.address = address;
        }
        if (signName != null) {
            me.signName = signName;
        }
        me.timestamp = Data.now();
        return StubServer.code(OK);
    }

    private Object userInfoList(Req q) {
        List<Data.User> found = new ArrayList<Data.User>();
        for (String id : q.list("userIds")) {
            Data.User u = data.user(id);
            if (u != null && !found.contains(u)) {
                found.add(u);
            }
        }
        if (found.isEmpty()) {
            return StubServer.code(NO_DATA);
        }
        Map<String, Object> m = StubServer.code(OK);
        String[] keys = {"userJids", "userIds", "companyIds", "companyNames", "workNo", "names", "departments",
            "addresses", "emails", "mobilephones", "mobilephone2s", "mobilephone3s", "positionLevels", "positons",
            "portraiturls", "sex", "lexinFlag", "timestamp", "signName", "phone", "isForcePubInfo",
            "isOpenOwnerPrivate", "isOwner"};
        for (String k : keys) {
            List<String> col = new ArrayList<String>();
            for (Data.User u : found) {
                col.add(field(u, k).replace(";", "；"));
            }
            m.put(k, Req.join(col, ";"));
        }
        return m;
    }

    /** One E5 field of a user. */
    private String field(Data.User u, String key) {
        if ("userJids".equals(key) || "userIds".equals(key)) return u.userId;
        if ("companyIds".equals(key)) return data.company.comId;
        if ("companyNames".equals(key)) return data.company.name;
        if ("workNo".equals(key)) return u.workNo;
        if ("names".equals(key)) return u.name;
        if ("departments".equals(key)) return data.deptName(u);
        if ("addresses".equals(key)) return u.address;
        if ("emails".equals(key)) return u.email;
        if ("mobilephones".equals(key)) return u.mobilephone1;
        if ("mobilephone2s".equals(key)) return u.mobilephone2;
        if ("mobilephone3s".equals(key)) return u.mobilephone3;
        if ("positionLevels".equals(key)) return u.positionLevel;
        if ("positons".equals(key)) return u.positionName;
        if ("portraiturls".equals(key)) return u.portraitUrl;
        if ("sex".equals(key)) return u.sex;
        if ("lexinFlag".equals(key)) return "1";
        if ("timestamp".equals(key)) return u.timestamp;
        if ("signName".equals(key)) return u.signName;
        if ("phone".equals(key)) return u.telephone;
        if ("isForcePubInfo".equals(key)) return u.isForcePubInfo;
        if ("isOpenOwnerPrivate".equals(key)) return u.isOpenOwnerPrivate;
        if ("isOwner".equals(key)) return u.isOwner;
        return "";
    }

    private Object setPrivate(Req q, Data.User me) {
        String op = q.get("opType");
        if (!"0".equals(op) && !"1".equals(op)) {
            return StubServer.code(PARAM_ERROR);
        }
        me.isOpenOwnerPrivate = op;
        me.timestamp = Data.now();
        return StubServer.code(OK);
    }

    // ---- §1.2 ----

    private Object departments(Req q) {
        Map<String, Object> m = StubServer.code(OK);
        List<String> ids = new ArrayList<String>();
        List<String> names = new ArrayList<String>();
        List<String> parents = new ArrayList<String>();
        List<String> sorts = new ArrayList<String>();
        // an up-to-date client gets empty lists and keeps its tree
        if (!Data.notOlder(q.get("timestamp"), data.departmentsTimestamp)) {
            for (Data.Dept d : data.departments) {
                ids.add(d.orgId);
                names.add(d.orgName);
                parents.add(d.parentId);
                sorts.add(d.sort);
            }
        }
        m.put("orgId", ids);
        m.put("orgName", names);
        m.put("parentId", parents);
        m.put("sort", sorts);
        m.put("timestamp", data.departmentsTimestamp);
        return m;
    }

    private Object addressListByOrgId(Req q) {
        String orgId = q.get("orgId", "");
        List<Data.User> all = new ArrayList<Data.User>();
        for (Data.User u : data.users) {
            if (u.orgId.equals(orgId)) {
                all.add(u);
            }
        }
        return addressPage(all, q, false);
    }

    private Object addressSearch(Req q) {
        String key = q.get("searchKey", "").trim().toLowerCase();
        if (key.length() < 2) {
            return StubServer.code(PARAM_ERROR);
        }
        List<Data.User> all = new ArrayList<Data.User>();
        for (Data.User u : data.users) {
            if (u.name.toLowerCase().contains(key) || u.loginId.toLowerCase().contains(key)
                    || u.mobilephone1.contains(key) || data.deptName(u).toLowerCase().contains(key)
                    || u.positionName.toLowerCase().contains(key)) {
                all.add(u);
            }
        }
        return addressPage(all, q, true);
    }

    /** One page of users as parallel arrays (E13; E14 with a numeric totalPage). */
    private Object addressPage(List<Data.User> all, Req q, boolean numericTotal) {
        int page = number(q.get("page"), 1);
        int size = number(q.get("pageSize"), 10);
        if (page < 1 || size < 1) {
            return StubServer.code(PARAM_ERROR);
        }
        int total = (all.size() + size - 1) / size;
        if (page > total) {
            return StubServer.code(NO_DATA);
        }
        List<Data.User> users = all.subList((page - 1) * size, Math.min(all.size(), page * size));
        Map<String, Object> m = StubServer.code(OK);
        if (numericTotal) {
            m.put("totalPage", total);
        } else {
            m.put("totalPage", String.valueOf(total));
        }
        String[] keys = {"userId", "userJid", "name", "department", "address", "email", "mobilePhone1",
            "telephone", "portraitUrl", "sex", "isLXUser", "isForcePubInfo", "isOpenOwnerPrivate", "isOwner"};
        String[] e5 = {"userIds", "userJids", "names", "departments", "addresses", "emails", "mobilephones",
            "phone", "portraiturls", "sex", "lexinFlag", "isForcePubInfo", "isOpenOwnerPrivate", "isOwner"};
        for (int i = 0; i < keys.length; i++) {
            List<String> col = new ArrayList<String>();
            for (Data.User u : users) {
                col.add(field(u, e5[i]));
            }
            m.put(keys[i], col);
        }
        return m;
    }

    private Object blackLists(Data.User me) {
        Map<String, Object> m = StubServer.code(OK);
        List<Map<String, String>> mine = new ArrayList<Map<String, String>>();
        for (String id : me.blackList) {
            Data.User u = data.user(id);
            if (u != null) {
                Map<String, String> e = new LinkedHashMap<String, String>();
                e.put("userId", u.userId);
                e.put("name", u.name);
                e.put("portraitUrl", u.portraitUrl);
                mine.add(e);
            }
        }
        List<String> others = new ArrayList<String>();
        for (Data.User u : data.users) {
            if (u.blackList.contains(me.userId)) {
                others.add(u.userId);
            }
        }
        m.put("myBackNameList", mine);
        m.put("isSysBlackName", me.isSysBlackName);
        m.put("otherBlackNameList", others);
        return m;
    }

    private Object opBlackList(Req q, Data.User me) {
        String to = q.get("toUserId", "");
        String op = q.get("opType", "");
        if (data.user(to) == null || to.equals(me.userId)) {
            return StubServer.code(PARAM_ERROR);
        }
        String notice;
        if ("add".equals(op)) {
            if (!me.blackList.contains(to)) {
                me.blackList.add(to);
            }
            notice = "addBlackNameNotice";
        } else if ("del".equals(op)) {
            me.blackList.remove(to);
            notice = "delBlackNameNotice";
        } else {
            return StubServer.code(PARAM_ERROR);
        }
        Map<String, String> cmd = new LinkedHashMap<String, String>();
        cmd.put("name", notice);
        cmd.put("data", "{\"fromUserId\":\"" + me.userId + "\"}");
        server.deliver(to, "SYSTEM", me.userId, "RC:CmdMsg", StubServer.GSON.toJson(cmd));
        return StubServer.code(OK);
    }

    /** E17: the newest portrait path of a person, group or official account, "" when nothing newer. */
    private Object portraitInfo(Req q) {
        String owner = q.list("user_ids").isEmpty() ? "" : q.list("user_ids").get(0);
        String type = q.get("logo_type", "1");
        String path = "";
        String time = "";
        if ("1".equals(type)) {
            Data.User u = data.user(owner);
            if (u != null) {
                path = u.portraitUrl;
                time = u.portraitTime;
            }
        } else if ("3".equals(type)) {
            Data.Group g = data.group(owner);
            if (g != null) {
                path = g.headPic;
                time = g.headPicTime;
            }
        } else if ("4".equals(type)) {
            Data.OfficialAccount a = data.account(owner);
            if (a != null && !a.pubicon.isEmpty()) {
                path = "/xzhpublic" + a.pubicon;
                time = a.pubiconTime;
            }
        }
        if (Data.notOlder(q.get("timestamp"), time)) {
            path = "";
        }
        Map<String, Object> m = StubServer.code(OK);
        m.put("logo_urls", path);
        m.put("timestamps", time);
        return m;
    }

    /** E18: stores a person's or group's portrait. */
    private Object setPortrait(Req q, Data.User me) {
        byte[] bytes = q.file("logo_data");
        String type = q.get("logo_type", "");
        String owner = q.get("ownerId", "");
        if (bytes == null || bytes.length == 0) {
            return StubServer.code(PARAM_ERROR);
        }
        String time = Data.now();
        String path = "/upload/portrait/" + owner + "_" + Data.newId().substring(0, 8) + ".jpg";
        if ("1".equals(type)) {
            if (!owner.equals(me.userId)) {
                return StubServer.code(PARAM_ERROR);
            }
            me.portraitUrl = path;
            me.portraitTime = time;
        } else if ("3".equals(type)) {
            Data.Group g = data.group(owner);
            if (g == null || !g.members.contains(me.userId)) {
                return StubServer.code(PARAM_ERROR);
            }
            g.headPic = path;
            g.headPicTime = time;
        } else {
            return StubServer.code(PARAM_ERROR);
        }
        data.uploads.put(path, bytes);
        Map<String, Object> m = StubServer.code(OK);
        m.put("logo_url", path);
        return m;
    }

    // ---- §1.3 ----

    private Object createGroup(Req q, Data.User me) {
        String groupId = q.get("groupId", "");
        if (groupId.isEmpty()) {
            return StubServer.code(PARAM_ERROR);
        }
        Data.Group g = data.group(groupId);
        if (g == null) {
            g = new Data.Group();
            g.groupId = groupId;
            g.creatorId = me.userId;
            g.createTime = Data.now();
            g.members.add(me.userId);
            g.former.add(me.userId);
            data.groups.add(g);
        }
        for (String id : q.list("members")) {
            if (data.user(id) != null && !g.members.contains(id)) {
                g.members.add(id);
                if (!g.former.contains(id)) {
                    g.former.add(id);
                }
            }
        }
        String name = q.get("name", "");
        if (!name.isEmpty()) {
            g.name = name;
        }
        String headPic = q.get("headPic", "");
        if (!headPic.isEmpty() && !headPic.equals(g.headPic)) {
            g.headPic = headPic;
            g.headPicTime = Data.now();
        }
        g.web = true;
        return StubServer.code(OK);
    }

    private Object delGroup(Req q, Data.User me) {
        Data.Group g = data.group(q.get("groupId", ""));
        if (g == null || !g.web || !me.userId.equals(g.creatorId)) {
            return StubServer.code(PARAM_ERROR);
        }
        g.web = false;
        return StubServer.code(OK);
    }

    private Object groupInfo(Req q, Data.User me) {
        String groupId = q.get("groupId", "");
        List<Map<String, String>> list = new ArrayList<Map<String, String>>();
        for (Data.Group g : data.groups) {
            if (!g.web) {
                continue;
            }
            // "" = every group of the user
            if (groupId.isEmpty() ? g.members.contains(me.userId) : g.groupId.equals(groupId)) {
                Map<String, String> e = new LinkedHashMap<String, String>();
                e.put("groupId", g.groupId);
                e.put("name", g.name);
                e.put("headPic", g.headPic);
                e.put("createTime", g.createTime);
                list.add(e);
            }
        }
        Map<String, Object> m = StubServer.code(OK);
        m.put("groupInf", list);
        return m;
    }

    private Object updateGroup(Req q) {
        Data.Group g = data.group(q.get("groupId", ""));
        if (g == null) {
            return StubServer.code(PARAM_ERROR);
        }
        String name = q.get("name", "");
        if (!name.isEmpty()) {
            g.name = name;
        }
        for (String id : q.list("addMembers")) {
            if (data.user(id) != null && !g.members.contains(id)) {
                g.members.add(id);
                if (!g.former.contains(id)) {
                    g.former.add(id);
                }
            }
        }
        for (String id : q.list("delMembers")) {
            g.members.remove(id);
        }
        return StubServer.code(OK);
    }

    // ---- §1.4 ----

    /** imageManager.do / soundManager.do / videoManager.do: stores {kind}_data, answers {kind}_url. */
    private Object uploadChatFile(Req q, String kind, boolean withThumbnail) {
        byte[] bytes = q.file(kind + "_data");
        if (bytes == null) {
            return StubServer.code(PARAM_ERROR);
        }
        String name = q.get(kind + "_name", q.fileName(kind + "_data"));
        int dot = name == null ? -1 : name.lastIndexOf('.');
        String ext = dot >= 0 && name.length() - dot <= 6 ? name.substring(dot).replaceAll("[^A-Za-z0-9.]", "") : "";
        String base = "/upload/" + kind + "/" + Data.newId();
        data.uploads.put(base + ext, bytes);
        if (withThumbnail) {
            data.uploads.put(base + "_compress" + ext, bytes);
        }
        Map<String, Object> m = StubServer.code(OK);
        m.put(kind + "_url", base + ext);
        return m;
    }

    // ---- §1.5 ----

    private Object columns(Req q) {
        boolean owner = "1".equals(q.get("isOwner"));
        List<Data.Column> list = new ArrayList<Data.Column>();
        if (!Data.notOlder(q.get("timeStamp"), data.columnsTimestamp)) {
            for (Data.Column c : data.columns) {
                if (owner || !"1".equals(c.ownerOnly)) {
                    list.add(c);
                }
            }
        }
        List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
        for (Data.Column c : list) {
            Map<String, Object> e = new LinkedHashMap<String, Object>();
            e.put("order", c.order);
            e.put("columnName", c.columnName);
            e.put("sizeType", c.sizeType);
            e.put("element", c.element);
            out.add(e);
        }
        Map<String, Object> m = StubServer.code(OK);
        m.put("columnInfo", out);
        return m;
    }

    private Object banners(Req q) {
        Map<String, Object> m = StubServer.code(OK);
        List<Data.Banner> list = new ArrayList<Data.Banner>();
        if (!Data.notOlder(q.get("timeStamp"), data.bannersTimestamp)) {
            list.addAll(data.banners);
        }
        m.put("bannerInfo", list);
        return m;
    }

    // ---- §1.8 ----

    private Object checkVersion(Req q) {
        int client = versionNumber(q.get("versionNum"));
        if (client < 0 || data.version == null) {
            return StubServer.code(PARAM_ERROR);
        }
        if (client >= versionNumber(data.version.versionNo)) {
            return StubServer.code(LATEST_VERSION);
        }
        Map<String, Object> m = StubServer.code(NEW_VERSION);
        m.put("resultMessage", "");
        Map<String, String> info = new LinkedHashMap<String, String>();
        info.put("updateVersion", data.version.versionName);
        info.put("isforceupgrade", client < versionNumber(data.version.minVersionNo) ? "1" : "0");
        info.put("packageUrl", data.version.packageUrl);
        info.put("MD5", md5OfFile("/" + data.version.packageUrl));
        info.put("annotation", data.version.annotation);
        m.put("newVersionInfo", info);
        return m;
    }

    // ---- F1-F4 raw files ----

    /** GET of any other path: an upload or a file under files/ (after a leading /xzhweb or /xzhpublic). */
    StubServer.Raw serveFile(String path) throws IOException {
        byte[] bytes = fileBytes(path);
        if (bytes == null) {
            return new StubServer.Raw(404, "text/plain", ("not found: " + path).getBytes("UTF-8"));
        }
        return new StubServer.Raw(200, contentType(path), bytes);
    }

    private byte[] fileBytes(String path) throws IOException {
        String rel = path;
        if (rel.startsWith("/xzhweb/")) {
            rel = rel.substring("/xzhweb".length());
        } else if (rel.startsWith("/xzhpublic/")) {
            rel = rel.substring("/xzhpublic".length());
        }
        byte[] up = data.uploads.get(path);
        if (up == null) {
            up = data.uploads.get(rel);
        }
        if (up != null) {
            return up;
        }
        File root = server.filesDir.getCanonicalFile();
        File f = new File(root, rel).getCanonicalFile();
        if (!f.getPath().startsWith(root.getPath() + File.separator) || !f.isFile()) {
            return null;
        }
        return Files.readAllBytes(f.toPath());
    }

    private String md5OfFile(String path) {
        try {
            byte[] bytes = fileBytes(path);
            if (bytes == null) {
                return "";
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }

    private static String contentType(String path) {
        String p = path.toLowerCase();
        if (p.endsWith(".png")) return "image/png";
        if (p.endsWith(".jpg") || p.endsWith(".jpeg")) return "image/jpeg";
        if (p.endsWith(".gif")) return "image/gif";
        if (p.endsWith(".apk")) return "application/vnd.android.package-archive";
        if (p.endsWith(".amr")) return "audio/amr";
        if (p.endsWith(".mp4")) return "video/mp4";
        return "application/octet-stream";
    }

    // ---- helpers ----

    /** "1.0.3" or "103" -> 103; -1 when absent or not a number. */
    private static int versionNumber(String v) {
        if (v == null) {
            return -1;
        }
        String digits = v.replace(".", "").trim();
        try {
            return Integer.parseInt(digits);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static int number(String v, int def) {
        if (v == null || v.trim().isEmpty()) {
            return def;
        }
        try {
            return (int) Double.parseDouble(v.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
