// Part of the stand-in back end (server.StubServer): the public-account server /xzhpublic/... and the article mail E27.
package server;

import com.google.gson.reflect.TypeToken;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Official accounts: the followed list (E26), the pages W6-W8 computed from the published
 * messages, forwarding an article by mail (E27), and publishing, which pushes the message to every
 * follower over IM. Accounts and follows are in data.json; articles and messages in public.json.
 */
final class PublicApi implements Gateway.Area {

    /** An article ("material"); elmtId of the IM message and uuid of W8. */
    static class Material {
        String uuid;
        String pubaccount;
        String title = "";
        String desc = "";
        String picPath = "";
        String content = "";
        String time = "";
    }

    /** One push of an account: its articles and the users it was delivered to. */
    static class Message {
        String msgId;
        String pubaccount;
        String time;
        List<String> uuids = new ArrayList<String>();
        List<String> receivers = new ArrayList<String>();
    }

    static class Store {
        List<Material> materials = new ArrayList<Material>();
        List<Message> messages = new ArrayList<Message>();
    }

    private static final String PARAM_ERROR = "1001002";
    private static final String RELOGIN = "1001010";
    private static final String NO_MAILBOX = "1003003";

    private final StubServer server;
    private final Data data;
    private final Store store;
    /** Mails sent for E27, oldest first: from, to, subject, content. */
    private final List<Map<String, String>> outbox = new ArrayList<Map<String, String>>();

    PublicApi(StubServer server) {
        this.server = server;
        this.data = server.data;
        this.store = Gateway.load(server, "public.json", new TypeToken<Store>() { }.getType());
        server.publicApi = this;
    }

    @Override
    public void register(Map<String, StubServer.Handler> names, Map<String, StubServer.Handler> routes) {
        routes.put("/xzhpublic/gzh/inf/gzhlist", this::followedAccounts);
        routes.put("/xzhpublic/gzh/inf/hismes", q -> history(q, false));
        routes.put("/xzhpublic/gzh/inf/interactionHismes", q -> history(q, true));
        routes.put("/xzhpublic/gzh/material/materialDetail", q -> article(q.get("uuid", "")));
        routes.put("/xzhweb/interface/sendEmail", this::sendEmail);
    }

    /** E26: forced accounts and those the user follows; pubmenu as Base64 of its UTF-8 text. */
    private Object followedAccounts(Req q) {
        Map<String, Object> outer = new LinkedHashMap<String, Object>();
        Data.User me = data.userOfToken(q.get("token"));
        if (me == null) {
            outer.put("msg", StubServer.code(RELOGIN));
            return outer;
        }
        List<Map<String, String>> body = new ArrayList<Map<String, String>>();
        for (Data.OfficialAccount a : data.officialAccounts) {
            if (receives(a, me.userId)) {
                Map<String, String> e = new LinkedHashMap<String, String>();
                e.put("pubaccount", a.pubaccount);
                e.put("pubjid", a.pubaccount);
                e.put("pubicon", a.pubicon.isEmpty() ? "" : base() + "/xzhpublic" + a.pubicon);
                e.put("pubabstract", a.pubabstract);
                e.put("pubname", a.pubname);
                if (!a.pubmenu.isEmpty()) {
                    e.put("pubmenu", Base64.getEncoder().encodeToString(a.pubmenu.getBytes(StandardCharsets.UTF_8)));
                }
                e.put("isforced", "1".equals(a.isforced) ? "1" : "0");
                e.put("isReceive", "1");
                body.add(e);
            }
        }
        Map<String, Object> msg = StubServer.code(WebApi.OK);
        msg.put("msgbody", body);
        outer.put("msg", msg);
        return outer;
    }

    private static boolean receives(Data.OfficialAccount a, String userId) {
        return "1".equals(a.isforced) || a.followers.contains(userId);
    }

    /**
     * W6: every message the account published, newest first; W7 (mine): only those delivered to
     * the user of the token.
     */
    private Object history(Req q, boolean mine) {
        Data.User me = data.userOfToken(q.get("token"));
        if (me == null) {
            return page(401, "登录已失效", "<p>登录已失效，请重新登录。</p>");
        }
        Data.OfficialAccount a = data.account(q.get("pubaccount", ""));
        if (a == null) {
            return page(404, "公众号不存在", "<p>公众号不存在。</p>");
        }
        StringBuilder body = new StringBuilder("<h3>").append(esc(a.pubname)).append("</h3>\n");
        int shown = 0;
        for (int i = store.messages.size() - 1; i >= 0; i--) {
            Message m = store.messages.get(i);
            if (!m.pubaccount.equals(a.pubaccount) || mine && !m.receivers.contains(me.userId)) {
                continue;
            }
            body.append("<div class=\"msg\"><p class=\"date\">").append(date(m.time)).append("</p>\n");
            for (String uuid : m.uuids) {
                Material t = material(uuid);
                body.append("<a href=\"").append(base()).append("/xzhpublic/gzh/material/materialDetail?uuid=")
                        .append(t.uuid).append("\"><img src=\"/xzhpublic").append(t.picPath).append("\"/>")
                        .append(esc(t.title)).append("</a><p>").append(esc(t.desc)).append("</p>\n");
            }
            body.append("</div>\n");
            shown++;
        }
        if (shown == 0) {
            body.append("<p>暂无消息</p>\n");
        }
        return page(200, a.pubname, body.toString());
    }

    /** W8: one article. */
    private Object article(String uuid) {
        Material t = material(uuid);
        if (t == null) {
            return page(404, "文章不存在", "<p>文章不存在。</p>");
        }
        Data.OfficialAccount a = data.account(t.pubaccount);
        StringBuilder body = new StringBuilder("<h2>").append(esc(t.title)).append("</h2>\n<p class=\"meta\">")
                .append(date(t.time)).append(' ').append(a == null ? "" : esc(a.pubname)).append("</p>\n")
                .append("<img src=\"/xzhpublic").append(t.picPath).append("\"/>\n");
        for (String para : t.content.split("\n")) {
            body.append("<p>").append(esc(para)).append("</p>\n");
        }
        return page(200, t.title, body.toString());
    }

    /** E27: the public server mails the article link (content) on the user's behalf. */
    private Object sendEmail(Req q) {
        Data.User me = data.userOfToken(q.get("token"));
        if (me == null) {
            return StubServer.code(RELOGIN);
        }
        String to = q.get("receiver", "").trim();
        String content = q.get("content", "");
        if (!to.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+") || content.isEmpty()) {
            return StubServer.code(PARAM_ERROR);
        }
        if (me.email.isEmpty()) {
            return StubServer.code(NO_MAILBOX);
        }
        Map<String, String> mail = new LinkedHashMap<String, String>();
        mail.put("from", me.email);
        mail.put("to", to);
        mail.put("subject", q.get("subject", ""));
        mail.put("content", content);
        outbox.add(mail);
        return StubServer.code(WebApi.OK);
    }

    /**
     * The account publishes one message of articles (title, desc, content, optional picPath; the
     * cover defaults to the account's icon): stored, then pushed to each follower as a SYSTEM
     * message from the account. Returns the message id, or null for an unknown account.
     */
    String publish(String pubaccount, List<Map<String, String>> articles) {
        Data.OfficialAccount a = data.account(pubaccount);
        if (a == null || articles.isEmpty()) {
            return null;
        }
        Message m = new Message();
        m.msgId = "P" + Data.newId().substring(0, 12);
        m.pubaccount = pubaccount;
        m.time = Data.now();
        List<Map<String, String>> elements = new ArrayList<Map<String, String>>();
        for (Map<String, String> in : articles) {
            Material t = new Material();
            t.uuid = "M" + Data.newId().substring(0, 12);
            t.pubaccount = pubaccount;
            t.title = nvl(in.get("title"));
            t.desc = nvl(in.get("desc"));
            t.content = nvl(in.get("content"));
            t.picPath = in.get("picPath") == null ? a.pubicon : in.get("picPath");
            t.time = m.time;
            store.materials.add(t);
            m.uuids.add(t.uuid);
            Map<String, String> e = new LinkedHashMap<String, String>();
            e.put("elmtId", t.uuid);
            e.put("title", t.title);
            e.put("desc", t.desc);
            e.put("picPath", t.picPath);
            elements.add(e);
        }
        Map<String, Object> body = new LinkedHashMap<String, Object>();
        body.put("msgElement", elements);
        Map<String, String> text = new LinkedHashMap<String, String>();
        text.put("content", StubServer.GSON.toJson(body));
        for (Data.User u : data.users) {
            if (receives(a, u.userId)) {
                m.receivers.add(u.userId);
                server.deliver(u.userId, "SYSTEM", pubaccount, "RC:TxtMsg", StubServer.GSON.toJson(text));
            }
        }
        store.messages.add(m);
        return m.msgId;
    }

    List<Map<String, String>> sentMails() {
        List<Map<String, String>> copy = new ArrayList<Map<String, String>>();
        for (Map<String, String> mail : outbox) {
            copy.add(new LinkedHashMap<String, String>(mail));
        }
        return copy;
    }

    private Material material(String uuid) {
        for (Material t : store.materials) {
            if (t.uuid.equals(uuid)) {
                return t;
            }
        }
        return null;
    }

    private String base() {
        return "http://" + server.hostPort("api.example");
    }

    private static StubServer.Raw page(int status, String title, String body) {
        String html = "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"/>"
                + "<meta name=\"viewport\" content=\"width=device-width\"/><title>" + esc(title) + "</title></head>\n"
                + "<body>\n" + body + "</body></html>\n";
        return new StubServer.Raw(status, "text/html;charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
    }

    /** yyyyMMddHHmmss -> yyyy-MM-dd HH:mm */
    private static String date(String t) {
        if (t == null || t.length() < 12) {
            return nvl(t);
        }
        return t.substring(0, 4) + "-" + t.substring(4, 6) + "-" + t.substring(6, 8) + " " + t.substring(8, 10) + ":"
                + t.substring(10, 12);
    }

    private static String esc(String s) {
        return nvl(s).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String nvl(String s) {
        return s == null ? "" : s;
    }
}
