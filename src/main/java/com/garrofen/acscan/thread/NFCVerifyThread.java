/*
 * Runs one product-code lookup on its own thread and reports the outcome to a Handler. run picks
 * an endpoint from the two flags, builds a form-style body holding device and login details plus
 * the code, posts it, and hands a 200 reply to parseJSON. parseJSON fills a ProductInfo through
 * the parse helpers and writes any failure text into a StringBuilder shared with run. A parsed
 * product with Result 0 is stored as a Record before its message goes out. Every message passes
 * through sendMessageWithDelay, which holds it until at least 1200 ms have passed since startTick
 * and drops it when iscontain is false.
 */
package com.garrofen.acscan.thread;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.garrofen.acscan.db.ProduceRecordDaoService;
import com.garrofen.acscan.entity.Record;
import com.garrofen.acscan.util.BaseInfo;
import com.garrofen.acscan.util.Constants;
import com.garrofen.acscan.util.ExInfo;
import com.garrofen.acscan.util.FileHelper;
import com.garrofen.acscan.util.HttpClientExample;
import com.garrofen.acscan.util.HttpUtil;
import com.garrofen.acscan.util.LoginStatus;
import com.garrofen.acscan.util.ProductInfo;
import com.garrofen.acscan.util.ProductInfoItem;
import com.garrofen.acscan.util.Relprod;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

import org.apache.http.HttpException;
import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NFCVerifyThread extends Thread {
	/**
	 * Used only inside run, to build the FileHelper and the ProduceRecordDaoService that stores
	 * the record.
	 */
	private Context context;
	private boolean isBarcode;
	private Handler handler;
	private String productInfoString;
	private HttpURLConnection httpURLConnection;
	private boolean isNFCCode;
	/**
	 * Gate read by sendMessageWithDelay: while true, which is the default, results are delivered;
	 * once set to false, any later result is discarded instead of sent.
	 */
	private boolean iscontain = true;
	/**
	 * Set at the start of run and used as the reference point for the minimum 1200 ms delay.
	 */
	private long startTick;
	public boolean isIscontain() {
		return iscontain;
	}

	public void setIscontain(boolean iscontain) {
		this.iscontain = iscontain;
	}

	/**
	 * productInfo is the raw scanned code, not parsed data: it is sent under barCode or authCode
	 * and saved as the record's productid. isNFCCode decides the endpoint before isbarcode is
	 * looked at.
	 */
	public NFCVerifyThread(Handler handler, String productInfo, boolean isNFCCode,Context context,boolean isbarcode ) {
		this.handler = handler;
		this.productInfoString = productInfo;
		this.isNFCCode = isNFCCode;
		this.context = context;
		this.isBarcode = isbarcode;
	}

	/**
	 * Maps one BaseInfo entry to a ProductInfoItem, reading type as an int; parseJSON feeds it the
	 * same array that parseOneBaseInfo reads with type as a string.
	 */
	private ProductInfoItem parseOneProductInfoItem(JSONObject entity) {
		if (entity == null) {
			return null;
		}
		ProductInfoItem result = new ProductInfoItem();
		result.key = HttpUtil.safeGetJsonString(entity, "key");
		result.text = HttpUtil.safeGetJsonString(entity, "text");
		result.value = HttpUtil.safeGetJsonString(entity, "value");
		result.type = HttpUtil.safeGetJsonInt(entity, "type");

		return result;
	}

	private ExInfo parseOneExt(JSONObject entity, ProductInfo productInfo) {
		if (entity == null) {
			return null;
		}
		ExInfo result = new ExInfo();
		result.key = HttpUtil.safeGetJsonString(entity, "key");
		result.text = HttpUtil.safeGetJsonString(entity, "text");
		result.value = HttpUtil.safeGetJsonString(entity, "value");
		result.type = HttpUtil.safeGetJsonInt(entity, "type");
		// An Attachment entry is also added to the product's otherFile list, so its value reaches
		// the caller both inside exInfo and there.
		if ("Attachment".equals(result.key)) {
			productInfo.otherFile.add(result.value);
		}
		return result;
	}

	/**
	 * 商品详情
	 */
	private BaseInfo parseOneBaseInfo(JSONObject entity) {
		if (entity == null) {
			return null;
		}
		BaseInfo baseInfoItem = new BaseInfo();
		baseInfoItem.key = HttpUtil.safeGetJsonString(entity, "key");
		baseInfoItem.text = HttpUtil.safeGetJsonString(entity, "text");
		baseInfoItem.value = HttpUtil.safeGetJsonString(entity, "value");
		baseInfoItem.type = HttpUtil.safeGetJsonString(entity, "type");
		baseInfoItem.url = HttpUtil.safeGetJsonString(entity, "url");
		// The order values drive the sort in parseProductBaseInfo: StatusDesc first, Count second,
		// ProductName third. Only StatusDesc also keeps its color, and other keys keep whatever
		// order BaseInfo starts with.
		if ("ProductName".equals(baseInfoItem.key)) {
			baseInfoItem.order = 3;
		} else if ("StatusDesc".equals(baseInfoItem.key)) {
			baseInfoItem.order = 1;
			baseInfoItem.color = HttpUtil.safeGetJsonString(entity, "color");
		} else if ("Count".equals(baseInfoItem.key)) {
			baseInfoItem.order = 2;
		}

		return baseInfoItem;
	}
	/**
	 * Variant for nested ProductInfo data: it sets no order or color, but copies the value of
	 * CNProofSample and InspectReport entries into the product's chineseurl and InspectReportUrl
	 * lists.
	 */
	private BaseInfo parseOneBaseInfo(JSONObject entity,ProductInfo productinfo) {
		if (entity == null) {
			return null;
		}
		BaseInfo baseInfoItem = new BaseInfo();
		baseInfoItem.key = HttpUtil.safeGetJsonString(entity, "key");
		baseInfoItem.text = HttpUtil.safeGetJsonString(entity, "text");
		baseInfoItem.value = HttpUtil.safeGetJsonString(entity, "value");
		baseInfoItem.type = HttpUtil.safeGetJsonString(entity, "type");
		baseInfoItem.url = HttpUtil.safeGetJsonString(entity, "url");
		if("CNProofSample".equals(baseInfoItem.key))
		{
			productinfo.chineseurl.add(baseInfoItem.value);
		}
		if("InspectReport".equals(baseInfoItem.key))
		{
			productinfo.InspectReportUrl.add(baseInfoItem.value);
		}

		return baseInfoItem;
	}
	private ProductInfoItem parseProductItemInfo(JSONObject entity,ProductInfo productinfo)
	{
		if (entity == null) {
			return null;
		}
		ProductInfoItem result = new ProductInfoItem();
		result.text = HttpUtil.safeGetJsonString(entity, "text");
		// A missing or non-array data field throws here and is caught below, so the item is still
		// returned with its text and whatever entries were parsed before the failure.
		try {
			JSONArray array = entity.getJSONArray("data");
			for (int i = 0; i < array.length(); i++) {
				JSONObject entry = (JSONObject) array.get(i);
				BaseInfo item = parseOneBaseInfo(entry,productinfo);
				if (item != null) {
					result.data.add(item);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
		
	}
	private ArrayList<BaseInfo> parseProductBaseInfo(JSONArray array) {
		ArrayList<BaseInfo> resultArray = new ArrayList<BaseInfo>();

		// A null array yields an empty list, and a JSONException mid-loop returns the entries read
		// so far unsorted.
		if (array != null) {
			try {
				for (int i = 0; i < array.length(); i++) {
					JSONObject entry = (JSONObject) array.get(i);
					BaseInfo item = parseOneBaseInfo(entry);
					if (item != null) {
						resultArray.add(item);
					}
				}
			} catch (JSONException e) {
				return resultArray;
			}

			// Sorts ascending by order; Collections.sort is stable, so entries with equal order
			// stay in server order. Example: ProductName, StatusDesc and Count arrive with orders
			// 3, 1 and 2, and come out as StatusDesc, Count, ProductName.
			Collections.sort(resultArray, new Comparator<BaseInfo>() {
				@Override
				public int compare(BaseInfo first, BaseInfo second) {
					return first.order - second.order;
				}
			});
		}

		return resultArray;
	}
	
	
	// 商品详情
	private ArrayList<ProductInfoItem> parseProductInfoIntemsNew(JSONArray array,ProductInfo productInfo) {
		ArrayList<ProductInfoItem> resultArray = new ArrayList<ProductInfoItem>();

		// Each element becomes one section whose data entries also feed the product's URL lists; a
		// JSONException stops the loop and keeps the sections already built.
		if (array != null) {
			try {
				for (int i = 0; i < array.length(); i++) {
					JSONObject entry = (JSONObject) array.get(i);
					ProductInfoItem item = parseProductItemInfo(entry,productInfo);
					if (item != null) {
						resultArray.add(item);
					}
				}
			} catch (JSONException e) {

			}

		}

		return resultArray;
	}
	
	private ArrayList<ProductInfoItem> parseProductInfoItems(JSONArray array) {
		ArrayList<ProductInfoItem> resultArray = new ArrayList<ProductInfoItem>();

		// Same loop as the sorted BaseInfo parse, but with no sort and no order values; a failing
		// element ends the loop with the items gathered so far.
		if (array != null) {
			try {
				for (int i = 0; i < array.length(); i++) {
					JSONObject entry = (JSONObject) array.get(i);
					ProductInfoItem item = parseOneProductInfoItem(entry);
					if (item != null) {
						resultArray.add(item);
					}
				}
			} catch (JSONException e) {

			}

		}

		return resultArray;
	}

	private ArrayList<ExInfo> parseProductExinfo(JSONArray array, ProductInfo productInfo) {
		ArrayList<ExInfo> resultArray = new ArrayList<ExInfo>();
		// Collects extension entries and, through parseOneExt, the product's attachment list; a
		// null array gives an empty list.
		if (array != null) {
			try {
				for (int i = 0; i < array.length(); i++) {
					JSONObject entry = (JSONObject) array.get(i);
					ExInfo item = parseOneExt(entry, productInfo);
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
	 * Returns a filled ProductInfo, or null after appending a reason to sb. Three cases end in
	 * null: the text Result appears nowhere in the reply, Result is nonzero (FailInfo is
	 * appended), or any JSONException occurs, including a missing BaseInfo or ProductInfo array or
	 * a missing AddService section.
	 */
	private ProductInfo parseJSON(String jsonString, StringBuilder sb) {

		ProductInfo productInfo = new ProductInfo();
		try {
			productInfo.json = jsonString;
			JSONObject jsonObject = new JSONObject(jsonString);
			// a missing "Result" is reported by the check below
			int res = jsonObject.has("Result") ? jsonObject.getInt("Result") : 0;
			
			// A plain substring test on the raw text, so a reply that only mentions Result inside
			// some value still passes; when the key is absent, res is 0 and this branch is what
			// rejects the reply.
			if (jsonString.indexOf("Result") < 0) {

				sb.append("无效的商品数据!");
				productInfo = null;
			} else if (res != 0) {
				// optString returns an empty string rather than null for a missing FailInfo, so sb
				// may stay empty and the handler then receives empty text.
				String failString = jsonObject.optString("FailInfo");
				if (failString != null) {
					sb.append(failString);
				}
				productInfo = null;
			}

			else {

				// The id fields are optional; each is set only when present, so an absent one
				// keeps the ProductInfo default.
				if (jsonObject.has("provienceid")) {
					productInfo.provienceid = jsonObject.getInt("provienceid");
				}
				if (jsonObject.has("authid")) {
					productInfo.authid = jsonObject.getInt("authid");
				}
				if (jsonObject.has("vendorid")) {
					productInfo.vendorid = jsonObject.getInt("vendorid");
				}
				if (jsonObject.has("typeid")) {
					productInfo.typeid = jsonObject.getLong("typeid");
				}
				if (jsonObject.has("productid")) {
					productInfo.productid = jsonObject.getLong("productid");
				}
				if (jsonObject.has("inspectid")) {
					productInfo.inspectid = jsonObject.getInt("inspectid");
				}
				
				if (jsonObject.has("inspectcode")) {
					productInfo.inspectcode = jsonObject.getString("inspectcode");
				}
				if (jsonObject.has("mcode")) {
					productInfo.mcode = jsonObject.getString("mcode");
				}
				
				// Required: getJSONArray throws when BaseInfo is missing or not an array, which
				// sends control to the outer catch.
				JSONArray array = jsonObject.getJSONArray("BaseInfo");

				if (array == null) {

					productInfo = null;
				}

				else {
					// Status is stored twice, once as the ProductStatus enum and once as the raw
					// int; TagType is treated the same way below.
					productInfo.status = ProductInfo.ProductStatus.enumFromInt(HttpUtil.safeGetJsonInt(jsonObject, "Status"));
					productInfo.Status = HttpUtil.safeGetJsonInt(jsonObject, "Status");
					productInfo.TagType = HttpUtil.safeGetJsonInt(jsonObject, "TagType");
					productInfo.SaleFlag = HttpUtil.safeGetJsonInt(jsonObject, "SaleFlag");
					productInfo.CoatCode = HttpUtil.safeGetJsonString(jsonObject, "CoatCode");
					
					productInfo.statusDesc = HttpUtil.safeGetJsonString(jsonObject, "StatusDesc");
					productInfo.IDType = HttpUtil.safeGetJsonInt(jsonObject, "IDType");
					// The same BaseInfo array is parsed twice, into items in server order and into
					// BaseInfo sorted by the order values.
					productInfo.items = parseProductInfoItems(array);
					
					productInfo.BaseInfo = parseProductBaseInfo(array);
					
					
					productInfo.CategoryType = HttpUtil.safeGetJsonInt(jsonObject, "CategoryType");
					productInfo.tagType = ProductInfo._TagType.enumFromInt(HttpUtil.safeGetJsonInt(jsonObject, "TagType"));
					// 商品详情
					array = jsonObject.getJSONArray("ProductInfo");
					productInfo.ProductInfo = parseProductInfoIntemsNew(array,productInfo);
					
					
					if (jsonObject.has("ExInfo")) {
						array = jsonObject.getJSONArray("ExInfo");
						productInfo.exInfo = parseProductExinfo(array, productInfo);
					}


					if(jsonObject.has("AddService"))
					{
						// Once AddService is present, its ActivityInfo, SaleInfo, GraphicIntro and
						// VendorIntro objects and VendorIntro's relprods array are all required:
						// getJSONObject and getJSONArray throw, and the outer catch turns the
						// product into null.
						JSONObject addService = jsonObject.getJSONObject("AddService");
						productInfo.ImageTextInfo.content = HttpUtil.safeGetJsonString(addService, "ImageTextInfo");
						
						JSONObject section = addService.getJSONObject("ActivityInfo");
						productInfo.ActivityInfo.activitydetail = HttpUtil.safeGetJsonString(section, "activitydetail");
						productInfo.ActivityInfo.url = HttpUtil.safeGetJsonString(section, "url");
						
						section = addService.getJSONObject("SaleInfo");
						productInfo._saleinfo.price = HttpUtil.safeGetJsonString(section, "price");
						productInfo._saleinfo.url = HttpUtil.safeGetJsonString(section, "url");
						productInfo._saleinfo.platform = HttpUtil.safeGetJsonString(section, "platform");
						
						section = addService.getJSONObject("GraphicIntro");
						productInfo._graphicIntro.content = HttpUtil.safeGetJsonString(section, "content");
						productInfo._graphicIntro.isdirect = HttpUtil.safeGetJsonInt(section, "isdirect");
						productInfo._graphicIntro.mode = HttpUtil.safeGetJsonInt(section, "mode");
						productInfo._graphicIntro.modulename = HttpUtil.safeGetJsonString(section, "modulename");
						productInfo._graphicIntro.resource = HttpUtil.safeGetJsonString(section, "resource");
						
						
						
						
						productInfo.CommentLevel = HttpUtil.safeGetJsonString(addService, "CommentLevel");
						productInfo.BestComment = HttpUtil.safeGetJsonString(addService, "BestComment");
						
						
						section = addService.getJSONObject("VendorIntro");
						productInfo._VendorIntro.content = HttpUtil.safeGetJsonString(section, "content");
						productInfo._VendorIntro.isdirect = HttpUtil.safeGetJsonInt(section, "isdirect");
						productInfo._VendorIntro.mode = HttpUtil.safeGetJsonInt(section, "mode");
						productInfo._VendorIntro.modulename = HttpUtil.safeGetJsonString(section, "modulename");
						productInfo._VendorIntro.resource = HttpUtil.safeGetJsonString(section, "resource");
						productInfo._VendorIntro.status = HttpUtil.safeGetJsonInt(section, "status");
						
						JSONArray relprods = section.getJSONArray("relprods");
						if (relprods != null) {
							// A JSONException here ends only the related-products loop and keeps
							// the products already added; the rest of the parse goes on.
							try {
								for (int i = 0; i < relprods.length(); i++) {
									JSONObject entry = (JSONObject) relprods.get(i);
									Relprod item = new Relprod(); 
									item.image = HttpUtil.safeGetJsonString(entry, "image");
									item.name = HttpUtil.safeGetJsonString(entry, "name");
									item.url = HttpUtil.safeGetJsonString(entry, "url");
									
									if (item != null) {
										productInfo._VendorIntro.relprods.add(item);
									}
								}
							} catch (JSONException e) {

							}

						}
						
					}
					
					
					
				}

			}
		} catch (JSONException e) {
			// A reply that is not JSON or lacks a part the product needs is no product either.
			productInfo = null;
			// This is the same invalid-data text as in the missing-Result case, so the handler
			// cannot tell a malformed reply from one without Result.
			sb.append("无效的商品数据!");
			Log.i("NFCVerifyThread", e.getLocalizedMessage());
			e.printStackTrace();
		}

		return productInfo;

	}

     /**
      * Holds the message so the handler hears back no sooner than 1200 ms after startTick.
      * Example: a reply ready after 300 ms sleeps 900 ms, and one ready after 1500 ms goes out at
      * once. An interrupt ends the sleep early and the message is still sent.
      */
     private void sendMessageWithDelay(Message msg)
     {
    	 if(iscontain)
    	 {
    		 final long kMinCost = 1200;
 			long cost = System.currentTimeMillis() - startTick;
 			if (cost < kMinCost) {
 				try {
 					sleep(kMinCost - cost);
 				} catch (InterruptedException e) {

 				}
 			}

 			handler.sendMessage(msg);
    	 }
     }
	@Override
	public void run() {
		// Thread.run does nothing here, since the thread was built without a Runnable.
		super.run();
		
	
		// Stored in the record: 0 for NFC and other codes, 1 whenever isBarcode is set.
		int type = 0;
		
		try {
			startTick = System.currentTimeMillis();

			StringBuffer sb = new StringBuffer();
			// isNFCCode wins over isBarcode for the endpoint, yet the body key and the record type
			// follow isBarcode alone, so with both flags set the NFC endpoint receives barCode and
			// the record gets type 1.
			if (isNFCCode) {
				sb.append(Constants.URL + "/ntagapi.action");
			} else {
				if(isBarcode)
				{
					sb.append(Constants.URL + "/barcodeapi.action");
				}
				else
				{
					sb.append(Constants.URL + "/ccodeapi.action");
				}
			}

			HttpClientExample client = new HttpClientExample();
			
			String codeKey = isBarcode ? "barCode" : "authCode";
			// Keys are single-quoted and values go through jsonText, which JSON-quotes and escapes
			// them, so quotes in the scanned code cannot end the value early; userid and roleid
			// are inserted unquoted.
			String body = "json={";
			// userid and username are sent only for a logged-in user, while roleid and the device
			// fields always go out.
			if (LoginStatus.islogin) {
				body += "'userid':"+LoginStatus.userid+",";
				body += "'username':" + jsonText(LoginStatus.username) + ",";
			}
			body += "'roleid':"+LoginStatus.roleid+",";
			body += "'imei':" + jsonText(Constants.imei) + ",";
			body += "'uuid':" + jsonText(Constants.uuid) + ",";
			body += "'imsi':" + jsonText(Constants.imsi) + ",";
			body += "'model':" + jsonText(Constants.model) + ",";
			body += "'manufacturer':" + jsonText(Constants.manufacturer) + ",";
			body += "'winsize':" + jsonText(Constants.winsize) + ",";
			body += "'versioninfo':" + jsonText(Constants.versioninfo) + ",";
			body += "'" + codeKey + "':" + jsonText(productInfoString) + "}";
			
			
			if(isBarcode)
			{
				type = 1;
			}
			
			// getBytes() encodes the body in the platform default charset.
			HttpResponse response = client.getPostMethod(sb.toString(), body.getBytes(), 60*1000);
			// 得到响应码
			int responseCode = response.getStatusLine().getStatusCode();
			
			// Only HTTP 200 is parsed; any other status sends what 2 with no obj.
			if (responseCode == HttpURLConnection.HTTP_OK) {
				// 获得返回的相应消息
				String content = EntityUtils.toString(response.getEntity());
				new FileHelper(context);
				
				// Opened for every 200 reply, though it is written to only when a product with
				// Result 0 comes back.
				ProduceRecordDaoService recordService = new ProduceRecordDaoService(context); 
				StringBuilder failInfo = new StringBuilder();
				ProductInfo product = parseJSON(content, failInfo);
				// Codes sent to the handler: 1 with the ProductInfo as obj, 2 with the failure
				// text (or with no obj for a non-200 status), and -1 for network errors.
				if (product == null) {
					// no data find
					Message msg = handler.obtainMessage();
					msg.what = 2;
					msg.obj = failInfo.toString();
					sendMessageWithDelay(msg);
				} else {
					Message msg = handler.obtainMessage();
					msg.what = 1;
					msg.obj = product;
					// The record is written on this thread before the message is sent, so the
					// handler sees a product that is already stored.
					if(product.Result == 0)//正确返回
					{
						
						if(LoginStatus.islogin)//已经登陆
						{
							// The two branches differ only in username: the logged-in name, or an
							// empty string.
							Record record = new Record();
							record.username = LoginStatus.username;
							record.productid = productInfoString;
							record.baseinfo = product.getinfo();
							record.json = content;
							// date and updatetime come from separate clock reads, so they can
							// differ by a few milliseconds.
							record.date = getNowDate();
							record.updatetime = System.currentTimeMillis();
							record.type =type;
							
							Log.i("NFCVerifyThread", record.toString());
							recordService.insert(record);
						}
						else {
							Record record = new Record();
							record.username = "";
							record.productid = productInfoString;
							record.baseinfo = product.getinfo();
							record.json = content;
							record.date = getNowDate();
							record.updatetime = System.currentTimeMillis();
							record.type =type;
							
							Log.i("NFCVerifyThread", record.toString());
							recordService.insert(record);
						}
					}
					
				
			
					sendMessageWithDelay(msg);
				}
			} else {
				// not good
				Message msg = handler.obtainMessage();
				msg.what = 2;
				sendMessageWithDelay(msg);
			}

		} catch (MalformedURLException e) {
			// MalformedURLException is caught before IOException because it is a subclass of it;
			// all three cases send what -1 with no obj.
			e.printStackTrace();
			Message msg = handler.obtainMessage();
			msg.what = -1;
			sendMessageWithDelay(msg);
		} catch (IOException e) {
			e.printStackTrace();
			Message msg = handler.obtainMessage();
			msg.what = -1;
			sendMessageWithDelay(msg);
		} catch (HttpException e) {
			e.printStackTrace();
			Message msg = handler.obtainMessage();
			msg.what = -1;
			sendMessageWithDelay(msg);
		}

	}
	/**
	 * String.valueOf turns null into the text null, so a missing value is sent as the quoted
	 * string "null" rather than JSON null.
	 */
	private static String jsonText(Object value)
	{
		return JSONObject.quote(String.valueOf(value));
	}

	/**
	 * Formats the current local time as yyyy-MM-dd HH:mm:ss in 24-hour form; a new formatter per
	 * call keeps a SimpleDateFormat from being shared between threads.
	 */
	public String getNowDate()
	{
		Date currentTime = new Date(System.currentTimeMillis());//获取当前时间 

		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");//日期格式

		String dateString = formatter.format(currentTime);
		return dateString;
	}

}
