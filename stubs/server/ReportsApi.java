// Part of the stand-in back end (server.StubServer): the report gateway names (finance, investment, project state and tax reports).
package server;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Computes each report from reports.json (permissions, targets, monthly revenue and tax) and from
 * the projects of projects.json, for the year, months and organisation asked. Monthly figures are
 * kept by years before this one: "0" this year, "1" last year, and so on.
 */
final class ReportsApi implements Gateway.Area {

    static final class Target {
        String orgId;
        int importTarget;
        double capitalTarget;
    }

    static final class Unit {
        String name;
        String sortNo;
        Map<String, double[]> monthly = new LinkedHashMap<String, double[]>();
    }

    static final class Dept {
        int sortNo;
        String name;
        Map<String, double[]> monthly = new LinkedHashMap<String, double[]>();
    }

    static final class District {
        int orgId;
        String name;
        String sortNo;
        int yearTarget;
        List<Unit> units = new ArrayList<Unit>();
    }

    static final class Enterprise {
        String entName;
        String org;
        String ruler;
        boolean cityOwned;
        String handleResult;
        Map<String, double[]> monthly = new LinkedHashMap<String, double[]>();
    }

    static final class Reports {
        /** user id -> report functions (FUNS numbers) the user may open. */
        Map<String, List<String>> permissions = new LinkedHashMap<String, List<String>>();
        List<Target> targets = new ArrayList<Target>();
        List<Dept> finance = new ArrayList<Dept>();
        List<District> districts = new ArrayList<District>();
        List<Enterprise> enterprises = new ArrayList<Enterprise>();
    }

    private final Data data;
    private final Reports reports;
    private final ProjectsApi.Store projects;

    ReportsApi(StubServer server) {
        this.data = server.data;
        this.reports = Gateway.load(server, "reports.json", Reports.class);
        this.projects = ProjectsApi.store(server);
    }

    @Override
    public void register(Map<String, StubServer.Handler> names, Map<String, StubServer.Handler> routes) {
        names.put("getUserPermission4Fun", this::permissions);
        names.put("GetFinanceReportInfo", this::finance);
        names.put("GetDistrictFinanceReportInfo", this::districtFinance);
        names.put("GetTaxChangeTop10ReportInfo", this::taxTop10);
        names.put("GetUserOrgAuthList", this::orgAuthList);
        names.put("GetOrgJBRList", this::handlerList);
        names.put("GetProjectTotalSummaryReportInfo", this::totalSummary);
        names.put("GetProjectOrgSummaryReportInfo", this::orgSummary);
        names.put("GetProjectDetailReportInfo", this::projectDetail);
        names.put("GetProjectStateReportInfo", this::stateSpread);
    }

    /** Reply head with its list. */
    private static Map<String, Object> reply(List<?> list) {
        Map<String, Object> m = Gateway.flag("0", "成功");
        m.put("list", list);
        return m;
    }

    /** A bad year or month: failure head and an empty list. */
    private static Map<String, Object> badPeriod() {
        Map<String, Object> m = Gateway.flag("1", "年份或月份有误");
        m.put("list", new ArrayList<Object>());
        return m;
    }

    private static int number(String v) {
        try {
            return v == null ? -1 : (int) Double.parseDouble(v.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /** {year, endMonth}, or null when either is missing or out of range. */
    private static int[] period(Req q) {
        int year = number(q.get("YEAR"));
        int end = number(q.get("ENDMONTH"));
        return year < 1 || end < 1 || end > 12 ? null : new int[] {year, end};
    }

    /** Sum of the months 1..endMonth of a year. */
    private static double sum(Map<String, double[]> monthly, int year, int endMonth) {
        double[] months = monthly.get(String.valueOf(ProjectsApi.thisYear() - year));
        double s = 0;
        for (int i = 0; months != null && i < endMonth && i < months.length; i++) {
            s += months[i];
        }
        return ProjectsApi.round2(s);
    }

    /** {this year, last year, change} of January to the end month. */
    private static double[] yearOnYear(Map<String, double[]> monthly, int[] period) {
        double thisYear = sum(monthly, period[0], period[1]);
        double lastYear = sum(monthly, period[0] - 1, period[1]);
        return new double[] {thisYear, lastYear, ProjectsApi.round2(thisYear - lastYear)};
    }

    /** change / base in percent, or null when there is no base. */
    private static Double ratio(double change, double base) {
        return base == 0 ? null : ProjectsApi.round2(change / base * 100);
    }

    // ---- menu ----

    /** One RESULT entry per requested function, in FUNS order: Aut "1" allowed, "0" not. */
    private Object permissions(Req q) {
        Data.User me = data.userOfToken(q.get("token"));
        List<String> allowed = me == null ? null : reports.permissions.get(me.userId);
        List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();
        for (String fun : q.list("FUNS")) {
            Map<String, Object> r = new LinkedHashMap<String, Object>();
            r.put("Aut", allowed != null && allowed.contains(fun) ? "1" : "0");
            result.add(r);
        }
        Map<String, Object> m = Gateway.flag(me == null ? "1" : "0", me == null ? "登录已失效，请重新登录" : "成功");
        m.put("RESULT", result);
        return m;
    }

    // ---- revenue and tax ----

    /** Each department's revenue from January to ENDMONTH against the same months of the year before. */
    private Object finance(Req q) {
        int[] p = period(q);
        if (p == null) {
            return badPeriod();
        }
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        for (Dept d : reports.finance) {
            double[] y = yearOnYear(d.monthly, p);
            Map<String, Object> row = new LinkedHashMap<String, Object>();
            row.put("SORTNO", d.sortNo);
            row.put("DEPTNAME", d.name);
            row.put("LASTYEAR", y[1]);
            row.put("THISYEAR", y[0]);
            row.put("CHANGENUM", y[2]);
            Double pct = ratio(y[2], y[1]);
            row.put("PERCENT", pct == null ? 0 : pct);
            list.add(row);
        }
        return reply(list);
    }

    /** Each district's revenue to ENDMONTH against its year target, with its units' figures. */
    private Object districtFinance(Req q) {
        int[] p = period(q);
        if (p == null) {
            return badPeriod();
        }
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        for (District d : reports.districts) {
            double total = 0;
            List<Map<String, Object>> details = new ArrayList<Map<String, Object>>();
            for (Unit u : d.units) {
                double[] y = yearOnYear(u.monthly, p);
                Double pct = ratio(y[2], y[1]);
                total += y[0];
                Map<String, Object> row = new LinkedHashMap<String, Object>();
                row.put("TWODEPTNAME", u.name);
                row.put("TWOSORTNO", u.sortNo);
                row.put("THISYEAR", y[0]);
                row.put("LASTYEAR", y[1]);
                row.put("CHANGENUM", String.valueOf(y[2]));
                row.put("CHANGERATIO", pct == null ? null : String.valueOf(pct));
                details.add(row);
            }
            Map<String, Object> row = new LinkedHashMap<String, Object>();
            row.put("OrgId", d.orgId);
            row.put("DEPTNAME", d.name);
            row.put("SORTNO", d.sortNo);
            row.put("YEARTARGET", d.yearTarget);
            Double pct = ratio(total, d.yearTarget);
            row.put("PERCENT", pct == null ? null : String.valueOf(pct));
            row.put("DistrictDetail", details);
            list.add(row);
        }
        return reply(list);
    }

    /** The ten enterprises of the scope whose tax from January to ENDMONTH grew (DIRECTION 1) or fell (2) most. */
    private Object taxTop10(Req q) {
        int[] p = period(q);
        String scope = q.get("SCOPE", "1");
        boolean growth = !"2".equals(q.get("DIRECTION"));
        if (p == null) {
            return badPeriod();
        }
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        for (Enterprise e : reports.enterprises) {
            if ("2".equals(scope) && e.cityOwned || "3".equals(scope) && !e.cityOwned) {
                continue;
            }
            double[] y = yearOnYear(e.monthly, p);
            if (growth ? y[2] <= 0 : y[2] >= 0) {
                continue;
            }
            Map<String, Object> row = new LinkedHashMap<String, Object>();
            row.put("ENTNAME", e.entName);
            row.put("ORG", e.org);
            row.put("RULER", e.ruler);
            row.put("LASTYEAR", y[1]);
            row.put("THISYEAR", y[0]);
            row.put("CHANGEVALUE", y[2]);
            row.put("HANDLERESULT", e.handleResult);
            list.add(row);
        }
        Collections.sort(list, (a, b) -> Double.compare(Math.abs((Double) b.get("CHANGEVALUE")), Math.abs((Double) a.get("CHANGEVALUE"))));
        return reply(list.size() > 10 ? list.subList(0, 10) : list);
    }

    // ---- organisations and handlers ----

    /** The organisations the user may see; the user's own one is the default. */
    private Object orgAuthList(Req q) {
        Data.User me = data.userOfToken(q.get("token"));
        if (me == null) {
            Map<String, Object> m = Gateway.flag("1", "登录已失效，请重新登录");
            m.put("list", new ArrayList<Object>());
            return m;
        }
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        for (String orgId : ProjectsApi.orgsOf(projects, me)) {
            Map<String, Object> row = new LinkedHashMap<String, Object>();
            row.put("ORGNAME", ProjectsApi.orgName(data, orgId));
            row.put("ORGID", orgId);
            row.put("DEFAULTORG", orgId.equals(me.orgId) ? 1 : 0);
            list.add(row);
        }
        return reply(list);
    }

    /** The organisations of an ORGID: "-1" is every organisation with targets. */
    private List<String> orgs(String orgId) {
        List<String> out = new ArrayList<String>();
        for (Target t : reports.targets) {
            if ("-1".equals(orgId) || t.orgId.equals(orgId)) {
                out.add(t.orgId);
            }
        }
        return out;
    }

    /** The staff (handlers) of an organisation. */
    private Object handlerList(Req q) {
        List<String> orgs = orgs(q.get("ORGID", ""));
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        for (Data.User u : data.users) {
            if (orgs.contains(u.orgId)) {
                Map<String, Object> row = new LinkedHashMap<String, Object>();
                row.put("JBRID", u.userId);
                row.put("JBRNAME", u.name);
                list.add(row);
            }
        }
        return reply(list);
    }

    // ---- investment projects ----

    private static int month(String day) {
        return Integer.parseInt(day.substring(5, 7));
    }

    /** Completed in the year, from January to endMonth. */
    private static boolean inPeriod(ProjectsApi.Project p, int[] period) {
        return !ProjectsApi.open(p) && p.licenceDate.startsWith(period[0] + "-") && month(p.licenceDate) <= period[1];
    }

    /** Per organisation: new enterprises and their registered capital against the year targets, and change services. */
    private Object totalSummary(Req q) {
        int[] p = period(q);
        if (p == null) {
            return badPeriod();
        }
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        for (Target t : reports.targets) {
            int imported = 0;
            int changes = 0;
            double capital = 0;
            for (ProjectsApi.Project x : projects.projects) {
                if (x.orgId.equals(t.orgId) && inPeriod(x, p)) {
                    if ("1".equals(x.type)) {
                        imported++;
                        capital += x.capital;
                    } else {
                        changes++;
                    }
                }
            }
            Map<String, Object> row = new LinkedHashMap<String, Object>();
            row.put("ORGID", t.orgId);
            row.put("ORG", ProjectsApi.orgName(data, t.orgId));
            row.put("IMPORTTARGET", t.importTarget);
            row.put("IMPORTNUM", imported);
            row.put("IMPORTPERCENT", percentText(imported, t.importTarget));
            row.put("REGISTEREDCAPITALTARGET", t.capitalTarget);
            row.put("REGISTEREDCAPITALNUM", ProjectsApi.round2(capital));
            row.put("REGISTEREDCAPITALPERCENT", percentText(capital, t.capitalTarget));
            row.put("CHANGESERVERNUM", changes);
            list.add(row);
        }
        return reply(list);
    }

    private static String percentText(double done, double target) {
        return target == 0 ? "0%" : String.format("%.2f%%", done / target * 100);
    }

    /** Per handler of the organisation(s): new enterprises, capital and changes in the year and in ENDMONTH. */
    private Object orgSummary(Req q) {
        int[] p = period(q);
        if (p == null) {
            return badPeriod();
        }
        List<String> orgs = orgs(q.get("ORGID", ""));
        Map<String, Map<String, Object>> rows = new LinkedHashMap<String, Map<String, Object>>();
        for (Data.User u : data.users) {
            if (orgs.contains(u.orgId)) {
                rows.put(u.userId, handlerRow(u.userId, u.name));
            }
        }
        for (ProjectsApi.Project x : projects.projects) {
            if (!orgs.contains(x.orgId) || !inPeriod(x, p)) {
                continue;
            }
            String key = x.handlerId.isEmpty() ? "name:" + x.handlerName : x.handlerId;
            Map<String, Object> row = rows.get(key);
            if (row == null) {
                row = handlerRow(x.handlerId, ProjectsApi.handlerName(data, x));
                rows.put(key, row);
            }
            boolean thisMonth = month(x.licenceDate) == p[1];
            if ("1".equals(x.type)) {
                count(row, "THISYEARIMPORTNUM", 1, thisMonth);
                count(row, "THISYEARREGISTEREDCAPITAL", x.capital, thisMonth);
            } else {
                count(row, "THISYEARCHANGENUM", 1, thisMonth);
            }
        }
        return reply(new ArrayList<Map<String, Object>>(rows.values()));
    }

    private static Map<String, Object> handlerRow(String userId, String name) {
        Map<String, Object> row = new LinkedHashMap<String, Object>();
        row.put("USERID", userId);
        row.put("USER", name);
        for (String k : new String[] {"IMPORTNUM", "REGISTEREDCAPITAL", "CHANGENUM"}) {
            Number zero = "REGISTEREDCAPITAL".equals(k) ? (Number) 0.0 : (Number) 0;
            row.put("THISYEAR" + k, zero);
            row.put("THISMONTH" + k, zero);
        }
        return row;
    }

    /** Adds to a THISYEAR value and, for the end month, to its THISMONTH value (counts stay whole numbers). */
    private static void count(Map<String, Object> row, String yearKey, double amount, boolean thisMonth) {
        for (String key : thisMonth ? new String[] {yearKey, yearKey.replace("THISYEAR", "THISMONTH")} : new String[] {yearKey}) {
            Object old = row.get(key);
            row.put(key, old instanceof Integer ? (Object) ((Integer) old + (int) amount)
                    : (Object) ProjectsApi.round2(((Number) old).doubleValue() + amount));
        }
    }

    /** The licences issued in the period, for an organisation ("-1" all) and a handler ("-1" all). */
    private Object projectDetail(Req q) {
        int[] p = period(q);
        if (p == null) {
            return badPeriod();
        }
        List<String> orgs = orgs(q.get("ORGID", ""));
        String user = q.get("USERID", "");
        List<ProjectsApi.Project> found = new ArrayList<ProjectsApi.Project>();
        for (ProjectsApi.Project x : projects.projects) {
            if (orgs.contains(x.orgId) && ("-1".equals(user) || x.handlerId.equals(user)) && inPeriod(x, p)) {
                found.add(x);
            }
        }
        Collections.sort(found, (a, b) -> a.licenceDate.compareTo(b.licenceDate));
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        for (ProjectsApi.Project x : found) {
            Map<String, Object> row = new LinkedHashMap<String, Object>();
            row.put("USER", ProjectsApi.handlerName(data, x));
            row.put("ENTNAME", x.entName);
            row.put("REGISTEREDCAPITAL", x.capital);
            row.put("INTROPERSON", x.introducer);
            row.put("PROJECTTYPE", ProjectsApi.typeName(x));
            list.add(row);
        }
        return reply(list);
    }

    /** Open projects (ISONLYDELAY 1: past their deadline) by state; the last row is the total. */
    private Object stateSpread(Req q) {
        String type = q.get("PROJECTTYPE", "0");
        boolean delayed = "1".equals(q.get("ISONLYDELAY"));
        List<String> orgs = orgs(q.get("ORGID", "-1"));
        String today = ProjectsApi.today();
        Map<String, Integer> byState = new LinkedHashMap<String, Integer>();
        int total = 0;
        for (String state : projects.projectStates) {
            byState.put(state, 0);
        }
        for (ProjectsApi.Project x : projects.projects) {
            if (ProjectsApi.open(x) && orgs.contains(x.orgId) && ("0".equals(type) || type.equals(x.type))
                    && (!delayed || x.deadline.compareTo(today) < 0)) {
                byState.put(x.state, byState.get(x.state) + 1);
                total++;
            }
        }
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        for (Map.Entry<String, Integer> e : byState.entrySet()) {
            if (e.getValue() > 0) {
                list.add(stateRow(e.getKey(), e.getValue(), ProjectsApi.round2(e.getValue() * 100.0 / total)));
            }
        }
        list.add(stateRow("合计", total, total == 0 ? 0 : 100));
        return reply(list);
    }

    private static Map<String, Object> stateRow(String state, int count, double percent) {
        Map<String, Object> row = new LinkedHashMap<String, Object>();
        row.put("STATE", state);
        row.put("PROJECTNUM", count);
        row.put("PERCENT", percent);
        return row;
    }
}
