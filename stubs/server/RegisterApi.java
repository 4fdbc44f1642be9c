// Part of the stand-in back end (server.StubServer): self-registration, its SMS codes and the audit of new users (E7-E11).
package server;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Registrations wait in a pending list until an auditor approves them; approval turns the
 * registration into an account whose login id is its mobile number. Data file: register.json.
 */
final class RegisterApi {

    private static final String BASE = "/xzhweb/registerInterface/interface/";

    /** An organisation of the picker: a department of data.json under a number. */
    static class Org {
        int orgId;
        String dept;
    }

    static class Registration {
        long id;
        String realName = "";
        String mobile;
        String pwd;
        String orgName = "";
        String positionName = "";
        /** The organisation whose name equals the typed company name, if any. */
        Integer orgId;
    }

    static class Store {
        List<Org> orgs = new ArrayList<Org>();
        List<Registration> pending = new ArrayList<Registration>();
        long nextId = 1;
    }

    private final StubServer server;
    private final Data data;
    private final Store store;
    /** token of a sent code -> {mobile, code} */
    private final Map<String, String[]> codes = new HashMap<String, String[]>();
    private final Random random = new Random();

    RegisterApi(StubServer server) {
        this.server = server;
        this.data = server.data;
        this.store = Gateway.load(server, "register.json", Store.class);
    }

    void register(Map<String, StubServer.Handler> r) {
        r.put(BASE + "sendSMSCode", q -> sendCode(q.get("mobileNum", "").trim()));
        r.put(BASE + "register", this::register);
        r.put(BASE + "examineAndVerify", this::pendingPage);
        r.put(BASE + "examineAndVerify/submit", this::approve);
        r.put(BASE + "getOrg", q -> {
            List<Map<String, Object>> obj = new ArrayList<Map<String, Object>>();
            for (Org o : store.orgs) {
                obj.add(org(o));
            }
            Map<String, Object> m = new LinkedHashMap<String, Object>();
            m.put("obj", obj);
            return m;
        });
    }

    private Object sendCode(String mobile) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        if (!mobile.matches("1\\d{10}")) {
            m.put("resultCode", "errorNum");
            return m;
        }
        if (taken(mobile)) {
            m.put("resultCode", "existNum");
            return m;
        }
        String code = String.format("%06d", random.nextInt(1000000));
        String token = Data.newId();
        codes.put(token, new String[] {mobile, code});
        server.sendSmsCode(mobile, code);
        m.put("resultCode", "success");
        m.put("token", token);
        return m;
    }

    /** A mobile number of an account or of a pending registration. */
    private boolean taken(String mobile) {
        for (Data.User u : data.users) {
            if (mobile.equals(u.mobilephone1) || mobile.equals(u.loginId)) {
                return true;
            }
        }
        for (Registration g : store.pending) {
            if (mobile.equals(g.mobile)) {
                return true;
            }
        }
        return false;
    }

    private Object register(Req q) {
        String mobile = q.get("mobileNum", "").trim();
        String[] sent = codes.get(q.get("token", ""));
        if (sent == null || !sent[0].equals(mobile) || !sent[1].equals(q.get("code"))) {
            return result(false, "验证码错误");
        }
        if (taken(mobile)) {
            return result(false, "该号码已注册");
        }
        codes.remove(q.get("token"));
        Registration g = new Registration();
        g.id = store.nextId++;
        g.realName = q.get("realName", "");
        g.mobile = mobile;
        g.pwd = q.get("pwd", "");
        g.orgName = q.get("orgName", "");
        g.positionName = q.get("positionName", "");
        for (Org o : store.orgs) {
            if (orgName(o).equals(g.orgName)) {
                g.orgId = o.orgId;
            }
        }
        store.pending.add(g);
        return result(true, "注册成功");
    }

    private Object pendingPage(Req q) {
        int page = Math.max(1, number(q.get("page"), 1));
        int rows = Math.max(1, number(q.get("rows"), 10));
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        for (int i = (page - 1) * rows; i < store.pending.size() && i < page * rows; i++) {
            Registration g = store.pending.get(i);
            Map<String, Object> e = new LinkedHashMap<String, Object>();
            e.put("id", g.id);
            e.put("realName", g.realName);
            e.put("mobile", g.mobile);
            e.put("orgName", g.orgName);
            e.put("positionName", g.positionName);
            Org o = org(g.orgId);
            if (o != null) {
                e.put("orgList", org(o));
            }
            list.add(e);
        }
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("total", store.pending.size());
        m.put("rows", list);
        return m;
    }

    /** Turns a pending registration into an account, in the organisation chosen or matched. */
    private Object approve(Req q) {
        Registration g = null;
        for (Registration p : store.pending) {
            if (String.valueOf(p.id).equals(q.get("userId"))) {
                g = p;
            }
        }
        if (g == null) {
            return result(false, "无此注册用户");
        }
        Org o = q.get("orgId") == null ? org(g.orgId) : org(number(q.get("orgId"), -1));
        Data.User u = new Data.User();
        u.mobilephone1 = q.get("mobile", g.mobile);
        u.loginId = u.mobilephone1;
        u.password = g.pwd;
        u.name = q.get("realName", g.realName);
        u.positionName = q.get("positionName", g.positionName);
        u.orgId = o == null ? "" : o.dept;
        data.addUser(u);
        store.pending.remove(g);
        return result(true, "审核通过");
    }

    private Org org(Integer orgId) {
        for (Org o : store.orgs) {
            if (orgId != null && o.orgId == orgId) {
                return o;
            }
        }
        return null;
    }

    private String orgName(Org o) {
        Data.Dept d = data.dept(o.dept);
        return d == null ? "" : d.orgName;
    }

    private Map<String, Object> org(Org o) {
        Map<String, Object> e = new LinkedHashMap<String, Object>();
        e.put("orgId", o.orgId);
        e.put("orgName", orgName(o));
        return e;
    }

    private static Map<String, Object> result(boolean success, String msg) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("success", success);
        m.put("msg", msg);
        return m;
    }

    private static int number(String v, int def) {
        try {
            return v == null ? def : Integer.parseInt(v.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }
}
