// Part of the stand-in back end (server.StubServer): the generic gateway getApiInformation / postApiInformation.
package server;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One dispatcher on INTERFACE_NAME, served under every path the app calls; each area registers its
 * interface names (and any other paths of its own) and keeps its records in its own data file.
 */
final class Gateway {

    static final String[] PATHS = {
        "/xzhweb/XZH2Controller/getApiInformation", "/web/XZH2Controller/getApiInformation",
        "/web/ApiController/getApiInformation", "/web/Api2Controller/getApiInformation",
        "/web/Controller/getApiInformation", "/appweb/AppController/getApiInformation",
        "/xzhweb/XZH2Controller/postApiInformation",
    };

    /** An area of the gateway: registers its INTERFACE_NAMEs and extra paths. */
    interface Area {
        void register(Map<String, StubServer.Handler> names, Map<String, StubServer.Handler> routes);
    }

    private final Map<String, StubServer.Handler> names = new HashMap<String, StubServer.Handler>();

    Gateway(StubServer server, Map<String, StubServer.Handler> routes) {
        Area[] areas = {
            new PublicApi(server),
            new ProjectsApi(server),
            new ReportsApi(server),
            new PolicyApi(server),
            new ActivitiesApi(server),
            new OrdersApi(server),
            new PagesApi(server),
        };
        for (Area area : areas) {
            area.register(names, routes);
        }
        StubServer.Handler dispatch = q -> {
            StubServer.Handler h = names.get(q.get("INTERFACE_NAME"));
            return h == null ? flag("1", "unknown INTERFACE_NAME " + q.get("INTERFACE_NAME")) : h.handle(q);
        };
        for (String path : PATHS) {
            routes.put(path, dispatch);
        }
    }

    /** The gateway's reply head: RETURN_FLAG "0" is success. */
    static Map<String, Object> flag(String flag, String message) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("RETURN_FLAG", flag);
        m.put("RETURN_MESSAGE", message);
        m.put("RETURN_MESSAGE2", message);
        return m;
    }

    /** Reads an area's data file (next to data.json) into the type given. */
    static <T> T load(StubServer server, String fileName, Type type) {
        File file = new File(server.dataDir, fileName);
        try (Reader in = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
            return StubServer.GSON.fromJson(in, type);
        } catch (IOException e) {
            throw new IllegalStateException("cannot read " + file, e);
        }
    }
}
