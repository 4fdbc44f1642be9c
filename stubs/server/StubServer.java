// Stand-in for the app's back-end servers (web, file, public-account and IM servers): a small working server, not the real one.
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * One port serves every host name of stubs/server/hosts. Requests are routed by path through a
 * table of handlers (WebApi, ImApi); a GET on any other path serves a file (WebApi.serveFile).
 */
public class StubServer {

    public static final int DEFAULT_PORT = 7788;
    public static final String DEFAULT_DATA = "stubs/server/data.json";

    /** Handles one request; returns a JSON-able object or a Raw reply. */
    interface Handler {
        Object handle(Req req) throws Exception;
    }

    /** A non-JSON reply. */
    static final class Raw {
        final int status;
        final String type;
        final byte[] bytes;

        Raw(int status, String type, byte[] bytes) {
            this.status = status;
            this.type = type;
            this.bytes = bytes;
        }
    }

    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    final Data data;
    final File filesDir;
    /** Folder of data.json; the areas' data files lie beside it. */
    final File dataDir;
    final int port;
    private final Map<String, Handler> routes = new HashMap<String, Handler>();
    private final ImApi im;
    private final WebApi web;
    /** The official-account side; set as the gateway builds its areas. */
    PublicApi publicApi;
    /** The account web pages (W1-W5) and what they store. */
    private final AccountPages pages;
    /** The SMS gateway's outbox: mobile number -> codes sent to it, oldest first. */
    private final Map<String, List<String>> smsCodes = new HashMap<String, List<String>>();
    /** Gateway names whose next request is answered late (answerLate), in milliseconds. */
    private final Map<String, Long> late = new ConcurrentHashMap<String, Long>();
    private HttpServer http;
    private ExecutorService pool;

    private StubServer(Data data, File filesDir, int port) {
        this.data = data;
        this.filesDir = filesDir;
        this.dataDir = filesDir.getParentFile();
        this.port = port;
        this.web = new WebApi(this);
        this.im = new ImApi(this);
        web.register(routes);
        im.register(routes);
        new MailApi(this).register(routes);
        new Gateway(this, routes);
        new RegisterApi(this).register(routes);
        this.pages = new AccountPages(this);
        pages.register(routes);
    }

    /** Starts in-process on daemon threads with the default data file. */
    public static StubServer start(int port) {
        return start(port, DEFAULT_DATA);
    }

    /** Starts in-process on daemon threads; files are served from files/ next to the data file. */
    public static StubServer start(int port, String dataFile) {
        try {
            File f = new File(dataFile).getAbsoluteFile();
            StubServer s = new StubServer(Data.load(f), new File(f.getParentFile(), "files"), port);
            s.listen();
            return s;
        } catch (IOException e) {
            throw new IllegalStateException("stub server failed to start: " + e, e);
        }
    }

    /** Usage: StubServer [dataFile [port]]; blocks until killed. */
    public static void main(String[] args) throws InterruptedException {
        String dataFile = args.length > 0 ? args[0] : DEFAULT_DATA;
        int port = args.length > 1 ? Integer.parseInt(args[1]) : DEFAULT_PORT;
        start(port, dataFile);
        System.out.println("stub server listening on port " + port + " (data " + dataFile + ")");
        Object forever = new Object();
        synchronized (forever) {
            forever.wait();
        }
    }

    private void listen() throws IOException {
        http = HttpServer.create(new InetSocketAddress(port), 64);
        pool = Executors.newCachedThreadPool(new ThreadFactory() {
            private int n;

            @Override
            public synchronized Thread newThread(Runnable r) {
                Thread t = new Thread(r, "stub-server-" + (++n));
                t.setDaemon(true);
                return t;
            }
        });
        http.setExecutor(pool);
        http.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                dispatch(ex);
            }
        });
        http.start();
    }

    public void stop() {
        synchronized (data) {
            im.stopping();
            data.notifyAll();
        }
        if (http != null) {
            // stop(0) can leave a connection that is being accepted that moment open and unanswered,
            // so that its request waits for the client's timeout; a delay closes or answers it (1 s at most)
            http.stop(1);
        }
        if (pool != null) {
            pool.shutdownNow();
        }
    }

    /** Stops answering, as a network outage would; resume() answers again with the same data. */
    public void pause() {
        stop();
    }

    /** The next request for this gateway name is answered millis late, so that requests sent after it overtake it. */
    public void answerLate(String interfaceName, long millis) {
        late.put(interfaceName, millis);
    }

    public void resume() {
        synchronized (data) {
            im.resuming();
        }
        try {
            listen();
        } catch (IOException e) {
            throw new IllegalStateException("stub server failed to resume: " + e, e);
        }
    }

    private void dispatch(HttpExchange ex) throws IOException {
        Object reply;
        try {
            Req req = Req.parse(ex);
            Long delay = late.remove(String.valueOf(req.get("INTERFACE_NAME")));
            if (delay != null) {
                Thread.sleep(delay);
            }
            Handler h = routes.get(req.path);
            synchronized (data) {
                if (h != null) {
                    reply = h.handle(req);
                } else if ("GET".equals(req.method) || "HEAD".equals(req.method)) {
                    reply = web.serveFile(req.path);
                } else {
                    reply = new Raw(404, "text/plain", ("no such endpoint: " + req.path).getBytes(StandardCharsets.UTF_8));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            reply = new Raw(500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
        Raw raw = reply instanceof Raw ? (Raw) reply
                : new Raw(200, "application/json;charset=UTF-8", GSON.toJson(reply).getBytes(StandardCharsets.UTF_8));
        try {
            ex.getResponseHeaders().set("Content-Type", raw.type);
            boolean head = "HEAD".equalsIgnoreCase(ex.getRequestMethod());
            ex.sendResponseHeaders(raw.status, head ? -1 : (raw.bytes.length == 0 ? -1 : raw.bytes.length));
            if (!head && raw.bytes.length > 0) {
                OutputStream out = ex.getResponseBody();
                out.write(raw.bytes);
                out.close();
            }
        } finally {
            ex.close();
        }
    }

    /** host:port of this server for serverInfo and absolute URLs. */
    String hostPort(String host) {
        return host + ":" + port;
    }

    // ---- queries for tests and the launcher ----

    public int getPort() {
        return port;
    }

    /** The web token of the user's latest login, or null. */
    public String tokenOf(String userId) {
        synchronized (data) {
            return data.lastToken.get(userId);
        }
    }

    /** The IM token of the user's latest login, or null. */
    public String imTokenOf(String userId) {
        synchronized (data) {
            return data.lastImToken.get(userId);
        }
    }

    /** The user id a web or IM token belongs to, or null. */
    public String userOfToken(String token) {
        synchronized (data) {
            String id = data.tokens.get(token);
            return id != null ? id : data.userOfImToken(token);
        }
    }

    /** The user id of a login id, or null. */
    public String userIdOfLogin(String loginId) {
        synchronized (data) {
            Data.User u = data.userByLogin(loginId);
            return u == null ? null : u.userId;
        }
    }

    /** The seeded frequent contacts of a user (the app keeps these locally). */
    public List<String> frequentContactsOf(String userId) {
        synchronized (data) {
            Data.User u = data.user(userId);
            return u == null ? new ArrayList<String>() : new ArrayList<String>(u.frequentContacts);
        }
    }

    /** Members of a discussion/group, or null if unknown. */
    public List<String> membersOf(String groupId) {
        synchronized (data) {
            Data.Group g = data.group(groupId);
            return g == null ? null : new ArrayList<String>(g.members);
        }
    }

    /** Whether a client of the user is connected to the IM server (else its messages are pushed). */
    public boolean imConnected(String userId) {
        synchronized (data) {
            return im.connected(userId);
        }
    }

    /** The IM server restarts: every client connection drops (tokens and queued messages stay). */
    public void dropImConnections() {
        synchronized (data) {
            im.dropConnections();
        }
    }

    /** Messages queued for a user and not yet polled (copies, as JSON text). */
    public List<String> pendingMessages(String userId) {
        synchronized (data) {
            return im.pending(userId);
        }
    }

    /**
     * Queues an IM message to a user from the server side (PRIVATE/SYSTEM: the receiver sees
     * senderId as target).
     */
    public void deliver(String toUserId, String conversationType, String senderId, String objectName,
            String contentJson) {
        deliver(toUserId, conversationType, senderId, senderId, objectName, contentJson);
    }

    /** Queues an IM message with an explicit target id (the discussion id for DISCUSSION). */
    public void deliver(String toUserId, String conversationType, String targetId, String senderId,
            String objectName, String contentJson) {
        synchronized (data) {
            im.queue(toUserId, im.message(conversationType, targetId, senderId, objectName, contentJson));
        }
    }

    /**
     * An official account publishes a message of articles (keys title, desc, content, picPath
     * optional) and pushes it to its followers; returns the message id, or null for an unknown account.
     */
    public String publish(String pubaccount, List<Map<String, String>> articles) {
        synchronized (data) {
            return publicApi.publish(pubaccount, articles);
        }
    }

    /** Mails the public server sent for forwarded articles (from, to, subject, content), oldest first. */
    public List<Map<String, String>> sentMails() {
        synchronized (data) {
            return publicApi.sentMails();
        }
    }

    /** Sends a verification code by SMS: the gateway keeps it in its outbox. */
    void sendSmsCode(String mobile, String code) {
        List<String> sent = smsCodes.get(mobile);
        if (sent == null) {
            sent = new ArrayList<String>();
            smsCodes.put(mobile, sent);
        }
        sent.add(code);
    }

    /** The latest verification code sent by SMS to a mobile number, or null. */
    public String lastSmsCodeTo(String mobile) {
        synchronized (data) {
            List<String> sent = smsCodes.get(mobile);
            return sent == null ? null : sent.get(sent.size() - 1);
        }
    }

    /** A user's stored record (the fields of data.json's users, e.g. email, password), or null. */
    @SuppressWarnings("unchecked")
    public Map<String, Object> profileOf(String userId) {
        synchronized (data) {
            Data.User u = data.user(userId);
            return u == null ? null : (Map<String, Object>) GSON.fromJson(GSON.toJson(u), Map.class);
        }
    }

    /** The feedback texts a user sent through the feedback page, oldest first. */
    public List<String> feedbackOf(String userId) {
        synchronized (data) {
            return pages.feedbackOf(userId);
        }
    }

    /** The operator puts up one more Home banner: a picture under files/ and the page it links to ("" for none). */
    public void putUpBanner(String picPath, String advertHref) {
        synchronized (data) {
            Data.Banner b = new Data.Banner();
            b.picPath = picPath;
            b.advertHref = advertHref;
            b.orderBy = String.valueOf(data.banners.size() + 1);
            data.banners.add(b);
            data.bannersTimestamp = Data.now();
        }
    }

    /**
     * Publishes a new client version whose package is packageUrl (under files/); forced makes
     * every older client upgrade.
     */
    public void releaseVersion(String versionName, String packageUrl, boolean forced, String annotation) {
        synchronized (data) {
            Data.Version v = new Data.Version();
            v.versionName = versionName;
            v.versionNo = versionName.replace(".", "");
            v.minVersionNo = forced ? v.versionNo : data.version.minVersionNo;
            v.packageUrl = packageUrl;
            v.annotation = annotation;
            data.version = v;
        }
    }

    static Map<String, Object> code(String resultCode) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("resultCode", resultCode);
        return m;
    }
}
