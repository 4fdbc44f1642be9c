// Part of the stand-in back end (server.StubServer): the IM server side of /work/tools/IM_PROTOCOL.md.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Connect, send, long poll, uploads and discussions; every method runs holding the Data monitor. */
final class ImApi {

    static final int BAD_TOKEN = 31004;
    static final int NOT_IN_DISCUSSION = 21406;
    static final int OTHER = 30001;
    /** The poll of a client whose user connected again from another client. */
    static final int KICKED = 31010;
    /** The poll of a client whose connection the server dropped (it connects again). */
    static final int NOT_CONNECTED = 30011;
    private static final long MAX_POLL_MS = 60000;

    private final StubServer server;
    private final Data data;
    /** user id -> messages not yet polled */
    private final Map<String, List<JsonObject>> queues = new HashMap<String, List<JsonObject>>();
    /** IM token -> logout count, so a logout ends that token's waiting poll */
    private final Map<String, Integer> logouts = new HashMap<String, Integer>();
    /** user id -> IM token of the client connected last; the others are kicked, none means pushes */
    private final Map<String, String> connected = new HashMap<String, String>();
    private long lastSentTime;
    private boolean stopping;

    ImApi(StubServer server) {
        this.server = server;
        this.data = server.data;
    }

    void register(Map<String, StubServer.Handler> r) {
        r.put("/im/connect", this::connect);
        r.put("/im/logout", this::logout);
        r.put("/im/send", this::send);
        r.put("/im/poll", this::poll);
        r.put("/im/push", this::push);
        r.put("/im/upload", this::upload);
        r.put("/im/discussion/create", this::create);
        r.put("/im/discussion/get", this::get);
        r.put("/im/discussion/add", this::add);
        r.put("/im/discussion/remove", this::remove);
        r.put("/im/discussion/quit", this::quit);
        r.put("/im/discussion/rename", this::rename);
    }

    // ---- connection ----

    private Object connect(Req q) {
        String me = data.userOfImToken(q.get("token"));
        if (me == null) {
            return code(BAD_TOKEN);
        }
        connected.put(me, q.get("token"));
        data.notifyAll();
        Map<String, Object> m = code(0);
        m.put("userId", me);
        return m;
    }

    private Object logout(Req q) {
        String token = q.get("token");
        if (data.userOfImToken(token) == null) {
            return code(BAD_TOKEN);
        }
        Integer n = logouts.get(token);
        logouts.put(token, n == null ? 1 : n + 1);
        connected.remove(data.userOfImToken(token), token);
        data.notifyAll();
        return code(0);
    }

    // ---- messages ----

    private Object send(Req q) {
        String me = data.userOfImToken(q.get("token"));
        if (me == null) {
            return code(BAD_TOKEN);
        }
        String type = q.get("conversationType", "");
        String targetId = q.get("targetId", "");
        String objectName = q.get("objectName", "");
        JsonElement content = parseContent(q.get("content"));
        if (objectName.isEmpty() || content == null) {
            return code(OTHER);
        }
        List<String> receivers = new ArrayList<String>();
        String seenTarget;
        if ("PRIVATE".equals(type) || "SYSTEM".equals(type)) {
            if (data.user(targetId) == null) {
                return code(OTHER);
            }
            receivers.add(targetId);
            seenTarget = me;
        } else if ("DISCUSSION".equals(type)) {
            Data.Group g = data.group(targetId);
            if (g == null || !g.members.contains(me)) {
                return code(NOT_IN_DISCUSSION);
            }
            for (String m : g.members) {
                if (!m.equals(me)) {
                    receivers.add(m);
                }
            }
            seenTarget = targetId;
        } else {
            return code(OTHER);
        }
        JsonObject msg = message(type, seenTarget, me, objectName, content);
        for (String to : receivers) {
            queue(to, msg.deepCopy());
        }
        Map<String, Object> m = code(0);
        m.put("uid", msg.get("uid").getAsString());
        m.put("sentTime", msg.get("sentTime").getAsLong());
        return m;
    }

    private Object poll(Req q) throws InterruptedException {
        String token = q.get("token");
        String me = data.userOfImToken(token);
        if (me == null) {
            return code(BAD_TOKEN);
        }
        long end = end(q);
        Integer loggedOut = logouts.get(token);
        List<JsonObject> queue = queues.get(me);
        while ((queue == null || queue.isEmpty()) && !stopping && data.userOfImToken(token) != null
                && eq(loggedOut, logouts.get(token)) && token.equals(connected.get(me))) {
            long left = end - System.currentTimeMillis();
            if (left <= 0) {
                break;
            }
            data.wait(left);
            queue = queues.get(me);
        }
        if (data.userOfImToken(token) == null) {
            return code(BAD_TOKEN);
        }
        if (!token.equals(connected.get(me))) {
            return code(connected.containsKey(me) ? KICKED : NOT_CONNECTED);
        }
        JsonArray out = new JsonArray();
        if (queue != null) {
            for (JsonObject m : queue) {
                out.add(m);
            }
            queue.clear();
        }
        Map<String, Object> m = code(0);
        m.put("messages", out);
        return m;
    }

    /**
     * The push service of the device that last connected with this token: long poll for the
     * messages queued for its user while no client of the user is connected, each pushed once
     * (they stay queued for the next connect).
     */
    private Object push(Req q) throws InterruptedException {
        String me = data.userOfImToken(q.get("token"));
        if (me == null) {
            return code(BAD_TOKEN);
        }
        long end = end(q);
        JsonArray out = new JsonArray();
        while (!stopping && System.currentTimeMillis() < end) {
            if (!connected.containsKey(me) && queues.containsKey(me)) {
                for (JsonObject m : queues.get(me)) {
                    if (!m.has("pushed")) {
                        m.addProperty("pushed", true);
                        out.add(m);
                    }
                }
            }
            if (out.size() > 0) {
                break;
            }
            data.wait(Math.max(1, end - System.currentTimeMillis()));
        }
        Map<String, Object> m = code(0);
        m.put("messages", out);
        return m;
    }

    boolean connected(String userId) {
        return connected.containsKey(userId);
    }

    /** Drops every client connection, as a restart of the IM server does. */
    void dropConnections() {
        connected.clear();
        data.notifyAll();
    }

    /** When a long poll of the request (its timeout parameter, 30 s by default) ends. */
    private static long end(Req q) {
        long timeout = 30000;
        try {
            timeout = Math.min(MAX_POLL_MS, Math.max(0, Long.parseLong(q.get("timeout", "30000"))));
        } catch (NumberFormatException e) {
            // default timeout
        }
        return System.currentTimeMillis() + timeout;
    }

    private Object upload(Req q) {
        if (data.userOfImToken(q.get("token")) == null) {
            return code(BAD_TOKEN);
        }
        String name = q.get("name", "");
        int dot = name.lastIndexOf('.');
        String ext = dot >= 0 && name.length() - dot <= 6 ? name.substring(dot).replaceAll("[^A-Za-z0-9.]", "") : "";
        String stored = Data.newId() + ext;
        data.uploads.put("/im/file/" + stored, q.raw);
        Map<String, Object> m = code(0);
        m.put("url", "http://" + server.hostPort("im.example") + "/im/file/" + stored);
        return m;
    }

    // ---- discussions ----

    private Object create(Req q) {
        String me = data.userOfImToken(q.get("token"));
        if (me == null) {
            return code(BAD_TOKEN);
        }
        List<String> ids = new ArrayList<String>();
        ids.add(me);
        for (String id : q.list("userIds")) {
            if (data.user(id) == null) {
                return code(OTHER);
            }
            if (!ids.contains(id)) {
                ids.add(id);
            }
        }
        Data.Group g = new Data.Group();
        g.groupId = "dis" + Data.newId().substring(0, 12);
        g.name = q.get("name", "");
        g.creatorId = me;
        g.createTime = Data.now();
        g.web = false;
        g.members.addAll(ids);
        g.former.addAll(ids);
        data.groups.add(g);
        notifyMembers(g, 1, Req.join(ids.subList(1, ids.size()), ","), me);
        Map<String, Object> m = code(0);
        m.put("discussionId", g.groupId);
        return m;
    }

    private Object get(Req q) {
        String me = data.userOfImToken(q.get("token"));
        if (me == null) {
            return code(BAD_TOKEN);
        }
        Data.Group g = data.group(q.get("id", ""));
        // former members (quit, removed) still read it, so their notifications can be handled
        if (g == null || !g.former.contains(me)) {
            return code(NOT_IN_DISCUSSION);
        }
        Map<String, Object> m = code(0);
        m.put("id", g.groupId);
        m.put("name", g.name);
        m.put("creatorId", g.creatorId);
        m.put("memberIds", new ArrayList<String>(g.members));
        return m;
    }

    private Object add(Req q) {
        String me = data.userOfImToken(q.get("token"));
        if (me == null) {
            return code(BAD_TOKEN);
        }
        Data.Group g = data.group(q.get("id", ""));
        if (g == null || !g.members.contains(me)) {
            return code(NOT_IN_DISCUSSION);
        }
        List<String> added = new ArrayList<String>();
        for (String id : q.list("userIds")) {
            if (data.user(id) == null) {
                return code(OTHER);
            }
            if (!g.members.contains(id) && !added.contains(id)) {
                added.add(id);
            }
        }
        if (!added.isEmpty()) {
            g.members.addAll(added);
            for (String id : added) {
                if (!g.former.contains(id)) {
                    g.former.add(id);
                }
            }
            notifyMembers(g, 1, Req.join(added, ","), me);
        }
        return code(0);
    }

    private Object remove(Req q) {
        String me = data.userOfImToken(q.get("token"));
        if (me == null) {
            return code(BAD_TOKEN);
        }
        Data.Group g = data.group(q.get("id", ""));
        String who = q.get("userId", "");
        if (g == null || !g.members.contains(me) || !g.members.contains(who)) {
            return code(NOT_IN_DISCUSSION);
        }
        if (!me.equals(g.creatorId) || who.equals(me)) {
            // only the creator removes others
            return code(OTHER);
        }
        notifyMembers(g, 4, who, me);
        g.members.remove(who);
        return code(0);
    }

    private Object quit(Req q) {
        String me = data.userOfImToken(q.get("token"));
        if (me == null) {
            return code(BAD_TOKEN);
        }
        Data.Group g = data.group(q.get("id", ""));
        if (g == null || !g.members.contains(me)) {
            return code(NOT_IN_DISCUSSION);
        }
        notifyMembers(g, 2, me, me);
        g.members.remove(me);
        return code(0);
    }

    private Object rename(Req q) {
        String me = data.userOfImToken(q.get("token"));
        if (me == null) {
            return code(BAD_TOKEN);
        }
        Data.Group g = data.group(q.get("id", ""));
        String name = q.get("name", "");
        if (g == null || !g.members.contains(me)) {
            return code(NOT_IN_DISCUSSION);
        }
        if (name.isEmpty()) {
            return code(OTHER);
        }
        g.name = name;
        notifyMembers(g, 3, name, me);
        return code(0);
    }

    /** RC:DizNtf to every current member, operator included. */
    private void notifyMembers(Data.Group g, int type, String extension, String operator) {
        JsonObject content = new JsonObject();
        content.addProperty("type", type);
        content.addProperty("extension", extension);
        content.addProperty("operator", operator);
        JsonObject msg = message("DISCUSSION", g.groupId, operator, "RC:DizNtf", content);
        for (String m : g.members) {
            queue(m, msg.deepCopy());
        }
    }

    // ---- queue ----

    JsonObject message(String type, String targetId, String senderId, String objectName, String contentJson) {
        JsonElement content = parseContent(contentJson);
        return message(type, targetId, senderId, objectName, content == null ? new JsonObject() : content);
    }

    private JsonObject message(String type, String targetId, String senderId, String objectName, JsonElement content) {
        long now = System.currentTimeMillis();
        // strictly increasing, so sentTime orders messages
        lastSentTime = Math.max(now, lastSentTime + 1);
        JsonObject m = new JsonObject();
        m.addProperty("uid", Data.newId());
        m.addProperty("conversationType", type);
        m.addProperty("targetId", targetId);
        m.addProperty("senderUserId", senderId);
        m.addProperty("sentTime", lastSentTime);
        m.addProperty("objectName", objectName);
        m.add("content", content);
        return m;
    }

    void queue(String userId, JsonObject msg) {
        List<JsonObject> q = queues.get(userId);
        if (q == null) {
            q = new ArrayList<JsonObject>();
            queues.put(userId, q);
        }
        q.add(msg);
        data.notifyAll();
    }

    List<String> pending(String userId) {
        List<String> out = new ArrayList<String>();
        List<JsonObject> q = queues.get(userId);
        if (q != null) {
            for (JsonObject m : q) {
                out.add(m.toString());
            }
        }
        return out;
    }

    void stopping() {
        stopping = true;
    }

    void resuming() {
        stopping = false;
    }

    private static JsonElement parseContent(String text) {
        if (text == null) {
            return null;
        }
        try {
            JsonElement e = new JsonParser().parse(text);
            return e.isJsonObject() ? e : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static boolean eq(Integer a, Integer b) {
        return a == null ? b == null : a.equals(b);
    }

    private static Map<String, Object> code(int code) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("code", code);
        return m;
    }
}
