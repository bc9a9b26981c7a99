/*
 * One Gson instance, created when the class loads, serves every call; Gson keeps no state between
 * reads.
 */
package com.ralrarel.callbck;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;

import java.lang.reflect.Type;

/**
 * Gson reading for JsonConvert.
 */
public class Convert {
    private static final Gson GSON = new Gson();

    public static <T> T fromJson(JsonReader reader, Type type) {
        return GSON.fromJson(reader, type);
    }
}
