/*
 * Stores values in one private preferences file owned by the application. The instance methods
 * save any Serializable object: they Java-serialize it, keep the bytes as an unwrapped Base64
 * string and reverse those steps when reading it back. The static helpers read and write plain
 * ints and strings in the same file. Every write uses apply, so it is committed asynchronously.
 */
package com.cytebex.hpzs.base.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * 应用自己的 SharedPreferences 存储（与 SPUtils 分开），可保存序列化对象
 */
public class SharedPreferencesUtil {

    private static final String FILE_NAME = "hpzs_preferences";

    private final SharedPreferences sp;

    private SharedPreferencesUtil(Context context) {
        sp = prefs(context);
    }

    /**
     * Creates a new wrapper on each call. Only the preferences object is kept, not the given
     * context.
     */
    public static SharedPreferencesUtil getInstance(Context context) {
        return new SharedPreferencesUtil(context);
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * 保存对象（须实现 Serializable），传 null 时删除
     */
    public void saveSerializable(String key, Object value) {
        if (value == null) {
            sp.edit().remove(key).apply();
            return;
        }
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(bos);
            // A value that is not Serializable throws ClassCastException here, not the
            // IllegalArgumentException below.
            oos.writeObject((Serializable) value);
            oos.close();
            // NO_WRAP keeps the stored text on one line, and restoreSerializable must decode it
            // with the same flag.
            sp.edit().putString(key, Base64.encodeToString(bos.toByteArray(), Base64.NO_WRAP)).apply();
        } catch (IOException e) {
            throw new IllegalArgumentException("无法保存 " + key, e);
        }
    }

    /**
     * 读取保存的对象，没有（或无法读取）时返回 null
     */
    public Object restoreSerializable(String key) {
        String text = sp.getString(key, null);
        if (text == null) {
            return null;
        }
        try {
            // Base64.decode throws IllegalArgumentException on malformed text, and the catch below
            // turns that into null as well.
            ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(text, Base64.NO_WRAP)));
            try {
                return ois.readObject();
            } finally {
                ois.close();
            }
        } catch (IOException | ClassNotFoundException | IllegalArgumentException e) {
            return null;
        }
    }

    /**
     * The static helpers open the same file as the instance methods. A key written by putString
     * can therefore be overwritten by saveSerializable, and the reverse.
     */
    public static int getInt(Context context, String key, int defValue) {
        return prefs(context).getInt(key, defValue);
    }

    public static void putInt(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).apply();
    }

    public static String getString(Context context, String key, String defValue) {
        return prefs(context).getString(key, defValue);
    }

    public static void putString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }
}
