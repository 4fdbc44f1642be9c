// Part of the stand-in back end (server.StubServer): the mailbox endpoints (E28-E31) and the mail notices pushed over IM.
package server;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

/**
 * Mail servers per domain (stubs/server/mail.json), the users' mailbox bindings, and a watcher
 * that looks into each bound mailbox over POP3 with the password the user posted: new mail is
 * announced with the IM command "emailNotify", a refused password with "emailAuthFail" and
 * "reqBundEmailPwd" (then the mailbox is left alone until E31 brings a new password). Handlers run
 * holding the Data monitor; the watcher takes it only between its POP3 sessions.
 */
final class MailApi {

    static final String NO_MAILBOX = "1003003";
    static final String ALREADY_BOUND = "1004001";
    static final String NOT_SUPPORTED = "1004002";

    /** mail.json */
    static final class Config {
        long pollMillis = 1000;
        List<Domain> domains = new ArrayList<Domain>();
    }

    static final class Domain {
        String domain;
        String pop3Server;
        String smtpServer;
    }

    /** A watched mailbox; seen is the message count at the last look (-1 before the first). */
    private static final class Binding {
        final String userId;
        final String email;
        String password;
        final String pop3;
        int seen = -1;
        boolean refused;

        Binding(String userId, String email, String password, String pop3) {
            this.userId = userId;
            this.email = email;
            this.password = password;
            this.pop3 = pop3;
        }
    }

    /** The newest server's watcher; an older one in the same process stops when it sees another. */
    private static volatile MailApi current;

    private final StubServer server;
    private final Data data;
    private final Config config;
    private final Map<String, Binding> bindings = new HashMap<String, Binding>();
    private Thread watcher;

    MailApi(StubServer server) {
        this.server = server;
        this.data = server.data;
        this.config = Gateway.load(server, "mail.json", Config.class);
        current = this;
    }

    void register(Map<String, StubServer.Handler> r) {
        for (final String name : new String[] {"searchEmailServer", "notifyEmailBund", "notifyEmailUnbund", "notifyEmailPwd"}) {
            r.put("/xzhweb/interface/" + name, q -> {
                Data.User me = data.userOfToken(q.get("token"));
                if (me == null) {
                    return StubServer.code(WebApi.RELOGIN);
                } else if ("searchEmailServer".equals(name)) {
                    return searchServer(q);
                } else if ("notifyEmailBund".equals(name)) {
                    return bind(q, me);
                } else if ("notifyEmailUnbund".equals(name)) {
                    return unbind(q, me);
                }
                return newPassword(q, me);
            });
        }
    }

    private Domain domainOf(String email) {
        if (email == null || email.indexOf('@') < 0) {
            return null;
        }
        String name = email.substring(email.indexOf('@') + 1).toLowerCase(Locale.ROOT);
        for (Domain d : config.domains) {
            if (d.domain.equalsIgnoreCase(name)) {
                return d;
            }
        }
        return null;
    }

    /** E28: the mail servers of the address's domain. */
    private Object searchServer(Req q) {
        Domain d = domainOf(q.get("email"));
        if (d == null) {
            return StubServer.code(NOT_SUPPORTED);
        }
        Map<String, Object> m = StubServer.code(WebApi.OK);
        m.put("pop3Server", d.pop3Server);
        m.put("smtpServer", d.smtpServer);
        return m;
    }

    /** E29: remembers the mailbox; the login reply names it from then on. */
    private Object bind(Req q, Data.User me) {
        String email = q.get("email", "").trim();
        String password = q.get("password", "");
        if (email.isEmpty() || password.isEmpty()) {
            return StubServer.code(WebApi.PARAM_ERROR);
        }
        Domain d = domainOf(email);
        if (d == null) {
            return StubServer.code(NOT_SUPPORTED);
        }
        for (Data.User u : data.users) {
            if (u != me && u.bundEmail.equalsIgnoreCase(email)) {
                return StubServer.code(ALREADY_BOUND);
            }
        }
        me.bundEmail = email;
        me.bundEmailPopSvr = d.pop3Server;
        me.bundEmailSmtpSvr = d.smtpServer;
        bindings.put(me.userId, new Binding(me.userId, email, password, d.pop3Server));
        watch();
        return StubServer.code(WebApi.OK);
    }

    /** E30 */
    private Object unbind(Req q, Data.User me) {
        if (me.bundEmail.isEmpty() || !me.bundEmail.equalsIgnoreCase(q.get("email", ""))) {
            return StubServer.code(NO_MAILBOX);
        }
        me.bundEmail = "";
        me.bundEmailPopSvr = "";
        me.bundEmailSmtpSvr = "";
        bindings.remove(me.userId);
        return StubServer.code(WebApi.OK);
    }

    /** E31: the mailbox's new password; the watcher looks in again with it. */
    private Object newPassword(Req q, Data.User me) {
        String password = q.get("password", "");
        if (password.isEmpty()) {
            return StubServer.code(WebApi.PARAM_ERROR);
        }
        if (me.bundEmail.isEmpty() || !me.bundEmail.equalsIgnoreCase(q.get("email", ""))) {
            return StubServer.code(NO_MAILBOX);
        }
        Binding b = bindings.get(me.userId);
        if (b == null) {
            b = new Binding(me.userId, me.bundEmail, password, me.bundEmailPopSvr);
            bindings.put(me.userId, b);
        }
        b.password = password;
        b.refused = false;
        watch();
        return StubServer.code(WebApi.OK);
    }

    /** Starts the watcher once a mailbox is bound. */
    private void watch() {
        if (watcher != null) {
            return;
        }
        watcher = new Thread(new Runnable() {
            public void run() {
                while (current == MailApi.this) {
                    lookIntoMailboxes();
                    try {
                        Thread.sleep(config.pollMillis);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        }, "stub-mail-watcher");
        watcher.setDaemon(true);
        watcher.start();
    }

    private void lookIntoMailboxes() {
        List<Binding> watched = new ArrayList<Binding>();
        List<String> passwords = new ArrayList<String>();
        synchronized (data) {
            for (Binding b : bindings.values()) {
                if (!b.refused && !b.password.isEmpty()) {
                    watched.add(b);
                    passwords.add(b.password);
                }
            }
        }
        for (int i = 0; i < watched.size(); i++) {
            Binding b = watched.get(i);
            int count;
            boolean refused = false;
            try {
                count = Pop3.count(b.pop3, b.email, passwords.get(i));
            } catch (SecurityException e) {
                count = -1;
                refused = true;
            } catch (Throwable e) {
                // server not reachable: look again next time
                continue;
            }
            synchronized (data) {
                if (bindings.get(b.userId) != b || !b.password.equals(passwords.get(i))) {
                    continue;
                }
                if (refused) {
                    b.refused = true;
                    notice(b, "emailAuthFail");
                    notice(b, "reqBundEmailPwd");
                } else {
                    if (b.seen >= 0 && count > b.seen) {
                        notice(b, "emailNotify");
                    }
                    b.seen = count;
                }
            }
        }
    }

    private void notice(Binding b, String name) {
        JsonObject payload = new JsonObject();
        payload.addProperty("email", b.email);
        JsonObject cmd = new JsonObject();
        cmd.addProperty("name", name);
        cmd.addProperty("data", payload.toString());
        server.deliver(b.userId, "SYSTEM", "system", "RC:CmdMsg", cmd.toString());
    }

    /**
     * The JavaMail calls, in a class of their own: it loads only when mail is handled, so the
     * server also starts where JavaMail is not on the class path (mail then simply fails). Ports
     * are JavaMail's, from the System properties (mail.pop3.port) or the default.
     */
    private static final class Pop3 {

        /** Messages in the INBOX; SecurityException when the server refuses the password. */
        static int count(String host, String user, String password) throws Exception {
            javax.mail.Store store = javax.mail.Session.getInstance(new Properties(System.getProperties())).getStore("pop3");
            try {
                store.connect(host, user, password);
            } catch (javax.mail.AuthenticationFailedException e) {
                throw new SecurityException(e);
            }
            try {
                javax.mail.Folder inbox = store.getFolder("INBOX");
                inbox.open(javax.mail.Folder.READ_ONLY);
                int count = inbox.getMessageCount();
                inbox.close(false);
                return count;
            } finally {
                store.close();
            }
        }
    }
}
