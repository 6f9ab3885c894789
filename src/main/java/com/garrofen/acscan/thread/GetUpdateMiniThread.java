package com.garrofen.acscan.thread;

import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

import android.content.Context;
import android.os.Handler;

import com.garrofen.acscan.util.HttpClientExample;

/**
 * Asks the server for the lowest version still supported and sends what=10 with its answer
 * ({minver}), or with null when it can't be had.
 */
public class GetUpdateMiniThread extends Thread {
	private Handler handler;
	private Context context;

	public GetUpdateMiniThread(Handler handler, Context context) {
		this.handler = handler;
		this.context = context;
	}

	@Override
	public void run() {
		JSONObject answer = null;
		try {
			HttpResponse response = new HttpClientExample().getGetMethod(API.updateminiAPI, 30000);
			if (response.getStatusLine().getStatusCode() == 200) {
				answer = new JSONObject(EntityUtils.toString(response.getEntity(), "UTF-8"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		handler.obtainMessage(10, answer).sendToTarget();
	}
}
