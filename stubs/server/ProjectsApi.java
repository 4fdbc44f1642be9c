// Part of the stand-in back end (server.StubServer): projects, approvals and support projects (gateway names, pages W9, W10, "I support", uploads E36, E37).
package server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Keeps the investment projects, the approvals, the support projects with their pictures and the
 * company summaries of projects.json. Dates there are written relative to the year the server
 * starts in: "{y0}-01-12" is 12 January of this year, "{y1}" last year, "{y-1}" next year.
 */
final class ProjectsApi implements Gateway.Area {

    static final String DONE = "已办结";
    static final String SUPPORT_DONE = "审批完成";
    static final String POLICY_DONE = "审核完成";

    static final class Project {
        String id;
        int entId;
        String entName;
        String orgId;
        /** "" for a handler without an account; handlerName names them. */
        String handlerId = "";
        String handlerName = "";
        /** "1" new establishment, "2" change. */
        String type;
        double capital;
        String introducer = "";
        String state;
        /** Day the licence was issued (completed projects only). */
        String licenceDate = "";
        String deadline = "";
    }

    static final class Approval {
        String id;
        /** "support" or "policy". */
        String kind;
        String title;
        String entName;
        String state;
        String approverId;
        String submitTime;
    }

    static final class Image {
        String name;
        String path;
        String userType = "";
    }

    static final class Support {
        int id;
        int entId;
        String entName;
        String period;
        double amount;
        String state;
        String handlerId;
        String submitterId;
        String typeId = "";
        String nameId = "";
        String applyDate;
        double zzs;
        double yys;
        double sds;
        List<Image> images = new ArrayList<Image>();
    }

    static final class ProjectName {
        String MCID;
        String XMMC;
    }

    static final class SupportType {
        String LBID;
        String XMLB;
        List<ProjectName> PROJECTNAME = new ArrayList<ProjectName>();
    }

    static final class Summary {
        String authorId;
        String text;
        String picture;
        String time;
    }

    static final class Store {
        /** Open states in workflow order, then the completed state. */
        List<String> projectStates = new ArrayList<String>();
        List<Project> projects = new ArrayList<Project>();
        /** user id -> organisations whose projects the user may see. */
        Map<String, List<String>> orgAuth = new LinkedHashMap<String, List<String>>();
        List<Approval> approvals = new ArrayList<Approval>();
        List<SupportType> supportTypes = new ArrayList<SupportType>();
        List<Support> supports = new ArrayList<Support>();
        /** enterprise id -> its summaries, oldest first. */
        Map<String, List<Summary>> summaries = new LinkedHashMap<String, List<Summary>>();
    }

    private static final Map<StubServer, Store> STORES = new WeakHashMap<StubServer, Store>();

    /** The server's one store of projects.json (shared with ReportsApi). */
    static Store store(StubServer server) {
        synchronized (STORES) {
            Store s = STORES.get(server);
            if (s == null) {
                s = Gateway.load(server, "projects.json", Store.class);
                for (Project p : s.projects) {
                    p.licenceDate = dated(p.licenceDate);
                    p.deadline = dated(p.deadline);
                }
                for (Approval a : s.approvals) {
                    a.submitTime = dated(a.submitTime);
                }
                for (Support x : s.supports) {
                    x.applyDate = dated(x.applyDate);
                    x.period = dated(x.period);
                }
                STORES.put(server, s);
            }
            return s;
        }
    }

    private static final Pattern YEAR_TOKEN = Pattern.compile("\\{y(-?\\d+)\\}");

    /** Replaces each {yN} with the year N years before this one. */
    static String dated(String text) {
        if (text == null) {
            return "";
        }
        Matcher m = YEAR_TOKEN.matcher(text);
        StringBuffer out = new StringBuffer();
        while (m.find()) {
            m.appendReplacement(out, String.valueOf(thisYear() - Integer.parseInt(m.group(1))));
        }
        m.appendTail(out);
        return out.toString();
    }

    static int thisYear() {
        return Calendar.getInstance().get(Calendar.YEAR);
    }

    static String today() {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }

    private final StubServer server;
    private final Data data;
    private final Store store;

    ProjectsApi(StubServer server) {
        this.server = server;
        this.data = server.data;
        this.store = store(server);
    }

    @Override
    public void register(Map<String, StubServer.Handler> names, Map<String, StubServer.Handler> routes) {
        names.put("GetAllNoCompleteProjectList", this::projectDashboard);
        names.put("GetSupportSummaryInfo", q -> approvalSummary(q, "support"));
        names.put("GetSupPolicySummaryInfo", q -> approvalSummary(q, "policy"));
        names.put("QureySupportListByKey", this::supportsByKey);
        names.put("GetEntSupportInfo", this::entSupportInfo);
        names.put("GetMySupportDetail", this::supportDetail);
        // PARATYPE 1 is the support project catalogue; other types belong to other areas.
        final StubServer.Handler other = names.get("MMSBusParaInfo");
        names.put("MMSBusParaInfo", q -> "1".equals(q.get("PARATYPE")) ? supportTypes()
                : other != null ? other.handle(q) : Gateway.flag("1", "unknown PARATYPE " + q.get("PARATYPE")));
        routes.put("/xzhweb/xzh/project/getProjectList", this::projectListPage);
        routes.put("/xzhweb/xzh/approval/GetMyAuditTaskList", this::auditTaskPage);
        routes.put("/xzhweb/xzh/support/GetMySupportList", this::mySupportPage);
        routes.put("/xzhfile/interface/uploadSupportPic", this::uploadSupportPic);
        routes.put("/xzhweb/xzh/company/imgFileUploadForApp", this::uploadSummary);
    }

    // ---- shared with ReportsApi ----

    static boolean open(Project p) {
        return !DONE.equals(p.state);
    }

    static String typeName(Project p) {
        return "2".equals(p.type) ? "变更" : "新设";
    }

    static String handlerName(Data data, Project p) {
        Data.User u = data.user(p.handlerId);
        return u != null ? u.name : p.handlerName;
    }

    static String orgName(Data data, String orgId) {
        Data.Dept d = data.dept(orgId);
        return d == null ? orgId : d.orgName;
    }

    /** The organisations a user may see, in their order. */
    static List<String> orgsOf(Store store, Data.User me) {
        List<String> orgs = store.orgAuth.get(me.userId);
        return orgs == null ? new ArrayList<String>() : orgs;
    }

    static Map<String, Object> nameValue(String name, Object value) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("Name", name);
        m.put("Value", value);
        return m;
    }

    static double round2(double v) {
        return Math.round(v * 100) / 100.0;
    }

    private static Map<String, Object> relogin() {
        return Gateway.flag("1", "登录已失效，请重新登录");
    }

    // ---- gateway names ----

    /** Open projects of the organisations the user may see: counts, and spreads by organisation, state and handler. */
    private Object projectDashboard(Req q) {
        Data.User me = data.userOfToken(q.get("token"));
        if (me == null) {
            return relogin();
        }
        List<String> orgs = orgsOf(store, me);
        Map<String, Integer> byOrg = new LinkedHashMap<String, Integer>();
        Map<String, Integer> byState = new LinkedHashMap<String, Integer>();
        Map<String, Integer> byHandler = new LinkedHashMap<String, Integer>();
        for (String state : store.projectStates) {
            byState.put(state, 0);
        }
        int total = 0;
        int created = 0;
        for (Project p : store.projects) {
            if (!open(p) || !orgs.contains(p.orgId)) {
                continue;
            }
            total++;
            created += "1".equals(p.type) ? 1 : 0;
            add(byOrg, orgName(data, p.orgId));
            add(byState, p.state);
            add(byHandler, handlerName(data, p));
        }
        Map<String, Object> counts = new LinkedHashMap<String, Object>();
        counts.put("NoComProCount", total);
        counts.put("NoComProCountByReg", created);
        counts.put("NoComProCountByAlt", total - created);
        Map<String, Object> m = Gateway.flag("0", "成功");
        m.put("NoComProCount", Collections.singletonList(counts));
        m.put("ProCountByOrgNo", nameValues(byOrg));
        m.put("ProCountByState", nameValues(byState));
        m.put("ProCountByJBR", nameValues(byHandler));
        return m;
    }

    private static void add(Map<String, Integer> counts, String key) {
        Integer n = counts.get(key);
        counts.put(key, n == null ? 1 : n + 1);
    }

    /** Name/Value rows of the non-zero counts. */
    private static List<Map<String, Object>> nameValues(Map<String, Integer> counts) {
        List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
        for (Map.Entry<String, Integer> e : counts.entrySet()) {
            if (e.getValue() > 0) {
                out.add(nameValue(e.getKey(), e.getValue()));
            }
        }
        return out;
    }

    /** This year's support (or policy) approvals: completed and open counts, and the spread by state, the completed state first. */
    private Object approvalSummary(Req q, String kind) {
        if (data.userOfToken(q.get("token")) == null) {
            return relogin();
        }
        String done = "support".equals(kind) ? SUPPORT_DONE : POLICY_DONE;
        String year = q.get("YEAR", "");
        Map<String, Integer> byState = new LinkedHashMap<String, Integer>();
        byState.put(done, 0);
        int completed = 0;
        int total = 0;
        for (Approval a : store.approvals) {
            if (kind.equals(a.kind) && a.submitTime.startsWith(year + "-")) {
                total++;
                completed += done.equals(a.state) ? 1 : 0;
                add(byState, a.state);
            }
        }
        Map<String, Object> counts = new LinkedHashMap<String, Object>();
        counts.put("CompletedCount", completed);
        counts.put("NoCompletedCount", total - completed);
        List<Map<String, Object>> states = new ArrayList<Map<String, Object>>();
        for (Map.Entry<String, Integer> e : byState.entrySet()) {
            if (e.getValue() > 0) {
                Map<String, Object> s = new LinkedHashMap<String, Object>();
                s.put("State", e.getKey());
                s.put("Value", e.getValue());
                states.add(s);
            }
        }
        boolean support = "support".equals(kind);
        Map<String, Object> m = Gateway.flag("0", "成功");
        m.put(support ? "SuppurtApprove" : "PolicyApprove", Collections.singletonList(counts));
        m.put(support ? "SuppurtApproveState" : "PolicyApproveState", states);
        return m;
    }

    /** Support projects whose enterprise name contains the key. */
    private Object supportsByKey(Req q) {
        if (data.userOfToken(q.get("token")) == null) {
            return relogin();
        }
        String key = q.get("KEY", "").trim();
        if (key.isEmpty()) {
            return Gateway.flag("1", "请输入查询内容");
        }
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        for (Support s : store.supports) {
            if (s.entName.contains(key)) {
                Map<String, Object> row = new LinkedHashMap<String, Object>();
                row.put("SUPPORTPROJECTID", s.id);
                row.put("ENTPRISENAME", s.entName);
                row.put("SUPPORTCYCLE", s.period);
                row.put("AMOUNT", (int) Math.round(s.amount));
                row.put("STATE", s.state);
                Data.User h = data.user(s.handlerId);
                row.put("HANDLER", h == null ? "" : h.name);
                list.add(row);
            }
        }
        Map<String, Object> m = Gateway.flag("0", "成功");
        m.put("list", list);
        return m;
    }

    /** An enterprise's support this year, its latest support and this year's new supports, newest first. */
    private Object entSupportInfo(Req q) {
        if (data.userOfToken(q.get("token")) == null) {
            return relogin();
        }
        String entId = q.get("ENTID", "");
        String year = thisYear() + "-";
        List<Support> mine = new ArrayList<Support>();
        for (Support s : store.supports) {
            if (String.valueOf(s.entId).equals(entId)) {
                mine.add(s);
            }
        }
        Collections.sort(mine, (a, b) -> b.applyDate.compareTo(a.applyDate));
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        if (!mine.isEmpty()) {
            double thisYear = 0;
            List<Map<String, Object>> news = new ArrayList<Map<String, Object>>();
            for (Support s : mine) {
                if (s.applyDate.startsWith(year)) {
                    thisYear += s.amount;
                    Map<String, Object> n = new LinkedHashMap<String, Object>();
                    n.put("SUPTIME", s.applyDate);
                    n.put("ZZS", s.zzs);
                    n.put("YYS", s.yys);
                    n.put("SDS", s.sds);
                    n.put("NEWSUP", s.amount);
                    news.add(n);
                }
            }
            Map<String, Object> info = new LinkedHashMap<String, Object>();
            info.put("THISYEARSUP", round2(thisYear));
            info.put("LASTSUPTIME", mine.get(0).applyDate);
            info.put("LASTSUPSTATE", mine.get(0).state);
            info.put("NEWSUPPORT", news);
            list.add(info);
        }
        Map<String, Object> m = Gateway.flag("0", "成功");
        m.put("list", list);
        return m;
    }

    private Support support(String id) {
        for (Support s : store.supports) {
            if (String.valueOf(s.id).equals(id)) {
                return s;
            }
        }
        return null;
    }

    /** One support project with its submitter and pictures. */
    private Object supportDetail(Req q) {
        if (data.userOfToken(q.get("token")) == null) {
            return relogin();
        }
        Support s = support(q.get("SUPPORTPROJECTID"));
        Map<String, Object> m = Gateway.flag(s == null ? "1" : "0", s == null ? "无此扶持项目" : "成功");
        List<Map<String, Object>> images = new ArrayList<Map<String, Object>>();
        m.put("IMAGELIST", images);
        if (s == null) {
            return m;
        }
        Data.User submitter = data.user(s.submitterId);
        m.put("SUPPERIOD", s.period);
        m.put("SUPPORTAMT", s.amount);
        m.put("SUMMBITTERID", s.submitterId);
        m.put("SUMMBITTERNAME", submitter == null ? "" : submitter.name);
        // no type or name chosen yet: absent, as the screen expects
        m.put("PROJECTTYPEID", s.typeId.isEmpty() ? null : s.typeId);
        m.put("PROJECTNAMEID", s.nameId.isEmpty() ? null : s.nameId);
        for (Image i : s.images) {
            Map<String, Object> img = new LinkedHashMap<String, Object>();
            img.put("SupportImageName", i.name);
            img.put("SupportImage", url(i.path));
            images.add(img);
        }
        return m;
    }

    private Object supportTypes() {
        Map<String, Object> m = Gateway.flag("0", "成功");
        m.put("PROJECTTYPE", store.supportTypes);
        return m;
    }

    private String url(String path) {
        return "http://" + server.hostPort("api.example") + path;
    }

    // ---- uploads ----

    /** E37: the zip of photos of a support project; each picture is stored and listed with the project. */
    private Object uploadSupportPic(Req q) throws IOException {
        Data.User me = data.userOfToken(q.get("token"));
        if (me == null) {
            return StubServer.code(WebApi.RELOGIN);
        }
        Support s = support(q.get("projectId"));
        if (s == null) {
            return StubServer.code(WebApi.PARAM_ERROR);
        }
        byte[] zip = q.file("data");
        List<Image> added = new ArrayList<Image>();
        if (zip != null) {
            try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip))) {
                for (ZipEntry e = in.getNextEntry(); e != null; e = in.getNextEntry()) {
                    String name = e.getName().substring(e.getName().lastIndexOf('/') + 1);
                    if (e.isDirectory() || name.isEmpty() || name.contains("_compress")) {
                        continue;
                    }
                    Image i = new Image();
                    i.name = name;
                    i.path = "/upload/support/" + s.id + "/" + Data.newId().substring(0, 8) + "_" + name;
                    i.userType = q.get("userType", "");
                    data.uploads.put(i.path, Req.readAll(in));
                    added.add(i);
                }
            }
        }
        if (added.isEmpty()) {
            return StubServer.code("1001001");
        }
        s.images.addAll(added);
        if (q.get("PROJECTTYPEID") != null) {
            s.typeId = q.get("PROJECTTYPEID");
        }
        if (q.get("PROJECTNAMEID") != null) {
            s.nameId = q.get("PROJECTNAMEID");
        }
        return StubServer.code(WebApi.OK);
    }

    /** E36: a summary of an enterprise with one picture. */
    private Object uploadSummary(Req q) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        Data.User me = data.userOfToken(q.get("token"));
        String entId = q.get("entpriseId", "");
        byte[] picture = q.file("filePic");
        String problem = me == null ? "登录已失效，请重新登录" : !enterprise(entId) ? "无此企业" : picture == null ? "请选择图片" : null;
        m.put("success", problem == null);
        if (problem != null) {
            m.put("msg", problem);
            return m;
        }
        String fileName = q.fileName("filePic");
        Summary s = new Summary();
        s.authorId = me.userId;
        s.text = q.get("textarea", "");
        s.picture = "/upload/summary/" + entId + "/" + Data.newId().substring(0, 8)
                + (fileName != null && fileName.contains(".") ? fileName.substring(fileName.lastIndexOf('.')) : ".jpg");
        s.time = Data.now();
        data.uploads.put(s.picture, picture);
        List<Summary> list = store.summaries.get(entId);
        if (list == null) {
            list = new ArrayList<Summary>();
            store.summaries.put(entId, list);
        }
        list.add(s);
        return m;
    }

    private boolean enterprise(String entId) {
        for (Project p : store.projects) {
            if (String.valueOf(p.entId).equals(entId)) {
                return true;
            }
        }
        for (Support s : store.supports) {
            if (String.valueOf(s.entId).equals(entId)) {
                return true;
            }
        }
        return false;
    }

    // ---- pages (the WebView posts data=<JSON>) ----

    static JsonObject posted(Req q) {
        try {
            return new JsonParser().parse(q.get("data", "{}")).getAsJsonObject();
        } catch (RuntimeException e) {
            return new JsonObject();
        }
    }

    static String text(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    static StubServer.Raw page(String title, CharSequence body) {
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(title)
                + "</title></head><body><h3>" + esc(title) + "</h3>" + body + "</body></html>";
        return new StubServer.Raw(200, "text/html;charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
    }

    static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")
                .replace("'", "&#39;");
    }

    /** W9: the projects of a search (queryType 1, key) or of a dashboard tile (2 open, 3 open new, 4 open change). */
    private Object projectListPage(Req q) {
        JsonObject d = posted(q);
        String token = text(d, "token");
        Data.User me = data.userOfToken(token);
        if (me == null) {
            return page("项目跟踪", "<p>登录已失效，请重新登录</p>");
        }
        String type = text(d, "queryType");
        String key = text(d, "key").trim();
        String title = "1".equals(type) ? "项目搜索：" + key : "2".equals(type) ? "待办项目" : "3".equals(type) ? "新设待办" : "变更待办";
        List<String> orgs = orgsOf(store, me);
        String today = today();
        StringBuilder b = new StringBuilder();
        int n = 0;
        for (Project p : store.projects) {
            boolean shown = "1".equals(type)
                    ? p.entName.contains(key) || handlerName(data, p).contains(key) || p.introducer.contains(key)
                    : inTile(p, type);
            if (!shown || !orgs.contains(p.orgId)) {
                continue;
            }
            n++;
            b.append("<div class=\"project\" id=\"").append(esc(p.id)).append("\"><h4>").append(esc(p.entName)).append("</h4><p>")
                    .append(typeName(p)).append(" · ").append(esc(p.state)).append(" · 经办人 ").append(esc(handlerName(data, p)))
                    .append(" · 办理期限 ").append(esc(p.deadline));
            if (open(p) && !p.deadline.isEmpty() && p.deadline.compareTo(today) < 0) {
                b.append(" <b class=\"overdue\">已超期</b>");
            }
            b.append("</p><ul class=\"summaries\">");
            List<Summary> summaries = store.summaries.get(String.valueOf(p.entId));
            for (Summary s : summaries == null ? new ArrayList<Summary>() : summaries) {
                b.append("<li>").append(esc(s.text)).append(" <img src=\"").append(esc(url(s.picture))).append("\"></li>");
            }
            b.append("</ul><button onclick=\"ClientInterface.summary('").append(esc(token)).append("','").append(p.entId)
                    .append("')\">新增总结</button></div>");
        }
        b.insert(0, "<p class=\"count\">共" + n + "个项目</p>");
        return page(title, b);
    }

    /** Dashboard tile 2: every open project; 3: the open new ones; 4: the open changes. */
    private static boolean inTile(Project p, String tile) {
        return open(p) && ("2".equals(tile) || "3".equals(tile) && "1".equals(p.type) || "4".equals(tile) && "2".equals(p.type));
    }

    /** W10: the open approvals waiting for me. */
    private Object auditTaskPage(Req q) {
        Data.User me = data.userOfToken(text(posted(q), "token"));
        if (me == null) {
            return page("我的审批", "<p>登录已失效，请重新登录</p>");
        }
        StringBuilder b = new StringBuilder();
        int n = 0;
        for (Approval a : store.approvals) {
            if (me.userId.equals(a.approverId) && !SUPPORT_DONE.equals(a.state) && !POLICY_DONE.equals(a.state)) {
                n++;
                b.append("<div class=\"task\" id=\"").append(esc(a.id)).append("\"><h4>").append(esc(a.title)).append("</h4><p>")
                        .append("support".equals(a.kind) ? "扶持审批" : "政策审批").append(" · ").append(esc(a.entName))
                        .append(" · ").append(esc(a.state)).append(" · 提交于 ").append(esc(a.submitTime)).append("</p></div>");
            }
        }
        b.insert(0, "<p class=\"count\">待审批" + n + "项</p>");
        return page("我的审批", b);
    }

    /** "I support": the support projects I handle or submitted, each with its pictures and an upload button. */
    private Object mySupportPage(Req q) {
        Data.User me = data.userOfToken(text(posted(q), "token"));
        if (me == null) {
            return page("我要支持", "<p>登录已失效，请重新登录</p>");
        }
        StringBuilder b = new StringBuilder();
        for (Support s : store.supports) {
            if (!me.userId.equals(s.handlerId) && !me.userId.equals(s.submitterId)) {
                continue;
            }
            b.append("<div class=\"support\" id=\"S").append(s.id).append("\"><h4>").append(esc(s.entName)).append("</h4><p>")
                    .append(esc(s.period)).append(" · ").append(s.amount).append("万元 · ").append(esc(s.state))
                    .append("</p><p class=\"photos\">已上传照片").append(s.images.size()).append("张</p>");
            for (Image i : s.images) {
                b.append("<img src=\"").append(esc(url(i.path))).append("\">");
            }
            b.append("<button onclick=\"ClientInterface.uploadSupportData('").append(s.id).append("')\">上传照片</button></div>");
        }
        return page("我要支持", b.length() == 0 ? "<p>暂无扶持项目</p>" : b);
    }
}
