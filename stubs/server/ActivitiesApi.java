// Part of the stand-in back end (server.StubServer): company activities, their sign-ups, check-ins and ratings, and the enterprise-service dashboard (gateway names, E35).
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Keeps the activities of activities.json: type 0 collective (confirm, then check in), 1
 * reservation (places for several people on a date), 2 registration. Seed dates there are day (or
 * minute) offsets from the moment the server starts, so the sign-up windows stay open; what is
 * posted later keeps the dates as sent. An activity is managed by its staff, of whom the
 * responsible person starts check-ins and signs people in; it is open to the users of its
 * departments, and types 0 and 1 only to the mobile numbers of its name list. Participants are
 * known by mobile number. The enterprise list feeds the dashboard.
 */
final class ActivitiesApi implements Gateway.Area {

    static final int COLLECTIVE = 0;
    static final int RESERVATION = 1;
    static final int REGISTRATION = 2;
    static final String DAY = "yyyy-MM-dd";
    static final String SECOND = "yyyy-MM-dd HH:mm:ss";
    static final String MINUTE = "yyyy-MM-dd HH:mm";
    private static final String AUDIT_PATH = "/xzhweb/registerInterface/interface/examineAndVerify";

    static final class Enterprise {
        int entId;
        String name;
        String area;
        /** 2 millions, 3 five millions, 4 ten millions of capital. */
        int scale;
        boolean keyService;
    }

    /** A boarding point or a room type. */
    static final class Code {
        int code;
        String name;
    }

    static final class Invitee {
        String phone;
        String name;
        int entId;
    }

    static final class Image {
        String name;
        String path;
    }

    static final class Activity {
        int hdslId;
        int activityId;
        int type;
        String title;
        String intro = "";
        String participant = "";
        String plan = "";
        int planCount;
        /** Day offsets of the data file: sign-up from, sign-up until, the activity's day. */
        int signStartDay;
        int signEndDay;
        int holdDay;
        transient String signStart;
        transient String signEnd;
        transient String hold;
        String responsible;
        List<String> staff = new ArrayList<String>();
        /** Departments whose users may see it. */
        List<String> orgs = new ArrayList<String>();
        List<Code> points = new ArrayList<Code>();
        List<Code> roomTypes = new ArrayList<Code>();
        List<Invitee> nameList = new ArrayList<Invitee>();
        List<Image> images = new ArrayList<Image>();
    }

    /** A confirmation (collective) or a registration: one per activity and mobile number. */
    static final class Application {
        int hdslId;
        String phone;
        String name;
        String sex;
        String idCard;
        int pointCode;
        String address = "";
        int entId;
        Integer day;
        String time;
    }

    static final class Person {
        String name;
        String sex;
        String phone;
        String idCard;
        String roomTypeCode;
        Integer resDay;
        String resTime;
        String selfPay = "N";
        String proofNum;
        /** 1 once the person has gone. */
        int goState;
    }

    /** The places one person (the reserver) booked for an activity. */
    static final class Reservation {
        int hdslId;
        String userId;
        String userType;
        int entId;
        String reserverPhone;
        Integer day;
        String time;
        List<Person> persons = new ArrayList<Person>();
    }

    static final class Sign {
        String phone;
        /** 0 by the person, 1 by the responsible person. */
        int type;
        Integer minute;
        String time;
    }

    static final class CheckIn {
        int checkInId;
        int hdslId;
        String name;
        String description = "";
        Integer startMinute;
        Integer endMinute;
        String startTime;
        String endTime;
        List<Sign> signs = new ArrayList<Sign>();
    }

    static final class Rating {
        int hdslId;
        String phone;
        int level;
        String detail = "";
        Integer day;
        String time;
    }

    static final class Profile {
        String name;
        String sex;
        String idCard;
        String address = "";
    }

    static final class Store {
        List<Enterprise> enterprises = new ArrayList<Enterprise>();
        /** "MM-dd" of the public holidays (weekends are holidays too). */
        List<String> holidays = new ArrayList<String>();
        List<Activity> activities = new ArrayList<Activity>();
        List<Application> applications = new ArrayList<Application>();
        List<Reservation> reservations = new ArrayList<Reservation>();
        List<CheckIn> checkIns = new ArrayList<CheckIn>();
        List<Rating> ratings = new ArrayList<Rating>();
        int nextCheckInId = 1;
        int nextProof = 1;
        /** The latest details given for each mobile number. */
        transient Map<String, Profile> profiles;
    }

    private final StubServer server;
    private final Data data;
    private final Store store;
    private Map<String, StubServer.Handler> names;
    private Map<String, StubServer.Handler> routes;

    ActivitiesApi(StubServer server) {
        this.server = server;
        this.data = server.data;
        this.store = Gateway.load(server, "activities.json", Store.class);
        store.profiles = new LinkedHashMap<String, Profile>();
        long now = System.currentTimeMillis();
        for (Activity a : store.activities) {
            a.signStart = format(days(now, a.signStartDay), SECOND);
            a.signEnd = format(days(now, a.signEndDay) + 86399000L, SECOND);
            a.hold = format(days(now, a.holdDay), DAY);
        }
        for (Application x : store.applications) {
            x.time = format(days(now, x.day), DAY);
            remember(x.phone, x.name, x.sex, x.idCard, x.address);
        }
        for (Reservation r : store.reservations) {
            r.time = format(days(now, r.day), DAY);
            for (Person p : r.persons) {
                // seeded reservations were made for working days
                long day = days(now, p.resDay);
                while (off(day)) {
                    day = days(day, -1);
                }
                p.resTime = format(day, DAY);
                remember(p.phone, p.name, p.sex, p.idCard, null);
            }
        }
        for (CheckIn c : store.checkIns) {
            c.startTime = format(now + c.startMinute * 60000L, MINUTE);
            c.endTime = format(now + c.endMinute * 60000L, MINUTE);
            for (Sign s : c.signs) {
                s.time = format(now + s.minute * 60000L, MINUTE);
            }
        }
        for (Rating r : store.ratings) {
            r.time = format(days(now, r.day), DAY);
        }
    }

    @Override
    public void register(Map<String, StubServer.Handler> names, Map<String, StubServer.Handler> routes) {
        this.names = names;
        this.routes = routes;
        names.put("GetUsrRemind", this::remind);
        names.put("GetActivitySummaryInfo", this::summary);
        names.put("GetEntActivityPlanAndRunInfo", this::planAndRun);
        names.put("GetFocusEntAreaInfo", this::focusAreas);
        names.put("GetFocusEntType", this::focusScales);
        names.put("GetKeyServiceEntInfo", this::keyService);
        names.put("CheckFunctionDataCount", this::counts);
        names.put("GetUserAActivityInfo", q -> managed(q, COLLECTIVE));
        names.put("GetUserBActivityInfo", q -> managed(q, RESERVATION));
        names.put("GetUserCActivityInfo", q -> managed(q, REGISTRATION));
        names.put("SetNewCheckIn", this::newCheckIn);
        names.put("GetAActivityDetailInfo", this::collectiveDetail);
        names.put("GetBActivityDetailInfo", this::reservationDetail);
        names.put("GetCActivityDetailInfo", this::registrationDetail);
        names.put("SetCheckInResult", this::checkIn);
        names.put("GetAActivityInfo", this::myConfirmations);
        names.put("GetBActivityInfo", this::myReservations);
        names.put("GetCActivityInfo", this::myRegistrations);
        names.put("GetHaveRightActivityList", this::openToMe);
        names.put("GetActivityDISInfo", this::activityInfo);
        names.put("GetUserApplyInfo", this::applyInfo);
        names.put("SetAActivityResult", q -> apply(q, COLLECTIVE));
        names.put("SetCActivityResult", q -> apply(q, REGISTRATION));
        names.put("JugeHoliday", this::holiday);
        names.put("SetActivityEvaluate", this::rate);
        routes.put("/xzhweb/XZH2Controller/post_json_SetBActivityResult", this::reserve);
    }

    // ---- helpers ----

    private static Map<String, Object> reply(Object list) {
        Map<String, Object> m = Gateway.flag("0", "成功");
        m.put("list", list);
        return m;
    }

    private static Map<String, Object> refuse(String message) {
        return Gateway.flag("1", message);
    }

    private static Map<String, Object> expired() {
        return refuse("登录已失效，请重新登录");
    }

    private static Map<String, Object> row() {
        return new LinkedHashMap<String, Object>();
    }

    /** Midnight of the day that lies offset days from the time given. */
    private static long days(long from, int offset) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(from);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        c.add(Calendar.DAY_OF_MONTH, offset);
        return c.getTimeInMillis();
    }

    private static String format(long time, String pattern) {
        return new SimpleDateFormat(pattern).format(new Date(time));
    }

    /** The time of the text in the pattern, or -1. */
    private static long parse(String text, String pattern) {
        try {
            return text == null ? -1 : new SimpleDateFormat(pattern).parse(text.trim()).getTime();
        } catch (ParseException e) {
            return -1;
        }
    }

    private static int number(String v) {
        try {
            return v == null ? -1 : (int) Double.parseDouble(v.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static boolean empty(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static String sexName(String sex) {
        return "M".equals(sex) ? "男" : "女";
    }

    private Activity activity(String hdslId) {
        int id = number(hdslId);
        for (Activity a : store.activities) {
            if (a.hdslId == id) {
                return a;
            }
        }
        return null;
    }

    private static String today() {
        return format(System.currentTimeMillis(), DAY);
    }

    /** The activity's day is over. */
    private static boolean finished(Activity a) {
        return a.hold.compareTo(today()) < 0;
    }

    /** Its day has come: it may be rated. */
    private static boolean held(Activity a) {
        return a.hold.compareTo(today()) <= 0;
    }

    private static boolean signUpOpen(Activity a) {
        long now = System.currentTimeMillis();
        return parse(a.signStart, SECOND) <= now && now <= parse(a.signEnd, SECOND);
    }

    /** "0" not started, "1" under way (from the sign-up to the activity's day), "2" done. */
    private static String stateCode(Activity a) {
        if (System.currentTimeMillis() < parse(a.signStart, SECOND)) {
            return "0";
        }
        return finished(a) ? "2" : "1";
    }

    private static String state(Activity a) {
        return new String[] {"未启动", "执行中", "已完成"}[Integer.parseInt(stateCode(a))];
    }

    private static Invitee invitee(Activity a, String phone) {
        for (Invitee i : a.nameList) {
            if (i.phone.equals(phone)) {
                return i;
            }
        }
        return null;
    }

    private static String codeName(List<Code> codes, String code) {
        for (Code c : codes) {
            if (String.valueOf(c.code).equals(code)) {
                return c.name;
            }
        }
        return "";
    }

    private static List<Map<String, Object>> codes(List<Code> codes) {
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        for (Code c : codes) {
            Map<String, Object> m = row();
            m.put("CODE", c.code);
            m.put("NAME", c.name);
            list.add(m);
        }
        return list;
    }

    private Application application(int hdslId, String phone) {
        for (Application x : store.applications) {
            if (x.hdslId == hdslId && x.phone.equals(phone)) {
                return x;
            }
        }
        return null;
    }

    private List<Application> applications(int hdslId) {
        List<Application> list = new ArrayList<Application>();
        for (Application x : store.applications) {
            if (x.hdslId == hdslId) {
                list.add(x);
            }
        }
        return list;
    }

    private Reservation reservation(int hdslId, String phone) {
        for (Reservation r : store.reservations) {
            if (r.hdslId == hdslId && r.reserverPhone.equals(phone)) {
                return r;
            }
        }
        return null;
    }

    private List<Reservation> reservations(int hdslId) {
        List<Reservation> list = new ArrayList<Reservation>();
        for (Reservation r : store.reservations) {
            if (r.hdslId == hdslId) {
                list.add(r);
            }
        }
        return list;
    }

    private boolean applied(Activity a, String phone) {
        return a.type == RESERVATION ? reservation(a.hdslId, phone) != null : application(a.hdslId, phone) != null;
    }

    /** Places taken: applications, or reserved persons. */
    private int taken(Activity a) {
        if (a.type != RESERVATION) {
            return applications(a.hdslId).size();
        }
        int n = 0;
        for (Reservation r : reservations(a.hdslId)) {
            n += r.persons.size();
        }
        return n;
    }

    /** The activity's latest check-in, or null. */
    private CheckIn latestCheckIn(int hdslId) {
        CheckIn latest = null;
        for (CheckIn c : store.checkIns) {
            if (c.hdslId == hdslId) {
                latest = c;
            }
        }
        return latest;
    }

    private static Sign sign(CheckIn c, String phone) {
        for (Sign s : c == null ? new ArrayList<Sign>() : c.signs) {
            if (s.phone.equals(phone)) {
                return s;
            }
        }
        return null;
    }

    private Rating rating(int hdslId, String phone) {
        for (Rating r : store.ratings) {
            if (r.hdslId == hdslId && r.phone.equals(phone)) {
                return r;
            }
        }
        return null;
    }

    private List<Activity> managedBy(Data.User u) {
        List<Activity> list = new ArrayList<Activity>();
        for (Activity a : store.activities) {
            if (a.staff.contains(u.userId)) {
                list.add(a);
            }
        }
        return list;
    }

    /** Activities of the user's department, not over, not yet applied for with the number. */
    private List<Activity> openTo(Data.User u, String phone) {
        List<Activity> list = new ArrayList<Activity>();
        for (Activity a : store.activities) {
            if (a.orgs.contains(u.orgId) && !finished(a) && !applied(a, phone)) {
                list.add(a);
            }
        }
        return list;
    }

    private int myApplicationCount(String phone) {
        int n = 0;
        for (Application x : store.applications) {
            n += x.phone.equals(phone) ? 1 : 0;
        }
        for (Reservation r : store.reservations) {
            n += r.reserverPhone.equals(phone) ? 1 : 0;
        }
        return n;
    }

    /** The enterprise an application is made for: the one posted, else the invitee's. */
    private Enterprise enterprise(int entId, Activity a, String phone) {
        Invitee i = invitee(a, phone);
        for (int id : new int[] {entId, i == null ? -1 : i.entId}) {
            for (Enterprise e : store.enterprises) {
                if (e.entId == id) {
                    return e;
                }
            }
        }
        return null;
    }

    private void remember(String phone, String name, String sex, String idCard, String address) {
        Profile p = store.profiles.get(phone);
        if (p == null) {
            p = new Profile();
        } else {
            store.profiles.remove(phone);
        }
        p.name = name;
        p.sex = sex;
        p.idCard = idCard;
        if (address != null) {
            p.address = address;
        }
        store.profiles.put(phone, p);
    }

    // ---- dashboard ----

    /** The count another area's handler gives: its "total", else the size of its "list". */
    private int countOf(StubServer.Handler h, String path, Map<String, String> params) throws Exception {
        Object reply = h == null ? null : h.handle(Req.of(path, params));
        if (!(reply instanceof Map)) {
            return 0;
        }
        Object total = ((Map<?, ?>) reply).get("total");
        Object list = ((Map<?, ?>) reply).get("list");
        return total instanceof Number ? ((Number) total).intValue() : list instanceof Collection ? ((Collection<?>) list).size() : 0;
    }

    /** Badges: users waiting for the audit, work orders to handle, my activities under way. */
    private Object remind(Req q) throws Exception {
        Data.User me = data.userOfToken(q.get("token"));
        if (me == null) {
            return expired();
        }
        Map<String, String> audit = new LinkedHashMap<String, String>();
        audit.put("page", "1");
        audit.put("rows", "1");
        Map<String, String> orders = new LinkedHashMap<String, String>();
        orders.put("INTERFACE_NAME", "GetSpecialService4Do");
        orders.put("token", q.get("token"));
        int running = 0;
        for (Activity a : managedBy(me)) {
            running += "1".equals(stateCode(a)) ? 1 : 0;
        }
        Map<String, Object> counts = row();
        counts.put("UserAdudit", countOf(routes.get(AUDIT_PATH), AUDIT_PATH, audit));
        counts.put("ServiceReq", countOf(names.get("GetSpecialService4Do"), q.path, orders));
        counts.put("EntActivity", running);
        List<Object> result = new ArrayList<Object>();
        result.add(counts);
        Map<String, Object> m = Gateway.flag("0", "成功");
        m.put("InnerUsrResult", result);
        return m;
    }

    /** Activities, the enterprises and the people taking part. */
    private Object summary(Req q) {
        if (data.userOfToken(q.get("token")) == null) {
            return expired();
        }
        Set<Integer> enterprises = new HashSet<Integer>();
        Set<String> people = new HashSet<String>();
        for (Activity a : store.activities) {
            for (Application x : applications(a.hdslId)) {
                people.add(x.phone);
                Enterprise e = enterprise(x.entId, a, x.phone);
                if (e != null) {
                    enterprises.add(e.entId);
                }
            }
            for (Reservation r : reservations(a.hdslId)) {
                Enterprise e = enterprise(r.entId, a, r.reserverPhone);
                if (e != null) {
                    enterprises.add(e.entId);
                }
                for (Person p : r.persons) {
                    people.add(p.phone);
                }
            }
        }
        Map<String, Object> m = row();
        m.put("ATTENDENTCOUNT", enterprises.size());
        m.put("ATTENDPERSONCOUNT", people.size());
        m.put("ACTIVITYCOUNT", store.activities.size());
        return reply(m);
    }

    /** People who actually took part: checked in, gone, or registered. */
    private int realNumber(Activity a) {
        Set<String> people = new HashSet<String>();
        for (CheckIn c : store.checkIns) {
            for (Sign s : c.hdslId == a.hdslId ? c.signs : new ArrayList<Sign>()) {
                people.add(s.phone);
            }
        }
        for (Reservation r : reservations(a.hdslId)) {
            for (Person p : r.persons) {
                if (p.goState == 1) {
                    people.add(p.phone);
                }
            }
        }
        return a.type == REGISTRATION ? applications(a.hdslId).size() : people.size();
    }

    private Object planAndRun(Req q) {
        if (data.userOfToken(q.get("token")) == null) {
            return expired();
        }
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        for (Activity a : store.activities) {
            Map<String, Object> m = row();
            m.put("TITLE", a.title);
            m.put("HDSLSTATE", stateCode(a));
            m.put("PLANTIME", a.hold);
            m.put("PLANNUMBER", a.planCount);
            if (held(a)) {
                m.put("REALTIME", a.hold);
                m.put("REALNUMBER", realNumber(a));
            }
            list.add(m);
        }
        return reply(list);
    }

    private Object focusAreas(Req q) {
        if (data.userOfToken(q.get("token")) == null) {
            return expired();
        }
        Map<String, Integer> areas = new LinkedHashMap<String, Integer>();
        for (Enterprise e : store.enterprises) {
            areas.put(e.area, areas.containsKey(e.area) ? areas.get(e.area) + 1 : 1);
        }
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        for (Map.Entry<String, Integer> e : areas.entrySet()) {
            Map<String, Object> m = row();
            m.put("ORGNAME", e.getKey());
            m.put("IMPENTCOUNT", e.getValue());
            list.add(m);
        }
        return reply(list);
    }

    private Object focusScales(Req q) {
        if (data.userOfToken(q.get("token")) == null) {
            return expired();
        }
        int[] scales = new int[5];
        for (Enterprise e : store.enterprises) {
            scales[e.scale]++;
        }
        Map<String, Object> m = row();
        m.put("SecondEntCount", scales[2]);
        m.put("ThirdEntCount", scales[3]);
        m.put("FourthEntCount", scales[4]);
        List<Object> list = new ArrayList<Object>();
        list.add(m);
        return reply(list);
    }

    private Object keyService(Req q) {
        if (data.userOfToken(q.get("token")) == null) {
            return expired();
        }
        int n = 0;
        for (Enterprise e : store.enterprises) {
            n += e.keyService ? 1 : 0;
        }
        Map<String, Object> m = row();
        m.put("KEYSERVICEENT", n);
        List<Object> list = new ArrayList<Object>();
        list.add(m);
        return reply(list);
    }

    // ---- organiser side ----

    /** 001 activities I manage, 002 my applications, 003 activities open to me. */
    private Object counts(Req q) {
        Data.User me = data.userOfToken(q.get("token"));
        if (me == null) {
            return expired();
        }
        String phone = q.get("MOBILENO", "");
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        for (String fun : q.get("FUNS", "").split(";")) {
            int count = "001".equals(fun) ? managedBy(me).size()
                    : "002".equals(fun) ? myApplicationCount(phone)
                    : "003".equals(fun) ? openTo(me, phone).size() : 0;
            Map<String, Object> m = row();
            m.put("COUNT", count);
            m.put("FUNS", fun);
            list.add(m);
        }
        return reply(list);
    }

    private int evaluations(Activity a) {
        int n = 0;
        for (Rating r : store.ratings) {
            n += r.hdslId == a.hdslId ? 1 : 0;
        }
        return n;
    }

    private Object managed(Req q, int type) {
        Data.User me = data.userOfToken(q.get("token"));
        if (me == null) {
            return expired();
        }
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        for (Activity a : managedBy(me)) {
            if (a.type != type) {
                continue;
            }
            Map<String, Object> m = row();
            m.put("HDSLID", a.hdslId);
            m.put("HDSLTITLE", a.title);
            m.put("PLANCOUNT", a.planCount);
            if (type == COLLECTIVE) {
                CheckIn c = latestCheckIn(a.hdslId);
                m.put("HDSLSTATE", state(a));
                m.put("APPLYCOUNT", applications(a.hdslId).size());
                m.put("ACTUALCOUNT", realNumber(a));
                if (c != null) {
                    long now = System.currentTimeMillis();
                    m.put("CHEACKINSTATE", c.name + (now <= parse(c.endTime, MINUTE) + 59999 ? "(进行中)" : "(已结束)"));
                    m.put("CHEACKINCOUNT", c.signs.size());
                }
                m.put("ISFZR", me.userId.equals(a.responsible) ? 1 : 0);
                m.put("EVALUATECOUNT", evaluations(a));
            } else if (type == RESERVATION) {
                List<Reservation> rs = reservations(a.hdslId);
                m.put("APPLYCOUNT", rs.size());
                m.put("ACTUALAPPLYCOUNT", taken(a));
                m.put("ACTUALGETCOUNT", realNumber(a));
                m.put("EVALUATECOUNT", evaluations(a));
            } else {
                m.put("APPLYCOUNT", taken(a));
            }
            list.add(m);
        }
        return reply(list);
    }

    /** The activity the user manages, or the reply refusing it. */
    private Object mine(Req q, Data.User me, int type) {
        if (me == null) {
            return expired();
        }
        Activity a = activity(q.get("HDSLID"));
        if (a == null || a.type != type) {
            return refuse("活动不存在");
        }
        return a.staff.contains(me.userId) ? a : refuse("您不是该活动的工作人员");
    }

    private Object newCheckIn(Req q) {
        Data.User me = data.userOfToken(q.get("token"));
        Object found = mine(q, me, COLLECTIVE);
        if (!(found instanceof Activity)) {
            return found;
        }
        Activity a = (Activity) found;
        long end = parse(q.get("ENDTIME"), SECOND);
        if (!me.userId.equals(a.responsible)) {
            return refuse("您不是负责人，无法发起签到");
        } else if (empty(q.get("NAME"))) {
            return refuse("请输入签到名称");
        } else if (end <= System.currentTimeMillis()) {
            return refuse("签到结束时间须晚于当前时间");
        }
        CheckIn c = new CheckIn();
        c.checkInId = store.nextCheckInId++;
        c.hdslId = a.hdslId;
        c.name = q.get("NAME").trim();
        c.description = q.get("DESCRIPTION", "");
        c.startTime = format(System.currentTimeMillis(), MINUTE);
        c.endTime = format(end, MINUTE);
        store.checkIns.add(c);
        return Gateway.flag("0", "发起成功");
    }

    private Object collectiveDetail(Req q) {
        Data.User me = data.userOfToken(q.get("token"));
        Object found = mine(q, me, COLLECTIVE);
        if (!(found instanceof Activity)) {
            return found;
        }
        Activity a = (Activity) found;
        CheckIn c = latestCheckIn(a.hdslId);
        List<Map<String, Object>> people = new ArrayList<Map<String, Object>>();
        for (Application x : applications(a.hdslId)) {
            Enterprise e = enterprise(x.entId, a, x.phone);
            Map<String, Object> m = row();
            m.put("CHECKINSTATE", sign(c, x.phone) != null ? 0 : 1);
            m.put("PHONE", x.phone);
            m.put("ENTNAME", e == null ? "" : e.name);
            m.put("NAME", x.name);
            m.put("GETONPOINT", codeName(a.points, String.valueOf(x.pointCode)));
            m.put("RECEIVEADRESS", x.address);
            m.put("IDCARD", x.idCard);
            m.put("SEX", x.sex);
            people.add(m);
        }
        Map<String, Object> m = row();
        m.put("CHECKINID", c == null ? "" : String.valueOf(c.checkInId));
        m.put("HDSLTITLE", a.title);
        m.put("DQQD", c == null ? "" : c.name);
        m.put("USERAPPLYINFO", people);
        m.put("HDSLSTATE", state(a));
        m.put("ISFZR", me.userId.equals(a.responsible) ? 1 : 0);
        return reply(m);
    }

    /** The name of the user with that mobile number, else of a person reserved under it. */
    private String nameOfPhone(Reservation r) {
        for (Data.User u : data.users) {
            if (r.reserverPhone.equals(u.mobilephone1)) {
                return u.name;
            }
        }
        for (Person p : r.persons) {
            if (r.reserverPhone.equals(p.phone)) {
                return p.name;
            }
        }
        return "";
    }

    private Object reservationDetail(Req q) {
        Object found = mine(q, data.userOfToken(q.get("token")), RESERVATION);
        if (!(found instanceof Activity)) {
            return found;
        }
        Activity a = (Activity) found;
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        for (Reservation r : reservations(a.hdslId)) {
            List<Map<String, Object>> persons = new ArrayList<Map<String, Object>>();
            for (Person p : r.persons) {
                Map<String, Object> m = row();
                m.put("GOSTATE", p.goState);
                m.put("PHONE", p.phone);
                m.put("NAME", p.name);
                m.put("RESTIME", p.resTime);
                m.put("IDCARD", p.idCard);
                m.put("ROOMTYPE", codeName(a.roomTypes, p.roomTypeCode));
                m.put("ISSELFPAY", p.selfPay);
                m.put("SEX", sexName(p.sex));
                persons.add(m);
            }
            Map<String, Object> m = row();
            m.put("YYRXMDH", nameOfPhone(r) + r.reserverPhone);
            m.put("YYINFO", persons);
            list.add(m);
        }
        return reply(list);
    }

    private Object registrationDetail(Req q) {
        Object found = mine(q, data.userOfToken(q.get("token")), REGISTRATION);
        if (!(found instanceof Activity)) {
            return found;
        }
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        for (Application x : applications(((Activity) found).hdslId)) {
            Map<String, Object> m = row();
            m.put("NAME", x.name);
            m.put("SEX", "M".equals(x.sex) ? 0 : 1);
            m.put("PHONEFROM", x.phone);
            m.put("IDCARD", x.idCard);
            list.add(m);
        }
        return reply(list);
    }

    /**
     * CHECKINTYPE 0: the person signs in with their own number inside the check-in's window; 1:
     * the responsible person signs a confirmed person in.
     */
    private Object checkIn(Req q) {
        Data.User me = data.userOfToken(q.get("token"));
        if (me == null) {
            return expired();
        }
        Activity a = activity(q.get("HDSLID"));
        int id = number(q.get("CHECKINID"));
        CheckIn c = null;
        for (CheckIn x : store.checkIns) {
            if (a != null && x.checkInId == id && x.hdslId == a.hdslId) {
                c = x;
            }
        }
        String phone = q.get("MOBILENO", "");
        int type = number(q.get("CHECKINTYPE"));
        long now = System.currentTimeMillis();
        if (c == null) {
            return refuse("签到不存在");
        } else if (application(a.hdslId, phone) == null) {
            return refuse("该手机号未确认参加此活动");
        } else if (sign(c, phone) != null) {
            return refuse("已签到");
        } else if (type == 1 && !me.userId.equals(a.responsible)) {
            return refuse("您不是负责人，无法代签");
        } else if (type == 0 && !phone.equals(me.mobilephone1)) {
            return refuse("只能为本人签到");
        } else if (type == 0 && (now < parse(c.startTime, MINUTE) || now > parse(c.endTime, MINUTE) + 59999)) {
            return refuse("不在签到时间内");
        } else if (type != 0 && type != 1) {
            return refuse("签到类型错误");
        }
        Sign s = new Sign();
        s.phone = phone;
        s.type = type;
        s.time = q.get("TIME", format(now, MINUTE));
        c.signs.add(s);
        return Gateway.flag("0", "签到成功");
    }

    // ---- participant side ----

    private int evaluable(Activity a) {
        return held(a) ? 0 : 1;
    }

    private int evaluated(Activity a, String phone) {
        return rating(a.hdslId, phone) != null ? 0 : 1;
    }

    private Object myConfirmations(Req q) {
        if (data.userOfToken(q.get("token")) == null) {
            return expired();
        }
        String phone = q.get("MOBILENO", "");
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        for (Application x : store.applications) {
            Activity a = activity(String.valueOf(x.hdslId));
            if (a.type != COLLECTIVE || !x.phone.equals(phone)) {
                continue;
            }
            CheckIn c = latestCheckIn(a.hdslId);
            Sign s = sign(c, phone);
            Map<String, Object> result = row();
            result.put("CHECKINTIME", s == null ? "" : s.time);
            result.put("ISCHECKIN", s == null ? 1 : 0);
            result.put("CHECKINTYPE", s == null ? "" : String.valueOf(s.type));
            List<Map<String, Object>> current = new ArrayList<Map<String, Object>>();
            if (c != null) {
                Map<String, Object> m = row();
                m.put("DESCRIPTION", c.description);
                m.put("CHECKINNAME", c.name);
                m.put("CHECKINID", c.checkInId);
                m.put("STARTTIME", c.startTime);
                m.put("ENDTIME", c.endTime);
                current.add(m);
            }
            Map<String, Object> m = row();
            m.put("HDSLTITLE", a.title);
            m.put("HDSLSTATE", state(a));
            m.put("SEX", x.sex);
            m.put("ISCANEVALU", evaluable(a));
            m.put("RECEIVEADRESS", x.address);
            m.put("PHONE", x.phone);
            m.put("ISDOEVALU", evaluated(a, phone));
            m.put("BRQDJG", result);
            m.put("GETONPOINT", codeName(a.points, String.valueOf(x.pointCode)));
            m.put("NAME", x.name);
            m.put("IDCARD", x.idCard);
            m.put("HDSLID", a.hdslId);
            m.put("DQQDXX", current);
            m.put("GETONPOINTLIST", codes(a.points));
            list.add(m);
        }
        return reply(list);
    }

    private Object myReservations(Req q) {
        if (data.userOfToken(q.get("token")) == null) {
            return expired();
        }
        String phone = q.get("MOBILENO", "");
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        for (Reservation r : store.reservations) {
            if (!r.reserverPhone.equals(phone)) {
                continue;
            }
            Activity a = activity(String.valueOf(r.hdslId));
            List<Map<String, Object>> persons = new ArrayList<Map<String, Object>>();
            for (Person p : r.persons) {
                Map<String, Object> m = row();
                m.put("ROOMTYPE", codeName(a.roomTypes, p.roomTypeCode));
                m.put("NAME", p.name);
                m.put("ISSELFPAY", p.selfPay);
                m.put("PHONE", p.phone);
                m.put("PROOFNUM", p.proofNum);
                m.put("IDCARD", p.idCard);
                m.put("RESTIME", p.resTime);
                m.put("SEX", p.sex);
                persons.add(m);
            }
            Map<String, Object> m = row();
            m.put("HDSLTITLE", a.title);
            m.put("HDSLSTATE", state(a));
            m.put("ISCANEVALU", evaluable(a));
            m.put("YYRPHONE", r.reserverPhone);
            m.put("ISDOEVALU", evaluated(a, phone));
            m.put("YYRESULT", persons);
            m.put("ENDTIME", a.signEnd);
            m.put("STARTTIME", a.signStart);
            m.put("HDSLID", a.hdslId);
            m.put("ROOMTYPELIST", codes(a.roomTypes));
            list.add(m);
        }
        return reply(list);
    }

    private Object myRegistrations(Req q) {
        if (data.userOfToken(q.get("token")) == null) {
            return expired();
        }
        String phone = q.get("MOBILENO", "");
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        for (Application x : store.applications) {
            Activity a = activity(String.valueOf(x.hdslId));
            if (a.type != REGISTRATION || !x.phone.equals(phone)) {
                continue;
            }
            Map<String, Object> m = row();
            m.put("SEX", x.sex);
            m.put("HDSLSTATE", state(a));
            m.put("PHONE", x.phone);
            m.put("HDSLID", a.hdslId);
            m.put("NAME", x.name);
            m.put("ISDOEVALU", evaluated(a, phone));
            m.put("HDSLTITLE", a.title);
            m.put("IDCARD", x.idCard);
            m.put("ISCANEVALU", evaluable(a));
            list.add(m);
        }
        return reply(list);
    }

    private Object openToMe(Req q) {
        Data.User me = data.userOfToken(q.get("token"));
        if (me == null) {
            return expired();
        }
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        for (Activity a : openTo(me, q.get("MOBILENO", ""))) {
            Map<String, Object> m = row();
            m.put("ACTIVITYID", a.activityId);
            m.put("HDSLID", a.hdslId);
            m.put("TITLE", a.title);
            list.add(m);
        }
        return reply(list);
    }

    private Object activityInfo(Req q) {
        if (data.userOfToken(q.get("token")) == null) {
            return expired();
        }
        Activity a = activity(q.get("HDSLID"));
        if (a == null) {
            return refuse("活动不存在");
        }
        List<Map<String, Object>> images = new ArrayList<Map<String, Object>>();
        for (Image i : a.images) {
            Map<String, Object> m = row();
            m.put("IMAGEPATH", "http://" + server.hostPort("api.example") + "/xzhweb" + i.path);
            m.put("IMAGENAME", i.name);
            images.add(m);
        }
        List<Map<String, Object>> invitees = new ArrayList<Map<String, Object>>();
        for (Invitee i : a.nameList) {
            Map<String, Object> m = row();
            m.put("PHONE", i.phone);
            m.put("NAME", i.name);
            invitees.add(m);
        }
        Map<String, Object> m = row();
        m.put("LEFTNUM", Math.max(0, a.planCount - taken(a)));
        m.put("PARTICIPANT", a.participant);
        m.put("ACTINTRO", a.intro);
        m.put("ACTIVITYPLAN", a.plan);
        m.put("STARTTIME", a.signStart);
        m.put("ACTIVITYTYPE", a.type);
        m.put("ENDTIME", a.signEnd);
        m.put("IMAGELIST", images);
        m.put("GETONPOINTLIST", codes(a.points));
        m.put("NAMELIST", invitees);
        m.put("ROOMTYPELIST", codes(a.roomTypes));
        return reply(m);
    }

    /** The details last given for the mobile number, to fill in the forms. */
    private Object applyInfo(Req q) {
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        Profile p = store.profiles.get(q.get("PHONE", ""));
        if (p != null) {
            Map<String, Object> m = row();
            m.put("NAME", p.name);
            m.put("IDCARD", p.idCard);
            m.put("SEX", p.sex);
            m.put("RECEIVEADRESS", p.address);
            list.add(m);
        }
        return reply(list);
    }

    /** A new sign-up needs the window open, a place left and (types 0, 1) the number on the name list. */
    private String signUpRefusal(Activity a, String phone, boolean change) {
        if (change) {
            return null;
        } else if (!signUpOpen(a)) {
            return "不在报名时间内";
        } else if (a.type != REGISTRATION && invitee(a, phone) == null) {
            return "您不在该活动的名单中";
        } else if (a.type == REGISTRATION && taken(a) >= a.planCount) {
            return "名额已满";
        }
        return null;
    }

    /** Confirms (type 0) or registers (type 2) the number; a second post changes the details. */
    private Object apply(Req q, int type) {
        if (data.userOfToken(q.get("token")) == null) {
            return expired();
        }
        Activity a = activity(q.get("HDSLID"));
        String phone = q.get("PHONE", "");
        if (a == null || a.type != type) {
            return refuse("活动不存在");
        }
        Application x = application(a.hdslId, phone);
        String refusal = signUpRefusal(a, phone, x != null);
        if (refusal != null) {
            return refuse(refusal);
        } else if (empty(q.get("NAME")) || empty(q.get("IDCARD"))
                || type == COLLECTIVE && empty(q.get("RECEIVEADRESS"))) {
            return refuse("信息不完整");
        }
        if (x == null) {
            x = new Application();
            x.hdslId = a.hdslId;
            x.phone = phone;
            store.applications.add(x);
        }
        x.name = q.get("NAME").trim();
        x.sex = q.get("SEX", "M");
        x.idCard = q.get("IDCARD").trim();
        x.entId = number(q.get("ENTID"));
        x.time = q.get("TIME", today());
        if (type == COLLECTIVE) {
            x.pointCode = number(q.get("GETONPOINTCODE"));
            x.address = q.get("RECEIVEADRESS").trim();
        }
        remember(phone, x.name, x.sex, x.idCard, type == COLLECTIVE ? x.address : null);
        return Gateway.flag("0", "报名成功");
    }

    private static String text(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    /** E35: the reserver's places; posting again replaces them, keeping the voucher of a known number. */
    private Object reserve(Req q) {
        JsonObject in;
        try {
            in = new JsonParser().parse(q.get("jsonStr", "")).getAsJsonObject();
        } catch (RuntimeException e) {
            return refuse("参数错误");
        }
        Activity a = activity(text(in, "HDSLID"));
        String phone = text(in, "YYRPHONE");
        JsonArray rows = in.has("YYRESULT") && in.get("YYRESULT").isJsonArray() ? in.getAsJsonArray("YYRESULT") : new JsonArray();
        if (data.user(text(in, "USERID")) == null) {
            return expired();
        } else if (a == null || a.type != RESERVATION) {
            return refuse("活动不存在");
        }
        Reservation r = reservation(a.hdslId, phone);
        String refusal = signUpRefusal(a, phone, r != null);
        if (refusal != null) {
            return refuse(refusal);
        } else if (rows.size() == 0) {
            return refuse("请填写预约人员");
        }
        List<Person> persons = new ArrayList<Person>();
        for (JsonElement e : rows) {
            JsonObject o = e.getAsJsonObject();
            Person p = new Person();
            p.name = text(o, "NAME");
            p.sex = text(o, "SEX");
            p.phone = text(o, "PHONE");
            p.idCard = text(o, "IDCARD");
            p.roomTypeCode = text(o, "ROOMTYPECODE");
            p.resTime = text(o, "RESTIME");
            p.selfPay = "Y".equals(text(o, "ISSELFPAY")) ? "Y" : "N";
            if (empty(p.name) || empty(p.phone) || empty(p.idCard) || parse(p.resTime, DAY) < 0) {
                return refuse("预约信息不完整");
            }
            for (Person old : r == null ? new ArrayList<Person>() : r.persons) {
                p.proofNum = old.phone.equals(p.phone) ? old.proofNum : p.proofNum;
            }
            if (p.proofNum == null) {
                p.proofNum = String.format("PZ%d%04d", a.hdslId, store.nextProof++);
            }
            persons.add(p);
        }
        if (r == null) {
            r = new Reservation();
            r.hdslId = a.hdslId;
            r.reserverPhone = phone;
            store.reservations.add(r);
        }
        r.userId = text(in, "USERID");
        r.userType = text(in, "USERTYPE");
        r.entId = number(text(in, "ENTID"));
        r.time = today();
        r.persons = persons;
        for (Person p : persons) {
            remember(p.phone, p.name, p.sex, p.idCard, null);
        }
        return Gateway.flag("0", "预约成功");
    }

    /** RESULT 0: a weekend day or a public holiday. */
    private Object holiday(Req q) {
        long day = parse(q.get("DATE"), DAY);
        if (day < 0) {
            return refuse("日期格式不正确");
        }
        Map<String, Object> m = Gateway.flag("0", "成功");
        m.put("RESULT", off(day) ? 0 : 1);
        return m;
    }

    private boolean off(long day) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(day);
        int weekday = c.get(Calendar.DAY_OF_WEEK);
        return weekday == Calendar.SATURDAY || weekday == Calendar.SUNDAY || store.holidays.contains(format(day, "MM-dd"));
    }

    /** A participant rates an activity once, from its day on. */
    private Object rate(Req q) {
        Data.User me = data.userOfToken(q.get("token"));
        if (me == null) {
            return expired();
        }
        Activity a = activity(q.get("HDSLID"));
        if (a == null || !applied(a, me.mobilephone1)) {
            return refuse("您未参加该活动");
        } else if (!held(a)) {
            return refuse("暂时无法评价");
        } else if (rating(a.hdslId, me.mobilephone1) != null) {
            return refuse("您已评价");
        }
        Rating r = new Rating();
        r.hdslId = a.hdslId;
        r.phone = me.mobilephone1;
        r.level = number(q.get("SERVEFLAG"));
        r.detail = q.get("EVALDETAIL", "");
        r.time = format(System.currentTimeMillis(), SECOND);
        store.ratings.add(r);
        return Gateway.flag("0", "评价成功");
    }
}
