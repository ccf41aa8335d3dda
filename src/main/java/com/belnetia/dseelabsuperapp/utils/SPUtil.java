package com.belnetia.dseelabsuperapp.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 本地保存的设置（token、账号、服务器区域、语言、搜索历史等）。
 * 读写前须由拿到 Context 的入口调用 init（LanguageManager.initLanguage、Url.initHostIp，每个界面创建时都会经过）。
 */
public class SPUtil {

    private static final String SP_NAME = "dseelab_sp";
    private static final SPUtil mInstance = new SPUtil();
    private static Context sContext;

    public static void init(Context context) {
        sContext = context.getApplicationContext();
    }

    public static SPUtil getInstance() {
        return mInstance;
    }

    private SharedPreferences sp() {
        return sContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public String getString(String key, String defValue) {
        return sp().getString(key, defValue);
    }

    public void putString(String key, String value) {
        sp().edit().putString(key, value).commit();
    }

    public int getInt(String key, int defValue) {
        return sp().getInt(key, defValue);
    }

    public void putInt(String key, int value) {
        sp().edit().putInt(key, value).commit();
    }
}
