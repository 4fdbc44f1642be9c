// Part of the stand-in back end (server.StubServer): the account web pages W1-W5 (files/pages/) and the forms they post.
package server;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Reset password (W1), feedback (W2), product introduction (W3), change e-mail (W4) and change
 * mobile number (W5). Each page posts its form here and then calls window.ClientInterface.complete().
 */
final class AccountPages {

    private final StubServer server;
    private final Data data;
    /** mobile -> reset code sent to it */
    private final Map<String, String> resetCodes = new HashMap<String, String>();
    /** user id -> feedback texts */
    private final Map<String, List<String>> feedback = new HashMap<String, List<String>>();
    private final Random random = new Random();

    AccountPages(StubServer server) {
        this.server = server;
        this.data = server.data;
    }

    void register(Map<String, StubServer.Handler> r) {
        page(r, "/xzhweb/interface/forgetPwd", "forgetPwd.html");
        page(r, "/xzhweb/feedback", "feedback.html");
        page(r, "/xzhweb/sysDirector", "sysDirector.html");
        page(r, "/xzhweb/modEmailPage", "modEmail.html");
        page(r, "/xzhweb/modMobileNumPage", "modMobile.html");
        r.put("/xzhweb/interface/forgetPwd/sendCode", q -> sendResetCode(q.get("mobile", "").trim()));
        r.put("/xzhweb/interface/forgetPwd/reset", q -> reset(q.get("mobile", "").trim(), q.get("code"), q.get("newPwd", "")));
        r.put("/xzhweb/feedback/submit", q -> submitFeedback(data.user(q.get("userId")), q.get("content", "").trim()));
        r.put("/xzhweb/modEmail", q -> {
            Data.User u = data.user(q.get("userId"));
            String email = q.get("email", "").trim();
            if (u == null || !email.matches("[^@\\s]+@[^@\\s]+")) {
                return StubServer.code(WebApi.PARAM_ERROR);
            }
            u.email = email;
            u.timestamp = Data.now();
            return StubServer.code(WebApi.OK);
        });
        r.put("/xzhweb/modMobileNum", q -> {
            Data.User u = data.userOfToken(q.get("token"));
            String mobile = q.get("mobile", "").trim();
            if (u == null) {
                return StubServer.code(WebApi.RELOGIN);
            }
            if (!mobile.matches("1\\d{10}")) {
                return StubServer.code(WebApi.PARAM_ERROR);
            }
            if ("2".equals(q.get("type"))) {
                u.mobilephone2 = mobile;
            } else {
                u.mobilephone1 = mobile;
            }
            u.timestamp = Data.now();
            return StubServer.code(WebApi.OK);
        });
    }

    List<String> feedbackOf(String userId) {
        List<String> texts = feedback.get(userId);
        return texts == null ? new ArrayList<String>() : new ArrayList<String>(texts);
    }

    private void page(Map<String, StubServer.Handler> r, String path, final String file) {
        r.put(path, q -> {
            byte[] html = Files.readAllBytes(new File(server.filesDir, "pages/" + file).toPath());
            return new StubServer.Raw(200, "text/html;charset=UTF-8", html);
        });
    }

    private Object sendResetCode(String mobile) {
        if (userByMobile(mobile) == null) {
            return StubServer.code(WebApi.NO_USER);
        }
        String code = String.format("%06d", random.nextInt(1000000));
        resetCodes.put(mobile, code);
        server.sendSmsCode(mobile, code);
        return StubServer.code(WebApi.OK);
    }

    private Object reset(String mobile, String code, String newPwd) {
        Data.User u = userByMobile(mobile);
        if (u == null || code == null || !code.equals(resetCodes.get(mobile)) || newPwd.isEmpty()) {
            return StubServer.code(WebApi.PARAM_ERROR);
        }
        resetCodes.remove(mobile);
        u.password = newPwd;
        return StubServer.code(WebApi.OK);
    }

    private Object submitFeedback(Data.User u, String content) {
        if (u == null || content.isEmpty()) {
            return StubServer.code(WebApi.PARAM_ERROR);
        }
        List<String> texts = feedback.get(u.userId);
        if (texts == null) {
            texts = new ArrayList<String>();
            feedback.put(u.userId, texts);
        }
        texts.add(content);
        return StubServer.code(WebApi.OK);
    }

    private Data.User userByMobile(String mobile) {
        for (Data.User u : data.users) {
            if (!mobile.isEmpty() && mobile.equals(u.mobilephone1)) {
                return u;
            }
        }
        return null;
    }
}
