package com.lanravan.xzh.chat.util;

import com.google.gson.Gson;

/**
 * JSON conversion with Gson. Bean field names are the JSON keys; parsed into Map.class, JSON
 * strings become String, numbers Double, arrays List and objects Map.
 */
public final class SGWJSONUtil {

    private static final Gson GSON = new Gson();

    private SGWJSONUtil() {
    }

    /**
     * Parses json into clazz; null or empty text gives null, malformed text throws
     * com.google.gson.JsonSyntaxException.
     */
    public static <T> T json2Obj(String json, Class<T> clazz) {
        if (json == null || json.trim().length() == 0) {
            return null;
        }
        return GSON.fromJson(json, clazz);
    }

    /**
     * Serialises obj; null fields are left out.
     */
    public static String obj2Json(Object obj) {
        return GSON.toJson(obj);
    }
}
