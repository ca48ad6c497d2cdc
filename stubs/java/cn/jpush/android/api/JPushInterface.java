// Stand-in for the JPush Android SDK's JPushInterface, which no registry serves: no push service
// here, so nothing goes over the network; init keeps its context and the debug flag is kept.
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {

	private static boolean debugMode;
	private static Context context;

	public static void setDebugMode(boolean debug) {
		debugMode = debug;
	}

	public static void init(Context ctx) {
		context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
	}

	public static void onResume(Context ctx) {
	}

	public static void onPause(Context ctx) {
	}
}
