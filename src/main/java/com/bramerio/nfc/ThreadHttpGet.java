/*
 * Fetches the first line of an HTTP GET response on whatever thread runs it and reports the
 * outcome to mainHandler as an empty message. Callers set the URL and handler before starting the
 * thread, then read getResultString once RESULT_COMPLETE arrives; the request uses a 5 s connect
 * and a 10 s read timeout.
 */
package com.bramerio.nfc;

import android.os.Handler;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class ThreadHttpGet implements Runnable {
	/**
	 * Same values as nfcProduct.RESULT_COMPLETE and RESULT_CONNECT_ERROR, so one handler can
	 * process messages from both.
	 */
	final private static int RESULT_COMPLETE = 0;
	final private static int RESULT_CONNECT_ERROR = 1;
	final private static int CONNECT_TIMEOUT = 5000;
	final private static int GETDATA_TIMEOUT = 10000;
	private Handler mainHandler = null;
	public Handler myHandler = null;
	String urlString = null;
	String resultString = null;

	public ThreadHttpGet() {
	}

	public String getResultString() {
		return resultString;
	}

	public void setUrl(String url) {
		urlString = url;
	}

	public void setMainHandler(Handler h) {
		this.mainHandler = h;
	}

	@Override
	public void run() {
		if (urlString == null) {
			if (mainHandler != null) {
				mainHandler.sendEmptyMessage(RESULT_CONNECT_ERROR);
			}
		}

		else {
			HttpClient httpClient = new DefaultHttpClient();
			HttpGet request = new HttpGet(urlString);
			HttpParams httpParams = new BasicHttpParams();

			// 建立HttpParams对象
			// 设置连接超时和 Socket 超时
			HttpConnectionParams.setConnectionTimeout(httpParams,
					CONNECT_TIMEOUT);
			HttpConnectionParams.setSoTimeout(httpParams, GETDATA_TIMEOUT);
			request.setParams(httpParams);
			HttpResponse httpResponse = null;
			try {
				httpResponse = httpClient.execute(request);
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(httpResponse.getEntity()
								.getContent()));

				// Only the first line is kept; an empty body yields null while RESULT_COMPLETE is
				// still sent.
				resultString = reader.readLine();

				if (mainHandler != null) {
					mainHandler.sendEmptyMessage(RESULT_COMPLETE);
				}
			}

			catch (Exception e) {
				e.printStackTrace();
				if (mainHandler != null) {
					mainHandler.sendEmptyMessage(RESULT_CONNECT_ERROR);
				}
			}
		}
	}
}
