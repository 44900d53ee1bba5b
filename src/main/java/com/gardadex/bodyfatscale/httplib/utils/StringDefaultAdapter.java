/*
 * Gson type adapter for String values. Reading turns JSON null into "" and a number into its text;
 * writing emits the value as given.
 */
package com.gardadex.bodyfatscale.httplib.utils;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * 所有 String 字段的 Gson 适配器：null 读成 ""，数字读成文本
 */
public class StringDefaultAdapter extends TypeAdapter<String> {

    @Override
    public void write(JsonWriter out, String value) throws IOException {
        // A null value is written as JSON null, so "" is produced only on reading.
        out.value(value);
    }

    @Override
    public String read(JsonReader in) throws IOException {
        if (in.peek() == JsonToken.NULL) {
            in.nextNull();
            // nextNull must consume the token first; otherwise the reader would still be
            // positioned on it.
            return "";
        }
        // nextString 对数字也返回其文本
        return in.nextString();
    }
}
