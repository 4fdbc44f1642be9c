// Part of the stand-in back end (server.StubServer): the Home task pages (enterprise query, company information, fill code, communicate) and what they post.
package server;

import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.regex.Pattern;

/**
 * Pages the app posts data={token,...} to: the enterprise query (getCompanyList, key), a company's
 * information (getEntBasicInfo, entpriseId; its query's links open it by GET), "my fill code"
 * (GetProject2Code: the unified social credit codes of the companies my finished new-establishment
 * projects set up) and "I want to communicate" (GetCommunicate: the people my projects and support
 * projects share with me). Companies and projects come from ProjectsApi's store; the codes filled
 * in are kept here, seeded from pages.json.
 */
final class PagesApi implements Gateway.Area {

    /** Unified social credit code: 18 characters, digits and capitals without I, O, S, V, Z. */
    private static final Pattern CREDIT_CODE = Pattern.compile("[0-9A-HJ-NPQRTUWXY]{2}\\d{6}[0-9A-HJ-NPQRTUWXY]{10}");

    static final class Store {
        /** project id -> credit code of the company it set up */
        Map<String, String> codes = new LinkedHashMap<String, String>();
    }

    private static final Map<StubServer, Store> STORES = new WeakHashMap<StubServer, Store>();

    static Store store(StubServer server) {
        synchronized (STORES) {
            Store s = STORES.get(server);
            if (s == null) {
                s = Gateway.load(server, "pages.json", Store.class);
                STORES.put(server, s);
            }
            return s;
        }
    }

    /** My finished new-establishment projects whose company's code is still to be filled in. */
    static List<ProjectsApi.Project> codesToFill(StubServer server, Data.User me) {
        List<ProjectsApi.Project> out = new ArrayList<ProjectsApi.Project>();
        for (ProjectsApi.Project p : ProjectsApi.store(server).projects) {
            if (me.userId.equals(p.handlerId) && !ProjectsApi.open(p) && "1".equals(p.type)
                    && !store(server).codes.containsKey(p.id)) {
                out.add(p);
            }
        }
        return out;
    }

    private final StubServer server;
    private final Data data;
    private final ProjectsApi.Store projects;
    private final Store store;

    PagesApi(StubServer server) {
        this.server = server;
        this.data = server.data;
        this.projects = ProjectsApi.store(server);
        this.store = store(server);
    }

    @Override
    public void register(Map<String, StubServer.Handler> names, Map<String, StubServer.Handler> routes) {
        routes.put("/xzhweb/xzh/company/getCompanyList", this::companyList);
        routes.put("/xzhweb/xzh/company/getEntBasicInfo", this::company);
        routes.put("/xzhweb/xzh/company/entInfo.xls", this::companySheet);
        routes.put("/xzhweb/xzh/projectCode/GetProject2Code", this::codePage);
        routes.put("/xzhweb/xzh/projectCode/saveProjectCode", this::saveCode);
        routes.put("/xzhweb/xzh/communication/GetCommunicate", this::communicate);
    }

    private String base() {
        return "http://" + server.hostPort("api.example");
    }

    /** A value of the posted data={...}, else of the query (pages opened by GET). */
    private static String param(Req q, String key) {
        JsonObject d = ProjectsApi.posted(q);
        return d.has(key) ? ProjectsApi.text(d, key) : q.get(key, "");
    }

    private static StubServer.Raw relogin(String title) {
        return ProjectsApi.page(title, "<p>登录已失效，请重新登录</p>");
    }

    /** Every company of the projects and support projects: id -> name. */
    private Map<String, String> companies() {
        Map<String, String> out = new LinkedHashMap<String, String>();
        for (ProjectsApi.Project p : projects.projects) {
            out.put(String.valueOf(p.entId), p.entName);
        }
        for (ProjectsApi.Support s : projects.supports) {
            out.put(String.valueOf(s.entId), s.entName);
        }
        return out;
    }

    /** 10002: the companies whose name holds the key; each links to its information, here or in a new window. */
    private Object companyList(Req q) {
        String token = param(q, "token");
        if (data.userOfToken(token) == null) {
            return relogin("企业查询");
        }
        String key = param(q, "key").trim();
        StringBuilder b = new StringBuilder();
        int n = 0;
        for (Map.Entry<String, String> e : companies().entrySet()) {
            if (e.getValue().contains(key)) {
                n++;
                String url = base() + "/xzhweb/xzh/company/getEntBasicInfo?entpriseId=" + e.getKey() + "&amp;token=" + ProjectsApi.esc(token);
                b.append("<li id=\"E").append(e.getKey()).append("\"><a href=\"").append(url).append("\">").append(ProjectsApi.esc(e.getValue()))
                        .append("</a> <button onclick=\"ClientInterface.openInNewWin('").append(url).append("')\">新窗口打开</button></li>");
            }
        }
        return ProjectsApi.page("企业查询", n == 0 ? "<p>未找到相关企业</p>" : "<p class=\"count\">共找到" + n + "家企业</p><ul>" + b + "</ul>");
    }

    /** 100012 (and the query's links): a company's code, projects, support projects and service officer. */
    private Object company(Req q) {
        if (data.userOfToken(param(q, "token")) == null) {
            return relogin("企业信息");
        }
        String entId = param(q, "entpriseId");
        String name = companies().get(entId);
        if (name == null) {
            return ProjectsApi.page("企业信息", "<p>未找到该企业</p>");
        }
        StringBuilder b = new StringBuilder("<h4>").append(ProjectsApi.esc(name)).append("</h4>");
        ProjectsApi.Project officer = null;
        StringBuilder rows = new StringBuilder();
        for (ProjectsApi.Project p : projects.projects) {
            if (entId.equals(String.valueOf(p.entId))) {
                if (store.codes.containsKey(p.id)) {
                    b.append("<p class=\"code\">统一社会信用代码：").append(store.codes.get(p.id)).append("</p>");
                }
                rows.append("<tr><td>").append(ProjectsApi.typeName(p)).append("</td><td>").append(ProjectsApi.esc(p.state))
                        .append("</td><td>").append(ProjectsApi.esc(ProjectsApi.handlerName(data, p))).append("</td></tr>");
                officer = data.user(p.handlerId) != null ? p : officer;
            }
        }
        for (ProjectsApi.Support s : projects.supports) {
            if (entId.equals(String.valueOf(s.entId))) {
                rows.append("<tr><td>扶持 ").append(ProjectsApi.esc(s.period)).append("</td><td>").append(ProjectsApi.esc(s.state))
                        .append("</td><td>").append(s.amount).append("万元</td></tr>");
            }
        }
        b.append("<table id=\"projects\">").append(rows).append("</table>");
        if (officer != null) {
            b.append("<p class=\"officer\">服务专员 ").append(person(data.user(officer.handlerId))).append("</p>");
        }
        b.append("<p><a href=\"").append(base()).append("/xzhweb/xzh/company/entInfo.xls?entpriseId=").append(entId)
                .append("\">导出企业信息</a></p><script>ClientInterface.setMenu('刷新','refresh');")
                .append("function refresh(){location.reload();}")
                .append("function fullScree(){document.body.className='wide';}")
                .append("function disFullScree(){document.body.className='';}</script>");
        return ProjectsApi.page("企业信息", b);
    }

    /** The company's projects and support projects as a sheet (tab separated) for the browser to download. */
    private Object companySheet(Req q) {
        String entId = q.get("entpriseId", "");
        StringBuilder b = new StringBuilder("事项\t状态\t经办人/金额\n");
        for (ProjectsApi.Project p : projects.projects) {
            if (entId.equals(String.valueOf(p.entId))) {
                b.append(ProjectsApi.typeName(p)).append('\t').append(p.state).append('\t').append(ProjectsApi.handlerName(data, p)).append('\n');
            }
        }
        for (ProjectsApi.Support s : projects.supports) {
            if (entId.equals(String.valueOf(s.entId))) {
                b.append("扶持 ").append(s.period).append('\t').append(s.state).append('\t').append(s.amount).append('\n');
            }
        }
        return new StubServer.Raw(200, "application/vnd.ms-excel;charset=UTF-8", b.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** A person's name, phone (the page dials it) and a button that opens a chat with them. */
    private static String person(Data.User u) {
        return ProjectsApi.esc(u.name) + " <a href=\"javascript:;\" onclick=\"ClientInterface.call('" + u.mobilephone1 + "')\">"
                + u.mobilephone1 + "</a> <button onclick=\"ClientInterface.openConvers('" + u.userId + "')\">发消息</button>";
    }

    /** 10004: my finished new-establishment projects, with the company codes filled in or a field for each missing one. */
    private Object codePage(Req q) {
        String token = param(q, "token");
        Data.User me = data.userOfToken(token);
        if (me == null) {
            return relogin("填写赋码");
        }
        List<ProjectsApi.Project> waiting = codesToFill(server, me);
        StringBuilder b = new StringBuilder("<p class=\"count\">待填码项目" + waiting.size() + "个</p><ul>");
        for (ProjectsApi.Project p : projects.projects) {
            if (waiting.contains(p)) {
                b.append("<li id=\"").append(p.id).append("\">").append(ProjectsApi.esc(p.entName)).append(" <input id=\"code")
                        .append(p.id).append("\" placeholder=\"统一社会信用代码\"><button onclick=\"save('").append(p.id)
                        .append("')\">保存</button></li>");
            } else if (store.codes.containsKey(p.id) && me.userId.equals(p.handlerId)) {
                b.append("<li id=\"").append(p.id).append("\">").append(ProjectsApi.esc(p.entName)).append(" ")
                        .append(store.codes.get(p.id)).append("</li>");
            }
        }
        b.append("</ul><script>function save(id){var x=new XMLHttpRequest();")
                .append("x.open('POST','/xzhweb/xzh/projectCode/saveProjectCode');")
                .append("x.setRequestHeader('Content-Type','application/x-www-form-urlencoded');")
                .append("x.onload=function(){if(JSON.parse(x.responseText).resultCode=='0'){location.reload();}else{alert('信用代码有误');}};")
                .append("x.send('data='+encodeURIComponent(JSON.stringify({token:'").append(ProjectsApi.esc(token))
                .append("',projectId:id,code:document.getElementById('code'+id).value})));}</script>");
        return ProjectsApi.page("填写赋码", b);
    }

    /** The fill-code page's form: stores the code of one of my projects waiting for it. */
    private Object saveCode(Req q) {
        Data.User me = data.userOfToken(param(q, "token"));
        if (me == null) {
            return StubServer.code(WebApi.RELOGIN);
        }
        String projectId = param(q, "projectId");
        String code = param(q, "code").trim().toUpperCase();
        for (ProjectsApi.Project p : codesToFill(server, me)) {
            if (p.id.equals(projectId) && CREDIT_CODE.matcher(code).matches()) {
                store.codes.put(p.id, code);
                return StubServer.code(WebApi.OK);
            }
        }
        return StubServer.code(WebApi.PARAM_ERROR);
    }

    /** 10008: the people I share projects (of my organisations) and support projects with, and what we share. */
    private Object communicate(Req q) {
        Data.User me = data.userOfToken(param(q, "token"));
        if (me == null) {
            return relogin("我要交流");
        }
        Map<String, List<String>> shared = new LinkedHashMap<String, List<String>>();
        List<String> orgs = ProjectsApi.orgsOf(projects, me);
        for (ProjectsApi.Project p : projects.projects) {
            if (orgs.contains(p.orgId) && ProjectsApi.open(p)) {
                share(shared, me, p.handlerId, p.entName + ProjectsApi.typeName(p));
            }
        }
        for (ProjectsApi.Support s : projects.supports) {
            if (me.userId.equals(s.handlerId) || me.userId.equals(s.submitterId)) {
                share(shared, me, me.userId.equals(s.handlerId) ? s.submitterId : s.handlerId, s.entName + "扶持");
            }
        }
        StringBuilder b = new StringBuilder();
        for (Map.Entry<String, List<String>> e : shared.entrySet()) {
            Data.User u = data.user(e.getKey());
            b.append("<div class=\"person\" id=\"").append(u.userId).append("\" data-count=\"").append(e.getValue().size())
                    .append("\"><h4>").append(person(u)).append("</h4><p>").append(ProjectsApi.esc(ProjectsApi.orgName(data, u.orgId)))
                    .append(" · ").append(ProjectsApi.esc(String.join("、", e.getValue()))).append("</p></div>");
        }
        b.append("<script>ClientInterface.setMenu('按姓名;按事项数','byName;byCount');")
                .append("function sort(f){var l=[].slice.call(document.querySelectorAll('.person'));l.sort(f);")
                .append("l.forEach(function(d){document.body.appendChild(d);});}")
                .append("function byName(){sort(function(a,b){return a.textContent.localeCompare(b.textContent,'zh');});}")
                .append("function byCount(){sort(function(a,b){return b.dataset.count-a.dataset.count;});}</script>");
        return ProjectsApi.page("我要交流", shared.isEmpty() ? "<p>暂无交流对象</p>" : b);
    }

    private void share(Map<String, List<String>> shared, Data.User me, String userId, String topic) {
        if (data.user(userId) == null || me.userId.equals(userId)) {
            return;
        }
        List<String> topics = shared.get(userId);
        if (topics == null) {
            topics = new ArrayList<String>();
            shared.put(userId, topics);
        }
        if (!topics.contains(topic)) {
            topics.add(topic);
        }
    }
}
