// Part of the stand-in back end (server.StubServer): one parsed HTTP request; JSON, form, multipart and query parameters alike.
package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class Req {

    final String method;
    final String path;
    /** Every named value of query, form, JSON and multipart text parts; body values come first. */
    private final Map<String, List<String>> values = new LinkedHashMap<String, List<String>>();
    /** Names whose value was a JSON array. */
    private final Set<String> arrays = new HashSet<String>();
    private final Map<String, byte[]> files = new HashMap<String, byte[]>();
    private final Map<String, String> fileNames = new HashMap<String, String>();
    final byte[] raw;

    private Req(String method, String path, byte[] raw) {
        this.method = method;
        this.path = path;
        this.raw = raw;
    }

    /** A request made inside the server (one area asking another) with the parameters given. */
    static Req of(String path, Map<String, String> params) {
        Req r = new Req("GET", path, new byte[0]);
        for (Map.Entry<String, String> e : params.entrySet()) {
            r.add(e.getKey(), e.getValue());
        }
        return r;
    }

    static Req parse(HttpExchange ex) throws IOException {
        byte[] raw = readAll(ex.getRequestBody());
        String path = ex.getRequestURI().getRawPath();
        try {
            path = URLDecoder.decode(path.replace("+", "%2B"), "UTF-8");
        } catch (IllegalArgumentException e) {
            // keep the raw path
        }
        path = path.replaceAll("/{2,}", "/");
        if (path.length() > 1 && path.endsWith("/")) {
            path = path.substring(0, path.length() - 1);
        }
        Req r = new Req(ex.getRequestMethod().toUpperCase(), path, raw);
        String ct = ex.getRequestHeaders().getFirst("Content-Type");
        ct = ct == null ? "" : ct.toLowerCase();
        String text = new String(raw, StandardCharsets.UTF_8);
        try {
            if (ct.contains("json") || (ct.isEmpty() && text.trim().startsWith("{"))) {
                r.parseJson(text);
            } else if (ct.startsWith("multipart/")) {
                r.parseMultipart(raw, boundary(ex.getRequestHeaders().getFirst("Content-Type")));
            } else if (ct.contains("x-www-form-urlencoded")) {
                r.parseForm(text);
            }
        } catch (RuntimeException e) {
            // an unparsable body leaves only the query parameters (and the raw bytes)
        }
        r.parseForm(ex.getRequestURI().getRawQuery());
        return r;
    }

    /** The first value of a parameter (a JSON array comma-joined); null when absent. */
    String get(String name) {
        List<String> v = values.get(name);
        if (v == null || v.isEmpty()) {
            return null;
        }
        if (arrays.contains(name)) {
            return join(v, ",");
        }
        return v.get(0);
    }

    /** The value, or def when absent. */
    String get(String name, String def) {
        String v = get(name);
        return v == null ? def : v;
    }

    /** A list parameter: JSON array, repeated field, or one comma/semicolon separated text. */
    List<String> list(String name) {
        List<String> out = new ArrayList<String>();
        List<String> v = values.get(name);
        if (v == null) {
            return out;
        }
        if (arrays.contains(name) || v.size() > 1) {
            for (String s : v) {
                if (s != null && !s.trim().isEmpty()) {
                    out.add(s.trim());
                }
            }
            return out;
        }
        for (String s : v.get(0) == null ? new String[0] : v.get(0).split("[,;]")) {
            if (!s.trim().isEmpty()) {
                out.add(s.trim());
            }
        }
        return out;
    }

    byte[] file(String name) {
        return files.get(name);
    }

    String fileName(String name) {
        return fileNames.get(name);
    }

    private void add(String name, String value) {
        List<String> v = values.get(name);
        if (v == null) {
            v = new ArrayList<String>();
            values.put(name, v);
        }
        v.add(value);
    }

    private void parseJson(String text) {
        JsonElement root = new JsonParser().parse(text);
        if (!root.isJsonObject()) {
            return;
        }
        for (Map.Entry<String, JsonElement> e : ((JsonObject) root).entrySet()) {
            JsonElement v = e.getValue();
            if (v.isJsonArray()) {
                arrays.add(e.getKey());
                values.put(e.getKey(), new ArrayList<String>());
                for (JsonElement item : v.getAsJsonArray()) {
                    add(e.getKey(), scalar(item));
                }
            } else {
                add(e.getKey(), scalar(v));
            }
        }
    }

    private static String scalar(JsonElement v) {
        if (v == null || v.isJsonNull()) {
            return null;
        }
        return v.isJsonPrimitive() ? v.getAsString() : v.toString();
    }

    /** Form or query text; tolerates "??", "?&" and a trailing "&". */
    private void parseForm(String text) {
        if (text == null) {
            return;
        }
        for (String pair : text.split("&")) {
            while (pair.startsWith("?")) {
                pair = pair.substring(1);
            }
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            add(decode(k), decode(v));
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    private static String boundary(String contentType) {
        for (String p : contentType.split(";")) {
            p = p.trim();
            if (p.toLowerCase().startsWith("boundary=")) {
                String b = p.substring(9);
                if (b.startsWith("\"") && b.endsWith("\"") && b.length() > 1) {
                    b = b.substring(1, b.length() - 1);
                }
                return b;
            }
        }
        return null;
    }

    private void parseMultipart(byte[] body, String boundary) {
        if (boundary == null) {
            return;
        }
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break;
            }
            start = skipLine(body, start);
            int next = indexOf(body, delim, start);
            if (next < 0) {
                break;
            }
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headerEnd < 0 || headerEnd > next) {
                break;
            }
            String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
            int dataStart = headerEnd + 4;
            int dataEnd = next - 2; // CRLF before the delimiter
            if (dataEnd < dataStart) {
                dataEnd = dataStart;
            }
            byte[] data = new byte[dataEnd - dataStart];
            System.arraycopy(body, dataStart, data, 0, data.length);
            String name = headerParam(headers, "name");
            String fileName = headerParam(headers, "filename");
            if (name != null) {
                if (fileName != null) {
                    files.put(name, data);
                    fileNames.put(name, fileName);
                } else {
                    add(name, new String(data, StandardCharsets.UTF_8));
                }
            }
            pos = next;
        }
    }

    private static String headerParam(String headers, String key) {
        for (String line : headers.split("\r\n")) {
            if (!line.toLowerCase().startsWith("content-disposition")) {
                continue;
            }
            for (String p : line.split(";")) {
                p = p.trim();
                if (p.startsWith(key + "=")) {
                    String v = p.substring(key.length() + 1);
                    if (v.startsWith("\"") && v.endsWith("\"") && v.length() > 1) {
                        v = v.substring(1, v.length() - 1);
                    }
                    return v;
                }
            }
        }
        return null;
    }

    private static int skipLine(byte[] b, int from) {
        for (int i = from; i < b.length - 1; i++) {
            if (b[i] == '\r' && b[i + 1] == '\n') {
                return i + 2;
            }
        }
        return b.length;
    }

    private static int indexOf(byte[] b, byte[] pat, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= b.length - pat.length; i++) {
            for (int j = 0; j < pat.length; j++) {
                if (b[i + j] != pat[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    static String join(List<String> parts, String sep) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < parts.size(); i++) {
            if (i > 0) {
                sb.append(sep);
            }
            sb.append(parts.get(i) == null ? "" : parts.get(i));
        }
        return sb.toString();
    }
}
