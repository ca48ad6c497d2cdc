/*
 * Static helpers that read the app's version name, ask the launcher for a home-screen shortcut,
 * and name the active network type.
 */
package com.ixbemex.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class AppUtils {

	/**
	 * 当前版本名（manifest中的versionName），取不到时返回""
	 */
	public static String getVersion(Context context) {
		try {
			// Flags 0 asks for the basic package info, which already holds versionName.
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	/**
	 * 在桌面添加本应用的快捷方式（不重复创建）
	 */
	public static void addShortCut(Context context, int iconRes) {
		Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME,
				context.getApplicationInfo().loadLabel(context.getPackageManager()).toString());
		// Tells the launcher not to add a second copy; the broadcast itself goes out on every
		// call.
		shortcut.putExtra("duplicate", false);
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT,
				context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
				Intent.ShortcutIconResource.fromContext(context, iconRes));
		context.sendBroadcast(shortcut);
	}

	/**
	 * 当前网络类型："wifi"；其他网络为"mobile"；无网络时为""
	 */
	public static String getCurrentNetType(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// No active network comes back as null, and a network that is still connecting counts as
		// none.
		if (info == null || !info.isConnected()) {
			return "";
		}
		if (info.getType() == ConnectivityManager.TYPE_WIFI) {
			return "wifi";
		}
		// Every connected type other than Wi-Fi, such as mobile data or Ethernet, is reported as
		// mobile.
		return "mobile";
	}
}
