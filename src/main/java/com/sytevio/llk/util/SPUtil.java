/*
 * Thin wrappers over private SharedPreferences. The getters fall back to 0, an empty string or
 * false for missing keys. The save calls only stage values on an editor; nothing is written until
 * commit.
 */
package com.sytevio.llk.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences 读写
 */
public class SPUtil {

	public static SharedPreferences getSP(Context context, String name) {
		return context.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	public static int getInt(SharedPreferences sp, String key) {
		return sp.getInt(key, 0);
	}

	public static String getString(SharedPreferences sp, String key) {
		return sp.getString(key, "");
	}

	public static boolean getBoolean(SharedPreferences sp, String key) {
		return sp.getBoolean(key, false);
	}

	public static void saveInt(SharedPreferences.Editor editor, String key, int value) {
		editor.putInt(key, value);
	}

	public static void saveString(SharedPreferences.Editor editor, String key, String value) {
		editor.putString(key, value);
	}

	public static void saveBoolean(SharedPreferences.Editor editor, String key, boolean value) {
		editor.putBoolean(key, value);
	}

	public static void commit(SharedPreferences.Editor editor) {
		// commit writes synchronously on the calling thread; its success result is dropped here.
		editor.commit();
	}
}
