/*
 * Runs one second-stage verification request off the UI thread and reports the outcome to a
 * Handler. run() builds a GET URL from the productInfo string and the coat code, then reads the
 * whole response body. parseJSON turns that body into either a value string or error text.
 * Whatever the outcome, the reply goes through sendMessageWithDelay, which relies on startTick
 * from run() so that each message arrives no sooner than 1200 ms after the request began. The
 * message codes are: what=1 with the value on success, what=2 for a server-side failure, and
 * what=-1 for URL or I/O errors.
 */
package com.garrofen.acscan.thread;

import android.os.Handler;
import android.os.Message;

import com.garrofen.acscan.util.HttpUtil;
import com.garrofen.acscan.util.ProductInfoItem;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SecondVerifyThread extends Thread {
	private HttpURLConnection httpURLConnection;
	private Handler handler;
	private String productInfo;
	private String verifyCode;
	private long startTick;
	
	public SecondVerifyThread(Handler handler, String productInfo, String verifyCodeString) {
		super();
		this.handler = handler;
		this.productInfo = productInfo;
		this.verifyCode = verifyCodeString;
	}
	
	/**
	 * Null input yields null, which parseProductInfoItems skips; otherwise the three strings and
	 * the int type are read through HttpUtil's safe getters.
	 */
	private ProductInfoItem parseOneProductInfoItem(JSONObject oneItemObject) {
		ProductInfoItem item = null;
		if (oneItemObject != null) {
			item = new ProductInfoItem();
			item.key = HttpUtil.safeGetJsonString(oneItemObject, "key");
			item.text = HttpUtil.safeGetJsonString(oneItemObject, "text");
			item.value = HttpUtil.safeGetJsonString(oneItemObject, "value");
			item.type = HttpUtil.safeGetJsonInt(oneItemObject, "type");
		}
		return item;
	}
	
	/**
	 * A null array gives an empty list; a JSONException ends the loop and keeps the items already
	 * added, in array order.
	 */
	private ArrayList<ProductInfoItem> parseProductInfoItems(JSONArray productInfoItemsArray) {
		ArrayList<ProductInfoItem> resultArray = new ArrayList<ProductInfoItem>();
		
		if (productInfoItemsArray != null) {
			try {
				for (int index = 0; index < productInfoItemsArray.length(); ++index) {
					JSONObject oneItemObject = (JSONObject)productInfoItemsArray.get(index);
					ProductInfoItem item = parseOneProductInfoItem(oneItemObject);
					if (item != null) {
						resultArray.add(item);
					}
				}
			} catch (JSONException e) {
			}
		}
		return resultArray;
	}
	
	/**
	 * Returns the "value" of the first SaleInfo entry only when Result is 0. For example,
	 * {"Result":1,"FailInfo":"x"} returns null and leaves "x" in errorInfo. With Result 0 and an
	 * empty SaleInfo it also returns null, but errorInfo stays empty.
	 */
	private String parseJSON(String response, StringBuilder errorInfo) {
		String resultString = null;
		try {
			JSONObject resultObject = new JSONObject(response);
			int result = resultObject.getInt("Result");
			if (result != 0) {
				String failInfo = resultObject.getString("FailInfo");
				if (failInfo != null) {
					errorInfo.append(failInfo);
				}
			}
			else {
				JSONArray saleInfos = resultObject.getJSONArray("SaleInfo");
				if (saleInfos == null || saleInfos.length() == 0) {
					resultString = null;
				}
				else {
					resultString = saleInfos.getJSONObject(0).getString("value");
				}
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
			errorInfo.append("服务器返回数据格式错误！");
		}
		
		return resultString;
	}
	
	/**
	 * Pads the total time to at least 1200 ms. A request that took 300 ms sleeps 900 ms before
	 * sending; one that took 1500 ms sends at once. An interrupt ends the wait early, and the
	 * message is still sent.
	 */
	private void sendMessageWithDelay(Message msg) {
		long kMinCost = 1200;
		long endTick = System.currentTimeMillis();
		long timeCost = endTick - startTick;
		if (timeCost < kMinCost) {
			try {
				long needSleepTime = kMinCost - timeCost;
				sleep(needSleepTime);
			} catch (InterruptedException e) {
			}
		}
		handler.sendMessage(msg);	
	}
	
	@Override
	public void run() {
		super.run();

		try {
			// This must be set before any path can reach sendMessageWithDelay, which measures
			// elapsed time from it.
			startTick = System.currentTimeMillis();
			
			StringBuffer request = new StringBuffer();
			request.append(API.secondVerifyAPI);
			// productInfo is appended exactly as given and is not URL-encoded here, so it must
			// already be in query form.
			request.append(productInfo);
			request.append("&coatCode=");
			request.append(verifyCode);
			httpURLConnection = (HttpURLConnection)new URL(request.toString()).openConnection();
			System.out.println("verify request = " + request.toString());
			
			httpURLConnection.setRequestMethod("GET");
			httpURLConnection.setConnectTimeout(10 * 1000);
			httpURLConnection.setReadTimeout(10 * 1000);
			httpURLConnection.setUseCaches(false);
			httpURLConnection.setRequestProperty("Connection", "Keep-Alive");
			httpURLConnection.setRequestProperty("Content-Type",  "application/x-www-form-urlencoded"); 
			httpURLConnection.setDoInput(true);
			// Connection and read timeouts of 10 s surface as an IOException here and take the
			// what=-1 path.
			int responseCode = httpURLConnection.getResponseCode(); 
			if (responseCode == HttpURLConnection.HTTP_OK) {
				InputStream inputStream = httpURLConnection.getInputStream();
				
				BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
				StringBuffer response = new StringBuffer();
				String readLine;
				while ((readLine = bufferedReader.readLine()) != null) {
					response.append(readLine);
				}
				String responseStr = response.toString();
				System.out.println("verify sencond result = " + responseStr);

				StringBuilder errorSb = new StringBuilder();
				String successInfo = parseJSON(responseStr, errorSb);
				// Success is decided only by whether parseJSON produced a value, so a Result of 0
				// with no SaleInfo is reported as what=2 with empty text.
				if (successInfo == null) {
					Message msg = handler.obtainMessage();
					msg.what = 2;
					msg.obj = errorSb.toString();
					sendMessageWithDelay(msg);
				}
				else {
					Message msg = handler.obtainMessage();
					msg.what = 1;
					msg.obj = successInfo;
					sendMessageWithDelay(msg);
				}
				
				httpURLConnection.disconnect();
				inputStream.close();
			}
			else {
				// A non-200 status sends what=2 with no obj, unlike a parse failure, which carries
				// the error text.
				Message msg = handler.obtainMessage();
				msg.what = 2;
				sendMessageWithDelay(msg);
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
			// Both exception branches send what=-1 without an obj.
			Message msg = handler.obtainMessage();
			msg.what = -1;
			sendMessageWithDelay(msg);
		} catch (IOException e) {
			e.printStackTrace();
			Message msg = handler.obtainMessage();
			msg.what = -1;
			sendMessageWithDelay(msg);
		}	
	}
}
