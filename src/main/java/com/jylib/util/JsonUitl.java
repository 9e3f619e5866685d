/*
 * Thin Gson helpers for reading server JSON into beans.
 */
package com.jylib.util;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.util.ArrayList;

public class JsonUitl {
    private static final Gson GSON = new Gson();

    public static <T> T stringToObject(String json, Class<T> cls) {
        return GSON.fromJson(json, cls);
    }

    /** A JSON array as a mutable list; null for a null or empty text. */
    public static <T> ArrayList<T> stringToList(String json, Class<T> cls) {
        if (json == null || json.trim().isEmpty()) {
            return null;
        }
        ArrayList<T> list = new ArrayList<>();
        // Each element is mapped to cls on its own. A text that is not an array throws from
        // getAsJsonArray, and [] gives an empty list, not null.
        for (JsonElement element : JsonParser.parseString(json).getAsJsonArray()) {
            list.add(GSON.fromJson(element, cls));
        }
        return list;
    }
}
