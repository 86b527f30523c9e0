/*
 * Stand-in for the push client (its library is not served by any registry, and the push service
 * can't be had here). It sends nothing: it records what it was given, where a run can read it,
 * and prints the alias to standard output.
 */
package cn.jpush.android.b;

import android.content.Context;

public class f {
	public static boolean debugMode;
	public static Context initContext;
	public static String alias;

	public static void a(boolean debug) {
		debugMode = debug;
	}

	public static void a(Context context) {
		initContext = context;
	}

	public static void a(Context context, String newAlias, Object callback) {
		alias = newAlias;
		System.out.println("push: alias " + newAlias);
	}
}
