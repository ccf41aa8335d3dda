/*
 * Shares one Gson instance to turn JSON text into an object of a given class.
 */
package com.belnetia.dseelabsuperapp.utils;

import com.google.gson.Gson;

/**
 * JSON 转对象
 */
public class GsonUtil {

    private static final Gson GSON = new Gson();

    public static <T> T GsonToBean(String json, Class<T> cls) {
        return GSON.fromJson(json, cls);
    }
}
