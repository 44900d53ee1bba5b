/*
 * Shares one default Gson instance for converting objects to and from JSON.
 */
package com.gardadex.common;

import com.google.gson.Gson;

/**
 * Gson 工具
 */
public class GsonTool {

    /**
     * A plain Gson with no registered adapters, so StringDefaultAdapter does not apply to calls
     * made through here. Gson instances are thread-safe, so sharing one is fine.
     */
    private static final Gson gson = new Gson();

    public static Gson getGson() {
        return gson;
    }

    public static String beanTojson(Object bean) {
        return gson.toJson(bean);
    }

    public static <T> T jsonToBean(String json, Class<T> cls) {
        return gson.fromJson(json, cls);
    }
}
