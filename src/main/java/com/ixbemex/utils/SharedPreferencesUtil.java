/*
 * Saves and reads two strings, a version and a login value, in the app's default SharedPreferences
 * under fixed keys. Each read returns null until the matching save has run.
 */
package com.ixbemex.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * SharedPreferences 工具类
 * 
 */
public class SharedPreferencesUtil {
	
	public static final String VERSION = "version";
	public static final String LOGIN = "login";

	public static void saveVersion(Context ctx,String str){
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(ctx);
		// commit writes to disk synchronously before it returns, and its boolean success result is
		// ignored.
		sp.edit().putString(VERSION, str).commit();
	}
	
	public static String readVersion(Context ctx){
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(ctx);
		return sp.getString(VERSION, null);
	}
	
	
	public static void saveLogin(Context ctx,String str){
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(ctx);
		// A later save overwrites the stored login string, and there is no separate method to
		// clear it.
		sp.edit().putString(LOGIN, str).commit();
	}
	
	public static String readLogin(Context ctx){
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(ctx);
		return sp.getString(LOGIN, null);
	}
	
}
