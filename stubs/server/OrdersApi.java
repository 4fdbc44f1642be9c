// Part of the stand-in back end (server.StubServer): service requests and work orders, the company page, warnings and the Home grid's task counts (gateway names, E34, W11, getMyTask).
package server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Keeps the service requests of orders.json. A company's user (or its service staff) submits one;
 * it becomes a work order of the company's first service staff member, who accepts, starts,
 * completes or refuses it (with photos sent as a zip) or passes it to a colleague. Each change is
 * a step of the request, which its submitter follows and, once completed, rates. Also the
 * companies each user serves or works for, and the users' warning packages. Times there are
 * written with {yN} for the year N years before this one.
 */
final class OrdersApi implements Gateway.Area {

    static final int SUBMITTED = 1;
    static final int ACCEPTED = 2;
    static final int IN_PROGRESS = 3;
    static final int DONE = 4;
    static final int REFUSED = 5;
    /** State names by status. */
    static final String[] STATES = {"", "已提交", "已受理", "处理中", "已完成", "已拒绝"};
    static final String TRANSFERRED = "已转交";
    /** What a company's list shows for a completed request once rated. */
    static final String RATED = "已评价";

    static final class Enterprise {
        int entId;
        String name;
        String creditCode = "";
        String legalPerson = "";
        String startTime = "";
        String orgId = "";
        /** Its service staff; the first one receives the company's new requests. */
        List<String> servants = new ArrayList<String>();
        /** The company's own users. */
        List<String> contacts = new ArrayList<String>();
    }

    static final class Image {
        String name;
        String path;
    }

    /** A step a request went through. */
    static final class Step {
        String node;
        String userId;
        String time;
        String note = "";
        List<Image> images = new ArrayList<Image>();
    }

    static final class Request {
        int id;
        int entId;
        String title;
        String content;
        String submitterId;
        String mobile = "";
        String handlerId;
        int status;
        List<Step> steps = new ArrayList<Step>();
        /** Set once rated. */
        Integer stars;
        String evaluation;
    }

    static final class Alarm {
        String type;
        String entName;
        String content;
        boolean done;
    }

    static final class AlarmPackage {
        String id;
        String name;
        String userId;
        String time;
        List<Alarm> alarms = new ArrayList<Alarm>();
    }

    static final class Store {
        /** Users a work order may be passed to. */
        List<String> staff = new ArrayList<String>();
        List<Enterprise> enterprises = new ArrayList<Enterprise>();
        List<Request> requests = new ArrayList<Request>();
        int nextRequestId;
        List<AlarmPackage> alarmPackages = new ArrayList<AlarmPackage>();
    }

    /** The companies' monthly tax, read from reports.json ("0" this year). */
    static final class TaxBook {
        List<Taxes> enterprises = new ArrayList<Taxes>();
    }

    static final class Taxes {
        String entName;
        Map<String, double[]> monthly = new LinkedHashMap<String, double[]>();
    }

    private final StubServer server;
    private final Data data;
    private final Store store;
    private final TaxBook taxes;

    OrdersApi(StubServer server) {
        this.server = server;
        this.data = server.data;
        this.store = Gateway.load(server, "orders.json", Store.class);
        this.taxes = Gateway.load(server, "reports.json", TaxBook.class);
        for (Request r : store.requests) {
            for (Step s : r.steps) {
                s.time = ProjectsApi.dated(s.time);
            }
        }
        for (AlarmPackage p : store.alarmPackages) {
            p.id = ProjectsApi.dated(p.id);
            p.name = ProjectsApi.dated(p.name);
            p.time = ProjectsApi.dated(p.time);
        }
    }

    @Override
    public void register(Map<String, StubServer.Handler> names, Map<String, StubServer.Handler> routes) {
        names.put("GetSpecialService4Do", this::workOrders);
        names.put("SetDealServiceResult", this::deal);
        names.put("AddServeRequestList", this::submit);
        names.put("GetPerServeInfo", this::progress);
        names.put("SetPerServeEvaluate", this::rate);
        names.put("GetUserEntList", this::myCompanies);
        names.put("GetEntServeInfo", this::companyServices);
        names.put("GetEntTaxSum", this::companyTax);
        names.put("GetAlarmSummaryInfo", this::alarmSummary);
        // PARATYPE 2 is the staff a work order may be passed to; other types belong to other areas.
        final StubServer.Handler other = names.get("MMSBusParaInfo");
        names.put("MMSBusParaInfo", q -> "2".equals(q.get("PARATYPE")) ? colleagues(q)
                : other != null ? other.handle(q) : Gateway.flag("1", "unknown PARATYPE " + q.get("PARATYPE")));
        routes.put("/xzhweb/xzh/warn/GetTodoAlarmPakageList", this::todoAlarmPage);
        routes.put("/xzhweb/interface/getMyTask", this::myTask);
    }

    // ---- helpers ----

    private static Map<String, Object> expired() {
        return Gateway.flag("1", "登录已失效，请重新登录");
    }

    private static Map<String, Object> reply(String key, Object list) {
        Map<String, Object> m = Gateway.flag("0", "成功");
        m.put(key, list);
        return m;
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
    }

    /** The digits of an id ("u1002" -> 1002), as the app's int ids carry them. */
    private static int digits(String id) {
        String d = id == null ? "" : id.replaceAll("\\D", "");
        return d.isEmpty() ? 0 : Integer.parseInt(d);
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

    private String url(String path) {
        return "http://" + server.hostPort("api.example") + path;
    }

    private Request request(String id) {
        for (Request r : store.requests) {
            if (String.valueOf(r.id).equals(id)) {
                return r;
            }
        }
        return null;
    }

    /** The company of that id if the user serves it or works for it, else null. */
    private Enterprise company(String entId, Data.User me) {
        for (Enterprise e : store.enterprises) {
            if (String.valueOf(e.entId).equals(entId) && (e.servants.contains(me.userId) || e.contacts.contains(me.userId))) {
                return e;
            }
        }
        return null;
    }

    private String companyName(int entId) {
        for (Enterprise e : store.enterprises) {
            if (e.entId == entId) {
                return e.name;
            }
        }
        return "";
    }

    /** Requests newest first (by the time they were submitted). */
    private List<Request> newestFirst() {
        List<Request> list = new ArrayList<Request>(store.requests);
        Collections.sort(list, (a, b) -> b.steps.get(0).time.compareTo(a.steps.get(0).time));
        return list;
    }

    private static boolean open(Request r) {
        return r.status <= IN_PROGRESS;
    }

    private Step step(Request r, String node, Data.User me, String note) {
        Step s = new Step();
        s.node = node;
        s.userId = me.userId;
        s.time = now();
        s.note = note;
        r.steps.add(s);
        return s;
    }

    private static Map<String, Object> row(Object... pairs) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        for (int i = 0; i < pairs.length; i += 2) {
            m.put((String) pairs[i], pairs[i + 1]);
        }
        return m;
    }

    // ---- work orders ----

    /** The open work orders the user handles, newest first. */
    private Object workOrders(Req q) {
        Data.User me = data.userOfToken(q.get("token"));
        if (me == null) {
            return expired();
        }
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        for (Request r : newestFirst()) {
            if (me.userId.equals(r.handlerId) && open(r)) {
                Data.User submitter = data.user(r.submitterId);
                list.add(row("REQUESTID", r.id, "REQUESTCOMMENT", r.title + "：" + r.content,
                        "SUMMITER", submitter == null ? "" : submitter.name, "SUMMITID", digits(r.submitterId),
                        "SUMMITMOBILENO", r.mobile, "SUMMITENTNAME", companyName(r.entId),
                        "SUMMITPOSTION", submitter == null ? "" : submitter.positionName, "SUMMITTIME", r.steps.get(0).time,
                        "REQUESTSTATUSID", r.status, "REQUESTSTATUS", STATES[r.status]));
            }
        }
        return reply("list", list);
    }

    /** The staff a work order may be passed to: all but the user. */
    private Object colleagues(Req q) {
        Data.User me = data.userOfToken(q.get("token"));
        if (me == null) {
            return expired();
        }
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        for (String id : store.staff) {
            if (!id.equals(me.userId)) {
                list.add(row("USRID", digits(id), "USRNAME", nameOf(id)));
            }
        }
        return reply("MMSUSRLIST", list);
    }

    /**
     * HANDLERESULT 1 accept, 2 pass to MANDATARYID, 3 refuse (submitted orders); 4 start (accepted
     * ones); 5 complete (accepted or in progress). Refusing and completing need DEALINFO and keep
     * the photos of the zip "data" (multipart E34).
     */
    private Object deal(Req q) throws IOException {
        Data.User me = data.userOfToken(q.get("token"));
        if (me == null) {
            return expired();
        }
        Request r = request(q.get("REQUESTID"));
        if (r == null) {
            return Gateway.flag("1", "工单不存在");
        }
        if (!me.userId.equals(r.handlerId)) {
            return Gateway.flag("1", "您不是该工单的处理人");
        }
        int result = number(q.get("HANDLERESULT"));
        String info = q.get("DEALINFO", "").trim();
        boolean submitted = r.status == SUBMITTED;
        if (result == 1 && submitted) {
            r.status = ACCEPTED;
            step(r, STATES[ACCEPTED], me, "");
        } else if (result == 2 && submitted) {
            String to = null;
            for (String id : store.staff) {
                if (!id.equals(me.userId) && String.valueOf(digits(id)).equals(q.get("MANDATARYID"))) {
                    to = id;
                }
            }
            if (to == null) {
                return Gateway.flag("1", "转交人无效");
            }
            r.handlerId = to;
            step(r, TRANSFERRED, me, "转交给" + nameOf(to));
        } else if ((result == 3 && submitted) || (result == 5 && (r.status == ACCEPTED || r.status == IN_PROGRESS))) {
            if (info.isEmpty()) {
                return Gateway.flag("1", "原因不能为空");
            }
            r.status = result == 3 ? REFUSED : DONE;
            step(r, STATES[r.status], me, info).images.addAll(photos(r, q.file("data")));
        } else if (result == 4 && r.status == ACCEPTED) {
            r.status = IN_PROGRESS;
            step(r, STATES[IN_PROGRESS], me, "");
        } else {
            return Gateway.flag("1", "工单" + STATES[r.status] + "，不能进行该操作");
        }
        return Gateway.flag("0", "成功");
    }

    /** The pictures of an uploaded zip (the app's thumbnails left out), kept as uploads. */
    private List<Image> photos(Request r, byte[] zip) throws IOException {
        List<Image> added = new ArrayList<Image>();
        if (zip == null) {
            return added;
        }
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip))) {
            for (ZipEntry e = in.getNextEntry(); e != null; e = in.getNextEntry()) {
                String name = e.getName().substring(e.getName().lastIndexOf('/') + 1);
                if (e.isDirectory() || name.isEmpty() || name.contains("_compress")) {
                    continue;
                }
                Image i = new Image();
                i.name = name;
                i.path = "/upload/orders/" + r.id + "/" + Data.newId().substring(0, 8) + "_" + name;
                data.uploads.put(i.path, Req.readAll(in));
                added.add(i);
            }
        }
        return added;
    }

    // ---- service requests ----

    /** A new request of a company the user serves or works for; its first service staff member handles it. */
    private Object submit(Req q) {
        Data.User me = data.userOfToken(q.get("token"));
        if (me == null) {
            return expired();
        }
        String title = q.get("SERVETITLE", "").trim();
        String content = q.get("SERVECONTENT", "").trim();
        if (title.isEmpty()) {
            return Gateway.flag("1", "标题不能为空");
        }
        if (content.isEmpty()) {
            return Gateway.flag("1", "内容不能为空");
        }
        Enterprise e = company(q.get("ENTID"), me);
        if (e == null) {
            return Gateway.flag("1", "企业不存在");
        }
        if (e.servants.isEmpty()) {
            return Gateway.flag("1", "该企业暂无服务专员");
        }
        Request r = new Request();
        r.id = store.nextRequestId++;
        r.entId = e.entId;
        r.title = title;
        r.content = content;
        r.submitterId = me.userId;
        r.mobile = q.get("MOBILENO", "");
        r.handlerId = e.servants.get(0);
        r.status = SUBMITTED;
        step(r, STATES[SUBMITTED], me, content);
        store.requests.add(r);
        return Gateway.flag("0", "成功");
    }

    /** The steps of a request and, greyed (no time), those still ahead. */
    private Object progress(Req q) {
        if (data.userOfToken(q.get("token")) == null) {
            return expired();
        }
        Request r = request(q.get("REQUESTID"));
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        if (r == null) {
            return reply("list", list);
        }
        List<Map<String, Object>> nodes = new ArrayList<Map<String, Object>>();
        for (Step s : r.steps) {
            List<Map<String, Object>> images = new ArrayList<Map<String, Object>>();
            for (Image i : s.images) {
                images.add(row("IMAGEPATH", url(i.path), "IMAGENAME", i.name));
            }
            nodes.add(row("CLRXM", nameOf(s.userId), "NODENAME", s.node, "CLSJ", s.time, "CLSM", s.note,
                    "NODESEQ", nodes.size() + 1, "IMAGE", images));
        }
        for (int status = Math.max(r.status, SUBMITTED) + 1; open(r) && status <= DONE; status++) {
            nodes.add(row("CLRXM", "", "NODENAME", STATES[status], "CLSJ", "", "CLSM", "",
                    "NODESEQ", nodes.size() + 1, "IMAGE", new ArrayList<Object>()));
        }
        list.add(row("CURNODE", STATES[r.status], "REQUESTINFO", r.title + "：" + r.content,
                "WETHEREVAL", r.stars == null ? "0" : "1", "CLJD", nodes));
        return reply("list", list);
    }

    /** The submitter rates a completed request once: SERVEFLAG stars (1-5) and EVALDETAIL. */
    private Object rate(Req q) {
        Data.User me = data.userOfToken(q.get("token"));
        if (me == null) {
            return expired();
        }
        Request r = request(q.get("SERVEID"));
        String detail = q.get("EVALDETAIL", "").trim();
        int stars = number(q.get("SERVEFLAG"));
        if (r == null) {
            return Gateway.flag("1", "服务请求不存在");
        }
        if (r.status != DONE) {
            return Gateway.flag("1", "服务尚未完成，暂不能评价");
        }
        if (r.stars != null) {
            return Gateway.flag("1", "您已评价");
        }
        if (!me.userId.equals(r.submitterId)) {
            return Gateway.flag("1", "只有提交人可以评价");
        }
        if (detail.isEmpty() || stars < 1 || stars > 5) {
            return Gateway.flag("1", "请输入评价内容和评分");
        }
        r.stars = stars;
        r.evaluation = detail;
        return Gateway.flag("0", "成功");
    }

    // ---- the company page ----

    /** The companies the user serves (ISUSERSENT) or works for; ISPRIMARYORG: of the user's organisation. */
    private Object myCompanies(Req q) {
        Data.User me = data.userOfToken(q.get("token"));
        if (me == null) {
            return expired();
        }
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        for (Enterprise e : store.enterprises) {
            if (company(String.valueOf(e.entId), me) != null) {
                list.add(row("ENTPRISEID", e.entId, "ENTPRISENAME", e.name, "SOCIALCREDITCODE", e.creditCode,
                        "LEGALPER", e.legalPerson, "STARTTIME", e.startTime,
                        "ISUSERSENT", e.servants.contains(me.userId) ? 1 : 0, "ISPRIMARYORG", e.orgId.equals(me.orgId) ? 1 : 0));
            }
        }
        return reply("list", list);
    }

    /** A company's licence projects (ZZBL), support projects (QYFC) and service requests (FWQQ). */
    private Object companyServices(Req q) {
        Data.User me = data.userOfToken(q.get("token"));
        if (me == null) {
            return expired();
        }
        Enterprise e = company(q.get("ENTID"), me);
        if (e == null) {
            return Gateway.flag("1", "企业不存在");
        }
        ProjectsApi.Store projects = ProjectsApi.store(server);
        List<Map<String, Object>> licences = new ArrayList<Map<String, Object>>();
        for (ProjectsApi.Project p : projects.projects) {
            if (p.entId == e.entId) {
                licences.add(row("SERVETITLE", ProjectsApi.typeName(p) + "登记", "PROSTATE", p.state, "SERVEID", digits(p.id)));
            }
        }
        List<Map<String, Object>> supports = new ArrayList<Map<String, Object>>();
        for (ProjectsApi.Support s : projects.supports) {
            if (s.entId == e.entId) {
                supports.add(row("SERVETITLE", s.period + supportName(projects, s), "PROSTATE", s.state, "SERVEID", s.id));
            }
        }
        List<Map<String, Object>> requests = new ArrayList<Map<String, Object>>();
        for (Request r : newestFirst()) {
            if (r.entId == e.entId) {
                requests.add(row("SERVETITLE", r.title, "PROSTATE", r.stars != null ? RATED : STATES[r.status], "SERVEID", r.id));
            }
        }
        Map<String, Object> m = Gateway.flag("0", "成功");
        m.put("ZZBL", licences);
        m.put("QYFC", supports);
        m.put("FWQQ", requests);
        return m;
    }

    private static String supportName(ProjectsApi.Store projects, ProjectsApi.Support s) {
        for (ProjectsApi.SupportType t : projects.supportTypes) {
            for (ProjectsApi.ProjectName n : t.PROJECTNAME) {
                if (n.MCID.equals(s.nameId)) {
                    return n.XMMC;
                }
            }
        }
        return "扶持申请";
    }

    /** A company's tax this year up to this month (万元). */
    private Object companyTax(Req q) {
        Data.User me = data.userOfToken(q.get("token"));
        if (me == null) {
            return expired();
        }
        Enterprise e = company(q.get("ENTID"), me);
        if (e == null) {
            return Gateway.flag("1", "企业不存在");
        }
        double sum = 0;
        int month = Calendar.getInstance().get(Calendar.MONTH) + 1;
        for (Taxes t : taxes.enterprises) {
            double[] thisYear = t.monthly.get("0");
            if (t.entName.equals(e.name) && thisYear != null) {
                for (int i = 0; i < Math.min(month, thisYear.length); i++) {
                    sum += thisYear[i];
                }
            }
        }
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        list.add(row("ENTTAXSUM", ProjectsApi.round2(sum)));
        return reply("list", list);
    }

    // ---- warnings ----

    private List<Alarm> myAlarms(Data.User me, String year) {
        List<Alarm> alarms = new ArrayList<Alarm>();
        for (AlarmPackage p : store.alarmPackages) {
            if (p.userId.equals(me.userId) && p.time.startsWith(year)) {
                alarms.addAll(p.alarms);
            }
        }
        return alarms;
    }

    /** The user's warnings of the YEAR, handled and not, by type. */
    private Object alarmSummary(Req q) {
        Data.User me = data.userOfToken(q.get("token"));
        if (me == null) {
            return expired();
        }
        Map<String, int[]> byType = new LinkedHashMap<String, int[]>();
        for (Alarm a : myAlarms(me, q.get("YEAR", "") + "-")) {
            if (!byType.containsKey(a.type)) {
                byType.put(a.type, new int[2]);
            }
            byType.get(a.type)[a.done ? 0 : 1]++;
        }
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        for (Map.Entry<String, int[]> t : byType.entrySet()) {
            list.add(row("ALARMTYPE", t.getKey(), "COMPLETE", t.getValue()[0], "UNCOMPLETE", t.getValue()[1]));
        }
        return reply("list", list);
    }

    /** The token of a page's form post data={...}. */
    private static String pageToken(Req q) {
        try {
            JsonObject d = new JsonParser().parse(q.get("data", "{}")).getAsJsonObject();
            return d.has("token") ? d.get("token").getAsString() : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** W11: the user's warning packages that still hold warnings to handle, newest first, with those warnings. */
    private Object todoAlarmPage(Req q) {
        Data.User me = data.userOfToken(pageToken(q));
        if (me == null) {
            return ProjectsApi.page("我的预警", "<p>登录已失效，请重新登录</p>");
        }
        List<AlarmPackage> packages = new ArrayList<AlarmPackage>(store.alarmPackages);
        Collections.sort(packages, (a, b) -> b.time.compareTo(a.time));
        StringBuilder b = new StringBuilder();
        int n = 0;
        for (AlarmPackage p : packages) {
            if (!p.userId.equals(me.userId)) {
                continue;
            }
            StringBuilder items = new StringBuilder();
            for (Alarm a : p.alarms) {
                if (!a.done) {
                    items.append("<li>").append(ProjectsApi.esc(a.type)).append(" · ").append(ProjectsApi.esc(a.entName))
                            .append(" · ").append(ProjectsApi.esc(a.content)).append("</li>");
                }
            }
            if (items.length() > 0) {
                n++;
                b.append("<div class=\"package\" id=\"").append(ProjectsApi.esc(p.id)).append("\"><h4>").append(ProjectsApi.esc(p.name))
                        .append("</h4><p>下发于 ").append(ProjectsApi.esc(p.time)).append("</p><ul>").append(items).append("</ul></div>");
            }
        }
        b.insert(0, "<p class=\"count\">待处理预警包" + n + "个</p>");
        return ProjectsApi.page("我的预警", b);
    }

    // ---- the Home grid's badges ----

    /** Open counts of the user's projects, approvals, support projects, warnings and work orders. */
    private Object myTask(Req q) {
        Data.User me = data.userOfToken(q.get("token"));
        if (me == null) {
            return StubServer.code(WebApi.RELOGIN);
        }
        ProjectsApi.Store projects = ProjectsApi.store(server);
        int projectNum = 0;
        for (ProjectsApi.Project p : projects.projects) {
            projectNum += me.userId.equals(p.handlerId) && ProjectsApi.open(p) ? 1 : 0;
        }
        int auditNum = 0;
        for (ProjectsApi.Approval a : projects.approvals) {
            auditNum += me.userId.equals(a.approverId) && !ProjectsApi.SUPPORT_DONE.equals(a.state)
                    && !ProjectsApi.POLICY_DONE.equals(a.state) ? 1 : 0;
        }
        int supportNum = 0;
        for (ProjectsApi.Support s : projects.supports) {
            supportNum += me.userId.equals(s.handlerId) && !ProjectsApi.SUPPORT_DONE.equals(s.state) ? 1 : 0;
        }
        int alarmNum = 0;
        for (Alarm a : myAlarms(me, "")) {
            alarmNum += a.done ? 0 : 1;
        }
        int orderNum = 0;
        for (Request r : store.requests) {
            orderNum += me.userId.equals(r.handlerId) && open(r) ? 1 : 0;
        }
        Map<String, Object> m = StubServer.code(WebApi.OK);
        m.put("PROJECTNUM", projectNum);
        m.put("AUDITTASKNUM", auditNum);
        m.put("TOCODEPROJECTNUM", PagesApi.codesToFill(server, me).size());
        m.put("SUPPORTNUM", supportNum);
        m.put("PREALARMNUM", alarmNum);
        m.put("TODOAPPLICATIONNUM", orderNum);
        return m;
    }
}
