// Part of the stand-in back end (server.StubServer): enterprise-service policies and consultation questions (gateway names).
package server;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps the policies of policy.json, grouped by label for the lists, and the users' consultation
 * questions with their answers, follow-ups and ratings. A question is 1 unanswered, 2 answered or
 * 3 rated and closed; a follow-up waits for an answer again.
 */
final class PolicyApi implements Gateway.Area {

    static final int UNANSWERED = 1;
    static final int CLOSED = 3;
    /** REPLYTYPE of an answer by the service staff; a follow-up of the asker is FOLLOW_UP. */
    static final int ANSWER = 1;
    static final int FOLLOW_UP = 2;

    static final class Annex {
        String name;
        /** Path of the file on this server. */
        String path;
    }

    static final class Policy {
        int policyId;
        String title;
        List<String> labels = new ArrayList<String>();
        String key = "";
        String pubTime = "";
        String startTime = "";
        String endTime = "";
        String conditions = "";
        String detail = "";
        /** User id of the contact person. */
        String contactId;
        List<Annex> annex = new ArrayList<Annex>();
    }

    static final class Reply {
        int type;
        /** Who wrote it: a user id (answers) or the name the asker sent (follow-ups). */
        String userId = "";
        String name = "";
        String time;
        String comment;
    }

    static final class Evaluation {
        int level;
        String detail;
        String time;
    }

    static final class Question {
        int askId;
        String userId;
        String userName = "";
        String orgId = "";
        int serveType;
        String content;
        String time;
        int status = UNANSWERED;
        List<Reply> answers = new ArrayList<Reply>();
        Evaluation evaluation;
    }

    static final class Store {
        List<String> labels = new ArrayList<String>();
        List<Policy> policies = new ArrayList<Policy>();
        List<Question> questions = new ArrayList<Question>();
        int nextAskId = 1;
    }

    private final StubServer server;
    private final Data data;
    private final Store store;

    PolicyApi(StubServer server) {
        this.server = server;
        this.data = server.data;
        this.store = Gateway.load(server, "policy.json", Store.class);
    }

    @Override
    public void register(Map<String, StubServer.Handler> names, Map<String, StubServer.Handler> routes) {
        names.put("GetAllPolicyList", q -> byLabel(q, ""));
        names.put("QueryPolicyList", q -> byLabel(q, q.get("KEY", "").trim()));
        names.put("GetPolicyInfo", this::policyInfo);
        names.put("AddNewQuestion", this::ask);
        names.put("GetUserAskList", this::askList);
        names.put("GetAskInfo", this::askInfo);
        names.put("NewQuestionAdditional", this::followUp);
        names.put("SetAskEvaluate", this::rate);
    }

    private static Map<String, Object> reply(Object list) {
        Map<String, Object> m = Gateway.flag("0", "成功");
        m.put("list", list);
        return m;
    }

    private static Map<String, Object> expired() {
        return Gateway.flag("1", "登录已失效，请重新登录");
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
    }

    private static int number(String v) {
        try {
            return v == null ? -1 : (int) Double.parseDouble(v.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private String nameOf(String userId) {
        Data.User u = data.user(userId);
        return u == null ? "" : u.name;
    }

    // ---- policies ----

    /** The policies whose title, keywords or text hold the key (all for ""), one group per label. */
    private Object byLabel(Req q, String key) {
        if (data.userOfToken(q.get("token")) == null) {
            return expired();
        }
        List<Map<String, Object>> groups = new ArrayList<Map<String, Object>>();
        for (String label : store.labels) {
            List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
            for (Policy p : store.policies) {
                if (p.labels.contains(label)
                        && (p.title.contains(key) || p.key.contains(key) || p.detail.contains(key))) {
                    Map<String, Object> row = new LinkedHashMap<String, Object>();
                    row.put("POLICYID", p.policyId);
                    row.put("POLICYTITLE", p.title);
                    rows.add(row);
                }
            }
            if (!rows.isEmpty()) {
                Map<String, Object> group = new LinkedHashMap<String, Object>();
                group.put("POLICYCOUNT", rows.size());
                group.put("LABELNAME", label);
                group.put("POLICYLIST", rows);
                groups.add(group);
            }
        }
        Map<String, Object> list = new LinkedHashMap<String, Object>();
        list.put("POLICYLABEL", groups);
        return reply(list);
    }

    private Object policyInfo(Req q) {
        if (data.userOfToken(q.get("token")) == null) {
            return expired();
        }
        int id = number(q.get("POLICYID"));
        for (Policy p : store.policies) {
            if (p.policyId == id) {
                Map<String, Object> m = new LinkedHashMap<String, Object>();
                m.put("ENDTIME", p.endTime);
                m.put("PUBTIME", p.pubTime);
                m.put("POLICYDETAIL", p.detail);
                m.put("SYTJ", p.conditions);
                m.put("LXRNAME", nameOf(p.contactId));
                m.put("LXRID", p.contactId);
                m.put("KEY", p.key);
                m.put("STARTTIME", p.startTime);
                List<Map<String, Object>> annex = new ArrayList<Map<String, Object>>();
                for (Annex a : p.annex) {
                    Map<String, Object> e = new LinkedHashMap<String, Object>();
                    e.put("ANNEXNAME", a.name);
                    e.put("ANNEXPATH", "http://" + server.hostPort("api.example") + "/xzhweb" + a.path);
                    annex.add(e);
                }
                m.put("ANNEX", annex);
                return reply(m);
            }
        }
        return Gateway.flag("1", "政策不存在");
    }

    // ---- questions ----

    private Object ask(Req q) {
        Data.User me = data.userOfToken(q.get("token"));
        if (me == null) {
            return expired();
        }
        Question x = new Question();
        x.askId = store.nextAskId++;
        x.userId = me.userId;
        x.userName = q.get("USERNAME", me.name);
        x.orgId = q.get("ORGID", "");
        x.serveType = number(q.get("SERVETYPE"));
        x.content = q.get("ASKINFO", "");
        x.time = now();
        store.questions.add(x);
        return Gateway.flag("0", "提交成功");
    }

    /** The user's questions of the serve type, newest first. */
    private Object askList(Req q) {
        Data.User me = data.userOfToken(q.get("token"));
        if (me == null) {
            return expired();
        }
        int type = number(q.get("SERVETYPE"));
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        for (Question x : store.questions) {
            if (x.userId.equals(me.userId) && x.serveType == type) {
                Map<String, Object> row = new LinkedHashMap<String, Object>();
                row.put("ASKID", x.askId);
                row.put("ASKCONTENT", x.content);
                row.put("ASKTIME", x.time);
                row.put("ASKSTATE", x.status);
                list.add(0, row);
            }
        }
        return reply(list);
    }

    /** The user's own question of that id, or null. */
    private Question mine(Data.User me, String askId) {
        int id = number(askId);
        for (Question x : store.questions) {
            if (x.askId == id && x.userId.equals(me.userId)) {
                return x;
            }
        }
        return null;
    }

    private Object askInfo(Req q) {
        Data.User me = data.userOfToken(q.get("token"));
        if (me == null) {
            return expired();
        }
        Question x = mine(me, q.get("ASKID"));
        if (x == null) {
            return Gateway.flag("1", "问题不存在");
        }
        List<Map<String, Object>> answers = new ArrayList<Map<String, Object>>();
        for (Reply r : x.answers) {
            Map<String, Object> e = new LinkedHashMap<String, Object>();
            e.put("REPLYTIME", r.time);
            e.put("REPLYCOMMENT", r.comment);
            e.put("REPLIER", r.type == ANSWER ? nameOf(r.userId) : r.name);
            e.put("REPLYTYPE", r.type);
            answers.add(e);
        }
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("STATUS", x.status);
        m.put("SUBTIME", x.time);
        m.put("COMMENT", x.content);
        m.put("ANSWERLIST", answers);
        return reply(m);
    }

    /** The asker's question that is still open, or the reply refusing it. */
    private Object open(Req q, Data.User me) {
        if (me == null) {
            return expired();
        }
        Question x = mine(me, q.get("QUESTIONID"));
        if (x == null) {
            return Gateway.flag("1", "问题不存在");
        }
        return x.status == CLOSED ? Gateway.flag("1", "该问题已关闭") : x;
    }

    private Object followUp(Req q) {
        Data.User me = data.userOfToken(q.get("token"));
        Object found = open(q, me);
        if (!(found instanceof Question)) {
            return found;
        }
        Question x = (Question) found;
        Reply r = new Reply();
        r.type = FOLLOW_UP;
        r.userId = me.userId;
        r.name = q.get("USERNAME", me.name);
        r.time = now();
        r.comment = q.get("COMMENT", "");
        x.answers.add(r);
        x.status = UNANSWERED;
        return Gateway.flag("0", "提交成功");
    }

    /** Stores the stars and the text; the question is closed. */
    private Object rate(Req q) {
        Object found = open(q, data.userOfToken(q.get("token")));
        if (!(found instanceof Question)) {
            return found;
        }
        Question x = (Question) found;
        Evaluation e = new Evaluation();
        e.level = number(q.get("SERVEFLAG"));
        e.detail = q.get("EVALDETAIL", "");
        e.time = now();
        x.evaluation = e;
        x.status = CLOSED;
        return Gateway.flag("0", "评价成功");
    }
}
