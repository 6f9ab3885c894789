// Stand-in for Umeng analytics (not served): page and event calls are counted in memory only.
package com.umeng.analytics;

import android.content.Context;
import java.util.ArrayList;
import java.util.List;

public class MobclickAgent {
	public static final List<String> events = new ArrayList<String>();

	public static void onPageStart(String page) { events.add("start:" + page); }

	public static void onPageEnd(String page) { events.add("end:" + page); }

	public static void onResume(Context context) { }

	public static void onPause(Context context) { }

	public static void onEvent(Context context, String event) { events.add("event:" + event); }

	public static void onKillProcess(Context context) { }
}
