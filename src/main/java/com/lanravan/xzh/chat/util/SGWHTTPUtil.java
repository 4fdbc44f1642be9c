/*
 * Sends GET, form POST, JSON POST and multipart POST requests, and downloads files, all through
 * one open helper that builds a configured HttpURLConnection. The text calls go through send or
 * postMultiPart, which write any body. readText then checks for a 2xx status before reading the
 * whole reply into memory. Downloads share the same status check but stream to a file instead.
 * Every path disconnects in finally, and IOExceptions are rethrown wrapped, with the method and
 * URL as the message.
 */
package com.lanravan.xzh.chat.util;

import com.lanravan.xzh.chat.exception.SGWWebException;
import com.lanravan.xzh.chat.log.SGWLog;
import com.lanravan.xzh.utils.DateUtil;

import org.apache.http.entity.mime.MultipartEntity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * HTTP access of the SGW layer over HttpURLConnection. Replies are returned as UTF-8 text.
 * Failures are thrown as SGWWebException: URL_ERROR for a malformed URL, PARAM_ERROR for
 * parameters that cannot be encoded, NETWORK_ERROR for I/O failures and non-2xx replies.
 */
public final class SGWHTTPUtil {

    /**
     * Used both to encode request bodies and parameters and to decode every reply.
     */
    private static final String CHARSET = "UTF-8";

    /**
     * 15 seconds to connect, and 30 seconds between reads of the reply.
     */
    private static final int CONNECT_TIMEOUT = 15 * 1000;

    private static final int READ_TIMEOUT = 30 * 1000;

    private SGWHTTPUtil() {
    }

    /**
     * POSTs the map as a JSON object (Content-Type: application/json; charset=UTF-8).
     */
    public static String postJSON(String url, Map<String, Object> params) throws SGWWebException {
        // With READ_TIMEOUT passed in, this gives a 15000 ms connect timeout and a 30000 ms read
        // timeout.
        return postJSONWithTimeOut(url, params, READ_TIMEOUT);
    }

    /**
     * Same as postJSON with the given connect and read timeout in milliseconds.
     */
    public static String postJSONWithTimeOut(String url, Map<String, Object> params, int timeout)
            throws SGWWebException {
        byte[] body = toBytes(SGWJSONUtil.obj2Json(params));
        // The connect timeout is capped at 15 s while the read uses the full value. For example,
        // timeout 60000 gives connect 15000 and read 60000, and timeout 5000 gives 5000 for both.
        return send("POST", url, "application/json; charset=UTF-8", body, Math.min(timeout, CONNECT_TIMEOUT), timeout);
    }

    /**
     * POSTs the map as a form (application/x-www-form-urlencoded, UTF-8).
     */
    public static String post(String url, Map<String, String> params) throws SGWWebException {
        // A null map encodes to "", so the request is still a POST with a zero-length body and the
        // form Content-Type.
        byte[] body = toBytes(encodeParams(params));
        return send("POST", url, "application/x-www-form-urlencoded; charset=UTF-8", body, CONNECT_TIMEOUT, READ_TIMEOUT);
    }

    /**
     * GETs the URL with the map appended as k=v pairs (params may be null).
     */
    public static String get(String url, Map<String, String> params) throws SGWWebException {
        // The body is null, so send leaves output off and sets no Content-Type.
        return send("GET", appendParams(url, params), null, null, CONNECT_TIMEOUT, READ_TIMEOUT);
    }

    /**
     * POSTs a multipart/form-data entity.
     */
    public static String postMultiPart(String url, MultipartEntity entity) throws SGWWebException {
        HttpURLConnection conn = open(url, "POST", CONNECT_TIMEOUT, READ_TIMEOUT);
        try {
            conn.setDoOutput(true);
            // The entity's content type carries its multipart boundary, so it must be taken from
            // the entity rather than written as a fixed string.
            conn.setRequestProperty("Content-Type", entity.getContentType().getValue());
            long length = entity.getContentLength();
            // A known length streams with a fixed Content-Length without buffering the entity. A
            // negative length means the size is unknown, so chunked mode is used, where 0 asks for
            // the default chunk size.
            if (length >= 0) {
                conn.setFixedLengthStreamingMode(length);
            } else {
                conn.setChunkedStreamingMode(0);
            }
            OutputStream out = conn.getOutputStream();
            try {
                entity.writeTo(out);
            } finally {
                out.close();
            }
            // readText rejects non-2xx replies before any body is read.
            return readText(conn, url);
        } catch (IOException e) {
            throw new SGWWebException(SGWWebException.Error.NETWORK_ERROR, "POST " + url, e);
        } finally {
            conn.disconnect();
        }
    }

    /**
     * GETs the URL and writes the body to dest (parent folders are created). A failed download
     * leaves no file behind.
     */
    public static void downloadFile(String url, File dest) throws SGWWebException {
        HttpURLConnection conn = open(url, "GET", CONNECT_TIMEOUT, READ_TIMEOUT);
        try {
            // The status is checked before any file is created, so a non-2xx reply never opens
            // dest.
            checkResponse(conn, url);
            File parent = dest.getParentFile();
            if (parent != null && !parent.exists()) {
                // The result of mkdirs is not checked. If the folders are still missing, opening
                // the FileOutputStream throws, and that failure goes through the catch below.
                parent.mkdirs();
            }
            InputStream in = conn.getInputStream();
            OutputStream out = null;
            try {
                out = new FileOutputStream(dest);
                copy(in, out);
            } finally {
                // Both streams are closed even when the copy fails, the input first.
                in.close();
                if (out != null) {
                    out.close();
                }
            }
        } catch (IOException e) {
            // Deletes whatever is at dest, including a partial download, before wrapping the
            // error.
            dest.delete();
            throw new SGWWebException(SGWWebException.Error.NETWORK_ERROR, "GET " + url, e);
        } finally {
            conn.disconnect();
        }
    }

    /**
     * Downloads a portrait to dest and appends the timestamp (yyyyMMddHHmmss) as an 8-byte
     * big-endian millisecond value, the layout SGWPortraitManager reads back.
     */
    public static void downloadPortraitFileAddTimestamp(String url, File dest, String timestamp)
            throws SGWWebException {
        downloadFile(url, dest);
        long time = DateUtil.yyyyMMddHHmmss2Long(timestamp);
        byte[] bytes = new byte[8];
        // Big-endian order puts bits 63..56 in byte 0 and bits 7..0 in byte 7. For example,
        // 0x0102030405060708 becomes the bytes 01 02 03 04 05 06 07 08.
        for (int i = 0; i < 8; i++) {
            bytes[i] = (byte) (time >>> ((7 - i) * 8));
        }
        FileOutputStream out = null;
        try {
            // Opened in append mode, so the stored file is the downloaded body followed by exactly
            // 8 bytes.
            out = new FileOutputStream(dest, true);
            out.write(bytes);
        } catch (IOException e) {
            // The file is removed so that no portrait is left without its trailing timestamp.
            dest.delete();
            throw new SGWWebException(SGWWebException.Error.NETWORK_ERROR, "write " + dest, e);
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignore) {
                }
            }
        }
    }

    private static String send(String method, String url, String contentType, byte[] body, int connectTimeout,
                               int readTimeout) throws SGWWebException {
        HttpURLConnection conn = open(url, method, connectTimeout, readTimeout);
        try {
            // Only GET passes a null body. An empty array still turns on output and sends a zero
            // Content-Length.
            if (body != null) {
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", contentType);
                // A fixed length lets the connection send Content-Length and stream the body
                // without buffering it again.
                conn.setFixedLengthStreamingMode(body.length);
                OutputStream out = conn.getOutputStream();
                try {
                    out.write(body);
                } finally {
                    out.close();
                }
            }
            return readText(conn, url);
        } catch (IOException e) {
            throw new SGWWebException(SGWWebException.Error.NETWORK_ERROR, method + " " + url, e);
        } finally {
            conn.disconnect();
        }
    }

    /**
     * openConnection does not connect yet. The connection is made later, at getOutputStream or
     * getResponseCode, so the timeouts set here apply from then on.
     */
    private static HttpURLConnection open(String url, String method, int connectTimeout, int readTimeout)
            throws SGWWebException {
        URL u;
        try {
            u = new URL(url);
        } catch (MalformedURLException e) {
            throw new SGWWebException(SGWWebException.Error.URL_ERROR, url, e);
        }
        try {
            // The cast fails for URLs whose scheme does not give an HTTP connection, such as
            // file:, and that case is reported as URL_ERROR.
            HttpURLConnection conn = (HttpURLConnection) u.openConnection();
            conn.setRequestMethod(method);
            conn.setConnectTimeout(connectTimeout);
            conn.setReadTimeout(readTimeout);
            conn.setUseCaches(false);
            SGWLog.d(method + " " + url);
            return conn;
        } catch (IOException e) {
            throw new SGWWebException(SGWWebException.Error.NETWORK_ERROR, url, e);
        } catch (ClassCastException e) {
            throw new SGWWebException(SGWWebException.Error.URL_ERROR, url, e);
        }
    }

    private static void checkResponse(HttpURLConnection conn, String url) throws IOException, SGWWebException {
        // getResponseCode sends the request if that has not happened yet. For example, 200 and 204
        // pass, while 304 and 404 throw.
        int code = conn.getResponseCode();
        if (code < 200 || code >= 300) {
            throw new SGWWebException(SGWWebException.Error.NETWORK_ERROR, "HTTP " + code + " " + url);
        }
    }

    private static String readText(HttpURLConnection conn, String url) throws IOException, SGWWebException {
        checkResponse(conn, url);
        InputStream in = conn.getInputStream();
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            copy(in, bos);
            // The reply is decoded as UTF-8 whatever charset the reply declares.
            return new String(bos.toByteArray(), CHARSET);
        } finally {
            in.close();
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        // Copies in 8 KB chunks until read returns -1, and leaves closing both streams to the
        // caller.
        byte[] buf = new byte[8192];
        int len;
        while ((len = in.read(buf)) != -1) {
            out.write(buf, 0, len);
        }
    }

    private static String appendParams(String url, Map<String, String> params) throws SGWWebException {
        if (params == null || params.isEmpty()) {
            return url;
        }
        String query = encodeParams(params);
        if (url.indexOf('?') < 0) {
            return url + "?" + query;
        }
        if (url.endsWith("?") || url.endsWith("&")) {
            return url + query;
        }
        return url + "&" + query;
    }

    /**
     * Pairs are joined with & in the map's iteration order. A null value gives "k=", and
     * URLEncoder turns a space into "+", so {q="a b"} encodes to "q=a+b".
     */
    private static String encodeParams(Map<String, String> params) throws SGWWebException {
        StringBuilder sb = new StringBuilder();
        if (params != null) {
            try {
                for (Map.Entry<String, String> e : params.entrySet()) {
                    if (sb.length() > 0) {
                        sb.append('&');
                    }
                    sb.append(URLEncoder.encode(e.getKey(), CHARSET)).append('=');
                    if (e.getValue() != null) {
                        sb.append(URLEncoder.encode(e.getValue(), CHARSET));
                    }
                }
            } catch (UnsupportedEncodingException e) {
                throw new SGWWebException(SGWWebException.Error.PARAM_ERROR, e);
            }
        }
        return sb.toString();
    }

    private static byte[] toBytes(String text) throws SGWWebException {
        try {
            return text.getBytes(CHARSET);
        } catch (UnsupportedEncodingException e) {
            throw new SGWWebException(SGWWebException.Error.PARAM_ERROR, e);
        }
    }
}
