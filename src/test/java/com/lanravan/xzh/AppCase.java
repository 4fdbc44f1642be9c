/*
 * Base class for app tests. Before each test a stub back end starts on its default port. After
 * each test the IM client logs out, the static fields of the listed app classes are reset as a new
 * process would find them, and the server stops. AppRunner.killProcess calls endProcess directly
 * to reuse the same teardown.
 */
package com.lanravan.xzh;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Collection;
import java.util.Map;

import io.rong.imlib.RongIMClient;
import server.StubServer;

/**
 * Base of the tests that run the app: the stub back end is up for each test, and the app's static
 * singletons are dropped afterwards, as a new process would start without them.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppCase {

    /** Classes whose static state lives as long as the process. */
    private static final String[] STATEFUL = {
        "com.lanravan.xzh.chat.SGWChatDB", "com.lanravan.xzh.chat.SGWChatManager",
        "com.lanravan.xzh.chat.SGWGroupChatManager", "com.lanravan.xzh.chat.SGWContactManager",
        "com.lanravan.xzh.chat.SGWPortraitManager", "com.lanravan.xzh.chat.SGWOfficialAccountManager",
        "com.lanravan.xzh.chat.SGWChatOptions", "com.lanravan.xzh.chat.SGWMsgNotificationManager",
        "com.lanravan.xzh.chat.SGWConnectionManager", "com.lanravan.xzh.common.ActivityManager",
        "com.lanravan.xzh.fragment.ChatFragment", "com.lanravan.xzh.cache.EmailContactCache",
        "com.lanravan.xzh.activity.NewsMainActivity", "com.lanravan.xzh.activity.GalleryActivity",
        "com.lanravan.xzh.gallery.AlbumHelper",
    };

    /**
     * AppRunner.killProcess swaps this field for a moment, so that endProcess stops a spare server
     * while the back end keeps running.
     */
    protected StubServer server;

    @Before
    public void startServer() {
        server = StubServer.start(StubServer.DEFAULT_PORT);
    }

    @After
    public void endProcess() throws Exception {
        RongIMClient.getInstance().logout();
        for (String name : STATEFUL) {
            // getDeclaredFields includes private fields but not fields inherited from
            // superclasses.
            for (Field field : Class.forName(name).getDeclaredFields()) {
                int mod = field.getModifiers();
                // Instance fields and final primitives (constants) are left alone; && binds
                // tighter than ||.
                if (!Modifier.isStatic(mod) || field.getType().isPrimitive() && Modifier.isFinal(mod)) {
                    continue;
                }
                field.setAccessible(true);
                Object value = field.get(null);
                // Collections and maps are emptied in place, which works even when the field is
                // final.
                if (value instanceof Collection) {
                    ((Collection<?>) value).clear();
                } else if (value instanceof Map) {
                    ((Map<?, ?>) value).clear();
                } else if (!Modifier.isFinal(mod) && !field.getType().isPrimitive()) {
                    field.set(null, null);
                } else if (field.getType() == boolean.class) {
                    // Only non-final booleans reach this branch; other non-final primitives, such
                    // as int, keep their value.
                    field.setBoolean(null, false);
                }
            }
        }
        server.stop();
    }
}
