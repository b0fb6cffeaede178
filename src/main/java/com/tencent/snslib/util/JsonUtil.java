/*
 * Converts between JSON and objects with one shared Gson, whose Date adapter stores dates as epoch
 * milliseconds. Parse errors are swallowed into a null result, so callers cannot tell bad input
 * from a JSON null.
 */
package com.tencent.snslib.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.Date;

/**
 * JSON 与对象互转(按字段名; 日期为毫秒数); 无法解析时返回 null
 */
public final class JsonUtil {

    /**
     * Gson instances are thread-safe, so one static instance serves all callers.
     */
    private static final Gson GSON = new GsonBuilder().registerTypeAdapter(Date.class, new TypeAdapter<Date>() {
        @Override
        public void write(JsonWriter out, Date date) throws IOException {
            if (date == null) {
                out.nullValue();
            } else {
                out.value(date.getTime());
            }
        }

        @Override
        public Date read(JsonReader in) throws IOException {
            if (in.peek() == JsonToken.NULL) {
                // A JSON null must be consumed before returning, or the reader would stay on that
                // token.
                in.nextNull();
                return null;
            }
            // Expects a number, the millisecond value written by write() above.
            return new Date(in.nextLong());
        }
    }).create();

    private JsonUtil() {
    }

    public static <T> T fromJson(String json, Class<T> cls) {
        // The cast selects the Type overload; without it the call would bind to this same method
        // and recurse forever.
        return fromJson(json, (Type) cls);
    }

    public static <T> T fromJson(String json, Type type) {
        try {
            return GSON.fromJson(json, type);
        } catch (JsonParseException e) {
            // Gson also returns null for a null json string, so null covers both missing and
            // malformed input.
            return null;
        }
    }

    public static String toJson(Object object) {
        return GSON.toJson(object);
    }
}
