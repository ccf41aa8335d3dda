/*
 * Wraps one private SharedPreferences file behind a singleton, using the application context set
 * by init. Every read or write reopens the file through sp(), so init must run first or sp() fails
 * on the null context. Plain values are stored as they are. putSecret and getSecret encrypt with
 * an AES key kept in the Android Keystore, create that key on first use, and store the IV and
 * ciphertext together as Base64 text.
 */
package com.belnetia.dseelabsuperapp.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

/**
 * 本地保存的设置（token、账号、服务器区域、语言、搜索历史等）。
 * 读写前须由拿到 Context 的入口调用 init（LanguageManager.initLanguage、Url.initHostIp，每个界面创建时都会经过）。
 */
public class SPUtil {

    private static final String SP_NAME = "dseelab_sp";
    private static final SPUtil mInstance = new SPUtil();
    private static Context sContext;

    public static void init(Context context) {
        // Keeping only the application context avoids holding an Activity in a static field;
        // calling init again just replaces it.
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
        // commit writes synchronously, so the value is on disk when the call returns, at the cost
        // of blocking the calling thread.
        sp().edit().putString(key, value).commit();
    }

    public int getInt(String key, int defValue) {
        return sp().getInt(key, defValue);
    }

    public void putInt(String key, int value) {
        sp().edit().putInt(key, value).commit();
    }

    /**
     * 保存密码等机密：以 Android Keystore 中的 AES 密钥加密（AES/GCM），存 "iv:密文"（Base64）。
     * 加密不可用时（Keystore 不可用、Android 6.0 以下）存空串，即不记住。
     */
    public void putSecret(String key, String value) {
        try {
            // Initialising without parameters lets the cipher pick a fresh random IV for every
            // encryption, which getIV reads back below.
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, secretKey());
            byte[] data = cipher.doFinal(value.getBytes(StandardCharsets.UTF_8));
            // Base64 never contains ':', so this separator later splits the saved text into
            // exactly two parts.
            putString(key, Base64.encodeToString(cipher.getIV(), Base64.NO_WRAP) + ":" + Base64.encodeToString(data, Base64.NO_WRAP));
        } catch (GeneralSecurityException e) {
            putString(key, "");
        }
    }

    /** putSecret 存的值解密后的原文；没有、解不开（含旧版存的明文）时为 defValue */
    public String getSecret(String key, String defValue) {
        // Nothing saved, the empty string left by a failed putSecret, or text without exactly one
        // ':' all give a length other than 2, so defValue is returned.
        String[] saved = getString(key, "").split(":");
        if (saved.length != 2) {
            return defValue;
        }
        try {
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            // 128 is the GCM tag length in bits. Decryption checks the tag, so altered text or a
            // different key throws here and yields defValue.
            cipher.init(Cipher.DECRYPT_MODE, secretKey(), new GCMParameterSpec(128, Base64.decode(saved[0], Base64.NO_WRAP)));
            return new String(cipher.doFinal(Base64.decode(saved[1], Base64.NO_WRAP)), StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            return defValue;
        }
    }

    private static SecretKey secretKey() throws GeneralSecurityException {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            throw new GeneralSecurityException("no keystore keys before Android 6.0");
        }
        KeyStore store = KeyStore.getInstance("AndroidKeyStore");
        try {
            store.load(null);
        } catch (java.io.IOException e) {
            throw new GeneralSecurityException(e);
        }
        // The key is looked up by alias and generated only when it is missing, so later calls
        // reuse the same key and earlier values stay readable.
        if (store.containsAlias("sp_secret_key")) {
            return (SecretKey) store.getKey("sp_secret_key", null);
        }
        KeyGenerator generator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");
        generator.init(new KeyGenParameterSpec.Builder("sp_secret_key", KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                .build());
        return generator.generateKey();
    }
}
