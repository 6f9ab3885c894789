package com.garrofen.acscan.thread;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

import android.content.Context;
import android.os.Handler;

import com.garrofen.acscan.util.HttpClientExample;
import com.garrofen.acscan.util.HttpUtil;
import com.garrofen.acscan.util.LoginStatus;

/**
 * Asks the server whether a version newer than the installed one exists. Sends what=1 with
 * {Link, Desc, Force} when there is one and with null when there is none, what=2 when the check
 * fails, and what=-1 when the server can't be reached.
 */
public class CheckUpdateThread extends Thread {
	private Handler handler;
	private Context context;

	public CheckUpdateThread(Handler handler, Context context) {
		this.handler = handler;
		this.context = context;
	}

	@Override
	public void run() {
		try {
			String version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
			HttpResponse response = new HttpClientExample().getGetMethod(API.CheckUpdateAPI + version, 30000);
			if (response.getStatusLine().getStatusCode() != 200) {
				handler.sendEmptyMessage(2);
				return;
			}
			JSONObject answer = new JSONObject(EntityUtils.toString(response.getEntity(), "UTF-8"));
			boolean newer = !"".equals(HttpUtil.safeGetJsonString(answer, "Link"));
			LoginStatus.isupdate = newer;
			handler.obtainMessage(1, newer ? answer : null).sendToTarget();
		} catch (IOException e) {
			handler.sendEmptyMessage(-1);
		} catch (Exception e) {
			handler.sendEmptyMessage(2);
		}
	}
}
